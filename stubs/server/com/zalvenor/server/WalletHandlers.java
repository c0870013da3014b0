// Stand-in for the app's backend: the wallet endpoints. A user's "fee" is the SMS/voice
// balance that recharges raise, "cash" the wallet that withdrawals take from and "deposit" the
// station deposit held. Recharges and deposits open unpaid bills (pay_order), customer payments by
// QR or payment code unpaid receipts (payment; cash ones are received at once); only paid() - the
// payment provider's notice, which no one sends here but a test - marks one paid.
package com.zalvenor.server;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.StubServer.Reply;
import com.zalvenor.server.StubServer.Req;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class WalletHandlers {

    /** The deposit a station pays. */
    static final String DEPOSIT = "300.00";
    /** The share of a QR payment that reaches the wallet (手续费0.6%). */
    static final BigDecimal QR_RATE = new BigDecimal("0.994");
    private final StubServer s;

    private WalletHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        WalletHandlers x = new WalletHandlers(s);
        h.put("getGiftActivity", x::giftActivity);
        h.put("getFeeList", x::feeList);
        h.put("clientPay", r -> x.bill(r, "recharge", r.get("stype"), r.get("tot_price")));
        h.put("deposit", r -> x.bill(r, "deposit", r.get("type"), r.get("price")));
        h.put("checkDeposit", x::checkDeposit);
        h.put("withdrawDeposit", x::withdrawDeposit);
        h.put("getUserInfo", x::userInfo);
        h.put("withdraw", x::withdraw);
        h.put("transfer", x::transfer);
        h.put("bindCashAccount", x::bindCashAccount);
        h.put("unbindAccount", x::unbindAccount);
        h.put("requestPayment", x::requestPayment);
        h.put("requestPayQrCodes", x::requestPayQrCodes);
        h.put("printWaybillOrderStatus", x::paymentStatus);
        h.put("confirmOrder", x::scannedCode);
        h.put("transferOrder", x::scannedCode);
        h.put("submitOrderNum", r -> x.orderNum(r, true));
        h.put("deleteOrderNum", r -> x.orderNum(r, false));
    }

    static BigDecimal money(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null || v.isEmpty() ? BigDecimal.ZERO : new BigDecimal(v);
    }

    static String text(BigDecimal b) {
        return b.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private JSONObject record(String table, String user, Object... kv) {
        JSONObject o = new JSONObject(true);
        o.put("id", s.newId());
        o.put("user", user);
        o.put("add_time", StubServer.now());
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        s.table(table).add(o);
        return o;
    }

    /** A change of the balance ("fee") with its record for the fee list. */
    private void fee(JSONObject u, BigDecimal amount, String type, String note) {
        u.put("fee", text(money(u, "fee").add(amount)));
        record("fee", u.getString("name"), "type", type, "fee_num", text(amount), "fee", u.getString("fee"), "note", note);
    }

    /**
     * A change of the wallet ("cash") with its record for the fund detail: type 1 in, 2 out
     * (withdrawal), 9 deposit released; pay_type 1 WeChat, 2 Alipay.
     */
    private void cash(JSONObject u, BigDecimal amount, String type, String payType, String note, String bill) {
        u.put("cash", text(money(u, "cash").add(amount)));
        record("fund", u.getString("name"), "type", type, "bill_num", bill, "fee_num", text(amount),
                "add_fee", amount.signum() > 0 ? text(amount) : "0.00", "charge_fee", "0.00",
                "fee", u.getString("cash"), "pay_type", payType, "note", note, "billType", type);
    }

    /** The fee types of each filter of the bill list (typeCode 1 SMS, 2 voice, 3 net calls, 4 refunds, 5 recharges), as its labels read them. */
    static final String[][] FEE_TYPES = {{"3", "4"}, {"2"}, {"15", "16"}, {"7"}, {"1", "10"}};

    /** The user's fee records, newest first, of the type (typeCode) and time (dateValue) sent; 20 a page when isPage is 1. */
    private Object feeList(Req r) {
        String code = r.get("typeCode");
        List<String> types = code.matches("[1-5]") ? java.util.Arrays.asList(FEE_TYPES[Integer.parseInt(code) - 1]) : null;
        String[] span = span(r.get("dateValue"));
        List<JSONObject> rows = s.rows(r, "fee", f -> (types == null || types.contains(f.getString("type")))
                && StubServer.date(f, "add_time").compareTo(span[0]) >= 0 && StubServer.date(f, "add_time").compareTo(span[1]) <= 0);
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        if ("1".equals(r.get("isPage"))) rows = StubServer.page(rows, page, Endpoints.PAGE_SIZE);
        return StubServer.array(rows);
    }

    /** The first and last day of a dateValue: 1 today, 2 yesterday, 7 and 30 days, 3m, hy (half a year), 1y; all (or none) every day. */
    private static String[] span(String v) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
        String today = f.format(c.getTime());
        switch (v) {
            case "1":
                return new String[]{today, today};
            case "2":
                c.add(java.util.Calendar.DATE, -1);
                return new String[]{f.format(c.getTime()), f.format(c.getTime())};
            case "7":
            case "30":
                c.add(java.util.Calendar.DATE, 1 - Integer.parseInt(v));
                break;
            case "3m":
            case "hy":
                c.add(java.util.Calendar.MONTH, v.equals("3m") ? -3 : -6);
                break;
            case "1y":
                c.add(java.util.Calendar.YEAR, -1);
                break;
            default:
                return new String[]{"", "9999"};
        }
        return new String[]{f.format(c.getTime()), today};
    }

    /** The recharge screen: the user's balance, the tiers (gift_activity) and the offers page. */
    private Object giftActivity(Req r) {
        JSONObject o = new JSONObject(true);
        List<JSONObject> ads = s.table("adverts");
        o.put("url", ads.isEmpty() ? "" : ads.get(ads.size() - 1).getString("url"));
        o.put("fee", r.user.getString("fee"));
        o.put("data", s.table("gift_activity"));
        return o;
    }

    /** Opens an unpaid bill of the kind; stype "1" answers WeChat's pay request, else the bill number for Alipay. */
    private Object bill(Req r, String kind, String stype, String fee) {
        if (!fee.matches("\\d+(\\.\\d+)?") || new BigDecimal(fee).signum() <= 0) throw new Reply(-1, "金额不正确");
        String bill = "B" + System.currentTimeMillis() + s.newId();
        record("pay_order", r.owner(), "bill_num", bill, "kind", kind, "stype", stype, "fee", text(new BigDecimal(fee)), "state", "0");
        JSONObject o = new JSONObject(true);
        o.put("bill_num", bill);
        if ("1".equals(stype)) {
            o.put("appid", "wx-stand-in");
            o.put("partnerid", "1900000000");
            o.put("prepayid", "wx" + bill);
            o.put("package", "Sign=WXPay");
            o.put("noncestr", Integer.toHexString(bill.hashCode()));
            o.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            o.put("sign", Integer.toHexString((bill + fee).hashCode()));
        }
        return o;
    }

    /** The payment provider's notice that a bill was paid: a recharge raises the balance (and its tier's gift), a deposit is held. */
    public static void paid(StubServer s, String billNum) {
        paid(s, billNum, "");
    }

    /** The notice of the provider (via: 微信 or 支付宝) by which a customer's payment was paid, into the wallet (and its order's freight). */
    public static void paid(StubServer s, String billNum, String via) {
        synchronized (s) {
            WalletHandlers x = new WalletHandlers(s);
            JSONObject q = s.find("payment", "billnum", billNum);
            if (q != null && "0".equals(q.getString("state"))) {
                q.put("state", "1");
                q.put("time", StubServer.now());
                q.put("pay_type", via + q.getString("pay_type"));
                payOrder(s, q);
                // the wallet takes what the QR screen said arrives (QR_RATE), a payment code the whole fee
                BigDecimal got = money(q, "fee").multiply(q.getString("pay_type").endsWith("扫码付款") ? QR_RATE : BigDecimal.ONE);
                x.cash(s.find("users", "name", q.getString("user")), got, "1", StatisHandlers.payType(q), "收款", billNum);
                return;
            }
            JSONObject b = s.find("pay_order", "bill_num", billNum);
            if (b == null || !"0".equals(b.getString("state"))) throw new IllegalStateException("no unpaid bill " + billNum);
            b.put("state", "1");
            JSONObject u = s.find("users", "name", b.getString("user"));
            BigDecimal fee = money(b, "fee");
            if ("deposit".equals(b.getString("kind"))) {
                u.put("deposit", b.getString("fee"));
                u.put("is_deposit", "1");
                x.record("deposit", u.getString("name"), "bill_num", billNum, "title", "缴纳保证金", "fee_num", text(fee), "fee", text(fee), "note", "驿站保证金");
            } else {
                x.fee(u, fee, "1", "充值");
                // the gift of the tier (gift_activity) whose fee was paid
                for (JSONObject g : s.table("gift_activity")) {
                    if (money(g, "fee").compareTo(fee) == 0 && money(g, "gift").signum() > 0) x.fee(u, money(g, "gift"), "6", "充值赠送");
                }
            }
        }
    }

    /** state 3 with the price when no deposit is held, else 1 with the amount held. */
    private Object checkDeposit(Req r) {
        JSONObject o = new JSONObject(true);
        BigDecimal held = money(r.user, "deposit");
        if (held.signum() == 0) {
            o.put("state", "3");
            o.put("price", DEPOSIT);
            o.put("note", "");
        } else {
            o.put("state", "1");
            o.put("deposit", text(held));
            o.put("note", "");
        }
        return o;
    }

    /** Releases the held deposit into the wallet. */
    private Object withdrawDeposit(Req r) {
        BigDecimal held = money(r.user, "deposit");
        if (held.signum() == 0) throw new Reply(-1, "没有可解冻的保证金");
        r.user.put("deposit", "0.00");
        r.user.put("is_deposit", "0");
        record("deposit", r.owner(), "bill_num", "", "title", "保证金解冻", "fee_num", text(held.negate()), "fee", "0.00", "note", "解冻至我的钱包");
        cash(r.user, held, "9", "", "保证金解冻", "");
        return "保证金已解冻";
    }

    /**
     * The account, with is_real (the real-name state) and the withdrawal accounts bound:
     * wx_info and, under the key the cash screen reads it by, the Alipay one.
     */
    private Object userInfo(Req r) {
        JSONObject o = new JSONObject(true);
        o.putAll(r.user);
        o.remove("password");
        o.put("is_real", r.user.getString("isreal"));
        o.put("wx_info", account(r, "1"));
        o.put("", account(r, "2"));
        return o;
    }

    /** The bound cash account of the type (1 WeChat, 2 Alipay): account, name, state 1 when bound. */
    private JSONObject account(Req r, String type) {
        JSONObject o = new JSONObject(true);
        o.put("account", "");
        o.put("name", "");
        o.put("state", "0");
        for (JSONObject a : s.table("cash_account")) {
            if (r.owner().equals(a.getString("user")) && type.equals(a.getString("bindType"))) {
                o.put("account", a.getString("account"));
                o.put("name", a.getString("accountName") == null ? "" : a.getString("accountName"));
                o.put("state", "1");
            }
        }
        return o;
    }

    /** Takes count from the wallet to a bound account, with a cash note. */
    private Object withdraw(Req r) {
        String count = r.get("count");
        if (!count.matches("\\d+(\\.\\d+)?")) throw new Reply(-1, "提现金额不正确");
        BigDecimal c = new BigDecimal(count);
        if (c.compareTo(BigDecimal.ONE) < 0) throw new Reply(-1, "提现金额不得小于1.00元");
        if (c.compareTo(money(r.user, "cash")) > 0) throw new Reply(-1, "提现金额不足");
        List<String> bound = new ArrayList<>();
        for (JSONObject a : s.table("cash_account")) {
            if (r.owner().equals(a.getString("user"))) bound.add(a.getString("account"));
        }
        if (!bound.contains(r.get("account"))) throw new Reply(-1, "提现账户未绑定");
        String bill = "C" + System.currentTimeMillis() + s.newId();
        cash(r.user, c.negate(), "2", r.get("accountType"), "提现", bill);
        record("cash_note", r.owner(), "bill_num", bill, "cash", text(c), "cash_type", r.get("accountType"), "note", r.get("account"),
                "dev_type", "android", "is_ok", "0", "trade_num", "", "ok_time", "");
        return "提现申请已提交";
    }

    /** Moves fee from the user's balance to another account's. */
    private Object transfer(Req r) {
        JSONObject to = s.find("users", "name", r.get("account"));
        if (to == null) throw new Reply(-1, "转入账号不存在");
        if (to == r.user) throw new Reply(-1, "不能转账给自己");
        if (!r.get("fee").matches("\\d+(\\.\\d+)?") || new BigDecimal(r.get("fee")).signum() <= 0) throw new Reply(-1, "转账金额不正确");
        BigDecimal fee = new BigDecimal(r.get("fee"));
        if (fee.compareTo(money(r.user, "fee")) > 0) throw new Reply(-1, "余额不足");
        fee(r.user, fee.negate(), "5", "转账给" + to.getString("name"));
        fee(to, fee, "9", "收到" + r.owner() + "的转账");
        return "转账成功";
    }

    /** Binds the account as the user's withdrawal account of bindType, after the password and the SMS code. */
    private Object bindCashAccount(Req r) {
        if (!r.get("password").equals(r.user.getString("password"))) throw new Reply(-1, "密码错误");
        JSONObject c = s.find("verify_codes", "mobile", r.owner());
        if (c == null || !c.getString("code").equals(r.get("code"))) throw new Reply(-1, "验证码错误");
        s.table("verify_codes").remove(c);
        if (r.get("account").isEmpty()) throw new Reply(-1, "账号不能为空");
        s.table("cash_account").removeIf(a -> r.owner().equals(a.getString("user")) && r.get("bindType").equals(a.getString("bindType")));
        record("cash_account", r.owner(), "account", r.get("account"), "accountName", r.get("accountName"), "bindType", r.get("bindType"));
        return "绑定成功";
    }

    /** Removes the user's withdrawal account of the type (1 WeChat, 2 Alipay). */
    private Object unbindAccount(Req r) {
        if (!s.table("cash_account").removeIf(a -> r.owner().equals(a.getString("user")) && r.get("type").equals(a.getString("bindType")))) {
            throw new Reply(-1, "该账户未绑定");
        }
        return "解绑成功";
    }

    private JSONObject payment(Req r, String payType, String state) {
        String fee = !r.get("totalFee").isEmpty() ? r.get("totalFee") : !r.get("total").isEmpty() ? r.get("total") : r.get("totalAmount");
        if (!fee.matches("\\d+(\\.\\d+)?") || new BigDecimal(fee).compareTo(BigDecimal.ONE) < 0) throw new Reply(-1, "请填写有效金额");
        return record("payment", r.owner(), "order_id", r.get("orderId"), "fee", text(new BigDecimal(fee)), "pay_type", payType,
                "state", state, "time", "1".equals(state) ? StubServer.now() : "", "billnum", "P" + System.currentTimeMillis() + s.newId(),
                "logistic_code", new com.alibaba.fastjson.JSONArray());
    }

    /** A receipt for the detail screen: id, time and state, the way it was paid (StatisHandlers.payType). */
    private static JSONObject receipt(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("state", StatisHandlers.payType(p));
        o.put("time", p.getString("time"));
        return o;
    }

    /** A payment for an order pays its freight, the way it was paid (pay_state 1 WeChat, 2 Alipay, 3 cash). */
    private static void payOrder(StubServer s, JSONObject q) {
        JSONObject o = s.find("order", "id", q.getString("order_id"));
        if (o != null) {
            o.put("cost", q.getString("fee"));
            o.put("pay_state", StatisHandlers.payType(q));
        }
    }

    /** A payment taken in hand (cash): recorded as received, and its order paid. */
    private Object requestPayment(Req r) {
        JSONObject p = payment(r, r.get("pay_type"), "1");
        payOrder(s, p);
        return receipt(p);
    }

    /** The QR codes a customer pays by: a bill that stays unpaid until the provider's notice (paid()). */
    private Object requestPayQrCodes(Req r) {
        JSONObject p = payment(r, "扫码付款", "0");
        BigDecimal fee = money(p, "fee");
        JSONObject o = new JSONObject(true);
        o.put("billnum", p.getString("billnum"));
        o.put("aliImg", "https://qr.alipay.com/" + p.getString("billnum"));
        o.put("wxImg", "weixin://wxpay/bizpayurl?pr=" + p.getString("billnum"));
        o.put("alifee", text(fee.multiply(QR_RATE)));
        o.put("wxfee", text(fee.multiply(QR_RATE)));
        o.put("note", "手续费0.6%");
        o.put("notegift", "");
        return o;
    }

    /** The state of a QR bill: code 0 with the receipt once paid, else 1 (waiting). */
    private Object paymentStatus(Req r) {
        JSONObject p = s.find("payment", "billnum", r.get("billNum"));
        if (p == null || !r.owner().equals(p.getString("user"))) throw new Reply(-1, "账单不存在");
        if (!"1".equals(p.getString("state"))) throw new Reply(1, "等待付款");
        return receipt(p);
    }

    /** Attaches (or removes) a waybill number to a payment record. */
    private Object orderNum(Req r, boolean add) {
        JSONObject p = s.find("payment", "id", r.get("orderId"));
        if (p == null || !r.owner().equals(p.getString("user"))) throw new Reply(-1, "收款记录不存在");
        com.alibaba.fastjson.JSONArray codes = p.getJSONArray("logistic_code");
        String num = r.get("orderNum");
        if (add) {
            if (num.isEmpty()) throw new Reply(-1, "单号不能为空");
            if (codes.contains(num)) throw new Reply(-1, "该单号已添加");
            codes.add(num);
            return "添加成功";
        }
        if (!codes.remove(num)) throw new Reply(-1, "该单号不存在");
        return "删除成功";
    }

    /**
     * A customer's payment code scanned for an amount (and an order): the provider would be asked
     * to charge it; with none here the payment stays waiting (state 0) until paid().
     */
    private Object scannedCode(Req r) {
        if (r.get("code").isEmpty()) throw new Reply(-1, "付款码无效");
        JSONObject p = payment(r, "付款码收款", "0");
        p.put("pay_code", r.get("code"));
        return receipt(p);
    }

    /** The user's payments, newest first, 20 a page, by day: {count, data: [{day, detail: [...]}]}. */
    static JSONObject receipts(StubServer s, Req r) {
        List<JSONObject> all = new ArrayList<>();
        List<JSONObject> t = s.table("payment");
        for (int i = t.size() - 1; i >= 0; i--) if (r.owner().equals(t.get(i).getString("user"))) all.add(t.get(i));
        int page = r.get("page").matches("\\d+") ? Math.max(1, Integer.parseInt(r.get("page"))) : 1;
        Map<String, com.alibaba.fastjson.JSONArray> days = new java.util.LinkedHashMap<>();
        for (JSONObject p : StubServer.page(all, page, 20)) {
            JSONObject d = new JSONObject(true);
            d.put("id", p.getString("id"));
            d.put("add_time", p.getString("add_time"));
            d.put("fee", p.getString("fee"));
            d.put("logistic_code", p.getJSONArray("logistic_code") == null ? new com.alibaba.fastjson.JSONArray() : p.getJSONArray("logistic_code"));
            d.put("pay_type", StatisHandlers.payType(p));
            d.put("date_time", p.getString("time") == null ? p.getString("add_time") : p.getString("time"));
            days.computeIfAbsent(p.getString("add_time").substring(0, 10), k -> new com.alibaba.fastjson.JSONArray()).add(d);
        }
        com.alibaba.fastjson.JSONArray data = new com.alibaba.fastjson.JSONArray();
        for (Map.Entry<String, com.alibaba.fastjson.JSONArray> e : days.entrySet()) {
            JSONObject g = new JSONObject(true);
            g.put("day", e.getKey());
            g.put("detail", e.getValue());
            data.add(g);
        }
        JSONObject info = new JSONObject(true);
        info.put("count", all.size());
        info.put("data", data);
        return info;
    }
}
