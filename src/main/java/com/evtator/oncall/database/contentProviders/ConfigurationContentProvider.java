/*
 * Exposes the app's configuration table in its SQLite database through Android's ContentProvider
 * interface, so callers reach it with ContentResolver URIs instead of SQL. A static UriMatcher,
 * filled in by the static block at the bottom, turns each incoming URI into an integer code. The
 * code stands for the bare table path, a numeric row id, or a column name followed by a value.
 * query, delete and update switch on that code to build a WHERE clause (column equals an escaped
 * value, or _id equals a number) and add any selection the caller passed, while insert accepts
 * only the bare table path. The helper is fetched once in onCreate, each call opens a readable or
 * writable database from it, and changes are announced through notifyChange so cursors returned by
 * query can refresh.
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

/**
 * Being a ContentProvider, the class is created by the framework, which calls onCreate before
 * routing ContentResolver query, insert, update, delete and getType calls for its authority to the
 * methods below.
 */
public class ConfigurationContentProvider  extends ContentProvider {

    /**
     * Assigned in onCreate and dereferenced by query, insert, delete and update without a null
     * check, so those methods rely on onCreate having stored a non-null helper.
     */
    private DBOpenHelper dbHelper;
	
	/**
	 * Host part of every URI built and matched here; CONTENT_URI, each field URI and every
	 * URL_MATCHER pattern are derived from it, so changing it changes all of them together.
	 */
	private static final String AUTHORITY = "com.evtator.oncall.contentProviders.configurationcontentprovider";

    //  tables that can be queried
    private static final String TABLE_NAME = "configuration";

	/**
	 * Applied by query only when the caller's sortOrder is null or empty; it is raw SQL and is
	 * placed verbatim after ORDER BY.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id ASC";
	/**
	 * Column-name constants used as projection-map keys and, for some, as filter columns in query.
	 * Several are mixed case while the SQL built below uses lowercase spellings such as
	 * databaseversion; SQLite compares identifiers without regard to case, so both spellings name
	 * the same column.
	 */
	public static final String _ID = "_id";
	public static final String DATABASEVERSION = "DatabaseVersion";
	public static final String BOOKEDON = "BookedOn";
	public static final String BOOKEDONAT = "BookedOnAt";
	public static final String ENABLE_SECURITYFIELDS = "Enable_SecurityFields";
	public static final String FORCE_PRODUCTSERIALNO = "Force_ProductSerialNo";
	public static final String FORCE_CUSTSIG = "Force_CustSig";
	public static final String ALLOW_CALLFORWARDING = "Allow_CallForwarding";
	public static final String ALLOW_SETTINGCALLCHARGEABLE = "Allow_SettingCallChargeable";
	public static final String ALLOW_FUTURECOMPLETION = "Allow_FutureCompletion";
	public static final String FORCE_ENGINEERRATINGS = "Force_EngineerRatings";
	public static final String FORCE_TANDC = "Force_TAndC";
	public static final String TERMS_AND_CONDITIONS = "Terms_and_Conditions";
	public static final String ENABLE_PRODUCTCHECKLIST = "Enable_ProductChecklist";
	public static final String ENABLE_CHECKLISTNABUTTON = "Enable_ChecklistNAButton";
	public static final String ENABLE_LABOURSUBANALYSIS = "Enable_LabourSubAnalysis";
	public static final String ENABLE_SYSTEMEQUIPMENTTAB = "Enable_SystemEquipmentTab";
	public static final String FORCE_ENGINEERSIG = "Force_EngineerSig";
	public static final String MAXATTACHMENTSIZE_KB = "MaxAttachmentSize_kb";
	public static final String AUTOPROCESSTIME = "AutoProcessTime";
	public static final String COMPANYNAME = "CompanyName";
	public static final String INHOURSCALLOUTCHARGE = "InHoursCallOutCharge";
	public static final String INHOURSCALLOUTVATCODE = "InHoursCallOutVATCode";
	public static final String OOHCALLOUTCHARGE = "OOHCallOutCharge";
	public static final String OOHCALLOUTVATCODE = "OOHCallOutVATCode";
	/**
	 * Appears only as a projection-map entry, so this column can be read through a whole-table
	 * query but has no URI that filters on it.
	 */
	public static final String LOCATIONENABLED = "LocationEnabled";
	/**
	 * query writes this constant straight into its WHERE clause, so the api filter there reads
	 * API='value', while delete and update spell the same column in lowercase.
	 */
	public static final String API = "API";
	/**
	 * From here down the constants are referenced only in the projection map or, for the timesheet
	 * and location names, as query filter columns; delete and update build their clauses from
	 * string literals instead.
	 */
	public static final String IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION = "IgnoreEmptyFormsOnJobCompletion";
	public static final String TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES = "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES";
	public static final String TIMESHEET_AUTOCREATE_BOOKONOFF = "TIMESHEET_AUTOCREATE_BOOKONOFF";
	public static final String TIMESHEET_AUTOCREATE_ONACCEPT = "TIMESHEET_AUTOCREATE_ONACCEPT";
	public static final String TIMESHEET_AUTOCREATE_ONCOMPLETE = "TIMESHEET_AUTOCREATE_ONCOMPLETE";
	public static final String TIMESHEET_AUTOCREATE_ONRISKASSESSMENT = "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT";
	public static final String TIMESHEET_AUTOCREATE_ONROUTE = "TIMESHEET_AUTOCREATE_ONROUTE";
	public static final String TIMESHEET_AUTOCREATE_ONSITE = "TIMESHEET_AUTOCREATE_ONSITE";
	public static final String TIMESHEET_MIN_DIARY_APPT_MINUTES = "TIMESHEET_MIN_DIARY_APPT_MINUTES";
	public static final String TIMESHEET_TRAVELTIME_TYPECODE = "TIMESHEET_TRAVELTIME_TYPECODE";
	public static final String TIMESHEET_AUTOCREATEDENTRY_TYPECODE = "TIMESHEET_AUTOCREATEDENTRY_TYPECODE";
	public static final String TIMESHEET_TIMESHEETSIGNATUREREQUIRED = "TIMESHEET_TIMESHEETSIGNATUREREQUIRED";
	public static final String RestrictProductsToMyLocation = "RestrictProductsToMyLocation";
	public static final String STOCKAWAITINGPICKUPQTY = "StockAwaitingPickupQty";
	public static final String STOCKENABLED = "StockEnabled";
	public static final String POENABLED = "PoEnabled";
	public static final String PURCHASEORDERSWAITINGPICKUPQTY = "PurchaseOrdersWaitingPickupQty";
	public static final String ONLYALLOWONENEWACTIVETIMESHEET = "OnlyAllowOneNewActiveTimeSheet";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	/**
	 * Lowercasing configuration leaves it unchanged, so this is the same URI string as
	 * CONTENT_URI; a single row is addressed by appending a numeric id, as
	 * ContentUris.withAppendedId does.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	public static final Uri DATABASEVERSION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/databaseversion");
	public static final Uri BOOKEDON_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/bookedon");
	public static final Uri BOOKEDONAT_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/bookedonat");
	public static final Uri ENABLE_SECURITYFIELDS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/enable_securityfields");
	public static final Uri FORCE_PRODUCTSERIALNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/force_productserialno");
	public static final Uri FORCE_CUSTSIG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/force_custsig");
	public static final Uri ALLOW_CALLFORWARDING_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/allow_callforwarding");
	public static final Uri ALLOW_SETTINGCALLCHARGEABLE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/allow_settingcallchargeable");
	public static final Uri ALLOW_FUTURECOMPLETION_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/allow_futurecompletion");
	public static final Uri FORCE_ENGINEERRATINGS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/force_engineerratings");
	public static final Uri FORCE_TANDC_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/force_tandc");
	/**
	 * A value appended here must still be a single path segment, so any slash in the terms text
	 * has to be percent-encoded before it is added to the URI.
	 */
	public static final Uri TERMS_AND_CONDITIONS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/terms_and_conditions");
	public static final Uri ENABLE_PRODUCTCHECKLIST_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/enable_productchecklist");
	public static final Uri ENABLE_CHECKLISTNABUTTON_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/enable_checklistnabutton");
	public static final Uri ENABLE_LABOURSUBANALYSIS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/enable_laboursubanalysis");
	public static final Uri ENABLE_SYSTEMEQUIPMENTTAB_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/enable_systemequipmenttab");
	public static final Uri FORCE_ENGINEERSIG_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/force_engineersig");
	public static final Uri MAXATTACHMENTSIZE_KB_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/maxattachmentsize_kb");
	public static final Uri AUTOPROCESSTIME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/autoprocesstime");
	/**
	 * Appending an encoded name such as Acme%20Ltd gives a URI whose decoded segment 2 is Acme
	 * Ltd, which the companyname branches quote and compare.
	 */
	public static final Uri COMPANYNAME_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/companyname");
	public static final Uri INHOURSCALLOUTCHARGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/inhourscalloutcharge");
	public static final Uri INHOURSCALLOUTVATCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/inhourscalloutvatcode");
	public static final Uri OOHCALLOUTCHARGE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/oohcalloutcharge");
	public static final Uri OOHCALLOUTVATCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/oohcalloutvatcode");
	/**
	 * Appending a value gives .../configuration/api/value, handled by the CONFIGURATION_API
	 * branches of query, delete and update.
	 */
	public static final Uri API_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase() + "/api");
	    
	/**
	 * Codes returned by URL_MATCHER.match; the static block pairs each of codes 1 to 27 with one
	 * path pattern, and query, getType, insert, delete and update branch on the result.
	 */
	private static final int CONFIGURATION = 1;
	private static final int CONFIGURATION__ID = 2;
	private static final int CONFIGURATION_DATABASEVERSION = 3;
	private static final int CONFIGURATION_BOOKEDON = 4;
	private static final int CONFIGURATION_BOOKEDONAT = 5;
	private static final int CONFIGURATION_ENABLE_SECURITYFIELDS = 6;
	private static final int CONFIGURATION_FORCE_PRODUCTSERIALNO = 7;
	private static final int CONFIGURATION_FORCE_CUSTSIG = 8;
	private static final int CONFIGURATION_ALLOW_CALLFORWARDING = 9;
	private static final int CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE = 10;
	private static final int CONFIGURATION_ALLOW_FUTURECOMPLETION = 11;
	private static final int CONFIGURATION_FORCE_ENGINEERRATINGS = 12;
	private static final int CONFIGURATION_FORCE_TANDC = 13;
	private static final int CONFIGURATION_TERMS_AND_CONDITIONS = 14;
	private static final int CONFIGURATION_ENABLE_PRODUCTCHECKLIST = 15;
	private static final int CONFIGURATION_ENABLE_CHECKLISTNABUTTON = 16;
	private static final int CONFIGURATION_ENABLE_LABOURSUBANALYSIS = 17;
	private static final int CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB = 18;
	private static final int CONFIGURATION_FORCE_ENGINEERSIG = 19;
	private static final int CONFIGURATION_MAXATTACHMENTSIZE_KB = 20;
	private static final int CONFIGURATION_AUTOPROCESSTIME = 21;
	private static final int CONFIGURATION_COMPANYNAME = 22;
	private static final int CONFIGURATION_INHOURSCALLOUTCHARGE = 23;
	private static final int CONFIGURATION_INHOURSCALLOUTVATCODE = 24;
	private static final int CONFIGURATION_OOHCALLOUTCHARGE = 25;
	private static final int CONFIGURATION_OOHCALLOUTVATCODE = 26;
	private static final int CONFIGURATION_API = 27;
	/**
	 * Public codes, unlike those above; query and getType have case branches for them alongside
	 * the private ones.
	 */
	public static final int CONFIGURATION_TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES = 28;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_BOOKONOFF = 29;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_ONACCEPT = 30;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_ONCOMPLETE = 31;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_ONRISKASSESSMENT = 32;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_ONROUTE = 33;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATE_ONSITE = 34;
	public static final int CONFIGURATION_TIMESHEET_MIN_DIARY_APPT_MINUTES = 35;
	public static final int CONFIGURATION_TIMESHEET_TRAVELTIME_TYPECODE = 36;
	public static final int CONFIGURATION_TIMESHEET_AUTOCREATEDENTRY_TYPECODE = 37;
	public static final int CONFIGURATION_TIMESHEET_TIMESHEETSIGNATUREREQUIRED = 38;
	public static final int CONFIGURATION_RestrictProductsToMyLocation = 39;
	public static final int CONFIGURATION_PurchaseOrdersWaitingPickupQty = 40;
	public static final int CONFIGURATION_StockEnabled  = 40;
	public static final int CONFIGURATION_PoEnabled = 41;
	public static final int CONFIGURATION_StockAwaitingPickupQty = 42;
	public static final int CONFIGURATION_OnlyAllowOneNewActiveTimeSheet = 40;
    
    //  UriMatcher used to handle content Uri matches
    private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    
    // Projection maps used to select columns from the database
    private static HashMap<String, String> CONFIGURATION_PROJECTION_MAP;
    
    //  Initialises the content provider when it is created.
    @Override
    public boolean onCreate() 
    {
    	// Obtain the shared database helper when the provider is created
        dbHelper = DBOpenHelper.getInstance(getContext());
        
        // Returning false tells the framework the provider failed to start; a non-null helper is
        // enough to succeed because no database is opened here, only later inside each query,
        // insert, delete or update call.
        if (dbHelper != null) return true;
        
        return false;
    }

    //  This method is called when a client calls {@code android.content.ContentResolver#query(Uri, String[], String, String[], String)}.
    // Queries the underlying data source using the supplied table name. 
    @Override
    public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) 
    {
    	// A readable database suffices because query only runs a SELECT; it is opened on each call
    	// from the helper stored by onCreate.
    	SQLiteDatabase qryDB = dbHelper.getReadableDatabase();
        // A fresh builder per call keeps the table, WHERE fragment and projection map chosen in
        // the switch below from leaking into other queries.
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

		// If no sort order is specified use the default
		String orderBy;
		// TextUtils.isEmpty treats both null and an empty string as empty, so either falls back to
		// DEFAULT_SORT_ORDER; a null sortOrder therefore gives ORDER BY _id ASC, while
		// "companyname DESC" is used as given.
		if (TextUtils.isEmpty(sortOrder)) 
		{
			orderBy = DEFAULT_SORT_ORDER;
		} 
		else 
		{
			orderBy = sortOrder;
		}
		
        // Do what's appropriate for given table
		// Note that this does not allow Group By or Having
        switch ( URL_MATCHER.match(uri) )
        {
        	// Whole-table URI: with the projection map set, each requested column must be a key of
        	// CONFIGURATION_PROJECTION_MAP and is replaced by its mapped value, so DatabaseVersion
        	// becomes databaseversion, a name that is not a key is rejected by the builder, and a
        	// null projection selects every mapped column.
        	case CONFIGURATION:
		    // If this is a query on the table remember we must apply the projection map
		            qBuilder.setTables(TABLE_NAME);
	            	// This sets up the required projection map
	            	qBuilder.setProjectionMap(CONFIGURATION_PROJECTION_MAP);
		            break;
		            
		    // Numeric row URI such as .../configuration/5; no projection map is set here, so the
		    // caller's column names reach the SQL unchanged and a null projection selects all
		    // columns.
		    case CONFIGURATION__ID:
	            // If this is a row query (essentially _id = value) we don't apply a projection
	            // Just find the indicated ID from the table and process it
	            qBuilder.setTables(TABLE_NAME);
	            // Segment 0 is configuration and segment 1 the id; the # pattern matches only
	            // digits, so the id is appended unquoted, giving _id=5 for .../configuration/5.
	            qBuilder.appendWhere(_ID + "=" + uri.getPathSegments().get(1));
	            break;

            // Field-value URIs such as .../configuration/databaseversion/12 arrive here: segment 1
            // names the column, segment 2 holds the value. None of these branches sets the
            // projection map, so projection names pass through unchanged. The builder later joins
            // this fragment with any caller selection as (databaseversion='12') AND (selection),
            // and selectionArgs fill only the ? marks in the caller's part.
            case CONFIGURATION_DATABASEVERSION:
                qBuilder.setTables(TABLE_NAME);
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it, so 12 becomes '12' and O'Neil becomes 'O''Neil', keeping the value a single
                // string literal in the SQL.
                qBuilder.appendWhere("databaseversion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // Same shape as the database version case; the column name in the SQL is the lowercase
            // literal bookedon rather than the BookedOn constant, which SQLite treats as the same
            // identifier.
            case CONFIGURATION_BOOKEDON:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("bookedon=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_BOOKEDONAT:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("bookedonat=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ENABLE_SECURITYFIELDS:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("enable_securityfields=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_FORCE_PRODUCTSERIALNO:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("force_productserialno=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_FORCE_CUSTSIG:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("force_custsig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ALLOW_CALLFORWARDING:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("allow_callforwarding=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("allow_settingcallchargeable=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ALLOW_FUTURECOMPLETION:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("allow_futurecompletion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_FORCE_ENGINEERRATINGS:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("force_engineerratings=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_FORCE_TANDC:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("force_tandc=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // The escaping handles quotes and other punctuation in long terms text, but the whole
            // value must arrive as one decoded path segment to match this branch at all.
            case CONFIGURATION_TERMS_AND_CONDITIONS:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("terms_and_conditions=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ENABLE_PRODUCTCHECKLIST:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("enable_productchecklist=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ENABLE_CHECKLISTNABUTTON:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("enable_checklistnabutton=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ENABLE_LABOURSUBANALYSIS:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("enable_laboursubanalysis=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("enable_systemequipmenttab=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_FORCE_ENGINEERSIG:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("force_engineersig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // A URI ending /maxattachmentsize_kb/512 gives maxattachmentsize_kb='512'; the value
            // is always quoted as text, whatever the column holds.
            case CONFIGURATION_MAXATTACHMENTSIZE_KB:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("maxattachmentsize_kb=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_AUTOPROCESSTIME:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("autoprocesstime=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // getPathSegments returns decoded segments, so .../companyname/Acme%20Ltd yields the
            // filter companyname='Acme Ltd'.
            case CONFIGURATION_COMPANYNAME:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("companyname=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // A URI ending /inhourscalloutcharge/25.00 gives inhourscalloutcharge='25.00'; whether
            // that matches a stored 25 depends on the column's declared type affinity, since
            // SQLite then decides whether the quoted text is converted before comparing.
            case CONFIGURATION_INHOURSCALLOUTCHARGE:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("inhourscalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_INHOURSCALLOUTVATCODE:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("inhourscalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_OOHCALLOUTCHARGE:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("oohcalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            case CONFIGURATION_OOHCALLOUTVATCODE:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere("oohcalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // Unlike the cases above, the column name comes from the API constant, so the clause
            // reads API='value'.
            case CONFIGURATION_API:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere(API + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

			// The timesheet cases write the column through its constant, so the name in the SQL
			// equals the projection-map key, e.g. TIMESHEET_AUTOCREATE_ONSITE='1' for a value of
			// 1.
			case CONFIGURATION_TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_BOOKONOFF:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_BOOKONOFF + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONACCEPT:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_ONACCEPT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONCOMPLETE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_ONCOMPLETE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONRISKASSESSMENT:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_ONRISKASSESSMENT + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONROUTE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_ONROUTE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONSITE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATE_ONSITE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_MIN_DIARY_APPT_MINUTES:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_MIN_DIARY_APPT_MINUTES + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_TRAVELTIME_TYPECODE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_TRAVELTIME_TYPECODE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_AUTOCREATEDENTRY_TYPECODE:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_AUTOCREATEDENTRY_TYPECODE + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			case CONFIGURATION_TIMESHEET_TIMESHEETSIGNATUREREQUIRED:
				qBuilder.setTables(TABLE_NAME);
				qBuilder.appendWhere(TIMESHEET_TIMESHEETSIGNATUREREQUIRED + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
				break;

			// Filters on the RestrictProductsToMyLocation column through its constant, in the same
			// way as the timesheet cases.
			case CONFIGURATION_RestrictProductsToMyLocation:
                qBuilder.setTables(TABLE_NAME);
                qBuilder.appendWhere(RestrictProductsToMyLocation + "=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)));
                break;

            // Any URI the matcher does not recognise, including a field URI with no value segment,
            // throws IllegalArgumentException here before any SQL runs.
            default:
            	// Unknown URI
        	    throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Then finally do the query
  		// Call the query method on the SQLiteDatabase
        Cursor c = qBuilder.query(
        	qryDB,		// The database to query
		    projection, // The columns to return from the query
		    selection, 	// The columns for the where clause
		    selectionArgs, 	// The values for the where clause
		    null,    		// don't group the rows
            null,     		// don't filter by row groups
		    orderBy			// The sort order ascending or descending
		);

        // Set the contents URI on the cursor
        // This URI indicates the content that the cursor contains
        // and will help ensure that the cursor is updated
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // Return the cursor to the caller
        return c;
    }

    //  This method is called when a client calls {@link android.content.ContentProvider#getType(Uri)}.
    // Returns the MIME type for the data at the supplied content URI
  	@Override
   	public String getType(Uri uri)
   	{
   		// This initial value is never returned, because every path through the switch either
   		// assigns a MIME type or throws.
   		String mimeType = "";
   		
        // Only the shape of the URI decides the answer; no database is opened and it does not
        // matter whether matching rows exist.
        switch ( URL_MATCHER.match(uri) )
        {
	        case CONFIGURATION:
	            // Directory type for the whole table, which here resolves to
	            // vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.configuration.
	            mimeType = "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;	        
	            break;	            
	        
	        // Row URIs and every field-value URI share the single-item type through this run of
	        // stacked case labels, so adding a new field code means adding its label here as well.
	        case CONFIGURATION__ID:
	        case CONFIGURATION_DATABASEVERSION:
			case CONFIGURATION_BOOKEDON:
			case CONFIGURATION_BOOKEDONAT:
			case CONFIGURATION_ENABLE_SECURITYFIELDS:
			case CONFIGURATION_FORCE_PRODUCTSERIALNO:
			case CONFIGURATION_FORCE_CUSTSIG:
			case CONFIGURATION_ALLOW_CALLFORWARDING:
			case CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE:
			case CONFIGURATION_ALLOW_FUTURECOMPLETION:
			case CONFIGURATION_FORCE_ENGINEERRATINGS:
			case CONFIGURATION_FORCE_TANDC:
			case CONFIGURATION_TERMS_AND_CONDITIONS:
			case CONFIGURATION_ENABLE_PRODUCTCHECKLIST:
			case CONFIGURATION_ENABLE_CHECKLISTNABUTTON:
			case CONFIGURATION_ENABLE_LABOURSUBANALYSIS:
			case CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB:
			case CONFIGURATION_FORCE_ENGINEERSIG:
			case CONFIGURATION_MAXATTACHMENTSIZE_KB:
			case CONFIGURATION_AUTOPROCESSTIME:
			case CONFIGURATION_COMPANYNAME:
			case CONFIGURATION_INHOURSCALLOUTCHARGE:
			case CONFIGURATION_INHOURSCALLOUTVATCODE:
			case CONFIGURATION_OOHCALLOUTCHARGE:
			case CONFIGURATION_OOHCALLOUTVATCODE:
			case CONFIGURATION_API:
			case CONFIGURATION_TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_BOOKONOFF:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONACCEPT:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONCOMPLETE:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONRISKASSESSMENT:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONROUTE:
			case CONFIGURATION_TIMESHEET_AUTOCREATE_ONSITE:
			case CONFIGURATION_TIMESHEET_MIN_DIARY_APPT_MINUTES:
			case CONFIGURATION_TIMESHEET_TRAVELTIME_TYPECODE:
			case CONFIGURATION_TIMESHEET_AUTOCREATEDENTRY_TYPECODE:
			case CONFIGURATION_TIMESHEET_TIMESHEETSIGNATUREREQUIRED:
			case CONFIGURATION_RestrictProductsToMyLocation:
			case CONFIGURATION_PurchaseOrdersWaitingPickupQty:
                // All of these return the same single item mime-type
	        	mimeType = "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders." + TABLE_NAME;	        
	        	break;
	            
            // Unmatched URIs throw IllegalArgumentException rather than returning null.
            default:
            		throw new IllegalArgumentException("Unknown URL " + uri);
        }

        return mimeType;
   	}

  	//  This method is called when a client calls {@link android.content.ContentProvider#insert(Uri, ContentValues)}.
  	@Override
   	public Uri insert(Uri uri, ContentValues initialValues) 
   	{   		
        // Validate the requested uri
  		Uri urlToReturn = null;
  		// The target table is fixed; the URI only decides whether an insert is allowed at all.
  		String tableName = TABLE_NAME;
        // Only the bare table URI is accepted; row, field-value and unknown URIs all reach the
        // default branch and throw.
        switch (URL_MATCHER.match(uri)) 
        {
        	// This branch always leaves by return or throw, so it never falls through into
        	// default.
        	case CONFIGURATION:
        	// Add records to table
		    	// Open our db as we are going to use it
		         SQLiteDatabase qryDB = dbHelper.getWritableDatabase();
		         // Holds a copy of the caller's values, or an empty set when the caller passed
		         // null, so the insert below never receives a null ContentValues.
		         ContentValues values;

		        // A map to hold the new record's values.
		        if (initialValues != null) 
		        {
		            // The copy constructor gives the insert its own ContentValues rather than the
		            // caller's object.
		            values = new ContentValues(initialValues);
		        } 
		        else 
		        {              
		            // SQLite cannot run an INSERT that names no columns, so with empty values the
		            // _ID passed as the null-column hack makes insert write NULL into _id instead.
		            // insert returns -1 on failure, which the rowId > 0 check below turns into an
		            // SQLException; on success the returned URI, e.g. .../configuration/7, is also
		            // the one passed to notifyChange, which reaches cursors watching CONTENT_URI
		            // because a cursor's notification URI covers its descendants.
		            values = new ContentValues();
		        }   
		        
		        // Build and insert the new record.
		        long rowId = qryDB.insert(tableName, _ID, values);
		        
                // If the insert succeeded, the row ID exists.
                if (rowId > 0) 
                {
                    // Creates a URI with the new row ID appended to it.
                    urlToReturn = ContentUris.withAppendedId(CONTENT_URI, rowId);
                    // And notify the observers there was a change
                    getContext().getContentResolver().notifyChange(urlToReturn, null);
                    // Now return the URI
                    return urlToReturn;
                }

                // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
                throw new SQLException("Failed to insert row into " + uri);
            // Reached by every URI other than the bare table path.
            default:
	            // Throw a new exception
	        	throw new IllegalArgumentException("Unknown URL " + uri);
        }
	}
	
	//  This method is called when a client calls {@link android.content.ContentProvider#delete(Uri, String, String[])}.
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) 
	{
		// The writable database is opened before the URI is matched, so an unknown URI opens it
		// before the default branch throws.
		SQLiteDatabase qryDB = dbHelper.getWritableDatabase();
		// Each matched branch overwrites this with the number of rows SQLiteDatabase.delete
		// reports as removed.
		int count = 0;
		
		String tableName = TABLE_NAME;
        switch (URL_MATCHER.match(uri)) 
        {
        	// A whole-table delete passes the caller's where and whereArgs straight through, and a
        	// null where removes every row of the table.
        	case CONFIGURATION:
        		count = qryDB.delete(tableName, where, whereArgs);
		        break;
		        
            // The id comes from segment 1, digits only because of the # pattern. A caller's where
            // is wrapped in parentheses so its own OR cannot bypass the id test: id 5 with where
            // a=? OR b=? gives _id=5 AND (a=? OR b=?), and whereArgs fill only those ? marks
            // because the prefix has none.
            case CONFIGURATION__ID:
		    	// Get the id value
		    	String rowId = uri.getPathSegments().get(1);
		    	// Delete where the id value is as above
    	        // Remember though, we may have been passed a where clause that we now need to use as well
		    	// To cater for that we have to do some extra work
		    	count = qryDB.delete(tableName, _ID+"="+rowId + 
	                    (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
		        break;

			// Field-value deletes follow the same rule: column='escaped segment 2', then AND
			// (where) only when the caller's where is non-empty.
			case CONFIGURATION_DATABASEVERSION:
				count = qryDB.delete(tableName, "databaseversion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_BOOKEDON:
				count = qryDB.delete(tableName, "bookedon=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_BOOKEDONAT:
				count = qryDB.delete(tableName, "bookedonat=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// A URI ending /enable_securityfields/1 with a null where deletes every row whose
			// enable_securityfields equals '1', which may be more than one row.
			case CONFIGURATION_ENABLE_SECURITYFIELDS:
				count = qryDB.delete(tableName, "enable_securityfields=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_PRODUCTSERIALNO:
				count = qryDB.delete(tableName, "force_productserialno=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_CUSTSIG:
				count = qryDB.delete(tableName, "force_custsig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_CALLFORWARDING:
				count = qryDB.delete(tableName, "allow_callforwarding=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE:
				count = qryDB.delete(tableName, "allow_settingcallchargeable=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_FUTURECOMPLETION:
				count = qryDB.delete(tableName, "allow_futurecompletion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_ENGINEERRATINGS:
				count = qryDB.delete(tableName, "force_engineerratings=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_TANDC:
				count = qryDB.delete(tableName, "force_tandc=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_TERMS_AND_CONDITIONS:
				count = qryDB.delete(tableName, "terms_and_conditions=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_PRODUCTCHECKLIST:
				count = qryDB.delete(tableName, "enable_productchecklist=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_CHECKLISTNABUTTON:
				count = qryDB.delete(tableName, "enable_checklistnabutton=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_LABOURSUBANALYSIS:
				count = qryDB.delete(tableName, "enable_laboursubanalysis=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB:
				count = qryDB.delete(tableName, "enable_systemequipmenttab=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_ENGINEERSIG:
				count = qryDB.delete(tableName, "force_engineersig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// With where bookedon=? and whereArgs {"1"}, a URI ending /maxattachmentsize_kb/512
			// deletes rows matching maxattachmentsize_kb='512' AND (bookedon=?), the ? bound to 1.
			case CONFIGURATION_MAXATTACHMENTSIZE_KB:
				count = qryDB.delete(tableName, "maxattachmentsize_kb=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_AUTOPROCESSTIME:
				count = qryDB.delete(tableName, "autoprocesstime=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_COMPANYNAME:
				count = qryDB.delete(tableName, "companyname=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_INHOURSCALLOUTCHARGE:
				count = qryDB.delete(tableName, "inhourscalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_INHOURSCALLOUTVATCODE:
				count = qryDB.delete(tableName, "inhourscalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_OOHCALLOUTCHARGE:
				count = qryDB.delete(tableName, "oohcalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_OOHCALLOUTVATCODE:
				count = qryDB.delete(tableName, "oohcalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// The lowercase literal api names the same column that query reaches through the
			// uppercase API constant.
			case CONFIGURATION_API:
				count = qryDB.delete(tableName, "api=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_RestrictProductsToMyLocation:
				count = qryDB.delete(tableName, "api=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) +  (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
		        
            // Unknown URIs throw here, so neither a delete nor a change notification happens;
            // every matched branch continues to notifyChange on the request URI, which is sent
            // even when count is 0.
            default:
            // If we are not in a pre-written method throw an illegal argument exception.
	        	throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Then notify the observers
        getContext().getContentResolver().notifyChange(uri, null);
        // Lastly return the count of rows deleted
        return count;
	}
	
	//  This method is called when a client calls {@link android.content.ContentProvider#update(Uri, ContentValues, String, String[])}
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) 
	{
		// As in delete, the writable database is opened before matching and each matched branch
		// replaces count with the number of rows changed.
		SQLiteDatabase qryDB = dbHelper.getWritableDatabase();
		int count = 0;
		
		String tableName = TABLE_NAME;
        switch (URL_MATCHER.match(uri)) 
        {
        	// A whole-table update applies values to every row the caller's where selects, and to
        	// all rows when where is null.
        	case CONFIGURATION:
	        	count = qryDB.update(tableName, values, where, whereArgs);
		        break;
		       
            // A row update uses _id equal to segment 1, combined with the caller's where in
            // parentheses exactly as delete does.
            case CONFIGURATION__ID:
		    	// Get the id value
		    	String rowId = uri.getPathSegments().get(1);
    	        count = qryDB.update(tableName, values, _ID+"="+rowId + 
    	        		(!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
		        break;

			// The filter matches on a column's current value, so values may change that same
			// column: a URI ending /databaseversion/3 with DatabaseVersion set to 4 moves every
			// matching row from 3 to 4.
			case CONFIGURATION_DATABASEVERSION:
				count = qryDB.update(tableName, values, "databaseversion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_BOOKEDON:
				count = qryDB.update(tableName, values, "bookedon=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_BOOKEDONAT:
				count = qryDB.update(tableName, values, "bookedonat=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// With values {Force_CustSig: 1}, a URI ending /enable_securityfields/0 updates every
			// row whose enable_securityfields is '0'; the ContentValues keys are used directly as
			// column names.
			case CONFIGURATION_ENABLE_SECURITYFIELDS:
				count = qryDB.update(tableName, values, "enable_securityfields=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_PRODUCTSERIALNO:
				count = qryDB.update(tableName, values, "force_productserialno=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_CUSTSIG:
				count = qryDB.update(tableName, values, "force_custsig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_CALLFORWARDING:
				count = qryDB.update(tableName, values, "allow_callforwarding=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE:
				count = qryDB.update(tableName, values, "allow_settingcallchargeable=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ALLOW_FUTURECOMPLETION:
				count = qryDB.update(tableName, values, "allow_futurecompletion=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_ENGINEERRATINGS:
				count = qryDB.update(tableName, values, "force_engineerratings=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_TANDC:
				count = qryDB.update(tableName, values, "force_tandc=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_TERMS_AND_CONDITIONS:
				count = qryDB.update(tableName, values, "terms_and_conditions=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_PRODUCTCHECKLIST:
				count = qryDB.update(tableName, values, "enable_productchecklist=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_CHECKLISTNABUTTON:
				count = qryDB.update(tableName, values, "enable_checklistnabutton=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_LABOURSUBANALYSIS:
				count = qryDB.update(tableName, values, "enable_laboursubanalysis=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB:
				count = qryDB.update(tableName, values, "enable_systemequipmenttab=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_FORCE_ENGINEERSIG:
				count = qryDB.update(tableName, values, "force_engineersig=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_MAXATTACHMENTSIZE_KB:
				count = qryDB.update(tableName, values, "maxattachmentsize_kb=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_AUTOPROCESSTIME:
				count = qryDB.update(tableName, values, "autoprocesstime=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// A URI ending /companyname/Acme with where bookedon=? and whereArgs {"1"} updates
			// rows where companyname='Acme' AND (bookedon=?), the ? bound to 1.
			case CONFIGURATION_COMPANYNAME:
				count = qryDB.update(tableName, values, "companyname=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_INHOURSCALLOUTCHARGE:
				count = qryDB.update(tableName, values, "inhourscalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_INHOURSCALLOUTVATCODE:
				count = qryDB.update(tableName, values, "inhourscalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_OOHCALLOUTCHARGE:
				count = qryDB.update(tableName, values, "oohcalloutcharge=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_OOHCALLOUTVATCODE:
				count = qryDB.update(tableName, values, "oohcalloutvatcode=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			// The lowercase literal api names the same column that query's API constant does.
			case CONFIGURATION_API:
				count = qryDB.update(tableName, values, "api=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;

			case CONFIGURATION_RestrictProductsToMyLocation:
				count = qryDB.update(tableName, values, "api=" + DatabaseUtils.sqlEscapeString(uri.getPathSegments().get(2)) + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
				break;
            // Unknown URIs throw before any row changes; matched ones reach notifyChange on the
            // request URI after updating, even when count is 0.
            default:
	        	throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Then notify the observers
        getContext().getContentResolver().notifyChange(uri, null);
        // Lastly return the count of rows updated
        return count;
	}
	
    /**
     * Runs once when the class loads, after the static field initialisers above it, so URL_MATCHER
     * already exists when patterns are added and the projection map is filled before any query can
     * use it.
     */
    static
    {
        // The bare table path maps to CONFIGURATION; toLowerCase leaves configuration as it is, so
        // the pattern matches the path of CONTENT_URI.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), CONFIGURATION);
        // # matches one all-digit segment, so .../configuration/5 is a row URI while
        // .../configuration/abc matches no pattern here and is rejected by each method's default
        // branch.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", CONFIGURATION__ID);
		// * matches any single segment, so the value after databaseversion can be any text; an
		// unencoded slash in the value adds another segment and the URI then matches nothing.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/databaseversion/*", CONFIGURATION_DATABASEVERSION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/bookedon/*", CONFIGURATION_BOOKEDON);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/bookedonat/*", CONFIGURATION_BOOKEDONAT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/enable_securityfields/*", CONFIGURATION_ENABLE_SECURITYFIELDS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/force_productserialno/*", CONFIGURATION_FORCE_PRODUCTSERIALNO);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/force_custsig/*", CONFIGURATION_FORCE_CUSTSIG);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/allow_callforwarding/*", CONFIGURATION_ALLOW_CALLFORWARDING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/allow_settingcallchargeable/*", CONFIGURATION_ALLOW_SETTINGCALLCHARGEABLE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/allow_futurecompletion/*", CONFIGURATION_ALLOW_FUTURECOMPLETION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/force_engineerratings/*", CONFIGURATION_FORCE_ENGINEERRATINGS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/force_tandc/*", CONFIGURATION_FORCE_TANDC);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/terms_and_conditions/*", CONFIGURATION_TERMS_AND_CONDITIONS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/enable_productchecklist/*", CONFIGURATION_ENABLE_PRODUCTCHECKLIST);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/enable_checklistnabutton/*", CONFIGURATION_ENABLE_CHECKLISTNABUTTON);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/enable_laboursubanalysis/*", CONFIGURATION_ENABLE_LABOURSUBANALYSIS);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/enable_systemequipmenttab/*", CONFIGURATION_ENABLE_SYSTEMEQUIPMENTTAB);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/force_engineersig/*", CONFIGURATION_FORCE_ENGINEERSIG);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/maxattachmentsize_kb/*", CONFIGURATION_MAXATTACHMENTSIZE_KB);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/autoprocesstime/*", CONFIGURATION_AUTOPROCESSTIME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/companyname/*", CONFIGURATION_COMPANYNAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/inhourscalloutcharge/*", CONFIGURATION_INHOURSCALLOUTCHARGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/inhourscalloutvatcode/*", CONFIGURATION_INHOURSCALLOUTVATCODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/oohcalloutcharge/*", CONFIGURATION_OOHCALLOUTCHARGE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/oohcalloutvatcode/*", CONFIGURATION_OOHCALLOUTVATCODE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/api/*", CONFIGURATION_API);
    	
    	// Now create projection map for use by the query
    	// It maps the requested column names to the table columns
        CONFIGURATION_PROJECTION_MAP = new HashMap<String, String>();
        // Keys are the names callers put in a projection for whole-table queries; values are the
        // SQL the builder emits in their place.
        CONFIGURATION_PROJECTION_MAP.put(_ID, _ID);
        // Mixed-case keys map to lowercase column spellings, so a projection of DatabaseVersion
        // selects databaseversion from the table.
        CONFIGURATION_PROJECTION_MAP.put(DATABASEVERSION, "databaseversion");
        CONFIGURATION_PROJECTION_MAP.put(BOOKEDON, "bookedon");
        CONFIGURATION_PROJECTION_MAP.put(BOOKEDONAT, "bookedonat");
        CONFIGURATION_PROJECTION_MAP.put(ENABLE_SECURITYFIELDS, "enable_securityfields");
        CONFIGURATION_PROJECTION_MAP.put(FORCE_PRODUCTSERIALNO, "force_productserialno");
        CONFIGURATION_PROJECTION_MAP.put(FORCE_CUSTSIG, "force_custsig");
        CONFIGURATION_PROJECTION_MAP.put(ALLOW_CALLFORWARDING, "allow_callforwarding");
        CONFIGURATION_PROJECTION_MAP.put(ALLOW_SETTINGCALLCHARGEABLE, "allow_settingcallchargeable");
        CONFIGURATION_PROJECTION_MAP.put(ALLOW_FUTURECOMPLETION, "allow_futurecompletion");
        CONFIGURATION_PROJECTION_MAP.put(FORCE_ENGINEERRATINGS, "force_engineerratings");
        CONFIGURATION_PROJECTION_MAP.put(FORCE_TANDC, "force_tandc");
        CONFIGURATION_PROJECTION_MAP.put(TERMS_AND_CONDITIONS, "terms_and_conditions");
        CONFIGURATION_PROJECTION_MAP.put(ENABLE_PRODUCTCHECKLIST, "enable_productchecklist");
        CONFIGURATION_PROJECTION_MAP.put(ENABLE_CHECKLISTNABUTTON, "enable_checklistnabutton");
        CONFIGURATION_PROJECTION_MAP.put(ENABLE_LABOURSUBANALYSIS, "enable_laboursubanalysis");
        CONFIGURATION_PROJECTION_MAP.put(ENABLE_SYSTEMEQUIPMENTTAB, "enable_systemequipmenttab");
        CONFIGURATION_PROJECTION_MAP.put(FORCE_ENGINEERSIG, "force_engineersig");
        CONFIGURATION_PROJECTION_MAP.put(MAXATTACHMENTSIZE_KB, "maxattachmentsize_kb");
        CONFIGURATION_PROJECTION_MAP.put(AUTOPROCESSTIME, "autoprocesstime");
        CONFIGURATION_PROJECTION_MAP.put(COMPANYNAME, "companyname");
        CONFIGURATION_PROJECTION_MAP.put(INHOURSCALLOUTCHARGE, "inhourscalloutcharge");
        CONFIGURATION_PROJECTION_MAP.put(INHOURSCALLOUTVATCODE, "inhourscalloutvatcode");
        CONFIGURATION_PROJECTION_MAP.put(OOHCALLOUTCHARGE, "oohcalloutcharge");
        CONFIGURATION_PROJECTION_MAP.put(OOHCALLOUTVATCODE, "oohcalloutvatcode");
        // Keys and values from here on are identical, so the requested name goes into the SQL
        // unchanged.
        CONFIGURATION_PROJECTION_MAP.put(LOCATIONENABLED, LOCATIONENABLED);
		CONFIGURATION_PROJECTION_MAP.put(API, API);
		CONFIGURATION_PROJECTION_MAP.put(IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION,IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES,TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_BOOKONOFF,TIMESHEET_AUTOCREATE_BOOKONOFF);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_ONACCEPT,TIMESHEET_AUTOCREATE_ONACCEPT);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_ONCOMPLETE,TIMESHEET_AUTOCREATE_ONCOMPLETE);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_ONRISKASSESSMENT,TIMESHEET_AUTOCREATE_ONRISKASSESSMENT);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_ONROUTE,TIMESHEET_AUTOCREATE_ONROUTE);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATE_ONSITE,TIMESHEET_AUTOCREATE_ONSITE);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_MIN_DIARY_APPT_MINUTES,TIMESHEET_MIN_DIARY_APPT_MINUTES);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_TRAVELTIME_TYPECODE,TIMESHEET_TRAVELTIME_TYPECODE);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_AUTOCREATEDENTRY_TYPECODE,TIMESHEET_AUTOCREATEDENTRY_TYPECODE);
		CONFIGURATION_PROJECTION_MAP.put(TIMESHEET_TIMESHEETSIGNATUREREQUIRED,TIMESHEET_TIMESHEETSIGNATUREREQUIRED);
		CONFIGURATION_PROJECTION_MAP.put(RestrictProductsToMyLocation,RestrictProductsToMyLocation);

		// The stock and purchase-order columns appear only here, so they can be read through a
		// whole-table query but no URI filters on them.
		CONFIGURATION_PROJECTION_MAP.put(STOCKAWAITINGPICKUPQTY,STOCKAWAITINGPICKUPQTY);
		CONFIGURATION_PROJECTION_MAP.put(STOCKENABLED,STOCKENABLED);
		CONFIGURATION_PROJECTION_MAP.put(POENABLED,POENABLED);
		CONFIGURATION_PROJECTION_MAP.put(PURCHASEORDERSWAITINGPICKUPQTY,PURCHASEORDERSWAITINGPICKUPQTY);
		CONFIGURATION_PROJECTION_MAP.put(ONLYALLOWONENEWACTIVETIMESHEET,ONLYALLOWONENEWACTIVETIMESHEET);

	}


}
