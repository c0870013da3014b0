/*
 * Checks that mobile numbers stored as a group before sending survive leaving the screen and can
 * be sent later. The test adds two numbers on the SMS screen opened from the pre-record list, then
 * destroys that screen. It reopens the list, opens the one stored group and picks a template.
 * After sending and confirming, it checks the server's sms_record table, then checks that the
 * group has left the list.
 */
package com.zalvenor.www;

import static com.zalvenor.www.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Numbers stored as a group first and sent later. */
public class PreRecordTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    @Test
    public void aStoredGroupIsSentLaterWithItsTemplate() {
        MainActivity main = login();
        Intent open = home(main, "ycjl", PreRecordActivity.class);
        PreRecordActivity pre = start(PreRecordActivity.class, open);
        click(pre, R.id.tv_add_pre);
        // The add button starts SmsActivity, and the test builds it by hand with a controller so
        // that it can take it through pause, stop and destroy itself.
        ActivityController<SmsActivity> store = Robolectric.buildActivity(SmsActivity.class,
                awaitStarted(pre, SmsActivity.class)).setup();
        type(store.get(), R.id.addmobile, "13700000041");
        type(store.get(), R.id.addmobile, "13700000042");
        // leaving the screen keeps the group
        store.pause().stop().destroy();

        PreRecordActivity again = start(PreRecordActivity.class, open);
        ListView groups = list(again, R.id.lv_pre_list);
        assertEquals(1, groups.getAdapter().getCount());
        groups.performItemClick(null, 0, 0);
        SmsActivity sms = start(SmsActivity.class, awaitStarted(again, SmsActivity.class));
        assertEquals(2, list(sms, R.id.listView).getAdapter().getCount());
        pickTemplate(sms, "取件通知");

        // The row count before sending is the index of the first row the send adds, which is read
        // back with get(before).
        int before = server.table("sms_record").size();
        click(sms, R.id.send_btn);
        assertTrue(popup(R.id.ok_btn).findViewById(R.id.ok_btn).performClick());
        awaitToast("号码提交成功");
        JSONObject n = server.table("sms_record").get(before);
        // Both stored numbers go into one record, joined by commas.
        assertEquals(2, n.getString("mobiles").split(",").length);
        // the group is gone once sent
        assertTrue(sms.isFinishing());
        assertEquals(0, list(start(PreRecordActivity.class, open), R.id.lv_pre_list).getAdapter().getCount());
    }
}
