/*
 * Defines the OnCallFormSections table, in which each row is a numbered, optionally captioned
 * section of a form. onCreate creates the table and a unique index on form and section number, and
 * onUpgrade runs it only for databases at version 9 or below. The CREATE TABLE statement has no IF
 * NOT EXISTS, so onCreate expects the table to be absent; the index statement, by contrast,
 * accepts an index that already exists.
 */
package com.evtator.oncall.database.tables;

import android.database.sqlite.SQLiteDatabase;

public class TableOnCallFormSections
{

	public static final String TABLENAME = "OnCallFormSections" ;


    public static void onCreate(SQLiteDatabase sqLiteDatabase )
    {
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        // A form can hold each SectionNo only once, so inserting a duplicate pair fails on this
        // index.
        sqLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + Indexes.FormID_SectionNo + " ON " + TableOnCallFormSections.TABLENAME + "(" + TableOnCallFormSections.Fields.FORMID + ", " + TableOnCallFormSections.Fields.SECTIONNO + ")");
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
        public final static String FORMID = "FormID";
        public final static String SECTIONNO = "SectionNo";
        public final static String CAPTION = "Caption";



        public static String QualifyID() { return Qualify(ID); }
        public static String QualifyFormID() { return Qualify(FORMID); }
        public static String QualifySectionNo() { return Qualify(SECTIONNO); }
        public static String qualifyCaption() { return Qualify(CAPTION); }


        private static String Qualify( String fieldname )
        {
            return TABLENAME + "." + fieldname;
        }
	}

    public static class Indexes
    {
        /**
         * The two column names are joined without a separator, giving
         * OnCallFormSections_FormIDSectionNo.
         */
        public final static String FormID_SectionNo = TABLENAME + "_" + Fields.FORMID + Fields.SECTIONNO;
    }


	private static final String DATABASE_CREATE =
			"create table " + TABLENAME + "(" +
                    Fields.ID       + " integer primary key autoincrement, " +
                    Fields.FORMID + " integer not null, " +
                    Fields.SECTIONNO + " integer not null, " +
                    Fields.CAPTION + " text" +
                    ");";


}
