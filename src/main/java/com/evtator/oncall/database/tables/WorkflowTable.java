package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

/**
 * The Workflow table, one row per workflow of a job (JobId), read by WorkflowStore.
 */
public class WorkflowTable {

    private static final String DATABASE_CREATE =
            "create table IF NOT EXISTS Workflow (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, JobId Integer not null, Template text, WorkflowActionsId integer, WorkflowName varchar(255), WorkflowDescription text, Actions text );";



    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, Context context)
            throws MBSFailedToUpdateDBException {
        // The newest table: only databases older than version 59 get it created here.
        if (oldVersion < 59) {
            onCreate(db);
        }
    }
}
