/*
 * Drives a station parcel search screen: the user picks a search type from a radio group, types or
 * scans a keyword, and search() sends it with the stored credentials through ExpressApi. Network
 * callbacks turn each JSON reply into a Message for the main-thread handler. The handler either
 * flattens dated result groups into searchResults for the RecyclerView or fills levelBeans for the
 * suggestion ListView. Row actions come in as handler codes 3 and 4 and call sendAction, whose
 * success posts code 5, which snapshots the old rows into previousResults and searches again so
 * DiffUtil can animate only the changes. keyword and searchType are shared by every entry point,
 * and onResume re-runs the search whenever the screen returns.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SearchModuleAdapter;
import com.zalvenor.www.adapter.SuperSearchAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.DiffCallBack;
import com.zalvenor.www.bean.LeveleBean;
import com.zalvenor.www.bean.StatisticsDataBean;
import com.zalvenor.www.bean.SuperSearchBean;
import com.zalvenor.www.custom.ClearEditText;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * The activity is its own listener for the header and search buttons, the search-type radio group
 * and result-row clicks, so every callback below reads and writes the same keyword, searchType and
 * list fields.
 */
public class StationSearchAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SuperSearchAdapter.ItemClickListener{
private ClearEditText keywordEdit;
private Dialog progressDialog;
private TextView titleText;
private Button backButton;
private RadioGroup typeGroup;
private ImageView scanIcon;
private RecyclerView resultList;
//推荐搜索
private ListView moduleList;
private LinearLayout emptyLayout;
private SuperSearchAdapter resultAdapter;
private SearchModuleAdapter levelAdapter;
/**
 * Loaded once in initViews and reused by search() for every request; sendAction rereads
 * preferences instead of using these fields.
 */
private String username = "",token = "";
/**
 * Shared image loader singleton passed to the result adapter; its memory cache is cleared in
 * onDestroy.
 */
private ImageLoader imageLoader=ImageLoader.getInstance();
/**
 * Backing list for resultAdapter, cleared and refilled in place rather than replaced, so the
 * reference passed to the adapter stays current.
 */
private List<SuperSearchBean> searchResults = new ArrayList<>();
/**
 * Snapshot of searchResults taken just before a refresh (handler case 5 or opening the details
 * screen). A non-empty snapshot makes the next result message diff old rows against new instead of
 * redrawing everything. It is cleared after each result message.
 */
private List<SuperSearchBean> previousResults = new ArrayList<>();
/**
 * Backing list for the suggestion ListView, refilled in place on each code-1 reply.
 */
private List<LeveleBean> levelBeans = new ArrayList<>();
/**
 * Created with the activity on its thread, so messages posted from network callbacks are handled
 * on the UI thread. The loading dialog is dismissed first for every message, whatever its code.
 */
private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        switch (msg.what) {
            case 0:
                Bundle bd = msg.getData();
                String str = bd.getString("res");
                Log.e("列表数据-----", str);
                // info holds an array of groups, each with count, sdate and a data array. Every
                // data entry becomes one row tagged with its group's count and sdate. For example,
                // two groups holding 2 and 3 entries yield 5 rows.
                JSONArray arr = JSONArray.parseArray(str);
                searchResults.clear();
                if (arr.size() > 0) {
                    for (int i = 0; i < arr.size(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        StatisticsDataBean bean = parseStatisticsBean(obj);
                        JSONArray arr2 = bean.getData();
                        for (int j = 0; j < arr2.size(); j++) {
                            JSONObject dayobj = arr2.getJSONObject(j);
                            SuperSearchBean superSearchBean = parseSuperSearchBean(dayobj, bean.getCount(), bean.getSdate());
                            searchResults.add(superSearchBean);
                        }
                    }
                }
                // Results take the place of the suggestion list, which stays hidden until a code-1
                // reply shows it again.
                moduleList.setVisibility(View.GONE);
                if (searchResults.size() > 0) {
                    // DiffCallBack compares the snapshot with the new rows so only changed rows
                    // are notified, with moves detected. With no snapshot, as on a fresh search,
                    // the whole adapter is redrawn.
                    if (previousResults.size() > 0) {
                        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffCallBack(previousResults, searchResults), true);
                        diffResult.dispatchUpdatesTo(resultAdapter);
                    } else {
                        resultAdapter.notifyDataSetChanged();
                    }
                    emptyLayout.setVisibility(View.GONE);
                    resultList.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    resultAdapter.notifyDataSetChanged();
                }
                // Clearing the snapshot makes the next plain search fall back to a full redraw
                // unless a new snapshot is taken first.
                previousResults.clear();
                break;
            case 1:
                // Code 1 means the server returned suggestions rather than hits. Each entry keeps
                // grid, mobile and orderid, and tapping one searches by its mobile.
                JSONArray array = JSONArray.parseArray(msg.getData().getString("res"));
                //推荐搜索
                levelBeans.clear();
                for (int i = 0; i < array.size(); i++) {
                    LeveleBean leveleBean = parseLevelBean(array.getJSONObject(i));
                    levelBeans.add(leveleBean);
                }
                moduleList.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                levelAdapter.notifyDataSetChanged();
                break;
            case 3:
                // Codes 3 and 4 read arg1 as an index into searchResults and send actions 13 and
                // 31 with that row's id and mobile. The handler is given to the result adapter at
                // construction.
                sendAction("13", searchResults.get(msg.arg1).getId(), searchResults.get(msg.arg1).getMobile());
                break;
            case 4:
                sendAction("31", searchResults.get(msg.arg1).getId(), searchResults.get(msg.arg1).getMobile());
                break;
            case 5:
                // Posted by sendAction on success. The current rows become the snapshot before
                // searching again, so the refreshed list is shown as a diff against them.
                previousResults.clear();
                previousResults.addAll(searchResults);
                search();
                break;
        }
    }
};

        @Override
        protected void onCreate (Bundle savedInstanceState){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.station_search_activity);
            context = this;
            // context must be set before initViews, which builds both adapters with it.
            initViews();
        }

        private void initViews () {
            username = PreferenceUtils.getString2("username", "");
            token = PreferenceUtils.getString2("token", "");

            titleText = (TextView) findViewById(R.id.headtext);
            titleText.setText("超级搜索");
            backButton = (Button) findViewById(R.id.headimg);
            backButton.setOnClickListener(this);
            typeGroup = (RadioGroup) findViewById(R.id.rg_flag);
            scanIcon = (ImageView) findViewById(R.id.iv_scan);
            typeGroup.setOnCheckedChangeListener(this);
            scanIcon.setOnClickListener(this);
            findViewById(R.id.tv_search).setOnClickListener(this);
            keywordEdit = (ClearEditText) findViewById(R.id.et_keyword);
            resultList = (RecyclerView) findViewById(R.id.listview);
            moduleList = (ListView) findViewById(R.id.lv_module);
            emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
            // Tapping a suggestion searches by exact mobile with that entry's number; it does not
            // change the radio selection or the text in the edit box.
            moduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    searchType = "mobile";
                    keyword = levelBeans.get(position).getMobile();
                    search();
                }
            });
            //推荐搜索
            levelAdapter = new SearchModuleAdapter(context, levelBeans);
            moduleList.setAdapter(levelAdapter);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            resultList.setLayoutManager(manager);
            // Tells the RecyclerView that adapter changes never alter its own size, so updates can
            // skip remeasuring it.
            resultList.setHasFixedSize(true);
            resultAdapter = new SuperSearchAdapter(context, searchResults, handler, imageLoader);
            resultList.setAdapter(resultAdapter);
            resultAdapter.setItemClickListener(this);
            // An orderkey extra preselects number search. Checking the button fires
            // onCheckedChanged, which sets searchType to num and shows the scan icon, and onResume
            // then runs the first search with this keyword.
            keyword = getIntent().getStringExtra("orderkey");
            if (!TextUtils.isEmpty(keyword)) {
                typeGroup.check(R.id.rb_num);
                keywordEdit.setText(keyword);
            }
        }

        @Override
        protected void onResume () {
            super.onResume();
            // Runs on every return to the screen, including the first start. searchType is rebuilt
            // from the checked button, and any text in the box (untrimmed here) replaces keyword,
            // so results refresh after a scan or after returning from the details screen. If no
            // button is checked, searchType keeps its last value.
            String curKeyword = keywordEdit.getText().toString();
            switch (typeGroup.getCheckedRadioButtonId()) {
                case R.id.rb_num:
                    searchType = "num";
                    break;
                case R.id.rb_mobile:
                    searchType = "mobile";
                    break;
                case R.id.rb_likemobile:
                    searchType = "likemobile";
                    break;
                case R.id.rb_orderid:
                    searchType = "orderid";
                    break;
            }
            if (!TextUtils.isEmpty(curKeyword)) {
                keyword = curKeyword;
            }
            search();
        }

        /**
         * Shared search term, set from the edit box, a scan result, a suggestion tap or the
         * orderkey extra; search() sends nothing while it is empty.
         */
        private String keyword = "";

        @Override
        protected void onDestroy () {
            imageLoader.clearMemoryCache();
            super.onDestroy();

        }

        /**
         * Server search mode, only ever num, mobile, likemobile or orderid as picked from the
         * radio group; it starts as mobile.
         */
        private String searchType = "mobile";

        @Override
        public void onClick (View v){
            switch (v.getId()) {
                case R.id.headimg:
                    finish();
                    break;
                case R.id.tv_search:
                    // The typed text is trimmed, and an empty result shows a prompt and sends no
                    // request.
                    keyword = keywordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtils.show(context, "请输入查询内容");
                        return;
                    }
                    switch (typeGroup.getCheckedRadioButtonId()) {
                        case R.id.rb_num:
                            searchType = "num";
                            break;
                        case R.id.rb_mobile:
                            searchType = "mobile";
                            break;
                        case R.id.rb_likemobile:
                            searchType = "likemobile";
                            break;
                        case R.id.rb_orderid:
                            searchType = "orderid";
                            break;
                    }
                    search();
                    break;
                case R.id.iv_scan:
                    // Opens the scanner with request code 10, which onActivityResult matches to
                    // fill the keyword box.
                    Intent intent = new Intent();
                    intent.setClass(context, ScanOrderActivity.class);
                    intent.putExtra("tag", "1");
                    intent.putExtra("type", 2);
                    intent.putExtra("title", "扫描单号");
                    startActivityForResult(intent, 10);
                    break;
            }
        }

        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            // A cancelled scan leaves keyword and the box untouched. For request 10, a non-empty
            // result becomes the keyword, and the onResume that follows this callback runs the
            // search.
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            switch (requestCode) {
                case 10:
                    String res = data.getStringExtra("results");
                    if (res.length() > 0) {
                        keywordEdit.setText(res);
                        keyword = res;
                    }
                    break;
            }
        }

        /**
         * Copies the three suggestion fields that the module list and its tap handler use.
         */
        private LeveleBean parseLevelBean (JSONObject obj){
            LeveleBean leveleBean = new LeveleBean();
            leveleBean.setGrid(obj.getString("grid"));
            leveleBean.setMobile(obj.getString("mobile"));
            leveleBean.setOrderid(obj.getString("orderid"));
            return leveleBean;
        }

        /**
         * data is read as text and parsed again, so it is accepted whether the server nests it as
         * an array or sends the array encoded in a string.
         */
        private StatisticsDataBean parseStatisticsBean (JSONObject obj){
            StatisticsDataBean bean = new StatisticsDataBean();
            bean.setCount(obj.getString("count"));
            bean.setSdate(obj.getString("sdate"));
            JSONArray arr = JSON.parseArray(obj.getString("data"));
            bean.setData(arr);
            return bean;
        }

        /**
         * Maps one entry of a group's data array into a row bean. count and sdate come from the
         * enclosing group, not from the entry.
         */
        private SuperSearchBean parseSuperSearchBean (JSONObject obj,String count, String sdate){
            SuperSearchBean superSearchBean=new SuperSearchBean();
            superSearchBean.setId(obj.getString("id"));
            superSearchBean.setShipper_img(obj.getString("shipper_img"));
            superSearchBean.setGrid(obj.getString("grid"));
            superSearchBean.setOrderid(obj.getString("orderid"));
            superSearchBean.setMobile(obj.getString("mobile"));
            superSearchBean.setNum(obj.getString("num"));
            superSearchBean.setAdd_time(obj.getString("add_time"));
            superSearchBean.setDaofu(obj.getString("daofu"));
            superSearchBean.setIsget(obj.getString("isget"));
            superSearchBean.setFakeisget(obj.getString("fakeisget"));
            superSearchBean.setGet_time(obj.getString("get_time"));
            superSearchBean.setSmsstate(obj.getString("smsstate"));
            superSearchBean.setVoicestate(obj.getString("voicestate"));
            superSearchBean.setUpstate(obj.getString("upstate"));
            superSearchBean.setStatenote(obj.getString("statenote"));
            superSearchBean.setPosdesc(obj.getString("posdesc"));
            superSearchBean.setPos(obj.getString("pos"));
            superSearchBean.setIsback(obj.getString("isback"));
            superSearchBean.setCount(count);
            superSearchBean.setSdate(sdate);
            superSearchBean.setId(obj.getString("id"));
            superSearchBean.setShipper_img(obj.getString("shipper_img"));
            return  superSearchBean;
        }

        private void search () {
            // Returns early with no term, so onResume sends no request before a keyword exists.
            if (TextUtils.isEmpty(keyword)) {
                return;
            }
            // Each call creates and shows a new loading dialog and stores it in progressDialog;
            // the handler dismisses whichever dialog is current when any message arrives.
            progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
            progressDialog.show();
            // The stored field keeps the plain value; only the request gets the encoded form.
            String encodedUser = StringUtils.encode(username);
            ExpressApi.getInstance().searchStation(encodedUser, token, searchType, keyword, new OkHttpDns.Callback() {
                @Override
                public void execute(int code, final String json, List<Cookie> headers) {
                    // Code -1 marks a body to parse: its code field picks the outcome and info
                    // carries either error text or the payload. Below 0, the error is toasted on
                    // the handler's thread. 0 and 1 forward info as res for results or
                    // suggestions, and 2 sends message 2 with no data. Any other callback code
                    // goes straight to the handler as the message what.
                    if (code == -1) {
                        System.out.println(json);
                        JSONObject obj = JSON.parseObject(json);
                        int type = Integer.parseInt(obj.getString("code"));
                        final String str = obj.getString("info");
                        if (type < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    System.out.println(str);
                                    ToastUtils.show(context, str);
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        if (type == 0) {
                            msg.what = 0;
                            Bundle bd = new Bundle();
                            bd.putString("res", str);
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        } else if (type == 1) {
                            msg.what = 1;
                            Bundle bd = new Bundle();
                            bd.putString("res", str);
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        } else if (type == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                    handler.sendEmptyMessage(code);
                }
            }, context);
        }

        @Override
        public void onCheckedChanged (RadioGroup group,int checkedId){
            switch (checkedId) {
                case R.id.rb_num:
                    keywordEdit.setHint("请输入运单号");
                    keywordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    searchType = "num";
                    scanIcon.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_mobile:
                    keywordEdit.setHint("请输入手机号/尾号");
                    keywordEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                    searchType = "mobile";
                    scanIcon.setVisibility(View.GONE);
                    break;
                case R.id.rb_likemobile:
                    keywordEdit.setHint("请输入手机号任意连续四位");
                    keywordEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    searchType = "likemobile";
                    scanIcon.setVisibility(View.GONE);

                    break;
                case R.id.rb_orderid:
                    keywordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    keywordEdit.setHint("请输入编号");
                    searchType = "orderid";
                    scanIcon.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * Performs a row action on the server. On success it posts code 5, which reruns the search
         * and shows the changed rows as a diff rather than a full reload.
         */
        private void sendAction (final String action, String id,String mobile){
            progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
            progressDialog.show();
            // The stored credentials are read directly rather than from the fields.
            String tokenKey = PreferenceUtils.getString2("username", "");
            String agentCode = PreferenceUtils.getString2("token", "");
            String uid = StringUtils.encode(tokenKey);

            ExpressApi.getInstance().doAction(uid, agentCode, action, id, "", mobile, new OkHttpDns.Callback() {
                @Override
                public void execute(int code, final String json, List<Cookie> headers) {
                    if (code == -1) {
                        System.out.println(json);
                        JSONObject obj = JSON.parseObject(json);
                        int type = Integer.parseInt(obj.getString("code"));
                        final String str = obj.getString("info");
                        if (type < 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    System.out.println(str);
                                    ToastUtils.show(context, str);
                                }
                            });

                            return;
                        }
                        Message msg = new Message();
                        // A success reply is routed to case 5 rather than parsed here, because the
                        // fresh search reply carries the updated rows.
                        if (type == 0) {
                            msg.what = 5;
                            Bundle bd = new Bundle();
                            bd.putString("res", str);
                            msg.setData(bd);
                            handler.sendMessage(msg);
                        } else if (type == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                        return;
                    }
                    handler.sendEmptyMessage(code);
                }
            }, context);
        }

        @Override
        public void onItemClick2 (View v, SuperSearchBean bean,int pos){
            // The snapshot is taken before leaving for the details screen, so the search onResume
            // runs on return is shown as a diff against the rows the user left.
            previousResults.clear();
            previousResults.addAll(searchResults);
            Intent intent = new Intent(context, StatisticsDetailsAct.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);

        }

    }
