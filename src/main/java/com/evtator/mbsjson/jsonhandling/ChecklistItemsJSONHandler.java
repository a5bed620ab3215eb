/*
 * Turns the CHECKLISTITEMS array into ChecklistItem objects via importJSON. As _bDirectToDB
 * selects, each item is either inserted into the ChecklistItems table through an insert helper or
 * added to the handler's list. The helper is closed in the finally block whether the loop
 * completes or a JSONException ends it.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.ChecklistItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistItemsJSONHandler extends MBSJSONHandler {
    public ChecklistItemsJSONHandler(Context context) {
        super(context);
    }

    @Override
    public boolean doParseJSON(JSONObject obj) {
        boolean res = false;
        DatabaseUtils.InsertHelper dbInsertHelper = null;
        try {
            //Get all the records
            dbInsertHelper = getInsertHelper("ChecklistItems");
            JSONArray arr = obj.getJSONArray("CHECKLISTITEMS");
            int nTotal = arr.length();

            // If one entry fails to parse as JSON, earlier items remain inserted or listed and the
            // method returns false; res is set only after the last entry.
            for (int i = 0; i < nTotal; i++) {
                JSONObject jsonObject = arr.getJSONObject(i);
                ChecklistItem item = importJSON(jsonObject);

                // The progress number is the zero-based index, so the first of 10 items shows
                // 0\10.
                updateProgress("Processing Checklist Items [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + nTotal);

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

    public ChecklistItem importJSON(JSONObject jsonItem) {
        ChecklistItem item = new ChecklistItem();

        // Any exception while filling the fields is logged, and the partly filled item is
        // returned, so the caller still stores or lists it.
        try {
            item.setCode(toString(jsonItem,"CODE"));
            item.setDescription(toString(jsonItem,"DESCRIPTION"));
            item.setCodeType(toString(jsonItem,"TYPE"));

            // The edit date and time come as two separate fields, passed together to the setter.
            item.setLastEditDateTime(toString(jsonItem,"LASTEDITDATE"), toString(jsonItem,"LASTEDITTIME"));
        } catch (Exception e) {
            ErrorHandling.LogException(e);
        }

        return item;
    }
}
