package com.evtator.oncall.siteselection;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

/**
 * The closed spinner view uses ref_spinner_item through the column-to-view mapping. Drop-down rows
 * use ooh_site_selection and are bound by hand in bindView.
 */
public class SiteSelectionAdapter extends SimpleCursorAdapter {

	public SiteSelectionAdapter(Context pCtxt,Cursor pCursor) {
		// Flag 0 means no automatic requery; fresh data arrives as a new cursor from the loader.
		super(pCtxt,				
				R.layout.ref_spinner_item,
				pCursor,			  				
				new String[] {
					"SiteID",
					"Name",
					"Add1"
				},
				new int[] {
					R.id.txtSiteID,
					R.id.DescriptionData,
					R.id.txtAddress
				},
				0);
		
		setDropDownViewResource(R.layout.ooh_site_selection);
		
	}
	
	@Override
	public void bindView(View pView, Context pCtxt, Cursor pCursor) {
		
		// A drop-down row is recognised by having txtAddress. The default binding skips mapped
		// views that the layout lacks.
		TextView txtAddress = (TextView)pView.findViewById(R.id.txtAddress);

		//If this isn't a drop down view, then just run the default method
		if (txtAddress == null) {
			super.bindView(pView,pCtxt,pCursor);
			return;
		}
		
		TextView txtSiteCode = (TextView)pView.findViewById(R.id.txtSiteID);		
		TextView txtSiteName = (TextView)pView.findViewById(R.id.txtDescription);
		TextView txtTelephone = (TextView)pView.findViewById(R.id.txtPhone);
		TextView txtBalance = (TextView)pView.findViewById(R.id.txtBalance);
		RelativeLayout cwLayout = (RelativeLayout)pView.findViewById(R.id.layoutCreditWithdrawn);
		
		boolean isCW = MBSCursorHelper.getBoolean(pCursor, "CreditWithdrawn");
				
		//Set the items
		txtSiteCode.setText(MBSCursorHelper.getString(pCursor,
				"SiteID"));
		
		txtSiteName.setText(MBSCursorHelper.getString(pCursor,
				"Name"));
		
		// Empty parts are skipped and the rest are joined with ", ". For example, Add1 "1 High
		// St", empty Add2 to Add4, and Postcode "AB1 2CD" give "1 High St, AB1 2CD".
		StringBuilder sb = new StringBuilder();
		sb = addAddressPart(pCursor, "Add1", sb);
		sb = addAddressPart(pCursor, "Add2", sb);
		sb = addAddressPart(pCursor, "Add3", sb);
		sb = addAddressPart(pCursor, "Add4", sb);
		sb = addAddressPart(pCursor, "Postcode", sb);
		
		txtAddress.setText(sb.toString());
		
		//Build the telephone numbers
		sb = new StringBuilder();
		
		String strNo = MBSCursorHelper.getString(pCursor, 
				"Telephone");
		
		if (!strNo.equals("")) {
			sb.append("T: " + strNo);
		}

		strNo = MBSCursorHelper.getString(pCursor, 
				"MobileTelNumber");
		
		if (!strNo.equals("")) {		
			if (sb.length() > 0) {sb.append(" - ");}
			sb.append("M: " + strNo);
		}
		
		//If a telephone number was set, then display the number
		if (sb.length() >0) {
			txtTelephone.setText(sb.toString());
			txtTelephone.setVisibility(View.VISIBLE);
		} else {
			//Otherwise, just hide it
			txtTelephone.setVisibility(View.GONE);
		}
			
		//Set the balance
		txtBalance.setText(MBSCursorHelper.getCurrencyForDisplay(pCursor, "AmountDue"));
		
		//If the credit was withdrawn,
		//display it
		if (isCW) {
			cwLayout.setVisibility(View.VISIBLE);
		} else {
			cwLayout.setVisibility(View.GONE);
		}

		
	}
	
	/**
	 * Returns the same builder it was given, not a copy.
	 */
	private StringBuilder addAddressPart (Cursor pCursor,
			String pFieldName,
			StringBuilder sb) {
		
		//Appends an address part to the string builder passed in,
		//separated by a comma, if the value from the cursor is
		//not empty. Returns the same StringBuilder
		
    	String strAdd = MBSCursorHelper.getString(pCursor,pFieldName);
    	
    	if (!strAdd.equals("")) {
    		if (sb.length() > 0) {sb.append(", ");}
    		sb.append(strAdd);
    	}
    	
    	return sb;
	}
	
}
