/*
 * Holds one job's call details as received from the server and turns them into a database row.
 * importJSON fills the fields from a JSON object through the toInt, toString and toBool helpers
 * inherited from ServerResponse, and marks the job as new. addToContentVals then copies the fields
 * into a caller-supplied ContentValues under the table's column names. Dates and times are kept as
 * MBSDateTime objects and written as their toDBStorageVal longs. importJSON does not read the call
 * reason code, the received and logged times or the site selection method, so those keep whatever
 * their setters last gave them.
 */
package com.evtator.mbsjson.jsonhandling.job;

import android.content.ContentValues;

import com.evtator.mbsjson.jsonhandling.ServerResponse;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.logging.ErrorHandling;

import org.json.JSONObject;

/**
 * Class to store the Call Details details
 * 
 *
 */
public class CallDetails extends ServerResponse {
	
	public int getCallNo() {
		return _iCallNo;
	}
	
	public void setCallNo(int callNo) {
		_iCallNo = callNo;
	}
	
	public int getActionNo() {
		return _iActionNo;
	}
	
	public void setActionNo(int actionNo) {
		_iActionNo = actionNo;
	}
	
	public int getJobLinkId() {
		return _JobLinkId;
	}

	public void setJobLinkId(int idJobLink) {
		_JobLinkId = idJobLink;
	}

	public String getSiteContact() {
		return _strSiteContact;
	}
	
	public void setSiteContact(String strSiteContact) {
		_strSiteContact = strSiteContact;
	}

	public String getRespHours() {
		return _strRespHours;
	}
	
	public void setRespHours(String strRespHours) {
		_strRespHours = strRespHours;
	}
	
	public String getCallType() {
		return _strCallType;
	}
	
	public void setCallType(String strCallType) {
		_strCallType = strCallType;
	}
	
	public String getCallTypeDesc() {
		return _strCallTypeDesc;
	}
	
	public void setCallTypeDesc(String strCallTypeDesc) {
		_strCallTypeDesc = strCallTypeDesc;
	}
	
	public void setJobState(int iJobState) {
		_iJobState = iJobState;
	}
	
	public int getJobState() {
		return _iJobState;
	}
	
	public String getRoute() {
		return _strRoute;
	}
	
	public void setRoute(String strRoute) {
		_strRoute = strRoute;
	}
	
	public String getCallReason() {
		return _strCallReason;
	}
	
	public void setCallReason(String strCallReason) {
		_strCallReason = strCallReason;
	}

	/**
	 * Not filled by importJSON but written to ReasonForCallCode by addToContentVals, so it stays
	 * null unless setCallReasonCode is called.
	 */
	private String _strCallReasonCode;
	
	public void setCallReasonCode(String strCallReasonCode) {
		_strCallReasonCode = strCallReasonCode;
	}

	public String getCallReasonCode() {
		return _strCallReasonCode;
	}

	
	public String getDeletionRef() {
		return _strDeletionRef;
	}
	
	public void setDeletionRef(String strDeletionRef) {
		_strDeletionRef = strDeletionRef;
	}
	
	public String getJobDesc() {
		return _strJobDesc;
	}
	
	public void setJobDesc(String strJobDesc) {
		_strJobDesc = strJobDesc;
	}
	
	public String getEngCode() {
		return _strEngCode;
	}
	
	public void setEngCode(String strEngCode) {
		_strEngCode = strEngCode;
	}	

	public String getEngName() {
		return _strEngName;
	}
	
	public void setEngName(String strEngName) {
		_strEngName = strEngName;
	}
	
	/**
	 * An empty string replaces the stored object with the current time from
	 * MBSDateTime.getNowRounded. Any other value is parsed into the existing object in place. A
	 * null argument throws NullPointerException from equals.
	 */
	public void setDeadlineDateTime(String DeadlineDateTime) {
		if (DeadlineDateTime.equals("")) {
			_dtDeadlineDateTime = MBSDateTime.getNowRounded();
		} else {
			_dtDeadlineDateTime.setFromXMLDateTime(DeadlineDateTime);
		}
	}
	
	public long getDeadlineDateTimeDBVal() {
		return _dtDeadlineDateTime.toDBStorageVal();
	}
	
	public String getBatchNo() {
		return _strBatchNo;
	}
	
	public void setBatchNo(String strBatchNo) {
		_strBatchNo = strBatchNo;
	}
	
	public long getAppointmentDateDBVal() {
		return _dtAppointmentDate.toDBStorageVal();
	}
	
	/**
	 * Empty input logs an error, then falls back to the rounded current time as a new object.
	 * Otherwise only the date part is parsed into the existing object with setDateFromXMLDate.
	 */
	public void setAppointmentDate(String AppointmentDate) {
		if (AppointmentDate.equals("")) {
			ErrorHandling.LogError("Remove Debug code in JobJSONItem->setAppointmentDate");
			_dtAppointmentDate = MBSDateTime.getNowRounded();
		} else {
			_dtAppointmentDate.setDateFromXMLDate(AppointmentDate);
		}
	}

	public long getAppointmentFromTimeDBVal() {
		return _dtAppointmentFromTime.toDBStorageVal();
	}

	/**
	 * This field is final, so an empty value cannot swap in a new object as the date setters do.
	 * Instead it logs an error and sets a fixed 09:30 time on the existing object. Non-empty
	 * values are parsed as an XML time.
	 */
	public void setAppointmentFromTime(String appointmentFromTime) {
		if (appointmentFromTime.equals("")) {
			ErrorHandling.LogError("Remove Debug code in JobJSONItem->setAppointmentDate");
			_dtAppointmentFromTime.setTime(9, 30);
		} else {
			_dtAppointmentFromTime.setTimeFromXMLTime(appointmentFromTime);
		}
	}
	
	public long getAppointmentToTimeDBVal() {
		return _dtAppointmentToTime.toDBStorageVal();
	}

	/**
	 * Same pattern as setAppointmentFromTime, with 11:45 as the fallback. An empty pair of times
	 * therefore gives a 09:30 to 11:45 window.
	 */
	public void setAppointmentToTime(String appointmentToTime) {
		if (appointmentToTime.equals("")) {
			ErrorHandling.LogError("Remove Debug code in JobJSONItem->setAppointmentDate");
			_dtAppointmentToTime.setTime(11, 45);
		} else {
			_dtAppointmentToTime.setTimeFromXMLTime(appointmentToTime);
		}
	}
	
	public int getPriority() {
		return _iPriority;
	}
	
	public void setPriority(int iPriority) {
		_iPriority = iPriority;
	}
	
	public boolean isChargeable() {
		return _bChargeable;
	}

	/**
	 * Read from ENABLE_PRODUCTCHECKLIST and FORCEENTRY_FAULTCODEGROUP in importJSON. The second is
	 * stored in the CompleteOnlyIfFaults column.
	 */
	private boolean productChecklistEnabled;
	private boolean faultCodeGroupForced;
	
	public boolean isProductChecklistEnabled() {
		return  productChecklistEnabled;
	} 
	
	public void setProductChecklistEnabled(boolean enabled) {
		productChecklistEnabled = enabled;
	}	
	
	public boolean isFaultCodeGroupForced() {
		return  faultCodeGroupForced;
	} 
	
	public void setFaultCodeGroupForced(boolean forced) {
		faultCodeGroupForced = forced;
	}

	private String declineJobType;
	
	public String getDeclineJobType() {
		return  declineJobType;
	} 
	
	public void setDeclineJobType(String declineJobType) {
		this.declineJobType = declineJobType;
	}
	
	public void setChargeable(boolean bChargeable) {
		_bChargeable = bChargeable;
	}
	
	public String getARCName() {
		return _strARCName;
	}
	
	public void setARCName(String strARCName) {
		_strARCName = strARCName;
	}
	
	private String _StuNuaNumber;
	public String getStuNuaNumber() {
		return _StuNuaNumber;
	}
	
	public void setStuNuaNumber(String StuNuaNumber) {
		_StuNuaNumber = StuNuaNumber;
	}

	private String _DualMonitoringCode;

	public String getDualMonitoringCode() {
		return _DualMonitoringCode;
	}

	public void setDualMonitoringCode(String idualMonitoringCode) {
		_DualMonitoringCode = idualMonitoringCode;
	}

	private String _ARCContractNumber;

	public String getARCContractNumber() {
		return _ARCContractNumber;
	}

	public void setARCContractNumber(String iARCContractNumber) {
		_ARCContractNumber = iARCContractNumber;
	}

	private String customerLanguage;

	public String getCustomerLanguage() {
		return customerLanguage;
	}

	public void setCustomerLanguage(String customerLanguage) {
		this.customerLanguage = customerLanguage;
	}
	
	/**
	 * Stores the caller's object itself rather than a copy, so later changes the caller makes to
	 * it are seen here.
	 */
	public void setReceivedDateTime(MBSDateTime ReceivedDateTime) {
		_dtReceivedDateTime = ReceivedDateTime;
	}
	
	/**
	 * An empty string replaces the stored object with the rounded current time. Otherwise the text
	 * is parsed into the existing object in place.
	 */
	public void setReceivedDateTime(String ReceivedDateTime) {
		if (ReceivedDateTime.equals("")) {
			_dtReceivedDateTime = MBSDateTime.getNowRounded();
		} else {
			_dtReceivedDateTime.setFromXMLDateTime(ReceivedDateTime);
		}
	}
	
	public long getReceivedDateTimeDBVal() {
		return _dtReceivedDateTime.toDBStorageVal();
	}

	public void setLoggedDateTime(MBSDateTime LoggedDateTime) {
		_dtLoggedDateTime = LoggedDateTime;
	}

	/**
	 * Unlike the other string date setters, there is no empty-string fallback. The text goes
	 * straight to setFromXMLDateTime on the existing object.
	 */
	public void setLoggedDateTime(String LoggedDateTime) {
		_dtLoggedDateTime.setFromXMLDateTime(LoggedDateTime);
	}

	public long getLoggedDateTimeDBVal() {
		return _dtLoggedDateTime.toDBStorageVal();
	}

	public String getLoggedDateTimeXMLString() {
		return _dtLoggedDateTime.toXMLDateTime();
	}
	
	public void setSiteSelectionMethod(String SiteSelectionMethod) {
		_strSiteSelectionMethod = SiteSelectionMethod;
	}
	
	public String getSiteSelectionMethod() {
		return _strSiteSelectionMethod;
	}
	
	public String getUID() {
		return _strUID;
	}
	
	public void setUID(String strUID) {
		_strUID = strUID;
	}
	
	// private fields
	private int _iCallNo;
	private int _iActionNo;
	private int _JobLinkId;

	private String _strSiteContact;
	private String _strRespHours;
	private String _strCallType;
	private String _strCallTypeDesc;
	private String _strUID;
	private int _iJobState;
	private String _strRoute;
	private String _strCallReason;
	private String _strDeletionRef;
	private String _strJobDesc;
	private String _strEngCode;
	private String _strEngName;
	/**
	 * The date fields start as fresh MBSDateTime objects so the string setters can parse into them
	 * in place. The non-final ones may later be replaced by getNowRounded or by the MBSDateTime
	 * overloads.
	 */
	private MBSDateTime _dtDeadlineDateTime = new MBSDateTime();
	private String _strBatchNo;
	private MBSDateTime _dtAppointmentDate = new MBSDateTime();
	private final MBSDateTime _dtAppointmentFromTime = new MBSDateTime();
	private final MBSDateTime _dtAppointmentToTime = new MBSDateTime();
	private int _iPriority;
	private boolean _bChargeable;
	private String _strARCName;
	private MBSDateTime _dtReceivedDateTime = new MBSDateTime();
	private MBSDateTime _dtLoggedDateTime = new MBSDateTime();
	private String _strSiteSelectionMethod;
	

	/**
	 * The job state is set to New before any key is read. Returns true only when every key was
	 * read without an exception. On failure the exception is logged and false returned, but fields
	 * set before the failing key keep their new values, so the object may be partly filled.
	 */
	public boolean importJSON(JSONObject JSONCallDetails) {

		boolean bRet = false;

		try {
			setJobState(DataModule.JobState.New);
			setCallNo(toInt(JSONCallDetails, "CALLNO"));
			setActionNo(toInt(JSONCallDetails, "CALLACTIONNO"));
			setJobLinkId(toInt(JSONCallDetails, "JOBLINKNO"));

			setSiteContact(toString(JSONCallDetails, "SITECONTACT"));
			setRespHours(toString(JSONCallDetails, "RESPHOURS"));
			setCallType(toString(JSONCallDetails, "CALLTYPE"));
			setCallTypeDesc(toString(JSONCallDetails,"CALLTYPEDESC"));

			setProductChecklistEnabled(toBool(JSONCallDetails, "ENABLE_PRODUCTCHECKLIST"));
			setFaultCodeGroupForced(toBool(JSONCallDetails, "FORCEENTRY_FAULTCODEGROUP"));

			setCallReason(toString(JSONCallDetails, "CALLREASON"));

			setDeletionRef(toString(JSONCallDetails, "DELREF"));
			setJobDesc(toString(JSONCallDetails, "JOBDESC"));

			setDeclineJobType(toString(JSONCallDetails, "DECLINEJOB"));

			setEngCode(toString(JSONCallDetails, "ENGCODE"));
			setEngName(toString(JSONCallDetails, "ENGNAME"));

			// If toString yields an empty string for these keys, the date and time setters
			// substitute defaults: the current time for the deadline and appointment date, and
			// 09:30 and 11:45 for the appointment times. A job without these values still gets
			// stored dates.
			setDeadlineDateTime(toString(JSONCallDetails, "DEADLINEDATETIME"));
			setBatchNo(toString(JSONCallDetails, "BATCHNUM"));
			setAppointmentDate(toString(JSONCallDetails, "APPOINTDATE"));
			setAppointmentFromTime(toString(JSONCallDetails, "APPOINTFROMTIME"));
			setAppointmentToTime(toString(JSONCallDetails, "APPOINTTOTIME"));
			setPriority(toInt(JSONCallDetails, "PRIORITY"));
			setARCName(toString(JSONCallDetails, "ARCNAME"));

			setRoute(toString(JSONCallDetails, "ROUTE"));

			setChargeable(toBool(JSONCallDetails, "CHARGETHECALL"));
			
			setCustomerLanguage(toString(JSONCallDetails, "CUSTLANG"));
			setUID(toString(JSONCallDetails, "UID"));
			
			setARCContractNumber(toString(JSONCallDetails,"ARCCONTRACTNUMBER"));
			setDualMonitoringCode(toString(JSONCallDetails,"DUALMONITORINGCODE"));
			setStuNuaNumber(toString(JSONCallDetails,"STUNUANUMBER"));

			bRet = true;
		} catch (Exception e) {
			ErrorHandling.LogException(e);
		}

		return bRet;
	}
	
	/**
	 * Puts the fields into the given ContentValues and returns that same instance. Any keys
	 * already present under these names are overwritten by put.
	 */
	public ContentValues addToContentVals(ContentValues ContentVals) {
		ContentVals.put("State", getJobState());
		ContentVals.put("CallNumber", getCallNo());
		ContentVals.put("CallActionNumber", getActionNo());

		ContentVals.put("Contact", getSiteContact());
		ContentVals.put("ResponseHours", getRespHours());
		ContentVals.put("CallType", getCallType());
		ContentVals.put("CallTypeDesc", getCallTypeDesc());

		ContentVals.put("ProductChecklistEnabled", isProductChecklistEnabled());
		ContentVals.put("CompleteOnlyIfFaults", isFaultCodeGroupForced());

		ContentVals.put("ReasonForCall", getCallReason());
		ContentVals.put("ReasonForCallCode", getCallReasonCode());
		ContentVals.put("DeletionUniqueRef", getDeletionRef());
		ContentVals.put("JobDesc", getJobDesc());

		ContentVals.put("DeclineType", getDeclineJobType());

		ContentVals.put("EngineerCode", getEngCode());
		// The engineer name fills both signature-name columns.
		ContentVals.put("EngineerSignatureName", getEngName());
		ContentVals.put("RiskAssessSignatureName", getEngName());

		// Dates and times are stored as the longs from toDBStorageVal, not as text.
		ContentVals.put("DeadlineDateTime", getDeadlineDateTimeDBVal());
		ContentVals.put("BatchNo", getBatchNo());
		ContentVals.put("AppointmentDate", getAppointmentDateDBVal());
		ContentVals.put("AppointmentFromTime", getAppointmentFromTimeDBVal());
		ContentVals.put("AppointmentToTime", getAppointmentToTimeDBVal());
		ContentVals.put("Priority", getPriority());
		ContentVals.put("ARCName", getARCName());

		ContentVals.put("RouteDescription", getRoute());

		ContentVals.put("ChargeableCall", isChargeable());
		
		ContentVals.put("CustomerLangCode", getCustomerLanguage());
		ContentVals.put("UID", getUID());
		
		ContentVals.put("JOBLINKID", getJobLinkId());
		
		ContentVals.put("ARCContractNumber",getARCContractNumber());
		ContentVals.put("DualMonitoringCode",getDualMonitoringCode());
		ContentVals.put("StuNuaNumber",getStuNuaNumber());
		
		// The received date and site selection method are written only for the
		// DataModule.OOH.CALLOUT call number. The logged time is written only when
		// DataModule.OOH.isOOHJob accepts the call number. For other calls those columns are left
		// out of the ContentValues rather than set to null.
		if (getCallNo() == DataModule.OOH.CALLOUT) {
			ContentVals.put("ReceivedDate", getReceivedDateTimeDBVal());
			ContentVals.put("SiteSelectionMethod", getSiteSelectionMethod());
		}
		
		if (DataModule.OOH.isOOHJob(getCallNo())) {
			ContentVals.put("LoggedDateTime", getLoggedDateTimeDBVal());
		}
		return ContentVals;
	}

	/**
	 * Lists only the core call fields. The flags, decline type, ARC numbers, UID, language, job
	 * link and received and logged times are left out.
	 */
	@Override
	public String toString() {
		return "CallDetails [_iCallNo=" + _iCallNo + ", _iActionNo="
				+ _iActionNo + ", _strSiteContact=" + _strSiteContact
				+ ", _strRespHours=" + _strRespHours + ", _strCallType="
				+ _strCallType + ", _strCallTypeDesc=" + _strCallTypeDesc + ", _iJobState=" + _iJobState
				+ ", _strRoute=" + _strRoute + ", _strCallReason="
				+ _strCallReason	+ ", _strCallReasonCode=" + _strCallReasonCode + ", _strDeletionRef=" + _strDeletionRef
						+ ", _strJobDesc=" + _strJobDesc + ", _strEngCode=" + _strEngCode + ", _strEngName=" + _strEngName
						+ ", _dtDeadlineDateTime=" + _dtDeadlineDateTime + ", _strBatchNo=" + _strBatchNo
						+ ", _dtAppointmentDate=" + _dtAppointmentDate + ", _dtAppointmentFromTime=" + _dtAppointmentFromTime
						+ ", _dtAppointmentToTime=" + _dtAppointmentToTime + ", _iPriority=" + _iPriority + ", _bChargeable="
						+ _bChargeable + ", _strARCName=" + _strARCName + "]";
	}





}
