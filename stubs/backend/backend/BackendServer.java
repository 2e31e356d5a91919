/*
 * Stand-in for the game's servers, which can't be had here: the account (login), pay, pay-callback,
 * QR-scan, data and customer-service servers that the app's asset configs point at. One small HTTP
 * server on 127.0.0.1:18090 that does their work in memory: accounts, tokens and auto codes, orders,
 * PC tickets, uploaded data and feedback with images. Formats are the ones the client code sends and
 * reads (see shared/backend.md). Started in-process by the tests and by the start.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    public static final int PORT = 18090;
    public static final String HOST = "127.0.0.1";
    private static final int PAGE = 9;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] PAY_TICKET_FIELDS =
            {"role_id", "role_name", "server_id", "amount", "product_id", "product_name", "extra"};
    private static BackendServer instance;

    /** An account of the login server; its login keys ("type:id") live in {@link #logins}. */
    private static final class Account {
        String uuid, type, password, token = "", autoCode = "";

        JSONObject json() throws JSONException {
            return new JSONObject().put("uuid", uuid).put("token", token).put("auto_code", autoCode)
                    .put("account_type", type).put("cert", false);
        }
    }

    /** A file part of a multipart request. */
    private record Upload(String fileName, byte[] data) {
    }

    private final HttpServer http;
    private final Path imgDir;
    private final Map<String, Account> accounts = new HashMap<>();      // uuid -> account
    private final Map<String, String> logins = new HashMap<>();         // "type:id" -> uuid
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> tickets = new HashMap<>();
    private final TreeMap<Integer, JSONObject> feedbacks = new TreeMap<>();
    private final List<JSONObject> activations = new ArrayList<>();
    private final List<JSONObject> dataUploads = new ArrayList<>();
    private int seq;

    private BackendServer() throws IOException {
        imgDir = Files.createTempDirectory("backend-img");
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized BackendServer start() {
        if (instance == null) {
            try {
                instance = new BackendServer();
            } catch (IOException e) {
                throw new IllegalStateException("backend stand-in can't listen on " + HOST + ":" + PORT, e);
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Forgets every account, order, ticket, upload and feedback. */
    public synchronized void reset() {
        accounts.clear();
        logins.clear();
        orders.clear();
        tickets.clear();
        feedbacks.clear();
        activations.clear();
        dataUploads.clear();
    }

    /** The bodies of /nik/login/active, in arrival order. */
    public synchronized List<JSONObject> activations() {
        return copies(activations);
    }

    /** The jsons the data SDK uploaded, in arrival order. */
    public synchronized List<JSONObject> dataUploads() {
        return copies(dataUploads);
    }

    /** Every order as created (the request fields plus orderid, pre_orderid, timestamp, sign, paid). */
    public synchronized List<JSONObject> orders() {
        return copies(orders.values());
    }

    public synchronized boolean isPaid(String orderId) {
        JSONObject order = orders.get(orderId);
        return order != null && order.optBoolean("paid");
    }

    /** The uuid of the account that the login type ("0" device, "1" account, "3", "4") and id lead to. */
    public synchronized String uuidOf(String type, String id) {
        return logins.get(type + ":" + id);
    }

    /** The uuid that used the ticket, or null while it is pending or unknown. */
    public synchronized String ticketUser(String ticket) {
        JSONObject t = tickets.get(ticket);
        return t == null ? null : t.optString("used_by", null);
    }

    /** A copy of the feedback with that id (with its uuid and role fields), or null once deleted. */
    public synchronized JSONObject feedback(int id) {
        JSONObject f = feedbacks.get(id);
        return f == null ? null : copy(f);
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/img/")) {
                Path file = imgDir.resolve(path.substring(5)).normalize();
                if (!file.startsWith(imgDir) || !Files.isRegularFile(file)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, imageType(file.toString()), Files.readAllBytes(file));
                }
                return;
            }
            if (path.equals("/use_help.html")) {
                send(ex, 200, "text/html; charset=utf-8", helpPage(query(ex, "language")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject reply;
            String json;
            synchronized (this) {
                if (path.equals("/report")) {
                    reply = report(multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    reply = route(path, text.isEmpty() ? new JSONObject() : new JSONObject(text));
                }
                json = reply == null ? null : reply.toString();
            }
            if (json == null) {
                send(ex, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            sendJson(ex, 400, nk(1, "11232", "bad request: " + e.getMessage(), null));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, nk(1, "11232", "server error: " + e, null));
        }
    }

    /** The reply to a JSON request, or null when nothing serves that path. */
    private JSONObject route(String path, JSONObject in) throws JSONException {
        if (path.startsWith("/nik/login/auto/")) {
            return autoLogin(path.substring("/nik/login/auto/".length()), in);
        }
        if (path.startsWith("/nkdata/")) {
            dataUploads.add(in);
            return ok(new JSONObject());
        }
        switch (path) {
            case "/nik/login/active":
                activations.add(in);
                return ok(new JSONObject());
            case "/nik/login/device/":
                return login(findOrMake("0", in.optString("imei"), null));
            case "/nik/login/account/":
                return accountLogin(in);
            case "/nik/login/register/":
                return register(in);
            case "/nik/login/account/reset/":
                return resetPassword(in);
            case "/nik/login/bind":
                return bind(in);
            case "/nik/order/":
                return createOrder(in);
            case "/callback/googlePlay":
                return payCallback(in);
            case "/nik/ticket":
                return newTicket(in);
            case "/nik/login/scan":
                return scan(in, "login_pc");
            case "/nik/order/scan":
                return scan(in, "pay_pc");
            case "/list":
                return list(in);
            case "/delete":
            case "/finish":
                return deleteOrFinish(in, path.equals("/delete"));
            case "/reply":
                return reply(in);
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ login server

    private Account findOrMake(String type, String id, String password) {
        String uuid = logins.get(type + ":" + id);
        if (uuid != null) {
            return accounts.get(uuid);
        }
        Account account = new Account();
        account.uuid = String.valueOf(1000000 + ++seq);
        account.type = type;
        account.password = password;
        accounts.put(account.uuid, account);
        logins.put(type + ":" + id, account.uuid);
        return account;
    }

    /** A successful login: a fresh token and auto code. */
    private JSONObject login(Account account) throws JSONException {
        account.token = randomHex();
        account.autoCode = randomHex();
        return ok(account.json());
    }

    private JSONObject accountLogin(JSONObject in) throws JSONException {
        Account account = accounts.get(logins.get("1:" + in.optString("account_id")));
        if (account == null) {
            return fail("10002", "no such account");
        }
        if (!account.password.equals(in.optString("password"))) {
            return fail("10005", "wrong password");
        }
        return login(account);
    }

    private JSONObject register(JSONObject in) throws JSONException {
        String type = in.optString("type");
        String id = in.optString("id");
        if (type.equals("1")) {
            if (logins.containsKey("1:" + id)) {
                return fail("10001", "account name taken");
            }
            return login(findOrMake("1", id, in.optString("token")));
        }
        if (type.equals("3") || type.equals("4")) {
            return login(findOrMake(type, id, null));
        }
        return fail("10002", "unknown account type " + type);
    }

    private JSONObject resetPassword(JSONObject in) throws JSONException {
        Account account = accounts.get(logins.get("1:" + in.optString("account_id")));
        if (account == null) {
            return fail("10002", "no such account");
        }
        if (!account.password.equals(in.optString("password"))) {
            return fail("10005", "wrong password");
        }
        account.password = in.optString("new_password");
        return ok(new JSONObject());
    }

    private JSONObject autoLogin(String autoCode, JSONObject in) throws JSONException {
        Account account = accounts.get(in.optString("uuid"));
        if (account == null || autoCode.isEmpty() || !autoCode.equals(account.autoCode)) {
            return fail("10003", "auto code invalid");
        }
        return login(account);
    }

    /** Binds a Facebook ("3") or Google ("4") id to the account; its token and auto code stay. */
    private JSONObject bind(JSONObject in) throws JSONException {
        Account account = accounts.get(in.optString("uuid"));
        String autoCode = in.optString("auto_code");
        if (account == null || autoCode.isEmpty() || !autoCode.equals(account.autoCode)) {
            return fail("10003", "auto code invalid");
        }
        String type = in.optString("bind_type");
        if (!type.equals("3") && !type.equals("4")) {
            return fail("10002", "unknown bind type " + type);
        }
        String key = type + ":" + in.optString("bind_id");
        if (logins.containsKey(key)) {
            return fail(type.equals("3") ? "11003" : "11004", "that id already has an account");
        }
        logins.put(key, account.uuid);
        account.type = type;
        return ok(account.json());
    }

    // ------------------------------------------------------------------ pay server

    private JSONObject createOrder(JSONObject in) throws JSONException {
        if (!accounts.containsKey(in.optString("user_id"))) {
            return fail("10002", "no such account");
        }
        JSONObject order = copy(in);
        String orderId = "NK" + System.currentTimeMillis() + (++seq);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        order.put("orderid", orderId).put("pre_orderid", "P" + orderId).put("timestamp", timestamp)
                .put("sign", md5(orderId + "|" + in.optString("user_id") + "|" + in.optDouble("amount") + "|" + timestamp))
                .put("paid", false);
        orders.put(orderId, order);
        return ok(new JSONObject().put("orderid", orderId).put("pre_orderid", order.getString("pre_orderid"))
                .put("timestamp", timestamp).put("sign", order.getString("sign")));
    }

    /** The store's receipt for an order: paid when the amount matches (a receipt sent again stays paid). */
    private JSONObject payCallback(JSONObject in) throws JSONException {
        JSONObject order = orders.get(in.optString("order_id"));
        if (order == null) {
            return fail("10002", "no such order");
        }
        double amount = in.optDouble("amount", Double.NaN);
        if (!(Math.abs(amount - order.optDouble("amount")) < 0.005)) {
            return fail("10005", "amount does not match the order");
        }
        order.put("paid", true).put("purchase_data", in.optString("purchase_data"))
                .put("data_signature", in.optString("data_signature"));
        return ok(new JSONObject().put("orderid", order.getString("orderid")));
    }

    // ------------------------------------------------------------------ scan server

    /**
     * The PC side: a pending ticket of type login_pc, or pay_pc with the order fields. Answers the
     * text its QR code carries: {ticket, type, login_host, login_port}, the host named as the app's
     * settings name it.
     */
    private JSONObject newTicket(JSONObject in) throws JSONException {
        String type = in.optString("type");
        if (!type.equals("login_pc") && !type.equals("pay_pc")) {
            return fail("10002", "unknown ticket type " + type);
        }
        String ticket = randomHex();
        JSONObject t = new JSONObject().put("type", type).put("status", "pending");
        if (type.equals("pay_pc")) {
            for (String key : PAY_TICKET_FIELDS) {
                t.put(key, in.opt(key) == null ? "" : in.opt(key));
            }
        }
        tickets.put(ticket, t);
        return new JSONObject().put("ticket", ticket).put("type", type)
                .put("login_host", "http://localhost").put("login_port", String.valueOf(PORT));
    }

    private JSONObject scan(JSONObject in, String kind) throws JSONException {
        Account account = accounts.get(in.optString("uuid"));
        if (account == null || account.token.isEmpty() || !account.token.equals(in.optString("token"))) {
            return fail("10003", "token invalid");
        }
        JSONObject t = tickets.get(in.optString("ticket"));
        if (t == null || !t.optString("status").equals("pending") || !kind.equals(t.optString("type"))
                || !kind.equals(in.optString("type"))) {
            return fail("10003", "ticket invalid or used");
        }
        t.put("status", "used").put("used_by", account.uuid);
        JSONObject result = new JSONObject();
        if (kind.equals("pay_pc")) {
            for (String key : PAY_TICKET_FIELDS) {
                result.put(key, t.get(key));
            }
        }
        return ok(result);
    }

    // ------------------------------------------------------------------ customer-service server

    private JSONObject report(Map<String, Object> in) throws JSONException {
        int id = toInt(in.get("feedback_id"));
        String description = text(in, "description");
        JSONObject entry = new JSONObject().put("feedback_info", new JSONObject().put("description", description));
        JSONObject f;
        if (id == 0) {
            int type = toInt(in.get("type"));
            if (type < 1 || type > 3) {
                return cs(1, "unknown feedback type " + type, null);
            }
            id = ++seq;
            f = new JSONObject().put("feedback_id", id).put("type", type).put("description", description)
                    .put("status", 1).put("create_time", LocalDateTime.now().format(TIME))
                    .put("device_model", text(in, "device_model")).put("net_type", text(in, "net_type"))
                    .put("contact_info", text(in, "contact_info")).put("version", "").put("serial_num", "A" + id)
                    .put("imgs", new JSONArray()).put("history", new JSONArray().put(entry));
            for (String key : new String[]{"uuid", "game_id", "server_id", "zone_id", "role_id", "role_name"}) {
                f.put(key, text(in, key));
            }
            feedbacks.put(id, f);
        } else {
            f = ownFeedback(id, text(in, "role_id"));
            if (f == null || f.getInt("status") == 0) {
                return cs(1, "no open feedback " + id, null);
            }
            f.getJSONArray("history").put(entry);
            f.put("status", 3);
        }
        int imgNum = toInt(in.get("img_num"));
        for (int i = 0; i < imgNum; i++) {
            if (in.get("img" + i) instanceof Upload upload) {
                String name = (++seq) + extension(upload.fileName());
                try {
                    Files.write(imgDir.resolve(name), upload.data());
                } catch (IOException e) {
                    return cs(1, "can't save image: " + e.getMessage(), null);
                }
                f.getJSONArray("imgs").put("/img/" + name);
            }
        }
        return cs(0, "success", publicView(f));
    }

    /** That role's feedback, newest first, PAGE at a time, only ids below feedback_id when given. */
    private JSONObject list(JSONObject in) throws JSONException {
        String roleId = in.optString("role_id");
        int below = in.optInt("feedback_id", 0);
        JSONArray list = new JSONArray();
        for (JSONObject f : feedbacks.descendingMap().values()) {
            if (list.length() < PAGE && f.optString("role_id").equals(roleId)
                    && (below == 0 || f.getInt("feedback_id") < below)) {
                list.put(publicView(f));
            }
        }
        JSONObject cursor = in.optJSONObject("extra");
        long start = cursor == null ? 0 : cursor.optLong("start_time");
        int offset = cursor == null ? 0 : cursor.optInt("offset");
        JSONObject extra = new JSONObject().put("start_time", start == 0 ? System.currentTimeMillis() : start)
                .put("offset", offset + list.length());
        return cs(0, "success", new JSONObject().put("list", list).put("extra", extra));
    }

    private JSONObject deleteOrFinish(JSONObject in, boolean delete) throws JSONException {
        int id = in.optInt("feedback_id");
        JSONObject f = ownFeedback(id, in.optString("role_id"));
        if (f == null) {
            return cs(1, "no feedback " + id, null);
        }
        if (delete) {
            feedbacks.remove(id);
        } else {
            f.put("status", 0);
        }
        return cs(0, "success", new JSONObject().put("feedback_id", id));
    }

    /** The GM's side: a reply goes on the latest history entry that has none; status 1 -> 2, 3 -> 4. */
    private JSONObject reply(JSONObject in) throws JSONException {
        JSONObject f = feedbacks.get(in.optInt("feedback_id"));
        if (f == null || f.getInt("status") == 0) {
            return cs(1, "no open feedback " + in.optInt("feedback_id"), null);
        }
        String gmName = in.optString("gm_name");
        JSONObject reply = new JSONObject().put("gm_uuid", in.optString("gm_uuid", "gm-" + gmName))
                .put("gm_name", gmName).put("gm_content", in.optString("gm_content"))
                .put("gm_create_time", LocalDateTime.now().format(TIME));
        JSONArray history = f.getJSONArray("history");
        JSONObject last = history.getJSONObject(history.length() - 1);
        if (last.has("reply")) {
            history.put(new JSONObject().put("reply", reply));
        } else {
            last.put("reply", reply);
        }
        int status = f.getInt("status");
        f.put("status", status == 1 ? 2 : status == 3 ? 4 : status);
        return cs(0, "success", publicView(f));
    }

    private JSONObject ownFeedback(int id, String roleId) {
        JSONObject f = feedbacks.get(id);
        return f != null && f.optString("role_id").equals(roleId) ? f : null;
    }

    /** The fields the client reads, without the owner's ids. */
    private static JSONObject publicView(JSONObject f) throws JSONException {
        return new JSONObject(f, new String[]{"feedback_id", "type", "description", "status", "create_time",
                "device_model", "net_type", "contact_info", "version", "serial_num", "imgs", "history"});
    }

    /** The using-help page; its back button calls the page's NKJSObject bridge with go_back. */
    private static String helpPage(String language) {
        Map<String, String[]> texts = Map.of(
                "EN", new String[]{"Using help", "Choose a feedback type, describe the problem, add up to 3 screenshots and send it. Replies show in your feedback list.", "Back"},
                "CN", new String[]{"使用帮助", "选择反馈类型，描述问题，最多添加3张截图后提交。回复会显示在反馈列表中。", "返回"},
                "TW", new String[]{"使用幫助", "選擇回饋類型，描述問題，最多添加3張截圖後提交。回覆會顯示在回饋列表中。", "返回"},
                "KR", new String[]{"사용 도움말", "피드백 유형을 선택하고 문제를 설명한 뒤 스크린샷을 최대 3장까지 첨부해 보내세요. 답변은 피드백 목록에 표시됩니다.", "뒤로"},
                "TH", new String[]{"วิธีใช้", "เลือกประเภทความคิดเห็น อธิบายปัญหา แนบภาพหน้าจอได้สูงสุด 3 ภาพแล้วส่ง คำตอบจะแสดงในรายการความคิดเห็น", "กลับ"});
        String[] t = texts.getOrDefault(language == null ? "" : language.toUpperCase(), texts.get("TW"));
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t[0] + "</title></head><body>"
                + "<h1>" + t[0] + "</h1><p>" + t[1] + "</p>"
                + "<button id=\"back\" onclick=\"NKJSObject.receivedMessageFromJS(JSON.stringify({action:'go_back'}))\">"
                + t[2] + "</button></body></html>";
    }

    // ------------------------------------------------------------------ multipart

    /** Text fields as Strings, file parts as {@link Upload}s, by part name. */
    private static Map<String, Object> multipart(String contentType, byte[] body) {
        Map<String, Object> parts = new HashMap<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];               // a leading CRLF makes the first delimiter like the rest
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(data, delimiter, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
            String name = headerParam(head, "name");
            String fileName = headerParam(head, "filename");
            if (name != null) {
                parts.put(name, fileName == null ? new String(content, StandardCharsets.UTF_8) : new Upload(fileName, content));
            }
            at = next;
        }
        return parts;
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject nk(int state, String code, String message, JSONObject result) {
        try {
            return new JSONObject().put("state", state).put("code", code).put("message", message)
                    .put("result", result == null ? "" : result.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok(JSONObject result) {
        return nk(0, "0", "success", result);
    }

    private static JSONObject fail(String code, String message) {
        return nk(1, code, message, null);
    }

    private static JSONObject cs(int code, String message, JSONObject result) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("result", result == null ? new JSONObject() : result);
    }

    private static String text(Map<String, Object> parts, String key) {
        Object value = parts.get(key);
        return value instanceof String ? (String) value : "";
    }

    private static int toInt(Object value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String extension(String fileName) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : "";
        return ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg";
    }

    private static String imageType(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".bmp") ? "image/bmp" : "image/jpeg";
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getRawQuery();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(key)) {
                return kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private static String randomHex() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> copies(Iterable<JSONObject> items) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            out.add(copy(o));
        }
        return out;
    }

    private static void sendJson(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
