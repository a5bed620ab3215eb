/*
 * Merges timesheet entry types from a server response into the local TimeSheetEntryTypesStore. For
 * each element of TIMESHEET_TYPES it fills a TimeSheetEntryTypes record and inserts it, first
 * deleting any stored row with the same code.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.database.TimeSheetEntryTypesStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetEntryTypeServerResponse extends  MBSJSONHandler {

    public TimeSheetEntryTypeServerResponse(Context ctx){super(ctx);}

    @Override
    protected boolean doParseJSON(JSONObject jObj) throws JSONException {
        TimeSheetEntryTypesStore  timeSheetEntryTypesStore = new TimeSheetEntryTypesStore(_context);

        // getJSONArray throws JSONException when TIMESHEET_TYPES is absent, and doParseJSON passes
        // that on instead of returning false.
        JSONArray timesheetTypes = jObj.getJSONArray("TIMESHEET_TYPES");


        // One record object is reused for every element; all five fields are reassigned each pass,
        // so no value carries over from the previous type.
        TimeSheetEntryTypesStore.TimeSheetEntryTypes   timeSheetEntryTypes =new TimeSheetEntryTypesStore.TimeSheetEntryTypes();
        for (int i=0; i <timesheetTypes.length(); i++) {
            JSONObject timesheetType = timesheetTypes.getJSONObject(i);

            timeSheetEntryTypes.Code=toString(timesheetType,"CODE");
            timeSheetEntryTypes.Description=toString(timesheetType,"DESC");

            timeSheetEntryTypes.AvailableInDiary=toBool(timesheetType,"AVAILABLEINDIARY");
            timeSheetEntryTypes.Colour=toInt(timesheetType,"COLOUR");
            timeSheetEntryTypes.LastEditDateTime=toDateTime(timesheetType,"LASTEDITDATETIME");


            // replace any existing entry with the same code
            if (timeSheetEntryTypesStore.getByCode(timeSheetEntryTypes.Code)!=null) {
                timeSheetEntryTypesStore.Delete(timeSheetEntryTypes.Code);
            }
                // Insert runs whether or not a row was deleted, so new codes are added and
                // existing ones replaced; a code sent twice ends with the later element stored.
                timeSheetEntryTypesStore.Insert(timeSheetEntryTypes);

        }

        // Reached only when no exception is thrown; stored types whose codes are absent from the
        // response are left in place.
        return true;

    }
}
