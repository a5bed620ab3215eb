/*
 * Hosts the checklist detail fragment as a screen of its own for one checklist row of one job.
 * createIntent stores the row id under "_id" along with the job id; onCreate builds the job
 * record, then tells the fragment to load _lRowID. Saving, enabling and the save-needed check are
 * all passed to that fragment.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;

/**
 * Hosts the 'details' fragment
 */
public class ProductChecklist_ChecklistDetail_Activity extends MBSFragmentActivity implements
                                                                                  MBSDetailFragment.DetailFragmentInterface {

    public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
        public static final String JOB_ID = "JOB_ID";
    }

    private ProductChecklist_ChecklistDetail_Fragment _checklist;

    /**
     * -1000 is the value used when the intent holds no job id.
     */
    private long _lJobID = -1000;

    public static Intent createIntent(Context context, long lRowID, long lJobID) {
        Intent intent = new Intent(context, ProductChecklist_ChecklistDetail_Activity.class);
        intent.putExtra("_id", lRowID);
        intent.putExtra(ExtraFields.JOB_ID, lJobID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _bIsJob = false;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.productchecklist_checklist_detail_fragment);
        setRootView(R.id.productchecklist_checklist_detail_fragment);
        
        _lJobID = this._extras.getLong(ExtraFields.JOB_ID, -1000);
        // The job record is built before the fragment loads, and checkFormEnabled reads it to
        // allow editing only while onSiteAndCustNotSigned holds.
        this._jobDB = new JobDBItem(this, _lJobID);

        // _lRowID is inherited from MBSFragmentActivity and is not set in this class.
        _checklist = (ProductChecklist_ChecklistDetail_Fragment) getSupportFragmentManager().findFragmentById(R.id.productchecklist_checklist_detail_fragment);
        // load the correct record
        _checklist.switchRecord(_lRowID, false);
    }
    
    @Override
    protected boolean saveRequired() { 
        // The fragment is looked up in onCreate, so these delegations depend on onCreate having
        // run.
        return _checklist.saveRequired();
    }
    
    @Override
    protected boolean saveRecord() {
        return _checklist.saveRecord();
    }
    
    @Override
    public boolean checkFormEnabled() {
        return _jobDB.onSiteAndCustNotSigned();
        
    }

    @Override
    protected void enableForm(boolean bEnabled) {
        _checklist.enableFragment(bEnabled);
    }

    @Override
    protected void fillData(int mode, Cursor c) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onDeleted() {
    }

}
