/*
 * Shows the system details of one job and, when the job has no system description yet, lets the
 * user pick one of the job's systems. onCreate binds the views, hides the security and
 * alarm-receiving-centre fields when the Enable_SecurityFields extra is false, and starts the job
 * loader. fillData routes each loaded cursor by loader id, either to populateForm or to the system
 * spinner. populateForm starts the second loader only when SystemDesc is blank, storing the job's
 * SystemNo in _iSystemNo first. saveRequired and saveRecord compare the spinner choice with that
 * number, write a changed choice to the job and queue a missing-details transaction for the
 * server.
 */
package com.evtator.oncall.tabs.system;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.ForceServerUpdateThread;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class SystemTab extends MBSFragmentActivity {	
	MBSEditText _edtSysType;
	MBSEditText _edtCommCode;
	MBSEditText _edtGrading;
	MBSEditText _edtContractType;	
	MBSEditText _edtARCName;
	MBSDateEdit _edtInstalled;

	MBSEditText _edtLastMaintType;
	MBSDateEdit _edtLastMaintDate;

	MBSTextView _lblCommCode;
	MBSTextView _lblGrading;
	MBSTextView _lblARCTitle;
	MBSTextView _lblARCName;
	
	MBSReferenceSpinner _spnOOHSystems;

	MBSEditText _edtARCContractNumber;
	MBSEditText _edtDualMonitoringCode;
	MBSEditText _edtStuNuaNumber;

	MBSTextView _lblARCContractNumber;
	MBSTextView _lblDualMonitoringCode;
	MBSTextView _lblStuNuaNumber;
	
	/**
	 * Loader ids passed to initJobLoader and initLoader, and matched in fillData to tell the job
	 * row from the system list.
	 */
	final int LOADER_JOB = 0;
	final int LOADER_SYSTEMS = 1;
	
	boolean _bEnableSecurity;
	/**
	 * Set from the job only when its description is blank, and -1 until then; saveRequired
	 * compares the spinner choice against it.
	 */
	int _iSystemNo = -1;
	
    final String[] _lstJobCols = new String[] {"SystemNo" // 0
    		, "SystemDesc" // 1
    		, "SystemInstalledDate" // 2
    		, "CommunicatorCode" // 3
    		, "SecurityGrading" // 4
    		, "ContractType" // 5
    		, "ARCName" // 6
    		, "LastMaintenanceDate" // 7
    		, "ARCContractNumber" // 8
    		, "DualMonitoringCode" // 9
    		, "StuNuaNumber" // 10
    		, "LastMaintenanceType" // 11
    };		
    
	/**
	 * Columns of the job's systems list; the spinner shows SystemDesc and identifies each entry by
	 * SystemNumber.
	 */
	final String[] _lstOOHSysCols = new String[] {
	       "_id" // 0 
	      ,"SystemNumber" // 1 
	      ,"SystemDesc" // 2 
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.system_tab);
		setRootView(R.id.SystemTabRootView);
		displayMenu(false);

		_edtSysType = (MBSEditText) findViewById(R.id.SystemTypeData); 
		_edtCommCode = (MBSEditText) findViewById(R.id.CommCodeData); 
		_edtGrading = (MBSEditText) findViewById(R.id.GradingData);
		_edtContractType = (MBSEditText) findViewById(R.id.ContractTypeData);
		_edtARCName = (MBSEditText) findViewById(R.id.ARCNameData);
		
		_edtLastMaintType = (MBSEditText) findViewById(R.id.LastMaintenanceTypeData);
		
		_edtInstalled = (MBSDateEdit) findViewById(R.id.InstalledData);
		_edtLastMaintDate = (MBSDateEdit) findViewById(R.id.LastMaintenanceDateData);

		_lblCommCode = (MBSTextView) findViewById(R.id.CommCodeLabel);
		_lblGrading = (MBSTextView) findViewById(R.id.GradingLabel);
		
		_lblARCTitle = (MBSTextView) findViewById(R.id.grpAlarmReceivingCentre);
		
		_lblARCName = (MBSTextView) findViewById(R.id.ARCNameLabel);
		
		_spnOOHSystems =  (MBSReferenceSpinner) findViewById(R.id.spnOOHSystems);

		_edtARCContractNumber = (MBSEditText) findViewById(R.id.edtARCContractNumber);
		_edtDualMonitoringCode = (MBSEditText) findViewById(R.id.edtDualMonitoringCode);
		_edtStuNuaNumber = (MBSEditText) findViewById(R.id.edtStuNuaNumber);
	
		_lblARCContractNumber = (MBSTextView) findViewById(R.id.lblARCContractNumber);
		_lblDualMonitoringCode = (MBSTextView) findViewById(R.id.lblDualMonitoringCode);
		_lblStuNuaNumber = (MBSTextView) findViewById(R.id.lblStuNuaNumber);
		
		// Fields are hidden only when extras exist and the flag is false; with no extras every
		// field keeps its layout visibility.
		if(_extras != null) {
		     _bEnableSecurity = _extras.getBoolean("Enable_SecurityFields");
		     
		    if (!_bEnableSecurity) {
		    	_lblCommCode.setVisibility(View.GONE);
				_edtCommCode.setVisibility(View.GONE);
				_lblGrading.setVisibility(View.GONE);
				_edtGrading.setVisibility(View.GONE);
				_lblARCTitle.setVisibility(View.GONE);
				_lblARCName.setVisibility(View.GONE);
				_edtARCName.setVisibility(View.GONE);
				
				_edtARCContractNumber.setVisibility(View.GONE);
				_edtDualMonitoringCode.setVisibility(View.GONE);
				_edtStuNuaNumber.setVisibility(View.GONE);
			
				_lblARCContractNumber.setVisibility(View.GONE);
				_lblDualMonitoringCode.setVisibility(View.GONE);
				_lblStuNuaNumber.setVisibility(View.GONE);
			 }
		 }		
						
		// Loads the job row identified by _lRowID, whose cursor comes back through fillData under
		// LOADER_JOB.
		initJobLoader(LOADER_JOB, _lRowID, _lstJobCols);   		
                
		setMenu(R.menu.default_job_menu);
	}
	
	/**
	 * Queries the systems that belong to this job (JobNumber equal to _lRowID), ordered by
	 * SystemNumber, under LOADER_SYSTEMS.
	 */
	private void launchSystemLoader() {
	    	String[] lstParams;

	    	lstParams = new String[1];
	    	lstParams[0] = Long.toString(_lRowID);
	    	
	    	initLoader(LOADER_SYSTEMS, DataModule.OOHJobSystems.Uri , _lstOOHSysCols, "JobNumber = ?", lstParams, "SystemNumber");
	}  	   
	
	@Override
	protected void fillData(int iID, Cursor cursor) {
		if (iID == LOADER_JOB)
			populateForm(cursor);
		else if (iID == LOADER_SYSTEMS) {
			// Populate list of numbers
			
			if (MBSCursorHelper.hasRecords(cursor)) {
				// With at least one system the spinner replaces the text field and preselects the
				// stored number, e.g. _iSystemNo 3 selects the entry coded "3"; an empty list
				// keeps the plain text field.
				allowSystemSelection(true);
				_spnOOHSystems.setUpSpinner(cursor, "SystemNumber", "SystemDesc");
				_spnOOHSystems.setSelectionByCode(Integer.toString(_iSystemNo));
			} else {
				allowSystemSelection(false);
			}
		
		}
	}

	/**
	 * Swaps the system text field and the spinner; INVISIBLE rather than GONE keeps both taking
	 * their space in the layout.
	 */
	private void allowSystemSelection(boolean bAllow) {
		if (bAllow) {
			_edtSysType.setVisibility(MBSTextView.INVISIBLE);
			_spnOOHSystems.setVisibility(MBSReferenceSpinner.VISIBLE);
		} else {
			_edtSysType.setVisibility(MBSTextView.VISIBLE);
			_spnOOHSystems.setVisibility(MBSReferenceSpinner.INVISIBLE);
		}
	}
	
    private void populateForm(Cursor cursor) {
    	String sSysType;
    	String sCommCode = "";
		String sGrading = "";
		String sContractType = "";  	
		String sARCName = "";
		String sARCContractNumber = "";
		String sDualMonitoringCode = "";
		String sStuNuaNumber = "";
		MBSDateTime dtInstalled;
		MBSDateTime dtLastMaintenance;
		String sLastMaintenanceType = "";
    
	    // A null cursor leaves empty text and the dates of a fresh MBSDateTime, and never starts
	    // the system loader.
	    if (cursor != null) {
			// Only the first row of the job cursor is read.
			cursor.moveToFirst();
			
			sSysType = MBSCursorHelper.getString(cursor, "SystemDesc");
			dtInstalled = MBSCursorHelper.getDate(cursor, "SystemInstalledDate");
			sCommCode = MBSCursorHelper.getString(cursor, "CommunicatorCode");
			sGrading = MBSCursorHelper.getString(cursor, "SecurityGrading");
			sContractType = MBSCursorHelper.getString(cursor, "ContractType");
			sARCName = MBSCursorHelper.getString(cursor, "ARCName");
			dtLastMaintenance = MBSCursorHelper.getDate(cursor, "LastMaintenanceDate");
			sLastMaintenanceType = MBSCursorHelper.getString(cursor, "LastMaintenanceType");
			sARCContractNumber = MBSCursorHelper.getString(cursor, "ARCContractNumber");
			sDualMonitoringCode = MBSCursorHelper.getString(cursor, "DualMonitoringCode");
			sStuNuaNumber = MBSCursorHelper.getString(cursor, "StuNuaNumber");
			
			// No system description yet: let the user pick one of the job's systems
			if (sSysType.trim().equals("")) {
				// The stored number is kept before the loader starts so that fillData can
				// preselect it.
				_iSystemNo = MBSCursorHelper.getInt(cursor, "SystemNo");
				launchSystemLoader();
			}
		} else {
			sSysType = "";
			dtInstalled = new MBSDateTime();
			dtLastMaintenance = new MBSDateTime();
		}
	
	    
	    _edtSysType.setText(sSysType);		
	    _edtInstalled.setDate(dtInstalled.year(), dtInstalled.month(), dtInstalled.monthDay());
	    	
	    _edtCommCode.setText(sCommCode);
	    _edtGrading.setText(sGrading);
	    _edtContractType.setText(sContractType);
	    _edtARCName.setText(sARCName);
	
	    _edtARCContractNumber.setText(sARCContractNumber);
	    _edtDualMonitoringCode.setText(sDualMonitoringCode);
	    _edtStuNuaNumber.setText(sStuNuaNumber);
	    
	    _edtLastMaintDate.setDate(dtLastMaintenance.year(), dtLastMaintenance.month(), dtLastMaintenance.monthDay());
	    _edtLastMaintType.setText(sLastMaintenanceType);
	}

	
	@Override
	protected boolean saveRecord() {
		String sSystemNo, sSysType;
		ContentValues values;
		
		// Only a visible spinner with a selection writes anything; in every other case nothing is
		// saved and true is returned.
		if (_spnOOHSystems.getVisibility() == MBSReferenceSpinner.VISIBLE) {
			if (_spnOOHSystems.getSelectedItemPosition() != -1) {
				sSystemNo = _spnOOHSystems.getSelectedCode().trim();
				sSysType = _spnOOHSystems.getSelectedDescription();
				
				values = new ContentValues();
				values.put("SystemNo", sSystemNo);
				values.put("SystemDesc", sSysType);
				
				// Writes both the chosen code and its description to the job row, so a later load
				// finds a non-blank SystemDesc and keeps the text field.
				boolean bRet = _jobDB.updateJob(values);
			
				// Hiding the spinner makes saveRequired return false for this screen until the
				// spinner is shown again.
				allowSystemSelection(false);
				requestMissingData();
				
				return bRet;
			}
		}
		
		return true;
	}	
	
	@Override
	protected boolean saveRequired() {
		// Stays -1 when the selected code is not a number, so the result then depends only on
		// whether _iSystemNo is also -1.
		int iSystemNo = -1;
		boolean bRet = false;
		
		bRet = (_spnOOHSystems.getVisibility() == MBSReferenceSpinner.VISIBLE);
		if (bRet) {
			bRet = _spnOOHSystems.getSelectedItemPosition() != -1;
			if (bRet) {
				String sSystemNumber = _spnOOHSystems.getSelectedCode().trim();
				
				try {
					iSystemNo = Integer.valueOf(sSystemNumber);
				} catch(NumberFormatException ex) {				
				}
			
				// E.g. stored 3 and selected "5" gives true; selecting "3" again gives false.
				bRet = iSystemNo != _iSystemNo;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Reads the job's identifying fields, builds a missing-details JSON transaction from them,
	 * queues it under PDAGENCALL and starts a forced server update.
	 */
	private void requestMissingData() {
		String sUID, sSiteID, sReasonCode, sDescription;
		int iSystemNo;
		MBSDateTime dtLogged;
		
		String[] lstCols = {"UID"
				, "SiteID"
				, "SystemNo"
				, "ReasonForCallCode"
				, "JobDesc"
				, "LoggedDateTime"
		};
		
		Cursor cursor = _jobDB.fetchJob(lstCols);
		// Nothing is queued or sent when the job cursor is not open; the cursor is closed once its
		// values are copied.
		if (MBSCursorHelper.cursorOpen(cursor)) {
			sUID = MBSCursorHelper.getString(cursor, "UID");
			sSiteID = MBSCursorHelper.getString(cursor, "SiteID");
			iSystemNo = MBSCursorHelper.getInt(cursor, "SystemNo");
			sReasonCode = MBSCursorHelper.getString(cursor, "ReasonForCallCode");
			sDescription = MBSCursorHelper.getString(cursor, "JobDesc");
			dtLogged = MBSCursorHelper.getDateTime(cursor, "LoggedDateTime");
			cursor.close();
			
			ConfigurationStore configurationStore = new ConfigurationStore(getApplicationContext());
			// The encoding default is set before the JSON is generated; API "2" selects Unicode,
			// any other value ASCII.
			if (configurationStore.getConfiguration().API.compareTo("2") == 0)
   			{
   				MBSEncryption.SetDefaultToUNICODE();
   			} else {
   		    		MBSEncryption.SetDefaultToASCII();
   			}					
						
			JSONObject transaction = MBSJSONGeneration.generateOOHMissingDetailsJSON(sUID, sSiteID, iSystemNo, sReasonCode, sDescription, dtLogged);			
			
			MBSDBHelper.addToMobileTransactions(getContentResolver(), "PDAGENCALL", transaction);
			
			// Trigger server update
			
			GlobalApplication application = (GlobalApplication)getApplication();
			// The update thread holds only a weak reference to the update service API and is
			// started with 0.
			ForceServerUpdateThread infoThread = new ForceServerUpdateThread(new WeakReference<>(application.getUpdateServiceAPI()));
			infoThread.execute(Integer.valueOf(0));			
		}
	}

	
	@Override
	protected void enableForm(boolean bEnabled) {
		_spnOOHSystems.setEnabled(bEnabled);
	}
	
	/**
	 * Always reports the form as enabled.
	 */
	@Override
	public boolean checkFormEnabled(){
	 	return true;	
	}
}
