/*
 * Shows a list of station statistics rows. The list is fetched again on every onResume, using the
 * flag, mark, title and date range passed in the starting intent. loadForm sends the request, and
 * its callback forwards the reply to formHandler. formHandler closes the loading dialog, writes
 * the title and total count into the header, and rebuilds formList from the data array. Tapping a
 * row opens StatisticsAct for that row's mark and name, carrying the same flag and dates.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.FormAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.FormBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class StationFormAct extends BaseAct implements AdapterView.OnItemClickListener {
    private ListView listView;
    private FormAdapter formAdapter;
    /**
     * Shared with formAdapter. It is cleared and refilled in place, never replaced, so the adapter
     * keeps seeing the same list.
     */
    private List<FormBean> formList = new ArrayList<FormBean>();
    private Dialog loadingDialog;
    private Button backButton; // 返回
    private TextView headText;
    private TextView titleText; // 标题
    /**
     * Read from the intent in initViews and sent with every request and every row tap.
     */
    private String flag = "";

    /**
     * Every message dismisses the dialog first. Only what 0 carries data; any other what just ends
     * there.
     */
    private Handler formHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (null != loadingDialog) {
                loadingDialog.dismiss();
            }

            if (msg.what == 0) {
                String res = msg.getData().getString("res");
                JSONObject jSon = JSON.parseObject(res);

                // The reply's title replaces the field, so the next loadForm sends this server
                // title rather than the one from the intent.
                title = jSon.getString("title");
                titleText.setText(title + ":" + jSon.getString("count")); // 修改标题内容

                JSONArray arr1 = jSon.getJSONArray("data"); // 获取数据内容

                // Cleared before refilling so that a reload on resume does not duplicate rows. An
                // empty data array leaves the list empty.
                formList.clear();
                for (int i = 0; i < arr1.size(); i++) {
                    JSONObject tmp = arr1.getJSONObject(i);

                    FormBean form = toFormBean(tmp);
                    formList.add(form);
                }

                formAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * json对象转化为对象
     */
    private FormBean toFormBean(JSONObject item) {
        FormBean tmpSt = new FormBean();

        // Only count, mark and markname are copied; other fields of the row are ignored.
        tmpSt.setCount(item.getString("count"));
        tmpSt.setMark(item.getString("mark"));
        tmpSt.setMarkname(item.getString("markname"));
        return tmpSt;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.station_form_activity);
        // mContext comes from BaseAct and is used for the dialog, the toasts and the request
        // below.
        mContext = this;

        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Extras are read once. A missing extra sets the field to null rather than keeping the
        // empty default.
        flag = getIntent().getStringExtra("flag");
        headText = (TextView) findViewById(R.id.headtext);
        title = getIntent().getStringExtra("title");
        headText.setText(title);

        beginDate = getIntent().getStringExtra("begin_date");
        endDate = getIntent().getStringExtra("end_date");
        mark = getIntent().getStringExtra("mark");

        backButton = (Button) findViewById(R.id.headimg);
        titleText = (TextView) findViewById(R.id.tv_title);

        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);

        formAdapter = new FormAdapter(this, formList);
        listView.setAdapter(formAdapter);
    }

    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so coming back from StatisticsAct reloads the list
        // and shows the dialog again.
        loadForm(); // 请求数据
    }

    private String title = "";
    /** 开始时间 */
    private String beginDate = "";
    /** 结束时间 */
    private String endDate = "";
    private String mark = "";

    /**
     * 请求数据
     */
    private void loadForm() {
        // Each call creates a new dialog and overwrites the field; formHandler dismisses whichever
        // dialog is current.
        loadingDialog = ExpressApi.createLoadingDialog(mContext, "正在请求，请稍后...");
        loadingDialog.show();

        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        String userJson = StringUtils.toUserJson(username);
        ExpressApi.getInstance().listStationStatis(userJson, token,
                flag, mark, title, beginDate, endDate, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headers) {

                // Code -1 means a body arrived. A negative status shows the server text and closes the dialog.
                // Status 0 passes info on as the JSON to list. Status 2 sends message 2, which the
                // handler only uses to close the dialog.
                if (code == -1) {
                    System.out.println(res);
                    JSONObject jSon = JSON.parseObject(res);
                    int stauts = Integer.parseInt(jSon.getString("code"));
                    final String info = jSon.getString("info");

                    if (stauts < 0) {
                        formHandler.post(new Runnable() {
                            public void run() {
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                System.out.println(info);
                                ToastUtils.show(mContext, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (stauts == 0) {
                            msg.what = 0;

                            Bundle data = new Bundle();
                            data.putString("res", info);
                            msg.setData(data);
                            formHandler.sendMessage(msg);
                        } else if (stauts == 2) {
                            msg.what = 2;
                            formHandler.sendMessage(msg);
                        }
                    }
                } else {
                    // The transport code is sent as the message's what. The handler only lists
                    // data for what 0; otherwise it just dismisses the dialog.
                    formHandler.sendEmptyMessage(code);
                }
            }
        },mContext );
    }

    /**
     * position indexes formList, which backs the adapter. The tapped row's mark and markname go to
     * StatisticsAct together with this screen's flag and dates.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(StationFormAct.this, StatisticsAct.class);
        intent.putExtra("title", formList.get(position).getMarkname());
        intent.putExtra("flag", flag);
        intent.putExtra("mark", formList.get(position).getMark());
        intent.putExtra("begin_date", beginDate);
        intent.putExtra("end_date", endDate);
        startActivity(intent);
    }
}
