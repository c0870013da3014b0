/*
 * Lets the user edit tiered weight-pricing conditions for the province or city entries of a
 * template, then sends the whole list to the server. onCreate loads the province and city tree and
 * reads the existing conditions from the launching intent. Clicks add conditions locally: the list
 * adapter and the result handler share weightList, and the handler can also remove the last
 * condition. Pressing post writes the conditions into the matching SeniorBean entries and calls
 * submitSeniorData. That method reports back through resultHandler, which closes the screen on
 * success.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.SeniorPriceAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.bean.SeniorBean.WeightBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeniorEditActivity extends BaseAct implements View.OnClickListener {
    private TextView saveView;
    private TextView priceView;
    private LinearLayout priceLayout;
    private LinearLayout editLayout;
    private TextView editPostView;
    private TextView addConditionView;
    private ClearEditText maxEdit;
    private ClearEditText firstPerEdit;
    private ClearEditText firstPriceEdit;
    private ClearEditText secondPerEdit;
    private TextView sendPerView;
    /**
     * Choices for the continued-weight unit. After a condition is saved, the field is reset to
     * "1000", the second entry.
     */
    private String[] sendPerOptions = new String[]{"500", "1000"};
    private ListView conditionList;
    private TextView conditionNumView;
    private TextView minView;
    private SeniorPriceAdapter conditionAdapter;
    private Dialog loadingDialog;
    private Context context;
    private List<SeniorBean> seniorList = new ArrayList<>();
    private List<SeniorBean.WeightBean> weightList = new ArrayList<>();
    private Drawable upIcon;
    private Drawable moreIcon;
    private AlertDialog.Builder dialogBuilder;
    private ContextThemeWrapper themeContext;
    private OptionsPickerView cityPicker;
    /**
     * Region name received at launch. In province mode it decides which entries had conditions
     * before and must now be cleared.
     */
    private String pcaName = "";
    private boolean isChanged = false;
    private String pickedCity = "";
    private String provinceName = "";
    /**
     * Reassigned for each province while parsing, so each province gets a fresh list that is
     * appended to cityLists.
     */
    private ArrayList<ProvinceBean> cityList;
    /**
     * Kept parallel to cityLists: index i of provinceList is the province whose cities are at
     * index i of cityLists. The picker depends on this for its two levels.
     */
    private ArrayList<ProvinceBean> provinceList = new ArrayList<>();
    private ArrayList<List<ProvinceBean>> cityLists = new ArrayList<>();
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity's fields.
     * As a result, handleMessage always runs there and can touch views, even when the message was
     * sent from the network callback.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends a pending request, so the loading dialog is closed first whatever
            // the code is. Codes other than 1 and 3, such as 2 or a raw network code, do nothing
            // more.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    ToastUtils.show(context, "保存成功！");
                    finish();
                    break;
                case 3:
                    // Code 3 drops the last condition. The shared list shrinks by one, so the
                    // condition label and the next lower bound are recomputed. For example, if the
                    // remaining last max is 500, the next min becomes 501. With no conditions
                    // left, the min falls back to 1.
                    weightList.remove(weightList.size() - 1);
                    conditionNumView.setText("条件" + (weightList.size() + 1));
                    conditionAdapter.notifyDataSetChanged();
                    if (weightList.size() > 0) {
                        minView.setText((Integer.parseInt(weightList.get(weightList.size() - 1).getMax()) + 1) + "");
                    } else {
                        minView.setText("1");
                    }
                    break;
            }
        }
    };
    /**
     * Set from the "iscity" extra. In city mode the region row opens a local two-level picker and
     * the post step writes a city entry. Otherwise it opens CityChoiceActivity and writes province
     * entries.
     */
    private boolean isCityMode = false;
    private String lastName = "";
    private String itemId = "";
    private String moduleName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senior_edit_activity);
        context = this;
        initViews();
        String jsonValue;
        StorageUtils storageUtils = new StorageUtils();
        // A copy saved to storage takes priority over the bundled asset. A read error leaves
        // jsonValue null, and the activity then shows a toast and finishes.
        boolean xJsonExists = storageUtils.exists2("zalvenor/province_data.json");
        if (xJsonExists) {
            try {
                jsonValue = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
                jsonValue = null;
            }
        } else {
            jsonValue = AssetUtil.readAssetAsString(this, "province_data.json");
        }

        // Parsing must come before any picker is built, because showCityPicker reads provinceList
        // and cityLists as they are at that moment.
        if (!TextUtils.isEmpty(jsonValue)) {
            parseProvinceData(jsonValue);
        } else {
            ToastUtils.show(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }
    }

    //解析本地省市数据
    public void parseProvinceData(String jsonData) {
        try {
            // The expected shape is an array of provinces, each with name, code and a "city" array
            // whose items carry name, code and an "area" array. getString throws on a missing
            // province name or code, and the catch below then stops parsing at that province.
            JSONArray jsonArray = new JSONArray(jsonData);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceObject = jsonArray.optJSONObject(i);
                String provinceName = provinceObject.getString("name");
                String provinceCode = provinceObject.getString("code");
                ProvinceBean provinceBean = new ProvinceBean(provinceName, provinceCode);
                provinceList.add(provinceBean);

                JSONArray cityArray = provinceObject.optJSONArray("city");
                cityList = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    JSONObject cityObject = cityArray.optJSONObject(j);

                    String cityName = cityObject.optString("name");
                    String cityCode = cityObject.optString("code");

                    ProvinceBean provinceBean1 = new ProvinceBean(cityName, cityCode);
                    cityList.add(provinceBean1);

                    JSONArray areaArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < areaArray.length(); k++) {
                        JSONObject areaObject = areaArray.optJSONObject(k);
                        areaObject.optString("name");
                        areaObject.optString("code");
                    }
                }
                // Appended once per province, after all of its cities, to keep the index alignment
                // with provinceList.
                cityLists.add(cityList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        // Every extra is read before the views are set up, because the labels and the adapter
        // below use them. weightList comes only from the intent, so size() is called on whatever
        // list the caller passed.
        isCityMode = getIntent().getBooleanExtra("iscity", false);
        itemId = getIntent().getStringExtra("id");
        moduleName = getIntent().getStringExtra("module_name");
        seniorList = (List<SeniorBean>) getIntent().getSerializableExtra("seniorlist");
        weightList = (List<WeightBean>) getIntent().getSerializableExtra("weightlist");
        pcaName = getIntent().getStringExtra("name");
        provinceName = getIntent().getStringExtra("proname");
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText(moduleName);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price_pca);
        priceView = (TextView) findViewById(R.id.tv_price_pca);
        priceView.setText(pcaName);
        editPostView = (TextView) findViewById(R.id.tv_edit_post);
        editLayout = (LinearLayout) findViewById(R.id.ll_senior_edit);
        conditionNumView = (TextView) findViewById(R.id.tv_senior_num);
        minView = (TextView) findViewById(R.id.tv_senior_min);
        maxEdit = (ClearEditText) findViewById(R.id.et_senior_max);
        firstPerEdit = (ClearEditText) findViewById(R.id.et_senior_first_per);
        firstPriceEdit = (ClearEditText) findViewById(R.id.et_senior_first_price);
        sendPerView = (TextView) findViewById(R.id.et_senior_send_per);
        secondPerEdit = (ClearEditText) findViewById(R.id.et_senior_second_per);
        conditionList = (ListView) findViewById(R.id.lv_condition);
        saveView = (TextView) findViewById(R.id.tv_save);
        sendPerView.setOnClickListener(this);
        editPostView.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        addConditionView = (TextView) findViewById(R.id.tv_add_condition);
        addConditionView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // The label shows the number of the condition being added next, one more than the saved
        // count. With 2 saved conditions it reads 条件3.
        conditionNumView.setText("条件" + (weightList.size() + 1));
        if (weightList.size() > 0) {
            // The next lower bound continues from the last upper bound. A last max of "1000" gives
            // a min of 1001. Integer.parseInt expects max to be a whole-number string.
            minView.setText((Integer.parseInt(weightList.get(weightList.size() - 1).getMax()) + 1) + "");
        }
        // The adapter gets the same list object and the handler, so adds and removals here show up
        // after notifyDataSetChanged, and the adapter can post code 3.
        conditionAdapter = new SeniorPriceAdapter(context, weightList, resultHandler);
        conditionList.setAdapter(conditionAdapter);
        themeContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
        upIcon = getResources().getDrawable(R.drawable.icon_up);
        // setCompoundDrawables draws a drawable only inside its bounds, so the bounds are fixed
        // here to the drawable's own minimum size.
        upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());
        moreIcon = getResources().getDrawable(R.drawable.icon_more);
        moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.et_senior_send_per:
                // The arrow points up while the options dialog is open. The dismiss listener
                // restores the other icon whether an item was chosen or the dialog was cancelled.
                sendPerView.setCompoundDrawables(null, null, upIcon, null);
                dialogBuilder = new AlertDialog.Builder(themeContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(sendPerOptions, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        sendPerView.setText(sendPerOptions[i]);
                    }
                });
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        sendPerView.setCompoundDrawables(null, null, moreIcon, null);
                    }
                });
                dialogBuilder.create().show();
                break;
            case R.id.ll_price_pca:
                if (isCityMode) {
                    // A new picker is built on each click from the parsed lists, then shown.
                    showCityPicker(v);
                    cityPicker.show();
                } else {
                    Intent choiceIntent = new Intent(this, CityChoiceActivity.class);
                    choiceIntent.putExtra("type", "2");
                    choiceIntent.putExtra("name", priceView.getText().toString());
                    // The current entries go to the choice screen with request code 1. The chosen
                    // name comes back in onActivityResult.
                    choiceIntent.putExtra("list", (Serializable) seniorList);
                    startActivityForResult(choiceIntent, 1);
                }
                break;
            case R.id.tv_add_condition:
                // Switches to add mode: the input form and its save button appear, and post and
                // add are hidden until tv_save stores a condition.
                editLayout.setVisibility(View.VISIBLE);
                saveView.setVisibility(View.VISIBLE);
                editPostView.setVisibility(View.GONE);
                addConditionView.setVisibility(View.GONE);
                break;
            case R.id.tv_edit_post:
                String proString = priceView.getText().toString().trim();
                // In city mode the entry whose province equals provinceName gets a city bean
                // holding the current conditions. Every other entry is replaced by a fresh bean
                // that copies only province, region and weight, so the other fields are not
                // carried over.
                if (isCityMode) {
                    for (int i = 0; i < seniorList.size(); i++) {
                        if (seniorList.get(i).getProvince().equals(provinceName)) {
                            SeniorBean.SeniorCityBean cityBean = new SeniorBean.SeniorCityBean();
                            cityBean.setCityname(proString);
                            cityBean.setWeight(weightList);
                            seniorList.get(i).setCity(cityBean);
                        } else {
                            SeniorBean seniorBean = new SeniorBean();
                            seniorBean.setProvince(seniorList.get(i).getProvince());
                            seniorBean.setRegion(seniorList.get(i).getRegion());
                            seniorBean.setWeight(seniorList.get(i).getWeight());
                            seniorList.set(i, seniorBean);
                        }
                    }
                    submitSeniorData(itemId, moduleName, seniorList);
                } else {
                    // In province mode, posting needs at least one condition. Otherwise the toast
                    // asks for a condition if a region is shown, or for a province if the field is
                    // empty.
                    if (weightList.size() > 0) {
                        String weightStrDesc = "1";
                        for (int j = 0; j < weightList.size(); j++) {
                            // Each pass overwrites the string, so it ends up holding only the last
                            // condition's six fields joined with no separator. For example, min 1,
                            // max 500, first 500/10, second 1000/5 gives "15005001010005".
                            weightStrDesc = weightList.get(j).getMin() + weightList.get(j).getMax() +
                                    weightList.get(j).getFirst().getPer() + weightList.get(j).getFirst().getPrice() +
                                    weightList.get(j).getSecond().getPer() + weightList.get(j).getSecond().getPrice();
                        }
                        for (int k = 0; k < seniorList.size(); k++) {
                            // The match uses contains, so a province counts as selected when its
                            // name appears anywhere in the shown text. Selected provinces get the
                            // conditions and the joined string as region.
                            if (proString.contains(seniorList.get(k).getProvince())) {
                                seniorList.get(k).setIscheck(true);
                                seniorList.get(k).setRegion(weightStrDesc);
                                seniorList.get(k).setWeight(weightList);
                            } else if (pcaName.contains(seniorList.get(k).getProvince())) {
                                List<SeniorBean.WeightBean> weightList1 = new ArrayList<>();
                                seniorList.get(k).setIscheck(true);
                                seniorList.get(k).setRegion("0");
                                seniorList.get(k).setWeight(weightList1);
                            }
                        }
                        submitSeniorData(itemId, moduleName, seniorList);
                    } else {
                        if (!TextUtils.isEmpty(proString)) {
                            ToastUtils.show(context, "请至少添加一个条件！");
                        } else {
                            ToastUtils.show(context, "请选择省份！");
                        }
                    }
                }
                break;
            case R.id.tv_save:
                String minStr = minView.getText().toString().trim();
                String maxStr = maxEdit.getText().toString().trim();
                String firstPerStr = firstPerEdit.getText().toString().trim();
                String firstPriceStr = firstPriceEdit.getText().toString().trim();
                String secondPerStr = sendPerView.getText().toString().trim();
                String secondPriceStr = secondPerEdit.getText().toString().trim();
                // Fields are checked in form order and only the first empty one is reported. The
                // min comes from minView and is not checked here.
                if (TextUtils.isEmpty(maxStr)) {
                    ToastUtils.show(context, "请填写当前条件最大区间值");
                    return;
                } else if (TextUtils.isEmpty(firstPerStr)) {
                    ToastUtils.show(context, "请填写当前条件首重值");
                    return;
                } else if (TextUtils.isEmpty(firstPriceStr)) {
                    ToastUtils.show(context, "请填写当前条件首重价格");
                    return;
                } else if (TextUtils.isEmpty(secondPerStr)) {
                    ToastUtils.show(context, "请填写当前条件续重值");
                    return;
                } else if (TextUtils.isEmpty(secondPriceStr)) {
                    ToastUtils.show(context, "请填写当前条件续重价格");
                    return;
                }
                // The range check compares integers, so both strings must parse. A max equal to
                // the min is accepted, which gives a one-unit range.
                if (Integer.parseInt(maxStr) < Integer.parseInt(minStr)) {
                    ToastUtils.show(context, "最大值不能小于最小值");
                    return;
                }
                WeightBean weightBean = new WeightBean();
                WeightBean.ObBean firstBean = new WeightBean.ObBean();
                firstBean.setPer(firstPerStr);
                firstBean.setPrice(firstPriceStr);
                WeightBean.ObBean secondBean = new WeightBean.ObBean();
                secondBean.setPer(secondPerStr);
                secondBean.setPrice(secondPriceStr);
                weightBean.setMax(maxStr);
                weightBean.setMin(minStr);
                weightBean.setFirst(firstBean);
                weightBean.setSecond(secondBean);
                // Appending to the shared list updates the adapter. The new max then becomes the
                // base for the next min, exactly as in initViews.
                weightList.add(weightBean);
                conditionAdapter.notifyDataSetChanged();
                conditionNumView.setText("条件" + (weightList.size() + 1));
                minView.setText((Integer.parseInt(weightList.get(weightList.size() - 1).getMax()) + 1) + "");
                maxEdit.setText("");
                firstPerEdit.setText("");
                firstPriceEdit.setText("");
                // The form is cleared for the next condition, and the continued-weight unit
                // returns to its default of "1000" rather than being left empty.
                sendPerView.setText("1000");
                secondPerEdit.setText("");
                editLayout.setVisibility(View.GONE);
                saveView.setVisibility(View.GONE);
                editPostView.setVisibility(View.VISIBLE);
                addConditionView.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void submitSeniorData(String itemId, String itemName, List<SeniorBean> seniorPricelist) {
        // The dialog is stored in a field so that resultHandler or the error runnable can dismiss
        // it when the request ends.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String userToken = PreferenceUtils.getString2("token", "");
        final String username = StringUtils.encode(userName);
        Gson gson = new Gson();
        // The full entry list is serialized to JSON with Gson and sent as the price parameter,
        // together with the encoded user name and the saved token.
        final String pricestr = gson.toJson(seniorPricelist);
        ExpressApi.getInstance().editExpressTemplate(username, userToken, itemId, itemName, pricestr, "2", new OkHttpDns.Callback() {
            @Override
            public void execute(final int code, String json, List<Cookie> cookies) {
                // A callback code of -1 means a response body arrived. The body's "code" field is
                // a status and "info" is the message shown to the user. Any other callback code is
                // passed unchanged as the message code, so the handler only closes the dialog.
                if (code == -1) {
                    System.out.println(json);
                    final com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
                    final int status = Integer.parseInt(jsonObject.getString("code"));
                    final String s = jsonObject.getString("info");
                    // A negative status shows the server's info text on the handler's thread and
                    // stops. No message is sent, so the screen stays open for another try.
                    if (status < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(s);
                                ToastUtils.show(context, s);
                            }
                        });
                        return;
                    }
                    Message message = new Message();
                    // Status 0 becomes message 1 (toast and finish), and status 2 becomes message
                    // 2 (dialog closed only). Any other positive status sends nothing, so the
                    // loading dialog stays open.
                    if (status == 0) {
                        message.what = 1;
                        Bundle data = new Bundle();
                        data.putString("res", s);
                        message.setData(data);
                        resultHandler.sendMessage(message);
                    } else if (status == 2) {
                        message.what = 2;
                        resultHandler.sendMessage(message);
                    }
                    return;
                }
                resultHandler.sendEmptyMessage(code);
            }
        },SeniorEditActivity.this);
    }

    private void showCityPicker(View view) {
        // Hiding the keyboard first keeps the soft input from covering the bottom picker.
        hideKeyboard(view.getWindowToken());  //隐藏键盘
        cityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                provinceName = provinceList.get(options1).getPickerViewText();

                // options1 indexes the province and option2 indexes the city within cityLists at
                // the same index. The third level is not set, so options3 is ignored.
                String city = cityLists.get(options1).get(option2).getPickerViewText();

                pickedCity = city;
                // The picked province is kept in provinceName so the post step can find the entry
                // to update. Only the city name is shown.
                priceView.setText(pickedCity);
            }
        }).setCyclic(false, false, false).setSelectOptions(0, 0).setContentTextSize(18).build();
        cityPicker.setPicker(provinceList, cityLists);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, from CityChoiceActivity, is handled. The returned "name" replaces
        // the shown region, which the post step then matches against provinces.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    String name1 = data.getStringExtra("name");
                    lastName = name1;
                    priceView.setText(name1);
                    return;
                default:
                    return;
            }
        }
    }
}
