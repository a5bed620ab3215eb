package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

/**
 * The TimeSheetEntryTypes table, read and written by TimeSheetEntryTypesStore. Not to be confused
 * with the row class TimeSheetEntryTypesStore.TimeSheetEntryTypes.
 */
public class TimeSheetEntryTypes {

    /**
     * Colour is an int colour value and AvailableInDiary a 1/0 flag.
     */
    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS TimeSheetEntryTypes ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, Code varchar(255) , Description text, AvailableInDiary Boolean, Colour integer, LastEditDateTime timestamp );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        // Came with the time sheets at version 20, like TableTimeSheet.
        if (oldVersion < 20) {
            onCreate(db);
        }
    }
}
