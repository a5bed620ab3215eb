/*
 * Imports engineer rating records from the ENGRATINGITEMS array. importJSON converts each entry.
 * The item is then either written straight to the EngineerRatings table through an insert helper
 * or added to _theList, depending on _bDirectToDB.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.EngineerRatingItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineerRatingsJSONHandler extends MBSJSONHandler
{
	public EngineerRatingsJSONHandler(Context context)
	{
		super(context); 
	}
	
	/**
	 * Returns false if the array is missing or an entry is not an object; entries before that
	 * point have already been written or listed. The insert helper is created in both modes and is
	 * closed in finally.
	 */
	@Override
	public boolean doParseJSON(JSONObject json_obj)
	{
		boolean bSuccess = true;
		DatabaseUtils.InsertHelper dbInserter = null;
		
		try
		{
			dbInserter = this.getInsertHelper("EngineerRatings");

			JSONArray jsEngineerRatingsItems = json_obj.getJSONArray("ENGRATINGITEMS");
			
			int iCount = jsEngineerRatingsItems.length();
			for (int i = 0; i < iCount; i++)
			{
				JSONObject jsEngineerRatingsItem = jsEngineerRatingsItems.getJSONObject(i);
				// The progress index counts from zero, so 3 items show 0\3, 1\3 and 2\3. The
				// doubled backslash in the literal produces one backslash.
				EngineerRatingItem item = importJSON(jsEngineerRatingsItem);
				
				// update progress dialog
				updateProgress("Processing Engineer Rating Items [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
				
				if (_bDirectToDB)
				{
					item.addToDB(dbInserter);
				}
				else
				{
					_theList.addItem(item);
				}
			}
		}
		catch (JSONException ex)
		{
			ErrorHandling.LogException(ex);
			ex.printStackTrace();
			bSuccess = false;
		}
		finally
		{
			if (dbInserter != null)
				dbInserter.close();
		}

		return bSuccess;
	}
	
	/**
	 * Errors while reading fields are logged and swallowed, so a partly filled item is still
	 * returned and stored.
	 */
	public EngineerRatingItem importJSON(JSONObject jsEngineerRatingsItem)
	{
		EngineerRatingItem item = new EngineerRatingItem();
		
		try
		{
			String strCode = toString(jsEngineerRatingsItem, "CODE");
			String strDesc = toString(jsEngineerRatingsItem, "DESCRIPTION");
			String strDate = toString(jsEngineerRatingsItem, "LASTEDITDATE");
			String strTime = toString(jsEngineerRatingsItem, "LASTEDITTIME");
		
			item.setCode(strCode);
			item.setDescription(strDesc);
			item.setLastEditDateTime(strDate, strTime);
		}
		catch (Exception ex)
		{
			ErrorHandling.LogException(ex);
		}
		
		return item;
	}
}
