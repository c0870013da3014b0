// Stand-in for the app's backend: the wallet endpoints (part H). A user's "fee" is the SMS/voice
// balance that recharges raise, "cash" the wallet that withdrawals take from and "deposit" the
// station deposit held. Payments open unpaid bills (pay_order); only paid() - the payment
// provider's notice, which no one sends here but a test - marks one paid.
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
    private final StubServer s;

    private WalletHandlers(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Map<String, Function<Req, Object>> h) {
        WalletHandlers x = new WalletHandlers(s);
        h.put("getGiftActivity", x::giftActivity);
        h.put("clientPay", r -> x.bill(r, "recharge", r.get("stype"), r.get("tot_price")));
        h.put("deposit", r -> x.bill(r, "deposit", r.get("type"), r.get("price")));
        h.put("checkDeposit", x::checkDeposit);
        h.put("withdrawDeposit", x::withdrawDeposit);
        h.put("getUserInfo", x::userInfo);
        h.put("withdraw", x::withdraw);
        h.put("transfer", x::transfer);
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

    /** A change of the wallet ("cash") with its record for the fund detail. */
    private void cash(JSONObject u, BigDecimal amount, String type, String note, String bill) {
        u.put("cash", text(money(u, "cash").add(amount)));
        record("fund", u.getString("name"), "type", type, "bill_num", bill, "fee_num", text(amount),
                "add_fee", amount.signum() > 0 ? text(amount) : "0.00", "charge_fee", amount.signum() < 0 ? text(amount.negate()) : "0.00",
                "fee", u.getString("cash"), "pay_type", "", "note", note, "billType", type);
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

    /** The payment provider's notice that a bill was paid: a recharge raises the balance, a deposit is held. */
    public static void paid(StubServer s, String billNum) {
        synchronized (s) {
            WalletHandlers x = new WalletHandlers(s);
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
                x.fee(u, fee, "3", "充值");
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
        cash(r.user, held, "2", "保证金解冻", "");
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
        cash(r.user, c.negate(), "1", "提现", bill);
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
        fee(r.user, fee.negate(), "4", "转账给" + to.getString("name"));
        fee(to, fee, "4", "收到" + r.owner() + "的转账");
        return "转账成功";
    }
}
