/*
 * Drives the blacklist screens through the UI against the local server. A test reaches the list
 * from the Mine tab, adds numbers, searches, edits a note and deletes a row. Another checks that
 * the SMS number entry refuses a blacklisted number only while the blacklist toggle is on. Helpers
 * such as prepare, login, list, text, popup and smsScreen come from NoticeTest through the static
 * import, and what the list shows is compared with the server's rows.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zalvenor.www.NoticeTest.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.zalvenor.www.fragment.MineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The blacklist, and how the number entry keeps to it. */
public class BlacklistTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    /** Mine tab, software settings, blacklist. */
    static BlackActivity blacklist() {
        MainActivity main = login();
        click(main, R.id.id_tab_4);
        // Both the fragment swap and the inflated list must be in place before the list is tapped.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MineFragment
                && main.findViewById(R.id.listview2) != null);
        ListView mine = main.findViewById(R.id.listview2);
        // The row view is built from the adapter because the list may not have laid out its
        // children yet; position 1 is the software settings entry.
        mine.performItemClick(mine.getAdapter().getView(1, null, mine), 1, 1);
        SetsActivity sets = start(SetsActivity.class, awaitStarted(main, SetsActivity.class));
        ListView menu = sets.findViewById(R.id.listview);
        // Position 0 of the settings menu opens the blacklist.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        return start(BlackActivity.class, awaitStarted(sets, BlackActivity.class));
    }

    static void add(BlackActivity black, String num, String note) {
        click(black, R.id.ll_add_black);
        BlackaddActivity add = start(BlackaddActivity.class, awaitStarted(black, BlackaddActivity.class));
        type(add, R.id.mobile, num);
        type(add, R.id.note, note);
        click(add, R.id.btn_sure);
        await(add::isFinishing);
    }

    /** The row of the list showing the number. */
    static View row(ListView lv, String num) {
        // Rows are built through getView instead of read from the list's children, so rows that
        // are off screen are found too; the method throws when no row matches.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (num.equals(((android.widget.TextView) v.findViewById(R.id.item_mobile)).getText().toString())) return v;
        }
        throw new AssertionError("no row " + num);
    }

    @Test
    public void numbersAreAddedSearchedEditedAndDeleted() {
        BlackActivity black = blacklist();
        ListView lv = list(black, R.id.listview);
        // The expected count comes from the seeded server rows owned by the signed-in account, so
        // it follows whatever the seed holds.
        int n = (int) server.table("blacklist").stream().filter(b -> "13800000001".equals(b.getString("user"))).count();
        await(() -> lv.getAdapter().getCount() == n);

        click(black, R.id.ll_add_black);
        BlackaddActivity shortNum = start(BlackaddActivity.class, awaitStarted(black, BlackaddActivity.class));
        // A seven-digit number is refused on the spot with a toast, and the add screen stays open.
        type(shortNum, R.id.mobile, "1390000");
        click(shortNum, R.id.btn_sure);
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(!shortNum.isFinishing());

        add(black, "13900000001", "拒收");
        add(black, "13900000002", "投诉");
        // A new blacklist screen built from the same Intent reloads the list, so both additions
        // must appear, giving n + 2 rows.
        BlackActivity again = start(BlackActivity.class, black.getIntent());
        ListView lv2 = list(again, R.id.listview);
        await(() -> lv2.getAdapter().getCount() == n + 2);

        type(again, R.id.et_num, "13900000001");
        // With the number typed in, this button narrows the list to the one matching row.
        click(again, R.id.btn_cancel);
        await(() -> lv2.getAdapter().getCount() == 1);

        row(lv2, "13900000001").findViewById(R.id.editbutton).performClick();
        BlackeditActivity edit = start(BlackeditActivity.class, awaitStarted(again, BlackeditActivity.class));
        type(edit, R.id.note, "多次拒收");
        click(edit, R.id.btn_sure);
        await(edit::isFinishing);
        // The edited note is checked on the server's row, not only on the screen.
        assertEquals("多次拒收", server.find("blacklist", "num", "13900000001").getString("note"));

        // btn_clear brings back the full list of n + 2 rows.
        click(again, R.id.btn_clear);
        await(() -> lv2.getAdapter().getCount() == n + 2);
        row(lv2, "13900000002").findViewById(R.id.delbutton).performClick();
        // Delete asks for confirmation in a popup; the popup's confirm button removes the row both
        // from the list and from the server.
        popup(R.id.bt_del_ok).findViewById(R.id.bt_del_ok).performClick();
        await(() -> lv2.getAdapter().getCount() == n + 1);
        assertEquals(null, server.find("blacklist", "num", "13900000002"));
    }

    @Test
    public void theNumberEntryRefusesBlacklistedNumbersWhileTheFilterIsOn() {
        SmsActivity sms = smsScreen();
        type(sms, R.id.addmobile, "13900000000");
        // With the filter on, the number, which is expected to be on the seeded blacklist, is
        // flagged in addmobilebig and nothing enters the list.
        assertTrue(text(sms, R.id.addmobilebig).endsWith("黑名单无法录入！"));
        assertEquals(0, list(sms, R.id.listView).getAdapter().getCount());

        // A blacklist screen built from an empty Intent is enough to flip the toggle; switching it
        // off lifts the filter.
        BlackActivity black = start(BlackActivity.class, new Intent());
        ((ToggleButton) black.findViewById(R.id.sw_tip_black)).setChecked(false);
        // A new SMS screen built from the same Intent picks up the changed setting, so the same
        // number now enters the list.
        SmsActivity unfiltered = start(SmsActivity.class, sms.getIntent());
        type(unfiltered, R.id.addmobile, "13900000000");
        assertEquals(1, list(unfiltered, R.id.listView).getAdapter().getCount());
    }
}
