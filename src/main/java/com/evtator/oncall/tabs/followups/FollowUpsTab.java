/*
 * A job tab that pairs the follow-up list with its detail view. It supplies the layout and
 * fragment ids, allows editing only while the job check passes, and opens the detail activity for
 * the selected follow-up.
 */
package com.evtator.oncall.tabs.followups;

import android.content.Intent;

import com.evtator.mbsactivities.MBSListDetailActivity;
import com.evtator.oncall.R;

public class FollowUpsTab extends MBSListDetailActivity {

    @Override
    public boolean checkFormEnabled() {
        return _jobDB.onSiteAndCustNotSigned();
    }

    @Override
    protected Intent getDetailActivityIntent() {
        // Passes the selected follow-up as the row and this tab's own row id as the job row id.
        return FollowUpsDetailActivity.createIntent(this, _lSelectedRowID, _lRowID);
    }

    @Override
    protected int getContentViewID() {
        return R.layout.followups_tab;
    }

    @Override
    protected int getDetailFragmentID() {
        return R.id.followups_detail_fragment;
    }

    @Override
    protected int getListFragmentID() {
        return R.id.followups_list_fragment;
    }

    @Override
    protected int getRootViewID() {
        return R.id.FollowUpsTabRootView;
    }
}
