package com.evtator.mbsactivities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evtator.oncall.GlobalApplication;
import com.evtator.themes.MBSThemeHelper;

/**
 * Base of the app's screens. It applies the theme chosen in the options before the window is
 * built, and tells GlobalApplication whether a screen is showing (BootReceiver reads it).
 */
abstract public class MBSThemedActivity extends FragmentActivity
{
    private int _iRootViewID;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A theme only takes effect when set before super.onCreate builds the window.
        setTheme(MBSThemeHelper.getThemeFromPrefs(this));

        super.onCreate(savedInstanceState);
    }

    /**
     * Remembers which view is the root of this screen's layout. PartsDetailActivity calls it
     * before setContentView, so only the id is kept, not the view.
     */
    protected void setRootView(int iRootViewID)
    {
        _iRootViewID = iRootViewID;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        GlobalApplication.activityResumed();
    }

    @Override
    protected void onPause()
    {
        GlobalApplication.activityPaused();

        super.onPause();
    }
}
