/*
 * Acknowledgement request with an empty data object and type tag "ACK"; Serialize returns the text
 * of JSonSerialize's JSON.
 */
package com.evtator.mbsjson.realtime;

import org.json.JSONObject;

public class RealTimeAck  extends RealTimeRequest{

	@Override
	protected JSONObject dataSerialize() {
		return new JSONObject();
	}

	@Override
	public String Serialize() {
		return this.JSonSerialize().toString();

	}

	@Override
	public String GetDataType() {
		return "ACK";
	}

}
