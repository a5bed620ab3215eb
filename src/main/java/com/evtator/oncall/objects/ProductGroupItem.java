/*
 * Product group record holding a code and description, mapped to the ProductGroupCode, Description
 * and LastEditDateTime columns.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

public class ProductGroupItem extends OnCallItem
{
	 private String _Code = null;
     private String _Description = null;
     
     public String getCode()
     {
    	 return _Code;
     }
     
     public void setCode(String Code)
     {
    	 this._Code = Code;
     }
     
     public String getDescription()
     {
    	 return _Description;
     }
     
     public void setDescription(String Description)
     {
    	 this._Description = Description;
     }

	@Override
	public ContentValues getContentVals() {
		ContentValues cv = new ContentValues();
		// The group code is stored in the ProductGroupCode column.
		cv.put("ProductGroupCode", this.getCode());
		cv.put("Description", this.getDescription());
		cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
}
