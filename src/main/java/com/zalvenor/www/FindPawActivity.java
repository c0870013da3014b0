/*
 * Lets a user reset a password by phone: one action requests an SMS or voice verification code,
 * and another submits phone, code and new password to ExpressApi.resetPassword. Each action first
 * checks for an 11-character phone, then shows a loading dialog and starts a 60-second countdown
 * that disables a code button; the SMS countdown also runs on submit. Replies with status -1 are
 * parsed for return_code and return_info, negative codes are toasted directly, and the rest become
 * Handler messages whose codes differ per request so one handler can tell them apart. The handler
 * closes the latest loading dialog first, and success or network errors end the activity.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

/**
 * 找回密码  findpwd
 */
public class FindPawActivity extends BaseAct implements View.OnClickListener {

    private Context context;
    /**
     * Overwritten with the encoded phone by the SMS and submit paths; every action reads the edit
     * box again first, so the encoded value is never reused as input.
     */
    private String phone = "";
    private String code = "";//验证码
    private String newPassword = "";//新密码

    private ClearEditText usernameEdit, codeEdit, passwordEdit;
    private TextView codeButton, voiceCodeButton;
    /**
     * One countdown per code button: codeTimer drives codeButton and voiceTimer drives
     * voiceCodeButton.
     */
    private CodeCountDown codeTimer;
    private VoiceCountDown voiceTimer;
    /**
     * Holds only the most recently created loading dialog; the callbacks and the handler dismiss
     * this one.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_paw_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("找回密码");

        usernameEdit = (ClearEditText) findViewById(R.id.et_username_find);
        codeEdit = (ClearEditText) findViewById(R.id.et_yzm);
        passwordEdit = (ClearEditText) findViewById(R.id.et_psw_find);
        codeButton = (TextView) findViewById(R.id.tv_find_yzm);
        voiceCodeButton = (TextView) findViewById(R.id.tv_voice_yzm);
        // 60,000 ms in total with a tick every 1,000 ms, giving roughly sixty ticks before
        // onFinish.
        codeTimer = new CodeCountDown(60000, 1000);
        voiceTimer = new VoiceCountDown(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headimg) {
            finish();
        }
    }

    /**
     * Countdown shown on the SMS code button; it is started both by a code request and by a
     * submit.
     */
    class CodeCountDown extends CountDownTimer {
        public CodeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // After the full minute the button becomes clickable again with a retry label.
            codeButton.setText("重新验证");
            codeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setClickable(false);
            // Integer division truncates, so 59,990 ms left shows "59秒"; the first tick arrives
            // right after start, which is what disables the button.
            codeButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * Same countdown for the voice code button, started only by forgetpwdvoiceyzm.
     */
    class VoiceCountDown extends CountDownTimer {
        public VoiceCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            voiceCodeButton.setText("重新验证");
            voiceCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            voiceCodeButton.setClickable(false);
            voiceCodeButton.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * 点击提交找回密码
     */
    public void forgetpwduser(View v) {
        // Inputs are trimmed before the checks: the phone must be exactly 11 characters, the code
        // exactly 4 and the password at least one; only the first failing rule is toasted.
        phone = usernameEdit.getText().toString().trim();
        code = codeEdit.getText().toString().trim();
        newPassword = passwordEdit.getText().toString().trim();

        if (phone.length() != 11) {
            ToastUtils.showToast(this, "请输入正确手机号码！");
        } else if (code.length() != 4) {
            ToastUtils.showToast(this, "请输入正确验证码！");
        } else if (newPassword.length() < 1) {
            ToastUtils.showToast(this, "密码不能为空！");
        } else {
            // The SMS countdown restarts on submit, and only the phone is encoded; the code and
            // password are sent as entered after trimming.
            codeTimer.start();
            phone = StringUtils.encode(phone);
            progressDialog = ExpressApi.createLoadingDialog(this, "正在提交...");
            progressDialog.show();
            ExpressApi.getInstance().resetPassword(phone, newPassword, code, new HttpRequest.Callback() {
                @Override
                public void execute(int status, String res, List<Cookie> headers) {
                    // Only status -1 is parsed; other statuses go straight to the handler, where
                    // -2 and -3 toast a network message and close the screen.
                    if (status == -1) {
                        System.out.println(res);
                        JSONObject obj = JSON.parseObject(res);
                        int result_code = Integer.parseInt(obj.getString("return_code"));
                        final String result_info = obj.getString("return_info");
                        // Dismissed as soon as a body is parsed; the handler dismisses the same
                        // dialog again for every message.
                        progressDialog.dismiss();

                        // Negative codes show return_info as a toast on the main thread and send
                        // no message.
                        if (result_code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    System.out.println(result_info);
                                    ToastUtils.showToast(FindPawActivity.this, result_info);
                                }
                            });
                            return;
                        } else {
                            Message msg = new Message();
                            // Only 0 means success; any other non-negative code falls through to
                            // sendEmptyMessage(-1), which the handler reports as an unknown
                            // network result before closing the screen.
                            if (result_code == 0) {
                                msg.what = 0;
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                    handler.sendEmptyMessage(status);
                }
            }, context);
        }
    }

    /**
     * 点击获取找回密码的验证码
     */
    public void forgetpwdyzm(View view) {
        phone = usernameEdit.getText().toString().trim();
        if (phone.length() != 11) {
            ToastUtils.showToast(this, "请输入正确手机号码！");
        } else {
            codeTimer.start();
            phone = StringUtils.encode(phone);
            progressDialog = ExpressApi.createLoadingDialog(this, "正在获取验证码...");
            progressDialog.show();
            // Empty second and third arguments make this the SMS request; the voice request passes
            // "1" as the second.
            ExpressApi.getInstance().sendVerifyCode(phone, "", "", new HttpRequest.Callback() {
                @Override
                public void execute(int status, String res, List<Cookie> headers) {
                    if (status == -1) {
                        System.out.println(res);
                        JSONObject obj = JSON.parseObject(res);
                        int result_code = Integer.parseInt(obj.getString("return_code"));
                        final String result_info = obj.getString("return_info");
                        progressDialog.dismiss();

                        if (result_code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    System.out.println(result_info);
                                    ToastUtils.showToast(FindPawActivity.this, result_info);
                                }
                            });
                            return;
                        } else {
                            Message msg = new Message();
                            // Codes 0 and 10 become messages 3 and 10, which the handler has no
                            // case for, so they only close the dialog; codes 1 and 11 carry
                            // return_info under "yzm" for the code box.
                            if (result_code == 0) {
                                msg.what = 3;
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 10) {
                                msg.what = 10;
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 1) {
                                msg.what = 1;
                                Bundle dat = new Bundle();
                                dat.putString("yzm", result_info);
                                msg.setData(dat);
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 11) {
                                msg.what = 11;
                                Bundle dat = new Bundle();
                                dat.putString("yzm", result_info);
                                msg.setData(dat);
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                    handler.sendEmptyMessage(status);
                }
            }, context);
        }
    }

    /**
     * 点击获取语音验证码
     */
    public void forgetpwdvoiceyzm(View view) {
        // Unlike the SMS request, the phone number is passed as typed, without
        // StringUtils.encode.
        phone = usernameEdit.getText().toString().trim();
        if (phone.length() != 11) {
            ToastUtils.showToast(this, "请输入正确手机号码！");
        } else {
            progressDialog = ExpressApi.createLoadingDialog(this, "正在获取验证码...");
            progressDialog.show();
            voiceTimer.start();
            // Voice reply codes are remapped so the shared handler can tell them from SMS replies:
            // 0 becomes 100, 10 becomes 1010, 1 becomes 101 and 11 becomes 1011.
            ExpressApi.getInstance().sendVerifyCode(phone, "1", "", new HttpRequest.Callback() {
                @Override
                public void execute(int status, String res, List<Cookie> headers) {
                    if (status == -1) {
                        System.out.println(res);
                        JSONObject obj = JSON.parseObject(res);
                        int result_code = Integer.parseInt(obj.getString("return_code"));
                        final String result_info = obj.getString("return_info");
                        progressDialog.dismiss();

                        // This negative-code toast does not dismiss again, since the dialog was
                        // already closed just above.
                        if (result_code < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(result_info);
                                    ToastUtils.showToast(FindPawActivity.this, result_info);
                                }
                            });
                            return;
                        } else {
                            Message msg = new Message();
                            if (result_code == 0) {
                                msg.what = 100;
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 10) {
                                msg.what = 1010;
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 1) {
                                msg.what = 101;
                                Bundle dat = new Bundle();
                                dat.putString("yzm", result_info);
                                msg.setData(dat);
                                handler.sendMessage(msg);
                                return;
                            } else if (result_code == 11) {
                                msg.what = 1011;
                                Bundle dat = new Bundle();
                                dat.putString("yzm", result_info);
                                msg.setData(dat);
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                    handler.sendEmptyMessage(status);
                }
            }, context);
        }
    }

    /**
     * Runs on the main thread that created the activity; dismissing first means every message,
     * including codes with no case such as 3 or 100, closes the loading dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast(FindPawActivity.this, "修改成功，请重新登录");
                    finish();
                    break;
                case 1:
                    // Message codes 1, 11, 101 and 1011 all put the returned value into the code
                    // box and show the same toast.
                    codeEdit.setText(msg.getData().getString("yzm"));
                    ToastUtils.showToast(FindPawActivity.this, "此手机绑定了多个速运星账号，请输入具体那个账号");
                    break;
                case 11:
                    codeEdit.setText(msg.getData().getString("yzm"));
                    ToastUtils.showToast(FindPawActivity.this, "此手机绑定了多个速运星账号，请输入具体那个账号");
                    break;
                case 101:
                    codeEdit.setText(msg.getData().getString("yzm"));
                    ToastUtils.showToast(FindPawActivity.this, "此手机绑定了多个速运星账号，请输入具体那个账号");
                    break;
                case 1011:
                    codeEdit.setText(msg.getData().getString("yzm"));
                    ToastUtils.showToast(FindPawActivity.this, "此手机绑定了多个速运星账号，请输入具体那个账号");
                    break;
                case -1:
                    // -1 also covers a parsed reply whose non-negative code the request did not
                    // map, so such replies end the screen too.
                    ToastUtils.showToastRes(FindPawActivity.this, R.string.net_notknow);
                    finish();
                    break;
                case -2:
                    ToastUtils.showToastRes(FindPawActivity.this, R.string.net_failed);
                    finish();
                    break;
                case -3:
                    ToastUtils.showToastRes(FindPawActivity.this, R.string.net_timeout);
                    finish();
                    break;
            }
        }
    };
}
