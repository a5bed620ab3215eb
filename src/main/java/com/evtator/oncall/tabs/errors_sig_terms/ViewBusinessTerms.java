/*
 * Shows the configured terms-and-conditions text and, when a job row id was passed in, a checkbox
 * recording whether that job's business terms were accepted. onCreate always starts the
 * configuration loader, and starts the job loader only when a job row exists. fillData sends each
 * loader result, by id, to its populate method. The checkbox and OK button stay disabled until the
 * job data arrives; that same step takes the snapshot saveRequired compares against. saveRecord
 * writes the checkbox to the job and, only on success, copies the value to linked jobs.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evtator.mbsactivities.AbstractDataSnapshot;
import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;

import java.security.InvalidParameterException;

public class ViewBusinessTerms extends MBSFragmentActivity {

    /**
     * Loader ids that fillData switches on; any other id makes fillData throw.
     */
    private static final int LOADER_JOB = 0;
    private static final int LOADER_CONFIG = 1;

    public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
        /**
         * When this extra is false, the checkbox and OK button are hidden; an absent extra counts
         * as true, so both show by default.
         */
        public static final String SHOW_CHECK = "ShowCheck";
    }

    /**
     * Stays null until populateJobData runs, and saveRequired reports no change while it is null,
     * so nothing is saved before the job data loads or when there is no job row.
     */
    private DataSnapshot _initialValues;
    private EditText _edtBusinessTerms;
    private CheckBox _chkTermsAccepted;
    private Button _btnOK;
    /**
     * Left null when the parent is not an IErrorSigSwitcher, because the failed cast is caught and
     * ignored.
     */
    private IErrorSigSwitcher _interface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_business_terms);

        setRootView(R.id.BusinessTermsRootView);

        try {
            //the parent activity is expected to implement IErrorSigSwitcher
            _interface = (IErrorSigSwitcher) this.getParent();
        } catch (ClassCastException e) {
        }

        _edtBusinessTerms = (EditText) findViewById(R.id.edtBusinessTerms);
        _chkTermsAccepted = (CheckBox) findViewById(R.id.chkTermsAccepted);
        _btnOK = (Button) findViewById(R.id.btnOk);

        // Only populateJobData re-enables these, so with no job row (no job loader) they stay
        // disabled.
        _chkTermsAccepted.setEnabled(false);
        _btnOK.setEnabled(false);

        if (_extras != null) {
            if (!_extras.getBoolean(ExtraFields.SHOW_CHECK, true)) {
                _chkTermsAccepted.setVisibility(View.GONE);
                _btnOK.setVisibility(View.GONE);
            }
        }

        String[] projection;

        projection = new String[]{
                "Terms_and_Conditions"
        };

        // The terms text is loaded whether or not a job row was passed.
        initLoader(LOADER_CONFIG, DataModule.Configuration.Uri, projection, null, null, null);

        //-1000 means there is no job row
        if (_lRowID != ROWID_NOT_PASSED) {
            projection = new String[]{
                    "BusinessTermsAccepted"
            };

            initJobLoader(LOADER_JOB, _lRowID, projection);
        }
    }

    /**
     * Hands control to the parent activity so it can switch to its signature view.
     */
    public void btnClick(View view) {
        _interface.showSigView();
    }

    @Override
    protected void fillData(int id, Cursor cursor) {
        switch (id) {
            case LOADER_CONFIG:
                populateConfigData(cursor);
                break;
            case LOADER_JOB:
                populateJobData(cursor);
                break;
            default:
                throw new InvalidParameterException("Unhandled LoaderID[" + id + "] in ViewBusinessTerms.fillData");
        }
    }

    /**
     * Enables the controls even when the cursor has no row, leaving the checkbox at its current
     * state. The snapshot records what is shown, so an untouched checkbox means no save is
     * required.
     */
    private void populateJobData(Cursor cursor) {
        if (MBSCursorHelper.cursorOpen(cursor)) {
            cursor.moveToFirst();

            _chkTermsAccepted.setChecked(MBSCursorHelper.getBoolean(cursor, "BusinessTermsAccepted"));
        }

        _chkTermsAccepted.setEnabled(true);
        _btnOK.setEnabled(true);

        _initialValues = new DataSnapshot(_chkTermsAccepted.isChecked());
    }

    private void populateConfigData(Cursor cursor) {
        if (MBSCursorHelper.cursorOpen(cursor)) {
            cursor.moveToFirst();

            _edtBusinessTerms.setText(MBSCursorHelper.getString(cursor, "Terms_and_Conditions"));
        }
    }

    @Override
    protected boolean saveRecord() {
        // Without a job row there is nothing to write, and true lets the save count as successful.
        if (_lRowID == ROWID_NOT_PASSED) {
            return true;
        }

        ContentValues cv = new ContentValues();

        cv.put("BusinessTermsAccepted", _chkTermsAccepted.isChecked());

        boolean savedSuccessfully = _jobDB.updateJob(cv);

        // Linked jobs are updated only after this job's own update succeeded, so a failed write
        // leaves them unchanged.
        if (savedSuccessfully) {
            new JobsStore(this).copyBusinessTermsToLinkedJobs(_lRowID);
        }

        return savedSuccessfully;
    }

    @Override
    protected boolean saveRequired() {
        if (_initialValues != null)
            return !(_initialValues.equals(new DataSnapshot(_chkTermsAccepted.isChecked())));
        else
            return false;
    }

    @Override
    public boolean checkFormEnabled() {
        // The form is editable only for a real job row whose customer has not yet signed.
        if (_lRowID == ROWID_NOT_PASSED) {
            return false;
        }

        return !_jobDB.isCustSigned();
    }

    @Override
    protected void enableForm(boolean isEnabled) {
        // Disabling hides the checkbox. Enabling shows it again only if SHOW_CHECK was not false,
        // so a hidden checkbox stays hidden. The OK button is not touched here.
        if (!isEnabled) {
            _chkTermsAccepted.setVisibility(View.GONE);
        } else if (_extras == null || _extras.getBoolean(ExtraFields.SHOW_CHECK, true)) {
            _chkTermsAccepted.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the accepted flag. privateEquals compares only that flag, which is all saveRequired
     * needs to detect a change.
     */
    private class DataSnapshot extends AbstractDataSnapshot<DataSnapshot> {

        private final boolean _bTermsAccepted;

        public DataSnapshot(boolean bTermsAccepted) {
            _bTermsAccepted = bTermsAccepted;
        }

        @Override
        public boolean privateEquals(DataSnapshot other) {
            return this._bTermsAccepted == other._bTermsAccepted;
        }
    }
}
