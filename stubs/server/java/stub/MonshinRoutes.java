// Back-end stand-in: the course-wish interview of the session's member (one answer per category), on the interview hosts,
// and its job-code (qualification) list beside the master data.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class MonshinRoutes {
    static final String HOST = "(prod|test|test2)\\.example";
    /** The categories in the interview's order, with the answer values each takes. */
    static final Map<String, String> VALUES = new java.util.LinkedHashMap<>();

    static {
        VALUES.put("course", "university|vocational-school|find-work");
        VALUES.put(".secchiKind", "[123]|undecided");
        VALUES.put(".prefCodeList", "(0[1-9]|[1-3]\\d|4[0-7])|unfiltered|undecided");
        VALUES.put("ability", "");
        VALUES.put(".bunyaCodeList", "\\d{3}|undecided");
        VALUES.put(".jobCodeList", "\\d{4}|unfiltered|undecided");
        VALUES.put("examinationMethod", "general|recommendation|undecided");
        VALUES.put("feeling", "absolutely|almost|somehow|from-now-on|not-at-all");
    }

    public static void register() {
        StubServer.route("GET", "api(-dev)?\\.example", "/(dev|prod)/jobcode", req -> StubServer.Reply.json(StubServer.data("monshin-jobcodes")));
        StubServer.route("GET", HOST, "/v1/interview", req -> {
            String member = MsgRoutes.member(req);
            if (member == null) return StubServer.Reply.text(401, "no session");
            return StubServer.Reply.json(interview(member));
        });
        // stores one category's answer; finalize marks the interview as done
        StubServer.route("POST", HOST, "/v1/interview", req -> {
            String member = MsgRoutes.member(req);
            if (member == null) return StubServer.Reply.text(401, "no session");
            JsonObject body = req.json().getAsJsonObject(), context = body.getAsJsonObject("context"), data = body.getAsJsonObject("data");
            String error = context == null || !context.get("registrationType").getAsString().matches("first-registration|re-registration|individual-update")
                    ? "registrationType" : data == null || !valid(data.get("category").getAsString(), data.getAsJsonArray("answer")) ? "data" : null;
            JsonObject out = new JsonObject();
            out.addProperty("success", error == null);
            out.addProperty("code", error == null ? "200" : "400");
            out.addProperty("message", error == null ? "" : "invalid " + error);
            JsonArray errors = new JsonArray();
            if (error != null) errors.add(error);
            out.add("errors", errors);
            if (error != null) {
                StubServer.Reply r = StubServer.Reply.json(out);
                r.status = 400;
                return r;
            }
            JsonObject saved = interview(member);
            JsonArray answers = new JsonArray();
            for (String category : VALUES.keySet())
                for (JsonElement e : category.equals(data.get("category").getAsString()) ? single(data) : saved.getAsJsonArray("data"))
                    if (e.getAsJsonObject().get("category").getAsString().equals(category)) answers.add(e);
            saved.add("data", answers);
            saved.add("context", context);
            if (context.get("finalize").getAsBoolean()) saved.addProperty("interviewed", true);
            saved.addProperty("lastUpdateDate", LocalDateTime.now(CoreRoutes.JST).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            StubServer.data("monshin-interviews").getAsJsonObject().add(member, saved);
            return StubServer.Reply.json(out);
        });
    }

    /** The member's interview; a member not yet interviewed has no answers. */
    static JsonObject interview(String member) throws Exception {
        JsonObject all = StubServer.data("monshin-interviews").getAsJsonObject();
        if (all.has(member)) return all.getAsJsonObject(member);
        JsonObject o = new JsonObject(), context = new JsonObject();
        context.addProperty("deviceType", "app");
        context.addProperty("registrationType", "");
        context.addProperty("finalize", false);
        o.addProperty("interviewed", false);
        o.add("context", context);
        o.add("data", new JsonArray());
        return o;
    }

    static JsonArray single(JsonObject data) {
        JsonArray a = new JsonArray();
        a.add(data);
        return a;
    }

    /** Known category; values of its kind; "undecided"/"unfiltered" alone; ability as ["deviation"|"gtz", {from, to}]. */
    static boolean valid(String category, JsonArray answer) throws Exception {
        if (!VALUES.containsKey(category) || answer == null || answer.size() == 0) return false;
        if (category.equals("ability")) {
            String kind = answer.get(0).getAsString();
            if (kind.equals("undecided")) return answer.size() == 1;
            if (answer.size() != 2 || !answer.get(1).isJsonObject()) return false;
            JsonObject range = answer.get(1).getAsJsonObject();
            if (range.size() == 0) return false;
            java.util.List<String> levels = new java.util.ArrayList<>();
            for (JsonElement e : StubServer.data("daigaku-master").getAsJsonObject().getAsJsonObject("result").getAsJsonArray("gtz"))
                levels.add(e.getAsJsonObject().get("label").getAsString());
            for (String k : range.keySet()) {
                String v = range.get(k).getAsString();
                if (!k.matches("from|to") || !(kind.equals("deviation") ? v.matches("[4-7][05]|80") : kind.equals("gtz") && levels.contains(v))) return false;
            }
            // the GTZ master runs high → low: the lower level (from) stands at or after the upper one (to)
            return !kind.equals("gtz") || range.size() == 1 || levels.indexOf(range.get("from").getAsString()) >= levels.indexOf(range.get("to").getAsString());
        }
        for (JsonElement e : answer)
            if (!e.isJsonPrimitive() || !e.getAsString().matches(VALUES.get(category))
                    || answer.size() > 1 && e.getAsString().matches("undecided|unfiltered")) return false;
        return !category.equals("feeling") || answer.size() == 1;
    }
}
