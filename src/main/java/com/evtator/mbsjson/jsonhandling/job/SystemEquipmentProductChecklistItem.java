/*
 * Holds one checklist entry for a product on a piece of equipment. It is built through its
 * constructor rather than parsed from JSON, and saved as a database row tied to a job number.
 * getContentVals builds the column values, and addToDBGetRowID passes them to an InsertHelper's
 * replace.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

public class SystemEquipmentProductChecklistItem {
	private long equipNo;
	private String prodCode;
	private long itemNo;
	private long sequence;
	private String checklistCode;
	private String comments;
	private boolean checked;
	private boolean textRequired;
	
	/**
	 * Each new item starts with empty comments and unchecked; the other fields come from the
	 * arguments.
	 */
	public SystemEquipmentProductChecklistItem(long equipNo, String prodCode,
			long itemNo, long sequence, String checklistCode, boolean textRequired) {
		this.equipNo = equipNo;
		this.prodCode = prodCode;
		this.itemNo = itemNo;
		this.sequence = sequence;
		this.checklistCode = checklistCode;
		this.textRequired = textRequired;
		this.comments = "";
		this.checked = false;
	}
	
	public long getEquipNo() {
		return equipNo;
	}
	public void setEquipNo(long equipNo) {
		this.equipNo = equipNo;
	}
	public String getProdCode() {
		return prodCode;
	}
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	public long getItemNo() {
		return itemNo;
	}
	public void setItemNo(long itemNo) {
		this.itemNo = itemNo;
	}
	public long getSequence() {
		return sequence;
	}
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	public String getChecklistCode() {
		return checklistCode;
	}
	public void setChecklistCode(String checklistCode) {
		this.checklistCode = checklistCode;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	

	public boolean isTextRequired() {
		return textRequired;
	}

	public void setTextRequired(boolean textRequired) {
		this.textRequired = textRequired;
	}

	/**
	 * Writes Checked as a constant false and leaves comments out, so each stored row starts
	 * unchecked and without comments.
	 */
	public ContentValues getContentVals(long lngJobNo) {	
		ContentValues cv = new ContentValues();
		
		cv.put("JobNumber", lngJobNo);
		cv.put("EquipNumber", getEquipNo());
		cv.put("ProductCode", getProdCode());
		cv.put("ItemNo", getItemNo());
		cv.put("ChecklistCode", getChecklistCode());
		cv.put("Sequence", getSequence());
		cv.put("Checked", false);
		cv.put("TextRequired", isTextRequired());

		return cv;
	}
	
	/**
	 * True when replace produced a row ID, false on -1.
	 */
	public boolean addToDB(DatabaseUtils.InsertHelper insJobEquip, long lngJobNo){
		return addToDBGetRowID(insJobEquip, lngJobNo) != -1;
	}
	
	/**
	 * Inserts the row, or replaces a conflicting one, through InsertHelper.replace and returns its
	 * row ID, or -1 on error.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper insJobEquip, long lngJobNo){
		ContentValues cv = getContentVals(lngJobNo);
		if(cv != null)
			return insJobEquip.replace(cv);
		else
			return -1;
	}
	
	
}
