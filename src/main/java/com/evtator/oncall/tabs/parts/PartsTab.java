/*
 * Ties the parts list and detail fragments together in one tab. Editing depends on the job
 * record's onSiteAndCustNotSigned. Opening a part builds the detail intent from the selected part
 * row and this job row.
 */
package com.evtator.oncall.tabs.parts;

import android.content.Intent;

import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.oncall.R;

public class PartsTab extends MBSListDetailActivity
{
	@Override
	public boolean checkFormEnabled()
	{
		return _jobDB.onSiteAndCustNotSigned();
	}
	
	@Override
	protected Intent getDetailActivityIntent() 
	{
		// The selected list row becomes the part's "_id" extra, and _lRowID is passed as the job
		// row.
		return PartsDetailActivity.createIntent(this, _lSelectedRowID, _lRowID);
	}

	@Override
	protected int getContentViewID() 
	{
		return R.layout.parts_tab;
	}

	@Override
	protected int getRootViewID()
	{
		return R.id.PartsTabRootView;
	}
	
	@Override
	protected int getListFragmentID() 
	{
		return R.id.parts_list_fragment;
	}

	@Override
	protected int getDetailFragmentID()
	{
		return R.id.parts_detail_fragment;
	}
}
