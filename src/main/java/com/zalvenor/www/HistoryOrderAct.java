/*
 * Shows history counts as a bar chart plus a total, switched between per-day and per-month views
 * by a radio group. onCreate binds the views, then loadHistory calls ExpressApi.countHistory with
 * the stored username and token. Its callback turns the reply into a Message for messageHandler,
 * which parses the data, fills dayItems, monthItems and the two totals, and shows the day view.
 * onCheckedChanged later reads those same fields, so until the load arrives it shows their
 * defaults.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.BarChartView;

import java.util.List;

import okhttp3.Cookie;

public class HistoryOrderAct extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {


    private RadioGroup dateGroup;
    private BarChartView chart;
    /**
     * Eight zero-count bars labelled 1 to 8 fill the chart until the load replaces them, and they
     * stay if the reply's day_count array is empty.
     */
    private BarChartView.BarChartItemBean[] dayItems = new BarChartView.BarChartItemBean[]{
            new BarChartView.BarChartItemBean("1",0),
            new BarChartView.BarChartItemBean("2",0),
            new BarChartView.BarChartItemBean("3",0),
            new BarChartView.BarChartItemBean("4",0),
            new BarChartView.BarChartItemBean("5",0),
            new BarChartView.BarChartItemBean("6",0),
            new BarChartView.BarChartItemBean("7",0),
            new BarChartView.BarChartItemBean("8",0)
    };
    private BarChartView.BarChartItemBean[] emptyItems = new BarChartView.BarChartItemBean[]{};
    private BarChartView.BarChartItemBean[] monthItems =new BarChartView.BarChartItemBean[]{};
    private TextView countText;

    /**
     * Totals are only ever added to, never reset, and are displayed as the number followed by a
     * suffix.
     */
    private int dayTotal = 0;
    private int spareTotal = 0;
    private int monthTotal = 0;

    private Context context;
    private Button actionButton;

    /**
     * A Handler built with no Looper argument uses the looper of the thread that constructs the
     * activity, the main thread, so handleMessage can touch the chart and text views whatever
     * thread the network callback runs on.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                   Bundle bundle = msg.getData();
                   // The "res" string is the reply's info field, itself a JSON object holding the
                   // day_count and month_count arrays.
                   JSONObject obj = JSON.parseObject(bundle.getString("res"));
                   JSONArray ds = obj.getJSONArray("day_count");
                   JSONArray ms = obj.getJSONArray("month_count");
                   if(ds.size()>0){
                       dayItems = new BarChartView.BarChartItemBean[ds.size()];
                       for(int i=0;i<ds.size();i ++){
                           JSONObject d = ds.getJSONObject(i);
                           // Counts arrive as strings and go through Integer.parseInt, so a
                           // non-numeric count throws. For example,
                           // {"month":"5","day":"12","count":"3"} gives a bar labelled "5-12" with
                           // height 3 and adds 3 to dayTotal.
                           String day = d.getString("month")+"-"+d.getString("day");
                           int c =Integer.parseInt( d.getString("count"));
                           dayItems[i]=new BarChartView.BarChartItemBean(day,c);
                           dayTotal += c;
                       }
                   }
                   if(ms.size()>0){
                       monthItems = new BarChartView.BarChartItemBean[ms.size()];
                       for(int i=0;i<ms.size();i ++) {
                           JSONObject m = ms.getJSONObject(i);
                           String me = m.getString("month");
                           int n = Integer.parseInt(m.getString("count"));
                           monthItems[i] = new BarChartView.BarChartItemBean(me, n);
                           monthTotal += n;
                       }
                   }
                    // The chart shows only when the day counts sum above zero; the month data
                    // waits until the month button is checked.
                    if(dayTotal>0){
                        chart.setVisibility(View.VISIBLE);
                        chart.setItems(dayItems);
                    }else{
                        chart.setVisibility(View.GONE);
                    }
                    countText.setText(dayTotal+"票");


                    break;
                case 4://联网返回的原因
                    bundle = msg.getData();
                    String res = bundle.getString("res");
                    ToastUtils.showToast(context, res);
                    break;
            }
        }
    };
    /**
     * Returns a zero-height bar with an empty label; the obj argument is not read.
     */
    private BarChartView.BarChartItemBean buildEmptyItem(JSONObject obj){
        String day = "";
        int n =0;
        return new BarChartView.BarChartItemBean(day,n);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_order_activity);
        context =this;
        this.initViews();
        this.loadHistory();
    }

    private void loadHistory(){
        // Both values come from preferences with "" as the default, and only the username is
        // encoded before sending.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().countHistory(username, token, new OkHttpDns.Callback() {

            @Override
            public void execute(int what, String res, List<Cookie> responseList) {
                // what == -1 marks a body to parse. Any other value is forwarded as an empty
                // message with the same what, which handleMessage acts on only for 0 and 4.
                if (what == -1) {
                    Log.d("r--countHistory:", res);
                    com.alibaba.fastjson.JSONObject obj = JSON.parseObject(res);
                    int code = Integer.parseInt(obj.getString("code"));
                    String info = obj.getString("info");
                    Message message = new Message();
                    // Code 0 becomes message 0 with info attached, and 2 becomes message 2 with no
                    // data. Any negative code becomes message 4 carrying info as toast text, while
                    // other positive codes send nothing.
                    if(code==0) {
                        message.what = 0;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        message.setData(b);
                        messageHandler.sendMessage(message);
                    }else if(code==2){
                        message.what = 2;
                        messageHandler.sendMessage(message);
                    } else if(code < 0){
                        message.what = 4;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        message.setData(b);
                        messageHandler.sendMessage(message);
                    }
                } else {
                    messageHandler.sendEmptyMessage(what);
                }
            }
        }, context);
    }
    private void initViews(){
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView txtHead = (TextView) findViewById(R.id.headtext);
        txtHead.setText("收件统计");

        chart = (BarChartView) findViewById(R.id.barchart);
        dateGroup = (RadioGroup) findViewById(R.id.rg_date);
        dateGroup.setOnCheckedChangeListener(this);
        chart.setItems(dayItems);
        countText = (TextView) findViewById(R.id.tv_count);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.headimg) {
            finish();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_day) {
                // This checks array length rather than the total. Before data arrives, the day tab
                // therefore shows the eight default zero bars, while the month tab, whose default
                // array is empty, hides the chart.
                if(dayItems.length>0){
                    chart.setVisibility(View.VISIBLE);
                    chart.setItems(dayItems);
                }else{
                    chart.setVisibility(View.GONE);
                }
                countText.setText(dayTotal+"票");
        } else if (checkedId == R.id.rb_mouth) {
                if(monthItems.length>0){
                    chart.setVisibility(View.VISIBLE);
                    chart.setItems(monthItems);
                }else{
                    chart.setVisibility(View.GONE);
                }
                countText.setText(monthTotal+"票");
        }
    }
}
