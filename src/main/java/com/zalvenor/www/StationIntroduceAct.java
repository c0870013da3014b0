/*
 * Shows the station opening page and, when the user taps open, asks the server for the current
 * station application state. The callback routes the reply to introduceHandler. A negative status
 * shows the server text and closes the screen, and status 1 pops up a prompt for real-name
 * verification. Status 0 unpacks the existing station details and opens StationAuthActivity with
 * them. The handler dismisses the loading dialog before every branch, and each branch that
 * navigates also finishes this activity.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 开通驿站页面
 */
public class StationIntroduceAct extends BaseAct implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used for the dialog, toasts, layout inflation and
     * intents.
     */
    private Context context;

    private Dialog loadingDialog;
    private String responseJson;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_introduce_layout);

        context = this;
        // The result is not kept; the call is made before any getString2 read in applyStation.
        PreferenceUtils.getInstance(this);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Both views route to onClick: iv_back closes the page and tv_open starts the request.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_open:
                applyStation();
                break;
        }
    }

    /**
     * 请求开通驿站
     */
    private void applyStation() {

        // Dismissed by introduceHandler on every message, or by the posted runnable on a negative
        // status.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        String userJson = StringUtils.toUserJson(username);

        // The request carries only the user JSON and the token; what happens next depends on the
        // status in the reply.
        ExpressApi.getInstance().getPoststationIndex(
                userJson,token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headers) {
                // Code -1 means a body arrived; any other code is sent on as the message's what.
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jSon = JSON.parseObject(res);
                    int stauts = Integer.parseInt(jSon.getString("code"));
                    final String info = jSon.getString("info");

                    if (stauts < 0) {
                        introduceHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);

                                ToastUtils.show(context, info);

                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                // A negative status closes this screen after showing the server
                                // text, so the user returns to the previous page.
                                finish();
                            }
                        });
                    } else {

                        // Statuses 1 and 2 send no data. Only status 0 attaches info, which the
                        // handler parses as the station record.
                        Message msg = new Message();
                        if (stauts == 1) { // 提示实名认证
                            msg.what = 1;
                            introduceHandler.sendMessage(msg);
                        } else if (stauts == 0) { // 进入修改驿站点申请页面
                            msg.what = 3;

                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);

                            introduceHandler.sendMessage(msg);
                        } else if (stauts == 2) {
                            msg.what = 2;
                            introduceHandler.sendMessage(msg);
                        }
                    }
                } else {
                    introduceHandler.sendEmptyMessage(code);
                }
            }
        },this);
    }

    /**
     * Built together with the activity, so it runs on the main thread. Its first step closes the
     * loading dialog for every message, including 2, which has no case of its own.
     */
    private Handler introduceHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 1:
                    // Inflated with no parent and shown through PopupUtils; the same layout object
                    // is later passed to PopupUtils.dismiss.
                    View layout = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(StationIntroduceAct.this, layout);

                    // 标题
                    TextView title = (TextView) layout.findViewById(R.id.tv_win_title);
                    title.setText("温馨提示");

                    TextView exception = (TextView) layout.findViewById(R.id.tv_id_card);
                    exception.setText("开通驿站需要实名认证，\n立即实名！");

                    View cancelBt = layout.findViewById(R.id.bt_cancel);
                    // Both buttons close the popup and finish this activity; only OK opens
                    // RealNameActivity first.
                    cancelBt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            PopupUtils.dismiss(layout);
                            finish();
                        }
                    });

                    Button okBt = (Button) layout.findViewById(R.id.bt_ok);
                    okBt.setText("确定");
                    okBt.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            ToastUtils.openActivity(context, RealNameActivity.class);
                            PopupUtils.dismiss(layout);
                            finish();
                        }
                    });
                    break;

                case 3:
                    // The fields below are read from this info object, and any field it lacks
                    // becomes a null extra.
                    responseJson = msg.getData().getString("res");

                    JSONObject data = JSON.parseObject(responseJson);
                    String name = data.getString("name");
                    String man = data.getString("man");
                    String phone = data.getString("phone");
                    String province = data.getString("province");
                    String city = data.getString("city");
                    String district = data.getString("district");
                    String detail = data.getString("detail");

                    String start_time = data.getString("start_time");
                    String end_time = data.getString("end_time");

                    String town = data.getString("town");

                    // Each townlist element is read with getString and copied into the ArrayList
                    // extra.
                    JSONArray array = data.getJSONArray("townlist");

                    ArrayList<String> townlist = new ArrayList<String>();
                    for (int i = 0; i < array.size(); i++){
                        townlist.add(array.getString(i));
                    }

                    // The details go to StationAuthActivity as extras named like the JSON fields.
                    // This screen then finishes, so going back does not return here.
                    Intent intent = new Intent(context,
                            StationAuthActivity.class);
                    intent.putExtra("town",town);
                    intent.putStringArrayListExtra("townlist",townlist);

                    intent.putExtra("name", name);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("district", district);
                    intent.putExtra("detail", detail);
                    intent.putExtra("start_time", start_time);
                    intent.putExtra("end_time", end_time);
                    intent.putExtra("man", man);
                    intent.putExtra("phone", phone);

                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
