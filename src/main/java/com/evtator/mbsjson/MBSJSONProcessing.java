/*
 * Checks incoming server messages. It validates a checksum against one computed locally, detects
 * ACK replies, and splits a JSON envelope into its CHECKSUM, DATA and DATATYPE parts.
 */
package com.evtator.mbsjson;

import com.evtator.checksum.MBSChecksum;
import com.evtator.mbsjson.jsonhandling.ServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class MBSJSONProcessing extends ServerResponse {

	public static class MBSParsedJSON {
		public String DataType;
		public JSONObject Data;
		public String Checksum;
	}

	public static boolean validChecksum(String strMessage, String strChecksum) {
		boolean bValid = true;

		String strClientChecksum = MBSChecksum.generateChecksum(strMessage);
		// The comparison ignores case, so checksums that differ only in letter case still match.
		if (!strChecksum.equalsIgnoreCase(strClientChecksum)) {
			bValid = false;
		}

		return bValid;
	}

	public static boolean checkACK(final JSONObject json) {
		String type = toString(json, "DATATYPE");
		boolean result = type.equalsIgnoreCase("ACK");
		return result;
	}

	public static MBSParsedJSON ParseJSON(String jsonString) {
		MBSParsedJSON jsonDatatype = new MBSParsedJSON();
		try {
			JSONObject json = new JSONObject(jsonString);
			jsonDatatype.Checksum = toString(json, "CHECKSUM");
			// optJSONObject yields null when DATA is absent or is not an object.
			jsonDatatype.Data = json.optJSONObject("DATA");
			jsonDatatype.DataType = toString(json, "DATATYPE");
		} catch (JSONException exception) {
			// On malformed input the error is only printed, and the returned object keeps null for
			// every field not yet set.
			exception.printStackTrace();
		}

		return jsonDatatype;
	}

}
