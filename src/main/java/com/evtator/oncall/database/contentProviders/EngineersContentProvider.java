package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The Engineers reference table, one row per EngineerCode.
 * Callers use only the table URI, which MBSContentProvider serves.
 */
public class EngineersContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.engineerscontentprovider";
    private static final String TABLE_NAME = "engineers";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
