package com.evtator.oncall;

import static com.evtator.oncall.JobScreenHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evtator.oncall.DataModule.JobState;
import com.evtator.oncall.tabs.Workflow.WorkflowTab;
import com.evtator.oncall.tabs.additionalcomments.AdditionalCommentsTab;
import com.evtator.oncall.tabs.site.SiteTab;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ViewJobTest {

    private StandInServer _server;

    @Before
    public void loadJobs() throws Exception {
        _server = sync();
    }

    @After
    public void stopServer() throws Exception {
        stop(_server);
    }

    @Test
    public void viewJobShowsTheJobsTabsAndSavesEditsOnPauseAndSave() {
        long lRow = jobRow(JOB_1001);
        setState(lRow, JobState.OnSite);
        JobView screen = openViewJob(lRow);
        assertEquals("View Job - Call No: 1001/1", screen.viewJob.getTitle().toString());
        assertEquals(Arrays.asList("SiteTab", "SystemTab", "JobTab", "LinkedJobsTab", "History", "Equipment", "Check",
                "PartsTab", "ReplacementPartsTab", "LabourTab", "AttachmentTab", "Additional Comments", "Follow-ups",
                "Forms", "Workflow", "Completion", "Signature", "Engineer Signature"), screen.tags());

        SiteTab site = (SiteTab) screen.viewJob.getCurrentActivity();
        TextView name = site.findViewById(R.id.NameData);
        TextView balance = site.findViewById(R.id.AccountBalanceData);
        await("site tab filled", () -> name.getText().length() > 0 && balance.getText().length() > 0);
        assertEquals("Harbour View Offices", name.getText().toString());
        TextView docketEmail = site.findViewById(R.id.DocketEmailData);
        assertEquals("facilities@harbourview.example", docketEmail.getText().toString());
        assertTrue(docketEmail.isEnabled());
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
        await("comments loaded", () -> edtComments.isEnabled());
        edtComments.setText("Keyholder leaves at 17:00.");
        comments.onOptionsItemSelected(new RoboMenuItem(R.id.mniSave));
        assertEquals("Keyholder leaves at 17:00.", jobString(lRow, "AdditionalComments"));

        assertTrue(screen.tab("Workflow") instanceof WorkflowTab);
    }
}
