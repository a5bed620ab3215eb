package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The TransactionLog table, the last messages sent and received (MBSDBHelper.updateTransactionLog).
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class TransactionlogContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.transactionlogcontentprovider";
    private static final String TABLE_NAME = "transactionlog";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
