/*
 * An activity that shows, for each reference table, how many records it holds and when it was last
 * edited. It also shows the database schema version, the SQLite version, and how many outbound
 * transactions are queued, with a button that deletes them all. onCreate binds the views and sets
 * the outbound count and button once, while onResume calls fillData every time the screen returns.
 * Because of this, table counts refresh after coming back from the emptying screen that the
 * options menu opens. Most tables are read through SetData by content URI, while four are read
 * through their store classes.
 */
package com.evtator.oncall;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.database.DBOpenHelper;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.MobileTransactionsStore;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.database.StockLocationStore;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;

public class DatabaseInfo extends MBSThemedActivity {
	/**
	 * Each table has a _Count and _LastEdit label pair, bound in onCreate and filled on every
	 * resume by fillData or one of the Set helpers.
	 */
	TextView txtDBVersion;
	TextView txtSQLiteVersion;
	TextView txtAutoText_Count;
	TextView txtAutoText_LastEdit;
	TextView txtCallReasons_Count;
	TextView txtCallReasons_LastEdit;
	TextView txtCallType_Count;
	TextView txtCallType_LastEdit;
	TextView txtChecklist_Count;
	TextView txtChecklist_LastEdit;
	TextView txtEngineers_Count;
	TextView txtEngineers_LastEdit;
	TextView txtEngRating_Count;
	TextView txtEngRating_LastEdit;
	TextView txtFaultCode_Count;
	TextView txtFaultCode_LastEdit;
	TextView txtFaultGroup_Count;
	TextView txtFaultGroup_LastEdit;
	TextView txtFollowUps_Count;
	TextView txtFollowUps_LastEdit;
	TextView txtLabourSubAnalysis_Count;
	TextView txtLabourSubAnalysis_LastEdit;
	TextView txtProductChecklist_Count;
	TextView txtProductChecklist_LastEdit;
	TextView txtProductGroups_Count;
	TextView txtProductGroups_LastEdit;
	TextView txtProducts_Count;
	TextView txtProducts_LastEdit;
	TextView txtSiteSystems_Count;
	TextView txtSiteSystems_LastEdit;
	TextView txtSites_Count;
	TextView txtSites_LastEdit;
	TextView txtVATCodes_Count;
	TextView txtVATCodes_LastEdit;
	
	TextView txtRestrictProductsToMyLocation_Count;
	TextView txtRestrictProductsToMyLocation_LastEdit;
	TextView txtTimeSheetTypes_Count;
	TextView txtTimeSheetTypes_LastEdit;
	/**
	 * Unlike the table labels, this outbound count is set only in onCreate and after the delete
	 * button is clicked, not in fillData.
	 */
	TextView lblOutboundTransactionCount;
	Button btnDeleteAllOutboundTransactions;

	/**
	 * Kept as a field so the click listener uses the same store instance that onCreate used for
	 * the first count.
	 */
	MobileTransactionsStore mobileTransactionsStore;
	TextView txtStoreLocations_Count;
	TextView txtStoreLocations_LastEdit;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.database_info);
		setRootView(R.id.DatabaseInfoRootView);
		
		txtDBVersion = (TextView) findViewById(R.id.lblDatabaseVersionData);
		txtSQLiteVersion = (TextView) findViewById(R.id.lblSQLiteVersionData);
		
		txtAutoText_Count = (TextView)findViewById(R.id.lblAutotextRecCount);
		txtAutoText_LastEdit = (TextView)findViewById(R.id.lblAutoTextLastEdit);
		
		txtCallReasons_Count = (TextView)findViewById(R.id.lblCallReasonRecCount);
		txtCallReasons_LastEdit = (TextView)findViewById(R.id.lblCallReasonLastEdit);
		
		txtCallType_Count = (TextView)findViewById(R.id.txtCallType_Count);
		txtCallType_LastEdit = (TextView)findViewById(R.id.txtCallType_LastEdit);
		
		txtChecklist_Count = (TextView)findViewById(R.id.lblChecklistRecCount);
		txtChecklist_LastEdit = (TextView)findViewById(R.id.lblChecklistLastEdit);
		
		txtEngineers_Count = (TextView)findViewById(R.id.lblEngineersRecCount);
		txtEngineers_LastEdit = (TextView)findViewById(R.id.lblEngineersLastEdit);
		
		txtEngRating_Count = (TextView)findViewById(R.id.lblEngineerRatingRecCount);
		txtEngRating_LastEdit = (TextView)findViewById(R.id.lblEngineerRatingLastEdit);
		
		txtFaultCode_Count = (TextView)findViewById(R.id.lblFaultCodesRecCount);
		txtFaultCode_LastEdit = (TextView)findViewById(R.id.lblFaultCodesLastEdit);
		
		txtFaultGroup_Count = (TextView)findViewById(R.id.lblFaultGroupsRecCount);
		txtFaultGroup_LastEdit = (TextView)findViewById(R.id.lblFaultGroupsLastEdit);
		
		txtFollowUps_Count = (TextView)findViewById(R.id.lblFollowUpRecCount);
		txtFollowUps_LastEdit = (TextView)findViewById(R.id.lblFollowUpLastEdit);
		
		txtLabourSubAnalysis_Count = (TextView)findViewById(R.id.lblLabourSubAnalysisRecCount);
		txtLabourSubAnalysis_LastEdit = (TextView)findViewById(R.id.lblLabourSubAnalysisLastEdit);
		
		txtProductChecklist_Count = (TextView)findViewById(R.id.lblProdChecklistRecCount);
		txtProductChecklist_LastEdit = (TextView)findViewById(R.id.lblProdChecklistLastEdit);
		
		txtProductGroups_Count = (TextView)findViewById(R.id.lblProductGroupsRecCount);
		txtProductGroups_LastEdit = (TextView)findViewById(R.id.lblProductGroupsLastEdit);
		
		txtProducts_Count = (TextView)findViewById(R.id.lblProductsRecCount);
		txtProducts_LastEdit = (TextView)findViewById(R.id.lblProductsLastEdit);
		
		txtSiteSystems_Count = (TextView)findViewById(R.id.lblSiteSystemRecCount);
		txtSiteSystems_LastEdit = (TextView)findViewById(R.id.lblSiteSystemsLastEdit);
		
		txtSites_Count = (TextView)findViewById(R.id.lblSitesRecCount);
		txtSites_LastEdit = (TextView)findViewById(R.id.lblSitesLastEdit);
		
		txtVATCodes_Count = (TextView)findViewById(R.id.lblVATCodesRecCount);
		txtVATCodes_LastEdit = (TextView)findViewById(R.id.lblVATCodesLastEdit);
		
		txtTimeSheetTypes_Count = (TextView)findViewById(R.id.lblTimeSheetTypesCount);
		txtTimeSheetTypes_LastEdit = (TextView)findViewById(R.id.lblTimeSheetTypesEdit);
		
		txtRestrictProductsToMyLocation_Count = (TextView)findViewById(R.id.lblRestrictProductsToMyLocationCount);
		txtRestrictProductsToMyLocation_LastEdit = (TextView)findViewById(R.id.lblRestrictProductsToMyLocationEdit);
		
		txtStoreLocations_Count = (TextView)findViewById(R.id.txtStoreLocations_Count);
		txtStoreLocations_LastEdit = (TextView)findViewById(R.id.txtStoreLocations_LastEdit);
		
		lblOutboundTransactionCount = (TextView)findViewById(R.id.lblOutboundTransactionCount);
		btnDeleteAllOutboundTransactions = (Button) findViewById(R.id.btnDeleteAllOutboundTransactions);
		
		mobileTransactionsStore = new MobileTransactionsStore(getBaseContext());
		// With nothing queued, the button starts disabled, so an empty queue cannot be "deleted".
		int count = mobileTransactionsStore.getCount();
		lblOutboundTransactionCount.setText("Count: " + Integer.toString(count));
		
		if (count == 0)
			btnDeleteAllOutboundTransactions.setEnabled(false);
		
		// The listener deletes everything and then re-reads the count instead of assuming zero, so
		// the label shows what the store actually reports afterwards.
		btnDeleteAllOutboundTransactions.setOnClickListener(
				new Button.OnClickListener() {
					public void onClick(View v) {
						mobileTransactionsStore.DeleteAll();
						int count = mobileTransactionsStore.getCount();
						lblOutboundTransactionCount.setText("Count: " + Integer.toString(count));
						Toast.makeText(v.getContext(), "Done", Toast.LENGTH_LONG).show();
						// The button is disabled only if the re-read count is 0; otherwise it
						// stays enabled for another try.
						if (count == 0)
							btnDeleteAllOutboundTransactions.setEnabled(false);
					}
				}
			);
	}
	
	/**
	 * Re-queries every table each time it runs, and it runs from onResume on the UI thread, so its
	 * cost grows with the number of tables shown.
	 */
	private void fillData() {
		SQLiteDatabase db = DBOpenHelper.getInstance(this).getReadableDatabase();
		
		// getVersion returns the schema version number stored in the database file, not the SQLite
		// library version shown on the next line.
		txtDBVersion.setText(Integer.toString(db.getVersion()));
		txtSQLiteVersion.setText(MBSDBHelper.getSQLiteVersion(db));
		
		SetData(txtAutoText_Count, txtAutoText_LastEdit, DataModule.AutoText.Uri);
		SetData(txtCallReasons_Count, txtCallReasons_LastEdit, DataModule.CallReason.Uri);
		SetData(txtChecklist_Count, txtChecklist_LastEdit, DataModule.ChecklistItems.Uri);
		SetData(txtEngineers_Count, txtEngineers_LastEdit, DataModule.Engineers.Uri);
		SetData(txtEngRating_Count, txtEngRating_LastEdit, DataModule.EngineerRatings.Uri);
		SetData(txtFaultCode_Count, txtFaultCode_LastEdit, DataModule.FaultCodes.Uri);
		SetData(txtFaultGroup_Count, txtFaultGroup_LastEdit, DataModule.FaultGroups.Uri);
		SetData(txtFollowUps_Count, txtFollowUps_LastEdit, DataModule.FollowUpItems.Uri);
		SetData(txtLabourSubAnalysis_Count, txtLabourSubAnalysis_LastEdit, DataModule.LabourSubAnalysisItems.Uri);
		SetData(txtProductChecklist_Count, txtProductChecklist_LastEdit, DataModule.ProductChecklist.Uri);
		SetData(txtProductGroups_Count, txtProductGroups_LastEdit, DataModule.ProductGroups.Uri);
		SetData(txtProducts_Count, txtProducts_LastEdit, DataModule.Products.Uri);
		SetData(txtSiteSystems_Count, txtSiteSystems_LastEdit, DataModule.SiteSystems.Uri);
		SetData(txtSites_Count, txtSites_LastEdit, DataModule.Sites.Uri);
		SetData(txtVATCodes_Count, txtVATCodes_LastEdit, DataModule.VATCodes.URI);
		
		// Call types are read through ReferenceStore rather than a content URI. Unlike the helpers
		// below, this row decides the date by a null check on getLastEditDate, not by the count.
		ReferenceStore store = new ReferenceStore(this);
		int count = store.count();
		txtCallType_Count.setText(String.valueOf(count));
		// The Java literal "N\\A" displays as N\A, with a single backslash, and is the shown value
		// whenever no date applies.
		String sLast = "N\\A";
		MBSDateTime dtLast = store.getLastEditDate();
		if (dtLast != null)
			sLast = dtLast.toDisplayDateTime();
		txtCallType_LastEdit.setText(sLast);
		
		SetTimeSheetTypesUI();
		SetRestrictProductsToMyLocationUI();
		SetStoreLocations();
	}

	/**
	 * Only when the count is positive is the store asked for its last edit date. For example, an
	 * empty table shows "0" and "N\A" without touching the date query.
	 */
	private void SetTimeSheetTypesUI() {
		TimeSheetEntryTypesStore timeSheetStore = new TimeSheetEntryTypesStore(this);
		long ltmp = timeSheetStore.count();
		txtTimeSheetTypes_Count.setText(String.valueOf(ltmp));
		String sDate = "N\\A";
		if (ltmp > 0)
			sDate = timeSheetStore.getLastEditDate().toDisplayDateTime();
		txtTimeSheetTypes_LastEdit.setText(sDate);
	}

	/**
	 * Same count-then-date pattern as the time sheet row, applied to the engineer stock store that
	 * feeds the restrict-products-to-my-location row.
	 */
	private void SetRestrictProductsToMyLocationUI() {
		EngineerStockStore engineerStockStore = new EngineerStockStore(this);
		long ltmp = engineerStockStore.count();
		txtRestrictProductsToMyLocation_Count.setText(String.valueOf(ltmp));
		String sDate = "N\\A";
		if (ltmp > 0)
			sDate = engineerStockStore.getLastEditDate().toDisplayDateTime();
		txtRestrictProductsToMyLocation_LastEdit.setText(sDate);
	}
	
	/**
	 * Same count-then-date pattern again, for the stock location store; with 5 rows it shows "5"
	 * and the formatted last edit time.
	 */
	private void SetStoreLocations() {
		StockLocationStore locationsStore = new StockLocationStore(this);
		long ltmp = locationsStore.count();
		txtStoreLocations_Count.setText(String.valueOf(ltmp));
		String sDate = "N\\A";
		if (ltmp > 0)
			sDate = locationsStore.getLastEditDate().toDisplayDateTime();
		txtStoreLocations_LastEdit.setText(sDate);
	}

	@Override
	protected void onPause() {
		// Only logs; it saves nothing, because every value is re-read in onResume.
		Log.i("DBInfo", "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, not just the first, so counts are current after returning from
		// EmptyReferenceDataBase.
		fillData();
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.db_info_menu, menu);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.mniEmptyReferenceDatabase) {
	    	Intent activity = new Intent(this, EmptyReferenceDataBase.class);
	    	// This flag lets EmptyReferenceDataBase's own Database Info menu item finish and
	    	// return to this instance instead of stacking a new one.
	    	activity.putExtra(EmptyReferenceDataBase.ExtraFields.CALLED_FROM_DB_INFO, true);
			startActivity(activity);
	    }
	    
	    return super.onOptionsItemSelected(item);    
	}
	
	/**
	 * Shared by every URI-backed table. It counts rows through MBSDBHelper on the content resolver
	 * and asks for the last edit time only when the count is above zero. An empty table therefore
	 * shows "0" and "N\A".
	 */
	private void SetData(TextView txtCount, TextView txtLastEdit, Uri _uri) {
   	 ContentResolver cr = getContentResolver();
   	 
   	 long ltmp = MBSDBHelper.getRecordCount(cr, _uri);
   	 txtCount.setText(String.valueOf(ltmp));
   	 String sDate = "N\\A";
   	 if (ltmp > 0)
   		 sDate = MBSDBHelper.getLastEditDateTime(cr, _uri).toDisplayDateTime();
   	 txtLastEdit.setText(sDate);
   }
}
