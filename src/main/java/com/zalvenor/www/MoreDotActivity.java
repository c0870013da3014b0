/*
 * Loads the shop's points from the server, lists them, and deletes one after a confirm dialog.
 * Both the load and the delete go through request, whose network callback passes the outcome to
 * the handler. The handler refills the two parallel lists, buildings and rows, and notifies the
 * adapter. After a delete it loads again, so the list always mirrors the server. Each request
 * shows a progress dialog, and the handler closes it whatever message arrives.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * All pickup/delivery points of the shop set on the map (MapActivity's "more"), one row per
 * building. Tapping a row offers to delete that point.
 */
public class MoreDotActivity extends BaseAct {
	/**
	 * Replaced by each request and dismissed by the handler or the error runnable, so only the
	 * latest dialog is held.
	 */
	private Dialog progressDialog;
	private ListView dotList;
	private ArrayAdapter<String> dotAdapter;
	/**
	 * Kept index-aligned with rows, so list position i names the building that a delete of that
	 * row sends.
	 */
	private List<String> buildings = new ArrayList<String>();
	/**
	 * The adapter's own backing list, cleared and refilled in place so the adapter keeps seeing
	 * the same list object.
	 */
	private List<String> rows = new ArrayList<String>();

	/** what 0: the point list JSON in "res"; 1: a point was deleted. Other codes only close the dialog. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 0:
					// The points come from the reply's info string, a JSON array of objects with
					// building and addr fields.
					JSONArray array = JSON.parseArray(msg.getData().getString("res"));
					buildings.clear();
					rows.clear();
					for (int i = 0; i < array.size(); i++) {
						JSONObject point = array.getJSONObject(i);
						buildings.add(point.getString("building"));
						rows.add(point.getString("building") + "\n" + point.getString("addr"));
					}
					((TextView) findViewById(R.id.headtext)).setText("已设取派点：" + rows.size() + "个");
					// The adapter already holds rows, so it only has to be told that the contents
					// changed.
					dotAdapter.notifyDataSetChanged();
					break;
				case 1:
					// After a delete the whole list is fetched again instead of the row being
					// removed locally.
					loadPoints();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dot_activity);
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("已设取派点");
		dotList = (ListView) findViewById(R.id.more_dot_list);
		dotAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		dotList.setAdapter(dotAdapter);
		dotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(MoreDotActivity.this)
						.setMessage("删除取派点 " + buildings.get(position) + "？")
						.setNegativeButton("取消", null)
						.setPositiveButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The delete call is keyed by the building name, not by an id.
								deletePoint(buildings.get(position));
							}
						}).show();
			}
		});
		loadPoints();
	}

	private void loadPoints() {
		request(0, null);
	}

	private void deletePoint(String building) {
		request(1, building);
	}

	/** Both calls answer alike: code 0 sends message what with "res", a negative code shows "info". */
	private void request(final int what, String building) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();
		String username = StringUtils.encode(PreferenceUtils.getString2("username", ""));
		String token = PreferenceUtils.getString2("token", "");
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String body, List<Cookie> cookies) {
				// Any transport code other than -1 skips body parsing and goes straight to the
				// handler as the message code.
				if (code != -1) {
					handler.sendEmptyMessage(code);
					return;
				}
				JSONObject obj = JSON.parseObject(body);
				int appCode = Integer.parseInt(obj.getString("code"));
				final String info = obj.getString("info");
				// A negative app code closes the dialog and shows the server's info text, run on
				// the main thread via post.
				if (appCode < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.showToast(MoreDotActivity.this, info);
						}
					});
				} else if (appCode == 0) {
					Message msg = handler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putString("res", info);
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					// Positive app codes become message 2, which the handler only uses to close
					// the dialog.
					handler.sendEmptyMessage(2);
				}
			}
		};
		// what picks the endpoint and is also the message code on success, so 0 refreshes the list
		// and 1 triggers a reload.
		if (what == 0) {
			ExpressApi.getInstance().getPoints(username, token, callback, this);
		} else {
			ExpressApi.getInstance().deleteShopRange(username, token, building, callback, this);
		}
	}
}
