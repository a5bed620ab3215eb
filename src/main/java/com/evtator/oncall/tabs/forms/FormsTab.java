/*
 * Hosts the forms list and detail fragments and opens FormsDetailActivity for a chosen form,
 * passing the selected row as "_id" and the job row as "JobRowID".
 */
package com.evtator.oncall.tabs.forms;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.oncall.R;

import java.lang.ref.WeakReference;

public class FormsTab extends MBSListDetailActivity implements IFormDetailActivity {

    /**
     * Static, so it holds whichever instance initialised most recently; weak, so it does not keep
     * a finished activity in memory.
     */
    private static WeakReference<FragmentActivity> _wrFormsTab = null;

	@Override
	protected Intent getDetailActivityIntent() {
		Intent detailIntent = new Intent(this, FormsDetailActivity.class);
		detailIntent.putExtra("_id", _lSelectedRowID);
		detailIntent.putExtra("JobRowID", _lRowID);
		
		return detailIntent;
	}
	
	@Override
	protected void doExtraInitialisation() {
		// Assigned before super.doExtraInitialisation so the reference already exists while the
		// base initialisation runs.
		_wrFormsTab = new WeakReference<FragmentActivity>((FragmentActivity)this);
		super.doExtraInitialisation();
	}
	
	@Override
	protected int getListFragmentID() {
		return R.id.forms_fragment_list;
	}
	
	@Override
	protected int getDetailFragmentID() {
		return R.id.forms_fragment_detail;
	}
	
	@Override
	public WeakReference<FragmentActivity> getWeakReference() {
		return _wrFormsTab;
	}

	@Override
	protected int getContentViewID() {
		return R.layout.forms_activity_list;
	}

	@Override
	protected int getRootViewID() {
		return R.id.FormsListRootView;
	}
}
