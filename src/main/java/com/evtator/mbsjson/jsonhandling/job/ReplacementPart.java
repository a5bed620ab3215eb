/*
 * Holds one replacement-part line of a job from a server record: product, quantity, memo, due date
 * and completion state. It stores that line as a row keyed by the job number the caller passes in.
 * importJSON fills the fields, getContentVals maps them to columns, and the addToDB methods write
 * the row with InsertHelper.replace.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class ReplacementPart extends ServerResponse {

	private int itemNo;
	private String prodCode;
	private String description;
	private int qty;
	private String memo;
	/**
	 * Starts as a fresh MBSDateTime, so getContentVals can call toDBStorageVal on it even if
	 * importJSON never set it.
	 */
	private MBSDateTime dueDate = new MBSDateTime();
    private boolean completed;
    private String completionText;

	public int getItemNo() {
		return itemNo;
	}
	public void setItemNo(int itemno) {
		this.itemNo = itemno;
	}
	
	public String getProdCode() {
		return prodCode;
	}
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getQty() {
		return qty;
	}
	public void setQty(int qty) {
		this.qty = qty;
	}
	
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	
	public MBSDateTime getDueDate() {
		return dueDate;
	}
	public void setDueDate(MBSDateTime dueDate) {
		this.dueDate = dueDate;
	}
	
    public boolean isCompleted() {
        return completed;
    }
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }
	
    public String getCompletionText() {
        return completionText;
    }
    public void setCompletionText(String completionText) {
        this.completionText = completionText;
    }
    
	/**
	 * ret becomes true only after every field has been read. Any exception is logged and false is
	 * returned, and the fields set before the failure keep their new values.
	 */
	public boolean importJSON(JSONObject jo) {
		boolean ret = false;
		try {
			setItemNo(toInt(jo, "PARTITEMNUMBER"));
			setProdCode(toString(jo, "PRODUCTCODE"));
			setDescription(toString(jo, "DESCRIPTION"));
			setQty(toInt(jo, "QUANTITY"));
			setMemo(toString(jo, "TEXT"));
			// Unlike the job-history start time, DUEDATE is read with toDate and is set whether or
			// not the key exists.
			setDueDate(toDate(jo, "DUEDATE"));	
			
	        setCompleted(toBool(jo, "COMPLETED"));
	        setCompletionText(toString(jo, "COMPLETIONTEXT"));
	        	
	        ret=true;
		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}
		
		return ret;
	}
	
	/**
	 * JobNumber comes from the caller. The due date is stored through toDBStorageVal, and
	 * Completed is put into ContentValues as a boolean.
	 */
	public ContentValues getContentVals(long JobNumber) {
		ContentValues cv=new ContentValues();

		    cv.put("JobNumber", JobNumber);
			cv.put("ItemNo", getItemNo());
			cv.put("ProductCode", getProdCode());
			cv.put("Description", getDescription());
			cv.put("Quantity", getQty());
			cv.put("Memo", getMemo());
			cv.put("DueDate", getDueDate().toDBStorageVal());
			
		    cv.put("Completed", isCompleted());
		    cv.put("CompletionText", getCompletionText());
		    
		return cv;
	}
	
	public boolean addToDB(DatabaseUtils.InsertHelper ih,long lTag) {
		return addToDBGetRowID(ih,lTag)!=-1;
	}
	
	/**
	 * The result is the row ID from replace, or -1 on error; addToDB reports success as any result
	 * other than -1.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper ih,long lTag) {
		ContentValues cv=getContentVals(lTag);
		if (cv!=null) return ih.replace(cv);
		return -1;
	}

}
