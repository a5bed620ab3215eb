/*
 * Edits one checklist item. The Intent extras supply its label, type, code and whether editing is
 * allowed, and a loader reads the row addressed by _lRowID from the job checklist content
 * provider. fillData fills the checkbox, remarks and date widgets and keeps a DataSnapshot of the
 * loaded values, which saveRequired compares against the current widgets. saveRecord writes the
 * values back through the content resolver. For a risk assessment item it first copies the same
 * values to the job's checklist items that share its code. The checkbox click and date-picker
 * listeners both update the shared mCheckDateTime, which is the date that gets saved.
 */
package com.evtator.oncall.tabs.checklist;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.evtator.mbsactivities.AbstractDataSnapshot;
import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.mbsobjects.MBSDateEdit;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.contentProviders.JobchecklistContentProvider;

import java.util.ArrayList;

public class Checklist_ExtraDetails extends MBSFragmentActivity
{
    /**
     * Keys read from the extras in onCreate; JOB_ID is read only for risk assessment items, to
     * load the job's other checklist items.
     */
    public static class ExtraFields extends MBSFragmentActivity.ExtraFields
    {
        public static final String CHECKLIST_TYPE  = "ChecklistType";
        public static final String CHECKLIST_CODE = "ChecklistCode";
        public static final String DESCRIPTION    = "Description";
        public static final String FORM_ENABLED   = "FormEnabled";
        public static final String JOB_ID   = "JobId";

    }

    private MBSChecklist.ChecklistTypes 	_ChecklistType;
    private DataSnapshot                _initialVals                    = null;
    private CheckBox                    _chkChecked;
    private MBSAutoTextEdit             _edtText;
    private MBSDateEdit                 _edtCheckedDate;
    private String                      _strCheckText;
    private boolean                     _bLocalFormEnabled;
    /**
     * Filled only when the type is ctRiskAssessment, and only that type's branch of saveRecord
     * walks it.
     */
    ArrayList<JobsStore.JobCheckListItem>    LinkedJobCheckItems      = null;
    /**
     * The date that is saved: set from the loaded row, from the checkbox click and from the date
     * picker.
     */
    MBSDateTime mCheckDateTime = new MBSDateTime();
    private String                      _checklistcode;

    private final static int            LOADER_CHECKDETAILS             = 1;
    /**
     * Columns the loader requests for the single row; fillData reads Checked, Text and DateChecked
     * by these names.
     */
    private final String[]              _lstCols                        =
    { 
                                            "_id",
                                            "Checked",
                                            "Text",
                                            "DateChecked",
                                            "CheckListCode"
    };

    /**
     * Unchanging copy of the three editable values, used only to detect whether the user changed
     * anything since loading.
     */
    private class DataSnapshot extends AbstractDataSnapshot<DataSnapshot>
    {
        private final boolean	_bChecked;
        private final String	_strText;
        private final MBSDateTime _dtDateChecked;

        public DataSnapshot(boolean bChecked, String strText, MBSDateTime dtDate)
        {
            _bChecked = bChecked;
            _strText = strText;
            _dtDateChecked = dtDate;
        }

        @Override
        public boolean privateEquals(DataSnapshot compareTo)
        {
            // Dates are compared by their storage value, so two separate MBSDateTime objects
            // holding the same timestamp count as equal.
            long dateToCompare = _dtDateChecked.toDBStorageVal();
            long compareToDate = compareTo._dtDateChecked.toDBStorageVal();
            return (_bChecked == compareTo._bChecked) && _strText.equals(compareTo._strText) && (dateToCompare == compareToDate);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        _bIsJob = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_edit);
        setRootView(R.id.ChecklistEditRootView);

		if(_extras != null)
		{
            _strCheckText       = _extras.getString(ExtraFields.DESCRIPTION);
            _bLocalFormEnabled = _extras.getBoolean(ExtraFields.FORM_ENABLED);
            _ChecklistType     = (MBSChecklist.ChecklistTypes) _extras.get(ExtraFields.CHECKLIST_TYPE);
			_checklistcode     = _extras.getString(ExtraFields.CHECKLIST_CODE);
			
            _chkChecked = (CheckBox)findViewById(R.id.chkChecked);
            _edtText = (MBSAutoTextEdit)findViewById(R.id.edtRemarks);
            _edtCheckedDate = (MBSDateEdit)findViewById(R.id.edtCheckedDate);
			
            // Picks which auto-text list the remarks field offers; the risk assessment case also
            // loads every checklist item of the job so saving can mirror values onto them.
            switch (_ChecklistType)
            {
                case ctSystem:
                    _edtText.setAutoTextType(MBSAutoTextEdit.AutoTextType.SYSTEM_CHECKLIST);
                    break;
                case ctEquipment:
                    _edtText.setAutoTextType(MBSAutoTextEdit.AutoTextType.PRODUCT_CHECKLIST);
                    break;
                case ctRiskAssessment:
                    _edtText.setAutoTextType(MBSAutoTextEdit.AutoTextType.RISKASSESSMENT_CHECKLIST);
                    JobsStore js = new JobsStore(this);
                    LinkedJobCheckItems = js.GetAllCheckListItems(_extras.getLong(ExtraFields.JOB_ID));
                    break;
            }
			
            _chkChecked.setOnClickListener(new View.OnClickListener()
			{
                @Override
                public void onClick(View v)
                {
                    CheckBox checked = (CheckBox)v;
                    // Only ticking stamps the current rounded time; unticking leaves the previous
                    // date in place.
                    if(checked.isChecked())
                    {
                        mCheckDateTime = MBSDateTime.getNowRounded();
                        _edtCheckedDate.setDate(mCheckDateTime.year(), mCheckDateTime.month(), mCheckDateTime.monthDay());
                    }
                }
            });
            _edtCheckedDate.setOnChangedListener(new MBSDateEdit.OnChangedListener()
            {
                @Override
                public void onDateChanged(int year, int monthOfYear, int dayOfMonth)
                {
                    // Keeps mCheckDateTime in step with the picker so the chosen date is the one
                    // saved and compared.
                    mCheckDateTime.setDate(year, monthOfYear, dayOfMonth);
                }
            });
            // The row id is appended as a path segment, e.g. row 42 gives the base _id URI
            // followed by /42; saveRecord builds the same URI.
            Uri checkItemsUri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(_lRowID)).build();
            initLoader(LOADER_CHECKDETAILS, checkItemsUri, _lstCols, null, null, null);
		}
	}

    @Override
    protected boolean saveRecord()
    {
        Uri checkItemsUri = JobchecklistContentProvider._ID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(_lRowID)).build();

        ContentValues cv = new ContentValues();
        cv.put("Checked", _chkChecked.isChecked());
        cv.put("Text", _edtText.getText().toString().trim());
        cv.put("DateChecked", mCheckDateTime.toDBStorageVal());
        // Copy the values to the linked checklist items with the same code
        if(_ChecklistType == MBSChecklist.ChecklistTypes.ctRiskAssessment){
            JobsStore js = new JobsStore(this);
            for(JobsStore.JobCheckListItem jci : LinkedJobCheckItems){
                // Only items whose code matches this item's code exactly receive the copied
                // values.
                if(jci.getCheckListCode().compareTo(_checklistcode) == 0)
                {
                // These copies are written before this row's own update, so they are stored even
                // if that update then changes no rows.
                js.copyCheckListValuesToLinkedCheckList(_chkChecked.isChecked(),_edtText.getText().toString().trim(),mCheckDateTime,jci.get_Id());
                }
            }
        }
        // Reports success only when the provider updated at least one row.
        return getContentResolver().update(checkItemsUri, cv, null, null) > 0;
    }

    @Override
    protected boolean saveRequired()
    {
        // The text is trimmed as in saveRecord, so added leading or trailing spaces alone are not
        // treated as a change.
        DataSnapshot currentSnapshot = new DataSnapshot(_chkChecked.isChecked(), _edtText.getText().toString().trim(), mCheckDateTime);
        return !currentSnapshot.equals(_initialVals);
    }

    @Override
	public boolean checkFormEnabled()
	{
        // Editability comes only from the FORM_ENABLED extra; Bundle.getBoolean returns false when
        // the key is absent.
        return _bLocalFormEnabled;
	}

    @Override
    protected void enableForm(boolean enablePanels)
    {
        _chkChecked.setEnabled(enablePanels);
        _edtCheckedDate.setEnabled(enablePanels);
        _edtText.setEnabled(enablePanels);
    }

    @Override
    protected void fillData(int loaderId, Cursor data)
    {
        if (loaderId == LOADER_CHECKDETAILS)
        {
            if (MBSCursorHelper.hasRecords(data))
            {
                // Only the first row of the cursor is used.
                data.moveToFirst();

                String strText = MBSCursorHelper.getString(data, "Text");
                boolean isChecked = MBSCursorHelper.getBoolean(data, "Checked");
                MBSDateTime dtDateChecked = MBSCursorHelper.getDateTime(data, "DateChecked");

                // The checkbox label comes from the extras' description, not from the cursor.
                _chkChecked.setText(_strCheckText);
                _chkChecked.setChecked(isChecked);

                _edtText.setText(strText);

                // The loaded timestamp is copied into mCheckDateTime rather than sharing
                // dtDateChecked, so later date edits change mCheckDateTime but not the snapshot's
                // date; sharing one object would make date changes never register as unsaved.
                mCheckDateTime.setTimeStamp(dtDateChecked.toDBStorageVal());

                _edtCheckedDate.setDate(mCheckDateTime.year(), mCheckDateTime.month(), mCheckDateTime.monthDay());
                _initialVals = new DataSnapshot(isChecked, strText, dtDateChecked);
            }
        }
    }
}
