/*
 * Holds details of an installed system for a job: contact phone, contract type, description,
 * installation and last maintenance dates, communicator code, security grading and system number.
 * importJSON fills most of these from a server JSON object, and addToContentVals copies them into
 * database column values. The two dates are fixed MBSDateTime objects. Their setters update them
 * in place from raw date text, and their getters expose only database storage values. The system
 * number is not read from JSON and uses -1 to mean unset.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class SystemDetails extends ServerResponse {
	/**
	 * The string fields start as null and stay null until importJSON or a setter assigns them.
	 */
	private String _strContactTel;
	private String _strContractType;
	private String _strSystemDesc;
	/**
	 * Final, so the setter parses into this same object instead of replacing it, and any holder of
	 * a reference sees the change.
	 */
	private final MBSDateTime _dtSystemInstalledDate = new MBSDateTime();
	private String _strCommunicatorCode;
	private String _strSecurityGrading;
	private final MBSDateTime _dtLastMaintenanceDate = new MBSDateTime();
	private String _strLastMaintenanceType;
	/**
	 * -1 marks the number as unknown, and addToContentVals then leaves the SystemNo column out.
	 */
	private int _iSystemNo = -1;
	
	
	public String getContactTel() {
		return _strContactTel;
	}
	public void setContactTel(String _strContactTel) {
		this._strContactTel = _strContactTel;
	}
	public String getContractType() {
		return _strContractType;
	}
	public void setContractType(String _strContractType) {
		this._strContractType = _strContractType;
	}
	public String getSystemDesc() {
		return _strSystemDesc;
	}
	public void setSystemDesc(String _strSystemDesc) {
		this._strSystemDesc = _strSystemDesc;
	}
	public void setSystemInstalledDate(String strRawXMLDate){
		_dtSystemInstalledDate.setDateFromXMLDate(strRawXMLDate);
	}
	
	public long getSystemInstalledDateDBVal(){
		return _dtSystemInstalledDate.toDBStorageVal();
	}
	public String getCommunicatorCode() {
		return _strCommunicatorCode;
	}
	public void setCommunicatorCode(String _strCommunicatorCode) {
		this._strCommunicatorCode = _strCommunicatorCode;
	}
	public String getSecurityGrading() {
		return _strSecurityGrading;
	}
	public void setSecurityGrading(String _strSecurityGrading) {
		this._strSecurityGrading = _strSecurityGrading;
	}
	

	public long getLastMaintenanceDateDBVal() {
		return _dtLastMaintenanceDate.toDBStorageVal();
	}
	
	public void setLastMaintenanceDate(String _strRawXMLDate) {
		this._dtLastMaintenanceDate.setDateFromXMLDate(_strRawXMLDate);
	}
	public String getLastMaintenanceType() {
		return _strLastMaintenanceType;
	}
	public void setLastMaintenanceType(String _strLastMaintenanceType) {
		this._strLastMaintenanceType = _strLastMaintenanceType;
	}
	public int getSystemNo() {
		return _iSystemNo;
	}
	public void setSystemNo(int _iSystemNo) {
		this._iSystemNo = _iSystemNo;
	}
	
	

	/**
	 * Reads the JSON fields in order through the ServerResponse helpers, passing the two date
	 * fields as text for MBSDateTime to parse. Any exception is logged and false is returned, with
	 * fields set before the failure keeping their new values.
	 */
	public boolean importJSON(JSONObject orderData) {
		boolean blnSuccess = false;
		
		try{
			setContactTel(toString(orderData, "CONTACTTEL"));
			setSystemDesc(toString(orderData, "SYSTEMDESC"));
			setSystemInstalledDate(toString(orderData, "SYSINSTDATE"));
			setCommunicatorCode(toString(orderData, "COMMCODE"));
			setContractType(toString(orderData, "CONTRACTTYPE"));
			setSecurityGrading(toString(orderData, "SECURITYGRADING"));
			setLastMaintenanceDate(toString(orderData, "LASTMAINTDATE"));
			setLastMaintenanceType(toString(orderData, "LASTMAINTTYPE"));
		
			blnSuccess = true;
		}catch(Exception e){
			ErrorHandling.LogException(e);
		}
		
		return blnSuccess;
	}

	/**
	 * Adds the values to the caller's ContentValues and returns it, with both dates in their
	 * storage form.
	 */
	public ContentValues addToContentVals(ContentValues cv, long lngJobNo){
		cv.put("ContactTel", getContactTel());
		cv.put("ContractType", getContractType());
		cv.put("SystemDesc", getSystemDesc());
		cv.put("SystemInstalledDate", getSystemInstalledDateDBVal());
		cv.put("CommunicatorCode", getCommunicatorCode());
		cv.put("SecurityGrading", getSecurityGrading());
		cv.put("LastMaintenanceDate", getLastMaintenanceDateDBVal());
		cv.put("LastMaintenanceType", getLastMaintenanceType());
		
		// With the default -1, no SystemNo entry is added, so that column takes no part in the
		// insert or update; a number such as 3 is written as 3.
		if(getSystemNo() != -1) cv.put("SystemNo", getSystemNo());
		
		return cv;
	}
	
	
	@Override
	public String toString() {
		return "SystemDetails [_strContactTel=" + _strContactTel
				+ ", _strContractType=" + _strContractType + ", _strSystemDesc="
				+ _strSystemDesc + ", _dtSystemInstalledDate="
				+ _dtSystemInstalledDate + ", _strCommunicatorCode="
				+ _strCommunicatorCode + ", _strSecurityGrading="
				+ _strSecurityGrading + ", _dtLastMaintenanceDate="
				+ _dtLastMaintenanceDate + ", _strLastMaintenanceType="
				+ _strLastMaintenanceType + ", _iSystemNo=" + _iSystemNo + "]";
	}
}
