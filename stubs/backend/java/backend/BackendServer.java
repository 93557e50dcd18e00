/*
 * Stand-in for the app's own server, which can't be had: the hosts it names (api.example, app.example,
 * loan.example, backend.example, api.repay.example; shop-h5.example too) on https port 8443. A small
 * working replacement, in memory (Api holds the state and the endpoints), on 127.0.0.1:8443 with the key
 * store stubs/backend/stub.jks (password changeit; -Dbackend.keystore overrides the path). Clients use
 * -Djdk.net.hosts.file=stubs/backend/hosts -Djavax.net.ssl.trustStore=stubs/backend/stub.jks
 * -Djavax.net.ssl.trustStorePassword=changeit.
 * Requests: POST form-urlencoded UTF-8, fields also from the query string; paths and
 * field names match case-insensitively. Answers {code, message, data}, HTTP 200: code 200, or 500/401
 * with a Chinese message; an unknown path gets HTTP 404, code 404. GET /img/<name>.png, /download/app.apk
 * and any *.html page are served too. SMS codes are random, printed to System.out (the server's log).
 * Robolectric loads this class once per sandbox class loader: the live server keeps a java.lang.Runnable
 * that stops it in System.getProperties() under "backend.stop", and start() from another copy runs it
 * before binding the port. All threads are daemons: a running server never keeps the JVM alive.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.*;

import javax.imageio.ImageIO;
import javax.net.ssl.*;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.*;

public final class BackendServer {
    public static final int PORT = 8443;
    private static final String STOP_KEY = "backend.stop";
    private static BackendServer instance;

    private final Api api = new Api();
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();
    private HttpsServer server;
    private final Runnable stopper = this::stop;

    private BackendServer() { }

    /** Starts the server on 127.0.0.1:8443, or returns the one this copy of the class already runs. */
    public static synchronized BackendServer start() {
        Properties props = System.getProperties();
        if (instance != null && instance.server != null && props.get(STOP_KEY) == instance.stopper) return instance;
        Object other = props.get(STOP_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();   // a copy from another class loader
        BackendServer s = new BackendServer();
        s.bind();
        props.put(STOP_KEY, s.stopper);
        instance = s;
        return s;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        System.getProperties().remove(STOP_KEY, stopper);
        System.out.println("[backend] stopped");
    }

    /** The last code sent to this phone (used or not), or null. */
    public String lastSmsCode(String phone) { synchronized (api) { return api.lastCodes.get(phone); } }

    /** Home/GetVersionUpdateInfo's State: "1" latest, "2" update offered, "3" forced. */
    public void setVersionState(String state) { synchronized (api) { api.versionState = state; } }

    /** One of Home/GetAppSetting's settings (APP_MODE, IsShowWeiXin, ...). */
    public void setSetting(String key, String value) { synchronized (api) { api.settings.put(key, value); } }

    /** Back to the seeded state (settings and version state too). */
    public void reset() { api.reset(); }

    /** The id of the customer with this phone, or null. */
    public String customerId(String phone) {
        synchronized (api) { Api.Customer c = api.byPhone(phone); return c == null ? null : String.valueOf(c.id); }
    }

    /** The customer's borrow numbers, newest first. */
    public List<String> borrowNos(String customerId) {
        synchronized (api) {
            List<String> r = new ArrayList<>();
            for (Api.Borrow b : api.borrows) if (String.valueOf(b.customerId).equals(customerId)) r.add(0, b.no);
            return r;
        }
    }

    /** The borrow as GetBorrowDetail gives it, plus BorrowNo, CustomerId, Status; null when unknown. */
    public Map<String, Object> borrow(String borrowNo) {
        synchronized (api) {
            for (Api.Borrow b : api.borrows) if (b.no.equals(borrowNo)) {
                JSONObject d = api.detail(b);
                d.put("BorrowNo", b.no); d.put("CustomerId", b.customerId); d.put("Status", b.status);
                return JSON.parseObject(JSON.toJSONString(d, SerializerFeature.WriteMapNullValue));
            }
            return null;
        }
    }

    /** Sets a borrow's status (1 review, 2 to pay out, 6 to collect: states the server never reaches alone). */
    public void setBorrowStatus(String borrowNo, int status) { synchronized (api) { api.borrowByNo(borrowNo).status = status; } }

    /** The customer's goods orders as "Id Title", newest first. */
    public List<String> goodsOrders(String customerId) {
        synchronized (api) {
            List<String> r = new ArrayList<>();
            for (Api.Order o : api.orders) if (String.valueOf(o.customerId).equals(customerId)) r.add(0, o.row.get("Id") + " " + o.row.get("Title"));
            return r;
        }
    }

    /** Every suggestion received, oldest first. */
    public List<String> suggestions() { synchronized (api) { return new ArrayList<>(api.suggestions); } }

    private void bind() {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "changeit".toCharArray();
            try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/stub.jks"))) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            for (int attempt = 0; server == null; attempt++) {   // a port just freed may take a moment
                try { server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50); } catch (BindException e) {
                    if (attempt >= 20) throw new IOException("port " + PORT + " is taken", e);
                    Thread.sleep(250);
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", this::handle);
            // The dispatcher thread, which also runs the handlers, takes its daemon flag from the thread that starts it.
            Thread starter = new Thread(server::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.out.println("[backend] listening on https://127.0.0.1:" + PORT);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getPath(), path = raw.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
            if (path.startsWith("img/") && path.endsWith(".png")) { send(ex, 200, "image/png", image(path.substring(4, path.length() - 4))); return; }
            if (path.equals("download/app.apk")) { send(ex, 200, "application/vnd.android.package-archive", apk()); return; }
            if (path.endsWith(".html")) { send(ex, 200, "text/html; charset=utf-8", html(raw, ex.getRequestURI().getRawQuery())); return; }
            Map<String, String> f = fields(ex);
            JSONObject answer;
            int status = 200;
            try {
                answer = api.call(path, f);
                if (answer == null) { status = 404; answer = Api.o("code", 404, "message", "接口不存在：" + raw, "data", null); }
            } catch (Api.Fail e) {
                answer = Api.o("code", e.code, "message", e.getMessage(), "data", null);
            }
            System.out.println("[backend] " + ex.getRequestMethod() + " " + raw + " " + f + " -> " + answer.get("code") + " " + answer.get("message"));
            send(ex, status, "application/json; charset=utf-8", JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", ("{\"code\":500,\"message\":\"服务器内部错误\",\"data\":null}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> f = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        form(ex.getRequestURI().getRawQuery(), f);
        form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim(), f);
        return f;
    }

    private static void form(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            f.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** A 96x96 PNG of one colour taken from the name, made once per name. */
    private byte[] image(String name) {
        return images.computeIfAbsent(name, n -> {
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((n.hashCode() & 0xff) / 255f, 0.55f, 0.9f);
            for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
            return out.toByteArray();
        });
    }

    /** Stands for the update package: a small zip with a note in it. */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry("README.txt"));
            z.write("Update package of the backend stand-in.\n".getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    private static byte[] html(String path, String query) {
        String page = esc(path.substring(path.lastIndexOf('/') + 1).replaceAll("(?i)\\.html$", ""));
        String q = query == null ? "" : "<p>" + esc(decode(query)).replace("&amp;", "<br>") + "</p>";
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h1>" + page
                + "</h1><p>小额花页面：" + page + "</p>" + q + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
