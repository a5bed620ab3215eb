/*
 * Turns a server job list into local job rows, splitting new jobs from updates to jobs already
 * held. doParseJSON picks the cash or callout array by job type. It passes each entry through
 * OkToProcessJob, which updates or queues changes to existing cash jobs itself and returns true
 * only for entries still to be created. Created jobs are inserted or listed, and the results are
 * gathered in the success and failure lists that callers read afterwards. Set the job type before
 * parsing, because both methods branch on it.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.job.JobJSONItem;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobJSONHandler extends MBSJSONHandler {
	/**
	 * Defaults to CASHJOB in the constructor, which selects CALLSLIST and enables the existing-job
	 * checks.
	 */
	private JOBTYPE _jobType;
	private ArrayList<JobFailureReason> _lstFailedJobs;
	private ArrayList<NewJob> _lstSuccessfulJobs;
	/**
	 * Held as fields, not locals, so the private updateProgress can report the current position
	 * while OkToProcessJob runs inside the loop.
	 */
	private int _iCount, _iLoop;
	

	public JobJSONHandler(Context theContext) {
		super(theContext);
		
		_jobType = JOBTYPE.CASHJOB;
		_lstFailedJobs = new ArrayList<JobFailureReason>();
		_lstSuccessfulJobs = new ArrayList<NewJob>();
	}
	
    public void setJobType(JOBTYPE jobType) {
    	_jobType = jobType;
    }
    public JOBTYPE getJobType() {
    	return _jobType;
    }
    
    public int getNumberOfJobsProcessed() { 
    	return _lstSuccessfulJobs.size(); 
    }

    public boolean isFailedJobs() { 
    	return !_lstFailedJobs.isEmpty();
    }
    
    public ArrayList<JobFailureReason> getFaildJobs() { 
    	return _lstFailedJobs; 
    }
    
    public ArrayList<NewJob> getSuccessfulJobs() {
    	return _lstSuccessfulJobs;
    }
	

	@Override
	protected boolean doParseJSON(JSONObject jobjson) {
    	JobJSONItem jobItem;
    	boolean bRetVal;
    	JSONArray callsArray;
    	// Starts true, so an empty array, or one where every entry is handled as an update, still
    	// counts as success.
    	bRetVal = true;
    	DatabaseUtils.InsertHelper insertHelper = null;
    	
    	try {
    		insertHelper = getInsertHelper("Jobs");
    		
    		if (getJobType() == JOBTYPE.CASHJOB)
    			callsArray = jobjson.getJSONArray("CALLSLIST");
    		else
    			callsArray = jobjson.getJSONArray("OOHCALLSLIST");
    		
    		_iCount = callsArray.length();

   			for (_iLoop = 0; _iLoop < _iCount; ++_iLoop) {

   				jobjson = callsArray.getJSONObject(_iLoop);
   				// A false result means the entry was dealt with as an existing job or skipped, so
   				// no new row is made for it.
   				if (OkToProcessJob(jobjson)) {
	   				
   					jobItem = new JobJSONItem(_context);
	   				
   					if (getJobType() == JOBTYPE.CASHJOB)
   						jobItem.importJSON(jobjson);
   					else
   						jobItem.importCalloutJSON(jobjson);
   					
	   				updateProgress(jobItem.getSiteName(), NewOrUpdate.NEW);
	   											
	   				
	   				// When direct-to-database mode is on, the result of addToDB sorts the job into
	   				// the success or failure list. Otherwise the job goes only to the item list
	   				// and neither list changes.
	   				if (_bDirectToDB) {
	   					if (jobItem.addToDB(insertHelper)) {
	   						_lstSuccessfulJobs.add(new NewJob(jobItem));
	   					}
	   					else {
	   						_lstFailedJobs.add(new JobFailureReason(jobItem));
	   					}
	   				}
	   				else
	   					_theList.addItem(jobItem);
   				}
   			}
   						
    	} catch (JSONException e) {
    		// A JSONException from an entry, including one raised inside OkToProcessJob, ends the
    		// whole loop. Jobs handled before it keep their rows and list entries.
    		ErrorHandling.LogError("Error parsing JSON [" + e.getMessage() + "]");
    		bRetVal = false;
    	} finally {
    		if (insertHelper != null)
    			insertHelper.close();
    	}
    	
    	return bRetVal;
	}
	
	/**
	 * Callout entries always return true. A cash entry is matched to an existing row by UID, or by
	 * call and action number when the UID is blank or not found. If no row matches, it returns
	 * true so the caller creates the job. If a row matches, it always returns false after handling
	 * the entry here.
	 */
	public boolean OkToProcessJob(JSONObject jobjson) throws JSONException {	
		if (getJobType() == JOBTYPE.CASHJOB) {	
			JSONObject callDetailsJSON = jobjson.getJSONObject("CALLDETAILS");
			
			int iCallNo = toInt(callDetailsJSON, "CALLNO");
			int iActionNo = toInt(callDetailsJSON, "CALLACTIONNO");
			String strUid = toString(callDetailsJSON, "UID");
			
			long lRowID = -1;
			if (!strUid.trim().equals("")) {
				ContentValues values = new ContentValues();
				values.put("UID", strUid);
				lRowID = MBSDBHelper.getRowID(_context.getContentResolver(), DataModule.Jobs.Uri, values);
			}
			
			// -1 means the UID lookup was skipped or found nothing, so the call and action number
			// pair is tried next.
			if (lRowID == -1)
				lRowID = MBSDBHelper.getJobID(_context.getContentResolver(), iCallNo, iActionNo);
			
			if (lRowID != -1) {
				JobDBItem job = new JobDBItem(_context, lRowID);
				
				// A matched job marked out-of-hours takes the call and action numbers from this
				// cash entry and is flagged as updated before the state checks below.
				if (job.isOOH()) {
					JobJSONItem calloutJobItem = new JobJSONItem(_context );
					calloutJobItem.importJSON(jobjson);
					
					ContentValues values = new ContentValues();
					values.put("CallNumber", calloutJobItem.CallDetails().getCallNo());
					values.put("CallActionNumber", calloutJobItem.CallDetails().getActionNo());
					values.put("JobUpdated", true );
					job.updateJob(values);
				}
			
				int iJobStatus = job.getJobState();
				
				// Signed or completed jobs are left untouched and the entry is dropped.
				if (job.isCustSigned() || iJobStatus == DataModule.JobState.Complete) 
					return false;
				else {
					if (iJobStatus == DataModule.JobState.OnSite) {
						// Job is in progress: queue the update instead of applying it now
						DatabaseUtils.InsertHelper jobUpdatesHelper = getInsertHelper("JobUpdates"); 

						
						ContentValues values = new ContentValues();
						values.put("JobID", lRowID);
						values.put("JSON", jobjson.toString());
						
						// The raw entry JSON is stored against the job's row id and is applied
						// later, not now. The URI change notice tells observers of that table that
						// a queued update exists.
						jobUpdatesHelper.replace(values);
						jobUpdatesHelper.close();
						_context.getContentResolver().notifyChange(DataModule.JobUpdates.Uri, null);
						
						ContentValues jobValues = new ContentValues(); 
						jobValues.put("JobUpdated", true);
						job.updateJob(jobValues);
						
						return false;
					}
					
					JobJSONItem jobItem = new JobJSONItem(_context );
					jobItem.importJSON(jobjson);
						
					
					updateProgress(jobItem.getSiteName(), NewOrUpdate.UPDATE);
					// Only a successful in-place update adds the job to the success list. A failed
					// one is neither reported nor listed as a failure.
					if (jobItem.updateExistingJob(lRowID)) {
						_lstSuccessfulJobs.add(new NewJob(jobItem));
					}
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Call and action numbers with the site name, used to report a job to the caller;
	 * getFormattedCallNo gives, for call 1234 and action 2, "1234/2".
	 */
	public class NewJob {
		private final long _lCallNo;
		private final long _lActionNo;
		private final String _strSiteName;
		
		public NewJob(long lCallNo, long lActionNo, String strSiteName) {
			_lCallNo = lCallNo;
			_lActionNo = lActionNo;
			_strSiteName = strSiteName;
		}
		
		public NewJob(JobJSONItem theJob) {
			this(theJob.CallDetails().getCallNo(), theJob.CallDetails().getActionNo(), theJob.SiteDetails().getSiteName());
		}
		
		public String getFormattedCallNo() {
			return _lCallNo + "/" + _lActionNo;
		}

		public String getSiteName() { 
			return _strSiteName;
		} 

	}
	
	/**
	 * Pairs a job's identity with the error text that JobJSONItem reported when its insert failed.
	 */
	public class JobFailureReason {
		private final NewJob job;
		private final String strFailureReason;
		
		public JobFailureReason(long lCallNo, long lActionNo, String strSiteName, String strFailureReason) {
			job = new NewJob(lCallNo, lActionNo, strSiteName);
			this.strFailureReason = strFailureReason;
		}
		
		public JobFailureReason(JobJSONItem theJob) {
			job = new NewJob(theJob);
			this.strFailureReason = theJob.getLastError();
		}
		
		public String getFormattedCallNo() {
			return job.getFormattedCallNo();
		}

		public String getFailureReason() {
			return strFailureReason;
		}

	}

	
	
	private void updateProgress(String strSiteName, NewOrUpdate newOrUpdate) {
		String strStatusMessage = "";
		
		if (newOrUpdate == NewOrUpdate.NEW) {
			strStatusMessage = "Processing New Job";
		}
		else if (newOrUpdate == NewOrUpdate.UPDATE) {
			strStatusMessage = "Processing Job Update";
		}
		
		// Combines the stage text with the loop fields, for example "Processing New Job [site]"
		// followed by "Progress: 3\10".
		updateProgress(strStatusMessage + " [" + strSiteName + "]\n\nProgress: " + _iLoop + "\\" + _iCount);
	}
	
	
	public enum JOBTYPE {
		CASHJOB,
		CALLOUT;
	}
	
	private enum NewOrUpdate {
		NEW,
		UPDATE;
	}
}
