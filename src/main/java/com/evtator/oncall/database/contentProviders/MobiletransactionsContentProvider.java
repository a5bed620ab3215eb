/*
 * Exposes the mobiletransactions SQLite table through content URIs, turning each URI shape into a
 * row filter. A static UriMatcher maps four URI shapes to codes: the whole table, a numeric row
 * id, and a datatype or data value in the path. The query, delete and update methods each switch
 * on that code to add a matching WHERE clause, while insert accepts only the whole-table URI.
 * Every operation goes through the DBOpenHelper obtained in onCreate, so onCreate must succeed
 * before any of them runs. Writes notify observers of the affected URI, and query registers its
 * cursor on the requested URI so those notifications reach it.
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

public class MobiletransactionsContentProvider extends ContentProvider {

    /**
     * Set once in onCreate and shared by every operation; each call asks it for a readable or
     * writable database instead of holding one open here.
     */
    private DBOpenHelper dbHelper;

    public static final String AUTHORITY =
        "com.evtator.oncall.contentProviders.mobiletransactionscontentprovider";

    private static final String TABLE_NAME = "mobiletransactions";

/* _id */
    public static final Uri _ID_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase());

    /**
     * Column-name constants like this one are the keys of the projection map below; the URI just
     * above is the same string as CONTENT_URI.
     */
    public static final String _ID = "_id";

/* DataType */
    public static final Uri DATATYPE_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase() + "/datatype");

    /**
     * DATATYPE_FIELD_CONTENT_URI is only a prefix; a caller appends a value segment, e.g.
     * .../datatype/abc, to reach the MOBILETRANSACTIONS_DATATYPE match.
     */
    public static final String DATATYPE = "DataType";

/* Data */
    public static final Uri DATA_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase() + "/data");

    public static final String DATA = "Data";

    /**
     * Base of the whole-table match; insert appends the new row id to it to build the URI it
     * returns.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());

    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    /**
     * Match codes returned by URL_MATCHER; every switch below dispatches on them, and NO_MATCH
     * (-1) falls to the default branch, which throws.
     */
    private static final int MOBILETRANSACTIONS = 1;
    private static final int MOBILETRANSACTIONS__ID = 2;
    private static final int MOBILETRANSACTIONS_DATATYPE = 3;
    private static final int MOBILETRANSACTIONS_DATA = 4;
    private static final UriMatcher URL_MATCHER=new UriMatcher (UriMatcher.NO_MATCH);

    static {
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), MOBILETRANSACTIONS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", MOBILETRANSACTIONS__ID);
        // '*' matches any single segment; for .../mobiletransactions/datatype/abc the value abc is
        // path segment 2.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/datatype/*", MOBILETRANSACTIONS_DATATYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/data/*", MOBILETRANSACTIONS_DATA);
    }

    /**
     * Maps the public column constants to the lowercase table columns, e.g. a projection naming
     * DataType becomes datatype; it is installed only for whole-table queries.
     */
    private static HashMap<String, String> MOBILETRANSACTIONS_PROJECTION_MAP;

    static {
        MOBILETRANSACTIONS_PROJECTION_MAP = new HashMap<String, String>();
        MOBILETRANSACTIONS_PROJECTION_MAP.put(_ID, "_id");
        MOBILETRANSACTIONS_PROJECTION_MAP.put(DATATYPE, "datatype");
        MOBILETRANSACTIONS_PROJECTION_MAP.put(DATA, "data");
    }

    @Override
    public boolean onCreate() {
        dbHelper = DBOpenHelper.getInstance(getContext());
        // Returning false reports the provider as failed to load; every other method uses dbHelper
        // directly, so they all rely on this having succeeded.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteDatabase db = dbHelper .getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        // Each matched code fixes the table and, except for the whole-table case, adds a filter
        // from the URI that the builder ANDs with the caller's selection; an unmatched URI throws
        // before any query runs.
        switch (URL_MATCHER.match(uri))
        {
            case MOBILETRANSACTIONS:
                qb.setTables(TABLE_NAME);
                qb.setProjectionMap(MOBILETRANSACTIONS_PROJECTION_MAP);
                break;
            case MOBILETRANSACTIONS__ID:
                qb.setTables(TABLE_NAME);
                // For .../mobiletransactions/42 this appends _id=42; the '#' pattern guarantees a
                // digits-only segment.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case MOBILETRANSACTIONS_DATATYPE:
                qb.setTables(TABLE_NAME);
                // sqlEscapeString wraps the value in single quotes and doubles any embedded quote,
                // so abc becomes datatype='abc'.
                qb.appendWhere("datatype=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case MOBILETRANSACTIONS_DATA:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("data=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String setOrderBy = null;

        // A null or empty sortOrder falls back to ascending _id.
        if(TextUtils.isEmpty(sortOrder))
        {
            setOrderBy = DEFAULT_SORT_ORDER;
        }
        else
        {
            setOrderBy = sortOrder;
        }

        Cursor cursor = qb.query(
            db,
            projection,
            selection,
            selectionArgs,
            null,
            null,
            setOrderBy);

        // Ties the cursor to this URI so change notifications for it, or for a URI beneath it,
        // reach the cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // Only the whole-table URI reports a directory type; the id, datatype and data URIs all
        // report the single-item type.
        switch (URL_MATCHER.match(uri))
        {
            case MOBILETRANSACTIONS:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.mobiletransactions";

            case MOBILETRANSACTIONS__ID:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.mobiletransactions";

            case MOBILETRANSACTIONS_DATATYPE:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.mobiletransactions";

            case MOBILETRANSACTIONS_DATA:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.mobiletransactions";

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The insert works on a copy of the caller's values, or on an empty set when null is
        // passed.
        ContentValues values =
            (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        // Only the whole-table URI accepts inserts; id or value URIs throw.
        switch (URL_MATCHER.match(uri))
        {
            case MOBILETRANSACTIONS:
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Passing _ID as the null-column hack lets an empty values set still insert a row, by
        // giving _id an explicit NULL.
        long rowId = db.insert(TABLE_NAME, _ID, values);

        // SQLiteDatabase.insert returns -1 on failure; a positive id such as 7 yields
        // .../mobiletransactions/7, which is announced and returned, and any other result ends in
        // SQLException.
        if (rowId > 0)
        {
            Uri mobiletransactionsUri =
                ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(mobiletransactionsUri, null);
            return mobiletransactionsUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // The whole-table case passes the caller's where unchanged, and a null where deletes every
        // row; the other cases prefix the URI filter, giving e.g. _id=42 AND (status=?) with
        // whereArgs still bound to the caller's placeholders.
        switch (URL_MATCHER.match(uri))
        {
            case MOBILETRANSACTIONS:
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case MOBILETRANSACTIONS__ID:
                String this_id = uri.getPathSegments().get(1);
                count = db.delete(TABLE_NAME, "_id=" + this_id
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case MOBILETRANSACTIONS_DATATYPE:
                String DataType = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME, "datatype=" + DataType
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case MOBILETRANSACTIONS_DATA:
                String Data = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME, "data=" + Data
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Notifies on the requested URI even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Mirrors delete: the same URI filters are combined with the caller's where and the same
        // notification follows; returns the number of rows changed.
        switch (URL_MATCHER.match(uri))
        {
            case MOBILETRANSACTIONS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case MOBILETRANSACTIONS__ID:
                String this_id = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME, values, "_id=" + this_id
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case MOBILETRANSACTIONS_DATATYPE:
                String DataType = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values, "datatype=" + DataType
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case MOBILETRANSACTIONS_DATA:
                String Data = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values, "data=" + Data
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

       return count;
    }
}
