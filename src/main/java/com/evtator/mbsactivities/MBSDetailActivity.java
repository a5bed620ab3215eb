/*
 * Detail-only activity that hosts one detail fragment and passes saving, dirty checks, enabling
 * and menu items on to it. It turns off the base job lookup and menu, loads the job from the
 * JobRowID extra, then inflates the subclass layout and points the fragment at the base's _lRowID.
 */
package com.evtator.mbsactivities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.oncall.database.JobDBItem;

abstract public class MBSDetailActivity extends MBSFragmentActivity implements MBSDetailFragment.DetailFragmentInterface
{
    protected MBSDetailFragment _detailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Both flags must be set before super.onCreate, which reads _bIsJob. False stops the base
        // treating _lRowID as a job row, and a false _bFormEnabled makes the first onStart call
        // enableForm(true) when the job allows editing.
        super._bIsJob = false;
        super._bFormEnabled = false;

        super.onCreate(savedInstanceState);

        super.displayMenu(false);

        if (_extras != null)
            {
            // The job comes from a separate JobRowID extra, and getLong gives 0 when that key is
            // missing.
            long jobRowID = _extras.getLong(MBSListDetailActivity.IDetailActivity.ExtraFields.JobRowID);
            _jobDB = new JobDBItem(this, jobRowID);
            }

        setContentView(getLayoutID());

        // The lookup happens after setContentView because the fragment is declared in that layout.
        _detailFragment = (MBSDetailFragment) getSupportFragmentManager().findFragmentById(getDetailFragmentID());

        // _lRowID is the ROWID extra, or ROWID_NOT_PASSED when that key is absent.
        _detailFragment.switchRecord(_lRowID);
    }

    @Override
    public void onDeleted()
    {
        // After a delete, this single-record screen has nothing left to show, so it closes.
        finish();
    }


    @Override
    protected boolean saveRecord()
    {
        return _detailFragment.saveRecord();
    }

    @Override
    protected boolean saveRequired()
    {
        return _detailFragment.saveRequired();
    }

    @Override
    public boolean checkFormEnabled()
    {
        return _jobDB.onSiteAndCustNotSigned();
    }

    @Override
    protected void enableForm(boolean bEnable)
    {
        _detailFragment.enableFragment(bEnable);
    }


    abstract protected int getRootViewID();

    abstract protected int getLayoutID();

    abstract protected int getDetailFragmentID();


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The fragment sees each item first; the base class then handles save, undo and the other
        // shared items.
        boolean bHandled = _detailFragment.onOptionsItemSelected(item);

        if (!bHandled)
            {
            bHandled = super.onOptionsItemSelected(item);
            }

        return bHandled;
    }

    @Override
    protected void fillData(int loaderID, Cursor data)
    {
    }

}
