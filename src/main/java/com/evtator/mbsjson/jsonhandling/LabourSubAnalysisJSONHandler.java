/*
 * Imports labour sub-analysis codes from a server JSON reply. doParseJSON takes the
 * LABOURSUBANALYSISITEMS array and converts each element with importJSON. It reports the code and
 * position, then either inserts the item through the helper for the LabourSubAnalysisItems table
 * or adds it to the inherited list. That choice depends on the inherited direct-to-database flag.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.LabourSubAnalysisItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LabourSubAnalysisJSONHandler extends MBSJSONHandler {
	public LabourSubAnalysisJSONHandler(Context theContext) {
		super(theContext);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		LabourSubAnalysisItem newItem;
		boolean bReturn = false;
		
		DatabaseUtils.InsertHelper insertHelper = null;
		try {
			// Obtained before the array is read so that the finally block can release it even when
			// parsing fails partway.
			insertHelper = getInsertHelper("LabourSubAnalysisItems");

			JSONArray jsonArray = json.getJSONArray("LABOURSUBANALYSISITEMS");
			int iCount = jsonArray.length();
			for (int i = 0; i < iCount; ++i) {
				newItem = importJSON(jsonArray.getJSONObject(i));
   				updateProgress("Processing Labour Sub-Analysis Items [Code: " + newItem.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
   				if (_bDirectToDB)
   					newItem.addToDB(insertHelper);
   				else
   					_theList.addItem(newItem);
			}
			
			
			// Set only after the loop finishes; a JSONException leaves it false after the error is
			// logged and printed.
			bReturn = true;
		} catch (JSONException e) {
			ErrorHandling.LogException(e);
			e.printStackTrace();
		} finally {
			if (insertHelper != null)
				insertHelper.close();
		}
		
		return bReturn;
	}
	

	public LabourSubAnalysisItem importJSON(JSONObject json) {
		LabourSubAnalysisItem item = new LabourSubAnalysisItem();
		
		// Field errors are caught and logged here, so one bad element yields a partial item
		// without stopping the loop.
		try {
			item.setCode(toString(json, "CODE"));
			item.setDescription(toString(json, "DESCRIPTION"));
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));
		} catch (Exception e) {
			ErrorHandling.LogException(e);
			e.printStackTrace();
		}
		
		return item;
	}
}
