/*
 * Collects and submits an application to open a station: shop name, a province-city-district
 * address with an optional town or street, business hours, contact details, management and
 * location types, and three photos. onCreate reads prefilled values from the launching Intent,
 * loads the region tree from a file in storage or from the bundled asset, and builds the time
 * pickers. Each photo from the camera or gallery is compressed, uploaded under a fixed per-user
 * object key, and that key is recorded in the field the submit checks read. Submitting validates
 * the form, geocodes the detail address, and sends the application only from onGeocodeSearched.
 * Network callbacks reach the UI through resultHandler, which dismisses the loading dialog and
 * then opens StationInfoActivity or shows the fetched town list.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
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
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.callback.OssCallback2;
import com.zalvenor.www.callback.OssUploader;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 功能：申请开通驿站功能界面
 */
public class StationAuthActivity extends BaseAct implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        GeocodeSearch.OnGeocodeSearchListener,
        EasyPermissions.PermissionCallbacks {
    private TextView tvStationManagement;
    private TextView tvStationLocation;
    private ClearEditText etStationName;
    private TextView tvStationAddr;
    private ClearEditText etStationDetail;
    private TextView tvStationTime;
    private EditText etContactName;
    private ClearEditText etContactPhone;
    private ImageView ivFront;
    private TextView tvFront;
    private ImageView ivInside;
    private TextView tvInside;
    private ImageView ivBus;
    private TextView tvBus;
    private TextView tvTown;
    private CheckBox cbAgree;
    private TextView tvAgreement;
    private TextView tvPost;
    private PopupWindow photoPopup;
    /**
     * Request code that onActivityResult compares against to tell a camera result from a gallery
     * result, which uses albumRequestCode (2000).
     */
    private static int cameraRequestCode = 1000;//拍照返回值
    private static int albumRequestCode = 2000;//相册返回值
    /**
     * Holds the last decoded photo, which is shown in the matching ImageView and recycled in
     * onDestroy.
     */
    private Bitmap photoBitmap;                   // 照片IMAGE
    private final static int photoMaxSize = 800;  // 照片最大尺寸
    private static final int cameraPermissionCode = 100;

    private Context context;
    private TimePickerView startTimePicker;
    private TimePickerView endTimePicker;
    private OptionsPickerView optionsPicker;

    //省市区三级联动选择器数据
    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    /**
     * cityLists and areaLists are parallel to provinces: cityLists.get(p) holds the cities of
     * province p, and areaLists.get(p).get(c) holds the districts of city c in that province. The
     * picker and the name-to-index lookup in onClick depend on this alignment.
     */
    private ArrayList<List<ProvinceBean>> cityLists = new ArrayList<>();
    private ArrayList<List<List<ProvinceBean>>> areaLists = new ArrayList<>();

    /**
     * Scratch lists used by loadProvinceData. Each loop iteration assigns a fresh list, so the
     * lists already added to cityLists and areaLists are never shared or overwritten.
     */
    private ArrayList<ProvinceBean> currentCities;
    private ArrayList<ProvinceBean> currentAreas;
    private ArrayList<List<ProvinceBean>> provinceAreaLists;
    private String selectedProvince = "";//选中的一级省份名称
    private String selectedCity = "";//选中的二级城市名称
    private String selectedDistrict = "";//选中的三级区或县名称
    /**
     * Preselected positions for the region picker. onClick recomputes them from the selected names
     * before each showing, and the picker callback updates them.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int districtIndex = 0;
    /**
     * Defaults that initViews overwrites with the Intent extras start_time and end_time.
     */
    private String startTime = "08:00";
    private String endTime = "18:00";

    // ---拍照相关---
    private String photoPath = "";
    /**
     * Picks the photo slot in onActivityResult: 1 is the shop front, 2 the interior and 3 the
     * business licence. It is set by the image click just before the photo popup opens.
     */
    private int photoType = 1;
    /**
     * Object keys of the uploaded photos. An empty value means no photo has been taken yet or the
     * last upload failed, and the submit click rejects the form while any of them is empty.
     */
    private String doorPhotoUrl = "";
    private String insidePhotoUrl = "";
    private String licensePhotoUrl = "";
    private String[] managementOptions = new String[]{"杂货店", "投注站", "便利店", "烟酒店", "餐饮店", "物业", "个人"};
    private String[] locationOptions = new String[]{"校园", "社区", "酒店(宾馆)", "政府机关", "景区", "专业市场", "乡镇"};

    // ---上传图片相关---
    private OssUploader ossUploader;
    private OssCallback2 uploadListener;
    /**
     * Created in onCreate without a Looper, so it is bound to the main thread's looper. Network
     * callbacks post to it to touch views.
     */
    private Handler resultHandler;
    /**
     * Shared by submitAuth and loadTownList. Each call replaces it, and resultHandler dismisses
     * whichever one was created last.
     */
    private Dialog loadingDialog;
    private GeocodeSearch geocodeSearch;
    private String stationName = "";
    private String stationDetail = "";
    private String contactPhone = "";
    private String managementType = "";
    private String locationType = "";

    private String contactName = "";
    /**
     * Filled by onGeocodeSearched. If geocoding fails, they keep their previous values, which
     * start at 0.0, and are sent as such.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    /**
     * Set only by the submit click, so a geocode result starts submitAuth only when a submit is
     * waiting on it, and only once.
     */
    private boolean submitPending = false;

    private String username = "";
    private String token = "";
    private ContextThemeWrapper dialogContext;
    private AlertDialog.Builder dialogBuilder;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;
    /**
     * One inflated view, reused by all three sample-image previews; each preview swaps in its own
     * drawable before showing.
     */
    private View previewView = null;
    /**
     * Replaced in initViews by the Intent's townlist extra. A non-empty list makes the town row
     * visible and makes a town selection mandatory on submit.
     */
    private ArrayList<String> townList = new ArrayList<>();
    private String selectedTown = "";

    /**
     * Order matters here: initViews must run before the region data is loaded, and
     * loadProvinceData also builds the time pickers. If no region data can be read, the activity
     * shows a toast and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_auth_activity);
        context = this;
        PreferenceUtils.getInstance(this);
        // These credentials feed every request and also prefix the object keys of the uploaded
        // photos.
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        initViews();

        // 本地读取省市区数据
        String provinceDataJson = null;
        StorageUtils storageUtils = new StorageUtils();
        // A copy of the region data in storage takes precedence over the asset bundled with the
        // app. A read failure leaves the JSON null, which leads to the toast-and-finish branch
        // below.
        if(storageUtils.exists2("zalvenor/province_data.json")){
            try {
                provinceDataJson = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            provinceDataJson = AssetUtil.readAssetAsString(this, "province_data.json");
        }
        if (!TextUtils.isEmpty(provinceDataJson)) {
            loadProvinceData(provinceDataJson);
        } else {
            ToastUtils.show(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }

        // Every message first dismisses the loading dialog. what 0 is a successful submission and
        // carries the server's info text under "res". what 1 is a successful town lookup and
        // carries a JSON array of town names under "res". Other values only dismiss the dialog.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                switch (msg.what) {
                    case 0: {
                        String res = msg.getData().getString("res");
                        ToastUtils.show(context, res);
                        Intent intent = new Intent(context, StationInfoActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    break;
                    case 1: {
                        String res = msg.getData().getString("res");
                        JSONArray json = JSONArray.parseArray(res);
                        // A non-empty list replaces the cached towns and clears the previous
                        // selection, so a town from the old district cannot be submitted, and then
                        // opens the picker at once. An empty list hides the row, which also
                        // removes the town requirement only if townList was already empty.
                        if (json.size() > 0) {
                            townList.clear();
                            for (int i = 0; i < json.size(); i++) {
                                townList.add(json.getString(i));
                            }
                            tvTown.setText("请选择乡/镇/街道");
                            selectedTown = "";
                            tvTown.setVisibility(View.VISIBLE);
                            showTownPicker();
                        } else {
                            tvTown.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
            }
        };
        // 阿里云OSS文件上传初始化
        String uploadUrl = "https://oss-cn-beijing.aliyuncs.com";
        String bucketName = "express-pic";
        // Upload failures are first handled by OssCallback2 itself; the override then clears the
        // matching key on the main thread.
        uploadListener = new OssCallback2(this) {
            @Override
            public void onFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                super.onFailure(request, clientException, serviceException);
                // A failed upload empties the key that onActivityResult recorded for it, so submit
                // asks for that photo again. Posted, it runs after that recording.
                resultHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Matches by object key. Since each slot's key is fixed per user, the key
                        // identifies which photo failed.
                        if (request.getObjectKey().equals(doorPhotoUrl)) {
                            doorPhotoUrl = "";
                        } else if (request.getObjectKey().equals(insidePhotoUrl)) {
                            insidePhotoUrl = "";
                        } else if (request.getObjectKey().equals(licensePhotoUrl)) {
                            licensePhotoUrl = "";
                        }
                    }
                });
            }
        };
        // The uploader is built once per activity and reused for all three photo slots. The
        // callback URL is attached to every upload made through it.
        ossUploader = KDGApplication.createUploader(uploadUrl, bucketName, uploadListener);
        ossUploader.setCallbackUrl("http://api.example/Notifyurl/waybilloss/expresspic_cb");
    }

    // --------------------- 加载本地省市区数据 ---------------------------------------------
    public void loadProvinceData(String json) {
        try {
            org.json.JSONArray array = new org.json.JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                String provinceName = obj.getString("name");
                String provinceCode = obj.getString("code");
                ProvinceBean provinceBean = new ProvinceBean(provinceName, provinceCode);
                provinces.add(provinceBean);

                org.json.JSONArray city = obj.optJSONArray("city");
                currentCities = new ArrayList<>();
                provinceAreaLists = new ArrayList<>();
                // getString throws for a missing province name or code, while optJSONArray returns
                // null for a missing "city" or "area" array.
                for (int k = 0; k < city.length(); k++) {
                    JSONObject cityObj = city.optJSONObject(k);
                    String cityName = cityObj.optString("name");
                    String cityCode = cityObj.optString("code");
                    currentCities.add(new ProvinceBean(cityName, cityCode));

                    currentAreas = new ArrayList<>();
                    org.json.JSONArray area = cityObj.optJSONArray("area");
                    for (int j = 0; j < area.length(); j++) {
                        JSONObject areaObj = area.optJSONObject(j);

                        String areaName = areaObj.optString("name");
                        String areaCode = areaObj.optString("code");
                        currentAreas.add(new ProvinceBean(areaName, areaCode));
                    }

                    provinceAreaLists.add(currentAreas);
                }
                areaLists.add(provinceAreaLists);
                cityLists.add(currentCities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        initTimePickers();
    }

    /**
     * The start picker hands off to the end picker, so setting the hours is a two-step flow.
     * tvStationTime changes only after the end time is chosen. Example: picking 09:30 and then
     * 21:00 shows "09:30-21:00".
     */
    private void initTimePickers() {
        // 开始时间选择器
        startTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The end picker is opened before startTime is stored. Both happen within this
                // callback, so startTime is set by the time the end selection is made.
                endTimePicker.show();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                startTime = format.format(date);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})// 只显示时、分
                .setTitleText("设置开始时间")
                .isCyclic(false)
                .setOutSideCancelable(true)
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(true)
                .isDialog(false).build();
        // 结束时间选择器
        endTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                endTime = format.format(date);
                tvStationTime.setText(startTime + "-" + endTime);
            }
        }).setType(new boolean[]{false, false, false, true, true, false})// 只显示时、分
                .setTitleText("设置结束时间")
                .isCyclic(false)
                .setOutSideCancelable(true)
                .setLabel("", "", "", "时", "分", "")
                .isCenterLabel(true)
                .isDialog(false).build();
    }

    /**
     * Builds a new picker on each call, preselected at provinceIndex, cityIndex and districtIndex.
     * A selection stores both the indices and the names, shows them as "Province-City-District",
     * and then requests the towns of the new district.
     */
    private void showAreaPicker(View view) {
        hideSoftInput(view.getWindowToken());
        //条件选择器，省、市、区关联
        optionsPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String provinceCityAreaTX = provinces.get(options1).getPickerViewText()
                        + "-"
                        + cityLists.get(options1).get(options2).getPickerViewText()
                        + "-"
                        + areaLists.get(options1).get(options2).get(options3).getPickerViewText();
                provinceIndex = options1;
                cityIndex = options2;
                districtIndex = options3;
                selectedProvince = provinces.get(options1).getPickerViewText();
                selectedCity = cityLists.get(options1).get(options2).getPickerViewText();
                selectedDistrict = areaLists.get(options1).get(options2).get(options3).getPickerViewText();
                tvStationAddr.setText(provinceCityAreaTX.toString());

                //加载乡镇接口
                loadTownList(selectedCity, selectedDistrict);
            }
        }).setCyclic(false, false, false).setSelectOptions(provinceIndex, cityIndex, districtIndex)
                .setContentTextSize(18).build();

        optionsPicker.setPicker(provinces, cityLists, areaLists);
    }

    /**
     * Every form value is prefilled from Intent extras, so the caller supplies the current station
     * data, including the cached town list under "townlist".
     */
    private void initViews() {
        stationName = getIntent().getStringExtra("name");
        selectedProvince = getIntent().getStringExtra("province");
        selectedCity = getIntent().getStringExtra("city");
        selectedDistrict = getIntent().getStringExtra("district");
        stationDetail = getIntent().getStringExtra("detail");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        contactName = getIntent().getStringExtra("man");
        contactPhone = getIntent().getStringExtra("phone");
        selectedTown = getIntent().getStringExtra("town");
        townList = getIntent().getStringArrayListExtra("townlist");

        findViewById(R.id.headimg).setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.headtext);
        textTitle.setText("申请开通驿站功能");
        tvStationManagement = (TextView) findViewById(R.id.tv_station_management);
        tvStationLocation = (TextView) findViewById(R.id.tv_station_location);
        etStationName = (ClearEditText) findViewById(R.id.et_station_name);
        tvStationAddr = (TextView) findViewById(R.id.te_station_addr);
        etStationDetail = (ClearEditText) findViewById(R.id.et_station_detail);
        tvStationTime = (TextView) findViewById(R.id.tv_station_time);
        etContactName = (EditText) findViewById(R.id.et_station_personl);
        etContactPhone = (ClearEditText) findViewById(R.id.et_station_phone);
        ivFront = (ImageView) findViewById(R.id.iv_station_front);
        tvFront = (TextView) findViewById(R.id.tv_station_front);
        ivInside = (ImageView) findViewById(R.id.iv_station_inside);
        tvInside = (TextView) findViewById(R.id.tv_station_inside);
        ivBus = (ImageView) findViewById(R.id.iv_station_bus);
        tvBus = (TextView) findViewById(R.id.tv_station_bus);
        tvTown = (TextView) findViewById(R.id.tv_town);
        cbAgree = (CheckBox) findViewById(R.id.cb_agreen);
        tvAgreement = (TextView) findViewById(R.id.tv_station_http);
        tvPost = (TextView) findViewById(R.id.tv_post);

        // 初始化界面数据
        etStationName.setText(stationName);
        // Shows the prefilled names joined with "-", matching the format the region picker writes.
        tvStationAddr.setText(selectedProvince + "-" + selectedCity + "-" + selectedDistrict);

        etStationDetail.setText(stationDetail);
        tvStationTime.setText(startTime + "-" + endTime);
        etContactName.setText(contactName);
        etContactPhone.setText(contactPhone);

        // Both type-choice dialogs use this themed context.
        dialogContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
        arrowUpDrawable = getResources().getDrawable(R.drawable.icon_up);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        arrowUpDrawable.setBounds(0, 0, arrowUpDrawable.getMinimumWidth(), arrowUpDrawable.getMinimumHeight());
        arrowDownDrawable = getResources().getDrawable(R.drawable.icon_more);
        // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
        arrowDownDrawable.setBounds(0, 0, arrowDownDrawable.getMinimumWidth(), arrowDownDrawable.getMinimumHeight());

        // The town row appears only when a town list came with the Intent. The hint text stands in
        // until a town is chosen.
        if(townList.size()>0){
            tvTown.setVisibility(View.VISIBLE);
            if(selectedTown.isEmpty()){
                tvTown.setText("请选择乡/镇/街道");
            } else {
                tvTown.setText(selectedTown);
            }
        } else {
            tvTown.setVisibility(View.GONE);
        }

        //设置按钮监听事件
        tvTown.setOnClickListener(this);
        tvStationManagement.setOnClickListener(this);
        tvStationLocation.setOnClickListener(this);
        tvStationAddr.setOnClickListener(this);
        tvStationTime.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        tvFront.setOnClickListener(this);
        ivInside.setOnClickListener(this);
        tvInside.setOnClickListener(this);
        ivBus.setOnClickListener(this);
        tvBus.setOnClickListener(this);
        cbAgree.setOnCheckedChangeListener(this);
        tvAgreement.setOnClickListener(this);
        tvPost.setOnClickListener(this);

        // This activity receives the geocode results. Only onGeocodeSearched does work, and it
        // drives the actual submission.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // Inflated without a parent; PopupUtils shows it, and tapping the image inside dismisses
        // it.
        previewView = LayoutInflater.from(context).inflate(R.layout.test_activity, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            // With cached towns the picker opens directly. Otherwise the towns are fetched for the
            // current city and district, and a non-empty reply opens the picker from
            // resultHandler.
            case R.id.tv_town: {
                if (townList.size() > 0) {
                    hideSoftInput(v.getWindowToken());
                    showTownPicker();
                } else {
                    loadTownList(selectedCity, selectedDistrict);
                }
            }
            break;
            // Converts the selected names back into picker positions before opening. Each loop
            // keeps the last match. A name with no match leaves that index at its previous value,
            // which must still be in range for the next lookup. Example: if selectedCity equals
            // the name of the third city of the chosen province, cityIndex becomes 2.
            case R.id.te_station_addr:{
                for (int i = 0; i < provinces.size(); i++) {
                    if(selectedProvince.equals(provinces.get(i).getName())){
                        provinceIndex = i;
                    }
                }
                for (int i = 0; i < cityLists.get(provinceIndex).size(); i++) {
                    if(selectedCity.equals(cityLists.get(provinceIndex).get(i).getName())){
                        cityIndex = i;
                    }
                }
                for (int i = 0; i < areaLists.get(provinceIndex).get(cityIndex).size(); i++) {
                    if(selectedDistrict.equals(areaLists.get(provinceIndex).get(cityIndex).get(i).getName())){
                        districtIndex = i;
                    }
                }
                // showAreaPicker builds optionsPicker, so it has to run before show() on each
                // click.
                showAreaPicker(v);
                optionsPicker.show();
            }
            break;
            case R.id.tv_station_time: {
                hideSoftInput(v.getWindowToken());
                startTimePicker.show();
            }
            break;
            // The image views start a photo capture for their slot, while the matching text views
            // only show a sample picture of what that photo should look like.
            case R.id.iv_station_front:
                photoType = 1;
                showPhotoPopup();
                break;
            case R.id.tv_station_front:{
				PopupUtils.show(this, previewView);
                ImageView test_img = (ImageView) previewView.findViewById(R.id.iv_test);
                Drawable image = getResources().getDrawable(R.drawable.station_door_header);
                test_img.setImageDrawable(image);
                test_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(previewView);
                    }
                });
            }
            break;
            case R.id.iv_station_inside:
                photoType = 2;
                showPhotoPopup();
                break;
            case R.id.tv_station_inside: {
                PopupUtils.show(this, previewView);
                ImageView test_img = (ImageView) previewView.findViewById(R.id.iv_test);
                Drawable image = getResources().getDrawable(R.drawable.station_door_inside);
                test_img.setImageDrawable(image);
                test_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(previewView);
                    }
                });
            }
            break;
            case R.id.iv_station_bus:
                photoType = 3;
                showPhotoPopup();
                break;
            case R.id.tv_station_bus: {
                PopupUtils.show(this, previewView);
                ImageView test_img = (ImageView) previewView.findViewById(R.id.iv_test);
                Drawable image = getResources().getDrawable(R.drawable.station_business_license);
                test_img.setImageDrawable(image);
                test_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(previewView);
                    }
                });
            }
            break;
            case R.id.tv_station_http:{
                // Opens the agreement from a local asset page in PrintExplainActivity, passing the
                // title and URL as extras.
                Intent intent = new Intent(context, PrintExplainActivity.class);
                intent.putExtra("title", "示例驿站开通协议");
                intent.putExtra("url", "file:///android_asset/stationAgreement.html");
                startActivity(intent);
            }
            break;
            case R.id.tv_station_location:{
                // The arrow points up while the dialog is open, and the dismiss listener turns it
                // back down. That listener is only registered from API 17 on, so on older devices
                // the arrow stays up.
                tvStationLocation.setCompoundDrawables(null, null, arrowUpDrawable, null);

                dialogBuilder = new AlertDialog.Builder(dialogContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(locationOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen label is both shown and sent as locationType. If nothing is
                        // chosen, an empty string is submitted; the submit checks do not require
                        // it.
                        tvStationLocation.setText(locationOptions[which]);
                        locationType = locationOptions[which];
                        dialog.dismiss();
                    }
                });

                // 小箭头转下
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            tvStationLocation.setCompoundDrawables(null, null, arrowDownDrawable, null);
                        }
                    });
                }
                dialogBuilder.create().show();
            }
            break;
            case R.id.tv_station_management:{
                tvStationManagement.setCompoundDrawables(null, null, arrowUpDrawable, null);

                dialogBuilder = new AlertDialog.Builder(dialogContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(managementOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same pattern as the location dialog, storing the chosen label in
                        // managementType.
                        tvStationManagement.setText(managementOptions[which]);
                        managementType = managementOptions[which];
                        dialog.dismiss();
                    }
                });

                // 小箭头转下
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            tvStationManagement.setCompoundDrawables(null, null, arrowDownDrawable, null);
                        }
                    });
                }
                dialogBuilder.create().show();
            }
            break;
            case R.id.tv_post: {
                // Field values are read and trimmed at click time. The checks then run in a fixed
                // order, and the first one that fails shows its toast and stops the submit.
                stationName = etStationName.getText().toString().trim();
                stationDetail = etStationDetail.getText().toString().trim();
                contactPhone = etContactPhone.getText().toString().trim();
                contactName = etContactName.getText().toString().trim();

                if(TextUtils.isEmpty(stationName)) {
                    ToastUtils.show(context, "门店名称不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(stationDetail)) {
                    ToastUtils.show(context, "详细地址不能为空!");
                    return;
                }
                if(TextUtils.isEmpty(contactPhone)) {
                    ToastUtils.show(context, "联系人电话不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(contactName)) {
                    ToastUtils.show(context, "联系人姓名不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(doorPhotoUrl)) {
                    ToastUtils.show(context, "门脸照不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(insidePhotoUrl)) {
                    ToastUtils.show(context, "店内照不能为空！");
                    return;
                }
                if(TextUtils.isEmpty(licensePhotoUrl)) {
                    ToastUtils.show(context, "营业执照不能为空！");
                    return;
                }
                // A town is required only when the current district has towns, that is, when
                // townList is non-empty.
                if(townList.size()>0 && selectedTown.isEmpty()){
                    ToastUtils.show(context, "请选择街道地址！");
                    return;
                }
                // The geocode request starts after all fields are checked, and submitAuth is
                // called from onGeocodeSearched once its result has come back.
                submitPending = true;
                GeocodeQuery query = new GeocodeQuery(stationDetail, selectedCity); // 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，国内
                geocodeSearch.getFromLocationNameAsyn(query);// 设置地理编码解析监听事件
                // Stays disabled after this point. Only toggling the agreement checkbox enables it
                // again.
                tvPost.setEnabled(false);
            }
            break;
            // The popup buttons share this listener. The camera goes through the permission check
            // first, while the gallery needs no permission here and is opened directly with
            // albumRequestCode.
            case R.id.btn_camera: {
                applyPermissionsCamera();
                photoPopup.dismiss();
            }
            break;
            case R.id.btn_photo: {
                // 获取相册图片
                CameraImageUtil.pickImageFromGallery(this, albumRequestCode);
                photoPopup.dismiss();
            }
            break;
            case R.id.btn_cancel:
                photoPopup.dismiss();
                break;
        }
    }

    /**
     * Single-column picker over townList. The picked name is both shown and kept in selectedTown
     * for the submission.
     */
    private void showTownPicker(){
        // 乡/镇/街道单级选择器
        OptionsPickerView townPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tvTown.setText(townList.get(options1));
                selectedTown = townList.get(options1);
            }
        })
                .setContentTextSize(18).build();

        townPicker.setPicker(townList);
        townPicker.show();
    }

    // 提交门店开通申请数据
    private void submitAuth() {
        Context dialogContext = context;
        loadingDialog = ExpressApi.createLoadingDialog(dialogContext, "正在请求，请稍后...");
        loadingDialog.show();

        username = StringUtils.normalize(username);
        ExpressApi expressApi = ExpressApi.getInstance();
        expressApi.submitStationAuth(username, token,
                stationName,
                contactName,
                contactPhone,
                selectedProvince,
                selectedCity,
                selectedDistrict,
                stationDetail,
                startTime,
                endTime,
                doorPhotoUrl,
                insidePhotoUrl,
                licensePhotoUrl,
                String.valueOf(longitude),
                String.valueOf(latitude),
                managementType,
                locationType,
                selectedTown,
                new OkHttpDns.Callback() {
            @Override
            public void execute(int responseCode, final String response, List<Cookie> heads) {
                // responseCode -1 is the branch that carries a JSON body with "code" and "info". A
                // negative code shows info and closes the dialog. Code 0 sends message 0 with
                // info, which opens StationInfoActivity. Code 2 sends message 2, which only closes
                // the dialog. Any other responseCode is passed on as the message's what value.
                if (responseCode == -1) {
                    System.out.println(response);
                    final com.alibaba.fastjson.JSONObject resp = JSON.parseObject(response);
                    // Integer.parseInt throws if "code" is missing or not numeric, so the body
                    // must always include a numeric code.
                    int code = Integer.parseInt(resp.getString("code"));
                    final String info = resp.getString("info");
                    if (code < 0) {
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
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            resultHandler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(responseCode);
                }
            }
        }, context);
    }

    /**
     * Follows the same reply protocol as submitAuth, but success becomes message 1, whose info
     * must be a JSON array of town names. The credentials are re-read from preferences before the
     * request.
     */
    private void loadTownList(String selectedCity, String selectedDistrict) {
        Context dialogContext = context;
        loadingDialog = ExpressApi.createLoadingDialog(dialogContext, "正在请求，请稍后...");
        loadingDialog.show();

        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        username = StringUtils.normalize(username);
        ExpressApi expressApi = ExpressApi.getInstance();
        expressApi.getStationTownList(username, token, selectedCity, selectedDistrict, new OkHttpDns.Callback() {
            @Override
            public void execute(int responseCode, final String response, List<Cookie> heads) {
                if (responseCode == -1) {
                    System.out.println(response);
                    final com.alibaba.fastjson.JSONObject resp = JSON.parseObject(response);
                    int code = Integer.parseInt(resp.getString("code"));
                    final String info = resp.getString("info");
                    if (code < 0) {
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
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            resultHandler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(responseCode);
                }
            }
        }, this);
    }

    /**
     * After a camera or gallery result, the photo is compressed into the app's image directory and
     * decoded as a preview bounded by photoMaxSize on both sides. It is then uploaded into the
     * slot chosen by photoType. The camera path relies on photoPath having been set in
     * launchCamera before the capture started.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == cameraRequestCode) {
            if (resultCode == RESULT_OK) {
                // 压缩文件
                photoPath = CameraImageUtil.compressImageFile(photoPath, AppConfig.imageDir);
                photoBitmap = CameraImageUtil.decodeScaledBitmap(photoPath, photoMaxSize, photoMaxSize);
            } else {
                // 取消拍照删除原图
                CameraImageUtil.deleteTempImageFile();
            }
        } else if (requestCode == albumRequestCode) {
            if (resultCode == RESULT_OK) {
                photoPath = CameraImageUtil.getImagePathFromIntent(this, data);
                // 压缩
                photoPath = CameraImageUtil.compressImageFile(photoPath, AppConfig.imageDir);
                photoBitmap = CameraImageUtil.decodeScaledBitmap(photoPath, photoMaxSize, photoMaxSize);

            }
        }
        // 没有取得新照片时不上传
        if (resultCode != RESULT_OK) {
            return;
        }

        // 上传图片到阿里云
        String weixinid = "YOUR_SIGN_KEY";
        // The sign is the MD5 of key, username, token and millisecond timestamp joined in exactly
        // this order. The receiving side must join them the same way, so the order must not
        // change. For example, timestamp 1700000000000 is passed as "&times=1700000000000".
        String timestamp = DateUtils.nowMillis().toString();
        final String StrReq = weixinid + username + token + timestamp;
        String sign = HashHelper.md5(StrReq);
        // The signed parameters travel with the upload as one query-string fragment that starts
        // with "&".
        String params = "&user=" + username + "&times=" + timestamp + "&sign=" + sign + "&app_id=YOUR_APP_ID";
        if (this.photoType == 1) {
            // Each slot uses a fixed object key per user, so a second photo for the same slot is
            // written under the same key. The key is recorded as soon as upload() returns, and
            // that non-empty value is what the submit checks look at; a failed upload empties it.
            ossUploader.upload(true, (username + "/storepic/android_doorheadpic.png"), photoPath, params);
            doorPhotoUrl = username + "/storepic/android_doorheadpic.png";
            ivFront.setImageBitmap(photoBitmap);
        } else if (this.photoType == 2) {
            ossUploader.upload(true, (username + "/storepic/android_storepic.png"), photoPath, params);
            insidePhotoUrl = username + "/storepic/android_storepic.png";
            ivInside.setImageBitmap(photoBitmap);
        } else if (this.photoType == 3) {
            ossUploader.upload(true, (username + "/storepic/android_licencepic.png"), photoPath, params);
            licensePhotoUrl = username + "/storepic/android_licencepic.png";
            ivBus.setImageBitmap(photoBitmap);
        }
    }

    /**
     * Builds a new bottom popup on each call and dims the activity window to 0.5 alpha while it is
     * open. PopupDismissListener restores the alpha to 1. A background drawable is set together
     * with outside touch, so tapping outside closes the popup. Its three buttons are routed to
     * onClick.
     */
    public void showPhotoPopup(){
        photoPopup = new PopupWindow(this);

        View view = LayoutInflater.from(this).inflate(R.layout.custom_popupwindow, null);
        photoPopup.setContentView(view);
        photoPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可点击
        photoPopup.setFocusable(true);
        photoPopup.setBackgroundDrawable(new BitmapDrawable());
        photoPopup.setOutsideTouchable(true);
        setWindowAlpha(0.5f);
        photoPopup.showAtLocation(tvPost, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        photoPopup.setAnimationStyle(R.style.PopupWindow); //设置动画
        photoPopup.setOnDismissListener(new PopupDismissListener()); //设置关闭监听

        Button btnCamera= (Button)view.findViewById(R.id.btn_camera);
        Button btnPhoto = (Button)view.findViewById(R.id.btn_photo);
        Button btnCancel = (Button)view.findViewById(R.id.btn_cancel);
        btnCamera.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }

    //实现 OnGeocodeSearchListener 接口
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {  //返回结果成功或者失败的响应码。1000为成功，其他为失败
        if (rCode == 1000) {
            latitude = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
            longitude = geocodeResult.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
        }
        if (submitPending) {
            submitPending = false;
            submitAuth();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            tvPost.setBackgroundResource(R.drawable.shape_main_color);
            tvPost.setEnabled(true);
        } else{
            tvPost.setBackgroundResource(R.drawable.shape_hui);
            tvPost.setEnabled(false);
        }
    }

    private class  PopupDismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }

    /**
     * Changes the alpha of the whole activity window by rewriting its layout attributes.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onDestroy() {
        // photoBitmap is the only bitmap recycled, after the activity is gone.
        super.onDestroy();
        if (photoBitmap != null) {
            photoBitmap.recycle();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == cameraPermissionCode) {
            // applyPermissionsCamera, annotated with @AfterPermissionGranted, opens the camera.
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == cameraPermissionCode) {
            ToastUtils.show(context, "申请相机权限已被拒绝!");
        }
    }

    /**
     * EasyPermissions calls this method again once cameraPermissionCode is granted. By then
     * hasPermissions is true, so the camera opens without another click.
     */
    @AfterPermissionGranted(cameraPermissionCode)
    private void applyPermissionsCamera(){
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchCamera();
        } else {
            EasyPermissions.requestPermissions(this, "申请打开相机权限", cameraPermissionCode, Manifest.permission.CAMERA);
        }
    }

    /**
     * The camera writes to a file it is given through EXTRA_OUTPUT and returns no path. photoPath
     * is therefore recorded before launch so that onActivityResult can find the file. The URI
     * grant lets the camera app write to that location.
     */
    private void launchCamera() {
        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = CameraImageUtil.createImageFile();
        Uri uri = CameraImageUtil.getUriForFile(context, photoFile);
        MediaFileUtils.grantUriToApps(this, intent, uri);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        photoPath = photoFile.getAbsolutePath();
        startActivityForResult(intent, cameraRequestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
