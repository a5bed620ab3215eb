/*
 * Stand-in for the real server, for tests and local runs: not the real server's code.
 */
package standin;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the realtime requests (RT_*) the app's screens make on their own short connections.
 * Each answer is one frame, except an attachment file, which goes in chunks.
 */
final class Realtime {

    /** One answer frame: its DATATYPE and plain DATA. */
    static final class Frame {
        final String type;
        final JSONObject data;

        Frame(String strType, JSONObject data) {
            this.type = strType;
            this.data = data;
        }
    }

    private Realtime() {
    }

    /**
     * The frames that answer a request; null for a type this server does not know.
     */
    static List<Frame> answer(StandInServer server, String strEngineer, int iChunk, String strType, JSONObject data)
            throws IOException, JSONException {
        synchronized (server.db) {
            switch (strType) {
                case "RT_GET_SITE_SYSTEM_EQUIPMENT_LIST":
                    return one(strType, new JSONObject().put("EQUIPMENT",
                            equipment(server, data.optString("SITE_ID"), data.optString("SYSTEM_NO"))));
                case "RT_GET_ATTACHMENT_LIST":
                    return one(strType, new JSONObject().put("FILES", attachmentList(server, data)));
                case "RT_GET_ATTACHMENT_FILE":
                    return attachmentFile(server, iChunk, data);
                case "RT_GET_STOCK_LEVELS":
                    return one(strType, new JSONObject().put("PRODUCTS", stockLevels(server, data)));
                case "RT_STOCK_TRANSFER_ADJUSTMENT_GET_PENDING":
                    return one(strType, new JSONObject().put("ITEMS", pending(server, strEngineer, data.optString("FROM_ME").equals("true"))));
                case "RT_GET_PURCHASE_ORDERS":
                    return one(strType, new JSONObject().put("ITEMS", openPurchaseOrders(server)));
                case "RT_POST_TRANSFER_STOCK_TO_MY_LOCATION":
                case "RT_STOCK_TRANSFER_ADJUSTMENT_APPLICATION":
                case "RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL":
                case "RT_POST_PURCHASE_ORDER_GOODS_RECEIPT":
                    String strRefusal = post(server, strEngineer, strType, data);
                    if (strRefusal == null) server.record(strType, strEngineer, data);
                    return one("RT_BASIC_RESPONSE", new JSONObject()
                            .put("RESULT_CODE", strRefusal == null ? "200" : strRefusal.substring(0, 3))
                            .put("MSG", strRefusal == null ? "OK" : strRefusal.substring(4)));
                default:
                    return null;
            }
        }
    }

    private static List<Frame> one(String strType, JSONObject data) {
        return Collections.singletonList(new Frame(strType, data));
    }

    /** The site system's equipment in the realtime form. */
    private static JSONArray equipment(StandInServer server, String strSiteId, String strSystemNo) throws JSONException {
        JSONArray items = server.equipment(strSiteId, strSystemNo);
        JSONArray out = new JSONArray();
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            out.put(new JSONObject().put("EQUIPMENT_NO", item.opt("EQUIPNO")).put("EQUIPMENT_CODE", item.opt("EQUIPPRODCODE"))
                    .put("DESC", item.opt("EQUIPDESC")).put("LOCATION", item.opt("EQUIPLOCATION"))
                    .put("MAINT_SEQ_NO", item.opt("EQUIPMAINTSEQNO")).put("ZONE", item.opt("EQUIPZONE")));
        }
        return out;
    }

    private static JSONArray attachmentList(StandInServer server, JSONObject data) throws IOException, JSONException {
        JSONObject job = server.job(data.optString("CALLNUMBER"), data.optString("CALLACTIONNUMBER"));
        JSONArray files = new JSONArray();
        JSONArray attachments = job == null ? null : job.optJSONArray("ATTACHMENTS");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            JSONObject attachment = attachments.optJSONObject(i);
            files.put(new JSONObject().put("FILENAME", attachment.optString("FILENAME"))
                    .put("ATTACHMENTNUMBER", attachment.opt("NUMBER"))
                    .put("CALLNO", StandInServer.callDetails(job).opt("CALLNO"))
                    .put("CALLACTIONNO", StandInServer.callDetails(job).opt("CALLACTIONNO"))
                    .put("SIZEKB", (server.content(attachment).length + 1023) / 1024));
        }
        return files;
    }

    private static List<Frame> attachmentFile(StandInServer server, int iChunk, JSONObject data) throws IOException, JSONException {
        JSONObject job = server.job(data.optString("CALLNUMBER"), data.optString("CALLACTIONNUMBER"));
        JSONArray attachments = job == null ? null : job.optJSONArray("ATTACHMENTS");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            if (attachments.optJSONObject(i).optString("NUMBER").equals(data.optString("ATTACHMENTNUMBER"))) {
                List<Frame> frames = new ArrayList<>();
                for (JSONObject chunk : server.attachmentChunks(job, attachments.optJSONObject(i), iChunk))
                    frames.add(new Frame("ATTACHMENT", chunk));
                return frames;
            }
        }
        return one("RT_BASIC_RESPONSE", new JSONObject().put("RESULT_CODE", "404").put("MSG", "Attachment not found"));
    }

    private static JSONArray stockLevels(StandInServer server, JSONObject data) throws JSONException {
        JSONObject stock = server.locationStock(data.optString("LOCATION"));
        JSONArray products = data.optJSONArray("PRODUCTS"), out = new JSONArray();
        for (int i = 0; products != null && i < products.length(); i++) {
            String strCode = products.optJSONObject(i).optString("CODE");
            out.put(new JSONObject().put("CODE", strCode).put("QTY", stock.optDouble(strCode, 0)));
        }
        return out;
    }

    /** Transfers waiting for approval: those sent to this engineer, or (bFromMe) sent by them. */
    private static JSONArray pending(StandInServer server, String strEngineer, boolean bFromMe) throws JSONException {
        JSONArray transfers = server.list("pendingTransfers"), out = new JSONArray();
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject transfer = transfers.optJSONObject(i);
            if (transfer.optString(bFromMe ? "FROM_ENGINEER" : "TO_ENGINEER").equals(strEngineer)) {
                JSONObject item = Wire.copy(transfer);
                item.remove("TO_ENGINEER");
                out.put(item);
            }
        }
        return out;
    }

    private static JSONArray openPurchaseOrders(StandInServer server) throws JSONException {
        JSONArray orders = server.list("purchaseOrders"), out = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONArray lines = orders.optJSONObject(i).optJSONArray("LINES");
            for (int j = 0; lines != null && j < lines.length(); j++) {
                if (lines.optJSONObject(j).optDouble("QTY_DELIVERED", 0) < lines.optJSONObject(j).optDouble("QTY_ORDERED", 0)) {
                    JSONObject order = Wire.copy(orders.optJSONObject(i));
                    order.remove("RECEIPTS");
                    out.put(order);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Applies a posting that moves stock. Every item is checked first, so a refused posting
     * changes nothing. Returns null when applied, else "<code> <message>".
     */
    private static String post(StandInServer server, String strEngineer, String strType, JSONObject data) throws JSONException {
        JSONObject van = server.vanStock(strEngineer);
        if (strType.equals("RT_POST_TRANSFER_STOCK_TO_MY_LOCATION")) {
            JSONObject location = server.locationStock(data.optString("LOCATION"));
            JSONArray products = data.optJSONArray("PRODUCTS");
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                if (location.optDouble(product.optString("CODE"), 0) < product.optDouble("QTY", 0))
                    return "409 Not enough " + product.optString("CODE") + " at " + data.optString("LOCATION");
            }
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.optJSONObject(i);
                StandInServer.addStock(location, product.optString("CODE"), -product.optDouble("QTY", 0));
                StandInServer.addStock(van, product.optString("CODE"), product.optDouble("QTY", 0));
            }
        } else if (strType.equals("RT_STOCK_TRANSFER_ADJUSTMENT_APPLICATION")) {
            JSONArray items = data.optJSONArray("ITEMS");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (server.engineerName(item.optString("TO_ENGINEER_CODE")) == null)
                    return "404 Unknown engineer " + item.optString("TO_ENGINEER_CODE");
                if (van.optDouble(item.optString("PRODUCT_CODE"), 0) < item.optDouble("QUANTITY", 0))
                    return "409 Not enough " + item.optString("PRODUCT_CODE") + " in your stock";
            }
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                StandInServer.addStock(van, item.optString("PRODUCT_CODE"), -item.optDouble("QUANTITY", 0));
                server.list("pendingTransfers").put(new JSONObject()
                        .put("FROM_ENGINEER", strEngineer).put("TO_ENGINEER", item.optString("TO_ENGINEER_CODE"))
                        .put("PRODUCT_CODE", item.optString("PRODUCT_CODE")).put("DESCRIPTION", item.optString("DESCRIPTION"))
                        .put("QUANTITY", item.optDouble("QUANTITY", 0)).put("DATETIME_OF_TRANSFER", item.optString("DATETIME_OF_TRANSFER"))
                        .put("COMMENTS", item.optString("COMMENTS")));
            }
        } else if (strType.equals("RT_STOCK_TRANSFER_ADJUSTMENT_APPROVAL")) {
            JSONArray items = data.optJSONArray("ITEMS"), transfers = server.list("pendingTransfers");
            List<Integer> matched = new ArrayList<>();
            for (int i = 0; items != null && i < items.length(); i++) {
                int iAt = findPending(transfers, strEngineer, items.optJSONObject(i), matched);
                if (iAt < 0) return "404 No pending transfer of " + items.optJSONObject(i).optString("PRODUCT_CODE");
                matched.add(iAt);
            }
            // The approved quantity goes to the van; what is left of the transfer stays pending.
            for (int i = 0; i < matched.size(); i++) {
                JSONObject transfer = transfers.optJSONObject(matched.get(i));
                StandInServer.addStock(van, transfer.optString("PRODUCT_CODE"), items.optJSONObject(i).optDouble("QUANTITY", 0));
                StandInServer.addStock(transfer, "QUANTITY", -items.optJSONObject(i).optDouble("QUANTITY", 0));
            }
            Collections.sort(matched, Collections.reverseOrder());
            for (int iAt : matched) {
                if (transfers.optJSONObject(iAt).optDouble("QUANTITY", 0) <= 0) transfers.remove(iAt);
            }
        } else {
            return goodsReceipt(server, van, data);
        }
        return null;
    }

    /** A pending transfer to this engineer that the approval item names, matched on the instant. */
    private static int findPending(JSONArray transfers, String strEngineer, JSONObject item, List<Integer> taken) {
        Instant when = StandInServer.instant(item.optString("DATETIME_OF_TRANSFER"));
        for (int i = 0; i < transfers.length(); i++) {
            JSONObject transfer = transfers.optJSONObject(i);
            if (!taken.contains(i) && transfer.optString("TO_ENGINEER").equals(strEngineer)
                    && transfer.optString("FROM_ENGINEER").equals(item.optString("FROM_ENGINEER"))
                    && transfer.optString("PRODUCT_CODE").equals(item.optString("PRODUCT_CODE"))
                    && when != null && when.equals(StandInServer.instant(transfer.optString("DATETIME_OF_TRANSFER"))))
                return i;
        }
        return -1;
    }

    /** Books delivered quantities against the order's lines and into the engineer's van stock. */
    private static String goodsReceipt(StandInServer server, JSONObject van, JSONObject data) throws JSONException {
        JSONArray orders = server.list("purchaseOrders");
        JSONObject order = null;
        for (int i = 0; i < orders.length(); i++) {
            JSONObject candidate = orders.optJSONObject(i);
            if (candidate.optString("COMPANY_NO").equals(data.optString("COMPANY_NO"))
                    && candidate.optString("PURCHASE_ORDER_NO").equals(data.optString("PURCHASE_ORDER_NO")))
                order = candidate;
        }
        if (order == null) return "404 Unknown purchase order " + data.optString("PURCHASE_ORDER_NO");
        JSONArray received = data.optJSONArray("LINES");
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; received != null && i < received.length(); i++) {
            JSONObject line = null;
            JSONArray orderLines = order.optJSONArray("LINES");
            for (int j = 0; orderLines != null && j < orderLines.length(); j++)
                if (orderLines.optJSONObject(j).optString("LINE_NO").equals(received.optJSONObject(i).optString("LINE_NO")))
                    line = orderLines.optJSONObject(j);
            if (line == null) return "404 Unknown line " + received.optJSONObject(i).optString("LINE_NO");
            if (line.optDouble("QTY_DELIVERED", 0) + received.optJSONObject(i).optDouble("QTY", 0) > line.optDouble("QTY_ORDERED", 0))
                return "409 More than ordered on line " + line.optString("LINE_NO");
            lines.add(line);
        }
        for (int i = 0; i < lines.size(); i++) {
            double dQty = received.optJSONObject(i).optDouble("QTY", 0);
            StandInServer.addStock(lines.get(i), "QTY_DELIVERED", dQty);
            StandInServer.addStock(van, lines.get(i).optString("CODE"), dQty);
        }
        StandInServer.array(order, "RECEIPTS").put(data);
        return null;
    }
}
