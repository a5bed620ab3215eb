package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The FollowUpItems reference table, one row per Code.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class FollowupitemsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.followupitemscontentprovider";
    private static final String TABLE_NAME = "followupitems";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
