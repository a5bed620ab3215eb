/*
 * Implemented by ErrorsTab's parent activity, which ErrorsTab calls to leave the error list.
 */
package com.evtator.oncall.tabs.errors_sig_terms;

public interface IErrorSigSwitcher
{
	public void showSigView();
	public void showErrorsTab();
	public void showBusinessTerms();
	public void returnToCurrentView();
	public void proceedFromErrors();
}
