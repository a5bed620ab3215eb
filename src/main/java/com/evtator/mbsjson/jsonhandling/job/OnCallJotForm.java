/*
 * Reads a list of forms (each a title and a URL) from a server response and saves each one through
 * JotFormStore. All entries are parsed into a list before any insert, so a JSONException from a
 * malformed entry ends the parse before anything is stored.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.Context;

import com.evtator.mbsjson.jsonhandling.MBSJSONHandler;
import com.evtator.oncall.database.JotFormStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCallJotForm extends MBSJSONHandler {

	public OnCallJotForm(Context context) {
		super(context);
	}

	@Override
	protected boolean doParseJSON(JSONObject jo) throws JSONException {
		ArrayList<JotFormStore.JotFormItem> ljfi=new ArrayList<JotFormStore.JotFormItem>();
		
		// With no JOTFORMS key the list stays empty, nothing is inserted, and true is still
		// returned.
		if (jo.has("JOTFORMS")) {
			JSONArray ja=jo.getJSONArray("JOTFORMS");
			if (ja!=null) {
				for (int i=0;i<ja.length();i++) {
					// getJSONObject throws on a non-object element, and that exception leaves the
					// method through its throws clause.
					JSONObject joo=ja.getJSONObject(i);
					JotFormStore.JotFormItem jfi=new JotFormStore.JotFormItem();
					jfi.Title = toString(joo, "TITLE");
					jfi.Url = toString(joo, "URL");
					ljfi.add(jfi);
				}
			}
		}
		JotFormStore jfs=new JotFormStore(_context);
		for (JotFormStore.JotFormItem jfi : ljfi) jfs.Insert(jfi);
        return true;
	}

}
