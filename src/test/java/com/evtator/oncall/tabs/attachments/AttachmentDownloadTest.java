/*
 * Checks the two-step download of a server attachment for job 1003 from its Attachments tab.
 * Confirming Get Latest with the positive button lists the server file as a row that is marked as
 * a server file but not yet downloaded. Choosing the negative button starts AttachmentDownloader,
 * which the test runs until its mDownloading flag clears, then it compares the saved file's text
 * with the stub on disk.
 */
package com.evtator.oncall.tabs.attachments;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.click;
import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.value;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AttachmentDownloadTest {

    @Test
    public void downloadListsTheServerFileThenFetchesItsContents() throws Exception {
        startAndSync();
        // JobNumber holds the job's _id, so call number 1003 is turned into that id first.
        String strJob = value("select _id from Jobs where CallNumber = 1003");
        Intent tabIntent = new Intent(RuntimeEnvironment.getApplication(), AttachmentsTab.class).putExtra("_id", Long.parseLong(strJob));
        AttachmentsTab tab = Robolectric.buildActivity(AttachmentsTab.class, tabIntent).setup().get();

        click(tab, "Get Latest");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Concatenates three columns into one string, so "1 0 1" means a server file, not yet
        // downloaded, with attachment number 1.
        String strRow = "select IsServerFile || ' ' || DownloadFromServerComplete || ' ' || AttachmentNo from JobAttachments where JobNumber = ? and ServerFileName = 'wiring-notes-1003.txt'";
        await("the server file listed", () -> value(strRow, strJob) != null);
        assertEquals("1 0 1", value(strRow, strJob));

        click(tab, "Get Latest");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Taken from the tab's started activities and built here by hand, then awaited until its
        // download ends.
        Intent downloader = shadowOf(tab).getNextStartedActivity();
        AttachmentDownloader screen = Robolectric.buildActivity(AttachmentDownloader.class, downloader).setup().get();
        await("the download", () -> !screen.mDownloading);

        assertEquals("1 1 1", value(strRow, strJob));
        File file = new File(value("select FileName from JobAttachments where JobNumber = ?", strJob));
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/attachments/wiring-notes-1003.txt").toPath())),
                new String(Files.readAllBytes(file.toPath())));
    }
}
