/*
 * Base screen for picking a site and then one of that site's systems, using two CursorLoaders. The
 * filter boxes build a LIKE query that loads the sites spinner. Picking a site reloads the systems
 * spinner for that site. On recreation, the search text is put back before the first load, and the
 * selected codes are reapplied when each loader delivers. Subclasses supply the layout, extra
 * setup and the save action, and the result starts as cancelled.
 */
package com.evtator.oncall.siteselection;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsactivities.MBSThemedActivity;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.mbsobjects.MBSReferenceSpinner;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.MBSCursorHelper;

import java.util.ArrayList;

public abstract class SiteSelectionAbstract extends MBSThemedActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Keys used inside the Bundle passed to restartLoader and read back in onCreateLoader.
	 */
	class LoaderFields {
		public static final String SQL = "SQL";
		public static final String ARGS = "ARGS";
	}
	
	/**
	 * Inner class that reads and writes the activity's views directly, so fromForm and
	 * populateForm work only after onCreate has bound them.
	 */
	public class SiteSelectionSavedState {
		private final static String KEY_SEARCH_SITE_ID = "SEARCH_SITE_ID";
		private final static String KEY_SEARCH_SITE_NAME = "SEARCH_SITE_NAME";
		private final static String KEY_SELECTED_SITE_CODE = "SELECTED_SITE_CODE";
		private final static String KEY_SELECTED_SYSTEM_CODE = "SELECTED_SYSTEM_CODE";
		
		private String _searchSiteID;
		private String _searchSiteName;
		private String _selectedSiteCode;
		private String _selectedSystemCode;
		
		protected SiteSelectionSavedState() {}
	
		public String get_selectedSiteCode() {
			return _selectedSiteCode;
		}
	
		public String get_selectedSystemCode() {
			return _selectedSystemCode;
		}

		public void toBundle(Bundle pBundle) {
			pBundle.putString(KEY_SEARCH_SITE_ID, _searchSiteID);
			pBundle.putString(KEY_SEARCH_SITE_NAME,_searchSiteName);
			pBundle.putString(KEY_SELECTED_SITE_CODE, _selectedSiteCode);
			pBundle.putString(KEY_SELECTED_SYSTEM_CODE, _selectedSystemCode);
		}
		
		public void fromForm() {
			_searchSiteID = _edtSiteID.getText().toString();
			_searchSiteName = _edtSiteName.getText().toString();
			_selectedSiteCode = _spnSites.getSelectedCode();
			_selectedSystemCode = _spnSystems.getSelectedCode();
		}

		public void fromBundle(Bundle pBundle) {
			_searchSiteID = pBundle.getString(KEY_SEARCH_SITE_ID);
			_searchSiteName = pBundle.getString(KEY_SEARCH_SITE_NAME);
			_selectedSiteCode = pBundle.getString(KEY_SELECTED_SITE_CODE);
			_selectedSystemCode = pBundle.getString(KEY_SELECTED_SYSTEM_CODE);
		}		
		
		/**
		 * Restores only the search text. The selected site and system codes are applied later, in
		 * populateSites and populateSystems, once their cursors arrive.
		 */
		public void populateForm() {
			_edtSiteID.setText(_searchSiteID);
			_edtSiteName.setText(_searchSiteName);
		}
		
	}
	
	/**
	 * Set only when restoring from a saved Bundle. It stays null on a fresh start, and then no
	 * previous selection is reapplied.
	 */
	private SiteSelectionSavedState _savedState = null;
	
	/**
	 * Protected factory, so a subclass can return its own SiteSelectionSavedState subclass; each
	 * call makes a fresh object.
	 */
	protected SiteSelectionSavedState getSavedState() {
		return new SiteSelectionSavedState();
	}
	
	private static final int LOADER_SITES = 0; 
	private static final int LOADER_SYSTEMS = 1;	
	
	/**
	 * "_id" is included because CursorAdapter-based adapters require that column; the rest are the
	 * fields SiteSelectionAdapter displays.
	 */
	final private String[] _lstSiteCols = {"_id",
			"SiteID",
			"Name",
			"Add1",
			"Add2",
			"Add3",
			"Add4",
			"Postcode",
			"Telephone",
			"MobileTelNumber",
			"AmountDue",
			"CreditWithdrawn"	
	};
		
	private MBSEditText _edtSiteID;
	protected MBSEditText _edtSiteName;
	protected MBSEditText _edtSitePostCode;
	protected MBSReferenceSpinner _spnSites;
	
	final private String[] _lstSystemCols = {"_id",
			"SystemNo",
			"SystemDescription" 
	};
	
	protected MBSReferenceSpinner _spnSystems;
	
	protected abstract int getContentID();
	protected abstract void doExtraInitialisation();
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//Set the layout
		setContentView(getContentID());
				
		//Set the local member variables
		_spnSites = (MBSReferenceSpinner)findViewById(R.id.spnSites);
		_spnSystems = (MBSReferenceSpinner)findViewById(R.id.spnSystem);
		_edtSiteID = (MBSEditText)findViewById(R.id.edtSiteID);
		_edtSiteName = (MBSEditText)findViewById(R.id.edtSiteName);
		_edtSitePostCode = null;		
		// The postcode box exists only in some layouts; when it is absent the field stays null,
		// and reloadSites skips the postcode filter.
		if(findViewById(R.id.edtSitePostCode) != null) {_edtSitePostCode = (MBSEditText)findViewById(R.id.edtSitePostCode);}
		
		//Initially disable the systems dropdown
		_spnSystems.setEnabled(false);
		
		//If a site is selected, then re-populate system dropdown
		_spnSites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View view, int index, long id) {
				reloadSystems();
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		//Call any extra code required by the children
		doExtraInitialisation();
		
		//Restore any previously saved values (like on a screen rotate)
		if (savedInstanceState != null) {
			_savedState = getSavedState();
			_savedState.fromBundle(savedInstanceState);
			// Must run before reloadSites, which reads the edit boxes, so a restored search filter
			// applies to the first load.
			_savedState.populateForm();
		}

		//Populate the form
		reloadSites();
		
		//Initialise the result to cancelled
		setResult(RESULT_CANCELED);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Captures what is on screen now, not the earlier _savedState, so changes made since the
		// last restore are kept.
		SiteSelectionSavedState savedState = getSavedState();
		savedState.fromForm();
		savedState.toBundle(outState);
		
		super.onSaveInstanceState(outState);
	}
	
	public void btnFilter_Click(View view) {
		reloadSites();
	}
	
	private void reloadSites() {
		
		StringBuilder sql = new StringBuilder();
		// Zero-length array passed to toArray, which then allocates an array of exactly the list's
		// size.
		String[] args = new String[0];
		ArrayList<String> lstArgs = new ArrayList<String>();
		
		String siteID = _edtSiteID.getText().toString().trim();
		String siteName = _edtSiteName.getText().toString().trim();		

		//The postcode box is only present in some layouts,
		//so only search by postcode when it exists
		String sitePostcode = "";
		if (_edtSitePostCode != null)
		{
			sitePostcode = _edtSitePostCode.getText().toString().trim();
		}
				
		// Each non-empty box adds one clause joined by " and ". For example, ID "AB" with postcode
		// "X1" gives "SiteID like ? and Postcode like ?" with args "%AB%" and "%X1%". The name
		// filter matches the SearchName column, not Name.
		if (!siteID.equals("")) {						
			sql.append("SiteID like ?");
			lstArgs.add("%" + siteID + "%");
		}
		
		if (!siteName.equals("")) {
			if (sql.length() > 0) {sql.append(" and ");}
			sql.append("SearchName like ?");
			lstArgs.add("%" + siteName + "%");
		}
		
		if (!sitePostcode.equals("")) {
			if (sql.length() > 0) {sql.append(" and ");}
			sql.append("Postcode like ?");
			lstArgs.add("%" + sitePostcode + "%");			
		}
		
		String strSql = null;
		// With every box empty the selection stays null and the args array is empty, so all sites
		// load.
		if (sql.length() > 0) { strSql = sql.toString();}
		String[] strArgs = lstArgs.toArray(args);
				
		//Re-populate with new filter
		Bundle b = new Bundle();
		b.putString(LoaderFields.SQL, strSql);
		b.putStringArray(LoaderFields.ARGS,strArgs);
		
        // restartLoader drops any running sites load and starts again with the new filter bundle.
        getSupportLoaderManager().restartLoader(LOADER_SITES, b, this);
	}
	
	protected void populateSites(Cursor pCursor) {
		
		SiteSelectionAdapter adapter = new SiteSelectionAdapter(this,pCursor);
        _spnSites.setUpSpinner("SiteID",
        		"Name",
        		adapter);
        
        // A single site is selected at once; with several, the saved code is reapplied if there is
        // one. Selecting a site fires onItemSelected, which reloads the systems.
        if (_spnSites.getCount() == 1) {        	
        	_spnSites.setSelection(0);        	
        } else {
			if (_savedState != null) {
				_spnSites.setSelectionByCode(_savedState.get_selectedSiteCode());    				
			}        		
        }       
	}
	
	private void reloadSystems() {
		
		String siteCode = _spnSites.getSelectedCode();
		String[] args = new String[] {siteCode};
		
		//Populate the systems
		Bundle b = new Bundle();
		// Exact match on the selected site's code, unlike the LIKE filters used for sites.
		b.putString(LoaderFields.SQL,"SiteID = ?");
		b.putStringArray(LoaderFields.ARGS,args);
		
		getSupportLoaderManager().restartLoader(LOADER_SYSTEMS, b, this);	
	}

	/**
	 * Also receives null on loader reset. With no rows, the spinner is emptied and disabled.
	 */
	protected void populateSystems(Cursor pCursor) {
		
		//Only populate if any records were found
        if (MBSCursorHelper.hasRecords(pCursor)) {
			_spnSystems.setUpSpinner(pCursor,
					"SystemNo",
					"SystemDescription");
			_spnSystems.setEnabled(true);

			// As with sites, a lone system is selected at once; otherwise the saved system code is
			// reapplied.
			if (_spnSystems.getCount() == 1) {
				_spnSystems.setSelection(0);
			} else {
				if (_savedState != null) {
					_spnSystems.setSelectionByCode(_savedState.get_selectedSystemCode());
				}
			}
        } else {
        	_spnSystems.setUpSpinner(pCursor,
        			"SystemNo",
        			"SystemDescription");
        	_spnSystems.setEnabled(false);
        }
	}
	
	public abstract void btnSave_Click(View view);
	
	public void btnCancel_Click(View view) {
		finish();
	}		
	
	/**
	 * Both loaders read the selection and args that were packed into the bundle by reloadSites or
	 * reloadSystems. Sites are sorted by SiteID and systems by SystemNo; any other id gets null.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		if (id == LOADER_SITES) {
			String sql = args.getString(LoaderFields.SQL);
			String[] sqlArgs = args.getStringArray(LoaderFields.ARGS);
		    return new CursorLoader(
		            this,
		            DataModule.Sites.Uri,
		            _lstSiteCols, 
		            sql, 
		            sqlArgs, 
		            "SiteID");
		} else if (id == LOADER_SYSTEMS) {
			String sql = args.getString(LoaderFields.SQL);
			String[] sqlArgs = args.getStringArray(LoaderFields.ARGS);
		    return new CursorLoader(
		            this,
		            DataModule.SiteSystems.Uri,
		            _lstSystemCols, 
		            sql, 
		            sqlArgs, 
		            "SystemNo");
		}
		
		return null; 
	}

	public void onLoadFinished(Loader<Cursor> pLoader, Cursor pCursor) {
		
		if (pLoader.getId() == LOADER_SITES) {
			populateSites(pCursor);
		} else if (pLoader.getId() == LOADER_SYSTEMS) {
			populateSystems(pCursor);
		}		
	}

	public void onLoaderReset(Loader<Cursor> pLoader) {
		if (pLoader.getId() == LOADER_SITES) {
			// Passing null lets each spinner be rebuilt without the cursor that is being released.
			populateSites(null);
		} else if (pLoader.getId() == LOADER_SYSTEMS) {
			populateSystems(null);
		}
	}
		
}
