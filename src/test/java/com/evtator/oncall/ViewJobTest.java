/*
 * Opens synced jobs in the job view and checks each tab against the database and the server
 * traffic. Each test picks a job row by its call, opens the view through JobScreenHost and fetches
 * a tab by its tag. It waits for the tab's loading, then edits fields or clicks rows. Edits are
 * checked in the Jobs table after the view moves to another tab or the tab saves, and requests are
 * checked in the journal or the send queue. Actions that open another screen are followed by
 * building the next started activity.
 */
package com.evtator.oncall;

import static com.evtator.oncall.AppHost.*;
import static com.evtator.oncall.JobScreenHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule.JobState;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.JotFormStore;
import com.evtator.oncall.tabs.Jot.JotForms;
import com.evtator.oncall.tabs.LinkedJobs.LinkedJobsTab;
import com.evtator.oncall.tabs.Workflow.WorkflowRunnerPage;
import com.evtator.oncall.tabs.Workflow.WorkflowTab;
import com.evtator.oncall.tabs.additionalcomments.AdditionalCommentsTab;
import com.evtator.oncall.tabs.history.HistoryDetails;
import com.evtator.oncall.tabs.history.HistoryList;
import com.evtator.oncall.tabs.site.SiteTab;
import com.evtator.oncall.tabs.system.SystemTab;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewJobTest {

    @Before
    public void loadJobs() throws Exception {
        // Every test starts from the same synced data, which holds job 1001/1 and the out-of-hours
        // callout.
        startAndSync();
    }

    @Test
    public void viewJobShowsTheJobsTabsAndSavesEditsOnPauseAndSave() {
        long lRow = jobRow(JOB_1001);
        // The job is put on site before the view opens, and the test then expects the docket email
        // box to be enabled.
        setState(lRow, JobState.OnSite);
        JobView screen = openViewJob(lRow);
        assertEquals("View Job - Call No: 1001/1", screen.viewJob.getTitle().toString());
        // The tags must come in exactly this order, so adding, removing or moving a tab fails this
        // check.
        assertEquals(Arrays.asList("SiteTab", "SystemTab", "JobTab", "LinkedJobsTab", "History", "Equipment", "Check",
                "PartsTab", "ReplacementPartsTab", "LabourTab", "AttachmentTab", "Additional Comments", "Follow-ups",
                "Forms", "Workflow", "Completion", "Signature", "Engineer Signature"), screen.tags());

        // The view opens on the site tab, so that tab is the current activity without a switch.
        SiteTab site = (SiteTab) screen.viewJob.getCurrentActivity();
        TextView name = site.findViewById(R.id.NameData);
        TextView balance = site.findViewById(R.id.AccountBalanceData);
        await("site tab filled", () -> name.getText().length() > 0 && balance.getText().length() > 0);
        assertEquals("Harbour View Offices", name.getText().toString());
        TextView docketEmail = site.findViewById(R.id.DocketEmailData);
        assertEquals("facilities@harbourview.example", docketEmail.getText().toString());
        assertTrue(docketEmail.isEnabled());
        // The new email is not stored yet. Switching to the system tab below pauses the site tab,
        // and the Jobs row then holds the new value.
        docketEmail.setText("ops@harbourview.example");

        TextView systemType = screen.tab("SystemTab").findViewById(R.id.SystemTypeData);
        assertEquals("ops@harbourview.example", jobString(lRow, "DocketEmailAddress"));
        await("system tab filled", () -> systemType.getText().length() > 0);
        assertEquals("Fire alarm - addressable", systemType.getText().toString());

        TextView jobDescription = screen.tab("JobTab").findViewById(R.id.JobDescriptionData);
        await("job tab filled", () -> jobDescription.getText().length() > 0);
        assertEquals("Six-monthly fire alarm service, floors 1-2.", jobDescription.getText().toString());

        AdditionalCommentsTab comments = screen.tab("Additional Comments");
        TextView edtComments = comments.findViewById(R.id.edtAdditionalComments);
        // Waiting for the box to be enabled means the comments have loaded before new text is
        // typed. The Save menu item is then sent straight to the tab.
        await("comments loaded", () -> edtComments.isEnabled());
        edtComments.setText("Keyholder leaves at 17:00.");
        comments.onOptionsItemSelected(new RoboMenuItem(R.id.mniSave));
        assertEquals("Keyholder leaves at 17:00.", jobString(lRow, "AdditionalComments"));

        assertTrue(screen.tab("Workflow") instanceof WorkflowTab);
    }

    @Test
    public void outOfHoursJobGetsItsDescriptionAndSystemAndAsksTheServerForTheCall() throws Exception {
        long lRow = jobRow(CALLOUT);
        JobView screen = openViewJob(lRow);
        TextView jobDescription = screen.tab("JobTab").findViewById(R.id.JobDescriptionData);
        await("job tab filled", () -> jobDescription.getText().length() > 0);
        assertTrue(jobDescription.isEnabled());
        // The callout's description is editable, and it reaches JobDesc when the view moves to the
        // system tab.
        jobDescription.setText("Panel silenced, detector in hall 2 replaced.");

        SystemTab system = screen.tab("SystemTab");
        assertEquals("Panel silenced, detector in hall 2 replaced.", jobString(lRow, "JobDesc"));
        MBSReferenceSpinner systems = system.findViewById(R.id.spnOOHSystems);
        // The system spinner appears once the site's systems load. This site has one, chosen at
        // position 0, and the choice is stored when the view moves back to the job tab.
        await("systems of the job", () -> systems.getVisibility() == View.VISIBLE && systems.getCount() == 1);
        systems.setSelection(0);
        screen.tab("JobTab");
        assertEquals("1", jobString(lRow, "SystemNo"));
        assertEquals("Fire alarm - conventional 4 zone", jobString(lRow, "SystemDesc"));

        // A PDAGENCALL request is expected at the server for this job. It carries the job's UID,
        // the site, system 1 and the description typed above.
        await("PDAGENCALL at the server", () -> !journal("PDAGENCALL").isEmpty());
        JSONObject call = journal("PDAGENCALL").get(0);
        assertEquals(jobString(lRow, "UID"), call.getString("UID"));
        assertEquals("S1003 1 Panel silenced, detector in hall 2 replaced.",
                call.getString("SITEID") + " " + call.getString("SYSTEMNO") + " " + call.getString("JOBDESC"));
        // The test waits until no update is running before it ends.
        await("sync finished", () -> !updateInProgress());
    }

    @Test
    public void unlinkingAJobClearsItsLinkAndQueuesUnlinkJob() throws Exception {
        long lRow = jobRow(JOB_1001);
        LinkedJobsTab linked = openViewJob(lRow).tab("LinkedJobsTab");
        // Job 1001 belongs to link group 500 and shows its unlink button.
        assertEquals("Linked Job Group Number: 500", ((TextView) linked.findViewById(R.id.linkedJobViewNumber)).getText().toString());
        linked.findViewById(R.id.btnUnlinkJob).performClick();
        // The unlink asks for confirmation, and idle lets the work after the positive button
        // finish before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", jobString(lRow, "JOBLINKID"));
        // Unlinking clears JOBLINKID to an empty string, queues one UNLINKJOB for call 1001 action
        // 1, and hides the button.
        List<JSONObject> unlinks = queued("UNLINKJOB");
        assertEquals(1, unlinks.size());
        assertEquals("1001/1", unlinks.get(0).getString("CALLNUMBER") + "/" + unlinks.get(0).getString("CALLACTIONNUMBER"));
        assertEquals(View.GONE, linked.findViewById(R.id.btnUnlinkJob).getVisibility());
    }

    @Test
    public void historyRowOpensItsDetails() {
        HistoryList history = openViewJob(jobRow(JOB_1001)).tab("History");
        ListView list = ((MBSListView) history.findViewById(R.id.lstHistory)).getListView();
        // The job has two history records, and the first one opens HistoryDetails for call 931/1.
        await("history rows", () -> list.getCount() == 2);
        clickRow(history, list, 0);

        HistoryDetails details = startNext(HistoryDetails.class).get();
        TextView callNo = details.findViewById(R.id.CallNoData);
        await("history record loaded", () -> callNo.getText().length() > 0);
        assertEquals("931/1", callNo.getText().toString());
        assertEquals("ENG1", ((TextView) details.findViewById(R.id.EngineerData)).getText().toString());
        assertEquals("All devices tested. Two detectors cleaned.", ((TextView) details.findViewById(R.id.ActionTakenData)).getText().toString());
    }

    @Test
    public void jotFormsTabCountsFormsFilledInAndOpensAFormWithTheJobsDetails() {
        long lRow = jobRow(JOB_1001);
        // The form is stored for this job before the view opens, so the tab lists it. Its URL
        // holds placeholders for the call, the action and the site.
        JotFormStore.JotFormItem form = new JotFormStore.JotFormItem();
        form.JobId = lRow;
        form.Title = "Site induction";
        form.Url = "https://forms.example/induction?call=[CALL_NO]-[CALL_ACTION_NO]&site=[SITE_ID]";
        new JotFormStore(context()).Insert(form);
        JotForms jotForms = openViewJob(lRow).tab("Jot Forms");
        TextView count = jotForms.findViewById(R.id.QtyJotFormsFilledIn);
        assertEquals("0", count.getText().toString());
        // Less at 0 keeps 0, because two mores and one less then give 1 rather than 0. The Jobs
        // row holds that 1 without any tab switch.
        jotForms.findViewById(R.id.less).performClick();
        jotForms.findViewById(R.id.more).performClick();
        jotForms.findViewById(R.id.more).performClick();
        jotForms.findViewById(R.id.less).performClick();
        assertEquals("1", jobString(lRow, "JotFormCount"));

        // Opening the form starts a view intent with the placeholders filled from the job as 1001,
        // 1 and S1001. It also raises the count from 1 to 2.
        clickRow(jotForms, ((MBSListView) jotForms.findViewById(R.id.lstJotForms)).getListView(), 0);
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://forms.example/induction?call=1001-1&site=S1001", browser.getDataString());
        assertEquals("2", count.getText().toString());
        assertEquals("2", jobString(lRow, "JotFormCount"));
    }

    @Test
    public void workflowRowRunsItsOwnTemplateAndStoresItsActionsWhileTestWorkflowRunsTheBuiltIn() throws Exception {
        long lRow = jobRow(JOB_1001);
        // Adds a workflow row for this job with a four-node template. Connectors name nodes by
        // their index in the nodes list, so Isolated leads from Isolate panel to Swap panel, which
        // offers Old panel and New panel.
        ContentValues workflow = new ContentValues();
        workflow.put("JobId", lRow);
        workflow.put("WorkflowName", "Panel replacement");
        workflow.put("WorkflowDescription", "Steps for swapping a control panel");
        workflow.put("Template", "{'version':1,'nodes':[{'text':'Isolate panel','type':0,'id':11},{'text':'Swap panel','type':0,'id':12},"
                + "{'text':'Refit old panel','type':0,'id':13},{'text':'Test alarms','type':0,'id':14}],'connectors':[{'text':'Isolated',"
                + "'from_node':0,'to_node':1},{'text':'Old panel','from_node':1,'to_node':2},{'text':'New panel','from_node':1,'to_node':3}]}");
        long lWorkflow = DBOpenHelper.getInstance(context()).getWritableDatabase().insert("Workflow", null, workflow);

        WorkflowTab tab = openViewJob(lRow).tab("Workflow");
        ListView list = ((MBSListView) tab.findViewById(R.id.lstWorkFlowSelection)).getListView();
        assertEquals("Panel replacement", ((TextView) row(tab, list, 0).findViewById(android.R.id.text1)).getText().toString());
        // Clicking the workflow row starts WorkflowRunnerPage, whose action list holds the current
        // node's connectors.
        clickRow(tab, list, 0);
        WorkflowRunnerPage runner = startNext(WorkflowRunnerPage.class).get();
        TextView title = runner.findViewById(R.id.tvTaskTitle);
        ListView actions = ((MBSListView) runner.findViewById(R.id.lvActions)).getListView();
        ListView history = ((MBSListView) runner.findViewById(R.id.lstHistory)).getListView();
        // Choosing Isolated moves to Swap panel and lists its two connectors. PNL-7 in the text
        // box is kept with Swap panel's step when New panel is chosen.
        clickRow(runner, actions, 0);
        assertEquals("Swap panel", title.getText().toString());
        assertEquals("Old panel", ((TextView) row(runner, actions, 0)).getText().toString());
        assertEquals("New panel", ((TextView) row(runner, actions, 1)).getText().toString());
        ((TextView) runner.findViewById(R.id.etTextBox)).setText("PNL-7");
        clickRow(runner, actions, 1);
        // New panel leads to Test alarms, which has no outgoing connectors, so the action list is
        // empty and the history shows both steps taken.
        assertEquals("Test alarms", title.getText().toString());
        assertEquals(0, actions.getCount());
        assertEquals("Isolate panel - Isolated", ((TextView) row(runner, history, 0)).getText().toString());
        assertEquals("Swap panel - New panel", ((TextView) row(runner, history, 1)).getText().toString());
        // The expected actions are parsed and printed again, so the stored Actions text must match
        // that compact form. It records node 11 with empty data, node 12 with PNL-7, and node 14
        // as the active node.
        assertEquals(new JSONObject("{'actions':[{'node_id':11,'variable_value':'','subtask_state':0,'data':{'type':'str','val':''},"
                + "'connector_clicked':'Isolated'},{'node_id':12,'variable_value':'','subtask_state':0,'data':{'type':'str','val':'PNL-7'},"
                + "'connector_clicked':'New panel'}],'scopes':[{'loop':0,'active_node':14,'scope':14}]}").toString(),
                value("SELECT Actions FROM Workflow WHERE _id = ?", Long.toString(lWorkflow)));

        // The Test Workflow button runs the built-in template, which opens on its Start Task node.
        click(tab, "Test Workflow");
        assertEquals("Start Task", ((TextView) startNext(WorkflowRunnerPage.class).get().findViewById(R.id.tvTaskTitle)).getText().toString());
    }
}
