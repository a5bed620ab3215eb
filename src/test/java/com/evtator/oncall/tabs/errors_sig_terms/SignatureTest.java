/*
 * Tests the sign-off of a job: the errors, terms and signature screens held by Error_Sig_Switcher,
 * the signature capture form and the call charges screen, each checked against the Jobs table
 * after a save. The shadow at the end builds each embedded screen itself, so
 * switcher.get().getCurrentActivity() returns the live screen and group pause and resume reach it.
 * openSwitcher gives the switcher its host as parent before setup. stateThroughParcel saves and
 * parcels a screen's state so that recreation tests restore from what a killed process would keep.
 * Every test starts after a sync and a state change of job 1.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import static com.evtator.oncall.AppHost.idle;
import static com.evtator.oncall.AppHost.rows;
import static com.evtator.oncall.AppHost.sign;
import static com.evtator.oncall.AppHost.startAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.SignatureCaptureForm;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.tabs.checklist.ViewRiskAssessment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignatureTest.ShadowLocalActivityManager.class)
public class SignatureTest {

    /**
     * Row id of the job under test, used both as the Jobs _id and as JobNumber in the child
     * tables.
     */
    private static final long JOB = 1;

    private final Context _context = RuntimeEnvironment.getApplication();

    @Before
    public void syncAndGoOnSite() throws Exception {
        startAndSync();
        MBSDBHelper.updateJobState(_context.getContentResolver(), JOB, 5);
    }

    @Test
    public void customerSignsOnceErrorsAreResolvedAndTermsAccepted() throws Exception {
        ViewJob job = Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(_context, JOB, null)).setup().get();
        ActivityController<Error_Sig_Switcher> switcher = openSwitcher(job, "Signature");

        // The errors screen is shown first. While errors are listed, proceeding is refused with a
        // toast and the switcher keeps the errors screen.
        ErrorsTab errors = (ErrorsTab) switcher.get().getCurrentActivity();
        ListView list = errors.findViewById(R.id.lstErrros);
        assertTrue(list.getAdapter().getCount() > 0);
        errors.btnProceedClick(null);
        assertEquals("You must resolve all errors before proceeding", ShadowToast.getTextOfLatestToast());
        assertTrue(switcher.get().getCurrentActivity() instanceof ErrorsTab);

        // Fills the data behind the errors straight into the tables. Pausing and resuming the
        // switcher then passes through the shadow to the errors screen before proceed is tried
        // again.
        completeTheOtherTabs();
        switcher.pause().resume();
        ((ErrorsTab) switcher.get().getCurrentActivity()).btnProceedClick(null);

        // Proceeding now swaps in the business terms screen. Accepting the terms sets
        // BusinessTermsAccepted to 1 and moves on to the signature screen, which shows its terms
        // box ticked.
        ViewBusinessTerms terms = (ViewBusinessTerms) switcher.get().getCurrentActivity();
        idle();
        ((CheckBox) terms.findViewById(R.id.chkTermsAccepted)).setChecked(true);
        terms.findViewById(R.id.btnOk).performClick();

        SignatureTab signature = (SignatureTab) switcher.get().getCurrentActivity();
        idle();
        assertEquals("1", rows("SELECT BusinessTermsAccepted FROM Jobs WHERE _id = ?", Long.toString(JOB)).get(0)[0]);
        assertTrue(((CheckBox) signature.findViewById(R.id.chkTerms)).isChecked());
        ((EditText) signature.findViewById(R.id.edtSigName)).setText("Helen Ward");
        MBSReferenceSpinner rating = signature.findViewById(R.id.cbxEngRating);
        // Position 1 picks a rating whose code must be stored, non-empty, in EngineerRating.
        rating.setSelection(1);
        signature.findViewById(R.id.btnGetSignature).performClick();
        // The capture form is started through the switcher, so the switcher both reports it and
        // receives its result. sign builds the result data from the capture intent.
        Intent capture = shadowOf(switcher.get()).getNextStartedActivity();
        shadowOf(switcher.get()).receiveResult(capture, Activity.RESULT_OK, sign(capture));

        // length(Signature) is NULL when no blob is stored, so a non-null value shows that a
        // signature was saved.
        String[] saved = rows("SELECT length(Signature), SignatureName, SignedDateTime, EngineerRating FROM Jobs WHERE _id = ?", Long.toString(JOB)).get(0);
        assertNotNull(saved[0]);
        assertEquals("Helen Ward", saved[1]);
        assertNotNull(saved[2]);
        assertEquals(rating.getSelectedCode(), saved[3]);
        assertFalse(saved[3].isEmpty());
    }

    @Test
    public void engineerSignatureAndNameAreCopiedToTheLinkedJob() throws Exception {
        SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
        // Requires an engineer signature and gives job 1 a one-byte customer signature. It also
        // puts job 1002 on link id 500 with an empty engineer name, so a copied name can be seen.
        db.execSQL("UPDATE Configuration SET Force_EngineerSig = 1");
        db.execSQL("UPDATE Jobs SET Signature = x'89' WHERE _id = ?", new Object[] {JOB});
        db.execSQL("UPDATE Jobs SET JOBLINKID = 500, EngineerSignatureName = '' WHERE CallNumber = 1002");
        ViewJob job = Robolectric.buildActivity(ViewJob.class, ViewJob.createIntent(_context, JOB, null)).setup().get();
        ActivityController<Error_Sig_Switcher> switcher = openSwitcher(job, "Engineer Signature");

        SignatureTab signature = (SignatureTab) switcher.get().getCurrentActivity();
        idle();
        ((EditText) signature.findViewById(R.id.edtSigName)).setText("Sam Carter");
        signature.findViewById(R.id.btnGetSignature).performClick();
        Intent capture = shadowOf(switcher.get()).getNextStartedActivity();
        shadowOf(switcher.get()).receiveResult(capture, Activity.RESULT_OK, sign(capture));
        // Pausing the switcher passes the pause to the signature screen. After that, the linked
        // job must hold the engineer signature and name.
        switcher.pause();

        String[] linked = rows("SELECT length(EngineerSignature), EngineerSignatureName FROM Jobs WHERE CallNumber = 1002").get(0);
        assertNotNull(linked[0]);
        assertEquals("Sam Carter", linked[1]);
    }

    @Test
    public void signatureDrawnBeforeTheAppIsKilledIsKeptWhenTheScreenIsRestored() {
        Intent intent = SignatureCaptureForm.createIntentForForm(_context, "Customer");
        ActivityController<SignatureCaptureForm> form = Robolectric.buildActivity(SignatureCaptureForm.class, intent).setup();
        idle();
        View pad = form.get().findViewById(R.id.MBSCapture);
        long lNow = SystemClock.uptimeMillis();
        // Three events at one timestamp draw one stroke: down at (10,10), a move to (60,30), and
        // up at (90,10).
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, 60, 30, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 90, 10, 0));

        // A second form is built from the parcelled state of the first, as after the process is
        // killed. Its pad's first stroke must still hold points, and Done returns RESULT_OK.
        SignatureCaptureForm restored = Robolectric.buildActivity(SignatureCaptureForm.class, intent).setup(stateThroughParcel(form)).get();
        idle();
        List<Path> lstStrokes = ReflectionHelpers.getField(restored.findViewById(R.id.MBSCapture), "_lstPaths");
        assertFalse(lstStrokes.get(0).isEmpty());
        restored.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(restored).getResultCode());
    }

    @Test
    public void riskAssessmentCanBeSignedOnceItsItemsAreCheckedAndTheirRequiredTextGiven() throws Exception {
        MBSDBHelper.updateJobState(_context.getContentResolver(), JOB, DataModule.JobState.OnSite_RA);
        SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
        // Matches checklist codes whose item type is R. The first update ticks these rows with no
        // job filter, and the second requires and fills text only on this job's rows.
        String strRA = "CheckListCode IN (SELECT ChecklistCode FROM ChecklistItems WHERE ChecklistCodeType = 'R')";
        db.execSQL("UPDATE JobChecklist SET Checked = 1 WHERE " + strRA);
        db.execSQL("UPDATE JobChecklist SET TextRequired = 1, Text = ? WHERE JobNumber = ? AND " + strRA, new Object[] {"Ladder footed by site contact", Long.toString(JOB)});

        // The risk assessment screen hosts its own Signature tab, so openSwitcher works with it as
        // the host as well.
        Intent raIntent = new Intent(_context, ViewRiskAssessment.class).putExtra(ViewRiskAssessment.ExtraFields.JOB_ROW_ID, JOB);
        ViewRiskAssessment ra = Robolectric.buildActivity(ViewRiskAssessment.class, raIntent).setup().get();
        ActivityController<Error_Sig_Switcher> switcher = openSwitcher(ra, "Signature");

        SignatureTab signature = (SignatureTab) switcher.get().getCurrentActivity();
        idle();
        // With every item checked and its required text given, the signature button is enabled.
        assertTrue(signature.findViewById(R.id.btnGetSignature).isEnabled());
    }

    @Test
    public void chosenCallChargeIsShownOnceMoreWhenTheScreenIsRecreated() throws Exception {
        // One part row, DET-OPT with quantity 2, is inserted directly so the charges screen has a
        // part to list.
        ContentValues part = new ContentValues();
        part.put("JobNumber", JOB);
        part.put("ProductCode", "DET-OPT");
        part.put("QuantityUsed", 2);
        DBOpenHelper.getInstance(_context).getWritableDatabase().insert("PartsUsed", null, part);
        Intent intent = MBSFragmentActivity.createIntent(_context, DisplayCallCharges.class, JOB);
        ActivityController<DisplayCallCharges> charges = Robolectric.buildActivity(DisplayCallCharges.class, intent).setup();
        idle();
        ((Spinner) charges.get().findViewById(R.id.spnChargeSelection)).setSelection(1);
        idle();
        String strTotal = ((TextView) charges.get().findViewById(R.id.lblTotalValue)).getText().toString();

        // The recreated screen must show the same charge: its display view visible, the charge
        // description, the parts table and the same total.
        DisplayCallCharges recreated = Robolectric.buildActivity(DisplayCallCharges.class, intent).setup(stateThroughParcel(charges)).get();
        idle();
        assertEquals(View.VISIBLE, recreated._DisplayView.getVisibility());
        assertEquals("Out Of Hours Call Out Code", ((TextView) recreated.findViewById(R.id.lblChargeDescription)).getText().toString());
        assertEquals(1, ((TableLayout) recreated.findViewById(R.id.tblPartsUsed)).getChildCount());
        assertEquals(strTotal, ((TextView) recreated.findViewById(R.id.lblTotalValue)).getText().toString());
    }

    /** Starts the host's tab with the tag as the host shows it, with the host as its parent. */
    private static ActivityController<Error_Sig_Switcher> openSwitcher(TabActivity host, String strTag) {
        // The tab intent is taken from the host's spec with the given tag. The parent is set
        // before setup, so the switcher already has its host while it is being created.
        Intent tabIntent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(strTag)).getContentAsIntent();
        ActivityController<Error_Sig_Switcher> switcher = Robolectric.buildActivity(Error_Sig_Switcher.class, tabIntent);
        shadowOf(switcher.get()).setParent(host);
        return switcher.setup();
    }

    /**
     * Stops the screen and returns its saved state after a trip through a Parcel, as when the
     * system kills the process and recreates the screen from that state.
     */
    private Bundle stateThroughParcel(ActivityController<?> screen) {
        Bundle state = new Bundle();
        // Pause, save and stop, in the lifecycle order of a screen going to the background.
        screen.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle out and reading it back turns it into parcelled form, so state that
        // cannot be parcelled fails here instead of passing in memory.
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        // The test's class loader is given so that parcelable values in the bundle can be read
        // back.
        Bundle restored = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        return restored;
    }

    /**
     * What the engineer does in the job's other tabs before the customer signs: checklist and
     * replacement part texts, completion remarks and times, the mandatory form fields.
     */
    private void completeTheOtherTabs() {
        SQLiteDatabase db = DBOpenHelper.getInstance(_context).getWritableDatabase();
        String strJob = Long.toString(JOB);
        // Writes straight to the tables: text on required checklist and product checklist rows,
        // completion text on replacement parts, and "1" in every mandatory form field of the job's
        // forms.
        db.execSQL("UPDATE JobChecklist SET Text = ? WHERE JobNumber = ? AND TextRequired = 1", new Object[] {"Sounder circuit 2 replaced", strJob});
        db.execSQL("UPDATE SystemEquipProdChecklist SET Comments = ? WHERE JobNumber = ? AND TextRequired = 1", new Object[] {"Tested", strJob});
        db.execSQL("UPDATE SystemMaintReplacementParts SET CompletionText = ? WHERE JobNumber = ?", new Object[] {"Fitted", strJob});
        db.execSQL("UPDATE OnCallFormFields SET Data = ? WHERE Mandatory = 1 AND SectionID IN"
                + " (SELECT s._id FROM OnCallFormSections s JOIN OnCallForms f ON f._id = s.FormID WHERE f.JobID = ?)", new Object[] {"1", strJob});
        ContentValues completion = new ContentValues();
        completion.put("EngDesc", "Serviced floors 1-2, sounder replaced");
        // Start is two hours and end fifteen minutes before the rounded current time, so the end
        // follows the start and both lie in the past.
        completion.put("StartDateTime", MBSDateTime.getNowRounded().addMinutes(-120).toDBStorageVal());
        completion.put("EndDateTime", MBSDateTime.getNowRounded().addMinutes(-15).toDBStorageVal());
        MBSDBHelper.updateJob(_context.getContentResolver(), completion, JOB);
    }

    /**
     * LocalActivityManager as the host of Error_Sig_Switcher's views: Robolectric cannot start
     * embedded activities, so this creates each one with the group as its parent, pauses the one
     * shown before (single-activity mode), and resumes it with the group.
     */
    @Implements(LocalActivityManager.class)
    public static class ShadowLocalActivityManager {
        /**
         * The real manager, whose private mParent field is read to find the group that hosts the
         * embedded screens.
         */
        @RealObject
        private LocalActivityManager _real;
        /**
         * The embedded screen shown now. Only one is kept, so starting another one replaces it.
         */
        private ActivityController<? extends Activity> _current;
        /**
         * Whether the group is resumed. A screen started meanwhile is resumed only if this is set.
         */
        private boolean _bResumed;

        @Implementation
        protected Window startActivity(String strID, Intent intent) throws ClassNotFoundException {
            // strID is not used. Every call builds a new activity from the intent's component
            // class, with no reuse by id.
            Activity parent = ReflectionHelpers.getField(_real, "mParent");
            ActivityController<? extends Activity> previous = _current;
            _current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            ActivityController<? extends Activity> started = _current;
            shadowOf(started.get()).setParent(parent);
            ((ShadowActivityGroup) Shadow.extract(parent)).setCurrentActivity(started.get());
            // The screen shown before is paused only if it was resumed, which keeps each pause
            // matched to a resume.
            if (previous != null && _bResumed) previous.pause();
            // postCreate gets a null bundle, since screens started here are never restored from
            // saved state.
            started.create().start().postCreate(null);
            if (_bResumed) started.resume();
            return started.get().getWindow();
        }

        @Implementation
        protected void dispatchResume() {
            // Group lifecycle is forwarded to the shown screen only. Screens replaced earlier have
            // already been paused.
            _bResumed = true;
            if (_current != null) _current.resume();
        }

        @Implementation
        protected void dispatchPause(boolean bFinishing) {
            // bFinishing is ignored: the shown screen is paused but not finished.
            _bResumed = false;
            if (_current != null) _current.pause();
        }
    }
}
