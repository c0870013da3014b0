/*
 * Drives the shop's coupon, big-customer and merchant screens and several Mine-tab entries under
 * Robolectric, checking toasts, list contents and rows in the inherited test server. Static
 * helpers open a screen from the My shop grid, find a row by name in an adapter and step through
 * create or detail screens. Each helper returns the next activity, so a test chains screens one
 * after another. A screen is started again from the same Intent to make it show what earlier steps
 * saved. Tests that change the server's tables or sessions do so between requests, then check how
 * the screens react.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.bean.CouponBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Part I: coupons, big customers, merchants and promotion, from My shop. */
public class CouponTest extends AppTest {

    /**
     * Each call builds a new manage screen from the grid tile, so a second call shows coupons
     * saved after the first one was opened.
     */
    static CouponManageAct coupons(MyStoreActivity s) {
        return start(CouponManageAct.class, ShopTest.tile(s, R.id.mg_store, 3, 6, CouponManageAct.class));
    }

    /** The coupons of the tab shown (the manage screen opens on 可使用, index 1). */
    static ListView shownList(CouponManageAct m) {
        // The pager's adapter supplies the fragment for the current page. Its view is null until
        // it has been created, and then null is returned, which find treats as not found.
        ViewPager pager = (ViewPager) m.findViewById(R.id.id_news_pager);
        androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
    }

    /**
     * Linear search by coupon name, returning the first match. It returns -1 for a null list or an
     * absent name, so callers can wait on find(...) >= 0 until a load arrives.
     */
    static int find(ListView lv, String name) {
        if (lv == null) return -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((CouponBean) lv.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    /** Creates a coupon through the create screen: an amount off ("1") or a discount ("2"). */
    static void create(CouponManageAct m, String type, String name, String value, String count) {
        // The header button opens the create screen; its Intent is awaited and the activity is
        // built from it.
        click(m, R.id.headbutton);
        CouponCreateAct c = start(CouponCreateAct.class, awaitStarted(m, CouponCreateAct.class));
        // Type "1" picks the amount-off option; any other value picks the discount option.
        c.findViewById(type.equals("1") ? R.id.rb_direct : R.id.rb_discount).performClick();
        type(c, R.id.et_name, name);
        // An amount off goes into et_discount_2 and a discount rate into et_discount_1. For
        // example, create(m, "1", ..., "5", ...) types 5 into et_discount_2.
        type(c, type.equals("1") ? R.id.et_discount_2 : R.id.et_discount_1, value);
        // A discount also needs a maximum reduction, or saving is refused with the toast checked
        // in the first test.
        if (type.equals("2")) type(c, R.id.et_tallest_discount, "10");
        // Minimum spend is 20 for every coupon made here.
        type(c, R.id.et_min_pay, "20");
        type(c, R.id.et_coupon_num, count);
        click(c, R.id.tv_save);
        // The toast is read only after the screen has finished, so it is the save's own answer.
        await(c::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsAreCreatedAndListedWithTheirCounts() {
        MyStoreActivity s = ShopTest.store();
        CouponManageAct m = coupons(s);
        // Saving the empty form is refused, and the toast names the issue count.
        click(m, R.id.headbutton);
        CouponCreateAct c = start(CouponCreateAct.class, awaitStarted(m, CouponCreateAct.class));
        click(c, R.id.tv_save);
        assertEquals("发放数量不能为空！", ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.rb_discount).performClick();
        // a discount begun with its point (".") does not stop the screen
        type(c, R.id.et_discount_1, ".");
        // Retyping replaces the lone point with a valid rate.
        type(c, R.id.et_discount_1, "8.5");
        type(c, R.id.et_min_pay, "20");
        type(c, R.id.et_coupon_num, "50");
        click(c, R.id.tv_save);
        // Every field is filled except the maximum reduction, so saving is still refused.
        assertEquals("请输入最高优惠金额", ShadowToast.getTextOfLatestToast());

        // One coupon of each type goes through the helper, and both must report success.
        create(m, "1", "新客立减", "5", "100");
        create(m, "2", "老客折扣", "8.5", "30");
        // A fresh manage screen reloads, and both names must appear on the default tab before any
        // field is read.
        CouponManageAct again = coupons(s);
        await(() -> find(shownList(again), "新客立减") >= 0 && find(shownList(again), "老客折扣") >= 0);
        CouponBean b = (CouponBean) shownList(again).getAdapter().getItem(find(shownList(again), "新客立减"));
        // A new coupon carries its issue count, with nothing claimed and not stopped ("0").
        assertEquals("100", b.getCoupon_num());
        assertEquals("0", b.getGet_num());
        assertEquals("0", b.getIs_stop());

        // its QR code is saved as a picture
        ListView lv = shownList(again);
        // getView builds a new row for the coupon's position, and tapping its download area starts
        // saving the QR picture.
        lv.getAdapter().getView(find(lv, "新客立减"), null, lv).findViewById(R.id.ll_coupon_down).performClick();
        // The file name is built from the coupon's id under a coupon folder in external storage.
        // The wait ends once the file has content.
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "coupon/IMG_" + b.getId() + ".jpg");
        await(() -> saved.length() > 0);
    }

    @Test
    public void aCouponQrThatCantBeSavedSaysSoAndClosesItsDialog() throws Exception {
        MyStoreActivity s = ShopTest.store();
        // The coupon is created before the folder name is taken, so only the picture save fails.
        create(coupons(s), "1", "无处保存券", "2", "10");
        CouponManageAct m = coupons(s);
        await(() -> find(shownList(m), "无处保存券") >= 0);
        // a file already has the folder's name, so the picture can't be written
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "coupon").createNewFile());
        ListView lv = shownList(m);
        lv.getAdapter().getView(find(lv, "无处保存券"), null, lv).findViewById(R.id.ll_coupon_down).performClick();
        awaitToast("保存失败！");
        // The loading dialog must be closed even though the write failed.
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
    /**
     * Text of the TextView with the id, as a String.
     */
    static String text(android.app.Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aChannelIsBoundToAUsableCouponAndUnbound() {
        MyStoreActivity s = ShopTest.store();
        CouponManageAct m = coupons(s);
        // Two coupons give the picker a choice, and neither is bound yet.
        create(m, "1", "渠道一券", "3", "10");
        create(m, "1", "渠道备用券", "2", "10");
        click(m, R.id.ll_coupon_set);
        // The channel screen's Intent is kept so the screen can be started again later to reload
        // the binding states.
        Intent ci = awaitStarted(m, CouponChannelAct.class);
        CouponChannelAct ch = start(CouponChannelAct.class, ci);
        // Channels 1 and 3 both start unset.
        await(() -> text(ch, R.id.tv_channel_1).equals("未设置"));
        assertEquals("未设置", text(ch, R.id.tv_channel_3));
        click(ch, R.id.ll_channel_1);
        CouponChoiceAct pick = start(CouponChoiceAct.class, awaitStarted(ch, CouponChoiceAct.class));
        ListView lv = (ListView) pick.findViewById(R.id.listview);
        await(() -> find(lv, "渠道一券") >= 0 && find(lv, "渠道备用券") >= 0);
        // Binding with no coupon ticked is refused with a prompt toast.
        click(pick, R.id.tv_bind);
        assertEquals("请先创建优惠券", ShadowToast.getTextOfLatestToast());
        int i = find(lv, "渠道一券");
        // Ticking the checkbox in a new row for the coupon's position selects that coupon.
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.cb_coupon).performClick();
        click(pick, R.id.tv_bind);
        awaitToast("绑定成功");

        // Started again from the same Intent, the screen shows channel 1 bound and channel 2 still
        // unset.
        CouponChannelAct again = start(CouponChannelAct.class, ci);
        await(() -> text(again, R.id.tv_channel_1).equals("已绑定"));
        assertEquals("未设置", text(again, R.id.tv_channel_2));
        click(again, R.id.ll_channel_1);
        CouponBindAct bound = start(CouponBindAct.class, awaitStarted(again, CouponBindAct.class));
        await(() -> text(bound, R.id.tv_name).equals("渠道一券"));
        // The bound coupon's price line shows the amount of 3 set when it was created, with its
        // unit.
        assertEquals("3元", text(bound, R.id.tv_price));
        click(bound, R.id.tv_debind);
        awaitToast("解除绑定成功");
        // After unbinding, a reloaded channel screen shows channel 1 unset again.
        CouponChannelAct last = start(CouponChannelAct.class, ci);
        await(() -> text(last, R.id.tv_channel_1).equals("未设置"));
    }

    @Test
    public void aStoppedCouponLeavesTheClaimableTabAndItsShareShowsItsTerms() {
        MyStoreActivity s = ShopTest.store();
        CouponManageAct m = coupons(s);
        // One coupon is stopped and the other keeps being issued, so the claimable tab still has
        // something to load.
        create(m, "1", "限时停发券", "6", "20");
        create(m, "1", "常发券", "1", "20");
        CouponManageAct list = coupons(s);
        await(() -> find(shownList(list), "限时停发券") >= 0);
        int i = find(shownList(list), "限时停发券");
        // Tapping a coupon row opens the create screen to edit that coupon.
        shownList(list).performItemClick(null, i, i);
        CouponCreateAct edit = start(CouponCreateAct.class, awaitStarted(list, CouponCreateAct.class));
        // On the edit screen tv_cacle ends issuing. The screen then finishes with the edit-success
        // toast, and the next lines confirm is_stop becomes "1".
        click(edit, R.id.tv_cacle);
        await(edit::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());

        CouponManageAct again = coupons(s);
        ViewPager pager = (ViewPager) again.findViewById(R.id.id_news_pager);
        await(() -> find(shownList(again), "限时停发券") >= 0);
        // The stopped coupon stays on the default tab, now with is_stop "1".
        assertEquals("1", ((CouponBean) shownList(again).getAdapter().getItem(find(shownList(again), "限时停发券"))).getIs_stop());
        // Tab 0 lists the coupon still issued but not the stopped one.
        pager.setCurrentItem(0);
        await(() -> find(shownList(again), "常发券") >= 0);
        assertEquals(-1, find(shownList(again), "限时停发券"));

        // Back on tab 1, the stopped coupon's share button opens the share screen. Its cost line
        // shows the amount of 6 set at creation.
        pager.setCurrentItem(1);
        await(() -> find(shownList(again), "限时停发券") >= 0);
        int j = find(shownList(again), "限时停发券");
        shownList(again).getAdapter().getView(j, null, shownList(again)).findViewById(R.id.ll_coupon_share).performClick();
        CouponShareAct share = start(CouponShareAct.class, awaitStarted(again, CouponShareAct.class));
        await(() -> text(share, R.id.tv_coupon_cost).equals("立减6元"));
    }

    @Test
    public void aRecreatedCouponScreenKeepsTheExpiredTabApart() {
        MyStoreActivity s = ShopTest.store();
        create(coupons(s), "1", "重建券", "2", "10");
        // A controller is used instead of start so the activity can be recreated in place.
        org.robolectric.android.controller.ActivityController<CouponManageAct> c = org.robolectric.Robolectric
                .buildActivity(CouponManageAct.class, ShopTest.tile(s, R.id.mg_store, 3, 6, CouponManageAct.class)).setup();
        // the system rebuilds the screen (a rotation): its tabs come back through the no-argument constructor
        c.recreate();
        ((ViewPager) c.get().findViewById(R.id.id_news_pager)).setCurrentItem(2);
        await(() -> shownList(c.get()) != null);
        // The list's parent is kept so the wait can end when the list area is hidden.
        android.view.View lists = (android.view.View) shownList(c.get()).getParent();
        // The wait ends either when the coupon appears or when the list area goes GONE, so it
        // stops in both outcomes. The next line decides between them.
        await(() -> find(shownList(c.get()), "重建券") >= 0 || lists.getVisibility() == android.view.View.GONE);
        // The coupon must not be listed on tab 2 of the rebuilt screen.
        assertEquals(-1, find(shownList(c.get()), "重建券"));
    }

    @Test
    public void aRefusedCouponQrDownloadClosesItsDialogAndALapsedSignInGoesToLogin() {
        MyStoreActivity s = ShopTest.store();
        create(coupons(s), "1", "过期登录券", "2", "10");
        CouponManageAct m = coupons(s);
        await(() -> find(shownList(m), "过期登录券") >= 0);
        ListView lv = shownList(m);
        // a coupon gone from the server meanwhile: the refusal is shown and its loading dialog closes
        synchronized (server) {
            server.table("coupon").remove(server.find("coupon", "name", "过期登录券"));
        }
        // The row still shows the coupon, because only the server's table lost it.
        lv.getAdapter().getView(find(lv, "过期登录券"), null, lv).findViewById(R.id.ll_coupon_down).performClick();
        awaitToast("记录不存在");
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Dropping the session of the stored token makes the next request lead to the login
        // screen.
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        // Any row works now, so row 0 is used.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_coupon_down).performClick();
        awaitStarted(m, LoginActivity.class);
        // The manage screen finishes after handing over to login.
        assertTrue(m.isFinishing());
    }

    @Test
    public void couponsLeftBeforeALapsedSignInIsAnsweredEndQuietly() {
        MyStoreActivity s = ShopTest.store();
        // The screen is built through a controller so it can be destroyed while a request is
        // pending.
        org.robolectric.android.controller.ActivityController<CouponManageAct> c = org.robolectric.Robolectric
                .buildActivity(CouponManageAct.class, ShopTest.tile(s, R.id.mg_store, 3, 6, CouponManageAct.class)).setup();
        await(() -> shownList(c.get()) != null);
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.id_news_pager);
        // The current tab's fragment is also its refresh listener, so it is taken from the adapter
        // to fire a pull by hand.
        Object tab = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The list sits in a SwipeRefreshLayout, and its spinner is what the final wait watches.
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) shownList(c.get()).getParent();
        // the sign-in has ended on the server; the user pulls the list and leaves before the answer comes
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        // The spinner is turned on and the refresh fired, as a user pull would do.
        pull.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) tab).onRefresh();
        // The activity is paused, stopped and destroyed before the answer arrives.
        c.pause().stop().destroy();
        // The test passes once the spinner has stopped, even though its screen is already gone.
        await(() -> !pull.isRefreshing());
    }
    static BigCustomerAct bigCustomers(MyStoreActivity s) {
        // Each call starts a new big-customer screen from the grid tile, so it reloads from the
        // server.
        return start(BigCustomerAct.class, ShopTest.tile(s, R.id.mg_store, 3, 5, BigCustomerAct.class));
    }

    /**
     * Index of the customer with the name, or -1 if absent. Unlike find, this needs the list and
     * its adapter to exist.
     */
    static int customer(BigCustomerAct b, String name) {
        ListView lv = (ListView) b.findViewById(R.id.listview);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((com.zalvenor.www.bean.CustomerBean) lv.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    /**
     * Waits for the customer to load, taps its row and returns the detail screen that opened.
     */
    static CustomerDetailAct detail(BigCustomerAct b, String name) {
        ListView lv = (ListView) b.findViewById(R.id.listview);
        await(() -> customer(b, name) >= 0);
        int i = customer(b, name);
        lv.performItemClick(null, i, i);
        return start(CustomerDetailAct.class, awaitStarted(b, CustomerDetailAct.class));
    }

    @Test
    public void bigCustomersShowTheirFreightAndAreRenamedAndUnbound() {
        MyStoreActivity s = ShopTest.store();
        BigCustomerAct b = bigCustomers(s);
        CustomerDetailAct d = detail(b, "杭州文具厂");
        ListView freight = (ListView) d.findViewById(R.id.lv_shipper);
        // Once loaded, the detail screen's freight list holds exactly one entry.
        await(() -> freight.getAdapter() != null && freight.getAdapter().getCount() == 1);
        assertEquals("0", text(d, R.id.tv_all));
        click(d, R.id.headbutton);
        EditCustomerAct e = start(EditCustomerAct.class, awaitStarted(d, EditCustomerAct.class));
        // Renaming through the edit screen ends with the edit-success toast once the screen
        // closes.
        type(e, R.id.et_name, "杭州文具一厂");
        click(e, R.id.tv_post);
        await(e::isFinishing);
        assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());

        CustomerDetailAct tea = detail(bigCustomers(s), "西湖茶庄");
        // Unbinding asks first in a dialog, and StationTest.dialogView finds its OK button.
        click(tea, R.id.tv_cancle_bind);
        assertTrue(StationTest.dialogView(R.id.bt_del_ok).performClick());
        await(tea::isFinishing);
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        // A reloaded list shows only the new name. Both the old name and the unbound customer are
        // gone.
        BigCustomerAct again = bigCustomers(s);
        await(() -> customer(again, "杭州文具一厂") >= 0);
        assertEquals(-1, customer(again, "西湖茶庄"));
        assertEquals(-1, customer(again, "杭州文具厂"));

        // The add-customer entry opens the QR sign-up screen, whose title starts with the fixed
        // prompt.
        click(again, R.id.tv_customer);
        CustomerAuthAct qr = start(CustomerAuthAct.class, awaitStarted(again, CustomerAuthAct.class));
        await(() -> text(qr, R.id.tv_title).startsWith("扫码签约成为"));
    }

    @Test
    public void aLapsedSignInSendsTheBigCustomersPullToLogin() {
        BigCustomerAct b = bigCustomers(ShopTest.store());
        // The list must have loaded before the session is dropped, so the refresh below is a
        // reload.
        await(() -> ((ListView) b.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        // the sign-in has ended on the server (the password was reset elsewhere): the reload is refused
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        // onRefresh is called directly in place of a pull gesture.
        b.onRefresh();
        awaitStarted(b, LoginActivity.class);
        // The login screen opens, a re-login toast shows, and the customer screen finishes.
        assertEquals("请重新登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(b.isFinishing());
    }
    /** The merchants of a tab of My merchants (0 asked, 1 cooperating, 2 refused, 3 ended). */
    static ListView merchants(MyMerchantActivity mm, int tab) {
        // The tab is selected first. await(() -> true) then gives the switch a pause before the
        // page's fragment is read. The result is null until that fragment has a view.
        ViewPager pager = (ViewPager) mm.findViewById(R.id.id_news_pager);
        pager.setCurrentItem(tab);
        await(() -> true);
        androidx.fragment.app.Fragment f = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
    }

    static int merchant(ListView lv, String name) {
        // Also guards a null adapter, since a page's list may not have been filled yet.
        if (lv == null || lv.getAdapter() == null) return -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((com.zalvenor.www.bean.MerchantBean) lv.getAdapter().getItem(i)).getName())) return i;
        }
        return -1;
    }

    static MerchantDetailActivity open(MyMerchantActivity mm, int tab, String name) {
        // The wait calls merchants(...) on every try, so the tab is reselected until the row is
        // loaded. The row is then tapped.
        await(() -> merchant(merchants(mm, tab), name) >= 0);
        ListView lv = merchants(mm, tab);
        int i = merchant(lv, name);
        lv.performItemClick(null, i, i);
        return start(MerchantDetailActivity.class, awaitStarted(mm, MerchantDetailActivity.class));
    }

    @Test
    public void merchantsAreAcceptedRefusedAndTheirCooperationEnded() {
        MyStoreActivity s = ShopTest.store();
        Intent mi = ShopTest.tile(s, R.id.mg_store, 3, 4, MyMerchantActivity.class);
        MyMerchantActivity mm = start(MyMerchantActivity.class, mi);
        MerchantDetailActivity d = open(mm, 0, "湖滨服饰");
        // Accepting a requesting merchant reveals the end-cooperation area and an order total of
        // "0".
        await(() -> text(d, R.id.tv_mer_name).equals("湖滨服饰"));
        click(d, R.id.tv_mer_ok);
        await(() -> d.findViewById(R.id.ll_mer_remove).getVisibility() == android.view.View.VISIBLE);
        assertEquals("0", text(d, R.id.tv_mer_order_all));

        MerchantDetailActivity tea = open(mm, 0, "龙井茶行");
        await(() -> text(tea, R.id.tv_mer_name).equals("龙井茶行"));
        // Refusing needs the confirm dialog, and the detail screen then closes.
        click(tea, R.id.tv_mer_refuse);
        assertTrue(StationTest.dialogView(R.id.bt_del_ok).performClick());
        await(tea::isFinishing);

        // A new list screen now shows the accepted merchant under tab 1.
        MyMerchantActivity again = start(MyMerchantActivity.class, mi);
        MerchantDetailActivity ended = open(again, 1, "湖滨服饰");
        await(() -> text(ended, R.id.tv_mer_name).equals("湖滨服饰"));
        click(ended, R.id.tv_mer_remove);
        assertTrue(StationTest.dialogView(R.id.bt_del_ok).performClick());
        await(ended::isFinishing);
        MyMerchantActivity last = start(MyMerchantActivity.class, mi);
        // Final state: the refused merchant is on tab 2, whose title is checked, and the ended one
        // is on tab 3 and gone from tab 1.
        await(() -> merchant(merchants(last, 2), "龙井茶行") >= 0);
        assertEquals("已拒绝", ((ViewPager) last.findViewById(R.id.id_news_pager)).getAdapter().getPageTitle(2));
        await(() -> merchant(merchants(last, 3), "湖滨服饰") >= 0);
        assertEquals(-1, merchant(merchants(last, 1), "湖滨服饰"));
    }
    @Test
    public void anApprovedMerchantOffersOnlyTheEndOfCooperation() {
        MyStoreActivity s = ShopTest.store();
        MyMerchantActivity mm = start(MyMerchantActivity.class, ShopTest.tile(s, R.id.mg_store, 3, 4, MyMerchantActivity.class));
        MerchantDetailActivity d = open(mm, 1, "断桥书店");
        // A merchant that is already cooperating shows only the end button; accept and refuse are
        // hidden.
        await(() -> text(d, R.id.tv_mer_remove).equals("解除协议"));
        assertTrue(d.findViewById(R.id.tv_mer_remove).isShown());
        assertTrue(!d.findViewById(R.id.tv_mer_ok).isShown() && !d.findViewById(R.id.tv_mer_refuse).isShown());
    }

    /** Opens the Mine tab and taps the entry at pos of the list with the id. */
    static Intent mine(MainActivity main, int list, int pos, Class<?> cls) {
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(list) != null);
        ListView lv = (ListView) main.findViewById(list);
        // Uses the laid-out child when there are more children than pos. Otherwise it builds the
        // row from the adapter, so a real view is always passed.
        lv.performItemClick(lv.getChildCount() > pos ? lv.getChildAt(pos) : lv.getAdapter().getView(pos, null, lv), pos, pos);
        return awaitStarted(main, cls);
    }

    @Test
    public void discoverListsTheActivitiesAndOpensOne() {
        MainActivity main = StationTest.login();
        // The first entry of listview1 opens the discover screen. Its list must load exactly two
        // entries, and the second opens a web page with the expected title.
        FoundActivity f = start(FoundActivity.class, mine(main, R.id.listview1, 0, FoundActivity.class));
        ListView lv = (ListView) f.findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
        lv.performItemClick(null, 1, 1);
        Intent web = awaitStarted(f, BasewebActivity.class);
        assertEquals("打单送券", web.getStringExtra("title"));
        start(BasewebActivity.class, web);
    }

    @Test
    public void theInvitationPageLeadsToTheReferralResults() {
        MainActivity main = StationTest.login();
        // Entry 5 of listview1 opens the invitation web page, whose header button leads to a
        // results list of two entries.
        BasewebActivity web = start(BasewebActivity.class, mine(main, R.id.listview1, 5, BasewebActivity.class));
        click(web, R.id.headbutton);
        ShareresultActivity r = start(ShareresultActivity.class, awaitStarted(web, ShareresultActivity.class));
        ListView lv = (ListView) r.findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
    }

    @Test
    public void aShopCardIsAppliedForFromTheProfile() {
        MainActivity main = StationTest.login();
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.ll_info) != null);
        click(main, R.id.ll_info);
        UserInfoAct info = start(UserInfoAct.class, awaitStarted(main, UserInfoAct.class));
        // A one-slot array holds the Intent, because the lambda cannot assign a local variable.
        final Intent[] seen = new Intent[1];
        await(() -> {
            // The card entry is tapped on every try. All Intents started since the last read are
            // drained through next, and the last one for the apply screen is kept. The wait ends
            // once that Intent has non-empty info.
            click(info, R.id.ll_card);
            for (Intent n = next(info); n != null; n = next(info)) {
                if (n.getComponent() != null && n.getComponent().getClassName().equals(ApplyCardAct.class.getName())) seen[0] = n;
            }
            return seen[0] != null && !seen[0].getStringExtra("info").isEmpty();
        });
        Intent i = seen[0];
        ApplyCardAct card = start(ApplyCardAct.class, i);
        type(card, R.id.tv_apply_name, "王小二");
        click(card, R.id.tv_apply);
        await(card::isFinishing);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // The name applied with is stored as card_name on the signed-in user's server row.
        assertEquals("王小二", server.find("users", "name", "13800000001").getString("card_name"));
    }
    @Test
    public void theWeChatFirstPageSavesItsQrCode() {
        MainActivity main = StationTest.login();
        // Entry 0 of the other Mine list (listview) opens the recharge screen, whose grid must
        // load before the other-way link is tapped.
        RechargeActivity pay = start(RechargeActivity.class, mine(main, R.id.listview, 0, RechargeActivity.class));
        android.widget.GridView tiers = (android.widget.GridView) pay.findViewById(R.id.gv_item);
        await(() -> tiers.getAdapter() != null && tiers.getAdapter().getCount() > 0);
        click(pay, R.id.tv_pther);
        Intent i = awaitStarted(pay, RaidersActivity.class);
        // The page the link opens is passed as an http URL.
        assertTrue(i.getStringExtra("url").startsWith("http"));
        RaidersActivity r = start(RaidersActivity.class, i);
        click(r, R.id.tv_down);
        // the picture is written before the gallery is told (which Robolectric's MediaStore can't take)
        java.io.File saved = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "zalvenor/saomaji.jpg");
        // Checked without a wait: the file must exist as soon as the click returns.
        assertTrue(saved.length() > 0);
    }
}
