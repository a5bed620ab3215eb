/*
 * Creates the JotForms table, which holds a title and URL for each job id. The table is created on
 * a fresh install and, through onUpgrade, for any database upgraded from a version below 55.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class JobFormsTable {

    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS JotForms (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, JobId Integer not null, Title varchar(50), Url text );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        // IF NOT EXISTS lets this rerun onCreate without failing on an existing table.
        if (oldVersion < 55) {
            onCreate(db);
        }
    }
}
