/*
 * Signs in as station accounts and drives the shop screen, the station profile, real-name upload,
 * the station application, brand authorisation, a failing network and a parcel's trace. Each test
 * checks screen texts, toasts and rows in the server's tables. The helpers share one pattern:
 * reach a screen through a grid tile or menu, start it from the Intent it launched, and wait for
 * its data before acting. Tests that change shared state, such as the work status or the station
 * name, set it back at their end. Later tests therefore see the values they expect.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Part J: the shop (网点) and station profile, real-name and station authorisation. */
public class ShopTest extends StationBase {

    /** Signs in and opens My shop from the menu tab once its profile has loaded. */
    static MyStoreActivity store() {
        // The status field is read as loaded once its text ends in "中". Both "上班中" and "休息中" end
        // in that character, and any placeholder before loading does not.
        MainActivity main = StationTest.login();
        MyStoreActivity s = start(MyStoreActivity.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "wdmp", MyStoreActivity.class));
        // loaded: the work status reads 上班中 or 休息中
        await(() -> text(s, R.id.tv_work_status).endsWith("中"));
        return s;
    }

    static String text(Activity a, int id) {
        // The id must belong to a TextView, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the tile at pos of a MyGridLayout of the given column count and returns the Intent it started. */
    static Intent tile(Activity a, int grid, int columns, int pos, Class<?> cls) {
        // The grid holds rows as child ViewGroups. Row is pos / columns and column is pos %
        // columns, so with 3 columns pos 0 is row 0, column 0, and pos 3 is row 1, column 0.
        ViewGroup g = (ViewGroup) a.findViewById(grid);
        View cell = ((ViewGroup) g.getChildAt(pos / columns)).getChildAt(pos % columns);
        assertTrue(cell.performClick());
        // The returned Intent is handed to start so the test can run the launched screen itself.
        return awaitStarted(a, cls);
    }

    /** A new My shop screen once its profile has loaded (onResume's reload included). */
    static MyStoreActivity reopen() {
        // Started without an Intent. A non-empty address marks that the profile, including the
        // reload on resume, has arrived.
        MyStoreActivity s = start(MyStoreActivity.class);
        await(() -> !text(s, R.id.tv_card_addr).isEmpty());
        return s;
    }

    @Test
    public void theShopRestsAndWorksAndThePreviewShowsIt() {
        MyStoreActivity s = store();
        await(() -> !text(s, R.id.tv_card_addr).isEmpty());
        String before = text(s, R.id.tv_work_status);
        // other is the opposite of the current status, so the test passes from either starting
        // state.
        String other = before.equals("上班中") ? "休息中" : "上班中";
        click(s, R.id.tv_work_status);
        // The label flips at once on click, before the server answers.
        assertEquals(other, text(s, R.id.tv_work_status));
        // The request's dialog must close before reopening, or the new screen could read the old
        // status.
        await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        MyStoreActivity again = reopen();
        await(() -> text(again, R.id.tv_work_status).equals(other));
        click(again, R.id.iv_head);
        StorePreviewActivity p = start(StorePreviewActivity.class, awaitStarted(again, StorePreviewActivity.class));
        await(() -> text(p, R.id.tv_work_status).equals(other));
        // The preview must show the same address as the shop screen it was opened from.
        assertEquals(text(again, R.id.tv_card_addr), text(p, R.id.tv_card_addr));
        // Tapping again sends the status back, and the final reopen checks it equals the starting
        // value.
        click(again, R.id.tv_work_status);
        await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        MyStoreActivity back = reopen();
        await(() -> text(back, R.id.tv_work_status).equals(before));
    }

    @Test
    public void theBasicServicesChangeTheShopsAddressAndHours() {
        MyStoreActivity s = store();
        await(() -> !text(s, R.id.tv_card_addr).isEmpty());
        // Tile 0 in a 3-column grid is the first tile of the first row.
        BaseServiceActivity b = start(BaseServiceActivity.class, tile(s, R.id.mg_store, 3, 0, BaseServiceActivity.class));
        assertEquals(text(s, R.id.tv_card_addr), text(b, R.id.tv_service_address));
        // the shop's stored visit time is one of the screen's choices
        assertTrue(((android.widget.RadioButton) b.findViewById(R.id.rb_service_2)).isChecked());
        type(b, R.id.tv_service_address, "文三路100号");
        ((android.widget.RadioButton) b.findViewById(R.id.rb_service_3)).setChecked(true);
        click(b, R.id.tv_save);
        await(b::isFinishing);
        // The success toast is checked only after the screen finishes, since saving closes it.
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        MyStoreActivity again = reopen();
        await(() -> text(again, R.id.tv_card_addr).equals("文三路100号"));
        BaseServiceActivity b2 = start(BaseServiceActivity.class, tile(again, R.id.mg_store, 3, 0, BaseServiceActivity.class));
        assertEquals("文三路100号", text(b2, R.id.tv_service_address));
        // The new screen must restore both the typed address and the third option from the server.
        assertTrue(((android.widget.RadioButton) b2.findViewById(R.id.rb_service_3)).isChecked());
    }
    static String station(MainActivity main) {
        // The label carries the station name plus state text, so callers compare with startsWith
        // or the full decorated string.
        return text(main, R.id.tv_station_name);
    }

    @Test
    public void theStationProfileIsEditedAndTheStationClosedAndOpened() {
        MainActivity main = StationTest.hub();
        click(main, R.id.tv_station_name);
        Intent i = awaitStarted(main, StationInfoActivity.class);
        StationInfoActivity info = start(StationInfoActivity.class, i);
        await(() -> !text(info, R.id.et_station_name).isEmpty());
        String name = text(info, R.id.et_station_name);
        // An empty name is rejected with a toast, and the screen stays open.
        type(info, R.id.et_station_name, "");
        click(info, R.id.tv_post);
        assertEquals("门店名称不能为空！", ShadowToast.getTextOfLatestToast());
        type(info, R.id.et_station_name, name + "二店");
        click(info, R.id.tv_post);
        await(info::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        MainActivity again = StationTest.reopen(main);
        // startsWith allows for the text that follows the name in the label.
        await(() -> station(again).startsWith(name + "二店"));

        // The same Intent reopens the profile for the close and open steps.
        StationInfoActivity close = start(StationInfoActivity.class, i);
        // The toggle is on only once an open station's data has loaded. Acting earlier would
        // toggle an unloaded state.
        await(() -> ((android.widget.ToggleButton) close.findViewById(R.id.sw_tip)).isChecked());
        ((android.widget.ToggleButton) close.findViewById(R.id.sw_tip)).setChecked(false);
        // Switching the toggle off asks for confirmation, and only the OK button closes the
        // station.
        assertTrue(StationTest.dialogView(R.id.bt_del_ok).performClick());
        await(close::isFinishing);
        assertEquals("驿站已关闭", ShadowToast.getTextOfLatestToast());
        MainActivity closed = StationTest.reopen(main);
        await(() -> station(closed).startsWith("驿站功能已停用"));

        StationInfoActivity open = start(StationInfoActivity.class, i);
        await(() -> !text(open, R.id.et_station_name).isEmpty());
        ((android.widget.ToggleButton) open.findViewById(R.id.sw_tip)).setChecked(true);
        await(open::isFinishing);
        MainActivity opened = StationTest.reopen(main);
        // An open station's label is its name followed by three spaces and "＞".
        await(() -> station(opened).equals(name + "二店   ＞"));
        StationInfoActivity back = start(StationInfoActivity.class, i);
        await(() -> !text(back, R.id.et_station_name).isEmpty());
        // Restores the original name so other tests find it unchanged.
        type(back, R.id.et_station_name, name);
        click(back, R.id.tv_post);
        await(back::isFinishing);
    }

    @Test
    public void stationMessagesAreAllMarkedRead() {
        MainActivity main = StationTest.hub();
        click(main, R.id.iv_message);
        Intent i = awaitStarted(main, StationMessageAct.class);
        StationMessageAct m = start(StationMessageAct.class, i);
        android.widget.ListView lv = (android.widget.ListView) m.findViewById(R.id.listview);
        // At least two messages must be present, so marking them all read has more than one row to
        // change.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() >= 2);
        click(m, R.id.headbutton);
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        StationMessageAct again = start(StationMessageAct.class, i);
        android.widget.ListView lv2 = (android.widget.ListView) again.findViewById(R.id.listview);
        await(() -> lv2.getAdapter() != null && lv2.getAdapter().getCount() >= 2);
        // A new screen reloads from the server, and every row must then have isread "1".
        for (int n = 0; n < lv2.getAdapter().getCount(); n++) {
            assertEquals("1", ((com.zalvenor.www.bean.StationMessageBean) lv2.getAdapter().getItem(n)).getIsread());
        }
    }

    @Test
    public void theStationFaqOpensFromTheStationGrid() {
        MainActivity main = StationTest.hub();
        // Tile 11 of the station grid opens the FAQ screen.
        StationQuestionActivity q = start(StationQuestionActivity.class, StationTest.tile(main, 11, StationQuestionActivity.class));
        android.widget.ExpandableListView lv = (android.widget.ExpandableListView) q.findViewById(R.id.expandableListView);
        // More than one group must be present, and the first group must have entries.
        assertTrue(lv.getExpandableListAdapter().getGroupCount() > 1);
        assertTrue(lv.getExpandableListAdapter().getChildrenCount(0) > 0);
    }
    /** StationTest.login for another account. */
    static MainActivity login(String user) {
        // Every account used here signs in with the password "123456".
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username_login, user);
        type(login, R.id.et_psw_login, "123456");
        click(login, R.id.btn_login_log);
        // && binds tighter than ||, so the wait ends when the screen finishes or when a showing
        // AlertDialog appears. ProgressDialog is a subclass of AlertDialog, so it is excluded and
        // a loading dialog does not end the wait.
        await(() -> login.isFinishing() || org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // If a dialog stopped the login, its positive button is pressed, after which MainActivity
        // is expected to start.
        if (!login.isFinishing()) {
            ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return start(MainActivity.class, awaitStarted(login, MainActivity.class));
    }

    /** Picks a picture from the gallery for the chooser that the view opens. */
    static void pickPhoto(Activity a, int view) throws Exception {
        click(a, view);
        // The view opens a PopupWindow chooser, and its photo button starts the gallery request
        // for a result.
        android.widget.PopupWindow w = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w.getContentView().findViewById(R.id.btn_photo).performClick());
        // The started request is taken so the result can be returned against the same Intent.
        Intent pick = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult().intent;
        java.io.File f = java.io.File.createTempFile("idcard", ".png");
        // A 40 by 30 solid-colour bitmap is written as a PNG to a temp file, giving the screen a
        // real image to read.
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with the file Uri as data stands in for the gallery's answer.
        org.robolectric.Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
    }

    @Test
    public void aCourierSendsTheirIdCardForRealNameAuthentication() throws Exception {
        MainActivity main = login("13800000009");
        MyStoreActivity s = start(MyStoreActivity.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "wdmp", MyStoreActivity.class));
        // This account's shop address is known, so its value marks the profile as loaded.
        await(() -> text(s, R.id.tv_card_addr).equals("文一路9号"));
        // Tile 3 in a 3-column grid is the first tile of the second row.
        RealNameActivity r = start(RealNameActivity.class, tile(s, R.id.mg_store, 3, 3, RealNameActivity.class));
        // Checks run in order: name, then ID number, then front photo. A 17-digit number is
        // rejected and the 18-digit one passes.
        click(r, R.id.btn_confirm);
        assertEquals("请填写正确的姓名", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_name, "王小明");
        type(r, R.id.et_number, "33010619900101123");
        click(r, R.id.btn_confirm);
        assertEquals("请填写正确的身份证号", ShadowToast.getTextOfLatestToast());
        type(r, R.id.et_number, "330106199001011234");
        click(r, R.id.btn_confirm);
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());
        pickPhoto(r, R.id.ll_upAdd);
        pickPhoto(r, R.id.ll_downAdd);
        click(r, R.id.btn_confirm);
        ((android.widget.EditText) StationTest.dialogView(R.id.et_logistic)).setText("YT100200300");
        assertTrue(StationTest.dialogView(R.id.tv_post).performClick());
        await(r::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        MyStoreActivity again = reopen();
        await(() -> text(again, R.id.tv_card_addr).equals("文一路9号"));
        // The same tile as before is clicked directly, since under review it shows a dialog rather
        // than starting a screen.
        ViewGroup g = (ViewGroup) again.findViewById(R.id.mg_store);
        await(() -> g.getChildCount() > 0);
        ((ViewGroup) g.getChildAt(1)).getChildAt(0).performClick();
        await(() -> StationTest.dialogView(R.id.tv_id_card) != null);
        // The dialog names the review state and the account on a second line.
        assertEquals("实名认证审核中\nstation_service", ((TextView) StationTest.dialogView(R.id.tv_id_card)).getText().toString());
        // a withdrawal under review names the same account
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.user_yue) != null && ((TextView) main.findViewById(R.id.user_yue)).getText().length() > 0);
        WalletActivity wallet = start(WalletActivity.class, SettingsTest.entry(main, R.id.listview, 1, WalletActivity.class));
        click(wallet, R.id.wallet_cash);
        // The dialog present before opening cash is remembered, so the wait ends only on a new one
        // from CashActivity.
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        start(CashActivity.class, awaitStarted(wallet, CashActivity.class));
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before && StationTest.dialogView(R.id.tv_id_card) != null);
        assertEquals("实名认证审核中\nstation_service", ((TextView) StationTest.dialogView(R.id.tv_id_card)).getText().toString());
    }
    static long uploaded() {
        // Counts log lines under tag "OssCallback2" that start with "uploaded", one per finished
        // upload.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("OssCallback2").stream().filter(l -> l.msg.startsWith("uploaded")).count();
    }

    @Test
    public void aShopAppliesToOpenItsStationWithThreePhotos() throws Exception {
        MainActivity main = StationTest.tab(login("13800000079"));
        // This account has no station yet, so the label offers to open one.
        assertTrue(station(main).startsWith("驿站功能尚未开通"));
        click(main, R.id.tv_station_name);
        assertTrue(StationTest.dialogView(R.id.bt_ok).performClick());
        StationAuthActivity a = start(StationAuthActivity.class, awaitStarted(main, StationAuthActivity.class));
        // The application form comes pre-filled with this station name.
        assertEquals("新开驿站", text(a, R.id.et_station_name));
        // Checks run in order: contact name first, then the front photo.
        type(a, R.id.et_station_personl, "");
        click(a, R.id.tv_post);
        assertEquals("联系人姓名不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_station_personl, "赵站长");
        click(a, R.id.tv_post);
        assertEquals("门脸照不能为空！", ShadowToast.getTextOfLatestToast());
        // The upload count is taken first, so the wait can expect exactly three more, one per
        // photo, before submitting.
        long before = uploaded();
        pickPhoto(a, R.id.iv_station_front);
        pickPhoto(a, R.id.iv_station_inside);
        pickPhoto(a, R.id.iv_station_bus);
        await(() -> uploaded() == before + 3);
        click(a, R.id.tv_post);
        await(a::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        // the contact is the station's; the verified name stays the master's
        StationInfoActivity info = start(StationInfoActivity.class, awaitStarted(a, StationInfoActivity.class));
        await(() -> text(info, R.id.et_station_user).equals("赵站长"));
        // under review (state 3) the link shows instead of the form
        assertTrue(info.findViewById(R.id.tv_station_link).isShown());
        assertEquals("驿站资料审核中，联系电话 13800000079", text(info, R.id.tv_station_link));
        assertTrue(!info.findViewById(R.id.et_station_name).isShown());
        // The contact name does not replace the user's real name in the users table.
        assertEquals("钱新开", server.find("users", "name", "13800000079").getString("realname"));
        MainActivity again = StationTest.reopen(main);
        await(() -> station(again).startsWith("驿站功能审核中"));
    }
    /**
     * Returns the list position of the ShipperBean with this code. It returns -1 when the adapter
     * is missing or no row matches, and non-ShipperBean rows are skipped.
     */
    static int brand(android.widget.ListView lv, String code) {
        if (lv.getAdapter() == null) return -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof com.zalvenor.www.bean.ShipperBean && code.equals(((com.zalvenor.www.bean.ShipperBean) o).getShipper_code())) return i;
        }
        return -1;
    }

    /** Types into the form row at pos of the sign-for screen as a user does: touch, focus, text. */
    static void fill(StationOpenActivity o, int pos, String text) {
        // pos is a child index of the ListView, so the row must be laid out on screen.
        android.widget.ListView lv = (android.widget.ListView) o.findViewById(R.id.lv_fields);
        android.widget.EditText e = (android.widget.EditText) lv.getChildAt(pos).findViewById(R.id.tv_fields_value);
        // The touch, then focus, then text order matches what a user does. The row's listeners may
        // take the value only after focus.
        e.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        e.requestFocus();
        e.setText(text);
    }

    @Test
    public void theStationIsAuthorisedToSignForABrandAndGivesItUp() {
        MainActivity main = StationTest.hub();
        Intent bi = StationTest.tile(main, 0, BrandMangerActivity.class);
        BrandMangerActivity b = start(BrandMangerActivity.class, bi);
        android.widget.ListView lv = (android.widget.ListView) b.findViewById(R.id.sl_company);
        // Both brands must be listed before clicking, so positions are stable.
        await(() -> brand(lv, "YTO") >= 0 && brand(lv, "ZTO") >= 0);
        int i = brand(lv, "YTO");
        lv.performItemClick(null, i, i);
        // An unopened brand asks for confirmation before the sign-for screen starts.
        assertTrue(StationTest.dialogView(R.id.tv_ok).performClick());
        Intent oi = awaitStarted(b, StationOpenActivity.class);
        StationOpenActivity o = start(StationOpenActivity.class, oi);
        android.widget.ListView fields = (android.widget.ListView) o.findViewById(R.id.lv_fields);
        // Three fields, at least two of them laid out, so fill can reach row 1.
        await(() -> fields.getAdapter().getCount() == 3 && fields.getChildCount() >= 2);
        assertEquals("未开通", text(o, R.id.tv_shipper_state));
        // An empty station code is rejected with this toast.
        click(o, R.id.tv_ok);
        assertEquals("网点编号不能为空", ShadowToast.getTextOfLatestToast());
        fill(o, 1, "310099");
        click(o, R.id.tv_ok);
        await(o::isFinishing);
        assertEquals("开通成功", ShadowToast.getTextOfLatestToast());

        BrandMangerActivity again = start(BrandMangerActivity.class, bi);
        android.widget.ListView lv2 = (android.widget.ListView) again.findViewById(R.id.sl_company);
        // After opening, the brand's state must read "1" in a freshly loaded list.
        await(() -> brand(lv2, "YTO") >= 0 && "1".equals(((com.zalvenor.www.bean.ShipperBean) lv2.getAdapter().getItem(brand(lv2, "YTO"))).getState()));
        int j = brand(lv2, "YTO");
        // An opened brand goes straight to the sign-for screen, with no confirmation dialog.
        lv2.performItemClick(null, j, j);
        StationOpenActivity open = start(StationOpenActivity.class, awaitStarted(again, StationOpenActivity.class));
        await(() -> text(open, R.id.tv_shipper_state).equals("已开通"));
        click(open, R.id.tv_cancle);
        // Giving up authorisation needs the confirmation dialog's OK.
        assertTrue(StationTest.dialogView(R.id.bt_ok).performClick());
        await(open::isFinishing);
        assertEquals("已放弃授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBrandListAsksOnceWhenTheNetworkIsDown() throws Exception {
        MainActivity main = StationTest.hub();
        Intent bi = StationTest.tile(main, 0, BrandMangerActivity.class);
        // no network: the server's name doesn't resolve
        com.zalvenor.www.net.ExpressApi.baseUrl = "http://no-network.invalid/";
        // The dialogs already shown are counted, so only dialogs from this screen are measured.
        int shown = org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
        start(BrandMangerActivity.class, bi);
        // The wait ends when the loading dialog closes. The pause and empty wait then give any
        // further request time to appear before counting.
        await(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(1000);
        await(() -> true);
        // one request and its loading dialog, not a reload after each failure
        assertEquals(shown + 1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertEquals("网络超时，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void anUploadedParcelShowsItsLogisticsTrace() {
        MainActivity main = StationTest.hub();
        // Two parcels are stocked in, so the upload record has a day with rows to open.
        StationTest.stockIn(main, new String[]{"ZT7190000001", "13977770001", "H1"}, new String[]{"ZT7190000002", "13977770002", "H1"});
        MainActivity again = StationTest.reopen(main);
        UploadRecordActivity rec = start(UploadRecordActivity.class, StationTest.tile(again, 2, UploadRecordActivity.class));
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) rec.findViewById(R.id.id_upload_pager);
        // instantiateItem returns the fragment already held for the current page, whose view holds
        // the day list.
        androidx.fragment.app.Fragment tab = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        android.widget.ListView days = (android.widget.ListView) tab.getView().findViewById(R.id.listview);
        await(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        // The first day is expected to contain the parcels just stocked in.
        days.performItemClick(null, 0, 0);
        UploadDetailActivity detail = start(UploadDetailActivity.class, awaitStarted(rec, UploadDetailActivity.class));
        android.widget.ListView rows = (android.widget.ListView) detail.findViewById(R.id.listview);
        // A one-element array lets the lambda store the row index found.
        final int[] at = {-1};
        await(() -> {
            // The adapter is checked on every pass, since it may not exist yet, and the row for
            // the first parcel is searched by number.
            for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                if ("ZT7190000001".equals(((com.zalvenor.www.bean.UpDetailBean) rows.getAdapter().getItem(i)).getNum())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // getView builds that row's view so its trace link can be clicked without the row being on
        // screen.
        rows.getAdapter().getView(at[0], null, rows).findViewById(R.id.tv_logidetail).performClick();
        StationLogiActivity logi = start(StationLogiActivity.class, awaitStarted(detail, StationLogiActivity.class));
        android.widget.ListView trace = (android.widget.ListView) logi.findViewById(R.id.lv_logi_info);
        // The trace for this parcel must hold exactly two entries, with status "运输中".
        await(() -> trace.getAdapter() != null && trace.getAdapter().getCount() == 2);
        assertEquals("运输中", text(logi, R.id.tv_status));
    }
}
