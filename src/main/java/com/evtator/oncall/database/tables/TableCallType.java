/*
 * Creates the CallType table of codes and descriptions on a fresh install and, through onUpgrade,
 * for any database upgraded from a version below 43.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class TableCallType {

    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS CallType ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Code varchar(55) , Description text, LastEditDateTime timestamp );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        // The create statement uses IF NOT EXISTS, so calling onCreate here does nothing when the
        // table is already present.
        if (oldVersion < 43) {
            onCreate(db);
        }
    }
}
