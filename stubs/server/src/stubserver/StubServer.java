package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the news CMS server (api.news.example, api.news-portal.example) and the Changyan comment
 * service (changyan.sohu.com): HTTPS on 443 and HTTP on 80 of 127.0.0.1, same handlers.
 * Ports: -Dstub.httpsPort / -Dstub.httpPort. Run from the project folder: it reads stubs/server (data.json,
 * files/, keystore.jks) and keeps uploads under target/stub-server.
 */
public class StubServer {
    static Path dir;
    static Path work;
    private static boolean running;

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts listening and returns; does nothing if already started here or if the ports are taken by a running instance. */
    public static synchronized void start() throws IOException {
        if (running) return;
        dir = Paths.get("stubs/server").toAbsolutePath();
        work = Paths.get("target/stub-server").toAbsolutePath();
        Files.createDirectories(work.resolve("uploads"));
        int httpsPort = Integer.getInteger("stub.httpsPort", 443);
        int httpPort = Integer.getInteger("stub.httpPort", 80);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpsServer https;
        HttpServer http;
        try {
            https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 50);
        } catch (BindException e) {
            log("port " + httpsPort + " taken: a server is already running");
            return;
        }
        try {
            http = HttpServer.create(new InetSocketAddress(lo, httpPort), 50);
        } catch (BindException e) {
            https.stop(0);
            log("port " + httpPort + " taken: a server is already running");
            return;
        }
        Store.load();
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpHandler h = StubServer::handle;
        for (HttpServer s : new HttpServer[] {https, http}) {
            s.createContext("/", h);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        running = true;
        log("listening on " + lo.getHostAddress() + ":" + httpsPort + " (https) and :" + httpPort + " (http); data " + dir.resolve("data.json"));
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(dir.resolve("keystore.jks").toFile())) {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static void log(String s) {
        System.out.println("[stub-server] " + s);
    }

    /** One uploaded file part. */
    static class Part {
        String field, name;
        byte[] data;
    }

    /** A parsed request: path, query + body params (body wins), file parts, the sender's address. */
    static class Req {
        String method, path, ip;
        Map<String, String> params = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v.trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Part file(String field) {
            for (Part f : files) if (f.field.equals(field)) return f;
            return null;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            form(r.params, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                multipart(r, body, ct.replaceFirst("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else if (body.length > 0) {
                form(r.params, new String(body, StandardCharsets.UTF_8));
            }
            Object out;
            String json = null;
            synchronized (Store.class) { // one request at a time over the store
                out = route(r);
                if (out instanceof Map || out instanceof List) json = Json.write(out);
            }
            if (json != null) {
                log(r.method + " " + ex.getRequestURI() + " " + r.params.keySet() + " -> " + (json.length() > 200 ? json.substring(0, 200) + "..." : json));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Path) {
                Path f = (Path) out;
                send(ex, 200, type(f.toString()), Files.readAllBytes(f));
            } else if (out instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                log(r.method + " " + ex.getRequestURI() + " -> 404");
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object route(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/mobile/index.php")) return MobileApi.handle(r);
        if (p.startsWith("/api/2/")) return Changyan.handle(r);
        if (p.startsWith("/files/")) {
            Path f = dir.resolve("files").resolve(URLDecoder.decode(p.substring(7), StandardCharsets.UTF_8));
            return Files.isRegularFile(f) ? f : null;
        }
        if (p.startsWith("/content/")) return Pages.content(p.substring(9).replace(".html", ""));
        if (p.startsWith("/uploads/")) return Store.uploaded(p.substring(9));
        if (p.equals("/debug/sms")) return Store.debugSms(r.p("mobile"));
        if (p.equals("/debug/store")) return Store.debugStore();
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(data);
        }
    }

    static String type(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static void form(Map<String, String> m, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            int hdrEnd = indexOf(body, crlf2, start);
            if (next < 0 || hdrEnd < 0) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, next - 2);
            String name = header(headers, "name"), file = header(headers, "filename");
            if (file == null) {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part f = new Part();
                f.field = name;
                f.name = file;
                f.data = data;
                r.files.add(f);
            }
            pos = next;
        }
    }

    private static String header(String headers, String attr) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
