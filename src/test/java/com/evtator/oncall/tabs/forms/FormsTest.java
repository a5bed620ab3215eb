/*
 * Drives the form screens of three synced jobs under Robolectric and checks where the values end
 * up. Text, choice, check box, date, time, photo and signature values must land in the
 * OnCallFormFields table, and the photo and signature must go to the server as form file records.
 * Each form is reached as a user would reach it: through the job's Forms tab and the first row of
 * its list. Fields are found by caption, not by position, and the checks rely on pausing each form
 * screen to see its values in the database. Form JSON is then generated for the jobs with
 * attachments, the api from setup is synced, and the sent records are read back from the journal.
 */
package com.evtator.oncall.tabs.forms;

import static com.evtator.oncall.AppHost.clickRow;
import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.journal;
import static com.evtator.oncall.AppHost.pickDate;
import static com.evtator.oncall.AppHost.pickTime;
import static com.evtator.oncall.AppHost.rows;
import static com.evtator.oncall.AppHost.sign;
import static com.evtator.oncall.AppHost.startAndSync;
import static com.evtator.oncall.AppHost.startNext;
import static com.evtator.oncall.AppHost.sync;
import static com.evtator.oncall.AppHost.writePhoto;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evtator.mbsobjects.MBSArraySpinner;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsjson.generation.job.FormsJSONGeneration;
import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.R;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.updateservice.UpdatesRecievedApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Returned by startAndSync in setup and later passed to sync, so the queued records go out
     * through the same api.
     */
    private UpdatesRecievedApi _api;
    private final Context _context = RuntimeEnvironment.getApplication();

    @Before
    public void syncAndGoOnSite() throws Exception {
        // Marked mounted before the app starts, so code that checks the external storage state
        // finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        _api = startAndSync();
        // Puts jobs 1 to 3 into state 5 through the app's own helper; all three jobs have a form
        // opened below.
        for (long lJob = 1; lJob <= 3; lJob++) MBSDBHelper.updateJobState(_context.getContentResolver(), lJob, 5);
    }

    @Test
    public void fieldsOfEachTypeAreSavedAndPhotoAndSignatureFilesQueuedAsFormFiles() throws Exception {
        // Job 1's form holds the text, choice, check box, date and photo fields; setSelection(2)
        // picks the third choice, which is later read back as Needs replacement.
        ActivityController<FormsDetailActivity> certificate = openForm(1);
        ((EditText) row(certificate, "Number of devices tested").findViewById(R.id.editText1)).setText("18");
        ((MBSArraySpinner) row(certificate, "Panel condition").findViewById(R.id.spnField)).setSelection(2);
        ((CheckBox) row(certificate, "Log book up to date").findViewById(R.id.chkCaption)).setChecked(true);
        // The month is zero based here, so 5 is June and the stored date later displays as
        // 18/6/2027.
        pickDate(row(certificate, "Next service due").findViewById(R.id.datePicker), 2027, 5, 18);
        View photo = row(certificate, "Photo of panel");
        photo.findViewById(R.id.btnTakePhoto).performClick();
        // No camera app runs under Robolectric, so the test takes the started intent, writes the
        // photo itself at the file that intent names and then returns RESULT_OK.
        Intent camera = shadowOf(certificate.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.evtator.oncall.fileprovider", output.getAuthority());
        // The file name is the last segment of the content URI, and the file goes into job 1's
        // form attachment directory, the same parent the stored path is checked against below.
        writePhoto(new File(MBSFileHelper.getFormAttachmentDirForJob(1, formID(1), _context), output.getLastPathSegment()));
        shadowOf(certificate.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        // With the photo in place its row is shown and the take photo button is disabled.
        assertEquals(View.VISIBLE, photo.findViewById(R.id.PhotoRow).getVisibility());
        assertFalse(photo.findViewById(R.id.btnTakePhoto).isEnabled());
        // The test relies on this pause to store the field values that are read back from the
        // database further down; the required marker is checked after it.
        certificate.pause();
        ImageView dateRequired = row(certificate, "Next service due").findViewById(R.id.imgRequired);
        assertEquals(R.drawable.text_taken, shadowOf(dateRequired.getDrawable()).getCreatedFromResId());

        // Makes the time field mandatory before job 2's form is built, so its required marker is
        // drawn and can switch to text_taken once a time is picked.
        DBOpenHelper.getInstance(_context).getWritableDatabase().execSQL("UPDATE OnCallFormFields SET Mandatory = 1 WHERE Caption = 'Time of last activation'");
        ActivityController<FormsDetailActivity> report = openForm(2);
        ((EditText) row(report, "Cause found").findViewById(R.id.editText1)).setText("Dust in detector 4");
        // 22:38 is picked but 22:35 is expected back, so the stored time falls to the five minute
        // step at or below the picked time.
        pickTime(row(report, "Time of last activation").findViewById(R.id.timePicker), 22, 38);
        report.pause();
        ImageView timeRequired = row(report, "Time of last activation").findViewById(R.id.imgRequired);
        assertEquals(R.drawable.text_taken, shadowOf(timeRequired.getDrawable()).getCreatedFromResId());

        ActivityController<FormsDetailActivity> batteries = openForm(3);
        View signature = row(batteries, "Engineer signature");
        signature.findViewById(R.id.btnTakeSignature).performClick();
        Intent capture = shadowOf(batteries.get()).getNextStartedActivity();
        // sign builds the result the signature screen would return for this capture intent.
        shadowOf(batteries.get()).receiveResult(capture, Activity.RESULT_OK, sign(capture));
        idle();
        assertEquals(View.VISIBLE, signature.findViewById(R.id.SignatureRow).getVisibility());
        batteries.pause();

        assertEquals("18", data("Number of devices tested"));
        assertEquals("Needs replacement", data("Panel condition"));
        assertEquals("true", data("Log book up to date"));
        assertEquals("18/6/2027", MBSDateTime.fromDBVal(Long.parseLong(data("Next service due"))).toDisplayDate());
        assertEquals("Dust in detector 4", data("Cause found"));
        assertEquals("22:35", MBSDateTime.fromDBVal(Long.parseLong(data("Time of last activation"))).toDisplayTime());
        File photoFile = new File(data("Photo of panel"));
        File signatureFile = new File(data("Engineer signature"));
        assertEquals(new File(MBSFileHelper.getFormAttachmentDirForJob(1, formID(1), _context)), photoFile.getParentFile());
        assertEquals(new File(MBSFileHelper.getFormAttachmentDirForJob(3, formID(3), _context)), signatureFile.getParentFile());
        byte[] png = Files.readAllBytes(signatureFile.toPath());
        // A PNG file starts with one non text byte followed by the letters PNG, so bytes 1 to 3
        // show the signature was written as a PNG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));

        List<String> lstProgress = new ArrayList<>();
        // Only the progress titles are recorded; one call is expected for each job with files to
        // send.
        MainForm.GenerateCompletion completion = new MainForm.GenerateCompletion() {
            public void showAttachmentProgress(String strTitle, int iMax) { lstProgress.add(strTitle); }
            public void updateAttachmentProgress() { }
            public void dismissAttachmentProgress() { }
        };
        // Only jobs 1 and 3 had a photo or signature filled in; each call reads that job's pending
        // form data from JobsStore.
        for (long lJob : new long[] {1, 3}) {
            new FormsJSONGeneration(lJob, new JobsStore(_context).AnyFormDataToSendBack(lJob)).generateFormFieldsJSONRecords(_context, completion);
        }
        assertEquals(2, lstProgress.size());
        sync(_api);
        // The two records are expected in generation order, so job 1's photo comes before job 3's
        // signature.
        List<JSONObject> lstFiles = journal("FORMFILE");
        assertEquals(2, lstFiles.size());
        assertEquals(photoFile.getName(), lstFiles.get(0).getString("FILENAME"));
        assertArrayEquals(Files.readAllBytes(photoFile.toPath()), Base64.getDecoder().decode(lstFiles.get(0).getString("BASE64")));
        assertEquals("Photo of panel", lstFiles.get(0).getString("FIELDCAPTION"));
        assertEquals(signatureFile.getName(), lstFiles.get(1).getString("FILENAME"));
        assertEquals("SIGNATURE", lstFiles.get(1).getString("TYPE"));
    }

    /** Opens the job's Forms tab as ViewJob sets it up and taps the first form in its list. */
    private ActivityController<FormsDetailActivity> openForm(long lJobRowID) {
        // The Forms tab is an activity whose intent ViewJob puts into the tab spec, so the tab is
        // started separately from that intent.
        ViewJob job = Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(_context, lJobRowID, null)).setup().get();
        Intent tabIntent = shadowOf(shadowOf(job.getTabHost()).getSpecByTag("Forms")).getContentAsIntent();
        FormsTab tab = Robolectric.buildActivity(FormsTab.class, tabIntent).setup().get();
        // Lets the form list load before its first row is tapped.
        idle();
        clickRow(tab, ((MBSListView) tab.findViewById(R.id.lstForms)).getListView(), 0);
        // The tap starts FormsDetailActivity, and startNext builds it from that started intent.
        return startNext(FormsDetailActivity.class);
    }

    /** The view of the form row with the caption. */
    private static View row(ActivityController<FormsDetailActivity> form, String strCaption) {
        // Only row fragments that already have a view are searched, and the first one whose
        // caption matches exactly is returned.
        for (Fragment fragment : form.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FormsRowFragmentAbstract && fragment.getView() != null) {
                TextView caption = fragment.getView().findViewById(R.id.lblCaption);
                if (caption != null && caption.getText().toString().equals(strCaption)) return fragment.getView();
            }
        }
        // Failing here names the missing caption, rather than leaving a null view to fail later.
        throw new AssertionError("no row " + strCaption);
    }

    private static String data(String strCaption) {
        // Captions are matched across every job's form fields, so each caption the test uses must
        // be unique in the table; the first column of the first row is the stored value.
        return rows("SELECT Data FROM OnCallFormFields WHERE Caption = ?", strCaption).get(0)[0];
    }

    private static long formID(long lJobRowID) {
        // The job's first form gives the id used to build its attachment directory.
        return Long.parseLong(rows("SELECT _id FROM OnCallForms WHERE JobID = ?", Long.toString(lJobRowID)).get(0)[0]);
    }
}
