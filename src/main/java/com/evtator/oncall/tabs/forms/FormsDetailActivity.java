/*
 * Hosts the scrolling form detail screen and gives its row fragments a weak reference to itself
 * through IFormDetailActivity. The reference is static, so it points at the most recently created
 * instance. onCreate replaces it before the base class builds the layout.
 */
package com.evtator.oncall.tabs.forms;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.evtator.mbsactivities.MBSDetailActivity;
import com.evtator.oncall.R;

import java.lang.ref.WeakReference;

public class FormsDetailActivity extends MBSDetailActivity implements IFormDetailActivity {

    private static WeakReference<FragmentActivity> _wrActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // keep a static weak reference to this activity for the form row fragments
        _wrActivity = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public WeakReference<FragmentActivity> getWeakReference() {
        return _wrActivity;
    }


    @Override
    protected int getDetailFragmentID() {
        return R.id.forms_detail_fragment_scroll;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.forms_detail_activity_scroll;
    }

    @Override
    protected int getRootViewID() {
        return R.id.FormsDetailsRootView;
    }
}
