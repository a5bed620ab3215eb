/*
 * Reads the CALL_TYPES array and stores each entry as a ReferenceStore.CallType through a
 * ReferenceStore opened on the handler's context. Unlike the item handlers, there is no list mode:
 * every entry goes to the store.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallTypesJSONHandler extends MBSJSONHandler {
    public CallTypesJSONHandler(Context context) {
        super(context);
    }

    @Override
    public boolean doParseJSON(JSONObject obj) {
        boolean res = false;
        try {
            JSONArray arr = obj.getJSONArray("CALL_TYPES");
            ReferenceStore dbStore = new ReferenceStore(_context);
            int nTotal = arr.length();

            for (int i = 0; i < nTotal; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);

                ReferenceStore.CallType callType = new ReferenceStore.CallType();
                callType.Code = toString(jsonObject, "CODE");
                callType.Description = toString(jsonObject, "DESC");
                // The edit stamp comes from a single LASTEDITDATETIME field read by toDateTime,
                // not from a separate date and time pair.
                callType.LastEditDateTime = toDateTime(jsonObject, "LASTEDITDATETIME");

                updateProgress("Processing Call Type Items [Code: " + callType.Code + "]\n\nProgress: " + i + "\\" + nTotal);

                dbStore.add(callType);
            }
            // Reached only when every entry was read. A JSONException leaves the earlier call
            // types stored, and the method returns false.
            res = true;
        } catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        return res;
    }
}
