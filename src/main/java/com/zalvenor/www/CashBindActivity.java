/*
 * Lets the user confirm a WeChat or Alipay withdrawal account passed in through the intent, then
 * bind it after entering a password and an SMS code. requestVerifyCode and bindAccount each store
 * a new loading dialog in the shared dialog field and call ExpressApi. Their callbacks report back
 * through the handler, which closes that dialog and turns message codes into toasts, starts the
 * countdown, or finishes the screen. initViews must run before either request, because it sets
 * bindType, account and the countdown timer they use. Touches outside a focused EditText hide the
 * soft keyboard.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

/**
 * 绑定提现账户页面
 */
public class CashBindActivity extends BaseAct implements View.OnClickListener {

    private TextView titleText, bindNumText, userText, getCodeText, sendToText;
    private Button bindButton;
    private EditText passwordEdit, codeEdit;
    private Dialog dialog;
    private Context context;
    private String username;
    private CodeCountDownTimer countDownTimer;
    /**
     * tag picks WeChat ("wxin") or Alipay. account and accountName come from the intent and are
     * sent unchanged to the bind request. bindType is "1" for WeChat and "2" otherwise.
     */
    private String tag, account, accountName, bindType;

    /**
     * Created with the activity on the main thread, so network callbacks send or post here to
     * touch views. Every message first dismisses whichever loading dialog the dialog field holds
     * at that moment.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dialog != null) {//防止dialog为空指针，导致闪退
                dialog.dismiss();
            }
            switch (msg.what) {
                // -2 and -3 arrive as raw callback states forwarded by sendEmptyMessage(state),
                // and map to the network-failure and timeout toasts.
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    break;
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    break;
                // Sent when the verify-code request returns return_code 0, and starts the
                // 60-second countdown on the get-code label.
                case 10:
                    countDownTimer.start();
                    break;
                // Sent by bindAccount on code 0. It also finishes CashAccManageActivity through
                // its static reference if that screen is still alive.
                case 2:
                    ToastUtils.showToast(context, "绑定成功");
                    if (CashAccManageActivity.activity != null) {
                        CashAccManageActivity.activity.finish();
                    }
                    finish();
                    break;
                // Other values only dismiss the dialog. These include 11, sent for return_code 1,
                // and the state -1 that a parsed response can also forward.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_bind_activity);
        context = this;
        // Runs before the getString2 call so the preference helper has this context when the saved
        // username is read.
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        initViews();
    }

    private void initViews() {
        // The launching intent must supply tag, because a missing tag makes the equals call below
        // throw.
        tag = getIntent().getStringExtra("tag");
        account = getIntent().getStringExtra("account");
        accountName = getIntent().getStringExtra("name");
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("绑定提现账号");
        titleText = (TextView) findViewById(R.id.tv_title);//绑定类型
        bindNumText = (TextView) findViewById(R.id.tv_bind_num);//绑定的账号名
        userText = (TextView) findViewById(R.id.tv_user);//用户账户信息
        userText.setText(username);
        getCodeText = (TextView) findViewById(R.id.tv_get);
        getCodeText.setOnClickListener(this);
        sendToText = (TextView) findViewById(R.id.tv_send_to);
        sendToText.setText("验证码将通过短信发送至 " + username);
        // Only "wxin" selects WeChat. Any other tag is treated as Alipay, where an empty name
        // shows a generic label instead of the account name.
        if (tag.equals("wxin")) {
            titleText.setText("* 请确认你要绑定的微信账号");
            bindNumText.setText(accountName);
            bindType = "1";
        } else {
            titleText.setText("* 请确认你要绑定的支付宝账号");
            if (TextUtils.isEmpty(accountName)) {
                bindNumText.setText("当前授权账户");
            } else {
                bindNumText.setText(accountName);
            }
            bindType = "2";
        }
        passwordEdit = (EditText) findViewById(R.id.et_pas);
        codeEdit = (EditText) findViewById(R.id.et_yzm);
        bindButton = (Button) findViewById(R.id.bt_bind);
        bindButton.setOnClickListener(this);
        // 60000 ms total with 1000 ms ticks, so the label counts down from roughly 59 seconds to
        // 0.
        countDownTimer = new CodeCountDownTimer(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_get://获取验证码
                // Sends an empty key. The label stays clickable until the first countdown tick
                // disables it.
                requestVerifyCode("");
                break;
            case R.id.bt_bind:
                // Both inputs are trimmed, so whitespace-only entries count as empty and are
                // rejected before any request is made.
                String password = passwordEdit.getText().toString().trim();//密码
                String code = codeEdit.getText().toString().trim();//验证码
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.showToast(context, "请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showToast(context, "请输入验证码");
                    return;
                }
                bindAccount(password, code);
                break;
            default:
                break;
        }
    }

    /**
     * 请求发送验证码
     */
    public void requestVerifyCode(String key) {
        // The saved username is encoded before being sent as the phone number to verify.
        String user = StringUtils.encode(username);
        // Each request replaces the dialog field, so later dismiss calls act on the newest dialog.
        dialog = ExpressApi.createLoadingDialog(context, "正在获取验证码...");
        dialog.show();
        ExpressApi.getInstance().sendVerifyCode(user, key, "", new HttpHelper.Callback() {
            @Override
            public void execute(int state, final String res, List<Cookie> cookies) {
                // State -1 means a body arrived. return_code must be a numeric string, or parseInt
                // throws inside the callback.
                if (state == -1) {
                    JSONObject object = JSON.parseObject(res);
                    final int code = Integer.parseInt(object.getString("return_code"));
                    final String info = object.getString("return_info");
                    dialog.dismiss();
                    // A negative code posts a toast with return_info to the main thread and
                    // returns without sending a handler message.
                    if (code < 0) {//失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }
                    //成功
                    Message msg = new Message();
                    // Code 0 maps to message 10, which starts the countdown. Code 1 maps to 11.
                    // Any code above 1 falls through and forwards state -1.
                    if (code == 0) {
                        msg.what = 10;
                        handler.sendMessage(msg);
                        return;
                    }
                    if (code == 1) {
                        msg.what = 11;
                        handler.sendMessage(msg);
                        return;
                    }
                }
                // States other than -1 are forwarded as the message code, for example -2 or -3 for
                // the network toasts.
                handler.sendEmptyMessage(state);
            }
        }, context);
    }

    /**
     * 绑定帐号
     */
    private void bindAccount(String password, String code) {
        // Re-reads username and token from preferences and encodes both, rather than using the
        // username field loaded in onCreate.
        String user = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        user = StringUtils.encode(user);
        token = StringUtils.encode(token);
        dialog = ExpressApi.createLoadingDialog(this, "正在访问网络,请稍等...");
        dialog.show();
        // account, accountName and bindType are the values set in initViews from the intent tag.
        ExpressApi.getInstance().bindCashAccount(user, token, password, code, account, accountName, bindType,
                new HttpHelper.Callback() {
                    @Override
                    public void execute(int state, final String res, List<Cookie> cookies) {
                        if (state == -1) {
                            System.out.println(res);
                            JSONObject object = JSON.parseObject(res);
                            // This response uses the keys code and info, unlike the return_code
                            // and return_info keys of the verify-code response.
                            final int code = Integer.parseInt(object.getString("code"));
                            final String info = object.getString("info");
                            if (code < 0) {//失败
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();//失败时关闭弹窗
                                        System.out.println(info);
                                        ToastUtils.showToast(context, info);
                                    }
                                });
                                return;
                            }
                            //成功
                            Message msg = new Message();
                            // Code 0 sends message 2, which toasts success and finishes. Execution
                            // then continues to the line below, whose -1 message only dismisses
                            // the dialog.
                            if (code == 0) {
                                msg.what = 2;
                                Bundle bundle = new Bundle();
                                bundle.putString("openid", account);
                                bundle.putString("nickname", accountName);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }
                        // Non-(-1) states, and parsed responses that were not negative, reach the
                        // handler through this line.
                        handler.sendEmptyMessage(state);
                    }
                }, context);
    }

    //获取验证码倒计时
    class CodeCountDownTimer extends CountDownTimer {

        /**
         * Ticks update getCodeText, so the timer must only be started after initViews has bound
         * that view.
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Makes the label clickable again with a retry caption once the full 60 seconds have
            // elapsed.
            getCodeText.setText("重新验证");
            getCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeText.setClickable(false);
            // Integer division truncates. For example, 59500 ms left gives 59500 / 1000 = 59,
            // shown as "59秒".
            getCodeText.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                if (v != null && v.getWindowToken() != null) {
                    hideSoftInput(v.getWindowToken());
                }
            }
        }
        // The event is always passed on, so the touched view still receives the tap after the
        // keyboard closes.
        return super.dispatchTouchEvent(ev);
    }

    // 根据触摸位置坐标判断是否自动隐藏键盘
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns false when nothing is focused or the focus is not an EditText, so the keyboard
        // is left alone.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获得当前得到焦点的View在屏幕中的位置坐标
            v.getLocationOnScreen(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Raw screen coordinates are compared against getLocationOnScreen bounds using strict
            // inequalities. With left 100 and width 200, a rawX of 100 or 300 counts as outside.
            if (event.getRawX() > left && event.getRawX() < right
                    && event.getRawY() > top && event.getRawY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }
}
