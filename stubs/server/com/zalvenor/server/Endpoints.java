// Stand-in for the app's backend: the endpoints of the stand-in server (see StubServer).
package com.zalvenor.server;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Raw;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

/**
 * What each endpoint does. Most are one line of TABLE: "op table column...", where a column is
 * written {@code col} (taken from the request parameter of the same name), {@code col=param}
 * (taken from another parameter) or {@code col:value} (a constant). The operations:
 * <ul>
 * <li>add: stores a new record (id, user, add_time and the columns);</li>
 * <li>edit: changes the user's record whose first column matches, with the other columns sent;</li>
 * <li>del: removes the user's records whose first column matches (a comma list of values);</li>
 * <li>get: answers the user's record whose first column matches;</li>
 * <li>list: answers the user's records, newest first, that match every column sent non-empty
 * (a record without that column passes), 20 a page when a {@code page=param} column is sent;</li>
 * <li>count: answers {count} of the records that list would answer, unpaged;</li>
 * <li>one: the user's single record of the table (made when missing), changed with the columns sent;</li>
 * <li>me: the user's own record (users table), changed with the columns sent;</li>
 * <li>last: the newest record of a table shared by all users.</li>
 * </ul>
 * The logic-bearing endpoints are hand-written in {@link #handlers}. Every endpoint but those in
 * PUBLIC needs a token that login issued, else it answers code 2.
 */
class Endpoints {

    static final int PAGE_SIZE = 20;
    static final Set<String> PUBLIC = new HashSet<>(Arrays.asList("login", "register", "sendVerifyCode",
            "resetPassword", "getVersion", "getLogToken", "getWxAccessToken", "getWxUserInfo", "ossUpload"));

    static final String[] TABLE = {
            // launch, login and account
            "getAdvert", "last adverts",
            "getVersion", "last versions",
            "getShipperInfo", "me",
            "editShopSettings", "me yiyuan_status pay_online_status=pay_status",
            "getBlacklist", "list blacklist type",
            "queryBlacklist", "list blacklist num",
            "addBlacklist", "add blacklist type num note",
            "editBlacklist", "edit blacklist id type num note",
            "deleteBlacklist", "del blacklist id",
            "getMessageList", "list messages",
            "getMsgById", "get station_msg id=key",
            "markMessageRead", "edit messages key isread:1",
            "deleteMessage", "del messages key",
            // the others
            "addCallRealname", "add call_realname phone mCallName",
            "addSheetAccount", "add customer shipper_code=shipperCode sheet_num=sheetNum sheet_password=sheetPassword param param2 ship_type=shipType state:2",
            "addShipper", "add shipper shipper_code=shipCode",
            "addSite", "add site name address mob note",
            "addTemplate", "add express_template name=nickName price=weightFilterStr type=p4 source",
            "applyShopCard", "me card_name=userName card_tel=userTel card_province=province card_city=city card_area=area card_address=userAddress apply_card_status:1",
            "bindBigCustomerTemplate", "add big_customer_template delid shipperCode newid",
            "bindStampNum", "add stamp stampS id",
            "cancelOrder", "edit order id=orderId cancel_reason=cancelReason state:-1",
            "changeVoiceTitle", "edit voice_tpl id title",
            "collectPrepayFee", "edit order id fee=payFeeText",
            "deleteBigCustomer", "del big_customer id=pid",
            "deleteBind", "del bind id",
            "deleteCainiaoAuth", "del cainiao_auth",
            "deleteCustomer", "del customer id=bindId",
            "deleteEmployee", "del employee id=employeeId",
            "deleteMarketingTemplate", "del marketing_template id=tpld",
            "deleteSeniorTemplate", "del express_template id",
            "deleteShipper", "del shipper id",
            "deleteSmsTemplate", "del sms_template id",
            "deleteTemplate", "del express_template id",
            "deleteVoiceTpl", "del voice_tpl id",
            "editBigCustomer", "edit big_customer id name mobile",
            "editCustomer", "edit customer id=sheetId shipper_code=shipperCode sheet_num=sheetNum sheet_password=sheetPassword param param2 ship_type=shipType",
            "editEmployee", "edit employee id=employeeId site_id=siteId name mob note",
            "editExpressTemplate", "edit express_template id name price type",
            "editSite", "edit site id=siteId name address mob note",
            "getAccountInfo", "list account authcode",
            "getActivity", "list activity activity_ver",
            "getAddressLibrary", "list address_library",
            "getCashNotes", "list cash_note page=page",
            "getErrorTypes", "list error_type",
            "getExpressList", "list shipper",
            "getImage", "list image",
            "getLinkmanList", "list linkman type param",
            "getMarketingTemplates", "list marketing_template",
            "getShipperAll", "list express_company",
            "getStationMsg", "list station_msg",
            "listDeposits", "list deposit",
            "payOrder", "edit order id=orderId pay_code=payCode",
            "queryFundList", "list fund page=page billType",
            "readAllStationMsg", "edit station_msg isread:1",
            "reportSmsCallState", "add sms_call_state id",
            "reportVoiceCallState", "add voice_call_state id",
            "requestWithFeeOrType", "add with_fee_or_type callbackUrl fee returnUrl acttype",
            "saveSeniorTemplate", "edit express_template id name price=p4 type=p5",
            "searchCainiaoWaybill", "list cainiao_waybill shipperCode",
            "setEmployeeStar", "edit employee id=employee_id star",
            "setFreightStatus", "me freight_status",
            "setSiteStar", "edit site id=site_id star",
            "shareCallback", "add callback shareChannel",
            "startCall", "add call trans_mobile phone mCallName",
            "submitIdCard", "add id_card orderId idCardJson",
            "submitOrder", "edit order id=orderId state:1",
            "submitResendSms", "add sms_record mobiles=phones content=tplContent template_id=tplId status:1",
            "updateTemplate", "edit express_template id name=nickName price=weightFilterStr type=p5",
            "uploadMobile", "add contacts data device_id=deviceId",
            "uploadPrintImage", "edit order id=orderId image=exparessImage",
            "uploadRealInfo", "me realname=name id_number=number id_front=front id_back=back tel logistic isreal:1",
            "uploadShopIcon", "me icon=avatarBitmap",
            "uploadSubscriptionList", "add subscription androidId jsonStr subusername",
            "uploadSyncData", "add sync_data deviceId jArray fsendname",
    };

    private final StubServer s;
    private final Map<String, String[]> specs = new HashMap<>();
    private final Map<String, Function<Req, Object>> handlers = new HashMap<>();
    private final Random random = new Random();

    Endpoints(StubServer s) {
        this.s = s;
        for (int i = 0; i < TABLE.length; i += 2) specs.put(TABLE[i], TABLE[i + 1].split(" "));
        handlers.put("login", this::login);
        handlers.put("sendVerifyCode", this::sendVerifyCode);
        handlers.put("register", this::register);
        handlers.put("resetPassword", this::resetPassword);
        handlers.put("getLogToken", this::logToken);
        handlers.put("getWxAccessToken", this::wxAccessToken);
        handlers.put("getWxUserInfo", this::wxUserInfo);
        StationHandlers.register(s, handlers);
        WalletHandlers.register(s, handlers);
        SettingsHandlers.register(s, handlers);
        OrdersHandlers.register(s, handlers);
        StatisHandlers.register(s, handlers);
        AccountHandlers.register(s, handlers);
        NoticeHandlers.register(s, handlers);
        PrintHandlers.register(s, handlers);
        RecordsHandlers.register(s, handlers);
        SiteHandlers.register(s, handlers);
        ShopHandlers.register(s, handlers);
    }

    Object call(Req r) {
        if (!PUBLIC.contains(r.name)) {
            String name = s.sessions.get(r.get("token"));
            r.user = name == null ? null : s.find("users", "name", name);
            if (r.user == null) throw new Reply(2, "登录已失效，请重新登录");
        }
        Function<Req, Object> h = handlers.get(r.name);
        if (h != null) return h.apply(r);
        String[] spec = specs.get(r.name);
        if (spec == null) throw new Reply(-1, "未知接口 " + r.name);
        return run(spec, r);
    }

    // ---- the hand-written endpoints

    /** name + password; answers the account with a new token. */
    private Object login(Req r) {
        JSONObject u = s.find("users", "name", r.get("name"));
        if (u == null) u = s.find("users", "mobile", r.get("name"));
        if (u == null || !u.getString("password").equals(r.get("password"))) throw new Reply(-1, "用户名或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        s.sessions.put(token, u.getString("name"));
        u.put("token", token);
        u.put("subtoken", token);
        u.put("longitude", r.get("longitude"));
        u.put("latitude", r.get("latitude"));
        u.put("login_address", r.get("address"));
        return account(u);
    }

    /**
     * Makes a 4-digit code (FindPawActivity takes 4) for the mobile and keeps it in verify_codes. With flag "1" (the
     * register screen) the code comes back in info with code 1, as a server without an SMS
     * gateway answers; otherwise code 0 ("sent") and the code is only printed.
     */
    private Object sendVerifyCode(Req r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) throw new Reply(-1, "手机号码格式不正确");
        String code = String.format("%04d", random.nextInt(10000));
        s.table("verify_codes").removeIf(c -> mobile.equals(c.getString("mobile")));
        JSONObject c = new JSONObject(true);
        c.put("mobile", mobile);
        c.put("code", code);
        c.put("type", r.get("type"));
        c.put("add_time", StubServer.now());
        s.table("verify_codes").add(c);
        System.out.println("verify code for " + mobile + ": " + code);
        if ("1".equals(r.get("flag"))) throw new Reply(1, code);
        return "验证码已发送";
    }

    private void checkCode(Req r) {
        JSONObject c = s.find("verify_codes", "mobile", r.get("mobile"));
        if (c == null || !c.getString("code").equals(r.get("code"))) throw new Reply(-1, "验证码错误");
        s.table("verify_codes").remove(c);
    }

    private Object register(Req r) {
        if (s.find("users", "name", r.get("mobile")) != null) throw new Reply(-1, "该手机号已注册");
        if (r.get("password").length() < 6) throw new Reply(-1, "密码不能少于6位");
        checkCode(r);
        JSONObject u = new JSONObject(true);
        u.put("id", s.newId());
        u.put("name", r.get("mobile"));
        u.put("mobile", r.get("mobile"));
        u.put("password", r.get("password"));
        u.put("subname", r.get("mobile"));
        u.put("is_sub", 0);
        u.put("user_ok", "0");
        u.put("has_init", "0");
        u.put("isreal", "0");
        u.put("has_express_tpl", "0");
        u.put("fee", "0.00");
        u.put("cash", "0.00");
        u.put("rest", "0");
        u.put("addrv", 1);
        u.put("apply_card_status", "0");
        u.put("add_time", StubServer.now());
        s.table("users").add(u);
        return "注册成功";
    }

    private Object resetPassword(Req r) {
        JSONObject u = s.find("users", "mobile", r.get("mobile"));
        if (u == null) throw new Reply(-1, "该手机号未注册");
        if (r.get("password").length() < 6) throw new Reply(-1, "密码不能少于6位");
        checkCode(r);
        u.put("password", r.get("password"));
        s.sessions.values().removeIf(n -> n.equals(u.getString("name")));
        return "密码已重置";
    }

    /** Short-lived credentials for the log service, in that service's own shape. */
    private Object logToken(Req r) {
        JSONObject o = new JSONObject(true);
        o.put("StatusCode", 200);
        o.put("AccessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8));
        o.put("AccessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        o.put("SecurityToken", UUID.randomUUID().toString());
        o.put("Expiration", System.currentTimeMillis() / 1000 + 3600);
        return new Raw(o);
    }

    /** WeChat's exchange of an authorisation code for an access token, in WeChat's shape. */
    private Object wxAccessToken(Req r) {
        JSONObject o = new JSONObject(true);
        // Only an empty code is refused here, so any non-empty code is accepted, and can be used
        // any number of times. WeChat also refuses a code that is invalid, expired or already
        // used.
        if (r.get("code").isEmpty()) {
            o.put("errcode", 40029);
            o.put("errmsg", "invalid code");
            return new Raw(o);
        }
        // WeChat's answer also carries refresh_token and scope, which this stub leaves out.
        o.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        o.put("expires_in", 7200);
        // Here the openid depends only on the code string, so two codes from the same person give
        // two different openids. In WeChat, a user's openid stays the same for the app whatever
        // code was exchanged.
        o.put("openid", "wx" + Integer.toHexString(r.get("code").hashCode()));
        s.table("wx_tokens").add((JSONObject) o.clone());
        return new Raw(o);
    }

    /** WeChat's user info for a token that wxAccessToken issued. */
    private Object wxUserInfo(Req r) {
        JSONObject t = s.find("wx_tokens", "access_token", r.get("access_token"));
        JSONObject o = new JSONObject(true);
        // This stub never checks the token's expires_in, so a token it issued stays valid for
        // good. WeChat's access tokens lapse after their expires_in seconds.
        if (t == null || !t.getString("openid").equals(r.get("openid"))) {
            o.put("errcode", 40001);
            o.put("errmsg", "invalid credential");
            return new Raw(o);
        }
        // WeChat's user info also holds fields such as sex, province, city, country and privilege,
        // which this stub omits.
        o.put("openid", t.getString("openid"));
        o.put("nickname", "微信用户" + t.getString("openid").substring(2, 6));
        o.put("headimgurl", "");
        return new Raw(o);
    }

    private static JSONObject account(JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.putAll(u);
        o.remove("password");
        return o;
    }

    // ---- the table-driven endpoints

    private Object run(String[] spec, Req r) {
        String op = spec[0];
        if (op.equals("me")) {
            put(r.user, spec, 1, r);
            return account(r.user);
        }
        List<JSONObject> t = s.table(spec[1]);
        switch (op) {
            case "last":
                if (t.isEmpty()) throw new Reply(1, "暂无数据");
                return t.get(t.size() - 1);
            case "add": {
                JSONObject rec = new JSONObject(true);
                rec.put("id", s.newId());
                rec.put("user", r.owner());
                rec.put("add_time", StubServer.now());
                put(rec, spec, 2, r);
                t.add(rec);
                return "添加成功";
            }
            case "one": {
                JSONObject rec = null;
                for (JSONObject x : t) if (r.owner().equals(x.getString("user"))) rec = x;
                if (rec == null) {
                    rec = new JSONObject(true);
                    rec.put("user", r.owner());
                    t.add(rec);
                }
                put(rec, spec, 2, r);
                return rec;
            }
            case "list":
            case "count": {
                List<JSONObject> rows = select(t, spec, 2, r);
                if (op.equals("count")) {
                    JSONObject o = new JSONObject(true);
                    o.put("count", rows.size());
                    return o;
                }
                int page = page(spec, r);
                if (page > 0) rows = StubServer.page(rows, page, PAGE_SIZE);
                return StubServer.array(rows);
            }
            default:
                break;
        }
        // the first column picks the records (a comma list of values); without one, all the user's
        String[] key = spec.length > 2 ? col(spec[2]) : new String[]{null, null};
        List<String> values = key[1] == null ? null : Arrays.asList(r.get(key[1]).split(","));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject x : t) {
            if (StubServer.owned(x, r) && (values == null || values.contains(x.getString(key[0])))) rows.add(x);
        }
        if (rows.isEmpty() && values != null) throw new Reply(-1, "记录不存在");
        switch (op) {
            case "get":
                if (rows.isEmpty()) throw new Reply(-1, "记录不存在");
                return rows.get(0);
            case "edit":
                for (JSONObject x : rows) put(x, spec, values == null ? 2 : 3, r);
                return "修改成功";
            case "del":
                t.removeAll(rows);
                return "删除成功";
            default:
                throw new Reply(-1, "未知操作 " + op);
        }
    }

    /** {column, parameter} or {column, null, constant} of one column word. */
    private static String[] col(String w) {
        int c = w.indexOf(':');
        if (c > 0) return new String[]{w.substring(0, c), null, w.substring(c + 1)};
        int e = w.indexOf('=');
        return e > 0 ? new String[]{w.substring(0, e), w.substring(e + 1)} : new String[]{w, w};
    }

    /** Copies the columns from `from` on that the request sends, and the constants. */
    private static void put(JSONObject rec, String[] spec, int from, Req r) {
        for (int i = from; i < spec.length; i++) {
            String[] c = col(spec[i]);
            if (c[1] == null) rec.put(c[0], c[2]);
            else if (r.p.containsKey(c[1]) && !c[0].equals("page")) rec.put(c[0], r.p.get(c[1]));
        }
    }

    private static List<JSONObject> select(List<JSONObject> t, String[] spec, int from, Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = t.size() - 1; i >= 0; i--) {
            JSONObject x = t.get(i);
            if (!StubServer.owned(x, r)) continue;
            boolean ok = true;
            for (int j = from; j < spec.length && ok; j++) {
                String[] c = col(spec[j]);
                if (c[1] == null || c[0].equals("page")) continue;
                String v = r.get(c[1]);
                ok = v.isEmpty() || !x.containsKey(c[0]) || v.equals(x.getString(c[0]));
            }
            if (ok) rows.add(x);
        }
        return rows;
    }

    private static int page(String[] spec, Req r) {
        for (int j = 2; j < spec.length; j++) {
            String[] c = col(spec[j]);
            if (c[0].equals("page") && c[1] != null && r.get(c[1]).matches("\\d+")) return Math.max(1, Integer.parseInt(r.get(c[1])));
        }
        return 0;
    }
}
