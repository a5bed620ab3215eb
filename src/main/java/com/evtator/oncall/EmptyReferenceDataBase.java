/*
 * A screen where the user ticks reference tables and empties them after answering a check
 * question, which is twice today's day of the month. btnOK_OnClick validates the answer, builds a
 * TableInfo for each ticked box, shows a horizontal progress dialog sized to that list, and hands
 * the array to the EmptyTables AsyncTask. The task clears the tables one by one off the UI thread
 * and reports each step. When it finishes, it dismisses the dialog and shows a toast. Tables with
 * a content URI go through MBSDBHelper.clearTable, while four without one are matched by name and
 * cleared through their own store classes.
 */
package com.evtator.oncall;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.database.EngineerStockStore;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.database.StockLocationStore;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;

import java.util.ArrayList;
import java.util.List;

public class EmptyReferenceDataBase extends MBSThemedActivity {
	private CheckBox _chkProducts;
	private CheckBox _chkProductGroups;
	private CheckBox _chkFaultCodes;
	private CheckBox _chkFaultGroups;
	private CheckBox _chkSites;
	private CheckBox _chkSiteSystems;
	private CheckBox _chkEngRatings;
	private CheckBox _chkProductChecklist;
	private CheckBox _chkAutoText; 
	private CheckBox _chkCallReason;
	private CheckBox _chkChecklist;
	private CheckBox _chkEngineers; 
	private CheckBox _chkFollowUps;
	private CheckBox _chkLabSubAnalysis; 
	private CheckBox _chkTimeSheetEntryTypes;
	private CheckBox _chkEngineerStock;
	private CheckBox _chkCallTypes;
	private CheckBox _chkStoreLocations;
	private CheckBox _chkVATCodes;
	private TextView _lblQuestion;
	private EditText _edtAnswer;
	/**
	 * The day of the month is captured once in onCreate. The answer is compared with double this
	 * stored value, not with the day at click time.
	 */
	private int _iDay;
	
	private ProgressDialog _prog;
	/**
	 * Stays false unless the starting intent carries the CALLED_FROM_DB_INFO extra as true; it
	 * decides whether the Database Info menu item finishes or starts a new screen.
	 */
	private boolean _bCalledFromDBInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.empty_reference_database);
		setRootView(R.id.EmptyReferenceDatabaseRootView);
		
		Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
      	  _bCalledFromDBInfo = extras.getBoolean(ExtraFields.CALLED_FROM_DB_INFO, false);
        }
		
		_chkProducts = (CheckBox)findViewById(R.id.chkProducts);
		_chkProductGroups = (CheckBox)findViewById(R.id.chkProductGroups);
		_chkFaultCodes = (CheckBox)findViewById(R.id.chkFaultCodes);
		_chkFaultGroups = (CheckBox)findViewById(R.id.chkFaultGroups);
		_chkSites = (CheckBox)findViewById(R.id.chkSites);
		_chkSiteSystems = (CheckBox)findViewById(R.id.chkSiteSystems);
		_chkEngRatings = (CheckBox)findViewById(R.id.chkEngineerRatings); 
		_chkProductChecklist = (CheckBox)findViewById(R.id.chkProductChecklist);
		_chkAutoText = (CheckBox)findViewById(R.id.chkAutoText); 
		_chkCallReason = (CheckBox)findViewById(R.id.chkCallReason);
		_chkChecklist = (CheckBox)findViewById(R.id.chkChecklist);
		_chkEngineers = (CheckBox)findViewById(R.id.chkEngineers); 
		_chkFollowUps = (CheckBox)findViewById(R.id.chkFollowUps);
		_chkLabSubAnalysis = (CheckBox)findViewById(R.id.chkLabourSubAnalysis); 
		_chkVATCodes = (CheckBox)findViewById(R.id.chkVATCodes);
		_chkTimeSheetEntryTypes = (CheckBox)findViewById(R.id.chkTimeSheetEntryTypes);
		_chkEngineerStock = (CheckBox)findViewById(R.id.chkEngineerStock);
		_chkCallTypes = (CheckBox)findViewById(R.id.chkCallTypes);
		_chkStoreLocations = (CheckBox)findViewById(R.id.chkStoreLocations);
		
		_lblQuestion = (TextView) findViewById(R.id.lblQuestion);
		_edtAnswer = (EditText) findViewById(R.id.edtAnswer);
		_edtAnswer.setText("");
		
		_iDay = MBSDateTime.getNow().monthDay();
		// For example, on the 14th the label reads "2 x 14" and btnOK_OnClick accepts only 28.
		_lblQuestion.setText("2 x " + _iDay);
	}
	
	public void btnOK_OnClick(View v) {
		// Empty and whitespace-only answers get a prompt here and never reach the integer parse
		// below.
		if (_edtAnswer.getText().toString().trim().equals(""))
			Toast.makeText(this, "Please enter an answer!", Toast.LENGTH_LONG).show();
		else {
			boolean bCorrect = (Integer.parseInt(_edtAnswer.getText().toString()) == _iDay * 2);
			if (bCorrect) {
				// The order in which boxes are checked below sets both the clearing order and the
				// progress steps.
				List<TableInfo> aTable = new ArrayList<TableInfo>();
				
				if (_chkProducts.isChecked())
					aTable.add(new TableInfo("Products", DataModule.Products.Uri));
				if (_chkProductGroups.isChecked())
					aTable.add(new TableInfo("ProductGroups", DataModule.ProductGroups.Uri));
				if (_chkFaultCodes.isChecked())
					aTable.add(new TableInfo("FaultCodes", DataModule.FaultCodes.Uri));
				if (_chkFaultGroups.isChecked())
					aTable.add(new TableInfo("FaultGroups", DataModule.FaultGroups.Uri));
				if (_chkSites.isChecked())
					aTable.add(new TableInfo("Sites", DataModule.Sites.Uri));
				if (_chkSiteSystems.isChecked())
					aTable.add(new TableInfo("SiteSystems", DataModule.SiteSystems.Uri));
				if (_chkEngRatings.isChecked())
					aTable.add(new TableInfo("EngineerRatings", DataModule.EngineerRatings.Uri));
				if (_chkProductChecklist.isChecked())
					aTable.add(new TableInfo("ProductChecklist", DataModule.ProductChecklist.Uri));
				if (_chkAutoText.isChecked())
					aTable.add(new TableInfo("AutoTextItems", DataModule.AutoText.Uri));
				if (_chkCallReason.isChecked())
					aTable.add(new TableInfo("CallReason", DataModule.CallReason.Uri));
				if (_chkChecklist.isChecked())
					aTable.add(new TableInfo("ChecklistItems", DataModule.ChecklistItems.Uri));
				if (_chkEngineers.isChecked())
					aTable.add(new TableInfo("Engineers", DataModule.Engineers.Uri));
				if (_chkFollowUps.isChecked())
					aTable.add(new TableInfo("FollowUpItems", DataModule.FollowUpItems.Uri));
				if (_chkLabSubAnalysis.isChecked())
					aTable.add(new TableInfo("LabourSubAnalysisItems", DataModule.LabourSubAnalysisItems.Uri));
				// A null URI marks a table that must be cleared through its store. Its name string
				// has to match, character for character, a name compared in doInBackground,
				// otherwise it falls through to clearTable with a null URI.
				if (_chkTimeSheetEntryTypes.isChecked())
					aTable.add(new TableInfo("TimeSheetEntryTypes", null));
				if (_chkEngineerStock.isChecked())
					aTable.add(new TableInfo("EngineerStock", null));
				if (_chkStoreLocations.isChecked())
					aTable.add(new TableInfo("StockLocation", null));
				// The name "vatrates" appears only in the progress message; this table is cleared
				// through its content URI.
				if (_chkVATCodes.isChecked())
					aTable.add(new TableInfo("vatrates", DataModule.VATCodes.URI));
				if (_chkCallTypes.isChecked())
					aTable.add(new TableInfo("CallType", null));
				
				// If no box is ticked, nothing runs and no progress dialog is created.
				if (aTable.size() == 0) {
					Toast.makeText(this, "Please select at least 1 table to empty!", Toast.LENGTH_LONG).show();
				} else { 
					TableInfo[] atbl = new TableInfo[aTable.size()];
					aTable.toArray(atbl);
					
					//Create a ProgressDialog for clearing the selected tables
					_prog = new ProgressDialog(this);
					_prog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					// The maximum equals the number of tables, and each step publishes i + 1. For
					// example, three tables report 1, 2 and 3, so the bar ends full.
					_prog.setMax(atbl.length);
					_prog.setMessage("Emptying Tables");
					_prog.show();
					
					// The dialog is shown before the task starts, so onProgressUpdate and
					// onPostExecute can rely on _prog being set.
					new EmptyTables().execute(atbl);
				}
			} else {
				Toast.makeText(this, "Value is incorrect, please try again", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.empty_db_menu, menu);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    if (item.getItemId() == R.id.mniDatabaseInfo) {
	    	// When opened from DatabaseInfo, finishing returns to that screen, whose onResume
	    	// re-reads the now-emptied tables.
	    	if (_bCalledFromDBInfo)
	    		finish();
	    	else {
	    		Intent activity = new Intent(this, DatabaseInfo.class);
	    		startActivity(activity);
	    	}
	    }
	    
	    return super.onOptionsItemSelected(item);    
	}
	
	/**
	 * Pairs the name shown in progress messages with the content URI used for clearing; a null URI
	 * means the table is cleared by name through a store.
	 */
	private class TableInfo {
		public TableInfo(String sTblName, Uri uri) {
			this.TableName = sTblName;
			this.uri = uri;
		}
		
		private final String TableName;

		public String getTableName() { return TableName; }
		
		private final Uri uri;
		
		public Uri getUri() { return uri; }
	}

	/**
	 * Takes TableInfo items, publishes progress as strings (a message and a step number as text),
	 * and returns an unused null result.
	 */
	private class EmptyTables extends AsyncTask<TableInfo, String, String> {
		@Override
		protected String doInBackground(TableInfo... aTables) {
			ContentResolver cr = getContentResolver();
			for (int i = 0; i< aTables.length; i++) {
				// Progress is posted before each table is cleared, so the message names the table
				// being cleared and the step number counts from 1.
				publishProgress("Clearing: " + (aTables[i]).getTableName(), Integer.toString(i + 1));
				
				// Tables without a content URI are cleared through their stores
				if ((aTables[i]).TableName.compareTo("TimeSheetEntryTypes") == 0) {
					TimeSheetEntryTypesStore store = new TimeSheetEntryTypesStore(getBaseContext());
					store.DeleteAll();
				}
				
				else if ((aTables[i]).TableName.compareTo("EngineerStock") == 0) {
					EngineerStockStore store = new EngineerStockStore(getBaseContext());
					store.DeleteAll();
				}
				else if ((aTables[i]).TableName.compareTo("CallType") == 0) {
					ReferenceStore store = new ReferenceStore(getBaseContext());
					store.DeleteAll();
				} else if ((aTables[i]).TableName.compareTo("StockLocation") == 0) {
					StockLocationStore store = new StockLocationStore(getBaseContext());
					store.DeleteAll();
				} else
					MBSDBHelper.clearTable(cr, (aTables[i]).getUri());
			}
			
			// onPostExecute ignores the result, so null is sufficient.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Dismisses only if the dialog is still showing, so the call does not run on an
			// already-closed dialog.
			if (_prog.isShowing())
				_prog.dismiss();
			
			Toast.makeText(EmptyReferenceDataBase.this, "Finished Clearing Tables", Toast.LENGTH_LONG).show();

			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... params) {
			_prog.setMessage(params[0]);
			// The second published string is the step number, parsed back into an int here to move
			// the bar.
			_prog.setProgress(Integer.parseInt(params[1]));
			super.onProgressUpdate(params);
		}
	}

	public static class ExtraFields {
		/**
		 * The intent extra key that DatabaseInfo sets to true and onCreate reads with a default of
		 * false.
		 */
		public static final String CALLED_FROM_DB_INFO = "CalledFromDBInfo";
	}
}
