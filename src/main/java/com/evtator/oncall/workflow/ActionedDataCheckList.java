/*
 * Stores checklist answers as a map from check text to ticked state. It reads and writes them as
 * JSON of the form {"type":"checklist","val":[{"check":…,"status":…}]}.
 */
package com.evtator.oncall.workflow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionedDataCheckList extends ActionedData
{
    /**
     * This is a HashMap, so ToJSON and toString emit entries in no fixed order, and each check
     * text is held only once.
     */
    HashMap<String, Boolean> Values;

    public ActionedDataCheckList()
    {
        Values = new HashMap<String, Boolean>();
    }

    /**
     * Returns null rather than throwing when "type" is not "checklist". A missing "type", "val",
     * "check" or "status" key throws JSONException.
     */
    public static ActionedData FromJson(JSONObject JsonObj) throws JSONException
    {
        ActionedDataCheckList ListData = null;

        if (JsonObj.getString("type").compareTo("checklist")==0)
        {
            ListData = new ActionedDataCheckList();
            JSONArray jArr = JsonObj.getJSONArray("val");
            for (int i=0; i<jArr.length(); i++)
            {
                JSONObject jObjChild = jArr.getJSONObject(i);
                // A repeated check text overwrites the earlier entry, so the last status read
                // wins.
                ListData.Values.put(jObjChild.getString("check"), jObjChild.getBoolean("status"));
            }
        }
        return ListData;
    }

    @Override
    public JSONObject ToJSON() throws JSONException
    {
        JSONObject  jObj = new JSONObject();
        jObj.put("type", "checklist");
        JSONArray jArr = new JSONArray();
        for (Map.Entry<String, Boolean> entry : Values.entrySet())
        {
            JSONObject jObjChild = new JSONObject();
            jObjChild.put("check", entry.getKey());
            jObjChild.put("status", entry.getValue());
            jArr.put(jObjChild);
        }
        jObj.put("val", jArr);
        return jObj;
    }

    @Override
    public String toString()
    {
        // Every entry ends with ", ", so {"a"→true} gives "a = Checked, ", and an empty map yields
        // no text.
        String s = "";
        for (Map.Entry<String, Boolean> entry : Values.entrySet())
        {
            s += entry.getKey();
            if (entry.getValue().booleanValue())
            {
                s += " = Checked, ";
            }
            else
            {
                s += " = Unchecked, ";
            }
        }

        return s;
    }
}
