/*
 * Base screen for picking a reference code for a job. Subclasses supply the content URI, columns,
 * code and description field names, and how a pick is saved. onCreate reads the job id, binds the
 * list, restores any filter text and loads rows matching that text with LIKE. Tapping a row asks
 * for confirmation, saves through saveRecord and finishes with the new row id. Pressing back asks
 * before cancelling. Which filter box had focus when Filter was pressed is kept in preferences and
 * restored on start.
 */
package com.evtator.oncall;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSListView;

public abstract class MBSReferenceCodeSelection  extends MBSThemedActivity
        implements AdapterView.OnItemClickListener {

    private MBSEditText _edtCode;
    private MBSEditText _edtDescription;

    /**
     * -1 when the intent has extras but no "JobNo"; left at 0 when there are no extras.
     */
    protected long _lJobID;

    private MBSListView _lstRef;

    protected int getRootViewID() { return R.id.ReferenceCodeSelectionRootView; }

    protected abstract String[] getCursorColumns();

    protected abstract Uri getUri();
    protected abstract long saveRecord(String code);
    protected abstract String getCodeField();
    protected abstract String getDescField();

    /**
     * These initialisers call abstract methods while the base class is being constructed, before
     * subclass fields are set. Overrides must therefore return values that need no subclass
     * instance state.
     */
    private final String[] _lstCols = getCursorColumns();
    private final String _strCodeField = getCodeField();
    private final String _strDescField = getDescField();



    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        setRootView(getRootViewID());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _lJobID = extras.getLong("JobNo", -1);
        }

        _edtCode = findViewById(R.id.edtCode);
        _edtDescription = findViewById(R.id.edtDescription);
        _lstRef = findViewById(R.id.lstReferenceCodes);

        // Maps the code and description columns to the two text views in each row.
        String[] keys = {getCodeField(), getDescField() };
        int[] ids = {R.id.CodeData, R.id.DescriptionData};

        // Starts with no cursor; restartLoader supplies the rows.
        SimpleCursorAdapter adapter =
                new SimpleCursorAdapter(this, R.layout.row_adapter_code_desc, null, keys, ids, 0);
        _lstRef.setAdapter(adapter);
        _lstRef.setOnItemClickListener(this);

        // Restored before filterRecords, so the reloaded list matches the filter text shown.
        if (savedInstanceState != null) {
            _edtCode.setText(savedInstanceState.getString(SavedState.CODE));
            _edtDescription.setText(savedInstanceState.getString(SavedState.DESCRIPTION));
        }

        doExtraInitialisation(savedInstanceState);

        filterRecords();
    }

    protected void doExtraInitialisation(Bundle savedInstanceState) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SavedState.CODE, _edtCode.getText().toString());
        outState.putString(SavedState.DESCRIPTION, _edtDescription.getText().toString());
        super.onSaveInstanceState(outState);
    }

    public int getContentView() { return R.layout.reference_code_selection; }

    protected void filterRecords() {
        SQLAndArgs filter = buildFilter();
        // Loader id 0 is reused, so each call restarts the same loader with the current filter.
        _lstRef.restartLoader(0, getUri(), _lstCols, filter.getSQL(), filter.getArgs(),
                _strDescField, getSupportLoaderManager());
    }

    /**
     * Each non-blank box adds a LIKE condition with % on both sides. For example, code "AB" and a
     * blank description give "Code like ?" with argument "%AB%"; two blank boxes add no condition.
     */
    protected SQLAndArgs buildFilter() {
        SQLAndArgs filter = new SQLAndArgs();
        String strCode = _edtCode.getText().toString().trim();
        String strDesc = _edtDescription.getText().toString().trim();

        if (!strCode.equals("")) {
            filter.addSQLAndArg(_strCodeField + " like ?", "%" + strCode + "%");
        }

        if (!strDesc.equals("")) {
            filter.addSQLAndArg(_strDescField + " like ?", "%" + strDesc + "%");
        }
        return filter;
    }

    /**
     * Only the Filter button is handled. The focused box is saved first so the next start focuses
     * it again.
     */
    public void btnClick(View view) {
        if (view.getId() == R.id.btnFilter) {
            saveFocusedControl();
            filterRecords();
        } else {
            Toast.makeText(this, "Event not handled in btnClick()", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The new row id is returned to the caller as "NewRowID" with RESULT_OK.
     */
    private void privateSaveRecordAndClose(String strCode) {
        long recordID = saveRecord(strCode);
        Intent intent = new Intent();
        intent.putExtra("NewRowID", recordID);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back always asks first; "Yes" cancels and closes, and "No" only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setMessage("Are you sure you want to exit without adding a record");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    protected long getJobID() { return _lJobID; }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
        // The description is read for the message now, while the code is read by the same row id
        // only if the user confirms.
        final String desc = _lstRef.getStringValForID(id, _strDescField);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirmation");
        builder.setMessage("OK to add '" + desc + "'");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               final String code = _lstRef.getStringValForID(id, getCodeField());
                privateSaveRecordAndClose(code);
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Bundle keys for the filter text kept across recreation.
     */
    protected static class SavedState {
        private static final String CODE = "CODE";
        private static final String DESCRIPTION = "DESCRIPTION";
    }

    /**
     * Preference key and values recording which filter box had focus; DESC is the default.
     */
    static class Prefs {
        static class SEARCH_MODE {
            static final String Key = "SEARCH_MODE";
            static class Values {
                static final String CODE = "CODE";
                static final String DESC = "DESC";
            }
        }
    }

    @Override
    protected void onStart() {
        // Restores the saved focus and keeps the soft keyboard hidden when the screen appears.
        setFocusedControl();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onStart();
    }

    private void saveFocusedControl() {
        SharedPreferences sPrefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sPrefs.edit();
        // Stores CODE only when the code box has focus; any other state, including neither box
        // focused, stores DESC.
        if (_edtCode.hasFocus()) {
            editor.putString(Prefs.SEARCH_MODE.Key, Prefs.SEARCH_MODE.Values.CODE);
        } else {
            editor.putString(Prefs.SEARCH_MODE.Key, Prefs.SEARCH_MODE.Values.DESC);
        }
        editor.apply();
    }

    private void setFocusedControl() {
        SharedPreferences sPrefs = getPreferences(MODE_PRIVATE);
        // Defaults to DESC when nothing has been saved, and the comparison ignores case.
        String strSearchMode = sPrefs.getString(Prefs.SEARCH_MODE.Key, Prefs.SEARCH_MODE.Values.DESC);
        if (strSearchMode.equalsIgnoreCase(Prefs.SEARCH_MODE.Values.CODE)) {
            _edtCode.requestFocus();
        } else {
            _edtDescription.requestFocus();
        }
    }
}
