/*
 * Fault group record holding a code, description and customer signature notice. getContentVals
 * maps them to the Code, Description, OnCallSignatureNotice and LastEditDateTime columns.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class FaultGroupItem extends OnCallItem
{
	private String Code = null;
    private String Description = null;
    private String CustSigNotice = null;
    
	
	public String getCode() {
		return Code;
	}
	
	public void setCode(String code) {
		Code = code;
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String description) {
		Description = description;
	}
	
	public String getCustSigNotice() {
		return CustSigNotice;
	}
	
	public void setCustSigNotice(String CustSigNotice) {
		this.CustSigNotice = CustSigNotice;
	}
	
	public String toString() {
		return "FaultGroupItem [Code=" + Code + ", Description=" + Description
				+ ", CustSigNotice=" + CustSigNotice + ", LastEditDateTime="
				+ LastEditDateTime + "]";
	}

	@Override
	public ContentValues getContentVals() 
	{
		ContentValues cv = new ContentValues();
		cv.put("Code", this.getCode());
		cv.put("Description", this.getDescription());
		// The customer signature notice is stored in the OnCallSignatureNotice column.
		cv.put("OnCallSignatureNotice", this.getCustSigNotice());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
	
}
