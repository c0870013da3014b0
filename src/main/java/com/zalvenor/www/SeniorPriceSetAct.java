/*
 * Lets the user build a tiered shipping price template, province by province, and send it to the
 * server. On start it loads the template's province list through ExpressApi. Each province becomes
 * an unchecked SeniorBean, and the screen shows how many are still unset. The user picks
 * provinces, adds weight-range conditions one at a time into weightBeans, then assigns them to the
 * picked provinces. The "other" button gives every remaining province a zero-price default. Once
 * no province is unchecked, the post button asks for a template name and creates or updates the
 * template, with every network result reaching the UI through the shared handler.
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
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.zalvenor.www.adapter.SeniorPriceAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.MyListView;
import com.zalvenor.www.widget.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SeniorPriceSetAct extends BaseAct implements View.OnClickListener {

    /**
     * Set to the activity itself in onCreate, and used for toasts, the adapter and the dialog
     * theme wrapper.
     */
    private Context context;
    private TextView pcaText, conditionNumText, minText, sendPerText, pcaCountText, postButton, saveText, otherText, addConditionText;
    private ClearEditText maxEdit, firstPerEdit, firstPriceEdit, secondPerEdit;
    private LinearLayout editLayout, bottomLayout;
    private MyListView conditionListView;
    /**
     * One entry per province returned by the server. A province counts as done once isIscheck is
     * true, and uncheckedCount is derived from this flag.
     */
    private List<SeniorBean> seniorBeans = new ArrayList<>();
    /**
     * Conditions being edited for the current province pick. The adapter shows this same list, so
     * every change to it is followed by notifyDataSetChanged.
     */
    private List<SeniorBean.WeightBean> weightBeans = new ArrayList<>();
    /**
     * Replaced by each request, and dismissed by the handler on whatever message arrives.
     */
    private Dialog loadingDialog = null;
    /**
     * Comes from the "id" extra. When it is empty the screen creates a new template; otherwise it
     * updates the template with this id.
     */
    private String moduleId = "";
    private SeniorPriceAdapter weightAdapter;
    private Drawable upDrawable, moreDrawable;
    private AlertDialog.Builder dialogBuilder;
    private ContextThemeWrapper dialogContext;
    private OptionsPickerView pickerView;
    private ArrayList<ProvinceBean> allProvinces = new ArrayList<ProvinceBean>();
    private ArrayList<List<ProvinceBean>> provinceGroups = new ArrayList<List<ProvinceBean>>();
    private ArrayList<ProvinceBean> selectedProvinces;
    /**
     * A Handler built without a looper binds to the thread constructing the activity, which is the
     * main thread. Network callbacks therefore route their results through it before touching
     * views. It is also passed to the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Dismissed before the switch so that every reply closes the spinner, including what
            // values that have no case such as 2.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 0:
                    // For what 0, "res" holds the server's info field, which is parsed as a JSON
                    // array with one object per province.
                    Bundle b =  msg.getData();
                    String info = b.getString("res");
                    JSONArray array = JSON.parseArray(info);
                    SeniorBean bean;
                    // Cleared before refilling so that a second load does not duplicate provinces.
                    seniorBeans.clear();
                    for (int i = 0; i < array.size(); i++) {
                        bean = parseSeniorBean(array.getJSONObject(i));
                        seniorBeans.add(bean);
                    }
                    updateUncheckedCount();
                    break;
                case 1:
                    // What 1 follows a successful add or update. It sets MainActivity's static
                    // flag and closes the screen.
                    ToastUtils.show(context, "保存成功");
                    MainActivity.isInForeground = true;
                    finish();
                    break;
                // Removes the newest condition. Because the list's last index is read, at least
                // one condition must exist. The next condition's minimum becomes the remaining
                // last max plus one. For example, with ranges 1–5 and 6–10, removing 6–10 shows
                // "条件2" and a minimum of 6. With no conditions left, the minimum returns to 1.
                case 3:
                    // drop the last condition
                    weightBeans.remove(weightBeans.size() - 1);
                    conditionNumText.setText("条件" + (weightBeans.size() + 1));
                    weightAdapter.notifyDataSetChanged();
                    if (weightBeans.size() > 0) {
                        minText.setText((Integer.parseInt(weightBeans.get(weightBeans.size() - 1).getMax())  + 1) + "");
                    } else {
                        minText.setText("1");
                    }
                    break;
            }
        }

    };

    /**
     * Only "province" is read from the object. The bean starts unchecked with an empty region, and
     * its weight list is weightBeans itself rather than a copy. Until tv_post or tv_other gives a
     * province its own list, that province therefore mirrors whatever conditions are being edited.
     */
    private SeniorBean parseSeniorBean(JSONObject object) {
        SeniorBean bean = new SeniorBean();
        bean.setProvince(object.getString("province"));
        bean.setRegion("");
        bean.setIscheck(false);
        bean.setWeight(weightBeans);
        return bean;
    }

    private boolean isCityMode = true;
    /**
     * In create mode these name one city and its province. On save, that province gets a city bean
     * carrying seniorWeightList.
     */
    private String cityName = "";
    private String provinceName = "";

    /**
     * Read from the "seniorlist" extra. getSerializableExtra returns null when the extra is
     * absent.
     */
    private List<SeniorBean.WeightBean> seniorWeightList;
    public static Map<String, List<SeniorBean.WeightBean>> provinceWeights = new HashMap<>();
    /**
     * Sent only with addTemplate, not with updateTemplate.
     */
    private String source = "";
    private boolean isEdited = false;
    /**
     * Prefills the naming popup. It is replaced by the "module_name" extra when editing.
     */
    private String moduleName = "默认模板";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senior_set_activity);
        context = this;
        seniorWeightList = (List<SeniorBean.WeightBean>) getIntent().getSerializableExtra("seniorlist");
        source = getIntent().getStringExtra("source");
        moduleId = getIntent().getStringExtra("id");
        // An empty id selects create mode, which reads the city and province extras. Otherwise
        // edit mode reads the template name.
        if (android.text.TextUtils.isEmpty(moduleId)) {
            cityName = getIntent().getStringExtra("cityname");
            provinceName = getIntent().getStringExtra("prvoicename");
            isCityMode = true;
        } else {
            moduleName = getIntent().getStringExtra("module_name");
            isCityMode = false;
        }

        initViews();
        // Called with moduleId even when it is empty, so the province list is fetched in both
        // modes.
        loadPriceSet(moduleId);
    }

    /**
     * Shows a loading dialog and requests the template's province list. The reply is turned into a
     * handler message: what 0 fills seniorBeans, and a negative server code shows the server's
     * info text.
     */
    private void loadPriceSet(String id) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name = PreferenceUtils.getString2("username", "");
        String credential = PreferenceUtils.getString2("token", "");
        // Only the username is passed through StringUtils.encode; the token is sent as stored.
        name = StringUtils.encode(name);
        ExpressApi.getInstance().getTemplateInfo(name, credential, id, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String result, List<Cookie> cookies) {
                // A callback code of -1 is the branch that parses a response body. Any other code
                // is forwarded as the message what, so 0, 1 or 3 would run those handler cases.
                if(-1 == code){
                    System.out.println(result);
                    JSONObject j =  JSON.parseObject(result);
                    // The server's "code" is a string. Integer.parseInt throws
                    // NumberFormatException if it is absent or not numeric.
                    final int parseInt = Integer.parseInt(j.getString("code"));
                    final String info = j.getString("info");
                    // Negative codes bypass handleMessage, so this runnable dismisses the dialog
                    // itself before showing the info text.
                    if (parseInt < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        android.os.Message msg = new android.os.Message();
                        // Code 0 carries info to case 0. Code 2 sends what 2, which only dismisses
                        // the dialog. Other non-negative codes send no message.
                        if (parseInt == 0) {
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (parseInt == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * Binds the views and listeners, connects the condition list to weightBeans, and prepares the
     * arrow icons for the continuation-weight picker.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        pcaText = (TextView) findViewById(R.id.tv_price_pca);
        conditionListView = (MyListView) findViewById(R.id.lv_condition);
        addConditionText = (TextView) findViewById(R.id.tv_add_condition);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_price_bottom);
        conditionNumText = (TextView) findViewById(R.id.tv_senior_num);
        minText = (TextView) findViewById(R.id.tv_senior_min);
        maxEdit = (ClearEditText) findViewById(R.id.et_senior_max);
        firstPerEdit = (ClearEditText) findViewById(R.id.et_senior_first_per);
        firstPriceEdit = (ClearEditText) findViewById(R.id.et_senior_first_price);
        sendPerText = (TextView) findViewById(R.id.et_senior_send_per);
        otherText = (TextView) findViewById(R.id.tv_other);
        secondPerEdit = (ClearEditText) findViewById(R.id.et_senior_second_per);
        editLayout = (LinearLayout) findViewById(R.id.ll_senior_edit);
        pcaCountText = (TextView) findViewById(R.id.tv_pca_count);
        postButton = (TextView) findViewById(R.id.tv_post);
        saveText = (TextView) findViewById(R.id.tv_save);

        sendPerText.setOnClickListener(this);
        addConditionText.setOnClickListener(this);
        otherText.setOnClickListener(this);
        findViewById(R.id.ll_price_pca).setOnClickListener(this);
        postButton.setOnClickListener(this);
        saveText.setOnClickListener(this);

        // The adapter receives the live weightBeans list and the handler, so anything it posts
        // lands in handleMessage.
        weightAdapter = new SeniorPriceAdapter(context, weightBeans, handler);
        conditionListView.setAdapter(weightAdapter);

        // Wraps the context in SaleMessageDialog so the picker AlertDialog uses that style.
        dialogContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);

        // setCompoundDrawables draws a drawable at its own bounds, so bounds are set once here.
        // Without them the arrow icons would have zero size.
        upDrawable = getResources().getDrawable(R.drawable.icon_up);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        moreDrawable = getResources().getDrawable(R.drawable.icon_more);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headimg:
                finish();
                break;

            case R.id.tv_post:
                // A count of zero means every province has conditions, so the button opens the
                // naming popup instead of applying conditions.
                if (uncheckedCount == 0) {
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.moudl_name_windows, null);
                    PopupUtils.show(SeniorPriceSetAct.this, dialogView);
                    // Prefilled with moduleName: the "module_name" extra when editing, or "默认模板"
                    // when creating.
                    final EditText nameEdit = (EditText) dialogView.findViewById(R.id.et_mould_name);
                    nameEdit.setText(moduleName);
                    dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(dialogView);
                        }
                    });
                    dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String templateName = nameEdit.getText().toString().trim();
                            // Provinces are matched by exact equality with provinceName. Each
                            // match gets a city bean holding cityName and the seniorWeightList
                            // passed in by the caller.
                            for (int i = 0; i < seniorBeans.size(); i++) {
                                if (seniorBeans.get(i).getProvince().equals(provinceName)) {
                                    SeniorBean.SeniorCityBean cityBean = new SeniorBean.SeniorCityBean();
                                    cityBean.setCityname(cityName);
                                    cityBean.setWeight(seniorWeightList);
                                    seniorBeans.get(i).setCity(cityBean);
                                }

                            }
                            // The same empty-moduleId test as onCreate decides between creating
                            // and updating.
                            if (TextUtils.isEmpty(moduleId)) {
                                saveSeniorPrices(templateName, seniorBeans);
                            } else {
                                updateSeniorPrices(moduleId, templateName, seniorBeans);
                            }
                        }
                    });
                } else {
                    // region is the text returned by CityChoiceActivity, and it may name several
                    // provinces.
                    String region = pcaText.getText().toString().trim();
                    List<SeniorBean.WeightBean> weights = new ArrayList<>();
                    if (weightBeans.size() > 0) {
                        // Copied into a new list so that clearing weightBeans below does not empty
                        // the provinces' weights. The copy still holds the same WeightBean
                        // objects.
                        weights.addAll(weightBeans);
                        String bz = "1";
                        // Each pass overwrites bz, so it ends as the plain string concatenation of
                        // the last condition's six fields. For example, min 1, max 5, first
                        // 1000/10 and second 1000/5 give "1510001010005".
                        for (int j = 0; j < weights.size(); j++) {
                            bz = weights.get(j).getMin() + weights.get(j).getMax() + weights.get(j).getFirst().getPer()
                                    + weights.get(j).getFirst().getPrice() + weights.get(j).getSecond().getPer()
                                    + weights.get(j).getSecond().getPrice();
                        }
                        for (int i = 0; i < seniorBeans.size(); i++) {
                            // A substring match: any province whose name occurs anywhere in the
                            // region text is marked done and given the copied conditions.
                            if (region.contains(seniorBeans.get(i).getProvince())) {
                                seniorBeans.get(i).setIscheck(true);
                                seniorBeans.get(i).setRegion(bz);
                                seniorBeans.get(i).setWeight(weights);
                            }
                        }
                        updateUncheckedCount();

                        // Resets the editor to a fresh first condition: minimum 1, continuation
                        // weight 1000, and the editor shown.
                        weightBeans.clear();
                        weightAdapter.notifyDataSetChanged();
                        pcaText.setText("");
                        conditionNumText.setText("条件1");
                        maxEdit.setText("");
                        minText.setText("1");
                        firstPerEdit.setText("");
                        firstPriceEdit.setText("");
                        sendPerText.setText("1000");
                        sendPerText.setClickable(true);
                        secondPerEdit.setText("");
                        editLayout.setVisibility(View.VISIBLE);

                        // The label is recomputed after the recount, so assigning the last
                        // unchecked province turns the button into the save action.
                        if (uncheckedCount == 0) {
                            postButton.setText("保存");
                        } else {
                            postButton.setText("继续设置其他地区");
                        }
                    } else {
                        // With no conditions, the message depends on whether a province was picked
                        // yet.
                        if (TextUtils.isEmpty(region)) {
                            ToastUtils.show(context, "请选择省份！");
                        } else {
                            ToastUtils.show(context, "请至少添加一个条件！");
                        }
                    }
                }
                break;

            case R.id.ll_price_pca:
                // Request code 1 is what onActivityResult looks for to fill pcaText.
                Intent intent = new Intent(this, CityChoiceActivity.class);
                intent.putExtra("type", "2");
                String pcaStr;
                List<SeniorBean> uncheckedSeniorList = new ArrayList<>();
                pcaStr = pcaText.getText().toString();
                // When a pick already exists, its text and the full province list are passed.
                // Otherwise only provinces still unchecked are passed, with an empty name.
                if (pcaStr.length() > 0) {
                    intent.putExtra("name", pcaStr);
                    intent.putExtra("list", (Serializable) seniorBeans);
                } else {
                    for (int i = 0; i < seniorBeans.size(); i++) {
                        if (!seniorBeans.get(i).isIscheck()) {
                            uncheckedSeniorList.add(seniorBeans.get(i));
                        }
                    }
                    intent.putExtra("name", "");
                    intent.putExtra("list", (Serializable) uncheckedSeniorList);
                }
                startActivityForResult(intent, 1);
                break;

            case R.id.et_senior_send_per:
                // Shows the up arrow while the picker is open. The dismiss listener restores the
                // "more" arrow however the dialog closes.
                sendPerText.setCompoundDrawables(null, null, upDrawable, null);
                dialogBuilder = new AlertDialog.Builder(dialogContext);
                dialogBuilder.setTitle("");
                // The chosen entry from priceOptions becomes the continuation weight text.
                dialogBuilder.setItems(priceOptions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        sendPerText.setText(priceOptions[which]);
                    }
                });
                dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        sendPerText.setCompoundDrawables(null, null, moreDrawable, null);
                    }
                });
                dialogBuilder.create().show();
                break;

            case R.id.tv_save:
                // Validates the editor, then appends one condition to weightBeans and sets the
                // next condition's minimum.
                String minStr = minText.getText().toString().trim();
                String maxStr = maxEdit.getText().toString().trim();
                String firstWeightStr = firstPerEdit.getText().toString().trim();
                String firstPriceStr = firstPriceEdit.getText().toString().trim();
                String sendPriceStr = sendPerText.getText().toString().trim();
                // sendPriceStr holds the continuation weight chosen in the picker, and
                // sendWeightStr holds the continuation price. The setters below use them in that
                // sense.
                String sendWeightStr = secondPerEdit.getText().toString().trim();
                String provinceStr = pcaText.getText().toString().trim();
                // Fields are checked in order, and only the first empty one is reported.
                if ("".equals(maxStr)) {
                    ToastUtils.show(context, "请填写当前条件最大区间值");
                } else if ("".equals(firstWeightStr)) {
                    ToastUtils.show(context, "请填写当前条件首重值");
                } else if ("".equals(firstPriceStr)) {
                    ToastUtils.show(context, "请填写当前条件首重价格");
                } else if ("".equals(sendPriceStr)) {
                    ToastUtils.show(context, "请填写当前条件续重值");
                } else if ("".equals(sendWeightStr)) {
                    ToastUtils.show(context, "请填写当前条件续重价格");
                } else {
                    // minText is only ever set by this class to a number, while maxEdit holds
                    // whatever was typed. parseInt throws on non-numeric text.
                    int maxInt = Integer.parseInt(maxStr);
                    int minInt = Integer.parseInt(minStr);
                    // Equal min and max pass, so a single-value range is accepted.
                    if (maxInt < minInt) {
                        ToastUtils.show(context, "最大值不能小于最小值");
                    } else if (TextUtils.isEmpty(provinceStr) || provinceStr.equals("选择")) {
                        ToastUtils.show(context, "请先选择省份！");
                    } else {
                        SeniorBean.WeightBean bean = new SeniorBean.WeightBean();
                        SeniorBean.WeightBean.ObBean firstBean = new SeniorBean.WeightBean.ObBean();
                        firstBean.setPer(firstWeightStr);
                        firstBean.setPrice(firstPriceStr);
                        SeniorBean.WeightBean.ObBean sendBean = new SeniorBean.WeightBean.ObBean();
                        sendBean.setPer(sendPriceStr);
                        sendBean.setPrice(sendWeightStr);
                        bean.setMax(maxStr);
                        bean.setMin(minStr);
                        bean.setFirst(firstBean);
                        bean.setSecond(sendBean);
                        weightBeans.add(bean);
                        weightAdapter.notifyDataSetChanged();
                        conditionNumText.setText("条件" + (weightBeans.size() + 1));
                        // The next minimum is the new max plus one. For example, after a range
                        // ending at 5, the editor shows "条件2" with minimum 6.
                        minText.setText((Integer.parseInt(weightBeans.get(weightBeans.size() - 1).getMax()) + 1) + "");
                        maxEdit.setText("");
                        firstPerEdit.setText("");
                        firstPriceEdit.setText("");
                        sendPerText.setText("1000");
                        sendPerText.setClickable(true);
                        secondPerEdit.setText("");
                        // Hides the editor and shows the bottom bar with "add condition" until the
                        // user asks for another.
                        editLayout.setVisibility(View.GONE);
                        saveText.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                        addConditionText.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.tv_add_condition:
                // Reverses the visibility set after saving a condition, reopening the editor.
                editLayout.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                addConditionText.setVisibility(View.GONE);
                break;

            case R.id.tv_other:
                // Builds one default condition: min 1, max 0, first weight and price 0,
                // continuation weight 500 at price 0. Every unchecked province receives this same
                // list object, with region "0".
                List<SeniorBean.WeightBean> weights = new ArrayList<>();
                SeniorBean.WeightBean weightBean = new SeniorBean.WeightBean();
                SeniorBean.WeightBean.ObBean first = new SeniorBean.WeightBean.ObBean();
                first.setPer("0");
                first.setPrice("0");
                SeniorBean.WeightBean.ObBean second = new SeniorBean.WeightBean.ObBean();
                second.setPer("500");
                second.setPrice("0");
                weightBean.setMax("0");
                weightBean.setMin("1");
                weightBean.setFirst(first);
                weightBean.setSecond(second);
                weights.add(weightBean);
                for (int i = 0; i < seniorBeans.size(); i++) {
                    if (!seniorBeans.get(i).isIscheck()) {
                        seniorBeans.get(i).setIscheck(true);
                        seniorBeans.get(i).setRegion("0");
                        seniorBeans.get(i).setWeight(weights);
                    }
                }
                updateUncheckedCount();
                if (uncheckedCount == 0) {
                    postButton.setText("保存");
                } else {
                    postButton.setText("继续设置其他地区");
                }
                break;

        }
    }

    /**
     * The only continuation-weight choices offered by the picker.
     */
    private String[] priceOptions = {"500", "1000"};
    /**
     * A cached count refreshed only by updateUncheckedCount. It is 0 before the province list has
     * loaded.
     */
    private int uncheckedCount = 0;
    /**
     * Counts provinces still lacking conditions and shows the number. tv_post reads the result to
     * choose between applying and saving.
     */
    private void updateUncheckedCount() {
        uncheckedCount = 0;
        for (int i = 0; i < seniorBeans.size(); i++) {
            if (!seniorBeans.get(i).isIscheck()) {
                uncheckedCount++;
            }
        }
        pcaCountText.setText(uncheckedCount + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) return;
        switch (requestCode) {
            case 1:
                pcaText.setText(data.getStringExtra("name"));
                break;

        }
    }

    /**
     * Serializes the whole province list with Gson and sends it to addTemplate with type "2" and
     * the source extra. Server code 0 becomes what 1, which toasts and finishes the screen.
     */
    private void saveSeniorPrices(String nickName, List<SeniorBean> seniors) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name = PreferenceUtils.getString2("username", "");
        String credential = PreferenceUtils.getString2("token", "");
        name = StringUtils.encode(name);
        Gson gson = new Gson();
        // Gson writes SeniorBean's fields as JSON keys, including region, ischeck and any attached
        // city bean.
        String weightFilterStr = gson.toJson(seniors);
        ExpressApi.getInstance().addTemplate(name, credential, nickName, weightFilterStr, "2", source, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String result, List<Cookie> cookies) {
                if(-1 == code){
                    System.out.println(result);
                    JSONObject j =  JSON.parseObject(result);
                    final int parseInt = Integer.parseInt(j.getString("code"));
                    final String info = j.getString("info");
                    if (parseInt < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        android.os.Message msg = new android.os.Message();
                        if (parseInt == 0) {
                            // Success is mapped to what 1 rather than 0, so the handler finishes
                            // the screen instead of reparsing provinces.
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (parseInt == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * Same flow as saveSeniorPrices but for an existing template. It calls updateTemplate with
     * moduleId and does not send source.
     */
    private void updateSeniorPrices( String id, String nickName, List<SeniorBean> seniors) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name = PreferenceUtils.getString2("username", "");
        String credential = PreferenceUtils.getString2("token", "");
        name = StringUtils.encode(name);
        Gson gson = new Gson();
        String weightFilterStr = gson.toJson(seniors);
        ExpressApi.getInstance().updateTemplate(name, credential, id, nickName, weightFilterStr, "2", new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String result, List<Cookie> cookies) {
                if(-1 == code){
                    System.out.println(result);
                    JSONObject j =  JSON.parseObject(result);
                    final int parseInt = Integer.parseInt(j.getString("code"));
                    final String info = j.getString("info");
                    if (parseInt < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        android.os.Message msg = new android.os.Message();
                        if (parseInt == 0) {
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (parseInt == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

}
