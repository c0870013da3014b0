/*
 * Shows the bill from the intent extras. On a tap it builds and signs an RSA2 order with
 * AuthInfoBuilder, hands the order to PayTask on a new thread and reports the answer through
 * handler. payV2 blocks until Alipay answers, which is why it runs off the main thread; the answer
 * returns as a message, so the toast and finish run on handler's thread. Each tap starts another
 * thread and another payment.
 */
package com.zalvenor.www.alipay;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zalvenor.www.R;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.ui.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Alipay payment of a bill the server has opened (deposit or recharge): extras "billno",
 * "feecount" and "note". The order goes to the Alipay SDK (PayTask); only the server, told by
 * Alipay, marks the bill paid, so this screen just reports what Alipay answered.
 */
public class PayDemoActivity extends BaseAct {
	/** The Alipay application and its signing key. */
	private static final String APP_ID = "YOUR_ALIPAY_APP_ID";
	private static final String RSA2_PRIVATE = "";

	/** what 1: obj is the PayTask answer. */
	private Handler handler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Map<String, String> result = (Map<String, String>) msg.obj;
				// A null answer counts as failure. Status 9000 closes the screen, 8000 shows its
				// own toast and keeps the screen open, and any other status shows the failure
				// toast.
				String status = result == null ? null : result.get("resultStatus");
				if (TextUtils.equals(status, "9000")) {
					ToastUtils.show(PayDemoActivity.this, "支付成功");
					finish();
				} else if (TextUtils.equals(status, "8000")) {
					ToastUtils.show(PayDemoActivity.this, "支付结果确认中");
				} else {
					ToastUtils.show(PayDemoActivity.this, "支付失败");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_demo_activity);
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("支付宝支付");
		((TextView) findViewById(R.id.tv_pay_info)).setText(getIntent().getStringExtra("note") + "\n"
				+ getIntent().getStringExtra("feecount") + "元\n" + getIntent().getStringExtra("billno"));
		findViewById(R.id.bt_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		// The device's local time in this pattern, read at the moment of the tap.
		String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// feecount is sent as total_amount and note as subject, both as the strings received.
		Map<String, String> params = AuthInfoBuilder.buildPayParams(APP_ID, getIntent().getStringExtra("billno"),
				getIntent().getStringExtra("feecount"), getIntent().getStringExtra("note"), timestamp, true);
		// The signed part is appended last, after the encoded pairs.
		final String orderInfo = AuthInfoBuilder.buildQueryString(params) + "&"
				+ AuthInfoBuilder.buildSignedString(params, RSA2_PRIVATE, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(PayDemoActivity.this).payV2(orderInfo, true);
				// obtainMessage(1, result) takes a pooled Message with what set to 1 and obj set
				// to the answer.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		}).start();
	}
}
