/*
 * Shared setup and helpers for the station tests. The @Before step registers a back camera and
 * every raw sound, so screens that open the camera or play a tone can run under Robolectric. The
 * static helpers chain together: hub signs in and waits for the station tab's figures, stockIn
 * goes from the warehouse button through StationInAct and StationSendAct to the server, and reopen
 * restarts MainActivity so figures can be compared before and after. Other helpers dig views out
 * of the latest dialog or popup, lists and recycler views. They assert as they go, so a missing
 * view or a refused click fails the calling test at that step.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** What the station tests share: a signed-in station master, stock-in through the app, and view helpers. */
public abstract class StationBase extends AppTest {

    /** A back camera, and the tones the screens play (android.resource URIs of R.raw) as media the player knows. */
    @Before
    public void tones() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as facing back.
        ShadowCamera.addCameraInfo(0, back);
        // Every public field of R.raw is a resource id. Each is registered under its
        // android.resource URI with a 500 ms duration and no preparation delay, so the media
        // player can prepare it.
        for (java.lang.reflect.Field f : R.raw.class.getFields()) {
            try {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                        Uri.parse("android.resource://com.zalvenor.www/" + f.getInt(null))), new ShadowMediaPlayer.MediaInfo(500, 0));
            } catch (IllegalAccessException e) {
                // Any access failure aborts the setup as a test error.
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in and opens the station tab once its figures have loaded. */
    static MainActivity hub() {
        return tab(login());
    }

    /** Signs the seeded station master in. */
    static MainActivity login() {
        return login("13800000001");
    }

    static MainActivity login(String user) {
        // Every account signs in with the same password, and the screen reached is cast to
        // MainActivity.
        return (MainActivity) signIn(user, "123456", MainActivity.class);
    }

    /** The main screen opened again, on the station tab: its figures are loaded anew. */
    static MainActivity reopen(MainActivity main) {
        // Starting from main's own Intent gives a new instance on the same account, whose figures
        // come from a fresh load.
        return tab(start(MainActivity.class, main.getIntent()));
    }

    static MainActivity tab(MainActivity main) {
        click(main, R.id.id_tab_2);
        // Waits for MyStationFragment in the container and a non-empty first figure, so that count
        // can parse it straight away.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MyStationFragment
                && !text(main, R.id.tv_data_1).isEmpty());
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(Activity a, int id) {
        // Throws on empty or non-numeric text.
        return Integer.parseInt(text(a, id));
    }

    /** Taps the station grid's tile at pos and returns the Intent it started. */
    static Intent tile(MainActivity main, int pos, Class<?> cls) {
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.mg_station);
        await(() -> grid.getChildCount() > 0);
        // The grid is a column of rows of three cells. Position 7 is row 7/3 = 2, column 7%3 = 1.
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
        // Parcels are typed and added one at a time. After next, the notice screen must show the
        // count, such as "2条", before a template is picked and the send is confirmed in the popup.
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
        template(send);
        click(send, R.id.tv_send);
        assertTrue(dialogView(R.id.ok_btn).performClick());
        // Waiting for the toast and then for the screen to finish ensures the batch was accepted
        // before the caller reads any figure.
        awaitToast("号码提交成功");
        await(send::isFinishing);
    }

    /** Clicks the view in the tree under root that shows the text. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        assertTrue(text, v != null && v.performClick());
    }

    static View find(View v, String text) {
        // Depth-first search that returns the first TextView whose text equals the string exactly.
        // contentEquals also compares against styled text. The result is null when nothing
        // matches.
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

    /** The row view of a list at position, once the list has laid its rows out. */
    static View row(ListView list, int position) {
        // populateItems makes the list create its children. Children are indexed from the first
        // visible position, so position 5 maps to child 5 only while the list is scrolled to the
        // top.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The item view of a RecyclerView at position, laid out. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring and laying out at a fixed 1080 by 4000 makes the recycler bind its holders. If
        // the position still has no holder, the list itself is returned, so a later lookup
        // searches the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? list : h.itemView;
    }

    /** Picks a template on a notice screen as the template screen would answer. */
    static void template(Activity a) {
        click(a, R.id.soundEmpty);
        Intent tpl = awaitStarted(a, SmstplActivity.class);
        // The result is delivered straight to the notice screen, as the template screen would
        // return it, with tpl_id "1".
        shadowOf(a).receiveResult(tpl, Activity.RESULT_OK,
                new Intent().putExtra("tpl_id", "1").putExtra("tpl_content", "请尽快取件").putExtra("key", "k"));
    }

    static int notices(String mobile) {
        int n = 0;
        // Counts the server's sms_record rows whose mobiles field equals the number exactly, so a
        // record covering several numbers is not counted.
        for (com.alibaba.fastjson.JSONObject m : server.table("sms_record")) if (mobile.equals(m.getString("mobiles"))) n++;
        return n;
    }

    /** Taps the entry at index of the latest TitlePopup menu. */
    static void menu(int index) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.title_list);
        // The index is passed both as the position and as the id.
        assertTrue(items.performItemClick(null, index, index));
    }

    /** Types a number into the scan screen's manual input and confirms it. */
    static void byHand(Activity scan, String number) {
        click(scan, R.id.ib_write_input);
        ((android.widget.EditText) dialogView(R.id.et_input)).setText(number);
        assertTrue(dialogView(R.id.bt_del_ok).performClick());
    }

    /** Checks, in the grouped list of the batch screen, the parcels with these numbers. */
    static void pick(RecyclerView groups, String... nums) {
        // Only the first group of the batch screen is searched. Each number is matched against
        // tv_num and its checkbox is clicked, and a number not found fails the test with that
        // number as the message.
        RecyclerView rows = (RecyclerView) item(groups, 0).findViewById(R.id.rv_item);
        for (String num : nums) {
            boolean found = false;
            for (int i = 0; i < rows.getAdapter().getItemCount() && !found; i++) {
                View row = item(rows, i);
                if (num.equals(((TextView) row.findViewById(R.id.tv_num)).getText().toString())) {
                    row.findViewById(R.id.cb_sub).performClick();
                    found = true;
                }
            }
            assertTrue(num, found);
        }
    }

    /** Opens the detail screen of the parcel at position of the inventory list. */
    static StatisticsDetailsAct detail(MainActivity main, String num) {
        // Tile 1 is the inventory screen. Every row with that number is clicked, then the detail
        // screen must show the number.
        InventoryMangerAct inv = start(InventoryMangerAct.class, tile(main, 1, InventoryMangerAct.class));
        ListView list = (ListView) inv.findViewById(R.id.lv_track_list);
        await(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (num.equals(((StatisticsBean) list.getAdapter().getItem(i)).getNum())) list.performItemClick(null, i, i);
        }
        StatisticsDetailsAct detail = start(StatisticsDetailsAct.class, awaitStarted(inv, StatisticsDetailsAct.class));
        await(() -> text(detail, R.id.tv_shipper_num).equals(num));
        return detail;
    }

    /** A list's own adapter, without the header and footer rows a pull list adds. */
    static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        // Unwraps HeaderViewListAdapter, so that positions and counts refer to data rows only.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Opens the home tab's feature at position of its grid. */
    static Intent home(MainActivity main, int pos, Class<?> cls) {
        click(main, R.id.id_tab_0);
        await(() -> main.findViewById(R.id.home_gridview) != null);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.home_gridview);
        // The position is passed both as the position and as the id.
        grid.performItemClick(null, pos, pos);
        return awaitStarted(main, cls);
    }

    /** The list of the courier screen's page at index. */
    static ListView courierPage(CourierAct courier, int index) {
        ViewPager pager = (ViewPager) courier.findViewById(R.id.id_news_pager);
        // instantiateItem returns the page's fragment even if it is not the current page, and the
        // await then waits for its view to exist.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        await(() -> page.getView() != null);
        return (ListView) page.getView().findViewById(R.id.lv_courier);
    }
}
