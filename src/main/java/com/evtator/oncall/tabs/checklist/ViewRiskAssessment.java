/*
 * Shows a job's risk assessment as a Checklist tab and a Signature tab. setContentView decides
 * which job owns the risk assessment: the given job, or else the first job from getJobs that has
 * an "R" checklist. It then reports that job's row id and whether its risk assessment is editable
 * as the activity result. createTabs passes the same row id to both tabs, so it relies on
 * _lJobRowID already being set by setContentView.
 */
package com.evtator.oncall.tabs.checklist;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.tabs.errors_sig_terms.Error_Sig_Switcher;
import com.evtator.oncall.tabs.errors_sig_terms.SignatureTab;

public class ViewRiskAssessment extends MBSTabActivity
{
	/**
	 * Result codes passed to setResult, telling the caller whether the owner job's risk assessment
	 * was editable or view-only.
	 */
	public static class RAStatus
	{
        public static final int raEditing               = 1001;
        public static final int raViewing               = 1002;
	}

	public static class ExtraFields
	{
        public static String JOB_ROW_ID          = "JobRowID";
	}

    public static enum RiskAssessmentTabs implements MBSTabActivity.ITabType
	{
        Checklist,
        Signature
	}

    private long  _lJobRowID;
	
	@Override
	protected void setContentView()
	{
        setContentView(R.layout.risk_assessment_view);
        Bundle extras;

        extras = getIntent().getExtras();
        _lJobRowID = extras.getLong(ExtraFields.JOB_ROW_ID);

        // If this job has no risk assessment checklist, use the first linked job that has one
        JobsStore js = new JobsStore(this);
        // "R" is the code that MBSChecklist maps to ctRiskAssessment.
        boolean foundRA = js.getChecklistCount(_lJobRowID, "R") != 0;
        // If neither this job nor any job from getJobs has a risk assessment checklist, _lJobRowID
        // keeps the original job's id.
        if (!foundRA) {
            Iterable<JobsStore.Job> jobs = js.getJobs(_lJobRowID);
            for (JobsStore.Job job : jobs) {
                if (js.getChecklistCount(job.RowId, "R") > 0) {
                    _lJobRowID = job.RowId;
                    break;
                }
            }
        }
        JobDBItem riskAssessmentOwnerJob = new JobDBItem(this,_lJobRowID);
        int riskAssessmentStatus = riskAssessmentOwnerJob.riskAssessmentEditable() ? ViewRiskAssessment.RAStatus.raEditing : ViewRiskAssessment.RAStatus.raViewing;

        Intent resultIntent = new Intent();
        resultIntent.putExtra(ExtraFields.JOB_ROW_ID, _lJobRowID);
        // The result is set up front, so the caller receives the owner job id and mode however the
        // activity is closed.
        setResult(riskAssessmentStatus, resultIntent);
	}

	@Override
	protected void createTabs()
	{
        // Add Checklist tabs.
        Intent checklistTab = this.createIntentWithExtras(CheckListRiskAssessment.class, RiskAssessmentTabs.Checklist);
        TabHost.TabSpec tabspecChecklist = _tabHost.newTabSpec("Checklist").setIndicator("Checklist", null).setContent(checklistTab);
        _tabHost.addTab(tabspecChecklist);

        Intent signatureTab = this.createIntentWithExtras(Error_Sig_Switcher.class, RiskAssessmentTabs.Signature);
        // The signature tab is told to show the risk assessment signature with its security fields
        // turned off.
        signatureTab.putExtra("Signature_Type", SignatureTab.SignatureType.RiskAssessment);
        signatureTab.putExtra("Enable_SecurityFields", false);
        TabHost.TabSpec tabspecSignature = _tabHost.newTabSpec("Signature").setIndicator("Signature", null).setContent(signatureTab);
        _tabHost.addTab(tabspecSignature);
	}

    private Intent createIntentWithExtras(Class<?> cls, RiskAssessmentTabs tabType)
    {
        Intent intnt = new Intent(this, cls);
        // Both tabs receive the owner job's row id under "_id" and their tab type, so they work on
        // the job chosen in setContentView.
        intnt.putExtra("_id", _lJobRowID);
        intnt.putExtra("TabType", tabType);
        return intnt;
    }
}
