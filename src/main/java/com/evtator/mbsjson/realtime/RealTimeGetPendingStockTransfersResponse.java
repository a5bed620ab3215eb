/*
 * Parses the server's pending stock transfers into StockAdjustmentGetPendingProduct records, one
 * per ITEMS entry, copying code, description, quantity, transfer time, comments and sending
 * engineer. Parsing never throws to the caller; it returns whatever was read.
 */
package com.evtator.mbsjson.realtime;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetPendingStockTransfersResponse extends RealTimeResponse {

	public static class StockAdjustmentGetPendingProduct
	{
		public String Comments;
		public double Quantity;
		public String Description;
		public String Code;
		public MBSDateTime DateTimeOfTransfer;
		public String FromEngineer;
	}


	public ArrayList<StockAdjustmentGetPendingProduct> Pending;

	public static RealTimeGetPendingStockTransfersResponse CreateFrom(JSONObject obj)
	{
		RealTimeGetPendingStockTransfersResponse sh = new RealTimeGetPendingStockTransfersResponse();
		// Pending is set before parsing, so callers get a list, possibly empty, even when parsing
		// fails.
		sh.Pending = new ArrayList<>();
		try
		{
			// getJSONArray throws when ITEMS is missing, so that case, like a bad entry, is caught
			// and leaves Pending empty or holding the entries read before the error.
			JSONArray ar = obj.getJSONArray("ITEMS");

			if (ar != null)
			{
				for (int i = 0; i < ar.length(); i++)
				{
					JSONObject atom = ar.getJSONObject(i);

					StockAdjustmentGetPendingProduct s = new StockAdjustmentGetPendingProduct();
					s.Code = toString(atom,"PRODUCT_CODE");
					s.Description = toString(atom,"DESCRIPTION");
					s.Quantity = toDouble(atom,"QUANTITY");
					s.DateTimeOfTransfer = toDateTime(atom,"DATETIME_OF_TRANSFER");
					s.Comments = toString(atom,"COMMENTS");
					s.FromEngineer = toString(atom,"FROM_ENGINEER");

					sh.Pending.add(s);
				}
			}
		}
		catch (Exception e)
		{

		}

		return sh;
	}


	public static String getType()
	{
		return "RT_STOCK_TRANSFER_ADJUSTMENT_GET_PENDING";
	}
}
