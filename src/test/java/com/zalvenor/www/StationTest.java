package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.bean.RetentionBean;
import com.zalvenor.www.bean.StatisticsBean;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvenor.www.fragment.MyStationFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Part C: the station hub and stock-in. */
public class StationTest extends AppTest {

    /** The tones the screens play (the raw ids written as numbers) are media the player knows. */
    @Before
    public void tones() {
        for (int id = 0x7f0c0000; id <= 0x7f0c002e; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse("android.resource://com.zalvenor.www/" + id)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
    }

    /** Signs in and opens the station tab once its figures have loaded. */
    static MainActivity hub() {
        return tab(login());
    }

    /**
     * AppTest.signIn, but waiting past the login request's ProgressDialog (itself an AlertDialog)
     * for the consent dialog.
     */
    static MainActivity login() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username_login, "13800000001");
        type(login, R.id.et_psw_login, "123456");
        click(login, R.id.btn_login_log);
        await(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        if (!login.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return start(MainActivity.class, awaitStarted(login, MainActivity.class));
    }

    /** The main screen opened again, on the station tab: its figures are loaded anew. */
    static MainActivity reopen(MainActivity main) {
        return tab(start(MainActivity.class, main.getIntent()));
    }

    static MainActivity tab(MainActivity main) {
        click(main, R.id.id_tab_2);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MyStationFragment
                && !text(main, R.id.tv_data_1).isEmpty());
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int id) {
        return Integer.parseInt(text(a, id));
    }

    /** Taps the station grid's tile at pos and returns the Intent it started. */
    static Intent tile(MainActivity main, int pos, Class<?> cls) {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.mg_station);
        await(() -> grid.getChildCount() > 0);
        View cell = ((ViewGroup) grid.getChildAt(pos / 3)).getChildAt(pos % 3);
        assertTrue(cell.performClick());
        return awaitStarted(main, cls);
    }

    static View dialogView(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.findViewById(id);
    }

    /** Stocks the parcels {num, mobile, grid} in through the warehouse button and the notice screen. */
    static void stockIn(MainActivity main, String[]... parcels) {
        click(main, R.id.tv_warehouse);
        StationInAct in = start(StationInAct.class, awaitStarted(main, StationInAct.class));
        for (String[] p : parcels) {
            type(in, R.id.station_in_num, p[0]);
            type(in, R.id.station_in_mobile, p[1]);
            type(in, R.id.station_in_grid, p[2]);
            click(in, R.id.station_in_add);
        }
        click(in, R.id.station_in_next);
        StationSendAct send = start(StationSendAct.class, awaitStarted(in, StationSendAct.class));
        assertEquals(parcels.length + "条", text(send, R.id.tv_total));
        click(send, R.id.soundEmpty);
        Intent tpl = awaitStarted(send, SmstplActivity.class);
        shadowOf(send).receiveResult(tpl, Activity.RESULT_OK,
                new Intent().putExtra("tpl_id", "1").putExtra("tpl_content", "您的包裹已到驿站").putExtra("key", "k"));
        click(send, R.id.tv_send);
        assertTrue(dialogView(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        await(send::isFinishing);
    }

    @Test
    public void stockInRaisesTheHubCountsAndAWrongMobileIsRefused() {
        MainActivity main = hub();
        int today = count(main, R.id.tv_data_1), stock = count(main, R.id.tv_data_3);

        click(main, R.id.tv_warehouse);
        StationInAct in = start(StationInAct.class, awaitStarted(main, StationInAct.class));
        type(in, R.id.station_in_num, "YT100");
        type(in, R.id.station_in_mobile, "1390000");
        click(in, R.id.station_in_add);
        assertEquals("请输入正确手机号码！", ShadowToast.getTextOfLatestToast());
        click(in, R.id.station_in_next);
        assertEquals("请先录入包裹！", ShadowToast.getTextOfLatestToast());

        stockIn(main, new String[]{"YT1001", "13911110001", "B1"}, new String[]{"YT1002", "13911110002", "B1"});
        MainActivity again = reopen(main);
        assertEquals(today + 2, count(again, R.id.tv_data_1));
        assertEquals(stock + 2, count(again, R.id.tv_data_3));
    }

    /** Clicks the view in the tree under root that shows the text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue(text, v != null && v.performClick());
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The latest popup's confirm button (del_conf_window). */
    static void confirm() {
        assertTrue(dialogView(R.id.bt_del_ok).performClick());
    }

    @Test
    public void directOutTakesParcelsOutByNumberOrMobileAndAsksWhichWhenSeveralMatch() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT2001", "13922220001", "C1"}, new String[]{"YT2002", "13922220001", "C1"},
                new String[]{"YT2003", "13922220003", "C2"});
        int out = count(reopen(main), R.id.tv_data_2);

        ScanOutActivity scan = start(ScanOutActivity.class, tile(main, 4, ScanOutActivity.class));
        click(scan, R.id.scan_out_submit);
        assertEquals("请输入单号、取件码或手机号！", ShadowToast.getTextOfLatestToast());
        type(scan, R.id.scan_out_input, "YT2003");
        click(scan, R.id.scan_out_submit);
        awaitToast("出库成功");
        type(scan, R.id.scan_out_input, "YT2003");
        click(scan, R.id.scan_out_submit);
        awaitToast("未找到在库包裹：YT2003");
        // two parcels wait for 13922220001: the screen asks which one
        type(scan, R.id.scan_out_input, "13922220001");
        click(scan, R.id.scan_out_submit);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        assertTrue(choice.getListView().performItemClick(null, 1, 1));
        awaitToast("出库成功");
        ShadowToast.reset();
        type(scan, R.id.scan_out_input, "13922220001");
        click(scan, R.id.scan_out_submit);
        awaitToast("出库成功");
        assertEquals(out + 3, count(reopen(main), R.id.tv_data_2));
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
        for (int i = 0; i < retained; i++) {
            assertTrue(!"YT3001".equals(((RetentionBean) list.getAdapter().getItem(i)).getNum()));
        }
        int at = -1;
        for (int i = 0; i < retained; i++) {
            if ("ZT7000000001".equals(((RetentionBean) list.getAdapter().getItem(i)).getNum())) at = i;
        }
        assertTrue(at >= 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, at, at);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取件出库");
        confirm();
        awaitToast("出库成功！");
        await(() -> list.getAdapter().getCount() == retained - 1);
    }

    /** The row view of a list at position, once the list has laid its rows out. */
    static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void inventoryListsStockByStateAndTakesARowOut() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT4001", "13944440001", "E1"}, new String[]{"YT4002", "13944440002", "E1"});
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        ListView list = (ListView) inv.findViewById(R.id.lv_track_list);
        await(() -> list.getAdapter().getCount() >= 2);
        // newest first: the last parcel stocked in heads the list
        assertEquals("YT4002", ((StatisticsBean) list.getAdapter().getItem(0)).getNum());
        int inStock = list.getAdapter().getCount();
        assertTrue(row(list, 0).findViewById(R.id.item_right).performClick());
        confirm();
        awaitToast("出库成功！");
        await(() -> list.getAdapter().getCount() == inStock - 1 && !"YT4002".equals(((StatisticsBean) list.getAdapter().getItem(0)).getNum()));

        ((android.widget.RadioButton) inv.findViewById(R.id.rb_2)).setChecked(true);
        await(() -> list.getAdapter().getCount() > 0 && "YT4002".equals(((StatisticsBean) list.getAdapter().getItem(0)).getNum()));
        ((android.widget.RadioButton) inv.findViewById(R.id.rb_invertory_2)).setChecked(true);
        await(() -> !text(inv, R.id.tv_todayleave_num).isEmpty());
        assertTrue(Integer.parseInt(text(inv, R.id.tv_today_num)) >= 2);
        assertTrue(Integer.parseInt(text(inv, R.id.tv_todayleave_num)) >= 1);
    }

    /** The item view of a RecyclerView at position, laid out. */
    static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? list : h.itemView;
    }

    @Test
    public void superSearchFindsByTailDigitsAndTogglesPickup() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT5001", "13955555501", "F1"}, new String[]{"YT5002", "13955555501", "F2"});
        click(main, R.id.tv_search);
        StationSearchAct search = start(StationSearchAct.class, awaitStarted(main, StationSearchAct.class));
        click(search, R.id.tv_search);
        assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) search.findViewById(R.id.rb_likemobile)).setChecked(true);
        type(search, R.id.et_keyword, "5501");
        click(search, R.id.tv_search);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.listview);
        await(() -> list.getAdapter().getItemCount() == 2);
        // an in-stock row's state button picks it up; the search then runs again
        assertTrue(item(list, 0).findViewById(R.id.tv_state).performClick());
        await(() -> server.find("stock", "num", "YT5002").getString("isget").equals("1")
                && ((TextView) item(list, 0).findViewById(R.id.tv_state)).getText().toString().endsWith("取"));
        // a picked-up row's state button puts it back in stock
        assertTrue(item(list, 0).findViewById(R.id.tv_state).performClick());
        await(() -> server.find("stock", "num", "YT5002").getString("isget").equals("0"));
    }
}
