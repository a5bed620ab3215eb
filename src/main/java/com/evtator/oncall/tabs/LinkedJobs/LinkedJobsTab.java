/*
 * Shows the link group of the current job and the jobs in that group, and lets the user take the
 * job out of the group. loadForm reads the job by id, shows its group number and key, and lists
 * every job with the same JobLinkId. It runs once on create and again after each unlink. The
 * Unlink button opens a Yes/No dialog. Yes clears the link in the jobs table, queues an unlink
 * transaction built from the job, and reloads the view. The newest list cursor is held in a field
 * so that each reload, and onDestroy, closes the one it replaces.
 */
package com.evtator.oncall.tabs.LinkedJobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsjson.generation.UnlinkJobJSONGeneration;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.tables.TableJobs;

public class LinkedJobsTab extends MBSFragmentActivity {

    MBSListView _lstLinkedJobs;
    LinkJobRowAdapter _jobAdapter;

    TextView _linkedJobViewNumber;
    Button _btnUnlinkJob;
    TextView _textViewCurrentJob;

    AlertDialog.Builder dlg;

    private Cursor _linkedJobsCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.linked_jobs);

        setRootView(R.id.LinkedJobsView);

        _linkedJobViewNumber = (TextView) findViewById(R.id.linkedJobViewNumber);
        _textViewCurrentJob = (TextView) findViewById(R.id.textViewCurrentJob);

        _lstLinkedJobs = (MBSListView) findViewById(R.id.lstLinkedJobs);

        _btnUnlinkJob = (Button) findViewById(R.id.btnUnlinkJob);

        // This runs after the Unlink button is found, because it may hide that button.
        loadForm(_lRowID);

        _lstLinkedJobs.setNoDataText("This Job Is Not Linked");
        _lstLinkedJobs.setLoadingText("Loading jobs, please wait.");

        // unlink job dialog confirmation
        dlg = new AlertDialog.Builder(this);
        dlg.setTitle("Confirmation");
        dlg.setMessage("Unlink Job From Group? ");
        dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Unlink job - store database code
                TableJobs tableJobs = new TableJobs();
                tableJobs.unlinkJob(GlobalApplication.getContext(), _lRowID);

                // Generate JSON for unlinking job
                JobsStore jobsStore = new JobsStore(GlobalApplication.getContext());
                // The job is read after unlinkJob has run, so the transaction is built from the
                // record as stored after the unlink.
                JobsStore.Job job = jobsStore.getJob(_lRowID);
                UnlinkJobJSONGeneration unlinkJobJSONGeneration = new UnlinkJobJSONGeneration(GlobalApplication.getContext());
                unlinkJobJSONGeneration.CreateAndAddUnlinkMobileTransaction(job);

                // Reload form
                loadForm(_lRowID);
            }
        });

        // A null listener means No only dismisses the dialog.
        dlg.setNegativeButton("No", null);

        // unlink job event listener
        _btnUnlinkJob.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.show();
            }
        });
    }

    private void loadForm(long id) {

        String SQL;

        // Get current JOB ID
        JobsStore jobsStore;
        jobsStore = new JobsStore(this);
        JobsStore.Job job;
        job = jobsStore.getJob(id);

        // Set linked Job View text
        String JobLinkText = "";
        // A JobLinkId of 0 means the job is in no group: the group number stays blank and the
        // Unlink button is hidden. Nothing in this class makes the button visible again.
        if (job.JobLinkId != 0)
        {
            JobLinkText = Integer.toString(job.JobLinkId);
        }
        else
        {
            _btnUnlinkJob.setVisibility(View.GONE);
        }
        _linkedJobViewNumber.setText("Linked Job Group Number: " + JobLinkText);

        _textViewCurrentJob.setText("Current Job: " + job.getJobKey());

        // SQL statemnt to get all other linked jobs in group based on JobLinkId
        SQL = "SELECT JobDesc, SystemDesc, CallNumber, _id, CallActionNumber FROM jobs WHERE JOBLINKID = " + Integer.toString(job.JobLinkId) + " AND JobLinkId != 0 AND JobLinkId IS NOT NULL ";

        // Get linked jobs

        Cursor c = MBSDBHelper.executeSQL(SQL, new String[] {}, this);
        // The query matches on JobLinkId alone, so a linked job appears in the list along with the
        // rest of its group. For an unlinked job the JobLinkId != 0 condition returns no rows, and
        // the list shows its no-data text.
        c.moveToFirst();

        // List view

        _jobAdapter = new LinkJobRowAdapter(this, c);
        _lstLinkedJobs.setAdapter(_jobAdapter);
        // The previous cursor is closed only after the list has its new adapter, so the list never
        // points at a closed cursor.
        MBSCursorHelper.closeCursor(_linkedJobsCursor);
        _linkedJobsCursor = c;



    }


    @Override
    protected void fillData(int _lRowID, Cursor c) {

    }

    @Override
    protected void enableForm(boolean blnEnable) {

    }

    @Override
    protected boolean saveRequired() {
        return false;
    }

    @Override
    protected boolean saveRecord() {
        return false;
    }

    @Override
    public boolean checkFormEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor from the last loadForm.
        MBSCursorHelper.closeCursor(_linkedJobsCursor);
        super.onDestroy();
    }
}
