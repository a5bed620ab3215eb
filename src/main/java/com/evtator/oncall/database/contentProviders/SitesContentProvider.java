/*
 * Exposes the SQLite "sites" table through an Android ContentProvider, turning content URIs into
 * SQL run against the database obtained from DBOpenHelper. A static UriMatcher maps each incoming
 * URI to an integer code: the bare table path, a numeric row id, or a column name followed by a
 * value. query, delete and update switch on that code to build a WHERE clause that pins the id or
 * column value; delete and update also AND in any clause the caller supplies. insert accepts only
 * the bare table path. onCreate must set dbHelper before any other call, and each write notifies
 * the ContentResolver so cursors returned by query can refresh.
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
 * Apart from dbHelper, all routing data is held in static fields that the two static initializers
 * fill before any instance exists.
 */
public class SitesContentProvider extends ContentProvider {
  //An Authority for the Content Provider
  //An Authority is the name for the content provider, like a domain name
  private static final String AUTHORITY = "com.evtator.oncall.contentProviders.sitescontentprovider"; 
  
  // Fields
    public static final String _ID 					   	= "_id";
    
    /**
     * Public column names that serve as keys of SITES_PROJECTION_MAP. The SQL built in this class
     * uses their lowercase forms, which SQLite treats as the same identifiers because its column
     * names are case-insensitive.
     */
    public static final String SITEID    	   = "SiteID";
    public static final String SEARCHNAME    	   = "SearchName";
    public static final String NAME    	   = "Name";
    public static final String ADD1    	   = "Add1";
    public static final String ADD2    	   = "Add2";
    public static final String ADD3    	   = "Add3";
    public static final String ADD4    	   = "Add4";
    public static final String POSTCODE    	   = "Postcode";
    public static final String ADMINCONTACT    	   = "AdminContact";
    public static final String TELEPHONE    	   = "Telephone";
    public static final String MOBILETELNUMBER    	   = "MobileTelNumber";
    public static final String CREDITWITHDRAWN    	   = "CreditWithdrawn";
    public static final String AMOUNTDUE    	   = "AmountDue";
    public static final String LASTEDITDATETIME    	   = "LastEditDateTime";
    
    
    
    
  /**
   * Used both as the SQL table name and as the first URI path segment. It is already lowercase, so
   * the toLowerCase() calls below leave it unchanged.
   */
  private static final String TABLE_NAME = "sites"; 
  
  //A URI (Uniform Resource Identifier) is simply a format used to identify data from a provider
  /**
   * The content:// style URL for this table.
   */
  public static final Uri CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME);
        
  /**
   * TABLE_NAME is already lowercase, so this parses to exactly the same URI as CONTENT_URI and
   * matches the SITES code, not a single-row code.
   */
  public static final Uri _ID_FIELD_CONTENT_URI = 
      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());
  
  public static final Uri SITEID_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/siteid");
  
  public static final Uri SEARCHNAME_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/searchname");
  
  public static final Uri NAME_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/name");
  
  public static final Uri ADD1_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/add1");
  
  public static final Uri ADD2_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/add2");
  
  public static final Uri ADD3_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/add3");
  
  public static final Uri ADD4_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/add4");
  
  public static final Uri POSTCODE_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/postcode");
  
  public static final Uri ADMINCONTACT_FIELD_CONTENT_URI = 
	      Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/admincontact");
                  
    /**
     * These last four field URIs have the same shape; each lowercase suffix must equal the literal
     * segment registered in the static matcher block, or URIs built from it fall through to
     * NO_MATCH.
     */
    public static final Uri TELEPHONE_FIELD_CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/telephone");
    
    public static final Uri MOBILETELNUMBER_FIELD_CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/mobiletelnumber");
    
    public static final Uri CREDITWITHDRAWN_FIELD_CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/creditwithdrawn");
    
    public static final Uri AMOUNTDUE_FIELD_CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/amountdue");
    
    public static final Uri LASTEDITDATETIME_FIELD_CONTENT_URI = 
    Uri.parse( "content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase()+"/lasteditdatetime");
    
    
  
  /**
   * The default sort order for this table
   */
  public static final String DEFAULT_SORT_ORDER = "_id ASC";
  
  /**
   *  A UriMatcher instance which helps the ContentProvider
   *  figure out what action to take depending on a potential To URI
   */
  private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
  // indicate that the incoming URI is for the sites table
  private static final int SITES = 1;
  // indicate that the incoming URI is for the sites table with 
  // the _id primary key
  private static final int SITES__ID                  = 2;
  /**
   * Codes 3 to 16 each stand for one column-value lookup. getType groups them with SITES__ID,
   * while query, delete and update each give every code its own case, so adding a column needs a
   * constant here, an addURI line and a case in all four switches.
   */
  private static final int SITES_SITEID                  = 3;
  private static final int SITES_SEARCHNAME                  = 4;
  private static final int SITES_NAME                  = 5;
  private static final int SITES_ADD1                  = 6;
  private static final int SITES_ADD2                  = 7;
  private static final int SITES_ADD3                  = 8;
  private static final int SITES_ADD4                  = 9;
  private static final int SITES_POSTCODE                  = 10;
  private static final int SITES_ADMINCONTACT                  = 11;
  private static final int SITES_TELEPHONE                  = 12;
  private static final int SITES_MOBILETELNUMBER                  = 13;
  private static final int SITES_CREDITWITHDRAWN                  = 14;
  private static final int SITES_AMOUNTDUE                  = 15;
  private static final int SITES_LASTEDITDATETIME                  = 16;
  
  static{
      //s/contentprovider/sites - > SITES
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() , SITES);
      //s/contentprovider/sites/3  -> SITES__ID
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/#", SITES__ID);
      // '*' matches any text within one path segment, whereas '#' above matches digits only; so
      // sites/42 resolves to SITES__ID while sites/siteid/42 resolves to SITES_SITEID.
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/siteid/*", SITES_SITEID);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/searchname/*", SITES_SEARCHNAME);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/name/*", SITES_NAME);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/add1/*", SITES_ADD1);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/add2/*", SITES_ADD2);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/add3/*", SITES_ADD3);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/add4/*", SITES_ADD4);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/postcode/*", SITES_POSTCODE);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/admincontact/*", SITES_ADMINCONTACT);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/telephone/*", SITES_TELEPHONE);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/mobiletelnumber/*", SITES_MOBILETELNUMBER);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/creditwithdrawn/*", SITES_CREDITWITHDRAWN);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/amountdue/*", SITES_AMOUNTDUE);
      URL_MATCHER.addURI(AUTHORITY, "sites".toLowerCase() + "/lasteditdatetime/*", SITES_LASTEDITDATETIME);
      
      
  }

/**
 * Filled once by the static block below and only read afterwards. query installs it only for the
 * bare-table case, where SQLiteQueryBuilder rewrites each requested column through it.
 */
private static HashMap<String, String> SITES_PROJECTION_MAP;
  /**
   *  Initialize any projection maps  
   *
   *  Projections specify which columns can be returned from a query 
   *  and are used to map the expected columns to the local column
   */
  
  static{
	 // Maps the public column names to the columns of the sites table
	 SITES_PROJECTION_MAP = new HashMap<String, String>();

	 // Each entry maps a public column name to the SQL column emitted for it, e.g. a request for
	 // "SiteID" becomes siteid in the SELECT list. While the map is installed, a projection column
	 // that is not listed here makes SQLiteQueryBuilder throw IllegalArgumentException instead of
	 // passing the name to SQLite.
	 SITES_PROJECTION_MAP.put(_ID                  , "_id"                  );
     SITES_PROJECTION_MAP.put(SITEID                  , "siteid"                  );
     SITES_PROJECTION_MAP.put(SEARCHNAME                  , "searchname"                  );
     SITES_PROJECTION_MAP.put(NAME                  , "name"                  );
     SITES_PROJECTION_MAP.put(ADD1                  , "add1"                  );
     SITES_PROJECTION_MAP.put(ADD2                  , "add2"                  );
     SITES_PROJECTION_MAP.put(ADD3                  , "add3"                  );
     SITES_PROJECTION_MAP.put(ADD4                  , "add4"                  );
     SITES_PROJECTION_MAP.put(POSTCODE                  , "postcode"                  );
     SITES_PROJECTION_MAP.put(ADMINCONTACT                  , "admincontact"                  );
     SITES_PROJECTION_MAP.put(TELEPHONE                  , "telephone"                  );
     SITES_PROJECTION_MAP.put(MOBILETELNUMBER                  , "mobiletelnumber"                  );
     SITES_PROJECTION_MAP.put(CREDITWITHDRAWN                  , "creditwithdrawn"                  );
     SITES_PROJECTION_MAP.put(AMOUNTDUE                  , "amountdue"                  );
     SITES_PROJECTION_MAP.put(LASTEDITDATETIME                  , "lasteditdatetime"                  );
	 
  }
  
  /**
   * Helper that opens the application database
   */
  private DBOpenHelper dbHelper;
  
  /**
   * Called when the provider is created, before any query or write. Returning false reports that
   * no database helper was obtained, and every later method depends on dbHelper being set here.
   */
  @Override
  public boolean onCreate() {
      dbHelper = DBOpenHelper.getInstance(getContext());
      return (dbHelper == null) ? false : true;
  }
  
    @Override
    public Cursor query(Uri url, String[] projection, String selection,
        String[] selectionArgs, String sortOrder) {
      // The readable database is opened first, and the builder's query runs against it once the
      // switch has chosen the table and filter.
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      
      // The SQLiteQueryBuilder is a helper class that creates the proper SQL syntax for us.
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      
      // Set the table
      switch(URL_MATCHER.match(url)) {
        // Whole-table query: the caller's selection is the only filter, and the projection map
        // vets each requested column; a null projection selects every mapped column.
        case SITES:
          qb.setTables(TABLE_NAME);
          
          qb.setProjectionMap(SITES_PROJECTION_MAP);
          
          break;
        case SITES__ID :
        	qb.setTables(TABLE_NAME);
            
            // Search for the _id = <site id> clause
            qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
            
            break;
        // For .../sites/siteid/S'1 the segments are [sites, siteid, S'1]; sqlEscapeString wraps
        // the value in single quotes and doubles the inner quote, giving siteid='S''1'. The test
        // is exact equality, so zero, one or many rows can come back.
        case SITES_SITEID :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("siteid=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
        case SITES_SEARCHNAME :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("searchname=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_NAME :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("name=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_ADD1 :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("add1=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_ADD2 :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("add2=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_ADD3 :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("add3=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_ADD4 :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("add4=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_POSTCODE :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("postcode=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_ADMINCONTACT :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("admincontact=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_TELEPHONE :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("telephone=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_MOBILETELNUMBER :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("mobiletelnumber=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	case SITES_CREDITWITHDRAWN :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("creditwithdrawn=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	// For .../sites/amountdue/12.50 this yields amountdue='12.50', a text literal that SQLite
	// compares using the column's type affinity.
	case SITES_AMOUNTDUE :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("amountdue=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
	// Like every column-value case, this adds a single equality term through appendWhere;
	// SQLiteQueryBuilder ANDs any selection the caller passes onto it when the query runs.
	case SITES_LASTEDITDATETIME :
	    	qb.setTables(TABLE_NAME);
	        
	        qb.appendWhere("lasteditdatetime=" + DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2)));
	        
	        break;
        default:
          // If the URI doesn't match any of the known patterns, throw an exception.
          throw new IllegalArgumentException("Unknown URL " + url);
      }
      
      // If no sort order is specified, use the default
      String orderBy;
      // TextUtils.isEmpty treats both null and an empty string as absent, so either one falls back
      // to _id ascending.
      if(TextUtils.isEmpty(sortOrder)) {
        orderBy = DEFAULT_SORT_ORDER;
      } else {
        orderBy = sortOrder;
      }
      
      
      // Call query on the SQLiteQueryBuilder with your query parameters 
      Cursor c = qb.query(db, projection, selection, selectionArgs, 
                          null, null, orderBy);
      // Tell the cursor what URI to watch, so it knows when its source data changes
      c.setNotificationUri(getContext().getContentResolver(), url);
        
      // The cursor is returned open, and the caller is responsible for closing it.
      return c;
    }

  /**
   *  Returns the MIME type of the data at the given URL
   *
   * @param url to act on
   * @return the directory type for the whole table, the item type otherwise
   */
  @Override
  public String getType(Uri url) {
      // Only the bare table path gets the directory type. The numeric-id form and every
      // column-value lookup share the single-item type, and any URI the matcher does not know
      // throws, as in query.
      switch(URL_MATCHER.match(url)){
      case SITES :
          return "vnd.android.cursor.dir/vnd.com.evtator.oncall.contentProviders.sites";
      case SITES__ID:
	  case SITES_SITEID :
	  case SITES_SEARCHNAME :
	  case SITES_NAME :
	  case SITES_ADD1 :
	  case SITES_ADD2 :
	  case SITES_ADD3 :
	  case SITES_ADD4 :
	  case SITES_POSTCODE :
	  case SITES_ADMINCONTACT :
	  case SITES_TELEPHONE :
	  case SITES_MOBILETELNUMBER :
	  case SITES_CREDITWITHDRAWN :
	  case SITES_AMOUNTDUE :
	  case SITES_LASTEDITDATETIME :
          return "vnd.android.cursor.item/vnd.com.evtator.oncall.contentProviders.sites";
      default:
          throw new IllegalArgumentException("Unknown URL " + url);
      }
  }

  /**
   *  Inserts a single row into the sites table
   *
   * @param url
   * @param initialValues
   * @return the URI of the new row
   */
  @Override
  public Uri insert(Uri url, ContentValues initialValues){
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      // Copy the given values, or start with empty ones
      ContentValues values;
      // The copy means this method never modifies the caller's ContentValues; a null argument
      // yields an empty set, which the null-column hack below handles.
      if (initialValues != null) {
          values = new ContentValues(initialValues);
      } else {
          values = new ContentValues();
      }
      
      // Validate the requested uri
      switch (URL_MATCHER.match(url)) {
      // Only the bare table URI can insert; a row-id or column-value URI goes to the default
      // branch and throws.
      case SITES:
          // The second argument is the null-column hack. With empty values, SQLiteDatabase inserts
          // NULL into the _id column rather than building an INSERT with no columns.
          long rowId = db.insert(TABLE_NAME, _ID, values);
          // SQLiteDatabase.insert returns -1 on failure instead of throwing, so any result that is
          // not positive becomes the SQLException below. On success, e.g. rowId 12, the returned
          // URI is .../sites/12, which is the SITES__ID form that query, update and delete accept.
          if (rowId > 0) {
              Uri sitesUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
              getContext().getContentResolver().notifyChange(sitesUri, null);
              return sitesUri;
          }
          throw new SQLException("Failed to insert row into " + url);
      default:
          throw new IllegalArgumentException("Unknown URL " + url);
  }

  }

  @Override
  public int delete(Uri url, String where, String[] whereArgs){
      // Returns the number of rows removed. The URI chooses which rows, and where, when given,
      // narrows them further.
      SQLiteDatabase db = dbHelper.getWritableDatabase();

      String finalWhere;
      int count;

      switch (URL_MATCHER.match(url)) {
      // The caller's where and whereArgs go straight to SQLite; a null where deletes every row in
      // the table.
      case SITES:
          count = db.delete(TABLE_NAME, where, whereArgs);
          break;
      case SITES__ID:
      	  String segment = url.getPathSegments().get(1);
          // Example: .../sites/5 with where "name=?" and whereArgs ["X"] gives _id=5 AND (name=?).
          // The prefix has no placeholders, so whereArgs bind only to the caller's part, and the
          // parentheses stop an OR inside where from escaping the id filter.
          finalWhere = _ID + "=" + segment +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
      case SITES_SITEID:
      	  // Segment 2 holds the value. It is quoted with sqlEscapeString because '*', unlike the
      	  // '#' used for ids, lets any text through the matcher.
      	  String siteid = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "siteid=" + siteid +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
      case SITES_SEARCHNAME:
      	  String searchname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "searchname=" + searchname +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_NAME:
      	  String name = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "name=" + name +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_ADD1:
      	  String add1 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "add1=" + add1 +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_ADD2:
      	  String add2 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "add2=" + add2 +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_ADD3:
      	  String add3 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "add3=" + add3 +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_ADD4:
      	  String add4 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "add4=" + add4 +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_POSTCODE:
      	  String postcode = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "postcode=" + postcode +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_ADMINCONTACT:
      	  String admincontact = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "admincontact=" + admincontact +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_TELEPHONE:
      	  String telephone = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "telephone=" + telephone +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_MOBILETELNUMBER:
      	  String mobiletelnumber = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "mobiletelnumber=" + mobiletelnumber +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_CREDITWITHDRAWN:
      	  String creditwithdrawn = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "creditwithdrawn=" + creditwithdrawn +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_AMOUNTDUE:
      	  String amountdue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "amountdue=" + amountdue +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
	case SITES_LASTEDITDATETIME:
      	  String lasteditdatetime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
          finalWhere = "lasteditdatetime=" + lasteditdatetime +
          (!TextUtils.isEmpty(where) ? " AND ("
                  + where + ')' : "");
          count = db.delete(TABLE_NAME, finalWhere,
                  whereArgs);
          break;
      default:
          throw new IllegalArgumentException("Unknown URL " + url);
}

// The change is announced for the URI that was passed in, whether or not a row was deleted, so
// observers of that URI re-query even when count is 0.
getContext().getContentResolver().notifyChange(url, null);
return count;
  }

  @Override
  public int update(Uri url, ContentValues values, String where,
      String[] whereArgs) {
      // This is for updating one or more records --
      // As always, one database and one table / relation
      // at a time

      // Get the database and run the update
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      
      
      String finalWhere;
      
      int count;

      // Routing is the same as in delete, but each branch passes values to SQLiteDatabase.update,
      // which returns the number of rows changed.
      switch (URL_MATCHER.match(url)) {
          case SITES:
              // values must hold at least one column, or SQLiteDatabase.update throws. Only the
              // caller's where picks the rows here, and a null where updates every row.
              count = db.update(TABLE_NAME, values, where, whereArgs);
              break;
              
          case SITES__ID:
        	  String segment = url.getPathSegments().get(1);
              // Example: .../sites/9 with values {Name: X} and a null where gives _id=9, so at
              // most that one row is updated.
              finalWhere = _ID + "=" + segment +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_SITEID:
        	  // In the column-value branches the escaped literal comes before the caller's clause,
        	  // e.g. siteid='S1' AND (amountdue=?), and every row holding that value is updated
        	  // together.
        	  String siteid = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "siteid=" + siteid +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_SEARCHNAME:
        	  String searchname = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "searchname=" + searchname +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_NAME:
        	  String name = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "name=" + name +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_ADD1:
        	  String add1 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "add1=" + add1 +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_ADD2:
        	  String add2 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "add2=" + add2 +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_ADD3:
        	  String add3 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "add3=" + add3 +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_ADD4:
        	  String add4 = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "add4=" + add4 +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_POSTCODE:
        	  String postcode = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "postcode=" + postcode +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_ADMINCONTACT:
        	  String admincontact = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "admincontact=" + admincontact +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_TELEPHONE:
        	  String telephone = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "telephone=" + telephone +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_MOBILETELNUMBER:
        	  String mobiletelnumber = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "mobiletelnumber=" + mobiletelnumber +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_CREDITWITHDRAWN:
        	  String creditwithdrawn = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "creditwithdrawn=" + creditwithdrawn +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_AMOUNTDUE:
        	  String amountdue = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "amountdue=" + amountdue +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          case SITES_LASTEDITDATETIME:
        	  String lasteditdatetime = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
              finalWhere = "lasteditdatetime=" + lasteditdatetime +
                  (!TextUtils.isEmpty(where) ? " AND ("
                      + where + ')' : "");
              count = db.update(TABLE_NAME, values, finalWhere, whereArgs);
              break;
          default:
              throw new IllegalArgumentException("Unknown URL " + url);
      }
      // As in delete, the notification goes to the request URI and fires even when count is 0;
      // query sets each cursor to watch the URI it was asked with.
      getContext().getContentResolver().notifyChange(url, null);
      return count;
  }
}
