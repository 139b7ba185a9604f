/*
 * Stand-in for the app's back-end servers (shop back office, member sign-in, chat, notices), which
 * cannot be had here. A small working replacement written from the app's own requests and parsers:
 * one JVM process answering http on 127.0.0.1:80 and https on 127.0.0.1:443 for every host name the
 * app calls (the test JVM maps those names to 127.0.0.1 through jdk.net.hosts.file and trusts the
 * self-signed certificate). Its data comes from the JSON file named on the command line and is kept
 * in memory; changes last until the process ends.
 *
 * Usage: java [-Dstandin.ip=127.0.0.1] server.StandInServer DATA.json KEYSTORE.p12 PASSWORD
 * (ports: -Dhttp.port, -Dhttps.port; default 80 and 443)
 */
package server;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {

    /** One request as the routes see it: host, path, and the query, form and multipart fields merged. */
    public static class Request {
        public String method, host, path;
        public Map<String, String> params = new LinkedHashMap<>();
        public Map<String, String> headers = new HashMap<>();
        public Map<String, byte[]> files = new HashMap<>();

        public String get(String name) { return params.get(name); }
        public String cookie(String name) {
            String c = headers.get("cookie");
            if (c == null) return null;
            for (String part : c.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
            return null;
        }
    }

    /** What a route answers: a body (JSON text or plain), a status and extra headers. */
    public static class Response {
        public int status = 200;
        public String body = "";
        /** A binary body (a picture); when set it is sent instead of body. */
        public byte[] bytes;
        public Map<String, String> headers = new HashMap<>();
        public static Response of(Object body) {
            Response r = new Response();
            r.body = body instanceof String ? (String) body : JSON.toJSONString(body);
            return r;
        }
    }

    public interface Route { Response handle(Request req) throws Exception; }

    private final Map<String, Route> routes = new HashMap<>();
    /** The parameters of the last request to each path, for tests to see what the app sent. */
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    final Store store;

    public StandInServer(Store store) {
        this.store = store;
        // For tests: what the server now holds, and a way back to the data file's state.
        route("/standin/data", req -> Response.of(store.data));
        route("/standin/reset", req -> { store.reset(); return Response.of("ok"); });
        route("/standin/last", req -> Response.of(lastRequests.get(req.get("path"))));
        // The pictures the data names (ads, store logos): plain placeholders, one colour per name.
        route("/app/ad/img/", StandInServer::placeholderPicture);
        route("/app/img/", StandInServer::placeholderPicture);
        new AccountRoutes(store).register(this);
        new HomeRoutes(store).register(this);
        new OrderRoutes(store).register(this);
        new ChatRoutes(store).register(this);
        new ChatBuyerRoutes(store).register(this);
        new ProductRoutes(store).register(this);
        new NoticeRoutes(store).register(this);
        new SettingRoutes(store).register(this);
    }

    /** Routes are found by path; a path served differently on two hosts is registered as host+path. */
    public void route(String path, Route route) { routes.put(path, route); }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Response resp;
        try {
            Request req = read(ex);
            if (!req.path.startsWith("/standin/")) lastRequests.put(req.path, req.params);
            Route route = routes.get(req.host + req.path);
            if (route == null) route = routes.get(req.path);
            if (route == null) route = routes.get(req.path.substring(0, req.path.lastIndexOf('/') + 1));
            if (route == null) {
                resp = Response.of("not found: " + req.path);
                resp.status = 404;
            } else {
                synchronized (store) { resp = route.handle(req); }
            }
            System.out.println(req.method + " " + req.host + req.path + " -> " + resp.status);
        } catch (Exception e) {
            e.printStackTrace();
            resp = Response.of("error: " + e);
            resp.status = 500;
        }
        byte[] out = resp.bytes != null ? resp.bytes : resp.body.getBytes(StandardCharsets.UTF_8);
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (!ex.getResponseHeaders().containsKey("Content-Type")) {
            ex.getResponseHeaders().add("Content-Type",
                    resp.body.startsWith("{") || resp.body.startsWith("[") ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
        }
        ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private static Request read(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        req.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        req.path = ex.getRequestURI().getRawPath();
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            // A field sent more than once (one noticeIds per chosen notice) is kept as "a,b,...".
            into.merge(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "", (a, b) -> a + "," + b);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                req.files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                req.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** A 64x64 PNG of one solid colour taken from the picture's name. */
    static Response placeholderPicture(Request req) throws IOException {
        int rgb = req.path.hashCode() & 0xffffff;
        java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
        for (int y = 0; y < 64; y++) {
            raw.write(0);
            for (int x = 0; x < 64; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(13).putInt(64).putInt(64).put((byte) 8).put((byte) 2);
        chunk(png, "IHDR", head.put(new byte[3]).array());
        java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
        try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) { raw.writeTo(d); }
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        Response r = new Response();
        r.bytes = png.toByteArray();
        r.headers.put("Content-Type", "image/png");
        return r;
    }

    private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array());
        out.write(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        Store store = new Store(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        StandInServer app = new StandInServer(store);
        InetSocketAddress local = new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), Integer.getInteger("http.port", 80));
        HttpServer http = HttpServer.create(local, 50);
        http.createContext("/", app);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) { ks.load(in, args[2].toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(System.getProperty("standin.ip", "127.0.0.1"), Integer.getInteger("https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", app);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("stand-in server ready");
    }
}
