/*
 * Hosts the errors, business-terms and signature screens for one job as embedded child activities,
 * and switches between them. onCreate reads the job row id, security flag, signature type and tab
 * type from the launch extras. Each show method starts its child with the same extras, makes that
 * child's window the content and records the current view. onResume shows the errors screen unless
 * returnToCurrentView set a flag, in which case the recorded view is shown again; a configuration
 * change sets that flag. A signature returned through onActivityResult is saved for the job.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.mbsobjects.IMBSTab;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.JobDBItem;

public class Error_Sig_Switcher extends ActivityGroup implements IErrorSigSwitcher, IMBSTab
{
	private enum CurrentView
	{
		Errors,
		Terms,
		Signature
	}
	
	/**
	 * Row id used when the launch extras carry no "_id".
	 */
	protected static final long ROWID_NOT_PASSED = -1000;
	protected long _lRowID = ROWID_NOT_PASSED;
	protected boolean _bEnableSecurity = true;
	
	/** Instance of job */
	protected JobDBItem _jobDB = null;
	
	protected SignatureTab.SignatureType _sigType;
	private CurrentView _currentView = null;
	protected MBSTabActivity.ITabType _tabType;
	
	/**
	 * Read and then cleared by onResume. It is saved with the instance state, so a restart can
	 * also return to the recorded view.
	 */
	private boolean _bReturnToCurrentView = false;

	public static class ExtraFields extends ViewJob.ExtraFields
	{
		public static final String SIGNATURE_TYPE = "Signature_Type";
	}

	/** Feilds to persist configuration state */
	private class SavedInstanceFields
	{
		private static final String CURRENTVIEW = "CurrentView";
		private static final String RETURNTOCURRENTVIEW = "ReturnToCurrentView";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			_lRowID = extras.getLong("_id", ROWID_NOT_PASSED);
			_bEnableSecurity = extras.getBoolean("Enable_SecurityFields", true);
			if (extras.containsKey(ExtraFields.SIGNATURE_TYPE))
				_sigType = (SignatureTab.SignatureType) extras.get(ExtraFields.SIGNATURE_TYPE); 
			setTabType(extras);
			// The job item is created only when extras exist; proceedFromErrors reads it when the
			// signature type is Customer.
			_jobDB = new JobDBItem(this, this._lRowID);

		}
		if (savedInstanceState != null)
		{
			// The saved view is only recorded here; it is shown on a later resume only if the
			// return flag was also saved as true.
			this._currentView = (CurrentView) savedInstanceState.get(SavedInstanceFields.CURRENTVIEW);
			this._bReturnToCurrentView = savedInstanceState.getBoolean(SavedInstanceFields.RETURNTOCURRENTVIEW, false);
		}
	}
	
	/**
	 * No view recorded yet falls back to the errors screen.
	 */
	private void showCurrentView()
	{
		if (this._currentView != null)
		{
			switch (this._currentView)
			{
				case Errors:
				{
					this.showErrorsTab();
					break;
				}
				
				case Terms:
				{
					this.showBusinessTerms();
					break;
				}
				
				case Signature:
				{
					this.showSigView();
					break;
				}
			}
		}
		else
		{
			this.showErrorsTab();	
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable(SavedInstanceFields.CURRENTVIEW, this._currentView);
		outState.putBoolean(SavedInstanceFields.RETURNTOCURRENTVIEW, this._bReturnToCurrentView);
				
		super.onSaveInstanceState(outState);
	}
	
	public void showErrorsTab()
	{
		Intent intent = createIntentWithExtras(ErrorsTab.class);
		// The string is the local activity id, so starting it again reuses the child registered
		// under that id.
		final Window errorsWindow = getLocalActivityManager().startActivity("ErrorsTab", intent);
		setContentView(errorsWindow.getDecorView());
		this._currentView = CurrentView.Errors;
	}

	public void showSigView()
	{
		Intent intent = createIntentWithExtras(SignatureTab.class);
		final Window SignatureWindow = getLocalActivityManager().startActivity("SignatureTab", intent);
	    setContentView(SignatureWindow.getDecorView());
	    this._currentView = CurrentView.Signature;
	}

	public void showBusinessTerms()
	{
		Intent intent = createIntentWithExtras(ViewBusinessTerms.class);
		final Window termsWindow = getLocalActivityManager().startActivity("Business Terms", intent);
	    setContentView(termsWindow.getDecorView());
	    this._currentView = CurrentView.Terms;
	}
	
	@Override
	protected void onResume()
	{
		// Return to the previously shown view if that was requested
		if (_bReturnToCurrentView)
		{
			_bReturnToCurrentView = false;
			showCurrentView();
		}
		else
			// Otherwise always show the errors tab
			showErrorsTab();
		
		super.onResume();
	}
	
	private Intent createIntentWithExtras(Class<?> cls)
	{
		Intent intent = new Intent(this, cls);
		intent.putExtra("_id", _lRowID);
		intent.putExtra("Enable_SecurityFields", _bEnableSecurity);
		// The signature type is passed on even when it is null, that is, when the launch extras
		// did not include it.
		intent.putExtra(ExtraFields.SIGNATURE_TYPE, _sigType);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a successful signature request is handled; its IMAGE byte array is saved against
		// this job's row id and signature type.
		if ((requestCode == SignatureTab.REQ_GET_SIG) && (resultCode == RESULT_OK))
		{
			if (data != null)
			{
				final byte[] imageData = data.getByteArrayExtra("IMAGE");
				SignatureTab.saveSignature(this.getContentResolver(),
						this.getApplicationContext(), _lRowID, _sigType, imageData);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * For a customer signature, terms that are required but not yet accepted come first.
	 * Otherwise, and for every other signature type, the signature view follows the errors screen
	 * directly.
	 */
	public void proceedFromErrors()
	{
		if (_sigType == SignatureTab.SignatureType.Customer)
		{
			if (_jobDB.isTermsRequired() && !_jobDB.isTermsAccepted())
			{
				showBusinessTerms();
			}
			else
			{
				showSigView();
			}
		}
		else
		{
			showSigView();
		}
	}

	@Override
	public void setTabType(Bundle pExtras)
	{
		if (pExtras.containsKey("TabType"))
			_tabType = (MBSTabActivity.ITabType) pExtras.get("TabType");
	}
	
	@Override
	public MBSTabActivity.ITabType getTabType()
	{
		return _tabType;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Sets the return flag, so the next onResume shows the recorded view again instead of the
		// errors screen.
		returnToCurrentView();
		
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void returnToCurrentView()
	{
		this._bReturnToCurrentView = true;		
	}


}
