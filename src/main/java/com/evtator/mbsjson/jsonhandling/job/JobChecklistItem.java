/*
 * Holds one checklist entry of a job, read from a server JSON object and written as a row keyed by
 * job number. Setting the code also looks up that code's checklist type in the ChecklistItems
 * table, through the content resolver of the Context given to the constructor.
 * getChecklistCodeType turns the stored type text into an MBSChecklist.ChecklistTypes value, while
 * the raw text is what goes to the database.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.tabs.checklist.MBSChecklist;

import org.json.JSONObject;

/**
 * Class to store the Job Checklist Item details
 * 
 *
 */
public class JobChecklistItem extends ServerResponse {
	
	/**
	 * Used only by setCode to reach the content resolver.
	 */
	private Context _context;

	public int getSeqNo() {
		return seqNo;
	}
	
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}
	
	public String getCode() {
		return code;
	}
	
	/**
	 * Runs a query on every call, binding the code as a selection argument. When no cursor comes
	 * back the type defaults to "S". Otherwise the ChecklistCodeType column is read through
	 * MBSCursorHelper and the cursor is closed.
	 */
	public void setCode(String code) {
		
		this.code = code;
		
		// Fetch the checklist code type for this code
		
		String[] strProjection = { "_id", "ChecklistCodeType" };
		String[] strSelArgs = { getCode() };
		String strSelClause = "ChecklistCode = ?";
				
		// Return records found from the table		
		Cursor cursor = MBSDBHelper.fetchRecords(_context.getContentResolver(), DataModule.ChecklistItems.Uri, strProjection, strSelClause, strSelArgs, null);
		
		String strType = "S"; // Default type when no cursor is returned
		
		if (null != cursor) {
			strType = MBSCursorHelper.getString(cursor, "ChecklistCodeType");		
			MBSCursorHelper.closeCursor(cursor);
		}

		setChecklistCodeType(strType);
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public boolean isTextReq() {
		return textReq;
	}
	
	public void setTextReq(boolean textReq) {
		this.textReq = textReq;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	
	public String getChecklistCodeTypeString() {
		return checklistCodeType;
	}
	
	public MBSChecklist.ChecklistTypes getChecklistCodeType() {
		return MBSChecklist.stringToChecklistType(checklistCodeType);
	}

	public void setChecklistCodeType(String checklistCodeType) {
		this.checklistCodeType = checklistCodeType;
	}

	public MBSDateTime getDateChecked() {
		return dateChecked;
	}
	
	public void setDateChecked(MBSDateTime dateChecked) {
		this.dateChecked = dateChecked;
	}

	/**
	 * Sets unchecked, empty text and a fresh date, so rows built from JSON alone still have these
	 * columns filled. textReq starts false and seqNo 0 by Java field defaults.
	 */
	public JobChecklistItem(Context context) {
		_context = context;
		this.setChecked(false);
		this.setText("");
		dateChecked = new MBSDateTime();
	}
	
	private int seqNo;
	private String code;
	private String text;
	private boolean textReq;
	private boolean checked;
	private String checklistCodeType;
	private MBSDateTime dateChecked;
	
	public ContentValues getContentVals(long JobNumber) {

		ContentValues ContentVals = new ContentValues();

		ContentVals.put("JobNumber", JobNumber);
		ContentVals.put("CheckListNumber",getSeqNo());
		ContentVals.put("CheckListCode",getCode());
		ContentVals.put("Text",getText());
		ContentVals.put("TextRequired",isTextReq());
		ContentVals.put("Checked",isChecked());
		ContentVals.put("ChecklistCodeType",getChecklistCodeTypeString());
		ContentVals.put("DateChecked",getDateChecked().toDBStorageVal());

		return ContentVals;
	}

	/**
	 * Reads only the code, the sequence number and the text-required flag; text, checked state and
	 * date keep their constructor defaults. setCode runs first, so its database lookup happens
	 * during import. Any exception from it is logged and makes this method return false.
	 */
	public boolean importJSON(JSONObject JSONJobChecklistItem) {
		
		boolean bRet = false;

		try {
			setCode(toString(JSONJobChecklistItem, "CHECKLISTCODE"));
			setSeqNo(toInt(JSONJobChecklistItem, "CHECKLISTSEQNO"));
			setTextReq(toBool(JSONJobChecklistItem, "FORCEENTRY_CHECKLISTTEXT"));
			
			bRet = true;
		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}
		
		return bRet;
	}

	@Override
	public String toString() {
		return "JobChecklistItem [seqNo=" + seqNo + ", code=" + code
				+ ", text=" + text + ", textReq=" + textReq + ", checked="
				+ checked + ", checklistCodeType=" + checklistCodeType
				+ ", dateChecked=" + dateChecked + "]";
	}

	public boolean addToDB(DatabaseUtils.InsertHelper DBInsert, long JobNumber) {
		long RowID=addToDBGetRowID(DBInsert,JobNumber);
		return (RowID != -1);		
	}

	/**
	 * Uses the same replace-based insert as the equipment item, and the result is -1 on error.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper DBInsert, long JobNumber) {

		long RowID=-1;
		ContentValues ContentVals;

		ContentVals=getContentVals(JobNumber);

		if (ContentVals!=null) {
			RowID=DBInsert.replace(ContentVals);
		}

		return RowID;
	}





}
