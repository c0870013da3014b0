/*
 * Edits a customer's name and mobile number. The fields start from the name, mobile and addtime
 * intent extras. Submitting sends the intent's id, the trimmed fields, the stored token and a key
 * built from the stored username through ExpressApi.editBigCustomer. The callback turns the reply
 * into handler messages or posted runnables. These dismiss the shared loading dialog and, on
 * success, show a toast and close the screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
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
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

/**
 * 编辑客户信息
 */
public class EditCustomerAct extends BaseAct implements View.OnClickListener {
    private ClearEditText nameEdit, phoneEdit;
    private TextView timeView;
    private Context context;
    /**
     * Every message dismisses the loading dialog; server code 0 arrives as what == 1, which shows
     * success and closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            if (msg.what == 1) {
                ToastUtils.show(context, "编辑成功");
                finish();
            }
        }
    };
    /**
     * Created anew on each submit and dismissed from the handler or a posted runnable; the null
     * checks cover a message that arrives before any submit.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_customer_act);
        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        nameEdit = (ClearEditText) findViewById(R.id.et_name);
        phoneEdit = (ClearEditText) findViewById(R.id.et_phone);
        timeView = (TextView) findViewById(R.id.tv_time);
        nameEdit.setText(getIntent().getStringExtra("name"));
        phoneEdit.setText(getIntent().getStringExtra("mobile"));
        timeView.setText(getIntent().getStringExtra("addtime"));
        findViewById(R.id.tv_post).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_post:
                submitEdit(nameEdit.getText().toString().trim(), phoneEdit.getText().toString().trim());
                break;
        }
    }

    /**
     * 编辑会员信息
     */
    private void submitEdit(String name, String mobile) {
        // Shown before the request, so only the callback paths can dismiss it.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String key = StringUtils.buildKey(username);
        // The customer id comes from the launching intent, not from the edited fields.
        ExpressApi.getInstance().editBigCustomer(key, token, getIntent().getStringExtra("id"), name, mobile, new HttpRequest.Callback() {
            @Override
            public void execute(int stus, String response, List<Cookie> cookies) {
                // Status -1 carries a JSON body with code and info. Any other status is passed to
                // the handler as the message's what, so it dismisses the dialog, and a status of 1
                // would take the success branch.
                if (stus == -1) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    // parseInt throws NumberFormatException when code is missing or not numeric.
                    int code = Integer.parseInt(obj.getString("code"));
                    final String res = obj.getString("info");
                    // A negative code shows the server's info text on the main thread and
                    // dismisses the dialog without closing the screen.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(res);
                                ToastUtils.show(context, res);
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    switch (code) {
                        case 0:
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", res);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                            return;
                        case 2:
                            // Code 2 only dismisses the dialog, because the handler acts on what
                            // == 1 alone.
                            msg.what = 2;
                            handler.sendMessage(msg);
                            return;
                    }
                } else {
                    handler.sendEmptyMessage(stus);
                }
            }

        }, context);

    }
}
