/*
 * Lets the user create a new job for a site and system chosen in the inherited site selection
 * form, store it in the local Jobs table and queue a PDAGENCALL mobile transaction carrying its
 * JSON. doExtraInitialisation loads call reasons through a loader, fills call types from
 * ReferenceStore, and wires the equipment button and system spinner. Pressing the button runs
 * EquipmentDownloaderTask, which logs in, fetches the equipment of the selected site and system,
 * and refills the shared _List behind the equipment spinner. Any change of system cancels that
 * task and clears the list. btnSave_Click validates the form, reads the site and system rows,
 * builds a JobJSONItem, inserts it and finishes the activity.
 */
package com.evtator.oncall.OOH;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsjson.MBSEncryption;
import com.evtator.mbsjson.MBSJSONGeneration;
import com.evtator.mbsjson.jsonhandling.job.JobJSONItem;
import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentListResponse;
import com.evtator.mbsjson.realtime.RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.OptionsPref;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.siteselection.SiteSelectionAbstract;
import com.evtator.oncall.updateservice.CheckForUpdates;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.UUID;

public class AddOOHJob extends SiteSelectionAbstract implements LoaderManager.LoaderCallbacks<Cursor>{

	/**
	 * Named list type so EquipmentArrayAdapter can offer a constructor for it and the download
	 * task can hold a typed weak reference to it.
	 */
	public class SiteSystemEquipmentList extends ArrayList <SiteSystemEquipment > {};
	/**
	 * Projection for the call-reason loader; populateReasons binds the Code and Description
	 * columns of it.
	 */
	private final String[] _lstReasonCols = new String[]{"_id", "Code", "Description"};
	/**
	 * Loader id that separates call reasons from the loaders the base class runs; each loader
	 * callback below routes on it.
	 */
	private static final int LOADER_CALLREASONS = 10;
	private MBSReferenceSpinner _spnCallType;
	private MBSReferenceSpinner _spnReasons;
	private Button _btnEquipment;
	private MBSEditText _edtJobDesc;
	private Spinner _spnEquipment;
	private TextView _lblPleaseWait;
	/**
	 * Latest download task, kept so a change of system can cancel it before its result lands.
	 */
	private EquipmentDownloaderTask _equipmentTask;
	ArrayList<SiteSystemEquipment> EquipmentList = new ArrayList<SiteSystemEquipment>();
	/**
	 * Backing list of the equipment spinner, shared with the download task; emptied whenever the
	 * site or system changes.
	 */
	SiteSystemEquipmentList _List = new SiteSystemEquipmentList ();

	@Override
	protected SiteSelectionSavedState getSavedState() {return new OOHSavedState();}

	@Override
	protected void doExtraInitialisation(){
		//set up the reasons
		_spnReasons = (MBSReferenceSpinner) findViewById(R.id.spnReason);
		// Reasons stay disabled until populateSystems finds at least one system.
		_spnReasons.setEnabled(false);

		//set up the the equipment
		_btnEquipment = (Button) findViewById(R.id.btnEquipment);
		_edtJobDesc = (MBSEditText) findViewById(R.id.edtJobDesc);

		//and the type of call
		_spnCallType = (MBSReferenceSpinner) findViewById(R.id.spnCallType);
		_spnEquipment = (Spinner) findViewById(R.id.spnEquipment);
		_lblPleaseWait = (TextView) findViewById(R.id.lblPleaseWait);


		// The adapter wraps the same _List instance that the download task later fills.
		EquipmentArrayAdapter adapter = new EquipmentArrayAdapter(this, _List);
		_spnEquipment.setAdapter(adapter);


		
		//and populate _spnReasons
		getSupportLoaderManager().initLoader(LOADER_CALLREASONS, null, this);
		// When the reference store holds no rows, the built-in default call types are used
		// instead.
		ReferenceStore rd = new ReferenceStore(getBaseContext());
		if (rd.count() == 0){
			populateCallTypes(rd.getCallTypesDefault());
		}else{
			populateCallTypes(rd.getCallTypes());
		}
		// Button and wait label start hidden; the button only appears once a system is selected.
		_btnEquipment.setVisibility(View.GONE);
		_lblPleaseWait.setVisibility(View.GONE);
		_btnEquipment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_btnEquipment.setVisibility(View.GONE);
				_lblPleaseWait.setVisibility(View.VISIBLE);

				// Hiding the button first stops a second tap while a download runs; the site code
				// and system number become params[0] and params[1] of doInBackground.
				EquipmentDownloaderTask edt = new EquipmentDownloaderTask(_List);
				_equipmentTask = edt;

				edt.execute(_spnSites.getSelectedCode(),
							_spnSystems.getSelectedCode());
			}
		});
		// Any system change cancels the running download with cancel(false), so its thread may
		// finish but AsyncTask calls onCancelled instead of onPostExecute; the list is then
		// emptied and the button offered again.
		_spnSystems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (_equipmentTask != null) _equipmentTask.cancel(false);
				_lblPleaseWait.setVisibility(View.GONE);
				_List.clear();
				_btnEquipment.setEnabled(true);
				_btnEquipment.setVisibility(View.VISIBLE);
				_spnEquipment.setVisibility( View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (_equipmentTask != null) _equipmentTask.cancel(false);
				_lblPleaseWait.setVisibility(View.GONE);
				_List.clear();
				_btnEquipment.setEnabled(true);
				_btnEquipment.setVisibility(View.VISIBLE);
				_spnEquipment.setVisibility( View.GONE);
			}
		});

	}

	@Override
	protected void populateSystems(Cursor cursor){
		super.populateSystems(cursor);

		// Reasons become selectable only when the new site has at least one system.
		_spnReasons.setEnabled(_spnSystems.getCount() > 0);
		_edtJobDesc.setEnabled(true);
		_btnEquipment.setEnabled(true);
		_btnEquipment.setVisibility(View.GONE);
		_spnEquipment.setVisibility(View.GONE);

		// Equipment from the previous site no longer applies, so the list is emptied.
		_List.clear();
	}

	private void populateCallTypes(Cursor cursor){
		_spnCallType.setUpSpinner(cursor, "Code", "Description");
		// Code "C" is the default call type selected on each population.
		_spnCallType.setSelectionByCode("C");
	}

	private void populateReasons(Cursor cursor){
		_spnReasons.setUpSpinner(cursor, "Code", "Description");
	}

	@Override
	public void btnSave_Click(View v) {

		// Checks run in order site, system, reason, description; the first empty one shows a toast
		// and the screen stays open, e.g. site chosen but system blank gives the system message
		// and nothing is written.
		String site = _spnSites.getSelectedCode().trim();
		String system = _spnSystems.getSelectedCode().trim();
		String reason = _spnReasons.getSelectedCode().trim();
		String jobDesc = _edtJobDesc.getText().toString().trim();

		if (site.equals(""))
			Toast.makeText(this, "You must select a site before continuing", Toast.LENGTH_LONG).show();
		else if (system.equals(""))
			Toast.makeText(this, "You must select a system before continuing", Toast.LENGTH_LONG).show();
		else if (reason.equals(""))
			Toast.makeText(this, "You must select a call reason before continuing", Toast.LENGTH_LONG).show();
		else if (jobDesc.equals(""))
			Toast.makeText(this, "You must provide a job description before continuing", Toast.LENGTH_LONG).show();
		else {
			ContentResolver cr = getContentResolver();

			//fetch the site details
			String[] fields = new String[0];
			String where = "SiteID = ?";
			String[] whereargs = new String[]{site};

			// Site row matched on SiteID only.
			Cursor sites = MBSDBHelper.fetchRecords(cr, DataModule.Sites.Uri, fields, where, whereargs, null);

			//fetch the system details
			fields = new String[0];
			where = "SiteID = ? and SystemNo = ?";
			whereargs = new String[]{site, system};
			// System row matched on both the site and the system number.
			Cursor systems = MBSDBHelper.fetchRecords(cr, DataModule.SiteSystems.Uri, fields, where, whereargs, null);
			try {

			// With either cursor null nothing is written and a toast names the missing record, the
			// site being checked first.
			if ((sites != null) && (systems != null)) {

				//set up the job details
				JobJSONItem jji = new JobJSONItem(this);

				// The new job starts Accepted, with no real action (ActionNo -1) and a fresh
				// random UUID.
				jji.setLastEditDateTime(MBSDateTime.getNowRounded());

				jji.CallDetails().setCallNo(DataModule.OOH.PDA);
				jji.CallDetails().setActionNo(-1);
				jji.CallDetails().setJobState(DataModule.JobState.Accepted);
				jji.CallDetails().setSiteContact(MBSCursorHelper.getString(sites, "AdminContact"));
				jji.CallDetails().setCallType(_spnCallType.getSelectedCode());
				jji.CallDetails().setCallTypeDesc(_spnCallType.getSelectedDescription());
				jji.CallDetails().setCallReason(_spnReasons.getSelectedDescription());
				jji.CallDetails().setCallReasonCode(_spnReasons.getSelectedCode());


				jji.CallDetails().setLoggedDateTime(MBSDateTime.getNowRounded());

				jji.CallDetails().setUID(UUID.randomUUID().toString());

				jji.CallDetails().setJobDesc(_edtJobDesc.getText().toString());
				// Equipment is optional; it is set only when a download filled the spinner and an
				// item is selected.
				if (_spnEquipment.getSelectedItem() != null){
					jji.setEquipmentNo(((RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment) _spnEquipment.getSelectedItem()).EquipmentNo  );
				}

				//set the details for the site
				jji.SiteDetails().setSiteID(MBSCursorHelper.getString(sites, "SiteID"));
				jji.SiteDetails().setSiteName(MBSCursorHelper.getString(sites, "Name"));
				jji.SiteDetails().setAddress1(MBSCursorHelper.getString(sites, "Add1"));
				jji.SiteDetails().setAddress2(MBSCursorHelper.getString(sites, "Add2"));
				jji.SiteDetails().setAddress3(MBSCursorHelper.getString(sites, "Add3"));
				jji.SiteDetails().setAddress4(MBSCursorHelper.getString(sites, "Add4"));
				jji.SiteDetails().setPostCode(MBSCursorHelper.getString(sites, "Postcode"));
				jji.SiteDetails().setSiteTel(MBSCursorHelper.getString(sites, "Telephone"));
				jji.SiteDetails().setMobTel(MBSCursorHelper.getString(sites, "MobileTelNumber"));

				//set the details for the system
				jji.SystemDetails().setSystemNo(MBSCursorHelper.getInt(systems, "SystemNo"));
				jji.SystemDetails().setSystemDesc(MBSCursorHelper.getString(systems, "SystemDescription"));

				// InsertHelper on the Jobs table of the shared database; it is closed in finally
				// even if addToDB throws.
				DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(DBOpenHelper.getInstance().getWritableDatabase(), "Jobs");

				try {
					jji.addToDB( helper);
				} finally {
					helper.close();
				}

				// API "2" makes MBSEncryption default to Unicode, any other value to ASCII; this
				// must precede the JSON generation below.
				if (new ConfigurationStore(getApplicationContext()).getConfiguration().API.compareTo("2") == 0) {
					MBSEncryption.SetDefaultToUNICODE();
				}else{
					MBSEncryption.SetDefaultToASCII();
				}

				// Queues the job's JSON as a PDAGENCALL transaction for later sending.
				MBSDBHelper.addToMobileTransactions(
						cr,
						"PDAGENCALL",
						MBSJSONGeneration.generateOOHMissingDetailsJSON(jji));
				// RESULT_OK is set only on this path; a missing site or system still finishes the
				// screen without it.
				setResult(Activity.RESULT_OK);
			}else
				if (sites == null)
					Toast.makeText(this, "Unable to find Site Details", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(this, "Unable to find System Details", Toast.LENGTH_LONG).show();
			} finally {
				// Both cursors are closed on every path, including exceptions.
				MBSCursorHelper.closeCursor(sites);
				MBSCursorHelper.closeCursor(systems);
			}
			// Reached on every path once validation has passed, so the screen closes even when a
			// record was not found.
			finish();
		}

	}
	@Override
	protected int getContentID() {
		return R.layout.add_job;
	}

	/**
	 * Call reasons are sorted by Description; other loader ids go to the base class.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if (id == LOADER_CALLREASONS)
	          return new CursorLoader(this, DataModule.CallReason.Uri, _lstReasonCols, null, null, "Description");
		else
			return super.onCreateLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_CALLREASONS)
			populateReasons(data);
		else
			super.onLoadFinished(loader, data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null lets the spinner drop the cursor the loader is releasing.
		if (loader.getId() == LOADER_CALLREASONS)
			populateReasons(null);
		else
			super.onLoaderReset(loader);
	}

	/**
	 * Adds the selected call reason code and job description to the base saved state; each method
	 * handles its own fields and then calls super. toBundle reads straight from the widgets, while
	 * populateForm writes back the fields filled by fromForm or fromBundle.
	 */
	private class OOHSavedState extends SiteSelectionSavedState{
		private final static String SELECTED_CALLREASON = "SELECTED_CALLREASON";
		private final static String JOB_DESCRIPTION = "JOB_DESCRIPTION";
		private String _selectedCallReasonCode;
		private String _jobDescription;

		@Override
		public void toBundle(Bundle bundle) {
			bundle.putString(SELECTED_CALLREASON, _spnReasons.getSelectedCode());
			bundle.putString(JOB_DESCRIPTION, _edtJobDesc.getText().toString());
			super.toBundle(bundle);
		}

		@Override
		public void fromForm() {
			_selectedCallReasonCode = _spnReasons.getSelectedCode();
			_jobDescription = _edtJobDesc.getText().toString();
			super.fromForm();
		}

		@Override
		public void fromBundle(Bundle bundle) {
			// getString yields null when the key is absent from the bundle.
			_selectedCallReasonCode = bundle.getString(SELECTED_CALLREASON);
			_jobDescription = bundle.getString(JOB_DESCRIPTION);
			super.fromBundle(bundle);
		}

		@Override
		public void populateForm() {
			_spnReasons.setSelectionByCode(_selectedCallReasonCode);
			_edtJobDesc.setText(_jobDescription);
			super.populateForm();
		}
	}


	/**
	 * Fetches the equipment list off the UI thread. A null result with AnError set means login or
	 * an exception failed; null without AnError means the fetch completed and returned nothing.
	 */
	class EquipmentDownloaderTask extends AsyncTask<String, Void, RealTimeGetSystemEquipmentListResponse> {
		/**
		 * Weak reference to the list; onPostExecute reads it back through get().
		 */
		private final WeakReference<SiteSystemEquipmentList> reference;
		private boolean AnError = false;

		public EquipmentDownloaderTask(SiteSystemEquipmentList  reference) {
			this.reference = new WeakReference<SiteSystemEquipmentList>(reference);
		}

		@Override
		protected RealTimeGetSystemEquipmentListResponse doInBackground(String... params) {
			RealTimeGetSystemEquipmentListResponse tmpResp = null;
			SharedPreferences sharedPrefs= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Resources res = getApplicationContext().getResources();
			// Engineer code, password and server URL come from default shared preferences, each
			// falling back to an empty string.
			String empCode = sharedPrefs.getString(res.getString(R.string.Options_EngineerCode), "");
			String password = sharedPrefs.getString(res.getString(R.string.Options_EngineerPassword), "");
			String serverUrl = sharedPrefs.getString(res.getString(R.string.Options_ServerURL), "");
			int portNo = OptionsPref.getPortNo(sharedPrefs);
			String SiteID = params[0];
			String SystemNo =  params[1];

			try {
				CheckForUpdates checker = new CheckForUpdates(getApplicationContext(), null);

				// Download and process results
				if (checker.loginRealTime(empCode, password, serverUrl, portNo)) {
					try {
						// A non-numeric system code makes parseInt throw, which the catch below
						// turns into AnError.
						tmpResp = checker.getSystemEquipmentList(SiteID, Integer.parseInt(SystemNo));
					} finally {
						checker.logoff();
					}
				} else {
					AnError = true;
				}
			} catch (Exception ex) {
				// Every exception is reported to the user as "Unable To Connect".
				AnError = true;
			}
			return tmpResp;
		}

		@Override
		protected void onPostExecute(RealTimeGetSystemEquipmentListResponse result) {
			// link the results to the view of the activity.
			if (result != null) {
				// Each returned item is copied field by field into a new object added to the
				// shared list.
				SiteSystemEquipmentList systemEquipmentList = reference.get();
				systemEquipmentList.clear();
				for (SiteSystemEquipment equip : result.SystemEquipment) {
						SiteSystemEquipment equipment = new RealTimeGetSystemEquipmentListResponse.SiteSystemEquipment();
						equipment.Desc = equip.Desc;
						equipment.MaintSequenceNo = equip.MaintSequenceNo;
						equipment.Location = equip.Location;
						equipment.EquipmentCode = equip.EquipmentCode;
						equipment.EquipmentNo = equip.EquipmentNo;
						equipment.Zone = equip.Zone;
						systemEquipmentList.add(equipment);
				}
				_btnEquipment.setVisibility(View.GONE);
				_spnEquipment.setVisibility(View.VISIBLE);
				// A fresh adapter on the refilled list makes the spinner redraw with the
				// downloaded items.
				_spnEquipment.setAdapter(new EquipmentArrayAdapter(AddOOHJob.this, systemEquipmentList));
				Toast.makeText(AddOOHJob.this, "done", Toast.LENGTH_SHORT).show();
			}else{
				// The button is shown again on both failure toasts so the user can retry.
				if (AnError) {
					Toast.makeText(AddOOHJob.this, "Unable To Connect", Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(AddOOHJob.this, "No Equipment Available", Toast.LENGTH_SHORT).show();
				}
				_btnEquipment.setVisibility(View.VISIBLE);
			}
			// The wait label is hidden on both success and failure.
			_lblPleaseWait.setVisibility(View.GONE);
		}
	}
}
