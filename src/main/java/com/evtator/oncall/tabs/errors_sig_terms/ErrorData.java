/*
 * An error or warning message for a job, with the tab to open, an optional checklist item, an
 * owner flag and the job key. It is Serializable so it can be stored in a Bundle or Intent. All
 * fields except the owner flag and job key are final.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import com.evtator.mbsactivities.MBSTabActivity;
import com.evtator.oncall.tabs.product_checklist.ChecklistItemToLaunch;

import java.io.Serializable;

public class ErrorData implements Serializable
{
	public static enum ErrorType
	{
		ERROR,
		WARNING
	}
	
	private static final long serialVersionUID = -33888638607698354L;
	
	private final String _strDesc;
	private final ErrorType _errorType;
	private final MBSTabActivity.ITabType _tabToLaunch;
	private final ChecklistItemToLaunch _checklistItemToLaunch;
	/**
	 * Public and not final, so unlike the other fields it can be changed directly after
	 * construction.
	 */
	public boolean _IsOwner;
	
	private String _JobKey;
	
	/**
	 * The checklist item is set to null here, so getChecklistItemToLaunch returns null for entries
	 * built this way.
	 */
	public ErrorData(String strDesc, ErrorType errorType, MBSTabActivity.ITabType tabToLaunch, boolean bOwner, String jobKey)
	{
		_strDesc = strDesc;
		_errorType = errorType;
		_tabToLaunch = tabToLaunch;
		_checklistItemToLaunch = null;
		_IsOwner = bOwner;
		_JobKey = jobKey;
	}
	
	public ErrorData(String strDesc, ErrorType errorType, MBSTabActivity.ITabType tabToLaunch, ChecklistItemToLaunch checklistItemToLaunch, boolean bOwner, String jobKey)
	{
		_strDesc = strDesc;
		_errorType = errorType;
		_tabToLaunch = tabToLaunch;
		_checklistItemToLaunch = checklistItemToLaunch;
		_IsOwner = bOwner;
		_JobKey = jobKey;
	}
	
	public String getDesc()
	{
		return _strDesc;
	}

	public ErrorType getErrorType()
	{
		return _errorType;
	}

	public MBSTabActivity.ITabType getTabToLaunch()
	{
		return _tabToLaunch;
	}

	public ChecklistItemToLaunch getChecklistItemToLaunch()
	{
		return _checklistItemToLaunch;
	}
	
	public String getJobKey()
	{
		return _JobKey;
	}

	public boolean isOwner()
	{
		return _IsOwner;
	}
	
}
