/*
 * Runs as a foreground service that downloads the customer list one page at a time into the local
 * database. Each start command asks ExpressApi for the current page. The callback turns the reply
 * into a message for fetchHandler. For a non-empty page, the handler converts the list into
 * ContactBean rows on a single background thread and requests the next page. The table is cleared
 * only for page 1. An empty page saves the returned "vid" under the username and stops the
 * service, and any failure status also stops it.
 */
package com.zalvenor.www.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PinyinUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpDataUserService extends Service {

	private String userName;
	/**
	 * One-based page counter, advanced after each non-empty page and never reset inside an
	 * instance.
	 */
	private int pageIndex = 1;
	private PinyinUtils pinyinHelper;
	/**
	 * One static thread runs the database tasks in submission order, so page 1's deleteAll always
	 * comes before later pages' inserts.
	 */
	private static final ExecutorService dbExecutor = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		// The encoded username is used both in the request and in the "vid_" preference key.
		userName = StringUtils.encode(PreferenceUtils.getString("username",""));
		pinyinHelper = PinyinUtils.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel id must match the one passed to the builder; startForeground with id 1
			// keeps the service in the foreground from creation.
			NotificationChannel channel = new NotificationChannel("com.zalvenor.www", "Channel One", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
			Notification notification = new Notification.Builder(getApplicationContext())
					.setChannelId("com.zalvenor.www").build();
			startForeground(1, notification);
		} else {
			startForeground(1, new Notification());
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		fetchPage(pageIndex);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		stopSelf();
		super.onDestroy();
	}

	/**
	 * 拉取页数
	 */
	private void fetchPage( int page) {

		String token = PreferenceUtils.getString("token","");
		int pn = page;
		ExpressApi.getInstance().listCustomers(userName, token,
				pn, new Callback() {
					@Override
					public void execute(int code, String reason,List<okhttp3.Cookie> cookies) {
						// Code -1 means reason holds the JSON body. Status 0 becomes message 200,
						// and status 2 becomes message 2. Any other code is forwarded as the
						// message id, and the handler stops the service on anything but 200.
						if(code == -1){
							System.out.println(reason);
							JSONObject json = JSON.parseObject(reason);
							int status = Integer.parseInt(json
									.getString("code"));
							String info = json.getString("info");
							// A negative status stops the service from the handler's thread
							// instead of the callback's thread.
							if (status < 0) {
								fetchHandler.post(new Runnable() {
									@Override
									public void run() {
										UpDataUserService.this.stopSelf();
									}
								});

								return;
							}
							Message msg = new Message();
							if (status == 0) {
								msg.what = 200;
								Bundle data = new Bundle();
								data.putString("result", info);
								msg.setData(data);
								fetchHandler.sendMessage(msg);
							} else if (status == 2) {
								msg.what=2;
								fetchHandler.sendMessage(msg);
							}

						}else{
							fetchHandler.sendEmptyMessage(code);
						}
					}
				},getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler fetchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 200) {
				String result = msg.getData().getString("result");
				JSONObject json = JSON.parseObject(result);
				JSONArray array = json.getJSONArray("list");
				final List<ContactBean> contacts = new ArrayList<>();
				Log.e("拉取到数据"+array.size(),"-----------"+ DateUtils.nowDateTime());
				if (array.size() > 0) {
					// Copied because pageIndex is incremented before the task runs. The task for
					// page 1 still sees 1, so only the first page clears the table.
					final int savedPage = pageIndex;
					dbExecutor.execute(new Runnable() {
						@Override
						public void run() {
							for (int i = 0; i < array.size(); i++) {
								JSONObject jsonuser = array.getJSONObject(i);
								ContactBean contact = buildContact(jsonuser);
								contacts.add(contact);
							}
							Log.e("装填数据"+array.size(),"-----------"+ DateUtils.nowDateTime());
							KDGApplication.dbHelper.open();
							if (savedPage == 1) {
								KDGApplication.dbHelper.deleteAll();
							}
							KDGApplication.dbHelper.insertAll(
									contacts);
						}
					});
					Log.e("存入数据库"+array.size(),"-----------"+ DateUtils.nowDateTime());
					// The next page is requested without waiting for the database task; the
					// single-thread executor keeps the inserts in page order.
					pageIndex = pageIndex + 1;
					fetchPage(pageIndex);
					Log.e("拉取---------------",""+ pageIndex);
				} else {
					Log.e("拉取完毕",""+ pageIndex);
					// Only an empty page, which marks the end of the list, stores "vid".
					PreferenceUtils.putString("vid_"
							+ userName,json.getString("vid"));
					UpDataUserService.this.stopSelf();
				}
			} else {
				// Any code other than 200, such as 2 or a transport code, ends the sync.
				UpDataUserService.this.stopSelf();
			}
		}
	};

	private ContactBean buildContact(JSONObject json) {
		ContactBean contact = new ContactBean();
		contact.setAddr(json.getString("addr"));
		contact.setLast4(json.getString("last4"));
		contact.setMobile(json.getString("mobile"));
		contact.setNote(json.getString("note"));
		// Every downloaded contact is stored with ischange "0".
		contact.setIschange("0");
		String name = json.getString("name");
		contact.setName(name);
		String pinyin = pinyinHelper.getPinyin(name);
		// The sort key is the uppercased first pinyin letter, with "#" as the fallback. "zhang"
		// gives "Z", while "1abc", a null pinyin and an empty pinyin all give "#".
		String sortString = "#";
		if(pinyin != null && pinyin.length() > 0) {
			sortString = pinyin.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				sortString = sortString.toUpperCase();
			}else{
				sortString = "#";
			}
		}
		contact.setPinyin(pinyin);
		contact.setSortLetters(sortString);
		return contact;
	}
}
