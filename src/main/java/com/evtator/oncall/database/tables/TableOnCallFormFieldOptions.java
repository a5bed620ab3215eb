/*
 * Keeps the selectable captions for form fields, one row per option, each linked to a field by
 * OnCallFormFieldID. onCreate builds the table and a non-unique index on that link column, so one
 * field can own many options and lookups by field can use the index. onUpgrade creates both for
 * databases older than version 11. Because each statement uses IF NOT EXISTS, a repeat call leaves
 * the table and index untouched.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

/**
 * Store combo-box options.
 */
public class TableOnCallFormFieldOptions
{

    public static final String TABLENAME = "OnCallFormFieldOptions";


    public static void onCreate(SQLiteDatabase sqLiteDatabase )
    {
        sqLiteDatabase.execSQL(DATABASE_CREATE);
        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS " + Indexes.ONCALLFORMFIELDID + " ON " + TableOnCallFormFieldOptions.TABLENAME + "(" + TableOnCallFormFieldOptions.Fields.FORMFIELDID + ")");

    }

    public static void onUpgrade( SQLiteDatabase sqLiteDatabase, int OldVersion, int NewVersion, Context context ) throws MBSFailedToUpdateDBException
    {

        if ( OldVersion < 11 )
        {
            onCreate(sqLiteDatabase);
        }
    }



    public static class Fields
    {




        public final static String ID = "_id";
        public final static String FORMFIELDID = "OnCallFormFieldID";
        public final static String CAPTION = "Caption";


        public static String qualifyID() { return qualify(ID); }
        /**
         * The method name differs from the constant: it qualifies FORMFIELDID and so returns
         * OnCallFormFieldOptions.OnCallFormFieldID.
         */
        public static String qualifyONCALLFORMFIELDID() { return qualify(FORMFIELDID); }
        public static String qualifyCAPTION() { return qualify(CAPTION); }

        private static String qualify(String fieldname)
        {
            return TABLENAME + "." + fieldname;
        }

    }

    public static class Indexes
    {
        public final static String ONCALLFORMFIELDID = TABLENAME + "_" + Fields.FORMFIELDID;
    }


    /**
     * The link and the caption are both NOT NULL, so every option row needs a field id and caption
     * text.
     */
    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS " + TABLENAME + " (" +
                    Fields.ID   + " integer primary key autoincrement, " +
                    Fields.FORMFIELDID + " integer not null, " +
                    Fields.CAPTION + " text not null" +
                    ");";

}
