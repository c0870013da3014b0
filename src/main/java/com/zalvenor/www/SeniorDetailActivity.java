/*
 * Shows one shipping-price template and lets the user rename it, delete it, or open
 * SeniorEditActivity for the same-city rate or for one region group. Each time the activity
 * resumes, loadDetail fetches the template, and the network callback turns the JSON reply into a
 * Message. On the main thread, handler parses the array with parseSenior into seniorList, fills
 * the header row with the same-city price, and calls refreshGroups to regroup entries by region
 * for PriceAdapter. saveSenior and deleteSenior follow the same request, callback and handler
 * path, and use message codes 1 and 6 to close the screen on success. The edit screens receive
 * seniorList and the matching weight tiers through a Bundle.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SeniorBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class SeniorDetailActivity extends BaseAct implements View.OnClickListener {
    /**
     * Template id from the launching Intent's "id" extra; it is sent with every load, save and
     * delete request and passed on to SeniorEditActivity.
     */
    private String seniorId = "";
    private View headerView;
    private TextView headerNumText, headerNameText, headerPriceText, headerChangeText;
    private Context context;
    private TextView priceNameText;
    private ImageView editNameButton;
    private ListView priceListView;

    /**
     * Every entry parsed from the last successful load, in server order. It is cleared and
     * refilled on each message 0, and serialized whole when saving or opening the edit screen.
     */
    private List<SeniorBean> seniorList = new ArrayList<>();
    /**
     * Built only by refreshGroups from seniorList, mapping each region value to the entries that
     * share it. regionKeys keeps the keys in first-seen order, so an adapter position always maps
     * to the same group.
     */
    private Map<String, List<SeniorBean>> regionMap = new HashMap<>();
    private List<String> regionKeys = new ArrayList<>();
    private PriceAdapter priceAdapter;
    /**
     * Replaced by a new loading dialog at the start of each request. handleMessage dismisses
     * whichever dialog is current, whatever the message code.
     */
    private Dialog progressDialog;
    private Button deleteButton;
    /**
     * Runs on the thread that created the activity, so the network callbacks hand results here
     * instead of touching views themselves. Codes: 0 loaded detail, 1 saved, 2 open the region
     * editor, 6 deleted; any other code only dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // On code 0 the "res" string is the server's "info" field, expected to be a
                    // JSON array of template entries.
                    JSONArray jsonArray = JSON.parseArray(msg.getData().getString("res"));
                    seniorList.clear();
                    for (int i=0; i<jsonArray.size(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SeniorBean seniorBean = parseSenior(jsonObject);
                        seniorList.add(seniorBean);
                    }
                    // cityName and both prices are set as a side effect of parseSenior, so these
                    // lines must run after the loop. If no entry carries a "city" object they keep
                    // their previous values, which are empty on the first load.
                    headerNameText.setText(cityName+"(同城)");
                    headerPriceText.setText("首重"+firstWeightPrice+"元，续重"+continueWeightPrice+"元");
                    refreshGroups();
                    break;
                case 1:
                    ToastUtils.show(context, "保存成功");
                    MainActivity.isInForeground=true;
                    finish();
                    break;
                case 2:
                    String name = msg.getData().getString("name");
                    String region = msg.getData().getString("region");
                    // A code-2 message sent from a network callback has no data, so region is null
                    // and nothing opens. Only the adapter's click handler supplies a name and
                    // region.
                    if (region == null) {
                        break;
                    }
                    Intent intent = new Intent(SeniorDetailActivity.this, SeniorEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("iscity", false);
                    bundle.putString("id", seniorId);
                    bundle.putString("module_name", moduleName);
                    bundle.putSerializable("seniorlist", (Serializable) seniorList);
                    // Region "0" marks a group that is not delivered, so the editor starts with no
                    // weight tiers. Otherwise msg.arg1 is the adapter position, and the tiers come
                    // from the first entry of that group, matching the price the row shows.
                    if (region.equals("0")) {
                        bundle.putSerializable("weightlist", (Serializable) new ArrayList<SeniorBean.WeightBean>());
                    } else {
                        bundle.putSerializable("weightlist", (Serializable) regionMap.get(regionKeys.get(msg.arg1)).get(0).getWeight());
                    }
                    bundle.putString("name", name);
                    bundle.putString("region", region);
                    bundle.putString("proname", "");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 6:
                    ToastUtils.show(context, "删除成功！");
                    finish();
                    break;
            }
        }
    };
    /**
     * Same-city values captured from whichever entry has a "city" object; if several do, the last
     * one parsed wins.
     */
    private String cityName="";
    private String firstWeightPrice="";
    private String continueWeightPrice="";
    private String moduleName="";
    /**
     * Weight tiers of the same-city rate, handed to SeniorEditActivity when the header's change
     * link is tapped. It stays null until a load parses a "city" object.
     */
    private List<SeniorBean.WeightBean> weightList;
    private String provinceName="";

    /**
     * Groups seniorList by region, keeping first-seen order. Example: entries with regions
     * "1","0","1" give regionKeys ["1","0"] and regionMap "1" -> [first, third], "0" -> [second],
     * so the adapter shows two rows.
     */
    private void refreshGroups(){
        regionMap.clear();
        regionKeys.clear();
        for (SeniorBean seniorBean:seniorList){
            List<SeniorBean> listTemp = regionMap.get(seniorBean.getRegion());
            if (listTemp==null){
                listTemp = new ArrayList<>();
                listTemp.add(seniorBean);
                regionMap.put(seniorBean.getRegion(), listTemp);
                regionKeys.add(seniorBean.getRegion());
            }else{
                listTemp.add(seniorBean);
            }
        }
        // The adapter reads regionMap and regionKeys directly, so it must be notified after both
        // are rebuilt.
        priceAdapter.notifyDataSetChanged();
    }

    /**
     * Converts one server entry into a SeniorBean marked as checked and parses its weight tiers
     * one by one. The "weight" field is read as a string and parsed again as a JSON array.
     */
    private SeniorBean parseSenior(JSONObject jsonObject) {
        SeniorBean seniorBean = new SeniorBean();
        seniorBean.setIscheck(true);
        seniorBean.setProvince(jsonObject.getString("province"));
        seniorBean.setRegion(jsonObject.getString("region"));
        JSONArray weightarray = JSON.parseArray(jsonObject.getString("weight"));
        List<SeniorBean.WeightBean> weightBeanList = new ArrayList<>();
        for (int i=0; i<weightarray.size(); i++){
            JSONObject weightObject = weightarray.getJSONObject(i);
            SeniorBean.WeightBean weightBean = parseWeight(weightObject);
            weightBeanList.add(weightBean);
        }
        seniorBean.setWeight(weightBeanList);
        // Only an entry with a "city" object updates the same-city fields shown in the header.
        if (jsonObject.containsKey("city")){
            JSONObject cityObject = jsonObject.getJSONObject("city");
            SeniorBean.SeniorCityBean cityBean = new SeniorBean.SeniorCityBean();
            cityBean.setCityname(cityObject.getString("cityname"));
            cityName = cityObject.getString("cityname");
            provinceName = jsonObject.getString("province");
            JSONArray cityweightarray = JSON.parseArray(cityObject.getString("weight"));
            weightList = new ArrayList<>();
            for (int i=0; i<cityweightarray.size(); i++){
                JSONObject object = cityweightarray.getJSONObject(i);
                SeniorBean.WeightBean weightBean = parseWeight(object);
                // Header prices always come from the first city tier, read again on each pass. An
                // empty city weight array leaves the previous prices in place.
                firstWeightPrice = cityweightarray.getJSONObject(0).getJSONObject("first").getString("price");
                continueWeightPrice = cityweightarray.getJSONObject(0).getJSONObject("second").getString("price");
                weightList.add(weightBean);
            }
            cityBean.setWeight(weightList);

            seniorBean.setCity(cityBean);
        }

        return seniorBean;
    }

    /**
     * Copies the range bounds and the "first" and "second" per/price pairs of one tier, all kept
     * as strings.
     */
    private SeniorBean.WeightBean parseWeight(JSONObject jsonObject){
        SeniorBean.WeightBean weightBean = new SeniorBean.WeightBean();
        weightBean.setMax(jsonObject.getString("max"));
        weightBean.setMin(jsonObject.getString("min"));

        JSONObject firstObject = jsonObject.getJSONObject("first");
        SeniorBean.WeightBean.ObBean obBean1 = new SeniorBean.WeightBean.ObBean();
        obBean1.setPer(firstObject.getString("per"));
        obBean1.setPrice(firstObject.getString("price"));

        weightBean.setFirst(obBean1);

        JSONObject secondObject = jsonObject.getJSONObject("second");
        SeniorBean.WeightBean.ObBean obBean2 = new SeniorBean.WeightBean.ObBean();
        obBean2.setPer(secondObject.getString("per"));
        obBean2.setPrice(secondObject.getString("price"));
        weightBean.setSecond(obBean2);

        return weightBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.senior_detail_activity);
        context = this;
        seniorId = getIntent().getStringExtra("id");
        moduleName = getIntent().getStringExtra("module_name");
        initViews();
    }

    /**
     * Reloading here rather than in onCreate fetches the detail again each time the activity
     * returns to the foreground, including after SeniorEditActivity closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadDetail(seniorId);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.headtext);
        textView.setText("高级运费模板");

        deleteButton = (Button) findViewById(R.id.headbutton);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this);
        deleteButton.setText("删除");
        // 模板名称
        priceNameText = (TextView) findViewById(R.id.tv_price_name);
        editNameButton = (ImageView) findViewById(R.id.tv_edit_name);
        editNameButton.setOnClickListener(this);
        priceNameText.setText(moduleName);
        // 收费标准列表
        priceListView = (ListView) findViewById(R.id.lv_price_list);
        // The header reuses the list-row layout for the same-city rate. It occupies list position
        // 0, so adapter rows start below it.
        headerView = LayoutInflater.from(context).inflate(R.layout.price_item_layout, null);
        headerNumText = (TextView) headerView.findViewById(R.id.tv_num);
        headerNameText = (TextView) headerView.findViewById(R.id.tv_name);
        headerPriceText = (TextView) headerView.findViewById(R.id.tv_price);
        headerChangeText = (TextView) headerView.findViewById(R.id.tv_change);
        // The header's tv_change is wired to this activity's onClick, which opens the same-city
        // editor; each row's change link gets its own listener in getView.
        headerChangeText.setOnClickListener(this);
        priceListView.addHeaderView(headerView);

        priceAdapter = new PriceAdapter();
        priceListView.setAdapter(priceAdapter);
    }

    /**
     * Shows a loading dialog, then requests the detail with the encoded account name and the
     * stored token. The callback only builds Messages or posts Runnables and leaves all view work
     * to handler.
     */
    private void loadDetail(String seniorId) {
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        /*请求参数值*/
        String account = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        String acc = StringUtils.encode(account);

        ExpressApi.getInstance().getSeniorDetail(acc, token, seniorId, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String response, List<Cookie> cookies) {
                //程序运行成功
                if (code == -1) {
                    // A -1 transport code means a reply arrived. Its JSON "code" field is read as
                    // an integer, and "info" holds either the error text or the payload.
                    System.out.println(response);
                    /*字符串转化为json对像*/
                    JSONObject jsStr = JSON.parseObject(response);
                    int err = Integer.parseInt(jsStr.getString("code"));
                    final String info = jsStr.getString("info");
                    /*错误信息提示*/
                    if (err < 0) {
                        // Negative server codes are shown as a toast with the info text. The
                        // dialog is dismissed here because no Message reaches handleMessage on
                        // this path.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    }

                    /*处理信息*/
                    Message message = new Message();
                    /*请求成功信息的处理*/
                    if (err == 0) {
                        message.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } /*请求失败信息的处理*/
                    else {
                        // Server code 2 is forwarded as message 2 without data, so handleMessage
                        // stops at its null region check. Other positive codes send nothing.
                        if (err == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
                //程序运行异常
                else {
                    // Other transport codes are passed on as the message code itself, so unless
                    // one matches a case, only the dialog is dismissed.
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton://删除
                // Deletion starts as soon as the button is tapped, with no confirmation step.
                deleteSenior(seniorId);
                break;
            case R.id.tv_edit_name:
                //模板名称编辑
                final View popupView = LayoutInflater.from(context).inflate(R.layout.moudl_name_windows, null);
                // The popup starts with the current name, and cancel only dismisses it.
                PopupUtils.showPopup(this,popupView);
                final EditText text = (EditText) popupView.findViewById(R.id.et_mould_name);
                text.setText(moduleName);
                popupView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismissPopup(popupView);
                    }
                });
                popupView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = text.getText().toString().trim();
                        // Saving sends the typed, trimmed name together with the whole seniorList
                        // as loaded; success finishes the activity through message 1.
                        saveSenior(seniorId, name, seniorList);
                    }
                });

                break;
            case R.id.tv_change:
                //市内修改
                Intent intent = new Intent(this, SeniorEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("iscity", true);
                bundle.putString("id", seniorId);
                bundle.putSerializable("seniorlist", (Serializable) seniorList);
                bundle.putSerializable("weightlist", (Serializable) weightList);
                bundle.putString("module_name", moduleName);
                bundle.putString("name", cityName);
                bundle.putString("proname", provinceName);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Serializes the entries with Gson and posts them with the name and the fixed argument "2".
     * The reply is handled as in loadDetail, except that success becomes message 1.
     */
    private void saveSenior(String id, String name, List<SeniorBean> seniorBeenList){
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        /*请求参数值*/
        String account = PreferenceUtils.getString2("username","");
        String token = PreferenceUtils.getString2("token","");

        String acc=StringUtils.encode(account);

        Gson gson = new Gson();

        ExpressApi.getInstance().saveSeniorTemplate(acc, token,id,name, gson.toJson(seniorBeenList),"2", new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String response, List<Cookie> cookies) {
                //程序运行成功
                if(code==-1){
                    System.out.println(response);
                    /*字符串转化为json对像*/
                    JSONObject jsStr= JSON.parseObject(response);
                    int err= Integer.parseInt(jsStr.getString("code"));
                    final String info= jsStr.getString("info");
                    /*错误信息提示*/
                    if(err<0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                        return;
                    }

                    /*处理信息*/
                    Message message = new Message();
                    /*请求成功信息的处理*/
                    if(err==0){
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    /*请求失败信息的处理*/
                    else {
                        if(err==2){
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }

                }
                //程序运行异常
                else{
                    handler.sendEmptyMessage(code);
                }
            }
        },this);
    }

    //删除模板
    private void deleteSenior(String id){
        // Uses the same request and reply handling as loadDetail; a zero server code becomes
        // message 6, which shows a toast and finishes.
        progressDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        progressDialog.show();
        /*请求参数值*/
        String account = PreferenceUtils.getString2("username","");
        String token = PreferenceUtils.getString2("token","");

        String acc=StringUtils.encode(account);

        ExpressApi.getInstance().deleteSeniorTemplate(acc,token,id, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String response, List<Cookie> cookies) {
                //程序运行成功
                if(code==-1){
                    System.out.println(response);
                    /*字符串转化为json对像*/
                    JSONObject jsStr= JSON.parseObject(response);
                    int err= Integer.parseInt(jsStr.getString("code"));
                    final String info= jsStr.getString("info");
                    /*错误信息提示*/
                    if(err<0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                        return;
                    }

                    /*处理信息*/
                    Message message = new Message();
                    /*请求成功信息的处理*/
                    if(err==0){
                        message.what = 6;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }

                    /*请求失败信息的处理*/
                    else {
                        if(err==2){
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }

                }
                //程序运行异常
                else{
                    handler.sendEmptyMessage(code);
                }
            }
        },this);
    }

    /**
     * Shows one row per region group, not per entry, and reads regionMap through regionKeys.
     */
    private class PriceAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return regionMap.size();
        }

        @Override
        public Object getItem(int i) {
            return regionMap.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (view==null){
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.price_item_layout,null);
                viewHolder.numText = (TextView) view.findViewById(R.id.tv_num);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
                viewHolder.priceText = (TextView) view.findViewById(R.id.tv_price);
                viewHolder.changeText = (TextView) view.findViewById(R.id.tv_change);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }

            List<SeniorBean> seniorBeans = regionMap.get(regionKeys.get(position));

            // The header row holds the same-city rate as the first item, so group rows are
            // numbered from 2: position 0 shows "2.".
            viewHolder.numText.setText(position+2+".");
            String provinceName="";
            // Joins the group's province names, each followed by a comma, as in "A,B,".
            for (int i=0; i<seniorBeans.size();i++){
                provinceName += seniorBeans.get(i).getProvince()+",";
            }
            viewHolder.nameText.setText(provinceName);
            // A group is priced by its first entry's first weight tier; region "0" shows the
            // not-delivered label instead.
            if (seniorBeans.get(0).getRegion().equals("0")){
                viewHolder.priceText.setText("暂不派送");
            }else{
                viewHolder.priceText.setText("首重"+seniorBeans.get(0).getWeight().get(0).getFirst().getPrice()+"元，续重"
                        +seniorBeans.get(0).getWeight().get(0).getSecond().getPrice()+"元");
            }

            // The anonymous listener needs a final copy. The listener is set again on each bind,
            // so a recycled row opens the group it currently shows.
            final String finalProvinceName = provinceName;
            viewHolder.changeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends message 2 with the row position in arg1, so handleMessage can pick
                    // that group's weight tiers from regionMap.
                    Message message = handler.obtainMessage();
                    message.arg1 = position;
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", finalProvinceName);
                    bundle.putString("region", regionMap.get(regionKeys.get(position)).get(0).getRegion());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });

            return view;
        }

        /**
         * Caches the four row views in the row's tag, so a recycled view skips findViewById.
         */
        class ViewHolder{
            TextView numText, nameText, priceText, changeText;
        }
    }
}
