// Back-end stand-in: the API Gateway paths of the app's start (ManabiAPIClient).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.UUID;

public class CoreRoutes {
    static final String GATEWAY = "prod_api_id\\.execute-api\\.ap-northeast-1\\.amazonaws\\.com";

    public static void register() {
        // a new device id, remembered so later calls can be told apart
        StubServer.route("GET", GATEWAY, "/v1/createUuid", req -> {
            String uuid = UUID.randomUUID().toString();
            StubServer.data("devices").getAsJsonObject().add(uuid, new JsonObject());
            JsonObject o = new JsonObject();
            o.addProperty("uuid", uuid);
            return StubServer.Reply.json(o);
        });
        // the start info: maintenance notices and main columns that apply to this app version
        StubServer.route("GET", GATEWAY, "/v1/appStartItemInfo", req -> {
            String version = req.query.getOrDefault("appVersion", "");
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
    }
}
