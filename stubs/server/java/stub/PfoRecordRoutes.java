// Back-end stand-in: the portfolio's record editors. stdtRegs lists the member's exams (POST), saves a record
// (PUT) and deletes one (DELETE) in data "pfo-records", which the timeline (PfoTopRoutes' adsTopInfo) reads;
// image upload, the record templates and the school (campus) list for the open-campus record.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

public class PfoRecordRoutes {
    static final String REGS = "/portfolio/services/public/stdtRegs";
    static final List<String> MAIN = Arrays.asList("1001", "1002", "1003", "1005");
    static int uploads;

    public static void register() {
        // the exams the member can review (dispId 1002), for the assessment record
        StubServer.route("POST", MsgRoutes.HOST, REGS, req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return error("ログインしてください。");
            if (!"1002".equals(MsgRoutes.str(req.json().getAsJsonObject(), "dispId"))) return error("dispIdが正しくありません。");
            JsonElement exams = StubServer.data("pfo-exams").getAsJsonObject().get(id);
            JsonObject o = ok(), stdt = new JsonObject();
            stdt.addProperty("dgtlId", id);
            stdt.add("shikenList", exams == null ? new JsonArray() : exams);
            o.add("stdt", stdt);
            return StubServer.Reply.json(o);
        });
        // saves a record: the one with the same regDateTime is updated, otherwise a new one is added
        StubServer.route("PUT", MsgRoutes.HOST, REGS, req -> {
            JsonArray regs = regs(req);
            if (regs == null) return error("ログインしてください。");
            JsonObject in = req.json().getAsJsonObject().getAsJsonObject("stdt"), r = in.getAsJsonObject("stdtRegs");
            String title = MsgRoutes.str(r, "title"), detail = MsgRoutes.str(r, "detail");
            JsonArray tags = tags(r.getAsJsonArray("tags"));
            if (title.isEmpty() || title.length() > 20) return error("タイトルは20文字以内で入力してください。");
            if (detail.length() > 1000) return error("本文は1000文字以内で入力してください。");
            if (tags == null) return error("タグが正しくありません。");
            String main = tags.get(0).getAsJsonObject().get("tag").getAsString();
            if (main.equals("1005") ? !in.has("reviewRecord") : detail.isEmpty()) return error("本文を入力してください。");
            JsonObject rec = null;
            for (JsonElement e : regs)
                if (MsgRoutes.str(e.getAsJsonObject(), "regDateTime").equals(MsgRoutes.str(r, "regDateTime"))) rec = e.getAsJsonObject();
            // an assessment names one of the member's exams, one record per exam; an edit keeps its exam
            if (main.equals("1002") && rec != null) r.add("exam", rec.get("exam"));
            else if (main.equals("1002") && !newExam(req, regs, r)) return error("このテストは振り返りできません。");
            String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("regDateTime", MsgRoutes.str(r, "regDateTime"));
                rec.addProperty("firstRegDateTime", now);
                rec.addProperty("updDateTime", "");
                regs.add(rec);
            } else {
                rec.addProperty("updDateTime", now);
            }
            rec.addProperty("title", title);
            rec.addProperty("detail", detail);
            rec.add("tags", tags);
            for (String k : new String[]{"attachedFiles", "openCampus", "reviewRecord"}) rec.remove(k);
            if (r.has("exam") && r.get("exam").isJsonObject()) rec.add("exam", r.get("exam"));
            for (String k : new String[]{"attachedFiles", "openCampus", "reviewRecord"}) if (in.has(k) && !in.get(k).isJsonNull()) rec.add(k, in.get(k));
            return StubServer.Reply.json(ok());
        });
        StubServer.route("DELETE", MsgRoutes.HOST, REGS, req -> {
            JsonArray regs = regs(req);
            if (regs == null) return error("ログインしてください。");
            String key = MsgRoutes.str(req.json().getAsJsonObject().getAsJsonObject("stdt").getAsJsonObject("stdtRegs"), "regDateTime");
            for (int i = 0; i < regs.size(); i++)
                if (MsgRoutes.str(regs.get(i).getAsJsonObject(), "regDateTime").equals(key)) {
                    regs.remove(i);
                    return StubServer.Reply.json(ok());
                }
            return error("記録が見つかりません。");
        });
        // a JPEG in the multipart part "attachedFile"; kept in data "pfo-records" files, served by PfoTopRoutes
        StubServer.route("POST", MsgRoutes.HOST, "/portfolio/services/public/upload", req -> {
            String id = MsgRoutes.member(req), type = req.header("Content-Type");
            if (id == null || type == null || !type.contains("boundary=")) return error("アップロードできませんでした。");
            String raw = new String(req.raw, StandardCharsets.ISO_8859_1), sep = "--" + type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1");
            int part = raw.indexOf("name=\"attachedFile\""), start = raw.indexOf("\r\n\r\n", part) + 4, end = raw.indexOf("\r\n" + sep, start);
            if (part < 0 || end < 0 || end - start < 3 || (req.raw[start] & 0xff) != 0xff || (req.raw[start + 1] & 0xff) != 0xd8)
                return error("画像（JPEG）を選んでください。");
            String url = "/portfolio/files/" + id + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "_" + (++uploads) + ".jpeg";
            StubServer.data("pfo-records").getAsJsonObject().getAsJsonObject("files")
                    .addProperty(url, Base64.getEncoder().encodeToString(Arrays.copyOfRange(req.raw, start, end)));
            JsonObject o = ok(), f = new JsonObject();
            f.addProperty("fileStoreUrl", url);
            o.add("attachedFile", f);
            return StubServer.Reply.json(o);
        });
        // the grades tab of the assessment record: the member's scores in the exam asked for
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/assessment/grade/", req -> {
            JsonElement exams = StubServer.data("pfo-exams").getAsJsonObject().get(String.valueOf(MsgRoutes.member(req)));
            for (JsonElement e : exams == null ? new JsonArray() : exams.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                if (!MsgRoutes.str(x, "examId").equals(req.query.get("examId"))) continue;
                StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h1>").append(MsgRoutes.str(x, "name")).append("</h1><table>");
                for (var s : x.getAsJsonObject("scores").entrySet()) sb.append("<tr><th>").append(s.getKey()).append("</th><td>").append(s.getValue()).append("</td></tr>");
                return StubServer.Reply.html(sb.append("</table></body></html>").toString());
            }
            return StubServer.Reply.text(404, "no such exam");
        });
        StubServer.route("GET", MsgRoutes.HOST, "/portfolio/(daily|career|assessment|review)/resources/json/template\\.json",
                req -> StubServer.Reply.json(StubServer.data("pfo-templates").getAsJsonObject().get(req.match.group(1))));
        StubServer.route("GET", MsgRoutes.HOST, "/z/nf/daigaku/json/ug_campus_list\\.json", req -> StubServer.Reply.json(StubServer.data("pfo-campus")));
    }

    /** The session member's records, made on first use; null without a session. */
    static JsonArray regs(StubServer.Request req) throws Exception {
        String id = MsgRoutes.member(req);
        if (id == null) return null;
        JsonObject members = StubServer.data("pfo-records").getAsJsonObject().getAsJsonObject("members");
        if (!members.has(id)) {
            JsonObject m = new JsonObject();
            for (String k : new String[]{"stdtRegs", "jepBasisInfos", "jepEventInfos"}) m.add(k, new JsonArray());
            members.add(id, m);
        }
        return members.getAsJsonObject(id).getAsJsonArray("stdtRegs");
    }

    /** The sent tags, main tag first: one main tag and only its tags2/tags3 in the tag modal; null otherwise. */
    static JsonArray tags(JsonArray sent) throws Exception {
        List<String> got = new ArrayList<>();
        for (JsonElement t : sent == null ? new JsonArray() : sent) {
            String tag = MsgRoutes.str(t.getAsJsonObject(), "tag");
            if (!tag.isEmpty() && !got.contains(tag)) got.add(tag);
        }
        List<String> mains = new ArrayList<>(got);
        mains.retainAll(MAIN);
        if (mains.size() != 1) return null;
        JsonArray out = new JsonArray();
        out.add(tag(mains.get(0)));
        for (JsonElement g : StubServer.data("pfo-records").getAsJsonObject().getAsJsonObject("tagModal").getAsJsonArray("tags1")) {
            if (!MsgRoutes.str(g.getAsJsonObject(), "tag").equals(mains.get(0))) continue;
            String subs = g.getAsJsonObject().get("tags2").toString() + g.getAsJsonObject().get("tags3");
            for (String tag : got)
                if (!MAIN.contains(tag)) {
                    if (!subs.contains("\"tag\":\"" + tag + "\"")) return null;
                    out.add(tag(tag));
                }
        }
        return out;
    }

    static JsonObject tag(String tag) {
        JsonObject o = new JsonObject();
        o.addProperty("tag", tag);
        return o;
    }

    /** True when the record names an exam of the member that has no record yet. */
    static boolean newExam(StubServer.Request req, JsonArray regs, JsonObject r) throws Exception {
        JsonElement exams = StubServer.data("pfo-exams").getAsJsonObject().get(MsgRoutes.member(req));
        String examId = r.has("exam") && r.get("exam").isJsonObject() ? MsgRoutes.str(r.getAsJsonObject("exam"), "examId") : "";
        for (JsonElement e : regs)
            if (e.getAsJsonObject().has("exam") && MsgRoutes.str(e.getAsJsonObject().getAsJsonObject("exam"), "examId").equals(examId)) return false;
        for (JsonElement e : exams == null ? new JsonArray() : exams.getAsJsonArray())
            if (MsgRoutes.str(e.getAsJsonObject(), "examId").equals(examId)) return true;
        return false;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject(), h = new JsonObject();
        h.addProperty("resultCode", 0);
        o.add("header", h);
        return o;
    }

    static StubServer.Reply error(String msg) {
        JsonObject o = new JsonObject(), h = new JsonObject(), e = new JsonObject();
        e.addProperty("errorMsg", msg);
        JsonArray a = new JsonArray();
        a.add(e);
        h.addProperty("resultCode", 1);
        h.add("errorInfo", a);
        o.add("header", h);
        return StubServer.Reply.json(o);
    }
}
