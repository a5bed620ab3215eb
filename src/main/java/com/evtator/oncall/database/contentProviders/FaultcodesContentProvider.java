package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The FaultCodes reference table, one row per Code.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class FaultcodesContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.faultcodescontentprovider";
    private static final String TABLE_NAME = "faultcodes";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
