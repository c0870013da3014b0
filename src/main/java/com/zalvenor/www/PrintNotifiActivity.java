/*
 * Mirrors four SMS notification switches held on the server: sender, receiver, and two receipt
 * variants. onCreate starts the asynchronous loadSettings request and then attaches listeners that
 * call sendSetting with "1" for on and "2" for off. The first two switches also store a local
 * boolean preference. The listeners act only once isRefresh is true, and resultHandler sets that
 * flag after applying a successful load, so the setChecked calls made while loading are not sent
 * back to the server. Network callbacks hand their UI work to resultHandler.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class PrintNotifiActivity extends BaseAct{
	//声明dialog对象
	private Dialog progressDialog;
	private Context context;
	//开关
	private ToggleButton sender;
	private ToggleButton reciver;
	private ToggleButton printSender;
	private ToggleButton printReciver;
	//Button对象
	private Button btn;
	/**
	 * These fields hold the server's string form, "1" for on and anything else shown as off, and
	 * they default to "2" until a load arrives.
	 */
	private String alert_send="2";
	private String alert_receive="2";
	private String alert_receipt_send="2";
	private String alert_receipt_receive="2";
	/**
	 * Stays false if the load fails or returns a positive code, so toggling then changes only the
	 * switch and sends nothing.
	 */
	private boolean isRefresh=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifi_activity);
		
		context=this;
		
		//偏好设置文件对象
		PreferenceUtils.getInstance(this); 
		
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("短信通知");
		//查找控件
		sender=(ToggleButton) findViewById(R.id.sw_notifi_sender);
		reciver=(ToggleButton) findViewById(R.id.sw_notifi_reciver);
		printSender = (ToggleButton) findViewById(R.id.print_notifi_sender);
		printReciver = (ToggleButton) findViewById(R.id.print_notifi_reciver);

		// Called before the listeners are attached, but the reply is applied later on the handler,
		// and by then the listeners exist; the isRefresh check is what keeps them quiet.
		loadSettings();

		//控件点击事件
		sender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isRefresh) {
					if (isChecked) {
						PreferenceUtils.putBoolean2("notifisender", true);
						//存储短信通知状态
						sendSetting("alert_send", "1");
					} else {
						sendSetting("alert_send", "2");
						PreferenceUtils.putBoolean2("notifisender", false);
					}
				}
			}
		});
		reciver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isRefresh) {
					if (isChecked) {
						PreferenceUtils.putBoolean2("notifireciver", true);
						sendSetting("alert_receive", "1");
					} else {
						sendSetting("alert_receive", "2");
						PreferenceUtils.putBoolean2("notifireciver", false);
					}
				}
			}
		});

		printSender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isRefresh) {
					if (isChecked) {
						sendSetting("alert_receipt_send", "1");
					} else {
						sendSetting("alert_receipt_send", "2");
					}
				}
			}
		});

		printReciver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isRefresh) {
					if (isChecked) {
						sendSetting("alert_receipt_receive", "1");
					} else {
						sendSetting("alert_receipt_receive", "2");
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	//提交请求
	private void sendSetting(String item,String value) {
		// Every toggle creates and shows a new loading dialog that is stored in the shared field.
		// An execFlag of -1 means a reply body arrived, and in that case the dialog is dismissed
		// here. Any other flag is sent to resultHandler, whose handling dismisses the dialog.
		progressDialog = ExpressApi.createLoadingDialog(this, "正在提交，请稍后...");
		progressDialog.show();

		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		//发送请求
		username = StringUtils.encode(username);
		ExpressApi.getInstance().setNotifySetting(username, token,item,value, new OkHttpDns.Callback() {
					@Override
					public void execute(int execFlag, String result,
							List<Cookie> headers) {
						if (execFlag == -1) {
							progressDialog.dismiss();
							System.out.println(result);
							// The reply's code is parsed from a string, so a missing or
							// non-numeric code makes parseInt throw inside the callback.
							JSONObject object = JSON.parseObject(result);
							int code = Integer.parseInt(object
									.getString("code"));
							final String info = object.getString("info");
							// Only a negative code gives feedback, a toast of the server's info.
							// Zero or positive codes leave the switch as the user set it, with no
							// check of the server's state.
							if(code<0){
								// Posting to resultHandler runs the toast on the thread that built
								// the handler, which is the activity's main thread, not the
								// network callback thread.
								resultHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
									}

								});
							}
						} else{
							resultHandler.sendEmptyMessage(execFlag);
						}
					}
				}, PrintNotifiActivity.this);

	}


	/**
	 * Fetches all four states. Only code 0 forwards info, itself a JSON string, as message 1. A
	 * positive code posts only an empty message that dismisses the dialog, so isRefresh stays false.
	 */
	private void loadSettings() {

		progressDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
		progressDialog.show();

		String username = PreferenceUtils.getString2("username", "");
		String token =PreferenceUtils.getString2("token", "");

		username = StringUtils.encode(username);
		ExpressApi.getInstance().getNotifySetting(username, token, new OkHttpDns.Callback() {
					@Override
					public void execute(int execFlag, String result, List<Cookie> headers) {
						if (execFlag == -1) {
							System.out.println(result);
							JSONObject object = JSON.parseObject(result);
							// For example, {"code":"0","info":"{\"alert_send\":\"1\",...}"}
							// becomes message 1 carrying that inner JSON text under "res".
							int code = Integer.parseInt(object.getString("code"));
							final String info = object.getString("info");

							if(code<0){
								resultHandler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);
										// The negative-code path dismisses the dialog inside the
										// posted runnable, because no message reaches
										// handleMessage in that case.
										progressDialog.dismiss();
									}
								});
							}else{
								Message msg = new Message();
								if (code == 0) {
									msg.what = 1;
									Bundle data  = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									resultHandler.sendMessage(msg);
								} else {
									resultHandler.sendEmptyMessage(0);
								}
							}
						}else{
							resultHandler.sendEmptyMessage(execFlag);
						}

					}
				}, PrintNotifiActivity.this);

	}

	//Handler对象
	private Handler resultHandler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) { 
	    	// Runs for every message, so each callback path that ends here closes whichever
	    	// loading dialog the field last pointed to.
	    	if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
			}
	        if (msg.what == 1) {
	        	String temp = msg.getData().getString("res");
	        	// Parses the inner JSON a second time. A missing key leaves its field null, and
	        	// the equals check on it would then throw.
	        	JSONObject json = JSONObject.parseObject(temp);
				alert_send = json.getString("alert_send");
				alert_receive = json.getString("alert_receive");
				alert_receipt_send = json.getString("alert_receipt_send");
				alert_receipt_receive = json.getString("alert_receipt_receive");
	        	
	        	// For example, alert_send "1" checks the sender switch, while "2" or any other
	        	// value unchecks it.
	        	if(alert_send.equals("1")){
	        		sender.setChecked(true);
	        	}else{
	        		sender.setChecked(false);
	        	}
				if(alert_receive.equals("1")){
					reciver.setChecked(true);
				}else{
					reciver.setChecked(false);
				}
				if (alert_receipt_send.equals("1")) {
					printSender.setChecked(true);
				} else {
					printSender.setChecked(false);
				}
				if (alert_receipt_receive.equals("1")) {
					printReciver.setChecked(true);
				} else {
					printReciver.setChecked(false);
				}
	        	// Set only after all four setChecked calls, so those changes fire the listeners
	        	// while isRefresh is still false and post nothing.
	        	isRefresh=true;	        	
	        }
	    }
	};
	
}
