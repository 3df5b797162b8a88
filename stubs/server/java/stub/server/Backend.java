/*
 * Stand-in for the app's server (not the real back end): the stored state and the answers to
 * every call (F1/F4), computed from that state and from what the app sends. Used by StubServer.
 */
package stub.server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Backend {
    static final List<String> CAR_TYPES = Arrays.asList("厢式车", "平板车", "高低板车", "高栏车", "中栏车", "低栏车",
            "罐式车", "冷藏车", "保温车", "危险品车", "铁笼车", "集装箱", "自卸货车", "其他车型");
    private static final String[][] REPORT_TYPES = {{"ChuFa", "出发"}, {"DaoKu", "到库"}, {"ChuKu", "出库"},
            {"DaoZhan", "到站"}, {"HuiDan", "回单"}, {"WenTi", "问题上报"}};
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String NO_LOGIN = "请先登录";

    /** The whole stored state: settings, offers, drivers, quotes, orders, sessions, sms, uploads, logs. */
    final JSONObject db = new JSONObject();
    private final StubServer server;
    private final Random random = new Random();
    private final LocalDateTime started = LocalDateTime.now().withNano(0);
    private LocalDateTime lastStamp = started.minusDays(3650);
    private int seq;

    Backend(StubServer server, JSONObject seed) throws JSONException {
        this.server = server;
        for (String k : new String[] {"offers", "quotes", "orders", "uploads", "locations", "errorlogs", "feedback"}) {
            db.put(k, new JSONArray());
        }
        for (String k : new String[] {"drivers", "sessions", "sms"}) {
            db.put(k, new JSONObject());
        }
        loadSeed(seed);
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(JSONObject seed) throws JSONException {
        JSONObject s = seed.optJSONObject("settings");
        if (s == null) {
            s = new JSONObject();
        }
        JSONObject pictures = seed.optJSONObject("pictures");
        if (pictures != null) {
            for (Iterator<String> it = pictures.keys(); it.hasNext(); ) {
                String name = it.next();
                server.putFile(name, StubServer.png(Integer.parseInt(pictures.getString(name).substring(1), 16), 96, 54));
            }
        }
        JSONArray carousel = new JSONArray();
        JSONArray names = s.optJSONArray("carousel");
        for (int i = 0; names != null && i < names.length(); i++) {
            carousel.put(server.fileUrl(names.getString(i)));
        }
        String guide = s.optString("guidePicture");
        db.put("settings", json("pageSize", s.optInt("pageSize", 8), "carousel", carousel,
                "guidePicture", guide.isEmpty() ? "" : server.fileUrl(guide),
                "updateVersion", "", "updateMode", "1", "updateUrl", ""));
        JSONArray offers = seed.optJSONArray("offers");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            JSONObject so = offers.getJSONObject(i);
            JSONObject of = copy(so, "id", "from", "to", "goods", "weight", "volume", "price", "tel", "type", "length", "need");
            of.put("load", day(so.optInt("loadDay"), so.optString("loadAt", "08:00")));
            of.put("created", ago(so.optInt("ago")));
            of.put("closed", so.optBoolean("closed"));
            db.getJSONArray("offers").put(of);
        }
        JSONArray drivers = seed.optJSONArray("drivers");
        for (int i = 0; drivers != null && i < drivers.length(); i++) {
            JSONObject sd = drivers.getJSONObject(i);
            String phone = sd.getString("phone");
            JSONObject d = newDriver(phone);
            for (String k : new String[] {"name", "company", "needcertify", "ischedui", "uploadpicture"}) {
                d.put(k, sd.optString(k, d.optString(k)));
            }
            d.put("avatar", url(sd.optString("avatar")));
            JSONObject cert = sd.optJSONObject("cert");
            if (cert != null) {
                for (int m = 1; m <= 9; m++) {
                    String v = cert.optString("m" + m);
                    d.getJSONObject("cert").put("m" + m, m >= 5 && m <= 7 ? url(v) : v);
                }
            }
            JSONArray routes = sd.optJSONArray("routes");
            for (int r = 0; routes != null && r < routes.length(); r++) {
                JSONObject sr = routes.getJSONObject(r);
                d.getJSONArray("routes").put(copy(sr, "m1", "m2", "m3", "m4").put("m5", "R" + (++seq)));
            }
            JSONArray msgs = sd.optJSONArray("messages");
            for (int m = 0; msgs != null && m < msgs.length(); m++) {
                d.getJSONArray("messages").put(json("content", msgs.getString(m), "delivered", false));
            }
            JSONArray quotes = sd.optJSONArray("quotes");
            for (int q = 0; quotes != null && q < quotes.length(); q++) {
                JSONObject sq = quotes.getJSONObject(q);
                db.getJSONArray("quotes").put(json("driver", phone, "offer", sq.getString("offer"),
                        "price", sq.getString("price"), "time", ago(sq.optInt("ago")), "fromtype", "driver"));
            }
            seedOrders(phone, sd.optJSONArray("orders"));
            seedOrders(phone, sd.optJSONArray("history"));
            db.getJSONObject("drivers").put(phone, d);
        }
    }

    private void seedOrders(String phone, JSONArray orders) throws JSONException {
        for (int i = 0; orders != null && i < orders.length(); i++) {
            JSONObject so = orders.getJSONObject(i);
            JSONObject od = copy(so, "id", "from", "to", "goods", "need", "remark", "weight", "volume", "price",
                    "reply", "waybill", "customer", "tel");
            od.put("driver", phone);
            od.put("load", day(so.optInt("loadDay"), so.optString("loadAt", "08:00")));
            od.put("published", ago(so.optInt("publishedAgo")));
            od.put("taken", ago(so.optInt("takenAgo")));
            od.put("closed", so.has("closedAgo") ? ago(so.optInt("closedAgo")) : "");
            JSONArray consign = so.optJSONArray("consign");
            od.put("consign", consign == null ? new JSONArray() : consign);
            JSONArray reports = new JSONArray();
            JSONArray sr = so.optJSONArray("reports");
            for (int r = 0; sr != null && r < sr.length(); r++) {
                JSONObject rep = sr.getJSONObject(r);
                JSONArray pics = new JSONArray();
                JSONArray sp = rep.optJSONArray("pics");
                for (int p = 0; sp != null && p < sp.length(); p++) {
                    pics.put(url(sp.getString(p)));
                }
                reports.put(json("type", rep.optString("type"), "time", ago(rep.optInt("ago")),
                        "text", rep.optString("text"), "loc", rep.optString("loc"), "pics", pics));
            }
            od.put("reports", reports);
            db.getJSONArray("orders").put(od);
        }
    }

    private JSONObject newDriver(String phone) throws JSONException {
        return json("phone", phone, "name", "", "avatar", "", "company", "", "needcertify", "1", "ischedui", "0",
                "uploadpicture", "0", "fixtoken", "F" + hex(24),
                "cert", json("m1", "", "m2", "", "m3", "", "m4", "", "m5", "", "m6", "", "m7", "", "m8", "", "m9", ""),
                "routes", new JSONArray(), "messages", new JSONArray(), "pictures", new JSONArray(),
                "reports", new JSONArray());
    }

    // ---------------------------------------------------------------- dispatch

    JSONObject call(JSONObject q) throws JSONException {
        synchronized (db) {
            return dispatch(q);
        }
    }

    private JSONObject dispatch(JSONObject q) throws JSONException {
        String f1 = q.optString("F1");
        int f4 = q.optInt("F4", 0);
        switch (f1) {
            case "101": return startUp(q);
            case "102": return login(q);
            case "103": return smsCode(q);
            case "104": return list(q, f4);
            case "105": return detail(q, f4);
            case "109": return submit(q, f4);
            case "112": return messages(q);
            default: return rt("2", "无对应服务");
        }
    }

    private JSONObject startUp(JSONObject q) throws JSONException {
        JSONObject sessions = db.getJSONObject("sessions");
        String token = q.optString("M7");
        JSONObject s = sessions.optJSONObject(token);
        if (token.isEmpty() || s == null) {
            token = "T" + hex(16);
            s = json("driver", "");
            sessions.put(token, s);
        }
        s.put("device", q.optString("M1"));
        s.put("startup", q);
        String fix = q.optString("M8");
        if (!fix.isEmpty()) {
            s.put("driver", phoneByFixToken(fix));
        }
        JSONObject d = db.getJSONObject("drivers").optJSONObject(s.optString("driver"));
        JSONObject st = db.getJSONObject("settings");
        boolean update = !st.optString("updateVersion").isEmpty()
                && compareVersions(st.optString("updateVersion"), q.optString("M9")) > 0;
        return rt("1", "").put("M7", token).put("M11", d != null ? "1" : "0")
                .put("needcertify", d != null ? d.optString("needcertify") : "1")
                .put("login_id", d != null ? d.optString("phone") : "")
                .put("user_name", d != null ? d.optString("name") : "")
                .put("m22", d != null ? d.optString("fixtoken") : "")
                .put("needupdate", update ? st.optString("updateMode") : "0")
                .put("updateurl", update ? st.optString("updateUrl") : "")
                .put("guide_picture", st.optString("guidePicture"));
    }

    private JSONObject smsCode(JSONObject q) throws JSONException {
        String phone = q.optString("M10").trim();
        if (!phone.matches("1\\d{10}")) {
            return rt("0", "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        db.getJSONObject("sms").put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return rt("1", "验证码已发送");
    }

    private JSONObject login(JSONObject q) throws JSONException {
        String phone = q.optString("M10").trim();
        String code = q.optString("C1").trim();
        String token = q.optString("M7");
        JSONObject sms = db.getJSONObject("sms");
        if (code.isEmpty() || !code.equals(sms.optString(phone))) {
            return rt("0", "验证码错误");
        }
        if (token.isEmpty()) {
            return rt("0", "请重新启动应用后登录");
        }
        sms.remove(phone);
        JSONObject drivers = db.getJSONObject("drivers");
        JSONObject d = drivers.optJSONObject(phone);
        if (d == null) {
            d = newDriver(phone);
            drivers.put(phone, d);
        }
        JSONObject s = db.getJSONObject("sessions").optJSONObject(token);
        if (s == null) {
            s = json("device", q.optString("M1"));
            db.getJSONObject("sessions").put(token, s);
        }
        s.put("driver", phone);
        return rt("1", "登录成功").put("M8", d.getString("fixtoken")).put("M11", "1").put("M12", phone)
                .put("M13", d.optString("name")).put("M14", d.optString("avatar"))
                .put("needcertify", d.optString("needcertify"));
    }

    // ---------------------------------------------------------------- 104 lists

    private JSONObject list(JSONObject q, int f4) throws JSONException {
        if (f4 == 208) {
            JSONArray pics = db.getJSONObject("settings").getJSONArray("carousel");
            JSONArray rows = new JSONArray();
            for (int i = 0; i < pics.length(); i++) {
                rows.put(json("m1", pics.getString(i)));
            }
            return ok(json("returndata", rows, "otherdata", json("type", "", "isnone", "1")))
                    .put("picture", pics.toString());
        }
        JSONObject d = driver(q);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        String cursor;
        if (f4 == 101) {
            cursor = "m13";
            for (JSONObject of : each(db.getJSONArray("offers"))) {
                if (!of.optBoolean("closed") && offerMatches(of, q)) {
                    rows.add(offerRow(of, d));
                }
            }
        } else if (f4 == 102 || f4 == 104) {
            if (d == null) {
                return rt("0", NO_LOGIN);
            }
            cursor = "m11";
            for (JSONObject od : each(db.getJSONArray("orders"))) {
                if (od.optString("driver").equals(d.optString("phone")) && od.optString("closed").isEmpty() == (f4 == 102)) {
                    rows.add(f4 == 102 ? orderRow(od) : historyRow(od));
                }
            }
        } else if (f4 == 103) {
            if (d == null) {
                return rt("0", NO_LOGIN);
            }
            cursor = "m13";
            for (JSONObject qt : each(db.getJSONArray("quotes"))) {
                JSONObject of = offer(qt.optString("offer"));
                if (qt.optString("driver").equals(d.optString("phone")) && of != null) {
                    rows.add(quoteRow(qt, of, false));
                }
            }
        } else {
            return rt("2", "无对应服务");
        }
        return page(rows, cursor, q);
    }

    /** Newest first by the cursor field; "" and "down" give the first page, "up" the page after the cursor. */
    private JSONObject page(List<JSONObject> rows, final String cursor, JSONObject q) throws JSONException {
        Collections.sort(rows, (a, b) -> {
            int c = b.optString(cursor).compareTo(a.optString(cursor));
            return c != 0 ? c : b.optString("m1").compareTo(a.optString("m1"));
        });
        String type = q.optString("searchtype");
        String at = q.optString("searchcreatetime").trim();
        int from = 0;
        if ("up".equals(type) && !at.isEmpty()) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optString(cursor).compareTo(at) < 0) {
                    from = i;
                    break;
                }
            }
        }
        int size = Math.max(1, db.getJSONObject("settings").optInt("pageSize", 8));
        int to = Math.min(rows.size(), from + size);
        JSONArray out = new JSONArray();
        for (int i = from; i < to; i++) {
            out.put(rows.get(i));
        }
        return ok(json("returndata", out, "otherdata",
                json("type", "up".equals(type) ? "up" : ("down".equals(type) ? "down" : ""), "isnone", to >= rows.size() ? "1" : "0")));
    }

    private boolean offerMatches(JSONObject of, JSONObject q) {
        if (!placeMatches(q.optString("beginArea"), of.optString("from"))
                || !placeMatches(q.optString("endArea"), of.optString("to"))) {
            return false;
        }
        String time = q.optString("getGoodsTime").trim();
        if (time.matches("\\d{4}-\\d{2}-\\d{2}") && !of.optString("load").startsWith(time)) {
            return false;
        }
        String car = q.optString("carStyle").trim();
        return !CAR_TYPES.contains(car) || car.equals(of.optString("type"));
    }

    private static boolean placeMatches(String filter, String place) {
        String f = norm(filter);
        if (f.isEmpty() || f.equals("出发地") || f.equals("目的地") || f.equals("所有地区") || f.equals("all")) {
            return true;
        }
        for (String part : place.split("/")) {
            if (norm(part).equals(f)) {
                return true;
            }
        }
        return false;
    }

    private static String norm(String s) {
        s = s.trim();
        for (String suffix : new String[] {"特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "省", "市"}) {
            if (s.length() > suffix.length() && s.endsWith(suffix)) {
                return s.substring(0, s.length() - suffix.length());
            }
        }
        return s;
    }

    // ---------------------------------------------------------------- rows

    private JSONObject offerRow(JSONObject of, JSONObject d) throws JSONException {
        JSONObject qt = d == null ? null : quote(d.optString("phone"), of.optString("id"));
        String loadDate = of.optString("load").substring(0, 10);
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(loadDate));
        return json("m1", of.optString("id"), "m2", place(of.optString("from")), "m3", place(of.optString("to")),
                "m4", of.optString("goods"), "m5", of.optString("volume"), "m6", of.optString("weight"),
                "m7", of.optString("price"), "m8", of.optString("tel"), "m10", qt == null ? "" : qt.optString("price"),
                "m12", of.optString("load"), "m13", of.optString("created"), "m14", of.optString("type"),
                "m17", of.optString("need"), "m18", qt == null ? "0" : "1",
                "m19", days < 0 ? "已过期" : (days == 0 ? "今天装货" : "剩余" + days + "天"),
                "m20", of.optBoolean("closed") ? "2" : (qt == null ? "0" : "1"),
                "m21", of.optString("type"), "m22", of.optString("length"));
    }

    private JSONObject quoteRow(JSONObject qt, JSONObject of, boolean detail) throws JSONException {
        return json("m1", of.optString("id"), "m2", place(of.optString("from")), "m3", place(of.optString("to")),
                "m4", of.optString("goods"), "m5", of.optString("volume"), "m6", of.optString("weight"),
                "m7", of.optString("price"), "m8", of.optString("tel"), "m10", qt.optString("price"),
                "m12", of.optString("load"), "m13", detail ? of.optString("created") : qt.optString("time"),
                "m14", of.optString("type"), "m17", of.optString("need"), "m21", of.optString("type"),
                "m22", of.optString("length"));
    }

    private JSONObject orderRow(JSONObject od) throws JSONException {
        JSONArray reps = od.getJSONArray("reports");
        String last = "";
        String lastTime = "";
        for (JSONObject r : each(reps)) {
            if (r.optString("time").compareTo(lastTime) >= 0) {
                lastTime = r.optString("time");
                last = reportLabel(r.optString("type"));
            }
        }
        return json("m1", od.optString("id"), "m2", od.optString("load"), "m3", place(od.optString("from")),
                "m4", place(od.optString("to")), "m6", od.optString("volume"), "m7", od.optString("weight"),
                "m8", od.optString("customer"), "m10", od.optString("tel"), "m11", od.optString("taken"), "m13", last);
    }

    private JSONObject historyRow(JSONObject od) throws JSONException {
        return json("m1", od.optString("id"), "m2", od.optString("load"), "m3", place(od.optString("from")),
                "m4", place(od.optString("to")), "m6", od.optString("volume"), "m7", od.optString("weight"),
                "m8", od.optString("customer"), "m10", od.optString("tel"), "m11", od.optString("closed"),
                "m12", od.optString("closed"));
    }

    private JSONObject orderDetail(JSONObject od) throws JSONException {
        List<JSONObject> reps = each(od.getJSONArray("reports"));
        Collections.sort(reps, (a, b) -> a.optString("time").compareTo(b.optString("time")));
        JSONArray process = new JSONArray();
        for (JSONObject r : reps) {
            process.put(json("m17", reportLabel(r.optString("type")), "m18", r.optString("time"), "m16", r.optString("text"),
                    "m21", r.optString("loc"), "picArr", r.getJSONArray("pics").toString()));
        }
        return json("m1", od.optString("id"), "m2", place(od.optString("from")), "m3", place(od.optString("to")),
                "m4", od.optString("goods"), "m5", od.optString("need"), "m6", od.optString("remark"),
                "m7", od.optString("price"), "m9", od.optString("reply"), "m12", od.optString("waybill"),
                "m19", od.optString("published"), "m20", od.optString("tel"), "m22", od.optString("load"),
                "m23", od.optString("closed"), "DataDetail", od.getJSONArray("consign").toString(),
                "DataProcess", process.toString());
    }

    // ---------------------------------------------------------------- 105 details

    private JSONObject detail(JSONObject q, int f4) throws JSONException {
        String id = q.optString("M18");
        if (f4 == 201) {
            JSONObject of = offer(id);
            return of == null ? rt("101", "当前单据不存在！") : ok(json("returndata", offerRow(of, driver(q))));
        }
        JSONObject d = driver(q);
        if (d == null) {
            return rt("0", NO_LOGIN);
        }
        String phone = d.optString("phone");
        switch (f4) {
            case 202:
            case 204: {
                JSONObject od = order(phone, id);
                if (od == null || od.optString("closed").isEmpty() != (f4 == 202)) {
                    return rt("101", "当前单据不存在！");
                }
                return ok(json("returndata", orderDetail(od)));
            }
            case 203: {
                JSONObject qt = quote(phone, id);
                JSONObject of = offer(id);
                return qt == null || of == null ? rt("101", "当前单据不存在！") : ok(json("returndata", quoteRow(qt, of, true)));
            }
            case 205:
                return ok(json("returndata", json("m1", phone, "m2", d.optString("name"), "m3", d.optString("avatar"),
                        "m12", d.optString("company"), "m13", d.optString("needcertify"), "m14", d.optString("uploadpicture"))));
            case 206:
                return ok(json("user_name", d.optString("name"), "user_picture", d.optString("avatar")));
            case 207:
                return ok(json("ischedui", d.optString("ischedui"), "returndata", new JSONObject(d.getJSONObject("cert").toString())));
            case 210:
                return rt("1", "").put("returndata", new JSONArray(d.getJSONArray("routes").toString()));
            default:
                return rt("2", "无对应服务");
        }
    }

    // ---------------------------------------------------------------- 109 submits

    private JSONObject submit(JSONObject q, int f4) throws JSONException {
        JSONObject files = q.optJSONObject("uploadFiles");
        if (files == null) {
            files = new JSONObject();
        }
        if (f4 == 307) {
            String who = phoneOf(q);
            for (JSONObject row : each(q.optJSONArray("list"))) {
                db.getJSONArray("locations").put(row.put("driver", who).put("token", q.optString("M7")));
            }
            for (JSONObject row : each(q.optJSONArray("otherlist"))) {
                db.getJSONArray("errorlogs").put(row.put("driver", who).put("token", q.optString("M7")));
            }
            return rt("1", "");
        }
        if (f4 == 308) {
            String content = q.optString("content").trim();
            if (content.isEmpty()) {
                return rt("0", "请输入内容");
            }
            db.getJSONArray("feedback").put(json("driver", phoneOf(q), "content", content, "time", stamp()));
            return rt("1", "感谢您的反馈");
        }
        JSONObject d = driver(q);
        if (d == null) {
            return rt("0", NO_LOGIN);
        }
        String phone = d.optString("phone");
        String id = q.optString("M18");
        switch (f4) {
            case 301: {
                JSONObject of = offer(id);
                if (of == null) {
                    return rt("101", "当前单据不存在！");
                }
                if (of.optBoolean("closed")) {
                    return rt("102", "当前单据已关闭！");
                }
                if (!"0".equals(d.optString("needcertify"))) {
                    return rt("0", "请先完成认证");
                }
                String price = q.optString("price").trim();
                if (!price.matches("\\d+(\\.\\d+)?")) {
                    return rt("0", "请输入正确的价格");
                }
                JSONObject qt = quote(phone, id);
                if (qt == null) {
                    qt = json("driver", phone, "offer", id);
                    db.getJSONArray("quotes").put(qt);
                }
                qt.put("price", price).put("time", stamp()).put("fromtype", q.optString("fromtype"));
                return rt("1", "报价成功");
            }
            case 302: {
                JSONObject od = order(phone, id);
                if (od == null || !od.optString("closed").isEmpty()) {
                    return rt("0", "结案失败");
                }
                od.put("closed", stamp());
                return rt("1", "结案成功");
            }
            case 303: {
                JSONArray quotes = db.getJSONArray("quotes");
                for (int i = 0; i < quotes.length(); i++) {
                    JSONObject qt = quotes.getJSONObject(i);
                    if (qt.optString("driver").equals(phone) && qt.optString("offer").equals(id)) {
                        quotes.remove(i);
                        return rt("1", "删除成功");
                    }
                }
                return rt("0", "删除失败");
            }
            case 304: {
                String type = q.optString("type");
                if (reportLabel(type).equals(type)) {
                    return rt("0", "请选择类型");
                }
                JSONArray target;
                if ("0".equals(id)) {
                    target = d.getJSONArray("reports");
                } else {
                    JSONObject od = order(phone, id);
                    if (od == null || !od.optString("closed").isEmpty()) {
                        return rt("0", "当前单据不存在！");
                    }
                    target = od.getJSONArray("reports");
                }
                JSONArray pics = new JSONArray();
                TreeMap<String, String> sorted = new TreeMap<String, String>();
                for (Iterator<String> it = files.keys(); it.hasNext(); ) {
                    String k = it.next();
                    sorted.put(k, files.getString(k));
                }
                for (String u : sorted.values()) {
                    pics.put(u);
                }
                target.put(json("type", type, "time", stamp(), "text", q.optString("content"),
                        "loc", location(q.optString("longitude"), q.optString("latitude")), "pics", pics,
                        "longitude", q.optString("longitude"), "latitude", q.optString("latitude")));
                return rt("1", "上报成功");
            }
            case 305: {
                String name = q.optString("M12").trim();
                String pic = files.optString("touxiang");
                if (name.isEmpty() && pic.isEmpty()) {
                    return rt("0", "请输入姓名");
                }
                if (!name.isEmpty()) {
                    d.put("name", name);
                }
                if (!pic.isEmpty()) {
                    d.put("avatar", pic);
                }
                return rt("1", "修改成功");
            }
            case 306: {
                if ("1".equals(d.optString("ischedui"))) {
                    return rt("0", "车队司机的认证信息由车队维护");
                }
                String name = q.optString("user_name").trim();
                String plate = q.optString("car_number").trim();
                String type = q.optString("che_xing").trim();
                if (name.isEmpty() || plate.isEmpty() || type.isEmpty()) {
                    return rt("0", "请填写姓名、车型和车牌号");
                }
                JSONObject cert = d.getJSONObject("cert");
                cert.put("m9", name).put("m3", plate).put("m1", type).put("m2", q.optString("che_chang"))
                        .put("m8", q.optString("zai_zhong")).put("m4", q.optString("driver_number"));
                String[][] photos = {{"car_picture", "m5"}, {"driver_number_picture", "m6"}, {"car_number_picture", "m7"}};
                for (String[] p : photos) {
                    if (!files.optString(p[0]).isEmpty()) {
                        cert.put(p[1], files.optString(p[0]));
                    }
                }
                d.put("needcertify", "0");
                if (d.optString("name").isEmpty()) {
                    d.put("name", name);
                }
                return rt("1", "保存成功");
            }
            case 310: {
                String pic = files.optString("picture");
                if (pic.isEmpty()) {
                    return rt("0", "请添加图片");
                }
                d.getJSONArray("pictures").put(pic);
                d.put("uploadpicture", "0");
                return rt("1", "上传成功");
            }
            case 312: {
                JSONArray routes = d.getJSONArray("routes");
                JSONObject r = copy(q, "m1", "m2", "m3", "m4");
                if (r.optString("m1").isEmpty() || r.optString("m3").isEmpty()) {
                    return rt("0", "请输入出发地和目的地");
                }
                if (routes.length() >= 5) {
                    return rt("0", "常用路线最多只能添加5条！");
                }
                for (JSONObject old : each(routes)) {
                    if (copy(old, "m1", "m2", "m3", "m4").toString().equals(r.toString())) {
                        return rt("0", "该路线已存在！");
                    }
                }
                routes.put(r.put("m5", "R" + (++seq)));
                return rt("1", "添加成功");
            }
            case 313: {
                JSONArray routes = d.getJSONArray("routes");
                for (int i = 0; i < routes.length(); i++) {
                    if (routes.getJSONObject(i).optString("m5").equals(q.optString("m1"))) {
                        routes.remove(i);
                        return rt("1", "删除成功");
                    }
                }
                return rt("0", "删除失败");
            }
            default:
                return rt("2", "无对应服务");
        }
    }

    // ---------------------------------------------------------------- 112 messages

    private JSONObject messages(JSONObject q) throws JSONException {
        JSONObject d = driver(q);
        if (d == null) {
            return rt("0", NO_LOGIN);
        }
        JSONArray out = new JSONArray();
        for (JSONObject m : each(d.getJSONArray("messages"))) {
            if (!m.optBoolean("delivered")) {
                m.put("delivered", true);
                out.put(json("content", m.optString("content")));
            }
        }
        return ok(json("returndata", out));
    }

    void addMessage(String phone, String content) throws JSONException {
        synchronized (db) {
            JSONObject d = db.getJSONObject("drivers").optJSONObject(phone);
            if (d == null) {
                throw new IllegalArgumentException("no driver " + phone);
            }
            d.getJSONArray("messages").put(json("content", content, "delivered", false));
        }
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject driver(JSONObject q) {
        JSONObject s = db.optJSONObject("sessions").optJSONObject(q.optString("M7"));
        return s == null ? null : db.optJSONObject("drivers").optJSONObject(s.optString("driver"));
    }

    private String phoneOf(JSONObject q) {
        JSONObject d = driver(q);
        return d == null ? "" : d.optString("phone");
    }

    private String phoneByFixToken(String fix) throws JSONException {
        JSONObject drivers = db.getJSONObject("drivers");
        for (Iterator<String> it = drivers.keys(); it.hasNext(); ) {
            String phone = it.next();
            if (fix.equals(drivers.getJSONObject(phone).optString("fixtoken"))) {
                return phone;
            }
        }
        return "";
    }

    private JSONObject offer(String id) throws JSONException {
        for (JSONObject of : each(db.getJSONArray("offers"))) {
            if (of.optString("id").equals(id)) {
                return of;
            }
        }
        return null;
    }

    private JSONObject quote(String phone, String offerId) throws JSONException {
        for (JSONObject qt : each(db.getJSONArray("quotes"))) {
            if (qt.optString("driver").equals(phone) && qt.optString("offer").equals(offerId)) {
                return qt;
            }
        }
        return null;
    }

    private JSONObject order(String phone, String id) throws JSONException {
        for (JSONObject od : each(db.getJSONArray("orders"))) {
            if (od.optString("driver").equals(phone) && od.optString("id").equals(id)) {
                return od;
            }
        }
        return null;
    }

    private static String reportLabel(String code) {
        for (String[] t : REPORT_TYPES) {
            if (t[0].equals(code)) {
                return t[1];
            }
        }
        return code;
    }

    private static String location(String lng, String lat) {
        try {
            double x = Double.parseDouble(lng);
            double y = Double.parseDouble(lat);
            if (Math.abs(x) > 1e-6 && Math.abs(y) > 1e-6 && Math.abs(x) <= 180 && Math.abs(y) <= 90) {
                return String.format("经度%.5f 纬度%.5f", x, y);
            }
        } catch (NumberFormatException e) {
            // no usable fix
        }
        return "";
    }

    /** "广东省/广州市" is shown as "广东省 广州市"; a municipality or a missing city shows once. */
    private static String place(String p) {
        String[] pc = p.split("/");
        return pc.length < 2 || pc[1].isEmpty() || pc[1].equals(pc[0]) ? pc[0] : pc[0] + " " + pc[1];
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A time stamp strictly later than every one handed out before, so paging cursors never tie. */
    private String stamp() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        lastStamp = now.isAfter(lastStamp) ? now : lastStamp.plusSeconds(1);
        return STAMP.format(lastStamp);
    }

    private String ago(int minutes) {
        return STAMP.format(started.minusMinutes(minutes));
    }

    private static String day(int offset, String at) {
        return MINUTE.format(LocalDate.now().plusDays(offset).atTime(java.time.LocalTime.parse(at)));
    }

    private String url(String name) {
        return name.isEmpty() || name.startsWith("http") ? name : server.fileUrl(name);
    }

    private String hex(int n) {
        StringBuilder b = new StringBuilder();
        while (b.length() < n) {
            b.append(Integer.toHexString(random.nextInt(16)));
        }
        return b.toString();
    }

    static List<JSONObject> each(JSONArray a) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : keys) {
            out.put(k, from.optString(k));
        }
        return out;
    }

    static JSONObject json(Object... kv) throws JSONException {
        JSONObject out = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
        }
        return out;
    }

    static JSONObject rt(String rt, String rs) throws JSONException {
        return json("RT", rt, "RS", rs);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return rt("1", "").put("data", data);
    }
}
