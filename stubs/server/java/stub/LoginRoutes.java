// Back-end stand-in: member login of the web host, the portal login and logout and the app auth API (auth host).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {
    static final String WEB = "app\\.study-portal\\.example", AUTH = "auth\\.study-portal\\.example";
    /** one-time tickets and ids, each naming a digital id until used */
    static final Map<String, String> tickets = new ConcurrentHashMap<>();

    public static void register() {
        // login by id (or mail address) and password, or by usr_name and the psv key: sets the member's cookies
        // and returns the form that hands the digital id on to the portal login; else the error page
        StubServer.route("POST", WEB, "/wi/gy1/login", req -> {
            boolean psv = req.form.containsKey("psv_key");
            String id = psv ? byPsv(req.form.get("usr_name"), req.form.get("psv_key")) : byPassword(req.form.get("usr_name"), req.form.get("usr_password"));
            if (id == null) return StubServer.Reply.html("<html><body><p class=\"error\">ログインIDまたはパスワードが正しくありません。</p></body></html>");
            if (!psv) account(id).addProperty("psvKey", key());
            return signIn(StubServer.Reply.html("<html><body><form method=\"post\" action=\"https://login.portal.example/mnv/login\">"
                    + "<input type=\"hidden\" name=\"usr_name\" value=\"" + id + "\"></form></body></html>"), id);
        });
        // the portal login (password, or psv key for pslogin): a ticket, then on to the judgement servlet (next)
        StubServer.route("POST", "login\\.portal\\.example", "/mnv/(ps)?login", req -> {
            String id = req.path.endsWith("pslogin") ? byPsv(req.form.get("usr_name"), req.form.get("psv_key"))
                    : byPassword(req.form.get("usr_name"), req.form.get("usr_password"));
            if (id == null) return StubServer.Reply.html("<html><body><p class=\"error\">ログインIDまたはパスワードが正しくありません。</p></body></html>");
            String ticket = key();
            tickets.put(ticket, id);
            return StubServer.Reply.redirect(req.form.get("next") + "?ticket=" + ticket);
        });
        StubServer.route("GET", WEB, "/wi/gy1/auth/DigiIdJudgeMentServlet", req -> {
            String id = tickets.remove(req.query.getOrDefault("ticket", ""));
            if (id == null) return StubServer.Reply.text(403, "invalid ticket");
            return signIn(StubServer.Reply.html("<html><body><p>ログインしました</p></body></html>"), id);
        });
        // app auth: a new auth id and, with create_session ON, a session (the web session key)
        StubServer.route("POST", AUTH, "/appapi/auth", req -> {
            String id = byPassword(req.form.get("username"), req.form.get("password"));
            if (id == null) return StubServer.Reply.json(result("NG", "AUTH0001"));
            account(id).addProperty("authid", key());
            JsonObject o = result("OK", "AUTH0000");
            o.addProperty("loginid", id);
            o.addProperty("userid", id);
            o.addProperty("authid", account(id).get("authid").getAsString());
            if ("ON".equals(req.form.get("create_session"))) o.add("session", session(id));
            return StubServer.Reply.json(o);
        });
        // a one-time id for SSO from a live session; ONETIME0001 when only the auth id is still good
        StubServer.route("POST", AUTH, "/appapi/onetimekey", req -> {
            String id = byAuthid(req.form.get("authid"));
            if (id == null) return StubServer.Reply.json(result("NG", "ONETIME0002"));
            if (!id.equals(sessionMember(req.form.get("sessionid")))) return StubServer.Reply.json(result("NG", "ONETIME0001"));
            JsonObject o = result("OK", "ONETIME0000");
            String onetime = key();
            tickets.put(onetime, id);
            o.addProperty("onetimeid", onetime);
            return StubServer.Reply.json(o);
        });
        // a new session for a good auth id
        StubServer.route("POST", AUTH, "/appapi/update", req -> {
            String id = byAuthid(req.form.get("authid"));
            if (id == null) return StubServer.Reply.json(result("NG", "UPDATE0001"));
            JsonObject o = result("OK", "UPDATE0000");
            o.addProperty("loginid", id);
            o.addProperty("userid", id);
            o.addProperty("authid", req.form.get("authid"));
            o.add("session", session(id));
            return StubServer.Reply.json(o);
        });
        // SSO with a one-time id: the member's web cookies, then on to next
        StubServer.route("GET", AUTH, "/appsso/sso", req -> {
            String id = tickets.remove(req.query.getOrDefault("onetimeid", ""));
            if (id == null) return StubServer.Reply.text(403, "invalid onetimeid");
            return signIn(StubServer.Reply.redirect(req.query.get("next")), id);
        });
        // logout on the portal: ends the web session its cookie names
        StubServer.route("GET", "login\\.studyportal\\.example", "/mnv/logout", req -> {
            StubServer.data("sessions").getAsJsonObject().remove(req.cookies.getOrDefault("fnssso_https_sessionkey", ""));
            return StubServer.Reply.html("<html><body><p>ログアウトしました</p></body></html>");
        });
        // app logout: ends the session of sessionid
        StubServer.route("POST", AUTH, "/appapi/logout", req -> {
            boolean ended = StubServer.data("sessions").getAsJsonObject().remove(req.form.getOrDefault("sessionid", "")) != null;
            return StubServer.Reply.json(ended ? result("OK", "LOGOUT0000") : result("NG", "LOGOUT0001"));
        });
    }

    /** The account of a digital id, or null. */
    static JsonObject account(String id) throws Exception {
        JsonObject accounts = StubServer.data("accounts").getAsJsonObject();
        return id != null && accounts.has(id.toUpperCase()) ? accounts.getAsJsonObject(id.toUpperCase()) : null;
    }

    /** The digital id whose id or mail address and password match, or null. */
    static String byPassword(String user, String password) throws Exception {
        if (user == null || password == null) return null;
        for (var e : StubServer.data("accounts").getAsJsonObject().entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if ((e.getKey().equalsIgnoreCase(user) || a.get("mailAddress").getAsString().equalsIgnoreCase(user))
                    && a.get("password").getAsString().equals(password)) return e.getKey();
        }
        return null;
    }

    static String byPsv(String user, String psvKey) throws Exception {
        JsonObject a = account(user);
        return a != null && !a.get("psvKey").getAsString().isEmpty() && a.get("psvKey").getAsString().equals(psvKey) ? user.toUpperCase() : null;
    }

    static String byAuthid(String authid) throws Exception {
        for (var e : StubServer.data("accounts").getAsJsonObject().entrySet())
            if (!e.getValue().getAsJsonObject().get("authid").getAsString().isEmpty()
                    && e.getValue().getAsJsonObject().get("authid").getAsString().equals(authid)) return e.getKey();
        return null;
    }

    /** The digital id of a web session key (shared with the other routes in data "sessions"), or null. */
    static String sessionMember(String key) throws Exception {
        JsonObject sessions = StubServer.data("sessions").getAsJsonObject();
        return key != null && sessions.has(key) ? sessions.get(key).getAsString() : null;
    }

    /** A new web session for the member, as the app auth API lists it. */
    static JsonArray session(String id) throws Exception {
        String key = key();
        StubServer.data("sessions").getAsJsonObject().addProperty(key, id);
        JsonObject s = new JsonObject();
        s.addProperty("secure", "true");
        s.addProperty("name", "fnssso_https_sessionkey");
        s.addProperty("id", key);
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    /** The member's cookies on the web host: account values, a new session and the psv (persistent login) cookie. */
    static StubServer.Reply signIn(StubServer.Reply r, String id) throws Exception {
        JsonObject a = account(id);
        for (var c : a.getAsJsonObject("cookies").entrySet()) cookie(r, c.getKey(), c.getValue().getAsString());
        String key = key();
        StubServer.data("sessions").getAsJsonObject().addProperty(key, id);
        cookie(r, "fnssso_https_sessionkey", key);
        cookie(r, "fnssso_https_key", key());
        String psv = "C060::" + id + ":kdm:" + a.get("psvKey").getAsString() + ":" + System.currentTimeMillis() / 1000;
        return cookie(r, "psv", URLEncoder.encode(Base64.getEncoder().encodeToString(psv.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    /** A host-only cookie of the answering host. */
    static StubServer.Reply cookie(StubServer.Reply r, String name, String value) {
        return r.header("Set-Cookie", name + "=" + value + "; Path=/");
    }

    static JsonObject result(String result, String code) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("resultcode", code);
        return o;
    }

    static String key() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
