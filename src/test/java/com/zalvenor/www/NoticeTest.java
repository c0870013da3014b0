/*
 * Exercises the home tab's SMS group send, voice call, template, blacklist, number export and
 * problem-call screens under Robolectric. Checks cover toasts, on-screen text and the rows the
 * test server stores. Each test signs in, opens a home grid entry by its code and walks through
 * the activities it starts. deliver hands a finished screen's result back by hand through
 * receiveResult. The player's reported length lives in the static mediaLength, which is reset to
 * 500 ms before each test. Recording tests raise it and write the "recorded" bytes themselves into
 * the recorder's output file.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.fragment.SoundTempletFragment;
import com.zalvenor.www.fragment.TxtTempletFragment;
import com.zalvenor.www.util.VoiceManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** SMS and voice notices, templates, blacklist, contacts. */
public class NoticeTest extends AppTest {

    /** Every tone the screens play is a short medium the player knows. */
    @Before
    public void setUp() {
        // Reset before every test, because recording tests change mediaLength.
        prepare();
    }

    /** How long the player finds every medium, in ms. */
    static int mediaLength;

    static void prepare() {
        // The provider reads mediaLength each time it is asked, so later changes to the field take
        // effect without installing it again.
        mediaLength = 500;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaLength, 0));
    }

    /** Signs the seeded station master in. */
    static MainActivity login() {
        // Signs in as the default user, the one whose server row the tests read.
        return login("13800000001");
    }

    static MainActivity login(String user) {
        // Both users used here sign in with the same password, and the screen reached is cast to
        // MainActivity.
        return (MainActivity) signIn(user, "123456", MainActivity.class);
    }

    /** Opens the home tab's grid entry with the code and returns the Intent it started. */
    static Intent home(MainActivity main, String code, Class<?> cls) {
        click(main, R.id.id_tab_0);
        await(() -> true);
        // The home fragment is looked up in the container after the tab switch, and its grid is
        // searched by item code.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        AdapterView<?> g = f.getView().findViewById(R.id.home_gridview);
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Every item with a matching code is clicked; the loop does not stop at the first.
            if (code.equals(((DgvItem) g.getAdapter().getItem(i)).getCode())) g.performItemClick(null, i, i);
        }
        return awaitStarted(main, cls);
    }

    /** Hands the result a finished screen set back to the screen that started it with the Intent. */
    static void deliver(Activity from, Activity to, Intent started) {
        // Only a finished screen's result is handed on, so a screen that failed to close after a
        // pick fails here.
        assertTrue(from.isFinishing());
        // The finishing screen's result code and data go to the starting screen's
        // onActivityResult. The original Intent tells it which request is answered.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The showing popup that holds the view id. */
    static Dialog popup(int id) {
        await(() -> true);
        // Scanned newest first. The first dialog still showing that contains the id is returned,
        // so an older dismissed popup with the same id is skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        throw new AssertionError("no popup");
    }

    static ListView list(Activity a, int id) {
        ListView l = a.findViewById(id);
        // The wait lets pending work run before the list is returned.
        await(() -> true);
        return l;
    }

    /** Adds a template through the add screen that the template list opens; returns the add screen. */
    static SmstplAddActivity addTemplate(SmstplActivity tpl, String title, String content) {
        click(tpl, R.id.add_btn);
        Intent i = awaitStarted(tpl, SmstplAddActivity.class);
        SmstplAddActivity add = start(SmstplAddActivity.class, i);
        type(add, R.id.sms_title, title);
        type(add, R.id.smscon, content);
        // Cleared so the wait below cannot end on a toast left by an earlier attempt.
        ShadowToast.reset();
        click(add, R.id.moban_savebutton);
        // Any of three outcomes ends the wait: the screen saved and finished, a banned word was
        // shown in resultbad, or the empty-content toast appeared.
        await(() -> add.isFinishing() || add.findViewById(R.id.resultbad).getVisibility() == View.VISIBLE
                || "发送短信内容不能为空！".equals(ShadowToast.getTextOfLatestToast()));
        // Only a saved template's result is passed back, so the list can refresh.
        if (add.isFinishing()) deliver(add, tpl, i);
        return add;
    }

    /** The SMS group-send screen of the home tab. */
    static SmsActivity smsScreen() {
        // The grid code dxqf opens the SMS send screen.
        return start(SmsActivity.class, home(login(), "dxqf", SmsActivity.class));
    }

    @Test
    public void templatesAreAddedCheckedForBadWordsAndPicked() {
        SmsActivity sms = smsScreen();
        click(sms, R.id.tv_tpl);
        Intent started = awaitStarted(sms, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, started);
        ListView shown = list(tpl, R.id.listView);
        await(() -> shown.getAdapter().getCount() > 0);
        // Count before adding, so the reload can be checked for exactly two more.
        int count = shown.getAdapter().getCount();

        // Content of spaces only is refused, and the add screen stays open.
        SmstplAddActivity empty = addTemplate(tpl, "空", "  ");
        assertEquals("发送短信内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(!empty.isFinishing());
        SmstplAddActivity bad = addTemplate(tpl, "坏", "本站可代开发票");
        // resultbad quotes the banned phrase and asks for it to be removed.
        assertEquals("\"代开发票\"    为禁发词，请在内容中删除", text(bad, R.id.resultbad));

        addTemplate(tpl, "到件", "您的快递已到{驿站地址}，请凭编号取件");
        addTemplate(tpl, "催取", "您的快递还在驿站，请尽快来取，电话{驿站电话}");
        // a list loaded anew from the server holds both, reviewed at once
        SmstplActivity again = start(SmstplActivity.class, started);
        ListView lv = list(again, R.id.listView);
        await(() -> lv.getAdapter().getCount() == count + 2);
        // The newly added template is stored already passed, with is_pass "1".
        assertEquals("1", server.find("sms_template", "title", "催取").getString("is_pass"));

        // picking one fills in the station's address and hands it to the send screen
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Every row titled 到件 is clicked, and the list screen finishes with the pick.
            if ("到件".equals(((Smstpl) lv.getAdapter().getItem(i)).getTitle())) lv.performItemClick(null, i, i);
        }
        deliver(again, sms, started);
        // The placeholder in the template is replaced by the site_addr from the user's server row,
        // while the text around it stays as typed.
        String addr = server.find("users", "name", "13800000001").getString("site_addr");
        assertEquals("您的快递已到" + addr + "，请凭编号取件", text(sms, R.id.tv_tpl));
    }

    /** Picks the template with the title in the list that the send screen opens. */
    static void pickTemplate(SmsActivity sms, String title) {
        // Same pick flow as the test above, reused as a helper. Every row with the title is
        // clicked, then the result is delivered.
        click(sms, R.id.tv_tpl);
        Intent started = awaitStarted(sms, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, started);
        ListView lv = list(tpl, R.id.listView);
        await(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (title.equals(((Smstpl) lv.getAdapter().getItem(i)).getTitle())) lv.performItemClick(null, i, i);
        }
        deliver(tpl, sms, started);
    }

    @Test
    public void refusedTemplatesCannotBePicked() {
        SmsActivity sms = smsScreen();
        click(sms, R.id.tv_tpl);
        SmstplActivity tpl = start(SmstplActivity.class, awaitStarted(sms, SmstplActivity.class));
        ListView lv = list(tpl, R.id.listView);
        ((RadioGroup) tpl.findViewById(R.id.rg_type)).check(R.id.rb_3);
        await(() -> lv.getAdapter().getCount() == 1 && "抽奖".equals(((Smstpl) lv.getAdapter().getItem(0)).getTitle()));
        lv.performItemClick(null, 0, 0);
        assertEquals("此模板未通过审核，不能提交", ShadowToast.getTextOfLatestToast());
        // Picking it leaves the list screen open.
        assertTrue(!tpl.isFinishing());
    }

    @Test
    public void numbersTypedAreSentAsOneNotice() {
        SmsActivity sms = smsScreen();
        // with numbers but no template the send is refused
        type(sms, R.id.addmobile, "13700000011");
        click(sms, R.id.send_btn);
        assertEquals("请选择发送短信的模板！", ShadowToast.getTextOfLatestToast());

        // After picking a template and typing a second number, two numbers are in the send list.
        pickTemplate(sms, "取件通知");
        type(sms, R.id.addmobile, "13700000012");
        ListView lv = list(sms, R.id.listView);
        assertEquals(2, lv.getAdapter().getCount());
        // Row count before sending, so the new record is found at that index.
        int before = server.table("sms_record").size();
        click(sms, R.id.send_btn);
        Dialog confirm = popup(R.id.ok_btn);
        // between 24:00 and 7:00 a second line tells of the delayed send
        assertEquals("共有 2 个号码需要发送，按 2 条计费", ((TextView) confirm.findViewById(R.id.result)).getText().toString().split("\n")[0]);
        assertTrue(confirm.findViewById(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");

        // The new record holds the signed-in user and both numbers comma-joined in either order.
        // Its content is the picked template's text as shown on the send screen.
        JSONObject n = server.table("sms_record").get(before);
        assertEquals("13800000001", n.getString("user"));
        assertEquals(2, n.getString("mobiles").split(",").length);
        assertTrue(n.getString("mobiles").contains("13700000011") && n.getString("mobiles").contains("13700000012"));
        assertEquals(text(sms, R.id.tv_tpl), n.getString("content"));
    }

    @Test
    public void aCodeStartingWithALetterIsShownAsAWrongNumber() {
        SmsActivity sms = smsScreen();
        type(sms, R.id.addmobile, "A1370000001");
        // A number that starts with a letter shows the format warning and adds no row.
        assertEquals("号码格式不正确请修改", text(sms, R.id.addmobilebig));
        assertEquals(0, list(sms, R.id.listView).getAdapter().getCount());
    }

    @Test
    public void aTimedSendGoesOutAtTheShownTime() {
        SmsActivity sms = smsScreen();
        pickTemplate(sms, "取件通知");
        type(sms, R.id.addmobile, "13700000013");
        int before = server.table("sms_record").size();
        click(sms, R.id.send_btn);
        Dialog confirm = popup(R.id.ok_btn);
        // timed send chosen, the pickers left as they show
        RadioButton timing = (RadioButton) confirm.findViewById(R.id.rb_send_timing);
        timing.performClick();
        assertTrue(timing.isChecked());
        // The date and time as shown, joined by a space, must be what the server stores as
        // send_time.
        String shown = ((TextView) confirm.findViewById(R.id.smsdate)).getText() + " "
                + ((TextView) confirm.findViewById(R.id.smstime)).getText();
        assertTrue(confirm.findViewById(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        assertEquals(shown, server.table("sms_record").get(before).getString("send_time"));
    }

    /** The row of a template list showing the title. */
    static View tplRow(ListView lv, String title) {
        // Builds a new row view for the first template with the title, and fails the test if there
        // is none.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (title.equals(((Smstpl) lv.getAdapter().getItem(i)).getTitle())) return lv.getAdapter().getView(i, null, lv);
        }
        throw new AssertionError("no template " + title);
    }

    @Test
    public void aTemplateIsSignedEditedFoundAndDeleted() {
        SmsActivity sms = smsScreen();
        click(sms, R.id.tv_tpl);
        Intent started = awaitStarted(sms, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, started);

        // the signature comes from the picker
        click(tpl, R.id.add_btn);
        Intent addIntent = awaitStarted(tpl, SmstplAddActivity.class);
        SmstplAddActivity add = start(SmstplAddActivity.class, addIntent);
        // The signature field opens the signature picker grid.
        click(add, R.id.tv_auto);
        Intent signIntent = awaitStarted(add, AutoGraphActivity.class);
        AutoGraphActivity sign = start(AutoGraphActivity.class, signIntent);
        GridView signs = sign.findViewById(R.id.gv_autoo);
        await(() -> signs.getAdapter() != null && signs.getAdapter().getCount() > 0);
        for (int i = 0; i < signs.getAdapter().getCount(); i++) {
            // Grid items are compared with the signature string, and each match is clicked.
            if ("【测试驿站】".equals(signs.getAdapter().getItem(i))) signs.performItemClick(null, i, i);
        }
        deliver(sign, add, signIntent);
        assertEquals("【测试驿站】", text(add, R.id.tv_auto));
        type(add, R.id.sms_title, "签名件");
        type(add, R.id.smscon, "请到驿站取件");
        click(add, R.id.moban_savebutton);
        await(add::isFinishing);
        deliver(add, tpl, addIntent);
        // The chosen signature is stored in the row's signnature field.
        assertEquals("【测试驿站】", server.find("sms_template", "title", "签名件").getString("signnature"));

        // edit
        ListView lv = list(tpl, R.id.listView);
        // The edit button of the template's row opens the edit screen.
        tplRow(lv, "签名件").findViewById(R.id.item_editbtn).performClick();
        Intent editIntent = awaitStarted(tpl, SmstplEditActivity.class);
        SmstplEditActivity edit = start(SmstplEditActivity.class, editIntent);
        // The edit screen opens with the saved content filled in.
        assertEquals("请到驿站取件", text(edit, R.id.smscon));
        type(edit, R.id.smscon, "请速到驿站取件");
        click(edit, R.id.moban_savebutton);
        await(edit::isFinishing);
        deliver(edit, tpl, editIntent);
        // Item 0 of the list must now carry the edited content.
        assertEquals("请速到驿站取件", ((Smstpl) lv.getAdapter().getItem(0)).getContent());

        // search and pick
        click(tpl, R.id.imageView16);
        Intent searchIntent = awaitStarted(tpl, SmstplSearchActivity.class);
        SmstplSearchActivity search = start(SmstplSearchActivity.class, searchIntent);
        // Typing alone filters the list down to one match, with no search button pressed.
        type(search, R.id.et_search, "速到");
        ListView found = search.findViewById(R.id.listView);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        // Two handovers: the search result goes to the template list, then the list's pick goes to
        // the send screen.
        deliver(search, tpl, searchIntent);
        deliver(tpl, sms, started);
        assertEquals("请速到驿站取件", text(sms, R.id.tv_tpl));

        // delete after the confirmation
        SmstplActivity again = start(SmstplActivity.class, started);
        ListView lv2 = list(again, R.id.listView);
        await(() -> lv2.getAdapter().getCount() > 0);
        int count = lv2.getAdapter().getCount();
        tplRow(lv2, "签名件").findViewById(R.id.item_delbtn).performClick();
        // Delete asks through an AlertDialog, and its positive button confirms.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> lv2.getAdapter().getCount() == count - 1);
        // After the list drops a row, the template is also gone from the server.
        assertEquals(null, server.find("sms_template", "title", "签名件"));
    }

    @Test
    public void aVoiceCallGoesOutWithATextTemplateMadeForIt() {
        // The grid code yyqh opens the SmsActivity class used for voice calls.
        SmsActivity sms = start(SmsActivity.class, home(login(), "yyqh", SmsActivity.class));
        type(sms, R.id.addmobile, "13700000021");
        type(sms, R.id.addmobile, "13700000022");
        click(sms, R.id.tv_send_voice);
        // Calling with numbers but no voice template is refused.
        assertEquals("请选择语音模板！", ShadowToast.getTextOfLatestToast());

        click(sms, R.id.tpl_voice_btn);
        Intent voiceIntent = awaitStarted(sms, VoicetplActivity.class);
        VoicetplActivity voice = start(VoicetplActivity.class, voiceIntent);
        // The text-template page is found among the voice screen's fragments.
        TxtTempletFragment txt = null;
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            if (f instanceof TxtTempletFragment) txt = (TxtTempletFragment) f;
        }
        View page = txt.getView();
        assertTrue(page.findViewById(R.id.txt_add).performClick());
        Intent addIntent = awaitStarted(voice, AddTxtActivity.class);
        AddTxtActivity add = start(AddTxtActivity.class, addIntent);
        type(add, R.id.name, "到件语音");
        click(add, R.id.ok);
        // A name without content is refused.
        assertEquals("请输入内容和名称", ShadowToast.getTextOfLatestToast());
        type(add, R.id.txt_content, "您好，您的快递已到驿站，请尽快来取");
        click(add, R.id.ok);
        await(add::isFinishing);
        deliver(add, voice, addIntent);

        ListView lv = page.findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // Position of the new template, or -1 if it is absent.
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if ("到件语音".equals(((Txt) lv.getAdapter().getItem(i)).getTitle())) pos = i;
        }
        lv.performItemClick(null, pos, pos);
        deliver(voice, sms, voiceIntent);
        // soundEmpty shows the picked template's content.
        assertEquals("您好，您的快递已到驿站，请尽快来取", text(sms, R.id.soundEmpty));

        int before = server.table("voice_record").size();
        click(sms, R.id.tv_send_voice);
        assertTrue(popup(R.id.ok_btn).findViewById(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        JSONObject call = server.table("voice_record").get(before);
        // The call record holds both numbers and the template's content.
        assertEquals(2, call.getString("mobiles").split(",").length);
        assertEquals("您好，您的快递已到驿站，请尽快来取", call.getString("content"));
    }

    /** Clicks the view under root that shows the text. */
    static boolean clickText(View root, String label) {
        // Depth-first search that clicks the first TextView whose text equals label and returns
        // performClick's result. If that click reports false, the search goes on to later matches.
        // It returns false when no view is clicked.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) root).getChildAt(i), label)) return true;
            }
        }
        return false;
    }

    @Test
    public void pastedNumbersJoinTheSendListWithoutTheBlacklisted() {
        SmsActivity sms = smsScreen();
        click(sms, R.id.button_batchadd);
        AddMobileActivity add = start(AddMobileActivity.class, awaitStarted(sms, AddMobileActivity.class));
        View root = add.findViewById(android.R.id.content);
        // The submit button has no id used here, so it is found by its label. Submitting with
        // nothing pasted is refused.
        assertTrue(clickText(root, "提交"));
        assertEquals("请粘贴有效的手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.addmobile, "1370000005");
        assertTrue(clickText(root, "提交"));
        // A 10-digit number is reported by its position in the paste, here 1.
        assertEquals("第 1 个手机号码格式有错误！", ShadowToast.getTextOfLatestToast());
        // the entry after a blacklisted one is checked too
        type(add, R.id.addmobile, "13900000000，1370000005");
        assertTrue(clickText(root, "提交"));
        // showedToast searches every toast shown, not only the latest, since more than one may be
        // shown.
        assertTrue(ShadowToast.showedToast("第 2 个手机号码格式有错误！"));
        // only blacklisted numbers: nothing is left to import, so no empty row joins the list
        type(add, R.id.addmobile, "13900000000");
        assertTrue(clickText(root, "提交"));
        // With only a blacklisted number, the removal toast is shown and nothing is imported.
        assertEquals("有 1 个手机号码为黑名单用户已剔除！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();

        // Full-width commas and newlines both split entries. Of these three, the blacklisted one
        // is dropped and two are imported.
        type(add, R.id.addmobile, "13700000051，13900000000\n13700000052");
        assertTrue(clickText(root, "提交"));
        await(add::isFinishing);
        assertEquals("号码导入成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("有 1 个手机号码为黑名单用户已剔除！"));
        // The send screen started again from its own Intent lists the two imported numbers.
        SmsActivity back = start(SmsActivity.class, sms.getIntent());
        assertEquals(2, list(back, R.id.listView).getAdapter().getCount());
    }

    @Test
    public void numbersOfAnOrderRangeAreExported() {
        MainActivity main = login();
        SmsActivity sms = start(SmsActivity.class, home(main, "dxqf", SmsActivity.class));
        // Three numbers are typed in order, so export positions 1 and 2 are the first two.
        for (String m : new String[]{"13700000061", "13700000062", "13700000063"}) type(sms, R.id.addmobile, m);
        GetMobileActivity export = start(GetMobileActivity.class, home(main, "hmdc", GetMobileActivity.class));
        click(export, R.id.getmobile_button);
        // Exporting without a start position is refused.
        assertEquals("当天的开始编号不能为空！", ShadowToast.getTextOfLatestToast());
        type(export, R.id.smsfromid, "1");
        type(export, R.id.smstoid, "2");
        type(export, R.id.splitstr, ",");
        click(export, R.id.getmobile_button);
        // With range 1 to 2 and a comma separator, the first two numbers typed are exported,
        // joined by that comma.
        assertEquals("共导出  2 个手机号码！", text(export, R.id.result));
        assertEquals("13700000061,13700000062", text(export, R.id.mobileresult));
    }

    @Test
    public void aTemplateDraggedToTheTopStaysThere() {
        SmsActivity sms = smsScreen();
        click(sms, R.id.tv_tpl);
        Intent started = awaitStarted(sms, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, started);
        addTemplate(tpl, "排序件", "请到驿站取件，谢谢");
        SmstplActivity again = start(SmstplActivity.class, started);
        ListView lv = list(again, R.id.listView);
        await(() -> lv.getAdapter().getCount() > 1);
        // The last template's title is recorded so it can be followed after the drag.
        int last = lv.getAdapter().getCount() - 1;
        String moved = ((Smstpl) lv.getAdapter().getItem(last)).getTitle();

        click(again, R.id.imageView15);
        SmstplSortActivity sort = start(SmstplSortActivity.class, awaitStarted(again, SmstplSortActivity.class));
        ListView drag = sort.findViewById(R.id.follow_list);
        // The list is measured and laid out by hand so it has child views to long-press.
        drag.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        drag.layout(0, 0, 480, 2000);
        // Long-pressing the last row starts a drag, and the listener must consume it.
        assertTrue(drag.getOnItemLongClickListener().onItemLongClick(drag, drag.getChildAt(last), last, last));
        // An ACTION_UP at (1,1), near the top, drops the row there, making it item 0.
        drag.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(moved, ((Smstpl) drag.getAdapter().getItem(0)).getTitle());
        // The header button saves the order, and the sort screen closes.
        click(sort, R.id.headbutton);
        await(sort::isFinishing);

        SmstplActivity sorted = start(SmstplActivity.class, started);
        ListView lv2 = list(sorted, R.id.listView);
        await(() -> lv2.getAdapter().getCount() > 1);
        // A reloaded list keeps the moved template first.
        assertEquals(moved, ((Smstpl) lv2.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void helpPagesOpenFromTheirScreensAndClose() {
        MainActivity main = login();
        // The grid code lhjq opens the tips page, and its back image closes it.
        SkillActivity skill = start(SkillActivity.class, home(main, "lhjq", SkillActivity.class));
        assertEquals("录入号码技巧", text(skill, R.id.headtext));
        click(skill, R.id.headimg);
        assertTrue(skill.isFinishing());

        SmsActivity sms = start(SmsActivity.class, home(main, "yyqh", SmsActivity.class));
        click(sms, R.id.tpl_voice_btn);
        VoicetplActivity voice = start(VoicetplActivity.class, awaitStarted(sms, VoicetplActivity.class));
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            // The help button on the text-template page opens the text-to-speech note.
            if (f instanceof TxtTempletFragment) assertTrue(f.getView().findViewById(R.id.help).performClick());
        }
        TxtNoteActivity txt = start(TxtNoteActivity.class, awaitStarted(voice, TxtNoteActivity.class));
        assertEquals("文字转语音", text(txt, R.id.headtext));
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            // The help button on the sound-template page opens the recording note, which closes
            // from its back image.
            if (f instanceof SoundTempletFragment) assertTrue(f.getView().findViewById(R.id.help).performClick());
        }
        SoundNoteActivity sound = start(SoundNoteActivity.class, awaitStarted(voice, SoundNoteActivity.class));
        click(sound, R.id.headimg);
        assertTrue(sound.isFinishing());
    }

    @Test
    public void aTextVoiceTemplateIsEditedAndDeleted() {
        SmsActivity sms = start(SmsActivity.class, home(login(), "yyqh", SmsActivity.class));
        click(sms, R.id.tpl_voice_btn);
        VoicetplActivity voice = start(VoicetplActivity.class, awaitStarted(sms, VoicetplActivity.class));
        TxtTempletFragment txt = null;
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            if (f instanceof TxtTempletFragment) txt = (TxtTempletFragment) f;
        }
        ListView lv = txt.getView().findViewById(R.id.listview);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertTrue(txt.getView().findViewById(R.id.txt_add).performClick());
        Intent addIntent = awaitStarted(voice, AddTxtActivity.class);
        AddTxtActivity add = start(AddTxtActivity.class, addIntent);
        type(add, R.id.name, "改前语音");
        type(add, R.id.txt_content, "您的快递已到");
        click(add, R.id.ok);
        await(add::isFinishing);
        deliver(add, voice, addIntent);
        // The added template is expected last in the list.
        int pos = lv.getAdapter().getCount() - 1;
        assertEquals("改前语音", ((Txt) lv.getAdapter().getItem(pos)).getTitle());
        View row = lv.getAdapter().getView(pos, null, lv);
        assertTrue(row.findViewById(R.id.edit_content).performClick());
        Intent editIntent = awaitStarted(voice, AddTxtActivity.class);
        AddTxtActivity edit = start(AddTxtActivity.class, editIntent);
        // The same AddTxtActivity opens with the edit title.
        assertEquals("修改模板", text(edit, R.id.headtext));
        type(edit, R.id.txt_content, "您的快递在驿站放了三天，请尽快来取");
        click(edit, R.id.ok);
        await(edit::isFinishing);
        deliver(edit, voice, editIntent);
        // Both the adapter item and the server row carry the new content.
        assertEquals("您的快递在驿站放了三天，请尽快来取", ((Txt) lv.getAdapter().getItem(pos)).getContents());
        assertEquals("您的快递在驿站放了三天，请尽快来取", server.find("voice_tpl", "title", "改前语音").getString("contents"));

        int count = lv.getAdapter().getCount();
        assertTrue(lv.getAdapter().getView(pos, null, lv).findViewById(R.id.delete).performClick());
        assertTrue(popup(R.id.delete_sure).findViewById(R.id.delete_sure).performClick());
        // The row leaves the adapter at once, while the server row's removal is waited for.
        assertEquals(count - 1, lv.getAdapter().getCount());
        await(() -> server.find("voice_tpl", "title", "改前语音") == null);
    }

    @Test
    public void aNumberOfAProblemCallIsDialledAndTheCallReported() {
        // A second user is signed in for the problem-call list.
        MainActivity main = login("13800000005");
        VoicelistsoActivity calls = start(VoicelistsoActivity.class, home(main, "wtjhj", VoicelistsoActivity.class));
        View day = calls.findViewById(R.id.searchdate);
        assertTrue(day.performClick());
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from zero, so month 2 appears as 3 in the field text.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        await(() -> "2024-3-5".equals(((TextView) day).getText().toString()));
        // search_reply is called directly with a null view to run the search for the chosen day.
        calls.search_reply(null);
        ListView lv = calls.findViewById(R.id.listView);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        assertTrue(lv.getAdapter().getView(0, null, lv).findViewById(R.id.callbutton).performClick());
        Intent dialIntent = awaitStarted(calls, DailActivity.class);

        // The call permission is granted after the call button and before the dial screen is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CALL_PHONE);
        int before = server.table("voice_call_state").size();
        DailActivity dial = start(DailActivity.class, dialIntent);
        // The dial screen's first started Intent is the call to the number passed in mobileNum.
        Intent call = next(dial);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + dialIntent.getStringExtra("mobileNum"), call.getDataString());
        await(() -> server.table("voice_call_state").size() == before + 1);
        // The new call-state row carries the id that was passed to the dial screen.
        assertEquals(dialIntent.getStringExtra("id"), server.table("voice_call_state").get(before).getString("id"));
    }

    @Test
    public void aRecordingShorterThanFiveSecondsIsRefused() {
        assertTrue(soundTemplets().getView().findViewById(R.id.record_sound).performClick());
        // the player reads every medium as half a second long
        assertTrue(popup(R.id.record_stop).findViewById(R.id.record_stop).performClick());
        // With the default length of 500 ms, stopping is refused as too short.
        assertEquals("录音时长太短，最少5秒钟", ShadowToast.getTextOfLatestToast());
        // Cancelling closes the recording popup.
        assertTrue(popup(R.id.cancel).findViewById(R.id.cancel).performClick());
    }

    @Test
    public void aRecordingIsNamedUploadedAndOffered() throws Exception {
        SoundTempletFragment sounds = soundTemplets();
        assertTrue(sounds.getView().findViewById(R.id.record_sound).performClick());
        // what the microphone wrote: six seconds
        recorded(new byte[]{35, 33, 65, 77, 82, 10});
        // Raised before the take is confirmed so it reads as 6000 ms and passes the minimum.
        mediaLength = 6000;
        assertTrue(popup(R.id.ok).findViewById(R.id.ok).performClick());

        Dialog name = popup(R.id.sure);
        assertTrue(name.findViewById(R.id.sure).performClick());
        // Confirming with no name shows the app's invalid-name string.
        assertEquals(sounds.getString(R.string._input_validname), ShadowToast.getTextOfLatestToast());
        ((TextView) name.findViewById(R.id.templet_name)).setText("店长录音");
        assertTrue(name.findViewById(R.id.sure).performClick());
        await(() -> server.find("voice_tpl", "title", "店长录音") != null);
        JSONObject stored = server.find("voice_tpl", "title", "店长录音");
        // Stored as stype 1, with the trimmed contents equal to a fixed expected value and
        // total_num 6000 from mediaLength.
        assertEquals(1, stored.getIntValue("stype"));
        assertEquals("IyFBTVIK", stored.getString("contents").trim());
        assertEquals(6000, stored.getLongValue("total_num"));
        ListView lv = sounds.getView().findViewById(R.id.listview);
        // The new recording also appears in the page's list.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
    }

    @Test
    public void aTakeKeepsItsOwnAudioWhenTheNextIsStartedBeforeTheUploadIsAnswered() throws Exception {
        SoundTempletFragment sounds = soundTemplets();
        View record = sounds.getView().findViewById(R.id.record_sound);
        assertTrue(record.performClick());
        recorded(new byte[]{35, 33, 65, 77, 82, 10});
        mediaLength = 6000;
        assertTrue(popup(R.id.ok).findViewById(R.id.ok).performClick());
        Dialog name = popup(R.id.sure);
        ((TextView) name.findViewById(R.id.templet_name)).setText("第一条");
        // the server answers only after the next take has begun
        synchronized (server) {
            // Inside the lock, the name is confirmed and a second take starts and writes different
            // bytes, all before the upload can be answered.
            assertTrue(name.findViewById(R.id.sure).performClick());
            assertTrue(record.performClick());
            recorded(new byte[]{35, 33, 65, 77, 82, 10, 1});
        }
        com.zalvenor.www.bean.Sound[] kept = new com.zalvenor.www.bean.Sound[1];
        // Polls VoiceManager's sounds for the first take's title and keeps the last match.
        await(() -> {
            for (com.zalvenor.www.bean.Sound s : VoiceManager.getSounds(sounds.getActivity())) if ("第一条".equals(s.getTitle())) kept[0] = s;
            return kept[0] != null;
        });
        // The first take's local file must still hold its own bytes, not the second take's.
        org.junit.Assert.assertArrayEquals(new byte[]{35, 33, 65, 77, 82, 10}, Files.readAllBytes(Paths.get(kept[0].getLocalPath())));
    }

    /** Signs in, opens the voice templates from the SMS screen and returns their recording page. */
    private SoundTempletFragment soundTemplets() {
        SmsActivity sms = start(SmsActivity.class, home(login(), "yyqh", SmsActivity.class));
        click(sms, R.id.tpl_voice_btn);
        VoicetplActivity voice = start(VoicetplActivity.class, awaitStarted(sms, VoicetplActivity.class));
        // Returns the recording page of the voice screen, or null if it has none.
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            if (f instanceof SoundTempletFragment) return (SoundTempletFragment) f;
        }
        return null;
    }

    /** What the microphone wrote: the bytes go into the file that the recorder records to. */
    private static void recorded(byte[] bytes) throws Exception {
        // Reads the private recorder field of the instance from getInstance. The bytes are written
        // to the output path that the Robolectric shadow recorded for that recorder.
        Field recorder = VoiceManager.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        Files.write(Paths.get(shadowOf((MediaRecorder) recorder.get(VoiceManager.getInstance())).getOutputPath()), bytes);
    }
}
