/*
 * Helpers that add properties to outgoing JSON, with every non-null value turned into a string and
 * then encrypted. The typed methods format their value and all pass it to AddPropertyStr, which
 * uses the globally chosen MBSEncryption mode. AddASCIIProperty always uses ASCII whatever that
 * setting is. The message generator subclasses build their JSON with these.
 */
package com.evtator.mbsjson.generation;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsobjects.MBSDateTime;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientMessageToServer {

	public static void AddPropertyInt(JSONObject json, String propertyName, int iValue) throws JSONException {
		AddPropertyStr(json, propertyName, Integer.toString(iValue));
	}

	public static void AddPropertyLong(JSONObject json, String propertyName, long lValue) throws JSONException {
		AddPropertyStr(json, propertyName, Long.toString(lValue));
	}

	public static void AddPropertyDouble(JSONObject json, String propertyName, double dValue) throws JSONException {
		AddPropertyStr(json, propertyName, Double.toString(dValue));
	}

	public static void AddPropertyBool(JSONObject json, String propertyName, boolean bValue) throws JSONException {
		// Booleans are sent as the encrypted words "true" or "false", not as JSON booleans.
		if (bValue) {
			AddPropertyStr(json, propertyName, "true");
		} else {
			AddPropertyStr(json, propertyName, "false");
		}
	}

	public static void AddPropertyDateTime(JSONObject json, String propertyName, MBSDateTime dateTime)
			throws JSONException {
		AddPropertyStr(json, propertyName, dateTime.toXMLDateTime());
	}

	public static void AddPropertyStr(JSONObject json, String propertyName, String value)
			throws JSONException {
		// Null is stored as an unencrypted empty string. An empty string is still encrypted, which
		// in Unicode mode gives "000000".
		if (value == null) {
			json.put(propertyName, "");
		} else {
			json.put(propertyName, MBSEncryption.Encrypt(value));
		}
	}

    public static void AddASCIIProperty(JSONObject json, String propertyName, String value)
            throws JSONException {
        if (value == null) {
            json.put(propertyName, "");
        } else {
            json.put(propertyName, MBSEncryption.EncryptStringToHexStringASCII(value));
        }
    }

	public static void AddPropertyTime(JSONObject json, String propertyName, MBSDateTime dateTime)
			throws JSONException {
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		// DateFormat.format treats the Long as epoch milliseconds and formats it in the device's
		// default time zone.
		AddPropertyStr(json, propertyName, timeFormat.format(Long.valueOf(dateTime.toDBStorageVal())));
	}
}
