// Back-end stand-in: the calendar (holidays, the member's school events, university info) and the aptitude test
// (question and result sheets, the member's saved diagnosis).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Registers handlers with StubServer that build replies from its named data sets ("calendar",
 * "tekikensa", "daigaku-univs", "daigaku-shiryo") and, on member routes, from the id
 * MsgRoutes.member reads from the request. Each stored month-day event is dated in the twelve
 * months from the first of next month on; events without a univCd, or whose univCd is among the
 * first univDispCount entries of the member's shibou list, are kept. scheduleErrors then groups
 * exam days to flag runs of three or more consecutive days, days with two or more exams, and a
 * first exam day that includes the first listed school. Holidays are built per year from fixed
 * dates, nth-Monday rules and an equinox formula, plus a substitute day after each Sunday holiday.
 * A posted diagnosis is stored under the member only when its resultId appears in the result sheet
 * and the categories with values from 0 to 5 are exactly a to e; a later GET then returns it
 * instead of 204.
 */
public class CalendarRoutes {
    static final String WEB = "app\\.study-portal\\.example", SITE = "https://app.study-portal.example/";

    public static void register() {
        // the public holidays of last, this and next year
        StubServer.route("GET", WEB, "/member/data/publicHoliday\\.json", req -> {
            JsonArray out = new JsonArray();
            int y = LocalDate.now().getYear();
            for (int year = y - 1; year <= y + 1; year++)
                holidays(year).forEach((d, n) -> {
                    JsonObject h = new JsonObject();
                    h.addProperty("date", d.toString());
                    h.addProperty("displayName", n);
                    out.add(h);
                });
            return StubServer.Reply.json(out);
        });
        // the member's events of the twelve months after this one, of the first univDispCount target schools (all: 0)
        StubServer.route("GET", WEB, "/mdapi/public/calendar", req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return StubServer.Reply.redirect(SITE + "wi/gy1/login");
            JsonObject me = cal("members").getAsJsonObject(id), calendar = new JsonObject(), o = new JsonObject();
            List<JsonElement> shibou = new ArrayList<>();
            if (me != null) me.getAsJsonArray("shibou").forEach(shibou::add);
            int n = Integer.parseInt(req.query.getOrDefault("univDispCount", "0"));
            if (n > 0 && n < shibou.size()) shibou = shibou.subList(0, n);
            JsonArray events = new JsonArray();
            LocalDate month = LocalDate.now().withDayOfMonth(1);
            for (JsonElement e : me == null ? new JsonArray() : me.getAsJsonArray("events")) {
                JsonObject s = e.getAsJsonObject(), ev = new JsonObject(), info = new JsonObject();
                String cd = MsgRoutes.str(s, "univCd");
                if (!cd.isEmpty() && !shibou.toString().contains("\"" + cd + "\"")) continue;
                LocalDate d = LocalDate.parse(month.getYear() + "-" + s.get("date").getAsString());
                if (d.isBefore(month.plusMonths(1))) d = d.plusYears(1);
                JsonObject univ = univ(cd);
                ev.addProperty("univCd", cd);
                ev.addProperty("title", univ == null ? MsgRoutes.str(s, "eventNm") : univ.get("un").getAsString());
                ev.addProperty("eventNm", MsgRoutes.str(s, "eventNm"));
                ev.addProperty("start", d.toString());
                ev.addProperty("end", s.get("eventType").getAsString().equals("210") ? "" : d.toString());
                ev.addProperty("eventType", s.get("eventType").getAsString());
                ev.addProperty("eventSubType", s.get("eventSubType").getAsString());
                info.addProperty("url", cd.isEmpty() ? "" : SITE + "daigaku/school/" + cd + "/index.html");
                info.addProperty("infoCategory", MsgRoutes.str(s, "infoCategory"));
                info.addProperty("detail", MsgRoutes.str(s, "detail"));
                ev.add("eventNmInfo", info);
                events.add(ev);
            }
            calendar.add("events", events);
            scheduleErrors(calendar, events, shibou.isEmpty() ? "" : shibou.get(0).getAsString());
            o.add("calendar", calendar);
            return StubServer.Reply.json(o);
        });
        // university info (apiId MN_UNIV_A001GETUNIVINFOEXIST): the result code, then the info of each known code
        StubServer.route("GET", WEB, "/m2api-servlet/M2ApiServlet", req -> {
            if (!"MN_UNIV_A001GETUNIVINFOEXIST".equals(req.query.get("apiId"))) return StubServer.Reply.text(200, "{\"resultCode\":\"9\"}\n");
            JsonObject params = JsonParser.parseString(req.query.getOrDefault("params", "{}")).getAsJsonObject(), o = new JsonObject();
            JsonArray infos = new JsonArray();
            for (JsonElement c : params.has("univCode") ? params.getAsJsonArray("univCode") : new JsonArray()) {
                JsonObject univ = univ(c.getAsString()), info = new JsonObject();
                if (univ == null) continue;
                String url = SITE + "daigaku/school/" + univ.get("uc").getAsString() + "/";
                info.addProperty("univCode", univ.get("uc").getAsString());
                info.addProperty("univInfoCategory", univ.get("up").getAsString());
                info.addProperty("univInfoUrl", url + "index.html");
                info.addProperty("openCampusUrl", url + "opencampus/index.html");
                JsonArray codes = new JsonArray();
                JsonElement shiryo = StubServer.data("daigaku-shiryo").getAsJsonObject().get(univ.get("uc").getAsString());
                if (shiryo != null) shiryo.getAsJsonArray().forEach(s -> codes.add(s.getAsJsonObject().get("code")));
                info.add("shiryoCode", codes);
                infos.add(info);
            }
            o.add("univInfo", infos);
            return StubServer.Reply.text(200, "{\"resultCode\":\"0\"}\n" + o);
        });
        // the aptitude test's question and result sheets
        StubServer.route("GET", "storage\\.example", "/typegnosis/MN_TEKI_Q_TEKISEI_HS\\.json", req -> StubServer.Reply.json(teki("questions")));
        StubServer.route("GET", "storage\\.example", "/typegnosis/MN_TEKI_R_TEKISEI\\.json", req -> StubServer.Reply.json(teki("results")));
        // the member's saved diagnosis (204: none yet)
        StubServer.route("GET", "diag-api\\.example", "/v1/diagnosis", req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return StubServer.Reply.text(401, "no session");
            JsonElement d = teki("diagnoses").get(id);
            return d == null ? StubServer.Reply.text(204, "") : StubServer.Reply.json(d);
        });
        // saves a diagnosis of a known result type with the five category values, dated today
        StubServer.route("POST", "diag-prod\\.service\\.example", "/v1/diagnosis", req -> {
            String id = MsgRoutes.member(req);
            if (id == null) return StubServer.Reply.text(401, "no session");
            JsonObject q = req.json().getAsJsonObject(), data = q.getAsJsonObject("data"), r = new JsonObject();
            String resultId = MsgRoutes.str(data, "resultId");
            boolean known = !resultId.isEmpty() && teki("results").toString().contains("\"resultId\":\"" + resultId + "\"");
            Set<String> cats = new TreeSet<>();
            for (JsonElement e : data.getAsJsonArray("details")) {
                double v = e.getAsJsonObject().get("value").getAsDouble();
                if (v >= 0 && v <= 5) cats.add(MsgRoutes.str(e.getAsJsonObject(), "categoryId"));
            }
            boolean ok = known && String.join("", cats).equals("abcde");
            r.addProperty("success", ok);
            r.addProperty("code", ok ? "0" : "E400");
            r.addProperty("message", ok ? "" : "resultId and the values of a to e are required");
            if (ok) {
                data.addProperty("implementationDate", LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")));
                q.getAsJsonObject("context").addProperty("finalize", true);
                teki("diagnoses").add(id, q);
            }
            return StubServer.Reply.json(r);
        });
    }

    static JsonObject cal(String part) throws Exception {
        return StubServer.data("calendar").getAsJsonObject().getAsJsonObject(part);
    }

    static JsonObject teki(String part) throws Exception {
        return StubServer.data("tekikensa").getAsJsonObject().getAsJsonObject(part);
    }

    static JsonObject univ(String cd) throws Exception {
        for (JsonElement u : StubServer.data("daigaku-univs").getAsJsonArray())
            if (u.getAsJsonObject().get("uc").getAsString().equals(cd)) return u.getAsJsonObject();
        return null;
    }

    /** The year's holidays: fixed days, happy Mondays, equinoxes, and a substitute day after one on a Sunday. */
    static TreeMap<LocalDate, String> holidays(int year) throws Exception {
        JsonObject rules = cal("holidays");
        TreeMap<LocalDate, String> days = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject("fixed").entrySet())
            days.put(LocalDate.parse(year + "-" + e.getKey()), e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject("mondays").entrySet()) {
            String[] mw = e.getKey().split("-");
            LocalDate d = LocalDate.of(year, Integer.parseInt(mw[0]), 1);
            while (d.getDayOfWeek() != DayOfWeek.MONDAY) d = d.plusDays(1);
            days.put(d.plusWeeks(Integer.parseInt(mw[1]) - 1), e.getValue().getAsString());
        }
        for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject("equinox").entrySet()) {
            double base = e.getKey().equals("03") ? 20.8431 : 23.2488;
            int day = (int) (base + 0.242194 * (year - 1980)) - (year - 1980) / 4;
            days.put(LocalDate.of(year, Integer.parseInt(e.getKey()), day), e.getValue().getAsString());
        }
        for (LocalDate d : new ArrayList<>(days.keySet()))
            if (d.getDayOfWeek() == DayOfWeek.SUNDAY) {
                LocalDate s = d.plusDays(1);
                while (days.containsKey(s)) s = s.plusDays(1);
                days.put(s, "振替休日");
            }
        return days;
    }

    /** Exam-day warnings: three or more days in a row, two exams on a day, the first choice's exam first of all. */
    static void scheduleErrors(JsonObject calendar, JsonArray events, String first) throws Exception {
        TreeMap<String, List<String>> exams = new TreeMap<>();
        for (JsonElement e : events) {
            JsonObject ev = e.getAsJsonObject();
            if (ev.get("eventSubType").getAsString().equals("admissions:examination"))
                exams.computeIfAbsent(ev.get("start").getAsString(), k -> new ArrayList<>()).add(ev.get("title").getAsString());
        }
        JsonArray succession = new JsonArray(), duplicate = new JsonArray(), firstList = new JsonArray();
        List<String> run = new ArrayList<>();
        for (String day : exams.keySet()) {
            if (!run.isEmpty() && !LocalDate.parse(run.get(run.size() - 1)).plusDays(1).toString().equals(day)) run.clear();
            run.add(day);
            if (run.size() == 3) for (String r : run) succession.add(item(r, exams.get(r)));
            else if (run.size() > 3) succession.add(item(day, exams.get(day)));
            if (exams.get(day).size() > 1) duplicate.add(item(day, exams.get(day)));
        }
        if (!exams.isEmpty()) {
            String day = exams.firstKey();
            JsonObject u = univ(first);
            if (u != null && exams.get(day).contains(u.get("un").getAsString())) firstList.add(item(day, exams.get(day)));
        }
        calendar.add("successionUnivList", succession);
        calendar.add("duplicateUnivList", duplicate);
        calendar.add("firstUnivList", firstList);
    }

    static JsonObject item(String day, List<String> names) {
        JsonObject o = new JsonObject();
        o.addProperty("targetDate", day);
        JsonArray a = new JsonArray();
        names.forEach(a::add);
        o.add("univNameList", a);
        return o;
    }
}
