/*
 * Lets the user build or edit a shipping price table that gives groups of provinces a first-weight
 * and an extra-weight price, plus one same-city price. onCreate reads the intent: with no id it
 * starts a new table seeded with the city price passed in, otherwise it edits an existing
 * template, and either way loadMouldList fetches the province rows that handler case 0 parses into
 * mouldList. refresh groups the checked rows by their "first-second" tag into map and tag_list,
 * which MouldAdapter draws as one row per price group, and counts the unpriced provinces in
 * no_check_count. onClick drives the steps of picking provinces, entering prices, marking the rest
 * as not delivered, and finally naming and saving. The server calls report back as handler
 * messages.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MouldEditBean;
import com.zalvenor.www.bean.ProvinceBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.RequestCallbacks.Callback;
import com.zalvenor.www.util.AssetUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;

public class PriceSetActivity extends BaseAct implements OnClickListener {

    /**
     * Created in initView and refreshed by refresh; it reads only map and tag_list.
     */
    private MouldAdapter adapter;
    private Context context;
    /**
     * One entry per province from the server. ischeck marks a province that already has a price in
     * this table, so unchecked entries are still to be set.
     */
    private List<MouldEditBean> mouldList = new ArrayList<>();
    /**
     * Same-city price entries. onCreate seeds one entry for a new table, parseMould replaces them
     * from the province row carrying city_price, and both save paths attach this list to the
     * province named by prvoiceName.
     */
    private List<MouldEditBean.CityBean> cityPriceList = new ArrayList<>();
    /**
     * Rebuilt by refresh: checked provinces keyed by their tag, so provinces with equal first and
     * second prices share one list row.
     */
    private Map<String, List<MouldEditBean>> map = new HashMap<>();
    /**
     * Tags of map in first-seen order; the adapter reaches map through this list because a HashMap
     * has no positional order.
     */
    private List<String> tag_list = new ArrayList<>();
    /**
     * Replaced by each request method. The handler dismisses it on every message, and
     * loadMouldList in onCreate creates it before any message can arrive.
     */
    private Dialog loadingDialog = null;
    /**
     * Template id from the intent. An empty or null id means a new table, and that choice later
     * picks saveNewMould over saveEditedMould.
     */
    private String id = "";

    /**
     * Province level of the city picker, filled by parseProvinceData.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    /**
     * Cities per province, index-aligned with options1Items, so options2Items.get(i) lists the
     * cities of options1Items.get(i).
     */
    private ArrayList<List<ProvinceBean>> options2Items = new ArrayList<>();
    /**
     * Receives messages from the request callbacks and from the list rows' change links: 0 loads
     * rows, 1 reports a save and closes, 2 reopens a price group for editing, and 6 reports a
     * deletion and closes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so a message whose what has no case still closes the
            // spinner.
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // The reply's info field, passed through the bundle, is a JSON array with one
                    // object per province.
                    String result = msg.getData().getString("res");
                    JSONArray characters = JSON.parseArray(result);
                    // Cleared first so a repeated load does not duplicate provinces.
                    mouldList.clear();
                    for(int i = 0; i < characters.size(); i++){
                        JSONObject character = characters.getJSONObject(i);
                         MouldEditBean mouldBean= parseMould(character);
                        mouldList.add(mouldBean);
                    }

                    // In edit mode the same-city row comes from the reply, so the header is only
                    // added here, once cityPriceList has been filled. The adapter is set again
                    // after addHeaderView so the list includes the header.
                    if (!isNew && cityPriceList.size() > 0) {
                        headNameView.setText(cityPriceList.get(0).getCity() + "(同城)");
                        headPriceView.setText("首重" + cityPriceList.get(0).getFirst() + "元，续重" + cityPriceList.get(0).getSecond() + "元");
                        listView.addHeaderView(headView);
                        listView.setAdapter(adapter);
                    }
                    // Groups the freshly loaded rows and updates the unpriced count.
                    refresh();

                    break;
                case 1:
                    ToastUtils.show(context, "保存成功");
                    MainActivity.isInForeground = true;
                    finish();
                    break;
                case 2:
                    // Case 2 also arrives from the request callbacks with no bundle data. There
                    // names is null, and the message does nothing beyond the dismiss above.
                    final String names = msg.getData().getString("name");
                    if (names == null) {
                        break;
                    }
                    // Sent by a group row's change link. names is that row's comma-joined province
                    // list, for example "A,B,". Every province whose name occurs in it is
                    // unchecked, so refresh drops the group and those provinces count as unset
                    // again, while the location field shows them for repricing.
                    editingCity = false;
                    deleteButton.setVisibility(View.GONE);
                    llEditPrice.setVisibility(View.VISIBLE);
                    llPricePost.setVisibility(View.VISIBLE);
                    tvPricePca.setText(names);
                    for (int i = 0; i < mouldList.size(); i++) {
                        if (names.contains(mouldList.get(i).getProvince())){
                            mouldList.get(i).setIscheck(false);
                        }
                    }
                    refresh();
                    break;
                case 6:
                    ToastUtils.show(context, "删除成功！");
                    finish();
                    break;
            }
        }
    };

    private ListView listView;
    private TextView headNumView;
    private TextView headNameView;
    private TextView headPriceView;
    private TextView headChangeView;
    private TextView tvPricePca;
    private ClearEditText etFirst, etSecond;
    private TextView tvNum;
    private TextView tvPost, tvOther;
    private LinearLayout llPricePost;
    private View headView;
    private Button deleteButton;
    private ImageView editImageView;
    private LinearLayout llEditPrice;
    private TextView headName;
    /**
     * Number of unchecked provinces, recomputed by refresh. When it reaches zero, tv_post switches
     * from applying prices to the final save.
     */
    private int no_check_count = 0;
    /**
     * True while the same-city price is being changed. In that state the location field opens the
     * city picker instead of the province chooser, and tv_post writes the entered prices into
     * cityPriceList.
     */
    private boolean editingCity = false;
    private String type = "";
    /**
     * Decides whether loaded rows start unchecked (new table) or checked (existing prices shown),
     * and whether the row numbering leaves room for a same-city header.
     */
    private boolean isNew = true;
    private String mouldName = "默认模板";
    private String cityName = "";
    /**
     * Province that owns the same-city prices. At save time only the mouldList row with this
     * province gets cityPriceList attached.
     */
    private String prvoiceName = "";
    private String cityFirst = "";
    private String citySecond = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.price_set_layout);
        context = this;
        // "source" is forwarded unchanged as the type argument of saveNewMould.
        id = getIntent().getStringExtra("id");
        type = getIntent().getStringExtra("source");

        // Without an id, the same-city price comes from the launching screen's extras and becomes
        // the only cityPriceList entry.
        if (TextUtils.isEmpty(id)) {
            isNew = true;
            cityName = getIntent().getStringExtra("cityname");
            prvoiceName = getIntent().getStringExtra("prvoicename");
            cityFirst = getIntent().getStringExtra("cityfirst");
            citySecond = getIntent().getStringExtra("citysecond");

            MouldEditBean.CityBean city_bean = new MouldEditBean.CityBean();
            city_bean.setCity(cityName);
            city_bean.setFirst(cityFirst);
            city_bean.setSecond(citySecond);
            cityPriceList.add(city_bean);
        } else {
            mouldName = getIntent().getStringExtra("module_name");
            isNew = false;
        }
        // The reply reaches the handler asynchronously, after initView has assigned the views that
        // case 0 touches.
        loadMouldList(id);
        initView();
    }

    private void initView() {
        View head_img = findViewById(R.id.headimg);
        head_img.setOnClickListener(this);
        deleteButton = (Button) findViewById(R.id.headbutton);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(this);

        headName = (TextView) findViewById(R.id.tv_price_name);
        editImageView = (ImageView) findViewById(R.id.tv_edit_name);
        editImageView.setOnClickListener(this);
        llEditPrice = (LinearLayout) findViewById(R.id.ll_edit);

        findViewById(R.id.ll_price_pca).setOnClickListener(this);
        LayoutInflater mInflater = LayoutInflater.from(this);
        // The same-city row reuses the list item layout as a ListView header. It therefore sits
        // above the grouped province rows, and its change link (tv_change) is handled in onClick.
        headView = mInflater.inflate(R.layout.price_item_layout, null);
        headNumView = (TextView) headView.findViewById(R.id.tv_num);
        headNameView = (TextView) headView.findViewById(R.id.tv_name);
        headPriceView = (TextView) headView.findViewById(R.id.tv_price);
        headChangeView = (TextView) headView.findViewById(R.id.tv_change);


        tvPricePca = (TextView) findViewById(R.id.tv_price_pca);
        etFirst = (ClearEditText) findViewById(R.id.et_price_first);
        etSecond = (ClearEditText) findViewById(R.id.et_price_second);
        tvNum = (TextView) findViewById(R.id.tv_pca_count);
        listView = (ListView) findViewById(R.id.lv_price_list);

        tvPost = (TextView) findViewById(R.id.tv_post);
        tvOther = (TextView) findViewById(R.id.tv_other);
        tvPost.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        llPricePost =  findViewById(R.id.ll_price_bottom);
        headChangeView.setOnClickListener(this);
        // Only a new table has cityName at this point. An edited table adds the header in handler
        // case 0 once the reply supplies it.
        if (!TextUtils.isEmpty(cityName)) {
            headNameView.setText(cityName + "(同城)");
            headPriceView.setText("首重" + cityFirst + "元，续重" + citySecond + "元");
            listView.addHeaderView(headView);
        }

        adapter = new MouldAdapter();
        listView.setAdapter(adapter);
        // Editing starts read-only: the price inputs and bottom bar stay hidden until a change
        // link shows them.
        if (isNew == false) {
            TextView headtext = (TextView) findViewById(R.id.headtext);
            headtext.setText("价格表编辑");
            deleteButton.setVisibility(View.VISIBLE);
            headName.setText(mouldName);
            editImageView.setVisibility(View.VISIBLE);
            llEditPrice.setVisibility(View.GONE);
            llPricePost.setVisibility(View.GONE);
        } else {
            TextView headtext = (TextView) findViewById(R.id.headtext);
            headtext.setText("价格表设置");
            editImageView.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            llEditPrice.setVisibility(View.VISIBLE);
            llPricePost.setVisibility(View.VISIBLE);
        }
        // Province data comes from the file in storage when it exists, otherwise from the bundled
        // asset. If both give nothing, the activity closes with a toast, because the city picker
        // is built from this data.
        String s = "";
        StorageUtils manager = new StorageUtils();
        if (manager.exists2("zalvenor/province_data.json")) {
            try {
                s = StorageUtils.readText("zalvenor/province_data.json");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            s = AssetUtil.readAssetAsString(this, "province_data.json");

        }

        if (!TextUtils.isEmpty(s)) {
            //获取所有省份数据
            parseProvinceData(s);
        } else {
            ToastUtils.show(context, "无法读取本地数据，请检查应用权限！");
            finish();
        }
    }

    /**
     * Rebuilds the grouping from mouldList. Checked provinces go into map under their tag, each
     * new tag is appended to tag_list, and unchecked provinces are counted. For example, checked
     * tags "10-5", "8-4", "10-5" give two rows, the first listing two provinces. It must run after
     * any change to ischeck or a tag, since the adapter reads nothing else.
     */
    private void refresh() {
        map.clear();
        no_check_count = 0;
        tag_list.clear();
        for (MouldEditBean mouldBean : mouldList) {
            if (mouldBean.isIscheck()) {
                List<MouldEditBean> mouldBean_list = map.get(mouldBean.getTag());
                if (mouldBean_list == null) {
                    List<MouldEditBean> new_list = new ArrayList<>();
                    new_list.add(mouldBean);
                    map.put(mouldBean.getTag(), new_list);
                    tag_list.add(mouldBean.getTag());
                } else {
                    mouldBean_list.add(mouldBean);
                }
            } else {
                no_check_count++;
            }
        }
        // Shows how many provinces still lack a price.
        tvNum.setText("" + no_check_count);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds a row from one province object. The tag joins the two prices with a dash, so first 12
     * and second 6 give "12-6", and equal prices group together. A row with city_price also sets
     * prvoiceName and replaces cityPriceList, and the bean keeps a reference to that shared list.
     */
    private MouldEditBean parseMould(JSONObject htmlJson) {
        MouldEditBean mouldBean = new MouldEditBean();
        mouldBean.setProvince(htmlJson.getString("province"));
        mouldBean.setFirst(htmlJson.getString("first"));
        mouldBean.setSecond(htmlJson.getString("second"));
        mouldBean.setTag(htmlJson.getString("first") + "-" + htmlJson.getString("second"));

        if (htmlJson.containsKey("city_price")) {
            prvoiceName = htmlJson.getString("province");
            final JSONArray city_prices = JSON.parseArray(htmlJson.getString("city_price"));
            cityPriceList.clear();
            for (int i = 0 ; i < city_prices.size(); i ++){
                JSONObject city_price = city_prices.getJSONObject(i);
                 MouldEditBean.CityBean cityBean = parseCityPrice(city_price);
                cityPriceList.add(cityBean);
            }
            mouldBean.setCity_price(cityPriceList);
        }
        // New tables start with every province unchecked so each must be priced. Edited tables
        // start with all checked, so the stored groups show at once.
        if (isNew) {
            mouldBean.setIscheck(false);
        } else {
            mouldBean.setIscheck(true);
        }
        return mouldBean;
    }

    /**
     * Also overwrites cityName, so after loading it holds the last city in the array. The
     * same-city editing and save steps then use that name.
     */
    private MouldEditBean.CityBean parseCityPrice(JSONObject jsonObject) {
        MouldEditBean.CityBean city_bean = new MouldEditBean.CityBean();
        cityName = jsonObject.getString("city");
        city_bean.setCity(jsonObject.getString("city"));
        city_bean.setFirst(jsonObject.getString("first"));
        city_bean.setSecond(jsonObject.getString("second"));
        return city_bean;
    }

    /**
     * Shows one row per price group, in tag_list order. The count is the number of distinct tags
     * in map.
     */
    private class MouldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return map.size();
        }

        @Override
        public Object getItem(int position) {
            return map.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.price_item_layout, null);
                holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.changeView = (TextView) convertView.findViewById(R.id.tv_change);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // refresh builds tag_list and map together, so every position maps to a group holding
            // at least one province.
            final List<MouldEditBean> mouldBeanList = map.get(tag_list.get(position));

            // In edit mode with a same-city entry, the header takes number 1, so position 0 shows
            // "2."; otherwise position 0 shows "1.".
            if (isNew == false && cityPriceList.size() > 0) {
                holder.numView.setText(position + 2 + ".");
            } else {
                holder.numView.setText(position + 1 + ".");
            }
            // Names are joined with a trailing comma, e.g. "A,B,", and the same string goes to
            // handler case 2 when the row's change link is tapped.
            String p_names = "";
            for (int j = 0; j < mouldBeanList.size(); j++) {
                p_names += mouldBeanList.get(j).getProvince() + ",";
            }

            holder.nameView.setText(p_names);
            // A first price of "0", as written by tv_other, labels the group as not delivered.
            if (mouldBeanList.get(0).getFirst().equals("0")) {
                holder.priceView.setText("暂不派送");
            } else {
                holder.priceView.setText("首重" + mouldBeanList.get(0).getFirst() + "元，续重" + mouldBeanList.get(0).getSecond() + "元");
            }

            // Copied into a final local so the click listener can capture it.
            final String finalP_names = p_names;
            holder.changeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    Bundle b = new Bundle();
                    b.putString("name", finalP_names);
                    msg.setData(b);
                    handler.sendMessage(msg);
                }
            });

            return convertView;
        }

        class ViewHolder {
            TextView numView;
            TextView nameView;
            TextView priceView;
            TextView changeView;
        }
    }

    /** Both weights must be entered; a missing one is named in a toast. */
    private boolean pricesSet(String first, String second) {
        if (TextUtils.isEmpty(first)) {
            ToastUtils.show(context, "请设置首重！");
            return false;
        }
        if (TextUtils.isEmpty(second)) {
            ToastUtils.show(context, "请设置续重！");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Read only by the tv_post branch.
        final String first, second;
        final String moudlname;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                deleteMould(id);
                break;
            // Opens the name popup. Its OK button builds the province array from mouldList and
            // sends it with the typed name to saveNewMould or saveEditedMould.
            case R.id.tv_edit_name:
                View view = LayoutInflater.from(context).inflate(R.layout.moudl_name_windows, null);
                PopupUtils.show(this, view);
                final EditText nameEditText = (EditText) view.findViewById(R.id.et_mould_name);
                nameEditText.setText(mouldName);
                view.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(nameEditText);
                    }
                });
                view.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = nameEditText.getText().toString().trim();

                        // Fresh beans carry only province, prices and, for the province owning the
                        // same-city entry, cityPriceList. fastjson serializes them into the JSON
                        // string sent to the server.
                        JSONArray jsonArray = new JSONArray();
                        List<MouldEditBean> new_list = new ArrayList<>();

                        for (int i = 0; i < mouldList.size(); i++) {
                            MouldEditBean bean = new MouldEditBean();
                            bean.setProvince(mouldList.get(i).getProvince());
                            if (mouldList.get(i).getProvince().equals(prvoiceName)) {
                                bean.setCity_price(cityPriceList);
                            }

                            bean.setFirst(mouldList.get(i).getFirst());
                            bean.setSecond(mouldList.get(i).getSecond());
                            new_list.add(bean);
                        }
                        jsonArray.addAll(new_list);

                        // saveNewMould takes the typed name as its first argument; saveEditedMould
                        // takes the template id and the name separately.
                        if (TextUtils.isEmpty(id)) {
                            saveNewMould(name, jsonArray);
                        } else {
                            saveEditedMould(id, name, jsonArray);
                        }
                    }
                });
                break;
            // Every still-unpriced province is given 0/0 with tag "0-0", so they form one
            // not-delivered group and no_check_count drops to zero.
            case R.id.tv_other:
                for (int i = 0; i < mouldList.size(); i++) {
                    if (!mouldList.get(i).isIscheck()) {
                        mouldList.get(i).setIscheck(true);
                        mouldList.get(i).setFirst("0");
                        mouldList.get(i).setSecond("0");
                        mouldList.get(i).setTag("0-0");

                    }
                }
                refresh();
                // The button reads save once no province is left unset, and shows a continue label
                // otherwise.
                if (no_check_count == 0) {
                    tvPost.setText("保存");
                } else {
                    tvPost.setText("继续设置其他地区");
                }
                break;
            // Works in two modes. When every province has a price, it opens the naming popup and
            // saves; otherwise it applies the entered prices to the provinces in the location
            // field.
            case R.id.tv_post:
                first = etFirst.getText().toString().trim();
                second = etSecond.getText().toString().trim();
                if (no_check_count == 0) {
                    // A pending same-city edit is committed first, replacing cityPriceList with
                    // one entry for cityName. A missing price stops here, before the popup opens.
                    if (editingCity == true) {
                        if (!pricesSet(first, second)) {
                            return;
                        }
                        cityPriceList.clear();
                        MouldEditBean.CityBean city_bean = new MouldEditBean.CityBean();

                        city_bean.setCity(cityName);
                        city_bean.setFirst(first);
                        city_bean.setSecond(second);
                        cityPriceList.add(city_bean);
                        editingCity = false;
                    }

                    // Same popup and save steps as the tv_edit_name branch.
                    View view2 = LayoutInflater.from(context).inflate(R.layout.moudl_name_windows, null);
                    PopupUtils.show(this, view2);
                    final EditText nameEditText2 = (EditText) view2.findViewById(R.id.et_mould_name);
                    nameEditText2.setText(mouldName);
                    view2.findViewById(R.id.bt_del_cancel).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(nameEditText2);
                        }
                    });
                    view2.findViewById(R.id.bt_del_ok).setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String name = nameEditText2.getText().toString().trim();

                            JSONArray jsonArray = new JSONArray();
                            List<MouldEditBean> new_list = new ArrayList<>();

                            for (int i = 0; i < mouldList.size(); i++) {
                                MouldEditBean bean = new MouldEditBean();
                                bean.setProvince(mouldList.get(i).getProvince());
                                if (mouldList.get(i).getProvince().equals(prvoiceName)) {
                                    bean.setCity_price(cityPriceList);
                                }

                                bean.setFirst(mouldList.get(i).getFirst());
                                bean.setSecond(mouldList.get(i).getSecond());
                                new_list.add(bean);
                            }
                            jsonArray.addAll(new_list);

                            if (TextUtils.isEmpty(id)) {
                                saveNewMould(name, jsonArray);
                            } else {
                                saveEditedMould(id, name, jsonArray);
                            }
                        }
                    });
                    // Ends the save mode so the pricing steps below do not run.
                    break;
                }
                // The location field holds the chosen provinces, for example "A,B" returned by
                // CityChoiceActivity. Every province whose name occurs in it gets the entered
                // prices, the matching tag and a check.
                moudlname = tvPricePca.getText().toString().trim();

                if (TextUtils.isEmpty(moudlname)) {
                    ToastUtils.show(context, "请选择省份！");
                    return;
                }
                if (!pricesSet(first, second)) {
                    return;
                }
                for (int i = 0; i < mouldList.size(); i++) {
                    if (moudlname.contains(mouldList.get(i).getProvince())) {
                        mouldList.get(i).setIscheck(true);
                        mouldList.get(i).setFirst(first);
                        mouldList.get(i).setSecond(second);
                        mouldList.get(i).setTag(first + "-" + second);
                    }
                }

                // While the same-city row is being edited, the entered prices also replace the
                // single cityPriceList entry, and editing mode ends.
                if (editingCity == true) {
                    cityPriceList.clear();
                    MouldEditBean.CityBean city_bean = new MouldEditBean.CityBean();

                    city_bean.setCity(cityName);
                    city_bean.setFirst(first);
                    city_bean.setSecond(second);
                    cityPriceList.add(city_bean);
                    editingCity = false;
                }
                refresh();
                // Inputs are cleared so the next group starts empty.
                tvPricePca.setText("");
                etSecond.setText("");
                etFirst.setText("");
                if (no_check_count == 0) {
                    tvPost.setText("保存");
                } else {
                    tvPost.setText("继续设置其他地区");
                }
                break;
            // The header's change link switches to same-city editing and shows the price inputs
            // with cityName in the location field.
            case R.id.tv_change:
                deleteButton.setVisibility(View.GONE);
                editingCity = true;
                deleteButton.setVisibility(View.GONE);
                llEditPrice.setVisibility(View.VISIBLE);
                llPricePost.setVisibility(View.VISIBLE);
                tvPricePca.setText(cityName);
                break;

            // In same-city editing the field opens the province-then-city picker. Otherwise it
            // opens CityChoiceActivity with request code 1, whose reply is read in
            // onActivityResult.
            case R.id.ll_price_pca:
                if (editingCity) {
                    showCityPicker(v);
                    cityPicker.show();

                    break;
                } else {
                    Intent pca_intent = new Intent(this, CityChoiceActivity.class);
                    pca_intent.putExtra("type", "1");
                    List<MouldEditBean> temp_list = new ArrayList<>();
                    String ps = tvPricePca.getText().toString();
                    // With a current selection the whole province list goes along with it. With
                    // none, only unchecked provinces are offered, so a priced province cannot be
                    // picked into a second group.
                    if (ps.length() > 0) {
                        pca_intent.putExtra("name", ps);
                        pca_intent.putExtra("list", (Serializable) mouldList);
                    } else {
                        for (int i = 0; i < mouldList.size(); i++) {
                            if (!mouldList.get(i).isIscheck()) {
                                temp_list.add(mouldList.get(i));
                            }
                        }
                        pca_intent.putExtra("name", "");
                        pca_intent.putExtra("list", (Serializable) temp_list);

                    }
                    startActivityForResult(pca_intent, 1);
                }

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled choice leaves the location field as it was. For request 1, the returned
        // "name" string replaces it.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 1:
                String names = data.getStringExtra("name");
                tvPricePca.setText(names);
                break;

        }
    }

    /**
     * Fetches the template's province rows using the stored username, encoded, and token. When var
     * is -1 the result is a reply body, and its code decides what happens: below 0 shows info in a
     * toast, 0 hands info to handler case 0, and 2 sends case 2 with no data.
     */
    private void loadMouldList(final String id) {

        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();

        String name = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username = StringUtils.encode(name);
        ExpressApi.getInstance().getTemplateInfo(username, token, id, new Callback() {
            @Override
            public void execute(int var, final String result, List<Cookie> headers) {

                if (var == -1) {
                    System.out.println(result);

                    JSONObject resJson = JSONObject.parseObject(result);

                    // code arrives as a string and is parsed; a non-numeric value makes parseInt
                    // throw.
                    final int code = Integer.parseInt(resJson.getString("code"));
                    final String info = resJson.getString("info");
                    if (code < 0) {
                        // Posted to the handler so the dismiss and toast run on the handler's
                        // thread, like the message paths.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Any other var becomes the message what; values without a handler case only
                    // dismiss the dialog.
                    handler.sendEmptyMessage(var);
                }
            }
        }, this);
    }

    /**
     * Handles the reply like loadMouldList, except that success sends case 1, so the activity
     * toasts and closes. The first parameter carries the template name, and the literal "1" and
     * type are passed as further fields.
     */
    private void saveNewMould(final String id, JSONArray result) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username = StringUtils.encode(name);
        ExpressApi.getInstance().addExpressTemplate(username, token, id, result.toJSONString(), "1", type, new Callback() {
            @Override
            public void execute(int var, final String result, List<Cookie> headers) {
                if (var == -1) {
                    System.out.println(result);
                    JSONObject resJson = JSONObject.parseObject(result);

                    final int code = Integer.parseInt(resJson.getString("code"));
                    final String info = resJson.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(var);
                }
            }
        }, this);
    }

    /**
     * Same reply handling as saveNewMould, but updates template id with the given name and the
     * serialized province array.
     */
    private void saveEditedMould(final String id, final String name, JSONArray result) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name2 = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username = StringUtils.encode(name2);
        ExpressApi.getInstance().editExpressTemplate(username, token, id, name, result.toJSONString(), "1", new Callback() {
            @Override
            public void execute(int var, final String result, List<Cookie> headers) {
                if (var == -1) {
                    System.out.println(result);
                    JSONObject resJson = JSONObject.parseObject(result);

                    final int code = Integer.parseInt(resJson.getString("code"));
                    final String info = resJson.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(var);
                }
            }
        }, this);
    }

    /**
     * Deletes template id. Success sends case 6, which toasts and closes; the delete button that
     * calls this is visible only in edit mode.
     */
    private void deleteMould(final String id) {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String name2 = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username = StringUtils.encode(name2);
        ExpressApi.getInstance().deleteTemplate(username, token, id, new Callback() {
            @Override
            public void execute(int var, final String result, List<Cookie> headers) {
                if (var == -1) {
                    System.out.println(result);
                    JSONObject resJson = JSONObject.parseObject(result);

                    final int code = Integer.parseInt(resJson.getString("code"));
                    final String info = resJson.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 6;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(var);
                }
            }
        }, this);
    }

    /**
     * Parses the province JSON array. Each province's name and code go into options1Items, and its
     * cities into a new list added to options2Items, keeping the two lists index-aligned for the
     * picker. A JSONException stops the loop, keeping the provinces read so far.
     */
    public void parseProvinceData(String string) {
        try {
            org.json.JSONArray jsonArray = new org.json.JSONArray(string);
            for (int i = 0; i < jsonArray.length(); i++) {
                org.json.JSONObject provinceJsonObject = jsonArray.optJSONObject(i);
                String provinceName = provinceJsonObject.getString("name");
                String provinceId = provinceJsonObject.getString("code");

                ProvinceBean provinceRegion = new ProvinceBean(provinceName, provinceId);
                options1Items.add(provinceRegion);

                org.json.JSONArray cityArray = provinceJsonObject.optJSONArray("city");

                // A fresh list per province, because options2Items keeps a reference to each one.
                cityList = new ArrayList<>();
                for (int j = 0; j < cityArray.length(); j++) {
                    org.json.JSONObject cityObject = cityArray.optJSONObject(j);
                    String cityName = cityObject.optString("name");
                    String cityId = cityObject.optString("code");
                    cityList.add(new ProvinceBean(cityName, cityId));

                    org.json.JSONArray counyArray = cityObject.optJSONArray("area");
                    for (int k = 0; k < counyArray.length(); k++) {
                        org.json.JSONObject counyObject = counyArray.optJSONObject(k);
                        String counyName = counyObject.optString("name");
                        String counyId = counyObject.optString("code");


                    }

                }
                options2Items.add(cityList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard, then builds a two-level picker over options1Items and options2Items that
     * starts at the first entry. A choice sets prvoiceName to the province and cityName to the
     * city, so the save step attaches cityPriceList to that province.
     */
    private void showCityPicker(View view) {
        hideKeyboard(view.getWindowToken());

        cityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                selectedProvince = options1Items.get(options1).getPickerViewText();
                // Keeps the owning province in step with the picked city, so the save loop matches
                // the right mouldList row.
                prvoiceName = selectedProvince;
                cityName = options2Items.get(options1).get(option2).getPickerViewText();
                tvPricePca.setText(cityName);
            }
        }).setCyclic(false, false, false).setSelectOptions(0, 0).setContentTextSize(18).build();

        // The picker indexes both lists with the same province position, so they must stay
        // aligned.
        cityPicker.setPicker(options1Items, options2Items);
    }

    private String selectedProvince = "";//选中的省份名称
    private ArrayList<ProvinceBean> cityList; //该省的城市列表
    /**
     * Rebuilt on every showCityPicker call, then shown by onClick.
     */
    private OptionsPickerView cityPicker;
}
