/*
 * Exposes the SQLite table systemequipprodchecklist through Android's ContentProvider interface,
 * so other components reach its rows by content URIs instead of by SQL. A static UriMatcher turns
 * each incoming URI into one of eleven codes: the whole table, one row by numeric _id, or all rows
 * whose named column equals the last path segment. query, update and delete each switch on that
 * code to build a WHERE clause, then run it on the database obtained from DBOpenHelper in
 * onCreate, which must have run first. insert accepts only the whole-table URI. Each write calls
 * notifyChange on a URI, which lets cursors that query registered for that URI know their data
 * changed.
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

public class SystemequipprodchecklistContentProvider extends ContentProvider 
{
	/**
	 * Built once in the static block; match() returns NO_MATCH for any URI not added there, and
	 * every method sends that to its default branch, which throws IllegalArgumentException.
	 */
	private static final UriMatcher URL_MATCHER;
	/**
	 * Keys are the public column constants and values are the SQL text placed in the SELECT list;
	 * only whole-table queries apply it, and SQLiteQueryBuilder then rewrites each requested
	 * column through it, so asking for JobNumber selects jobnumber.
	 */
	private static HashMap<String, String> SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP;
			
	
	/**
	 * Match codes returned by URL_MATCHER; the values only need to be distinct because they are
	 * compared solely in the switch statements. Code 2 addresses one row by id, and codes 3 to 11
	 * each filter on one column.
	 */
	private static final int SYSTEMEQUIPPRODCHECKLIST = 1;			
	private static final int SYSTEMEQUIPPRODCHECKLIST__ID = 2;
	private static final int SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER = 3;
	private static final int SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER = 4;
	private static final int SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE = 5;
	private static final int SYSTEMEQUIPPRODCHECKLIST_ITEMNO = 6;
	private static final int SYSTEMEQUIPPRODCHECKLIST_SEQUENCE = 7;
	private static final int SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE = 8;
	private static final int SYSTEMEQUIPPRODCHECKLIST_COMMENTS = 9;
	private static final int SYSTEMEQUIPPRODCHECKLIST_CHECKED = 10;
	private static final int SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED = 11;
	
	
    /**
     * URL_MATCHER recognises only URIs that carry exactly this authority string, so any URI under
     * another authority gets NO_MATCH.
     */
    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.systemequipprodchecklistcontentprovider";
    
    private static final String TABLE_NAME = "systemequipprodchecklist";
    
    /**
     * Base URI for the whole table, and the only URI that insert accepts.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * TABLE_NAME is already lowercase, so this is the same URI as CONTENT_URI; a single row is
     * addressed by appending a numeric id such as 42, which then matches the /# pattern.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase());
	public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/jobnumber");
	public static final Uri EQUIPNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/equipnumber");
	public static final Uri PRODUCTCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/productcode");
	public static final Uri ITEMNO_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/itemno");
	public static final Uri SEQUENCE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/sequence");
	public static final Uri CHECKLISTCODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/checklistcode");
	public static final Uri COMMENTS_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/comments");
	public static final Uri CHECKED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/checked");
	public static final Uri TEXTREQUIRED_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY  + "/" + TABLE_NAME.toLowerCase()+ "/textrequired");

	/**
	 * Column names used on the left of every generated comparison and as keys of the projection
	 * map; SQLite compares identifiers without regard to case, so JobNumber and jobnumber name the
	 * same column.
	 */
	public static final String _ID = "_id";
	public static final String JOBNUMBER = "JobNumber";
	public static final String EQUIPNUMBER = "EquipNumber";
	public static final String PRODUCTCODE = "ProductCode";
	public static final String ITEMNO = "ItemNo";
	public static final String SEQUENCE = "Sequence";
	public static final String CHECKLISTCODE = "ChecklistCode";
	public static final String COMMENTS = "Comments";
	public static final String CHECKED = "Checked";
	public static final String TEXTREQUIRED = "TextRequired";

    /**
     * Applied by query whenever the caller passes a null or empty sort string.
     */
    public static final String DEFAULT_SORT_ORDER = "_id ASC";
    
    /**
     * Set in onCreate and used by every other method to open the database.
     */
    private DBOpenHelper dbHelper;

    static
    {
        // NO_MATCH makes the bare authority and any unregistered path return the no-match code.
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SYSTEMEQUIPPRODCHECKLIST);        
        // # matches only a run of digits, so the id segment that query, update and delete read
        // with get(1) is numeric, which is why those branches append it unquoted.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", SYSTEMEQUIPPRODCHECKLIST__ID);
        // * matches any single segment; for a path ending jobnumber/J100 the segments are the
        // table name, jobnumber and J100, so the value is read with get(2).
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/jobnumber/*", SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/equipnumber/*", SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/productcode/*", SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/itemno/*", SYSTEMEQUIPPRODCHECKLIST_ITEMNO);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/sequence/*", SYSTEMEQUIPPRODCHECKLIST_SEQUENCE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/checklistcode/*", SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/comments/*", SYSTEMEQUIPPRODCHECKLIST_COMMENTS);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/checked/*", SYSTEMEQUIPPRODCHECKLIST_CHECKED);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/textrequired/*", SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED);
        

        // Only whole-table queries use this map; the other query codes leave the caller's
        // projection as it is.
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP = new HashMap<String, String>();
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(_ID, "_id");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(JOBNUMBER, "jobnumber");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(EQUIPNUMBER, "equipnumber");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(PRODUCTCODE, "productcode");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(ITEMNO, "itemno");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(SEQUENCE, "sequence");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(CHECKLISTCODE, "checklistcode");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(COMMENTS, "comments");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(CHECKED, "checked");
        SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP.put(TEXTREQUIRED, "textrequired");
        
    }

	@Override
	public boolean onCreate() {
		
        // A false return tells the framework that this provider failed to start.
        dbHelper = DBOpenHelper.getInstance(getContext());
        return (dbHelper == null) ? false : true;

	}

	@Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort)
    {
        SQLiteDatabase db = dbHelper.getReadableDatabase();       

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        // Every branch sets the same table and differs only in the WHERE fragment it appends;
        // SQLiteQueryBuilder joins that fragment to the caller's selection with AND, so both must
        // hold.
        switch (URL_MATCHER.match(url))
        {
	        case SYSTEMEQUIPPRODCHECKLIST:
	        {
	        	qb.setTables(TABLE_NAME);
	            qb.setProjectionMap(SYSTEMEQUIPPRODCHECKLIST_PROJECTION_MAP);
	            break;
	        }
	        
	        case SYSTEMEQUIPPRODCHECKLIST__ID:
	        {
	            qb.setTables(TABLE_NAME);
	            // This branch alone skips escaping, relying on the /# pattern to admit digits
	            // only; for id 42 the fragment is _id=42.
	            qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER:
	        {
	            qb.setTables(TABLE_NAME);
	            // sqlEscapeString wraps the value in single quotes and doubles any quote inside,
	            // so AB'12 becomes 'AB''12' and the fragment reads JobNumber='AB''12'. Every
	            // column branch below follows the same pattern, so column values are compared as
	            // quoted text.
	            qb.appendWhere(JOBNUMBER + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	
	        case SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(EQUIPNUMBER + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	
	        case SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(PRODUCTCODE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_ITEMNO:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(ITEMNO + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_SEQUENCE:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(SEQUENCE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(CHECKLISTCODE + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_COMMENTS:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(COMMENTS + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_CHECKED:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(CHECKED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED:
	        {
	            qb.setTables(TABLE_NAME);
	            qb.appendWhere(TEXTREQUIRED + "=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	            break;
	        }
            // Reached by NO_MATCH and by any code without a case, so an unknown URI fails before
            // any SQL runs.
            default:
	        {
	            throw new IllegalArgumentException("Unknown URL " + url);
	        }
        }

        // If no sort order is specified use the default
        String orderBy;
        // isEmpty is true for both null and the empty string, so either one falls back to ordering
        // by _id ascending.
        if (TextUtils.isEmpty(sort))
        {
            orderBy = DEFAULT_SORT_ORDER;
        }
        else
        {
            orderBy = sort;
        }

        // Get the database and run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), url);
        // The cursor is handed back open; the caller owns it and is responsible for closing it.
        return c;
    }

	@Override
	public String getType(Uri uri) {
        // Only the bare table URI reports the directory type; every filtered URI, including column
        // filters that can match several rows, reports the single-item type.
        switch (URL_MATCHER.match(uri))
        {
            case SYSTEMEQUIPPRODCHECKLIST:
            {
                return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.systemequipprodchecklist";
            }

            case SYSTEMEQUIPPRODCHECKLIST__ID:
            case SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER:
            case SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER:
            case SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE:
            case SYSTEMEQUIPPRODCHECKLIST_ITEMNO:
            case SYSTEMEQUIPPRODCHECKLIST_SEQUENCE:
            case SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE:
            case SYSTEMEQUIPPRODCHECKLIST_COMMENTS:
            case SYSTEMEQUIPPRODCHECKLIST_CHECKED:
            case SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED:	        
            {
                return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.systemequipprodchecklist";
            }
            
            
            default:
            {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
        }
	}

	@Override
    public Uri insert(Uri url, ContentValues initialValues)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values;
        // The caller's values are copied into a new ContentValues before the insert, and a null
        // argument becomes an empty set, so db.insert always receives a non-null object.
        if (initialValues != null)
        {
            values = new ContentValues(initialValues);
        }
        else
        {
            values = new ContentValues();
        }

        long rowID;
        String table;
        Uri contentUri;
        
        // Only CONTENT_URI is accepted here; a row or column URI falls to default and throws.
        switch (URL_MATCHER.match(url))
        {
        	case SYSTEMEQUIPPRODCHECKLIST:
            {
            	table = TABLE_NAME;
            	// Passing _ID as the null-column hack lets an empty values set still form valid
            	// SQL by inserting NULL into _id; db.insert returns -1 when the insert fails.
            	rowID = db.insert(table, _ID, values);
            	contentUri = CONTENT_URI;
                break;
            }
            
            default:
            {
               throw new IllegalArgumentException("Unknown URL " + url);
            }
        }
        
        // If record is added, return URI
        if (rowID > 0)
        {
            Uri uri = ContentUris.withAppendedId(contentUri, rowID);

            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + url);
    }

	@Override
	public int delete(Uri url, String where, String[] whereArgs)
	{
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    int count;
	
	    // Every branch deletes from the same table; an unmatched URI throws before anything is
	    // deleted.
	    switch (URL_MATCHER.match(url))
	    {   
	    	case SYSTEMEQUIPPRODCHECKLIST:
	        {
	    		// With a null where, SQLiteDatabase.delete removes every row of the table and
	    		// returns how many it removed.
	    		count = db.delete(TABLE_NAME, where, whereArgs);
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST__ID:
	        {
	            String segment = url.getPathSegments().get(1);
	            // The path filter comes first and the caller's where is wrapped in parentheses, so
	            // an OR inside it cannot widen the match: id 42 with where Checked=? gives _id=42
	            // AND (Checked=?), and whereArgs bind only to the caller's own placeholders.
	            count = db.delete(TABLE_NAME, _ID + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, JOBNUMBER + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	
	        case SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, EQUIPNUMBER + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	
	        case SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, PRODUCTCODE + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	
	        case SYSTEMEQUIPPRODCHECKLIST_ITEMNO:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, ITEMNO + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_SEQUENCE:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, SEQUENCE + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }
	        case SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, CHECKLISTCODE + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }  
	        case SYSTEMEQUIPPRODCHECKLIST_COMMENTS:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, COMMENTS + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }  
	        case SYSTEMEQUIPPRODCHECKLIST_CHECKED:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, CHECKED + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }  
	        case SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED:
	        {
	            String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
	            count = db.delete(TABLE_NAME, TEXTREQUIRED + "=" + segment
	                    + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
	            break;
	        }  
	
	        
	        default:
	        {
	            throw new IllegalArgumentException("Unknown URL " + url);
	        }
	    }
	
	    // The notification goes out for the URI as given, even when count is zero.
	    getContext().getContentResolver().notifyChange(url, null);
	    return count;
	}

	@Override
	public int update(Uri url, ContentValues initialValues, String where, String[] whereArgs)
    {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (URL_MATCHER.match(url))
        {
        	case SYSTEMEQUIPPRODCHECKLIST:
            {
            	// initialValues goes straight to update without the copy insert makes, and a null
            	// where changes every row.
            	count = db.update(TABLE_NAME, initialValues, where, whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST__ID:
            {
                String segment = url.getPathSegments().get(1);
                // The WHERE is built exactly as in delete: id filter first, then the caller's
                // clause in parentheses joined with AND.
                count = db.update(TABLE_NAME, initialValues, _ID + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_JOBNUMBER:
            {
                // Same quoting as in query and delete, so for J100 the clause starts
                // JobNumber='J100' and any caller clause is added after it.
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, JOBNUMBER + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_EQUIPNUMBER:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, EQUIPNUMBER + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_PRODUCTCODE:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, PRODUCTCODE + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_ITEMNO:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, ITEMNO + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_SEQUENCE:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, SEQUENCE + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_CHECKLISTCODE:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, CHECKLISTCODE + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_COMMENTS:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, COMMENTS + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_CHECKED:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, CHECKED + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }
            case SYSTEMEQUIPPRODCHECKLIST_TEXTREQUIRED:
            {
                String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
                count = db.update(TABLE_NAME, initialValues, TEXTREQUIRED + "=" + segment + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), whereArgs);
                break;
            }

            
             default:
            {
                throw new IllegalArgumentException("Unknown URL " + url);
            }
        }

        // As in delete, observers of the given URI are notified whatever the count, and the number
        // of changed rows is returned.
        getContext().getContentResolver().notifyChange(url, null);
        
        return count;
        
    }
}
