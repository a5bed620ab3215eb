/*
 * Hosts the replacement-part detail screen as its own activity: createIntent packs the part's row
 * ID and its job's row ID into extras, and the overridden getters return the root view, layout and
 * fragment resource IDs to the base class.
 */
package com.evtator.oncall.tabs.replacementparts;

import android.content.Context;
import android.content.Intent;

import com.evtator.mbsactivities.MBSDetailActivity;
import com.evtator.oncall.R;

public class ReplacementPartsDetailActivity extends MBSDetailActivity {
	
	/**************************/
    /*  Public Static Methods */
	/**************************/
	public static Intent createIntent(Context context, long lRowID, long lParentRowID) {
    	Intent intent = new Intent(context,ReplacementPartsDetailActivity.class);
    	// lRowID selects the replacement-part row; lParentRowID is the owning job's row, which
    	// ReplacementPartsTab passes from its own _lRowID.
    	intent.putExtra("_id", lRowID);
    	intent.putExtra("JobRowID", lParentRowID);
    	
    	return intent;
    }
    /*****************************/
    /*  Overridden Base Methods  */
    /*****************************/
	@Override
	protected int getRootViewID() {
		return R.id.ReplacementPartDetailRootView;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.replacement_parts_detail_fragment;
	}

	@Override
	protected int getDetailFragmentID() {
		return R.id.replacement_parts_detail_fragment;
	}
}
