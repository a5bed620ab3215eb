/*
 * Runs the product checklist screen for one job and one piece of equipment, either as a multi-pane
 * layout or as a chain of separate activities. onCreate reads the job and equipment row ids from
 * the intent, looks up the equipment number, then finds the product list, checklist and detail
 * fragments, any of which may be absent from the layout. Each launch method updates a fragment in
 * place when fragmentExists reports it in the layout and otherwise starts the matching activity.
 * Saving and enabling are passed to the detail fragment only when it is present.
 */
package com.evtator.oncall.tabs.product_checklist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evtator.mbsactivities.MBSFragmentActivity;
import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsfragments.MBSDetailFragmentInterface;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class ProductChecklistTab extends MBSFragmentActivity implements AdapterView.OnItemClickListener,
                                                               ProductChecklist_ProductList_Fragment.IProductChecklist_ProductList_Fragment,
                                                               MBSDetailFragment.DetailFragmentInterface, 
                                                               ProductChecklist_Checklist_Fragment.IProdCheckList{

    public static class Loaders {
        public static final int ProductList = 10;
        public static final int Checklist = 20;
        public static final int Detail = 30;
    }

    /**
     * Keys written by createIntent and read back in onCreate.
     */
    public static class ExtraFields extends MBSFragmentActivity.ExtraFields {
        public static final String JOB_ID = "JOB_ID";
        public static final String PROD_ROW_ID = "PROD_ROWID";

        // Allows for launching with the 'selected' checklist entry 
        public static final String DETAIL_TO_LAUNCH = "ITEM_TO_LAUNCH";
    }
    
    // Constants
    private static final long NO_RECORD_SELECTED = -1;

    // Sub-fragments
    private ProductChecklist_ProductList_Fragment _prodItemsList = null;
    private ProductChecklist_Checklist_Fragment _prodChecklist = null;
    private MBSDetailFragmentInterface _detailFragment = null;

    // Class Members
    private long _lJobID;
    /**
     * _lProdRowID is the equipment table's _id; _lEquipNo is that row's EquipNumber, which the
     * checklist launches pass on.
     */
    private long _lProdRowID;
    private long _lEquipNo;

    /**
     * When checklistItem is null no DETAIL_TO_LAUNCH extra is added, so onCreate opens no
     * particular item.
     */
    public static Intent createIntent(Context context, long lJobID, long lProdRowID,
                                      ChecklistItemToLaunch checklistItem) {
        Intent intent = new Intent(context, ProductChecklistTab.class);
        intent.putExtra(ExtraFields.JOB_ID, lJobID);
        intent.putExtra(ExtraFields.PROD_ROW_ID, lProdRowID);

        if (checklistItem != null) 
            intent.putExtra(ExtraFields.DETAIL_TO_LAUNCH, checklistItem); 

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        _bIsJob = false;
        super.onCreate(savedInstanceState);

        // extract Job ID from launching intent
        _lJobID = _extras.getLong(ExtraFields.JOB_ID, -1);
        // -1 marks a missing job id and skips building _jobDB.
        if (_lJobID != -1)
            _jobDB = new JobDBItem(this, _lJobID);

        // extract Prod RowID from launching intent
        _lProdRowID = _extras.getLong(ExtraFields.PROD_ROW_ID, -1);

        // Fetch 'EquipNo' from the database
        setEquipNo();

        setContentView(R.layout.product_checklist);
        setRootView(R.id.ProductChecklistRootView);

        displayMenu(false);

        // fetch a local reference to the product list fragment
        _prodItemsList = (ProductChecklist_ProductList_Fragment) getSupportFragmentManager()
                .findFragmentById(R.id.productchecklist_productlist_fragment);

        // fetch a local reference to the checklist fragment
        _prodChecklist = (ProductChecklist_Checklist_Fragment) getSupportFragmentManager()
                .findFragmentById(R.id.productchecklist_checklist_fragment);

        // fetch a local reference to the 'detail' fragment (may not exist in 
        // the current layout)
        _detailFragment = (MBSDetailFragmentInterface) getSupportFragmentManager()
                .findFragmentById(R.id.productchecklist_checklist_detail_fragment);

        // Check to see if we're launching with a specific checklist item, which 
        // should then be 'switched in'
        if (_extras.containsKey(ExtraFields.DETAIL_TO_LAUNCH)) {
            
            // The item number picks the checklist and the item id picks the detail record,
            // checklist first; in a single-pane layout each call starts its own activity.
            ChecklistItemToLaunch item = (ChecklistItemToLaunch) _extras.get(ExtraFields.DETAIL_TO_LAUNCH);
            launchChecklist(item.getItemNo());
            launchChecklistDetail(item.getItemID());
        }
    }

    /**
     * Looks the equipment number up by the product row _id; -1 is kept when the cursor is null or
     * closed and is also passed to getLong as its fallback. It runs in onCreate before the
     * DETAIL_TO_LAUNCH jump, which needs getEquipNo.
     */
    private void setEquipNo() {
        Cursor crsr = MBSDBHelper.fetchRecords(getContentResolver(),
                                               DataModule.SystemEquipment.Uri,
                                               new String[] { "EquipNumber" },
                "_id = ?", new String[] { Long.toString(_lProdRowID) }, null);
        if (crsr != null && !crsr.isClosed()) {
            crsr.moveToFirst();

            _lEquipNo = MBSCursorHelper.getLong(crsr, "EquipNumber", -1);
            crsr.close();
        } else
            _lEquipNo = -1;

    }

    @Override
    public boolean checkFormEnabled() {
        // Editing is allowed only while the job's onSiteAndCustNotSigned check holds.
        return _jobDB.onSiteAndCustNotSigned();
    }

    @Override
    protected void enableForm(boolean bEnabled) {
        // With no detail pane there is nothing to enable.
        if (_detailFragment != null) {
            _detailFragment.enableFragment(bEnabled);
        }
    }

    @Override
    protected void fillData(int mode, Cursor c) {
    }

    @Override
    public void onDeleted() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only shows a toast; navigation goes through the launch methods instead.
        Toast.makeText(this, "Activity -> onItemClick()", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void launchChecklist(long itemNumber) {
        if (fragmentExists(_prodChecklist)) {
            _prodChecklist.switchRecord(_lJobID, getEquipNo(), itemNumber);
        } else {
            this.startActivity(ProductChecklist_Checklist_Activity.createIntent(this,
                                                                                _lJobID,
                                                                                getEquipNo(),
                                                                                itemNumber));
        }
    }

    public boolean fragmentExists(Fragment frag) {
        // A fragment that is non-null but was not inflated from the layout counts as absent, so
        // the activity path is taken.
        return frag != null && frag.isInLayout();
    }

    @Override
    public long getJobID() {
        return _lJobID;
    }

    @Override
    public long getEquipNo() {
        return _lEquipNo;
    }

    @Override
    public void launchChecklistDetail(long lrecordID) { 
        if (fragmentExists((Fragment) _detailFragment)) {
            _detailFragment.switchRecord(lrecordID, true);
        } else {
            // The activity route carries the job id along with the record id because that activity
            // builds its own job record.
            this.startActivity(ProductChecklist_ChecklistDetail_Activity.createIntent(this,
                                                                                      lrecordID,
                                                                                      _lJobID));
        }
    }

    @Override
    public void dataLoadFinished() { 
        // Runs after the product list loads; if the checklist pane exists and still reports -1, it
        // is pointed at the first product record id, so a checklist already chosen in onCreate is
        // not replaced.
        if (fragmentExists(_prodChecklist))
            if (_prodChecklist.getSelectedItemNo() == NO_RECORD_SELECTED) // only when no record has been selected yet (e.g. when launched with a checklist item)
                _prodChecklist.switchRecord(_lJobID, _lEquipNo, _prodItemsList.getFirstRecordID());
    }

    @Override
    public boolean detailFragmentExists() { 
        return fragmentExists((Fragment) _detailFragment);
    }

    @Override
    protected boolean saveRequired() {
        // Without a detail pane nothing is edited here, so no save is needed and saveRecord
        // reports success.
        if (detailFragmentExists()) {
            return _detailFragment.saveRequired();
        }
        return false;
    }
    
    @Override
    protected boolean saveRecord() { 
        if (detailFragmentExists()) {
            return _detailFragment.saveRecord();
        }
        
        return true;
    }
}
