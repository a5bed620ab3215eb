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
	This class provides a content provider ContentProvider interface for table jobupdates.  Content providers can be used to provide
	access to database tables and enables data access between apps.
**/
public class JobupdatesContentProvider extends ContentProvider
	{
	/**
	 * Every registered pattern and public URI uses this authority, so other authorities throw
	 * IllegalArgumentException.
	 */
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobupdatescontentprovider";

	/* Table: jobupdates */
	private static final String TABLE_NAME = "jobupdates";

	/* Column keys */
	public static final String _ID = "_id";
	/**
	 * The mixed-case keys and the lower-case SQL names refer to the same columns, because SQLite
	 * ignores case in column names.
	 */
	public static final String JOBID = "JobID";
	public static final String JSON = "JSON";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	private DBOpenHelper dbHelper;

	/* URI matching types */
	private static final int JOBUPDATES = 1;
	private static final int JOBUPDATES__ID = 2;
	private static final int JOBUPDATES_JOBID = 3;
	private static final int JOBUPDATES_JSON = 4;

	/* A UriMatcher instance */
	private static final UriMatcher URL_MATCHER;

	/**
	 * This equals CONTENT_URI, because TABLE_NAME is already lower case. Append a row id to target
	 * one row.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI 				= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	/**
	 * Neither field URI matches as it stands. Append one value segment, e.g. .../jobid/77 gives
	 * get(2) = "77".
	 */
	public static final Uri JOBID_FIELD_CONTENT_URI 			= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/jobid");
	public static final Uri JSON_FIELD_CONTENT_URI 				= Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/json");

	public static final String DEFAULT_SORT_ORDER = _ID+" ASC";

	static 
		{
		/* Get content URI pattern matcher */
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		/* Add various URI patterns we can use the retrieve data */
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), JOBUPDATES);
		// "#" accepts only digits, so get(1) is numeric for this code.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", JOBUPDATES__ID);
		// "*" matches exactly one decoded segment. A JSON value containing "/" must be
		// percent-encoded or the URI matches nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobid/*", JOBUPDATES_JOBID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/json/*", JOBUPDATES_JSON);
		}
	/**
		 Projection map that returns all fields from the table jobupdates.
		 A projection map is used to capture the set of values in a content provider query result that is used to build a SQLiteQueryBuilder
	 */
	private static HashMap<String, String> JOBUPDATES_PROJECTION_MAP;

	static 
		{
		// Once set on the builder, this map limits whole-table queries to these three keys, and a
		// null projection selects all of them.
		JOBUPDATES_PROJECTION_MAP = new HashMap<String, String>();
		JOBUPDATES_PROJECTION_MAP.put(_ID, "_id");
		JOBUPDATES_PROJECTION_MAP.put(JOBID, "jobid");
		JOBUPDATES_PROJECTION_MAP.put(JSON, "json");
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
			/* JOBUPDATES - Get all jobupdatess */
			case JOBUPDATES:
				// The projection map is installed only for the bare table URI.
				qBuilder.setTables(TABLE_NAME);
				qBuilder.setProjectionMap(JOBUPDATES_PROJECTION_MAP);
				break;

			/* JOBUPDATES__ID - Get a specific jobupdates using its _ID (passed in the URI) */
			case JOBUPDATES__ID:
				qBuilder.setTables(TABLE_NAME);
				// Digits only, so the id is appended unquoted, e.g. _id=42.
				qBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
				break;

			/* JOBUPDATES_JOBID - Get a specific jobupdates using its JobID (passed in the URI) */
			case JOBUPDATES_JOBID:
				qBuilder.setTables(TABLE_NAME);
				// sqlEscapeString quotes the value and doubles embedded quotes, e.g. 77 becomes
				// jobid='77'.
				qBuilder.appendWhere("jobid" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			/* JOBUPDATES_JSON - Get a specific jobupdates using its JSON (passed in the URI) */
			case JOBUPDATES_JSON:
				qBuilder.setTables(TABLE_NAME);
				// The whole JSON text from the segment is compared by exact string equality, so
				// any difference in whitespace or key order fails to match.
				qBuilder.appendWhere("json" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}
			/* Set to default sort order of no sort order specified */
			String orderBy;
			if (TextUtils.isEmpty(sortOrder))
				orderBy = DEFAULT_SORT_ORDER;
			else
			/* Use passed in sort order */
				orderBy = sortOrder;

			/* Run query */
			Cursor c = qBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
			// Cursors on CONTENT_URI also receive notifications for descendant URIs such as
			// insert's .../<id>.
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
			/* JOBUPDATES - Get all jobupdatess */
			case JOBUPDATES:
				return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;
			/* JOBUPDATES__ID - Get a specific jobupdates using its _ID (passed in the URI) */
			case JOBUPDATES__ID:
			/* JOBUPDATES_JOBID - Get a specific jobupdates using its JobID (passed in the URI) */
			case JOBUPDATES_JOBID:
			/* JOBUPDATES_JSON - Get a specific jobupdates using its JSON (passed in the URI) */
			case JOBUPDATES_JSON:
				// Every keyed lookup, by id or by field value, reports the single-item MIME type.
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
		if (initialValues != null)
			values = new ContentValues(initialValues);
		else
			values = new ContentValues();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri)) 
			{
			// Only the bare table URI accepts inserts. A null initialValues has already been
			// replaced by an empty set.
			case JOBUPDATES:
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Insert data into the database */
			long rowID = db.insert(TABLE_NAME, "_id", values);

			/* Did the insert work? */
			if (rowID > 0)
				{
				/* All went OK so notify dependants that the data has changed */
				Uri newRowUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				// db.insert returns -1 on failure, so only a positive id gets here, and the
				// SQLException branch handles the rest.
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
		// In keyed cases, the caller's where is parenthesised after the URI key, e.g. jobid='77'
		// AND (a OR b), so it cannot widen the match.
		int deleteCount = 0;
		/* Open the database */
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri)) 
			{
			/* JOBUPDATES - delete all jobupdatess that match the caller specified selections */
			case JOBUPDATES:
				// With a null or empty where, every row is deleted.
				deleteCount = db.delete(TABLE_NAME, where, whereArgs);
				break;
			/* JOBUPDATES__ID - delete a specific jobupdates using its _ID (passed in the URI) */
			case JOBUPDATES__ID:
				/* Get the _ID */
				String jobupdates_ID = uri.getPathSegments().get(1);
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME, "_id" 
					+ "=" + jobupdates_ID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBUPDATES_JOBID - delete a specific jobupdates using its JobID (passed in the URI) */
			case JOBUPDATES_JOBID:
				/* Get the JobID (with quotes to make sure that we get a string and not numeric) */
				String jobupdates_JobID= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"jobid"
					+ "=" + jobupdates_JobID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			/* JOBUPDATES_JSON - delete a specific jobupdates using its JSON (passed in the URI) */
			case JOBUPDATES_JSON:
				/* Get the JSON (with quotes to make sure that we get a string and not numeric) */
				String jobupdates_JSON= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* deleteCount records should be deleted */
				deleteCount = db.delete(TABLE_NAME,"json"
					+ "=" + jobupdates_JSON + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
			// Throwing here means no notification is sent for an unknown URI.
			default:
				/* We didn't match a valid URI argument so throw an exception */
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Notify listeners that the ContentProvider has been updated */
			getContext().getContentResolver().notifyChange(uri, null);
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
		// This follows delete()'s where rule. A null or empty values makes SQLiteDatabase.update
		// throw IllegalArgumentException.
		int updateCount = 0;
		/* Open the database */
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		/* Get URI content type */
		switch (URL_MATCHER.match(uri))
			{
			/* JOBUPDATES - update all jobupdates records that match the caller specified where clause */
			case JOBUPDATES:
				/* Update the data */
				updateCount = db.update(TABLE_NAME, values, where, whereArgs);
				break;
			/* JOBUPDATES__ID - update the jobupdates identified by its _ID (passed in the URI) */
			case JOBUPDATES__ID:
				/* Get the jobupdates _ID */
				String jobupdates_ID = uri.getPathSegments().get(1);
				/* Update the data */
				updateCount = db.update(TABLE_NAME, values,
					"_id" + "=" + jobupdates_ID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBUPDATES_JOBID - update a specific jobupdates using its JobID (passed in the URI) */
			case JOBUPDATES_JOBID:
				/* Get the JobID (with quotes to make sure that we get a string and not numeric) */
				String jobupdates_JobID= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "jobid"
					+ "=" + jobupdates_JobID + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			/* JOBUPDATES_JSON - update a specific jobupdates using its JSON (passed in the URI) */
			case JOBUPDATES_JSON:
				/* Get the JSON (with quotes to make sure that we get a string and not numeric) */
				String jobupdates_JSON= DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				/* updateCount records should be updated */
				updateCount = db.update(TABLE_NAME, values, "json"
					+ "=" + jobupdates_JSON + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
				}

			/* Notify listeners that the ContentProvider has been updated */
			getContext().getContentResolver().notifyChange(uri, null);
			// Listeners were notified above even if updateCount is 0.
			return updateCount;
		}
	}
