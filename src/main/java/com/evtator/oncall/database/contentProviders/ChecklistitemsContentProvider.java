package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The ChecklistItems reference table, one row per ChecklistCode.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class ChecklistitemsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.checklistitemscontentprovider";
    private static final String TABLE_NAME = "checklistitems";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
