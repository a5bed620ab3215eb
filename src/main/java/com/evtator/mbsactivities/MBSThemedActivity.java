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
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A theme only takes effect when set before super.onCreate builds the window.
        setTheme(MBSThemeHelper.getThemeFromPrefs(this));

        super.onCreate(savedInstanceState);
    }

    /**
     * Screens name the root view of their layout here. Nothing reads it, so it is not kept.
     */
    protected void setRootView(int iRootViewID)
    {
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
