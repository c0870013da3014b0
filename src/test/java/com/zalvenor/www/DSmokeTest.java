package com.zalvenor.www;

import org.junit.Test;

public class DSmokeTest extends NoticeTest {
    void open(String code, Class<? extends android.app.Activity> cls) {
        android.app.Activity a = start(cls, home(login(), code, cls));
        await(() -> true);
        System.out.println("OPENED " + code + " finishing=" + a.isFinishing() + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    @Test public void pre() { open("ycjl", PreRecordActivity.class); }
    @Test public void resend() { open("cftz", ResendActivity.class); }
    @Test public void sale() { open("yxdx", SaleMessageActivity.class); }
    @Test public void outline() { open("zljcl", OutlineSoActivity.class); }
    @Test public void users() { open("khgl", UserMangerActivity.class); }
    @Test public void getmobile() { open("hmdc", GetMobileActivity.class); }
    @Test public void skill() { open("lhjq", SkillActivity.class); }
    @Test public void voice() { open("yyqh", SmsActivity.class); }
}
