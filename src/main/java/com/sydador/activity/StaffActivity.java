/*
 * Shows report statistics for one employee or site over a date range: a row of totals plus a list
 * of per-day rows. Every reload goes through loadData, whether it comes from onResume, a pull-down
 * refresh, a preset in the range dialog or the end-date picker. loadData reads the shared
 * startDate and endDate fields and sends the request, and its callback passes the outcome to the
 * handler as messages or posted runnables. The handler fills the total views and replaces
 * reportList before notifying the adapter. The radio group only changes which columns are visible
 * and the adapter's mode; it never triggers a reload.
 */
package com.sydador.activity;

import android.app.AlertDialog;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.R;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.sydador.adapter.ReportAdapter;
import com.sydador.model.DailyReport;
import com.view.SwipeRefreshLayoutUpDown;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * des:员工统计
 */
public class StaffActivity extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SwipeRefreshLayoutUpDown.OnRefreshListener, SwipeRefreshLayoutUpDown.OnLoadListener {
    private Context context;

    /**
     * Read from the launching intent in initViews; when empty, the location button stays hidden.
     */
    private String employeeId = "";//员工Id
    private String siteId = "";//服点id

    private RadioGroup dateGroup;//日期范围选择
    /**
     * The index of each option is the "which" value handled by the range dialog, so the order here
     * must match its switch cases.
     */
    private String[] dateOptions = {"一周", "一月", "指定日期"};//日期范围选项

    private ListView listView;
    private LinearLayout headLayout;
    private TextView tvTab1, tvTab2, tvTab3, tvTab4, tvTab5, tvTab6, tvCount1, tvCount2, tvCount3, tvRate, tvWaybillCount, tvWaybillMoney;
    /**
     * Switched by onCheckedChanged and handed to the adapter so its rows show the same column set
     * as the header.
     */
    private boolean isDispatchMode = true;

    private SwipeRefreshLayoutUpDown refreshLayout;//下拉刷新控件
    /**
     * The same list instance is given to ReportAdapter, so the handler must clear and refill it in
     * place rather than assign a new list.
     */
    private List<DailyReport> reportList = new ArrayList<DailyReport>();
    private ReportAdapter reportAdapter;

    /**
     * The default range matches the "一周" option: seven days back through today, both as yyyy-MM-dd
     * strings passed straight to the request.
     */
    private String startDate = DateUtils.formatDaysAgo(7, "yyyy-MM-dd"), endDate = DateUtils.today();

    private TimePickerView startDatePicker, endDatePicker;//日期选择器

    private ImageButton locationButton;
    private TextView timeView;
    /**
     * Rebuilt on every tap of the time view, so each dialog gets fresh listeners.
     */
    private AlertDialog.Builder dialogBuilder;
    private ContextThemeWrapper dialogContext;

    /**
     * Arrow shown on the time view: up while the range dialog is open, back to the "more" icon
     * when it is dismissed.
     */
    private Drawable iconUp, iconMore;

    //fastjson 解析数据
    private DailyReport parseReport(JSONObject object){
        DailyReport report = new DailyReport();
        report.setDate(object.getString("date"));
        report.setNo_get_count(object.getString("no_get_count"));
        report.setIsget_count(object.getString("isget_count"));
        report.setIsget_rate(object.getString("isget_rate"));
        report.setTb_list_count(object.getString("tb_list_count"));
        report.setWaybill_count(object.getString("waybill_count"));
        report.setWaybill_money_count(object.getString("waybill_money_count"));
        return report;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 carries the report data; messages sent with 2 or with a transport code only
            // stop the indicators, and a transport code also shows a toast.
            if (msg.what == 0) {
                Bundle bd = msg.getData();
                String res = bd.getString("res");
                JSONObject o_data = JSON.parseObject(res);
                try {
                    JSONObject f_count_obj = o_data.getJSONObject("total_count");
                    tvCount1.setText(f_count_obj.getString("tb_list_count"));
                    tvCount2.setText(f_count_obj.getString("isget_count"));
                    tvCount3.setText(f_count_obj.getString("no_get_count"));
                    // The rate is formatted and then given a percent sign, and the money total is
                    // formatted without one. The counts are shown exactly as received.
                    tvRate.setText(StringUtils.formatDecimal(f_count_obj.getString("isget_rate")) + "%");
                    tvWaybillCount.setText(f_count_obj.getString("waybill_count"));
                    tvWaybillMoney.setText(StringUtils.formatDecimal(f_count_obj.getString("waybill_money_count")));
                    JSONArray reportArray = o_data.getJSONArray("report_count");
                    // Rows are always replaced; an empty array clears the rows already shown, and
                    // the header below follows whatever the list then holds.
                    reportList.clear();   //接收新数据之前清空原来数据
                    if (reportArray.size() > 0) {
                        for (int i = 0; i < reportArray.size(); i++) {
                            JSONObject reportObject = reportArray.getJSONObject(i);
                            DailyReport report = parseReport(reportObject);
                            reportList.add(report);
                        }
                    }
                    reportAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                }
                // These run after the catch, so the refresh and load indicators stop even when the
                // totals or rows fail to parse.
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                // The column header is shown only when there is at least one row, so an empty
                // range shows no header.
                if (reportList.size() > 0) {
                    headLayout.setVisibility(View.VISIBLE);
                } else {
                    headLayout.setVisibility(View.GONE);
                }
            } else {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoading(false);
                if (msg.what != 2) {
                    ToastUtils.show(context, "网络请求失败");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.staff_count_activity);
        // Must be set before initViews, which uses context for the adapter and the themed dialog
        // wrapper.
        context = this;
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, for example after coming back
        // from the location screen, using whatever range is currently stored.
        loadData();
    }

    private void initViews() {
        employeeId = getIntent().getStringExtra("employee_id");
        siteId = getIntent().getStringExtra("site_id");

        // setCompoundDrawables uses each drawable's bounds, so both icons get bounds here, sized
        // to their minimum dimensions, before onClick swaps them onto the time view.
        iconUp = getResources().getDrawable(R.drawable.icon_up);
        iconUp.setBounds(0, 0, iconUp.getMinimumWidth(), iconUp.getMinimumHeight());
        iconMore = getResources().getDrawable(R.drawable.icon_more);
        iconMore.setBounds(0, 0, iconMore.getMinimumWidth(), iconMore.getMinimumHeight());

        dialogContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);

        findViewById(R.id.headimg).setOnClickListener(this);

        locationButton = (ImageButton) findViewById(R.id.ib_location);
        // The location screen needs an employee id, so without one the button is hidden and gets
        // no listener.
        if (TextUtils.isEmpty(employeeId)) {
            locationButton.setVisibility(View.GONE);
        } else {
            locationButton.setVisibility(View.VISIBLE);
            locationButton.setOnClickListener(this);
        }

        ((TextView) findViewById(R.id.headtext)).setText(getIntent().getStringExtra("name"));

        timeView = (TextView) findViewById(R.id.tv_time);
        timeView.setOnClickListener(this);

        tvTab1 = (TextView) findViewById(R.id.tv_tab_1);
        tvTab2 = (TextView) findViewById(R.id.tv_tab_2);
        tvTab3 = (TextView) findViewById(R.id.tv_tab_3);
        tvTab4 = (TextView) findViewById(R.id.tv_tab_4);
        tvTab5 = (TextView) findViewById(R.id.tv_tab_5);
        tvTab6 = (TextView) findViewById(R.id.tv_tab_6);
        tvCount1 = (TextView) findViewById(R.id.tv_count_1);
        tvCount2 = (TextView) findViewById(R.id.tv_count_2);
        tvCount3 = (TextView) findViewById(R.id.tv_count_3);
        tvRate = (TextView) findViewById(R.id.tv_count_4);
        tvWaybillCount = (TextView) findViewById(R.id.tv_count_5);
        tvWaybillMoney = (TextView) findViewById(R.id.tv_count_6);

        headLayout = (LinearLayout) findViewById(R.id.ll_head);

        listView = (ListView) findViewById(R.id.lv_stati);
        reportAdapter = new ReportAdapter(context, reportList);
        listView.setAdapter(reportAdapter);

        refreshLayout = (SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setLoading(false);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        // Both pull-down (onRefresh) and pull-up (onLoad) gestures are enabled, but only pull-down
        // fetches data.
        refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
        refreshLayout.setLoadNoFull(true);

        dateGroup = (RadioGroup) findViewById(R.id.rg_date);
        dateGroup.setOnCheckedChangeListener(this);

        //时间选择器
        startDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Picking a start date immediately opens the end picker. The start date is stored
                // without a reload; the request only runs after an end date is picked. If the end
                // picker is cancelled, the next reload uses the new start with the old end.
                endDatePicker.show();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                startDate = df.format(date);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//分别对应年月日时分秒
                .setTitleText("选择开始日期")
                .isCyclic(false)
                .setOutSideCancelable(true)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(true)
                .isDialog(false)
                .build();

        endDatePicker = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                endDate = df.format(date);
                // The end date is chosen last in the custom flow, so this is the only picker that
                // starts a request.
                loadData();
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})//分别对应年月日时分秒
                .setTitleText("选择结束日期")
                .isCyclic(false)
                .setOutSideCancelable(true)
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(true)
                .isDialog(false)
                .build();

    }

    private void loadData() {
        // Both credentials come from preferences, defaulting to empty strings. Only the username
        // is encoded before it is sent.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().getReportCount(username, token, employeeId, siteId, startDate, endDate, new Callback() {
            @Override
            public void execute(int code, final String body, List<okhttp3.Cookie> headers) {
                // -1 is the only code whose body is parsed. The body is a JSON object with a
                // numeric "code" and an "info" string, and on success "info" itself holds the
                // report JSON that the handler parses.
                if (code == -1) {
                    System.out.println(body);
                    JSONObject object = JSON.parseObject(body);
                    int code1 = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");
                    // Negative server codes show the server's info text. This runs as a runnable
                    // posted to the handler, so the views are touched on the handler's thread
                    // rather than the callback's.
                    if (code1 < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                refreshLayout.setRefreshing(false);
                                refreshLayout.setLoading(false);
                                ToastUtils.show(context, info);
                            }
                        });
                    } else {
                        Message message = new Message();
                        // A server code of 0 delivers the report JSON and 2 only stops the
                        // indicators; any other positive value sends no message.
                        if (code1 == 0) {
                            message.what = 0;
                            Bundle bd = new Bundle();
                            bd.putString("res", info);
                            message.setData(bd);
                            handler.sendMessage(message);
                        } else if (code1 == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    // The transport code itself becomes the message's what value, which the
                    // handler treats as a failure unless it equals 2.
                    handler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.headimg) {
            finish();
        } else if (id == R.id.ib_location) {
            Intent intent = new Intent(context, LocationAcvitity.class);
            intent.putExtra("employee_id", employeeId);
            startActivity(intent);
        } else if (id == R.id.tv_time) {
            // Points the arrow up while the range dialog is open; the dismiss listener below
            // restores it however the dialog closes.
            timeView.setCompoundDrawables(null, null, iconUp, null);
            dialogBuilder = new AlertDialog.Builder(dialogContext);
            dialogBuilder.setTitle("");
            dialogBuilder.setItems(dateOptions, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // For example, choosing "一月" sets the range to 30 days ago through today and
                    // reloads. Choosing "指定日期" only opens the start picker and leaves the range
                    // unchanged until both dates are picked.
                    switch (which) {
                        case 0:
                            startDate = DateUtils.formatDaysAgo(7, "yyyy-MM-dd");
                            endDate = DateUtils.today();
                            loadData();
                            break;
                        case 1:
                            startDate = DateUtils.formatDaysAgo(30, "yyyy-MM-dd");
                            endDate = DateUtils.today();
                            loadData();
                            break;
                        case 2:
                            startDatePicker.show();
                            break;
                    }
                    // The label changes as soon as an option is picked, even for the custom choice
                    // before any date is picked.
                    timeView.setText(dateOptions[which]);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    timeView.setCompoundDrawables(null, null, iconMore, null);
                }
            });
            dialogBuilder.create().show();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Dispatch mode shows tabs and totals one to four (counts and rate); the other mode shows
        // only the waybill count and money columns. Both sets are filled from the same response,
        // so switching needs no reload.
        if (id == R.id.rb_dispatch) {
            tvTab1.setVisibility(View.VISIBLE);
            tvTab2.setVisibility(View.VISIBLE);
            tvTab3.setVisibility(View.VISIBLE);
            tvTab4.setVisibility(View.VISIBLE);
            tvTab5.setVisibility(View.GONE);
            tvTab6.setVisibility(View.GONE);
            tvCount1.setVisibility(View.VISIBLE);
            tvCount2.setVisibility(View.VISIBLE);
            tvCount3.setVisibility(View.VISIBLE);
            tvRate.setVisibility(View.VISIBLE);
            tvWaybillCount.setVisibility(View.GONE);
            tvWaybillMoney.setVisibility(View.GONE);
            isDispatchMode = true;
        } else if (id == R.id.rb_get) {
            tvTab1.setVisibility(View.GONE);
            tvTab2.setVisibility(View.GONE);
            tvTab3.setVisibility(View.GONE);
            tvTab4.setVisibility(View.GONE);
            tvTab5.setVisibility(View.VISIBLE);
            tvTab6.setVisibility(View.VISIBLE);
            tvCount1.setVisibility(View.GONE);
            tvCount2.setVisibility(View.GONE);
            tvCount3.setVisibility(View.GONE);
            tvRate.setVisibility(View.GONE);
            tvWaybillCount.setVisibility(View.VISIBLE);
            tvWaybillMoney.setVisibility(View.VISIBLE);
            isDispatchMode = false;
        }
        // Runs for either checked id, so the adapter always gets the current mode, even if an
        // unknown id leaves it unchanged.
        reportAdapter.setDispatchMode(isDispatchMode);
    }

    @Override
    public void  onRefresh() {
        loadData();
    }

    @Override
    public void  onLoad() {
        // Pull-up has nothing more to fetch because one request returns the whole range, so the
        // loading indicator is cleared at once.
        refreshLayout.setLoading(false);
    }

}
