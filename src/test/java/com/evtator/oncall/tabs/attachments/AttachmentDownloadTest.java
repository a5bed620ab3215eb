package com.evtator.oncall.tabs.attachments;

import static com.evtator.oncall.SyncHost.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evtator.oncall.AppHost;
import com.evtator.oncall.SyncHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {

    private StandInServer _server;

    @After
    public void stopStandIn() throws Exception {
        if (_server != null) _server.stop();
    }

    @Test
    public void downloadListsTheServerFileThenFetchesItsContents() throws Exception {
        _server = SyncHost.startStandIn("SECRET1");
        SyncHost.sync(AppHost.bindUpdateService());
        String strJob = value("select _id from Jobs where CallNumber = 1003");
        Intent tabIntent = new Intent(RuntimeEnvironment.getApplication(), AttachmentsTab.class).putExtra("_id", Long.parseLong(strJob));
        AttachmentsTab tab = Robolectric.buildActivity(AttachmentsTab.class, tabIntent).setup().get();

        SyncHost.click(tab, "Get Latest");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        String strRow = "select IsServerFile || ' ' || DownloadFromServerComplete || ' ' || AttachmentNo from JobAttachments where JobNumber = ? and ServerFileName = 'wiring-notes-1003.txt'";
        SyncHost.waitFor(() -> value(strRow, strJob) != null);
        assertEquals("1 0 1", value(strRow, strJob));

        SyncHost.click(tab, "Get Latest");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        Intent downloader = shadowOf(tab).getNextStartedActivity();
        AttachmentDownloader screen = Robolectric.buildActivity(AttachmentDownloader.class, downloader).setup().get();
        SyncHost.waitFor(() -> !screen.mDownloading);

        assertEquals("1 1 1", value(strRow, strJob));
        File file = new File(value("select FileName from JobAttachments where JobNumber = ?", strJob));
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/attachments/wiring-notes-1003.txt").toPath())),
                new String(Files.readAllBytes(file.toPath())));
    }

    private static void clickDialogButton(int iWhich) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(iWhich).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
