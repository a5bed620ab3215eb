/*
 * Imports follow-up records from a server JSON reply. doParseJSON reads the FOLLOWUPITEMS array
 * and turns each element into an item through importJSON. Each item is then written to the
 * FollowUpItems table when direct-to-database mode is on, or collected in the inherited list
 * otherwise. Progress text is sent for each element.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.FollowUpItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowUpsJSONHandler extends MBSJSONHandler {
	public FollowUpsJSONHandler(Context theContext) {
		super(theContext);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		FollowUpItem newItem;
		boolean bReturn = false;
		DatabaseUtils.InsertHelper insertHelper = null;
		
		try {
			
			// Opened before the array is read; the finally block closes it on success and on a
			// JSONException alike.
			insertHelper = getInsertHelper("FollowUpItems");
		
			JSONArray jsonArray = json.getJSONArray("FOLLOWUPITEMS");
			int iCount = jsonArray.length();
			for (int i = 0; i < iCount; ++i) {
				newItem = importJSON(jsonArray.getJSONObject(i));
   				updateProgress("Processing FollowUp Items [Code: " + newItem.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
   				
   				if (_bDirectToDB)
   					newItem.addToDB(insertHelper );
   				else
   					_theList.addItem(newItem);
			}
			
			
			// Reached only when every element was read; a JSONException skips this, so the method
			// returns false after logging.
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
	

	public FollowUpItem importJSON(JSONObject json) {
		FollowUpItem item = new FollowUpItem();
		
		// Errors here are logged and printed but not rethrown, so the loop above keeps going with
		// whatever fields were set.
		try {
			item.setCode(toString(json, "CODE"));
			item.setDescription(toString(json, "DESCRIPTION"));
			item.setType(toString(json, "TYPE"));
			
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json,  "LASTEDITTIME"));
		} catch (Exception e) {
			ErrorHandling.LogException(e);
			e.printStackTrace();
		}
		
		return item;
	}
}
