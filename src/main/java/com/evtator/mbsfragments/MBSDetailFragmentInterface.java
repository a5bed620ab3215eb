package com.evtator.mbsfragments;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * A detail fragment as its host activity sees it (MBSDetailFragment implements it). The host side
 * is MBSDetailFragment.DetailFragmentInterface.
 */
public interface MBSDetailFragmentInterface {

    boolean saveRecord();

    boolean saveRequired();

    void enableFragment(boolean bEnable);

    long getRowID();

    void switchRecord(long lRowID);

    void switchRecord(long lRowID, boolean bFlag);

    void onCreateOptionsMenu(Menu menu, MenuInflater inflater);

    boolean onOptionsItemSelected(MenuItem item);
}
