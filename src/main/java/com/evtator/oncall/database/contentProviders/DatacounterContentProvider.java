package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The DataCounter table: data used in MB (DataInMBs) since LastStartedDate.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class DatacounterContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.datacountercontentprovider";
    private static final String TABLE_NAME = "datacounter";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
