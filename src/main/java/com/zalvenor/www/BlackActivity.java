/*
 * Manages the user's blacklist of numbers and its on/off switch. Credentials from the user_set
 * preferences are encoded once in onCreate. loadBlacklist runs on each onResume and after clearing
 * the search box, and it, addBlack and deleteEntry each show a loading dialog and call the server.
 * Their callbacks turn each reply into a message for one handler, which dismisses the dialog and
 * updates blackList. A full load also stores the numbers as two semicolon-joined strings per user,
 * split by type. Deleting takes two steps: message 100 opens a confirm popup, and its OK button
 * calls deleteEntry.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.BlackListAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

/**
 * 黑名单过滤功能设置
 */
public class BlackActivity extends Activity {

	private Context context;

	private Button backButton = null;
	private ImageButton clearButton;
	private TextView titleText = null;

	private EditText numberInput;

	/**
	 * Rows for BlackListAdapter, each a map with id, num, note and type keys.
	 */
	private ArrayList<HashMap<String, String>> blackList = new ArrayList<>();
	private ListView listView = null;
	private View emptyView = null;

	/**
	 * URL-encoded credentials set once in onCreate. deleteEntry reads and encodes its own copies.
	 */
	private String encodedUsername, encodedToken;
	/**
	 * Holds only the latest loading dialog. Each request replaces it, and the handler dismisses it
	 * on every message.
	 */
	private Dialog progressDialog;

	// 黑名单开关
	private ToggleButton blackSwitch;

	/**
	 * Numbers of type 1, joined with semicolons, rebuilt on each full load and saved to
	 * preferences.
	 */
	private String phoneBlacklist = "";
	/**
	 * Numbers of every other type, joined and saved the same way.
	 */
	private String orderBlacklist = "";

	private BlackListAdapter adapter;

	/**
	 * Row position and record id picked by message 100. The confirm popup and the delete reply use
	 * them later.
	 */
	private int deletePosition;
	private String selectedId = "";
	private View confirmView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black);
		context = this;
		// The preference helper is set up before the getString2 and putString2 calls below use it.
		PreferenceUtils.getInstance(this);
		SharedPreferences settings = getSharedPreferences("user_set", Context.MODE_PRIVATE);
		encodedUsername = StringUtils.encode(settings.getString("username", ""));
		encodedToken = StringUtils.encode(settings.getString("token", ""));

		backButton = (Button) findViewById(R.id.headimg);
		titleText = (TextView) findViewById(R.id.headtext);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		titleText.setText("黑名单过滤设置");

		clearButton = (ImageButton) findViewById(R.id.btn_clear);
		numberInput = (EditText) findViewById(R.id.et_num);

		listView = (ListView) findViewById(R.id.listview);

		blackSwitch = (ToggleButton) findViewById(R.id.sw_tip_black);
		// An empty stored value means off and any other value on. With nothing stored, the default
		// 1 turns the switch on.
		String blackflag = PreferenceUtils.getString2("black", "1");
		if (blackflag.equals("")) {
			blackSwitch.setChecked(false);
		} else {
			blackSwitch.setChecked(true);
		}
		blackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// 开启黑名单过滤
					PreferenceUtils.putString2("black", "1");

				} else {
					// 关闭黑名单过滤
					PreferenceUtils.putString2("black", "");
				}
			}
		});

		findViewById(R.id.ll_add_black).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// flag 0 is passed to BlackaddActivity. Anything changed there appears here
				// because onResume reloads the list on return.
				Intent intent = new Intent(BlackActivity.this, BlackaddActivity.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
			}
		});

		// The adapter also receives the handler. Message 100 below expects the record id in arg1
		// and the row position in arg2.
		adapter = new BlackListAdapter(this, blackList, handler);
		listView.setAdapter(adapter);

		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = numberInput.getText().toString().trim();
				// A blank or whitespace-only entry sends nothing.
				if (!TextUtils.isEmpty(num)) {
					addBlack(num);
				}

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String num = numberInput.getText().toString().trim();
				// Only a non-empty box is cleared and followed by a full reload, which restores
				// the rows that addBlack's query replaced.
				if (!TextUtils.isEmpty(num)) {
					numberInput.setText("");
					loadBlacklist();
				}

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadBlacklist();
	}

	private void loadBlacklist() {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();
		// Queries with an empty filter. Server code 0 becomes message 1 with the info array, and
		// code 2 becomes message 2. A callback code other than -1 is forwarded as is; for example,
		// -3 shows the timeout toast.
		ExpressApi.getInstance().queryBlacklist(encodedUsername, encodedToken, "", new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String response, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(response);
					JSONObject object = JSON.parseObject(response);
					final int rel = Integer.parseInt(object.getString("code"));
					final String info = object.getString("info");
					if (rel >= 0) {
						Message msg = new Message();
						if (rel == 0) {// 请求数据成功
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						} else if (rel == 2) {// 请求数据失败，重新登录
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}

					} else {
						// The dialog is dismissed directly because no handler message follows this
						// branch.
						progressDialog.dismiss();
						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(BlackActivity.this, info);
							}
						});

						return;

					}
				}
				// Reached for callback codes other than -1, and also for non-negative server codes
				// other than 0 and 2. Those server codes pass -1 here, which the handler treats as
				// finish with result 1.
				handler.sendEmptyMessage(code);

			}
		}, context);
	}

	/**
	 * Uses the same query call as loadBlacklist but passes the typed number. A code 0 reply
	 * becomes message 4, which refills the rows without touching the stored strings.
	 */
	private void addBlack(String num) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();
		ExpressApi.getInstance().queryBlacklist(encodedUsername, encodedToken, num, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String response, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(response);
					JSONObject object = JSON.parseObject(response);
					final int rel = Integer.parseInt(object.getString("code"));
					final String info = object.getString("info");
					if (rel >= 0) {
						Message msg = new Message();
						if (rel == 0) {// 请求数据成功
							msg.what = 4;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						} else if (rel == 2) {// 请求数据失败，重新登录
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}

					} else {
						progressDialog.dismiss();
						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(BlackActivity.this, info);
							}
						});

						return;

					}
				}
				handler.sendEmptyMessage(code);

			}
		}, context);
	}

	/**
	 * Runs on the main thread and dismisses the current dialog first, so every request path that
	 * ends in a message closes its own dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case -3:
				ToastUtils.showToastRes(BlackActivity.this, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showToastRes(BlackActivity.this, R.string.net_failed);
				break;
			case -1:
				// -1 arrives through the callbacks' fall-through for unexpected non-negative
				// server codes, and the screen closes with result 1.
				setResult(1);
				finish();
				break;
			case 1:
				blackList.clear();
				// 每次重新拼接，避免保留已删除或重复的号码
				phoneBlacklist = "";
				orderBlacklist = "";
				JSONArray array1 = JSON.parseArray(msg.getData().getString("res"));
				for (int i = 0; i < array1.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject o = JSON.parseObject(array1.get(i).toString());
					map.put("id", o.getString("id"));
					map.put("num", o.getString("num"));
					map.put("note", o.getString("note"));
					map.put("type", o.getString("type"));

					// Type 1 numbers join phoneBlacklist and all others join orderBlacklist. For
					// example, type 1 entries 111 and 222 give 111;222.
					if (o.getString("type").equals("1")) {
						if (phoneBlacklist.length() == 0) {
							phoneBlacklist = o.getString("num");
						} else {
							phoneBlacklist = phoneBlacklist + ";" + o.getString("num");
						}
					} else {
						if (orderBlacklist.length() == 0) {
							orderBlacklist = o.getString("num");
						} else {
							orderBlacklist = orderBlacklist + ";" + o.getString("num");
						}
					}

					blackList.add(map);

				}

				SharedPreferences mshare = getSharedPreferences("user_set", Context.MODE_PRIVATE);
				// Keys are prefixed by the encoded username, so each account keeps its own pair.
				// commit writes synchronously on the main thread.
				mshare.edit().putString(encodedUsername + "phoneblackstring", phoneBlacklist).commit();
				mshare.edit().putString(encodedUsername + "orderblackstring", orderBlacklist).commit();

				adapter.notifyDataSetChanged();
				break;
			case 2:
				ToastUtils.showToast(BlackActivity.this, "请重新登录!");
				ToastUtils.startActivity(BlackActivity.this, LoginActivity.class);
				finish();
				break;
			case 3:
				// The confirmed row is removed locally without a reload, so the stored strings
				// keep the number until the next full load.
				blackList.remove(deletePosition);
				adapter.notifyDataSetChanged();
				break;
			case 4:
				// Replaces the rows with the query result only. The joined fields and stored
				// strings keep their last full-load values.
				blackList.clear();
				JSONArray array = JSON.parseArray(msg.getData().getString("res"));
				for (int i = 0; i < array.size(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject o = JSON.parseObject(array.get(i).toString());
					map.put("id", o.getString("id"));
					map.put("num", o.getString("num"));
					map.put("note", o.getString("note"));
					map.put("type", o.getString("type"));

					blackList.add(map);

				}
				adapter.notifyDataSetChanged();
				break;
			case 100:
				// The id arrives as an int in arg1 and is turned into text for deleteEntry.
				selectedId = msg.arg1 + "";
				deletePosition = msg.arg2;
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				// A fresh popup view is inflated each time, and showDeleteConfirm then wires its
				// buttons.
				confirmView = layoutInflater.inflate(R.layout.sms_del_conf_window, null);
				PopupUtils.showPopup(BlackActivity.this, confirmView);
				showDeleteConfirm();
				break;
			}
		}
	};

	
	/**
	 * Hides the cb_set_price option. Cancel only closes the popup, while OK closes it and deletes
	 * the entry chosen by message 100.
	 */
	private void showDeleteConfirm() {
		confirmView.findViewById(R.id.cb_set_price).setVisibility(View.GONE);
		confirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(confirmView);
			}
		});
		confirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(confirmView);
				deleteEntry();
			}
		});
	}
	
	/**
	 * 删除一条记录
	 */
	public void deleteEntry() {
		// Credentials are read and encoded here rather than taken from the fields. A code 0 reply
		// becomes message 3, which removes deletePosition from the rows.
		SharedPreferences settings = getSharedPreferences("user_set", Context.MODE_PRIVATE);
		String username = settings.getString("username", "");
		String token = settings.getString("token", "");
		String encodedUsername = StringUtils.encode(username);
		String encodedToken = StringUtils.encode(token);
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();
		ExpressApi.getInstance().deleteBlacklist(encodedUsername, encodedToken, selectedId, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String response, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(response);
					JSONObject object = JSON.parseObject(response);
					final int rel = Integer.parseInt(object.getString("code"));
					final String info = object.getString("info");
					if (rel >= 0) {
						Message msg = new Message();
						if (rel == 0) {// 请求数据成功
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", info);
							msg.setData(bundle);
							handler.sendMessage(msg);
							return;
						} else if (rel == 2) {// 请求数据失败，重新登录
							msg.what = 2;
							handler.sendMessage(msg);
							return;
						}

					} else {
						progressDialog.dismiss();
						handler.post(new Runnable() {

							@Override
							public void run() {
								ToastUtils.showToast(BlackActivity.this, info);
							}
						});

						return;

					}
				}
				handler.sendEmptyMessage(code);

			}
		}, context);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press finishes at once and is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
