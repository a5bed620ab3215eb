/*
 * Holds one system entry (a number and a description) from a server record and stores it as a row
 * keyed by the job number the caller passes in. The flow is importJSON, then getContentVals, then
 * InsertHelper.replace.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;

import org.json.JSONObject;

public class OOHSystem extends ServerResponse {

	private long number;
	private String description;
	
	
	
	public long getNumber() { return number; }
	public void setNumber(long number) { this.number = number; }
	
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	
	/**
	 * There is no try/catch here, so an exception from a converter reaches the caller; otherwise
	 * the method returns true. NUMBER is read with toInt and widened to the long field.
	 */
	public boolean importJSON(JSONObject jo) {
		setNumber(toInt(jo, "NUMBER"));
		setDescription(toString(jo, "DESC"));
		return true;
	}

	public ContentValues getContentVals(long JobNumber) {
		//build cv
		ContentValues cv=new ContentValues();
		cv.put("JobNumber",JobNumber);
		cv.put("SystemNumber",getNumber());
		cv.put("SystemDesc",getDescription());
		return cv;
	}

	@Override
	public String toString() {
		return "OOHSystem [number=" + number + ", description=" + description
				+ "]";
	}


	public boolean addToDB(DatabaseUtils.InsertHelper ih, long lTag) {
		return addToDBGetRowID(ih, lTag)!=-1;
	}
	
	/**
	 * lTag becomes the JobNumber column; the result is the row ID from replace, or -1 on error.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper ih, long lTag) {
		ContentValues cv=getContentVals(lTag);
		if (cv!=null) return ih.replace(cv);
		return -1;
	}
	
}
