/*
 * Keeps errors and warnings in two separate lists of ErrorData and answers queries over them.
 * Combined results always put every error before every warning.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

import com.evtator.mbsactivities.MBSTabActivity;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class ErrorList 
{
	private ArrayList<ErrorData> _lstErrors;
	private ArrayList<ErrorData> _lstWarnings;

	public ErrorList()
	{
		_lstErrors = new ArrayList<ErrorData>();
		_lstWarnings = new ArrayList<ErrorData>();
	}

	public void addError(String strDesc, Class<?> cOwner, MBSTabActivity.ITabType tabToLaunch, boolean bOwner, String jobKey)
	{
		_lstErrors.add(new ErrorData(strDesc, ErrorData.ErrorType.ERROR,tabToLaunch, bOwner, jobKey));
	}

	public void addWarning(String strDesc, Class<?> cOwner, MBSTabActivity.ITabType tabToLaunch, boolean bOwner, String jobKey)
	{
		_lstWarnings.add(new ErrorData(strDesc, ErrorData.ErrorType.WARNING, tabToLaunch, bOwner, jobKey));
	}

	/**
	 * Puts the entry in the list that matches its own type, so it ends up where getErrors or
	 * getWarnings will return it.
	 */
	public void addErrorData(ErrorData data)
	{
		switch (data.getErrorType())
		{
			case ERROR:
			{
				_lstErrors.add(data);
				break;
			}
			
			case WARNING:
			{
				_lstWarnings.add(data);
				break;
			}
			
			default:
			{
				throw new InvalidParameterException("Unhandled " + ErrorData.ErrorType.class.toString() + "[" + data.getErrorType().toString() + "]");				
			}
		}
	}
	
	/**
	 * Returns the stored list itself, so a caller's changes to it change this ErrorList.
	 */
	public ArrayList<ErrorData> getErrors()
	{
		return _lstErrors;
	}
	
	public ArrayList<ErrorData> getWarnings()
	{
		return _lstWarnings;
	}
	
	/**
	 * Returns a new list with errors first and then warnings; changing it does not affect the
	 * stored lists.
	 */
	public ArrayList<ErrorData> getErrorsAndWarnings()
	{
		ArrayList<ErrorData> lstTotal = new ArrayList<ErrorData>();
		lstTotal.addAll(_lstErrors);
		lstTotal.addAll(_lstWarnings);
		return lstTotal;
	}
	
	public boolean hasErrors()
	{
		return _lstErrors.size() > 0;		
	}

	public boolean hasWarnings()
	{
		return _lstWarnings.size() > 0;		
	}
	
	public boolean hasErrorsOrWarnings()
	{
		return hasErrors() || hasWarnings();
	}
	
	public ErrorData[] getErrorsArray()
	{
		return _lstErrors.toArray(new ErrorData[]{});
	}

	public ErrorData[] getWarningsArray()
	{
		return _lstWarnings.toArray(new ErrorData[]{});
	}

	public ErrorData[] getErrorandWarningsArray()
	{
		return getErrorsAndWarnings().toArray(new ErrorData[]{});
	}
	
	/**
	 * Returns null when there are no errors; getFirstWarning does the same for warnings.
	 */
	public ErrorData getFirstError()
	{
		if (hasErrors())
			return _lstErrors.get(0);
		else
			return null;
	}

	public ErrorData getFirstWarning()
	{
		if (hasWarnings())
			return _lstWarnings.get(0);
		else
			return null;
	}
	
	/**
	 * Appends the other list's errors and warnings to these lists in their order; the ErrorData
	 * objects are shared, not copied.
	 */
	public void addErrorsAndWarnings(ErrorList list)
	{
		_lstErrors.addAll(list.getErrors());
		_lstWarnings.addAll(list.getWarnings());
	}
}
