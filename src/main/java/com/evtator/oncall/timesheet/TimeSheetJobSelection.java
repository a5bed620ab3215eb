/*
 * Lets the user pick a job from a searchable list and hands its call number and call action number
 * back to the calling activity. onCreate first loads the list with an empty search, and each later
 * edit to the search box queries the job store again and puts a new adapter on the list. Tapping a
 * row puts both numbers into the result intent as strings, sets result code 1000 and finishes. The
 * activity keeps one open job cursor for the list and closes the previous one after the list has
 * moved to the new adapter.
 */
package com.evtator.oncall.timesheet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;

public class TimeSheetJobSelection extends MBSThemedActivity {
    private TimeSheetJobRowAdapter mJobsCursorAdapter;
    private Cursor mJobCursor;
    private JobsStore mJobStore;

    MBSListView lstJobs;
    MBSEditText edtSearch;

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.timesheet_job_selection);

            lstJobs = (MBSListView) findViewById(R.id.lstJobs);
            edtSearch = (MBSEditText) findViewById(R.id.edtSearch);

            mJobStore = new JobsStore(this);

            // initial cursor loading
            loadCursor("");
            // Every edit queries again with the whole current text, so clearing the box returns to
            // the same empty-string search that was used at start-up.
            edtSearch.addTextChangedListener(new TextWatcher(){
                @Override
                public void afterTextChanged(Editable s) {
                    String searchString = s.toString();
                    loadCursor(searchString);
                }

                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
            });

            lstJobs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view,
                                        int position, long id) {
                    Intent data = new Intent(getApplicationContext(), TimeSheetEntryEdit.class);
                    // For a cursor adapter, the item at a position is the job cursor moved to that
                    // row, so the column reads below come from the tapped job.
                    final Cursor recCursor = (Cursor) lstJobs.getListView().getItemAtPosition(
                            position);
                    long callNumber = MBSCursorHelper.getLong(recCursor, "CallNumber");
                    long callActionNumber = MBSCursorHelper.getLong(recCursor, "CallActionNumber");
                    // Both numbers travel as decimal strings, so the receiving screen must read
                    // them with getStringExtra and parse them.
                    data.putExtra("CallNumber", Long.toString(callNumber));
                    data.putExtra("CallActionNumber", Long.toString(callActionNumber));
                    setResult(1000, data);
                    finish();
                }
            });
    }

    /**
     * Replaces the list's data with the jobs that match searchString. The old cursor is saved
     * first and closed only after the new adapter is set, so the list never points at a closed
     * cursor. On the first call oldCursor is still null.
     */
    private void loadCursor(String searchString) {
        Cursor oldCursor = mJobCursor;
        mJobCursor = mJobStore.findJobs(searchString);
        mJobCursor.moveToFirst();
        mJobsCursorAdapter =
                new TimeSheetJobRowAdapter(this, mJobCursor);
        lstJobs.setAdapter(mJobsCursorAdapter);
        MBSCursorHelper.closeCursor(oldCursor);
    }

}
