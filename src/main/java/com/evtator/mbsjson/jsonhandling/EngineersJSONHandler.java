/*
 * Imports engineers, with their name and partner engineer, from the ENGITEMS array. Each converted
 * item goes either to the Engineers table through an insert helper or to _theList, according to
 * _bDirectToDB.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.objects.EngineerItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EngineersJSONHandler extends MBSJSONHandler
{
	public EngineersJSONHandler(Context context)
	{
		super(context);
	}
	
	/**
	 * bSuccess becomes true only after every entry has been processed. A JSONException from a
	 * missing array or a non-object entry leaves it false, with the earlier entries already
	 * stored. The insert helper is closed in finally either way.
	 */
	@Override
	public boolean doParseJSON(JSONObject json_obj)
	{
		boolean bSuccess = false;
		DatabaseUtils.InsertHelper dbInserter = null;
		
		try
		{
			dbInserter = this.getInsertHelper("Engineers");

			JSONArray jsEngineersItems = json_obj.getJSONArray("ENGITEMS");
			
			if (jsEngineersItems != null)
			{
				int iCount = jsEngineersItems.length();
				for (int i = 0; i < iCount; i++)
				{
					JSONObject jsEngineerItem = jsEngineersItems.getJSONObject(i);
					EngineerItem item = importJSON(jsEngineerItem);
					
					// The progress index is zero-based, so the last item shows iCount - 1 out of
					// iCount. The doubled backslash in the literal is a single backslash.
					updateProgress("Processing Engineers [Code: " + item.getCode() + "]\n\nProgress: " + i + "\\" + iCount);
					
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
			else
			{
				ErrorHandling.LogError("EngineerJSONHandler - 'ENGITEMS' array is null.");
			}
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
	 * Exceptions while reading fields are logged and printed, and the partly filled item is
	 * returned anyway.
	 */
	private EngineerItem importJSON(JSONObject jEngineerItem)
	{
		EngineerItem item = new EngineerItem();
		try
		{
			String code = toString(jEngineerItem, "CODE");
			String name = toString(jEngineerItem, "NAME");
			String partner_engineer = toString(jEngineerItem, "PARTNERENGINEER");
			String strDate = toString(jEngineerItem, "LASTEDITDATE");
			String strTime = toString(jEngineerItem, "LASTEDITTIME");
			
			item.setCode(code);
			item.setName(name);
			item.setPartnerEngineer(partner_engineer);
			item.setLastEditDateTime(strDate, strTime);
		}
		catch (Exception ex)
		{
			ErrorHandling.LogException(ex);
			ex.printStackTrace();
		}
		
		return item;
	}
}
