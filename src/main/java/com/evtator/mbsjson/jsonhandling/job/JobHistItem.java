/*
 * Holds one job-history entry read from a server JSON record and writes it into a local SQLite
 * table. importJSON fills the fields through the inherited converters. getContentVals maps them to
 * column names and takes the owning job number from the caller. addToDB and addToDBGetRowID insert
 * that row with InsertHelper.replace.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class JobHistItem extends ServerResponse {

	//vars
	private int iCallNo,iActionNo;
	/**
	 * Starts as a fresh MBSDateTime, so getStartedDBVal has something to convert even when no
	 * STARTED key was sent.
	 */
	private MBSDateTime dtStarted=new MBSDateTime();
    private String strEngineer, strJobDesc, strEngDesc, strSystem;
	

	public void setCallNo(int iCallno) { this.iCallNo=iCallno; }
	public int getCallNo() { return iCallNo; }
	
	public void setActionNo(int iAction) { this.iActionNo=iAction; }
	public int getActionNo() { return iActionNo; }
	
	public MBSDateTime getStarted() { return dtStarted; }
	public long getStartedDBVal() { return dtStarted.toDBStorageVal(); }
	public void setStarted(MBSDateTime dtStart) { this.dtStarted=dtStart; }
	
	public String getEngineer() { return strEngineer; }
	public void setEngineer(String strEngineer) { this.strEngineer = strEngineer; }
	
	public String getJobDesc() { return strJobDesc; }
	public void setJobDesc(String strJobDesc) { this.strJobDesc = strJobDesc; }
	
	public String getEngDesc() { return strEngDesc; }
	public void setEngDesc(String strEngDesc) { this.strEngDesc = strEngDesc; }
	
	public String getSystem() { return strSystem; }
	public void setSystem(String strSystem) { this.strSystem = strSystem; }
	

	/**
	 * Fields are set one at a time in a fixed order. If a conversion throws, the exception is
	 * logged and false is returned, so fields set before the failure keep their new values and
	 * later ones keep their old ones.
	 */
	public boolean importJSON(JSONObject jo) {
		try {
			setCallNo(toInt(jo, "CALLNO"));
			setActionNo(toInt(jo, "CALLACTIONNO"));
			// STARTED is read only when the key exists, so a record without it leaves the earlier
			// start time in place.
			if (jo.has("STARTED")) setStarted(toDateTime(jo, "STARTED"));
			setEngineer(toString(jo, "ENGINEER"));
			setJobDesc(toString(jo, "JOBDESC"));
			setEngDesc(toString(jo, "ENGDESC"));
			setSystem(toString(jo, "SYSTEM"));
			
		} catch (Exception e) {
			ErrorHandling.LogException(e);
			return false;
		}
		return true;
	}

	/**
	 * The JobNumber column comes from the argument, not from this object, and the start time is
	 * stored through toDBStorageVal.
	 */
	public ContentValues getContentVals(long JobNo) {
		ContentValues cv=null;
		cv=new ContentValues();
			cv.put("JobNumber", JobNo);
			cv.put("CallNumber", getCallNo());
			cv.put("CallActionNumber", getActionNo());
			cv.put("StartedDateTime", getStartedDBVal());
			cv.put("Engineer", getEngineer());
			cv.put("JobDesc", getJobDesc());
			cv.put("EngDesc", getEngDesc());
			cv.put("SystemDescription", getSystem());
		return cv;
	}
	
	@Override
	public String toString() {
		return "JobHistItem [iCallNo=" + iCallNo + ", iActionNo=" + iActionNo
				+ ", dtStarted=" + dtStarted + ", strEngineer=" + strEngineer
				+ ", strJobDesc=" + strJobDesc + ", strEngDesc=" + strEngDesc
				+ ", strSystem=" + strSystem + "]";
	}

	public boolean addToDB(DatabaseUtils.InsertHelper ih, long lTag) {
		return addToDBGetRowID(ih, lTag)!=-1;
	}
	
	/**
	 * InsertHelper.replace writes the row as an insert-or-replace and returns the new row ID, or
	 * -1 on error; addToDB turns that -1 into false.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper ih, long lTag) {
		ContentValues cv=getContentVals(lTag);
		if (cv!=null) return ih.replace(cv);
		return -1;
	}
	
}
