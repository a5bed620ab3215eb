/*
 * Call record created on the device, filled from a JSON object by importJSON. importJSON reads the
 * upper-case keys UID, SITEID, SYSTEMNO, REASONFORCALL, JOBDESC and LOGGEDDATETIME through the
 * toString, toInt and toDateTime helpers inherited from ServerResponse. If any read throws, the
 * remaining setters are skipped, the exception is logged through ErrorHandling, and false is
 * returned. Fields set before the failure keep their new values.
 */
package com.evtator.oncall.objects;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class PDAGeneratedCallData extends ServerResponse
{
	private String UID;
	private String SiteID;
	/**
	 * Stays 0 until it is set, either directly or from the SYSTEMNO key.
	 */
	private int SystemNo;
	private String ReasonForCall;
	private String JobDesc;
	private MBSDateTime LoggedDateTime;
	
	public String getUID() {
		return UID;
	}
	
	public void setUID(String uID) {
		UID = uID;
	}
	
	public String getSiteID() {
		return SiteID;
	}
	
	public void setSiteID(String siteID) {
		SiteID = siteID;
	}
	
	public int getSystemNo() {
		return SystemNo;
	}
	
	public void setSystemNo(int systemNo) {
		SystemNo = systemNo;
	}
	
	public String getReasonForCall() {
		return ReasonForCall;
	}
	
	public void setReasonForCall(String reasonForCall) {
		ReasonForCall = reasonForCall;
	}
	
	public String getJobDesc() {
		return JobDesc;
	}
	
	public void setJobDesc(String jobDesc) {
		JobDesc = jobDesc;
	}
	
	public MBSDateTime getLoggedDateTime() {
		return LoggedDateTime;
	}
	
	public void setLoggedDateTime(MBSDateTime loggedDateTime) {
		LoggedDateTime = loggedDateTime;
	}

	public boolean importJSON(JSONObject jObj)
	{
		boolean success = true;
		
		try {
			// This is the inherited two-argument helper that reads a key from the JSON, not
			// Object.toString.
			this.setUID(this.toString(jObj,"UID"));
			this.setSiteID(this.toString(jObj,"SITEID"));
			this.setSystemNo(this.toInt(jObj, "SYSTEMNO"));
			this.setReasonForCall(this.toString(jObj, "REASONFORCALL"));
			this.setJobDesc(this.toString(jObj, "JOBDESC"));
			this.setLoggedDateTime(this.toDateTime(jObj, "LOGGEDDATETIME"));
		} 
		catch (Exception e) 
		{
			success = false;
			// Logs without a dialog, because no Context is available here.
			ErrorHandling.LogException(e);
			e.printStackTrace();
		}
		
		return success;
	}
	
}
