/*
 * Drives the statistics and report screens end to end against the test server. Each test creates a
 * fresh station master and seeds that station's rows into server tables, with add times counted
 * back from now. It then opens a screen through the main activity's tabs and grids and checks the
 * totals shown. Seeded records carry the signed-in user name, so newStation must run before seed
 * or parcel. Since offsets are relative to the current time, a record 40 days back always lies in
 * an earlier calendar month, and one made today lies in the current day, week and month.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.bean.CountBean;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.bean.FormBean;
import com.zalvenor.www.fragment.TotalSmsFragment;
import com.zalvenor.www.fragment.TotalVoiceFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Part G: statistics and reports, each from the app's start, over records of a new station. */
public class StatisticsTest extends AppTest {

    /**
     * Counter behind each new station number; being static, it keeps rising across the whole test
     * run, so no two tests sign in as the same station.
     */
    private static int stations;

    /** The tones the screens play (the raw ids written as numbers) are media the player knows. */
    @Before
    public void tones() {
        // The range is inclusive at both ends. Each id is registered with a 500 ms duration and no
        // preparation delay, so a screen that plays one gets a prepared player rather than an
        // unknown data source.
        for (int id = 0x7f0c0000; id <= 0x7f0c002e; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://com.zalvenor.www/" + id)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** A new station master (a copy of the seeded one under a new number), signed in. */
    static MainActivity newStation() {
        // Padded to four digits, so the first call gives 13712340001 and the twelfth 13712340012;
        // past 9999 the number would gain a digit.
        String name = String.format("1371234%04d", ++stations);
        // The seeded master is cloned so its own row stays as it was; the copy then takes a fresh
        // id and the new number as name, mobile and subname.
        JSONObject u = (JSONObject) server.find("users", "name", "13800000001").clone();
        u.put("id", server.newId());
        u.put("name", name);
        u.put("mobile", name);
        u.put("subname", name);
        // Removing the token keeps the seeded master's session value off the copy.
        u.remove("token");
        server.table("users").add(u);
        return (MainActivity) signIn(name, "123456", MainActivity.class);
    }

    /** Seeds a record of the signed-in station, made daysAgo days ago. */
    static JSONObject seed(String table, int daysAgo, Object... kv) {
        // Passing true makes the fastjson object keep insertion order.
        JSONObject r = new JSONObject(true);
        r.put("id", server.newId());
        // Reads the name stored at sign-in, which is why a station must be signed in before
        // seeding.
        r.put("user", com.zalvenor.www.util.PreferenceUtils.getString2("username", ""));
        // The product is computed in long: 40 days is 3,456,000,000 ms, beyond the int maximum of
        // 2,147,483,647. With daysAgo 0 the record is stamped with the current time.
        r.put("add_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
        // Extra arguments are read as key, value pairs. An odd count makes kv[i + 1] run past the
        // array and throw, and a pair can overwrite the id, user or add_time set above.
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        server.table(table).add(r);
        return r;
    }

    /** Opens a tab of the main screen and taps the grid entry with the code. */
    static Intent openGrid(MainActivity main, int tab, int grid, String code, Class<?> cls) {
        click(main, tab);
        await(() -> true);
        // The fragment is read from the container the tab fills, after the wait.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        AdapterView<?> g = f.getView().findViewById(grid);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // There is no break, so every entry with the code is clicked; a code absent from the
            // grid clicks nothing.
            if (code.equals(((DgvItem) g.getAdapter().getItem(i)).getCode())) g.performItemClick(null, i, i);
        }
        return awaitStarted(main, cls);
    }

    /**
     * Both overloads read a TextView's text as a String; the cast fails if the id names another
     * kind of view.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing the text in the latest dialog. */
    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only an AlertDialog's own list is searched first. Any other dialog, or a list without
        // the text, falls through to the view tree search below.
        ListView l = d instanceof AlertDialog ? ((AlertDialog) d).getListView() : null;
        for (int i = 0; l != null && i < l.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so any item whose string form equals the
            // text matches.
            if (text.equals(String.valueOf(l.getAdapter().getItem(i)))) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        // If no view shows the text, find returns null and the call throws.
        assertTrue(find(d.getWindow().getDecorView(), text).performClick());
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the given
     * text exactly, or null.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void clickRow(ListView list, int pos) {
        // The adapter builds the row with no view to reuse, so the listener receives a real row;
        // the position doubles as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    private OrderStatisAct orderStatis() {
        MainActivity main = newStation();
        seed("customer", 1, "shipper_code", "ZTO", "shipper_name", "中通", "customer_name", "c1");
        seed("customer", 1, "shipper_code", "YTO", "shipper_name", "圆通", "customer_name", "c2");
        // Today's four orders use pay states 3, 1, 2 and 0. The fifth, 40 days back, always lies
        // in an earlier month.
        seed("order", 0, "cost", "12.30", "pay_state", "3", "shipper_code", "ZTO", "transfer_cost", "5.00");
        seed("order", 0, "cost", "20", "pay_state", "1", "shipper_code", "ZTO", "transfer_cost", "8");
        seed("order", 0, "cost", "7", "pay_state", "2", "shipper_code", "YTO", "transfer_cost", "3");
        seed("order", 0, "cost", "9", "pay_state", "0", "shipper_code", "YTO");
        seed("order", 40, "cost", "99", "pay_state", "3", "shipper_code", "ZTO");
        OrderStatisAct a = start(OrderStatisAct.class, openGrid(main, R.id.id_tab_1, R.id.gridview, "sjtj", OrderStatisAct.class));
        // Waiting for the week count of 4 (today's orders) ensures the screen has loaded before
        // any caller reads it.
        await(() -> text(a, R.id.tv_week).equals("4"));
        return a;
    }

    @Test
    public void orderStatisSumsThisMonthsTakingsByPaymentType() {
        OrderStatisAct a = orderStatis();
        // The assertions tie pay state 3 to 12.30, state 1 to 20 shown as 20.00, and state 2 to
        // 7.00, always with two decimals.
        assertEquals("12.30", text(a, R.id.tv_xj));
        assertEquals("20.00", text(a, R.id.tv_wx));
        assertEquals("7.00", text(a, R.id.tv_zfb));
        // The month count is 4 because the order of 99 from 40 days back is outside this month.
        assertEquals("4", text(a, R.id.tv_mouth));
    }

    @Test
    public void accountStatisListsPaidOrdersByCompanyAndPaymentType() {
        OrderStatisAct o = orderStatis();
        click(o, R.id.ll_details);
        AccountStatisAct a = start(AccountStatisAct.class, awaitStarted(o, AccountStatisAct.class));
        // The three paid orders this month (states 1, 2, 3) total 12.30 + 20 + 7 = 39.30. Transfer
        // costs 5 + 8 + 3 = 16.00 leave 23.30 profit, and the unpaid order of 9 counts in neither.
        await(() -> text(a, R.id.tv_mouth_count).contains("收件 3 票"));
        assertTrue(text(a, R.id.tv_mouth_count), text(a, R.id.tv_mouth_count).contains("39.30 元\n中转费 16.00 元，利润 23.30 元"));
        // pick 圆通 (the second account): one paid order of 7.00
        click(a, R.id.tv_logi);
        clickInDialog("圆通");
        await(() -> text(a, R.id.tv_mouth_count).contains("圆通收件 1 票"));
        // and cash: none, the list gives way to the empty view
        click(a, R.id.tv_status);
        clickInDialog("现金收款");
        await(() -> text(a, R.id.tv_mouth_count).contains("收件 0 票"));
        // The empty view is checked only after the count text shows zero, so the list has already
        // been reloaded.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void historyCountsOrdersByDayAndMonth() {
        OrderStatisAct o = orderStatis();
        click(o, R.id.ll_history);
        HistoryOrderAct h = start(HistoryOrderAct.class, awaitStarted(o, HistoryOrderAct.class));
        await(() -> text(h, R.id.tv_count).equals("4票"));
        // The month mode's count of 5 takes in the order from 40 days back as well as today's
        // four.
        h.findViewById(R.id.rb_mouth).performClick();
        assertEquals("5票", text(h, R.id.tv_count));
        h.findViewById(R.id.rb_day).performClick();
        assertEquals("4票", text(h, R.id.tv_count));
    }

    @Test
    public void sendingTotalsCountSmsAndCallsADay() {
        MainActivity main = newStation();
        StringBuilder longText = new StringBuilder();
        // An 80-character message, long enough to be billed as two parts.
        for (int i = 0; i < 80; i++) longText.append('字');
        seed("sms_record", 0, "mobiles", "13700000001,13700000002", "content", "您的快递到了");
        // Sent counts numbers: 2 + 1 today and 1 two days back give 4. Billing counts parts: 2 + 2
        // + 1 gives 5.
        seed("sms_record", 0, "mobiles", "13700000003", "content", longText.toString());
        seed("sms_record", 2, "mobiles", "13700000004", "content", "您的快递到了");
        seed("sms_record", 10, "mobiles", "13700000005", "content", "您的快递到了");
        seed("voice_record", 1, "mobiles", "13700000001,13700000002");
        TotalActivity t = start(TotalActivity.class, openGrid(main, R.id.id_tab_0, R.id.home_gridview, "fstj", TotalActivity.class));
        View sms = fragment(t, TotalSmsFragment.class).getView();
        View voice = fragment(t, TotalVoiceFragment.class).getView();
        // the last three days: 3 numbers today (one SMS of two parts), 1 two days ago; the one of 10 days ago is out
        await(() -> text(sms, R.id.totaltext).equals("总计发送: 4 条,计费: 5 条"));
        assertEquals(2, ((ListView) sms.findViewById(R.id.listView)).getAdapter().getCount());
        // The second radio button shows the voice tab; one record to two numbers gives 2 sent and
        // 2 billed.
        t.findViewById(R.id.radiobutton2).performClick();
        await(() -> text(voice, R.id.totaltext).equals("总计发送: 2 条,计费: 2 条"));
        // a range of one day before the records: nothing sent
        ((TextView) sms.findViewById(R.id.fromdate)).setText("2020-1-1");
        ((TextView) sms.findViewById(R.id.todate)).setText("2020-1-2");
        // The search reads the range from the two date fields as typed; every seeded record is
        // newer, so all counts are zero.
        assertTrue(sms.findViewById(R.id.btn_search).performClick());
        await(() -> text(sms, R.id.totaltext).equals("总计发送: 0 条,计费: 0 条"));
    }

    static Fragment fragment(androidx.fragment.app.FragmentActivity a, Class<?> cls) {
        // Returns the first attached fragment of the class; with none, the AssertionError names
        // the class that was missing.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f;
        throw new AssertionError(cls.getName());
    }

    /** A parcel in stock, as stock-in makes it. */
    static JSONObject parcel(int daysAgo, String num, String mobile, String mark) {
        // Every parcel is seeded in stock and not taken out. Its shipper name follows the mark:
        // the mark compared here gets one name, and any other mark gets the other.
        return seed("stock", daysAgo, "num", num, "mobile", mobile, "grid", "A1", "orderid", num, "mark", mark,
                "shipper_code", mark, "shipper_name", mark.equals("ZTO") ? "中通" : "圆通", "img", "", "shipper_img", "",
                "daofu", "0.00", "get_time", "", "isget", "0", "fakeisget", "0", "isback", "0", "smsstate", "1",
                "voicestate", "0", "upstate", "1", "statenote", "", "note", "");
    }

    private StationFormAct stationForm() {
        MainActivity main = newStation();
        // Three parcels today, two under one mark and one under the other, plus one three days
        // back that today's count leaves out.
        parcel(0, "ZT1", "13700000001", "ZTO");
        parcel(0, "ZT2", "13700000002", "ZTO");
        parcel(0, "YT1", "13700000003", "YTO");
        parcel(3, "YT2", "13700000004", "YTO");
        click(main, R.id.id_tab_2);
        await(() -> true);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        assertTrue(f.getView().findViewById(R.id.ll_data_1).performClick());
        StationFormAct a = start(StationFormAct.class, awaitStarted(main, StationFormAct.class));
        await(() -> text(a, R.id.tv_title).equals("今日入库:3"));
        return a;
    }

    @Test
    public void stationFormCountsTodaysParcelsByBrand() {
        StationFormAct a = stationForm();
        ListView list = a.findViewById(R.id.listview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FormBean f = (FormBean) list.getAdapter().getItem(i);
            // Each row is written as mark name then count, space separated, so the row order is
            // part of the check.
            rows.append(f.getMarkname()).append(f.getCount()).append(' ');
        }
        // today's three, the one of three days ago left out
        assertEquals("圆通1 中通2 ", rows.toString());
    }

    @Test
    public void statisticsListsABrandsParcelsAndTakesOneOut() {
        ListView list = brandParcels();
        // long press the first parcel (rows sit after the list's header): take it out
        int pos = list.getHeaderViewsCount();
        // The listener is called directly with a null view. The position includes the header
        // offset, since position 0 would be the header.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        clickInDialog("取件出库");
        // The confirm button is found in the dialog the menu choice opened, so it is looked up
        // only after that choice.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        awaitToast("出库成功！");
        // once out, the parcel is marked so and no longer offers to be taken out
        await(() -> "已出库".equals(((com.zalvenor.www.bean.StatisticsBean) list.getAdapter().getItem(pos)).getStatenote()));
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        // The second long press opens a new menu that must keep copy and drop take-out.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制单号") != null);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取件出库") == null);
    }

    /** Opens the first brand of the station form and waits for a page of its parcels. */
    private ListView brandParcels() {
        StationFormAct form = stationForm();
        clickRow(form.findViewById(R.id.listview), 0);
        StatisticsAct a = start(StatisticsAct.class, awaitStarted(form, StatisticsAct.class));
        ListView list = a.findViewById(R.id.listview);
        // The first form row's mark has one parcel today and another from three days back, so at
        // least two rows past the headers are expected.
        await(() -> list.getAdapter().getCount() >= 2 + list.getHeaderViewsCount());
        return list;
    }

    @Test
    public void aPageRefusedForALapsedSignInStopsLoading() {
        ListView list = brandParcels();
        // a password reset on another phone ends this session, so the next page is refused
        synchronized (server) {
            // Holding the server's monitor keeps the clear from interleaving with other code
            // synchronized on the server.
            server.sessions.clear();
        }
        // The footer is the adapter's last item, built with no reused view; its first child is the
        // text that starts the next page.
        TextView foot = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        assertTrue(foot.performClick());
        // After the refusal the footer must return to its idle label instead of staying in the
        // loading state.
        await(() -> "加载更多".equals(foot.getText().toString()));
    }

    @Test
    public void receiptsCountByMonthDayAndPaymentType() {
        MainActivity main = newStation();
        // Today brings 12 in cash and 30 of type "1"; 8 in cash comes 40 days back, always in an
        // earlier month.
        seed("payment", 0, "fee", "12", "pay_type", "现金付款", "logistic_code", new com.alibaba.fastjson.JSONArray());
        seed("payment", 0, "fee", "30", "pay_type", "1", "logistic_code", new com.alibaba.fastjson.JSONArray());
        seed("payment", 40, "fee", "8", "pay_type", "现金付款", "logistic_code", new com.alibaba.fastjson.JSONArray());
        Activity rec = start(ReceivablesActivity.class, openGrid(main, R.id.id_tab_1, R.id.gridview, "sk", ReceivablesActivity.class));
        click(rec, R.id.headbutton);
        Activity list = start(CollectionListActivity.class, awaitStarted(rec, CollectionListActivity.class));
        click(list, R.id.headbutton);
        CountActivity c = start(CountActivity.class, awaitStarted(list, CountActivity.class));
        ListView months = c.findViewById(R.id.lv_count);
        await(() -> months.getAdapter().getCount() == 2);
        // This month has 2 receipts totaling 12 + 30 = 42.00; the older month has only 8.00.
        assertEquals("2", ((CountBean) months.getAdapter().getItem(0)).getSum());
        assertEquals("42.00", ((CountBean) months.getAdapter().getItem(0)).getCost());
        assertEquals("8.00", ((CountBean) months.getAdapter().getItem(1)).getCost());
        // cash only: 12 this month, 8 before
        c.findViewById(R.id.rb_state_2).performClick();
        // The cash filter leaves only the 12 of this month.
        await(() -> "12.00".equals(((CountBean) months.getAdapter().getItem(0)).getCost()));
        // Alipay: none
        c.findViewById(R.id.rb_state_4).performClick();
        awaitToast("暂无收款记录");
        // An empty result must clear the earlier rows, not keep them.
        assertEquals(0, months.getAdapter().getCount());
        // all again, then this month by day, then the day's receipts
        c.findViewById(R.id.rb_state_1).performClick();
        // Back on all, both months must reload before row 0 is opened.
        await(() -> months.getAdapter().getCount() == 2);
        clickRow(months, 0);
        CountMouthActivity m = start(CountMouthActivity.class, awaitStarted(c, CountMouthActivity.class));
        await(() -> text(m, R.id.tv_data_cost).equals("42.00"));
        ListView days = m.findViewById(R.id.lv_mouth_list);
        // Both receipts this month are from today, so there is one day row of 42.00, and that day
        // lists two receipts.
        assertEquals(1, days.getAdapter().getCount());
        clickRow(days, 0);
        CountDayActivity d = start(CountDayActivity.class, awaitStarted(m, CountDayActivity.class));
        await(() -> text(d, R.id.tv_data_cost).equals("42.00"));
        assertEquals(2, ((ListView) d.findViewById(R.id.lv_mouth_list)).getAdapter().getCount());
    }

    @Test
    public void stockFormLeavesOutParcelsTakenOutAndOlderThan31Days() {
        MainActivity main = newStation();
        parcel(0, "ZT1", "13700000001", "ZTO");
        // 30 days back stays inside the 31-day window and 31 days back falls outside, so 2 remain
        // once the taken-out parcel is dropped.
        parcel(30, "ZT2", "13700000002", "ZTO");
        parcel(31, "ZT3", "13700000003", "ZTO");
        JSONObject out = parcel(1, "ZT4", "13700000004", "ZTO");
        // Marks the returned record as taken out, with a get time equal to its add time.
        out.put("isget", "1");
        out.put("get_time", out.getString("add_time"));
        click(main, R.id.id_tab_2);
        await(() -> true);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        // The third data panel opens the same form activity for the stock window.
        assertTrue(f.getView().findViewById(R.id.ll_data_3).performClick());
        StationFormAct a = start(StationFormAct.class, awaitStarted(main, StationFormAct.class));
        await(() -> text(a, R.id.tv_title).equals("近31天库存:2"));
    }
}
