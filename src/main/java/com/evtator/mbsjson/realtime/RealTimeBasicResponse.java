/*
 * Parses a generic server reply into a result code and a message text, read from the RESULT_CODE
 * and MSG keys through the base class's toString helper; getType returns "RT_BASIC_RESPONSE".
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeBasicResponse extends RealTimeResponse {

	public String ResultCode;
	public String Details;

	public static RealTimeBasicResponse CreateFrom(JSONObject obj)
	{
		RealTimeBasicResponse brr = new RealTimeBasicResponse();
		brr.ResultCode = toString(obj,"RESULT_CODE");
		brr.Details = toString(obj,"MSG");
		return brr;
	}

	public static String getType()
	{
		return "RT_BASIC_RESPONSE";
	}
}
