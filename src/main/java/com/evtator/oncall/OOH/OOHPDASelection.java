/*
 * Lets the user assign a site and a system to an existing job. Initialisation reads the job row id
 * and an accept flag from the intent, then loads that job row through a loader. populateData fills
 * the name, address and phone fields and shows the IncorrectMASID banner when one is set. It then
 * runs the inherited site filter with the job's name, and populateSites re-runs it with blank text
 * if that first search finds nothing. Saving checks the site and system choices and asks for
 * confirmation. It then writes the choice into the job, can mark the job Accepted, queues a JSON
 * record as a mobile transaction and finishes with RESULT_OK.
 */
package com.evtator.oncall.OOH;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.siteselection.SiteSelectionAbstract;

import java.util.UUID;

import org.json.JSONObject;

public class OOHPDASelection extends SiteSelectionAbstract implements LoaderManager.LoaderCallbacks<Cursor> {

    private MBSEditText _edtName;
    private MBSEditText _edtAddress;
    private MBSEditText _edtPhone;
    /**
     * Loader id for the job row; the loader callbacks compare against it to tell this loader apart
     * from loaders handled by the base class.
     */
    private final static int LOADER_JOB  = 20;
    private final static String NEW_LINE = "\n";
    /**
     * The _id of the job row, used both as the loader's selection argument and to build the
     * JobDBItem on save.
     */
    private Long _lJobRowID;
    /**
     * When true, a successful save also moves the job to the Accepted state.
     */
    private boolean _bSetToAccepted;
    /**
     * Set by populateData just before the first filter run and cleared by populateSites, so the
     * empty-result fallback happens once per populate.
     */
    private boolean _bInitialSearch;
    private RelativeLayout _layoutIncorrectMASID;
    private TextView _lblIncorrectMASID;
    /**
     * Original label text, kept so each populate substitutes into the template rather than into
     * text already substituted by an earlier load.
     */
    private String _sIncorrectMASIDTemplate;

    protected int getContentID()
    {
        return R.layout.ooh_pda_site_selection;
    }

    private class ExtraFields
    {
        private final static String JOBID = "JOBID";
        private final static String SET_TO_ACCEPTED = "SET_TO_ACCEPTED";
    }

    /**
     * Builds the launch intent; doExtraInitialisation reads both extras back under the same keys.
     */
    public static Intent createIntent(Context context, long lJobRowID, boolean bSetToAccepted)
    {
        Intent i = new Intent(context, OOHPDASelection.class);
        i.putExtra(ExtraFields.JOBID, lJobRowID);
        i.putExtra(ExtraFields.SET_TO_ACCEPTED, bSetToAccepted);
        return i;
    }

    /**
     * Projection for the job loader; populateData reads Name, the four address lines, Postcode,
     * Telephone and IncorrectMASID from it.
     */
    private final String[] _lstJobCols =
            {
                "Name",
                "Address1",
                "Address2",
                "Address3",
                "Address4",
                "Postcode",
                "Telephone",
                "ReasonForCall",
                "JobDesc",
                "IncorrectMASID"
            };

    @Override
    protected void doExtraInitialisation() {

        // View lookup and the job loader both run only when the intent carries extras.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0 when the key is absent.
            this._lJobRowID = extras.getLong(ExtraFields.JOBID);

            this._bSetToAccepted = extras.getBoolean(ExtraFields.SET_TO_ACCEPTED, false);

            this._edtName  = (MBSEditText)this.findViewById(R.id.edtName);
            this._edtAddress  = (MBSEditText)this.findViewById(R.id.edtAddress);
            this._edtPhone  = (MBSEditText)this.findViewById(R.id.edtPhone);

            this._layoutIncorrectMASID = (RelativeLayout)this.findViewById(R.id.relIncorrectMASID);
            this._lblIncorrectMASID = (TextView)this.findViewById(R.id.lblIncorrectMASID);
            // The template is captured before any substitution, while the label still holds its
            // layout text.
            this._sIncorrectMASIDTemplate = this._lblIncorrectMASID.getText().toString();

            this._layoutIncorrectMASID.setVisibility(View.GONE);

            // The loaded cursor arrives in onLoadFinished, which routes it to populateData.
            getSupportLoaderManager().initLoader(LOADER_JOB, null, (LoaderManager.LoaderCallbacks)this);
        }
    }

    /**
     * Fills the job fields from the first row of the cursor; a null or empty cursor leaves every
     * string empty, which blanks the fields and hides the banner.
     */
    private void populateData(Cursor cur)
    {
        String strName = "";
        String strAddress = "";
        String strPhone = "";
        String strIncorrectMASID = "";
        if (MBSCursorHelper.hasRecords(cur)) {
            cur.moveToFirst();
            strName = MBSCursorHelper.getString(cur, "Name");

            StringBuilder sbAddress = new StringBuilder();
            sbAddress = addDetailPart(cur, "Address1", sbAddress);
            sbAddress = addDetailPart(cur, "Address2", sbAddress);
            sbAddress = addDetailPart(cur, "Address3", sbAddress);
            sbAddress = addDetailPart(cur, "Address4", sbAddress);
            sbAddress = addDetailPart(cur, "Postcode", sbAddress);

            strAddress = sbAddress.toString();
            strPhone = MBSCursorHelper.getString(cur, "Telephone");
            strIncorrectMASID = MBSCursorHelper.getString(cur, "IncorrectMASID");
        }
        this._edtName.setText(strName);
        // Copies the job name into the inherited site-name filter field, so the filter run below
        // searches for sites by the job's name.
        this._edtSiteName.setText(strName);
        this._edtAddress.setText(strAddress);
        this._edtPhone.setText(strPhone);
        if (strIncorrectMASID.equals("")) {
            this._layoutIncorrectMASID.setVisibility(View.GONE);
        } else {
            this._layoutIncorrectMASID.setVisibility(View.VISIBLE);
            // The ##SITEID## placeholder in the label's saved template is replaced with the job's
            // IncorrectMASID.
            String s = this._sIncorrectMASIDTemplate.replace("##SITEID##", strIncorrectMASID);
            this._lblIncorrectMASID.setText(s);
        }

        // On opening of the site selection page - use the searched for name to automatically set the filter text and select as appropriate
        // if no matches, blank out the filter text.
        this._bInitialSearch = true;
        // The filter results come back through populateSites, which checks the flag set above.
        btnFilter_Click(null);
    }

    /**
     * After the base class fills the site spinner, this handles the first search: if the job's
     * name matched no sites, the filter text is cleared and the filter runs again.
     */
    protected void populateSites(Cursor cur)
    {
        super.populateSites(cur);

        if (this._bInitialSearch)
        {
            // Clearing the flag before re-running the filter stops the second call back here from
            // clearing and filtering again.
            this._bInitialSearch = false;
            if (this._spnSites.getCount() == 0)
            {
                this._edtSiteName.setText("");
                btnFilter_Click(null);
            }
        }
    }

    /**
     * Appends one column's value if it is not empty, adding a newline only between parts; for
     * example Address1 "1 High St", empty Address2 to Address4, and Postcode "AB1" give "1 High
     * St\nAB1".
     */
    private StringBuilder addDetailPart(Cursor cur, String strColumn, StringBuilder sbBuilding)
    {
        String str = MBSCursorHelper.getString(cur, strColumn);
        if (!str.equals(""))
        {
            if (sbBuilding.length() > 0) {
                sbBuilding.append(NEW_LINE);
            }
            sbBuilding.append(str);
        }
        return sbBuilding;
    }

    @Override
    public void btnSave_Click(View view)
    {
        // The checks run in order: a selected site, then at least one system for that site, then a
        // selected system; a position of -1 means nothing is selected.
        if (this._spnSites.getSelectedItemPosition() == -1)
        {
            Toast.makeText(this, "No Site Selected", Toast.LENGTH_LONG).show();
        }
        else if (this._spnSystems.getCount() == 0)
        {
            Toast.makeText(this, "Site " + this._spnSites.getSelectedDescription() + " has no associated systems.  A job cannot be created without selecting a system. Please contact your administration department for a new database update.", Toast.LENGTH_LONG).show();
        }
        else if (this._spnSystems.getSelectedItemPosition() == -1)
        {
            Toast.makeText(this , "A system must be selected.", Toast.LENGTH_LONG).show();
        }
        else
        {
            // Created before the dialog and captured as final so the Yes handler can update the
            // same job row.
            final JobDBItem jobDB = new JobDBItem(this, this._lJobRowID);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Confirmation");
            builder.setMessage("Okay to assign current job to " + this._spnSites.getSelectedDescription() + "?");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A fresh UID is made on each confirmation and is both stored on the job and
                    // passed into the JSON record, so the two carry the same value.
                    UUID idOne = UUID.randomUUID();
                    String strUID = idOne.toString();
                    String strSiteID = _spnSites.getSelectedCode();
                    // The selected system code is parsed as an integer; a non-numeric code throws
                    // NumberFormatException here.
                    int iSystemID = Integer.valueOf(_spnSystems.getSelectedCode());
                    // save chosen site into the job record and queue it for sending to the server

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("SiteID", strSiteID);
                    contentValues.put("SystemNo", iSystemID);
                    contentValues.put("SystemDesc", _spnSystems.getSelectedDescription());
                    contentValues.put("UID", strUID);

                    // The accept step, the JSON record, the queue entry and the finish all happen
                    // only when updateJob reports success; otherwise the screen stays open with a
                    // toast.
                    if (jobDB.updateJob(contentValues)) {
                        if (_bSetToAccepted) {
                            jobDB.updateJobState(DataModule.JobState.Accepted);
                        }

                        String[] strCols = {"ReasonForCallCode", "LoggedDateTime", "JobDesc"};
                        // The job is read again after the update to get its logged time and
                        // description for the JSON record.
                        Cursor cur = jobDB.fetchJob(strCols);
                        MBSDateTime dt = MBSCursorHelper.getDateTime(cur, "LoggedDateTime");
                        String strJobDesc = MBSCursorHelper.getString(cur, "JobDesc");
                        MBSCursorHelper.closeCursor(cur);

                        ConfigurationStore cs = new ConfigurationStore(getApplicationContext());
                        ConfigurationStore.Configuration cfg = cs.getConfiguration();
                        // The API setting picks the default text encoding before the JSON is
                        // generated: "2" selects Unicode, and any other value selects ASCII.
                        if (cfg.API.compareTo("2") == 0) {
                            MBSEncryption.SetDefaultToUNICODE();
                        } else {
                            MBSEncryption.SetDefaultToASCII();
                        }
                        JSONObject recLog = MBSJSONGeneration.generateOOHMissingDetailsJSON(strUID, strSiteID, iSystemID, "", strJobDesc, dt);

                        // The record is queued under the "PDAGENCALL" type rather than sent
                        // directly.
                        MBSDBHelper.addToMobileTransactions(getContentResolver(), "PDAGENCALL", recLog);

                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(OOHPDASelection.this, "Failed to save job", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // A null listener on No just dismisses the dialog, leaving the job unchanged.
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The job loader selects one row by _id with a bound argument; any other id is passed to
        // the base class.
        if (id == LOADER_JOB) {
            String strColumns[] = _lstJobCols;

            String strJobRowID[] = {Long.toString(this._lJobRowID)};
            String strFilter = "_id = ?";
            return new CursorLoader(this, DataModule.Jobs.Uri, strColumns, strFilter, strJobRowID, null);
        } else {
            return super.onCreateLoader(id, args);
        }
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        if (loader.getId() == LOADER_JOB)
        {
            populateData(data);
        } else {
            super.onLoadFinished(loader, data);
        }
    }

    public void onLoaderReset(Loader<Cursor> loader)
    {
        if (loader.getId() == LOADER_JOB)
        {
            // On reset the fields are blanked by passing null, which populateData treats as no
            // records.
            populateData(null);
        } else {
            super.onLoaderReset(loader);
        }
    }

}
