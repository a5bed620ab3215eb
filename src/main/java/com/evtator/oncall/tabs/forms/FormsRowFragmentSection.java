/*
 * Form row that only shows a caption as a section heading; it never saves and ignores
 * enableFragment.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.oncall.R;

public class FormsRowFragmentSection extends FormsRowFragmentAbstract {

	/**
	 * These hide the base-class members of the same names. doExtraInitialisation reads this
	 * _record, while the base onCreate still fills the base _record from the same key.
	 */
	private static final String ARG_RECORD = "formrecord";
	private FormRecord _record;
	private TextView _lblCaption;
	
	/**
	 * Only the record goes into the arguments, so the base class reads the enabled flag as false.
	 */
	public static FormsRowFragmentSection newInstance(FormRecord record) {
		FormsRowFragmentSection 	f;
		
		f = new FormsRowFragmentSection();
		
		Bundle b = new Bundle();
		b.putParcelable(ARG_RECORD, record);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		if (getArguments() != null) {
			_record = getArguments().getParcelable(ARG_RECORD);
		}
	}
	@Override
	public void saveRecord() {
		//Do nothing here...
	}
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		_lblCaption.setText(_record.getCaption());
		
	}
	@Override
	public void enableFragment(boolean bEnable) {
		
	}
	@Override
	public boolean saveRequired() {
		return false;
	}
	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_section;
	}

}
