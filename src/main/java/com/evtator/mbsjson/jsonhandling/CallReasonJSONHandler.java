/*
 * Converts the CALLREASONITEMS array into CallReasonItem objects through importJSON. Depending on
 * _bDirectToDB, each item is either inserted into the CallReason table through an insert helper or
 * added to the handler's list. The insert helper is closed in the finally block on success and on
 * failure.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.CallReasonItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallReasonJSONHandler extends MBSJSONHandler {
    public CallReasonJSONHandler(Context context) {
        super(context);
    }

    @Override
    public boolean doParseJSON(JSONObject obj) {
        boolean res = false;
        DatabaseUtils.InsertHelper dbInsertHelper = null;
        try {
            //Get all the records
            dbInsertHelper = getInsertHelper("CallReason");
            JSONArray arr = obj.getJSONArray("CALLREASONITEMS");
            int nTotal = arr.length();

            // Earlier entries stay inserted or listed if a later one raises a JSONException; res
            // is set to true only after the whole array is processed.
            for (int i = 0; i < nTotal; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                CallReasonItem item = importJSON(jsonObject);

                // Progress counts from zero, so the last of 5 entries shows 4\5.
                updateProgress("Processing Call Reason Items [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + nTotal);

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

    public CallReasonItem importJSON(JSONObject jsonItem) {
        CallReasonItem item = new CallReasonItem();
        // Exceptions from the setters are logged and swallowed, and the item is returned with
        // whatever fields were set, so one bad entry does not stop the array.
        try {
            item.setCode(toString(jsonItem, "CODE"));
            item.setText(toString(jsonItem, "DESCRIPTION"));
            item.setLastEditDateTime(toString(jsonItem, "LASTEDITDATE"), toString(jsonItem, "LASTEDITTIME"));
        } catch (Exception e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }

        return item;
    }
}
