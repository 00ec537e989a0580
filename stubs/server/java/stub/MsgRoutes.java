// Back-end stand-in: member messages, my page (student record, open-campus reservations), feedback and article search.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class MsgRoutes {
    static final String HOST = "app\\.study-portal\\.example", SEARCH = "api\\.geniee-search\\.net";

    public static void register() {
        // the messages of the member, newest first; one message by anaId, column messages only with columnCls "1"
        StubServer.route("POST", HOST, "/mdapi/public/get-message/search", req -> {
            JsonObject q = req.body.isBlank() ? new JsonObject() : req.json().getAsJsonObject();
            JsonArray mine = messages(req, str(q, "dgtlID"));
            if (mine == null) return StubServer.Reply.text(401, "no session");
            java.util.List<JsonElement> out = new java.util.ArrayList<>();
            for (JsonElement e : mine) {
                JsonObject m = e.getAsJsonObject();
                if (!str(q, "anaId").isEmpty() && !str(q, "anaId").equals(str(m, "anaId"))) continue;
                if (!"1".equals(str(q, "columnCls")) && !str(m, "columnCnts").isEmpty()) continue;
                out.add(m);
            }
            out.sort((a, b) -> str(b.getAsJsonObject(), "rptnDate").compareTo(str(a.getAsJsonObject(), "rptnDate")));
            JsonArray reply = new JsonArray();
            out.forEach(reply::add);
            return StubServer.Reply.json(reply);
        });
        // alppeadKbn "2" (or none, the mail screen) marks the message read, "3" records the ad click
        StubServer.route("GET", HOST, "/mdapi/public/update-message", req -> {
            JsonArray mine = messages(req, req.query.getOrDefault("dgtlID", ""));
            if (mine == null) return StubServer.Reply.text(401, "no session");
            String kbn = req.query.getOrDefault("alppeadKbn", "2");
            for (JsonElement e : mine) {
                JsonObject m = e.getAsJsonObject();
                if (!str(m, "anaId").equals(req.query.get("anaId"))) continue;
                if (kbn.equals("2")) m.addProperty("alppeadFlg", true);
                else if (kbn.equals("3")) m.addProperty("adFlg", true);
                return StubServer.Reply.json(result("0", ""));
            }
            return StubServer.Reply.json(result("1", "no such message"));
        });
        // my page: the school record of the session's member; an unknown session is sent to the login page
        StubServer.route("POST", HOST, "/manabimypage/services/public/scAsStdntMail", req -> {
            String id = member(req);
            if (id == null) return StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login");
            JsonObject o = new JsonObject(), students = mypage("students");
            o.add("header", header("0"));
            JsonArray infos = new JsonArray();
            if (students.has(id)) infos.add(students.get(id));
            o.add("studentInfos", infos);
            return StubServer.Reply.json(o);
        });
        // the open-campus reservations of a member, sorted by sortItem (sortKbn "2": descending), Last-modified = their stamp
        StubServer.route("POST", "study-api\\.example", "/api/ss/v0/EventReserveHistMng", req -> {
            if (member(req) == null) return StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login");
            JsonObject q = req.json().getAsJsonObject(), o = new JsonObject();
            JsonObject mine = mypage("reservations").getAsJsonObject(str(q, "sassiId").toUpperCase());
            java.util.List<JsonElement> list = new java.util.ArrayList<>();
            if (mine != null) mine.getAsJsonArray("list").forEach(list::add);
            String by = str(q, "sortItem").isEmpty() ? "entryNo" : str(q, "sortItem");
            list.sort((a, b) -> str(a.getAsJsonObject(), by).compareTo(str(b.getAsJsonObject(), by)) * ("2".equals(str(q, "sortKbn")) ? -1 : 1));
            JsonArray items = new JsonArray();
            list.forEach(items::add);
            o.add("header", header("0"));
            o.add("eventOcEntryHistList", items);
            return StubServer.Reply.json(o).header("Last-Modified", mine == null ? "" : str(mine, "lastModified"));
        });
        // attend / not attend: only against the stamp last read (If-Unmodified-Since), else 412
        StubServer.route("PUT", "manabi-api\\.norvivel\\.ne\\.jp", "/api/ss/v0/EventReserveHistMng", req -> {
            JsonObject q = req.json().getAsJsonObject(), o = new JsonObject();
            String id = member(req);
            JsonObject mine = id == null ? null : mypage("reservations").getAsJsonObject(id);
            if (mine == null) return StubServer.Reply.text(401, "no session");
            if (!str(mine, "lastModified").equals(req.header("If-Unmodified-Since"))) return StubServer.Reply.text(412, "modified since");
            for (JsonElement e : mine.getAsJsonArray("list")) {
                JsonObject r = e.getAsJsonObject();
                if (!str(r, "entryNo").equals(str(q, "entryNo")) || !str(q, "joinFlg").matches("[01]")) continue;
                r.addProperty("joinFlg", str(q, "joinFlg"));
                mine.addProperty("lastModified", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
                o.add("header", header("0"));
                return StubServer.Reply.json(o);
            }
            o.add("header", header("1"));
            return StubServer.Reply.json(o);
        });
        // feedback: the images first (one JPEG each), then the opinion naming them; kept in "opinions"
        StubServer.route("POST", "opinion-api\\.example", "/v1/userOpinionImageUpload", req -> {
            if (req.body.isEmpty() || req.header("uuid") == null) return StubServer.Reply.json(status("FAILED"));
            String name = java.util.UUID.randomUUID() + ".jpg";
            StubServer.data("opinions").getAsJsonObject().getAsJsonArray("images").add(name);
            JsonObject o = status("SUCCESS");
            o.addProperty("imageFileName", name);
            return StubServer.Reply.json(o);
        });
        StubServer.route("POST", CoreRoutes.GATEWAY, "/v1/userOpinion", req -> {
            JsonObject q = req.json().getAsJsonObject(), opinions = StubServer.data("opinions").getAsJsonObject();
            String content = str(q, "opinionContent");
            if (!str(q, "opinionType").matches("不具合報告|機能要望|その他") || content.length() < 10 || content.length() > 1100)
                return StubServer.Reply.json(status("FAILED"));
            for (String img : new String[]{"img1", "img2", "img3"})
                if (!str(q, img).isEmpty() && !opinions.getAsJsonArray("images").contains(q.get(img))) return StubServer.Reply.json(status("FAILED"));
            q.addProperty("uuid", req.header("uuid"));
            opinions.getAsJsonArray("posts").add(q);
            return StubServer.Reply.json(status("SUCCESS"));
        });
        // article search: suggestions, hit counts per tab filter, one page of records, recommendations
        StubServer.route("GET", SEARCH, "/v1/YOUR_SEARCH_UID/suggest", req -> {
            String kw = req.query.getOrDefault("keyword", "");
            JsonObject o = new JsonObject();
            JsonArray words = new JsonArray();
            for (JsonElement a : articles("articles"))
                if (words.size() < Integer.parseInt(req.query.getOrDefault("count", "10")) && matches(a, kw, null)) words.add(str(a.getAsJsonObject(), "title"));
            o.add("keywords", words);
            o.addProperty("keyword", kw);
            o.addProperty("request_id", req.query.getOrDefault("request_id", ""));
            return StubServer.Reply.json(o);
        });
        StubServer.route("POST", SEARCH, "/v1/YOUR_SEARCH_UID/hits", req -> {
            JsonObject q = req.json().getAsJsonObject();
            String kw = str(q.getAsJsonObject("query"), "_searchKeyword");
            JsonArray counts = new JsonArray();
            for (JsonElement f : q.getAsJsonArray("filters")) {
                JsonArray or = f.isJsonObject() ? f.getAsJsonObject().getAsJsonObject("attributes").getAsJsonArray("OR") : null;
                int n = 0;
                for (JsonElement a : articles("articles")) if (matches(a, kw, or)) n++;
                JsonObject c = new JsonObject();
                c.addProperty("count", String.valueOf(n));
                counts.add(c);
            }
            JsonObject o = new JsonObject();
            o.add("counts", counts);
            return StubServer.Reply.json(o);
        });
        StubServer.route("POST", SEARCH, "/v1/YOUR_SEARCH_UID/records", req -> {
            JsonObject q = req.json().getAsJsonObject(), query = q.getAsJsonObject("query");
            JsonObject attrs = query.getAsJsonObject("attributes");
            JsonArray or = attrs != null && attrs.has("OR") ? attrs.getAsJsonArray("OR") : null, hits = new JsonArray(), page = new JsonArray();
            for (JsonElement a : articles("articles")) if (matches(a, str(query, "_searchKeyword"), or)) hits.add(a);
            int count = Integer.parseInt(str(q, "count")), from = (Integer.parseInt(str(q, "page")) - 1) * count;
            for (int i = from; i < Math.min(hits.size(), from + count); i++) page.add(hits.get(i));
            JsonObject o = new JsonObject();
            o.addProperty("hit_count", String.valueOf(hits.size()));
            o.add("results", page);
            return StubServer.Reply.json(o);
        });
        StubServer.route("POST", "popfind-api\\.probo\\.biz", "/YOUR_RECOMMEND_UID/recommend_items", req -> {
            String kw = str(req.json().getAsJsonObject(), "keyword");
            JsonArray results = new JsonArray();
            for (JsonElement r : articles("recommends")) if (!kw.isBlank() && kw.contains(str(r.getAsJsonObject(), "keyword"))) results.add(r);
            JsonObject o = new JsonObject();
            o.addProperty("hit_count", String.valueOf(results.size()));
            o.add("results", results);
            return StubServer.Reply.json(o);
        });
    }

    static JsonArray articles(String part) throws Exception {
        return StubServer.data("articles").getAsJsonObject().getAsJsonArray(part);
    }

    /** Title or text holds the keyword, and the address starts with one of the PF_ADDR filters (none: any). */
    static boolean matches(JsonElement e, String kw, JsonArray or) {
        JsonObject a = e.getAsJsonObject();
        if (kw.isBlank() || !(str(a, "title") + str(a, "display_text1")).toLowerCase().contains(kw.trim().toLowerCase())) return false;
        if (or == null) return true;
        for (JsonElement f : or) if (str(a, "pf_addr").startsWith(f.getAsString().replaceFirst("^PF_ADDR:", ""))) return true;
        return false;
    }

    static JsonObject status(String s) {
        JsonObject o = new JsonObject();
        o.addProperty("status", s);
        return o;
    }

    static JsonObject mypage(String part) throws Exception {
        return StubServer.data("mypage").getAsJsonObject().getAsJsonObject(part);
    }

    static JsonObject header(String code) {
        JsonObject h = new JsonObject();
        h.addProperty("resultCode", code);
        return h;
    }

    /** The messages of the session's member; null without a session or for another member's digital id. */
    static JsonArray messages(StubServer.Request req, String dgtlID) throws Exception {
        String id = member(req);
        if (id != null && !dgtlID.isEmpty() && !dgtlID.equalsIgnoreCase(id)) return null;
        JsonObject all = StubServer.data("messages").getAsJsonObject();
        return id == null || !all.has(id) ? null : all.getAsJsonArray(id);
    }

    /** The digital id whose web session the cookie fnssso_https_sessionkey names. */
    static String member(StubServer.Request req) throws Exception {
        return LoginRoutes.sessionMember(req.cookies.get("fnssso_https_sessionkey"));
    }

    static JsonObject result(String code, String message) {
        JsonObject bean = new JsonObject(), o = new JsonObject();
        bean.addProperty("resultCode", code);
        bean.addProperty("resultMessage", message);
        o.add("processedResultBean", bean);
        return o;
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }
}
