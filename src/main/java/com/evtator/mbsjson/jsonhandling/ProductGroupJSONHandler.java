/*
 * Imports product groups from a server JSON reply. doParseJSON iterates the PRODGROUPLIST array
 * and converts each element through importJSON into a code, description and last-edit stamp. Each
 * group is then written to the ProductGroups table or held in the inherited item list.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.ProductGroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroupJSONHandler extends MBSJSONHandler {
	public ProductGroupJSONHandler(Context theContext) {
		super(theContext);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		ProductGroupItem newItem;
		boolean bReturn = false;
		DatabaseUtils.InsertHelper insertHelper = null;
		
		try {
			insertHelper = getInsertHelper("ProductGroups");
			
			JSONArray jsonArray = json.getJSONArray("PRODGROUPLIST");
			int iCount = jsonArray.length();
			for (int i = 0; i < iCount; ++i) {
				newItem = importJSON(jsonArray.getJSONObject(i));
   				updateProgress("Processing Product Groups [Code: " + newItem.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
   				
   				if (_bDirectToDB)
   					newItem.addToDB(insertHelper);
   				else
   					_theList.addItem(newItem);
			}						
			
			
			// Reached only when the loop completes. Both the JSONException and the general
			// Exception catch log the error and leave the result false.
			bReturn = true;
		} catch (JSONException e) {
			ErrorHandling.LogException(e);
		} catch (Exception ex) {
			ErrorHandling.LogException(ex);
		} finally {
			if (insertHelper != null)
				insertHelper.close();
		}
		
		return bReturn;
	}
	

	public ProductGroupItem importJSON(JSONObject json) {
		ProductGroupItem item = new ProductGroupItem();
		
		// An exception here is logged only, not printed, and the item is still returned with
		// whatever fields were set.
		try {
			item.setCode(toString(json, "CODE"));
			item.setDescription(toString(json, "DESCRIPTION"));
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));
		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}
		
		return item;
	}
}
