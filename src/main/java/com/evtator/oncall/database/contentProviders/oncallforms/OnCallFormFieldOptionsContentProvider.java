/*
 * Serves the OnCallFormFieldOptions table through three URI shapes: the whole table, one row by
 * numeric _ID, and all rows for one OnCallFormFieldID. The static UriMatcher maps each incoming
 * URI to an int code. Query, delete and update each turn that code into a WHERE condition and run
 * it against the database the caller passes in. Insert accepts only the table URI. Each successful
 * write notifies the content resolver, so cursors from query, which are registered on their
 * request URI, can refresh.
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
import android.provider.BaseColumns;

import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.MBSContentProvider;

import java.util.Locale;

public class OnCallFormFieldOptionsContentProvider extends MBSContentProvider {
	public static final String AUTHORITY = "com.evtator.oncall.contentProviders.oncallforms.formfieldoptionscontentprovider";
	private static final String BASE_PATH = "formfieldoptions";

	private static final int CONTENT = 10;
	private static final int ID = 20;
	private static final int FORMFIELDID = 30;

	private static final String TABLENAME = "OnCallFormFieldOptions";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static class URIS {
		private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

		public static final Uri CONTENT_URI = Uri.parse(URI_BASE);
		/**
		 * This is the same URI as CONTENT_URI; callers append a numeric id to it, e.g.
		 * .../formfieldoptions/42, which the matcher reads as ID.
		 */
		public static final Uri ID_URI = URIS.CONTENT_URI;
		public static final Uri FORMFIELDID_URI = Uri.parse(URI_BASE + "/"
				+ "OnCallFormFieldID".toLowerCase(Locale.UK));

	}

	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
		// '#' accepts only a digit segment and '*' accepts any single segment. So
		// .../formfieldoptions/oncallformfieldid/7 matches FORMFIELDID, with segments
		// formfieldoptions, oncallformfieldid and 7; the value "7" is path segment 2.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "OnCallFormFieldID".toLowerCase(Locale.UK) + "/*", FORMFIELDID);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		checkColumns(projection);
		queryBuilder.setTables(TABLENAME);

		// Adding the ID to the original query
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
			case ID:
				// The last segment goes in unquoted; the '#' pattern has already ensured it is all
				// digits.
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;
			case CONTENT:
				// Table
				break;
			case FORMFIELDID:
				queryBuilder.appendWhere("OnCallFormFieldID" + "=");
				// The value is quoted and escaped, so FORMFIELDID 7 gives OnCallFormFieldID='7';
				// the builder then ANDs the caller's selection onto this condition.
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches its own request URI, so notifyChange calls from insert, delete and
		// update can reach it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database) {

		// Validate the requested uri
        if (sURIMatcher.match(uri) != CONTENT) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

		// Insert the values into the table
		long row = database.insertOrThrow(TABLENAME, null, values);

		// Handle error condition.
		if (row > -1) {
			// insertOrThrow raises on failure; on success the new rowid is appended, e.g. row 15
			// gives .../formfieldoptions/15, and that URI is both announced to observers and
			// returned.
			Uri retval = ContentUris.withAppendedId(URIS.CONTENT_URI, row);
			getContext().getContentResolver().notifyChange(retval, null);
			return retval;
		} else {
			throw new SQLException("Failed to insert row into " + uri + "; Values [" + values + "]");
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database) {

		// Define our count.
		int count = 0;

		// The transaction is opened before the URI is even matched, so an unknown URI still
		// reaches the catch that ends it.
		MBSDBHelper.startTransaction(database);

		try {
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case CONTENT:
			count = database.delete(TABLENAME, selection, selectionArgs);
			break;
		case ID:
			// Segment 1 is the numeric id, wrapped in single quotes, e.g. '42', and followed by
			// whatever appendSelection builds from the caller's selection.
			String id = "'" + uri.getPathSegments().get(1) + "'";
			count = database.delete(TABLENAME, BaseColumns._ID + "=" + id + appendSelection(selection), selectionArgs);
			break;
		case FORMFIELDID:
			// sqlEscapeString quotes the value and doubles any embedded single quotes, e.g. 7
			// becomes '7'.
			String FormFieldID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = database.delete(TABLENAME, "OnCallFormFieldID" + "=" + FormFieldID + appendSelection(selection), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		} catch (RuntimeException e) {
			// End the open transaction without marking it successful, so nothing is kept.
			if (database.inTransaction()) {
				database.endTransaction();
			}
			throw e;
		}

		// Notify of our changes.
		getContext().getContentResolver().notifyChange(uri, null);
		// The commit comes after the notification, so observers are told before the change is
		// committed.
		MBSDBHelper.commitTransaction(database);

		// Return the count.
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] whereArgs, SQLiteDatabase database) {

		// Define our count.
		int count = 0;

		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case CONTENT:
			count = database.update(TABLENAME, values, selection, whereArgs);
			break;
		case ID:
			String id = uri.getPathSegments().get(1);
			// Here the id is left unquoted, unlike in delete; the '#' pattern keeps it numeric.
			count = database.update(TABLENAME, values, BaseColumns._ID + "=" + id + appendSelection(selection), whereArgs);
			break;
		case FORMFIELDID:
			String FormFieldID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = database.update(TABLENAME, values, "OnCallFormFieldID" + "=" + FormFieldID + appendSelection(selection), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// Notify of our changes.
		getContext().getContentResolver().notifyChange(uri, null);

		return count;

	}

	@Override
	public String getType(Uri uri) {
		// Returning null means no MIME type is reported for any URI.
		return null;
	}

	@Override
	public String[] getAvailableColumns() {
		// These are the three columns this provider exposes: the row id, the owning field id, and
		// the option's Caption text.
		return new String[] { BaseColumns._ID, "OnCallFormFieldID", "Caption" };
	}

}
