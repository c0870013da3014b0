/*
 * Lets the user print waybill stamps on a Bluetooth printer, or open the supplies mall in a web
 * page. The print button checks the count and the printer state. requestPrint then asks the server
 * for data once per copy. printHandler takes each reply: message 1 loads the data into a WebView
 * page with a JavaScript bridge, and message 100 sends the decoded template to PrintUtils.
 * printCount and printedCount are shared by the click, the callbacks and the handler, and they
 * decide when the loop stops. The radio group switches the preview and hides printing for the two
 * small paper sizes.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

/**
 * 邮票打印
 */
public class StampPrintAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Set to this activity in onCreate and used for dialogs, toasts and intents, including inside
     * the network callbacks and the handler.
     */
    private Context context;
    /**
     * Created only when a print run starts. Messages 11 and 12 are sent without creating it, so
     * every dismissal checks for null first.
     */
    private Dialog loadingDialog;

    private RadioGroup stampSizeGroup;
    private ImageView stampExpImage;
    private TextView stampSizeText;
    private TextView printButton;
    private ClearEditText numberInput;
    /**
     * Holds the count input. It is hidden together with printButton for the sizes that cannot be
     * printed here.
     */
    private LinearLayout numberLayout;
    private TextView buyButton;
    /**
     * Hosts the local print page. JavaScript and the bridge are set on it only when print data
     * arrives as message 1.
     */
    private WebView webView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_print_activity);

        context = this;
        // The returned instance is not kept; the call passes this activity to PrintUtils before
        // any of its static methods are used below.
        PrintUtils.getInstance(this);

        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("邮码打印");

        stampSizeGroup = (RadioGroup) findViewById(R.id.rg_stamp_size);
        stampSizeGroup.setOnCheckedChangeListener(this);
        stampExpImage = (ImageView) findViewById(R.id.iv_stamp_exp);
        stampSizeText = (TextView) findViewById(R.id.tv_stamp_size);

        printButton = (TextView) findViewById(R.id.tv_stamp_print);
        numberInput = (ClearEditText) findViewById(R.id.et_stamp_num);
        numberLayout = (LinearLayout) findViewById(R.id.ll_stamp_num);
        printButton.setOnClickListener(this);

        buyButton = (TextView) findViewById(R.id.tv_stamp_buy);
        buyButton.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.web_tpl);
    }

    /**
     * Handles the back arrow, the print button and the mall button; any other view id falls
     * through with no action.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;

            case R.id.tv_stamp_print:
                // The count must be 1 to 20. Empty input and 0 give the same prompt, and 21 or
                // more gives the limit toast. For example, 5 sets printCount to 5 and resets
                // printedCount, so a new run counts from zero.
                String num = numberInput.getText().toString().trim();
                if (!TextUtils.isEmpty(num)) {
                    int numInt = Integer.parseInt(num);
                    if (numInt > 0) {
                        if (numInt <= 20) {
                            printCount = numInt;
                            printedCount = 0;
                            // checkBloothe's result picks the path. 0 starts printing, 2 and 6 are
                            // reported through printHandler as messages 11 and 12, and any other
                            // value opens PrintMangerActivity with direct set to true.
                            int cb = PrintUtils.checkBloothe();
                            if (cb == 0) {
                                // The dialog stays up across all copies and is dismissed by the
                                // handler when the run ends or fails.
                                loadingDialog = ExpressApi.createLoadingDialog(context, "正在打印，请稍后...");
                                loadingDialog.show();
                                requestPrint();

                            } else if (cb == 2) {
                                Message msg = new Message();
                                msg.what = 11;
                                printHandler.sendMessage(msg);

                            } else if (cb == 6) {
                                Message msg = new Message();
                                msg.what = 12;
                                printHandler.sendMessage(msg);

                            } else {
                                Intent intent = new Intent(context, PrintMangerActivity.class);
                                intent.putExtra("direct", true);
                                context.startActivity(intent);
                            }

                        } else {
                            // 最多打印20张
                            ToastUtils.show(context, "单次打印上限为20张！");
                        }
                    } else {
                        ToastUtils.show(context, "请输入打印数量！");
                    }
                } else {
                    ToastUtils.show(context, "请输入打印数量！");
                }
                break;

            case R.id.tv_stamp_buy:
                // The sign is the MD5 of the fixed key, username, token and the current time in
                // seconds, joined in that order. The same time string goes in the t parameter, so
                // both must come from this one call.
                String username = PreferenceUtils.getString2("username", "");
                String token = PreferenceUtils.getString2("token", "");
                String time = DateUtils.nowSeconds().toString();

                String sign = "YOUR_SIGN_KEY" + username + token + time;
                sign = HashHelper.md5(sign);
                // 购买物料商城
                String url = "http://mall.example/mall/index/index/from/client_app?user=" + username + "&t="
                        + time + "&sign=" + sign
                        + "&app_id=YOUR_APP_ID";
                // Extras handed to BasewebActivity: the signed mall URL and title, type as the
                // string "10", and empty picture, share and intro fields.
                Bundle bd = new Bundle();
                bd.putString("url", url);
                bd.putString("title", "物料商城");
                bd.putString("pic", "");
                bd.putString("type", "10");
                bd.putString("shareurl", "");
                bd.putString("intro", "");

                Intent intent1 = new Intent(context, BasewebActivity.class);
                intent1.putExtras(bd);
                context.startActivity(intent1);
                break;
        }
    }

    /** 打印数量 */
    private int printCount = 0;
    /** 已经打印完成的数量 */
    private int printedCount = 0;

    /**
     * 请求打印数据
     */
    private void requestPrint() {
        // Called once per copy, from the print button for the first and from message 100 for each
        // later one, so only one request is in flight at a time.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String userJson = StringUtils.toUserJson(username);

        // UI work in this callback is posted to printHandler rather than done directly, so it runs
        // on the handler's thread.
        ExpressApi.getInstance().getStampNum(userJson, token, new OkHttpDns.Callback() {

            @Override
            public void execute(int code, String res, List<Cookie> headers) {
                // Code -1 means a body arrived; any other code is reported as message 2. A
                // negative status shows the server text and closes the dialog. Status 0 hands the
                // info string to the handler as print data, and any other status sends message 2.
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jSon = JSON.parseObject(res);
                    int stauts = Integer.parseInt(jSon.getString("code"));
                    final String info = jSon.getString("info");

                    if (stauts < 0) {
                        printHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);

                                if (null != loadingDialog)
                                    loadingDialog.dismiss();
                            }
                        });

                    } else {
                        Message msg = new Message();
                        if(stauts == 0) {
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            printHandler.sendMessage(msg);

                        } else {
                            msg.what = 2;
                            printHandler.sendMessage(msg);
                        }
                    }

                } else {
                    printHandler.sendEmptyMessage(2);
                }
            }
        },this);
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created, so it is bound
     * to the main thread and all UI updates run there.
     */
    private Handler printHandler = new Handler() {
        public void handleMessage(Message msg) {
            String printData = "";
            switch (msg.what) {
                case 1:
                    // info must be a JSON array. It is reserialised before PrintUtils.parseqr
                    // receives it.
                    printData = msg.getData().getString("res");

                    JSONArray ret = JSON.parseArray(printData);
                    PrintUtils.parseqr(ret.toJSONString());

                    // 开启js
                    webView.getSettings().setJavaScriptEnabled(true);
                    // JavaScript is enabled before the page loads so its scripts run. printHandler
                    // is handed to the bridge under the name jsinterface, and nothing in this
                    // class itself sends message 100.
                    webView.loadUrl("file:///android_asset/ejs/index.html?");
                    webView.addJavascriptInterface(new PrintUtils.WebPrintBridge(printHandler,false), "jsinterface");
                    break;

                // Any failure reported by requestPrint ends the whole run; no later copies are
                // requested.
                case 2:
                    ToastUtils.show(context, "打印失败，请稍后重试！");
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    break;

                // Messages 11 and 12 come only from the printer check in onClick, before any
                // request is sent.
                case 11:
                    ToastUtils.show(context, "打印机缺纸！");
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    break;

                case 12:
                    ToastUtils.show(context, "纸仓未关闭！");
                    if (null != loadingDialog)
                        loadingDialog.dismiss();
                    break;

                case 100:
                    // res holds a JSON object whose info field is itself a JSON string; the
                    // template to print is that string's tpl field.
                    JSONObject jSonData = JSON.parseObject(msg.getData().getString("res"));
                    // Only a reply with code "0" reaches the printer. Any other reply shows the
                    // decoded server text instead.
                    if (jSonData.getString("code").equals("0")) {
                        String realData = JSON.parseObject(jSonData.getString("info")).getString("tpl");
                        realData = StringUtils.decode(realData);
                        // Only these three entities are turned back into characters, after
                        // StringUtils.decode. Any other escaped entity reaches PrintUtils as
                        // written.
                        realData = realData.replace("&lt;", "<").replace("&gt;", ">").replace("&#34;", "\""); // 反转义
                        PrintUtils.testGetRoot(realData, false, false);

                    } else {
                        ToastUtils.show(context, StringUtils.decode(jSonData.getString("info")));
                    }

                    // The count goes up whether or not the template printed, so a failed copy
                    // still uses up one of the requested count. With printCount 3, replies 1 and 2
                    // each start another request, and reply 3 closes the dialog and clears the
                    // input.
                    printedCount++;
                    if (printedCount < printCount) {
                        requestPrint();
                    } else {
                        if (null != loadingDialog) {
                            loadingDialog.dismiss();
                        }
                        // 清除输入框内容
                        numberInput.setText("");
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only rb_stamp_1 shows the count field and the print button. The other two sizes hide
        // both and show only the size text, so printing cannot be started for them.
        switch (checkedId) {
            case R.id.rb_stamp_1: // 面单
                stampExpImage.setImageResource(R.drawable.stamp1);
                stampSizeText.setText("面单纸尺寸为:76*180mm普通面单纸");
                printButton.setVisibility(View.VISIBLE);
                numberLayout.setVisibility(View.VISIBLE);
                break;

            case R.id.rb_stamp_2:
                stampExpImage.setImageResource(R.drawable.stamp2);
                stampSizeText.setText("邮码纸尺寸为:60*50mm\n暂不支持移动端打印\n请在电脑版里打印！console.example/Manage");
                numberLayout.setVisibility(View.GONE);
                printButton.setVisibility(View.GONE);
                break;

            case R.id.rb_stamp_3:
                stampExpImage.setImageResource(R.drawable.stamp3);
                stampSizeText.setText("邮码纸尺寸为:60*50mm\n暂不支持移动端打印\n请在电脑版里打印！console.example/Manage");
                numberLayout.setVisibility(View.GONE);
                printButton.setVisibility(View.GONE);
                break;
        }
    }
}
