package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;

/** Part F: printing, stamps and pick-up codes, from the app's start. */
public class PrintingTest extends AppTest {

    /** Taps the entry with the label in the station tab's grid (live once the station has loaded). */
    static Intent stationItem(MainActivity main, String label, Class<?> cls) {
        click(main, R.id.id_tab_2);
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        final Intent[] seen = new Intent[1];
        await(() -> {
            View grid = f.getView().findViewById(R.id.mg_station);
            View t = StatisticsTest.find(grid, label);
            if (t == null) return false;
            while (t.getParent().getParent() != grid) t = (View) t.getParent();
            t.performClick();
            for (Intent i; (i = next(main)) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) seen[0] = i;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    @Test
    public void pickupCodeHelpCopiesTheAddress() {
        MainActivity main = StatisticsTest.newStation();
        PrintGetCodeActivity a = start(PrintGetCodeActivity.class, stationItem(main, "打印取件码", PrintGetCodeActivity.class));
        assertEquals("打印取货码", StatisticsTest.text(a, R.id.headtext));
        assertTrue(a.findViewById(R.id.textView39).performLongClick());
        awaitToast("复制成功！");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pickup.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void stampMenuOpensPrintAndScan() {
        MainActivity main = StatisticsTest.newStation();
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_print);
        awaitStarted(s, StampPrintAct.class);
        click(s, R.id.ll_stamp_scan);
        awaitStarted(s, StampScanAct.class);
    }

    @Test
    public void stampPrintChecksTheCountAndAsksForAPrinter() {
        MainActivity main = StatisticsTest.newStation();
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_print);
        StampPrintAct p = start(StampPrintAct.class, awaitStarted(s, StampPrintAct.class));
        click(p, R.id.tv_stamp_print);
        awaitToast("请输入打印数量！");
        type(p, R.id.et_stamp_num, "21");
        click(p, R.id.tv_stamp_print);
        awaitToast("单次打印上限为20张！");
        // no printer connected: on to the printer manager, to connect one and print at once
        type(p, R.id.et_stamp_num, "2");
        click(p, R.id.tv_stamp_print);
        assertTrue(awaitStarted(p, PrintMangerActivity.class).getBooleanExtra("direct", false));
    }
}
