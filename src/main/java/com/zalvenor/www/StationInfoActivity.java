/*
 * Shows and edits a station's profile. On create it builds a province, city and district tree from
 * a JSON file in storage, or from a bundled asset, and then fetches the station record to fill the
 * form. The region, time and town pickers write into the selected* fields and the time strings,
 * and the post button reads them back. Saving first geocodes the street address inside the chosen
 * city, and that callback sends every field along with any coordinates found. Each network call
 * opens the shared loadingDialog, and its result reaches the UI through messageHandler, whose
 * message code decides whether to close the screen, fill the form or offer the town list.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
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
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header, the three picker rows and the post button, and as the
 * geocode listener that receives the address lookup started by the post button.
 */
public class StationInfoActivity extends BaseAct implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context context;
    private LinearLayout infoLayout, tipLayout;
    private TextView stationNumView, workTimeView, pcaView, townView, linkView;
    private ClearEditText stationNameEdit, contactPhoneEdit, streetEdit;
    private TextView stationUserView;
    private ToggleButton tipSwitch;
    /**
     * provinces, cityLists and districtLists are parallel. Index i in provinces matches
     * cityLists.get(i) and districtLists.get(i), and cityLists.get(i).get(j) matches
     * districtLists.get(i).get(j). The three-level options picker relies on this shape.
     */
    private ArrayList<ProvinceBean> provinces = new ArrayList<>();
    /**
     * currentCities, currentAreas and currentAreaLists are only scratch lists for
     * parseProvinceData. Each is replaced with a new list before it is filled, so the lists
     * already stored in cityLists and districtLists are left unchanged.
     */
    private ArrayList<ProvinceBean> currentCities;//当前省份下的城市列表
    private ArrayList<ProvinceBean> currentAreas;//当前城市下的区县列表
    private ArrayList<List<ProvinceBean>> currentAreaLists;//当前省份各城市的区县列表
    private ArrayList<List<ProvinceBean>> cityLists = new ArrayList<>();
    private ArrayList<List<List<ProvinceBean>>> districtLists = new ArrayList<>();
    /**
     * These names drive the region text, the town lookup, the geocode city and the save request.
     * They start empty and are filled either by the station record (message 3) or by the region
     * picker.
     */
    private String selectedProvince = "", selectedCity = "", selectedDistrict = "";
    /**
     * These are the picker's starting selection. The region row's click handler recomputes them
     * from the selected names before it opens the picker.
     */
    private int provinceIndex = 0, cityIndex = 0, districtIndex = 0;
    private Dialog loadingDialog;
    private OptionsPickerView pcaPicker;
    private TimePickerView startTimePicker, endTimePicker;
    /**
     * Both times are "HH:mm" strings. The defaults are replaced by the station record, and then by
     * the time pickers.
     */
    private String startTime = "08:00", endTime="18:00";
    private String stationName = "", contactName = "", contactPhone = "";
    private String detailAddress = "", selectedTown = "", spareText = "";
    /**
     * The coordinates stay 0 until a geocode lookup finds a match. If a lookup finds nothing,
     * whatever values they already hold are sent.
     */
    private double latitude = 0, longitude = 0;
    private GeocodeSearch geocodeSearch;
    /**
     * These are overwritten from preferences at the start of each request, except in
     * loadStationInfo, which uses locals of the same names.
     */
    private String username = "", token = "";
    /**
     * The town names come from either the station record or loadTowns. When the list is not empty,
     * the post button requires a town to be chosen from it.
     */
    private ArrayList<String> townList = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the thread that creates it. Activities are built
     * on the main thread, so every case below runs there and may touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog first, so codes -1 and 2, which do nothing
            // else, still end the spinner.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Bundle data;
            switch (msg.what) {
                // Code 0 is the success of a save or of a state change. It shows the server's info
                // text and closes the screen.
                case 0:
                    data = msg.getData();
                    ToastUtils.show(context, data.getString("res"));
                    finish();
                    break;
                // Code 3 carries the station record as a JSON string in the "res" entry of the
                // bundle.
                case 3://Station Info
                    data = msg.getData();
                    com.alibaba.fastjson.JSONObject infoObject = JSON.parseObject(data.getString("res"));
                    String state = infoObject.getString("state");
                    // A state of "3" hides the form and shows the tip layout with the linknote
                    // text. Further down, "1" checks the switch and any other value unchecks it.
                    if(state.equals("3")){
                        infoLayout.setVisibility(View.GONE);
                        tipLayout.setVisibility(View.VISIBLE);
                        linkView.setText(infoObject.getString("linknote"));
                    }else{
                        infoLayout.setVisibility(View.VISIBLE);
                        tipLayout.setVisibility(View.GONE);
                    }
                    stationName = infoObject.getString("name");
                    contactName = infoObject.getString("man");
                    contactPhone = infoObject.getString("phone");
                    selectedProvince = infoObject.getString("province");
                    selectedCity = infoObject.getString("city");
                    selectedDistrict = infoObject.getString("district");
                    detailAddress = infoObject.getString("detail");
                    selectedTown = infoObject.getString("town");
                    startTime = infoObject.getString("start_time");
                    endTime = infoObject.getString("end_time");
                    String user = infoObject.getString("user");
                    // The record's own town list replaces townList, so the town row can open its
                    // picker without a new request.
                    com.alibaba.fastjson.JSONArray townArray = infoObject.getJSONArray("townlist");
                    townList.clear();
                    for(int a=0;a<townArray.size();a++){
                        townList.add(townArray.getString(a));
                    }
                    stationNumView.setText(user);
                    stationNameEdit.setText(stationName);
                    stationUserView.setText(contactName);
                    contactPhoneEdit.setText(contactPhone);
                    // With no saved town, the town row is hidden. It appears again when loadTowns
                    // returns a non-empty list.
                    if(selectedTown.isEmpty()){
                        townView.setVisibility(View.GONE);
                    }else{
                        townView.setVisibility(View.VISIBLE);
                        townView.setText(selectedTown);
                    }
                    // The two times are joined with a dash, for example "08:00" and "18:00" give
                    // "08:00-18:00".
                    workTimeView.setText(startTime+"-"+endTime);
                    pcaView.setText(selectedProvince+"-"+selectedCity+"-"+selectedDistrict);
                    streetEdit.setText(detailAddress);
                    // The checked state is set before the listener is attached below, so filling
                    // the form from the record sends no state update.
                    if(state.equals("1")){
                        tipSwitch.setChecked(true);
                    }else{
                        tipSwitch.setChecked(false);
                    }

                    tipSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking the switch sends state "1" straight away. Unchecking opens
                            // a confirmation popup and sends "2" only if it is confirmed.
                            if(isChecked){
                                updateOpenState("1");
                            }else {
                                final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.del_conf_window, null);
                                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tv_tip_title);
                                TextView tvMsg = (TextView) dialogView.findViewById(R.id.tv_tip_msg);
                                tvTitle.setText("温馨提示");
                                tvMsg.setText("关闭后所有操作数据将不能同步到快递公司官网，确定要这样操作？");
                                dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupUtils.dismiss(dialogView);
                                        // Re-checking the switch runs through this same listener
                                        // with isChecked true, so it also calls
                                        // updateOpenState("1").
                                        tipSwitch.setChecked(true);
                                    }
                                });
                                dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupUtils.dismiss(dialogView);
                                        // If the change succeeds, the server answers with code 0,
                                        // which arrives as message 0 and closes the screen.
                                        updateOpenState("2");
                                    }
                                });
                                PopupUtils.show(StationInfoActivity.this, dialogView);
                            }
                        }
                    });
                    break;
                // Code 1 carries a JSON array of town names from loadTowns in the "res" entry.
                case 1://loadTown
                    data = msg.getData();
                    com.alibaba.fastjson.JSONArray loadTown = com.alibaba.fastjson.JSONArray.parseArray(data.getString("res"));
                    // An empty list clears townList and the chosen town, and hides the town row.
                    if(loadTown.size()>0){
                        townList.clear();
                        for(int i=0;i<loadTown.size();i++){
                            townList.add(loadTown.getString(i));
                        }
                        // Any earlier town choice is cleared and the row shows the prompt text
                        // until the user picks from the picker opened next.
                        townView.setText("请选择乡/镇/街道");
                        selectedTown = "";
                        townView.setVisibility(View.VISIBLE);
                        showTownPicker();
                    }else{
                        townList.clear();
                        selectedTown = "";
                        townView.setVisibility(View.GONE);
                    }
                    break;
                // Codes -1 and 2 need nothing beyond the dialog dismissal above.
                case -1:
                case 2:
                    //do nothing
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_info_activity);
        context = this;
        initViews();

        // A JSON file in storage takes precedence over the copy bundled in assets. A read failure
        // leaves provinceJson null, and the empty check below then closes the screen.
        String provinceJson = null;
        StorageUtils su = new StorageUtils();
        if(su.exists2("zalvenor/province_data.json")){
            try {
                provinceJson = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            provinceJson = AssetUtil.readAssetAsString(this, "province_data.json");
        }
        // parseProvinceData also builds the time pickers. The station record is requested only
        // after it runs, so the form's pickers exist before the user can use the filled form.
        if(!TextUtils.isEmpty(provinceJson)){
            parseProvinceData(provinceJson);
            loadStationInfo();
        }else {
            ToastUtils.show(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }
    }
    //Local Json Data Parse
    public void parseProvinceData(String result){
        String pname;
        String pcode;
        String cname;
        String ccode;
        String aname;
        String acode;
        JSONArray root;
        try {
            root = new JSONArray(result);
            for (int i = 0; i < root.length(); i++) {
                JSONObject p = root.optJSONObject(i);
                pname = p.getString("name");
                pcode = p.getString("code");
                ProvinceBean pb = new ProvinceBean(pname, pcode);
                provinces.add(pb);
                JSONArray c = p.optJSONArray("city");
                // Fresh lists for each province keep each entry of cityLists and districtLists
                // separate.
                currentCities = new ArrayList<>();
                currentAreaLists = new ArrayList<>();
                for (int j = 0; j < c.length(); j++) {
                    JSONObject cobj = c.optJSONObject(j);
                    cname = cobj.optString("name");
                    ccode = cobj.optString("code");
                    ProvinceBean c_b = new ProvinceBean(cname, ccode);
                    currentCities.add(c_b);
                    // A fresh area list for each city keeps one city's districts from mixing into
                    // another's.
                    currentAreas = new ArrayList<>();
                    JSONArray a = cobj.optJSONArray("area");
                    for (int k = 0; k < a.length(); k++) {
                        JSONObject aobj = a.optJSONObject(k);
                        aname = aobj.optString("name");
                        acode = aobj.optString("code");
                        ProvinceBean a_b = new ProvinceBean(aname, acode);
                        currentAreas.add(a_b);
                    }
                    currentAreaLists.add(currentAreas);
                }
                // Both outer lists are appended once per province, in the same order as provinces,
                // which keeps the indexes aligned.
                districtLists.add(currentAreaLists);
                cityLists.add(currentCities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The time pickers are created here and nowhere else, so the work-time row depends on this
        // method having run.
        initTimePickers();
    }

    //Init TimePicker
    private void initTimePickers() {
        // Picking a start time opens the end picker at once. The row text is rewritten only when
        // an end time is picked, so cancelling the end picker leaves the old text even though
        // startTime has changed. The type flags show only the hour and minute columns.
        startTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                endTimePicker.show();
                // HH is the 24-hour field, so 2:30 in the afternoon is stored as "14:30".
                DateFormat df = new SimpleDateFormat("HH:mm");
                startTime = df.format(date);
            }
        }).setType(new boolean[]{false,false,false,true,true,false})
                .setTitleText("设置开始时间").isCyclic(false).setOutSideCancelable(true)
                .setLabel("", "", "", "时", "分", "").isCenterLabel(true).isDialog(false)
                .build();
        // Finishing the chain: the end time is stored and the row shows both new times joined by a
        // dash.
        endTimePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                DateFormat df = new SimpleDateFormat("HH:mm");
                endTime = df.format(date);
                workTimeView.setText(startTime+"-"+endTime);
            }
        }).setType(new boolean[]{false,false,false,true,true,false})
                .setTitleText("设置结束时间").isCyclic(false).setOutSideCancelable(true)
                .setLabel("", "", "", "时", "分", "").isCenterLabel(true).isDialog(false)
                .build();
    }

    /**
     * A new single-column picker is built on each call from the current townList. options1 is an
     * index into that list, and only the first column is used.
     */
    private void showTownPicker(){
        OptionsPickerView townPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                townView.setText(townList.get(options1));
                selectedTown = townList.get(options1);
            }
        }).setContentTextSize(18).build();
        // The picker shows whatever townList holds at this moment. That list is refreshed by
        // message 1 or message 3.
        townPicker.setPicker(townList);
        townPicker.show();
    }

    /**
     * A new picker is built on each call, starting at the current three indexes. The caller must
     * call show() on it afterwards, as the region row does.
     */
    private void showPcaPicker(View v) {
        hideKeyboard(v.getWindowToken());
        pcaPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int opt1, int opt2, int opt3, View v) {
                // The three option indexes are read from the parallel lists. For example, opt1 2,
                // opt2 0 and opt3 1 join provinces[2], cityLists[2][0] and districtLists[2][0][1]
                // into "province-city-district".
                String tx = provinces.get(opt1).getPickerViewText()
                        + "-" + cityLists.get(opt1).get(opt2).getPickerViewText()
                        + "-" + districtLists.get(opt1).get(opt2).get(opt3).getPickerViewText();
                provinceIndex = opt1;
                cityIndex = opt2;
                districtIndex = opt3;
                selectedProvince = provinces.get(opt1).getPickerViewText();
                selectedCity = cityLists.get(opt1).get(opt2).getPickerViewText();
                selectedDistrict = districtLists.get(opt1).get(opt2).get(opt3).getPickerViewText();
                pcaView.setText(tx);
                // A new district means a new set of towns. The reply arrives as message 1, which
                // clears the old town and either opens the town picker or hides the town row.
                loadTowns(selectedCity, selectedDistrict);
            }
        }).setCyclic(false,false,false)
                .setSelectOptions(provinceIndex,cityIndex,districtIndex)
                .setContentTextSize(18).build();
        pcaPicker.setPicker(provinces, cityLists, districtLists);
    }
    /**
     * The click listener is bound to the header, the three picker rows and the post button. A
     * single GeocodeSearch is created here and reused for every save.
     */
    private void initViews(){
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("站点资料");
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        stationNumView = (TextView) findViewById(R.id.et_station_num);
        stationNameEdit = (ClearEditText) findViewById(R.id.et_station_name);
        stationUserView = (TextView) findViewById(R.id.et_station_user);
        contactPhoneEdit = (ClearEditText) findViewById(R.id.et_station_phone);
        workTimeView = (TextView) findViewById(R.id.tv_work_time);
        pcaView = (TextView) findViewById(R.id.tv_station_pca);
        streetEdit = (ClearEditText) findViewById(R.id.et_station_street);
        townView = (TextView) findViewById(R.id.tv_town);
        tipSwitch = (ToggleButton) findViewById(R.id.sw_tip);
        linkView = (TextView) findViewById(R.id.tv_station_link);
        workTimeView.setOnClickListener(this);
        pcaView.setOnClickListener(this);
        townView.setOnClickListener(this);
        findViewById(R.id.tv_post).setOnClickListener(this);
        // Forward geocode results come back through onGeocodeSearched on this activity.
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headimg:
                finish();
                break;
            // The saved names are mapped back to indexes so the picker opens on the current
            // region. An unmatched name keeps the previous index, and if two names match, the
            // later one wins.
            case R.id.tv_station_pca:
                for (int i = 0; i < provinces.size(); i++) {
                    if(selectedProvince.equals( provinces.get(i).getName())){
                        provinceIndex = i;
                    }
                }
                // Cities are searched only within the province just found, for example
                // cityLists.get(5) when the province matched index 5.
                for(int i=0;i<cityLists.get(provinceIndex).size();i++) {
                    if (selectedCity.equals(cityLists.get(provinceIndex).get(i).getName())) {
                        cityIndex = i;
                    }
                }
                // Districts are searched within the city found above, so the three lookups have to
                // run in this order.
                for(int i=0;i<districtLists.get(provinceIndex).get(cityIndex).size();i++) {
                    if (selectedDistrict.equals(districtLists.get(provinceIndex).get(cityIndex).get(i).getName())) {
                        districtIndex = i;
                    }
                }
                // showPcaPicker reads the indexes computed above when it builds the picker.
                showPcaPicker(v);
                pcaPicker.show();
                break;
            case R.id.tv_work_time:
                hideKeyboard(v.getWindowToken());
                // This starts the chain: the start picker's selection opens the end picker.
                startTimePicker.show();
                break;
            case R.id.tv_town:
                // With no cached towns the list is fetched instead. A non-empty reply opens the
                // picker by itself through message 1.
                if(townList.size()>0){
                    hideKeyboard(v.getWindowToken());
                    showTownPicker();
                }else{
                    loadTowns(selectedCity, selectedDistrict);
                }
                break;
            case R.id.tv_post:
                // The trimmed field text is stored in the fields, because submitStation sends the
                // fields rather than reading the views.
                stationName = stationNameEdit.getText().toString().trim();
                contactPhone = contactPhoneEdit.getText().toString().trim();
                detailAddress = streetEdit.getText().toString().trim();
                String addressName = detailAddress;

                // The checks run in this order: name, address, phone, then town. The first one
                // that fails shows a toast and stops the save.
                if(TextUtils.isEmpty(stationName)){
                    ToastUtils.show(context, "门店名称不能为空！");
                    return;
                }else if(TextUtils.isEmpty(detailAddress)){
                    ToastUtils.show(context, "详细地址不能为空!");
                    return;
                }
                else if(TextUtils.isEmpty(contactPhone)){
                    ToastUtils.show(context, "联系人电话不能为空！");
                    return;
                }else if(townList.size()>0 && selectedTown.isEmpty()){
                    ToastUtils.show(context, "请选择街道地址！");
                    return;
                }
                // The save request is sent once the lookup for this address returns.
                GeocodeQuery query = new GeocodeQuery(addressName, selectedCity);
                // selectedCity is passed as the city to search within, so the same street text can
                // resolve differently after the region changes.
                geocodeSearch.getFromLocationNameAsyn(query);
                break;
        }
    }

    /**
     * Sends every form field along with the geocoded coordinates, with longitude placed before
     * latitude in the argument list. A what of -1 carries a JSON body with "code" and "info". A
     * negative code shows info, 0 becomes message 0, which closes the screen, and 2 becomes
     * message 2. Other codes send no message.
     */
    private void submitStation() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        // Credentials are read from preferences on every request, and username is passed through
        // StringUtils.encode before sending.
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // startTime and endTime come from the station record or the time pickers. selectedTown may
        // be empty when the district has no towns.
        ExpressApi.getInstance().saveStationInfo(username, token, stationName, contactPhone, selectedProvince,
                selectedCity, selectedDistrict, detailAddress, startTime, endTime,
                String.valueOf(longitude),String.valueOf(latitude), selectedTown, new Callback() {
                    @Override
                    public void execute(int what, String errResult, List<Cookie> mCookieList) {
                        Message msg;
                        if(what == -1){
                            System.out.println(errResult);
                            com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(errResult);
                            // The code arrives as a string and is parsed to an int before it is
                            // compared, for example "0" becomes 0.
                            final int resCode = Integer.parseInt(responseObj.getString("code"));
                            final String resInfo = responseObj.getString("info");
                            if(resCode<0){
                                // A negative code posts a runnable rather than a message, so the
                                // info text is shown and the dialog closed without going through
                                // the switch.
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(resInfo);
                                        ToastUtils.show(context, resInfo);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }else{
                                msg = new Message();
                                if(resCode==0){
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", resInfo);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }else if(resCode==2){
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }else {
                            // Any other what value is forwarded as an empty message with that
                            // code, so the handler closes the dialog and then runs the matching
                            // case, if one exists.
                            messageHandler.sendEmptyMessage(what);
                        }
                    }
                },this);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

    }

    /**
     * The save is sent whether or not the lookup succeeds. Coordinates are taken only from a
     * non-empty result with code 1000.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // an address without any match still reports 1000, with an empty list
        if (rCode == 1000 && result != null && result.getGeocodeAddressList() != null
                && !result.getGeocodeAddressList().isEmpty()) {
            // Only the first match is used when the address resolves to several places.
            latitude = result.getGeocodeAddressList().get(0).getLatLonPoint().getLatitude();
            longitude = result.getGeocodeAddressList().get(0).getLatLonPoint().getLongitude();
        }
        submitStation();
    }

    /**
     * Requests the station record. Code 0 becomes message 3, which fills the form, the switch and
     * the town list, and code 2 becomes message 2. The username and token here are locals that
     * shadow the fields of the same names.
     */
    private void loadStationInfo(){
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        // The username goes through StringUtils.encode before it is sent, the same as in the other
        // requests.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().getStationInfo(username, token,
                new Callback() {
                    @Override
                    public void execute(int what, String errResult, List<Cookie> mCookieList) {
                        Message msg;
                        if(what == -1){
                            System.out.println(errResult);
                            com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(errResult);
                            final int resCode = Integer.parseInt(responseObj.getString("code"));
                            final String resInfo = responseObj.getString("info");
                            // A negative code shows the server's info text and closes the dialog,
                            // leaving the form at its defaults.
                            if(resCode<0){
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(resInfo);
                                        ToastUtils.show(context, resInfo);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }else{
                                msg = new Message();
                                if(resCode==1){
                                    // No station record comes with code 1; message 1 is the town
                                    // list, so this only closes the loading dialog.
                                    msg.what = -1;
                                    messageHandler.sendMessage(msg);
                                }else if(resCode==0){
                                    // Message 3 needs the record's JSON string, so it is put in
                                    // the bundle under "res".
                                    msg.what = 3;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", resInfo);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }else if(resCode==2){
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }else {
                            messageHandler.sendEmptyMessage(what);
                        }
                    }
                },context);
    }

    /**
     * open is "1" when the switch is checked and "2" after the popup confirms turning it off. A
     * reply of code 0 becomes message 0, which shows info and closes the screen.
     */
    private void updateOpenState(String open){
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // The reply is handled exactly as in submitStation: a negative code shows a toast, and 0
        // and 2 are forwarded as messages.
        ExpressApi.getInstance().setStationState(username, token, open,new Callback() {
                    @Override
                    public void execute(int what, String errResult, List<Cookie> mCookieList) {
                        Message msg;
                        if(what == -1){
                            System.out.println(errResult);
                            com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(errResult);
                            final int resCode = Integer.parseInt(responseObj.getString("code"));
                            final String resInfo = responseObj.getString("info");
                            if(resCode<0){
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(resInfo);
                                        ToastUtils.show(context, resInfo);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }else{
                                msg = new Message();
                                if(resCode==0){
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", resInfo);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }else if(resCode==2){
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }else {
                            messageHandler.sendEmptyMessage(what);
                        }
                    }
                },this);
    }

    /**
     * Fetches the town names for a city and district. Code 0 becomes message 1, carrying a JSON
     * array of names that replaces townList.
     */
    private void loadTowns(String city, String district) {//Load Town
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // Both the city and the district are sent, because the selected district alone is passed
        // without its parent names.
        ExpressApi.getInstance().getTownList(username, token, city, district,
                new Callback() {
                    @Override
                    public void execute(int what, String errResult, List<Cookie> mCookieList) {
                        Message msg;
                        if(what == -1){
                            System.out.println(errResult);
                            com.alibaba.fastjson.JSONObject responseObj = JSON.parseObject(errResult);
                            final int resCode = Integer.parseInt(responseObj.getString("code"));
                            final String resInfo = responseObj.getString("info");
                            if(resCode<0){
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(resInfo);
                                        ToastUtils.show(context, resInfo);
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });
                            }else{
                                msg = new Message();
                                // Message 1 expects the array as a string under "res", which the
                                // handler parses with fastjson.
                                if(resCode==0){//Load Town
                                    msg.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", resInfo);
                                    msg.setData(bundle);
                                    messageHandler.sendMessage(msg);
                                }else if(resCode==2){
                                    msg.what = 2;
                                    messageHandler.sendMessage(msg);
                                }
                            }
                        }else {
                            messageHandler.sendEmptyMessage(what);
                        }
                    }
                },this);
    }
}
