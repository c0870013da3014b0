// Stand-in for the app's backend: the parcel station endpoints, computed from the parcel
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
        h.put("uploadList", x::uploadList);
        h.put("queryUploadDetail", x::uploadDetail);
        h.put("reupload", x::reupload);
        h.put("getExpressByNum", x::byNum);
        h.put("sendUrgingNotice", x::urge);
        h.put("resendNotice", x::resend);
        h.put("movePackage", x::move);
        h.put("chooseMovePackage", x::chooseMove);
        h.put("updateMovePackage", x::updateMove);
        h.put("deleteMovePackage", x::deleteMove);
        h.put("getExpressInfo", x::info);
        h.put("exceptionSearch", x::exceptionSearch);
        h.put("addException", x::addException);
        h.put("editException", x::editException);
        h.put("deleteException", x::deleteException);
        h.put("setNotifyState", x::notices);
        h.put("editExpress", x::editExpress);
        h.put("queryDelivery", x::delivery);
        h.put("getBindList", x::bindList);
        h.put("requestCpointCode", x::cpointCode);
        h.put("addSkdige", x::addBind);
        h.put("getStartOrderId", x::startOrderId);
        h.put("createTask", x::createTask);
        h.put("submitEntry", x::submitEntry);
        h.put("getCpointIndex", x::cpointIndex);
        h.put("getCollectionRecords", x::collectionRecords);
        h.put("checkStation", x::station);
        h.put("getPoststationIndex", x::station);
        h.put("getScanList", x::scanList);
        h.put("queryOneByOne", x::oneByOne);
        h.put("reportError", x::reportError);
        h.put("getStationList", x::stationList);
        h.put("saveDefaultMan", x::pickupNames);
        h.put("queryClientB", x::clientB);
        h.put("queryClientBDetail", x::clientBDetail);
    }

    static String day(long daysAgo) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * DAY));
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
            p.put("upstate", p.getString("num") == null || p.getString("num").isEmpty() ? "2" : "1");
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
        statis.put("total", parcels(r, p -> today.equals(StubServer.date(p, "add_time"))).size());
        statis.put("leave", parcels(r, p -> "1".equals(p.getString("isget")) && today.equals(StubServer.date(p, "get_time"))).size());
        statis.put("stock", parcels(r, p -> in(p) && StubServer.date(p, "add_time").compareTo(from) >= 0).size());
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
        ShopHandlers.profile(s, o, station.getString("state"), u);
        return o;
    }

    private Object stockStatis(Req r) {
        String today = day(0), yesterday = day(1), from = day(30);
        JSONObject o = new JSONObject(true);
        o.put("today_num", parcels(r, p -> today.equals(StubServer.date(p, "add_time"))).size());
        o.put("todayleave_num", parcels(r, p -> "1".equals(p.getString("isget")) && today.equals(StubServer.date(p, "get_time"))).size());
        o.put("yestoday_num", parcels(r, p -> yesterday.equals(StubServer.date(p, "add_time"))).size());
        o.put("yestodayleave_num", parcels(r, p -> "1".equals(p.getString("isget")) && yesterday.equals(StubServer.date(p, "get_time"))).size());
        o.put("stock_num", parcels(r, p -> in(p) && StubServer.date(p, "add_time").compareTo(from) >= 0).size());
        o.put("all_stock_num", parcels(r, StationHandlers::in).size());
        o.put("back_num", parcels(r, p -> "1".equals(p.getString("isback"))).size());
        return o;
    }

    private static Predicate<JSONObject> state(String flag) {
        if (flag.equals("getout")) return p -> "1".equals(p.getString("isget"));
        if (flag.equals("back")) return p -> "1".equals(p.getString("isback"));
        return StationHandlers::in;
    }

    /** Groups the rows by day ({sdate, count, data}), newest first (the later record of one second first). */
    private static JSONArray byDay(List<JSONObject> rows, String timeKey) {
        Map<String, JSONArray> days = new LinkedHashMap<>();
        rows.sort((a, b) -> b.getString(timeKey).equals(a.getString(timeKey)) ? b.getIntValue("id") - a.getIntValue("id")
                : b.getString(timeKey).compareTo(a.getString(timeKey)));
        for (JSONObject p : rows) days.computeIfAbsent(StubServer.date(p, timeKey), k -> new JSONArray()).add(p);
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

    /**
     * One page (20) of the parcels in a state (enter: in stock, getout, back), narrowed by queryMark:
     * a waybill number, brand, pickup number or the mobile's last digits.
     */
    private Object listStock(Req r) {
        String flag = r.get("statusFlag"), k = r.get("queryMark");
        List<JSONObject> rows = parcels(r, state(flag).and(p -> k.isEmpty() || k.equals(p.getString("num")) || k.equals(p.getString("mark"))
                || String.valueOf(p.getString("mobile")).endsWith(k) || k.equals(p.getString("grid") + p.getString("orderid"))));
        String key = flag.equals("getout") ? "get_time" : "add_time";
        rows.sort((a, b) -> b.getString(key).compareTo(a.getString(key)));
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        int size = Endpoints.PAGE_SIZE;
        rows = new ArrayList<>(StubServer.page(rows, page, size));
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
            g.put("count", parcels(r, p -> sd.equals(StubServer.date(p, key)) && (mark.isEmpty() || mark.equals(p.getString("mark")))
                    && (!flag.equals("getout") || "1".equals(p.getString("isget")))).size());
            out.add(g);
        }
        return out;
    }

    /** 31 picked up (out), 32 signed for by the station (out), 13 back into stock, 23 signing undone; id is a comma list. */
    private Object doAction(Req r) {
        String state = r.get("state");
        List<String> ids = Arrays.asList(r.get("id").split(","));
        List<JSONObject> rows = parcels(r, p -> ids.contains(p.getString("id")));
        if (rows.isEmpty()) throw new Reply(-1, "包裹不存在");
        for (JSONObject p : rows) {
            if ((state.equals("31") || state.equals("32")) && !in(p)) throw new Reply(-1, "包裹已出库：" + p.getString("num"));
            if (state.equals("13") && in(p)) throw new Reply(-1, "包裹在库中：" + p.getString("num"));
            if (state.equals("23") && !"1".equals(p.getString("fakeisget"))) throw new Reply(-1, "包裹未代签：" + p.getString("num"));
        }
        for (JSONObject p : rows) {
            if (state.equals("13") || state.equals("23")) {
                p.put("isget", "0");
                p.put("fakeisget", "0");
                p.put("get_time", "");
            } else if (state.equals("31") || state.equals("32")) {
                p.put("isget", "1");
                p.put("fakeisget", state.equals("32") ? "1" : "0");
                p.put("get_time", StubServer.now());
                if (p.getString("num") == null || p.getString("num").isEmpty()) p.put("upstate", "3");
                // state2 names who picked up (batch pickup), else it repeats the state
                String picker = r.get("state2").trim();
                if (!picker.isEmpty() && !picker.equals(state)) {
                    p.put("picker", picker);
                    r.p.put("mob", p.getString("mobile"));
                    r.p.put("name", picker);
                    pickupNames(r);
                }
            } else {
                throw new Reply(-1, "未知操作 " + state);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("msg", (state.equals("13") || state.equals("23") ? "已重新入库" : state.equals("32") ? "已代签" : "已出库") + rows.size() + "件");
        o.put("count", rows.size());
        return o;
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
        if (p.getString("num") == null || p.getString("num").isEmpty()) p.put("upstate", "3");
        JSONObject o = (JSONObject) p.clone();
        o.put("otherlist", StubServer.array(parcels(r, x -> in(x) && p.getString("mobile").equals(x.getString("mobile")))));
        return o;
    }

    /** Retained parcels: in stock for statusType days or more (99: over 5 days). */
    private Object retention(Req r) {
        int days = r.get("statusType").matches("\\d+") ? Integer.parseInt(r.get("statusType")) : 1;
        if (days == 99) days = 6;
        String last = day(days);
        List<JSONObject> rows = parcels(r, p -> in(p) && StubServer.date(p, "add_time").compareTo(last) <= 0);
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

    /**
     * The uploads of a tab (p2 / flag: 1 all, 2 stocked in, 3 stock-in failed, 4 out failed): the
     * parcels whose upload state matches. A parcel without a waybill number can't be registered
     * with its brand, so its stock-in (upstate 2) or its out (upstate 3) upload fails.
     */
    private static Predicate<JSONObject> tab(String flag) {
        switch (flag) {
            case "2": return p -> "1".equals(p.getString("upstate"));
            case "3": return p -> "2".equals(p.getString("upstate"));
            case "4": return p -> "3".equals(p.getString("upstate"));
            default: return p -> true;
        }
    }

    private static String mark(JSONObject p) {
        return p.getString("mark") == null ? "" : p.getString("mark");
    }

    /** Per day, one entry a brand: [{sdate, data:[{sdate, mark, type, count, shipper_name, img, note}]}]. */
    private Object uploadList(Req r) {
        String flag = r.get("p2");
        JSONArray out = new JSONArray();
        for (Object g : byDay(parcels(r, tab(flag)), "add_time")) {
            JSONObject day = (JSONObject) g;
            Map<String, JSONObject> brands = new LinkedHashMap<>();
            for (Object o : day.getJSONArray("data")) {
                JSONObject p = (JSONObject) o;
                JSONObject b = brands.computeIfAbsent(mark(p), k -> {
                    JSONObject n = new JSONObject(true);
                    n.put("sdate", day.getString("sdate"));
                    n.put("mark", k);
                    n.put("type", flag);
                    n.put("count", 0);
                    n.put("shipper_name", p.getString("shipper_name"));
                    n.put("img", p.getString("shipper_img"));
                    n.put("note", flag.equals("3") ? "录单失败" : flag.equals("4") ? "出库失败" : "");
                    return n;
                });
                b.put("count", b.getIntValue("count") + 1);
            }
            JSONObject o = new JSONObject(true);
            o.put("sdate", day.getString("sdate"));
            o.put("data", new JSONArray(new ArrayList<Object>(brands.values())));
            out.add(o);
        }
        return out;
    }

    private List<JSONObject> group(Req r) {
        String mark = r.get("mark"), sdata = r.get("sdata");
        return parcels(r, tab(r.get("flag")).and(p -> mark.equals(mark(p)) && sdata.equals(StubServer.date(p, "add_time"))));
    }

    /** The parcels of one upload entry; reuplist 1 where they failed. */
    private Object uploadDetail(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("reuplist", r.get("flag").equals("3") || r.get("flag").equals("4") ? "1" : "0");
        o.put("data", StubServer.array(group(r)));
        return o;
    }

    /** Uploads the failed parcels of one entry again: each needs its waybill number. */
    private Object reupload(Req r) {
        List<JSONObject> rows = group(r);
        if (rows.isEmpty()) throw new Reply(-1, "没有需要重新上传的单号");
        for (JSONObject p : rows) {
            if (p.getString("num") == null || p.getString("num").isEmpty()) throw new Reply(-1, "编号" + p.getString("grid") + p.getString("orderid") + "缺少单号，无法上传");
        }
        for (JSONObject p : rows) p.put("upstate", "1");
        return "重新上传成功" + rows.size() + "件";
    }

    /** The in-stock parcels of one waybill number, with their brand's name as markname. */
    private Object byNum(Req r) {
        String num = r.get("orderId");
        List<JSONObject> rows = parcels(r, p -> in(p) && num.equals(p.getString("num")));
        if (rows.isEmpty()) throw new Reply(-1, "未找到在库包裹：" + num);
        JSONArray out = new JSONArray();
        for (JSONObject p : rows) {
            JSONObject o = (JSONObject) p.clone();
            o.put("markname", p.getString("shipper_name"));
            out.add(o);
        }
        return out;
    }

    /** A notice to each in-stock parcel of the list ({uid, mobile, ...}): one sms_record each. */
    private Object notice(Req r, String list, String content, String templateId) {
        JSONArray items = JSON.parseArray(list.isEmpty() ? "[]" : list);
        if (items.isEmpty()) throw new Reply(-1, "没有需要通知的包裹");
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : items) {
            String uid = ((JSONObject) o).getString("uid");
            List<JSONObject> one = parcels(r, p -> p.getString("id").equals(uid));
            if (one.isEmpty() || !in(one.get(0))) throw new Reply(-1, "包裹不在库：" + ((JSONObject) o).getString("num"));
            rows.add(one.get(0));
        }
        for (JSONObject p : rows) {
            p.put("notices", p.getIntValue("notices") + 1);
            JSONObject sms = new JSONObject(true);
            sms.put("id", s.newId());
            sms.put("user", r.owner());
            sms.put("mobiles", p.getString("mobile"));
            sms.put("order_id", p.getString("id"));
            sms.put("content", content);
            sms.put("template_id", templateId);
            sms.put("status", "1");
            sms.put("add_time", StubServer.now());
            s.table("sms_record").add(sms);
        }
        return "提交成功" + rows.size() + "条";
    }

    private Object urge(Req r) {
        return notice(r, r.get("list"), r.get("p6"), r.get("templateId"));
    }

    private Object resend(Req r) {
        return notice(r, r.get("jsonResend"), r.get("templateContent"), r.get("templateId"));
    }

    private static JSONObject moveRow(JSONObject p, String oldPos) {
        JSONObject d = new JSONObject(true);
        d.put("id", p.getString("id"));
        d.put("mobile", p.getString("mobile"));
        d.put("num", p.getString("num"));
        d.put("add_time", p.getString("add_time"));
        d.put("shipper_name", p.getString("shipper_name"));
        d.put("gridorderid", oldPos);
        d.put("neworderid", p.getString("grid") + p.getString("orderid"));
        return d;
    }

    /** Gives the parcel the pickup number nextId; the move is kept so that it can be undone. */
    private JSONObject moveTo(Req r, JSONObject p, String nextId) {
        if (!nextId.matches("\\d+")) throw new Reply(-1, "请输入正确的新编号");
        if (!parcels(r, x -> in(x) && x != p && nextId.equals(x.getString("orderid")) && String.valueOf(x.getString("grid")).equals(String.valueOf(p.getString("grid")))).isEmpty()) {
            throw new Reply(-1, "编号" + p.getString("grid") + nextId + "已被占用");
        }
        String oldPos = p.getString("grid") + p.getString("orderid");
        JSONObject m = new JSONObject(true);
        m.put("id", s.newId());
        m.put("user", r.owner());
        m.put("parcel_id", p.getString("id"));
        m.put("old_orderid", p.getString("orderid"));
        m.put("add_time", StubServer.now());
        s.table("move_package").add(m);
        p.put("orderid", nextId);
        JSONObject o = new JSONObject(true);
        o.put("tcount", 1);
        o.put("data", moveRow(p, oldPos));
        o.put("neworderid", String.valueOf(Integer.parseInt(nextId) + 1));
        o.put("voice", "");
        return o;
    }

    /** Moves the in-stock parcel of a waybill number (or mobile); several matches are answered for a choice. */
    private Object move(Req r) {
        String key = r.get("orderId");
        if (key.isEmpty()) throw new Reply(-1, "请输入运单号");
        List<JSONObject> rows = parcels(r, p -> in(p) && (key.equals(p.getString("num")) || key.equals(p.getString("mobile"))));
        if (rows.isEmpty()) throw new Reply(-1, "未找到在库包裹：" + key);
        if (rows.size() == 1) return moveTo(r, rows.get(0), r.get("nextId"));
        JSONArray data = new JSONArray();
        for (JSONObject p : rows) data.add(moveRow(p, p.getString("grid") + p.getString("orderid")));
        JSONObject o = new JSONObject(true);
        o.put("tcount", rows.size());
        o.put("data", data);
        o.put("voice", "");
        return o;
    }

    private JSONObject parcel(Req r, String id) {
        List<JSONObject> rows = parcels(r, p -> p.getString("id").equals(id));
        if (rows.isEmpty()) throw new Reply(-1, "包裹不存在");
        return rows.get(0);
    }

    private Object chooseMove(Req r) {
        return moveTo(r, parcel(r, r.get("old_id")), r.get("nextId"));
    }

    /** Changes the moved parcel's pickup number and/or mobile (empty: unchanged). */
    private Object updateMove(Req r) {
        JSONObject p = parcel(r, r.get("moveId"));
        String phone = r.get("phone"), orderId = r.get("orderId");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确");
        if (!orderId.isEmpty()) moveTo(r, p, orderId);
        if (!phone.isEmpty()) p.put("mobile", phone);
        JSONObject o = new JSONObject(true);
        o.put("orderid", p.getString("grid") + p.getString("orderid"));
        o.put("mob", p.getString("mobile"));
        return o;
    }

    /** Undoes the parcel's last move: its pickup number goes back. */
    private Object deleteMove(Req r) {
        JSONObject p = parcel(r, r.get("id"));
        List<JSONObject> moves = s.table("move_package");
        for (int i = moves.size() - 1; i >= 0; i--) {
            if (p.getString("id").equals(moves.get(i).getString("parcel_id"))) {
                p.put("orderid", moves.get(i).getString("old_orderid"));
                moves.remove(i);
                return "删除成功";
            }
        }
        throw new Reply(-1, "没有可撤销的移库记录");
    }

    private static JSONObject op(String time, String note) {
        JSONObject o = new JSONObject(true);
        o.put("add_time", time);
        o.put("op_time", time);
        o.put("opnote", note);
        o.put("opuser", "");
        o.put("upnote", "");
        o.put("pic", "");
        return o;
    }

    /** A parcel with its brand name and its history (stocked in, notices, out) as oplist. */
    private Object info(Req r) {
        JSONObject p = parcel(r, r.get("id"));
        JSONObject o = (JSONObject) p.clone();
        o.put("markname", p.getString("shipper_name"));
        o.put("disabled", "0");
        JSONArray ops = new JSONArray();
        ops.add(op(p.getString("add_time"), "入库"));
        for (JSONObject m : s.table("sms_record")) {
            if (p.getString("id").equals(m.getString("order_id"))) ops.add(op(m.getString("add_time"), "通知：" + m.getString("content")));
        }
        if ("1".equals(p.getString("isget"))) ops.add(op(p.getString("get_time"), "1".equals(p.getString("isback")) ? "退转：" + p.getString("statenote") : "出库"));
        o.put("oplist", ops);
        return o;
    }

    private JSONArray reasons(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject e : s.table("exception")) if (r.owner().equals(e.getString("user"))) out.add(e);
        return out;
    }

    /** The in-stock parcel (by id, or by number / mobile / pickup number) with the exception reasons. */
    private Object exceptionSearch(Req r) {
        String id = r.get("id"), text = r.get("text");
        List<JSONObject> rows = parcels(r, p -> in(p) && (!id.isEmpty() ? id.equals(p.getString("id")) : text.equals(p.getString("num"))
                || text.equals(p.getString("mobile")) || text.equals(p.getString("grid") + p.getString("orderid"))));
        if (rows.isEmpty()) throw new Reply(-1, "未找到在库包裹：" + (id.isEmpty() ? text : id));
        if (rows.size() > 1) {
            JSONArray out = new JSONArray();
            for (JSONObject p : rows) {
                JSONObject o = (JSONObject) p.clone();
                o.put("markname", p.getString("shipper_name"));
                out.add(o);
            }
            throw new Reply(3, out);
        }
        JSONObject o = (JSONObject) rows.get(0).clone();
        o.put("markname", o.getString("shipper_name"));
        o.put("disabled", "0");
        o.put("execptionlist", reasons(r));
        return o;
    }

    private Object addException(Req r) {
        String name = r.get("name").trim();
        if (name.isEmpty()) throw new Reply(-1, "请输入原因");
        for (Object e : reasons(r)) if (name.equals(((JSONObject) e).getString("name"))) throw new Reply(-1, "该原因已存在");
        JSONObject e = new JSONObject(true);
        e.put("id", s.newId());
        e.put("user", r.owner());
        e.put("name", name);
        e.put("label", "1");
        s.table("exception").add(e);
        return e;
    }

    private Object deleteException(Req r) {
        if (!s.table("exception").removeIf(e -> r.owner().equals(e.getString("user")) && r.get("id").equals(e.getString("id")))) {
            throw new Reply(-1, "记录不存在");
        }
        return "删除成功";
    }

    /** The parcel leaves as returned / transferred (退转) with the reason as its note. */
    private Object editException(Req r) {
        JSONObject p = parcel(r, r.get("id"));
        if (!in(p)) throw new Reply(-1, "包裹已出库：" + p.getString("num"));
        if (r.get("name").isEmpty()) throw new Reply(-1, "请选择异常原因");
        p.put("isget", "1");
        p.put("isback", "1");
        p.put("get_time", StubServer.now());
        p.put("statenote", r.get("name"));
        JSONObject o = (JSONObject) p.clone();
        o.put("otherlist", StubServer.array(parcels(r, x -> in(x) && p.getString("mobile").equals(x.getString("mobile")))));
        return o;
    }

    /** The notices sent for one parcel (uid), with the parcel. */
    private Object notices(Req r) {
        JSONObject p = parcel(r, r.get("uid"));
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"grid", "orderid", "mobile", "num", "daofu"}) o.put(k, p.getString(k));
        JSONArray data = new JSONArray();
        for (JSONObject m : s.table("sms_record")) {
            if (!p.getString("id").equals(m.getString("order_id"))) continue;
            JSONObject n = new JSONObject(true);
            n.put("add_time", m.getString("add_time"));
            n.put("content", m.getString("content"));
            n.put("status", m.getString("status"));
            n.put("type", "1");
            n.put("title", "短信通知 " + m.getString("mobiles"));
            data.add(n);
        }
        o.put("data", data);
        return o;
    }

    /** Corrects a parcel's mobile and/or brand (empty: unchanged). */
    private Object editExpress(Req r) {
        JSONObject p = parcel(r, r.get("recordId"));
        String phone = r.get("phone"), mark = r.get("mark");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确");
        if (phone.isEmpty() && mark.isEmpty()) throw new Reply(-1, "没有需要修改的信息");
        if (!phone.isEmpty()) p.put("mobile", phone);
        if (!mark.isEmpty()) p.put("mark", mark);
        return "修改成功";
    }

    /**
     * Parcel management: the parcels stocked in on sData (or in the last tz days) in a state
     * (3 in stock, 1 picked up, 2 signed for by the station, 5 returned), narrowed by pickup number,
     * mobile (its last digits when fuzzySearch) or waybill number; with the window's counts.
     */
    private Object delivery(Req r) {
        String sData = r.get("sData"), tz = r.get("tz");
        String from = tz.matches("\\d+") ? day(Math.max(0, Integer.parseInt(tz) - 1)) : "";
        Predicate<JSONObject> window = p -> sData.isEmpty() ? StubServer.date(p, "add_time").compareTo(from) >= 0 : sData.equals(StubServer.date(p, "add_time"));
        Predicate<JSONObject> got = p -> "1".equals(p.getString("isget")) && !"1".equals(p.getString("fakeisget")) && !"1".equals(p.getString("isback"));
        Predicate<JSONObject> fake = p -> "1".equals(p.getString("fakeisget"));
        Predicate<JSONObject> back = p -> "1".equals(p.getString("isback"));
        Predicate<JSONObject> st;
        switch (r.get("stateFlag")) {
            case "1": st = got; break;
            case "2": st = fake; break;
            case "5": st = back; break;
            default: st = StationHandlers::in; break;
        }
        String code = r.get("codeQuery"), phone = r.get("phoneQuery"), num = r.get("orderIdQuery"), err = r.get("errDesc");
        boolean fuzzy = "true".equals(r.get("fuzzySearch"));
        List<JSONObject> rows = parcels(r, window.and(st).and(p -> (code.isEmpty() || code.equals(p.getString("orderid")) || code.equals(p.getString("grid") + p.getString("orderid")))
                && (phone.isEmpty() || (fuzzy ? String.valueOf(p.getString("mobile")).endsWith(phone) : phone.equals(p.getString("mobile"))))
                && (num.isEmpty() || num.equals(p.getString("num"))) && (err.isEmpty() || err.equals(p.getString("statenote")))));
        int page = r.get("pageFlag").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageFlag"))) : 1;
        int size = Endpoints.PAGE_SIZE;
        JSONArray data = new JSONArray();
        for (JSONObject p : StubServer.page(rows, page, size)) {
            JSONObject o = (JSONObject) p.clone();
            o.put("markname", p.getString("shipper_name"));
            o.put("flag", r.get("stateFlag"));
            o.put("disable", "0");
            o.put("man", "");
            o.put("defman", "");
            o.put("doerrorstate", p.getString("statenote") == null || p.getString("statenote").isEmpty() ? "0" : "1");
            o.put("pos", p.getString("grid") + p.getString("orderid"));
            for (String k : new String[]{"posdesc", "reply_con", "reply_time", "pic", "mclassn"}) o.put(k, "");
            data.add(o);
        }
        JSONObject count = new JSONObject(true);
        count.put("total_num", parcels(r, window).size());
        count.put("get_num", parcels(r, window.and(got)).size());
        count.put("fake_num", parcels(r, window.and(fake)).size());
        count.put("no_num", parcels(r, window.and(StationHandlers::in)).size());
        JSONObject o = new JSONObject(true);
        o.put("count", count);
        o.put("data", data);
        return o;
    }

    // ---- collection point (代收): couriers' accounts bound to the station, entry tasks, entries

    private List<JSONObject> mine(String table, Predicate<JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s.table(table)) if (f.test(x)) out.add(x);
        return out;
    }

    /**
     * The bound courier accounts; with a phone, those of that account, or (code 1) the courier
     * account itself when it exists but isn't bound yet.
     */
    private Object bindList(Req r) {
        String phone = r.get("phone").replaceAll("\\s", "");
        List<JSONObject> binds = mine("bind", b -> r.owner().equals(b.getString("user")) && (phone.isEmpty() || phone.equals(b.getString("user_name"))));
        if (!binds.isEmpty() || phone.isEmpty()) return StubServer.array(binds);
        JSONObject courier = s.find("couriers", "name", phone);
        if (courier == null) throw new Reply(-1, "该账号不存在：" + phone);
        throw new Reply(1, courier);
    }

    /** A verification code for binding the courier account (kept in verify_codes as the account's SMS). */
    private Object cpointCode(Req r) {
        String phone = r.get("phone").replaceAll("\\s", "");
        if (s.find("couriers", "name", phone) == null) throw new Reply(-1, "该账号不存在：" + phone);
        s.table("verify_codes").removeIf(c -> phone.equals(c.getString("mobile")));
        JSONObject c = new JSONObject(true);
        c.put("mobile", phone);
        c.put("code", String.format("%06d", (int) (Math.random() * 1000000)));
        c.put("type", r.get("type"));
        c.put("add_time", StubServer.now());
        s.table("verify_codes").add(c);
        return "验证码已发送";
    }

    /** Binds the courier account with the code it received. */
    private Object addBind(Req r) {
        String account = r.get("accountName").replaceAll("\\s", "");
        JSONObject c = s.find("verify_codes", "mobile", account);
        if (c == null || !c.getString("code").equals(r.get("code"))) throw new Reply(-1, "验证码错误");
        s.table("verify_codes").remove(c);
        JSONObject courier = s.find("couriers", "name", account);
        JSONObject b = new JSONObject(true);
        b.put("id", s.newId());
        b.put("user", r.owner());
        b.put("user_id", courier.getString("id"));
        b.put("user_name", account);
        b.put("realname", courier.getString("realname"));
        b.put("shipper_code", courier.getString("shipper_code"));
        b.put("shipper_name", courier.getString("shipper_name"));
        b.put("add_time", StubServer.now());
        s.table("bind").add(b);
        return b;
    }

    private JSONObject bind(Req r, String id) {
        for (JSONObject b : s.table("bind")) if (r.owner().equals(b.getString("user")) && id.equals(b.getString("id"))) return b;
        throw new Reply(-1, "请选择快递员");
    }

    /** The first free position number for a courier's next task: after the last task's range. */
    private Object startOrderId(Req r) {
        int next = 1;
        for (JSONObject t : s.table("task")) {
            if (r.owner().equals(t.getString("user"))) next = Math.max(next, t.getIntValue("start") + t.getIntValue("num"));
        }
        JSONObject o = new JSONObject(true);
        o.put("orderid", String.valueOf(next));
        return o;
    }

    private Object createTask(Req r) {
        JSONObject b = bind(r, r.get("bindId"));
        if (!r.get("startNumber").matches("\\d+") || !r.get("count").matches("[1-9]\\d*")) throw new Reply(-1, "请添加至少1个任务数量");
        JSONObject t = new JSONObject(true);
        t.put("id", s.newId());
        t.put("taskid", t.getString("id"));
        t.put("user", r.owner());
        t.put("bind_id", b.getString("id"));
        t.put("shipper_code", b.getString("shipper_code"));
        t.put("shipper_name", b.getString("shipper_name"));
        t.put("realname", b.getString("realname"));
        t.put("start", Integer.parseInt(r.get("startNumber")));
        t.put("num", Integer.parseInt(r.get("count")));
        t.put("leavenum", Integer.parseInt(r.get("count")));
        t.put("content", r.get("templateContent"));
        t.put("img", "");
        t.put("add_time", StubServer.now());
        s.table("task").add(t);
        return t;
    }

    /** One parcel of a task: the next position number of its range goes to it. */
    private Object submitEntry(Req r) {
        JSONObject t = null;
        for (JSONObject x : s.table("task")) if (r.owner().equals(x.getString("user")) && r.get("taskId").equals(x.getString("taskid"))) t = x;
        if (t == null) throw new Reply(-1, "任务不存在");
        if (t.getIntValue("leavenum") <= 0) throw new Reply(-1, "本次任务已录满");
        String num = r.get("orderNumber"), phone = r.get("phoneNumber");
        if (num.isEmpty()) throw new Reply(-1, "单号不能为空！");
        if (!phone.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确");
        for (JSONObject e : s.table("collection")) {
            if (r.owner().equals(e.getString("user")) && num.equals(e.getString("num"))) throw new Reply(-1, "单号已录入：" + num);
        }
        int index = t.getIntValue("start") + t.getIntValue("num") - t.getIntValue("leavenum");
        JSONObject e = new JSONObject(true);
        e.put("id", s.newId());
        e.put("user", r.owner());
        e.put("taskid", t.getString("taskid"));
        e.put("num", num);
        e.put("mobile", phone);
        e.put("grid", "");
        e.put("orderid", String.valueOf(index));
        e.put("markname", t.getString("shipper_name"));
        e.put("skdigename", t.getString("realname"));
        e.put("skdigemobile", bind(r, t.getString("bind_id")).getString("user_name"));
        e.put("daofu", "0.00");
        e.put("get_time", "");
        e.put("add_time", StubServer.now());
        s.table("collection").add(e);
        t.put("leavenum", t.getIntValue("leavenum") - 1);
        JSONObject o = (JSONObject) e.clone();
        o.put("leavenum", String.valueOf(t.getIntValue("leavenum")));
        o.put("totalnum", String.valueOf(t.getIntValue("num")));
        return o;
    }

    private List<JSONObject> entries(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : s.table("collection")) if (r.owner().equals(e.getString("user"))) out.add(e);
        return out;
    }

    /** Today's entries, those still to enter in today's tasks, this month's; and the tasks. */
    private Object cpointIndex(Req r) {
        String today = day(0), month = today.substring(0, 7);
        int total = 0, monthly = 0, leave = 0;
        for (JSONObject e : entries(r)) {
            if (today.equals(StubServer.date(e, "add_time"))) total++;
            if (StubServer.date(e, "add_time").startsWith(month)) monthly++;
        }
        JSONArray tasks = new JSONArray();
        List<JSONObject> t = s.table("task");
        for (int i = t.size() - 1; i >= 0; i--) {
            if (!r.owner().equals(t.get(i).getString("user"))) continue;
            tasks.add(t.get(i));
            if (today.equals(StubServer.date(t.get(i), "add_time"))) leave += t.get(i).getIntValue("leavenum");
        }
        JSONObject statis = new JSONObject(true);
        statis.put("today_total", total);
        statis.put("today_leave", leave);
        statis.put("today_get", total);
        statis.put("month", monthly);
        JSONObject o = new JSONObject(true);
        o.put("statis", statis);
        o.put("task", tasks);
        return o;
    }

    /** The entries, newest first, of a courier's brand (expressMark) and 20 a page: {count, data}. */
    private Object collectionRecords(Req r) {
        String mark = r.get("expressMark");
        List<JSONObject> rows = entries(r);
        java.util.Collections.reverse(rows);
        rows.removeIf(e -> !mark.isEmpty() && !mark.equals(e.getString("markname")));
        int page = r.get("pageNum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageNum"))) : 1;
        JSONObject o = new JSONObject(true);
        o.put("count", rows.size());
        o.put("data", StubServer.array(StubServer.page(rows, page, 20)));
        return o;
    }

    /**
     * The station's own data for its opening / certification page, with the towns of its district;
     * code 1 while the courier has no real-name authentication (isreal 0: none, 3: refused).
     */
    private Object station(Req r) {
        String real = r.user.getString("isreal");
        if (real == null || "0".equals(real) || "3".equals(real)) throw new Reply(1, "开通驿站需要实名认证");
        JSONObject o = new JSONObject(true);
        ShopHandlers.profile(s, o, r.user.getString("station_state") == null ? "0" : r.user.getString("station_state"), r.user);
        o.put("doorheadpic", r.user.getString("door_photo"));
        return o;
    }

    /** The scan-out records (parcels out, newest first) by day: [{date_time, count, data}], 20 a page; searchKey a waybill number. */
    private Object scanList(Req r) {
        String k = r.get("searchKey");
        List<JSONObject> rows = parcels(r, p -> "1".equals(p.getString("isget")) && (k.isEmpty() || k.equals(p.getString("num"))));
        rows.sort((a, b) -> b.getString("get_time").compareTo(a.getString("get_time")));
        int page = r.get("pageNum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageNum"))) : 1;
        rows = new ArrayList<>(StubServer.page(rows, page, 20));
        JSONArray out = new JSONArray();
        for (Object g : byDay(rows, "get_time")) {
            JSONObject o = (JSONObject) g;
            o.put("date_time", o.remove("sdate"));
            out.add(o);
        }
        return out;
    }

    /**
     * One-by-one handling: the first in-stock parcel (by pickup number, within rangeFrom..rangeTo)
     * still to handle (dataType 1: not reported yet; 2: all), with the report reasons.
     */
    private Object oneByOne(Req r) {
        String from = r.get("rangeFrom"), to = r.get("rangeTo");
        boolean unreported = !"2".equals(r.get("dataType"));
        List<JSONObject> rows = parcels(r, p -> in(p) && String.valueOf(p.getString("orderid")).matches("\\d+")
                && (!from.matches("\\d+") || p.getIntValue("orderid") >= Integer.parseInt(from))
                && (!to.matches("\\d+") || p.getIntValue("orderid") <= Integer.parseInt(to))
                && (!unreported || p.getString("statenote") == null || p.getString("statenote").isEmpty()));
        if (rows.isEmpty()) throw new Reply(-1, "没有需要处理的包裹");
        rows.sort((a, b) -> a.getIntValue("orderid") - b.getIntValue("orderid"));
        JSONObject d = (JSONObject) rows.get(0).clone();
        d.put("reply_con", "");
        d.put("pos", d.getString("grid") + d.getString("orderid"));
        d.put("doerrorstate", d.getString("statenote"));
        JSONObject o = new JSONObject(true);
        o.put("data", d);
        o.put("errortype", StubServer.array(mine("error_type", e -> r.owner().equals(e.getString("user")))));
        return o;
    }

    /** Reports a parcel's problem (reason kept as its note), with the right mobile when given. */
    private Object reportError(Req r) {
        if (r.get("reason").trim().isEmpty()) throw new Reply(-1, "请选择或填写原因");
        String phone = r.get("phone");
        if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确");
        List<String> ids = Arrays.asList(r.get("recordId").split(","));
        List<JSONObject> rows = parcels(r, p -> ids.contains(p.getString("id")));
        if (rows.isEmpty()) throw new Reply(-1, "包裹不存在");
        for (JSONObject p : rows) {
            p.put("statenote", r.get("reason").trim());
            if (!phone.isEmpty()) p.put("mobile", phone);
        }
        return "上报成功";
    }

    /** The stations the parcels were left at: here, the user's own. */
    private Object stationList(Req r) {
        JSONObject st = new JSONObject(true);
        st.put("station_name", r.user.getString("station_name"));
        st.put("user_id", r.user.getString("id"));
        JSONArray out = new JSONArray();
        out.add(st);
        return out;
    }

    /**
     * The parcels by state (keyword: empty all, 2 waiting, 1 picked up, 3 returned), of the last
     * dayRange days (99: startDate..endDate), a waybill number or mobile, 20 a page.
     */
    private List<JSONObject> courierRows(Req r) {
        String k = r.get("keyword"), q = r.get("searchKeyword"), range = r.get("dayRange");
        String from = range.equals("99") ? r.get("startDate") : range.matches("\\d+") ? day(Integer.parseInt(range) - 1) : "";
        String to = range.equals("99") ? r.get("endDate") : "";
        List<JSONObject> rows = parcels(r, p -> (k.isEmpty() || k.equals("2") && in(p) || k.equals("3") && "1".equals(p.getString("isback"))
                || k.equals("1") && "1".equals(p.getString("isget")) && !"1".equals(p.getString("isback")))
                && (q.isEmpty() || q.equals(p.getString("num")) || q.equals(p.getString("mobile")))
                && (from.isEmpty() || StubServer.date(p, "add_time").compareTo(from) >= 0) && (to.isEmpty() || StubServer.date(p, "add_time").compareTo(to) <= 0));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : rows) {
            JSONObject o = (JSONObject) p.clone();
            o.put("markname", p.getString("shipper_name"));
            o.put("flag", "1".equals(p.getString("isback")) ? "3" : "1".equals(p.getString("isget")) ? "1" : "2");
            o.put("station_name", r.user.getString("station_name"));
            o.put("user_id", r.user.getString("id"));
            out.add(o);
        }
        return out;
    }

    private static List<JSONObject> page(List<JSONObject> rows, String page) {
        int n = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        return StubServer.page(rows, n, 20);
    }

    private Object clientB(Req r) {
        return StubServer.array(page(courierRows(r), r.get("page")));
    }

    private Object clientBDetail(Req r) {
        if (!r.get("stationId").equals(r.user.getString("id"))) throw new Reply(-1, "驿站不存在");
        List<JSONObject> rows = courierRows(r);
        JSONObject o = new JSONObject(true);
        o.put("tcount", rows.size());
        o.put("data", StubServer.array(page(rows, r.get("page"))));
        return o;
    }

    /** Keeps the name (when sent) as one who picks up for the mobile; answers the mobile's names. */
    private Object pickupNames(Req r) {
        String mob = r.get("mob"), name = r.get("name").trim();
        List<JSONObject> known = mine("default_man", d -> r.owner().equals(d.getString("user")) && mob.equals(d.getString("mob")));
        if (!name.isEmpty() && known.stream().noneMatch(d -> name.equals(d.getString("name")))) {
            JSONObject d = new JSONObject(true);
            d.put("user", r.owner());
            d.put("mob", mob);
            d.put("name", name);
            s.table("default_man").add(d);
            known.add(d);
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : known) out.add(d.getString("name"));
        return out;
    }
}
