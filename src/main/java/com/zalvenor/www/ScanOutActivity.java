/*
 * Sends one out-stock request per typed number, or per parcel id after the user picks among
 * duplicates. submit posts the request, and its callback turns the reply into handler messages.
 * Message 0 clears the input after success. Message 3 builds a choice dialog whose pick calls
 * submit again with an empty number and the parcel id. The camera button only opens the scanning
 * screen with out-stock extras and sends nothing itself.
 */
package com.zalvenor.www;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;

import okhttp3.Cookie;

/**
 * Direct out-stock (pick-up): a waybill number, pickup code or phone is typed and checked out with
 * the same "getout" request as the scanning screen, which the camera button opens. When the number
 * matches several parcels the server answers code 3 with them, and the chosen one goes out by id.
 */
public class ScanOutActivity extends BaseAct implements View.OnClickListener {
	/**
	 * Replaced on each submit and closed by the handler or the error runnable.
	 */
	private Dialog progressDialog;
	private EditText numberInput;

	/** what 0: checked out; 3: "res" holds the parcels to choose from. Others close the dialog. */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 0:
					ToastUtils.show(ScanOutActivity.this, "出库成功");
					numberInput.setText("");
					break;
				case 3:
					// The candidates come from the reply's info string, a JSON array whose objects
					// carry id, num, grid and mobile.
					final JSONArray parcels = JSON.parseArray(msg.getData().getString("res"));
					String[] rows = new String[parcels.size()];
					for (int i = 0; i < rows.length; i++) {
						JSONObject parcel = parcels.getJSONObject(i);
						// Each row shows number, shelf and phone, and the dialog's index which
						// maps directly to the same array index.
						rows[i] = parcel.getString("num") + "  " + parcel.getString("grid") + "  " + parcel.getString("mobile");
					}
					new AlertDialog.Builder(ScanOutActivity.this).setTitle("此单号对应多个包裹，请选择")
							.setItems(rows, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// This is the second round: the number is sent empty and the
									// chosen id alone identifies the parcel.
									submit("", parcels.getJSONObject(which).getString("id"));
								}
							}).setNegativeButton("取消", null).show();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_out_activity);
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("直接出库");
		numberInput = (EditText) findViewById(R.id.scan_out_input);
		findViewById(R.id.scan_out_submit).setOnClickListener(this);
		findViewById(R.id.scan_out_camera).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.headimg) {
			finish();
		} else if (id == R.id.scan_out_submit) {
			// Trimmed, so input of only spaces counts as empty.
			String text = numberInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				ToastUtils.show(this, "请输入单号、取件码或手机号！");
			} else {
				submit(text, "");
			}
		} else if (id == R.id.scan_out_camera) {
			Intent intent = new Intent(this, ScanOrderActivity.class);
			// These extras set the scanning screen's mode; stype matches the request type that
			// submit sends.
			intent.putExtra("tag", "2");
			intent.putExtra("type", 2);
			intent.putExtra("title", "扫码出库");
			intent.putExtra("stype", "getout");
			startActivity(intent);
		}
	}

	private void submit(String text, String orderId) {
		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();
		String username = StringUtils.normalize(PreferenceUtils.getString2("username", ""));
		String token = PreferenceUtils.getString2("token", "");
		ExpressApi.getInstance().getOut(username, token, text, "getout", orderId, "", new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String body, List<Cookie> cookies) {
				// Transport codes other than -1 skip parsing and reach the handler directly as the
				// message code.
				if (code != -1) {
					handler.sendEmptyMessage(code);
					return;
				}
				JSONObject obj = JSON.parseObject(body);
				int flag = Integer.parseInt(obj.getString("code"));
				final String info = obj.getString("info");
				// A negative code closes the dialog and shows the server's info on the main
				// thread.
				if (flag < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							ToastUtils.show(ScanOutActivity.this, info);
						}
					});
				} else if (flag == 0 || flag == 3) {
					Message msg = handler.obtainMessage(flag);
					Bundle data = new Bundle();
					data.putString("res", info);
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					// Any other positive code becomes message 2, which only closes the dialog.
					handler.sendEmptyMessage(2);
				}
			}
		}, this);
	}
}
