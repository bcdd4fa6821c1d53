package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's backend (the real one is not available here). One in-memory HTTP server on a free
 * loopback port; the app reaches it through the JVM proxy setting (http.proxyHost/http.proxyPort), whatever
 * host name its URLs carry, so it routes on the path alone: "/server/B10003/x/y", "/ycyd-interface/B10003/x/y"
 * and "/tech-interface/x/y" all become the endpoint "x/y". What is posted is stored per user (keyed by the
 * token that user/bindPhone hands out) and answered back from what is stored; catalogue data lies in
 * stubs/server/data.json, with the dealer's records of one customer ("customer"), his on binding his phone.
 * Answers are {"code":"0","info":...,"data":{...}}; code "4" = unknown token.
 * The SMS gateway is an outside service: getVerifyCode prints the code and keeps it for tests.
 */
public class Backend {

    /** A failed call: its code and info go back to the app. */
    public static class Fail extends RuntimeException {
        final String code;
        public Fail(String code, String info) { super(info); this.code = code; }
    }

    /** One call: its endpoint, form fields and the parsed jsonText. */
    public class Call {
        public final String endpoint;
        public final Map<String, String> form;
        public final JSONObject json;
        Call(String endpoint, Map<String, String> form) {
            this.endpoint = endpoint;
            this.form = form;
            String text = form.get("jsonText");
            JSONObject j;
            try { j = text == null || text.isEmpty() ? new JSONObject() : new JSONObject(text); }
            catch (Exception e) { throw new Fail("1", "jsonText 格式错误"); }
            this.json = j;
        }
        public String param(String name) { return json.has(name) ? json.optString(name) : form.getOrDefault(name, ""); }
        /** The user whose token the call carries; code "4" when the backend does not know it. */
        public JSONObject user() {
            JSONObject u = users.get(form.getOrDefault("token", ""));
            if (u == null) throw new Fail("4", "账号在别处登录，请重新绑定");
            return u;
        }
    }

    public interface Endpoint { JSONObject answer(Call call) throws Exception; }

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** Users by token, and the current token of each phone. */
    final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    final Map<String, String> tokenOfPhone = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The last verify code "sent" by SMS, to any phone. */
    public volatile String lastSms;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Every call received, in order ("endpoint form"), for tests. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** How many calls have been answered so far (the host waits for the app to take in the last answer). */
    public final java.util.concurrent.atomic.AtomicInteger answered = new java.util.concurrent.atomic.AtomicInteger();
    public final List<JSONObject> clients = Collections.synchronizedList(new ArrayList<>());
    final JSONObject data;
    private final Random random = new Random();
    private int userCount;
    private int lastId;

    public Backend() throws Exception {
        this(Paths.get("stubs/server/data.json").toString());
    }

    public Backend(String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::handle);
        startEndpoints();
    }

    public Backend start() { http.start(); return this; }
    public void stop() { http.stop(0); }
    public int port() { return http.getAddress().getPort(); }

    /** Points the JVM's plain-HTTP traffic (the app's every URL) at this server. */
    public Backend useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** The last code "sent" by SMS to a phone, or null. */
    public String smsCode(String phone) { return smsCodes.get(phone); }

    /** The user now bound to a phone, or null. */
    public JSONObject userByPhone(String phone) {
        String t = tokenOfPhone.get(phone);
        return t == null ? null : users.get(t);
    }

    /** Registers an endpoint; each endpoint has one owner (a second registration is a mistake). */
    public void on(String endpoint, Endpoint e) {
        if (endpoints.put(endpoint, e) != null) throw new IllegalStateException("endpoint registered twice: " + endpoint);
    }

    /** A new id, unique in this server. */
    public synchronized String newId() { return String.valueOf(++lastId); }

    /** The list an object keeps under a key (a user's cars, orders...), created empty on first use. */
    public static JSONArray listOf(JSONObject owner, String key) throws Exception {
        JSONArray a = owner.optJSONArray(key);
        if (a == null) owner.put(key, a = new JSONArray());
        return a;
    }

    /** Rows [(page-1)*size, page*size) of a list; page counts from 1, a missing page or size means all. */
    public static JSONArray page(JSONArray all, String page, String size) {
        int p = page == null || page.isEmpty() ? 1 : Integer.parseInt(page);
        int n = size == null || size.isEmpty() ? all.length() : Integer.parseInt(size);
        JSONArray rows = new JSONArray();
        for (int i = (p - 1) * n; i < Math.min(all.length(), p * n); i++) rows.put(all.opt(i));
        return rows;
    }

    /** A deep copy of the catalogue data under a key (answers may then be changed freely). */
    public JSONArray catalogue(String key) throws Exception {
        return new JSONArray(data.getJSONArray(key).toString());
    }

    private void startEndpoints() {
        on("system/firstOpen", c -> {
            clients.add(new JSONObject().put("cliendId", c.param("cliendId")).put("system_version", c.param("system_version")));
            return new JSONObject();
        });
        on("user/getVerifyCode", c -> {
            String phone = c.param("phone");
            if (!phone.matches("1\\d{10}")) throw new Fail("1", "手机号码格式不正确");
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            lastSms = code;
            System.out.println("SMS to " + phone + ": " + code);
            return new JSONObject();
        });
        on("user/bindPhone", c -> {
            String phone = c.param("phone");
            String code = smsCodes.get(phone);
            if (code == null || !code.equals(c.param("verify_code"))) throw new Fail("1", "验证码错误");
            smsCodes.remove(phone);
            return bind(phone);
        });
        on("user/submitPushToken", c -> {
            c.user().put("push_token", c.param("push_token"));
            return new JSONObject();
        });
        on("im/adviserList", c -> {
            JSONObject user = c.user();
            JSONObject bound = user.optJSONObject("advisers");
            JSONArray groups = new JSONArray();
            JSONArray all = data.getJSONArray("adviser_list");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = new JSONObject(all.getJSONObject(i).toString());
                String id = bound == null ? null : bound.optString(g.getString("type"), null);
                g.put("ifbind", id != null ? "1" : "0");
                if (id != null) { // a bound group lists only its bound adviser
                    JSONArray advisers = g.getJSONArray("advisers"), mine = new JSONArray();
                    for (int j = 0; j < advisers.length(); j++)
                        if (advisers.getJSONObject(j).getString("adviser_id").equals(id)) mine.put(advisers.get(j));
                    g.put("advisers", mine);
                }
                groups.put(g);
            }
            return new JSONObject().put("adviser_list", groups);
        });
        on("PhoneByData/provinceCityAreaList", c -> new JSONObject().put("province_list", data.getJSONArray("province_list")));
        on("CarPhoneByData/bingIM", c -> {
            JSONObject user = c.user();
            return new JSONObject().put("username", user.getString("imusername")).put("password", user.getString("impass"));
        });
        // Each area's endpoints, one class each (same package).
        SharedApi.register(this);
        UserApi.register(this);
        RepairApi.register(this);
        TechApi.register(this);
        ClubApi.register(this);
        ChannelsApi.register(this);
        ShopApi.register(this);
    }

    /**
     * Finds or creates the phone's user and hands out a new token; the old one stops working (as when the
     * phone is bound on another device). Tests call it to start with a bound user.
     */
    public synchronized JSONObject bind(String phone) throws Exception {
        String old = tokenOfPhone.get(phone);
        JSONObject user = old == null ? null : users.remove(old);
        if (user == null) {
            userCount++;
            String key = "C" + (100000 + userCount);
            user = new JSONObject().put("phone", phone).put("client_key", key).put("infokey", "I" + (100000 + userCount))
                    .put("imusername", "u" + phone).put("impass", Integer.toHexString(phone.hashCode()))
                    .put("codeurl", "http://img.example:20008/upload/qrcode/" + key + ".png");
            // The dealer's records of the customer data.json names (his phone's first bind brings them).
            if (data.getJSONObject("customer").getString("phone").equals(phone)) {
                JSONObject customer = new JSONObject(data.getJSONObject("customer").toString());
                for (String k : customer.keySet()) user.put(k, customer.get(k));
            }
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        users.put(token, user);
        tokenOfPhone.put(phone, token);
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("advisers");
        answer.remove("push_token");
        return answer.put("token", token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if (path.endsWith("Servlet.do")) {
                String url = storeUpload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                send(ex, 200, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] file = files.get(path);
                if (file != null) send(ex, 200, "image/png", file);
                else if (path.endsWith(".html")) send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "image/png", PLACEHOLDER);
                return;
            }
            String endpoint = endpointOf(path);
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            log.add(endpoint + " " + form);
            JSONObject answer = new JSONObject();
            try {
                // Like the real backend, a token is checked before anything else; the technicians' interface
                // also takes the bound phone as its token.
                String token = form.getOrDefault("token", "");
                if (!token.isEmpty() && !users.containsKey(token) && !(path.contains("/tech-interface/") && tokenOfPhone.containsKey(token)))
                    throw new Fail("4", "账号在别处登录，请重新绑定");
                Endpoint e = endpoints.get(endpoint);
                if (e == null) throw new Fail("1", "未知接口: " + endpoint);
                JSONObject d = e.answer(new Call(endpoint, form));
                answer.put("code", "0").put("info", "成功").put("data", d == null ? new JSONObject() : d);
            } catch (Fail f) {
                answer.put("code", f.code).put("info", f.getMessage()).put("data", new JSONObject());
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            answered.incrementAndGet();
        } catch (Exception e) {
            e.printStackTrace();
            String err = "{\"code\":\"1\",\"info\":\"服务器错误\",\"data\":{}}";
            send(ex, 500, "application/json; charset=utf-8", err.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "/server/B10003/user/bindPhone", "/ycyd-interface/B10003/x", "/tech-interface/x" -> the part after the prefix. */
    static String endpointOf(String path) {
        int i = path.indexOf("/B10003/");
        if (i >= 0) return path.substring(i + 8);
        i = path.indexOf("/tech-interface/");
        if (i >= 0) return path.substring(i + 16);
        return path.startsWith("/") ? path.substring(1) : path;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Keeps the file part of a multipart upload and answers the URL it is then served under. */
    private String storeUpload(String contentType, byte[] body) {
        byte[] content = body;
        String name = "file.png";
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b >= 0) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String boundary = "--" + contentType.substring(b + 9).replace("\"", "").trim();
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int f = part.indexOf("filename=\"");
                int start = part.indexOf("\r\n\r\n");
                if (f < 0 || start < 0) continue;
                name = part.substring(f + 10, part.indexOf('"', f + 10));
                int end = part.endsWith("\r\n") ? part.length() - 2 : part.length();
                content = part.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String path = "/upload/files/" + (files.size() + 1) + ext;
        files.put(path, content);
        return "http://img.example" + path;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    /** A small solid grey PNG for every image the server does not hold. */
    static final byte[] PLACEHOLDER = png(32, 32, 0x9e9e9e);

    static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8 & 255); raw.write(rgb & 255); }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        byte[] buf = new byte[65536];
        byte[] idat = Arrays.copyOf(buf, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] d) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(d);
        int n = d.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(d);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
