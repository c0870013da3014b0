// Stand-in for Umeng Share's weixin.view.WXCallbackActivity (Umeng share is not served by any registry):
// the Activity that WeChat answers to; a(c) = onResp, which ends the screen.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.umeng.weixin.a.c;

public class WXCallbackActivity extends Activity {
    public void a(c resp) {
        finish();
    }
}
