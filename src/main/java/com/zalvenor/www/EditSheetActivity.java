/*
 * Lets the user add or edit an electronic waybill account for one carrier. It loads the carrier
 * list from the server, lets the user pick a carrier and one of two account modes, shows only the
 * input rows that carrier needs, and submits them. Every server call shows a loading dialog and
 * runs through ExpressApi with a callback. The callback reports back by sending the shared handler
 * a Message whose numeric what code picks the UI action on the main thread. The intent extra
 * "flag" picks add ("0") or edit and must be non-null, since onCreate reads it before initViews
 * and loadShippers use it. Picking the second mode chains three steps: an authorization check, an
 * optional authorization page, then a service-status check for the chosen carrier.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.JustifyTextView;

import java.util.List;

import okhttp3.Cookie;

/**
 * Also acts as its own click listener: onClick dispatches by view id for the back image, the
 * submit button and the two help links registered in initViews.
 */
public class EditSheetActivity extends Activity implements View.OnClickListener {
    /**
     * Parallel arrays filled together in handler case 1 from the carrier list response. Index i in
     * each array belongs to the same carrier, and the shipper spinner position is used directly as
     * that index.
     */
    private String[] shipperCodes;
    private String[] shipperNames;
    private String[] shipperNeeds;
    /**
     * Add/edit switch taken from the launching intent. Most branches test equals("0") for add and
     * treat any other value as edit. The mode listener instead skips the authorization check only
     * when the value is "1", so any value other than "1" behaves like add there.
     */
    private String flag = "";
    private Spinner shipperSpinner;
    private LinearLayout sheetNumLayout;
    private JustifyTextView sheetNumTip;
    private LinearLayout passwordLayout;
    private JustifyTextView passwordTip;
    private LinearLayout nameLayout;
    private JustifyTextView nameTip;
    private EditText sheetNumInput;
    private EditText nameInput;
    private EditText passwordInput;
    private CheckBox checkBox;
    private TextView yundaTip;//韵达显示提示

    /**
     * Set once in onCreate to this activity. It is used for toasts, layout inflation, adapters and
     * as the last argument of every request.
     */
    private Context context;
    /**
     * Code of the currently chosen carrier. In edit mode it comes from the intent, in add mode
     * from the first list entry, and after that from every shipper-spinner selection. It drives
     * the input layout, the submit validation, the help URLs and the server calls.
     */
    private String shipperCode = "";
    private String shipperName = "";
    /**
     * The number and password are read from their inputs, trimmed, only when submit is pressed.
     * addSheet and updateSheet then send them.
     */
    private String sheetNum = "";
    private String serviceStatus;
    private String sheetPassword = "";
    private String defaultType = "1";
    private boolean enabled = true;
    /**
     * Id of the account being edited. It is read from the intent's "id" extra just before each
     * updateSheet call and is left unset in add mode.
     */
    private String sheetId;
    private Spinner modeSpinner;
    private String modelType = "1";
    /**
     * Labels for the two account modes. Position 0 is the internal account mode and position 1 is
     * the second mode. These positions are what the listeners compare, and onClick turns them into
     * shipType "1" or "2".
     */
    private String[] modes = {"内部账号", "菜鸟账号"};
    private ArrayAdapter<String> shipperAdapter;
    private ArrayAdapter<String> modeAdapter;
    /**
     * Built during construction on the main thread without a Looper argument, so it runs each
     * message on the main looper. Network callbacks send it messages whose what value picks the
     * action. Every message first dismisses the current loading dialog, including forwarded raw
     * status codes that match no case.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                // Sent by checkServiceStatus when the server code is 0. The server's info text is
                // shown and the chosen mode stays as it is.
                case 7:
                    //菜鸟账号已启用
                    ToastUtils.show(context, msg.getData().getString("res"));
                    break;
                // Sent by checkShipperAuth when the server code is 0, so the status check runs
                // only after authorization is confirmed. checkServiceStatus opens its own loading
                // dialog.
                case 6:
                    //已授权，继续查询服务商开通状态
                    checkServiceStatus();
                    break;
                // Sent by checkServiceStatus, addSheet or updateSheet when the server code is 1.
                // In the add and edit cases the screen stays open so the user can retry.
                case 5:
                    //未开通提示
                    String notOpenInfo = msg.getData().getString("res");
                    // Reuses the generic popup layout. It fills the body and title with fixed text
                    // and hides the cancel button, so the only action is to close the popup.
                    final View view_tip2 = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(EditSheetActivity.this, view_tip2);
                    TextView cn_notopen = (TextView) view_tip2.findViewById(R.id.tv_id_card);
                    cn_notopen.setText("您尚未开通此物流服务商！\n请按以下步骤操作：\n1、登录淘宝卖家中心—物流管理—电子面单服务—我的服务商—开通新的服务商—等待审核；\n2、快递网点内部系统审核通过，并给您分配单号。");
                    TextView cn_win_title = (TextView) view_tip2.findViewById(R.id.tv_win_title);
                    cn_win_title.setText("物流服务商未开通");
                    Button cn_bt_cancel = (Button) view_tip2.findViewById(R.id.bt_cancel);
                    cn_bt_cancel.setVisibility(View.GONE);
                    Button cn_bt_ok = (Button) view_tip2.findViewById(R.id.bt_ok);
                    cn_bt_ok.setText("知道了");
                    cn_bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关闭弹窗
                            PopupUtils.dismiss(view_tip2);
                        }
                    });
                    break;
                // Sent by checkShipperAuth when the server code is 1. The info text is kept and
                // forwarded to the authorization page as the "auth" extra.
                case 4:
                    //跳转授权
                    final String cainiao_auth = msg.getData().getString("res");//授权code
                    final View view_tip1 = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(EditSheetActivity.this, view_tip1);
                    TextView cn_auth = (TextView) view_tip1.findViewById(R.id.tv_id_card);
                    cn_auth.setText("菜鸟账号需要淘宝登录授权");
                    TextView cn_tv_win_title = (TextView) view_tip1.findViewById(R.id.tv_win_title);
                    cn_tv_win_title.setText("淘宝授权");
                    Button cn_bt_cancel1 = (Button) view_tip1.findViewById(R.id.bt_cancel);
                    cn_bt_cancel1.setText("取消");
                    // Cancelling resets the mode spinner to position 0, so the screen does not
                    // stay in the second mode without authorization.
                    cn_bt_cancel1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关闭弹窗
                            modeSpinner.setSelection(0);
                            PopupUtils.dismiss(view_tip1);
                        }
                    });
                    Button cn_bt_ok1 = (Button) view_tip1.findViewById(R.id.bt_ok);
                    cn_bt_ok1.setText("确定");
                    cn_bt_ok1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //关闭弹窗,淘宝授权页
                            PopupUtils.dismiss(view_tip1);
                            Intent intent = new Intent(context, WebAuthTBActivity.class);
                            intent.putExtra("auth", cainiao_auth);
                            // onActivityResult matches request code 10 and sets the mode from the
                            // returned "res" extra.
                            startActivityForResult(intent, 10);
                        }
                    });
                    break;
                // Sent by loadShippers when the server code is 0. The res text is a JSON array
                // whose objects carry shipper_code, shipper_name and need.
                case 1:
                    //服务商列表
                    String response = msg.getData().getString("res");
                    JSONArray jsonArray = JSON.parseArray(response);
                    int length = jsonArray.size();
                    // All three arrays are replaced with the same length, which keeps index i
                    // aligned for the shipper spinner listener.
                    shipperNames = new String[length];
                    shipperCodes = new String[length];
                    shipperNeeds = new String[length];
                    for (int i = 0; i < jsonArray.size(); i++) {
                        shipperCodes[i] = jsonArray.getJSONObject(i).getString("shipper_code");
                        shipperNames[i] = jsonArray.getJSONObject(i).getString("shipper_name");
                        shipperNeeds[i] = jsonArray.getJSONObject(i).getString("need");
                    }
                    // Only the names are shown in the spinner. The codes are looked up by position
                    // when an item is selected.
                    shipperAdapter = new ArrayAdapter<String>(context,
                            R.layout.cus_spinner_item, shipperNames);
                    shipperSpinner.setAdapter(shipperAdapter);
                    // In add mode the first carrier becomes the default. This assumes the list
                    // holds at least one entry.
                    if (flag.equals("0"))
                    {
                        //添加数据，默认位第一条
                        shipperCode = shipperCodes[0];
                        shipperName = shipperNames[0];
                    }
                    // Selects the spinner entry whose code matches shipperCode, so in edit mode
                    // the saved carrier from the intent is preselected. Example: for codes [SF,
                    // YD, ZTO] and shipperCode YD, position 1 is selected. The loop does not stop
                    // at a match, so with duplicate codes the last one wins. With no match the
                    // spinner keeps its current position.
                    for (int i = 0; i < shipperCodes.length; i++) {
                        if (shipperCodes[i].equals(shipperCode)) {
                            shipperSpinner.setSelection(i);
                        }
                    }
                    break;
                // Sent by addSheet or updateSheet when the server code is 0. The activity closes
                // after the toast.
                case 3:
                    //提交成功
                    ToastUtils.show(context, "提交成功");
                    finish();
            }
        }
    };
    private Dialog loadingDialog;
    private String shipType = "";

    /**
     * flag must be read before initViews, which branches on it. The shipper listener is attached
     * after loadShippers starts. The list arrives through the handler on this same main thread,
     * which cannot happen until onCreate returns, so the listener is already in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sheet_layout);
        context = EditSheetActivity.this;
        PreferenceUtils.getInstance(context);
        flag = getIntent().getStringExtra("flag");
        initViews();
        loadShippers();
        shipperSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the spinner position and indexes the parallel arrays filled in handler
                // case 1. This also overwrites any code and name the edit intent supplied.
                shipperCode = shipperCodes[arg2];
                shipperName = shipperNames[arg2];
                //判断内部还是菜鸟
                if (modeSpinner.getSelectedItemPosition() == 0) {
                    //需要的信息不一样
                    switch (shipperCode) {
                        case "JD":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.GONE);
                            sheetNumTip.setText("客户编码：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "YD":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("客户ID：");
                            passwordTip.setText("接口密码：");
                            yundaTip.setVisibility(View.VISIBLE);
                            break;
                        case "UC":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("客户编号：");
                            passwordTip.setText("秘钥：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "EMS":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("大客户号：");
                            passwordTip.setText("SECRET：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "GTO":
                            nameLayout.setVisibility(View.VISIBLE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("客户简称：");
                            passwordTip.setText("客户密码：");
                            nameTip.setText("网点名称");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "STO":
                            nameLayout.setVisibility(View.VISIBLE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            nameTip.setText("网点名称：");
                            sheetNumTip.setText("客户简称：");
                            passwordTip.setText("客户密码：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "ZTO":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("商家ID：");
                            passwordTip.setText("接口密码：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "SURE":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("仓库代码：");
                            passwordTip.setText("客户编号：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "ZJS":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("标识：");
                            passwordTip.setText("秘钥：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "QFKD":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("账号名称：");
                            passwordTip.setText("Key值：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "KYSY":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.GONE);
                            sheetNumTip.setText("客户密钥：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "YTO":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("商家代码：");
                            passwordTip.setText("秘钥串：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "XFEX":
                            nameLayout.setVisibility(View.VISIBLE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            nameTip.setText("商号/仓库ID：");
                            sheetNumTip.setText("平台验证码：");
                            passwordTip.setText("客户平台ID：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "HTKY":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("操作编码：");
                            passwordTip.setText("秘钥：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        case "HHTT":
                            nameLayout.setVisibility(View.VISIBLE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.VISIBLE);
                            sheetNumTip.setText("客户帐号：");
                            passwordTip.setText("客户密码：");
                            nameTip.setText("网点名称");
                            yundaTip.setVisibility(View.GONE);
                            break;

                        // ANE and DBL share JD's layout: only the number row, labelled as customer
                        // code.
                        case "ANE":
                        case "DBL":
                            nameLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.VISIBLE);
                            passwordLayout.setVisibility(View.GONE);
                            sheetNumTip.setText("客户编码：");
                            yundaTip.setVisibility(View.GONE);
                            break;
                        default:
                            nameLayout.setVisibility(View.GONE);
                            passwordLayout.setVisibility(View.GONE);
                            sheetNumLayout.setVisibility(View.GONE);
                            yundaTip.setVisibility(View.GONE);
                            break;
                    }
                } else {
                    // In the second mode all credential rows are hidden, and every carrier change
                    // queries the server about the newly chosen code.
                    nameLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    sheetNumLayout.setVisibility(View.GONE);
                    checkServiceStatus();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Any cancelled result falls back to position 0 whatever the request code was. Otherwise only
     * request 10 with non-null data is handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            //返回默认选项
            modeSpinner.setSelection(0);
        } else {
            if (data != null) {
                if (requestCode == 10) {
                    String result = data.getStringExtra("res");
                    // Only the exact "res" value "success" keeps the second mode. Any other value
                    // reverts to the internal mode.
                    if (result.equals("success")) {
                        //授权成功，默认选中菜鸟账号格式
                        modeSpinner.setSelection(1);
                    } else {
                        //授权失败，恢复内部账号
                        modeSpinner.setSelection(0);
                    }
                }
            }
        }

    }

    /**
     * Asks the server about the chosen carrier in the second mode. It reads username and token
     * from preferences, encodes the username and sends shipperCode. In the callback, status -1
     * means a body arrived. A code below 0 shows the info directly, 0 sends message 7 and 1 sends
     * message 5. Any other non-negative code sends no message.
     */
    private void checkServiceStatus() {
        loadingDialog = ExpressApi.createLoadingDialog(EditSheetActivity.this, "正在请求，请稍后...");
        loadingDialog.show();
        String uid = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encNo = StringUtils.encode(uid);
        ExpressApi.getInstance().searchCainiaoWaybill(encNo, token, shipperCode, new OkHttpDns.Callback() {
            @Override
            public void execute(int statusCode, String responseBody, List<Cookie> headers) {
                if (statusCode == -1) {
                    //res是返回体内容
                    System.out.println(responseBody);
                    // The body is a JSON object with a string "code" and an "info" text. code is
                    // parsed to an int to pick the branch.
                    JSONObject j=JSON.parseObject(responseBody);
                    int code=Integer.parseInt(j.getString("code"));
                    final String info=j.getString("info");
                    if(code<0){
                        //业务错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //处理需要在ui线程上执行
                                System.out.println(info);
                                loadingDialog.dismiss();
                                ToastUtils.show(context, info);
                            }
                        });
                    }else{
                        Message msg = new Message();
                        if(code==0){
                            //已启用
                            msg.what = 7;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }else if(code==1){
                            //未开通
                            msg.what = 5;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Any status other than -1 is forwarded as an empty message with that value as
                    // its what code. The handler dismisses the dialog and runs a case only if the
                    // value equals one of its cases.
                    handler.sendEmptyMessage(statusCode);
                }
            }
        },context);
    }

    /**
     * Fetches the carrier list for the logged-in user. Only code 0 is forwarded, as message 1
     * carrying the info text. That text is the JSON array the handler parses into the spinner
     * arrays.
     */
    private void loadShippers() {
        loadingDialog = ExpressApi.createLoadingDialog(EditSheetActivity.this, "正在请求，请稍后...");
        loadingDialog.show();
        String uid = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encNo = StringUtils.encode(uid);
        ExpressApi.getInstance().getCustomer(encNo, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int statusCode, String responseBody, List<Cookie> headers) {
                if (statusCode == -1) {
                    //res是返回体内容
                    System.out.println(responseBody);
                    JSONObject j=JSON.parseObject(responseBody);
                    int code=Integer.parseInt(j.getString("code"));
                    final String info=j.getString("info");
                    if(code<0){
                        //业务错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //处理需要在ui线程上执行
                                System.out.println(info);
                                loadingDialog.dismiss();
                                ToastUtils.show(context, info);
                            }
                        });
                    }else{
                        Message msg = new Message();
                        if(code==0){
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(statusCode);
                }
            }
        },context);
    }

    /**
     * Binds the views and sets up the mode spinner and its listener. In edit mode it also fills in
     * the carrier and number from the intent extras "code", "name", "num" and "modeltype". It must
     * run before anything touches the spinners or the row layouts.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        sheetNumInput = (EditText) findViewById(R.id.et_sheet_num);
        passwordInput = (EditText) findViewById(R.id.et_sheet_pasw);
        findViewById(R.id.bt_sheet_post).setOnClickListener(this);
        sheetNumLayout = (LinearLayout) findViewById(R.id.ll_sheet_num);
        passwordLayout = (LinearLayout) findViewById(R.id.ll_sheet_pasw);
        nameLayout = (LinearLayout) findViewById(R.id.ll_sheet_name);
        nameInput = (EditText) findViewById(R.id.et_sheet_name);
        yundaTip = (TextView) findViewById(R.id.tv_yunda_tip);
        //左对齐或两端对齐字符
        TextView s1 = ((TextView) findViewById(R.id.tv_num));
        sheetNumTip = (JustifyTextView) findViewById(R.id.tv_num_tip);
        sheetNumTip.setTitleWidth(s1);
        passwordTip = (JustifyTextView) findViewById(R.id.tv_paw_tip);
        passwordTip.setTitleWidth(s1);
        nameTip = (JustifyTextView) findViewById(R.id.tv_name_tips);
        nameTip.setTitleWidth(s1);
        modeSpinner = (Spinner) findViewById(R.id.spinner1);
        shipperSpinner = (Spinner) findViewById(R.id.spinner);
        modeAdapter = new ArrayAdapter<String>(context, R.layout.cus_spinner_item, modes);
        modeSpinner.setAdapter(modeAdapter);
        // Add mode starts in the internal account mode under the add title.
        if (flag.equals("0")) {
            ((TextView) findViewById(R.id.headtext)).setText("添加电子面单账号");
            modeSpinner.setSelection(0);
        } else {
            ((TextView) findViewById(R.id.headtext)).setText("编辑电子面单账号");
            // These extras are kept only until the carrier list arrives. Handler case 1 uses
            // shipperCode to preselect the carrier, and the shipper listener then overwrites both
            // fields.
            shipperCode = getIntent().getStringExtra("code");
            shipperName = getIntent().getStringExtra("name");
            sheetNumInput.setText(getIntent().getStringExtra("num"));
            // modeltype must be a digit string naming a valid spinner position, 0 or 1. Example:
            // "1" opens the edit screen in the second mode.
            int type = Integer.parseInt(getIntent().getStringExtra("modeltype"));
            modeSpinner.setSelection(type);
        }
        //事件处理
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Position 0 shows all three rows. The shipper listener narrows them for the
                // chosen carrier when it runs.
                if (arg2 == 0) {
                    //内部账号
                    nameLayout.setVisibility(View.VISIBLE);
                    sheetNumLayout.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                } else {
                    // The second mode needs no typed credentials, so all rows are hidden.
                    nameLayout.setVisibility(View.GONE);
                    sheetNumLayout.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.GONE);
                    // Skipped when flag is "1", so editing an account already in the second mode
                    // does not prompt for authorization again.
                    if (!flag.equals("1")) {
                        //添加数据时验证授权状态
                        checkShipperAuth();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        findViewById(R.id.tv_help_inside).setOnClickListener(this);
        findViewById(R.id.tv_help_cainiao).setOnClickListener(this);
    }

    /**
     * Checks whether the user has authorized the second mode, passing an empty string as the third
     * request argument. Code 0 sends message 6, which goes on to checkServiceStatus. Code 1 sends
     * message 4 with the info the authorization page needs. Codes below 0 show the info text.
     */
    private void checkShipperAuth() {
        loadingDialog = ExpressApi.createLoadingDialog(EditSheetActivity.this, "正在请求，请稍后...");
        loadingDialog.show();
        String uid = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encNo = StringUtils.encode(uid);
        ExpressApi.getInstance().getCustomerList(encNo, token, "", new OkHttpDns.Callback() {
            @Override
            public void execute(int statusCode, String responseBody, List<Cookie> headers) {
                if (statusCode == -1) {
                    //res是返回体内容
                    System.out.println(responseBody);
                    JSONObject j=JSON.parseObject(responseBody);
                    int code=Integer.parseInt(j.getString("code"));
                    final String info=j.getString("info");
                    if(code<0){
                        //业务错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //处理需要在ui线程上执行
                                System.out.println(info);
                                loadingDialog.dismiss();
                                ToastUtils.show(context, info);
                            }
                        });
                    }else{
                        Message msg = new Message();
                        if(code==0){
                            //已授权
                            msg.what = 6;
                            msg.setData(new Bundle());
                            handler.sendMessage(msg);
                        }else if(code==1){
                            //未授权
                            msg.what = 4;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(statusCode);
                }
            }
        },context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sheet_post:
                // Inputs are trimmed, so input that is only spaces counts as empty in the checks
                // below.
                sheetNum = sheetNumInput.getText().toString().trim();
                sheetPassword = passwordInput.getText().toString().trim();
                String newName = nameInput.getText().toString().trim();
                //1，内部账号，2，菜鸟账号
                if(modeSpinner.getSelectedItemPosition()==1){
                    shipType="2";
                }else {
                    shipType="1";
                }
                if(modeSpinner.getSelectedItemPosition()==0){
                    //电子面单需要的信息不一样
                    switch (shipperCode) {
                        case "ANE":
                        case "DBL":
                        case "JD":
                        case "KYSY":
                            // Only the number row is shown for these codes, so only sheetNum is
                            // required and both extra parameters are sent empty.
                            if (TextUtils.isEmpty(sheetNum)) {
                                ToastUtils.show(context, "请填写完整信息！");
                                return;
                            } else {
                                if (flag.equals("0")) {
                                    addSheet("", "");
                                } else {
                                    // The account id is read here rather than in onCreate, so it
                                    // is set only on the edit path that calls updateSheet.
                                    sheetId = getIntent().getStringExtra("id");
                                    updateSheet("","");
                                }
                            }
                            break;
                        // These codes have no visible rows, so they are submitted with no checks,
                        // using whatever text the hidden inputs hold.
                        case "SF":
                        case "FAST":
                        case "ZTKY":
                        case "YZPY":
                            if (flag.equals("0")) {
                                addSheet("", "");
                            } else {
                                sheetId = getIntent().getStringExtra("id");
                                updateSheet("","");
                            }
                            break;
                        case "UC":
                        case "SURE":
                        case "ZJS":
                        case "QFKD":
                        case "HTKY":
                        case "EMS":
                        case "YTO":
                            // Number and password are both required for this group. The name input
                            // text is sent as the first extra parameter.
                            if (TextUtils.isEmpty(sheetNum) || TextUtils.isEmpty(sheetPassword)) {
                                ToastUtils.show(context, "请填写完整信息！");
                                return;
                            }
                            if (flag.equals("0")) {
                                addSheet(newName, "");
                            } else {
                                sheetId = getIntent().getStringExtra("id");
                                updateSheet(newName,"");
                            }
                            break;
                        case "YD":
                        case "ZTO":
                            // Same check as the group above, but the name text is sent as the
                            // second extra parameter instead of the first.
                            if (TextUtils.isEmpty(sheetNum) || TextUtils.isEmpty(sheetPassword)) {
                                ToastUtils.show(context, "请填写完整信息！");
                                return;
                            }
                            if (flag.equals("0")) {
                                addSheet("",  newName);
                            } else {
                                sheetId = getIntent().getStringExtra("id");
                                updateSheet("",  newName);
                            }
                            break;
                        case "GTO"://客户简称，客户密码,网点名称
                        case "STO":
                        case "HHTT":
                        case "XFEX":
                            // All three rows are shown for these codes, so all three values are
                            // required. The name is sent as the first extra parameter.
                            if (TextUtils.isEmpty(sheetNum) || TextUtils.isEmpty(sheetPassword) || TextUtils.isEmpty(newName)) {
                                ToastUtils.show(context, "请填写完整信息！");
                                return;
                            }
                            if (flag.equals("0")) {
                                addSheet(newName, "");
                            } else {
                                sheetId = getIntent().getStringExtra("id");
                                updateSheet(newName,  "");
                            }
                            break;
                        default:
                            break;
                    }
                }else {
                    // In the second mode no credentials are checked. The request carries the
                    // current input text, empty extra parameters and shipType "2".
                    if (flag.equals("0")) {
                        addSheet("", "");
                    } else {
                        sheetId = getIntent().getStringExtra("id");
                        updateSheet("",  "");
                    }
                }
                break;
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_help_inside:
                Intent intent1 = new Intent(context, PrintExplainActivity.class);
                // Uses the current selection's name and code, so the help page matches the carrier
                // chosen now.
                intent1.putExtra("title", "快递内部方案" + "("+shipperName+")版");
                intent1.putExtra("url", "http://help.example/help/express/index?spcode=" + shipperCode);
                startActivity(intent1);
                break;
            case R.id.tv_help_cainiao:
                Intent intent2 = new Intent(context, PrintExplainActivity.class);
                intent2.putExtra("title", "菜鸟授权方案");
                intent2.putExtra("url", "http://help.example/help/cainiao/index?spcode=" + shipperCode);
                startActivity(intent2);
            default:
                break;
        }
    }

    /**
     * 编辑快递账号
     */
    private void updateSheet(String param,String param2) {

        // Sends the edit with sheetId, shipperCode, the trimmed number and password, the two extra
        // parameters chosen in onClick, and shipType. Code 0 sends message 3, which shows a toast
        // and closes the screen. Code 1 sends message 5, the not-opened popup. A code below 0
        // shows the server info.
        loadingDialog = ExpressApi.createLoadingDialog(EditSheetActivity.this, "正在提交，请稍后...");
        loadingDialog.show();
        String uid = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encNo = StringUtils.encode(uid);
        ExpressApi.getInstance().editCustomer(encNo, token, sheetId, shipperCode, sheetNum, sheetPassword, param,
                param2,shipType, new OkHttpDns.Callback() {
                    @Override
                    public void execute(int statusCode, String responseBody, List<Cookie> headers) {
                        if (statusCode == -1) {
                            //res是返回体内容
                            System.out.println(responseBody);
                            JSONObject j=JSON.parseObject(responseBody);
                            int code=Integer.parseInt(j.getString("code"));
                            final String info=j.getString("info");
                            if(code<0){
                                //业务错误
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //处理需要在ui线程上执行
                                        System.out.println(info);
                                        ToastUtils.show(context, info);
                                        // The dialog field is shared by every request, so this
                                        // dismisses the one most recently assigned.
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }else{
                                Message msg = new Message();
                                if(code==0){
                                    //提交成功
                                    msg.what = 3;
                                    Bundle b = new Bundle();
                                    b.putString("res",info);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }else if(code==1){
                                    //未开通
                                    msg.what = 5;
                                    Bundle b = new Bundle();
                                    b.putString("res",info);
                                    msg.setData(b);
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(statusCode);
                        }
                    }
                },context);
    }

    /**
     * 添加快递账号
     */
    private void addSheet(String param,String param2) {

        // Same flow as updateSheet but without an account id, so the server creates a new account.
        // The same codes lead to the same handler messages: 3 closes the screen and 5 shows the
        // not-opened popup.
        loadingDialog = ExpressApi.createLoadingDialog(EditSheetActivity.this, "正在提交，请稍后...");
        loadingDialog.show();
        String uid = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encNo = StringUtils.encode(uid);
        ExpressApi.getInstance().addShipper(encNo, token, shipperCode, sheetNum, sheetPassword, param, param2,shipType,new OkHttpDns.Callback() {
            @Override
            public void execute(int statusCode, String responseBody, List<Cookie> headers) {
                if (statusCode == -1) {
                    //res是返回体内容
                    System.out.println(responseBody);
                    JSONObject j=JSON.parseObject(responseBody);
                    int code=Integer.parseInt(j.getString("code"));
                    final String info=j.getString("info");
                    if(code<0){
                        //业务错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //处理需要在ui线程上执行
                                System.out.println(info);
                                // The toast comes after the dismiss here. In updateSheet it comes
                                // before; the result is the same either way.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                                ToastUtils.show(context, info);
                            }
                        });
                    }else{
                        Message msg = new Message();
                        if(code==0){
                            //提交成功
                            msg.what = 3;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }else if(code==1){
                            //未开通
                            msg.what = 5;
                            Bundle b = new Bundle();
                            b.putString("res",info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(statusCode);
                }
            }
        },context);
    }
}
