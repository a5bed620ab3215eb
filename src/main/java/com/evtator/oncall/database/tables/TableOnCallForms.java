/*
 * Defines the OnCallForms table, which ties named forms to jobs with an optional sequence number.
 * onCreate creates the table and a unique index, and onUpgrade calls it for databases at version 9
 * or below. The table statement has no IF NOT EXISTS, so the table must not exist yet when
 * onCreate runs.
 */
package com.evtator.oncall.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class TableOnCallForms
{

	public static final String TABLENAME = "OnCallForms";


    public static void onCreate(SQLiteDatabase sqLiteDatabase)
    {
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        // Although it is named JobID, the index covers JobID and FormName together, so a job can
        // carry each form name only once.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + Indexes.JobID + " ON " + TableOnCallForms.TABLENAME + "(" + TableOnCallForms.Fields.JOBID + ", " + TableOnCallForms.Fields.FORMNAME + ")");
    }

    public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion )
    {

        if ( OldVersion <= 9 )
        {
            onCreate(sqLiteDatabase);
        }
    }



    public static class Fields
	{

        public final static String ID = "_id";
        public final static String JOBID = "JobID";
        public final static String FORMNAME = "FormName";
        public final static String SEQUENCE = "Sequence";


		public static String qualifyID() { return qualify(ID); }
		public static String qualifyJOBID() { return qualify(JOBID); }
		public static String qualifyFORMNAME() { return qualify(FORMNAME); }
		/**
		 * Returns OnCallForms.Sequence; SEQUENCE is the only column in this table that may be
		 * null.
		 */
		public static String qualifySequence() {  return qualify(SEQUENCE); }




		private static String qualify(String fieldname)
		{
			return TABLENAME + "." + fieldname;
		}

	}

    public static class Indexes
    {
        public final static String JobID = TABLENAME + "_" + Fields.JOBID;
    }


	private final static String DATABASE_CREATE =
			"create table " + TABLENAME + "(" +
					Fields.ID       + " integer primary key autoincrement, " +
					Fields.JOBID    + " integer not null, " +
					Fields.FORMNAME + " VarChar(255) not null, " +
                    Fields.SEQUENCE  + " integer" +
					");";

}
