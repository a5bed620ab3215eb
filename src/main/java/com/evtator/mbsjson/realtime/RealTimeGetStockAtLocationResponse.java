/*
 * Parses stock levels from the PRODUCTS array into code and quantity pairs read from CODE and QTY.
 */
package com.evtator.mbsjson.realtime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetStockAtLocationResponse extends RealTimeResponse {

	public static class StockAtLocation
	{
		public String Code;
		public double Quantity;
	}

	public ArrayList<StockAtLocation> AmountInStock;

	public static RealTimeGetStockAtLocationResponse CreateFrom(JSONObject obj)
	{
		RealTimeGetStockAtLocationResponse sh = new RealTimeGetStockAtLocationResponse();
		sh.AmountInStock = new ArrayList<>();
		try
		{
			// Missing PRODUCTS makes getJSONArray throw; the catch leaves AmountInStock empty, or
			// holding the entries read before a failing one.
			JSONArray ar = obj.getJSONArray("PRODUCTS");

			if (ar != null)
			{
				for (int i = 0; i < ar.length(); i++)
				{
					JSONObject atom = ar.getJSONObject(i);

					StockAtLocation sal = new StockAtLocation();
					sal.Code = toString(atom, "CODE");
					sal.Quantity = toDouble(atom, "QTY");
					sh.AmountInStock.add(sal);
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
		return "RT_GET_STOCK_LEVELS";
	}
}
