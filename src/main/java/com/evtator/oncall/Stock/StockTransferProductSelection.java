/*
 * Lets the user pick one product from a filtered list of products and hands its code, description
 * and stock quantity back to the calling activity as the result. The code box, description box,
 * group spinner and "in my location" checkbox each call filterRecords, and so does onCreate once
 * at the end. filterRecords rebuilds the whole SQL query from the current values of those controls
 * and swaps a new cursor into the list. Tapping a row sets RESULT_OK with the row's values and
 * finishes the activity.
 */
package com.evtator.oncall.Stock;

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
import com.evtator.oncall.R;
import com.evtator.oncall.database.ConfigurationStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.tabs.parts.PartSelectionRowAdapter;

import java.util.ArrayList;

public class StockTransferProductSelection extends MBSThemedActivity {
    PartSelectionRowAdapter _PartsSelectionRowAdapter;
    private boolean _OwnLocationOnly;
    private MBSEditText _edtCode, _edtDescription;

    private MBSReferenceSpinner _spnGroups;
    private MBSListView _lstRef;
    private CheckBox _chkInMyLocation;
    /**
     * Cursor that currently backs the list. It is kept here so that the next filterRecords call
     * can close it after the list has moved to a fresh cursor.
     */
    private Cursor _curRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String val = getIntent().getExtras().getString("OWN_LOCATION_ONLY");
        // Only the exact string "Y" turns the restriction on, which is the value
        // StockTransferToEngineerPage sends.
        _OwnLocationOnly = "Y".compareTo(val) == 0;

        setContentView(R.layout.part_selection);
        setRootView(R.id.PartSelectionRootView);

        _spnGroups = (MBSReferenceSpinner) findViewById(R.id.spnGroup);
        _chkInMyLocation = (CheckBox) findViewById(R.id.chkInMyLocation);
        _lstRef = (MBSListView) findViewById(R.id.lstReferenceCodes);
        _edtCode = (MBSEditText) findViewById(R.id.edtCode);
        _edtDescription = (MBSEditText) findViewById(R.id.edtDescription);

        _lstRef.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _lstRef.getListView().getItemIdAtPosition(position);

                // The list items are rows of the cursor set up in filterRecords, so the row's
                // columns are read straight from that cursor.
                Cursor curRow = (Cursor) _lstRef.getListView().getItemAtPosition(position);
                String ProductCode = MBSCursorHelper.getString(curRow, "ProductCode");
                String ProductDescription = MBSCursorHelper.getString(curRow, "Description");
                double QuantityInStock = MBSCursorHelper.getDouble(curRow, "QuantityInStock");

                // These extra keys must match the ones
                // StockTransferToEngineerPage.onActivityResult reads.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("PRODUCT_CODE", ProductCode);
                returnIntent.putExtra("DESCRIPTION", ProductDescription);
                returnIntent.putExtra("QTY", QuantityInStock);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Every edit in the code box reruns the whole query, not only the final one.
        _edtCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterRecords();
            }
        });

        _edtDescription.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterRecords();
            }
        });

        ConfigurationStore config = new ConfigurationStore(this);
        ConfigurationStore.Configuration Config = config.getConfiguration();

        // When either the caller or the stored configuration restricts products to the user's
        // location, the checkbox is locked on and gets no click listener, so the inner-join query
        // is always used.
        if (_OwnLocationOnly || Config.RestrictProductsToMyLocation) {
            _chkInMyLocation.setEnabled(false);
            _chkInMyLocation.setChecked(true);
        } else {
            _chkInMyLocation.setChecked(false);
            // This listener is only attached when the user is free to toggle the box. Each toggle
            // switches filterRecords between the inner-join and left-join queries.
            _chkInMyLocation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    filterRecords();
                }
            });
        }

        setUpGroupSpinner();
        filterRecords();
    }

    @Override
    protected void onStart() {
        // Set before super.onStart so the keyboard is not opened by the edit boxes when the screen
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    private void setUpGroupSpinner() {
        // Adds a synthetic row with _id 0 and an empty code ahead of the real groups. An empty
        // selected code makes filterRecords add no group condition.
        String strSQL = " SELECT 0 AS _id, '' AS ProductGroupCode, 'All Groups' As Description "
                + " UNION SELECT _id, ProductGroupCode, Description FROM ProductGroups"
                + " ORDER BY ProductGroupCode";

        Cursor curGroups = MBSDBHelper.executeSQL(strSQL, null, this);
        curGroups.moveToFirst();

        _spnGroups.setUpSpinner(curGroups, "ProductGroupCode", "Description");
        _spnGroups.setSelection(0);
        _spnGroups.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int index, long arg3) {
                filterRecords();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    protected void filterRecords() {
        ArrayList<String> selectionArgs = new ArrayList<String>();
        String strSelection = "";

        String strSQL = "";

        // The positive-stock test sits in the join condition, so only products with a stock row
        // above 0 are listed.
        if (_chkInMyLocation.isChecked()) { // inner join
            strSQL = " SELECT Products.*, EngineerStock.QuantityInStock FROM Products "
                    + " INNER JOIN EngineerStock ON Products.ProductCode = EngineerStock.ProductCode "
                    + " AND EngineerStock.QuantityInStock > 0";
        } else {// Left Join

            // Keeps every product. QuantityInStock is null where no EngineerStock row matches.
            strSQL = " SELECT Products.*, EngineerStock.QuantityInStock FROM Products "
                    + " LEFT JOIN EngineerStock ON Products.ProductCode = EngineerStock.ProductCode ";
        }

        strSelection = "";
        String code = _edtCode.getText().toString();
        // The text is wrapped in % on both sides and passed as a bound argument, so "AB" matches
        // any code containing AB.
        if (code.length() > 0) {
            selectionArgs.add("%" + code + "%");
            strSelection = "Products.productcode like ?";
        }

        String description = _edtDescription.getText().toString();
        if (description.length() > 0) {
            if (strSelection.length() > 0)
                strSelection += " OR ";

            strSelection += "Products.Description like ?";
            selectionArgs.add("%" + description + "%");
        }

        // Parentheses are needed because AND binds tighter than OR. Example: code "AB",
        // description "pipe", group "G1" gives WHERE (Products.productcode like ? OR
        // Products.Description like ?) AND Products.productgroup = ? with arguments %AB%, %pipe%,
        // G1.
        if (strSelection.length() > 0)
            strSelection = "(" + strSelection + ")";

        String group = _spnGroups.getSelectedCode();
        if (group.length() > 0) {
            if (strSelection.length() > 0)
                strSelection += " AND ";
            strSelection += " Products.productgroup = ?";
            selectionArgs.add(group);
        }

        if (strSelection.length() > 0) {
            strSQL += " WHERE "+strSelection;
        }

        strSQL += " ORDER BY ProductCode ";

        // The argument array is built in the same order in which the placeholders were added to
        // strSelection.
        Cursor curRef = MBSDBHelper.executeSQL(strSQL, selectionArgs.toArray(new String[selectionArgs.size()]),
                this);
        curRef.moveToFirst();

        _PartsSelectionRowAdapter = new PartSelectionRowAdapter(this, curRef);
        _lstRef.setAdapter(_PartsSelectionRowAdapter);
        // The old cursor is closed only after the list has switched to the new adapter, so the
        // list is never left showing a closed cursor.
        MBSCursorHelper.closeCursor(_curRef);
        _curRef = curRef;
    }
}
