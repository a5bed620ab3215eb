/*
 * Shows the call-out charge for the current job, plus a table of the parts used on that job and
 * its related jobs, with net, VAT and grand totals. A configuration cursor from LOADER_CONFIG
 * reaches fillData, which builds the in-hours and out-of-hours CallCharge items for the spinner.
 * Each CallCharge starts its own loader to fetch its VAT rate. Picking a charge calls ShowCharges,
 * which rebuilds the parts table and totals directly and swaps the selection view for the display
 * view. The running totals live in fields, so a VAT rate that arrives late can adjust totals
 * already shown.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsobjects.IMBSSpinnerItem;
import com.evtator.mbsobjects.MBSArraySpinner;
import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.mbsobjects.MBSSpinnerItem;
import com.evtator.mbsobjects.MBSTextView;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.R;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Random;

public class DisplayCallCharges extends MBSFragmentActivity_NoSave
{
	public View _SelectionView, _DisplayView;
	public MBSTextView _lblCallChargeDesc, _lblCallChargeValue, _lblTotalValue, _lblCallNo;
	private MBSArraySpinner _spnSelectCharge;
	
	/**
	 * LOADER_PARTSUSED is only an id passed straight to fillData; onCreateLoader returns null for
	 * it, so no cursor loader is ever built for it.
	 */
	private final int LOADER_CONFIG = 100, LOADER_PARTSUSED = 200;
	
	/**
	 * The charge now on show, or null while the selection view is visible; onLoadFinished compares
	 * against it to decide whether shown totals need updating.
	 */
	private CallCharge _SelectedCharge = null;
	/**
	 * Spinner position restored from saved state, applied once the configuration cursor has filled
	 * the spinner, then reset to -1 so it is used only once.
	 */
	private int _iSavedCharge = -1;
	
	/**
	 * Running net and VAT totals, set by the no-argument PopulatePartsUsedTable, added to per line
	 * by the cursor overload, and adjusted by CallCharge.onLoadFinished.
	 */
	double _bdNetTotal, _bdVATTotal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.call_charge_display);
		setRootView(R.id.CallChargeDisplayRootView);
	
		_SelectionView = findViewById(R.id.SelectChargesLayout);
		_DisplayView = findViewById(R.id.DisplayChargesLayout);
	
		_lblCallChargeDesc = (MBSTextView) findViewById(R.id.lblChargeDescription);
		_lblCallChargeValue = (MBSTextView) findViewById(R.id.lblChargeValue);
		_lblTotalValue = (MBSTextView) findViewById(R.id.lblTotalValue);
		_lblCallNo = (MBSTextView) findViewById(R.id.lblCallNo);

		_spnSelectCharge = (MBSArraySpinner) findViewById(R.id.spnChargeSelection);
		_spnSelectCharge.setPrompt("Select Charge Code ...");
		_spnSelectCharge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				CallCharge Charge = (CallCharge) _spnSelectCharge.getSelectedItem();
				
				ShowCharges(Charge);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{}
		});
		
		// Set the horizontal rules to the same colour as the primary text color
		TypedValue ThemeTypedValue = new TypedValue();
		// The colour is applied only when the theme resolves the attribute; otherwise the rules
		// keep their layout colour.
		if (getTheme().resolveAttribute(android.R.attr.textColorPrimary, ThemeTypedValue, true))
		{
			int PrimaryTextColor = getResources().getColor(ThemeTypedValue.resourceId);
			findViewById(R.id.line1).setBackgroundColor(PrimaryTextColor);
			findViewById(R.id.line2).setBackgroundColor(PrimaryTextColor);
			findViewById(R.id.line3).setBackgroundColor(PrimaryTextColor);
		}
		
		// Requests the four call-out columns; fillData receives the resulting cursor under
		// LOADER_CONFIG.
		initLoader(LOADER_CONFIG, DataModule.Configuration.Uri, _lstConfigCols, null, null, null);
	
		// A charge saved before a restart skips the selection view and shows the display view
		// once the charges have loaded.
		if (savedInstanceState != null)
			_iSavedCharge = savedInstanceState.getInt("Charge", -1);
	}
	
	/**
	 * Rebuilds the whole parts table and the three totals. The selected charge is the starting
	 * amount, and each part line from each job is then added to it.
	 */
	private void PopulatePartsUsedTable()
	{
		JobsStore jobsStore = new JobsStore(this);

		// The job list comes from JobsStore for the current row id; the fallback below makes sure
		// the current job is always queried even when the store returns nothing.
		ArrayList<JobsStore.Job> lstJobs = jobsStore.getJobs(_lRowID);
		
		// If we can't find any others, create just our job entry
		if (lstJobs.isEmpty()) {
			JobsStore.Job Job = new JobsStore.Job();
			Job.RowId = _lRowID;
			lstJobs.add(Job);
		}
		
		// Reset so that showing charges again does not add to the previous rows and totals.
		((TableLayout) findViewById(R.id.tblPartsUsed)).removeAllViews();
		_bdNetTotal = 0;
		_bdVATTotal = 0;
		// Seeds the totals with the call-out charge. A charge of 50.00 at a VAT rate of 20 gives
		// net 50.0 and VAT (50.0 / 100) * 20 = 10.0.
		if (_SelectedCharge != null) {
			_bdNetTotal = _SelectedCharge.getValue().doubleValue();
			_bdVATTotal = (_SelectedCharge.getValue().doubleValue() / 100.0d) * _SelectedCharge.getVATRate();
		}
		
		for (JobsStore.Job Job : lstJobs) {

			// An inner join of parts, products and VAT rates, so a part whose product or VAT code
			// has no match produces no row.
			String strSQL = "SELECT" +
					" PartsUsed.ProductCode," +
					" PartsUsed.QuantityUsed," +
					" Products.Description," +
					" Products.MaintenancePrice," +
					" vatrates.Rate " +
					" FROM PartsUsed, Products , vatrates" +
					" WHERE PartsUsed.ProductCode = Products.ProductCode " +
					"  AND vatrates.Code = Products.VATRateCode " +
					" AND PartsUsed.JobNumber = ?";
						
			Cursor structCursor = MBSDBHelper.executeSQL(strSQL, new String[] { Long.toString(Job.RowId) }, this);
			PopulatePartsUsedTable(structCursor, Job);
			// Each job's cursor is closed before the next job is queried.
			MBSCursorHelper.closeCursor(structCursor);
		}
		
		// Totals are kept as doubles and converted to MBSCurrency only for display.
		MBSCurrency bdNetTotal = new MBSCurrency(_bdNetTotal);
		MBSCurrency bdVATTotal = new MBSCurrency(_bdVATTotal);
		MBSCurrency bdTotal = new MBSCurrency((_bdNetTotal + _bdVATTotal));
		
		((TextView) findViewById(R.id.lblNetTotalValue)).setText(MBSCurrency.toFormattedString(bdNetTotal));
		((TextView) findViewById(R.id.lblTotalVATValue)).setText(MBSCurrency.toFormattedString(bdVATTotal));
		_lblTotalValue.setText(MBSCurrency.toFormattedString(bdTotal));
	}

	/**
	 * Adds one table row per part in the cursor and adds each line into the shared totals. It does
	 * nothing if the cursor is not open.
	 */
	private void PopulatePartsUsedTable(Cursor pucsrStructure, JobsStore.Job Job) {
		if (MBSCursorHelper.cursorOpen(pucsrStructure)) {
			
			TableLayout tblPartsUsed = (TableLayout) findViewById(R.id.tblPartsUsed);
			
			pucsrStructure.moveToFirst();
	
			while (pucsrStructure.isAfterLast() == false) {
				int iQuantityUsed = MBSCursorHelper.getInt(pucsrStructure, "QuantityUsed");
				String strDescription = MBSCursorHelper.getString(pucsrStructure, "Description");
				double dMaintenancePrice = MBSCursorHelper.getDouble(pucsrStructure, "MaintenancePrice");
				double dVATRate = MBSCursorHelper.getDouble(pucsrStructure, "Rate");
				
				// A maintenance price of 12.5 with quantity 2 gives a line of 25.0; at rate 20 it
				// adds 5.0 to the VAT total.
				double dBigDecLineTotal = dMaintenancePrice * iQuantityUsed;
				
				_bdNetTotal += dBigDecLineTotal;
				_bdVATTotal += (dBigDecLineTotal / 100.0d) * dVATRate;
	
				String strDescid = iQuantityUsed + " * " + strDescription;
				
				// Lines from jobs other than the current one are prefixed with that job's key in
				// brackets, so the table shows which job each part came from.
				if (Job.RowId != _lRowID)
				{
					strDescid = "[" + Job.getJobKey() + "] " + strDescid;
				}
				
				MBSCurrency CallCharge = new MBSCurrency(dBigDecLineTotal);
				createProductRow(tblPartsUsed, strDescid, CallCharge);
	
				pucsrStructure.moveToNext();
			}
		}
	}

	/**
	 * Adds a row for a part/product to the table.
	 * 
	 * @param pTblParts
	 *            Table layout that will store the row.
	 * @param strDescid
	 *            Description for the part.
	 * @param bdVal
	 *            Value for the part.
	 */
	private void createProductRow(final TableLayout pTblParts, final String strDescid, final BigDecimal bdVal)
	{
		// Each row holds a RelativeLayout with the price pinned right and the description placed
		// to its left, wrapping to at most two lines so it does not run under the price.
		final TableRow Row = new TableRow(this);
		Row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		pTblParts.addView(Row);
		final RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
		Row.addView(rl);
		final TextView tv = new TextView(this);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		rl.addView(tv);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tv.setLayoutParams(layoutparams);
		// The id lets the description's LEFT_OF rule find the price view. Every row reuses the
		// same id, but each rule resolves only among siblings in its own RelativeLayout.
		tv.setId(R.id.CallChargePriceID);
		
		final TextView descid = new TextView(this);
		descid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		descid.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		descid.setMaxLines(2);
		rl.addView(descid);
		RelativeLayout.LayoutParams layoutparams2 = (RelativeLayout.LayoutParams) descid.getLayoutParams();
		layoutparams2.addRule(RelativeLayout.LEFT_OF, tv.getId());
		layoutparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		descid.setLayoutParams(layoutparams2);
		descid.setText(strDescid);
		tv.setText(MBSCurrency.toFormattedString(bdVal));
	}

	@Override
	public boolean checkFormEnabled()
	{
		// Picking values from combo box, no editing allowed
		return false;
	}

	@Override
	protected void enableForm(boolean enable)
	{}

	@Override
	protected void onStart()
	{
		setCallNo();
		super.onStart();
	}
	
	private void setCallNo()
	{
		// The call number label is left unchanged when no job item is available.
		if (_jobDB != null)
			_lblCallNo.setText(Long.toString(_jobDB.getCallNo()) + "/" + Long.toString(_jobDB.getCallActionNo()));		
	}
	
	/**
	 * A spinner entry holding a call-out charge and its VAT code. Its VAT rate stays 0.0 until the
	 * loader started in the constructor finishes. It is an inner class because it uses the
	 * activity's loader manager, finds views and reads the selected-charge field.
	 */
	public class CallCharge extends MBSSpinnerItem implements Serializable, LoaderManager.LoaderCallbacks<Cursor>
	{
		private static final long serialVersionUID = -559333479203602403L;
		
		private final MBSCurrency Value;
		private final int VATCode;
		private double VATRate;

		public CallCharge(String strCode, String strDescription, MBSCurrency Value, int VATCode)
		{
			super(strCode, strDescription);
			this.Value = Value;
			this.VATCode = VATCode;
			
			Random rand = new java.util.Random(); 
			// A random loader id is drawn for each charge, so the two charges normally run
			// separate VAT-rate loaders rather than sharing one id.
			getSupportLoaderManager().initLoader(rand.nextInt(), null, this);
		}
		
		public String getValueAsString()
		{
			return this.Value.toFormattedString();
		}
		
		public MBSCurrency getValue()
		{
			return this.Value;
		}
		
		public double getVATRate()
		{
			return this.VATRate;
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			Uri Uri = DataModule.VATCodes.URI;
			
			String[] projection = new String[] { "Rate" };
			
			String selection = "Code = ?";
			
			// Looks up the single Rate column of the VAT code row matching this charge's code.
			String[] selectionArgs = new String[] { Integer.toString(this.VATCode) };

			CursorLoader Loader = new CursorLoader(DisplayCallCharges.this, Uri, projection, selection, selectionArgs, null);
			
			return Loader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
		{
			if (MBSCursorHelper.cursorOpen(cursor))
			{
				cursor.moveToFirst();
				
				// Only the change in rate is applied to the VAT total. Going from 0.0 to 20 on a
				// 50.00 charge adds (50.0 / 100) * 20 = 10.0, which avoids rebuilding the table.
				double dOldRate = this.VATRate;
				this.VATRate = MBSCursorHelper.getDouble(cursor, "Rate");
				
				// A charge already shown has its VAT and grand totals brought up to date.
				if (_SelectedCharge == this)
				{
					_bdVATTotal += (this.Value.doubleValue() / 100.0d) * (this.VATRate - dOldRate);
					((TextView) findViewById(R.id.lblTotalVATValue)).setText(MBSCurrency.toFormattedString(new MBSCurrency(_bdVATTotal)));
					_lblTotalValue.setText(MBSCurrency.toFormattedString(new MBSCurrency(_bdNetTotal + _bdVATTotal)));
				}
			}			
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			/* Do-Nothing */			
		}
	}
	
	/** Call Charge Codes **/
	private final static String IN_HOURS_CODE    = "IH";
	private final static String OOH_CODE    	 = "OOH";
	
	private final static String IN_HOURS_DESCRIPTION  = "In Hours Call Out Charge";
	private final static String OOH_DESCRIPTION     	 = "Out Of Hours Call Out Code";
	/**
	 * Column order here has no effect on fillData, which reads each value by column name.
	 */
	private final String[] _lstConfigCols = new String[]{"InHoursCallOutCharge", "InHoursCallOutVATCode", "OOHCallOutCharge", "OOHCallOutVATCode"};
	
	/**
	 * The configuration cursor's first row yields exactly two charges, in-hours then out-of-hours;
	 * that order is what the saved spinner position refers to.
	 */
	@Override
	public void fillData(int loaderID, Cursor c)
	{
		if (loaderID == LOADER_CONFIG)
		{
			if (MBSCursorHelper.cursorOpen(c))
			{
				c.moveToFirst();
				
				ArrayList<IMBSSpinnerItem> lstItems = new ArrayList<IMBSSpinnerItem>();
				
				// Load the Codes		
				MBSCurrency moInHoursValue = MBSCursorHelper.getCurrency(c, "InHoursCallOutCharge");
				int moInHoursVATCode = MBSCursorHelper.getInt(c, "InHoursCallOutVATCode"); 
				MBSCurrency moOOHValue = MBSCursorHelper.getCurrency(c, "OOHCallOutCharge");
				int moOOHVATCode = MBSCursorHelper.getInt(c, "OOHCallOutVATCode");
				
				lstItems.add(new CallCharge(IN_HOURS_CODE, IN_HOURS_DESCRIPTION, moInHoursValue, moInHoursVATCode));
				lstItems.add(new CallCharge(OOH_CODE, OOH_DESCRIPTION, moOOHValue, moOOHVATCode));
				
				_spnSelectCharge.setData(lstItems);
				
				// A charge saved before a restart is shown again at its saved position.
				if (_iSavedCharge >= 0 && _iSavedCharge < lstItems.size())
				{
					_spnSelectCharge.setSelection(_iSavedCharge);
					_iSavedCharge = -1;
				}
			}	
		}
		else if (loaderID == LOADER_PARTSUSED)
		{
			/** Call the populate method **/
			PopulatePartsUsedTable();
		}
	}
	
	/**
	 * A null charge returns to the selection view; any other charge fills the labels and rebuilds
	 * the table before the display view is shown.
	 */
	public void ShowCharges(CallCharge Charge)
	{
		_SelectedCharge = Charge;
		
		if (Charge != null)
		{
			_lblCallChargeDesc.setText(Charge.getDescription());
			_lblCallChargeValue.setText(Charge.getValueAsString());
						
			// Create / Show the table first
			fillData(LOADER_PARTSUSED, null);
			
			_SelectionView.setVisibility(View.GONE);
			_DisplayView.setVisibility(View.VISIBLE);
		}
		else
		{
			_SelectionView.setVisibility(View.VISIBLE);			
			_DisplayView.setVisibility(View.GONE);	
		}			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The saved position is -1 when no charge is selected, and onCreate accepts that.
		outState.putInt("Charge", _SelectedCharge == null ? -1 : _spnSelectCharge.getSelectedItemPosition());
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1)
	{
		// All other ids go to the base class, which builds the loader for LOADER_CONFIG and any
		// other ids.
		if (loaderId == LOADER_PARTSUSED)
			return null;
		else
			return super.onCreateLoader(loaderId, arg1);
	}
}
