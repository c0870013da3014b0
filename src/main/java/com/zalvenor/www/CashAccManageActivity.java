/*
 * Shows the user's two payout channels, WeChat and Alipay, from a CashList passed in the intent,
 * and lets the user bind or remove each one. refreshViews turns cashList into section visibility,
 * button styling and the two unbound flags. onClick reads those flags to choose between an auth
 * flow and a confirm popup that calls unbindAccount. Network callbacks and the Alipay auth thread
 * all report to one Handler, which dismisses the loading dialog and acts on msg.what. A successful
 * Alipay auth chains into fetchAliAccountInfo and then opens CashBindActivity; the WeChat request
 * is only sent from here, and its result never reaches this Handler.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.AuthTask;
import com.zalvenor.www.alipay.AuthInfoBuilder;
import com.zalvenor.www.alipay.AuthResult;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.CashList;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.NetRequest;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class CashAccManageActivity extends Activity implements View.OnClickListener {
    /**
     * Text constants for the header, button labels, placeholders and toasts. B is also passed to
     * AuthInfoBuilder as every auth parameter and signing key, and is written into an account
     * field after unbinding.
     */
    public static final String EMPTY_VALUE_B = "";
    public static final String EMPTY_VALUE_C = "";
    public static final String EMPTY_VALUE_D = "";
    public static final String EMPTY_VALUE_E = "";
    public static final String EMPTY_VALUE_F = "";
    private Context context;

    private TextView aliAccountText;
    private TextView aliNameText;
    private TextView wechatNameText;
    private TextView wechatAccountText;
    private TextView addWechatText;
    private TextView addAliText;
    /**
     * Single source of view state, read from the "bean" extra. refreshViews dereferences it with
     * no null check, so the intent must carry it. Handler case 0 changes it in place.
     */
    private CashList cashList;
    private LinearLayout aliLayout,wechatLayout;
    /**
     * Written only by refreshViews and read by onClick: true means the channel's button starts
     * authorisation, false means it offers removal.
     */
    private boolean wechatUnbound;
    private boolean aliUnbound;
    /**
     * Holds the most recently inflated confirm popup, so Handler case 0 can dismiss it after a
     * successful unbind; a new tap replaces the reference.
     */
    private View popupView;
    /**
     * Replaced on each request; the Handler dismisses whichever dialog is current.
     */
    private Dialog progressDialog;
    /**
     * Exposes this instance statically; it is reassigned on every onCreate and not cleared in this
     * class.
     */
    public static Activity activity ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_manage_activity);
        context = CashAccManageActivity.this;
        activity = CashAccManageActivity.this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-renders from cashList on every resume, so a first launch renders twice: once from
        // initViews and once here.
        refreshViews();
    }

    private void initViews(){
        cashList = (CashList) getIntent().getSerializableExtra("bean");
        TextView headText = (TextView) findViewById(R.id.headtext);
        headText.setText(EMPTY_VALUE_B);
        View headBack = findViewById(R.id.headimg);
        headBack.setOnClickListener(this);

        aliAccountText = (TextView) findViewById(R.id.tv_num_zfb);
        aliNameText = (TextView) findViewById(R.id.tv_name_zfb);
        wechatNameText = (TextView) findViewById(R.id.tv_name_wchat);
        wechatAccountText = (TextView) findViewById(R.id.tv_num_wchat);
        addWechatText = (TextView) findViewById(R.id.tv_add_wchat);
        aliLayout = (LinearLayout) findViewById(R.id.ll_add_ali);
        wechatLayout = (LinearLayout) findViewById(R.id.ll_add_weixin);
        addWechatText.setOnClickListener(this);
        addAliText = (TextView) findViewById(R.id.tv_add_zfb);
        addAliText.setOnClickListener(this);
        refreshViews();
    }

    private void refreshViews(){
        // State "1" shows a channel's section and anything else hides it. equals is called on
        // getState, so the state must not be null.
        if(cashList.getWx_info().getState().equals("1")){
            wechatLayout.setVisibility(View.VISIBLE);
        }else {
            wechatLayout.setVisibility(View.GONE);
        }

        if(cashList.getAli_info().getState().equals("1")){
            aliLayout.setVisibility(View.VISIBLE);
        }else {
            aliLayout.setVisibility(View.GONE);
        }
        // A non-empty Alipay account counts as bound. The name, or constant C when the name is
        // empty, goes into the account text view, and the button is styled red as a removal
        // control.
        if(!TextUtils.isEmpty(cashList.getAli_info().getAccount())){
            if(TextUtils.isEmpty(cashList.getAli_info().getName())){
                aliAccountText.setText(EMPTY_VALUE_C);
            }else {
                aliAccountText.setText(cashList.getAli_info().getName());
            }
            addAliText.setBackgroundResource(R.drawable.shape_red_stroke);
            addAliText.setText(EMPTY_VALUE_D);
            addAliText.setTextColor(Color.RED);
            aliUnbound = false;
        }else {
            aliAccountText.setText(EMPTY_VALUE_E);
            addAliText.setBackgroundResource(R.drawable.shape_blue_stroke);
            addAliText.setText(EMPTY_VALUE_F);
            addAliText.setTextColor(context.getResources().getColor(R.color.text_gray));
            aliUnbound = true;
        }
        // Same bound test for WeChat, but the name is shown as it is, with no fallback when empty.
        if(!TextUtils.isEmpty(cashList.getWx_info().getAccount())){
            wechatAccountText.setText(cashList.getWx_info().getName());
            addWechatText.setBackgroundResource(R.drawable.shape_red_stroke);
            addWechatText.setText(EMPTY_VALUE_D);
            addWechatText.setTextColor(Color.RED);
            wechatUnbound = false;
        }else {
            wechatAccountText.setText(EMPTY_VALUE_E);
            addWechatText.setBackgroundResource(R.drawable.shape_blue_stroke);
            addWechatText.setText(EMPTY_VALUE_F);
            addWechatText.setTextColor(context.getResources().getColor(R.color.text_gray));
            wechatUnbound = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_add_wchat:
                // Unbound: start WeChat auth. Bound: inflate a confirm popup whose OK calls
                // unbindAccount("1"); Handler case 0 treats any type other than "2" as WeChat.
                if(wechatUnbound ) {
                    authWechat();
                }else {
                    popupView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                    PopupUtils.showPopup(CashAccManageActivity.this,popupView);
                    View button_cancel = popupView.findViewById(R.id.bt_del_cancel);
                    button_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(popupView);
                        }
                    });
                    View button_ok = popupView.findViewById(R.id.bt_del_ok);
                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unbindAccount("1");
                        }
                    });
                }
                // Set as soon as either button is tapped, before auth or unbind finishes and even
                // if the popup is later cancelled.
                CashActivity.needLoad = true;
                break;
            case R.id.tv_add_zfb:
                if(aliUnbound){
                    authAlipay();
                }else {
                    // Same confirm flow for Alipay; type "2" is what Handler case 0 matches to
                    // clear the Alipay account.
                    popupView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                    PopupUtils.showPopup(CashAccManageActivity.this,popupView);
                    View button_cancel = popupView.findViewById(R.id.bt_del_cancel);
                    button_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(popupView);
                        }
                    });
                    View button_ok = popupView.findViewById(R.id.bt_del_ok);
                    button_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unbindAccount("2");
                        }
                    });
                }
                CashActivity.needLoad = true;
                break;
        }
    }

    /**
     * Sends the stored username and token, each passed through StringUtils.encodeValue, plus the
     * channel type, and shows a loading dialog that the Handler closes.
     */
    private void unbindAccount(final String type){
        String userName = PreferenceUtils.getString2("username","");
        String Token = PreferenceUtils.getString2("token","");
        String userNameE = StringUtils.encodeValue(userName);
        String TokenE = StringUtils.encodeValue(Token);
        progressDialog = ExpressApi.createLoadingDialog(CashAccManageActivity.this,"");
        progressDialog.show();
        ExpressApi.getInstance().unbindAccount(userNameE,TokenE,type,new NetRequest.Callback() {
            @Override
            public void execute(int code, String value, List<Cookie> headers) {
                // Code -1 is the case where value is parsed as a JSON reply. Every other code is
                // forwarded unchanged as msg.what, which only dismisses the dialog unless it
                // happens to be 0, 2 or 3.
                if (code == -1) {
                    System.out.println(value);
                    JSONObject jo = JSON.parseObject(value);
                    // parseInt throws on a missing or non-numeric "code" field, and then no
                    // message is sent at all.
                    int retCode = Integer.parseInt(jo.getString("code"));
                    final String info = jo.getString("info");
                    if (retCode >= 0)
                    {
                        if(retCode == 0)
                        {
                            Message msg = new Message();
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("type",type);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        // Negative code: the dialog is dismissed and the server's info is shown as
                        // a toast on the Handler's thread. The early return skips the fall-through
                        // send.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    }
                }
                handler.sendEmptyMessage(code);
            }
        },context);
    }

    /**
     * Sends a userinfo-scope auth request through the application's shared wxApi, with
     * ExpressApi.servicePhone as the state value. It also sets the global AppConfig.vipEnabled to
     * true as soon as the request is sent.
     */
    private void authWechat() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = ExpressApi.servicePhone;
        KDGApplication.wxApi.sendReq(req);
        AppConfig.vipEnabled = true;
    }

    public void authAlipay() {
        // The query string of the auth parameters plus "&" plus the signed string make up the
        // authInfo that AuthTask consumes.
        Map authInfoMap = AuthInfoBuilder.buildAuthParams(EMPTY_VALUE_B, EMPTY_VALUE_B, EMPTY_VALUE_B, true);
        String infoStr = AuthInfoBuilder.buildQueryString(authInfoMap) + "&" + AuthInfoBuilder.buildSignedString(authInfoMap, EMPTY_VALUE_B, true);
        final String authInfo = infoStr;
        Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造AuthTask 对象
                AuthTask authTask = new AuthTask(CashAccManageActivity.this);
                // 调用授权接口，获取授权结果
                Map<String, String> result = authTask.authV2(authInfo, true);
                // authV2 blocks until the user finishes, so it runs on a new thread. Its result
                // map goes to the Handler as what 2 and is read on the Handler's thread.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * Exchanges the Alipay auth code for account details, following the same reply handling as
     * unbindAccount. On code 0 the raw info string, which must itself be JSON, is sent as "res"
     * with what 3.
     */
    private void fetchAliAccountInfo(final String authcode) {
        String userName = PreferenceUtils.getString2("username","");
        String Token = PreferenceUtils.getString2("token","");
        String userNameE = StringUtils.encodeValue(userName);
        String TokenE = StringUtils.encodeValue(Token);
        progressDialog = ExpressApi.createLoadingDialog(CashAccManageActivity.this,"");
        progressDialog.show();
        ExpressApi.getInstance().getAccountInfo(userNameE,TokenE,authcode,new NetRequest.Callback() {
            @Override
            public void execute(int code, String value, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(value);
                    JSONObject jo = JSON.parseObject(value);
                    int retCode = Integer.parseInt(jo.getString("code"));
                    final String info = jo.getString("info");
                    if (retCode >= 0)
                    {
                        if(retCode == 0)
                        {
                            Message msg = new Message();
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res",info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                    else
                    {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    }
                }
                handler.sendEmptyMessage(code);
            }
        },context);
    }

    // 0: account unbound, 2: Alipay auth result, 3: Alipay account info
    private Handler handler = new Handler(){
        // Every message first closes the current loading dialog, including the extra what -1
        // messages and forwarded transport codes that match no case.
        @Override
        public void handleMessage(Message msg) {
            if(progressDialog != null){
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Overwrites the unbound channel's account, then re-renders, so that channel's
                    // flag and button switch back to the add state before the popup is dismissed.
                    if(msg.getData().getString("type").equals("2")){
                        cashList.getAli_info().setAccount(EMPTY_VALUE_B);
                    }else {
                        cashList.getWx_info().setAccount(EMPTY_VALUE_B);
                    }
                    refreshViews();
                    PopupUtils.dismissPopup(popupView);
                    break;
                case 2:
                    // On success the auth code is passed straight to fetchAliAccountInfo, which
                    // opens a new loading dialog. On failure only a toast with the code is shown.
                    AuthResult authResult = new AuthResult((Map) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(CashAccManageActivity.this,
                                EMPTY_VALUE_B, Toast.LENGTH_SHORT).show();
                        fetchAliAccountInfo(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(CashAccManageActivity.this,
                                EMPTY_VALUE_B + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    }
                    break;
               case 3:
                    // The alipay_user_id becomes the account, and nickname becomes the name,
                    // falling back to C when empty. CashBindActivity receives both, while cashList
                    // itself is left unchanged here.
                    JSONObject data = JSON.parseObject(msg.getData().getString("res"));
                    String account = data.getString("alipay_user_id");
                    String name = data.getString("nickname");
                    if(TextUtils.isEmpty(name)){
                        name = EMPTY_VALUE_C;
                    }
                   Intent intent = new Intent(context,CashBindActivity.class);
                    intent.putExtra("tag",EMPTY_VALUE_B);
                    intent.putExtra("account",account);
                    intent.putExtra("name",name);
                    startActivity(intent);
                   break;
            }
        }
    };
}
