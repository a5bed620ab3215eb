/*
 * Links a product code to a checklist code, with a sequence number and a flag for whether text is
 * required. getContentVals maps them to the ProductCode, ChecklistCode, Sequence, TextRequired and
 * LastEditDateTime columns.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class ProductChecklistItem extends OnCallItem
{
	private String ProductCode;
    private String CheckCode;
    /**
     * Sequence starts at 0 and TextRequired at false until they are set.
     */
    private int Sequence;
    private boolean TextRequired;
    
	
	public String getProductCode() {
		return ProductCode;
	}
	
	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}
	
	public String getCheckCode() {
		return CheckCode;
	}
	
	public void setCheckCode(String checkCode) {
		CheckCode = checkCode;
	}
	
	public int getSequence() {
		return Sequence;
	}
	
	public void setSequence(int seq) {
		Sequence = seq;
	}
	
	public boolean isTextRequired() {
		return TextRequired;
	}
	
	public void setTextRequired(boolean textReq) {
		TextRequired = textReq;
	}
	

	@Override
	public ContentValues getContentVals() {
        ContentValues cv = new ContentValues();
        cv.put("ProductCode", this.getProductCode());
        // The check code is stored in the ChecklistCode column.
        cv.put("ChecklistCode", this.getCheckCode());
        cv.put("Sequence", this.getSequence());
        cv.put("TextRequired", this.isTextRequired());
        cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}

}
