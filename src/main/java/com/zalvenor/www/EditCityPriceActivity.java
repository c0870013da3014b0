/*
 * Lets the user pick a city and enter two prices for it, then passes them on to PriceSetActivity.
 * onCreate loads a province/city JSON tree into two parallel lists and starts a one-shot location
 * request. The location callback, or a later picker selection, sets the shared provinceName and
 * cityName fields and shows the city. The submit click checks that both prices are filled, sends
 * the names and prices as intent extras, and closes this screen.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城定价
 */
public class EditCityPriceActivity extends BaseAct implements View.OnClickListener, AMapLocationListener {
    /**
     * Rebuilt by showCityPicker on every click of the city row, and shown by onClick right after,
     * so it always uses the current lists.
     */
    private OptionsPickerView pickerView;
    /**
     * Reassigned for each province while parsing; each new list is also added to cityListGroups,
     * which keeps it.
     */
    private ArrayList<ProvinceBean> cityList;
    /**
     * 定位
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private Context context;
    private LinearLayout cityPickerLayout;
    private TextView cityPickerText;
    private ClearEditText firstPriceEdit;
    private ClearEditText secondPriceEdit;
    private TextView postView;

    /**
     * Start empty and are filled by the location fix or the picker. They are sent as they are, so
     * if neither has run, empty strings go to the next screen.
     */
    private String cityName = "", provinceName = "";

    /**
     * Parallel to cityListGroups: entry i here is the province whose cities are in cityListGroups
     * entry i. The picker's two columns depend on this index alignment.
     */
    private ArrayList<ProvinceBean> provinceList = new ArrayList<>();
    private ArrayList<List<ProvinceBean>> cityListGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_price_activity);
        context = this;
        initViews();
        initLocation();
        String cityJson = null;
        // A province_data.json in storage takes precedence over the bundled asset. If reading it
        // throws IOException, cityJson stays null, and the check below then closes the screen.
        if (new StorageUtils().exists2("zalvenor/province_data.json")) {
            try {
                cityJson = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            cityJson = AssetUtil.readAssetAsString(this, "province_data.json");
        }

        // With no data the picker would have nothing to show, so the user sees a toast and the
        // activity finishes.
        if (!TextUtils.isEmpty(cityJson)) {
            this.parseProvinceData(cityJson);
        } else {
            ToastUtils.show(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the location client so its listener no longer calls back into a
        // destroyed activity.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Expects an array of provinces, each with name, code and a city array; each city has name,
     * code and an area array. A JSONException ends the parse early, keeping the provinces that
     * were fully read before it.
     */
    public void parseProvinceData(String cityJson) {
        try {
            JSONArray provinceArry = new JSONArray(cityJson);
            for (int i = 0; i < provinceArry.length(); i++) {
                JSONObject provinceJsonObject = provinceArry.optJSONObject(i);
                String provinceName = provinceJsonObject.getString("name");
                String provinceCode = provinceJsonObject.getString("code");

                ProvinceBean provinceBean = new ProvinceBean(provinceName, provinceCode);
                provinceList.add(provinceBean);

                JSONArray cityArry = provinceJsonObject.optJSONArray("city");
                cityList = new ArrayList<>();
                for (int j = 0; j < cityArry.length(); j++) {
                    JSONObject cityJsonObject = cityArry.optJSONObject(j);
                    String cityTitle = cityJsonObject.optString("name");
                    String cityCode = cityJsonObject.optString("code");
                    cityList.add(new ProvinceBean(cityTitle, cityCode));

                    JSONArray areaArry = cityJsonObject.optJSONArray("area");
                    for (int k = 0; k < areaArry.length(); k++) {
                        JSONObject areaJsonObject = areaArry.optJSONObject(k);
                        String areaTitle = areaJsonObject.optString("name");
                        String areaCode = areaJsonObject.optString("code");

                    }
                }
                // Added only after the city loop ends, so the group at this index matches the
                // province just added to provinceList.
                cityListGroups.add(cityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("同城价格设置");
        cityPickerLayout = (LinearLayout) findViewById(R.id.ll_city_pca);
        cityPickerText = (TextView) findViewById(R.id.tv_city_pca);
        firstPriceEdit = (ClearEditText) findViewById(R.id.et_city_first);
        secondPriceEdit = (ClearEditText) findViewById(R.id.et_city_second);
        postView = (TextView) findViewById(R.id.tv_city_post);
        postView.setOnClickListener(this);
        cityPickerLayout.setOnClickListener(this);
    }

    /**
     * Requests one high-accuracy fix; results arrive in onLocationChanged.
     */
    private void initLocation() {
        // 初始化定位
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        // 设置定位回调监听
        locationClient.setLocationListener(this);
        // 设置为高精度定位模式

        locationOption.setOnceLocation(true);
        // With setOnceLocation(true), the client delivers a single result and stops.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 位置监听
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means success. Any other code is only logged, and the province and city
        // names keep their earlier values.
        if (null != amapLocation) {
            // 判断定位是否成功
            if (amapLocation.getErrorCode() == 0) {
                // 定位成功
                provinceName = amapLocation.getProvince();// 省
                cityName = amapLocation.getCity();// 市
                // Any province string containing one of these five names is cut down to that name
                // alone, so a longer full name becomes the short form.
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
                //取城市
                cityPickerText.setText(cityName);
            } else {
                Log.e("AmapError", "location Error, ErrCode:" + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The row's view supplies the window token, which showCityPicker uses to hide the
            // keyboard before the picker opens.
            case R.id.ll_city_pca:
                showCityPicker(view);
                pickerView.show();
                break;
            case R.id.tv_city_post:
                // Only emptiness is checked; the text is not parsed as a number here.
                String first = firstPriceEdit.getText().toString().trim();
                String second = secondPriceEdit.getText().toString().trim();
                if (TextUtils.isEmpty(first)) {
                    ToastUtils.show(context, "请填写首重价格！");
                    return;
                }
                if (TextUtils.isEmpty(second)) {
                    ToastUtils.show(context, "请填写续重价格！");
                    return;
                }
                // The id extra is empty, and source is copied from the intent that opened this
                // screen. finish() means Back will not return here.
                Intent intent = new Intent(context, PriceSetActivity.class);
                intent.putExtra("id", "");
                intent.putExtra("cityname", cityName);
                intent.putExtra("prvoicename", provinceName);
                intent.putExtra("cityfirst", first);
                intent.putExtra("citysecond", second);
                intent.putExtra("source", this.getIntent().getStringExtra("source"));
                startActivity(intent);
                finish();
                break;
            case R.id.headimg:
                finish();
                break;
        }
    }

    /**
     * 显示选择城市的Popwindow
     *
     * @param view
     */
    private void showCityPicker(View view) {
        // 隐藏键盘
        hideKeyboard(view.getWindowToken());
        // 弹出选择器
        pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            // options1 indexes provinceList and option2 indexes that province's city group.
            // options3 is ignored because only two levels are set.
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                provinceName = provinceList.get(options1).getPickerViewText();
                cityName = cityListGroups.get(options1).get(option2).getPickerViewText();
                //取城市
                cityPickerText.setText(cityName);
            }
        }).setCyclic(false, false, false).setSelectOptions(0, 0).setContentTextSize(18).build();
        // The picker receives the two lists as they stand, so it reflects whatever
        // parseProvinceData stored.
        pickerView.setPicker(provinceList, cityListGroups);
    }
}
