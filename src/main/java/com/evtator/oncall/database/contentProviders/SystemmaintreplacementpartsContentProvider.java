/*
 * Exposes one SQLite table of replacement-part rows through an Android content provider and routes
 * each request by the shape of its URI. A static UriMatcher maps the table URI, a numeric row URI
 * and nine column-lookup URIs of the form table/column/value to integer codes. The query, update
 * and delete methods turn each code into a WHERE clause, insert accepts only the table URI, and
 * getType maps codes to MIME types. Every method uses the database helper obtained in onCreate, so
 * onCreate must have run first. Update and delete notify the content resolver so that cursors
 * registered by query are told to reload.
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

public class SystemmaintreplacementpartsContentProvider extends ContentProvider {
  
  /**
   * Must match the authority the provider is registered under. Every URI below and every matcher
   * entry is built from it, so changing it changes all of them together.
   */
  private static final String AUTHORITY = "com.evtator.oncall.contentProviders.systemmaintreplacementpartscontentprovider";
  public static final Uri CONTENT_URI = 
               Uri.parse("content://" + AUTHORITY + "/systemmaintreplacementparts");
  private static final String TABLE_NAME = "systemmaintreplacementparts";
  /**
   * TABLE_NAME is already lowercase, so this yields the same URI as CONTENT_URI, and both match
   * the whole-table code.
   */
  public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://"+
	      AUTHORITY + "/" + TABLE_NAME.toLowerCase());
	
/**
 * Match codes returned by URL_MATCHER, on which each switch below branches. A new code needs a
 * matcher entry and a case in query, getType, update and delete to be reachable there; insert
 * accepts only the table code.
 */
private static final int SYSTEMMAINTREPLACEMENTPARTS = 1;
private static final int SYSTEMMAINTREPLACEMENTPARTS__ID = 2;
private static final int SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER = 3;
private static final int SYSTEMMAINTREPLACEMENTPARTS_ITEMNO = 4;
private static final int SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE = 5;
private static final int SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION = 6;
private static final int SYSTEMMAINTREPLACEMENTPARTS_QUANTITY = 7;
private static final int SYSTEMMAINTREPLACEMENTPARTS_MEMO = 8;
private static final int SYSTEMMAINTREPLACEMENTPARTS_DUEDATE = 9;
private static final int SYSTEMMAINTREPLACEMENTPARTS_COMPLETED = 10;
private static final int SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT = 11;
	
  /**
   * Unmatched URIs yield NO_MATCH, which reaches the default branch of every switch below and
   * raises IllegalArgumentException.
   */
  private static final UriMatcher URL_MATCHER = new UriMatcher(
      UriMatcher.NO_MATCH);
  static {
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SYSTEMMAINTREPLACEMENTPARTS);
    // The # wildcard matches one all-digit segment, so ".../systemmaintreplacementparts/17" maps
    // to the row code, and a non-numeric segment in this position does not match.
    URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/#", SYSTEMMAINTREPLACEMENTPARTS__ID);
	// The * wildcard matches any single text segment. For
	// ".../systemmaintreplacementparts/jobnumber/J42" the path segments are
	// [systemmaintreplacementparts, jobnumber, J42], which is why the handlers read the value at
	// index 2.
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/jobnumber/*", SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/itemno/*", SYSTEMMAINTREPLACEMENTPARTS_ITEMNO);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/productcode/*", SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/description/*", SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/quantity/*", SYSTEMMAINTREPLACEMENTPARTS_QUANTITY);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/memo/*", SYSTEMMAINTREPLACEMENTPARTS_MEMO);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/duedate/*", SYSTEMMAINTREPLACEMENTPARTS_DUEDATE);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/completed/*", SYSTEMMAINTREPLACEMENTPARTS_COMPLETED);
	URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()+"/completiontext/*", SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT);
  }
  
  /**
   * Set in onCreate and read by every query, insert, update and delete call.
   */
  private DBOpenHelper dbHelper;
  	
  /**
   * Base URIs for the column lookups. Callers append the value as one more path segment, for
   * example Uri.withAppendedPath(JOBNUMBER_FIELD_CONTENT_URI, "J42").
   */
  public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/jobnumber" );
	public static final Uri ITEMNO_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/itemno" );
	public static final Uri PRODUCTCODE_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/productcode" );
	public static final Uri DESCRIPTION_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/description" );
	public static final Uri QUANTITY_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/quantity" );
	public static final Uri MEMO_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/memo" );
	public static final Uri DUEDATE_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/duedate" );
	public static final Uri COMPLETED_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/completed" );
	public static final Uri COMPLETIONTEXT_FIELD_CONTENT_URI = Uri.parse("content://"+
      AUTHORITY + "/" + TABLE_NAME.toLowerCase()+ "/completiontext" );
	/**
	 * Column names as callers use them in projections and ContentValues. The WHERE clauses below
	 * use their lowercase forms, which still match because SQLite compares column names without
	 * regard to case.
	 */
	public static final String _ID = "_id";
	public static final String JOBNUMBER = "JobNumber";
	public static final String ITEMNO = "ItemNo";
	public static final String PRODUCTCODE = "ProductCode";
	public static final String DESCRIPTION = "Description";
	public static final String QUANTITY = "Quantity";
	public static final String MEMO = "Memo";
	public static final String DUEDATE = "DueDate";
	public static final String COMPLETED = "Completed";
	public static final String COMPLETIONTEXT = "CompletionText";
	
  /**
   * Applied by query whenever the caller passes a null or empty sort order.
   */
  public static final String DEFAULT_SORT_ORDER = "_id ASC";
  
  /**
   * Filled by the static block at the end of the class. Static initializers run in text order, but
   * query, which first reads the map, cannot run until class setup has finished.
   */
  private static HashMap<String, String> SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP;
  
  @Override
  public boolean onCreate() {
    // Reports a successful load only when a helper was obtained.
    dbHelper = DBOpenHelper.getInstance(getContext());
    return dbHelper != null;
  }
  
  @Override
  public Cursor query(final Uri url, final String[] projection,
      final String selection, final String[] selectionArgs,
      final String sortOrder) {
    // Queries only read, so the readable handle is requested.
    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
    
    switch(URL_MATCHER.match(url)) {
		case SYSTEMMAINTREPLACEMENTPARTS: {
			qb.setTables(TABLE_NAME);
			// Only this branch sets a projection map, so only here are requested columns mapped
			// through it. The other branches pass projection names to SQLite as given.
			qb.setProjectionMap(SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP);
			break;
	    }

	    case SYSTEMMAINTREPLACEMENTPARTS__ID: {
			qb.setTables(TABLE_NAME);
			// No escaping is applied here because the matcher accepts only digits in this segment.
			// For ".../17" this appends "_id=17", and the builder ANDs it with any caller
			// selection.
			qb.appendWhere(_ID+"="+url.getPathSegments().get(1));
			break;
	    }
		case SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER: {
			qb.setTables(TABLE_NAME);
			// sqlEscapeString wraps the segment in single quotes and doubles any quote inside it,
			// so "J42" gives jobnumber='J42' and "O'Neil" gives 'O''Neil'. The column branches
			// below follow the same pattern, each with its own column.
			qb.appendWhere(JOBNUMBER.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_ITEMNO: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(ITEMNO.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(PRODUCTCODE.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DESCRIPTION.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_QUANTITY: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(QUANTITY.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_MEMO: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(MEMO.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_DUEDATE: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(DUEDATE.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETED: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(COMPLETED.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(COMPLETIONTEXT.toLowerCase()+"="+ DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
			break;
		}
	      
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    String orderBy;
    // TextUtils.isEmpty treats both null and "" as empty, so either one gives DEFAULT_SORT_ORDER.
    if (TextUtils.isEmpty(sortOrder)) {
      orderBy = DEFAULT_SORT_ORDER;
    } else {
      orderBy = sortOrder;
    }

    // No GROUP BY or HAVING is used. The selectionArgs bind only the ? placeholders in the
    // caller's selection, never the value taken from the URI.
    final Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
        orderBy);
    // Registers the cursor against the request URI, so a later notifyChange on that URI, as update
    // and delete send, can trigger a reload.
    c.setNotificationUri(this.getContext().getContentResolver(), url);
    return c;
  }
  
  @Override
  public String getType(final Uri url) {
    // The row URI and every column-lookup URI report the single-item type. Only the bare table URI
    // reports the directory type.
    switch (URL_MATCHER.match(url)) {
		case SYSTEMMAINTREPLACEMENTPARTS: {
			return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.systemmaintreplacementparts";
		}

		case SYSTEMMAINTREPLACEMENTPARTS__ID:
		case SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER:
		case SYSTEMMAINTREPLACEMENTPARTS_ITEMNO:
		case SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE:
		case SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION:
		case SYSTEMMAINTREPLACEMENTPARTS_QUANTITY:
		case SYSTEMMAINTREPLACEMENTPARTS_MEMO:
		case SYSTEMMAINTREPLACEMENTPARTS_DUEDATE:
		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETED:
		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT: {
			return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.systemmaintreplacementparts";
		}
      
      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }
  }
  
  @Override
  public Uri insert(final Uri url, final ContentValues initialValues) {
    final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    ContentValues values;
    // A null argument becomes an empty set. An insert with no columns needs the null-column hack
    // passed to insert below, which inserts NULL into _id so that SQLite assigns the row id.
    if (initialValues != null) {
      values = new ContentValues(initialValues);
    } else {
      values = new ContentValues();
    }
  
    // Only the whole-table URI may insert. Row and column URIs reach the default branch and throw
    // IllegalArgumentException.
    switch (URL_MATCHER.match(url)) {
		case SYSTEMMAINTREPLACEMENTPARTS: {
			final long rowId = db.insert(TABLE_NAME, _ID, values);
			// SQLiteDatabase.insert returns -1 on failure. A positive id yields a URI such as
			// ".../systemmaintreplacementparts/17", which is announced to observers and returned.
			// A non-positive id breaks out to the SQLException below.
			if (rowId > 0) {
			    final Uri uri =
			          ContentUris.withAppendedId(SystemmaintreplacementpartsContentProvider.CONTENT_URI, rowId);
			    this.getContext().getContentResolver().notifyChange(uri, null);
			    return uri;
			}
			break;
		}

      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    throw new SQLException("Failed to insert row into " + url);
  }
  @Override
  public int delete(final Uri url, final String where, final String[] whereArgs) {
    final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // Every matched branch overwrites this with the number of rows removed, and unmatched URIs
    // throw before it is read.
    int count = 0;
    String tmpWhere;
    switch (URL_MATCHER.match(url)) {
		case SYSTEMMAINTREPLACEMENTPARTS: {
		    // With a null where, SQLiteDatabase.delete removes every row in the table and returns
		    // how many it removed.
		    count = db.delete(TABLE_NAME, where, whereArgs);
		    break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS__ID: {
			String value = url.getPathSegments().get(1);
			// The URI condition always applies. A caller's where is added inside parentheses so
			// its own OR terms cannot widen the match. For example, ".../17" with where
			// "completed=?" gives "_id=17 AND (completed=?)", and whereArgs fill only the ?.
			tmpWhere = _ID+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER: {
			// Escaped the same way as in query. The column-lookup branches below differ only in
			// the column they compare.
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = JOBNUMBER.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_ITEMNO: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = ITEMNO.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = PRODUCTCODE.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = DESCRIPTION.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_QUANTITY: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = QUANTITY.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_MEMO: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = MEMO.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_DUEDATE: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = DUEDATE.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETED: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = COMPLETED.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = COMPLETIONTEXT.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.delete(TABLE_NAME, tmpWhere, whereArgs);
			break;
		}

      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }
    
    // Sent for the request URI even when count is 0.
    getContext().getContentResolver().notifyChange(url, null);

    return count;
  }
  
  @Override
  public int update(
      final Uri url,
      final ContentValues values,
      final String where,
      final String[] whereArgs) {
    final SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    String tmpWhere;
    int count;
    switch (URL_MATCHER.match(url)) {
		case SYSTEMMAINTREPLACEMENTPARTS: {
		    // The values are applied as given. With a null where, every row in the table is
		    // updated.
		    count = db.update(TABLE_NAME, values, where, whereArgs);
		    break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS__ID: {
			String value =  url.getPathSegments().get(1);
			// Built the same way as in delete, so the caller's where narrows the URI condition and
			// never replaces it.
			tmpWhere = _ID+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_JOBNUMBER: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = JOBNUMBER.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_ITEMNO: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = ITEMNO.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_PRODUCTCODE: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = PRODUCTCODE.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_DESCRIPTION: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = DESCRIPTION.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_QUANTITY: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = QUANTITY.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_MEMO: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = MEMO.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_DUEDATE: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = DUEDATE.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETED: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = COMPLETED.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

		case SYSTEMMAINTREPLACEMENTPARTS_COMPLETIONTEXT: {
			String value = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			tmpWhere = COMPLETIONTEXT.toLowerCase()+"="+value
					+ (!TextUtils.isEmpty(where) ? " AND (" + where
		              + ')' : "");
			count = db.update(TABLE_NAME, values, tmpWhere, whereArgs);
			break;
		}

      default:
        throw new IllegalArgumentException("Unknown URL " + url);
    }

    // As in delete, observers of the request URI are notified whether or not any row changed.
    getContext().getContentResolver().notifyChange(url, null);

    return count;
  }
  
  static {
	// Keys are the names callers request, and values are the column expressions placed in the
	// SELECT. Here they are the lowercase column names, so a request for "JobNumber" selects
	// jobnumber.
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP = 
			new HashMap<String, String>();
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(_ID, _ID);
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(JOBNUMBER, JOBNUMBER.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(ITEMNO, ITEMNO.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(PRODUCTCODE, PRODUCTCODE.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(DESCRIPTION, DESCRIPTION.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(QUANTITY, QUANTITY.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(MEMO, MEMO.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(DUEDATE, DUEDATE.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(COMPLETED, COMPLETED.toLowerCase());
	SYSTEMMAINTREPLACEMENTPARTS_PROJECTION_MAP.put(COMPLETIONTEXT, COMPLETIONTEXT.toLowerCase());
	
  }
}
