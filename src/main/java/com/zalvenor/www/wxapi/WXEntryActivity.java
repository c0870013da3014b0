/*
 * Completes WeChat login: the SDK hands the authorization result to onResp, which exchanges the
 * returned code for a token and openid, then fetches the user's profile and opens
 * CashBindActivity. Each HTTP callback parses its JSON reply and posts a Message to the shared
 * handler, which runs the next step (what 0 carries the token, what 1 the profile). Only responses
 * whose state equals ExpressApi.servicePhone start this chain.
 */
package com.zalvenor.www.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.CashBindActivity;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.umeng.weixin.a.c;

import java.util.List;

import okhttp3.Cookie;

public class WXEntryActivity extends WXCallbackActivity implements IWXAPIEventHandler{
    
    /**
     * Built with the no-argument Handler constructor, so messages run on the thread that created
     * the activity, where the Toasts and startActivity calls happen; the bundle keys read here
     * must match those written by the two fetch methods, which differ in case (openId versus
     * openid).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int action = msg.what;
            switch (action) {
                case 0: {//获取访问令牌成功
                    Bundle bundle = msg.getData();
                    String openId = bundle.getString("openId");//授权用户唯一标识
                    String assAccessToken = bundle.getString("asstoken");
                    // An empty openid means the token reply named no user, so the chain stops with
                    // a toast and no profile request is made.
                    if(openId == null || openId.isEmpty()) {
                        Toast.makeText(WXEntryActivity.this, "微信授权错误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    fetchUserInfo(openId, assAccessToken);
                    break;
                }
                case 1: {//获取用户信息成功
                    Bundle bundle = msg.getData();
                    String openId = bundle.getString("openid");
                    String nickName = bundle.getString("nickname");
                    if(nickName == null || nickName.isEmpty()) {
                        Toast.makeText(WXEntryActivity.this, "微信授权错误！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The openid goes in as account and the nickname as name, tagged wxin;
                    // finishing afterwards drops this entry screen from the back stack.
                    Intent intent = new Intent(WXEntryActivity.this, CashBindActivity.class);
                    intent.putExtra("tag", "wxin");
                    intent.putExtra("account", openId);
                    intent.putExtra("name", nickName);
                    startActivity(intent);
                    WXEntryActivity.this.finish();
                    break;
                }
            }
        }
    };

    /**
     * Second network step, using the openid and token from the first; only field -1 is handled, so
     * any other result ends the chain with no message or toast.
     */
    private void fetchUserInfo(String openId, String accessToken) {
        ExpressApi.getInstance().getWxUserInfo(openId, accessToken, new HttpRequest.Callback() {
            @Override
            public void execute(int field, String value, List<Cookie> headers) {
                if(field == -1) {
                    System.out.println(value);
                    JSONObject jsonObject = JSON.parseObject(value);

                    String nickName = jsonObject.getString("nickname");
                    String headImgUrl = jsonObject.getString("headimgurl");

                    Message msg = new Message();
                    msg.what = 1;//获取用户信息成功
                    Bundle bundle = new Bundle();
                    bundle.putString("nickname", nickName);
                    bundle.putString("headimgurl", headImgUrl);
                    bundle.putString("openid", jsonObject.getString("openid"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }
        }, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册事件接收
        KDGApplication.wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishes on every resume, so this activity never stays in the foreground.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        // Only SendAuth requests are examined; any other request type fails the cast, leaves m
        // null and finishes the activity.
        SendAuth.Req m = null;
        try {
            m = (SendAuth.Req) req;
        } catch (Exception e) {
            finish();
        }
        if(m == null) {
            finish();
            return;
        }
        String uuid = m.state;
        // A request whose state equals ExpressApi.servicePhone finishes the activity; other states
        // are left alone here.
        if(uuid.equals(ExpressApi.servicePhone)) {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        int errCode = baseResp.errCode;
        // Cancelled or denied logins (non-zero errCode) and other response types are ignored.
        if(errCode == 0 && baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//成功获取到 code
            SendAuth.Resp resp = null;
            try {
                resp = (SendAuth.Resp) baseResp;
            } catch (Exception e) {
                finish();
            }
            if(resp == null) {
                finish();
            }
            String uuid = resp.state;
            // The state comes back as it was set on the auth request, so this comparison lets only
            // logins this app started go on to exchange the code.
            if(uuid.equals(ExpressApi.servicePhone)) {//请求来自该应用，同意授权，换取access_token
                fetchAccessToken(resp.code);
            }
        }
    }

    @Override
    public void a(c paramc) {
        // Forwards to the superclass only when paramc.a equals ERR_OK and paramc.a() equals
        // COMMAND_SENDMESSAGE_TO_WX; every other event is dropped.
        if ((paramc.a == BaseResp.ErrCode.ERR_OK) && (paramc.a() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX))
            super.a(paramc);
    }

    /**
     * First network step: trades the code for a token with the app credentials and, on field -1,
     * posts what 0 with the openid under openId and the token under asstoken.
     */
    private void fetchAccessToken(String code) {
        ExpressApi.getInstance().getWxAccessToken("YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET",
                code, new HttpRequest.Callback() {
                    @Override
                    public void execute(int field, String value, List<Cookie> headers) {
                        if(field == -1) {
                            System.out.println(value);
                            JSONObject jsonObject = JSON.parseObject(value);
                            String openid = jsonObject.getString("openid");
                            String accessToken = jsonObject.getString("access_token");

                            Message msg = new Message();
                            msg.what = 0;//获取访问令牌成功
                            Bundle bundle = new Bundle();
                            bundle.putString("openId", openid);
                            bundle.putString("asstoken", accessToken);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                }, this);
    }
}
