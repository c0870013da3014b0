// Stand-in for the app's backend: site and staff management, computed from the sites
// ("site"), the staff ("employee") and the staff's waybills ("site_waybill").
package com.zalvenor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A site: name, address, mob, note, star. A staff member: site_id, name, account, mob, note, star,
 * lat/lng. A waybill: employee_id, type "in" (stocked in; isget 1 with get_time once picked up)
 * or "send" (taken in for sending, with money), num, mobile, markname, daofu, pic, add_time.
 */
class SiteHandlers {

    private final StubServer s;

    private SiteHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        SiteHandlers x = new SiteHandlers(s);
        h.put("getSiteNowData", x::nowData);
        h.put("getSitesInfo", x::sitesInfo);
        h.put("getSites", x::sites);
        h.put("getEmployeesInfo", x::employeesInfo);
        h.put("getVerifyCode", x::verifyCode);
        h.put("addEmployee", x::addEmployee);
        h.put("getReportCount", x::reportCount);
        h.put("getEmployeeLocation", x::location);
        h.put("searchOrder", x::searchOrder);
        h.put("showScanPic", x::scanPic);
        h.put("deleteSite", x::deleteSite);
    }

    private List<JSONObject> rows(Req r, String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : s.table(table)) {
            if (r.owner().equals(x.getString("user")) && p.test(x)) out.add(x);
        }
        return out;
    }


    private static boolean in(JSONObject w) {
        return "in".equals(w.getString("type"));
    }

    private static boolean got(JSONObject w) {
        return in(w) && "1".equals(w.getString("isget"));
    }

    private List<String> staffOf(Req r, String siteId) {
        List<String> ids = new ArrayList<>();
        for (JSONObject e : rows(r, "employee", e -> siteId.equals(e.getString("site_id")))) ids.add(e.getString("id"));
        return ids;
    }

    /** The counts of the waybills: tb_list_count, isget_count, no_get_count, isget_rate, waybill_count, waybill_money_count. */
    private static void counts(JSONObject out, List<JSONObject> ws) {
        int inCount = 0, gotCount = 0, send = 0;
        double money = 0;
        for (JSONObject w : ws) {
            if (in(w)) inCount++;
            if (got(w)) gotCount++;
            if ("send".equals(w.getString("type"))) {
                send++;
                String m = w.getString("money");
                money += m == null || m.isEmpty() ? 0 : Double.parseDouble(m);
            }
        }
        out.put("tb_list_count", String.valueOf(inCount));
        out.put("isget_count", String.valueOf(gotCount));
        out.put("no_get_count", String.valueOf(inCount - gotCount));
        out.put("isget_rate", String.format("%.2f", inCount == 0 ? 0 : gotCount * 100.0 / inCount));
        out.put("waybill_count", String.valueOf(send));
        out.put("waybill_money_count", String.format("%.2f", money));
    }

    /** Today's figures of all sites. */
    private Object nowData(Req r) {
        String today = StationHandlers.day(0);
        JSONObject out = new JSONObject(true);
        out.put("site_count", String.valueOf(rows(r, "site", x -> true).size()));
        out.put("employee_count", String.valueOf(rows(r, "employee", x -> true).size()));
        JSONObject c = new JSONObject();
        counts(c, rows(r, "site_waybill", w -> today.equals(StubServer.date(w, "add_time"))));
        out.put("tb_list_count", c.get("tb_list_count"));
        out.put("waybill_count", c.get("waybill_count"));
        out.put("waybill_money_count", c.get("waybill_money_count"));
        out.put("isget_count", String.valueOf(rows(r, "site_waybill", w -> got(w) && today.equals(StubServer.date(w, "get_time"))).size()));
        return out;
    }

    private static void sort(List<JSONObject> list, Req r, String by, String order) {
        String field = r.get(by);
        if (field.isEmpty()) return;
        Comparator<JSONObject> c = Comparator.comparingDouble(x -> Double.parseDouble(x.getString(field)));
        list.sort("desc".equals(r.get(order)) ? c.reversed() : c);
    }

    private JSONObject site(Req r, JSONObject x) {
        List<String> staff = staffOf(r, x.getString("id"));
        JSONObject o = new JSONObject(true);
        o.put("site_id", x.getString("id"));
        o.put("site_name", x.getString("name"));
        o.put("phone", x.getString("mob"));
        o.put("site_address", x.getString("address"));
        o.put("remark", x.getString("note"));
        o.put("star", x.containsKey("star") ? x.getString("star") : "0");
        o.put("employee_num", String.valueOf(staff.size()));
        counts(o, rows(r, "site_waybill", w -> staff.contains(w.getString("employee_id"))));
        return o;
    }

    /** The sites whose name holds key, with their staff's figures, sorted by order_by. */
    private Object sitesInfo(Req r) {
        String key = r.get("key");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : rows(r, "site", x -> x.getString("name").contains(key))) out.add(site(r, x));
        sort(out, r, "order_by", "order");
        return StubServer.array(out);
    }

    private Object sites(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject x : rows(r, "site", x -> true)) {
            JSONObject o = new JSONObject(true);
            o.put("site_id", x.getString("id"));
            o.put("site_name", x.getString("name"));
            out.add(o);
        }
        return out;
    }

    /** Removes a site that has no staff left. */
    private Object deleteSite(Req r) {
        String id = r.get("siteId");
        List<JSONObject> site = rows(r, "site", x -> id.equals(x.getString("id")));
        if (site.isEmpty()) throw new Reply(-1, "站点不存在");
        if (!staffOf(r, id).isEmpty()) throw new Reply(-1, "该站点下还有员工，不能删除");
        s.table("site").remove(site.get(0));
        return "删除成功";
    }

    /** The staff of siteId (all when empty) whose name or mobile holds key, with their figures. */
    private Object employeesInfo(Req r) {
        String siteId = r.get("siteId"), key = r.get("key");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : rows(r, "employee", e -> (siteId.isEmpty() || siteId.equals(e.getString("site_id")))
                && (e.getString("name").contains(key) || e.getString("mob").contains(key)))) {
            JSONObject site = s.find("site", "id", String.valueOf(e.getString("site_id")));
            JSONObject o = new JSONObject(true);
            o.put("employee_id", e.getString("id"));
            o.put("name", e.getString("name"));
            o.put("phone", e.getString("mob"));
            o.put("remark", e.getString("note"));
            o.put("site_id", e.getString("site_id"));
            o.put("site_name", site == null ? "" : site.getString("name"));
            o.put("star", e.containsKey("star") ? e.getString("star") : "0");
            o.put("zalvenor_id", e.getString("account"));
            o.put("user_name", e.getString("account"));
            o.put("icon", "");
            counts(o, rows(r, "site_waybill", w -> e.getString("id").equals(w.getString("employee_id"))));
            out.add(o);
        }
        sort(out, r, "sortField", "sortOrder");
        return StubServer.array(out);
    }

    /** A code for a staff member's account, kept in verify_codes as sendVerifyCode does. */
    private Object verifyCode(Req r) {
        String phone = r.get("phone");
        if (s.find("users", "name", phone) == null) throw new Reply(-1, "该账号未注册");
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        s.table("verify_codes").removeIf(c -> phone.equals(c.getString("mobile")));
        JSONObject c = new JSONObject(true);
        c.put("mobile", phone);
        c.put("code", code);
        c.put("type", r.get("voType"));
        s.table("verify_codes").add(c);
        System.out.println("verify code for " + phone + ": " + code);
        return "验证码已发送";
    }

    private Object addEmployee(Req r) {
        String account = r.get("account");
        JSONObject c = s.find("verify_codes", "mobile", account);
        if (c == null || !c.getString("code").equals(r.get("verycode"))) throw new Reply(-1, "验证码错误");
        if (s.find("site", "id", r.get("siteId")) == null) throw new Reply(-1, "请选择站点");
        if (!rows(r, "employee", e -> account.equals(e.getString("account"))).isEmpty()) throw new Reply(-1, "该员工已添加");
        s.table("verify_codes").remove(c);
        JSONObject e = new JSONObject(true);
        e.put("id", s.newId());
        e.put("user", r.owner());
        e.put("add_time", StubServer.now());
        e.put("site_id", r.get("siteId"));
        e.put("name", r.get("name"));
        e.put("account", account);
        e.put("mob", r.get("mob"));
        e.put("note", r.get("note"));
        e.put("star", "0");
        s.table("employee").add(e);
        return "添加成功";
    }

    /** Totals and a row a day from startDate to endDate, of one staff member, one site or all. */
    private Object reportCount(Req r) {
        String emp = r.get("employeeId"), siteId = r.get("siteId"), from = r.get("startDate"), to = r.get("endDate");
        List<String> staff = siteId.isEmpty() ? null : staffOf(r, siteId);
        List<JSONObject> ws = rows(r, "site_waybill", w -> (emp.isEmpty() || emp.equals(w.getString("employee_id")))
                && (staff == null || staff.contains(w.getString("employee_id")))
                && StubServer.date(w, "add_time").compareTo(from) >= 0 && StubServer.date(w, "add_time").compareTo(to) <= 0);
        Map<String, List<JSONObject>> days = new TreeMap<>(Comparator.reverseOrder());
        for (JSONObject w : ws) days.computeIfAbsent(StubServer.date(w, "add_time"), d -> new ArrayList<>()).add(w);
        JSONArray report = new JSONArray();
        for (Map.Entry<String, List<JSONObject>> d : days.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("date", d.getKey());
            counts(o, d.getValue());
            report.add(o);
        }
        JSONObject total = new JSONObject(true);
        counts(total, ws);
        JSONObject out = new JSONObject(true);
        out.put("total_count", total);
        out.put("report_count", report);
        return out;
    }

    private Object location(Req r) {
        JSONObject e = s.find("employee", "id", r.get("employeeId"));
        if (e == null || !r.owner().equals(e.getString("user"))) throw new Reply(-1, "员工不存在");
        if (!e.containsKey("lat")) throw new Reply(-1, "暂无位置信息");
        JSONObject at = new JSONObject(true);
        at.put("lat", e.getString("lat"));
        at.put("lng", e.getString("lng"));
        JSONObject out = new JSONObject(true);
        out.put("current_location", at);
        return out;
    }

    /** The staff's stocked-in waybills whose number or mobile holds the keywords. */
    private Object searchOrder(Req r) {
        String k = r.get("keywords");
        if (k.isEmpty()) throw new Reply(-1, "请输入单号或手机号");
        JSONArray out = new JSONArray();
        for (JSONObject w : rows(r, "site_waybill", w -> in(w) && (w.getString("num").contains(k) || w.getString("mobile").contains(k)))) {
            JSONObject e = s.find("employee", "id", String.valueOf(w.getString("employee_id")));
            JSONObject site = e == null ? null : s.find("site", "id", String.valueOf(e.getString("site_id")));
            JSONObject o = new JSONObject(true);
            o.put("tb_id", w.getString("id"));
            o.put("num", w.getString("num"));
            o.put("mobile", w.getString("mobile"));
            o.put("isget", w.getString("isget"));
            o.put("get_time", w.getString("get_time"));
            o.put("add_time", w.getString("add_time"));
            o.put("markname", w.getString("markname"));
            o.put("daofu", w.getString("daofu"));
            o.put("pic", w.getString("pic"));
            o.put("man", e == null ? "" : e.getString("name"));
            o.put("name", w.getString("name"));
            o.put("zalvenor_id", e == null ? "" : e.getString("account"));
            o.put("employee_phone", e == null ? "" : e.getString("mob"));
            o.put("site_name", site == null ? "" : site.getString("name"));
            out.add(o);
        }
        return out;
    }

    /** The picture taken at pick-up of a staff waybill or a station parcel. */
    private Object scanPic(Req r) {
        String id = r.get("tb_id");
        for (JSONObject w : rows(r, "site_waybill", w -> id.equals(w.getString("id")))) return w.getString("pic");
        for (JSONObject w : rows(r, "stock", w -> id.equals(w.getString("id")))) return w.getString("img");
        throw new Reply(-1, "暂无图片");
    }
}
