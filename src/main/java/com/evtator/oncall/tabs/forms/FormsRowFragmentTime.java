/*
 * Edits a form field that holds a time of day, keeping the value in the field's Data as the long
 * from MBSDateTime.toDBStorageVal. Each picker change rounds the minutes down to a multiple of the
 * configured OnCallTimePrecision and marks the fragment as changed. saveRecord later writes the
 * picker's current time through the form fields content provider and updates _record.
 */
package com.evtator.oncall.tabs.forms;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSTimeEditOld;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;

public class FormsRowFragmentTime extends FormsRowFragmentAbstract {

	private MBSTimeEditOld _timePicker;
	private TextView _lblCaption;
	
	/**
	 * Value parsed from Data when the view is built; 0 when Data is not a number.
	 */
	private Long _lInitialTime;
	
	/**
	 * Set by any picker change and cleared only when doExtraInitialisation rebuilds the view, not
	 * by saveRecord.
	 */
	private Boolean mSaveRequired;
	private int mOnCallTimePrecision;
	
	public FormsRowFragmentTime() {
		// Required empty public constructor
	}

	public static FormsRowFragmentTime newInstance(FormRecord record, boolean enabled) {
		
		FormsRowFragmentTime fragment = new FormsRowFragmentTime();
		
		putArgs(fragment, record, enabled);
		
        return fragment;
	}

	
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		
		_lblCaption = (TextView)view.findViewById(R.id.lblCaption);
		_timePicker = (MBSTimeEditOld) view.findViewById(R.id.timePicker);
		
		// Precision used to round the minutes of the time edit
		ConfigurationStore cs = new ConfigurationStore(getContext());
		mOnCallTimePrecision = cs.getConfiguration().OnCallTimePrecision;
		
		try {
			_lInitialTime = Long.valueOf(_record.getData());
		} catch( Exception ex ) {
			_lInitialTime = 0L;
		}
		
		_lblCaption.setText(_record.getCaption());
		_timePicker.setTime(_lInitialTime);
		mSaveRequired = false;
		
		_timePicker.setOnChangedListener(new MBSTimeEditOld.OnChangedListener() {
			@Override
			public void onTimeChanged(int hourOfDay, int minute) {
				MBSDateTime dt = new MBSDateTime();
				
				// The callback's arguments are not used; the minute is read from the picker and
				// rounded down, e.g. precision 15 turns minute 37 into 30 (37 / 15 = 2, 2 * 15 =
				// 30).
				minute = (_timePicker.minute()/mOnCallTimePrecision)*mOnCallTimePrecision;
				
				dt.setTime(_timePicker.hour(), minute);
				
				long lNewValue = dt.toDBStorageVal();
				// Writes the rounded time back so the picker shows it.
				_timePicker.setTime(lNewValue);
				
				mSaveRequired = true;
			}
		});
	}

	@Override
	protected int getViewLayoutID() {
		return R.layout.froms_row_fragment_time;
	}

	@Override
	public boolean saveRequired() {
		return mSaveRequired;
	}

	@Override
	public void saveRecord() {
		// only save changed data
		if( saveRequired() ) {
			MBSDateTime dt = new MBSDateTime();
			
			dt.setTime(_timePicker.hour(), _timePicker.minute());
			
			long lNewValue = dt.toDBStorageVal();
			
			Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon().appendPath(Long.toString(_record.getID())).build();
			ContentValues values = new ContentValues();
			
			// Stored as a number, while _record keeps its string form, which Long.valueOf in
			// doExtraInitialisation parses back.
			values.put("Data", lNewValue);
			getActivity().getContentResolver().update(uri, values, null, null);
			_record.setData(Long.toString(lNewValue));
			updateMandatoryIcon();
		}
	}
	
	@Override
	public void enableFragment(boolean bEnabled) {
		_timePicker.setEnabled(bEnabled);
	}
}
