/*
 * Exposes the OnCallFormSections table through content URIs for all rows, one row by _id, rows by
 * FormID and rows by SectionNo, with a UriMatcher sending each call to the matching WHERE clause.
 * Queries build their filter with SQLiteQueryBuilder and register the request URI for change
 * notification, while updates and deletes build the filter as a string and notify the same URI
 * afterwards. Insert treats FormID plus SectionNo as a key: it looks the pair up through query,
 * then either updates that row or inserts a new one. Delete runs in a transaction and first
 * removes each matching section's fields through OnCallFormFieldsContentProvider on the caller's
 * database.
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

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.MBSContentProvider;

import java.util.Locale;

public class OnCallFormSectionsContentProvider extends MBSContentProvider {

	private static final String TABLENAME = "OnCallFormSections";

	private static final String BASE_PATH = "formsections";
	public static final String AUTHORITY = "com.evtator.oncall.contentProviders.oncallforms.formsectionscontentprovider";

	public static class URIS {
		private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

		public static final Uri CONTENT_URI = Uri.parse(URI_BASE);
		/**
		 * Same URI as CONTENT_URI; callers append the row id themselves, so formsections/7 matches
		 * the ID pattern.
		 */
		public static final Uri ID_URI = CONTENT_URI;

		/**
		 * Has no value segment; callers append one, giving for example formsections/formid/12,
		 * which the matcher's FORMID pattern accepts.
		 */
		public static final Uri FORMID_URI = Uri.parse(URI_BASE + "/" + "FormID".toLowerCase(Locale.UK));
		public static final Uri SECTIONNO_URI = Uri.parse(URI_BASE + "/" + "SectionNo".toLowerCase(Locale.UK));

	}

	private static final int CONTENT = 10;
	private static final int ID = 20;
	private static final int FORMID = 30;
	private static final int SECTIONNO = 40;

	/**
	 * "#" accepts only a numeric segment and "*" accepts any one segment, so formsections/abc
	 * matches nothing and every operation throws IllegalArgumentException for it.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "FormID".toLowerCase(Locale.UK) + "/*", FORMID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "SectionNo".toLowerCase(Locale.UK) + "/*", SECTIONNO);
	}

	@Override
	public String[] getAvailableColumns()
	{
		return new String[] {
				"_id",
				"FormID",
				"SectionNo",
				"Caption",
		};
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, including ones the matcher knows.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database)
	{
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		checkColumns(projection);

		queryBuilder.setTables(TABLENAME);

		switch(sURIMatcher.match(uri))
		{
			case CONTENT:
				break;
			case ID:
				// The segment matched "#", so it holds only digits and is appended unquoted.
				queryBuilder.appendWhere("_id" + "=" + uri.getLastPathSegment());
				break;
			case FORMID:
				queryBuilder.appendWhere("FormID" + "=");
				// Quotes and escapes the value, so formid/12 yields FormID='12';
				// SQLiteQueryBuilder ANDs this with the caller's selection.
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			case SECTIONNO:
				queryBuilder.appendWhere("SectionNo" + "=");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// Observers of this URI are told when update, insert or delete call notifyChange.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	/**
	 * Looks up the row whose FormID and SectionNo match the values; returns -1 when there is none.
	 */
	private long getRowIDFromUniqueKey(ContentValues contentValues, SQLiteDatabase database)
	{
		long rowID = -1;

		String formID = contentValues.getAsString("FormID");
		String sectionNo = contentValues.getAsString("SectionNo");

		Cursor cursor = query(
				URIS.FORMID_URI.buildUpon().appendPath(formID).build(),
				new String[] {"_id"},
				"SectionNo" + " = ?",
				new String[]{sectionNo},
				null, database);

		// Only exactly one match yields an id; zero rows or duplicate pairs both leave -1, so
		// insert adds a new row.
		if (MBSCursorHelper.cursorOpen(cursor) && cursor.getCount() == 1)
		{
			cursor.moveToFirst();
			rowID = MBSCursorHelper.getLong(cursor, "_id");
		}

		cursor.close();

		return rowID;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database)
	{
		int uriType = sURIMatcher.match(uri);
		long id = 0;
		switch (uriType)
		{
			case CONTENT:
				// reuse the existing row with the same FormID and SectionNo, if there is one
				long existingRowID = getRowIDFromUniqueKey(values, database);
				// A match means the key already exists, so its row is updated in place rather than
				// duplicated.
				if (existingRowID != -1)
				{
					id = existingRowID;
					// make a call to update with that existing row ID here
					long updated = update(
							URIS.ID_URI.buildUpon().appendPath(Long.toString(existingRowID)).build(),
							values,
							null,
							null);

					if (updated == -1) // update failed
					{
						id = updated;
					}
				}
				else
				{
					// SQLiteDatabase.insert returns -1 on failure, which reaches the SQLException
					// below.
					id = database.insert(TABLENAME, null, values);
				}

				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Covers both paths: the reused row id or the new row id; anything not positive becomes an
		// SQLException.
		if (id > 0)
		{
			Uri inserted = ContentUris.withAppendedId(URIS.CONTENT_URI, id);
			getContext().getContentResolver().notifyChange(inserted, null);

			return inserted;
		}
		else
		{
			throw new SQLException("Failed to insert row into " + uri + "; Values [" + values + "]");
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database)
	{
		// Field deletes, the section delete and the notification all run before the commit. An
		// exception in the child deletes ends the transaction without a commit.
		MBSDBHelper.startTransaction(database);
		try {
		int uriType = sURIMatcher.match(uri);

		String rowid;
        switch (uriType)
        {
            case ID:   //delete where rowid = ...
                // For formsections/7, getPathSegments() is [formsections, 7], so this builds
                // _id='7'.
                rowid = "'" + uri.getPathSegments().get(1) + "'";
                selection = "_id" + "=" + rowid + appendSelection(selection);
                break;
            case FORMID:  //delete where formid = ...
                // Segment 2 is the value after "formid", escaped and quoted by sqlEscapeString.
                rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                selection = "FormID" + "=" + rowid + appendSelection(selection);
                break;
            case SECTIONNO:  //delete where sectionno = ...
                rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                selection = "SectionNo" + "=" + rowid + appendSelection(selection);
                break;
            case CONTENT:
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

		// delete children
		OnCallFormFieldsContentProvider fieldsContentProvider = new OnCallFormFieldsContentProvider();
		fieldsContentProvider.attachInfo(getContext(), null);
		// Reuses the request URI together with the selection just built; for ID the builder adds
		// _id again, which selects the same row.
		Cursor cursor = query(uri, new String[]{"_id"}, selection, selectionArgs, null, database);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			String id = MBSCursorHelper.getString(cursor, "_id");
			// Removes every field of this section through its SECTIONID URI, on the same database
			// and inside this transaction.
			fieldsContentProvider.delete(
					OnCallFormFieldsContentProvider.URIS.SECTIONID_URI.buildUpon().appendPath(id).build(),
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

        // The sections themselves go only after all their fields are deleted; the commit follows
        // the notification.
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
				// Taken raw from the numeric segment; FORMID and SECTIONNO values are escaped
				// instead.
				rowid = uri.getPathSegments().get(1);
				rowsUpdated = database.update(
						TABLENAME,
						values,
						"_id" + "=" + rowid + appendSelection(selection),
						selectionArgs);
				break;
			case FORMID:  // update where formid = ...
				rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
				rowsUpdated = database.update(
						TABLENAME,
						values,
						"FormID" + "=" + rowid + appendSelection(selection),
						selectionArgs);
				break;
            case SECTIONNO:  // update where sectionno = ...
                rowid = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
                rowsUpdated = database.update(
                        TABLENAME,
                        values,
                        "SectionNo" + "=" + rowid + appendSelection(selection),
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
		// Sent even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}

}
