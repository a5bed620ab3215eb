/*
 * Shows one job as a set of tab activities in a TabHost, keyed by a job row id passed in the
 * launching intent. setContentView reads that id, loads the job record, sets the window title and
 * registers two content observers, which onDestroy unregisters. createTabs depends on that id and
 * record: it reads two configuration flags first, because createIntentWithExtras copies them, with
 * the row id and tab type, into each tab intent. Some tabs appear only when the job or
 * configuration calls for them, so the tab set varies per job. One observer shows an update dialog
 * when updates for this job change; the other refreshes the title.
 */
package com.evtator.oncall;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.TabHost;

import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.oncall.MainPage.JobUpdateDialog;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JotFormStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.contentProviders.JobsContentProvider;
import com.evtator.oncall.database.contentProviders.JobupdatesContentProvider;
import com.evtator.oncall.tabs.Jot.JotForms;
import com.evtator.oncall.tabs.LinkedJobs.LinkedJobsTab;
import com.evtator.oncall.tabs.Workflow.WorkflowTab;
import com.evtator.oncall.tabs.additionalcomments.AdditionalCommentsTab;
import com.evtator.oncall.tabs.attachments.AttachmentsTab;
import com.evtator.oncall.tabs.checklist.CheckList;
import com.evtator.oncall.tabs.checklist.MBSChecklist;
import com.evtator.oncall.tabs.completion.CompletionTab;
import com.evtator.oncall.tabs.equipment.EquipmentTab;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorData;
import com.evtator.oncall.tabs.errors_sig_terms.Error_Sig_Switcher;
import com.evtator.oncall.tabs.errors_sig_terms.SignatureTab;
import com.evtator.oncall.tabs.followups.FollowUpsTab;
import com.evtator.oncall.tabs.forms.FormsTab;
import com.evtator.oncall.tabs.history.HistoryList;
import com.evtator.oncall.tabs.job.JobTab;
import com.evtator.oncall.tabs.laboursubanalysis.LabourSubAnalysisTab;
import com.evtator.oncall.tabs.parts.PartsTab;
import com.evtator.oncall.tabs.replacementparts.ReplacementPartsTab;
import com.evtator.oncall.tabs.site.SiteTab;
import com.evtator.oncall.tabs.system.SystemTab;

public class ViewJob extends MBSTabActivity {
	/**
	 * Adds the key under which createIntent stores the job row id and setContentView reads it
	 * back.
	 */
	public static class ExtraFields extends MBSTabActivity.ExtraFields {
		public static String JOB_ROW_ID = "JobRowID";
	}

	/**
	 * Each value identifies a tab; createIntentWithExtras stores it under "TabType" and tabs are
	 * selected by it. ProductChecklist never gets a tab of its own, so launchErrorTab redirects it
	 * to the Equipment tab.
	 */
	public static enum JobTabs implements ITabType {
		LinkedJobs, Site, System, Job, History, Equipment, Checklist, Parts, ReplacementParts, Labour, Attachments, FollowUps, AdditionalComments, Completion, CustomerSignature, EngineerSignature, ProductChecklist, Forms, JotForms, Workflow
	}

	/**
	 * Key for the JobDBItem, both observer URIs and every tab intent.
	 */
	private long _lJobRowID;
	private JobDBItem _jobDB;
	/**
	 * When non-null, createTabs switches to this tab once all tabs have been added.
	 */
	private JobTabs _tabToLaunch = null;

	/**
	 * Read from configuration at the start of createTabs; the security flag goes into every tab
	 * intent, the chargeable flag only into the Completion tab's.
	 */
	private boolean _bEnableSecurity;
	private boolean _bAllowSettingCallChargeable;

	/**
	 * Kept as fields so onDestroy can unregister the same instances that registerObserver
	 * registered.
	 */
	private UpdatedJobsObserver _updatedJobObserver = null;
	private JobUpdatedObserver _jobUpdatedObserver = null;

	/**
	 * Builds the base intent carrying the error, then adds the row id that setContentView reads
	 * with getLong.
	 */
	public static Intent createIntent(Context context, long jobRowID, ErrorData error) {
		Intent intent = MBSTabActivity.createIntent(context, ViewJob.class, error);
		intent.putExtra(ExtraFields.JOB_ROW_ID, jobRowID);
		return intent;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.job_view_scroll);
		// Bundle.getLong yields 0 when the extra is absent.
		this._lJobRowID = _extras.getLong(ExtraFields.JOB_ROW_ID);
		// Loaded before setCaption because the caption reads the job's OOH flag and call numbers.
		this._jobDB = new JobDBItem(this, this._lJobRowID);
		setCaption();
		// Must follow the row id assignment, since both observer URIs are built from it.
		registerObserver();
	}

	/**
	 * OOH jobs are titled by row id; others by call and action number, e.g. call 1234, action 2
	 * gives "View Job - Call No: 1234/2".
	 */
	private void setCaption() {
		if (this._jobDB.isOOH()) {
			setTitle("View Job - Job No: " + this._lJobRowID);
		} else {
			setTitle("View Job - Call No: " + this._jobDB.getCallNo() + "/" + this._jobDB.getCallActionNo());
		}
	}

	private void registerObserver() {
		//first get the UpdatedJobsObserver
		Uri uri = JobupdatesContentProvider.JOBID_FIELD_CONTENT_URI.buildUpon().appendPath(Long.toString(this._lJobRowID)).build();
		// A Handler built with no looper argument uses the current thread's looper, so onChange
		// runs on the thread that called setContentView, where showing a dialog and setting the
		// title happen.
		this._updatedJobObserver = new UpdatedJobsObserver(new Handler(), uri);
		// With notifyForDescendants false, only changes notified on this exact URI trigger the
		// observer.
		getContentResolver().registerContentObserver(uri, false, this._updatedJobObserver);
		//now get the update to any JobID column so that if a job is turned into an OOH or visa versa we can update the caption
		uri = ContentUris.withAppendedId(JobsContentProvider._ID_FIELD_CONTENT_URI, this._lJobRowID);
		this._jobUpdatedObserver = new JobUpdatedObserver(new Handler());
		// With notifyForDescendants true, changes notified on URIs beneath this job's row URI also
		// refresh the caption.
		getContentResolver().registerContentObserver(uri, true, this._jobUpdatedObserver);
	}

	@Override
	protected void onDestroy() {
		// Both observers are unregistered before the base teardown so no callback reaches a
		// destroyed activity.
		getContentResolver().unregisterContentObserver(this._updatedJobObserver);
		getContentResolver().unregisterContentObserver(this._jobUpdatedObserver);
		super.onDestroy();
	}

	/**
	 * @see com.evtator.mbsactivities.MBSTabActivity#createTabs()
	 */
	@Override
	protected void createTabs() {
		final String[] requiredFields = new String[] { "Enable_SecurityFields", "Allow_SettingCallChargeable" };
		// The two flags must be read before any tab intent is built, because
		// createIntentWithExtras copies the fields as they stand.
		Cursor config = MBSDBHelper.fetchRecords(this.getContentResolver(), DataModule.Configuration.Uri, requiredFields, null, null, null);
		this._bEnableSecurity = MBSCursorHelper.getBoolean(config, "Enable_SecurityFields");
		this._bAllowSettingCallChargeable = MBSCursorHelper.getBoolean(config, "Allow_SettingCallChargeable");
		// The cursor is closed once both values have been read.
		config.close();

		// Site Tab
		Intent intent = createIntentWithExtras(SiteTab.class, JobTabs.Site);
		TabHost.TabSpec spec = this._tabHost.newTabSpec("SiteTab").setIndicator("Site", null).setContent(intent);
		this._tabHost.addTab(spec);

		// System Tab
		intent = createIntentWithExtras(SystemTab.class, JobTabs.System);
		spec = this._tabHost.newTabSpec("SystemTab").setIndicator("System", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Job Tab
		intent = createIntentWithExtras(JobTab.class, JobTabs.Job);
		spec = this._tabHost.newTabSpec("JobTab").setIndicator("Job", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Linked Jobs Tab
		intent = createIntentWithExtras(LinkedJobsTab.class, JobTabs.LinkedJobs);
		spec = this._tabHost.newTabSpec("LinkedJobsTab").setIndicator("LinkedJobs", null).setContent(intent);
		this._tabHost.addTab(spec);

		// History Tab
		intent = createIntentWithExtras(HistoryList.class, JobTabs.History);
		spec = this._tabHost.newTabSpec("History").setIndicator("History", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Equipment Tab
		intent = createIntentWithExtras(EquipmentTab.class, JobTabs.Equipment);
		spec = this._tabHost.newTabSpec("Equipment").setIndicator("Equipment", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Check Tab
		intent = createIntentWithExtras(CheckList.class, JobTabs.Checklist);
		// The checklist activity is told to show the system checklist type.
		intent.putExtra("ChecklistType", MBSChecklist.ChecklistTypes.ctSystem);
		spec = this._tabHost.newTabSpec("Check").setIndicator("Check", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Parts Tab
		intent = createIntentWithExtras(PartsTab.class, JobTabs.Parts);
		spec = this._tabHost.newTabSpec("PartsTab").setIndicator("Parts", null).setContent(intent);
		this._tabHost.addTab(spec);

		// The Replacement Parts tab is added only when the job has replacement parts, so tab
		// positions after Parts shift by one between jobs.
		if (this._jobDB.hasReplacementParts()) {
			//Replacement Parts Tab
			intent = createIntentWithExtras(ReplacementPartsTab.class, JobTabs.ReplacementParts);
			spec = this._tabHost.newTabSpec("ReplacementPartsTab").setIndicator("Replacement Parts", null).setContent(intent);
			this._tabHost.addTab(spec);
		}

		// Labour Tab
		intent = createIntentWithExtras(LabourSubAnalysisTab.class, JobTabs.Labour);
		spec = this._tabHost.newTabSpec("LabourTab").setIndicator("Labour Sub-Analysis", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Attachments Tab
		intent = createIntentWithExtras(AttachmentsTab.class, JobTabs.Attachments);
		spec = this._tabHost.newTabSpec("AttachmentTab").setIndicator("Attachments", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Additional Comments Tab
		intent = createIntentWithExtras(AdditionalCommentsTab.class, JobTabs.AdditionalComments);
		spec = this._tabHost.newTabSpec("Additional Comments").setIndicator("Additional Comments").setContent(intent);
		this._tabHost.addTab(spec);

		// Follow-ups Tab
		intent = createIntentWithExtras(FollowUpsTab.class, JobTabs.FollowUps);
		spec = this._tabHost.newTabSpec("Follow-ups").setIndicator("Follow-ups", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Forms Tab
		intent = createIntentWithExtras(FormsTab.class, JobTabs.Forms);
		spec = this._tabHost.newTabSpec("Forms").setIndicator("Forms", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Jot Forms Tab, only when the job has any jot forms
		if (new JotFormStore(this.getApplicationContext()).HasAny(_lJobRowID)) {
			intent = createIntentWithExtras(JotForms.class, JobTabs.JotForms);
			spec = this._tabHost.newTabSpec("Jot Forms").setIndicator("Jot Forms", null).setContent(intent);
			this._tabHost.addTab(spec);
		}

		// Workflow Tab
		intent = createIntentWithExtras(WorkflowTab.class, JobTabs.Workflow);
		spec = this._tabHost.newTabSpec("Workflow").setIndicator("Workflow", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Completion Tab
		intent = createIntentWithExtras(CompletionTab.class, JobTabs.Completion);
		// Only the Completion tab receives the chargeable flag.
		intent.putExtra("Allow_SettingCallChargeable", this._bAllowSettingCallChargeable);
		spec = this._tabHost.newTabSpec("Completion").setIndicator("Completion", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Customer Signature Tab
		intent = createIntentWithExtras(Error_Sig_Switcher.class, JobTabs.CustomerSignature);
		// Both signature tabs launch the same switcher activity and differ only in the
		// "Signature_Type" extra.
		intent.putExtra("Signature_Type", SignatureTab.SignatureType.Customer);
		spec = this._tabHost.newTabSpec("Signature").setIndicator("Signature", null).setContent(intent);
		this._tabHost.addTab(spec);

		// Engineer Signature Tab
		if (MBSDBHelper.getConfigBool(this.getContentResolver(), "Force_EngineerSig")) {
			intent = createIntentWithExtras(Error_Sig_Switcher.class, JobTabs.EngineerSignature);
			intent.putExtra("Signature_Type", SignatureTab.SignatureType.Engineer);
			spec = this._tabHost.newTabSpec("Engineer Signature").setIndicator("Engineer Signature").setContent(intent);
			this._tabHost.addTab(spec);
		}

		// switch to the tab to launch if one is set
		if (this._tabToLaunch != null) {
			setCurrentTabByType(this._tabToLaunch);
		}
	}

	/**
	 * Creates an intent preloaded with the basic extras to support	its consumption.
	 * 
	 * @param activityClass the tab activity to launch
	 * @param tabType the type of the tab
	 * @return the intent for the tab
	 */
	private Intent createIntentWithExtras(Class<?> activityClass, JobTabs tabType) {
		// The "_id" extra carries the row id; every tab gets the same three extras, and callers
		// add their own extras afterwards.
		Intent intent = new Intent(this, activityClass);
		intent.putExtra("_id", this._lJobRowID);
		intent.putExtra("Enable_SecurityFields", this._bEnableSecurity);
		intent.putExtra("TabType", tabType);
		return intent;
	}

	/**
	 * Intercepts launching tabs based off of an error to handle tabs we don't recognize.
	 * 
	 * @see com.evtator.mbsactivities.MBSTabActivity#launchErrorTab(ErrorData)
	 */
	@Override
	public void launchErrorTab(ErrorData error) {
		// A product checklist error switches to the Equipment tab and, only if that switch
		// succeeds, asks the Equipment activity to open the checklist item; every other tab type
		// uses the base handling.
		if (error.getTabToLaunch() == JobTabs.ProductChecklist) {
			if (setCurrentTabByType(JobTabs.Equipment)) {
				((EquipmentTab) this.getCurrentActivity()).launchProdCheckListItem(error.getChecklistItemToLaunch());
			}
		} else {
			super.launchErrorTab(error);
		}
	}

	/**
	 * Observer to handle jobs that have updates that affect this job.
	 */
	private class UpdatedJobsObserver extends ContentObserver {

		/**
		 * The same URI the observer was registered on, so the query matches the change that fired
		 * it.
		 */
		private final Uri _uri;

		public UpdatedJobsObserver(Handler handler, Uri uri) {
			super(handler);
			this._uri = uri;
		}

		@Override
		public void onChange(boolean selfChange) {
			// Queries the current update rows for this job and passes the cursor to
			// JobUpdateDialog, which shows them to the user.
			Cursor updatedJob = MBSDBHelper.fetchRecords(getContentResolver(), this._uri, null, null, null, null);
			//alert the user
			new JobUpdateDialog(ViewJob.this, updatedJob).show();
			super.onChange(selfChange);
		}
	}

	/**
	 * Listens to see if the JobID changes from unknown to known or visa versa
	 * This is so it can update the caption
	 */
	private class JobUpdatedObserver extends ContentObserver {
		public JobUpdatedObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// resetCallNo runs before setCaption so the caption is built from the job item after
			// its call number is reset, covering a job turning into an OOH job or back.
			ViewJob.this._jobDB.resetCallNo();
			ViewJob.this.setCaption();
			super.onChange(selfChange);
		}
	}
}
