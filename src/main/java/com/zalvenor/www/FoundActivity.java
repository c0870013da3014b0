/*
 * Shows a banner carousel and a list of items fetched by ExpressApi.getActivities, and opens a
 * tapped item in BasewebActivity. onCreate builds the views and then calls loadData, and a
 * pull-to-refresh calls loadData again. The network callback turns each reply into Messages on
 * messageHandler, which draws the screen through showData. A successful reply is saved in
 * PreferenceUtils under activity_ver, activity_slide and activity_data, and those saved strings
 * are shown when the request times out, fails or returns nothing. dataList and slideList are
 * reused across loads: showData clears and refills them rather than replacing them.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.BannerAdapter2;
import com.zalvenor.www.adapter.DataAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.Data;
import com.zalvenor.www.bean.Slide;
import com.zalvenor.www.custom.bannerview.CircleFlowIndicator;
import com.zalvenor.www.custom.bannerview.ViewFlow;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * 发现
 * 
 */

public class FoundActivity extends BaseAct implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Set to this in onCreate and used for toasts, intents and adapters, including from inside
	 * messageHandler.
	 */
	private Context context;

	Dialog dialog;
	private View contentView;
	private Button actionButton = null;
	private TextView titleText = null;
	private ViewFlow viewFlow;
	private CircleFlowIndicator flowIndicator;
	private ListView listView;
	private SwipeRefreshLayout refreshLayout;
	private DataAdapter dataAdapter;
	/**
	 * Rows of the list; onItemClick indexes it by the clicked position, so it must match what the
	 * adapter shows.
	 */
	private List<Data> dataList;
	/**
	 * Besides feeding the banner, it tells handler case 0 whether a cached fallback is needed: a
	 * non-empty list means a banner is already on screen.
	 */
	private List<Slide> slideList;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		context = this;
		// initViews must run first because it creates dataList and slideList, which showData fills
		// when loadData's reply arrives.
		this.initViews();
		this.loadData();
	}

	private void initViews() {
		// The returned instance is discarded; the call is made before loadData reads preferences
		// through the static getString.
		PreferenceUtils.getInstance(this.context);
		this.findViewById(R.id.headimg).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FoundActivity.this.finish();
					}
				});
		((TextView) this.findViewById(R.id.headtext)).setText("发现");
		this.viewFlow = (ViewFlow) this.findViewById(R.id.viewflow);
		this.flowIndicator = (CircleFlowIndicator) this
				.findViewById(R.id.viewflowindic);
		this.refreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.refresh_container);
		this.listView = (ListView) this.findViewById(R.id.listview);
		this.listView.setOnItemClickListener(this);
		this.refreshLayout.setOnRefreshListener(this);
		this.dataList = new ArrayList<Data>();
		this.slideList = new ArrayList<Slide>();
	}

	private void loadData() {
		String username = PreferenceUtils.getString("username", "");
		String token = PreferenceUtils.getString("token", "");
		String auth = StringUtils.encodeAuth(username);
		// The version saved from the last successful reply, empty on first run; it goes with the
		// request, and an empty reply then makes handler case 0 reuse the saved strings.
		String ver = PreferenceUtils.getString("activity_ver", "");
		ExpressApi.getInstance().getActivities(auth, token, ver,
				new OkHttpDns.Callback() {

					@Override
					public void execute(int status, String string,
							List<Cookie> cookies) {
						// Only status -1 carries a body to parse; any other status is passed to
						// the handler as message.what. A missing or non-numeric return_code makes
						// parseInt throw out of this callback.
						if (status == -1) {
							System.out.println(string);
							JSONObject json = JSON.parseObject(string);
							int return_code = Integer.parseInt(json
									.getString("return_code"));
							final String return_info = json
									.getString("return_info");
							// Negative codes only show return_info as a toast, posted to
							// messageHandler so it runs on that handler's thread.
							if (return_code < 0) {
								FoundActivity.this.messageHandler
										.post(new Runnable() {

											@Override
											public void run() {
												System.out
														.println(return_info);
												ToastUtils.showToast(
														context, return_info);
											}
										});
								return;
							}
							// Code 0 forwards return_info under the key res and code 2 sends the
							// user to log in; other non-negative codes send nothing.
							Message message = new Message();
							if (return_code == 0) {
								message.what = 0;
								Bundle b = new Bundle();
								b.putString("res", return_info);
								message.setData(b);
								FoundActivity.this.messageHandler
										.sendMessage(message);
							} else if (return_code == 2
									) {
								message.what = 2;
								FoundActivity.this.messageHandler
										.sendMessage(message);
							}
						} else {
							FoundActivity.this.messageHandler
									.sendEmptyMessage(status);
						}
					}
				}, this.context);
	}

	/**
	 * fastjson's getString yields null for an absent key, so missing fields end up null in the
	 * Slide.
	 */
	private Slide parseSlide(JSONObject json) throws JSONException {
		Slide slide = new Slide();
		slide.setType(json.getString("type"));
		slide.setImg(json.getString("img"));
		slide.setUrl(json.getString("url"));
		slide.setTitle(json.getString("title"));
		slide.setShareurl(json.getString("shareurl"));
		return slide;
	}

	private Data parseData(JSONObject json) throws JSONException {
		Data data = new Data();
		data.setType(json.getString("type"));
		data.setImg(json.getString("img"));
		data.setUrl(json.getString("url"));
		data.setTitle(json.getString("title"));
		data.setIntro(json.getString("intro"));
		data.setAdd_time(json.getString("add_time"));
		data.setShareurl(json.getString("shareurl"));
		return data;
	}

	/**
	 * position indexes dataList directly, which holds because every DataAdapter is built on that
	 * same list. The title is sent twice, as title and as sharetitle.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putString("url", dataList.get(position).getUrl());
		bundle.putString("title", dataList.get(position).getTitle());
		bundle.putString("sharetitle", dataList.get(position).getTitle());
		bundle.putString("pic", dataList.get(position).getImg());
		bundle.putString("type", dataList.get(position).getType());
		bundle.putString("shareurl", dataList.get(position).getShareurl());
		bundle.putString("intro", dataList.get(position).getIntro());
		Intent intent = new Intent(this.context, BasewebActivity.class);
		intent.putExtras(bundle);
		this.context.startActivity(intent);
	}

	/**
	 * Takes two JSON array strings, neither of which may be null. An empty string keeps the
	 * current list instead of clearing it, so a fallback with no cache leaves on screen whatever
	 * is already there.
	 */
	private void showData(String slideStr, String dataStr) {
		if (!slideStr.isEmpty()) {
			this.slideList.clear();
			JSONArray slide_json = JSON.parseArray(slideStr);
			Slide slide;
			for (int i = 0; i < slide_json.size(); i++) {
				try {
					slide = this.parseSlide(slide_json.getJSONObject(i));
					this.slideList.add(slide);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs even when slideStr was empty, so the banner is rebuilt from the previous slides.
		if (!this.slideList.isEmpty()) {
			this.viewFlow.setAdapter(new BannerAdapter2(this,
					this.slideList, this.imageLoader).setLoop(true));
			this.viewFlow.setmSideBuffer(slideList.size());
			this.viewFlow.setFlowIndicator(this.flowIndicator);
			this.viewFlow.setTimeSpan(4500L);
			// Starts far from position 0, at a multiple of the slide count: with 3 slides the
			// selection is 3000.
			this.viewFlow.setSelection(this.slideList.size() * 1000); // 设置初始位置
			this.viewFlow.startAutoFlow();
		}
		if (!dataStr.isEmpty()) {
			this.dataList.clear();
			JSONArray data_json = JSON.parseArray(dataStr);
			Data data;
			for (int i = 0; i < data_json.size(); i++) {
				try {
					data = this.parseData(data_json.getJSONObject(i));
					this.dataList.add(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// With no rows the previous adapter stays in place; otherwise a new DataAdapter wraps the
		// same dataList and also receives messageHandler.
		if (this.dataList.isEmpty()) {
			return;
		}
		this.dataAdapter = new DataAdapter(context, this.dataList,
				this.messageHandler, this.imageLoader);
		this.listView.setAdapter(this.dataAdapter);
	}

	/**
	 * Reloads with the stored activity_ver; the spinner is stopped by those handler cases that
	 * call setRefreshing(false).
	 */
	@Override
	public void onRefresh() {
		this.loadData();
	}

	/**
	 * Built with Handler's no-argument constructor while the activity is constructed, so messages
	 * run on that thread's looper, where showData may touch views. -3 and -2 show the net_timeout
	 * and net_failed texts, and 0 and 2 come from return_code.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both failure cases show the cached strings so the screen is not left blank, then
			// stop the refresh spinner.
			case -3:
				ToastUtils.showToastRes(context, R.string.net_timeout);
				String slide_str = PreferenceUtils.getString("activity_slide", "");
				String data_str = PreferenceUtils.getString("activity_data", "");
				FoundActivity.this.showData(slide_str, data_str);
				FoundActivity.this.refreshLayout.setRefreshing(false);
				break;
			case -2:
				ToastUtils.showToastRes(context, R.string.net_failed);
				String slide_str_f = PreferenceUtils.getString("activity_slide", "");
				String data_str_f = PreferenceUtils.getString("activity_data", "");
				FoundActivity.this.showData(slide_str_f, data_str_f);
				FoundActivity.this.refreshLayout.setRefreshing(false);
				break;
			// Shows the cache with no toast and without stopping the spinner.
			case -1:
				String slideStr = PreferenceUtils.getString("activity_slide", "");
				String dataStr = PreferenceUtils.getString("activity_data", "");
				FoundActivity.this.showData(slideStr, dataStr);
				break;
			case 0:// 返回成功
				Bundle data = msg.getData();
				String res = data.getString("res");// Json字符串，包括ver、slide和data
				System.out.println(res);
				// Empty result: if slides are already shown, only the spinner is stopped;
				// otherwise the screen is filled from the cache, such as data saved in an earlier
				// session on a fresh launch.
				if (res.equals("")) {
					String slide_str2 = PreferenceUtils.getString("activity_slide", "");
					String data_str2 = PreferenceUtils.getString("activity_data", "");
					if (!FoundActivity.this.slideList.isEmpty()) {
						FoundActivity.this.refreshLayout.setRefreshing(false);
						return;
					}
					FoundActivity.this.showData(slide_str2, data_str2);
					FoundActivity.this.refreshLayout.setRefreshing(false);
					return;
				}
				JSONObject json = JSON.parseObject(res);
				String ver = json.getString("ver");
				String slide_string = json.getString("slide");
				String data_string = json.getString("data");
				// Saving before showing makes the next request send this ver and gives the failure
				// cases something to display.
				PreferenceUtils.putString("activity_ver", ver);
				PreferenceUtils.putString("activity_slide", slide_string);
				PreferenceUtils.putString("activity_data", data_string);
				FoundActivity.this.showData(slide_string, data_string);
				FoundActivity.this.refreshLayout.setRefreshing(false);
				break;
			case 2:
				ToastUtils.showToast(context, "请重新登录!");
				ToastUtils.openActivity(context, LoginActivity.class);
				// The login screen is opened first, then this one is closed.
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance returns a shared singleton, so this wipes its disk cache for
		// every screen that uses it, not just for this one's images.
		this.imageLoader.clearDiskCache();
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}

}
