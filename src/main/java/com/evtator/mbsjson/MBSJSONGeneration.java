/*
 * Builds the org.json payloads the app sends to its server: per-table last-edit timestamps, a
 * wrapper holding a payload's type, checksum and API level, engineer duty status, job state
 * changes, no-access and out-of-hours details, transfers, labour updates and chunked attachment
 * transactions. Most builders read job columns through JobDBItem cursors or child-record cursors,
 * turn each row into a JSONObject, and close the cursor before returning normally.
 * generateJobStateChangeJSON picks the extra-data builder from the job's stored state, and
 * generateCompletedJSON assembles the largest payload from signatures, checklists, parts, labour,
 * follow-ups, forms and attachment names. Most builders catch JSONException, log it and return
 * null, while generateStatusJSON and generateLabourUpdateJSON return whatever they had filled.
 */
package com.evtator.mbsjson;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import com.evtator.checksum.MBSChecksum;
import com.evtator.mbsjson.generation.ClientMessageToServer;
import com.evtator.mbsjson.generation.job.FormsJSONGeneration;
import com.evtator.mbsjson.jsonhandling.job.JobJSONItem;
import com.evtator.mbsobjects.MBSDateTime;
import com.evtator.mbsobjects.MBSSocket;
import com.evtator.oncall.DataModule;
import com.evtator.oncall.MainPage.MainForm;
import com.evtator.oncall.database.JobDBItem;
import com.evtator.oncall.database.JobsStore;
import com.evtator.oncall.database.MBSCursorHelper;
import com.evtator.oncall.database.MBSDBHelper;
import com.evtator.oncall.database.ReferenceStore;
import com.evtator.oncall.database.SitesStore;
import com.evtator.oncall.database.TimeSheetEntryTypesStore;
import com.evtator.oncall.database.contentProviders.FollowupsContentProvider;
import com.evtator.oncall.database.contentProviders.JobattachmentsContentProvider;
import com.evtator.oncall.database.contentProviders.JoblaboursubanalysisContentProvider;
import com.evtator.oncall.database.contentProviders.PartsusedContentProvider;
import com.evtator.oncall.database.contentProviders.SystemequipprodchecklistContentProvider;
import com.evtator.oncall.database.contentProviders.SystemmaintreplacementpartsContentProvider;
import com.evtator.oncall.helperclasses.MBSFileHelper;
import com.evtator.oncall.logging.ErrorHandling;
import com.evtator.oncall.tabs.checklist.MBSChecklist;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static. The AddProperty helpers called throughout are not declared here or
 * statically imported, so they come from ClientMessageToServer. Builders return plain JSONObjects,
 * and callers pass them on, for example into generateMBSJSON or into the mobile transactions
 * table.
 */
public class MBSJSONGeneration extends ClientMessageToServer {

    private static String RemovedUnsupportedCharacters(String input){
        // Keeps characters from 0x20 up to (not including) 0xFF, plus tab, newline and carriage return.

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i<input.length(); i++){
            char asChar = input.charAt(i);
            if (asChar >= 0x20  && asChar < 0xFF  || asChar == 0xA || asChar == 0x9 || asChar == 0xD) {
                sb.append(asChar);
            }
        }
        return sb.toString();
    }
    /**
     * Collects the newest local edit time of each reference table as XML date-time strings, plus
     * identifiers of the most recently edited site and site system. On a JSONException the object
     * is still returned with the keys added so far, never null.
     */
    public static JSONObject generateStatusJSON(Context contextIn) {
        JSONObject GUP = new JSONObject();
        try {

            ContentResolver CR = contextIn.getContentResolver();


            TimeSheetEntryTypesStore timeSheetEntryTypesStore = new TimeSheetEntryTypesStore(contextIn);
            MBSDateTime lastEditedDateTimeTST = timeSheetEntryTypesStore.getLastEditDate();
            // Unlike the site, site system and call-type entries, which fall back to an empty
            // string, the timesheet entry falls back to this lowest XML date-time when its store
            // has no last-edit date.
            String strLastTimeSheetEditUTC = "0001-01-01T00:00:00Z";
            if (lastEditedDateTimeTST != null) {
                strLastTimeSheetEditUTC = lastEditedDateTimeTST.toXMLDateTime();
            }

            // These two are kept as MBSDateTime objects rather than strings because they are used
            // again below to look up which site and site system carry that edit time.
            MBSDateTime LastSiteSystemEdit = MBSDBHelper.getLastEditDateTime(CR, DataModule.SiteSystems.Uri);
            MBSDateTime LastSiteEdit = MBSDBHelper.getLastEditDateTime(CR, DataModule.Sites.Uri);
            ReferenceStore ref = new ReferenceStore(contextIn);
            MBSDateTime LastRefEdit = ref.getLastEditDate();

            AddPropertyStr(GUP, "LASTUPDT_PRODUCT", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.Products.Uri));
            AddPropertyStr(GUP, "LASTUPDT_PRODUCTGROUP", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.ProductGroups.Uri));
            AddPropertyStr(GUP, "LASTUPDT_FAULTCODE", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.FaultCodes.Uri));
            AddPropertyStr(GUP, "LASTUPDT_FAULTGROUP", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.FaultGroups.Uri));

            String SiteMaxUpdt = "";
            if (LastSiteEdit != null) SiteMaxUpdt = LastSiteEdit.toXMLDateTime();
            AddPropertyStr(GUP, "LASTUPDT_SITE", SiteMaxUpdt);

            String SitExMaxUpdt = "";
            if (LastSiteSystemEdit != null) SitExMaxUpdt = LastSiteSystemEdit.toXMLDateTime();
            AddPropertyStr(GUP, "LASTUPDT_SITESYSTEM", SitExMaxUpdt);

            AddPropertyStr(GUP, "LASTUPDT_ENGRATING", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.EngineerRatings.Uri));
            AddPropertyStr(GUP, "LASTUPDT_PRODCHECKLISTITEM", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.ProductChecklist.Uri));
            AddPropertyStr(GUP, "LASTUPDT_AUTOTEXT", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.AutoText.Uri));
            AddPropertyStr(GUP, "LASTUPDT_CALLREASON", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.CallReason.Uri));
            AddPropertyStr(GUP, "LASTUPDT_CHECKLISTITEM", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.ChecklistItems.Uri));
            AddPropertyStr(GUP, "LASTUPDT_ENGINEER", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.Engineers.Uri));
            AddPropertyStr(GUP, "LASTUPDT_FOLLOWUP", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.FollowUpItems.Uri));
            AddPropertyStr(GUP, "LASTUPDT_LABOURSUBANALYSIS", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.LabourSubAnalysisItems.Uri));
            AddPropertyStr(GUP, "LASTUPDT_VATCODES", MBSDBHelper.getLastEditDateTimeString(CR, DataModule.VATCodes.URI));
            AddPropertyStr(GUP, "LASTUPDT_TIMESHEET_TYPES", strLastTimeSheetEditUTC);
            AddPropertyStr(GUP, "LASTUPDT_CALL_TYPES", LastRefEdit != null ? LastRefEdit.toXMLDateTime() : "");

            SitesStore sitesStore = new SitesStore(contextIn);

            // Runs only when a site-system edit time exists; if SitesStore finds no matching
            // record, both LASTUPDT_SITESYSTEM_SITE_ID and LASTUPDT_SITESYSTEM_NO are left out,
            // not sent empty.
            if (LastSiteSystemEdit != null) {
                SitesStore.SiteSystem lastUpdate = sitesStore.LastUpdatedSiteSystem(LastSiteSystemEdit);
                if (lastUpdate != null) {
                    AddPropertyStr(GUP, "LASTUPDT_SITESYSTEM_SITE_ID", lastUpdate.SiteId);
                    AddPropertyInt(GUP, "LASTUPDT_SITESYSTEM_NO", lastUpdate.SystemNo);
                }
            }
            if (LastSiteEdit != null) {
                SitesStore.Site lastUpdate = sitesStore.LastUpdatedSite(LastSiteEdit);
                if (lastUpdate != null) {
                    AddPropertyStr(GUP, "LASTUPDT_SITE_ID", lastUpdate.SiteId);
                }
            }

        } catch (JSONException e) {
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        // Because the catch does not reset GUP, a failure part way through yields a partial object
        // whose later keys are absent.
        return GUP;
    }

    /**
     * Wraps a payload for sending: DATATYPE names it, CHECKSUM is computed by MBSChecksum from
     * DataJSON's string form at this moment, API is fixed at "2", and DATA holds the payload
     * itself. Returns null if any put fails; a null DataJSON fails at toString before the try can
     * catch it.
     */
    public static JSONObject generateMBSJSON(String DataStr, JSONObject DataJSON){
        JSONObject resultJSON =  new JSONObject();
        try {
            AddASCIIProperty(resultJSON, "DATATYPE", DataStr);
            // The checksum covers DataJSON as serialised here, so any change to DataJSON after
            // this call would make CHECKSUM disagree with the DATA that is finally sent.
            AddASCIIProperty(resultJSON, "CHECKSUM", MBSChecksum.generateChecksum(DataJSON.toString()));
            AddASCIIProperty(resultJSON, "API", "2");
            resultJSON.put("DATA", DataJSON);
        }catch (JSONException e){
            resultJSON = null;
            ErrorHandling.LogError("JSONException in generateMBSJSON [" + e.getMessage() + "]");
            e.printStackTrace();
        }
        return resultJSON;
    }

    /**
     * STATUS is "BON" when going on duty and "BOF" when going off, sent with the given coordinates
     * and the date-time formatted by toXMLDateTime. The Context parameter is not read.
     */
    public static JSONObject generateEngineerStatusJSON(boolean DutyOn, MBSDateTime cDateTime, Context c, double latitude, double longitude){
        JSONObject engstatusJSON =  new JSONObject();
        try{
            if(DutyOn){AddPropertyStr(engstatusJSON, "STATUS", "BON");}
            else{AddPropertyStr(engstatusJSON, "STATUS", "BOF");}

            //Add Locaiton Fix to engineer status don/doff timesheet entries.
            AddPropertyDouble(engstatusJSON, "LATITUDE", latitude);
            AddPropertyDouble(engstatusJSON, "LONGITUDE", longitude);

            //Add Datetime
            AddPropertyStr(engstatusJSON, "DATETIME", cDateTime.toXMLDateTime());
        } catch (JSONException e) {
            engstatusJSON = null;
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        return engstatusJSON;
    }



    /**
     * Reads the job's identifiers, state and call type, then chooses extra data by state: Complete
     * builds the full completion payload, OnRoute the on-route fix, and OnSite or OnSite_RA the
     * on-site details. Every other state sends no extra data, and the overload below builds the
     * message.
     */
    public static JSONObject generateJobStateChangeJSON(JobDBItem item, ContentResolver contentResolver){
        String[] keys = {
                "_id",
                "CallNumber",
                "CallActionNumber",
                "State", "CallType"};
        Cursor c = item.fetchJob(keys);
        long callNumber = MBSCursorHelper.getLong(c, "CallNumber");
        long actionNumber = MBSCursorHelper.getLong(c, "CallActionNumber");
        int jobState = MBSCursorHelper.getInt(c, "State");
        String callType = MBSCursorHelper.getString(c, "CallType");
        // The cursor is closed before any extra-data builder runs; each builder opens and closes
        // its own cursor through item.fetchJob or getChildRecords.
        c.close();
        JSONObject data = null;
        switch (jobState) {
            case DataModule.JobState.Complete:{
                data = generateCompletedJSON(item, contentResolver);
            }break;
            case DataModule.JobState.OnRoute: {
                data = generateOnRouteJSON(item);
            }break;
            case DataModule.JobState.OnSite:
            case DataModule.JobState.OnSite_RA:
                data = generateOnSiteJSON(item);
                break;
            default:
                //nothing to send
        }
        // CALLTYPE is only added to an existing extra-data object; when the state has no extra
        // data, or its builder returned null after an error, the call type is not sent at all.
        if (data != null)
            try {
                AddPropertyStr(data, "CALLTYPE", callType);
            }catch (JSONException ignored){}
        return generateJobStateChangeJSON(callNumber, actionNumber, jobState, data, item.getContext());
    }
    /**
     * Maps the numeric job state to the server's state word and attaches the identifiers, the time
     * of generation and optional EXTRADATA. Returns null on a JSONException.
     */
    public static JSONObject generateJobStateChangeJSON(long callNumber, long actionNumber, int jobState, JSONObject data, Context contextIn){
        JSONObject JS = new JSONObject();
        try {
            String stateStr;
            switch (jobState){
                case DataModule.JobState.Accepted:
                    stateStr = "ACCEPT";
                    break;
                case DataModule.JobState.Complete:
                    stateStr = "COMPLETE";
                    break;
                case DataModule.JobState.OnHold:
                    stateStr = "ONHOLD";
                    break;
                case DataModule.JobState.OnRoute:
                    stateStr = "ONROUTE";
                    break;
                case DataModule.JobState.OnSite:
                case DataModule.JobState.OnSite_RA:
                    stateStr = "ONSITE";
                    break;
                case DataModule.JobState.Declined:
                    stateStr = "DECLINE";
                    break;
                case DataModule.JobState.CompleteNoAccess:
                    stateStr = "COMPLETE_NOACCESS";
                    break;
                // An unlisted state is still sent rather than rejected, with its number appended,
                // for example state 7 gives "UnknownJobState_7".
                default:
                    stateStr = "UnknownJobState_" + Integer.toString(jobState);
            }
            String callNumberNewStr;
            String callActionNumberNewStr;
            // For call numbers that DataModule.OOH.isOOHJob reports as out-of-hours, both numbers
            // are replaced by "?" instead of the local values.
            if (!DataModule.OOH.isOOHJob(callNumber)) {
                callNumberNewStr = Long.toString(callNumber);
                callActionNumberNewStr = Long.toString(actionNumber);
            }else{
                callNumberNewStr = "?";
                callActionNumberNewStr = "?";
            }
            AddPropertyStr(JS, "CALLNUMBER", callNumberNewStr);
            AddPropertyStr(JS, "CALLACTIONNUMBER", callActionNumberNewStr);
            AddPropertyStr(JS, "JOBSTATE", stateStr);
            // The timestamp is taken now, when the message is built, not read from the job row, so
            // a message queued and built later carries the later time.
            AddPropertyDateTime(JS, "ACTIONED_DATE_TIME", MBSDateTime.getNow());
            if (data != null)
                JS.put("EXTRADATA", data);
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            JS = null;
            e.printStackTrace();
        }
        return JS;
    }
    /**
     * Fetches only the columns the cursor overload reads, then closes the cursor after that
     * overload returns.
     */
    public static JSONObject generateOnRouteJSON(JobDBItem item){
        String[] keys = {
                "_id",
                "OnRouteDateTime",
                "OnRouteDateTimeLocation",
                "OnRouteLatitude",
                "OnRouteLongitude"};
        Cursor c = item.fetchJob(keys);
        JSONObject data = generateOnRouteJSON(c);
        c.close();
        return data;
    }
    /**
     * Reads from the cursor's current row, as positioned by fetchJob, and returns null on a
     * JSONException.
     */
    private static JSONObject generateOnRouteJSON(Cursor c){
            JSONObject data = new JSONObject();
        try {
        AddPropertyStr(data, "ONROUTEDATETIME", MBSCursorHelper.getDateTime(c, "OnRouteDateTime").toXMLDateTime());
        AddPropertyStr(data, "ONROUTEDATETIMELOCATION", MBSCursorHelper.getDateTime(c, "OnRouteDateTimeLocation").toXMLDateTime());
        // JSON keys are case-sensitive, so these mixed-case coordinate keys are distinct from
        // upper-case forms; the same spelling recurs in the on-site, completion and no-access
        // payloads.
        AddPropertyDouble(data, "OnRouteLatitude", MBSCursorHelper.getDouble(c, "OnRouteLatitude"));
        AddPropertyDouble(data, "OnRouteLongitude", MBSCursorHelper.getDouble(c, "OnRouteLongitude"));
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            data = null;
            e.printStackTrace();
        }
        return data;
    }
    /**
     * Returns start, on-route and on-site times and coordinates, plus a RISKASSESSMENT object when
     * a risk-assessment signature is stored. The outer try exists only so the finally below can
     * close the cursor on every exit path, including a runtime exception from a cursor read.
     */
    public static JSONObject generateOnSiteJSON(JobDBItem item){
        Cursor c = null;
        try {
            JSONObject data = new JSONObject();
            try {
                String[] keys = {
                        "_id",
                        "StartDateTime",
                        "RiskAssessSignatureName",
                        "RiskAssessSignedDateTime",
                        "RiskAssessSignature",
                        "OnRouteLatitude",
                        "OnRouteLongitude",
                        "OnSiteLatitude",
                        "OnSiteLongitude",
                        "OnSiteDateTime",
                        "OnRouteDateTimeLocation"};

                c = item.fetchJob(keys);
                AddPropertyStr(data, "STARTDATETIME", MBSCursorHelper.getDateTime(c, "StartDateTime").toXMLDateTime());
                AddPropertyStr(data, "ONROUTEDATETIMELOCATION", MBSCursorHelper.getDateTime(c, "OnRouteDateTimeLocation").toXMLDateTime());
                AddPropertyDouble(data, "OnRouteLatitude", MBSCursorHelper.getDouble(c, "OnRouteLatitude"));
                AddPropertyDouble(data, "OnRouteLongitude", MBSCursorHelper.getDouble(c, "OnRouteLongitude"));

                AddPropertyDateTime(data, "OnSiteDateTime", MBSCursorHelper.getDateTime(c, "OnSiteDateTime"));
                AddPropertyDouble(data, "OnSiteLatitude", MBSCursorHelper.getDouble(c, "OnSiteLatitude"));
                AddPropertyDouble(data, "OnSiteLongitude", MBSCursorHelper.getDouble(c, "OnSiteLongitude"));

                // The risk-assessment block depends only on the signature blob being non-null;
                // without it neither the signer name nor the risk-assessment checklist is sent.
                // The empty risk object is put into data first, and because data holds a reference
                // to it, the SIGNATURE and CHECKLIST entries added afterwards still appear in the
                // output.
                if (!MBSCursorHelper.isNull(c, "RiskAssessSignature")){
                    JSONObject risk = new JSONObject();

                    data.put("RISKASSESSMENT", risk);

                    risk.put("SIGNATURE", generateSigItem("RiskAssessSignatureName", "RiskAssessSignedDateTime", "RiskAssessSignature", c));
                    risk.put("CHECKLIST", generateChecklistArray(item, MBSChecklist.ChecklistTypes.ctRiskAssessment));
                }
            }catch (JSONException e){
                ErrorHandling.LogException(e);
                data = null;
                e.printStackTrace();
            }
            return data;
        }finally {
            if (c != null && !c.isClosed())
                c.close();
        }
    }

    /**
     * Reads the current row of the given cursor, so the caller must already have it on the job
     * row. SIGNATURE is added only when the blob column is non-null; the image goes through
     * MBSFileHelper.PNGToJPEG and is then Base64-encoded in the URL-safe alphabet ('-' and '_'
     * instead of '+' and '/') without line breaks.
     */
    private static JSONObject generateSigItem(String nameCol, String sigSignedCol, String sigCol, Cursor c) throws JSONException{
        JSONObject result = new JSONObject();
        AddPropertyStr(result, "NAME", MBSCursorHelper.getString(c, nameCol));
        AddPropertyStr(result, "SIGNEDDATETIME", MBSCursorHelper.getDateTime(c, sigSignedCol).toXMLDateTime());
        if (!MBSCursorHelper.isNull(c, sigCol))
            AddPropertyStr(result, "SIGNATURE", Base64.encodeToString(MBSFileHelper.PNGToJPEG(MBSCursorHelper.GetBlob(c, sigCol)), Base64.URL_SAFE | Base64.NO_WRAP));
        return result;
    }

    /**
     * Builds the no-access payload from an already loaded JobsStore.Job rather than a cursor, so
     * no cursor is opened. It carries times, mileage, remarks and coordinates but no signatures or
     * child lists.
     */
    public static JSONObject generateNoAccess(JobsStore.Job item){
        JSONObject obj = new JSONObject();
        try{
            AddPropertyStr(obj, "SITEID", item.SiteID);
            AddPropertyStr(obj, "SYSTEMNO", item.SystemNo);
            AddPropertyDateTime(obj, "STARTDATETIME", item.StartDateTime);
            AddPropertyDateTime(obj, "ENDDATETIME", item.EndDateTime);
            AddPropertyLong(obj, "MILES", item.Miles);
            AddPropertyStr(obj, "ENGREMARKS", item.EngDesc);
            AddPropertyStr(obj, "ENGCODE", item.EngineerCode);
            AddPropertyTime(obj, "TRAVELTIME", item.TravelTime);
            AddPropertyStr(obj, "UID", item.UID);
            AddPropertyStr(obj, "CALLREASONCODE", item.ReasonForCallCode);
            AddPropertyDateTime(obj, "ONCOMPLETEDATETIME", item.OnCompleteDateTime);
            AddPropertyDouble(obj, "OnCompleteLatitude", item.OnCompleteLatitude);
            AddPropertyDouble(obj, "OnCompleteLongitude", item.OnCompleteLongitude);

            AddPropertyDateTime(obj, "ONROUTEDATETIMELOCATION", item.OnRouteDateTimeLocation);
            AddPropertyDouble(obj, "OnRouteLatitude", item.OnRouteLatitude);
            AddPropertyDouble(obj, "OnRouteLongitude", item.OnRouteLongitude);

            AddPropertyDateTime(obj, "ONSITEDATETIME", item.OnSiteDateTime);
            AddPropertyDouble(obj, "OnSiteLatitude", item.OnSiteLatitude);
            AddPropertyDouble(obj, "OnSiteLongitude", item.OnSiteLongitude);
            String callTypeToSend = item.CallType;
            AddPropertyStr(obj, "CALLTYPE", callTypeToSend);

            // Out-of-hours jobs also send the logged time and job description.
            if (item.isOOH()) {
                AddPropertyDateTime(obj, "LOGGEDDATETIME", item.LoggedDateTime);
                AddPropertyStr(obj, "JOBDESC", item.JobDesc);
            }

        }catch(JSONException e){
            ErrorHandling.LogException(e);
            obj = null;
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Builds the completion payload: scalar job fields, customer and engineer signatures, then one
     * array per kind of child record, optional form data and the attachment list. A JSONException
     * from any part, including a child array, makes the whole result null, and
     * generateJobStateChangeJSON then sends no EXTRADATA.
     */
    public static JSONObject generateCompletedJSON(JobDBItem item, ContentResolver contentResolver){
        String[] keys = {
                "_id",
                "SiteID",
                "SystemNo",
                "StartDateTime",
                "EndDateTime",
                "Miles",
                "FaultCode",
                "FaultGroup",
                "Policed_YNU",
                "DocketNo",
                "EngDesc",
                "EngineerCode",
                "ChargeableCall",
                "EngineerRating",
                "AdditionalComments",
                "EngineerSignatureName",
                "EngineerSignedDateTime",
                "DocketEmailAddress",
                "JobDesc",
                "LoggedDateTime",
                "ReasonForCallCode",
                "TravelTime",
                "SignatureName",
                "SignedDateTime",
                "Signature",
                "EngineerSignatureName",
                "EngineerSignedDateTime",
                "EngineerSignature",
                "UID",
                "OnCompleteDateTime",
                "OnCompleteLatitude",
                "OnCompleteLongitude",
                "OnRouteDateTimeLocation",
                "OnRouteLatitude",
                "OnRouteLongitude",
                "OnSiteDateTime",
                "OnSiteLatitude",
                "OnSiteLongitude",
                "JotFormCount"};
        // Every read below uses this single cursor on the job row; the child arrays each open
        // their own cursor through item.
        Cursor c = item.fetchJob(keys);
        JSONObject data = new JSONObject();
        try {
            AddPropertyStr(data, "SITEID", MBSCursorHelper.getString(c, "SiteID"));
            AddPropertyStr(data, "SYSTEMNO", MBSCursorHelper.getString(c, "SystemNo"));
            AddPropertyStr(data, "STARTDATETIME", MBSCursorHelper.getDateTimeAsXMLString(c, "StartDateTime"));
            AddPropertyStr(data, "ENDDATETIME", MBSCursorHelper.getDateTimeAsXMLString(c, "EndDateTime"));
            AddPropertyStr(data, "MILES", MBSCursorHelper.getString(c, "Miles"));
            AddPropertyStr(data, "FAULTCODE", MBSCursorHelper.getString(c, "FaultCode"));
            AddPropertyStr(data, "FAULTGROUP", MBSCursorHelper.getString(c,"FaultGroup"));
            AddPropertyStr(data, "POLICED", MBSCursorHelper.getString(c, "Policed_YNU"));
            AddPropertyStr(data, "DOCKETNO", MBSCursorHelper.getString(c, "DocketNo"));
            AddPropertyStr(data, "ENGREMARKS", MBSCursorHelper.getString(c, "EngDesc"));
            AddPropertyStr(data, "ENGCODE", MBSCursorHelper.getString(c, "EngineerCode"));
            AddPropertyStr(data, "CALLCHARGEABLE", MBSCursorHelper.getBooleanString(c, "ChargeableCall"));
            AddPropertyStr(data, "ENGRATING", MBSCursorHelper.getString(c, "EngineerRating"));
            AddPropertyStr(data, "ADDCOMMENTS", MBSCursorHelper.getString(c, "AdditionalComments"));
            AddPropertyStr(data, "DOCKEMAIL", MBSCursorHelper.getString(c,"DocketEmailAddress"));
            AddPropertyStr(data, "CALLREASONCODE", MBSCursorHelper.getString(c, "ReasonForCallCode"));
            AddPropertyTime(data, "TRAVELTIME", MBSCursorHelper.getTime(c, "TravelTime"));
            AddPropertyStr(data, "UID", MBSCursorHelper.getString(c, "UID"));

            AddPropertyDateTime(data, "ONCOMPLETEDATETIME", MBSCursorHelper.getDateTime(c, "OnCompleteDateTime"));
            AddPropertyDouble(data, "OnCompleteLatitude", MBSCursorHelper.getDouble(c, "OnCompleteLatitude"));
            AddPropertyDouble(data, "OnCompleteLongitude", MBSCursorHelper.getDouble(c, "OnCompleteLongitude"));

            AddPropertyDateTime(data, "ONROUTEDATETIMELOCATION", MBSCursorHelper.getDateTime(c, "OnRouteDateTimeLocation"));
            AddPropertyDouble(data, "OnRouteLatitude", MBSCursorHelper.getDouble(c, "OnRouteLatitude"));
            AddPropertyDouble(data, "OnRouteLongitude", MBSCursorHelper.getDouble(c, "OnRouteLongitude"));

            AddPropertyDateTime(data, "ONSITEDATETIME", MBSCursorHelper.getDateTime(c, "OnSiteDateTime"));
            AddPropertyDouble(data, "OnSiteLatitude", MBSCursorHelper.getDouble(c, "OnSiteLatitude"));
            AddPropertyDouble(data, "OnSiteLongitude", MBSCursorHelper.getDouble(c, "OnSiteLongitude"));

            AddPropertyInt(data, "JOTFORMCOUNT", MBSCursorHelper.getInt(c, "JotFormCount"));
            // As in generateNoAccess, the logged time and job description go only with
            // out-of-hours jobs.
            if (item.isOOH()) {
                AddPropertyStr(data, "LOGGEDDATETIME", MBSCursorHelper.getDateTimeAsXMLString(c, "LoggedDateTime"));
                AddPropertyStr(data, "JOBDESC", MBSCursorHelper.getString(c, "JobDesc"));
            }
            //Add customer and engineer signatures

            data.put("CUSTSIG", generateSigItem("SignatureName", "SignedDateTime", "Signature", c));
            // Both signature objects are always present, even with no stored image, since
            // generateSigItem only leaves out the SIGNATURE key.
            data.put("ENGSIG", generateSigItem("EngineerSignatureName", "EngineerSignedDateTime", "EngineerSignature", c));
            //Add parts array.
            data.put("PRODLIST", generatePartsUsedArray(item));
            //Add checklists
            data.put("CHECKLIST", generateChecklistArray(item, MBSChecklist.ChecklistTypes.ctSystem));
            data.put("PRODCHECKLIST", generateProductChecklistArray(item));

            //Add labour array
            data.put("LABOURLIST", generateLabourArray(item));
            //Add replacement parts list
            data.put("REPPARTSLIST", generateRepPartsArray(item));
            //Add follow ups
            data.put("FOLLOWUPLIST", generateFollowUpArray(item));
            // FORMS is added only when JobsStore returns form ids for this job number; otherwise
            // the key is absent rather than an empty array.
            ArrayList<Long> formIds = new JobsStore(item.getContext()).AnyFormDataToSendBack(item.getJobNo());
            if (!formIds.isEmpty()) {
                FormsJSONGeneration forms = new FormsJSONGeneration(item.getJobNo(), formIds);
                data.put("FORMS", forms.generateArray(contentResolver));
            }

            //Add Attachments
            data.put("ATTACHMENTLIST", generateAttachmentArray(item));

        }catch (JSONException e){
            ErrorHandling.LogException(e);
            data = null;
            e.printStackTrace();
        }
        // The cursor is closed after the try so it is released whether or not a JSONException
        // replaced data with null.
        c.close();
        return data;
    }

    /**
     * Each of the child-record builders below follows the same loop. On an empty cursor
     * moveToFirst fails and isAfterLast is already true, so the loop body never runs and an empty
     * JSONArray is returned. A JSONException leaves the method before close and propagates to
     * generateCompletedJSON.
     */
    private static JSONArray generatePartsUsedArray(JobDBItem item) throws JSONException{
        String[] partsKeys = {
                "ProductCode",
                "QuantityUsed",
                "QuantityOrdered",
                "SerialNumber"};
        Cursor partsCursor = item.getChildRecords(PartsusedContentProvider.JOBNUMBER_FIELD_CONTENT_URI, partsKeys);
        JSONArray partsArray = new JSONArray();
        partsCursor.moveToFirst();
        while (!partsCursor.isAfterLast()){
            JSONObject partJSON = new JSONObject();
            AddPropertyStr(partJSON, "CODE", MBSCursorHelper.getString(partsCursor, "ProductCode"));
            AddPropertyStr(partJSON, "QTYUSED", MBSCursorHelper.getString(partsCursor, "QuantityUsed"));
            AddPropertyStr(partJSON, "QTYORD", MBSCursorHelper.getString(partsCursor, "QuantityOrdered"));
            AddPropertyStr(partJSON, "SERIALNO",MBSCursorHelper.getString(partsCursor, "SerialNumber"));
            partsArray.put(partJSON);
            partsCursor.moveToNext();
        }
        partsCursor.close();
        return partsArray;
    }

    /**
     * The projection qualifies columns with the JobChecklist table, but values are read back by
     * bare column name, so the query behind getChecklistRecords must return them under those bare
     * names. type selects which checklist rows are sent, such as the system checklist here or the
     * risk-assessment checklist in the on-site payload.
     */
    private static JSONArray generateChecklistArray(JobDBItem item, MBSChecklist.ChecklistTypes type) throws JSONException{
        String[] checklistKeys = {
                "JobChecklist.CheckListCode",
                "JobChecklist.CheckListNumber",
                "JobChecklist.Checked",
                "JobChecklist.Text",
                "JobChecklist.DateChecked"};

        Cursor checklistCursor = item.getChecklistRecords(checklistKeys, type);
        JSONArray checklistArray = new JSONArray();
        checklistCursor.moveToFirst();
        while (!checklistCursor.isAfterLast()){
            JSONObject checklistJSON = new JSONObject();
            AddPropertyStr(checklistJSON, "CODE", MBSCursorHelper.getString(checklistCursor, "CheckListCode"));
            AddPropertyStr(checklistJSON, "SEQNO", MBSCursorHelper.getString(checklistCursor, "CheckListNumber"));
            AddPropertyStr(checklistJSON, "CHECKED", MBSCursorHelper.getBooleanString(checklistCursor, "Checked"));
            AddPropertyStr(checklistJSON, "TEXT", MBSCursorHelper.getString(checklistCursor, "Text"));
            AddPropertyStr(checklistJSON, "DATE", MBSCursorHelper.getDateTimeAsXMLString(checklistCursor, "DateChecked"));
            checklistArray.put(checklistJSON);
            checklistCursor.moveToNext();
        }
        checklistCursor.close();
        return checklistArray;
    }

    private static JSONArray generateProductChecklistArray(JobDBItem item) throws JSONException{
        String[] productChecklistKeys = new String[] {
                "SystemEquipProdChecklist.EquipNumber",
                "SystemEquipProdChecklist.ProductCode",
                "SystemEquipProdChecklist.ItemNo",
                "SystemEquipProdChecklist.ChecklistCode",
                "SystemEquipProdChecklist.Checked",
                "SystemEquipProdChecklist.Comments"};

        // Same pattern for product checklist rows; the Comments column is sent under the TEXT key.
        Cursor productChecklistCursor = item.getChildRecords(SystemequipprodchecklistContentProvider.JOBNUMBER_FIELD_CONTENT_URI, productChecklistKeys);
        JSONArray productChecklistArray = new JSONArray();
        productChecklistCursor.moveToFirst();
        while (!productChecklistCursor.isAfterLast()) {
            JSONObject productChecklistJSON = new JSONObject();
            AddPropertyStr(productChecklistJSON, "EQUIPNO", MBSCursorHelper.getString(productChecklistCursor, "EquipNumber"));
            AddPropertyStr(productChecklistJSON, "PRODCODE", MBSCursorHelper.getString(productChecklistCursor, "ProductCode"));
            AddPropertyStr(productChecklistJSON, "ITEMNO", MBSCursorHelper.getString(productChecklistCursor, "ItemNo"));
            AddPropertyStr(productChecklistJSON, "CHECKLISTCODE", MBSCursorHelper.getString(productChecklistCursor, "ChecklistCode"));
            AddPropertyStr(productChecklistJSON, "CHECKED", MBSCursorHelper.getBooleanString(productChecklistCursor, "Checked"));
            AddPropertyStr(productChecklistJSON, "TEXT", MBSCursorHelper.getString(productChecklistCursor, "Comments"));
            productChecklistArray.put(productChecklistJSON);
            productChecklistCursor.moveToNext();
        }
        productChecklistCursor.close();
        return productChecklistArray;

    }
    /**
     * Shared by the completion payload and generateLabourUpdateJSON; only rows with some recorded
     * time become entries.
     */
    private static JSONArray generateLabourArray(JobDBItem item) throws JSONException{
        String[] labourKeys = {
                "LabourSubAnalysisNumber",
                "LabourSubAnalysisCode",
                "Hours",
                "Minutes"};
        Cursor labourCursor = item.getChildRecords(JoblaboursubanalysisContentProvider.JOBNUMBER_FIELD_CONTENT_URI, labourKeys);
        JSONArray labourArray = new JSONArray();
        labourCursor.moveToFirst();
        while (!labourCursor.isAfterLast()){
            int hours = MBSCursorHelper.getInt(labourCursor, "Hours");
            int mins = MBSCursorHelper.getInt(labourCursor, "Minutes");
            // The clamped numbers only decide whether the row is sent. For example, 0 hours 0
            // minutes is skipped and 1 hour 0 minutes is kept, and HOURS and MINS are then re-read
            // from the cursor as the column's own text.
            if (hours < 0) hours = 0;
            if (mins < 0) mins = 0;
            if ((hours > 0) || (mins > 0)) {
                JSONObject labourJSON = new JSONObject();
                AddPropertyStr(labourJSON, "CODE", MBSCursorHelper.getString(labourCursor, "LabourSubAnalysisCode"));
                AddPropertyStr(labourJSON, "HOURS", MBSCursorHelper.getString(labourCursor, "Hours"));
                AddPropertyStr(labourJSON, "MINS", MBSCursorHelper.getString(labourCursor, "Minutes"));
                labourArray.put(labourJSON);
            }
            labourCursor.moveToNext();
        }
        labourCursor.close();
        return labourArray;
    }
    /**
     * Replacement-part rows are sent with their item number, a COMPLETED boolean string from
     * getBooleanString, and completion text.
     */
    private static JSONArray generateRepPartsArray(JobDBItem item) throws JSONException{
        String[] repPartsKeys = {
                "ItemNo",
                "Completed",
                "CompletionText"};
        Cursor repPartsCursor = item.getChildRecords(SystemmaintreplacementpartsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, repPartsKeys);
        JSONArray repPartsArray = new JSONArray();
        repPartsCursor.moveToFirst();
        while (!repPartsCursor.isAfterLast()){
            JSONObject repPartsJSON = new JSONObject();
            AddPropertyStr(repPartsJSON, "ITEMNO", MBSCursorHelper.getString(repPartsCursor, "ItemNo"));
            AddPropertyStr(repPartsJSON, "COMPLETED", MBSCursorHelper.getBooleanString(repPartsCursor, "Completed"));
            AddPropertyStr(repPartsJSON, "TEXT", MBSCursorHelper.getString(repPartsCursor, "CompletionText"));
            repPartsArray.put(repPartsJSON);
            repPartsCursor.moveToNext();
        }
        repPartsCursor.close();
        return repPartsArray;
    }

    /**
     * Follow-up rows are sent as code and the text captured for them.
     */
    private static JSONArray generateFollowUpArray(JobDBItem item) throws JSONException{
        String[] followUpKeys = {
                "FollowUpCode",
                "TextTaken"};
        Cursor followupCursor = item.getChildRecords(FollowupsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, followUpKeys);
        JSONArray followupArray = new JSONArray();
        followupCursor.moveToFirst();
        while (!followupCursor.isAfterLast()){
            JSONObject followUpJSON = new JSONObject();
            AddPropertyStr(followUpJSON, "CODE", MBSCursorHelper.getString(followupCursor, "FollowUpCode"));
            AddPropertyStr(followUpJSON, "TEXT", MBSCursorHelper.getString(followupCursor, "TextTaken"));
            followupArray.put(followUpJSON);
            followupCursor.moveToNext();
        }
        followupCursor.close();
        return followupArray;
    }

    /**
     * Only file names and descriptions are listed here; file contents are not part of this array.
     */
    private static JSONArray generateAttachmentArray(JobDBItem item) throws JSONException{
        String[] attachmentKeys = {
                "FileName",
                "Description"};
        Cursor attachmentCursor = item.getChildRecords(JobattachmentsContentProvider.JOBNUMBER_FIELD_CONTENT_URI, attachmentKeys);
        JSONArray attachmentArray = new JSONArray();
        attachmentCursor.moveToFirst();
        while (!attachmentCursor.isAfterLast()) {
            JSONObject attachmentJSON = new JSONObject();
            AddPropertyStr(attachmentJSON, "FILENAME", MBSCursorHelper.getString(attachmentCursor, "FileName"));
            AddPropertyStr(attachmentJSON, "DESC", MBSCursorHelper.getString(attachmentCursor, "Description"));
            attachmentArray.put(attachmentJSON);
            attachmentCursor.moveToNext();
        }
        attachmentCursor.close();
        return attachmentArray;
    }

    /**
     * Returns null on a JSONException, which is logged but not printed as a stack trace, unlike
     * most builders here.
     */
    public static JSONObject generateTransferJobJSON(long callNumber, long callActionNumber, String engineerCode, String comments){
        JSONObject data = new JSONObject();
        try {
            AddPropertyLong(data, "CALLNUMBER", callNumber);
            AddPropertyLong(data, "CALLACTIONNUMBER", callActionNumber);
            AddPropertyStr(data, "ENGINEERCODE", engineerCode);
            AddPropertyStr(data, "COMMENTS", comments);
        }catch (JSONException e){
            data = null;
            ErrorHandling.LogException(e);
        }
        return data;
    }


    /**
     * Splits a file into ATTACHMENT rows in the mobile transactions table through
     * MBSDBHelper.addToMobileTransactions, driving the completion callback's progress display. IO
     * errors are logged and not rethrown, so the caller cannot tell whether every chunk was
     * written; the temp file is removed and the progress display closed in every case.
     */
    public static void generateAttachmentRecords(long callNumber, long callActionNumber, String FilePath, String Desc, ContentResolver CR, MainForm.GenerateCompletion completion){
        //pull in attachment take file and base64 encode it ready to write into attachment packet.
        //get file name from path...
        File file = new File(FilePath);
        String name = file.getName();
        // The name sent is taken from the original path before the file variable is replaced by
        // the temp file that is actually read and later deleted.
        file = new File(MBSFileHelper.generateBase64TempFile(file));
        try(FileInputStream reader = new FileInputStream(file)){
            int maxPacketSize = MBSSocket.getMaxPacketSize();
            // Cap the size of each base64 chunk
            if (maxPacketSize > 786375) maxPacketSize = 786375;
            byte[] buffer = new byte[maxPacketSize];
            boolean FileStart = true;
            // The progress maximum is file length divided by chunk size, plus one. For example, a
            // 2,000,000-byte temp file with the 786375 cap gives 2 + 1 = 3, and the reads return
            // 786375, 786375 and 427250 bytes, the third reaching the end and so setting FILEEND.
            int MaxPacketCount = (int)(file.length() / maxPacketSize);
            completion.showAttachmentProgress("Processing Records for '" + name + "'", MaxPacketCount + 1);
            int i = reader.read(buffer);
            // An empty file makes the first read return -1; setting i to 0 lets the loop run once,
            // so one empty chunk marked both start and end is still written.
            if (i == -1) i = 0;
            long bytesRead = 0;
            while(i != -1){
                bytesRead += i;
                boolean FileEnd = false;
                // End is judged from the running total against the file length, not from a short
                // read, since read may return fewer bytes than the buffer before the real end.
                if(bytesRead >= file.length()){FileEnd = true;}
                completion.updateAttachmentProgress();
                // Each chunk becomes its own ATTACHMENT transaction. FILESTART is true only for
                // the first chunk, and FILEEND is true for the chunk that reaches the end of the
                // file (an empty file sends one empty chunk). The chunk bytes become a String using
                // the default charset, so chunks only rejoin cleanly if the temp file holds
                // single-byte text.
                MBSDBHelper.addToMobileTransactions(CR, "ATTACHMENT", generateAttachmentB64(callNumber, callActionNumber, name, Desc, new String(buffer, 0, i), FileStart, FileEnd));
                i = reader.read(buffer);
                FileStart = false;
            }
        }catch (FileNotFoundException e){
            ErrorHandling.LogException(e);
        }catch (IOException e){
            ErrorHandling.LogException(e);
        } finally {
            // Deleting here removes the temp file even if reading failed part way.
            file.delete();
            completion.dismissAttachmentProgress();
        }
    }

    /**
     * Builds the body of one ATTACHMENT transaction for a single chunk; returns null on a
     * JSONException, which is then passed on to addToMobileTransactions as is.
     */
    private static JSONObject generateAttachmentB64(long callNumber, long callActionNumber, String FileName, String Desc, String DataB64, boolean FileStart, boolean FileEnd){
        JSONObject json = new JSONObject();
        try{
            AddPropertyLong(json, "CALLNO", callNumber);
            AddPropertyLong(json, "CALLACTIONNO", callActionNumber);
            AddPropertyStr(json, "FILENAME", FileName);
            AddPropertyStr(json, "FILEDESC", Desc);
            // The chunk text is stored with a plain put rather than through the AddProperty
            // helpers used for the other fields.
            json.put("BASE64",DataB64);
            AddPropertyBool(json, "FILESTART", FileStart);
            AddPropertyBool(json, "FILEEND", FileEnd);
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            json = null;
        }
        return json;
    }

    /**
     * Returns null both when no labour row has time recorded and when nothing was built; after an
     * error part way through, the partly filled object is returned instead.
     */
    public static JSONObject generateLabourUpdateJSON(JobDBItem item){
        JSONObject JS = null;
        try {
            JSONArray LabourArr = generateLabourArray(item);
            if(LabourArr.length() > 0){
                JS = new JSONObject();

                AddPropertyLong(JS,"CALLNUMBER", item.getCallNo());
                AddPropertyLong(JS, "CALLACTIONNUMBER", item.getCallActionNo());
                JS.put("LABOURLIST", LabourArr);
            }
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            e.printStackTrace();
        }
        return JS;
    }

    /**
     * Takes the out-of-hours details as plain arguments and, unlike the JobJSONItem overload
     * below, sends neither CALLTYPE nor EQUIPMENT_NO.
     */
    public static JSONObject generateOOHMissingDetailsJSON(String UID, String SiteID, int SystemNo, String CallREason, String JobDesc, MBSDateTime LoggedDateTime){
        JSONObject json = new JSONObject();
        try {
            AddPropertyStr(json, "UID", UID);
            AddPropertyStr(json, "SITEID", SiteID);
            AddPropertyInt(json, "SYSTEMNO", SystemNo);
            AddPropertyStr(json, "REASONFORCALL", CallREason);
            AddPropertyStr(json, "JOBDESC", JobDesc);
            AddPropertyStr(json, "LOGGEDDATETIME", LoggedDateTime.toXMLDateTime());
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            json = null;
        }
        return json;
    }
    /**
     * Reads the same fields from a JobJSONItem's call, site and system details, adding the call
     * type and equipment number; LOGGEDDATETIME comes already formatted as an XML string.
     */
    public static JSONObject generateOOHMissingDetailsJSON(JobJSONItem item){
        JSONObject json = new JSONObject();
        try {
            AddPropertyStr(json, "UID", item.CallDetails().getUID());
            AddPropertyStr(json, "SITEID", item.SiteDetails().getSiteID());
            AddPropertyInt(json, "SYSTEMNO", item.SystemDetails().getSystemNo());
            AddPropertyStr(json, "CALLTYPE", item.CallDetails().getCallType());
            AddPropertyStr(json, "REASONFORCALL", item.CallDetails().getCallReasonCode());
            AddPropertyInt(json, "EQUIPMENT_NO", item.getEquipmentNo());
            AddPropertyStr(json, "JOBDESC", item.CallDetails().getJobDesc());
            AddPropertyStr(json, "LOGGEDDATETIME", item.CallDetails().getLoggedDateTimeXMLString());
        }catch (JSONException e){
            ErrorHandling.LogException(e);
            json = null;
        }
        return json;
    }
}
