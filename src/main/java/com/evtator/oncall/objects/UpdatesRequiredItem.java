/*
 * Records, for each of six data sets (auto text, checklist items, engineer ratings, fault codes,
 * fault groups, jobs), whether an update is required and when the set was last updated. Every set
 * starts as its own default entry: not required, with an empty timestamp. Callers either fill in
 * that entry through its setters or swap in a new one. toString nests the entries' own toString
 * output for logging.
 */
package com.evtator.oncall.objects;

public class UpdatesRequiredItem {

	private UpdateRequiredData _autoText = new UpdateRequiredData();
	private UpdateRequiredData _checklistItems = new UpdateRequiredData();
	private UpdateRequiredData _engineerRatings = new UpdateRequiredData();
	private UpdateRequiredData _faultCodes = new UpdateRequiredData();
	private UpdateRequiredData _faultGroups = new UpdateRequiredData();
	private UpdateRequiredData _jobs = new UpdateRequiredData();
	
	/**
	 * A non-static inner class, so new instances need an enclosing UpdatesRequiredItem.
	 */
	public class UpdateRequiredData {
		private boolean _updateRequired = false;
		private String _lastUpdatedDateTime = "";
		
		public boolean get_updateRequired() {
			return _updateRequired;
		}
		
		/**
		 * Parses text instead of taking a boolean: "True", "TRUE" or "true" give true, and any
		 * other text gives false. A null argument throws NullPointerException, because
		 * equalsIgnoreCase is called on it.
		 */
		public void set_updateRequired(String pUpdateRequired) {
			_updateRequired = pUpdateRequired.equalsIgnoreCase("True");
		}

		public String get_lastUpdatedDateTime() {
			return _lastUpdatedDateTime;
		}
		
		public void set_lastUpdatedDateTime(String pLastUpdatedDateTime) {
			_lastUpdatedDateTime = pLastUpdatedDateTime;
		}
		
		public String toString() {
			return "UpdateRequired [_updateRequired=" + _updateRequired + ", _lastUpdatedDateTime=" + _lastUpdatedDateTime + "]";
		}
	}

	public UpdateRequiredData get_autoText() {
		return _autoText;
	}
	
	/**
	 * Replaces the whole entry object. A reference to the old entry that a caller already holds no
	 * longer reflects this item.
	 */
	public void set_autoText(UpdateRequiredData pAutoText) {
		_autoText = pAutoText;
	}

	public UpdateRequiredData get_checklistItems() {
		return _checklistItems;
	}
	
	public void set_checklistItems(UpdateRequiredData pChecklistItems) {
		_checklistItems = pChecklistItems;
	}

	public UpdateRequiredData get_engineerRatings() {
		return _engineerRatings;
	}
	
	public void set_engineerRatings(UpdateRequiredData pEngineerRatings) {
		_engineerRatings = pEngineerRatings;
	}

	public UpdateRequiredData get_faultCodes() {
		return _faultCodes;
	}
	
	public void set_faultCodes(UpdateRequiredData pFaultCodes) {
		_faultCodes = pFaultCodes;
	}

	public UpdateRequiredData get_faultGroups() {
		return _faultGroups;
	}
		
	public void set_faultGroups(UpdateRequiredData pFaultGroups) {
		_faultGroups = pFaultGroups;
	}
	
	public UpdateRequiredData get_jobs() {
		return _jobs;
	}
	
	public void set_jobs(UpdateRequiredData pJobs) {
		_jobs = pJobs;
	}	
	
	public String toString() {
		return "UpdatesRequiredItem [_autoText=" + _autoText + ", _checklistItems=" + _checklistItems
			+ ", _engineerRatings=" + _engineerRatings + ", _faultCodes=" + _faultCodes + ", _faultGroups=" + _faultGroups + ", _jobs=" + _jobs + "]";
	}
	
}
