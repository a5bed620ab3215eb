/*
 * Shows one equipment record without saving anything: saveRecord writes nothing and returns true,
 * and checkFormEnabled returns false. createIntent packs the row id, job id and checklist flag
 * into extras, onCreate reads the job id and flag and starts a loader filtered on _lRowID, and
 * fillData copies the first cursor row into the edit fields. The equipment number from that row,
 * together with the job id, picks the icon of the checklist menu item. That icon is refreshed when
 * the row loads, when the menu is built, and when the checklist observer reports a change.
 * Selecting the item opens the product checklist for this job and row.
 */
package com.evtator.oncall.tabs.equipment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.tabs.product_checklist.EquipChecklistObserver;
import com.evtator.oncall.tabs.product_checklist.EquipmentChecklistHelper;
import com.evtator.oncall.tabs.product_checklist.ProductChecklistTab;

public class EquipmentDetail extends MBSFragmentActivity_NoSave implements EquipChecklistObserver.IEquipChecklistObserver {

	/**
	 * This is the only loader started here, so fillData does not check the loader id it receives.
	 */
	private final int LOADER_EQUIPMENT = 1;

	private MBSEditText _edtDesc;
	private MBSEditText _edtQty;
	private MBSEditText _edtZone;
	private MBSEditText _edtSerNo;
	private MBSEditText _edtLocation;
	private MBSEditText _edtMaintSeqNo;
	private MBSEditText _edtWarrantyDate;
	private MBSEditText _edtWarrantyType;
	private MBSEditText _edtAssetNo;

	private long _lJobID;
	private long _lEquipNo;

	private MenuItem _itm = null;

	/**
	 * fillData reads every name except _id back by name, so this list and the reads in fillData
	 * must stay in step.
	 */
	private final String[] _lstCols = new String[]{
					"_id",
					"Description",
					"Quantity",
					"Zone",
					"SerialNo",
					"Location",
					"EquipNumber",
					"MaintSeqNoTwo",
					"WarrantyDate",
					"WarrantyType",
					"AssetNo"
	};

	public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
		public static final String JobID = "JobID";
		public static final String ProdChecklistEnabled = "ProdChecklistEnabled";
	}

	public static Intent createIntent(Context context, long lJobID, long lRowID, boolean bProdChecklistEnabled) {
		Intent intent = new Intent(context, EquipmentDetail.class);
		intent.putExtra("_id", lRowID);
		intent.putExtra(ExtraFields.JobID, lJobID);
		intent.putExtra(ExtraFields.ProdChecklistEnabled, bProdChecklistEnabled);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is assigned before super.onCreate, so the flag is already false while the base
		// class setup runs.
		_bIsJob = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.equipment_detail);
		setRootView(R.id.EquipmentDetailRootView);

		_edtDesc = (MBSEditText) findViewById(R.id.edtDescription);
		_edtQty = (MBSEditText) findViewById(R.id.edtQty);
		_edtZone = (MBSEditText) findViewById(R.id.edtZone);
		_edtSerNo = (MBSEditText) findViewById(R.id.edtSerialNo);
		_edtLocation = (MBSEditText) findViewById(R.id.edtLocation);
		_edtMaintSeqNo = (MBSEditText) findViewById(R.id.edtMaintSeqNo);
		_edtWarrantyDate = (MBSEditText) findViewById(R.id.edtWarrantyDate);
		_edtWarrantyType = (MBSEditText) findViewById(R.id.edtWarrantyType);
		_edtAssetNo = (MBSEditText) findViewById(R.id.edtAssetNo);

		setMenu(R.menu.view_checklist);
		// Without extras, displayMenu is never called and _lJobID stays 0. That 0 is then used for
		// the checklist icon and for the checklist launch.
		if (_extras != null) {
			displayMenu(_extras.getBoolean(ExtraFields.ProdChecklistEnabled));
			_lJobID = _extras.getLong(ExtraFields.JobID);
		}

		// "_id = ?" matches at most one row, which is why fillData only reads the first row.
		String[] args = new String[]{Long.toString(_lRowID)};
		initLoader(LOADER_EQUIPMENT, DataModule.SystemEquipment.Uri, _lstCols, "_id = ?", args, null);

		// The observer gets this activity as its callback, so checklist changes reach onChange.
		new EquipChecklistObserver(getContentResolver(), this);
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

	@Override
	protected void fillData(int loaderID, Cursor cursor) {
		// These defaults are what the fields show when the cursor is null: an empty date and empty
		// strings.
		MBSDateTime warrantyDate = MBSDateTime.fromDBVal(MBSDateTime.mEmptyVal);
		String desc = "", qty = "", zone = "", serialNo = "", location = "", maintSeqNo = "", warrantyType = "", assetNo = "";

		if (cursor != null) {
			cursor.moveToFirst();
			desc = MBSCursorHelper.getString(cursor, "Description");
			qty = MBSCursorHelper.getString(cursor, "Quantity");
			zone = MBSCursorHelper.getString(cursor, "Zone");
			serialNo = MBSCursorHelper.getString(cursor, "SerialNo");
			location = MBSCursorHelper.getString(cursor, "Location");
			maintSeqNo = MBSCursorHelper.getString(cursor, "MaintSeqNoTwo");

			// This is kept in a field because updateMenuIcon, called just below and later from
			// onChange, needs it to look up the checklist icon.
			_lEquipNo = MBSCursorHelper.getLong(cursor, "EquipNumber");
			warrantyDate = MBSCursorHelper.getDate(cursor, "WarrantyDate");
			warrantyType = MBSCursorHelper.getString(cursor, "WarrantyType");
			assetNo = MBSCursorHelper.getString(cursor, "AssetNo");
			// This call covers a menu built before the data arrived; onCreateOptionsMenu covers
			// the reverse order.
			updateMenuIcon();
		}
		_edtDesc.setText(desc);
		_edtQty.setText(qty);
		_edtZone.setText(zone);
		_edtSerNo.setText(serialNo);
		_edtLocation.setText(location);
		_edtMaintSeqNo.setText(maintSeqNo);
		_edtWarrantyDate.setText(warrantyDate.toDisplayDate());
		_edtWarrantyType.setText(warrantyType);
		_edtAssetNo.setText(assetNo);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = false;
		switch (item.getItemId()) {
			case R.id.mniViewChecklist:{
				// No checklist item is passed (null), so the checklist opens for this job and row
				// as a whole.
				startActivity(ProductChecklistTab.createIntent(this, _lJobID, _lRowID, null));
				b = true;
				break;
			}
			default:{
				b = super.onOptionsItemSelected(item);
			}
		}
		return b;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean bToReturn = super.onCreateOptionsMenu(menu);
		// The item is kept so that later data loads and observer changes can update its icon; it
		// is null until the menu is built.
		_itm = menu.findItem(R.id.mniViewChecklist);
		updateMenuIcon();
		return bToReturn;
	}

	/**
	 * This does nothing before the menu exists. A helper result of -1 is replaced by the green
	 * mark drawable, so the item always shows some icon.
	 */
	private void updateMenuIcon(){
		if(_itm != null){
			int res = EquipmentChecklistHelper.getEquipmentChecklistIcon(_lJobID, _lEquipNo, getContentResolver());
			if(res == -1){
				res = R.drawable.ic_menu_mark_green;
			}
			_itm.setIcon(res);
		}
	}

	@Override
	public void onChange() {
		updateMenuIcon();
	}

}
