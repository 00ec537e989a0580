// Back-end stand-in: the university search (search/count API, master data, suggestions), the DMP segment
// and the brochure list and cart of the web host.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers university-search and brochure handlers with StubServer, all built from its named data
 * sets. A search without q keeps the universities that matches accepts: every given key must hold,
 * a comma list means any of its values, numeric bounds need only overlap the university's range,
 * and the ippan and suisen entries pass when one single entry meets all their keys. Hits are then
 * sorted by hn and hx or by pc, with uc breaking ties; a missing hn or hx sorts last in either
 * order, since order times order times 1000 is always 1000. The "f" filter data is removed from
 * each card, and the ad zones that fit the query are added. Brochure picks arrive as "uc,code"
 * pairs joined by "_" and are checked against "daigaku-shiryo". They join a cart that merges the
 * list cookie with the copy kept for the mana_uk user; when the last pair's uc contains a letter,
 * the whole request goes to "manabi-sg-shiryolist", and going over CART_LIMIT answers code 2
 * without saving.
 */
public class DaigakuRoutes {
    static final String WEB = "app\\.study-portal\\.example";
    static final int CART_LIMIT = 100;

    public static void register() {
        StubServer.route("GET", "api(-dev)?\\.example", "/(dev|prod)/masterdata", req -> StubServer.Reply.json(StubServer.data("daigaku-master")));
        StubServer.route("GET", "api-(dev|prod)\\.example", "/(dev|prod)/search", DaigakuRoutes::search);
        StubServer.route("GET", WEB, "/z/nf/daigaku/json/univ_list\\.json", req -> StubServer.Reply.json(StubServer.data("daigaku-suggest")));
        // the DMP segment of the signed-in user (mana_uk cookie); an error header without one
        StubServer.route("POST", WEB, "/mdapi/public/dmp-segment", req -> {
            JsonObject out = new JsonObject(), header = new JsonObject();
            JsonElement seg = StubServer.data("daigaku-dmp").getAsJsonObject().get(req.cookies.getOrDefault("mana_uk", ""));
            if (seg == null) header.addProperty("errorInfo", "NOT_LOGGED_IN");
            else out.add("dmpSegment", seg);
            out.add("header", header);
            return StubServer.Reply.json(out);
        });
        // the brochures a university sends
        StubServer.route("GET", WEB, "/ops/gutapp/ShiryoViewAction\\.do", req -> {
            JsonElement list = StubServer.data("daigaku-shiryo").getAsJsonObject().get(req.query.getOrDefault("univCode", ""));
            if (list == null) return xml("<shiryos><code>1</code></shiryos>");
            StringBuilder sb = new StringBuilder("<shiryos>");
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                sb.append("<shiryo><shiryo_code>").append(s.get("code").getAsString()).append("</shiryo_code><shiryo_name>")
                        .append(s.get("name").getAsString()).append("</shiryo_name><shiryo_type_cd>")
                        .append(s.get("type").getAsString()).append("</shiryo_type_cd></shiryo>");
            }
            return xml(sb.append("</shiryos>").toString());
        });
        // adds "uc,code_uc,code" to the list (cookie value "uc|code_uc|code"), kept per user or per list cookie
        StubServer.route("GET", WEB, "/ops/gutapp/ShiryoCartAddAction\\.do", req -> {
            String cd = req.query.getOrDefault("shiryoCd", "");
            if (cd.isBlank()) return xml("<result><code>1</code></result>");
            JsonObject shiryo = StubServer.data("daigaku-shiryo").getAsJsonObject();
            boolean senmon = false;
            Set<String> add = new LinkedHashSet<>();
            for (String pair : cd.split("_")) {
                String[] p = pair.split(",");
                if (p.length != 2 || !shiryo.has(p[0]) || !shiryo.get(p[0]).toString().contains("\"code\":\"" + p[1] + "\""))
                    return xml("<result><code>9</code></result>");
                senmon = p[0].matches(".*[A-Za-z].*");
                add.add(p[0] + "|" + p[1]);
            }
            String name = senmon ? "manabi-sg-shiryolist" : "manabi-shiryolist";
            Set<String> cart = cart(req, name);
            cart.addAll(add);
            if (cart.size() > CART_LIMIT) return xml("<result><code>2</code></result>");
            String value = String.join("_", cart);
            String user = req.cookies.get("mana_uk");
            if (user != null) StubServer.data("daigaku-carts").getAsJsonObject().addProperty(user + "/" + name, value);
            return xml("<result><code>0</code></result>").cookie(name, value, "study-portal.example");
        });
        // an ad's link: on to the advertised university's page
        StubServer.route("GET", "ads(-test)?\\.example", "/ad/click/[a-z]+-(\\d+)", req ->
                StubServer.Reply.redirect("https://app.study-portal.example/daigaku/school/" + req.match.group(1) + "/index.html"));
        // the cart page: the brochures on the list, by name
        StubServer.route("GET", WEB, "/shiryo/gutapp/s/crt/cartContents\\.do", req -> {
            JsonObject shiryo = StubServer.data("daigaku-shiryo").getAsJsonObject();
            StringBuilder sb = new StringBuilder("<html><body><h1>取り寄せリスト</h1><ul>");
            for (String name : new String[]{"manabi-shiryolist", "manabi-sg-shiryolist"})
                for (String item : cart(req, name)) {
                    String[] p = item.split("\\|");
                    for (JsonElement e : shiryo.has(p[0]) ? shiryo.getAsJsonArray(p[0]) : new JsonArray())
                        if (e.getAsJsonObject().get("code").getAsString().equals(p[1]))
                            sb.append("<li>").append(e.getAsJsonObject().get("name").getAsString()).append("</li>");
                }
            return StubServer.Reply.html(sb.append("</ul></body></html>").toString());
        });
    }

    static StubServer.Reply xml(String body) {
        StubServer.Reply r = StubServer.Reply.text(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body);
        r.type = "application/xml; charset=utf-8";
        return r;
    }

    /** The list the request's cookie carries, with the one kept for its user. */
    static Set<String> cart(StubServer.Request req, String name) throws Exception {
        Set<String> cart = new LinkedHashSet<>();
        String user = req.cookies.get("mana_uk");
        JsonElement kept = user == null ? null : StubServer.data("daigaku-carts").getAsJsonObject().get(user + "/" + name);
        for (String v : new String[]{kept == null ? "" : kept.getAsString(), req.cookies.getOrDefault(name, "")})
            for (String s : v.split("_")) if (s.contains("|")) cart.add(s);
        return cart;
    }

    static StubServer.Reply search(StubServer.Request req) throws Exception {
        Map<String, String> q = req.query;
        JsonObject master = StubServer.data("daigaku-master").getAsJsonObject().getAsJsonObject("result");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : StubServer.data("daigaku-univs").getAsJsonArray()) {
            JsonObject u = e.getAsJsonObject();
            if (q.containsKey("q") ? matchName(u, q.get("q")) : matches(u, q, master)) hits.add(u);
        }
        String sort = q.getOrDefault("sort", "default");
        int order = "-1".equals(q.get("order")) ? -1 : 1;
        Comparator<JsonObject> c = sort.equals("hn") ? Comparator.comparingInt((JsonObject u) -> order * num(u, "hn", order * 1000))
                .thenComparingInt(u -> order * num(u, "hx", order * 1000))
                : sort.equals("pc") ? Comparator.comparingInt((JsonObject u) -> order * num(u, "pc", 0)) : (a, b) -> 0;
        hits.sort(c.thenComparing(u -> u.get("uc").getAsString()));
        JsonArray result = new JsonArray();
        for (JsonObject u : hits) {
            JsonObject card = u.deepCopy();
            card.remove("f");
            result.add(card);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "success");
        out.addProperty("count", hits.size());
        out.addProperty("hasNext", false);
        out.add("result", result);
        out.add("ad", ads(q));
        return StubServer.Reply.json(out);
    }

    static boolean matchName(JsonObject u, String q) {
        String n = q.trim();
        return !n.isEmpty() && (u.get("un").getAsString().contains(n) || u.get("uk").getAsString().contains(n));
    }

    static boolean matches(JsonObject u, Map<String, String> q, JsonObject master) {
        JsonObject f = u.getAsJsonObject("f");
        if (!in(q, "sk", u.get("sk").getAsString()) || !in(q, "pc", u.get("pc").getAsString())) return false;
        for (String k : new String[]{"kt", "lc", "op"})
            if (q.containsKey(k) && !meets(list(q.get(k)), f.getAsJsonArray(k))) return false;
        // the GTZ master's values run high → low, so the lower level gf is the larger value
        if (!range(q.get("hf"), q.get("ht"), u.get("hn"), u.get("hx")) || !range(q.get("gt"), q.get("gf"), u.get("gn"), u.get("gx"))) return false;
        if (q.containsKey("ocf") || q.containsKey("oct")) {
            boolean any = false;
            for (JsonElement oc : u.getAsJsonArray("oc"))
                any |= between(oc.getAsJsonObject().get("dt").getAsString(), q.get("ocf"), q.get("oct"));
            if (!any) return false;
        }
        if (q.keySet().stream().anyMatch(Arrays.asList("nk_type", "nk1", "nk2", "dtf", "dtt", "edf", "edt")::contains)) {
            boolean any = false;
            for (JsonElement x : f.getAsJsonArray("ippan")) {
                JsonObject e = x.getAsJsonObject();
                any |= in(q, "nk_type", e.get("nk_type").getAsString())
                        && subjects(q.get("nk1"), e.getAsJsonArray("nk1"), master.getAsJsonArray("kyotsu_test"))
                        && subjects(q.get("nk2"), e.getAsJsonArray("nk2"), master.getAsJsonArray("kobetsu_test"))
                        && between(e.get("dt").getAsString(), q.get("dtf"), q.get("dtt"))
                        && between(e.get("ed").getAsString(), q.get("edf"), q.get("edt"));
            }
            if (!any) return false;
        }
        if (q.keySet().stream().anyMatch(Arrays.asList("st", "sh", "ap", "ef", "et")::contains)) {
            boolean any = false;
            for (JsonElement x : f.getAsJsonArray("suisen")) {
                JsonObject e = x.getAsJsonObject();
                String ef = e.get("ef").getAsString();
                any |= in(q, "st", e.get("st").getAsString())
                        && (!q.containsKey("sh") || meets(list(q.get("sh")), e.getAsJsonArray("sh")))
                        && (!q.containsKey("ap") || meets(list(q.get("ap")), e.getAsJsonArray("ap")))
                        && (ef.isEmpty() || range(q.get("ef"), q.get("et"), e.get("ef"), e.get("ef")));
            }
            if (!any) return false;
        }
        return true;
    }

    /** Subjects: within a master group any selected one will do; every group with a selection must be met. */
    static boolean subjects(String selected, JsonArray has, JsonArray groups) {
        if (selected == null) return true;
        List<String> sel = list(selected);
        for (JsonElement g : groups) {
            List<String> inGroup = new ArrayList<>();
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                String v = i.getAsJsonObject().get("value").getAsString();
                if (sel.contains(v)) inGroup.add(v);
            }
            if (!inGroup.isEmpty() && !meets(inGroup, has)) return false;
        }
        return true;
    }

    /** The ad zones, each with the items that fit the query (items naming kt/lc/op/pc need one of them). */
    static JsonArray ads(Map<String, String> q) throws Exception {
        JsonArray zones = new JsonArray();
        for (JsonElement z : StubServer.data("daigaku-ads").getAsJsonArray()) {
            JsonArray items = new JsonArray();
            for (JsonElement i : z.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject ad = i.getAsJsonObject().deepCopy();
                boolean keyed = false, fits = false;
                for (String k : new String[]{"kt", "lc", "op", "pc"})
                    if (ad.has(k)) {
                        keyed = true;
                        fits |= q.containsKey(k) && meets(list(q.get(k)), ad.remove(k).getAsJsonArray());
                    }
                if (!keyed || fits) items.add(ad);
            }
            JsonObject zone = new JsonObject();
            zone.add("type", z.getAsJsonObject().get("type"));
            zone.add("items", items);
            zones.add(zone);
        }
        return zones;
    }

    static List<String> list(String v) {
        List<String> out = new ArrayList<>();
        for (String s : v.split(",")) if (!s.isBlank()) out.add(s.trim());
        return out;
    }

    static boolean in(Map<String, String> q, String key, String value) {
        return !q.containsKey(key) || list(q.get(key)).contains(value);
    }

    static boolean meets(List<String> wanted, JsonArray has) {
        for (JsonElement h : has) if (wanted.contains(h.getAsString())) return true;
        return false;
    }

    static boolean between(String v, String from, String to) {
        return (from == null || v.compareTo(from) >= 0) && (to == null || v.compareTo(to) <= 0);
    }

    /** [lo, hi] overlaps the asked range (bounds swapped when reversed); a missing value fails any bound. */
    static boolean range(String from, String to, JsonElement lo, JsonElement hi) {
        if (from == null && to == null) return true;
        if (lo == null || lo.isJsonNull() || hi == null || hi.isJsonNull()) return false;
        double f = from == null ? -1e9 : Double.parseDouble(from), t = to == null ? 1e9 : Double.parseDouble(to);
        if (f > t) { double s = f; f = t; t = s; }
        return lo.getAsDouble() <= t && hi.getAsDouble() >= f;
    }

    static int num(JsonObject u, String key, int missing) {
        JsonElement e = u.get(key);
        return e == null || e.isJsonNull() ? missing : e.getAsInt();
    }
}
