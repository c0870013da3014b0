/*
 * Shows a paged, pull-to-refresh list of parcel records for the filter passed in the starting
 * intent (flag, mark and a date range), and lets the user copy a record's number or take it out of
 * stock. loadData sends the current pageNo to the server. Its callback turns the reply into a
 * Message for the main-thread handler, which flattens the grouped JSON into StatisticsBean rows
 * and either replaces items on page 1 or appends to them. onResume and onRefresh reset pageNo to 1
 * and onLoadMore increments it, so pageNo must be set before loadData runs. A successful stock-out
 * from the long-press sheet plays a sound and reloads page 1.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.StatisticsAdapter2;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.bean.StatisticsDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class StatisticsAct extends BaseAct implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, PullListView.ListViewListener {
	private PullListView listView;
	private StatisticsAdapter2 adapter;
	/**
	 * Backs the adapter; the handler clears and refills it or appends to it in place, and click
	 * positions are reduced by one before indexing it.
	 */
	private List<StatisticsBean> items = new ArrayList<StatisticsBean>();
	/**
	 * Only created by submitStockOut; the handler dismisses it when it is non-null, so it stays
	 * null until the first stock-out request.
	 */
	private Dialog loadingDialog;
	/**
	 * Page number starting at 1, sent with each list request; it also tells the handler whether a
	 * reply replaces the rows or appends to them.
	 */
	private int pageNo = 1;
	private String username, token;
	private LinearLayout searchLayout;
	/**
	 * Both come from the intent, are sent with each list request and are forwarded to the search
	 * screen; a flag of "back" also hides the stock-out action.
	 */
	private String flag = "", mark = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Receives every server outcome on the main thread: what 0 is a list page, what 1 is a
	 * finished stock-out, and anything else ends the pull gesture.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs first for every message, so a stock-out dialog also closes when the reply ends
			// in an error code.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				String res = msg.getData().getString("res");
				Log.e("列表数据-----", res);
				// res is the info string: a JSON array of groups, each holding count, sdate and a
				// nested data array of records.
				JSONArray arr = JSONArray.parseArray(res);
				List<StatisticsBean> tmpItems = new ArrayList<StatisticsBean>();
				tmpItems.clear();
				if (arr.size() > 0) {
					for (int j = 0; j < arr.size(); j++) {
						StatisticsDataBean statisticsDataBean = toStatisticsDataBean(arr
								.getJSONObject(j));
						JSONArray dataArr = statisticsDataBean.getData();
						// Each inner record becomes one row that carries its group's count and
						// sdate; groups [{count "3", data [a, b]}, {count "1", data [c]}] give
						// rows a and b with count "3" and c with count "1".
						for (int i = 0; i < dataArr.size(); i++) {
							tmpItems.add(toStatisticsBean(
									dataArr.getJSONObject(i),
									statisticsDataBean.getCount(),
									statisticsDataBean.getSdate()));
						}
					}
				}
				// Page 1 attaches a new adapter over the refilled list so a refresh starts from
				// the top; later pages append and only notify the existing adapter.
				if (pageNo == 1) {
					items.clear();
					items.addAll(tmpItems);
					adapter = new StatisticsAdapter2(context, items, imageLoader, flag);
					listView.setAdapter(adapter);
					listView.stopRefresh();
					listView.setFirstPage(true);
				} else {
					items.addAll(tmpItems);
					adapter.notifyDataSetChanged();
					// Passes true only when this page brought no rows.
					listView.stopLoadMore(tmpItems.size() == 0);
					listView.setFirstPage(false);
				}

				break;
			case 1:
				ToastUtils.show(context, "出库成功！");
				// The list is reloaded from page 1 so that the record's new state appears.
				successRingtone.play();
				onRefresh();
				break;

			// what 2, a negative server code and any forwarded transport code end the refresh or
			// load-more here.
			default:
				if (pageNo == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore(false);
				}
				break;
			}
		}

	};
	/**
	 * Date bounds from the intent, sent with each list request and forwarded to the search screen.
	 */
	private String beginDate = "";
	private String endDate = "";
	/**
	 * Loaded in initViews; success plays after a stock-out, and error plays on a negative server
	 * code from the list request.
	 */
	private Ringtone successRingtone, errorRingtone;

	/**
	 * Copies one record's fields as strings and stamps it with its group's count and sdate, which
	 * the record object itself does not contain.
	 */
	private StatisticsBean toStatisticsBean(JSONObject obj, String count,
			String sdate) {
		StatisticsBean bean = new StatisticsBean();
		bean.setAdd_time(obj.getString("add_time"));
		bean.setDaofu(obj.getString("daofu"));
		bean.setFakeisget(obj.getString("fakeisget"));
		bean.setGet_time(obj.getString("get_time"));
		bean.setGrid(obj.getString("grid"));
		bean.setId(obj.getString("id"));
		bean.setIsget(obj.getString("isget"));
		bean.setMobile(obj.getString("mobile"));
		bean.setNum(obj.getString("num"));
		bean.setOrderid(obj.getString("orderid"));
		bean.setShipper_img(obj.getString("shipper_img"));
		bean.setUpstate(obj.getString("upstate"));
		bean.setVoicestate(obj.getString("voicestate"));
		bean.setSmsstate(obj.getString("smsstate"));
		bean.setStatenote(obj.getString("statenote"));
		bean.setCount(count);
		bean.setSdate(sdate);
		return bean;
	}

	/**
	 * Reads one group; data is read as JSON text and parsed again into a JSONArray.
	 */
	private StatisticsDataBean toStatisticsDataBean(JSONObject obj) {
		StatisticsDataBean bean = new StatisticsDataBean();
		bean.setCount(obj.getString("count"));
		bean.setSdate(obj.getString("sdate"));
		bean.setData(JSON.parseArray(obj.getString("data")));
		return bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statis_activity);
		context = this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen, including the first start and coming back from search or
		// details, reloads page 1.
		onRefresh();
	}

	private void initViews() {
		// The long-press menu calls flag.equals, so callers are expected to supply this extra.
		flag = getIntent().getStringExtra("flag");
		mark = getIntent().getStringExtra("mark");
		beginDate = getIntent().getStringExtra("begin_date");
		endDate = getIntent().getStringExtra("end_date");
		username = PreferenceUtils.getString2("username", "");
		token = PreferenceUtils.getString2("token", "");
		findViewById(R.id.headimg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView tv = (TextView) findViewById(R.id.headtext);
		searchLayout = (LinearLayout) findViewById(R.id.ll_search);

		// Opens the search screen with the same filter and date range plus tag "1".
		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SimpleSearchAct.class);
				intent.putExtra("flag", flag);
				intent.putExtra("tag", "1");
				intent.putExtra("mark", mark);
				intent.putExtra("begin_date", beginDate);
				intent.putExtra("end_date", endDate);
				startActivity(intent);
			}
		});
		String title = getIntent().getStringExtra("title");
		// raw sounds played on success and on failure
		Uri soundUri = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.sound_05);
		Uri soundUri2 = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.sound_06);
		successRingtone = RingtoneManager.getRingtone(context, soundUri);
		errorRingtone = RingtoneManager.getRingtone(context, soundUri2);
		tv.setText(title);
		listView = (PullListView) findViewById(R.id.listview);
		// Both pull directions are enabled, and the activity itself handles refresh, load-more,
		// item clicks and long presses.
		listView.setEnabled(true);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setListViewListener(this);
		// An empty adapter is attached here; the refresh started in onResume replaces it once page
		// 1 arrives.
		adapter = new StatisticsAdapter2(context, items, imageLoader, flag);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载列表数据
	 */
	private void loadData() {
		// The username is encoded before it is sent; the value of pageNo at this moment decides
		// which page the reply fills.
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().listStationStatisDetail(user, token, flag,
				beginDate, endDate, mark, pageNo, "", new HttpRequest.Callback() {
					@Override
					public void execute(int code, final String res, List<Cookie> header) {
						// -1 means a body arrived; any other value is forwarded as the message's
						// what. After that the server's own code decides: a negative code shows
						// info with the error sound, 0 delivers info as the page, and a negative
						// code or 2 goes to the handler's default branch.
						if (code == -1) {
							System.out.println(res);
							JSONObject jb = JSON.parseObject(res);
							// Every body carries code and info; info is the payload on success and
							// the message text on failure.
							int code1 = Integer.parseInt(jb.getString("code"));
							final String info = jb.getString("info");
							if (code1 < 0) {
								// The toast and the sound are posted to the main thread, and the
								// negative code is also sent as a message so that the handler ends
								// the pull.
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										errorRingtone.play();
										ToastUtils.show(context, info);
									}
								});
								handler.sendEmptyMessage(code1);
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

						} else {
							handler.sendEmptyMessage(code);
						}
					}
				}, context);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Opens the detail screen for the tapped row; the position is reduced by one first, so
		// position 1 maps to items[0].
		Intent intent = new Intent(this, StatisticsDetailsAct.class);
		intent.putExtra("id", items.get(pos - 1).getId());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		pageNo = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		// pageNo is advanced before the request, and the handler appends whatever that page
		// returns.
		pageNo++;
		loadData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Builds a cancellable action sheet; the copy-number item is always offered.
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.addSheetItem("复制单号", ActionSheetDialog.SheetItemColor.Gray,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(items.get(position - 1).getNum());
						ToastUtils.show(context, "复制成功");
					}
				});
		// The stock-out item is added only when flag is not "back" and the row's status note
		// differs from "已出库".
		if (!flag.equals("back") && !items.get(position - 1).getStatenote().equals("已出库")) {
			dialog.addSheetItem("取件出库", ActionSheetDialog.SheetItemColor.Gray,
					new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							// A confirmation popup is shown first; both of its buttons dismiss it,
							// and only OK sends the request.
							final View view = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
							((TextView) (view.findViewById(R.id.tv_tip_title))).setText("温馨提示");
							((TextView) (view.findViewById(R.id.tv_tip_msg))).setText("确定要进行取件出库");
							view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PopupUtils.dismiss(view);
								}
							});
							view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									PopupUtils.dismiss(view);
									// Sends notice "31" together with the row's id and mobile.
									submitStockOut("31", items.get(position - 1).getId(), items.get(position - 1).getMobile());
								}
							});
							PopupUtils.show(StatisticsAct.this, view);
						}
					});
		}
		dialog.show();
		return true;
	}

	@Override
	protected void onDestroy() {
		// Clears the memory cache of the shared ImageLoader instance before the activity is
		// destroyed.
		imageLoader.clearMemoryCache();
		super.onDestroy();
	}

	/**
	 * 取件出库
	 */
	private void submitStockOut(String notice, String id, String mobile) {
		// Shows a loading dialog that the handler or the posted error runnable dismisses when the
		// reply comes.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		// Credentials are read again from preferences here instead of using the fields set in
		// initViews.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String user = StringUtils.encode(username);
		ExpressApi.getInstance().getOut(user, token, notice, id, notice,
				mobile, new HttpRequest.Callback() {
					@Override
					public void execute(int code, final String res, List<Cookie> header) {
						if (code == -1) {
							System.out.println(res);
							JSONObject jb = JSON.parseObject(res);
							int code1 = Integer.parseInt(jb.getString("code"));
							final String info = jb.getString("info");
							// A negative code only closes the dialog and shows info; unlike the
							// list request, no message is sent, so the list is left as it is.
							if (code1 < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
										System.out.println(info);
										ToastUtils.show(context, info);
									}
								});
								return;
							}
							Message msg = new Message();
							// Code 0 becomes what 1, which shows a toast, plays the success sound
							// and refreshes; code 2 lands in the handler's default branch.
							if (code1 == 0) {
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);

							} else if (code1 == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							}
						} else {
							// Transport codes go straight to the handler, which closes the dialog
							// and ends any pull.
							handler.sendEmptyMessage(code);
						}
					}
				}, context);
	}

}
