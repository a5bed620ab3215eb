/*
 * Defines the Locations table, in which each row stores a timestamp, a latitude, a longitude and
 * optional GPS status text. onCreate creates the table and an index on the time column, and
 * onUpgrade calls onCreate for databases older than version 14. Both statements use IF NOT EXISTS,
 * so calling onCreate again leaves an existing table and index as they are. Fields supplies the
 * column names and their table-qualified forms.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class TableLocations
{

	public final static String TABLENAME = "Locations";





    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        // The index name is built in Indexes from TABLENAME, an underscore and the DATETIME column
        // name.
        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.IDXDATETIME + " ON " + TableLocations.TABLENAME + "(" + TableLocations.Fields.DATETIME + ")");
    }


	public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context) throws MBSFailedToUpdateDBException
	{

        if ( OldVersion < 14 )
        {
            onCreate(sqLiteDatabase);
        }

	}

    public static class Fields
    {


        public final static String ID = "_id";
        public final static String DATETIME = "DateTine";
        public final static String LATITUDE = "Latitude";
        public final static String LONGITUDE = "Longitude";
        public final static String GPSSTATUS = "GPSStatus";



        /**
         * Each qualify method puts the table name and a dot before the column, so qualifyLATITUDE
         * gives Locations.Latitude, which keeps names such as _id unambiguous in joins.
         */
        public static String qualifyID() { return qualify(ID); }
        public static String qualifyDATETIME() { return qualify(DATETIME); }
        public static String qualifyLATITUDE() { return qualify(LATITUDE); }
        public static String qualifyLONGITUDE() { return qualify(LONGITUDE); }
        public static String qualifyGPSSTATUS() { return qualify(GPSSTATUS); }

        private static String qualify(String fieldname)
        {
            return TABLENAME + "." + fieldname;
        }

    }

	public static class Indexes
	{
        public final static String IDXDATETIME = TABLENAME + "_" + Fields.DATETIME;
	}


	/**
	 * Only GPSSTATUS may be null; the time and both coordinates are NOT NULL, so an insert that
	 * leaves out any of them fails.
	 */
	private static final String DATABASE_CREATE =
			"create table IF NOT EXISTS " + TABLENAME + " (" +
					Fields.ID   + " integer primary key autoincrement, " +
					Fields.DATETIME + " timestamp not null, " +
					Fields.LATITUDE + " double not null, " +
					Fields.LONGITUDE + " double not null, " +
					Fields.GPSSTATUS + " varchar(255)" +
					");";



}
