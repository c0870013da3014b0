/*
 * Shows a paged, filterable list of tracked parcels from ExpressApi.getTrackList and opens
 * TrackDetailAct for a tapped row. The filters live in fields: startDate, shipperCode, status,
 * sortOrder and page. Each filter dialog, the sort checkbox, pull-to-refresh and load-more changes
 * one of them and calls loadTrackList. Its callback sends the server's info JSON array to handler
 * as a "what" 0 Message. handler turns it into TrackBean rows, replacing trackList when page is 1
 * and appending otherwise. Launched with tag "0", the screen instead looks up the single waybill
 * number from the Intent through searchByCode.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.TrackAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.bean.TrackBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.SwipeRefreshLayoutUpDown;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class TrackListAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener, SwipeRefreshLayoutUpDown.OnRefreshListener,
		SwipeRefreshLayoutUpDown.OnLoadListener {

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ListView listView;
	private SwipeRefreshLayoutUpDown refreshLayout;

	/**
	 * Same list object the adapter holds; handler clears and fills it in place before
	 * notifyDataSetChanged, so reassigning it after initView would detach the adapter.
	 */
	private List<TrackBean> trackList = new ArrayList<TrackBean>();
	private TrackAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * Replaced in onCreate by the Intent's "tag" extra; it also picks the label in initView, and
	 * the value "0" selects single-code search instead of the filtered list in onCreate and
	 * onResume.
	 */
	private String status = "0";//物流状态
	private String username;
	/**
	 * One-based page sent to the server: page 1 replaces the rows, larger pages append, and
	 * resetLoadState steps it back after a failed load-more.
	 */
	private int page = 1;
	private List<SheeetDataBean> sheetList = new ArrayList<SheeetDataBean>();
	/**
	 * Labels only; onClick maps index 0 to 3 to windows of 3, 7, 14 and 30 days ending today.
	 */
	private String[] timeOptions = new String[] { "三天以内", "一周以内", "两周以内", "一月以内" };

	private String[] statusOptions = new String[] { "全部状态", "无轨迹", "运输中", "派件中", "已签收", "揽收超时", "派签超时", "物流未更新", "已扫问题件" };

	/**
	 * Parallel to statusOptions, so dialog item i sends statusCodes[i]; since each code equals its
	 * index, Integer.parseInt(status) in initView finds the matching label.
	 */
	private String[] statusCodes = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8" };

	private LinearLayout conditionLayout;
	private Drawable upDrawable;
	private Drawable moreDrawable;

	// 快递公司名称与编码，第 0 项为“全部快递”
	private String[] logisticsNames = null;
	/**
	 * Built in onCreate with length sheetList.size() + 1; slot 0 holds the all-couriers label with
	 * an empty code, e.g. two sheet entries give three dialog items.
	 */
	private String[] logisticsCodes = null;
	private TextView timeText;
	private TextView logisticsText;
	private TextView statusText;
	private CheckBox sortCheck;
	private ContextThemeWrapper dialogTheme;
	private AlertDialog.Builder dialogBuilder;

	/**
	 * Dismisses any loading dialog for every message before acting on msg.what, so failure codes
	 * forwarded by the callbacks also close it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:

				String orders = msg.getData().getString("res");

				// info is read as a JSON array of track objects; an empty array only shows a
				// toast.
				JSONArray orderarray = JSON.parseArray(orders);

				if (orderarray.size() > 0) {
					// A non-empty result clears the search box, including after a code search.
					searchEdit.setText("");
				} else {
					ToastUtils.showToast(context, "暂无数据！");
				}

				// On page 1 (refresh, new filter or code search) the pull indicator stops and old
				// rows are dropped; on later pages the load-more indicator stops and rows are
				// appended.
				if (page == 1) {
					refreshLayout.setRefreshing(false);
					trackList.clear();
				} else {
					refreshLayout.setLoading(false);
					if (orderarray.size() == 0) {
						ToastUtils.showToast(context, "没有更多数据了！");
					}
				}
				for (int i = 0; i < orderarray.size(); i++) {
					final TrackBean bean = parseTrack(orderarray.getJSONObject(i));
					trackList.add(bean);
				}
				adapter.notifyDataSetChanged();

				break;

			// A "what" 2 message does nothing here beyond the dialog dismissal above.
			case 2:
				break;
			}
		}
	};

	/**
	 * Default window of 14 days, the same as the third time option.
	 */
	private String startDate = DateUtils.getDateBefore(14, "yyyy-MM-dd");
	private String shipperCode = "";
	private String sortOrder = "0";// 0 顺序 1 倒序
	private ClearEditText searchEdit;
	private String logisticCode = "";

	/**
	 * Copies one server object into a TrackBean, reading each field under the key of the same
	 * name.
	 */
	private TrackBean parseTrack(JSONObject job) {
		TrackBean bean = new TrackBean();
		bean.setShipper_img(job.getString("shipper_img"));
		bean.setShipper_name(job.getString("shipper_name"));
		bean.setLogistic_code(job.getString("logistic_code"));
		bean.setShipper_code(job.getString("shipper_code"));
		bean.setOrder_id(job.getString("order_id"));
		bean.setTime(job.getString("time"));
		bean.setSend_city(job.getString("send_city"));
		bean.setReceive_city(job.getString("receive_city"));
		bean.setSend_name(job.getString("send_name"));
		bean.setReceive_name(job.getString("receive_name"));
		bean.setLogistic_remark(job.getString("logistic_remark"));
		bean.setWaybill_type(job.getString("waybill_type"));
		bean.setPass_time(job.getString("pass_time"));
		bean.setPass_days(job.getInteger("pass_days"));
		return bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_list_activity);
		context = this;
		PreferenceUtils.init(this);
		username = PreferenceUtils.getString("username", "");

		status = getIntent().getStringExtra("tag");

		// Courier i from the sheet list goes to slot i + 1 of both arrays, leaving slot 0 for the
		// all-couriers choice.
		sheetList = (List<SheeetDataBean>) getIntent().getSerializableExtra("sheetlist");
		logisticsNames = new String[sheetList.size() + 1];
		logisticsCodes = new String[sheetList.size() + 1];
		logisticsNames[0] = "全部快递";
		logisticsCodes[0] = "";
		for (int i = 0; i < sheetList.size(); i++) {
			logisticsNames[i + 1] = sheetList.get(i).getShipper_name();
			logisticsCodes[i + 1] = sheetList.get(i).getShipper_code();
		}
		// Must run after status is set, because it parses status for the label, and before
		// searchByCode, whose handler uses refreshLayout and adapter.
		initView();
        // In search mode the list comes only from the waybill number in the Intent; onResume skips
        // the filtered reload for this status.
        if(status.equals("0")){
            logisticCode=getIntent().getStringExtra("logistic_code");
            searchByCode();
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, such as coming back from TrackDetailAct, using
		// whatever page value is current.
		if(!status.equals("0")){
			loadTrackList();
		}
	}

	/**
	 * Sends the current filters with today as the end date and an empty waybill field, then routes
	 * the reply to handler.
	 */
	private void loadTrackList() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		final String sign = PreferenceUtils.getString("token", "");
		final String encodedName = StringUtils.encode(username);
		ExpressApi.getInstance().getTrackList(encodedName, sign, startDate, DateUtils.getCurrentDate(), shipperCode, "", status, sortOrder,
				String.valueOf(page), new HttpHelper.Callback() {

					@Override
					public void execute(int code, final String response, List<Cookie> headers) {
						// Only code -1 is parsed as a response body; any other code is forwarded
						// to handler as msg.what.
						if (code == -1) {
							{
								System.out.println(response);
								JSONObject obj = JSON.parseObject(response);
								// The body's "code" is parsed as an integer; a negative value
								// shows "info" as a toast and sends no message.
								final int code1 = Integer.parseInt(obj.getString("code"));
								final String info = obj.getString("info");

								// 返回码为负数时提示返回的信息
								if (code1 < 0) {

									// The toast, indicator reset and dialog dismissal are posted
									// through handler so they run on its thread rather than the
									// callback's.
									handler.post(new Runnable() {
										@Override
										public void run() {
											resetLoadState();
											System.out.println(info);
											ToastUtils.showToast(context, info);
											if (loadingDialog != null) {
												loadingDialog.dismiss();
											}
										}
									});

									return;
								}

								Message msg = new Message();

								// Code 0 sends "info" to handler as "what" 0 and code 2 sends
								// "what" 2; any other non-negative code sends no message.
								if (code1 == 0) {
									msg.what = 0;

									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);

									handler.sendMessage(msg);
								} else if (code1 == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else {
							// Posted before the forwarded code, so the indicators stop and a
							// failed load-more page is stepped back before handler dismisses the
							// dialog.
							handler.post(new Runnable() {
								@Override
								public void run() {
									resetLoadState();
								}
							});
							handler.sendEmptyMessage(code);
						}
					}
				}, context);

	}

	/**
	 * Undoes onLoad's increment: a failed request for page 3 leaves page at 2, so the next
	 * load-more asks for page 3 again; page 1 is never lowered.
	 */
	private void resetLoadState() {
		refreshLayout.setRefreshing(false);
		refreshLayout.setLoading(false);
		if (page > 1) {
			page--;
		}
	}

	private void initView() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("包裹智能跟踪");
		
		searchEdit = (ClearEditText) findViewById(R.id.et_num);

		findViewById(R.id.btn_search).setOnClickListener(this);

		// setBounds is needed because setCompoundDrawables draws with the drawable's current
		// bounds.
		upDrawable = getResources().getDrawable(R.drawable.icon_up);
		upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());

		moreDrawable = getResources().getDrawable(R.drawable.icon_more);
		moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());

		sortCheck = (CheckBox) findViewById(R.id.tv_sort);
		sortCheck.setOnCheckedChangeListener(this);
		timeText = (TextView) findViewById(R.id.tv_time);
		timeText.setOnClickListener(this);
		logisticsText = (TextView) findViewById(R.id.tv_logi);
		logisticsText.setOnClickListener(this);

		statusText = (TextView) findViewById(R.id.tv_status);
		// status must be one of "0" to "8" here, or the parse or the array lookup throws.
		statusText.setText(statusOptions[Integer.parseInt(status)]);
		statusText.setOnClickListener(this);
		dialogTheme = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
		
		listView = (ListView) findViewById(R.id.lv_track_list);
		listView.setOnItemClickListener(this);
		adapter = new TrackAdapter(context, trackList, imageLoader);
		listView.setAdapter(adapter);
		refreshLayout = (SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
				R.color.holo_orange_light, R.color.holo_red_light);
		// BOTH turns on pull-to-refresh, which calls onRefresh, and load-more at the bottom, which
		// calls onLoad.
		refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
		refreshLayout.setLoadNoFull(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.headimg:
			finish();
			break;
			
		case R.id.btn_search:
			// The entry is trimmed; an empty result only shows a toast and sends no request.
			logisticCode = searchEdit.getText().toString().trim();
			if (TextUtils.isEmpty(logisticCode)) {
				ToastUtils.showToast(context, "请输入需要查询的单号!");
			} else {
				searchByCode();
			}
			break;
			
		case R.id.tv_status:
			// The arrow points up while the dialog is open; onDismiss puts the "more" icon back,
			// whether an item was picked or not.
			statusText.setCompoundDrawables(null, null, upDrawable, null);
			dialogBuilder = new AlertDialog.Builder(dialogTheme);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(statusOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					statusText.setText(statusOptions[item]);
					// A new filter restarts at page 1 so the reply replaces the list instead of
					// appending.
					status = statusCodes[item];
					dialog.dismiss();
					page = 1;
					loadTrackList();
				}
			});

			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					statusText.setCompoundDrawables(null, null, moreDrawable, null);
				}
			});
			AlertDialog alert2 = dialogBuilder.create();
			alert2.show();
			break;
		case R.id.tv_logi:
			logisticsText.setCompoundDrawables(null, null, upDrawable, null);
			dialogBuilder = new AlertDialog.Builder(dialogTheme);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(logisticsNames, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					logisticsText.setText(logisticsNames[item]);
					shipperCode = logisticsCodes[item];
					dialog.dismiss();
					page = 1;
					loadTrackList();
				}
			});

			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					logisticsText.setCompoundDrawables(null, null, moreDrawable, null);
				}
			});
			AlertDialog alert = dialogBuilder.create();
			alert.show();
			break;
		case R.id.tv_time:
			timeText.setCompoundDrawables(null, null, upDrawable, null);
			dialogBuilder = new AlertDialog.Builder(dialogTheme);
			dialogBuilder.setTitle("");
			dialogBuilder.setItems(timeOptions, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					timeText.setText(timeOptions[item]);
					// Each choice moves only the start date; the end date is always today when
					// loadTrackList runs.
					switch (item) {
					case 0:
						startDate = DateUtils.getDateBefore(3, "yyyy-MM-dd");
						break;
					case 1:
						startDate = DateUtils.getDateBefore(7, "yyyy-MM-dd");
						break;
					case 2:
						startDate = DateUtils.getDateBefore(14, "yyyy-MM-dd");
						break;
					case 3:
						startDate = DateUtils.getDateBefore(30, "yyyy-MM-dd");
						break;
					}
					dialog.dismiss();
					page = 1;
					loadTrackList();
				}
			});
			dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					timeText.setCompoundDrawables(null, null, moreDrawable, null);
				}
			});
			AlertDialog alert3 = dialogBuilder.create();
			alert3.show();
			break;
		default:
			break;
		}
	}

	private void searchByCode() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		final String sign = PreferenceUtils.getString("token", "");
		final String encodedName = StringUtils.encode(username);
		// Dates, shipper, status, sort and page are sent empty. The result goes through the same
		// "what" 0 path with page reset to 1, so it replaces the list.
		page = 1;
		ExpressApi.getInstance().getTrackList(encodedName, sign, "", "", "", logisticCode, "", "", "",
				new HttpHelper.Callback() {

					@Override
					public void execute(int code, final String response, List<Cookie> headers) {
						// Unlike loadTrackList, these failure branches do not call resetLoadState.
						if (code == -1) {
							{
								System.out.println(response);
								JSONObject obj = JSON.parseObject(response);
								final int code1 = Integer.parseInt(obj.getString("code"));
								final String info = obj.getString("info");

								// 返回码为负数时提示返回的信息
								if (code1 < 0) {

									handler.post(new Runnable() {
										@Override
										public void run() {
											System.out.println(info);
											ToastUtils.showToast(context, info);
											if (loadingDialog != null) {
												loadingDialog.dismiss();
											}
										}
									});

									return;
								}

								Message msg = new Message();

								if (code1 == 0) {
									msg.what = 0;

									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);

									handler.sendMessage(msg);
								} else if (code1 == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else {
							handler.sendEmptyMessage(code);
						}
					}
				}, context);

	}

	@Override
	protected void onDestroy() {
		// Frees the shared ImageLoader's memory cache, which holds the courier icons shown by the
		// adapter.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads from the first page, replacing the rows.
		page = 1;
		loadTrackList();
	}

	@Override
	public void onLoad() {
		// Moves to the next page before loading; resetLoadState steps back if the request fails.
		page++;
		loadTrackList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the tapped row's fields as extras, with tag "0".
		Intent intent = new Intent(TrackListAct.this, TrackDetailAct.class);
		intent.putExtra("tag", "0");
		intent.putExtra("shipper_img", trackList.get(position).getShipper_img());
		intent.putExtra("logistic_code", trackList.get(position).getLogistic_code());
		intent.putExtra("waybill_type", trackList.get(position).getWaybill_type());
		intent.putExtra("shipper_name", trackList.get(position).getShipper_name());
		intent.putExtra("shipper_code", trackList.get(position).getShipper_code());
		intent.putExtra("pass_time", trackList.get(position).getPass_time());
		intent.putExtra("pass_days", trackList.get(position).getPass_days());
		intent.putExtra("logistic_remark", trackList.get(position).getLogistic_remark());
		intent.putExtra("order_id", trackList.get(position).getOrder_id());
		startActivity(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked sends "0" and unchecked sends "1"; each change reloads from page 1.
		if (isChecked) {
			sortCheck.setText("顺序");
			sortOrder = "0";
		} else {
			sortCheck.setText("倒序");
			sortOrder = "1";
		}
		page = 1;
		loadTrackList();
	}
}
