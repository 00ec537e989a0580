// Back-end stand-in: the API Gateway paths of the app's start (ManabiAPIClient).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CoreRoutes {
    static final String GATEWAY = "prod_api_id\\.execute-api\\.ap-northeast-1\\.amazonaws\\.com";
    static final ZoneId JST = ZoneId.of("Asia/Tokyo");

    public static void register() {
        // a new device id, remembered so later calls can be told apart
        StubServer.route("GET", GATEWAY, "/v1/createUuid", req -> {
            String uuid = UUID.randomUUID().toString();
            StubServer.data("devices").getAsJsonObject().add(uuid, new JsonObject());
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid);
            return StubServer.Reply.json(o);
        });
        // the start info: maintenance notices that apply to this app version, main columns and the news items
        // (the app picks the ones for its login state and grade)
        StubServer.route("GET", GATEWAY, "/v1/appStartItemInfo", req -> {
            String version = req.query.getOrDefault("appVersion", "");
            JsonObject device = device(req);
            if (device != null) {
                device.addProperty("appVersion", version);
                device.addProperty("lastStart", LocalDateTime.now(JST).toString());
            }
            JsonObject start = StubServer.data("start-info").getAsJsonObject().deepCopy();
            JsonObject maintenance = start.getAsJsonObject("maintenance");
            JsonArray features = new JsonArray();
            for (var f : maintenance.getAsJsonArray("features")) {
                JsonObject feature = f.getAsJsonObject();
                JsonArray versions = feature.has("appVersions") ? feature.remove("appVersions").getAsJsonArray() : null;
                if (versions == null || versions.size() == 0 || versions.toString().contains("\"" + version + "\"")) features.add(feature);
            }
            maintenance.add("features", features);
            return StubServer.Reply.json(start);
        });
        // the member (manabi id, grade, school) now using a device; an unknown device is refused
        StubServer.route("POST", GATEWAY, "/v1/manabiData", req -> {
            JsonObject device = device(req);
            if (device == null) return status("FAILED");
            for (var e : req.json().getAsJsonObject().entrySet())
                if (!e.getKey().equals("uuid")) device.add(e.getKey(), e.getValue());
            return status("SUCCESS");
        });
        // error reports of the app
        StubServer.route("POST", GATEWAY, "/v1/log", req -> {
            JsonObject log = req.json().getAsJsonObject();
            log.addProperty("received", LocalDateTime.now(JST).toString());
            StubServer.data("app-logs").getAsJsonArray().add(log);
            return status("SUCCESS");
        });
        // notices for this platform, grade and login state, newest first
        StubServer.route("GET", GATEWAY, "/v1/notifications", req -> {
            String grade = req.query.get("grade"), login = req.query.getOrDefault("isLogin", "0");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : StubServer.data("notifications").getAsJsonArray()) {
                JsonObject n = e.getAsJsonObject().deepCopy();
                JsonArray grades = n.remove("targetGrades").getAsJsonArray();
                String status = n.remove("loginStatus").getAsString();
                if (!n.remove("platforms").toString().contains("\"" + req.query.get("platform") + "\"")) continue;
                if (!status.equals("all") && !status.equals(login)) continue;
                if (grades.size() > 0 && (grade == null || !grades.toString().contains("\"" + grade + "\""))) continue;
                items.add(n);
            }
            items.sort((a, b) -> b.get("publishedDatetime").getAsString().compareTo(a.get("publishedDatetime").getAsString()));
            JsonArray out = new JsonArray();
            items.forEach(out::add);
            JsonObject o = new JsonObject();
            o.add("items", out);
            return StubServer.Reply.json(o);
        });
    }

    /** The device the uuid header names, or null. */
    static JsonObject device(StubServer.Request req) throws Exception {
        String uuid = req.header("uuid");
        JsonObject devices = StubServer.data("devices").getAsJsonObject();
        return uuid == null || !devices.has(uuid) ? null : devices.getAsJsonObject(uuid);
    }

    static StubServer.Reply status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return StubServer.Reply.json(o);
    }
}
