/*
 * Robolectric tests that drive the station's stock screens through their views and check the
 * outcome on screen, in toasts and in the stock rows held by `server`. Each test starts from the
 * hub activity and stocks parcels given as number, mobile and code triples. It then opens a screen
 * from the Intent the hub or an earlier screen fired and starts that screen explicitly, so chains
 * of screens are walked one at a time. Lists fill after clicks, so every read of an adapter waits
 * on a condition first. Flags such as isget, isback and fakeisget in the stored rows tell what
 * happened to each parcel.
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

/** Inventory, parcel details, batch screens and retained parcels. */
public class InventoryTest extends StationBase {

    @Test
    public void inventoryListsStockByStateAndTakesARowOut() {
        MainActivity main = hub();
        // The order of stocking matters: YT4002 goes in last, so it is the row expected at
        // position 0 of the newest-first list.
        stockIn(main, new String[]{"YT4001", "13944440001", "E1"}, new String[]{"YT4002", "13944440002", "E1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        ListView list = (ListView) inv.findViewById(R.id.lv_track_list);
        // The condition asks for at least two rows rather than exactly two, because other stock
        // may be listed too.
        await(() -> list.getAdapter().getCount() >= 2);
        // newest first: the last parcel stocked in heads the list
        assertEquals("YT4002", ((StatisticsBean) list.getAdapter().getItem(0)).getNum());
        // The count before the stock-out is kept so that the later wait can require a drop of
        // exactly one.
        int inStock = list.getAdapter().getCount();
        // performClick returns true only when a click listener ran, so the assertion also proves
        // that the row's right-hand button is wired.
        assertTrue(row(list, 0).findViewById(R.id.item_right).performClick());
        confirm();
        awaitToast("出库成功！");
        // Both halves must hold: one row fewer, and YT4002 no longer at the top.
        await(() -> list.getAdapter().getCount() == inStock - 1 && !"YT4002".equals(((StatisticsBean) list.getAdapter().getItem(0)).getNum()));

        ((android.widget.RadioButton) inv.findViewById(R.id.rb_2)).setChecked(true);
        await(() -> list.getAdapter().getCount() > 0 && "YT4002".equals(((StatisticsBean) list.getAdapter().getItem(0)).getNum()));
        ((android.widget.RadioButton) inv.findViewById(R.id.rb_invertory_2)).setChecked(true);
        await(() -> !text(inv, R.id.tv_todayleave_num).isEmpty());
        // The counts use at least rather than equality: two parcels were stocked today and one of
        // them left, and other data may add to both counts.
        assertTrue(Integer.parseInt(text(inv, R.id.tv_today_num)) >= 2);
        assertTrue(Integer.parseInt(text(inv, R.id.tv_todayleave_num)) >= 1);
    }

    @Test
    public void parcelDetailShowsItsHistoryAndSendsItBackWithAReason() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT9001", "13999990001", "M1"}, new String[]{"YT9002", "13999990002", "M1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        ListView list = (ListView) inv.findViewById(R.id.lv_track_list);
        await(() -> list.getAdapter().getCount() >= 2);
        // Position 1 is the second-newest row, which here is YT9001, because YT9002 was stocked
        // after it.
        list.performItemClick(null, 1, 1);
        StatisticsDetailsAct detail = start(StatisticsDetailsAct.class, awaitStarted(inv, StatisticsDetailsAct.class));
        // The detail is read only once its grid field has loaded: M11 for a parcel stocked under
        // M1.
        await(() -> text(detail, R.id.tv_grid).equals("M11"));
        assertEquals("YT9001", text(detail, R.id.tv_shipper_num));
        assertEquals("入库短信:短信成功", text(detail, R.id.tv_sms_state));

        // The head button opens a menu, and entry 0 of that menu leads to the send-back dialog
        // with its reason list.
        click(detail, R.id.headbutton);
        menu(0);
        await(() -> dialogView(R.id.lv_reason) != null);
        ListView reasons = (ListView) dialogView(R.id.lv_reason);
        // Posting before any reason is chosen must be refused with a toast while the dialog stays
        // open.
        assertTrue(dialogView(R.id.tv_post).performClick());
        assertEquals("请选择异常原因", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.getAdapter().getCount() >= 2);
        reasons.performItemClick(null, 0, 0);
        assertTrue(dialogView(R.id.tv_post).performClick());
        awaitToast("出库成功");
        assertTrue(detail.isFinishing());
        // Only the parcel sent back gets isback set to 1; its sibling must still show isget 0, so
        // nothing else was touched.
        assertEquals("1", server.find("stock", "num", "YT9001").getString("isback"));
        assertEquals("0", server.find("stock", "num", "YT9002").getString("isget"));
    }

    @Test
    public void aParcelsNoticesAreListedAndItsWrongPhoneIsCorrected() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTD0001", "13914140001", "Q1"});
        StatisticsDetailsAct detail = detail(main, "YTD0001");
        click(detail, R.id.tv_sms_detail);
        SmsVoiceListAct notes = start(SmsVoiceListAct.class, awaitStarted(detail, SmsVoiceListAct.class));
        ListView sent = (ListView) notes.findViewById(R.id.listview);
        // The detail's SMS list must hold exactly one notice, the one sent when the parcel was
        // stocked in.
        await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
        assertEquals("运单号：YTD0001", text(notes, R.id.tv_num));

        click(detail, R.id.headbutton);
        // Menu entry 2 of the detail's head button opens the report screen.
        menu(2);
        ReportErrorAct report = start(ReportErrorAct.class, awaitStarted(detail, ReportErrorAct.class));
        // A seven-digit number is refused before anything is saved; the eleven-digit one then goes
        // through and lands in the stored mobile.
        type(report, R.id.et_new_phone, "1391414");
        click(report, R.id.bt_save);
        awaitToast("手机号码格式不正确");
        type(report, R.id.et_new_phone, "13914149999");
        click(report, R.id.bt_save);
        awaitToast("信息修改成功");
        assertEquals("13914149999", server.find("stock", "num", "YTD0001").getString("mobile"));
    }

    @Test
    public void batchSignAndBatchOutActOnTheCheckedParcelsOnly() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTB0001", "13913130001", "P1"}, new String[]{"YTB0002", "13913130002", "P1"},
                new String[]{"YTB0003", "13913130003", "P1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        // Entry 1 of the more menu opens the batch screen in sign mode, and entry 0 opens it in
        // stock-out mode.
        click(inv, R.id.iv_more);
        menu(1);
        SendAginAct sign = start(SendAginAct.class, awaitStarted(inv, SendAginAct.class));
        // Sending with nothing picked must be refused with a toast before the groups are even
        // loaded.
        click(sign, R.id.bt_send);
        assertEquals("请选择客户", ShadowToast.getTextOfLatestToast());
        RecyclerView groups = (RecyclerView) sign.findViewById(R.id.rv);
        await(() -> groups.getAdapter().getItemCount() > 0);
        pick(groups, "YTB0001");
        // The button label carries the number of picks, so it doubles as proof that the pick
        // registered.
        await(() -> text(sign, R.id.bt_send).equals("批量代签(1)"));
        click(sign, R.id.bt_send);
        confirm();
        awaitToast("已代签1件");

        click(inv, R.id.iv_more);
        menu(0);
        SendAginAct out = start(SendAginAct.class, awaitStarted(inv, SendAginAct.class));
        RecyclerView groups2 = (RecyclerView) out.findViewById(R.id.rv);
        await(() -> groups2.getAdapter().getItemCount() > 0);
        pick(groups2, "YTB0002", "YTB0003");
        await(() -> text(out, R.id.bt_send).equals("批量出库(2)"));
        click(out, R.id.bt_send);
        awaitToast("已出库2件");
        // Signing sets fakeisget rather than isget. YTB0002 went out by batch stock-out and must
        // keep fakeisget 0, while YTB0003 shows isget 1.
        assertEquals("1", server.find("stock", "num", "YTB0001").getString("fakeisget"));
        assertEquals("0", server.find("stock", "num", "YTB0002").getString("fakeisget"));
        assertEquals("1", server.find("stock", "num", "YTB0003").getString("isget"));
    }

    @Test
    public void simpleSearchNarrowsTheStockToANumberOrTheMobilesLastDigits() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTE0001", "13915157701", "R1"}, new String[]{"YTE0002", "13915157702", "R1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        click(inv, R.id.ll_search);
        SimpleSearchAct search = start(SimpleSearchAct.class, awaitStarted(inv, SimpleSearchAct.class));
        ListView list = (ListView) search.findViewById(R.id.listview);
        type(search, R.id.et_search, "YTE0002");
        click(search, R.id.tv_search);
        await(() -> rows(list).getCount() == 1 && "YTE0002".equals(((StatisticsBean) rows(list).getItem(0)).getNum()));
        // 157701 is the last six digits of 13915157701 only, so the search must return YTE0001
        // alone and not its neighbour ending 157702.
        type(search, R.id.et_search, "157701");
        click(search, R.id.tv_search);
        await(() -> rows(list).getCount() == 1 && "YTE0001".equals(((StatisticsBean) rows(list).getItem(0)).getNum()));
        type(search, R.id.et_search, "YTE9999");
        click(search, R.id.tv_search);
        // A number matching nothing must empty the list and show the empty panel, whose first
        // child carries the no-data text.
        await(() -> rows(list).getCount() == 0 && search.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", ((TextView) ((ViewGroup) search.findViewById(R.id.ll_empty)).getChildAt(0)).getText().toString());
    }

    @Test
    public void retainedParcelsAreListedByDaysAndPickedUp() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT3001", "13933330001", "D1"});
        RetentionActivity ret = start(RetentionActivity.class, tile(main, 3, RetentionActivity.class));
        ListView list = (ListView) ret.findViewById(R.id.listview);
        // parcels stocked in today are not retained; the seeded ones of 2024 are
        await(() -> list.getAdapter().getCount() > 0);
        int retained = list.getAdapter().getCount();
        // No retained row may be the parcel stocked in today.
        for (int i = 0; i < retained; i++) {
            assertTrue(!"YT3001".equals(((RetentionBean) list.getAdapter().getItem(i)).getNum()));
        }
        int at = -1;
        // The seeded parcel's index is searched for, because its position depends on how many
        // retained rows the list holds.
        for (int i = 0; i < retained; i++) {
            if ("ZT7000000001".equals(((RetentionBean) list.getAdapter().getItem(i)).getNum())) at = i;
        }
        assertTrue(at >= 0);
        // The long-click listener is called directly with a null view, so only the position
        // matters to it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        // The action is picked by its label from the popup's views, since the popup offers no ids
        // for it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取件出库");
        confirm();
        awaitToast("出库成功！");
        // Taking one retained parcel out must shrink the list by exactly one.
        await(() -> list.getAdapter().getCount() == retained - 1);
    }

    @Test
    public void retainedParcelsGetAReminderAndNoneChosenIsRefused() {
        MainActivity main = hub();
        RetentionActivity ret = start(RetentionActivity.class, tile(main, 3, RetentionActivity.class));
        ListView list = (ListView) ret.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() > 0);
        click(ret, R.id.headbutton);
        RetentionReSendAct resend = start(RetentionReSendAct.class, awaitStarted(ret, RetentionReSendAct.class));
        android.widget.CheckBox all = (android.widget.CheckBox) resend.findViewById(R.id.cb_check_all);
        // Toggling and then clearing leaves the select-all box unchecked whatever its start state,
        // so nothing is chosen.
        all.setChecked(!all.isChecked());
        if (all.isChecked()) all.setChecked(false);
        click(resend, R.id.bt_send);
        // The template screen is never shown. Its answer is injected as a result carrying tpl_id,
        // tpl_content and key, the extras this flow expects back.
        Intent tpl = awaitStarted(resend, SmstplActivity.class);
        shadowOf(resend).receiveResult(tpl, Activity.RESULT_OK,
                new Intent().putExtra("tpl_id", "1").putExtra("tpl_content", "您的包裹已滞留").putExtra("key", "k"));
        assertTrue(dialogView(R.id.ok_btn).performClick());
        awaitToast("没有需要通知的包裹");

        all.setChecked(true);
        // The notice count for 13700000002 is read before sending so that a rise of exactly one
        // can be checked.
        int before = notices("13700000002");
        click(resend, R.id.bt_send);
        tpl = awaitStarted(resend, SmstplActivity.class);
        shadowOf(resend).receiveResult(tpl, Activity.RESULT_OK,
                new Intent().putExtra("tpl_id", "1").putExtra("tpl_content", "您的包裹已滞留").putExtra("key", "k"));
        assertTrue(dialogView(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        assertEquals(before + 1, notices("13700000002"));
    }

    @Test
    public void reNotifyingSendsANoticeToEachCheckedParcelOnly() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTN0001", "13923230001", "Y1"}, new String[]{"YTN0002", "13923230002", "Y1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        click(inv, R.id.iv_more);
        // Entry 2 of the more menu opens the batch screen in re-notify mode.
        menu(2);
        SendAginAct again = start(SendAginAct.class, awaitStarted(inv, SendAginAct.class));
        RecyclerView groups = (RecyclerView) again.findViewById(R.id.rv);
        await(() -> groups.getAdapter().getItemCount() > 0);
        pick(groups, "YTN0002");
        await(() -> text(again, R.id.bt_send).equals("重新通知(1)"));
        // Both mobiles are counted, so that the test can show that the unchecked parcel got no
        // notice at all.
        int first = notices("13923230001"), second = notices("13923230002");
        click(again, R.id.bt_send);
        Intent tpl = awaitStarted(again, SmstplActivity.class);
        shadowOf(again).receiveResult(tpl, Activity.RESULT_OK,
                new Intent().putExtra("tpl_id", "1").putExtra("tpl_content", "请尽快取件").putExtra("key", "k"));
        assertTrue(dialogView(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        assertEquals(first, notices("13923230001"));
        assertEquals(second + 1, notices("13923230002"));
    }
}
