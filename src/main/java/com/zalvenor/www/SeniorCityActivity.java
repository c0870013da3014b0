/*
 * Sets up a same-city pricing page: the user chooses a province and city, builds an ordered list
 * of weight-range price conditions, then hands them to SeniorPriceSetAct. The province and city
 * lists come from a JSON file in storage, or from the bundled asset if that file is absent, and
 * feed a two-level picker. A one-shot AMap location can also fill in the province and city. Each
 * saved condition starts one above the previous condition's max. Deleting the last condition goes
 * through the handler, which the list adapter receives.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalvenor.www.adapter.SeniorPriceAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城组合条件设置
 */
public class SeniorCityActivity extends BaseAct implements View.OnClickListener, AMapLocationListener {
    /**
     * Themed wrapper so the continued-weight choice dialog uses the SaleMessageDialog style
     * instead of the activity theme.
     */
    private ContextThemeWrapper dialogContext;
    private LinearLayout cityPcaLayout;
    private TextView cityPcaView, cityPostView;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Context context;
    private OptionsPickerView pickerView;
    /**
     * An empty cityName means no city is chosen yet, and posting is refused. It is set either by
     * the picker selection or by a successful location fix, and the later of the two wins.
     */
    private String cityName = "";
    private String provinceName = "";
    /**
     * provinces and cities are index-aligned: cities.get(i) holds the city list for
     * provinces.get(i), which the two-level picker relies on.
     */
    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    private ArrayList<List<ProvinceBean>> cities = new ArrayList<>();
    private ArrayList<ProvinceBean> currentCities;

    private TextView minValueView;
    private ClearEditText maxEdit, firstPerEdit, firstPriceEdit, secondPerEdit;//重量和价格
    private TextView sendPerView;
    private LinearLayout editLayout;//编辑区
    private AlertDialog.Builder alertBuilder;
    private TextView saveView, conditionNumView, addConditionView; //保存按钮、条件序号和添加条件按钮
    private ListView conditionList;//条件列表
    private SeniorPriceAdapter conditionAdapter;
    /**
     * Shared with conditionAdapter by reference, so notifyDataSetChanged must follow every add or
     * remove here.
     */
    private List<SeniorBean.WeightBean> weightList = new ArrayList<>();//条件列表
    private Drawable iconUpDrawable, iconMoreDrawable;
    //删除最后一个条件后刷新序号和最小值
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message code 3 is handled. For example, with conditions whose max values are 10
            // and 20, removing the last leaves max 10, the next min becomes 11 and the label reads
            // 条件2. With none left, min resets to 1.
            if (message.what == 3) {
                weightList.remove(weightList.size() - 1);
                conditionNumView.setText("条件" + (weightList.size() + 1));
                conditionAdapter.notifyDataSetChanged();
                if (weightList.size() > 0) {
                    minValueView.setText((Integer.parseInt(weightList.get(weightList.size() - 1).getMax()) + 1) + "");
                } else {
                    minValueView.setText("1");
                }
            }
        }
    };
    /**
     * Continued-weight step choices offered in the dialog opened from sendPerView.
     */
    private String[] sendPerOptions = {"500", "1000"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senior_city_activity);
        context = this;
        initViews();
        initLocation();
        // text stays null if the storage read throws, so the empty check below also covers a
        // failed read.
        String text = null;
        // A copy under zalvenor/ in storage takes priority over the bundled asset of the same
        // name.
        if (new StorageUtils().exists2("zalvenor/province_data.json")) {
            try {
                text = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            text = AssetUtil.readAssetAsString(this, "province_data.json");
        }
        // Without province data the picker cannot be built, so the activity closes instead of
        // showing an empty picker.
        if (!TextUtils.isEmpty(text)) {
            parseProvinceJson(text);
        } else {
            ToastUtils.showToast(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }
    }

    /**
     * Expects an array of provinces, each with name, code and a city array of objects with name,
     * code and area. Each province adds one entry to provinces and one list to cities, keeping the
     * two aligned.
     */
    public void parseProvinceJson(String result) {
        try {
            JSONArray data = new JSONArray(result);
            for (int i = 0; i < data.length(); i++) {
                JSONObject adcode = data.optJSONObject(i);
                // getString throws JSONException when a key is missing; the catch below logs it
                // and stops parsing any later entries.
                String name = adcode.getString("name");
                String code = adcode.getString("code");
                ProvinceBean cityInfoBean = new ProvinceBean(name, code);
                provinces.add(cityInfoBean);
                JSONArray city = adcode.optJSONArray("city");
                // A fresh list per province, so each province's cities are separate lists in
                // cities.
                currentCities = new ArrayList<>();
                for (int j = 0; j < city.length(); j++) {
                    JSONObject cityObject = city.optJSONObject(j);
                    ProvinceBean cityInfoBean_2 = new ProvinceBean(cityObject.optString("name"), cityObject.optString("code"));
                    currentCities.add(cityInfoBean_2);
                    JSONArray area = cityObject.optJSONArray("area");
                    for (int h = 0; h < area.length(); h++) {
                        JSONObject areaObject = area.optJSONObject(h);
                        areaObject.optString("name");
                        areaObject.optString("code");
                    }
                }
                cities.add(currentCities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("同城价格设置");
        cityPcaLayout = (LinearLayout) findViewById(R.id.ll_city_pca);
        cityPcaView = (TextView) findViewById(R.id.tv_city_pca);
        cityPostView = (TextView) findViewById(R.id.tv_city_post);

        editLayout = (LinearLayout) findViewById(R.id.ll_senior_edit);
        conditionNumView = (TextView) findViewById(R.id.tv_senior_num);
        minValueView = (TextView) findViewById(R.id.tv_senior_min);
        maxEdit = (ClearEditText) findViewById(R.id.et_senior_max);
        firstPerEdit = (ClearEditText) findViewById(R.id.et_senior_first_per);
        firstPriceEdit = (ClearEditText) findViewById(R.id.et_senior_first_price);
        sendPerView = (TextView) findViewById(R.id.et_senior_send_per);
        secondPerEdit = (ClearEditText) findViewById(R.id.et_senior_second_per);
        conditionList = (ListView) findViewById(R.id.lv_condition);
        addConditionView = (TextView) findViewById(R.id.tv_add_condition);
        saveView = (TextView) findViewById(R.id.tv_save);
        sendPerView.setOnClickListener(this);
        cityPostView.setOnClickListener(this);
        cityPcaLayout.setOnClickListener(this);
        addConditionView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // The adapter gets the same weightList and the handler, so deletions it triggers come back
        // through handleMessage above.
        conditionAdapter = new SeniorPriceAdapter(context, weightList, handler);
        conditionList.setAdapter(conditionAdapter);
        dialogContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
        // setCompoundDrawables draws a drawable only within its bounds, so both icons get bounds
        // from their minimum size here, once.
        iconUpDrawable = getResources().getDrawable(R.drawable.icon_up);
        iconUpDrawable.setBounds(0, 0, iconUpDrawable.getMinimumWidth(), iconUpDrawable.getMinimumHeight());
        iconMoreDrawable = getResources().getDrawable(R.drawable.icon_more);
        iconMoreDrawable.setBounds(0, 0, iconMoreDrawable.getMinimumWidth(), iconMoreDrawable.getMinimumHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.et_senior_send_per:
                // The arrow icon points up while the dialog is open; the dismiss listener below
                // switches it back.
                sendPerView.setCompoundDrawables(null, null, iconUpDrawable, null);
                alertBuilder = new AlertDialog.Builder(dialogContext);
                alertBuilder.setTitle("");
                alertBuilder.setItems(sendPerOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index in sendPerOptions, so the view shows the
                        // exact option text.
                        sendPerView.setText(sendPerOptions[which]);

                    }
                });
                alertBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        sendPerView.setCompoundDrawables(null, null, iconMoreDrawable, null);
                    }
                });
                alertBuilder.create().show();
                break;
            case R.id.ll_city_pca:
                // The picker is rebuilt on every tap, so it always starts at the first province
                // and city.
                showCityPicker(view);
                pickerView.show();
                break;
            case R.id.tv_city_post:
                // Posting needs a chosen city and at least one condition, checked in that order.
                if (TextUtils.isEmpty(cityName)) {
                    ToastUtils.showToast(context, "请选择城市！");
                } else {
                    if (weightList.size() > 0) {
                        Intent intent = new Intent(context, SeniorPriceSetAct.class);
                        Bundle bundle = new Bundle();
                        // The list is passed as Serializable; the receiver reads it under the key
                        // seniorlist along with the province and city names.
                        bundle.putSerializable("seniorlist", (Serializable) weightList);
                        bundle.putString("id", "");
                        bundle.putString("prvoicename", provinceName);
                        bundle.putString("cityname", cityName);
                        // The caller's source extra is forwarded unchanged so the next page knows
                        // where the flow began.
                        intent.putExtra("source", getIntent().getStringExtra("source"));//设置当前页来源
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing here removes this page from the back stack once the conditions
                        // are sent on.
                        finish();
                    } else {
                        ToastUtils.showToast(context, "请添加至少一组条件！");
                    }
                }
                break;
            case R.id.tv_add_condition:
                // Switches into edit mode: the editor and save button appear, and posting and
                // adding are hidden until save succeeds.
                editLayout.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.VISIBLE);
                cityPostView.setVisibility(View.GONE);
                addConditionView.setVisibility(View.GONE);
                break;
            case R.id.tv_save:
                // min is not user-typed; it is the read-only value derived from the previous
                // condition's max, or 1 for the first.
                String min = minValueView.getText().toString().trim();
                String max = maxEdit.getText().toString().trim();
                String firstPer = firstPerEdit.getText().toString().trim();
                String firstPrice = firstPriceEdit.getText().toString().trim();
                String sendPer = sendPerView.getText().toString().trim();
                String secondPer = secondPerEdit.getText().toString().trim();
                // Checks run in field order and stop at the first empty field, so only one toast
                // shows per tap.
                if (TextUtils.isEmpty(max)) {
                    ToastUtils.showToast(context, "请填写当前条件最大区间值");
                    return;
                } else if (TextUtils.isEmpty(firstPer)) {
                    ToastUtils.showToast(context, "请填写当前条件首重值");
                    return;
                } else if (TextUtils.isEmpty(firstPrice)) {
                    ToastUtils.showToast(context, "请填写当前条件首重价格");
                    return;
                } else if (TextUtils.isEmpty(sendPer)) {
                    ToastUtils.showToast(context, "请填写当前条件续重值");
                    return;
                } else if (TextUtils.isEmpty(secondPer)) {
                    ToastUtils.showToast(context, "请填写当前条件续重价格");
                    return;
                } else if (Integer.parseInt(max) < Integer.parseInt(min)) {
                    ToastUtils.showToast(context, "最大值不能小于最小值");
                    return;
                } else {
                    // first holds the first-weight amount and price; second holds the
                    // continued-weight step and its price.
                    SeniorBean.WeightBean weightBean = new SeniorBean.WeightBean();
                    SeniorBean.WeightBean.ObBean first = new SeniorBean.WeightBean.ObBean();
                    first.setPer(firstPer);
                    first.setPrice(firstPrice);
                    SeniorBean.WeightBean.ObBean second = new SeniorBean.WeightBean.ObBean();
                    second.setPer(sendPer);
                    second.setPrice(secondPer);
                    weightBean.setMax(max);
                    weightBean.setMin(min);
                    weightBean.setFirst(first);
                    weightBean.setSecond(second);
                    weightList.add(weightBean);
                    conditionAdapter.notifyDataSetChanged();
                    // The label shows the number of the next condition to be added, one more than
                    // the saved count.
                    conditionNumView.setText("条件" + (weightList.size() + 1));
                    // The next range starts right after this one. For example, saving min 1 and
                    // max 5 makes the next min 6.
                    minValueView.setText((Integer.parseInt(weightList.get(weightList.size() - 1).getMax()) + 1) + "");
                    maxEdit.setText("");
                    firstPerEdit.setText("");
                    firstPriceEdit.setText("");
                    // Resets the continued-weight step to 1000, one of the two dialog options,
                    // rather than clearing it.
                    sendPerView.setText("1000");
                    sendPerView.setClickable(true);
                    secondPerEdit.setText("");
                    // Leaves edit mode, mirroring the add-condition case.
                    editLayout.setVisibility(View.GONE);
                    saveView.setVisibility(View.GONE);
                    cityPostView.setVisibility(View.VISIBLE);
                    addConditionView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    private void initLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(this);
        // Once-location mode means the client delivers a single fix to onLocationChanged.
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    private void showCityPicker(View v) {
        // The keyboard is hidden first so it does not cover the picker.
        hideSoftInput(v.getWindowToken());
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {//返回的分别是三个级别的选中位置
                // options1 indexes provinces and options2 indexes that province's list in cities.
                // The third index is unused because only two levels are set.
                provinceName = provinces.get(options1).getPickerViewText();
                cityName = cities.get(options1).get(options2).getPickerViewText();
                cityPcaView.setText(cityName);
            }
        })
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0)
                .setContentTextSize(18)
                .build();
        // Two-level picker: the second wheel shows cities.get(options1) for the selected province.
        pickerView.setPicker(provinces, cities);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {//此方法在定位场景下只会被调用一次。
        if (null != aMapLocation) {
            // An error code of 0 means a valid fix. Any other code only logs, leaving the current
            // province and city as they are.
            if (aMapLocation.getErrorCode() == 0) {
                provinceName = aMapLocation.getProvince();
                cityName = aMapLocation.getCity();
                // Long region names are cut to the short form by substring match. For example, any
                // name containing 广西 becomes 广西.
                if (provinceName.contains("新疆")) {
                    provinceName = "新疆";
                }
                if (provinceName.contains("西藏")) {
                    provinceName = "西藏";
                }
                if (provinceName.contains("内蒙古")) {
                    provinceName = "内蒙古";
                }
                if (provinceName.contains("宁夏")) {
                    provinceName = "宁夏";
                }
                if (provinceName.contains("广西")) {
                    provinceName = "广西";
                }
                // Only the city is shown, matching what the picker selection displays.
                cityPcaView.setText(cityName);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }
}
