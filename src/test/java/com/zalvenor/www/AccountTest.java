/*
 * Drives the account screens end to end under Robolectric, checking each step against the toasts,
 * screens and `server` rows the tests observe: registration with an SMS code, a first login that
 * lands on the profile form, the Mine tab and personal info, a lapsed sign-in, a duplicate
 * registration, a password reset and two ways to log out. The static helpers read a TextView's
 * text, poll the server for a mobile's verify code, hand a finished screen's result back to its
 * caller, and find a button by label in a view tree; CallTest reuses `handBack` and `button`. Each
 * step waits (`await`, `awaitStarted`, `awaitToast`) before it checks anything.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Registering, resetting a password, completing the profile and logging out. */
public class AccountTest extends AppTest {

    /**
     * Casts the found view to TextView, so an id that belongs to another kind of view fails with a
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The code that the server keeps for the mobile, as the SMS would bring it. */
    static String smsCode(String mobile) {
        // A one-element array lets the polling lambda pass the code out, since a lambda can only
        // capture effectively final locals.
        final String[] code = new String[1];
        await(() -> {
            // Takes the same `server` lock the other tests hold around their server reads.
            synchronized (server) {
                JSONObject c = server.find("verify_codes", "mobile", mobile);
                code[0] = c == null ? null : c.getString("code");
            }
            // Polls until a verify_codes row for this mobile exists; a row without a code counts
            // as not there yet.
            return code[0] != null;
        });
        return code[0];
    }

    /** Hands the result that a finished screen set back to the screen that started it for a result. */
    static void handBack(Activity caller, Intent request, Activity callee) {
        // The request must be the intent that `awaitStarted` returned for the caller, and the
        // callee must already have set its result, or the caller gets nothing useful back.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Depth-first, in child order: returns the first Button whose text equals the label exactly,
     * or null if the tree has none.
     */
    static Button button(View v, String label) {
        if (v instanceof Button && label.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

    /**
     * The login screen's result fills in the number and password, so the same account can then
     * sign in and complete its profile.
     */
    @Test
    public void aNewUserRegistersCompletesTheProfileAndSeesIt() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_register_user);
        Intent request = awaitStarted(login, RegisterAct.class);
        RegisterAct reg = start(RegisterAct.class, request);
        click(reg, R.id.btn_register);
        // An empty mobile is refused before any code is requested.
        awaitToast("请填写手机号");
        type(reg, R.id.et_username_register, "13900000077");
        click(reg, R.id.tv_register_yzm);
        // the server answers the code itself (code 1) and the screen fills it in
        await(() -> text(reg, R.id.et_yzm_register).length() == 4);
        type(reg, R.id.et_psw_register, "abc123");
        click(reg, R.id.btn_register);
        awaitToast("注册成功");
        // A successful registration finishes the screen; `handBack` then delivers its result to
        // login, which fills both fields.
        assertTrue(reg.isFinishing());
        handBack(login, request, reg);
        assertEquals("13900000077", text(login, R.id.et_username_login));
        assertEquals("abc123", text(login, R.id.et_psw_login));

        // a new account has no profile yet: its first login opens the profile form
        ImproveInfoAct form = (ImproveInfoAct) signIn("13900000077", "abc123", ImproveInfoAct.class);
        // Posting the still-empty form is refused.
        click(form, R.id.tv_post);
        awaitToast("请填写完整信息！");

        click(form, R.id.ll_choice_logi);
        request = awaitStarted(form, ChoiceCompanyActivity.class);
        ChoiceCompanyActivity choice = start(ChoiceCompanyActivity.class, request);
        ListView companies = (ListView) choice.findViewById(R.id.lv_company_list);
        // Waits for more than one row, because position 1 is picked next.
        await(() -> companies.getAdapter() != null && companies.getAdapter().getCount() > 1);
        // Picks the company at position 1; its name becomes the shipper text compared on the Mine
        // tab and info screens below.
        companies.performItemClick(null, 1, 1);
        handBack(form, request, choice);
        String shipper = text(form, R.id.tv_imp_shipper);
        assertTrue(shipper.length() > 0);

        click(form, R.id.ll_choice_addr);
        // Confirms the region picker without changing it, so whatever it selects by default ends
        // up in the field.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        String region = text(form, R.id.tv_imp_pca);
        // The region text must split on "-" into exactly three parts.
        assertTrue(region.split("-").length == 3);
        type(form, R.id.et_imp_addr, "文三路100号");
        type(form, R.id.et_imp_mobile, "13900000077");
        type(form, R.id.et_station_name, "文三驿站");
        click(form, R.id.tv_post);
        awaitToast("上传成功");
        // A successful upload starts MainActivity, which is then started by hand.
        MainActivity main = start(MainActivity.class, awaitStarted(form, MainActivity.class));

        // each tab opens for the new account; Mine shows its brand and balance
        for (int tab : new int[]{R.id.id_tab_1, R.id.id_tab_2, R.id.id_tab_3, R.id.id_tab_0, R.id.id_tab_4}) {
            click(main, tab);
            await(() -> main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container).getView() != null);
        }
        // The brand shown is the shipper picked above, and a new account's balance reads 0.00.
        await(() -> text(main, R.id.user_detail).equals(shipper) && text(main, R.id.user_yue).equals("您的余额:0.00元"));
        click(main, R.id.ll_info);
        UserInfoAct info = start(UserInfoAct.class, awaitStarted(main, UserInfoAct.class));
        await(() -> text(info, R.id.tv_addr).equals("文三路100号"));
        assertEquals(shipper, text(info, R.id.tv_shipper_name));
        assertEquals("13900000077", text(info, R.id.tv_phone));
        // The form took no working hours, yet the info screen shows 08:00-18:00 for the new
        // account.
        assertEquals("08:00-18:00", text(info, R.id.tv_work_time));
        assertEquals("待领取", text(info, R.id.tv_card_state));
    }

    @Test
    public void aSeededNewStationSeesItsPersonalInfo() {
        // Signs in a seeded account whose profile is already complete, so the first login goes
        // straight to MainActivity.
        MainActivity main = (MainActivity) signIn("13800000009", "123456", MainActivity.class);
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.ll_info) != null);
        await(() -> text(main, R.id.user_detail).equals("圆通"));
        click(main, R.id.ll_info);
        UserInfoAct info = start(UserInfoAct.class, awaitStarted(main, UserInfoAct.class));
        await(() -> text(info, R.id.tv_card_state).equals("待领取"));
        assertEquals("文一路9号", text(info, R.id.tv_addr));
        assertEquals("圆通", text(info, R.id.tv_shipper_name));
        assertEquals("09:00-21:00", text(info, R.id.tv_work_time));
        assertEquals("1小时内上门", text(info, R.id.tv_take));
        // saved unchanged, it keeps the working hours it shows
        click(info, R.id.headbutton);
        // Saving finishes the info screen; the toast is read only after that.
        await(info::isFinishing);
        assertEquals("保存成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        JSONObject u = server.find("users", "name", "13800000009");
        // The users row holds the hours as separate start_time and end_time; joined with "-" they
        // must match the text shown.
        assertEquals("09:00-21:00", u.getString("start_time") + "-" + u.getString("end_time"));
    }

    @Test
    public void aLapsedSignInSendsThePersonalInfoToLogin() {
        MainActivity main = signIn();
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.ll_info) != null);
        click(main, R.id.ll_info);
        Intent i = awaitStarted(main, UserInfoAct.class);
        // the sign-in has ended on the server (the password was reset elsewhere): the profile is refused
        server.sessions.remove(PreferenceUtils.getString2("token", ""));
        UserInfoAct info = start(UserInfoAct.class, i);
        // The refused profile sends the user to login and closes the info screen.
        awaitStarted(info, LoginActivity.class);
        assertTrue(info.isFinishing());
    }

    @Test
    public void aRegisteredNumberCannotRegisterAgain() {
        RegisterAct again = start(RegisterAct.class);
        type(again, R.id.et_username_register, "13800000001");
        type(again, R.id.et_psw_register, "abc123");
        // Any four-digit code is enough here: the number is already registered, and that is what
        // the server reports.
        type(again, R.id.et_yzm_register, "1234");
        click(again, R.id.btn_register);
        awaitToast("该手机号已注册");
    }

    @Test
    public void aUserResetsThePasswordWithTheSmsCode() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_find_back_paw);
        FindPawActivity find = start(FindPawActivity.class, awaitStarted(login, FindPawActivity.class));
        type(find, R.id.et_username_find, "13800000077");
        click(find, R.id.tv_find_yzm);
        String code = smsCode("13800000077");
        type(find, R.id.et_psw_find, "222222");
        // Three digits are refused on the screen itself with "请输入正确验证码！".
        type(find, R.id.et_yzm, code.substring(0, 3));
        find.forgetpwduser(null);
        awaitToast("请输入正确验证码！");
        // A four-digit code that is sure to differ from the real one: "1111" when the code is
        // "0000", "0000" otherwise; the server rejects it with "验证码错误".
        type(find, R.id.et_yzm, code.equals("0000") ? "1111" : "0000");
        find.forgetpwduser(null);
        awaitToast("验证码错误");
        type(find, R.id.et_yzm, code);
        find.forgetpwduser(null);
        awaitToast("修改成功，请重新登录");
        assertTrue(find.isFinishing());

        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.et_username_login, "13800000077");
        // The old password 111111 must no longer work once the reset has gone through.
        type(old, R.id.et_psw_login, "111111");
        click(old, R.id.btn_login_log);
        awaitToast("用户名或密码错误");
        signIn("13800000077", "222222", MainActivity.class);
    }

    @Test
    public void loggingOutReturnsToLogin() {
        MainActivity main = signIn();
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.listview2) != null);
        ListView lv = (ListView) main.findViewById(R.id.listview2);
        // Row 1 of the Mine tab's list opens the settings screen; a row view built by the adapter
        // is passed as the clicked view.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        SetsActivity sets = start(SetsActivity.class, awaitStarted(main, SetsActivity.class));
        click(sets, R.id.logout_button);
        awaitStarted(sets, LoginActivity.class);
        assertTrue(sets.isFinishing());
        assertTrue(main.isFinishing());
        // The default "none" shows that the stored token was set to "" rather than left out.
        assertEquals("", PreferenceUtils.getString2("token", "none"));
    }

    @Test
    public void loggingOutFromTheMineTabReturnsToLogin() {
        MainActivity main = signIn();
        click(main, R.id.id_tab_4);
        await(() -> main.findViewById(R.id.logout_button) != null);
        // The Mine tab's own logout button does what the settings screen does: it opens login,
        // finishes main and empties the token.
        click(main, R.id.logout_button);
        awaitStarted(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("", PreferenceUtils.getString2("token", "none"));
    }
}
