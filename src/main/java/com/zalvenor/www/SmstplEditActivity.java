/*
 * Lets the user edit one SMS template, in either a marketing flow (flag "maket") or a regular SMS
 * flow with a chosen signature, and shows a live estimate of how many messages the text will be
 * billed as. onCreate fills the fields from the launching intent's extras and wires the save
 * button to submitTemplate or saveTemplate by mode. Both send the encoded form through ExpressApi;
 * their callbacks turn the server's return_code into a Message for the shared handler. The handler
 * closes the progress dialog and then finishes, asks for a new login or warns about a banned word.
 * The signature field is shared: the signature picker updates it, and saveTemplate sends it.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

public class SmstplEditActivity extends Activity {
	// 返回按键与标题
	private Button backButton = null;
	private TextView headText = null, tvAuto, tvOccupy;
	private EditText contentEdit = null;
	Dialog progressDialog;
	private TextView idText = null;
	private TextView resultText = null;
	private TextView badWordText = null;
	private ClearEditText titleEdit;
	private Button saveButton = null;
	private TextView tvEditTip;
	private String mode;

	/**
	 * Receives the outcome of a submit or save, so progressDialog has always been created and
	 * shown before a message arrives. The what codes are 0 for success, 2 for an expired login, 3
	 * for a banned word, and -1, -2 or -3 for the other results. Success returns the server text
	 * in the "result" extra with result code 2, while -1 returns result code 1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			progressDialog.dismiss();
			switch (msg.what) {
				case 0:
					String result = msg.getData().getString("result");
					Intent intent1 = new Intent();
					intent1.putExtra("result", result);
					setResult(2, intent1);
					finish();
					break;
				case 2:
					ToastUtils.showToast(SmstplEditActivity.this, "请重新登录!");
					ToastUtils.openActivity(SmstplEditActivity.this, LoginActivity.class);
					finish();
					break;
				case 3:
					String modleinfo = msg.getData().getString("badword");
					// The server's return_info names the banned word; if it is empty, no toast is
					// shown.
					if (!modleinfo.equals("")) {
						ToastUtils.showToast(SmstplEditActivity.this, "\"" + modleinfo + "\"    为禁发词，请在内容中删除");
					}
					break;
				case -1:
					setResult(1);
					finish();
					break;
				case -2:
					ToastUtils.showToast(SmstplEditActivity.this, R.string.net_failed);
					finish();
					break;
				case -3:
					ToastUtils.showToast(SmstplEditActivity.this, R.string.net_timeout);
					finish();
					break;
			}
		}
	};
	/**
	 * Default signature for the marketing flow. The SMS flow replaces it with the "signnature"
	 * extra, and the signature picker replaces it again later.
	 */
	private String signature = "【示例签名】";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobanadd);

		// The launching intent must carry a "flag" extra, because mode is compared with equals
		// here, on save and on every text change.
		mode = getIntent().getStringExtra("flag");
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle = intent.getExtras();
		// 返回按键与标题
		backButton = (Button) this.findViewById(R.id.headimg);
		headText = (TextView) this.findViewById(R.id.headtext);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SmstplEditActivity.this.finish();
			}
		});
		headText.setText("编辑短信模版");
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_sign);
		tvEditTip = (TextView) findViewById(R.id.tv_edit_tip);
		tvAuto = (TextView) findViewById(R.id.tv_auto);
		tvOccupy = (TextView) findViewById(R.id.tv_occupy);
		if (mode.equals("maket")) {
			tvEditTip.setText(R.string.maket_moban_tip);
			layout.setVisibility(View.GONE);
		} else {
			tvEditTip.setText(R.string.sms_moban_tip);
			layout.setVisibility(View.VISIBLE);
			signature = bundle.getString("signnature");
			tvAuto.setText(signature);
			// The 10 extra characters are reserved for the cabinet number and serial number; with
			// the default six-character signature, the label reads 16.
			tvOccupy.setText("(签名、柜号、编号已占用" + (10 + tvAuto.getText().length()) + "个字符)");
		}

		contentEdit = (EditText) this.findViewById(R.id.smscon);// 获得短信内容输入框
		titleEdit = (ClearEditText) this.findViewById(R.id.sms_title);// 获得短信名称输入框
		titleEdit.setText(bundle.getString("title"));
		idText = (TextView) this.findViewById(R.id.smsid);
		tvAuto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmstplEditActivity.this, AutoGraphActivity.class);
				// Request code 10 is the one onActivityResult checks for the signature picker.
				startActivityForResult(intent, 10);
			}
		});
		String id = bundle.getString("id");
		String content = bundle.getString("content");
		resultText = (TextView) this.findViewById(R.id.result);
		badWordText = (TextView) this.findViewById(R.id.resultbad);

		contentEdit.setText(content);
		contentEdit.addTextChangedListener(new SmsTextWatcher(contentEdit));
		idText.setText(id);
		saveButton = (Button) this.findViewById(R.id.moban_savebutton);// 得到保存按钮，在各个下面给他添加一个监听器
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (mode.equals("maket")) {
					submitTemplate(idText.getText().toString());// 调用提交方法！
				} else {
					saveTemplate(idText.getText().toString());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns with no data, so returning early avoids reading the "res"
		// extra from it.
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 10) {
			tvAuto.setText(data.getStringExtra("res"));
			signature = data.getStringExtra("res");
			tvOccupy.setText("(签名、柜号、编号已占用" + (10 + tvAuto.getText().length()) + "个字符)");
			// Recomputes the estimate with the new signature, the same way SmsTextWatcher does.
			// For example, 80 content characters plus 10 plus a six-character signature gives 96,
			// and ceil(26/67)+1 = 2 messages.
			int count = (contentEdit.getText().toString()).length() + 10 + tvAuto.getText().length();
			int ok = (int) Math.ceil((count - 70) / 67d) + 1;
			if (count <= 70) {
				resultText.setText("当前共" + count + "个字符，按1条短信计费");
			} else resultText.setText("当前共" + count + "个字符，按" + ok + "条短信计费");
		}
	}

	/**
	 * Marketing flow: sends only the id and the trimmed content, with no title or signature, after
	 * checking that the content is not empty.
	 */
	private void submitTemplate(String id) {
		SharedPreferences spf = getSharedPreferences("user_set", Context.MODE_PRIVATE);
		String username = spf.getString("username", "");
		String token = spf.getString("token", "");
		String content = contentEdit.getText().toString().trim();
		if (content.equals("")) {
			ToastUtils.showToast(SmstplEditActivity.this, "发送短信内容不能为空！");
			contentEdit.requestFocus();
			return;
		}
		String user_name = StringUtils.encode(username);
		String _token = StringUtils.encode(token);

		content = StringUtils.encode(content);
		progressDialog = ExpressApi.createLoadingDialog(this, "正在提交,请稍后...");
		progressDialog.show();
		ExpressApi.getInstance().editMarketingTemplate(user_name, _token, id, content, new HttpRequest.Callback() {

			@Override
			public void execute(int status, String data, List<Cookie> header) {
				// A status other than -1 is passed to the handler as its what code, so the handler
				// can react to -2 and -3. Only -1 carries a JSON body to parse.
				if (status != -1) {
					handler.sendEmptyMessage(status);
				} else {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					final int return_code = Integer.parseInt(json.getString("return_code"));
					final String return_info = json.getString("return_info");
					// Negative return codes only show the server's message on the UI thread, and
					// the activity stays open so the user can retry.
					if (return_code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.showToast(SmstplEditActivity.this, return_info);
							}
						});
					} else {
						Message message = new Message();
						progressDialog.dismiss();
						if (return_code == 0) {
							message.what = 0;
							Bundle b = new Bundle();
							b.putString("result", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else if (return_code == 2) {
							message.what = 2;
							handler.sendMessage(message);
						} else if (return_code == 3) {
							message.what = 3;
							Bundle b = new Bundle();
							b.putString("badword", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}
			}
		}, SmstplEditActivity.this);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * SMS flow: like submitTemplate, but it also sends the encoded title and the current signature
	 * field, and it handles the server's return codes the same way.
	 */
	private void saveTemplate(String id) {
		SharedPreferences spf = getSharedPreferences("user_set", Context.MODE_PRIVATE);
		String username = spf.getString("username", "");
		String token = spf.getString("token", "");
		String content = contentEdit.getText().toString();
		String title = titleEdit.getText().toString();
		content = content.trim();
		if (content.equals("")) {
			ToastUtils.showToast(SmstplEditActivity.this, "发送短信内容不能为空！");
			contentEdit.requestFocus();
			return;
		}
		String user_name = StringUtils.encode(username);
		String _token = StringUtils.encode(token);

		content = StringUtils.encode(content);
		title = StringUtils.encode(title);
		progressDialog = ExpressApi.createLoadingDialog(this, "正在提交,请稍后...");
		progressDialog.show();
		ExpressApi.getInstance().editSmsTemplate(user_name, _token, id, title, content, signature, new HttpRequest.Callback() {

			@Override
			public void execute(int status, String data, List<Cookie> header) {
				if (status != -1) {
					handler.sendEmptyMessage(status);
				} else {
					System.out.println(data);
					JSONObject json = JSON.parseObject(data);
					final int return_code = Integer.parseInt(json.getString("return_code"));
					final String return_info = json.getString("return_info");
					if (return_code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.showToast(SmstplEditActivity.this, return_info);
							}
						});
					} else {
						Message message = new Message();
						progressDialog.dismiss();
						if (return_code == 0) {
							message.what = 0;
							Bundle b = new Bundle();
							b.putString("result", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else if (return_code == 2) {
							message.what = 2;
							handler.sendMessage(message);
						} else if (return_code == 3) {
							message.what = 3;
							Bundle b = new Bundle();
							b.putString("badword", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(status);
						}
					}
				}
			}
		}, SmstplEditActivity.this);
	}

	/**
	 * Updates resultText with the billing estimate on every content edit, using different rules
	 * for each mode.
	 */
	class SmsTextWatcher implements TextWatcher {
		private EditText editText;
		String lastText = "";

		public SmsTextWatcher(EditText editText) {
			this.editText = editText;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = editText.getText().toString();

			int count2 = s.length();
			// Marketing estimate: up to 60 characters is 1 message, 61 to 127 is 2, and beyond
			// that ceil(n/67)+1. For example, 150 characters gives ceil(2.24)+1 = 4.
			int ok2 = (int) Math.ceil(count2 / 67d) + 1;
			if (mode.equals("maket")) {
				if (count2 > 127) {
					resultText.setText("当前内容字数超过  " + (count2 - 60) + " 个,按" + ok2 + "条" + "费用收取！");
				} else if (count2 > 60) {
					resultText.setText("当前内容字数超过  " + (count2 - 60) + " 个,按" + "2条" + "费用收取！");
				} else {
					resultText.setText("当前短信内容按1条费用收取！");
				}

			} else {
				// SMS estimate: the signature length and 10 reserved characters are added to the
				// content length, and anything over 70 costs one more message per started 67. For
				// example, 140 total gives ceil(70/67)+1 = 3.
				int count3 = count2 + 10 + tvAuto.getText().length();
				int ok3 = (int) Math.ceil((count3 - 70) / 67d) + 1;
				if (count3 <= 70) {
					resultText.setText("当前共" + count3 + "个字符，按1条短信计费");
				} else resultText.setText("当前共" + count3 + "个字符，按" + ok3 + "条短信计费");

			}
		}

	}

}
