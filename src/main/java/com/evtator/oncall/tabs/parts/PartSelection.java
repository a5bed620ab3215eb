/*
 * Lets the user pick a product and add it to a job. onCreate reads the job number from the intent
 * and wires the code field, the description field, the location checkbox and the group spinner so
 * that each change calls filterRecords; it then runs filterRecords once. filterRecords rebuilds a
 * query over Products joined to EngineerStock from the current filter values, binds a new
 * PartSelectionRowAdapter and closes the cursor it replaces. Tapping a row asks for confirmation,
 * inserts a PartsUsed row with quantity 1, returns the new row ID as the activity result and
 * finishes.
 */
package com.evtator.oncall.tabs.parts;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSListView;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.util.ArrayList;

public class PartSelection extends MBSThemedActivity
{
	private MBSListView _lstRef;
	private MBSEditText _edtCode;
	private MBSEditText _edtDescription;
	private CheckBox _chkInMyLocation;
	private MBSReferenceSpinner _spnGroups;
	/**
	 * Holds the cursor currently shown in the list; filterRecords closes it once a newer cursor
	 * has been bound.
	 */
	private Cursor _curRef;
	/**
	 * Written to JobNumber of each inserted part. It stays 0 when the intent has no extras, and is
	 * -1 when there are extras but no "JobNo" key.
	 */
	protected long _lJobID;

    PartSelectionRowAdapter _PartsSelectionRowAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            _lJobID = bundle.getLong("JobNo", -1);
        }

		setContentView(R.layout.part_selection);
		setRootView(R.id.PartSelectionRootView);
		
		//Find Views
		_spnGroups = (MBSReferenceSpinner) findViewById(R.id.spnGroup);
		
		_chkInMyLocation = (CheckBox) findViewById(R.id.chkInMyLocation);
		
		_lstRef = (MBSListView) findViewById(R.id.lstReferenceCodes);
		
		_edtCode = (MBSEditText) findViewById(R.id.edtCode);

		_edtDescription = (MBSEditText) findViewById(R.id.edtDescription);
		
		//Setup ListView item click: confirm and add the chosen part to the job
		_lstRef.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                           public void onItemClick(AdapterView<?> parent, View v, int position, final long id) {
                                               _lstRef.getListView().getItemIdAtPosition(position);
                                               // A cursor adapter returns its cursor moved to the
                                               // tapped position, so the columns read next belong
                                               // to the chosen product.
                                               Cursor cursor = (Cursor) _lstRef.getListView().getItemAtPosition(position);
                                               // Declared final so the dialog's Yes listener can
                                               // capture it after this method returns.
                                               final String prodCodeCode = MBSCursorHelper.getString(cursor, "ProductCode");
                                               String description = MBSCursorHelper.getString(cursor, "Description");
                                               final AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                                               builder.setTitle("Confirmation");
                                               builder.setMessage("OK to add '" + description + "'");
                                               builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                                   @Override
                                                   public void onClick(DialogInterface dialog, int which) {
                                                       ContentValues values;
                                                       values = new ContentValues();
                                                       values.put("JobNumber", _lJobID);
                                                       values.put("ProductCode", prodCodeCode);
                                                       values.put("QuantityUsed", 1);

                                                       // The new part always starts with quantity 1. Only
                                                       // the job number and the product code come from this
                                                       // screen.
                                                       long rowID = MBSDBHelper.insertRecordGetID(getContentResolver(), values, DataModule.PartsUsed.Uri);
                                                       Intent data = new Intent();
                                                       data.putExtra("NewRowID", rowID);
                                                       // The caller reads the inserted row's ID from the
                                                       // "NewRowID" extra.
                                                       setResult(RESULT_OK, data);
                                                       finish();
                                                   }
                                               });
                                               // A null listener makes No simply dismiss the
                                               // dialog, leaving the list and the result untouched.
                                               builder.setNegativeButton("No", null);
                                               builder.show();
                                           }
                                       }
		);
		
		//Set up Event Handlers
		_edtCode.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				// Every keystroke reruns the whole query. The code and description filters act
				// together, so either field can narrow the list.
				PartSelection.this.filterRecords();
			}
		});
		
		_edtDescription.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) 
			{
				PartSelection.this.filterRecords();
			}
		});
		
		ConfigurationStore config = new ConfigurationStore(this);
		
		boolean bNeedListener = false;
		// When the configuration restricts products to the user's location, the box is forced
		// checked and disabled. filterRecords then always uses the stock-only join, and no click
		// listener is attached.
		if (!config.getConfiguration().RestrictProductsToMyLocation)
		{
			bNeedListener = true;
			_chkInMyLocation.setChecked(false);
		}
		else
		{
			_chkInMyLocation.setEnabled(false);
			_chkInMyLocation.setChecked(true);
		}
		
		if (bNeedListener)
		{
			_chkInMyLocation.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					PartSelection.this.filterRecords();
				}
			});
		}
		
		setUpGroupSpinner();
		
		filterRecords();
	}
	
	@Override
	protected void onStart()
	{
		// Keeps the soft keyboard hidden when the screen appears, even though the text fields are
		// on it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		super.onStart();
	}
	
	private void setUpGroupSpinner()
	{
		// The union adds a row labelled All Groups with an empty code. The empty code sorts before
		// any non-empty group code, so it sits at position 0, which setSelection(0) chooses;
		// filterRecords treats an empty code as no group filter.
		Cursor cursor = MBSDBHelper.executeSQL(" SELECT 0 AS _id, '' AS ProductGroupCode, 'All Groups' As Description "
				+	" UNION SELECT _id, ProductGroupCode, Description FROM ProductGroups ORDER BY ProductGroupCode", null, this);
		cursor.moveToFirst();
		_spnGroups.setUpSpinner(cursor, "ProductGroupCode", "Description");
		
		_spnGroups.setSelection(0);
		_spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) 
			{
				PartSelection.this.filterRecords();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
	}
	
	protected void filterRecords()
	{
		ArrayList<String> lstParams = new ArrayList<>();
		String strSQL;
		String strWhere = "";
		
		// The inner join with QuantityInStock > 0 keeps only products that have positive stock.
		// The left join keeps every product, and QuantityInStock is null where no stock row
		// exists; the row adapter shows that null as Elsewhere.
		if (_chkInMyLocation.isChecked())
		{
			strSQL = " SELECT Products.*, EngineerStock.QuantityInStock FROM Products " 
				+ " INNER JOIN EngineerStock ON Products.ProductCode = EngineerStock.ProductCode "
				+ " AND EngineerStock.QuantityInStock > 0";
		}
		else
		{
			strSQL = " SELECT Products.*, EngineerStock.QuantityInStock FROM Products " 
					+ " LEFT JOIN EngineerStock ON Products.ProductCode = EngineerStock.ProductCode ";
		}
		
		//Product Code
		String strTemp = _edtCode.getText().toString();
		
		// Each parameter is added right after its placeholder, so the order matches. Example: code
		// "AB" and description "pump" give (Products.productcode like ? OR Products.Description
		// like ?) with "%AB%" and "%pump%", which matches on either field.
		if (strTemp.length() > 0)
		{
			lstParams.add("%" + strTemp + "%");
			strWhere = "Products.productcode like ?";
		}
		
		//Description
		strTemp = _edtDescription.getText().toString();
		if (strTemp.length() > 0)
		{
			if (strWhere.length() > 0)
			{
				strWhere += " OR ";
			}
			strWhere += "Products.Description like ?";
			lstParams.add("%" + strTemp + "%");
		}
		
		// The parentheses make a later AND on the group apply to the whole OR pair rather than to
		// the description alone.
		if (strWhere.length() > 0)
		{
			strWhere = "(" + strWhere + ")";
		}
		
		//Group
		strTemp = _spnGroups.getSelectedCode();
		
		// An empty code comes from the All Groups row and adds no group clause.
		if (strTemp.length() > 0)
		{
			if (strWhere.length() > 0)
			{
				strWhere += " AND ";
			}
			strWhere += " Products.productgroup = ?";
			lstParams.add(strTemp);
		}
		
		// With all filters blank, no WHERE is added and every product from the chosen join is
		// listed.
		if (strWhere.length() > 0)
		{
			strWhere = " WHERE " + strWhere;
		}
		
		strSQL = strSQL + strWhere + " ORDER BY ProductCode ";
		
		String[] strParams = new String[lstParams.size()];
		strParams = lstParams.toArray(strParams);
		Cursor cursor = MBSDBHelper.executeSQL(strSQL, strParams, this);
		cursor.moveToFirst();
		// A new adapter is built for each query rather than swapping the cursor into the existing
		// one.
		_PartsSelectionRowAdapter = new PartSelectionRowAdapter(this, cursor);
		_lstRef.setAdapter(_PartsSelectionRowAdapter);
		// The old cursor is closed only after the list has moved to the new adapter, so the list
		// never reads a closed cursor.
		MBSCursorHelper.closeCursor(_curRef);
		_curRef = cursor;
	}
}
