/*
 * Defines the JobUpdateAttachments table, which records attachment file names per job number with
 * an optional description and a SendBackToOffice flag. The create statement is assembled from the
 * Fields constants, so changing a constant changes both the created column and its qualified name.
 * onCreate creates the table and a non-unique index on JobNumber. onUpgrade reruns onCreate for
 * databases older than version 13.
 */
package com.evtator.oncall.database.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evtator.oncall.database.databasestructure.MBSFailedToUpdateDBException;

public class TableJobUpdateAttachments {

    public static final String TABLENAME = "JobUpdateAttachments";

    /**
     * This index name is used in the CREATE INDEX statement in onCreate.
     */
    public static class Indexes {
        public static final String IDX_JOBNUMBER = "JobUpdateAttachments_JobNumber";
    }
    public static class Fields {
        public static final String ID = "_id";
        public static final String JOBNUMBER = "JobNumber";
        public static final String FILENAME = "FileName";
        public static final String DESCRIPTION = "Description";
        public static final String SENDBACKTOOFFICE = "SendBackToOffice";
        public static String qualifyID() {
            return qualify(ID);
        }
        public static String qualifyJOBNUMBER() {
            return qualify(JOBNUMBER);
        }
        public static String qualifyFILENAME() {
            return qualify(FILENAME);
        }
        public static String qualifyDESCRIPTION() {
            return qualify(DESCRIPTION);
        }
        /**
         * Returns JobUpdateAttachments.SendBackToOffice.
         */
        public static String qualifySENDBACKTOSERVER() {
            return qualify(SENDBACKTOOFFICE);
        }
        /**
         * Joins the table name and identifier with a dot, so qualify(FILENAME) gives
         * JobUpdateAttachments.FileName.
         */
        private static String qualify(String identifier) {
            return TABLENAME + '.' + identifier;
        }
    }

    /**
     * JobNumber and FileName are NOT NULL, so an insert lacking either fails, while Description
     * and SendBackToOffice may be null.
     */
    private static final String DATABASE_CREATE =
        "create table IF NOT EXISTS "+TABLENAME+" ("+
                Fields.ID+" integer primary key autoincrement, "+
                Fields.JOBNUMBER+" integer not null, "+
                Fields.FILENAME+" text not null, "+
                Fields.DESCRIPTION+" text, "+
                Fields.SENDBACKTOOFFICE+" Boolean"+
        ");";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);

        // The JobNumber index is not unique, so one job may have many attachment rows.
        db.execSQL("CREATE INDEX IF NOT EXISTS "+Indexes.IDX_JOBNUMBER+" ON "+TABLENAME+"("+Fields.JOBNUMBER+")");
    }

    public static void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion, Context context)
        throws MBSFailedToUpdateDBException {
        if (oldVersion < 13) {
            onCreate(db);
        }
    }
}
