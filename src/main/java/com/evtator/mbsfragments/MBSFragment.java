package com.evtator.mbsfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.oncall.database.JobDBItem;

/**
 * Base of the list and detail fragments. When its view is created it takes the row id from the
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
     * Subclasses inflate their own layout and call this before they use _lRowID; the view
     * returned here is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _lRowID = getActivity().getIntent().getLongExtra(ExtraFields.ROWID, NO_ROWID);

        // Test hosts are plain FragmentActivities without a job.
        if (getActivity() instanceof MBSFragmentActivity) {
            _jobDB = ((MBSFragmentActivity) getActivity())._jobDB;
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
