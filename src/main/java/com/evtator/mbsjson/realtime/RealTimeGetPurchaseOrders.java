/*
 * Request for purchase orders with an empty data object under the tag RT_GET_PURCHASE_ORDERS.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeGetPurchaseOrders extends RealTimeRequest {

	@Override
	protected JSONObject dataSerialize() {
		return new JSONObject();
	}

	@Override
	public String GetDataType() {
		return "RT_GET_PURCHASE_ORDERS";
	}
}
