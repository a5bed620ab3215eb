package com.evtator.oncall.database.contentProviders;

import android.content.ContentProvider;
import android.content.ContentResolver;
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

public class JobhistoryContentProvider extends ContentProvider {

	/**
	 * Used whenever the caller's sort order is null or empty. The caller's own sort order is
	 * passed to SQLite unchanged.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/**
	 * Must equal the authority this provider is registered under; URIs built from it reach this
	 * provider only then.
	 */
	public static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobhistorycontentprovider";
	private static final String TABLE_NAME = "jobhistory";
	
	/**
	 * Maps each known URI shape to one of the integer codes below. Anything else yields
	 * UriMatcher.NO_MATCH and ends in the default branch of each switch.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Keys are the public mixed-case names and values are the lower-case table columns. Only the
	 * whole-table query installs it.
	 */
	private static HashMap<String, String> JOBHISTORY_PROJECTION_MAP;

	//The incoming URL matches the items URL pattern
	private static final int JOBHISTORY = 1;
	//The incoming URL matches the item ID URL pattern
	private static final int JOBHISTORY__ID = 2;
	/**
	 * The codes only need to be distinct from each other and from UriMatcher.NO_MATCH; each switch
	 * below depends on that.
	 */
	private static final int JOBHISTORY_JOBNUMBER = 3;
	private static final int JOBHISTORY_CALLNUMBER = 4;
	private static final int JOBHISTORY_CALLACTIONNUMBER = 5;
	private static final int JOBHISTORY_STARTEDDATETIME = 6;
	private static final int JOBHISTORY_ENGINEER = 7;
	private static final int JOBHISTORY_JOBDESC = 8;
	private static final int JOBHISTORY_ENGDESC = 9;
	private static final int JOBHISTORY_ALPHACALLNUMBER = 10;
	private static final int JOBHISTORY_SYSTEMDESCRIPTION = 11;

	//Fields available for the JobHistory
	public static final String _ID = "_id";
	public static final String JOBNUMBER = "JobNumber";
	public static final String CALLNUMBER = "CallNumber";
	public static final String CALLACTIONNUMBER = "CallActionNumber";
	public static final String STARTEDDATETIME = "StartedDateTime";
	public static final String ENGINEER = "Engineer";
	public static final String JOBDESC = "JobDesc";
	public static final String ENGDESC = "EngDesc";
	public static final String ALPHACALLNUMBER = "AlphaCallNumber";
	public static final String SYSTEMDESCRIPTION = "SystemDescription";

	//Database access
	private DBOpenHelper dbHelper;

	//Instantiates the URI matcher with the URIs that work with each field of the jobhistory table,
	//and the projection map from the public column names to the database column names.
	static
	{   
		/*  Register each type of formatted URI that can be passed to this content provider.
		 * addURI (Authority String, Path String , code int) */
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		//Add a pattern that routes URLs terminated with "jobhistory" to a JOBHISTORY operation
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), JOBHISTORY);
		//Add a pattern that routes URLs terminated with "jobhistory" plus an integer to a JOBHISTORY__ID operation
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", JOBHISTORY__ID);
		// "*" matches exactly one path segment of any text, so a value containing "/" must be
		// encoded to match. getPathSegments() hands back the decoded value.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber/*", JOBHISTORY_JOBNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/callnumber/*", JOBHISTORY_CALLNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/callactionnumber/*", JOBHISTORY_CALLACTIONNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/starteddatetime/*", JOBHISTORY_STARTEDDATETIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/engineer/*", JOBHISTORY_ENGINEER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobdesc/*", JOBHISTORY_JOBDESC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/engdesc/*", JOBHISTORY_ENGDESC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/alphacallnumber/*", JOBHISTORY_ALPHACALLNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/systemdescription/*", JOBHISTORY_SYSTEMDESCRIPTION);
		//Specify the columns to be projected for the DB tables
		JOBHISTORY_PROJECTION_MAP = new HashMap<String, String>();
		//add the database column name for each public column name
		JOBHISTORY_PROJECTION_MAP.put(_ID, "_id");
		JOBHISTORY_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
		JOBHISTORY_PROJECTION_MAP.put(CALLNUMBER, "callnumber");
		JOBHISTORY_PROJECTION_MAP.put(CALLACTIONNUMBER, "callactionnumber");
		JOBHISTORY_PROJECTION_MAP.put(STARTEDDATETIME, "starteddatetime");
		JOBHISTORY_PROJECTION_MAP.put(ENGINEER, "engineer");
		JOBHISTORY_PROJECTION_MAP.put(JOBDESC, "jobdesc");
		JOBHISTORY_PROJECTION_MAP.put(ENGDESC, "engdesc");
		JOBHISTORY_PROJECTION_MAP.put(ALPHACALLNUMBER, "alphacallnumber");
		JOBHISTORY_PROJECTION_MAP.put(SYSTEMDESCRIPTION, "systemdescription");
	}

	/*
	 * Public static final constants
	 * The content:// style URL for this table
	 */
	public static final Uri CONTENT_URI = Uri.parse(
			ContentResolver.SCHEME_CONTENT + "://" +
					AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	/**
	 * Same text as CONTENT_URI. Append a row id with ContentUris.withAppendedId to reach the "/#"
	 * pattern, for example .../jobhistory/42.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	/**
	 * Append one encoded value as a segment, for example
	 * Uri.withAppendedPath(JOBNUMBER_FIELD_CONTENT_URI, "1234") gives
	 * .../jobhistory/jobnumber/1234.
	 */
	public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/jobnumber");

	public static final Uri CALLNUMBER_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/callnumber");

	public static final Uri CALLACTIONNUMBER_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/callactionnumber");

	public static final Uri STARTEDDATETIME_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/starteddatetime");

	public static final Uri ENGINEER_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/engineer");

	public static final Uri JOBDESC_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/jobdesc");

	public static final Uri ENGDESC_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/engdesc");

	public static final Uri ALPHACALLNUMBER_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/alphacallnumber");

	public static final Uri SYSTEMDESCRIPTION_FIELD_CONTENT_URI = Uri.parse(ContentResolver.SCHEME_CONTENT +
			"://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/systemdescription");
	
	/*
	 * MIME types used for setting the datatype of a URI
	 */
	//The MIME type for a content URI that returns a set of rows.
	private static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir/";
	//The MIME type for a content URI that returns a single row.
	private static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item/";
	//The MIME type for this table.
	private static final String MIME_TYPE_SUFFIX = "vnd.com.evtator.oncall.contentProviders.jobhistory";
	
	/**
	 * Delete logic
	 */
	public int delete(Uri url, String wh, String[] whArgs)
	{
		//Open a read / write database to support the transaction
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		//If this is a row URI, limit the deletion to the specified row
		int count = 0;
		
		// An unmatched URI throws before anything is deleted, and no change notification is sent.
		switch (URL_MATCHER.match(url))
		{
		case JOBHISTORY:
			count = db.delete(TABLE_NAME, wh, whArgs);
			break;
		case JOBHISTORY__ID:
			// Segment 0 is "jobhistory" and segment 1 is the id. The "#" pattern only matches
			// digits, so it goes in without quotes.
			String segment____ID = url.getPathSegments().get(1);
			// The caller's clause is wrapped in parentheses so an OR inside it stays within the id
			// filter. whArgs bind only to "?" marks in wh, because the id part has none.
			count = db.delete(TABLE_NAME, _ID + "=" + segment____ID
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_JOBNUMBER:
			// Segment 2 is the value after "jobnumber/". sqlEscapeString quotes it and doubles
			// inner quotes: O'Neil becomes 'O''Neil'.
			String segmentJOBNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "jobnumber=" + segmentJOBNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_CALLNUMBER:
			String segmentCALLNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "callnumber=" + segmentCALLNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_CALLACTIONNUMBER:
			String segmentCALLACTIONNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "callactionnumber=" + segmentCALLACTIONNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_STARTEDDATETIME:
			String segmentSTARTEDDATETIME = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "starteddatetime=" + segmentSTARTEDDATETIME
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ENGINEER:
			String segmentENGINEER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "engineer=" + segmentENGINEER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_JOBDESC:
			String segmentJOBDESC = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "jobdesc=" + segmentJOBDESC
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ENGDESC:
			String segmentENGDESC = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "engdesc=" + segmentENGDESC
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ALPHACALLNUMBER:
			String segmentALPHACALLNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "alphacallnumber=" + segmentALPHACALLNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_SYSTEMDESCRIPTION:
			String segmentSYSTEMDESCRIPTION = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.delete(TABLE_NAME, "systemdescription=" + segmentSYSTEMDESCRIPTION
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		default:
			//If the URI doesn't match any of the known patterns, throw an exception
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Sent even when count is 0, and only for the URI given, not for the individual rows
		// removed.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
	
	/**
	 * Returns the content-provider-style MIME types for the various
	 * types accepted by the content provider */
	public String getType(Uri uri) {
		switch (URL_MATCHER.match(uri)) {
		case JOBHISTORY:

			//The whole table is a set of rows, therefore a dir type
			return MIME_DIR_PREFIX + MIME_TYPE_SUFFIX;

		// These report the single-item type even though a field value can match many rows.
		case JOBHISTORY__ID:
		case JOBHISTORY_JOBNUMBER:
		case JOBHISTORY_CALLNUMBER:
		case JOBHISTORY_CALLACTIONNUMBER:
		case JOBHISTORY_STARTEDDATETIME:
		case JOBHISTORY_ENGINEER:
		case JOBHISTORY_JOBDESC:
		case JOBHISTORY_ENGDESC:
		case JOBHISTORY_ALPHACALLNUMBER:
		case JOBHISTORY_SYSTEMDESCRIPTION:

			//URIs filtered by _ID or by a field value are reported as single-item types
			return MIME_ITEM_PREFIX + MIME_TYPE_SUFFIX;

		default:
			//If the URI pattern doesn't match any permitted patterns, throws an exception.
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	/**
	 * Initializes the content provider when it's started.
	 * Creates a new helper object.
	 */
	public boolean onCreate()
	{
		//Gets the helper object. Note that the database itself isn't opened until
		//something tries to access it.
		dbHelper = DBOpenHelper.getInstance(getContext());

		// A null helper makes startup report failure.
		return (dbHelper == null) ? false : true;
	}
	
	/**
	 * Inserts a new row into the table.
	 */
	public Uri insert(Uri url, ContentValues initialValues)
	{
		//Opens a database object for writing transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long rowID;
		
		//The initial values contain column and value pairs; they are copied before the insert.
		ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		
		switch (URL_MATCHER.match(url))
		{
		case JOBHISTORY:
			//Performs the insert and returns the ID of the new row.
			rowID = db.insert(TABLE_NAME, _ID, values);
			break;

		default:
			//If the URI doesn't match any of the known patterns, throw an exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		
		//If the insert succeeded, the row ID exists.
		if (rowID > 0)
		{
			//Creates a URI from the content URI with the new row id appended
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			
			//Notifies observers registered against this provider that the data changed.
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}

		//If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
		throw new SQLException("Failed to insert row into " + url);
	}
	
	/**
	 * Query for the jobhistory table
	 * A Cursor holds the rows of a query result.
	 */
	public Cursor query(Uri url, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		//Builds the SQL query for the matched URI
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		// A readable handle is enough here; queries never write.
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch (URL_MATCHER.match(url))
		{
		// Only this case installs the projection map. Requested columns must then be map keys, or
		// SQLiteQueryBuilder rejects them, and a null projection returns every mapped column. The
		// filtered cases pass requested names through unchanged.
		case JOBHISTORY:
			//Set what table to use for the base of the query
			qBuilder.setTables(TABLE_NAME);
			//Maps the public column names to the database column names
			qBuilder.setProjectionMap(JOBHISTORY_PROJECTION_MAP);
			break;
		case JOBHISTORY__ID:
			qBuilder.setTables(TABLE_NAME);
			//limits the query to the row with the _ID from the URI
			qBuilder.appendWhere("_id=" + url.getPathSegments().get(1));
			break;
		case JOBHISTORY_JOBNUMBER:
			qBuilder.setTables(TABLE_NAME);
			// The value after "jobnumber/" is quoted by sqlEscapeString, so any text compares as a
			// string literal.
			qBuilder.appendWhere("jobnumber=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_CALLNUMBER:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("callnumber=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_CALLACTIONNUMBER:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("callactionnumber=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_STARTEDDATETIME:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("starteddatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_ENGINEER:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("engineer=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_JOBDESC:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("jobdesc=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_ENGDESC:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("engdesc=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_ALPHACALLNUMBER:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("alphacallnumber=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		case JOBHISTORY_SYSTEMDESCRIPTION:
			qBuilder.setTables(TABLE_NAME);
			qBuilder.appendWhere("systemdescription=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		default:
			//If the URI doesn't match any of the known patterns throw an exception.
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		//Apply the query to the underlying database. The result is a Cursor 
		//over the rows from the database that match the query.
		Cursor c = qBuilder.query(
				db,				// The database to query
				projection,		// The columns to return from the query
				selection,		// The columns for the where clause
				selectionArgs,	// The values for the where clause
				null,			// don't group the rows
				null,			// don't filter by row groups
				TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder // The sort order
				);
		
		//Registers the cursor to be notified when the data at the URI changes
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	/**
	 * The update logic
	 * Updates table based on the content providers passed parameters 
	 */
	public int update(Uri url, ContentValues newValues, String wh,
			String[] whArgs)
	{
		//Opens a read / write database to support the transaction
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		//If this is a row URI, limit the update to the specified row
		int count = 0;
		
		// An unmatched URI throws before any row changes.
		switch (URL_MATCHER.match(url))
		{
		case JOBHISTORY:
			// SQLiteDatabase.update rejects null or empty values, so callers must supply at least
			// one column.
			count = db.update(TABLE_NAME, newValues, wh, whArgs);
			break;
		case JOBHISTORY__ID:
			String segment____ID = url.getPathSegments().get(1);
			// The id segment is digits only by the "#" pattern. The caller's clause is
			// parenthesized and ANDed so it only narrows the target row.
			count = db.update(TABLE_NAME, newValues, _ID + "=" + segment____ID
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_JOBNUMBER:
			String segmentJOBNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			// The path value is quoted by sqlEscapeString. Extra conditions from wh are ANDed
			// inside parentheses, and whArgs fill only wh's "?" marks.
			count = db.update(TABLE_NAME, newValues, "jobnumber=" + segmentJOBNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_CALLNUMBER:
			String segmentCALLNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "callnumber=" + segmentCALLNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_CALLACTIONNUMBER:
			String segmentCALLACTIONNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "callactionnumber=" + segmentCALLACTIONNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_STARTEDDATETIME:
			String segmentSTARTEDDATETIME = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "starteddatetime=" + segmentSTARTEDDATETIME
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ENGINEER:
			String segmentENGINEER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "engineer=" + segmentENGINEER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_JOBDESC:
			String segmentJOBDESC = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "jobdesc=" + segmentJOBDESC
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ENGDESC:
			String segmentENGDESC = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "engdesc=" + segmentENGDESC
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_ALPHACALLNUMBER:
			String segmentALPHACALLNUMBER = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "alphacallnumber=" + segmentALPHACALLNUMBER
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		case JOBHISTORY_SYSTEMDESCRIPTION:
			String segmentSYSTEMDESCRIPTION = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = db.update(TABLE_NAME, newValues, "systemdescription=" + segmentSYSTEMDESCRIPTION
					+ (!TextUtils.isEmpty(wh) ? " AND (" + wh + ')' : ""), whArgs);
			break;
		default:
			//If the URI doesn't match any of the known patterns, throw an exception
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		// Observers of the exact URI given are told of the change even when no row was updated.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
