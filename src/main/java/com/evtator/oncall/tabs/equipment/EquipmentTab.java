/*
 * Lists the equipment of the current job, whose id is _lRowID, sorted by a field chosen in a
 * spinner and remembered in shared preferences. onResume maps the saved field name to an
 * EquipmentTabOrderedBy value and selects the matching spinner entry. The spinner listener maps
 * the selected label back to a value and restarts the list loader with that field as the sort
 * order, and onPause writes the field back. Tapping a row opens EquipmentDetail for that row. A
 * checklist item passed in the extras is launched only on first creation, and checklist changes
 * reload the list.
 */
package com.evtator.oncall.tabs.equipment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.R;
import com.evtator.oncall.database.contentProviders.SystemequipmentContentProvider;
import com.evtator.oncall.tabs.product_checklist.ChecklistItemToLaunch;
import com.evtator.oncall.tabs.product_checklist.EquipChecklistObserver;
import com.evtator.oncall.tabs.product_checklist.ProductChecklistTab;

public class EquipmentTab extends MBSFragmentActivity_NoSave implements AdapterView.OnItemClickListener, EquipChecklistObserver.IEquipChecklistObserver {
	/**
	 * Each constant pairs the string resource shown as its spinner label with the column name used
	 * as the sort order and stored in preferences.
	 */
	public static enum EquipmentTabOrderedBy {
		eobZone(R.string.EquipmentTabOrderByZone, "Zone"),
		eobMaintSeqNo(R.string.EquipmentTabOrderBySequenceNo, "MaintSeqNoTwo"),
		eobLocation(R.string.EquipmentTabOrderByLocation, "Location");

		/**
		 * Both lookups return this when nothing matches. For example, the empty string read on
		 * first run gives eobZone.
		 */
		private static final EquipmentTabOrderedBy DEFAULT = EquipmentTabOrderedBy.eobZone;

		private String _field;
		private int _id;

		EquipmentTabOrderedBy(int id, String field) {
			_id = id;
			_field = field;
		}

		/**
		 * The label is resolved from resources on every call, so it follows the current locale and
		 * must match the spinner's entries.
		 */
		public String getStringValue() {
			return GlobalApplication.getContext().getResources().getString(_id);
		}

		/**
		 * A null or unknown label never equals any constant's label, so it falls back to DEFAULT.
		 */
		public static EquipmentTabOrderedBy findByStringValue(String strValue) {
			EquipmentTabOrderedBy toReturn = DEFAULT;
			for (EquipmentTabOrderedBy ee : EquipmentTabOrderedBy.values()) {
				if (ee.getStringValue().equals(strValue)) {
					toReturn = ee;
					break;
				}
			}
			return toReturn;
		}

		/**
		 * A null or unknown field name never matches any _field, so it falls back to DEFAULT.
		 */
		public static EquipmentTabOrderedBy findByField(String strField) {
			EquipmentTabOrderedBy toReturn = DEFAULT;
			for (EquipmentTabOrderedBy ee : EquipmentTabOrderedBy.values()) {
				if (ee._field.equals(strField)) {
					toReturn = ee;
					break;
				}
			}
			return toReturn;
		}
	}

	private static class PrefConstants {
		public static final String FILENAME = "EquipmentPrefs";

		public static class Fields {
			public static final String ORDER = "OrderBy";
		}
	}

	public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
		public static final String EQUIP_CHECKLIST_TO_LAUNCH = "EQUIP_CHECKLIST_TO_LAUNCH";
	}

	/**
	 * EquipmentRowAdapter.bindView reads each of these columns by name.
	 */
	private final String[] _lstCols = new String[]{
					"_id",
					"Description",
					"Zone",
					"EquipNumber",
					"Location",
					"MaintSeqNoTwo"
	};
	private final int LOADER_EQUIPMENT = 0;

	private MBSListView _lstEquipment;
	private Spinner _spnOrderBy;

	private EquipmentTabOrderedBy _orderBy;
	private boolean _bProdChecklistEnabled;
	private SharedPreferences _prefs;


	@Override
	protected void onResume() {
		// An empty default means nothing has been saved yet, and findByField maps that to DEFAULT.
		_orderBy = EquipmentTabOrderedBy.findByField(_prefs.getString(PrefConstants.Fields.ORDER, ""));
		// No load starts here directly; the list is loaded by the spinner's selection listener.
		setOrderBySelection(_orderBy);
		super.onResume();
	}

	private void setOrderBySelection(EquipmentTabOrderedBy orderBy) {
		// The position is found by the localized label, so the spinner adapter must hold the same
		// strings as the enum's resources.
		final int pos = ((ArrayAdapter)_spnOrderBy.getAdapter()).getPosition(orderBy.getStringValue());
		_spnOrderBy.setSelection(pos);
	}

	@Override
	protected void onPause() {
		// The column name is stored rather than the label, so a saved choice still maps back after
		// the label text changes. commit writes synchronously before pausing continues.
		_prefs.edit().putString(PrefConstants.Fields.ORDER, _orderBy._field).commit();
		super.onPause();
	}

	@Override
	protected boolean saveRecord() {
		return true;
	}

	@Override
	public boolean checkFormEnabled() {
		return false;
	}

	@Override
	protected void enableForm(boolean bEnable) {

	}

	/**
	 * The list is filled through _lstEquipment.restartLoader in loadRecords, not through this
	 * callback.
	 */
	@Override
	protected void fillData(int loaderID, Cursor cursor) {
		//do nothing
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_tab);
		setRootView(R.id.EquipmentTabRootView);
		_prefs = getSharedPreferences(PrefConstants.FILENAME, Context.MODE_PRIVATE);

		setMenu(R.menu.default_job_menu);

		// The flag is read once here and fixed into the adapter, so a change to it shows only
		// after the activity is recreated.
		_bProdChecklistEnabled = _jobDB.isProductChecklistEnabled();
		ChecklistItemToLaunch checklistItemToLaunch = null;

		if (_extras != null) {
			checklistItemToLaunch = (ChecklistItemToLaunch) _extras.get(ExtraFields.EQUIP_CHECKLIST_TO_LAUNCH);
		}

		_lstEquipment = (MBSListView) findViewById(R.id.lstEquipment);

		_lstEquipment.setNoDataText("There is no equipment for the current job.");
		_lstEquipment.setLoadingText("Loading equipment records, please wait");
		// The adapter starts with no cursor and receives _lRowID as its job id.
		_lstEquipment.setAdapter(new EquipmentRowAdapter(this, null, _bProdChecklistEnabled, _lRowID, getContentResolver()));
		_lstEquipment.setOnItemClickListener(this);

		_spnOrderBy = (Spinner) findViewById(R.id.spnOrderBy);
		_spnOrderBy.setOnItemSelectedListener(spnOrderByListener);

		new EquipChecklistObserver(getContentResolver(), this);
		// The check on savedInstanceState keeps a recreated activity from launching the checklist
		// item a second time.
		if(checklistItemToLaunch != null && savedInstanceState == null){
			launchProdCheckListItem(checklistItemToLaunch);
		}
	}

	/**
	 * This field is initialized before onCreate runs, so the listener already exists when the
	 * spinner is given it.
	 */
	private AdapterView.OnItemSelectedListener spnOrderByListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			final String item = parent.getSelectedItem().toString();
			_orderBy = EquipmentTabOrderedBy.findByStringValue(item);
			loadRecords();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	private void loadRecords() {
		Uri uri = ContentUris.withAppendedId(SystemequipmentContentProvider.JOBNUMBER_FIELD_CONTENT_URI, _lRowID);
		// _orderBy stays null until onResume or the spinner sets it, for example if the observer
		// reports a change first.
		if (_orderBy == null) {
			_orderBy = EquipmentTabOrderedBy.DEFAULT;
		}
		String order = _orderBy._field;

		// Restarting rather than initializing makes a new sort order or a changed dataset take
		// effect.
		_lstEquipment.restartLoader(LOADER_EQUIPMENT, uri, _lstCols, null, null, order, getSupportLoaderManager());
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// For a CursorAdapter, l is the row's _id value, which EquipmentDetail loads by.
		startActivity(EquipmentDetail.createIntent(this, _lRowID, l, _bProdChecklistEnabled));
	}

	public void launchProdCheckListItem(ChecklistItemToLaunch checklistItemToLaunch) {
		// The checklist item's equipment id is passed in the row id position, alongside the job
		// id.
		Intent intent = ProductChecklistTab.createIntent(this, _lRowID, checklistItemToLaunch.getEquipID(), checklistItemToLaunch);
		startActivity(intent);
	}

	@Override
	public void onChange() {
		loadRecords();
	}

}
