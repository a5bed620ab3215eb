/*
 * Gives form code a weak reference to its host FragmentActivity.
 */
package com.evtator.oncall.tabs.forms;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;

public interface IFormDetailActivity  {
	public WeakReference<FragmentActivity> getWeakReference();
}
