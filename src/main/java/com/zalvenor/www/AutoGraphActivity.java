/*
 * Fetches the user's signature texts from the server into a grid and returns the tapped one to the
 * caller. requestSignatures sends the stored credentials and routes the reply to handler. handler
 * either fills the grid or closes the screen with a toast or a result. A tap puts the text in the
 * "res" extra and finishes with result code 10.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ApiCallback;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class AutoGraphActivity extends BaseAct implements AdapterView.OnItemClickListener {
	private GridView gridView;
	/**
	 * Default single entry used until the server list arrives; onItemClick reads whatever array
	 * the adapter currently shows.
	 */
	private String[] signatures = { "【快递哥】" };
	private SignatureAdapter adapter;
	private Dialog dialog = null;
	/**
	 * Message codes: -1 returns result 1 and closes; -3 and -2 show timeout or network failure and
	 * close; 0 fills the grid from the JSON array in the "result" extra; 2 sends the user to
	 * login. Every message first closes the loading dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null)
				dialog.dismiss();
			switch (msg.what) {
			case -1:
				setResult(1);
				finish();
				break;
			case -3:
				ToastUtils.showTextRes(AutoGraphActivity.this, R.string.net_timeout);
				finish();
				break;
			case -2:
				ToastUtils.showTextRes(AutoGraphActivity.this, R.string.net_failed);
				finish();
				break;
			case 0:
				// Each array element must be a string, or the cast throws.
				JSONArray array = JSONArray.parseArray(msg.getData().getString("result"));
				signatures = new String[array.size()];
				for (int i = 0; i < array.size(); i++) {
					signatures[i] = (String) array.get(i);
				}
				// A new adapter replaces the old one so the grid and signatures stay in step.
				adapter = new SignatureAdapter(AutoGraphActivity.this, signatures);
				gridView.setAdapter(adapter);
				break;
			case 2:
				ToastUtils.showText(AutoGraphActivity.this, "请重新登录!");
				ToastUtils.openActivity(AutoGraphActivity.this, LoginActivity.class);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auto_graph_activity);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("选择签名");
		gridView = (GridView) findViewById(R.id.gv_autoo);
		requestSignatures();
		gridView.setOnItemClickListener(this);
	}

	private void requestSignatures() {
		dialog = ExpressApi.createLoadingDialog(AutoGraphActivity.this, "正在提交,请稍后...");
		dialog.show();
		String userName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		userName = StringUtils.encode(userName);
		ExpressApi.getInstance().getSignatures(userName, token, new ApiCallback.Callback() {
			@Override
			public void execute(int status, String result, List<Cookie> headers) {
				if (status == -1) {
					System.out.println(result);
					JSONObject obj = JSON.parseObject(result);
					// return_code must be numeric text. Below zero the info is shown; 0 passes the
					// info, a JSON array, as message 0; 2 asks for login; any other code sends
					// status, here -1, so the screen closes with result 1.
					int res2 = Integer.parseInt(obj.getString("return_code"));
					final String info = obj.getString("return_info");
					if (res2 < 0) {
						// Posted so that closing the dialog and showing the toast run on handler's
						// thread.
						handler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								System.out.println(info);
								ToastUtils.showText(AutoGraphActivity.this, info);
							}
						});
					} else {
						Message msg = new Message();
						dialog.dismiss();
						if (res2 == 0) {
							msg.what = 0;
							Bundle data = new Bundle();
							data.putString("result", info);
							msg.setData(data);
							handler.sendMessage(msg);
						} else if (res2 == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				} else {
					handler.sendEmptyMessage(status);
				}
			}
		}, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("res", signatures[position]);
		setResult(10, intent);
		finish();
	}

	private class SignatureAdapter extends BaseAdapter {
		private Context context;
		private String[] items;

		public SignatureAdapter(AutoGraphActivity autoGraphActivity, String[] items) {
			this.context = autoGraphActivity;
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView and its tagged holder when one is given, so findViewById runs
			// only once per row view.
			ItemHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.auto_graph_item, null);
				holder = new ItemHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.label.setText(items[position]);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		class ItemHolder {
			protected TextView label;
		}
	}
}
