/*
 * Holds one site's details (identity, search name, four address lines, postcode, contacts, credit
 * status and balance) for storing locally. getContentVals turns the fields into a ContentValues
 * row keyed by column name. addToDB hands the row to OnCallItem's insert. Only when that succeeds
 * does it announce a change on a URI built from the site ID, so observers of that site can reload.
 */
package com.evtator.oncall.objects;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.database.contentProviders.SitesContentProvider;

public class SiteItem extends OnCallItem {

	private String _ID;
	private String _SearchName;
	private String _Name;
	private String _Address1;
	private String _Address2;
	private String _Address3;
	private String _Address4;
	private String _Postcode;
	private String _AdminContact;
	private String _Telephone;
	private String _MobileTel;
	private boolean _CreditWithdrawn;
	/**
	 * Null until setAmountDue is called; the setter builds a new MBSCurrency from a plain double
	 * rather than taking a currency object.
	 */
	private MBSCurrency _AmountDue;
	
	public String getID() {
		return _ID;
	}
	
	public void setID(String pID) {
		_ID = pID;
	}	
	
	public String getSearchName() {
		return _SearchName;
	}	
	
	public void setSearchName(String pSearchName) {
		_SearchName = pSearchName;
	}
	
	public String getName() {
		return _Name;
	}	
	
	public void setName(String pName) {
		_Name = pName;
	}

	public String getAddress1() {
		return _Address1;
	}	
	
	public void setAddress1(String pAddress) {
		_Address1 = pAddress;
	}
	
	public String getAddress2() {
		return _Address2;
	}	
	
	public void setAddress2(String pAddress) {
		_Address2 = pAddress;
	}
		
	public String getAddress3() {
		return _Address3;
	}	
	
	public void setAddress3(String pAddress) {
		_Address3 = pAddress;
	}
		
	public String getAddress4() {
		return _Address4;
	}	
	
	public void setAddress4(String pAddress) {
		_Address4 = pAddress;
	}
	
	public String getPostcode() {
		return _Postcode;
	}	
	
	public void setPostcode(String pPostcode) {
		_Postcode = pPostcode;
	}
	
	public String getAdminContact() {
		return _AdminContact;
	}
	
	public void setAdminContact(String pAdminContact) {
		_AdminContact = pAdminContact;
	}
			
	public String getTelephone() {
		return _Telephone;
	}	
	
	public void setTelephone(String pTelephone) {
		_Telephone = pTelephone;
	}
	
	public String getMobileTel() {
		return _MobileTel;
	}	
	
	public void setMobileTel(String pMobileTel) {
		_MobileTel = pMobileTel;
	}
	
	public boolean isCreditWithdrawn() {
		return _CreditWithdrawn;
	}
	
	public void setCreditWithdrawn(boolean pCreditWithdrawn) {
		_CreditWithdrawn = pCreditWithdrawn;
	}
	
	public MBSCurrency getAmountDue() {
		return _AmountDue;
	}
	
	public void setAmountDue(double pAmountDue) {
		_AmountDue = new MBSCurrency(pAmountDue);
	}
	
	@Override
	public ContentValues getContentVals () {
		ContentValues vals = new ContentValues();
		
		vals.put("SiteID",getID());	
		vals.put("SearchName",getSearchName());
		vals.put("Name",getName());
		vals.put("Add1",getAddress1());
		vals.put("Add2",getAddress2());
		vals.put("Add3",getAddress3());
		vals.put("Add4",getAddress4());
		vals.put("Postcode",getPostcode());
		vals.put("AdminContact",getAdminContact());
		vals.put("Telephone",getTelephone());
		vals.put("MobileTelNumber",getMobileTel());
		vals.put("CreditWithdrawn",isCreditWithdrawn());
		// setAmountDue must have run before this, because the amount is read through the
		// MBSCurrency object, and a null one throws here.
		vals.put("AmountDue",getAmountDue().doubleValue());
		// getLastEditDateTime is inherited from OnCallItem, so each stored item type records the
		// same edit-time column.
		vals.put("LastEditDateTime",getLastEditDateTime());	
		
		return vals;
	}

	@Override
	public boolean addToDB(DatabaseUtils.InsertHelper pInsertHelper) {
		// The row is written by the base class; this override only adds the change notification
		// afterwards.
		boolean retval = super.addToDB(pInsertHelper);
		// A failed insert sends no notification, so observers reload only for rows that were
		// really written.
		if (retval) {
			//Send notification to the ContentResolver to let it know that a
			//record for this Site has been changed, deleted or added
			Uri uri = SitesContentProvider.SITEID_FIELD_CONTENT_URI.buildUpon()					
					.appendPath(getID())
					.build();
			
			// A null observer means no registered observer is left out of the notification.
			GlobalApplication.getContext().getContentResolver().notifyChange(uri,null);			
		}
		
		return retval;
	}
	
}
