/*
 * Lets an engineer record that a job was closed because there was no access to the site. onCreate
 * loads the job whose row id arrives as the "JobId" extra and sets the end time to the current
 * rounded time. It fills the date and time editors, shows the job and address labels, and enables
 * the report button only after "NO ACCESS" is typed into the confirmation box. onClick validates
 * the form through isNoAccessFilledInProperly and may look up the last known location.
 * FinalizeNoAccess then saves the job and, if chosen, its linked jobs, queues one JOBSTATUS
 * transaction per saved job and closes the screen. mJobStore and mJob are set in onCreate and read
 * in FinalizeNoAccess, so onCreate must run first.
 */
package com.evtator.oncall;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.mbsobjects.MBSTimeEdit;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSDBHelper;

import org.json.JSONObject;

import java.util.List;

public class NoAccess extends MBSThemedActivity implements android.view.View.OnClickListener{

	/**
	 * Row id of the job being closed, taken from the "JobId" extra. Bundle.getLong gives 0 when
	 * that key is absent.
	 */
	long 				lJobRowID 				= 0;
	CheckBox			cbxApplyToLinkJobs;
	EditText			edtRemarks;
	MBSDateEdit			edtEndDate,
						edtStartDate;
	TextView			lblEndErrorMessage,
						lblStartErrorMessage;
	MBSTimeEdit			edtTravelTime,
						edtEndTime,
					  	edtStartTime;
	/**
	 * Used both to load the current job and to load and save its linked jobs in FinalizeNoAccess.
	 */
	JobsStore			mJobStore;
	/**
	 * Job loaded in onCreate; FinalizeNoAccess overwrites its fields from the editors before
	 * saving.
	 */
	JobsStore.Job		mJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.no_access);
        setRootView(R.id.No_Access_Root);
        
        Bundle  extras              = getIntent().getExtras();
        // getExtras() must not be null here, because the result is dereferenced straight away.
        lJobRowID					= extras.getLong("JobId");
        
        Button btnReportNoAccess 	= (Button) 		findViewById(R.id.btnReportNoAccess);
        MBSTextView lblMessage 		= (MBSTextView) findViewById(R.id.lblMessageBeforeSubmit);
        EditText	edtConfirm  	= (EditText) 	findViewById(R.id.edtConfirmNoAccess);
        cbxApplyToLinkJobs			= (CheckBox) 	findViewById(R.id.cbxApplyToLinkJobs);
        edtRemarks					= (EditText) 	findViewById(R.id.edtRemarks);
        TextView edtCallNumber		= (TextView) 	findViewById(R.id.edtCallNumber);
        TextView edtAddress			= (TextView) 	findViewById(R.id.edtAddress);
        edtEndDate					= (MBSDateEdit) findViewById(R.id.edtEndDate);
        edtEndTime					= (MBSTimeEdit) findViewById(R.id.edtEndTime);
        edtStartDate				= (MBSDateEdit) findViewById(R.id.edtStartDate);
        edtStartTime				= (MBSTimeEdit) findViewById(R.id.edtStartTime);
        edtTravelTime				= (MBSTimeEdit) findViewById(R.id.edtTravel);
        
        lblEndErrorMessage			= (TextView) 	findViewById(R.id.lblEndErrorMessage);
        lblStartErrorMessage		= (TextView)	findViewById(R.id.lblStartErrorMessage);
		//show the job record
        mJobStore	= new JobsStore(this);
        mJob  		= mJobStore.getJob(lJobRowID);
        // The end time is replaced by the rounded current time before the editors are filled, so
        // the end editors always open at now rather than at any stored end. The "Missing" check
        // below therefore tests this new value.
        mJob.EndDateTime			= MBSDateTime.getNowRounded();
        ConfigurationStore store	= new ConfigurationStore(getBaseContext());
        ConfigurationStore.Configuration config = store.getConfiguration();
        // The same configured precision is passed to all three time editors.
        int iPrecision = config.OnCallTimePrecision; 
        
        edtStartDate.setDate(mJob.StartDateTime.year(), mJob.StartDateTime.month(), mJob.StartDateTime.monthDay());
        edtStartTime.setTime(mJob.StartDateTime.toDBStorageVal());
        edtStartTime.setFragmentManager(getFragmentManager());
        edtStartTime.setOnCallTimePrecision(iPrecision);
        
        edtEndDate.setDate(mJob.EndDateTime.year(), mJob.EndDateTime.month(), mJob.EndDateTime.monthDay());
        edtEndTime.setTime(mJob.EndDateTime.toDBStorageVal());
        edtEndTime.setFragmentManager(getFragmentManager());
        edtEndTime.setOnCallTimePrecision(iPrecision);
        
        edtTravelTime.setTime(mJob.TravelTime.toDBStorageVal());
        edtTravelTime.setFragmentManager(getFragmentManager());
        edtTravelTime.setOnCallTimePrecision(iPrecision);
        
        // The checkbox is shown only for linked jobs (JobLinkId > 0), and FinalizeNoAccess reads
        // it only in that case.
        if (mJob.JobLinkId>0)
        	cbxApplyToLinkJobs.setVisibility(View.VISIBLE);
        else
        	cbxApplyToLinkJobs.setVisibility(View.GONE);
        
        // A "Missing" label is shown under each of start and end whose stored value is empty, and
        // hidden otherwise.
        if (MBSDateTime.isEmptyVal(mJob.EndDateTime.toDBStorageVal()))
        {
        	lblEndErrorMessage.setText("Missing");
       		lblEndErrorMessage.setVisibility(View.VISIBLE);
        }
        else
        {
       		lblEndErrorMessage.setVisibility(View.GONE);       
        }
        if (MBSDateTime.isEmptyVal(mJob.StartDateTime.toDBStorageVal()))
        {
        	lblStartErrorMessage.setText("Missing");        
        	lblStartErrorMessage.setVisibility(View.VISIBLE);
        }
        else
        {
        	lblStartErrorMessage.setVisibility(View.GONE);
        }
        
        // Each of the four change listeners hides its error label once both the date and time
        // texts are non-empty, then reruns validation. The result is discarded here, but
        // validation may show the ordering error again.
        edtEndDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
            @Override
            public void onDateChanged(int year, int month, int monthDay) {
                if ((edtEndDate.getText().toString().length()>0) && (edtEndTime.getText().toString().length()>0))
                    lblEndErrorMessage.setVisibility(View.GONE);
                isNoAccessFilledInProperly();
            }
        });

        edtEndTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener() {
            @Override
            public void onTimeChanged(int hourOfDay, int minute) {
                if ((edtEndDate.getText().toString().length()>0) && (edtEndTime.getText().toString().length()>0))
                    lblEndErrorMessage.setVisibility(View.GONE);
                isNoAccessFilledInProperly();
            }
        });
        
        edtStartDate.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
            @Override
            public void onDateChanged(int year, int month, int monthDay) {
                if ((edtStartDate.getText().toString().length()>0) && (edtStartTime.getText().toString().length()>0))
                    lblStartErrorMessage.setVisibility(View.GONE);
                isNoAccessFilledInProperly();
            }
        });

        edtStartTime.setOnChangedListener(new MBSTimeEdit.OnChangedListener() {
            @Override
            public void onTimeChanged(int hourOfDay, int minute) {
                if ((edtStartDate.getText().toString().length()>0) && (edtStartTime.getText().toString().length()>0))
                    lblStartErrorMessage.setVisibility(View.GONE);
                isNoAccessFilledInProperly();
            }
        });
        
		getActionBar().setTitle("No Access To " + mJob.Name);
		// Address1 always appears, and each non-empty later part is added after ", ". For example
		// Address1 "A", empty Address2 to Address4 and Postcode "P" give "Address: A, P".
		String strAddress 			= "Address: " + mJob.Address1;

		if (mJob.Address2.length()>0)
			strAddress += ", " + mJob.Address2;
		if (mJob.Address3.length()>0)
			strAddress += ", " + mJob.Address3;
		if (mJob.Address4.length()>0)
			strAddress += ", " + mJob.Address4;        		
		if (mJob.Postcode.length()>0)
			strAddress += ", " + mJob.Postcode;         		

		// With CallNumber > 0 the label is CallNo/CallActionNo, plus " (OOH)" when UID is empty.
		// For example 12, 3 and an empty UID give "Job: 12/3 (OOH)". Otherwise RowId is shown only
		// for OOH jobs, leaving just "Job: " for the rest.
		String strJob = "Job: ";
		if (mJob.CallNumber > 0)
		{
			strJob = strJob + Long.toString(mJob.CallNo) + "/" + Long.toString(mJob.CallActionNo);
			if (mJob.UID.length() == 0)
				strJob = strJob + " (OOH)";
		}
		else
		{
			if (mJob.isOOH())
				strJob = strJob + Long.toString(mJob.RowId) + " (OOH)";
		}
		edtCallNumber.setText(strJob);
		edtAddress.setText(strAddress);
		// Remarks start as the job's EngDesc; validation fails while remarks are empty.
		edtRemarks.setText(mJob.EngDesc);
        // The pre-submit message stays hidden until the confirmation text matches.
        lblMessage.setVisibility(View.GONE);
		
        edtConfirm.addTextChangedListener(new TextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
            	//check if the confirmation text matches
            	String strText = s.toString();
            	// Upper-casing makes the match case-insensitive ("no access" passes), but
            	// compareTo still needs the exact text, so extra spaces fail.
            	strText = strText.toUpperCase();
            	if (strText.compareTo("NO ACCESS")  ==0)
            	{
            		//enable the button
            		btnReportNoAccess.setEnabled(true);
            		lblMessage.setVisibility(View.VISIBLE);
            	}
            	else
            	{
            		// Any edit away from the phrase disables the button again.
            		btnReportNoAccess.setEnabled(false);
            		lblMessage.setVisibility(View.GONE);
            	}

           }

           @Override
           public void beforeTextChanged(CharSequence s, int start, 
             int count, int after) {
           }

           @Override
           public void onTextChanged(CharSequence s, int start, 
             int before, int count) {
           }
          });         
        btnReportNoAccess.setOnClickListener(this);        
	}
	/**
	 * Reached either directly from onClick or from the location callbacks, with 0,0 when no
	 * location is available. It copies the editor values into mJob and marks it CompleteNoAccess
	 * with the given coordinates.
	 */
	public void FinalizeNoAccess(double dblLatitude, double dblLongitude)
	{
		
		mJob.EngDesc 		= edtRemarks.getText().toString();
		MBSDateTime dtTravel = new MBSDateTime();
		// Travel time keeps only the hour and minute chosen in its editor.
		dtTravel.setTime(edtTravelTime.hour(), edtTravelTime.minute());
		mJob.TravelTime		= dtTravel;
		mJob.State			= DataModule.JobState.CompleteNoAccess;
		mJob.OnCompleteLatitude		= dblLatitude;
		mJob.OnCompleteLongitude	= dblLongitude;
		// Start and end are rebuilt from the editors, so the values saved are what validation last
		// checked.
		mJob.StartDateTime	= new MBSDateTime(edtStartDate.year(), edtStartDate.month(), edtStartDate.monthDay(), edtStartTime.hour(), edtStartTime.minute());
		mJob.EndDateTime	= new MBSDateTime(edtEndDate.year(), edtEndDate.month(), edtEndDate.monthDay(), edtEndTime.hour(), edtEndTime.minute());
		//if it is linked all jobs linked get the information from the current job
		if (mJob.JobLinkId>0)
		{
			// If the box is ticked, every other linked job gets this job's times, remarks, state,
			// engineer code and coordinates, and each is saved and queued separately. If it is not
			// ticked, JobLinkId is cleared so the current job is saved without its link.
			if (cbxApplyToLinkJobs.isChecked())
			{
				//get all of the job ids for the linked jobs
				List<Long> alNewLinkedJobIds = mJobStore.getLinkedJobIds(mJob.RowId);
				for (Long lInternalJobRowId : alNewLinkedJobIds)
				{
					//dont update the current job
					if (lInternalJobRowId == mJob.RowId)
						continue;
					JobsStore.Job thisJob = mJobStore.getJob(lInternalJobRowId);
					thisJob.StartDateTime	= mJob.StartDateTime;
					thisJob.EndDateTime		= mJob.EndDateTime;
					thisJob.EngDesc			= mJob.EngDesc;
					thisJob.State			= mJob.State;
					thisJob.EngineerCode	= mJob.EngineerCode;
					thisJob.OnCompleteLatitude	= dblLatitude;
					thisJob.OnCompleteLongitude	= dblLongitude;
					// updateNoAccessFields is the only save used here, for linked jobs and the
					// current job alike.
					mJobStore.updateNoAccessFields(thisJob);
					JSONObject json 		= MBSJSONGeneration.generateNoAccess(thisJob);
					JSONObject jsonMessage	= MBSJSONGeneration.generateJobStateChangeJSON(thisJob.CallNo, thisJob.CallActionNo, DataModule.JobState.CompleteNoAccess, json, getBaseContext()); 
	       			//add the packet to the event databvase
	       			MBSDBHelper.addToMobileTransactions(getContentResolver(), "JOBSTATUS", jsonMessage);
				}
			}
			else
				mJob.JobLinkId = 0;
		}
		// The current job is saved and queued last. finish() closes the screen only after every
		// transaction has been added.
		mJobStore.updateNoAccessFields(mJob);
		JSONObject json 		= MBSJSONGeneration.generateNoAccess(mJob);
		JSONObject jsonMessage	= MBSJSONGeneration.generateJobStateChangeJSON(mJob.CallNo, mJob.CallActionNo, DataModule.JobState.CompleteNoAccess, json, getBaseContext()); 
		MBSDBHelper.addToMobileTransactions(getContentResolver(), "JOBSTATUS", jsonMessage);
		finish();

	}
	@Override
	public void onClick(View v) {
		//make sure the field is filled in properly
		if (isNoAccessFilledInProperly() == true)
		{
			// With location on, finalizing happens later in the location listeners, not on this
			// call. The listeners are tied to this activity and are dropped if the activity stops
			// first. A null or failed last location still submits, with 0,0.
			if (MBSDBHelper.getConfigBool(getContentResolver(),"LocationEnabled")
					&& (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					|| ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
			{
				FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(v.getContext());

				locationClient.getLastLocation()
						.addOnFailureListener(this, e -> FinalizeNoAccess(0,0))
						.addOnSuccessListener(this, location -> {
					double lLatitude 			= 0;
					double lLongitude 			= 0;
					if (location != null) {
						lLatitude 				= location.getLatitude();
						lLongitude 				= location.getLongitude();
					}
					FinalizeNoAccess(lLatitude,lLongitude);
				});
			}
			else
			{
				FinalizeNoAccess(0,0);
			}
		}
		else
		{
			Toast.makeText(v.getContext(), "Please Complete The Form", Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Runs every check without returning early, so the ordering error label is set even when the
	 * remarks are also empty. The form fails on empty remarks, a start after the end, a start year
	 * of 1970, or an empty start. Equal start and end pass, because only after() is tested. The
	 * label is never hidden here; the change listeners hide it.
	 */
	boolean isNoAccessFilledInProperly()
	{
		boolean bFilledInProperly =true;
		int iVal			= 0;
		if (edtRemarks.getText().toString().length()==0)
			bFilledInProperly = false;
		MBSDateTime dtStart = new MBSDateTime(edtStartDate.year(), edtStartDate.month(), edtStartDate.monthDay(), edtStartTime.hour(), edtStartTime.minute());
		MBSDateTime dtEnd	= new MBSDateTime(edtEndDate.year(), edtEndDate.month(), edtEndDate.monthDay(), edtEndTime.hour(), edtEndTime.minute());
		if (dtStart.after(dtEnd) == true)
		{
			lblEndErrorMessage.setText("Start Must Preceed End");
			lblEndErrorMessage.setVisibility(View.VISIBLE);
			bFilledInProperly = false;
		}
		// iVal holds only the start year for the check below.
		iVal 				= edtStartDate.year();
		if ((iVal == 1970) || (dtStart.isEmpty() == true))
			bFilledInProperly = false;
		
		return bFilledInProperly;
	}


}
