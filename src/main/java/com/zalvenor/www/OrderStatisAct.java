/*
 * Shows the signed-in user's order statistics. Each resume requests the counts from the server and
 * hands the reply to a main-thread handler as a JSON string. The handler fills the three payment
 * totals, a pie chart of their shares, two pairs of week/month bar views sized by weight, and a
 * list of shipper records. initViews must run before initChart, because the chart setup uses the
 * pie view that initViews looks up; both run in onCreate before the first load in onResume. The
 * pie entry list and the shipper list are fields shared by the handler, the chart code and the
 * click code, and the shipper list is passed on to the details screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;

/**
 * Activity that is also its own click listener for the back, history and details entries.
 */
public class OrderStatisAct extends BaseAct implements View.OnClickListener{

    private Context context;
    private Dialog loadingDialog;
    private TextView weekCountText;
    private TextView monthCountText;
    private TextView cashCostText;
    private TextView wxCostText;
    private TextView aliCostText;
    private View weekView1;
    private View weekView2;
    private View monthView1;
    private View monthView2;
    private PieChart pieChart;

    /**
     * Holds the slices currently charted; initChart seeds it with three placeholder slices, and
     * every successful load clears it and refills it with exactly three.
     */
    private ArrayList<PieEntry> pieEntries = new ArrayList<>();
    /**
     * Filled from the user_shipper array of the latest successful load and empty until one
     * arrives; this is what the details screen receives.
     */
    private List<SheeetDataBean> sheetList = new ArrayList<>();

    /**
     * Stored user name, read once in onCreate and left unformatted.
     */
    private String userName;
    /**
     * Amount strings as sent by the server; they may contain comma grouping, which the handler
     * strips before parsing.
     */
    private String cashCost = "0";
    private String wxCost = "0";
    private String aliCost = "0";
    private String weekCount = "0";
    private String monthCount = "0";

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity and runs
     * handleMessage there; network callbacks reach the views only through it.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog, including what 2 and forwarded raw
            // statuses, which have no branch below.
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }

            // Only what 0 carries data: the reply's info field, itself a JSON object string stored
            // under key res.
            if (msg.what == 0) {
                String result = msg.getData().getString("res");
                JSONObject object = JSON.parseObject(result);

                cashCost = object.getString("cash_cost");
                wxCost = object.getString("wx_cost");
                aliCost = object.getString("ali_cost");

                weekCount = object.getString("week_count");
                monthCount = object.getString("month_count");

                // The text views get the amounts before the commas are removed, so they show the
                // server's own formatting.
                cashCostText.setText(cashCost);
                wxCostText.setText(wxCost);
                aliCostText.setText(aliCost);

                cashCost = cashCost.replaceAll(",", "");
                wxCost = wxCost.replaceAll(",", "");
                aliCost = aliCost.replaceAll(",", "");

                // Each amount is rounded up to a whole number before the shares are taken; a value
                // that still cannot be parsed as a double throws here.
                double cashInt = Math.ceil(Double.valueOf(cashCost));
                double wxInt = Math.ceil(Double.valueOf(wxCost));
                double aliInt = Math.ceil(Double.valueOf(aliCost));
                pieEntries.clear();

                // Shares are formatted with Locale.US and at most one decimal so that
                // Float.parseFloat can read them back. Example: cash 300, wx 200 and ali 100 give
                // a sum of 600, so cash becomes "50" and wx, 33.33…, becomes "33.3".
                NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
                numberFormat.setMaximumFractionDigits(1);
                String cashScale = numberFormat.format((float) cashInt / (float)(cashInt+wxInt+aliInt) * 100);
                String wxScale = numberFormat.format((float) wxInt / (float)(cashInt+wxInt+aliInt) * 100);

                float cashInt2 = Float.parseFloat(cashScale);
                float wxInt2 = Float.parseFloat(wxScale);
                // The third share is the remainder rather than its own ratio, so the three shares
                // add up to 100; in the example it is 16.7.
                float aliInt2 = 100 - cashInt2 - wxInt2;

                // When no share is above zero, the chart shows a fixed 30/30/40 split instead of
                // real data.
                if (cashInt2 > 0.0F || wxInt2 > 0.0F || aliInt2 > 0.0F) {
                    pieEntries.add(new PieEntry(cashInt2, ""));
                    pieEntries.add(new PieEntry(wxInt2, ""));
                    pieEntries.add(new PieEntry(aliInt2, ""));
                } else {
                    pieEntries.add(new PieEntry(30.0F, ""));
                    pieEntries.add(new PieEntry(30.0F, ""));
                    pieEntries.add(new PieEntry(40.0F, ""));
                }

                setPieData(pieEntries);

                weekCountText.setText(weekCount);
                monthCountText.setText(monthCount);

                // The counts must be plain integer strings; any other text makes parseInt throw.
                float weekInt = Integer.parseInt(weekCount);
                float monthInt = Integer.parseInt(monthCount);

                // The bars are resized only when at least one count is positive, which also keeps
                // setBarWeights from dividing by a zero sum; otherwise they keep their previous
                // weights.
                if (weekInt > 0.0F || monthInt > 0.0F) {
                    setBarWeights(weekInt, monthInt);
                }

                // Each shipper object is turned into a bean. The list is cleared first so that
                // repeated loads do not duplicate entries.
                JSONArray userShipperArray = JSON.parseArray(object.getString("user_shipper"));
                sheetList.clear();
                for (int i=0;i<userShipperArray.size();i++) {
                    JSONObject shipper = userShipperArray.getJSONObject(i);
                    SheeetDataBean bean = toSheetBean(shipper);

                    sheetList.add(bean);
                }


            }
        }

    };

    /**
     * Copies five string fields; fastjson's getString returns null for a missing key, so absent
     * fields stay null in the bean.
     */
    private SheeetDataBean toSheetBean(JSONObject object){
        SheeetDataBean bean = new SheeetDataBean();
        bean.setId(object.getString("id"));
        bean.setCustomer_name(object.getString("customer_name"));
        bean.setShipper_code(object.getString("shipper_code"));
        bean.setDefault_code(object.getString("default_code"));
        bean.setShipper_name(object.getString("shipper_name"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_statis_activity);
        context = this;
        PreferenceUtils.getInstance(this);
        // getInstance is called with this context on the line before getString2 is used; an empty
        // string is the default when nothing is stored.
        userName = PreferenceUtils.getString2("username", "");
        initViews();
        initChart();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Loading from onResume refreshes the figures every time the screen comes back into view,
        // not only on first creation.
        loadData();
    }

    private void loadData() {
        // A new dialog is made for each load and kept in loadingDialog so that either the handler
        // or the error runnable can dismiss it.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String token = PreferenceUtils.getString2("token", "");
        // The stored name is formatted afresh on each load; userName itself stays unformatted.
        String user = StringUtils.formatUsername(userName);
        ExpressApi.getInstance().getOrderCount(user, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String result, List<Cookie> headers) {

                // Status -1 is the branch in which result is parsed as a reply with code and info
                // fields; any other status is forwarded unchanged as the message's what, which the
                // handler only uses to dismiss the dialog.
                if (status == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    // Negative codes are shown as a toast on the handler's thread, and the same
                    // runnable dismisses the dialog.
                    if (code < 0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null){
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Only codes 0 and 2 send a message: code 0 passes info on for parsing,
                        // and code 2 reaches the handler only to dismiss the dialog.
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Looks up every view that the handler and the chart code use, so it must run before initChart
     * and before any load.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);

        TextView headTextView = (TextView) findViewById(R.id.headtext);
        headTextView.setText("收件统计");

        findViewById(R.id.ll_history).setOnClickListener(this);
        findViewById(R.id.ll_details).setOnClickListener(this);

        cashCostText = (TextView) findViewById(R.id.tv_xj);
        wxCostText = (TextView) findViewById(R.id.tv_wx);
        aliCostText = (TextView) findViewById(R.id.tv_zfb);

        weekView1 = findViewById(R.id.v_w_1);
        weekView2 = findViewById(R.id.v_w_2);
        monthView1 = findViewById(R.id.v_m_1);
        monthView2 = findViewById(R.id.v_m_2);

        weekCountText = (TextView)findViewById(R.id.tv_week);
        monthCountText = (TextView)findViewById(R.id.tv_mouth);

        pieChart = (PieChart) findViewById(R.id.mPieChart);
    }

    /**
     * Sets the pie up as a donut: a white hole at radius 58, a translucent ring out to 61 (both as
     * percent of the pie), the legend switched off and a 1.4-second vertical animation. It then
     * draws placeholder slices until data arrives.
     */
    private void initChart(){
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(5.0F, 10.0F, 5.0F, 5.0F);
        pieChart.setDragDecelerationFrictionCoef(0.95F);
        pieChart.setCenterText(createCenterText());
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);
        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);
        pieChart.setHoleRadius(58.0F);
        pieChart.setTransparentCircleRadius(61.0F);
        pieChart.setDrawCenterText(true);
        pieChart.setRotationAngle(0.0F);

        pieChart.setRotationEnabled(true);
        pieChart.setHighlightPerTapEnabled(true);

        // Placeholder 30/40/30 slices; the first successful load clears them.
        pieEntries.add(new PieEntry(30.0F, ""));
        pieEntries.add(new PieEntry(40.0F, ""));
        pieEntries.add(new PieEntry(30.0F, ""));

        pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setFormSize(10.0F);
        l.setDrawInside(false);
        l.setXEntrySpace(7.0F);
        l.setYEntrySpace(10.0F);
        l.setYOffset(0.0F);
        l.setEnabled(false);

        // Entry labels here and value text in setPieData are transparent, so the slices are drawn
        // without visible text.
        pieChart.setEntryLabelColor(Color.TRANSPARENT);
        pieChart.setEntryLabelTextSize(8.0F);
        setPieData(pieEntries);
    }

    /**
     * Rebuilds the whole data set from the given entries on each call; colors are applied to
     * slices in list order, so the three entries take the first three listed colors.
     */
    private void setPieData(ArrayList<PieEntry> pieEntries){
        PieDataSet dataSet = new PieDataSet(pieEntries, "未完成订单");
        dataSet.setSliceSpace(3.0F);
        dataSet.setSelectionShift(5.0F);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#fb3658"));
        colors.add(Color.parseColor("#24d4a9"));
        colors.add(Color.parseColor("#56C1F7"));
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10.0F);
        data.setValueTextColor(Color.TRANSPARENT);
        pieChart.setData(data);
        // Clears any highlighted slice before invalidate redraws the chart with the new data.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    private SpannableString createCenterText() {
        SpannableString spannableString = new SpannableString("本月数据");
        return spannableString;
    }


    /**
     * 设置周、月数量条的权重，正比
     */
    private void setBarWeights(float weekInt, float monthInt) {
        // Splits each pair of views by the counts' shares, with each view of one pair taking the
        // share of the opposite view in the other pair. Example: week 10 and month 30 give a sum
        // of 40, so weekView1 and monthView2 get weight 0.75 and weekView2 and monthView1 get
        // 0.25. Callers must pass a positive sum.
        float sum = weekInt + monthInt;
        float scale1 = monthInt / sum;
        float scale2 = weekInt / sum;
        // Each view fills its parent's width (-1) and gets height 0 plus the computed weight as
        // its layout parameters.
        weekView1.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, scale1));
        weekView2.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, scale2));
        monthView1.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, scale2));
        monthView2.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, scale1));
    }

    /* (非 Javadoc)
    * @Description: 1、点击返回的时候finish，
    * 2、查询历史记录，
    * 3、统计详情
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View view) {
        // Two separate switches run for every click: the first handles only back, the second only
        // the history and details entries.
        switch (view.getId()) {
            case  R.id.headimg:
                finish();
                break;
            default:
                break;
        }
        switch (view.getId()) {
            case R.id.ll_history:
                ToastUtils.startActivity(context, HistoryOrderAct.class);
                break;
            case R.id.ll_details:
                Intent intent = new Intent(context,AccountStatisAct.class);
                // ArrayList is Serializable, so the list goes into the intent as one extra under
                // key sheetlist; it holds the shippers from the last successful load, or nothing
                // before one.
                intent.putExtra("sheetlist", (Serializable)sheetList);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
