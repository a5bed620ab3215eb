/*
 * Shows one job's call details in read-only fields, filled from a loader cursor, and lets the user
 * edit only the job description. onCreate binds the views and starts the job loader. fillData
 * fills every field when the cursor arrives and keeps the loaded description. saveRequired
 * compares the edit box with that description, and saveRecord writes it back through _jobDB.
 * checkFormEnabled decides whether editing is allowed, and enableForm applies the result to the
 * description box.
 */
package com.evtator.oncall.tabs.job;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class JobTab extends MBSFragmentActivity {

	private MBSTextView _txtCallNumber;
	private MBSTextView _txtMaxSpend;
	
	private MBSEditText _edtJobDescription;
	private MBSEditText _edtAppointment;
	private MBSEditText _edtCallNumber;
	private MBSEditText _edtCallReason;
	private MBSEditText _edtRespHours;
	private MBSEditText _edtCallType;
	private MBSEditText _edtCallAction;
	private MBSEditText _edtRespDeadline;
	private MBSEditText _edtMaxSpend;
	private MBSEditText _edtPriority;
	
	/**
	 * Description as last loaded. saveRequired compares the edit box against it, so fillData
	 * resets it on every load, including a null cursor.
	 */
	private String _strInitialJobDesc = "";
	
	private static final int _JOB_LOADER = 0;
	/**
	 * Literal text N\A, shown in place of a missing action number, deadline or appointment.
	 */
	private static final String NA = "N\\A";
	
	/**
	 * Columns requested from the job loader. fillData reads these by name, so any column it reads
	 * must be listed here.
	 */
	private final String[] _strColumns = new String[]{
														"CallNumber", 
														"CallActionNumber", 
														"ResponseHours", 
														"Priority", 
														"DeadlineDateTime", 
														"AppointmentDate", 
														"AppointmentFromTime", 
														"AppointmentToTime", 
														"CallTypeDesc", 
														"ReasonForCall", 
														"JobDesc", 
														"JobUpdated", 
														"MaxSpendAtTimeOfService"
												 		}; 
	
    @SuppressWarnings("unused")
    @Override 
    protected void onCreate(Bundle savedInstanceState ) 
    { 
    	
        super.onCreate( savedInstanceState );

		setContentView(R.layout.job_tab);
  				
		_txtCallNumber  		= (MBSTextView)findViewById(R.id.CallNoLabel); 

		_edtCallNumber			= (MBSEditText)findViewById(R.id.CallNoData);
		_edtCallAction  		= (MBSEditText)findViewById(R.id.ActionNoData );
		_edtRespHours  			= (MBSEditText)findViewById(R.id.RespHoursData);
		_edtPriority			= (MBSEditText)findViewById(R.id.PriorityData);
		_edtRespDeadline 		= (MBSEditText)findViewById(R.id.RespDeadlineData);
		_edtAppointment  		= (MBSEditText)findViewById(R.id.AppointmentData);
		_edtCallType  			= (MBSEditText)findViewById(R.id.CallTypeData);
		_edtCallReason 			= (MBSEditText)findViewById(R.id.CallReasonData);
		_edtJobDescription		= (MBSEditText)findViewById(R.id.JobDescriptionData);
		_edtMaxSpend			= (MBSEditText)findViewById(R.id.MaxSpendData);
		_txtMaxSpend 			= (MBSTextView)findViewById(R.id.MaxSpendLabel);

		// The default job menu is only set when the form is not editable.
		if( !checkFormEnabled() )
			setMenu(R.menu.default_job_menu);

		// Loading is asynchronous: the fields stay empty until fillData receives the cursor for
		// _lRowID.
		initJobLoader(_JOB_LOADER, _lRowID, _strColumns);
		
    } 

	@Override
	protected void fillData(int iLoaderID, Cursor data) 
	{
		String strCall = "";
		String strAction = "";
		String strHrs = "";
		String strPrior = "";
		String strDead = "";
		String strApp = "";
		String strDesc = "";
		String strReason = "";
		String strMaxSpend = "";
		
		if( data != null )
		{
			data.moveToFirst();
			
			long lCallNo = MBSCursorHelper.getLong(data, "CallNumber");
			
			// Out-of-hours jobs relabel the number field, show the local row ID instead of the
			// call number, and show N\A for the action number.
			if( DataModule.OOH.isOOHJob(lCallNo) )
			{
				_txtCallNumber.setText(R.string.JobTab_job_no);
				strCall = Long.toString(_lRowID);
				strAction = NA;
			}
			else
			{
				strCall = Long.toString( lCallNo );
				strAction = MBSCursorHelper.getString(data, "CallActionNumber");
			}
			
			strHrs = MBSCursorHelper.getString(data, "ResponseHours");
			strPrior  = MBSCursorHelper.getString(data, "Priority");
			MBSDateTime dDate = MBSCursorHelper.getDateTime( data, "DeadlineDateTime" );
			
			// A null or empty deadline shows N\A rather than a formatted date.
			strDead = (dDate != null && !dDate.isEmpty() ) ?  dDate.toDisplayDateTime() : NA;

			dDate = MBSCursorHelper.getDate(data, "AppointmentDate");

			// An appointment shows as "<date> <from> - <to>", for example a date followed by 09:00
			// - 12:00. Without a date, strApp stays empty and becomes N\A on the next line.
			if( dDate != null && !dDate.isEmpty() )
			{
				strApp  = dDate.toDisplayDate() + " " + MBSCursorHelper.getTimeAsString(data, "AppointmentFromTime") + " - " + MBSCursorHelper.getTimeAsString(data, "AppointmentToTime");
			}
			
			strApp = strApp.equals("") ? NA : strApp;
			
			strReason = MBSCursorHelper.getString(data, "CallTypeDesc");
			
			strDesc = MBSCursorHelper.getString(data, "ReasonForCall");
			
			_strInitialJobDesc = MBSCursorHelper.getString(data, "JobDesc");
			
			MBSCurrency cMaxSpend = MBSCursorHelper.getCurrency(data, "MaxSpendAtTimeOfService" );
			
			// Only a positive maximum spend is formatted. A zero or negative amount leaves the
			// string empty, which later hides both the field and its label.
			strMaxSpend = ( cMaxSpend.doubleValue() > 0 ) ?  cMaxSpend.toFormattedString() : "";
			
			// The JobUpdated flag is written back as false once the job has been displayed.
			if( MBSCursorHelper.getBoolean(data, "JobUpdated") )
			{
				ContentValues cv = new ContentValues();
				
				cv.put("JobUpdated", false);
				_jobDB.updateJob(cv);
			}
		}
		else
		{
			// With no cursor, every field is set blank, and the saved description is reset so
			// saveRequired compares against an empty string.
			_strInitialJobDesc = "";
		}
		
		_edtCallNumber.setText(strCall);
		_edtCallAction.setText(strAction);
		_edtRespHours.setText(strHrs);
		_edtPriority.setText(strPrior);
		_edtRespDeadline.setText(strDead);
		_edtAppointment.setText(strApp);
		_edtCallType.setText(strReason);		
		_edtCallReason.setText(strDesc);
		_edtJobDescription.setText(_strInitialJobDesc);
		
		// Both the max-spend box and its label are hidden when there is no positive amount to
		// show.
		if( strMaxSpend.equals(""))
		{
			_edtMaxSpend.setVisibility(View.GONE);
			_txtMaxSpend.setVisibility(View.GONE);
		}
		else
		{
			_edtMaxSpend.setText(strMaxSpend);
		}
	}

	@Override
	protected boolean saveRequired() 
	{ 
		// Only the description counts as a change, because it is the only field enableForm can
		// make editable.
		return !_strInitialJobDesc.equals( _edtJobDescription.getText().toString() );
	}

	@Override
	protected boolean saveRecord() 
	{
		boolean bRet = true;

		// When the form is disabled, nothing is written and the save still reports success.
		if( _bFormEnabled )
		{
			ContentValues cv = new ContentValues();
			
			cv.put("JobDesc", _edtJobDescription.getText().toString() );
			
			bRet = _jobDB.updateJob( cv );
		}
		
		return bRet;
	}
	
	@Override
	public boolean checkFormEnabled() 
	{
		boolean bEnabled = false;
		
		boolean bOOH = _jobDB.isOOH();
		boolean bLinkedToPMS = ( _jobDB.getLongField("SystemNo") > 0 );
		boolean bSigned = _jobDB.isCustSigned();
		
		// Editing needs all three conditions. For example, an unsigned out-of-hours job with
		// SystemNo 0 is editable, but the same job with SystemNo 12, or once the customer has
		// signed, is not.
		bEnabled = (bOOH && !bLinkedToPMS && !bSigned);
		
		return bEnabled;
	}

	@Override
	protected void enableForm( boolean bEnable ) 
	{
		// Only the description box is toggled; the other fields are never enabled here.
		_edtJobDescription.setEnabled(bEnable);
	}
}
