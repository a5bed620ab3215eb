/*
 * Replaces all local engineer stock with the ENGINEERS_STOCK array. The store is emptied first,
 * then each entry's product code, quantity and last edit time are inserted.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.database.EngineerStockStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerStockResponse extends MBSJSONHandler
{
	public EngineerStockResponse(Context context){
		super(context);
	}
	
	/**
	 * A JSONException propagates after DeleteAll has already run, so a bad entry leaves the store
	 * holding only the entries that came before it.
	 */
	@Override
	protected boolean doParseJSON(JSONObject json_obj) throws JSONException
	{
		EngineerStockStore engStore = new EngineerStockStore(_context);
			
		// Remove all previous ones
		engStore.DeleteAll();
		
		JSONArray engineerStockList = json_obj.getJSONArray("ENGINEERS_STOCK");
		// One EngineerStock instance is refilled and passed to Insert on every pass of the loop.
		EngineerStockStore.EngineerStock engineerStock = new EngineerStockStore.EngineerStock();
		for (int z = 0; z < engineerStockList.length(); z++)
		{
			JSONObject engineerStockJSON = engineerStockList.getJSONObject(z);
	
			engineerStock.ProductCode = toString(engineerStockJSON, "PRODUCTCODE");
			engineerStock.QuantityInStock = toDouble(engineerStockJSON, "QUANTITYINSTOCK");
			engineerStock.LastEditDateTime = toDateTime(engineerStockJSON, "LASTEDITDATETIME");
				// Removing any existing row first means that a product code repeated in the array
				// keeps only its last entry.
				if(engStore.getByCode(engineerStock.ProductCode) != null){
				engStore.Delete(engineerStock.ProductCode);
			}
			engStore.Insert(engineerStock);
		}
		
		return true;
	}
}
