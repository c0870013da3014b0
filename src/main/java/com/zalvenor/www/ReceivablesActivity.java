/*
 * Lets the user enter an amount and collect it by QR code, by scanning, or as a recorded cash
 * payment; the header button opens the collection history. The intent's tag sets the mode. With
 * "2", the order id and total arrive prefilled and are kept across resumes; otherwise the input is
 * cleared on each resume. The cash path asks for confirmation, then startPayment sends the
 * request. Its callback turns the server reply into messages for handler, which on success opens
 * ReceviDetailActivity (tag "3") or closes this screen.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class ReceivablesActivity extends Activity implements OnClickListener {

	private Context context;
	/**
	 * Parsed value of the input, refreshed on each click and compared with 1 before any payment
	 * path continues.
	 */
	private float amount;
	private RelativeLayout qrLayout, scanLayout, cashLayout;
	private EditText amountInput;
	private Button recordButton;
	private Dialog loadingDialog;

	/**
	 * orderId stays empty unless tag is "2". totalFee is overwritten with the trimmed input on
	 * every click, so it holds the amount the payment request sends.
	 */
	private String orderId = "", totalFee = "";
	/**
	 * Every message first dismisses the loading dialog. Messages other than what 1, such as the
	 * what 2 sent for result code 2 or a forwarded network status, only end the wait.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// what 1: the payment was recorded successfully
			if (msg.what == 1) {
				if (tag.equals("3")) {
					Bundle data=msg.getData();
					// res holds the reply's info string, which is itself parsed as JSON for state,
					// time and id.
					JSONObject jo=JSON.parseObject(data.getString("res").toString());
					// Passed as an empty order list; the detail screen adds scanned order numbers
					// to it.
					ArrayList<String> item=new ArrayList<String>();
					Intent intent=new Intent(context,ReceviDetailActivity.class);
					intent.putExtra("state", jo.getString("state"));
					intent.putExtra("total", StringUtils.formatDecimal(totalFee, 2));
					intent.putExtra("time", jo.getString("time"));
					intent.putExtra("orderlist", (Serializable)item);
					intent.putExtra("id", jo.getString("id"));
					startActivity(intent);
				}else {
					finish();
				}
			}
		}
	};

	/**
	 * Mode from the launching intent. It is compared with "2" and "3", and forwarded to the scan
	 * screen and to the payment request.
	 */
	private String tag = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receivables_layout);
		context = this;
		tag = getIntent().getStringExtra("tag");
		if (tag.equals("2")) {
			orderId = getIntent().getStringExtra("id");
			totalFee = getIntent().getStringExtra("total");
		}
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With tag "2", the prefilled order total stays on screen after returning from a payment
		// screen; in other modes the amount starts blank.
		if (!tag.equals("2")) {
			amountInput.setText("");
		}
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("收款");
		recordButton = (Button) findViewById(R.id.headbutton);
		recordButton.setText("收款记录");
		recordButton.setVisibility(View.VISIBLE);
		recordButton.setOnClickListener(this);

		amountInput = (EditText) findViewById(R.id.et_rece_fee);
		if (!totalFee.equals(""))
			amountInput.setText(totalFee);

		findViewById(R.id.rl_rece_qr).setOnClickListener(this);
		findViewById(R.id.rl_rece_scan).setOnClickListener(this);
		findViewById(R.id.rl_rece_cash).setOnClickListener(this);
	}

	/**
	 * The input is read before the switch, so every button, including back, refreshes totalFee and
	 * amount. If the input is empty, amount keeps its earlier value, which is why each payment
	 * case also checks for an empty totalFee. Example: "0.5" gives 0.5 and "abc" gives 0; both are
	 * below 1 and rejected.
	 */
	@Override
	public void onClick(final View v) {
		totalFee = amountInput.getText().toString().trim();
		if (!TextUtils.isEmpty(totalFee)) {
			try {
				amount = Float.parseFloat(totalFee);
			} catch (NumberFormatException e) {
				amount = 0;
			}
		}
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			ToastUtils.openActivity(context, CollectionListActivity.class);
			break;
		case R.id.rl_rece_qr:
			if (totalFee.equals("") || amount < 1) {
				ToastUtils.showToast(context, "请填写有效金额");
				return;
			}
			Intent intent1 = new Intent(context, QrReceivaActivity.class);
			// The QR screen gets an int 0 here, while the scan screen gets the string tag.
			intent1.putExtra("tag", 0);
			intent1.putExtra("id", orderId);
			intent1.putExtra("total", totalFee);
			startActivity(intent1);
			break;
		case R.id.rl_rece_scan:
			if (totalFee.equals("") || amount < 1) {
				ToastUtils.showToast(context, "请填写有效金额");
				return;
			}
			Intent intent2 = new Intent(context, ReceviScanActivity.class);
			intent2.putExtra("tag", tag);
			intent2.putExtra("id", orderId);
			intent2.putExtra("total", totalFee);
			startActivity(intent2);
			break;
		case R.id.rl_rece_cash:
			if (totalFee.equals("") || amount < 1) {
				ToastUtils.showToast(context, "请填写有效金额");
				return;
			}

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.diag,
					null);
			final AlertDialog dialog = new AlertDialog.Builder(context)
			.create();
			dialog.setIcon(null);
			dialog.setTitle(null);
			dialog.setView(layout, 0, 0, 0, 0);
			TextView dialogNotice = (TextView) layout
					.findViewById(R.id.diagnotice);
			Button submitButton = (Button) layout.findViewById(R.id.btn_submit);
			Button cancelButton = (Button) layout.findViewById(R.id.btn_cancel);
			
			submitButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The cash request is sent first; the loading dialog it opens stays up until
					// the reply reaches handler.
					startPayment("现金付款");
					dialog.dismiss();
				}
			});
			cancelButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialogNotice.setText("记录一笔"+StringUtils.formatDecimal(totalFee, 2)+"元的现金收款？");
			dialog.show();
			
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a loading dialog, reads the saved username and token, encodes the username and posts
	 * the payment for orderId and totalFee. The callback hands its results to handler or posts to
	 * it, so the UI work runs on the main thread.
	 */
	private void startPayment(String pay_type) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String orgNo = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		orgNo = StringUtils.encode(orgNo);
		ExpressApi.getInstance().requestPayment(orgNo, token, orderId, totalFee,
				pay_type,  tag, new HttpHelper.Callback() {

					@Override
					public void execute(int what, String expressMsg,
							List<Cookie> cookies) {
						// -1 means a response body arrived; other values are forwarded as-is
						if (what != -1) {
							handler.sendEmptyMessage(what);
							return;
						}
						System.out.println(expressMsg);
						JSONObject jsonObject = JSON.parseObject(expressMsg);
						int result_code = Integer.parseInt(jsonObject
								.getString("code"));
						final String info = jsonObject.getString("info");
						// A negative code is an error: the info text is shown as a toast and the
						// dialog is closed, but the screen stays open.
						if (result_code < 0) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									System.out.println(info);
									ToastUtils.showToast(context, info);
									if (loadingDialog != null)
										loadingDialog.dismiss();
								}
							});
						} else {

							Message msg = new Message();
							// Code 0 becomes what 1 carrying info, and code 2 becomes what 2; any
							// other non-negative code sends no message.
							if (result_code == 0) {
								msg.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else if (result_code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							}
						}
					}
				}, context);
	}
}
