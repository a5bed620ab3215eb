/*
 * Stand-in for the real server, for tests and local runs: not the real server's code.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One connection: greeting, logon, then either the update cycle (status, queued transactions,
 * EndOfTransaction, pushes) or realtime requests. A frame is written only after the app has
 * answered the previous one.
 */
final class Session implements Runnable {
    private static final int READ_TIMEOUT_MS = 120000;
    private static final int MAX_CHUNK = 65536;

    /** The reference lists: DATATYPE (also their key in the data file), array key, LASTUPDT key. */
    private static final String[][] REFERENCE = {
            {"ENGINEERLIST", "ENGITEMS", "LASTUPDT_ENGINEER"},
            {"SITESLIST", "SITESLIST", "LASTUPDT_SITE"},
            {"SYSTEMLIST", "SITESYSTEMLIST", "LASTUPDT_SITESYSTEM"},
            {"PRODGROUPLIST", "PRODGROUPLIST", "LASTUPDT_PRODUCTGROUP"},
            {"PRODUCTLIST", "PRODUCTLIST", "LASTUPDT_PRODUCT"},
            {"PRODUCTCHECKLIST", "PRODCHECKLISTITEMS", "LASTUPDT_PRODCHECKLISTITEM"},
            {"FAULTGROUPS", "FAULTGROUPITEMS", "LASTUPDT_FAULTGROUP"},
            {"FAULTCODES", "FAULTCODEITEMS", "LASTUPDT_FAULTCODE"},
            {"CALLREASONLIST", "CALLREASONITEMS", "LASTUPDT_CALLREASON"},
            {"CHECKLISTITEMS", "CHECKLISTITEMS", "LASTUPDT_CHECKLISTITEM"},
            {"FOLLOWUPLIST", "FOLLOWUPITEMS", "LASTUPDT_FOLLOWUP"},
            {"LABOURSUBANALYSISLIST", "LABOURSUBANALYSISITEMS", "LASTUPDT_LABOURSUBANALYSIS"},
            {"AUTOTEXTLIST", "AUTOTEXTITEMS", "LASTUPDT_AUTOTEXT"},
            {"ENGINEERRATINGS", "ENGRATINGITEMS", "LASTUPDT_ENGRATING"},
            {"VATCODELIST", "VATCODELIST", "LASTUPDT_VATCODES"},
            {"TIMESHEET_TYPES", "TIMESHEET_TYPES", "LASTUPDT_TIMESHEET_TYPES"},
            {"CALL_TYPES", "CALL_TYPES", "LASTUPDT_CALL_TYPES"},
            {"STOCK_LOCATION", "STOCK_LOCATION", ""}};

    private final StandInServer _server;
    private final Socket _socket;
    private BufferedReader _in;
    private OutputStream _out;
    /** The logged-on engineer's code; null before logon. */
    private String _strEngineer;
    /** The app's LASTUPDT_* stamps from SystemStatusUpdate. */
    private JSONObject _stamps = new JSONObject();
    private int _iChunk = MAX_CHUNK;

    Session(StandInServer server, Socket socket) {
        _server = server;
        _socket = socket;
    }

    @Override
    public void run() {
        try (Socket socket = _socket) {
            socket.setSoTimeout(READ_TIMEOUT_MS);
            _in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            _out = socket.getOutputStream();
            Wire.send(_out, "ACK", new JSONObject().put("API", "2"));
            String strLine;
            while ((strLine = _in.readLine()) != null) {
                if (!strLine.trim().isEmpty() && !handle(Wire.parse(strLine))) break;
            }
        } catch (IOException | JSONException e) {
            // The app closed the connection, went quiet past the timeout or sent something unreadable.
        }
    }

    /**
     * Handles one message from the app; false closes the connection.
     */
    private boolean handle(Wire.Msg msg) throws IOException, JSONException {
        if (msg.type.equals("ACK") || msg.type.equals("NACK")) return true;    // e.g. the ACK after a last chunk
        if (!msg.bChecksumOk) {
            nack(3005, "Checksum mismatch");    // the app sends the message again
            return true;
        }
        if (_strEngineer == null) return logOn(msg);

        if (msg.type.equals("SystemStatusUpdate")) {
            _stamps = msg.data;
            ack();
        } else if (msg.type.equals("EndOfTransaction")) {
            ack();
            push();
        } else if (msg.type.startsWith("RT_")) {
            List<Realtime.Frame> frames = Realtime.answer(_server, _strEngineer, _iChunk, msg.type, msg.data);
            if (frames == null) nack(3006, "Unknown datatype " + msg.type);
            for (int i = 0; frames != null && i < frames.size(); i++) {
                if (i > 0) Wire.read(_in);    // the app ACKs each chunk before the next
                Wire.send(_out, frames.get(i).type, frames.get(i).data);
            }
        } else {
            try {
                Transactions.apply(_server, _strEngineer, msg.type, msg.data);
                ack();
            } catch (Transactions.Refused e) {
                nack(e.iCode, e.getMessage());
            } catch (RuntimeException e) {
                nack(3002, "Failed to process " + msg.type + " [" + e + "]");
            }
        }
        return true;
    }

    /**
     * LOGIN is answered with ACK; RT_LOGIN on success with nothing, since the app reads no reply
     * to it. A wrong code or password, or anything before logon, gets NACK 3003 and the
     * connection is closed.
     */
    private boolean logOn(Wire.Msg msg) throws IOException, JSONException {
        boolean bLogin = msg.type.equals("LOGIN") || msg.type.equals("RT_LOGIN");
        synchronized (_server.db) {
            if (bLogin && _server.logOn(msg.data.optString("USERID"), msg.data.optString("USERPASSWORD"), msg.data.optJSONArray("LOCATIONS")))
                _strEngineer = msg.data.optString("USERID");
        }
        if (_strEngineer == null) {
            nack(3003, bLogin ? "Invalid engineer code or password" : "Not logged on");
            return false;
        }
        int iMaxPacket = msg.data.optInt("MAXPACKETSIZE", MAX_CHUNK);
        _iChunk = Math.max(4, Math.min(iMaxPacket, MAX_CHUNK) / 4 * 4);
        if (msg.type.equals("LOGIN")) ack();
        return true;
    }

    /**
     * Sends what the engineer is due, each frame after the app's answer to the last, and marks
     * an item sent once the app has ACKed it, then ends with EndOfTransaction.
     */
    private void push() throws IOException, JSONException {
        JSONObject db = _server.db;
        List<Realtime.Frame> frames = new ArrayList<>();
        synchronized (db) {
            frames.add(new Realtime.Frame("SystemStatusUpdate", Wire.copy(db.optJSONObject("config"))));
            for (String[] reference : REFERENCE) {
                JSONArray items = newer(_server.referenceList(reference[0]), _stamps.optString(reference[2]));
                if (items.length() > 0) frames.add(new Realtime.Frame(reference[0], new JSONObject().put(reference[1], items)));
            }
            frames.add(new Realtime.Frame("ENGINEERS_STOCK", new JSONObject().put("ENGINEERS_STOCK", engineerStock())));
        }
        for (Realtime.Frame frame : frames) offer(frame.type, frame.data);

        for (JSONObject job : due(_server.list("jobs"), "ENGCODE")) pushJob(job);

        for (JSONObject callout : due(_server.list("callouts"), "ENGINEER")) {
            // The app answers a CALLOUT twice: on receipt, then after storing the job.
            if (offer("CALLOUT", new JSONObject().put("OOHCALLSLIST", new JSONArray().put(callout.optJSONObject("CALL")))) & reply())
                delivered(callout);
        }

        List<JSONObject> sheets = due(_server.list("timesheets"), "ENGINEER_CODE");
        JSONArray wireSheets = new JSONArray();
        for (JSONObject sheet : sheets) {
            JSONObject wireSheet = Wire.copy(sheet);
            wireSheet.remove("DELIVERED");
            wireSheets.put(wireSheet);
        }
        if (!sheets.isEmpty() && offer("TIMESHEET_STATE", new JSONObject().put("TIMESHEETS", wireSheets)))
            for (JSONObject sheet : sheets) delivered(sheet);

        for (JSONObject notice : due(_server.list("notices"), "ENGINEER")) {
            if (offer(notice.optString("DATATYPE"), notice.optJSONObject("DATA"))) delivered(notice);
        }
        Wire.send(_out, "EndOfTransaction", new JSONObject());
    }

    /** A job as NEWCALL, then, once the app has it, its attachments marked to go with it. */
    private void pushJob(JSONObject job) throws IOException, JSONException {
        JSONObject call;
        List<List<JSONObject>> files = new ArrayList<>();
        synchronized (_server.db) {
            call = Wire.copy(job.optJSONObject("CALL"));
            if (!call.has("SYSTEMEQUIPLIST")) {
                JSONArray equipment = _server.equipment(call.optJSONObject("SITEDETAILS").optString("SITEID"), job.optString("SYSTEMNO"));
                call.put("SYSTEMEQUIPLIST", equipment == null ? new JSONArray() : equipment);
            }
            JSONArray attachments = job.optJSONArray("ATTACHMENTS");
            for (int i = 0; attachments != null && i < attachments.length(); i++)
                if (attachments.optJSONObject(i).optBoolean("PUSH"))
                    files.add(_server.attachmentChunks(job, attachments.optJSONObject(i), _iChunk));
        }
        if (!offer("NEWCALL", new JSONObject().put("CALLSLIST", new JSONArray().put(call)))) return;
        delivered(job);
        for (List<JSONObject> chunks : files) {
            for (JSONObject chunk : chunks) {
                if (!offer("ATTACHMENT", chunk)) break;
            }
        }
    }

    /** The items for this engineer (by the given field) not yet delivered, as they are now. */
    private List<JSONObject> due(JSONArray items, String strEngineerField) {
        List<JSONObject> due = new ArrayList<>();
        synchronized (_server.db) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                JSONObject owner = strEngineerField.equals("ENGCODE") ? StandInServer.callDetails(item) : item;
                if (!item.optBoolean("DELIVERED") && owner.optString(strEngineerField).equals(_strEngineer)) due.add(item);
            }
        }
        return due;
    }

    private void delivered(JSONObject item) throws JSONException {
        synchronized (_server.db) {
            item.put("DELIVERED", true);
        }
    }

    /**
     * The items newer than the app's stamp (all when it has none); a site's systems are filtered
     * one by one.
     */
    private static JSONArray newer(JSONArray items, String strStamp) throws JSONException {
        Instant since = StandInServer.instant(strStamp);
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item.has("SYSLIST")) {
                JSONArray systems = newer(item.optJSONArray("SYSLIST"), strStamp);
                if (systems.length() > 0) out.put(new JSONObject().put("SITEID", item.optString("SITEID")).put("SYSLIST", systems));
                continue;
            }
            Instant edited = StandInServer.instant(item.has("LASTEDITDATETIME") ? item.optString("LASTEDITDATETIME")
                    : item.optString("LASTEDITDATE") + "T" + item.optString("LASTEDITTIME"));
            if (since == null || edited == null || edited.isAfter(since)) out.put(Wire.copy(item));
        }
        return out;
    }

    /** The engineer's whole van stock: the app replaces its own with it. */
    private JSONArray engineerStock() throws JSONException {
        JSONObject stock = _server.vanStock(_strEngineer);
        JSONArray out = new JSONArray();
        String strNow = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        for (Iterator<String> it = stock.keys(); it.hasNext(); ) {
            String strCode = it.next();
            out.put(new JSONObject().put("PRODUCTCODE", strCode).put("QUANTITYINSTOCK", stock.opt(strCode)).put("LASTEDITDATETIME", strNow));
        }
        return out;
    }

    /** Sends a frame and reads the app's answer; true when it was an ACK. */
    private boolean offer(String strType, JSONObject data) throws IOException, JSONException {
        Wire.send(_out, strType, data);
        return reply();
    }

    private boolean reply() throws IOException, JSONException {
        return Wire.read(_in).type.equals("ACK");
    }

    private void ack() throws IOException, JSONException {
        Wire.send(_out, "ACK", new JSONObject());
    }

    private void nack(int iCode, String strReason) throws IOException, JSONException {
        Wire.send(_out, "NACK", new JSONObject().put("REASONCODE", iCode).put("REASONTEXT", strReason));
    }
}
