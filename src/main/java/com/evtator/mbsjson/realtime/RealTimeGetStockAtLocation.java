/*
 * Request for stock levels of the given product codes at one location, sent as LOCATION plus a
 * PRODUCTS array of objects with one CODE key each, under RT_GET_STOCK_LEVELS.
 */
package com.evtator.mbsjson.realtime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetStockAtLocation extends RealTimeRequest {

	ArrayList<String> ProductCodes;
	String Location;

	public RealTimeGetStockAtLocation(String location, ArrayList<String> productCodes)
	{
		this.ProductCodes = productCodes;
		this.Location = location;
	}

	@Override
	protected JSONObject dataSerialize() {

		JSONObject obj = new JSONObject();
		JSONArray ar = new JSONArray();
		try {

				// Products are written before LOCATION, so a null code list throws here and the
				// object is returned with neither key.
				for (String code : ProductCodes)
				{

					JSONObject ob1 = new JSONObject();
					AddPropertyStr(ob1, "CODE", code);
					ar.put(ob1);
				}


				AddPropertyStr(obj, "LOCATION", Location);
				obj.put("PRODUCTS", ar);
		}
		catch (Exception e){
		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_GET_STOCK_LEVELS";
	}

}
