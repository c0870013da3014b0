/*
 * Handles new-user signup: the user enters a phone number and password, asks for an SMS or voice
 * verification code, and then submits. Network callbacks turn the server's return_code into
 * Message codes that mHandler handles on the UI thread. Codes 10 and 11 start the 60-second
 * countdown for the button that was used and may prefill the code, 4 shows the server's error
 * text, and 0 saves the username and returns username and password to the caller. Each countdown
 * keeps its button unclickable until it ends.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

//注册新用户
public class RegisterAct extends BaseAct implements View.OnClickListener {


    private EditText et_username_register;
    private EditText et_psw_register;
    private EditText et_yzm_register;
    private TextView tv_voice;//语音验证
    private TextView tv_sms;//短信验证
    private Button btn_register;
    private TextView tv_login;

    private Dialog progressDialog;
    private Context context;
    private VoiceCountDown yTimer;
    private SmsCountDown sTimer;

    /**
     * un is re-read on every click, but psw only when register is pressed; both are later used by
     * the success case.
     */
    private String un = "", psw = "";
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Register requests create no dialog, so this only dismisses one left over from a code
            // request.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case -3: {//超时
                    ToastUtils.showToast(RegisterAct.this, getString(R.string.net_timeout));
                    break;
                }
                case -2: {//链接失败
                    ToastUtils.showToast(RegisterAct.this, getString(R.string.net_failed));
                    break;
                }
                // Reached by forwarding code -1, e.g. when sendVerifyCode returns a positive
                // return_code other than 0 or 1, and it closes the screen.
                case -1:
                    finish();
                    break;
                case 0: {//注册成功
                    ToastUtils.showToast(RegisterAct.this, "注册成功");
                    PreferenceUtils.putString2("username", un);
                    PreferenceUtils.putString2("first", "99");
                    Intent intent = new Intent();
                    intent.putExtra("username", un);
                    intent.putExtra("password", psw);
                    // Result code 20 with username and password extras tells the calling screen
                    // that the signup succeeded.
                    setResult(20, intent);
                    finish();
                    break;
                }
                case 4: {//提示错误信息
                    String des = msg.getData().getString("res");
                    ToastUtils.showToast(RegisterAct.this, des);//异常提示
                    break;
                }
                case 10:
                case 11: {//启动 倒计时(语音,短信)
                    String type = msg.getData().getString("type");
                    String code = msg.getData().getString("res");
                    // Type "1" came from the voice button; the SMS button sends "".
                    if (type.equals("1")) {
                        yTimer.start();
                    } else {
                        sTimer.start();
                    }
                    // The code is empty for return_code 0, leaving the field alone; for
                    // return_code 1 the server sent the code itself and it is filled in.
                    if (!code.equals("")) {
                        et_yzm_register.setText(code);
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);

        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("账号注册");
        et_username_register = (EditText) findViewById(R.id.et_username_register);
        et_psw_register = (EditText) findViewById(R.id.et_psw_register);
        et_yzm_register = (EditText) findViewById(R.id.et_yzm_register);
        tv_sms = (TextView) findViewById(R.id.tv_register_yzm);
        tv_sms.setOnClickListener(this);
        tv_voice = (TextView) findViewById(R.id.tv_voic_yzm);
        tv_voice.setOnClickListener(this);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        // Each timer runs for 60 s with 1 s ticks.
        yTimer = new VoiceCountDown(60 * 1000, 1000);
        sTimer = new SmsCountDown(60 * 1000, 1000);
    }

    @Override
    public void onClick(View view) {
        // Read before the switch so every button acts on the number currently typed.
        un = et_username_register.getText().toString().trim();
        switch (view.getId()) {
            case R.id.headimg:
                this.finish();
                break;
            case R.id.btn_register: {//注册新用户
                psw = et_psw_register.getText().toString().trim();
                String yzm = et_yzm_register.getText().toString().trim();
                // Fields are checked in order (phone, password, code), and only the first empty
                // one is reported.
                if (TextUtils.isEmpty(un)) {
                    ToastUtils.showToast(this, "请填写手机号");
                    break;
                }
                if (TextUtils.isEmpty(psw)) {
                    ToastUtils.showToast(this, "请填写密码");
                    break;
                }
                if (TextUtils.isEmpty(yzm)) {
                    ToastUtils.showToast(this, "请填写验证码");
                    return;
                }
                register(un, psw, yzm);
                break;
            }
            case R.id.tv_login://已账号,点击登录
                // Opens login only if no LoginActivity is recorded as open; either way this screen
                // closes.
                if (LoginActivity.currentActivity == null) {
                    ToastUtils.openActivity(this, LoginActivity.class);
                }
                finish();
                break;
            case R.id.tv_register_yzm://获取注册的短信验证码
                if (TextUtils.isEmpty(un) && un.length() < 11) {
                    ToastUtils.showToast(this, "请填写手机号");
                } else {
                    // sendSmsCode itself rejects any number that is not exactly 11 characters.
                    sendSmsCode(un, "");
                }
                break;
            case R.id.tv_voic_yzm://获取注册的语音验证码
                if (TextUtils.isEmpty(un)) {
                    ToastUtils.showToast(this, "请填写手机号");
                } else {
                    sendSmsCode(un, "1");
                }
                break;
        }
    }

    //获取验证码
    private void sendSmsCode(String username1, final String type) {
        // The length is checked on the raw input, before it is encoded for the request.
        if (username1.length() != 11) {
            ToastUtils.showToast(context, "请输入正确手机号码！");
            return;
        }
        username1 = StringUtils.encode(username1);
        progressDialog = ExpressApi.createLoadingDialog(context, "正在获取验证码...");
        progressDialog.show();
        ExpressApi.getInstance().sendVerifyCode(username1, type, "1", new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String result, List<Cookie> headers) {
                // -1 means a reply arrived; return_code 0 means the code was sent, 1 means the
                // code came back in return_info, and a negative value carries an error message.
                if (what == -1) {
                    JSONObject obj = JSON.parseObject(result);
                    int return_status = Integer.parseInt(obj.getString("return_code"));
                    String return_desc = obj.getString("return_info");
                    Message msg = new Message();
                    if (return_status == 0) {//验证码发送成功
                        msg.what = 10;
                        Bundle data = new Bundle();
                        data.putString("type", type);
                        data.putString("res", "");
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        return;
                    } else if (return_status == 1) {//返回了验证码
                        msg.what = 11;
                        Bundle data = new Bundle();
                        data.putString("type", type);
                        data.putString("res", return_desc);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        return;
                    } else if (return_status < 0) {//提示错误信息
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", return_desc);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                // Reached for transport codes and for unmatched return codes, which the handler
                // maps to timeout or failure toasts, or to closing the screen.
                mHandler.sendEmptyMessage(what);
            }
        }, context);
    }

    /**
     * Sends the username unencoded, unlike sendSmsCode, and shows no loading dialog.
     */
    private void register(String username1, final String password1, String code) {
        ExpressApi.getInstance().register(username1, password1, code, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String result, List<Cookie> headers) {
                if (what == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    int return_status = Integer.parseInt(obj.getString("return_code"));
                    String return_desc = obj.getString("return_info");
                    Message msg = new Message();
                    if (return_status == 0) {//注册成功
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                        return;
                    } else if (return_status < 0) {//提示错误信息
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", return_desc);
                        msg.setData(data);
                        mHandler.sendMessage(msg);
                        return;
                    }
                }
                // A positive return_code falls through here as -1, which closes the screen.
                mHandler.sendEmptyMessage(what);
            }
        }, context);
    }

    // 获取到语音验证码后的倒计时
    class VoiceCountDown extends CountDownTimer {

        public VoiceCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the voice button once the 60 s have passed.
            tv_voice.setText("重新验证");
            tv_voice.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_voice.setClickable(false);
            // Shows whole seconds left, rounded down; e.g. 59500 ms gives "59秒".
            tv_voice.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    // 获取到短信验证码后的倒计时
    class SmsCountDown extends CountDownTimer {

        public SmsCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the SMS button once its countdown ends.
            tv_sms.setText("重新验证");
            tv_sms.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on each tick so the user cannot request another code mid-countdown.
            tv_sms.setClickable(false);
            tv_sms.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
