/*
 * Product record holding a code, group, description, key-item flag, maintenance price and VAT rate
 * code. getContentVals maps them to the ProductCode, Description, ProductGroup, KeyItem,
 * MaintenancePrice, VATRateCode and LastEditDateTime columns. The price is kept as an MBSCurrency
 * and turned into its storage value only when the row is built. toString leaves out the price and
 * the VAT code.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;

import com.evtator.mbsobjects.MBSCurrency;

public class ProductItem extends OnCallItem
{
	  private String _Code = null;
      private String _Group = null;
      private String _Description = null;
      /**
       * Stored in the KeyItem column exactly as it is set, with no check on its value.
       */
      private String _KeyItem_YN = null;
      /**
       * Starts at zero, so getContentVals can call toDBStorageVal before any price has been set.
       */
      private MBSCurrency _MaintPrice = new MBSCurrency(0);
      /**
       * Defaults to 0 until set.
       */
      private int _VatCode;

      
  	  public String getCode() 
	  {
	    	return _Code;
	  }
	  
      public void setCode(String Code)
      {
    	 this._Code = Code;
      }
    	 
      public String getGroup()
      {
    	 return _Group;
      }
        
      public void setGroup(String Group)
      {
    	 this._Group = Group;
      }
         
      public String getDescription()
      {
    	 return _Description;
      }
        
      public void setDescription(String Description)
      {
    	 this._Description = Description;
      }
      
      public String getKeyItem_YN()
      {
    	 return _KeyItem_YN;
      }
        
      public void setKeyItem_YN(String KeyItem_YN)
      {
    	 this._KeyItem_YN = KeyItem_YN;
      }
      
      public MBSCurrency getMaintPrice()
      {
    	 return _MaintPrice;
      }
        
      /**
       * Keeps the given object itself; it must not be null, because getContentVals calls a method
       * on it.
       */
      public void setMaintPrice(MBSCurrency val)
      {
    	 this._MaintPrice = val;
      }
      
      /**
       * Unboxes the Double, so val must not be null; a value of 12.5 becomes new
       * MBSCurrency(12.5).
       */
      public void setMaintPrice(Double val)
      {
    	 this._MaintPrice = new MBSCurrency(val.doubleValue());
      }
      
      public int getVatCode()
      {
    	 return _VatCode;
      }
        
      public void setVatCode(int VatCode)
      {
    	 this._VatCode = VatCode;
      }

  	@Override
	public ContentValues getContentVals() {
						ContentValues cv = new ContentValues();
						cv.put("ProductCode", this.getCode());
						cv.put("Description", this.getDescription());
						cv.put("ProductGroup", this.getGroup());
						cv.put("KeyItem", this.getKeyItem_YN());
						// The price goes through toDBStorageVal, so the column holds the
						// currency's storage value rather than the object.
						cv.put("MaintenancePrice", this.getMaintPrice().toDBStorageVal());						
						cv.put("VATRateCode", this.getVatCode());
						cv.put("LastEditDateTime", this.getLastEditDateTime());
		return cv;
	}
  	
  	 public String toString() 
  	 {
			return "ProductItem [_Code=" + _Code + ", _Group=" + _Group
					+ ", _Description=" + _Description + ", _KeyItem_YN="
					+ _KeyItem_YN + ", LastEditDateTime=" + LastEditDateTime
					+ "]";
	 }
}
