// Stand-in for the app's backend: the express order and e-waybill endpoints, computed from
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
 * customer's order (source 客户); state 3 a customer's order waiting to be taken, 0 new, 1
 * pre-printed, 2 printed, -1 cancelled; logistic_code is given when it is printed.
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
    /** What the server keeps of an order whatever the app sends. */
    static final List<String> KEPT = java.util.Arrays.asList("id", "user", "add_time", "time", "send_time", "user_id",
            "user_name", "order_code", "logistic_code", "print_time", "state", "is_accept", "source", "pay_state", "deleted", "del_time");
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
        h.put("queryOrders", x::queryOrders);
        h.put("getBillInfo", x::billInfo);
        h.put("getExpressPriceTemplate", x::priceTemplate);
        h.put("submitIntellInput", r -> parseContact(r.get("resInput")));
        h.put("parseAddressText", r -> parseContact(r.get("inputWrite")));
        h.put("bindStamp", r -> parseContact(r.get("address")));
        h.put("getUnhandledCount", x::unhandled);
        h.put("getCustomerList", x::customers);
        h.put("getFaceSheets", x::customers);
        h.put("getCustomer", x::companies);
        h.put("getPoints", x::points);
        h.put("addShopRange", x::addPoint);
        h.put("deleteShopRange", x::deletePoint);
        h.put("getExpressCode", x::expressCode);
        h.put("queryHistory", x::history);
        h.put("deleteHistory", x::deleteHistory);
        h.put("searchSpell", x::places);
        h.put("bindCustomer", x::bindForm);
        h.put("setDefaultCustomer", x::setDefault);
        h.put("getShopSettings", x::shopSettings);
        h.put("getShipperList", x::customers);
        h.put("getSheetData", x::customers);
        h.put("updateShipper", r -> x.shipper(r, r.get("shipCode")));
        h.put("changeShipper", r -> x.shipper(r, r.get("code")));
        h.put("deleteOrder", x::delete);
        h.put("getMyQrCode", x::orderCodes);
        h.put("getTakeImg", x::queueCodes);
        h.put("getFreightMoulds", x::freightMoulds);
        h.put("listExpressTemplates2", x::templates);
        h.put("bindTemplateToShipper", x::bindTemplate);
        h.put("getTemplateInfo", x::templateInfo);
        h.put("addExpressTemplate", x::addTemplate);
        h.put("getSeniorDetail", x::seniorDetail);
        h.put("getExpressTraceCount", x::traceCount);
        h.put("getTrackList", x::trackList);
        h.put("getLogisticsInfo", x::logistics);
        h.put("addLogisticRemark", x::remark);
        h.put("cashPay", r -> x.cash(r, r.get("totalfee")));
        h.put("receiveCash", r -> x.cash(r, r.get("actualFreightS")));
        h.put("recycleBill", x::recycled);
        h.put("reorder", r -> x.save(r, "orders", "0"));
        h.put("authorizeCainiao", x::authorize);
        h.put("printOrder", r -> x.print(r, r.get("id"), r.get("type")));
        h.put("reprintOrder", r -> x.print(r, r.get("id"), r.get("orderState")));
        h.put("directPrint", r -> x.print(r, r.get("id"), r.get("printState")));
        h.put("rePrint", r -> x.print(r, r.get("id"), r.get("printState")));
        h.put("printNewOrder", r -> x.print(r, x.save(r, "orderStr", "0").getString("order_id"), "1"));
        h.put("submitOrderForPrint", r -> x.print(r, x.save(r, "orderStr", "0").getString("order_id"), "1"));
        h.put("submitOrders", x::submitOrders);
        h.put("getQrcodePrintInfo", x::qrPrint);
        h.put("submitBinding", x::submitBinding);
    }

    private String shipperName(String code) {
        JSONObject c = s.find("express_company", "shipper_code", code == null ? "" : code);
        return c == null ? "" : c.getString("shipper_name");
    }

    /** The user's orders, newest first, but those deleted. */
    private List<JSONObject> orders(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : all(r)) if (!"1".equals(o.getString("deleted"))) out.add(o);
        return out;
    }

    /** The user's orders, newest first, deleted ones too. */
    private List<JSONObject> all(Req r) {
        List<JSONObject> out = new ArrayList<>();
        List<JSONObject> t = s.table("order");
        for (int i = t.size() - 1; i >= 0; i--) {
            if (!r.owner().equals(t.get(i).getString("user"))) continue;
            for (String k : ORDER_KEYS) t.get(i).putIfAbsent(k, k.equals("coupon_id") || k.equals("discount_cost") || k.equals("pay_state") ? "0" : "");
            out.add(t.get(i));
        }
        return out;
    }

    /**
     * Stores the orders of a JSON array (or one object); one with the id of a stored order changes
     * it (a customer's waiting order so completed is taken: it gets the state). Answers {order_id}
     * of the first.
     */
    private JSONObject save(Req r, String param, String state) {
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
                String now = StubServer.now();
                rec.put("add_time", now);
                rec.put("time", now);
                rec.put("send_time", now.substring(0, 10));
                rec.put("user_id", r.user.getString("id"));
                rec.put("user_name", r.owner());
                rec.put("order_code", "KD" + rec.getString("id"));
                rec.put("state", state);
                rec.put("is_accept", "0");
                rec.put("source", "1".equals(in.getString("type")) ? "自建" : "客户");
                s.table("order").add(rec);
            } else if ("3".equals(rec.getString("state"))) {
                rec.put("state", state);
            }
            for (String k : in.keySet()) {
                if (!KEPT.contains(k) && in.get(k) != null) rec.put(k, in.getString(k));
            }
            rec.put("shipper_name", shipperName(rec.getString("shipper_code")));
            if (first == null) first = rec.getString("id");
        }
        JSONObject o = new JSONObject(true);
        o.put("order_id", first);
        return o;
    }

    /**
     * Splits "name phone address" text (as 张三15888888888陕西省西安市雁塔区光华路1号) into {name, phone,
     * prov, city, area, more}: the mobile number, the name before it, and the address after it cut at
     * its first 省/自治区/市, then 市/自治州/地区/盟, then 区/县/市.
     */
    static JSONObject parseContact(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("1\\d{10}").matcher(text);
        if (!m.find()) throw new Reply(-1, "未识别到手机号码");
        String addr = text.substring(m.end()).replaceAll("[\\s,，]", "");
        String[] parts = new String[3];
        String[] ends = {"省|自治区|市", "市|自治州|地区|盟", "区|县|市"};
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

    /** Each tab holds the states whose digits it is: "3" customers' orders waiting, "10" not printed, "2" printed, "210" all (cancelled ones too). */
    static boolean inTab(JSONObject o, String tab) {
        String st = o.getString("state");
        return tab.equals("210") && st.equals("-1") || st.length() == 1 && tab.contains(st);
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
        return days(rows, r);
    }

    /**
     * The search: the orders of the tab (p2) whose sender or receiver name holds the words sent,
     * whose sender or receiver mobile ends with tel, and whose waybill or order number holds numberId.
     */
    private Object queryOrders(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders(r)) {
            if (inTab(o, r.get("p2")) && o.getString("send_name").contains(r.get("sender"))
                    && o.getString("receive_name").contains(r.get("receiver"))
                    && (o.getString("send_phone").endsWith(r.get("tel")) || o.getString("receive_phone").endsWith(r.get("tel")))
                    && (o.getString("logistic_code").contains(r.get("numberId")) || o.getString("order_code").contains(r.get("numberId")))) {
                rows.add(o);
            }
        }
        return days(rows, r);
    }

    private static JSONArray days(List<JSONObject> rows, Req r) {
        int page = r.get("pagenum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("pagenum"))) : 1;
        rows = StubServer.page(rows, page, Endpoints.PAGE_SIZE);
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
     * The freight of each shipper that a freight template (source 1) is bound to, the flat ones' or
     * the tiered ones' (type 2): shipper code -> province -> {first, second, city_price}, or for a
     * tiered one {weight_price, city_price: {cityname, weight}} (see grade), from its price list.
     */
    private JSONObject prices(Req r, boolean tiered) {
        JSONObject out = new JSONObject(true);
        for (JSONObject b : s.table("template_to_shipper")) {
            if (!r.owner().equals(b.getString("user")) || !"1".equals(b.getString("source"))) continue;
            JSONObject t = s.find("express_template", "id", b.getString("newid"));
            if (t == null || !r.owner().equals(t.getString("user")) || "2".equals(t.getString("type")) != tiered) continue;
            JSONObject byProvince = new JSONObject(true);
            JSONArray list = priceList(t);
            for (int i = 0; i < list.size(); i++) byProvince.put(list.getJSONObject(i).getString("province"), tiered ? grade(list.getJSONObject(i)) : list.getJSONObject(i));
            out.put(b.getString("shipperCode"), byProvince);
        }
        return out;
    }

    /** {price: the flat templates by shipper, high_grade_price: the tiered ones} for the create screens. */
    private Object priceTemplate(Req r) {
        JSONObject out = new JSONObject(true);
        out.put("price", prices(r, false));
        out.put("high_grade_price", prices(r, true));
        return out;
    }

    /**
     * A tiered province entry as the create and detail screens price it: its bands (weight_price)
     * and its same-city bands (city_price: {cityname, weight}), each band's min and max (whole kg
     * in the template) in grams, a band from min to max kg holding the weights above min - 1 kg.
     */
    private static JSONObject grade(JSONObject entry) {
        JSONObject g = new JSONObject(true);
        g.put("weight_price", grams(entry.getJSONArray("weight")));
        JSONObject city = entry.getJSONObject("city");
        if (city != null) {
            JSONObject c = new JSONObject(true);
            c.put("cityname", city.getString("cityname"));
            c.put("weight", grams(city.getJSONArray("weight")));
            g.put("city_price", c);
        }
        return g;
    }

    private static JSONArray grams(JSONArray bands) {
        JSONArray out = new JSONArray();
        for (int i = 0; bands != null && i < bands.size(); i++) {
            JSONObject b = (JSONObject) bands.getJSONObject(i).clone();
            b.put("min", String.valueOf((Integer.parseInt(b.getString("min")) - 1) * 1000));
            b.put("max", String.valueOf(Integer.parseInt(b.getString("max")) * 1000));
            out.add(b);
        }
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
            JSONObject p = prices(r, false).getJSONObject(o.getString("shipper_code"));
            if (p != null && p.containsKey(o.getString("receive_province"))) price = p.getJSONObject(o.getString("receive_province"));
            JSONObject g = prices(r, true).getJSONObject(o.getString("shipper_code"));
            if (g != null && g.containsKey(o.getString("receive_province"))) high = g.getJSONObject(o.getString("receive_province"));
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

    /**
     * The user's e-waybill accounts, each with its shipper's name and its address (addrinfo); type
     * "1" the internal ones, "2" the Cainiao ones, which need the Cainiao authorisation first (code 1
     * with the authorisation page's address); the account form's check (p2 sent) asks the same.
     */
    private Object customers(Req r) {
        if ((r.get("type").equals("2") || r.p.containsKey("p2")) && s.find("cainiao_auth", "user", r.owner()) == null) {
            throw new Reply(1, "http://127.0.0.1:" + s.port + "/api/authorizeCainiao?token=" + r.get("token"));
        }
        JSONArray out = new JSONArray();
        for (JSONObject c : s.table("customer")) {
            if (!r.owner().equals(c.getString("user"))) continue;
            if (!r.get("type").isEmpty() && !r.get("type").equals(c.getString("ship_type"))) continue;
            JSONObject o = (JSONObject) c.clone();
            for (String k : new String[]{"customer_name", "default_code", "img", "modeltype", "totalnum", "availablenum",
                    "state", "attribute", "attributename", "branch_code", "detail", "province", "city", "district"}) {
                if (o.getString(k) == null) o.put(k, "");
            }
            if (o.getString("customer_name").isEmpty()) o.put("customer_name", o.getString("sheet_num"));
            o.put("shipper_name", shipperName(c.getString("shipper_code")));
            JSONObject addr = new JSONObject(true);
            addr.put("province", o.getString("province"));
            addr.put("city", o.getString("city"));
            addr.put("district", o.getString("district"));
            addr.put("detail", o.getString("detail"));
            JSONArray addrs = new JSONArray();
            addrs.add(addr);
            o.put("addrinfo", addrs);
            out.add(o);
        }
        return out;
    }

    /**
     * The Cainiao authorisation page (for Taobao's login, which the app's web page loads): the
     * station of the token is authorised, and the page goes on to its success address.
     */
    private Object authorize(Req r) {
        if (s.find("cainiao_auth", "user", r.owner()) == null) {
            JSONObject a = new JSONObject(true);
            a.put("id", s.newId());
            a.put("user", r.owner());
            a.put("add_time", StubServer.now());
            s.table("cainiao_auth").add(a);
        }
        return "http://127.0.0.1:" + s.port + "/page/cainiao_auth_success";
    }

    /** The express companies an e-waybill account can be added for; need: what the account form asks (1 number, 2 number and password). */
    private Object companies(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.table("express_company")) out.add(c);
        return out;
    }

    /** The order and waybill switches of the user's station (0 off until set). */
    private Object shopSettings(Req r) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"yiyuan_status", "pay_online_status", "freight_status"}) {
            o.put(k, r.user.getIntValue(k));
        }
        return o;
    }

    private JSONObject order(Req r, String id) {
        for (JSONObject o : orders(r)) if (o.getString("id").equals(id)) return o;
        throw new Reply(-1, "订单不存在");
    }

    /** Moves a not yet printed order to another shipper of the user's e-waybill accounts. */
    private Object shipper(Req r, String code) {
        JSONObject o = order(r, r.get("id"));
        if (!o.getString("logistic_code").isEmpty()) throw new Reply(-1, "已打印的订单不能更换快递公司");
        boolean bound = false;
        for (JSONObject c : s.table("customer")) bound |= r.owner().equals(c.getString("user")) && code.equals(c.getString("shipper_code"));
        if (!bound) throw new Reply(-1, "未绑定该快递公司的电子面单账号");
        o.put("shipper_code", code);
        o.put("shipper_name", shipperName(code));
        return "修改成功";
    }

    /**
     * Prints the order (id): one not printed yet gets its waybill number (its shipper's code and
     * its id) and state 2. Answers its print job {id, documentID, contents: [{data, templateURL}, the
     * custom area's {data, templateURL}]}, the template the "page" record waybill_tpl served by
     * this server, data what it reads (waybillCode, recipient, sender). The order screens send a
     * print state or type and read a list of jobs; the search screen sends none and reads one.
     */
    private Object print(Req r, String id, String mode) {
        JSONObject o = order(r, id);
        if (o.getString("logistic_code").isEmpty()) o.put("logistic_code", o.getString("shipper_code") + String.format("%010d", Integer.parseInt(o.getString("id"))));
        o.put("state", "2");
        o.put("print_time", StubServer.now());
        JSONObject data = new JSONObject(true);
        data.put("waybillCode", o.getString("logistic_code"));
        data.put("attribute", "1");
        for (String side : new String[]{"recipient", "sender"}) {
            String k = side.equals("sender") ? "send_" : "receive_";
            JSONObject who = new JSONObject(true);
            who.put("name", o.getString(k + "name"));
            who.put("mobile", o.getString(k + "phone"));
            who.put("address", o.getString(k + "province") + o.getString(k + "city") + o.getString(k + "area") + o.getString(k + "address"));
            data.put(side, who);
        }
        JSONObject custom = new JSONObject(true);
        custom.put("data", new JSONObject());
        custom.put("templateURL", "");
        JSONObject job = PrintHandlers.job(s, o.getString("logistic_code"), data, "waybill_tpl");
        job.getJSONArray("contents").add(custom);
        job.put("id", o.getString("id"));
        if (mode.isEmpty()) return job;
        JSONArray jobs = new JSONArray();
        jobs.add(job);
        return jobs;
    }

    /**
     * Stores the orders (items) as the order save does; one sent with a waybill number of its own
     * (a paper waybill scanned in) takes it and is printed.
     */
    private Object submitOrders(Req r) {
        JSONObject saved = save(r, "items", "0");
        for (Object x : JSON.parseArray(r.get("items"))) {
            String id = ((JSONObject) x).getString("id"), code = ((JSONObject) x).getString("logistic_code");
            if (id == null || id.isEmpty() || code == null || code.isEmpty()) continue;
            JSONObject o = order(r, id);
            o.put("logistic_code", code);
            o.put("state", "2");
            o.put("print_time", StubServer.now());
        }
        return saved;
    }

    /**
     * The print job of one of the user's QR codes (img, as getTakeImg and getMyQrCode give them) for
     * the template page: data {img, name, attribute}, the template the "page" record qr_tpl.
     */
    private Object qrPrint(Req r) {
        JSONArray pages = new JSONArray();
        pages.addAll((JSONArray) queueCodes(r));
        if (!((JSONArray) customers(r)).isEmpty()) pages.addAll((JSONArray) orderCodes(r));
        for (Object p : pages) {
            for (Object x : ((JSONObject) p).getJSONArray("data")) {
                JSONObject q = (JSONObject) x;
                if (!q.getString("img").equals(r.get("img"))) continue;
                JSONObject data = new JSONObject(true);
                data.put("img", q.getString("img"));
                data.put("name", q.getString("name"));
                data.put("attribute", "1");
                JSONArray out = new JSONArray();
                out.add(PrintHandlers.job(s, "QR" + Integer.toHexString(q.getString("img").hashCode()), data, "qr_tpl"));
                return out;
            }
        }
        throw new Reply(-1, "二维码不存在");
    }

    /** Moves the order to the recycle bin (it keeps its record, the lists leave it out). */
    private Object delete(Req r) {
        JSONObject o = order(r, r.get("orderId"));
        o.put("deleted", "1");
        o.put("del_time", StubServer.now());
        return "删除成功";
    }

    /** The recycle bin: the user's deleted orders, newest first. */
    private Object recycled(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject o : all(r)) if ("1".equals(o.getString("deleted"))) out.add(o);
        return out;
    }

    /** A freight paid in cash: the order's cost and pay_state 3 (cash). */
    private Object cash(Req r, String total) {
        if (!total.matches("\\d+(\\.\\d+)?")) throw new Reply(-1, "金额不正确");
        JSONObject o = order(r, r.get("orderId"));
        o.put("cost", total);
        o.put("pay_state", "3");
        return "收款成功";
    }

    /**
     * The user's tracked parcels ("track"): status 1 no trace, 2 in transit, 3 out for delivery, 4
     * signed, 5 pick-up overdue, 6 delivery overdue, 7 not updated, 8 problem; a seeded one gives its
     * age_hours instead of a time, which is then counted back from now; pass_days / pass_time: how
     * long it has been under way.
     */
    private List<JSONObject> tracks(Req r) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : s.table("track")) {
            if (!r.owner().equals(t.getString("user"))) continue;
            if (!t.containsKey("time")) {
                t.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - t.getLongValue("age_hours") * HOUR)));
            }
            t.put("shipper_name", shipperName(t.getString("shipper_code")));
            t.putIfAbsent("logistic_remark", "");
            long hours = Math.max(0, age(t)) / HOUR;
            t.put("pass_days", hours / 24);
            t.put("pass_time", hours / 24 + "天" + hours % 24 + "小时");
            out.add(t);
        }
        return out;
    }

    /** count1..count8: the parcels in each status; user_shipper: the user's e-waybill accounts. */
    private Object traceCount(Req r) {
        JSONObject o = new JSONObject(true);
        for (int i = 1; i <= 8; i++) o.put("count" + i, "0");
        for (JSONObject t : tracks(r)) {
            String k = "count" + t.getString("status");
            if (o.containsKey(k)) o.put(k, String.valueOf(Integer.parseInt(o.getString(k)) + 1));
        }
        Req all = new Req(r.name, new java.util.HashMap<>());
        all.user = r.user;
        o.put("user_shipper", customers(all));
        return o;
    }

    /**
     * The parcels from startDate on, of the shipper, holding the waybill number and in the status
     * sent ("0" any), oldest first for sortOrder 0, 20 a page.
     */
    private Object trackList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : tracks(r)) {
            if (t.getString("time").compareTo(r.get("startDate")) < 0) continue;
            if (!r.get("shipperCode").isEmpty() && !r.get("shipperCode").equals(t.getString("shipper_code"))) continue;
            if (!t.getString("logistic_code").contains(r.get("logisticCode"))) continue;
            if (!r.get("status").isEmpty() && !r.get("status").equals("0") && !r.get("status").equals(t.getString("status"))) continue;
            rows.add(t);
        }
        rows.sort((a, b) -> a.getString("time").compareTo(b.getString("time")));
        if (r.get("sortOrder").equals("1")) java.util.Collections.reverse(rows);
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        return StubServer.array(StubServer.page(rows, page, Endpoints.PAGE_SIZE));
    }

    /**
     * The traces of one waybill: {State, Traces: [{AcceptStation, AcceptTime}]}: a tracked parcel's,
     * each trace's time after_hours after the parcel's, else the scans of the shared "logistic" table
     * (time, station, state); none known: State 0, no traces.
     */
    private Object logistics(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("State", "0");
        JSONArray scans = new JSONArray();
        for (JSONObject l : s.table("logistic")) {
            if (l.getString("logisticCode").equals(r.get("logisticCode"))
                    && (r.get("shipperCode").isEmpty() || r.get("shipperCode").equals(l.getString("shipperCode")))) {
                JSONObject tr = new JSONObject(true);
                tr.put("AcceptStation", l.getString("station"));
                tr.put("AcceptTime", l.getString("time"));
                scans.add(tr);
                o.put("State", l.getString("state"));
            }
        }
        o.put("Traces", scans);
        for (JSONObject t : tracks(r)) {
            if (t.getString("logistic_code").equals(r.get("logisticCode"))
                    && (r.get("shipperCode").isEmpty() || r.get("shipperCode").equals(t.getString("shipper_code")))) {
                o.put("State", t.getString("state"));
                JSONArray traces = new JSONArray();
                for (Object x : t.getJSONArray("traces")) {
                    JSONObject tr = (JSONObject) ((JSONObject) x).clone();
                    tr.put("AcceptTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(
                            System.currentTimeMillis() - age(t) + tr.getLongValue("after_hours") * HOUR)));
                    traces.add(tr);
                }
                o.put("Traces", traces);
            }
        }
        remember(r, o);
        return o;
    }

    /** The station's remark on a tracked parcel (by its order id). */
    private Object remark(Req r) {
        if (r.get("remark").length() > 20) throw new Reply(-1, "备注不能超过20字");
        for (JSONObject t : tracks(r)) {
            if (t.getString("order_id").equals(r.get("orderId"))) {
                t.put("logistic_remark", r.get("remark"));
                return "备注成功";
            }
        }
        throw new Reply(-1, "记录不存在");
    }

    /** The template (of the source: 1 freight, 2 transfer fee) bound to the shipper, or null. */
    private JSONObject bound(Req r, String shipper, String source) {
        for (JSONObject b : s.table("template_to_shipper")) {
            if (r.owner().equals(b.getString("user")) && shipper.equals(b.getString("shipperCode")) && source.equals(b.getString("source"))) {
                return s.find("express_template", "id", b.getString("newid"));
            }
        }
        return null;
    }

    /** Per shipper of the user's e-waybill accounts: its bound freight (tpl_) and transfer-fee (transfer_tpl_) templates. */
    private Object freightMoulds(Req r) {
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (Object o : (JSONArray) customers(r)) {
            JSONObject c = (JSONObject) o;
            String code = c.getString("shipper_code");
            if (seen.contains(code)) continue;
            seen.add(code);
            JSONObject f = new JSONObject(true);
            f.put("id", c.getString("id"));
            f.put("shipper_code", code);
            f.put("shipper_name", c.getString("shipper_name"));
            JSONObject t = bound(r, code, "1");
            f.put("tpl_id", t == null ? "" : t.getString("id"));
            f.put("tpl_name", t == null ? "" : t.getString("name"));
            JSONObject t2 = bound(r, code, "2");
            f.put("transfer_tpl_id", t2 == null ? "" : t2.getString("id"));
            f.put("transfer_tpl_name", t2 == null ? "" : t2.getString("name"));
            out.add(f);
        }
        return out;
    }

    /** The user's templates of the source, each with its first same-city price (city_price, first "0" when none; a tiered one's: its city's first band). */
    private Object templates(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.table("express_template")) {
            if (!r.owner().equals(t.getString("user")) || !r.get("source").equals(t.getString("source"))) continue;
            JSONObject m = new JSONObject(true);
            m.put("tpl_id", t.getString("id"));
            m.put("tpl_name", t.getString("name"));
            m.put("add_time", t.getString("add_time"));
            m.put("type", t.getString("type"));
            JSONObject city = new JSONObject(true);
            city.put("city", "");
            city.put("first", "0");
            city.put("second", "0");
            JSONArray list = priceList(t);
            for (int i = list.size() - 1; i >= 0; i--) {
                JSONArray cp = list.getJSONObject(i).getJSONArray("city_price");
                if (cp != null && !cp.isEmpty()) city = cp.getJSONObject(0);
                JSONObject sc = list.getJSONObject(i).getJSONObject("city");
                if (sc != null && sc.getJSONArray("weight") != null && !sc.getJSONArray("weight").isEmpty()) {
                    JSONObject w = sc.getJSONArray("weight").getJSONObject(0);
                    city = new JSONObject(true);
                    city.put("city", sc.getString("cityname"));
                    city.put("first", w.getJSONObject("first").getString("price"));
                    city.put("second", w.getJSONObject("second").getString("price"));
                }
            }
            m.put("city_price", city);
            out.add(m);
        }
        return out;
    }

    /** Binds the template (newid, of the user) to the shipper for the source; an empty newid unbinds. */
    private Object bindTemplate(Req r) {
        s.table("template_to_shipper").removeIf(b -> r.owner().equals(b.getString("user"))
                && r.get("shipperCode").equals(b.getString("shipperCode")) && r.get("source").equals(b.getString("source")));
        if (r.get("newid").isEmpty()) return "模板已取消";
        JSONObject t = s.find("express_template", "id", r.get("newid"));
        if (t == null || !r.owner().equals(t.getString("user"))) throw new Reply(-1, "模板不存在");
        JSONObject b = new JSONObject(true);
        b.put("id", s.newId());
        b.put("user", r.owner());
        b.put("newid", r.get("newid"));
        b.put("shipperCode", r.get("shipperCode"));
        b.put("source", r.get("source"));
        s.table("template_to_shipper").add(b);
        return "绑定成功";
    }

    /** A template's price list: [{province, first, second[, city_price]}]; no id: every province at 0, for a new one. */
    private Object templateInfo(Req r) {
        if (r.get("id").isEmpty()) {
            JSONArray blank = new JSONArray();
            for (JSONObject p : s.table("province")) {
                JSONObject o = new JSONObject(true);
                o.put("province", p.getString("name"));
                o.put("first", "0");
                o.put("second", "0");
                blank.add(o);
            }
            return blank;
        }
        JSONObject t = s.find("express_template", "id", r.get("id"));
        if (t == null || !r.owner().equals(t.getString("user"))) throw new Reply(-1, "模板不存在");
        return priceList(t);
    }

    /**
     * A tiered template (type 2, its price the provinces its screens send): [{province, region,
     * ischeck, weight: [{min, max, first: {per, price}, second: {per, price}}][, city: {cityname, weight}]}].
     */
    private Object seniorDetail(Req r) {
        JSONObject t = s.find("express_template", "id", r.get("seniorId"));
        if (t == null || !r.owner().equals(t.getString("user"))) throw new Reply(-1, "模板不存在");
        return priceList(t);
    }

    /** A template's price list; a big customer's template holds one flat price instead: none. */
    static JSONArray priceList(JSONObject t) {
        String p = t.getString("price");
        return p != null && p.startsWith("[") ? JSON.parseArray(p) : new JSONArray();
    }

    /** One QR page {title, data: [{img, name, note, print}]} whose code is the station page's address. */
    private JSONObject qrPage(Req r, String title, String page, String query, String note) {
        JSONObject q = new JSONObject(true);
        q.put("img", "http://127.0.0.1/page/" + page + "?station=" + r.user.getString("id") + query);
        q.put("name", r.user.getString("station_name") + title);
        q.put("note", note);
        q.put("print", "1");
        JSONArray data = new JSONArray();
        data.add(q);
        JSONObject o = new JSONObject(true);
        o.put("title", title);
        o.put("data", data);
        return o;
    }

    /** The scan-to-order codes: a page per shipper of the user's e-waybill accounts; none bound: code 1. */
    private Object orderCodes(Req r) {
        JSONArray out = new JSONArray();
        List<String> seen = new ArrayList<>();
        for (Object o : (JSONArray) customers(r)) {
            JSONObject c = (JSONObject) o;
            if (seen.contains(c.getString("shipper_code"))) continue;
            seen.add(c.getString("shipper_code"));
            out.add(qrPage(r, c.getString("shipper_name"), "order", "&shipper=" + c.getString("shipper_code"), "扫码寄" + c.getString("shipper_name")));
        }
        if (out.isEmpty()) throw new Reply(1, "绑定电子面单后方可使用");
        return out;
    }

    /** The queue code of the station. */
    private Object queueCodes(Req r) {
        JSONArray out = new JSONArray();
        out.add(qrPage(r, "扫码排队", "queue", "", "扫码取号排队"));
        return out;
    }

    /** Stores a template; one sent without a source is a freight template (source 1). */
    private Object addTemplate(Req r) {
        if (r.get("name").isEmpty()) throw new Reply(-1, "请输入模板名称");
        JSONObject t = new JSONObject(true);
        t.put("id", s.newId());
        t.put("user", r.owner());
        t.put("add_time", StubServer.now());
        t.put("name", r.get("name"));
        t.put("price", r.get("price"));
        t.put("type", r.get("type"));
        t.put("source", r.get("source").isEmpty() ? "1" : r.get("source"));
        s.table("express_template").add(t);
        return "添加成功";
    }

    /**
     * The binding form of an account (bindId) or of a new one for the shipper: the fields it asks
     * (its number and password, with the values bound), the label sizes ("label_size") to choose
     * from and the help pages; an attribute sent is the size chosen for the account.
     */
    private Object bindForm(Req r) {
        JSONObject c = r.get("bindId").isEmpty() ? null : s.find("customer", "id", r.get("bindId"));
        if (c != null && !r.owner().equals(c.getString("user"))) c = null;
        if (c != null && !r.get("attribute").isEmpty()) c.put("attribute", r.get("attribute"));
        JSONObject o = new JSONObject(true);
        o.put("helpurl", "http://127.0.0.1/page/help_bind?shipper=" + r.get("shipperCode"));
        o.put("selfhelpurl", "http://127.0.0.1/page/apply?shipper=" + r.get("shipperCode"));
        o.put("selfhelp", "1");
        o.put("img", "");
        JSONArray fields = new JSONArray();
        String[][] asked = {{"sheet_num", "请输入电子面单账号"}, {"sheet_password", "请输入电子面单密码"}};
        for (String[] f : asked) {
            JSONObject x = new JSONObject(true);
            x.put("name", f[0]);
            x.put("desc", f[1]);
            x.put("need", "1");
            x.put("value", c == null || c.getString(f[0]) == null ? "" : c.getString(f[0]));
            fields.add(x);
        }
        o.put("fields", fields);
        o.put("attribute", StubServer.array(s.table("label_size")));
        return o;
    }

    /** Makes the account the default of the user's accounts (default_code). */
    private Object setDefault(Req r) {
        JSONObject c = s.find("customer", "id", r.get("bindId"));
        if (c == null || !r.owner().equals(c.getString("user"))) throw new Reply(-1, "账号不存在");
        for (JSONObject x : s.table("customer")) {
            if (r.owner().equals(x.getString("user"))) x.put("default_code", "");
        }
        c.put("default_code", "1");
        return "设置成功";
    }

    /**
     * Binds the account (id) anew with what its form sends: the fields it asks, in order (the
     * number, which also names it, and the password), the label size (attribute) and, for a
     * Cainiao one, its branch and address; what is left empty stays.
     */
    private Object submitBinding(Req r) {
        JSONObject c = s.find("customer", "id", r.get("id"));
        if (c == null || !r.owner().equals(c.getString("user"))) throw new Reply(-1, "账号不存在");
        String[][] sent = {{"sheet_num", "firstEditText"}, {"customer_name", "firstEditText"}, {"sheet_password", "secondEditText"},
                {"attribute", "attribute"}, {"branch_code", "branchCode"}, {"province", "province"}, {"city", "city"}, {"district", "district"}, {"detail", "detail"}};
        for (String[] k : sent) if (!r.get(k[1]).isEmpty()) c.put(k[0], r.get(k[1]));
        return "绑定成功";
    }

    /** The "province-city-area" places of the user's orders (senders' and receivers') holding the word. */
    private Object places(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject o : orders(r)) {
            for (String side : new String[]{"send_", "receive_"}) {
                String place = o.getString(side + "province") + "-" + o.getString(side + "city") + "-" + o.getString(side + "area");
                if (place.contains(r.get("word")) && !r.get("word").isEmpty() && !out.contains(place)) out.add(place);
            }
        }
        return out;
    }

    /** Keeps the looked-up waybill in the user's query history (one entry a waybill, the newest first). */
    private void remember(Req r, JSONObject traces) {
        if (r.get("logisticCode").isEmpty() || r.get("shipperCode").isEmpty()) return;
        s.table("history").removeIf(h -> r.owner().equals(h.getString("user")) && r.get("logisticCode").equals(h.getString("LogisticCode"))
                && r.get("shipperCode").equals(h.getString("ShipperCode")));
        JSONArray list = traces.getJSONArray("Traces");
        JSONObject h = new JSONObject(true);
        h.put("id", s.newId());
        h.put("user", r.owner());
        h.put("ShipperCode", r.get("shipperCode"));
        h.put("LogisticCode", r.get("logisticCode"));
        h.put("State", traces.getIntValue("State"));
        h.put("text", list.isEmpty() ? "暂无轨迹" : list.getJSONObject(list.size() - 1).getString("AcceptStation"));
        h.put("time", StubServer.now());
        s.table("history").add(h);
    }

    /**
     * The shippers a waybill number may belong to: the one whose parcel, order or scan has it, else
     * those whose code starts with the number's leading letters, else every company.
     */
    private Object expressCode(Req r) {
        String num = r.get("queryNumber").trim();
        String known = null;
        for (JSONObject t : tracks(r)) if (num.equals(t.getString("logistic_code"))) known = t.getString("shipper_code");
        for (JSONObject o : orders(r)) if (num.equals(o.getString("logistic_code"))) known = o.getString("shipper_code");
        for (JSONObject l : s.table("logistic")) if (num.equals(l.getString("logisticCode"))) known = l.getString("shipperCode");
        String letters = num.replaceAll("^([A-Za-z]*).*$", "$1").toUpperCase();
        JSONArray shippers = new JSONArray();
        for (JSONObject c : s.table("express_company")) {
            String code = c.getString("shipper_code");
            if (known != null ? code.equals(known) : letters.isEmpty() || code.startsWith(letters)) {
                JSONObject x = new JSONObject(true);
                x.put("ShipperCode", code);
                x.put("ShipperName", c.getString("shipper_name"));
                shippers.add(x);
            }
        }
        if (shippers.isEmpty()) {
            for (JSONObject c : s.table("express_company")) {
                JSONObject x = new JSONObject(true);
                x.put("ShipperCode", c.getString("shipper_code"));
                x.put("ShipperName", c.getString("shipper_name"));
                shippers.add(x);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("LogisticCode", num);
        o.put("Shippers", shippers);
        return o;
    }

    /** The user's query history, 20 a page, oldest first (the screen puts each at the top). */
    private Object history(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : s.table("history")) {
            if (!r.owner().equals(h.getString("user"))) continue;
            JSONObject o = (JSONObject) h.clone();
            o.put("Reason", "");
            o.put("EstimatedDeliveryTime", "");
            o.put("shipper_name", shipperName(h.getString("ShipperCode")));
            o.put("shipper_img", "");
            o.put("shipper_status", "");
            rows.add(o);
        }
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        return StubServer.array(StubServer.page(rows, page, Endpoints.PAGE_SIZE));
    }

    private Object deleteHistory(Req r) {
        s.table("history").removeIf(h -> r.owner().equals(h.getString("user")) && r.get("orderCode").equals(h.getString("LogisticCode"))
                && r.get("expressCode").equals(h.getString("ShipperCode")));
        return "删除成功";
    }

    /** The station's pick-up and delivery points (shop_range): [{building, addr, longitude, latitude}]. */
    private Object points(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject p : s.table("shop_range")) {
            if (!r.owner().equals(p.getString("user"))) continue;
            JSONObject o = new JSONObject(true);
            o.put("building", p.getString("building"));
            o.put("addr", p.getString("address"));
            o.put("longitude", p.getString("longitude"));
            o.put("latitude", p.getString("latitude"));
            out.add(o);
        }
        return out;
    }

    private JSONObject pointCount(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("count", ((JSONArray) points(r)).size());
        return o;
    }

    /** Adds a point (one a building); answers the count of points. */
    private Object addPoint(Req r) {
        if (r.get("building").isEmpty()) throw new Reply(-1, "请选择取派点");
        s.table("shop_range").removeIf(p -> r.owner().equals(p.getString("user")) && r.get("building").equals(p.getString("building")));
        JSONObject p = new JSONObject(true);
        p.put("id", s.newId());
        p.put("user", r.owner());
        p.put("building", r.get("building"));
        p.put("address", r.get("address"));
        p.put("longitude", r.get("longitude"));
        p.put("latitude", r.get("latitude"));
        s.table("shop_range").add(p);
        return pointCount(r);
    }

    /** Removes the point of the building; answers the count of points left. */
    private Object deletePoint(Req r) {
        s.table("shop_range").removeIf(p -> r.owner().equals(p.getString("user")) && r.get("building").equals(p.getString("building")));
        return pointCount(r);
    }
}
