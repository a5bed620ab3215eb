package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The ProductGroups reference table, one row per ProductGroupCode.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class ProductgroupsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.productgroupscontentprovider";
    private static final String TABLE_NAME = "productgroups";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
