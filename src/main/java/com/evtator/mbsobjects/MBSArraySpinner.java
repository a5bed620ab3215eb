/*
 * A spinner of IMBSSpinnerItem entries that can be selected and queried by code. setData installs
 * an ArrayAdapter, which displays each item's toString. findCode scans the adapter in order and is
 * the basis of setSelectionByCode and codeExists. The getSelected helpers return an empty string
 * when no item is selected.
 */
package com.evtator.mbsobjects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class MBSArraySpinner extends NoDefaultSpinner {
	public MBSArraySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MBSArraySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MBSArraySpinner(Context context) {
		super(context);
	}
	
	public void setData(ArrayList<IMBSSpinnerItem> lstData) {
		ArrayAdapter<IMBSSpinnerItem> adapter = new ArrayAdapter<IMBSSpinnerItem>(getContext(), android.R.layout.simple_spinner_item,  lstData);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		setAdapter(adapter); 
	}
	
	@Override
	public IMBSSpinnerItem getSelectedItem() {
		// The cast assumes setData supplied the adapter; an adapter holding other element types
		// would make this throw ClassCastException.
		return (IMBSSpinnerItem)super.getSelectedItem();
	}
	
	public String getSelectedCode() {
		IMBSSpinnerItem item = getSelectedItem();
		
		return (item != null ? item.getCode() : "");
	}
	
	public String getSelectedDescription() {
		IMBSSpinnerItem item = getSelectedItem();
		
		return (item != null ? item.getDescription() : "");
	}
	
	public boolean setSelectionByCode(String code) {
		int index = findCode(code);
		// A missing code clears the selection instead of keeping the old one, so the return value
		// tells whether anything is selected now.
		boolean selected = (index > -1 ? true : false);
		
		// if we found the code
		if (selected) {
			setSelection(index);
		}
		else {
			// clear the selection
			clearSelection();
		}
		
		return selected;
	}
	
	public int findCode(String code) {
		int len = getCount();
		
		// look for the  spinner item with the specified code
		for (int view = 0; view < len; view++) {
			Object viewItem = getItemAtPosition(view);
			
			// if it is a spinner item with the code we are looking for
			if ((viewItem instanceof IMBSSpinnerItem) &&
					(((IMBSSpinnerItem)viewItem).getCode().equals(code))) {
				// stop looking
				return view;
			}
		}
		
		return -1;
	}
	
	public boolean codeExists(String code) 
	{
		return (findCode(code) > -1);
	}
	
}
