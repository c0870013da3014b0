package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Part N: the mine tab, settings, messages, about and help, push and services. */
public class SettingsTest extends AppTest {

    /**
     * AppTest.signIn, but waiting for the consent dialog itself: the login's ProgressDialog is an
     * AlertDialog too, and showing it first made signIn click nothing and time out.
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

    /** Signs in and opens the mine tab once the user info has loaded. */
    static MainActivity mine() {
        MainActivity main = login();
        click(main, R.id.id_tab_4);
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container) instanceof MineFragment
                && ((TextView) main.findViewById(R.id.user_yue)).getText().length() > 0);
        return main;
    }

    /** Taps entry pos of the mine tab's list and returns the Intent it started. */
    static Intent entry(MainActivity main, int list, int pos, Class<?> cls) {
        ListView lv = (ListView) main.findViewById(list);
        View v = lv.getAdapter().getView(pos, null, lv);
        lv.performItemClick(v, pos, pos);
        return awaitStarted(main, cls);
    }

    @Test
    public void probe() {
        MainActivity main = mine();
        assertEquals("您的余额:128.50元", ((TextView) main.findViewById(R.id.user_yue)).getText().toString());
        Class<?>[][] go = {{RechargeActivity.class, WalletActivity.class}, {MessageAct.class, HelpActivity.class, AboutActivity.class}, {SetsActivity.class}};
        int[] lists = {R.id.listview, R.id.listview1, R.id.listview2};
        int[][] pos = {{0, 1}, {1, 3, 4}, {1}};
        for (int l = 0; l < 3; l++) {
            for (int k = 0; k < pos[l].length; k++) {
                Class c = go[l][k];
                try {
                    start(c, entry(main, lists[l], pos[l][k], c));
                    System.out.println("PROBE OK " + c);
                } catch (Throwable t) {
                    System.out.println("PROBE FAIL " + c + " " + t);
                    t.printStackTrace(System.out);
                }
            }
        }
    }
}
