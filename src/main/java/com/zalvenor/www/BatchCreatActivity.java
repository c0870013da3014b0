/*
 * Builds and submits several shipping orders that share one sender. The screen collects the
 * sender's name, phone, address and a province-city-area triple, while a list of OrderBean rows
 * holds receivers that are edited in a separate screen. The sender region can come from a one-shot
 * location fix, a three-level picker fed by a province JSON file, a tapped history suggestion, or
 * a server-side parse of free text that is typed, dictated or read by OCR from a photo. Network
 * callbacks hand their results to mHandler as messages 3 (submitted), 4 (parsed sender) and 7
 * (history list), and every other value falls to its default branch. The submit button is
 * re-enabled through isNotFull after text changes, picker choices, parse results and receiver
 * edits. Pressing it drops rows without a receiver name, copies the sender onto each remaining row
 * and sends them all as one JSON array.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.BatchReceiverAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.HistoryAddrBean;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.waveview.SLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * Acts as the click listener for its own views and as the item click and long-click listener for
 * the receiver list, both wired in initView. It is also the AMap location listener, set in
 * startLoc, and the Baidu speech EventListener, registered in initSpend and startVoice, so each of
 * those callbacks below runs on this one instance.
 */
public class BatchCreatActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AMapLocationListener, EventListener {
    private Context context;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Receiver rows shown in logisticList. initView seeds one blank row through addEmpty, and a
     * row counts as filled only once its receive name is non-empty.
     */
    private List<OrderBean> orders = new ArrayList<>();
    private ListView logisticList;
    private BatchReceiverAdapter adapter;
    private View logisticsView;
    /**
     * Sender region names. They stay empty until a location fix, picker choice, history tap or
     * parse result sets them, and most enable checks also require province to be non-empty.
     */
    private String province = "";
    private String city = "";
    private String area = "";
    private TextView province_view;
    private EditText address_edit;
    private EditText send_name;
    private EditText send_mobile;
    /**
     * Position of the receiver row opened in BeatchReceviActivity; onActivityResult for request
     * 101 writes the returned fields back into the row at this index.
     */
    private int editIndex;
    private OptionsPickerView pvOptions;
    /**
     * Parallel picker data built by parseProvince. provinces[i] has the cities cities[i][j] and
     * the areas areas[i][j][k], so one index triple names one area across all three lists.
     */
    ArrayList<ProvinceBean> provinces = new ArrayList<>();
    ArrayList<List<ProvinceBean>> cities = new ArrayList<>();
    ArrayList<List<List<ProvinceBean>>> areas = new ArrayList<>();
    private Button post;
    /**
     * Scratch lists that parseProvince reuses for the province and city it is filling. Each
     * iteration assigns new lists, so entries already added to cities and areas are not changed
     * afterwards.
     */
    ArrayList<ProvinceBean> mCities;
    ArrayList<ProvinceBean> mAreas;
    ArrayList<List<ProvinceBean>> merCities;
    private LinearLayout logisticsLayout;
    private TextView shipperName_view;
    private String shipperCode;
    private List<SheeetDataBean> shipperList = new ArrayList<>();
    /**
     * Request code for the OCR camera. Receiver edits use request code 101, and onActivityResult
     * tells the two results apart by this value.
     */
    private static final int REQUEST_OCR_CODE = 106;
    /**
     * Input box of the smart-entry popup, reassigned each time showInputDialogEdit runs. Voice
     * results and OCR text are written into it, so both paths depend on the popup having been
     * opened first.
     */
    private static EditText intellInputEdit;
    private View intellInputView;
    private Dialog loadingDialog;
    private ImageView voiceIcon;
    private EventManager eventManager;
    private SLoadingIndicatorView voicLine;
    /**
     * Last picker selection, used to preselect the picker. The tv_address_1 tap overwrites each
     * index with the one whose name matches the current province, city or area text.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int areaIndex = 0;
    private String intellInputString = "";
    private String ocrString = "";
    /**
     * Uses the looper of the thread that builds the activity, the main thread, so network
     * callbacks post their results here and the UI is changed on that thread. Code 3 means the
     * batch was accepted, 4 carries a parsed sender as JSON, 7 carries the history list as a JSON
     * array, and any other code lands in default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Reached only from post(), when the server returns code 0.
                    ToastUtils.showToast(context, "提交成功");
                    finish();
                    break;
                case 4:
                    Bundle bdr = msg.getData();
                    String obj = bdr.getString("res");
                    // An empty info string leaves every field unchanged. Otherwise the object is
                    // read with the keys name, phone, more, prov, city and area, and "more" goes
                    // into the street address box.
                    if(!obj.equals("")) {
                        JSONObject data = JSON.parseObject(obj);
                        // Setting these texts fires the watchers, so a non-blank name also makes
                        // sendNameWatcher start a history lookup for it.
                        send_name.setText(data.getString("name"));
                        send_mobile.setText(data.getString("phone"));
                        address_edit.setText(data.getString("more"));
                        province = data.getString("prov");
                        city = data.getString("city");
                        area = data.getString("area");
                        province_view.setText(province + " " + city + " " + area);
                        // The button is recomputed here because the watchers fired by the setText
                        // calls above ran before province, city and area were reassigned.
                        if (isNotFull() && !TextUtils.isEmpty(province)) {
                            post.setEnabled(true);
                            post.setBackgroundResource(R.drawable.buttonshape);
                        } else {
                            post.setEnabled(false);
                            post.setBackgroundResource(R.drawable.shape_radius_gray);
                        }
                    }
                    break;
                case 7:
                    Bundle bd = msg.getData();
                    // info is read as a JSON array of address objects. The list is cleared first
                    // so results for an earlier keyword never mix with the new ones.
                    JSONArray reData = JSON.parseArray(bd.getString("res"));
                    historyList.clear();
                    for (int i = 0; i < reData.size(); i++) {
                        HistoryAddrBean addrBean = parseLSJsonObject(reData.getJSONObject(i));
                        historyList.add(addrBean);
                    }
                    // The suggestion panel is shown only when the lookup returned at least one
                    // entry.
                    if (historyList.size() > 0) {
                        historyLayout.setVisibility(View.VISIBLE);
                    } else {
                        historyLayout.setVisibility(View.GONE);
                    }
                    historyAdapter.notifyDataSetChanged();
                    break;
                // Covers what 2, sent for server code 2, and any status other than -1 passed on by
                // the callbacks. The failure toast appears only while loadingDialog is showing,
                // and only post() creates that dialog, so failed history or parse requests give no
                // toast.
                default:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        ToastUtils.showToast(context, "请求失败，请稍后重试");
                    }
                    break;
            }
        }
    };
    private LinearLayout historyLayout;
    private List<HistoryAddrBean> historyList = new ArrayList<>();
    private ListView history_list;
    private HistoryAdapter historyAdapter;
    private RelativeLayout rl_parent;
    private String voicePrefix = "";
    /**
     * Gate for history lookups from sendNameWatcher. clickListener clears it before filling the
     * name so that this programmatic text does not start a new lookup, and the watcher sets it
     * back to true on that same change.
     */
    private boolean queryAddrEnable = true;
    private TextWatcher sendNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is enabled only when the field that changed is non-empty, isNotFull holds
            // and a province is set; anything else greys it out.
            if (s.toString().length() >= 1 && isNotFull() && !TextUtils.isEmpty(province)) {
                post.setEnabled(true);
                post.setBackgroundResource(R.drawable.buttonshape);
            } else {
                post.setEnabled(false);
                post.setBackgroundResource(R.drawable.shape_radius_gray);
            }
            // A non-blank name asks the server for saved contacts that match it, with type "1",
            // once per change. A blank name, or the single change that follows a history tap,
            // hides the panel and re-arms queryAddrEnable.
            if (s.toString().trim().length() > 0 && queryAddrEnable) {
                String keyword = s.toString().trim();
                getWriteHistory("1", keyword);
            } else {
                historyLayout.setVisibility(View.GONE);
                queryAddrEnable = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shared by the phone and address boxes. It only refreshes the submit button and never starts
     * a history lookup.
     */
    private TextWatcher editTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() >= 1 && isNotFull() && !TextUtils.isEmpty(province)) {
                post.setEnabled(true);
                post.setBackgroundResource(R.drawable.buttonshape);
            } else {
                post.setEnabled(false);
                post.setBackgroundResource(R.drawable.shape_radius_gray);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batch_creat_activity);
        context = this;
        // initView looks up the views that the location and speech callbacks later write to.
        // startLoc then asks for a single fix to prefill the sender region, and initSpend prepares
        // the speech recognizer.
        initView();
        startLoc();
        initSpend();
    }

    private void initView() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("批量下单");
        findViewById(R.id.tv_add_recver).setOnClickListener(this);
        findViewById(R.id.tv_send_writ).setOnClickListener(this);
        province_view = (TextView) findViewById(R.id.tv_address_1);
        province_view.setOnClickListener(this);
        findViewById(R.id.iv_location).setOnClickListener(this);
        send_name = (EditText) findViewById(R.id.et_send_name);
        send_mobile = (EditText) findViewById(R.id.et_send_phone);
        send_mobile.addTextChangedListener(editTextWatcher);
        send_name.addTextChangedListener(sendNameWatcher);
        address_edit = (EditText) findViewById(R.id.et_send_address);
        address_edit.addTextChangedListener(editTextWatcher);
        logisticsLayout = (LinearLayout) findViewById(R.id.ll_choice_logi);
        logisticsLayout.setOnClickListener(this);
        shipperName_view = (TextView) findViewById(R.id.tv_logi_nor);
        // The caller must pass the shipper list as the "sheetlist" extra. The loop keeps the last
        // entry with a non-empty default code, so with two defaults the later one wins; with none,
        // shipperCode stays null and the label keeps its layout text.
        shipperList = (List<SheeetDataBean>) getIntent().getSerializableExtra("sheetlist");
        for(int i = 0; i < shipperList.size(); i++) {
            if(!TextUtils.isEmpty(shipperList.get(i).getDefault_code())) {
                shipperName_view.setText(shipperList.get(i).getShipper_name());
                shipperCode = shipperList.get(i).getShipper_code();
            }
        }
        post = (Button) findViewById(R.id.bt_post);
        post.setOnClickListener(this);
        // The button starts disabled because every sender field is empty at this point; only the
        // enable checks elsewhere turn it on.
        post.setEnabled(false);
        // Called before the adapter is created so the list opens with one blank receiver row ready
        // to tap.
        addEmpty();
        logisticList = (ListView) findViewById(R.id.lv_rlist);
        logisticList.setOnItemLongClickListener(this);
        logisticList.setOnItemClickListener(this);
        adapter = new BatchReceiverAdapter(context, orders);
        logisticList.setAdapter(adapter);
        String multi_data = null;
        StorageUtils storageUtils = new StorageUtils();
        // A province file saved in storage takes precedence over the copy bundled in assets. If
        // reading that file throws, multi_data stays null and null is what parseProvince receives.
        if (storageUtils.exists2("zalvenor/province_data.json")) {
            //该文件存在
            try {
                multi_data = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //该文件不存在
            multi_data = AssetUtil.readAssetAsString(this, "province_data.json");
        }
        parseProvince(multi_data);
        historyLayout = (LinearLayout) findViewById(R.id.ll_addr_history);
        history_list = (ListView) findViewById(R.id.lv_history);
        history_list.setOnItemClickListener(clickListener);
        historyAdapter = new HistoryAdapter(historyList);
        history_list.setAdapter(historyAdapter);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parant);
        rl_parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                rl_parent.getWindowVisibleDisplayFrame(r);
                //获取屏幕的高度
                int screenHeight = rl_parent.getRootView().getHeight();
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
                int heightDifference = screenHeight - r.bottom;
                // With a 1920-pixel root view and a visible frame that ends at 1920, the
                // difference is 0 and the suggestions are hidden. A keyboard that moves the frame
                // bottom up to 1100 gives 820, which leaves the panel as it is.
                if (heightDifference <= 200) {
                    historyLayout.setVisibility(View.GONE);
                }
            }
        });
        // Suggestions are hidden as soon as the name box loses focus, and they reappear only when
        // a later name change returns results.
        send_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    historyLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Maps one history entry from the server JSON into a bean. With fastjson's getString, a
     * missing key gives a null field rather than an exception.
     */
    private HistoryAddrBean parseLSJsonObject(JSONObject jsonObject) {
        HistoryAddrBean addrBean = new HistoryAddrBean();
        addrBean.setName(jsonObject.getString("name"));
        addrBean.setAddress(jsonObject.getString("address"));
        addrBean.setArea(jsonObject.getString("area"));
        addrBean.setCity(jsonObject.getString("city"));
        addrBean.setProvince(jsonObject.getString("province"));
        addrBean.setPhone(jsonObject.getString("phone"));
        addrBean.setType(jsonObject.getString("type"));
        addrBean.setLink_id(jsonObject.getString("link_id"));
        return addrBean;
    }

    /**
     * Builds the three parallel picker lists from a JSON array of provinces. Each province holds a
     * city array, each city holds an area array, and every level has a name and a code. Results
     * are appended, so a second call would duplicate every province. A JSONException stops parsing
     * and keeps whatever was added up to that point.
     */
    public void parseProvince(String multi_data) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(multi_data);
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject rootObject = jsonArray.optJSONObject(i);
                String name_pro = rootObject.getString("name");
                String code = rootObject.getString("code");
                provinces.add(new ProvinceBean(name_pro, code));
                org.json.JSONArray cityArray = rootObject.optJSONArray("city");
                mCities = new ArrayList<>();
                merCities = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    org.json.JSONObject cityObject = cityArray.optJSONObject(j);
                    String name = cityObject.optString("name");
                    String code1 = cityObject.optString("code");

                    mCities.add(new ProvinceBean(name, code1));
                    mAreas = new ArrayList<>();
                    org.json.JSONArray areaJsonArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < areaJsonArray.length(); k++) {
                        org.json.JSONObject areaObject = areaJsonArray.optJSONObject(k);
                        String area_name = areaObject.optString("name");
                        String area_code = areaObject.optString("code");
                        mAreas.add(new ProvinceBean(area_name, area_code));
                    }
                    // This city's area list goes in at the same index j as the city itself in
                    // mCities, which keeps cities and areas aligned.
                    merCities.add(mAreas);
                }
                // areas and cities receive this province's lists at the same index i that
                // provinces received above.
                areas.add(merCities);
                cities.add(mCities);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * A blank receiver row. The receive fields are set to empty strings rather than left null, so
     * the equals("") checks on the name in isNotFull and the submit handler work on new rows.
     */
    private void addEmpty() {
        OrderBean orderBean = new OrderBean();
        orderBean.setReceive_name("");
        orderBean.setReceive_province("");
        orderBean.setReceive_city("");
        orderBean.setReceive_area("");
        orderBean.setReceive_address("");
        orders.add(orderBean);
    }

    /**
     * Returns true when the sender is complete: name, phone and address are each non-blank after
     * trimming, and at least one row has a non-empty receive name. Example: rows named "", "A" and
     * "" give size 3 - 2 = 1, so the result is true once the sender fields are filled. Province is
     * not checked here.
     */
    private boolean isNotFull() {
        String send_name1 = send_name.getText().toString().trim();
        String send_mobile1 = send_mobile.getText().toString().trim();
        String send_address = address_edit.getText().toString().trim();
        int size = orders.size();
        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).getReceive_name().equals("")) {
                size--;
            }
        }
        if (!TextUtils.isEmpty(send_name1) && !TextUtils.isEmpty(send_mobile1) && !TextUtils.isEmpty(send_address) && size > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches saved contacts for the keyword; "1" is the only type this class passes. Code 0
     * forwards info as message 7, negative codes show info on the main thread, and code 2 or a
     * status other than -1 goes to the handler's default branch.
     */
    private void getWriteHistory(String type, String param) {
        String username = PreferenceUtils.getPreString2("username", "");
        String ukey = PreferenceUtils.getPreString2("token", "");
        String name_de = StringUtils.encodeAccount(username);
        ExpressApi.getInstance().getLinkmanList(name_de, ukey,
                type,
                param,
                new Callback() {
                    @Override
                    public void execute(int status, String body, List<Cookie> cookies) {
                        if (status == -1) {
                            System.out.println(body);
                            // Status -1 is the only case in which this callback parses body as
                            // JSON. The code field is read as a string and then parsed as an int.
                            com.alibaba.fastjson.JSONObject jsb = com.alibaba.fastjson.JSONObject.parseObject(body);
                            int code = Integer.parseInt(jsb.getString("code"));
                            final String info = jsb.getString("info");
                            if (code < 0) {
                                mHandler.post(new Runnable() {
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
                                Message msg = new Message();
                                if (code == 0) {
                                    msg.what = 7;
                                    Bundle bd = new Bundle();
                                    bd.putString("res", info);
                                    msg.setData(bd);
                                    mHandler.sendMessage(msg);
                                } else if (code == 2) {
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(status);
                        }
                    }
                },
                context
        );
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;

            // A new one-shot fix overwrites the sender region and street address with the current
            // position.
            case R.id.iv_location:
                startLoc();
                break;
            case R.id.bt_post:
                String send_nameStr = send_name.getText().toString().trim();
                String send_mobileStr = send_mobile.getText().toString().trim();
                String send_address = address_edit.getText().toString().trim();
                // The phone is checked before any row is removed, so a rejected phone leaves the
                // blank rows in place.
                if (!StringUtils.isValidPhone(send_mobileStr)) {
                    ToastUtils.showToast(context, "发件人电话号码不合法！");
                    return;
                }
                // 从后往前删除未填写收件人的条目，避免漏删相邻条目
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).getReceive_name().equals("")) {
                        orders.remove(i);
                    }
                }

                // Every remaining row receives the same sender, because the submitted JSON holds
                // only the rows.
                for (int i = 0; i < orders.size(); i++) {
                    orders.get(i).setSend_name(send_nameStr);
                    orders.get(i).setSend_phone(send_mobileStr);
                    orders.get(i).setSend_address(send_address);
                    orders.get(i).setSend_province(province);
                    orders.get(i).setSend_city(city);
                    orders.get(i).setSend_area(area);
                }
                // Blank rows removed above stay removed, whether nothing is left to post or the
                // request later fails.
                if (orders.size() > 0) {
                    post();
                } else {
                    ToastUtils.showToast(context, "请添加完整收件人信息！");
                }
                break;
            case R.id.tv_address_1:
                // Turns the current names back into picker indices by exact name match. If a name
                // is not found, the index from the last pick (or 0) is kept when still in range,
                // otherwise 0 is used. The city search uses
                // the province index found here, so the order of these three loops matters.
                for (int i = 0; i < provinces.size(); i++) {
                    if (province.equals(provinces.get(i).getName())) {
                        provinceIndex = i;
                    }
                }
                if (cityIndex >= cities.get(provinceIndex).size()) {
                    cityIndex = 0;
                }
                for (int i = 0; i < cities.get(provinceIndex).size(); i++) {
                    if (city.equals(cities.get(provinceIndex).get(i).getName())) {
                        cityIndex = i;
                    }
                }
                if (areaIndex >= areas.get(provinceIndex).get(cityIndex).size()) {
                    areaIndex = 0;
                }
                for (int i = 0; i < areas.get(provinceIndex).get(cityIndex).size(); i++) {
                    if (area.equals(areas.get(provinceIndex).get(cityIndex).get(i).getName())) {
                        areaIndex = i;
                    }
                }
                addScrollListener(v);
                pvOptions.show();
                break;
            // The popup view is inflated anew on each tap, and showShipperChoice wires its list to
            // that fresh view.
            case R.id.ll_choice_logi:
                logisticsView = LayoutInflater.from(context).inflate(R.layout.choice_logi_layout, null);
                PopupUtils.showPopup(BatchCreatActivity.this, logisticsView);
                showShipperChoice();
                break;
            // The new blank row does not count toward isNotFull until it gets a receiver name, so
            // the button state cannot change here.
            case R.id.tv_add_recver:
                addEmpty();
                adapter.notifyDataSetChanged();
                break;
            // Opens the smart-entry popup. Its text is parsed on the server, and the result fills
            // the sender through message 4.
            case R.id.tv_send_writ:
                intellInputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
                PopupUtils.showPopup(BatchCreatActivity.this, intellInputView);
                showInputDialogEdit();
                break;
        }
    }

    /**
     * Builds a fresh options picker on every call, preselected at provinceIndex, cityIndex and
     * areaIndex as the caller just set them. The keyboard is hidden first so it is not left open
     * over the picker.
     */
    private void addScrollListener(View view) {
        hideKeyboard(view.getWindowToken());
        pvOptions = new OptionsPickerBuilder(BatchCreatActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The picker indices map straight into the parallel lists. The label puts "-"
                // between the three names, the same separator the location and history fills use.
                String text = provinces.get(options1).getPickerViewText() +
                        "-" + cities.get(options1).get(options2).getPickerViewText()
                        + "-" + areas.get(options1).get(options2).get(options3).getPickerViewText();
                provinceIndex = options1;
                cityIndex = options2;
                areaIndex = options3;
                province = provinces.get(options1).getPickerViewText();
                city = cities.get(options1).get(options2).getPickerViewText();
                area = areas.get(options1).get(options2).get(options3).getPickerViewText();
                province_view.setText(text);
                // Only isNotFull is tested here, since province has just been set from the picker.
                if (isNotFull()) {
                    post.setEnabled(true);
                    post.setBackgroundResource(R.drawable.buttonshape);
                } else {
                    post.setEnabled(false);
                    post.setBackgroundResource(R.drawable.shape_radius_gray);
                }
            }
        }).setCyclic(false, false, false)
                .setSelectOptions(provinceIndex, cityIndex, areaIndex)
                .setContentTextSize(18)
                .build();
        pvOptions.setPicker(provinces, cities, areas);
    }

    /**
     * Lists every shipper from the intent; a tap stores that shipper's code and closes the popup.
     * shipperCode is copied into a row only when a receiver edit returns, so rows edited before a
     * change keep the earlier code.
     */
    private void showShipperChoice() {
        ListView cheet_choice = (ListView) logisticsView.findViewById(R.id.lv_cheet_choice);
        logisticsView.findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.hidePopup(logisticsView);
            }
        });
        cheet_choice.setAdapter(new SheetAdapter(shipperList));
        cheet_choice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                shipperCode = shipperList.get(position).getShipper_code();
                shipperName_view.setText(shipperList.get(position).getShipper_name());
                PopupUtils.hidePopup(logisticsView);
            }
        });
    }

    private void showInputDialogEdit() {
        intellInputString = "";
        // ll_input_addr is looked up in the activity layout, not in the popup view.
        findViewById(R.id.ll_input_addr).setVisibility(View.VISIBLE);
        intellInputEdit = (EditText) intellInputView.findViewById(R.id.et_input);
        voiceIcon = (ImageView) intellInputView.findViewById(R.id.tb_vbt);
        voicLine = (SLoadingIndicatorView) intellInputView.findViewById(R.id.voicLine);
        TextView title = (TextView) intellInputView.findViewById(R.id.tv_input_title);
        title.setText("智能录入");
        intellInputEdit.setHint("依次输入姓名、电话、地址，如：张三15888888888陕西省西安市雁塔区光华路1号");
        intellInputEdit.setMaxEms(50);
        intellInputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.hidePopup(intellInputView);
            }
        });
        intellInputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addrString = intellInputEdit.getText().toString();
                PopupUtils.hidePopup(intellInputView);
                // An empty box just closes the popup and sends no request.
                if(!addrString.equals("")) {
                    parseIntellInput(addrString);
                }
            }
        });
        intellInputView.findViewById(R.id.tv_input_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only while AppConfig.nightMode is true; otherwise the tap does
                // nothing.
                if (!AppConfig.nightMode) {
                    return;
                }
                // The output path is the same picture file that onActivityResult reads back for
                // OCR.
                Intent intent = new Intent(BatchCreatActivity.this, CameraActivity.class);
                intent.putExtra("outputFilePath",
                        StorageUtils.getPictureFile(BatchCreatActivity.this.getApplication()).getAbsolutePath());
                intent.putExtra("contentType",
                        "general");
                startActivityForResult(intent, REQUEST_OCR_CODE);
            }
        });
        intellInputView.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text already in the box is kept as a prefix, so recognized speech is added after
                // it instead of replacing it.
                voicePrefix = intellInputEdit.getText().toString().trim();
                startVoice();
            }
        });
    }

    private void initSpend() {
        // Creates the "asr" recognizer once per activity. startVoice and stopVoice then register
        // and unregister this activity around each recognition run.
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this); //  EventListener 中 onEvent方法
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", true);
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);
    }

    /**
     * Swaps the mic icon for the level animation and starts recognition with empty JSON
     * parameters; results arrive in onEvent.
     */
    private void startVoice() {
        voiceIcon.setVisibility(View.GONE);
        voicLine.setVisibility(View.VISIBLE);
        eventManager.registerListener(this);
        eventManager.send("asr.start", "{}", null, 0, 0);
    }

    /**
     * Restores the mic icon, cancels recognition and stops event delivery to this activity.
     * onEvent calls it when the recognizer reports asr.exit.
     */
    private void stopVoice() {
        voiceIcon.setVisibility(View.VISIBLE);
        voicLine.setVisibility(View.GONE);
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
    }

    /**
     * Sends free text to the server to be split into name, phone and address. Code 0 passes info
     * on as message 4, which fills the sender fields and region.
     */
    private void parseIntellInput(String inputWrite) {
        String username = PreferenceUtils.getPreString2("username", "");
        String ukey = PreferenceUtils.getPreString2("token", "");
        String name_de = StringUtils.encodeAccount(username);
        ExpressApi.getInstance().parseAddressText(name_de, ukey,
                inputWrite,
                new Callback() {
                    @Override
                    public void execute(int status, String body, List<Cookie> cookies) {
                        if (status == -1) {
                            System.out.println(body);
                            com.alibaba.fastjson.JSONObject jsb = com.alibaba.fastjson.JSONObject.parseObject(body);
                            int code = Integer.parseInt(jsb.getString("code"));
                            final String info = jsb.getString("info");
                            if (code < 0) {
                                mHandler.post(new Runnable() {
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
                                Message msg = new Message();
                                if (code == 0) {
                                    msg.what = 4;
                                    Bundle bd = new Bundle();
                                    bd.putString("res", info);
                                    msg.setData(bd);
                                    mHandler.sendMessage(msg);
                                } else if (code == 2) {
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(status);
                        }
                    }
                },
                context
        );

    }

    /**
     * Shows a progress dialog and submits all rows as one Gson-serialized JSON array. Code 0 leads
     * to message 3, which closes the screen, while negative codes dismiss the dialog and show the
     * server's info text.
     */
    private void post() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getPreString2("username", "");
        String ukey = PreferenceUtils.getPreString2("token", "");
        String name_de = StringUtils.encodeAccount(username);
        String jsonStr = new Gson().toJson(orders).toString();
        ExpressApi.getInstance().submitBatchOrders(name_de, ukey,
                jsonStr,
                new Callback() {
                    @Override
                    public void execute(int status, String body, List<Cookie> cookies) {
                        if (status == -1) {
                            System.out.println(body);
                            com.alibaba.fastjson.JSONObject jsb = com.alibaba.fastjson.JSONObject.parseObject(body);
                            int code = Integer.parseInt(jsb.getString("code"));
                            final String info = jsb.getString("info");
                            if (code < 0) {
                                mHandler.post(new Runnable() {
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
                                Message msg = new Message();
                                if (code == 0) {
                                    msg.what = 3;
                                    Bundle bd = new Bundle();
                                    bd.putString("res", info);
                                    msg.setData(bd);
                                    mHandler.sendMessage(msg);
                                } else if (code == 2) {
                                    msg.what = 2;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } else {
                            mHandler.sendEmptyMessage(status);
                        }
                    }
                },
                context
        );
    }

    /**
     * Each call makes a new client configured for a single high-accuracy fix, whose result arrives
     * in onLocationChanged.
     */
    private void startLoc() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
//设置定位监听
        mlocationClient.setLocationListener(this);
//设置为单次、高精度定位模式
        mLocationOption.setOnceLocation(true);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
//设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
//启动定位
        mlocationClient.startLocation();
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // Each partial result replaces the box with the prefix plus the latest best_result, so
        // successive partials do not pile up; the box always shows the prefix and the newest
        // partial.
        if (name.equals("asr.partial")) {
            Log.d("检测到说话结束：","======"+params);
            JSONObject jsonObject1 = JSON.parseObject(params);
            String bestData = jsonObject1.getString("best_result");
            intellInputEdit.setText(voicePrefix+bestData);
        }
        // asr.exit ends one recognition session, after which the icon, the animation and the
        // listener are reset.
        if(name.equals("asr.exit")) {
            Log.d("检测到单次识别结束：","======"+params);
            stopVoice();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null fix is ignored. A nonzero error code only logs and leaves the current sender
        // fields as they are.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                province = amapLocation.getProvince();
                // A province name containing one of these five regions is cut down to just that
                // region name; for example, a name containing 广西 becomes 广西. The tv_address_1 tap
                // finds the picker index by exact name match, so the stored name decides which
                // province is preselected.
                if (province.contains("新疆")) {
                    province = "新疆";
                }
                if (province.contains("西藏")) {
                    province = "西藏";
                }
                if (province.contains("内蒙古")) {
                    province = "内蒙古";
                }
                if (province.contains("宁夏")) {
                    province = "宁夏";
                }
                if (province.contains("广西")) {
                    province = "广西";
                }
                city = amapLocation.getCity();
                area = amapLocation.getDistrict();
                province_view.setText(province + "-" + city + "-" + area);
                // Street, AOI name and street number are joined with no separators. Setting the
                // text fires editTextWatcher, which refreshes the submit button, and a fix that
                // arrives late overwrites what the user typed.
                address_edit.setText(amapLocation.getStreet() + amapLocation.getAoiName() + amapLocation.getStreetNum());
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        new ActionSheetDialog(context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {

                            @Override
                            public void onClick(int which) {
                                // position is captured when the sheet opens, and the row removed
                                // is whichever sits at that index when Delete is tapped.
                                orders.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
        // Returning true consumes the long press, so onItemClick does not also open the row.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        editIndex = position;
        Intent intent = new Intent(context, BeatchReceviActivity.class);
        intent.putExtra("data", orders.get(position));
        // The current shipper code and the "mould" extra from this activity's own intent are
        // forwarded to the receiver screen.
        intent.putExtra("shinpercode", shipperCode);
        intent.putExtra("mould", getIntent().getStringExtra("mould"));
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns early for both request codes, leaving the rows and the input
        // box untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_OCR_CODE && resultCode == Activity.RESULT_OK) {
            String filePath = StorageUtils.getPictureFile(getApplicationContext()).getAbsolutePath();
            GeneralBasicParams param = new GeneralBasicParams();
            param.setDetectDirection(true);
            param.setImageFile(new File(filePath));
            OCR.getInstance(context).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                @Override
                public void onResult(GeneralResult result) {
                    handleResult(result);
                }

                // Joins the recognized words with no separator into one string. Text that contains
                // "Open api" is treated as a failed recognition.
                public void handleResult(GeneralResult result) {
                    StringBuilder ocrAddr = new StringBuilder();
                    for (WordSimple simple : result.getWordList()) {
                        ocrAddr.append(simple.getWords());
                    }
                    if (ocrAddr.toString().contains("Open api")) {
                        ToastUtils.showToast(context, "解析失败！");
                        return;
                    }
                    ocrString = ocrAddr.toString();
                    // The OCR text replaces whatever was in the input box.
                    intellInputEdit.setText(ocrString);
                }

                @Override
                public void onError(OCRError error) {
                    ToastUtils.showToast(context, "解析失败！");
                }
            });
        }
        if (requestCode == 101) {
            // Fields are copied one by one into the existing row rather than replacing the row
            // object, so any fields not listed here keep their values in the row.
            OrderBean orderBean = (OrderBean) data.getSerializableExtra("res");
            orders.get(editIndex).setReceive_address(orderBean.getReceive_address());
            orders.get(editIndex).setReceive_name(orderBean.getReceive_name());
            orders.get(editIndex).setReceive_phone(orderBean.getReceive_phone());
            orders.get(editIndex).setReceive_province(orderBean.getReceive_province());
            orders.get(editIndex).setReceive_city(orderBean.getReceive_city());
            orders.get(editIndex).setReceive_area(orderBean.getReceive_area());
            orders.get(editIndex).setGoods_name(orderBean.getGoods_name());
            orders.get(editIndex).setWeight(orderBean.getWeight());
            orders.get(editIndex).setPay_type(orderBean.getPay_type());
            orders.get(editIndex).setCost(orderBean.getCost());
            orders.get(editIndex).setRemark(orderBean.getRemark());
            // An empty quantity leaves the row's previous quantity. Logistic code, type and print
            // type are copied only when a logistic code came back.
            if (!TextUtils.isEmpty(orderBean.getQuantity())) {
                orders.get(editIndex).setQuantity(orderBean.getQuantity());
            }
            // The row takes the shipper code that is current when the edit returns, not the one
            // that was passed when the edit opened.
            orders.get(editIndex).setShipper_code(shipperCode);
            if (orderBean.getLogistic_code() != null) {
                orders.get(editIndex).setLogistic_code(orderBean.getLogistic_code());
                orders.get(editIndex).setType(orderBean.getType());
                orders.get(editIndex).setPrint_type(orderBean.getPrint_type());
            }
            adapter.notifyDataSetChanged();
            // A newly named row may make isNotFull true for the first time, so the button is
            // rechecked here.
            if (isNotFull() && !TextUtils.isEmpty(province)) {
                post.setEnabled(true);
                post.setBackgroundResource(R.drawable.buttonshape);
            } else {
                post.setEnabled(false);
                post.setBackgroundResource(R.drawable.shape_radius_gray);
            }
        }
    }

    private void hideKeyboard(IBinder token) {
        // A null token, which a view not attached to a window returns, skips the call.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fills the sender from a tapped suggestion. queryAddrEnable is cleared first because setText
     * on send_name runs sendNameWatcher immediately, and the watcher then takes its else branch,
     * hiding the panel and re-arming lookups instead of querying the chosen name.
     */
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            queryAddrEnable = false;
            send_name.setText(historyList.get(position).getName());
            send_mobile.setText(historyList.get(position).getPhone());
            province = historyList.get(position).getProvince();
            city = historyList.get(position).getCity();
            area = historyList.get(position).getArea();
            province_view.setText(province + "-" + city + "-" + area);
            address_edit.setText(historyList.get(position).getAddress());
            historyLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Lists shipper names in the logistics popup, reusing row views through a holder kept in each
     * view's tag.
     */
    private class SheetAdapter extends BaseAdapter {
        private List<SheeetDataBean> shipps;

        public SheetAdapter(List<SheeetDataBean> shipps) {
            this.shipps = shipps;
        }

        @Override
        public int getCount() {
            return shipps.size();
        }

        @Override
        public Object getItem(int position) {
            return shipps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SheetViewHolder viewHolder = null;
            // A new row view is inflated only when none is offered for reuse; otherwise the holder
            // stored in the tag supplies the TextView without another findViewById.
            if (convertView == null) {
                viewHolder = new SheetViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_text, null);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_items);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SheetViewHolder) convertView.getTag();
            }
            viewHolder.itemText.setText(shipps.get(position).getShipper_name());
            return convertView;
        }

        class SheetViewHolder {
            public TextView itemText;
        }
    }

    /**
     * Shows the same historyList object that message 7 clears and refills, so notifyDataSetChanged
     * there is enough to refresh this adapter.
     */
    private class HistoryAdapter extends BaseAdapter {
        private List<HistoryAddrBean> addrList;

        public HistoryAdapter(List<HistoryAddrBean> addrs) {
            this.addrList = addrs;
        }


        @Override
        public int getCount() {
            return addrList.size();
        }

        @Override
        public Object getItem(int position) {
            return addrList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryAdapter.LSookViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new HistoryAdapter.LSookViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.his_list_item, null);
                viewHolder.userNmae = (TextView) convertView.findViewById(R.id.tv_his_name);
                viewHolder.userPhone = (TextView) convertView.findViewById(R.id.tv_his_phone);
                viewHolder.userAddress = (TextView) convertView.findViewById(R.id.tv_his_addr);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (HistoryAdapter.LSookViewHolder) convertView.getTag();
            }
            HistoryAddrBean writBean = addrList.get(position);
            viewHolder.userNmae.setText(writBean.getName());
            viewHolder.userPhone.setText(writBean.getPhone());
            // Province, city, area and street address are joined with no separator for display.
            viewHolder.userAddress.setText(writBean.getProvince() + writBean.getCity() + writBean.getArea() + writBean.getAddress());
            return convertView;
        }

        class LSookViewHolder {
            TextView userNmae;
            TextView userPhone;
            TextView userAddress;
        }
    }
}
