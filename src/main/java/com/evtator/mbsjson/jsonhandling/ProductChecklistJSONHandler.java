/*
 * Imports product checklist entries from a server JSON reply. doParseJSON reads the
 * PRODCHECKLISTITEMS array and builds each entry with importJSON. importJSON fills the product
 * code, checklist code, sequence number and text-required flag. Each entry is reported with a key
 * such as "CODE/CHECK:2", then either inserted into the ProductChecklist table or added to the
 * inherited list, depending on the direct-to-database flag.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.ProductChecklistItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductChecklistJSONHandler extends MBSJSONHandler {
	public ProductChecklistJSONHandler(Context theContext) {
		super(theContext);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		ProductChecklistItem newItem;
		boolean bReturn = false;
		DatabaseUtils.InsertHelper insertHelper = null;
		
		try {
			
			insertHelper = getInsertHelper("ProductChecklist");
			
			JSONArray jsonArray = json.getJSONArray("PRODCHECKLISTITEMS");
			int iCount = jsonArray.length();
			for (int i = 0; i < iCount; ++i) {
				newItem = importJSON(jsonArray.getJSONObject(i));
   				// The label joins product code, checklist code and sequence, because no single
   				// field names a checklist row.
   				updateProgress("Processing Product Checklist Items [Code: " + newItem.getProductCode() + "/" + newItem.getCheckCode() + ":" + newItem.getSequence() + "]\n\nProgress: " + i + "\\" + iCount);
   				
   				if (_bDirectToDB)
   					newItem.addToDB(insertHelper);
   				else
   					_theList.addItem(newItem);
			}						
			
			
			// Only a full pass sets this; a JSONException logs, prints and leaves the result
			// false, with the helper still closed in finally.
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
	

	public ProductChecklistItem importJSON(JSONObject json) {
		ProductChecklistItem item = new ProductChecklistItem();
		
		// Any exception from a field, including the integer and boolean reads, is logged and
		// swallowed, and the partly filled item is returned.
		try {
			item.setProductCode(toString(json, "PRODCODE"));
			item.setCheckCode(toString(json, "CHECKLISTCODE"));
			item.setSequence(toInt(json, "SEQ"));
			item.setTextRequired(toBool(json, "TEXTREQ"));
			
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));
		} catch (Exception e) {
			ErrorHandling.LogException(e);
			e.printStackTrace();
		}
		
		return item;
	}
}
