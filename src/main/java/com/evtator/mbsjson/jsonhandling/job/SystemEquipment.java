/*
 * Represents one piece of equipment on a job's system. It is read from a server JSON object and
 * saved as a database row carrying the job number. importJSON fills the fields, and getContentVals
 * turns them into column values. addToDB and addToDBGetRowID pass those values to an
 * InsertHelper's replace. Warranty type and asset number have no accessors and are set only by
 * importJSON.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class SystemEquipment extends ServerResponse {
	
	//equip, prod code, description, qty, serial, warranty date, location, zone
	private int equipNumber;
	private String prodCode;
	private String description;
	private int qty;
	private String serialNo;
	/**
	 * importJSON replaces this with the object returned by toDate, and getContentVals stores it
	 * through toDBStorageVal.
	 */
	private MBSDateTime warrantyDate = new MBSDateTime();
	private String location;
	private String zone;
	private String mWarrantyType;
	private String mAssetNo;
	/**
	 * Sequence number held as a float and written to the MaintSeqNoTwo column.
	 */
	private float maintSeqNo;
		
	public int getEquipNumber() {
		return equipNumber;
	}
	public void setEquipNumber(int equipNumber) {
		this.equipNumber = equipNumber;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getZone() {
		return zone;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
	
	public float getMaintSeqNo() {
		return maintSeqNo;
	}
	public void setMaintSeqNo(float maintSeqNo) {
		this.maintSeqNo = maintSeqNo;
	}

	/**
	 * Reads each field in order through the ServerResponse converters. An exception is logged and
	 * false is returned, leaving fields set before the failure updated.
	 */
	public boolean importJSON(JSONObject orderData) {
		boolean blnSuccess = false;
		
		try{
			setEquipNumber(toInt(orderData, "EQUIPNO"));
			setProdCode(toString(orderData, "EQUIPPRODCODE"));
			setDescription(toString(orderData, "EQUIPDESC"));
			setQty(toInt(orderData, "EQUIPQTY"));
			setSerialNo(toString(orderData, "EQUIPSERIALORBATCHNUMS"));
			setWarrantyDate(toDate(orderData, "EQUIPWARRANTYDATE"));
			setLocation(toString(orderData, "EQUIPLOCATION"));
			setZone(toString(orderData, "EQUIPZONE"));
			this.mWarrantyType = toString(orderData, "EQUIPWARRANTYTYPE");
			this.mAssetNo = toString(orderData, "EQUIPASSETNO");
			setMaintSeqNo(toFloat(orderData, "EQUIPMAINTSEQNO"));
			blnSuccess = true;
		}catch(Exception e){
			ErrorHandling.LogException(e);
		}
		
		return blnSuccess;
	}

	
	/**
	 * Builds a new ContentValues on each call, putting the given job number in JobNumber to tie
	 * the row to that job.
	 */
	public ContentValues getContentVals(long lngJobNo) {	
		ContentValues cv = new ContentValues();
		
		cv.put("JobNumber", lngJobNo);
		cv.put("EquipNumber", getEquipNumber());
		cv.put("ProdCode", getProdCode());
		cv.put("Description", getDescription());
		cv.put("Quantity", getQty());
		cv.put("SerialNo", getSerialNo());
		cv.put("WarrantyDate", getWarrantyDate().toDBStorageVal());
		cv.put("Location", getLocation());
		cv.put("Zone", getZone());
		cv.put("WarrantyType", this.mWarrantyType);
		cv.put("AssetNo", this.mAssetNo);
		cv.put("MaintSeqNoTwo", getMaintSeqNo());

		return cv;
	}
	
	@Override
	public String toString() {
		return "SystemEquipment [equipNumber=" + equipNumber + ", prodCode="
				+ prodCode + ", description=" + description + ", qty=" + qty
				+ ", serialNo=" + serialNo + ", warrantyDate=" + warrantyDate
				+ ", location=" + location + ", zone=" + zone
				+ ", maintSeqNo=" + maintSeqNo + "]";
	}
	
	/**
	 * True when replace returned a row ID, false on its -1 error result.
	 */
	public boolean addToDB(DatabaseUtils.InsertHelper insJobEquip, long lngJobNo){
		return addToDBGetRowID(insJobEquip, lngJobNo) != -1;
	}
	
	/**
	 * InsertHelper.replace inserts the row, or replaces one that conflicts on a unique key, and
	 * returns the row ID or -1 on error.
	 */
	public long addToDBGetRowID(DatabaseUtils.InsertHelper insJobEquip, long lngJobNo){
		ContentValues cv = getContentVals(lngJobNo);
		if(cv != null)
			return insJobEquip.replace(cv);
		else
			return -1;
	}
	
}
