package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalvenor.www.fragment.MyStationFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Part C: the station hub and stock-in. */
public class StationTest extends AppTest {

    /** Signs in and opens the station tab once its figures have loaded. */
    static MainActivity hub() {
        return tab(signIn());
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
}
