/*
 * Shows the tracking history of one parcel: the carrier name, logo and number come from the
 * launching intent, and the trace list and status come from one network query started in onCreate.
 * queryLogistics shows a loading dialog and sends the stored username and token with the carrier
 * and parcel codes. Its callback turns the reply into a Message for the handler. The handler
 * dismisses the dialog, parses the trace JSON into logisList, which the adapter reads, and maps
 * the State code to a status label. Views must be bound before the query starts, because the
 * handler writes to them.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.LogisInfoAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.LogisInfoBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * describe: 驿站物流详情
 */
public class StationLogiActivity extends BaseAct implements View.OnClickListener {
    private TextView nameView, numberView, statusView, emptyView;
    private ImageView logoView;
    private ListView listView;
    private LogisInfoAdapter logisAdapter;
    private Context context;
    /**
     * Filled from intent extras in initViews; getStringExtra returns null for a missing extra, so
     * these empty defaults do not survive that case.
     */
    private String shipperCode = "";
    private String logisticCode = "";
    private String shipperImage = "";
    private String shipperName = "";
    private String state = "";
    /**
     * Backing list shared with logisAdapter; it is changed only in the handler, and each change
     * needs notifyDataSetChanged for the rows to redraw.
     */
    private List<LogisInfoBean> logisList = new ArrayList<>();
    private Dialog loadingDialog;
    /**
     * Created during construction on the main thread, so it runs on the main looper and is the
     * only path from network results to the views; only what == 0 carries data, under the key
     * "res".
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so the dialog closes for every message code, including
            // ones that match no case.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // The payload is the server's info field, itself JSON text, e.g.
                    // {"Traces":[{"AcceptStation":"A","AcceptTime":"T"}],"State":"2"}, which
                    // yields one row and the label 运输中.
                    JSONObject json = JSON.parseObject(msg.getData().getString("res"));
                    // An empty object means no tracking data, so the screen closes after the toast
                    // instead of showing blank fields.
                    if (json.isEmpty()) {
                        ToastUtils.showToast(context, "物流信息获取失败！");
                        finish();
                    } else {
                        JSONArray logisArray = JSON.parseArray(json.getString("Traces"));
                        if (logisArray.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            // Cleared before refilling so a repeated result replaces the rows
                            // instead of appending; traces keep the order the server sent.
                            logisList.clear();
                            for (int i = 0; i < logisArray.size(); i++) {
                                LogisInfoBean logisInfoBean = parseLogisInfo(logisArray.getJSONObject(i));
                                logisList.add(logisInfoBean);
                            }
                            logisAdapter.notifyDataSetChanged();
                        } else {
                            // With zero traces the previous rows stay in logisList and are only
                            // hidden behind the empty tip.
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        state = json.getString("State");
                        // Maps the carrier state code to a label, e.g. "3" gives 已签收 and "201"
                        // gives 派件中; any other code leaves the status text as it was.
                        switch (state) {
                            case "0":
                            case "":
                                statusView.setText("无轨迹");
                                break;
                            case "1":
                                statusView.setText("已揽收");
                                break;
                            case "2":
                                statusView.setText("运输中");
                                break;
                            case "3":
                                statusView.setText("已签收");
                                break;
                            case "4":
                                statusView.setText("问题件");
                                break;
                            case "201":
                                statusView.setText("派件中");
                                break;
                        }
                    }
            }
        }
    };

    /**
     * Copies only the station text and time of one trace entry; any other keys in the entry are
     * ignored.
     */
    private LogisInfoBean parseLogisInfo(JSONObject json) {
        LogisInfoBean bean = new LogisInfoBean();
        bean.setAcceptStation(json.getString("AcceptStation"));
        bean.setAcceptTime(json.getString("AcceptTime"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_logi_activity);
        context = this;
        // Initialises the preference store before queryLogistics reads the token and username from
        // it.
        PreferenceUtils.getInstance(this);
        initViews();
        // Must follow initViews, which reads the shipper and logistic codes that the query sends
        // and binds the views the handler updates.
        queryLogistics();
    }

    private void initViews() {
        shipperName = getIntent().getStringExtra("shipper_name");
        shipperCode = getIntent().getStringExtra("shipper_code");
        logisticCode = getIntent().getStringExtra("logistic_code");
        shipperImage = getIntent().getStringExtra("shipper_img");

        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("物流详情");
        logoView = findViewById(R.id.iv_logi_icon);
        nameView = findViewById(R.id.tv_logi_name);
        numberView = findViewById(R.id.tv_logi_num);
        statusView = findViewById(R.id.tv_status);
        emptyView = findViewById(R.id.tv_empty_tip);
        listView = findViewById(R.id.lv_logi_info);
        // The adapter is given logisList itself, so the handler updates rows by editing that list
        // in place.
        logisAdapter = new LogisInfoAdapter(context, logisList);
        listView.setAdapter(logisAdapter);
        nameView.setText(shipperName);
        numberView.setText(logisticCode);
        ImageLoaderUtil.displayImage(ImageLoader.getInstance(), shipperImage, logoView);
    }

    private void queryLogistics() {
        // Dismissed either in the handler or, for negative codes, in the posted runnable.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        String un = PreferenceUtils.getString2("username", "");
        // Only the username is encoded; the token is sent as stored.
        String user = StringUtils.encode(un);
        ExpressApi.getInstance().queryNumInfo(user, token, shipperCode, logisticCode, new OkHttpDns.Callback() {
            @Override
            public void execute(int flag, final String res, List<Cookie> cookies) {
                // A flag of -1 means a reply body arrived; any other flag is passed on unchanged
                // as the message code.
                if (flag == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    // The code field arrives as text and is parsed to an int; negative values
                    // carry a readable message in info.
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    // Errors are posted as a Runnable, so the toast and the dialog dismissal run
                    // on the handler's thread without needing a message code.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Server code 0 becomes message 0 with info attached, and 2 becomes
                        // message 2; any other non-negative code sends nothing.
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(flag);
                }
            }
        }, context);
    }

    @Override
    public void onClick(View view) {
        // Only the header back image is registered with this listener, and tapping it closes the
        // screen.
        switch (view.getId()) {
            case R.id.headimg:
                finish();
                break;
        }
    }
}
