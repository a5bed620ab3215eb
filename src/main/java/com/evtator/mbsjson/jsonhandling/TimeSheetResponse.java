/*
 * Turns a server timesheet response into stored timesheets. First it parses the TIMESHEETS array
 * into sheet headers, each with its entries, and the TIMESHEETS_DELETE array into engineer-code
 * and shift-start keys. Only then does it write to TimeSheetStore: each incoming sheet replaces
 * any stored sheet with the same key, and the listed deletions run last. All parsing finishes
 * before the first store write, so a JSONException from a malformed element leaves the store
 * untouched. The notification for sheets in state N or R is raised before any write.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.OnCallLib;
import com.evtator.oncall.database.TimeSheetStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class TimeSheetResponse extends MBSJSONHandler {
    /**
     * Pairs one parsed sheet header with its entries until they are written to the store.
     */
    public class TimeSheetResponseListItem {
        public TimeSheetStore.TimeSheet TimeSheeet;
        public List<TimeSheetStore.TimeSheetEntry> Entries;

        public TimeSheetResponseListItem(){
            TimeSheeet = new TimeSheetStore.TimeSheet();
            Entries = new ArrayList<TimeSheetStore.TimeSheetEntry>();
        }
    }

    /**
     * Maps the string under key to an entry type: "T" gives T, "M" gives M, and any other value
     * keeps the default M.
     */
    public static TimeSheetStore.TimeSheetEntryTypeMT ToEntryType(JSONObject json, String key){
        TimeSheetStore.TimeSheetEntryTypeMT type = TimeSheetStore.TimeSheetEntryTypeMT.M;
        String sVal = MBSJSONHandler.toString(json, key);
        switch(sVal){
            case "M": type = TimeSheetStore.TimeSheetEntryTypeMT.M; break;
            case "T": type = TimeSheetStore.TimeSheetEntryTypeMT.T; break;
        }
        return type;
    }

	
	public TimeSheetResponse(Context context) {
        super(context);

	}

    @Override
    protected boolean doParseJSON(JSONObject json) throws JSONException {
        List<TimeSheetResponseListItem> Sheets = new ArrayList<>();
        List<TimeSheetStore.TimeSheet> DeleteSheets = new ArrayList<>();

        // When the key is absent, no sheets are parsed and no notification is shown, but deletions
        // can still run.
        if (json.has("TIMESHEETS")) {
            JSONArray timesheetsjson = json.getJSONArray("TIMESHEETS");
            // Counted across all sheets in the response, not per sheet.
            int NotificationItemCount = 0;
            for (int i = 0; i < timesheetsjson.length(); i++) {
                JSONObject atimesheetjson = timesheetsjson.getJSONObject(i);
                TimeSheetResponseListItem item= new TimeSheetResponseListItem();

                item.TimeSheeet.ShiftStart = MBSJSONHandler.toDateTime(atimesheetjson, "SHIFT_START");
                item.TimeSheeet.State = MBSJSONHandler.toString(atimesheetjson, "STATE");
                item.TimeSheeet.OfficeComments = MBSJSONHandler.toString(atimesheetjson, "OFFICE_COMMENTS");
                item.TimeSheeet.EngineerCode = MBSJSONHandler.toString(atimesheetjson, "ENGINEER_CODE");

                // compareTo equal to zero means string equality; for states N, R and A the count
                // grows by 2.
                if (item.TimeSheeet.State.compareTo("N") == 0 || item.TimeSheeet.State.compareTo("R") == 0)
                    NotificationItemCount++;

                item.TimeSheeet.TotalExpense = 0;
                // getJSONArray throws when a sheet has no ENTRIES key, which aborts the whole
                // parse.
                JSONArray theentries = atimesheetjson.getJSONArray("ENTRIES");
                for (int j = 0; j < theentries.length(); j++) {
                    JSONObject anentry = theentries.getJSONObject(j);
                    TimeSheetStore.TimeSheetEntry theEntry = new TimeSheetStore.TimeSheetEntry();


                    theEntry.AutoCreated = MBSJSONHandler.toBool(anentry, "AUTO_CREATED");
                    theEntry.CallActionNo = MBSJSONHandler.toInt(anentry, "CALL_ACTION_NO");
                    theEntry.CallNo = MBSJSONHandler.toInt(anentry, "CALL_NO");
                    theEntry.Comments = MBSJSONHandler.toString(anentry, "COMMENTS");
                    theEntry.TimeSheetEntryType = MBSJSONHandler.toString(anentry, "TIMESHEET_ENTRY_TYPE");
                    theEntry.EndTime = MBSJSONHandler.toDateTime(anentry, "END_TIME");
                    // Each entry takes its sheet's shift start, which links it to the header in
                    // the store.
                    theEntry.ShiftStarts = item.TimeSheeet.ShiftStart;
                    theEntry.StartTime = MBSJSONHandler.toDateTime(anentry, "START_TIME");
                    theEntry.Type = ToEntryType(anentry, "TYPE");

                    theEntry.Expenses = MBSJSONHandler.toDouble(anentry, "EXPENSES");
                    theEntry.Allowance1 = MBSJSONHandler.toDouble(anentry, "ALLOWANCE1");
                    theEntry.Allowance2 = MBSJSONHandler.toDouble(anentry, "ALLOWANCE2");
                    theEntry.Commission = MBSJSONHandler.toDouble(anentry, "COMMISSION");

                    item.Entries.add(theEntry);

                    // Each entry adds all four amounts to the sheet total, so expenses 10.5,
                    // allowances 2 and 0, and commission 1.5 add 14.
                    item.TimeSheeet.TotalExpense += theEntry.Expenses + theEntry.Allowance1 + theEntry.Allowance2 + theEntry.Commission;

                }

                Sheets.add(item);

            }

            // One notification carries the total count rather than one per sheet.
            if (NotificationItemCount > 0)
                OnCallLib.displayTimeSheetNotification(_context, NotificationItemCount);
        }

        if (json.has("TIMESHEETS_DELETE")) {
            JSONArray delete_timesheetsjson = json.getJSONArray("TIMESHEETS_DELETE");
            if (delete_timesheetsjson != null) {
                for (int i = 0; i < delete_timesheetsjson.length(); i++) {
                    JSONObject dtimesheetjson = delete_timesheetsjson.getJSONObject(i);
                    TimeSheetStore.TimeSheet item = new TimeSheetStore.TimeSheet();
                    item.EngineerCode = MBSJSONHandler.toString(dtimesheetjson, "ENGINEER_CODE");
                    item.ShiftStart = MBSJSONHandler.toDateTime(dtimesheetjson, "SHIFT_START");
                    DeleteSheets.add(item);

                }
            }
        }

        TimeSheetStore tsstore = new TimeSheetStore(_context);
        for (int i = 0; i < Sheets.size(); i++) {
            TimeSheetResponseListItem item = Sheets.get(i);

            //delete sheet if it exists
            TimeSheetStore.TimeSheet thesheet =  tsstore.getTimeSheet(item.TimeSheeet.EngineerCode, item.TimeSheeet.ShiftStart);
            if (thesheet != null)
                tsstore.delete(thesheet);

            //create (insert entries)
            for (TimeSheetStore.TimeSheetEntry anentry : item.Entries) {
                // The engineer code is stamped on entries only here, just before insert.
                anentry.EngineerCode = item.TimeSheeet.EngineerCode;
                tsstore.add(anentry);
            }

            // Both minute figures come from the parsed entries list, not from rows read back out
            // of the store.
            int actualtime = tsstore.CalculateActualTimeSpent(item.Entries);
            int duration = tsstore.CalculateDuration(item.TimeSheeet.ShiftStart, item.Entries);

            item.TimeSheeet.ActualTimeSpentInMinutes = actualtime;
            item.TimeSheeet.DurationInMinutes = duration;
            // The header is added after its entries and after its minute totals are set.
            tsstore.add(item.TimeSheeet);


        }

        // Runs after all inserts, so a sheet listed both for update and for deletion ends up
        // removed.
        for (TimeSheetStore.TimeSheet item : DeleteSheets)
            tsstore.delete(item);

        // Always true here; parse failures surface as thrown JSONException instead.
        return true;
    }
}
