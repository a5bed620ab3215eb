/*
 * Exposes the autotextitems table through an Android content provider, turning content URIs into
 * SQLite queries, inserts, updates and deletes. A static UriMatcher maps each URI shape to an int
 * code, and every public method switches on that code: the bare table path addresses the whole
 * table, a numeric segment addresses one _id, and a column name plus a value segment filters on
 * that column's exact value. onCreate must run first, since every operation gets its database from
 * the helper it stores. Queries register their cursor for change notification on the queried URI,
 * and writes notify a URI once they finish.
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

public class AutotextitemsContentProvider extends ContentProvider {
	
	/**
	 * Set in onCreate; query opens its database readable, while insert, delete and update open it
	 * writable.
	 */
	private DBOpenHelper dbHelper;
	
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.autotextitemscontentprovider";
	private static final String TABLE_NAME = "autotextitems";
	
	/**
	 * TABLE_NAME is already lower case, so this equals _ID_FIELD_CONTENT_URI and matches the
	 * whole-table code; appending a numeric id addresses one row.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * The column URIs carry no value segment, so they match nothing until one is appended, e.g.
	 * .../autotextitems/code/ABC; used bare, every method throws IllegalArgumentException.
	 */
	public static final Uri CODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/code");
	public static final Uri TEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/text");
	public static final Uri AUTOTEXTTYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/autotexttype");
	public static final Uri LASTEDITDATETIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/lasteditdatetime");
	
	/**
	 * Public column names are mixed case; for whole-table queries the projection map below turns
	 * them into lower-case names.
	 */
	public static final String _ID = "_id";
	public static final String CODE = "Code";
	public static final String TEXT = "Text";
	public static final String AUTOTEXTTYPE = "AutoTextType";
	public static final String LASTEDITDATETIME = "LastEditDateTime";
	
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	
	/**
	 * Codes 1 (whole table), 2 (one _id) and 3 to 6 (exact match on one column); a URI that fits
	 * no pattern gets NO_MATCH and reaches each method's default branch.
	 */
	private static final UriMatcher URL_MATCHER;
	private static final int AUTOTEXTITEMS = 1;
	private static final int AUTOTEXTITEMS__ID = 2;
	private static final int AUTOTEXTITEMS_CODE = 3;
	private static final int AUTOTEXTITEMS_TEXT = 4;
	private static final int AUTOTEXTITEMS_AUTOTEXTTYPE = 5;
	private static final int AUTOTEXTITEMS_LASTEDITDATETIME = 6;
	
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), AUTOTEXTITEMS);
		// # accepts only digits, so the _id segment later spliced unquoted into SQL is numeric; *
		// accepts any single segment, which is why those values are passed through
		// sqlEscapeString.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", AUTOTEXTITEMS__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/code/*", AUTOTEXTITEMS_CODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/text/*", AUTOTEXTITEMS_TEXT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/autotexttype/*", AUTOTEXTITEMS_AUTOTEXTTYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/lasteditdatetime/*", AUTOTEXTITEMS_LASTEDITDATETIME);
	}
	
	/**
	 * Only the whole-table query installs this map, so requested names there are looked up in it
	 * (e.g. "Code" becomes code); _id and column-filter queries set no map and pass names to SQL
	 * unchanged.
	 */
	private static HashMap<String, String> AUTOTEXTITEMS_PROJECTION_MAP;
	static {
		AUTOTEXTITEMS_PROJECTION_MAP = new HashMap<String, String>();
		AUTOTEXTITEMS_PROJECTION_MAP.put(_ID, "_id");
		AUTOTEXTITEMS_PROJECTION_MAP.put(CODE, "code");
		AUTOTEXTITEMS_PROJECTION_MAP.put(TEXT, "text");
		AUTOTEXTITEMS_PROJECTION_MAP.put(AUTOTEXTTYPE, "autotexttype");
		AUTOTEXTITEMS_PROJECTION_MAP.put(LASTEDITDATETIME, "lasteditdatetime");
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = DBOpenHelper.getInstance(getContext());
		// Returns false only if no helper was obtained, which reports to the platform that the
		// provider did not start.
		return (dbHelper == null) ? false : true;
	}
	
	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
		
		// Each case picks the table and, for a filtered URI, adds a fixed WHERE term that
		// SQLiteQueryBuilder ANDs with the caller's selection.
		switch(URL_MATCHER.match(url)) {
			case AUTOTEXTITEMS:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.setProjectionMap(AUTOTEXTITEMS_PROJECTION_MAP);
				break;
				
			case AUTOTEXTITEMS__ID:
				sqlBuilder.setTables(TABLE_NAME);
				// Path segments are [autotextitems, id], so .../autotextitems/42 gives the clause
				// _id=42.
				sqlBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
				break;
			case AUTOTEXTITEMS_CODE:
				sqlBuilder.setTables(TABLE_NAME);
				// Segments are [autotextitems, code, value]; index 2 is the value, escaped and
				// quoted, so it's becomes code='it''s'.
				sqlBuilder.appendWhere("code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case AUTOTEXTITEMS_TEXT:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.appendWhere("text=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case AUTOTEXTITEMS_AUTOTEXTTYPE:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.appendWhere("autotexttype=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
			case AUTOTEXTITEMS_LASTEDITDATETIME:
				sqlBuilder.setTables(TABLE_NAME);
				sqlBuilder.appendWhere("lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		String orderBy;
		// A null or empty sort order falls back to ascending _id.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		
		Cursor c = sqlBuilder.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		// The cursor watches the queried URI, so the notifyChange calls in the write methods can
		// tell open cursors their data changed.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}
	
	public String getType(Uri url) {
		switch(URL_MATCHER.match(url)) {
			case AUTOTEXTITEMS: 
				// Whole-table URIs report the directory MIME type; every other matched shape,
				// including the column filters that can match several rows, reports the
				// single-item type.
				return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.autotextitems";
			case AUTOTEXTITEMS__ID: 
			case AUTOTEXTITEMS_CODE: 
			case AUTOTEXTITEMS_TEXT: 
			case AUTOTEXTITEMS_AUTOTEXTTYPE: 
			case AUTOTEXTITEMS_LASTEDITDATETIME: 
				return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.autotextitems";
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
	}
	
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values;
		if (initialValues != null) {
			// Works on a copy of the caller's values; a null argument becomes an empty set so the
			// insert still runs.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// Only the whole-table URI accepts inserts; an _id or column URI throws
		// IllegalArgumentException.
		switch(URL_MATCHER.match(url)) {
			case AUTOTEXTITEMS:
				// _id is the null-column hack, letting an empty values set still insert a row;
				// SQLiteDatabase.insert returns -1 on failure, which the rowID check turns into
				// SQLException.
				long rowID = db.insert(TABLE_NAME, _ID, values);
				if (rowID > 0) {
					// Builds the new row's URI, e.g. rowID 7 gives .../autotextitems/7, and
					// notifies observers of it before returning it.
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
			case AUTOTEXTITEMS:
				// A null where deletes every row in the table.
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS__ID: 
				// filter is built before knowing whether where is empty but appended only when
				// where has text, so a null where leaves just the key term. Example:
				// .../autotextitems/5 with where "code=?" becomes _id=5 AND (code=?), and
				// whereArgs still bind to the caller's placeholders.
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "_id=" + url.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_CODE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_TEXT: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "text=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_AUTOTEXTTYPE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "autotexttype=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_LASTEDITDATETIME: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.delete(TABLE_NAME, where, whereArgs);
				break;
			
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// Notifies the URI exactly as the caller passed it, once, even when count is zero.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
	
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		String filter = "";
		String delimiter = "";
		int count;
		
		switch(URL_MATCHER.match(url)) {
			case AUTOTEXTITEMS: 
				// With a null where, every row receives the new values.
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS__ID: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "_id=" + url.getPathSegments().get(1) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			// The value is escaped and quoted, so .../code/A1 with no where gives code='A1', which
			// may match several rows; count reports how many changed.
			case AUTOTEXTITEMS_CODE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "code=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_TEXT: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "text=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_AUTOTEXTTYPE: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "autotexttype=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			case AUTOTEXTITEMS_LASTEDITDATETIME: 
				delimiter = " AND (";
				filter = delimiter + where + ")";
				where = "lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? filter : "");
				count = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			
			default:
				throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		// Notifies whatever URI the caller used, whether or not any row changed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
