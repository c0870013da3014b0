/*
 * Drives the marketing-SMS screen under Robolectric and checks what it lists and sends. One test
 * adds three customers through the customer screen and expects the list to hold all three under
 * the third condition entry. The other test checks three things in order. It searches by service
 * count through the search helper. It then creates a template through the template screens and
 * picks it. Finally it submits and checks the new sms_record row and the history tab against the
 * number of customers found.
 */
package com.zalvenor.www;

import static com.zalvenor.www.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.bean.SendList;
import com.zalvenor.www.bean.Smstpl;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Marketing SMS to the customers served, with its own templates. */
public class SaleTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    /** Picks the service-times entry of the dialog and searches. */
    static void search(SaleMessageActivity sale, ListView lv, int times) {
        click(sale, R.id.tv_service_times);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, times, times);
        click(sale, R.id.iv_sale_top_search);
    }

    @Test
    public void everyCustomerOfThePhoneIsImported() {
        MainActivity main = login();
        UserMangerActivity users = start(UserMangerActivity.class, home(main, "khgl", UserMangerActivity.class));
        // substring(9) keeps the last two digits of each number, so "13600000031" becomes the name
        // "客户31".
        for (String m : new String[]{"13600000031", "13600000032", "13600000033"}) ContactsTest.addCustomer(users, "客户" + m.substring(9), m, "", "");
        SaleMessageActivity sale = start(SaleMessageActivity.class, home(main, "yxdx", SaleMessageActivity.class));
        click(sale, R.id.tv_condition);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ListView lv = list(sale, R.id.lv_sale_message_history);
        await(() -> lv.getAdapter().getCount() == 3);
    }

    @Test
    public void customersServedAreFoundAndSentAMarketingTemplate() {
        MainActivity main = login();
        SaleMessageActivity sale = start(SaleMessageActivity.class, home(main, "yxdx", SaleMessageActivity.class));
        click(sale, R.id.bt_sale_commint);
        // Submitting before a template is chosen is rejected with this toast and sends nothing.
        assertEquals("请选择短信模板", ShadowToast.getTextOfLatestToast());

        // the station's customers with a parcel, none with 3 or more
        ListView lv = list(sale, R.id.lv_sale_message_history);
        // Entry 0 must find at least two customers and entry 1 ("服务3次以上") none. Searching entry 0
        // again restores the list, whose count becomes the expected number of recipients.
        search(sale, lv, 0);
        await(() -> lv.getAdapter().getCount() >= 2);
        search(sale, lv, 1);
        await(() -> lv.getAdapter().getCount() == 0);
        assertEquals("服务3次以上", text(sale, R.id.tv_service_times));
        search(sale, lv, 0);
        await(() -> lv.getAdapter().getCount() >= 2);
        int customers = lv.getAdapter().getCount();

        click(sale, R.id.et_sale_mode);
        // The Intent is kept so that a second template screen, and the final delivery, use the
        // same extras.
        Intent tplIntent = awaitStarted(sale, MaketMesTplActivity.class);
        MaketMesTplActivity tpl = start(MaketMesTplActivity.class, tplIntent);
        click(tpl, R.id.add_btn);
        SmstplAddActivity add = start(SmstplAddActivity.class, awaitStarted(tpl, SmstplAddActivity.class));
        type(add, R.id.smscon, "本周取件满三次送纸巾一包");
        click(add, R.id.moban_savebutton);
        await(add::isFinishing);
        // A fresh instance reloads the templates, so the one just saved by the add screen can be
        // found there.
        MaketMesTplActivity again = start(MaketMesTplActivity.class, tplIntent);
        ListView tpls = list(again, R.id.listView);
        await(() -> tpls.getAdapter().getCount() > 0);
        // The row is matched by content rather than by position, since other templates may sit
        // before it.
        for (int i = 0; i < tpls.getAdapter().getCount(); i++) {
            if ("本周取件满三次送纸巾一包".equals(((Smstpl) tpls.getAdapter().getItem(i)).getContent())) tpls.performItemClick(null, i, i);
        }
        deliver(again, sale, tplIntent);

        // The row count taken before submitting is the index at which the new record is read
        // afterwards.
        int before = server.table("sms_record").size();
        click(sale, R.id.bt_sale_commint);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.btn_submit).performClick());
        awaitToast("提交成功");
        JSONObject n = server.table("sms_record").get(before);
        // mobiles is a comma-separated string, so splitting it counts the recipients, which must
        // equal the customers listed.
        assertEquals(customers, n.getString("mobiles").split(",").length);
        assertEquals("本周取件满三次送纸巾一包", n.getString("content"));

        // the history lists the send
        click(sale, R.id.rb_cale_top_right);
        // The same ListView is reused by the history tab, so the wait lasts until its items are
        // SendList rows rather than customer rows.
        await(() -> lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof SendList);
        assertEquals(String.valueOf(customers), ((SendList) lv.getAdapter().getItem(0)).getSend_num());
    }
}
