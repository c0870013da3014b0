/*
 * Creates or edits a text template and returns the server's saved copy to the caller. onCreate
 * fills in the id, name and content fields from the intent when a name is given, and an empty id
 * field later selects add over edit. onClick sends the form through sendAddTemplate or
 * sendEditTemplate, whose callbacks turn the server reply into handler messages. The handler
 * re-enables the OK button and ends the screen with result 24 for an add or 25 for an edit, each
 * carrying the template as JSON under data, or with result 1 to cancel.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class AddTxtActivity extends FragmentActivity implements View.OnClickListener {
	private EditText idEdit;
	private EditText nameEdit;
	private EditText contentEdit;
	private TextView titleText;
	Gson gson = new Gson();
	/**
	 * Set by the network callbacks from the server reply before they send message 0 or 10, so the
	 * handler serializes the saved template rather than the form text.
	 */
	private Txt txt;
	private Button okButton;
	/**
	 * Every message re-enables the OK button that onClick disabled; codes 1 and 2 from the
	 * callbacks have no case here, so they do only that.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			okButton.setEnabled(true);
			switch (msg.what) {
				case 0:
					setResult(24, new Intent().putExtra("data", gson.toJson(txt)));
					finish();
					break;

				case 10:
					System.out.println("aaaaaaa");
					setResult(25, new Intent().putExtra("data", gson.toJson(txt)));
					finish();
					break;
				case -1:
					setResult(1);
					finish();
					break;
				// Codes -2 and -3 arrive as the network respCode forwarded by the callbacks; they
				// only show a message and keep the form open for another try.
				case -2:
					ToastUtils.showToast(AddTxtActivity.this,
							R.string.net_failed);
					break;
				case -3:
					ToastUtils.showToast(AddTxtActivity.this,
							R.string.net_timeout);
					break;
				case 3: // 含有违禁词
					// return_info from the server names the blocked word; an empty value shows
					// nothing.
					String res = msg.getData().getString("res");
					if (!res.equals("")) {
						ToastUtils.showToast(getApplicationContext(),
								"\"" + res + "\"为禁发词，请在内容中删除");
					}
					break;
			}
		}

		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addtxt_templet);
		idEdit = (EditText) findViewById(R.id.id);
		nameEdit = (EditText) findViewById(R.id.name);
		contentEdit = (EditText) findViewById(R.id.txt_content);
		titleText = (TextView) findViewById(R.id.headtext);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		findViewById(R.id.headimg).setOnClickListener(this);

		String name = getIntent().getStringExtra("name");
		String content = getIntent().getStringExtra("content");
		String id = getIntent().getStringExtra("tpl_id");

		if (!TextUtils.isEmpty(name)) {// 说明是修改模板
			idEdit.setText(id);
			nameEdit.setText(name);
			contentEdit.setText(content);
		}
		// The title follows the id field: an empty id means a new template, the same test onClick
		// uses to choose between add and edit.
		if (idEdit.getText().toString().equals("")) {
			titleText.setText("添加模板");
		} else {
			titleText.setText("修改模板");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Result 1 is the cancel code, also used by the back arrow in onClick and by message -1.
		setResult(1);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			String name = nameEdit.getText().toString();
			String content = contentEdit.getText().toString();
			String id = idEdit.getText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入内容和名称", Toast.LENGTH_SHORT).show();
			} else {
				// The button stays disabled until a reply is handled, so repeated taps cannot
				// start another request in the meantime.
				okButton.setEnabled(false);
				if (id.equals("")) {
					sendAddTemplate(name, content);
				} else {
					sendEditTemplate(id, name, content);
				}
			}
		} else if (v.getId() == R.id.headimg) {
			setResult(1);
			finish();
		}
	}

	/**
	 * Sends a new template with the stored user name and token, each passed through
	 * StringUtils.encodeParam; a respCode of -1 means a JSON body with return_code and return_info
	 * came back, and any other respCode goes straight to the handler.
	 */
	private void sendAddTemplate(String name, String content) {
		SharedPreferences sp = getSharedPreferences("user_set", MODE_PRIVATE);
		String userName = sp.getString("username", "");
		String storedToken = sp.getString("token", "");
		String user = StringUtils.encodeParam(userName);
		String token = StringUtils.encodeParam(storedToken);
		ExpressApi.getInstance().uploadTplFile(user, token, "0", name,
				content, "0", new OkHttpDns.Callback() {

					@Override
					public void execute(int respCode, String result,
										List<Cookie> cookies) {
						if (respCode == -1) {
							System.out.println(result);
							JSONObject jBeanNet = JSON.parseObject(result);
							final int return_code = Integer.parseInt(jBeanNet
									.getString("return_code"));
							final String return_info = jBeanNet
									.getString("return_info");
							// A negative return_code carries a message in return_info, shown
							// through the handler's thread while the button is re-enabled.
							if (return_code < 0) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										System.out.println(return_info);
										okButton.setEnabled(true);
										ToastUtils.showToast(
												AddTxtActivity.this, return_info);
									}
								});
								return;
							}
							Message msg = handler.obtainMessage();
							// return_code 0 means return_info holds the saved record as JSON,
							// which is converted to a Txt via ListItemSound.
							if (return_code == 0) {
								msg.what = 0;
								ListItemSound sound = gson.fromJson(
										return_info, ListItemSound.class);
								txt = Txt.fromSound(sound);
								handler.sendMessage(msg);
							} else if (return_code == 1) {
								msg.what = 1;
								handler.sendMessage(msg);
							} else if (return_code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else if (return_code == 3) {
								msg.what = 3;
								Bundle b = new Bundle();
								b.putString("res", return_info);
								msg.setData(b);
								handler.sendMessage(msg);
							} else {
								// Any other return_code sends no message, so the button is
								// re-enabled here.
								okButton.setEnabled(true);
							}
						} else {
							handler.sendEmptyMessage(respCode);
						}

					}
				}, this);
	}

	/**
	 * The same exchange as sendAddTemplate for an existing id, except that success sends message
	 * 10 so the handler returns result 25, and unknown return codes send nothing.
	 */
	private void sendEditTemplate(String id, String name, String content) {
		SharedPreferences sp = getSharedPreferences("user_set", MODE_PRIVATE);
		String userName = sp.getString("username", "");
		String storedToken = sp.getString("token", "");
		String user = StringUtils.encodeParam(userName);
		String token = StringUtils.encodeParam(storedToken);
		ExpressApi.getInstance().editVoiceTpl(user, token, "0", id, name,
				content, "0", new OkHttpDns.Callback() {

					@Override
					public void execute(int respCode, String result,
										List<Cookie> cookies) {
						if (respCode == -1) {
							System.out.println(result);
							JSONObject jBeanNet = JSON.parseObject(result);
							final int return_code = Integer.parseInt(jBeanNet
									.getString("return_code"));
							final String return_info = jBeanNet
									.getString("return_info");
							if (return_code < 0) {
								handler.post(new Runnable() {

									@Override
									public void run() {
										System.out.println(return_info);
										okButton.setEnabled(true);
										ToastUtils.showToast(
												AddTxtActivity.this, return_info);
									}
								});
								return;
							}
							Message msg = handler.obtainMessage();
							if (return_code == 0) {
								msg.what = 10;
								ListItemSound sound = gson.fromJson(
										return_info, ListItemSound.class);
								txt = Txt.fromSound(sound);
								System.out.println("ddddddd");
								handler.sendMessage(msg);
							} else if (return_code == 1) {
								msg.what = 1;
								handler.sendMessage(msg);
							} else if (return_code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else if (return_code == 3) {
								msg.what = 3;
								Bundle b = new Bundle();
								b.putString("res", return_info);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						} else {
							handler.sendEmptyMessage(respCode);
						}

					}
				}, this);
	}
}
