// Stand-in for the app's backend: coupons, big customers, merchants, promotion and the
// shop and station profile, computed from their records.
package com.zalvenor.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A coupon: type (1 amount off, 2 discount), name, discount, coupon_num, limit_num, min_pay,
 * tallest_discount, start_time, end_time, instructions, is_stop; claims ("coupon_get") and uses
 * count against it. A coupon channel (1 to 3) holds the coupon bound to it. A big customer has
 * freight templates ("big_customer_template") and orders ("order" with big_customer_id). A
 * merchant authorisation ("authorization") has open_id and status 1 asked, 2 cooperating, 3
 * refused, 4 ended.
 */
class ShopHandlers {

    private final StubServer s;
    /** The handlers of the shop profile registered before these, if any. */
    private Function<Req, Object> shopBase, shopForm;

    private ShopHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        ShopHandlers x = new ShopHandlers(s);
        h.put("addCoupon", x::addCoupon);
        h.put("editCoupon", x::editCoupon);
        h.put("listCoupons", x::listCoupons);
        h.put("getCouponInfo", x::couponInfo);
        h.put("listCouponChannels", x::channels);
        h.put("bindCouponChannel", x::bindChannel);
        h.put("listBigCustomers", x::bigCustomers);
        h.put("getBigCustomerInfo", x::bigCustomerInfo);
        h.put("getBigCustomerQrcode", x::bigCustomerQrcode);
        h.put("listAuthorizations", x::authorizations);
        h.put("getAuthorizationInfo", x::authorizationInfo);
        h.put("updateAuthorization", x::updateAuthorization);
        h.put("exportWaybillExcel", x::exportWaybills);
        h.put("removeCooperation", x::removeCooperation);
        h.put("getActivities", x::activities);
        h.put("shareResult", x::shareResult);
        h.put("getShareInfo", x::shareInfo);
        h.put("getTownList", x::towns);
        h.put("getStationTownList", x::towns);
        h.put("queryNumInfo", x::trace);
        h.put("getMyExpress", x::myExpress);
        h.put("bindStationInfo", x::bindStationInfo);
        h.put("saveBoundStation", x::saveBoundStation);
        h.put("unbindStation", x::unbindStation);
        h.put("ossUpload", x::upload);
        x.shopBase = h.get("getShopInfo");
        x.shopForm = h.get("editShopInfo");
        h.put("getShopInfo", x::shopInfo);
        h.put("saveStationInfo", x::saveStation);
        h.put("submitStationAuth", x::stationAuth);
        h.put("setStationState", x::stationState);
        h.put("editShopInfo", x::editShopInfo);
        Function<Req, Object> userInfo = h.get("getUserInfo");
        h.put("getUserInfo", r -> x.review((JSONObject) userInfo.apply(r)));
    }

    /** The profile answer with the WeChat account (the service record's) that the under-review popups name. */
    private JSONObject review(JSONObject o) {
        o.put("kdigewx", s.table("service").get(0).getString("kdigewx"));
        return o;
    }

    private JSONObject mine(Req r, String table, String key, String value) {
        for (JSONObject x : s.rows(r, table, x -> value.equals(x.getString(key)))) return x;
        throw new Reply(-1, "记录不存在");
    }

    private JSONObject record(Req r) {
        JSONObject x = new JSONObject(true);
        x.put("id", s.newId());
        x.put("user", r.owner());
        x.put("add_time", StubServer.now());
        return x;
    }

    // ---- coupons

    private Object addCoupon(Req r) {
        String start = r.get("startDate"), end = r.get("endDate");
        if (start.isEmpty() || end.isEmpty() || end.compareTo(start) < 0) throw new Reply(-1, "请选择正确的有效期");
        if (!r.get("couponCount").matches("[1-9]\\d*")) throw new Reply(-1, "发放数量不正确");
        JSONObject c = record(r);
        c.put("type", r.get("discountType"));
        c.put("name", r.get("couponName"));
        c.put("discount", r.get("discountValue"));
        c.put("coupon_num", r.get("couponCount"));
        String limit = r.get("limitNum").replaceAll("\\D", "");
        c.put("limit_num", limit.isEmpty() ? "0" : limit);
        c.put("min_pay", r.get("minPay").isEmpty() ? "0" : r.get("minPay"));
        c.put("tallest_discount", r.get("maxDiscount"));
        c.put("start_time", start);
        c.put("end_time", end);
        c.put("instructions", r.get("instructions"));
        c.put("is_stop", "0");
        s.table("coupon").add(c);
        return "添加成功";
    }

    /** A new total (not below what was claimed) and the stop state. */
    private Object editCoupon(Req r) {
        JSONObject c = mine(r, "coupon", "id", r.get("id"));
        String count = r.get("couponCount");
        if (!count.isEmpty()) {
            if (!count.matches("\\d+") || Integer.parseInt(count) < claims(c).size()) throw new Reply(-1, "发放数量不能少于已领取数量");
            c.put("coupon_num", count);
        }
        if (!r.get("status").isEmpty()) c.put("is_stop", r.get("status"));
        return "修改成功";
    }

    private List<JSONObject> claims(JSONObject c) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : s.table("coupon_get")) if (c.getString("id").equals(g.getString("coupon_id"))) out.add(g);
        return out;
    }

    /** The coupon with its claim counts and the mini-program page that hands it out. */
    private JSONObject coupon(JSONObject c) {
        JSONObject o = new JSONObject(true);
        o.putAll(c);
        List<JSONObject> got = claims(c);
        List<String> people = new ArrayList<>();
        int used = 0;
        for (JSONObject g : got) {
            if (!people.contains(g.getString("mobile"))) people.add(g.getString("mobile"));
            if ("1".equals(g.getString("used"))) used++;
        }
        o.put("get_num", String.valueOf(got.size()));
        o.put("get_people_num", String.valueOf(people.size()));
        o.put("use_num", String.valueOf(used));
        o.put("g_id", "gh_coupon");
        o.put("g_path", "pages/coupon/get?id=" + c.getString("id"));
        o.put("g_url", "http://127.0.0.1/page/coupon?id=" + c.getString("id"));
        return o;
    }

    private static boolean expired(JSONObject c) {
        return c.getString("end_time").compareTo(StationHandlers.day(0)) < 0;
    }

    /** Type 0: still to be claimed (running, not all claimed); 1: still usable; 2: expired. */
    private Object listCoupons(Req r) {
        String type = r.get("type");
        JSONArray out = new JSONArray();
        for (JSONObject c : s.rows(r, "coupon", c -> true)) {
            JSONObject o = coupon(c);
            boolean ok = type.equals("2") ? expired(c) : !expired(c) && (!type.equals("0")
                    || "0".equals(c.getString("is_stop")) && o.getIntValue("get_num") < o.getIntValue("coupon_num"));
            if (ok) out.add(o);
        }
        return out;
    }

    private Object couponInfo(Req r) {
        return coupon(mine(r, "coupon", "id", r.get("couponId")));
    }

    /** Channels 1 to 3: id the bound coupon, status 0 none, 1 bound, 2 its coupon expired or gone. */
    private Object channels(Req r) {
        JSONArray out = new JSONArray();
        for (int ch = 1; ch <= 3; ch++) {
            String name = String.valueOf(ch);
            List<JSONObject> b = s.rows(r, "coupon_channel", x -> name.equals(x.getString("channel")));
            JSONObject o = new JSONObject(true);
            String id = b.isEmpty() ? "" : b.get(0).getString("coupon_id");
            o.put("channel", name);
            o.put("id", id);
            if (id.isEmpty()) {
                o.put("status", "0");
            } else {
                List<JSONObject> c = s.rows(r, "coupon", x -> id.equals(x.getString("id")));
                o.put("status", c.isEmpty() || expired(c.get(0)) ? "2" : "1");
            }
            out.add(o);
        }
        return out;
    }

    /** Binds the coupon to the channel; an empty coupon id unbinds it. */
    private Object bindChannel(Req r) {
        String ch = r.get("channel"), id = r.get("couponId");
        if (!ch.matches("[123]")) throw new Reply(-1, "渠道不存在");
        if (!id.isEmpty() && expired(mine(r, "coupon", "id", id))) throw new Reply(-1, "优惠券已失效");
        s.table("coupon_channel").removeIf(x -> r.owner().equals(x.getString("user")) && ch.equals(x.getString("channel")));
        if (id.isEmpty()) return "解绑成功";
        JSONObject b = record(r);
        b.put("channel", ch);
        b.put("coupon_id", id);
        s.table("coupon_channel").add(b);
        return "绑定成功";
    }

    // ---- big customers

    private List<JSONObject> templates(Req r, String customerId) {
        return s.rows(r, "big_customer_template", t -> customerId.equals(t.getString("customer_id")));
    }

    private Object bigCustomers(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject c : s.rows(r, "big_customer", c -> true)) {
            JSONObject o = new JSONObject(true);
            o.putAll(c);
            JSONArray tpl = new JSONArray();
            for (JSONObject t : templates(r, c.getString("id"))) {
                JSONObject x = new JSONObject(true);
                x.put("shipper_code", t.getString("shipper_code"));
                x.put("tpl_id", t.getString("tpl_id"));
                x.put("img", "");
                tpl.add(x);
            }
            o.put("spcode_tpl", tpl);
            out.add(o);
        }
        return out;
    }

    /** The customer's orders of this month and in all, and its freight templates. */
    private Object bigCustomerInfo(Req r) {
        JSONObject c = mine(r, "big_customer", "id", r.get("customerId"));
        String month = StationHandlers.day(0).substring(0, 7);
        List<JSONObject> orders = s.rows(r, "order", o -> c.getString("id").equals(o.getString("big_customer_id")));
        int thisMonth = 0;
        for (JSONObject o : orders) if (o.getString("add_time").startsWith(month)) thisMonth++;
        JSONArray data = new JSONArray();
        for (JSONObject t : templates(r, c.getString("id"))) {
            JSONObject tpl = s.find("express_template", "id", String.valueOf(t.getString("tpl_id")));
            JSONObject x = new JSONObject(true);
            x.put("shipper_code", t.getString("shipper_code"));
            JSONObject co = s.find("express_company", "shipper_code", String.valueOf(t.getString("shipper_code")));
            x.put("shipper_name", co == null ? t.getString("shipper_code") : co.getString("shipper_name"));
            x.put("tpl_id", t.getString("tpl_id"));
            x.put("tpl_name", tpl == null ? "" : tpl.getString("name"));
            data.add(x);
        }
        JSONObject o = new JSONObject(true);
        o.putAll(c);
        o.put("month_count", String.valueOf(thisMonth));
        o.put("total_count", String.valueOf(orders.size()));
        o.put("data", data);
        return o;
    }

    /** The QR code a customer scans to sign with this shop. */
    private Object bigCustomerQrcode(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("title", "扫码签约成为" + (r.user.getString("station_name") == null ? r.owner() : r.user.getString("station_name")) + "的大客户");
        o.put("wx_qrcode", "http://127.0.0.1/page/bigcustomer?shop=" + r.owner());
        JSONArray intro = new JSONArray();
        intro.add("1、客户微信扫码");
        intro.add("2、填写客户资料");
        intro.add("3、签约成功后下单享受专属运费");
        o.put("intro", intro);
        return o;
    }

    // ---- merchants

    private Object authorizations(Req r) {
        String type = r.get("requestType");
        return StubServer.array(s.rows(r, "authorization", a -> type.equals(a.getString("status"))));
    }

    private JSONObject merchant(Req r) {
        return mine(r, "authorization", "open_id", r.get("openId"));
    }

    /** The merchant with its waybills of this month and in all. */
    private Object authorizationInfo(Req r) {
        JSONObject a = merchant(r);
        String month = StationHandlers.day(0).substring(0, 7);
        List<JSONObject> orders = s.rows(r, "order", o -> a.getString("open_id").equals(o.getString("open_id")));
        int thisMonth = 0;
        for (JSONObject o : orders) if (o.getString("add_time").startsWith(month)) thisMonth++;
        JSONObject o = new JSONObject(true);
        o.putAll(a);
        o.put("month_order", String.valueOf(thisMonth));
        o.put("total_order", String.valueOf(orders.size()));
        return o;
    }

    /** s 1 accepts an asked or refused merchant (status 2); 0 refuses an asked one (3). */
    private Object updateAuthorization(Req r) {
        JSONObject a = merchant(r);
        String st = a.getString("status"), to = r.get("s");
        if (to.equals("1") && (st.equals("1") || st.equals("3"))) a.put("status", "2");
        else if (to.equals("0") && st.equals("1")) a.put("status", "3");
        else throw new Reply(-1, "当前状态不能进行此操作");
        return "操作成功";
    }

    /** Ends a cooperation (status 4). */
    private Object removeCooperation(Req r) {
        JSONObject a = merchant(r);
        if (!a.getString("status").equals("2")) throw new Reply(-1, "当前状态不能解除协议");
        a.put("status", "4");
        return "解除成功";
    }

    private Object exportWaybills(Req r) {
        JSONObject a = merchant(r);
        String from = r.get("startDate"), to = r.get("endDate");
        List<JSONObject> orders = s.rows(r, "order", o -> a.getString("open_id").equals(o.getString("open_id"))
                && o.getString("add_time").substring(0, 10).compareTo(from) >= 0 && o.getString("add_time").substring(0, 10).compareTo(to) <= 0);
        if (orders.isEmpty()) throw new Reply(-1, "该时间段内没有运单");
        JSONObject o = new JSONObject(true);
        o.put("count", String.valueOf(orders.size()));
        o.put("url", "http://127.0.0.1/page/waybills_" + a.getString("open_id") + "_" + from + "_" + to + ".xls");
        return o;
    }

    // ---- promotion

    /** The slides and the activity list; ver is the newest add_time, so an up-to-date client gets "". */
    private Object activities(Req r) {
        String ver = "";
        JSONArray slide = new JSONArray(), data = new JSONArray();
        for (JSONObject a : s.table("activity")) {
            if (a.getString("add_time").compareTo(ver) > 0) ver = a.getString("add_time");
            ("1".equals(a.getString("slide")) ? slide : data).add(a);
        }
        if (!ver.isEmpty() && ver.equals(r.get("ver"))) return "";
        JSONObject o = new JSONObject(true);
        o.put("ver", ver);
        o.put("slide", slide);
        o.put("data", data);
        return o;
    }

    /** The invitation page this user shares; referrals made through it are the share results. */
    private Object shareInfo(Req r) {
        JSONObject o = new JSONObject(true);
        String url = "http://127.0.0.1:8088/page/invite?from=" + r.owner();
        o.put("url", url);
        o.put("shareurl", url);
        o.put("sharetitle", (r.user.getString("station_name") == null ? r.owner() : r.user.getString("station_name")) + "邀请您使用");
        o.put("shareintro", "注册即送短信，邀请同行得奖励");
        o.put("sharepic", "");
        return o;
    }

    /** The referrals this user brought in; "" when there are none. */
    private Object shareResult(Req r) {
        List<JSONObject> out = s.rows(r, "share_result", x -> true);
        return out.isEmpty() ? "" : StubServer.array(out);
    }

    // ---- shop profile

    /**
     * The account (the earlier handler's answer where it has one) with its brands ("shipper"), work_days as a
     * JSON array text, the merchant QR address, the share fields, and this month's orders: taken,
     * accepted (ratio) and printed.
     */
    private Object shopInfo(Req r) {
        JSONObject o = new JSONObject(true);
        o.putAll(shopBase != null ? (JSONObject) shopBase.apply(r) : r.user);
        o.remove("password");
        if (o.get("shipper") == null) {
            JSONArray shipper = new JSONArray();
            for (String code : String.valueOf(r.user.getString("shipper_code")).split(",")) {
                JSONObject co = s.find("express_company", "shipper_code", code);
                if (co == null) continue;
                JSONObject x = new JSONObject(true);
                x.put("shipper_code", code);
                x.put("shipper_name", co.getString("shipper_name"));
                x.put("img", co.getString("img"));
                shipper.add(x);
            }
            o.put("shipper", shipper);
        }
        String days = o.getString("work_days") == null ? "" : o.getString("work_days");
        o.put("work_days", days.startsWith("[") ? days : "[" + days + "]");
        if (o.getString("rest") == null) o.put("rest", "0");
        o.put("judanurl", "http://127.0.0.1/page/judan?shop=" + r.owner());
        o.putAll((JSONObject) shareInfo(r));
        o.put("img", "");
        review(o);
        String today = StationHandlers.day(0), month = today.substring(0, 7);
        List<JSONObject> orders = s.rows(r, "order", x -> String.valueOf(x.getString("add_time")).startsWith(month));
        int accepted = 0, printedToday = 0, printed = 0;
        for (JSONObject x : orders) {
            if ("1".equals(x.getString("is_accept"))) accepted++;
            if (x.getString("print_state") != null && !"0".equals(x.getString("print_state"))) {
                printed++;
                if (x.getString("add_time").startsWith(today)) printedToday++;
            }
        }
        o.put("accept_order", String.valueOf(orders.size()));
        o.put("accept_ratio", orders.isEmpty() ? "0%" : accepted * 100 / orders.size() + "%");
        o.put("today_order", String.valueOf(printedToday));
        o.put("month_order", String.valueOf(printed));
        return o;
    }

    /**
     * The work-status switch of My shop sends only service_type ("1" rest, "0" on duty), which
     * becomes rest; the shop form goes to the earlier handler.
     */
    private Object editShopInfo(Req r) {
        String[] cols = {"site_addr", "visittime", "work_days", "start_time", "end_time", "shipper_brand", "shipper_code",
                "province", "city", "area", "mobile", "station_name"};
        boolean form = false;
        for (String c : cols) form |= !r.get(c).isEmpty();
        if (form && shopForm != null) return shopForm.apply(r);
        if (form) throw new Reply(-1, "未知接口 editShopInfo");
        if (!r.get("service_type").matches("[01]")) throw new Reply(-1, "参数错误");
        r.user.put("rest", r.get("service_type"));
        return "修改成功";
    }

    // ---- station profile

    private Object towns(Req r) {
        String city = r.p.containsKey("city") ? r.get("city") : r.get("selectedCity");
        String district = r.p.containsKey("district") ? r.get("district") : r.get("selectedDistrict");
        JSONArray out = new JSONArray();
        for (JSONObject t : s.table("town")) {
            if (city.equals(t.getString("city")) && district.equals(t.getString("district"))) out.add(t.getString("name"));
        }
        return out;
    }

    /** The station profile that the station screen edits, beside the hub's figures (getStationInfo). */
    static void profile(StubServer s, JSONObject o, String state, JSONObject u) {
        o.put("state", state);
        o.put("user", u.getString("name"));
        o.put("name", u.getString("station_name"));
        o.put("man", u.getString("man"));
        o.put("phone", u.getString("mobile"));
        o.put("province", u.getString("province"));
        o.put("city", u.getString("city"));
        o.put("district", u.getString("area"));
        o.put("detail", u.getString("site_addr"));
        o.put("town", u.getString("town") == null ? "" : u.getString("town"));
        o.put("start_time", u.getString("start_time"));
        o.put("end_time", u.getString("end_time"));
        o.put("townlist", townsOf(s, u));
        o.put("linknote", "驿站资料审核中，联系电话 " + u.getString("mobile"));
    }

    /** The station form: name, phone, region, address, town and hours (what saveStationInfo's row wrote). */
    private Object saveStation(Req r) {
        String[][] cols = {{"station_name", "stationName"}, {"mobile", "contactPhone"}, {"province", "selectedProvince"},
                {"city", "selectedCity"}, {"area", "selectedDistrict"}, {"site_addr", "detailAddress"}, {"start_time", "startTime"},
                {"end_time", "endTime"}, {"longitude", "longitude"}, {"latitude", "latitude"}, {"town", "selectedTown"}};
        if (r.get("stationName").isEmpty() || r.get("detailAddress").isEmpty() && r.get("stationDetail").isEmpty()) throw new Reply(-1, "站点资料不完整");
        for (String[] c : cols) if (r.p.containsKey(c[1])) r.user.put(c[0], r.get(c[1]));
        return "保存成功";
    }

    /**
     * The application to open a station: the form as the station profile, with the three photos,
     * which must have been uploaded; the station is then under review (state 3).
     */
    private Object stationAuth(Req r) {
        String st = r.user.getString("station_state") == null ? "0" : r.user.getString("station_state");
        if (!st.equals("0") && !st.equals("4")) throw new Reply(-1, "驿站已申请");
        for (String photo : new String[]{"doorPhotoUrl", "insidePhotoUrl", "licensePhotoUrl"}) {
            if (s.find("upload_file", "object", r.get(photo)) == null) throw new Reply(-1, "照片未上传成功，请重新上传");
        }
        saveStation(r);
        String[][] cols = {{"man", "contactName"}, {"site_addr", "stationDetail"}, {"door_photo", "doorPhotoUrl"},
                {"inside_photo", "insidePhotoUrl"}, {"license_photo", "licensePhotoUrl"}, {"management_type", "managementType"},
                {"location_type", "locationType"}};
        for (String[] c : cols) r.user.put(c[0], r.get(c[1]));
        r.user.put("auth_status", "1");
        r.user.put("station_state", "3");
        return "提交成功，请等待审核";
    }

    /** Opens ("1") or closes ("2") an open or closed station. */
    private Object stationState(Req r) {
        String st = r.user.getString("station_state"), to = r.get("open");
        if (!("1".equals(st) || "2".equals(st)) || !(to.equals("1") || to.equals("2"))) throw new Reply(-1, "驿站未开通");
        r.user.put("station_state", to);
        return to.equals("1") ? "驿站已开启" : "驿站已关闭";
    }

    static JSONArray townsOf(StubServer s, JSONObject u) {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.table("town")) {
            if (String.valueOf(u.getString("city")).equals(t.getString("city")) && String.valueOf(u.getString("area")).equals(t.getString("district"))) out.add(t.getString("name"));
        }
        return out;
    }

    // ---- station authorisation with a brand: "shipper" rows are the station's brands,
    // "station_auth" rows {shipper_code, state 1 open / 2 stopped, fields} its authorisations

    private JSONObject auth(Req r, String code) {
        List<JSONObject> a = s.rows(r, "station_auth", x -> code.equals(x.getString("shipper_code")));
        return a.isEmpty() ? null : a.get(0);
    }

    /** The station's brands: {id, shipper_code, shipper_name, img, mark, sta_id, state (4 when never authorised)}; a brand row's own state stands until it is authorised here. */
    private Object myExpress(Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject b : s.rows(r, "shipper", x -> true)) {
            JSONObject co = s.find("express_company", "shipper_code", String.valueOf(b.getString("shipper_code")));
            JSONObject a = auth(r, b.getString("shipper_code"));
            JSONObject o = new JSONObject(true);
            o.putAll(b);
            o.put("shipper_name", co == null ? b.getString("shipper_code") : co.getString("shipper_name"));
            if (o.get("img") == null) o.put("img", co == null ? "" : co.getString("img"));
            if (o.get("mark") == null) o.put("mark", co == null ? b.getString("shipper_code") : co.getString("mark"));
            if (a != null || o.get("state") == null) {
                o.put("sta_id", a == null ? "" : a.getString("id"));
                o.put("state", a == null ? "4" : a.getString("state"));
            }
            out.add(o);
        }
        return out;
    }

    private static JSONObject field(String name, String desc, String editable, String value) {
        JSONObject f = new JSONObject(true);
        f.put("name", name);
        f.put("desc", desc);
        f.put("editable", editable);
        f.put("need", "1");
        f.put("value", value == null ? "" : value);
        return f;
    }

    /** The sign-for form of a brand: its fields filled from the authorisation or the station profile. */
    private Object bindStationInfo(Req r) {
        String code = r.get("shipperCode");
        if (s.rows(r, "shipper", x -> code.equals(x.getString("shipper_code"))).isEmpty()) throw new Reply(-1, "请先添加该快递品牌");
        JSONObject a = auth(r, code);
        JSONObject v = a == null ? new JSONObject() : a.getJSONObject("fields");
        JSONArray fields = new JSONArray();
        fields.add(field("station_name", "驿站名称", "0", r.user.getString("station_name")));
        fields.add(field("branch_code", "网点编号", "1", v.getString("branch_code")));
        fields.add(field("mobile", "联系电话", "1", v.containsKey("mobile") ? v.getString("mobile") : r.user.getString("mobile")));
        JSONObject o = new JSONObject(true);
        o.put("alertnote", "");
        o.put("topnote", "开通后，驿站扫描的数据将同步到快递公司");
        o.put("fieldnote", "请填写快递公司分配的网点信息");
        o.put("bottomnote", "");
        o.put("note", "");
        o.put("helpurl", "");
        o.put("state", a == null ? "0" : a.getString("state"));
        o.put("sta_id", a == null ? "" : a.getString("id"));
        o.put("fields", fields);
        return o;
    }

    private Object saveBoundStation(Req r) {
        String code = r.get("shipperCode");
        JSONObject v = com.alibaba.fastjson.JSON.parseObject(r.get("fieldValues"));
        if (v == null || String.valueOf(v.getString("branch_code")).trim().isEmpty() || "null".equals(String.valueOf(v.getString("branch_code"))))
            throw new Reply(-1, "网点编号不能为空");
        JSONObject a = auth(r, code);
        if (a == null) {
            a = record(r);
            a.put("shipper_code", code);
            s.table("station_auth").add(a);
        }
        a.put("fields", v);
        a.put("state", "1");
        return "开通成功";
    }

    private Object unbindStation(Req r) {
        JSONObject a = mine(r, "station_auth", "id", r.get("staId"));
        s.table("station_auth").remove(a);
        return "已放弃授权";
    }

    /** The trace of a waybill from its logistic records, oldest first, in the courier API's shape. */
    private Object trace(Req r) {
        String code = r.get("logisticCode"), shipper = r.get("shipperCode");
        List<JSONObject> steps = new ArrayList<>();
        for (JSONObject x : s.table("logistic")) {
            if (code.equals(x.getString("logisticCode")) && (shipper.isEmpty() || shipper.equals(x.getString("shipperCode")))) steps.add(x);
        }
        JSONObject o = new JSONObject(true);
        o.put("Success", !steps.isEmpty());
        o.put("LogisticCode", code);
        o.put("ShipperCode", shipper);
        JSONArray traces = new JSONArray();
        String state = "0";
        for (JSONObject x : steps) {
            JSONObject t = new JSONObject(true);
            t.put("AcceptTime", x.getString("time"));
            t.put("AcceptStation", x.getString("station"));
            traces.add(t);
            state = x.getString("state");
        }
        o.put("State", state);
        o.put("Traces", traces);
        return o;
    }

    /** The object store's stand-in: keeps the uploaded file's record (bucket, object, size) and answers its address. */
    private Object upload(Req r) {
        if (r.get("object").isEmpty() || r.get("file").isEmpty()) throw new Reply(-1, "上传失败");
        JSONObject f = new JSONObject(true);
        f.put("id", s.newId());
        f.put("bucket", r.get("bucket"));
        f.put("object", r.get("object"));
        f.put("size", String.valueOf(java.util.Base64.getDecoder().decode(r.get("file")).length));
        f.put("add_time", StubServer.now());
        s.table("upload_file").add(f);
        return "http://127.0.0.1/" + r.get("bucket") + "/" + r.get("object");
    }
}
