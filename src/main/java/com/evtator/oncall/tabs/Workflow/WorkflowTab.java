/*
 * Lists the workflows stored for the current record and starts WorkflowRunnerPage for the one
 * tapped, passing its _id as the "pkId" extra. A test button starts the same page with no stored
 * workflow. The list is loaded in onResume, so it is refreshed each time the tab comes back into
 * view. The newest cursor is kept in a field so the previous one can be closed.
 */
package com.evtator.oncall.tabs.Workflow;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.WorkflowStore;

public class WorkflowTab extends MBSFragmentActivity {

    MBSListView lstWorkFlowSelection;
    Button btnTest;
    WorkflowSelectionRowAdapter adapter;
    WorkflowStore m_WorkflowStore;
    private Cursor m_WorkflowCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.workflow_selection);

        m_WorkflowStore = new WorkflowStore(getBaseContext());

        lstWorkFlowSelection = (MBSListView) findViewById(R.id.lstWorkFlowSelection);

        // When item clicked
        lstWorkFlowSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {

                long pkId = lstWorkFlowSelection.getListView().getItemIdAtPosition(pos);
                Cursor c = (Cursor) lstWorkFlowSelection.getListView().getItemAtPosition(pos);

                Intent intent;
                intent = new Intent(view.getContext(), WorkflowRunnerPage.class);

                // The id comes from the tapped row's _id column and is sent as a long, which is
                // the type the runner page reads with getLongExtra.
                intent.putExtra("pkId", MBSCursorHelper.getLong(c, "_id"));

                startActivity(intent);

            }
        });

        btnTest = (Button) findViewById(R.id.btnTest);

        btnTest.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Intent intent;
                intent = new Intent(getApplicationContext(), WorkflowRunnerPage.class);

                // Here "pkId" is put as an int, while the list click puts a long. WorkflowRunnerPage
                // reads it with getLongExtra, which gives its default -1 for the int: no row, so the
                // page runs its built-in workflow.
                intent.putExtra("pkId", (int)-1);

                startActivity(intent);

            }
        });
    }

    private void loadCursor() {

        // With no positive row id, nothing is queried and the list keeps whatever adapter it
        // already has.
        if (_lRowID <= 0) {
            return;
        }

        Cursor c = m_WorkflowStore.getWorkflows(_lRowID);

        c.moveToFirst();

        adapter = new WorkflowSelectionRowAdapter(this, c);

        lstWorkFlowSelection.setAdapter(adapter);

        // The old cursor is closed only after the list has its new adapter, and only when it is a
        // different object, so the cursor now in use is never closed.
        if (m_WorkflowCursor != c) {
            MBSCursorHelper.closeCursor(m_WorkflowCursor);
        }
        m_WorkflowCursor = c;

    }

    @Override
    protected void onResume(){
        super.onResume();

        loadCursor();
    }

    @Override
    protected void fillData(int _lRowID, Cursor c) {

    }

    @Override
    protected void enableForm(boolean blnEnable) {

    }

    @Override
    protected boolean saveRequired() {
        return false;
    }

    @Override
    protected boolean saveRecord() {
        return false;
    }

    @Override
    public boolean checkFormEnabled() {
        return false;
    }

}
