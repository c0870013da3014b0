/*
 * Shows one express order fetched from the server by the id in the launch intent, and drives the
 * actions its state allows: editing, reordering, cancelling or deleting, choosing a carrier,
 * attaching a scanned tracking number or stamp code, collecting payment, and printing or
 * previewing the waybill. Each network call reads the saved username and token, and its callback
 * turns the server's JSON code into a Message whose what value picks a branch in handler, so view
 * changes happen on the handler's thread. onResume reloads the order, and the parsed OrderBean,
 * its state string and the price rules feed refreshViews and the later dialogs. Printing counts
 * finished jobs in printedCount against printTotal; when they match, the progress popup closes, a
 * collection popup may open, and the order reloads.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CancleReason;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.GzipUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Implements View.OnClickListener itself, so the one onClick switch handles every view that
 * initViews and refreshViews register with this.
 */
public class OrderDetailsActivity extends BaseAct implements View.OnClickListener {
    private Context context;
    /**
     * Static reference to the most recent instance, set in onCreate, so other classes can reach
     * the current detail screen.
     */
    public static OrderDetailsActivity instance;
    private TextView senderNameView;
    private TextView senderPhoneView;
    private View deleteConfirmView;
    private TextView senderAddressView;
    private TextView receiverNameView;
    private TextView logisticsView;
    private TextView receiverPhoneView;
    private TextView receiverAddressView;
    private TextView goodsView;
    private TextView weightView;
    private TextView remarkView;
    private LinearLayout costLayout;
    private TextView costView;
    private TextView createTimeView;
    private TextView printTimeView;
    private TextView sourceView;
    private LinearLayout couponLayout;
    private TextView couponView;
    private TextView callView;
    private LinearLayout realLayout;
    private LinearLayout bottomLayout;
    private TextView backButton;
    private TextView cashButton;
    private TextView recreateButton;
    private TextView printButton;
    private TextView stateView;
    private Button headButton;
    /**
     * Server id of the displayed order, read from the intent extra "id" in onCreate; loadOrder,
     * cancel, payment and upload requests use this field, while delete, stamp, coupon and print
     * requests use order.getId().
     */
    private String orderId = "";
    /**
     * Copy of order.getState(), taken at the start of refreshViews; printOrder, the recreate
     * button and the print-completion checks read it, so it is null until the first order has
     * loaded.
     */
    private String orderState;
    /**
     * The last parsed order, replaced by each message 1; click handlers read it without a null
     * check, so they rely on a load having finished.
     */
    private OrderBean order;
    /**
     * Carrier list cached by case 5; later taps on the carrier row reuse it as long as it is
     * non-empty.
     */
    private List<SheeetDataBean> shipperList = new ArrayList<>();
    private TextView shipperView;
    private View logiChoiceView;
    /**
     * Holds the single order that submitLogistics serializes after a tracking number is scanned;
     * onActivityResult clears it before adding.
     */
    private ArrayList<OrderBean> orderList = new ArrayList<>();
    private Bitmap bitmap = null;
    private View cancelOrderView;
    private View recreateConfirmView;
    /**
     * Reason rows for the cancel form; showCancelDialog refills them and the adapter toggles their
     * check flags.
     */
    private List<CancleReason> cancelReasons = new ArrayList<>();
    /**
     * True when the last reason row, the free-text one, is selected; submit then reads the text
     * field instead of cancelReason.
     */
    private boolean customReason = false;
    private String cancelReason = "";
    /**
     * Weight tiers from high_grade_tpl; when that object is empty the list stays empty and the
     * weight watcher in setupCashTip uses firstFee and extraFee instead.
     */
    private List<SeniorBean.WeightBean> weightPrices = new ArrayList<>();
    /**
     * Flat price of the first whole kilogram; extraFee is added for each further started kilogram.
     */
    private double firstFee = 0;
    private double extraFee = 0;
    /**
     * Jobs finished in the current print or preview batch; reset to 0 by the print and preview
     * clicks and compared with printTotal after each job.
     */
    private int printedCount = 0;
    /**
     * Job count of the current batch, taken from the size of the print data array in case 9 or 10.
     */
    private int printTotal = 0;
    /**
     * One loading dialog shared by all requests; each request replaces it, and handleMessage
     * dismisses whichever is current before any branch runs.
     */
    private Dialog progressDialog;
    private TextView printProgressView;
    private View printTipView;
    private WebView templateWebView;
    private LinearLayout choiceLogiLayout;
    /**
     * Amount the user typed in the prepay dialog, kept for the partial-prepay message in case 8.
     */
    private String actualFee = "";
    /**
     * Amount still owed according to the server's reply in case 8; it becomes the total passed to
     * the scan screen.
     */
    private String collectFee = "";
    /**
     * actualFee minus collectFee, formatted to at most two decimals; shown as the amount already
     * prepaid.
     */
    private String diffFee = "";

    /**
     * True while a preview is running; case 100 then shows the rendered image, and the flag is
     * passed to the print bridge and template renderer.
     */
    private boolean previewMode = false;

    /**
     * Created with no Looper argument during field initialization, so it binds to the thread that
     * constructs the activity, which on Android is the main thread, and its branches update views
     * there. The what values come from the request callbacks: 0 upload done, 1 order loaded, 3
     * carrier set, 5 carrier list, 6 cancelled, 7 collected, 8 partial prepay, 9 and 10 print
     * data, 11 and 12 printer status, 13 delete prompt, 14 deleted, 15 refresh, 16 authorization
     * failed, 17 coupon info, 100 template data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissing first means every message ends the current loading dialog, including what
            // values with no case below, such as 2.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // Reached after uploadImage succeeds: flags the order list screen for reload
                    // and reruns onResume, which re-enables printing and fetches this order again.
                    MyOrderActivity.needRefresh = true;
                    onResume();
                    break;
                case 1:
                    // The info string of the detail reply is the order object itself; parseOrder
                    // copies its fields, and the same object also carries the price rules read
                    // next.
                    JSONObject orderJB = JSONObject.parseObject(msg.getData().getString("res"));
                    order = parseOrder(orderJB);
                    JSONObject costJB = orderJB.getJSONObject("express_price");
                    JSONObject weightJB = orderJB.getJSONObject("high_grade_tpl");
                    // Cleared on every load so repeated reloads do not stack duplicate tiers.
                    weightPrices.clear();
                    // A non-empty high_grade_tpl switches pricing to its weight_price tiers;
                    // otherwise express_price supplies the flat first and second fees as numeric
                    // strings.
                    if(!weightJB.isEmpty()){
                        JSONArray weightArray = weightJB.getJSONArray("weight_price");
                        for (int i = 0;i<weightArray.size();i++){
                            SeniorBean.WeightBean weightBean = parseWeight(weightArray.getJSONObject(i));
                            weightPrices.add(weightBean);
                        }
                    }else {
                        firstFee = Double.parseDouble(costJB.getString("first"));
                        extraFee = Double.parseDouble(costJB.getString("second"));
                    }

                    // refreshViews reads only the order field, so it must run after order has been
                    // replaced above.
                    refreshViews();
                    break;
                case 3:
                    // Reached after chooseLogistics or submitLogistics succeed; the label shows
                    // the new carrier at once, and the reload then refreshes all views from the
                    // server.
                    String shipperName = msg.getData().getString("name");
                    logisticsView.setText(shipperName);
                    loadOrder(orderId);
                    break;
                case 4:
                    // Generic toast branch for any caller that puts its text under res.
                    String res = msg.getData().getString("res");
                    System.out.println("toast---" + res);
                    ToastUtils.show(context, res);
                    break;
                case 5:
                    String shipperRes = msg.getData().getString("res");
                    shipperList.clear();
                    // An empty info string shows a no-data toast and leaves the list empty;
                    // otherwise each array entry becomes a carrier bean. The chooser popup opens
                    // in both cases.
                    if (shipperRes != null && shipperRes.equals("")) {
                        ToastUtils.show(context, "没有任何数据");
                    } else {
                        JSONArray shipperArray = JSON.parseArray(shipperRes);
                        for (int i = 0; i < shipperArray.size(); i++) {
                            SheeetDataBean sheeetDataBean = parseSheet(shipperArray.getJSONObject(i));
                            shipperList.add(sheeetDataBean);
                        }
                    }
                    // A fresh popup view is inflated each time because showLogiChoice looks up its
                    // list and back button in logiChoiceView.
                    logiChoiceView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
                    PopupUtils.show(OrderDetailsActivity.this,logiChoiceView);
                    showLogiChoice();
                    break;
                case 6:
                    // Cancel succeeded: the order list screen is flagged for reload, the cancel
                    // form closes and this screen finishes.
                    MyOrderActivity.needRefresh = true;
                    ToastUtils.show(context, "取消成功！");
                    PopupUtils.dismiss(cancelOrderView);
                    finish();
                    break;
                case 7:
                    // Prepay collection succeeded; reloading updates the pay state and hides the
                    // collect button.
                    ToastUtils.show(context, "收款成功！");
                    loadOrder(orderId);
                    break;
                case 8:
                    // Sent when collectCash gets server code 1: fee is what the user typed and the
                    // server's info.fee is what is still owed, so diffFee = typed − owed is the
                    // part already prepaid. For example, typed 12 and owed 4.5 give 7.5, and
                    // DecimalFormat "#.##" shows "7.5"; typed 12 and owed 4 show "8".
                    // showFeeDialog(0) then asks whether to scan the customer's code for the owed
                    // amount.
                    String feeRes = msg.getData().getString("res");
                    actualFee = msg.getData().getString("fee");
                    JSONObject feeJB = JSONObject.parseObject(feeRes);
                    collectFee = feeJB.getString("fee");
                    DecimalFormat df = new DecimalFormat("#.##");
                    double diffD = Double.parseDouble(actualFee) - Double.parseDouble(collectFee);
                    diffFee = df.format(diffD);
                    cashPreviewView = LayoutInflater.from(context).inflate(R.layout.cash_preview_window, null);
                    PopupUtils.show(OrderDetailsActivity.this,cashPreviewView);
                    showFeeDialog(0);
                    break;
                case 9:
                    // Command-mode print data: an array of jobs, each holding cmd_content and a
                    // cmd_encoding that says how to recover the printer command text before
                    // PrintUtils.print_cpcl sends it.
                    String fastRes = msg.getData().getString("res");
                    JSONArray fastPrintJA = JSON.parseArray(fastRes);
                    printTipView = LayoutInflater.from(context).inflate(R.layout.print_tip_layout, null);
                    PopupUtils.show(OrderDetailsActivity.this,printTipView);
                    // showPrintProgress binds printProgressView, which the loop updates, and
                    // printTotal is set before the loop because each job compares printedCount
                    // with it.
                    showPrintProgress(fastPrintJA.size());
                    printTotal = fastPrintJA.size();
                    for (int i = 0; i < fastPrintJA.size(); i++) {
                        JSONObject expJB = fastPrintJA.getJSONObject(i);
                        String orderPrintContent = expJB.getString("cmd_content");
                        String encodingFormat = expJB.getString("cmd_encoding");
                        String printContent = null;
                        // "urlencode" is decoded with URLDecoder; "gzip" goes through GzipUtils'
                        // Base64-then-gunzip helper and then a round trip of its UTF-8 bytes
                        // through a String in the platform default charset; any other encoding
                        // value is treated as Base64 without line wrapping.
                        if (encodingFormat.equals("urlencode")) {
                            printContent = URLDecoder.decode(orderPrintContent);//urlencode
                        }else  if (encodingFormat.equals("gzip")) {
                            printContent = GzipUtils.decodeBase64Gunzip(orderPrintContent);//gzip方式
                            try {
                                printContent = new String(printContent.getBytes("utf-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else {
                            byte [] code = Base64.decode(orderPrintContent,Base64.NO_WRAP);//BASE64
                            printContent = new String(code);
                        }
                        PrintUtils.print_cpcl(printContent);
                        // The counter advances after each job is sent, so the completion block
                        // runs inside the loop on the last job; with three jobs it runs when
                        // printedCount reaches 3.
                        printedCount++;
                        printProgressView.setText("正在打印第 " + printedCount +" 单");
                        if (printTotal == printedCount) {
                            ToastUtils.show(context, "打印完成！");
                            PopupUtils.dismiss(printTipView);
                            MyOrderActivity.needRefresh = true;
                            // The collection popup opens only for orders whose source is 客户 or 自建,
                            // whose pay_state is "0", and whose state, as read before printing, is
                            // "0" or "1".
                            if((order.getSource().equals("客户") || order.getSource().equals("自建"))&& order.getPay_state().equals("0") &&
                                    (orderState.equals("0") || orderState.equals("1"))){
                                View cashView = LayoutInflater.from(context).inflate(R.layout.cash_tip_layout, null);
                                PopupUtils.show(OrderDetailsActivity.this,cashView);
                                setupCashTip(cashView);
                            }
                            // Reloading picks up the order as the server now reports it, which
                            // refreshViews then applies.
                            onResume();
                        }
                    }
                    // Re-enabled after the loop whether or not the completion block ran.
                    printButton.setEnabled(true);
                    break;
                case 10:
                    // Template-mode print data: each element's contents array is handed as a JSON
                    // string to PrintUtils.parsejson, then the bundled page under
                    // android_asset/ejs is loaded in the progress popup's WebView with JavaScript
                    // enabled and a bridge named jsinterface that holds this handler and the
                    // preview flag. printedCount does not advance here; case 100 advances it for
                    // each template payload it receives.
                    String fastS = msg.getData().getString("res");
                    JSONArray fastParseJB = JSON.parseArray(fastS);
                    printTipView = LayoutInflater.from(context).inflate(R.layout.print_tip_layout, null);
                    PopupUtils.show(OrderDetailsActivity.this,printTipView);
                    showPrintProgress(fastParseJB.size());
                    printTotal = fastParseJB.size();
                    Log.e("解析前数据", fastS);
                    for (int i = 0; i < fastParseJB.size(); i++) {
                        // Each element is serialized back to text and parsed again to obtain a
                        // JSONObject with its contents array.
                        JSONObject fParseJB = JSONObject.parseObject(fastParseJB.get(i).toString());
                        JSONArray contentParseJA = fParseJB.getJSONArray("contents");
                        String contentParseS = contentParseJA.toJSONString();
                        PrintUtils.parsejson(contentParseS);
                        templateWebView.getSettings().setJavaScriptEnabled(true);
                        templateWebView.loadUrl("file:///android_asset/ejs/index.html?");
                        templateWebView.addJavascriptInterface(new PrintUtils.WebPrintBridge(handler, previewMode), "jsinterface");
                    }
                    break;
                case 11:
                    printButton.setEnabled(true);
                    // Printer status 2 from the print click's status check ends up here; the
                    // button is re-enabled so the user can retry after loading paper.
                    ToastUtils.show(context, "打印机缺纸！");  //缺纸
                    break;
                case 12:
                    // Printer status 6 from the status check; as with the paper case, the button
                    // is re-enabled for a retry.
                    printButton.setEnabled(true);
                    ToastUtils.show(context, "纸仓未关闭！");//纸仓未关闭
                    break;
                case 13:
                    // Sent when submitCancel gets server code 1: the server's message is shown
                    // with a question, and confirming deletes the order by id instead of
                    // cancelling it.
                    String delS = msg.getData().getString("res");
                    deleteConfirmView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                    PopupUtils.show(OrderDetailsActivity.this,deleteConfirmView);
                    TextView delTitle = (TextView) deleteConfirmView.findViewById(R.id.tv_tip_title);
                    TextView delMsg = (TextView) deleteConfirmView.findViewById(R.id.tv_tip_msg);
                    delTitle.setText("温馨提示");
                    delMsg.setText(delS + "\n是否删除？");
                    deleteConfirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupUtils.dismiss(deleteConfirmView);
                        }
                    });
                    deleteConfirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Deletion goes through deleteOrder, whose success message 14 closes
                            // both popups and this screen.
                            deleteOrder(order.getId());
                        }
                    });
                    break;
                case 14:
                    // After deletion both the delete prompt and the cancel form are closed before
                    // finishing, since both may still be shown.
                    MyOrderActivity.needRefresh = true;
                    PopupUtils.dismiss(deleteConfirmView);
                    PopupUtils.dismiss(cancelOrderView);
                    finish();
                    break;
                case 15:
                    // Generic refresh used after a stamp code is bound, a cash payment is
                    // recorded, or a print was requested for an order without an id; onResume
                    // reloads the order.
                    onResume();
                    break;
                case 16:
                    // Sent only by the first-print path on server code 1; info holds the address
                    // opened in BasewebActivity for re-authorization, passed as the url extra
                    // beside a bundle with the title, type "10" and empty share fields.
                    final String url = msg.getData().getString("res");
                    final View authView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                    PopupUtils.show(OrderDetailsActivity.this,authView);
                    TextView authTitle = (TextView) authView.findViewById(R.id.tv_tip_title);
                    TextView authMsg = (TextView) authView.findViewById(R.id.tv_tip_msg);
                    authTitle.setText("授权失败");
                    authMsg.setText("淘宝授权失败，是否重新授权？");
                    authView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view6) {
                            PopupUtils.dismiss(authView);
                        }
                    });
                    authView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view6) {
                            Intent intent = new Intent(context, BasewebActivity.class);
                            Bundle bundle = new Bundle();
                            //传递标题，跳转链接
                            bundle.putString("title", "淘宝授权");
                            bundle.putString("pic","");
                            bundle.putString("type","10");
                            bundle.putString("shareurl","");
                            bundle.putString("intro","");
                            intent.putExtra("url",url);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    break;
                case 17:
                    // Shows the coupon's statistics from the server: name, value, issued count,
                    // takers and uses; tapping the background view closes it.
                    final View couponView = LayoutInflater.from(context).inflate(R.layout.coupon_layout, null);
                    PopupUtils.show(OrderDetailsActivity.this,couponView);
                    TextView couponName = (TextView) couponView.findViewById(R.id.tv_name);
                    TextView couponPrice = (TextView) couponView.findViewById(R.id.tv_price);
                    TextView couponTotal = (TextView) couponView.findViewById(R.id.tv_total);
                    TextView couponGet = (TextView) couponView.findViewById(R.id.tv_get);
                    TextView couponUse = (TextView) couponView.findViewById(R.id.tv_use);
                    String infoS = msg.getData().getString("res");
                    JSONObject infoObject = JSON.parseObject(infoS);
                    couponName.setText(infoObject.getString("name"));
                    // Coupon type "1" shows the discount as an amount in 元; any other type shows
                    // the same number followed by 折.
                    if (infoObject.getString("type").equals("1")) {
                        couponPrice.setText(infoObject.getString("discount") + "元");
                    } else {
                        couponPrice.setText(infoObject.getString("discount") + "折");
                    }
                    couponTotal.setText("发放数量\n" + infoObject.getString("coupon_num") + "张");
                    couponGet.setText("领取人数/张数\n" + infoObject.getString("get_people_num") + "人/" + infoObject.getString("get_num") + "张");
                    couponUse.setText("已使用\n" + infoObject.getString("use_num") + "张");
                    couponView.findViewById(R.id.bt_bg).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view6) {
                            PopupUtils.dismiss(couponView);
                        }
                    });
                    break;
                case 18:
                    // Shows a data-error toast and reloads the order.
                    ToastUtils.show(context, "数据异常请重试");
                    onResume();
                    break;
                case 100:
                    // Template payload in JSON: code "0" means info holds tpl, the optional
                    // cus_tpl and height; any other code shows the decoded info as a toast and
                    // counts no job.
                    JSONObject jsonFormat = JSON.parseObject(msg.getData().getString("res"));
                    if (jsonFormat.getString("code").equals("0")) {
                        JSONObject infoJF = JSON.parseObject(jsonFormat.getString("info"));
                        String protocol =infoJF.getString("tpl");
                        String cusProtocol = infoJF.getString("cus_tpl");
                        String heightProtocol = infoJF.getString("height");
                        // Without tpl the branch returns before counting this job, so printedCount
                        // stays where it was.
                        if(TextUtils.isEmpty(protocol)){
                            ToastUtils.show(context,"模板数据异常！");
                            return;
                        }
                        String protocolUrlDecode1 = StringUtils.decode(protocol);
                        String protocolUrlDecode2 = StringUtils.decode(cusProtocol);
                        // Only tpl has the three escapes for <, > and the double quote reversed;
                        // cus_tpl is passed on as decoded.
                        protocolUrlDecode1 = protocolUrlDecode1.replace("&lt;","<").replace("&gt;",">").replace("&#34;","\"");
                        // An empty cus_tpl prints tpl alone; otherwise the custom template, its
                        // height and tpl are passed together. The trailing false is the same in
                        // both calls.
                        if (TextUtils.isEmpty(protocolUrlDecode2)) {
                            PrintUtils.testGetRoot(protocolUrlDecode1, previewMode,false);
                        }else {
                            PrintUtils.testGetRoot(protocolUrlDecode2,heightProtocol, protocolUrlDecode1, previewMode,false);
                        }
                        // Each accepted template payload counts as one finished job toward
                        // printTotal, which case 10 set from its array size.
                        printedCount ++;
                        printProgressView.setText("正在打印第 " + printedCount +" 单");
                        if (printTotal == printedCount) {
                            ToastUtils.show(context, "打印完成！");
                            PopupUtils.dismiss(printTipView);
                            MyOrderActivity.needRefresh = true;
                            if((order.getSource().equals("客户") || order.getSource().equals("自建"))&& order.getPay_state().equals("0") &&
                                    (orderState.equals("0") || orderState.equals("1"))){
                                View cashView = LayoutInflater.from(context).inflate(R.layout.cash_tip_layout, null);
                                PopupUtils.show(OrderDetailsActivity.this,cashView);
                                setupCashTip(cashView);
                            }
                            // In preview mode the image file named by PrintUtils.strImageFile is
                            // decoded with the limit argument 2 and shown in a popup; tapping it
                            // closes the popup and reloads. If decoding throws, bitmap keeps its
                            // previous value.
                            if (previewMode) {
                                final View testView = LayoutInflater.from(context).inflate(R.layout.test_activity, null);
                                PopupUtils.show(OrderDetailsActivity.this,testView);
                                ImageView imageView = (ImageView) testView.findViewById(R.id.iv_test);
                                try {
                                    bitmap = CameraImageUtil.decodeBitmapWithinLimit(PrintUtils.strImageFile,2);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                imageView.setImageBitmap(bitmap);
                                imageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view6) {
                                        PopupUtils.dismiss(testView);
                                        onResume();
                                    }
                                });
                                // When the order's isupload flag is "1", the preview image is sent
                                // Base64-encoded through uploadImage, whose success arrives as
                                // message 0.
                                if (order.getIsupload().equals("1")) {//是否上传图片
                                    uploadImage(CameraImageUtil.encodeBitmapToBase64(bitmap));
                                }
                                // Reset so that a later normal print does not show an image; the
                                // print click also sets it false before starting.
                                previewMode = false;
                            }
                            onResume();
                        }
                    }else{
                        // The server's info text is decoded with StringUtils.decode before it is
                        // shown.
                        ToastUtils.show(context,StringUtils.decode(jsonFormat.getString("info")));
                    }
                    break;
            }
        }
    };
    private TextView actualPayView;
    /**
     * Popup view for the prepay dialog, inflated by case 8 or by the collect button and then
     * filled by showFeeDialog.
     */
    private View cashPreviewView;
    /**
     * Payment mode chosen in the collection popup: true sends the customer to the QR receive
     * screen, false records cash; it starts as true.
     */
    private boolean lineMode = true;
    private String defaultMode = "2";

    /**
     * Copies one weight_price tier: min and max bound the entered weight multiplied by 1000, first
     * holds the span and price of the base charge, and second the step size and price of each
     * further step. All values stay strings for setupCashTip to parse.
     */
    private SeniorBean.WeightBean parseWeight(JSONObject jsonFormat) {
        SeniorBean.WeightBean weightBean = new SeniorBean.WeightBean();
        weightBean.setMax(jsonFormat.getString("max"));
        weightBean.setMin(jsonFormat.getString("min"));
        JSONObject fristJB = jsonFormat.getJSONObject("first");
        SeniorBean.WeightBean.ObBean fristBean = new SeniorBean.WeightBean.ObBean();
        fristBean.setPer(fristJB.getString("per"));
        fristBean.setPrice(fristJB.getString("price"));
        weightBean.setFirst(fristBean);
        JSONObject secondJB = jsonFormat.getJSONObject("second");
        SeniorBean.WeightBean.ObBean secondBean = new SeniorBean.WeightBean.ObBean();
        secondBean.setPer(secondJB.getString("per"));
        secondBean.setPrice(secondJB.getString("price"));
        weightBean.setSecond(secondBean);
        return weightBean;
    }

    /**
     * Fills the collection popup shown after printing: the quick-collect label and freight field
     * start at the order cost, editing the weight recomputes that amount, the radio group picks
     * online or cash, and tapping the label either opens the QR receive screen or records a cash
     * payment with the freight field's text.
     */
    private void setupCashTip(View cashView) {//菜单-现金支付
        cashView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(cashView);
            }
        });
        ((TextView)cashView.findViewById(R.id.tv_fast)).setText("快速收款（" + order.getCost() + "元）");
        // The freight field is the amount actually charged; the weight watcher overwrites it, and
        // the user may still edit it by hand before tapping.
        final ClearEditText actualFreightEdit = (ClearEditText) cashView.findViewById(R.id.tv_freight);
        actualFreightEdit.setText(order.getCost());
        ClearEditText weightEdit = (ClearEditText) cashView.findViewById(R.id.tv_weight);
        weightEdit.setText(order.getWeight());
        weightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The focus check limits recalculation to the user's own typing; an empty field is
                // skipped, so deleting the weight leaves the last computed amount.
                if (weightEdit.hasFocus() && charSequence.length() > 0) {
                    double totalFee = 0;
                    // Whole kilograms for the flat rule: 2.3 becomes 3 and 1.0 stays 1.
                    double cost1D = Math.ceil(Double.parseDouble(charSequence.toString().trim()));
                    if (weightPrices.size() > 0) {
                        // Tier bounds are compared with the weight times 1000, so 2.5 becomes
                        // 2500; tiers are scanned in list order and the first whose inclusive min
                        // to max range contains the value is used.
                        float weightF = Float.parseFloat(charSequence.toString().trim()) * 1000;
                        for (int i3 = 0; i3 < weightPrices.size(); i3++) {
                            if (Float.parseFloat(weightPrices.get(i3).getMax()) >= weightF && weightF >= Float.parseFloat(weightPrices.get(i3).getMin())) {//判断重量区间的价格
                                // Tier price is first.price + second.price × max(0, ceil((weight −
                                // first.per) / second.per)). For example, with first per 1000 and
                                // price 10, second per 500 and price 2, a weight of 2500 gives
                                // ceil(1500/500) = 3, so the price is 10 + 3×2 = 16.
                                double cost2D = Math.max(0, Math.ceil((weightF - Float.parseFloat(weightPrices.get(i3).getFirst().getPer())) / Float.parseFloat(weightPrices.get(i3).getSecond().getPer())));
                                double totalCost = Double.parseDouble(weightPrices.get(i3).getSecond().getPrice()) * cost2D + Double.parseDouble(weightPrices.get(i3).getFirst().getPrice());
                                // Rounds to two decimals: 12.3456 × 100 = 1234.56 rounds to 1235,
                                // giving 12.35.
                                totalFee = Math.round(totalCost * 100) / 100.0;
                                break;
                            }
                        }
                    } else {
                        // Flat rule: the first fee plus the extra fee for each whole kilogram
                        // after the first. With first 10 and extra 2, a weight of 2.3 gives 10 + 2
                        // × (3 − 1) = 14, and 0.4 gives 10.
                        totalFee = firstFee + extraFee * (cost1D - 1);
                    }
                    // When no tier matches, totalFee stays 0, so the label and freight field keep
                    // their previous amounts.
                    if (totalFee > 0) {
                        ((TextView) cashView.findViewById(R.id.tv_fast)).setText("快速收款（" + totalFee + "元）");
                        actualFreightEdit.setText(totalFee + "");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ((RadioGroup) cashView.findViewById(R.id.rg_mode)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // lineMode is a field, so the last choice carries over to later collection popups
                // in the same activity.
                if (i == R.id.rb_line) lineMode = true;
                if (i == R.id.rb_cash) lineMode = false;
            }
        });
        cashView.findViewById(R.id.tv_fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(cashView);
                // Online mode passes the freight field text as total to QrReceivaActivity with an
                // integer tag of 1; cash mode sends the same text to cashPay.
                if (lineMode) {
                    Intent scanQr = new Intent(context, QrReceivaActivity.class);
                    scanQr.putExtra("tag", 1);
                    scanQr.putExtra("id", orderId);
                    scanQr.putExtra("total", actualFreightEdit.getText().toString());
                    startActivity(scanQr);
                } else {
                    cashPay(actualFreightEdit.getText().toString());
                }
            }
        });

    }

    /**
     * Copies each named key of the detail JSON into a new OrderBean as a string; fastjson's
     * getString returns null for an absent key, so the bean field is then null, and the equals
     * calls in refreshViews and the click handlers rely on the keys they read being sent.
     */
    private OrderBean parseOrder(JSONObject orderJB) {
        OrderBean orderBean = new OrderBean();
        orderBean.setId(orderJB.getString("id"));
        orderBean.setUser_id(orderJB.getString("user_id"));
        orderBean.setUser_name(orderJB.getString("user_name"));
        orderBean.setShipper_code(orderJB.getString("shipper_code"));
        orderBean.setOrder_code(orderJB.getString("order_code"));
        orderBean.setLogistic_code(orderJB.getString("logistic_code"));
        orderBean.setShipper_name(orderJB.getString("shipper_name"));
        orderBean.setPay_type(orderJB.getString("pay_type"));
        orderBean.setExp_type(orderJB.getString("exp_type"));
        orderBean.setCost(orderJB.getString("cost"));
        orderBean.setRemark(orderJB.getString("remark"));
        orderBean.setGoods_name(orderJB.getString("goods_name"));
        orderBean.setSend_name(orderJB.getString("send_name"));
        orderBean.setSend_phone(orderJB.getString("send_phone"));
        orderBean.setSend_province(orderJB.getString("send_province"));
        orderBean.setSend_city(orderJB.getString("send_city"));
        orderBean.setSend_area(orderJB.getString("send_area"));
        orderBean.setSend_address(orderJB.getString("send_address"));
        orderBean.setReceive_name(orderJB.getString("receive_name"));
        orderBean.setReceive_phone(orderJB.getString("receive_phone"));
        orderBean.setReceive_province(orderJB.getString("receive_province"));
        orderBean.setReceive_city(orderJB.getString("receive_city"));
        orderBean.setReceive_area(orderJB.getString("receive_area"));
        orderBean.setReceive_address(orderJB.getString("receive_address"));
        orderBean.setTime(orderJB.getString("time"));
        orderBean.setPrint_type(orderJB.getString("print_type"));
        orderBean.setWaybill_type(orderJB.getString("waybill_type"));
        orderBean.setWaybill_error(orderJB.getString("waybill_error"));
        orderBean.setMark_destination(orderJB.getString("mark_destination"));
        orderBean.setPackage_code(orderJB.getString("package_code"));
        orderBean.setPackage_name(orderJB.getString("package_name"));
        orderBean.setSend_time(orderJB.getString("send_time"));
        orderBean.setType(orderJB.getString("type"));
        orderBean.setClient(orderJB.getString("client"));
        orderBean.setWeight(orderJB.getString("weight"));
        orderBean.setPay_state(orderJB.getString("pay_state"));
        orderBean.setQuantity(orderJB.getString("quantity"));
        orderBean.setSource(orderJB.getString("source"));
        orderBean.setSourcename(orderJB.getString("sourcename"));
        orderBean.setModeltype(orderJB.getString("modeltype"));
        orderBean.setPrint_time(orderJB.getString("print_time"));
        orderBean.setState(orderJB.getString("state"));
        orderBean.setIsupload(orderJB.getString("isupload"));
        orderBean.setIs_accept(orderJB.getString("is_accept"));
        orderBean.setScrap_btn(orderJB.getString("scrap_btn"));
        orderBean.setStamp_num(orderJB.getString("stamp_num"));
        orderBean.setCoupon_id(orderJB.getString("coupon_id"));
        orderBean.setDiscount_cost(orderJB.getString("discount_cost"));
        orderBean.setIs_cert(orderJB.getString("is_cert"));
        return orderBean;
    }

    /**
     * Must run after printTipView has been inflated for the current batch: it starts the spinner,
     * shows the job count, and binds printProgressView and templateWebView, which the print
     * branches of handler then use.
     */
    private void showPrintProgress(int size) {
        ImageView printLoading = (ImageView) printTipView.findViewById(R.id.img);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        printLoading.startAnimation(animation);
        ((TextView) printTipView.findViewById(R.id.tv_print_total)).setText("本次共打印 " + size + " 单");
        printProgressView = (TextView) printTipView.findViewById(R.id.tv_print_ing);
        templateWebView = (WebView) printTipView.findViewById(R.id.web_tpl);
    }

    /**
     * Keeps the id, customer name, carrier code, default flag and carrier name of one carrier
     * account; the chooser shows the name and sends the code.
     */
    private SheeetDataBean parseSheet(JSONObject sheeetJB) {
        SheeetDataBean sheeetDataBean = new SheeetDataBean();
        sheeetDataBean.setId(sheeetJB.getString("id"));
        sheeetDataBean.setCustomer_name(sheeetJB.getString("customer_name"));
        sheeetDataBean.setShipper_code(sheeetJB.getString("shipper_code"));
        sheeetDataBean.setDefault_code(sheeetJB.getString("default_code"));
        sheeetDataBean.setShipper_name(sheeetJB.getString("shipper_name"));
        return sheeetDataBean;
    }

    /**
     * Only binds views and stores the order id from the intent; the first fetch happens in
     * onResume, which the system calls after onCreate. PrintUtils.getInstance receives this
     * activity before any print call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        context = this;
        instance = this;
        PrintUtils.getInstance(this);
        Intent intent = getIntent();
        orderId = intent.getStringExtra("id");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        printButton.setEnabled(true);
        loadOrder(orderId);
    }

    /**
     * Callback code -1 carries a response body; other codes are forwarded unchanged as the message
     * what. A negative server code shows info and closes the screen, code 0 sends info to case 1,
     * and any other non-negative code sends nothing, so the loading dialog stays until another
     * message arrives.
     */
    private void loadOrder(String orderId){
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        // Only the username goes through StringUtils.encode; the token is sent as stored. Every
        // request method below follows the same pattern.
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().getBillInfo(userNama, pwd, orderId, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        // handler.post runs the toast, finish and dismiss on the handler's thread
                        // rather than the one the callback runs on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                finish();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {//返回订单详情
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Binds the layout's views and registers this activity as their click listener; the head
     * button's listener is set only in refreshViews for the states that show it.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView)findViewById(R.id.headtext)).setText("订单详情");
        headButton = (Button) findViewById(R.id.headbutton);
        previewView = (TextView) findViewById(R.id.tv_order_preview);
        previewView.setOnClickListener(this);
        stateView = (TextView) findViewById(R.id.tv_det_state);
        senderNameView = (TextView) findViewById(R.id.tv_det_sen_name);
        senderPhoneView = (TextView) findViewById(R.id.tv_det_sen_phone);
        senderPhoneView.setOnClickListener(this);
        senderAddressView = (TextView) findViewById(R.id.tv_det_sen_address);
        receiverNameView = (TextView) findViewById(R.id.tv_det_rec_name);
        receiverPhoneView = (TextView) findViewById(R.id.tv_det_rec_phone);
        receiverAddressView = (TextView) findViewById(R.id.tv_det_rec_address);
        goodsView = (TextView) findViewById(R.id.tv_det_goods);
        weightView = (TextView) findViewById(R.id.tv_det_weight);
        remarkView = (TextView) findViewById(R.id.tv_det_ps);
        cashButton = (TextView) findViewById(R.id.tv_oeder_cash);
        cashButton.setOnClickListener(this);
        recreateButton = (TextView) findViewById(R.id.tv_oeder_recreat);
        recreateButton.setOnClickListener(this);
        costView = (TextView) findViewById(R.id.tv_det_cost);
        actualPayView = (TextView) findViewById(R.id.tv_cost);
        costLayout = (LinearLayout) findViewById(R.id.ll_cost);
        sourceView = (TextView) findViewById(R.id.tv_sour_name);
        couponLayout = (LinearLayout) findViewById(R.id.ll_coupon);
        couponView = (TextView) findViewById(R.id.tv_coupon);
        realLayout = (LinearLayout) findViewById(R.id.ll_real);
        callView = (TextView) findViewById(R.id.iv_call);
        logisticsView = (TextView) findViewById(R.id.tv_logi_nor);
        shipperView = (TextView) findViewById(R.id.tv_login);
        createTimeView = (TextView) findViewById(R.id.tv_det_creat_time);
        printTimeView = (TextView) findViewById(R.id.tv_det_print_time);
        choiceLogiLayout = (LinearLayout) findViewById(R.id.ll_choice_logi);
        choiceLogiLayout.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_detail_bot);
        backButton = (TextView) findViewById(R.id.tv_order_back);
        backButton.setOnClickListener(this);
        printButton = (TextView)findViewById(R.id.tv_oeder_print);
        printButton.setOnClickListener(this);


        // The stamp row and the preview view are fields declared near the end of the class;
        // refreshViews decides their visibility once an order has loaded.
        stampLayout = (LinearLayout) findViewById(R.id.ll_stamp);
        stampEdit = (ClearEditText) findViewById(R.id.et_stamp_num);
        addStampImage = (ImageView) findViewById(R.id.iv_add_stamp);
        addStampView = (TextView) findViewById(R.id.tv_add_stamp);
        addStampImage.setOnClickListener(this);
        addStampView.setOnClickListener(this);
        couponView.setOnClickListener(this);
        realLayout.setOnClickListener(this);
    }

    /**
     * Applies order to the views. The state string picks labels and buttons: "2" printed, "1"
     * pre-printed, "0" not printed, "3" awaiting acceptance, split by is_accept, and "-1" voided,
     * which hides the bottom bar; any other value leaves those views as they were.
     */
    private void refreshViews(){
        orderState = order.getState();
        if(orderState.equals("2")){//已打印
            recreateButton.setText("再来一单");
            headButton.setVisibility(View.GONE);
            stateView.setTextColor(Color.parseColor("#39b54a"));
            stateView.setText("已打印");
            shipperView.setText(order.getShipper_name());
            logisticsView.setText(order.getLogistic_code());
            printButton.setText("重新打印");
            backButton.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            // Type "2", which onActivityResult also assigns when a scanned tracking number is
            // attached, hides the reprint button for printed orders.
            if(order.getType().equals("2")){
                printButton.setVisibility(View.GONE);
            }else {
                printButton.setVisibility(View.VISIBLE);
            }
            choiceLogiLayout.setEnabled(true);
        }else if(orderState.equals("1")) {//已预打
            recreateButton.setText("再来一单");
            headButton.setVisibility(View.GONE);
            stateView.setTextColor(Color.parseColor("#56C1F7"));
            stateView.setText("已预打");
            shipperView.setText(order.getShipper_name());
            logisticsView.setText(order.getLogistic_code());
            printButton.setText("打印订单");
            backButton.setVisibility(View.GONE);
            previewView.setVisibility(View.GONE);
            choiceLogiLayout.setEnabled(true);
        }else if(orderState.equals("0")){
            recreateButton.setText("再来一单");
            stateView.setTextColor(Color.parseColor("#FF0033"));
            stateView.setText("未打印");
            // Unprinted orders show a choose-carrier caption with the carrier name where printed
            // states show the carrier and tracking number, and offer editing through the head
            // button.
            shipperView.setText("选择快递：");
            logisticsView.setText(order.getShipper_name());
            printButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            printButton.setText("打印订单");
            previewView.setVisibility(View.VISIBLE);
            headButton.setVisibility(View.VISIBLE);
            headButton.setTextSize(14);
            headButton.setText("编辑");
            headButton.setOnClickListener(this);
            choiceLogiLayout.setEnabled(true);
        }else if(orderState.equals("3")){
            shipperView.setText("选择快递：");
            recreateButton.setText("取消订单");
            logisticsView.setText(order.getShipper_name());
            printButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            printButton.setText("打印订单");
            previewView.setVisibility(View.VISIBLE);
            // is_accept "1" allows editing and choosing a carrier; before acceptance the carrier
            // row is disabled and the head button hidden.
            if(order.getIs_accept().equals("1")){
                stateView.setTextColor(Color.parseColor("#39b54a"));
                stateView.setText("已接单");
                headButton.setVisibility(View.VISIBLE);
                headButton.setTextSize(14);
                headButton.setText("编辑");
                headButton.setOnClickListener(this);
                choiceLogiLayout.setEnabled(true);
            }else {
                stateView.setText("待接单");
                stateView.setTextColor(Color.parseColor("#FF0033"));
                headButton.setVisibility(View.GONE);
                choiceLogiLayout.setEnabled(false);
            }
        }else if(orderState.equals("-1")){
            shipperView.setText(order.getShipper_name());
            logisticsView.setText(order.getLogistic_code());
            stateView.setText("已作废");
            stateView.setTextColor(Color.parseColor("#FF0000"));
            bottomLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            cashButton.setVisibility(View.GONE);
            choiceLogiLayout.setEnabled(false);
        }
        // Checked after the state branch so that a scrap flag replaces whatever the head button
        // got above; onClick then opens the editor in mode 3 and closes this screen.
        if(order.getScrap_btn().equals("1")){
            headButton.setVisibility(View.VISIBLE);
            headButton.setTextSize(14);
            headButton.setText("废单新打");
            headButton.setOnClickListener(this);
        }
        // With no stamp code yet, printed, pre-printed and voided orders hide the stamp row, and
        // other states let the user type or scan one. A bound code is shown read-only with both
        // add controls hidden.
        if (TextUtils.isEmpty(order.getStamp_num())) {
            if (orderState.equals("2") || orderState.equals("1") || orderState.equals("-1")) {
                stampLayout.setVisibility(View.GONE);
            } else {
                stampLayout.setVisibility(View.VISIBLE);
                stampEdit.setFocusable(true);
                addStampImage.setVisibility(View.VISIBLE);
                // This runs on every refresh in this branch; the watcher only toggles visibility,
                // so repeated registrations repeat the same toggle.
                stampEdit.addTextChangedListener(stampWatcher);
            }
        } else {
            stampLayout.setVisibility(View.VISIBLE);
            stampEdit.setFocusable(false);
            stampEdit.setText(order.getStamp_num());
            addStampImage.setVisibility(View.GONE);
            addStampView.setVisibility(View.GONE);
        }

        senderNameView.setText(order.getSend_name());
        senderPhoneView.setText(order.getSend_phone());
        senderAddressView.setText("发件地址：" + order.getSend_province() + order.getSend_city() + order.getSend_area() + order.getSend_address());
        receiverNameView.setText(order.getReceive_name());
        receiverPhoneView.setText(order.getReceive_phone());
        receiverAddressView.setText("收件地址：" + order.getReceive_province() + order.getReceive_city() + order.getReceive_area() + order.getReceive_address());
        goodsView.setText("物品类型：" + order.getGoods_name());
        // Weight and remark lines are hidden when the value is empty or null.
        if(TextUtils.isEmpty(order.getWeight())) {
            weightView.setVisibility(View.GONE);
        }else {
            weightView.setVisibility(View.VISIBLE);
            weightView.setText("物品重量：" + order.getWeight() +"kg");
        }
        if(TextUtils.isEmpty(order.getRemark())){
            remarkView.setVisibility(View.GONE);
        }else {
            remarkView.setVisibility(View.VISIBLE);
            remarkView.setText("备注：" + order.getRemark());
        }
        // pay_state "1", "2" and "3" show the payment method and the cost as paid and hide the
        // collect button; "5" is a prepayment awaiting confirmation and keeps the button, which
        // then opens the prepay dialog; any other value counts as unpaid.
        String payType = order.getPay_state();
        if (payType.equals("1")) {
            costLayout.setVisibility(View.VISIBLE);
            costView.setText("微信支付");
            actualPayView.setText("实付金额：" + order.getCost() + "元");
            cashButton.setVisibility(View.GONE);
        }else if (payType.equals("2")) {
            costLayout.setVisibility(View.VISIBLE);
            costView.setText("支付宝支付");
            actualPayView.setText("实付金额：" + order.getCost() + "元");
            cashButton.setVisibility(View.GONE);
        }else if (payType.equals("3")) {
            costLayout.setVisibility(View.VISIBLE);
            costView.setText("现金支付");
            actualPayView.setText("实付金额：" + order.getCost() + "元");
            cashButton.setVisibility(View.GONE);
        }else if (payType.equals("5")) {
            costLayout.setVisibility(View.VISIBLE);
            costView.setText("微信预支付");
            actualPayView.setText("实付金额：" + "待确认收款");
            cashButton.setVisibility(View.VISIBLE);
        }else {
            costLayout.setVisibility(View.GONE);
            actualPayView.setText("实付金额：" +"未支付");
            cashButton.setVisibility(View.VISIBLE);
        }
        // Voided orders never offer collection, whatever their pay state; this runs after the pay
        // branch so it takes precedence.
        if(orderState.equals("-1")) {
            cashButton.setVisibility(View.GONE);
        }
        createTimeView.setText("创建时间：" + order.getTime());
        // The print time line is shown only once the server reports one.
        if (!TextUtils.isEmpty(order.getPrint_time())) {
            printTimeView.setVisibility(View.VISIBLE);
            printTimeView.setText("打印时间：" + order.getPrint_time());
        }else {
            printTimeView.setVisibility(View.GONE);
        }
        sourceView.setText(order.getSourcename());
        // coupon_id is parsed as a number, so an id of "0" hides the coupon row and any id above
        // zero shows the discount amount.
        if (Float.parseFloat(order.getCoupon_id())>0) {
            couponLayout.setVisibility(View.VISIBLE);
            couponView.setText(order.getDiscount_cost()+"元");
        }else {
            couponLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                intent = new Intent(context,AloneCreatActivity.class);
                // Mode 3 for a scrap-and-reprint order, 2 for plain editing; only the scrap case
                // closes this screen, so after a plain edit the user returns here and onResume
                // reloads the changes.
                if(order.getScrap_btn().equals("1")){
                    intent.putExtra("iscreat", 3);
                }else {
                    intent.putExtra("iscreat", 2);
                }
                intent.putExtra("data",order);
                intent.putExtra("isrecreat",false);
                startActivity(intent);
                if(order.getScrap_btn().equals("1")){
                    finish();
                }
                break;

            case R.id.tv_order_preview://预览
                // Preview asks printOrder for type "1" with no printer name and sets previewMode
                // so that case 100 shows the rendered image; printTotal is set when the print data
                // arrives.
                printedCount = 0;
                progressDialog = ExpressApi.createLoadingDialog(context,"正在获取数据，请稍后...");
                progressDialog.show();
                previewMode = true;
                printOrder(order.getId(),"1","");
                break;
            case R.id.tv_det_sen_phone:
                // The sender's phone offers two actions: a direct call through PhoneUtils, or the
                // system messaging app opened with an smsto URI for that number.
                new ActionSheetDialog(context).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("打电话", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        PhoneUtils.call(OrderDetailsActivity.this,order.getSend_phone());
                                    }
                                }).addSheetItem("发短信", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SENDTO); // 启动系统短信应用
                                intent.setData(Uri.parse("smsto:" + order.getSend_phone()));
                                context.startActivity(intent);
                            }
                        }).show();
                break;
            case R.id.tv_oeder_cash://收款
                // A pay_state of "5" means the customer prepaid part of the fee, so the prepay
                // dialog asks for the actual amount; other states open ReceivablesActivity with
                // the full cost and tag "2".
                if (order.getPay_state().equals("5")) {
                    cashPreviewView = LayoutInflater.from(context).inflate(R.layout.cash_preview_window, null);
                    PopupUtils.show(OrderDetailsActivity.this,cashPreviewView);
                    showFeeDialog(1);
                }else {
                    intent = new Intent(context,ReceivablesActivity.class);
                    intent.putExtra("tag","2");
                    intent.putExtra("id",order.getId());
                    intent.putExtra("total",order.getCost());
                    startActivity(intent);
                }
                break;
            case R.id.tv_oeder_recreat:        //再来一单,取消订单
                // In state "3" this button is labelled as cancel: once accepted it only offers to
                // call the sender, and before acceptance it opens the reason form. In other states
                // it starts a new order from this one and closes this screen.
                if (orderState.equals("3")) {
                    if (order.getIs_accept().equals("1")) {
                        recreateConfirmView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                        PopupUtils.show(OrderDetailsActivity.this,recreateConfirmView);
                        showRecreateConfirm();
                    }else {
                        cancelOrderView = LayoutInflater.from(context).inflate(R.layout.cancle_order_window, null);
                        PopupUtils.show(OrderDetailsActivity.this,cancelOrderView);
                        showCancelDialog();
                    }
                } else {
                    intent = new Intent(context, AloneCreatActivity.class);
                    intent.putExtra("iscreat", 2);
                    intent.putExtra("data", order);
                    intent.putExtra("isrecreat", true);/*是否为再来一单*/
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_order_back:
                // Opens the scanner for a tracking number; the result comes back as request 10 in
                // onActivityResult.
                intent = new Intent();
                intent.setClass(context, ScanOrderActivity.class);
                intent.putExtra("tag", "0");
                intent.putExtra("type", 2);
                intent.putExtra("title", "扫描单号");
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_oeder_print://打印调取蓝牙打印
                // The button stays disabled until a batch finishes, a paper or cover error
                // re-enables it, a rejected first print re-enables it, or onResume runs again. The
                // printer check runs on a new thread, and its results reach the views as messages
                // 11, 12 or 15, or through printOrder's callback.
                printButton.setEnabled(false);
                previewMode = false;
                printedCount = 0;
                progressDialog = ExpressApi.createLoadingDialog(context,"正在处理，请稍后...");
                progressDialog.show();
                new Thread() {
                    public void run() {
                        // Status 0 lets printing proceed, 2 and 6 map to the paper and cover
                        // toasts, and any other status opens the printer manager.
                        switch (PrintUtils.checkBloothe()) {
                            case 2: // no paper
                                Message msg11 = new Message();
                                msg11.what = 11;
                                handler.sendMessage(msg11);
                                break;
                            case 0:
                                // The printer name is looked up under the saved Bluetooth address
                                // followed by "name" and sent with the print request.
                                String btPrint = PreferenceUtils.getString2("bt_address", "");
                                String currentPrinterName = PreferenceUtils.getString2(btPrint + "name","");
                                if (TextUtils.isEmpty(order.getId())) {
                                    Message message = new Message();
                                    message.what = 15;
                                    handler.sendMessage(message);
                                } else {
                                    printOrder(order.getId(),"0",currentPrinterName);
                                }
                                break;
                            case 6:
                                Message msg12 = new Message();
                                msg12.what = 12;
                                handler.sendMessage(msg12);
                                break;
                            default:
                                // Without a usable printer the printer manager opens with direct
                                // set; coming back triggers onResume, which re-enables the print
                                // button.
                                Intent intent = new Intent(context,PrintMangerActivity.class);
                                intent.putExtra("direct",true);
                                context.startActivity(intent);
                                progressDialog.dismiss();
                                break;
                        }
                    };
                }.start();
                break;
            // Opens the scanner for a stamp code; the result comes back as request 11 and is bound
            // at once.
            case R.id.iv_add_stamp:
                Intent imageIntent = new Intent();
                imageIntent.putExtra("tag", "1");
                imageIntent.putExtra("type", 2);
                imageIntent.putExtra("title", "扫描邮码");
                imageIntent.setClass(this, ScanOrderActivity.class);
                startActivityForResult(imageIntent, 11);
                break;
            case R.id.tv_add_stamp:
                // A typed stamp code is trimmed and must be non-empty before it is bound.
                String stampS = stampEdit.getText().toString().trim();
                if (TextUtils.isEmpty(stampS)) {
                    ToastUtils.show(context,"绑定的邮码不能为空！");
                }else {
                    bindStamp(stampS);
                }
                break;
            case R.id.ll_choice_logi://选择快递公司
                // An order that already has a tracking number opens the tracking screen for it;
                // otherwise the carrier chooser opens, either from the cached list or after
                // loadShippers fetches it through case 5.
                if(!TextUtils.isEmpty(order.getLogistic_code())){
                    intent = new Intent(context,LogisticsActivity.class);
                    intent.putExtra("name",order.getShipper_name());
                    intent.putExtra("code",order.getShipper_code());
                    intent.putExtra("click","1");
                    intent.putExtra("logiCode",order.getLogistic_code());
                    startActivity(intent);
                }else {
                    if(shipperList.size()>0){
                        logiChoiceView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
                        PopupUtils.show(OrderDetailsActivity.this,logiChoiceView);
                        showLogiChoice();
                    }else {
                        loadShippers();
                    }
                }
                break;
            case R.id.ll_real:
                // Only is_cert "2" opens the real-name screen; other values ignore the tap.
                if (order.getIs_cert().equals("2")) {
                    intent= new Intent(context, RealExpressAct.class);
                    intent.putExtra("name",order.getSend_name());
                    intent.putExtra("orderid",order.getId());
                    startActivity(intent);
                }
                break;
            case R.id.tv_coupon:
                applyCoupon();
                break;
        }
    }

    /**
     * Fetches the details of the order's coupon by coupon_id; code 0 sends info to case 17 and a
     * negative code shows the server's message.
     */
    private void applyCoupon() {
        progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().getCouponInfo(userNama, pwd, order.getCoupon_id(), new Callback() {
            @Override
            public void execute(int code, final  String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                if (progressDialog!=null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 17;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }  else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * Binds the typed or scanned stamp code to this order. No loading dialog is created here, so
     * the refresh through case 15 dismisses whichever dialog is current.
     */
    private void bindStamp(final String stampS) {
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().bindStampNum(userNama, pwd, stampS, order.getId(), new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 15;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * Fills cashPreviewView, which the caller must inflate and show first. Type 1 is the first
     * step from the collect button: an amount field appears and confirming sends that amount to
     * collectCash. Type 0 follows a partial-prepay reply in case 8 and shows the prepaid and owed
     * amounts; confirming opens the scan screen for collectFee.
     */
    private void showFeeDialog(final int type) {
        TextView feeTitle = (TextView) cashPreviewView.findViewById(R.id.tv_tip_title);
        TextView feeContent = (TextView) cashPreviewView.findViewById(R.id.tv_tip_msg);
        TextView feeContent1 = (TextView) cashPreviewView.findViewById(R.id.tv_tip_msg_1);
        final ClearEditText feePayed = (ClearEditText) cashPreviewView.findViewById(R.id.et_actual_fee);
        feeTitle.setText("运费金额");
        if (type == 1) {
            feePayed.setVisibility(View.VISIBLE);
            feeContent.setText("客户已微信预支付部分运费");
            feeContent1.setText("订单打印成功后，运费到账可提现!");
        }else {
            feePayed.setVisibility(View.GONE);
            feeContent.setText("客户已微信预支付" + diffFee + "元");
            feeContent1.setText("该订单实际金额为" + actualFee + "元，还需收取" + collectFee + "元，是否扫描客户付款码收取差额？");
        }
        cashPreviewView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(cashPreviewView);
            }
        });
        cashPreviewView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                PopupUtils.dismiss(cashPreviewView);
                if (type == 1) {
                    String payFeeText = feePayed.getText().toString().trim();
                    collectCash(payFeeText);
                }else {
                    Intent scanQr = new Intent(context, ReceviScanActivity.class);
                    scanQr.putExtra("tag", "1");
                    scanQr.putExtra("id", orderId);
                    scanQr.putExtra("total", collectFee);
                    startActivity(scanQr);
                }
            }
        });
    }

    /**
     * Sends the amount typed in the prepay dialog. Server code 0 goes to case 7, which reports
     * success and reloads; code 1 carries the still-owed amount, and the typed amount travels with
     * it to case 8 to compute the prepaid difference.
     */
    private void collectCash(final String payFeeText) {
        progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().collectPrepayFee(userNama, pwd, order.getId(), payFeeText, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 7;
                            handler.sendMessage(message);
                        } else if(codeString == 1) {
                            message.what = 8;
                            Bundle bundle = new Bundle();
                            bundle.putString("fee",payFeeText);
                            bundle.putString("res",info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, context);
    }


    /**
     * Rebuilds the six fixed reasons each time, all unchecked. Picking the last one shows the
     * free-text field and sets customReason so submit reads the field; any other pick stores its
     * text directly. Submit refuses an empty reason with a toast.
     */
    private void showCancelDialog() {
        cancelReasons.clear();
        cancelReasons.add(new CancleReason("客户下错单，或重复下单",false));
        cancelReasons.add(new CancleReason("订单超出我的取件范围",false));
        cancelReasons.add(new CancleReason("违禁品，或目的地不派送",false));
        cancelReasons.add(new CancleReason("客户对取件时间/价格有异议",false));
        cancelReasons.add(new CancleReason("电话联系不上客户",false));
        cancelReasons.add(new CancleReason("其它",false));
        cancelOrderView.findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(cancelOrderView);
            }
        });
        ((TextView)cancelOrderView.findViewById(R.id.headtext)).setText("取消订单");
        final ClearEditText reasonEdit = (ClearEditText) cancelOrderView.findViewById(R.id.et_reson);
        ListView reasonList = (ListView) cancelOrderView.findViewById(R.id.lv_reason);
        final CancelReasonAdapter adapter = new CancelReasonAdapter(this,cancelReasons);
        reasonList.setAdapter(adapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adapter.selectItem(i);
                // The last row is the free-text one, so its index is cancelReasons.size() − 1,
                // which is 5 with six rows.
                if(i==cancelReasons.size()-1) {
                    reasonEdit.setVisibility(View.VISIBLE);
                    customReason = true;
                }else {
                    reasonEdit.setVisibility(View.GONE);
                    cancelReason = cancelReasons.get(i).getReson();
                    customReason = false;
                }
            }
        });
        cancelOrderView.findViewById(R.id.tv_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (customReason) {
                    cancelReason = reasonEdit.getText().toString().trim();
                }
                if (TextUtils.isEmpty(cancelReason)) {
                    ToastUtils.show(context,"请选择取消原因");
                }else {
                    submitCancel(cancelReason);
                }
            }
        });
    }

    /**
     * Code 0 closes the screen through case 6; code 1 means the server offers deletion instead,
     * and its info becomes the prompt in case 13.
     */
    private void submitCancel(String cancelReason) {
        progressDialog = ExpressApi.createLoadingDialog(this,"正在提交，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().cancelOrder(userNama, pwd, orderId, cancelReason, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 6;
                            Bundle bundle = new Bundle();
                            bundle.putString("res",info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if(codeString == 1) {
                            message.what = 13;
                            Bundle bundle = new Bundle();
                            bundle.putString("res",info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Shown when an accepted order's cancel button is tapped: cancel closes the prompt, and
     * confirming starts a call to the sender while leaving the prompt open.
     */
    private void showRecreateConfirm() {
        TextView delTitle = (TextView) recreateConfirmView.findViewById(R.id.tv_tip_title);
        TextView delMsg = (TextView) recreateConfirmView.findViewById(R.id.tv_tip_msg);
        delTitle.setText("温馨提示");
        delMsg.setText("您已接单，是否联系客户取消订单？");
        recreateConfirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(recreateConfirmView);
            }
        });
        recreateConfirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtils.call(OrderDetailsActivity.this,order.getSend_phone());
            }
        });
    }

    /**
     * Single-choice list over the shared cancelReasons list; the check state lives in each
     * CancleReason, so selectItem updates the model and then redraws.
     */
    private class CancelReasonAdapter extends BaseAdapter {

        /**
         * Holds the same activity passed in; it hides the outer class's context field inside this
         * adapter.
         */
        private Context context;
        private List<CancleReason> cancelReasons;

        public CancelReasonAdapter(OrderDetailsActivity context,List<CancleReason>cancelReasons) {
            this.context = context;
            this.cancelReasons = cancelReasons;
        }
        @Override
        public int getCount() {
            return cancelReasons.size();
        }

        @Override
        public Object getItem(int i) {
            return cancelReasons.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call, so convertView is never reused.
            view = LayoutInflater.from(context).inflate(R.layout.reson_item,null);
            TextView nameTextView = (TextView) view.findViewById(R.id.tv_str);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_imp);
            CancleReason cancelReason = cancelReasons.get(i);
            nameTextView.setText(cancelReason.getReson());
            if (cancelReason.isCheck()) {
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
            return view;
        }

        /**
         * Marks only position clickP as checked; clicking row 2 of six leaves rows 0, 1, 3, 4 and
         * 5 unchecked, so at most one reason is checked at a time.
         */
        public void selectItem(int clickP) {
            for (int i = 0; i < cancelReasons.size(); i++) {
                if(clickP == i) {
                    cancelReasons.get(i).setCheck(true);
                }else {
                    cancelReasons.get(i).setCheck(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Orders in state "0" or "3" use first print with the given type ("0" print, "1" preview); any
     * other state is reprinted, passing orderState in place of type. Both read the direct-print
     * flag (default true) and logo flag (default false). Code 0 returns template data for case 10,
     * code 9 command data for case 9, and only first print maps code 1 to the authorization
     * prompt.
     */
    private void printOrder(final String orderId, final String type,final String currentPrinterName) {
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        if(!orderState.equals("0") && !orderState.equals("3")) {//非未打印订单
            boolean isDirect = PreferenceUtils.getBoolean2("dir", true);
            boolean isLogo = PreferenceUtils.getBoolean2("print_logo", false);
            ExpressApi.getInstance().reprintOrder(userNama, pwd, orderId, orderState, currentPrinterName, isDirect, isLogo, new Callback() {
                @Override
                public void execute(int code, final String response, List<Cookie> cookie) {
                    if (code == -1) {
                        System.out.println(response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        int codeString = Integer.parseInt(jsonObject.getString("code"));
                        final String info = jsonObject.getString("info");
                        if (codeString < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.show(context, info);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } else {
                            Message message = new Message();
                            if (codeString == 0) {
                                message.what = 10;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }else if(codeString == 9) {
                                message.what = 9;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }  else if (codeString == 2) {
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(code);
                    }
                }
            },this.context);
        }else {
            boolean isDirect = PreferenceUtils.getBoolean2("dir",true);
            boolean isLogo = PreferenceUtils.getBoolean2("print_logo",false);
            ExpressApi.getInstance().printOrder(userNama, pwd, orderId, type, currentPrinterName, isDirect, isLogo, new Callback() {
                @Override
                public void execute(int code, final String response, List<Cookie> cookie) {
                    if (code == -1) {
                        System.out.println(response);
                        JSONObject jsonObject = JSONObject.parseObject(response);
                        int codeString = Integer.parseInt(jsonObject.getString("code"));
                        final String info = jsonObject.getString("info");
                        if (codeString < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(info);
                                    ToastUtils.show(context, info);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // A rejected first print re-enables the button here so the
                                    // user can retry without leaving the screen.
                                    printButton.setEnabled(true);
                                }
                            });
                        } else {
                            Message message = new Message();
                            if (codeString == 0) {
                                message.what = 10;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else if(codeString == 9) {
                                message.what = 9;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }else if(codeString ==1){//授权失败，提示是否重新授权
                                message.what = 16;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);

                            }  else if (codeString == 2) {
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(code);
                    }
                }
            }, this.context);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED){
            return;
        }
        if(requestCode == 10 ){//单独的返回值获取 选择不为空的情况
            String singleCode = data.getStringExtra("results");
            if (!TextUtils.isEmpty(singleCode)) {
                orderList.clear();
                order.setLogistic_code(singleCode);//单号
                order.setType("2");
                order.setPrint_type("1");
                orderList.add(order);
                submitLogistics();
            }
        }
        // Request 11 binds a scanned stamp code directly, with the same call as the bind button.
        if (requestCode == 11) {
            String stampS = data.getStringExtra("results");
            if (!TextUtils.isEmpty(stampS)) {
                bindStamp(stampS);
            }
        }
    }


    /**
     * Fetches the carrier accounts available to the user; code 0 sends the info array to case 5,
     * which fills shipperList and opens the chooser.
     */
    private void loadShippers(){
        progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        // On a server error a toast is shown here and the loading dialog is dismissed.
        ExpressApi.getInstance().getShipperList(userNama, pwd, new Callback() {
            @Override
            public void execute(int code, final  String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {//失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 5;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Needs logiChoiceView inflated and shown first. A tap stores the carrier code in the order's
     * public field, asks the server to switch carrier, and closes the chooser.
     */
    private void showLogiChoice(){
        ListView choiceList = (ListView) logiChoiceView.findViewById(R.id.lv_cheet_choice);
        logiChoiceView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(logiChoiceView);
            }
        });
        choiceList.setAdapter(new ShipperAdapter(shipperList));
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String shipCode = shipperList.get(i).getShipper_code();
                order.shipper_code = shipCode;
                chooseLogistics(shipCode,shipperList.get(i).getShipper_name());
                PopupUtils.dismiss(logiChoiceView);
            }
        });
    }

    /**
     * Asks the server to set the order's carrier; success sends the chosen name to case 3, which
     * shows it and reloads.
     */
    private void chooseLogistics(final String shipCode, final String shipName) {
        progressDialog = ExpressApi.createLoadingDialog(this,"正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().updateShipper(userNama, pwd, order.getId(), shipCode, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                progressDialog.dismiss();
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {    //选择快递后处理
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("name", shipName);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Serializes orderList with Gson, so every serialized OrderBean field, including the tracking
     * number, type and print type just set, is sent. No loading dialog is created here; success
     * goes to case 3.
     */
    private void submitLogistics() {
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        String orderJson = new Gson().toJson(orderList).toString();
        ExpressApi.getInstance().submitOrders(userNama, pwd, orderJson, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Shows the carrier names of the list it was given, which is the shared shipperList; rows are
     * reused through a ViewHolder kept in each view's tag.
     */
    private class ShipperAdapter extends BaseAdapter{

        private List<SheeetDataBean> shippers;

        public ShipperAdapter(List<SheeetDataBean> shippers) {
            this.shippers = shippers;
        }

        @Override
        public int getCount() {
            return shippers.size();
        }

        @Override
        public Object getItem(int pos) {
            return shippers.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView==null){
                viewHolder = new ViewHolder();
                // context here is the activity's field.
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_items);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SheeetDataBean shipper = shippers.get(pos);
            viewHolder.nameView.setText(shipper.getShipper_name());
            return convertView;
        }

        class ViewHolder{
            TextView nameView;
        }
    }

    /**
     * Sends the preview image, already Base64 encoded, for this order; success goes to case 0,
     * which flags the order list and reloads.
     */
    private void uploadImage(String exparessImage) {
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().uploadPrintImage(userNama, pwd, orderId, exparessImage, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {//失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 0;//图片上传返回
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Deletes the order by id; success goes to case 14, which closes the popups and this screen.
     */
    private void deleteOrder(String orderId) {
        progressDialog = ExpressApi.createLoadingDialog(this.context, "正在删除，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().deleteOrder(userNama, pwd, orderId, new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 14;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }

    /**
     * Records a cash payment of the given amount with a fixed remark and method code "2"; success
     * reloads through case 15.
     */
    private void cashPay(String actualFreightS){
        progressDialog = ExpressApi.createLoadingDialog(this.context,"正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String pwd = PreferenceUtils.getString2("token", "");
        final String userNama = StringUtils.encode(userName);
        ExpressApi.getInstance().receiveCash(userNama, pwd, orderId, actualFreightS, "现金付款", "2", new Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    int codeString = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (codeString < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (codeString == 0) {
                            message.what = 15;
                            Bundle bundle = new Bundle();
                            bundle.putString("res",info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (codeString == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.context);
    }
    /**
     * Stamp row views bound in initViews; refreshViews chooses between the editable and read-only
     * forms.
     */
    private LinearLayout stampLayout;
    private ClearEditText stampEdit;
    private ImageView addStampImage;
    private TextView addStampView;
    private TextView previewView;


    /**
     * Registered by refreshViews while the order has no stamp code: non-empty text hides the scan
     * icon and shows the bind button, and clearing the text reverses it.
     */
    private TextWatcher stampWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                addStampImage.setVisibility(View.GONE);
                addStampView.setVisibility(View.VISIBLE);
            }else {
                addStampImage.setVisibility(View.VISIBLE);
                addStampView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
