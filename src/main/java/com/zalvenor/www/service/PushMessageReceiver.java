/*
 * Handles callbacks from the JPush SDK. Most callbacks only log. Tag, alias and mobile-number
 * results are passed to PushResultHandler and then to the superclass. An alias result with code
 * 6002 is retried through aliasHandler after a delay. processCustomMessage builds an in-app
 * broadcast from a custom message when KDGApplication.receivePush is set. It reads the extras JSON
 * and takes one of two paths: a "newbill" order for the logged-in user opens a popup over
 * MainActivity, and any other action updates the phone and order blacklists kept in preferences
 * under the username.
 */
package com.zalvenor.www.service;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.OrderDetailsActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import org.json.JSONException;

public class PushMessageReceiver extends JPushMessageReceiver {
	private static final String logTag = "PushMessageReceiver";
	
	/**
	 * Id for a delayed alias retry; the handler's switch acts only on this value and logs any
	 * other.
	 */
	private static final int setAliasMessageId = 1001;

	
	/**
	 * Holds the "num" values from each "blacknum" array, joined with ";". Values are appended and
	 * never cleared, so a second push to the same receiver instance adds to earlier ones: "" plus
	 * ["a","b"] gives "a;b", and then ["c"] gives "a;b;c".
	 */
	private String orderBlackList = "";
	private String phoneBlackList = "";
	/**
	 * Set in onAliasOperatorResult before the retry is posted, so the handler has a Context when
	 * it runs later.
	 */
	private Context context;
	/**
	 * Inflated only while MainActivity.instance is non-null; the listeners below dismiss this same
	 * view.
	 */
	private View newOrderView = null;
	/**
	 * 延迟加载极光推送别名
	 */
	private final Handler aliasHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case setAliasMessageId:
				Log.d(logTag, "Set alias in handler.");
				// Retries with sequence number 1, using the alias carried in msg.obj from the
				// failed result.
				JPushInterface.setAlias(context,1, (String) msg.obj);
				break;
			default:
				Log.i(logTag, "Unhandled msg - " + msg.what);
			}
		}
	};

	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
		Log.e(logTag, "[onMultiActionClicked] 用户点击了通知栏按钮");
		Bundle bundle = intent.getExtras();
		// Bundle.getString returns null when the key is absent, and that case is handled just
		// below.
		String nActionExtra = bundle
				.getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");

		// 开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
		if (nActionExtra == null) {
			Log.d(logTag, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
			return;
		}
		if (nActionExtra.equals("my_extra1")) {
			Log.e(logTag, "[onMultiActionClicked] 用户点击通知栏按钮一");
		} else if (nActionExtra.equals("my_extra2")) {
			Log.e(logTag, "[onMultiActionClicked] 用户点击通知栏按钮二");
		} else if (nActionExtra.equals("my_extra3")) {
			Log.e(logTag, "[onMultiActionClicked] 用户点击通知栏按钮三");
		} else {
			Log.e(logTag, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
		}
	}

	@Override
	public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
		Log.e(logTag, "[onNotifyMessageDismiss] " + message);
	}

	@Override
	public void onRegister(Context context, String registrationId) {
		Log.e(logTag, "[onRegister] " + registrationId);
	}

	private Ringtone ringtone;
	@Override
	public void onConnected(Context context, boolean isConnected) {
		Log.e(logTag, "[onConnected] "+ isConnected);
		// Turns the bundled order_new raw resource into a Ringtone URI. The result is stored in
		// the field and rebuilt on every connection change.
		ringtone =RingtoneManager.getRingtone(context,
				Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.order_new));
	}

	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.e(logTag, "[onCommandResult] " + cmdMessage);
	}

	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		super.onTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		//检查标签操作返回信息
		PushResultHandler.getInstance().onCheckTagOperatorResult(context, jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}

	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		//设置别名操作返回信息
		if (jPushMessage.getErrorCode() == 0){
			Log.e("极光推送别名设置成功--", jPushMessage.getAlias());
		}
		// Code 6002 schedules one retry after 6000 ms: the context is saved, then a message
		// carrying the alias is posted. Forwarding below still happens for this code and for every
		// other code.
		if (jPushMessage.getErrorCode() == 6002) {
			this.context = context;
			Message message = aliasHandler.obtainMessage(setAliasMessageId, jPushMessage.getAlias());
			aliasHandler.sendMessageDelayed(message, 1000 * 6);
		}
		PushResultHandler.getInstance().onAliasOperatorResult(context, jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		//设置手机号操作返回信息
		PushResultHandler.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}

	private void processCustomMessage(final Context context, CustomMessage customMessage) {

		// Created up front so the OK listener can fill it when the user clicks, well after this
		// method has returned.
		Bundle bundle = new Bundle();
		// When the flag is false, nothing is parsed and no broadcast is sent.
		if (KDGApplication.receivePush) {
			String message = customMessage.message;
			String extras = customMessage.extra;
			String title = customMessage.title;

			Intent msgIntent = new Intent("com.zalvenor.www.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			msgIntent.putExtra("title", title);

			if (!StringUtils.isEmpty(extras)) {
				JSONObject extraJson = JSON.parseObject(extras);
				if (null != extraJson) {
					// "extras" is attached only when the string is non-empty and parses to a JSON
					// object.
					msgIntent.putExtra("extras", extras);
					try {
						if (extraJson.containsKey("action")) {
							// Both tests must pass. A "newbill" addressed to another username
							// falls through to the blacklist branch.
							if (extraJson.getString("action").equals("newbill")
									&& extraJson.getString("user").equals(PreferenceUtils.getString("username", ""))) {
								if (MainActivity.instance != null) {
									newOrderView = LayoutInflater
											.from(MainActivity.instance)
											.inflate(R.layout.new_order_windows, null);
								}

								// AppConfig.guideShown lets only one popup show at a time. It
								// becomes true when the popup is shown and false again after
								// Cancel or OK.
								if (!AppConfig.guideShown && MainActivity.instance != null) {
									PopupUtils.showWindow(MainActivity.instance, newOrderView);
									AppConfig.guideShown = true;
									TextView tv = (TextView) newOrderView.findViewById(R.id.tv_id_card);
									tv.setText(message);
									newOrderView.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PopupUtils.dismissWindow(newOrderView);
											AppConfig.guideShown = false;
										}
									});
									newOrderView.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PopupUtils.dismissWindow(newOrderView);
											Intent intent = new Intent(context,
													OrderDetailsActivity.class);
											// order_id is read from the captured extras only when
											// OK is clicked; the bundle also carries iscreat = 0.
											bundle.putString("id", extraJson.getString("order_id"));
											bundle.putInt("iscreat", 0);
											intent.putExtras(bundle);
											// NEW_TASK is needed because the context here is not
											// an Activity; CLEAR_TOP reuses an existing
											// OrderDetailsActivity in the stack.
											intent.setFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK
															| Intent.FLAG_ACTIVITY_CLEAR_TOP);
											context.startActivity(intent);
											AppConfig.guideShown = false;
										}
									});
								}

							} else {

								if (extraJson.containsKey("blacknum")) {

									// Each element is turned back into a string and parsed with
									// org.json. A missing "num" throws JSONException, which jumps
									// to the catch: values added so far stay in the field, but
									// nothing is saved.
									JSONArray numArray = JSON.parseArray(extraJson.getString("blacknum"));

									for (int i = 0; i < numArray.size();i++) {
										org.json.JSONObject objItem = new org.json.JSONObject(numArray.get(i).toString());
										if (orderBlackList.length() == 0) {
											orderBlackList = objItem.getString("num");
										} else {
											orderBlackList = orderBlackList + ";" +objItem.getString("num");
										}
									}
								}

								if (extraJson.containsKey("blackmobile")) {

									JSONArray mobileArray = JSON.parseArray(extraJson.getString("blackmobile"));

									for (int i = 0; i < mobileArray.size();i++) {

										org.json.JSONObject objItem = new org.json.JSONObject(mobileArray.get(i).toString());
										if (phoneBlackList.length() == 0) {
											phoneBlackList = objItem.getString("num");
										} else {
											phoneBlackList = phoneBlackList + ";" +objItem
													.getString("num");
										}
									}
								}

								// Keys carry the username as a prefix; for user "u1" the keys are
								// "u1phoneblackstring" and "u1orderblackstring".
								String phoneKey = PreferenceUtils.getString("username", "");

								PreferenceUtils.putString(phoneKey
										+ "phoneblackstring", phoneBlackList);
								PreferenceUtils.putString(phoneKey
										+ "orderblackstring", orderBlackList);
								Log.e("黑名单推送数据", phoneBlackList + "----" + orderBlackList);

							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			// Sent whenever receivePush is true, even when extras were empty or parsing failed
			// part way.
			context.sendBroadcast(msgIntent);
		}
	}

}
