/*
 * Stand-in for the real server, for tests and local runs: not the real server's code.
 */
package standin;

import com.evtator.checksum.MBSChecksum;
import com.evtator.mbsjson.MBSEncryption;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wire format as the app reads and writes it: PURPOSE##MBSDELIM##{envelope}##MBSENDDELIM##
 * frames, every scalar of DATA hex-encrypted with the app's MBSEncryption (BASE64 stays plain),
 * and DATATYPE, CHECKSUM and API ASCII-encrypted in the envelope.
 */
final class Wire {
    static final String DELIM = "##MBSDELIM##";
    static final String END = "##MBSENDDELIM##";

    /**
     * One line from the client: a framed message or a bare ACK/NACK, with DATA decrypted.
     */
    static final class Msg {
        String type;
        JSONObject data;
        boolean bChecksumOk;
    }

    private Wire() {
    }

    static Msg parse(String strLine) throws JSONException {
        String strEnv = strLine.trim();
        int i = strEnv.indexOf(DELIM);
        if (i >= 0) strEnv = strEnv.substring(i + DELIM.length());
        i = strEnv.indexOf(END);
        if (i >= 0) strEnv = strEnv.substring(0, i);

        JSONObject env = new JSONObject(strEnv);
        Msg msg = new Msg();
        msg.type = dec(env.optString("DATATYPE"));
        // The client checksums DATA's text as it wrote it, so the check runs over that raw span.
        String strRaw = rawData(strEnv);
        msg.bChecksumOk = strRaw != null
                && MBSChecksum.generateChecksum(strRaw).equalsIgnoreCase(dec(env.optString("CHECKSUM")));
        JSONObject data = env.optJSONObject("DATA");
        msg.data = data == null ? new JSONObject() : (JSONObject) plain(data);
        return msg;
    }

    static Msg read(BufferedReader in) throws IOException, JSONException {
        String strLine = in.readLine();
        if (strLine == null) throw new EOFException("client closed the connection");
        return parse(strLine);
    }

    /**
     * The exact text of the envelope's top-level DATA object, or null when it has none.
     */
    static String rawData(String strEnv) {
        int iDepth = 0, iKeyStart = 0, iStart = -1;
        String strLastKey = null;
        boolean bInString = false;
        for (int i = 0; i < strEnv.length(); i++) {
            char c = strEnv.charAt(i);
            if (bInString) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    bInString = false;
                    if (iDepth == 1) strLastKey = strEnv.substring(iKeyStart, i);
                }
            } else if (c == '"') {
                bInString = true;
                iKeyStart = i + 1;
            } else if (c == '{' || c == '[') {
                if (iDepth == 1 && c == '{' && "DATA".equals(strLastKey)) iStart = i;
                iDepth++;
            } else if (c == '}' || c == ']') {
                iDepth--;
                if (iDepth == 1 && iStart >= 0) return strEnv.substring(iStart, i + 1);
            }
        }
        return null;
    }

    /**
     * Writes one frame. The client stops reading at the end delimiter followed by exactly two
     * characters, hence the CRLF.
     */
    static void send(OutputStream out, String strType, JSONObject plainData) throws IOException, JSONException {
        String strData = ((JSONObject) wire(plainData)).toString();
        String strEnv = "{\"DATATYPE\":\"" + ascii(strType)
                + "\",\"CHECKSUM\":\"" + ascii(MBSChecksum.generateChecksum(strData))
                + "\",\"API\":\"" + ascii("2")
                + "\",\"DATA\":" + strData + "}";
        out.write(("OCCLIENTDATA" + DELIM + strEnv + END + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Values go out in the Unicode form (API 2), so any text round-trips.
     */
    static String enc(String strValue) {
        return MBSEncryption.EncryptStringToHexStringUnicode(strValue);
    }

    static String ascii(String strValue) {
        return MBSEncryption.EncryptStringToHexStringASCII(strValue);
    }

    static String dec(String strHex) {
        return MBSEncryption.DecryptHexStringToString(strHex);
    }

    /** Deep copy of plain data with every scalar encrypted, as the client reads it. */
    static Object wire(Object value) throws JSONException {
        return map(value, true);
    }

    /** Deep copy of client data with every scalar decrypted. */
    static Object plain(Object value) throws JSONException {
        return map(value, false);
    }

    /** Deep copy of plain data. */
    static JSONObject copy(JSONObject value) throws JSONException {
        return new JSONObject(value.toString());
    }

    private static Object map(Object value, boolean bEncrypt) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject src = (JSONObject) value, out = new JSONObject();
            for (Iterator<String> it = src.keys(); it.hasNext(); ) {
                String strKey = it.next();
                out.put(strKey, strKey.equals("BASE64") ? src.opt(strKey) : map(src.opt(strKey), bEncrypt));
            }
            return out;
        }
        if (value instanceof JSONArray) {
            JSONArray src = (JSONArray) value, out = new JSONArray();
            for (int i = 0; i < src.length(); i++) out.put(map(src.opt(i), bEncrypt));
            return out;
        }
        String strValue = value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
        return bEncrypt ? enc(strValue) : dec(strValue);
    }
}
