/*
 * Exercises the Attachments tab's adding of photos and picked files under Robolectric, with a
 * camera activity and a document provider registered so the tab's intents resolve. Each test opens
 * the tab as the job screen configures it and calls a button handler. It then feeds a result back
 * with receiveResult and inspects the next started activity, the JobAttachments table and the
 * job's attachment folder. cameraFile derives the photo's path from the capture intent, and
 * PickedDocuments serves one file that the test sets in its static field. The second test lowers
 * the attachment quota so that both paths refuse the file.
 */
package com.evtator.oncall.tabs.attachments;

import static com.evtator.oncall.AppHost.await;
import static com.evtator.oncall.AppHost.click;
import static com.evtator.oncall.AppHost.clickDialogButton;
import static com.evtator.oncall.AppHost.clickRow;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.optionsMenu;
import static com.evtator.oncall.AppHost.positionOf;
import static com.evtator.oncall.AppHost.rows;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.tapMenuItem;
import static com.evtator.oncall.AppHost.writePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.helperclasses.MBSFileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {

    /**
     * Row id of the job under test. JobAttachments.JobNumber and the attachment folder are both
     * keyed on it.
     */
    private static final long JOB = 1;

    private final Context _context = RuntimeEnvironment.getApplication();

    @Before
    public void syncWithACameraInstalled() throws Exception {
        // Mounted external storage, plus a camera that matches ACTION_IMAGE_CAPTURE with the
        // default category, lets the tab's capture intent resolve to an activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(_context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(_context.getPackageManager()).addIntentFilterForActivity(camera, filter);
        startAndSync();
    }

    @Test
    public void photoAndPickedFileBecomeAttachmentsWhoseDetailsAreEditedAndDeleted() throws Exception {
        AttachmentsTab tab = openAttachmentsTab();

        // The click handler is called directly. The capture intent it starts carries the output
        // Uri that the photo must be written to.
        tab.btnTakePhoto_Click(null);
        Intent capture = shadowOf(tab).getNextStartedActivity();
        File photo = cameraFile(capture);
        writePhoto(photo);
        // The photo is already at the output file, so an empty result intent is passed. The tab
        // then opens the image details screen.
        shadowOf(tab).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent photoDetails = shadowOf(tab).getNextStartedActivity();
        assertEquals(AttachmentDetails_Image.class.getName(), photoDetails.getComponent().getClassName());

        File picked = new File(_context.getExternalFilesDir("Download"), "survey.txt");
        Files.write(picked.toPath(), "Zone 3 survey".getBytes(StandardCharsets.UTF_8));
        tab.btnAddFile_Click(null);
        Intent browse = shadowOf(tab).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, browse.getAction());
        // The provider is registered and given the file before the result arrives, since the tab
        // reads the picked document while handling that result.
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
        PickedDocuments.file = picked;
        // Document id 19 carries no file name, so the attachment can be named survey.txt only from
        // the display name column.
        shadowOf(tab).receiveResult(browse, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + PickedDocuments.AUTHORITY + "/document/19")));
        Intent fileDetails = shadowOf(tab).getNextStartedActivity();
        assertEquals(AttachmentDetails_General.class.getName(), fileDetails.getComponent().getClassName());

        File attached = new File(MBSFileHelper.getAttachmentDirForJob(JOB, _context), "survey.txt");
        // Two rows are expected, ordered by _id so the photo, added first, comes first. Its
        // SendBackToOffice value is 1.
        List<String[]> lstRows = rows("SELECT FileName, SendBackToOffice FROM JobAttachments WHERE JobNumber = ? AND FileName IN (?, ?) ORDER BY _id",
                Long.toString(JOB), photo.getAbsolutePath(), attached.getAbsolutePath());
        assertEquals(2, lstRows.size());
        assertEquals("1", lstRows.get(0)[1]);
        // The picked file is copied into the job's attachment folder with its contents intact, and
        // no copy is left in the temp path.
        assertEquals("Zone 3 survey", new String(Files.readAllBytes(attached.toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(DataModule.getTempBasePath(_context), "survey.txt").exists());

        AttachmentDetails_General general = Robolectric.buildActivity(AttachmentDetails_General.class, fileDetails).setup().get();
        // idle lets the screen finish loading before its fields are edited.
        idle();
        ((EditText) general.findViewById(R.id.edtFileDesc)).setText("Survey of zone 3");
        ((CheckBox) general.findViewById(R.id.chkSendToOffice)).setChecked(false);
        // Saving through the menu writes the new description and clears SendBackToOffice to 0.
        tapMenuItem(general, optionsMenu(general), R.id.mniSave);
        String[] saved = rows("SELECT Description, SendBackToOffice FROM JobAttachments WHERE FileName = ?", attached.getAbsolutePath()).get(0);
        assertEquals("Survey of zone 3", saved[0]);
        assertEquals("0", saved[1]);

        click(tab, "Get Latest");
        // Get Latest confirmed with the positive button adds the server's manual as a row, and the
        // list is awaited at four rows.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        await("the server's panel manual listed", () -> rows("SELECT _id FROM JobAttachments WHERE ServerFileName = 'panel-manual-1001.txt'").size() == 1);
        ListView list = ((MBSListView) tab.findViewById(R.id.lstAttachments)).getListView();
        await("the attachment rows", () -> list.getCount() == 4);
        // Tapping the photo's row opens its details with the same _id that was passed when the
        // photo was first added.
        clickRow(tab, list, positionOf(list, "FileName", photo.getAbsolutePath()));
        assertEquals(photoDetails.getLongExtra("_id", 0), shadowOf(tab).getNextStartedActivity().getLongExtra("_id", -1));

        AttachmentDetails_Image image = Robolectric.buildActivity(AttachmentDetails_Image.class, photoDetails).setup().get();
        idle();
        // Deleting from the image details finishes the screen and removes both the photo file and
        // its row.
        tapMenuItem(image, optionsMenu(image), R.id.mniDelete);
        assertTrue(image.isFinishing());
        assertFalse(photo.exists());
        assertEquals(0, rows("SELECT _id FROM JobAttachments WHERE FileName = ?", photo.getAbsolutePath()).size());
    }

    @Test
    public void photoOrFileLargerThanTheSpaceLeftIsRefused() throws Exception {
        ContentValues cv = new ContentValues();
        // A quota of 2 kb. Both files below are 8 * 1024 bytes, four times that, so each must be
        // refused.
        cv.put("MaxAttachmentSize_kb", 2);
        MBSDBHelper.updateConfigRecord(_context.getContentResolver(), cv);
        AttachmentsTab tab = openAttachmentsTab();
        // Row count before the attempts. The same count at the end shows neither file added a row.
        int iRows = rows("SELECT _id FROM JobAttachments").size();

        tab.btnTakePhoto_Click(null);
        Intent capture = shadowOf(tab).getNextStartedActivity();
        File photo = cameraFile(capture);
        Files.write(photo.toPath(), new byte[8 * 1024]);
        shadowOf(tab).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The photo is refused with the quota dialog, and its file is deleted from the attachment
        // folder.
        assertEquals("Attachment Quota Exceeded.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(photo.exists());

        File picked = new File(_context.getExternalFilesDir("Download"), "drawing.pdf");
        Files.write(picked.toPath(), new byte[8 * 1024]);
        tab.btnAddFile_Click(null);
        Intent browse = shadowOf(tab).getNextStartedActivity();
        // This time the file comes through the app's own FileProvider Uri rather than the document
        // provider, and it must not be copied into the job's folder.
        shadowOf(tab).receiveResult(browse, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(_context, "com.evtator.oncall.fileprovider", picked)));
        assertFalse(new File(MBSFileHelper.getAttachmentDirForJob(JOB, _context), "drawing.pdf").exists());

        assertEquals(iRows, rows("SELECT _id FROM JobAttachments").size());
        // No details screen was started for either file.
        assertNull(shadowOf(tab).getNextStartedActivity());
    }

    /** The job's Attachments tab as ViewJob sets it up, with its list loaded. */
    private AttachmentsTab openAttachmentsTab() {
        // The tab intent is read from the job screen's AttachmentTab spec, so the tab gets the
        // extras the job screen gives it. The tab is then built as its own activity, and idle lets
        // its list load.
        ViewJob job = Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(_context, JOB, null)).setup().get();
        Intent tabIntent = shadowOf(shadowOf(job.getTabHost()).getSpecByTag("AttachmentTab")).getContentAsIntent();
        AttachmentsTab tab = Robolectric.buildActivity(AttachmentsTab.class, tabIntent).setup().get();
        idle();
        return tab;
    }

    /** The file the camera writes to: the output Uri's file in the job's attachment folder. */
    private File cameraFile(Intent capture) {
        // The output Uri must come from the app's FileProvider. Only its last path segment is
        // used, joined to the job's attachment folder.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evtator.oncall.fileprovider", output.getAuthority());
        return new File(MBSFileHelper.getAttachmentDirForJob(JOB, _context), output.getLastPathSegment());
    }

    /**
     * A document provider as a file picker hands its files over: by document id, the file name
     * only in the display name column.
     */
    public static class PickedDocuments extends ContentProvider {
        static final String AUTHORITY = "com.example.documents";
        /**
         * Static so the test can set it after Robolectric creates the provider. Every query and
         * open call serves this one file, whatever the Uri.
         */
        static File file;

        @Override
        public Cursor query(Uri uri, String[] projection, String strSelection, String[] args, String strOrder) {
            // One row with the display name and size, whatever projection, selection or order is
            // asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[] {file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String strMode) throws FileNotFoundException {
            // Opened read-only for any Uri and mode requested.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        /**
         * The remaining methods do nothing, because the tab only queries and reads the provider.
         */
        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return "text/plain"; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String strSelection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String strSelection, String[] args) { return 0; }
    }
}
