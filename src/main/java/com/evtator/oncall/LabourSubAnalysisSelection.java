/*
 * Shows labour sub-analysis codes from LabourSubAnalysisItems on the shared code-picking screen
 * and saves the chosen code as a new JobLabourSubAnalysis row for the current job.
 */
package com.evtator.oncall;

import android.content.ContentValues;
import android.net.Uri;

import com.evtator.oncall.database.MBSDBHelper;

public class LabourSubAnalysisSelection extends MBSReferenceCodeSelection {
    @Override
    protected String[] getCursorColumns() {
        return new String[] {
                "_id",
                "Code",
                "Description"
        };
    }

    @Override
    protected Uri getUri() {
        return DataModule.LabourSubAnalysisItems.Uri;
    }

    /**
     * The job number comes from the "JobNo" launch extra, and the returned row id is sent back as
     * "NewRowID".
     */
    @Override
    protected long saveRecord(String strCode) {
        ContentValues cv = new ContentValues();
        cv.put("JobNumber", getJobID());
        cv.put("LabourSubAnalysisCode", strCode);

        return MBSDBHelper.insertRecordGetID(getContentResolver(), cv, DataModule.JobLabourSubAnalysis.Uri);
    }

    @Override
    protected String getCodeField() {
        return "Code";
    }

    @Override
    protected String getDescField() {
        return "Description";
    }

}
