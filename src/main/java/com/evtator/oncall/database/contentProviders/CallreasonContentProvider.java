/*
 * Serves the callreason table to other components as a content provider, mapping content URIs onto
 * SQLite reads and writes. A static UriMatcher sorts incoming URIs into whole-table, single-_id
 * and exact-column-value shapes, and query, getType, insert, delete and update each branch on the
 * resulting code. All operations reach the database through the helper stored by onCreate. Query
 * cursors watch the URI they were opened with, and each successful write calls notifyChange so
 * those cursors learn of changes.
 */
package com.evtator.oncall.database.contentProviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.evtator.oncall.database.DBOpenHelper;

import java.util.HashMap;

public class CallreasonContentProvider extends ContentProvider {
	
	/**
	 * Obtained in onCreate; reads use getReadableDatabase and writes getWritableDatabase on it.
	 */
	private DBOpenHelper dbHelper;
	
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.callreasoncontentprovider";
	private static final String TABLE_NAME = "callreason";
	
	/**
	 * Identical to _ID_FIELD_CONTENT_URI because TABLE_NAME is already lower case; it is the only
	 * URI insert accepts.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * These need a value segment appended, e.g. .../callreason/description/Fever, before the
	 * matcher recognises them; bare, they throw IllegalArgumentException in every method.
	 */
	public static final Uri CODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/code");
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/description");
	public static final Uri LASTEDITDATETIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/lasteditdatetime");
	
	public static final String _ID = "_id";
	public static final String CODE = "Code";
	public static final String DESCRIPTION = "Description";
	public static final String LASTEDITDATETIME = "LastEditDateTime";
	
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	
	private static final UriMatcher URL_MATCHER;
	/**
	 * Code 1 is the whole table, 2 one _id, 3 to 5 an exact match on code, description or
	 * lasteditdatetime.
	 */
	private static final int CALLREASON = 1;
	private static final int CALLREASON__ID = 2;
	private static final int CALLREASON_CODE = 3;
	private static final int CALLREASON_DESCRIPTION = 4;
	private static final int CALLREASON_LASTEDITDATETIME = 5;
	
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), CALLREASON);
		// # matches digits only, so the id segment concatenated without quotes is numeric; *
		// matches any one segment, and those values are escaped before use.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", CALLREASON__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/code/*", CALLREASON_CODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/description/*", CALLREASON_DESCRIPTION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/lasteditdatetime/*", CALLREASON_LASTEDITDATETIME);
	}
	
	/**
	 * Applied only to whole-table queries, where requested names such as "Description" are looked
	 * up and become description; other query shapes use no map.
	 */
	private static HashMap<String, String> CALLREASON_PROJECTION_MAP;
	static {
		CALLREASON_PROJECTION_MAP = new HashMap<String, String>();
		CALLREASON_PROJECTION_MAP.put(_ID, "_id");
		CALLREASON_PROJECTION_MAP.put(CODE, "code");
		CALLREASON_PROJECTION_MAP.put(DESCRIPTION, "description");
		CALLREASON_PROJECTION_MAP.put(LASTEDITDATETIME, "lasteditdatetime");
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = DBOpenHelper.getInstance(getContext());
		// A null helper makes onCreate return false, reporting a failed start.
		return (dbHelper == null) ? false : true;
	}
	
	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		// Filtered shapes add a WHERE term that SQLiteQueryBuilder combines with the caller's
		// selection using AND.
		switch(URL_MATCHER.match(url)) {
			case CALLREASON:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.setProjectionMap(CALLREASON_PROJECTION_MAP);
				break;
				
			case CALLREASON__ID:
				sqlBuilder.setTables(TABLE_NAME);
				// For .../callreason/12 the segments are [callreason, 12], so index 1 yields
				// _id=12.
				sqlBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
				break;
			case CALLREASON_CODE:
				sqlBuilder.setTables(TABLE_NAME);
				// Index 2 is the value after the column segment; sqlEscapeString wraps it in
				// single quotes and doubles any inner quote.
				sqlBuilder.appendWhere("code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case CALLREASON_DESCRIPTION:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.appendWhere("description=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case CALLREASON_LASTEDITDATETIME:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.appendWhere("lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		String orderBy;
		// Without a caller sort order, rows come back by ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		// Ties the cursor to the queried URI so writes that notify it reach this cursor.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}
	
	public String getType(Uri url) {
		switch(URL_MATCHER.match(url)) {
			case CALLREASON: 
				// Only the whole-table URI is typed as a directory; the _id and column-filter URIs
				// are all typed as single items.
				return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.callreason";
			case CALLREASON__ID: 
			case CALLREASON_CODE: 
			case CALLREASON_DESCRIPTION: 
			case CALLREASON_LASTEDITDATETIME: 
				return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.callreason";
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}
	
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values;
		if (initialValues != null) {
			// A copy is inserted; a null argument becomes an empty set instead of failing.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// Inserting through an _id or column URI falls to default and throws
		// IllegalArgumentException.
		switch(URL_MATCHER.match(url)) {
			case CALLREASON:
				// Passing _id as the null-column hack lets an empty values set insert a row; a -1
				// result fails the rowID check and raises SQLException.
				long rowID = db.insert(TABLE_NAME, _ID, values);
				if (rowID > 0) {
					// Row 3 yields .../callreason/3, which is notified and returned to the caller.
					Uri insertedUrl = ContentUris.withAppendedId(CONTENT_URI, rowID);
					getContext().getContentResolver().notifyChange(insertedUrl, null);
					return insertedUrl;
				}
				throw new SQLException("Failed to insert row into " + url);
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}
	
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String filter = "";
		String delimiter = "";
		int count;
		
		switch(URL_MATCHER.match(url)) {
			case CALLREASON:
				// Passing a null where removes all rows.
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case CALLREASON__ID: 
				// The caller's where is wrapped in parentheses and ANDed after the key term only
				// if it is non-empty: .../callreason/4 with "code=?" becomes _id=4 AND (code=?).
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "_id=" + url.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			// The code value from the URI is quoted, so .../code/X9 gives code='X9' and removes
			// every row with that code.
			case CALLREASON_CODE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case CALLREASON_DESCRIPTION: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "description=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case CALLREASON_LASTEDITDATETIME: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// One notification goes to the caller's URI regardless of how many rows were removed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
	
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String filter = "";
		String delimiter = "";
		int count;
		
		switch(URL_MATCHER.match(url)) {
			case CALLREASON:
				// A null where applies the values to every row.
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case CALLREASON__ID: 
				// Same splicing as delete, so the key term always comes first and the caller's
				// filter can only narrow it.
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "_id=" + url.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case CALLREASON_CODE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			// .../description/Fever with no where gives description='Fever'; all rows with that
			// exact text are updated.
			case CALLREASON_DESCRIPTION: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "description=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case CALLREASON_LASTEDITDATETIME: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// Notifies the caller's URI after the update, even when count is zero.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
