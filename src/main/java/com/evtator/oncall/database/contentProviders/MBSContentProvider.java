package com.evtator.oncall.database.contentProviders;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.evtator.oncall.database.DBOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the providers whose operations take the database as a parameter. The framework calls
 * open the shared writable database and hand it on, so a caller that holds a transaction on that
 * database (JobDeletionsUnit) can call the database overloads directly and stay inside it.
 *
 * The database overloads here serve one plain table, named by the first path segment: a second
 * segment is a row _id ("jobs/12"), and two more segments select by a column ("vatrates/code/3").
 * Providers with their own URIs or rules override them.
 */
public abstract class MBSContentProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // The database is opened on first use, not here.
        return true;
    }

    /**
     * Column names a projection may use, for checkColumns. Null for a plain table, whose
     * projections are not checked.
     */
    public String[] getAvailableColumns() {
        return null;
    }

    /**
     * No caller asks for MIME types, so none is given.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return query(uri, projection, selection, selectionArgs, sortOrder, getDatabase());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, values, getDatabase());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(uri, selection, selectionArgs, getDatabase());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return update(uri, values, selection, selectionArgs, getDatabase());
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
        Cursor cursor = database.query(getTable(uri), projection, getWhere(uri, selection), getWhereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Inserts into the table of uri and notifies the new row's URI, uri with the row id appended.
     */
    public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database) {
        long lRowID = database.insert(getTable(uri), null, values);
        if (lRowID <= 0)
            throw new SQLException("Failed to insert row into " + uri + "; values [" + values + "]");

        Uri rowUri = ContentUris.withAppendedId(uri, lRowID);
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    /**
     * A null selection on the table URI deletes every row.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database) {
        int iCount = database.delete(getTable(uri), getWhere(uri, selection), getWhereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return iCount;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, SQLiteDatabase database) {
        int iCount = database.update(getTable(uri), values, getWhere(uri, selection), getWhereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return iCount;
    }

    /**
     * Throws IllegalArgumentException when the projection names a column that
     * getAvailableColumns does not list. A null projection asks for all columns and passes.
     */
    protected void checkColumns(String[] projection) {
        if (projection != null) {
            List<String> lstAvailable = Arrays.asList(getAvailableColumns());
            for (String strColumn : projection) {
                if (!lstAvailable.contains(strColumn))
                    throw new IllegalArgumentException("Unknown column in projection: " + strColumn);
            }
        }
    }

    /**
     * Returns " AND (selection)" to follow a condition of the URI, or "" for an empty selection.
     */
    protected String appendSelection(String selection) {
        return TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")";
    }

    private SQLiteDatabase getDatabase() {
        return DBOpenHelper.getInstance(getContext()).getWritableDatabase();
    }

    private static String getTable(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * The URI's condition, "_id = ?" or "<column> = ?", followed by the caller's selection.
     */
    private String getWhere(Uri uri, String selection) {
        List<String> lstSegments = uri.getPathSegments();
        if (lstSegments.size() == 2)
            return "_id = ?" + appendSelection(selection);
        if (lstSegments.size() == 3)
            return lstSegments.get(1) + " = ?" + appendSelection(selection);
        return selection;
    }

    /**
     * The value from the URI, the last path segment, comes before the caller's arguments.
     */
    private static String[] getWhereArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 1)
            return selectionArgs;

        List<String> lstArgs = new ArrayList<String>();
        lstArgs.add(uri.getLastPathSegment());
        if (selectionArgs != null)
            lstArgs.addAll(Arrays.asList(selectionArgs));
        return lstArgs.toArray(new String[0]);
    }
}
