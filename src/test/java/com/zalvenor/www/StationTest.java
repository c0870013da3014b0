/*
 * Robolectric tests that drive the station tab's screens through helpers inherited from
 * StationBase, then check toasts, dialogs, list rows, the hub's figures and rows in the fake
 * server's tables. Most tests begin from hub() or a login, stock in parcels whose waybill numbers,
 * mobiles and shelf codes are not reused by other tests here, and then follow the screens the app
 * itself starts. Each follow-up screen is built from the intent caught by awaitStarted, so the
 * extras the app passes are kept. Figures are read before an action and compared as differences,
 * and any asynchronous result is polled with await or awaitToast.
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

/** The station tab: stock-in and the hub's figures, taking parcels out, search, urging, moving, upload records, settings. */
public class StationTest extends StationBase {

    /**
     * Both figures are read before any stock-in, so the final checks hold whatever earlier tests
     * left in the shared data: with today at 5, two new parcels must show 7.
     */
    @Test
    public void stockInRaisesTheHubCountsAndAWrongMobileIsRefused() {
        MainActivity main = hub();
        int today = count(main, R.id.tv_data_1), stock = count(main, R.id.tv_data_3);
        // each figure shows its caption; the tab has no 返回
        View hub = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container).getView();
        // Figures and captions are paired by index; each caption is taken as the second child
        // (index 1) of its figure's layout, so reordering those children breaks the lookup.
        int[] figures = {R.id.ll_data_1, R.id.ll_data_2, R.id.ll_data_3, R.id.ll_data_4, R.id.ll_data_5};
        String[] captions = {"今日入库", "今日出库", "近31天库存", "录单失败", "出库失败"};
        for (int k = 0; k < 5; k++) {
            TextView caption = (TextView) ((ViewGroup) hub.findViewById(figures[k])).getChildAt(1);
            assertTrue(caption.isShown());
            assertEquals(captions[k], caption.getText().toString());
        }
        assertTrue(!hub.findViewById(R.id.headimg).isShown());

        click(main, R.id.tv_warehouse);
        // The stock-in screen is built from the intent the hub really started, so any extras the
        // hub adds reach it.
        StationInAct in = start(StationInAct.class, awaitStarted(main, StationInAct.class));
        type(in, R.id.station_in_num, "YT100");
        // A seven-digit mobile is refused by the add button; the toast is asserted right after the
        // click, with no wait, so this check runs before any request.
        type(in, R.id.station_in_mobile, "1390000");
        click(in, R.id.station_in_add);
        assertEquals("请输入正确手机号码！", ShadowToast.getTextOfLatestToast());
        // Since the refused parcel was never added, the list is empty and moving on is refused as
        // well.
        click(in, R.id.station_in_next);
        assertEquals("请先录入包裹！", ShadowToast.getTextOfLatestToast());

        // Each array holds a waybill number, a mobile and a shelf code, and two parcels raise both
        // today's count and the stock count by exactly 2.
        stockIn(main, new String[]{"YT1001", "13911110001", "B1"}, new String[]{"YT1002", "13911110002", "B1"});
        // The figures are reread from a reopened main screen rather than from the one that did the
        // stock-in.
        MainActivity again = reopen(main);
        assertEquals(today + 2, count(again, R.id.tv_data_1));
        assertEquals(stock + 2, count(again, R.id.tv_data_3));
    }

    /**
     * Two separate stock-in runs on the same shelf must continue the pickup numbers (1 then 2)
     * instead of both starting again at 1.
     */
    @Test
    public void aSecondBatchOnAShelfGoesOnWithThePickupNumbers() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTZ9001", "13919190001", "Z9"});
        stockIn(main, new String[]{"YTZ9002", "13919190002", "Z9"});
        assertEquals("1", server.find("stock", "num", "YTZ9001").getString("orderid"));
        assertEquals("2", server.find("stock", "num", "YTZ9002").getString("orderid"));
    }

    @Test
    public void scanToPickUpListsTheScannedParcel() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTQ90001", "13919190003", "Q1"});
        // The scan-to-pick-up screen is opened through the home grid entry "smqj" on the first
        // tab.
        ScanCodeActivity sc = start(ScanCodeActivity.class, StatisticsTest.openGrid(main, R.id.id_tab_0, R.id.home_gridview, "smqj", ScanCodeActivity.class));
        click(sc, R.id.button_qrcode);
        Intent toScan = awaitStarted(sc, ScanOrderActivity.class);
        ScanOrderActivity scan = start(ScanOrderActivity.class, toScan);
        byHand(scan, "YTQ90001");
        // Robolectric does not hand results back between activities, so the scan screen's result
        // code and intent are passed to the caller by hand, as onActivityResult would receive
        // them.
        shadowOf(sc).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        ListView list = (ListView) sc.findViewById(R.id.lv_query_list);
        // The list fills after a request, so its size is polled rather than read at once.
        await(() -> list.getAdapter().getCount() == 1);
        assertEquals("YTQ90001", ((com.zalvenor.www.bean.PratsBean) list.getAdapter().getItem(0)).getNum());
    }

    @Test
    public void directOutTakesParcelsOutByNumberOrMobileAndAsksWhichWhenSeveralMatch() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT2001", "13922220001", "C1"}, new String[]{"YT2002", "13922220001", "C1"},
                new String[]{"YT2003", "13922220003", "C2"});
        // The outgoing figure is read after stock-in but before any parcel leaves, so the end can
        // check a rise of exactly three.
        int out = count(reopen(main), R.id.tv_data_2);

        ScanOutActivity scan = start(ScanOutActivity.class, tile(main, 4, ScanOutActivity.class));
        // An empty input is refused locally with a toast and sends nothing.
        click(scan, R.id.scan_out_submit);
        assertEquals("请输入单号、取件码或手机号！", ShadowToast.getTextOfLatestToast());
        type(scan, R.id.scan_out_input, "YT2003");
        click(scan, R.id.scan_out_submit);
        awaitToast("出库成功");
        // The same number a second time no longer matches a parcel in stock, which proves the
        // first take-out changed the server row.
        type(scan, R.id.scan_out_input, "YT2003");
        click(scan, R.id.scan_out_submit);
        awaitToast("未找到在库包裹：YT2003");
        // two parcels wait for 13922220001: the screen asks which one
        type(scan, R.id.scan_out_input, "13922220001");
        click(scan, R.id.scan_out_submit);
        // The wait ends only when the newest dialog is a showing AlertDialog with a list, so the
        // cast below cannot meet an older dialog or a plain popup.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        // Picking position 1 takes the second of the two parcels waiting for that mobile.
        assertTrue(choice.getListView().performItemClick(null, 1, 1));
        awaitToast("出库成功");
        // The toast history is reset so the next wait cannot be satisfied by the identical toast
        // from the previous take-out.
        ShadowToast.reset();
        // Only one parcel is now left for the mobile, so it goes out at once with no choice
        // dialog.
        type(scan, R.id.scan_out_input, "13922220001");
        click(scan, R.id.scan_out_submit);
        awaitToast("出库成功");
        // Three take-outs happened: YT2003, the parcel chosen from the list and the one that
        // remained.
        assertEquals(out + 3, count(reopen(main), R.id.tv_data_2));
    }

    @Test
    public void scanningOutByHandAndReturningAParcelWithAReason() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTA00001", "13912120001", "N1"}, new String[]{"YTA00002", "13912120001", "N1"});
        click(main, R.id.tv_out_stock);
        ScanOrderActivity out = start(ScanOrderActivity.class, awaitStarted(main, ScanOrderActivity.class));
        // A four-digit input is refused as an invalid waybill number before any request.
        byHand(out, "1234");
        assertEquals("提交的单号不合法！", ShadowToast.getTextOfLatestToast());
        byHand(out, "YTA00001");
        awaitToast("出库成功");
        // the same customer's other parcel is still waiting: the screen lists it
        await(() -> dialogView(R.id.tv_title) != null && "此手机号还有其它包裹未出库".equals(((TextView) dialogView(R.id.tv_title)).getText().toString()));
        // The same mobile had two parcels and one has just gone out, so the list shows exactly
        // one.
        assertEquals(1, ((ListView) dialogView(R.id.listview)).getAdapter().getCount());

        // The fifth tile opens the same scanning screen, this time for returning a parcel to the
        // sender.
        ScanOrderActivity back = start(ScanOrderActivity.class, tile(main, 5, ScanOrderActivity.class));
        byHand(back, "YTA00002");
        await(() -> dialogView(R.id.tv_ok) != null && "YTA00002".equals(((TextView) dialogView(R.id.tv_shipper_num)).getText().toString()));
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Confirming without a reason is refused, and the toast appears synchronously.
        assertTrue(window.findViewById(R.id.tv_ok).performClick());
        assertEquals("请选择异常原因", ShadowToast.getTextOfLatestToast());
        assertTrue(window.findViewById(R.id.tv_reason).performClick());
        ((ListView) dialogView(R.id.lv_reason)).performItemClick(null, 1, 1);
        assertEquals("地址错误", ((TextView) window.findViewById(R.id.tv_reason)).getText().toString());
        assertTrue(window.findViewById(R.id.tv_ok).performClick());
        awaitToast("出库成功");
        // The server row keeps the chosen reason in statenote and marks the parcel as returned
        // with isback set to "1".
        assertEquals("地址错误", server.find("stock", "num", "YTA00002").getString("statenote"));
        assertEquals("1", server.find("stock", "num", "YTA00002").getString("isback"));
    }

    @Test
    public void superSearchFindsByTailDigitsAndTogglesPickup() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT5001", "13955555501", "F1"}, new String[]{"YT5002", "13955555501", "F2"});
        click(main, R.id.tv_search);
        StationSearchAct search = start(StationSearchAct.class, awaitStarted(main, StationSearchAct.class));
        click(search, R.id.tv_search);
        // An empty keyword is refused locally before any search runs.
        assertEquals("请输入查询内容", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) search.findViewById(R.id.rb_likemobile)).setChecked(true);
        type(search, R.id.et_keyword, "5501");
        click(search, R.id.tv_search);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.listview);
        await(() -> list.getAdapter().getItemCount() == 2);
        // an in-stock row's state button picks it up; the search then runs again
        // (both parcels came in the same second, so either may be listed first)
        String num = ((TextView) item(list, 0).findViewById(R.id.tv_num)).getText().toString();
        assertTrue(item(list, 0).findViewById(R.id.tv_state).performClick());
        await(() -> server.find("stock", "num", num).getString("isget").equals("1")
                && ((TextView) item(list, 0).findViewById(R.id.tv_state)).getText().toString().endsWith("取"));
        // a picked-up row's state button puts it back in stock
        assertTrue(item(list, 0).findViewById(R.id.tv_state).performClick());
        // A second click on the top row must set the parcel back to not picked up ("0").
        await(() -> server.find("stock", "num", num).getString("isget").equals("0"));
    }

    @Test
    public void urgingCollectsInStockParcelsByNumberAndNotifiesThem() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT7001", "13977770001", "H1"}, new String[]{"YT7002", "13977770002", "H1"});
        UrgingAct urging = start(UrgingAct.class, tile(main, 7, UrgingAct.class));
        // A number that is not in stock is refused with a toast naming it.
        type(urging, R.id.et_ocr_order, "YT7999");
        click(urging, R.id.tv_sure);
        awaitToast("未找到在库包裹：YT7999");
        for (String num : new String[]{"YT7001", "YT7002"}) {
            type(urging, R.id.et_ocr_order, num);
            click(urging, R.id.tv_sure);
        }
        // Both waybills were accepted, so the running total counts two.
        await(() -> text(urging, R.id.tv_total_sun).equals("本次共录入 2 条"));
        click(urging, R.id.tv_finish);
        URgingSendAct send = start(URgingSendAct.class, awaitStarted(urging, URgingSendAct.class));
        click(send, R.id.tv_send);
        // Sending without a chosen template is refused.
        assertEquals("请选择发送短信的模板！", ShadowToast.getTextOfLatestToast());
        template(send);
        // Notices for both mobiles are counted first, so the check after sending is a rise of two,
        // one per parcel.
        int before = notices("13977770001") + notices("13977770002");
        click(send, R.id.tv_send);
        // Sending asks for confirmation, and only the confirm button submits the numbers.
        assertTrue(dialogView(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        assertEquals(before + 2, notices("13977770001") + notices("13977770002"));
    }

    @Test
    public void movingGivesParcelsNewNumbersAndAMoveCanBeUndone() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YT8001", "13988880001", "K1"}, new String[]{"YT8002", "13988880002", "K1"});
        MovePackageAct move = start(MovePackageAct.class, tile(main, 6, MovePackageAct.class));
        // The next-number field sets the pickup number the moved parcel receives: shelf K1 with 50
        // gives position K150, while the old place reads K1 plus number 1.
        type(move, R.id.et_nextid, "50");
        type(move, R.id.et_ocr_order, "YT8001");
        click(move, R.id.tv_sure);
        await(() -> text(move, R.id.tv_position).equals("K150"));
        assertEquals("编号:K11", text(move, R.id.tv_grid_num));
        // the next free number is offered for the next parcel
        assertEquals("51", text(move, R.id.et_nextid));
        // Offering 50 again collides with YT8001's new number and is refused with a toast naming
        // K150.
        type(move, R.id.et_nextid, "50");
        type(move, R.id.et_ocr_order, "YT8002");
        click(move, R.id.tv_sure);
        awaitToast("编号K150已被占用");
        type(move, R.id.et_nextid, "51");
        type(move, R.id.et_ocr_order, "YT8002");
        click(move, R.id.tv_sure);
        await(() -> text(move, R.id.tv_position).equals("K151"));
        assertEquals("本次共录入 2 条", text(move, R.id.tv_total_sun));
        // Deleting undoes only the latest move: YT8002 returns to its old number 2, while YT8001
        // keeps 50.
        click(move, R.id.tv_move_del);
        awaitToast("删除成功！");
        assertEquals("2", server.find("stock", "num", "YT8002").getString("orderid"));
        assertEquals("50", server.find("stock", "num", "YT8001").getString("orderid"));
    }

    @Test
    public void aParcelWithoutNumberFailsItsUploadAndCantBeReuploaded() {
        MainActivity main = hub();
        // The failure figure is read before stock-in, so the parcel with an empty waybill number
        // must raise it by exactly one.
        int failed = count(main, R.id.tv_data_4);
        stockIn(main, new String[]{"", "13966660001", "G1"}, new String[]{"YT6002", "13966660002", "G1"});
        MainActivity again = reopen(main);
        assertEquals(failed + 1, count(again, R.id.tv_data_4));

        click(again, R.id.ll_data_4);
        UploadRecordActivity rec = start(UploadRecordActivity.class, awaitStarted(again, UploadRecordActivity.class));
        ViewPager pager = (ViewPager) rec.findViewById(R.id.id_upload_pager);
        // Entered from the failure figure, the record screen opens on its third page (index 2).
        assertEquals(2, pager.getCurrentItem());
        // instantiateItem returns the fragment the pager adapter already holds for that page, so
        // its view is the one on screen.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // today's entry comes first and counts the stock-in failures of today
        UploadBean entry = (UploadBean) list.getAdapter().getItem(0);
        // The top entry's date must equal today's date in the same yyyy-MM-dd form.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), entry.getSdate());
        list.performItemClick(null, 0, 0);
        UploadDetailActivity detail = start(UploadDetailActivity.class, awaitStarted(rec, UploadDetailActivity.class));
        ListView rows = (ListView) detail.findViewById(R.id.listview);
        // The detail lists exactly as many rows as the count shown on the summary entry.
        await(() -> rows.getAdapter().getCount() == Integer.parseInt(entry.getCount()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_reupload).getVisibility());
        click(detail, R.id.tv_reupload);
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("缺少单号，无法上传"));
    }

    @Test
    public void aRecreatedUploadRecordKeepsTheFailedTabsPage() {
        MainActivity main = hub();
        stockIn(main, new String[]{"", "13966660003", "G3"}, new String[]{"YT6003", "13966660004", "G3"});
        MainActivity again = reopen(main);
        click(again, R.id.ll_data_4);
        // The controller is kept so the activity can be recreated and then read again through
        // c.get().
        org.robolectric.android.controller.ActivityController<UploadRecordActivity> c = org.robolectric.Robolectric
                .buildActivity(UploadRecordActivity.class, awaitStarted(again, UploadRecordActivity.class)).setup();
        // the system rebuilds the screen (a rotation): its tabs come back through the no-argument constructor
        c.recreate();
        ViewPager pager = (ViewPager) c.get().findViewById(R.id.id_upload_pager);
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, 2);
        ListView list = (ListView) tab.getView().findViewById(R.id.listview);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // After recreation, the detail screen opened from the failed page still receives flag "3".
        assertEquals("3", awaitStarted(c.get(), UploadDetailActivity.class).getStringExtra("flag"));
    }

    @Test
    public void privacySettingsChooseTheScannerAndTheEntryMode() {
        MainActivity main = hub();
        PrivacyActivity privacy = start(PrivacyActivity.class, tile(main, 9, PrivacyActivity.class));
        // The confirm button opens a settings dialog whose default scanner is the ordinary phone.
        click(privacy, R.id.tv_ok);
        View settings = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("普通手机", ((TextView) settings.findViewById(R.id.tv_order)).getText().toString());
        assertTrue(settings.findViewById(R.id.ll_order_type).performClick());
        // Each choice list opens as a popup window, fetched as the newest popup of the
        // application.
        View types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // btn_2 is the second option in each popup; the dialog's label changes right away.
        assertTrue(types.findViewById(R.id.btn_2).performClick());
        assertEquals("PDA把枪", ((TextView) settings.findViewById(R.id.tv_order)).getText().toString());
        assertTrue(settings.findViewById(R.id.ll_phone_type).performClick());
        types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(types.findViewById(R.id.btn_2).performClick());
        assertEquals("语音输入", ((TextView) settings.findViewById(R.id.tv_phone)).getText().toString());
        // Both choices are saved at once: "mode" holds "2" and "mode_camer" holds "0".
        assertEquals("2", com.zalvenor.www.util.PreferenceUtils.getString2("mode", ""));
        assertEquals("0", com.zalvenor.www.util.PreferenceUtils.getString2("mode_camer", ""));
    }

    @Test
    public void aStationNotOpenedYetSendsTheMasterToOpenItInsteadOfStockingIn() {
        // This account's station is not opened, which the station name shows once the tab loads.
        MainActivity main = login("13800000079");
        click(main, R.id.id_tab_2);
        await(() -> text(main, R.id.tv_station_name).startsWith("驿站功能尚未开通"));
        assertEquals("0", text(main, R.id.tv_data_1));
        // Cleared first so that next(main) only sees an activity started by the click below.
        shadowOf(main).clearNextStartedActivities();
        click(main, R.id.tv_warehouse);
        // no stock-in screen: a popup offers to open the station
        assertEquals(null, next(main));
        assertEquals("驿站功能尚未开通，是否立即开通？", ((TextView) dialogView(R.id.tv_id_card)).getText().toString());
        assertTrue(dialogView(R.id.bt_ok).performClick());
        Intent open = awaitStarted(main, StationAuthActivity.class);
        // The open-station screen is started with the extra name set to a new-station title.
        assertEquals("新开驿站", open.getStringExtra("name"));
    }

    @Test
    public void aStationPhotoThatFailedToUploadIsAskedForAgain() throws Exception {
        MainActivity main = login("13800000079");
        click(main, R.id.id_tab_2);
        await(() -> text(main, R.id.tv_station_name).startsWith("驿站功能尚未开通"));
        click(main, R.id.tv_warehouse);
        assertTrue(dialogView(R.id.bt_ok).performClick());
        StationAuthActivity a = start(StationAuthActivity.class, awaitStarted(main, StationAuthActivity.class));
        type(a, R.id.et_station_personl, "赵站长");
        // no connection while the door photo goes up
        String api = com.zalvenor.www.net.ExpressApi.baseUrl;
        // The API base address is pointed at the local loopback address so the door-photo upload
        // cannot reach the server.
        com.zalvenor.www.net.ExpressApi.baseUrl = "http://127.0.0.1:1/";
        ShopTest.pickPhoto(a, R.id.iv_station_front);
        awaitToast("图片上传失败");
        // The address is a shared static field, so it is restored before the other photos and for
        // the tests that follow.
        com.zalvenor.www.net.ExpressApi.baseUrl = api;
        ShopTest.pickPhoto(a, R.id.iv_station_inside);
        ShopTest.pickPhoto(a, R.id.iv_station_bus);
        click(a, R.id.tv_post);
        // The door photo never uploaded, so submitting reports it as empty even though a photo was
        // picked.
        assertEquals("门脸照不能为空！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCourierWithoutRealNameIsSentFromTheStationIntroductionToRealNameAuthentication() {
        // This account has no real-name record; tapping the station name and confirming leads to
        // the station introduction.
        MainActivity main = tab(login("13800000009"));
        click(main, R.id.tv_station_name);
        assertTrue(dialogView(R.id.bt_ok).performClick());
        StationIntroduceAct intro = start(StationIntroduceAct.class, awaitStarted(main, StationIntroduceAct.class));
        click(intro, R.id.tv_open);
        await(() -> dialogView(R.id.tv_id_card) != null);
        assertEquals("开通驿站需要实名认证，\n立即实名！", ((TextView) dialogView(R.id.tv_id_card)).getText().toString());
        assertTrue(dialogView(R.id.bt_ok).performClick());
        awaitStarted(intro, RealNameActivity.class);
        // Leaving for real-name authentication also finishes the introduction screen.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aWaybillAlreadyInStockIsNotStockedInTwice() {
        MainActivity main = hub();
        stockIn(main, new String[]{"YTM0001", "13922220901", "X1"});
        // Today's count is taken after the first stock-in, so a refused second attempt must leave
        // it unchanged.
        int today = count(reopen(main), R.id.tv_data_1);
        click(main, R.id.tv_warehouse);
        StationInAct in = start(StationInAct.class, awaitStarted(main, StationInAct.class));
        type(in, R.id.station_in_num, "YTM0001");
        type(in, R.id.station_in_mobile, "13922220901");
        click(in, R.id.station_in_add);
        click(in, R.id.station_in_next);
        StationSendAct send = start(StationSendAct.class, awaitStarted(in, StationSendAct.class));
        template(send);
        click(send, R.id.tv_send);
        assertTrue(dialogView(R.id.ok_btn).performClick());
        // The server refuses the waybill already in stock, and the toast says so.
        awaitToast("号码提交成功,请勿重复提交");
        // the refused number stays on the phone until the master deletes it
        assertEquals("1条", text(send, R.id.tv_total));
        // The header button deletes the refused number from the phone after confirmation, bringing
        // the total to zero.
        click(send, R.id.headbutton);
        assertTrue(dialogView(R.id.bt_ok).performClick());
        assertEquals("0 条", text(send, R.id.tv_total));
        // the deleted number is neither counted nor billed when sending again
        click(send, R.id.tv_send);
        // The summary dialog counts and bills zero numbers, since the deleted one is gone.
        assertTrue(((TextView) dialogView(R.id.result)).getText().toString().startsWith("共有 0 个号码需要发送，按 0 条计费"));
        assertEquals(today, count(reopen(main), R.id.tv_data_1));
        int copies = 0;
        // The server's stock table is scanned, and exactly one row may carry this waybill number.
        for (com.alibaba.fastjson.JSONObject p : server.table("stock")) if ("YTM0001".equals(p.getString("num"))) copies++;
        assertEquals(1, copies);
    }
}
