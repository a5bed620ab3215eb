/*
 * Activity that inflates a layout holding one MBSArraySpinner and keeps it in mSpinner, where test
 * code can reach it through getSpinner.
 */
package com.evtator.mbsobjects.testactivities;

import android.app.Activity;
import android.os.Bundle;

import com.evtator.mbsobjects.MBSArraySpinner;
import com.evtator.oncall.R;

public class TestMBSArraySpinnerActivity extends Activity 
{
    MBSArraySpinner mSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_mbsarrayspinner);
        
        mSpinner = (MBSArraySpinner) findViewById(R.id.spnTest);
    }

    /**
     * Returns null until onCreate has run.
     */
    public MBSArraySpinner getSpinner()
    {
        return mSpinner;
    }
}
