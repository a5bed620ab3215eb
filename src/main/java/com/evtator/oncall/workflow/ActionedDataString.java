/*
 * Free-text node data, stored in JSON as {"type":"str","val":text}.
 */
package com.evtator.oncall.workflow;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionedDataString extends ActionedData
{
    public String Value;

    public ActionedDataString(String value)
    {
        Value = value;
    }

    /**
     * Returns null when "type" is not "str". A missing "type" or "val" key throws JSONException.
     */
    public static ActionedData FromJson(JSONObject JsonObj) throws JSONException
    {
        ActionedDataString strData = null;

        if (JsonObj.getString("type").compareTo("str") == 0)
        {
            strData = new ActionedDataString(JsonObj.getString("val"));
        }
        return strData;
    }

    @Override
    public JSONObject ToJSON() throws JSONException
    {
        JSONObject  jObj = new JSONObject();
        jObj.put("type", "str");
        jObj.put("val", Value);
        return jObj;
    }

    @Override
    public String toString()
    {
        // Returns the stored text unchanged, including null.
        return Value;
    }
}
