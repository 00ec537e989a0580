// Back-end stand-in: one HTTPS server on this machine for every host the app calls (names mapped to
// 127.0.0.1 by the hosts file beside it). Each area's routes live in a *Routes class listed in ROUTES;
// the data they serve and change is kept in memory, seeded from the JSON files in stubs/server/data.
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    /** The route classes, each with a static register(). */
    static final String[] ROUTES = {"stub.CoreRoutes", "stub.MsgRoutes", "stub.DaigakuRoutes", "stub.TimerRoutes", "stub.HomeRoutes", "stub.LoginRoutes", "stub.AnkicardRoutes", "stub.PfoRecordRoutes", "stub.HomeScreensRoutes", "stub.CalendarRoutes", "stub.PfoTopRoutes", "stub.MonshinRoutes", "stub.HomeTabsRoutes"};

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern host;
        final Pattern path;
        final Handler handler;

        Route(String method, String host, String path, Handler handler) {
            this.method = method;
            this.host = Pattern.compile(host, Pattern.CASE_INSENSITIVE);
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    static final List<Route> routes = new ArrayList<>();
    static final Map<String, JsonElement> data = new HashMap<>();
    static final Gson gson = new Gson();
    static HttpsServer server;

    /** method "*" for any; host and path are regular expressions matched whole. */
    public static void route(String method, String host, String path, Handler handler) {
        routes.add(new Route(method, host, path, handler));
    }

    /** The data set NAME, loaded once from data/NAME.json; handlers change it in place. */
    public static synchronized JsonElement data(String name) throws Exception {
        JsonElement d = data.get(name);
        if (d == null) {
            d = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dir(), "data", name + ".json")), StandardCharsets.UTF_8));
            data.put(name, d);
        }
        return d;
    }

    static String dir() {
        return System.getProperty("stub.dir", "stubs/server");
    }

    public static synchronized void start() throws Exception {
        if (server != null) return;
        for (String r : ROUTES) Class.forName(r).getMethod("register").invoke(null);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        // Conscrypt's TLS 1.2, the one server side that every client of the app accepts here
        SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.ip", "127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                params.setProtocols(new String[]{"TLSv1.2"});
            }
        });
        server.createContext("/", StubServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static void serve(HttpExchange ex) {
        try {
            Request req = new Request(ex);
            Reply reply = null;
            for (Route r : routes) {
                if (!r.method.equals("*") && !r.method.equalsIgnoreCase(req.method)) continue;
                if (!r.host.matcher(req.host).matches()) continue;
                Matcher m = r.path.matcher(req.path);
                if (!m.matches()) continue;
                req.match = m;
                reply = r.handler.handle(req);
                break;
            }
            if (reply == null) reply = Reply.text(404, "no such path: " + req.host + req.path);
            for (Map.Entry<String, List<String>> h : reply.headers.entrySet())
                for (String v : h.getValue()) ex.getResponseHeaders().add(h.getKey(), v);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** One request as the handlers see it. */
    public static class Request {
        public final String method, host, path, body;
        public final byte[] raw;
        public final Map<String, String> query, form = new LinkedHashMap<>(), cookies = new LinkedHashMap<>();
        public final Map<String, List<String>> headers;
        public Matcher match;

        Request(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
            path = ex.getRequestURI().getRawPath();
            query = params(ex.getRequestURI().getRawQuery());
            headers = ex.getRequestHeaders();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(out);
            raw = out.toByteArray();
            body = out.toString(StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) form.putAll(params(body));
            List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null)
                for (String line : cookieHeaders)
                    for (String c : line.split(";")) {
                        int i = c.indexOf('=');
                        if (i > 0) cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
                    }
        }

        public String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }

        static Map<String, String> params(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return m;
            for (String p : raw.split("&")) {
                int i = p.indexOf('=');
                String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }
    }

    /** An answer: status, type, body and headers (Set-Cookie, Location). */
    public static class Reply {
        public int status = 200;
        public String type = "application/json; charset=utf-8", body = "";
        public byte[] bytes;

        /** A binary answer (an image). */
        public static Reply bytes(String type, byte[] bytes) {
            Reply r = new Reply();
            r.type = type;
            r.bytes = bytes;
            return r;
        }
        public final Map<String, List<String>> headers = new LinkedHashMap<>();

        public static Reply json(Object value) {
            Reply r = new Reply();
            r.body = value instanceof JsonElement ? value.toString() : gson.toJson(value);
            return r;
        }

        public static Reply text(int status, String text) {
            Reply r = new Reply();
            r.status = status;
            r.type = "text/plain; charset=utf-8";
            r.body = text;
            return r;
        }

        public static Reply html(String html) {
            Reply r = text(200, html);
            r.type = "text/html; charset=utf-8";
            return r;
        }

        public static Reply redirect(String location) {
            Reply r = text(302, "");
            return r.header("Location", location);
        }

        public Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            return this;
        }

        public Reply cookie(String name, String value, String domain) {
            return header("Set-Cookie", name + "=" + value + "; Domain=" + domain + "; Path=/");
        }
    }
}
