package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The FaultGroups reference table, one row per Code.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class FaultgroupsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.faultgroupscontentprovider";
    private static final String TABLE_NAME = "faultgroups";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
