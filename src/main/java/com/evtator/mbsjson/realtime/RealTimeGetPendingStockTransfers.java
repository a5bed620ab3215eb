/*
 * Request for stock transfers awaiting approval, carrying one FROM_ME flag under the tag
 * RT_STOCK_TRANSFER_ADJUSTMENT_GET_PENDING.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeGetPendingStockTransfers extends RealTimeRequest{

	private boolean _GetOwnAdjustments;
	public RealTimeGetPendingStockTransfers(boolean getOwnAdjustments)
	{
		_GetOwnAdjustments = getOwnAdjustments;
	}

	@Override
	protected JSONObject dataSerialize() {
		JSONObject obj = new JSONObject();
		JSONArray ar = new JSONArray();
		// A failure here returns an empty data object.
		try {
			AddPropertyBool(obj,"FROM_ME",_GetOwnAdjustments);

		}
		catch (Exception e)
		{

		}
		return obj;
	}

	@Override
	public String GetDataType() {
		return "RT_STOCK_TRANSFER_ADJUSTMENT_GET_PENDING";
	}
}
