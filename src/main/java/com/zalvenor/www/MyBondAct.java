/*
 * Shows the user's security deposit and lets them pay it or release it. Each onResume asks the
 * server for the deposit status. The network callbacks parse the JSON reply and pass Messages to
 * the handler. By message code, the handler redraws the screen (0), starts a WeChat or Alipay
 * payment (1) or confirms the release (3). The state, note and price fields filled from the status
 * reply decide what the action button does on the next click, and price is also the amount sent
 * when paying. The WeChat API object is created only by the WeChat availability check, which runs
 * before a WeChat payment starts.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.alipay.PayDemoActivity;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import okhttp3.Cookie;

/**
 * Acts as click listener for the back image, the action button and the detail and explanation
 * texts, all dispatched in onClick by view id.
 */
public class MyBondAct extends BaseAct implements OnClickListener {
    private Context context;
    private TextView tipText, headText, depositText, noteText, explainText;
    TextView detailText;
    private Button actionButton;
    private Dialog loadingDialog;
    private String isDepositFlag;// 是否缴纳了保证金
    /**
     * Holds the formatted login name once loadBondStatus has run; the Alipay branch of message 1
     * passes it to PayDemoActivity.
     */
    private String username = "";
    private LinearLayout mainLayout;
    /**
     * Set only by isWeChatAvailable; the WeChat branch of message 1 calls sendReq on it, so that
     * check must run before a WeChat payment.
     */
    private IWXAPI wxApi;

    /**
     * Bound to the thread that creates the activity, so messages sent from the network callbacks
     * are handled there. Every message first dismisses the current loading dialog, so a code with
     * no case below, such as 2 or -1, only closes the dialog.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0: {
                    JSONObject job = JSON.parseObject(msg.getData()
                            .getString("res"));
                    // State "3" means not yet paid: the deposit panel is hidden, the explanation
                    // with the server's price is shown and the button offers payment.
                    state = job.getString("state");
                    note = job.getString("note");
                    if (state.equals("3")) {
                        mainLayout.setVisibility(View.GONE);
                        tipText.setVisibility(View.VISIBLE);
                        // Price is set only here, so a later payment and the Alipay intent both
                        // use the amount from the latest "3" reply.
                        price = job.getString("price");
                        tipText.setText("        应快递总部要求,为了提升末端服务质量,第三方驿站要对代收点进行质量管控,必须收取少量的保证金。"
                                + "\n        目前暂定为"
                                + job.getString("price")
                                + "元,冻结在您的易达通账户中。如果驿站功能关闭一个月以上,没有任何投诉与纠纷,即可将保证金解冻至易达通-我的钱包，从我的钱包免费提现！");
                        actionButton.setText("立即缴纳");
                        actionButton.setBackground(getResources()
                                .getDrawable(R.drawable.bt_login_selector));
                    } else {
                        // Any other state shows the held amount and offers release; "1" keeps the
                        // normal button, while other states show the note view and grey the
                        // button.
                        mainLayout.setVisibility(View.VISIBLE);
                        tipText.setVisibility(View.GONE);
                        actionButton.setText("解冻");
                        depositText.setText("¥ " + job.getString("deposit"));
                        if (state.equals("1")) {
                            noteText.setVisibility(View.GONE);
                            actionButton.setBackground(getResources().getDrawable(R.drawable.bt_login_selector));
                        } else {
                            noteText.setVisibility(View.VISIBLE);
                            actionButton.setBackground(getResources().getDrawable(R.drawable.shape_gray_solid));
                            actionButton.setTextColor(getResources().getColor(R.color.c_404040));
                        }
                    }
                    break;
                }
                case 1: {
                    String result = msg.getData().getString("res");
                    System.out.println(result);
                    JSONObject obj = JSONArray.parseObject(result);
                    if (msg.getData().getString("stype") == "1") {
                        // Builds a WeChat PayReq from the order fields in the reply; a preference
                        // flag is stored only when sendReq returns true.
                        PayReq req = new PayReq();
                        req.appId = obj.getString("appid");
                        req.partnerId = obj.getString("partnerid");
                        req.prepayId = obj.getString("prepayid");
                        req.packageValue = obj.getString("package");
                        req.nonceStr = obj.getString("noncestr");
                        req.timeStamp = obj.getString("timestamp");
                        req.sign = obj.getString("sign");
                        if (wxApi.sendReq(req)) {
                            PreferenceUtils.putString2("wxpaydiag", "ok");
                        }
                    } else {
                        // The bill number from the reply and the stored price go to
                        // PayDemoActivity, which carries out the Alipay payment.
                        ToastUtils.show(context, "订单提交成功,请用支付宝直接付款");
                        Intent intent = new Intent();
                        intent.putExtra("username", username);
                        intent.putExtra("billno", obj.getString("bill_num"));
                        intent.putExtra("feecount", price);
                        intent.putExtra("note", "驿站保证金");
                        intent.setClass(context, PayDemoActivity.class);
                        startActivity(intent);
                    }
                    break;
                }
                case 3: {// 保证金解冻返回
                    ToastUtils.show(context, "保证金已成功退至我的钱包");
                    // After a successful release, a one-button popup is shown; confirming it also
                    // closes this screen.
                    final View popView = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(MyBondAct.this, popView);
                    TextView titleText = (TextView) popView.findViewById(R.id.tv_win_title);
                    titleText.setText("温馨提示");
                    TextView contentText = (TextView) popView.findViewById(R.id.tv_id_card);
                    contentText.setText("您的保证金已解冻至我的钱包，请点击我的--我的钱包提现。");
                    Button confirmButton = (Button) popView.findViewById(R.id.bt_ok);
                    Button cancelButton = (Button) popView.findViewById(R.id.bt_cancel);
                    // With the cancel button hidden, the confirm button is the only way out of the
                    // popup, and it ends the activity.
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setText("我知道了");
                    confirmButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(popView);
                            finish();
                        }
                    });
                    break;
                }
            }
        }
    };
    /**
     * Empty until the first status reply arrives; onClick compares it with "2" and "3", so a click
     * before that takes the release branch.
     */
    private String state = "";// 保证金状态
    /**
     * Shown as a toast when the action button is pressed in state "2".
     */
    private String note = "";
    private String price = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bond_activty);
        context = this;
        // Views are wired once here; the deposit data is loaded in onResume.
        initViews();
    }

    private void initViews() {
        headText = (TextView) findViewById(R.id.headtext);
        headText.setText("我的保证金");
        // Raw stored name; loadBondStatus replaces it with the formatted one.
        username = PreferenceUtils.getString2("username", "");
        findViewById(R.id.headimg).setOnClickListener(this);
        detailText = (TextView) findViewById(R.id.tv_mingxi);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);

        tipText = (TextView) findViewById(R.id.tv_shuomin);
        actionButton = (Button) findViewById(R.id.button);
        depositText = (TextView) findViewById(R.id.tv_deposit);
        noteText = (TextView) findViewById(R.id.tv_note);
        explainText = (TextView) findViewById(R.id.tv_shuoming);

        detailText.setOnClickListener(this);
        explainText.setOnClickListener(this);

        isDepositFlag = this.getIntent()
                .getStringExtra("is_deposit");
        actionButton.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the payment or detail screens refreshes state,
        // note and price.
        loadBondStatus();
    }

    /**
     * 获取保证金的缴纳状态和金额
     */
    private void loadBondStatus() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.formatUsername(PreferenceUtils.getString2("username", ""));
        // An i of -1 carries the response body; any other i is forwarded to the handler as the
        // message code.
        ExpressApi.getInstance().checkDeposit(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int i, String string, List<Cookie> heads) {
                if (i == -1) {
                    System.out.println(string);
                    JSONObject obj = JSON.parseObject(string);
                    // A missing or non-numeric code makes parseInt throw NumberFormatException
                    // here.
                    int resultCode = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    // A negative code dismisses the loading dialog and shows info as a toast.
                    if (resultCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        // Code 0 passes the info object to message 0 for drawing; code 2 sends
                        // message 2 with no data.
                        Message msg = new Message();
                        if (resultCode == 0) {
                            msg.what = 0;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        } else if (resultCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                    // Returning here stops a body reply from also sending message -1.
                    return;
                }
                handler.sendEmptyMessage(i);
            }
        }, context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.button:// 按钮
                // The button's effect follows the last status reply: state "2" shows only the
                // server note, "3" opens the payment chooser, and anything else requests release.
                if (state.equals("2")) {
                    ToastUtils.show(context, note);
                } else if (state.equals("3")) {// 缴纳保证金
                    final View speedPayView = LayoutInflater.from(this)
                            .inflate(R.layout.pay_type_layout, null);
                    PopupUtils.show(this,
                            speedPayView);
                    // 选择支付方式
                    View bgv = speedPayView.findViewById(R.id.bt_bg);
                    // Tapping the dimmed background closes the chooser without paying.
                    bgv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(speedPayView);
                        }
                    });
                    speedPayView.findViewById(R.id.bt_zfb).setOnClickListener(
                            new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    PopupUtils.dismiss(speedPayView);
                                    // Type "2" selects Alipay and "1" WeChat, both in the deposit
                                    // request and in the handler's message 1.
                                    startPayment("2");
                                }
                            });
                    speedPayView.findViewById(R.id.bt_wchat)
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // The check also creates and registers wxApi, which message 1
                                    // needs; when it fails, the chooser stays open.
                                    if (!isWeChatAvailable()) {
                                        ToastUtils.show(context, "未安装微信客户端，不能使用微信支付！");
                                    } else {
                                        PopupUtils.dismiss(speedPayView);
                                        startPayment("1");
                                    }
                                }
                            });
                } else {// 解冻保证金
                    unlockDeposit();
                }
                break;
            case R.id.tv_mingxi:// 明细
                ToastUtils.openActivity(context, BondDetailAct.class);
                break;
            case R.id.tv_shuoming:// 说明
                ToastUtils.openActivity(context, ShuoMingAct.class);
                break;
            default:
                break;
        }
    }

    /**
     * 保证金解冻
     */
    private void unlockDeposit() {
        // Reads the stored name and token afresh instead of using the username field.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username1 = StringUtils.formatUsername(username);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求数据,请稍等...");
        loadingDialog.show();
        ExpressApi.getInstance().withdrawDeposit(username1, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int i, String string, List<Cookie> heads) {
                if (i == -1) {
                    System.out.println(string);
                    JSONObject obj = JSON.parseObject(string);
                    int resultCode = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    if (resultCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    } else {
                        Message msg = new Message();
                        // A non-negative code closes the dialog inside the callback; only code 0
                        // sends message 3 with the info.
                        loadingDialog.dismiss();
                        if (resultCode == 0) {
                            msg.what = 3;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                }
                // A body reply also reaches this line, so message -1 follows, which the handler
                // uses only to dismiss the dialog.
                handler.sendEmptyMessage(i);
            }
        }, this);
    }

    /**
     * 缴纳保证金
     */
    private void startPayment(String type) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username1 = StringUtils.formatUsername(username);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求数据,请稍等...");
        loadingDialog.show();
        // Sends the chosen payment type and the price from the last state "3" reply.
        ExpressApi.getInstance().deposit(username1, token, type, price, new OkHttpDns.Callback() {
            @Override
            public void execute(int i, String string, List<Cookie> heads) {
                if (i == -1) {
                    System.out.println(string);
                    JSONObject obj = JSON.parseObject(string);
                    int resultCode = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    if (resultCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    } else {
                        Message msg = new Message();
                        loadingDialog.dismiss();
                        if (resultCode == 0) {
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            // The type travels with the reply so the handler can choose between
                            // the WeChat and Alipay branches.
                            data.putString("stype", type);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                }
                handler.sendEmptyMessage(i);
            }
        }, this);
    }

    /**
     * 微信支付判断是否支持微信支付
     */
    private Boolean isWeChatAvailable() {
        // Builds a new API object on each call and registers the app id before querying the
        // installed app.
        wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("YOUR_WX_APP_ID");// 注册APP到微信
        boolean bIsWechatInstalled = wxApi.isWXAppInstalled();
        // Returns true only when WeChat is installed and its reported API level is above the fixed
        // threshold.
        int wxSdkVersion = wxApi.getWXAppSupportAPI();
        // 判断当前微信是否安装(微信的版本支付功能是否支持)
        return bIsWechatInstalled
                && (wxSdkVersion > 570425345);
    }
}
