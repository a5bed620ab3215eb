package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The EngineerRatings reference table, one row per Code.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class EngineerratingsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.engineerratingscontentprovider";
    private static final String TABLE_NAME = "engineerratings";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
