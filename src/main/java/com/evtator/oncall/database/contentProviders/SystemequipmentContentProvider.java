/*
 * Exposes the systemequipment SQLite table through Android's ContentProvider interface, so callers
 * reach rows by URI instead of by SQL. A static UriMatcher turns each URI shape into an integer
 * code: the whole table, a numeric row id, or a column name followed by a value. query, update,
 * delete and getType each switch on that code and build a WHERE clause from the URI's path
 * segments, while insert accepts only the whole-table URI. The database comes from the
 * DBOpenHelper obtained in onCreate, which the framework runs before any other call. After each
 * write the provider notifies observers of the URI, so cursors registered in query can refresh.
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
import java.util.Locale;

/**
 * The static block ties each name in Fields to a URI pattern and a projection-map entry, and every
 * CRUD method depends on those tables being filled in the same static initializer.
 */
public class SystemequipmentContentProvider extends ContentProvider {

    // Constants

    /**
     *  Table Name
     */
    public static final String TABLE_NAME = "systemequipment";


    /**
     *  Provider authority
     */
    public static final String AUTHORITY = "com.evtator.oncall.contentProviders.systemequipmentcontentprovider";

    /**
     *  Sort order used when the caller gives none
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";


    // Uri address for connection

     /**
       * URI address for operation with the table's records
        */
      public static final Uri CONTENT_URI = Uri.parse("content://"
              + AUTHORITY + "/" + TABLE_NAME);

      /**
       * URI address for operation with the table's field "_id"
       */
      public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"
              + AUTHORITY + "/" + TABLE_NAME);

        /**
         * Base path of the URI addresses for operation with single fields
         */
        private static final String URI_FIELD_BASE_PATH =
                "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase(Locale.UK) + "/";

        /**
         * URI address for operation with the table's field "JobNumber" by equal.
         */
        public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/jobnumber");

        /**
         * URI address for operation with the table's field "EquipNumber" by equal.
         */
        public static final Uri EQUIPNUMBER_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/equipnumber");

        /**
         * URI address for operation with the table's field "ProdCode" by equal.
         */
        public static final Uri PRODCODE_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/prodcode");

        /**
         * URI address for operation with the table's field "Description" by equal.
         */
        public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/description");

        /**
         * URI address for operation with the table's field "Quantity" by equal.
         */
        public static final Uri QUANTITY_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/quantity");

        /**
         * URI address for operation with the table's field "SerialNo" by equal.
         */
        public static final Uri SERIALNO_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/serialno");

        /**
         * URI address for operation with the table's field "WarrantyDate" by equal.
         */
        public static final Uri WARRANTYDATE_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/warrantydate");

        /**
         * URI address for operation with the table's field "Location" by equal.
         */
        public static final Uri LOCATION_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/location");

        /**
         * URI address for operation with the table's field "Zone" by equal.
         */
        public static final Uri ZONE_FIELD_CONTENT_URI = Uri.parse("content://"
                + AUTHORITY + "/" + TABLE_NAME + "/zone");



    public static final Uri MAINTSEQNO_FIELD_CONTENT_URI = Uri.parse(URI_FIELD_BASE_PATH + Fields.MAINTSEQNO.toLowerCase(Locale.UK));
    /**
     * Codes returned by the UriMatcher for each URI pattern
     */
    private static final int SYSTEMEQUIPMENT = 1;
    private static final int SYSTEMEQUIPMENT__ID = 2;
    private static final int SYSTEMEQUIPMENT_JOBNUMBER = 3;
    private static final int SYSTEMEQUIPMENT_EQUIPNUMBER = 4;
    private static final int SYSTEMEQUIPMENT_PRODCODE = 5;
    private static final int SYSTEMEQUIPMENT_DESCRIPTION = 6;
    private static final int SYSTEMEQUIPMENT_QUANTITY = 7;
    private static final int SYSTEMEQUIPMENT_SERIALNO = 8;
    private static final int SYSTEMEQUIPMENT_WARRANTYDATE = 9;
    private static final int SYSTEMEQUIPMENT_LOCATION = 10;
    private static final int SYSTEMEQUIPMENT_ZONE = 11;
    private static final int SYSTEMEQUIPMENT_MAINTSEQNO = 12;
    private static final int SYSTEMEQUIPMENT_MAINTSEQNOTWO = 13;

    /**
     * Projection map used to select columns from the database
     */
    private static HashMap<String, String> SYSTEMEQUIPMENT_PROJECTION_MAP;

    /**
     * A UriMatcher instance
     */
    private static final UriMatcher URL_MATCHER;

    // Static initializer
    static {
        // With NO_MATCH as the root code, a URI that fits no pattern returns -1, and query,
        // update, delete, insert and getType all answer it with IllegalArgumentException.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        /**
         * The calls to addURI() go here, for all of the content URI patterns that
         * the provider should recognize.
         * All paths added to the UriMatcher have a corresponding code to return
         * when a match is found.
         */
        // URI pattern on the specified database table
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SYSTEMEQUIPMENT);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", SYSTEMEQUIPMENT__ID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber" + "/*", SYSTEMEQUIPMENT_JOBNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/equipnumber" + "/*", SYSTEMEQUIPMENT_EQUIPNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/prodcode" + "/*", SYSTEMEQUIPMENT_PRODCODE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/description" + "/*", SYSTEMEQUIPMENT_DESCRIPTION);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/quantity" + "/*", SYSTEMEQUIPMENT_QUANTITY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/serialno" + "/*", SYSTEMEQUIPMENT_SERIALNO);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/warrantydate" + "/*", SYSTEMEQUIPMENT_WARRANTYDATE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/location" + "/*", SYSTEMEQUIPMENT_LOCATION);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/zone" + "/*", SYSTEMEQUIPMENT_ZONE);
        URL_MATCHER.addURI(AUTHORITY, buildUriPath(Fields.MAINTSEQNO), SYSTEMEQUIPMENT_MAINTSEQNO);
        URL_MATCHER.addURI(AUTHORITY, buildUriPath(Fields.MAINTSEQNOTWO), SYSTEMEQUIPMENT_MAINTSEQNOTWO);

        // Keys are the column names callers may ask for in a projection, and values are the SQL
        // names actually selected; when the projection is null the builder selects every value in
        // this map, so a column left out here is missing from whole-table results.
        SYSTEMEQUIPMENT_PROJECTION_MAP = new HashMap<String, String>();
        // SQLite column names are case-insensitive, so the lowercase values such as "jobnumber"
        // select the same columns as the mixed-case keys such as "JobNumber".
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields._ID, "_id");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.JOBNUMBER, "jobnumber");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.EQUIPNUMBER, "equipnumber");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.PRODCODE, "prodcode");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.DESCRIPTION, "description");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.QUANTITY, "quantity");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.SERIALNO, "serialno");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.WARRANTYDATE, "warrantydate");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.LOCATION, "location");
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.ZONE, "zone");

        // MAINTSEQNO is lowercased to "maintseqno" in the same way as the hand-written entries
        // above.
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.MAINTSEQNO, Fields.MAINTSEQNO.toLowerCase(Locale.UK));
        // These three entries map each name to itself unchanged, which SQLite resolves to the same
        // column regardless of case.
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.MAINTSEQNOTWO, Fields.MAINTSEQNOTWO);
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.WarrantyType, SystemequipmentContentProvider.Fields.WarrantyType);
        SYSTEMEQUIPMENT_PROJECTION_MAP.put(SystemequipmentContentProvider.Fields.AssetNo, SystemequipmentContentProvider.Fields.AssetNo);
    }

    /**
     * Database helper
     */
    private DBOpenHelper dbHelper;

    /**
     * The framework calls this on the main thread before any query or write, so dbHelper is set
     * before the CRUD methods read it.
     */
    @Override
    public boolean onCreate() {
        dbHelper = DBOpenHelper.getInstance(getContext());
        // Returning false reports that the provider failed to start, which happens only when
        // getInstance gives back null.
        return (dbHelper == null) ? false : true;
    }


    /**
     * The content provider must also be able to return the MIME type of any
     * content URI that it can handle
     *
     * @param uri Uri value of the table
     * @return MIME type
     */
    @Override
    public String getType(Uri uri) {
        /**
         * Choose the MIME type based on the incoming URI pattern
         */
        switch (URL_MATCHER.match(uri)) {
            // Only the bare table URI is reported as a directory of rows.
            case SYSTEMEQUIPMENT:
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.systemequipment";
            // Every narrower pattern, the numeric id and each column-value URI, shares the
            // single-item MIME type.
            case SYSTEMEQUIPMENT__ID:
            case SYSTEMEQUIPMENT_JOBNUMBER:
            case SYSTEMEQUIPMENT_EQUIPNUMBER:
            case SYSTEMEQUIPMENT_PRODCODE:
            case SYSTEMEQUIPMENT_DESCRIPTION:
            case SYSTEMEQUIPMENT_QUANTITY:
            case SYSTEMEQUIPMENT_SERIALNO:
            case SYSTEMEQUIPMENT_WARRANTYDATE:
            case SYSTEMEQUIPMENT_LOCATION:
            case SYSTEMEQUIPMENT_ZONE:
            case SYSTEMEQUIPMENT_MAINTSEQNO:
            case SYSTEMEQUIPMENT_MAINTSEQNOTWO:
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.systemequipment";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    /**
     * Here is an override of the handler query() of ContentProvider,
     * which responds to the query to the table received from the client
     *
     * @param uri             Uri address of the query on the table
     * @param projection      Columns to be returned with the query
     * @param selection       Query filter condition WHERE
     * @param selectionArgs   Filter arguments WHERE.
     * @param sortOrder       Sorting Records
     * @return Query results
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Open read connection to database
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // The builder collects the table, the extra WHERE text and, for the whole-table case only,
        // the projection map, then writes the SELECT in one step at the query call.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // In every case but SYSTEMEQUIPMENT no projection map is set, so the caller's projection
        // passes to SQL unchecked, and a null projection there selects all columns.
        switch (URL_MATCHER.match(uri)) {
            case SYSTEMEQUIPMENT:
                qb.setTables(TABLE_NAME);
                // With the map set, a requested column that is not a key in it is rejected by the
                // builder instead of being passed through.
                qb.setProjectionMap(SYSTEMEQUIPMENT_PROJECTION_MAP);
                break;
            case SYSTEMEQUIPMENT__ID:
                /**
                 * If the incoming URI is for single SYSTEMEQUIPMENT record,
                 * then we have also received the record id in the uri
                 */
                qb.setTables(TABLE_NAME);
                // The id is spliced in unquoted, relying on the "#" pattern to admit digits only;
                // for .../systemequipment/15 with selection "zone=?" the builder produces WHERE
                // (_id=15) AND (zone=?).
                qb.appendWhere(SystemequipmentContentProvider.Fields._ID + "="
                        + uri.getPathSegments().get(1));
                break;
            case SYSTEMEQUIPMENT_JOBNUMBER:
                qb.setTables(TABLE_NAME);
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so segment O'Brien becomes 'O''Brien' and the clause reads
                // jobnumber='O''Brien'.
                qb.appendWhere("jobnumber" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_EQUIPNUMBER:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("equipnumber" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_PRODCODE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("prodcode" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_DESCRIPTION:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("description" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_QUANTITY:
                qb.setTables(TABLE_NAME);
                // The value is compared as a quoted string like the others; no numeric conversion
                // happens in this method.
                qb.appendWhere("quantity" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_SERIALNO:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("serialno" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_WARRANTYDATE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("warrantydate" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_LOCATION:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("location" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_ZONE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere("zone" + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNO:
                qb.setTables(TABLE_NAME);
                // Fields.MAINTSEQNO is the mixed-case "MaintSeqNo", which SQLite treats as the
                // same column as the lowercase name used in the projection map.
                qb.appendWhere(Fields.MAINTSEQNO + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNOTWO:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(Fields.MAINTSEQNOTWO + "="
                        + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;
            default:
                // Reached for any URI without a code, including ones with a wrong authority or an
                // extra path segment.
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                null, null, TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);


        /**
         * Tell the cursor what uri to watch, so it knows when its source data changes
         */
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The cursor is returned open and watching the request URI; closing it is the caller's
        // job.
        return c;
    }


    /**
     * Perform insert record in the one case table
     *
     * @param uri                   Uri address of the table
     * @param initialValues         List of the fields and the corresponding values to insert
     * @return Uri value for the inserted record
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        long rowId;
        // Open database connection with write permission
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        /**
         * If the incoming values map is not null, use it for the new values.
         * Otherwise, create a new value map
         */
        if (initialValues != null) {
            // Copying means the primary-key fallback and the insert below work on a separate
            // ContentValues rather than the caller's object.
            values = new ContentValues(initialValues);
        } else {
            // A null map becomes an empty one, so the insert still runs and adds a row of
            // defaults.
            values = new ContentValues();
        }

        /**
         * Inserts are only accepted on the whole-table URI
         */
        if (URL_MATCHER.match(uri) != SYSTEMEQUIPMENT) {
            // Inserting through an id or column-value URI is rejected here, after the database has
            // already been opened.
            throw new IllegalArgumentException("Unknown URL " + uri);
        }


        // Passing _id as the null-column hack lets an empty ContentValues still form a valid
        // INSERT, which names _id with a NULL value.
        rowId = db.insert(TABLE_NAME, SystemequipmentContentProvider.Fields._ID, values);

        // SQLiteDatabase.insert returns -1 on failure, and this check counts only positive row ids
        // as success.
        if (rowId > 0) {

            Uri scheduleUri = ContentUris.withAppendedId(SystemequipmentContentProvider.CONTENT_URI, rowId);

            // Observers are told about the new row's URI; those registered on CONTENT_URI hear it
            // only if they asked for notification of descendant URIs.
            getContext().getContentResolver().notifyChange(scheduleUri, null);
            return scheduleUri;
        }

        // android.database.SQLException is unchecked, so callers see the failure as a runtime
        // exception with the request URI in its message.
        throw new SQLException("Failed to insert row into " + uri);
    }


    /**
     * Delete records from the table
     *
     * @param uri                 Uri address of the table
     * @param where               WHERE clause
     * @param whereArgs           WHERE clause arguments
     * @return Number of deleted records
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Open database connection with write permission
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Holds the row count that SQLiteDatabase.delete reports for whichever branch runs.
        int count;

        switch (URL_MATCHER.match(uri)) {

            case SYSTEMEQUIPMENT:
                // A null or empty where deletes every row in the table.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;
            case SYSTEMEQUIPMENT__ID:
                String segment = uri.getPathSegments().get(1);
                // The caller's clause is wrapped in parentheses, so an OR inside it cannot escape
                // the id condition; for id 15 and where "zone=?" the clause is _id=15 AND
                // (zone=?), with whereArgs still binding the ?.
                count = db.delete(TABLE_NAME,SystemequipmentContentProvider.Fields._ID +
                        "=" + segment +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_JOBNUMBER:
                // The value comes from segment 2 and is quoted before being joined to the column
                // name, just as in query.
                String segmentJobnumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"jobnumber" +
                        "=" + segmentJobnumber +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_EQUIPNUMBER:
                String segmentEquipnumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"equipnumber" +
                        "=" + segmentEquipnumber +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_PRODCODE:
                String segmentProdcode = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"prodcode" +
                        "=" + segmentProdcode +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_DESCRIPTION:
                String segmentDescription = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"description" +
                        "=" + segmentDescription +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_QUANTITY:
                String segmentQuantity = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"quantity" +
                        "=" + segmentQuantity +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_SERIALNO:
                String segmentSerialno = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"serialno" +
                        "=" + segmentSerialno +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_WARRANTYDATE:
                String segmentWarrantydate = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"warrantydate" +
                        "=" + segmentWarrantydate +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_LOCATION:
                String segmentLocation = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"location" +
                        "=" + segmentLocation +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_ZONE:
                String segmentZone = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,"zone" +
                        "=" + segmentZone +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNO:
                String segmentMaintSeqNo = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                // appendWhere produces the same " AND (...)" suffix that the earlier branches
                // write inline.
                count = db.delete(TABLE_NAME,Fields.MAINTSEQNO +
                        "=" + segmentMaintSeqNo + appendWhere(where), whereArgs);
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNOTWO:
                String segmentMaintSeqNoTwo = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.delete(TABLE_NAME,Fields.MAINTSEQNOTWO +
                        "=" + segmentMaintSeqNoTwo + appendWhere(where), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Observers of the request URI are notified even when count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * For where "zone='A'" this returns " AND (zone='A')", and for null or empty text it returns
     * "", leaving the key condition alone.
     */
    private String appendWhere(String where) {
        return !TextUtils.isEmpty(where) ? " AND (" + where + ')' : "";
    }


    /**
     * Updating records
     *
     * @param uri                  Uri address of the table
     * @param values               List of the fields and the corresponding values to be updated
     * @param where                WHERE clause
     * @param whereArgs            WHERE clause arguments
     * @return Number of updated records
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Open database connection with write permission
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // The branches mirror delete: the URI supplies the key condition, and the caller's where
        // narrows it further.
        switch (URL_MATCHER.match(uri)) {

            case SYSTEMEQUIPMENT:
                // Unlike the keyed cases, the whole-table URI applies values to every row when
                // where is null or empty.
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case SYSTEMEQUIPMENT__ID:
                String segment = uri.getPathSegments().get(1);
                // With id 15, values {Zone: "B"} and no where, the statement is UPDATE
                // systemequipment SET Zone=? WHERE _id=15.
                count = db.update(TABLE_NAME, values,SystemequipmentContentProvider.Fields._ID +
                        "=" + segment +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_JOBNUMBER:
                // The segment is quoted with sqlEscapeString before being joined, so a value with
                // an apostrophe still forms a valid literal.
                String segmentJobnumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"jobnumber" +
                        "=" + segmentJobnumber +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_EQUIPNUMBER:
                String segmentEquipnumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"equipnumber" +
                        "=" + segmentEquipnumber +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_PRODCODE:
                String segmentProdcode = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"prodcode" +
                        "=" + segmentProdcode +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_DESCRIPTION:
                String segmentDescription = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"description" +
                        "=" + segmentDescription +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_QUANTITY:
                String segmentQuantity = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"quantity" +
                        "=" + segmentQuantity +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_SERIALNO:
                String segmentSerialno = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"serialno" +
                        "=" + segmentSerialno +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_WARRANTYDATE:
                String segmentWarrantydate = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"warrantydate" +
                        "=" + segmentWarrantydate +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_LOCATION:
                String segmentLocation = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"location" +
                        "=" + segmentLocation +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_ZONE:
                String segmentZone = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,"zone" +
                        "=" + segmentZone +
                        (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNO:
                String segmentMaintSeqNo = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                // appendWhere supplies the optional caller condition in the same form as the
                // inline ternaries above.
                count = db.update(TABLE_NAME, values,Fields.MAINTSEQNO +
                        "=" + segmentMaintSeqNo + appendWhere(where), whereArgs);
                break;
            case SYSTEMEQUIPMENT_MAINTSEQNOTWO:
                String segmentMaintSeqNoTwo = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = db.update(TABLE_NAME, values,Fields.MAINTSEQNOTWO +
                        "=" + segmentMaintSeqNoTwo + appendWhere(where), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Notifies the request URI whatever the count, so cursors opened on that same URI requery.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String buildUriPath(String field) {
        return TABLE_NAME.toLowerCase(Locale.UK) + "/" + field.toLowerCase(Locale.UK)
                + "/*";
    }

    /**
     * These strings are the projection-map keys and are also spliced directly into WHERE clauses,
     * so renaming one changes both the accepted projection names and the generated SQL.
     */
    public static class Fields {
        public static final String _ID ="_id";
        public static final String JOBNUMBER ="JobNumber";
        public static final String EQUIPNUMBER ="EquipNumber";
        public static final String PRODCODE ="ProdCode";
        public static final String DESCRIPTION ="Description";
        public static final String QUANTITY ="Quantity";
        public static final String SERIALNO ="SerialNo";
        public static final String WARRANTYDATE ="WarrantyDate";
        public static final String LOCATION ="Location";
        public static final String ZONE ="Zone";
        public static final String MAINTSEQNO ="MaintSeqNo";
        public static final String MAINTSEQNOTWO ="MaintSeqNoTwo";

        /**
         * These two columns have no URI pattern; callers reach them only through a projection or
         * their own selection text.
         */
        public static final String WarrantyType = "WarrantyType";
        public static final String AssetNo = "AssetNo";
    }

}
