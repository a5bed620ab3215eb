/*
 * Builds the data part of a real-time request that moves stock into a location. Each item becomes
 * a QTY and CODE object in a PRODUCTS array, next to a LOCATION string.
 * RealTimeRequest.JSonSerialize calls dataSerialize, checksums the result and adds the encrypted
 * type tag from GetDataType.
 */
package com.evtator.mbsjson.realtime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimePostStockTransferFromSharedLocation extends RealTimeRequest {

	ArrayList<StockTransferFromSharedLocationItem> Items;
	String Location;


	public RealTimePostStockTransferFromSharedLocation(String locationCode, ArrayList<StockTransferFromSharedLocationItem> items)
	{		
		Items = items;
		Location = locationCode;
	}
	
	@Override
	protected JSONObject dataSerialize() {
		
		
		JSONObject jsonData = new JSONObject();
		JSONArray jsonItems = new JSONArray();
		
		// Any exception inside the try, including a null Items list, ends serialisation early, and
		// whatever jsonData holds by then is still returned.
		try
		{
			for (StockTransferFromSharedLocationItem item : Items)
			{
				// Each of the items to return to the server
				JSONObject jsonItem = new JSONObject();
				AddPropertyDouble(jsonItem, "QTY", item.Quantity);
				AddPropertyStr(jsonItem, "CODE", item.ProductCode);
								
				jsonItems.put(jsonItem);
			}
		
			jsonData.put("PRODUCTS", jsonItems);
			AddPropertyStr(jsonData, "LOCATION", Location);
		} catch (Exception e){}

		return jsonData;
	}

	@Override
	public String GetDataType() {
		return "RT_POST_TRANSFER_STOCK_TO_MY_LOCATION";
	}

	public static class StockTransferFromSharedLocationItem
	{
		public double Quantity;
		public String ProductCode;
	}
}
