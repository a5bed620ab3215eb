/*
 * Builds the data part of a real-time request that records stock transfers to engineers, with each
 * item becoming a six-field object in an ITEMS array. RealTimeRequest.JSonSerialize calls
 * dataSerialize, checksums the result and tags it with the string from GetDataType.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimePostStockTransferToEngineer extends RealTimeRequest {

	ArrayList<StockAdjustmentApplicationItem> Items;
	
	public RealTimePostStockTransferToEngineer(ArrayList<StockAdjustmentApplicationItem> items)
	{		
		Items = items;
	}
	
	@Override
	protected JSONObject dataSerialize() {
		
		
		JSONObject jsonData = new JSONObject();
		JSONArray jsonItems = new JSONArray();
		
		try
		{
			for (StockAdjustmentApplicationItem item : Items)
			{
				// Each transfer item sent to the server
				JSONObject jsonItem = new JSONObject();
				AddPropertyStr(jsonItem, "TO_ENGINEER_CODE", item.ToEngineerCode);
				AddPropertyDouble(jsonItem, "QUANTITY", item.Quantity);
				AddPropertyStr(jsonItem, "DESCRIPTION", item.Description);
				AddPropertyStr(jsonItem, "PRODUCT_CODE", item.ProductCode);
				// The transfer time goes through the inherited AddPropertyDateTime, so that helper
				// sets its text form, not this class.
				AddPropertyDateTime(jsonItem, "DATETIME_OF_TRANSFER", item.DateTimeOfTransfer);
				AddPropertyStr(jsonItem, "COMMENTS", item.Comments);
				
				jsonItems.put(jsonItem);
			}
		
			jsonData.put("ITEMS", jsonItems);
		} catch (Exception e){}

		return jsonData;
	}

	@Override
	public String GetDataType() {
		return "RT_STOCK_TRANSFER_ADJUSTMENT_APPLICATION";
	}

	/**
	 * One transfer line; every field is public and is filled by the caller before the list is
	 * passed to the constructor.
	 */
	public static class StockAdjustmentApplicationItem
	{
		public double Quantity;
		public String ToEngineerCode;
		public String Description;
		public String ProductCode;
		public MBSDateTime DateTimeOfTransfer;
		public String Comments;
	}
}
