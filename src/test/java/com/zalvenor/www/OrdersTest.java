/*
 * Robolectric tests that drive the express-order screens against the test's `server` object:
 * opening the menu, switching order tabs, creating orders, then checking lists, counters, details,
 * search, batch entry, cancellation, the bin and printing. A screen started by a click does not
 * run by itself: a test waits for its intent with `awaitStarted` and then builds it with `start`,
 * so every new screen appears in that two-step form. Results that one screen sends back to another
 * are delivered by hand with `receiveResult`. The two printing tests share `printed`, which
 * renders the template job and reads the bytes a fake Bluetooth printer received.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.bean.HistoryBean;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.bean.TrackBean;
import com.zalvenor.www.fragment.MenuFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Express orders — create, list, details, search, batch, recycle bin, printing. */
public class OrdersTest extends OrdersBase {
    /** No printer chosen yet (the app's settings outlive a test). */
    @org.junit.Before
    public void noPrinter() {
        com.zalvenor.www.util.PreferenceUtils.putString2("bt_address", "");
    }

    @Test
    public void aLapsedSignInSendsTheOrderListToTheLogin() {
        // The session is removed only after the first tab has loaded. So the refusal can come only
        // from the next request made with the stored token.
        MyOrderActivity orders = orderList(menu(), R.id.rb_cale_top_left);
        // the sign-in has ended on the server: the next tab's load is refused with code 2
        server.sessions.remove(com.zalvenor.www.util.PreferenceUtils.getString2("token", ""));
        // Switching tabs makes a new load with the dropped token. The expected result is a
        // re-login toast and a started `LoginActivity`, not an empty list.
        orders.findViewById(R.id.rb_cale_top_middle).performClick();
        awaitToast("请重新登录!");
        awaitStarted(orders, LoginActivity.class);
    }

    @Test
    public void createdOrdersShowInTheListAndTheCounters() {
        MainActivity main = menu();
        // The unprinted count is read before anything is created, so the later check is relative.
        // For example, 5 unprinted at the start must become 7 after the two orders below.
        int unprinted = counter(main, R.id.tv_smsfail);
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);

        // the form's own check: a sender phone that is no mobile number
        orders.findViewById(R.id.tv_creat_order).performClick();
        // The click only records an intent. `awaitStarted` returns it and `start` builds the form
        // from it.
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        intell(a, R.id.tv_send_writ, "王五13900000011浙江省杭州市西湖区文三路1号", R.id.et_send_name);
        intell(a, R.id.tv_recive_writ, "赵六13900000012上海市上海市浦东新区世纪大道2号", R.id.et_recive_name);
        // The phone is overwritten after the smart-fill, so only the seven-digit sender phone can
        // fail the form's check.
        type(a, R.id.et_send_phone, "1390000");
        click(a, R.id.bt_post);
        awaitToast("发件人电话号码不合法！");
        // A rejected post keeps the form open so the user can correct it.
        assertTrue(!a.isFinishing());

        // Each `create` returns the intent that opens the new order's details. The `id` extras are
        // compared below to show that two submits make two separate orders.
        Intent one = create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "赵六13900000012上海市上海市浦东新区世纪大道2号", "2");
        Intent two = create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "钱七13900000013江苏省南京市玄武区中山路3号", "1");
        assertTrue(!one.getStringExtra("id").equals(two.getStringExtra("id")));

        // A second `MainActivity` built from the same intent loads its counters again, so the new
        // orders can show up in them.
        MainActivity m = menu(start(MainActivity.class, main.getIntent()));
        // The counter is compared inside `await` rather than read once, because it may fill in
        // after the screen starts.
        await(() -> counter(m, R.id.tv_smsfail) == unprinted + 2);
        MyOrderActivity list = orderList(m, R.id.rb_cale_top_left);
        shows(list, l -> l.contains("赵六/中通快递/0") && l.contains("钱七/中通快递/0"));
        // 已超时 is for the customers' waiting orders only
        ListView lv = (ListView) list.findViewById(R.id.lv_order);
        // Row positions in a `ListView` adapter count its header views first. Asking for position
        // `getHeaderViewsCount()` therefore gets the first order row: position 1 when there is one
        // header.
        assertEquals(View.GONE, lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.tv_count_time).getVisibility());
        // printed orders only: the new ones are not there
        shows(orderList(m, R.id.rb_cale_top_middle), l -> !l.contains("赵六/中通快递/0") && !l.contains("钱七/中通快递/0"));
    }

    @Test
    public void orderDetailsMoveNewOrdersToAnotherShipper() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        // The two orders differ in their last `create` argument, so the shipper change is tried on
        // both kinds.
        Intent[] made = {create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "冯二13900000031湖北省武汉市洪山区珞喻路4号", "3"),
                create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "陈三13900000032四川省成都市武侯区人民南路5号", "1")};
        for (Intent i : made) {
            // The intent returned by `create` opens that order's details directly, without going
            // through the list.
            OrderDetailsActivity d = shown(start(OrderDetailsActivity.class, i));
            assertEquals("中通快递", text(d, R.id.tv_logi_nor));
            click(d, R.id.ll_choice_logi);
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_cheet_choice) != null);
            ListView pick = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_cheet_choice);
            // The picker's order is not fixed, so the loop searches the rows for the entry whose
            // shipper code is YTO and uses its index.
            int yto = 0;
            while (!((SheeetDataBean) pick.getAdapter().getItem(yto)).getShipper_code().equals("YTO")) yto++;
            // `performItemClick` needs a row view, its position and its id. The position is passed
            // as the id here.
            pick.performItemClick(pick.getAdapter().getView(yto, null, pick), yto, yto);
            // The shipper label changes only after the pick has been handled, so it is awaited.
            await(() -> text(d, R.id.tv_logi_nor).equals("圆通速递"));
        }
        // The list is opened again so that its rows carry the changed shipper for both orders.
        shows(orderList(main, R.id.rb_cale_top_left), l -> l.contains("冯二/圆通速递/0") && l.contains("陈三/圆通速递/0"));
    }

    @Test
    public void customersWaitingOrdersAreCancelledWithAReason() {
        MainActivity main = menu();
        // The waiting-orders counter on the menu should equal the number of rows in the waiting
        // tab. The next lines check this.
        int waiting = counter(main, R.id.tv_total);
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left_1);
        shows(orders, l -> l.contains("周九/中通快递/3") && l.contains("郑一/圆通速递/3"));
        // Both orders and the counter must agree before anything is cancelled, so the drop by two
        // at the end means something.
        assertEquals(shown((ListView) orders.findViewById(R.id.lv_order)).size(), waiting);
        for (String receiver : new String[]{"周九", "郑一"}) {
            OrderDetailsActivity d = details(orders, receiver);
            // This button opens the cancel dialog that holds the reason list and the post button.
            click(d, R.id.tv_oeder_recreat);
            Dialog cancel = ShadowDialog.getLatestDialog();
            // the screen's own check: a reason is needed
            assertTrue(cancel.findViewById(R.id.tv_post).performClick());
            awaitToast("请选择取消原因");
            ListView reasons = (ListView) cancel.findViewById(R.id.lv_reason);
            // Any reason will do. The fifth entry (index 4) is picked so the post can go through.
            reasons.performItemClick(reasons.getAdapter().getView(4, null, reasons), 4, 4);
            assertTrue(cancel.findViewById(R.id.tv_post).performClick());
            awaitToast("取消成功！");
            // A successful cancel closes the details screen.
            assertTrue(d.isFinishing());
        }
        // Cancelled orders move to the right-hand tab, and their row ends in -1 instead of 3.
        shows(orderList(main, R.id.rb_cale_top_right), l -> l.contains("周九/中通快递/-1") && l.contains("郑一/圆通速递/-1"));
        // The waiting tab must be empty afterwards, so these two orders were its only rows.
        shows(orderList(main, R.id.rb_cale_top_left_1), List::isEmpty);
        MainActivity again = menu(start(MainActivity.class, main.getIntent()));
        // A fresh menu must count two fewer waiting orders than at the start.
        await(() -> counter(again, R.id.tv_total) == waiting - 2);
    }

    @Test
    public void ordersAreDeletedToTheBinAndOrderedAgain() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "褚四13900000041福建省厦门市思明区鹭江道7号", "1");
        create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "卫五13900000042河南省郑州市金水区花园路8号", "2");
        create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "蒋六13900000043湖南省长沙市岳麓区麓山路9号", "2");
        // The list is opened again so it holds the three new orders before the row actions are
        // used.
        orders = orderList(main, R.id.rb_cale_top_left);
        ListView rows = (ListView) orders.findViewById(R.id.lv_order);
        // `sheet` picks the action with the given label for the row of that receiver.
        sheet(orders, "褚四", "删除");
        await(() -> !shown(rows).contains("褚四/中通快递/0"));
        sheet(orders, "卫五", "删除");
        await(() -> !shown(rows).contains("卫五/中通快递/0"));
        sheet(orders, "蒋六", "再来一单");
        // Ordering again adds a second row for the same receiver instead of replacing the first.
        await(() -> shown(rows).stream().filter(o -> o.startsWith("蒋六/")).count() == 2);
        // A list opened afresh must agree with the in-place updates checked above.
        shows(orderList(main, R.id.rb_cale_top_left), l -> !l.contains("褚四/中通快递/0") && !l.contains("卫五/中通快递/0")
                && l.stream().filter(o -> o.startsWith("蒋六/")).count() == 2);

        // the bin, from the title bar's menu
        MyOrderActivity o = orderList(main, R.id.rb_cale_top_left);
        // The title-bar button opens a popup menu. The third entry (index 2) leads to the bin.
        click(o, R.id.iv_headbutton);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = findList(menu.getContentView());
        entries.performItemClick(entries.getAdapter().getView(2, null, entries), 2, 2);
        DelOrderActivity bin = start(DelOrderActivity.class, awaitStarted(o, DelOrderActivity.class));
        ListView binList = (ListView) bin.findViewById(R.id.lv_del_list);
        // The bin's rows arrive after the screen starts, so the test waits for an adapter with at
        // least the two deleted orders.
        await(() -> binList.getAdapter() != null && binList.getAdapter().getCount() >= 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < binList.getAdapter().getCount(); i++) names.add(((OrderBean) binList.getAdapter().getItem(i)).getReceive_name());
        // The list of names is the failure message. The re-ordered receiver was never deleted, so
        // it must not be in the bin.
        assertTrue(names.toString(), names.contains("褚四") && names.contains("卫五") && !names.contains("蒋六"));
        // the bin's rows hide the date header with its order count
        View row = binList.getAdapter().getView(0, null, binList);
        // The order count sits in a header row, which is the parent of `tv_total`. Hiding that
        // parent hides the whole header in the bin.
        assertEquals(View.GONE, ((View) row.findViewById(R.id.tv_total).getParent()).getVisibility());
    }

    @Test
    public void ordersAreFoundByPhoneTailAndByName() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "沈七13900000051辽宁省沈阳市和平区南京街1号", "1");
        create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "韩八13900000052吉林省长春市朝阳区人民大街2号", "1");
        orders.findViewById(R.id.tv_search).performClick();
        OrderSearchActivity find = start(OrderSearchActivity.class, awaitStarted(orders, OrderSearchActivity.class));
        // The search takes the tail of a phone number. Here 00051 matches only one receiver's
        // mobile.
        assertEquals(Arrays.asList("沈七"), search(find, "00051"));
        assertEquals(Arrays.asList("韩八"), search(find, "00052"));
        // the sender's mobile finds both
        List<String> both = search(find, "00011");
        assertTrue(String.valueOf(both), both.contains("沈七") && both.contains("韩八"));
        // a number that no order has: the screen's empty note
        assertEquals(null, search(find, "98765"));

        // by the receiver's name, picked from the search-type menu
        click(find, R.id.tv_serach_choice);
        ListView types = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The second entry (index 1) of the search-type popup switches the search from phone to
        // receiver name. The label check below confirms the switch.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        assertEquals("收件姓名", text(find, R.id.tv_serach_choice));
        assertEquals(Arrays.asList("韩八"), search(find, "韩八"));

        // a found order opens its details, and a long press deletes it
        ListView list = (ListView) find.findViewById(R.id.lv_search_list);
        // `row` finds the list position of the named receiver, so the tap and the long press below
        // hit the same order.
        int pos = row(list, "韩八");
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertEquals("韩八", text(shown(start(OrderDetailsActivity.class, awaitStarted(find, OrderDetailsActivity.class))), R.id.tv_det_rec_name));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        // The long-press dialog's entries are reached by walking from its content view to the
        // first child, and then to that child's first child.
        ViewGroup items = (ViewGroup) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The first entry of that dialog deletes the order. After the delete toast, the name
        // search finds nothing.
        assertTrue(items.getChildAt(0).performClick());
        awaitToast("删除成功");
        assertEquals(null, search(find, "韩八"));
    }

    @Test
    public void batchOrdersShareOneSender() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        // The shipper label fills in after the form loads. The test waits for it before using the
        // title-bar menu.
        await(() -> text(a, R.id.tv_logi_nor).length() > 0);
        click(a, R.id.headbutton);
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The first entry (index 0) of the form's title-bar menu opens batch creation.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        BatchCreatActivity batch = start(BatchCreatActivity.class, awaitStarted(a, BatchCreatActivity.class));
        intell(batch, R.id.tv_send_writ, "许二13900000071浙江省杭州市拱墅区湖墅南路1号", R.id.et_send_name);

        // the receiver screen's own check: a phone that is no mobile number
        ListView rows = (ListView) batch.findViewById(R.id.lv_rlist);
        // Tapping the first receiver row opens that row's receiver screen, where its own phone
        // check runs.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        BeatchReceviActivity bad = start(BeatchReceviActivity.class, awaitStarted(batch, BeatchReceviActivity.class));
        type(bad, R.id.et_recive_name, "何三");
        // A five-digit phone must be refused, and the receiver screen stays open.
        type(bad, R.id.et_recive_phone, "12345");
        click(bad, R.id.bt_post);
        awaitToast("收件人电话号码不合法！");
        assertTrue(!bad.isFinishing());

        // `receiver` fills the batch row at the given index. Row 1 exists only after
        // `tv_add_recver` is clicked below.
        receiver(batch, 0, "吕四13900000072安徽省合肥市蜀山区长江西路2号");
        click(batch, R.id.tv_add_recver);
        receiver(batch, 1, "施五13900000073江西省南昌市东湖区八一大道3号");
        // Post is enabled once the sender and both receivers are filled.
        assertTrue(batch.findViewById(R.id.bt_post).isEnabled());
        click(batch, R.id.bt_post);
        awaitToast("提交成功");
        assertTrue(batch.isFinishing());
        shows(orderList(main, R.id.rb_cale_top_left), l -> l.contains("吕四/中通快递/0") && l.contains("施五/中通快递/0"));
    }

    @Test
    public void printingWithoutAPrinterOpensThePrinterManager() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        Intent detail = create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "尤六13900000081上海市上海市徐汇区漕溪路5号", "1");

        // a new order's print button
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        await(() -> text(a, R.id.tv_logi_nor).length() > 0);
        intell(a, R.id.tv_send_writ, "王五13900000011浙江省杭州市西湖区文三路1号", R.id.et_send_name);
        intell(a, R.id.tv_recive_writ, "严七13900000082上海市上海市长宁区延安西路6号", R.id.et_recive_name);
        click(a, R.id.bt_print);
        // The stored printer address was cleared before this test. Printing therefore opens the
        // printer manager, with `direct` set to true.
        assertTrue(awaitStarted(a, PrintMangerActivity.class).getBooleanExtra("direct", false));

        // an order's detail screen
        OrderDetailsActivity d = shown(start(OrderDetailsActivity.class, detail));
        click(d, R.id.tv_oeder_print);
        assertTrue(awaitStarted(d, PrintMangerActivity.class).getBooleanExtra("direct", false));

        // the list's batch printing of every order not printed yet
        MyOrderActivity list = orderList(main, R.id.rb_cale_top_left);
        shows(list, l -> l.contains("尤六/中通快递/0"));
        // Before batch mode, neither the bottom action bar nor the select-all header is shown.
        assertTrue(!list.findViewById(R.id.ll_order_bottom).isShown() && !list.findViewById(R.id.include_head).isShown());
        click(list, R.id.iv_headbutton);
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The first entry (index 0) of the list's title-bar menu switches on batch printing. This
        // shows the select-all header and hides the tab bar.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        assertTrue(list.findViewById(R.id.include_head).isShown() && !list.findViewById(R.id.ll_top_container).isShown());
        // Every unprinted row starts selected, so printing can follow at once.
        assertTrue(((CompoundButton) list.findViewById(R.id.cb_check_all)).isChecked());
        click(list, R.id.ll_print);
        assertTrue(awaitStarted(list, PrintMangerActivity.class).getBooleanExtra("direct", false));
    }

    @Test
    public void theSenderOfTheTappedOrderIsTheOneTexted() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        create(orders, "杨九13900000061浙江省杭州市上城区解放路2号", "秦一13900000063江苏省南京市鼓楼区中山北路3号", "1");
        create(orders, "朱十13900000062浙江省杭州市上城区解放路2号", "毕二13900000064江苏省南京市鼓楼区中山北路3号", "1");
        MyOrderActivity list = orderList(main, R.id.rb_cale_top_left);
        shows(list, l -> l.contains("秦一/中通快递/0") && l.contains("毕二/中通快递/0"));
        // the lower of the two rows, so not the list's first order
        ListView rows = (ListView) list.findViewById(R.id.lv_order);
        // Of the two new rows, the one at the higher position is used. A reply that fell back to
        // the list's first order would then show up as a different phone.
        int pos = Math.max(row(rows, "秦一"), row(rows, "毕二"));
        // The row's `OrderBean` gives the sender phone that the SMS address must match.
        OrderBean order = (OrderBean) rows.getAdapter().getItem(pos);
        assertTrue(rows.getAdapter().getView(pos, null, rows).findViewById(R.id.tv_order_phone).performClick());
        final ViewGroup[] items = new ViewGroup[1];
        // The dialog is built after the click, so the wait polls until a showing dialog has an
        // item group with exactly two children. It then keeps that group.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d == null || !d.isShowing() || d.findViewById(android.R.id.content) == null) return false;
            View root = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            items[0] = root instanceof ViewGroup && ((ViewGroup) root).getChildAt(0) instanceof ViewGroup ? (ViewGroup) ((ViewGroup) root).getChildAt(0) : null;
            return items[0] != null && items[0].getChildCount() == 2;
        });
        // The second item (index 1) is the text-message entry that is clicked next.
        assertEquals("发短信", ((TextView) items[0].getChildAt(1)).getText().toString());
        assertTrue(items[0].getChildAt(1).performClick());
        // `next` gives the list's started intents in turn. Intents other than a SENDTO are
        // skipped.
        Intent sms = next(list);
        while (sms != null && !"android.intent.action.SENDTO".equals(sms.getAction())) sms = next(list);
        // The address must be an `smsto:` URI with the tapped order's sender phone. For
        // 13900000062 that is `smsto:13900000062`.
        assertEquals("smsto:" + order.getSend_phone(), sms.getDataString());
    }

    @Test
    public void receiverPlacesAreSuggestedFromPastOrders() {
        MainActivity main = menu();
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        // This opens a place-suggestion screen that is searched by text.
        click(a, R.id.tv_spell);
        Intent open = awaitStarted(a, SpellListActivity.class);
        SpellListActivity spell = start(SpellListActivity.class, open);
        ListView list = (ListView) spell.findViewById(R.id.lv_spell_list);
        // Typing a city name lists every known district in that city as province-city-district.
        // The two districts checked here are both in that city.
        type(spell, R.id.et_spell_content, "杭州");
        await(() -> list.getVisibility() == View.VISIBLE && places(list).contains("浙江省-杭州市-上城区"));
        assertTrue(places(list).toString(), places(list).contains("浙江省-杭州市-西湖区"));
        type(spell, R.id.et_spell_content, "天河");
        // A district name narrows the suggestions to exactly one place.
        await(() -> places(list).equals(Arrays.asList("广东省-广州市-天河区")));
        int pos = 0;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        assertTrue(spell.isFinishing());
        // Robolectric does not pass results between activities by itself. The suggestion screen's
        // result goes back to the form with request code 20, and the form then writes the place
        // into its second address line.
        shadowOf(a).receiveResult(open, 20, shadowOf(spell).getResultIntent());
        assertEquals("广东省-广州市-天河区", text(a, R.id.tv_address_2));
    }

    @Test
    public void aNewOrderIsPrintedFromTheCreateScreen() {
        AloneCreatActivity a = createForm(menu());
        intell(a, R.id.tv_recive_writ, "柏三13900000092上海市上海市静安区南京西路8号", R.id.et_recive_name);
        // the first print connects a printer
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // `printerDevice` gives a fake printer with the given address and name. `connect` then
        // pairs it through the screen that was started.
        BluetoothDevice hm = PrintingTest.printerDevice("00:11:22:33:44:7A", "HM-A300", true);
        // The first print, made with no printer yet, leads to connecting one. The second print
        // then goes to the printer.
        click(a, R.id.bt_print);
        PrintingTest.connect(a, hm);
        // printed: the order is stored with its waybill number, whose print job goes to the template page
        click(a, R.id.bt_print);
        // The print job is drawn in a dialog with a web view. The test waits until that dialog
        // exists.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.web_tpl) != null);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.web_tpl);
        // The template page is loaded from the app's assets.
        assertEquals("file:///android_asset/ejs/index.html?", shadowOf(web).getLastLoadedUrl());
        com.alibaba.fastjson.JSONObject o = server.find("order", "receive_name", "柏三");
        // Printing stores the order on the server with state 2 and a waybill number. The stored
        // number is the one expected in the printed bytes.
        assertEquals("2", o.getString("state"));
        printed(web, hm, "柏三", "13900000092", o.getString("logistic_code"));
    }

    @Test
    public void anOrderIsPrintedFromItsDetails() {
        OrderDetailsActivity d = shown(start(OrderDetailsActivity.class, create(orderList(menu(), R.id.rb_cale_top_left),
                "王五13900000011浙江省杭州市西湖区文三路1号", "卫四13900000094北京市北京市朝阳区建国路4号", "1")));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = PrintingTest.printerDevice("00:11:22:33:44:7C", "HM-A300", true);
        // This is the same order as the create-screen test: a first print connects the printer,
        // and a second print makes the job.
        click(d, R.id.tv_oeder_print);
        PrintingTest.connect(d, hm);
        click(d, R.id.tv_oeder_print);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.web_tpl) != null);
        printed(ShadowDialog.getLatestDialog().findViewById(R.id.web_tpl), hm, "卫四", "13900000094",
                server.find("order", "receive_name", "卫四").getString("logistic_code"));
    }

    /** The template page renders the print job; the receiver, phone and waybill reach the printer, then the payment popup shows, online picked. */
    static void printed(WebView web, BluetoothDevice hm, String name, String phone, String waybill) {
        try {
            // External storage is reported as mounted before the job runs.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The socket is opened with the standard serial-port (SPP) UUID. Its output sink is
            // read after printing.
            BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            // The bridge's page is handed back to the bridge's `parsetpl`, which renders the
            // template and sends the job to the printer.
            PrintingTest.bridge(web).parsetpl(PrintingTest.page(PrintingTest.bridge(web)));
            awaitToast("打印完成！");
            // The bytes written to the socket must contain the receiver's name, the phone and the
            // waybill number. All three show in the failure message.
            String written = PrintingTest.read(shadowOf(socket).getOutputStreamSink());
            assertTrue(written, written.contains(name) && written.contains(phone) && written.contains(waybill));
            // After printing, a showing dialog must hold the payment-mode group, with the
            // `rb_line` option already checked.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(p -> p.isShowing() && p.findViewById(R.id.rg_mode) != null
                    && ((android.widget.RadioButton) p.findViewById(R.id.rb_line)).isChecked()));
        } catch (Exception e) {
            // Checked exceptions are wrapped, so the test methods that call this need no `throws`
            // clause.
            throw new RuntimeException(e);
        }
    }

    @Test
    public void aScannedWaybillNumberMakesTheOrderPrinted() {
        MainActivity main = menu();
        OrderDetailsActivity d = shown(start(OrderDetailsActivity.class, create(orderList(main, R.id.rb_cale_top_left),
                "王五13900000011浙江省杭州市西湖区文三路1号", "葛四13900000093北京市北京市海淀区中关村大街9号", "1")));
        // A new order starts as not printed (未打印).
        assertEquals("未打印", text(d, R.id.tv_det_state));
        // This button starts the scan screen. Its result is delivered by hand below, with the
        // scanned code in the `results` extra.
        click(d, R.id.tv_order_back);
        Intent scan = awaitStarted(d, ScanOrderActivity.class);
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("results", "ZT9000000093"));
        // A scanned waybill number marks the order printed (已打印). It replaces the shipper label,
        // and it hides the print button.
        await(() -> text(d, R.id.tv_det_state).equals("已打印"));
        assertEquals("ZT9000000093", text(d, R.id.tv_logi_nor));
        assertEquals(View.GONE, d.findViewById(R.id.tv_oeder_print).getVisibility());
    }

    @Test
    public void aMenuEntryHeldAtTheGridsBottomEdgeMovesDownAsItScrolls() {
        MainActivity main = menu();
        MenuFragment f = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        // The first menu entry is dragged. Its index is checked again after the drop.
        DgvItem dragged = f.items.get(0);
        // The press at y=40 comes before the long click, so the drag has a start point inside the
        // grid.
        touch(grid, MotionEvent.ACTION_DOWN, 40);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0));
        // Twelve moves held 10 px above the grid's bottom edge, each followed by 20 ms of idle
        // time. This gives about 240 ms at the edge, time for the grid to scroll and for the entry
        // to move down.
        for (int k = 0; k < 12; k++) touch(grid, MotionEvent.ACTION_MOVE, grid.getHeight() - 10);
        // The entry is released at the same edge position. It should land next to last: for 8
        // entries, that is index 6.
        touch(grid, MotionEvent.ACTION_UP, grid.getHeight() - 10);
        // the last entry never takes a dragged one
        assertEquals(f.items.size() - 2, f.items.indexOf(dragged));
    }

    /** One touch event on the grid, then a frame's time for its scrolling and animations. */
    private static void touch(GridView grid, int action, int y) {
        // The event's down time and event time are both 0, and x is 100. Only the action and y
        // change from call to call.
        grid.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
        // The main looper's clock moves 20 ms forward, so posted scrolls and animations run before
        // the next event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
