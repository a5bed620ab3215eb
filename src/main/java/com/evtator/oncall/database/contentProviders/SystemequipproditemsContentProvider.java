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
 * Exposes the systemequipproditems table through content URIs: the whole table, one row by _id, or
 * rows filtered by the value of one named field.
 */
public class SystemequipproditemsContentProvider extends ContentProvider {


    /**
     * The public column constants are mixed case, but the SQL built below always uses the
     * lowercase forms, except _id.
     */
    public static final String JOBNUMBER = "JobNumber";

    public static final String EQUIPNUMBER = "EquipNumber";

    public static final String PRODUCTCODE = "ProductCode";

    public static final String ITEMNO = "ItemNo";

    public static final String SERIALNO = "SerialNo";

    public static final String WARRANTYDATE = "WarrantyDate";

    public static final String _ID = "_id";
    private static final String TABLE_NAME = "systemequipproditems";
    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.systemequipproditemscontentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * TABLE_NAME is already lowercase, so this equals CONTENT_URI; callers append the numeric _id
     * themselves.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() );
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
    public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/jobnumber");
    public static final Uri EQUIPNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/equipnumber");
    public static final Uri PRODUCTCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/productcode");
    public static final Uri ITEMNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/itemno");
    public static final Uri SERIALNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/serialno");
    public static final Uri WARRANTYDATE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()  + "/warrantydate");
//	Constant to identify the requested operation
    private static final int SYSTEMEQUIPPRODITEMS = 1;
    /**
     * The _id pattern uses "#", which matches digits only, so a segment such as "jobnumber" can
     * never be taken for an _id.
     */
    private static final int SYSTEMEQUIPPRODITEMS__ID = 2;
    private static final int SYSTEMEQUIPPRODITEMS_JOBNUMBER = 3;
    private static final int SYSTEMEQUIPPRODITEMS_EQUIPNUMBER = 4;
    private static final int SYSTEMEQUIPPRODITEMS_PRODUCTCODE = 5;
    private static final int SYSTEMEQUIPPRODITEMS_ITEMNO = 6;
    private static final int SYSTEMEQUIPPRODITEMS_SERIALNO = 7;
    private static final int SYSTEMEQUIPPRODITEMS_WARRANTYDATE = 8;


    /**
     * match() returns NO_MATCH (-1) for any URI not registered in the static block, so every
     * method falls to its default branch and throws IllegalArgumentException.
     */
    private static final UriMatcher URL_MATCHER;


    /**
     * Keys are the names callers may ask for; values are the real column names. It is applied only
     * to whole-table queries, where a requested column missing from the map makes
     * SQLiteQueryBuilder throw.
     */
    private static HashMap<String, String> SYSTEMEQUIPPRODITEMS_PROJECTION_MAP;


    private DBOpenHelper dbHelper;


    static {

        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
//	content://<authority>/systemequipproditems
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase(),
                SYSTEMEQUIPPRODITEMS);

//	content://<authority>/systemequipproditems/<_ID-value> - to extract a specific SystemEquipProdItems by _ID
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase()  + "/#",
                SYSTEMEQUIPPRODITEMS__ID);

//	content://<authority>/systemequipproditems/jobnumber/<JobNumber-value> - to extract a specific SystemEquipProdItems by JOBNUMBER
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/jobnumber"  + "/*",
                SYSTEMEQUIPPRODITEMS_JOBNUMBER);
//	content://<authority>/systemequipproditems/equipnumber/<EquipNumber-value> - to extract a specific SystemEquipProdItems by EQUIPNUMBER
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/equipnumber"  + "/*",
                SYSTEMEQUIPPRODITEMS_EQUIPNUMBER);
//	content://<authority>/systemequipproditems/productcode/<ProductCode-value> - to extract a specific SystemEquipProdItems by PRODUCTCODE
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/productcode"  + "/*",
                SYSTEMEQUIPPRODITEMS_PRODUCTCODE);
//	content://<authority>/systemequipproditems/itemno/<ItemNo-value> - to extract a specific SystemEquipProdItems by ITEMNO
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/itemno"  + "/*",
                SYSTEMEQUIPPRODITEMS_ITEMNO);
//	content://<authority>/systemequipproditems/serialno/<SerialNo-value> - to extract a specific SystemEquipProdItems by SERIALNO
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/serialno"  + "/*",
                SYSTEMEQUIPPRODITEMS_SERIALNO);
//	content://<authority>/systemequipproditems/warrantydate/<WarrantyDate-value> - to extract a specific SystemEquipProdItems by WARRANTYDATE
        URL_MATCHER.addURI(
                AUTHORITY,
                TABLE_NAME.toLowerCase() + "/warrantydate"  + "/*",
                SYSTEMEQUIPPRODITEMS_WARRANTYDATE);
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP = new HashMap<String, String>();
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(_ID, _ID);
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(JOBNUMBER, JOBNUMBER.toLowerCase());
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(EQUIPNUMBER,EQUIPNUMBER.toLowerCase());
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(PRODUCTCODE,PRODUCTCODE.toLowerCase());
        // Same string that ITEMNO.toLowerCase() yields; the other entries derive theirs.
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(ITEMNO,"itemno");
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(SERIALNO,SERIALNO.toLowerCase());
        SYSTEMEQUIPPRODITEMS_PROJECTION_MAP.put(WARRANTYDATE,WARRANTYDATE.toLowerCase());
    }



    @Override
    public boolean onCreate() {
        // The helper comes from getInstance, so this provider shares one database helper with the
        // rest of the app.
        this.dbHelper = DBOpenHelper.getInstance(getContext());
        // Returning false reports a failed start, and the platform will not use this provider.
        return this.dbHelper != null;   //return true if the database load has been OK

    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // URI segments are counted after the authority: segment 0 is the table name, segment 1 is
        // the _id or the field keyword, and segment 2 is the field value.
        switch (URL_MATCHER.match(uri)) {
            case SYSTEMEQUIPPRODITEMS:
//	all records
                builder.setTables(TABLE_NAME);
//	we need the maps between table and projection columns
                builder.setProjectionMap(SYSTEMEQUIPPRODITEMS_PROJECTION_MAP);
                break;
            case SYSTEMEQUIPPRODITEMS__ID:
//	a single line, extracted according with the _ID
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
                break;
            case SYSTEMEQUIPPRODITEMS_JOBNUMBER:
//	a single line, extracted according with the JOBNUMBER
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(JOBNUMBER.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            case SYSTEMEQUIPPRODITEMS_EQUIPNUMBER:
//	a single line, extracted according with the EQUIPNUMBER
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(EQUIPNUMBER.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            case SYSTEMEQUIPPRODITEMS_PRODUCTCODE:
//	a single line, extracted according with the PRODUCTCODE
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(PRODUCTCODE.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            case SYSTEMEQUIPPRODITEMS_ITEMNO:
//	a single line, extracted according with the ITEMNO
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere("itemno=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            case SYSTEMEQUIPPRODITEMS_SERIALNO:
//	a single line, extracted according with the SERIALNO
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(SERIALNO.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            case SYSTEMEQUIPPRODITEMS_WARRANTYDATE:
//	a single line, extracted according with the WARRANTYDATE
                builder.setTables(TABLE_NAME);
//	append the primary filter to the query
                builder.appendWhere(WARRANTYDATE.toLowerCase() + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));	//the parameter is quoted and escaped
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
//	let's perform the requested query.
        Cursor cursor = builder.query(db, projection, selection, selectionArgs, null, null,
                TextUtils.isEmpty(sortOrder) ? DEFAULT_SORT_ORDER : sortOrder);
//	notify all listeners of changes and return itself
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }


    @Override
    public String getType(Uri uri) {
        switch (URL_MATCHER.match(uri)) {
            case SYSTEMEQUIPPRODITEMS:
//	all records
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.systemequipproditems";
            // All filtered forms share the single-item MIME type, whatever number of rows the
            // filter matches.
            case SYSTEMEQUIPPRODITEMS__ID:
//	a single line, extracted according with the _ID
            case SYSTEMEQUIPPRODITEMS_JOBNUMBER:
//	a single line, extracted according with the JOBNUMBER
            case SYSTEMEQUIPPRODITEMS_EQUIPNUMBER:
//	a single line, extracted according with the EQUIPNUMBER
            case SYSTEMEQUIPPRODITEMS_PRODUCTCODE:
//	a single line, extracted according with the PRODUCTCODE
            case SYSTEMEQUIPPRODITEMS_ITEMNO:
//	a single line, extracted according with the ITEMNO
            case SYSTEMEQUIPPRODITEMS_SERIALNO:
//	a single line, extracted according with the SERIALNO
            case SYSTEMEQUIPPRODITEMS_WARRANTYDATE:
//	a single line, extracted according with the WARRANTYDATE
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.systemequipproditems";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }


    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values;
        if (initialValues != null) {
//	the user as specified some values
            values = new ContentValues(initialValues);
        } else {
//	the user didn't specify any values
            values = new ContentValues();
        }
        switch (URL_MATCHER.match(uri)) {
            // Inserts are accepted only on the whole-table URI; an _id or field URI is rejected.
            case SYSTEMEQUIPPRODITEMS:
                break;
            default:
//	no other request are admitted
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // The second argument names the column that gets an explicit NULL when values is empty,
        // since SQLite cannot insert a row with no columns.
        long rowID = db.insert(TABLE_NAME, _ID, values);
//	if added successfully rowID contains the rowID of the new inserted line in the table
        if (rowID > 0) {
//	well formed uri pointing to the new line
//	content://<authority>/systemequipproditems - the original uri
//	content://<authority>/systemequipproditems/<_ID-value> - the new one
            Uri uriNewItem = ContentUris.withAppendedId(CONTENT_URI, rowID);
//	signal the change
            getContext().getContentResolver().notifyChange(uriNewItem, null);
            return uriNewItem;
        }
        // Failure is reported by throwing, so callers never receive a null URI from this method.
        throw new SQLException("Failed to insert row into " + uri);
    }


    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows;
        switch (URL_MATCHER.match(uri)) {
            case SYSTEMEQUIPPRODITEMS:
//	to all records we don't change the where-clause
                affectedRows = db.delete(TABLE_NAME, where, whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS__ID:
//	a single line, according with the _ID
//	let's extract the line parameter
                String parameterValue = uri.getPathSegments().get(1);
                // The caller's where is wrapped in parentheses so that an OR inside it stays under
                // the key filter. For example, _id 5 with "a=1 OR b=2" becomes "_id=5 AND (a=1 OR
                // b=2)".
                affectedRows = db.delete(TABLE_NAME, _ID + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_JOBNUMBER:
//	a single line, according with the JOBNUMBER
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                // The field value is quoted here and placed inside the SQL text, while whereArgs
                // bind only the placeholders in the caller's where.
                affectedRows = db.delete(TABLE_NAME, JOBNUMBER.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_EQUIPNUMBER:
//	a single line, according with the EQUIPNUMBER
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                affectedRows = db.delete(TABLE_NAME, EQUIPNUMBER.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_PRODUCTCODE:
//	a single line, according with the PRODUCTCODE
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                affectedRows = db.delete(TABLE_NAME, PRODUCTCODE.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_ITEMNO:
//	a single line, according with the ITEMNO
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                affectedRows = db.delete(TABLE_NAME, "itemno=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_SERIALNO:
//	a single line, according with the SERIALNO
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                affectedRows = db.delete(TABLE_NAME, SERIALNO.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_WARRANTYDATE:
//	a single line, according with the WARRANTYDATE
//	let's extract the line parameter
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));	//the parameter is quoted and escaped
                affectedRows = db.delete(TABLE_NAME, WARRANTYDATE.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Observers are notified on the request URI even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }


    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows;
        switch (URL_MATCHER.match(uri)) {
            case SYSTEMEQUIPPRODITEMS:
                // As with delete, a null where updates every row in the table.
                affectedRows = db.update(TABLE_NAME, values, where, whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS__ID:
//	a single line, according with the _ID
                String rowID = uri.getPathSegments().get(1);
                // The extra where is parenthesized and ANDed with the _id filter, the same way as
                // in delete.
                affectedRows = db.update(TABLE_NAME, values, _ID + "=" + rowID + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_JOBNUMBER:
//	a single line, according with the JOBNUMBER
                String parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, JOBNUMBER.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_EQUIPNUMBER:
//	a single line, according with the EQUIPNUMBER
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, EQUIPNUMBER.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_PRODUCTCODE:
//	a single line, according with the PRODUCTCODE
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, PRODUCTCODE.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_ITEMNO:
//	a single line, according with the ITEMNO
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, "itemno=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_SERIALNO:
//	a single line, according with the SERIALNO
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, SERIALNO.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            case SYSTEMEQUIPPRODITEMS_WARRANTYDATE:
//	a single line, according with the WARRANTYDATE
                parameterValue = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));		//the parameter is quoted and escaped
                affectedRows = db.update(TABLE_NAME, values, WARRANTYDATE.toLowerCase() + "=" + parameterValue + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Observers are notified on the request URI even when zero rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

}
