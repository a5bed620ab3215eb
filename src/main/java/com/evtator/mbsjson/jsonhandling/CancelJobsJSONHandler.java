/*
 * Marks jobs as cancelled from the CALLLIST array of a message. Each entry's call and action
 * numbers are looked up as a job ID, and a JobDBItem for that ID has its state set to Cancelled.
 * Entries with no matching job are skipped without notice.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.Context;

import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelJobsJSONHandler extends MBSJSONHandler {
    public CancelJobsJSONHandler(Context context) {
        super(context);
    }

    @Override
    protected boolean doParseJSON(JSONObject obj) {
        updateProgress("Processing Call Cancellations.");

        boolean bRet = false;

        try {
            JSONArray arr = obj.getJSONArray("CALLLIST");
            int nTotal = arr.length();

            for (int i = 0; i < nTotal; i++) {
                JSONObject jn = arr.getJSONObject(i);

                // The int values from toInt are widened to long before the lookup.
                long lCallNo = toInt(jn, "CALLNO");
                long lCallActionNo = toInt(jn, "CALLACTIONNO");

                updateProgress("Processing Call Cancellations [Call: " + lCallNo + "\\" + lCallActionNo + "]\n\nProgress: " + i + "\\" + nTotal);

                //
                // There is nothing we can do if we do not have corresponding JobID here
                //
                long jobID = MBSDBHelper.getJobID(_context.getContentResolver(), lCallNo, lCallActionNo);
                if (jobID != -1) {
                    JobDBItem job = new JobDBItem(_context, jobID);
                    job.updateJobState(DataModule.JobState.Cancelled);
                }
            }

            // True once the whole list has been walked, even if no job matched. A JSONException
            // stops the loop with the earlier cancellations already applied, and the method
            // returns false.
            bRet = true;
        } catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }

        return bRet;
    }
}
