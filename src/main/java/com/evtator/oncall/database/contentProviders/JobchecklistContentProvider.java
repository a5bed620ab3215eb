/*
 * Exposes the jobchecklist SQLite table through an Android ContentProvider, so callers read and
 * change checklist rows by URI instead of by raw SQL. A static UriMatcher maps each URI shape to
 * an integer code: the whole table, one row by numeric _id, or all rows whose named column equals
 * the last path segment. The query, delete and update methods switch on that code to build a WHERE
 * fragment, then AND in any caller selection; insert accepts only the whole-table URI. The
 * database comes from a shared DBOpenHelper fetched in onCreate, which the platform calls before
 * the other methods. Every write that returns notifies observers of the affected URI.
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

public class JobchecklistContentProvider extends ContentProvider {

    /**
     * Table name used by every SQL call; it is already lowercase, so the toLowerCase calls below
     * leave the URI path as "jobchecklist".
     */
    private static final String TABLE_NAME = "jobchecklist";

    /**
     * Column names, used as ContentValues keys by callers and as the left side of the WHERE
     * clauses this provider builds from field URIs.
     */
    public static final String _ID = "_id";
    public static final String JOBNUMBER = "JobNumber";
    public static final String CHECKLISTNUMBER = "CheckListNumber";
    public static final String CHECKLISTCODE = "CheckListCode";
    public static final String TEXT = "Text";
    public static final String TEXTREQUIRED = "TextRequired";
    public static final String CHECKED = "Checked";
    public static final String CHECKLISTCODETYPE = "ChecklistCodeType";
    public static final String DATECHECKED = "DateChecked";

    /**
     * Every URI below is built from this authority; it must match the authority the provider is
     * registered under for the resolver to route calls here.
     */
    public static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobchecklistcontentprovider";
    /**
     * Applied by query whenever the caller passes a null or empty sortOrder.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * Same path as CONTENT_URI, so it addresses the whole table; appending a numeric id gives the
     * single-row form matched as JOBCHECKLIST__ID.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
    /**
     * Field URIs are filter prefixes: a caller appends the value as one more segment, e.g.
     * .../jobchecklist/jobnumber/J100, which selects rows where JobNumber equals 'J100'. Used
     * bare, without that segment, the path matches nothing and every method throws
     * IllegalArgumentException.
     */
    public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "jobnumber");
    public static final Uri CHECKLISTNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "checklistnumber");
    public static final Uri CHECKLISTCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "checklistcode");
    public static final Uri TEXT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "text");
    public static final Uri TEXTREQUIRED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "textrequired");
    public static final Uri CHECKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "checked");
    public static final Uri CHECKLISTCODETYPE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "checklistcodetype");
    public static final Uri DATECHECKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/" + "datechecked");
    /**
     * Match codes returned by URL_MATCHER; adding a URI shape needs a new code here, an addURI
     * line, and a case in query, getType, delete and update.
     */
    private static final int JOBCHECKLIST = 1;
    private static final int JOBCHECKLIST__ID = 2;
    private static final int JOBCHECKLIST_JOBNUMBER = 3;
    private static final int JOBCHECKLIST_CHECKLISTNUMBER = 4;
    private static final int JOBCHECKLIST_CHECKLISTCODE = 5;
    private static final int JOBCHECKLIST_TEXT = 6;
    private static final int JOBCHECKLIST_TEXTREQUIRED = 7;
    private static final int JOBCHECKLIST_CHECKED = 8;
    private static final int JOBCHECKLIST_CHECKLISTCODETYPE = 9;
    private static final int JOBCHECKLIST_DATECHECKED = 10;
    /**
     * NO_MATCH makes unknown URIs return -1, which falls to each method's default branch and
     * throws.
     */
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Maps the public column names to lowercase SQL names; SQLite column names ignore case, so
     * both spellings refer to the same columns.
     */
    private static HashMap<String, String> JOBCHECKLIST_PROJECTION_MAP;

    static {
        // "#" accepts only a numeric segment and "*" any text, so "jobchecklist/7" is a row id
        // while "jobchecklist/checked/1" is a field filter; the two shapes differ in segment count
        // and cannot collide.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), JOBCHECKLIST);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", JOBCHECKLIST__ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "jobnumber" + "/*", JOBCHECKLIST_JOBNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "checklistnumber" + "/*", JOBCHECKLIST_CHECKLISTNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "checklistcode" + "/*", JOBCHECKLIST_CHECKLISTCODE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "text" + "/*", JOBCHECKLIST_TEXT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "textrequired" + "/*", JOBCHECKLIST_TEXTREQUIRED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "checked" + "/*", JOBCHECKLIST_CHECKED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "checklistcodetype" + "/*", JOBCHECKLIST_CHECKLISTCODETYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/" + "datechecked" + "/*", JOBCHECKLIST_DATECHECKED);

        // Filled once at class load; only query's whole-table case installs it on the builder.
        JOBCHECKLIST_PROJECTION_MAP = new HashMap<String, String>();
        JOBCHECKLIST_PROJECTION_MAP.put(_ID, "_id");
        JOBCHECKLIST_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
        JOBCHECKLIST_PROJECTION_MAP.put(CHECKLISTNUMBER, "checklistnumber");
        JOBCHECKLIST_PROJECTION_MAP.put(CHECKLISTCODE, "checklistcode");
        JOBCHECKLIST_PROJECTION_MAP.put(TEXT, "text");
        JOBCHECKLIST_PROJECTION_MAP.put(TEXTREQUIRED, "textrequired");
        JOBCHECKLIST_PROJECTION_MAP.put(CHECKED, "checked");
        JOBCHECKLIST_PROJECTION_MAP.put(CHECKLISTCODETYPE, "checklistcodetype");
        JOBCHECKLIST_PROJECTION_MAP.put(DATECHECKED, "datechecked");
    }

    /**
     * Shared helper set in onCreate; every other method dereferences it.
     */
    private DBOpenHelper dbHelper;

    /**
     * Returns false when no helper is obtained, which tells the platform the provider failed to
     * start.
     */
    @Override
    public boolean onCreate() {
        dbHelper = DBOpenHelper.getInstance(getContext());
        return (dbHelper == null) ? false : true;
    }

    /**
     * The URI fixes the table and an optional equality filter, and the caller's projection,
     * selection, selectionArgs and sort order are applied on top. Example:
     * .../jobchecklist/checked/1 with selection "JobNumber=?" and args ["J100"] runs roughly
     * SELECT ... FROM jobchecklist WHERE (Checked='1') AND (JobNumber=?) ORDER BY _id ASC.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrder = DEFAULT_SORT_ORDER;

        switch (URL_MATCHER.match(uri)) {
            case JOBCHECKLIST:
                qb.setTables(TABLE_NAME);
                // With the map installed, requested column names are rewritten through it; the
                // other cases set no map, so their projection names reach SQL as given.
                qb.setProjectionMap(JOBCHECKLIST_PROJECTION_MAP);
                break;
            case JOBCHECKLIST__ID:
                qb.setTables(TABLE_NAME);
                // Segment 0 is "jobchecklist" and segment 1 the id; "#" guarantees digits, so
                // .../jobchecklist/42 adds _id=42.
                qb.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            case JOBCHECKLIST_JOBNUMBER:
                qb.setTables(TABLE_NAME);
                // Segment 2 is the value after the column segment; sqlEscapeString wraps it in
                // single quotes and doubles embedded quotes, so O'Neil becomes 'O''Neil' and is
                // compared as a string literal.
                qb.appendWhere(JOBNUMBER + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_CHECKLISTNUMBER:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CHECKLISTNUMBER + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_CHECKLISTCODE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CHECKLISTCODE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_TEXT:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(TEXT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_TEXTREQUIRED:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(TEXTREQUIRED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_CHECKED:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CHECKED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_CHECKLISTCODETYPE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(CHECKLISTCODETYPE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case JOBCHECKLIST_DATECHECKED:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(DATECHECKED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Both null and "" keep the _id ASC default.
        if (!TextUtils.isEmpty(sortOrder)) {
            defaultOrder = sortOrder;
        }

        // No GROUP BY or HAVING; rows are narrowed only by the URI filter and the caller's
        // selection.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, defaultOrder);
        // Registers the cursor on the request URI so a later notifyChange on it, or on a
        // descendant such as a new row URI under CONTENT_URI, lets observers requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Reports the dir MIME type for the whole-table URI and the item type for every other matched
     * shape, including the field filters; unknown URIs throw as in the other methods.
     */
    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
            case JOBCHECKLIST:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST__ID:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_JOBNUMBER:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_CHECKLISTNUMBER:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_CHECKLISTCODE:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_TEXT:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_TEXTREQUIRED:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_CHECKED:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_CHECKLISTCODETYPE:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            case JOBCHECKLIST_DATECHECKED:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.jobchecklist";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Only the whole-table URI is accepted; any id or field URI throws before the database is
     * touched.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values;
        // Values are copied into a new ContentValues so the caller's object is left as passed, and
        // null becomes an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        switch (URL_MATCHER.match(uri)) {
            case JOBCHECKLIST:
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Passing _ID as the null-column hack lets an empty ContentValues still produce a valid
        // INSERT, naming _id with a NULL value.
        long rowId = db.insert(TABLE_NAME, _ID, values);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts; the result is
        // CONTENT_URI plus the id, e.g. .../jobchecklist/15, which observers are told about and
        // the caller gets back.
        if (rowId > 0) {
            Uri jobNumberUri = ContentUris.withAppendedId(
                    CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(jobNumberUri, null);
            return jobNumberUri;
        }

        // Insert failure is reported by exception, never by a null return.
        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Builds where_cond from the URI the same way query does, then deletes and returns the number
     * of rows removed.
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // An empty where_cond marks the whole-table case for the combining step below.
        String where_cond = "";
        String id = "";
        // Example: .../jobchecklist/jobnumber/J100 with where "Checked=1" deletes with
        // JobNumber='J100' AND (Checked=1); the whole-table URI with a null where removes every
        // row in the table.
        switch (URL_MATCHER.match(uri)) {
            case JOBCHECKLIST:
                break;
            case JOBCHECKLIST__ID:
                id = uri.getPathSegments().get(1);
                // The digits-only match of "#" keeps this unquoted id numeric.
                where_cond = _ID + "=" + id;
                break;
            case JOBCHECKLIST_JOBNUMBER:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = JOBNUMBER + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTNUMBER:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTNUMBER + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTCODE:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTCODE + "=" + id;
                break;
            case JOBCHECKLIST_TEXT:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = TEXT + "=" + id;
                break;
            case JOBCHECKLIST_TEXTREQUIRED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = TEXTREQUIRED + "=" + id;
                break;
            case JOBCHECKLIST_CHECKED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKED + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTCODETYPE:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTCODETYPE + "=" + id;
                break;
            case JOBCHECKLIST_DATECHECKED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = DATECHECKED + "=" + id;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The whole-table URI uses the caller's selection unchanged
        int rowsDeleted = db.delete(TABLE_NAME,
                TextUtils.isEmpty(where_cond) ? where
                        : where_cond + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""),
                whereArgs);
        // Observers of the request URI are notified even when zero rows were removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Uses the same URI-to-filter mapping as delete and combines it with the caller's where in the
     * same way, returning the number of rows changed.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where_cond = "";
        String id = "";
        // Example: .../jobchecklist/42 with values {Checked: 1} and no where changes only the row
        // whose _id is 42; the whole-table URI with a null where applies the values to every row.
        switch (URL_MATCHER.match(uri)) {
            case JOBCHECKLIST:
                break;
            case JOBCHECKLIST__ID:
                id = uri.getPathSegments().get(1);
                where_cond = _ID + "=" + id;
                break;
            case JOBCHECKLIST_JOBNUMBER:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = JOBNUMBER + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTNUMBER:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTNUMBER + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTCODE:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTCODE + "=" + id;
                break;
            case JOBCHECKLIST_TEXT:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = TEXT + "=" + id;
                break;
            case JOBCHECKLIST_TEXTREQUIRED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = TEXTREQUIRED + "=" + id;
                break;
            case JOBCHECKLIST_CHECKED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKED + "=" + id;
                break;
            case JOBCHECKLIST_CHECKLISTCODETYPE:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = CHECKLISTCODETYPE + "=" + id;
                break;
            case JOBCHECKLIST_DATECHECKED:
                id = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                where_cond = DATECHECKED + "=" + id;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The whole-table URI uses the caller's selection unchanged
        int rowsUpdated = db.update(TABLE_NAME, values,
                TextUtils.isEmpty(where_cond) ? where
                        : where_cond + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
        // As in delete, observers are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
