/*
 * Shows and edits one follow-up: a spinner for its code and a text field for the text taken. Two
 * cursor loads feed fillData. The follow-up row comes through _loader, and the list of code
 * choices comes through the activity's loader manager. Whichever load finishes last, the spinner
 * ends on the stored code: the record load keeps it in _strCode, and the item load applies it
 * again after rebuilding the spinner. A DataSnapshot of the loaded values is compared with the
 * controls to decide whether a save is needed, and a save writes both columns back to the same
 * row.
 */
package com.evtator.oncall.tabs.followups;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSCursorLoader;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

public class FollowUpsDetailFragment extends MBSDetailFragment implements MBSCursorLoader.MBSCursorLoaderCallBacks,
        LoaderManager.LoaderCallbacks<Cursor> {

    // private members
    private final int LOADER_FOLLOWUP = 1;
    /**
     * Loader ids. onLoadFinished and fillData tell the two loads apart by id, so this value must
     * stay different from LOADER_FOLLOWUP.
     */
    private final int LOADER_FOLLOWUPITEMS = 123456789;
    // layout members
    private MBSReferenceSpinner _spnType;
    private MBSAutoTextEdit _edtTextTaken;
    // other private members
    private String _strCode;

    /**
     * Columns for the choice list. The spinner uses Code as each entry's value and Description as
     * its text.
     */
    private final String[] _lstItemCols = new String[]{"_id", "Code", "Description"};
    /**
     * Columns of the follow-up row. fillData reads FollowUpCode and TextTaken by name.
     */
    private final String[] _lstFollowUpCols = new String[]{"_id", "FollowUpCode", "TextTaken"};

    /**
     * Values as last loaded from the database. It stays null until the first record load, so no
     * change is reported before then.
     */
    private DataSnapshot _initialVals;
    private MBSCursorLoader _loader;

    @Override
    protected void privateSwitchRecord(long lRowID, boolean isInitializing) {
        // Reloads the one follow-up row whose _id equals the current row id. The result is handled
        // in fillData under LOADER_FOLLOWUP.
        _loader.restartLoader(LOADER_FOLLOWUP, DataModule.FollowUps.Uri, _lstFollowUpCols,
                "_id = ?", new String[]{Long.toString(_lRowID)}, null);
    }

    @Override
    public void enableFragment(boolean enable) {
        _spnType.setEnabled(enable);
        _edtTextTaken.setEnabled(enable);
    }

    protected boolean checkFragmentEnabled() {
        // Only a real row can be edited; NO_ROWID means no record is selected.
        return _lRowID != NO_ROWID;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_FOLLOWUP:
            case LOADER_FOLLOWUPITEMS:
                // fill the screen data
                fillData(loader.getId(), data);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_FOLLOWUP:
            case LOADER_FOLLOWUPITEMS:
                // clear the screen data
                fillData(loader.getId(), null);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = super.onOptionsItemSelected(item);
        // The base class handles its menu items first. Delete is handled here only if the base
        // class did not consume the item, and it removes the current row from the follow-up table.
        if (!retVal && item.getItemId() == R.id.mniDelete) {
            deleteCurrentRecord(DataModule.FollowUps.Uri);
            retVal = true;
        }
        return retVal;
    }

    @Override
    protected int getOptionsMenuID() {
        // Save, undo and delete are offered only while the job check passes; returning 0 means no
        // menu.
        if (_jobDB.onSiteAndCustNotSigned()) {
            return R.menu.save_undo_delete;
        } else {
            return 0;
        }
    }

    @Override
    protected boolean privateSaveRecord() {
        // save the fields
        boolean retVal = true;
        // Nothing is written when the controls match the loaded snapshot, and that still counts as
        // a successful save.
        if (valuesHaveChanged()) {
            String strCode = _spnType.getSelectedCode();
            String strText = _edtTextTaken.getText().toString();
            // A blank code is refused with a toast and a false result, so the caller sees that the
            // save failed. The text may be empty.
            if (strCode.length() > 0) {
                ContentValues vals = new ContentValues();
                vals.put("FollowUpCode", strCode);
                vals.put("TextTaken", strText);
                // The result of the update becomes the result of the save.
                retVal = MBSDBHelper.updateRecord(getActivity().getContentResolver(), vals, DataModule.FollowUps.Uri,
                        _lRowID);
            } else {
                Toast.makeText(getContext(), "Unable To Save With Blank Follow Up Code", Toast.LENGTH_LONG).show();
                retVal = false;
            }
        }
        return retVal;
    }

    @Override
    public boolean saveRequired() {
        return valuesHaveChanged();
    }

    protected boolean valuesHaveChanged() {
        if (_initialVals != null) {
            String strCode = _spnType.getSelectedCode();
            String strText = _edtTextTaken.getText().toString();
            // A fresh snapshot is compared with the loaded one. For example, loaded ("A","x") and
            // current ("A","xy") differ, so a save is required.
            return !(_initialVals.equals(new DataSnapshot(strCode, strText)));
        }
        return false;
    }

    @Override
    protected void findViews(View view) {
        _spnType = view.findViewById(R.id.spnType);
        _edtTextTaken = view.findViewById(R.id.edtTextTaken);
        // Set AutoTextType for edtTextTaken
        _edtTextTaken.setAutoTextType(MBSAutoTextEdit.AutoTextType.FOLLOWUPS);

        // _loader serves the follow-up row through this fragment's loader manager. The item list
        // below goes through the activity's manager, with this fragment as its callbacks.
        _loader = new MBSCursorLoader(getLoaderManager(), getActivity(), this);

        // Cleared before the item load starts, so an early item result selects nothing instead of
        // an old code.
        _strCode = "";
        getActivity().getSupportLoaderManager().initLoader(LOADER_FOLLOWUPITEMS, null, this);
    }

    @Override
    public void fillData(int loaderId, Cursor cursor) {
        // Editability follows the job check each time a result arrives, from either load.
        if (_jobDB.onSiteAndCustNotSigned()) {
            enableFragment(true);
        } else {
            enableFragment(false);
        }
        if (loaderId == LOADER_FOLLOWUP) {
            String strCode = "";
            String strText = "";
            // With no matching row the controls are disabled and blanked, and the snapshot holds
            // empty values.
            if (MBSCursorHelper.hasRecords(cursor)) {
                cursor.moveToFirst();
                strCode = MBSCursorHelper.getString(cursor, "FollowUpCode");
                strText = MBSCursorHelper.getString(cursor, "TextTaken");
            } else {
                enableFragment(false);
            }
            _spnType.setSelectionByCode(strCode);
            // Kept so that the item load can select this code again if the spinner is rebuilt
            // later.
            _strCode = strCode;
            _edtTextTaken.setText(strText);
            // The baseline for valuesHaveChanged is reset on each record load, so any edits shown
            // before it no longer count as changes.
            _initialVals = new DataSnapshot(strCode, strText);
        } else if (loaderId == LOADER_FOLLOWUPITEMS) {
            _spnType.setUpSpinner(cursor, "Code", "Description");
            // Rebuilding the spinner loses its selection, so the code from the last record load is
            // applied again.
            _spnType.setSelectionByCode(_strCode);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the item list is created here, sorted by Description. Any other id returns null;
        // the follow-up row is loaded through _loader instead.
        switch (id) {
            case LOADER_FOLLOWUPITEMS:
                return new CursorLoader(getActivity(), DataModule.FollowUpItems.Uri, _lstItemCols, null, null,
                        "Description");
        }
        return null;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.followups_detail;
    }

    /**
     * An immutable pair of code and text, used only to detect edits.
     */
    private class DataSnapshot {
        private final String _strType;
        private final String _strText;

        public DataSnapshot(String strType, String strText) {
            _strType = strType;
            _strText = strText;
        }

        @Override
        public boolean equals(Object obj) {
            // Two snapshots are equal when both strings match exactly. A non-DataSnapshot argument
            // is logged and treated as unequal. Any other exception, such as one from a null
            // field, is also logged and gives false.
            try {
                DataSnapshot ds = (DataSnapshot) obj;
                return _strText.equals(ds._strText) && _strType.equals(ds._strType);
            } catch (ClassCastException e) {
                ErrorHandling.LogException(
                        e,
                        obj.toString() + " must be a DataSnapshot object.");
                return false;
            } catch (Exception e) {
                ErrorHandling.LogException(e);
            }
            return false;
        }

        @Override
        public int hashCode() {
            throw new UnsupportedOperationException();
        }
    }
}
