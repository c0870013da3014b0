package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.fragment.MenuFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Part B: orders, e-waybills, tracking and freight templates. */
public class OrdersTest extends AppTest {

    /**
     * AppTest.signIn, but waiting for the consent dialog itself: the login's loading dialog is a
     * ProgressDialog (an AlertDialog too), which signIn may take for it on a cold start.
     */
    static MainActivity login() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username_login, "13800000001");
        type(login, R.id.et_psw_login, "123456");
        click(login, R.id.btn_login_log);
        await(() -> login.isFinishing() || ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        if (!login.isFinishing()) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        return start(MainActivity.class, awaitStarted(login, MainActivity.class));
    }

    /** Signs in and opens the send tab once its counters have loaded. */
    static MainActivity menu() {
        return menu(login());
    }

    static MainActivity menu(MainActivity main) {
        click(main, R.id.id_tab_1);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MenuFragment
                && !StationTest.text(main, R.id.tv_total).isEmpty());
        return main;
    }

    /** Taps the menu grid's entry with the code and returns the Intent it started. */
    static Intent entry(MainActivity main, String code, Class<?> cls) {
        MenuFragment f = (MenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        GridView grid = (GridView) main.findViewById(R.id.gridview);
        int pos = 0;
        while (!f.items.get(pos).getCode().equals(code)) pos++;
        grid.performItemClick(null, pos, pos);
        return awaitStarted(main, cls);
    }

    /** The menu's counter as a number. */
    static int counter(MainActivity main, int id) {
        return Integer.parseInt(StationTest.text(main, id));
    }

    /** Fills one side of the create form through its intelligent input popup. */
    static void intell(Activity a, int writ, String text, int filled) {
        click(a, writ);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText(text);
        assertTrue(d.findViewById(R.id.bt_del_ok).performClick());
        await(() -> ((EditText) a.findViewById(filled)).getText().length() > 0);
    }

    /** The orders that the order list shows, as "receiver/shipper/state". */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof OrderBean) {
                OrderBean b = (OrderBean) o;
                out.add(b.getReceive_name() + "/" + b.getShipper_name() + "/" + b.getState());
            }
        }
        return out;
    }

    /** Waits for the answer that a screen's loading dialog waits for. */
    static void loaded() {
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the order list from the menu on the tab (a radio button) once its orders have loaded. */
    static MyOrderActivity orderList(MainActivity main, int tab) {
        MyOrderActivity orders = start(MyOrderActivity.class, entry(main, "dzmd", MyOrderActivity.class));
        loaded();
        RadioButton r = (RadioButton) orders.findViewById(tab);
        if (!r.isChecked()) {
            r.performClick();
            loaded();
        }
        return orders;
    }

    /** Creates an order through the create screen that the order list opens; returns the new order's id. */
    static String create(MyOrderActivity orders, String sender, String receiver, String weight) {
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        await(() -> StationTest.text(a, R.id.tv_logi_nor).length() > 0);
        intell(a, R.id.tv_send_writ, sender, R.id.et_send_name);
        intell(a, R.id.tv_recive_writ, receiver, R.id.et_recive_name);
        type(a, R.id.tv_goods_weight, weight);
        assertTrue(a.findViewById(R.id.bt_post).isEnabled());
        click(a, R.id.bt_post);
        Intent detail = awaitStarted(a, OrderDetailsActivity.class);
        assertTrue(a.isFinishing());
        return detail.getStringExtra("id");
    }

    @Test
    public void createdOrdersShowInTheListAndTheCounters() {
        MainActivity main = menu();
        int unprinted = counter(main, R.id.tv_smsfail);
        MyOrderActivity orders = orderList(main, R.id.rb_cale_top_left);

        // the form's own check: a sender phone that is no mobile number
        orders.findViewById(R.id.tv_creat_order).performClick();
        AloneCreatActivity a = start(AloneCreatActivity.class, awaitStarted(orders, AloneCreatActivity.class));
        intell(a, R.id.tv_send_writ, "王五13900000011浙江省杭州市西湖区文三路1号", R.id.et_send_name);
        intell(a, R.id.tv_recive_writ, "赵六13900000012上海市上海市浦东新区世纪大道2号", R.id.et_recive_name);
        type(a, R.id.et_send_phone, "1390000");
        click(a, R.id.bt_post);
        awaitToast("发件人电话号码不合法！");
        assertTrue(!a.isFinishing());

        String one = create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "赵六13900000012上海市上海市浦东新区世纪大道2号", "2");
        String two = create(orders, "王五13900000011浙江省杭州市西湖区文三路1号", "钱七13900000013江苏省南京市玄武区中山路3号", "1");
        assertTrue(!one.equals(two));

        main = StationTest.reopen(main);
        MainActivity m = menu(main);
        await(() -> counter(m, R.id.tv_smsfail) == unprinted + 2);
        List<String> list = shown((ListView) orderList(m, R.id.rb_cale_top_left).findViewById(R.id.lv_order));
        assertTrue(list.toString(), list.contains("赵六/中通快递/0") && list.contains("钱七/中通快递/0"));
        // printed orders only: the new ones are not there
        List<String> printed = shown((ListView) orderList(m, R.id.rb_cale_top_middle).findViewById(R.id.lv_order));
        assertTrue(printed.toString(), !printed.contains("赵六/中通快递/0"));
    }
}
