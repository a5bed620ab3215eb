package com.evtator.mbsfragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.content.Loader;

import com.evtator.mbsobjects.MBSCursorLoader;
import com.evtator.oncall.OnCallLib;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSDBHelper;

/**
 * Template for a pane that shows and edits one record. Subclasses load the record in
 * privateSwitchRecord, show it in fillData and write it in privateSaveRecord. This class keeps the
 * record id, saves on pause, and handles the Save and Undo items of the options menu.
 */
public abstract class MBSDetailFragment extends MBSFragment implements MBSDetailFragmentInterface,
        MBSCursorLoader.MBSCursorLoaderCallBacks {

    /**
     * The host activity as the fragment sees it.
     */
    public interface DetailFragmentInterface {
        boolean checkFormEnabled();

        void onDeleted();
    }

    /**
     * Loader on this fragment's loader manager that passes its results to fillData.
     */
    protected MBSCursorLoader _loader;

    private DetailFragmentInterface _detailInterface;
    private boolean _bSaveOnPause = true;

    protected abstract void findViews(View view);

    protected abstract int getLayoutID();

    /**
     * Menu resource for the options menu, or 0 for none.
     */
    protected abstract int getOptionsMenuID();

    /**
     * Loads the record; _lRowID already holds lRowID when this runs.
     */
    protected abstract void privateSwitchRecord(long lRowID, boolean bFlag);

    protected abstract boolean privateSaveRecord();

    public abstract boolean saveRequired();

    public abstract void fillData(int iLoaderID, Cursor data);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            _detailInterface = (DetailFragmentInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DetailFragmentInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hosts that show no menu of their own, or leave item handling to the framework, get the
        // fragment's items this way.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(getLayoutID(), container, false);

        _loader = new MBSCursorLoader(getLoaderManager(), getActivity(), this);

        findViews(view);

        return view;
    }

    @Override
    public void onPause() {
        if (_bSaveOnPause && getFragmentEnabled() && saveRequired()) {
            saveRecord();
        }

        super.onPause();
    }

    /**
     * Off for fragments whose host saves them itself when it pauses.
     */
    public void SetSaveOnPause(boolean bSaveOnPause) {
        _bSaveOnPause = bSaveOnPause;
    }

    /**
     * Editable only when the host allows editing and a record is shown.
     */
    public boolean getFragmentEnabled() {
        return _detailInterface.checkFormEnabled() && (_lRowID != NO_ROWID);
    }

    /**
     * Checks the entered values before a save; it tells the user what is wrong and returns false
     * to stop the save.
     */
    protected boolean OkTosave() {
        return true;
    }

    @Override
    public boolean saveRecord() {
        boolean bSaved = false;

        if (OkTosave()) {
            bSaved = privateSaveRecord();
        }

        return bSaved;
    }

    @Override
    public void switchRecord(long lRowID) {
        switchRecord(lRowID, false);
    }

    @Override
    public void switchRecord(long lRowID, boolean bFlag) {
        _lRowID = lRowID;

        privateSwitchRecord(lRowID, bFlag);
    }

    @Override
    public long getRowID() {
        return _lRowID;
    }

    /**
     * Loads the current record again, dropping unsaved edits.
     */
    @Override
    public void reloadRecord() {
        switchRecord(_lRowID);
    }

    protected void deleteCurrentRecord(Uri uri) {
        MBSDBHelper.deleteRecord(getActivity().getContentResolver(), uri, _lRowID);

        _detailInterface.onDeleted();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        fillData(loader.getId(), data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // fillData must accept a null cursor; it arrives here when the loader's data is released.
        fillData(loader.getId(), null);
    }

    /**
     * Some hosts (MBSListDetailActivity) call this themselves and the framework calls it again, or
     * show the same items in their own menu, so items that end up twice are dropped.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        int iMenuID = getOptionsMenuID();

        if (iMenuID != 0) {
            inflater.inflate(iMenuID, menu);

            OnCallLib.RemoveDuplicateMenuItems(menu);
        }
    }

    /**
     * Returns false for items other than Save and Undo, so subclasses and hosts can handle them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled;

        switch (item.getItemId()) {
        case R.id.mniSave:
            saveRecord();
            bHandled = true;
            break;

        case R.id.mniUndo:
            reloadRecord();
            bHandled = true;
            break;

        default:
            bHandled = false;
        }

        return bHandled;
    }
}
