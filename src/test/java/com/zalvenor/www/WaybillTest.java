/*
 * Robolectric tests that drive the e-waybill account screens, the order settings screen and the
 * scan-to-order code pages. Each test opens activities through helpers inherited from OrdersBase,
 * waits on asynchronous loads with await or loaded, and then asserts on views, toasts, dialogs,
 * started intents and the inherited server's tables. Some tests also change those tables directly;
 * anInvalidCainiaoAccountIsUnbound removes the authorisation row it added once it is done. Several
 * tests rely on the accounts zto-station and yto-station being present before they start.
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

/** E-waybill accounts, the order settings and the scan-to-order codes. */
public class WaybillTest extends OrdersBase {
    /**
     * The list is counted before anything is added, so the final check is relative: the two
     * additions must raise the size by exactly two, whatever accounts were already there.
     */
    @Test
    public void eWaybillAccountsAreAddedAndListed() {
        FaceSetAct face = faceSet();
        // no Cainiao authorisation yet: the Cainiao tab asks for it
        loaded();
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_cainiao).getVisibility());
        assertEquals(View.GONE, face.findViewById(R.id.lv_facelist).getVisibility());
        int before = internal(face).size();
        assertTrue(accounts(face).contains("中通快递/zto-station"));

        // the form's own check: a ZTO account needs its number and password
        click(face, R.id.headbutton);
        // awaitStarted returns the intent the list screen launched, and start builds the form from
        // it, so the form runs with the extras the list passed.
        EditSheetActivity edit = start(EditSheetActivity.class, awaitStarted(face, EditSheetActivity.class));
        // Typing only starts once the carrier spinner has its adapter, which is filled after the
        // form loads.
        await(() -> ((Spinner) edit.findViewById(R.id.spinner)).getAdapter() != null);
        type(edit, R.id.et_sheet_num, "ZT-9001");
        // Only the number is typed, with no password, so posting must be refused with a toast and
        // the form must stay open.
        click(edit, R.id.bt_sheet_post);
        awaitToast("请填写完整信息！");
        assertTrue(!edit.isFinishing());

        // Adds one account at carrier position 0 and one at position 1; the assertions below
        // expect them listed under the first and second carrier names.
        addAccount(face, 0, "ZT-9001", "pw1");
        addAccount(face, 1, "YT-9002", "pw2");
        // A new list screen is opened so the accounts are loaded afresh rather than read from the
        // screen already showing.
        FaceSetAct again = faceSet();
        List<String> list = internal(again);
        assertEquals(list.toString(), before + 2, list.size());
        assertTrue(list.toString(), list.contains("中通快递/ZT-9001") && list.contains("圆通速递/YT-9002"));
    }

    /**
     * Flips both switches and reopens the screen, then flips only the print-cost switch back,
     * which shows that each switch is stored on its own and the other keeps its value.
     */
    @Test
    public void orderSettingsSwitchesAreKept() {
        MainActivity main = signIn();
        SheetSettActivity sett = settings(main);
        boolean online = on(sett, R.id.sw_online), cost = on(sett, R.id.sw_print_cost);
        ((CompoundButton) sett.findViewById(R.id.sw_online)).setChecked(!online);
        loaded();
        ((CompoundButton) sett.findViewById(R.id.sw_print_cost)).setChecked(!cost);
        loaded();
        // A new SheetSettActivity reads the states again, so matching values mean the toggles were
        // kept, not just left on the old view.
        SheetSettActivity again = settings(main);
        assertEquals(!online, on(again, R.id.sw_online));
        assertEquals(!cost, on(again, R.id.sw_print_cost));
        ((CompoundButton) again.findViewById(R.id.sw_print_cost)).setChecked(cost);
        loaded();
        SheetSettActivity third = settings(main);
        assertEquals(!online, on(third, R.id.sw_online));
        assertEquals(cost, on(third, R.id.sw_print_cost));
        // The fourth settings row answers with the clearing toast; nothing else about that row is
        // checked.
        click(third, R.id.ll_set_4);
        awaitToast("清除成功！");
    }

    @Test
    public void scanToOrderCodesArePagedPerShipper() {
        MainActivity main = menu();
        CreatOrderActivity qr = start(CreatOrderActivity.class, entry(main, "qrcode", CreatOrderActivity.class));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) qr.findViewById(R.id.id_qr_pager);
        // Pages only appear once the shipper data arrives, so the test waits for at least two
        // instead of reading the count at once.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        assertTrue(titles.toString(), titles.contains("中通快递") && titles.contains("圆通速递"));
        // findList locates the code list inside the pager, and exactly one code is expected on it.
        ListView codes = findList(pager);
        await(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 1);
        // printing it without a printer connected opens the printer manager
        View row = codes.getAdapter().getView(0, null, codes);
        // performClick returns true only when a click listener is set, so this also proves the row
        // wires its print label.
        assertTrue(row.findViewById(R.id.tv_print_qr).performClick());
        // The false default makes a missing extra fail, so the printer manager must be launched
        // with direct set to true.
        assertTrue(awaitStarted(qr, PrintMangerActivity.class).getBooleanExtra("direct", false));
    }

    @Test
    public void scanToOrderScreenOutlivesARotation() {
        // An ActivityController is built here instead of using the start helper, because recreate
        // needs the controller; setup runs create, start and resume.
        org.robolectric.android.controller.ActivityController<CreatOrderActivity> qr = org.robolectric.Robolectric
                .buildActivity(CreatOrderActivity.class, entry(menu(), "qrcode", CreatOrderActivity.class)).setup();
        // Waits until the first build has its code list before recreating, so the rebuild starts
        // from fully created pages.
        await(() -> findList(qr.get().findViewById(R.id.id_qr_pager)) != null);
        // turning the phone makes the system build the code pages anew, through their empty constructor
        qr.recreate();
        // The pager is looked up again through qr.get(), since recreate gives a new activity and
        // the old pager belongs to the destroyed one.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) qr.get().findViewById(R.id.id_qr_pager);
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
    }

    /**
     * Adds two accounts at carrier position 3 and unbinds each through its edit screen, then makes
     * two existing accounts the default in turn.
     */
    @Test
    public void accountsAreMadeDefaultAndUnbound() {
        FaceSetAct face = faceSet();
        internal(face);
        addAccount(face, 3, "YD-7001", "pw7");
        addAccount(face, 3, "YD-7002", "pw8");
        for (String num : new String[]{"YD-7001", "YD-7002"}) {
            // Each pass opens a new list screen, so the account is looked up in a freshly loaded
            // list.
            FaceSetAct f = faceSet();
            internal(f);
            FaceEditAct edit = account(f, "韵达快递/" + num);
            click(edit, R.id.tv_del);
            // Clicking OK on the confirmation dialog runs the unbind; after that the edit screen
            // finishes and the toast is shown.
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
            await(edit::isFinishing);
            assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        }
        FaceSetAct f = faceSet();
        List<String> left = internal(f);
        assertTrue(left.toString(), !left.contains("韵达快递/YD-7001") && !left.contains("韵达快递/YD-7002"));

        // the default account gives new orders their shipper
        FaceEditAct yto = account(f, "圆通速递/yto-station");
        // tv_help is what makes the account the default here, and the screen finishing shows the
        // call has returned.
        click(yto, R.id.tv_help);
        await(yto::isFinishing);
        MainActivity main = menu();
        assertEquals("圆通速递", defaultShipper(main));
        FaceSetAct back = faceSet();
        internal(back);
        FaceEditAct zto = account(back, "中通快递/zto-station");
        click(zto, R.id.tv_help);
        await(zto::isFinishing);
        // The same MainActivity is asked again, so the default must be read afresh and not kept
        // from the first call.
        assertEquals("中通快递", defaultShipper(main));
    }

    @Test
    public void anInvalidCainiaoAccountIsUnbound() {
        // the station is authorised for Cainiao, and one of its Cainiao accounts has gone invalid (state 0)
        com.alibaba.fastjson.JSONObject auth = new com.alibaba.fastjson.JSONObject();
        auth.put("user", "13800000001");
        server.table("cainiao_auth").add(auth);
        // Clones the customer row with id 20 so the new account has every field the screens read,
        // then changes only its id, name, ship_type and state.
        com.alibaba.fastjson.JSONObject c = (com.alibaba.fastjson.JSONObject) server.find("customer", "id", "20").clone();
        // A new id keeps the clone from clashing with row 20 itself.
        c.put("id", server.newId());
        c.put("customer_name", "zto-cainiao");
        c.put("ship_type", "2");
        c.put("state", "0");
        server.table("customer").add(c);
        FaceSetAct f = faceSet();
        loaded();
        click(f, R.id.tv_cainiao);
        await(() -> accounts(f).contains("中通快递/zto-cainiao"));
        ListView list = (ListView) f.findViewById(R.id.lv_facelist);
        int pos = accounts(f).indexOf("中通快递/zto-cainiao");
        // performItemClick on a row built by getView fires the list's item listener, the same path
        // a tap takes.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        FaceEditAct edit = start(FaceEditAct.class, awaitStarted(f, FaceEditAct.class));
        loaded();
        // For the invalid account the button offers to unbind rather than bind, and the click
        // below relies on that.
        assertEquals("解除绑定", text(edit, R.id.bt_post));
        click(edit, R.id.bt_post);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        await(edit::isFinishing);
        assertEquals("解除成功", ShadowToast.getTextOfLatestToast());
        // Removes the authorisation row so later reads of the table no longer find it; this step
        // is skipped if an assertion fails first.
        server.table("cainiao_auth").remove(auth);
    }

    /** What a web page loading the address gets: the stand-in server's answer. */
    static String load(String address) throws Exception {
        // Opens the address with HttpURLConnection, outside the WebView, to read the body the page
        // would get; getInputStream throws for error statuses, which fails the test.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            // The body is decoded as UTF-8 because the caller parses it as JSON.
            return new String(readAll(in), "UTF-8");
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1; an empty body gives an empty
     * array.
     */
    static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    @Test
    public void theCainiaoAuthorisationIsGivenThroughTaobaoAndUnbound() throws Exception {
        FaceSetAct face = faceSet();
        loaded();
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_cainiao).getVisibility());
        // the account form's Cainiao mode asks for the Taobao authorisation; cancelled, it goes back to internal
        click(face, R.id.headbutton);
        EditSheetActivity edit = start(EditSheetActivity.class, awaitStarted(face, EditSheetActivity.class));
        await(() -> ((Spinner) edit.findViewById(R.id.spinner)).getAdapter() != null);
        Spinner mode = (Spinner) edit.findViewById(R.id.spinner1);
        // Choosing position 1 of the second spinner must open the authorisation prompt dialog.
        mode.setSelection(1);
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_win_title) != null
                && text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.tv_win_title).equals("淘宝授权"));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick());
        // Cancelling must put the mode spinner back at position 0.
        await(() -> mode.getSelectedItemPosition() == 0);
        mode.setSelection(1);
        // Waits for a dialog that is showing and has an OK button, since the cancelled dialog
        // stays the latest one until the new one appears.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick());
        Intent open = awaitStarted(edit, WebAuthTBActivity.class);
        WebAuthTBActivity auth = start(WebAuthTBActivity.class, open);
        android.webkit.WebView web = (android.webkit.WebView) auth.findViewById(R.id.webview);
        String page = open.getStringExtra("auth");
        // The WebView must load exactly the address passed in the auth extra.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // the page (Taobao's login) loads and goes on to the address the server sends it to
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
        // Fetches the page directly and takes its info field as the address the page goes on to.
        String next = com.alibaba.fastjson.JSON.parseObject(load(page)).getString("info");
        // For that address the client takes over instead, finishing the activity with a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertTrue(auth.isFinishing());
        // Robolectric does not deliver activity results on its own, so the auth screen's result is
        // handed to the form here; afterwards the mode must stay at position 1.
        shadowOf(edit).receiveResult(open, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
        assertEquals(1, mode.getSelectedItemPosition());

        // authorised: the Cainiao tab lists its accounts with the unbind button
        click(face, R.id.tv_cainiao);
        await(() -> face.findViewById(R.id.ll_bottom_cn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, face.findViewById(R.id.ll_cainiao).getVisibility());
        click(face, R.id.tv_del_auth);
        assertEquals("解除后将无法通过该账号获取单号，请谨慎操作!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_id_card)).getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_del_ok).performClick());
        awaitToast("解除成功！");
        assertEquals(View.VISIBLE, face.findViewById(R.id.ll_cainiao).getVisibility());
        // Switching to the internal tab and back reloads the Cainiao tab, which must show the
        // prompt again with no dialog left open.
        click(face, R.id.tv_neibu);
        click(face, R.id.tv_cainiao);
        await(() -> face.findViewById(R.id.ll_bottom_cn).getVisibility() == View.GONE
                && face.findViewById(R.id.ll_cainiao).getVisibility() == View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theBindButtonAddsTheBindingWhenTheFormDidNotLoad() {
        FaceSetAct f = faceSet();
        ListView list = (ListView) f.findViewById(R.id.lv_facelist);
        int pos = internal(f).indexOf("中通快递/zto-station");
        // no connection while the form opens: its fields don't come back, the button keeps its own label
        String api = com.zalvenor.www.net.ExpressApi.baseUrl;
        // Points the API at a local port with nothing listening while the form opens, so the
        // form's own load fails.
        com.zalvenor.www.net.ExpressApi.baseUrl = "http://127.0.0.1:1/";
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        FaceEditAct edit = start(FaceEditAct.class, awaitStarted(f, FaceEditAct.class));
        loaded();
        // The address is restored before posting so the bind request reaches the server; an
        // exception before this line would leave the address changed.
        com.zalvenor.www.net.ExpressApi.baseUrl = api;
        click(edit, R.id.bt_post);
        awaitToast("绑定成功");
    }

    static String text(View v, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not found.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void anAccountIsBoundAnewWithItsForm() {
        FaceSetAct face = faceSet();
        internal(face);
        addAccount(face, 3, "YD-7101", "pw1");
        FaceSetAct f = faceSet();
        internal(f);
        FaceEditAct edit = account(f, "韵达快递/YD-7101");
        // The form opens filled in with the number that is already bound.
        assertEquals("YD-7101", text(edit, R.id.et_face_1));
        type(edit, R.id.et_face_1, "YD-7102");
        type(edit, R.id.et_face_2, "pw2");
        ListView sizes = (ListView) edit.findViewById(R.id.lv_size);
        sizes.performItemClick(sizes.getAdapter().getView(1, null, sizes), 1, 1);
        // With the number changed, the button offers to add a binding.
        assertEquals("添加绑定", text(edit, R.id.bt_post));
        click(edit, R.id.bt_post);
        awaitToast("绑定成功");
        assertTrue(edit.isFinishing());
        List<String> shown = internal(faceSet());
        // Binding anew replaces the number: the new one is listed and the old one is gone.
        assertTrue(shown.toString(), shown.contains("韵达快递/YD-7102") && !shown.contains("韵达快递/YD-7101"));
        // Picking size position 1 must store attribute "2" on the new row.
        assertEquals("2", server.find("customer", "sheet_num", "YD-7102").getString("attribute"));
    }
}
