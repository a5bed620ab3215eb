/*
 * Hosts the replacement-parts list and detail fragments in one activity and supplies their layout
 * and view IDs; getDetailActivityIntent opens ReplacementPartsDetailActivity for the selected
 * part.
 */
package com.evtator.oncall.tabs.replacementparts;

import android.content.Intent;

import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.oncall.R;

public class ReplacementPartsTab extends MBSListDetailActivity {
	
	/*****************************/
	/*  Overridden Base Methods  */
	/*****************************/
	@Override
	protected int getContentViewID() {
		return R.layout.replacement_parts_tab;
	}
	
	@Override
	protected int getRootViewID() {
		return R.id.ReplacementPartsListRootView;
	}
	
	@Override
	protected int getListFragmentID() {
		return R.id.replacement_parts_list_fragment;
	}
	
	@Override
	protected int getDetailFragmentID() {
		return R.id.replacement_parts_detail_fragment;
	}

	@Override
	protected Intent getDetailActivityIntent() {
		// The order matters: the selected part row goes in as "_id" and this tab's row goes in as
		// "JobRowID".
		return ReplacementPartsDetailActivity.createIntent(this, _lSelectedRowID, _lRowID);
	}
}
