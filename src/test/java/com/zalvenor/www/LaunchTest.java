/*
 * Tests of the launch path through the real screens. A first run goes from the splash to the guide
 * and on to login, and a later run without a saved token goes from the splash straight to login. A
 * signed-in user's splash shows the advert countdown and leads to the main screen. Login rejects
 * an empty user name and a wrong password, and each of the main screen's five tabs shows its own
 * fragment.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.fragment.MallFragment;
import com.zalvenor.www.fragment.MenuFragment;
import com.zalvenor.www.fragment.MineFragment;
import com.zalvenor.www.fragment.MyStationFragment;
import com.zalvenor.www.util.PreferenceUtils;

import org.junit.Test;

/** The app's start. */
public class LaunchTest extends AppTest {

    @Test
    public void splashShowsTheGuideOnceThenMovesOnToLogin() {
        // a first run: the splash hands over to the guide, whose join button opens the login screen
        SplashActivity splash = start(SplashActivity.class);
        // The countdown view must exist before the splash hands over, whatever the run.
        assertNotNull(splash.findViewById(R.id.tv_timer));
        GuideActivity guide = start(GuideActivity.class, awaitStarted(splash, GuideActivity.class));
        assertTrue(splash.isFinishing());
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        click(guide, R.id.tv_join);
        awaitStarted(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());
        // later runs skip the guide: with no saved token the advert request answers "login expired" (2)
        SplashActivity again = start(SplashActivity.class);
        awaitStarted(again, LoginActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aSignedInUsersSplashShowsTheAdvertAndMovesOnToMain() {
        signIn();
        // With the launch flag set to false, the splash is expected to skip the guide and go down
        // the advert path.
        PreferenceUtils.putBoolean2("launch", false);
        SplashActivity splash = start(SplashActivity.class);
        // the advert came (code 0): the countdown runs, and skipping it opens the main screen
        await(() -> !"跳过".equals(((TextView) splash.findViewById(R.id.tv_timer)).getText().toString()));
        click(splash, R.id.tv_timer);
        awaitStarted(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneLandsOnMain() {
        LoginActivity login = start(LoginActivity.class);
        // An empty user name is refused first; the wrong password is refused next and must leave
        // the login screen open.
        click(login, R.id.btn_login_log);
        awaitToast("请输入用户名");
        type(login, R.id.et_username_login, "13800000001");
        type(login, R.id.et_psw_login, "wrong");
        click(login, R.id.btn_login_log);
        awaitToast("用户名或密码错误");
        assertTrue(!login.isFinishing());

        MainActivity main = signIn();
        // Tab ids and expected fragment classes are paired by index, so the two arrays must stay
        // the same length and in the same order.
        int[] tabs = {R.id.id_tab_0, R.id.id_tab_1, R.id.id_tab_2, R.id.id_tab_3, R.id.id_tab_4};
        Class<?>[] pages = {HomeFragment.class, MenuFragment.class, MyStationFragment.class, MallFragment.class, MineFragment.class};
        for (int t = 0; t < tabs.length; t++) {
            click(main, tabs[t]);
            // The always-true wait gives the tab switch a turn before the fragment container is
            // read.
            await(() -> true);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
            assertEquals(pages[t], shown.getClass());
            assertNotNull(shown.getView());
        }
    }
}
