/*
 * Robolectric tests that drive the app's real wallet screens: recharge, transfers, the deposit,
 * withdrawals, cash, QR and scanned-code receipts, WeChat Pay results and bill filtering. They
 * then check the effects in the in-process `server`'s tables (users, pay_order, payment, fund, fee
 * and others), which the tests also read and write directly. Payment-provider notices are played
 * with WalletHandlers.paid, so every provider bill stays in state "0" until a test calls it for
 * that bill number. The static helpers (text, user, lastBill, rows, recharge, transfer, cash,
 * withdraw, filter, bills) are shared by the tests and sit on the helpers inherited from AppTest
 * for starting screens, clicking, typing and waiting.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.server.WalletHandlers;
import com.zalvenor.www.alipay.PayDemoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Part H: wallet, payments, recharge and deposit. */
public class WalletTest extends AppTest {

    static String text(Activity a, int id) {
        // The cast needs a TextView or a subclass, such as EditText or Button, or a
        // ClassCastException follows; tests call it on buttons as well as labels.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject user(String name) {
        // Takes the first users row whose name equals the argument, e.g. "13800000001". The tests
        // read balances (fee, cash) from the returned object, and one test writes isreal into it
        // to change what the server answers next.
        return server.find("users", "name", name);
    }

    /** The newest bill the server opened in a table (pay_order: recharges and deposits, payment: receipts). */
    static JSONObject lastBill(String table) {
        // The table must hold at least one row; on an empty one t.get(-1) throws
        // IndexOutOfBoundsException.
        java.util.List<JSONObject> t = server.table(table);
        // The last row is the newest only because rows are appended in the order the server opens
        // them.
        return t.get(t.size() - 1);
    }

    static RechargeActivity recharge(MainActivity main) {
        // Opens whatever SettingsTest.entry starts from position 0 of R.id.listview on the main
        // screen.
        RechargeActivity r = start(RechargeActivity.class, SettingsTest.entry(main, R.id.listview, 0, RechargeActivity.class));
        // The balance label ends in 元 only once the server's answer has been shown, so callers
        // that compare it exactly run after this wait.
        await(() -> text(r, R.id.tv_fee).endsWith("元"));
        return r;
    }

    @Test
    public void rechargeOpensAnUnpaidBillThatOnlyThePaymentNoticePays() {
        MainActivity main = SettingsTest.mine();
        // Read from the server before the screen opens, so the label can be checked against it
        // exactly.
        String before = user("13800000001").getString("fee");
        RechargeActivity r = recharge(main);
        // The match is exact on strings, e.g. a fee of "100.00" must show as "100.00元", so the
        // label must keep the server's formatting.
        assertEquals(before + "元", text(r, R.id.tv_fee));
        GridView grid = (GridView) r.findViewById(R.id.gv_item);
        assertEquals(5, grid.getAdapter().getCount());
        // WeChat Pay needs the WeChat client, which this device lacks
        click(r, R.id.bt_wchat);
        awaitToast("未安装微信客户端，不能使用微信支付！");
        // the tier picked by default (the 4th, 500) goes to Alipay as an unpaid bill
        click(r, R.id.bt_zfb);
        // The started intent carries the amount (feecount) and the bill number (billno); the bill
        // number is the key that links it to the server's pay_order row.
        Intent pay = awaitStarted(r, PayDemoActivity.class);
        assertEquals("500", pay.getStringExtra("feecount"));
        JSONObject bill = lastBill("pay_order");
        assertEquals(pay.getStringExtra("billno"), bill.getString("bill_num"));
        // State "0" is an unpaid bill: opening it alone must not touch the balance.
        assertEquals("0", bill.getString("state"));
        // another tier: 100
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        click(r, R.id.bt_zfb);
        Intent pay2 = awaitStarted(r, PayDemoActivity.class);
        assertEquals("100", pay2.getStringExtra("feecount"));
        // Two unpaid bills are open now, yet the balance has not moved.
        assertEquals(before, user("13800000001").getString("fee"));
        // the provider's notice of the second bill raises the balance, the first stays unpaid
        WalletHandlers.paid(server, pay2.getStringExtra("billno"));
        // The first bill's state is read again after the notice to show it is still "0".
        assertEquals("0", bill.getString("state"));
        RechargeActivity again = recharge(main);
        // setScale(2) keeps two decimals whatever the stored form, e.g. before "50" gives 50 + 100
        // = 150, shown as "150.00元"; this needs a fresh screen because the open one still shows
        // the old balance.
        assertEquals(new java.math.BigDecimal(before).add(new java.math.BigDecimal("100")).setScale(2) + "元", text(again, R.id.tv_fee));
    }

    static int rows(Activity a, int id) {
        android.widget.ListView lv = (android.widget.ListView) a.findViewById(id);
        // A null adapter counts as 0, so waits can poll before the list is loaded; header and
        // footer rows are left out, so only data rows count.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** Opens the transfer screen from the recharge screen, fills it in and sends it. */
    static TransferActivity transfer(RechargeActivity r, String to, String fee) {
        // The recharge screen's header button is what leads to the transfer screen.
        click(r, R.id.headbutton);
        TransferActivity t = start(TransferActivity.class, awaitStarted(r, TransferActivity.class));
        type(t, R.id.et_num, to);
        type(t, R.id.et_fee, fee);
        click(t, R.id.bt_ok);
        return t;
    }

    @Test
    public void transferMovesBalanceToAnotherAccountAndShowsInTheBill() {
        MainActivity main = SettingsTest.mine();
        RechargeActivity r = recharge(main);
        // Both balances are read before any transfer so the totals after both loops can be
        // derived.
        String mine = user("13800000001").getString("fee"), theirs = user("13800000002").getString("fee");
        for (String fee : new String[]{"10", "2.5"}) {
            // Both rounds expect the same toasts, so earlier toasts are cleared first; otherwise
            // awaitToast could match the previous round's toast.
            org.robolectric.shadows.ShadowToast.reset();
            // The account is left empty on purpose so the first tap is refused; the number is then
            // typed on the same screen and sent again.
            TransferActivity t = transfer(r, "", fee);
            awaitToast("请输入转入账号");
            type(t, R.id.et_num, "13800000002");
            click(t, R.id.bt_ok);
            awaitToast("转账成功，请注意查收！");
            // A sent transfer finishes its screen, so each round opens a new one.
            assertTrue(t.isFinishing());
        }
        // The two rounds move 10 + 2.5 = 12.5; e.g. mine "100.00" must become "87.50", written
        // with two decimals.
        assertEquals(new java.math.BigDecimal(mine).subtract(new java.math.BigDecimal("12.5")).setScale(2).toString(), user("13800000001").getString("fee"));
        assertEquals(new java.math.BigDecimal(theirs).add(new java.math.BigDecimal("12.5")).setScale(2).toString(), user("13800000002").getString("fee"));
        // more than the balance is refused by the server, and nothing moves
        transfer(r, "13800000002", "100000");
        awaitToast("余额不足");
        // the bill lists both transfers
        click(r, R.id.tv_zhangdan);
        FeelistActivity f = start(FeelistActivity.class, awaitStarted(r, FeelistActivity.class));
        // At least the two transfers from the loop must be listed; more rows are allowed.
        await(() -> rows(f, R.id.listview) >= 2);
    }

    @Test
    public void depositIsReleasedToTheWalletAndPayingAgainStaysUnpaid() {
        MainActivity main = signIn();
        String cash = user("13800000001").getString("cash");
        click(main, R.id.id_tab_2);
        // The data tab is filled before its tiles are used, so the tile below is taken from a
        // loaded screen.
        await(() -> !text(main, R.id.tv_data_1).isEmpty());
        // Opens what StationTest.tile starts from tile 12 on the main screen.
        MyBondAct bond = start(MyBondAct.class, StationTest.tile(main, 12, MyBondAct.class));
        // The account starts with 300 held as a deposit.
        await(() -> text(bond, R.id.tv_deposit).equals("¥ 300.00"));
        click(bond, R.id.button);
        awaitToast("保证金已成功退至我的钱包");
        // The released 300 goes to cash, not to fee; e.g. cash "20.00" becomes "320.00".
        assertEquals(new java.math.BigDecimal(cash).add(new java.math.BigDecimal("300")).setScale(2).toString(), user("13800000001").getString("cash"));
        // with none held the screen offers to pay it: Alipay opens an unpaid bill
        MyBondAct pay = start(MyBondAct.class, new Intent());
        await(() -> text(pay, R.id.button).equals("立即缴纳"));
        click(pay, R.id.button);
        // The pay button shows a dialog of payment choices, taken here as the newest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        // performClick returns true only when the button has a click listener, so this also proves
        // the Alipay choice is wired.
        assertTrue(d.findViewById(R.id.bt_zfb).performClick());
        Intent alipay = awaitStarted(pay, PayDemoActivity.class);
        // The deposit amount is sent to Alipay with two decimals.
        assertEquals("300.00", alipay.getStringExtra("feecount"));
        assertEquals("0", lastBill("pay_order").getString("state"));
        // A freshly opened screen still offers to pay, since the bill is unpaid.
        MyBondAct still = start(MyBondAct.class, new Intent());
        await(() -> text(still, R.id.button).equals("立即缴纳"));
        // once the provider's notice comes the deposit is held again, and the detail lists it
        WalletHandlers.paid(server, alipay.getStringExtra("billno"));
        MyBondAct held = start(MyBondAct.class, new Intent());
        await(() -> text(held, R.id.tv_deposit).equals("¥ 300.00"));
        click(held, R.id.tv_mingxi);
        BondDetailAct detail = start(BondDetailAct.class, awaitStarted(held, BondDetailAct.class));
        // The detail waits for at least three entries after the deposit was released and held
        // again.
        await(() -> rows(detail, R.id.listView) >= 3);
        android.widget.ListView bl = (android.widget.ListView) detail.findViewById(R.id.listView);
        // A null view is passed; the list's listener is given only position 0 and id 0.
        bl.performItemClick(null, 0, 0);
        start(DetailBondAct.class, awaitStarted(detail, DetailBondAct.class));
        click(held, R.id.tv_shuoming);
        start(ShuoMingAct.class, awaitStarted(held, ShuoMingAct.class));
    }

    static CashActivity cash(Activity from) {
        CashActivity c = start(CashActivity.class, awaitStarted(from, CashActivity.class));
        // The amount field gets its hint only when the server's answer has arrived; in another
        // test that hint reads 最大可提现金额为 plus the amount, so the screen is ready once it is set.
        await(() -> ((android.widget.EditText) c.findViewById(R.id.et_total)).getHint() != null);
        return c;
    }

    static void withdraw(CashActivity c, String count, String toast) {
        // Cleared first so the awaited toast can only come from this tap.
        org.robolectric.shadows.ShadowToast.reset();
        type(c, R.id.et_total, count);
        click(c, R.id.tv_ok);
        awaitToast(toast);
    }

    @Test
    public void withdrawalGoesToTheWeChatAccountBoundWithTheSmsCode() {
        MainActivity main = SettingsTest.mine();
        WalletActivity wallet = start(WalletActivity.class, SettingsTest.entry(main, R.id.listview, 1, WalletActivity.class));
        click(wallet, R.id.wallet_cash);
        CashActivity c = cash(wallet);
        // With no bound account, a withdrawal is refused before any amount check.
        withdraw(c, "5", "提现账户不能为空！");
        // bind WeChat: the account screen asks WeChat, whose answer (played here) leads to the bind screen
        click(c, R.id.headbutton);
        CashAccManageActivity manage = start(CashAccManageActivity.class, awaitStarted(c, CashAccManageActivity.class));
        click(manage, R.id.tv_add_wchat);
        // The WeChat entry screen is started directly, and its onResp is called with a built
        // response, in place of the real WeChat client.
        com.zalvenor.www.wxapi.WXEntryActivity wx = start(com.zalvenor.www.wxapi.WXEntryActivity.class);
        com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
        // errCode 0 is the success code in the WeChat SDK, so the screen goes on to the bind
        // screen.
        resp.errCode = 0;
        resp.code = "authcode1";
        resp.state = com.zalvenor.www.net.ExpressApi.servicePhone;
        wx.onResp(resp);
        CashBindActivity bind = start(CashBindActivity.class, awaitStarted(wx, CashBindActivity.class));
        click(bind, R.id.bt_bind);
        awaitToast("请输入密码");
        type(bind, R.id.et_pas, "123456");
        // A wrong code with the right password must be refused before a real code is asked for.
        type(bind, R.id.et_yzm, "000000x");
        click(bind, R.id.bt_bind);
        awaitToast("验证码错误");
        click(bind, R.id.tv_get);
        // Asking for a code writes a verify_codes row for the mobile; the test waits for it and
        // types that stored code.
        await(() -> server.find("verify_codes", "mobile", "13800000001") != null);
        type(bind, R.id.et_yzm, server.find("verify_codes", "mobile", "13800000001").getString("code"));
        click(bind, R.id.bt_bind);
        awaitToast("绑定成功");
        // the explanation must be read before going on
        click(wallet, R.id.wallet_cash_explain);
        CashExplainActivity explain = start(CashExplainActivity.class, awaitStarted(wallet, CashExplainActivity.class));
        // Going on stays disabled until the read box is checked.
        assertTrue(!explain.findViewById(R.id.tv_next).isEnabled());
        ((android.widget.CheckBox) explain.findViewById(R.id.cb_read)).setChecked(true);
        assertTrue(explain.findViewById(R.id.tv_next).isEnabled());
        // once read, a later visit lets the user straight on
        click(explain, R.id.tv_next);
        click(wallet, R.id.wallet_cash_explain);
        CashExplainActivity again = start(CashExplainActivity.class, awaitStarted(wallet, CashExplainActivity.class));
        // The read state outlives the screen: a new one opens with going on already enabled.
        assertTrue(again.findViewById(R.id.tv_next).isEnabled());
        // the bound account is offered as the way to withdraw
        click(wallet, R.id.wallet_cash);
        CashActivity chooser = cash(wallet);
        click(chooser, R.id.ll_add);
        Intent pick = awaitStarted(chooser, CashDialogActivity.class);
        CashDialogActivity dialog = start(CashDialogActivity.class, pick);
        // Only WeChat is bound, so the Alipay choice is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_ali).getVisibility());
        click(dialog, R.id.ll_wxin);
        // Robolectric does not return activity results on its own, so the dialog's result intent
        // is delivered to the chooser by hand with request code 10.
        shadowOf(chooser).receiveResult(pick, 10, shadowOf(dialog).getResultIntent());
        assertTrue(text(chooser, R.id.item_intro).startsWith("微信用户"));
        // two withdrawals to it, one more than is left refused
        String before = user("13800000001").getString("cash");
        // Each withdrawal reopens the cash screen from the wallet, so the amount is checked
        // against a freshly loaded maximum.
        for (String count : new String[]{"5", "1.5"}) {
            click(wallet, R.id.wallet_cash);
            withdraw(cash(wallet), count, "提现成功，请前往提现账户查看");
        }
        // The two withdrawals take 5 + 1.5 = 6.5; setScale(2) matches the server's two-decimal
        // string.
        java.math.BigDecimal left = new java.math.BigDecimal(before).subtract(new java.math.BigDecimal("6.5")).setScale(2);
        assertEquals(left.toString(), user("13800000001").getString("cash"));
        click(wallet, R.id.wallet_cash);
        // One more than what is left, e.g. left 3.50 asks for 4.50, which must be refused.
        withdraw(cash(wallet), left.add(java.math.BigDecimal.ONE).toString(), "提现金额不足!");
        // the withdrawal records and the fund detail list them
        click(wallet, R.id.wallet_cash_notes);
        CashNotesActivity notes = start(CashNotesActivity.class, awaitStarted(wallet, CashNotesActivity.class));
        await(() -> rows(notes, R.id.lv_notes_list) >= 2);
        click(wallet, R.id.wallet_fund_detail);
        FundDetailActivity fund = start(FundDetailActivity.class, awaitStarted(wallet, FundDetailActivity.class));
        await(() -> rows(fund, R.id.lv_fund_list) >= 2);
        android.widget.ListView fl = (android.widget.ListView) fund.findViewById(R.id.lv_fund_list);
        // Adapter position 1 reads -1.50, the smaller withdrawal; outgoing amounts carry a minus
        // sign.
        assertEquals("-1.50", ((TextView) fl.getAdapter().getView(1, null, fl).findViewById(R.id.tv_fund_fee)).getText().toString());
        fl.performItemClick(null, 1, 1);
        DetailFundActivity one = start(DetailFundActivity.class, awaitStarted(fund, DetailFundActivity.class));
        assertEquals("出账金额", text(one, R.id.tv_trend));
        assertEquals("-1.50", text(one, R.id.tv_fee_num));
        assertEquals("微信提现", text(one, R.id.tv_status));
        // the WeChat account is unbound again from the account screen
        click(wallet, R.id.wallet_cash);
        CashActivity last = cash(wallet);
        click(last, R.id.headbutton);
        CashAccManageActivity accounts = start(CashAccManageActivity.class, awaitStarted(last, CashAccManageActivity.class));
        click(accounts, R.id.tv_add_wchat);
        // Tapping the bound WeChat entry asks to unbind; the confirm button in the newest dialog
        // does it.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        // The unbind is done only once the server holds no cash_account row for the user.
        await(() -> server.find("cash_account", "user", "13800000001") == null);
    }

    @Test
    public void aHalfTypedAmountAndAnAccountThatNeverLoadedTakeTheWithdrawTap() {
        MainActivity main = SettingsTest.mine();
        WalletActivity wallet = start(WalletActivity.class, SettingsTest.entry(main, R.id.listview, 1, WalletActivity.class));
        click(wallet, R.id.wallet_cash);
        CashActivity c = cash(wallet);
        // A lone "." or "-" is no amount yet, so the withdraw button must stop taking taps.
        for (String count : new String[]{".", "-"}) {
            type(c, R.id.et_total, count);
            assertTrue(!c.findViewById(R.id.tv_ok).isClickable());
        }
        // a user under real-name review closes the notice with back and taps withdraw
        user("13800000001").put("isreal", "1");
        click(wallet, R.id.wallet_cash);
        // Opened directly, not through cash(), because here the notice dialog, not the amount
        // hint, is awaited.
        CashActivity u = start(CashActivity.class, awaitStarted(wallet, CashActivity.class));
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_id_card) != null);
        // The server record changes before the notice closes, so the tap that follows is answered
        // as for an account under review no more; it must reach the account check.
        user("13800000001").put("isreal", "2");
        ShadowDialog.getLatestDialog().cancel();
        withdraw(u, "5", "提现账户不能为空！");
    }

    static ReceivablesActivity receivables(MainActivity main) {
        // Opens what OrdersTest.entry starts for "sk" from the orders menu.
        return start(ReceivablesActivity.class, OrdersTest.entry(OrdersTest.menu(main), "sk", ReceivablesActivity.class));
    }

    @Test
    public void cashReceiptsAreRecordedAndTakeTheirWaybillNumbers() {
        MainActivity main = signIn();
        ReceivablesActivity r = receivables(main);
        click(r, R.id.rl_rece_cash);
        // An empty amount is refused before any dialog is shown.
        awaitToast("请填写有效金额");
        for (String fee : new String[]{"12.5", "20"}) {
            type(r, R.id.et_rece_fee, fee);
            click(r, R.id.rl_rece_cash);
            Dialog d = ShadowDialog.getLatestDialog();
            // The confirm button in the cash dialog must have a listener; clicking it records the
            // receipt.
            assertTrue(d.findViewById(R.id.btn_submit).performClick());
            Intent detail = awaitStarted(r, ReceviDetailActivity.class);
            // The amount comes back with two decimals, e.g. "12.5" as "12.50" and "20" as "20.00".
            assertEquals(new java.math.BigDecimal(fee).setScale(2).toString(), detail.getStringExtra("total"));
            // The intent's id is the key of the new payment row.
            JSONObject p = server.find("payment", "id", detail.getStringExtra("id"));
            assertEquals("现金付款", p.getString("pay_type"));
            // two waybill numbers attached by scanning, a repeated one refused
            ReceviDetailActivity rd = start(ReceviDetailActivity.class, detail);
            assertEquals("现金支付", text(rd, R.id.tv_pay_state));
            // The third number repeats the first, so only two may be attached.
            String[] nums = {"ZT8000000001", "ZT8000000002", "ZT8000000001"};
            for (int i = 0; i < nums.length; i++) {
                click(rd, R.id.ll_add_order);
                Intent scan = awaitStarted(rd, ScanOrderActivity.class);
                // The scanner's answer is delivered by hand as RESULT_OK with the code under
                // "results".
                shadowOf(rd).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("results", nums[i]));
                awaitToast(i < 2 ? "添加成功" : "该单号已添加");
                org.robolectric.shadows.ShadowToast.reset();
            }
            // The repeated number is refused, so the row keeps exactly two codes.
            assertEquals(2, p.getJSONArray("logistic_code").size());
            assertEquals(2, rows(rd, R.id.lv_order_num));
        }
        // the receipt records list them newest first, with their waybill numbers
        click(r, R.id.headbutton);
        CollectionListActivity list = start(CollectionListActivity.class, awaitStarted(r, CollectionListActivity.class));
        int mine = 0;
        // The count shown must equal all of this user's payment rows, not just the two made here.
        for (JSONObject p : server.table("payment")) if ("13800000001".equals(p.getString("user"))) mine++;
        String count = String.valueOf(mine);
        await(() -> text(list, R.id.tv_result).equals(count));
        android.widget.ListView lv = (android.widget.ListView) list.findViewById(R.id.content_view);
        await(() -> rows(list, R.id.content_view) >= 2);
        // Adapter position 1 opens the 20.00 receipt, the newer of the two made here.
        lv.performItemClick(null, 1, 1);
        Intent newest = awaitStarted(list, ReceviDetailActivity.class);
        assertEquals("20.00", newest.getStringExtra("total"));
        assertEquals("现金支付", text(start(ReceviDetailActivity.class, newest), R.id.tv_pay_state));
        // The numbers come in the order they were added, and the repeat is absent.
        assertEquals(java.util.Arrays.asList("ZT8000000001", "ZT8000000002"), newest.getStringArrayListExtra("orderlist"));
    }

    @Test
    public void qrReceiptWaitsUnpaidUntilThePaymentNotice() {
        MainActivity main = signIn();
        ReceivablesActivity r = receivables(main);
        // 0.5 is refused as an amount for a QR receipt.
        type(r, R.id.et_rece_fee, "0.5");
        click(r, R.id.rl_rece_qr);
        awaitToast("请填写有效金额");
        type(r, R.id.et_rece_fee, "30");
        click(r, R.id.rl_rece_qr);
        QrReceivaActivity qr = start(QrReceivaActivity.class, awaitStarted(r, QrReceivaActivity.class));
        // A 30 receipt shows 29.82 as the amount that arrives; that same figure is added to cash
        // further down.
        await(() -> text(qr, R.id.tv_zfb_fee).equals("¥ 30(实际到账:29.82)"));
        JSONObject p = lastBill("payment");
        assertEquals("0", p.getString("state"));
        // still unpaid after a few polls
        idle(3000);
        // Nothing has been started from the QR screen while the bill is unpaid.
        assertEquals(null, next(qr));
        String cash = user("13800000001").getString("cash");
        // This overload also passes 微信 as the way the customer paid, which the detail then shows
        // as 微信支付.
        WalletHandlers.paid(server, p.getString("billnum"), "微信");
        Intent detail = awaitStarted(qr, ReceviDetailActivity.class);
        assertEquals(p.getString("id"), detail.getStringExtra("id"));
        assertEquals("微信支付", text(start(ReceviDetailActivity.class, detail), R.id.tv_pay_state));
        // On the paid answer the QR screen opens the detail and closes itself.
        assertTrue(qr.isFinishing());
        // what the screen said arrives reaches the wallet, listed under the fund detail's 收款
        click(main, R.id.id_tab_4);
        // The mine tab is loaded before the wallet is opened from it.
        await(() -> text(main, R.id.user_yue).length() > 0);
        WalletActivity wallet = start(WalletActivity.class, SettingsTest.entry(main, R.id.listview, 1, WalletActivity.class));
        click(wallet, R.id.wallet_cash);
        // No setScale here: the sum keeps the larger scale of the two, e.g. cash "10.00" gives
        // "39.82".
        String total = new java.math.BigDecimal(cash).add(new java.math.BigDecimal("29.82")).toString();
        assertEquals("最大可提现金额为" + total, ((android.widget.EditText) cash(wallet).findViewById(R.id.et_total)).getHint().toString());
        click(wallet, R.id.wallet_fund_detail);
        FundDetailActivity fund = start(FundDetailActivity.class, awaitStarted(wallet, FundDetailActivity.class));
        android.widget.ListView fl = (android.widget.ListView) fund.findViewById(R.id.lv_fund_list);
        await(() -> fl.getAdapter() != null);
        // The loaded adapter is kept so the wait below can tell when the filter replaces it.
        android.widget.ListAdapter all = fl.getAdapter();
        click(fund, R.id.headbutton);
        assertTrue(SettingsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "收款"));
        // Filtering swaps in a new adapter rather than changing the old one.
        await(() -> fl.getAdapter() != all);
        int in = 0;
        // Incoming entries are the fund rows of type "1"; the filtered list must show all of them.
        for (JSONObject x : server.table("fund")) if ("13800000001".equals(x.getString("user")) && "1".equals(x.getString("type"))) in++;
        assertEquals(in, rows(fund, R.id.lv_fund_list));
        // The first data row sits after any header rows.
        View row = fl.getAdapter().getView(fl.getHeaderViewsCount(), null, fl);
        assertEquals("微信收款", ((TextView) row.findViewById(R.id.tv_fund_status)).getText().toString());
        assertEquals("+29.82", ((TextView) row.findViewById(R.id.tv_fund_fee)).getText().toString());
    }

    /** The 收款 screen of a new order's detail, with the amount typed. */
    static ReceivablesActivity orderReceivables(MainActivity main, String receiver, String fee) {
        // Creates a new order with that receiver and opens its detail screen.
        OrderDetailsActivity d = OrdersBase.shown(start(OrderDetailsActivity.class, OrdersBase.create(OrdersBase.orderList(main, R.id.rb_cale_top_left),
                "王五13900000011浙江省杭州市西湖区文三路1号", receiver, "1")));
        click(d, R.id.tv_oeder_cash);
        ReceivablesActivity r = start(ReceivablesActivity.class, awaitStarted(d, ReceivablesActivity.class));
        type(r, R.id.et_rece_fee, fee);
        return r;
    }

    @Test
    public void anOrderPaidByItsQrReadsPaidAndCountsInOrderIncome() {
        MainActivity main = OrdersBase.menu();
        ReceivablesActivity r = orderReceivables(main, "卫五13900000095北京市北京市朝阳区建国路5号", "18");
        click(r, R.id.rl_rece_qr);
        QrReceivaActivity qr = start(QrReceivaActivity.class, awaitStarted(r, QrReceivaActivity.class));
        // Waits only on the start of the label, since the arrival part is not checked here.
        await(() -> text(qr, R.id.tv_zfb_fee).startsWith("¥ 18"));
        // The newest payment row is this order's receipt.
        WalletHandlers.paid(server, lastBill("payment").getString("billnum"), "微信");
        awaitStarted(qr, ReceviDetailActivity.class);
        // the order now reads paid by WeChat in its detail, and this month's order income counts it
        OrderDetailsActivity paid = OrdersBase.details(OrdersBase.orderList(main, R.id.rb_cale_top_left), "卫五");
        // Reopened from the list, so the detail is loaded again after the payment.
        assertEquals("微信支付", text(paid, R.id.tv_det_cost));
        assertEquals("实付金额：18.00元", text(paid, R.id.tv_cost));
        OrderStatisAct s = start(OrderStatisAct.class, OrdersBase.entry(OrdersBase.menu(main), "sjtj", OrderStatisAct.class));
        // This month's WeChat income shows 18.00 with two decimals.
        await(() -> text(s, R.id.tv_wx).equals("18.00"));
    }

    @Test
    public void anOrderPaidInCashOnItsReceiptScreenReadsPaidInCash() {
        MainActivity main = OrdersBase.menu();
        ReceivablesActivity r = orderReceivables(main, "卫六13900000096北京市北京市朝阳区建国路6号", "12.40");
        click(r, R.id.rl_rece_cash);
        // The cash confirm records the payment against the order.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick());
        // The receipt screen closes itself once the cash payment is recorded.
        await(r::isFinishing);
        // the order reads paid in cash, no longer offers 收款, and order income counts it under 现金
        OrderDetailsActivity paid = OrdersBase.details(OrdersBase.orderList(main, R.id.rb_cale_top_left), "卫六");
        assertEquals("现金支付", text(paid, R.id.tv_det_cost));
        assertEquals("实付金额：12.40元", text(paid, R.id.tv_cost));
        // A paid order no longer shows the 收款 button.
        assertEquals(View.GONE, paid.findViewById(R.id.tv_oeder_cash).getVisibility());
        OrderStatisAct s = start(OrderStatisAct.class, OrdersBase.entry(OrdersBase.menu(main), "sjtj", OrderStatisAct.class));
        // The cash figure counts this order as 12.40.
        await(() -> text(s, R.id.tv_xj).equals("12.40"));
    }

    /** Lets real time pass (the screen polls on a timer thread) while the main looper runs. */
    static boolean idle(long ms) {
        // Wall-clock time is used because the polling runs on a real timer thread, outside
        // Robolectric's looper clock.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever the timer thread has posted to the main looper, then sleeps
            // 20 ms.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait with an unchecked exception.
                throw new RuntimeException(e);
            }
        }
        // Returns true in every case, so a call can sit in a boolean expression.
        return true;
    }

    @Test
    public void weChatPayResultIsReportedAndBroadcast() {
        signIn();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // An array gives the anonymous receiver a counter it can change, since a captured local
        // must be effectively final.
        final int[] results = {0};
        app.registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context c, Intent i) {
                results[0]++;
            }
        }, new android.content.IntentFilter("com.zalvenor.www.wxpay.RESULT"), android.content.Context.RECEIVER_NOT_EXPORTED);
        // WeChat (played here) answers a cancelled payment, then a paid one
        com.zalvenor.www.wxapi.WXPayEntryActivity cancelled = start(com.zalvenor.www.wxapi.WXPayEntryActivity.class);
        // A PayResp is built and passed to onResp in place of the WeChat client.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        // -2 is the WeChat SDK's cancel code: the screen shows the failure toast, finishes, and
        // sends nothing.
        resp.errCode = -2;
        cancelled.onResp(resp);
        awaitToast("支付失败");
        assertTrue(cancelled.isFinishing());
        assertEquals(0, results[0]);
        com.zalvenor.www.wxapi.WXPayEntryActivity paid = start(com.zalvenor.www.wxapi.WXPayEntryActivity.class);
        // The same response object is reused with errCode 0, the success code.
        resp.errCode = 0;
        paid.onResp(resp);
        awaitToast("支付成功");
        // Exactly one broadcast arrives, from the paid answer.
        await(() -> results[0] == 1);
        // MainActivity.isVisible is true after the paid answer.
        assertTrue(MainActivity.isVisible);
    }

    @Test
    public void scannedPaymentCodesWaitForTheProvider() {
        MainActivity main = signIn();
        // A back camera is set up and CAMERA is granted so the scan screen can open.
        ScanTest.backCamera();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        ReceivablesActivity r = receivables(main);
        click(r, R.id.rl_rece_scan);
        awaitToast("请填写有效金额");
        // Two codes, so the test can show that paying one leaves the other unpaid.
        String[] codes = {"284512345678901234", "134512345678901235"};
        for (String code : codes) {
            type(r, R.id.et_rece_fee, "25");
            click(r, R.id.rl_rece_scan);
            ReceviScanActivity scan = start(ReceviScanActivity.class, awaitStarted(r, ReceviScanActivity.class));
            // the camera reads the customer's payment code
            scan.onSuccess(new com.google.zxing.Result(code, null, null, com.google.zxing.BarcodeFormat.CODE_128), null);
            await(scan::isFinishing);
            // Each scanned code is stored in its own payment row under pay_code.
            JSONObject p = server.find("payment", "pay_code", code);
            assertEquals("25.00", p.getString("fee"));
            assertEquals("0", p.getString("state"));
        }
        // Only the first code's bill is notified.
        WalletHandlers.paid(server, server.find("payment", "pay_code", codes[0]).getString("billnum"));
        assertEquals("1", server.find("payment", "pay_code", codes[0]).getString("state"));
        // The second code's bill stays unpaid.
        assertEquals("0", server.find("payment", "pay_code", codes[1]).getString("state"));
    }

    /** Filters the bill list by the picker's time and type (their positions) and waits for the filtered total. */
    static void filter(FeelistActivity f, int time, int type) {
        click(f, R.id.headbutton);
        // The header button shows the filter dialog, taken here as the newest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        GridView times = (GridView) d.findViewById(R.id.grid_screen_data), types = (GridView) d.findViewById(R.id.grid_screen_type);
        // Positions stand for the picker's entries: time and type are indices into each grid, not
        // values.
        times.performItemClick(times.getAdapter().getView(time, null, times), time, time);
        types.performItemClick(types.getAdapter().getView(type, null, types), type, type);
        // The total is read before confirming so the wait can tell when a new total arrives.
        String before = text(f, R.id.tv_total);
        assertTrue(d.findViewById(R.id.tv_screen_ok).performClick());
        // The wait ends only when the total is visible and its text has changed; a filter that
        // leaves the same text never ends it.
        await(() -> f.findViewById(R.id.tv_total).getVisibility() == View.VISIBLE && !text(f, R.id.tv_total).equals(before));
    }

    /** The bill list's rows as "type label/amount". */
    static java.util.List<String> bills(FeelistActivity f) {
        android.widget.ListView lv = (android.widget.ListView) f.findViewById(R.id.listview);
        java.util.List<String> out = new java.util.ArrayList<>();
        // rows() leaves out headers and footers, and the item index is shifted past the headers.
        for (int i = 0; i < rows(f, R.id.listview); i++) {
            com.zalvenor.www.bean.feelist b = (com.zalvenor.www.bean.feelist) lv.getAdapter().getItem(i + lv.getHeaderViewsCount());
            // e.g. a recharge of 500 gives "充值/500.00".
            out.add(b.getTyperes() + "/" + b.getFee_num());
        }
        return out;
    }

    @Test
    public void billsAreFilteredByTheirTypeAndTime() {
        MainActivity main = SettingsTest.mine();
        String before = user("13800000001").getString("fee");
        RechargeActivity r = recharge(main);
        // A 3 transfer is sent first, then the default 500 tier is recharged and paid.
        transfer(r, "13800000002", "3");
        awaitToast("转账成功，请注意查收！");
        click(r, R.id.bt_zfb);
        // The bill number of the started Alipay screen is notified at once, so the recharge is
        // paid.
        WalletHandlers.paid(server, awaitStarted(r, PayDemoActivity.class).getStringExtra("billno"));
        click(r, R.id.tv_zhangdan);
        FeelistActivity f = start(FeelistActivity.class, awaitStarted(r, FeelistActivity.class));
        // Waits for at least the gift, the recharge and the transfer.
        await(() -> rows(f, R.id.listview) >= 3);
        // the 500 tier's gift (送20元) comes with it
        assertEquals(java.util.Arrays.asList("系统赠送/20.00", "充值/500.00", "转账/-3.00"), bills(f).subList(0, 3));
        // today's recharges: every one listed, none else
        filter(f, 0, 4);
        // Every recharge row (fee type "1") of this user is counted, including any seeded before
        // the test.
        int recharged = 0;
        for (JSONObject x : server.table("fee")) if ("13800000001".equals(x.getString("user")) && "1".equals(x.getString("type"))) recharged++;
        assertEquals(recharged, bills(f).size());
        // The list text is the message, so a failing run shows what was listed.
        assertTrue(bills(f).toString(), bills(f).contains("充值/500.00") && bills(f).stream().allMatch(b -> b.startsWith("充值/")));
        // today's SMS: none (the transfers are no SMS)
        filter(f, 0, 0);
        // The SMS total reads 0 with no rows.
        assertEquals("短信消费合计:0元", text(f, R.id.tv_total));
        assertEquals(0, bills(f).size());
        // The balance grows by 500 + 20 − 3 = 517, e.g. "100.00" becomes "617.00元".
        assertEquals(new java.math.BigDecimal(before).add(new java.math.BigDecimal("517")).setScale(2) + "元", text(recharge(main), R.id.tv_fee));
    }
}
