/*
 * Form row shown as a caption and a dropdown of the record's options. Each option's caption serves
 * as both the code and the description of its spinner item, so the stored data, matched by code on
 * load, is the same text that getDataAsString saves. saveRequired asks for a save whenever the
 * selected description is not empty, whether or not it changed.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.mbsobjects.IMBSSpinnerItem;
import com.evtator.mbsobjects.MBSArraySpinner;
import com.evtator.mbsobjects.MBSSpinnerItem;
import com.evtator.oncall.R;

import java.util.ArrayList;

public class FormsRowFragmentCombobox extends FormsRowFragmentAbstract {

	private TextView _lblCaption;
	private MBSArraySpinner _spinner;
	public static FormsRowFragmentCombobox newInstance(FormRecord record, boolean enabled) {
		FormsRowFragmentCombobox f = new FormsRowFragmentCombobox();
		
		FormsRowFragmentCombobox.putArgs(f, record, enabled);
		return f;
	}
	private String _strInitialVal;
	
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		_spinner = (MBSArraySpinner) view.findViewById(R.id.spnField);
		
		// The stored value is read before the options are filled so that it can preselect the
		// matching item.
		_strInitialVal = _record.getData();

		_lblCaption.setText(_record.getCaption());
		ArrayList<IMBSSpinnerItem> lstData = new ArrayList<IMBSSpinnerItem>();
		for (FormRecord.FormFieldOption option : _record.getOptions()) {
			lstData.add( new MBSSpinnerItem( option.getCaption(), option.getCaption() ) );
		}
		_spinner.setData(lstData);
		_spinner.setSelectionByCode(_strInitialVal);
	}

	@Override
	public boolean saveRequired() {
		String strDesc = _spinner.getSelectedDescription();
		if (strDesc.equals(""))
			return false;
		return true;
	}

	@Override
	public void enableFragment(boolean bEnable) {
		_spinner.setEnabled(bEnable);

	}
	@Override
	protected String getDataAsString() {
		return _spinner.getSelectedDescription();
	}
	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_combobox;
	}

}
