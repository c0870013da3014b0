package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.fragment.MallFragment;
import com.zalvenor.www.fragment.MenuFragment;
import com.zalvenor.www.fragment.MineFragment;
import com.zalvenor.www.fragment.MyStationFragment;

import org.junit.Test;

/** Part A: the app's start. */
public class LaunchTest extends AppTest {

    @Test
    public void splashMovesANewUserOnToLogin() {
        SplashActivity splash = start(SplashActivity.class);
        assertNotNull(splash.findViewById(R.id.tv_timer));
        // with no saved token the advert request answers "login expired" (2): on to the login screen
        awaitStarted(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLandsOnMain() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login_log);
        awaitToast("请输入用户名");
        type(login, R.id.et_username_login, "13800000001");
        type(login, R.id.et_psw_login, "wrong");
        click(login, R.id.btn_login_log);
        awaitToast("用户名或密码错误");
        assertTrue(!login.isFinishing());

        MainActivity main = signIn();
        int[] tabs = {R.id.id_tab_0, R.id.id_tab_1, R.id.id_tab_2, R.id.id_tab_3, R.id.id_tab_4};
        Class<?>[] pages = {HomeFragment.class, MenuFragment.class, MyStationFragment.class, MallFragment.class, MineFragment.class};
        for (int t = 0; t < tabs.length; t++) {
            click(main, tabs[t]);
            await(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
            assertEquals(pages[t], shown.getClass());
            assertNotNull(shown.getView());
        }
    }
}
