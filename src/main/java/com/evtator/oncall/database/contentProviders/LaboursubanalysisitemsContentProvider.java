package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The LabourSubAnalysisItems reference table, one row per Code.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class LaboursubanalysisitemsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.laboursubanalysisitemscontentprovider";
    private static final String TABLE_NAME = "laboursubanalysisitems";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
