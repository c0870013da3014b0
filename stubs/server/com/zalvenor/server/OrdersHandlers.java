// Stand-in for the app's backend: the express order and e-waybill endpoints (part B), computed from
// the order records ("order") that the create screens store and the e-waybill accounts ("customer").
package com.zalvenor.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An order: the sender/receiver/goods fields the app sends, shipper_code with shipper_name (from the
 * shared "express_company" table), type "1" when the station made it itself (source 自建) else a
 * customer's order (source 客户) that waits to be handled, state 0 new, 1 pre-printed, 2 printed,
 * -1 cancelled; logistic_code is given when it is printed.
 */
class OrdersHandlers {

    /** The keys every order answer carries (the list and detail screens read them all). */
    static final String[] ORDER_KEYS = {"user_id", "user_name", "shipper_code", "order_code", "logistic_code",
            "shipper_name", "pay_type", "exp_type", "cost", "remark", "goods_name", "send_name", "send_phone",
            "send_province", "send_city", "send_area", "send_address", "receive_name", "receive_phone",
            "receive_province", "receive_city", "receive_area", "receive_address", "time", "print_type",
            "waybill_type", "waybill_error", "mark_destination", "package_code", "package_name", "send_time", "type",
            "client", "weight", "pay_state", "quantity", "source", "sourcename", "modeltype", "print_time", "state",
            "isupload", "is_accept", "scrap_btn", "stamp_num", "coupon_id", "discount_cost", "is_cert"};
    static final long HOUR = 3600L * 1000;
    private final StubServer s;

    private OrdersHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        OrdersHandlers x = new OrdersHandlers(s);
        h.put("createExpressOrder", r -> x.save(r, "orderStr", "0"));
        h.put("submitOrderAndPay", r -> x.save(r, "orderStr", "0"));
        h.put("submitBatchOrders", r -> x.save(r, "jsonStr", "0"));
        h.put("getOrderList", x::orderList);
        h.put("getBillInfo", x::billInfo);
        h.put("getExpressPriceTemplate", x::priceTemplate);
        h.put("submitIntellInput", r -> parseContact(r.get("resInput")));
        h.put("parseAddressText", r -> parseContact(r.get("inputWrite")));
        h.put("getUnhandledCount", x::unhandled);
        h.put("getCustomerList", x::customers);
        h.put("getFaceSheets", x::customers);
    }

    private String shipperName(String code) {
        JSONObject c = s.find("express_company", "shipper_code", code == null ? "" : code);
        return c == null ? "" : c.getString("shipper_name");
    }

    /** The user's orders, newest first. */
    private List<JSONObject> orders(Req r) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> t = s.table("order");
        for (int i = t.size() - 1; i >= 0; i--) {
            if (r.owner().equals(t.get(i).getString("user"))) out.add(t.get(i));
        }
        return out;
    }

    /**
     * Stores the orders of a JSON array (or one object); one with the id of a stored order changes
     * it. Answers {order_id} of the first.
     */
    private Object save(Req r, String param, String state) {
        String text = r.get(param).trim();
        JSONArray items = text.startsWith("[") ? JSON.parseArray(text) : new JSONArray();
        if (text.startsWith("{")) items.add(JSON.parseObject(text));
        if (items.isEmpty()) throw new Reply(-1, "订单数据为空");
        String first = null;
        for (Object o : items) {
            JSONObject in = (JSONObject) o;
            JSONObject rec = null;
            for (JSONObject x : orders(r)) if (x.getString("id").equals(in.getString("id"))) rec = x;
            if (rec == null) {
                rec = new JSONObject(true);
                rec.put("id", s.newId());
                rec.put("user", r.owner());
                for (String k : ORDER_KEYS) rec.put(k, "");
                String now = StubServer.now();
                rec.put("add_time", now);
                rec.put("time", now);
                rec.put("send_time", now.substring(0, 10));
                rec.put("user_id", r.user.getString("id"));
                rec.put("user_name", r.owner());
                rec.put("order_code", "KD" + rec.getString("id"));
                rec.put("state", state);
                rec.put("is_accept", "0");
                s.table("order").add(rec);
            }
            for (String k : in.keySet()) {
                if (!k.equals("id") && in.get(k) != null) rec.put(k, in.getString(k));
            }
            rec.put("shipper_name", shipperName(rec.getString("shipper_code")));
            rec.put("source", "1".equals(rec.getString("type")) ? "自建" : "客户");
            if (first == null) first = rec.getString("id");
        }
        JSONObject o = new JSONObject(true);
        o.put("order_id", first);
        return o;
    }

    /**
     * Splits "name phone address" text (as 张三15888888888陕西省西安市雁塔区光华路1号) into {name, phone,
     * prov, city, area, more}: the mobile number, the name before it, and the address after it cut at
     * its first 省/自治区/市, then 市/州/盟, then 区/县/市.
     */
    static JSONObject parseContact(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(text);
        if (!m.find()) throw new Reply(-1, "未识别到手机号码");
        String addr = text.substring(m.end()).replaceAll("[\\s,，]", "");
        String[] parts = new String[3];
        String[] ends = {"省|自治区|市", "市|州|盟", "区|县|市"};
        for (int i = 0; i < 3; i++) {
            java.util.regex.Matcher e = java.util.regex.Pattern.compile("^.+?(" + ends[i] + ")").matcher(addr);
            parts[i] = e.find() ? e.group() : "";
            addr = addr.substring(parts[i].length());
        }
        JSONObject o = new JSONObject(true);
        o.put("name", text.substring(0, m.start()).replaceAll("[\\s,，]", ""));
        o.put("phone", m.group());
        o.put("prov", parts[0]);
        o.put("city", parts[1]);
        o.put("area", parts[2]);
        o.put("more", addr);
        return o;
    }

    /** Tab "3": customers' orders still new; the other tabs: the states whose digits the tab holds. */
    static boolean inTab(JSONObject o, String tab) {
        String st = o.getString("state");
        if (tab.equals("3")) return !"1".equals(o.getString("type")) && "0".equals(st);
        return tab.equals("210") || st.length() == 1 && tab.contains(st);
    }

    static long age(JSONObject o) {
        try {
            return System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString("time")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** The tab's orders, 20 a page, in groups by day: [{send_time, count, data: [orders]}]. */
    private Object orderList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders(r)) if (inTab(o, r.get("state"))) rows.add(o);
        int page = r.get("pagenum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pagenum"))) : 1;
        rows = rows.subList(Math.min(rows.size(), (page - 1) * Endpoints.PAGE_SIZE), Math.min(rows.size(), page * Endpoints.PAGE_SIZE));
        Map<String, JSONArray> days = new LinkedHashMap<>();
        for (JSONObject o : rows) days.computeIfAbsent(o.getString("send_time"), k -> new JSONArray()).add(o);
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : days.entrySet()) {
            JSONObject g = new JSONObject(true);
            g.put("send_time", e.getKey());
            g.put("count", e.getValue().size());
            g.put("data", e.getValue());
            out.add(g);
        }
        return out;
    }

    /**
     * The freight of each shipper that a template is bound to (bindTemplateToShipper): shipper code
     * -> province -> {first, second, city_price}, from the template's price list.
     */
    private JSONObject prices(Req r) {
        JSONObject out = new JSONObject(true);
        for (JSONObject b : s.table("template_to_shipper")) {
            if (!r.owner().equals(b.getString("user"))) continue;
            JSONObject t = s.find("express_template", "id", b.getString("newid"));
            if (t == null || !r.owner().equals(t.getString("user"))) continue;
            JSONObject byProvince = new JSONObject(true);
            JSONArray list = JSON.parseArray(t.getString("price"));
            for (int i = 0; list != null && i < list.size(); i++) byProvince.put(list.getJSONObject(i).getString("province"), list.getJSONObject(i));
            out.put(b.getString("shipperCode"), byProvince);
        }
        return out;
    }

    /** {price: the flat templates by shipper, high_grade_price: the tiered ones} for the create screens. */
    private Object priceTemplate(Req r) {
        JSONObject out = new JSONObject(true);
        out.put("price", prices(r));
        out.put("high_grade_price", new JSONObject(true));
        return out;
    }

    /** One order with the flat freight of its shipper's template (express_price) and the tiered one (high_grade_tpl). */
    private Object billInfo(Req r) {
        for (JSONObject o : orders(r)) {
            if (!o.getString("id").equals(r.get("orderId"))) continue;
            JSONObject out = (JSONObject) o.clone();
            JSONObject price = new JSONObject(true);
            price.put("first", "0");
            price.put("second", "0");
            JSONObject high = new JSONObject(true);
            JSONObject p = prices(r).getJSONObject(o.getString("shipper_code"));
            if (p != null && p.containsKey(o.getString("receive_province"))) price = p.getJSONObject(o.getString("receive_province"));
            out.put("express_price", price);
            out.put("high_grade_tpl", high);
            return out;
        }
        throw new Reply(-1, "订单不存在");
    }

    /**
     * The send tab's counters: count1 the customers' orders waiting (tab 3), count2 those of them
     * waiting more than an hour, count3 the orders not printed yet (tab 10); qrcode.waybill "1" once
     * an e-waybill account is bound, with the scan-to-order link; kdigeopen the open-platform page.
     */
    private Object unhandled(Req r) {
        int c1 = 0, c2 = 0, c3 = 0;
        for (JSONObject o : orders(r)) {
            if (inTab(o, "3")) {
                c1++;
                if (age(o) > HOUR) c2++;
            }
            if (inTab(o, "10")) c3++;
        }
        boolean bound = false;
        for (JSONObject c : s.table("customer")) bound |= r.owner().equals(c.getString("user"));
        JSONObject out = new JSONObject(true);
        out.put("count1", String.valueOf(c1));
        out.put("count2", String.valueOf(c2));
        out.put("count3", String.valueOf(c3));
        JSONObject qr = new JSONObject(true);
        qr.put("waybill", bound ? "1" : "0");
        qr.put("weixin_img", bound ? "http://127.0.0.1/page/order?station=" + r.user.getString("id") : "");
        out.put("qrcode", qr);
        JSONObject open = new JSONObject(true);
        open.put("title", r.user.getString("station_name"));
        open.put("img", "");
        open.put("shareurl", "http://127.0.0.1/page/open");
        open.put("intro", r.user.getString("station_name"));
        open.put("url", "http://127.0.0.1/page/open");
        out.put("kdigeopen", open);
        return out;
    }

    /** The user's e-waybill accounts, each with its shipper's name; type picks internal/Cainiao ones when sent. */
    private Object customers(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.table("customer")) {
            if (!r.owner().equals(c.getString("user"))) continue;
            if (!r.get("type").isEmpty() && c.containsKey("ship_type") && !r.get("type").equals(c.getString("ship_type"))) continue;
            c.put("shipper_name", shipperName(c.getString("shipper_code")));
            out.add(c);
        }
        return out;
    }
}
