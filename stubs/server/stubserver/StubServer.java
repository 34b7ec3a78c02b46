/*
 * Stand-in server for the app's back ends (the HTTPS and HTTP hosts under .example that the code calls, and
 * the map style on 127.0.0.1:8102). It runs in the JVM of the tests and of the start command, on loopback:
 * the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file) points the code's hosts at it, and its self-signed
 * certificate, made by the build, is trusted through -Djavax.net.ssl.trustStore. State is kept in memory.
 * Each area's endpoints are in a class of its own beside this one, registered in start().
 */
package stubserver;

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
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** Routes: "host path-prefix" (host "*" for any host) to handler; the longest prefix wins. */
    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    public static void route(String host, String pathPrefix, HttpHandler handler) {
        ROUTES.put(host + " " + pathPrefix, handler);
    }

    /**
     * Starts the server once per JVM: HTTPS on 443 and HTTP on 80 of -Dstub.ip, HTTP on 127.0.0.1:8102.
     * Robolectric loads this class once per sandbox, so the sockets are kept in the JVM's system
     * properties, and the copy of the sandbox that calls start() last answers, with its own state.
     */
    @SuppressWarnings("unchecked")
    public static void start() {
        synchronized (StubServer.class) {
            if (!started) {
                started = true;
                CommonApi.register();
                AccountApi.register();
                MapApi.register();
                WebViewApi.register();
                MapStyleApi.register();
            }
        }
        Map<Object, Object> jvm = System.getProperties();
        synchronized (jvm) {
            List<HttpServer> servers = (List<HttpServer>) jvm.get(SERVERS);
            if (servers == null) {
                servers = bind();
                jvm.put(SERVERS, servers);
            }
            if (jvm.get(OWNER) != StubServer.class) {
                for (HttpServer server : servers) {
                    server.removeContext("/");
                    server.createContext("/", StubServer::dispatch);
                }
                jvm.put(OWNER, StubServer.class);
            }
        }
    }

    private static final String SERVERS = "stubserver.servers";
    private static final String OWNER = "stubserver.owner";

    private static List<HttpServer> bind() {
        List<HttpServer> servers = new ArrayList<>();
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            servers.add(https);
            servers.add(HttpServer.create(new InetSocketAddress(ip, 80), 64));
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start on " + ip, e);
        }
        try {
            servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 8102), 64));
        } catch (BindException e) {
            System.err.println("stub server: 127.0.0.1:8102 is taken, the map style is not served here");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (HttpServer server : servers) {
            server.createContext("/", ex -> ex.close());
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return servers;
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("stub.keystore.password", "stubpass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            HttpHandler best = null;
            int bestLength = -1;
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                String[] key = e.getKey().split(" ", 2);
                boolean hostMatches = key[0].equals("*") || key[0].equalsIgnoreCase(host);
                if (hostMatches && path.startsWith(key[1]) && key[1].length() > bestLength) {
                    best = e.getValue();
                    bestLength = key[1].length();
                }
            }
            if (best == null) {
                reply(ex, 404, "text/plain", "no stand-in for " + host + path);
            } else {
                best.handle(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- helpers for the endpoint classes ----

    public static byte[] bytes(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    /** Parses "a=1&b=2" (a query string or a form body). */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    /** One part of a multipart/form-data body. */
    public static final class Part {
        public String name;
        public String filename;
        public String contentType;
        public byte[] data;
    }

    /** Parses a multipart/form-data body into its parts, by field name. */
    public static Map<String, Part> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.replaceAll("(?i)^.*boundary=\"?([^\";]+)\"?.*$", "$1");
        byte[] all = bytes(ex);
        String latin = new String(all, StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int at = latin.indexOf(boundary);
        while (at >= 0) {
            int headStart = at + boundary.length() + 2;
            if (latin.startsWith("--", at + boundary.length())) {
                break;
            }
            int headEnd = latin.indexOf("\r\n\r\n", headStart);
            int next = latin.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = latin.substring(headStart, headEnd);
            Part p = new Part();
            p.name = head.replaceAll("(?is)^.*\\bname=\"([^\"]*)\".*$", "$1");
            p.filename = head.matches("(?is).*filename=\".*") ? head.replaceAll("(?is)^.*filename=\"([^\"]*)\".*$", "$1") : null;
            p.contentType = head.matches("(?is).*content-type:.*") ? head.replaceAll("(?is)^.*content-type:\\s*([^\\r\\n]*).*$", "$1") : null;
            p.data = java.util.Arrays.copyOfRange(all, headEnd + 4, next);
            parts.put(p.name, p);
            at = next + 2;
        }
        return parts;
    }

    public static void reply(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void reply(HttpExchange ex, int code, String contentType, String body) throws IOException {
        reply(ex, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void json(HttpExchange ex, String json) throws IOException {
        reply(ex, 200, "application/json; charset=utf-8", json);
    }
}
