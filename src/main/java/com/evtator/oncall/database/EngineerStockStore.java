/*
 * Keeps the engineer's local stock levels in the EngineerStock table, one row per product code,
 * using SQL run through MBSDBHelper.executeSQL with values bound as strings. Update, Delete and
 * getByCode all find rows by ProductCode, not by Id. Every read closes its cursor in a finally
 * block. The private map method turns the cursor's current row into an EngineerStock object for
 * getByCode and getAll.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;

import java.util.ArrayList;

public class EngineerStockStore
{
	/**
	 * Passed to every executeSQL call this store makes.
	 */
	Context _context;

	/**
	 * In-memory copy of one EngineerStock row; Id holds the _id column and is filled only when map
	 * reads a row.
	 */
	public static class EngineerStock
	{
		public long Id;
		public String ProductCode;
		public double QuantityInStock;
		public MBSDateTime LastEditDateTime;
	}

	public EngineerStockStore(Context context)
	{
		this._context = context;
	}

	/**
	 * Id is not written, so the table assigns it; LastEditDateTime must be set, because
	 * toDBStorageVal is called on it to store the time as a long.
	 */
	public void Insert (EngineerStock thingToInsert)
	{
		MBSDBHelper.executeSQL("INSERT INTO EngineerStock (" +
				"ProductCode, QuantityInStock,  LastEditDateTime) VALUES "+
				"(?, ?, ?)",
				new String[] {
				thingToInsert.ProductCode,
				Double.toString(thingToInsert.QuantityInStock),
				Long.toString(thingToInsert.LastEditDateTime.toDBStorageVal())
				},
				_context);
	}

	/**
	 * Rows are matched by ProductCode, so every row with that code takes the new quantity and
	 * time; an unknown code changes nothing.
	 */
	public void Update (EngineerStock thingToUpdate)
	{
		MBSDBHelper.executeSQL("UPDATE EngineerStock SET " +
				"QuantityInStock = ?, "+
				"LastEditDateTime =? "+
				"WHERE ProductCode = ?",
				new String[] {
				Double.toString(thingToUpdate.QuantityInStock),
				Long.toString(thingToUpdate.LastEditDateTime.toDBStorageVal()),
				thingToUpdate.ProductCode
				},
				_context);
	}

	public void Delete (String code)
	{
		MBSDBHelper.executeSQL("DELETE FROM EngineerStock WHERE ProductCode = ?", new String[]{code}, _context);
	}

	public void DeleteAll ()
	{
		// The argument array is empty because the statement has no placeholders.
		MBSDBHelper.executeSQL("DELETE FROM  EngineerStock", new String[]{}, _context);
	}

	/**
	 * max compares the stored long values. On an empty table SQL max still returns one row holding
	 * NULL, so the result then depends on what MBSCursorHelper.getDateTime does with a NULL
	 * column.
	 */
	public MBSDateTime getLastEditDate()
	{
		Cursor currentCursor =  MBSDBHelper.executeSQL("SELECT max(LastEditDateTime) AS lst from EngineerStock", new String[] {}, _context);
		try
		{
			if (currentCursor.moveToFirst())
			{
				return MBSCursorHelper.getDateTime(currentCursor, "lst");
			}
		}
		finally
		{
			currentCursor.close();
		}
		return null;
	}
	
	public int count ()
	{
		// count(*) always returns exactly one row, so the 0 fallback is only reached if
		// moveToFirst fails.
		Cursor currentCursor =  MBSDBHelper.executeSQL("SELECT count(*) AS cnt from EngineerStock", new String[] {}, _context);
		try
		{
			if (currentCursor.moveToFirst())
			{
				return MBSCursorHelper.getInt(currentCursor, "cnt");
			}
		}
		finally
		{
			currentCursor.close();
		}
		return 0;
	}

	/**
	 * Returns the first matching row, or null when no row has the code; if several rows share a
	 * code, SQLite's row order decides which one is returned.
	 */
	public EngineerStock getByCode (String code)
	{
		Cursor currentCursor =  MBSDBHelper.executeSQL("SELECT * from EngineerStock WHERE ProductCode = ?", new String[] { code }, _context);
		try
		{
			if (currentCursor.moveToFirst())
			{
				if (!currentCursor.isAfterLast())
				{
					return map(currentCursor);
				}
			}
		}
		finally
		{
			currentCursor.close();
		}
		return null;
	}

	/**
	 * Returns an empty list, not null, when the table is empty.
	 */
	public ArrayList<EngineerStock> getAll()
	{
		ArrayList<EngineerStock> result = new ArrayList<EngineerStock>();
		Cursor currentCursor =  MBSDBHelper.executeSQL("SELECT * from EngineerStock", new String[] { }, _context);
		try
		{
			if (currentCursor.moveToFirst())
			{
				do
				{
					result.add(map (currentCursor));
				}
				while (currentCursor.moveToNext());
			}
		}
		finally
		{
			currentCursor.close();
		}
		return result;
	}

	/**
	 * Reads only the row the cursor is on; the caller moves and closes the cursor.
	 */
	private EngineerStock map (Cursor cursor)
	{
		EngineerStock result = new EngineerStock();

		result.Id =  MBSCursorHelper.getLong(cursor, "_id");
		result.LastEditDateTime =  MBSCursorHelper.getDateTime(cursor, "LastEditDateTime");
		result.ProductCode =  MBSCursorHelper.getString(cursor, "ProductCode");
		result.QuantityInStock  = MBSCursorHelper.getDouble(cursor, "QuantityInStock");


		return result;
	}
}
