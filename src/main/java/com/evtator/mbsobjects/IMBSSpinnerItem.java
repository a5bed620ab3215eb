/*
 * Contract for spinner entries: a code, a description, and the toString text that a list adapter
 * displays.
 */
package com.evtator.mbsobjects;

public interface IMBSSpinnerItem 
{
	public String getCode();
	public void setCode(String value);
	public String getDescription();
	public void setDescription(String value);
	public String toString();
}
