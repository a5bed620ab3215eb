/*
 * Provides the shared list behaviour for fragments that show database rows. Subclasses supply view
 * and menu resource IDs, the add activity class and the deletion URI, or return NO_ID_VALUE to opt
 * out of a feature. The host activity must implement ListFragmentInterface. It is captured in
 * onAttach, and every click, delete, add result and refresh is forwarded to it. onActivityCreated
 * looks up the views, so getFirstRecordID and hasRecords work only after it has found a list.
 */
package com.evtator.mbsfragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.evtator.mbsobjects.MBSListView;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSDBHelper;

public abstract class MBSListFragment extends MBSFragment implements AdapterView.OnItemClickListener,
		MBSListView.MBSListViewEmptyCursorListener, MBSListView.MBSListViewCursorUpdatedListener {

	/**
	 * Callbacks the host activity implements; the fragment only reports events through them and
	 * leaves record switching and detail display to the host.
	 */
	public interface ListFragmentInterface {
		void switchRecord(long lNewRecord, boolean detailFragmentExists);

		void onDeleted();

		void onEmptyCursor();

		void btnAdd_Click(View view);

		boolean detailFragmentExists();

		void onItemSelected(long lID);

		void populateListFinished();
	}

	protected static class RequestCodes {

		public static final int ADD = 0;
	}

	public static class ExtraFields extends MBSFragment.ExtraFields {

		public static final String JOBNO = "JobNo";
	}

	public static class ResultFields {
		public static final String NEWROWID = "NewRowID";
	}

	/**
	 * Sentinel that the subclass ID getters return to say the view or menu does not exist.
	 */
	protected static final int NO_ID_VALUE = -1;
	/**
	 * Returned by getFirstRecordID when the list is empty; it matches the -1 default used below
	 * when a new row ID is missing.
	 */
	protected static final long NO_RECORD_SELECTED = -1L;

	protected MBSListView _mbsListView;
	protected ListView _lst;
	protected Button _btnAdd;
	protected ListFragmentInterface _listInterface;

	protected abstract int getAddButtonID();

	protected abstract int getListID();

	protected abstract int getMBSListID();

	protected abstract int getListContextMenuID();

	protected abstract Class<?> getAddClass();

	protected abstract Uri getDeletionUri();

	protected abstract void privatePopulateList(Cursor data);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// A failed cast is rethrown with a message naming the activity, so a host without the
			// interface fails at attach time rather than on its first callback.
			_listInterface = (ListFragmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ListFragmentInterface");
		}
	}

	@Override
	public void enableFragment(boolean bEnable) {
		if (_btnAdd != null) {
			_btnAdd.setEnabled(bEnable);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		int mbsListID = getMBSListID();
		int lstID = getListID();

		// When both an MBSListView and a plain ListView ID are given, the second block runs later
		// and its ListView replaces the one taken from the MBSListView.
		if (mbsListID != NO_ID_VALUE) {
			_mbsListView = ((MBSListView) getView().findViewById(mbsListID));
			_lst = _mbsListView.getListView();

			_mbsListView.setOnItemClickListener(this);
			_mbsListView.setOnEmptyCursorListener(this);
		}

		if (lstID != NO_ID_VALUE) {
			_lst = (ListView) getView().findViewById(getListID());
			_lst.setOnItemClickListener(this);
		}

		if (_lst != null) {
			// A context menu is registered only when a list was found and the subclass supplies a
			// menu resource.
			if (getListContextMenuID() != NO_ID_VALUE) {
				registerForContextMenu(_lst);
			}
		}

		int iAddButtonID = getAddButtonID();
		if (iAddButtonID != NO_ID_VALUE) {
			_btnAdd = (Button) getView().findViewById(iAddButtonID);
		}

		super.onActivityCreated(savedInstanceState);
	}

	public long getFirstRecordID() {
		long lFirstID;

		// Requires that one of the list IDs was set and that the list's adapter is a
		// CursorAdapter, whose getItemId(0) gives the row ID of the first cursor row.
		if (_lst.getCount() > 0) {
			lFirstID = ((CursorAdapter) _lst.getAdapter()).getItemId(0);
		} else {
			lFirstID = NO_RECORD_SELECTED;
		}

		return lFirstID;
	}

	public void btnAdd_Click(View v) {
		Intent intent = new Intent(getActivity(), getAddClass());
		// The fragment's current row ID is passed to the add activity under the JobNo extra.
		intent.putExtra(ExtraFields.JOBNO, _lRowID);

		startActivityForResult(intent, RequestCodes.ADD);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful add results are handled. The new row ID defaults to -1 when the extra is
		// missing, and the host switches to it with detailFragmentExists passed as false.
		if ((requestCode == RequestCodes.ADD) && (resultCode == Activity.RESULT_OK)) {
			long lNewRow = data.getLongExtra(ResultFields.NEWROWID, -1);

			_listInterface.switchRecord(lNewRow, false);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the fragment's own list gets the inflated menu; long presses on other registered
		// views add no items.
		if (v.getId() == _lst.getId()) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(getListContextMenuID(), menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean bHandled;
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// For a list backed by a cursor adapter, menuInfo.id is the row ID of the long-pressed
		// item, which is the record deleted below.
		long lRowID = menuInfo.id;

		switch (item.getItemId()) {
		case R.id.mniDelete:

			MBSDBHelper.deleteRecord(getActivity().getContentResolver(), getDeletionUri(), lRowID);
			_listInterface.onDeleted();
			bHandled = true;

			break;
		// Unrecognised items return false, so other handlers can still process them.
		default:
			bHandled = false;
		}

		return bHandled;
	}

	protected boolean detailFragmentExists() {
		return _listInterface.detailFragmentExists();
	}

	@Override
	public boolean saveRecord() {
		// A list has nothing to save, so saving always reports success.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		_listInterface.onItemSelected(id);
	}

	@Override
	public void onEmptyCursor() {
		_listInterface.onEmptyCursor();
	}

	/**
	 * The subclass fills the list first; only then is the host told the list is ready.
	 */
	public void populateList(Cursor data) {
		privatePopulateList(data);
		_listInterface.populateListFinished();
	}

	public boolean hasRecords() {
		return _lst.getCount() > 0;
	}

	@Override
	public void onUpdatedCursor(Cursor data) {
		_listInterface.populateListFinished();
	}

	@Override
	public void reloadRecord() {
	}
}
