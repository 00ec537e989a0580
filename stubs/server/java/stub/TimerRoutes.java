// Back-end stand-in: the study timer's API Gateway paths (subject master, study history, summaries, login days).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TimerRoutes {
    static final String GATEWAY = CoreRoutes.GATEWAY;
    // a record is one subject on one day: the item's targetDate and kyouka identify it
    static final String[] FIELDS = {"targetDate", "kyouka", "kamoku", "bunya", "studyTime", "confident"};

    public static void register() {
        StubServer.route("GET", GATEWAY, "/v1/timerkyoukamst", req -> StubServer.Reply.json(StubServer.data("timer-kyouka")));
        StubServer.route("POST", GATEWAY, "/v1/studyHistory", req -> change(req, "POST"));
        StubServer.route("PATCH", GATEWAY, "/v1/studyHistory", req -> change(req, "PATCH"));
        StubServer.route("DELETE", GATEWAY, "/v1/studyHistory", req -> change(req, "DELETE"));
        StubServer.route("GET", GATEWAY, "/v1/studyHistory/summary/([\\d-]+)/([\\d-]+)", TimerRoutes::summary);
        StubServer.route("GET", GATEWAY, "/v1/studyHistory/([\\d-]+)/([\\d-]+)/(\\d+)/(\\d+)", TimerRoutes::list);
        // days on which the member used the app, today included
        StubServer.route("GET", GATEWAY, "/v1/totalloginday", req -> {
            String user = req.header("x-token");
            if (user == null || user.isEmpty()) return StubServer.Reply.text(403, "{\"message\":\"Forbidden\"}");
            JsonObject all = StubServer.data("login-days").getAsJsonObject();
            if (!all.has(user)) all.add(user, new JsonArray());
            JsonArray days = all.getAsJsonArray(user);
            String today = LocalDate.now().toString();
            if (!days.toString().contains("\"" + today + "\"")) days.add(today);
            JsonObject o = new JsonObject();
            o.addProperty("loginCount", days.size());
            return StubServer.Reply.json(o);
        });
    }

    /** The member's records (x-token), or null when the call carries no member. */
    static JsonArray records(StubServer.Request req) throws Exception {
        String user = req.header("x-token");
        if (user == null || user.isEmpty()) return null;
        JsonObject all = StubServer.data("study-history").getAsJsonObject();
        if (!all.has(user)) all.add(user, new JsonArray());
        return all.getAsJsonArray(user);
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static int minutes(JsonObject o) {
        try {
            return Integer.parseInt(str(o, "studyTime"));
        } catch (Exception e) {
            return 0;
        }
    }

    static StubServer.Reply change(StubServer.Request req, String method) throws Exception {
        JsonArray records = records(req);
        if (records == null) return StubServer.Reply.text(403, "{\"message\":\"Forbidden\"}");
        JsonObject item = req.json().getAsJsonObject();
        String date = str(item, "targetDate"), kyouka = str(item, "kyouka");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}") || kyouka == null || minutes(item) <= 0 && !method.equals("DELETE"))
            return StubServer.Reply.text(400, "{\"message\":\"targetDate, kyouka and studyTime are required\"}");
        JsonObject found = null;
        for (JsonElement e : records)
            if (date.equals(str(e.getAsJsonObject(), "targetDate")) && kyouka.equals(str(e.getAsJsonObject(), "kyouka"))) found = e.getAsJsonObject();
        if (found == null && !method.equals("POST")) return StubServer.Reply.text(404, "{\"message\":\"no such record\"}");
        if (method.equals("DELETE")) {
            records.remove(found);
        } else {
            // a second record of the same subject on the same day adds its time to the first
            int total = minutes(item) + (found != null && method.equals("POST") ? minutes(found) : 0);
            if (found == null) records.add(found = new JsonObject());
            for (String f : FIELDS) found.addProperty(f, str(item, f));
            found.addProperty("studyTime", String.valueOf(total));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        return StubServer.Reply.json(o);
    }

    /** The member's records from..to (inclusive) of one subject ("all" for every one). */
    static List<JsonObject> between(JsonArray records, String from, String to, String kyouka) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            String d = str(r, "targetDate");
            if (d == null || d.compareTo(from) < 0 || d.compareTo(to) > 0) continue;
            if (kyouka != null && !kyouka.equals("all") && !kyouka.equals(str(r, "kyouka"))) continue;
            out.add(r);
        }
        return out;
    }

    static StubServer.Reply list(StubServer.Request req) throws Exception {
        JsonArray records = records(req);
        if (records == null) return StubServer.Reply.text(403, "{\"message\":\"Forbidden\"}");
        String confident = req.query.getOrDefault("confident", "all");
        int limit = Integer.parseInt(req.match.group(3)), offset = Integer.parseInt(req.match.group(4));
        List<JsonObject> found = between(records, req.match.group(1), req.match.group(2), req.query.get("kyouka"));
        // unrated records have no confident or "0"
        if (!confident.equals("all")) found.removeIf(r -> !confident.equals(str(r, "confident") == null ? "0" : str(r, "confident")));
        found.sort(Comparator.comparing((JsonObject r) -> str(r, "targetDate")).reversed());
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) page.add(found.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", offset + limit < found.size());
        o.add("result", page);
        return StubServer.Reply.json(o);
    }

    /** Totals in minutes: per day or per month ("yyyy-MM"), per subject, the whole and the average per day or month. */
    static StubServer.Reply summary(StubServer.Request req) throws Exception {
        JsonArray records = records(req);
        if (records == null) return StubServer.Reply.text(403, "{\"message\":\"Forbidden\"}");
        String from = req.match.group(1), to = req.match.group(2);
        boolean month = "month".equals(req.query.get("unit"));
        Map<String, Integer> buckets = new LinkedHashMap<>();
        for (LocalDate d = LocalDate.parse(from); !d.isAfter(LocalDate.parse(to)); d = month ? d.plusMonths(1) : d.plusDays(1))
            buckets.put(month ? d.toString().substring(0, 7) : d.toString(), 0);
        Map<String, Integer> kyoukas = new LinkedHashMap<>();
        int total = 0;
        for (JsonObject r : between(records, from, to, req.query.get("kyouka"))) {
            String d = str(r, "targetDate");
            buckets.merge(month ? d.substring(0, 7) : d, minutes(r), Integer::sum);
            kyoukas.merge(str(r, "kyouka"), minutes(r), Integer::sum);
            total += minutes(r);
        }
        JsonArray summary = new JsonArray(), kyoukaSummary = new JsonArray();
        buckets.forEach((d, t) -> {
            JsonObject s = new JsonObject();
            s.addProperty("targetDate", d);
            s.addProperty("total", t);
            summary.add(s);
        });
        kyoukas.forEach((k, t) -> {
            JsonObject s = new JsonObject();
            s.addProperty("kyouka", k);
            s.addProperty("total", t);
            kyoukaSummary.add(s);
        });
        JsonObject o = new JsonObject();
        o.add("summary", summary);
        o.add("kyoukaSummary", kyoukaSummary);
        o.addProperty("total", total);
        o.addProperty("average", buckets.isEmpty() ? 0 : total / buckets.size());
        return StubServer.Reply.json(o);
    }
}
