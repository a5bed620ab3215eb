package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The ProductChecklist reference table, one row per ProductCode and ChecklistCode.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class ProductchecklistContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.productchecklistcontentprovider";
    private static final String TABLE_NAME = "productchecklist";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
