/*
 * Shows and edits one carrier's shipping-label account binding. onCreate reads the carrier,
 * binding id, type, state and size from the intent, then initViews builds the form and calls
 * bindCustomer with an empty size to load the server's fields, size options and help links. Each
 * network callback wraps the reply in a Message for resultHandler, which updates the views on the
 * main thread or shows a toast and closes the screen. Type "2" bindings show a fixed customer card
 * and an address list, while other types show up to three input boxes built from the returned
 * fields. The post button, the delete and help links and the header button call submitBinding,
 * deleteSheet or updateBinding, or open a web page, and results return through the same handler.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.FaceFildsBean;
import com.zalvenor.www.bean.FaceSizeBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Activity for one binding, which acts as its own click listener for the header image, header
 * button, post button and the help and delete links.
 */
public class FaceEditAct extends BaseAct implements View.OnClickListener {//面单编辑界面
    private CircleImageView iconView;
    private LinearLayout firstInputLayout;
    private LinearLayout secondInputLayout;
    private LinearLayout thirdInputLayout;
    private ClearEditText firstEdit;
    private ClearEditText secondEdit;
    private ClearEditText thirdEdit;
    private ListView sizeList;
    private ListView addressList;
    private TextView shipperText;
    private TextView customerText;
    private SizeAdapter sizeAdapter;
    private AddressAdapter addressAdapter;
    private Button postButton;
    private TextView helpText;
    private TextView deleteText;
    private TextView titleText;
    /**
     * Set only by updateBinding. The handler dismisses it on every message, and it stays null and
     * is skipped until a set-default request has been made.
     */
    private Dialog loadingDialog;
    private Button selfApplyButton;//自助申请
    private ImageLoader imageLoader = ImageLoader.getInstance();  //new出一个ImageLoader过来
    private Context context;//上下文对象
    /**
     * Read from preferences in onCreate, then replaced by its formatted form in each bindCustomer
     * call. Once the first load has started, the header-button signature uses the formatted name.
     */
    private String userName = "";//用户名
    private String token = "";//用户token
    private String shipperCode = "";
    /**
     * Intent extra "id". When it is empty, the handler leaves the input boxes without prefilled
     * values and the delete link shows a toast instead of asking.
     */
    private String bindId = "";
    private String imageUrl;//客户logo
    private String shipperName = "";
    private String customerName;//客户名称
    /**
     * Selected size value. buildSizeBean compares against it, size-row taps update it, and
     * bindCustomer and submitBinding send it. The initial "2" is replaced in onCreate by the
     * intent extra.
     */
    private String attribute = "2";
    /**
     * Set by a code-0 load reply. The help link shows a toast while it is still empty.
     */
    private String helpUrl = "";
    /**
     * Input definitions from the load reply, held in server order; index 0 to 2 map to the first,
     * second and third input boxes.
     */
    private List<FaceFildsBean> fieldBeans = new ArrayList<FaceFildsBean>();
    private List<FaceSizeBean> sizeBeans = new ArrayList<FaceSizeBean>();
    /**
     * Read from the intent only for type "2". AddressAdapter, which is also created only for that
     * type, is its only reader.
     */
    private List<SheeetDataBean.AddrinfoBean> addressInfos;
    private String selfHelpUrl = "";//自助申请进入的链接
    private String selfHelpFlag = "0";//是否开启自助申请按钮标识
    private String type;//面单类型
    private String state;//面单状态
    /**
     * Sent by submitBinding together with province, city and district. The address adapter
     * overwrites all four with the checked address, while branchCode comes only from the type "2"
     * intent extras.
     */
    private String detail = "";
    private String branchCode = "";
    private String province = "";//省
    private String city = "";//市
    private String district = "";//区
    /**
     * Receives every network result. msg.what picks the action: 0 load reply, 1 binding saved, 2
     * login expired, 3 default set, 4 server error text, 5 unbound, 6 server asks for
     * confirmation. Callbacks forward any status other than -1 unchanged as what, so it lands on
     * whichever case has that number.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both loading indicators are closed before the switch, so any reply, including an
            // error toast, ends the wait.
            hideLoading();
            //---------------关闭提示语加载---------------------------------------
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            FaceFildsBean fieldBean;
            FaceSizeBean sizeBean;
            switch (msg.what) {
                case 0:
                    Bundle data = msg.getData();
                    String str = data.getString("res");
                    // The "res" string is the reply's info value, parsed again here as an object
                    // holding help links, the self-help flag, size options under "attribute" and
                    // input definitions under "fields".
                    JSONObject respGetObj = JSON.parseObject(str);
                    helpUrl = respGetObj.getString("helpurl");
                    selfHelpUrl = respGetObj.getString("selfhelpurl");
                    selfHelpFlag = respGetObj.getString("selfhelp");
                    // Only the exact string "1" keeps the header button. initViews made it
                    // visible, so any other value hides it.
                    if (selfHelpFlag.equals("1")) {
                        selfApplyButton.setVisibility(View.VISIBLE);
                    } else {
                        selfApplyButton.setVisibility(View.GONE);
                    }
                    JSONArray sizeJ = JSON.parseArray(respGetObj.getString("attribute"));
                    JSONArray fildsJ = JSON.parseArray(respGetObj.getString("fields"));
                    // Entries are appended without clearing the list first, so a second code-0
                    // reply adds to what an earlier one left.
                    for (int i = 0; i < fildsJ.size(); i++) {//填写字段信息
                        fieldBean = buildFieldBean(fildsJ.getJSONObject(i));
                        fieldBeans.add(fieldBean);
                    }
                    // Type "2" ignores the input fields and shows the customer card and address
                    // list from the intent. Other types show the server image and one input box
                    // per field.
                    if (type.equals("2")) {
                        firstInputLayout.setVisibility(View.GONE);
                        secondInputLayout.setVisibility(View.GONE);
                        thirdInputLayout.setVisibility(View.GONE);
                        shipperText.setVisibility(View.VISIBLE);
                        customerText.setVisibility(View.VISIBLE);
                        ImageLoaderUtil.displayImage(imageLoader, imageUrl, iconView);
                        shipperText.setText(shipperName);
                        customerText.setText(customerName);
                        addressList.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        addressList.setVisibility(View.GONE);
                        titleText.setVisibility(View.GONE);
                        String imgUrl = respGetObj.getString("img");
                        ImageLoaderUtil.displayImage(imageLoader, imgUrl, iconView);
                        // Only field counts 0 to 3 have a branch. With more fields none of them
                        // runs, and the boxes keep their earlier visibility. Example: two fields
                        // show boxes one and two with each desc as the hint, and fill their values
                        // only when bindId is non-empty.
                        if (fieldBeans.size() == 0) {
                            firstInputLayout.setVisibility(View.GONE);
                            secondInputLayout.setVisibility(View.GONE);
                            thirdInputLayout.setVisibility(View.GONE);
                        }
                        if (fieldBeans.size() == 1) {
                            firstEdit.setHint(fieldBeans.get(0).getDesc());
                            if (!TextUtils.isEmpty(bindId)) {
                                firstEdit.setText(fieldBeans.get(0).getValue());
                            }
                            firstInputLayout.setVisibility(View.VISIBLE);
                            secondInputLayout.setVisibility(View.GONE);
                            thirdInputLayout.setVisibility(View.GONE);
                        }
                        if (fieldBeans.size() == 2) {
                            firstEdit.setHint(fieldBeans.get(0).getDesc());
                            secondEdit.setHint(fieldBeans.get(1).getDesc());
                            if (!TextUtils.isEmpty(bindId)) {
                                firstEdit.setText(fieldBeans.get(0).getValue());
                                secondEdit.setText(fieldBeans.get(1).getValue());
                            }
                            firstInputLayout.setVisibility(View.VISIBLE);
                            secondInputLayout.setVisibility(View.VISIBLE);
                            thirdInputLayout.setVisibility(View.GONE);
                        }
                        if (fieldBeans.size() == 3) {
                            firstEdit.setHint(fieldBeans.get(0).getDesc());
                            secondEdit.setHint(fieldBeans.get(1).getDesc());
                            thirdEdit.setHint(fieldBeans.get(2).getDesc());
                            if (!TextUtils.isEmpty(bindId)) {
                                firstEdit.setText(fieldBeans.get(0).getValue());
                                secondEdit.setText(fieldBeans.get(1).getValue());
                                thirdEdit.setText(fieldBeans.get(2).getValue());
                            }
                            firstInputLayout.setVisibility(View.VISIBLE);
                            secondInputLayout.setVisibility(View.VISIBLE);
                            thirdInputLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // sizeJ and sizeBeans share indices, so checking row i here matches the bean
                    // the adapter draws at position i. The row to check is the one buildSizeBean
                    // marked because its val equals attribute.
                    for (int i = 0; i < sizeJ.size(); i++) {    //尺寸信息
                        sizeBean = buildSizeBean(sizeJ.getJSONObject(i));
                        if (sizeBean.isCheck()) {
                            sizeList.setItemChecked(i, true);
                        }
                        sizeBeans.add(sizeBean);
                    }
                    // Redraws the rows after the list has been filled; the checked state set above
                    // is held by the ListView, not by the adapter.
                    sizeAdapter.notifyDataSetChanged();
                    // Every successful load resets the label to "添加绑定", whatever type or state set
                    // it in initViews, except a type "2" binding in state "0": it keeps "解除绑定",
                    // its only way to be unbound. Because onClick branches on this text, this line
                    // decides whether the next tap adds a binding.
                    if (!type.equals("2") || !state.equals("0")) {
                        postButton.setText("添加绑定");
                    }
                    // In state "2" the help link becomes the set-default action, which onClick
                    // detects through state. In every other state row 0 is checked, which in
                    // single-choice mode replaces any row matched from attribute, while attribute
                    // itself keeps its value until a row is tapped.
                    if (state.equals("2")) {
                        helpText.setVisibility(View.VISIBLE);
                        helpText.setText("设为默认");
                        deleteText.setVisibility(View.VISIBLE);
                        deleteText.setText("解除绑定");
                    } else {
                        helpText.setVisibility(View.VISIBLE);
                        helpText.setText("如何绑定");
                        deleteText.setVisibility(View.GONE);
                        sizeList.setItemChecked(0, true);
                    }
                    break;
                case 1:
                    // Successful submitBinding: shows the server's message and closes the screen.
                    String bindResponse = msg.getData().getString("res");
                    ToastUtils.showToast(context, bindResponse);
                    finish();
                    break;
                case 2:
                    ToastUtils.showToast(context, "请重新登录");
                    // The session is no longer valid, so the login screen is opened and this one
                    // closed.
                    ToastUtils.startActivity(context, LoginActivity.class);
                    finish();
                    break;
                case 3:

                    ToastUtils.showToast(context, "设置成功！");
                    finish();
                    break;
                case 4:
                    // Toast only. The screen stays open so the user can change the input and try
                    // again.
                    final String setString = msg.getData().getString("res");
                    ToastUtils.showToast(context, setString);
                    break;
                case 5:

                    ToastUtils.showToast(context, "解除成功");
                    finish();
                    break;
                case 6:
                    // submitBinding got code 1. Its message is shown in a confirm popup whose OK
                    // button resends the current inputs with the flag set to true.
                    String res = msg.getData().getString("res");
                    // The popup is built from new_order_windows. Both buttons dismiss it, and only
                    // OK sends again.
                    View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    final View popupView = view;
                    PopupUtils.show(FaceEditAct.this, view);
                    TextView titleTextView = (TextView) view.findViewById(R.id.tv_win_title);
                    titleTextView.setText("温馨提示");
                    TextView contentText = (TextView) view.findViewById(R.id.tv_id_card);
                    contentText.setText(res);
                    view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupUtils.dismiss(popupView);
                        }
                    });
                    Button confirmButton = (Button) view.findViewById(R.id.bt_ok);
                    confirmButton.setText("确定");
                    confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The boxes are read when OK is tapped, not when the popup opened, so
                            // edits made in between are sent.
                            String fieldOne = firstEdit.getText().toString().trim();
                            String fieldTwo = secondEdit.getText().toString().trim();
                            String fieldThree = thirdEdit.getText().toString().trim();
                            submitBinding(bindId, fieldOne, fieldTwo, fieldThree, true);
                            PopupUtils.dismiss(popupView);
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_edit_activity);
        context = this;
        initWindow(true);
        // All extras are read before initViews, which depends on type, state and shipperName. type
        // must be present because it is compared directly with equals.
        shipperName = getIntent().getStringExtra("shipper_name");
        shipperCode = getIntent().getStringExtra("shipper_code");
        userName = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        bindId = getIntent().getStringExtra("id");
        state = getIntent().getStringExtra("state");
        type = getIntent().getStringExtra("type");
        // Overwrites the field's initial "2". If the extra is absent the field becomes null, and
        // buildSizeBean then marks no row.
        attribute = getIntent().getStringExtra("attribute");
        if (type.equals("2")) {
            customerName = getIntent().getStringExtra("customer_name");
            imageUrl = getIntent().getStringExtra("img");
            detail = getIntent().getStringExtra("detail");
            branchCode = getIntent().getStringExtra("branch_code");
            // Only type "2" reads the customer card, address list, detail and branch code. For
            // other types these keep their initial values.
            addressInfos = (List<SheeetDataBean.AddrinfoBean>) getIntent().getSerializableExtra("addrinfo");
        }
        initViews();
    }

    /**
     * Copies one element of "fields" into a bean. desc becomes the input hint and value the
     * prefill shown when a binding id exists.
     */
    private FaceFildsBean buildFieldBean(JSONObject fildsJson) {
        FaceFildsBean bean = new FaceFildsBean();
        bean.setName(fildsJson.getString("name"));
        bean.setDesc(fildsJson.getString("desc"));
        bean.setNeed(fildsJson.getString("need"));
        bean.setValue(fildsJson.getString("value"));
        return bean;
    }

    /**
     * Marks the option whose val equals the current attribute. Example: with attribute "2",
     * options with val "1" and "2" become unchecked and checked.
     */
    private FaceSizeBean buildSizeBean(JSONObject sizeJson) {
        FaceSizeBean bean = new FaceSizeBean();
        bean.setName(sizeJson.getString("name"));
        bean.setVal(sizeJson.getString("val"));
        if (sizeJson.getString("val").equals(attribute)) {
            bean.setCheck(true);
        } else {
            bean.setCheck(false);
        }
        return bean;
    }

    /**
     * Loads or resends the binding for a carrier. initViews calls it with an empty attribute to
     * fetch the form, and the post button calls it with the chosen size for type "2". A code-0
     * reply goes to handler case 0 in both uses, which rebuilds the form from the info.
     */
    private void bindCustomer(final String shipperCode, final String bindId, final String attribute) {    //绑定接口
        {
            showLoading();
        }
        // Reassigns the field, so later calls and the header-button signature see the formatted
        // name.
        userName = StringUtils.formatUserName(userName);    //用户名
        ExpressApi.getInstance().bindCustomer(userName, token, shipperCode, bindId, attribute, new Callback() {
            @Override
            public void execute(int status, String sendContent, List<Cookie> headers) {
                // -1 is the status that carries a body here; the body is parsed for code and info.
                // Positive codes other than 2 send no message.
                if (status == -1) {
                    Log.d("--bindedcustomer:", sendContent);

                    JSONObject codeObj = JSON.parseObject(sendContent);
                    // code arrives as a string and is parsed, so a missing or non-numeric code
                    // throws here.
                    int code = Integer.parseInt(codeObj.getString("code"));
                    String info = codeObj.getString("info");

                    Message msg = new Message();
                    if (code == 0) {// 返回的数据
                        msg.what = 0;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    } else if (code == 2) {// 账号已离线，需重新登录
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    } else if (code < 0) {// 失败的提示
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    // Any other status is passed on as the message code itself.
                    resultHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Binds views and listeners, sets the type- and state-dependent labels, then starts the first
     * load. The handler's case 0 later overwrites several of these settings.
     */
    private void initViews () {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView titleTextView = (TextView) findViewById(R.id.headtext);
        titleTextView.setText(shipperName + "大客户账号绑定");
        selfApplyButton = (Button) findViewById(R.id.headbutton);
        selfApplyButton.setText("自助申请");
        selfApplyButton.setVisibility(View.VISIBLE);
        selfApplyButton.setOnClickListener(this);
        iconView = (CircleImageView) findViewById(R.id.iv_icon);
        firstInputLayout = (LinearLayout) findViewById(R.id.ll_1);
        secondInputLayout = (LinearLayout) findViewById(R.id.ll_2);
        thirdInputLayout = (LinearLayout) findViewById(R.id.ll_3);
        firstEdit = (ClearEditText) findViewById(R.id.et_face_1);
        secondEdit = (ClearEditText) findViewById(R.id.et_face_2);
        thirdEdit = (ClearEditText) findViewById(R.id.et_face_3);
        sizeList = (ListView) findViewById(R.id.lv_size);
        // Single-choice mode keeps at most one size row checked. A tap also stores that row's val
        // in attribute, which is the value later sent.
        sizeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        sizeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sizeList.setItemChecked(position, true);
                attribute = sizeBeans.get(position).getVal();
            }
        });
        sizeAdapter = new SizeAdapter();
        sizeList.setAdapter(sizeAdapter);
        shipperText = (TextView) findViewById(R.id.tv_shipper);
        customerText = (TextView) findViewById(R.id.tv_customer);
        helpText = (TextView) findViewById(R.id.tv_help);
        deleteText = (TextView) findViewById(R.id.tv_del);
        postButton = (Button) findViewById(R.id.bt_post);
        postButton.setOnClickListener(this);
        addressList = (ListView) findViewById(R.id.lv_addr);
        titleText = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_del).setOnClickListener(this);
        findViewById(R.id.tv_help).setOnClickListener(this);
        // For type "2" the post label depends on state: "0" and "2" show unbind, and "1" shows
        // bind. Any other state leaves the layout's own text until case 0 sets it.
        if (type.equals("2")) {
            firstInputLayout.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
            shipperText.setVisibility(View.VISIBLE);
            customerText.setVisibility(View.VISIBLE);
            ImageLoaderUtil.displayImage(imageLoader, imageUrl, iconView);
            shipperText.setText(shipperName);
            customerText.setText(customerName);
            if (state.equals("0")) {
                helpText.setVisibility(View.GONE);
                postButton.setText("解除绑定");
            } else if (state.equals("2")) {
                helpText.setVisibility(View.VISIBLE);
                helpText.setText("设为默认");
                postButton.setText("解除绑定");
            } else if (state.equals("1")) {
                postButton.setText("添加绑定");
                helpText.setVisibility(View.GONE);
            }
            // The address adapter is created only here, matching addressInfos being read only for
            // type "2".
            addressAdapter = new AddressAdapter();
            addressList.setAdapter(addressAdapter);
        } else {
            shipperText.setVisibility(View.GONE);
            customerText.setVisibility(View.GONE);
        }
        // An empty attribute requests the form data rather than submitting a size.
        bindCustomer(shipperCode, bindId, "");
    }

    @Override
    public void onClick(View v) {
        String nowDateTime;
        String str;
        String signEncoder;
        Bundle getBundle;
        Intent myIntent;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.bt_post:
                // With the bind label, type "2" resends through bindCustomer with the chosen size,
                // and other types send the typed fields through submitBinding. Any other label
                // opens the unbind confirmation.
                if (postButton.getText().toString().equals("添加绑定")) {
                    if (type.equals("2")) {
                        bindCustomer(shipperCode, bindId, attribute);
                    } else {
                        String fieldOne = firstEdit.getText().toString().trim();
                        String fieldTwo = secondEdit.getText().toString().trim();
                        String fieldThree = thirdEdit.getText().toString().trim();
                        // The first submission sends the flag as false. A code-1 reply leads to
                        // the confirm popup, which resends with true.
                        submitBinding(bindId, fieldOne, fieldTwo, fieldThree, false);
                    }
                } else {
                    // The unbind request is sent only from the popup's OK button; cancel only
                    // closes the popup.
                    View view = LayoutInflater.from(context).inflate(R.layout.sms_del_conf_window, null);
                    final View popupView = view;
                    PopupUtils.show(this, view);
                    TextView contentText = (TextView) view.findViewById(R.id.tv_id_card);
                    contentText.setText("解除后将无法通过该账号获取单号，请谨慎操作!");
                    view.findViewById(R.id.cb_set_price).setVisibility(View.GONE);
                    view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupUtils.dismiss(popupView);
                        }
                    });
                    view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupUtils.dismiss(popupView);
                            deleteSheet();
                        }
                    });
                }
                break;
            case R.id.tv_del:
                // Without a binding id there is nothing to remove, so the link only shows a toast.
                if (TextUtils.isEmpty(bindId)) {
                    ToastUtils.showToast(context, "请先绑定授权！");
                    return;
                }
                final View view = LayoutInflater.from(context).inflate(R.layout.sms_del_conf_window, null);
                final View popupView =  view;
                PopupUtils.show(this, view);
                TextView contentText = (TextView) view.findViewById(R.id.tv_id_card);
                contentText.setText("解除后将无法通过该账号获取单号，请谨慎操作!");
                view.findViewById(R.id.cb_set_price).setVisibility(View.GONE);
                view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismiss(popupView);
                    }
                });
                view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismiss(popupView);
                        deleteSheet();
                    }
                });
                break;
            case R.id.tv_help:
                // In state "2" the link reads "设为默认" and makes this binding the default. Otherwise
                // it opens helpUrl in the web activity.
                if (state.equals("2")) {
                    updateBinding();
                } else {
                    if (TextUtils.isEmpty(helpUrl)) {
                        ToastUtils.showToast(context, "帮助文档正在紧张编辑中");
                        return;
                    } else {
                        getBundle = new Bundle();
                        getBundle.putString("url", helpUrl);
                        getBundle.putString("title", "快递内部方案(" + shipperName + ")版");
                        getBundle.putString("pic", "");
                        getBundle.putString("type", "10");
                        getBundle.putString("shareurl", "");
                        getBundle.putString("intro", "");
                        myIntent = new Intent(context, BasewebActivity.class);
                        myIntent.putExtras(getBundle);
                        context.startActivity(myIntent);
                    }
                }
                break;
            case R.id.headbutton:
                // The sign is the MD5 of a fixed prefix, the user name, the token and this
                // timestamp. The same user and timestamp go into the link as user and t next to
                // the sign.
                nowDateTime = DateUtils.nowMillis().toString();
                str = "YOUR_SIGN_SALT" + userName + token + nowDateTime;
                signEncoder = HashHelper.md5(str);
                // Parameters are appended with "&", so selfHelpUrl is expected to carry its own
                // query string. It is empty until a load reply sets it.
                String selfHelpLink = selfHelpUrl + "&user=" + userName + "&t=" + nowDateTime + "&sign=" + signEncoder + "&app_id=YOUR_APP_ID";
                getBundle = new Bundle();
                getBundle.putString("url", selfHelpLink);
                getBundle.putString("title", "快递面单账号申请");
                getBundle.putString("pic", "");
                getBundle.putString("type", "10");
                getBundle.putString("shareurl", "");
                getBundle.putString("intro", "");
                myIntent = new Intent(context, BasewebActivity.class);
                myIntent.putExtras(getBundle);
                context.startActivity(myIntent);
                break;
        }
    }

    /**
     * Removes the binding named by bindId; code 0 goes to case 5, which toasts and closes.
     * Credentials are read fresh into locals, so the userName field is not changed here.
     */
    private void deleteSheet() {
        String userName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        userName = StringUtils.formatUserName(userName);
        ExpressApi.getInstance().deleteCustomer(userName, token, bindId, new Callback() {
            @Override
            public void execute(int status, String sendContent, List<Cookie> headers) {
                if (status == -1) {
                    Log.d("--delesheet", sendContent);
                    JSONObject codeObj = JSON.parseObject(sendContent);
                    int code = Integer.parseInt(codeObj.getString("code"));
                    String info = codeObj.getString("info");
                    Message msg = new Message();
                    if (code == 0) {// 返回的数据
                        msg.what = 5;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    } else if (code == 2) {// 账号已离线，需重新登录
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    } else if (code < 0) {// 失败的提示
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Sends the three inputs, selected size, type, branch code and the address fields held by the
     * activity. flag is false on the first attempt and true when sent from the case 6 popup. Reply
     * codes 0, 1, 2 and negative map to handler cases 1, 6, 2 and 4.
     */
    private void submitBinding(String id, String firstEditText, String secondEditText, String thirdEditText, boolean flag) {
        {
            showLoading();
        }
        String userName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        userName = StringUtils.formatUserName(userName);
        ExpressApi.getInstance().submitBinding(userName, token, id, shipperCode, type, attribute, firstEditText, secondEditText, thirdEditText, thirdEditText, flag, branchCode, province, city, district, detail, new Callback() {
            @Override
            public void execute(int status, String sendContent, List<Cookie> headers) {
                if (status == -1) {
                    Log.d("--bindedcustomer:", sendContent);
                    JSONObject codeObj = JSON.parseObject(sendContent);
                    int code = Integer.parseInt(codeObj.getString("code"));
                    String info = codeObj.getString("info");

                    Message msg = new Message();
                    if (code == 0) {// 返回的数据
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    } else if (code == 1) {
                        msg.what = 6;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    } else if (code == 2) {// 账号已离线，需重新登录
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    } else if (code < 0) {// 失败的提示
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Makes the current binding the default for this carrier. It shows its own dialog instead of
     * showLoading, and the handler dismisses that dialog on any message. Code 0 goes to case 3,
     * which toasts and closes.
     */
    private void updateBinding() {  //设置默认
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在修改，请稍后...");
        //---------------打开提示语加载---------------------------------------
        loadingDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        userName = StringUtils.formatUserName(userName);
        //设置默认接口
        ExpressApi.getInstance().setDefaultCustomer(userName, token, bindId, shipperCode, new Callback() {
            @Override
            public void execute(int status, String sendContent, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(sendContent);
                    JSONObject codeObj = JSON.parseObject(sendContent);
                    // Same parsing as the other callbacks: a missing or non-numeric code throws,
                    // and positive codes other than 2 send nothing.
                    int code = Integer.parseInt(codeObj.getString("code"));
                    String info = codeObj.getString("info");
                    Message msg = new Message();
                    if (code == 2) {// 账号已离线，需重新登录
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    } else if (code < 0) {// 失败的提示
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    } else if (code == 0) {
                        msg.what = 3;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Draws sizeBeans as checkable rows. The ListView's single-choice state, not the adapter,
     * decides which row shows as checked.
     */
    private class SizeAdapter extends BaseAdapter { //尺寸适配器
        @Override
        public int getCount() {
            return sizeBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return sizeBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SizeHolder holder;
            // Recycled rows take their holder from the view tag, so the rb_size_1 lookup runs once
            // per inflated row.
            if (convertView == null) {
                holder = new SizeHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.size_ite, null);
                holder.sizeText = (CheckedTextView) convertView.findViewById(R.id.rb_size_1);
                convertView.setTag(holder);
            } else {
                holder = (SizeHolder) convertView.getTag();
            }
            // Example: a size named 100x150 is shown as 模板尺寸100x150mm.
            holder.sizeText.setText("模板尺寸"+sizeBeans.get(position).getName()+"mm");
            return convertView;
        }

        class SizeHolder {
            CheckedTextView sizeText;
        }
    }

    /**
     * Draws addressInfos as radio rows and keeps the activity's address fields in step with the
     * checked entry.
     */
    private class AddressAdapter extends BaseAdapter {//地址列表适配器

        @Override
        public int getCount() {
            return addressInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return addressInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AddressHolder holder;
            if (convertView == null) {
                holder = new AddressHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.addr_item_layout, null);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.cb_addr);
                convertView.setTag(holder);
            } else {
                holder = (AddressHolder) convertView.getTag();
            }
            final SheeetDataBean.AddrinfoBean addrinfoBean = addressInfos.get(position);
            // Drawing a checked row also copies its address into the activity fields, so a
            // preselected address reaches submitBinding without a tap.
            if (addrinfoBean.isIscheck()) {
                holder.radioButton.setChecked(true);
                detail = addrinfoBean.getDetail();
                province = addrinfoBean.getProvince();
                city = addrinfoBean.getCity();
                district = addrinfoBean.getDistrict();
            } else {
                holder.radioButton.setChecked(false);
            }
            holder.radioButton.setText(addrinfoBean.getDetail());
            holder.radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped index ends up checked, and all others are cleared. For
                    // example, tapping position 1 of three clears 0 and 2 and copies address 1.
                    // The redraw then makes the radio buttons match the beans.
                    for (int i = 0; i < addressInfos.size(); i++) {
                        if (position == i) {
                            addressInfos.get(i).setIscheck(true);
                            detail = addressInfos.get(i).getDetail();
                            province = addressInfos.get(i).getProvince();
                            city = addressInfos.get(i).getCity();
                            district = addressInfos.get(i).getDistrict();
                        } else {
                            addressInfos.get(i).setIscheck(false);
                        }
                    }
                    AddressAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class AddressHolder {
            private RadioButton radioButton;
        }
    }

    @Override
    protected void onDestroy() {
        // ImageLoader.getInstance() returns one shared instance, so this clears the memory cache
        // for every screen that uses it.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }
}
