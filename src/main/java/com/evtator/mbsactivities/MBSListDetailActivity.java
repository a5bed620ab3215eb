/*
 * Master/detail activity that coordinates a list fragment and an optional detail fragment in the
 * same layout. Selecting a list item stores _lSelectedRowID. It then either shows the row in the
 * detail fragment, when that fragment is in the layout, or starts the detail activity the subclass
 * supplies. Saving, dirty checks and menus go to the detail fragment only while it exists and
 * holds a record. onResume pushes the stored selection back into it, and the selection survives
 * recreation through the saved instance state.
 */
package com.evtator.mbsactivities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsfragments.MBSDetailFragmentInterface;
import com.evtator.mbsfragments.MBSListFragment;
import com.evtator.oncall.R;

abstract public class MBSListDetailActivity extends MBSFragmentActivity implements MBSListFragment.ListFragmentInterface, MBSDetailFragment.DetailFragmentInterface{
    protected MBSDetailFragmentInterface _detailFragment;
    protected MBSListFragment _listFragment;
    /**
     * Marks that no row is selected; it differs from the base class's ROWID_NOT_PASSED.
     */
    public final static long NO_RECORD_SELECTED = -1;

    protected long _lSelectedRowID = NO_RECORD_SELECTED;

    abstract protected int getContentViewID();
    abstract protected int getDetailFragmentID();
    abstract protected int getListFragmentID();
    abstract protected int getRootViewID();

    abstract protected Intent getDetailActivityIntent();

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContentViewID());
        setRootView(getRootViewID());

        // Replaces the base default menu and turns menu display on.
        setMenu(R.menu.default_job_menu);

        _detailFragment = (MBSDetailFragmentInterface) getSupportFragmentManager().findFragmentById(getDetailFragmentID());
        _listFragment = (MBSListFragment) getSupportFragmentManager().findFragmentById(getListFragmentID());

        // Runs after both fragments are found but before any saved selection is restored.
        doExtraInitialisation();

        if (savedInstanceState != null)
        {
            onLoadSavedInstance(savedInstanceState);
        }
    }

    protected void onLoadSavedInstance(Bundle savedInstanceState) {
        // onSaveInstanceState always writes this key, and getLong would give 0 if it were absent.
        _lSelectedRowID = savedInstanceState.getLong(MBSFragmentActivity.ExtraFields.ROWID);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Called even when the base onStart saw no change, so both fragments get their enabled
        // state on every start; _bFormEnabled is not updated here.
        enableForm(checkFormEnabled());
    }

    @Override
    public boolean checkFormEnabled() {
        // _jobDB comes from the base onCreate, which builds it only when a ROWID extra was passed.
        return _jobDB.onSiteAndCustNotSigned();
    }

    @Override
    public boolean detailFragmentExists() {
        // isInLayout is true only for a fragment inflated from the layout, so a layout without the
        // detail fragment counts as single-pane.
        return (_detailFragment != null) && ((Fragment) _detailFragment).isInLayout();
    }

    protected boolean listFragmentExists() {
        return (_listFragment != null) && _listFragment.isInLayout();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putLong(MBSFragmentActivity.ExtraFields.ROWID, _lSelectedRowID);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected boolean saveRecord() {
        // With no detail fragment or no selected row there is nothing to save, and success is
        // reported so onPause does not stop a tab switch.
        if (detailFragmentExists() && (_detailFragment.getRowID() != NO_RECORD_SELECTED)) {
            return _detailFragment.saveRecord();
        } else {
            return true;
        }
    }

    @Override
    protected boolean saveRequired() {
        if (detailFragmentExists() && (_detailFragment.getRowID() != NO_RECORD_SELECTED)) {
            return _detailFragment.saveRequired();
        } else {
            return false;
        }
    }

    @Override
    protected void enableForm(boolean bEnable) {
        if (listFragmentExists()) {
            _listFragment.enableFragment(bEnable);
        }

        if (detailFragmentExists()) {
            if (bEnable) {
                // Even when the job allows editing, the detail fragment is enabled only while it
                // holds a record.
                _detailFragment.enableFragment(_detailFragment.getRowID() != NO_RECORD_SELECTED);
            } else {
                _detailFragment.enableFragment(bEnable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandled = false;

        if (detailFragmentExists()) {
            bHandled = _detailFragment.onOptionsItemSelected(item);
        }

        if (!bHandled) {
            bHandled = super.onOptionsItemSelected(item);
        }

        return bHandled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (detailFragmentExists()) {
            // When the detail fragment exists it builds the whole menu, and the base menu resource
            // is not inflated.
            _detailFragment.onCreateOptionsMenu(menu, getMenuInflater());
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    protected void onResume() {
        if (detailFragmentExists()) {
            // Runs before super.onResume so the detail fragment shows the stored selection, for
            // example the one restored after recreation, before the base re-checks whether the
            // form is enabled.
            _detailFragment.switchRecord(_lSelectedRowID);
        }

        super.onResume();
    }

    @Override
    public void btnAdd_Click(View view) {
        if (listFragmentExists()) {
            _listFragment.btnAdd_Click(view);
        }
    }

    @Override
    public void onDeleted() {
        _lSelectedRowID = NO_RECORD_SELECTED;

        // Calling onResume directly re-applies the cleared selection, which leaves the detail
        // fragment with no record.
        onResume();
    }

    @Override
    public void onEmptyCursor()
    {
        if (detailFragmentExists()) {
            // An empty list clears the detail fragment by selecting NO_RECORD_SELECTED.
            onItemSelected(NO_RECORD_SELECTED);
        }
    }

    @Override
    public void onItemSelected(long lRowID)
    {
        switchRecord(lRowID, true);
    }

    @Override
    public void switchRecord(long lRowID, boolean bRequire) {
        _lSelectedRowID = lRowID;

        // In single-pane mode a selection opens the detail activity; a null intent from the
        // subclass means nothing is started.
        if (!detailFragmentExists()) {
            launchDetailActivity();
        } else {
            _detailFragment.switchRecord(_lSelectedRowID, bRequire);
        }
    }

    protected void launchDetailActivity() {
        Intent intent = getDetailActivityIntent();

        if (intent != null) {
            startActivity(intent);
        }

    }

    @Override
    public void populateListFinished() {
        // In two-pane mode, once the list is filled and nothing is selected, the first record is
        // shown.
        if (detailFragmentExists() && _listFragment.hasRecords() && (_detailFragment.getRowID() == NO_RECORD_SELECTED)) {
            switchRecord(_listFragment.getFirstRecordID(), true);
        }
    }

    protected void doExtraInitialisation() {
    }

    @Override
    protected void fillData(int iLoaderID, Cursor data) {
    }

    public interface IDetailActivity {
        /**
         * Inherits the base extra keys and adds JobRowID, which MBSDetailActivity reads to load
         * its job.
         */
        static class ExtraFields extends MBSFragmentActivity.ExtraFields{
            public static final String JobRowID = "JobRowID";
        }
    }
}
