package com.evtator.mbsactivities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.InputFilter;
import android.text.InputType;

import com.evtator.oncall.GlobalApplication;
import com.evtator.themes.MBSThemeHelper;

import java.util.Arrays;

/**
 * Base of the settings screens: themed like the other screens, and each text or list setting shows
 * its current value as its summary. Subclasses call Initialise() once every preference is on the
 * screen.
 */
abstract public class MBSPreferenceActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // A theme only takes effect when set before super.onCreate builds the window.
        setTheme(MBSThemeHelper.getThemeFromPrefs(this));

        super.onCreate(savedInstanceState);
    }

    /**
     * Fills in every summary and starts listening for changes. The listener goes on the screen's
     * own preferences file, which need not be the default one (ViewMenu uses "View_Prefs").
     */
    protected void Initialise()
    {
        setSummaries(getPreferenceScreen());

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    private void setSummaries(PreferenceGroup group)
    {
        for (int iPref = 0; iPref < group.getPreferenceCount(); iPref++)
        {
            Preference pref = group.getPreference(iPref);

            if (pref instanceof PreferenceGroup)
            {
                setSummaries((PreferenceGroup) pref);
            }
            else
            {
                setSummary(pref);
            }
        }
    }

    /**
     * Text settings show their text, password ones as stars; list settings show the chosen entry.
     * Other kinds keep their summary.
     */
    private void setSummary(Preference pref)
    {
        if (pref instanceof EditTextPreference)
        {
            EditTextPreference etp = (EditTextPreference) pref;
            String strText = etp.getText();

            if ((strText != null) && ((etp.getEditText().getInputType() & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD))
            {
                strText = strText.replaceAll(".", "*");
            }

            etp.setSummary(strText);
        }
        else if (pref instanceof ListPreference)
        {
            pref.setSummary(((ListPreference) pref).getEntry());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        Preference pref = findPreference(key);

        if (pref != null)
        {
            setSummary(pref);
        }
    }

    protected void setLength(EditTextPreference pref, int iMaxLength)
    {
        addFilter(pref, new InputFilter.LengthFilter(iMaxLength));
    }

    protected void forceUpperCase(EditTextPreference pref)
    {
        addFilter(pref, new InputFilter.AllCaps());
    }

    protected void setInputType(EditTextPreference pref, int iInputType)
    {
        pref.getEditText().setInputType(iInputType);
    }

    /**
     * Adds to the filters already on the field, so setLength and forceUpperCase can be combined.
     */
    private void addFilter(EditTextPreference pref, InputFilter filter)
    {
        InputFilter[] oldFilters = pref.getEditText().getFilters();
        InputFilter[] newFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);

        newFilters[oldFilters.length] = filter;

        pref.getEditText().setFilters(newFilters);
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

    @Override
    protected void onDestroy()
    {
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }
}
