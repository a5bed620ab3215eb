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

/**
	This class provides a content provider ContentProvider interface for table joblaboursubanalysis.  Content providers can be used to provide
	access to database tables and enables data access between apps.
**/
public class JoblaboursubanalysisContentProvider extends ContentProvider
	{
	/**
	 * Every URI registered in URL_MATCHER and every public URI below is built from this authority,
	 * so a URI with any other authority matches nothing and throws IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.joblaboursubanalysiscontentprovider";

	/* Table: joblaboursubanalysis */
	private static final String TABLE_NAME = "joblaboursubanalysis";

	/* Column keys */
	public static final String _ID = "_id";
	/**
	 * These keys are mixed case while the projection map and the SQL use lower case. SQLite column
	 * names ignore case, so "JobNumber" and "jobnumber" name the same column.
	 */
	public static final String JOBNUMBER = "JobNumber";
	public static final String LABOURSUBANALYSISNUMBER = "LabourSubAnalysisNumber";
	public static final String LABOURSUBANALYSISCODE = "LabourSubAnalysisCode";
	public static final String HOURS = "Hours";
	public static final String MINUTES = "Minutes";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	private DBOpenHelper dbHelper;

	/* URI matching types */
	private static final int JOBLABOURSUBANALYSIS = 1;
	/**
	 * These are the codes URL_MATCHER.match() returns. Each must be distinct and must not be
	 * UriMatcher.NO_MATCH (-1), or two patterns would share one switch case.
	 */
	private static final int JOBLABOURSUBANALYSIS__ID = 2;
	private static final int JOBLABOURSUBANALYSIS_JOBNUMBER = 3;
	private static final int JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER = 4;
	private static final int JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE = 5;
	private static final int JOBLABOURSUBANALYSIS_HOURS = 6;
	private static final int JOBLABOURSUBANALYSIS_MINUTES = 7;

	/* A UriMatcher instance */
	private static final UriMatcher URL_MATCHER;

	/**
	 * TABLE_NAME is already lower case, so this equals CONTENT_URI and matches the whole-table
	 * pattern. A row id has to be appended to reach a single row.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI 						= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * The field URIs carry no value segment and match no pattern as they stand. A value must be
	 * appended, e.g. .../jobnumber/1234 gives path segments [joblaboursubanalysis, jobnumber,
	 * 1234], and the code reads get(2) = "1234".
	 */
	public static final Uri JOBNUMBER_FIELD_CONTENT_URI 				= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/jobnumber");
	public static final Uri LABOURSUBANALYSISNUMBER_FIELD_CONTENT_URI 	= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/laboursubanalysisnumber");
	public static final Uri LABOURSUBANALYSISCODE_FIELD_CONTENT_URI 	= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/laboursubanalysiscode");
	public static final Uri HOURS_FIELD_CONTENT_URI 					= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/hours");
	public static final Uri MINUTES_FIELD_CONTENT_URI 					= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/minutes");

	/**
	 * query() uses this when the caller's sortOrder is null or "".
	 */
	public static final String DEFAULT_SORT_ORDER = _ID+" ASC";

	/**
	 * The matcher is built once, when the class loads. Its root is NO_MATCH, so any path not added
	 * here falls to the default case of each switch and throws.
	 */
	static 
		{
		/* Get content URI pattern matcher */
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		/* Add various URI patterns we can use the retrieve data */
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), JOBLABOURSUBANALYSIS);
		// "#" matches only an all-digit segment, so get(1) for this code is always digits, e.g.
		// .../joblaboursubanalysis/42. A non-numeric second segment with no third segment matches
		// nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", JOBLABOURSUBANALYSIS__ID);
		// "*" matches any single segment, digits included. getPathSegments() decodes segments, so
		// a value containing "/" must be percent-encoded to stay one segment.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber/*", JOBLABOURSUBANALYSIS_JOBNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/laboursubanalysisnumber/*", JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/laboursubanalysiscode/*", JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/hours/*", JOBLABOURSUBANALYSIS_HOURS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/minutes/*", JOBLABOURSUBANALYSIS_MINUTES);
		}
	/**
		 Projection map that returns all fields from the table joblaboursubanalysis.
		 A projection map is used to capture the set of values in a content provider query result that is used to build a SQLiteQueryBuilder
	 */
	private static HashMap<String, String> JOBLABOURSUBANALYSIS_PROJECTION_MAP;

	static 
		{
		// Keys are the column names clients may request, and values are what goes into the SQL.
		// Once this map is set on the builder, a requested column missing from it makes the query
		// throw IllegalArgumentException, and a null projection selects all the values.
		JOBLABOURSUBANALYSIS_PROJECTION_MAP = new HashMap<String, String>();
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(_ID, "_id");
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(LABOURSUBANALYSISNUMBER, "laboursubanalysisnumber");
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(LABOURSUBANALYSISCODE, "laboursubanalysiscode");
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(HOURS, "hours");
		JOBLABOURSUBANALYSIS_PROJECTION_MAP.put(MINUTES, "minutes");
		}

	/**
		Called when a ContentProvider is started. Initialize your provider here. Return true if the provider was successfully loaded; false otherwise.
	*/
	@Override
	public boolean onCreate()
		{
		/* Create a new DBOpenHelper */
		dbHelper = DBOpenHelper.getInstance(getContext());

		/* Started successfully only if a helper was obtained */
		return (dbHelper == null) ? false : true;
		}

	/**
	 * Called when a client calls {@link android.content.ContentResolver#query}. Queries the underlying data source using the supplied parameters.
	 * 
	 * @param uri - The Uri to query. This will be the full URI sent by the client; if the client is requesting a specific record, Uri will
	 * contain this and it will be necessary to append the backwhacked ID to the end of the query.
	 * @param projection - An array of columns that should be included for each row retrieved.
	 * @param selection - Selection criteria to apply. If null, then all records match.
	 * @param selectionArgs - You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection.
	 * The values will be bound as Strings.
	 * @param sortOrder - How the rows in the cursor should besorted. If null then the provider is free to define the sort order.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
		/* Open the database */
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		/* Extract URI details */
		SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		switch (URL_MATCHER.match(uri)) 
			{
			/* JOBLABOURSUBANALYSIS - Get all joblaboursubanalysiss */
			case JOBLABOURSUBANALYSIS:
				// Only the whole-table case installs the projection map. The keyed cases below
				// pass the caller's projection through as given.
				qBuilder.setTables(TABLE_NAME);
				qBuilder.setProjectionMap(JOBLABOURSUBANALYSIS_PROJECTION_MAP);
				break;

			/* JOBLABOURSUBANALYSIS__ID - Get a specific joblaboursubanalysis using its _ID (passed in the URI) */
			case JOBLABOURSUBANALYSIS__ID:
				qBuilder.setTables(TABLE_NAME);
				// The "#" pattern guarantees digits here, so the id is appended unquoted, giving
				// e.g. _id=42.
				qBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;

			/* JOBLABOURSUBANALYSIS_JOBNUMBER - Get a specific joblaboursubanalysis using its JobNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_JOBNUMBER:
				qBuilder.setTables(TABLE_NAME);
				// sqlEscapeString wraps the value in single quotes and doubles any embedded quote,
				// e.g. 1234 becomes jobnumber='1234' and O'B becomes jobnumber='O''B'.
				qBuilder.appendWhere("jobnumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER - Get a specific joblaboursubanalysis using its LabourSubAnalysisNumber
			 * (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere("laboursubanalysisnumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE - Get a specific joblaboursubanalysis using its LabourSubAnalysisCode (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere("laboursubanalysiscode" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			/* JOBLABOURSUBANALYSIS_HOURS - Get a specific joblaboursubanalysis using its Hours (passed in the URI) */
			case JOBLABOURSUBANALYSIS_HOURS:
				qBuilder.setTables(TABLE_NAME);
				// Hours and minutes are matched against a quoted literal too, e.g. .../hours/2
				// gives hours='2'.
				qBuilder.appendWhere("hours" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			/* JOBLABOURSUBANALYSIS_MINUTES - Get a specific joblaboursubanalysis using its Minutes (passed in the URI) */
			case JOBLABOURSUBANALYSIS_MINUTES:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere("minutes" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			// Unknown URIs throw before the database is queried.
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}
			/* Set to default sort order of no sort order specified */
			String orderBy;
			// TextUtils.isEmpty is true for both null and "", so either falls back to _id ASC.
			if (TextUtils.isEmpty(sortOrder))
				orderBy = DEFAULT_SORT_ORDER;
			else
			/* Use passed in sort order */
				orderBy = sortOrder;

			/* Run query */
			Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
			// The cursor is registered for this URI and its descendants. A cursor on CONTENT_URI
			// is therefore notified by insert's .../<id> URI, but a cursor on .../jobnumber/1234
			// is not.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			return c;
		}

	/**
	 * Returns the MIME type of the data at the given URI. This methodis is useful for a Content Provider to be able to support multiple data types coming through over the
	 * same API, and so apps know what data to expect when handling a response.
	 * 
	 * @param uri The URI to query
	 */
	@Override
	public String getType(Uri uri)
		{
		switch (URL_MATCHER.match(uri)) 
			{
			/* JOBLABOURSUBANALYSIS - Get all joblaboursubanalysiss */
			case JOBLABOURSUBANALYSIS:
				return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;
			/* JOBLABOURSUBANALYSIS__ID - Get a specific joblaboursubanalysis using its _ID (passed in the URI) */
			case JOBLABOURSUBANALYSIS__ID:
			/* JOBLABOURSUBANALYSIS_JOBNUMBER - Get a specific joblaboursubanalysis using its JobNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_JOBNUMBER:
			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER - Get a specific joblaboursubanalysis using its LabourSubAnalysisNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER:
			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE - Get a specific joblaboursubanalysis using its LabourSubAnalysisCode (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE:
			/* JOBLABOURSUBANALYSIS_HOURS - Get a specific joblaboursubanalysis using its Hours (passed in the URI) */
			case JOBLABOURSUBANALYSIS_HOURS:
			/* JOBLABOURSUBANALYSIS_MINUTES - Get a specific joblaboursubanalysis using its Minutes (passed in the URI) */
			case JOBLABOURSUBANALYSIS_MINUTES:
				// Every keyed lookup, by id or by field value, reports the single-item MIME type.
				// Only the bare table URI reports the directory type.
				return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
			}
		}

	/**
	 * Called when a client calls ContentResolver.insert(Uri, ContentValues).  Inserts a new row into the underlying dat source based on the given ContentValues.
	 * 
	 * @param initialValues - A set of columns and their values to use for the new row. The inserted values are not returned; to return this
	 * information, use query() to retrieve the row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues initialValues)
		{
		/* Open the database */
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/* Clone the initial values */
		ContentValues values;
		// The caller's ContentValues is copied rather than passed on, and a null argument becomes
		// an empty set, so db.insert never receives null.
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else
			values = new ContentValues();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri)) 
			{
			// Only the bare table URI accepts inserts. Id and field URIs throw here before
			// anything is written.
			case JOBLABOURSUBANALYSIS:
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Insert data into the database */
			long rowID = db.insert(TABLE_NAME, _ID, values);

			/* Did the insert work? */
			if (rowID > 0)
				{
				/* All went OK so notify dependants that the data has changed */
				Uri newRowUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				// db.insert returns -1 on failure, so only a positive row id reaches this point.
				// The notification goes to the new row's URI, which observers of CONTENT_URI
				// receive as a descendant.
				getContext().getContentResolver().notifyChange(newRowUri, null);
				return newRowUri;
				}
			else
				{
				/* rowID less than 1 means something went wrong with the insert */
				throw new SQLException("Failed to insert row into " + uri);
				}
		}

	/**
	Called when a client calls ContentResolver.delete(Uri, String, String[])
	Deletes records from the underlying data source. The returned value should be the number of rows deleted
	*/
	@Override
	public int delete(Uri uri, String where, String[] whereArgs)
		{
		// For every keyed case, the caller's where clause is appended in parentheses after the URI
		// key, so an OR inside it cannot widen the match beyond the key, e.g. jobnumber='1234' AND
		// (hours=2 OR minutes=0). whereArgs bind only to ? marks in the caller's part.
		int deleteCount = 0;
		/* Open the database */
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri)) 
			{
			/* JOBLABOURSUBANALYSIS - delete all joblaboursubanalysiss that match the caller specified selections */
			case JOBLABOURSUBANALYSIS:
				// With a null or empty where, every row in the table is deleted, and the count of
				// removed rows is returned.
				deleteCount = db.delete(TABLE_NAME, where, whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS__ID - delete a specific joblaboursubanalysis using its _ID (passed in the URI) */
			case JOBLABOURSUBANALYSIS__ID:
				/* Get the _ID */
				String joblaboursubanalysis_ID = uri.getPathSegments().get(1);
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME, "_id" 
					+ "=" + joblaboursubanalysis_ID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS_JOBNUMBER - delete a specific joblaboursubanalysis using its JobNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_JOBNUMBER:
				/* Get the JobNumber (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_JobNumber= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"jobnumber"
					+ "=" + joblaboursubanalysis_JobNumber + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER - delete a specific joblaboursubanalysis using its LabourSubAnalysisNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER:
				/* Get the LabourSubAnalysisNumber (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_LabourSubAnalysisNumber= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"laboursubanalysisnumber"
					+ "=" + joblaboursubanalysis_LabourSubAnalysisNumber + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE - delete a specific joblaboursubanalysis using its LabourSubAnalysisCode (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE:
				/* Get the LabourSubAnalysisCode (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_LabourSubAnalysisCode= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"laboursubanalysiscode"
					+ "=" + joblaboursubanalysis_LabourSubAnalysisCode + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS_HOURS - delete a specific joblaboursubanalysis using its Hours (passed in the URI) */
			case JOBLABOURSUBANALYSIS_HOURS:
				/* Get the Hours (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_Hours= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"hours"
					+ "=" + joblaboursubanalysis_Hours + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS_MINUTES - delete a specific joblaboursubanalysis using its Minutes (passed in the URI) */
			case JOBLABOURSUBANALYSIS_MINUTES:
				/* Get the Minutes (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_Minutes= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"minutes"
					+ "=" + joblaboursubanalysis_Minutes + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			// Throwing here skips notifyChange, so an unknown URI notifies no listener.
			default:
				/* We didn't match a valid URI argument so throw an exception */
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Notify listeners that the ContentProvider has been updated */
			getContext().getContentResolver().notifyChange(uri, null);
			// The notification above is sent even when deleteCount is 0.
			return deleteCount;
		}

	/**
	 * Change the values for 1 or more rows based on an update() call
	 * @param uri - The Uri to query. This will be the full URI sent by the client; if the client is requesting a specific record, Uri
	 * will contain this and it will be necessary to append the backwhacked ID to the end of the query.
	 * @param values A set of column_name/value pairs to update in the database. This must not be null.
	 * @param where An optional WHERE clause to apply when updating. Passing null will update all rows.
	 * @param whereArgs You may include ?s in selection, which will be replaced by the values from selectionArgs, in order that they appear in the selection. The values will be
	 * bound as Strings.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
		{
		// This uses the same key-plus-parenthesised-where rule as delete(). With a null where on
		// the bare table URI, every row is updated. SQLiteDatabase.update throws
		// IllegalArgumentException for null or empty values.
		int updateCount = 0;
		/* Open the database */
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri))
			{
			/* JOBLABOURSUBANALYSIS - update all joblaboursubanalysis records that match the caller specified where clause */
			case JOBLABOURSUBANALYSIS:
				/* Update the data */
				updateCount = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			/* JOBLABOURSUBANALYSIS__ID - update the joblaboursubanalysis identified by its _ID (passed in the URI) */
			case JOBLABOURSUBANALYSIS__ID:
				/* Get the joblaboursubanalysis _ID */
				String joblaboursubanalysis_ID = uri.getPathSegments().get(1);
				/* Update the data */
				updateCount = db.update(TABLE_NAME, values,
					"_id" + "=" + joblaboursubanalysis_ID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBLABOURSUBANALYSIS_JOBNUMBER - update a specific joblaboursubanalysis using its JobNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_JOBNUMBER:
				/* Get the JobNumber (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_JobNumber= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "jobnumber"
					+ "=" + joblaboursubanalysis_JobNumber + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER - update a specific joblaboursubanalysis using its LabourSubAnalysisNumber (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISNUMBER:
				/* Get the LabourSubAnalysisNumber (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_LabourSubAnalysisNumber= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "laboursubanalysisnumber"
					+ "=" + joblaboursubanalysis_LabourSubAnalysisNumber + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE - update a specific joblaboursubanalysis using its LabourSubAnalysisCode (passed in the URI) */
			case JOBLABOURSUBANALYSIS_LABOURSUBANALYSISCODE:
				/* Get the LabourSubAnalysisCode (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_LabourSubAnalysisCode= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "laboursubanalysiscode"
					+ "=" + joblaboursubanalysis_LabourSubAnalysisCode + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBLABOURSUBANALYSIS_HOURS - update a specific joblaboursubanalysis using its Hours (passed in the URI) */
			case JOBLABOURSUBANALYSIS_HOURS:
				/* Get the Hours (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_Hours= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "hours"
					+ "=" + joblaboursubanalysis_Hours + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBLABOURSUBANALYSIS_MINUTES - update a specific joblaboursubanalysis using its Minutes (passed in the URI) */
			case JOBLABOURSUBANALYSIS_MINUTES:
				/* Get the Minutes (with quotes to make sure that we get a string and not numeric) */
				String joblaboursubanalysis_Minutes= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "minutes"
					+ "=" + joblaboursubanalysis_Minutes + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Notify listeners that the ContentProvider has been updated */
			getContext().getContentResolver().notifyChange(uri, null);
			// As in delete(), listeners on this URI are notified even when no row changed.
			return updateCount;
		}
	}
