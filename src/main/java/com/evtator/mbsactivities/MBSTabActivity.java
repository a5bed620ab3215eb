package com.evtator.mbsactivities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.evtator.mbsobjects.IMBSTab;
import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorData;
import com.evtator.themes.MBSThemeHelper;

import java.io.Serializable;

/**
 * Base of the tabbed screens. Subclasses lay out the screen in setContentView() and add their tabs
 * in createTabs(); each tab activity carries its ITabType in the "TabType" extra, which is how a
 * tab is found again. An ErrorData in the intent opens the tab it names.
 */
abstract public class MBSTabActivity extends TabActivity
{
    /**
     * Marks the tab kinds of a screen, usually an enum. Serializable because it travels in intent
     * extras and inside ErrorData.
     */
    public interface ITabType extends Serializable
    {
    }

    public static class ExtraFields
    {
        public static final String ERROR = "Error";
    }

    protected TabHost _tabHost;
    protected Bundle _extras;

    /**
     * Sets the layout, which must hold the TabHost. _extras is already set when this runs.
     */
    protected abstract void setContentView();

    protected abstract void createTabs();

    public static Intent createIntent(Context context, Class<?> activity, ErrorData error)
    {
        Intent intent = new Intent(context, activity);

        intent.putExtra(ExtraFields.ERROR, error);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A theme only takes effect when set before super.onCreate builds the window.
        setTheme(MBSThemeHelper.getThemeFromPrefs(this));

        super.onCreate(savedInstanceState);

        _extras = getIntent().getExtras();

        setContentView();

        _tabHost = getTabHost();

        // A tab activity is created when its tab is first shown; it learns its tab number here so
        // that a failed save on pause can ask for its tab back (preventSwitch).
        _tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String strTabID)
            {
                Activity tab = getCurrentActivity();

                if (tab instanceof MBSFragmentActivity)
                {
                    ((MBSFragmentActivity) tab).setTabNo(_tabHost.getCurrentTab());
                }
            }
        });

        createTabs();

        if (savedInstanceState == null && (_extras != null) && (_extras.getSerializable(ExtraFields.ERROR) != null))
        {
            launchErrorTab((ErrorData) _extras.getSerializable(ExtraFields.ERROR));
        }
    }

    /**
     * Shows the first tab whose activity reports tabType. Tab activities only exist once shown, so
     * the tabs are shown in turn until it is found; when none matches, the tab shown before stays.
     */
    public boolean setCurrentTabByType(ITabType tabType)
    {
        int iStartTab = _tabHost.getCurrentTab();

        for (int iTab = 0; iTab < _tabHost.getTabWidget().getTabCount(); iTab++)
        {
            _tabHost.setCurrentTab(iTab);

            Activity tab = getCurrentActivity();

            if ((tab instanceof IMBSTab) && (((IMBSTab) tab).getTabType() == tabType))
            {
                return true;
            }
        }

        _tabHost.setCurrentTab(iStartTab);

        return false;
    }

    public void launchErrorTab(ErrorData error)
    {
        setCurrentTabByType(error.getTabToLaunch());
    }

    /**
     * Called from the onPause of the tab being left, while the tab host is still switching, so the
     * switch back runs once that switch has finished. A tab number of -1 (never set) is ignored by
     * the tab host.
     */
    public void preventSwitch(final int iTabNo)
    {
        _tabHost.post(new Runnable()
        {
            @Override
            public void run()
            {
                _tabHost.setCurrentTab(iTabNo);
            }
        });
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
