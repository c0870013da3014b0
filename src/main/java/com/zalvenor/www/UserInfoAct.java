/*
 * Loads the profile of the user stored in PreferenceUtils into an editable screen, lets the user
 * change avatar, pickup option, work hours, carrier and address, and saves the result through
 * ExpressApi. Each network call shows a loading dialog, and its Callback turns the reply into a
 * Message for the shared handler, whose what value decides whether to fill the views, show the new
 * avatar, send the user to login or finish after saving. Address edits are geocoded
 * asynchronously, and onGeocodeSearched stores the coordinates that the save request later sends.
 * Avatar changes run through a popup, a camera permission check, compression and decoding in
 * onActivityResult, and then uploadAvatar. The card row opens the card application when the three
 * status fields are complete, and otherwise shows a reusable status popup that initPopupView
 * builds.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 个人信息
 */
public class UserInfoAct extends BaseAct implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener, EasyPermissions.PermissionCallbacks {
    /**
     * Runs on every edit of addressEdit, including the setText in handler case 0, and puts
     * regionName in front of the typed text so the geocoder gets the region too; for example
     * regionName "ABC" and typed "12 Road" give "ABC12 Road". Each keystroke starts a new request
     * through geocodeAddress.
     */
    private TextWatcher addressWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String address = regionName + s.toString().trim();
            geocodeAddress(address);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell the camera
     * reply (1000) from the gallery reply (2000), while the carrier chooser uses the literal 20.
     */
    private static int REQUEST_IMAGE_CAPTURE = 1000;
    private static int REQUEST_PICK_IMAGE = 2000;
    /**
     * Passed as both target dimensions to CameraImageUtil.decodeBitmap, for camera and gallery
     * pictures alike.
     */
    private static final int IMAGE_SIZE = 800;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Each request method replaces this before showing it, so the handler's dismiss acts on the
     * dialog of the latest request.
     */
    private Dialog loadingDialog;
    // 使用REQUEST CODE用于权限的回调识别
    private static final int REQUEST_CAMERA_PERMISSION = 100;

    private Context context;
    /**
     * Set by openCamera before the camera starts and replaced in onActivityResult by the resolved
     * and then compressed path; a non-null value is one of the conditions for uploading.
     */
    private String photoPath; // 拍照或选择的图片地址
    private CircleImageView headImageView;
    /**
     * Decoded in onActivityResult, shown by handler case 1 once the upload succeeds, and recycled
     * in onDestroy.
     */
    private Bitmap headBitmap = null; // 头像Bitmap
    private Button saveButton;

    /**
     * Recreated by each showAvatarPopup call; the camera, gallery and cancel cases in onClick
     * dismiss it, and those buttons live inside it.
     */
    private PopupWindow popupWindow;
    private TextView workTimeView;
    private TextView takeWayView;
    private TextView shipperNameView;
    private ClearEditText phoneEdit;
    private ClearEditText addressEdit;
    private TextView cardStateView;

    /**
     * Built once in initPickers and shown from onClick; choosing a start time opens the end
     * picker, so the work time is set in two steps.
     */
    private OptionsPickerView takeWayPicker;
    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;

    private TextView nameView;
    /**
     * Network callbacks hand their results to this handler so that view updates run on the thread
     * that created it, the main thread on which the activity's fields are set up. The message's
     * what selects the branch: 0 means the profile has loaded, 1 means the avatar was uploaded, 2
     * means the login has lapsed, 3 means the save succeeded and 4 refreshes the status flags.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Every message dismisses the loading dialog first, including the raw codes forwarded
            // by sendEmptyMessage. Those values have no case of their own, so they only close the
            // dialog.
            loadingDialog.dismiss();
            switch (msg.what) {

                case 0:// 信息拉取成功接口

                    // The raw info string is kept in userInfoJson so the card application screen
                    // can receive the whole profile.
                    String res = msg.getData().getString("res");
                    userInfoJson = res;
                    JSONObject json = JSON.parseObject(res);
                    String headImgUrl = json.getString("icon");
                    ImageLoaderUtil.displayImage(imageLoader, headImgUrl,
                            headImageView);
                    nameView.setText(json.getString("realname"));
                    // Setting this text runs addressWatcher at once, so the geocode it starts uses
                    // the regionName value from before the next line.
                    addressEdit.setText(json.getString("site_addr"));
                    // Province, city and area are joined without separators, and addressWatcher
                    // later puts the result in front of the typed address.
                    regionName = json.getString("province")
                            + json.getString("city") + json.getString("area");
                    shipperNameView.setText(json.getString("shipper_brand"));
                    stationName = json.getString("station_name");
                    // The loaded times replace the 08:00 and 18:00 defaults and are what the save
                    // sends unless the time pickers change them.
                    startTime = json.getString("start_time");
                    endTime = json.getString("end_time");
                    workTimeView.setText(startTime + "-" + endTime);
                    takeWayView.setText(json.getString("visittime"));
                    phoneEdit.setText(json.getString("mobile"));

                    // Only the values "0" to "3" have a label; any other value leaves the view's
                    // text as it was.
                    String cardState = json.getString("apply_card_status");
                    if (cardState.equals("0")) {
                        cardStateView.setText("待领取");
                    }
                    if (cardState.equals("1")) {
                        cardStateView.setText("审核中");
                    }
                    if (cardState.equals("2")) {
                        cardStateView.setText("已通过");
                    }
                    if (cardState.equals("3")) {
                        cardStateView.setText("审核失败");
                    }

                    break;

                case 1:// 头像上传成功接口
                    ToastUtils.showToast(context, "头像上传成功");

                    // Shows the locally decoded bitmap instead of reloading the icon from the
                    // server.
                    headImageView.setImageBitmap(headBitmap);

                    MainActivity.isInForeground = true;
                    break;
                // Any of the three requests can end here; the login screen is opened and this
                // screen closes.
                case 2:// 登录失效
                    ToastUtils.showToast(context, "请重新登录!");
                    ToastUtils.openActivity(context, LoginActivity.class);
                    finish();
                    break;
                // Only submitUserInfo sends what 3, so a successful save toasts and closes the
                // screen.
                case 3:// 提交成功接口
                    ToastUtils.showToast(context, "保存成功！");
                    finish();
                    break;
                case 4:
                    // Updates the three status fields that initPopupView and the card row click
                    // read; the popup shows them the next time it is rebuilt.
                    JSONObject jsonObj = JSON.parseObject(msg.getData()
                            .getString("res"));
                    realNameStatus = jsonObj.getString("isreal");
                    initStatus = jsonObj.getString("has_init");
                    templateStatus = jsonObj.getString("has_express_tpl");
                    break;
                default:
                    break;

            }
        }

        ;

    };

    /**
     * initPickers fills this with the five pickup choices, and the picker index maps straight into
     * it.
     */
    private List<String> takeWayOptions = new ArrayList<String>();
    private String startTime = "08:00";
    private String endTime = "18:00";
    private GeocodeSearch geocoderSearch;
    /**
     * Empty until the profile loads, so addresses typed before that are geocoded without the
     * region prefix.
     */
    private String regionName = "";
    /**
     * Raw profile JSON from handler case 0 and the extra that ApplyCardAct receives; it stays
     * empty if the profile never loads.
     */
    private String userInfoJson = "";
    /**
     * onGeocodeSearched writes these from the first geocode match and every save sends them; they
     * stay 0 until a geocode succeeds.
     */
    private float latitude = 0;
    private float longitude = 0;
    /**
     * Set from the carrier chooser result (request 20) and passed to editShopInfo; the
     * shipper_brand text shown on load does not change them.
     */
    private String shipperName = "";
    private String shipperCode = "";
    private String stationName = "";
    private View popupView = null;
    /**
     * onCreate replaces these defaults with the launching intent's extras, and handler case 4 can
     * replace them again; the card row opens ApplyCardAct only when they are "2", "1" and "1".
     */
    private String realNameStatus = "0";
    private String initStatus = "0";
    private String templateStatus = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // context must be set before initViews, which inflates popupView with it, and the views
        // must exist before loadUserInfo, whose handler message writes into them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        context = this;
        PreferenceUtils.getInstance(this);
        realNameStatus = getIntent().getStringExtra("isreal");
        initStatus = getIntent().getStringExtra("has_init");
        templateStatus = getIntent().getStringExtra("has_express_tpl");
        initViews();
        initPickers();

        loadUserInfo();

    }

    /**
     * 获取用户信息
     */
    private void loadUserInfo() {

        // uploadAvatar and submitUserInfo repeat this request pattern: show a dialog, read
        // username and token from PreferenceUtils, encode the username as the company id, then
        // call ExpressApi.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        final String username = PreferenceUtils.getString2("username", "");
        String accessToken = PreferenceUtils.getString2("token",
                "");
        String companyId = StringUtils.encode(username);

        ExpressApi.getInstance().getShopInfo(companyId, accessToken, "0",
                new Callback() {

                    @Override
                    public void execute(int code, String info, List<Cookie> headers) {
                        // A code of -1 means info holds a JSON body whose own code field decides
                        // the outcome; any other code goes straight to the handler as an empty
                        // message.
                        if (code == -1) {
                            System.out.println(info);
                            JSONObject jo = JSON.parseObject(info);
                            final int intCode = Integer.parseInt(jo
                                    .getString("code"));
                            final String infoString = jo.getString("info");
                            // Negative server codes end here and the server's info text is shown
                            // as a toast; posting to handler keeps the dismiss and the toast on
                            // the handler's thread.
                            if (intCode < 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(infoString);
                                        ToastUtils.showToast(context,
                                                infoString);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            // Code 0 carries info in the "res" extra for handler case 0, and code
                            // 2 means the login has lapsed; other non-negative codes send no
                            // message.
                            if (intCode == 0) {
                                msg.what = 0;
                                Bundle data = new Bundle();
                                data.putString("res", infoString);
                                msg.setData(data);
                                handler.sendMessage(msg);
                            } else if (intCode == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                        } else {
                            handler.sendEmptyMessage(code);
                        }
                    }
                }, context
        );
    }

    /**
     * 个人信息界面初始化
     */

    private void initViews() {
        // headimg closes the screen, and headbutton, relabelled and shown here, triggers the save
        // in onClick.
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView text = (TextView) findViewById(R.id.headtext);
        text.setText("个人信息");
        saveButton = (Button) findViewById(R.id.headbutton);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setOnClickListener(this);

        workTimeView = (TextView) findViewById(R.id.tv_work_time);
        shipperNameView = (TextView) findViewById(R.id.tv_shipper_name);
        workTimeView.setOnClickListener(this);
        takeWayView = (TextView) findViewById(R.id.tv_take);
        takeWayView.setOnClickListener(this);
        phoneEdit = (ClearEditText) findViewById(R.id.tv_phone);
        addressEdit = (ClearEditText) findViewById(R.id.tv_addr);
        // The watcher is added once the view exists, so every later change, including the text set
        // when the profile loads, starts a geocode.
        addressEdit.addTextChangedListener(addressWatcher);
        findViewById(R.id.ll_card).setOnClickListener(this);
        findViewById(R.id.ll_user_head).setOnClickListener(this);
        headImageView = (CircleImageView) findViewById(R.id.ri_head);
        nameView = (TextView) findViewById(R.id.tv_name);
        cardStateView = (TextView) findViewById(R.id.tv_card_state);
        shipperNameView.setOnClickListener(this);
        // The status popup is inflated once with no parent and reused; initPopupView only
        // refreshes its states and listeners.
        popupView = LayoutInflater.from(context).inflate(
                R.layout.pname_window, null);
        initPopupView();
    }

    /**
     * 初始化详细信息（一次实例化，重复使用）
     */

    private void initPopupView() {
        RelativeLayout impLayout = (RelativeLayout) popupView
                .findViewById(R.id.rl_imp);
        RelativeLayout renameLayout = (RelativeLayout) popupView
                .findViewById(R.id.rl_rename);
        RelativeLayout priceLayout = (RelativeLayout) popupView
                .findViewById(R.id.rl_setprice);

        CheckBox impCheck = (CheckBox) popupView.findViewById(R.id.cb_imp);
        CheckBox renameCheck = (CheckBox) popupView
                .findViewById(R.id.cb_rename);
        CheckBox priceCheck = (CheckBox) popupView
                .findViewById(R.id.cb_set_price);
        TextView idCardText = (TextView) popupView.findViewById(R.id.tv_id_card);

        ImageView templateIcon = (ImageView) popupView.findViewById(R.id.imageView11);
        ImageView realNameIcon = (ImageView) popupView.findViewById(R.id.imageView12);
        ImageView impIcon = (ImageView) popupView.findViewById(R.id.imageView13);


        popupView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(popupView);
            }
        });

        // The status strings are read from the fields each time this method runs, which is why the
        // card row calls it again before showing; each string sets a check mark and whether a
        // warning icon shows.
        if (initStatus
                .equals("1")) {
            impCheck.setChecked(true);
            impIcon.setVisibility(View.GONE);
        } else {
            impCheck.setChecked(false);
            impIcon.setVisibility(View.VISIBLE);
        }

        // realNameStatus "2" counts as passed, "1" as in review, "3" as rejected and "0" as not
        // started; any other value keeps the label from the layout or from the last run.
        if (realNameStatus.equals("2")) {
            renameCheck.setChecked(true);
            idCardText.setText("身份验证(已通过)");
            realNameIcon.setVisibility(View.GONE);
        } else {
            realNameIcon.setVisibility(View.VISIBLE);
            renameCheck.setChecked(false);
            if (realNameStatus.equals("1")) {
                idCardText.setText("身份验证(审核中)");
            }

            if (realNameStatus.equals("3")) {
                idCardText.setText("身份验证(未通过)");
            }

            if (realNameStatus.equals("0")) {
                idCardText.setText("身份验证");
            }

        }
        if (templateStatus.equals("1")) {
            templateIcon.setVisibility(View.GONE);
            priceCheck.setChecked(true);
        } else {
            templateIcon.setVisibility(View.VISIBLE);
            priceCheck.setChecked(false);
        }
        // The row listeners read the status fields when clicked, so a row opens its screen only
        // while its step is still open: init "0", real name "0" or "3", template "0". Each rebuild
        // sets new listeners in place of the old ones.
        impLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (initStatus.equals("0")) {
                    PopupUtils.dismiss(popupView);
                    ToastUtils.startActivity(context,
                            ImproveInfoAct.class);
                }

            }
        });
        renameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (realNameStatus.equals("0") || realNameStatus.equals("3")
                        ) {
                    PopupUtils.dismiss(popupView);
                    ToastUtils.startActivity(context,
                            RealNameActivity.class);
                }

            }
        });
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (templateStatus.equals("0")) {
                    PopupUtils.dismiss(popupView);
                    ToastUtils.startActivity(context,
                            FreightMouldActivity.class);
                }

            }
        });
        popupView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(popupView);
            }
        });
    }

    /**
     * A new GeocodeSearch is made on every call and reports to this activity, so onGeocodeSearched
     * may get results for several queries, and each result it accepts overwrites the previous
     * coordinates.
     */
    private void geocodeAddress(String address) {
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // name表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
        GeocodeQuery query = new GeocodeQuery(address, address);
        geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
    }

    /**
     * 初始化上门取件选择和起始结束时间选择
     */
    private void initPickers() {
        // The order matters: onOptionsSelect uses options1 as an index into this list, so index 2
        // gives "2小时内上门".
        takeWayOptions.add("半小时内上门");
        takeWayOptions.add("1小时内上门");
        takeWayOptions.add("2小时内上门");
        takeWayOptions.add("3小时内上门");
        takeWayOptions.add("不上门取件");
        // setSelectOptions(0) opens the wheel at the first entry, and only options1 is read
        // because the list has one level.
        takeWayPicker = new OptionsPickerBuilder(
                this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                takeWayView.setText(takeWayOptions.get(options1));
            }
        }).setCyclic(false, false, false).setSelectOptions(0).setContentTextSize(18).build();
        takeWayPicker.setPicker(takeWayOptions);

        // setType turns on only the hour and minute columns; choosing a start time stores it and
        // at once opens the end picker.
        startTimePicker = new TimePickerBuilder(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        // startTime changes here even if the end picker is then closed without a
                        // choice, in which case the label still shows the old range.
                        endTimePicker.show();
                        // "HH:mm" gives a zero-padded 24-hour time, so 9:05 in the evening becomes
                        // "21:05".
                        DateFormat df = new SimpleDateFormat("HH:mm");
                        startTime = df.format(date);
                    }
                }).setType(new boolean[]{false, false, false, true, true,
                false}).setTitleText("设置开始时间").isCyclic(false).setOutSideCancelable(true).setLabel("", "", "", "时", "分", "")
                .isCenterLabel(true).isDialog(false).build();

        endTimePicker = new TimePickerBuilder(this,
                new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {

                        DateFormat df = new SimpleDateFormat("HH:mm");
                        endTime = df.format(date);
                        // The label is built from the latest start value, which is the default,
                        // the loaded time or the time last picked.
                        workTimeView.setText(startTime + "-" + endTime);
                    }
                }).setType(new boolean[]{false, false, false, true, true,
                false}).setTitleText("设置结束时间").isCyclic(false).setOutSideCancelable(true).setLabel("", "", "", "时", "分", "")
                .isCenterLabel(true).isDialog(false).build();
    }

    @Override
    public void onClick(View v) {
        // This also handles the avatar popup's buttons, because showAvatarPopup registers this
        // activity as their listener.
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // These values are read from the views at click time; submitUserInfo takes the
                // carrier and the coordinates from fields instead.
                String mobile = phoneEdit.getText().toString().trim();
                String siteAddr = addressEdit.getText().toString().trim();
                String visitTime = takeWayView.getText().toString().trim();
                JSONArray workDays = new JSONArray();
                // 工作日固定为 1~7
                for (int i = 0; i < 7; i++) {
                    workDays.add(i + 1);
                }
                // toJSONString gives "[1,2,3,4,5,6,7]", which is sent as the workDays parameter.
                String day = workDays.toJSONString();
                // The phone number fills the shipperBrand parameter of submitUserInfo. startTime
                // and endTime are the fields, which hold the loaded times until both time pickers
                // have been used.
                submitUserInfo(siteAddr, visitTime, day, startTime, endTime, "0",
                        mobile, stationName);
                break;
            case R.id.tv_work_time: // 工作时间选择
                // Hides the keyboard opened by the address or phone field before the picker shows.
                hideSoftInput(v.getWindowToken());
                startTimePicker.show();
                break;
            case R.id.ll_user_head: // 上传头像
                showAvatarPopup();
                break;
            case R.id.btn_camera:// 打开相机按钮
                // The permission step may show a system dialog; openCamera then runs either
                // directly or after the grant.
                applyPermissionsCamera();
                popupWindow.dismiss();
                break;
            // 打开相册按钮
            case R.id.btn_photo:
                CameraImageUtil.openGallery(this, REQUEST_PICK_IMAGE);
                popupWindow.dismiss();
                break;
            // 关闭拍照窗口
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_take: // 上门取件选择
                hideSoftInput(v.getWindowToken());
                takeWayPicker.show();
                break;
            case R.id.tv_shipper_name:

                // The "tag" extra goes to ChoiceCompanyActivity, and request code 20 sends its
                // reply to the carrier branch of onActivityResult.
                Intent intent = new Intent(context, ChoiceCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "tag");
                intent.putExtras(bundle);
                startActivityForResult(intent, 20);

                break;
            case R.id.ll_card:
                // The card screen opens only when real name is "2" and both the init and template
                // flags are "1"; otherwise the status popup is rebuilt from the current flags and
                // shown.
                if (realNameStatus.equals("2") && initStatus.equals("1") && templateStatus.equals("1")) {
                    Intent intent1 = new Intent(this, ApplyCardAct.class);
                    intent1.putExtra("info", userInfoJson);
                    startActivity(intent1);
                    break;
                }
                // The popup is dismissed, refreshed by initPopupView and shown again, so it
                // reflects the flags as they are now.
                if (popupView != null) {
                    PopupUtils.dismiss(popupView);
                    initPopupView();

                    PopupUtils.show(this, popupView);

                }
                break;
            default:
                break;
        }

    }

    /**
     * startActivityForResult回调时数据解析
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // On success the picture is added to the gallery and compressed into
            // AppConfig.imageDir, and the compressed path replaces photoPath before decoding.
            if (resultCode == RESULT_OK) {
                // 将照片加入gallery
                CameraImageUtil.addToGallery(this, photoPath);
                // 压缩图片
                photoPath = CameraImageUtil.compressImage(photoPath,
                        AppConfig.imageDir);
                headBitmap = CameraImageUtil.decodeBitmap(photoPath, IMAGE_SIZE,
                        IMAGE_SIZE);

            } else {
                // A cancelled or failed capture only clears the temporary image, and the upload
                // check below does not pass because the result is not RESULT_OK.
                CameraImageUtil.clearTempImage();
            }
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == RESULT_OK) {
                // The gallery reply's intent is resolved to a file path, which is then compressed
                // like a camera picture.
                photoPath = CameraImageUtil.getImagePath(this, data);
                photoPath = CameraImageUtil.compressImage(photoPath,
                        AppConfig.imageDir);
                // 裁减图片
                headBitmap = CameraImageUtil.decodeBitmap(photoPath, IMAGE_SIZE,
                        IMAGE_SIZE);

            }
        }
        // 仅在拍照或选图成功后上传头像
        if (photoPath != null && resultCode == RESULT_OK
                && (requestCode == REQUEST_IMAGE_CAPTURE || requestCode == REQUEST_PICK_IMAGE)) {
            // Reached only after a successful camera or gallery reply; CameraImageUtil encodes the
            // decoded bitmap to a string, which is sent as the new avatar.
            String head_icon = CameraImageUtil.encodeBitmap(headBitmap);
            uploadAvatar(head_icon);
        }
        // Cancelled replies stop here, so the carrier branch below runs only for a reply that was
        // not cancelled.
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // The chooser's shipper_name and shipper_code are kept for the next save, and the name is
        // shown.
        if (requestCode == 20) {
            shipperName = data.getStringExtra("shipper_name");
            shipperCode = data.getStringExtra("shipper_code");

            shipperNameView.setText(shipperName);
        }

    }

    /**
     * 上传头像Bitmap
     *
     * @param avatarBitmap
     */
    private void uploadAvatar(String avatarBitmap) {
        // Follows the same flow as loadUserInfo, but success is sent as what 1, so the handler
        // shows headBitmap and sets MainActivity.isInForeground.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在提交数据，请稍后...");
        loadingDialog.show();
        final String username = PreferenceUtils.getString2("username", "");
        String accessToken = PreferenceUtils.getString2("token",
                "");
        String companyId = StringUtils.encode(username);

        ExpressApi.getInstance().uploadShopIcon(companyId,
                accessToken, avatarBitmap, new Callback() {
                    @Override
                    public void execute(int code, String info, List<Cookie> headers) {
                        if (code == -1) {
                            System.out.println(info);
                            JSONObject jo = JSON.parseObject(info);
                            final int intCode = Integer.parseInt(jo
                                    .getString("code"));
                            final String infoString = jo.getString("info");
                            if (intCode < 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(infoString);
                                        ToastUtils.showToast(context,
                                                infoString);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            if (intCode == 0) {
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putString("res", infoString);
                                msg.setData(data);
                                handler.sendMessage(msg);
                            } else if (intCode == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                        } else {
                            handler.sendEmptyMessage(code);
                        }

                    }
                }, context
        );
    }

    /**
     * 自定义PopupWindow装载头像上传选择
     */

    public void showAvatarPopup() {
        // A new window is inflated on each call; the screen is dimmed to half alpha while it
        // shows, and WindowAlphaResetListener restores full alpha whenever it is dismissed.
        popupWindow = new PopupWindow(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.custom_popupwindow, null);
        popupWindow.setContentView(view);

        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // The background drawable together with setOutsideTouchable lets a touch outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        setWindowAlpha(0.5f);
        popupWindow.showAtLocation((View) findViewById(R.id.ll_user_head),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.setAnimationStyle(R.style.PopupWindow);

        popupWindow.setOnDismissListener(new WindowAlphaResetListener());

        Button btnCamera = (Button) view.findViewById(R.id.btn_camera);
        Button btnPhoto = (Button) view.findViewById(R.id.btn_photo);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        // The three buttons report to this activity's onClick, which routes them by id.
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // The coordinates change only for rCode 1000 with a non-empty result list, and the first
        // match is used; otherwise the previous values stay.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList()
                        .get(0);
                LatLonPoint latLonPoint = address.getLatLonPoint();
                // The double values are narrowed to float to fit the fields that editShopInfo
                // receives.
                latitude = (float) latLonPoint.getLatitude();
                longitude = (float) latLonPoint.getLongitude();
            }
        }

    }

    /**
     * Returns the activity window to full opacity after the avatar popup closes, whichever way it
     * was closed.
     */
    private class WindowAlphaResetListener implements
            PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            // 恢复透明度
            setWindowAlpha(1f);
        }
    }

    /**
     * 设置window透明度
     *
     * @param alpha
     */
    private void setWindowAlpha(float alpha) {
        // Alpha applies to the whole activity window, so 0.5 dims the screen behind the avatar
        // popup.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 提交用户信息
     *
     * @param siteAddr
     * @param visitTime
     * @param workDays
     * @param startTime
     * @param endTime
     * @param workTime
     * @param shipperBrand
     */
    private void submitUserInfo(String siteAddr, String visitTime,
                                String workDays, String startTime, String endTime, String workTime,
                                String shipperBrand, String stationName) {
        // The shipper name and code and the longitude and latitude come from fields, not
        // parameters, and three empty strings fill the parameters after shipperCode; success sends
        // what 3, which toasts and finishes.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在提交数据，请稍后...");
        loadingDialog.show();
        final String username = PreferenceUtils.getString2("username", "");
        String accessToken = PreferenceUtils.getString2("token",
                "");
        String companyId = StringUtils.encode(username);

        ExpressApi.getInstance().editShopInfo(companyId, accessToken, siteAddr,
                visitTime, workDays, startTime, endTime, workTime,
                shipperName, shipperCode, "", "", "", shipperBrand, longitude,
                latitude, stationName, new Callback() {
                    @Override
                    public void execute(int code, String info, List<Cookie> headers) {
                        if (code == -1) {
                            System.out.println(info);
                            JSONObject jo = JSON.parseObject(info);
                            final int intCode = Integer.parseInt(jo
                                    .getString("code"));
                            final String infoString = jo.getString("info");
                            if (intCode < 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(infoString);
                                        ToastUtils.showToast(context,
                                                infoString);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            if (intCode == 0) {
                                msg.what = 3;
                                Bundle data = new Bundle();
                                data.putString("res", infoString);
                                msg.setData(data);
                                handler.sendMessage(msg);
                            } else if (intCode == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            }

                        } else {
                            handler.sendEmptyMessage(code);
                        }

                    }
                }, context
        );
    }

    /**
     * 回收Bitmap
     */
    @Override
    protected void onDestroy() {
        // getInstance returns the shared ImageLoader, so clearing its memory cache also empties it
        // for any other screen that uses the same instance.
        imageLoader.clearMemoryCache();
        super.onDestroy();
        // headBitmap stays null when no picture was taken or picked, hence the check before
        // recycling.
        if (headBitmap != null) {
            headBitmap.recycle();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openCamera();
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent();
        takePictureIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The output file and its content URI are created before launch and access to the URI is
        // granted to the camera apps; with EXTRA_OUTPUT set, the picture is written to that file.
        File photoFile = CameraImageUtil.createImageFile();
        Uri photoURI = CameraImageUtil.getUriForFile(context, photoFile);
        MediaFileUtils.grantUriToApps(this, takePictureIntent, photoURI);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // photoPath is stored now because onActivityResult reads the picture from this path, not
        // from the returned intent.
        photoPath = photoFile.getAbsolutePath();
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A denial only shows a toast, and the camera does not open.
            ToastUtils.showToast(context, "申请相机权限已被拒绝!");
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again once the camera permission is
     * granted for REQUEST_CAMERA_PERMISSION.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION)
    private void applyPermissionsCamera() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            // The text is the rationale that EasyPermissions may show when it asks for the camera
            // permission.
            EasyPermissions.requestPermissions(this, "申请打开相机权限",
                    REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Forwarding the result lets EasyPermissions dispatch to onPermissionsGranted,
        // onPermissionsDenied and the annotated applyPermissionsCamera.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,
                this);
    }
}
