/*
 * Counts and deletes queued MobileTransactions rows through MBSDBHelper.executeSQL, using the
 * context given at construction. DeleteFirst removes only the row with the lowest _id.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

public class MobileTransactionsStore 
{
	Context _context;
	
	public MobileTransactionsStore( Context context )
	{
		_context = context;
	}

	/**
	 * Returns 0 when the count query yields no row.
	 */
	public int getCount() 
	{
		String sql = "SELECT count(*) cnt FROM mobiletransactions ";		
		Cursor cursor = MBSDBHelper.executeSQL(sql, new String[] {}, _context);
		
		try
		{
			if ( cursor.moveToFirst() )
				return MBSCursorHelper.getInt(cursor, "cnt");
			
			return 0;
		}
		finally
		{
			cursor.close();
		}
	}

	public void DeleteFirst() 
	{
		String sql = "DELETE FROM MobileTransactions "
				   + "WHERE _id = (SELECT _id FROM MobileTransactions order by _id LIMIT 1 )";		
		MBSDBHelper.executeSQL(sql, new String[] {}, _context);		
	}
	
	public void DeleteAll() 
	{
		String sql = "DELETE FROM mobiletransactions ";		
		MBSDBHelper.executeSQL(sql, new String[] {}, _context);
	}
}
