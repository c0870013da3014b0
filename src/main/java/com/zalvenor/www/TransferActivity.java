/*
 * Sends a transfer of an entered amount to an entered account through ExpressApi.transfer and
 * reports the result. The callback reads the reply's return_code and sends handler a Message: 0
 * means success, 2 sends the user to log in again, and a negative code carries return_info as an
 * error toast. handler dismisses the loading dialog before handling any message.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class TransferActivity extends BaseAct implements View.OnClickListener{
    private Context context;
    private EditText accountEdit;
    private EditText feeEdit;
    private Dialog loadingDialog;
    
    /**
     * Each case after the first two ends the screen; a forwarded network code matches no case and
     * only closes the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
            case 0:
            {
                ToastUtils.showToast(context, "转账成功，请注意查收！");
                finish();
            }
                break;
            case 2:{
                ToastUtils.showToast(context, "请重新登录");
                // The session is treated as ended: LoginActivity opens and this screen closes.
                ToastUtils.startActivity(context, LoginActivity.class);
                finish();
            }break;
            case 4:{               
                String errorInfo = msg.getData().getString("res");
                ToastUtils.showToast(context, errorInfo);
            }
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        context = this;
        
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.headtext)).setText("转账");
        findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        accountEdit = (EditText) findViewById(R.id.et_num);
        feeEdit = (EditText) findViewById(R.id.et_fee);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bt_ok:
        {
            String account = accountEdit.getText().toString().trim();
            String fee = feeEdit.getText().toString().trim();
            // Both fields must be non-empty after trimming; the amount's format is not checked
            // here and goes to the server as typed.
            if(TextUtils.isEmpty(account)){
                ToastUtils.showToast(this, "请输入转入账号");
                return;
            }
            if(TextUtils.isEmpty(fee)){
                ToastUtils.showToast(this, "请输入转入金额");
                return;
            }
            submitTransfer(account, fee);
        }break;
        case R.id.headimg:
            finish();
            break;
        default:
            break;
        }
    }

    private void submitTransfer(final String account, final String fee) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();

        // 获取用户名和Token
        final String username = PreferenceUtils.getString("username", "");
        // Read from preferences; the username is encoded before it is sent with the token.
        final String token = PreferenceUtils.getString("token", "");
        String un = StringUtils.encode(username);
        // 发送请求
        ExpressApi.getInstance().transfer(un, token, account, fee, new HttpHelper.Callback() {

            @Override
            public void execute(int code, final String response, List<Cookie> headers) {
                // Code -1 means a body arrived to parse; any other code goes to handler, which
                // only dismisses the dialog.
                if (code == -1) {
                    Log.d("--smsbuytoo:", response);
                    final JSONObject obj = JSON.parseObject(response);
                    // This endpoint uses "return_code" and "return_info" rather than "code" and
                    // "info".
                    final int code1 = Integer.parseInt(obj.getString("return_code"));
                    final String info = obj.getString("return_info");
                    
                    Message msg = new Message();
                    // Positive codes other than 2 send no message, so the loading dialog is not
                    // dismissed for them.
                    if (code1 == 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (code1 == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else if (code1 < 0) {
                        //失败
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, context);
    }
}
