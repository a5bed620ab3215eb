/*
 * Stores and reads job attachment rows in the jobattachments table. Add inserts a row, Update
 * rewrites a row found by its _id, and the Get overloads look rows up by job number plus
 * attachment number, by job number plus server file name, or as a list of all of a job's rows. The
 * string fields are bound as ? arguments. The booleans, AttachmentNo in Update, and ServerFileSize
 * are written straight into the SQL text as literals. Because of this, each argument array has to
 * match the order of the placeholders exactly. Single-row lookups go through mapFirst, which
 * closes the cursor after mapping.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class JobAttachmentStore
{
	public static class JobAttachment
	{
		/**
		 * Row key filled by map; Update uses it in its WHERE clause, and Add does not write it.
		 */
		public long _id;
		public long AttachmentNo;
		public long JobNumber;
		public String FileName;
		public String Description;
		public boolean SendBackToOffice;
		public boolean DownloadFromServerComplete;
		public boolean IsServerFile;
		public String ServerFileName;
		public int ServerFileSize;
	}

	Context _context;

	public JobAttachmentStore(Context context)
	{
		this._context = context;
	}

	/**
	 * The five arguments fill the five placeholders in order: JobNumber, FileName and Description
	 * come first, then AttachmentNo and ServerFileName after the inline literals. Reordering
	 * either the array or the column list would put values in the wrong columns.
	 */
	public void Add(JobAttachment jobAttachment)
	{
		String args[] = new String[]{
				Long.toString(jobAttachment.JobNumber),
				jobAttachment.FileName,
				jobAttachment.Description,
				Long.toString(jobAttachment.AttachmentNo),
				jobAttachment.ServerFileName};

		// The three booleans are written through toBooleanDBStr, and ServerFileSize as decimal
		// text, so only the strings pass through binding.
		MBSDBHelper.executeSQL(
				"INSERT INTO jobattachments (JobNumber, FileName, Description, SendBackToOffice, DownloadFromServerComplete, IsServerFile, ServerFileSize, AttachmentNo, ServerFileName)"
				+" VALUES (?,?,?,"
				+ MBSCursorHelper.toBooleanDBStr(jobAttachment.SendBackToOffice) + ","
				+ MBSCursorHelper.toBooleanDBStr(jobAttachment.DownloadFromServerComplete) + ","
				+ MBSCursorHelper.toBooleanDBStr(jobAttachment.IsServerFile) + ","
				+ Integer.toString(jobAttachment.ServerFileSize) +",?, ?)",
				args,
				_context);
	}

	/**
	 * Finds the row by _id, so the object must come from map or GetRow. Changing JobNumber or
	 * AttachmentNo therefore moves the row to a new key instead of missing it.
	 */
	public void Update(JobAttachment jobAttachment)
	{
		String args[] = new String[]{
				Long.toString(jobAttachment.JobNumber),
				jobAttachment.FileName,
				jobAttachment.Description,
				jobAttachment.ServerFileName,
				Long.toString(jobAttachment._id)};

		// Four SET placeholders plus the WHERE _id take the five arguments in array order;
		// AttachmentNo and ServerFileSize are written inline as literals, not bound.
		MBSDBHelper.executeSQL(
					"UPDATE jobattachments "+
					" SET JobNumber = ?, "+
					" FileName = ?, "+
					" Description = ?, "+
					" SendBackToOffice = "+ MBSCursorHelper.toBooleanDBStr(jobAttachment.SendBackToOffice) +", "+
					" DownloadFromServerComplete = "+ MBSCursorHelper.toBooleanDBStr(jobAttachment.DownloadFromServerComplete) +", "+
					" IsServerFile = "+ MBSCursorHelper.toBooleanDBStr(jobAttachment.IsServerFile)+", "+
					" AttachmentNo = "+Long.toString(jobAttachment.AttachmentNo)+", "+
					" ServerFileSize = "+Integer.toString(jobAttachment.ServerFileSize)+", "+
					" ServerFileName = ? "+
					" WHERE _id = ?", args, _context);

	}

	/**
	 * Looks a row up by job number and attachment number and maps the result with mapFirst.
	 */
	public JobAttachment Get (long jobNumber, long attachmentNo)
	{
		String args[] = new String[]{Long.toString(jobNumber),Long.toString(attachmentNo)};
		return mapFirst(MBSDBHelper.executeSQL(
				"SELECT * "+
						" FROM jobattachments "+
						" WHERE JobNumber = ? AND AttachmentNo = ?",
				args,
				_context));

	}

	/**
	 * Looks up an attachment by its row _id, which local files and server files both have.
	 */
	public JobAttachment GetRow (long rowID)
	{
		return mapFirst(MBSDBHelper.executeSQL(
				"SELECT * FROM jobattachments WHERE _id = ?",
				new String[]{Long.toString(rowID)},
				_context));
	}

	/**
	 * Finds the attachment whose ServerFileName matches within the job, using the same mapFirst
	 * path as the other single lookups.
	 */
	public JobAttachment Get (long jobNumber, String serverFileName)
	{
		String args[] = new String[]{Long.toString(jobNumber),serverFileName};
		return mapFirst(MBSDBHelper.executeSQL(
				"SELECT * "+
						" FROM jobattachments "+
						" WHERE JobNumber = ? AND ServerFileName = ?",
				args,
				_context));

	}

	/**
	 * Returns every attachment for the job, or an empty list when the job has none.
	 */
	public ArrayList<JobAttachment> Get (long jobNumber)
	{
		Cursor currentCursor =  MBSDBHelper.executeSQL(
				"SELECT * "+
				" FROM jobattachments "+
				" WHERE JobNumber = ? ",
				new String[]{Long.toString(jobNumber)},
				_context);
		ArrayList<JobAttachment> list = new ArrayList<JobAttachment>();

		if (currentCursor.moveToFirst())
		{
			do{
			list.add(map(currentCursor));
			}while (currentCursor.moveToNext());
		}
		currentCursor.close();
		return list;
	}

	/**
	 * Maps the row the cursor is on now, and the finally block closes the cursor whether map
	 * returns or throws.
	 */
	private JobAttachment mapFirst (Cursor cursor)
	{
		try
		{
			return map(cursor);
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Reads the current row by column name; the booleans and ServerFileSize are converted back
	 * through MBSCursorHelper.
	 */
	private JobAttachment map (Cursor cursor)
	{
		JobAttachment result = new JobAttachment();

		result._id = MBSCursorHelper.getLong(cursor, "_id");
		result.AttachmentNo = MBSCursorHelper.getLong(cursor, "AttachmentNo");
		result.JobNumber= MBSCursorHelper.getLong(cursor, "JobNumber");
		result.FileName = MBSCursorHelper.getString(cursor, "FileName");
		result.Description = MBSCursorHelper.getString(cursor, "Description");
		result.SendBackToOffice = MBSCursorHelper.getBoolean(cursor, "SendBackToOffice");
		result.DownloadFromServerComplete = MBSCursorHelper.getBoolean(cursor, "DownloadFromServerComplete");
		result.IsServerFile = MBSCursorHelper.getBoolean(cursor, "IsServerFile");
		result.ServerFileName = MBSCursorHelper.getString(cursor, "ServerFileName");
		result.ServerFileSize = MBSCursorHelper.getInt(cursor, "ServerFileSize");
		return result;
	}
}
