/*
 * Publishes the oohjobsystems SQLite table as content URIs: the whole table, one row by numeric
 * _id, or the rows whose jobnumber, systemnumber or systemdesc equals a value given as the last
 * path segment. A static UriMatcher maps those five URI shapes to codes. The query, update and
 * delete methods each turn the code into a WHERE fragment joined with the caller's own selection,
 * while insert accepts only the whole-table URI. The DBOpenHelper obtained in onCreate is used by
 * every later call, so onCreate must succeed first. Writes notify the affected URI, and query
 * registers its cursor on the requested URI so observers can requery after changes.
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

public class OohjobsystemsContentProvider extends ContentProvider {

    private DBOpenHelper dbHelper;

    /**
     * Private here, so callers build URIs from the public *_CONTENT_URI constants below instead of
     * from the authority string.
     */
    private static final String AUTHORITY =
        "com.evtator.oncall.contentProviders.oohjobsystemscontentprovider";

    private static final String TABLE_NAME = "oohjobsystems";

/* _id */
    public static final Uri _ID_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase());

    /**
     * These string constants name columns as callers see them and key the projection map; SQLite
     * compares column names without regard to case.
     */
    public static final String _ID = "_id";

/* JobNumber */
    public static final Uri JOBNUMBER_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase() + "/jobnumber");

    /**
     * JOBNUMBER_FIELD_CONTENT_URI needs one more segment, such as .../jobnumber/J100, before it
     * matches OOHJOBSYSTEMS_JOBNUMBER; on its own it matches no pattern, so operations on it
     * throw.
     */
    public static final String JOBNUMBER = "JobNumber";

/* SystemNumber */
    public static final Uri SYSTEMNUMBER_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase() + "/systemnumber");

    public static final String SYSTEMNUMBER = "SystemNumber";

/* SystemDesc */
    public static final Uri SYSTEMDESC_FIELD_CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" +TABLE_NAME.toLowerCase() + "/systemdesc");

    public static final String SYSTEMDESC = "SystemDesc";

    /**
     * Whole-table URI; identical to _ID_FIELD_CONTENT_URI and the base onto which insert appends
     * new row ids.
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());

    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    /**
     * Codes for the five patterns registered below; NO_MATCH (-1) from an unregistered URI reaches
     * each switch's default branch and throws IllegalArgumentException.
     */
    private static final int OOHJOBSYSTEMS = 1;
    private static final int OOHJOBSYSTEMS__ID = 2;
    private static final int OOHJOBSYSTEMS_JOBNUMBER = 3;
    private static final int OOHJOBSYSTEMS_SYSTEMNUMBER = 4;
    private static final int OOHJOBSYSTEMS_SYSTEMDESC = 5;
    private static final UriMatcher URL_MATCHER=new UriMatcher (UriMatcher.NO_MATCH);

    static {
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), OOHJOBSYSTEMS);
        // '#' accepts a digits-only segment, so .../oohjobsystems/15 is code 2, with the id at
        // path segment 1.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", OOHJOBSYSTEMS__ID);
        // '*' accepts any one segment; in .../oohjobsystems/jobnumber/J100 the segments are
        // [oohjobsystems, jobnumber, J100], so the value sits at index 2.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber/*", OOHJOBSYSTEMS_JOBNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/systemnumber/*", OOHJOBSYSTEMS_SYSTEMNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/systemdesc/*", OOHJOBSYSTEMS_SYSTEMDESC);
    }

    /**
     * Translates requested column names, e.g. SystemDesc to systemdesc; only the whole-table query
     * branch installs it.
     */
    private static HashMap<String, String> OOHJOBSYSTEMS_PROJECTION_MAP;

    static {
        OOHJOBSYSTEMS_PROJECTION_MAP = new HashMap<String, String>();
        OOHJOBSYSTEMS_PROJECTION_MAP.put(_ID, "_id");
        OOHJOBSYSTEMS_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
        OOHJOBSYSTEMS_PROJECTION_MAP.put(SYSTEMNUMBER, "systemnumber");
        OOHJOBSYSTEMS_PROJECTION_MAP.put(SYSTEMDESC, "systemdesc");
    }

    @Override
    public boolean onCreate() {
        dbHelper = DBOpenHelper.getInstance(getContext());
        // false tells the platform the provider failed to start; the other methods use dbHelper
        // directly and depend on this.
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        SQLiteDatabase db = dbHelper .getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        // The code chosen here decides the extra filter; the caller's selection and selectionArgs
        // are passed to the builder separately and ANDed with it.
        switch (URL_MATCHER.match(uri))
        {
            case OOHJOBSYSTEMS:
                qb.setTables(TABLE_NAME);
                qb.setProjectionMap(OOHJOBSYSTEMS_PROJECTION_MAP);
                break;
            case OOHJOBSYSTEMS__ID:
                qb.setTables(TABLE_NAME);
                // For .../oohjobsystems/15 this adds _id=15; the digits-only match keeps the
                // segment numeric.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case OOHJOBSYSTEMS_JOBNUMBER:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("jobnumber=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case OOHJOBSYSTEMS_SYSTEMNUMBER:
                qb.setTables(TABLE_NAME);
                // sqlEscapeString quotes the segment and doubles any single quote, so 12 becomes
                // systemnumber='12'.
                qb.appendWhere("systemnumber=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case OOHJOBSYSTEMS_SYSTEMDESC:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("systemdesc=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        String setOrderBy = null;

        // An empty or null sort order becomes _id ASC, so results come back in ascending _id order
        // by default.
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

        // The cursor observes this URI and those beneath it, so a notifyChange from a write here
        // lets its observers requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        // The whole-table URI is reported as a directory type; the id URI and the three
        // column-value URIs all return the item type.
        switch (URL_MATCHER.match(uri))
        {
            case OOHJOBSYSTEMS:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.oohjobsystems";

            case OOHJOBSYSTEMS__ID:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.oohjobsystems";

            case OOHJOBSYSTEMS_JOBNUMBER:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.oohjobsystems";

            case OOHJOBSYSTEMS_SYSTEMNUMBER:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.oohjobsystems";

            case OOHJOBSYSTEMS_SYSTEMDESC:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.oohjobsystems";

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // A private copy of the values is what gets inserted, or an empty set when null is passed.
        ContentValues values =
            (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();

        // Insert is defined only on the whole-table URI; an id or column-value URI throws here.
        switch (URL_MATCHER.match(uri))
        {
            case OOHJOBSYSTEMS:
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // _ID is the null-column hack: with an empty values set, SQLite inserts an explicit NULL
        // into _id instead of failing on an empty column list.
        long rowId = db.insert(TABLE_NAME, _ID, values);

        // insert returns -1 on error; a new id such as 9 produces .../oohjobsystems/9, which is
        // notified and returned, and any other result ends in SQLException.
        if (rowId > 0)
        {
            Uri oohjobsystemsUri =
                ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(oohjobsystemsUri, null);
            return oohjobsystemsUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // The whole-table case hands the caller's where straight to SQLite, where null removes all
        // rows. Each other case prefixes its URI filter and wraps the caller's clause in
        // parentheses, e.g. jobnumber='J100' AND (systemnumber=?).
        switch (URL_MATCHER.match(uri))
        {
            case OOHJOBSYSTEMS:
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case OOHJOBSYSTEMS__ID:
                String this_id = uri.getPathSegments().get(1);
                count = db.delete(TABLE_NAME, "_id=" + this_id
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_JOBNUMBER:
                String JobNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME, "jobnumber=" + JobNumber
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_SYSTEMNUMBER:
                String SystemNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME, "systemnumber=" + SystemNumber
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_SYSTEMDESC:
                String SystemDesc = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME, "systemdesc=" + SystemDesc
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Observers of the requested URI are notified whether or not any row was removed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;

        // Applies the same URI-to-filter rules as delete, but to db.update with the given values;
        // the count is the number of rows changed.
        switch (URL_MATCHER.match(uri))
        {
            case OOHJOBSYSTEMS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case OOHJOBSYSTEMS__ID:
                String this_id = uri.getPathSegments().get(1);
                count = db.update(TABLE_NAME, values, "_id=" + this_id
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_JOBNUMBER:
                String JobNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values, "jobnumber=" + JobNumber
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_SYSTEMNUMBER:
                String SystemNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values, "systemnumber=" + SystemNumber
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            case OOHJOBSYSTEMS_SYSTEMDESC:
                String SystemDesc = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values, "systemdesc=" + SystemDesc
            + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Runs after the update for every matched URI, even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);

       return count;
    }
}
