/*
 * Holds one site's name, address lines, phone numbers, docket email and maximum spend. importJSON
 * fills these from a server JSON object, and addToContentVals writes them out as database column
 * values. Every string field starts as an empty string and the spend starts as a zero MBSCurrency,
 * so a failed import still leaves readable values. The incorrect site ID is not read from JSON. A
 * caller sets it through its setter before addToContentVals, which then also adds a comments
 * column built from a string resource.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;
import android.content.Context;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.oncall.R;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

public class SiteDetails extends ServerResponse{
	private String _strSiteID = "";
	private String _strSiteName = "";
	private String _strAddress1 = "";
	private String _strAddress2 = "";
	private String _strAddress3 = "";
	private String _strAddress4 = "";
	private String _strPostCode = "";
	private String _strSiteTel = "";
	private String _strMobTel = "";
	private String _strDocketEmail = "";
	
	/**
	 * Stays empty unless a caller sets it. When it is not blank, addToContentVals also fills
	 * AdditionalComments with a message naming this ID. The empty default matters because
	 * addToContentVals calls trim on it.
	 */
	private String _strIncorrectMasID = "";
	
	private MBSCurrency _curMaximumSpendAtTimeOfService = new MBSCurrency(0);
	
	
	public String getSiteID() {
		return _strSiteID;
	}
	public void setSiteID(String _strSiteID) {
		this._strSiteID = _strSiteID;
	}
	public String getSiteName() {
		return _strSiteName;
	}
	public void setSiteName(String _strSiteName) {
		this._strSiteName = _strSiteName;
	}
	public String getAddress1() {
		return _strAddress1;
	}
	public void setAddress1(String _strAddress1) {
		this._strAddress1 = _strAddress1;
	}
	public String getAddress2() {
		return _strAddress2;
	}
	public void setAddress2(String _strAddress2) {
		this._strAddress2 = _strAddress2;
	}
	public String getAddress3() {
		return _strAddress3;
	}
	public void setAddress3(String _strAddress3) {
		this._strAddress3 = _strAddress3;
	}
	public String getAddress4() {
		return _strAddress4;
	}
	public void setAddress4(String _strAddress4) {
		this._strAddress4 = _strAddress4;
	}
	public String getPostCode() {
		return _strPostCode;
	}
	public void setPostCode(String _strPostCode) {
		this._strPostCode = _strPostCode;
	}
	public String getSiteTel() {
		return _strSiteTel;
	}
	public void setSiteTel(String _strSiteTel) {
		this._strSiteTel = _strSiteTel;
	}
	public String getMobTel() {
		return _strMobTel;
	}
	public void setMobTel(String _strMobTel) {
		this._strMobTel = _strMobTel;
	}
	public String getDocketEmail() {
		return _strDocketEmail;
	}
	public void setDocketEmail(String _strDocketEmail) {
		this._strDocketEmail = _strDocketEmail;
	}
	
	
	
	
	public String getIncorrectMasID() {
		return _strIncorrectMasID;
	}
	public void setIncorrectMasID(String _strIncorrectMasID) {
		this._strIncorrectMasID = _strIncorrectMasID;
	}
	public MBSCurrency getMaximumSpendAtTimeOfService() {
		return _curMaximumSpendAtTimeOfService;
	}
	/**
	 * Wraps the raw amount in a new MBSCurrency, replacing the previous instance rather than
	 * changing it; for example, 12.5 becomes new MBSCurrency(12.5).
	 */
	public void setMaximumSpendAtTimeOfService(double curMaximumSpendAtTimeOfService) {
		this._curMaximumSpendAtTimeOfService = new MBSCurrency(curMaximumSpendAtTimeOfService);
	}
	
	/**
	 * Copies each field from the JSON object through the ServerResponse helpers in the order
	 * below. If any helper throws, the exception is logged and the method returns false. Fields
	 * set before the failure keep their new values, and later ones keep their old values.
	 */
	public boolean importJSON(JSONObject orderData) {
		boolean blnSuccess = false;
		
		try{
			setSiteID(toString(orderData, "SITEID"));
			setSiteName(toString(orderData, "SITENAME"));
			setAddress1(toString(orderData, "ADDRESS1"));
			setAddress2(toString(orderData, "ADDRESS2"));
			setAddress3(toString(orderData, "ADDRESS3"));
			setAddress4(toString(orderData, "ADDRESS4"));
			setPostCode(toString(orderData, "POSTCODE"));
			setSiteTel(toString(orderData, "SITETEL"));
			setMobTel(toString(orderData, "MOBTEL"));
			setDocketEmail(toString(orderData, "DOCKETEMAILADDRESS"));
			
			//Maximum spend currency:
			setMaximumSpendAtTimeOfService(toDouble(orderData, "MAXSPENDATTIMEOFSERVICE"));
			
			blnSuccess = true;
		}catch(Exception e){
			ErrorHandling.LogException(e);
		}
		
		return blnSuccess;
	}
	/**
	 * Adds this site's values to the caller's ContentValues and returns that same object so it can
	 * be chained. The Context is used only to read the string resource.
	 */
	public ContentValues addToContentVals(ContentValues cv, Context ctx) {
		cv.put("SiteID", getSiteID());
		cv.put("Name", getSiteName());
		cv.put("Address1", getAddress1());
		cv.put("Address2", getAddress2());
		cv.put("Address3", getAddress3());
		cv.put("Address4", getAddress4());
		cv.put("Postcode", getPostCode());
		cv.put("Telephone", getSiteTel());
		cv.put("MobileTelNumber", getMobTel());
		cv.put("DocketEmailAddress", getDocketEmail());
		
		cv.put("IncorrectMASID", getIncorrectMasID());
		// A blank ID is skipped after trimming, so "   " adds no comment, and a null ID would
		// throw here. For a non-blank ID, the ##SITEID## token in the resource text is replaced
		// with the untrimmed ID.
		if(!getIncorrectMasID().trim().equals(""))
			cv.put("AdditionalComments",
					ctx.getResources().getString(R.string.incorrect_mas_siteid_prompt)
					.replace("##SITEID##", getIncorrectMasID()));
		
		// The currency is stored in its toDBStorageVal form rather than as the raw double.
		cv.put("MaxSpendAtTimeOfService", 
				getMaximumSpendAtTimeOfService().toDBStorageVal());
		
		return cv;
	}
	
	
	
	@Override
	public String toString() {
		// Lists only the ten string fields; the incorrect ID and the maximum spend are not
		// included.
		return "SiteDetails [_strSiteID=" + _strSiteID + ", _strSiteName="
				+ _strSiteName + ", _strAddress1=" + _strAddress1
				+ ", _strAddress2=" + _strAddress2 + ", _strAddress3="
				+ _strAddress3 + ", _strAddress4=" + _strAddress4
				+ ", _strPostCode=" + _strPostCode + ", _strSiteTel="
				+ _strSiteTel + ", _strMobTel=" + _strMobTel
				+ ", _strDocketEmail=" + _strDocketEmail + "]";
	}




	
}
