/*
 * Defines the sort orders offered for the main form's job list. Each order pairs a string
 * resource, used as its display label, with the comma-separated column list to sort by.
 * findByStringValue maps a label back to its order and falls back to call number when nothing
 * matches.
 */
package com.evtator.oncall.helperclasses;

import com.evtator.oncall.GlobalApplication;
import com.evtator.oncall.R;

public class MainFormOrderedByHelper {

	public static class MainFormPrefs {
		/**
		 * String constants holding a store name and its order key.
		 */
		public static String FILENAME = "MainFormPrefs";
		
		public static class Fields {
			public static String ORDER = "OrderBy";
		}
	}
	
	public enum MainFormOrderedBy {
		obCallNo(R.string.OrderByCallNo, "CallNumber, CallActionNumber"),
		obPriority(R.string.OrderByPriority, "Priority"),
		obState(R.string.OrderByState, "State"),
		obSiteName(R.string.OrderBySiteName, "Name"),
		obAppointment(R.string.OrderByAppointment, "AppointmentDate, AppointmentFromTime"),
		obPostCode(R.string.OrderByPostcode, "Postcode"),
		obDeadline(R.string.OrderByDeadline, "DeadlineDateTime"),
		obCommCode(R.string.OrderByCommCode, "CommunicatorCode"),
		obCallType(R.string.OrderByCallType, "CallType"),
		obCallReason(R.string.OrderByCallReason, "ReasonForCall");
		
		private static MainFormOrderedBy DEFAULT = obCallNo;
		
		private int _iValue;
		private String _strField;

		/**
		 * iValue is a string resource id, not an ordinal; strField may list several columns in
		 * sort priority.
		 */
		MainFormOrderedBy(int iValue, String strField) {
			_iValue = iValue;
			_strField = strField;
		}
		
		public String getStringValue() {
			// Resolves the label through the application context on each call, so the result
			// follows the current locale.
			return GlobalApplication.getContext().getResources().getString(_iValue);
		}
		
		public String getField() {
			return _strField;
		}
		
		/**
		 * For example, passing the label of obPriority returns obPriority, whose getField is
		 * "Priority". An unknown or null label returns obCallNo.
		 */
		public static MainFormOrderedBy findByStringValue(String strValue) {
			for (MainFormOrderedBy item : values()) {
				if (item.getStringValue().equals(strValue)) {
					return item;
				}
			}
			
			return DEFAULT;
		}
	}
}
