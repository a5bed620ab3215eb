/*
 * Bundle keys used by MBSSigCapture to save and restore its state.
 */
package com.evtator.mbssigcapture;

class SavedStateFields
{
	public static final String ORIG = "ORIGINAL";
	public static final String PATHLIST = "PATHLIST";
	public static final String ANYTHINGDRAWN = "ANYTHINGDRAWN";
}
