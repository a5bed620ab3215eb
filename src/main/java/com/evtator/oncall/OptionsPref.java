/*
 * Shows the app's settings screen from a preference XML and reports edited values back to the
 * calling activity through a result Intent. onCreate resolves the preference keys from string
 * resources and sets input rules on the engineer code and password fields. It then seeds
 * _intResult with the current text values and remembers the current retention days.
 * onSharedPreferenceChanged copies each accepted change into _intResult, and reverts a bad port
 * number or retention-days value to the last accepted one with a toast. getPortNo is a static
 * reader that returns a validated port, or -1.
 */
package com.evtator.oncall;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.Toast;

import com.evtator.mbsactivities.MBSPreferenceActivity;

public class OptionsPref extends MBSPreferenceActivity {

    private EditTextPreference _etpEngCode;
    private EditTextPreference _etpEngPassword;

    private String _strEngCodeKey;
    private String _strEngPwdKey;
    private String _strServerAddKey;
    private String _strServerPortKey;
    private String _strRetentionDaysKey;
    private String _strThemeKey;

    /**
     * Result sent back via setResult. It holds one extra per reported preference key, and also
     * records the last accepted port text that checkValidPortNo restores.
     */
    private Intent _intResult;

    /**
     * Retention days value restored when a new entry is rejected. It starts as the stored value,
     * or 14 if that does not parse.
     */
    private int _lastGoodRetentionVal;

    private static final int _MIN_PORT_NO = 1;
    private static final int _MAX_PORT_NO = 65535;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.options);

        Resources res = getResources();

        // These keys need to match the ones in /xml/options.xml
        _strEngCodeKey = res.getString(R.string.Options_EngineerCode);
        _strEngPwdKey = res.getString(R.string.Options_EngineerPassword);

        _strServerAddKey = res.getString(R.string.Options_ServerURL);
        _strServerPortKey = res.getString(R.string.Options_ServerPort);

        _strRetentionDaysKey = res.getString(R.string.Options_RetentionDays);
        _strThemeKey = res.getString(R.string.Options_Appearance_Theme);

        // Retrieve a reference to this preference screen.
        PreferenceScreen prefs = getPreferenceScreen();

        // Get the custom preference
        _etpEngCode = (EditTextPreference) prefs.findPreference(_strEngCodeKey);
        setLength(_etpEngCode, 4);
        forceUpperCase(_etpEngCode); // Force UpperCase

        _etpEngPassword = (EditTextPreference) prefs.findPreference(_strEngPwdKey);
        setInputType(_etpEngPassword, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // setFilters replaces the field's whole filter array, so the password box ends up with
        // AllCaps as its only filter while its input type hides the typed characters.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.AllCaps();
        _etpEngPassword.getEditText().setFilters(filters);

        Initialise();

        // Created after the keys are resolved and before getInitialVals, which reads the keys and
        // fills this Intent; reversing the order would dereference a null Intent.
        _intResult = new Intent();

        getInitialVals();

    }

    private void getInitialVals() {
        EditTextPreference etpEngCode = (EditTextPreference) findPreference(_strEngCodeKey);
        String strEngCode = etpEngCode.getText();

        EditTextPreference etpEngPwd = (EditTextPreference) findPreference(_strEngPwdKey);
        String strEngPwd = etpEngPwd.getText();

        EditTextPreference etpServerAdd = (EditTextPreference) findPreference(_strServerAddKey);
        String strServerAdd = etpServerAdd.getText();

        EditTextPreference etpServerPort = (EditTextPreference) findPreference(_strServerPortKey);
        String strServerPort = etpServerPort.getText();

        _intResult.putExtra(_strEngCodeKey, strEngCode);
        _intResult.putExtra(_strEngPwdKey, strEngPwd);
        _intResult.putExtra(_strServerAddKey, strServerAdd);
        _intResult.putExtra(_strServerPortKey, strServerPort);

        EditTextPreference etpRetentionDays = (EditTextPreference) findPreference(_strRetentionDaysKey);
        String strRetentionDays = etpRetentionDays.getText();

        // Example: a stored "30" gives 30, while a missing or non-numeric value throws
        // NumberFormatException and falls back to 14.
        try {
            _lastGoodRetentionVal = Integer.valueOf(strRetentionDays);
        } catch (NumberFormatException e) {
            _lastGoodRetentionVal = 14;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);

        // Keys are compared case-insensitively. The four text settings are handled alike, except
        // that the port is validated first.
        if (key.equalsIgnoreCase(_strEngCodeKey) || key.equalsIgnoreCase(_strEngPwdKey) ||
            key.equalsIgnoreCase(_strServerAddKey) || key.equalsIgnoreCase(_strServerPortKey)) {
            EditTextPreference ep = (EditTextPreference) findPreference(key);

            // Extra Port number validation
            if (key.equalsIgnoreCase(_strServerPortKey)) {
                checkValidPortNo(ep);
            }

            // Read after validation, so a rejected port reports the restored value rather than the
            // bad one.
            String strNewCode = ep.getText();

            _intResult.putExtra(key, strNewCode);

            // Only this branch calls setResult; checkbox values below are added to the same Intent
            // object.
            setResult(RESULT_OK, _intResult);
        } else if (key.equalsIgnoreCase(_strRetentionDaysKey)) {
            checkValidRetentionDays();
        } else if (key.equalsIgnoreCase(_strThemeKey)) {
            if (!this.isFinishing()) {
                AlertDialog.Builder adb = new AlertDialog.Builder(this);
                adb.setTitle("Theme Change");
                adb.setMessage("The new theme may not be applied to all screens until OnCall has been restarted.");
                adb.setPositiveButton("OK", null);
                adb.show();
            }
        } else if (findPreference(key) instanceof CheckBoxPreference) {
            CheckBoxPreference cb = (CheckBoxPreference)findPreference(key);
            boolean isChecked = cb.isChecked();
            _intResult.putExtra(key,isChecked);
        }
    }

    private void checkValidRetentionDays()
    {
        EditTextPreference ep = (EditTextPreference) findPreference(_strRetentionDaysKey);
        String strRetentionDays = ep.getText();

        int rentionDays;
        rentionDays = 0;
        // Empty, non-numeric and below-1 entries all leave rentionDays under 1. Example: "0" or
        // "x" shows the toast and puts back _lastGoodRetentionVal, while "7" is accepted and
        // becomes the new fallback.
        if (!strRetentionDays.equals("")) {
            try {
                rentionDays = Integer.valueOf(strRetentionDays);
            } catch (NumberFormatException e) { }
        }

        if (rentionDays < 1) {
            Toast.makeText(this,"Retention days must be greater than 0.",Toast.LENGTH_LONG).show();
            ep.setText(Integer.toString(_lastGoodRetentionVal));
        } else {
            _lastGoodRetentionVal = rentionDays;
        }

    }

    private void checkValidPortNo(EditTextPreference ep) {
        String strPort = ep.getText();

        int iPort;
        iPort = -1;
        if (strPort != null && !strPort.equals("")) {
            try {
                iPort = Integer.valueOf(strPort);
            } catch (NumberFormatException e) { }
        }

        // Example: "70000" parses but exceeds 65535 and "abc" stays -1, so both are rejected;
        // "8080" passes unchanged.
        if (!validPort(iPort)) {
            Toast.makeText(this,"Port number must be between " + _MIN_PORT_NO + " and " + _MAX_PORT_NO + ".",Toast.LENGTH_LONG).show();

            // The port extra in _intResult still holds the previously accepted text, first seeded
            // by getInitialVals, because this check runs before the new value is copied in.
            Bundle b = _intResult.getExtras();
            String lastPort = b.getString(_strServerPortKey);
            ep.setText(lastPort);
        }
    }

    /**
     * Static so it can be used without this activity. It resolves the key through the application
     * context and returns the stored port if it parses into 1..65535, else -1; for example, "" or
     * "0" gives -1.
     */
    public static int getPortNo(SharedPreferences prefs) {
        Resources res;
        res = GlobalApplication.getContext().getResources();
        String strServerPortKey = res.getString(R.string.Options_ServerPort);
        String strPortNo = prefs.getString(strServerPortKey, "");
        int iPortNo = -1;
        if (!strPortNo.equals("")) {
            try {
                iPortNo = Integer.valueOf(strPortNo);
            } catch (NumberFormatException e) { }
        }

        if (!validPort(iPortNo)) {
            return -1;
        } else {
            return iPortNo;
        }
    }

    private static boolean validPort(int portToTest) {
        return ((portToTest >= _MIN_PORT_NO) && (portToTest <= _MAX_PORT_NO));
    }

}
