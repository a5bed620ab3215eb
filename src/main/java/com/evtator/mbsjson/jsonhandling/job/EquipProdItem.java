/*
 * Holds one equipment product line of a job, read from a server JSON object and written as a row
 * keyed by job number. importJSON fills it through the inherited toInt, toString and toDate
 * helpers. getContentVals maps the fields to column names, and addToDB or addToDBGetRowID pass
 * those values to an InsertHelper's replace.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class EquipProdItem extends ServerResponse {
	
	/**
	 * Starts with a fresh MBSDateTime so getContentVals can call toDBStorageVal before any
	 * warranty date is set.
	 */
	public EquipProdItem() {
		warrantyDate = new MBSDateTime();
	}

	/**
	 * Stores the given date object itself. A null warrantyDate makes getContentVals throw
	 * NullPointerException.
	 */
	public EquipProdItem(int equipNo, String prodCode, int itemNo, String serialNo, MBSDateTime warrantyDate ) {
		this.equipNo = equipNo;
		this.prodCode = prodCode;
		this.itemNo = itemNo;
		this.serialNo = serialNo;
		this.warrantyDate = warrantyDate;
	}
	
	public int getEquipNo() {
		return equipNo;
	}
	
	public void setEquipNo(int equipNo) {
		this.equipNo = equipNo;
	}
	
	public String getProdCode() {
		return prodCode;
	}
	
	public void setProdCode(String prodCode) {
		this.prodCode = prodCode;
	}
	
	public int getItemNo() {
		return itemNo;
	}

	public void setItemNo(int itemNo) {
		this.itemNo = itemNo;
	}
	
	public String getSerialNo() {
		return serialNo;
	}
	
	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}
	
	public MBSDateTime getWarrantyDate() {
		return warrantyDate;
	}
	
	public void setWarrantyDate(MBSDateTime warrantyDate) {
		this.warrantyDate = warrantyDate;
	}
	
	private int equipNo;
	private String prodCode;
	private int itemNo;
	private String serialNo;
	private MBSDateTime warrantyDate;
	
	/**
	 * Returns false and logs the exception if any key fails, leaving fields set before the failure
	 * in place.
	 */
	public boolean importJSON(JSONObject JSONProdItem) {
		
		boolean bRet = false;

		try {
			setEquipNo(toInt(JSONProdItem, "PRODUCTEQUIPNO"));
			setProdCode(toString(JSONProdItem, "EQUIPPRODUCTCODE"));
			setItemNo(toInt(JSONProdItem, "ITEMNUMBER"));
			setSerialNo(toString(JSONProdItem, "SERIALNUMBER"));
			setWarrantyDate(toDate(JSONProdItem, "WARRANTYDATE"));

			bRet = true;
		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}
		
		return bRet;
	}
		
	public ContentValues getContentVals(long JobNumber) {

		ContentValues ContentVals = new ContentValues();

		ContentVals.put("JobNumber", JobNumber);
		ContentVals.put("EquipNumber",getEquipNo());
		ContentVals.put("ProductCode",getProdCode());
		ContentVals.put("ItemNo",getItemNo());
		ContentVals.put("SerialNo",getSerialNo());

		ContentVals.put( "WarrantyDate",getWarrantyDate().toDBStorageVal() );

		return ContentVals;
	}


	/**
	 * True when replace returned a row id, false when it returned -1.
	 */
	public boolean addToDB(DatabaseUtils.InsertHelper DBInsert, long JobNumber) {
		long RowID;

		RowID=addToDBGetRowID(DBInsert,JobNumber);

		return (RowID != -1);
	}

	/**
	 * InsertHelper.replace inserts the row, or replaces one that conflicts on a unique key, and
	 * returns -1 on error.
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
