// Part of the stand-in for the clinic's backend server: the HTTP server itself (the JDK's
// HttpServer on 127.0.0.1), request parsing, the response envelope, tokens, SMS codes, uploads
// and the hooks tests use.
package com.vellalor.doctorplus.stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

/**
 * A working stand-in for the clinic's backend. Every answer is
 * {@code {"code": <int>, "msg": <string>, "data": <object or null>}} with HTTP status 200;
 * code 200 is success, anything else a refusal whose msg the app shows.
 */
public final class BackendServer {

    /** Receives the "administrator" notices the real backend sends through Tencent IM. */
    public interface NoticeSink {
        /**
         * @param fromIdentifier always "administrator", the sender the app listens to
         * @param customJson     the JSON of the app's ImCustomBean
         */
        void deliver(String fromIdentifier, String customJson);
    }

    /** A route answers one call with the data object (null for none) or throws a Refusal. */
    interface Route {
        Object handle(Call c);
    }

    private static final class RouteDef {
        final boolean auth;
        final Route route;

        RouteDef(boolean auth, Route route) {
            this.auth = auth;
            this.route = route;
        }
    }

    static final class Upload {
        final String id;
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Upload(String id, String fileName, String contentType, byte[] bytes) {
            this.id = id;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final String ADMINISTRATOR = "administrator";
    static final String SIG_SUFFIX = "|doctorplus-im-stand-in";
    static final String MSG_NOT_SIGNED_IN = "登录已过期，请重新登录";
    static final long SMS_CODE_TTL_MS = 10 * 60 * 1000L;
    /** A 1x1 PNG served for the seed's "static/..." images. */
    private static final byte[] PIXEL_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    final Object lock = new Object();
    final State state;
    private final Map<String, RouteDef> routes = new LinkedHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, issuedAtMillis}
    private final Map<String, Long> tokens = new HashMap<>();        // app_token -> doctor id
    final Map<String, Upload> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile NoticeSink noticeSink;
    private volatile boolean logRequests;
    private HttpServer http;
    private ExecutorService executor;
    private long uploadSeq = 90000;

    private BackendServer() {
        state = State.loadSeed();
        AccountRoutes.register(this);
        DoctorRoutes.register(this);
        PatientRoutes.register(this);
        OrderRoutes.register(this);
        RxRoutes.register(this);
        ShareRoutes.register(this);
        TemplateRoutes.register(this);
        ScheduleRoutes.register(this);
        StandInRoutes.register(this);
    }

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1:port (0 picks a free port), state fresh from seed.json. */
    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s::exchange);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-backend");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>/", the base URL to give Retrofit. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (executor != null) executor.shutdownNow();
    }

    /** Logs each request and its answer on System.out (main turns it on). */
    public void setLogRequests(boolean on) {
        logRequests = on;
    }

    public void setNoticeSink(NoticeSink sink) {
        noticeSink = sink;
    }

    /** The last SMS code sent to the phone (still valid or not), or null if none was sent. */
    public String lastSmsCode(String phone) {
        synchronized (lock) {
            String[] c = smsCodes.get(phone);
            return c == null ? null : c[0];
        }
    }

    /** The Tencent IM / video user sig for an identifier: hex SHA-256 of identifier + "|doctorplus-im-stand-in". */
    public static String userSigFor(String identifier) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] h = md.digest((identifier + SIG_SUFFIX).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A deep copy of the whole state (the seed.json tree as changed since start). */
    public JsonObject stateSnapshot() {
        synchronized (lock) {
            return state.root.deepCopy();
        }
    }

    /** Stand-in hook: a patient puts a new waiting order to the doctor; the doctor is told. */
    public long newWaitingOrder(long doctorId, long patientId, int type) {
        synchronized (lock) {
            return OrderRoutes.createWaitingOrder(this, doctorId, patientId, type, false, null);
        }
    }

    /** Stand-in hook: the patient cancels the order; the doctor is told. */
    public void patientCancelOrder(long orderId) {
        synchronized (lock) {
            OrderRoutes.patientCancel(this, orderId);
        }
    }

    /** Stand-in hook: the clinic approves a registered doctor, who can then sign in. */
    public void approveDoctor(long doctorId) {
        synchronized (lock) {
            JsonObject d = state.byId("doctors", doctorId);
            if (d == null) throw new IllegalArgumentException("no doctor " + doctorId);
            d.addProperty("status", 1);
            d.addProperty("authenticationState", 1);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer s = start(port);
        s.setLogRequests(true);
        s.setNoticeSink((from, json) -> System.out.println("IM notice from " + from + ": " + json));
        System.out.println("Stand-in backend listening on " + s.baseUrl());
    }

    // ------------------------------------------------------------------ for the routes

    void route(String path, boolean auth, Route r) {
        routes.put(path, new RouteDef(auth, r));
    }

    /** Issues and logs a fresh 6-digit code for the phone. */
    String issueSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, Long.toString(System.currentTimeMillis())});
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** Refuses unless code is the current code sent to that very phone. */
    void checkSmsCode(String phone, String code) {
        if (code == null || code.trim().isEmpty()) throw Refusal.bad("请输入验证码");
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(code.trim())) throw Refusal.bad("验证码错误");
        if (System.currentTimeMillis() - Long.parseLong(c[1]) > SMS_CODE_TTL_MS) throw Refusal.bad("验证码已过期，请重新获取");
    }

    String issueToken(long doctorId) {
        // One live token per doctor: signing in again ends the previous session.
        tokens.values().removeIf(id -> id == doctorId);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, doctorId);
        return t;
    }

    void revokeToken(String token) {
        tokens.remove(token);
    }

    Upload storeUpload(Call.FilePart p) {
        String id = Long.toString(++uploadSeq);
        Upload u = new Upload(id, p.fileName, p.contentType, p.bytes);
        uploads.put(id, u);
        return u;
    }

    /**
     * The URL to show for an image field: an uploaded pic_id becomes the URL the upload is served
     * at, a server path becomes absolute, a URL stays. For "id1,id2," the first image is used.
     */
    String imageUrl(Call c, String value) {
        List<String> all = imageUrls(c, value);
        return all.isEmpty() ? "" : all.get(0);
    }

    List<String> imageUrls(Call c, String value) {
        List<String> out = new ArrayList<>();
        if (value == null) return out;
        for (String part : value.split(",")) {
            String v = part.trim();
            if (v.isEmpty()) continue;
            if (uploads.containsKey(v)) out.add(c.url("files/" + v));
            else out.add(c.url(v));
        }
        return out;
    }

    /** Sends an ImCustomBean JSON to the doctor through the sink, when one is set. */
    void notice(JsonObject doctor, JsonObject custom) {
        NoticeSink sink = noticeSink;
        if (doctor != null) custom.addProperty("receiver", Json.str(doctor, "imUserId"));
        String json = Json.GSON.toJson(custom);
        if (sink == null) {
            if (logRequests) System.out.println("notice (no sink set) from " + ADMINISTRATOR + ": " + json);
        } else {
            try {
                sink.deliver(ADMINISTRATOR, json);
            } catch (RuntimeException e) {
                System.out.println("notice sink failed: " + e);
            }
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            String path = URLDecoder.decode(rawPath, "UTF-8");
            while (path.startsWith("/")) path = path.substring(1);
            String method = ex.getRequestMethod().toUpperCase();

            if ("GET".equals(method) && serveFile(ex, path)) return;

            Map<String, String> params = new LinkedHashMap<>();
            List<Call.FilePart> files = new ArrayList<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && ctype != null) {
                String lc = ctype.toLowerCase();
                if (lc.startsWith("application/x-www-form-urlencoded")) {
                    parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), params);
                } else if (lc.startsWith("multipart/")) {
                    Multipart.parse(body, ctype, params, files);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            Call call = new Call(method, path, params, files, "http://" + host);

            JsonObject envelope = answer(call);
            int status = 200;
            if (envelope == null) {
                status = 404;
                envelope = envelope(404, "接口不存在: /" + path, null);
            }
            byte[] out = Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
            if (logRequests) {
                String data = envelope.get("code").getAsInt() == 200 ? "" : " " + envelope.get("msg").getAsString();
                System.out.println(method + " /" + path + " " + params.keySet() + " -> " + envelope.get("code") + data);
            }
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] out = "{\"code\":500,\"msg\":\"服务器内部错误\",\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    /** Finds the route (exact path, else the longest route the path ends with) and runs it. */
    private JsonObject answer(Call call) {
        RouteDef def = routes.get(call.path);
        if (def == null) {
            String best = null;
            for (String p : routes.keySet()) {
                if (call.path.endsWith("/" + p) && (best == null || p.length() > best.length())) best = p;
            }
            if (best != null) def = routes.get(best);
        }
        if (def == null) return null;
        synchronized (lock) {
            try {
                if (def.auth) signIn(call);
                Object data = def.route.handle(call);
                String msg = "操作成功";
                if (data instanceof Ok) {
                    msg = ((Ok) data).msg;
                    data = ((Ok) data).data;
                }
                return envelope(200, msg, data);
            } catch (Refusal r) {
                return envelope(r.code, r.getMessage(), null);
            }
        }
    }

    private void signIn(Call call) {
        String token = call.str("app_token").trim();
        Long id = token.isEmpty() ? null : tokens.get(token);
        JsonObject d = id == null ? null : state.byId("doctors", id);
        if (d == null) throw new Refusal(Refusal.NOT_SIGNED_IN, MSG_NOT_SIGNED_IN);
        call.doctor = d;
        call.doctorId = id;
        call.token = token;
    }

    /** A success with its own message (shown by the app as a toast). */
    static final class Ok {
        final String msg;
        final Object data;

        Ok(String msg, Object data) {
            this.msg = msg;
            this.data = data;
        }
    }

    static Ok ok(String msg, Object data) {
        return new Ok(msg, data);
    }

    static Ok ok(String msg) {
        return new Ok(msg, null);
    }

    private static JsonObject envelope(int code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        JsonElement d = Json.el(data);
        o.add("data", d);
        return o;
    }

    private boolean serveFile(HttpExchange ex, String path) throws IOException {
        byte[] bytes = null;
        String type = null;
        if (path.startsWith("files/")) {
            Upload u;
            synchronized (lock) {
                u = uploads.get(path.substring("files/".length()));
            }
            if (u == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return true;
            }
            bytes = u.bytes;
            type = u.contentType == null ? "application/octet-stream" : u.contentType;
        } else if (path.startsWith("static/")) {
            bytes = PIXEL_PNG;
            type = "image/png";
        } else if (path.equals("qrcode.png")) {
            Map<String, String> query = new LinkedHashMap<>();
            parseUrlEncoded(ex.getRequestURI().getRawQuery(), query);
            bytes = qrCodePng(query.getOrDefault("text", ""));
            type = "image/png";
        }
        if (bytes == null) return false;
        readAll(ex.getRequestBody());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
        if (logRequests) System.out.println("GET /" + path + " -> " + bytes.length + " bytes");
        ex.close();
        return true;
    }

    /** A QR code of text (zxing encodes it) as a PNG, black modules on white. */
    static byte[] qrCodePng(String text) throws IOException {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
