/*
 * Runs an Android screen with two tabs over a parcel stock service: a paged list of parcels
 * filtered by state, and a statistics view with summary counters and two line charts. Each request
 * goes through ExpressApi with the stored username and token. Each callback turns the JSON reply
 * into a Message, and the single handler updates the views on the thread that built the activity.
 * The list reloads on every resume, on pull-to-refresh, on load-more and on a state change, and
 * page decides whether new rows replace or extend statisticsList. Opening the statistics tab
 * fetches the summary and the intake chart, and a successful summary then fetches the checkout
 * chart. A checkout, started from a row action or from the long-press sheet, refreshes the list
 * when it succeeds.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zalvenor.www.adapter.InventoryAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.LinchartBean;
import com.zalvenor.www.bean.ShipperBean;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.bean.StatisticsDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.PopupItem;
import com.zalvenor.www.view.TitlePopup;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.SwipeRefreshLayoutUpDown;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InventoryMangerAct extends BaseAct  implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        RadioGroup.OnCheckedChangeListener, SwipeRefreshLayoutUpDown.OnLoadListener, SwipeRefreshLayoutUpDown.OnRefreshListener {

    /**
     * Single image loader handed to the adapter; its memory cache is cleared in onDestroy.
     */
    private ImageLoader imageLoader=ImageLoader.getInstance();
    /**
     * Only submitOperation and loadShippers create and show this dialog. The handler dismisses
     * whatever this field holds on every message it receives, so each reply closes the most
     * recently created dialog.
     */
    private Dialog loadingDialog;
    private ImageView moreButton;
    private LinearLayout inventoryLayout,searchLayout;
    private ScrollView statisLayout;
    private RadioGroup stateGroup,inventoryGroup;

    private SwipeListView trackList;
    private SwipeRefreshLayoutUpDown refreshLayout;
    /**
     * Backing list the adapter was built on. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list. Positions from clicks, row actions and
     * long presses index straight into it.
     */
    private List<StatisticsBean> statisticsList=new ArrayList<>();
    /**
     * Brand entries with an "all brands" entry at index 0 whose mark is empty. Entry i here always
     * matches markOptions[i], because the handler fills both in the same loop.
     */
    private List<ShipperBean> shipperList=new ArrayList<>();
    private InventoryAdapter trackAdapter;

    private TextView todayNumView,todayLeaveView,yesterdayNumView,yesterdayLeaveView,stockNumView,retainNumView,backNumView;
    private TextView enterDateView,enterMarkView,getoutDateView,getoutMarkView,enterLabel,getoutLabel;

    /**
     * enterRingtone plays after a successful checkout; errorRingtone plays when the server rejects
     * a checkout with a negative code.
     */
    private Ringtone enterRingtone,errorRingtone;

    private LineChart enterChart;
    private LineChart getoutChart;
    /**
     * Themed context used for the date and brand picker dialogs.
     */
    private ContextThemeWrapper themedContext;
    private AlertDialog.Builder dialogBuilder;
    private Calendar calendar;
    /**
     * Axis handles from the chart last passed to styleChart. drawChart attaches its date label
     * formatter to this xAxis, so styleChart must run on the same chart right before drawChart.
     */
    private XAxis xAxis;
    private YAxis leftAxis;
    private YAxis rightAxis;
    private Legend legend;
    private ComponentBase descriptionStyle;
    private LineData lineData;
    private LinearLayout todayEnterLayout,todayGetoutLayout,
            yesterdayEnterLayout,yesterdayGetoutLayout,stockLast30Layout,totalStockLayout,backLayout;

    /**
     * Buffer for the most recent chart reply. It is cleared on every reply, so drawChart receives
     * a copy instead of this list.
     */
    private List<LinchartBean> chartList=new ArrayList<>();

    /**
     * First visible row saved when a scroll comes to rest. It is used to restore the list position
     * after a row checkout resets the adapter.
     */
    private int scrollPosition=0;

    /**
     * All network callbacks report here. Code 0 is the stock list, 1 the summary counts, 3 a
     * finished checkout, 5 chart data and 6 the brand list. Any other code, including 2 and raw
     * transport statuses, closes the loading dialog and ends the list's refresh or load-more.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closing the dialog first means error and success messages alike end the loading
            // state before any branch runs.
            if(loadingDialog!=null){
                loadingDialog.dismiss();
            }
            Bundle data2 = null;
            switch (msg.what) {
                case 0:
                    data2 = msg.getData();
                    String Jsonstr0 = data2.getString("res");
                    Log.e("列表数据-----", Jsonstr0);

                    // The stock list arrives grouped: each element carries count, sdate and a
                    // nested data array of parcel rows.
                    JSONArray results = JSONArray.parseArray(Jsonstr0);
                    List<StatisticsBean> postList=new ArrayList<>();
                    postList.clear();
                    // Flattens the groups into one row list and copies each group's count and
                    // sdate onto its rows; two groups of 3 and 2 rows produce 5 beans, in the
                    // reply's order.
                    for (int i = 0; i < results.size(); i++) {
                        StatisticsDataBean statisticsDataBean = parseStatisticsData(results.getJSONObject(i));
                        JSONArray detailArr= statisticsDataBean.getData();
                        for (int j = 0; j < detailArr.size(); j++) {
                            StatisticsBean statisticsBean = parseStatistics(detailArr.getJSONObject(j), statisticsDataBean.getCount(),statisticsDataBean.getSdate());
                            postList.add(statisticsBean);
                        }
                    }
                    // Page 1 replaces all rows and stops the pull-down spinner; any later page
                    // appends its rows and stops the pull-up spinner.
                    if(page==1){
                        refreshLayout.setRefreshing(false);
                        statisticsList.clear();
                        statisticsList.addAll(postList);
                    }else{
                        refreshLayout.setLoading(false);
                        statisticsList.addAll(postList);
                        // The "no more data" toast depends on the number of groups returned, so a
                        // page whose groups are all empty appends nothing and shows no toast.
                        if(results.size() == 0){
                            ToastUtils.show(context, "没有更多数据了！");
                        }
                    }
                    // An empty list hides the ListView entirely instead of showing empty rows.
                    if(statisticsList.size()>0){
                        trackList.setVisibility(View.VISIBLE);
                    }else{
                        trackList.setVisibility(View.GONE);
                    }
                    // The adapter is notified only after statisticsList has been changed in place.
                    trackAdapter.notifyDataSetChanged();
                    break;
                case 1:
                    data2 = msg.getData();
                    String Jsonstr1 = data2.getString("res");
                    // Maps seven server keys onto the seven counter views; a missing key yields
                    // null and the view shows no text.
                    JSONObject summary = JSON.parseObject(Jsonstr1);
                    todayNumView.setText(summary.getString("today_num"));
                    todayLeaveView.setText(summary.getString("todayleave_num"));
                    yesterdayNumView.setText(summary.getString("yestoday_num"));
                    yesterdayLeaveView.setText(summary.getString("yestodayleave_num"));
                    stockNumView.setText(summary.getString("stock_num"));
                    retainNumView.setText(summary.getString("all_stock_num"));
                    backNumView.setText(summary.getString("back_num"));
                    // The checkout chart is requested only after a successful summary; the intake
                    // chart was already requested alongside the summary when the tab opened.
                    loadChart("getout");
                    break;
                case 3:
                    ToastUtils.show(context, "出库成功！");
                    // Plays the success sound, then onRefresh reloads page 1 so the checked-out
                    // parcel shows its new state.
                    enterRingtone.play();
                    onRefresh();
                    break;
                case 5:
                    data2 = msg.getData();
                    // flag echoes the argument passed to loadChart and names the chart the reply
                    // belongs to; any value other than "enter" is drawn on the checkout chart.
                    String flag = data2.getString("flag");
                    String Jsonstr5 = data2.getString("res");
                    JSONArray resultsChart = JSONArray.parseArray(Jsonstr5);
                    chartList.clear();
                    for (int j = 0; j < resultsChart.size(); j++) {
                        LinchartBean linchartBean = parseLinchart(resultsChart.getJSONObject(j));
                        chartList.add(linchartBean);
                    }
                    // Non-empty data restyles then redraws the chart; styleChart must come first
                    // because it sets xAxis for drawChart. Empty data clears the chart so the
                    // previous line disappears.
                    if(chartList.size()>0){
                        if(flag.equals("enter")){
                            styleChart(enterChart);
                            // A copy is passed because the axis formatter keeps the list it
                            // receives, while chartList is cleared by the next chart reply.
                            drawChart(new ArrayList<>(chartList),Color.parseColor("#56C1F7"),enterChart);
                        }else{
                            styleChart(getoutChart);
                            drawChart(new ArrayList<>(chartList),Color.parseColor("#56C1F7"),getoutChart);
                        }
                    }else{
                        if(flag.equals("enter")){
                            enterChart.clear();
                        }else{
                            getoutChart.clear();
                        }
                    }

                    break;
                case 6:
                    data2 = msg.getData();
                    String Jsonstr6 = data2.getString("res");
                    JSONArray resultsShipper = JSONArray.parseArray(Jsonstr6);
                    shipperList.clear();
                    // One extra slot holds "all brands" at index 0, so brand k lands at k+1 in
                    // both markOptions and shipperList. The picker is not opened here; the next
                    // tap on a brand label shows it.
                    markOptions=new String[resultsShipper.size()+1];
                    ShipperBean shipper = new ShipperBean();
                    shipper.setMark("");
                    shipper.setShipper_name("所有品牌");
                    shipperList.add(shipper);
                    markOptions[0]="所有品牌";
                    for (int k = 0; k < resultsShipper.size(); k++) {
                        ShipperBean shipperBean = parseShipper(resultsShipper.getJSONObject(k));
                        markOptions[k+1]=shipperBean.getShipper_name();
                        shipperList.add(shipperBean);
                    }
                    break;
                default:
                    // Covers code 2 from the server, negative codes forwarded by loadList and raw
                    // transport statuses. Only the spinner that matches the current page is
                    // stopped.
                    if(page==1){
                        refreshLayout.setRefreshing(false);
                    }else{
                        refreshLayout.setLoading(false);
                    }
                    break;
            }
        }
    };
    private String username="";
    private String token="";
    private String statusFlag="enter";
    private String queryMark="";
    private int page = 1;
    private String mark="";
    private String[] dateOptions=null;
    private String[] markOptions=null;
    private String beginDate=DateUtils.formatDaysAgo(7,"yyyy-MM-dd");
    private String endDate= DateUtils.currentDate();

    /**
     * Copies count and sdate as strings; drawChart later parses count as an integer and takes the
     * last two characters of sdate.
     */
    private LinchartBean parseLinchart(JSONObject object) {
        LinchartBean statistics = new LinchartBean();
        statistics.setCount(object.getString("count"));
        statistics.setSdate(object.getString("sdate"));
        return statistics;
    }

    /**
     * Copies each brand field by name as a string; fastjson returns null for an absent key.
     */
    private ShipperBean parseShipper(JSONObject object) {
        ShipperBean shipper=new ShipperBean();
        shipper.setImg(object.getString("img"));
        shipper.setShipper_code(object.getString("shipper_code"));
        shipper.setShipper_name(object.getString("shipper_name"));
        shipper.setSta_id(object.getString("sta_id"));
        shipper.setState(object.getString("state"));
        shipper.setId(object.getString("id"));
        shipper.setMark(object.getString("mark"));
        return shipper;
    }

    /**
     * count and sdate come from the enclosing group, not from the row object, so every row in a
     * group carries the same pair.
     */
    private StatisticsBean parseStatistics(JSONObject object,String count,String sdate) {
        StatisticsBean statistics = new StatisticsBean();
        statistics.setAdd_time(object.getString("add_time"));
        statistics.setDaofu(object.getString("daofu"));
        statistics.setFakeisget(object.getString("fakeisget"));
        statistics.setGet_time(object.getString("get_time"));
        statistics.setGrid(object.getString("grid"));
        statistics.setId(object.getString("id"));
        statistics.setIsget(object.getString("isget"));
        statistics.setMobile(object.getString("mobile"));
        statistics.setNum(object.getString("num"));
        statistics.setOrderid(object.getString("orderid"));
        statistics.setShipper_img(object.getString("shipper_img"));
        statistics.setUpstate(object.getString("upstate"));
        statistics.setVoicestate(object.getString("voicestate"));
        statistics.setSmsstate(object.getString("smsstate"));
        statistics.setStatenote(object.getString("statenote"));
        statistics.setCount(count);
        statistics.setSdate(sdate);
        return statistics;
    }

    private StatisticsDataBean parseStatisticsData(JSONObject resultsItem) {
        StatisticsDataBean statistics=new StatisticsDataBean();
        statistics.setCount(resultsItem.getString("count"));
        statistics.setSdate(resultsItem.getString("sdate"));
        // The nested data value is read back as JSON text and parsed again into an array for the
        // per-row loop in the handler.
        statistics.setData(JSON.parseArray(resultsItem.getString("data")));
        return statistics;
    }

    /**
     * Builds the last date of a "month" text by parsing its day 01 and asking the calendar for
     * that month's actual maximum day. A February in a leap year ends in -29 and April ends in
     * -30. If the text cannot be parsed, the result ends in -30.
     */
    private String monthEnd(String month) {
        Calendar monthCal = Calendar.getInstance();
        try {
            monthCal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(month + "-01"));
        } catch (ParseException e) {
            return month + "-30";
        }
        return month + "-" + monthCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity);
        // Every listener and callback uses context, so it is assigned before initViews wires
        // anything.
        context=this;
        themedContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
        // Both sounds are raw resources of this package, addressed through android.resource URIs
        // and wrapped as ringtones once, then reused.
        Uri uri = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.sound_05);
        Uri error = Uri.parse("android.resource://"+context.getPackageName()+"/" + R.raw.sound_06);
        enterRingtone= RingtoneManager.getRingtone(context, uri);
        errorRingtone= RingtoneManager.getRingtone(context, error);
        initViews();
    }

    private void initViews() {
        // Credentials are read once here and reused by loadList, loadChart and loadSummary;
        // loadShippers rereads the token and submitOperation rereads both.
        username= PreferenceUtils.getString2("username", "");
        token= PreferenceUtils.getString2("token", "");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        moreButton=(ImageView) findViewById(R.id.iv_more);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The batch menu only opens in intake mode; outside it, the button is also hidden
                // by onCheckedChanged.
                if(statusFlag.equals("enter")){
                    TitlePopup titlePopup = new TitlePopup(context, -2, -2,0);
                    titlePopup.addAction(new PopupItem(context, "批量出库"));
                    titlePopup.addAction(new PopupItem(context, "批量代签"));
                    titlePopup.addAction(new PopupItem(context, "重新通知"));
                    titlePopup.setItemOnClickListener(new TitlePopup.ItemClickListener() {
                        @Override
                        public void onItemClick(PopupItem item, int position) {
                            // Positions 0, 1 and 2 set tag getout, sign and send for the batch
                            // screen; any other position starts it without a tag.
                            Intent intent = new Intent(context, SendAginAct.class);
                            if(position==0){
                                intent.putExtra("tag", "getout");
                            }
                            if(position==1){
                                intent.putExtra("tag", "sign");
                            }
                            if(position==2){
                                intent.putExtra("tag", "send");
                            }
                            startActivity(intent);
                        }
                    });
                    titlePopup.show(v,4);
                }
            }
        });
        inventoryLayout=(LinearLayout)findViewById(R.id.ll_inventory);
        statisLayout=(ScrollView) findViewById(R.id.ll_statis);
        searchLayout=(LinearLayout) findViewById(R.id.ll_search);
        stateGroup=(RadioGroup) findViewById(R.id.rg_state);
        inventoryGroup=(RadioGroup) findViewById(R.id.rg_inventory);
        trackList=(SwipeListView) findViewById(R.id.lv_track_list);
        refreshLayout =(SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
        stateGroup.setOnCheckedChangeListener(this);
        inventoryGroup.setOnCheckedChangeListener(this);

        trackList.setOnItemClickListener(this);
        trackList.setOnItemLongClickListener(this);
        // The adapter receives the shared list, the swipe row's action width, the row action
        // listener, the image loader and the handler.
        trackAdapter =new InventoryAdapter(context,statisticsList,trackList.getRightViewWidth(), rowActionListener, imageLoader, handler);
        trackList.setAdapter(trackAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // BOTH mode turns on pull-down refresh and pull-up load, routed to onRefresh and onLoad.
        refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
        refreshLayout.setLoadNoFull(true);
        trackList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 记住滚动停止时的位置
                    scrollPosition = trackList.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen gets tag "0" and the current statusFlag, so it searches within
                // the state shown in the list.
                Intent intent=new Intent(context,SimpleSearchAct.class);
                intent.putExtra("tag","0");
                intent.putExtra("flag",statusFlag);
                startActivity(intent);
            }
        });

        todayNumView = (TextView)findViewById(R.id.tv_today_num);
        todayLeaveView = (TextView)findViewById(R.id.tv_todayleave_num);
        yesterdayNumView = (TextView)findViewById(R.id.tv_yestoday_num);
        yesterdayLeaveView = (TextView)findViewById(R.id.tv_yestodayleave_num);
        stockNumView = (TextView)findViewById(R.id.tv_stock_num);
        retainNumView = (TextView)findViewById(R.id.tv_retain_num);
        backNumView = (TextView)findViewById(R.id.tv_back_num);
        enterDateView = (TextView)findViewById(R.id.tv_enter_date);
        enterMarkView = (TextView)findViewById(R.id.tv_enter_mark);
        getoutDateView = (TextView)findViewById(R.id.tv_getout_date);
        getoutMarkView = (TextView)findViewById(R.id.tv_getout_mark);
        enterDateView.setOnClickListener(this);
        enterMarkView.setOnClickListener(this);
        getoutDateView.setOnClickListener(this);
        getoutMarkView.setOnClickListener(this);
        enterChart = (LineChart) findViewById(R.id.chart_enter);
        getoutChart = (LineChart) findViewById(R.id.chart_getout);
        // 索取日历实例
        calendar = Calendar.getInstance();
        // 日期选项：近7天及两个月份
        try {
            // Index 0 is always the 7-day range. Indices 1 and 2 are two months from DateUtils,
            // starting at the current month or at the previous one depending on
            // includeCurrentMonth.
            if (DateUtils.includeCurrentMonth()) {
                dateOptions =  new String[]{"近7天",DateUtils.formatMonthsAgo(0),DateUtils.formatMonthsAgo(1)};
            } else {
                dateOptions =  new String[]{"近7天",DateUtils.formatMonthsAgo(1),DateUtils.formatMonthsAgo(2)};
            }
        } catch (ParseException e) {
            // If formatting fails, dateOptions stays null.
            e.printStackTrace();
        }

        enterLabel=(TextView) findViewById(R.id.tv_enter);
        getoutLabel=(TextView) findViewById(R.id.tv_getout);
        todayEnterLayout = (LinearLayout)findViewById(R.id.ll_1);
        todayGetoutLayout = (LinearLayout)findViewById(R.id.ll_2);
        yesterdayEnterLayout = (LinearLayout)findViewById(R.id.ll_3);
        yesterdayGetoutLayout = (LinearLayout)findViewById(R.id.ll_4);
        stockLast30Layout = (LinearLayout)findViewById(R.id.ll_5);
        totalStockLayout = (LinearLayout)findViewById(R.id.ll_6);
        backLayout = (LinearLayout)findViewById(R.id.ll_7);
        todayEnterLayout.setOnClickListener(this);
        todayGetoutLayout.setOnClickListener(this);
        yesterdayEnterLayout.setOnClickListener(this);
        yesterdayGetoutLayout.setOnClickListener(this);
        stockLast30Layout.setOnClickListener(this);
        totalStockLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        enterLabel.setOnClickListener(this);
        getoutLabel.setOnClickListener(this);
    }

    /**
     * 图表样式
     */
    private void styleChart(LineChart chart) {
        //设置网格背景
        chart.setDrawGridBackground(false);
        //不在图标周围设置边框
        chart.setDrawBorders(false);
        //设置可拖曳
        chart.setDragEnabled(true);
        //设置可触摸
        chart.setTouchEnabled(true);

        // Animations replay every time a chart is styled, which happens on each non-empty chart
        // reply.
        chart.animateX(2500);
        chart.animateY(1500);
        chart.setNoDataText("暂无数据");

        xAxis = chart.getXAxis();
        leftAxis = chart.getAxisLeft();
        rightAxis = chart.getAxisRight();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x axis starts at 0 with a step of 1, so each label maps to exactly one list entry in
        // drawChart.
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        leftAxis.setAxisMinimum(0f);
        rightAxis.setAxisMinimum(0f);

        xAxis.setDrawGridLines(false);
        rightAxis.setDrawGridLines(false);
        leftAxis.setDrawGridLines(true);
        // Both y axes are hidden, so counts appear only as the point labels formatted in
        // drawChart.
        rightAxis.setEnabled(false);
        leftAxis.setEnabled(false);
        // ======图例======
        legend = chart.getLegend();
        // 设置显示类型
        legend.setForm(Legend.LegendForm.LINE);
        legend.setTextSize(12f);
        // 显示位置
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        // 说明
        Description description = new Description();
        // A disabled Description removes the chart's corner text.
        description.setEnabled(false);
        chart.setDescription(description);
    }

    /**
     * 数据集样式
     */
    private void styleDataSet(LineDataSet dataSet, int color, LineDataSet.Mode mode) {
        // Highlights are drawn as black crosshair lines. The area under the line is filled in the
        // set's color, and points are solid 3-pixel circles.
        dataSet.setHighlightEnabled(true);
        dataSet.setHighlightLineWidth(2f);
        dataSet.setDrawHorizontalHighlightIndicator(true);
        dataSet.setDrawVerticalHighlightIndicator(true);
        dataSet.setHighLightColor(Color.BLACK);
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setLineWidth(1f);
        dataSet.setCircleRadius(3f);
        dataSet.setDrawCircleHole(false);
        dataSet.setValueTextSize(10f);
        dataSet.setDrawFilled(true);
        dataSet.setFormLineWidth(1f);
        dataSet.setFormSize(15f);
        dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
    }

    /**
     * Plots one point per bean at x equal to its index and y equal to its count parsed as an int,
     * so a non-integer count throws NumberFormatException. Point labels use digit grouping, so
     * 1234 shows as 1,234. The data set has an empty legend label.
     */
    public void drawChart(final List<LinchartBean> list, int color, LineChart chart) {
        // 数据集
        List<Entry> entries = new ArrayList<Entry>();
        for (int i = 0; i < list.size(); i++) {
            LinchartBean chartData = list.get(i);
            // y轴显示数据
            entries.add(new Entry(i, Integer.parseInt(chartData.getCount())));
        }
        LineDataSet dataSet = new LineDataSet(entries, "");
        styleDataSet(dataSet, color, LineDataSet.Mode.LINEAR);
        chart.setData(new LineData(dataSet));
        final DecimalFormat mFormat = new DecimalFormat("###,###,##0");
        dataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry,
                                          int dataSetIndex, ViewPortHandler viewPortHandler) {
                return mFormat.format(value);
            }
        });
        // x轴显示日期的最后两位
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value,
                                         AxisBase axis) {
                // Negative axis values are clamped to 0. The index wraps with modulo, so with 7
                // entries a value of 8 maps to entry 1. Each label is the last two characters of
                // sdate, which must be at least two characters long.
                if (value < 0) {
                    value = 0;
                }
                String xPoint="";
                if(list.size()>0){
                    String text=list.get((int) value % list.size()).getSdate();
                    xPoint = text.substring(text.length() - 2, text.length());
                }
                return xPoint;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The cache is cleared before super.onDestroy, while the activity is still intact.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }
    /**
     * Shows a confirm popup for checking out the row at position; only the OK button sends the
     * request.
     */
    private InventoryAdapter.OnItemClickListener rowActionListener=new InventoryAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view,final int position) {
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view2 = inflater.inflate(R.layout.del_conf_window, null);
            TextView tvTipTitle = ((TextView) view2.findViewById(R.id.tv_tip_title));
            tvTipTitle.setText("温馨提示");
            TextView tvTipMsg = ((TextView) view2.findViewById(R.id.tv_tip_msg));
            tvTipMsg.setText("确定要进行取件出库");
            View btnDelOk = view2.findViewById(R.id.bt_del_ok);
            btnDelOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.dismiss(view2);
                    // Sends state "31" with the row's id and mobile; the long-press checkout sends
                    // the same state.
                    submitOperation("31",statisticsList.get(position).getId(),statisticsList.get(position).getMobile());
                    // Re-setting the adapter and selecting scrollPosition returns the list to its
                    // last resting position. This runs right after the request is sent, not after
                    // the reply.
                    trackList.setAdapter(trackAdapter);
                    trackList.setSelection(scrollPosition);
                }
            });
            View btnDelCancel = view2.findViewById(R.id.bt_del_cancel);
            btnDelCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupUtils.dismiss(view2);
                }
            });
            PopupUtils.show(context,view2);
        }
    };

    /**
     * Creates and shows the loading dialog, rereads the credentials and encodes the username
     * before calling doAction. Status -1 means a reply was received. Code 0 becomes message 3,
     * code 2 becomes message 2, and any other status is sent as the message code.
     */
    private void submitOperation(final String state,String id, String mobile) {
        loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String username=PreferenceUtils.getString2("username", "");
        String token=PreferenceUtils.getString2("token","");
        username= StringUtils.encode(username);
        ExpressApi.getInstance().doAction(username,token, state, id, state, mobile, new OkHttpDns.Callback() {
                    @Override
                    public void execute(int status, String json, List<okhttp3.Cookie> cookies) {
                        if (status == -1) {
                            System.out.println(json);
                            JSONObject jsonObjRes = JSON.parseObject(json);
                            int code=Integer.parseInt(jsonObjRes.getString("code"));
                            final String info=jsonObjRes.getString("info");
                            // Negative codes are handled directly on the handler thread: close the
                            // dialog, play the error sound and show the server's info text. No
                            // list refresh follows.
                            if(code<0){
                                handler.post(new Runnable() {
                                    public void run() {
                                        System.out.println(info);
                                        if(loadingDialog!=null){
                                            loadingDialog.dismiss();
                                        }
										errorRingtone.play();
										ToastUtils.show(context, info);
                                    }
                                });
                            }else {
                                Message message = new Message();
                                if(code==0){
                                    message.what=3;
                                    Bundle bundle=new Bundle();
                                    bundle.putString("res", info);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }else if (code==2){
                                    message.what=2;
                                    handler.sendMessage(message);
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(status);
                        }
                    }
                },context
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads page 1 of the current state.
        onRefresh();
    }

    /**
     * Requests the current page for statusFlag and queryMark. No dialog is shown, because the
     * swipe spinner covers the wait. A negative code shows its info text and is then sent as the
     * message code, so the handler's default branch stops the spinner.
     */
    private void loadList(){
        String username=StringUtils.encode(this.username);
        ExpressApi.getInstance().listStock(username,token,statusFlag,queryMark,page,new OkHttpDns.Callback(){
            @Override
            public void execute(int status, String res, List<okhttp3.Cookie> cookies) {
                if(status== -1){
                    System.out.println(res);
                    JSONObject jsonObjRes= JSON.parseObject(res);
                    int code=Integer.parseInt(jsonObjRes.getString("code"));
                    final String info=jsonObjRes.getString("info");
                    if(code<0){
                        handler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                        handler.sendEmptyMessage(code);
                    }else {
                        Message message = new Message();
                        if(code==0){
                            message.what=0;
                            Bundle bundle=new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }else if (code==2){
                            message.what=2;
                            handler.sendMessage(message);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(status);
                }
            }
        },context);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        Intent intent=new Intent(this,StatisticsDetailsAct.class);
        // position indexes statisticsList directly, and only the row id is passed to the details
        // screen.
        intent.putExtra("id",statisticsList.get(position).getId());
        startActivity(intent);
    }
    @Override
    public void onRefresh() {
        // page is reset before loadList because the handler reads page to choose between replacing
        // and appending rows.
        page=1;
        loadList();
    }
    @Override
    public void onLoad() {
        // page is advanced before the request, so the handler sees a value above 1 and appends.
        page++;
        loadList();
    }
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The state group switches between the list tab and the statistics tab; any other group is
        // the inventory filter.
        if(group.getId()== R.id.rg_state){
            switch (checkedId) {
                case R.id.rb_invertory_1:
                    inventoryLayout.setVisibility(View.VISIBLE);
                    statisLayout.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_invertory_2:
                    inventoryLayout.setVisibility(View.GONE);
                    statisLayout.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                    // Opening statistics fetches the counters and the intake chart; the checkout
                    // chart follows once the counters arrive.
                    loadSummary();
                    loadChart("enter");
                    break;
            }
        }else {
            // A filter change restarts at page 1 so the reply replaces the current rows; an
            // unknown id keeps the previous statusFlag but still reloads.
            page = 1;
            switch (checkedId) {
                case R.id.rb_1:
                    statusFlag = "enter";
                    moreButton.setVisibility(View.VISIBLE);
                    break;
                case R.id.rb_2:
                    statusFlag = "getout";
                    moreButton.setVisibility(View.GONE);
                    break;
                case R.id.rb_3:
                    statusFlag = "back";
                    moreButton.setVisibility(View.GONE);
                    break;
            }
            loadList();
        }
    }

    /**
     * Requests per-day counts for flag over beginDate to endDate for mark. Both charts share these
     * three fields, so a range or brand chosen for one chart also applies to the next load of the
     * other. Replies reach handler case 5 with flag attached.
     */
    private void loadChart(final String flag){
        String username=StringUtils.encode(this.username);
        ExpressApi.getInstance().listStockStatisByDatezone(username,token,flag,beginDate,endDate,mark,new OkHttpDns.Callback(){
            @Override
            public void execute(int status, String res, List<okhttp3.Cookie> cookies) {
                if(status== -1){
                    System.out.println(res);
                    JSONObject jsonObjRes= JSON.parseObject(res);
                    int code=Integer.parseInt(jsonObjRes.getString("code"));
                    final String info=jsonObjRes.getString("info");
                    if(code<0){
                        handler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }else {
                        Message message = new Message();
                        if(code==0){
                            message.what=5;
                            Bundle bundle=new Bundle();
                            bundle.putString("res", info);
                            bundle.putString("flag", flag);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }else if (code==2){
                            message.what=2;
                            handler.sendMessage(message);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(status);
                }
            }
        },context);
    }

    /**
     * Requests the counter totals; a successful reply reaches handler case 1, which also starts
     * the checkout chart load.
     */
    private void loadSummary(){
        String username=StringUtils.encode(this.username);
        ExpressApi.getInstance().getStockStatis(username,token,new OkHttpDns.Callback(){
            @Override
            public void execute(int status, String res, List<okhttp3.Cookie> cookies) {
                if(status== -1){
                    System.out.println(res);
                    JSONObject jsonObjRes= JSON.parseObject(res);
                    int code=Integer.parseInt(jsonObjRes.getString("code"));
                    final String info=jsonObjRes.getString("info");
                    if(code<0){
                        handler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                    }else {
                        Message message = new Message();
                        if(code==0){
                            message.what=1;
                            Bundle bundle=new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }else if (code==2){
                            message.what=2;
                            handler.sendMessage(message);
                        }
                    }
                }else{
                    handler.sendEmptyMessage(status);
                }
            }
        },context);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_enter_date:
                // Intake date picker: which indexes dateOptions, with 0 as the 7-day range and 1
                // and 2 as months. A choice reloads only the intake chart.
                dialogBuilder = new AlertDialog.Builder(themedContext);
                dialogBuilder.setTitle("");
                DialogInterface.OnClickListener listener1 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInter, int which) {
                        enterDateView.setText(dateOptions[which]);
                        if(which==0){
                            beginDate=DateUtils.formatDaysAgo(7,"yyyy-MM-dd");
                            endDate= DateUtils.currentDate();
                        }else{
                            // A month entry becomes a range from day 01 to the last day of that month,
                            // built by appending to the formatted month text. The month format
                            // must therefore end just before the day.
                            beginDate=dateOptions[which]+"-01";
                            endDate=monthEnd(dateOptions[which]);
                        }
                        loadChart("enter");
                        dialogInter.dismiss();
                    }
                };
                dialogBuilder.setItems(dateOptions, listener1);
                dialogBuilder.show();
                break;
            case R.id.tv_enter_mark:
                // Brands load on demand: a tap while markOptions is unset fetches them, and later
                // taps show the picker. Once loaded, the array holds at least the "all brands"
                // entry.
                if(markOptions!=null&&markOptions.length>0){
                    dialogBuilder = new AlertDialog.Builder(themedContext);
                    dialogBuilder.setTitle("");
                    DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInter, int which) {
                            enterMarkView.setText(markOptions[which]);
                            // which also indexes shipperList, because both were built in the same
                            // order; index 0 gives the empty mark used for all brands.
                            mark=shipperList.get(which).getMark();
                            loadChart("enter");
                            dialogInter.dismiss();
                        }
                    };
                    dialogBuilder.setItems(markOptions, listener2);
                    dialogBuilder.show();
                }else{
                    loadShippers();
                }
                break;
            case R.id.tv_getout_date:
                // Same as the intake date picker, but the choice reloads the checkout chart.
                dialogBuilder = new AlertDialog.Builder(themedContext);
                dialogBuilder.setTitle("");
                DialogInterface.OnClickListener listener3 = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInter, int which) {
                        getoutDateView.setText(dateOptions[which]);
                        if(which==0){
                            beginDate=DateUtils.formatDaysAgo(7,"yyyy-MM-dd");
                            endDate= DateUtils.currentDate();
                        }else{
                            beginDate=dateOptions[which]+"-01";
                            endDate=monthEnd(dateOptions[which]);
                        }
                        loadChart("getout");
                        dialogInter.dismiss();
                    }
                };
                dialogBuilder.setItems(dateOptions, listener3);
                dialogBuilder.show();
                break;
            case R.id.tv_getout_mark:
                if(markOptions!=null&&markOptions.length>0){
                    dialogBuilder = new AlertDialog.Builder(themedContext);
                    dialogBuilder.setTitle("");
                    DialogInterface.OnClickListener listener4 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInter, int which) {
                            getoutMarkView.setText(markOptions[which]);
                            mark=shipperList.get(which).getMark();
                            loadChart("getout");
                            dialogInter.dismiss();
                        }
                    };
                    dialogBuilder.setItems(markOptions, listener4);
                    dialogBuilder.show();
                }else{
                    loadShippers();
                }
                break;
            case R.id.tv_enter:
                // Opens the report with the chart's current range and brand, and a title taken
                // from the date label.
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "enter");
                intent.putExtra("title",enterDateView.getText().toString()+"入库");
                intent.putExtra("begin_date",beginDate);
                intent.putExtra("end_date",endDate);
                intent.putExtra("mark", mark);
                startActivity(intent);
                break;
            case R.id.tv_getout:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "getout");
                intent.putExtra("title",enterDateView.getText().toString()+"出库");
                intent.putExtra("begin_date",beginDate);
                intent.putExtra("end_date",endDate);
                intent.putExtra("mark", mark);
                startActivity(intent);
                break;
            // Counter tiles open the report with fixed ranges and an empty mark: today, yesterday,
            // the last 30 days, or no dates at all.
            case R.id.ll_1:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "enter");
                intent.putExtra("title", "今日入库");
                intent.putExtra("begin_date", DateUtils.currentDate());
                intent.putExtra("end_date", DateUtils.currentDate());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_2:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "getout");
                intent.putExtra("title", "今日出库");
                intent.putExtra("begin_date", DateUtils.currentDate());
                intent.putExtra("end_date", DateUtils.currentDate());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_3:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "enter");
                intent.putExtra("title", "昨日入库");
                intent.putExtra("begin_date", DateUtils.formatDaysAgo(1, "yyyy-MM-dd"));
                intent.putExtra("end_date", DateUtils.formatDaysAgo(1, "yyyy-MM-dd"));
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_4:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "getout");
                intent.putExtra("title", "昨日出库");
                intent.putExtra("begin_date", DateUtils.formatDaysAgo(1, "yyyy-MM-dd"));
                intent.putExtra("end_date", DateUtils.formatDaysAgo(1, "yyyy-MM-dd"));
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_5:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "stock");
                intent.putExtra("title", "近31天库存");
                // 30 days ago through today counts both ends, so it covers 31 days, which matches
                // the title.
                intent.putExtra("begin_date", DateUtils.formatDaysAgo(30, "yyyy-MM-dd"));
                intent.putExtra("end_date", DateUtils.currentDate());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_6:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "stock");
                intent.putExtra("title", "总库存");
                // Empty begin and end dates are passed for the all-time stock and returned-parcel
                // views.
                intent.putExtra("begin_date", "");
                intent.putExtra("end_date", "");
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            case R.id.ll_7:
                intent=new Intent(context,StationFormAct.class);
                intent.putExtra("flag", "back");
                intent.putExtra("title", "退回件");
                intent.putExtra("begin_date", "");
                intent.putExtra("end_date", "");
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows a loading dialog and fetches the user's brands. A successful reply rebuilds
     * markOptions and shipperList in handler case 6 but does not open the picker.
     */
    private void loadShippers(){
        loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token= PreferenceUtils.getString2("token", "");
        String username=StringUtils.encode(this.username);
        ExpressApi.getInstance().getMyExpress(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String json, List<okhttp3.Cookie> cookies) {
                if (status == -1) {
                    System.out.println(json);
                    JSONObject jsonObjRes = JSON.parseObject(json);
                    int code=Integer.parseInt(jsonObjRes.getString("code"));
                    final String info=jsonObjRes.getString("info");
                    if(code<0){
                        handler.post(new Runnable() {
                            public void run() {
                                if(loadingDialog!=null){
                                    loadingDialog.dismiss();
                                }
                                System.out.println(info);
                                ToastUtils.show(context,info);
                            }
                        });
                    }else {
                        Message message = new Message();
                        if(code==0){
                            message.what=6;
                            Bundle bundle=new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }else if (code==2){
                            message.what=2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        },context
        );
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // In intake mode the sheet offers copy and checkout; in the other states it offers only
        // copy.
        if(statusFlag.equals("enter")){
            new ActionSheetDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("复制单号", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    // Copies the row's num value to the clipboard.
                                    cmb.setText(statisticsList.get(position).getNum()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                                    ToastUtils.show(context,"复制成功");
                                }
                            })
                    .addSheetItem("取件出库", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    LayoutInflater inflater = LayoutInflater.from(context);
                                    final View view2 = inflater.inflate(R.layout.del_conf_window, null);
                                    TextView tvTipTitle = ((TextView) view2.findViewById(R.id.tv_tip_title));
                                    tvTipTitle.setText("温馨提示");
                                    TextView tvTipMsg = ((TextView) view2.findViewById(R.id.tv_tip_msg));
                                    tvTipMsg.setText("确定要进行取件出库");
                                    View btnDelOk = view2.findViewById(R.id.bt_del_ok);
                                    btnDelOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PopupUtils.dismiss(view2);
                                            // Unlike the row action, this checkout leaves the
                                            // adapter and the scroll position as they are.
                                            submitOperation("31",statisticsList.get(position).getId(),statisticsList.get(position).getMobile());
                                        }
                                    });
                                    View btnDelCancel = view2.findViewById(R.id.bt_del_cancel);
                                    btnDelCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PopupUtils.dismiss(view2);
                                        }
                                    });
                                    PopupUtils.show(InventoryMangerAct.this,view2);
                                }
                            }).show();
        }else{
            new ActionSheetDialog(context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("复制单号", ActionSheetDialog.SheetItemColor.Gray,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    cmb.setText(statisticsList.get(position).getNum()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                                    ToastUtils.show(context,"复制成功");
                                }
                            }).show();
        }
        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
