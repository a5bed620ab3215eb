/*
 * Deletes a single record through the ContentResolver: the field/value pairs are packed into
 * ContentValues, MBSDBHelper.getRowID finds the matching row id, and MBSDBHelper.deleteRecord
 * removes that row.
 */
package com.evtator.oncall.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.evtator.oncall.logging.ErrorHandling;

public class DeletionsUnit extends AbstractDeletionsUnit
{
	public DeletionsUnit(Context context)
	{
		super(context);
	}

	public boolean deleteRecord(String fieldName, String recordValue, Uri contract)
	{
		String[] arrFieldNames = {fieldName};
		String[] arrFieldValues = {recordValue};

		return deleteRecord(arrFieldNames, arrFieldValues, contract);		
	}
	
	public boolean deleteRecord(String[] fieldNames, String[] recordValues, Uri contract)
	{
		boolean bolDeleted = false;
		try
		{
			ContentValues values = new ContentValues();
			// fieldNames and recordValues are paired by index, and recordValues must be at least
			// as long as fieldNames or the exception is caught and false is returned.
			for (int iX = 0; iX < fieldNames.length; iX++)
				values.put(fieldNames[iX], recordValues[iX]);
	
			long _id = MBSDBHelper.getRowID(_resolver, contract, values);
			
			if (_id == -1)
				bolDeleted = true;  //Cant delete a non existent record, so return true
			else
				bolDeleted = MBSDBHelper.deleteRecord(_resolver, contract, _id);
		}
		catch (Exception e)
		{
			// Any failure is logged and reported as false.
			ErrorHandling.LogException(e);
			bolDeleted = false;
		}
		return bolDeleted;
	}
}
