/*
 * Turns each public method into one form POST through the shared call helper. The arguments become
 * name/value pairs: nulls become empty strings, and numbers or booleans become their
 * String.valueOf text. The URL is the lazily filled base plus "api/" plus a path, and
 * OkHttpDns.request sends it. The reply is reposted to the main Looper before the caller's
 * callback runs, so callbacks may touch views. Loading the class already needs
 * KDGApplication.instance, because the static URL and phone fields read it.
 */
package com.zalvenor.www.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.OrderBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the app's backend. Every call is a form POST to {@code baseUrl + "api/" + method name}
 * with the caller's values under the parameter names below; the answer is JSON
 * {code, info} / {return_code, return_info} (0 success, 2 token expired, below 0 an error whose
 * text is info), handed to the callback on the main thread.
 */
public class ExpressApi {

    /** Base URL of the backend, read from R.string.api_base_url; a test may set it first. */
    public static String baseUrl;
    /**
     * Evaluated at class load through base, which is what fills baseUrl. A baseUrl set later does
     * not change this string or MAP_URL.
     */
    public static String COOPERATION_URL = base(KDGApplication.instance) + "page/cooperation";
    public static String MAP_URL = base(KDGApplication.instance) + "page/map?from=app";
    /**
     * Read once from resources when the class loads.
     */
    public static String servicePhone = KDGApplication.instance.getString(R.string.service_phone);

    /**
     * Bound to the main Looper, so callbacks run on the UI thread whichever thread OkHttpDns
     * answers on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ExpressApi instance;

    public static ExpressApi getInstance() {
        // Created on first use. ExpressApi has no instance fields, so any instance behaves the
        // same.
        if (instance == null) instance = new ExpressApi();
        return instance;
    }

    private static String base(Context context) {
        // Fills baseUrl only when it is null. The path is appended directly after the base, so the
        // resource value must end with a slash.
        if (baseUrl == null) baseUrl = context.getApplicationContext().getString(R.string.api_base_url);
        return baseUrl;
    }

    public static Dialog createLoadingDialog(Context context, String msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createProgressDialog(Context context, String msg) {
        // Returns the same non-cancelable dialog as createLoadingDialog.
        return createLoadingDialog(context, msg);
    }

    /** Posts the name/value pairs in kv to api/path and answers on the main thread. */
    private static void call(Context context, String path, final OkHttpDns.Callback callback, Object... kv) {
        Map<String, String> params = new HashMap<>();
        // kv alternates name and value: ("user", "u1", "page", 2) gives user=u1 and page=2. An odd
        // count reads past the end and throws, and a repeated name keeps its last value.
        for (int i = 0; i < kv.length; i += 2) {
            // Names are cast to String. A null value becomes "", a boolean true becomes "true" and
            // a float 116.5f becomes "116.5".
            params.put((String) kv[i], kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]));
        }
        // The network thread only hands code, body and headers to MAIN; the caller's execute runs
        // later on the main thread.
        OkHttpDns.request(context, base(context) + "api/" + path, OkHttpDns.POST, params,
                (code, body, headers) -> MAIN.post(() -> callback.execute(code, body, headers)));
    }

    /**
     * Sends num with its type and note for the signed-in user; any null value goes as an empty
     * string.
     */
    public void addBlacklist(String user, String token, String type, String num, String note, OkHttpDns.Callback callback, Context context) {
        call(context, "addBlacklist", callback, "user", user, "token", token, "type", type, "num", num, "note", note);
    }

    /**
     * The Java name mCallName is also the form field name, so the backend receives it literally as
     * mCallName, next to phone.
     */
    public void addCallRealname(String user, String token, String phone, String mCallName, OkHttpDns.Callback callback, Context context) {
        call(context, "addCallRealname", callback, "user", user, "token", token, "phone", phone, "mCallName", mCallName);
    }

    /**
     * All twelve coupon values are Strings sent untouched, so dates and amounts must already be in
     * the text form the backend reads; nothing is checked here.
     */
    public void addCoupon(String user, String token, String discountType, String couponName, String startDate, String endDate, String couponCount, String limitNum, String minPay, String maxDiscount, String discountValue, String instructions, OkHttpDns.Callback callback, Context context) {
        call(context, "addCoupon", callback, "user", user, "token", token, "discountType", discountType, "couponName", couponName, "startDate", startDate, "endDate", endDate, "couponCount", couponCount, "limitNum", limitNum, "minPay", minPay, "maxDiscount", maxDiscount, "discountValue", discountValue, "instructions", instructions);
    }

    /**
     * verycode travels beside the site, name, account, mobile and note fields in the same request;
     * null values become empty strings.
     */
    public void addEmployee(String user, String token, String siteId, String name, String account, String mob, String note, String verycode, OkHttpDns.Callback callback, Context context) {
        call(context, "addEmployee", callback, "user", user, "token", token, "siteId", siteId, "name", name, "account", account, "mob", mob, "note", note, "verycode", verycode);
    }

    /**
     * Only name is sent beyond user and token.
     */
    public void addException(String user, String token, String name, OkHttpDns.Callback callback, Context context) {
        call(context, "addException", callback, "user", user, "token", token, "name", name);
    }

    /**
     * price goes as the caller's text, so "12.50" stays "12.50"; type and source go beside it
     * unchanged.
     */
    public void addExpressTemplate(String user, String token, String name, String price, String type, String source, OkHttpDns.Callback callback, Context context) {
        call(context, "addExpressTemplate", callback, "user", user, "token", token, "name", name, "price", price, "type", type, "source", source);
    }

    /**
     * The four-String overload posts orderId and remark to api/addLogisticRemark.
     */
    public void addLogisticRemark(String user, String token, String orderId, String remark, OkHttpDns.Callback callback, Context context) {
        call(context, "addLogisticRemark", callback, "user", user, "token", token, "orderId", orderId, "remark", remark);
    }

    /**
     * This six-String overload of the same name posts to api/addShopRange, with the coordinates,
     * building and address. Which overload runs depends only on the argument count.
     */
    public void addLogisticRemark(String user, String token, String longitude, String latitude, String building, String address, OkHttpDns.Callback callback, Context context) {
        call(context, "addShopRange", callback, "user", user, "token", token, "longitude", longitude, "latitude", latitude, "building", building, "address", address);
    }

    /**
     * The template text goes as the single field marketContent.
     */
    public void addMarketingTemplate(String user, String token, String marketContent, OkHttpDns.Callback callback, Context context) {
        call(context, "addMarketingTemplate", callback, "user", user, "token", token, "marketContent", marketContent);
    }

    /**
     * The four-argument overload sends shipCode to api/addShipper.
     */
    public void addShipper(String user, String token, String shipCode, OkHttpDns.Callback callback, Context context) {
        call(context, "addShipper", callback, "user", user, "token", token, "shipCode", shipCode);
    }

    /**
     * This overload posts to api/addSheetAccount. Its seven sheet values, sheetPassword included,
     * go as ordinary form fields.
     */
    public void addShipper(String user, String token, String shipperCode, String sheetNum, String sheetPassword, String param, String param2, String shipType, OkHttpDns.Callback callback, Context context) {
        call(context, "addSheetAccount", callback, "user", user, "token", token, "shipperCode", shipperCode, "sheetNum", sheetNum, "sheetPassword", sheetPassword, "param", param, "param2", param2, "shipType", shipType);
    }

    /**
     * Sends name, address, mob and note; editSite sends the same four plus siteId.
     */
    public void addSite(String user, String token, String name, String address, String mob, String note, OkHttpDns.Callback callback, Context context) {
        call(context, "addSite", callback, "user", user, "token", token, "name", name, "address", address, "mob", mob, "note", note);
    }

    /**
     * Carries both the shipper's code and its name, plus accountName, code and name, each under
     * its own field.
     */
    public void addSkdige(String user, String token, String accountName, String code, String name, String shipperCode, String shipperName, OkHttpDns.Callback callback, Context context) {
        call(context, "addSkdige", callback, "user", user, "token", token, "accountName", accountName, "code", code, "name", name, "shipperCode", shipperCode, "shipperName", shipperName);
    }

    /**
     * The backend receives the fifth value under the literal name p4. updateTemplate sends its
     * extra value as p5 instead.
     */
    public void addTemplate(String user, String token, String nickName, String weightFilterStr, String p4, String source, OkHttpDns.Callback callback, Context context) {
        call(context, "addTemplate", callback, "user", user, "token", token, "nickName", nickName, "weightFilterStr", weightFilterStr, "p4", p4, "source", source);
    }

    /**
     * Sends the recipient's name and phone, and the address split into province, city, area and
     * userAddress, all as given.
     */
    public void applyShopCard(String user, String token, String userName, String userTel, String province, String city, String area, String userAddress, OkHttpDns.Callback callback, Context context) {
        call(context, "applyShopCard", callback, "user", user, "token", token, "userName", userName, "userTel", userTel, "province", province, "city", city, "area", area, "userAddress", userAddress);
    }

    /**
     * delid and newid go in one request together with shipperCode.
     */
    public void bindBigCustomerTemplate(String user, String token, String delid, String shipperCode, String newid, OkHttpDns.Callback callback, Context context) {
        call(context, "bindBigCustomerTemplate", callback, "user", user, "token", token, "delid", delid, "shipperCode", shipperCode, "newid", newid);
    }

    /**
     * password and code go in the same form as the account fields. Null values become empty
     * strings rather than being left out.
     */
    public void bindCashAccount(String user, String token, String password, String code, String account, String accountName, String bindType, OkHttpDns.Callback callback, Context context) {
        call(context, "bindCashAccount", callback, "user", user, "token", token, "password", password, "code", code, "account", account, "accountName", accountName, "bindType", bindType);
    }

    /**
     * Sends couponId and channel as given.
     */
    public void bindCouponChannel(String user, String token, String couponId, String channel, OkHttpDns.Callback callback, Context context) {
        call(context, "bindCouponChannel", callback, "user", user, "token", token, "couponId", couponId, "channel", channel);
    }

    /**
     * Sends shipperCode, bindId and attribute. deleteCustomer and setDefaultCustomer use the same
     * bindId field name.
     */
    public void bindCustomer(String user, String token, String shipperCode, String bindId, String attribute, OkHttpDns.Callback callback, Context context) {
        call(context, "bindCustomer", callback, "user", user, "token", token, "shipperCode", shipperCode, "bindId", bindId, "attribute", attribute);
    }

    /**
     * Only address goes with user and token.
     */
    public void bindStamp(String user, String token, String address, OkHttpDns.Callback callback, Context context) {
        call(context, "bindStamp", callback, "user", user, "token", token, "address", address);
    }

    /**
     * The count arrives as the String stampS and is sent under that name with id.
     */
    public void bindStampNum(String user, String token, String stampS, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "bindStampNum", callback, "user", user, "token", token, "stampS", stampS, "id", id);
    }

    /**
     * Sends staId, the same field name that unbindStation uses, with shipperCode.
     */
    public void bindStationInfo(String user, String token, String shipperCode, String staId, OkHttpDns.Callback callback, Context context) {
        call(context, "bindStationInfo", callback, "user", user, "token", token, "shipperCode", shipperCode, "staId", staId);
    }

    /**
     * Sends newid, the field name bindBigCustomerTemplate also uses, with shipperCode and source.
     */
    public void bindTemplateToShipper(String user, String token, String newid, String shipperCode, String source, OkHttpDns.Callback callback, Context context) {
        call(context, "bindTemplateToShipper", callback, "user", user, "token", token, "newid", newid, "shipperCode", shipperCode, "source", source);
    }

    /**
     * cancelReason travels as free text; a null reason is sent as an empty field, not left out.
     */
    public void cancelOrder(String user, String token, String orderId, String cancelReason, OkHttpDns.Callback callback, Context context) {
        call(context, "cancelOrder", callback, "user", user, "token", token, "orderId", orderId, "cancelReason", cancelReason);
    }

    /**
     * Uses the snake-case field send_id, whereas changeSmsClock sends sendId.
     */
    public void cancelSmsClock(String user, String token, String send_id, OkHttpDns.Callback callback, Context context) {
        call(context, "cancelSmsClock", callback, "user", user, "token", token, "send_id", send_id);
    }

    /**
     * Sends totalfee with a lower-case f, whereas requestPayment sends totalFee. p4 and p5 go
     * under those literal names.
     */
    public void cashPay(String user, String token, String orderId, String totalfee, String p4, String p5, OkHttpDns.Callback callback, Context context) {
        call(context, "cashPay", callback, "user", user, "token", token, "orderId", orderId, "totalfee", totalfee, "p4", p4, "p5", p5);
    }

    /**
     * Sends id and code; updateShipper sends the same id with shipCode instead.
     */
    public void changeShipper(String user, String token, String id, String code, OkHttpDns.Callback callback, Context context) {
        call(context, "changeShipper", callback, "user", user, "token", token, "id", id, "code", code);
    }

    /**
     * nowDatetime is sent as the caller's text, so the caller decides its format.
     */
    public void changeSmsClock(String user, String token, String sendId, String nowDatetime, OkHttpDns.Callback callback, Context context) {
        call(context, "changeSmsClock", callback, "user", user, "token", token, "sendId", sendId, "nowDatetime", nowDatetime);
    }

    /**
     * Sends id and the new title, nothing more.
     */
    public void changeVoiceTitle(String user, String token, String id, String title, OkHttpDns.Callback callback, Context context) {
        call(context, "changeVoiceTitle", callback, "user", user, "token", token, "id", id, "title", title);
    }

    /**
     * Needs only user and token; the reply reaches the callback on the main thread, like every
     * call here.
     */
    public void checkDeposit(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "checkDeposit", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void checkStation(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "checkStation", callback, "user", user, "token", token);
    }

    /**
     * Sends old_id in snake case and nextId in camel case; both names go exactly as spelled.
     */
    public void chooseMovePackage(String user, String token, String old_id, String nextId, OkHttpDns.Callback callback, Context context) {
        call(context, "chooseMovePackage", callback, "user", user, "token", token, "old_id", old_id, "nextId", nextId);
    }

    /**
     * tot_price is a String, so the amount goes in whatever form the caller formatted it.
     */
    public void clientPay(String user, String token, String stype, String tot_price, OkHttpDns.Callback callback, Context context) {
        call(context, "clientPay", callback, "user", user, "token", token, "stype", stype, "tot_price", tot_price);
    }

    /**
     * payFeeText goes as typed text, not as a number.
     */
    public void collectPrepayFee(String user, String token, String id, String payFeeText, OkHttpDns.Callback callback, Context context) {
        call(context, "collectPrepayFee", callback, "user", user, "token", token, "id", id, "payFeeText", payFeeText);
    }

    /**
     * Sends orderId, totalAmount and code; transferOrder sends these three plus scanMode.
     */
    public void confirmOrder(String user, String token, String orderId, String totalAmount, String code, OkHttpDns.Callback callback, Context context) {
        call(context, "confirmOrder", callback, "user", user, "token", token, "orderId", orderId, "totalAmount", totalAmount, "code", code);
    }

    /**
     * Needs only user and token.
     */
    public void countHistory(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "countHistory", callback, "user", user, "token", token);
    }

    /**
     * orderStr must already be serialized. submitOrderForPrint is the call that serializes an
     * OrderBean itself.
     */
    public void createExpressOrder(String user, String token, String orderStr, OkHttpDns.Callback callback, Context context) {
        call(context, "createExpressOrder", callback, "user", user, "token", token, "orderStr", orderStr);
    }

    /**
     * serviceTimes, from and to are sent as given.
     */
    public void createMarketingTask(String user, String token, String serviceTimes, String from, String to, OkHttpDns.Callback callback, Context context) {
        call(context, "createMarketingTask", callback, "user", user, "token", token, "serviceTimes", serviceTimes, "from", from, "to", to);
    }

    /**
     * Sends six values, with store_number in snake case beside camel-case names. count is a
     * String, so "10" goes as is.
     */
    public void createTask(String user, String token, String bindId, String store_number, String startNumber, String count, String templateContent, String signature, OkHttpDns.Callback callback, Context context) {
        call(context, "createTask", callback, "user", user, "token", token, "bindId", bindId, "store_number", store_number, "startNumber", startNumber, "count", count, "templateContent", templateContent, "signature", signature);
    }

    /**
     * Names the customer pid here, whereas editBigCustomer uses id and getBigCustomerInfo uses
     * customerId.
     */
    public void deleteBigCustomer(String user, String token, String pid, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteBigCustomer", callback, "user", user, "token", token, "pid", pid);
    }

    /**
     * Sends only id beyond user and token.
     */
    public void deleteBind(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteBind", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Deletes by id, the same field editBlacklist sends.
     */
    public void deleteBlacklist(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteBlacklist", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Needs only user and token.
     */
    public void deleteCainiaoAuth(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteCainiaoAuth", callback, "user", user, "token", token);
    }

    /**
     * Uses bindId, as bindCustomer and setDefaultCustomer do.
     */
    public void deleteCustomer(String user, String token, String bindId, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteCustomer", callback, "user", user, "token", token, "bindId", bindId);
    }

    /**
     * Uses employeeId, the same field editEmployee sends.
     */
    public void deleteEmployee(String user, String token, String employeeId, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteEmployee", callback, "user", user, "token", token, "employeeId", employeeId);
    }

    /**
     * Sends only id.
     */
    public void deleteException(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteException", callback, "user", user, "token", token, "id", id);
    }

    /**
     * orderCode and expressCode go together in one request.
     */
    public void deleteHistory(String user, String token, String orderCode, String expressCode, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteHistory", callback, "user", user, "token", token, "orderCode", orderCode, "expressCode", expressCode);
    }

    /**
     * year and month are separate String fields, passed as the caller formats them, together with
     * type.
     */
    public void deleteList(String user, String token, String year, String month, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteList", callback, "user", user, "token", token, "year", year, "month", month, "type", type);
    }

    /**
     * Sends tpld; editMarketingTemplate names its identifier id instead.
     */
    public void deleteMarketingTemplate(String user, String token, String tpld, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteMarketingTemplate", callback, "user", user, "token", token, "tpld", tpld);
    }

    /**
     * Uses key, as getMsgById and markMessageRead do.
     */
    public void deleteMessage(String user, String token, String key, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteMessage", callback, "user", user, "token", token, "key", key);
    }

    /**
     * ids is a single String, so the caller must join several ids into it.
     */
    public void deleteMobiles(String user, String token, String deviceId, String ids, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteMobiles", callback, "user", user, "token", token, "deviceId", deviceId, "ids", ids);
    }

    /**
     * Sends only id.
     */
    public void deleteMovePackage(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteMovePackage", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends only orderId.
     */
    public void deleteOrder(String user, String token, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteOrder", callback, "user", user, "token", token, "orderId", orderId);
    }

    /**
     * Needs both orderId and orderNum, the same pair submitOrderNum sends.
     */
    public void deleteOrderNum(String user, String token, String orderId, String orderNum, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteOrderNum", callback, "user", user, "token", token, "orderId", orderId, "orderNum", orderNum);
    }

    /**
     * Sends only id.
     */
    public void deleteSeniorTemplate(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteSeniorTemplate", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends only id.
     */
    public void deleteShipper(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteShipper", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Names the range by building only, one of the fields the six-String addLogisticRemark sends
     * to addShopRange.
     */
    public void deleteShopRange(String user, String token, String building, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteShopRange", callback, "user", user, "token", token, "building", building);
    }

    /**
     * Uses siteId, as editSite does.
     */
    public void deleteSite(String user, String token, String siteId, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteSite", callback, "user", user, "token", token, "siteId", siteId);
    }

    /**
     * Sends only id.
     */
    public void deleteSmsTemplate(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteSmsTemplate", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends only id.
     */
    public void deleteTemplate(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteTemplate", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Uses id, the same field editVoiceTpl sends.
     */
    public void deleteVoiceTpl(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "deleteVoiceTpl", callback, "user", user, "token", token, "id", id);
    }

    /**
     * price goes as text, with type beside it.
     */
    public void deposit(String user, String token, String type, String price, OkHttpDns.Callback callback, Context context) {
        call(context, "deposit", callback, "user", user, "token", token, "type", type, "price", price);
    }

    /**
     * p5 and p6 are booleans and go as "true" or "false". rePrint takes the same arguments and
     * sends the same fields to another path.
     */
    public void directPrint(String user, String token, String id, String printState, String printer, boolean p5, boolean p6, OkHttpDns.Callback callback, Context context) {
        call(context, "directPrint", callback, "user", user, "token", token, "id", id, "printState", printState, "printer", printer, "p5", p5, "p6", p6);
    }

    /**
     * state and state2 are separate fields. getOut has the same shape, with notice and notice2.
     */
    public void doAction(String user, String token, String state, String id, String state2, String mobile, OkHttpDns.Callback callback, Context context) {
        call(context, "doAction", callback, "user", user, "token", token, "state", state, "id", id, "state2", state2, "mobile", mobile);
    }

    /**
     * The field vid_ is sent with its trailing underscore, whereas getCloudContacts sends vid
     * without one.
     */
    public void downloadYunback(String user, String token, String vid_, String androidId, OkHttpDns.Callback callback, Context context) {
        call(context, "downloadYunback", callback, "user", user, "token", token, "vid_", vid_, "androidId", androidId);
    }

    /**
     * Sends id with the new name and mobile.
     */
    public void editBigCustomer(String user, String token, String id, String name, String mobile, OkHttpDns.Callback callback, Context context) {
        call(context, "editBigCustomer", callback, "user", user, "token", token, "id", id, "name", name, "mobile", mobile);
    }

    /**
     * Sends type, num and note along with id; any passed as null go as empty strings, not omitted.
     */
    public void editBlacklist(String user, String token, String id, String type, String num, String note, OkHttpDns.Callback callback, Context context) {
        call(context, "editBlacklist", callback, "user", user, "token", token, "id", id, "type", type, "num", num, "note", note);
    }

    /**
     * Sends couponCount and status for the given id.
     */
    public void editCoupon(String user, String token, String id, String couponCount, String status, OkHttpDns.Callback callback, Context context) {
        call(context, "editCoupon", callback, "user", user, "token", token, "id", id, "couponCount", couponCount, "status", status);
    }

    /**
     * Sends the same sheet fields as the nine-argument addShipper, plus sheetId, to
     * api/editCustomer.
     */
    public void editCustomer(String user, String token, String sheetId, String shipperCode, String sheetNum, String sheetPassword, String param, String param2, String shipType, OkHttpDns.Callback callback, Context context) {
        call(context, "editCustomer", callback, "user", user, "token", token, "sheetId", sheetId, "shipperCode", shipperCode, "sheetNum", sheetNum, "sheetPassword", sheetPassword, "param", param, "param2", param2, "shipType", shipType);
    }

    /**
     * Sends siteId with the employee fields, but no account field, unlike addEmployee.
     */
    public void editEmployee(String user, String token, String employeeId, String siteId, String name, String mob, String note, OkHttpDns.Callback callback, Context context) {
        call(context, "editEmployee", callback, "user", user, "token", token, "employeeId", employeeId, "siteId", siteId, "name", name, "mob", mob, "note", note);
    }

    /**
     * Sends label and name for the given id.
     */
    public void editException(String user, String token, String id, String label, String name, OkHttpDns.Callback callback, Context context) {
        call(context, "editException", callback, "user", user, "token", token, "id", id, "label", label, "name", name);
    }

    /**
     * Sends recordId, the field reportError also sends, with mark and phone.
     */
    public void editExpress(String user, String token, String recordId, String mark, String phone, OkHttpDns.Callback callback, Context context) {
        call(context, "editExpress", callback, "user", user, "token", token, "recordId", recordId, "mark", mark, "phone", phone);
    }

    /**
     * Sends the same fields as addExpressTemplate, but with id and without source.
     */
    public void editExpressTemplate(String user, String token, String id, String name, String price, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "editExpressTemplate", callback, "user", user, "token", token, "id", id, "name", name, "price", price, "type", type);
    }

    /**
     * json and md travel as two plain fields; nothing here derives md from json.
     */
    public void editList(String user, String token, String json, String md, OkHttpDns.Callback callback, Context context) {
        call(context, "editList", callback, "user", user, "token", token, "json", json, "md", md);
    }

    /**
     * Sends the text as content, whereas addMarketingTemplate names it marketContent.
     */
    public void editMarketingTemplate(String user, String token, String id, String content, OkHttpDns.Callback callback, Context context) {
        call(context, "editMarketingTemplate", callback, "user", user, "token", token, "id", id, "content", content);
    }

    /**
     * This two-int overload posts to api/editShopSettings; the values 1 and 0 go as "1" and "0".
     */
    public void editShopInfo(String user, String token, int yiyuan_status, int pay_status, OkHttpDns.Callback callback, Context context) {
        call(context, "editShopSettings", callback, "user", user, "token", token, "yiyuan_status", yiyuan_status, "pay_status", pay_status);
    }

    /**
     * longitude and latitude are floats and go through String.valueOf. A float keeps only about
     * seven significant digits, so 116.397128 arrives rounded.
     */
    public void editShopInfo(String user, String token, String site_addr, String visittime, String work_days, String start_time, String end_time, String service_type, String shipper_brand, String shipper_code, String province, String city, String area, String mobile, float longitude, float latitude, String station_name, OkHttpDns.Callback callback, Context context) {
        call(context, "editShopInfo", callback, "user", user, "token", token, "site_addr", site_addr, "visittime", visittime, "work_days", work_days, "start_time", start_time, "end_time", end_time, "service_type", service_type, "shipper_brand", shipper_brand, "shipper_code", shipper_code, "province", province, "city", city, "area", area, "mobile", mobile, "longitude", longitude, "latitude", latitude, "station_name", station_name);
    }

    /**
     * Sends siteId plus the four fields addSite sends.
     */
    public void editSite(String user, String token, String siteId, String name, String address, String mob, String note, OkHttpDns.Callback callback, Context context) {
        call(context, "editSite", callback, "user", user, "token", token, "siteId", siteId, "name", name, "address", address, "mob", mob, "note", note);
    }

    /**
     * Sends title, content and signature, whereas uploadSmsTemplate names the first two tTitle and
     * marketContent.
     */
    public void editSmsTemplate(String user, String token, String id, String title, String content, String signature, OkHttpDns.Callback callback, Context context) {
        call(context, "editSmsTemplate", callback, "user", user, "token", token, "id", id, "title", title, "content", content, "signature", signature);
    }

    /**
     * p2 comes before id in the arguments and is sent under the name p2; p6 is sent the same way.
     */
    public void editVoiceTpl(String user, String token, String p2, String id, String name, String content, String p6, OkHttpDns.Callback callback, Context context) {
        call(context, "editVoiceTpl", callback, "user", user, "token", token, "p2", p2, "id", id, "name", name, "content", content, "p6", p6);
    }

    /**
     * Sends id and text.
     */
    public void exceptionSearch(String user, String token, String id, String text, OkHttpDns.Callback callback, Context context) {
        call(context, "exceptionSearch", callback, "user", user, "token", token, "id", id, "text", text);
    }

    /**
     * startDate and endDate go as the caller's text. openId is the same field getAuthorizationInfo
     * and removeCooperation send.
     */
    public void exportWaybillExcel(String user, String token, String openId, String startDate, String endDate, OkHttpDns.Callback callback, Context context) {
        call(context, "exportWaybillExcel", callback, "user", user, "token", token, "openId", openId, "startDate", startDate, "endDate", endDate);
    }

    /**
     * Sends authcode beyond user and token.
     */
    public void getAccountInfo(String user, String token, String authcode, OkHttpDns.Callback callback, Context context) {
        call(context, "getAccountInfo", callback, "user", user, "token", token, "authcode", authcode);
    }

    /**
     * Sends ver, whereas getActivity sends activity_ver.
     */
    public void getActivities(String user, String token, String ver, OkHttpDns.Callback callback, Context context) {
        call(context, "getActivities", callback, "user", user, "token", token, "ver", ver);
    }

    /**
     * Sends activity_ver.
     */
    public void getActivity(String user, String token, String activity_ver, OkHttpDns.Callback callback, Context context) {
        call(context, "getActivity", callback, "user", user, "token", token, "activity_ver", activity_ver);
    }

    /**
     * Needs only user and token.
     */
    public void getAddressLibrary(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getAddressLibrary", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getAdvert(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getAdvert", callback, "user", user, "token", token);
    }

    /**
     * Sends openId.
     */
    public void getAuthorizationInfo(String user, String token, String openId, OkHttpDns.Callback callback, Context context) {
        call(context, "getAuthorizationInfo", callback, "user", user, "token", token, "openId", openId);
    }

    /**
     * Sends customerId.
     */
    public void getBigCustomerInfo(String user, String token, String customerId, OkHttpDns.Callback callback, Context context) {
        call(context, "getBigCustomerInfo", callback, "user", user, "token", token, "customerId", customerId);
    }

    /**
     * Needs only user and token.
     */
    public void getBigCustomerQrcode(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getBigCustomerQrcode", callback, "user", user, "token", token);
    }

    /**
     * Sends orderId.
     */
    public void getBillInfo(String user, String token, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "getBillInfo", callback, "user", user, "token", token, "orderId", orderId);
    }

    /**
     * Sends phone.
     */
    public void getBindList(String user, String token, String phone, OkHttpDns.Callback callback, Context context) {
        call(context, "getBindList", callback, "user", user, "token", token, "phone", phone);
    }

    /**
     * Sends type, the same field addBlacklist and editBlacklist send.
     */
    public void getBlacklist(String user, String token, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "getBlacklist", callback, "user", user, "token", token, "type", type);
    }

    /**
     * Needs only user and token.
     */
    public void getCallList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getCallList", callback, "user", user, "token", token);
    }

    /**
     * page is an int, so 1 goes as "1".
     */
    public void getCashNotes(String user, String token, int page, OkHttpDns.Callback callback, Context context) {
        call(context, "getCashNotes", callback, "user", user, "token", token, "page", page);
    }

    /**
     * Sends vid and deviceId.
     */
    public void getCloudContacts(String user, String token, String vid, String deviceId, OkHttpDns.Callback callback, Context context) {
        call(context, "getCloudContacts", callback, "user", user, "token", token, "vid", vid, "deviceId", deviceId);
    }

    /**
     * pageNum is a String here, unlike the int page of several other list calls, so the caller
     * formats it.
     */
    public void getCollectionRecords(String user, String token, String collectStatus, String dateRange, String pageNum, String expressMark, String startDate, String endDate, String resendFlag, OkHttpDns.Callback callback, Context context) {
        call(context, "getCollectionRecords", callback, "user", user, "token", token, "collectStatus", collectStatus, "dateRange", dateRange, "pageNum", pageNum, "expressMark", expressMark, "startDate", startDate, "endDate", endDate, "resendFlag", resendFlag);
    }

    /**
     * Sends couponId.
     */
    public void getCouponInfo(String user, String token, String couponId, OkHttpDns.Callback callback, Context context) {
        call(context, "getCouponInfo", callback, "user", user, "token", token, "couponId", couponId);
    }

    /**
     * Needs only user and token.
     */
    public void getCpointIndex(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getCpointIndex", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getCustomer(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getCustomer", callback, "user", user, "token", token);
    }

    /**
     * Without p2, that field is absent altogether, not sent empty as it is when the other overload
     * gets null.
     */
    public void getCustomerList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getCustomerList", callback, "user", user, "token", token);
    }

    /**
     * With p2, a null value still sends p2 as an empty field.
     */
    public void getCustomerList(String user, String token, String p2, OkHttpDns.Callback callback, Context context) {
        call(context, "getCustomerList", callback, "user", user, "token", token, "p2", p2);
    }

    /**
     * Sends logiCode, p3, p4 and status; p3 and p4 go under those literal names.
     */
    public void getDayOrderCount(String user, String token, String logiCode, String p3, String p4, String status, OkHttpDns.Callback callback, Context context) {
        call(context, "getDayOrderCount", callback, "user", user, "token", token, "logiCode", logiCode, "p3", p3, "p4", p4, "status", status);
    }

    /**
     * Sends employeeId.
     */
    public void getEmployeeLocation(String user, String token, String employeeId, OkHttpDns.Callback callback, Context context) {
        call(context, "getEmployeeLocation", callback, "user", user, "token", token, "employeeId", employeeId);
    }

    /**
     * Sends sortField and sortOrder, whereas getSitesInfo names its sort fields order_by and
     * order.
     */
    public void getEmployeesInfo(String user, String token, String sortField, String sortOrder, String siteId, String key, OkHttpDns.Callback callback, Context context) {
        call(context, "getEmployeesInfo", callback, "user", user, "token", token, "sortField", sortField, "sortOrder", sortOrder, "siteId", siteId, "key", key);
    }

    /**
     * Needs only user and token.
     */
    public void getErrorTypes(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getErrorTypes", callback, "user", user, "token", token);
    }

    /**
     * The only extra field is orderId.
     */
    public void getExpressByNum(String user, String token, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressByNum", callback, "user", user, "token", token, "orderId", orderId);
    }

    /**
     * Sends queryNumber.
     */
    public void getExpressCode(String user, String token, String queryNumber, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressCode", callback, "user", user, "token", token, "queryNumber", queryNumber);
    }

    /**
     * Sends id.
     */
    public void getExpressInfo(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressInfo", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Needs only user and token.
     */
    public void getExpressList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressList", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getExpressPriceTemplate(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressPriceTemplate", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getExpressTraceCount(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getExpressTraceCount", callback, "user", user, "token", token);
    }

    /**
     * Sends type.
     */
    public void getFaceSheets(String user, String token, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "getFaceSheets", callback, "user", user, "token", token, "type", type);
    }

    /**
     * Needs only user and token.
     */
    public void getFee(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getFee", callback, "user", user, "token", token);
    }

    /**
     * page is an int while isPage is a String, so they convert differently: page 3 gives "3", and
     * isPage goes as passed.
     */
    public void getFeeList(String user, String token, int page, String isPage, String dateValue, String typeCode, OkHttpDns.Callback callback, Context context) {
        call(context, "getFeeList", callback, "user", user, "token", token, "page", page, "isPage", isPage, "dateValue", dateValue, "typeCode", typeCode);
    }

    /**
     * Needs only user and token.
     */
    public void getFreightMoulds(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getFreightMoulds", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getGiftActivity(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getGiftActivity", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getImage(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getImage", callback, "user", user, "token", token);
    }

    /**
     * Sends type and param.
     */
    public void getLinkmanList(String user, String token, String type, String param, OkHttpDns.Callback callback, Context context) {
        call(context, "getLinkmanList", callback, "user", user, "token", token, "type", type, "param", param);
    }

    /**
     * Sends no fields at all: kv is empty, so the params map stays empty and only the path is
     * posted.
     */
    public void getLogToken(OkHttpDns.Callback callback, Context context) {
        call(context, "getLogToken", callback);
    }

    /**
     * Sends the same pair of fields as queryNumInfo, shipperCode and logisticCode, to another
     * path.
     */
    public void getLogisticsInfo(String user, String token, String shipperCode, String logisticCode, OkHttpDns.Callback callback, Context context) {
        call(context, "getLogisticsInfo", callback, "user", user, "token", token, "shipperCode", shipperCode, "logisticCode", logisticCode);
    }

    /**
     * Needs only user and token.
     */
    public void getMarketingSendList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getMarketingSendList", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getMarketingTemplates(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getMarketingTemplates", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getMessageList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getMessageList", callback, "user", user, "token", token);
    }

    /**
     * Sends key.
     */
    public void getMsgById(String user, String token, String key, OkHttpDns.Callback callback, Context context) {
        call(context, "getMsgById", callback, "user", user, "token", token, "key", key);
    }

    /**
     * Needs only user and token.
     */
    public void getMyExpress(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getMyExpress", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getMyQrCode(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getMyQrCode", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token; setNotifySetting writes through item and value.
     */
    public void getNotifySetting(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getNotifySetting", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getOrderCount(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getOrderCount", callback, "user", user, "token", token);
    }

    /**
     * pagenum is an int, so 2 goes as "2". p4 to p7 go under those literal names.
     */
    public void getOrderList(String user, String token, String state, int pagenum, String p4, String p5, String p6, String p7, OkHttpDns.Callback callback, Context context) {
        call(context, "getOrderList", callback, "user", user, "token", token, "state", state, "pagenum", pagenum, "p4", p4, "p5", p5, "p6", p6, "p7", p7);
    }

    /**
     * notice and notice2 are separate fields, the same shape as doAction's state and state2.
     */
    public void getOut(String user, String token, String notice, String id, String notice2, String mobile, OkHttpDns.Callback callback, Context context) {
        call(context, "getOut", callback, "user", user, "token", token, "notice", notice, "id", id, "notice2", notice2, "mobile", mobile);
    }

    /**
     * Needs only user and token.
     */
    public void getPoints(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getPoints", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getPoststationIndex(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getPoststationIndex", callback, "user", user, "token", token);
    }

    /**
     * Sends img and name as given.
     */
    public void getQrcodePrintInfo(String user, String token, String img, String name, OkHttpDns.Callback callback, Context context) {
        call(context, "getQrcodePrintInfo", callback, "user", user, "token", token, "img", img, "name", name);
    }

    /**
     * Sends employeeId, siteId and the date range as text.
     */
    public void getReportCount(String user, String token, String employeeId, String siteId, String startDate, String endDate, OkHttpDns.Callback callback, Context context) {
        call(context, "getReportCount", callback, "user", user, "token", token, "employeeId", employeeId, "siteId", siteId, "startDate", startDate, "endDate", endDate);
    }

    /**
     * pageNum is an int here, so 1 goes as "1"; searchKey goes as given.
     */
    public void getScanList(String user, String token, int pageNum, String searchKey, OkHttpDns.Callback callback, Context context) {
        call(context, "getScanList", callback, "user", user, "token", token, "pageNum", pageNum, "searchKey", searchKey);
    }

    /**
     * page is an int, so 1 goes as "1".
     */
    public void getSendList(String user, String token, int page, OkHttpDns.Callback callback, Context context) {
        call(context, "getSendList", callback, "user", user, "token", token, "page", page);
    }

    /**
     * Sends seniorId.
     */
    public void getSeniorDetail(String user, String token, String seniorId, OkHttpDns.Callback callback, Context context) {
        call(context, "getSeniorDetail", callback, "user", user, "token", token, "seniorId", seniorId);
    }

    /**
     * Needs only user and token.
     */
    public void getShareInfo(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShareInfo", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getSheetData(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getSheetData", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getShipperAll(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShipperAll", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getShipperInfo(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShipperInfo", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getShipperList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShipperList", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getShippers(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShippers", callback, "user", user, "token", token);
    }

    /**
     * Sends one extra value under the literal name p2.
     */
    public void getShopInfo(String user, String token, String p2, OkHttpDns.Callback callback, Context context) {
        call(context, "getShopInfo", callback, "user", user, "token", token, "p2", p2);
    }

    /**
     * Needs only user and token.
     */
    public void getShopSettings(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getShopSettings", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getSignatures(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getSignatures", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getSiteNowData(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getSiteNowData", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getSites(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getSites", callback, "user", user, "token", token);
    }

    /**
     * Sends order_by, order and key, whereas getEmployeesInfo uses sortField and sortOrder.
     */
    public void getSitesInfo(String user, String token, String order_by, String order, String key, OkHttpDns.Callback callback, Context context) {
        call(context, "getSitesInfo", callback, "user", user, "token", token, "order_by", order_by, "order", order, "key", key);
    }

    /**
     * _FLAG is sent exactly as spelled, with its leading underscore and capitals.
     */
    public void getSmsDetailList(String user, String token, String sendId, String _FLAG, String p4, String p5, OkHttpDns.Callback callback, Context context) {
        call(context, "getSmsDetailList", callback, "user", user, "token", token, "sendId", sendId, "_FLAG", _FLAG, "p4", p4, "p5", p5);
    }

    /**
     * Sends date, mobile and orderId as given.
     */
    public void getSmsReplyList(String user, String token, String date, String mobile, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "getSmsReplyList", callback, "user", user, "token", token, "date", date, "mobile", mobile, "orderId", orderId);
    }

    /**
     * Sends templateType and p3.
     */
    public void getSmsTemplates(String user, String token, String templateType, String p3, OkHttpDns.Callback callback, Context context) {
        call(context, "getSmsTemplates", callback, "user", user, "token", token, "templateType", templateType, "p3", p3);
    }

    /**
     * Needs only user and token.
     */
    public void getStampNum(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getStampNum", callback, "user", user, "token", token);
    }

    /**
     * Sends bind_account in snake case.
     */
    public void getStartOrderId(String user, String token, String bind_account, OkHttpDns.Callback callback, Context context) {
        call(context, "getStartOrderId", callback, "user", user, "token", token, "bind_account", bind_account);
    }

    /**
     * Needs only user and token.
     */
    public void getStationInfo(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getStationInfo", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getStationList(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getStationList", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getStationMsg(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getStationMsg", callback, "user", user, "token", token);
    }

    /**
     * Sends selectedCity and selectedDistrict, whereas getTownList sends city and district.
     */
    public void getStationTownList(String user, String token, String selectedCity, String selectedDistrict, OkHttpDns.Callback callback, Context context) {
        call(context, "getStationTownList", callback, "user", user, "token", token, "selectedCity", selectedCity, "selectedDistrict", selectedDistrict);
    }

    /**
     * Needs only user and token.
     */
    public void getStockStatis(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getStockStatis", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getTakeImg(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getTakeImg", callback, "user", user, "token", token);
    }

    /**
     * Sends id.
     */
    public void getTemplateInfo(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "getTemplateInfo", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends city and district.
     */
    public void getTownList(String user, String token, String city, String district, OkHttpDns.Callback callback, Context context) {
        call(context, "getTownList", callback, "user", user, "token", token, "city", city, "district", district);
    }

    /**
     * page is a String here, as are status and sortOrder; all go as passed.
     */
    public void getTrackList(String user, String token, String startDate, String currentDate, String shipperCode, String logisticCode, String status, String sortOrder, String page, OkHttpDns.Callback callback, Context context) {
        call(context, "getTrackList", callback, "user", user, "token", token, "startDate", startDate, "currentDate", currentDate, "shipperCode", shipperCode, "logisticCode", logisticCode, "status", status, "sortOrder", sortOrder, "page", page);
    }

    /**
     * Needs only user and token.
     */
    public void getUnhandledCount(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getUnhandledCount", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getUserInfo(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getUserInfo", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void getUserVoiceTpl(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "getUserVoiceTpl", callback, "user", user, "token", token);
    }

    /**
     * Sends user and token with phone and voType, unlike sendVerifyCode, which sends only mobile,
     * type and flag.
     */
    public void getVerifyCode(String user, String token, String phone, String voType, OkHttpDns.Callback callback, Context context) {
        call(context, "getVerifyCode", callback, "user", user, "token", token, "phone", phone, "voType", voType);
    }

    /**
     * Sends no fields, like getLogToken.
     */
    public void getVersion(OkHttpDns.Callback callback, Context context) {
        call(context, "getVersion", callback);
    }

    public void getVoiceDetail(String user, String token, String status, String searchdate, String mobile, String orderid, String p6, OkHttpDns.Callback callback, Context context) {
        call(context, "getVoiceDetail", callback, "user", user, "token", token, "status", status, "searchdate", searchdate, "mobile", mobile, "orderid", orderid, "p6", p6);
    }

    /**
     * Sends no user or token: appid, secret and code go to the backend as form fields.
     */
    public void getWxAccessToken(String appid, String secret, String code, OkHttpDns.Callback callback, Context context) {
        call(context, "getWxAccessToken", callback, "appid", appid, "secret", secret, "code", code);
    }

    /**
     * Sends no user or token, only openid and access_token.
     */
    public void getWxUserInfo(String openid, String access_token, OkHttpDns.Callback callback, Context context) {
        call(context, "getWxUserInfo", callback, "openid", openid, "access_token", access_token);
    }

    /**
     * Sends requestType.
     */
    public void listAuthorizations(String user, String token, String requestType, OkHttpDns.Callback callback, Context context) {
        call(context, "listAuthorizations", callback, "user", user, "token", token, "requestType", requestType);
    }

    /**
     * Needs only user and token.
     */
    public void listBigCustomers(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "listBigCustomers", callback, "user", user, "token", token);
    }

    /**
     * Needs only user and token.
     */
    public void listCouponChannels(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "listCouponChannels", callback, "user", user, "token", token);
    }

    /**
     * Sends type.
     */
    public void listCoupons(String user, String token, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "listCoupons", callback, "user", user, "token", token, "type", type);
    }

    /**
     * pn is an int, so 1 goes as "1".
     */
    public void listCustomers(String user, String token, int pn, OkHttpDns.Callback callback, Context context) {
        call(context, "listCustomers", callback, "user", user, "token", token, "pn", pn);
    }

    /**
     * Needs only user and token.
     */
    public void listDeposits(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "listDeposits", callback, "user", user, "token", token);
    }

    /**
     * Sends source.
     */
    public void listExpressTemplates2(String user, String token, String source, OkHttpDns.Callback callback, Context context) {
        call(context, "listExpressTemplates2", callback, "user", user, "token", token, "source", source);
    }

    /**
     * Sends flag, mark, title and the date range as text.
     */
    public void listStationStatis(String user, String token, String flag, String mark, String title, String beginDate, String endDate, OkHttpDns.Callback callback, Context context) {
        call(context, "listStationStatis", callback, "user", user, "token", token, "flag", flag, "mark", mark, "title", title, "beginDate", beginDate, "endDate", endDate);
    }

    /**
     * pageNo is an int, so 2 goes as "2"; the other values are Strings.
     */
    public void listStationStatisDetail(String user, String token, String flag, String beginDate, String endDate, String mark, int pageNo, String keyword, OkHttpDns.Callback callback, Context context) {
        call(context, "listStationStatisDetail", callback, "user", user, "token", token, "flag", flag, "beginDate", beginDate, "endDate", endDate, "mark", mark, "pageNo", pageNo, "keyword", keyword);
    }

    /**
     * page is an int, so 1 goes as "1".
     */
    public void listStock(String user, String token, String statusFlag, String queryMark, int page, OkHttpDns.Callback callback, Context context) {
        call(context, "listStock", callback, "user", user, "token", token, "statusFlag", statusFlag, "queryMark", queryMark, "page", page);
    }

    /**
     * Sends flag, mark and the date range as text.
     */
    public void listStockStatisByDatezone(String user, String token, String flag, String beginDate, String endDate, String mark, OkHttpDns.Callback callback, Context context) {
        call(context, "listStockStatisByDatezone", callback, "user", user, "token", token, "flag", flag, "beginDate", beginDate, "endDate", endDate, "mark", mark);
    }

    /**
     * Sends no user or token fields: name and password go with the location strings longitude,
     * latitude and address.
     */
    public void login(String name, String password, String longitude, String latitude, String address, OkHttpDns.Callback callback, Context context) {
        call(context, "login", callback, "name", name, "password", password, "longitude", longitude, "latitude", latitude, "address", address);
    }

    /**
     * Sends key.
     */
    public void markMessageRead(String user, String token, String key, OkHttpDns.Callback callback, Context context) {
        call(context, "markMessageRead", callback, "user", user, "token", token, "key", key);
    }

    /**
     * Sends nextId and orderId.
     */
    public void movePackage(String user, String token, String nextId, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "movePackage", callback, "user", user, "token", token, "nextId", nextId, "orderId", orderId);
    }

    /**
     * Sends the raw text as inputWrite.
     */
    public void parseAddressText(String user, String token, String inputWrite, OkHttpDns.Callback callback, Context context) {
        call(context, "parseAddressText", callback, "user", user, "token", token, "inputWrite", inputWrite);
    }

    /**
     * Sends orderId and payCode.
     */
    public void payOrder(String user, String token, String orderId, String payCode, OkHttpDns.Callback callback, Context context) {
        call(context, "payOrder", callback, "user", user, "token", token, "orderId", orderId, "payCode", payCode);
    }

    /**
     * This five-String overload posts to api/printNewOrder.
     */
    public void printOrder(String user, String token, String shipperCode, String orderStr, String blueName, OkHttpDns.Callback callback, Context context) {
        call(context, "printNewOrder", callback, "user", user, "token", token, "shipperCode", shipperCode, "orderStr", orderStr, "blueName", blueName);
    }

    /**
     * The overload with two booleans posts to api/printOrder; isDirect and isLogo go as "true" or
     * "false".
     */
    public void printOrder(String user, String token, String id, String type, String printerName, boolean isDirect, boolean isLogo, OkHttpDns.Callback callback, Context context) {
        call(context, "printOrder", callback, "user", user, "token", token, "id", id, "type", type, "printerName", printerName, "isDirect", isDirect, "isLogo", isLogo);
    }

    /**
     * Sends result and address as given.
     */
    public void printWaybillOrder(String user, String token, String result, String address, OkHttpDns.Callback callback, Context context) {
        call(context, "printWaybillOrder", callback, "user", user, "token", token, "result", result, "address", address);
    }

    /**
     * Sends billNum.
     */
    public void printWaybillOrderStatus(String user, String token, String billNum, OkHttpDns.Callback callback, Context context) {
        call(context, "printWaybillOrderStatus", callback, "user", user, "token", token, "billNum", billNum);
    }

    /**
     * Sends num, the same field addBlacklist uses.
     */
    public void queryBlacklist(String user, String token, String num, OkHttpDns.Callback callback, Context context) {
        call(context, "queryBlacklist", callback, "user", user, "token", token, "num", num);
    }

    /**
     * Sends keyword, dayRange, page, searchKeyword and the date range, all as Strings.
     */
    public void queryClientB(String user, String token, String keyword, String dayRange, String page, String searchKeyword, String startDate, String endDate, OkHttpDns.Callback callback, Context context) {
        call(context, "queryClientB", callback, "user", user, "token", token, "keyword", keyword, "dayRange", dayRange, "page", page, "searchKeyword", searchKeyword, "startDate", startDate, "endDate", endDate);
    }

    /**
     * Sends the same fields as queryClientB plus stationId and stationName.
     */
    public void queryClientBDetail(String user, String token, String stationId, String stationName, String keyword, String dayRange, String page, String searchKeyword, String startDate, String endDate, OkHttpDns.Callback callback, Context context) {
        call(context, "queryClientBDetail", callback, "user", user, "token", token, "stationId", stationId, "stationName", stationName, "keyword", keyword, "dayRange", dayRange, "page", page, "searchKeyword", searchKeyword, "startDate", startDate, "endDate", endDate);
    }

    /**
     * Sends state.
     */
    public void queryCountList(String user, String token, String state, OkHttpDns.Callback callback, Context context) {
        call(context, "queryCountList", callback, "user", user, "token", token, "state", state);
    }

    /**
     * Sends day and type.
     */
    public void queryDayDetail(String user, String token, String day, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "queryDayDetail", callback, "user", user, "token", token, "day", day, "type", type);
    }

    /**
     * fuzzySearch is a boolean sent as "true" or "false"; the other nine values are Strings.
     */
    public void queryDelivery(String user, String token, String stateFlag, String sData, String codeQuery, String phoneQuery, String orderIdQuery, String tz, String pageFlag, boolean fuzzySearch, String errDesc, OkHttpDns.Callback callback, Context context) {
        call(context, "queryDelivery", callback, "user", user, "token", token, "stateFlag", stateFlag, "sData", sData, "codeQuery", codeQuery, "phoneQuery", phoneQuery, "orderIdQuery", orderIdQuery, "tz", tz, "pageFlag", pageFlag, "fuzzySearch", fuzzySearch, "errDesc", errDesc);
    }

    /**
     * page is an int, so 1 goes as "1".
     */
    public void queryFundList(String user, String token, int page, String billType, OkHttpDns.Callback callback, Context context) {
        call(context, "queryFundList", callback, "user", user, "token", token, "page", page, "billType", billType);
    }

    /**
     * page is a String here, passed as given.
     */
    public void queryHistory(String user, String token, String page, OkHttpDns.Callback callback, Context context) {
        call(context, "queryHistory", callback, "user", user, "token", token, "page", page);
    }

    /**
     * Sends the same pair of fields as getLogisticsInfo, to another path.
     */
    public void queryNumInfo(String user, String token, String shipperCode, String logisticCode, OkHttpDns.Callback callback, Context context) {
        call(context, "queryNumInfo", callback, "user", user, "token", token, "shipperCode", shipperCode, "logisticCode", logisticCode);
    }

    /**
     * Sends rangeFrom, rangeTo and dataType.
     */
    public void queryOneByOne(String user, String token, String rangeFrom, String rangeTo, String dataType, OkHttpDns.Callback callback, Context context) {
        call(context, "queryOneByOne", callback, "user", user, "token", token, "rangeFrom", rangeFrom, "rangeTo", rangeTo, "dataType", dataType);
    }

    /**
     * pagenum is an int, so 1 goes as "1"; p2 goes under that literal name.
     */
    public void queryOrders(String user, String token, String p2, int pagenum, String sender, String receiver, String tel, String numberId, OkHttpDns.Callback callback, Context context) {
        call(context, "queryOrders", callback, "user", user, "token", token, "p2", p2, "pagenum", pagenum, "sender", sender, "receiver", receiver, "tel", tel, "numberId", numberId);
    }

    /**
     * sqlTail goes as passed, beside the date, status and keyword fields.
     */
    public void querySmsList(String user, String token, String fromDate, String toDate, String smsstatus, String keywordValue, String sqlTail, OkHttpDns.Callback callback, Context context) {
        call(context, "querySmsList", callback, "user", user, "token", token, "fromDate", fromDate, "toDate", toDate, "smsstatus", smsstatus, "keywordValue", keywordValue, "sqlTail", sqlTail);
    }

    /**
     * Sends details.
     */
    public void querySmsMore(String user, String token, String details, OkHttpDns.Callback callback, Context context) {
        call(context, "querySmsMore", callback, "user", user, "token", token, "details", details);
    }

    /**
     * Sends fdate and edate, the same pair queryVoiceStats sends.
     */
    public void querySmsStats(String user, String token, String fdate, String edate, OkHttpDns.Callback callback, Context context) {
        call(context, "querySmsStats", callback, "user", user, "token", token, "fdate", fdate, "edate", edate);
    }

    /**
     * Sends the same four fields as reupload, to another path.
     */
    public void queryUploadDetail(String user, String token, String mark, String type, String sdata, String flag, OkHttpDns.Callback callback, Context context) {
        call(context, "queryUploadDetail", callback, "user", user, "token", token, "mark", mark, "type", type, "sdata", sdata, "flag", flag);
    }

    /**
     * Sends start_date and end_date in snake case, with mobile and order_id.
     */
    public void queryVoiceDetail(String user, String token, String start_date, String end_date, String mobile, String order_id, OkHttpDns.Callback callback, Context context) {
        call(context, "queryVoiceDetail", callback, "user", user, "token", token, "start_date", start_date, "end_date", end_date, "mobile", mobile, "order_id", order_id);
    }

    /**
     * Sends id.
     */
    public void queryVoiceMore(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "queryVoiceMore", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends fdate and edate, the same pair querySmsStats sends.
     */
    public void queryVoiceStats(String user, String token, String fdate, String edate, OkHttpDns.Callback callback, Context context) {
        call(context, "queryVoiceStats", callback, "user", user, "token", token, "fdate", fdate, "edate", edate);
    }

    /**
     * Takes the same arguments as directPrint; p5 and p6 go as "true" or "false".
     */
    public void rePrint(String user, String token, String id, String printState, String printer, boolean p5, boolean p6, OkHttpDns.Callback callback, Context context) {
        call(context, "rePrint", callback, "user", user, "token", token, "id", id, "printState", printState, "printer", printer, "p5", p5, "p6", p6);
    }

    /**
     * Needs only user and token.
     */
    public void readAllStationMsg(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "readAllStationMsg", callback, "user", user, "token", token);
    }

    /**
     * Sends actualFreightS as text; p4 and p5 go under those literal names.
     */
    public void receiveCash(String user, String token, String orderId, String actualFreightS, String p4, String p5, OkHttpDns.Callback callback, Context context) {
        call(context, "receiveCash", callback, "user", user, "token", token, "orderId", orderId, "actualFreightS", actualFreightS, "p4", p4, "p5", p5);
    }

    /**
     * Needs only user and token.
     */
    public void recycleBill(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "recycleBill", callback, "user", user, "token", token);
    }

    /**
     * Sends no user or token: mobile, password and code, the same three fields resetPassword
     * sends.
     */
    public void register(String mobile, String password, String code, OkHttpDns.Callback callback, Context context) {
        call(context, "register", callback, "mobile", mobile, "password", password, "code", code);
    }

    /**
     * Sends openId.
     */
    public void removeCooperation(String user, String token, String openId, OkHttpDns.Callback callback, Context context) {
        call(context, "removeCooperation", callback, "user", user, "token", token, "openId", openId);
    }

    /**
     * orders is one String the caller has already built.
     */
    public void reorder(String user, String token, String orders, OkHttpDns.Callback callback, Context context) {
        call(context, "reorder", callback, "user", user, "token", token, "orders", orders);
    }

    /**
     * Sends recordId, reason and phone.
     */
    public void reportError(String user, String token, String recordId, String reason, String phone, OkHttpDns.Callback callback, Context context) {
        call(context, "reportError", callback, "user", user, "token", token, "recordId", recordId, "reason", reason, "phone", phone);
    }

    /**
     * Sends id; reportVoiceCallState sends the same field to another path.
     */
    public void reportSmsCallState(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "reportSmsCallState", callback, "user", user, "token", token, "id", id);
    }

    /**
     * Sends id.
     */
    public void reportVoiceCallState(String user, String token, String id, OkHttpDns.Callback callback, Context context) {
        call(context, "reportVoiceCallState", callback, "user", user, "token", token, "id", id);
    }

    /**
     * isDirect and isLogo go as "true" or "false", here next to orderState.
     */
    public void reprintOrder(String user, String token, String id, String orderState, String printerName, boolean isDirect, boolean isLogo, OkHttpDns.Callback callback, Context context) {
        call(context, "reprintOrder", callback, "user", user, "token", token, "id", id, "orderState", orderState, "printerName", printerName, "isDirect", isDirect, "isLogo", isLogo);
    }

    /**
     * Sends phone and type.
     */
    public void requestCpointCode(String user, String token, String phone, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "requestCpointCode", callback, "user", user, "token", token, "phone", phone, "type", type);
    }

    /**
     * Sends orderId, total and p4, all as given.
     */
    public void requestPayQrCodes(String user, String token, String orderId, String total, String p4, OkHttpDns.Callback callback, Context context) {
        call(context, "requestPayQrCodes", callback, "user", user, "token", token, "orderId", orderId, "total", total, "p4", p4);
    }

    /**
     * Sends totalFee with a capital F, unlike cashPay's totalfee.
     */
    public void requestPayment(String user, String token, String orderId, String totalFee, String pay_type, String tag, OkHttpDns.Callback callback, Context context) {
        call(context, "requestPayment", callback, "user", user, "token", token, "orderId", orderId, "totalFee", totalFee, "pay_type", pay_type, "tag", tag);
    }

    /**
     * returnUrl is a boolean sent as "true" or "false", unlike callbackUrl, which is a String.
     */
    public void requestWithFeeOrType(String user, String token, String callbackUrl, String fee, boolean returnUrl, String acttype, OkHttpDns.Callback callback, Context context) {
        call(context, "requestWithFeeOrType", callback, "user", user, "token", token, "callbackUrl", callbackUrl, "fee", fee, "returnUrl", returnUrl, "acttype", acttype);
    }

    /**
     * Eleven values. p4 and p8 go under those literal names, and jsonResend must already be
     * serialized.
     */
    public void resendNotice(String user, String token, String subname, String androidId, String p4, String jsonResend, String templateContent, String templateId, String p8, String templateKey, String sendType, OkHttpDns.Callback callback, Context context) {
        call(context, "resendNotice", callback, "user", user, "token", token, "subname", subname, "androidId", androidId, "p4", p4, "jsonResend", jsonResend, "templateContent", templateContent, "templateId", templateId, "p8", p8, "templateKey", templateKey, "sendType", sendType);
    }

    /**
     * Sends no user or token, only mobile, password and code.
     */
    public void resetPassword(String mobile, String password, String code, OkHttpDns.Callback callback, Context context) {
        call(context, "resetPassword", callback, "mobile", mobile, "password", password, "code", code);
    }

    /**
     * Sends mark, type, sdata and flag, the same fields queryUploadDetail sends.
     */
    public void reupload(String user, String token, String mark, String type, String sdata, String flag, OkHttpDns.Callback callback, Context context) {
        call(context, "reupload", callback, "user", user, "token", token, "mark", mark, "type", type, "sdata", sdata, "flag", flag);
    }

    /**
     * fieldValues is serialized to one JSON object string by fastjson: {a=1} gives {"a":"1"}, and
     * a null map gives the text null.
     */
    public void saveBoundStation(String user, String token, String shipperCode, Map<String,String> fieldValues, OkHttpDns.Callback callback, Context context) {
        call(context, "saveBoundStation", callback, "user", user, "token", token, "shipperCode", shipperCode, "fieldValues", JSON.toJSONString(fieldValues));
    }

    /**
     * Sends name and mob.
     */
    public void saveDefaultMan(String user, String token, String name, String mob, OkHttpDns.Callback callback, Context context) {
        call(context, "saveDefaultMan", callback, "user", user, "token", token, "name", name, "mob", mob);
    }

    /**
     * Sends id, name, p4 and p5; the last two go under those literal names.
     */
    public void saveSeniorTemplate(String user, String token, String id, String name, String p4, String p5, OkHttpDns.Callback callback, Context context) {
        call(context, "saveSeniorTemplate", callback, "user", user, "token", token, "id", id, "name", name, "p4", p4, "p5", p5);
    }

    /**
     * longitude and latitude are Strings here, unlike the float coordinates of editShopInfo.
     */
    public void saveStationInfo(String user, String token, String stationName, String contactPhone, String selectedProvince, String selectedCity, String selectedDistrict, String detailAddress, String startTime, String endTime, String longitude, String latitude, String selectedTown, OkHttpDns.Callback callback, Context context) {
        call(context, "saveStationInfo", callback, "user", user, "token", token, "stationName", stationName, "contactPhone", contactPhone, "selectedProvince", selectedProvince, "selectedCity", selectedCity, "selectedDistrict", selectedDistrict, "detailAddress", detailAddress, "startTime", startTime, "endTime", endTime, "longitude", longitude, "latitude", latitude, "selectedTown", selectedTown);
    }

    /**
     * Sends shipperCode.
     */
    public void searchCainiaoWaybill(String user, String token, String shipperCode, OkHttpDns.Callback callback, Context context) {
        call(context, "searchCainiaoWaybill", callback, "user", user, "token", token, "shipperCode", shipperCode);
    }

    /**
     * Sends keywords.
     */
    public void searchOrder(String user, String token, String keywords, OkHttpDns.Callback callback, Context context) {
        call(context, "searchOrder", callback, "user", user, "token", token, "keywords", keywords);
    }

    /**
     * Sends word.
     */
    public void searchSpell(String user, String token, String word, OkHttpDns.Callback callback, Context context) {
        call(context, "searchSpell", callback, "user", user, "token", token, "word", word);
    }

    /**
     * Sends searchType and keyword.
     */
    public void searchStation(String user, String token, String searchType, String keyword, OkHttpDns.Callback callback, Context context) {
        call(context, "searchStation", callback, "user", user, "token", token, "searchType", searchType, "keyword", keyword);
    }

    /**
     * mobiles is one String, so the caller joins several numbers into it.
     */
    public void sendMarketingSms(String user, String token, String mobiles, String templateId, OkHttpDns.Callback callback, Context context) {
        call(context, "sendMarketingSms", callback, "user", user, "token", token, "mobiles", mobiles, "templateId", templateId);
    }

    /**
     * Sends order_way in snake case beside the camel-case template fields.
     */
    public void sendSms(String user, String token, String order_way, String sdata, String tplContent, String tplId, String time, String submitKey, OkHttpDns.Callback callback, Context context) {
        call(context, "sendSms", callback, "user", user, "token", token, "order_way", order_way, "sdata", sdata, "tplContent", tplContent, "tplId", tplId, "time", time, "submitKey", submitKey);
    }

    /**
     * Eleven values. list must already be serialized, and p4, p6 and p8 go under those literal
     * names.
     */
    public void sendUrgingNotice(String user, String token, String subName, String androidId, String p4, String list, String p6, String templateId, String p8, String key, String sendType, OkHttpDns.Callback callback, Context context) {
        call(context, "sendUrgingNotice", callback, "user", user, "token", token, "subName", subName, "androidId", androidId, "p4", p4, "list", list, "p6", p6, "templateId", templateId, "p8", p8, "key", key, "sendType", sendType);
    }

    /**
     * Sends no user or token, only mobile, type and flag.
     */
    public void sendVerifyCode(String mobile, String type, String flag, OkHttpDns.Callback callback, Context context) {
        call(context, "sendVerifyCode", callback, "mobile", mobile, "type", type, "flag", flag);
    }

    /**
     * mobileList is one String; soundKey and smsKey go with the two template ids.
     */
    public void sendVoice(String user, String token, String mobileList, String tplId, String tplType, String sendTime, String p6, String smsTplId, String p8, String soundKey, String smsKey, OkHttpDns.Callback callback, Context context) {
        call(context, "sendVoice", callback, "user", user, "token", token, "mobileList", mobileList, "tplId", tplId, "tplType", tplType, "sendTime", sendTime, "p6", p6, "smsTplId", smsTplId, "p8", p8, "soundKey", soundKey, "smsKey", smsKey);
    }

    /**
     * Sends bindId and shipperCode.
     */
    public void setDefaultCustomer(String user, String token, String bindId, String shipperCode, OkHttpDns.Callback callback, Context context) {
        call(context, "setDefaultCustomer", callback, "user", user, "token", token, "bindId", bindId, "shipperCode", shipperCode);
    }

    /**
     * Sends employee_id in snake case, with star as text.
     */
    public void setEmployeeStar(String user, String token, String employee_id, String star, OkHttpDns.Callback callback, Context context) {
        call(context, "setEmployeeStar", callback, "user", user, "token", token, "employee_id", employee_id, "star", star);
    }

    /**
     * freight_status is an int, so 1 goes as "1".
     */
    public void setFreightStatus(String user, String token, int freight_status, OkHttpDns.Callback callback, Context context) {
        call(context, "setFreightStatus", callback, "user", user, "token", token, "freight_status", freight_status);
    }

    /**
     * Sends item and value, which getNotifySetting does not send.
     */
    public void setNotifySetting(String user, String token, String item, String value, OkHttpDns.Callback callback, Context context) {
        call(context, "setNotifySetting", callback, "user", user, "token", token, "item", item, "value", value);
    }

    /**
     * Sends uid.
     */
    public void setNotifyState(String user, String token, String uid, OkHttpDns.Callback callback, Context context) {
        call(context, "setNotifyState", callback, "user", user, "token", token, "uid", uid);
    }

    /**
     * Sends site_id in snake case, whereas editSite uses siteId.
     */
    public void setSiteStar(String user, String token, String site_id, String star, OkHttpDns.Callback callback, Context context) {
        call(context, "setSiteStar", callback, "user", user, "token", token, "site_id", site_id, "star", star);
    }

    /**
     * open is a String, passed as given.
     */
    public void setStationState(String user, String token, String open, OkHttpDns.Callback callback, Context context) {
        call(context, "setStationState", callback, "user", user, "token", token, "open", open);
    }

    /**
     * Sends statusType.
     */
    public void setTimeout(String user, String token, String statusType, OkHttpDns.Callback callback, Context context) {
        call(context, "setTimeout", callback, "user", user, "token", token, "statusType", statusType);
    }

    /**
     * Sends shareChannel.
     */
    public void shareCallback(String user, String token, String shareChannel, OkHttpDns.Callback callback, Context context) {
        call(context, "shareCallback", callback, "user", user, "token", token, "shareChannel", shareChannel);
    }

    /**
     * Needs only user and token.
     */
    public void shareResult(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "shareResult", callback, "user", user, "token", token);
    }

    /**
     * Sends tb_id.
     */
    public void showScanPic(String user, String token, String tb_id, OkHttpDns.Callback callback, Context context) {
        call(context, "showScanPic", callback, "user", user, "token", token, "tb_id", tb_id);
    }

    /**
     * Sends list, already built by the caller, with tag.
     */
    public void sortTemplate(String user, String token, String list, String tag, OkHttpDns.Callback callback, Context context) {
        call(context, "sortTemplate", callback, "user", user, "token", token, "list", list, "tag", tag);
    }

    /**
     * Sends trans_mobile and phone, and mCallName under that literal name, as addCallRealname
     * does.
     */
    public void startCall(String user, String token, String trans_mobile, String phone, String mCallName, OkHttpDns.Callback callback, Context context) {
        call(context, "startCall", callback, "user", user, "token", token, "trans_mobile", trans_mobile, "phone", phone, "mCallName", mCallName);
    }

    /**
     * jsonStr must already be serialized.
     */
    public void submitBatchOrders(String user, String token, String jsonStr, OkHttpDns.Callback callback, Context context) {
        call(context, "submitBatchOrders", callback, "user", user, "token", token, "jsonStr", jsonStr);
    }

    /**
     * flag is a boolean sent as "true" or "false"; the other fifteen values are Strings, each
     * under its Java name.
     */
    public void submitBinding(String user, String token, String id, String shipperCode, String type, String attribute, String firstEditText, String secondEditText, String thirdEditText, String thirdEditText2, boolean flag, String branchCode, String province, String city, String district, String detail, OkHttpDns.Callback callback, Context context) {
        call(context, "submitBinding", callback, "user", user, "token", token, "id", id, "shipperCode", shipperCode, "type", type, "attribute", attribute, "firstEditText", firstEditText, "secondEditText", secondEditText, "thirdEditText", thirdEditText, "thirdEditText2", thirdEditText2, "flag", flag, "branchCode", branchCode, "province", province, "city", city, "district", district, "detail", detail);
    }

    /**
     * Sends taskId, orderNumber, phoneNumber and androidId.
     */
    public void submitEntry(String user, String token, String taskId, String orderNumber, String phoneNumber, String androidId, OkHttpDns.Callback callback, Context context) {
        call(context, "submitEntry", callback, "user", user, "token", token, "taskId", taskId, "orderNumber", orderNumber, "phoneNumber", phoneNumber, "androidId", androidId);
    }

    /**
     * idCardJson must already be serialized.
     */
    public void submitIdCard(String user, String token, String orderId, String idCardJson, OkHttpDns.Callback callback, Context context) {
        call(context, "submitIdCard", callback, "user", user, "token", token, "orderId", orderId, "idCardJson", idCardJson);
    }

    /**
     * Sends resInput.
     */
    public void submitIntellInput(String user, String token, String resInput, OkHttpDns.Callback callback, Context context) {
        call(context, "submitIntellInput", callback, "user", user, "token", token, "resInput", resInput);
    }

    /**
     * Nine values beyond user and token, with send and content as prepared text.
     */
    public void submitNotice(String user, String token, String subname, String androidId, String sendMode, String send, String content, String templateId, String sendDateTime, String sendKey, String sendType, OkHttpDns.Callback callback, Context context) {
        call(context, "submitNotice", callback, "user", user, "token", token, "subname", subname, "androidId", androidId, "sendMode", sendMode, "send", send, "content", content, "templateId", templateId, "sendDateTime", sendDateTime, "sendKey", sendKey, "sendType", sendType);
    }

    /**
     * Sends only orderId.
     */
    public void submitOrder(String user, String token, String orderId, OkHttpDns.Callback callback, Context context) {
        call(context, "submitOrder", callback, "user", user, "token", token, "orderId", orderId);
    }

    /**
     * orderStr must already be serialized, as in createExpressOrder.
     */
    public void submitOrderAndPay(String user, String token, String orderStr, OkHttpDns.Callback callback, Context context) {
        call(context, "submitOrderAndPay", callback, "user", user, "token", token, "orderStr", orderStr);
    }

    /**
     * The OrderBean is serialized with fastjson here, so the caller passes the object; the field
     * is still named orderStr.
     */
    public void submitOrderForPrint(String user, String token, OrderBean orderStr, String blueName, OkHttpDns.Callback callback, Context context) {
        call(context, "submitOrderForPrint", callback, "user", user, "token", token, "orderStr", JSON.toJSONString(orderStr), "blueName", blueName);
    }

    /**
     * Sends the same orderId and orderNum pair that deleteOrderNum sends.
     */
    public void submitOrderNum(String user, String token, String orderId, String orderNum, OkHttpDns.Callback callback, Context context) {
        call(context, "submitOrderNum", callback, "user", user, "token", token, "orderId", orderId, "orderNum", orderNum);
    }

    /**
     * items is one String the caller has already built.
     */
    public void submitOrders(String user, String token, String items, OkHttpDns.Callback callback, Context context) {
        call(context, "submitOrders", callback, "user", user, "token", token, "items", items);
    }

    /**
     * Eleven values; p2 and p8 go under those literal names.
     */
    public void submitRemind(String user, String token, String p2, String deviceId, String sendMode, String mobiles, String content, String sendTplId, String p8, String sendTplKey, String sendTypeFlag, OkHttpDns.Callback callback, Context context) {
        call(context, "submitRemind", callback, "user", user, "token", token, "p2", p2, "deviceId", deviceId, "sendMode", sendMode, "mobiles", mobiles, "content", content, "sendTplId", sendTplId, "p8", p8, "sendTplKey", sendTplKey, "sendTypeFlag", sendTypeFlag);
    }

    /**
     * Sends phones as one String; p2 and p6 go under those literal names.
     */
    public void submitResendSms(String user, String token, String p2, String phones, String tplContent, String tplId, String p6, String tplKey, OkHttpDns.Callback callback, Context context) {
        call(context, "submitResendSms", callback, "user", user, "token", token, "p2", p2, "phones", phones, "tplContent", tplContent, "tplId", tplId, "p6", p6, "tplKey", tplKey);
    }

    /**
     * Sends the same shape as submitRemind, but with its own field names such as outlineTplId and
     * tplKey.
     */
    public void submitSms(String user, String token, String p2, String deviceId, String sendMode, String mobiles, String content, String outlineTplId, String sendDateTime, String tplKey, String sendTypeFlag, OkHttpDns.Callback callback, Context context) {
        call(context, "submitSms", callback, "user", user, "token", token, "p2", p2, "deviceId", deviceId, "sendMode", sendMode, "mobiles", mobiles, "content", content, "outlineTplId", outlineTplId, "sendDateTime", sendDateTime, "tplKey", tplKey, "sendTypeFlag", sendTypeFlag);
    }

    /**
     * Nineteen String values, coordinates included. The photo fields go as URLs or text prepared
     * by the caller.
     */
    public void submitStationAuth(String user, String token, String stationName, String contactName, String contactPhone, String selectedProvince, String selectedCity, String selectedDistrict, String stationDetail, String startTime, String endTime, String doorPhotoUrl, String insidePhotoUrl, String licensePhotoUrl, String longitude, String latitude, String managementType, String locationType, String selectedTown, OkHttpDns.Callback callback, Context context) {
        call(context, "submitStationAuth", callback, "user", user, "token", token, "stationName", stationName, "contactName", contactName, "contactPhone", contactPhone, "selectedProvince", selectedProvince, "selectedCity", selectedCity, "selectedDistrict", selectedDistrict, "stationDetail", stationDetail, "startTime", startTime, "endTime", endTime, "doorPhotoUrl", doorPhotoUrl, "insidePhotoUrl", insidePhotoUrl, "licensePhotoUrl", licensePhotoUrl, "longitude", longitude, "latitude", latitude, "managementType", managementType, "locationType", locationType, "selectedTown", selectedTown);
    }

    /**
     * Thirteen values, the most of the sending calls; p2 and p8 go under those literal names.
     */
    public void submitVoice(String user, String token, String p2, String mobiles, String deviceId, String voiceTplId, String voiceTplType, String sendDateTime, String p8, String outlineTplId, String autoFlagValue, String voiceKey, String tplKey, OkHttpDns.Callback callback, Context context) {
        call(context, "submitVoice", callback, "user", user, "token", token, "p2", p2, "mobiles", mobiles, "deviceId", deviceId, "voiceTplId", voiceTplId, "voiceTplType", voiceTplType, "sendDateTime", sendDateTime, "p8", p8, "outlineTplId", outlineTplId, "autoFlagValue", autoFlagValue, "voiceKey", voiceKey, "tplKey", tplKey);
    }

    /**
     * Sends sync_uname in snake case beside deviceId and json.
     */
    public void syncMobiles(String user, String token, String deviceId, String json, String sync_uname, OkHttpDns.Callback callback, Context context) {
        call(context, "syncMobiles", callback, "user", user, "token", token, "deviceId", deviceId, "json", json, "sync_uname", sync_uname);
    }

    /**
     * fee is a String, passed as given.
     */
    public void transfer(String user, String token, String account, String fee, OkHttpDns.Callback callback, Context context) {
        call(context, "transfer", callback, "user", user, "token", token, "account", account, "fee", fee);
    }

    /**
     * Sends the three fields of confirmOrder plus scanMode.
     */
    public void transferOrder(String user, String token, String orderId, String totalAmount, String code, String scanMode, OkHttpDns.Callback callback, Context context) {
        call(context, "transferOrder", callback, "user", user, "token", token, "orderId", orderId, "totalAmount", totalAmount, "code", code, "scanMode", scanMode);
    }

    /**
     * Sends type.
     */
    public void unbindAccount(String user, String token, String type, OkHttpDns.Callback callback, Context context) {
        call(context, "unbindAccount", callback, "user", user, "token", token, "type", type);
    }

    /**
     * Sends staId, as bindStationInfo does.
     */
    public void unbindStation(String user, String token, String staId, OkHttpDns.Callback callback, Context context) {
        call(context, "unbindStation", callback, "user", user, "token", token, "staId", staId);
    }

    /**
     * Sends openId, s and msgKey; s goes under that literal name.
     */
    public void updateAuthorization(String user, String token, String openId, String s, String msgKey, OkHttpDns.Callback callback, Context context) {
        call(context, "updateAuthorization", callback, "user", user, "token", token, "openId", openId, "s", s, "msgKey", msgKey);
    }

    /**
     * Sends moveId, orderId and phone.
     */
    public void updateMovePackage(String user, String token, String moveId, String orderId, String phone, OkHttpDns.Callback callback, Context context) {
        call(context, "updateMovePackage", callback, "user", user, "token", token, "moveId", moveId, "orderId", orderId, "phone", phone);
    }

    /**
     * Sends id with shipCode, whereas changeShipper sends code.
     */
    public void updateShipper(String user, String token, String id, String shipCode, OkHttpDns.Callback callback, Context context) {
        call(context, "updateShipper", callback, "user", user, "token", token, "id", id, "shipCode", shipCode);
    }

    /**
     * Posts to api/editShopInfo with exactly the fields of the long editShopInfo overload, so the
     * two calls send the same request.
     */
    public void updateShipperInfo(String user, String token, String site_addr, String visittime, String work_days, String start_time, String end_time, String service_type, String shipper_brand, String shipper_code, String province, String city, String area, String mobile, float longitude, float latitude, String station_name, OkHttpDns.Callback callback, Context context) {
        call(context, "editShopInfo", callback, "user", user, "token", token, "site_addr", site_addr, "visittime", visittime, "work_days", work_days, "start_time", start_time, "end_time", end_time, "service_type", service_type, "shipper_brand", shipper_brand, "shipper_code", shipper_code, "province", province, "city", city, "area", area, "mobile", mobile, "longitude", longitude, "latitude", latitude, "station_name", station_name);
    }

    /**
     * Sends id, nickName, weightFilterStr and p5; p5 goes under that literal name.
     */
    public void updateTemplate(String user, String token, String id, String nickName, String weightFilterStr, String p5, OkHttpDns.Callback callback, Context context) {
        call(context, "updateTemplate", callback, "user", user, "token", token, "id", id, "nickName", nickName, "weightFilterStr", weightFilterStr, "p5", p5);
    }

    /**
     * gsonString must already be serialized.
     */
    public void uploadContacts(String user, String token, String gsonString, String androidId, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadContacts", callback, "user", user, "token", token, "gsonString", gsonString, "androidId", androidId);
    }

    /**
     * Sends one value under the literal name p2.
     */
    public void uploadList(String user, String token, String p2, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadList", callback, "user", user, "token", token, "p2", p2);
    }

    /**
     * Sends data and deviceId.
     */
    public void uploadMobile(String user, String token, String data, String deviceId, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadMobile", callback, "user", user, "token", token, "data", data, "deviceId", deviceId);
    }

    /**
     * The field is sent as exparessImage, spelled exactly so.
     */
    public void uploadPrintImage(String user, String token, String orderId, String exparessImage, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadPrintImage", callback, "user", user, "token", token, "orderId", orderId, "exparessImage", exparessImage);
    }

    /**
     * Sends the name, number, front, back, tel and logistic values as given.
     */
    public void uploadRealInfo(String user, String token, String name, String number, String front, String back, String tel, String logistic, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadRealInfo", callback, "user", user, "token", token, "name", name, "number", number, "front", front, "back", back, "tel", tel, "logistic", logistic);
    }

    /**
     * avatarBitmap is a String, so the caller must have already encoded the picture as text.
     */
    public void uploadShopIcon(String user, String token, String avatarBitmap, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadShopIcon", callback, "user", user, "token", token, "avatarBitmap", avatarBitmap);
    }

    /**
     * Sends tTitle and marketContent, whereas editSmsTemplate uses title and content.
     */
    public void uploadSmsTemplate(String user, String token, String tTitle, String marketContent, String signature, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadSmsTemplate", callback, "user", user, "token", token, "tTitle", tTitle, "marketContent", marketContent, "signature", signature);
    }

    /**
     * Sends androidId, jsonStr and subusername.
     */
    public void uploadSubscriptionList(String user, String token, String androidId, String jsonStr, String subusername, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadSubscriptionList", callback, "user", user, "token", token, "androidId", androidId, "jsonStr", jsonStr, "subusername", subusername);
    }

    /**
     * Sends jArray, already built by the caller, with deviceId and fsendname.
     */
    public void uploadSyncData(String user, String token, String deviceId, String jArray, String fsendname, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadSyncData", callback, "user", user, "token", token, "deviceId", deviceId, "jArray", jArray, "fsendname", fsendname);
    }

    /**
     * Sends name, content and duration, with p2 under that literal name.
     */
    public void uploadTplFile(String user, String token, String p2, String name, String content, String duration, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadTplFile", callback, "user", user, "token", token, "p2", p2, "name", name, "content", content, "duration", duration);
    }

    /**
     * Sends json and androidId.
     */
    public void uploadYunback(String user, String token, String json, String androidId, OkHttpDns.Callback callback, Context context) {
        call(context, "uploadYunback", callback, "user", user, "token", token, "json", json, "androidId", androidId);
    }

    /**
     * count is a String, passed as given.
     */
    public void withdraw(String user, String token, String account, String count, String accountType, OkHttpDns.Callback callback, Context context) {
        call(context, "withdraw", callback, "user", user, "token", token, "account", account, "count", count, "accountType", accountType);
    }

    /**
     * Needs only user and token.
     */
    public void withdrawDeposit(String user, String token, OkHttpDns.Callback callback, Context context) {
        call(context, "withdrawDeposit", callback, "user", user, "token", token);
    }
}
