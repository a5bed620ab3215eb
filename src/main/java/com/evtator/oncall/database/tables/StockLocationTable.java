/*
 * Creates the StockLocation table of location codes and descriptions, together with a unique index
 * on LocationCode. The same onCreate runs on a fresh install and, through onUpgrade, for any
 * database older than version 54.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class StockLocationTable {

    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS StockLocation ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, LocationCode varchar(255) , Description text, LastEditDateTime timestamp );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        // The index statement needs the table to exist first, and the unique index rejects a
        // second row with the same LocationCode.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_StockLocation_Code  ON StockLocation(LocationCode)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        if (oldVersion < 54) {
            onCreate(db);
        }
    }
}
