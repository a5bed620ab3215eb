/*
 * Form row shown as a captioned checkbox that stores its state as "true" or "false". The box
 * starts from Boolean.parseBoolean of the record data, so any other stored text shows as
 * unchecked.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evtator.oncall.R;

public class FormsRowFragmentCheckbox extends FormsRowFragmentAbstract {

	private CheckBox _chk;
	private TextView _lblCaption;
	private boolean _bInitialValue;
	public static FormsRowFragmentCheckbox newInstance(FormRecord record, Boolean enabled) {

		FormsRowFragmentCheckbox f = new FormsRowFragmentCheckbox();

		putArgs(f, record, enabled);

		return f;
	}
	@Override
	public boolean saveRequired() {
		boolean bRet;
		boolean bNewValue;
		
		bRet = false;
		bNewValue = _chk.isChecked();
		
		if (_bInitialValue != bNewValue) {
			bRet = true;
		}
		return bRet;
	}

	@Override
	protected String getDataAsString() {
		return Boolean.toString(_chk.isChecked());
	}

	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		_chk = (CheckBox) view.findViewById(R.id.chkCaption);
		
		_lblCaption.setText(_record.getCaption());
		_chk.setChecked(Boolean.parseBoolean(_record.getData()));
	}

	@Override
	public void enableFragment(boolean bEnable) {
		_chk.setEnabled(bEnable);
	}

	@Override
	public void onResume() {
		// The state is captured each time the fragment resumes, and saveRequired compares the
		// current state against this value.
		_bInitialValue = _chk.isChecked();
		super.onResume();
	}

	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_checkbox;
	}

	/**
	 * Completion follows the live checkbox rather than the stored text, and reports false before
	 * the view is bound.
	 */
	@Override
	protected boolean fieldIsCompleted() {
		boolean bRet;
		
		bRet = false;
		
		if(_chk != null)
			bRet = _chk.isChecked();
 		
		return bRet;
		
	}
}
