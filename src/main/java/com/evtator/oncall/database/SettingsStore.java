/*
 * Reads the engineer code from the default shared preferences. The preference key comes from the
 * Options_EngineerCode string resource, and an empty string is returned when nothing is stored.
 */
package com.evtator.oncall.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.evtator.oncall.R;

public class SettingsStore 
{
	Context mContext;
	Resources mResources;	
	
	public SettingsStore( Context context, Resources resources )
	{
		mContext = context;
		mResources = resources;
	}
	
	public String getEngineer()
	{
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( mContext );		                
        return prefs.getString(mResources.getString( R.string.Options_EngineerCode), "" );
	}	
}
