/*
 * Static helpers that turn encrypted JSON token values into typed Java values. Every converter
 * calls toString, which reads the token, rejects hex text of odd length and decrypts it. The typed
 * converters then parse the decrypted text. Empty text gives 0 for numbers and false for booleans,
 * and text that will not parse throws ServerMessageParseException naming the token.
 */
package com.evtator.mbsjson.jsonhandling;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsobjects.MBSDateTime;

import org.json.JSONObject;

public class ServerResponse
{
    /**
     * Decryption errors from toString happen before the try, so they propagate unchanged. Any
     * exception from the date setter is rethrown as ServerMessageParseException, and its cause is
     * dropped.
     */
    protected static MBSDateTime toDate(JSONObject json, String tokenName) {
        MBSDateTime dt;
        String sDate;

        sDate =toString(json,tokenName);

        dt=new MBSDateTime();
        try {
            dt.setDateFromXMLDate(sDate);
        }
        catch(Exception e)
        {
            throw new ServerMessageParseException("Unable to Process Date \"" + tokenName + "\" ");
        }
        return(dt);
    }

    /**
     * Works like toDate, but the decrypted text is parsed as a combined XML date-time.
     */
    protected static MBSDateTime toDateTime(JSONObject json, String tokenName) {
        MBSDateTime dt;
        String sDateTime;

        sDateTime = toString(json, tokenName);

        dt=new MBSDateTime();
        try {
            dt.setFromXMLDateTime(sDateTime);
        }
        catch(Exception e)
        {
            throw new ServerMessageParseException("Unable to Process Date \"" + tokenName + "\" ");
        }
        return(dt);
    }


    /**
     * The comparison ignores case, so "true" or "True" gives true. Any other text, including empty
     * text or "1", gives false, and this method throws nothing of its own.
     */
    public static boolean toBool(JSONObject json, String token)
    {
        String val;
        boolean ret;

        val=toString(json, token);
        val=val.toUpperCase();

        ret= val.compareTo("TRUE") == 0;
        return ret;
    }

    /**
     * Empty decrypted text returns 0 instead of failing. Text like "12a", or "3000000000" (beyond
     * the int range), throws ServerMessageParseException.
     */
    public static int toInt(JSONObject json, String token)
    {
        String val;
        int ret;
        val=toString(json, token);
        ret=0;

        if(!val.isEmpty()) {
            try {
                ret = Integer.parseInt(val);
            } catch (Exception e) {
                throw new ServerMessageParseException("Unable to find and convert token  to a int \" " + token + "\" ");
            }
        }
        return ret;
    }

    public static double toDouble(JSONObject json, String token)
    {
        String val;
        double ret;
        val=toString(json, token);
        // The float literal widens to 0.0, which is returned when the decrypted text is empty.
        ret=0.0f;

        if(!val.isEmpty()) {
            try {
                ret = Double.parseDouble(val);
            } catch (Exception e) {
                throw new ServerMessageParseException("Unable to find and convert token  to a double \" " + token + "\" ");
            }
        }
        return ret;
    }
    public static float toFloat(JSONObject json, String token)
    {
        String val;
        float ret;
        val=toString(json, token);
        ret=0.0f;

        if(!val.isEmpty()) {
            try {
                ret = Float.parseFloat(val);
            } catch (Exception e) {
                throw new ServerMessageParseException("Unable to find and convert token  to a float \" " + token + "\" ");
            }
        }
        return ret;
    }


    //Reads the token as a hex-encoded encrypted value and returns it decrypted.
    //A missing token is treated as an empty value.
    public static String toString(JSONObject json, String token)
    {
        String val;

        // In org.json, optString returns "" for a missing key, so an absent token reaches the
        // decryptor as empty text instead of raising JSONException.
        val=json.optString(token);
        if(val==null)
            val="";

        // Hex uses two characters per byte, so a value such as "ABC" cannot be decoded and is
        // rejected before decryption; the message carries the raw encrypted value.
        if(val.length() %2 !=0)
            throw new MBSEncryption.EncryptionException("Token \"" +token + "\" Value \"" + val + "\" ");

        return MBSEncryption.DecryptHexStringToString(val);
    }
}
