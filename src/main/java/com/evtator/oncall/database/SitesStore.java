/*
 * Maps Sites and SiteSystems rows into the Site and SiteSystem holders. It also finds the row last
 * edited at a given time. The two lookups match LastEditDateTime exactly against the
 * toDBStorageVal value and map only the first row of the ordered result. Their cursor is closed
 * whether or not a row was found.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.database.Cursor;

import com.evtator.mbsobjects.MBSDateTime;

public class SitesStore
{

    public static class Site
    {
        public long _id;
        public MBSDateTime LastEditDateTime;
        public String SiteId;
    }

    public static class SiteSystem
    {
        public long _id;
        public MBSDateTime LastEditDateTime;
        public String SiteId;
        public int SystemNo;
    }

    Context _context;

    public SitesStore( Context context )
    {
        _context = context;
    }

    /**
     * When several systems share that edit time, the one returned has the lowest SiteId and,
     * within that site, the highest SystemNo. It returns null when none match.
     */
    public SiteSystem LastUpdatedSiteSystem( MBSDateTime lastUpdateDate )
    {
        String sql = "SELECT * FROM  SiteSystems WHERE LastEditDateTime = ? ORDER BY SiteId, SystemNo desc";

        Cursor cursor = MBSDBHelper.executeSQL( sql, new String[]{ Long.toString( lastUpdateDate.toDBStorageVal() ) }, _context );

        try
        {
            if ( cursor.moveToFirst() )
                return mapSiteSystem( cursor );

            return null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * When several sites share that edit time, the one with the highest SiteId is returned. It
     * returns null when none match.
     */
    public Site LastUpdatedSite( MBSDateTime lastUpdateDate )
    {
        String sql = "SELECT * FROM  Sites WHERE LastEditDateTime = ? ORDER BY SiteId desc";

        Cursor cursor = MBSDBHelper.executeSQL( sql, new String[]{ Long.toString( lastUpdateDate.toDBStorageVal() ) }, _context );

        try
        {
            if ( cursor.moveToFirst() )
                return mapSite( cursor );

            return null;
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Maps the cursor's current row, so the cursor must already be positioned. The SiteID column
     * fills SiteId.
     */
    public static Site mapSite( Cursor cursor )
    {
        Site site = new Site();
        site._id = MBSCursorHelper.getLong( cursor, "_id" );
        site.LastEditDateTime = MBSCursorHelper.getDateTime( cursor, "LastEditDateTime" );
        site.SiteId = MBSCursorHelper.getString( cursor, "SiteID" );
        return site;
    }

    public static SiteSystem mapSiteSystem( Cursor cursor )
    {
        SiteSystem siteSystem = new SiteSystem();
        siteSystem._id = MBSCursorHelper.getLong( cursor, "_id" );
        siteSystem.LastEditDateTime = MBSCursorHelper.getDateTime( cursor, "LastEditDateTime" );
        siteSystem.SiteId = MBSCursorHelper.getString( cursor, "SiteID" );
        siteSystem.SystemNo = MBSCursorHelper.getInt( cursor, "SystemNo" );
        return siteSystem;
    }
}
