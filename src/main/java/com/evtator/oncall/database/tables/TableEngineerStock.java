/*
 * Creates the EngineerStock table of quantity in stock per product code, with a unique index on
 * ProductCode so each code has at most one row. It does this on a fresh install and for upgrades
 * from any version below 22.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class TableEngineerStock {

    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS EngineerStock ( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, ProductCode varchar(255) , QuantityInStock double, LastEditDateTime timestamp );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        // The index is created after the table, and a second insert of the same ProductCode fails
        // against it.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_EngineerStock_ProductCode  ON EngineerStock(ProductCode)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        // Rerunning onCreate is enough here because both statements use IF NOT EXISTS.
        if (oldVersion < 22) {
            onCreate(db);
        }
    }
}
