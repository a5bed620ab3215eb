/*
 * Runs MainForm under Robolectric against data read from stubs/data/standin.json. The
 * configuration, the checklist, engineer and timesheet-type lists, and the jobs are fed through
 * the app's own JSON handlers straight into the database, and a StandInServer from startStandIn
 * answers the update service. Tests work the job list's context menu, the options menu and the
 * screens these start. They then check job states, the records left in the outbound queue
 * (queued), and what the server received after a forced update (journal). Helpers turn call
 * numbers into row ids and list positions, and awaitUpdate waits for the update dialog to close.
 */
package com.evtator.oncall.MainPage;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.bindUpdateService;
import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.mapScalars;
import static com.evtator.oncall.AppHost.queued;
import static com.evtator.oncall.AppHost.startStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evtator.checksum.MBSChecksum;
import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.jsonhandling.ChecklistItemsJSONHandler;
import com.evtator.mbsjson.jsonhandling.EngineersJSONHandler;
import com.evtator.mbsjson.jsonhandling.JobJSONHandler;
import com.evtator.mbsjson.jsonhandling.MBSJSONHandler;
import com.evtator.mbsjson.jsonhandling.SystemStatusUpdateJSONHandler;
import com.evtator.mbsjson.jsonhandling.TimeSheetEntryTypeServerResponse;
import com.evtator.mbsjson.jsonhandling.TimeSheetResponse;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.AboutUnit;
import com.evtator.oncall.BookOnOff;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.DatabaseInfo;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.NoAccess;
import com.evtator.oncall.OOH.AddOOHJob;
import com.evtator.oncall.OOH.OOHCitrixPrompt;
import com.evtator.oncall.OOH.OOHPDASelection;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.Stock.StockPage;
import com.evtator.oncall.SystemConfigurationScreen;
import com.evtator.oncall.TransferJobDialog;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.ViewMenu;
import com.evtator.oncall.customdialogs.TeamViewer;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.TimeSheetStore;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsForJobContentProvider;
import com.evtator.oncall.database.tables.TableOnCallFormFields;
import com.evtator.oncall.helperclasses.MainFormOrderedByHelper.MainFormPrefs;
import com.evtator.oncall.tabs.checklist.ViewRiskAssessment;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorData;
import com.evtator.oncall.timesheet.TimeSheetSelection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * The main screen as the app opens it, with the stand-in server's configuration, reference lists
 * and jobs put in through the app's own JSON handlers, and the stand-in behind every forced update.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFormTest {

    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private static final String STANDIN_DATA = "stubs/data/standin.json";

    /**
     * The parsed data file. config() and call() read from it, and the edit that setup makes to job
     * 1003 is kept in it for the rest of the test.
     */
    private JSONObject _data;
    /**
     * Holds the journal of what the updates sent; one test reads it directly, and the others go
     * through AppHost.journal.
     */
    private StandInServer _server;
    private Application _app;
    /**
     * Kept so tickInViewMenu can stop and restart the main screen around the ViewMenu screen.
     */
    private ActivityController<MainForm> _controller;
    private MainForm _form;

    @Before
    public void openMainFormWithTheStandInJobs() throws Exception {
        _data = new JSONObject(new String(Files.readAllBytes(Paths.get(STANDIN_DATA)), StandardCharsets.UTF_8));
        _server = startStandIn("SECRET1");
        _app = RuntimeEnvironment.getApplication();
        bindUpdateService();
        _controller = Robolectric.buildActivity(MainForm.class).setup();
        _form = _controller.get();

        // Called without arguments, config() stores the file's configuration unchanged.
        config();
        JSONObject reference = _data.getJSONObject("reference");
        serve(new ChecklistItemsJSONHandler(_app), new JSONObject().put("CHECKLISTITEMS", reference.getJSONArray("CHECKLISTITEMS")));
        serve(new EngineersJSONHandler(_app), new JSONObject().put("ENGITEMS", reference.getJSONArray("ENGINEERLIST")));
        serve(new TimeSheetEntryTypeServerResponse(_app), new JSONObject().put("TIMESHEET_TYPES", reference.getJSONArray("TIMESHEET_TYPES")));
        JSONArray calls = new JSONArray();
        // Only each entry's CALL object is served, and the list keeps the file's order.
        for (int i = 0; i < _data.getJSONArray("jobs").length(); i++)
            calls.put(_data.getJSONArray("jobs").getJSONObject(i).getJSONObject("CALL"));
        // call() returns the very object that sits in the calls array, so the decline reference
        // D1003 and the decline flag reach the served data.
        call(1003).getJSONObject("CALLDETAILS").put("DELREF", "D1003").put("DECLINEJOB", "1");
        serveJobs(JobJSONHandler.JOBTYPE.CASHJOB, new JSONObject().put("CALLSLIST", calls));
        JSONObject callout = _data.getJSONArray("callouts").getJSONObject(0).getJSONObject("CALL");
        // The call-out gets an empty site and the PDA selection method, so accepting it needs a
        // site to be picked first.
        callout.put("SITEID", "").put("SITESELECTIONMETHOD", DataModule.SiteSelectionMethod.PDA);
        serveJobs(JobJSONHandler.JOBTYPE.CALLOUT, new JSONObject().put("OOHCALLSLIST", new JSONArray().put(callout)));
        // Lets the list's loaders deliver the served jobs before any test reads the list.
        idle();
    }

    @Test
    public void orderByChoiceReordersTheListKeepingLinkedJobsTogetherAndIsKept() {
        // The default order puts the call-out (-2) first, then 1003, then the linked pair 1001 and
        // 1002 next to each other.
        assertEquals(Arrays.asList(-2L, 1003L, 1001L, 1002L), listedCallNumbers());

        shadowOf(_form).clickMenuItem(R.id.mniOrderBy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String strPriority = _app.getString(R.string.OrderByPriority);
        // Picks the dialog entry by its text, so the test does not depend on where Priority sits
        // in the list.
        shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(strPriority));

        // Under priority order 1001 and 1002 swap places but stay next to each other, and the
        // call-out and 1003 keep their places.
        assertEquals(Arrays.asList(-2L, 1003L, 1002L, 1001L), listedCallNumbers());
        // The choice is saved under MainFormPrefs as the option's display text.
        assertEquals(strPriority, _app.getSharedPreferences(MainFormPrefs.FILENAME, Activity.MODE_PRIVATE).getString(MainFormPrefs.Fields.ORDER, ""));
    }

    @Test
    public void viewSettingsUngroupLinkedJobsAndHideUntickedCallTypes() {
        // With the linked-jobs option toggled, 1003 no longer comes before the pair, and the jobs
        // follow in call-number order after the call-out.
        tickInViewMenu("Keep Linked Jobs Together");
        assertEquals(Arrays.asList(-2L, 1001L, 1002L, 1003L), listedCallNumbers());

        tickInViewMenu("Corrective");
        // Toggling the Corrective call type hides every listed job except 1001, the call-out
        // included.
        assertEquals(Arrays.asList(1001L), listedCallNumbers());
    }

    @Test
    public void tappingAJobOpensItInViewJob() {
        // The list position comes from the call number, so the tap hits job 1003 wherever the
        // ordering puts it.
        shadowOf(list()).performItemClick(listedCallNumbers().indexOf(1003L));

        Intent intent = shadowOf(_form).getNextStartedActivity();
        assertEquals(ViewJob.class.getName(), intent.getComponent().getClassName());
        assertEquals(rowId(1003), intent.getLongExtra(ViewJob.ExtraFields.JOB_ROW_ID, 0));
        // A plain tap sends no ErrorData, unlike the failed completion in a later test.
        assertEquals(null, intent.getSerializableExtra(MBSTabActivity.ExtraFields.ERROR));
    }

    @Test
    public void acceptingALinkedJobAcceptsItsGroupQueuesJobStatusAndAddsTheTimesheetEntry() throws Exception {
        // Turns on automatic timesheet entries when a job is accepted.
        config("TIMESHEET_AUTOCREATE_ONACCEPT", true);
        // The shift starts two hours ago on a whole minute, so the entry made on accept falls
        // inside it.
        String strShiftStart = Instant.now().minus(2, ChronoUnit.HOURS).truncatedTo(ChronoUnit.MINUTES).toString();
        serve(new TimeSheetResponse(_app), new JSONObject().put("TIMESHEETS", new JSONArray().put(new JSONObject()
                .put("SHIFT_START", strShiftStart).put("STATE", "N").put("OFFICE_COMMENTS", "").put("ENGINEER_CODE", "ENG1")
                .put("ENTRIES", new JSONArray()))));
        // The menu for a job that is still new, before accepting.
        assertEquals(Arrays.asList("Accept", "Decline", "Transfer", "Navigate", "Delete"), jobMenuTitles(1001));

        chooseFromJobMenu(1001, R.id.mniAccept);

        assertEquals(DataModule.JobState.Accepted, state(1001));
        // 1002 is accepted together with 1001 without being chosen, because the two are linked.
        assertEquals(DataModule.JobState.Accepted, state(1002));
        List<JSONObject> statuses = queued("JOBSTATUS");
        // One JOBSTATUS record is queued per job of the group, with 1001 first.
        assertEquals(2, statuses.size());
        assertEquals("ACCEPT", statuses.get(0).getString("JOBSTATE"));
        assertEquals("1001", statuses.get(0).getString("CALLNUMBER"));
        assertEquals("1002", statuses.get(1).getString("CALLNUMBER"));
        TimeSheetStore store = new TimeSheetStore(_app);
        TimeSheetStore.TimeSheet sheet = store.GetLastNewTimeSheetBefore(MBSDateTime.getNowRounded(), "ENG1");
        // Entries are looked up by engineer code and the shift's start time.
        List<TimeSheetStore.TimeSheetEntry> entries = store.getTimeSheetEntries("ENG1", sheet.ShiftStart);
        assertEquals(1, entries.size());
        assertEquals(1001, entries.get(0).CallNo);
        assertTrue(entries.get(0).Comments, entries.get(0).Comments.startsWith("Job [1001/1] [Accepted]"));
        // Once the job is accepted, the menu drops Accept and offers the progress states and No
        // Access.
        assertEquals(Arrays.asList("On Route", "On Hold", "On Site", "Decline", "Transfer", "No Access", "Navigate", "Delete"), jobMenuTitles(1001));
    }

    @Test
    public void acceptingWithLocationOnButItsPermissionDeniedStillAcceptsTheJob() throws Exception {
        // Location tracking is on, but Robolectric grants no runtime permissions by default, so
        // the accept has to go through without location.
        config("LOCATION_TRACKING_ENABLED", true);

        chooseFromJobMenu(1003, R.id.mniAccept);

        assertEquals(DataModule.JobState.Accepted, state(1003));
        assertEquals("ACCEPT", queued("JOBSTATUS").get(0).getString("JOBSTATE"));
    }

    @Test
    public void onRouteAndOnHoldQueueTheirStatesWithTheCallType() throws Exception {
        chooseFromJobMenu(1003, R.id.mniAccept);
        chooseFromJobMenu(1003, R.id.mniOnRoute);
        assertEquals(DataModule.JobState.OnRoute, state(1003));
        chooseFromJobMenu(1003, R.id.mniOnHold);
        assertEquals(DataModule.JobState.OnHold, state(1003));

        List<JSONObject> statuses = queued("JOBSTATUS");
        assertEquals("ONROUTE", statuses.get(1).getString("JOBSTATE"));
        // Record 0 is the accept; EXTRADATA carries the job's call type, which is C for job 1003.
        assertEquals("C", statuses.get(1).getJSONObject("EXTRADATA").getString("CALLTYPE"));
        assertEquals("ONHOLD", statuses.get(2).getString("JOBSTATE"));
    }

    @Test
    public void onSiteWithARiskAssessmentOpensItAndGoesOnSiteOnceItIsSigned() throws Exception {
        chooseFromJobMenu(1003, R.id.mniAccept);
        chooseFromJobMenu(1003, R.id.mniOnSite);

        // The state stays OnSite_RA while the risk assessment is unsigned, yet ONSITE is queued at
        // once, before the signing.
        assertEquals(DataModule.JobState.OnSite_RA, state(1003));
        assertEquals("ONSITE", queued("JOBSTATUS").get(1).getString("JOBSTATE"));
        // The assessment is started for a result, which returnFromRiskAssessment hands back to the
        // main screen.
        Intent raIntent = shadowOf(_form).getNextStartedActivityForResult().intent;
        assertEquals(ViewRiskAssessment.class.getName(), raIntent.getComponent().getClassName());
        assertEquals(rowId(1003), raIntent.getLongExtra(ViewRiskAssessment.ExtraFields.JOB_ROW_ID, 0));

        returnFromRiskAssessment(raIntent, false);
        assertEquals(DataModule.JobState.OnSite_RA, state(1003));
        // An unsigned assessment leaves the state unchanged and shows this toast.
        assertEquals("The risk assessment has not been signed.", ShadowToast.getTextOfLatestToast());

        // Choosing On Site again starts the assessment anew.
        chooseFromJobMenu(1003, R.id.mniOnSite);
        returnFromRiskAssessment(shadowOf(_form).getNextStartedActivityForResult().intent, true);
        assertEquals(DataModule.JobState.OnSite, state(1003));
        // The queue holds the accept, the first ONSITE, and one more record queued once the signed
        // assessment comes back.
        assertEquals(3, queued("JOBSTATUS").size());
    }

    @Test
    public void completingWithAMissingMandatoryFormFieldOpensViewJobOnTheFormsTabOfTheLinkedJobItIsMissingFrom() throws Exception {
        // Jobs 1004 and 1005 share link number 600, so they form one linked group.
        long lRowID = copyOfJob1003(1004, 600);
        long lLinkedRowID = onSiteWithCompletionDetails(copyOfJob1003(1005, 600));
        // 1004 is put on site only after 1005 has arrived, because a job that arrives linked to
        // one already under way is unlinked, as the last test shows, and this test needs the
        // group.
        onSiteWithCompletionDetails(lRowID);
        // Only 1004 gets the field filled; 1005's field stays empty, so completing 1004 fails on
        // the linked job.
        fillFormField(lRowID, "Battery voltage (V)", "12.6");

        chooseFromJobMenu(1004, R.id.mniComplete);

        Intent intent = shadowOf(_form).getNextStartedActivity();
        // ViewJob opens on 1005, the linked job that is missing the field.
        assertEquals(lLinkedRowID, intent.getLongExtra(ViewJob.ExtraFields.JOB_ROW_ID, 0));
        ErrorData error = (ErrorData) intent.getSerializableExtra(MBSTabActivity.ExtraFields.ERROR);
        assertEquals(ViewJob.JobTabs.Forms, error.getTabToLaunch());
        assertEquals(DataModule.JobState.OnSite, state(1004));
        // The failed check leaves 1004 on site and queues no status.
        assertTrue(queued("JOBSTATUS").isEmpty());
    }

    @Test
    public void completingAValidJobSendsItsStatusAttachmentAndFormFileInAForcedUpdate() throws Exception {
        // Link number 0 gives a job that belongs to no group.
        long lRowID = jobReadyToComplete(1004, 0);
        fillFormField(lRowID, "Battery voltage (V)", "12.6");
        // The attachment row marks the file to be sent back to the office.
        File photo = attachToSend(lRowID, "panel-after-1004.txt", "Panel after the battery change".getBytes(StandardCharsets.UTF_8));

        chooseFromJobMenu(1004, R.id.mniComplete);
        // Confirms the completion dialog, after which the forced update runs.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        awaitUpdate();

        assertEquals(DataModule.JobState.Complete, state(1004));
        // journal reads what the server received, while queued reads what is still waiting; after
        // the update the queue is empty.
        JSONObject status = journal("JOBSTATUS").get(0);
        assertEquals("COMPLETE", status.getString("JOBSTATE"));
        assertEquals("C", status.getJSONObject("EXTRADATA").getString("CALLTYPE"));
        assertEquals(photo.getName(), journal("ATTACHMENT").get(0).getString("FILENAME"));
        JSONObject formFile = journal("FORMFILE").get(0);
        assertEquals("Readings", formFile.getString("SECTIONNAME"));
        assertEquals("Engineer signature", formFile.getString("FIELDCAPTION"));
        assertTrue(queued("JOBSTATUS").isEmpty());
    }

    @Test
    public void anAttachmentFillingWholeChunksIsSentWithItsLastChunkMarkedAsTheEnd() throws Exception {
        long lRowID = jobReadyToComplete(1004, 0);
        fillFormField(lRowID, "Battery voltage (V)", "12.6");
        // 153600 bytes are 204800 base64 characters: two whole chunks of 102400.
        attachToSend(lRowID, "panel-wiring-1004.jpg", new byte[153600]);

        chooseFromJobMenu(1004, R.id.mniComplete);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        awaitUpdate();

        List<JSONObject> chunks = journal("ATTACHMENT");
        // At 204800 characters there is no partial chunk at the end, so the end mark has to sit on
        // the second full chunk.
        assertEquals("true", chunks.get(chunks.size() - 1).getString("FILEEND"));
    }

    @Test
    public void declineNeedsTheDeclineReferenceAndIsSentInAForcedUpdate() throws Exception {
        chooseFromJobMenu(1003, R.id.mniDecline);
        // A reference that differs from the job's DELREF is refused with this message, and the job
        // stays New.
        enterReference("WRONG");
        assertEquals("Decline reference number is not correct.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(DataModule.JobState.New, state(1003));

        chooseFromJobMenu(1003, R.id.mniDecline);
        // D1003 matches the DELREF that setup gave job 1003.
        enterReference("D1003");
        awaitUpdate();

        assertEquals(DataModule.JobState.Declined, state(1003));
        assertEquals("DECLINE", journal("JOBSTATUS").get(0).getString("JOBSTATE"));
    }

    @Test
    public void transferHandsTheJobToTheChosenEngineerOnlyWhenCallForwardingIsAllowed() throws Exception {
        chooseFromJobMenu(1003, R.id.mniTransfer);
        TransferJobDialog dialog = (TransferJobDialog) ShadowDialog.getLatestDialog();
        // setSelectionByCode returns whether ENG2 is in the engineer list loaded in setup.
        assertTrue(findView(dialog.getWindow().getDecorView(), MBSReferenceSpinner.class).setSelectionByCode("ENG2"));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        awaitUpdate();

        // The transferred job leaves this engineer's list.
        assertFalse(listedCallNumbers().contains(1003L));
        assertEquals("ENG2", journal("TRANSFER").get(0).getString("ENGINEERCODE"));

        // With forwarding turned off, the Transfer item answers with a refusal dialog instead of
        // the transfer dialog.
        config("ALLOW_CALLFORWARDING", false);
        chooseFromJobMenu(1001, R.id.mniTransfer);
        assertEquals("You are not allowed to transfer jobs.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void deleteNeedsTheDeletionReference() {
        chooseFromJobMenu(1003, R.id.mniDelete);
        // The same D1003 reference is used; afterwards the row is gone, and rowId returns 0 for a
        // job that is not there.
        enterReference("D1003");

        assertFalse(listedCallNumbers().contains(1003L));
        assertEquals(0, rowId(1003));
    }

    @Test
    public void noAccessIsOfferedWhenEnabledAndItsReportQueuesCompleteNoAccess() throws Exception {
        chooseFromJobMenu(1003, R.id.mniAccept);
        chooseFromJobMenu(1003, R.id.mniNoAccess);

        Intent intent = shadowOf(_form).getNextStartedActivity();
        // NoAccess takes the job's row id under the JobId extra.
        assertEquals(rowId(1003), intent.getLongExtra("JobId", 0));
        NoAccess noAccess = Robolectric.buildActivity(NoAccess.class, intent).setup().get();
        ((EditText) noAccess.findViewById(R.id.edtConfirmNoAccess)).setText("NO ACCESS");
        ((EditText) noAccess.findViewById(R.id.edtRemarks)).setText("Gates locked, no keyholder");
        // The visit starts half an hour before now on a rounded time and ends 15 minutes after its
        // start, both on the same date.
        MBSDateTime start = MBSDateTime.getNowRounded().addMinutes(-30);
        ((MBSDateEdit) noAccess.findViewById(R.id.edtStartDate)).setDate(start.year(), start.month(), start.monthDay());
        ((MBSTimeEdit) noAccess.findViewById(R.id.edtStartTime)).setTime(start.toDBStorageVal());
        ((MBSDateEdit) noAccess.findViewById(R.id.edtEndDate)).setDate(start.year(), start.month(), start.monthDay());
        ((MBSTimeEdit) noAccess.findViewById(R.id.edtEndTime)).setTime(start.addMinutes(15).toDBStorageVal());
        noAccess.findViewById(R.id.btnReportNoAccess).performClick();

        assertEquals(DataModule.JobState.CompleteNoAccess, state(1003));
        // Index 1, because index 0 is the accept.
        assertEquals("COMPLETE_NOACCESS", queued("JOBSTATUS").get(1).getString("JOBSTATE"));

        config("NO_ACCESS_ENABLED", false);
        // With the setting off, the item is gone from the menu even for an accepted job.
        assertFalse(jobMenuTitles(1003).contains("No Access"));
    }

    @Test
    public void navigateOpensTheSitePostcodeInAMapApp() {
        chooseFromJobMenu(1003, R.id.mniNavigate);

        Intent intent = shadowOf(_form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The geo URI searches for the site postcode taken from job 1003's data.
        assertEquals("geo://?q=BS16 1LG", intent.getData().toString());
    }

    @Test
    public void acceptingACallOutWithoutASiteHasTheSitePickedByItsSelectionMethod() throws Exception {
        chooseFromJobMenu(-2, R.id.mniAccept);

        // The PDA selection method starts OOHPDASelection for a result, asking it to set the job
        // to accepted.
        Intent picker = shadowOf(_form).getNextStartedActivityForResult().intent;
        assertEquals(OOHPDASelection.class.getName(), picker.getComponent().getClassName());
        assertEquals(rowId(-2), picker.getLongExtra("JOBID", 0));
        assertTrue(picker.getBooleanExtra("SET_TO_ACCEPTED", false));
        // Returning OK leads to a forced update, whose dialog must be showing and is then awaited.
        shadowOf(_form).receiveResult(picker, Activity.RESULT_OK, null);
        assertNotNull(dialog());
        awaitUpdate();

        ContentValues cv = new ContentValues();
        // With the method switched to CITRIX, a second accept opens OOHCitrixPrompt instead.
        cv.put("SiteSelectionMethod", DataModule.SiteSelectionMethod.CITRIX);
        new JobDBItem(_app, rowId(-2)).updateJob(cv);
        chooseFromJobMenu(-2, R.id.mniAccept);
        Intent prompt = shadowOf(_form).getNextStartedActivity();
        assertEquals(OOHCitrixPrompt.class.getName(), prompt.getComponent().getClassName());
        assertEquals(rowId(-2), prompt.getLongExtra("JOBID", 0));
    }

    @Test
    public void updateNowShowsTheServiceProgressAndCancelStopsTheUpdate() throws Exception {
        // Port 0 picks a free port; the 10 second timeout stops accept from hanging if the service
        // never connects.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            ((GlobalApplication) _app).getUpdateServiceAPI().updateServerCredentials("ENG1", "SECRET1", "127.0.0.1", server.getLocalPort());

            shadowOf(_form).clickMenuItem(R.id.mniUpdateNow);
            UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
            try (Socket socket = server.accept()) {
                // Gives the dialog time to show the service's first progress message once the
                // connection is made.
                idle();
                assertEquals("Establishing connection ...", shadowOf(dialog).getMessage());
                // Cancel is pressed before the server sends its greeting, so the update is stopped
                // partway through the handshake.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
                greet(socket.getOutputStream());
                // read returning -1 means the service closed the connection after the cancel.
                assertEquals(-1, socket.getInputStream().read());
            }
        }
        // The dialog still closes once the cancelled update thread ends.
        awaitUpdate();
    }

    @Test
    public void credentialsChangedInOptionsReachTheUpdateService() throws Exception {
        // Accepting first puts a JOBSTATUS in the queue, so the next update sends a record that
        // carries the engineer code.
        chooseFromJobMenu(1003, R.id.mniAccept);
        shadowOf(_form).clickMenuItem(R.id.mniOptions);
        Intent intent = shadowOf(_form).getNextStartedActivityForResult().intent;
        OptionsPref options = Robolectric.buildActivity(OptionsPref.class, intent).setup().get();
        ((EditTextPreference) options.findPreference(_app.getString(R.string.Options_EngineerCode))).setText("ENG2");
        ((EditTextPreference) options.findPreference(_app.getString(R.string.Options_EngineerPassword))).setText("SECRET2");
        options.finish();
        // Hands the options result back the way the system would, which passes the new credentials
        // on to the update service.
        shadowOf(_form).receiveResult(intent, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        shadowOf(_form).clickMenuItem(R.id.mniUpdateNow);
        awaitUpdate();

        // Reads the server journal directly for its first JOBSTATUS record.
        JSONObject status = _server.getJournal().stream().filter(entry -> entry.optString("DATATYPE").equals("JOBSTATUS")).findFirst().get();
        assertEquals("ENG2", status.getString("ENGINEER"));
    }

    @Test
    public void otherMenuItemsOpenTheirScreens() {
        // items and screens are parallel arrays: each menu item must start the class at the same
        // index.
        int[] items = {R.id.mniBookOnOff, R.id.mniAddOOHJob, R.id.mniTimeSheets, R.id.mniStock, R.id.mniOptions,
                R.id.mniViewSettings, R.id.mniSystemConfiguration, R.id.mniDatabaseInfo, R.id.mniAbout};
        Class<?>[] screens = {BookOnOff.class, AddOOHJob.class, TimeSheetSelection.class, StockPage.class, OptionsPref.class,
                ViewMenu.class, SystemConfigurationScreen.class, DatabaseInfo.class, AboutUnit.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(_form).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(_form).getNextStartedActivity().getComponent().getClassName());
        }

        shadowOf(_form).clickMenuItem(R.id.mniRemoteSupport);
        // Remote support shows a dialog instead of starting a screen.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TeamViewer);
    }

    @Test
    public void aJobLinkedToAJobAlreadyUnderWayArrivesUnlinkedAndItsUnlinkIsQueued() throws Exception {
        // 1004 is on site in link group 600 before 1005 arrives with the same link number.
        jobReadyToComplete(1004, 600);
        long lRowID = copyOfJob1003(1005, 600);

        // A JobLinkId of 0 shows that the incoming job was left unlinked.
        assertEquals(0, new JobsStore(_app).getJob(lRowID).JobLinkId);
        // A single UNLINKJOB record is queued for the server.
        assertEquals(1, queued("UNLINKJOB").size());
    }

    /** A copy of job 1003 without checklist, parts or forced fault code, on site with its completion details. */
    private long jobReadyToComplete(long lCallNo, int iLinkNo) throws Exception {
        return onSiteWithCompletionDetails(copyOfJob1003(lCallNo, iLinkNo));
    }

    private long copyOfJob1003(long lCallNo, int iLinkNo) throws Exception {
        // Both signatures are made optional, so the copies can be completed without them.
        config("FORCEENTRY_CUSTOMERSIGNATURE", false, "FORCEENTRY_ENGINEERSIGNATURE", false);
        // The copy is made through the job's text, so edits to it leave job 1003 in _data
        // untouched.
        JSONObject job = new JSONObject(call(1003).toString());
        job.remove("CALLMOBILECHECKLIST");
        job.remove("REPLACEMENTPARTDETAILSLIST");
        // Each copy gets its own call number and a UID built from it; for call 1004 the UID ends
        // in -1004a0000001. The forced fault-code group is switched off.
        job.getJSONObject("CALLDETAILS").put("CALLNO", lCallNo).put("UID", "7d1f0a52-3c11-4a57-9b0e-" + lCallNo + "a0000001")
                .put("JOBLINKNO", iLinkNo).put("FORCEENTRY_FAULTCODEGROUP", false);
        serveJobs(JobJSONHandler.JOBTYPE.CASHJOB, new JSONObject().put("CALLSLIST", new JSONArray().put(job)));
        // Returns the row that the handler created, found by call number.
        return rowId(lCallNo);
    }

    private long onSiteWithCompletionDetails(long lRowID) {
        ContentValues cv = new ContentValues();
        // State and completion details are written straight to the row, which skips the menu
        // steps; idle lets the list catch up.
        cv.put("State", DataModule.JobState.OnSite);
        cv.put("EngDesc", "Batteries replaced, panel fault cleared.");
        cv.put("StartDateTime", MBSDateTime.getNowRounded().addMinutes(-120).toDBStorageVal());
        cv.put("EndDateTime", MBSDateTime.getNowRounded().addMinutes(-60).toDBStorageVal());
        new JobDBItem(_app, lRowID).updateJob(cv);
        idle();
        return lRowID;
    }

    /** A file attached to the job, to be sent back to the office. */
    private File attachToSend(long lJobRowID, String strName, byte[] data) throws Exception {
        // The file is written in the app's files folder, and the attachment row stores its
        // absolute path.
        File file = new File(_app.getFilesDir(), strName);
        Files.write(file.toPath(), data);
        ContentValues attachment = new ContentValues();
        // JobNumber holds the job's row id, not its call number.
        attachment.put("JobNumber", lJobRowID);
        attachment.put("FileName", file.getAbsolutePath());
        attachment.put("SendBackToOffice", true);
        MBSDBHelper.insertRecordGetID(_app.getContentResolver(), attachment, DataModule.JobAttachments.Uri);
        return file;
    }

    private void fillFormField(long lJobRowID, String strCaption, String strValue) {
        // Finds the job's form field by caption through the per-job URI; the assert fails if the
        // job has no such field.
        Cursor c = _app.getContentResolver().query(ContentUris.withAppendedId(OnCallFormFieldsForJobContentProvider.URIS.JOBID_URI, lJobRowID),
                null, TableOnCallFormFields.Fields.qualifyCAPTION() + " = ?", new String[] {strCaption}, null);
        assertTrue(c.moveToFirst());
        ContentValues cv = new ContentValues();
        cv.put("Data", strValue);
        // The value is written through the field's own row URI, using its _id.
        _app.getContentResolver().update(ContentUris.withAppendedId(OnCallFormFieldsContentProvider.URIS.CONTENT_URI,
                c.getLong(c.getColumnIndexOrThrow("_id"))), cv, null, null);
        c.close();
    }

    /** Opens the risk assessment, signs it when asked, and hands its result back to the main screen. */
    private void returnFromRiskAssessment(Intent raIntent, boolean bSign) {
        // The signature is written to the job row directly rather than drawn on the screen.
        ViewRiskAssessment ra = Robolectric.buildActivity(ViewRiskAssessment.class, raIntent).setup().get();
        if (bSign) {
            ContentValues cv = new ContentValues();
            cv.put("RiskAssessSignature", "signed");
            new JobDBItem(_app, raIntent.getLongExtra(ViewRiskAssessment.ExtraFields.JOB_ROW_ID, 0)).updateJob(cv);
        }
        // finish sets the result that the next line passes to MainForm.
        ra.finish();
        shadowOf(_form).receiveResult(raIntent, shadowOf(ra).getResultCode(), shadowOf(ra).getResultIntent());
        idle();
    }

    private void tickInViewMenu(String strTitle) {
        shadowOf(_form).clickMenuItem(R.id.mniViewSettings);
        Intent intent = shadowOf(_form).getNextStartedActivity();
        // MainForm is paused and stopped while ViewMenu is in front and restarted afterwards, as
        // when the user leaves it for the view settings and comes back.
        _controller.pause().stop();
        PreferenceActivity viewMenu = Robolectric.buildActivity(ViewMenu.class, intent).setup().get();
        ListView lst = viewMenu.getListView();
        ListAdapter adapter = lst.getAdapter();
        // Clicks every preference whose title matches, which toggles it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && strTitle.equals(((Preference) adapter.getItem(i)).getTitle().toString()))
                shadowOf(lst).performItemClick(i);
        }
        viewMenu.finish();
        _controller.restart().start().resume();
        idle();
    }

    private void enterReference(String strReference) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findView(dialog.getWindow().getDecorView(), EditText.class).setText(strReference);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private ListView list() {
        return ((MBSListView) _form.findViewById(R.id.lstMainFormJobs)).getListView();
    }

    private List<Long> listedCallNumbers() {
        idle();
        List<Long> lstCallNos = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Cursor row = (Cursor) list().getAdapter().getItem(i);
            lstCallNos.add(row.getLong(row.getColumnIndexOrThrow("CallNumber")));
        }
        return lstCallNos;
    }

    /** Long-presses the job's row, as the user opens its context menu, and returns the menu shown. */
    private AlertDialog jobMenu(long lCallNo) {
        // indexOf gives -1 for a job that is not listed, and the long-press below then fails.
        int iPosition = listedCallNumbers().indexOf(lCallNo);
        ListView lst = list();
        // getChildAt reaches only the rows currently laid out, so the row is first scrolled into
        // view and its child index is the position minus the first visible position.
        lst.setSelection(iPosition);
        idle();
        lst.getChildAt(iPosition - lst.getFirstVisiblePosition()).performLongClick();
        idle();
        // The context menu shows as an AlertDialog, taken as the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<String> jobMenuTitles(long lCallNo) {
        AlertDialog menu = jobMenu(lCallNo);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            titles.add(((MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        // Only the titles were needed, so the menu is closed without a choice.
        menu.dismiss();
        return titles;
    }

    /**
     * Matches by item id rather than by position, because the menu changes with the job's state;
     * an item that is not offered fails the test.
     */
    private void chooseFromJobMenu(long lCallNo, int iItemId) {
        AlertDialog menu = jobMenu(lCallNo);
        ListAdapter adapter = menu.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == iItemId) {
                shadowOf(menu).clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError("The job menu offers no item " + iItemId);
    }

    private long rowId(long lCallNo) {
        Cursor c = MBSDBHelper.fetchRecords(_app.getContentResolver(), JobsContentProvider.CONTENT_URI, new String[] {"_id"},
                "CallNumber = ?", new String[] {Long.toString(lCallNo)}, null);
        // 0 when no job has the call number, as after a delete.
        long lRowID = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return lRowID;
    }

    private int state(long lCallNo) {
        return new JobDBItem(_app, rowId(lCallNo)).getJobState();
    }

    /**
     * Returns the object held in _data itself, so changes made to it last for the rest of the
     * test.
     */
    private JSONObject call(long lCallNo) throws Exception {
        JSONArray jobs = _data.getJSONArray("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject call = jobs.getJSONObject(i).getJSONObject("CALL");
            if (call.getJSONObject("CALLDETAILS").getLong("CALLNO") == lCallNo) return call;
        }
        throw new IllegalArgumentException("No job " + lCallNo);
    }

    /** The stand-in's configuration with the given keys changed, as a SystemStatusUpdate. */
    private void config(Object... keysAndValues) throws Exception {
        // Starts from a fresh copy of the file's configuration on each call, so earlier overrides
        // do not carry over. Arguments alternate key then value, as in
        // config("ALLOW_CALLFORWARDING", false).
        JSONObject config = new JSONObject(_data.getJSONObject("config").toString());
        for (int i = 0; i < keysAndValues.length; i += 2) config.put((String) keysAndValues[i], keysAndValues[i + 1]);
        serve(new SystemStatusUpdateJSONHandler(_app), config);
    }

    private void serveJobs(JobJSONHandler.JOBTYPE type, JSONObject plain) throws Exception {
        JobJSONHandler handler = new JobJSONHandler(_app);
        handler.setJobType(type);
        serve(handler, plain);
        // Lets the list reload with the served jobs.
        idle();
    }

    private static void serve(MBSJSONHandler handler, JSONObject plain) throws Exception {
        handler.directToDB();
        // The data is built in plain form, and mapScalars converts it before the handler parses
        // it.
        handler.parseJSON((JSONObject) mapScalars(plain, true));
    }

    /** The server's opening ACK. */
    private static void greet(OutputStream out) throws Exception {
        // The type, the checksum and the API value are hex-encrypted, and the checksum is computed
        // over the data text exactly as sent.
        String strData = new JSONObject().put("API", MBSEncryption.EncryptStringToHexStringUnicode("2")).toString();
        String strEnvelope = "{\"DATATYPE\":\"" + MBSEncryption.EncryptStringToHexStringASCII("ACK")
                + "\",\"CHECKSUM\":\"" + MBSEncryption.EncryptStringToHexStringASCII(MBSChecksum.generateChecksum(strData))
                + "\",\"DATA\":" + strData + "}";
        // The envelope is framed by the OCCLIENTDATA and end delimiters and closed with CRLF.
        out.write(("OCCLIENTDATA##MBSDELIM##" + strEnvelope + "##MBSENDDELIM##\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * A depth-first search that includes the root and returns the first view of the type, or null
     * when there is none.
     */
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The last UpdateDialog shown, or null if none has been shown yet.
     */
    private Dialog dialog() {
        Dialog latest = null;
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof UpdateDialog) latest = shown;
        return latest;
    }

    /** Waits until the forced update's dialog has gone, i.e. the update thread has finished. */
    private void awaitUpdate() {
        // Requiring the dialog to exist first keeps the wait from passing before the update has
        // even begun.
        await("the forced update to finish", () -> dialog() != null && !dialog().isShowing());
    }
}
