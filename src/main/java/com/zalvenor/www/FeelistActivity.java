/*
 * Shows the signed-in user's fee records in a pull-to-refresh list, fetched page by page from
 * ExpressApi with the username and token kept in the "user_set" preferences. The first resume,
 * refresh and load-more all request unfiltered pages through loadFeelist. The header button opens
 * a popup whose date and type choices send one filtered request. Server replies reach the UI
 * through a single Handler: code 0 carries the record array and a paging flag, and other statuses
 * either stop the list indicators or, for 2, send the user to login. The page counter, the shared
 * feelists list and the current adapter are state read by both the request callbacks and the
 * handler.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.FeeAdapter;
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.feelist;
import com.zalvenor.www.ccflying.request.RequestManager;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.StringUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;

import org.json.JSONException;

public class FeelistActivity extends Activity implements View.OnClickListener, PullListView.ListViewListener {

    /**
     * Simple class name, "FeelistActivity"; every FeeAdapter built here and the cancelAll call in
     * onDestroy receive this same string.
     */
    private String tag = FeelistActivity.class.getSimpleName();
    private PullListView listView;
    private FeeAdapter adapter;
    /**
     * Backing list shared with whichever FeeAdapter is current; it is cleared and refilled but
     * never reassigned, so load-more appends land in the list the adapter already holds.
     */
    private List<feelist> feelists;
    /**
     * Request code matched in onActivityResult; a result carrying any other code is ignored.
     */
    final int requestCode = 12;
    private Context context;

    /**
     * One-based page number sent with every fee request; refresh resets it to 1 and each load-more
     * adds one before the request goes out.
     */
    private int page = 1;
    private TextView totalView;
    private Button filterButton;
    /**
     * Type labels for the filter grid; a tap on index i sets typeCode to i+1, so the first label
     * sends "1" and the fifth "5", and the label also prefixes the filtered total.
     */
    private String[] typeNames = {"短信消费", "语音消费", "网络电话", "计费返还", "充   值"};
    private String[] dateNames = {"今天", "昨天", "最近7天", "最近30天", "三个月内", "半年内", "一年内", "全部"};
    /**
     * Parallel to dateNames: a date grid position picks the value at the same index, e.g. position
     * 2 sends "7" and position 7 sends "all".
     */
    private String[] dateValues = {"1", "2", "7", "30", "3m", "hy", "1y", "all"};
    /**
     * Filter choices made in the popup; showScreenDialog clears dateValue and typeCode each time
     * it opens, while typeName keeps its last value.
     */
    private String dateValue = "", typeName = "", typeCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feelist);
        context = this;

        ((TextView) findViewById(R.id.headtext)).setText("账单查询");
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeelistActivity.this.finish();
            }
        });

        totalView = (TextView) findViewById(R.id.tv_total);

        filterButton = (Button) findViewById(R.id.headbutton);
        filterButton.setOnClickListener(this);
        filterButton.setText("筛选");
        filterButton.setVisibility(View.VISIBLE);

        feelists = new ArrayList<feelist>();
        listView = (PullListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // Pull-down calls onRefresh and pull-up calls onLoadMore on this activity.
        listView.setListViewListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only while nothing is held yet, so returning to a filled list keeps its contents;
        // with records but no adapter, one is attached without a new request.
        if (feelists.isEmpty()) {
            loadFeelist("1", "all");
        } else if (adapter == null) {
            adapter = new FeeAdapter(feelists, tag);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadFeelist("1", "all");
    }

    @Override
    public void onLoadMore() {
        // The counter is raised before the request, so the reply handler sees page > 1 and appends
        // instead of replacing.
        page++;
        loadFeelist("1", "all");
    }

    /**
     * isPage is echoed back to the handler to choose between replacing with a total ("0") and
     * paging ("1"). The dateValue parameter hides the field of the same name, so refresh paths
     * send "all" whatever the popup chose, while typeCode and page are read from the fields at
     * call time.
     */
    private void loadFeelist(final String isPage, String dateValue) {
        SharedPreferences pref = getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = pref.getString("username", "");
        String token = pref.getString("token", "");
        // Both stored credentials go through StringUtils.encode before sending; missing
        // preferences default to empty strings.
        String name = StringUtils.encode(username);
        token = StringUtils.encode(token);

        ExpressApi.getInstance().getFeeList(name, token, page, isPage, dateValue, typeCode, new HttpRequest.Callback() {
            @Override
            public void execute(int status, String res, List<Cookie> headers) {
                // Only status -1 carries a body that is parsed here; any other status is forwarded
                // unchanged as the handler's message code.
                if (status == -1) {
                    System.out.println(res);
                    JSONObject obj = JSON.parseObject(res);
                    int result_code = Integer.parseInt(obj.getString("return_code"));
                    final String result_info = obj.getString("return_info");
                    // A negative return_code stops both indicators on the main thread and sends no
                    // message.
                    if (result_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println("error");
                                listView.stopRefresh();
                                listView.stopLoadMore(true);
                            }
                        });
                        return;
                    } else {
                        Message msg = new Message();
                        // Positive codes other than 0 drop out of this block and reach
                        // sendEmptyMessage(-1), which the handler treats like an error.
                        if (result_code == 0) {
                            msg.what = 0;
                            Bundle dat = new Bundle();
                            dat.putString("res", result_info);
                            dat.putString("ispage", isPage);
                            msg.setData(dat);
                            handler.sendMessage(msg);
                            return;
                        }
                    }
                }
                handler.sendEmptyMessage(status);
            }
        }, this);
    }

    /**
     * Copies the five string fields of one record into a feelist bean; the declared JSONException
     * lets the caller's catch block compile.
     */
    private feelist parseFeelist(JSONObject obj) throws JSONException {
        feelist fee = new feelist();
        fee.setType(obj.getString("type"));
        fee.setFee_num(obj.getString("fee_num"));
        fee.setFee(obj.getString("fee"));
        fee.setAdd_time(obj.getString("add_time"));
        fee.setNote(obj.getString("note"));
        return fee;
    }

    /**
     * Created as a field, so it binds to the main thread that constructs the activity, and every
     * list and view change from a reply happens here. Message 0 carries "res" and "ispage", 2
     * forces a new login, and -1, -2 and -3 only stop the indicators; other codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String res = msg.getData().getString("res");
                    final String ispage = msg.getData().getString("ispage");
                    System.out.println(res);
                    // An empty return_info leaves the current list unchanged and only stops the
                    // list indicators.
                    if (!res.equals("")) {
                        List<feelist> newFeelists = new ArrayList<feelist>();
                        // return_info is parsed as a JSON array of record objects.
                        JSONArray array = JSON.parseArray(res);
                        for (int i = 0; i < array.size(); i++) {
                            feelist fee = null;
                            try {
                                fee = parseFeelist(array.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            newFeelists.add(fee);
                        }
                        System.out.println(newFeelists);
                        // "0" marks a filtered query: show the whole result and its total
                        if (ispage.equals("0")) {
                            feelists.clear();
                            feelists.addAll(newFeelists);
                            adapter = new FeeAdapter(feelists, tag);
                            listView.setAdapter(adapter);
                            listView.stopRefresh();
                            listView.stopLoadMore(true);
                            totalView.setVisibility(View.VISIBLE);

                            double total = 0;
                            // "###.##" keeps at most two decimals and drops trailing zeros. Each
                            // fee is rounded, made positive and then summed. For example, "-1.234"
                            // and "2.5" give 1.23 + 2.5, shown as "3.73". The format always uses
                            // '.', whatever the device locale, so the text parses back.
                            final DecimalFormat df = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
                            for (int i = 0; i < feelists.size(); i++) {
                                double num = Double.parseDouble(feelists.get(i).getFee_num());
                                total += Math.abs(Double.parseDouble(df.format(num)));
                            }
                            totalView.setText(typeName + "合计:" + df.format(total) + "元");
                        } else {
                            totalView.setVisibility(View.GONE);
                            // The first page replaces the list, and later pages append to the same
                            // list the adapter holds, attaching one if no earlier page set it.
                            if (page == 1) {
                                feelists.clear();
                                feelists.addAll(newFeelists);
                                adapter = new FeeAdapter(feelists, tag);
                                listView.setAdapter(adapter);
                                listView.stopRefresh();
                            } else {
                                feelists.addAll(newFeelists);
                                if (adapter == null) {
                                    adapter = new FeeAdapter(feelists, tag);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // A non-empty page passes false to stopLoadMore; an empty page
                                // passes true, the same value every error path uses.
                                if (newFeelists.size() > 0) {
                                    listView.stopLoadMore(false);
                                } else {
                                    listView.stopLoadMore(true);
                                }
                            }
                        }
                    } else {
                        listView.stopRefresh();
                        listView.stopLoadMore(true);
                    }

                    break;
                case -1:
                    listView.stopRefresh();
                    listView.stopLoadMore(true);
                    break;
                // Status 2 shows a re-login toast, opens LoginActivity and closes this screen.
                case 2:
                    ToastUtils.showToast(FeelistActivity.this, "请重新登录!");
                    ToastUtils.openActivity(FeelistActivity.this, LoginActivity.class);
                    FeelistActivity.this.finish();
                    break;
                case -2:
                    listView.stopRefresh();
                    listView.stopLoadMore(true);
                    break;
                case -3:
                    listView.stopRefresh();
                    listView.stopLoadMore(true);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a RESULT_OK for requestCode 12 triggers a reload.
        if (requestCode == this.requestCode && resultCode == RESULT_OK)
            onRefresh();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes this activity's tag to RequestManager.cancelAll as the activity is destroyed.
        RequestManager.getInstance().cancelAll(tag);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headbutton) {
            // A fresh popup layout is inflated on each click, with no parent, so grid selections
            // from an earlier popup are not carried over.
            View contentView = LayoutInflater.from(context).inflate(R.layout.screen_layout, null);
            PopupUtils.showPopup(this, contentView);
            showScreenDialog(contentView);
        }
    }

    private void showScreenDialog(final View contentView) {
        // Clearing both codes forces a date and a type to be picked in this popup before OK will
        // load.
        dateValue = "";
        typeCode = "";

        PartsGridAdapter adapter1 = new PartsGridAdapter(context, dateNames);
        GridView gridView1 = (GridView) contentView.findViewById(R.id.grid_screen_data);
        gridView1.setAdapter(adapter1);
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dateValue = dateValues[position];
            }
        });

        PartsGridAdapter adapter2 = new PartsGridAdapter(context, typeNames);
        GridView gridView2 = (GridView) contentView.findViewById(R.id.grid_screen_type);
        gridView2.setAdapter(adapter2);
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeName = typeNames[position];
                typeCode = String.valueOf(position + 1);
            }
        });

        contentView.findViewById(R.id.tv_screen_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismissPopup(contentView);
            }
        });
        contentView.findViewById(R.id.tv_screen_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date is checked before type, so with neither chosen only the date prompt
                // appears.
                if (TextUtils.isEmpty(dateValue)) {
                    ToastUtils.showToast(context, "请选择查询时间");
                } else if (TextUtils.isEmpty(typeCode)) {
                    ToastUtils.showToast(context, "请选择查询类型");
                } else {
                    // The filtered request uses the current page value, which this path does not
                    // reset; its reply replaces the list and shows the total.
                    loadFeelist("0", dateValue);
                    PopupUtils.dismissPopup(contentView);
                }
            }
        });
    }
}
