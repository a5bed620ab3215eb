/*
 * Edits the completion details of one job: start and end date-time, travel time, miles, fault
 * group and code, policed state, docket number, remarks and a chargeable flag. onCreate finds the
 * views, applies the configured time precision and starts three loaders, one for fault codes, one
 * for fault groups and one for the job row; fillData sends each loader's cursor to the matching
 * handler. The job cursor fills the form only when it differs from the last record seen, and it
 * records a snapshot of the loaded values. createContentValues reads the form back into job
 * columns, which saveRecord writes and saveRequired compares with that snapshot. Choosing a fault
 * group narrows the fault code list, and choosing a fault code selects its group.
 */
package com.evtator.oncall.tabs.completion;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.evtator.mbsactivities.AbstractDataSnapshot;
import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class CompletionTab extends MBSFragmentActivity implements View.OnClickListener
{
	private static final String tag = "CompletionTab";
	
	private Button _btnCopyValuesToLinkedJobs;
	private Spinner _spnPoliced;
	private MBSReferenceSpinner _spnFaultGroup;
	private MBSReferenceSpinner _spnFaultCode;
	private MBSDateEdit _edtStartDate;
	private MBSTimeEdit _edtStartTime;
	private MBSDateEdit _edtEndDate;
	private MBSTimeEdit _edtEndTime;
	private MBSEditText _edtMiles;
	private MBSTimeEdit _edtTravelTime;
	private MBSEditText _edtDocketNo;
	private MBSAutoTextEdit _edtRemarks;
	private MBSTextView _lblPoliced;
	private CheckBox _chkChargeable;
	private MBSTextView _lblChargeable;
	
	/**
	 * Read from the configuration store in onCreate and passed to all three time editors, so
	 * start, end and travel times share one precision.
	 */
	int mOnCallTimePrecision;
	
	/**
	 * Loader ids that fillData switches on to pick the handler for each delivered cursor.
	 */
	private final int LOADER_JOB = 0;
 	private final int LOADER_FAULTGROUP = 1;
 	private final int LOADER_FAULTCODE = 2;
 	/**
 	 * The fault group code and fault code currently wanted. They persist across spinner rebuilds
 	 * so setFaultGroupCursor and setFaultCodeCursor can reselect them, and they become empty when
 	 * the rebuilt list lacks them.
 	 */
 	private String _strFaultGroup = "";
	private String _strFaultCode = "";
	
	/**
	 * The last job record used to fill the form. fillData skips refilling when an equal record
	 * arrives again, so edits on the form are not reset by a reload of unchanged data.
	 */
	private MBSRecord _existingRecord = null;
	/**
	 * Values as loaded, compared by saveRequired. While it is null, no save is reported.
	 */
	private DataSnapshot _initialValues = null;
	
	/**
	 * Start and end date-time as loaded. The change listeners treat null or empty as "not yet set"
	 * and then fill in the other half, date or time, with the rounded current time.
	 */
	private MBSDateTime mOriginalEndDate = null;
	private MBSDateTime mOriginalStartDate = null;
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			super.onCreate(savedInstanceState);

			setContentView(R.layout.completion_tab);
			setRootView(R.id.CompletionRootView);

			// Defaults to false when no extras were passed, which hides the chargeable checkbox
			// and its label.
			boolean bAllowSettingChargeable = false;
			if (_extras != null)
				bAllowSettingChargeable = _extras.getBoolean("Allow_SettingCallChargeable");
			
			_btnCopyValuesToLinkedJobs = (Button) findViewById(R.id.btnCopyValuesToLinkedJobs);
			_edtStartDate = (MBSDateEdit) findViewById(R.id.edtStartDate);
			_edtStartTime = (MBSTimeEdit) findViewById(R.id.edtStartTime);
			_edtEndDate = (MBSDateEdit) findViewById(R.id.edtEndDate);
			_edtEndTime = (MBSTimeEdit) findViewById(R.id.edtEndTime);
			_edtMiles = (MBSEditText) findViewById(R.id.edtMiles);
			_edtTravelTime = (MBSTimeEdit) findViewById(R.id.edtTravel);
			_spnPoliced = (Spinner) findViewById(R.id.spnPoliced);
			_spnFaultGroup = (MBSReferenceSpinner) findViewById(R.id.spnFaultGroup);
			_spnFaultCode = (MBSReferenceSpinner) findViewById(R.id.spnFaultCode);
			_edtDocketNo = (MBSEditText) findViewById(R.id.edtDocketNo);
			_edtRemarks = (MBSAutoTextEdit) findViewById(R.id.edtRemarks);
			_edtRemarks.setAutoTextType(MBSAutoTextEdit.AutoTextType.COMPLETION);
			_lblPoliced = (MBSTextView) findViewById(R.id.lblPoliced);
			_chkChargeable = (CheckBox) findViewById(R.id.chkChargeable);
			_lblChargeable = (MBSTextView) findViewById(R.id.lblChargeable);

			_edtEndTime.setFragmentManager(getFragmentManager());
			_edtTravelTime.setFragmentManager(getFragmentManager());
			_edtStartTime.setFragmentManager(getFragmentManager());
			
			mOnCallTimePrecision = new ConfigurationStore(getBaseContext()).getConfiguration().OnCallTimePrecision;
			
			_edtEndTime.setOnCallTimePrecision(mOnCallTimePrecision);
			_edtTravelTime.setOnCallTimePrecision(mOnCallTimePrecision);
			_edtStartTime.setOnCallTimePrecision(mOnCallTimePrecision);

			// Hiding the policed spinner does not stop createContentValues from writing
			// Policed_YNU from its current position.
			if (!_bEnableSecurity) 
			{
				_spnPoliced.setVisibility(View.GONE);
				_lblPoliced.setVisibility(View.GONE);
			}
			
			if(!bAllowSettingChargeable)
			{
				_chkChargeable.setVisibility(View.GONE);
				_lblChargeable.setVisibility(View.GONE);
			}
			
			// The fault spinners get their listeners and loaders before the job loader starts.
			BindSpinners();
			
			// The job row for _lRowID arrives in fillData under LOADER_JOB.
			initJobLoader(LOADER_JOB, _lRowID, _lstJobCols);
			
			registerForContextMenu(_edtRemarks);
		}
		catch(Exception ex)
		{
			ErrorHandling.LogError(this, "Error occurred in CompletionTab.OnCreate() [" + ex.getMessage() + "]", true);
		}

		// When a date or time is edited while no value was set yet, default the other part to now
		_edtEndDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
			// For example, with no end value loaded, picking an end date sets mOriginalEndDate to
			// now, rounded, and copies that time into the end time editor. The field is assigned
			// before setTime, so later edits, including any that setTime itself triggers, see a
			// non-empty value and leave the time alone.
			public void onDateChanged(int year, int month, int monthDay) {
				if(mOriginalEndDate == null || mOriginalEndDate.isEmpty())
				{
					mOriginalEndDate = MBSDateTime.getNowRounded();
					
					_edtEndTime.setTime(mOriginalEndDate.toDBStorageVal());
				}
			}
			
		});
		
		_edtEndTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener(){
			public void onTimeChanged(int hour, int minute)
			{
				// Mirror of the end date listener: a first edit of the end time fills the end date
				// with today's rounded date.
				if(mOriginalEndDate == null || mOriginalEndDate.isEmpty())
				{
					mOriginalEndDate = MBSDateTime.getNowRounded();
					
					_edtEndDate.setDate(mOriginalEndDate.year(), mOriginalEndDate.month(), mOriginalEndDate.monthDay());
				}
			}
			
		});
		
		_edtStartDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
			public void onDateChanged(int year, int month, int monthDay) {
				// Same pattern for the start date: its first edit fills the start time.
				if(mOriginalStartDate == null || mOriginalStartDate.isEmpty())
				{
					mOriginalStartDate = MBSDateTime.getNowRounded();
					
					_edtStartTime.setTime(mOriginalStartDate.toDBStorageVal());
				}
			}
			
		});
		
		_edtStartTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener(){
			public void onTimeChanged(int hour, int minute)
			{
				// The first start time edit fills the start date.
				if(mOriginalStartDate == null || mOriginalStartDate.isEmpty())
				{
					mOriginalStartDate = MBSDateTime.getNowRounded();

					_edtStartDate.setDate(mOriginalStartDate.year(), mOriginalStartDate.month(), mOriginalStartDate.monthDay());
				}
			}
			
		});
		
	}
	
	private void BindSpinners()
	{
		_spnFaultCode.setOnItemSelectedListener(new FaultCodeSelectedListener());
		// The fault code list starts unfiltered and is narrowed later by
		// FaultGroupSelectedListener.
		initLoader(LOADER_FAULTCODE, DataModule.FaultCodes.Uri, _lstFaultCodeCols, null, null, _strFaultCodeOrder);

		_spnFaultGroup.setOnItemSelectedListener(new FaultGroupSelectedListener());
		initLoader(LOADER_FAULTGROUP, DataModule.FaultGroups.Uri, _lstFaultGroupCols, null, null, _strFaultGroupOrder);
	}
	
	private final class FaultCodeSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			_strFaultCode = _spnFaultCode.getSelectedCode();
			
			// The chosen code's CallFaultGroup is pushed into the group spinner only when it is
			// non-empty and present in that spinner's list. Otherwise the current group stays.
			String strFaultGroupCode = _spnFaultCode.getStringFromSelectedRecord("CallFaultGroup");
			if (!strFaultGroupCode.equals(""))
			{
				if (_spnFaultGroup.codeExists(strFaultGroupCode))
				{
					_strFaultGroup = strFaultGroupCode;
					_spnFaultGroup.setSelectionByCode(_strFaultGroup);
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			_strFaultCode = "";
		}
	}
	
	private final class FaultGroupSelectedListener implements AdapterView.OnItemSelectedListener 
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			_strFaultGroup = _spnFaultGroup.getSelectedCode();
			
			// For example, group "G1" gives the selection "CallFaultGroup = ? or CallFaultGroup =
			// ?" with arguments {"G1", ""}. That lists the codes of G1 plus those with an empty
			// group.
			String strCode = _strFaultGroup;
			
			// Fault codes of the selected group plus those without a group
			String[] values = new String[2];
			values[0] = strCode;
			String strSelection = "CallFaultGroup = ? or CallFaultGroup";
			strSelection += " = ?";
			values[1] = "";
			restartLoader(LOADER_FAULTCODE, DataModule.FaultCodes.Uri, _lstFaultCodeCols, strSelection, values, _strFaultCodeOrder);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) 
		{
			// With no group chosen, the filter is dropped and all fault codes load.
			_strFaultGroup = "";
			restartLoader(LOADER_FAULTCODE, DataModule.FaultCodes.Uri, _lstFaultCodeCols, null, null, _strFaultCodeOrder);
		}
	}
	
	private void setFaultGroupCursor(Cursor cursor)
	{
		// The wanted code is copied before setUpSpinner replaces the items, so the code chosen
		// before the rebuild is the one reselected.
		String faultGroupCode = _strFaultGroup;
		_spnFaultGroup.setUpSpinner(cursor, "Code", "Description");
		boolean found = _spnFaultGroup.setSelectionByCode(faultGroupCode);
		// A code missing from the new list is cleared so a stale code is not kept.
		if (!found)
			_strFaultGroup = "";
	}
	
	public void setFaultCodeCursor(Cursor cursor)
	{
		String faultcodeCode = _strFaultCode;
		_spnFaultCode.setUpSpinner(cursor, "Code", "Description");
		boolean found = _spnFaultCode.setSelectionByCode(faultcodeCode);
		if (!found)
			_strFaultCode = "";
	}

	@Override
	protected void fillData(int loaderID, Cursor data) 
	{
		switch(loaderID)
		{
			case LOADER_JOB:
				// Built from the job cursor and compared with the previous record to decide
				// whether the form must be refilled.
				MBSRecord record = new MBSRecord (data);
				if (!record.equals(_existingRecord)) {
					fillJobData(data);
					_existingRecord = record;
					_initialValues = new DataSnapshot(_existingRecord.getValues());
				}
				break;
				
			case LOADER_FAULTGROUP:
				setFaultGroupCursor(data);
				break;
				
			case LOADER_FAULTCODE:
				setFaultCodeCursor(data);
				break;
				
			default:
				break;
		}
	}
	
	private void fillJobData(Cursor cursor)
	{
		// A null cursor leaves the form and the stored codes unchanged.
		if (cursor == null) {
			return;
		}
		
		try
		{
			cursor.moveToFirst();
			
			// A positive JOBLINKID shows the copy button and wires it to onClick. Otherwise the
			// button is hidden.
			if (MBSCursorHelper.getInt(cursor, "JOBLINKID") > 0) {
				_btnCopyValuesToLinkedJobs.setVisibility(View.VISIBLE);
				_btnCopyValuesToLinkedJobs.setOnClickListener(this);		
			}
			else
			{
				_btnCopyValuesToLinkedJobs.setVisibility(View.GONE);
			}


			MBSDateTime dt;
			
			// Date and time editors are both filled from one stored value, which is also kept in
			// mOriginalStartDate so the change listeners do not overwrite it.
			dt = MBSCursorHelper.getDateTime(cursor, "StartDateTime");
			_edtStartDate.setDate(dt.year(), dt.month(), dt.monthDay());
			_edtStartTime.setTime(dt.toDBStorageVal());

			mOriginalStartDate = dt;
	
			dt = MBSCursorHelper.getDateTime(cursor, "EndDateTime");
			_edtEndDate.setDate(dt.year(), dt.month(), dt.monthDay());
			_edtEndTime.setTime(dt.toDBStorageVal());

			mOriginalEndDate = dt;
			
			// Only the time part of the stored travel value is shown.
			dt = MBSCursorHelper.getDateTime(cursor, "TravelTime");
			_edtTravelTime.setTime(dt.toDBStorageVal());
			
			_edtMiles.setText(MBSCursorHelper.getString(cursor, "Miles"));
			
			// The codes are stored in the fields as well as selected, so if the fault lists load
			// later, setFaultGroupCursor and setFaultCodeCursor still reselect them.
			_strFaultCode = MBSCursorHelper.getString(cursor, "FaultCode");
			_strFaultGroup = MBSCursorHelper.getString(cursor, "FaultGroup");
			_spnFaultCode.setSelectionByCode(_strFaultCode);
			_spnFaultGroup.setSelectionByCode(_strFaultGroup);

			// Maps "Y" to position 1 and "N" to position 2, ignoring case, and anything else, such
			// as "U" or "", to 0. createContentValues maps these back as 1 to "Y", 2 to "N" and
			// anything else to "U".
			String policedYNU = MBSCursorHelper.getString(cursor, "Policed_YNU");
			if (policedYNU.equalsIgnoreCase("Y")) {
				_spnPoliced.setSelection(1);
			}
			else if (policedYNU.equalsIgnoreCase("N")) {
				_spnPoliced.setSelection(2);
			}
			else {
				_spnPoliced.setSelection(0);
			}

			_edtDocketNo.setText(MBSCursorHelper.getString(cursor, "DocketNo"));
			_edtRemarks.setText(MBSCursorHelper.getString(cursor, "EngDesc"));
			
			boolean callChargeable = MBSCursorHelper.getBoolean(cursor, "ChargeableCall");
			_chkChargeable.setChecked(callChargeable);
		}
		catch(Exception ex)
		{
			ErrorHandling.LogException(ex, "Error occurred in CompletionTab.fillJobData()");
		}
	}
	
	@Override
	protected boolean saveRecord()
	{
		// The result is whatever updateJob reports for the row _lRowID.
		ContentValues cvJob = createContentValues();

		if (MBSDBHelper.updateJob(getContentResolver() ,cvJob, _lRowID)) 
			return true;
		
		return false;
	}
	
	@Override
	public void onClick(View view) 
	{
		// Only the copy button is handled. Other views are ignored.
		switch (view.getId()) 
		{
			case R.id.btnCopyValuesToLinkedJobs:
				CopyValuesToLinkedJobs();
				break;
		}
	}

    /**
	* Saves the current job and copies its completion values to all jobs linked to it.
	*/
	protected void CopyValuesToLinkedJobs()
	{
		// The form is saved first so the stored job holds the current values before
		// copyCompletionValuesToLinkedJobs runs on _lRowID. The toast shows whatever the save
		// result.
		saveRecord();
		
		@SuppressWarnings("unused")
		ContentValues cvJob = createContentValues();

		new JobsStore(this).copyCompletionValuesToLinkedJobs(_lRowID);
		
		Toast toast = Toast.makeText(this, "Copied All Completion Values To Linked Jobs",Toast.LENGTH_LONG);
		toast.show();
	}
	
	private ContentValues createContentValues() {
		String strPoliced;
		if (_spnPoliced.getSelectedItemPosition() == 1)
			strPoliced = "Y";
		else if (_spnPoliced.getSelectedItemPosition() == 2)
			strPoliced = "N";
		else
			strPoliced = "U";
		
		ContentValues foo = new ContentValues();
		
		long lngStartTime = 0;
		// The date editor and time editor are combined into one date-time and stored as its
		// database value. The end time below is built the same way.
		lngStartTime = new MBSDateTime(
				_edtStartDate.year(), 
				_edtStartDate.month(), 
				_edtStartDate.monthDay(), 
				_edtStartTime.hour(), 
				_edtStartTime.minute()).toDBStorageVal();
		
	    foo.put("StartDateTime",lngStartTime);
		
		long lngEndTime = 0;
		lngEndTime = new MBSDateTime(
				_edtEndDate.year(), 
				_edtEndDate.month(), 
				_edtEndDate.monthDay(), 
				_edtEndTime.hour(), 
				_edtEndTime.minute()).toDBStorageVal();
		
	    foo.put("EndDateTime",lngEndTime);
		
	    // Travel time is stored as a time of day on a fixed date
	    long lngTravelTime = 0;
	    // Travel time is put on the fixed date 1971, 1, 1, so only hour and minute vary. Equal
	    // durations therefore give equal stored values.
	    MBSDateTime dtTravel = new MBSDateTime();
	    dtTravel.setDate(1971, 1, 1);
	    dtTravel.setTime(_edtTravelTime.hour(), _edtTravelTime.minute());
	    lngTravelTime = dtTravel.toDBStorageVal();
	    foo.put("TravelTime",lngTravelTime);
	    
	    // Miles are stored as the text typed, with no number check here.
	    foo.put("Miles", _edtMiles.getText().toString());

	    foo.put("FaultGroup", _spnFaultGroup.getSelectedCode());
	    foo.put("FaultCode", _spnFaultCode.getSelectedCode());

	    foo.put("Policed_YNU", strPoliced);
	    
	    foo.put("DocketNo", _edtDocketNo.getText().toString());
	    foo.put("EngDesc", _edtRemarks.getText().toString());
	    
	    // Stored as a boolean here, whereas the loaded record may hold an integer. DataSnapshot
	    // accepts both.
	    foo.put("ChargeableCall", _chkChargeable.isChecked());
	    
	    return foo;
	}
	
	/**
	 * An immutable copy of the compared job columns, built either from the loaded record or from
	 * createContentValues. privateEquals supplies the field-by-field comparison.
	 */
	private class DataSnapshot extends AbstractDataSnapshot<DataSnapshot> {
		private final Long lStart;
		private final Long lEnd;
		private final Long lTravel;
		private final String strMiles;
		private final String strFaultCode;
		private final String strFaultGroup;
		private final String strPoliced;
		private final String strDocketNo;
		private final String strRemarks;
		private final Boolean bChargeable;
		
		
		public DataSnapshot(ContentValues values) 
		{
			// An empty snapshot, with zero times and empty strings, is what the undo menu item
			// installs.
			if (values == null || values.size() == 0) {
				lStart = 0L;
				lEnd = 0L;
				lTravel = 0L;
				strMiles = "";
				strFaultCode = "";
				strFaultGroup = "";
				strPoliced = "";
				strDocketNo = "";
				strRemarks = "";
				bChargeable = false;
			}
			else {
				lStart = values.getAsLong("StartDateTime");
				lEnd = values.getAsLong("EndDateTime");
				lTravel = values.getAsLong("TravelTime");
				strMiles = values.getAsString("Miles");
				strFaultCode = values.getAsString("FaultCode");
				strFaultGroup = values.getAsString("FaultGroup");
				strPoliced = values.getAsString("Policed_YNU");
				strDocketNo = values.getAsString("DocketNo");
				strRemarks = values.getAsString("EngDesc");
				// The flag may be held as an integer (from the database) or as a boolean (from the form)
				Integer nChargeable = values.getAsInteger("ChargeableCall");
				if (nChargeable == null)
					bChargeable = values.getAsBoolean("ChargeableCall");
				else
					bChargeable = nChargeable == 1 ? true : false;
			}
		}
		
		@Override
		public boolean privateEquals(DataSnapshot other) {
			// The Long fields are compared in a way that allows null. The strings are compared
			// with equals.
			return (lStart == null ? other.lStart == null : lStart.equals(other.lStart)) &&
					(lEnd == null ? other.lEnd == null : lEnd.equals(other.lEnd)) &&
					(lTravel == null ? other.lTravel == null : lTravel.equals(other.lTravel)) &&
					(strMiles.equals(other.strMiles)) &&
					(strFaultCode.equals(other.strFaultCode)) &&
					(strFaultGroup.equals(other.strFaultGroup)) &&
					(strPoliced.equals(other.strPoliced)) &&
					(strDocketNo.equals(other.strDocketNo)) &&
					(strRemarks.equals(other.strRemarks) &&
					(bChargeable == other.bChargeable));
		}
	}

	@Override
	protected boolean saveRequired() 
	{
		// True only when values were loaded and a snapshot of the current form differs from them.
		ContentValues values = createContentValues();
		DataSnapshot dataSnapshot = new DataSnapshot(values);
		boolean saveRequired = _initialValues != null
				&& !(_initialValues.equals(dataSnapshot));
		
		return saveRequired;
	}
	
	@Override
	public boolean checkFormEnabled() {
		// Whether the form can be edited is decided by _jobDB.onSiteAndCustNotSigned.
		return _jobDB.onSiteAndCustNotSigned();
	}

	@Override
	protected void enableForm(boolean enable)
	{
		// Turns every input on or off together, the copy button included.
		_edtStartDate.setEnabled(enable);
		_edtStartTime.setEnabled(enable);
		_edtEndDate.setEnabled(enable);
		_edtEndTime.setEnabled(enable);
		_edtMiles.setEnabled(enable);
		_edtTravelTime.setEnabled(enable);
		_spnPoliced.setEnabled(enable);
		_spnFaultGroup.setEnabled(enable);
		_spnFaultCode.setEnabled(enable);
		_edtDocketNo.setEnabled(enable);
		_edtRemarks.setEnabled(enable);
		_chkChargeable.setEnabled(enable);
		_btnCopyValuesToLinkedJobs.setEnabled(enable);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch(item.getItemId())
		{
		case R.id.mniUndo:
			// Clearing the remembered record makes the next job cursor refill the form, and the
			// empty snapshot replaces the loaded values. The base class then handles the item.
			_existingRecord = null;
			_initialValues = new DataSnapshot(null);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Column names that fillJobData reads. JOBLINKID is used only to show or hide the copy button.
	 */
	private final String[] _lstJobCols = new String[]
			{
			"_id", 
			"StartDateTime", 
			"EndDateTime", 
			"Miles", 
			"TravelTime",
			"Policed_YNU", 
			"FaultCode", 
			"FaultGroup",  
			"DocketNo",
			"EngDesc",
			"ChargeableCall",
			"JOBLINKID"
		};
	/**
	 * CallFaultGroup is used both to select a code's group and, through the selection in
	 * FaultGroupSelectedListener, to filter codes by group.
	 */
	private final String[] _lstFaultCodeCols = new String[]
			{
			"_id",
			"Code",
			"Description",
			"CallFaultGroup"
		};
	private final String _strFaultCodeOrder = "Description";
	private final String[] _lstFaultGroupCols = new String[]
			{
			"_id",
			"Code",
			"Description" 
		};
	private final String _strFaultGroupOrder = "Description";
}
