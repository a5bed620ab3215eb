/*
 * Provides a joined, read-only view of form fields together with their section and form, filtered
 * by job id or form id. query joins OnCallFormFields to OnCallFormSections on the section id, and
 * OnCallFormSections to OnCallForms on the form id. It then adds a WHERE condition for the matched
 * URI and returns a fixed column list. The write methods change nothing: insert returns null,
 * while delete and update return 0.
 */
package com.evtator.oncall.database.contentProviders.oncallforms;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import com.evtator.oncall.database.contentProviders.MBSContentProvider;
import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.database.tables.TableOnCallFormSections;
import com.evtator.oncall.database.tables.TableOnCallForms;

import java.util.Locale;

public class OnCallFormFieldsForJobContentProvider extends MBSContentProvider{

	private static final Locale LOCALE = Locale.UK;

	public static final String AUTHORITY = "com.evtator.text.oncallforms.contentprovider.oncallformfieldsforjobcontentprovider";

	private static final String BASE_PATH = "formfieldsforjob";

	public static class URIS {

	    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
	        + "/" + BASE_PATH);

	    /**
	     * Callers append a job id, e.g. .../formfieldsforjob/jobid/ABC, which the matcher reads as
	     * JOBID.
	     */
	    public static final Uri JOBID_URI = Uri.parse("content://" + AUTHORITY
	        + "/" + BASE_PATH + "/" + "JobID".toLowerCase(LOCALE));

	    /**
	     * The "formid" segment is written in lowercase here and in the matcher below, so the two
	     * stay in step.
	     */
	    public static final Uri FORMID_URI = Uri.parse("content://" + AUTHORITY
	        + "/" + BASE_PATH + "/formid");

	}

	private static final int CONTENT = 10;

	private static final int JOBID = 20;

	private static final int FORMID = 30;

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, CONTENT);
		// '*' takes any one segment, so job and form ids need not be numeric; query reads the
		// value back as the last segment.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/"+"JobID".toLowerCase(LOCALE)+"/*", JOBID);
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/formid/*", FORMID);
	}

	@Override
	public String[] getAvailableColumns() {
		// Returning null means this provider declares no column list.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values, SQLiteDatabase database) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs, SQLiteDatabase database) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] whereArgs, SQLiteDatabase database) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		// Each field row is paired with its section and that section's form. A field whose section
		// or form is missing is left out, because these are inner joins.
		queryBuilder.setTables("OnCallFormFields" + " JOIN " +
				"OnCallFormSections"
				+ " ON " +  TableOnCallFormSections.Fields.QualifyID()
				+ " = " + TableOnCallFormFields.Fields.qualifySECTIONID()
				+ " JOIN " + "OnCallForms" + " ON " + TableOnCallForms.Fields.qualifyID()
				+ " = " + TableOnCallFormSections.Fields.QualifyFormID()

		);

		// Adding the ID to the original query
	    int uriType = sURIMatcher.match(uri);

		Log.d("DataBase", "query - uriType: "+uriType);

	    switch(uriType){
		    case CONTENT:
		    	break;
		    case JOBID:
		    	queryBuilder.appendWhere(TableOnCallForms.Fields.qualifyJOBID() + "=");
		    	// The value is quoted and escaped. The filter is on the forms table's JobID, so
		    	// fields from every form of that job are returned together.
		    	queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		    	break;
		    case FORMID:
		    	queryBuilder.appendWhere(TableOnCallForms.Fields.qualifyID() + "=");
		    	queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());
		    	break;
		    default:
		    	Log.d("DataBase", "Unknown URI: " + uri);
		    	throw new IllegalArgumentException("Unknown URI: " + uri);
	    }

		// The caller's projection is ignored; these ten qualified columns are returned instead.
		// The section caption is renamed SectionName so it stays apart from the field's own
		// caption. Rows are sorted by section number, then by field sequence, e.g. section 1
		// sequence 1, section 1 sequence 2, section 2 sequence 1.
		Cursor cursor = queryBuilder.query(database, new String[] {  // just basic fields
				TableOnCallForms.Fields.qualifyJOBID(),
				TableOnCallForms.Fields.qualifyFORMNAME(),
				TableOnCallFormSections.Fields.QualifySectionNo(),
				TableOnCallFormSections.Fields.qualifyCaption() + " AS SectionName",
				TableOnCallFormFields.Fields.qualifyID(),
				TableOnCallFormFields.Fields.qualifySEQUENCE(),
				TableOnCallFormFields.Fields.qualifyCAPTION(),
				TableOnCallFormFields.Fields.qualifyDATA_TYPE(),
				TableOnCallFormFields.Fields.qualifyDATA(),
				TableOnCallFormFields.Fields.qualifyMANDATORY()

			}, selection, selectionArgs, null, null, TableOnCallFormSections.Fields.QualifySectionNo() + ", " + TableOnCallFormFields.Fields.qualifySEQUENCE());
		// The cursor is registered on the request URI. Because this provider's own writes send no
		// notifications, any refresh depends on changes announced on that URI from elsewhere.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	    return cursor;
	}
}
