/*
 * Imports fault group records from a server JSON reply. doParseJSON walks the FAULTGROUPITEMS
 * array and builds each record with importJSON. It reports progress for each record. It then
 * either inserts the record into the FaultGroups table or keeps it in the inherited item list,
 * depending on whether directToDB was called before parsing.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.FaultGroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultGroupJSONHandler extends MBSJSONHandler {
	public FaultGroupJSONHandler(Context theContext) {
		super(theContext);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		FaultGroupItem newItem;
		boolean bReturn = false;
		DatabaseUtils.InsertHelper insertHelper = null;
		
		try {
			
			// The helper is opened inside the try so the finally block closes it on every path. A
			// missing array or unreadable entry stops the loop and returns false, and rows already
			// inserted stay in the table.
			insertHelper = getInsertHelper("FaultGroups");
			
    		JSONArray jsonArray = json.getJSONArray("FAULTGROUPITEMS");
    		int iCount = jsonArray.length();
    		for (int i = 0; i < iCount; ++i) {
    			newItem = importJSON(jsonArray.getJSONObject(i));
   				// The index is zero-based, so the first of 5 entries reports "Progress: 0\5" and
   				// the last reports "4\5".
   				updateProgress("Processing Fault Group Items [Code: " + newItem.getCode() + "]\n\nProgress: " + i + "\\" + iCount);

   				if (_bDirectToDB)
   					newItem.addToDB(insertHelper );
   				else
   					_theList.addItem(newItem);
   			}
   						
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
	

	public FaultGroupItem importJSON(JSONObject json) {
		FaultGroupItem item = new FaultGroupItem();
		
		// A failure in any field is logged and swallowed, so a partly filled item is still
		// returned and then stored or listed by the caller.
		try {
			item.setCode(toString(json, "CODE"));
			item.setDescription(toString(json, "DESCRIPTION"));
			item.setCustSigNotice(toString(json, "CUSTSIGNOTICE"));
			
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));

		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}
		
		return item;
	}
}
