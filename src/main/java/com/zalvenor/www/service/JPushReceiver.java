/*
 * Reacts to JPush broadcasts by action. Registration and rich-push callbacks are only logged.
 * Custom messages go to handleCustomMessage, which rebroadcasts them inside the app and either
 * shows a new-order popup or saves blacklists to preferences. Received notifications set up a
 * channel on Android O and later, then play a ringtone or speak text, depending on their extras.
 * Opened notifications start the order details screen or the main activity. AppConfig.guideShown
 * is shared state: it is set when the popup opens and cleared when the popup closes.
 */
package com.zalvenor.www.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.OrderDetailsActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.Iterator;

import org.json.JSONException;

public class JPushReceiver extends BroadcastReceiver {
	private static final String jpushLogTag = "JPush";

	//语音设置
	private Ringtone ringtone;
	/**
	 * Semicolon-joined "num" values from "blacknum" arrays; it grows with each push handled by
	 * this object and is saved under a username-prefixed key.
	 */
	private String orderBlacklist="";
	/**
	 * Same as orderBlacklist, but filled from "blackmobile" arrays.
	 */
	private String phoneBlacklist="";
	/**
	 * Set only when MainActivity.instance exists; while it is null, neither the popup path nor the
	 * dismiss path does anything.
	 */
	private View newOrderView = null;


	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The return value is discarded, so this call matters only for its effect on
		// PreferenceUtils before the static preference reads below.
		PreferenceUtils.getInstance(context);
		//弹窗消息
		if(MainActivity.instance!=null){
			//弹窗对象
			LayoutInflater mInflater = LayoutInflater.from(MainActivity.instance);
			// A null parent lets the view be passed to PopupUtils; a new view is inflated on every
			// broadcast.
			newOrderView = mInflater.inflate(R.layout.new_order_windows, null);
		}

		// The ringtone comes from the app's raw resource and is loaded on every broadcast, though
		// only the newbill notification path plays it.
		ringtone = RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.zalvenor));

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(jpushLogTag, "[MyReceiver] 接收Registration Id : " + regId);
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(jpushLogTag, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			handleCustomMessage(context, bundle);
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(jpushLogTag, "[MyReceiver] 接收到推送下来的通知");
			// Notification channels exist only from API 26; creating one with an existing ID is
			// allowed and keeps most of that channel's current settings.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				int importance = NotificationManager.IMPORTANCE_HIGH;

				int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");

				// The package name is the channel ID, so every push shares this one channel.
				String channelId = context.getPackageName();
				String channelName = "消息通知";
				NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
				notificationChannel.setLightColor(Color.RED);
				// 震动
				notificationChannel.enableVibration(true);
				notificationChannel.setShowBadge(true);
				// The first value is the delay before vibrating, then values alternate: wait 100
				// ms, vibrate 200 ms, wait 300 ms, vibrate 400 ms, and so on.
				long[] vibrationPattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
				notificationChannel.setVibrationPattern(vibrationPattern);
				manager.createNotificationChannel(notificationChannel);
			}
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			JSONObject json = JSON.parseObject(extras);

			//判断是否是自己的员工号
			if(json != null && json.containsKey("user")){
				String username=PreferenceUtils.getString2("username", "");
				if(json.getString("user").equals(username) && "newbill".equals(json.getString("action"))){//自己的员工号
					//是否显示语音播报
					boolean voice_remind=PreferenceUtils.getBoolean2("voice_remind", true);
					//播放语音
					if(voice_remind&&json.containsKey("voicenote")&&!TextUtils.isEmpty(json.getString("voicenote"))) ringtone.play();
				}else if("clocknotice".equals(json.getString("action"))){
					// On each clocknotice the engine is given a context, credentials and online
					// mode, and is initialised before speak is called.
					SpeechSynthesizer mSpeechSynthesizer = SpeechSynthesizer.getInstance();
					// 1. 获取实例
					mSpeechSynthesizer.setContext(context);
					// 2. 设置APPID、APIKey、SecretKey
					mSpeechSynthesizer.setAppId("YOUR_APP_ID");
					mSpeechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
					// 4. 初始化引擎
					mSpeechSynthesizer.initTts(TtsMode.ONLINE);
					mSpeechSynthesizer.speak(json.getString("voicenote"));
				}
			}
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {//用户点击打开了通知
			Log.d(jpushLogTag, "[MyReceiver] 用户点击打开了通知");
			String extras = bundle.getString("cn.jpush.android.EXTRA");
			JSONObject json = JSON.parseObject(extras);
			// With an action key, only newbill navigates and other actions do nothing; without
			// one, the main activity opens.
			if(json != null && json.containsKey("action")){
				if(json.getString("action").equals("newbill")){
					// Closes the popup view held by this receiver and clears guideShown, so a
					// later custom message can show the popup again.
					if(newOrderView!=null){
						PopupUtils.dismiss(newOrderView);
						newOrderView=null;
						AppConfig.guideShown = false;
					}
					Intent intent2 = new Intent(context, OrderDetailsActivity.class);
					// The incoming JPush bundle is reused and gains "id" and "iscreat", so the
					// details screen gets the push extras plus these keys.
					bundle.putString("id", json.getString("order_id"));
					bundle.putInt("iscreat",0);
					intent2.putExtras(bundle);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// setFlags replaces the earlier value. NEW_TASK is needed to start an activity
					// from a receiver context, and CLEAR_TOP closes any activities above an
					// existing instance.
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent2);
				}
			}else {
				Intent mainIntent = new Intent(context, MainActivity.class);
				mainIntent.putExtras(bundle);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(mainIntent);
			}
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(jpushLogTag, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// 连接状态变化不做处理
		} else {
			Log.d(jpushLogTag, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Builds newline-prefixed "key:..., value:..." lines. NOTIFICATION_ID is read as an int and
	 * CONNECTION_CHANGE as a boolean. EXTRA gives one line per JSON key; for example {"a":"1"}
	 * yields "key:cn.jpush.android.EXTRA, value: [a - 1]".
	 */
	private static String dumpBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				int notifactionId = bundle.getInt(key);
				sb.append("\nkey:" + key + ", value:" + notifactionId);
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				boolean connected = bundle.getBoolean(key);
				sb.append("\nkey:" + key + ", value:" + connected);
			} else if (key.equals("cn.jpush.android.EXTRA")) {
				// An empty EXTRA is logged and skipped; a parse error only logs, and the other
				// keys are still listed.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(jpushLogTag, "This message has no Extra data");
					continue;
				}
				try {
					org.json.JSONObject json = new org.json.JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " + json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(jpushLogTag, "Get message extra JSON error!");
				}
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void handleCustomMessage(Context context, Bundle bundle){
		// Until the application is marked initialised, nothing happens, not even the in-app
		// broadcast.
		if(!KDGApplication.appInitialized){
			return;
		}
		String message = bundle.getString("cn.jpush.android.MESSAGE");
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		String title = bundle.getString("cn.jpush.android.TITLE");

		// Carries message and title; the raw extras are added only when they parse to a JSON
		// object.
		Intent msgIntent = new Intent("com.zalvenor.www.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("message", message);
		msgIntent.putExtra("title",title);

		if (!StringUtils.isEmpty(extras)) {
			JSONObject json = JSON.parseObject(extras);
			if (json != null) {
				msgIntent.putExtra("extras",extras);
				try {
					if(json.containsKey("action")){
						// Only a newbill for the stored username shows the popup. Every other
						// action, including another user's newbill, goes to the blacklist branch.
						if(json.getString("action").equals("newbill") && json.getString("user").equals(PreferenceUtils.getString2("username", ""))){
							// guideShown keeps a second popup from opening over one that is
							// already showing.
							if(!AppConfig.guideShown && MainActivity.instance!=null && newOrderView !=null){
								PopupUtils.show(MainActivity.instance, newOrderView);
								AppConfig.guideShown = true;//防止已弹出窗口,被用户挂起,第二次无法显示
								((TextView)newOrderView.findViewById(R.id.tv_id_card)).setText(message);
								newOrderView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										PopupUtils.dismiss(newOrderView);
										AppConfig.guideShown = false;
									}
								});
								// Confirming closes the popup and opens the order details with
								// order_id. The listener uses the context and bundle captured from
								// this call.
								newOrderView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
									public void onClick(View view) {
										PopupUtils.dismiss(newOrderView);
										Intent intent2 = new Intent(context, OrderDetailsActivity.class);
										bundle.putString("id", json.getString("order_id"));
										bundle.putInt("iscreat",0);
										intent2.putExtras(bundle);
										intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										context.startActivity(intent2);
										AppConfig.guideShown = false;
									}
								});
							}
						}else{
							// Each element is parsed again with org.json to read "num". For
							// example, an empty list plus [{"num":"A1"},{"num":"B2"}] becomes
							// "A1;B2", and a later push of [{"num":"C3"}] to the same object gives
							// "A1;B2;C3".
							if(json.containsKey("blacknum")){
								JSONArray array= JSON.parseArray(json.getString("blacknum"));
								for (int i = 0; i < array.size(); i++) {
									org.json.JSONObject jobj=new org.json.JSONObject(array.get(i).toString());
									if(orderBlacklist.length()==0){
										orderBlacklist=jobj.getString("num");
									}else{
										orderBlacklist=orderBlacklist+";"+jobj.getString("num");
									}
								}
							}

							if(json.containsKey("blackmobile")){
								JSONArray array= JSON.parseArray(json.getString("blackmobile"));
								for (int i = 0; i < array.size(); i++) {
									org.json.JSONObject jobj=new org.json.JSONObject(array.get(i).toString());
									if(phoneBlacklist.length()==0){
										phoneBlacklist=jobj.getString("num");
									}else{
										phoneBlacklist=phoneBlacklist+";"+jobj.getString("num");
									}
								}
							}


							// Keys are prefixed with the username, so "bob" gives
							// "bobphoneblackstring". Both keys are written even when a push
							// carries only one array.
							String userName=PreferenceUtils.getString2("username", "");
							PreferenceUtils.putString2(userName+"phoneblackstring",phoneBlacklist);
							PreferenceUtils.putString2(userName+"orderblackstring",orderBlacklist);
							Log.e("黑名单推送数据", phoneBlacklist + "----" + orderBlacklist);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		context.sendBroadcast(msgIntent);
	}
}
