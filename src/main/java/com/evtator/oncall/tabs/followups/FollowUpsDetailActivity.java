/*
 * Hosts the follow-up detail screen. It builds the launch intent that carries a follow-up row id
 * and the row id of its job. It supplies the layout, fragment and root view ids that the base
 * detail activity uses. The form can be edited only while the job check on _jobDB passes.
 */
package com.evtator.oncall.tabs.followups;

import android.content.Context;
import android.content.Intent;

import com.evtator.mbsactivities.MBSDetailActivity;
import com.evtator.oncall.R;

public class FollowUpsDetailActivity extends MBSDetailActivity {

    // static members
    public static Intent createIntent(Context context, long lRowID,
            long lJobRowID) {
        Intent i = new Intent(context, FollowUpsDetailActivity.class);
        i.putExtra("_id", lRowID);
        i.putExtra("JobRowID", lJobRowID);
        return i;
    }

    @Override
    public boolean checkFormEnabled() {
        return (_jobDB.onSiteAndCustNotSigned());
    }

    @Override
    protected int getDetailFragmentID() {
        return R.id.followups_detail_fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.followups_detail_fragment;
    }

    @Override
    protected int getRootViewID() {
        return R.id.FollowUpDetailsRootView;
    }
}
