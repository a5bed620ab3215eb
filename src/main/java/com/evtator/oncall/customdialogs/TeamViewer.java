/*
 * Dialog that shows each installed launcher activity passing the package filter in
 * validTeamViewerApplication as a button, plus a download button. The constructor inflates the
 * layout, wires the download button, then scans launcher activities. Each accepted activity
 * becomes a button whose tag holds its ResolveInfo, so its click starts that exact activity in a
 * new task. If none pass, the no-apps label is shown. The download button opens a store search and
 * falls back to an error dialog when no handler exists.
 */
package com.evtator.oncall.customdialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtator.oncall.R;

import java.security.InvalidParameterException;
import java.util.List;

public class TeamViewer extends AlertDialog implements View.OnClickListener
{
	/**
	 * These package names are rejected even though they contain the filter word; they are compared
	 * ignoring case.
	 */
	private static final String[] _lstInvalid = {"com.teamviewer.teamviewer.market.mobile","com.teamviewer.meeting.market.mobile"};
	
	private Button _btnDownload;
	private LinearLayout _layoutTeamViewerApps;
	private TextView _lblNoApps;
	
	public TeamViewer(Context context)
	{
		super(context);
		
		LayoutInflater layoutInflater = this.getLayoutInflater();
		View parentView = layoutInflater.inflate(R.layout.teamviewer, null);
		this.setView(parentView, 10, 10, 10, 10);

		_layoutTeamViewerApps = (LinearLayout) parentView.findViewById(R.id.layoutTeamViewerApps);
		_lblNoApps = (TextView) parentView.findViewById(R.id.lblNoValidApps);
		_btnDownload = (Button) parentView.findViewById(R.id.btnDownload);
		_btnDownload.setOnClickListener(this);
		findTeamViewerApps();
	}
	
	private void findTeamViewerApps()
	{
		try
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			PackageManager pm = this.getContext().getPackageManager();
			// This lists every activity that answers MAIN/LAUNCHER, so an app with several
			// launcher activities gets one button per activity.
			List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
			boolean bValidAppFound = false;
			for(ResolveInfo app : pkgAppsList)
			{
				if(validTeamViewerApplication(app.activityInfo.packageName))
				{
					addAppButton(app);
					bValidAppFound = true;
				}
			}
			
			if(!bValidAppFound)
				_lblNoApps.setVisibility(View.VISIBLE);
		}
		catch(android.content.ActivityNotFoundException anfe)
		{
			Toast.makeText(this.getContext(), "There was a problem loading the application: ", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void addAppButton(ResolveInfo info)
	{
		Drawable d = info.activityInfo.applicationInfo.loadIcon(this.getContext().getPackageManager());
		Button b1 = new Button(this.getContext());
		
		b1.setText(getApplicationLabel(info.activityInfo.packageName));
		b1.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
		// The tag carries the ResolveInfo to the shared listener, which reads the package and
		// activity name from it.
		b1.setTag(info);
		
		b1.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				ResolveInfo info = (ResolveInfo) v.getTag();
				launchApplication(info.activityInfo.packageName, info.activityInfo.name);
			}
		});
		_layoutTeamViewerApps.addView(b1);
	}
	
	private String getApplicationLabel(String pkgName)
	{
		ApplicationInfo ai;
		String applicationName = "";
		try
		{
			ai = this.getContext().getPackageManager().getApplicationInfo(pkgName, 0);
			// If the lookup fails the label stays empty, so the button shows only its icon.
			applicationName = (String) getContext().getPackageManager().getApplicationLabel(ai);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return applicationName;
	}
	
	private void launchApplication(String packageName, String className)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		intent.setComponent(new ComponentName(packageName, className));
		// NEW_TASK is set because the activity is started from the dialog's Context, which need
		// not be an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		this.getContext().startActivity(intent);
	}
	
	public boolean validTeamViewerApplication(String pkgname)
	{
		boolean bValidApplication = false;
		// Example: a package whose lowercase name contains the word and equals neither excluded
		// entry returns true, one equal to an _lstInvalid entry returns false, and any name
		// without the word returns false.
		String strPackageName = pkgname.toLowerCase();
		if(strPackageName.contains("teamviewer"))
		{
			boolean bMatchFound = false;
			// The loop stops at the first excluded match.
			for (int i=0; i<_lstInvalid.length && !bMatchFound; i++)
			{
				bMatchFound = strPackageName.equalsIgnoreCase(_lstInvalid[i]);
			}
			
			if (!bMatchFound)
				bValidApplication = true;
		}
		
		return bValidApplication;
	}
	
	private void downloadTeamViewerApp()
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://search?q=pub:TeamViewer"));
			this.getContext().startActivity(intent);
		}
		catch(android.content.ActivityNotFoundException anfe)
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Google play store can not be found on this device,Please check that it is installed and try again.");
			alertDialog.setPositiveButton("OK",null);
			alertDialog.show();
		}
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnDownload:
				downloadTeamViewerApp();
			break;
			
			default:
				// Only btnDownload registers this listener, because app buttons use their own
				// anonymous listener, so any other view reaching here throws.
				throw new InvalidParameterException("An unhandled view [" + v.toString() + "] in onClick().");
		}
	}
}
