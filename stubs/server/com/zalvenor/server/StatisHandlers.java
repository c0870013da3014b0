// Stand-in for the app's backend: the statistics endpoints, counted and summed from the
// records: orders ("order"), payment receipts ("payment"), sent SMS and calls ("sms_record",
// "voice_record") and parcels ("stock").
package com.zalvenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An order: add_time, cost, pay_state (1 WeChat, 2 Alipay, 3 cash, else unpaid), shipper_code,
 * transfer_cost. A receipt: add_time, fee (or totalFee), pay_type (1, 2, 3 or its name),
 * logistic_code.
 */
class StatisHandlers {

    private final StubServer s;

    private StatisHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        StatisHandlers x = new StatisHandlers(s);
        h.put("getOrderCount", x::orderCount);
        h.put("countHistory", x::countHistory);
        h.put("getDayOrderCount", x::dayOrderCount);
        h.put("queryCountList", x::countList);
        h.put("deleteList", x::monthDetail);
        h.put("queryDayDetail", x::dayDetail);
        h.put("querySmsStats", r -> x.sent(r, "sms_record", true));
        h.put("queryVoiceStats", r -> x.sent(r, "voice_record", false));
        h.put("listStationStatis", x::stationStatis);
        h.put("listStationStatisDetail", x::stationStatisDetail);
    }



    /** A typed date (2024-3-5 or 2024-03-05) as yyyy-MM-dd; "" stays "". */
    private static String norm(String d) {
        String[] p = d.trim().split("-");
        if (p.length != 3) return d.trim();
        return String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    private static String day(int daysAgo, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static double num(JSONObject x, String key) {
        String v = x.getString(key);
        return v == null || v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }

    private static boolean paid(JSONObject o) {
        String p = o.getString("pay_state");
        return "1".equals(p) || "2".equals(p) || "3".equals(p);
    }

    /** This month's takings by payment type, orders of the last 7 days and of this month, the sheet accounts. */
    private Object orderCount(Req r) {
        String month = day(0, "yyyy-MM"), week = day(6, "yyyy-MM-dd");
        double[] cost = new double[4];
        for (JSONObject o : s.rows(r, "order", o -> StubServer.date(o, "add_time").startsWith(month) && paid(o))) {
            cost[Integer.parseInt(o.getString("pay_state"))] += num(o, "cost");
        }
        JSONObject out = new JSONObject(true);
        out.put("wx_cost", money(cost[1]));
        out.put("ali_cost", money(cost[2]));
        out.put("cash_cost", money(cost[3]));
        out.put("week_count", String.valueOf(s.rows(r, "order", o -> StubServer.date(o, "add_time").compareTo(week) >= 0).size()));
        out.put("month_count", String.valueOf(s.rows(r, "order", o -> StubServer.date(o, "add_time").startsWith(month)).size()));
        out.put("user_shipper", StubServer.array(s.rows(r, "customer", c -> true)));
        return out;
    }

    /** Orders a day over the last 7 days and a month over the last 6 months, oldest first. */
    private Object countHistory(Req r) {
        JSONArray days = new JSONArray();
        for (int d = 6; d >= 0; d--) {
            String sd = day(d, "yyyy-MM-dd");
            JSONObject g = new JSONObject(true);
            g.put("month", String.valueOf(Integer.parseInt(sd.substring(5, 7))));
            g.put("day", String.valueOf(Integer.parseInt(sd.substring(8))));
            g.put("count", String.valueOf(s.rows(r, "order", o -> sd.equals(StubServer.date(o, "add_time"))).size()));
            days.add(g);
        }
        JSONArray months = new JSONArray();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -5);
        for (int m = 0; m < 6; m++, c.add(Calendar.MONTH, 1)) {
            String sm = new SimpleDateFormat("yyyy-MM").format(c.getTime());
            JSONObject g = new JSONObject(true);
            g.put("month", sm);
            g.put("count", String.valueOf(s.rows(r, "order", o -> StubServer.date(o, "add_time").startsWith(sm)).size()));
            months.add(g);
        }
        JSONObject out = new JSONObject(true);
        out.put("day_count", days);
        out.put("month_count", months);
        return out;
    }

    /** Paid orders from p3 to p4 of one company (logiCode) and payment type (status, 0 all), a row a day. */
    private Object dayOrderCount(Req r) {
        String from = r.get("p3"), to = r.get("p4"), logi = r.get("logiCode"), status = r.get("status");
        List<JSONObject> orders = s.rows(r, "order", o -> paid(o) && StubServer.date(o, "add_time").compareTo(from) >= 0
                && StubServer.date(o, "add_time").compareTo(to) <= 0 && (logi.isEmpty() || logi.equals(o.getString("shipper_code")))
                && (status.isEmpty() || status.equals("0") || status.equals(o.getString("pay_state"))));
        Map<String, double[]> days = new LinkedHashMap<>();
        orders.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
        double[] all = new double[3];
        for (JSONObject o : orders) {
            double[] d = days.computeIfAbsent(StubServer.date(o, "add_time"), k -> new double[3]);
            for (double[] t : new double[][]{d, all}) {
                t[0]++;
                t[1] += num(o, "cost");
                t[2] += num(o, "transfer_cost");
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> e : days.entrySet()) {
            double[] d = e.getValue();
            JSONObject g = new JSONObject(true);
            g.put("send_time", e.getKey());
            g.put("total_num", String.valueOf((int) d[0]));
            g.put("total_cost", money(d[1]));
            g.put("transfer_cost", money(d[2]));
            g.put("profit_cost", money(d[1] - d[2]));
            list.add(g);
        }
        JSONObject out = new JSONObject(true);
        out.put("total_num", String.valueOf((int) all[0]));
        out.put("total_cost", money(all[1]));
        out.put("total_transfer", money(all[2]));
        out.put("total_profit", money(all[1] - all[2]));
        out.put("list", list);
        return out;
    }

    static String payType(JSONObject p) {
        String t = p.getString("pay_type") == null ? "" : p.getString("pay_type");
        if (t.contains("微信")) return "1";
        if (t.contains("支付宝")) return "2";
        if (t.contains("现金")) return "3";
        return t;
    }

    private static double fee(JSONObject p) {
        return num(p, p.containsKey("fee") ? "fee" : "totalFee");
    }

    /** The receipts of a payment type (type or state; 0 all) whose date starts with prefix, newest first. */
    private List<JSONObject> receipts(Req r, String type, String prefix) {
        List<JSONObject> rows = s.rows(r, "payment", p -> StubServer.date(p, "add_time").startsWith(prefix) && (type.isEmpty() || type.equals("0") || type.equals(payType(p))));
        rows.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
        return rows;
    }

    /** Groups receipts by a part of their date: {key: [count, fee]}, in the rows' order (newest first). */
    private static Map<String, double[]> group(List<JSONObject> rows, int from, int to) {
        Map<String, double[]> g = new LinkedHashMap<>();
        for (JSONObject p : rows) {
            double[] d = g.computeIfAbsent(StubServer.date(p, "add_time").substring(from, to), k -> new double[2]);
            d[0]++;
            d[1] += fee(p);
        }
        return g;
    }

    /** Receipts by year, and in each year by month: [{year, data: [{year, month, sum, fee}]}]. */
    private Object countList(Req r) {
        JSONArray out = new JSONArray();
        Map<String, JSONArray> years = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : group(receipts(r, r.get("state"), ""), 0, 7).entrySet()) {
            String year = e.getKey().substring(0, 4);
            JSONObject m = new JSONObject(true);
            m.put("year", year);
            m.put("month", e.getKey().substring(5));
            m.put("sum", String.valueOf((int) e.getValue()[0]));
            m.put("fee", money(e.getValue()[1]));
            years.computeIfAbsent(year, k -> new JSONArray()).add(m);
        }
        for (Map.Entry<String, JSONArray> e : years.entrySet()) {
            JSONObject y = new JSONObject(true);
            y.put("year", e.getKey());
            y.put("data", e.getValue());
            out.add(y);
        }
        return out;
    }

    /** One month's receipts by day: {count: the month's fee, data: [{month: MM-dd, sum, fee}]}. */
    private Object monthDetail(Req r) {
        List<JSONObject> rows = receipts(r, r.get("type"), r.get("year") + "-" + r.get("month"));
        JSONArray data = new JSONArray();
        double total = 0;
        for (Map.Entry<String, double[]> e : group(rows, 5, 10).entrySet()) {
            JSONObject d = new JSONObject(true);
            d.put("month", e.getKey());
            d.put("sum", String.valueOf((int) e.getValue()[0]));
            d.put("fee", money(e.getValue()[1]));
            data.add(d);
            total += e.getValue()[1];
        }
        JSONObject out = new JSONObject(true);
        out.put("count", money(total));
        out.put("data", data);
        return out;
    }

    /** One day's receipts: {today: their fee, data: the receipts}. */
    private Object dayDetail(Req r) {
        List<JSONObject> rows = receipts(r, r.get("type"), r.get("day"));
        JSONArray data = new JSONArray();
        double total = 0;
        for (JSONObject p : rows) {
            JSONObject d = (JSONObject) p.clone();
            d.put("fee", money(fee(p)));
            d.put("pay_type", payType(p));
            if (!d.containsKey("logistic_code")) d.put("logistic_code", new JSONArray());
            data.add(d);
            total += fee(p);
        }
        JSONObject out = new JSONObject(true);
        out.put("today", money(total));
        out.put("data", data);
        return out;
    }

    /**
     * Sent messages a day from fdate to edate, newest first: [{date, send_num, fee_num}]. A number
     * (mobiles: a JSON list or a comma list) is one sent; an SMS is billed a part for each 70
     * characters, as the send list counts.
     */
    private Object sent(Req r, String table, boolean sms) {
        String from = norm(r.get("fdate")), to = norm(r.get("edate"));
        Map<String, int[]> days = new LinkedHashMap<>();
        List<JSONObject> rows = s.rows(r, table, x -> StubServer.date(x, "add_time").compareTo(from) >= 0 && (to.isEmpty() || StubServer.date(x, "add_time").compareTo(to) <= 0));
        rows.sort((a, b) -> b.getString("add_time").compareTo(a.getString("add_time")));
        for (JSONObject x : rows) {
            String ms = x.getString("mobiles") == null ? "" : x.getString("mobiles").trim();
            int n = 0;
            if (ms.startsWith("[")) n = JSON.parseArray(ms).size();
            else for (String m : ms.split("[,;]")) if (!m.trim().isEmpty()) n++;
            String c = x.getString("content") == null ? "" : x.getString("content");
            int parts = sms ? Math.max(1, (c.length() + 69) / 70) : 1;
            int[] d = days.computeIfAbsent(StubServer.date(x, "add_time"), k -> new int[2]);
            d[0] += n;
            d[1] += n * parts;
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, int[]> e : days.entrySet()) {
            JSONObject g = new JSONObject(true);
            g.put("date", e.getKey());
            g.put("send_num", String.valueOf(e.getValue()[0]));
            g.put("fee_num", String.valueOf(e.getValue()[1]));
            out.add(g);
        }
        return out;
    }

    /** The parcels of a list (enter: stocked in, getout: taken out, stock: still in) in the date range. */
    private List<JSONObject> parcels(Req r) {
        String flag = r.get("flag"), from = r.get("beginDate"), to = r.get("endDate"), mark = r.get("mark");
        String key = flag.equals("getout") ? "get_time" : "add_time";
        return s.rows(r, "stock", p -> StubServer.date(p, key).compareTo(from) >= 0 && StubServer.date(p, key).compareTo(to) <= 0
                && (mark.isEmpty() || mark.equals(p.getString("mark")))
                && (flag.equals("enter") || (flag.equals("getout") == "1".equals(p.getString("isget")) && !"1".equals(p.getString("isback")))));
    }

    /** The form: {title, count, data: [{mark, markname, count}]}, a row a brand. */
    private Object stationStatis(Req r) {
        Map<String, JSONObject> marks = new LinkedHashMap<>();
        List<JSONObject> rows = parcels(r);
        for (JSONObject p : rows) {
            String mark = p.getString("mark") == null ? "" : p.getString("mark");
            JSONObject g = marks.computeIfAbsent(mark, k -> {
                JSONObject o = new JSONObject(true);
                o.put("mark", k);
                o.put("markname", p.getString("shipper_name") == null || !k.equals(p.getString("shipper_code")) ? k : p.getString("shipper_name"));
                o.put("count", 0);
                return o;
            });
            g.put("count", g.getIntValue("count") + 1);
        }
        JSONObject out = new JSONObject(true);
        out.put("title", r.get("title"));
        out.put("count", rows.size());
        out.put("data", new JSONArray(new ArrayList<Object>(marks.values())));
        return out;
    }

    /** A page (20) of the form's parcels of a brand, matching keyword (waybill or mobile), by day. */
    private Object stationStatisDetail(Req r) {
        String k = r.get("keyword"), key = r.get("flag").equals("getout") ? "get_time" : "add_time";
        List<JSONObject> rows = parcels(r);
        rows.removeIf(p -> !k.isEmpty() && !(String.valueOf(p.getString("num")).contains(k) || String.valueOf(p.getString("mobile")).contains(k)));
        rows.sort((a, b) -> b.getString(key).compareTo(a.getString(key)));
        int page = r.get("pageNo").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pageNo"))) : 1;
        int size = Endpoints.PAGE_SIZE;
        rows = StubServer.page(rows, page, size);
        Map<String, JSONArray> days = new LinkedHashMap<>();
        for (JSONObject p : rows) {
            JSONObject o = (JSONObject) p.clone();
            o.put("statenote", "1".equals(p.getString("isget")) ? "已出库" : "1".equals(p.getString("isback")) ? "已退回" : "在库");
            days.computeIfAbsent(StubServer.date(p, key), d -> new JSONArray()).add(o);
        }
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
}
