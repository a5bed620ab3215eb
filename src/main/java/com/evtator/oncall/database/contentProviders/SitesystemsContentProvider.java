/*
 * Exposes the SQLite table "sitesystems" to other components through a ContentProvider, turning
 * content URIs into SQL against the table. A static UriMatcher sorts each incoming URI into a
 * whole-table code, a numeric-row code or one of four column-value codes. query, delete and update
 * then build a WHERE clause from the matched path segment, joined by AND to any caller selection.
 * insert accepts only the whole-table URI. Every method reaches the database through dbHelper,
 * which onCreate must set before any of them runs. Writes notify observers of the URI so that
 * cursors registered in query can refresh.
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

public class SitesystemsContentProvider extends ContentProvider {
    /**
     * Table contents provider
     */
    private DBOpenHelper dbHelper;
    private static final String TABLE_NAME = "sitesystems";

    /**
     * Database specific constant declarations
     */
    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.sitesystemscontentprovider";

    /**
     * uri's for different queries
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    /**
     * Equals CONTENT_URI, because the table name is already lower case, so it matches the
     * whole-table code rather than a single row.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    public static final Uri SITEID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/siteid");
    public static final Uri SYSTEMNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/systemno");
    public static final Uri SYSTEMDESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/systemdescription");
    public static final Uri LASTEDITDATETIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/lasteditdatetime");

    /**
     * Default sort order for the table sitesystems
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * uri type declaration for different queries of table sitesystems
     */
    private static final int SITESYSTEMS = 1;
    /**
     * Match codes used by every switch below; an unmatched URI yields UriMatcher.NO_MATCH and
     * falls to each default branch, which throws IllegalArgumentException.
     */
    private static final int SITESYSTEMS__ID = 2;
    private static final int SITESYSTEMS_SITEID = 3;
    private static final int SITESYSTEMS_SYSTEMNO = 4;
    private static final int SITESYSTEMS_SYSTEMDESCRIPTION = 5;
    private static final int SITESYSTEMS_LASTEDITDATETIME = 6;
    /**
     * Shared by all instances and filled once in the static block below, so every method sees the
     * same URI-to-code mapping.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SITESYSTEMS);
        // "#" matches only a numeric segment, so the row id later inlined into SQL is digits only.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", SITESYSTEMS__ID);
        // "*" matches any text in one segment; that text is escaped with sqlEscapeString before it
        // enters a WHERE clause.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/siteid/*", SITESYSTEMS_SITEID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/systemno/*", SITESYSTEMS_SYSTEMNO);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/systemdescription/*", SITESYSTEMS_SYSTEMDESCRIPTION);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/lasteditdatetime/*", SITESYSTEMS_LASTEDITDATETIME);

    }

    /**
     * Projection map for the table sitesystems
     */
    private static HashMap<String, String> SITESYSTEMS_PROJECTION_MAP;
    /**
     * Column definition for the table sitesystems
     */
    public static final String _ID = "_id";
    /**
     * Public column names are mixed case, while the projection map and the inline filters use
     * lower case; SQLite treats column names case-insensitively, so both refer to the same
     * columns.
     */
    public static final String SITEID = "SiteID";
    public static final String SYSTEMNO = "SystemNo";
    public static final String SYSTEMDESCRIPTION = "SystemDescription";
    public static final String LASTEDITDATETIME = "LastEditDateTime";

    static {
        // Maps the names a caller may put in a projection to the lower-case names used in SQL;
        // only the whole-table query case installs it.
        SITESYSTEMS_PROJECTION_MAP = new HashMap<String, String>();
        SITESYSTEMS_PROJECTION_MAP.put(_ID, "_id");
        SITESYSTEMS_PROJECTION_MAP.put(SITEID, "siteid");
        SITESYSTEMS_PROJECTION_MAP.put(SYSTEMNO, "systemno");
        SITESYSTEMS_PROJECTION_MAP.put(SYSTEMDESCRIPTION, "systemdescription");
        SITESYSTEMS_PROJECTION_MAP.put(LASTEDITDATETIME, "lasteditdatetime");
    }

    /**
     * Constructor
     */
    public SitesystemsContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // Uses the shared helper; returning false when it is null tells the framework the provider
        // failed to start.
        dbHelper = DBOpenHelper.getInstance(getContext());
        return (dbHelper == null) ? false : true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder per call, so WHERE fragments appended here never leak into another
        // request.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qB = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(uri)) {
            case SITESYSTEMS:
                qB.setTables(TABLE_NAME);
                qB.setProjectionMap(SITESYSTEMS_PROJECTION_MAP);
                break;

            case SITESYSTEMS__ID:
                qB.setTables(TABLE_NAME);
                // Path segments for ".../sitesystems/12" are ["sitesystems", "12"], so index 1 is
                // the row id, giving "_id=12".
                qB.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;

            case SITESYSTEMS_SITEID:
                qB.setTables(TABLE_NAME);
                // For ".../sitesystems/siteid/A1" the segments are ["sitesystems", "siteid",
                // "A1"], so index 2 is the value, giving "siteid='A1'"; sqlEscapeString adds the
                // quotes and doubles any quote inside.
                qB.appendWhere("siteid=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SITESYSTEMS_SYSTEMNO:
                qB.setTables(TABLE_NAME);
                qB.appendWhere("systemno=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SITESYSTEMS_SYSTEMDESCRIPTION:
                qB.setTables(TABLE_NAME);
                qB.appendWhere("systemdescription=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case SITESYSTEMS_LASTEDITDATETIME:
                qB.setTables(TABLE_NAME);
                qB.appendWhere("lasteditdatetime=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // The appended WHERE is ANDed with the caller's selection; a null or empty sortOrder falls
        // back to "_id ASC".
        Cursor c = qB.query(db, projection, selection, selectionArgs, null, null, TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);
        // Registers the cursor for changes on the requested URI, so a later notifyChange from
        // insert, update or delete can prompt observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Code 1 reports a directory type; codes 2 to 6 report an item type; anything else throws.
        switch (URL_MATCHER.match(uri)) {
            case SITESYSTEMS:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;

            case SITESYSTEMS__ID:
            case SITESYSTEMS_SITEID:
            case SITESYSTEMS_SYSTEMNO:
            case SITESYSTEMS_SYSTEMDESCRIPTION:
            case SITESYSTEMS_LASTEDITDATETIME:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Works on a copy, so the caller's ContentValues are not modified; a null argument becomes
        // an empty set.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
        String table;

        switch (URL_MATCHER.match(uri)) {
            case SITESYSTEMS:
                table = TABLE_NAME;
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // With empty values, the _id column is named as the null-column hack so SQLite still gets
        // a valid INSERT; db.insert returns -1 on failure.
        long rowId = db.insert(table, _ID, values);

        // A positive row id means success; for row 7 the returned URI is ".../sitesystems/7",
        // which matches the numeric-row pattern in query.
        if (rowId > 0) {
            Uri itemUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(itemUri, null);
            return itemUri;
        }

        // Reached when db.insert reports failure, so callers get an exception instead of a null
        // URI.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        String where;
        int count;

        switch (URL_MATCHER.match(uri)) {
            case SITESYSTEMS:
                // The whole-table case passes the selection through unchanged; a null selection
                // lets db.delete remove every row.
                table = TABLE_NAME;
                where = selection;
                break;

            case SITESYSTEMS__ID:
                table = TABLE_NAME;
                // The row id is digits only, as guaranteed by the "#" pattern, so it is inlined
                // without escaping.
                String recordId = uri.getPathSegments().get(1);

                where = _ID + "=" + recordId + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SITEID:
                table = TABLE_NAME;
                String siteid = uri.getPathSegments().get(2);
                siteid = DatabaseUtils.sqlEscapeString(siteid);
                where = "siteid=" + siteid + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SYSTEMNO:
                table = TABLE_NAME;
                String systemno = uri.getPathSegments().get(2);
                systemno = DatabaseUtils.sqlEscapeString(systemno);
                where = "systemno=" + systemno + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SYSTEMDESCRIPTION:
                table = TABLE_NAME;
                String systemdescription = uri.getPathSegments().get(2);
                systemdescription = DatabaseUtils.sqlEscapeString(systemdescription);
                where = "systemdescription=" + systemdescription + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_LASTEDITDATETIME:
                table = TABLE_NAME;
                String lasteditdatetime = uri.getPathSegments().get(2);
                lasteditdatetime = DatabaseUtils.sqlEscapeString(lasteditdatetime);
                where = "lasteditdatetime=" + lasteditdatetime + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Path values are inlined, so selectionArgs bind only to "?" placeholders in the caller's
        // selection; for example siteid A1 with selection "systemno=?" gives "siteid='A1' AND
        // (systemno=?)".
        count = db.delete(table, where, selectionArgs);
        // Notifies on the request URI even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String table;
        String where;
        int count;

        switch (URL_MATCHER.match(uri)) {
            // Same WHERE construction as delete; a null selection here updates every row of the
            // table.
            case SITESYSTEMS:
                table = TABLE_NAME;
                where = selection;
                break;

            case SITESYSTEMS__ID:
                table = TABLE_NAME;
                String recordId = uri.getPathSegments().get(1);
                where = _ID + "=" + recordId + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SITEID:
                table = TABLE_NAME;
                String siteid = uri.getPathSegments().get(2);
                siteid = DatabaseUtils.sqlEscapeString(siteid);
                where = "siteid=" + siteid + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SYSTEMNO:
                table = TABLE_NAME;
                String systemno = uri.getPathSegments().get(2);
                systemno = DatabaseUtils.sqlEscapeString(systemno);
                where = "systemno=" + systemno + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_SYSTEMDESCRIPTION:
                table = TABLE_NAME;
                String systemdescription = uri.getPathSegments().get(2);
                systemdescription = DatabaseUtils.sqlEscapeString(systemdescription);
                where = "systemdescription=" + systemdescription + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            case SITESYSTEMS_LASTEDITDATETIME:
                table = TABLE_NAME;
                String lasteditdatetime = uri.getPathSegments().get(2);
                lasteditdatetime = DatabaseUtils.sqlEscapeString(lasteditdatetime);
                where = "lasteditdatetime=" + lasteditdatetime + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ')' : "");
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Returns the number of rows changed; the values use the caller's keys as given, with no
        // projection-map translation.
        count = db.update(table, values, where, selectionArgs);
        // Notifies observers of the request URI, matching the behaviour of delete.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


}
