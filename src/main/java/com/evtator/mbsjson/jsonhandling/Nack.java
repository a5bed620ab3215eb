/*
 * Reads a server rejection reply, taking its numeric REASONCODE and REASONTEXT message into public
 * fields.
 */
package com.evtator.mbsjson.jsonhandling;

import org.json.JSONObject;

public class Nack extends ServerResponse {
	public int FailureCode;
	public String FailureReason;
	
	public static Nack FromJson(JSONObject json) {
		Nack nack = new Nack(); 
		nack.FailureCode = toInt(json, "REASONCODE");
		nack.FailureReason = toString(json, "REASONTEXT");
		
		return nack;
	}
	
	
}
