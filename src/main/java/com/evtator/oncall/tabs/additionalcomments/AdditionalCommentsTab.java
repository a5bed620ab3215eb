/*
 * Shows a job's additional comments in one editable text field, loaded through the base activity's
 * job loader for the current row and written back with the job database's update. fillData
 * rewrites the field only when the loaded record differs from the last one kept in
 * _existingRecord. saveRequired compares the field against that kept record's value, so the kept
 * record is the baseline for both reloading and change detection. Choosing Undo drops that
 * baseline before the base class handles the menu item.
 */
package com.evtator.oncall.tabs.additionalcomments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsobjects.MBSAutoTextEdit;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

public class AdditionalCommentsTab extends MBSFragmentActivity{

    private static final int JOBLOADER = 0;
    private MBSAutoTextEdit _edtAdditionalComments;
    private MBSRecord _existingRecord = null;
    private String [] _lstCols = {"AdditionalComments"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_comments_tab);
        setRootView(R.id.AdditionalCommentsRootView);
        _edtAdditionalComments = (MBSAutoTextEdit) findViewById(R.id.edtAdditionalComments);
        _edtAdditionalComments.setAutoTextType(MBSAutoTextEdit.AutoTextType.ADDITIONAL_COMMENTS);
        //Initiate data aggregation
        initJobLoader(JOBLOADER, _lRowID, _lstCols);
    }

    @Override
    protected void fillData(int iLoaderID, Cursor curData) {
        MBSFragmentActivity.MBSRecord mv = new MBSFragmentActivity.MBSRecord(curData);
        // Comparing with the last kept record means a reload of unchanged data leaves the user's
        // unsaved typing in place.
        if(!mv.equals(_existingRecord)){
            _existingRecord = mv;
            if(curData != null && !curData.isClosed()){
                curData.moveToFirst();
                String strValue = MBSCursorHelper.getString(curData, "AdditionalComments");
                _edtAdditionalComments.setText(strValue);
            }
        }
    }

    @Override
    protected boolean saveRecord() {
        ContentValues toUpdate = new ContentValues();
        toUpdate.put("AdditionalComments", _edtAdditionalComments.getText().toString());
        return _jobDB.updateJob(toUpdate);
    }

    @Override
    public boolean checkFormEnabled() {
        return _jobDB.onSiteAndCustNotSigned();
    }

    @Override
    protected void enableForm(boolean bEnabled) {
        //Enable/Disable the form.. set these controls readonly in here.
        _edtAdditionalComments.setEnabled(bEnabled);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.mniUndo){
            // Clearing the baseline makes the next fillData call treat the data as new and
            // overwrite the field, and makes saveRequired report no change until then.
            _existingRecord = null;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected boolean saveRequired()  {
        if(_existingRecord != null && _existingRecord.getValues() != null){
            String strSavedValue = _existingRecord.getValues().getAsString("AdditionalComments");
            String strCurrentValue = _edtAdditionalComments.getText().toString();
            return !strCurrentValue.equals(strSavedValue);
        }
        else{
            return false;
        }
    }
}
