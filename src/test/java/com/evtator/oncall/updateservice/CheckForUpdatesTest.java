/*
 * These Robolectric tests drive the app's update service against a StandInServer, from booking on
 * through one or more syncs, and then check the rows, files, notifications and dialogs the syncs
 * leave behind. Each test starts the server and binds the service, and most book the engineer on.
 * It then calls sync, which returns the error texts of the cycle: an empty list means none. The
 * database is read back with SQL through the AppHost helpers, and the server's side is read
 * through its journal.
 */
package com.evtator.oncall.updateservice;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.bindUpdateService;
import static com.evtator.oncall.AppHost.column;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.startStandIn;
import static com.evtator.oncall.AppHost.sync;
import static com.evtator.oncall.AppHost.updateInProgress;
import static com.evtator.oncall.AppHost.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.os.Looper;

import com.evtator.oncall.BookOnOff;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobupdatesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * Android runs under Robolectric shadows, so notifications and dialogs are read back through
 * shadowOf rather than from a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckForUpdatesTest {

    @Test
    public void syncSendsQueuedTransactionsAndStoresJobsReferenceDataAndNotices() throws Exception {
        // The wrong-password test passes "WRONG" here and its logon is refused, so this argument
        // decides whether the logon succeeds.
        startStandIn("SECRET1");
        UpdatesRecievedApi api = bindUpdateService();
        // Pressing Yes on BookOnOff queues the ENGSTATUS transaction checked at the end of this
        // setup. The click handler is given null in place of a view.
        Robolectric.buildActivity(BookOnOff.class).setup().get().btnYes_OnClick(null);
        // A job the device already has, which the stand-in's JOBCANCELLIST cancels.
        ContentValues cancelled = new ContentValues();
        cancelled.put("CallNumber", 998);
        cancelled.put("CallActionNumber", 1);
        cancelled.put("State", 1);
        // The row is inserted straight through the content resolver, so the server never sent it.
        // After the sync its State is 8 and its SiteID stays null.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DataModule.Jobs.Uri, cancelled);
        // Before the sync the queue holds exactly one transaction.
        assertEquals(Arrays.asList("ENGSTATUS"), column("select DataType from MobileTransactions"));

        assertEquals(Arrays.asList(), sync(api));

        // The queue is empty once the server has ACKed each transaction. The server's journal
        // shows the ENGSTATUS arrived with STATUS BON.
        assertEquals("0", value("select count(*) from MobileTransactions"));
        assertEquals("BON", journal("ENGSTATUS").get(0).optString("STATUS"));
        // Rows are ordered by CallNumber, so -2 comes first. ifnull is needed because a null
        // SiteID would make the whole SQLite concatenation null; for job 998 it yields "998 null".
        assertEquals(Arrays.asList("-2 S1003", "998 null", "1001 S1001", "1002 S1001", "1003 S1003"),
                column("select CallNumber || ' ' || ifnull(SiteID, 'null') from Jobs order by CallNumber"));
        // The child tables key on the local _id as JobNumber, not on CallNumber, so the id is
        // looked up first.
        String strJob1001 = value("select _id from Jobs where CallNumber = 1001");
        assertEquals("4", value("select count(*) from JobChecklist where JobNumber = ?", strJob1001));
        assertEquals("2", value("select count(*) from JobHistory where JobNumber = ?", strJob1001));
        assertEquals("2", value("select count(*) from SystemEquipment where JobNumber = ?", strJob1001));
        assertEquals("1", value("select count(*) from SystemMaintReplacementParts where JobNumber = ?", strJob1001));
        assertEquals("Fire Alarm Service Certificate", value("select FormName from OnCallForms where JobID = ?", strJob1001));
        assertEquals("Fire alarm - conventional 4 zone", value("select SystemDesc from OOHJobSystems"));

        assertEquals("8", value("select count(*) from Products"));
        assertEquals("3", value("select count(*) from Sites"));
        assertEquals("5", value("select count(*) from SiteSystems"));
        assertEquals("9", value("select count(*) from ChecklistItems"));
        assertEquals("2", value("select count(*) from StockLocation"));
        // The cast drops any fractional part, so a stored 6.0 compares as "6".
        assertEquals("6", value("select cast(QuantityInStock as integer) from EngineerStock where ProductCode = 'DET-OPT'"));
        assertEquals("Northgate Fire & Security Ltd 1", value("select CompanyName || ' ' || StockEnabled from Configuration"));
        assertEquals("R Please add the travel time to Bath.", value("select State || ' ' || OfficeComments from TimeSheet"));
        assertEquals("2", value("select count(*) from TimeSheetEntry"));
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notification id 1 carries the new-job text and id 3 the timesheet text.
        assertEquals("1 New OnCall Job(s)", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("TimeSheets Require Attention", shadowOf(notifications).getNotification(3).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved attachment must match the source file byte for byte. The relative path
        // resolves against the test's working directory.
        File plan = new File(value("select FileName from JobAttachments where JobNumber = ?", strJob1001));
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/attachments/site-plan-1001.txt").toPath())),
                new String(Files.readAllBytes(plan.toPath())));
        assertEquals("8", value("select State from Jobs where CallNumber = 998"));
        // Job 1001 has link 500. Job 1002 has no link, and ifnull turns its null into 0.
        assertEquals(Arrays.asList("500", "0"), column("select ifnull(JOBLINKID, 0) from Jobs where CallNumber in (1001, 1002) order by CallNumber"));

        // Session.due skips items already marked DELIVERED, so a second sync brings nothing new
        // and the job count stays 5.
        assertEquals(Arrays.asList(), sync(api));
        assertEquals("5", value("select count(*) from Jobs"));
    }

    @Test
    public void bookingOnStartsTheUpdateTimerWhoseRunSyncs() throws Exception {
        startStandIn("SECRET1");
        UpdatesRecievedApi api = bindUpdateService();
        Robolectric.buildActivity(BookOnOff.class).setup().get().btnYes_OnClick(null);
        // Booking on alone starts the timer; sync is never called in this test.
        assertTrue(api.timerRunning());

        // Advancing the main looper clock by a second fires the timer. The sync it starts is then
        // awaited until four jobs exist and no update is in progress. There are four, not five,
        // because no job 998 is inserted here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("the timer's sync", () -> "4".equals(value("select count(*) from Jobs")) && !updateInProgress());

        assertEquals("4", value("select count(*) from Jobs"));
        assertEquals("BON", journal("ENGSTATUS").get(0).optString("STATUS"));
    }

    @Test
    public void updateOfAJobOnSiteWaitsWithItsAttachmentUntilViewJobOffersIt() throws Exception {
        StandInServer server = startStandIn("SECRET1");
        UpdatesRecievedApi api = bindUpdateService();
        sync(api);
        long lJob1001 = Long.parseLong(value("select _id from Jobs where CallNumber = 1001"));
        // State 5 puts job 1001 on site, so the next copy of it is held as an update rather than
        // applied.
        MBSDBHelper.updateJobState(RuntimeEnvironment.getApplication().getContentResolver(), lJob1001, 5);
        // An open ViewJob for the job is what offers the held update.
        Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(RuntimeEnvironment.getApplication(), lJob1001, null)).setup();
        server.stop();
        StandInServer restarted = new StandInServer(new File("stubs/data/standin.json"));
        // The new server is built from the same data file with fresh state, so job 1001 is pushed
        // again. Port 0 lets start pick a free port, and the returned port is handed to the
        // service.
        api.updateServerCredentials("ENG1", "SECRET1", "127.0.0.1", restarted.start(0));

        assertEquals(Arrays.asList(), sync(api));
        restarted.stop();
        // Android also tells the observers of the URIs below the one notified; Robolectric does not.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                JobupdatesContentProvider.JOBID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(lJob1001)).build(), null);
        // Runs the pending main-looper work, so ViewJob's observer reacts and shows its dialog.
        idle();

        assertEquals("1", value("select count(*) from Jobs where CallNumber = 1001"));
        // The job keeps State 5 and gains JobUpdated 1, and the pushed copy sits in JobUpdates.
        assertEquals("5 1", value("select State || ' ' || JobUpdated from Jobs where CallNumber = 1001"));
        assertEquals(Long.toString(lJob1001), value("select JobID from JobUpdates"));
        // The attachment waits under the job folder's Update subfolder until the update is
        // accepted.
        assertTrue(value("select FileName from JobUpdateAttachments where JobNumber = ?", Long.toString(lJob1001)).endsWith("/CALL1001-1/Update/site-plan-1001.txt"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Job Update Received", shadowOf(dialog).getTitle().toString());
        // Accepting the update empties both holding tables and moves the attachment into the job's
        // own CALL1001-1 folder.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", value("select count(*) from JobUpdates"));
        assertEquals("0", value("select count(*) from JobUpdateAttachments"));
        File plan = new File(value("select FileName from JobAttachments where JobNumber = ?", Long.toString(lJob1001)));
        assertEquals("CALL1001-1", plan.getParentFile().getName());
        assertTrue(plan.exists());
    }

    @Test
    public void wrongPasswordIsRefusedAndReportedAndTheQueueIsKept() throws Exception {
        StandInServer server = startStandIn("WRONG");
        UpdatesRecievedApi api = bindUpdateService();
        Robolectric.buildActivity(BookOnOff.class).setup().get().btnYes_OnClick(null);

        List<String> errors = sync(api);

        // Session.logOn answers a failed logon with NACK 3003 and this text, then closes the
        // connection.
        assertEquals(Arrays.asList("Invalid engineer code or password"), errors);
        assertEquals("0", value("select count(*) from Jobs"));
        // The refused sync keeps the queued ENGSTATUS, so it can still be sent later.
        assertEquals(Arrays.asList("ENGSTATUS"), column("select DataType from MobileTransactions"));
        // The server's journal stays empty because nothing was applied on its side.
        assertEquals(0, server.getJournal().size());
    }
}
