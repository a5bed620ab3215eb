/*
 * Stand-in for the real server, for tests and local runs: not the real server's code.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A small server that speaks the app's socket protocol and works on the data of a JSON file
 * (stubs/data/standin.json): it checks logons, applies the queued transactions, pushes
 * configuration, reference lists, jobs and notices, and answers the realtime requests. It binds
 * 127.0.0.1 only and serves each connection on its own thread.
 * <p>
 * Run: {@code StandInServer <port> <data file>} (port 0 = any free port); it prints
 * {@code LISTENING <port>}. In a test: {@code new StandInServer(file).start(0)}, then
 * {@link #getJournal()}.
 */
public class StandInServer {
    /** The data, changed as requests are applied. Every access holds its lock. */
    final JSONObject db;
    private final File _dataDir;
    private final List<JSONObject> _journal = new ArrayList<>();
    /** Attachment and form-file chunks received so far, by engineer, call and file. */
    final Map<String, StringBuilder> uploads = new HashMap<>();
    private ServerSocket _serverSocket;

    public StandInServer(File dataFile) throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        _dataDir = dataFile.getAbsoluteFile().getParentFile();
    }

    /**
     * Binds 127.0.0.1 on the given port (0 = any free port), accepts connections on a daemon
     * thread and returns the bound port.
     */
    public int start(int iPort) throws IOException {
        _serverSocket = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
        Thread acceptThread = new Thread(this::acceptConnections, "standin-accept");
        acceptThread.setDaemon(true);
        acceptThread.start();
        return _serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        _serverSocket.close();
    }

    /**
     * Every transaction the server applied, oldest first, each as {"DATATYPE", "ENGINEER",
     * "DATA"} with DATA decrypted. The realtime requests that change data are recorded too.
     */
    public List<JSONObject> getJournal() {
        synchronized (db) {
            return new ArrayList<>(_journal);
        }
    }

    void record(String strType, String strEngineer, JSONObject data) throws JSONException {
        synchronized (db) {
            _journal.add(new JSONObject().put("DATATYPE", strType).put("ENGINEER", strEngineer).put("DATA", data));
        }
    }

    private void acceptConnections() {
        while (!_serverSocket.isClosed()) {
            try {
                Socket socket = _serverSocket.accept();
                Thread sessionThread = new Thread(new Session(this, socket), "standin-session");
                sessionThread.setDaemon(true);
                sessionThread.start();
            } catch (IOException e) {
                // Closed by stop(), or a failed accept: the loop condition decides.
            }
        }
    }

    // ---- data helpers; callers hold the lock on db ----

    /** True when the code and password match an engineer's; the GPS fixes sent with it are kept. */
    boolean logOn(String strCode, String strPassword, JSONArray locations) throws JSONException {
        JSONObject passwords = db.optJSONObject("passwords");
        if (strCode.isEmpty() || passwords == null || !strPassword.equals(passwords.optString(strCode, null)))
            return false;
        for (int i = 0; locations != null && i < locations.length(); i++)
            array(object(db, "locations"), strCode).put(locations.opt(i));
        return true;
    }

    JSONArray list(String strKey) throws JSONException {
        return array(db, strKey);
    }

    static JSONArray array(JSONObject parent, String strKey) throws JSONException {
        if (parent.optJSONArray(strKey) == null) parent.put(strKey, new JSONArray());
        return parent.optJSONArray(strKey);
    }

    static JSONObject object(JSONObject parent, String strKey) throws JSONException {
        if (parent.optJSONObject(strKey) == null) parent.put(strKey, new JSONObject());
        return parent.optJSONObject(strKey);
    }

    /** The item of a reference list whose field has the value, or null. */
    JSONObject reference(String strList, String strField, String strValue) {
        JSONArray items = referenceList(strList);
        for (int i = 0; items != null && i < items.length(); i++)
            if (items.optJSONObject(i).optString(strField).equals(strValue)) return items.optJSONObject(i);
        return null;
    }

    /** A reference list of the data file by its DATATYPE, or null. */
    JSONArray referenceList(String strList) {
        JSONObject reference = db.optJSONObject("reference");
        return reference == null ? null : reference.optJSONArray(strList);
    }

    String engineerName(String strCode) {
        JSONObject engineer = reference("ENGINEERLIST", "CODE", strCode);
        return engineer == null ? null : engineer.optString("NAME");
    }

    /** The job with this call and action number, or null. */
    JSONObject job(String strCallNo, String strActionNo) throws JSONException {
        JSONArray jobs = list("jobs");
        for (int i = 0; i < jobs.length(); i++) {
            JSONObject details = callDetails(jobs.optJSONObject(i));
            if (details.optString("CALLNO").equals(strCallNo) && details.optString("CALLACTIONNO").equals(strActionNo))
                return jobs.optJSONObject(i);
        }
        return null;
    }

    static JSONObject callDetails(JSONObject job) {
        return job.optJSONObject("CALL").optJSONObject("CALLDETAILS");
    }

    JSONObject vanStock(String strEngineer) throws JSONException {
        return object(object(db, "vanStock"), strEngineer);
    }

    JSONObject locationStock(String strLocation) throws JSONException {
        return object(object(db, "locationStock"), strLocation);
    }

    /** The equipment of a site's system, or null when the data file lists none. */
    JSONArray equipment(String strSiteId, String strSystemNo) throws JSONException {
        return object(db, "equipment").optJSONArray(strSiteId + "/" + strSystemNo);
    }

    /** Adds to (or, negative, takes from) a product's quantity in a stock holder. */
    static void addStock(JSONObject stock, String strCode, double dDelta) throws JSONException {
        double dQty = stock.optDouble(strCode, 0) + dDelta;
        stock.put(strCode, dQty == Math.rint(dQty) ? (Object) (long) dQty : (Object) dQty);
    }

    byte[] content(JSONObject attachment) throws IOException {
        if (attachment.has("BASE64")) return Base64.getDecoder().decode(attachment.optString("BASE64"));
        return Files.readAllBytes(new File(_dataDir, attachment.optString("FILE")).toPath());
    }

    /**
     * The ATTACHMENT frames (plain DATA) that carry one attachment of a job, in chunks of at most
     * iChunk base64 characters.
     */
    List<JSONObject> attachmentChunks(JSONObject job, JSONObject attachment, int iChunk) throws IOException, JSONException {
        String strBase64 = Base64.getEncoder().encodeToString(content(attachment));
        List<JSONObject> chunks = new ArrayList<>();
        int iAt = 0;
        do {
            int iEnd = Math.min(strBase64.length(), iAt + iChunk);
            chunks.add(new JSONObject()
                    .put("CALLNO", callDetails(job).opt("CALLNO"))
                    .put("CALLACTIONNO", callDetails(job).opt("CALLACTIONNO"))
                    .put("FILENAME", attachment.optString("FILENAME"))
                    .put("FILEDESC", attachment.optString("DESC"))
                    .put("BASE64", strBase64.substring(iAt, iEnd))
                    .put("FILESTART", iAt == 0)
                    .put("FILEEND", iEnd == strBase64.length()));
            iAt = iEnd;
        } while (iAt < strBase64.length());
        return chunks;
    }

    /** The instant of an XML date-time, or null when it is empty or unreadable. */
    static Instant instant(String strDateTime) {
        try {
            return OffsetDateTime.parse(strDateTime).toInstant();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: StandInServer <port> <data file>");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File(args[1]));
        System.out.println("LISTENING " + server.start(Integer.parseInt(args[0])));
        Thread.currentThread().join();
    }
}
