/*
 * Shows the validation errors and warnings that block taking one kind of job signature, and lets
 * the user continue only when no errors remain. onCreate binds the parent activity as the
 * IErrorSigSwitcher and reads the signature type from the extras. onResume then reruns the
 * matching JobValidationUnit check and either fills the list or hands control straight back
 * through proceedFromErrors. Tapping a row opens that error's own tab through the grandparent
 * MBSTabActivity.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSFragmentActivity_NoSave;
import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.oncall.R;
import com.evtator.oncall.tabs.errors_sig_terms.errors.JobValidationUnit;

import java.security.InvalidParameterException;

public class ErrorsTab extends MBSFragmentActivity_NoSave    
                       implements AdapterView.OnItemClickListener
{
	private SignatureTab.SignatureType _sigType;
	private IErrorSigSwitcher _interface = null;
	private ErrorList _lstErrorData;
	private ListView _lvErrors;
	
	public static class ExtraFields extends Error_Sig_Switcher.ExtraFields
	{}
	
	@Override
	protected void onCreate(Bundle b)
	{
		super.onCreate(b);
		
		setContentView(R.layout.errors_tab);
		setRootView( R.id.ErrorsTabRootView );
				
		try
		{
			// Casting here makes a wrong host fail at creation instead of at the first proceed
			// call.
			_interface = (IErrorSigSwitcher)getParent();
		}
		catch (ClassCastException e)
		{
			String s = getParent().toString() + " must implement " + IErrorSigSwitcher.class.toString();
			throw new ClassCastException(s);
		}
		
		// A missing type leaves this null, and the switch in onResume then throws a
		// NullPointerException.
		_sigType = (SignatureTab.SignatureType) _extras.get("Signature_Type");

		_lvErrors = (ListView) findViewById(R.id.lstErrros);
		_lvErrors.setOnItemClickListener(this);	
		
	}
	
	@Override
	protected void onResume() 
    {
    	super.onResume();
    	// The check reruns on every resume, so fixes made on other tabs show up when the user
    	// returns.
    	JobValidationUnit validationUnit = new JobValidationUnit(this, _lRowID);
    	switch (_sigType)
    	{
    	case Customer:
    		_lstErrorData = validationUnit.okToTakeCustomerSig();
    		break;
    		
    	case RiskAssessment:
    		_lstErrorData = validationUnit.okToTakeRiskSignature();
    		break;
    		
    	case Engineer:
    		_lstErrorData = validationUnit.okToTakeEngineerSignature();
    		break;
    		
    	default:
    		throw new InvalidParameterException("Unhandled SignatureType [" + _sigType.toString() +"] on ErrorsTab.onResume()");
    	}
    	
    	boolean jobIsSigned = _jobDB.isCustSigned();
    	// Once the customer has signed, the list is skipped even if errors or warnings remain.
    	if ( _lstErrorData.hasErrorsOrWarnings() && !jobIsSigned )
    	{
	    	ErrorData[] errors = _lstErrorData.getErrorandWarningsArray();
	    	ErrorRowAdapter adapter = new ErrorRowAdapter(this, R.layout.row_errors, errors);
			_lvErrors.setAdapter(adapter);
    	}
    	else
    		_interface.proceedFromErrors();
    }
	
	@Override
	public boolean checkFormEnabled() 
	{
		return false;
	}

	@Override
	protected void enableForm(boolean state) 
	{
		//Nothing to enable or disable on this tab.
	}

	@Override
	protected void fillData(int dataID, Cursor aCursor) 
	{
		//DO NOTHING, NO DATA TO FILL FOR THIS TAB
	}
	
	public void btnProceedClick(View btnProceed)
	{
		// Warnings alone never block proceeding; only errors do.
		if (_lstErrorData.hasErrors())
			Toast.makeText(this, "You must resolve all errors before proceeding", Toast.LENGTH_LONG).show();
		else
			_interface.proceedFromErrors();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		ErrorRowAdapter adapter = (ErrorRowAdapter) parent.getAdapter();
		ErrorData eData = adapter.getItem(position);
		// Only items owned by this job can be opened; the tab activity is reached two levels up.
		if ( eData.isOwner() )
			((MBSTabActivity)getParent().getParent()).launchErrorTab(eData);
		else
			Toast.makeText(this,"Unable To Navigate, This Item Belongs To Another Job.", Toast.LENGTH_LONG).show();
		
	}
}
