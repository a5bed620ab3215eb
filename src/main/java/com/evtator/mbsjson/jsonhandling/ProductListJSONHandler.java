/*
 * Imports the product catalogue from a server JSON reply. doParseJSON walks PRODUCTLIST, converts
 * each element with importJSON, and sends progress at the interval set by _iUpdateFrequency. Each
 * product then goes to the Products table or to the inherited list. Parse and other errors are
 * shown through displayError, logged, and turned into a false result.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;
import android.util.Log;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.ProductItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListJSONHandler extends MBSJSONHandler {
	public ProductListJSONHandler(Context context) {
		super(context);
	}
	
	@Override
	public boolean doParseJSON(JSONObject json) {
		ProductItem item;
		// Obtained outside the try, so an exception while opening it leaves this method uncaught.
		// Once it is obtained, the finally block closes it on every path.
		DatabaseUtils.InsertHelper insertHelper = getInsertHelper("Products");
		
		boolean bReturn = false;
		
		
		try {
			JSONArray jsonArray = json.getJSONArray("PRODUCTLIST");
			int iCount = jsonArray.length();
			for (int i = 0; i < iCount; ++i) {
				item = importJSON(jsonArray.getJSONObject(i));
				// Progress is sent only when the index is a multiple of the frequency; with a
				// frequency of 100, only indexes 0, 100, 200 and so on would report.
				if (i % _iUpdateFrequency == 0)
					updateProgress("Processing Products [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
				
				if (_bDirectToDB)
					item.addToDB(insertHelper);
				else 
	    			_theList.addItem(item);
				
			}
			
			bReturn = true;
		} catch (JSONException ex) {
			// An empty overview is passed, so only the error line reaches the progress sink.
			displayError("JSON Error During Product Update\n[" + ex.getMessage() + "]", "");
			ErrorHandling.LogException(ex);
		} catch (Exception ex) {
			displayError("Unknown Error During Product Update\n[" + ex.getMessage() + "]", "");
			ErrorHandling.LogException(ex);
		} finally {
			insertHelper.close();
		}
		
		return bReturn;
	}

	
	public ProductItem importJSON(JSONObject json) {
		ProductItem item = new ProductItem();

		// Field errors are written to the Android log under the "OnCall" tag instead of
		// ErrorHandling, and the partial item is still returned.
		try {
			item.setCode(toString(json, "CODE"));
			item.setGroup(toString(json, "GROUP"));
			item.setDescription(toString(json, "DESCRIPTION"));

			item.setKeyItem_YN(toString(json, "KEYITEM"));
			item.setMaintPrice(toDouble(json, "MAINTPRICE"));

			item.setVatCode(toInt(json, "VATCODE"));
			item.setLastEditDateTime(toString(json, "LASTEDITDATE"), toString(json, "LASTEDITTIME"));
		} catch (Exception e) {
			Log.e("OnCall", "Exception - ProductItem.ImportJSON \n[" + e.getMessage() + "]");
		}
		
		return item;
	}
}
