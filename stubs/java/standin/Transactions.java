/*
 * Stand-in for the real server, for tests and local runs: not the real server's code.
 */
package standin;

import java.time.Instant;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the transactions the app queues in MobileTransactions and sends in its update cycle.
 * Each one changes the data, is recorded in the journal and is then acknowledged.
 */
final class Transactions {

    /** A transaction the server refuses, answered with a NACK carrying this reason. */
    static final class Refused extends Exception {
        final int iCode;

        Refused(int iCode, String strReason) {
            super(strReason);
            this.iCode = iCode;
        }
    }

    private Transactions() {
    }

    static void apply(StandInServer server, String strEngineer, String strType, JSONObject data) throws Refused, JSONException {
        synchronized (server.db) {
            JSONObject job = server.job(data.optString("CALLNUMBER", data.optString("CALLNO")),
                    data.optString("CALLACTIONNUMBER", data.optString("CALLACTIONNO")));
            switch (strType) {
                case "ENGSTATUS":
                    StandInServer.object(server.db, "engineerStatus").put(strEngineer, data);
                    break;
                case "JOBSTATUS":
                    jobStatus(server, strEngineer, job, data);
                    break;
                case "TRANSFER":
                    // The job goes to the chosen engineer, who gets it with the next update.
                    if (job != null) {
                        String strTo = data.optString("ENGINEERCODE");
                        if (server.engineerName(strTo) == null) throw new Refused(3002, "Unknown engineer " + strTo);
                        StandInServer.callDetails(job).put("ENGCODE", strTo).put("ENGNAME", server.engineerName(strTo));
                        job.put("DELIVERED", false).put("STATE", "");
                    }
                    break;
                case "LABOURUPDATE":
                    if (job != null) job.put("LABOURLIST", data.optJSONArray("LABOURLIST"));
                    break;
                case "UNLINKJOB":
                    if (job != null) StandInServer.callDetails(job).put("JOBLINKNO", 0);
                    break;
                case "PDAGENCALL":
                    newCall(server, strEngineer, data);
                    break;
                case "TIMESHEET":
                    timeSheet(server, data);
                    break;
                case "ATTACHMENT":
                case "FORMFILE":
                    fileChunk(server, strEngineer, strType, job, data);
                    break;
                default:
                    throw new Refused(3006, "Unknown datatype " + strType);
            }
            server.record(strType, strEngineer, data);
        }
    }

    /**
     * Records the new state. A declined job is unassigned; a completed one keeps its report. The
     * parts used on a completed job, an out-of-hours one ("?") too, come off the van stock.
     */
    private static void jobStatus(StandInServer server, String strEngineer, JSONObject job, JSONObject data) throws JSONException {
        String strState = data.optString("JOBSTATE");
        JSONObject extra = data.optJSONObject("EXTRADATA");
        if (job != null) {
            job.put("STATE", strState);
            if (strState.equals("DECLINE")) StandInServer.callDetails(job).put("ENGCODE", "").put("ENGNAME", "");
            if (strState.startsWith("COMPLETE")) job.put("REPORT", extra);
        }
        JSONArray parts = strState.equals("COMPLETE") && extra != null ? extra.optJSONArray("PRODLIST") : null;
        for (int i = 0; parts != null && i < parts.length(); i++) {
            JSONObject part = parts.optJSONObject(i);
            if (part.optDouble("QTYUSED", 0) != 0)
                StandInServer.addStock(server.vanStock(strEngineer), part.optString("CODE"), -part.optDouble("QTYUSED", 0));
        }
    }

    /**
     * An out-of-hours job raised on the device becomes a real call with the next call number,
     * keeping the device's UID so the app renumbers its job when the call comes back as NEWCALL.
     */
    private static void newCall(StandInServer server, String strEngineer, JSONObject data) throws Refused, JSONException {
        JSONObject site = server.reference("SITESLIST", "SITEID", data.optString("SITEID"));
        if (site == null) throw new Refused(3008, "Cannot find site " + data.optString("SITEID"));
        JSONArray jobs = server.list("jobs");
        int iCallNo = 0;
        for (int i = 0; i < jobs.length(); i++)
            iCallNo = Math.max(iCallNo, StandInServer.callDetails(jobs.optJSONObject(i)).optInt("CALLNO"));

        String strCallType = data.optString("CALLTYPE").isEmpty() ? "C" : data.optString("CALLTYPE");
        JSONObject callType = server.reference("CALL_TYPES", "CODE", strCallType);
        String strLogged = data.optString("LOGGEDDATETIME");
        JSONObject details = new JSONObject()
                .put("CALLNO", iCallNo + 1).put("CALLACTIONNO", 1).put("JOBLINKNO", 0)
                .put("CALLTYPE", strCallType).put("CALLTYPEDESC", callType == null ? "" : callType.optString("DESC"))
                .put("CALLREASON", data.optString("REASONFORCALL")).put("JOBDESC", data.optString("JOBDESC"))
                .put("ENGCODE", strEngineer).put("ENGNAME", server.engineerName(strEngineer))
                .put("DEADLINEDATETIME", strLogged).put("APPOINTDATE", strLogged.length() >= 10 ? strLogged.substring(0, 10) : "")
                .put("PRIORITY", 1).put("UID", data.optString("UID"));
        JSONObject siteDetails = new JSONObject()
                .put("SITEID", site.optString("SITEID")).put("SITENAME", site.optString("NAME"))
                .put("ADDRESS1", site.optString("ADDRESS1")).put("ADDRESS2", site.optString("ADDRESS2"))
                .put("ADDRESS3", site.optString("ADDRESS3")).put("ADDRESS4", site.optString("ADDRESS4"))
                .put("POSTCODE", site.optString("POSTCODE")).put("SITETEL", site.optString("TELEPHONE"))
                .put("MOBTEL", site.optString("MOBILETEL"));
        JSONObject systemDetails = new JSONObject().put("SYSTEMDESC", systemDesc(server, data.optString("SITEID"), data.optString("SYSTEMNO")));
        jobs.put(new JSONObject().put("SYSTEMNO", data.optString("SYSTEMNO")).put("DELIVERED", false)
                .put("ATTACHMENTS", new JSONArray())
                .put("CALL", new JSONObject().put("CALLDETAILS", details).put("SITEDETAILS", siteDetails).put("SYSTEMDETAILS", systemDetails)));
    }

    private static String systemDesc(StandInServer server, String strSiteId, String strSystemNo) {
        JSONObject site = server.reference("SYSTEMLIST", "SITEID", strSiteId);
        JSONArray systems = site == null ? null : site.optJSONArray("SYSLIST");
        for (int i = 0; systems != null && i < systems.length(); i++)
            if (systems.optJSONObject(i).optString("SYSTEMNO").equals(strSystemNo))
                return systems.optJSONObject(i).optString("SYSTEMDESC");
        return "";
    }

    /**
     * Stores the engineer's sheet, replacing the one for the same shift. The app already has it,
     * so it is not sent back; the office's comments stay.
     */
    private static void timeSheet(StandInServer server, JSONObject data) throws JSONException {
        JSONArray sheets = server.list("timesheets");
        Instant shiftStart = StandInServer.instant(data.optString("SHIFT_START"));
        JSONObject sheet = new JSONObject()
                .put("ENGINEER_CODE", data.optString("ENGINEER_CODE")).put("SHIFT_START", data.optString("SHIFT_START"))
                .put("STATE", data.optString("STATE")).put("OFFICE_COMMENTS", "").put("DELIVERED", true)
                .put("ENTRIES", data.optJSONArray("ENTRIES"));
        for (int i = 0; i < sheets.length(); i++) {
            JSONObject old = sheets.optJSONObject(i);
            if (old.optString("ENGINEER_CODE").equals(sheet.optString("ENGINEER_CODE"))
                    && shiftStart != null && shiftStart.equals(StandInServer.instant(old.optString("SHIFT_START")))) {
                sheets.put(i, sheet.put("OFFICE_COMMENTS", old.optString("OFFICE_COMMENTS")));
                return;
            }
        }
        sheets.put(sheet);
    }

    /**
     * Joins the chunks of an uploaded file. On the last one an attachment joins the job's list
     * (so the realtime list and download offer it) and a form file is kept with the job.
     */
    private static void fileChunk(StandInServer server, String strEngineer, String strType, JSONObject job, JSONObject data) throws JSONException {
        String strKey = strType + "|" + strEngineer + "|" + data.optString("CALLNUMBER", data.optString("CALLNO"))
                + "|" + data.optString("FORM") + "|" + data.optString("FIELDSEQUENCE") + "|" + data.optString("FILENAME");
        StringBuilder sbBase64 = server.uploads.get(strKey);
        if (sbBase64 == null || data.optString("FILESTART").equals("true")) {
            sbBase64 = new StringBuilder();
            server.uploads.put(strKey, sbBase64);
        }
        sbBase64.append(data.optString("BASE64"));
        if (!data.optString("FILEEND").equals("true")) return;

        server.uploads.remove(strKey);
        String strFile = Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(sbBase64.toString()));
        if (job == null) return;
        if (strType.equals("ATTACHMENT")) {
            JSONArray attachments = StandInServer.array(job, "ATTACHMENTS");
            int iNumber = 0;
            for (int i = 0; i < attachments.length(); i++)
                iNumber = Math.max(iNumber, attachments.optJSONObject(i).optInt("NUMBER"));
            attachments.put(new JSONObject().put("NUMBER", iNumber + 1).put("FILENAME", data.optString("FILENAME"))
                    .put("DESC", data.optString("FILEDESC")).put("BASE64", strFile).put("PUSH", false));
        } else {
            StandInServer.array(job, "FORMFILES").put(new JSONObject().put("FORM", data.optString("FORM"))
                    .put("SECTIONNAME", data.optString("SECTIONNAME")).put("FIELDSEQUENCE", data.optString("FIELDSEQUENCE"))
                    .put("FIELDCAPTION", data.optString("FIELDCAPTION")).put("FILENAME", data.optString("FILENAME"))
                    .put("BASE64", strFile));
        }
    }
}
