/*
 * Lets the user type or scan a tracking number, asks the server which carriers it could belong to,
 * and lists the user's past lookups with pull-to-refresh paging and swipe-to-delete.
 * searchCompanies, loadHistory and deleteHistory each send the stored username and token. Their
 * callbacks turn a reply with code 0 into a Message for handler: what 3 fills the carrier list, 4
 * fills the history list and 5 confirms a delete. Error replies are posted to the main thread as
 * toasts instead. The companies, resultItems and histories lists are shared between these
 * callbacks, the listeners and the adapters, while logisticCode and autoNavigate carry state from
 * a search to the next screen.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.HistoryAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CompanyBean;
import com.zalvenor.www.bean.HistoryBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest.Callback;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.SwipeRefreshLayoutUpDown;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 查询快递界面
 */
public class QueryExpressActivity extends BaseAct implements View.OnClickListener,
        SwipeRefreshLayoutUpDown.OnRefreshListener, SwipeRefreshLayoutUpDown.OnLoadListener {

    /**
     * Set to this activity in onCreate and used for intents, toasts, the dialog and every API
     * call.
     */
    private Context context;
    private EditText queryNumInput;
    private ImageView scanButton, clearButton;
    private ListView resultListView;
    private TextView otherCompanyText;

    /**
     * 快递历史界面
     */
    private SwipeListView historyListView;
    /**
     * 下拉刷新管理器
     */
    private SwipeRefreshLayoutUpDown refreshLayout;

    /**
     * Created in initViews over histories, with historyDeleteListener as its delete callback.
     */
    private HistoryAdapter historyAdapter;

    /**
     * 图片加载工具
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Carriers from the latest search, in server order; resultItems is built from it in the same
     * order, so a row position in resultListView also indexes this list.
     */
    private List<CompanyBean> companies = new ArrayList<>();
    /**
     * 历史订单集合
     */
    private List<HistoryBean> histories = new ArrayList<>();

    /**
     * Shows resultItems, binding only the "name" key of each map to tv_query_name.
     */
    private SimpleAdapter queryResultAdapter;

    /**
     * Backing list of queryResultAdapter; it is cleared and refilled in place because the adapter
     * keeps this same reference.
     */
    private ArrayList<Map<String, Object>> resultItems = new ArrayList<Map<String, Object>>();

    /**
     * Trimmed tracking number read by searchCompanies; the text watcher or the Enter key sets it
     * before each search.
     */
    private String queryNumber;
    /**
     * LogisticCode from the latest successful search, passed to LogisticsActivity for carriers
     * picked from the result list, by auto-navigation or from ChoiceCompanyActivity.
     */
    private String logisticCode = "";
    /**
     * "1" makes the next search reply with exactly one carrier open LogisticsActivity directly;
     * Enter and a scan result set it, and only that auto-navigation resets it to "0", so it stays
     * "1" across replies with zero or several carriers.
     */
    private String autoNavigate = "0";

    /**
     * Created only by deleteHistory, and dismissed by every message the handler receives, by the
     * error runnables and in onResume.
     */
    private Dialog progressDialog = null;

    // 用于处理查询返回的消息
    private Handler handler = new Handler() {
        // Runs on the main thread for each reply forwarded by the API callbacks; the dialog is
        // dismissed first for every message, including the empty ones sent when action is not -1,
        // which reach default unless their value matches a case.
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            String result;
            switch (msg.what) {
                // 查询成功
                case 3:
                    // res holds the server's info field, a JSON object with LogisticCode and a
                    // Shippers array; an empty string clears the carrier list instead.
                    result = msg.getData().getString("res");
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject obj = JSON.parseObject(result);
                        logisticCode = obj.getString("LogisticCode");
                        String shippers = JSON.parseObject(result).getString("Shippers");
                        otherCompanyText.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = JSON.parseArray(shippers);
                        // Both lists are emptied before refilling, so repeated searches while
                        // typing do not pile up rows.
                        companies.clear();
                        resultItems.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            CompanyBean company = parseCompanyBean(jsonArray.getJSONObject(i));
                            companies.add(company);
                        }
                        // Example: pressing Enter on a number that maps to one carrier opens its
                        // detail screen with click "0"; this branch returns before resultItems is
                        // rebuilt and before the adapter is notified, and resets the flag so only
                        // one reply acts on it.
                        if (autoNavigate.equals("1") && companies.size() == 1) {
                            Intent intent = new Intent(context, LogisticsActivity.class);
                            intent.putExtra("name", companies.get(0).getShipperName());
                            intent.putExtra("code", companies.get(0).getShipperCode());
                            intent.putExtra("click", "0");
                            intent.putExtra("logiCode", logisticCode);
                            startActivity(intent);
                            autoNavigate = "0";
                            return;
                        }
                        // Each map gets code and name; only name is shown, and row i matches
                        // companies.get(i).
                        for (int i = 0; i < companies.size(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("code", companies.get(i).getShipperCode());
                            map.put("name", companies.get(i).getShipperName());
                            resultItems.add(map);
                        }
                    } else {
                        resultItems.clear();
                    }
                    queryResultAdapter.notifyDataSetChanged();
                    break;
                case 4:
                    result = msg.getData().getString("res");
                    Log.e(" ", result);
                    // res holds the server's info field, a JSON array of history records for the
                    // requested page.
                    JSONArray jsonArray = JSON.parseArray(result);
                    // Page 1 (first load, onResume or pull-down) replaces the list; later pages
                    // stop the load-more spinner and add to it, and an empty array means there is
                    // nothing more.
                    if (page == 1) {
                        refreshLayout.setRefreshing(false);
                        histories.clear();
                    } else {
                        refreshLayout.setLoading(false);
                        if (jsonArray.size() == 0) {
                            ToastUtils.show(context, "没有更多数据了！");
                        }
                    }
                    // Each record is inserted at index 0, so a page comes out reversed and ahead
                    // of earlier pages: page 1 [a, b] gives [b, a], then page 2 [c, d] gives [d,
                    // c, b, a].
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HistoryBean historyBean = parseHistoryBean(jsonArray.getJSONObject(i));
                        histories.add(0, historyBean);
                    }
                    historyAdapter.notifyDataSetChanged();
                    break;
                case 5:
                    ToastUtils.show(context, "删除成功");
                    // The row was already removed from histories in historyDeleteListener; setting
                    // the adapter again rebinds the list view to it.
                    historyListView.setAdapter(historyAdapter);
                    break;
                default:
                    break;
            }

        }
    };


    /**当前分页*/
    private int page = 1;

    /**
     * 删除历史记录
     */
    private HistoryAdapter.OnRowClickListener historyDeleteListener = new HistoryAdapter.OnRowClickListener() {
        @Override
        public void onRowClick(View v, int position) {
            // Both codes are read before remove(position), because after removal that position
            // points at the next record.
            String orderCode = histories.get(position).getLogisticCode();
            String expressCode = histories.get(position).getShipperCode();
            // The row disappears before the server answers; an error reply only shows a toast and
            // does not put it back until the list is reloaded.
            histories.remove(position);
            historyAdapter.notifyDataSetChanged();
            deleteHistory(orderCode, expressCode);
        }
    };

    /**
     * 查询结果条目点击事件
     */
    private AdapterView.OnItemClickListener companyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clearing the input fires the text watcher with an empty string, which only swaps the
            // clear and scan buttons and leaves the result list as it is.
            queryNumInput.setText("");
            Intent intent = new Intent(context, LogisticsActivity.class);
            // position indexes companies because resultItems was built from it in the same order.
            intent.putExtra("name", companies.get(position).getShipperName());
            intent.putExtra("code", companies.get(position).getShipperCode());
            intent.putExtra("click", "0");
            intent.putExtra("logiCode", logisticCode);
            startActivity(intent);
        }
    };

    /**
     * 历史记录View条目点击事件
     */
    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            queryNumInput.setText("");
            Intent intent = new Intent(context, LogisticsActivity.class);
            intent.putExtra("name", histories.get(position).getShipper_name());
            intent.putExtra("code", histories.get(position).getShipperCode());
            // click "1" marks an entry opened from history, where the other paths pass "0"; the
            // number comes from the record itself, not from logisticCode.
            intent.putExtra("click", "1");
            intent.putExtra("logiCode", histories.get(position).getLogisticCode());
            startActivity(intent);
        }
    };

    /**
     * 输入框文字变化事件
     */
    private TextWatcher queryTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit. Example: typing 1234567 sends nothing for the first five
            // characters and clears the results each time, then searches at 6 characters and again
            // at 7, one request per keystroke once past five.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
                scanButton.setVisibility(View.GONE);
                // 当字符串长度大于某个值时才开始联网查询
                if (s.length() > 5) {
                    queryNumber = s.toString().trim();
                    resultItems.clear();
                    searchCompanies();
                } else {
                    resultItems.clear();
                    queryResultAdapter.notifyDataSetChanged();
                }
            } else {
                // An empty field only swaps the buttons and leaves any existing results on screen.
                clearButton.setVisibility(View.GONE);
                scanButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Enter searches with the current text whatever its length, unlike the watcher's
     * more-than-five rule, and requests auto-navigation.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                queryNumber = queryNumInput.getText().toString().trim();
                resultItems.clear();
                searchCompanies();
                // Setting the flag after searchCompanies still takes effect in time, because the
                // reply reaches handleMessage through the main thread's message queue, which
                // cannot run before this listener returns.
                autoNavigate = "1";
                // Returning true consumes the Enter key, so the EditText does not also handle it.
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.query_express_layout);
        context = QueryExpressActivity.this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page, replacing the list.
        page = 1;
        loadHistory();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        // Results from an earlier search are dropped each time the screen comes back to the
        // foreground, for example after returning from LogisticsActivity.
        resultItems.clear();
        queryResultAdapter.notifyDataSetChanged();
        otherCompanyText.setVisibility(View.GONE);
    }

    /**
     * 获取历史订单
     */
    private void loadHistory() {
        // Both values come from stored preferences; only the username is encoded before it is
        // sent.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // page is sent as a string and must already be set by onResume, onRefresh or onLoadMore.
        ExpressApi.getInstance().queryHistory(username, token, String.valueOf(page), new Callback() {
            @Override
            public void execute(int action, final String info, List<Cookie> heads) {
                // action -1 means info holds the response body, with a numeric code and an info
                // payload; any other action is forwarded to the handler as an empty message.
                if (action == -1) {
                    System.out.println(info);
                    JSONObject obj = JSON.parseObject(info);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String msg = obj.getString("info");
                    // A negative code becomes a toast on the main thread through handler.post,
                    // which also stops the pull-down spinner; a positive code is ignored because
                    // the switch handles only 0.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                System.out.println(msg);
                                ToastUtils.show(context, msg);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        switch (code) {
                            case 0:
                                message.what = 4;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                break;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(action);
                }
            }
        }, context);

    }

    /**
     * 初始化所有View
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("查询快递");

        queryNumInput = (EditText) findViewById(R.id.et_qurey_num);
        queryNumInput.addTextChangedListener(queryTextWatcher);
        queryNumInput.setOnKeyListener(keyListener);

        clearButton = (ImageView) findViewById(R.id.iv_query_dele);
        clearButton.setOnClickListener(this);

        scanButton = (ImageView) findViewById(R.id.iv_query_scanning);
        scanButton.setOnClickListener(this);

        resultListView = (ListView) findViewById(R.id.lv_query_result);
        resultListView.setOnItemClickListener(companyItemClickListener);

        otherCompanyText = (TextView) findViewById(R.id.tv_choice_other);
        otherCompanyText.setOnClickListener(this);

        historyListView = (SwipeListView) findViewById(R.id.lv_express_list);
        refreshLayout = (SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
        historyListView.setOnItemClickListener(historyItemClickListener);

        historyAdapter = new HistoryAdapter(context, histories,
                historyListView.getRightViewWidth(), historyDeleteListener, imageLoader);
        historyListView.setAdapter(historyAdapter);

        queryResultAdapter = new SimpleAdapter(context, resultItems, R.layout.query_list_item, new String[]{"name"},
                new int[]{R.id.tv_query_name});
        resultListView.setAdapter(queryResultAdapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorScheme(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
        refreshLayout.setLoadNoFull(true);
    }

    /**
     * 删除历史记录
     */
    private void deleteHistory(String orderCode, String expressCode){
        // The dialog stays up until the handler receives any message or an error runnable
        // dismisses it.
        progressDialog = ExpressApi.createLoadingDialog(context, "正在删除，请稍后...");
        progressDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().deleteHistory(username, token, orderCode, expressCode, new Callback() {
            @Override
            public void execute(int action, final String info, List<Cookie> heads) {
                if (action == -1) {
                    System.out.println(info);
                    JSONObject obj = JSON.parseObject(info);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String msg = obj.getString("info");
                    // Here any non-zero code counts as a failure, while the search and history
                    // calls only treat negative codes that way.
                    if (code != 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(msg);
                                ToastUtils.show(context, msg);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        switch (code) {
                            case 0:
                                message.what = 5;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                break;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(action);
                }
            }
        }, context);
    }



    /**
     * 搜索物流公司
     */
    private void searchCompanies() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().getExpressCode(username, token, queryNumber, new Callback() {
            @Override
            public void execute(int action, final String info, List<Cookie> heads) {
                if (action == -1) {
                    System.out.println(info);
                    JSONObject obj = JSON.parseObject(info);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String msg = obj.getString("info");
                    // A negative code only shows a toast; searches open no dialog, so nothing is
                    // dismissed here.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(msg);
                                ToastUtils.show(context, msg);
                            }
                        });
                    } else {
                        Message message = new Message();
                        switch (code) {
                            case 0:
                                // what 3 sends the info payload to the carrier-list branch of
                                // handleMessage.
                                message.what = 3;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                break;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(action);
                }
            }
        }, context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.iv_query_dele:
                // The text is made visible and then hidden in the same call, so it ends up hidden;
                // setText("") also fires the watcher, which brings the scan button back.
                otherCompanyText.setVisibility(View.VISIBLE);
                queryNumInput.setText("");
                resultItems.clear();
                queryResultAdapter.notifyDataSetChanged();
                otherCompanyText.setVisibility(View.GONE);
                break;
            case R.id.iv_query_scanning:
                // 跳转至扫描界面
                Intent ii = new Intent();
                ii.setClass(context, ScanOrderActivity.class);
                // Request code 10 routes the scanned number back to onActivityResult; tag, type
                // and title are passed to ScanOrderActivity.
                ii.putExtra("tag", "1");
                ii.putExtra("type", 2);
                ii.putExtra("title", "扫描单号");
                startActivityForResult(ii, 10);
                break;
            case R.id.tv_choice_other:
                Intent choice = new Intent(context, ChoiceCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "tag");
                choice.putExtras(bundle);
                // Request code 20 returns a carrier the user chose by hand instead of one from the
                // search.
                startActivityForResult(choice, 20);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before data is read; any other result code is expected to
        // carry data.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 10:
                // Setting the text fires the watcher, which searches only if the number is longer
                // than five characters; the flag is set afterwards but before the reply is
                // handled, and a shorter scan leaves it at "1" for a later search.
                String s = data.getStringExtra("results");
                if (s.length() > 0) {
                    queryNumInput.setText(s);
                    autoNavigate = "1";
                }
                break;
            case 20:
                // The chosen carrier is paired with logisticCode from the last search reply, not
                // with the text now in the input.
                Intent intent = new Intent(context, LogisticsActivity.class);
                intent.putExtra("name", data.getStringExtra("shipper_name"));
                intent.putExtra("code", data.getStringExtra("shipper_code"));
                intent.putExtra("click", "0");
                intent.putExtra("logiCode", logisticCode);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 解析物流公司Json数据
     */
    private CompanyBean parseCompanyBean(JSONObject jsonObject) {
        // Only ShipperCode and ShipperName are read, and a missing key leaves that field null.
        CompanyBean companyBean = new CompanyBean();
        companyBean.setShipperCode(jsonObject.getString("ShipperCode"));
        companyBean.setShipperName(jsonObject.getString("ShipperName"));
        return companyBean;
    }

    /**
     * 下拉刷新事件
     */
    @Override
    public void onRefresh() {
        // Pull-down starts again at page 1, so the handler replaces the list.
        page = 1;
        loadHistory();
    }

    /**
     * 上拉加载更多事件
     */
    @Override
    public void onLoadMore() {
        // page moves forward before the request is sent, and a failed load-more leaves it moved,
        // so the next pull-up asks for the page after it.
        page++;
        loadHistory();
    }

    /**
     * 解析快递实体类
     */
    private HistoryBean parseHistoryBean(JSONObject jsonObject) {
        HistoryBean historyBean = new HistoryBean();
        historyBean.setShipperCode(jsonObject.getString("ShipperCode"));
        historyBean.setLogisticCode(jsonObject.getString("LogisticCode"));
        historyBean.setReason(jsonObject.getString("Reason"));
        historyBean.setState(jsonObject.getInteger("State"));
        historyBean.setText(jsonObject.getString("text"));
        historyBean.setTime(jsonObject.getString("time"));
        // Success is set only when the key is present; otherwise the bean keeps its default.
        if (jsonObject.containsKey("Success")) {
            historyBean.setSuccess(jsonObject.getBoolean("Success"));
        }
        historyBean.setEstimatedDeliveryTime(jsonObject.getString("EstimatedDeliveryTime"));
        // The three shipper fields are filled together only when shipper_name exists; otherwise
        // each is set to an empty string instead of being left null.
        if (jsonObject.containsKey("shipper_name")) {
            historyBean.setShipper_name(jsonObject.getString("shipper_name"));
            historyBean.setShipper_img(jsonObject.getString("shipper_img"));
            historyBean.setShipper_status(jsonObject.getString("shipper_status"));
        } else {
            historyBean.setShipper_name("");
            historyBean.setShipper_img("");
            historyBean.setShipper_status("");
        }

        return historyBean;
    }

    @Override
    protected void onDestroy() {
        // Frees the cached bitmaps of the shared ImageLoader that was passed to the history
        // adapter, before the activity is torn down.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }
}
