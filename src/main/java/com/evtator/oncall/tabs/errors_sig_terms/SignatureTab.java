/*
 * Shows and records one signature (customer, engineer or risk assessment) for a job as a tab
 * hosted inside a parent activity, which must implement IErrorSigSwitcher. onCreate picks the
 * job's column names from the signature type, reads configuration to decide whether the
 * business-terms and engineer-rating controls apply, and starts loaders for the job row and the
 * rating list. fillData receives the loaded rows and fills the controls, and a snapshot of the
 * loaded values lets saveRequired detect edits. Taking a signature first saves the name, rating
 * and terms, then opens the capture form, whose image comes back through onActivityResult. Each
 * write to the job is also copied to linked jobs through JobsStore.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.mbsactivities.AbstractDataSnapshot;
import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.SignatureCaptureForm;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Many checks here use the visibility of the terms checkbox and the rating label to tell whether
 * those features apply, so setComponentsVisibleState must run before data is filled or saved.
 */
public class SignatureTab extends MBSFragmentActivity implements View.OnClickListener {
    
    /**
     * Stays Customer unless the launching extras name another type.
     */
    protected SignatureType _sigType = SignatureType.Customer;
    
    private Button _btnGetSig;
    private Button _btnClearSig;
    private Button _btnViewTerms;
    private Button _btnViewCharges;
    
    private ImageView _imgSig;
    
    private TextView _lblSigName;
    private TextView _lblEngRating;
    private TextView _lblEngRatingTaken;
    
    private MBSEditText _edtSigName; 
    private MBSReferenceSpinner _cbxEngRating;
    
    private CheckBox _chkTermsAccepted;

    /**
     * Values shown when the job was last loaded; null until fillJobData has run, which keeps
     * saveRequired false.
     */
    private DataSnapshot _initialValues;

    private IErrorSigSwitcher _interface;
    
    /**
     * Request code for the signature capture form, matched in onActivityResult.
     */
    public final static int REQ_GET_SIG = 2;
    
    /**
     * Job column names for the image, the signer's name and the signing time, set in onCreate from
     * the signature type.
     */
    private String _strSignatureFileField; 
    private String _strSignatureNameField;
    private String _strSignedDateTimeField;
    
    /**
     * Columns requested by the job loader: the three signature columns plus the optional terms and
     * rating columns.
     */
    private String[] _lstColumns; 
    
    private Cursor _curEngRatings = null;
    
    private boolean _bBusinessTermsEnabled; // Does customer have business terms
    private boolean _bRatingsRequired; // are ratings required
    
    /**
     * Loader ids that fillData switches on to tell the job row from the rating list.
     */
    protected static final int LOADER_JOB = 10;
    protected static final int LOADER_RATINGS = 20;
    
    public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
        public final static String SIGNATURE_TYPE = "Signature_Type";
    }
    
    /**
     * Last job record passed to fillJobData; a reload with an equal record is ignored so edits on
     * screen are kept.
     */
    private MBSRecord _existingRecord;

    public enum SignatureType { RiskAssessment, Customer, Engineer, Form, TimeSheet }
    
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        // The layout is inflated through the parent activity's inflater with no root view, since
        // this tab runs inside that parent.
        LayoutInflater bli = LayoutInflater.from(getParent());
        View view = bli.inflate(R.layout.signature_tab, null); 
        setContentView(view);
        setRootView(R.id.SignatureTabRootView);

        // The parent must implement IErrorSigSwitcher; a failed cast is rethrown naming the
        // parent, so the tab fails at creation instead of on the first button press.
        try {
            this._interface = (IErrorSigSwitcher) getParent();
        } catch (ClassCastException e) {
            throw new ClassCastException(getParent().toString()
                    + " must immplement " + IErrorSigSwitcher.class.toString());
        }

        this._imgSig = (ImageView) findViewById(R.id.imgSignature);
        this._btnGetSig = (Button) findViewById(R.id.btnGetSignature);
        this._btnClearSig = (Button) findViewById(R.id.btnClearSignature);
        this._lblSigName = (TextView) findViewById(R.id.lblSigName);
        this._edtSigName = (MBSEditText) findViewById(R.id.edtSigName);
        this._lblEngRating = (TextView) findViewById(R.id.lblEngRating);
        this._cbxEngRating = (MBSReferenceSpinner) findViewById(R.id.cbxEngRating);
        this._lblEngRatingTaken = (TextView) findViewById(R.id.lblEngRatingTaken);
        this._chkTermsAccepted = (CheckBox) findViewById(R.id.chkTerms);
        this._btnViewTerms = (Button) findViewById(R.id.btnViewTerms);
        this._btnViewCharges = (Button) findViewById(R.id.btnViewCharges);

        this._btnGetSig.setOnClickListener(this);
        this._btnClearSig.setOnClickListener(this);
        this._btnViewTerms.setOnClickListener(this);
        this._btnViewCharges.setOnClickListener(this);
        
        // Choosing a rating hides the spinner and shows the "taken" label in its place; with no
        // selection the spinner shows again.
        this._cbxEngRating.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                _cbxEngRating.setVisibility(View.INVISIBLE);
                _lblEngRatingTaken.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                _cbxEngRating.setVisibility(View.VISIBLE);
                _lblEngRatingTaken.setVisibility(View.INVISIBLE);
            }
        });

        // Without extras no column names are set and no loader starts, so the tab stays empty.
        if (this._extras != null) {
            
            if (this._extras.containsKey(ExtraFields.SIGNATURE_TYPE)) {
                this._sigType = (SignatureType) this._extras.get(ExtraFields.SIGNATURE_TYPE);
            }
          
            switch (this._sigType) {
            case RiskAssessment:
                this._strSignatureFileField = "RiskAssessSignature";
                this._strSignatureNameField = "RiskAssessSignatureName";
                this._strSignedDateTimeField = "RiskAssessSignedDateTime";

                this._lblSigName.setText(R.string.SigTab_strrisk_assessor_name);
                
                this._bBusinessTermsEnabled = false;
                this._bRatingsRequired = false;
                break;
            case Engineer:
                this._strSignatureFileField = "EngineerSignature";
                this._strSignatureNameField = "EngineerSignatureName";
                this._strSignedDateTimeField = "EngineerSignedDateTime";

                this._lblSigName.setText(R.string.SigTab_strengineer_name);
                
                this._bBusinessTermsEnabled = false;
                this._bRatingsRequired = false;
                break;
            // Customer, Form and TimeSheet all fall here, sharing the customer columns; only this
            // branch reads configuration, so the other two types never show terms or ratings.
            default:
                this._strSignatureFileField = "Signature";
                this._strSignatureNameField = "SignatureName";
                this._strSignedDateTimeField = "SignedDateTime";

                this._lblSigName.setText(R.string.SigTab_strcustomer_name);
                checkTermsAndRatingsRequired();
                break;
            }
        
            // For example, a customer tab with both options forced requests five columns:
            // Signature, SignatureName, SignedDateTime, BusinessTermsAccepted and EngineerRating.
            ArrayList<String> lstCols = new ArrayList<String>();
            lstCols.add(this._strSignatureFileField); 
            lstCols.add(this._strSignatureNameField);
            lstCols.add(this._strSignedDateTimeField);
            
            if (this._bBusinessTermsEnabled) {
                lstCols.add("BusinessTermsAccepted");
            }
            
            if (this._bRatingsRequired) {
                lstCols.add("EngineerRating");
            }
            
            // Passing a zero-length array makes toArray allocate one of the list's size.
            this._lstColumns = new String[0];
            this._lstColumns = lstCols.toArray(this._lstColumns);
            
            // Visibility is set before BindSpinner because BindSpinner checks the rating label's
            // visibility to decide whether to load ratings.
            setComponentsVisibleState();
            BindSpinner();
            initJobLoader(LOADER_JOB, _lRowID, _lstColumns);
        }

    }
    
    /**
     * Reads the two flags from the configuration table that decide whether a customer must accept
     * business terms and give an engineer rating; the cursor is closed before returning.
     */
    private void checkTermsAndRatingsRequired() {
        String[] columns = new String[] { "Force_TAndC", "Force_EngineerRatings" };
        Cursor curConfig = MBSDBHelper.fetchRecords(getContentResolver(), 
                                                     DataModule.Configuration.Uri, 
                                                     columns, 
                                                     null, null, null);
        this._bBusinessTermsEnabled = MBSCursorHelper.getBoolean(curConfig, "Force_TAndC");
        this._bRatingsRequired = MBSCursorHelper.getBoolean(curConfig, "Force_EngineerRatings");
        
        curConfig.close();
    }

    private void BindSpinner() {
        // The rating list loads only when ratings are shown and no rating cursor is held; rows are
        // sorted by Code.
        if (this._lblEngRating.getVisibility() == View.VISIBLE && _curEngRatings == null) {
            String[] columns = new String[] { "_id", "Code", "Description" };
            
            this.initLoader(LOADER_RATINGS, DataModule.EngineerRatings.Uri, 
                             columns, null, null, "Code");
        }
        
    }
    
    /**
     * With img true a signature already exists, so only Clear is offered and the name, terms and
     * rating are locked; otherwise the image is hidden, Get is offered and the inputs follow
     * whether the form is enabled.
     */
    private void setComponentsReadOnly(boolean img) {

        if (img) {
            this._btnClearSig.setVisibility(View.VISIBLE);
            this._btnGetSig.setVisibility(View.INVISIBLE);
            this._edtSigName.setEnabled(false);
            this._chkTermsAccepted.setEnabled(false);
            this._cbxEngRating.setEnabled(false);
        } else {
            this._imgSig.setVisibility(View.INVISIBLE);
            this._btnClearSig.setVisibility(View.INVISIBLE);
            this._btnGetSig.setVisibility(View.VISIBLE);
            this._edtSigName.setEnabled(_bFormEnabled);
            this._chkTermsAccepted.setEnabled(_bFormEnabled);
            this._cbxEngRating.setEnabled(_bFormEnabled);
        }
    }
    
    @Override
    public void onResume() {
        // Visibility is reapplied each time the tab returns to the front, before the base class
        // resumes.
        setComponentsVisibleState();
        super.onResume();  
    }
    
    private void setComponentsVisibleState() {
        int vis;
        
        if (this._bBusinessTermsEnabled) {
            vis = View.VISIBLE;
        } else {
            vis = View.GONE;
        }
        this._chkTermsAccepted.setVisibility(vis);

        this._btnViewTerms.setVisibility(vis);
        
        // View Charges shows only on customer tabs whose configuration has a call-out VAT code;
        // for example codes 0 and 3 sum to 3, so it shows, while 0 and 0 hide it.
        if (this._sigType == SignatureType.Customer) {
            String[] columns = new String[] { "InHoursCallOutVATCode", "OOHCallOutVATCode" };
            Cursor curConfig = MBSDBHelper.fetchRecords(getContentResolver(), 
                    DataModule.Configuration.Uri, 
                    columns, 
                    null, null, null);
            
            boolean bHasAnyVAT = MBSCursorHelper.getInt(curConfig, "InHoursCallOutVATCode") 
                               + MBSCursorHelper.getInt(curConfig, "OOHCallOutVATCode") > 0;
            curConfig.close();
            
            if (bHasAnyVAT) {
                this._btnViewCharges.setVisibility(View.VISIBLE);
            }
            else {
                this._btnViewCharges.setVisibility(View.GONE);
            }
        }
        else { // don't show view charges if not customer sig tab
            this._btnViewCharges.setVisibility(View.GONE);
        }
        
        // When ratings apply the spinner starts visible and the "taken" label hidden; the
        // selection listener then swaps them.
        if (this._bRatingsRequired) {
            this._cbxEngRating.setVisibility(View.VISIBLE);
            this._lblEngRatingTaken.setVisibility(View.INVISIBLE);
            this._lblEngRating.setVisibility(View.VISIBLE);
        } else {
            this._cbxEngRating.setVisibility(View.GONE);
            this._lblEngRating.setVisibility(View.GONE);
            this._lblEngRatingTaken.setVisibility(View.GONE);
        }
        
    }

    /**
     * Checks run in order terms, rating, name; only the first failure is reported, as a long
     * toast, and false stops the signature from being taken.
     */
    private boolean OkToTakeSig() {
        String res = "";
        boolean bOK = true;
        
        if (this._chkTermsAccepted.getVisibility() == View.VISIBLE && !this._chkTermsAccepted.isChecked()) {
            res = "You must accept the business terms before a signature can be taken.";
            bOK = false;
        }
        
        // INVALID_ROW_ID means no rating is selected; this check applies only when the rating
        // label is visible.
        if (bOK && this._lblEngRating.getVisibility() == View.VISIBLE && this._cbxEngRating.getSelectedItemId() == AdapterView.INVALID_ROW_ID) {
            res = "An engineer rating must be given before signature can be taken.";
            bOK = false;
        }
        
        // The name is trimmed, so one made only of spaces counts as missing.
        if (bOK && this._edtSigName.getText().toString().trim().equalsIgnoreCase("")) {
            res = "A name must be given before a signature can be taken.";
            bOK = false;
        }

        if (!bOK) {
            Toast.makeText(this, res, Toast.LENGTH_LONG).show();
        }

        return bOK;

    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture or missing data leaves the job untouched; otherwise the bytes in the
        // IMAGE extra are stored under this tab's columns with the current time.
        if (requestCode == REQ_GET_SIG && resultCode == RESULT_OK && data != null) {

            byte[] sig_in_bytes = data.getByteArrayExtra("IMAGE");
            
            saveSignature(this.getContentResolver(), this.getApplicationContext(),
                          _lRowID,  
                          this._strSignatureFileField, 
                          this._strSignedDateTimeField,
                          sig_in_bytes);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the name, plus the rating and terms only when their controls are shown, then copies
     * the name, rating and terms to linked jobs; the image itself is written by saveSignature
     * instead.
     */
    @Override
    protected boolean saveRecord() {

        ContentValues newVals = new ContentValues();

        newVals.put(this._strSignatureNameField, this._edtSigName.getText().toString());
        
        if (this._lblEngRating.getVisibility() == View.VISIBLE) {
            newVals.put("EngineerRating", this._cbxEngRating.getSelectedCode());
        }
        
        if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
            newVals.put("BusinessTermsAccepted", this._chkTermsAccepted.isChecked());
        }

        // The result of the job update is what is returned, even though the linked-job copies run
        // after it.
        boolean bRes = MBSDBHelper.updateJob(getContentResolver(), newVals, this._lRowID);
        
        JobsStore jd = new JobsStore(this);
        
        if (this._strSignatureFileField == "RiskAssessSignature") {
            jd.copyRASignatureNameToLinkedJobs(this._lRowID);
        } else if (this._strSignatureFileField == "EngineerSignature") {
            jd.copyEngineerSignatureNameToLinkedJobs(this._lRowID);
        } else if (this._strSignatureFileField == "Signature") {
            jd.copyCustomerSignatureNameToLinkedJobs(this._lRowID);
        }
        if (this._lblEngRating.getVisibility() == View.VISIBLE) {
            jd.copyEngineerRatingsToLinkedJobs(this._lRowID);
        }
        if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
            jd.copyBusinessTermsToLinkedJobs(this._lRowID);
        }
        return bRes;
    }

    @Override
    protected boolean saveRequired() {
        // Hidden controls count as an empty rating and unaccepted terms, the same defaults
        // fillJobData records, so hidden fields never register as a change.
        String strEngRating = "";
        boolean bTermsAccepted = false;
        
        if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
            bTermsAccepted = this._chkTermsAccepted.isChecked();
        }
        String strName = this._edtSigName.getText().toString();
        
        if (this._lblEngRating.getVisibility() == View.VISIBLE) {
            strEngRating = this._cbxEngRating.getSelectedCode();
        }
        boolean bRet = false;
        
        // Before any job row has loaded there is nothing to compare against, so no save is
        // reported as needed.
        if (this._initialValues != null) {
            bRet = !this._initialValues.equals(new DataSnapshot(strName, strEngRating, bTermsAccepted));
        }
        
        return bRet;
    }

    /**
     * Risk-assessment tabs are enabled only on site in the risk-assessment state with no
     * assessments outstanding; engineer and customer tabs stay enabled, and Form or TimeSheet
     * throw.
     */
    @Override
    public boolean checkFormEnabled() {
        boolean bEnabled = true;
        switch (this._sigType) {
        case RiskAssessment:
            bEnabled = checkRAEnabledState();
            break;
        case Engineer:
        case Customer:
            this._jobDB.getJobState();
            break;
        default:
            throw new InvalidParameterException("Invalid SignatureType [" + this._sigType.toString() + "] in SignatureTab.checkFormEnabled"); 
        }
        
        return bEnabled;
    }

    /**
     * The outstanding-assessment query runs only when the job state already matches, so other
     * states skip it.
     */
    private boolean checkRAEnabledState() { 
        boolean bEnabled = _jobDB.getJobState() == DataModule.JobState.OnSite_RA;
        
        if (bEnabled) {
            JobsStore jd = new JobsStore(this);
            bEnabled = !jd.anyOutstandingRiskAssessments(this._lRowID);
        }
        
        return bEnabled;
    }
    
    @Override
    protected void enableForm(boolean blnEnabled) {
        this._edtSigName.setEnabled(blnEnabled);
        this._cbxEngRating.setEnabled(blnEnabled);
        this._chkTermsAccepted.setEnabled(blnEnabled);
        this._btnViewTerms.setEnabled(blnEnabled);
        this._btnGetSig.setEnabled(blnEnabled);
        this._btnClearSig.setEnabled(blnEnabled);
    }

    @Override
    public void onClick(View v) {
        Cursor cur;
        MBSDateTime startTime = null;
        MBSDateTime endTime = null;
        String strCustSigNotice = "";

        // Taking a signature saves the current entries first, so a failed save stops the capture
        // form from opening.
        if (v.getId() == R.id.btnGetSignature) {
            if (OkToTakeSig()) {
                _interface.returnToCurrentView();
                if (saveRecord()) {
                    // Job start and end times go to the capture form for customer and engineer
                    // signatures; customers also get the notice tied to the job's fault group,
                    // otherwise both times stay null and the notice empty.
                    if (_sigType == SignatureType.Customer || _sigType == SignatureType.Engineer) {
                        String[] columns = new String[] { "StartDateTime", "EndDateTime", "FaultGroup" };
                        cur = _jobDB.fetchJob(columns);
                        startTime = MBSCursorHelper.getTime(cur, "StartDateTime");
                        endTime = MBSCursorHelper.getTime(cur, "EndDateTime");
                        if (_sigType == SignatureType.Customer)
                            strCustSigNotice = getCustSigNoticeForFaultGroup(MBSCursorHelper.getString(cur,"FaultGroup"));
                        MBSCursorHelper.closeCursor(cur);
                    }
                    Intent intent = SignatureCaptureForm.createIntent(this, _sigType, startTime, endTime, strCustSigNotice);
                    // The form is started from the parent activity, with REQ_GET_SIG marking the
                    // result.
                    getParent().startActivityForResult(intent, REQ_GET_SIG);
                }
            }
        } else if (v.getId() == R.id.btnClearSignature) {
            // Clearing empties the image, name and signing time, and resets terms and rating only
            // where those controls are shown.
            ContentValues vals = new ContentValues();
            vals.put(_strSignatureFileField, (byte[]) null);
            vals.put(_strSignatureNameField, "");
            vals.put(_strSignedDateTimeField, "");
            if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
                vals.put("BusinessTermsAccepted", false);
            }

            if (this._lblEngRating.getVisibility() == View.VISIBLE) 
            {
                vals.put("EngineerRating", "");
            }
            // Clearing a customer signature also clears the engineer's signature, name and time on
            // the job.
            if (this._sigType == SignatureType.Customer) {
                vals.put("EngineerSignature", (byte[])null);
                vals.put("EngineerSignatureName", "");
                vals.put("EngineerSignedDateTime", "");
            }        
            
            JobsStore jd = new JobsStore(this);
            
            // The job is updated before the copies below, so linked jobs receive the cleared
            // values.
            MBSDBHelper.updateJob(getContentResolver(), vals, this._lRowID);
            if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
                jd.copyBusinessTermsToLinkedJobs(this._lRowID);
            }

            if (this._lblEngRating.getVisibility() == View.VISIBLE) {
                jd.copyEngineerRatingsToLinkedJobs(this._lRowID);
            }
            
            // Each type copies to linked jobs exactly the columns it cleared; customer tabs also
            // copy the engineer columns cleared above.
            if (this._sigType == SignatureType.Customer) {
                jd.copyCustomerSignatureToLinkedJobs(this._lRowID);
                jd.copyCustomerSignatureNameToLinkedJobs(this._lRowID);
                jd.copyEngineerSignatureNameToLinkedJobs(this._lRowID);
                jd.copyEngineerSignatureToLinkedJobs(this._lRowID);
            } else if (this._sigType == SignatureType.Engineer) {
                jd.copyEngineerSignatureNameToLinkedJobs(this._lRowID);
                jd.copyEngineerSignatureToLinkedJobs(this._lRowID);
            } else if (_sigType == SignatureType.RiskAssessment) {
                jd.copyRASignatureToLinkedJobs(this._lRowID);
                jd.copyRASignatureNameToLinkedJobs(this._lRowID);
            }
        } else if (v.getId() == R.id.btnViewTerms) {
            this._interface.showBusinessTerms();
        } else if (v.getId() == R.id.btnViewCharges) {
            this._interface.returnToCurrentView();
            Intent i = createIntent(this, DisplayCallCharges.class, _lRowID);
            startActivity(i);
        } 
    }

    
    /**
     * An empty fault-group code skips the lookup; with no matching FaultGroups row the notice
     * stays empty.
     */
    private String getCustSigNoticeForFaultGroup(String strFG) {
        String res = "";

        if (!strFG.equals("")) {
            String[] columns = 
                    new String[] { "OnCallSignatureNotice" };
            
            String where = "Code = ?";
            String[] whereargs = new String[] { strFG };

            Cursor cur = MBSDBHelper.fetchRecords(getContentResolver(), DataModule.FaultGroups.Uri, columns, where, whereargs, null);
            
            if (MBSCursorHelper.hasRecords(cur)) {
                cur.moveToFirst();
                res = MBSCursorHelper.getString(cur, "OnCallSignatureNotice");
            }
            MBSCursorHelper.closeCursor(cur);
        }

        return res;
    }
    
    /**
     * Called with the id of the loader whose data arrived; LOADER_RATINGS fills the spinner using
     * Code as key and Description as text.
     */
    @Override
    protected void fillData(int id, Cursor cur) {
        switch (id) {
        case LOADER_RATINGS:
            _cbxEngRating.setUpSpinner(cur, "Code", "Description");
            break;
        case LOADER_JOB:
        	MBSRecord rec = new MBSRecord(cur);
        	// The job form is refilled only when the record differs from the last one filled, so a
        	// repeated load does not overwrite edits in progress.
        	if (!rec.equals(_existingRecord)) {
        		fillJobData(cur);
        		_existingRecord = rec;
        	}
        	break;
    	}
    }
        
    /**
     * An empty cursor leaves every control and the snapshot as they were; otherwise the name,
     * terms and rating are read, the latter two only when their controls are visible.
     */
    private void fillJobData(Cursor cur) {
        boolean bTermsAccepted = false;
        String strEngRating = "";
        
        if (MBSCursorHelper.hasRecords(cur)) {
            cur.moveToFirst();
            String strName = MBSCursorHelper.getString(cur, this._strSignatureNameField);
            
            if (this._chkTermsAccepted.getVisibility() == View.VISIBLE) {
                bTermsAccepted = MBSCursorHelper.getBoolean(cur, "BusinessTermsAccepted");
                
                this._chkTermsAccepted.setChecked(bTermsAccepted);
            }
            
            if (this._lblEngRating.getVisibility() == View.VISIBLE) {
                strEngRating = MBSCursorHelper.getString(cur, "EngineerRating");
                
                this._cbxEngRating.setSelectionByCode(strEngRating);
            }
            
            this._edtSigName.setText(strName);

            // The stored image decides both whether it is shown and, through
            // setComponentsReadOnly, whether the inputs stay editable.
            Bitmap bmp = MBSCursorHelper.GetBitmap(cur, this._strSignatureFileField);

            if (bmp != null) {
                this._imgSig.setImageBitmap(bmp);
                this._imgSig.setVisibility(View.VISIBLE);
            } else {
                this._imgSig.setVisibility(View.INVISIBLE);
            }
            
            // Recorded after the controls are set, so saveRequired compares later edits against
            // exactly what was loaded.
            this._initialValues = new DataSnapshot(strName, strEngRating, bTermsAccepted);
            this.setComponentsReadOnly(bmp != null);
        }
    }  
    
    /**
     * Maps a signature type to its image and time columns for callers outside this tab; Form and
     * TimeSheet have no columns and throw.
     */
    public static void saveSignature(ContentResolver cr, Context context, 
             long jobid, SignatureType sigType, byte[] sig_in_bytes) {
        String filefld = null;
        String datefld = null;
        
        switch (sigType) {
        case RiskAssessment:
            filefld = "RiskAssessSignature";
            datefld = "RiskAssessSignedDateTime";
            break;
        case Engineer:
            filefld = "EngineerSignature";
            datefld = "EngineerSignedDateTime";
            break;
        case Customer:
            filefld = "Signature";
            datefld = "SignedDateTime";
            break;
        default:
            throw new InvalidParameterException("Invalid parameter [" + sigType.toString() + "] in saveSignature");
            
        }
        saveSignature(cr, context, jobid, filefld, datefld, sig_in_bytes);

    }
    
    /**
     * Stores the image, stamps the signing time with the current rounded time, then copies the
     * image to linked jobs; the signer's name column is not written here.
     */
    public static void saveSignature(ContentResolver cr, Context context, 
                          long jobid, String filefld,
                          String datefld, byte[] sig_in_bytes) {

        MBSDBHelper.saveSignatureFile(cr, jobid, filefld, sig_in_bytes);

        ContentValues vals = new ContentValues();
        vals.put(datefld, MBSDateTime.getNowRounded().toDBStorageVal());
        MBSDBHelper.updateJob(cr, vals, jobid);

        JobsStore jd = new JobsStore(context);
        
        if (filefld == "RiskAssessSignature") {
            jd.copyRASignatureToLinkedJobs(jobid);
        } else if (filefld == "Signature") {
            jd.copyCustomerSignatureToLinkedJobs(jobid);
        } else if (filefld == "EngineerSignature") {
            jd.copyEngineerSignatureToLinkedJobs(jobid);
        }
    }  
    
    /**
     * Holds the name, rating and terms values that saveRequired compares; privateEquals needs all
     * three to match.
     */
    private class DataSnapshot extends AbstractDataSnapshot<DataSnapshot> {

        private String _strName;
        private String _strEngRating;
        private boolean _bTermsAccepted;
        
        public DataSnapshot(String strName, String strEngRating, boolean bTermsAccepted) {
            this._strName = strName;
            this._strEngRating = strEngRating;
            this._bTermsAccepted = bTermsAccepted;
        }
        
        @Override
        public boolean privateEquals(DataSnapshot ds) {
            return this._strName.equals(ds._strName) &&
                         this._strEngRating.equals(ds._strEngRating) &&
                         this._bTermsAccepted == ds._bTermsAccepted;
        }
        
    }

	/**
	 * Undo forgets the last record, so the next job load refills the form even when the stored
	 * data is unchanged, replacing unsaved edits.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.mniUndo:
        	this._existingRecord = null;
        }
		return super.onOptionsItemSelected(item);
	}

}
