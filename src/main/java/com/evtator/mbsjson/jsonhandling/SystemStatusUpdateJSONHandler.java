/*
 * Turns a server system-status JSON object into the app's stored configuration. The handler's
 * doParseJSON first reads the current auto-process interval from the config store and passes it to
 * the inner SystemStatus parser as a fallback. It then copies every parsed setting into one
 * ContentValues keyed by config column name and writes it with a single config update.
 * SystemStatus fills its fields only in its own doParseJSON, so its getters must be read after
 * that call. The on-call time precision is also pushed into MBSDateTime so the in-memory interval
 * matches the stored value.
 */
package com.evtator.mbsjson.jsonhandling;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.evtator.mbsobjects.MBSCurrency;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.oncall.database.MBSDBHelper;

import org.json.JSONObject;

public class SystemStatusUpdateJSONHandler extends MBSJSONHandler {

    public SystemStatusUpdateJSONHandler(Context context) {
        super(context);
    }

    /**
     * MBSDateTime.setTimeInterval runs before the write, so the in-memory interval changes even
     * when updateConfigRecord returns false; that boolean is what this method returns as the parse
     * result.
     */
    @Override
    public boolean doParseJSON(JSONObject jObj) {
        Log.d("location", "doParseJSON()");
        // Read before parsing because the stored interval is the fallback when the server omits
        // VALUE_SECONDSBETWEENUPDATES; e.g. stored 300 and no key means 300 is written straight
        // back, while a sent 60 replaces it.
        long oldSecsBetweenUpdates = MBSDBHelper.getConfigLong(_context.getContentResolver(), "AutoProcessTime");
        // A fresh SystemStatus per call, so no field from a previous response carries into this
        // one.
        SystemStatus sysStatus = new SystemStatus();
        sysStatus.doParseJSON(jObj, oldSecsBetweenUpdates);

        // Keys here are config column names, which do not always match the JSON keys:
        // FORCEENTRY_ACCEPTTANC lands in Force_TAndC, RESTRICT_PRODUCTSELECTION in
        // RestrictProductsToMyLocation and TIMESHEET_SIGNATURE_REQUIRED in
        // TIMESHEET_TIMESHEETSIGNATUREREQUIRED, so renaming either side needs both kept in step.
        ContentValues cv = new ContentValues();

        cv.put("Force_ProductSerialNo", sysStatus.forceProdSerialNo());
        cv.put("Force_CustSig", sysStatus.forceCustSig());
        cv.put("Allow_CallForwarding", sysStatus.allowCallForwarding());
        cv.put("Allow_SettingCallChargeable", sysStatus.allowCallChargeable());
        cv.put("Allow_FutureCompletion", sysStatus.allowFutureCompletion());
        cv.put("Force_EngineerRatings", sysStatus.forceEngineerRatings());
        cv.put("Force_TAndC", sysStatus.forceBusinessTerms());
        cv.put("Terms_and_Conditions", sysStatus.getBusinessTerms());
        cv.put("Enable_ProductChecklist", sysStatus.enableProductChecklist());
        cv.put("Enable_ChecklistNAButton", sysStatus.enableCheckNAButton());
        cv.put("Enable_LabourSubAnalysis", sysStatus.enableLabourSubAnal());
        cv.put("Enable_SystemEquipmentTab", sysStatus.enableSysEquip());
        cv.put("Force_EngineerSig", sysStatus.forceEngSig());
        // The value is passed through exactly as parsed, with no unit conversion between the JSON
        // number and this kb column.
        cv.put("MaxAttachmentSize_kb", sysStatus.getMaxAttachSize());
        cv.put("Enable_SecurityFields", sysStatus.enableSecurity());
        // The interval is stored under AutoProcessTime, the same key read at the start, so the
        // next status update sees this value as its fallback.
        cv.put("AutoProcessTime", sysStatus.getSecsBetweenUpdates() );
        cv.put("CompanyName", sysStatus.getCompanyName());

        // Charges are stored through toDBStorageVal rather than as raw doubles; SystemStatus
        // builds both MBSCurrency objects only while parsing, so these calls rely on parsing
        // having run first.
        cv.put("InHoursCallOutCharge", sysStatus.getInHoursCallOutCharge().toDBStorageVal());
        cv.put("InHoursCallOutVATCode", sysStatus.getInHoursCallOutVATCode());
        cv.put("OOHCallOutCharge", sysStatus.getOOHCallOutCharge().toDBStorageVal());
        cv.put("OOHCallOutVATCode", sysStatus.getOOHCallOutVATCode());
        cv.put("LocationEnabled", sysStatus.isLocationTrackingEnabled());
        cv.put("IgnoreEmptyFormsOnJobCompletion", sysStatus.ignoreEmptyFormsOnJobCompletion());
        cv.put("CUSTOM_BUTTON_CAPTION",sysStatus.getCustomButtonCaption());
        cv.put("CUSTOM_BUTTON_URL",sysStatus.getCustombuttonURL());
        cv.put("TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES",sysStatus.getTimesheetAlloweditingOfAutocreatedentries());
        cv.put("TIMESHEET_AUTOCREATE_BOOKONOFF",sysStatus.getTimesheetAutocreateBookonoff());
        cv.put("TIMESHEET_AUTOCREATE_ONACCEPT",sysStatus.getTimesheetAutocreateOnaccept());
        cv.put("TIMESHEET_AUTOCREATE_ONCOMPLETE",sysStatus.getTimesheetAutocreateOncomplete());
        cv.put("TIMESHEET_AUTOCREATE_ONRISKASSESSMENT",sysStatus.getTimesheetAutocreateOnriskassessment());
        cv.put("TIMESHEET_AUTOCREATE_ONROUTE",sysStatus.getTimesheetAutocreateOnroute());
        cv.put("TIMESHEET_AUTOCREATE_ONSITE",sysStatus.getTimesheetAutocreateOnsite());
        cv.put("TIMESHEET_MIN_DIARY_APPT_MINUTES",sysStatus.getTimesheetMinDiaryApptMinutes());

        cv.put("TIMESHEET_TRAVELTIME_TYPECODE",sysStatus.getTimesheetTraveltimeTypeCode());

        cv.put("TIMESHEET_AUTOCREATEDENTRY_TYPECODE",sysStatus.getTimesheetAutoCreateTypeCode());

        cv.put("TIMESHEET_TIMESHEETSIGNATUREREQUIRED",sysStatus.getTimeSheetSignatureRequired());

        cv.put("RestrictProductsToMyLocation", sysStatus.getRestrictProductsToMyLocation());

        cv.put("NoAccessEnabled", sysStatus.getNoAccessEnabled());

        cv.put("OnlyAllowOneNewActiveTimeSheet", sysStatus.getOnlyAllowOneNewActiveTimeSheet());


        cv.put("OnCallTimePrecision",sysStatus.getOnCallTimePrecision());
        cv.put("StockEnabled",sysStatus.getStockEnabled());
        cv.put("PoEnabled",sysStatus.getPoEnabled());
        cv.put("StockAwaitingPickupQty",sysStatus.getStockAwaitingPickupQty());

        Log.d("location", "Is Location Tracking Enabled: " + sysStatus.isLocationTrackingEnabled());
        
        //update in memory stuff
        MBSDateTime.setTimeInterval(sysStatus.getOnCallTimePrecision());

        // All settings go out in one ContentValues, so the config record is updated by this one
        // call rather than setting by setting.
        return MBSDBHelper.updateConfigRecord(_context.getContentResolver(), cv);

    }

    /**
     * Holds one parsed status message; as a non-static inner class it is created through a handler
     * instance, as doParseJSON does. Fields keep their Java defaults (false, 0, null) until this
     * class's doParseJSON runs.
     */
    public class SystemStatus extends ServerResponse {
        private boolean _ForceProdSerialNo;
        private boolean _ForceCustSig;
        private boolean _AllowCallForwarding;
        private boolean _AllowCallChargeable;
        private boolean _AllowFutureCompletion;
        private boolean _ForceEngineerRatings;
        private boolean _ForceBusinessTerms;
        private String _BusinessTerms;
        private boolean _EnableProductChecklist;
        private boolean _EnableCheckNAButton;
        private boolean _EnableLabourSubAnal;
        private boolean _EnableSysEquip;
        private boolean _ForceEngSig;
        private int _MaxAttachSize;
        /**
         * Kept as long to match getConfigLong, though a server value is read with toInt and
         * widened on assignment.
         */
        private long _SecsBetweenUpdates;
        private boolean _EnableSecurity;
        private String _CompanyName;
        private boolean _LocationTrackingEnabled;

        /**
         * Built from the JSON double in doParseJSON; null until then, so getInHoursCallOutCharge
         * must not be used before parsing.
         */
        private MBSCurrency _InHoursCallOutCharge;
        private int _InHoursCallOutVATCode;
        private MBSCurrency _OOHCallOutCharge;
        private int _OOHCallOutVATCode;
        private boolean _IgnoreEmptyFormsOnJobCompletion;
        private String _CustomButtonCaption;
        private String _CustombuttonURL;
        private boolean TimesheetAlloweditingOfAutocreatedentries;
        private boolean TimesheetAutocreateBookonoff;
        private boolean TimesheetAutocreateOnaccept;
        private boolean TimesheetAutocreateOncomplete;
        private boolean TimesheetAutocreateOnriskassessment;
        private boolean TimesheetAutocreateOnroute;
        private boolean TimesheetAutocreateOnsite;
        private int TimesheetMinDiaryApptMinutes;
        private String TimesheetTraveltimeTypeCode;
        private String TimesheetAutoCreateTypeCode;
        private boolean TimeSheetSignatureRequired;
        private boolean RestrictProductsToMyLocation;
        private boolean NoAccessEnabled;
        private int OnCallTimePrecision;
        private boolean StockEnabled;
        private boolean PoEnabled;
        private double StockAwaitingPickupQty;

        private boolean OnlyAllowOneNewActiveTimeSheet;



        public boolean forceProdSerialNo() { return _ForceProdSerialNo; }
        public boolean forceCustSig() { return _ForceCustSig; }
        public boolean  allowCallForwarding() { return _AllowCallForwarding; }
        public boolean  allowCallChargeable() { return _AllowCallChargeable; }
        public boolean  allowFutureCompletion() { return  _AllowFutureCompletion; }
        public boolean  forceEngineerRatings() { return _ForceEngineerRatings; }
        public boolean  forceBusinessTerms() { return _ForceBusinessTerms; }
        public String getBusinessTerms() { return _BusinessTerms; }
        public boolean enableProductChecklist() { return _EnableProductChecklist; }
        public boolean enableCheckNAButton() { return  _EnableCheckNAButton; }
        public boolean enableLabourSubAnal() { return _EnableLabourSubAnal; }
        public boolean enableSysEquip() { return _EnableSysEquip; }
        public boolean forceEngSig() { return _ForceEngSig; }
		public long getSecsBetweenUpdates() { return _SecsBetweenUpdates; }
        public int getMaxAttachSize() { return _MaxAttachSize; }
        public boolean enableSecurity() { return _EnableSecurity; }
        public String getCompanyName() { return _CompanyName; }
        public MBSCurrency getInHoursCallOutCharge() { return _InHoursCallOutCharge; }
        public int getInHoursCallOutVATCode() { return _InHoursCallOutVATCode; }
        public MBSCurrency getOOHCallOutCharge() { return _OOHCallOutCharge; }
        public int getOOHCallOutVATCode() { return _OOHCallOutVATCode; }
        public boolean isLocationTrackingEnabled() { return _LocationTrackingEnabled; }
        public boolean ignoreEmptyFormsOnJobCompletion() {return _IgnoreEmptyFormsOnJobCompletion;}
        public String getCustomButtonCaption() {return _CustomButtonCaption;}
        public String getCustombuttonURL() {return _CustombuttonURL;}
        public boolean getTimesheetAlloweditingOfAutocreatedentries(){return TimesheetAlloweditingOfAutocreatedentries;}
        public boolean getTimesheetAutocreateBookonoff(){return TimesheetAutocreateBookonoff;};
        public boolean getTimesheetAutocreateOnaccept(){return TimesheetAutocreateOnaccept;}
        public boolean getTimesheetAutocreateOncomplete(){return TimesheetAutocreateOncomplete;}
        public boolean getTimesheetAutocreateOnriskassessment(){return TimesheetAutocreateOnriskassessment;}
        public boolean getTimesheetAutocreateOnroute(){return TimesheetAutocreateOnroute;}
        public boolean getTimesheetAutocreateOnsite(){return TimesheetAutocreateOnsite;}
        public int getTimesheetMinDiaryApptMinutes(){return TimesheetMinDiaryApptMinutes;}
        public String getTimesheetTraveltimeTypeCode(){return TimesheetTraveltimeTypeCode;}
        public String getTimesheetAutoCreateTypeCode(){return TimesheetAutoCreateTypeCode;}
        public boolean getTimeSheetSignatureRequired(){return TimeSheetSignatureRequired;};
        public boolean getRestrictProductsToMyLocation(){return RestrictProductsToMyLocation;}
        public boolean getNoAccessEnabled(){return  NoAccessEnabled;}
        public int getOnCallTimePrecision(){return  OnCallTimePrecision;}
        public boolean getStockEnabled(){return  StockEnabled;}
        public boolean getPoEnabled(){return  PoEnabled;}
        public double getStockAwaitingPickupQty(){return  StockAwaitingPickupQty;}
        
        public boolean getOnlyAllowOneNewActiveTimeSheet(){return  OnlyAllowOneNewActiveTimeSheet;}

        public void doParseJSON(JSONObject jObj, long oldSecsBetweenUpdates) {
            Log.d("location", "doParseJSON()");
            _ForceProdSerialNo = toBool(jObj, "FORCEENTRY_PRODUCTSERIALNO");
            _ForceCustSig = toBool(jObj, "FORCEENTRY_CUSTOMERSIGNATURE");
            _AllowCallForwarding = toBool(jObj, "ALLOW_CALLFORWARDING");
            _AllowCallChargeable = toBool(jObj, "ALLOW_SETTINGCALLCHARGEABLE");
            _AllowFutureCompletion = toBool(jObj, "ALLOW_FUTURECOMPLETIONDT");
            _ForceEngineerRatings = toBool(jObj, "FORCEENTRY_ENGINEERRATINGS");
            _ForceBusinessTerms = toBool(jObj, "FORCEENTRY_ACCEPTTANC");
            _BusinessTerms = toString(jObj, "TERMS_AND_CONDITIONS");
            _EnableProductChecklist = toBool(jObj, "ENABLE_PRODUCTCHECKLIST");
            _EnableCheckNAButton = toBool(jObj, "ENABLE_CHECKLISTNABUTTON");
            _EnableLabourSubAnal = toBool(jObj, "ENABLE_LABOURSUBANAL");
            _EnableSysEquip = toBool(jObj, "ENABLE_SYSTEMEQUIPMENT");
            _ForceEngSig = toBool(jObj, "FORCEENTRY_ENGINEERSIGNATURE");
            _MaxAttachSize = toInt(jObj, "VALUE_MAXIMUMATTACHMENTSIZE");
            // Security mode defaults to on: a response without ENABLE_SECURITYINDUSTRYMODE leaves
            // it true, while an explicit false turns it off.
            _EnableSecurity = true;
            if (jObj.has("ENABLE_SECURITYINDUSTRYMODE")) {
                _EnableSecurity = toBool(jObj, "ENABLE_SECURITYINDUSTRYMODE");
            }

            // Seeded from the stored value so a response lacking the key does not reset the
            // interval; the has() check decides between keeping it and taking the server's value.
            _SecsBetweenUpdates = oldSecsBetweenUpdates;
            if (jObj.has("VALUE_SECONDSBETWEENUPDATES")) {
                _SecsBetweenUpdates =toInt(jObj, "VALUE_SECONDSBETWEENUPDATES");
            }

            _CompanyName = toString(jObj, "COMPANY_NAME");
            // Each call-out charge is parsed as a double and wrapped in MBSCurrency, with its
            // integer VAT code read separately from its own key.
            double iHCO = toDouble(jObj, "INHOURS_CALLOUT_CHARGE");
            _InHoursCallOutCharge = new MBSCurrency(iHCO);
            _InHoursCallOutVATCode = toInt(jObj, "INHOURS_CALLOUT_VAT_CODE");
            double oOHC = toDouble(jObj, "OOH_CALLOUT_CHARGE");
            _OOHCallOutCharge = new MBSCurrency(oOHC);
            _OOHCallOutVATCode = toInt(jObj, "OOH_CALLOUT_VAT_CODE");
            _LocationTrackingEnabled = toBool(jObj, "LOCATION_TRACKING_ENABLED");
            _IgnoreEmptyFormsOnJobCompletion = toBool(jObj, "IGNORE_EMPTY_FORMS_ON_JOB_COMPLETION");
            _CustomButtonCaption = toString(jObj, "CUSTOM_BUTTON_CAPTION");
            _CustombuttonURL = toString(jObj, "CUSTOM_BUTTON_URL");
            _CustombuttonURL = toString(jObj, "CUSTOM_BUTTON_URL");

            TimesheetAlloweditingOfAutocreatedentries =
                toBool(jObj, "TIMESHEET_ALLOWEDITING_OF_AUTOCREATEDENTRIES");
            TimesheetAutocreateBookonoff = toBool(jObj, "TIMESHEET_AUTOCREATE_BOOKONOFF");
            TimesheetAutocreateOnaccept = toBool(jObj, "TIMESHEET_AUTOCREATE_ONACCEPT");
            TimesheetAutocreateOncomplete = toBool(jObj, "TIMESHEET_AUTOCREATE_ONCOMPLETE");
            TimesheetAutocreateOnriskassessment = toBool(jObj, "TIMESHEET_AUTOCREATE_ONRISKASSESSMENT");
            TimesheetAutocreateOnroute = toBool(jObj, "TIMESHEET_AUTOCREATE_ONROUTE");
            TimesheetAutocreateOnsite = toBool(jObj, "TIMESHEET_AUTOCREATE_ONSITE");
            TimesheetMinDiaryApptMinutes = toInt(jObj, "TIMESHEET_MIN_DIARY_APPT_MINUTES");
            TimesheetTraveltimeTypeCode = toString(jObj, "TIMESHEET_TRAVELTIME_TYPECODE");
            TimesheetAutoCreateTypeCode = toString(jObj, "TIMESHEET_AUTOCREATEDENTRY_TYPECODE");
            TimeSheetSignatureRequired = toBool(jObj, "TIMESHEET_SIGNATURE_REQUIRED");
            RestrictProductsToMyLocation = toBool(jObj, "RESTRICT_PRODUCTSELECTION");

            NoAccessEnabled = toBool(jObj, "NO_ACCESS_ENABLED");
            // Besides being stored, this value is handed to MBSDateTime.setTimeInterval by the
            // handler, so it changes the in-memory time interval too.
            OnCallTimePrecision = toInt(jObj, "ONCALLTIMEPRECISION");

            StockEnabled = toBool(jObj, "STOCK_ENABLED");
            PoEnabled = toBool(jObj, "PO_ENABLED");
            StockAwaitingPickupQty = toDouble(jObj,"STOCK_AWAITING_PICKUP_QTY");

            OnlyAllowOneNewActiveTimeSheet = toBool(jObj,"ONLY_ALLOW_ONE_NEW_ACTIVE_TIMESHEET");


        }
    }
}
