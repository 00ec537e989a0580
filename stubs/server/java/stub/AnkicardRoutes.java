// Back-end stand-in: the flashcard host (master, card lists, cards) and the Gateway's flashcard log and favourites.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AnkicardRoutes {
    static final String CARD = "www\\.study-app\\.example", GATEWAY = CoreRoutes.GATEWAY;
    static final String[] FAVORITE = {"kyouka", "kamoku", "genreCd", "cardId"};

    public static void register() {
        // the card files are for members only, asked for from the card page
        StubServer.route("GET", CARD, "/ext/card/mst/FC_Kyouka_Kamoku_Mst\\.json", req -> file(req, "mst", null));
        StubServer.route("GET", CARD, "/ext/card/cardList/(\\w+)/(\\w+)\\.json", req -> file(req, "lists", req.match.group(1) + "/" + req.match.group(2)));
        StubServer.route("GET", CARD, "/ext/card/data/(\\w+)/(\\w+)/\\2\\.json", req -> file(req, "items", req.match.group(1) + "/" + req.match.group(2)));

        StubServer.route("GET", GATEWAY, "/v1/flashcard", req -> result(req, "logs"));
        // one log per card: a new round replaces the last one, its progress is the share of right answers
        StubServer.route("POST", GATEWAY, "/v1/flashcard", req -> {
            JsonArray logs = member(req, "logs");
            if (logs == null) return forbidden();
            JsonObject log = req.json().getAsJsonObject(), card = log.getAsJsonObject("card");
            JsonArray questions = log.getAsJsonArray("questions");
            if (card == null || str(card, "cardId") == null || str(card, "genreCd") == null || questions == null || questions.size() == 0)
                return CoreRoutes.status("FAILED");
            int right = 0;
            for (JsonElement q : questions) if (q.getAsJsonObject().get("status").getAsInt() == 1) right++;
            card.addProperty("progress", right * 100 / questions.size());
            JsonObject old = find(logs, card, "cardId", "genreCd");
            if (old != null) logs.remove(old);
            logs.add(log);
            return CoreRoutes.status("SUCCESS");
        });
        StubServer.route("GET", GATEWAY, "/v1/flashcard/favorite", req -> result(req, "favorites"));
        // a favourite must name a card of the master; adding it twice or removing one not there fails
        StubServer.route("POST", GATEWAY, "/v1/flashcard/favorite", req -> {
            JsonArray favorites = member(req, "favorites");
            if (favorites == null) return forbidden();
            JsonObject item = req.json().getAsJsonObject();
            if (!inMaster(item) || find(favorites, item, FAVORITE) != null) return CoreRoutes.status("FAILED");
            favorites.add(item);
            return CoreRoutes.status("SUCCESS");
        });
        StubServer.route("DELETE", GATEWAY, "/v1/flashcard/favorite", req -> {
            JsonArray favorites = member(req, "favorites");
            if (favorites == null) return forbidden();
            return CoreRoutes.status(favorites.remove(find(favorites, req.json().getAsJsonObject(), FAVORITE)) ? "SUCCESS" : "FAILED");
        });
    }

    static StubServer.Reply file(StubServer.Request req, String part, String key) throws Exception {
        String referer = req.header("Referer");
        if (referer == null || !referer.startsWith("https://www.study-app.example/ext/card/")
                || MsgRoutes.member(req) == null) return StubServer.Reply.text(403, "Forbidden");
        JsonElement e = StubServer.data("ankicard").getAsJsonObject().get(part);
        if (key != null) e = e.getAsJsonObject().get(key);
        return e == null ? StubServer.Reply.text(404, "Not Found") : StubServer.Reply.json(e);
    }

    /** The logs or favourites of the member (x-token), or null when the member has no flashcards (not a digital-service member). */
    static JsonArray member(StubServer.Request req, String part) throws Exception {
        String id = req.header("x-token");
        JsonElement m = id == null ? null : StubServer.data("ankicard-members").getAsJsonObject().get(id.toUpperCase());
        return m == null ? null : m.getAsJsonObject().getAsJsonArray(part);
    }

    static StubServer.Reply result(StubServer.Request req, String part) throws Exception {
        JsonArray list = member(req, part);
        if (list == null) return forbidden();
        JsonObject o = new JsonObject();
        o.add("result", list);
        return StubServer.Reply.json(o);
    }

    static StubServer.Reply forbidden() {
        return StubServer.Reply.text(403, "{\"message\":\"Forbidden\"}");
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** The first entry (of logs, its card) whose fields all equal the item's, or null. */
    static JsonObject find(JsonArray list, JsonObject item, String... fields) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject().has("card") ? e.getAsJsonObject().getAsJsonObject("card") : e.getAsJsonObject();
            boolean same = true;
            for (String f : fields) same &= String.valueOf(str(item, f)).equals(str(o, f));
            if (same) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean inMaster(JsonObject item) throws Exception {
        JsonObject mst = StubServer.data("ankicard").getAsJsonObject().getAsJsonObject("mst");
        boolean kyouka = false;
        for (JsonElement k : mst.getAsJsonArray("kyouka"))
            kyouka |= str(k.getAsJsonObject(), "id").equals(str(item, "kyouka")) && k.getAsJsonObject().get("kamoku").toString().contains("\"" + str(item, "kamoku") + "\"");
        for (JsonElement k : mst.getAsJsonArray("kamoku"))
            if (kyouka && str(k.getAsJsonObject(), "id").equals(str(item, "kamoku")))
                for (JsonElement g : k.getAsJsonObject().getAsJsonArray("genre"))
                    if (str(g.getAsJsonObject(), "id").equals(str(item, "genreCd")))
                        for (JsonElement c : g.getAsJsonObject().getAsJsonArray("card"))
                            if (str(c.getAsJsonObject(), "id").equals(str(item, "cardId"))) return true;
        return false;
    }
}
