/*
 * Robolectric test of the station's left-parcel voice calls. Mobiles typed on SmsActivity are
 * later found by their last four digits on OutlineSoActivity: one match is added directly, two
 * matches go through OutlineSoresActivity. Templates are then chosen on SmstplActivity and
 * VoicetplActivity and handed back with deliver. The send writes a voice_record row on the test
 * server, which the record screens then list. Each step depends on the one before it, so the order
 * of actions in the test matters.
 */
package com.zalvenor.www;

import static com.zalvenor.www.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SoresAdapter;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.fragment.TxtTempletFragment;
import com.zalvenor.www.fragment.VoiceQueryFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** Parcels left in the station, called by voice in one go. */
public class OutlineTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void leftParcelsAreFoundAndCalledWithAVoiceTemplate() {
        MainActivity main = login();
        SmsActivity sms = start(SmsActivity.class, home(main, "dxqf", SmsActivity.class));
        // Two of the three numbers end in 0071 and one in 0072, which sets up the single and
        // double matches below.
        type(sms, R.id.addmobile, "13700000071");
        type(sms, R.id.addmobile, "13800000071");
        type(sms, R.id.addmobile, "13700000072");

        Intent open = home(main, "zljcl", OutlineSoActivity.class);
        OutlineSoActivity first = start(OutlineSoActivity.class, open);
        View root = first.findViewById(android.R.id.content);
        // No typed number ends in 9999, so the search reports no matching record.
        type(first, R.id.mobile, "9999");
        assertTrue(clickText(root, "查询"));
        assertEquals("没有符合条件的记录！", ShadowToast.getTextOfLatestToast());
        // Exactly one number ends in 0072, so it is added to the list at once.
        type(first, R.id.mobile, "0072");
        assertTrue(clickText(root, "查询"));
        assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
        // two numbers end in 0071: they are picked on their own screen
        type(first, R.id.mobile, "0071");
        assertTrue(clickText(root, "查询"));
        OutlineSoresActivity pick = start(OutlineSoresActivity.class, awaitStarted(first, OutlineSoresActivity.class));
        ListView rows = list(pick, R.id.lView);
        assertEquals(2, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows);
        // the all button toggles between none and all
        for (int k = 0; k < 2 && ((SoresAdapter) rows.getAdapter()).getSelectedIds().size() < 2; k++) click(pick, R.id.btnall);
        assertTrue(clickText(pick.findViewById(android.R.id.content), "提交"));
        await(pick::isFinishing);
        // the picked ones replace what was found before
        OutlineSoActivity left = start(OutlineSoActivity.class, open);
        // Two rows, not three: the earlier 0072 match is replaced by the two picked rows.
        assertEquals(2, list(left, R.id.listview_so).getAdapter().getCount());

        click(left, R.id.voice_btn);
        // The voice board is a popup; its root view holds the send and template buttons.
        View board = popup(R.id.voice_send_btn).findViewById(R.id.voice_send_btn).getRootView();
        assertTrue(board.findViewById(R.id.voice_send_btn).performClick());
        // Sending before any template is chosen only shows a toast.
        assertEquals("请选择短信模板", ShadowToast.getTextOfLatestToast());

        assertTrue(board.findViewById(R.id.tpl_btn).performClick());
        Intent smsIntent = awaitStarted(left, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, smsIntent);
        ListView tpls = list(tpl, R.id.listView);
        await(() -> tpls.getAdapter().getCount() > 0);
        for (int i = 0; i < tpls.getAdapter().getCount(); i++) {
            // The template is picked by title, so its list position does not matter.
            if ("取件通知".equals(((Smstpl) tpls.getAdapter().getItem(i)).getTitle())) tpls.performItemClick(null, i, i);
        }
        // deliver hands the template screen's result back to the outline screen.
        deliver(tpl, left, smsIntent);

        assertTrue(board.findViewById(R.id.tpl_voice_btn).performClick());
        Intent voiceIntent = awaitStarted(left, VoicetplActivity.class);
        VoicetplActivity voice = start(VoicetplActivity.class, voiceIntent);
        TxtTempletFragment txt = null;
        for (Fragment f : voice.getSupportFragmentManager().getFragments()) {
            if (f instanceof TxtTempletFragment) txt = (TxtTempletFragment) f;
        }
        ListView txts = txt.getView().findViewById(R.id.listview);
        await(() -> txts.getAdapter() != null && txts.getAdapter().getCount() > 0);
        for (int i = 0; i < txts.getAdapter().getCount(); i++) {
            if ("滞留件提醒".equals(((Txt) txts.getAdapter().getItem(i)).getTitle())) txts.performItemClick(null, i, i);
        }
        deliver(voice, left, voiceIntent);

        // The row count before sending is the index the new voice_record row will have.
        int before = server.table("voice_record").size();
        assertTrue(board.findViewById(R.id.voice_send_btn).performClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.btn_submit).performClick());
        awaitToast("提交成功");
        JSONObject call = server.table("voice_record").get(before);
        // Mobiles are stored comma-separated, two here for the two picked parcels.
        assertEquals(2, call.getString("mobiles").split(",").length);
        assertTrue(call.getString("mobiles").contains("13800000071"));
        assertEquals("您的快递在驿站已放置多日，请尽快来取", call.getString("content"));

        // the problem-parcel calls list it, as long as its 18 characters take to read out
        VoicelistsoActivity calls = start(VoicelistsoActivity.class, home(main, "wtjhj", VoicelistsoActivity.class));
        List<HashMap<String, String>> found = RecordsTest.awaitRows(list(calls, R.id.listView));
        // The calls list shows one row per called mobile, two here.
        assertEquals(2, found.size());
        assertEquals("呼叫成功,通话:5s", found.get(0).get("res"));
        // and its detail shows the text
        QueryActivity q = start(QueryActivity.class, home(main, "cxbh", QueryActivity.class));
        // radiobutton2 switches the query screen to the voice query page.
        q.findViewById(R.id.radiobutton2).performClick();
        View v = RecordsTest.page(q, VoiceQueryFragment.class).getView();
        assertTrue(v.findViewById(R.id.btn_search).performClick());
        ListView today = (ListView) v.findViewById(R.id.listview);
        await(() -> today.getAdapter() != null && today.getAdapter().getCount() == 2);
        // more opens the detail dialog for the first of today's rows.
        Dialog detail = RecordsTest.more(today, 0);
        assertEquals("呼叫成功,通话:5s", RecordsTest.text(detail, R.id.board_status));
        assertEquals("您的快递在驿站已放置多日，请尽快来取", RecordsTest.text(detail, R.id.board_content));
    }
}
