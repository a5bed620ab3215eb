/*
 * Engineer record holding a code, name and partner engineer code, mapped to the EngineerCode,
 * Name, PartnerEngineerCode and LastEditDateTime columns. Every field starts as an empty string,
 * so unset values are stored as "".
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class EngineerItem extends OnCallItem
{	
	private String Code = "";
    private String Name = "";
    private String PartnerEngineer = "";
    
    public String getCode() {
		return Code;
	}
	
	public void setCode(String code) {
		Code = code;
	}	
	
	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		Name = name;
	}
	
	public String getPartnerEngineer() {
         return PartnerEngineer;
    }
    
    public void setPartnerEngineer(String pe) {
         PartnerEngineer = pe;
    }	

	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		cv.put("EngineerCode", this.getCode());
		cv.put("Name", this.getName());
		// The partner engineer's code goes into its own column next to the engineer's own code.
		cv.put("PartnerEngineerCode", this.getPartnerEngineer());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
	
}
