/*
 * Lists the follow-ups of one job, showing each row's code and text. It tells the base list
 * fragment which class adds a follow-up, which URI deletions go to, and which context menu and
 * list view to use. The list view runs its own cursor load and reports empty or updated cursors
 * back to this fragment as listener.
 */
package com.evtator.oncall.tabs.followups;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evtator.mbsfragments.MBSListFragment;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.FollowUpSelection;
import com.evtator.oncall.R;

public class FollowUpsListFragment extends MBSListFragment {

    private MBSListView _lstFollowUps;
    private final String[] _lstCols = new String[]{"_id", "FollowUpCode", "TextTaken"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followups_list, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        _lstFollowUps = view.findViewById(R.id.lstFollowUps);
        _lstFollowUps.setLoadingText("Loading follow-up items, please wait.");
        _lstFollowUps.setNoDataText("No follow-up items for this job.");
        _lstFollowUps.setOnEmptyCursorListener(this);
        _lstFollowUps.setOnUpdatedCursorListener(this);
        String[] strFrom = new String[]{"FollowUpCode", "TextTaken"};
        int[] intTo = new int[]{R.id.CodeData, R.id.DescriptionData};
        // The adapter starts with no cursor; the list view's load supplies one. FollowUpCode fills
        // CodeData and TextTaken fills DescriptionData.
        SimpleCursorAdapter lstAdapter = new SimpleCursorAdapter(getActivity(), R.layout.row_adapter_code_desc, null,
                strFrom, intTo, 0);
        _lstFollowUps.setAdapter(lstAdapter);
        // Selects the follow-ups whose JobNumber equals _lRowID, in _id order, so _lRowID serves
        // as the job number here.
        _lstFollowUps.initLoader(0, DataModule.FollowUps.Uri, _lstCols,
                "JobNumber = ?", new String[]{Long.toString(_lRowID)}, "_id",
                getLoaderManager());
        return view;
    }

    @Override
    protected Class<?> getAddClass() {
        // The add button opens FollowUpSelection.
        return FollowUpSelection.class;
    }

    @Override
    protected Uri getDeletionUri() {
        return DataModule.FollowUps.Uri;
    }

    @Override
    protected int getAddButtonID() {
        return R.id.btnAdd;
    }

    @Override
    protected void privatePopulateList(Cursor cursor) {
    }

    @Override
    protected int getListContextMenuID() {
        return R.menu.delete;
    }

    @Override
    protected int getListID() {
        return -1;
    }

    @Override
    protected int getMBSListID() {
        return R.id.lstFollowUps;
    }
}
