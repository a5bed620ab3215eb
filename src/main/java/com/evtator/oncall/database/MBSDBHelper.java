/*
 * Static helpers for reading and writing the app's data. Most calls go through a ContentResolver
 * and a provider URI (jobs, configuration, mobile transactions, transaction log). executeSQL,
 * fetchDistinctRecords, updateBlob and the transaction wrappers work directly on the DBOpenHelper
 * singleton's database. Row lookups return -1 when nothing matches. The fetch methods hand back
 * cursors already on their first row when rows exist, and the caller must close them. A
 * startTransaction call has to be followed by exactly one commitTransaction or rollbackTransaction
 * on the same database.
 */
package com.evtator.oncall.database;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.logging.ErrorHandling;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MBSDBHelper
{
	/**
	 * Returns -1 without querying when DataModule.OOH.isOOHJob accepts the call number. Otherwise
	 * it returns the id of the Jobs row whose CallNumber and CallActionNumber both match, or -1 if
	 * there is none.
	 */
	public static long getJobID(ContentResolver resolver, long lCallNo, long lActNo)
	{
		long lID = -1;
		if ( !DataModule.OOH.isOOHJob(lCallNo))
		{
			Uri uri = DataModule.Jobs.Uri;
			final ContentValues values = new ContentValues();
			values.put("CallNumber", lCallNo);
			values.put("CallActionNumber", lActNo);
			lID = getRowID(resolver, uri, values);
		}
		return lID;
	}

	/**
	 * Builds an AND-joined equality filter with one placeholder per key. The arguments come from
	 * the same loop, so they stay in step with the clauses. For example, {CallNumber=12,
	 * CallActionNumber=3} gives "CallNumber = ? and CallActionNumber = ?" with args ["12","3"]. An
	 * empty values set gives an empty selection.
	 */
	public static long getRowID(ContentResolver resolver, Uri uri, ContentValues values)
	{
		StringBuilder selection = new StringBuilder();
		ArrayList<String> arg_list = new ArrayList<String>();
		for (Map.Entry<String, Object> entry : values.valueSet())
		{
			// The separator goes only between clauses, never before the first one.
			if ( selection.length() > 0)
				selection.append(" and ");
			selection.append(entry.getKey());
			selection.append(" = ?");
			arg_list.add(entry.getValue().toString());
		}
		String[] selectionArgs = new String[arg_list.size()];
		arg_list.toArray(selectionArgs);
		return getRowID(resolver, uri, selectionArgs, selection.toString());
	}
	
	/**
	 * Projects only _id and returns the first matching row's id. It returns -1 for a null or empty
	 * cursor and closes the cursor in both cases. With several matches, the provider's default
	 * order decides which comes first, since no sort order is given.
	 */
	public static long getRowID(ContentResolver resolver, Uri uri, String[] selectionArgs, String selection)
	{
		Cursor cur = resolver.query(uri, new String[] { "_id"}, 
				selection, 
				selectionArgs, 
				null);
		long lID = -1;
		if ( cur != null && cur.getCount() != 0)
		{
			cur.moveToFirst();
			lID = MBSCursorHelper.getLong(cur, "_id");
		}
		if ( cur != null)
			cur.close();
		return lID;	
	}

	/**
	 * Immutable pair of a job's call number and call action number.
	 */
	public static class CallNoActionNo
	{
		private final long _lCallNo;
		private final long _lCallActionNo;
		
		public CallNoActionNo(long callNo, long callActionNo)
		{
			_lCallNo = callNo;
			_lCallActionNo = callActionNo;
		}

		public long getCallNo() { return _lCallNo;}
		public long getCallActionNo() {	return _lCallActionNo; }

		@Override
		public String toString()
		{
			return "CallNoActionNo [_lCallNo=" + _lCallNo + ", _lCallActionNo=" + _lCallActionNo + "]";
		}
	}

	/**
	 * Returns null when fetchJob gives back no cursor. Otherwise it reads both numbers from the
	 * row fetchJob already positioned on.
	 */
	public static CallNoActionNo getJobCallAndActionNo(long jobId, Context context)
	{
		CallNoActionNo callActionNo = null;
		String[] fields = new String[] 
				{
				"_id",
				"CallNumber", 
				"CallActionNumber",
				};
		Cursor cur = fetchJob(context.getContentResolver(), fields, jobId);
		if ( cur != null)
		{
			long lCallNo = MBSCursorHelper.getLong(cur, "CallNumber");
			long lCallActNo = MBSCursorHelper.getLong(cur, "CallActionNumber");
			callActionNo = new CallNoActionNo(lCallNo, lCallActNo);
			cur.close();
		}
		return callActionNo;
	}

	/**
	 * Filters Jobs on _id and leaves the cursor on its first row. The caller owns the cursor and
	 * must close it.
	 */
	public static Cursor fetchJob(ContentResolver resolver, String[] projections, long lID)
	{
		Cursor cur = fetchRecords(
				resolver, 
				JobsContentProvider.CONTENT_URI,
				projections, 
				"_id = ?", 
				new String[] { Long.toString(lID)}, 
				null); 
		if ( cur != null)
			cur.moveToFirst();
		return cur;
	}

	/**
	 * Moves to the first row only when there are records, so the returned cursor may be empty or
	 * null. The caller closes it.
	 */
	public static Cursor fetchRecords(ContentResolver resolver, 
			Uri jobsUri, 
			String[] projection, 
			String criteria, 
			String[] arguments, 
			String orderBy)
	{
		Cursor cur = resolver.query(jobsUri, projection, 
				criteria, 
				arguments, 
				orderBy);	
		if ( MBSCursorHelper.hasRecords(cur))
			cur.moveToFirst();
		return cur;
	}

	/**
	 * Runs raw SQL on the readable database. The store classes use it for INSERT and DELETE as
	 * well as SELECT. Any exception is logged and swallowed, and the cursor stays null in that
	 * case.
	 */
	public static Cursor executeSQL(String sql, String[] args, Context context)
	{
		Cursor cursor = null;
		SQLiteDatabase db = DBOpenHelper.getInstance(context).getReadableDatabase();
		try
		{
			cursor = db.rawQuery(sql, args);
			if ( MBSCursorHelper.hasRecords(cursor))
				cursor.moveToFirst();
		}
		catch (Exception e)
		{
			ErrorHandling.LogError(context, "Error in ExecuteSQL [ " + e.getMessage()+"]" );
		}
		return cursor;
	}

	public static Cursor fetchDistinctRecords(String table, String[] fields, String order)
	{
		// Passes distinct=true with no selection, grouping, having or limit, so every distinct
		// combination of the fields comes back.
		Cursor cur = DBOpenHelper.getInstance().getReadableDatabase().query(true, 
				table,
				fields,
				null,
				null,
				null,
				null,
				order,
				null);
		if ( MBSCursorHelper.hasRecords(cur))
			cur.moveToFirst();
		return cur;
	}

	public static void updateBlob(String table, String blobField, long lID, byte[] blobValue)
	{
		SQLiteDatabase db = DBOpenHelper.getInstance().getReadableDatabase();
		ContentValues args = new ContentValues();
		args.put(blobField, blobValue);
		// The row is matched by _id written into the where clause. The count of updated rows is
		// discarded.
		db.update(table,  args, "_id = " + Long.toString(lID), null);
	}

	/**
	 * Treats Configuration as a single-row table. When a row exists, the first one is updated;
	 * otherwise updateValues is inserted. The update path returns true only if a row actually
	 * changed.
	 */
	public static boolean updateConfigRecord(ContentResolver resolver, ContentValues updateValues)
	{
		boolean bResult = false;
		Uri uri = DataModule.Configuration.Uri;
		Cursor cur = fetchRecords(
				resolver, 
				uri,
				new String[]{ "_id"} , 
				null, 
				null, 
				null);
		// -1 marks that no configuration row exists yet.
		int iConfigId = -1;
		if ( MBSCursorHelper.hasRecords(cur))
		{
			cur.moveToFirst();
			iConfigId = MBSCursorHelper.getInt(cur, "_id");
		}
		if ( cur != null)
			cur.close();
		if ( iConfigId != -1)
			bResult = updateRecord(resolver, updateValues, uri, 
					"_id = ?", 
					new String[]{ Long.toString(iConfigId)}); 
		else
			bResult = insertRecord(resolver, updateValues, uri);
		return bResult;
	}

	/**
	 * Returns true once insert returns without throwing. The returned Uri is not checked.
	 */
	public static boolean insertRecord(ContentResolver resolver, ContentValues insertValues, Uri contentUri)
	{
		boolean bResult = false;
		try
		{
			resolver.insert(contentUri, insertValues);
			bResult = true;
		}
		catch (Exception e)
		{
			ErrorHandling.LogException(e, "Error in insertRecord()");
		} 
		return bResult;
	}

	/**
	 * parseId reads the numeric last segment of the Uri the provider returns. If that throws, the
	 * exception is logged and -1 comes back.
	 */
	public static long insertRecordGetID(ContentResolver resolver, ContentValues insertValues, Uri contentUri)
	{
		long lID = -1;
		try
		{
			Uri insertUri = resolver.insert(contentUri, insertValues);
			lID = ContentUris.parseId(insertUri);
		}
		catch (Exception e)
		{
			ErrorHandling.LogException(e, "Error in insertRecord()");
		} 
		return lID;
	}

	/**
	 * Queues a MobileTransactions row holding the data type and the JSON text.
	 */
	public static boolean addToMobileTransactions(ContentResolver resolver, String dataType, JSONObject jsonData)
	{
		Uri uri = DataModule.MobileTransactions.Uri;
		ContentValues cv = new ContentValues();
		cv.put("DataType", dataType);
		cv.put("Data", jsonData.toString());
		return insertRecord(resolver, cv, uri);
	}

	/**
	 * Returns true only when at least one row changed. Exceptions from the resolver are not caught
	 * here.
	 */
	private static boolean updateRecord(ContentResolver resolver, ContentValues updateValues, Uri updateUri, String criteria, String[] paramters)
	{
		boolean bResult = false;
		int iResult = resolver.update(updateUri,  updateValues, criteria, paramters);
		if ( iResult > 0)
			bResult = true;
		return bResult;
	}
	
	public static boolean updateRecord(ContentResolver resolver, ContentValues updateValues, Uri updateUri, long lID)
	{
		return updateRecord(resolver, updateValues, updateUri, "_id = ?", new String[] { Long.toString(lID)});
	}

	public static boolean updateJob(ContentResolver resolver, ContentValues updateValues, long jobID)
	{
		return updateRecord(resolver, updateValues, DataModule.Jobs.Uri, jobID);
	}
	
	/**
	 * A Cancelled job gets the same current time as both StartDateTime and EndDateTime.
	 */
	public static boolean updateJobState( ContentResolver resolver, long jobId, int iState)
	{
		ContentValues cv = new ContentValues();
		cv.put("State", iState);
		if (iState == DataModule.JobState.Cancelled)
		{
			long now = MBSDateTime.getNow().toDBStorageVal();
			cv.put("StartDateTime", now);
			cv.put("EndDateTime", now);
		}
		boolean updatedState = updateJob(resolver, cv, jobId);
		// The new-job notification is only reconsidered after a successful change to Accepted or
		// Declined. It is cancelled only when no Jobs row is left in JobState.New.
		if ( updatedState &&  (iState == DataModule.JobState.Accepted || iState == DataModule.JobState.Declined))
		{
			// cancel the notification once no job is left in state 0
			String[] fields = new String[] { "_id", };
			String selection = "State = ?";
			String[] selectionArgs = new String[] { Integer.toString(DataModule.JobState.New)};
			Cursor cur = fetchRecords(resolver, DataModule.Jobs.Uri, fields, selection, selectionArgs, null);
			if ( !MBSCursorHelper.hasRecords(cur))
			{
				NotificationManager notificationManager = (NotificationManager)GlobalApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(GlobalApplication.NOTIFICATION_ID_NEWJOB);
			}
			MBSCursorHelper.closeCursor(cur);
		}
        return updatedState;
	}

    /**
     * Writes the bytes into the named column of the Jobs row with this id.
     */
    public static boolean saveSignatureFile(ContentResolver resolver, long id, String columnName, byte[] sigBuffer)
    {
    	ContentValues cv = new ContentValues();
		cv.put(columnName, sigBuffer);
		return updateJob(resolver, cv, id);
    }
	
	public static MBSDateTime getLastEditDateTime(ContentResolver resolver, Uri tableUri)
	{
		MBSDateTime lastUpdated = null;
		// Sorts ascending by LastEditDateTime and reads the last row, which gives the latest edit.
		// The result is null for an empty table or a failed read.
		Cursor cur = fetchRecords(
				resolver, 
				tableUri, 
				new String[]{"_id", "LastEditDateTime"}, 
				null, 
				null, 
				"LastEditDateTime");
		if ( cur != null)
		{
			if ( cur.getCount() > 0)
			{
				try
				{
					cur.moveToLast();
					lastUpdated = MBSCursorHelper.getDateTime(cur, "LastEditDateTime");
				}
				catch (Exception e)
				{
					ErrorHandling.LogException(e);
				}
			}
			cur.close();
		}
		return lastUpdated;
	}

	/**
	 * Returns an empty string when there is no edit time. Otherwise it returns the time in
	 * toXMLDateTime form.
	 */
	public static String getLastEditDateTimeString(ContentResolver resolver, Uri tableUri)
	{
		String lastEditDT = "";
		MBSDateTime lastUpdated = getLastEditDateTime(resolver, tableUri);
		if ( lastUpdated != null)
		{
            lastEditDT = lastUpdated.toXMLDateTime();
		}
		return lastEditDT;
	}

	public static long getRecordCount(ContentResolver resolver, Uri tableUri)
	{
		// Counts rows by fetching every _id.
		Cursor cur = fetchRecords(
				resolver, 
				tableUri, 
				new String[]{"_id"}, 
				null, 
				null, 
				null);
		long lNoRecords = cur.getCount();
		cur.close();
		return lNoRecords;
	}

	/**
	 * Returns true when at least one row with that _id was deleted.
	 */
	public static boolean deleteRecord(ContentResolver resolver, Uri tableUri, long lID)
	{
		boolean bResult = false;
		if ( resolver.delete(tableUri, "_id = ?", new String[] {Long.toString(lID)}) > 0)
			bResult = true;
		return bResult;
	}
	
	public static long clearTable(ContentResolver resolver, Uri tableUri)
	{
		// A null selection deletes every row. The deleted-row count is returned.
		return resolver.delete(tableUri, null, null);
	}
	
	public static boolean getConfigBool(ContentResolver resolver, String configuration)
	{
		// Reads the named column from the configuration row with the lowest _id. getConfigLong and
		// getConfigString work the same way. The defaults are false, 0 and "" when the cursor is
		// null.
		Cursor cur = resolver.query(DataModule.Configuration.Uri, new String[] { "_id", configuration} , null, null, "_id");
		boolean bResult = false;
		if ( cur != null)
		{
			cur.moveToFirst();
			bResult = MBSCursorHelper.getBoolean(cur, configuration);
			cur.close();
		}
		return bResult;
	}

	public static long getConfigLong(ContentResolver resolver, String fieldName)
	{
		Cursor cur = resolver.query(DataModule.Configuration.Uri, new String[] { "_id", fieldName} , null, null, "_id");
		long lResult = 0;
		if ( cur != null)
		{
			cur.moveToFirst();
			lResult = MBSCursorHelper.getLong(cur, fieldName);
			cur.close();
		}
		return lResult;
	}
	
	public static String getConfigString(ContentResolver resolver, String fieldName)
	{
		Cursor cursor = resolver.query(DataModule.Configuration.Uri, new String[] { "_id", fieldName} , null, null, "_id");
		String sResult = "";
		if ( cursor != null)
		{
			cursor.moveToFirst();
			sResult = MBSCursorHelper.getString(cursor, fieldName);
			cursor.close();
		}
		return sResult;
	}

	public static void updateTransactionLog(ContentResolver resolver, String data, boolean bIn)
	{
		Uri uri = DataModule.TransactionLog.Uri;
		Cursor cursorLog = fetchRecords(resolver, uri, new String[] { "_id"}, null, null, "_id");
		// Keeps the log bounded by deleting the row with the lowest _id when more than 50 rows
		// exist before the insert. Only one row goes per call, so 51 rows become 50 and then 51
		// again after the insert.
		if ( cursorLog.getCount() > 50)
		{
			cursorLog.moveToFirst();
			deleteRecord(resolver, uri, MBSCursorHelper.getLong(cursorLog, "_id"));
		}
		MBSCursorHelper.closeCursor(cursorLog);
		MBSDateTime now = MBSDateTime.getNow();
		String strNow = now.toDisplayDateTime();
		ContentValues transaction = new ContentValues();
		if ( bIn)
			transaction.put("IN_OUT", "IN");
		else
			transaction.put("IN_OUT", "OUT");
		transaction.put("JSON", data);
		transaction.put("TransactionDate", strNow);
		resolver.insert(uri, transaction);
	}
	
	/**
	 * beginTransactionNonExclusive needs a newer API level, which is why the lint check is
	 * suppressed. Other connections can still read during the transaction.
	 */
	@SuppressLint("NewApi")
	public static void startTransaction(SQLiteDatabase db)
	{
		db.beginTransactionNonExclusive();
	}
	
	public static void commitTransaction(SQLiteDatabase db)
	{
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Ending without setTransactionSuccessful rolls back every change made since startTransaction.
	 */
	public static void rollbackTransaction(SQLiteDatabase db)
	{
		db.endTransaction();
	}
	
	public static String getSQLiteVersion(SQLiteDatabase db)
	{
		Cursor cur = db.rawQuery("select sqlite_version() AS sqlite_version", null);
		String sqliteVersion = "";
		// Joins the text of each row returned by the version query.
		while(cur.moveToNext()){
			sqliteVersion += cur.getString(0);
		}
		cur.close();
		return sqliteVersion;
	}

}
