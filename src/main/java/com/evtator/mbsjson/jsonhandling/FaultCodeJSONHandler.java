/*
 * Imports fault codes, each tied to a fault group, from the FAULTCODEITEMS array. Items are
 * written to the FaultCodes table through an insert helper or added to _theList, according to
 * _bDirectToDB.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.FaultCodeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaultCodeJSONHandler extends MBSJSONHandler
{
	public FaultCodeJSONHandler(Context context)
	{
		super(context);
	}
	
	/**
	 * bSuccess is set only after the whole array is processed. A missing array or a non-object
	 * entry raises JSONException, which leaves it false while earlier items stay stored or listed.
	 * The insert helper is closed in finally in both cases.
	 */
	@Override
	public boolean doParseJSON(JSONObject json_obj)
	{
		boolean bSuccess = false;
		DatabaseUtils.InsertHelper dbInserter = null;
		
		try
		{
			dbInserter = this.getInsertHelper("FaultCodes");
			
			JSONArray jsFaultCodeItems = json_obj.getJSONArray("FAULTCODEITEMS");
			
			int iCount = jsFaultCodeItems.length();
			for (int i = 0; i < iCount; i++)
			{
				JSONObject jsFaultCodeItem = jsFaultCodeItems.getJSONObject(i);
				// The progress text uses a zero-based index, so with 4 items the last one shows
				// 3\4.
				FaultCodeItem item = importJSON(jsFaultCodeItem);
				
				// update progress dialog
				updateProgress("Processing Fault Code Items [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
			
				if (_bDirectToDB)
				{
					item.addToDB(dbInserter);
				}
				else
				{
					_theList.addItem(item);
				}
			}
			
			bSuccess = true;
		}
		catch (JSONException ex)
		{
			ErrorHandling.LogException(ex);
			ex.printStackTrace();
		}
		finally
		{
			if (dbInserter != null)
				dbInserter.close();
		}
		
		return bSuccess;
	}
	
	/**
	 * Each entry's FAULTGROUP becomes the item's fault group. Any exception while reading is only
	 * logged, and the item is returned with whatever fields were set before the exception.
	 */
	public FaultCodeItem importJSON(JSONObject jsFaultCodeItem)
	{	
		FaultCodeItem item = new FaultCodeItem();
		
		try
		{
			String strCode = toString(jsFaultCodeItem, "CODE");
			String strDesc = toString(jsFaultCodeItem, "DESCRIPTION");
			String strGroup =toString(jsFaultCodeItem, "FAULTGROUP");
			String strDate = toString(jsFaultCodeItem, "LASTEDITDATE");
			String strTime = toString(jsFaultCodeItem, "LASTEDITTIME");
		
			item.setCode(strCode);
			item.setDescription(strDesc);
			item.setFaultGroup(strGroup);
			item.setLastEditDateTime(strDate, strTime);			
		}
		catch (Exception ex)
		{
			ErrorHandling.LogException(ex);		
		}
		return item;
	}
}
