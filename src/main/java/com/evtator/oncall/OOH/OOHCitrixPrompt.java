/*
 * Shows the stored details of one job row whose _id arrives through the extra set by createIntent.
 * A CursorLoader queries that row from the Jobs content URI, and PopulateData copies name,
 * telephone, call reason, description and a newline-joined address into the edit fields. A panel
 * for IncorrectMASID is shown only when that column is non-empty, with its label built from a
 * template held in the layout text.
 */
package com.evtator.oncall.OOH;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class OOHCitrixPrompt extends MBSThemedActivity implements LoaderManager.LoaderCallbacks<Cursor>{
	private class ExtraFields{
		/**
		 * Intent extra key shared by createIntent and onCreate.
		 */
		private static final String JOBID = "JOBID";
	}
	
	/**
	 * Projection for the job loader; PopulateData reads every one of these columns by name.
	 */
	private final String[] _lstCols = new String[]{
			"Name",
			"Address1",
			"Address2",
			"Address3",
			"Address4",
			"Postcode",
			"Telephone",
			"ReasonForCall", 
			"JobDesc",
			"IncorrectMASID"
			};
	
	
	private static final int LOADER_JOB = 0;
	private MBSEditText _edtName;
	private MBSEditText _edtAddress;
	private MBSEditText _edtPhone;
	private MBSEditText _edtCallReason;
	private MBSEditText _edtJobDesc;
	private RelativeLayout _layoutIncorrectMASID;
	private TextView _lblIncorrectMASID;
	/**
	 * Original label text holding the ##SITEID## placeholder, kept so each population substitutes
	 * into a fresh copy.
	 */
	private String _sIncorrectMASIDTemplate;

	
	
	/**
	 * Row id of the job to show, read from the intent extras in onCreate.
	 */
	private Long _lJobRowID;
	/**
	 * Builds the intent that opens this screen for a given job row.
	 */
	public static Intent createIntent(Context context, long JobRowID){
		Intent retVal = new Intent(context, OOHCitrixPrompt.class);
		retVal.putExtra(ExtraFields.JOBID, JobRowID);
		return retVal;
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ooh_citrix_prompt);
		
		Bundle extras = getIntent().getExtras();
		// getLong yields 0 when the key is missing from the extras.
		if (extras != null)
			_lJobRowID = extras.getLong(ExtraFields.JOBID);
		
		_edtName = (MBSEditText) findViewById(R.id.edtName);
		_edtAddress = (MBSEditText) findViewById(R.id.edtAddress);
		_edtPhone = (MBSEditText) findViewById(R.id.edtPhone);
		_edtCallReason = (MBSEditText) findViewById(R.id.edtCallReason);
		_edtJobDesc = (MBSEditText) findViewById(R.id.edtDescription);
		_layoutIncorrectMASID = (RelativeLayout) findViewById(R.id.relIncorrectMASID);
		_lblIncorrectMASID = (TextView) findViewById(R.id.lblIncorrectMASID);
		// Captured before any replacement, so the template still contains the placeholder.
		_sIncorrectMASIDTemplate = _lblIncorrectMASID.getText().toString();
		_layoutIncorrectMASID.setVisibility(View.GONE);
		
		// The loader starts only after the views are bound, because onLoadFinished writes into
		// them.
		getSupportLoaderManager().initLoader(LOADER_JOB, null, this);
	}
	
	
	private void PopulateData(Cursor cursor){
		String name, address, phone, callreason, descr, incorrectMAS;
		
		// Only the first row is used; with no rows every field is blanked and the panel is hidden.
		if (MBSCursorHelper.hasRecords(cursor)){
			cursor.moveToFirst();
			name = MBSCursorHelper.getString(cursor, "Name");
			phone = MBSCursorHelper.getString(cursor, "Telephone");
			callreason = MBSCursorHelper.getString(cursor, "ReasonForCall");
			descr = MBSCursorHelper.getString(cursor, "JobDesc");
			// The address is built by chaining the parts; e.g. Address1 "A", Address2 to Address4
			// empty and Postcode "P" give "A\nP".
			address = addAddressPart(cursor, "Address1", new StringBuilder()).toString();
			address = addAddressPart(cursor, "Address2", new StringBuilder(address)).toString();
			address = addAddressPart(cursor, "Address3", new StringBuilder(address)).toString();
			address = addAddressPart(cursor, "Address4", new StringBuilder(address)).toString();
			address = addAddressPart(cursor, "Postcode", new StringBuilder(address)).toString();
			incorrectMAS = MBSCursorHelper.getString(cursor, "IncorrectMASID");
		}else{
			name = "";
			phone = "";
			callreason = "";
			descr = "";
			address = "";
			incorrectMAS = "";
		}

		_edtName.setText(name);
		_edtAddress.setText(address);
		_edtPhone.setText(phone);
		_edtCallReason.setText(callreason);
		_edtJobDesc.setText(descr);
		
		// An empty IncorrectMASID hides the panel.
		if (incorrectMAS.equals("")){
			_layoutIncorrectMASID.setVisibility(View.GONE);

		}else{
			_layoutIncorrectMASID.setVisibility(View.VISIBLE);
			// The placeholder in the template is replaced with the stored value.
			_lblIncorrectMASID.setText(_sIncorrectMASIDTemplate.replace("##SITEID##", incorrectMAS));
			
		}
		
	}
	
	/**
	 * Appends a non-empty column value to the given builder, adding a newline only when the
	 * builder already has text, and returns that same builder.
	 */
	private StringBuilder addAddressPart(Cursor cursor, String  field, StringBuilder address){
		StringBuilder sb = address;
		String value = MBSCursorHelper.getString(cursor, field);
		if (!value.equals("")){
			if (sb.length() > 0)
				sb.append("\n");
		
			sb.append(value);
		}
		return sb;
		
	}
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	    // Selects the single job row whose _id equals the row id from the intent.
	    String where = "_id = ?";
	    String[] whereArgs = new String[]{Long.toString(_lJobRowID)};  		
        return new CursorLoader(this, DataModule.Jobs.Uri, _lstCols, where, whereArgs, null);
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_JOB)
			PopulateData(data);
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// On reset PopulateData receives null instead of the cursor being released.
		if (loader.getId() == LOADER_JOB)
			PopulateData(null);
	}
	
	
	
	
}
