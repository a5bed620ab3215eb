/*
 * Builds a preference screen of view options in the "View_Prefs" shared preferences, loading fixed
 * entries from an XML resource and adding checkboxes at runtime. One checkbox for keeping linked
 * jobs together goes into the job order category, and one per distinct call type in the Jobs table
 * goes into the job-type category, each checked by default. The base class's Initialise runs last,
 * once every preference exists.
 */
package com.evtator.oncall;

import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.evtator.mbsactivities.MBSPreferenceActivity;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;

public class ViewMenu extends MBSPreferenceActivity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PreferenceManager pm = this.getPreferenceManager();
		// Must be set before the resource is loaded so the preferences read and write the
		// "View_Prefs" file.
		pm.setSharedPreferencesName("View_Prefs");
		addPreferencesFromResource(R.xml.view_menu);

		PreferenceCategory myCategory = (PreferenceCategory) findPreference("PrefChk_JobOrder_");

		CheckBoxPreference KeepLinkedJobs = new CheckBoxPreference(this); //Create a new Checkbox Preference
		KeepLinkedJobs.setKey("Keep Linked Jobs Together");
		KeepLinkedJobs.setTitle("Keep Linked Jobs Together");
		KeepLinkedJobs.setDefaultValue(true);
		myCategory.addPreference(KeepLinkedJobs); //add the checkbox to the category

		Cursor jobtypes = MBSDBHelper.fetchDistinctRecords("Jobs", new String[] { "CallType", "CallTypeDesc" }, "CallTypeDesc");

		PreferenceCategory myCategory2 = (PreferenceCategory) findPreference("pref_ViewByJobType");

		// On an empty cursor moveToFirst fails and isAfterLast is true, so no job-type checkboxes
		// are added.
		for (jobtypes.moveToFirst(); !jobtypes.isAfterLast(); jobtypes.moveToNext()) {
			CheckBoxPreference ByJobType = new CheckBoxPreference(this); //Create a new Checkbox Preference
			// The key joins a string-resource prefix with the call type code, e.g. code "BD" gives
			// the prefix followed by "BD"; the title shows the description.
			ByJobType.setKey(getResources().getString(R.string.ViewMenu_ByJobType) + MBSCursorHelper.getString(jobtypes, "CallType"));
			ByJobType.setTitle(MBSCursorHelper.getString(jobtypes, "CallTypeDesc"));
			ByJobType.setDefaultValue(true);

			myCategory2.addPreference(ByJobType); //add the checkbox to the category

		}

		jobtypes.close();

		// Called after all checkboxes are added so it sees the complete preference set.
		Initialise();

	}
}
