/*
 * Base class for one row of a form: each subclass shows a single field from a FormRecord passed in
 * the fragment arguments and writes edits back through the form-fields content provider. onCreate
 * reads the arguments. The final onCreateView then inflates the subclass layout, lets the subclass
 * bind its widgets, refreshes the required icon and applies the enabled flag, in that order.
 * saveRecord asks saveRequired first, then writes getDataAsString to the "Data" column and copies
 * it into the record.
 */
package com.evtator.oncall.tabs.forms;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsContentProvider;

public abstract class FormsRowFragmentAbstract extends Fragment {
	protected static final String ARG_RECORD = "formrecord";
	protected static final String ARG_ENABLED = "enabled";
	
	private boolean _bEnabled;
	
	protected FormRecord _record;
	protected ImageView _imgRequired;
	
	abstract protected void doExtraInitialisation(View view, Bundle savedInstanceState);
	abstract public void enableFragment(boolean bEnable);
	abstract public boolean saveRequired();
	
	/**
	 * A field is completed when its stored data is not blank after trimming, e.g. "  " trims to ""
	 * and gives false.
	 */
	protected boolean fieldIsCompleted() {
		boolean bRet = true;
		
		String strData = _record.getData().trim();
		if (strData.equals(""))
			bRet = false;
		
		return bRet;
	}
	/**
	 * Puts the record and the enabled flag in a new Bundle, replacing any arguments the fragment
	 * already had.
	 */
	public static void putArgs(FormsRowFragmentAbstract frag, FormRecord record, boolean bEnabled) {
		Bundle	b;
		
		b = new Bundle();
		b.putParcelable(ARG_RECORD, record);
		b.putBoolean(ARG_ENABLED, bEnabled);
		frag.setArguments(b);
	}
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		if (getArguments() != null) {
			_record = getArguments().getParcelable(ARG_RECORD);
			_bEnabled = getArguments().getBoolean(ARG_ENABLED);
		}
	}

	protected abstract int getViewLayoutID();
	@Override
	//Fill screen with views
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View 	view;
		
		view = inflater.inflate(getViewLayoutID(), container, false);
		_imgRequired = view.findViewById(R.id.imgRequired);
		// Subclasses bind their widgets here, before updateMandatoryIcon and enableFragment run,
		// because overrides of fieldIsCompleted and enableFragment read those widgets.
		doExtraInitialisation(view, savedInstanceState);
		updateMandatoryIcon();
		enableFragment(_bEnabled);
		return view;
	}

	/**
	 * Layouts without imgRequired skip this step. Optional fields hide the icon, and mandatory
	 * ones show the completed or the required drawable.
	 */
	protected void updateMandatoryIcon() {
		if (_imgRequired == null)
			return;

		if (_record.getMandatory()) {
			_imgRequired.setVisibility(View.VISIBLE);
			if (fieldIsCompleted())
				 _imgRequired.setImageResource(R.drawable.text_taken);
			else
				_imgRequired.setImageResource(R.drawable.text_req);
		}
		else {
			_imgRequired.setVisibility(View.GONE);
		}
	}
	protected String getDataAsString() {
		return "";
	}
	public void saveRecord() {
		if (!saveRequired())
			return;

		String strData = getDataAsString();
		Uri uri = OnCallFormFieldsContentProvider.URIS.ID_URI.buildUpon()
						   .appendPath(Long.toString(_record.getID())).build();

		ContentValues Values = new ContentValues();
		Values.put("Data", strData);
		getActivity().getContentResolver().update(uri, Values, null, null);
		// The record copy is updated after the provider write, so fieldIsCompleted sees the new
		// value when the icon is refreshed.
		_record.setData(strData);
		updateMandatoryIcon();
	}
	@Override
	public void onResume() {
		updateMandatoryIcon();
		super.onResume();
	}
}
