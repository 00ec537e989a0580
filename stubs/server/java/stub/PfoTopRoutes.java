// Back-end stand-in: the portfolio top. The member's timeline in pages (records and achievements of data
// "pfo-records", newest first, filtered by tag), the banner config, the strength template, the news page and
// the images the timeline shows (uploaded files and banners).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PfoTopRoutes {
    static final int PAGE = 5;
    static final String[] KINDS = {"stdtRegs", "jepBasisInfos", "jepEventInfos"};

    public static void register() {
        // one page of the session member's timeline: {"timelineFlg":"1","page":n[,"tags":[{"tag":t}]]}
        StubServer.route("POST", MsgRoutes.HOST, "/portfolio/services/public/adsTopInfo", req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return StubServer.Reply.text(401, "no session");
            JsonObject q = req.json().getAsJsonObject(), all = StubServer.data("pfo-records").getAsJsonObject();
            int page = q.has("page") ? q.get("page").getAsInt() : 1;
            Set<String> wanted = new HashSet<>();
            if (q.has("tags")) for (JsonElement t : q.getAsJsonArray("tags")) wanted.add(MsgRoutes.str(t.getAsJsonObject(), "tag"));
            Map<String, JsonObject> names = new HashMap<>();
            for (JsonElement g : all.getAsJsonObject("tagModal").getAsJsonArray("tags1")) {
                names.put(MsgRoutes.str(g.getAsJsonObject(), "tag"), g.getAsJsonObject());
                for (String level : new String[]{"tags2", "tags3"})
                    if (g.getAsJsonObject().has(level))
                        for (JsonElement t : g.getAsJsonObject().getAsJsonArray(level)) names.put(MsgRoutes.str(t.getAsJsonObject(), "tag"), t.getAsJsonObject());
            }
            // the member's items of every kind that carry one of the tags asked for, newest first
            List<String[]> order = new ArrayList<>();
            List<JsonObject> items = new ArrayList<>();
            JsonObject mine = all.getAsJsonObject("members").getAsJsonObject(id);
            for (String kind : KINDS)
                if (mine != null && mine.has(kind))
                    for (JsonElement e : mine.getAsJsonArray(kind)) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        JsonArray tags = new JsonArray();
                        boolean hit = wanted.isEmpty();
                        for (JsonElement t : item.has("tags") ? item.getAsJsonArray("tags") : new JsonArray()) {
                            String tag = MsgRoutes.str(t.getAsJsonObject(), "tag");
                            hit |= wanted.contains(tag);
                            JsonObject named = new JsonObject();
                            named.addProperty("tag", tag);
                            named.addProperty("tagType", names.containsKey(tag) ? MsgRoutes.str(names.get(tag), "tagType") : "");
                            named.addProperty("tagName", names.containsKey(tag) ? MsgRoutes.str(names.get(tag), "tagName") : "");
                            tags.add(named);
                        }
                        if (!hit) continue;
                        item.add("tags", tags);
                        String upd = MsgRoutes.str(item, "updDateTime");
                        order.add(new String[]{upd.isEmpty() ? MsgRoutes.str(item, "firstRegDateTime") : upd, kind, String.valueOf(items.size())});
                        items.add(item);
                    }
            order.sort((a, b) -> b[0].compareTo(a[0]));
            JsonObject stdt = new JsonObject(), o = new JsonObject();
            for (String kind : KINDS) stdt.add(kind, new JsonArray());
            for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(order.size(), page * PAGE); i++)
                stdt.getAsJsonArray(order.get(i)[1]).add(items.get(Integer.parseInt(order.get(i)[2])));
            stdt.addProperty("nextPage", order.size() > page * PAGE ? 1 : 0);
            stdt.addProperty("dgtlId", id);
            o.add("stdt", stdt);
            o.add("tagModal", all.get("tagModal"));
            return StubServer.Reply.json(o);
        });
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/resources/json/config\\.json", req -> StubServer.Reply.json(top().get("config")));
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/review/resources/json/strength_template\\.json",
                req -> StubServer.Reply.json(top().get("strengthTemplate")));
        // the news page of the news tab; each entry links to its page on the web host
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/news/app_news\\.html", req -> {
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>お知らせ</title></head><body><ul>");
            for (JsonElement e : top().getAsJsonArray("news")) {
                JsonObject n = e.getAsJsonObject();
                sb.append("<li><a href=\"").append(MsgRoutes.str(n, "url")).append("\">").append(MsgRoutes.str(n, "date"))
                        .append(" ").append(MsgRoutes.str(n, "title")).append("</a></li>");
            }
            return StubServer.Reply.html(sb.append("</ul></body></html>").toString());
        });
        // uploaded files (kept by PfoRecordRoutes' upload) and the banner images
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/(files|resources/img)/.+", req -> {
            JsonObject files = StubServer.data("pfo-records").getAsJsonObject().getAsJsonObject("files"), images = top().getAsJsonObject("images");
            JsonElement b64 = files.has(req.path) ? files.get(req.path) : images.get(req.path);
            if (b64 == null) return StubServer.Reply.text(404, "no such file: " + req.path);
            return StubServer.Reply.bytes(req.path.endsWith(".png") ? "image/png" : "image/jpeg", Base64.getDecoder().decode(b64.getAsString()));
        });
    }

    static JsonObject top() throws Exception {
        return StubServer.data("pfo-top").getAsJsonObject();
    }
}
