/*
 * Pairs a code with a description for a selection list. toString returns only the description, so
 * adapters that display items through toString show the description, while the code stays
 * available through getCode.
 */
package com.evtator.mbsobjects;

public class MBSSpinnerItem implements IMBSSpinnerItem {
	private String _Code;
	private String _Description;
	
	public MBSSpinnerItem(String Code, String Description){
		_Code = Code;
		_Description = Description;
	}
	
	@Override
	public String getCode() {
		return _Code;
	}

	@Override
	public void setCode(String strCode) {
		_Code = strCode;
	}

	@Override
	public String getDescription() {
		return _Description;
	}

	@Override
	public void setDescription(String strDescription) {
		_Description = strDescription;
	}

	@Override
	public String toString(){
		return _Description;
	}
}
