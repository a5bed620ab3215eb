/*
 * Converts the AUTOTEXTITEMS array of a message into AutoTextItem objects, one per entry via
 * importJSON. Depending on the inherited _bDirectToDB flag, each item is either inserted into the
 * AutoTextItems table through an insert helper or added to the handler's list. The helper is
 * closed in the finally block, however the loop ends.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.AutoTextItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoTextJSONHandler extends MBSJSONHandler {
    public AutoTextJSONHandler(Context context) {
        super(context);
    }

    @Override
    public boolean doParseJSON(JSONObject obj) {
        boolean res = false;
        DatabaseUtils.InsertHelper dbInsertHelper = null;
        try {
            //Get all the records
            dbInsertHelper = getInsertHelper("AutoTextItems");
            JSONArray arr = obj.getJSONArray("AUTOTEXTITEMS");
            int nTotal = arr.length();

            // A JSONException part-way through leaves the earlier items already inserted or
            // listed, and the method returns false. res becomes true only after every entry is
            // processed.
            for (int i = 0; i < nTotal; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                AutoTextItem item = importJSON(jsonObject);

                // The count shown is zero-based, so the first of 3 items reads 0\3.
                updateProgress("Processing AutoText Items [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + nTotal);

                if (_bDirectToDB)
                    item.addToDB(dbInsertHelper);
                else
                    _theList.addItem(item);
            }
            res = true;
        } catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        } finally {
            if (dbInsertHelper != null)
                dbInsertHelper.close();
        }
        return res;
    }

    public AutoTextItem importJSON(JSONObject jsonItem) {
        AutoTextItem item = new AutoTextItem();
        // Any exception while filling the fields is logged, and the partly filled item is still
        // returned, so the loop in doParseJSON carries on.
        try {
            item.setCode(toString(jsonItem, "CODE"));
            item.setText(toString(jsonItem, "DESCRIPTION"));
            item.setType(toString(jsonItem, "TYPE"));
            item.setLastEditDateTime(toString(jsonItem, "LASTEDITDATE"), toString(jsonItem, "LASTEDITTIME"));
        } catch (Exception e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }

        return item;
    }
}
