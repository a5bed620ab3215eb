/*
 * Contract for tabs that take their tab type from an extras Bundle and report it back.
 */
package com.evtator.mbsobjects;

import android.os.Bundle;

import com.evtator.mbsactivities.MBSTabActivity;

public interface IMBSTab 
{

	public void setTabType(Bundle extras);
	public MBSTabActivity.ITabType getTabType();
	
}
