/*
 * Shows a job's risk-assessment checklist merged with matching items from its linked jobs. On each
 * resume, GetAllCheckListItems gathers the job's "R" items, followed by those of each other linked
 * job. createRiskAssessmentChecklist then folds them into one row per checklist code for a
 * ChecklistRiskAssessmentRowAdapter. Tapping a row opens Checklist_ExtraDetails for the row's
 * primary item, and a static position returns the list to that row on resume. No loader or cursor
 * is used, so fillData and enableForm do nothing.
 */
package com.evtator.oncall.tabs.checklist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.util.ArrayList;

public class CheckListRiskAssessment extends MBSFragmentActivity_NoSave {
    /**
     * Position of the last tapped row, kept statically across instances. It is reset to zero in
     * onCreate, set on each tap and restored with setSelection in LoadData.
     */
    public static int _LastKnownLocation = 0;
    ArrayList<ChecklistRiskAssessmentRowAdapter.CheckListItem> RiskAssessmentCheckList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        _LastKnownLocation = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_list_ra);
    }

    protected void LoadData() {
        // Captured as final so the click listener can pass it to the details screen.
        final long jobid = _lRowID;


        ListView ChecklistItems = (ListView) findViewById(R.id.lstCheck);

        RiskAssessmentCheckList = createRiskAssessmentChecklist(jobid);
        ChecklistRiskAssessmentRowAdapter ra = new ChecklistRiskAssessmentRowAdapter(this, R.layout.checklist_row, RiskAssessmentCheckList);
        ChecklistItems.setAdapter(ra);
        ChecklistItems.setSelection(_LastKnownLocation);
        ChecklistItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes RiskAssessmentCheckList, the same list the adapter was built from,
                // so it matches the tapped row.
                ChecklistRiskAssessmentRowAdapter.CheckListItem detail = (ChecklistRiskAssessmentRowAdapter.CheckListItem) RiskAssessmentCheckList.get(pos);
                _LastKnownLocation = pos;
                Intent intent = new Intent(CheckListRiskAssessment.this, Checklist_ExtraDetails.class);

                // The details screen receives the id, text and code of the row's primary item
                // only, plus the job id and the risk-assessment type.
                intent.putExtra("_id", detail.JobCheckItem.get_Id());
                intent.putExtra("Description", detail.JobCheckItem.getText());
                intent.putExtra("ChecklistCode", detail.JobCheckItem.getCheckListCode());
                intent.putExtra("FormEnabled", _bFormEnabled);
                intent.putExtra("JobId", jobid);
                intent.putExtra(CheckList.ExtraFields.CHECKLIST_TYPE, MBSChecklist.ChecklistTypes.ctRiskAssessment);
                CheckListRiskAssessment.this.startActivity(intent);

            }
        });


    }

    @Override
    protected void onResume() {
        // Loading on every resume makes ticks or remarks changed on the details screen show when
        // the user returns.
        LoadData();
        super.onResume();
    }

    ArrayList<ChecklistRiskAssessmentRowAdapter.CheckListItem> createRiskAssessmentChecklist(long jobId) {
        final boolean bShowNA = checkNAButton();
        ArrayList<ChecklistRiskAssessmentRowAdapter.CheckListItem> CurrentCheckList = new ArrayList<>();
        ArrayList<JobsStore.JobCheckListItem> AllCheckListItems = GetAllCheckListItems(jobId);

        // Groups items by checklist code with a linear scan of the rows built so far. The first
        // item seen for a code becomes the row's primary item and supplies its description; later
        // items with that code join its LinkedJobCheckItems. Because the job's own items come
        // first, they are primary wherever they exist. Example: job 10 has codes A and B, and
        // linked job 11 has A and C. The result is rows A, B and C, with job 11's A linked under
        // job 10's A.
        for (JobsStore.JobCheckListItem item : AllCheckListItems) {
            boolean bItemCreateNew = true;
            for (int i = 0; i < CurrentCheckList.size(); i++) {
                if (CurrentCheckList.get(i).getCheckListCode().compareTo(item.getCheckListCode()) == 0) {
                    CurrentCheckList.get(i).LinkedJobCheckItems.add(item);
                    bItemCreateNew = false;
                    break;
                }
            }
            if (bItemCreateNew) {
                ChecklistRiskAssessmentRowAdapter.CheckListItem CheckListItem1 = new ChecklistRiskAssessmentRowAdapter.CheckListItem(item);
                CheckListItem1.setShowNAButton(bShowNA);
                CheckListItem1.setCheckListDescription(item.getDescription());
                CurrentCheckList.add(CheckListItem1);
            }

        }
        return CurrentCheckList;
    }

    protected ArrayList<JobsStore.JobCheckListItem> GetAllCheckListItems(long JobId) {

        JobsStore CurrentJobStore = new JobsStore(this);

        ArrayList<JobsStore.JobCheckListItem> AllItems = CurrentJobStore.getCheckList(JobId, "R");
        ArrayList<Long> AssociatedWorks = CurrentJobStore.getLinkedJobIds(JobId);
        for (Long AssociatedWorkId : AssociatedWorks) {
            // The linked id list may include the job itself; skipping it keeps the job's items
            // from being added twice.
            if (AssociatedWorkId == JobId)
                continue;
            AllItems.addAll(CurrentJobStore.getCheckList(AssociatedWorkId, "R"));
        }
        return AllItems;

    }

    /**
     * Same configuration lookup as in CheckList, returning false when no cursor comes back.
     */
    private boolean checkNAButton()
    {
        boolean result = false;
        Cursor data = MBSDBHelper.fetchRecords(getContentResolver(), DataModule.Configuration.Uri, new String[]{"Enable_ChecklistNAButton"},null,null,null);

        if (data != null)
        {
            result = MBSCursorHelper.getBoolean(data, "Enable_ChecklistNAButton");
            data.close();
        }

        return result;
    }

    @Override
    protected boolean saveRecord() {
        return true;
    }

    @Override
    public boolean checkFormEnabled() {
        // Editability follows the job's riskAssessmentEditable rule.
        return _jobDB.riskAssessmentEditable();
    }

    @Override
    protected void enableForm(boolean bEnabled) {

    }

    @Override
    protected void fillData(int id, Cursor data) {

    }

}
