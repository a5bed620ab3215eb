/*
 * Failure of one schema step; the message reads "Failed to update database to version N", a blank
 * line, then the reason in brackets.
 */
package com.evtator.oncall.database.databasestructure;

public class MBSFailedToUpdateDBException extends Exception {

    private static final long serialVersionUID = 6509838476506889825L;

    public MBSFailedToUpdateDBException(long dbVersion, String strMessage) {
        super("Failed to update database to version " + dbVersion + "\n\n[" + strMessage + "]");
    }
}
