/*
 * Reads and maintains the CallType table with raw SQL run by MBSDBHelper.executeSQL, using the
 * stored context. Queries return cursors, and inserts take a CallType holder. getLastEditDate
 * gives the newest stored edit time.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;

public class ReferenceStore {	
	
	public static class CallType 
	{
		public String Code;
		public String Description;
		public MBSDateTime LastEditDateTime;
	}
	
	Context _context;
	
	public ReferenceStore( Context context )
	{
		_context = context;
	}
	
	public Cursor getCallTypes()
	{		
		String sql = "SELECT _id, Code, Description, LastEditDateTime "
				+ " FROM CallType"
				+ " ORDER BY Code ";
		
		return MBSDBHelper.executeSQL(sql, new String[] {}, _context);		
	}
	
	/**
	 * Builds its one row from constants in the SELECT and never reads the CallType table.
	 */
	public Cursor getCallTypesDefault()
	{		
		String sql = "SELECT 0 as _id, 'C' as Code, 'Corrective' as  Description ";
		
		return MBSDBHelper.executeSQL(sql, new String[] {}, _context);		
	}
	
	public int count()
	{
		String sql = "SELECT count(*) AS cnt from CallType";		
		Cursor cursor = MBSDBHelper.executeSQL(sql, new String[] {}, _context);
				
		try {
			if( cursor.moveToFirst() )
				return MBSCursorHelper.getInt(cursor, "cnt");
		
			return 0;
		} finally {
			cursor.close();
		}
	}

	public void Delete(String code) 
	{
		String sql = "DELETE FROM CallType WHERE Code = ?";		
		MBSDBHelper.executeSQL(sql, new String[] {code}, _context);
	}
	
	public void DeleteAll() 
	{
		String sql = "DELETE FROM  CallType";		
		MBSDBHelper.executeSQL(sql, new String[] {}, _context);
	}

	public void add(CallType ct) 
	{
		String sql = "INSERT INTO CallType (Code, Description, LastEditDateTime) VALUES (?, ?, ?)";		
		// LastEditDateTime must be set, since it is stored as its toDBStorageVal long and bound as
		// text.
		MBSDBHelper.executeSQL(sql, new String[] {ct.Code, ct.Description, Long.toString( ct.LastEditDateTime.toDBStorageVal() ) }, _context);
	}	
	
	public MBSDateTime getLastEditDate()
	{		
		// max() returns one row even for an empty table, and lst is null in that case.
		String sql = "SELECT max(LastEditDateTime) AS lst from CallType";		
		Cursor cursor = MBSDBHelper.executeSQL(sql, new String[] {}, _context);
				
		try {
			if( cursor.moveToFirst() )
				return MBSCursorHelper.getDateTime(cursor, "lst");
		
			return null;
		} finally {
			cursor.close();
		}
	}	
}
