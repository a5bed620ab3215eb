/*
 * Maps the theme name saved in the app's default shared preferences to a style resource id.
 */
package com.evtator.themes;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evtator.oncall.R;

import java.security.InvalidParameterException;

public class MBSThemeHelper {

    /**
     * A missing preference falls back to "Light", and matching ignores case, so "dark" yields the
     * dark style.
     */
    public static int getThemeFromPrefs(Context context) {

        // Retrieve the Theme from Prefs
        String theTheme = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getResources().getString( R.string.Options_Appearance_Theme),
                "Light");

        // Figure out the appropriate Theme to set
        if (theTheme.equalsIgnoreCase("Light")) {

            return R.style.AppTheme_Light;

        } else if (theTheme.equalsIgnoreCase("Dark")) {

            return R.style.AppTheme_Dark;

        } else {

            // Any other stored value, such as "Blue", throws instead of falling back to a default.
            throw new InvalidParameterException("Unhandled Theme [" + theTheme + "] in MBSThemeHelper.getThemeFromPrefs()");

        }

    }
}
