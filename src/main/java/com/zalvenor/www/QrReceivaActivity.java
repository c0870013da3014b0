/*
 * Shows two payment QR codes for an order and waits until the order is paid. onCreate reads the
 * mode from the "tag" extra, along with the order id and total, then initViews sets up the screen
 * and requestBillNum asks the server for the codes. Every network callback becomes a message for
 * the shared handler, which updates the views. A successful QR reply stores the bill number and
 * starts a timer that polls the payment status every two seconds. A paid reply stops the timer and
 * opens a detail screen, and onDestroy also stops the timer.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Cookie;

public class QrReceivaActivity extends Activity implements View.OnClickListener {

	private ImageView zfbQrView, wxQrView;

	private TextView zfbFeeView, wxFeeView, notesView, notesGiftView;

	/**
	 * orderId and total are overwritten in onCreate from the intent extras; billNum is set once
	 * the QR reply arrives.
	 */
	private String orderId = "", total = "", billNum = "";

	private Context context;

	private Dialog loadingDialog;
	private String username;
	private String token;
	private Timer timer;
	private TimerTask pollTask;
	/**
	 * Set in onDestroy, so a QR reply that arrives after the screen is gone does not start
	 * polling.
	 */
	private boolean destroyed;

	/**
	 * Creates at most one timer, because a call while timer is non-null does nothing. The task
	 * first runs 2000 ms after scheduling and then every 2000 ms on the timer's own thread, so
	 * queryPayStatus is called off the UI thread.
	 */
	private void startPolling(final String billNum) {
		if (timer == null) {
			timer = new Timer();
			pollTask = new TimerTask() {

				private int attempt = 1;

				@Override
				public void run() {
					queryPayStatus(billNum);
					attempt++;
					Log.e("轮询请求第 ", attempt + " 次  id--" + QrReceivaActivity.this.orderId);
				}
			};
			timer.schedule(pollTask, 2000, 2000);
		}
	}

	/**
	 * Results reach the UI only through handler. For tag -1 (a server reply), code 0 becomes
	 * message 3 carrying the info text and code 2 becomes message 2. A negative code is only
	 * printed, and any other positive code sends nothing. Any other tag is forwarded as the
	 * message id, so -2 and -3 close the screen.
	 */
	private void queryPayStatus(String billNum) {

		ExpressApi.getInstance().printWaybillOrderStatus(username, token, billNum, new OkHttpDns.Callback() {

			@Override
			public void execute(int tag, String res, List<Cookie> cookies) {
				if (tag == -1) {
					System.out.println(res);
					JSONObject json_res = JSON.parseObject(res);
					// code arrives as a string, so a missing or non-numeric value makes parseInt
					// throw inside the callback.
					final int code_result = Integer.parseInt(json_res.getString("code"));
					final String info_result = json_res.getString("info");
					Log.e("---------", code_result + "----" + info_result);
					if (code_result < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info_result);
							}
						});
					} else {
						Message msg = new Message();
						if (code_result == 0) {
							msg.what = 3;
							Bundle data = new Bundle();
							data.putString("res", info_result);
							msg.setData(data);
							handler.sendMessage(msg);
						} else if (code_result == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_receiva_activity);
		context = this;
		// In mode 0, the screen shows the credited amounts and opens ReceviDetailActivity on
		// payment. In mode 1, it returns to OrderDetailsActivity on payment, on the header image
		// and on back.
		mode = getIntent().getIntExtra("tag", 0);
		// getExtras() is dereferenced directly, so the activity must be started with extras
		// holding id and total.
		orderId = getIntent().getExtras().getString("id");
		total = getIntent().getExtras().getString("total");

		username = PreferenceUtils.getString2("username", "");
		token = PreferenceUtils.getString2("token", "");
		username = StringUtils.normalizeName(username);

		initViews();
	}

	private Button headButton1;

	private void initViews() {

		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("二维码收款");
		headButton1 = ((Button) findViewById(R.id.headbutton));
		headButton1.setVisibility(View.VISIBLE);
		headButton1.setOnClickListener(this);
		TextView tv_tip_1 = (TextView) findViewById(R.id.tv_tip_1);
		SpannableStringBuilder ssb = new SpannableStringBuilder(tv_tip_1.getText().toString());
		ForegroundColorSpan fbcs = new ForegroundColorSpan(Color.BLUE);
		// Colours characters 3 to 7 of the tip (end index 8 is exclusive). The text must have at
		// least 8 characters or setSpan throws; the green span below needs at least 5.
		ssb.setSpan(fbcs, 3, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_tip_1.setText(ssb);

		TextView tv_tip_2 = (TextView) findViewById(R.id.tv_tip_2);
		SpannableStringBuilder ssb_2 = new SpannableStringBuilder(tv_tip_2.getText().toString());
		ForegroundColorSpan fbcs_2 = new ForegroundColorSpan(Color.GREEN);
		ssb_2.setSpan(fbcs_2, 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_tip_2.setText(ssb_2);

		zfbQrView = (ImageView) findViewById(R.id.iv_zfb);
		wxQrView = (ImageView) findViewById(R.id.iv_wx);

		zfbFeeView = (TextView) findViewById(R.id.tv_zfb_fee);
		wxFeeView = (TextView) findViewById(R.id.tv_wx_fee);
		notesView = (TextView) findViewById(R.id.tv_notes);
		notesGiftView = (TextView) findViewById(R.id.tv_notes_1);
		requestBillNum();
	}

	private void requestBillNum() {
		loadingDialog = ExpressApi.createLoadingDialog(QrReceivaActivity.this, "正在请求，请稍后...");
		loadingDialog.show();
		// These locals shadow the fields and hold the same values onCreate already read.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.normalizeName(username);
		ExpressApi.getInstance().requestPayQrCodes(username, token, orderId, total, "2", new OkHttpDns.Callback() {

			@Override
			public void execute(int tag, String res, List<Cookie> cookies) {
				if (tag == -1) {
					System.out.println(res);
					JSONObject json_res = JSON.parseObject(res);
					final int code_result = Integer.parseInt(json_res.getString("code"));
					final String info_result = json_res.getString("info");
					// A negative code closes the screen after a toast. finish sits inside the null
					// check, which holds because the dialog is created just above.
					if (code_result < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info_result);
								ToastUtils.show(QrReceivaActivity.this.context, info_result);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
									QrReceivaActivity.this.finish();
								}
							}
						});
					} else {
						Message msg = new Message();
						// This uses the same mapping as queryPayStatus, except that a QR reply
						// becomes message 1.
						if (code_result == 0) {
							msg.what = 1;
							Bundle data = new Bundle();
							data.putString("res", info_result);
							msg.setData(data);
							handler.sendMessage(msg);
						} else if (code_result == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(tag);
				}
			}
		}, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			if (mode == 1) {
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				intent.putExtra("iscreat", 0);
				intent.putExtra("id", orderId);

				startActivity(intent);
			}
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * Created during field initialisation, so messages run on the thread that constructed the
	 * activity. Each message first dismisses the loading dialog, so message 2, which has no case,
	 * does only that.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case -3: {
				ToastUtils.show(QrReceivaActivity.this.context, "网络请求超时！请重试");
				finish();
				break;
			}
			case -2: {
				ToastUtils.show(QrReceivaActivity.this.context, "网络请求失败！请重试");
				finish();
				break;
			}
			case 1: {// 获取二维码成功
				String recv = msg.getData().getString("res");
				JSONObject json_res = JSON.parseObject(recv);
				// If encoding fails, createQrBitmap returns null, which leaves the ImageView
				// empty.
				Bitmap zfbQr = createQrBitmap(json_res.getString("aliImg"), zfbQrView.getWidth());
				Bitmap wxQr = createQrBitmap(json_res.getString("wxImg"), zfbQrView.getWidth());
				zfbQrView.setImageBitmap(zfbQr);
				wxQrView.setImageBitmap(wxQr);
				notesView.setText(json_res.getString("note"));
				notesGiftView.setText(json_res.getString("notegift"));

				if (mode == 0) {
					// Example: total "10" and alifee "9.94" display as "¥ 10(实际到账:9.94)".
					zfbFeeView.setText("¥ " + total + "(实际到账:" + json_res.getString("alifee") + ")");
					wxFeeView.setText("¥ " + total + "(实际到账:" + json_res.getString("wxfee") + ")");
				} else {
					zfbFeeView.setText("¥ " + total);
					wxFeeView.setText("¥ " + total);
				}

				billNum = json_res.getString("billnum");
				// Without this check, a reply handled after onDestroy would start a timer polling
				// for a closed screen.
				if (!destroyed) {
					startPolling(billNum);
				}
				break;
			}
			case 3: {// 支付成功

				// The timer is stopped before navigating, so no further status requests go out for
				// this bill.
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}

				String recv = msg.getData().getString("res");
				JSONObject json_res = JSON.parseObject(recv);
				// infolist stays empty; it is passed only as the Serializable "orderlist" extra.
				ArrayList infolist = new ArrayList<>();
				if (mode == 0) {
					Intent intent = new Intent(context, ReceviDetailActivity.class);
					intent.putExtra("state", json_res.getString("state"));
					intent.putExtra("total", total);
					intent.putExtra("time", json_res.getString("time"));
					intent.putExtra("orderlist", (Serializable) infolist);
					intent.putExtra("id", json_res.getString("id"));
					startActivity(intent);

					MainActivity.isVisible = true;
				} else {
					Intent intent = new Intent(context, OrderDetailsActivity.class);
					intent.putExtra("iscreat", 0);
					intent.putExtra("id", orderId);
					startActivity(intent);
				}
				QrReceivaActivity.this.finish();
				break;
			}
			default:
				break;
			}
		}
	};
	private int mode = 0;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// destroyed is set before the timer is cancelled, so a QR reply handled later cannot start
		// a new timer.
		destroyed = true;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}

	}

	/**
	 * Returns null when BarcodeUtils.createQrCode throws either checked exception.
	 */
	private Bitmap createQrBitmap(String url, int widthAndHeight) {
		try {
			Bitmap bitmap = BarcodeUtils.createQrCode(url, widthAndHeight);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In mode 1, back opens the order detail screen and finishes this one, and super.onKeyDown
		// still runs afterwards. In mode 0, the default handling takes back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode == 1) {
				Intent intent = new Intent(context, OrderDetailsActivity.class);
				intent.putExtra("iscreat", 0);
				intent.putExtra("id", orderId);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
