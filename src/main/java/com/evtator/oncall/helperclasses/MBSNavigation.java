/*
 * Starts map navigation to a job's site, using the postcode stored for that job. navigateToSite
 * reads the Postcode column for the job row. If it is empty, the user gets an OK-only alert and
 * nothing else happens; otherwise a geo query URI goes to attemptNavigation. attemptNavigation
 * switches the URI to the google.navigation scheme when the maps process is the only handler for
 * the view intent, then starts the activity. If no activity can handle it, the user is alerted.
 */
package com.evtator.oncall.helperclasses;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.logging.ErrorHandling;

import java.util.List;

public class MBSNavigation {
	private final long _lJobRowID;
	/**
	 * Projection for fetchJob, so the job cursor carries only the Postcode column that
	 * navigateToSite reads.
	 */
	private final String[] _lstCols = new String[] {"Postcode"};
	private final Context _context;

	public MBSNavigation(Context context, long lJobRowID)
	{
		_lJobRowID = lJobRowID;
		_context = context;
	}

	public void navigateToSite() {
		Uri uri = null;

		Cursor cJob = MBSDBHelper.fetchJob(_context.getContentResolver(), _lstCols, _lJobRowID);
		String strPostcode = MBSCursorHelper.getString(cJob, "Postcode");
		if (strPostcode.equals("")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
			alert.setTitle("Confirm Postcode");
			alert.setMessage("The address for this job does not contain a postcode.  Navigation cannot continue.");

			alert.setPositiveButton("OK", null);
			alert.show();
		}
		else {
			uri = Uri.parse("geo://" + "?q=" + strPostcode);
		}
		// Closed on both branches, before any activity is launched, so the cursor does not outlive
		// this call.
		cJob.close();

		if (uri != null) {
			attemptNavigation(uri);
		}
	}

	private boolean onlyGoogleMapsAvailable(Intent intent) {
		List<ResolveInfo> appList = _context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// With zero handlers, or more than one, the plain geo intent is kept and the system picks
		// the handler.
		if (appList.size() != 1 )
			return false;

		if (!appList.get(0).activityInfo.processName.equalsIgnoreCase("com.google.android.apps.maps"))
			return false;

		return true;
	}

	private void attemptNavigation(Uri uri){
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (onlyGoogleMapsAvailable(intent)) {
			Uri googleMapURI = Uri.parse(uri.toString().replace("geo:", "google.navigation:"));
			intent = new Intent(Intent.ACTION_VIEW, googleMapURI);
		}

		try {
			_context.startActivity(intent);
		} catch (ActivityNotFoundException e){
			AlertDialog.Builder alert = new AlertDialog.Builder(_context);
			alert.setMessage("Google Navigation can not be found on the device, please check that it is installed and try again.");

			alert.setPositiveButton("OK", null);
			alert.show();
		} catch (Exception e) {
			ErrorHandling.LogException(_context, e);
		}
	}
}
