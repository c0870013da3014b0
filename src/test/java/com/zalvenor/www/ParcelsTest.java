/*
 * These tests drive the station screens reached from the home tab. Each test first builds the main
 * activity with hub() or tab(). Most then seed parcels through the app itself with stockIn(). Each
 * test opens a screen from an intent that another screen started, then types and clicks in it. It
 * then waits with await() until the views or the server's tables (server.find, server.table) show
 * the result. Screens started with start() are not linked to one another, so results that one
 * screen returns to another are handed back by hand with receiveResult.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.bean.RetentionBean;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.bean.UploadBean;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.fragment.MyStationFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab's station features: parcel management, batch and one-by-one handling, collection tasks, scan records, courier records. */
public class ParcelsTest extends StationBase {

    @Test
    public void parcelManagementCountsTheDayAndFindsByMobile() {
        MainActivity main = hub();
        // Each array is a parcel number and a mobile number, followed by a third value that is
        // passed through as it stands; the two numbers differ only in their last digit.
        stockIn(main, new String[]{"YTF0001", "13916160001", "S1"}, new String[]{"YTF0002", "13916160002", "S1"});
        PartsMangermentAct parts = start(PartsMangermentAct.class, home(main, 13, PartsMangermentAct.class));
        ListView list = (ListView) parts.findViewById(R.id.lv_parts);
        // Waits for the day's total header, so the screen's first load has answered before the
        // search is typed.
        await(() -> text(parts, R.id.tv_count).startsWith("今日共计"));
        type(parts, R.id.et_sparts, "13916160002");
        click(parts, R.id.tv_query_parts);
        // Only the second parcel carries this mobile number, so exactly one PratsBean row must
        // come back, and its number is checked.
        await(() -> rows(list).getCount() == 1 && "YTF0002".equals(((com.zalvenor.www.bean.PratsBean) rows(list).getItem(0)).getNum()));
        type(parts, R.id.et_sparts, "13916169999");
        click(parts, R.id.tv_query_parts);
        // An unknown number must empty the list rather than leave the previous match on screen.
        await(() -> rows(list).getCount() == 0);
    }

    @Test
    public void batchPickupTakesTheCheckedParcelsOutAndRemembersWhoCollected() {
        MainActivity main = hub();
        // Both parcels share one mobile number, so the search below is expected to return both
        // rows.
        stockIn(main, new String[]{"YTL0001", "13921210001", "W1"}, new String[]{"YTL0002", "13921210001", "W1"});
        PartsMangermentAct parts = start(PartsMangermentAct.class, home(main, 13, PartsMangermentAct.class));
        ListView list = (ListView) parts.findViewById(R.id.lv_parts);
        type(parts, R.id.et_sparts, "13921210001");
        click(parts, R.id.tv_query_parts);
        await(() -> rows(list) != null && rows(list).getCount() == 2);
        click(parts, R.id.tv_sparts_hight);
        // Menu entry 0 of the high-level options is the one that starts BatchActivity, as the
        // awaitStarted that follows requires.
        menu(0);
        BatchActivity batch = start(BatchActivity.class, awaitStarted(parts, BatchActivity.class));
        click(batch, R.id.tv_batch_count);
        // With nothing checked, the count button only raises a toast and opens no dialog.
        assertEquals("请勾选要操作的数据！", ShadowToast.getTextOfLatestToast());
        ((android.widget.CheckBox) batch.findViewById(R.id.cb_check_all)).setChecked(true);
        click(batch, R.id.tv_batch_count);
        // After the check-all, the same button opens a dialog whose name field is filled in below.
        await(() -> dialogView(R.id.et_parts_name) != null);
        ((android.widget.EditText) dialogView(R.id.et_parts_name)).setText("张三");
        click(batch, R.id.bt_prats_ok);
        awaitToast("操作成功！");
        // Taking the parcels out sets isget to "1" on every checked stock row, and default_man
        // remembers the collector's name for that mobile number.
        assertEquals("1", server.find("stock", "num", "YTL0001").getString("isget"));
        assertEquals("1", server.find("stock", "num", "YTL0002").getString("isget"));
        assertEquals("张三", server.find("default_man", "mob", "13921210001").getString("name"));
    }

    @Test
    public void oneByOneHandlingReportsAParcelAndMovesToTheNext() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTJ0001", "13919190001", "U1"}, new String[]{"YTJ0002", "13919190002", "U1"});
        PartsMangermentAct parts = start(PartsMangermentAct.class, home(main, 13, PartsMangermentAct.class));
        ListView list = (ListView) parts.findViewById(R.id.lv_parts);
        await(() -> rows(list) != null && rows(list).getCount() > 0);
        click(parts, R.id.tv_sparts_hight);
        // Menu entry 3 leads to one-by-one handling.
        menu(3);
        OboDealActivity obo = start(OboDealActivity.class, awaitStarted(parts, OboDealActivity.class));
        await(() -> text(obo, R.id.tv_order).startsWith("运单号码："));
        // Strips the label prefix to keep the number of the parcel shown first.
        String first = text(obo, R.id.tv_order).substring("运单号码：".length());
        click(obo, R.id.et_obo_ok);
        // An empty reason is refused before anything is sent.
        assertEquals("未取原因不能为空！", ShadowToast.getTextOfLatestToast());
        type(obo, R.id.et_obo_reason, "客户外出");
        click(obo, R.id.et_obo_ok);
        // The label changing to another number shows that the screen moved on to the next parcel.
        await(() -> !text(obo, R.id.tv_order).equals("运单号码：" + first));
        assertEquals("客户外出", server.find("stock", "num", first).getString("statenote"));
    }

    @Test
    public void collectionBindsACourierAndEntersATasksParcelsInOrder() {
        MainActivity main = hub();
        CollectionAct collect = start(CollectionAct.class, home(main, 15, CollectionAct.class));
        // The first counter is read only once it is filled, because the second visit checks it
        // against this value plus one.
        await(() -> !text(collect, R.id.tv_collect_1).isEmpty());
        int today = Integer.parseInt(text(collect, R.id.tv_collect_1));
        click(collect, R.id.tv_entry);
        NewTaskAct task = start(NewTaskAct.class, awaitStarted(collect, NewTaskAct.class));
        type(task, R.id.outlineaddorderid, "1");
        type(task, R.id.et_count, "2");
        click(task, R.id.tv_start);
        // Task number and count alone are not enough: a courier must be chosen first.
        assertEquals("请选择快递员！", ShadowToast.getTextOfLatestToast());

        // an account that isn't bound yet: the screen offers to bind it
        type(task, R.id.et_phone, "13600000002");
        // Typing an unbound courier's number raises the tip dialog on its own, with no button
        // pressed.
        await(() -> dialogView(R.id.tv_tip_msg) != null && ((TextView) dialogView(R.id.tv_tip_msg)).getText().toString().startsWith("此账号尚未与您绑定"));
        confirm();
        Intent bindIntent = awaitStarted(task, CollectionBindAct.class);
        CollectionBindAct bind = start(CollectionBindAct.class, bindIntent);
        click(bind, R.id.tv_find_yzm);
        await(() -> server.find("verify_codes", "mobile", "13600000002") != null);
        // Types whichever of two codes differs from the one issued, so this first attempt is
        // always wrong, whatever code the server issued.
        type(bind, R.id.et_yzm, "000000".equals(server.find("verify_codes", "mobile", "13600000002").getString("code")) ? "111111" : "000000");
        click(bind, R.id.bt_post);
        awaitToast("验证码错误");
        type(bind, R.id.et_yzm, server.find("verify_codes", "mobile", "13600000002").getString("code"));
        click(bind, R.id.bt_post);
        awaitToast("绑定成功！");
        // The bind screen's result is delivered back to the task screen by hand, so the task
        // screen sees the courier as bound.
        shadowOf(task).receiveResult(bindIntent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());

        click(task, R.id.ll_choice_module);
        Intent tpl = awaitStarted(task, SmstplActivity.class);
        // Stands in for the template picker's answer with a template content and id.
        shadowOf(task).receiveResult(tpl, Activity.RESULT_OK, new Intent().putExtra("tpl_content", "代收包裹已到").putExtra("tpl_id", "1"));
        click(task, R.id.tv_start);
        EntryTaskAct entry = start(EntryTaskAct.class, awaitStarted(task, EntryTaskAct.class));
        type(entry, R.id.et_ocr_order, "YTG0001");
        type(entry, R.id.et_ocr_phone, "13917170001");
        click(entry, R.id.tv_finish);
        // The task count was typed as 2 and one parcel has been entered, so the header reads total
        // 2 with 1 not yet entered.
        await(() -> text(entry, R.id.tv_count).equals("总数:2  未录:1"));
        // the parcel got the task's first position number
        assertEquals("1", server.find("collection", "num", "YTG0001").getString("orderid"));

        CollectionAct again = start(CollectionAct.class, home(main, 15, CollectionAct.class));
        // One parcel entered today raises the first counter by exactly one.
        await(() -> text(again, R.id.tv_collect_1).equals(String.valueOf(today + 1)));
        click(again, R.id.tv_record);
        CollectionRecordAct records = start(CollectionRecordAct.class, awaitStarted(again, CollectionRecordAct.class));
        int entered = 0;
        // Counts this account's collection rows on the server, so the expected total holds
        // whatever the server already held before this test.
        for (com.alibaba.fastjson.JSONObject e : server.table("collection")) if ("13800000001".equals(e.getString("user"))) entered++;
        String all = "共计 " + entered + " 件";
        await(() -> text(records, R.id.tv_coll_count).equals(all));
    }

    @Test
    public void aCourierPickedAndThenTypedOverIsNotGivenTheTask() {
        // A fresh station with exactly one seeded courier bind, so the bind list must show a
        // single row.
        MainActivity main = tab(StatisticsTest.newStation());
        StatisticsTest.seed("bind", 0, "user_id", "12", "user_name", "13600000001", "realname", "王快递", "shipper_code", "ZTO", "shipper_name", "中通");
        CollectionAct collect = start(CollectionAct.class, home(main, 15, CollectionAct.class));
        click(collect, R.id.tv_entry);
        NewTaskAct task = start(NewTaskAct.class, awaitStarted(collect, NewTaskAct.class));
        ListView binds = (ListView) task.findViewById(R.id.lv_bind_List);
        await(() -> binds.getAdapter().getCount() == 1);
        StatisticsTest.clickRow(binds, 0);
        // Picking the bound courier fills in the task number field, which is how the pick is known
        // to have taken effect.
        await(() -> !text(task, R.id.outlineaddorderid).isEmpty());
        // the number typed over with another courier's, not bound yet, and the bind declined
        type(task, R.id.et_phone, "");
        type(task, R.id.et_phone, "136");
        type(task, R.id.et_phone, "13600000002");
        await(() -> dialogView(R.id.tv_tip_msg) != null && ((TextView) dialogView(R.id.tv_tip_msg)).getText().toString().startsWith("此账号尚未与您绑定"));
        // Declining the bind offer must leave no courier chosen, even though one was picked
        // earlier.
        assertTrue(dialogView(R.id.bt_del_cancel).performClick());
        type(task, R.id.et_count, "2");
        click(task, R.id.ll_choice_module);
        Intent tpl = awaitStarted(task, SmstplActivity.class);
        shadowOf(task).receiveResult(tpl, Activity.RESULT_OK, new Intent().putExtra("tpl_content", "代收包裹已到").putExtra("tpl_id", "1"));
        int tasks = server.table("task").size();
        click(task, R.id.tv_start);
        assertEquals("请选择快递员！", ShadowToast.getTextOfLatestToast());
        // Lets queued work run once, so a task created late would still show in the table count.
        await(() -> true);
        assertEquals(tasks, server.table("task").size());
    }

    @Test
    public void scanRecordsListTheParcelsTakenOutAndFindOneByNumber() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTH00001", "13918180001", "T1"}, new String[]{"YTH00002", "13918180002", "T1"});
        // Takes YTH00002 out through the scan-out screen, so only that parcel should appear in the
        // out records.
        ScanOutActivity scan = start(ScanOutActivity.class, tile(main, 4, ScanOutActivity.class));
        type(scan, R.id.scan_out_input, "YTH00002");
        click(scan, R.id.scan_out_submit);
        awaitToast("出库成功");
        OutRecordAct records = start(OutRecordAct.class, home(main, 19, OutRecordAct.class));
        ListView list = (ListView) records.findViewById(R.id.pl_list);
        type(records, R.id.et_search, "YTH0");
        click(records, R.id.tv_search);
        // A partial number is refused by the screen before any request is made.
        assertEquals("请填写完整运单号", ShadowToast.getTextOfLatestToast());
        type(records, R.id.et_search, "YTH00002");
        click(records, R.id.tv_search);
        await(() -> rows(list) != null && rows(list).getCount() == 1
                && "YTH00002".equals(((com.zalvenor.www.bean.OutRecordBean) rows(list).getItem(0)).getNum()));
        type(records, R.id.et_search, "YTH00001");
        click(records, R.id.tv_search);
        // YTH00001 was stocked in but never taken out, so searching for it finds nothing.
        await(() -> rows(list).getCount() == 0);
        // pulling to refresh keeps the search
        android.widget.ListAdapter none = rows(list);
        records.onRefresh();
        await(() -> rows(list) != none);
        assertEquals(0, rows(list).getCount());
    }

    @Test
    public void courierRecordsListWaitingParcelsAndSearchOne() throws Exception {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTK0001", "13920200001", "V1"}, new String[]{"YTK0002", "13920200002", "V1"});
        CourierAct courier = start(CourierAct.class, home(main, 16, CourierAct.class));
        click(courier, R.id.btn_search);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        ((ViewPager) courier.findViewById(R.id.id_news_pager)).setCurrentItem(1);
        ListView waiting = courierPage(courier, 1);
        // Uses at least two rather than exactly two, since earlier parcels may also be waiting.
        await(() -> rows(waiting) != null && rows(waiting).getCount() >= 2);
        type(courier, R.id.et_num, "YTK0002");
        click(courier, R.id.btn_search);
        await(() -> {
            // The page's list is fetched again inside the wait, because the fragment can rebuild
            // its views.
            ListView l = courierPage(courier, 1);
            return rows(l) != null && rows(l).getCount() == 1;
        });
        // a station picked while a pull-down refresh is on its way: the page then shows the station's total
        click(courier, R.id.ll_station_choice);
        await(() -> AccountTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
        ViewPager pager = (ViewPager) courier.findViewById(R.id.id_news_pager);
        ((com.zalvenor.www.fragment.CourierFragment) pager.getAdapter().instantiateItem(pager, 1)).onRefresh();
        // Sleeps in 10 ms steps, for at most 500 steps (5 s), while the main looper has nothing
        // queued, so the refresh's answer is pending before the station is confirmed.
        for (int i = 0; i < 500 && shadowOf(android.os.Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        AccountTest.button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        // The picked station's total must win over the refresh that was already under way.
        await(() -> "共 1 条 下拉刷新".equals(((TextView) ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView()
                .findViewById(R.id.tv_tcount)).getText().toString()));
    }

    @Test
    public void courierRecordsLoadPageAfterPageWhileTheyComeFull() {
        MainActivity main = hub();
        // Seeds 45 parcels, YTQ1000 to YTQ1044, for one mobile number, which is more than two
        // pages of 20.
        for (int i = 0; i < 45; i++) StatisticsTest.parcel(0, "YTQ" + (1000 + i), "13925250001", "ZTO");
        CourierAct courier = start(CourierAct.class, home(main, 16, CourierAct.class));
        ListView all = courierPage(courier, 0);
        await(() -> rows(all) != null && rows(all).getCount() == 20);
        // a load-more without network is asked again for the same page
        String api = com.zalvenor.www.net.ExpressApi.baseUrl;
        // Port 1 on the loopback address refuses the connection, so the load-more fails.
        com.zalvenor.www.net.ExpressApi.baseUrl = "http://127.0.0.1:1/";
        shadowOf(all).populateItems();
        clickText(all, "加载更多");
        // The footer staying in place shows that the same page will be asked for again.
        await(() -> find(all, "加载更多") != null);
        com.zalvenor.www.net.ExpressApi.baseUrl = api;
        // Each pass taps the footer once and waits for at least n rows: 40 after the second page
        // and 41 after the third page, which holds the remaining parcels.
        for (int n : new int[]{40, 41}) {
            shadowOf(all).populateItems();
            clickText(all, "加载更多");
            await(() -> rows(all).getCount() >= n);
        }
        // With the newest parcel first, page one holds YTQ1044 down to YTQ1025, so index 20 being
        // YTQ1024 shows that the failed load neither skipped nor repeated a page.
        assertEquals("YTQ1024", ((com.zalvenor.www.bean.CourierBean) rows(all).getItem(20)).getNum());
    }

    @Test
    public void batchHandlingReportsWhyTheCheckedParcelsWaitAndNeedsAReason() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTP0001", "13924240001", "Z1"}, new String[]{"YTP0002", "13924240001", "Z1"});
        PartsMangermentAct parts = start(PartsMangermentAct.class, home(main, 13, PartsMangermentAct.class));
        ListView list = (ListView) parts.findViewById(R.id.lv_parts);
        type(parts, R.id.et_sparts, "13924240001");
        click(parts, R.id.tv_query_parts);
        await(() -> rows(list) != null && rows(list).getCount() == 2);
        click(parts, R.id.tv_sparts_hight);
        // Menu entry 2 opens the same batch screen, this time for handling parcels with a reason
        // rather than taking them out.
        menu(2);
        BatchActivity batch = start(BatchActivity.class, awaitStarted(parts, BatchActivity.class));
        ((android.widget.CheckBox) batch.findViewById(R.id.cb_check_all)).setChecked(true);
        click(batch, R.id.tv_batch_count);
        await(() -> dialogView(R.id.grid_parts) != null && ((android.widget.GridView) dialogView(R.id.grid_parts)).getAdapter() != null);
        // The popup's decor view is kept, so the reason views can be looked up in it after the
        // clicks below.
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        click(batch, R.id.bt_prats_ok);
        // Confirming without a picked or typed reason is refused.
        awaitToast("请选择或填写原因");
        android.widget.GridView reasons = (android.widget.GridView) popup.findViewById(R.id.grid_parts);
        String reason = (String) reasons.getAdapter().getItem(0);
        // Tapping the first reason in the grid copies it into the text field, which is checked
        // next.
        reasons.performItemClick(null, 0, 0);
        assertEquals(reason, ((android.widget.EditText) popup.findViewById(R.id.et_parts_name)).getText().toString());
        click(batch, R.id.bt_prats_ok);
        awaitToast("操作成功！");
        // The chosen reason is stored as statenote on both checked parcels.
        assertEquals(reason, server.find("stock", "num", "YTP0001").getString("statenote"));
        assertEquals(reason, server.find("stock", "num", "YTP0002").getString("statenote"));
    }
}
