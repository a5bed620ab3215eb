/*
 * Builds a job form on screen as a stack of child row fragments, one for each field plus a header
 * for each section. The loaded fields arrive in fillData. There the cursor becomes FormRecord
 * objects, with each field's options queried as it is read, and a matching row fragment for each
 * record is added to the list layout in one transaction. _lstFragments keeps the rows so that
 * enabling, the save check and saving pass to each of them. mLastLoadedId stops the same form from
 * being rebuilt on repeated results, and onResume resets it so the form is rebuilt from scratch.
 */
package com.evtator.oncall.tabs.forms;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsfragments.MBSFragment;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldOptionsContentProvider;
import com.evtator.oncall.database.contentProviders.oncallforms.OnCallFormFieldsForJobContentProvider;

import java.util.ArrayList;

public class FormsDetailFragment extends MBSDetailFragment {

    /**
     * The last enable state, handed to each new row fragment. It is a Boolean, so it is null until
     * enableFragment is first called.
     */
    private Boolean _enabled;

    private LinearLayout _list;

    // ****** MBSFragment Classes ****** //
    public static class ExtraFields extends MBSFragment.ExtraFields {
        public static final String JOBID = "jobid";
    }

    /**
     * The host activity, cast in findViews. Its weak reference supplies the fragment manager for
     * the row fragments.
     */
    private IFormDetailActivity _activity = null;

    private boolean mFirstLoaded = true;
    private long mLastLoadedId = -2;  // row id of the form last loaded, -2 when none

    /**
     * Creates the fragment with the form row id stored under "_id" in its arguments.
     */
    public static FormsDetailFragment newInstance(long rowId) {
        FormsDetailFragment ffrag = new FormsDetailFragment();
        Bundle b = new Bundle();
        b.putLong("_id", rowId);
        ffrag.setArguments(b);

        return ffrag;
    }

    /**
     * The row fragments now shown, in display order. It is cleared together with the list views so
     * the two stay in step.
     */
    private ArrayList<FormsRowFragmentAbstract> _lstFragments = new ArrayList<FormsRowFragmentAbstract>();

    /**
     * A save is needed as soon as any row reports a change. The loop stops at the first such row,
     * and the result is false when there are no rows.
     */
    public boolean saveRequired() {
        boolean retVal = false;
        for (FormsRowFragmentAbstract frfa : _lstFragments) {
            retVal = frfa.saveRequired();
            if (retVal) {
                break;
            }
        }
        return retVal;
    }

    @Override
    protected boolean privateSaveRecord() {
        // Every row saves itself, and the result is true whatever the rows return.
        for (FormsRowFragmentAbstract frfa : _lstFragments) {
            frfa.saveRecord();
        }
        return true;
    }

    protected void findViews(View view) {
        try {
            // A host that does not implement IFormDetailActivity fails here with a message that
            // names the activity.
            _activity = (IFormDetailActivity) getActivity();
        } catch (ClassCastException e) {
            String strMessage = getActivity().toString() + " must implement IFormDetailActivity ["
                    + e.getMessage() + "]";
            throw new ClassCastException(strMessage);
        }
        _list = view.findViewById(R.id.list);
    }

    @Override
    public void fillData(int loaderId, Cursor cursor) {
        // A null cursor leaves the rows already shown unchanged.
        if (cursor != null) {
            doInBackground(cursor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // clear the loaded rows so the form is rebuilt
        _lstFragments.clear();
        _list.removeAllViews();
        // Resetting to -2 lets doInBackground rebuild the form even when the same row id loads
        // again.
        mLastLoadedId = -2;
        reloadRecord();
    }

    private Uri buildUri(long rowId) {
        // For example, row id 42 gives the fields URI with "/42" appended.
        Uri retVal = OnCallFormFieldsForJobContentProvider.URIS.FORMID_URI.buildUpon()
                .appendPath(Long.toString(rowId)).build();
        return retVal;
    }

    @Override
    protected void privateSwitchRecord(long id, boolean inEdit) {
        Uri formUri = buildUri(id);

        // Loads all columns of the fields for this form row.
        _loader.restartLoader(0, formUri, null, null, null, null);

        // Editing is allowed only while the job check passes and a real row is selected. This also
        // sets _enabled for rows created later.
        enableFragment(_jobDB.onSiteAndCustNotSigned() && _lRowID != NO_ROWID);
    }

    @Override
    public void enableFragment(boolean enabled) {
        // Stored so that rows built later get the same state.
        _enabled = enabled;
        for (FormsRowFragmentAbstract frFrag : _lstFragments) {
            frFrag.enableFragment(enabled);
        }
    }

    protected Boolean doInBackground(Cursor cursor) {
        // the same record is only loaded once
        if (_lRowID == mLastLoadedId) {
            return true;
        } else
            mLastLoadedId = _lRowID;

        // The old views and fragment references are dropped before the new form is built.
        _list.removeAllViews();
        _lstFragments.clear();

        // create the array of List Items
        ArrayList<FormRecord> lstForms = createArrayFromCursor(cursor);

        // The transaction uses the host activity's fragment manager, reached through the weak
        // reference from IFormDetailActivity.
        FragmentTransaction ft = ((FragmentActivity) _activity.getWeakReference().get())
                .getSupportFragmentManager().beginTransaction();

        for (FormRecord fForm : lstForms) {
            FormsRowFragmentAbstract frFrag = null;
            // The record type picks the row fragment. Section headers take no enable flag. Photo
            // and signature rows also get the job number and form row id. Any other type,
            // including rtEditText and rtNumber, becomes an edit-text row.
            switch (fForm.getType()) {
                case FormRecord.RecordType.rtSeperator:
                    frFrag = FormsRowFragmentSection.newInstance(fForm);
                    break;
                case FormRecord.RecordType.rtCheckbox:
                    frFrag = FormsRowFragmentCheckbox.newInstance(fForm, _enabled);
                    break;
                case FormRecord.RecordType.rtDate:
                    frFrag = FormsRowFragmentDate.newInstance(fForm, _enabled);
                    break;
                case FormRecord.RecordType.rtTime:
                    frFrag = FormsRowFragmentTime.newInstance(fForm, _enabled);
                    break;
                case FormRecord.RecordType.rtCombobox:
                    frFrag = FormsRowFragmentCombobox.newInstance(fForm, _enabled);
                    break;
                case FormRecord.RecordType.rtPhoto:
                    frFrag = FormsRowFragmentPhoto.newInstance(fForm, _jobDB.getJobNo(), _lRowID, _enabled);
                    break;
                case FormRecord.RecordType.rtSignature:
                    frFrag = FormsRowFragmentSignature.newInstance(fForm, _jobDB.getJobNo(), _lRowID, _enabled);
                    break;
                default:
                    frFrag = FormsRowFragmentEditText.newInstance(fForm, _enabled);
                    break;
            }
            this._lstFragments.add(frFrag);
            // Rows are added to the list container in record order, so the screen follows the
            // order of the list.
            ft.add(R.id.list, frFrag);
        }
        ft.commitAllowingStateLoss(); // avoids IllegalStateException after onSaveInstanceState
        return null;
    }

    private ArrayList<FormRecord> createArrayFromCursor(Cursor cur) {

        ArrayList<FormRecord> arlList = new ArrayList<FormRecord>();
        // A closed or empty cursor gives an empty list.
        if (MBSCursorHelper.cursorOpen(cur) && (cur.getCount() > 0)) {
            cur.moveToFirst();
            int intSection = MBSCursorHelper.getInt(cur, "SectionNo");
            String strSectionName = MBSCursorHelper.getString(cur, "SectionName");
            // The first header comes from the first row, so a non-empty list always starts with a
            // section header with id -1.
            FormRecord frcRecord = new FormRecord(-1, FormRecord.RecordType.rtSeperator, strSectionName, "", false);
            arlList.add(frcRecord);
            while (!cur.isAfterLast()) {
                int intTempSection = MBSCursorHelper.getInt(cur, "SectionNo");
                // A new header is added whenever SectionNo differs from the previous row's. For
                // example, sections 1, 1, 2 give header, row, row, header, row.
                if (intTempSection != intSection) {
                    // Add Section
                    intSection = intTempSection;
                    strSectionName = MBSCursorHelper.getString(cur, "SectionName");
                    frcRecord = new FormRecord(-1, FormRecord.RecordType.rtSeperator, strSectionName, "", false);
                    arlList.add(frcRecord);
                }
                //Add Row
                long lTempID = MBSCursorHelper.getLong(cur, "_id");
                int intType = FormRecord.RecordType.getRecordType(MBSCursorHelper.getString(cur,
                        "DataType"));

                String strCaption = MBSCursorHelper.getString(cur, "Caption");
                String strData = MBSCursorHelper.getString(cur, "Data");
                boolean blnMandatory = MBSCursorHelper.getBoolean(cur, "Mandatory");
                frcRecord = new FormRecord(lTempID, intType, strCaption, strData, blnMandatory);
                //Get Options if any
                Uri optionsUri = OnCallFormFieldOptionsContentProvider.URIS.FORMFIELDID_URI.buildUpon()
                        .appendPath(Long.toString(lTempID)).build();
                // Each field's options are fetched by its id and sorted by caption, with one query
                // per field.
                String[] lstCols = new String[]{"Caption"};
                String strSort = "Caption";
                Cursor optionCur = MBSDBHelper.fetchRecords(getActivity().getContentResolver(), optionsUri, lstCols,
                        null, null, strSort);
                // A field with no options, or a query that returns no open cursor, keeps an empty
                // option list. The option cursor is closed after reading.
                if (MBSCursorHelper.cursorOpen(optionCur)) {
                    optionCur.moveToFirst();
                    while (!optionCur.isAfterLast()) {
                        String strOptionCaption = MBSCursorHelper.getString(optionCur,
                                "Caption");
                        frcRecord.addOption(strOptionCaption);
                        optionCur.moveToNext();
                    }
                    optionCur.close();
                }
                arlList.add(frcRecord);
                // Advancing at the end of the loop reads each row once, and the loop ends after
                // the last row.
                cur.moveToNext();
            }
        }
        return arlList;
    }

    // ****** MBSFragment Methods ****** //
    @Override
    protected int getLayoutID() {
        return R.layout.forms_detail_fragment_scroll;
    }

    @Override
    protected int getOptionsMenuID() {
        // 0 means this fragment adds no options menu.
        return 0;
    }
}
