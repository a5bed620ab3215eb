/*
 * Shows a job's site and contact details and the site's account balance, and leaves only the
 * docket email address editable. onCreate binds the views and starts the job loader. fillData
 * sends job cursors to fillJobData, which starts a second loader keyed by the site ID for the
 * balance and the credit-withdrawn flag. _existingRecord, built from the last job cursor, stops
 * the form being refilled when the job data has not changed, and it is also the baseline for
 * saveRequired. saveRecord checks the semicolon-separated email list before writing it to the job.
 */
package com.evtator.oncall.tabs.site;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.SitesContentProvider;

public class SiteTab extends MBSFragmentActivity {
	/*************************/
	/*  Private Constant(s)  */
	/*************************/
	private static final int JOB_LOADER =0;
	/**
	 * Two loader IDs let fillData tell job cursors apart from site cursors.
	 */
	private static final int SITE_LOADER=1;
	/***************************/
	/*  Private Field(s)       */
	/***************************/
	private MBSEditText _edtSiteID;
	private MBSEditText _edtName;
	private MBSEditText _edtAdd1;
	private MBSEditText _edtAdd2;
	private MBSEditText _edtAdd3;
	private MBSEditText _edtAdd4;
	private MBSEditText _edtPostcode;
	private MBSEditText _edtContact;
	private MBSEditText _edtSiteTel;
	private MBSEditText _edtMobileTel;
	private MBSEditText _edtContactTel;
	private MBSEditText _edtDocketEmail;
	
	private MBSEditText _edtBalance;
	private MBSEditText _edtCreditWithdrawn;
	
	/**
	 * Null until the first job load, and reset to null on Undo so that the next job cursor refills
	 * the form.
	 */
	private MBSRecord _existingRecord = null;
	
	/**
	 * DocketEmailAddress must stay in this list, because saveRequired reads it back from
	 * _existingRecord.
	 */
	private final String[] _lstJobColumns = {
			"SiteID", "Name", "Address1",
			"Address2", "Address3", "Address4", 
			"Postcode", "Contact", "Telephone", 
			"MobileTelNumber", "ContactTel", "DocketEmailAddress"
			};
	private final String[] _lstSiteColumns = {"AmountDue",
			                                  "CreditWithdrawn"
											 };
	/***********************************/
    /*  Overridden OnCall Base Methods */
	/***********************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.site_tab);
		setRootView(R.id.SiteRootView);
		
		_edtSiteID = (MBSEditText)findViewById(R.id.SiteIDData);
		_edtName = (MBSEditText)findViewById(R.id.NameData);
		_edtAdd1 = (MBSEditText)findViewById(R.id.Address1Data);
		_edtAdd2 = (MBSEditText)findViewById(R.id.Address2Data);
		_edtAdd3 = (MBSEditText)findViewById(R.id.Address3Data);
		_edtAdd4 = (MBSEditText)findViewById(R.id.Address4Data);
		_edtPostcode = (MBSEditText)findViewById(R.id.PostcodeData);
		_edtContact = (MBSEditText)findViewById(R.id.ContactData);
		_edtSiteTel = (MBSEditText)findViewById(R.id.SiteTelData);
		_edtMobileTel = (MBSEditText)findViewById(R.id.MobileTelData);
		_edtContactTel = (MBSEditText)findViewById(R.id.ContactTelData);
		_edtDocketEmail = (MBSEditText)findViewById(R.id.DocketEmailData);
		_edtBalance = (MBSEditText)findViewById(R.id.AccountBalanceData);
		_edtCreditWithdrawn = (MBSEditText)findViewById(R.id.CreditWithdrawnData);
		// Only the job loader starts here; the site loader needs the SiteID that the job cursor
		// supplies.
		initJobLoader(JOB_LOADER, _lRowID, _lstJobColumns);
	}
	
	@Override
	protected void fillData(int iID, Cursor cur) {
		if (iID == JOB_LOADER) {
			MBSRecord thisRecord = new MBSRecord(cur);
			// Only refill the form when the job record has changed.
			if(!thisRecord.equals(_existingRecord)) {
				fillJobData(cur);
				// Stored after filling, so a later delivery of an unchanged job row skips
				// fillJobData and leaves the user's email edits in place.
				_existingRecord = thisRecord;
			}
		}
		else if (iID == SITE_LOADER) {
			fillSiteData(cur);
		}
    }

	private void fillJobData(Cursor cur) {
		// These defaults stay empty when cur is null, which blanks every field.
		String strSiteID = "",strName="",strAdd1="",strAdd2="",strAdd3="",strAdd4="",strPost="";
		String strContact="", strTel="", strMobileTel="", strContactTel="", strDocketEmail="" ;
		
		if (cur != null) { 
			cur.moveToFirst();
			strSiteID = MBSCursorHelper.getString(cur, "SiteID");
			strName= MBSCursorHelper.getString(cur,"Name");
			strAdd1= MBSCursorHelper.getString(cur,"Address1");
			strAdd2= MBSCursorHelper.getString(cur,"Address2");
			strAdd3= MBSCursorHelper.getString(cur,"Address3");
			strAdd4= MBSCursorHelper.getString(cur,"Address4");
			strPost= MBSCursorHelper.getString(cur,"Postcode");
			strContact= MBSCursorHelper.getString(cur,"Contact");
			strTel= MBSCursorHelper.getString(cur,"Telephone");
			strMobileTel= MBSCursorHelper.getString(cur,"MobileTelNumber");
			strContactTel= MBSCursorHelper.getString(cur,"ContactTel");
			strDocketEmail= MBSCursorHelper.getString(cur,"DocketEmailAddress");
			// A blank or whitespace-only SiteID skips the site loader, so the balance fields keep
			// their previous text.
			if (! strSiteID.trim().equals("")) {
				// The site ID is added as a path segment, so SiteID ABC gives
				// SITEID_FIELD_CONTENT_URI followed by /ABC.
				initLoader(SITE_LOADER, SitesContentProvider.SITEID_FIELD_CONTENT_URI.buildUpon().appendPath(strSiteID).build(), _lstSiteColumns, null, null, null);
			}
		}
		_edtSiteID.setText(strSiteID);
		_edtName.setText(strName);
		_edtAdd1.setText(strAdd1);
		_edtAdd2.setText(strAdd2);
		_edtAdd3.setText(strAdd3);
		_edtAdd4.setText(strAdd4);
		_edtPostcode.setText(strPost);
		_edtContact.setText(strContact);
		_edtSiteTel.setText(strTel);
		_edtMobileTel.setText(strMobileTel);
		_edtContactTel.setText(strContactTel);
		_edtDocketEmail.setText(strDocketEmail);
	}
	
	private void fillSiteData(Cursor cur) {
		String strBalance = "";
		String strCreditWithdrawn = "";
		
		if (cur != null) { 
			cur.moveToFirst();
			MBSCurrency mbsAmountDue = MBSCursorHelper.getCurrency(cur, "AmountDue");
			
			// A null amount is shown as a formatted zero rather than as blank text.
			if (mbsAmountDue == null) {
	    		mbsAmountDue = new MBSCurrency(0);
	    	}
			strBalance=mbsAmountDue.toFormattedString();
			boolean bCreditWithdrawn = MBSCursorHelper.getBoolean(cur,"CreditWithdrawn");
			if(bCreditWithdrawn) {
				strCreditWithdrawn = "Yes";
			} else {
				strCreditWithdrawn ="No";
			}
		}
		// When cur is null, both fields are set to empty text.
		_edtCreditWithdrawn.setText(strCreditWithdrawn);
		_edtBalance.setText(strBalance);
	}	

	/*********************/
	/*  Validation       */
	/*********************/
	public boolean OkToSave()
	{
		String strErrorMessage = "";
		boolean bIsOK = true;
		String strAddresses = _edtDocketEmail.getText().toString().trim();
		// An empty field counts as valid, so the address checks run only when there is text.
		boolean bValidAddresses = strAddresses.equals("");
		
		// Validate the docket email address.
		if(!bValidAddresses)
		{
			bValidAddresses = true;
			String[] lstAddresses = strAddresses.split(";");
			// The loop stops at the first address that fails, so only one failure is ever found.
			for (int iAddrCtr = 0; (iAddrCtr < lstAddresses.length && bValidAddresses); iAddrCtr++) {
				String strAddress = lstAddresses[iAddrCtr].trim();
				bValidAddresses = Patterns.EMAIL_ADDRESS.matcher(strAddress).matches();
			}
			
			if(!bValidAddresses) {
				strErrorMessage = "Docket email address not valid";
				bIsOK = false;
			}
		}

		if(!bIsOK) {
			// The toast is shown only on failure, and the message in brackets says which check
			// failed.
			Toast.makeText(this, "Failed to save record.\n\n[" + strErrorMessage + "]", Toast.LENGTH_LONG).show();
		}
		
		return bIsOK;
	}
	/******************************/
    /*  Overridden Tab SubActivity*/
	/******************************/
	
	@Override
	protected boolean saveRecord(){
		boolean bIsOK = true;
		// If validation fails, nothing is written and false is returned.
		bIsOK = OkToSave();
		if (bIsOK) {
			ContentValues values = new ContentValues();
			values.put("DocketEmailAddress", _edtDocketEmail.getText().toString().trim());
			// Only the trimmed docket email column is written, to the job row _lRowID.
			bIsOK = MBSDBHelper.updateJob(getContentResolver(), values, _lRowID);
		}
		return bIsOK;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.mniUndo) {
			// Clearing the baseline means the next job cursor is compared against null, so the
			// form is refilled instead of being skipped as unchanged.
			_existingRecord = null;
		}
			return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Enables the available form controls while on site and the customer hasn't signed yet.
	 * @return True if the form shouldn't be readonly; False otherwise.
	 */
	@Override
	public boolean checkFormEnabled() {
    	return _jobDB.onSiteAndCustNotSigned();
    }
	
	/**
	 * Enables or disables the editable form controls.
	 * @param bEnable True to enable the form; False to make it readonly.
	 */
	@Override
    protected void enableForm(boolean bEnable) {
		_edtDocketEmail.setEnabled(bEnable);
	}
	
	/**
	 * Checks whether the docket email address has been changed.
	 * @return True if changes have been made; False otherwise.
	 */
	@Override
	protected boolean saveRequired() {
		boolean bEnableTab = false;
		
		// With no baseline loaded, no change is reported.
		if(_existingRecord != null) {
			String strDocketEmail = _existingRecord.getValues().getAsString("DocketEmailAddress").trim();
			String strDisplayedEmail = _edtDocketEmail.getText().toString().trim();
			bEnableTab = !strDisplayedEmail.equals(strDocketEmail);
		}
		
		return bEnableTab;
	}
}
