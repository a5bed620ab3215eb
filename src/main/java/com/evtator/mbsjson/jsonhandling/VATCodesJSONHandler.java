/*
 * Imports VAT rates from the VATCODELIST array. Each element becomes a VATRateItem through
 * importJSON and then either goes into the vatrates table through an InsertHelper or is appended
 * to the inherited item list, depending on _bDirectToDB. The helper is closed in finally on every
 * exit path.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.VATRateItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VATCodesJSONHandler extends MBSJSONHandler {

	public VATCodesJSONHandler(Context c) {
		super(c);
	}

	@Override
	protected boolean doParseJSON(JSONObject j) {
		updateProgress("Processing VAT Rate Updates.");

		boolean bRet = false;
		DatabaseUtils.InsertHelper ih = null;
		try {
			// The helper is opened before any parsing, and it is opened even when items go only to
			// the in-memory list.
			ih = getInsertHelper("vatrates");

			JSONArray mainarray = j.getJSONArray("VATCODELIST");

			final int nLen = mainarray.length();
			int i;
			JSONObject jsonObject;
			// process all items
			for (i = 0; i < nLen; i++) {
				jsonObject = mainarray.getJSONObject(i);

				VATRateItem item = importJSON(jsonObject);
				
				updateProgress("Processing VAT Rate Items [Code: "+item.getCode()+"]\n\nProgress: "+i+"\\"+nLen);

				// The inherited flag chooses between direct database insertion and collection in
				// _theList.
				if (_bDirectToDB) {
					item.addToDB(ih);
				}
				else {
					_theList.addItem(item);
				}
			}

			// Only a JSONException stops the loop early; item-level problems are handled inside
			// importJSON.
			bRet = true; // made it this far, good
		} catch (JSONException je) {
			ErrorHandling.LogException(je);
			je.printStackTrace();
		} finally {
			if (ih != null)
				ih.close();
		}

		return bRet;

	}

	/**
	 * Builds one rate item. Any exception is logged and the partly filled item is still returned,
	 * so fields after a failing one keep their defaults.
	 */
	public VATRateItem importJSON(JSONObject jsonObject) {
		VATRateItem item = new VATRateItem();

		try {
			int n;
			double z;

			n = toInt(jsonObject, "CODE");
			item.setCode(n);

			 z = toDouble(jsonObject, "RATE");
			item.setRate(z);

			String szDate = toString(jsonObject, "LASTEDITDATE");
			String szTime = toString(jsonObject, "LASTEDITTIME");

			// The date and time strings are passed separately and combined by the item.
			item.setLastEditDateTime(szDate, szTime);
		} catch (Exception e1) {
			ErrorHandling.LogException(e1);
			e1.printStackTrace();
		}
		return item;
	}

}
