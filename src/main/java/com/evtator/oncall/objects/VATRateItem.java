/*
 * Holds one VAT code and its rate, and maps them with the inherited edit time into a ContentValues
 * row.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class VATRateItem extends OnCallItem {

	/**
	 * Fields start with capitals, but getContentVals uses its own key strings, so renaming the
	 * fields changes no column.
	 */
	private int Code;
	private double Rate;
	
	public int getCode() {
		return Code;
	}
	
	public void setCode(int pCode) {
		Code = pCode;
	}
	
	public double getRate() {
		return Rate;
	}

	public void setRate(double pRate) {
		Rate = pRate;
	}

	@Override
	public ContentValues getContentVals() {
		
		ContentValues retval = new ContentValues();
		
		retval.put("Code",getCode());
		retval.put("Rate",getRate());
		retval.put("LastEditDateTime",getLastEditDateTime());
		
		return retval;
	}

}
