/*
 * Exposes the OnCallForms table through content URIs for all forms, one form by _id and forms by
 * JobID, with a UriMatcher sending each call to the matching filter. Queries use
 * SQLiteQueryBuilder and register the request URI for notification; inserts, updates and deletes
 * notify after they write. Delete works as a cascade: inside a transaction it finds the matching
 * form ids, asks OnCallFormSectionsContentProvider to delete each form's sections (which in turn
 * removes their fields), and only then deletes the forms and commits. Unlike the sections
 * provider, insert adds a new row each time, with no key lookup.
 */
package com.evtator.oncall.database.contentProviders.oncallforms;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.MBSContentProvider;

import java.util.Locale;

public class OnCallFormsContentProvider extends MBSContentProvider {

    private static final String TABLENAME = "OnCallForms";

    private static final String BASE_PATH = "forms";
    public static final String AUTHORITY = "com.evtator.oncall.contentProviders.oncallforms.formscontentprovider";

    public static class URIS {
        private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

        public static final Uri CONTENT_URI = Uri.parse(URI_BASE);
        /**
         * Equal to CONTENT_URI; the caller appends the numeric id, as in forms/5.
         */
        public static final Uri ID_URI = CONTENT_URI;

        /**
         * Callers append the job value, giving for example forms/jobid/J1.
         */
        public static final Uri JOBID_URI = Uri.parse(URI_BASE + "/" + "JobID".toLowerCase(Locale.UK));
    }

    private static final int CONTENT = 10;
    private static final int ID = 20;
    private static final int JOBID = 30;

    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static
    {
        sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
        // The path uses lowercase "jobid" so it matches URIs built from JOBID_URI.
        sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "JobID".toLowerCase(Locale.UK) + "/*", JOBID);
    }

    @Override
    public String[] getAvailableColumns()
    {
        return new String[] {
                "_id",
                "JobID",
                "FormName"
        };
    }

    @Override
    public String getType(Uri uri) {
        // A single form gets an item type; the whole table and JobID lists get a directory type;
        // anything unmatched gets null.
        int uriType = sURIMatcher.match(uri);
        switch (uriType)
        {
            case ID:
                return "vnd.android.cursor.item/OnCallForm";
            case CONTENT:
            case JOBID:
                return "vnd.android.cursor.dir/"+TABLENAME;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        checkColumns(projection);

        queryBuilder.setTables(TABLENAME);

        int uriType = sURIMatcher.match(uri);
        Log.d("DataBase", "query - uriType: "+uriType);
        switch(uriType)
        {
            case CONTENT:
                break;
            case ID:
                // The "#" pattern guarantees digits, so the id is appended unquoted.
                queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
                break;
            case JOBID:
                queryBuilder.appendWhere("JobID" + "=");
                // forms/jobid/J1 yields JobID='J1', ANDed with any caller selection by the
                // builder.
                queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
                break;
            default:
                Log.d("DataBase", "Unknown URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database)
    {
        int uriType = sURIMatcher.match(uri);
        long id = 0;
        switch (uriType)
        {
            case CONTENT:
                // Each call adds a row; there is no lookup of an existing form first.
                id = database.insert(TABLENAME, null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
        // success.
        if (id > 0)
        {
            Uri inserted = ContentUris.withAppendedId(URIS.CONTENT_URI, id);
            getContext().getContentResolver().notifyChange(inserted, null);

            return inserted;
        }
        else
        {
            throw new SQLException("Failed to insert row into " + uri + "; values [" + values + "]");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database)
    {
        // Section deletes, the form delete and the notification all run before the commit. An
        // exception in the section deletes ends the transaction without a commit.
        MBSDBHelper.startTransaction(database);
        try {
        int uriType = sURIMatcher.match(uri);

        String rowid;
        switch (uriType)
        {
            case ID:   //delete where rowid = ...
                // For forms/5, segment 1 is "5", giving _id='5'.
                rowid = "'" + uri.getPathSegments().get(1) + "'";
                selection = "_id" + "=" + rowid + appendSelection(selection);
                break;
            case JOBID:  //delete where jobid = ...
                // Segment 2 follows "jobid" and is escaped and quoted before use.
                rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                selection = "JobID" + "=" + rowid + appendSelection(selection);
                break;
            case CONTENT:
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // delete children
        // first get the IDs of the matching forms, then delete their sections
        OnCallFormSectionsContentProvider sectionsContentProvider = new OnCallFormSectionsContentProvider();
        sectionsContentProvider.attachInfo(getContext(), null);
        // The same URI and combined selection select the forms that the later delete removes, so
        // their sections go first.
        Cursor cursor = query(uri, new String[]{"_id"}, selection, selectionArgs, null, database);
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            String id = MBSCursorHelper.getString(cursor, "_id");
            // Each nested sections delete opens its own transaction through MBSDBHelper on this
            // database and deletes that section's fields.
            sectionsContentProvider.delete(
                    OnCallFormSectionsContentProvider.URIS.FORMID_URI.buildUpon().appendPath(id).build(),
                    null,
                    null,
                    database);
            cursor.moveToNext();
        }
        cursor.close();
        } catch (RuntimeException e) {
            // End the open transaction without marking it successful, so nothing is kept.
            if (database.inTransaction()) {
                database.endTransaction();
            }
            throw e;
        }

        // Runs after every child delete has finished; the notification goes out before the commit.
        int rowsDeleted = database.delete(TABLENAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);

        MBSDBHelper.commitTransaction(database);
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase database)
    {
        String rowid;
        int rowsUpdated;
        int uriType = sURIMatcher.match(uri);

        switch (uriType)
        {
            case ID:  // update where id = ...
                // Taken unescaped from the numeric segment.
                rowid = uri.getPathSegments().get(1);
                rowsUpdated = database.update(
                        TABLENAME,
                        values,
                        "_id" + "=" + rowid + appendSelection(selection),
                        selectionArgs);
                break;
            case JOBID:  // update where jobid = ...
                // forms/jobid/J1 gives the filter JobID='J1', plus any caller selection.
                rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                rowsUpdated = database.update(
                        TABLENAME,
                        values,
                        "JobID" + "=" + rowid + appendSelection(selection),
                        selectionArgs);
                break;
            case CONTENT:
                rowsUpdated = database.update(
                        TABLENAME,
                        values,
                        selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        // Observers of the URI are notified even when rowsUpdated is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
