/*
 * Exposes the partsused SQLite table through Android's ContentProvider interface, so other
 * components read and change part rows by URI instead of SQL. Each operation first runs the URI
 * through a shared static UriMatcher. The matcher picks the whole table, a single numeric _id, or
 * an equality filter on one column whose value is the last path segment. That filter is ANDed with
 * any caller selection, the call goes to the database from the shared DBOpenHelper, and the
 * content resolver is notified so observers can refresh. onCreate must have obtained the helper
 * before any other method is used.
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

public class PartsusedContentProvider extends ContentProvider {
	
	/**
	 * Row key column; also the null-column hack in insert and the default sort key.
	 */
	public static final String _ID = "_id";
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.partsusedcontentprovider";
	private static final String TABLE_NAME = "partsused";
	/**
	 * Base URI for the whole table; insert builds per-row URIs by appending the new id to it.
	 * Because TABLE_NAME is already lower case, _ID_FIELD_CONTENT_URI below resolves to the same
	 * string.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
	public static final String JOBNUMBER = "JobNumber";
	public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/jobnumber");
	
	public static final String PARTUNIQUENUMBER = "PartUniqueNumber";
	public static final Uri PARTUNIQUENUMBER_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/partuniquenumber");
	
	public static final String PRODUCTCODE = "ProductCode";
	public static final Uri PRODUCTCODE_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/productcode");
	
	public static final String QUANTITYUSED = "QuantityUsed";
	public static final Uri QUANTITYUSED_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/quantityused");
	
	public static final String QUANTITYORDERED = "QuantityOrdered";
	public static final Uri QUANTITYORDERED_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/quantityordered");

	public static final String SERIALNUMBER = "SerialNumber";
	public static final Uri SERIALNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" +
			AUTHORITY + "/" + TABLE_NAME.toLowerCase() +"/serialnumber");

	/**
	 * Used by query when the caller passes a null or empty sortOrder.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	
	/**
	 * Set once in onCreate; every data method dereferences it without a null check.
	 */
	private DBOpenHelper dbHelper;
	
	/**
	 * Match codes returned by URL_MATCHER; every switch in this class branches on them, and
	 * getType groups all but PARTSUSED as single items.
	 */
	private static final int PARTSUSED = 1;
	private static final int PARTSUSED__ID = 2;
	private static final int PARTSUSED_JOBNUMBER = 3;
	private static final int PARTSUSED_PARTUNIQUENUMBER = 4;
	private static final int PARTSUSED_PRODUCTCODE = 5;
	private static final int PARTSUSED_QUANTITYUSED = 6;
	private static final int PARTSUSED_QUANTITYORDERED = 7;
	private static final int PARTSUSED_SERIALNUMBER = 8;
	
	/**
	 * Built once in the static block and shared by all instances; NO_MATCH (-1) sends unknown URIs
	 * to each switch's default, which throws IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Maps the public column names to the lower-case names used in SQL; SQLite compares column
	 * names case-insensitively.
	 */
	private static HashMap<String, String> PARTSUSED_PROJECTION_MAP;
	
	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), PARTSUSED);
		// '#' matches only digits, so /partsused/abc matches nothing here, while '*' in the column
		// routes below accepts any text segment.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", PARTSUSED__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber/*", PARTSUSED_JOBNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/partuniquenumber/*", PARTSUSED_PARTUNIQUENUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/productcode/*", PARTSUSED_PRODUCTCODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/quantityused/*", PARTSUSED_QUANTITYUSED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/quantityordered/*", PARTSUSED_QUANTITYORDERED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/serialnumber/*", PARTSUSED_SERIALNUMBER);
		
		PARTSUSED_PROJECTION_MAP = new HashMap<String, String>();
		PARTSUSED_PROJECTION_MAP.put(_ID, _ID);
		PARTSUSED_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
		PARTSUSED_PROJECTION_MAP.put(PARTUNIQUENUMBER, "partuniquenumber");
		PARTSUSED_PROJECTION_MAP.put(PRODUCTCODE, "productcode");
		PARTSUSED_PROJECTION_MAP.put(QUANTITYUSED, "quantityused");
		PARTSUSED_PROJECTION_MAP.put(QUANTITYORDERED, "quantityordered");
		PARTSUSED_PROJECTION_MAP.put(SERIALNUMBER, "serialnumber");
	}
	
	@Override
	public boolean onCreate() {
		// Returning false tells the platform the provider failed to start.
		dbHelper = DBOpenHelper.getInstance(getContext());
		return (dbHelper == null) ? false : true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder  qbuilder = new SQLiteQueryBuilder();
		
		// Every branch targets the same table; they differ only in the fixed WHERE term that
		// appendWhere adds, which the builder ANDs with the caller's selection.
		switch(URL_MATCHER.match(uri)) {
		case PARTSUSED:
			qbuilder.setTables(TABLE_NAME);
			// Only the whole-table route sets the projection map; the builder then translates
			// requested columns through it and, with a null projection, selects every mapped
			// column.
			qbuilder.setProjectionMap(PARTSUSED_PROJECTION_MAP);
			break;
			
		case PARTSUSED__ID:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
			break;
		
		case PARTSUSED_JOBNUMBER:
			qbuilder.setTables(TABLE_NAME);
			// Index 2 is the value after the column segment; sqlEscapeString quotes it and doubles
			// embedded quotes, so O'Neil becomes 'O''Neil'.
			qbuilder.appendWhere(JOBNUMBER.toLowerCase() + "=" + 
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case PARTSUSED_PARTUNIQUENUMBER:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(PARTUNIQUENUMBER.toLowerCase() + "=" + 
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		
		case PARTSUSED_PRODUCTCODE:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(PRODUCTCODE.toLowerCase() + "=" + 
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case PARTSUSED_QUANTITYUSED:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(QUANTITYUSED.toLowerCase() + "=" + 
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
			
		case PARTSUSED_QUANTITYORDERED:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(QUANTITYORDERED.toLowerCase() + "=" + 
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;

		case PARTSUSED_SERIALNUMBER:
			qbuilder.setTables(TABLE_NAME);
			qbuilder.appendWhere(SERIALNUMBER.toLowerCase() + "=" +
					DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
			break;
		
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		// No GROUP BY or HAVING is passed; the caller's selection and arguments are combined with
		// any appended WHERE term.
		Cursor c = qbuilder.query(db, projection, selection, selectionArgs, null, null, 
				TextUtils.isEmpty(sortOrder)? DEFAULT_SORT_ORDER : sortOrder);
		// Registers the cursor against the request URI so a later notifyChange on that URI tells
		// its observers to reload.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		
		// The whole-table route reports a directory type; every filtered route, including column
		// filters that can match many rows, reports the single-item type.
		switch(URL_MATCHER.match(uri)) {
		case PARTSUSED:
			return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.partsused";
			
		case PARTSUSED__ID:
		case PARTSUSED_JOBNUMBER:
		case PARTSUSED_PARTUNIQUENUMBER:
		case PARTSUSED_PRODUCTCODE:
		case PARTSUSED_QUANTITYUSED:
		case PARTSUSED_QUANTITYORDERED:
		case PARTSUSED_SERIALNUMBER:
			return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.partsused";
		
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		ContentValues values;
		long rowId;
		
		// Copies the caller's values so the insert works on its own ContentValues; a null argument
		// becomes an empty set.
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		
		// Only the bare table URI accepts inserts; any id or column route falls to the default and
		// throws.
		switch(URL_MATCHER.match(uri)) {
		case PARTSUSED:
			// Passing _ID as the null-column hack lets an empty ContentValues still insert a row,
			// with _id given as null so SQLite assigns one.
			rowId = db.insert(TABLE_NAME, _ID, values);
			break;
		
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		
		if (rowId > 0) {
			Uri contentURI = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(contentURI, null);
			return contentURI;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (URL_MATCHER.match(uri)) {

		case PARTSUSED:
			// With a null where, SQLite deletes every row in the table.
			count = db.delete(TABLE_NAME, where, selectionArgs);
			break;

		case PARTSUSED__ID:
			String segment = uri.getPathSegments().get(1);
			// The caller's where is wrapped in parentheses before being ANDed, so a where of a=1
			// OR b=2 gives _id=15 AND (a=1 OR b=2) and cannot widen the match beyond this id.
			count = db.delete(
					TABLE_NAME,
					_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), selectionArgs);
			break;
		
		case PARTSUSED_JOBNUMBER:
			// The variable declared in the _ID case stays in scope for the later cases of the same
			// switch block, so it is reassigned here rather than redeclared.
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, 
					JOBNUMBER.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_PARTUNIQUENUMBER:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, 
					PARTUNIQUENUMBER.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_PRODUCTCODE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, 
					PRODUCTCODE.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_QUANTITYUSED:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, 
					QUANTITYUSED.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_QUANTITYORDERED:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, 
					QUANTITYORDERED.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;

		case PARTSUSED_SERIALNUMBER:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.delete(TABLE_NAME,
					SERIALNUMBER.toLowerCase() + "=" + segment +
							(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Observers of the request URI are notified even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		int count;
		switch(URL_MATCHER.match(uri)) {
		case PARTSUSED:
			// Same routing and where-combining as delete; values holds the new column values, and
			// count is the number of rows changed.
			count = db.update(TABLE_NAME, values, where, selectionArgs);
			break;
	
		case PARTSUSED__ID:
			String segment = uri.getPathSegments().get(1);
			count = db.update(TABLE_NAME, values, _ID + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_JOBNUMBER:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, JOBNUMBER.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_PRODUCTCODE:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, PRODUCTCODE.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_PARTUNIQUENUMBER:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, PARTUNIQUENUMBER.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
		
		case PARTSUSED_QUANTITYUSED:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, QUANTITYUSED.toLowerCase() + "=" + segment + 
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;
			
		case PARTSUSED_QUANTITYORDERED:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, QUANTITYORDERED.toLowerCase() + "=" + segment +
					(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;

		case PARTSUSED_SERIALNUMBER:
			segment = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = db.update(TABLE_NAME, values, SERIALNUMBER.toLowerCase() + "=" + segment +
							(!TextUtils.isEmpty(where)?" AND (" + where +')':""), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	
		// Observers of the request URI are told the rows changed, even when count is zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
