/*
 * Shows the order and waybill settings screen. Local print and reminder toggles read from
 * PreferenceUtils and write straight back to it, while the online-payment and freight switches
 * mirror shop settings fetched from the server. loadSettings runs on every onResume, shows a
 * loading dialog and passes the parsed reply to the handler, which sets both server-backed
 * switches and then attaches their listeners. Toggling either switch calls updatePayOnline or
 * updateFreight, and a success reply posts message 1, which re-enters onResume and reloads the
 * settings so the switches reflect the server. The remaining rows open other screens, clear the
 * cache or show a tip popup.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CacheUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class SheetSettActivity extends Activity implements OnClickListener {

    private Context context;
    private String username;
    /**
     * Comma-joined usernames checked in initViews with contains, so any stored username found
     * anywhere in this string counts as a test account, substring matches included.
     */
    public String testAccounts = "13000000001,13000000002,13000000003,13000000004,13000000005,13000000006,13000000007,13000000008,13000000009,13000000010,13000000011";
    private Dialog loadingDialog;
    /**
     * Server values cached by the handler's case 0. yiyuanStatus is only read back, so that
     * updatePayOnline can resend it unchanged alongside the new pay status; for the other two, 1
     * means the switch is on.
     */
    private int yiyuanStatus = 0;
    private int payOnlineStatus = 0;
    private int freightStatus = 0;
    private ToggleButton onlineSwitch,freightSwitch;
    /**
     * Created without a Looper argument on the thread that constructs the activity, so network
     * callbacks hand their results here before touching views. Every message first dismisses the
     * current loading dialog, whatever its what value.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    String res = msg.getData().getString("res");
                    JSONObject jsonData = JSON.parseObject(res);
                    yiyuanStatus = jsonData.getInteger("yiyuan_status");
                    payOnlineStatus = jsonData.getInteger("pay_online_status");
                    freightStatus = jsonData.getInteger("freight_status");
                    // The switches are set before listeners are attached in this pass, so on the
                    // first load no listener exists yet and the initial state does not fire an
                    // update request.
                    if(payOnlineStatus == 1){
                        onlineSwitch.setChecked(true);
                    }else{
                        onlineSwitch.setChecked(false);
                    }
                    if(freightStatus == 1){
                        freightSwitch.setChecked(true);
                    }else{
                        freightSwitch.setChecked(false);
                    }
                    // Each reload replaces the earlier listener, and yiyuanStatus is read when the
                    // switch is toggled. For example, yiyuanStatus 1 with the switch turned off
                    // sends editShopInfo with 1 and 0.
                    onlineSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                updatePayOnline(yiyuanStatus,1);
                            }else{
                                updatePayOnline(yiyuanStatus,0);
                            }
                        }
                    });
                    freightSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(isChecked){
                                updateFreight(1);
                            }else{
                                updateFreight(0);
                            }
                        }
                    });
                    break;
                // Posted after a successful update, and calling onResume reloads settings from the
                // server so both switches match what was saved. Message 2 falls to default, which
                // only dismisses the dialog.
                case 1:
                    onResume();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sheet_set_activity);
        context = this;
        // Initialises PreferenceUtils before any getString2 or getBoolean2 call here or in
        // initViews reads stored values.
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        initViews();
    }
    /**
     * Runs after onCreate and on every return to the screen, so server settings are fetched afresh
     * each time; the handler's case 1 also calls it directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadSettings();
    }

    /**
     * Fetches the shop settings with the stored token and the converted username. The callback
     * reaches the UI only through handler, either by posting a runnable or by sending a message.
     */
    private void loadSettings() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.convert(username);
        ExpressApi.getInstance().getShopSettings(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headers) {
                // Only code -1 carries a JSON body to parse; any other code is forwarded unchanged
                // as the message's what value.
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jsonObject = JSON.parseObject(res);
                    // The reply's code field arrives as a string and is parsed to an int. A
                    // negative value is an error whose info text is toasted, 0 is success with the
                    // settings JSON in info, and 2 sends message 2.
                    final int codef = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // Errors skip the Message path, so the dialog is dismissed inside this posted
                    // runnable instead of by handleMessage.
                    if (codef < 0) {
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
                        return;
                    }
                    // On success, info is itself a JSON string, which case 0 parses again for
                    // yiyuan_status, pay_online_status and freight_status.
                    Message msg = new Message();
                    if (codef == 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (codef == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, SheetSettActivity.this);
    }
    /**
     * Binds the click rows and the local toggles. Each local toggle starts from a preference key
     * and writes the same key back on every change, with no server call.
     */
    private void initViews() {
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("订单及面单设置");
        findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.ll_set_1).setOnClickListener(this);
        findViewById(R.id.ll_set_2).setOnClickListener(this);
        findViewById(R.id.ll_set_3).setOnClickListener(this);
        findViewById(R.id.ll_set_4).setOnClickListener(this);
        findViewById(R.id.tv_online_tip).setOnClickListener(this);
        ToggleButton sw_logo = (ToggleButton) findViewById(R.id.sw_logo);
        ToggleButton sw_tip = (ToggleButton) findViewById(R.id.sw_tip);
        ToggleButton sw_water = (ToggleButton) findViewById(R.id.sw_water);

        // When a key has never been stored, print_water and print_logo start off and voice_remind
        // starts on.
        if (PreferenceUtils.getBoolean2("print_water", false)) {
            sw_water.setChecked(true);
        } else {
            sw_water.setChecked(false);
        }

        if (PreferenceUtils.getBoolean2("print_logo", false)) {
            sw_logo.setChecked(true);
        } else {
            sw_logo.setChecked(false);
        }

        if (PreferenceUtils.getBoolean2("voice_remind", true)) {
            sw_tip.setChecked(true);
        } else {
            sw_tip.setChecked(false);
        }

        sw_water.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean2("print_water", true);
                } else {
                    PreferenceUtils.putBoolean2("print_water", false);
                }
            }
        });
        sw_logo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean2("print_logo", true);
                } else {
                    PreferenceUtils.putBoolean2("print_logo", false);
                }
            }
        });
        sw_tip.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean2("voice_remind", true);
                } else {
                    PreferenceUtils.putBoolean2("voice_remind", false);
                }
            }
        });
        // istest is recomputed on every onCreate. A username found in testAccounts sets it true
        // and shows the test row; otherwise it is forced false and the row is hidden.
        LinearLayout ll_test = (LinearLayout) findViewById(R.id.ll_test);
        if (testAccounts.contains(PreferenceUtils.getString2("username", ""))) {
            PreferenceUtils.putBoolean2("istest", true);
            ll_test.setVisibility(View.VISIBLE);
        } else {
            PreferenceUtils.putBoolean2("istest", false);
            ll_test.setVisibility(View.GONE);
        }
        ToggleButton sw_test = (ToggleButton) findViewById(R.id.sw_test);
        // istest was just written above, so the true default here is never used. The switch only
        // lets a test account turn the flag off until the next onCreate sets it again.
        if (PreferenceUtils.getBoolean2("istest", true)) {
            sw_test.setChecked(true);
        } else {
            sw_test.setChecked(false);
        }
        sw_test.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean2("istest", true);
                } else {
                    PreferenceUtils.putBoolean2("istest", false);
                }
            }
        });

        // The dir key defaults to true when unset, so sw_print_paper starts checked when the key
        // has never been stored.
        ToggleButton sw_paper = (ToggleButton) findViewById(R.id.sw_print_paper);
        if (PreferenceUtils.getBoolean2("dir", true)) {
            sw_paper.setChecked(true);
        } else {
            sw_paper.setChecked(false);
        }
        sw_paper.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean2("dir", true);
                } else {
                    PreferenceUtils.putBoolean2("dir", false);
                }
            }
        });
        // Only looked up here. Their state and listeners are set later by the handler once the
        // server settings arrive, so until then they show the layout's default.
        onlineSwitch = (ToggleButton) findViewById(R.id.sw_online);
        freightSwitch = (ToggleButton) findViewById(R.id.sw_print_cost);
    }

    /**
     * 更新运费设置
     * @param freight_status
     */
    private void updateFreight(int freight_status) {
        // Follows the same request pattern as loadSettings, but success posts message 1 instead of
        // 0, so the handler reloads all settings rather than parsing this reply. For example,
        // switching freight on sends freight_status 1.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.convert(username);
        ExpressApi.getInstance().setFreightStatus(username, token, freight_status, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jsonObject = JSON.parseObject(res);
                    final int codef = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codef < 0) {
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
                        return;
                    }
                    Message msg = new Message();
                    if (codef == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (codef == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, SheetSettActivity.this);
    }

    /**
     * 更新在线支付设置
     * @param yiyuan_status
     * @param pay_status
     */
    private void updatePayOnline(int yiyuan_status, int pay_status) {
        // Sends both statuses because editShopInfo takes them together. yiyuan_status is the value
        // cached from the last load, so only pay_status changes.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.convert(username);
        ExpressApi.getInstance().editShopInfo(username, token, yiyuan_status,pay_status, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jsonObject = JSON.parseObject(res);
                    final int codef = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codef < 0) {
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
                        return;
                    }
                    Message msg = new Message();
                    if (codef == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (codef == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, SheetSettActivity.this);
    }

    /**
     * Dispatches taps on the header back image, the four setting rows and the online-payment tip
     * text, all registered in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.ll_set_1:
                ToastUtils.startActivity(context, FaceSetAct.class);
                break;
            case R.id.ll_set_2:
                // Opens PrintMangerActivity with direct set to false, while the other rows open
                // their screens through ToastUtils.startActivity with no extras.
                Intent intent = new Intent(context, PrintMangerActivity.class);
                intent.putExtra("direct", false);
                context.startActivity(intent);
                break;
            case R.id.ll_set_3:
                ToastUtils.startActivity(context, PrintNotifiActivity.class);
                break;
            case R.id.ll_set_4:
                // Clears the cache and toasts success without checking any result.
                CacheUtils.clear();
                ToastUtils.showToast(context, "清除成功！");
                break;
            case R.id.tv_online_tip:
                // Reuses the price_explain layout as a tip popup. The first content line is
                // hidden, and the title and tv_id_card text are replaced with a warning that
                // turning the switch off stops customers paying online for in-store orders;
                // iv_close dismisses the same view.
                final View popupView = LayoutInflater.from(context).inflate(R.layout.price_explain,null);
                popupView.findViewById(R.id.iv_close).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(popupView);
                    }
                });
                popupView.findViewById(R.id.tv_content_1).setVisibility(View.GONE);
                TextView title = (TextView) popupView.findViewById(R.id.tv_title);
                TextView content = (TextView) popupView.findViewById(R.id.tv_id_card);
                title.setText("温馨提示");
                content.setText("\n关闭后，客户在店下单无法发起在线支付，注意收款。\n");
                PopupUtils.show(SheetSettActivity.this,popupView);
                break;
            default:
                break;
        }
    }

}
