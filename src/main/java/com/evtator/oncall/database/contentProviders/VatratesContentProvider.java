package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The vatrates table, one Rate per VAT Code. MBSContentProvider serves the table URI and one
 * code's row under CODE_FIELD_CONTENT_URI.
 */
public class VatratesContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.vatratescontentprovider";
    private static final String TABLE_NAME = "vatrates";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Callers append the VAT code, e.g. ".../vatrates/code/3".
     */
    public static final Uri CODE_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/code");
}
