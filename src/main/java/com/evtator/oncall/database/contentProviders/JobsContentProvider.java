package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The Jobs table. MBSContentProvider serves the table URI and a job row appended by its _id.
 */
public class JobsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobscontentprovider";
    private static final String TABLE_NAME = "jobs";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Same path as CONTENT_URI. Callers append a job's _id to load or observe that row.
     */
    public static final Uri _ID_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
}
