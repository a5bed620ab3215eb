/*
 * Turns a time sheet and its entries into a JSON object and queues it as a "TIMESHEET" mobile
 * transaction through MBSDBHelper. All values go through the encrypting helpers, including
 * numbers, flags and dates, so each is stored as an encrypted string.
 */
package com.evtator.mbsjson.generation;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Base64;

import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.TimeSheetStore;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeSheetSONGeneration extends ClientMessageToServer {

	ContentResolver _contentResolver;
	
	public TimeSheetSONGeneration(Context context) {
		_contentResolver = context.getContentResolver();
	}
	
	public void CreateAndAddUnlinkMobileTransaction(TimeSheetStore.TimeSheet timeSheet, 
			ArrayList<TimeSheetStore.TimeSheetEntry> entries) {
		JSONObject timeSheetJSON = new JSONObject(); 
		
		try {
			AddPropertyDateTime(timeSheetJSON, "SHIFT_START",  timeSheet.ShiftStart);
			AddPropertyStr(timeSheetJSON, "ENGINEER_CODE",  timeSheet.EngineerCode);
			AddPropertyStr(timeSheetJSON, "STATE",  timeSheet.State);
			
			// The signature is optional. When present it is converted from PNG to JPEG,
			// Base64-encoded in URL-safe form without line breaks, and then encrypted like any
			// other string.
			if(timeSheet.Signature != null) {
	        	AddPropertyStr(timeSheetJSON, "SIGNATURE", 
	        			Base64.encodeToString(MBSFileHelper.PNGToJPEG(timeSheet.Signature), Base64.NO_WRAP | Base64.URL_SAFE));
	    	}
			
			JSONArray entryArray = new JSONArray();
			
			// Entries are written in list order, each with the same fixed set of properties.
			for (int iIndex = 0; iIndex < entries.size(); iIndex++) {
         		TimeSheetStore.TimeSheetEntry entry = entries.get(iIndex);
         		JSONObject jsonEntry = new JSONObject();
         		
         		AddPropertyBool(jsonEntry, "AUTO_CREATED",  entry.AutoCreated);
         		AddPropertyLong(jsonEntry, "CALL_NO",  entry.CallNo);
         		AddPropertyLong(jsonEntry, "CALL_ACTION_NO",  entry.CallActionNo);
         		AddPropertyStr(jsonEntry, "COMMENTS",  entry.Comments);
         		AddPropertyStr(jsonEntry, "TIMESHEET_ENTRY_TYPE",  entry.TimeSheetEntryType);
         		
         		AddPropertyDateTime(jsonEntry, "END_TIME",  entry.EndTime);
         		// Each entry carries its own shift start, read from the entry's ShiftStarts field
         		// rather than from the time sheet.
         		AddPropertyDateTime(jsonEntry, "SHIFT_START",  entry.ShiftStarts);
         		AddPropertyDateTime(jsonEntry, "START_TIME",  entry.StartTime);
         		// The entry type is sent as its toString text.
         		AddPropertyStr(jsonEntry, "TYPE",  entry.Type.toString());
         		
         		AddPropertyDouble(jsonEntry, "EXPENSES",  entry.Expenses);
         		AddPropertyDouble(jsonEntry, "ALLOWANCE1",  entry.Allowance1);
         		AddPropertyDouble(jsonEntry, "ALLOWANCE2",  entry.Allowance2);
         		AddPropertyDouble(jsonEntry, "COMMISSION",  entry.Commission);
         		
         		entryArray.put(jsonEntry);
         		
         	}
			timeSheetJSON.put("ENTRIES", entryArray);
			
			// The object is queued only after it is fully built, so a JSONException during
			// building leaves nothing queued and is only logged.
			MBSDBHelper.addToMobileTransactions(_contentResolver, "TIMESHEET", timeSheetJSON);
		} catch (JSONException exception) {
			ErrorHandling.LogException(exception);
		}
	}
}
