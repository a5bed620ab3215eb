package com.evtator.oncall.database.databasestructure;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.MBSCursorHelper;

import java.util.LinkedHashMap;

public class MBSDBStructure {
	private final SQLiteDatabase _db;
	private final Context _context;
	

	public MBSDBStructure(Context pContext, SQLiteDatabase pDB)	{
		_context = pContext;
		_db = pDB;
	}
	
	public enum TableOrIndex {TABLE, INDEX};
	
	public int getDBVersion()
	{
		return _db.getVersion();
	}
	
	public void putDBVersion(int pVersion)
	{
		_db.setVersion(pVersion);
	}
	
	public boolean tableExists(String pTableName) {
		return TableOrIndexExists(pTableName, TableOrIndex.TABLE);
	}
	
	public boolean indexExists(String pIndexName) {
		return TableOrIndexExists(pIndexName, TableOrIndex.INDEX);
	}
	
	public boolean TableOrIndexExists(String pTableOrIndex, TableOrIndex pTableOrIndexEnum)	{
		boolean exists = false;
		// Both sides are upper-cased, so the match ignores case: tableExists("locations") finds a
		// table stored as "Locations".
		pTableOrIndex = pTableOrIndex.toUpperCase();
		String typeName = "";
		if(pTableOrIndexEnum == TableOrIndex.TABLE)
			typeName = "TABLE";
		else
			typeName = "INDEX";
		String[] columns = { "name" };
		// The type comes from the enum as a fixed literal, while the name is passed as a bound
		// argument.
		Cursor c = _db.query("sqlite_master", columns , "Upper(type) = \"" + typeName + "\" and Upper(name) = ?" , new String[] {pTableOrIndex}, null, null, null);
		if (MBSCursorHelper.cursorOpen(c)) {
			c.moveToFirst();
			// When no row matches, cursorOpen decides whether this runs; otherwise exists stays
			// false.
			exists =(MBSCursorHelper.getString(c, "name").equalsIgnoreCase(pTableOrIndex));
			c.close();
		}
		return exists;
	}
	
	public boolean createTable(MBSTableDefinition pTableDefinition)	{
		String tblSQL = pTableDefinition.toSQLString();
		_db.execSQL(tblSQL);
		// A failing CREATE makes execSQL throw an SQLException before this check is reached.
		return tableExists(pTableDefinition.getTableName());
	}
	
	public boolean createIndex(MBSIndexDefinition pIndexDefinition)	{
		String indxSQL = pIndexDefinition.toSQLString();
		_db.execSQL(indxSQL);
		return indexExists(pIndexDefinition.getIndexName());
	}
	
	/**
	 * Makes "_id" the first column by rebuilding the given map in place and returning that same
	 * instance: {"Name":"Text"} becomes {"_id":"Integer Primary Key AutoIncrement Not
	 * Null","Name":"Text"}, and a map that already has "_id" is left untouched.
	 */
	public LinkedHashMap<String, String> AddPrimaryKey(LinkedHashMap<String, String> pFields)	{
		String key = "_id";
		if (!pFields.containsKey(key)) {
			// The copy is needed because clear() empties the map before the old entries are put
			// back after the key.
			LinkedHashMap<String, String> currFields = new LinkedHashMap<String, String>(pFields);
			pFields.clear();
			pFields.put(key, "Integer Primary Key AutoIncrement Not Null");
			pFields.putAll(currFields);
		}
		return pFields;
	}
	
	public boolean removeTable(String pTableName)	{
		// "if exists" keeps this from failing when the table is absent, so the method then returns
		// true.
		_db.execSQL("Drop Table if exists " + pTableName);
		return !tableExists(pTableName);
	}
	
	public boolean columnExists(String pTableName, String pColumnName)	{
		Cursor c = _db.rawQuery("Pragma table_info(" + pTableName  + ")", null);
		boolean found = false;
		if (c == null || c.getCount() == 0) {
			c.close();
			return false;
		}
		else	{
			String currColName = "";
			c.moveToFirst();
			// Stops at the first column whose name matches, ignoring case.
			while (!c.isAfterLast() && !found)	{
				currColName = c.getString(c.getColumnIndex("name"));
				if (currColName.equalsIgnoreCase(pColumnName))
					found = true;
				c.moveToNext();
			}
			c.close();
		return found;
		}
	}

	
	/**
	 * Returns true if the column exists afterwards, whether it was added now or was already there.
	 */
	public boolean addColumn(String pTableName, MBSField pField)	{
		if (!columnExists(pTableName, pField.getName())) {
			//ALTER TABLE table_name
			//ADD [column definition]
			String SQL = "Alter table " + pTableName + " add " + pField.getName() + " " + pField.generateDefinitionString();
			_db.execSQL(SQL);
		}
		return columnExists(pTableName, pField.getName());
	}
	
	/**
	 * Does the same as addColumn but throws when the column is still missing after the ALTER,
	 * instead of returning false.
	 */
	public void addColumnIfMissing(String pTableName, MBSField pField) throws MBSFailedToUpdateDBException	{
		if (!columnExists(pTableName, pField.getName())) {
			//ALTER TABLE table_name
			//ADD [column definition]
			String SQL = "Alter table " + pTableName + " add " + pField.getName() + " " + pField.generateDefinitionString();
			_db.execSQL(SQL);
		}
		if (!columnExists(pTableName, pField.getName()))	{
			throw new MBSFailedToUpdateDBException(11, "Failed to add '" + pField.getName() + "' to '" + pTableName + "' table");
		}
	}
	
	public SQLiteDatabase getDB()	{
		return _db;
	}
}
