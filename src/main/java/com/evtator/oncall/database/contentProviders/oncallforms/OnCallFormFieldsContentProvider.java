/*
 * Serves the OnCallFormFields table by whole table, numeric _ID or SectionID, using the same URI
 * scheme as the options provider. Delete cascades inside one transaction. It collects the matching
 * field ids and removes their options through a locally attached
 * OnCallFormFieldOptionsContentProvider that writes to the same database. It then deletes the
 * files named in the Data column of Photo and Signature fields, and finally deletes the field rows
 * and commits. Insert logs the database version and whether the Mandatory column exists, then
 * inserts as usual.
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
import android.util.Log;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.MBSContentProvider;
import com.evtator.oncall.database.databasestructure.MBSDBStructure;
import com.evtator.oncall.database.tables.TableOnCallFormFields;

import java.io.File;
import java.util.Locale;

public class OnCallFormFieldsContentProvider extends MBSContentProvider {
	public static final String AUTHORITY = "com.evtator.oncall.contentProviders.oncallforms.formfieldscontentprovider";
	private static final String BASE_PATH = "formfields";

	private static final int CONTENT = 10;
	private static final int ID = 20;
	private static final int SECTIONID = 30;

	private static final String TABLENAME = "OnCallFormFields";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	public static class URIS {
		private static final String URI_BASE = "content://" + AUTHORITY + "/" + BASE_PATH;

		public static final Uri CONTENT_URI = Uri.parse(URI_BASE);
		public static final Uri ID_URI = URIS.CONTENT_URI;
		public static final Uri SECTIONID_URI = Uri.parse(URI_BASE + "/"
				+ "SectionID".toLowerCase(Locale.UK));

	}

	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/" + "SectionID".toLowerCase(Locale.UK) + "/*", SECTIONID);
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
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
				break;
			case CONTENT:
				// Table
				break;
			case SECTIONID:
				queryBuilder.appendWhere("SectionID" + "=");
				queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database) {

		// Validate the requested uri
        if (sURIMatcher.match(uri) != CONTENT) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int DBVersion = database.getVersion();
        // This checks the live schema for the Mandatory column. The result is only logged, and the
        // insert goes ahead either way.
        boolean MandatoryExists = new MBSDBStructure(getContext(), database).columnExists(TABLENAME, "Mandatory");

        Log.d("DBVERSION", "DBVersion: " + Integer.toString(DBVersion) + "; Field Exists: " + Boolean.toString(MandatoryExists));

		// Insert the values into the table
		long row = database.insertOrThrow(TABLENAME, null, values);

		// Handle error condition.
		if (row > -1) {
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

		// Everything up to the commit runs in this transaction, including the nested options
		// deletes; a RuntimeException in the try block ends it without commit.
		MBSDBHelper.startTransaction(database);

		try {
		// Narrow the selection to the requested record(s)
		int uriType = sURIMatcher.match(uri);
		switch (uriType) {
		case CONTENT:
			break;
		case ID:
			String id = "'" + uri.getPathSegments().get(1) + "'";
			// Unlike the options provider, this folds the URI condition into selection itself. The
			// same narrowed selection then drives both queries below and the final delete.
			selection = BaseColumns._ID + "=" + id + appendSelection(selection);
			break;
		case SECTIONID:
			String sectionID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			selection = "SectionID" + "=" + sectionID + appendSelection(selection);
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		OnCallFormFieldOptionsContentProvider formFieldOptionsContentProvider = new OnCallFormFieldOptionsContentProvider();
		// attachInfo gives the new instance a Context, which its delete needs for getContext()
		// when notifying. The instance is not registered with the system; it only runs deletes
		// against the database passed in.
		formFieldOptionsContentProvider.attachInfo(getContext(), null);

		// Check if it is available in the Options table:
		Cursor fieldIDs = query(uri, new String[] { BaseColumns._ID }, selection, selectionArgs, null, database);
		// query adds the URI's own condition again and ANDs it with the narrowed selection. Both
		// name the same rows, so the id set matches the rows about to be deleted.
		fieldIDs.moveToFirst();

		while (!fieldIDs.isAfterLast()) {
			// For every ID, look for data stored in the options table
			String id = MBSCursorHelper.getString(fieldIDs, BaseColumns._ID);
			// This builds .../formfieldoptions/oncallformfieldid/<id>; for field 12, every option
			// with OnCallFormFieldID='12' is removed.
			formFieldOptionsContentProvider.delete(OnCallFormFieldOptionsContentProvider.URIS.FORMFIELDID_URI.buildUpon().appendPath(id).build(), null, null, database);

			fieldIDs.moveToNext();
		}
		fieldIDs.close();

		// Check if it is used as a photo or signature
		Cursor fields = query(uri, new String[] { "DataType", "Data" }, selection, selectionArgs, null, database);

		if (MBSCursorHelper.cursorOpen(fields) && fields.getCount() > 0) {
			// We have results, time to check!
			fields.moveToFirst();

			while (!fields.isAfterLast()) {
				// Text is passed to getDataType as the fallback. Text is neither Photo nor
				// Signature, so such a row gets no file deletion.
				TableOnCallFormFields.FieldTypes dataType = TableOnCallFormFields.FieldTypes.getDataType(MBSCursorHelper.getString(fields, "DataType"), TableOnCallFormFields.FieldTypes.Text);

				if (dataType == TableOnCallFormFields.FieldTypes.Photo || dataType == TableOnCallFormFields.FieldTypes.Signature) {
					// Delete the file!
					String fileName = MBSCursorHelper.getString(fields, "Data");
					// For Photo and Signature fields, Data is treated as a file path. File.delete
					// returns false instead of throwing when the file cannot be removed, and that
					// result is ignored.
					File photoFile = new File(fileName);
					photoFile.delete();
				}

				fields.moveToNext();
			}
		}
		fields.close();
		} catch (RuntimeException e) {
			// End the open transaction without marking it successful, so nothing is kept.
			if (database.inTransaction()) {
				database.endTransaction();
			}
			throw e;
		}

		// Delete the actual records
		count = database.delete(TABLENAME, selection, selectionArgs);

		// Notify of our changes.
		getContext().getContentResolver().notifyChange(uri, null);
		// This commits after the field rows are deleted and observers are notified. The option
		// deletes above are committed along with it.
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
			// The id is unquoted here but quoted in delete; the '#' pattern keeps it numeric.
			count = database.update(TABLENAME, values, BaseColumns._ID + "=" + id + appendSelection(selection), whereArgs);
			break;
		case SECTIONID:
			String sectionID = DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2));
			count = database.update(TABLENAME, values, "SectionID" + "=" + sectionID + appendSelection(selection), whereArgs);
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
		return null;
	}

	@Override
	public String[] getAvailableColumns() {
		// Mandatory is listed here, although insert separately checks whether the live table has
		// that column.
		return new String[] { BaseColumns._ID, "SectionID", "Sequence", "Caption",
				"Data", "DataType",
				"Mandatory" };
	}

}
