/*
 * Shows a site's performance report: on view creation it requests totals and per-day rows for a
 * date range from ExpressApi, and pull-to-refresh, the range dialog and the end date picker each
 * re-run that same request. The network callback never touches views itself; it hands results to
 * messageHandler, which stops the spinners, fills the six total labels and the shared reports
 * list, and switches between the list and the empty layout. startDate and endDate are the state
 * shared by all of these paths. The dispatch/get radio tabs only change which totals show and
 * which mode the adapter gets, without reloading.
 */
package com.sydador.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.zalvenor.www.R;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.sydador.adapter.ReportAdapter;
import com.sydador.model.DailyReport;
import com.view.SwipeRefreshLayoutUpDown;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 网点业绩汇总
 */
public class SiteCountFragment extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		SwipeRefreshLayoutUpDown.OnRefreshListener, SwipeRefreshLayoutUpDown.OnLoadListener{
	
	/**
	 * Never reassigned in this class, so every getReportCount call sends both as empty strings.
	 */
	private String filterType = "";			//查找类型
	private String filterValue = "";		//查找值
	
	private Context context;
	private LinearLayout countHeadLayout, emptyLayout;
	private TextView tabText1, tabText2, tabText3, tabText4, tabText5, tabText6;
	private TextView countText1, countText2, countText3, countText4, countText5, countText6;
	private RadioGroup dateRadioGroup;	
	private TextView timeText;							//筛选时间
	private AlertDialog.Builder timeDialogBuilder;		//时间弹出框
	private ContextThemeWrapper themeWrapper;
	private ReportAdapter reportAdapter; 
	
	private Drawable upIcon, moreIcon;
	
	private ListView reportListView;
	private SwipeRefreshLayoutUpDown refreshLayout;
	
	/**
	 * Pushed to reportAdapter on each tab change; it does not affect the request or which totals
	 * are filled.
	 */
	private boolean isDispatchMode = true;				//标记是否是派件模式
	
	private TimePickerView startDatePicker, endDatePicker;		//时间选择器
	
	/**
	 * Index order matters: the dialog listener maps 0 to seven days back, 1 to thirty days back
	 * and 2 to the pickers, and uses the same index to set timeText.
	 */
	private String[] timeOptions = new String[]{"一周","一月","指定日期"};
	
	/**
	 * Default range, used by the first load in onViewCreated and kept until the dialog or the
	 * pickers change it.
	 */
	private String startDate = DateUtils.formatDaysAgo(7, "yyyy-MM-dd");			/*起始日期*/
	private String endDate = DateUtils.today();										//结束时间
	
	/**
	 * One list instance for the whole fragment: the adapter is built on it in initViews, and
	 * messageHandler empties and refills it in place before calling notifyDataSetChanged.
	 */
	private List<DailyReport> reports = new ArrayList<DailyReport>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null root, so the view is not attached here; the fragment framework adds
		// it to the container.
		return inflater.inflate(R.layout.site_count_fragment, null);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context must be set before initViews, which passes it to the theme wrapper, adapter and
        // pickers; initViews must run before loadReport because the response handler uses
        // refreshLayout, the count labels and the adapter.
        context = getActivity();
        initViews(view);
        loadReport();
    }
	
	
	/**
	 * 初始化view
	 */
	private void initViews(View v){
		// Bounds are set here because setCompoundDrawables draws with a drawable's existing
		// bounds; without them the arrow in timeText would not appear.
		upIcon = getResources().getDrawable(R.drawable.icon_up);
		upIcon.setBounds(0, 0, upIcon.getMinimumWidth(), upIcon.getMinimumHeight());
		
		moreIcon = getResources().getDrawable(R.drawable.icon_more);
		moreIcon.setBounds(0, 0, moreIcon.getMinimumWidth(), moreIcon.getMinimumHeight());
		
		//时间弹出框的样式
		themeWrapper = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
		
		//返回
		v.findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)v.findViewById(R.id.headtext)).setText("业绩报表");
		
		timeText = (TextView)v.findViewById(R.id.tv_time);
		timeText.setOnClickListener(this);
		
		tabText1 = (TextView)v.findViewById(R.id.tv_tab_1);
		tabText2 = (TextView)v.findViewById(R.id.tv_tab_2);
		tabText3 = (TextView)v.findViewById(R.id.tv_tab_3);
		tabText4 = (TextView)v.findViewById(R.id.tv_tab_4);
		tabText5 = (TextView)v.findViewById(R.id.tv_tab_5);
		tabText6 = (TextView)v.findViewById(R.id.tv_tab_6);
		
		countText1 = (TextView)v.findViewById(R.id.tv_count_1);
		countText2 = (TextView)v.findViewById(R.id.tv_count_2);
		countText3 = (TextView)v.findViewById(R.id.tv_count_3);
		countText4 = (TextView)v.findViewById(R.id.tv_count_4);
		countText5 = (TextView)v.findViewById(R.id.tv_count_5);
		countText6 = (TextView)v.findViewById(R.id.tv_count_6);
		countHeadLayout = (LinearLayout)v.findViewById(R.id.ll_count_head);
		
		emptyLayout = (LinearLayout)v.findViewById(R.id.ll_empty);

		reportListView = (ListView)v.findViewById(R.id.lv_stati);
		reportAdapter = new ReportAdapter(context, reports);
		reportListView.setAdapter(reportAdapter);
		
		refreshLayout = (SwipeRefreshLayoutUpDown)v.findViewById(R.id.sl_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
		// BOTH enables pull-down, which reaches onRefresh, and pull-up, which reaches onLoad.
		refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
		refreshLayout.setLoadNoFull(true);
		
		//派件，领件选项卡
		dateRadioGroup = (RadioGroup)v.findViewById(R.id.rg_date);
		dateRadioGroup.setOnCheckedChangeListener(this);
		
		
		//时间选择器
		startDatePicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
			// Choosing a start date only stores it and opens the end picker; the reload waits for
			// the end picker, so cancelling there keeps the new startDate with the old endDate
			// until the next load.
			@Override
			public void onTimeSelect(Date date, View v) {	//选中事件回调
				endDatePicker.show();
				// Same "yyyy-MM-dd" pattern as DateUtils.formatDaysAgo, so picked and preset
				// dates reach the server in the same shape.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				startDate = format.format(date);
			}
		}).setType(new boolean[]{true,true,true,false,false,false}).setTitleText("选择开始日期")
				.isCyclic(false).setOutSideCancelable(true).setLabel("年", "月", "日", "", "", "").isCenterLabel(true).isDialog(false).build();
		
		// The end picker is opened only from the start picker's callback, and its selection is the
		// picker step that triggers a reload.
		endDatePicker = new TimePickerBuilder(context, new OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {//选中事件回调
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				endDate = format.format(date);
				loadReport();
			}
		}).setType(new boolean[]{true,true,true,false,false,false}).setTitleText("选择结束日期")
				.isCyclic(false).setOutSideCancelable(true).setLabel("年", "月", "日", "", "", "").isCenterLabel(true).isDialog(false).build();
		
	}
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Re-requests with the current startDate and endDate; messageHandler or the error Runnable
		// ends the spinner.
		loadReport();	
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onLoad() {
		// There is no paging, so pull-up just clears the loading indicator at once.
		refreshLayout.setLoading(false);
	}
	
	
	/**
	 * 派件，领件切换事件
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Dispatch mode shows the labels fed by tb_list_count, isget_count, no_get_count and
		// isget_rate; get mode shows those fed by waybill_count and waybill_money_count. All six
		// are filled on each response, so switching needs no reload.
		switch (checkedId) {
		case R.id.rb_dispatch:
			tabText1.setVisibility(View.VISIBLE);
			tabText2.setVisibility(View.VISIBLE);
			tabText3.setVisibility(View.VISIBLE);
			tabText4.setVisibility(View.VISIBLE);
			tabText5.setVisibility(View.GONE);
			tabText6.setVisibility(View.GONE);
			
			this.countText1.setVisibility(View.VISIBLE);
			this.countText2.setVisibility(View.VISIBLE);
			this.countText3.setVisibility(View.VISIBLE);
			this.countText4.setVisibility(View.VISIBLE);
			this.countText5.setVisibility(View.GONE);
			this.countText6.setVisibility(View.GONE);
			
			isDispatchMode = true;
			
			break;
			
		case R.id.rb_get:
			tabText1.setVisibility(View.GONE);
			tabText2.setVisibility(View.GONE);
			tabText3.setVisibility(View.GONE);
			tabText4.setVisibility(View.GONE);
			tabText5.setVisibility(View.VISIBLE);
			tabText6.setVisibility(View.VISIBLE);
			
			this.countText1.setVisibility(View.GONE);
			this.countText2.setVisibility(View.GONE);
			this.countText3.setVisibility(View.GONE);
			this.countText4.setVisibility(View.GONE);
			this.countText5.setVisibility(View.VISIBLE);
			this.countText6.setVisibility(View.VISIBLE);
			
			isDispatchMode = false;
			
			break;
		}
		
		// Runs after either case; a checkedId matching neither leaves the flag unchanged but still
		// sends it again.
		reportAdapter.setDispatchMode(isDispatchMode);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:				//返回
			getActivity().finish();
			break;

		case R.id.tv_time:				//筛选时间
			// The arrow points up while the dialog is open; the dismiss listener switches it back
			// to moreIcon.
			timeText.setCompoundDrawables(null, null, upIcon, null);
			timeDialogBuilder = new AlertDialog.Builder(themeWrapper);
			timeDialogBuilder.setTitle("");
			timeDialogBuilder.setItems(timeOptions, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Example: picking the second option (which = 1) sets startDate to
					// formatDaysAgo(30, "yyyy-MM-dd") and endDate to today, then reloads.
					switch (which) {
					case 0:
						startDate = DateUtils.formatDaysAgo(7, "yyyy-MM-dd");
						endDate = DateUtils.today();
						loadReport();
						break;
					case 1:
						startDate = DateUtils.formatDaysAgo(30, "yyyy-MM-dd");
						endDate = DateUtils.today();
						loadReport();
						break;
					case 2:					//指定日期，呼出日期选择器
						// No load here; the end picker's callback does it.
						startDatePicker.show();
						break;
					}
					
					// Runs for all three choices, so the third label shows even if the pickers are
					// then cancelled and the previous range stays in force.
					timeText.setText(timeOptions[which]);
					dialog.dismiss();
				}
			});
			
			timeDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					timeText.setCompoundDrawables(null, null, moreIcon, null);
				}
			});
			
			AlertDialog progressDialog = timeDialogBuilder.create();
			progressDialog.show();
			
			break;
		}
	}
	
	
	/**
	 * 加载报表
	 */
	private void loadReport() {
		// Credentials are read on every load, so a login changed in preferences takes effect on
		// the next refresh.
		String userName = PreferenceUtils.getString2("username","");
		String token = PreferenceUtils.getString2("token", "");
		
		userName = StringUtils.encodeUsername(userName);
		
		ExpressApi.getInstance().getReportCount(userName, token, filterType, filterValue, 
				startDate, endDate, new Callback() {

			@Override
			public void execute(int flag, String body, List<okhttp3.Cookie> cookies) {
				// flag -1 means body holds the server JSON; any other flag is forwarded to
				// messageHandler as an empty message whose what is that flag.
				if(flag == -1){
					System.out.println(body);
					
					final JSONObject jsonObject = JSON.parseObject(body);
					// code arrives as a string and is parsed to int; info holds either an error
					// text or, for code 0, the nested report JSON as text that the handler parses
					// again.
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					
					// Negative codes: the text is toasted and both spinners are stopped through
					// post, leaving the list and totals as they were.
					if(code < 0){					//服务器错误
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(context, info);
								refreshLayout.setRefreshing(false);
								refreshLayout.setLoading(false);
							}
						});
					}else{
						// Only codes 0 and 2 send a message; code 2 carries no data, so the
						// handler just stops the spinners and leaves the views unchanged.
						Message msg = new Message();
						
						if(code == 0){							//正常
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							
							messageHandler.sendMessage(msg);
						}else if(code == 2){
							msg.what = 2;
							
							messageHandler.sendMessage(msg);
						}
					}
				}else{
					messageHandler.sendEmptyMessage(flag);
				}
			}
		}, getContext());
		
	}
	
	
	/**
	 * 处理服务器返回信息
	 */
	private Handler messageHandler = new Handler(){
		// Spinners are stopped for every message, whatever its what; only what 0 updates the
		// header, the list and the empty state.
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			refreshLayout.setRefreshing(false);
			refreshLayout.setLoading(false);
			if(msg.what == 0){						//获取成功
				String resInfo = msg.getData().getString("res");
				JSONObject jsonObject = JSON.parseObject(resInfo);
				
				try{
					// All six totals are set regardless of the current tab. A missing total_count
					// or report_count makes the next call on null throw into the catch, which
					// hides the header.
					JSONObject totalCountObject = jsonObject.getJSONObject("total_count");
					countText1.setText(totalCountObject.getString("tb_list_count"));
					countText2.setText(totalCountObject.getString("isget_count"));
					countText3.setText(totalCountObject.getString("no_get_count"));
					// The rate passes through StringUtils.formatNumber and gets a "%" suffix; the
					// money total below is formatted without one.
					countText4.setText(StringUtils.formatNumber(totalCountObject.getString("isget_rate"))  + "%");
					
					countText5.setText(totalCountObject.getString("waybill_count"));
					countText6.setText(StringUtils.formatNumber(totalCountObject.getString("waybill_money_count")));
					countHeadLayout.setVisibility(View.VISIBLE);
					
					JSONArray reportArray = jsonObject.getJSONArray("report_count");
					// reports is cleared on every response. An empty report_count hides
					// the totals header and leaves no rows.
					reports.clear();
					if(reportArray.size() > 0){
						for (int i = 0; i < reportArray.size(); i++) {
							JSONObject reportObject = reportArray.getJSONObject(i);
							DailyReport report = parseReport(reportObject);
							
							reports.add(report);
						}
						
						reportAdapter.notifyDataSetChanged();
					}else{
						reportAdapter.notifyDataSetChanged();
						countHeadLayout.setVisibility(View.GONE);
					}
					
				}catch(Exception e){
					countHeadLayout.setVisibility(View.GONE);
					ToastUtils.showToast(context, "暂无数据！");
				}
				
				// Chooses list or empty view from reports itself, so this also runs after the
				// catch.
				if(reports.size() > 0){
					emptyLayout.setVisibility(View.GONE);
					refreshLayout.setVisibility(View.VISIBLE);
				}else{
					emptyLayout.setVisibility(View.VISIBLE);
					refreshLayout.setVisibility(View.GONE);
				}
			}
		};
	};
	
	
	/**
	 * 解析报表信息
	 * @param object
	 * @return
	 */
	private DailyReport parseReport(JSONObject object){
		// Copies seven keys as strings straight into the setters; any formatting happens inside
		// DailyReport, and a missing key gives null from getString.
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
		
	
}
