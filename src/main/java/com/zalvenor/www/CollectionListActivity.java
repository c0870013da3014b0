/*
 * Shows a paged list of collection records loaded from ExpressApi.getSendList. A successful
 * response reaches the handler as a JSON "info" string holding a total "count" and a "data" array
 * of day groups. Each group's "detail" entries are flattened into DetailBean rows. The page field
 * decides whether a response replaces the list (page 1, set by pull-to-refresh) or is appended
 * (later pages, set by load-more). Tapping a row opens ReceviDetailActivity with that row's
 * fields, and the header button opens CountActivity.
 */
package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zalvenor.www.adapter.DetailAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.CollBean;
import com.zalvenor.www.bean.DetailBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns.Callback;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CollectionListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullListView.ListViewListener {

	private Context context;
	private TextView countView;
	private PullListView listView;
	private Button statsButton;
	private DetailAdapter adapter;
	/**
	 * Backing list shared with the adapter; the handler changes it in place so
	 * notifyDataSetChanged can show appended rows.
	 */
	private List<DetailBean> details = new ArrayList<DetailBean>();
	private Dialog progressDialog;
	/**
	 * Current 1-based page, which the handler reads to choose between replacing and appending.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_list_activity);
		context = this;
		initViews();
		loadPage(page);
	}

	/**
	 * The parameter shadows the field, and the handler reads the field, so callers set page before
	 * calling this.
	 */
	private void loadPage(final int page) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String u = StringUtils.encode(username);
		ExpressApi.getInstance().getSendList(u, token, page,
				new Callback() {

					@Override
					public void execute(int responseCode, String josnString,
							List<Cookie> cookies) {
						// -1 means a response body was received
						if (responseCode == -1) {
							System.out.println(josnString);
							com.alibaba.fastjson.JSONObject object = JSON
									.parseObject(josnString);
							int code = Integer.parseInt(object
									.getString("code"));
							// Declared final so the posted Runnable can read it.
							final String info = object.getString("info");
							// Negative codes show "info" and go on as their code, 0 delivers the page,
							// and 2 sends what 2. Other positive codes send no message.
							if (code < 0) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										System.out.println(info);
										ToastUtils
												.showToast(context, info);
										if (progressDialog != null) {
											progressDialog.dismiss();
										}
									}
								});
								// The negative code also reaches the handler, where the default
								// branch ends the refresh or load-more.
								handler.sendEmptyMessage(code);
								return;
							}
							Message message = new Message();
							if (code == 0) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
								return;
							}
							if (code == 2) {
								// what 2 matches no special case, so the default branch stops the
								// refresh or load-more.
								message.what = 2;
								handler.sendMessage(message);
							}
							return;
						}
						// A response without a body is forwarded as its raw code. The handler
						// dismisses the dialog and ends the refresh or load-more for it.
						handler.sendEmptyMessage(responseCode);
					}
				}, context);
	}

	/**
	 * Copies one record's server fields into a DetailBean; logistic_code stays a JSONArray until a
	 * tap turns it into strings.
	 */
	private DetailBean parseDetail(com.alibaba.fastjson.JSONObject object) {
		DetailBean detail = new DetailBean();
		detail.setTime(object.getString("add_time"));
		detail.setCost(object.getString("fee"));
		detail.setLogistic_code(object.getJSONArray("logistic_code"));
		detail.setPay_state(object.getString("pay_type"));
		detail.setSend_time(object.getString("date_time"));
		detail.setId(object.getString("id"));
		return detail;
	}

	/**
	 * The "detail" value is read as a string and parsed into a JSONArray for flattening.
	 */
	private CollBean parseCollBean(com.alibaba.fastjson.JSONObject object) {
		CollBean collection = new CollBean();
		collection.setTime(object.getString("day"));
		JSONArray details = JSON.parseArray(object.getString("detail"));
		collection.setDetail(details);
		return collection;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message first dismisses the loading dialog, whatever the outcome.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String res = msg.getData().getString("res");
				com.alibaba.fastjson.JSONObject object = JSON.parseObject(res);
				countView.setText(object.getString("count"));
				JSONArray array = JSONArray.parseArray(object.getString("data"));
				// A missing "data" array clears the list on page 1, and on any page marks that no
				// more data exists.
				if (array != null) {
					List<DetailBean> details = new ArrayList<DetailBean>();
					for (int i = 0; i < array.size(); i++) {
						CollBean bean = parseCollBean(array.getJSONObject(i));
						JSONArray array2 = bean.getDetail();
						for (int j = 0; j < array2.size(); j++) {
							details.add(parseDetail(array2.getJSONObject(j)));
						}
					}
					// Page 1 replaces the contents and installs a fresh adapter; e.g. page 3
					// returning no rows appends nothing and sets no-more-data.
					if (CollectionListActivity.this.page == 1) {
						CollectionListActivity.this.details.clear();
						CollectionListActivity.this.details.addAll(details);
						adapter = new DetailAdapter(context, CollectionListActivity.this.details);
						listView.setAdapter(adapter);
						listView.stopRefresh();
						listView.setFirstPageLoaded(true);
					} else {
						CollectionListActivity.this.details.addAll(details);
						adapter.notifyDataSetChanged();
						// Tests the newly parsed page (the local list), not the whole list.
						listView.setNoMoreData(details.size() == 0);
						listView.setFirstPageLoaded(false);
					}
				} else {
					if (CollectionListActivity.this.page == 1) {
						CollectionListActivity.this.details.clear();
						adapter.notifyDataSetChanged();
						listView.stopRefresh();
					}
					listView.setNoMoreData(true);
					listView.setFirstPageLoaded(false);
				}
				break;
			default:
				// Covers raw response codes, negative server codes and code 2.
				if (CollectionListActivity.this.page == 1) {
					listView.stopRefresh();
				} else {
					listView.stopLoadMore(false);
				}
				break;
			}
		};
	};

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("收款记录");
		statsButton = (Button) findViewById(R.id.headbutton);
		statsButton.setText("统计");
		statsButton.setVisibility(View.VISIBLE);
		statsButton.setOnClickListener(this);
		countView = (TextView) findViewById(R.id.tv_result);
		listView = (PullListView) findViewById(R.id.content_view);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setListViewListener(this);
		// Installs an adapter over the empty list so the handler has one to notify before any load
		// completes.
		adapter = new DetailAdapter(context, details);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			ToastUtils.startActivity(context, CountActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		List<String> orderlist = new ArrayList<String>();
		// Row positions are one ahead of the list index, so position 1 reads details.get(0).
		if (details.get(pos - 1).getLogistic_code().size() > 0) {
			for (int i = 0; i < details.get(pos - 1).getLogistic_code().size(); i++) {
				orderlist.add(details.get(pos - 1).getLogistic_code().get(i)
						.toString());
			}
		}
		Intent intent = new Intent(context, ReceviDetailActivity.class);
		intent.putExtra("id", details.get(pos - 1).getId());
		// The list is an ArrayList, which is Serializable, so it can be passed as an intent extra.
		intent.putExtra("orderlist", (Serializable) orderlist);
		intent.putExtra("state", details.get(pos - 1).getPay_state());
		intent.putExtra("total", details.get(pos - 1).getCost());
		intent.putExtra("time", details.get(pos - 1).getTime());
		startActivity(intent);
	}

	@Override
	public void onRefresh() {// 下拉刷新
		// Resetting to 1 makes the handler replace the list instead of appending.
		page = 1;
		loadPage(page);
	}

	@Override
	public void onLoadMore() {// 上拉刷新
		// Incremented before the request, so the handler sees a page above 1 and appends the rows.
		page++;
		loadPage(page);
	}

}
