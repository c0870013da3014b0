/*
 * Binds an account to a chosen courier company after a verification code is requested and entered.
 * Intent extras seed the account name, real name and shipper. ChoiceCompanyActivity can replace
 * the shipper through request 20. requestCode and bindAccount call ExpressApi and forward outcomes
 * to the shared handler, which shows toasts and, on a successful bind, finishes with result code
 * 10 and a "skid" extra. Both requests reuse the progressDialog field, and each code button starts
 * its own 60-second countdown that blocks repeat taps.
 */
package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;


public class CollectionBindAct extends BaseAct implements View.OnClickListener {

	private Context context;
	private ClearEditText codeInput, nameInput;
	private TextView shipperView, findCodeView, voiceCodeView;
	private Dialog progressDialog;
	private Handler handler;
	/**
	 * Started by the text-code button; while running it keeps findCodeView unclickable and shows
	 * the seconds left.
	 */
	private FindCodeCountDownTimer findCodeTimer;
	/**
	 * Counterpart of findCodeTimer for the voice button, with the same 60-second setup.
	 */
	private VoiceCountDownTimer voiceCodeTimer;

	private String accountName = "";
	private String shipperCode = "";
	private String shipperName = "";
	private String realName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_bind_activity);
		context = this;
		// getStringExtra returns null for a missing extra, so these fields may hold null instead
		// of their empty-string defaults.
		accountName = getIntent().getStringExtra("name");
		realName = getIntent().getStringExtra("realname");
		shipperCode = getIntent().getStringExtra("shipper_code");
		shipperName = getIntent().getStringExtra("shipper_name");
		// Runs after the extras are read because it writes accountName, realName and shipperName
		// into the views.
		initViews();
	}

	@SuppressLint("HandlerLeak")
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("账号绑定");
		((TextView) findViewById(R.id.tv_name)).setText(accountName);
		codeInput = (ClearEditText) findViewById(R.id.et_yzm);
		nameInput = (ClearEditText) findViewById(R.id.et_coll_name);
		shipperView = (TextView) findViewById(R.id.et_coll_shipper);
		findCodeView = (TextView) findViewById(R.id.tv_find_yzm);
		voiceCodeView = (TextView) findViewById(R.id.tv_voice_yzm);
		nameInput.setText(realName);
		// TextUtils.isEmpty treats null and "" alike, so a missing shipper shows the selection
		// prompt.
		if (TextUtils.isEmpty(shipperName)) {
			shipperView.setText("请选择快递公司");
		} else {
			shipperView.setText(shipperName);
		}

		// what 0 means a code request succeeded and what 1 means the bind succeeded; any other
		// what value matches no case and does nothing here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					ToastUtils.showToast(context, "请注意查收 " + accountName + " 账号获取的验证码！");
					break;
				case 1:
					String res = msg.getData().getString("res");
					ToastUtils.showToast(context, "绑定成功！");
					// "res" carries the server's "info" string, which is parsed again as JSON so
					// its "id" can be returned to the caller as "skid".
					com.alibaba.fastjson.JSONObject object = JSON
							.parseObject(res);
					Intent intent = new Intent();
					intent.putExtra("skid", object.getString("id"));
					// Result code 10 together with the intent tells the starting activity that the
					// bind succeeded.
					CollectionBindAct.this.setResult(10, intent);
					CollectionBindAct.this.finish();
					break;
				}
			}
		};

		findViewById(R.id.bt_post).setOnClickListener(this);
		findCodeView.setOnClickListener(this);
		voiceCodeView.setOnClickListener(this);
		shipperView.setOnClickListener(this);
		// Each tick shows whole seconds by integer division, e.g. 45500 ms left becomes 45 then
		// "45秒".
		findCodeTimer = new FindCodeCountDownTimer(60000, 1000);
		voiceCodeTimer = new VoiceCountDownTimer(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.bt_post:
			String code = codeInput.getText().toString().trim();
			String receName = nameInput.getText().toString().trim();
			bindAccount(code, receName);
			break;
		case R.id.tv_find_yzm:
			// The countdown starts before the request, so the button locks whether or not the
			// request succeeds.
			findCodeTimer.start();
			requestCode(accountName, "");
			break;
		case R.id.tv_voice_yzm:
			voiceCodeTimer.start();
			// Same request path as the text button, but with type "1" instead of an empty type.
			requestCode(accountName, "1");
			break;
		case R.id.et_coll_shipper:
			Intent intent = new Intent(context, ChoiceCompanyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("tag", "tag");
			intent.putExtras(bundle);
			// Request code 20 is the value onActivityResult checks before reading the chosen
			// shipper.
			startActivityForResult(intent, 20);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CANCELED returns before data is read, keeping the previous
		// shipper.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == 20) {
			// Name and code are both replaced from the returned data, so they stay a matching
			// pair.
			shipperName = data.getStringExtra("shipper_name");
			shipperView.setText(shipperName);
			shipperCode = data.getStringExtra("shipper_code");
		}
	}

	/**
	 * Sends the stored username (encoded) and token, the account with all whitespace removed, the
	 * entered code and name, and the current shipper pair. The inputs are not checked for
	 * emptiness first.
	 */
	private void bindAccount(String code, String name) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在绑定...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String u = StringUtils.encode(username);
		ExpressApi.getInstance().addSkdige(u, token,
				org.apache.commons.lang.StringUtils.deleteWhitespace(accountName), code, name,
				shipperCode, shipperName, new Callback() {

					@Override
					public void execute(int responseCode, String josnString,
							List<Cookie> cookies) {
						// -1 means a response body was received
						if (responseCode == -1) {
							System.out.println(josnString);
							com.alibaba.fastjson.JSONObject object = JSON
									.parseObject(josnString);
							// "code" arrives as a string; a non-numeric value makes
							// Integer.parseInt throw.
							int code = Integer.parseInt(object
									.getString("code"));
							String info = object.getString("info");
							progressDialog.dismiss();
							// Negative codes only toast the server's "info" text, without
							// notifying the handler.
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										System.out.println(info);
										ToastUtils.showToast(context, info);
									}
								});
								return;
							}
							Message message = new Message();
							// Only code 0 counts as success; it forwards "info" as what 1 for the
							// handler to parse.
							if (code == 0) {
								message.what = 1;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								message.setData(bundle);
								handler.sendMessage(message);
								return;
							}
						}
						// Reached for responses without a body and for positive codes other than
						// 0; the latter forward -1, which no handler case matches.
						handler.sendEmptyMessage(responseCode);
					}
				}, context);
	}

	/**
	 * Follows the same response rules as bindAccount, except that success sends what 0, which only
	 * toasts a reminder to check for the code.
	 */
	private void requestCode(String phone, String type) {
		progressDialog = ExpressApi.createLoadingDialog(context, "正在获取验证码...");
		progressDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String u = StringUtils.encode(username);
		ExpressApi.getInstance().requestCpointCode(u, token,
				org.apache.commons.lang.StringUtils.deleteWhitespace(phone), type, new Callback() {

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
							String info = object.getString("info");
							progressDialog.dismiss();
							if (code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										System.out.println(info);
										ToastUtils.showToast(context, info);
									}
								});
								return;
							}
							Message message = new Message();
							if (code == 0) {
								message.what = 0;
								handler.sendMessage(message);
								return;
							}
						}
						handler.sendEmptyMessage(responseCode);
					}
				}, context);
	}

	/**
	 * onTick disables the text-code button and shows the remaining seconds; onFinish re-enables it
	 * with retry text.
	 */
	class FindCodeCountDownTimer extends CountDownTimer {

		public FindCodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			findCodeView.setText("重新验证");
			findCodeView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			findCodeView.setClickable(false);
			findCodeView.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Same lock-and-countdown behaviour as FindCodeCountDownTimer, applied to the voice-code
	 * button.
	 */
	class VoiceCountDownTimer extends CountDownTimer {

		public VoiceCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			voiceCodeView.setText("重新验证");
			voiceCodeView.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			voiceCodeView.setClickable(false);
			voiceCodeView.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
