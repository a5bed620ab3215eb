/*
 * Reads STOCK_LOCATION rows, decrypts their code, description and edit time, and stores them
 * through StockLocationStore. A location whose code is already stored is deleted before the new
 * row is inserted, so each code ends up with the latest server values. JSONException propagates to
 * the caller; otherwise the method returns true.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.database.StockLocationStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockLocationResponse extends MBSJSONHandler {


    public StockLocationResponse(Context context) {
        super(context);
    }

    @Override
    protected boolean doParseJSON(JSONObject json) throws JSONException {

        StockLocationStore locStore;
        StockLocationStore.StockLocation loc;
        StockLocationStore.StockLocation dbLoc;
        JSONArray locs;

        locStore = new StockLocationStore(_context);
        locs=json.getJSONArray("STOCK_LOCATION");
        // One StockLocation object is reused, and each iteration overwrites all three fields
        // before Insert.
        loc=new StockLocationStore.StockLocation();


        for (int i = 0; i < locs.length(); i++) {
            JSONObject locRow = locs.getJSONObject(i);

            loc.Code = toString(locRow, "CODE");
            loc.Description=toString(locRow, "DESC");
            // A bad date throws the unchecked ServerMessageParseException, which ends the loop
            // with earlier rows already written.
            loc.LastEditDateTime=toDateTime(locRow, "LASTEDITDATETIME");

            //Replace any existing location with the same code
            dbLoc = locStore.getByCode(loc.Code);
            if (dbLoc != null) //Location is already in Db
                locStore.Delete(loc.Code);

            locStore.Insert(loc);
        }

        return(true);
    }
}
