// Back-end stand-in: what the home tabs check and fetch (grades tab service checks, the top tab's DMP page, one-shot university recommendation).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeTabsRoutes {
    public static void register() {
        // a service order of the session's member: results out (200), ordered only (204), none (404)
        StubServer.route("GET", "stp(-t2|-t)?\\.example", "/(v1|api/engagement/v3)/orders/(\\w+)", req -> {
            JsonObject mine = mine(req, "orders");
            if (mine == null) return StubServer.Reply.text(401, "no session");
            String state = MsgRoutes.str(mine, req.match.group(2));
            return state.equals("released") ? StubServer.Reply.json(new JsonObject()) : state.equals("ordered") ? StubServer.Reply.text(204, "") : StubServer.Reply.text(404, "no order");
        });
        StubServer.route("GET", "stp(-t2|-t)?\\.example", "/v1/programs/(\\w+)", req -> {
            JsonObject mine = mine(req, "programs");
            if (mine == null) return StubServer.Reply.text(401, "no session");
            return mine.has(req.match.group(1)) ? StubServer.Reply.json(mine.get(req.match.group(1))) : StubServer.Reply.text(404, "no order");
        });
        // the exams the member took, and the grade trend of them
        StubServer.route("POST", "(prod|test)\\.learning\\.example", "/seiseki/services/rireki", req -> {
            JsonObject o = reply(req, "rireki", "rireki", "shikenList");
            return o == null ? StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login") : StubServer.Reply.json(o);
        });
        StubServer.route("POST", MsgRoutes.HOST, "/seiseki/services/suii", req -> {
            JsonObject o = reply(req, "suii", "suii", null);
            return o == null ? StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login") : StubServer.Reply.json(o);
        });
        StubServer.route("GET", MsgRoutes.HOST, "/mdapi/public/stdt-basic", req -> {
            JsonObject o = reply(req, "basic", "stdt", null);
            return o == null ? StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login") : StubServer.Reply.json(o);
        });
        // the exam master rows of the exams asked for (school, year, grade, round)
        StubServer.route("POST", MsgRoutes.HOST, "/mdapi/public/exam/search", req -> {
            if (MsgRoutes.member(req) == null) return StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login");
            JsonArray asked = req.json().getAsJsonObject().getAsJsonArray("exam"), exam = new JsonArray();
            for (JsonElement e : data().getAsJsonArray("exams"))
                for (JsonElement a : asked)
                    if (key(e).equals(key(a))) exam.add(e);
            JsonObject o = new JsonObject();
            o.add("header", header(0));
            o.add("exam", exam);
            return StubServer.Reply.json(o);
        });
        // the DMP part of the top tab: the schools recommended for the visitor's segment (cookie mana_uk), else the search
        StubServer.route("GET", MsgRoutes.HOST, "/app_top_dmp\\.html", req -> {
            JsonElement seg = StubServer.data("daigaku-dmp").getAsJsonObject().get(req.cookies.getOrDefault("mana_uk", ""));
            StringBuilder sb = new StringBuilder("<html><body><h2>あなたにおすすめの大学</h2><ul>");
            if (seg != null)
                for (JsonElement e : seg.getAsJsonObject().getAsJsonObject("scchRcmdInfo").getAsJsonArray("webScch"))
                    sb.append("<li><a href=\"/daigaku/school/").append(MsgRoutes.str(e.getAsJsonObject(), "scde")).append("/\">")
                            .append(MsgRoutes.str(e.getAsJsonObject(), "ssch")).append("</a></li>");
            return StubServer.Reply.html(sb.append("</ul><a href=\"/daigaku/\">大学を探す</a></body></html>").toString());
        });
        // search conditions near one university: its deviation range, kind, fields and prefecture
        StubServer.route("GET", "recommend(-dev)?\\.example", "/(dev|prod)/recommendParam", req -> {
            JsonObject o = new JsonObject(), r = new JsonObject();
            for (JsonElement e : StubServer.data("daigaku-univs").getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (!MsgRoutes.str(u, "uc").equals(req.query.get("q"))) continue;
                r.addProperty("cdFlag", 1);
                r.add("hn", u.get("hn"));
                r.add("hx", u.get("hx"));
                r.addProperty("sk", MsgRoutes.str(u, "sk"));
                JsonArray kt = new JsonArray(), pc = new JsonArray();
                for (JsonElement k : u.getAsJsonObject("f").getAsJsonArray("kt")) kt.add(k.getAsInt());
                pc.add(u.get("pc"));
                r.add("kt", kt);
                r.add("pc", pc);
            }
            o.addProperty("status", r.size() > 0 ? "success" : "notfound");
            o.add("result", r);
            return StubServer.Reply.json(o);
        });
    }

    static JsonObject data() throws Exception {
        return StubServer.data("home-seiseki").getAsJsonObject();
    }

    /** The session member's entry of a part, or null without a session; an empty object when the member has none. */
    static JsonObject mine(StubServer.Request req, String part) throws Exception {
        String id = MsgRoutes.member(req);
        if (id == null) return null;
        JsonElement e = data().getAsJsonObject(part).get(id);
        return e == null ? new JsonObject() : e.getAsJsonObject();
    }

    /** header + the member's part under name (wrapped in {list: ...} when list is set); null without a session. */
    static JsonObject reply(StubServer.Request req, String part, String name, String list) throws Exception {
        String id = MsgRoutes.member(req);
        if (id == null) return null;
        JsonObject o = new JsonObject();
        JsonElement mine = data().getAsJsonObject(part).get(id);
        o.add("header", header(mine == null ? 1 : 0));
        if (list == null) o.add(name, mine == null ? new JsonObject() : mine);
        else {
            JsonObject w = new JsonObject();
            w.add(list, mine == null ? new JsonArray() : mine);
            o.add(name, w);
        }
        return o;
    }

    static JsonObject header(int code) {
        JsonObject h = new JsonObject();
        h.addProperty("resultCode", code);
        return h;
    }

    static String key(JsonElement e) {
        JsonObject o = e.getAsJsonObject();
        return MsgRoutes.str(o, "schCd") + "/" + MsgRoutes.str(o, "year") + "/" + MsgRoutes.str(o, "gr") + "/" + MsgRoutes.str(o, "tms");
    }
}
