/*
 * Collects a parcel station's details and submits them to the server through
 * ExpressApi.editShopInfo. On start it loads a province/city/area tree from a storage file or the
 * bundled asset, builds the pickers, and runs one high-accuracy location fix that fills the region
 * and street address. Every change to the address text sends a forward geocode whose result gives
 * the latitude and longitude sent on submit. After each relevant change, isFormValid decides
 * whether the submit button is enabled and which background it uses. The network callback reports
 * back through resultHandler, which dismisses the progress dialog and, on success, marks pages for
 * refresh and opens MainActivity.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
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
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善并提交站点信息
 */
public class ImproveInfoAct extends BaseAct implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

  /**
   * Recreated on every startLocation call, which happens once from onCreate and again each time
   * the locate icon is tapped.
   */
  private AMapLocationClient locationClient;
  private AMapLocationClientOption locationOption;

  /**
   * Entry i here matches entry i of cityLists and districtLists; the address picker and the name
   * matching in onClick depend on that alignment.
   */
  private ArrayList<ProvinceBean> provinces = new ArrayList<>();
  /**
   * cityLists.get(i) holds the cities of province i.
   */
  private ArrayList<List<ProvinceBean>> cityLists = new ArrayList<>();
  /**
   * cities, cityAreas and areas are scratch lists refilled by parseProvinceData for each province
   * or city, and are not read after parsing.
   */
  private ArrayList<ProvinceBean> cities;
  private ArrayList<List<ProvinceBean>> cityAreas;
  private ArrayList<ProvinceBean> areas;

  /**
   * districtLists.get(i).get(j) holds the areas of city j in province i.
   */
  private ArrayList<List<List<ProvinceBean>>> districtLists = new ArrayList<>();

  /**
   * Indexes preselected when the address picker opens; set by a picker selection or by matching
   * names in onClick.
   */
  private int provinceIndex = 0;
  private int cityIndex = 0;
  private int areaIndex = 0;
  /**
   * Filled by the location callback or the address picker and sent on submit; they stay empty
   * until one of those runs.
   */
  private String provinceName = "";
  private String cityName = "";
  private String areaName = "";

  private TextView tvRegion;
  private TextView tvServiceMode;
  private TextView tvPost;
  private TextView tvTime;
  private TextView etAddress;
  private TextView tvShipper;

  /**
   * The start picker's confirm opens the end picker, so the two times are chosen one after the
   * other.
   */
  private TimePickerView startTimePicker;
  private TimePickerView endTimePicker;
  private OptionsPickerView addressPicker;
  private OptionsPickerView servicePicker;

  /**
   * Labels for the service picker; the chosen label is copied into tvServiceMode and submitted as
   * the pickup text.
   */
  private List<String> serviceModes  = new ArrayList<>();

  private Context context;
  private ClearEditText etStationName;

  private ClearEditText etMobile;
  /** 营业开始时间 */
  private String startTime = "08:00";
  /** 营业结束时间 */
  private String endTime = "18:00";
  /** 营业日数据 */
  private JSONArray weekDays;
  /** 提交信息  */
  private Handler resultHandler = new Handler() {
    // Every message dismisses the dialog, but only what == 1 (server code 0) shows the toast, sets
    // both refresh flags, opens MainActivity and finishes; what == 2 and forwarded return states
    // only dismiss.
    @Override
    public void handleMessage(Message msg) {
      progressDialog.dismiss();
      switch (msg.what) {
        case 1:   //成功
          MyStoreActivity.needRefresh  = true;
          ToastUtils.showToast(context, "上传成功");
          MainActivity.needRefresh = true;
          ToastUtils.startActivity(context, MainActivity.class);
          finish();
          break;
      }
    }
  };
  /** 快递公司简码 */
  private String shipperCode = "";
  /**
   * Stay 0 until a geocode succeeds; narrowing to float keeps steps of about 0.0000076 degrees at
   * a longitude near 116.
   */
  private float latitude = 0;
  private float longitude = 0;
  /**
   * Replaced by a new instance for each query in geocodeAddress.
   */
  private GeocodeSearch geocodeSearch;

  private TextWatcher addressWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Needs at least two non-blank characters; shorter text neither geocodes nor changes the
      // button state.
      if(s.toString().trim().length() > 1){
        String address = etAddress.getText().toString().trim();

        // tvRegion text holds dashes, so the query reads like "广东-深圳市-南山区" followed by the street
        // text.
        String p = tvRegion.getText().toString().trim();
        String totalAddr = p + address;
        // Runs on every keystroke and also when onLocationChanged sets the address, so a location
        // fix starts its own geocode.
        geocodeAddress(totalAddr);
        if(isFormValid()){
          tvPost.setEnabled(true);
          tvPost.setBackgroundResource(R.drawable.buttonshape);
        } else{
          tvPost.setEnabled(false);
          tvPost.setBackgroundResource(R.drawable.shape_radius_gray);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };
  private TextWatcher mobileWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // Clearing the field to blank skips this block, leaving the button as it last was.
      if(s.toString().trim().length() > 0){
        if(isFormValid()){
          tvPost.setEnabled(true);
          tvPost.setBackgroundResource(R.drawable.buttonshape);
        }else{
          tvPost.setEnabled(false);
          tvPost.setBackgroundResource(R.drawable.shape_radius_gray);
        }
      }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
  };

  /**
   * Created anew for each submission; handleMessage and the failure runnable dismiss it.
   */
  private Dialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // initViews must run before startLocation because the location callback writes to tvRegion and
    // etAddress.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.improve_activity);
    context = this;
    initViews();
    startLocation();
  }

  private void initViews() {


    findViewById(R.id.ll_choice_logi).setOnClickListener(this);
    findViewById(R.id.ll_choice_addr).setOnClickListener(this);
    findViewById(R.id.iv_location).setOnClickListener(this);
    findViewById(R.id.ll_choice_service).setOnClickListener(this);
    findViewById(R.id.ll_choice_time).setOnClickListener(this);
    tvPost = findViewById(R.id.tv_post);
    tvPost.setOnClickListener(this);
    tvShipper = findViewById(R.id.tv_imp_shipper);
    tvRegion = findViewById(R.id.tv_imp_pca);
    etAddress = findViewById(R.id.et_imp_addr);
    etAddress.addTextChangedListener(addressWatcher);
    etMobile = findViewById(R.id.et_imp_mobile);

    etStationName = findViewById(R.id.et_station_name);
    etMobile.addTextChangedListener(mobileWatcher);
    tvServiceMode = findViewById(R.id.tv_imp_sm);
    tvTime = findViewById(R.id.tv_imp_time);
    // Pickers are built before the region data loads; this is fine because the address picker is
    // only built on click.
    initPickers();

    StorageUtils storage = new StorageUtils();
    String string = "";
    // A copy in storage takes priority; the bundled asset is used when that file is missing or
    // reading it throws IOException.
    if (storage.exists2("zalvenor/province_data.json")) {
      try {
        string = StorageUtils.readText("zalvenor/province_data.json");
      } catch (IOException e) {
        e.printStackTrace();
        string = AssetUtil.readAssetAsString(this, "province_data.json");
      }
    } else {
      string = AssetUtil.readAssetAsString(this, "province_data.json");
    }
    // If both sources give an empty string, the lists stay empty and only a toast is shown.
    if (!TextUtils.isEmpty(string)) {
      //解析数据
      parseProvinceData(string);
    } else {
      ToastUtils.showToast(context, "无法读取本地数据，请检查应用权限！");
    }
  }

  private void initPickers() {
    serviceModes.add("半小时内上门");
    serviceModes.add("1小时内上门");
    serviceModes.add("2小时内上门");
    serviceModes.add("3小时内上门");
    serviceModes.add("不上门取件");
    // options1 indexes serviceModes directly, since this is a one-level picker over the five
    // labels.
    servicePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int options2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String tx = serviceModes.get(options1);
        tvServiceMode.setText(tx);
      }
    }).setCyclic(false, false, false).setSelectOptions(0).setContentTextSize(18).build();
    servicePicker.setPicker(serviceModes);
    startTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date, View v) {
        // The end picker is shown before the start time is stored; tvTime changes only when the
        // end time is confirmed.
        endTimePicker.show();
        // HH:mm gives zero-padded 24-hour text, so 9:05 in the morning becomes "09:05".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        startTime = format.format(date);
      }
    }).setType(new boolean[]{false, false, false, true, true, false}).setTitleText("设置开始时间")
            .isCyclic(false).setOutSideCancelable(true).setLabel("", "", "", "时", "分", "").isCenterLabel(true).isDialog(false).build();
    endTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
      @Override
      public void onTimeSelect(Date date, View v) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        endTime = format.format(date);
        // Produces text such as "08:00-18:00".
        tvTime.setText(startTime + "-" + endTime);
      }
    }).setType(new boolean[]{false, false, false, true, true, false}).setTitleText("设置结束时间")
            .isCyclic(false).setOutSideCancelable(true).setLabel("", "", "", "时", "分", "").isCenterLabel(true).isDialog(false).build();
  }


  /**
   * 解析地址 三级联动总数据
   *
   * @param result
   */
  public void parseProvinceData(String result) {
    // Expects an array of {name, code, city:[{name, code, area:[{name, code}]}]}; a JSONException
    // ends parsing and keeps entries already added.
    try {
      org.json.JSONArray data = new org.json.JSONArray(result);
      for (int i = 0; i < data.length(); i++) {
        JSONObject pr = data.optJSONObject(i);
        // getString throws when a province has no name or code, but the city and area fields use
        // optString and fall back to empty text.
        String name = pr.getString("name");
        String code = pr.getString("code");
        ProvinceBean p = new ProvinceBean(name, code);
        provinces.add(p);
        org.json.JSONArray cit = pr.optJSONArray("city");
        // New lists are made for each province because cityLists and districtLists keep references
        // to them.
        cities = new ArrayList<>();
        //该省各城市的区列表
        cityAreas = new ArrayList<>();
        for (int j = 0; j < cit.length(); j++) {
          JSONObject c = cit.optJSONObject(j);
          String n = c.optString("name");
          String cc = c.optString("code");
          ProvinceBean pb = new ProvinceBean(n, cc);
          cities.add(pb);
          // A new list is made per city so each city keeps its own areas.
          areas = new ArrayList<>();
          org.json.JSONArray ar = c.optJSONArray("area");
          for (int k = 0; k < ar.length(); k++) {
            JSONObject a = ar.optJSONObject(k);
            String an = a.optString("name");
            String ac = a.optString("code");
            ProvinceBean pbb = new ProvinceBean(an, ac);
            areas.add(pbb);
          }
          //该城市的所有区
          cityAreas.add(areas);
        }
        //所有的区
        districtLists.add(cityAreas);
        //二级城市
        cityLists.add(cities);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.ll_choice_logi:
        // Request code 20 is the one matched in onActivityResult.
        Intent intent = new Intent(context, ChoiceCompanyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("tag","tag");
        intent.putExtras(bundle);
        startActivityForResult(intent, 20);
        break;
      case R.id.ll_choice_addr:
        // Preselects by exact name match against the list; with no match the previous index is
        // kept while still in range, and with several matches the last one wins.
        for (int i = 0; i < provinces.size(); i++) {
          if (provinceName.equals(provinces.get(i).getName())) {
            provinceIndex = i;
          }
        }
        // Resets the city index when the previous province had more cities, for example index 5
        // against a 3-city province becomes 0.
        if (cityIndex >= cityLists.get(provinceIndex).size()) {
          cityIndex = 0;
        }
        for (int i = 0; i < cityLists.get(provinceIndex).size(); i++) {
          if (cityName.equals(cityLists.get(provinceIndex).get(i).getName())) {
            cityIndex = i;
          }
        }
        for (int i = 0; i < districtLists.get(provinceIndex).get(cityIndex).size(); i++) {
          if (areaName.equals(districtLists.get(provinceIndex).get(cityIndex).get(i).getName())) {
            areaIndex = i;
          }
        }
        // The picker is rebuilt on each open so that setSelectOptions takes the indexes just
        // computed.
        showAddressPicker(v);
        addressPicker.show();
        break;
      case R.id.iv_location:
        startLocation();
        break;
      case R.id.ll_choice_service:
        hideKeyboard(v.getWindowToken());
        servicePicker.show();
        break;
      case R.id.ll_choice_time:
        hideKeyboard(v.getWindowToken());
        startTimePicker.show();
        break;
      case R.id.tv_post:
        String address = etAddress.getText().toString().trim();
        String mobile = etMobile.getText().toString().trim();
        String serviceMode = tvServiceMode.getText().toString().trim();
        String shipper = tvShipper.getText().toString().trim();
        String name = etStationName.getText().toString().trim();

        // Business days are always every day of the week, serialized as [1,2,3,4,5,6,7].
        weekDays = new JSONArray();
        for (int i = 0; i < 7; i++) {
          weekDays.add(i + 1);
        }
        // Only shipper, address, mobile and region are checked; the station name and service mode
        // may be blank.
        if(isFormValid()){
          if(weekDays != null){
            // The shipper display name goes in the communityNames slot, while submitData adds
            // shipperCode separately; needCheck is fixed to "0".
            submitData(address, serviceMode, weekDays.toJSONString(), startTime, endTime, "0", shipper, mobile,name);
          } else{
            ToastUtils.showToast(context, "数据异常");
          }
        }else{
          ToastUtils.showToast(context, "请填写完整信息！");
        }
        break;
    }
  }

  private void showAddressPicker(View v) {
    hideKeyboard(v.getWindowToken());
    // Selecting stores all three indexes and names so the next open preselects them, then writes
    // "province-city-area" into tvRegion.
    addressPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int options2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String tx = provinces.get(options1).getPickerViewText()
                + "-"
                + cityLists.get(options1).get(options2).getPickerViewText()
                + "-"
                + districtLists.get(options1).get(options2).get(options3).getPickerViewText();

        provinceIndex = options1;
        cityIndex = options2;
        areaIndex = options3;

        provinceName = provinces.get(options1).getPickerViewText();
        cityName = cityLists.get(options1).get(options2).getPickerViewText();
        areaName = districtLists.get(options1).get(options2).get(options3).getPickerViewText();

        tvRegion.setText(tx);
        // The region is one of the four fields isFormValid checks, so the button state is
        // recomputed here.
        if (isFormValid()) {
          tvPost.setEnabled(true);
          tvPost.setBackgroundResource(R.drawable.buttonshape);
        } else {
          tvPost.setEnabled(false);
          tvPost.setBackgroundResource(R.drawable.shape_radius_gray);
        }
      }
    }).setCyclic(false, false, false).setSelectOptions(provinceIndex, cityIndex, areaIndex).setContentTextSize(18).build();

    addressPicker.setPicker(provinces, cityLists, districtLists);
  }

  private void startLocation() {
    //初始化client
    locationClient = new AMapLocationClient(this);
    locationOption =  new AMapLocationClientOption();
    // 设置定位监听
    locationClient.setLocationListener(this);
    // 单次定位，高精度模式
    locationOption.setOnceLocation(true);
    locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    // 设置定位参数
    locationClient.setLocationOption(locationOption);
    // 启动定位
    locationClient.startLocation();
  }

  @Override
  public void onLocationChanged(AMapLocation aMapLocation) {
    if(aMapLocation != null) {
      // An error code of 0 marks success; other codes are only logged, so the fields keep their
      // values.
      if(aMapLocation.getErrorCode() == 0) {
        provinceName = aMapLocation.getProvince();//省信息
        // Autonomous region names from the location result are cut to the short form, for example
        // "广西壮族自治区" becomes "广西", so the equals matching in onClick can find them in the picker
        // list.
        if(provinceName.contains("新疆")){
          provinceName = "新疆";
        }
        if(provinceName.contains("西藏")){
          provinceName = "西藏";
        }
        if(provinceName.contains("内蒙古")){
          provinceName = "内蒙古";
        }
        if(provinceName.contains("宁夏")){
          provinceName = "宁夏";
        }
        if(provinceName.contains("广西")){
          provinceName = "广西";
        }
        // City and district are kept as returned; onClick preselects them only when they equal a
        // list entry exactly.
        cityName = aMapLocation.getCity();//city信息
        areaName = aMapLocation.getDistrict();//区信息
        tvRegion.setText(provinceName + "-" + cityName+"-" + areaName);
        // Setting this text fires addressWatcher, which geocodes the address and refreshes the
        // button state.
        etAddress.setText(aMapLocation.getStreet()+aMapLocation.getAoiName()+aMapLocation.getStreetNum());
      }
      else {
        //定位失败
        Log.e("AmapError","location Error, ErrCode:"
                + aMapLocation.getErrorCode() + ", errInfo:"
                + aMapLocation.getErrorInfo());
      }
    }

  }

  /**
   * True only when shipper, address, mobile and region text are all non-blank after trimming.
   */
  private boolean isFormValid(){
    String shipper = tvShipper.getText().toString().trim();
    String mobile = etMobile.getText().toString().trim();
    String address = etAddress.getText().toString().trim();
    String region = tvRegion.getText().toString().trim();

    if(!TextUtils.isEmpty(shipper)&&!TextUtils.isEmpty(address)&&!TextUtils.isEmpty(mobile)&&!TextUtils.isEmpty(region)){
      return true;
    }else{
      return false;
    }
  }
  private void geocodeAddress(String address){
    geocodeSearch = new GeocodeSearch(this);
    geocodeSearch.setOnGeocodeSearchListener(this);
    // The same text is passed as the place name and as the city argument; the result arrives
    // asynchronously in onGeocodeSearched.
    GeocodeQuery query = new GeocodeQuery(address,address);
    geocodeSearch.getFromLocationNameAsyn(query);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning on RESULT_CANCELED also avoids reading data, which may be null on cancel.
    if(resultCode==RESULT_CANCELED){
      return;
    }
    // Reads the name and code put in the result intent by ChoiceCompanyActivity, which was started
    // from the ll_choice_logi click.
    if (requestCode == 20) {
      String companyName = data.getStringExtra("shipper_name");
      shipperCode = data.getStringExtra("shipper_code");
      tvShipper.setText(companyName);
      if (isFormValid()) {
        tvPost.setEnabled(true);
        tvPost.setBackgroundResource(R.drawable.buttonshape);
      } else {
        tvPost.setEnabled(false);
        tvPost.setBackgroundResource(R.drawable.shape_radius_gray);
      }
    }

  }

  /**
   * 上传数据
   * @param addr 详细地址
   * @param pickup 上门取件
   * @param days 营业日
   * @param beginTime 开始时间
   * @param endTime 结束时间
   * @param communityNames 物流公司名称
   */
  private void submitData (String addr, String pickup, String days, String beginTime, String endTime, String needCheck, String communityNames,String phone,String stationName) {
    // The dialog stays up until resultHandler or the failure runnable dismisses it.
    progressDialog = ExpressApi.createLoadingDialog(this,"正在提交数据，请稍后...");
    progressDialog.show();
    String un = PreferenceUtils.getString2("username","");
    String token = PreferenceUtils.getString2("token","");
    // The stored username is encoded before sending; the token goes as stored.
    String userName = StringUtils.encodeUserName(un);
    ExpressApi.getInstance().editShopInfo(userName, token, addr, pickup, days, beginTime, endTime, needCheck, communityNames, shipperCode, provinceName, cityName, areaName,phone,longitude, latitude,stationName, new OkHttpDns.Callback() {
      @Override
      public void execute(int returnState, final String result, List<Cookie> cookies) {
        // A return state of -1 means a response body arrived whose JSON code and info fields
        // decide the outcome.
        if (returnState == -1) {
          System.out.println(result);
          com.alibaba.fastjson.JSONObject object = JSON.parseObject(result);
          // The code field is read as a string and parsed to int before comparing.
          int code = Integer.parseInt(object.getString("code"));
          final String info = object.getString("info");

          if (code < 0) { //请求失败
            // Posting to resultHandler moves the dismiss and the toast onto the handler's thread,
            // the one the activity was built on.
            resultHandler.post(new Runnable() {
              @Override
              public void run() {
                progressDialog.dismiss();
                System.out.println(info);
                ToastUtils.showToast(context,info);

              }
            });
            return;
          }
          Message msg = new Message();
          // Code 0 becomes what 1 and code 2 becomes what 2; other non-negative codes send no
          // message.
          if (code == 0) { //请求成功
            msg.what = 1;
            Bundle data = new Bundle();
            data.putString("res",info);
            msg.setData(data);
            resultHandler.sendMessage(msg);
          } else if (code == 2) { //无效参数

            msg.what = 2;
            resultHandler.sendMessage(msg);
          }
      } else {
          // Other return states are forwarded as the message's what value, so handleMessage only
          // dismisses the dialog.
          resultHandler.sendEmptyMessage(returnState);
        }
      }
    },context);
  }

  @Override
  public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    // Only result code 1000 is taken as success, and then only the first address in the list is
    // used.
    if(i==1000){
      if(geocodeResult!=null&&geocodeResult.getGeocodeAddressList()!=null&&geocodeResult.getGeocodeAddressList().size()>0){
        GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
        LatLonPoint latLonPoint = address.getLatLonPoint();
        // Because a query goes out on each keystroke, whichever result arrives last sets the
        // coordinates sent on submit.
        latitude = (float)latLonPoint.getLatitude();
        longitude = (float) latLonPoint.getLongitude();
      }
    }
  }

  @Override
  public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

  }

}
