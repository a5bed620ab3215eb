/*
 * Activity that inflates a layout holding one NoDefaultSpinner and keeps it in mSpinner, where
 * test code can reach it through getSpinner.
 */
package com.evtator.mbsobjects.testactivities;

import android.app.Activity;
import android.os.Bundle;

import com.evtator.mbsobjects.NoDefaultSpinner;
import com.evtator.oncall.R;

public class TestNoDefaultSpinnerActivity extends Activity 
{
    NoDefaultSpinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_no_default_spinner_activity);
        
        mSpinner = (NoDefaultSpinner) findViewById(R.id.spnTest);
    }

    /**
     * Returns null if it is called before onCreate has run.
     */
    public NoDefaultSpinner getSpinner()
    {
        return mSpinner;
    }

}
