/*
 * Screen for writing and saving a text-message template, in one of two modes picked by the "flag"
 * intent extra: "maket" sends content only, while any other value also sends a title and a chosen
 * signature. Each content edit goes through ContentWatcher, which rewrites the billing estimate,
 * and choosing a signature in AutoGraphActivity updates both the signature and the estimate.
 * Saving reads username and token from the "user_set" preferences, shows a loading dialog and
 * calls ExpressApi. The network callback reads return_code and either toasts the server message
 * directly or sends a code to messageHandler, which dismisses the dialog and acts on that code.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.List;

import okhttp3.Cookie;

public class SmstplAddActivity extends Activity{
	/**
	 * Replaced on every submit and shown before the request starts, because every handler message
	 * and every negative-code runnable calls dismiss on it.
	 */
	Dialog progressDialog;
	private Button backButton = null;
	private TextView headText = null;
	private EditText contentEdit = null;
	private TextView resultText = null;
	private TextView badWordText = null;
	private Button saveButton = null;
	/**
	 * Built during field setup on the activity's thread, so it binds to that thread's Looper and
	 * runs callback results on the UI thread. The codes are -3 for timeout, -2 for network
	 * failure, and -1, 0, 2 or 3 for server outcomes.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			switch (message.what) {
			case -3:
				ToastUtils.showToast(SmstplAddActivity.this, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.showToast(SmstplAddActivity.this, R.string.net_failed);
				break;
			// Reached when a body arrived but return_code was a non-negative value other than 0, 2
			// or 3; the screen closes with result 1 and no extras.
			case -1:
				setResult(1);
				finish();
				break;
			// return_code 0: the server's return_info is handed back to the caller under "result".
			case 0:
				progressDialog.dismiss();
				String result = message.getData().getString("result");
				Intent intent = new Intent();
				intent.putExtra("result", result);
				setResult(1,intent);
				finish();
				break;
			// return_code 2: the session is no longer accepted, so the user is sent to
			// LoginActivity and this screen closes.
			case 2:
				ToastUtils.showToast(SmstplAddActivity.this, "请重新登录!");
				ToastUtils.navigateTo(SmstplAddActivity.this, LoginActivity.class);
				finish();
				break;
			// return_code 3: return_info names a banned word; the screen stays open so the user
			// can edit the content.
			case 3:
				String badword = message.getData().getString("badword");
				if (!badword.equals("")) {
					badWordText.setText("\""+badword+"\"    为禁发词，请在内容中删除");
					badWordText.setVisibility(View.VISIBLE);
				}
			default:
				break;
			}
		}
	};

	private ClearEditText titleEdit;
	private TextView tipText;
	private TextView signText;
	private TextView occupyText;
	/**
	 * Set in onCreate from the intent; "maket" selects marketing mode in onCreate, the save button
	 * and ContentWatcher.
	 */
	private String flag="";
	/**
	 * Sent only by submitSmsTemplate; replaced when AutoGraphActivity returns a result.
	 */
	private String signature= "【示例签名】";  // 初始签名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobanadd);
		flag = getIntent().getStringExtra("flag");
		backButton = (Button) findViewById(R.id.headimg);
		headText = (TextView) findViewById(R.id.headtext);
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		headText.setText("添加短信模版");
		contentEdit = (EditText) findViewById(R.id.smscon);
		titleEdit = (ClearEditText)findViewById(R.id.sms_title);
		tipText = (TextView) findViewById(R.id.tv_edit_tip);
		LinearLayout llSign = (LinearLayout)findViewById(R.id.ll_sign);
		signText = (TextView)findViewById(R.id.tv_auto);
		occupyText = (TextView)findViewById(R.id.tv_occupy);
		// Marketing mode caps content at 261 characters and hides the signature row. The other
		// mode caps it at 251 and shows the space already taken as 10 plus the signature length,
		// e.g. a 6-character signature gives 16.
		if(flag.equals("maket")){
			tipText.setText(R.string.maket_moban_tip);
			contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(261)});// 限制内容总长度
			llSign.setVisibility(View.GONE);
		}else{
			tipText.setText(R.string.sms_moban_tip);
			contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(251)});// 限制内容总长度
			llSign.setVisibility(View.VISIBLE);
			occupyText.setText("(签名、柜号、编号已占用"+(10+signText.getText().length())+"个字符)");
		}
		resultText = (TextView) findViewById(R.id.result);
		badWordText = (TextView) findViewById(R.id.resultbad);
		contentEdit.addTextChangedListener(new ContentWatcher(contentEdit));
		saveButton = (Button) findViewById(R.id.moban_savebutton);
		saveButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(flag.equals("maket"))
					submitMarketTemplate();
				else
					submitSmsTemplate();
			}
		});
		signText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmstplAddActivity.this,AutoGraphActivity.class);
				// Request code 10 is the one onActivityResult checks before reading the "res"
				// extra.
				startActivityForResult(intent,10);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the signature and estimate unchanged.
		if (resultCode==RESULT_CANCELED){
			return;
		}
		if(requestCode==10){
			signText.setText(data.getStringExtra("res"));
			signature = data.getStringExtra("res");
			occupyText.setText("(签名、柜号、编号已占用"+(10+signText.getText().length())+"个字符)");
			// Billing counts signature + 10 + content. The first message holds 70 characters and
			// each later one 67, e.g. 140 gives ceil(70/67)+1 = 3 messages.
			int length = signText.getText().length()+10+contentEdit.getText().toString().length();
			int num=(int) Math.ceil(((1.0*length-70)/67))+1;
			if(length<=70)
				resultText.setText("当前共"+length+"个字符，按1条短信计费");
			else
				resultText.setText("当前共"+length+"个字符，按"+num+"条短信计费");
		}
	}

	/**
	 * 提交营销短信模板
	 */
	private void submitMarketTemplate() {
		// Missing credentials come back as empty strings and are still sent.
		SharedPreferences settings = getSharedPreferences("user_set", MODE_PRIVATE);		
		String userId = settings.getString("username", "");
		String token = settings.getString("token", "");
		// Only content is checked and sent in this mode; title and signature are ignored.
		String marketContent = contentEdit.getText().toString().trim();
		if (marketContent.equals("")) {
			ToastUtils.showToast(SmstplAddActivity.this, "发送短信内容不能为空！");
			contentEdit.requestFocus();
			return ;
		}
		userId = StringUtils.toSafeParam(userId);
		token = StringUtils.toSafeParam(token);
		marketContent = StringUtils.toSafeParam(marketContent);
		
		progressDialog = ExpressApi.createLoadingDialog(SmstplAddActivity.this,"正在提交,请稍后");
		progressDialog.show();
		// The callback runs code -1 as "a body arrived"; any other code goes straight to
		// messageHandler.
		ExpressApi.getInstance().addMarketingTemplate(userId, token, marketContent, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String body, List<Cookie> respDns) {
				if (code==-1) {
					System.out.println(body);
					JSONObject jsonObject = JSON.parseObject(body);
					// return_code is read as an int; what return_info means depends on that code.
					final int retCode = Integer.parseInt(jsonObject.getString("return_code"));
					final String retInfo = jsonObject.getString("return_info");
					
					// A negative code shows the server's text on the UI thread and dismisses the
					// dialog here, because no handler message is sent on this path.
					if (retCode<0) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(retInfo);
								ToastUtils.showToast(SmstplAddActivity.this, retInfo);
							}
						});
						return;
					}else {
						Message msg = new Message();
						if (retCode==0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("result", retInfo);
							msg.setData(bundle);
							messageHandler.sendMessage(msg);
							return;
						}if (retCode==2) {
							msg.what = 2;
							messageHandler.sendMessage(msg);
							return;
						}if (retCode==3) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("badword", retInfo);
							msg.setData(bundle);
							messageHandler.sendMessage(msg);
							return;
						}
					}
				}
				// Covers transport codes and server codes not handled above; for a -1 transport
				// code the handler closes the screen with result 1.
				messageHandler.sendEmptyMessage(code);
			}
		}, SmstplAddActivity.this);
	}
	@Override
	public void onBackPressed() {
		// Tells the caller nothing was saved.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * 提交带标题和签名的短信模板
	 */
	private void submitSmsTemplate() {
		SharedPreferences settings = getSharedPreferences("user_set", MODE_PRIVATE);
		String userId = settings.getString("username", "");
		String token = settings.getString("token", "");
		// The title is neither trimmed nor checked, so an empty title is still submitted.
		String tContent = contentEdit.getText().toString();
		String tTitle = titleEdit.getText().toString();

		String marketContent = tContent.trim();
		if (marketContent.equals("")) {
			ToastUtils.showToast(SmstplAddActivity.this, "发送短信内容不能为空！");
			contentEdit.requestFocus();
			return;
		}
		userId = StringUtils.toSafeParam(userId);
		token = StringUtils.toSafeParam(token);
		marketContent = StringUtils.toSafeParam(marketContent);
		tTitle = StringUtils.toSafeParam(tTitle);
		progressDialog = ExpressApi.createLoadingDialog(SmstplAddActivity.this,"正在提交,请稍后");
		progressDialog.show();

		// Return codes are handled exactly as in submitMarketTemplate, with the current signature
		// added to the request.
		ExpressApi.getInstance().uploadSmsTemplate(userId,token,tTitle,marketContent,signature,new OkHttpDns.Callback() {
			@Override
			public void execute(int code, String body, List<Cookie> respDns) {
				if (code==-1) {
					System.out.println(body);
					JSONObject jsonObject = JSON.parseObject(body);
					final int retCode = Integer.parseInt(jsonObject.getString("return_code"));
					final String retInfo = jsonObject.getString("return_info");

					if (retCode<0) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(retInfo);
								ToastUtils.showToast(SmstplAddActivity.this, retInfo);
							}
						});
						return;
					}else {
						Message msg = new Message();
						if (retCode==0) {
							msg.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("result", retInfo);
							msg.setData(bundle);
							messageHandler.sendMessage(msg);
							return;
						}if (retCode==2) {
							msg.what = 2;
							messageHandler.sendMessage(msg);
							return;
						}if (retCode==3) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("badword", retInfo);
							msg.setData(bundle);
							messageHandler.sendMessage(msg);
							return;
						}
					}
				}
				messageHandler.sendEmptyMessage(code);
			}
		}, SmstplAddActivity.this);
	}

	/**
	 * Recomputes the billing text on every content change, using flag and the signature label from
	 * the enclosing activity.
	 */
	class ContentWatcher implements TextWatcher{
		String lastText="";
		private EditText editText;
		
		public ContentWatcher(EditText editText) {
			this.editText = editText;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			lastText = editText.getText().toString();
			int length = s.length();
			// Only used in marketing mode: one message per 67 characters, plus one.
			int num=(int) Math.ceil((1.0*length/67))+1;
			if(flag.equals("maket")){
				// Marketing content over 60 characters is billed as two messages, with the excess
				// shown, e.g. 75 characters shows 15.
				if(length>60){
					resultText.setText("当前内容字数超过  "+(length - 60)+" 个,按2条费用收取！");
				}else if(length>127){
					resultText.setText("当前内容字数超过  "+(length - 60)+" 个,按"+num+"条费用收取！");
				}else{
					resultText.setText("当前短信内容按1条费用收取！");
				}
			}else{
				// Same rule as onActivityResult: a 6-character signature plus 54 characters of
				// content totals 70 and fits one message, while 71 gives ceil(1/67)+1 = 2.
				int sLength = signText.getText().length()+10+length ;
				int sNum=(int) Math.ceil(((1.0*sLength-70)/67))+1;//发出的短信数量
				if(sLength<=70)
					resultText.setText("当前共"+sLength+"个字符，按1条短信计费");
				else
					resultText.setText("当前共"+sLength+"个字符，按"+sNum+"条短信计费");
			}
		}
		
	}
}
