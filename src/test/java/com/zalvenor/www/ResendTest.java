/*
 * Checks that numbers entered on the SMS screen earlier in the same session can be found again on
 * the resend screen and sent once more with a chosen template. The numbers go through the SMS
 * screen, the resend search counts them, and a send without a template is refused. The template
 * comes from a separate list screen and is handed back as the reply to the resend screen's own
 * request. After the confirm dialog, the single sms_record the send adds to the server is read and
 * its mobiles field is checked.
 */
package com.zalvenor.www;

import static com.zalvenor.www.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.bean.Smstpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices sent again to the numbers entered today. */
public class ResendTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void todaysNumbersAreSentAgainWithATemplate() {
        MainActivity main = login();
        SmsActivity sms = start(SmsActivity.class, home(main, "dxqf", SmsActivity.class));
        type(sms, R.id.addmobile, "13700000031");
        type(sms, R.id.addmobile, "13700000032");

        ResendActivity resend = start(ResendActivity.class, home(main, "cftz", ResendActivity.class));
        click(resend, R.id.btn_search);
        // The search is expected to find exactly the two numbers typed above, so the summary shows
        // 2.
        assertEquals("已经选择了2个号码", text(resend, R.id.sumtext));
        click(resend, R.id.sms_btn);
        // The send and template buttons live on a popup; keeping its root view lets both buttons
        // be clicked again later from the same board.
        View board = popup(R.id.send_btn).findViewById(R.id.send_btn).getRootView();
        assertTrue(board.findViewById(R.id.send_btn).performClick());
        // With no template chosen, the send stops at a toast before any confirm dialog or server
        // request.
        assertEquals("请选择短信模板", ShadowToast.getTextOfLatestToast());

        assertTrue(board.findViewById(R.id.tpl_btn).performClick());
        // The started Intent is kept because deliver later returns the template choice as the
        // reply to this same request.
        Intent started = awaitStarted(resend, SmstplActivity.class);
        SmstplActivity tpl = start(SmstplActivity.class, started);
        ListView lv = list(tpl, R.id.listView);
        await(() -> lv.getAdapter().getCount() > 0);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // The template is matched by title; if no row has that title nothing is clicked and
            // the later send assertions fail.
            if ("取件通知".equals(((Smstpl) lv.getAdapter().getItem(i)).getTitle())) lv.performItemClick(null, i, i);
        }
        deliver(tpl, resend, started);

        // The table size before sending is the index of the first record this send adds, so the
        // record is read at get(before).
        int before = server.table("sms_record").size();
        assertTrue(board.findViewById(R.id.send_btn).performClick());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.btn_submit).performClick());
        awaitToast("号码提交成功");
        JSONObject n = server.table("sms_record").get(before);
        // each number goes with its grid and order number
        assertEquals(2, n.getString("mobiles").split(",").length);
        assertTrue(n.getString("mobiles").contains("13700000031-A1") && n.getString("mobiles").contains("13700000032-A2"));
    }
}
