/*
 * Form row with a date editor and a clear button. The date is stored as the number from
 * MBSDateTime.toDBStorageVal, and a clear writes SQL NULL. Editing or clearing sets mSaveRequired,
 * and InitTheUI resets it after its own setDate, so loading the stored value is not a change.
 * saveRecord is overridden whole and does not use getDataAsString.
 */
package com.evtator.oncall.tabs.forms;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;

public class FormsRowFragmentDate extends FormsRowFragmentAbstract {

	private MBSDateEdit _datePicker;
	private TextView _lblCaption;
	/**
	 * This Boolean is set only by InitTheUI and the two listeners, so saveRequired depends on
	 * doExtraInitialisation having run.
	 */
	private Boolean mSaveRequired;
	private Boolean mClearValue = false;
	private Long _lInitialValue;
	private Button _deleteValue;

	public static FormsRowFragmentDate newInstance(FormRecord record, boolean enabled) {

		FormsRowFragmentDate f = new FormsRowFragmentDate();
		
		FormsRowFragmentDate.putArgs(f, record, enabled);
		return f;
	}

	@Override
	public boolean saveRequired() {
		return mSaveRequired;
	}

	@Override
	public void saveRecord() {
		if (!saveRequired())
			return;		
		
		MBSDateTime datecaller = new MBSDateTime();
		MBSDateTime data = new MBSDateTime();
		data.setDate(_datePicker.year(), _datePicker.month(), _datePicker.monthDay());
		Long lData = data.toDBStorageVal();
		
		Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon()
				.appendPath(Long.toString(_record.getID())).build();
		ContentValues Values = new ContentValues();
		// A pending clear takes priority over the picker value: the column becomes NULL and the
		// record copy becomes "", which fieldIsCompleted treats as incomplete.
		if (mClearValue)
		{
			Values.putNull("Data");
			_record.setData("");
			mClearValue = false;
		}
		else
		{
			Values.put("Data", lData);
			// The record keeps the number as decimal text, so Long.valueOf in InitTheUI can parse
			// it on the next load.
			_record.setData(Long.toString(lData));
		}
		getActivity().getContentResolver().update(uri, Values, null, null);
		updateMandatoryIcon();

	}
	@Override
	protected void doExtraInitialisation(View view, Bundle savedInstanceState) {
		_lblCaption = (TextView) view.findViewById(R.id.lblCaption);
		_datePicker = (MBSDateEdit) view.findViewById(R.id.datePicker);
		_deleteValue = (Button) view.findViewById(R.id.delete);
		
		_datePicker.setOnChangedListener(new MBSDateEdit.OnChangedListener() {
			
			@Override
			public void onDateChanged(int arg0, int arg1, int arg3) {
				// Any change to the date cancels a pending clear and shows the clear button again.
				mSaveRequired = true;
				mClearValue = false;
				_deleteValue.setVisibility(View.VISIBLE);
			}
		});
		
		_deleteValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only marks the field for clearing; the database changes when saveRecord
				// runs.
				mClearValue = true;
				mSaveRequired = true;
				_datePicker.clearDate();
				_deleteValue.setVisibility(View.GONE);
			}
		});
		
		InitTheUI();
	}
	
	private void InitTheUI()
	{
		// Data that does not parse as a Long, including "", falls back to 0 and hides the clear
		// button. The picker then shows whatever date fromDBVal gives for 0.
		try {
			 _lInitialValue = Long.valueOf (_record.getData());
			 _deleteValue.setVisibility(View.VISIBLE);
		}
		catch (Exception e) {
			_lInitialValue = Long.valueOf(0);
			_deleteValue.setVisibility(View.GONE);
		}
		
		MBSDateTime dateInitialVal = MBSDateTime.fromDBVal(_lInitialValue);
		
		_lblCaption.setText(_record.getCaption());
		_datePicker.setDate(dateInitialVal.year(), dateInitialVal.month(), dateInitialVal.monthDay());
		mSaveRequired = false;
	}
	
	@Override
	public void enableFragment(boolean bEnable) {
		_datePicker.setEnabled(bEnable);
		_deleteValue.setEnabled(bEnable);
	}	
	@Override
	protected String getDataAsString() {
		return null;
	}
	@Override
	protected int getViewLayoutID() {
		return R.layout.forms_row_fragment_date;
	}
}
