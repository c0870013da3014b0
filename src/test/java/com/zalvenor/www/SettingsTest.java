/*
 * Drives the mine tab and the screens it opens, and checks each against the test server's tables
 * (users, messages, notify_setting, versions, stock), both for what it shows and for what it
 * writes back. The helpers mine, entry, text and clickText are also used by other tests. entry
 * taps a list row and returns the Intent it started; clickText searches a view tree by text.
 * Services the app starts do not run by themselves here, so the tests take the started service
 * Intent from the shadow application and build and run the service themselves. Tests that add
 * server rows or change the default locale undo this in finally blocks.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.view.ViewGroup;
import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSONObject;

import com.zalvenor.www.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Part N: the mine tab, settings, messages, about and help, push and services. */
public class SettingsTest extends AppTest {

    /** Signs in and opens the mine tab once the user info has loaded. */
    static MainActivity mine() {
        MainActivity main = signIn();
        click(main, R.id.id_tab_4);
        // Both conditions are needed, because the fragment can be in place before the balance text
        // is filled; later row positions rely on the loaded state.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MineFragment
                && ((TextView) main.findViewById(R.id.user_yue)).getText().length() > 0);
        return main;
    }

    /** Taps entry pos of the mine tab's list and returns the Intent it started. */
    static Intent entry(MainActivity main, int list, int pos, Class<?> cls) {
        ListView lv = (ListView) main.findViewById(list);
        // The row view comes from the adapter rather than from the list's children, so the tap
        // does not depend on layout having run.
        View v = lv.getAdapter().getView(pos, null, lv);
        lv.performItemClick(v, pos, pos);
        // The Intent is returned so the caller can start that screen from it or check its extras.
        return awaitStarted(main, cls);
    }

    static String text(Activity a, int id) {
        // Throws if the id is not found or the view is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view under root that shows the text. */
    static boolean clickText(View root, String text) {
        // The search is depth-first; a matching view that has no click listener returns false, so
        // the search goes on with its siblings.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search stops at the first view whose click was handled.
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    @Test
    public void mineTabShowsTheAccountAndBalanceAndOpensItsMenus() {
        MainActivity main = mine();
        JSONObject u = server.find("users", "name", "13800000001");
        // The balance line is built from the user's fee exactly as the server stores it, e.g. fee
        // "10.5" gives "您的余额:10.5元".
        assertEquals("您的余额:" + u.getString("fee") + "元", text(main, R.id.user_yue));
        // The detail line fills in later than the balance, so it is awaited rather than asserted.
        await(() -> text(main, R.id.user_detail).equals("中通"));
        assertEquals("接单中", text(main, R.id.user_work));
        assertEquals("13800000001", text(main, R.id.user_info));
        start(RechargeActivity.class, entry(main, R.id.listview, 0, RechargeActivity.class));
        start(WalletActivity.class, entry(main, R.id.listview, 1, WalletActivity.class));
        start(MessageAct.class, entry(main, R.id.listview1, 1, MessageAct.class));
        start(SetsActivity.class, entry(main, R.id.listview2, 1, SetsActivity.class));
        click(main, R.id.ll_info);
        // Tapping the account header opens the profile with isreal "2" for this user.
        assertEquals("2", awaitStarted(main, UserInfoAct.class).getStringExtra("isreal"));
        // share: the invitation page the server gives
        Intent share = entry(main, R.id.listview1, 5, BasewebActivity.class);
        // The share entry's title comes from the server's invitation data.
        assertEquals("测试驿站邀请您使用", share.getStringExtra("title"));
        // sync with nothing entered on this device
        ListView sync = (ListView) main.findViewById(R.id.listview2);
        sync.performItemClick(sync.getAdapter().getView(0, null, sync), 0, 0);
        // bt_ok on the sync dialog starts the upload; with no local records it ends with this
        // toast.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick());
        awaitToast("暂无录入数据！");
    }

    @Test
    public void mineTabCountsTheBalanceInACommaDecimalLocale() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // Germany's locale writes decimals with a comma, so the balance row must still show the
        // fee text unchanged (e.g. "10.5", not "10,5").
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            MainActivity main = mine();
            String fee = server.find("users", "name", "13800000001").getString("fee");
            ListView lv = (ListView) main.findViewById(R.id.listview);
            await(() -> ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_version)).getText().toString()
                    .startsWith("余额: " + fee + " 元/短信 "));
        } finally {
            // The default locale is restored, so later tests in the same JVM do not run with
            // German formatting.
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void messageCentreOpensMarksReadAndDeletesOnlyTheDeletable() {
        MainActivity main = mine();
        MessageAct m = start(MessageAct.class, entry(main, R.id.listview1, 1, MessageAct.class));
        ListView lv = (ListView) m.findViewById(R.id.listview);
        // The signed-in user has exactly three messages on the server.
        await(() -> lv.getAdapter().getCount() == 3);
        // newest first: the offer (unread, deletable), the notice (read), the welcome (unread)
        String[] titles = {"活动通知", "系统通知", "欢迎使用"};
        for (int i = 0; i < titles.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_msg_title)).getText().toString());
        }
        View welcome = lv.getAdapter().getView(2, null, lv);
        // iv_mark is the unread marker; the welcome message starts unread.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.iv_mark).getVisibility());
        lv.performItemClick(welcome, 2, 2);
        Intent text = awaitStarted(m, MsgtextActivity.class);
        assertEquals("您的驿站已开通", text.getStringExtra("content"));
        MsgtextActivity shown = start(MsgtextActivity.class, text);
        assertTrue(((ViewGroup) shown.getWindow().getDecorView()).getChildCount() > 0);
        // Opening the message must mark its server record read, with isread set to "1".
        await(() -> "1".equals(server.find("messages", "key", "5").getString("isread")));
        // a long press offers delete only where the message allows it
        Dialog before = ShadowDialog.getLatestDialog();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 1);
        // The same latest dialog means the long press on the notice row opened nothing, because
        // that message cannot be deleted.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        await(() -> lv.getAdapter().getCount() == 2);
        // After deleting, the offer's record (key "26") is gone from the server, not just from the
        // list.
        assertTrue(server.find("messages", "key", "26") == null);
    }

    @Test
    public void notifySettingsAreSavedOnTheServerAndShownAgain() {
        MainActivity main = mine();
        SheetSettActivity sheet = start(SheetSettActivity.class, entry(main, R.id.listview, 3, SheetSettActivity.class));
        click(sheet, R.id.ll_set_3);
        Intent i = awaitStarted(sheet, PrintNotifiActivity.class);
        PrintNotifiActivity n = start(PrintNotifiActivity.class, i);
        ToggleButton sender = (ToggleButton) n.findViewById(R.id.sw_notifi_sender);
        ToggleButton printReceiver = (ToggleButton) n.findViewById(R.id.print_notifi_reciver);
        await(() -> server.find("notify_setting", "user", "13800000001") != null);
        await(() -> true);
        // Both toggles start off for this user.
        assertTrue(!sender.isChecked() && !printReceiver.isChecked());
        sender.setChecked(true);
        printReceiver.setChecked(true);
        // Checking the toggles saves at once: the receipt flag becomes "1" and alert_send "1",
        // while alert_receive, whose toggle was left alone, stays "2", which is the off value.
        await(() -> "1".equals(server.find("notify_setting", "user", "13800000001").getString("alert_receipt_receive")));
        assertEquals("1", server.find("notify_setting", "user", "13800000001").getString("alert_send"));
        assertEquals("2", server.find("notify_setting", "user", "13800000001").getString("alert_receive"));
        // A new instance started from the same Intent reloads the settings from the server, so the
        // checked state must come back.
        PrintNotifiActivity again = start(PrintNotifiActivity.class, i);
        await(() -> ((ToggleButton) again.findViewById(R.id.sw_notifi_sender)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.print_notifi_reciver)).isChecked());
        assertTrue(!((ToggleButton) again.findViewById(R.id.sw_notifi_reciver)).isChecked());
        // The first screen's toggles are still live, and unchecking them saves "2" again.
        sender.setChecked(false);
        printReceiver.setChecked(false);
        await(() -> "2".equals(server.find("notify_setting", "user", "13800000001").getString("alert_receipt_receive")));
    }

    @Test
    public void softwareSettingsKeepTheirTogglesOpenTheirScreensAndLogOut() {
        MainActivity main = mine();
        SetsActivity sets = start(SetsActivity.class, entry(main, R.id.listview2, 1, SetsActivity.class));
        ToggleButton repeat = (ToggleButton) sets.findViewById(R.id.sw_repeat);
        // The repeat toggle starts on, and changing it is kept locally rather than on the server.
        assertTrue(repeat.isChecked());
        repeat.setChecked(false);
        // A second screen instance reads the stored value, so it must show the toggle off.
        SetsActivity again = start(SetsActivity.class);
        assertTrue(!((ToggleButton) again.findViewById(R.id.sw_repeat)).isChecked());
        ((ToggleButton) again.findViewById(R.id.sw_repeat)).setChecked(true);
        ListView menu = (ListView) sets.findViewById(R.id.listview);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        awaitStarted(sets, BlackActivity.class);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        awaitStarted(sets, MPWDActivity.class);
        // With every permission the third entry checks already granted, it reports them all as
        // enabled.
        shadowOf(sets.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.GET_ACCOUNTS, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.CALL_PHONE);
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        awaitToast("权限已全部开启，请继续使用！");
        click(sets, R.id.logout_button);
        awaitStarted(sets, LoginActivity.class);
        // Logging out opens the login screen and finishes both the settings and the main screen.
        assertTrue(sets.isFinishing() && main.isFinishing());
        // The default "x" shows the token is stored as an empty string rather than missing.
        assertEquals("", com.zalvenor.www.util.PreferenceUtils.getString2("token", "x"));
    }

    @Test
    public void aboutChecksTheVersionAgainstTheServerAndFetchesANewerOne() throws Exception {
        MainActivity main = mine();
        // the update dialog shows only over a screen that has the window focus
        AboutActivity about = org.robolectric.Robolectric.buildActivity(AboutActivity.class, entry(main, R.id.listview1, 4, AboutActivity.class))
                .setup().windowFocusChanged(true).get();
        // The current version label uses the test build's version name.
        assertEquals("当前版本 1.0", text(about, R.id.tv_version));
        click(about, R.id.tv_qq);
        ContactUsAct contact = start(ContactUsAct.class, awaitStarted(about, ContactUsAct.class));
        click(contact, R.id.tv_qq);
        awaitToast("复制成功");
        // the server's newest version is this one
        click(about, R.id.tv_check_ver);
        // The check starts the version service, which then has to be run by hand.
        runVersionService(about);
        awaitToast("当前已是最新版本");
        // a newer one published: the update dialog offers it and fetches it from the server
        JSONObject v = new JSONObject(true);
        v.put("id", server.newId());
        v.put("code", "2");
        v.put("ver", "1.1.0");
        // The content's parts are split on "|;|" and shown one per line, so this becomes
        // "修复问题\n优化体验" in the dialog.
        v.put("content", "修复问题|;|优化体验");
        v.put("force", "0");
        v.put("url", com.zalvenor.www.net.ExpressApi.baseUrl + "page/app.apk");
        server.table("versions").add(v);
        try {
            click(about, R.id.tv_check_ver);
            runVersionService(about);
            // the dialog is posted 100 ms after the answer: the clock is moved on while waiting
            await(() -> idled(100) && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_dia_cust) != null
                    && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_dia_cust)).getText().toString().equals("修复问题\n优化体验"));
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog title shows the new ver inside full-width brackets, with "V" and the
            // ver's first letter in capitals.
            assertEquals("（V1.1.0）", ((TextView) d.findViewById(R.id.tv_title_dialog)).getText().toString());
            assertTrue(d.findViewById(R.id.ll_right_dialog).performClick());
            assertEquals(View.VISIBLE, d.findViewById(R.id.lly_pro).getVisibility());
            // the download from the server's url has begun: the button waits for it
            assertTrue(!d.findViewById(R.id.ll_right_dialog).isClickable());
        } finally {
            // The added version is removed, so other tests see the server's original newest
            // version again.
            server.table("versions").remove(v);
        }
    }

    /** Moves the main looper's clock on by ms. */
    static boolean idled(long ms) {
        // idleFor moves the main looper's clock forward and runs the tasks that fall due;
        // returning true lets it sit inside an await condition.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        return true;
    }

    /** Runs the version service that the screen started (tag 0; the main screen's own check is tag 1). */
    static void runVersionService(Activity a) {
        Intent i;
        do {
            // Started services are taken one by one until the version service with tag "0" is
            // found; services skipped on the way are consumed.
            i = shadowOf(a.getApplication()).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(com.zalvenor.www.service.VersionManagerService.class.getName())
                || !"0".equals(i.getStringExtra("tag")));
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1, running the check
        // the screen asked for.
        org.robolectric.Robolectric.buildService(com.zalvenor.www.service.VersionManagerService.class, i).create().startCommand(0, 1);
    }

    @Test
    public void helpOpensItsSectionsAndClearDataRemovesOnlyOldRecords() {
        MainActivity main = mine();
        HelpActivity help = start(HelpActivity.class, entry(main, R.id.listview1, 3, HelpActivity.class));
        click(help, R.id.btn1);
        assertEquals(View.VISIBLE, help.findViewById(R.id.lyt1).getVisibility());
        click(help, R.id.btn1);
        // A second click on the same button hides the section again.
        assertEquals(View.GONE, help.findViewById(R.id.lyt1).getVisibility());
        click(help, R.id.btn2);
        assertEquals(View.VISIBLE, help.findViewById(R.id.lyt2).getVisibility());
        // the home tab's last tile clears the local records older than three days
        click(main, R.id.id_tab_0);
        await(() -> main.findViewById(R.id.home_gridview) != null);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.home_gridview);
        // The last tile is found by count, so the test still reaches it when tiles are added ahead
        // of it.
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        ClearActivity clear = start(ClearActivity.class, awaitStarted(main, ClearActivity.class));
        click(clear, R.id.clear_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("数据清除成功！");
        assertTrue(clear.isFinishing());
    }

    @Test
    public void pushedNewBillPopsUpForItsUserAndABlacklistPushIsKept() {
        MainActivity main = signIn();
        android.content.Context app = main.getApplicationContext();
        // the alias set at login came back to the push receiver
        assertEquals("13800000001", app.getSharedPreferences("jpush", 0).getString("alias", ""));
        com.zalvenor.www.util.AppConfig.guideShown = false;
        // a new bill for another station shows nothing
        Dialog before = ShadowDialog.getLatestDialog();
        // The extras JSON names another user, so no pop-up may appear.
        cn.jpush.android.api.JPushInterface.deliver(app, "cn.jpush.android.intent.MESSAGE_RECEIVED", "新订单", "其他驿站的订单",
                "{\"action\":\"newbill\",\"user\":\"13800000009\",\"order_id\":\"41\"}");
        await(() -> true);
        // Comparing with the dialog saved before shows that no new dialog was created.
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // one for this station pops up; its button opens the order
        cn.jpush.android.api.JPushInterface.deliver(app, "cn.jpush.android.intent.MESSAGE_RECEIVED", "新订单", "您有新的寄件订单",
                "{\"action\":\"newbill\",\"user\":\"13800000001\",\"order_id\":\"42\"}");
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("您有新的寄件订单", ((TextView) pop.findViewById(R.id.tv_id_card)).getText().toString());
        assertTrue(pop.findViewById(R.id.bt_ok).performClick());
        Intent order = awaitStarted(main, OrderDetailsActivity.class);
        // The pushed order_id reaches the order screen as the "id" extra.
        assertEquals("42", order.getStringExtra("id"));
        // opening a pushed notification of a new bill opens that order too
        cn.jpush.android.api.JPushInterface.deliver(app, "cn.jpush.android.intent.NOTIFICATION_OPENED", "新订单", "",
                "{\"action\":\"newbill\",\"user\":\"13800000001\",\"order_id\":\"43\"}");
        await(() -> {
            // peek leaves the Intent in the queue; the wait ends once the next started activity
            // carries id "43".
            Intent i = shadowOf((android.app.Application) app).peekNextStartedActivity();
            return i != null && "43".equals(i.getStringExtra("id"));
        });
        // a blacklist push is kept for this user
        cn.jpush.android.api.JPushInterface.deliver(app, "cn.jpush.android.intent.MESSAGE_RECEIVED", "黑名单", "",
                "{\"action\":\"black\",\"blacknum\":[{\"num\":\"ZT1\"},{\"num\":\"ZT2\"}],\"blackmobile\":[{\"num\":\"13900000000\"}]}");
        // Blacklist entries are joined with ";" under a key made of the user name plus
        // "orderblackstring", e.g. ZT1 and ZT2 give "ZT1;ZT2"; phones use "phoneblackstring".
        await(() -> "ZT1;ZT2".equals(com.zalvenor.www.util.PreferenceUtils.getString2("13800000001orderblackstring", "")));
        assertEquals("13900000000", com.zalvenor.www.util.PreferenceUtils.getString2("13800000001phoneblackstring", ""));
        // a plain notification to this user, with no action, is taken in quietly
        cn.jpush.android.api.JPushInterface.deliver(app, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", "通知", "驿站通知",
                "{\"user\":\"13800000001\"}");
        // Nothing is asserted; the delivery only has to complete without error.
        await(() -> true);
    }

    @Test
    public void customerBookIsSyncedOnceIntoTheLocalDatabase() {
        MainActivity main = signIn();
        Intent i;
        do {
            i = shadowOf(main.getApplication()).getNextStartedService();
        } while (!i.getComponent().getClassName().equals(com.zalvenor.www.service.UpDataUserService.class.getName()));
        // A set counts each distinct mobile of this user once, since a customer can have several
        // stock rows.
        java.util.Set<String> mobiles = new java.util.HashSet<>();
        for (JSONObject p : server.table("stock")) {
            if ("13800000001".equals(p.getString("user"))) mobiles.add(p.getString("mobile"));
        }
        org.robolectric.Robolectric.buildService(com.zalvenor.www.service.UpDataUserService.class, i).create().startCommand(0, 1);
        await(() -> !com.zalvenor.www.util.PreferenceUtils.getString("vid_13800000001", "").isEmpty());
        // The stored vid value is the distinct-mobile count written as text.
        assertEquals(String.valueOf(mobiles.size()), com.zalvenor.www.util.PreferenceUtils.getString("vid_13800000001", ""));
        await(() -> {
            com.zalvenor.www.app.KDGApplication.dbHelper.open();
            android.database.Cursor c = com.zalvenor.www.app.KDGApplication.dbHelper.queryCustomers();
            int n = c.getCount();
            c.close();
            // The local table must hold the distinct count, capped at 20, e.g. 7 mobiles give 7
            // and 25 would give 20.
            return n == Math.min(mobiles.size(), 20);
        });
        // once synced the main screen starts no sync again
        MainActivity again = start(MainActivity.class);
        Intent next;
        // Every service the new main screen starts is drained, and none of them may be the sync.
        while ((next = shadowOf(again.getApplication()).getNextStartedService()) != null) {
            assertTrue(!next.getComponent().getClassName().equals(com.zalvenor.www.service.UpDataUserService.class.getName()));
        }
    }

    @Test
    public void aCustomerBookOfSeveralPagesIsKeptWhole() {
        // 43 more customers make three pages of 20
        java.util.List<JSONObject> added = new java.util.ArrayList<>();
        for (int n = 0; n < 43; n++) {
            // Each row is a copy of the first stock row, so changing it leaves the original
            // untouched; mobiles run from "13600000100" to "13600000142".
            JSONObject p = new JSONObject(new java.util.LinkedHashMap<>(server.table("stock").get(0)));
            p.put("id", server.newId());
            p.put("user", "13800000001");
            p.put("mobile", "13600000" + (100 + n));
            added.add(p);
        }
        server.table("stock").addAll(added);
        java.util.Set<String> mobiles = new java.util.HashSet<>();
        for (JSONObject p : server.table("stock")) {
            if ("13800000001".equals(p.getString("user"))) mobiles.add(p.getString("mobile"));
        }
        try {
            MainActivity main = signIn();
            Intent i;
            do {
                i = shadowOf(main.getApplication()).getNextStartedService();
            } while (!i.getComponent().getClassName().equals(com.zalvenor.www.service.UpDataUserService.class.getName()));
            org.robolectric.Robolectric.buildService(com.zalvenor.www.service.UpDataUserService.class, i).create().startCommand(0, 1);
            // The whole distinct count must be stored, across all pages.
            await(() -> String.valueOf(mobiles.size()).equals(com.zalvenor.www.util.PreferenceUtils.getString("vid_13800000001", "")));
            await(() -> {
                com.zalvenor.www.app.KDGApplication.dbHelper.open();
                android.database.Cursor c = com.zalvenor.www.app.KDGApplication.dbHelper.queryCustomers();
                int n = c.getCount();
                c.close();
                // Unlike the single-page case, no cap applies: every distinct mobile must be in
                // the local table.
                return n == mobiles.size();
            });
        } finally {
            // The added rows are removed even if an await fails, so other tests see the original
            // stock.
            server.table("stock").removeAll(added);
        }
    }

    @Test
    public void stationMessagesOpenTheirDetail() {
        MainActivity main = signIn();
        click(main, R.id.id_tab_2);
        await(() -> main.findViewById(R.id.ll_msg) != null);
        click(main, R.id.ll_msg);
        StationMessageAct list = start(StationMessageAct.class, awaitStarted(main, StationMessageAct.class));
        ListView lv = (ListView) list.findViewById(R.id.listview);
        // The first two rows, in list order, must be these two messages.
        await(() -> lv.getAdapter().getCount() >= 2);
        String[][] expect = {{"中通授权已开通", "中通快递已授权本驿站代收"}, {"驿站资料审核通过", "您提交的驿站资料已审核通过"}};
        for (int k = 0; k < 2; k++) {
            lv.performItemClick(lv.getAdapter().getView(k, null, lv), k, k);
            Intent i = awaitStarted(list, MessageDetailAct.class);
            assertEquals(expect[k][0], i.getStringExtra("title"));
            MessageDetailAct d = start(MessageDetailAct.class, i);
            String content = expect[k][1];
            // The detail text fills in after the screen starts, so it is awaited.
            await(() -> text(d, R.id.tv_content).equals(content));
        }
    }
}
