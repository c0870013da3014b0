/*
 * Static steps shared by the order tests, which drive the app under Robolectric from sign-in
 * through the menu, order list, create form, settings, search, tracking and freight templates.
 * Each step taps real views, then polls with await until the asynchronous load it triggered shows
 * up on screen, so a later step can rely on finished data. Steps chain: menu leads to entry, entry
 * to orderList, and orderList to create, details or sheet, each passing on the screen it reached.
 * Popups and load progress are read through ShadowDialog's latest dialog, so every step works on
 * whichever dialog was opened most recently.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The steps the order tests share, from the app's start on. */
public abstract class OrdersBase extends AppTest {
    static MainActivity menu() {
        return menu(signIn());
    }

    static MainActivity menu(MainActivity main) {
        // Switching to the menu tab is not enough on its own; the wait below also needs the total
        // label filled, which marks the menu data as loaded.
        click(main, R.id.id_tab_1);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MenuFragment
                && !text(main, R.id.tv_total).isEmpty());
        return main;
    }

    /** Taps the menu grid's entry with the code and returns the Intent it started. */
    static Intent entry(MainActivity main, String code, Class<?> cls) {
        MenuFragment f = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        int pos = 0;
        while (!f.items.get(pos).getCode().equals(code)) pos++;
        // No row view is passed; the position doubles as the item id.
        grid.performItemClick(null, pos, pos);
        return awaitStarted(main, cls);
    }

    static String text(Activity a, int id) {
        // EditText extends TextView, so this also reads input fields.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The menu's counter as a number. */
    static int counter(MainActivity main, int id) {
        // Throws NumberFormatException while the label is still empty or shows anything other than
        // digits.
        return Integer.parseInt(text(main, id));
    }

    /** Fills one side of the create form through its intelligent input popup. */
    static void intell(Activity a, int writ, String text, int filled) {
        click(a, writ);
        // The click just made is what opened this dialog, so the latest dialog is the input popup.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        // performClick returns true only when the confirm button has a click listener, so this
        // fails if the popup lacks one.
        assertTrue(d.findViewById(R.id.bt_del_ok).performClick());
        // The popup splits the raw text into the form's fields, so the named field filling up
        // marks the parse as done.
        await(() -> ((EditText) a.findViewById(filled)).getText().length() > 0);
    }

    /** The orders that the order list shows, as "receiver/shipper/state". */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Header and footer rows of the list are not OrderBeans and are skipped.
            if (o instanceof OrderBean) {
                OrderBean b = (OrderBean) o;
                out.add(b.getReceive_name() + "/" + b.getShipper_name() + "/" + b.getState());
            }
        }
        return out;
    }

    static Object adapter(Activity a) {
        // The list carries headers, so its adapter is a HeaderViewListAdapter; the inner adapter
        // is the one the screen replaces for each new page.
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.lv_order)).getAdapter()).getWrappedAdapter();
    }

    /**
     * Waits until the order list shows what the check wants: a list opened on another tab may still
     * get the answer for the tab it opened on.
     */
    static void shows(MyOrderActivity orders, Predicate<List<String>> check) {
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        // Polls the whole visible list each time, so a stale answer from the previous tab fails
        // the check until the right one replaces it.
        await(() -> check.test(shown(list)));
    }

    /** Taps the list's tab (a radio button) and waits for the new first page (a new adapter). */
    static void tab(Activity a, int tab) {
        Object before = adapter(a);
        ((RadioButton) a.findViewById(tab)).performClick();
        // Compares by identity, so only a freshly installed adapter counts as the new page, not
        // the same adapter refilled.
        await(() -> adapter(a) != before);
    }

    /** Opens the order list from the menu on the tab once its orders have loaded. */
    static MyOrderActivity orderList(MainActivity main, int tab) {
        MyOrderActivity orders = start(MyOrderActivity.class, entry(main, "dzmd", MyOrderActivity.class));
        // Tapping a tab that is already checked installs no new adapter, so tab() would wait
        // forever. The code therefore switches away first. Opening on rb_cale_top_right detours
        // through rb_cale_top_middle; any other tab detours through rb_cale_top_right.
        if (((RadioButton) orders.findViewById(tab)).isChecked()) {
            tab(orders, tab == R.id.rb_cale_top_right ? R.id.rb_cale_top_middle : R.id.rb_cale_top_right);
        }
        tab(orders, tab);
        return orders;
    }

    /** Creates an order through the create screen that the order list opens; returns the detail screen's Intent. */
    static Intent create(MyOrderActivity orders, String sender, String receiver, String weight) {
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        // The shipper label fills asynchronously, and the sender and receiver are filled only
        // after it has loaded.
        await(() -> text(a, R.id.tv_logi_nor).length() > 0);
        intell(a, R.id.tv_send_writ, sender, R.id.et_send_name);
        intell(a, R.id.tv_recive_writ, receiver, R.id.et_recive_name);
        type(a, R.id.tv_goods_weight, weight);
        // Post is enabled only once sender, receiver and weight are accepted.
        assertTrue(a.findViewById(R.id.bt_post).isEnabled());
        click(a, R.id.bt_post);
        Intent detail = awaitStarted(a, OrderDetailsActivity.class);
        // A successful post closes the create screen as it opens the details.
        assertTrue(a.isFinishing());
        return detail;
    }

    /** The create form from the order list, its sender filled in, once its shipper (中通快递, the default) has loaded. */
    static AloneCreatActivity createForm(MainActivity main) {
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        // Waits for the default shipper text, not just any text, so the form starts from the
        // default account.
        await(() -> text(a, R.id.tv_logi_nor).equals("中通快递"));
        intell(a, R.id.tv_send_writ, "王五13900000011浙江省杭州市西湖区文三路1号", R.id.et_send_name);
        return a;
    }

    /** The order and waybill settings, from the "mine" tab's list, once they have loaded. */
    static SheetSettActivity settings(MainActivity main) {
        click(main, R.id.id_tab_4);
        ListView mine = (ListView) main.findViewById(R.id.listview);
        // The tap below is on position 3, so the adapter needs more than three rows first.
        await(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 3);
        mine.performItemClick(mine.getAdapter().getView(3, null, mine), 3, 3);
        SheetSettActivity sett = start(SheetSettActivity.class, awaitStarted(main, SheetSettActivity.class));
        // The settings screen shows a progress dialog while loading; this waits for it to close.
        loaded();
        return sett;
    }

    /** The e-waybill settings screen, reached from the order and waybill settings. */
    static FaceSetAct faceSet() {
        // Starts from a fresh sign-in rather than taking a MainActivity.
        SheetSettActivity sett = settings(signIn());
        click(sett, R.id.ll_set_1);
        return start(FaceSetAct.class, awaitStarted(sett, FaceSetAct.class));
    }

    /** The accounts FaceSetAct lists, as "shipper/account". */
    static List<String> accounts(FaceSetAct face) {
        ListView list = (ListView) face.findViewById(R.id.lv_facelist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item is cast to SheeetDataBean, so the list must hold nothing else, headers
            // included.
            SheeetDataBean b = (SheeetDataBean) list.getAdapter().getItem(i);
            out.add(b.getShipper_name() + "/" + b.getCustomer_name());
        }
        return out;
    }

    /** Shows the internal accounts and waits for them. */
    static List<String> internal(FaceSetAct face) {
        // The first wait lets the initial list load finish; the second waits for the load the tab
        // click starts.
        loaded();
        click(face, R.id.tv_neibu);
        loaded();
        return accounts(face);
    }

    static void loaded() {
        // Polls whichever dialog was shown most recently, so a dialog must have been shown before
        // the call; a load that shows no dialog is not waited for.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Adds an internal account through the title button's form. */
    static void addAccount(FaceSetAct face, int shipper, String num, String password) {
        click(face, R.id.headbutton);
        EditSheetActivity edit = start(EditSheetActivity.class, awaitStarted(face, EditSheetActivity.class));
        Spinner spinner = (Spinner) edit.findViewById(R.id.spinner);
        await(() -> spinner.getAdapter() != null);
        // The shipper argument is a spinner position, not a shipper name.
        spinner.setSelection(shipper);
        await(() -> true);
        type(edit, R.id.et_sheet_num, num);
        type(edit, R.id.et_sheet_pasw, password);
        click(edit, R.id.bt_sheet_post);
        // The form closes itself once the account is saved, so finishing marks the save as done.
        await(edit::isFinishing);
    }

    /** Opens the details of the listed order whose receiver is the name. */
    static OrderDetailsActivity details(MyOrderActivity orders, String receiver) {
        ListView list = (ListView) orders.findViewById(R.id.lv_order);
        int pos = 0;
        // Skips header rows and stops at the first order with that receiver.
        while (!(list.getAdapter().getItem(pos) instanceof OrderBean
                && ((OrderBean) list.getAdapter().getItem(pos)).getReceive_name().equals(receiver))) pos++;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // The detail screen loads its order after starting; the overload below waits for the
        // receiver name to appear.
        return shown(start(OrderDetailsActivity.class, awaitStarted(orders, OrderDetailsActivity.class)));
    }

    /** The detail screen once its order has loaded. */
    static OrderDetailsActivity shown(OrderDetailsActivity d) {
        // Returns the same activity so calls can chain.
        await(() -> text(d, R.id.tv_det_rec_name).length() > 0);
        return d;
    }

    /** The list position of the order with the receiver, headers counted. */
    static int row(ListView list, String receiver) {
        for (int pos = 0; pos < list.getAdapter().getCount(); pos++) {
            Object o = list.getAdapter().getItem(pos);
            if (o instanceof OrderBean && ((OrderBean) o).getReceive_name().equals(receiver)) return pos;
        }
        // Fails the test with the missing receiver's name instead of returning an invalid
        // position.
        throw new AssertionError(receiver + " not listed");
    }

    /** Long-presses the order's row and picks the action sheet's entry. */
    static void sheet(MyOrderActivity orders, String receiver, String entry) {
        sheet((ListView) orders.findViewById(R.id.lv_order), receiver, entry);
    }

    /** Long-presses the receiver's row of a list of orders and picks the action sheet's entry. */
    static void sheet(ListView list, String receiver, String entry) {
        int pos = row(list, receiver);
        // Calls the long-click listener directly with a freshly built row view, the same way a
        // long press on that row would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
        // The action sheet's layout is set as the dialog's content, so its root is the first child
        // of the content frame, and the entries sit in the root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup items = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every entry must be a TextView; the first one whose text matches is clicked.
            if (((TextView) items.getChildAt(i)).getText().toString().equals(entry)) {
                assertTrue(items.getChildAt(i).performClick());
                return;
            }
        }
        // Reports the entry text that no row of the sheet offered.
        throw new AssertionError(entry);
    }

    static ListView findList(View v) {
        // Depth-first in child order: returns the view itself if it is a list, otherwise the first
        // list found among its descendants, or null when there is none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Searches and answers the receivers found, or null when the screen shows its empty note. */
    static List<String> search(OrderSearchActivity a, String text) {
        type(a, R.id.et_search_content, text);
        click(a, R.id.tv_search);
        loaded();
        // Returning null, not an empty list, lets a test tell the empty note apart from a list
        // that happens to be empty.
        if (a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE) return null;
        ListView list = (ListView) a.findViewById(R.id.lv_search_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Header rows are skipped; only order rows contribute receivers.
            if (o instanceof OrderBean) out.add(((OrderBean) o).getReceive_name());
        }
        return out;
    }

    /** The receivers that the track list shows, once it has answered. */
    static List<String> tracked(TrackListAct a) {
        ListView list = (ListView) a.findViewById(R.id.lv_track_list);
        loaded();
        List<String> out = new ArrayList<>();
        // Every item is cast to TrackBean with no header filter, so the list must hold only
        // tracks.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((TrackBean) list.getAdapter().getItem(i)).getReceive_name());
        return out;
    }

    /** The freight template overview, from the send tab's "my shop" and its second tile. */
    static FreightMouldActivity freight(MainActivity main) {
        MyStoreActivity store = start(MyStoreActivity.class, entry(main, "wdmp", MyStoreActivity.class));
        ViewGroup grid = (ViewGroup) store.findViewById(R.id.mg_store);
        // the tiles answer clicks once the shop's profile has loaded
        await(() -> ((TextView) store.findViewById(R.id.tv_work_status)).getText().toString().endsWith("中"));
        // The grid's first child is a row of tiles; its second child is the template tile.
        assertTrue(((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick());
        FreightMouldActivity f = start(FreightMouldActivity.class, awaitStarted(store, FreightMouldActivity.class));
        loaded();
        return f;
    }

    /** The overview's row of the shipper. */
    static View shipperRow(FreightMouldActivity f, String shipper) {
        ListView list = (ListView) f.findViewById(R.id.lv_mould);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_logi)).getText().toString().equals(shipper)) return row;
        }
        throw new AssertionError(shipper);
    }

    /** Binds the named freight template to the shipper through the template list. */
    static void bind(FreightMouldActivity f, String shipper, String template) {
        assertTrue(shipperRow(f, shipper).findViewById(R.id.ll_module).performClick());
        MouldListActivity moulds = start(MouldListActivity.class, awaitStarted(f, MouldListActivity.class));
        ListView list = (ListView) moulds.findViewById(R.id.mould_list);
        // Waits until at least two templates are listed before scanning them.
        await(() -> list.getAdapter().getCount() >= 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tv_price_name)).getText().toString().equals(template)) {
                ((CompoundButton) row.findViewById(R.id.cb_name)).setChecked(true);
            }
        }
        // The list screen finishes by itself after the check, which completes the binding.
        await(moulds::isFinishing);
    }

    /** Fills the batch's row through the receiver screen and hands its answer back. */
    static void receiver(BatchCreatActivity batch, int row, String text) {
        ListView rows = (ListView) batch.findViewById(R.id.lv_rlist);
        // Each batch row opens the receiver screen for that row.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Intent open = awaitStarted(batch, BeatchReceviActivity.class);
        BeatchReceviActivity r = start(BeatchReceviActivity.class, open);
        intell(r, R.id.tv_recive_writ, text, R.id.et_recive_name);
        type(r, R.id.tv_goods_weight, "1");
        click(r, R.id.bt_post);
        assertTrue(r.isFinishing());
        // Robolectric does not carry a finished screen's result back by itself, so the receiver
        // screen's result is delivered to the batch screen under request code 101, paired with the
        // Intent that opened it.
        shadowOf(batch).receiveResult(open, 101, shadowOf(r).getResultIntent());
    }

    static boolean on(Activity a, int id) {
        // Reads a checkbox or switch state by id; the view must be a CompoundButton.
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    /** Adds a freight template through the overview's title button, every province at the prices. */
    static void addTemplate(FreightMouldActivity f, String name, String first, String second) {
        click(f, R.id.headbutton);
        EditMouldActivity edit = start(EditMouldActivity.class, awaitStarted(f, EditMouldActivity.class));
        ListView rows = (ListView) edit.findViewById(R.id.lv_edit_list);
        // The edit list fills asynchronously; waiting for all 31 rows ensures the loop below fills
        // every province.
        await(() -> rows.getAdapter().getCount() == 31);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            ((EditText) row.findViewById(R.id.et_prive_1)).setText(first);
            ((EditText) row.findViewById(R.id.et_prive_2)).setText(second);
        }
        // On the edit screen the title button asks for the template name in a dialog instead of
        // saving directly.
        click(edit, R.id.headbutton);
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.et_mould_name)).setText(name);
        assertTrue(named.findViewById(R.id.bt_del_ok).performClick());
        // The screen finishes only after the named template is saved.
        await(edit::isFinishing);
    }

    /** Opens the listed account "shipper/account" of the internal tab, once its form has loaded. */
    static FaceEditAct account(FaceSetAct face, String label) {
        ListView list = (ListView) face.findViewById(R.id.lv_facelist);
        // accounts() reads the same adapter in order, so the label's index is also the row's
        // adapter position.
        int pos = accounts(face).indexOf(label);
        assertTrue(label, pos >= 0);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        FaceEditAct edit = start(FaceEditAct.class, awaitStarted(face, FaceEditAct.class));
        // The help label gets its text once the account form has loaded.
        await(() -> text(edit, R.id.tv_help).equals("设为默认"));
        return edit;
    }

    /** The shipper the create form starts with: the default account's. */
    static String defaultShipper(MainActivity main) {
        // Always opens on the left tab; the create screen is left open after its label is read.
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        await(() -> text(a, R.id.tv_logi_nor).length() > 0);
        // The first label text is taken as the default shipper's name.
        return text(a, R.id.tv_logi_nor);
    }

    static List<String> places(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("")));
        return out;
    }

    /** The express query, from the first tab's grid. */
    static QueryExpressActivity query(MainActivity main) {
        return start(QueryExpressActivity.class, home(main, "kdcx", QueryExpressActivity.class));
    }

    /** Taps the first tab's grid entry with the code and returns the Intent it started. */
    static Intent home(MainActivity main, String code, Class<?> cls) {
        click(main, R.id.id_tab_0);
        GridView grid = (GridView) main.findViewById(R.id.home_gridview);
        // The home grid fills asynchronously after the tab switch; the scan below needs a
        // populated adapter.
        await(() -> grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int pos = 0;
        while (!((DgvItem) grid.getAdapter().getItem(pos)).getCode().equals(code)) pos++;
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        return awaitStarted(main, cls);
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // Each item is read as a map; an item with no name entry shows up as the text "null",
        // because String.valueOf turns null into that word.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(String.valueOf(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name")));
        return out;
    }
}
