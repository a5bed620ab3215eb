/*
 * Static helpers with no shared state. They Base64-encode bitmaps and byte arrays, post or cancel
 * the new-job and timesheet notifications through OnCallNotifications, and read the build time
 * from the classes.dex entry of the installed APK. They also remove repeated items from a menu.
 */
package com.evtator.oncall;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.Menu;

import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.logging.ErrorHandling;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class OnCallLib {
	public static String BitmapToBase64String(Bitmap bitmapImage)
	{
		String strReturn = "";
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// JPEG at quality 100. NO_WRAP gives a single line with no line breaks. Any exception
			// is logged and returns "".
			bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byte[] b = baos.toByteArray();
			strReturn = Base64.encodeToString(b, Base64.NO_WRAP);
		}
		catch (Exception ex)
		{
			ErrorHandling.LogError("Error converting bitmap to Base64 [" + ex.getMessage() + "]");
		}
		return strReturn;
	}
	public static String ByteArrayToBase64String(byte[] buffer)
	{
		String strReturn = "";
		try
		{
			// Same NO_WRAP encoding. A failure is logged and returns "" rather than throwing.
			strReturn = Base64.encodeToString(buffer, Base64.NO_WRAP);
		}
		catch (Exception ex)
		{
			ErrorHandling.LogError("Error converting byte array to Base64 [" + ex.getMessage() + "]");
		}
		return strReturn;
	}
	public static void displayNewJobNotification(Context context, int iNoOfNewJobs) {
		// For example 3 gives "3 New OnCall Job(s)", used as both body and ticker. Posting again
		// with the same fixed id replaces the earlier notification.
		String strTitle =  Integer.toString(iNoOfNewJobs) + " New OnCall Job(s)";
		OnCallNotifications.sendNotification(context,
			GlobalApplication.NOTIFICATION_ID_NEWJOB,
			R.drawable.newjob,
			"OnCall Notification"
			,strTitle
			,strTitle
			,false
			, OnCallNotifications.NotificationChannels.JobAlert);
	}
	public static void displayTimeSheetNotification(Context context, int iNoOfRecords) {
		String strTitle =  "TimeSheets Require Attention";
		// Uses its own fixed id and the TimeSheetAlert channel, so it does not replace the new-job
		// notification.
		OnCallNotifications.sendNotification(context,
			GlobalApplication.NOTIFICATION_ID_NEWTIMESHEET,
			R.drawable.newjob,
			"OnCall TimeSheets"
			,strTitle
			,strTitle
			,false
				, OnCallNotifications.NotificationChannels.TimeSheetAlert
			);
	}
	public static void cancelNotification(Context context, int notificationId){
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notificationId);
	}

	public static CharSequence getBuiltDateTime(Context ctx) {
		long lTime	= 0;
		String strReturn 	= "Unknown";
		try
		{
			// The build time is the timestamp of the classes.dex entry inside the installed APK.
			// It is formatted with DateFormat's default short date-time style. Any failure returns
			// "Unknown".
			ApplicationInfo		ai  = ctx.getPackageManager().getApplicationInfo( ctx.getPackageName(), 0);
			ZipFile 			zf  = new ZipFile( ai.sourceDir );
			ZipEntry			ze  = zf.getEntry( "classes.dex" );
			lTime 					= ze.getTime();
			DateFormat sFormat = SimpleDateFormat.getInstance();
			strReturn = sFormat.format(new Date(lTime));
			zf.close();
		}
		catch (Exception ex)
		{
			
		}
		return strReturn;
	}
	public static String getBuiltYear(Context ctx) {
		long lTime	= 0;
		String strReturn 	= "Unknown";
		int iBuiltYear = 0;
		try
		{
			ApplicationInfo		ai  = ctx.getPackageManager().getApplicationInfo( ctx.getPackageName(), 0);
			ZipFile 			zf  = new ZipFile( ai.sourceDir );
			ZipEntry			ze  = zf.getEntry( "classes.dex" );
			lTime 					= ze.getTime();
			// Same lookup as getBuiltDateTime, reduced to the year through MBSDateTime; returns
			// "Unknown" on failure.
			iBuiltYear 				= 	new MBSDateTime(lTime).year();
			strReturn 				= 	Integer.toString(iBuiltYear);
			zf.close();
		}
		catch (Exception ex)
		{
			
		}
		return strReturn;
	}
	/**
	 * The first pass lists an id once for each occurrence after its first, so an id seen three
	 * times is listed twice and removeItem is called twice for it. Removal waits until the scan
	 * ends, so indices do not shift during the loop. A null menu is returned unchanged.
	 */
	public static Menu RemoveDuplicateMenuItems( Menu menu )
	{
		if (menu != null)
		{
			List<Integer>	itemIDsFound 	= new ArrayList<Integer>();
			List<Integer>	itemIDsDups 	= new ArrayList<Integer>();
			
			for (int mId = 0; mId < menu.size(); mId++)
			{
				int itemId = menu.getItem(mId).getItemId();
				if (itemIDsFound.contains(itemId))
				{
					itemIDsDups.add(itemId);
				}
				else
				{
					itemIDsFound.add(itemId);
				}
			}
			for (int dId = 0; dId < itemIDsDups.size(); dId++)
			{
				int duplicateId = itemIDsDups.get(dId);
				menu.removeItem(duplicateId);
			}
		}
		return menu;
	}
}
