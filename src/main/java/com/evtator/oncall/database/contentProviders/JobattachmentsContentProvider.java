package com.evtator.oncall.database.contentProviders;

import android.net.Uri;

/**
 * The JobAttachments table, the files of a job (not JobUpdateAttachments). MBSContentProvider
 * serves the table URI and the rows of one job under JOBNUMBER_FIELD_CONTENT_URI.
 */
public class JobattachmentsContentProvider extends MBSContentProvider {

    private static final String AUTHORITY = "com.evtator.oncall.contentProviders.jobattachmentscontentprovider";
    private static final String TABLE_NAME = "jobattachments";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
    /**
     * Callers append the job's row id, e.g. ".../jobattachments/jobnumber/42".
     */
    public static final Uri JOBNUMBER_FIELD_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "/jobnumber");
}
