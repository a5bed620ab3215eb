/*
 * Receives an attachment as a series of messages, each carrying a base64 chunk that is written to
 * a temporary file under a folder named from the call and action numbers. FILESTART is passed to
 * the writer with each chunk to mark the first one. On the message flagged FILEEND, the file is
 * processed and an attachment record is inserted against the matching job. isBeingUpdated decides
 * both the folder and the target table: a job with a row in the job updates provider gets an
 * Update subfolder and a row in the update attachments provider.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobUpdateAttachmentsContentProvider;
import com.evtator.oncall.database.contentProviders.JobupdatesContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;

import java.io.File;

import org.json.JSONObject;

public class AttachmentJSONHandler extends MBSJSONHandler {
    public AttachmentJSONHandler(Context context) {
        super(context);
    }

    @Override
    public boolean doParseJSON(JSONObject obj) {

        int nCallNo = toInt(obj, "CALLNO");
        int nCallActionNo = toInt(obj, "CALLACTIONNO");
        String strFileName = toString(obj, "FILENAME");
        String strBase64 = obj.optString("BASE64");
        boolean bFileStart = toBool(obj, "FILESTART");
        boolean bFileEnd = toBool(obj, "FILEEND");

        updateProgress("Receiving file [" + strFileName + "]");

        ContentResolver cr = _context.getContentResolver();
        MBSFileHelper.fileSaveInfo fileInfo;

        // Only the last path component names the file inside the call folder
        String strLocalFileName = new File(strFileName).getName();

        // The folder is built from the call and action numbers, so CALLNO 12 with CALLACTIONNO 3
        // gives CALL12-3, or CALL12-3, a separator and Update when the job is in the updates
        // table.
        if (isBeingUpdated(MBSDBHelper.getJobID(cr, nCallNo, nCallActionNo))) {
            fileInfo = MBSFileHelper.writeBase64StringToTempFile(strBase64, strLocalFileName, bFileStart, "CALL" + nCallNo + "-" + nCallActionNo + File.separator + "Update");
        } else {
            fileInfo = MBSFileHelper.writeBase64StringToTempFile(strBase64, strLocalFileName, bFileStart, "CALL" + nCallNo + "-" + nCallActionNo);
        }

        // If this is the last message, process
        if (bFileEnd) {
            // When the call/action pair has no job (-1), no record is made, although the last
            // chunk has already been written.
            long lJobID = MBSDBHelper.getJobID(_context.getContentResolver(), nCallNo, nCallActionNo);

            if (lJobID != -1) {
                updateProgress("Processing file [" + strFileName + "]");
                String strActualFileName = "";

                if (fileInfo.isSuccess()) {
                    // The temp file path goes to processBase64File, and the name it returns is the
                    // one stored in the record.
                    strActualFileName = MBSFileHelper.processBase64File(fileInfo.getFilePath());

                    // Only record the attachment when processing produced a file name
                    if (!strActualFileName.equals("")) {
                        String strDescription = toString(obj, "FILEDESC");

                        Uri uri;
                        ContentValues values = new ContentValues();

                        // Both branches fill the same four columns; only the destination provider
                        // differs.
                        if (isBeingUpdated(lJobID)) {
                            uri = JobUpdateAttachmentsContentProvider.URIS.CONTENT_URI;

                            values.put("JobNumber", lJobID);
                            values.put("SendBackToOffice", false);
                            values.put("FileName", strActualFileName);
                            values.put("Description", strDescription);
                        } else {
                            uri = DataModule.JobAttachments.Uri;

                            values.put("JobNumber", lJobID);
                            values.put("SendBackToOffice", false);
                            values.put("FileName", strActualFileName);
                            values.put("Description", strDescription);
                        }

                        MBSDBHelper.insertRecord(_context.getContentResolver(), values, uri);
                    }
                } else {
                    // A failed save is still recorded, always in the plain attachments table. The
                    // record keeps the original FILENAME, and its description reads Failed to save
                    // file [reason], a blank line, then FILEDESC.
                    String strDescription = "Failed to save file [" + fileInfo.getFailureReason() + "]\n\n" + toString(obj, "FILEDESC");

                    ContentValues values = new ContentValues();
                    values.put("JobNumber", lJobID);
                    values.put("SendBackToOffice", false);
                    values.put("FileName", strFileName);
                    values.put("Description", strDescription);

                    Uri uri = DataModule.JobAttachments.Uri;
                    MBSDBHelper.insertRecord(_context.getContentResolver(), values, uri);
                }
            }
        }
        // Returns false on every path, whether or not a record was inserted.
        return false;
    }


    /**
     * True when the job updates provider has a row at its job-ID URI with this ID appended as the
     * last path segment; getRowID returning -1 means there is no such row.
     */
    public boolean isBeingUpdated(long strJobNumber) {
        boolean bRec = false;
        Uri uri = JobupdatesContentProvider.JOBID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(strJobNumber)).build();
        long lRowID = MBSDBHelper.getRowID(_context.getContentResolver(), uri, null, null);
        if (lRowID != -1) bRec = true;
        return bRec;
    }
}
