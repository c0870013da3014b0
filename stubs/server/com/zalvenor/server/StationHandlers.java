// Stand-in for the app's backend: the parcel station endpoints (part C), computed from the parcel
// records ("stock") that stock-in (submitNotice) creates.
package com.zalvenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A parcel: num (waybill), mobile, grid (shelf), orderid (pickup number), mark (brand), add_time
 * (stocked in), isget 1 once out with get_time, fakeisget 1 when signed for by the station, isback 1
 * when returned.
 */
class StationHandlers {

    static final long DAY = 24L * 3600 * 1000;
    private final StubServer s;

    private StationHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        StationHandlers x = new StationHandlers(s);
        h.put("submitNotice", x::submitNotice);
        h.put("getStationInfo", x::stationInfo);
        h.put("getStockStatis", x::stockStatis);
        h.put("listStock", x::listStock);
        h.put("listStockStatisByDatezone", x::datezone);
        h.put("doAction", x::doAction);
        h.put("getOut", x::getOut);
        h.put("setTimeout", x::retention);
        h.put("searchStation", x::search);
    }

    static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
    }

    private static String date(JSONObject p, String key) {
        String t = p.getString(key);
        return t == null || t.length() < 10 ? "" : t.substring(0, 10);
    }

    private static boolean in(JSONObject p) {
        return "0".equals(p.getString("isget")) && !"1".equals(p.getString("isback"));
    }

    private List<JSONObject> parcels(Req r, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> t = s.table("stock");
        for (int i = t.size() - 1; i >= 0; i--) {
            JSONObject p = t.get(i);
            if (r.owner().equals(p.getString("user")) && f.test(p)) out.add(p);
        }
        return out;
    }

    /** Stock-in: the scanned parcels (a JSON list of num, grid, orderid, mobile...) become records. */
    private Object submitNotice(Req r) {
        JSONArray send = JSON.parseArray(r.get("send").isEmpty() ? "[]" : r.get("send"));
        if (send.isEmpty()) throw new Reply(-1, "没有需要提交的包裹");
        for (Object o : send) {
            JSONObject b = (JSONObject) o;
            String mobile = b.getString("mobile");
            if (mobile == null || !mobile.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确：" + mobile);
            String num = b.getString("num");
            if (num != null && !num.isEmpty() && !parcels(r, p -> in(p) && num.equals(p.getString("num"))).isEmpty()) {
                throw new Reply(-9999, "单号已入库：" + num);
            }
        }
        JSONObject shipper = s.find("users", "name", r.owner());
        for (Object o : send) {
            JSONObject b = (JSONObject) o;
            JSONObject p = new JSONObject(true);
            p.put("id", s.newId());
            p.put("user", r.owner());
            p.put("num", b.getString("num"));
            p.put("mobile", b.getString("mobile"));
            p.put("grid", b.getString("grid"));
            p.put("orderid", b.getString("orderid"));
            p.put("mark", b.getString("mark"));
            p.put("label", b.getString("label"));
            p.put("daofu", b.getString("daofu") == null ? "0.00" : b.getString("daofu"));
            p.put("shipper_code", shipper.getString("shipper_code"));
            p.put("shipper_name", shipper.getString("shipper_brand"));
            p.put("img", "");
            p.put("shipper_img", "");
            p.put("add_time", StubServer.now());
            p.put("get_time", "");
            p.put("isget", "0");
            p.put("fakeisget", "0");
            p.put("isback", "0");
            p.put("smsstate", r.get("sendType").contains("1") ? "1" : "0");
            p.put("voicestate", r.get("sendType").contains("2") ? "1" : "0");
            p.put("upstate", "1");
            p.put("statenote", "");
            p.put("note", "");
            s.table("stock").add(p);
            JSONObject sms = new JSONObject(true);
            sms.put("id", s.newId());
            sms.put("user", r.owner());
            sms.put("mobiles", p.getString("mobile"));
            sms.put("order_id", p.getString("id"));
            sms.put("content", r.get("content"));
            sms.put("template_id", r.get("templateId"));
            sms.put("status", "1");
            sms.put("add_time", p.getString("add_time"));
            s.table("sms_record").add(sms);
        }
        return "提交成功" + send.size() + "件";
    }

    /** The hub: today's in and out, stock of the last 31 days, failed uploads; the station. */
    private Object stationInfo(Req r) {
        String today = day(0), from = day(30);
        JSONObject statis = new JSONObject(true);
        statis.put("total", parcels(r, p -> today.equals(date(p, "add_time"))).size());
        statis.put("leave", parcels(r, p -> "1".equals(p.getString("isget")) && today.equals(date(p, "get_time"))).size());
        statis.put("stock", parcels(r, p -> in(p) && date(p, "add_time").compareTo(from) >= 0).size());
        statis.put("enterfail", parcels(r, p -> "2".equals(p.getString("upstate"))).size());
        statis.put("getoutfail", parcels(r, p -> "3".equals(p.getString("upstate"))).size());
        JSONObject u = r.user;
        JSONObject station = new JSONObject(true);
        station.put("state", u.getString("station_state") == null ? "0" : u.getString("station_state"));
        station.put("name", u.getString("station_name"));
        int unread = 0;
        for (JSONObject m : s.table("station_msg")) if (r.owner().equals(m.getString("user")) && !"1".equals(m.getString("isread"))) unread++;
        station.put("msg_ver", String.valueOf(unread));
        station.put("is_deposit", u.getString("is_deposit") == null ? "0" : u.getString("is_deposit"));
        station.put("force_deposit", u.getString("force_deposit") == null ? "0" : u.getString("force_deposit"));
        station.put("disabled", u.getString("disabled") == null ? "0" : u.getString("disabled"));
        JSONObject o = new JSONObject(true);
        o.put("statis", statis);
        o.put("station", station);
        return o;
    }

    private Object stockStatis(Req r) {
        String today = day(0), yesterday = day(1), from = day(30);
        JSONObject o = new JSONObject(true);
        o.put("today_num", parcels(r, p -> today.equals(date(p, "add_time"))).size());
        o.put("todayleave_num", parcels(r, p -> "1".equals(p.getString("isget")) && today.equals(date(p, "get_time"))).size());
        o.put("yestoday_num", parcels(r, p -> yesterday.equals(date(p, "add_time"))).size());
        o.put("yestodayleave_num", parcels(r, p -> "1".equals(p.getString("isget")) && yesterday.equals(date(p, "get_time"))).size());
        o.put("stock_num", parcels(r, p -> in(p) && date(p, "add_time").compareTo(from) >= 0).size());
        o.put("all_stock_num", parcels(r, StationHandlers::in).size());
        o.put("back_num", parcels(r, p -> "1".equals(p.getString("isback"))).size());
        return o;
    }

    private static Predicate<JSONObject> state(String flag) {
        if (flag.equals("getout")) return p -> "1".equals(p.getString("isget"));
        if (flag.equals("back")) return p -> "1".equals(p.getString("isback"));
        return StationHandlers::in;
    }

    /** Groups the rows by day ({sdate, count, data}), newest day first. */
    private static JSONArray byDay(List<JSONObject> rows, String timeKey) {
        Map<String, JSONArray> days = new LinkedHashMap<>();
        rows.sort((a, b) -> b.getString(timeKey).compareTo(a.getString(timeKey)));
        for (JSONObject p : rows) days.computeIfAbsent(date(p, timeKey), k -> new JSONArray()).add(p);
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) {
            JSONObject g = new JSONObject(true);
            g.put("sdate", e.getKey());
            g.put("count", e.getValue().size());
            g.put("data", e.getValue());
            out.add(g);
        }
        return out;
    }

    /** One page (20) of the parcels in a state (enter: in stock, getout, back), of one brand if asked. */
    private Object listStock(Req r) {
        String flag = r.get("statusFlag"), mark = r.get("queryMark");
        List<JSONObject> rows = parcels(r, state(flag).and(p -> mark.isEmpty() || mark.equals(p.getString("mark"))));
        String key = flag.equals("getout") ? "get_time" : "add_time";
        rows.sort((a, b) -> b.getString(key).compareTo(a.getString(key)));
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        int size = Endpoints.PAGE_SIZE;
        rows = new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)));
        return byDay(rows, key);
    }

    /** Counts a day for each day of the range (the last 7 days without one): [{sdate, count}]. */
    private Object datezone(Req r) {
        String flag = r.get("flag"), mark = r.get("mark");
        String begin = r.get("beginDate").isEmpty() ? day(6) : r.get("beginDate");
        String end = r.get("endDate").isEmpty() ? day(0) : r.get("endDate");
        String key = flag.equals("getout") ? "get_time" : "add_time";
        JSONArray out = new JSONArray();
        for (int d = 400; d >= 0; d--) {
            String sd = day(d);
            if (sd.compareTo(begin) < 0 || sd.compareTo(end) > 0) continue;
            JSONObject g = new JSONObject(true);
            g.put("sdate", sd);
            g.put("count", parcels(r, p -> sd.equals(date(p, key)) && (mark.isEmpty() || mark.equals(p.getString("mark")))
                    && (!flag.equals("getout") || "1".equals(p.getString("isget")))).size());
            out.add(g);
        }
        return out;
    }

    /** 31 picked up (out), 32 signed for by the station (out), 13 back into stock; id is a comma list. */
    private Object doAction(Req r) {
        String state = r.get("state");
        List<String> ids = Arrays.asList(r.get("id").split(","));
        List<JSONObject> rows = parcels(r, p -> ids.contains(p.getString("id")));
        if (rows.isEmpty()) throw new Reply(-1, "包裹不存在");
        for (JSONObject p : rows) {
            if ((state.equals("31") || state.equals("32")) && !in(p)) throw new Reply(-1, "包裹已出库：" + p.getString("num"));
            if (state.equals("13") && in(p)) throw new Reply(-1, "包裹在库中：" + p.getString("num"));
        }
        for (JSONObject p : rows) {
            if (state.equals("13")) {
                p.put("isget", "0");
                p.put("fakeisget", "0");
                p.put("get_time", "");
            } else if (state.equals("31") || state.equals("32")) {
                p.put("isget", "1");
                p.put("fakeisget", state.equals("32") ? "1" : "0");
                p.put("get_time", StubServer.now());
            } else {
                throw new Reply(-1, "未知操作 " + state);
            }
        }
        return "操作成功";
    }

    /**
     * Scan-out: notice is a waybill number, pickup number (grid + orderid, or orderid) or mobile;
     * notice2 picks one parcel by id. One match goes out (0); several are answered for a choice (3).
     */
    private Object getOut(Req r) {
        String text = r.get("notice"), id = r.get("id").matches("\\d+") ? r.get("id") : r.get("notice2");
        List<JSONObject> rows = parcels(r, p -> in(p) && (id.isEmpty() ? text.equals(p.getString("num"))
                || text.equals(p.getString("mobile")) || text.equals(p.getString("orderid"))
                || text.equals(p.getString("grid") + p.getString("orderid")) : id.equals(p.getString("id"))));
        if (rows.isEmpty()) throw new Reply(-1, "未找到在库包裹：" + (id.isEmpty() ? text : id));
        if (rows.size() > 1) throw new Reply(3, StubServer.array(rows));
        JSONObject p = rows.get(0);
        p.put("isget", "1");
        p.put("get_time", StubServer.now());
        JSONObject o = (JSONObject) p.clone();
        o.put("otherlist", StubServer.array(parcels(r, x -> in(x) && p.getString("mobile").equals(x.getString("mobile")))));
        return o;
    }

    /** Retained parcels: in stock for statusType days or more (99: over 5 days). */
    private Object retention(Req r) {
        int days = r.get("statusType").matches("\\d+") ? Integer.parseInt(r.get("statusType")) : 1;
        if (days == 99) days = 6;
        String last = day(days);
        List<JSONObject> rows = parcels(r, p -> in(p) && date(p, "add_time").compareTo(last) <= 0);
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            JSONObject o = (JSONObject) p.clone();
            o.put("enter", p.getString("add_time"));
            o.put("getout", p.getString("get_time"));
            out.add(o);
        }
        return out;
    }

    /** Search by num, mobile, likemobile (the last four digits) or orderid; grouped by day. */
    private Object search(Req r) {
        String type = r.get("searchType"), k = r.get("keyword");
        List<JSONObject> rows = parcels(r, p -> {
            String m = p.getString("mobile") == null ? "" : p.getString("mobile");
            if (type.equals("num")) return k.equals(p.getString("num"));
            if (type.equals("likemobile")) return m.endsWith(k);
            if (type.equals("orderid")) return k.equals(p.getString("orderid")) || k.equals(p.getString("grid") + p.getString("orderid"));
            return k.equals(m);
        });
        return byDay(rows, "add_time");
    }
}
