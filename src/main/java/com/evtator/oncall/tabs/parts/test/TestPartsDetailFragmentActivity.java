/*
 * Shows the parts detail layout with editing always allowed and a delete callback that does
 * nothing, and reads back the quantity typed into its quantity field.
 */
package com.evtator.oncall.tabs.parts.test;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evtator.mbsfragments.MBSDetailFragment;
import com.evtator.mbsobjects.MBSEditText;
import com.evtator.oncall.R;
import com.evtator.oncall.logging.ErrorHandling;

/**
 * Simple activity designed to test Parts Detail functionality
 */
public class TestPartsDetailFragmentActivity extends FragmentActivity implements MBSDetailFragment.DetailFragmentInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.parts_detail_fragment);
    }

    @Override
    public boolean checkFormEnabled() {
        return true;
    }

    @Override
    public void onDeleted() {
    }

    /**
     * The fragment is looked up by id on each call and its view is read directly, so it must
     * already be attached with a view.
     */
    public int getQty() {
        Fragment frm = getSupportFragmentManager().findFragmentById(R.id.parts_detail_fragment);
        String sQty = ((MBSEditText) frm.getView().findViewById(R.id.edtQtyUsed)).getText().toString();
        int ret = 0;
        // An empty field gives 0; text that does not parse, such as "abc", logs the exception and
        // also gives 0, while "12" gives 12.
        if (!sQty.equals("")) {
            try {
                ret = Integer.valueOf(sQty);
            } catch (Exception ex) {
                ErrorHandling.LogException(ex);
            }
        }
        return ret;
    }
}
