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
 * Exposes the followups table through content URIs. The whole table, a single _id, or rows whose
 * JobNumber, FollowUpNumber, FollowUpCode or TextTaken equals the last path segment.
 */
public class FollowupsContentProvider extends ContentProvider {

    /**
     * @see ContentProvider
     * used to uniquely identify the content provider
     * */
    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.followupscontentprovider";


    /**
     * @see ContentProvider
     * the shared database helper used by this content provider
     * */
    private DBOpenHelper dbHelper;


    /** Table/URI identifiers */

    /**
     * @see ContentProvider
     * a unique identifier for the connection (= content provider) with table FOLLOWUPS*/
    private static final int FOLLOWUPS = 1;

    /**
     * @see ContentProvider
     * a unique identifier for the URI connections
     * (= content provider) with _id field of the table*/
    private static final int FOLLOWUPS__ID = 2;

    /**
     * @see ContentProvider
     * a unique identifier for the URI connections
     * (= content provider) with JobNumber field of the table*/
    private static final int FOLLOWUPS_JOBNUMBER = 3;

    /**
     * @see ContentProvider
     * a unique identifier for the URI connections
     * (= content provider) with FollowUpNumber field of the table*/
    private static final int FOLLOWUPS_FOLLOWUPNUMBER = 4;

    /**
     * @see ContentProvider
     * a unique identifier for the URI connections
     * (= content provider) with FollowUpCode field of the table*/
    private static final int FOLLOWUPS_FOLLOWUPCODE = 5;

    /**
     * @see ContentProvider
     * a unique identifier for the URI connections
     * (= content provider) with TextTaken field of the table*/
    private static final int FOLLOWUPS_TEXTTAKEN = 6;


    /** @see ContentProvider
     * matches the uri segments to the table and its fields
     * FOLLOWUPS to FOLLOWUPS_TEXTTAKEN are the identifiers from above
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static{

        // MATCH request to table FOLLOWUPS
        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase(), FOLLOWUPS);

         /** ask for a specific followup data from the table */
        /**
         * @see ContentProvider
         * more detail matches that will be used to extract cursor from the uri
         * FOLLOWUPS__ID accepts '#' (a number) after the table name and will match it
         * with the followups _ID field
         */
        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase() +"/#", FOLLOWUPS__ID );

        // matches the field name segment followed by any value for that field
        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase() +"/jobnumber/*", FOLLOWUPS_JOBNUMBER);

        // '*' matches exactly one path segment, so a value containing '/' must be encoded before
        // it is appended.
        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase() +"/followupnumber/*", FOLLOWUPS_FOLLOWUPNUMBER);

        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase() +"/followupcode/*", FOLLOWUPS_FOLLOWUPCODE);

        URL_MATCHER.addURI(AUTHORITY, "followups".toLowerCase() +"/texttaken/*", FOLLOWUPS_TEXTTAKEN);
    }

   /**
     * @see ContentProvider
     * table name and the column names exposed by this provider
     */
    /* followups table name */
    private static final String TABLE_NAME = "followups";

    /* followups table id */
    public static final String _ID ="_id";
    /* followups table JobNumber */
    public static final String JOBNUMBER ="JobNumber";

    public static final String FOLLOWUPNUMBER ="FollowUpNumber";

    public static final String FOLLOWUPCODE ="FollowUpCode";

    public static final String TEXTTAKEN ="TextTaken";


    /**
     * @see ContentProvider
     * unique URL for the content that we match to its AUTHORITY and TABLE_NAME_of the data
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/followups");


    /**
     * @see ContentProvider
     * unique URL for the content that we match to its column name from the tABLE_NAME
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/"+TABLE_NAME.toLowerCase()+"");

    public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/"+TABLE_NAME.toLowerCase()+"/jobnumber");

    public static final Uri FOLLOWUPNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/"+TABLE_NAME.toLowerCase()+"/followupnumber");

    public static final Uri FOLLOWUPCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/"+TABLE_NAME.toLowerCase()+"/followupcode");

    public static final Uri TEXTTAKEN_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY +
            "/"+TABLE_NAME.toLowerCase()+"/texttaken");

    /**
     * @see ContentProvider
     * default sorting by _id asc
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";


    /**
     * FOLLOWUPS_PROJECTION map translates the column names exposed by
     * this provider to the column names of the followups table
     */
    private static HashMap<String, String> FOLLOWUPS_PROJECTION_MAP;
    static {
        // The keys keep the public mixed-case names and the values are lowercase. SQLite resolves
        // column names without regard to case, so both name the same column. Only the whole-table
        // query installs this map.
        FOLLOWUPS_PROJECTION_MAP = new HashMap<String, String>();
        FOLLOWUPS_PROJECTION_MAP.put(_ID, _ID);
        FOLLOWUPS_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
        FOLLOWUPS_PROJECTION_MAP.put(FOLLOWUPNUMBER, "followupnumber");
        FOLLOWUPS_PROJECTION_MAP.put(FOLLOWUPCODE, "followupcode");
        FOLLOWUPS_PROJECTION_MAP.put(TEXTTAKEN, "texttaken");
    }


    /**
     * @see ContentProvider
     * obtains the shared database helper
     */

     @Override
    public boolean onCreate() {
         // Returning false reports a failed start when no helper could be obtained.
         dbHelper = DBOpenHelper.getInstance(getContext());
        if (dbHelper == null) {
            return false;
        }
        return true;
    }

    /**
     * @see ContentProvider
     * querying for every followups field with SQLiteQueryBuilder to match URL to results
     * at cursor
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Reads only, so the readable database is enough here.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(uri)) {
            case FOLLOWUPS:
                /**
                 * @see ContentProvider SQLiteQueryBuilder
                 * select from followups using the projection map and proceed to execute it down below
                 */
                queryBuilder.setTables(TABLE_NAME);
                // With the map set, projection names are translated through it. The id and
                // field-value cases pass projections straight to SQLite.
                queryBuilder.setProjectionMap(FOLLOWUPS_PROJECTION_MAP);
                break;
            case FOLLOWUPS__ID:
                /* select from followups the _id of followups and display all fields
                related to this id by adding where clause*/
                queryBuilder.setTables(TABLE_NAME);
                // The '#' pattern lets only digits reach this segment, so the id is appended
                // without quoting.
                queryBuilder.appendWhere( _ID + "=" + uri.getPathSegments().get(1)  );
                break;
            case FOLLOWUPS_JOBNUMBER:
            /* getPathSegments() walks through the uri: position (0) contains the table name,
             position (1) contains the field name and position (2) contains its value*/
                queryBuilder.setTables(TABLE_NAME);
                // Escaping turns the value into a quoted SQL literal, so O'Brien becomes
                // 'O''Brien' and cannot end the string early.
                queryBuilder.appendWhere("jobnumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case FOLLOWUPS_FOLLOWUPNUMBER:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("followupnumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case FOLLOWUPS_FOLLOWUPCODE:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("followupcode" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case FOLLOWUPS_TEXTTAKEN:
                queryBuilder.setTables(TABLE_NAME);
                queryBuilder.appendWhere("texttaken" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        /**
         *SQLiteQueryBuilder.query is a central processor
         * of any interactions with the Db, it processes the following parameters
         * selection and selection arguments for actual where clause
         * projection is for the returning columns to be limited
         * sort order (moreover we make this default to be the _ID of followups ASC case)
         * return cursor
         */
        String orderBy = "";
        // Both null and "" fall back to "_id ASC", so results always come back in a defined order.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = DEFAULT_SORT_ORDER;

        } else {
            orderBy = sortOrder;
        }

        // No GROUP BY or HAVING. The caller's selection is ANDed with any appendWhere clause set
        // above.
        Cursor c = queryBuilder.query(
                database,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
        /** lets the cursor listen for changes on the URI */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * @see ContentProvider
     * to ensure that the caller has the right type of data to be retrieved or inserted to DB
     */
    public String getType(Uri uri) {
        // Only the whole-table URI reports the dir type. The id URI and every field-value URI
        // report the item type.
        switch (URL_MATCHER.match(uri)) {
            case FOLLOWUPS:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.followups";
            case FOLLOWUPS__ID:
            case FOLLOWUPS_JOBNUMBER:
            case FOLLOWUPS_FOLLOWUPNUMBER:
            case FOLLOWUPS_FOLLOWUPCODE:
            case FOLLOWUPS_TEXTTAKEN:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.followups";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * @see ContentProvider
     * to insert values to CONTENT_URI  -
     * which is Uri.parse("content://"+AUTHORITY+"/followups")
     */
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        ContentValues values;

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            // A null argument becomes an empty set of values rather than failing here.
            values = new ContentValues();
        }

        // Only the base URI accepts inserts. An id or field-value URI throws before anything is
        // written.
        if(URL_MATCHER.match(uri) != FOLLOWUPS ){
            throw new IllegalArgumentException("Unknown URL " + uri);
        }


        // insert returns the new rowid, or -1 on failure. Only a positive id counts as success.
        long rowId = -1;
        // Insert the new row, will return the row number if successful.
        rowId = database.insert(TABLE_NAME, _ID, values);

        // If successfully inserted, then notify registered URI and RETURN
        if (rowId > 0) {
            Uri full_uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(full_uri, null);
            return full_uri;
        }
        else {  // If not successfully inserted
            // Failure is thrown as SQLException rather than returned as null, so callers must
            // catch it.
            throw new SQLException("Failed to insert row into " + uri);

        }
    }

    /**
     * @see ContentProvider
     * ensure the data matched is deleted and return its count
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count = 0;

        /** do matching to every specified uri type and extract the data using the right query
         * -- any '?' in the selection is bound by the selectionArgs
         */

        switch (URL_MATCHER.match(uri)) {

            case FOLLOWUPS:
                // A null or empty selection deletes every row, and the returned count reflects
                // that.
                count = database.delete(TABLE_NAME, selection, selectionArgs);
                break;
            case FOLLOWUPS__ID:
                String _id = uri.getPathSegments().get(1);

                // The caller's selection is wrapped in parentheses so an OR inside it cannot widen
                // the match beyond this id. For example, "_id=5 AND (a=1 OR b=2)". The prefix has
                // no '?', so selectionArgs bind only placeholders in the caller's selection.
                count = database.delete(TABLE_NAME,
                        _ID + "=" + _id
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);

                break;
            case FOLLOWUPS_JOBNUMBER:
                // The value is escaped into a quoted literal before it is concatenated, as in
                // query.
                String jobNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.delete(TABLE_NAME,
                        "jobnumber" + "=" + jobNumber
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);

                break;
            case FOLLOWUPS_FOLLOWUPNUMBER:
                String followupNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.delete(TABLE_NAME,
                        "followupnumber" + "=" + followupNumber
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_FOLLOWUPCODE:
                String followupcode = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.delete(TABLE_NAME,
                        "followupcode" + "=" + followupcode
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_TEXTTAKEN:
                String texttaken = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.delete(TABLE_NAME,
                        "texttaken" + "=" + texttaken
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        /** the method below notifies the ContentResolver that the followups have been changed */
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }


    /**
     * @see ContentProvider
     * updating all or single entry
     */
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int count = 0;
        switch (URL_MATCHER.match(uri)) {

            case FOLLOWUPS:
                // As with delete, a null selection updates every row.
                count = database.update(TABLE_NAME, values, selection, selectionArgs);
                break;

            case FOLLOWUPS__ID:
                String _id = uri.getPathSegments().get(1);

                // The same id rule and parenthesised selection as in delete apply here.
                count = database.update(TABLE_NAME, values,
                        _ID + "=" + _id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_JOBNUMBER:
                String jobNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.update(TABLE_NAME, values,
                        "jobnumber" + "=" + jobNumber
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_FOLLOWUPNUMBER:
                String followupNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.update(TABLE_NAME, values,
                        "followupnumber" + "=" + followupNumber
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_FOLLOWUPCODE:
                String followupcode = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.update(TABLE_NAME, values,
                        "followupcode" + "=" + followupcode
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            case FOLLOWUPS_TEXTTAKEN:
                String texttaken = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.update(TABLE_NAME, values,
                        "texttaken" + "=" + texttaken
                                + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Notification goes to the URI that was passed in, not to a per-row URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
