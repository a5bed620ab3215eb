/*
 * Shared helpers for classes that delete records. deleteAllChildRecords counts matching rows with
 * getChildRecordCount, deletes them directly on the given SQLiteDatabase, then recounts to confirm
 * none remain. recordExists instead queries through the ContentResolver captured at construction,
 * using MBSDBHelper.fetchRecords.
 */
package com.evtator.oncall.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public abstract class AbstractDeletionsUnit
{
	protected class DeletionException extends Exception
	{
		private static final long serialVersionUID = -2722550772006865752L;

		public DeletionException(String strMessage)
		{
			super(strMessage);
		}
	}

	protected Context _context;
	protected ContentResolver _resolver;

	public AbstractDeletionsUnit(Context context)
	{
		_context = context;
		_resolver = _context.getContentResolver();
	}

	protected boolean deleteAllChildRecords(String tableName, String strFullWhereClause, String[] arrWhereArgs, SQLiteDatabase db)
	{
		boolean bSucess = true;
		// A count of -1 (null cursor) is non-zero, so the delete is still attempted; a count of
		// zero skips the delete and reports success.
		int iRecordCount = getChildRecordCount(tableName, strFullWhereClause, arrWhereArgs, db);

		if (iRecordCount != 0)
		{
			db.delete(tableName, strFullWhereClause, arrWhereArgs);

			// Check result..
			iRecordCount = getChildRecordCount(tableName, strFullWhereClause, arrWhereArgs, db);
			// Success requires a recount of exactly zero, so a -1 from a null cursor also reports
			// failure.
			if (iRecordCount != 0)
				bSucess = false;
		}
		return bSucess;
	}

	protected int getChildRecordCount(String tableName, String strFullWhereClause, String[] arrWhereArgs, SQLiteDatabase db)
	{
		int iRecordCount = -1;
		// Only _id is selected because just the row count is needed, which means the table must
		// have an _id column.
		Cursor cursor = db.query(tableName, new String[]{"_id"}, strFullWhereClause, arrWhereArgs, null, null, null);

		if (cursor != null)
		{
			iRecordCount = cursor.getCount();
			cursor.close();
		}

		return iRecordCount;
	}

	protected boolean recordExists(Uri contract, String strWhereClause, String[] strWhereArgs)
	{
		boolean bRecordsFound = false;

		String strColumnList[] = {"_id"};
		Cursor cursor = MBSDBHelper.fetchRecords(_resolver, contract, strColumnList, strWhereClause, strWhereArgs, null);

		// A null, closed or empty cursor all mean no record.
		if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0)
			bRecordsFound = true;

		if (cursor != null)
			cursor.close();

		return bRecordsFound;
	}
}
