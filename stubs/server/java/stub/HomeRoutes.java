// Back-end stand-in: what the home shell and its top tab fetch on start (PR banners, OCAN list, wished
// schools, AudienceOne).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeRoutes {
    public static void register() {
        // the PR banners as the superBanner XML
        StubServer.route("GET", "contents\\.example|" + MsgRoutes.HOST, "/op/superbanner/xml/superBanner\\.xml", req -> {
            StringBuilder sb = new StringBuilder("<superbanner>");
            for (JsonElement e : top("banners").getAsJsonArray()) {
                JsonObject b = e.getAsJsonObject();
                sb.append("<univlist><univcode>").append(MsgRoutes.str(b, "univcode")).append("</univcode><univname>")
                        .append(MsgRoutes.str(b, "univname")).append("</univname><imagelinks>");
                for (JsonElement l : b.getAsJsonArray("imagelinks"))
                    sb.append("<imagelink id=\"").append(MsgRoutes.str(l.getAsJsonObject(), "id")).append("\">")
                            .append(MsgRoutes.str(l.getAsJsonObject(), "imagelink")).append("</imagelink>");
                sb.append("</imagelinks><jumpurl>").append(MsgRoutes.str(b, "jumpurl")).append("</jumpurl></univlist>");
            }
            return DaigakuRoutes.xml(sb.append("</superbanner>").toString());
        });
        StubServer.route("GET", MsgRoutes.HOST, "/daigaku/common/json/my_page/ocan_tab\\.json", req -> StubServer.Reply.json(top("ocanTab")));
        // the wished schools of the session's member for the grade asked; an unknown session goes to the login page
        StubServer.route("POST", MsgRoutes.HOST, "/mdapi/public/scch/search-read-only", req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return StubServer.Reply.redirect("https://app.study-portal.example/wi/gy1/login");
            JsonObject q = req.json().getAsJsonObject(), o = new JsonObject(), stdt = new JsonObject();
            JsonArray scch = new JsonArray();
            JsonElement mine = top("wishes").getAsJsonObject().get(id);
            if (q.getAsJsonArray("digitalId").toString().toUpperCase().contains("\"" + id + "\"") && mine != null)
                for (JsonElement e : mine.getAsJsonArray())
                    if (MsgRoutes.str(e.getAsJsonObject(), "gr").equals(MsgRoutes.str(q, "gr"))) scch.add(e);
            stdt.addProperty("digitalId", id);
            stdt.add("scch", scch);
            JsonArray list = new JsonArray();
            list.add(stdt);
            JsonObject header = new JsonObject();
            header.addProperty("resultCode", 0);
            o.add("header", header);
            o.add("stdt", list);
            return StubServer.Reply.json(o);
        });
        StubServer.route("POST", CoreRoutes.GATEWAY, "/v1/audienceone", req -> {
            top("audienceOne").getAsJsonArray().add(req.json());
            return StubServer.Reply.json(new JsonObject());
        });
    }

    static JsonElement top(String part) throws Exception {
        return StubServer.data("home-top").getAsJsonObject().get(part);
    }
}
