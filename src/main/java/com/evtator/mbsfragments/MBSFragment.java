package com.evtator.mbsfragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.oncall.database.JobDBItem;

/**
 * Base of the list and detail fragments. When it is created it takes the row id from the
 * host activity's "_id" extra (the job row for list fragments; detail fragments then switch it to
 * the record shown) and the host's job.
 */
public abstract class MBSFragment extends Fragment {

    public static class ExtraFields {
        public static final String ROWID = "_id";
    }

    /**
     * Row id meaning "no record", used when the host's intent has no "_id" extra.
     */
    protected static final long NO_ROWID = -1;

    protected long _lRowID = NO_ROWID;
    protected JobDBItem _jobDB;

    public abstract void reloadRecord();

    public abstract void enableFragment(boolean bEnable);

    public abstract boolean saveRecord();

    /**
     * Runs before onCreateView, so _lRowID is set for every subclass, including those that inflate
     * their own layout without calling super.onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _lRowID = getActivity().getIntent().getLongExtra(ExtraFields.ROWID, NO_ROWID);

        // Test hosts are plain FragmentActivities without a job.
        if (getActivity() instanceof MBSFragmentActivity) {
            _jobDB = ((MBSFragmentActivity) getActivity())._jobDB;
        }
    }
}
