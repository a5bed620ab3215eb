/*
 * Abstract base for data entered at a node, serialisable to JSON.
 */
package com.evtator.oncall.workflow;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionedData
{
    public abstract JSONObject ToJSON() throws JSONException;
}
