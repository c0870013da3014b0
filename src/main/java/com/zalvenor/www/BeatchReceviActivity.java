/*
 * Collects the recipient and parcel details for one order and hands them back to the caller as an
 * OrderBean in the result intent, with result code 101. Address options come from a
 * province-city-area JSON file, parsed into three index-aligned lists that feed a cascading
 * picker. Name, phone and address can also be filled by a remote recognition call, whose text
 * comes from typing, Baidu speech recognition or Baidu OCR of a photo. A watcher on the weight
 * field prices the shipment from a tariff JSON passed in the launching intent, keyed by shipper
 * code and then province. The save button is enabled only while name, phone and address are all
 * non-empty.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.AssetUtil;
import com.waveview.SLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * 收件人信息录入页面
 */

public class BeatchReceviActivity extends Activity implements View.OnClickListener, EventListener {
    private Context context;
    private EditText receiveNameEdit,              // 收件人名字
            receivePhoneEdit,                      // 收件人电话
            receiveAddressEdit,                    // 收件人地址
            costEdit,                              // 物流费用
            weightEdit,                            // 重量
            totalEdit,                             // 数量
            remarkEdit;                            // 备注
    private TextView infoTextView,areaText,         // 省-市-区
            goodsTypeText;                          // 物品类型
    /**
     * Filled from the "data" extra in fillOrderInfo and used only to pre-fill the form; the save
     * branch builds a new OrderBean rather than editing this one.
     */
    private OrderBean orderBean;
    private RelativeLayout totalLayout;
    private Button submitButton;
    private EventManager eventManager;
    /**
     * Tariff object parsed from the "mould" extra; weightWatcher reads its "price" and
     * "high_grade_price" sections, each keyed by shipper code and then by province name.
     */
    private JSONObject priceJson;
    /**
     * Created anew by each recognizeAddress call and dismissed by resultHandler or by the error
     * runnable, so it refers to the most recent request's dialog.
     */
    private Dialog loadingDialog;
    private View goodsTypeView;
    /**
     * Request code for the camera activity; onActivityResult runs OCR only when the result carries
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_OCR_CODE = 106;
    // 地址选择器省-市-区
    private OptionsPickerView pickerView;
    /**
     * Set by fillOrderInfo, the address picker and the recognition handler; these names are copied
     * into the saved order and used as the province and city keys of the tariff lookup.
     */
    private String province = "";    // 省
    private String city = "";        // 市
    private String area = "";        // 区
    // 地址选择器 三级联动 数据集合
    ArrayList<ProvinceBean> provinces = new ArrayList<>();
    /**
     * cityLists.get(i) holds the cities of provinces.get(i), and areaGroups.get(i).get(j) holds
     * the areas of that city, so one (i, j, k) triple addresses a single area in all three lists.
     */
    ArrayList<List<ProvinceBean>> cityLists = new ArrayList<>();
    ArrayList<List<List<ProvinceBean>>> areaGroups = new ArrayList<>();
    /**
     * Working lists that parseProvinces replaces with new instances for each province or city
     * before adding them to the nested collections.
     */
    ArrayList<ProvinceBean> cityList, areaList;
    ArrayList<List<ProvinceBean>> areaLists;

    /**
     * Copied into every saved order; nothing in this class assigns it again.
     */
    private String payType = "1";                  // 支付方式
    private String ocrResult = "";                 // OCR识别结果
    private int provinceIndex = 0, cityIndex = 0, areaIndex = 0;    // 选择器默认指向对象索引
    // 智能识别地址输入框和录音按钮
    private static EditText intellInputEdit;
    private View intellInputView;
    private ImageView voiceIcon;
    private SLoadingIndicatorView loadingIndicator;
    /**
     * Cleared each time showIntellInput opens the popup.
     */
    private String intellInput = "";
    /**
     * Both come from intent extras in onCreate; shipperCode picks the tariff entry and decides
     * whether the quantity row is shown.
     */
    private String mould = "",shipperCode = "";
    // 物品类型选项
    private GridView goodsTypeGrid;
    private PartsGridAdapter goodsTypeAdapter;
    private String[] goodsTypes = {"日用品", "数码产品", "衣物", "食物", "文件", "其他"};
    private HashMap<String, String> extraParams = new LinkedHashMap<>();
    /**
     * Text already in the smart-input box when the voice button was pressed; each partial speech
     * result is appended to it, so earlier typing is kept.
     */
    private String voicePrefix = "";
    // 处理地址识别结果
    private Handler resultHandler = new Handler() {
        // The handler is created during activity construction, so it is bound to the main looper
        // and its messages run on the UI thread. Every message dismisses the loading dialog, but
        // only what == 4 carries data: a JSON string under "res" with name, phone, more, prov,
        // city and area fields.
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            if (msg.what == 4) {
                String string = msg.getData().getString("res");
                // An empty payload leaves the form as it was; a non-empty one overwrites the name,
                // phone, address and the three region fields.
                if (!string.equals("")) {
                    JSONObject jsonObject = JSON.parseObject(string);
                    receiveNameEdit.setText(jsonObject.getString("name"));
                    receivePhoneEdit.setText(jsonObject.getString("phone"));
                    receiveAddressEdit.setText(jsonObject.getString("more"));
                    province = jsonObject.getString("prov");
                    city = jsonObject.getString("city");
                    area = jsonObject.getString("area");
                    areaText.setText(province + "-" + city + "-" + area);

                    // Recomputed here because setting the region fields triggers no watcher, while
                    // the text fields' watchers may have run before province was set.
                    if (isFormValid()) {
                        submitButton.setEnabled(true);
                        submitButton.setBackgroundResource(R.drawable.buttonshape);
                    } else {
                        submitButton.setEnabled(false);
                        submitButton.setBackgroundResource(R.drawable.shape_radius_gray);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be read before initViews, because initViews uses shipperCode to show or hide
        // the quantity row, and fillOrderInfo runs after the views exist because it writes into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beach_recevi_activity);
        context = this;

        String mould1 = getIntent().getStringExtra("mould");
        // The raw string is parsed once into priceJson for pricing and also kept unparsed in
        // mould.
        priceJson = JSON.parseObject(mould1);
        mould = mould1;
        // The extra key is spelled "shinpercode" and must match the key the caller uses.
        shipperCode = getIntent().getStringExtra("shinpercode");

        initViews();
        fillOrderInfo();        // 设置默认信息
        initSpeech();
    }
    //获取基本信息
    private void fillOrderInfo() {
        // The order from the caller is expected under "data"; fields are copied only when its
        // receive name is non-empty, so a blank order leaves the form empty.
        orderBean = (OrderBean) getIntent().getSerializableExtra("data");
        String sign = orderBean.getReceive_name();
        if (!sign.equals("")) {
            receiveNameEdit.setText(orderBean.getReceive_name());
            receivePhoneEdit.setText(orderBean.getReceive_phone());
            province = orderBean.getReceive_province();
            city = orderBean.getReceive_city();
            area = orderBean.getReceive_area();
            areaText.setText(province + "-" + city + "-" + area);
            receiveAddressEdit.setText(orderBean.getReceive_address());
            // Setting weightEdit below also fires weightWatcher, which may overwrite the cost, but
            // the cost is set last so the stored cost wins.
            goodsTypeText.setText(orderBean.getGoods_name());
            weightEdit.setText(orderBean.getWeight());
            remarkEdit.setText(orderBean.getRemark());
            costEdit.setText(orderBean.getCost());
        }
    }

    /**
     * Builds a weight band from a JSON object with min, max and first and second tiers, each tier
     * holding a per (unit size) and a price; the values stay strings and are parsed by the caller.
     */
    private SeniorBean.WeightBean parseWeight(JSONObject object) {
        SeniorBean.WeightBean weight = new SeniorBean.WeightBean();
        weight.setMax(object.getString("max"));
        weight.setMin(object.getString("min"));

        JSONObject firstObject = object.getJSONObject("first");
        SeniorBean.WeightBean.ObBean firstBean = new SeniorBean.WeightBean.ObBean();
        firstBean.setPer(firstObject.getString("per"));
        firstBean.setPrice(firstObject.getString("price"));
        weight.setFirst(firstBean);

        JSONObject secondObject = object.getJSONObject("second");
        SeniorBean.WeightBean.ObBean secondBean = new SeniorBean.WeightBean.ObBean();
        secondBean.setPer(secondObject.getString("per"));
        secondBean.setPrice(secondObject.getString("price"));
        weight.setSecond(secondBean);

        return weight;
    }

    // 初始化控件
    private void initViews() {
        // Back arrow, smart-input link, goods-type label, save button and region label all go to
        // onClick, which dispatches on the view id.
        findViewById(R.id.headimg).setOnClickListener(this);    // 回退
        ((TextView) findViewById(R.id.headtext)).setText("收件人信息");        // 标题
        findViewById(R.id.tv_recive_writ).setOnClickListener(this);     // 智能录入
        // 收件人姓名
        receiveNameEdit = (EditText) findViewById(R.id.et_recive_name);
        // Name, phone and address share one watcher that re-evaluates the save button after every
        // edit.
        receiveNameEdit.addTextChangedListener(inputWatcher);
        // 收件人电话
        receivePhoneEdit = (EditText) findViewById(R.id.et_recive_phone);
        receivePhoneEdit.addTextChangedListener(inputWatcher);
        // 收件人地址
        receiveAddressEdit = (EditText) findViewById(R.id.et_recive_add_dia);
        receiveAddressEdit.addTextChangedListener(inputWatcher);        // 添加实时监听
        // 物流费用
        costEdit = (EditText) findViewById(R.id.et_logi_total);
        // 物品类型
        goodsTypeText = (TextView) findViewById(R.id.tv_goods_type);
        goodsTypeText.setOnClickListener(this);
        // 物品备注
        remarkEdit = (EditText) findViewById(R.id.et_remark);
        // 物品重量

        weightEdit = (EditText) findViewById(R.id.tv_goods_weight);
        // Weight edits trigger the automatic freight calculation, which writes into costEdit.
        weightEdit.addTextChangedListener(weightWatcher);
        totalLayout = (RelativeLayout) findViewById(R.id.rl_rece_total);
        totalEdit = (EditText) findViewById(R.id.et_total);
        // The quantity row appears only for shipper code "SURE"; for other codes it stays hidden
        // and an empty quantity is not copied into the order.
        if (shipperCode.equals("SURE")) {
            totalLayout.setVisibility(View.VISIBLE);
        } else {
            totalLayout.setVisibility(View.GONE);
        }
        // 保存
        submitButton = (Button) findViewById(R.id.bt_post);
        submitButton.setText("保存");
        submitButton.setOnClickListener(this);
        // Disabled at start; the watchers, the picker and the recognition handler enable it once
        // the required fields are filled.
        submitButton.setEnabled(false);

        // 选择省-市-区
        areaText = (TextView) findViewById(R.id.ll_spell);
        areaText.setOnClickListener(this);
        // 获取所有的省份信息
        String data = null;
        // A copy of province_data.json in external storage takes precedence over the one bundled
        // in assets.
        if (new StorageUtils().exists2("zalvenor/province_data.json")) {
            try {
                data = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            data = AssetUtil.readAssetAsString(this, "province_data.json");
        }
        parseProvinces(data);
    }

    // 获取省份
    public void parseProvinces(String data) {
        // Expects an array of provinces, each with name, code and a "city" array whose items carry
        // name, code and an "area" array of name and code objects.
        try {
            // On a JSONException the loop stops, and the lists keep whatever provinces were
            // already added.
            org.json.JSONArray jsonArray = new org.json.JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject jsonObject = jsonArray.optJSONObject(i);
                String provinceName = jsonObject.getString("name");
                String provinceCode = jsonObject.getString("code");
                ProvinceBean pro = new ProvinceBean(provinceName, provinceCode);
                provinces.add(pro);
                org.json.JSONArray cityArray = jsonObject.optJSONArray("city");
                // Fresh lists per province, because the previous ones have already been added to
                // cityLists and areaGroups and must not be refilled.
                cityList = new ArrayList<>();
                areaLists = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    org.json.JSONObject cityObject = cityArray.optJSONObject(j);
                    String cityName = cityObject.optString("name");
                    String cityCode = cityObject.optString("code");
                    ProvinceBean city = new ProvinceBean(cityName, cityCode);
                    cityList.add(city);
                    areaList = new ArrayList<>();
                    org.json.JSONArray areaArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < areaArray.length(); k++) {
                        org.json.JSONObject areaObject = areaArray.optJSONObject(k);
                        String areaName = areaObject.optString("name");
                        String areaCode = areaObject.optString("code");
                        ProvinceBean area = new ProvinceBean(areaName, areaCode);
                        areaList.add(area);
                    }
                    // The areas of city j land at index j, matching the city's position in
                    // cityList.
                    areaLists.add(areaList);
                }
                // Added in the same iteration as provinces.add, which keeps index i aligned across
                // the three lists.
                areaGroups.add(areaLists);
                cityLists.add(cityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_recive_writ:        // 智能录入
                // The smart-input layout is inflated again on each tap, so earlier text in the
                // popup is not kept.
                intellInputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
                PopupUtils.showPopup(this, intellInputView);
                showIntellInput();
                break;
            case R.id.tv_goods_type:        // 物品类型
                goodsTypeView = LayoutInflater.from(context).inflate(R.layout.grid_goods_layout, null);
                PopupUtils.showPopup((Activity) context, goodsTypeView);
                showGoodsTypeDialog(goodsTypeView);
                break;
            case R.id.bt_post:        // 保存并返回收件人信息
                // Text fields are trimmed; the goods type label is taken as displayed.
                String receName = receiveNameEdit.getText().toString().trim();
                String recePhone = receivePhoneEdit.getText().toString().trim();
                String receAddr = receiveAddressEdit.getText().toString().trim();
                String receType = goodsTypeText.getText().toString();
                String weight = weightEdit.getText().toString().trim();
                String remark = remarkEdit.getText().toString().trim();
                String cost = costEdit.getText().toString().trim();
                String total = totalEdit.getText().toString().trim();

                // A new bean is filled here, so fields of the incoming order not set below do not
                // reach the result.
                OrderBean orderBean = new OrderBean();
                orderBean.setReceive_name(receName);
                // The phone must pass StringUtils.isMobilePhone. Otherwise a toast is shown and
                // the page stays open with nothing returned.
                if (StringUtils.isMobilePhone(recePhone)) {
                    orderBean.setReceive_phone(recePhone);
                } else {
                    ToastUtils.show(context, "收件人电话号码不合法！");
                    break;
                }
                orderBean.setReceive_province(province);
                orderBean.setReceive_city(city);
                orderBean.setReceive_area(area);
                orderBean.setReceive_address(receAddr);
                orderBean.setGoods_name(receType);
                orderBean.setWeight(weight);
                orderBean.setRemark(remark);
                orderBean.setCost(cost);
                // Pay state is always sent empty and type is always "1" by this page.
                orderBean.setPay_type(payType);
                orderBean.setPay_state("");
                orderBean.setType("1");
                // Quantity is set only when typed, which in practice needs the row that is visible
                // only for "SURE".
                if (!TextUtils.isEmpty(total)) {
                    orderBean.setQuantity(total);
                }
                intent = new Intent();
                intent.putExtra("res", orderBean);
                // The caller receives the bean under "res" with result code 101.
                setResult(101, intent);
                finish();
                break;
            case R.id.ll_spell:        // 选择地址 省份-城市-区
                // Scans for the current names so the picker opens on the saved region; the last
                // match wins. If nothing matches, the index keeps its previous value, which is 0
                // on first use.
                for (int i = 0; i < provinces.size(); i++) {
                    if (province.equals(provinces.get(i).getName())) {
                        provinceIndex = i;
                    }
                }
                // The city search runs within the chosen province, and the area search within that
                // city, using the index-aligned lists.
                for (int i = 0; i < cityLists.get(provinceIndex).size(); i++) {
                    if (city.equals(cityLists.get(provinceIndex).get(i).getName())) {
                        cityIndex = i;
                    }
                }
                for (int i = 0; i < areaGroups.get(provinceIndex).get(cityIndex).size(); i++) {
                    if (area.equals(areaGroups.get(provinceIndex).get(cityIndex).get(i).getName())) {
                        areaIndex = i;
                    }
                }
                // Builds a new picker on each tap so it starts from the indices found above.
                showAddressPicker(v);

                pickerView.show();

                break;
        }
    }

    // 地址选择器
    private void showAddressPicker(View v) {
        // Hides the soft keyboard first so it does not cover the picker.
        hideKeyboard(v.getWindowToken());
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                String oneName = provinces.get(options1).getPickerViewText();
                String address = provinces.get(options1).getPickerViewText() + "-" + cityLists.get(options1).get(option2).getPickerViewText()
                        + "-" + areaGroups.get(options1).get(option2).get(options3).getPickerViewText();
                // 记录选择位置
                provinceIndex = options1;
                cityIndex = option2;
                areaIndex = options3;

                province = provinces.get(options1).getPickerViewText();
                city = cityLists.get(options1).get(option2).getPickerViewText();
                area = areaGroups.get(options1).get(option2).get(options3).getPickerViewText();
                areaText.setText(address);

                // Choosing a region fires no text watcher, so the button state is updated here.
                if (isFormValid()) {
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundResource(R.drawable.buttonshape);
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundResource(R.drawable.shape_radius_gray);
                }
            }
        }).setCyclic(false, false, false)
                .setSelectOptions(provinceIndex, cityIndex, areaIndex)                         // 三级联动开始选择的地址
                .setContentTextSize(18).build();
        // The nested lists must stay index-aligned, or the picker's dependent columns will not
        // match the chosen province or city.
        pickerView.setPicker(provinces, cityLists, areaGroups);
    }

    // 检查必填字段
    private boolean isFormValid() {
        String name = receiveNameEdit.getText().toString().trim();
        String phone = receivePhoneEdit.getText().toString().trim();
        String address = receiveAddressEdit.getText().toString().trim();
        // Whitespace-only input counts as empty because each value is trimmed before the check.
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(address);
    }

    // 智能录入
    private void showIntellInput() {
        intellInput = "";
        // This view is looked up in the activity layout, not in the popup view.
        findViewById(R.id.ll_input_addr).setVisibility(View.VISIBLE);
        intellInputEdit = (EditText) intellInputView.findViewById(R.id.et_input);
        voiceIcon = (ImageView) intellInputView.findViewById(R.id.tb_vbt);
        loadingIndicator = (SLoadingIndicatorView) intellInputView.findViewById(R.id.voicLine);
        ((TextView) intellInputView.findViewById(R.id.tv_input_title)).setText("智能录入");
        intellInputEdit.setHint("依次输入姓名、电话、地址，如：张三13000000000某某省某某市某某区示例路1号");
        // The hint shows the expected format: name, then phone, then address in one line.
        intellInputEdit.setMaxEms(50);
        intellInputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(intellInputView);
            }
        });

        intellInputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with empty text only closes the popup; otherwise the text goes to the
                // remote address recognition.
                String input = BeatchReceviActivity.intellInputEdit.getText().toString();
                PopupUtils.dismissPopup(intellInputView);
                if (!input.equals("")) {
                    recognizeAddress(input);
                }
            }
        });
        // 拍照识别
        intellInputView.findViewById(R.id.tv_input_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens only while AppConfig.nightMode is true; otherwise the tap does
                // nothing.
                if (!AppConfig.nightMode) {
                    return;
                }
                Intent intent = new Intent(BeatchReceviActivity.this, CameraActivity.class);
                // The camera writes the photo to this path, and onActivityResult reads the same
                // path back to run OCR.
                intent.putExtra("outputFilePath", StorageUtils.getPictureFile(getApplication()).getAbsolutePath());
                intent.putExtra("contentType", "general");
                startActivityForResult(intent, REQUEST_OCR_CODE);
            }
        });

        intellInputView.findViewById(R.id.ll_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before recognition starts so that each partial result replaces only the
                // spoken part of the box.
                voicePrefix = BeatchReceviActivity.intellInputEdit.getText().toString().trim();
                startVoice();
            }
        });
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        // 录音识别结果返回
        if (name.equals("asr.partial")) {
            Log.d("检测到说话结束：", "======" + params);
            String string = JSON.parseObject(params).getString("best_result");
            // Each partial result overwrites the box with prefix plus latest hypothesis, so
            // interim guesses do not pile up.
            intellInputEdit.setText(voicePrefix + string);
        }
        if (name.equals("asr.exit")) {
            Log.d("检测到单次识别结束：", "======" + params);
            // Restores the microphone icon and unregisters this listener; startVoice registers it
            // again for the next session.
            stopVoice();
        }
    }

    // 初始化录音识别
    private void initSpeech() {
        // Creates the recognizer and registers this activity as its listener; startVoice later
        // sends "asr.start" with an empty JSON parameter object.
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this);

        // 识别参数（构建后未发送）
        LinkedHashMap linkedHashMap = new LinkedHashMap();

        linkedHashMap.put("accept-audio-volume", true);
        linkedHashMap.put("pid", 1536);

        linkedHashMap.put("vad", "dnn");
        linkedHashMap.put("vad.endpoint-timeout", 800);

        linkedHashMap.put("prop", 10008);
    }

    private void startVoice() {
        // The icon is swapped for the loading animation until stopVoice runs on "asr.exit".
        voiceIcon.setVisibility(View.GONE);
        loadingIndicator.setVisibility(View.VISIBLE);
        // Registered again here because stopVoice unregisters the listener after each session.
        eventManager.registerListener(this);
        eventManager.send("asr.start", "{}", null, 0, 0);
    }

    // 停止录音并注销listener
    private void stopVoice() {
        voiceIcon.setVisibility(View.VISIBLE);
        loadingIndicator.setVisibility(View.GONE);
        // Cancels the recognizer and unregisters so that no further events reach this activity
        // until the next start.
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
    }

    // 地址识别
    private void recognizeAddress(String address) {
        // The dialog stays up until resultHandler handles a message or the error runnable
        // dismisses it.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
        loadingDialog.show();
        // 获取用户名和token
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The stored username is encoded before being sent with the token and the raw address
        // text.
        String saveusername = StringUtils.encodeUsername(username);

        ExpressApi.getInstance().bindStamp(saveusername, token, address, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String string, List<Cookie> cookies) {
                // In this callback, code -1 means a JSON body with "code" and "info" fields is
                // present; any other code goes straight to the handler, which only dismisses the
                // dialog.
                if (code == -1) {
                    System.out.println(string);
                    JSONObject jsonObject = JSON.parseObject(string);
                    // The "code" string must parse as an integer; for example "0" gives 0, which
                    // is the success path below.
                    int number = Integer.parseInt(jsonObject.getString("code"));    // 状态码
                    String info = jsonObject.getString("info");
                    // A negative status shows "info" as a toast on the main thread and stops
                    // there, so no recognition message is sent.
                    if (number < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    // Status 0 means "info" holds the recognised fields as a JSON string, passed
                    // on under "res" for the handler's what == 4 branch.
                    if (number == 0) {    // 返回用户数据
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        resultHandler.sendMessage(msg);
                    } else if (number == 2) {
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    // OCR拍照识别
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before any request-code check, so a cancelled photo does
        // nothing.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_OCR_CODE && resultCode == RESULT_OK) {
            // Same path that was handed to CameraActivity as outputFilePath, so the photo just
            // taken is the one read.
            String savePath = StorageUtils.getPictureFile(getApplicationContext()).getAbsolutePath();
            GeneralBasicParams param = new GeneralBasicParams();
            // Direction detection lets the OCR service handle photos that were taken rotated.
            param.setDetectDirection(true);
            param.setImageFile(new File(savePath));
            // 调用OCR通用拍照识别接口
            OCR.getInstance(context).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
                // On success the recognised words are concatenated and placed in the smart-input
                // box, where the user can edit them before confirming.
                @Override
                public void onResult(GeneralResult result) {
                    handleResult(result);
                }

                public void handleResult(GeneralResult result) {
                    StringBuilder sb = new StringBuilder();
                    // Words are joined without separators, so lines like "name" and "phone" become
                    // one string, which matches the single-line format the hint asks for.
                    List<? extends WordSimple> list = ((GeneralResult) result).getWordList();
                    for (WordSimple simple : list) {
                        sb.append(simple.getWords());
                    }
                    // A result containing the text "Open api" is treated as a failed recognition
                    // and leaves the input box unchanged.
                    if (sb.toString().contains("Open api")) {
                        ToastUtils.show(context, "解析失败！");
                    } else {
                        ocrResult = sb.toString();
                        intellInputEdit.setText(ocrResult);
                    }
                }

                @Override
                public void onError(OCRError error) {
                    ToastUtils.show(context, "解析失败！");
                }
            });
        }
    }

    // 物品类别
    private void showGoodsTypeDialog(final View view) {
        // Wires the goods-type popup: a grid of preset types, a free-text row for the last grid
        // item, an OK button for that text and a close button.
        goodsTypeGrid = (GridView) view.findViewById(R.id.grid_goods_type);
        final LinearLayout edtLayout = (LinearLayout) view.findViewById(R.id.ll_edt_type);
        final EditText editText = (EditText) view.findViewById(R.id.et_type);
        (view.findViewById(R.id.bt_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom type is accepted only when non-blank after trimming; otherwise a
                // toast is shown and the popup stays open.
                String type = editText.getText().toString().trim();
                if (TextUtils.isEmpty(type)) {
                    ToastUtils.show(context, "物品信息不能为空！");
                } else {
                    goodsTypeText.setText(type);
                    PopupUtils.dismissPopup(view);
                }
            }
        });

        // The grid shows goodsTypes in order, so a grid position maps straight to an index of that
        // array.
        goodsTypeAdapter = new PartsGridAdapter(context, goodsTypes);
        goodsTypeGrid.setAdapter(goodsTypeAdapter);
        // 设置点击
        goodsTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Highlights the tapped cell and resets the other cells; the loop uses getChildAt,
                // which only reaches cells that currently have views.
                for (int i = 0; i < parent.getCount(); i++) {
                    View itemView = parent.getChildAt(i);    // 获取父控件的子控件
                    if (position == i) {
                        v.setBackgroundResource(R.drawable.shape_bule);
                        // The last entry opens the free-text row and keeps the popup open; any
                        // other entry sets its label and closes the popup, for example position 1
                        // sets goodsTypes[1].
                        if (i == parent.getCount() - 1) {
                            edtLayout.setVisibility(View.VISIBLE);
                        } else {
                            edtLayout.setVisibility(View.GONE);
                            goodsTypeText.setText(goodsTypes[position]);
                            PopupUtils.dismissPopup(view);
                        }
                    } else {
                        itemView.setBackgroundResource(R.drawable.shape_gray);
                    }
                }

            }
        });

        // Closing discards any choice not yet made; the label keeps its earlier value.
        view.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(view);
            }
        });
    }

    private void hideKeyboard(IBinder bind) {
        // A null window token means the view is not attached, so there is no keyboard to hide.
        if (bind != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(bind, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    // 编辑框实时监听
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number = s.toString().length();
            if (number >= 1 && isFormValid() && !(TextUtils.isEmpty(province))) {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.buttonshape);
            } else {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.shape_radius_gray);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 重量变化时计算运费
    private TextWatcher weightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Without a province or shipper code no tariff row can be chosen, so the cost is left
        // untouched.
        if (text.length() > 0 && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(shipperCode)) {
            try {
                double price = 0;
                float weight = 0;
                // The "price" section wins when it has this shipper code; "high_grade_price" is
                // read only otherwise.
                if (priceJson.getJSONObject("price").containsKey(shipperCode)) {
                    double first = 0, second = 0;
                    // Fixed at 0, so only the first entry of city_price is ever compared or read.
                    int codes = 0;
                    // 判断是否是市，如果是，价格有变动
                    if (priceJson.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(province).containsKey("city_price") &&
                            JSON.parseObject(String.valueOf(priceJson.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(province).getJSONArray("city_price").get(0))).
                                    getString("city").equals(city)) {
                        // The city rate applies only when the first city_price entry names the
                        // selected city; otherwise the province's first and second rates are used.
                        first = Double.parseDouble(JSON.parseObject(String.valueOf(priceJson.getJSONObject("price").
                                getJSONObject(shipperCode).getJSONObject(province).getJSONArray("city_price").get(codes))).getString("first"));
                        second = Double.parseDouble(JSON.parseObject(String.valueOf(priceJson.getJSONObject("price").
                                getJSONObject(shipperCode).getJSONObject(province).getJSONArray("city_price").get(codes))).getString("second"));
                    } else {
                        first = Double.parseDouble(priceJson.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(province).getString("first"));
                        second = Double.parseDouble(priceJson.getJSONObject("price").getJSONObject(shipperCode).getJSONObject(province).getString("second"));
                    }
                    // Linear tariff: the weight is rounded up to a whole unit, the first unit
                    // costs first and each further unit costs second. For example first 10, second
                    // 2 and weight 2.3 give ceil 3, so 10 + 2 × 2 = 14.
                    if (first > 0 && second > 0) {
                        if (text.length() > 0) {
                            price = Double.parseDouble(text.toString().trim());
                            price = Math.ceil(price); // 下一个整数
                            price = first + (price - 1) * second;
                        }
                    }
                } else if (priceJson.getJSONObject("high_grade_price").containsKey(shipperCode)) {
                    // The typed weight is multiplied by 1000 before being matched against the band
                    // limits; for example 2.5 becomes 2500.
                    weight = Float.parseFloat(text.toString().trim()) * 1000;
                    // 判断是否是市，如果是，价格有变动
                    if (priceJson.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(province).containsKey("city_price") &&
                            priceJson.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(province).getJSONObject("city_price").getString("cityname").equals(city)) {
                        // A city-specific band list is used only when city_price.cityname equals
                        // the selected city; otherwise the province's weight_price list is used.
                        JSONArray jsonArray = priceJson.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(province).getJSONObject("city_price").getJSONArray("weight");
                        SeniorBean.WeightBean weight_price;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            weight_price = parseWeight(jsonArray.getJSONObject(i));

                            // Takes the first band whose min and max both include the weight. For
                            // example, a band with first per 1000 and price 8 and second per 500
                            // and price 3 gives, for 2500, ceil((2500 − 1000) / 500) = 3, so 3 × 3
                            // + 8 = 17.
                            if (Float.parseFloat(weight_price.getMax()) >= weight && weight >= Float.parseFloat(weight_price.getMin())) {
                                price = Math.ceil((weight - Float.parseFloat(weight_price.getFirst().getPer())) / Float.parseFloat(weight_price.getSecond().getPer())) * Float.parseFloat(weight_price.getSecond().getPrice())
                                        + Float.parseFloat(weight_price.getFirst().getPrice());
                                break;
                            }
                        }
                    } else {
                        JSONArray jsonArray = priceJson.getJSONObject("high_grade_price").getJSONObject(shipperCode).getJSONObject(province).getJSONArray("weight_price");
                        SeniorBean.WeightBean weightBean;
                        for (int i = 0; i < jsonArray.size(); i++) {
                            weightBean = parseWeight(jsonArray.getJSONObject(i));
                            // Same banded formula as the city branch; if no band contains the
                            // weight, price stays 0 and the cost is cleared.
                            if (Float.parseFloat(weightBean.getMax()) >= weight && weight >= Float.parseFloat(weightBean.getMin())) {
                                price = Math.ceil((weight - Float.parseFloat(weightBean.getFirst().getPer())) / Float.parseFloat(weightBean.getSecond().getPer())) * Float.parseFloat(weightBean.getSecond().getPrice())
                                        + Float.parseFloat(weightBean.getFirst().getPrice());
                                break;
                            }
                        }
                    }
                }
                // Only a positive price is shown, formatted as a double, so 14 appears as "14.0".
                if (price > 0) {
                    costEdit.setText(price + "");
                } else {
                    costEdit.setText("");
                }
            } catch (NullPointerException e) {
                // A missing key anywhere along the tariff path surfaces as a NullPointerException,
                // and the user is told the cost cannot be computed automatically.
                ToastUtils.show(context, "用户存在非法价格表,无法自动计算运费！");
            } catch (NumberFormatException e) {
                // Non-numeric weight or tariff text clears the cost field instead of showing a
                // stale value.
                costEdit.setText("");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
};
}
