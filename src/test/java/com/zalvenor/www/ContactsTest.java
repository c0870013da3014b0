/*
 * Tests customer management, opened from the home item "khgl": adding customers, refusing a short
 * number, listing what is kept on the phone, uploading to and downloading from the cloud, and
 * finding a customer by search. `prepare()` runs before each test. `addCustomer` fills in the add
 * screen and saves, and `cloud` taps an entry of the popup menu by position (0 uploads, 1
 * downloads, as the first test uses them).
 */
package com.zalvenor.www;

import static com.zalvenor.www.NoticeTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customers kept on the phone and their copy in the cloud. */
public class ContactsTest extends AppTest {

    @Before
    public void setUp() {
        prepare();
    }

    static void addCustomer(UserMangerActivity users, String name, String mobile, String addr, String note) {
        click(users, R.id.headbutton);
        UserAddInfoAct add = start(UserAddInfoAct.class, awaitStarted(users, UserAddInfoAct.class));
        type(add, R.id.et_info_name, name);
        type(add, R.id.et_info_mobile, mobile);
        type(add, R.id.et_info_addr, addr);
        type(add, R.id.et_info_note, note);
        click(add, R.id.headbutton);
        // Only an 11-character number is asserted to close the screen; a shorter one leaves it
        // open with a toast that the caller checks.
        if (mobile.length() == 11) assertTrue(add.isFinishing());
    }

    /** Taps entry pos of the cloud menu. */
    static void cloud(UserMangerActivity users, int pos) {
        click(users, R.id.tv_cloud_snyc);
        // The menu is whichever popup window the application opened last.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.title_list);
        items.performItemClick(null, pos, pos);
    }

    @Test
    public void customersAreAddedAndKeptInTheCloudAcrossDevices() {
        MainActivity main = login();
        Intent open = home(main, "khgl", UserMangerActivity.class);
        UserMangerActivity users = start(UserMangerActivity.class, open);
        // Seven digits are refused with "号码格式有误！", so the list ends up with the two valid
        // customers only.
        addCustomer(users, "赵六", "1360000", "", "");
        assertEquals("号码格式有误！", ShadowToast.getTextOfLatestToast());
        addCustomer(users, "张三", "13600000011", "", "");
        addCustomer(users, "李四", "13600000012", "", "");
        // Reopened with the same intent, the screen reads the saved customers again.
        UserMangerActivity again = start(UserMangerActivity.class, open);
        ListView lv = list(again, R.id.country_lvcountry);
        await(() -> lv.getAdapter().getCount() == 2);

        // the two go up as changes of this device
        cloud(again, 0);
        await(() -> server.find("contact_change", "mobile", "13600000012") != null);
        JSONObject up = server.find("contact_change", "mobile", "13600000011");
        // The upload carries the customer's name in its "man" field.
        assertEquals("张三", up.getString("man"));

        // a download brings what another device sent, not this device's own changes back
        cloud(again, 1);
        // The count goes from 2 to 3: the download adds one customer sent by another device.
        await(() -> lv.getAdapter().getCount() == 3);
    }

    @Test
    public void aCustomerFoundBySearchOpensWithItsAddressAndNote() {
        MainActivity main = login();
        Intent open = home(main, "khgl", UserMangerActivity.class);
        UserMangerActivity users = start(UserMangerActivity.class, open);
        addCustomer(users, "王五", "13600000013", "解放路2号", "放门口");
        UserMangerActivity again = start(UserMangerActivity.class, open);
        ListView lv = list(again, R.id.country_lvcountry);
        await(() -> lv.getAdapter().getCount() == 1);
        click(again, R.id.searchbtn);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.searchbox)).setText("0013");
        ListView found = search.findViewById(R.id.mlistview);
        // The first match opens the customer's edit screen, which must show the saved address and
        // note.
        found.performItemClick(null, 0, 0);
        UserAddInfoAct edit = start(UserAddInfoAct.class, awaitStarted(again, UserAddInfoAct.class));
        assertEquals("解放路2号", ((EditText) edit.findViewById(R.id.et_info_addr)).getText().toString());
        assertEquals("放门口", ((EditText) edit.findViewById(R.id.et_info_note)).getText().toString());
    }
}
