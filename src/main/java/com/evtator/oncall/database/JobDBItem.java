/*
 * Gives access to a single job, identified by its row id, and reads it mostly through
 * MBSDBHelper.fetchJob over the ContentResolver. Checklist queries use raw SQL joins, and
 * risk-assessment checks use JobsStore to include linked jobs. The call number and call action
 * number are cached lazily with the sentinel BLANK_CALL_NO; resetCallNo clears that cache so the
 * next getter reads it again. Most checks follow the same pattern: open a cursor on the job's
 * columns, read one value, close the cursor, and return a default when the cursor is null or
 * empty.
 */
package com.evtator.oncall.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.ViewJob;
import com.evtator.oncall.database.contentProviders.SystemmaintreplacementpartsContentProvider;
import com.evtator.oncall.tabs.checklist.MBSChecklist;
import com.evtator.oncall.tabs.errors_sig_terms.ErrorList;
import com.evtator.oncall.tabs.errors_sig_terms.Error_Sig_Switcher;
import com.evtator.oncall.tabs.errors_sig_terms.errors.JobValidationUnit;

import java.util.ArrayList;

public class JobDBItem
{
    /**
     * Sentinel meaning "not loaded yet"; it is also the default read for a missing column, so a
     * job without call numbers keeps the sentinel and is queried again on every getter call.
     */
    private static final int BLANK_CALL_NO = -1001;
	private long _lCallNo = BLANK_CALL_NO;
	private long _lCallAction = BLANK_CALL_NO;

	/**
	 * The job's row id, used as the job number in every query and child URI.
	 */
	private final long _lRowID;
	private final ContentResolver _resolver;
	private final Context _context;

	/**
	 * Holds SQL text together with its bound arguments, so a caller can run the query itself; as
	 * an inner class, an instance needs an enclosing JobDBItem.
	 */
	public class SQLAndArgs {
		private final String strSQL;
		private final String[] lstArgs;

		public SQLAndArgs(String strSQL, String[] lstArgs) {
			this.strSQL = strSQL;
			this.lstArgs = lstArgs;
		}

		public String getSQL() {
			return strSQL;
		}

		public String[] getArgs() {
			return lstArgs;
		}
	}

	/**
	 * The constructor already queries the job for its call numbers through loadCallNo.
	 */
	public JobDBItem(Context context, long lRowID)
	{
		_context = context;
		_lRowID = lRowID;
		_resolver = _context.getContentResolver();
		loadCallNo();
	}

	public Context getContext() { return _context; }

	public ContentResolver getContentResolver() { return _resolver; }

	/**
	 * Once loaded, the value stays cached, so a later change to CallNumber in the database is not
	 * seen until resetCallNo is called.
	 */
	public long getCallNo()
	{
		loadCallNo();

		return _lCallNo;
	}

	public long getCallActionNo()
	{
		loadCallNo();

		return _lCallAction;
	}

	/**
	 * Example: call 1234 and action 2 give "1234/2"; if neither could be loaded, the key is
	 * "-1001/-1001".
	 */
	public String getJobKey()
	{
		return Long.toString(getCallNo()) + "/" + Long.toString(getCallActionNo());
	}

	public long getJobNo()
	{
		return _lRowID;
	}

	public Cursor fetchJob(String[] aFields)
	{
		return MBSDBHelper.fetchJob(_resolver, aFields, _lRowID);
	}

	public Cursor getChildRecords(Uri jobFieldUri, String[] aFields)
	{
		// Example: a URI ending in /jobnumber becomes /jobnumber/42 for row 42, and the provider
		// uses that segment to filter child rows.
		Uri jobNoUri = jobFieldUri.buildUpon().appendPath(Long.toString(_lRowID)).build();

		return MBSDBHelper.fetchRecords(_resolver, jobNoUri, aFields, null, null, null);
	}

	public int getJobState()
	{
		// UnKnown is returned only when fetchJob gives a null cursor.
		int iResult = DataModule.JobState.UnKnown;
		Cursor jobRecord = MBSDBHelper.fetchJob(_resolver, new String[]{"State"}, _lRowID);
		if (jobRecord != null)
		{
			iResult = MBSCursorHelper.getInt(jobRecord, "State");
			MBSCursorHelper.closeCursor(jobRecord);
		}
		return iResult;
	}

	public boolean onSiteAndCustNotSigned()
	{
		// True only when the state is OnSite and the Signature column is still null; false when no
		// cursor is returned.
		boolean fResult = false;
		Cursor jobRecord = MBSDBHelper.fetchJob(_resolver, new String[]{"State", "Signature"}, _lRowID);
		if (jobRecord != null)
		{
			// State 5 is on site
			fResult = (MBSCursorHelper.getInt(jobRecord, "State") == DataModule.JobState.OnSite);
			if (fResult)
				fResult = MBSCursorHelper.isNull(jobRecord, "Signature");
			MBSCursorHelper.closeCursor(jobRecord);
		}
		return fResult;
	}

	public boolean isCustSigned()
	{
		Cursor jobRecord = MBSDBHelper.fetchJob(_resolver, new String[]{"Signature"}, _lRowID);
		// Signed means the Signature column is not null; its contents are not inspected.
		boolean fResult = !MBSCursorHelper.isNull(jobRecord, "Signature");
		MBSCursorHelper.closeCursor(jobRecord);
		return fResult;
	}

	public boolean isEngSigned()
	{
		Cursor jobRecord = MBSDBHelper.fetchJob(_resolver, new String[]{"EngineerSignature"}, _lRowID);
		boolean fResult = !MBSCursorHelper.isNull(jobRecord, "EngineerSignature");
		MBSCursorHelper.closeCursor(jobRecord);
		return fResult;
	}

	public Cursor getChecklistRecords(String[] aFields, MBSChecklist.ChecklistTypes checkListType)
	{
		String checkListCodeType;
		// Maps the checklist type to a one-letter code: ctEquipment becomes "E", ctRiskAssessment
		// becomes "R", and every other type becomes "S".
		switch (checkListType)
		{
			case ctEquipment:
				checkListCodeType = "E";
				break;
			case ctRiskAssessment:
				checkListCodeType = "R";
				break;
			default:
				checkListCodeType = "S";
		}
		return getChecklistRecords(aFields, checkListCodeType);
	}

	private Cursor getChecklistRecords(String[] aFields, String checkListCodeType)
	{
		// Joins JobChecklist to ChecklistItems on checklist code and filters by job number and
		// type; the two ? are bound in order as row id, then type code.
		String strTabelName = "JobChecklist" +
				", " + "ChecklistItems";
		String strWhereClause = "ChecklistItems" + "." + "ChecklistCode" +
				" = " + "JobChecklist" + "." + "CheckListCode" +
				" and " + "JobChecklist" + "." + "JobNumber" + " = ?" +
				" and " + "ChecklistItems" + "." + "ChecklistCodeType" + " = ?";

		// buildQueryString turns a null aFields into "*", so passing null selects every column of
		// both tables.
		String strSQL = SQLiteQueryBuilder.buildQueryString(false, strTabelName, aFields, strWhereClause, null, null, null, null );

		return MBSDBHelper.executeSQL(strSQL, new String[]{Long.toString(_lRowID), checkListCodeType}, _context);
	}

	/**
	 * Builds the same join as the private getChecklistRecords but returns it without running it,
	 * and takes the raw type letter instead of the enum.
	 */
	public SQLAndArgs getChecklistSQL(String[] aFields, String checkListCodeType)
	{
		String strTabelName = "JobChecklist" +
				", " + "ChecklistItems";
		String strWhereClause = "ChecklistItems" + "." + "ChecklistCode" +
				" = " + "JobChecklist" + "." + "CheckListCode" +
				" and " + "JobChecklist" + "." + "JobNumber" + " = ?" +
				" and " + "ChecklistItems" + "." + "ChecklistCodeType" + " = ?";

		String strSQL = SQLiteQueryBuilder.buildQueryString(false, strTabelName, aFields, strWhereClause, null, null, null, null );

		return new SQLAndArgs(strSQL, new String[]{Long.toString(_lRowID), checkListCodeType});
	}

	public boolean hasRiskAssessment()
	{
		boolean fResult = false;
		JobsStore jStore = new JobsStore(_context);
		// Linked jobs are checked because a risk assessment on any job in the group counts for
		// this one.
		ArrayList<Long> linkedJobs = jStore.getLinkedJobIds(_lRowID);

		// Fall back to this job when there are no linked jobs
		if (linkedJobs.size() == 0)
			linkedJobs.add(new Long(_lRowID));
        
		for (Long linkedRowId : linkedJobs)
		{
			if(jStore.hasRiskAssessment(linkedRowId))
			{
				fResult = true;
				break;
			}
		}

		return fResult;
	}

	/**
	 * Defaults to true when no job in the group has a risk assessment. Otherwise only the first
	 * job found with one is checked. Example: linked jobs [10, 11], where only 11 has an
	 * assessment, read job 11's RiskAssessSignature.
	 */
	public boolean riskAssessmentCompleted()
	{
		boolean fResult = true;
		long lRASignatureJob = _lRowID;
		JobsStore jStore = new JobsStore(_context);
		ArrayList<Long> linkedJobs = jStore.getLinkedJobIds(_lRowID);
		boolean fHasRiskAssessment = false;

		// Fall back to this job when there are no linked jobs
		if (linkedJobs.size() == 0)
			linkedJobs.add(new Long(_lRowID));

		for (Long linkedRowId : linkedJobs)
		{
			if(jStore.hasRiskAssessment(linkedRowId))
			{
				lRASignatureJob = linkedRowId;
				fHasRiskAssessment = true;
				break;
			}
		}

		if (fHasRiskAssessment)
		{
			Cursor jobCursor = MBSDBHelper.fetchJob(_resolver, new String[]{"RiskAssessSignature"}, lRASignatureJob);

			if (jobCursor != null)
			{
				fResult = !MBSCursorHelper.isNull(jobCursor, "RiskAssessSignature");
				MBSCursorHelper.closeCursor(jobCursor);
			}
			else
			{
				// A missing job record counts as not completed.
				fResult = false;
			}
		}

		return fResult;
	}


	public boolean riskAssessmentEditable()
	{
		// State -5 is on route to risk assessment
		boolean fResult = (getJobState() == DataModule.JobState.OnSite_RA);
		if (fResult)
			fResult = !riskAssessmentCompleted();
		return fResult;
	}

	public boolean isOOH()
	{
		// May trigger loadCallNo, because the OOH test is based on the call number.
		return DataModule.OOH.isOOHJob(getCallNo());
	}

	public boolean isCallOut()
	{
		return DataModule.OOH.isCallOut(getCallNo());
	}
	
	public boolean isProductChecklistEnabled()
	{
		String[] columns = {"ProductChecklistEnabled"};
		boolean result = false;
		
		// Returns false when fetchJob gives no cursor.
		Cursor cursor = MBSDBHelper.fetchJob(_resolver, columns, _lRowID);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
			result = MBSCursorHelper.getBoolean(cursor, "ProductChecklistEnabled");
			MBSCursorHelper.closeCursor(cursor);
		}
		
		return result;
	}
	
	public boolean hasReplacementParts()
	{
		// True when the job has at least one replacement-part row, found through its job-number
		// child URI.
		Cursor systemMaintCursor = getChildRecords(SystemmaintreplacementpartsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, new String[]{"_id"});
		boolean fResult = false;

		if (systemMaintCursor != null)
		{
			fResult = systemMaintCursor.getCount() > 0;
			MBSCursorHelper.closeCursor(systemMaintCursor);
		}

		return fResult;
	}

    /**
     * Makes the next getCallNo or getCallActionNo read both numbers from the job again.
     */
    public void resetCallNo()
    {
        _lCallNo = BLANK_CALL_NO;
        _lCallAction = BLANK_CALL_NO;
    }

    private void loadCallNo()
    {
        // Only _lCallNo is tested, so both values are reloaded together whenever the call number
        // is still the sentinel.
        if (_lCallNo == BLANK_CALL_NO)
        {
            Cursor jobCursor = fetchJob(new String[]{"CallNumber", "CallActionNumber"});
            _lCallNo = MBSCursorHelper.getLong(jobCursor, "CallNumber", BLANK_CALL_NO);
            _lCallAction = MBSCursorHelper.getLong(jobCursor, "CallActionNumber", BLANK_CALL_NO);
            MBSCursorHelper.closeCursor(jobCursor);
        }
    }

	public boolean updateJob(ContentValues jobValues)
	{
		return MBSDBHelper.updateJob(_resolver, jobValues, _lRowID);
	}

    public ErrorList okToCompleteCall(boolean ignore)
    {
        // Starts from the errors found before a customer signature can be taken, then adds
        // signature errors for each one that config forces but which is missing. Every added error
        // carries the ignore flag and this job's key.
        ErrorList jobErrors = new JobValidationUnit(_context, getJobNo()).okToTakeCustomerSig();

        boolean framework_forceSig = MBSDBHelper.getConfigBool(_resolver, "Force_CustSig");
        boolean framework_forceEngSig = MBSDBHelper.getConfigBool(_resolver, "Force_EngineerSig");

        if (framework_forceSig && !isCustSigned()) jobErrors.addError("A signature and name must be given before completion is allowed",
                Error_Sig_Switcher.class, ViewJob.JobTabs.CustomerSignature, ignore, getJobKey());

        if (framework_forceEngSig && !isEngSigned()) jobErrors.addError("An engineer signature and name must be given before completion is allowed",
                Error_Sig_Switcher.class, ViewJob.JobTabs.EngineerSignature, ignore, getJobKey());

        return jobErrors;
    }

	public boolean isTermsRequired()
	{
		return MBSDBHelper.getConfigBool(_resolver, "Force_TAndC");
	}

	public boolean isTermsAccepted()
	{
		boolean fResult = false;
		Cursor jobCursor = fetchJob(new String[] {"BusinessTermsAccepted"});

		// Returns false when the cursor is not open.
		if (MBSCursorHelper.cursorOpen(jobCursor))
		{
			fResult = MBSCursorHelper.getBoolean(jobCursor, "BusinessTermsAccepted");
			MBSCursorHelper.closeCursor(jobCursor);
		}

		return fResult;
	}

	public long getLongField(String sFieldName)
	{
		Cursor jobCursor = fetchJob(new String[]{sFieldName});
		// Returns -1 when the job has no row, and also when the column is null, through the -1L
		// default passed to getLong.
		long lResult = -1;

		if (MBSCursorHelper.hasRecords(jobCursor))
			lResult = MBSCursorHelper.getLong(jobCursor, sFieldName, -1L);
		MBSCursorHelper.closeCursor(jobCursor);
		return lResult;
	}

	public String getStringField(String sFieldName)
	{
		Cursor jobCursor = fetchJob(new String[]{sFieldName});
		// Returns an empty string when the job has no row.
		String sResult = "";

		if (MBSCursorHelper.hasRecords(jobCursor))
			sResult = MBSCursorHelper.getString(jobCursor, sFieldName);
		MBSCursorHelper.closeCursor(jobCursor);
		return sResult;
	}
	
	public boolean hasSiteID()
	{
		boolean fResult = false;
		Cursor jobCursor = fetchJob(new String[]{"SiteID"});
		
		if (MBSCursorHelper.hasRecords(jobCursor))
		{
			jobCursor.moveToFirst();
			String strSiteID = MBSCursorHelper.getString(jobCursor, "SiteID");
			// A job has a site only when SiteID is non-empty; no row also gives false.
			fResult = !strSiteID.equals("");
		}
		
		MBSCursorHelper.closeCursor(jobCursor);
		
		return fResult;
	}

	public boolean hasNoSiteOrSystem()
	{
		boolean fResult = false;
		Cursor jobCursor = fetchJob(new String[]{"SiteID","SystemDesc"});

		if (MBSCursorHelper.hasRecords(jobCursor))
		{
			jobCursor.moveToFirst();
			String strSiteID = MBSCursorHelper.getString(jobCursor, "SiteID");
			String sSystem = MBSCursorHelper.getString(jobCursor, "SystemDesc");
			boolean fHasSiteID = !strSiteID.equals("");
			boolean fHasSystem = !sSystem.equals("");
			// True when the site, the system or both are blank. When no row exists, this and
			// hasSiteAndSystem both return false, so they are not exact opposites.
			fResult = !(fHasSiteID && fHasSystem);
		}

		MBSCursorHelper.closeCursor(jobCursor);

		return fResult;
	}

	public boolean hasSiteAndSystem()
	{
		boolean fResult = false;
		Cursor jobCursor = fetchJob(new String[]{"SiteID","SystemDesc"});

		if (MBSCursorHelper.hasRecords(jobCursor))
		{
			jobCursor.moveToFirst();
			String strSiteID = MBSCursorHelper.getString(jobCursor, "SiteID");
			String sSystem = MBSCursorHelper.getString(jobCursor, "SystemDesc");
			boolean fHasSiteID = !strSiteID.equals("");
			boolean fHasSystem = !sSystem.equals("");
			// Both SiteID and SystemDesc must be non-empty.
			fResult = fHasSiteID && fHasSystem;
		}

		MBSCursorHelper.closeCursor(jobCursor);

		return fResult;
	}

	public boolean updateJobState(int newState)
	{
		// Changes the job's State through MBSDBHelper.updateJobState, using this job's row id.
		return MBSDBHelper.updateJobState(_resolver, _lRowID, newState);
	}

	public MBSCurrency getMaximumSpendAtTimeOfService()
	{
		// Stays at zero when the cursor is not open; closeCursor is called in either case.
		MBSCurrency result = new MBSCurrency(0);

		Cursor jobRecord = fetchJob(new String[]{"MaxSpendAtTimeOfService"});
		if (MBSCursorHelper.cursorOpen(jobRecord))
		{
			jobRecord.moveToFirst();
			result = MBSCursorHelper.getCurrency(jobRecord, "MaxSpendAtTimeOfService");
		}
		MBSCursorHelper.closeCursor(jobRecord);

		return result;
	}
}
