/*
 * Exposes the JobUpdateAttachments table through content URIs under a fixed authority, with each
 * operation receiving its SQLiteDatabase as a parameter rather than opening one itself. The URI
 * matcher sorts each incoming URI into the whole table, a single numeric row id, or all rows with
 * a given job number. Query, delete and update turn that match into a where condition on _id or
 * JobNumber and let the caller's selection narrow it further. Insert is accepted only on the bare
 * table URI. Every successful write notifies the content resolver so that cursors registered by
 * query refresh.
 */
package com.evtator.oncall.database.contentProviders;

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
import android.util.Log;

import java.util.Locale;

/**
 * Handles the attachments table only; the inherited parts of the provider contract come from its
 * superclass.
 */
public class JobUpdateAttachmentsContentProvider extends MBSContentProvider {

    private static final String TAG = "JobUpdateAttachmentsContentProvider";

    /**
     * Content Provider Authority
     */
    public static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobattachmentupdatescontentprovider";

    /**
     * Table to Use
     */
    private static final String TABLENAME = "JobUpdateAttachments";

    /**
     * The BASE path used for all Uri's
     */
    private static final String BASE_PATH = "attachments";

    /**
     * Standard Constants for URL identification
     */
    private static final int CONTENT = 10;
    /**
     * Matcher codes stay distinct from UriMatcher.NO_MATCH (-1), so an unmatched URI always
     * reaches the default branch.
     */
    private static final int ID = 20;
    private static final int JOBNUMBER = 30;

    /**
     * ID_URI is the same as CONTENT_URI: callers add the row id themselves, and JOBNUMBER_URI
     * likewise needs the job value appended, e.g. ".../attachments/jobnumber/J42".
     */
    public static class URIS {
        /**
         * The Base URI
         */
        private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

        /**
         * Content URI
         */
        public static final Uri CONTENT_URI = Uri.parse(URI_BASE);

        /**
         * URI with ID
         */
        public static final Uri ID_URI = CONTENT_URI;

        /**
         * URI with JobNumber
         */
        public static final Uri JOBNUMBER_URI = Uri.parse(URI_BASE + "/" + "JobNumber".toLowerCase(Locale.UK));
    }

    /**
     * Starting from NO_MATCH makes match() return -1 for any URI not registered below.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The bare path "attachments" matches CONTENT and carries no row filter.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
        // '#' accepts digits only, so "attachments/12" matches ID but "attachments/abc" matches
        // nothing.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
        // A fixed locale keeps the lower-cased segment "jobnumber" the same on every device; '*'
        // accepts any single segment as the job value.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "JobNumber".toLowerCase(Locale.UK) + "/*", JOBNUMBER);
    }

    @Override
    public String[] getAvailableColumns() {
        // Column names of the JobUpdateAttachments table as this provider reports them.
        return new String[]{"_id", "JobNumber", "FileName", "Description", "SendBackToOffice"};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
        Log.d(TAG, "Query [" + uri.toString() + "]");

        /**
         * Initialize our Query
         */
        SQLiteQueryBuilder jobUpdateAttachmentsQuery = new SQLiteQueryBuilder();

        /**
         * Check the columns that are being asked for and abort if invalid.
         */
        checkColumns(projection);

        /**
         * Table to Query
         */
        jobUpdateAttachmentsQuery.setTables(TABLENAME);

        /**
         * Check if we need to use search criteria or not
         */
        int uriType = sURIMatcher.match(uri);

        Log.d("DataBase", "query - uriType: " + uriType);

        switch (uriType) {
            case JOBNUMBER:
                // The last segment is the job value; sqlEscapeString wraps it in single quotes and
                // doubles any quote inside it, so J42 becomes 'J42'.
                jobUpdateAttachmentsQuery.appendWhere("JobNumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));
                break;
            case ID:
                // Left unquoted because the ID pattern only matched digits.
                jobUpdateAttachmentsQuery.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;
            case CONTENT:
                //No Where Condition
                break;
            default:
                Log.d("DataBase", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        /**
         * Run the query
         */
        Cursor c = jobUpdateAttachmentsQuery.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        // Ties the cursor to the queried URI, so the notifyChange calls in insert, delete and
        // update can refresh it.
        c.setNotificationUri(getContext()
                .getContentResolver(), uri);

        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database) {
        Log.d(TAG, "Insert [" + uri.toString() + "]");
        // SQLiteDatabase.insert returns -1 on failure, so the rowId > 0 check below tells success
        // apart.
        long rowId = -1;
        switch (sURIMatcher.match(uri)) {
            case CONTENT:
                //This is valid. We only want to insert things to the content one
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Insert the new row
        rowId = database.insert(TABLENAME, null, values);

        // If successfully inserted, then notify registered URI and RETURN
        if (rowId > 0) {
            // Row id 7 gives ".../attachments/7", which the matcher reads back as ID.
            Uri itemURI = ContentUris.withAppendedId(URIS.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(itemURI, null);
            return itemURI;
        } else {
            // The values are put into the message so a failed insert shows what was sent.
            throw new SQLException("Failed to insert row into " + uri + "; values [" + values + "]");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database) {
        Log.d(TAG, "Delete [" + uri.toString() + "]");
        int count = 0;
        switch (sURIMatcher.match(uri)) {
            case ID:
                // The id is wrapped in quotes before it is compared with _id.
                String _id = "'" + uri.getPathSegments().get(1) + "'";
                // The caller's selection is put in parentheses after AND, so an OR inside it
                // cannot match rows outside this id.
                count = database.delete(TABLENAME, "_id" + "=" + _id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case JOBNUMBER:
                String jobNumber = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                count = database.delete(TABLENAME, "JobNumber" + "=" + jobNumber + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            case CONTENT:
                // With a null selection, SQLiteDatabase.delete removes every row of the table.
                count = database.delete(TABLENAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        /** the method below notifies the ContentResolver that the attachments have been changed */
        getContext().getContentResolver().notifyChange(uri, null);
        // Number of rows removed; zero when nothing matched, and the change is still announced.
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase database) {
        Log.d(TAG, "Update [" + uri.toString() + "]");
        int count = 0;

        switch (sURIMatcher.match(uri)) {
            case ID:
                // The id comes from the path position right after "attachments".
                count = database.update(TABLENAME, values, "_id" + "=" + uri.getPathSegments().get(1) + appendSelection(selection), selectionArgs);
                break;
            case JOBNUMBER:
                count = database.update(TABLENAME, values, "JobNumber" + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + appendSelection(selection), selectionArgs);
                break;
            case CONTENT:
                // A null selection updates every row of the table.
                count = database.update(TABLENAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        /** the method below notifies the ContentResolver that the attachments have been changed */
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (sURIMatcher.match(uri)) {
            case CONTENT:
            case JOBNUMBER:
                // A job can own several attachments, so its URI is typed as a directory, like the
                // whole table.
                return "vnd.android.cursor.dir/" + TABLENAME;
            case ID:
                // Cutting the last character turns "JobUpdateAttachments" into the single-item
                // name "JobUpdateAttachment".
                return "vnd.android.cursor.item/" + TABLENAME.substring(0, TABLENAME.length() - 1);
            default:
                // Unknown URIs give null here instead of the exception that the other operations
                // throw.
                return null;
        }
    }
}
