/*
 * Lists the user's call records fetched from the server and lets the user share a recording or
 * pick a record to return to the caller. onCreate builds the views and starts loadRecords, whose
 * callback sends the reply's "return_info" text to the handler as message 100. The handler parses
 * that text into RecordBean objects in the records list shown by RecordAdapter. The adapter holds
 * the same handler and sends message 10 with a recording's url, mobile and addtime, which becomes
 * a share dialog. Share results return through onActivityResult and shareListener.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.RecordAdapter;
import com.zalvenor.www.bean.RecordBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PlayerManager;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class CallRecordActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView callBackView, recordText, headText;

	private CallRecordActivity context;
	private RecordAdapter adapter;

	private TextView emptyView;

	/**
	 * Shared with RecordAdapter and refilled in place when message 100 arrives.
	 */
	List<RecordBean> records = new ArrayList<RecordBean>();

	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_record_activity);
		context = this;
		AppConfig.debugMode = false;
		initViews();
		// Loads only once per creation, so returning to this screen does not refresh the list.
		loadRecords();
	}
	private String shareUrl = "";
	private String shareText = "";
	/**
	 * Message 100 expects the record array as a JSON string under "result". An empty string shows
	 * the empty view and a toast in place of the list.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				progressDialog.dismiss();
				String result = msg.getData().getString("result");
				if (result.equals("")) {
					ToastUtils.show(context, "没有任何数据");
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					return;
				}
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				records.clear();
				JSONArray array = JSON.parseArray(result);
				for (int i = 0; i < array.size(); i++) {
					RecordBean bean = null;
					// If parseRecord throws, bean stays null and null is still added, so records
					// keeps one slot for each array element.
					try {
						bean = parseRecord(array.getJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					records.add(bean);
				}
				adapter.notifyDataSetChanged();
				break;
			case 10:
				// sent by the adapter to share a recording
				shareUrl = msg.getData().getString("url");
				// The title is a fixed prefix followed by the called number and the date, each on
				// its own line.
				shareText = "语音分享\n被叫号码：" + msg.getData().getString("mobile") + "\n日期：" + msg.getData().getString("addtime");
				shareRecord();
				break;
			}
		};
	};
	/**
	 * Shares shareUrl as a web link titled shareText with a fixed thumbnail, offering four
	 * platforms; the outcome arrives in shareListener.
	 */
	private void shareRecord() {
		UMImage image = new UMImage(context, R.drawable.record_voice_start_icon);
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(shareText);
		web.setThumb(image);
		web.setDescription("语音通话记录");

		new ShareAction(context).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(shareListener).open();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the PlayerManager singleton when the screen is destroyed.
		PlayerManager.getInstance().release();
	}
	private Dialog progressDialog;
	/**
	 * Reads "return_code" and "return_info" from the reply. Only 0 reaches message 100; any other
	 * value toasts return_info. A callback code other than -1 shows a network-failure toast. Each
	 * branch dismisses the dialog on the handler's thread.
	 */
	private void loadRecords() {
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		progressDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
		progressDialog.show();
		ExpressApi.getInstance().getCallList(username, token, new OkHttpDns.Callback() {
			public void execute( int code,  String info,
					List<Cookie> headers) {
				if (code == -1) {
					System.out.println(info);
					JSONObject object = JSON.parseObject(info);
					final int result = Integer.parseInt(object.getString("return_code"));
					final String return_info = object.getString("return_info");
					if (result < 0) {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.show(context, return_info);
							}
						});
						return;
					}
					Message message = new Message();
					if (result == 0) {
						message.what = 100;
						Bundle bundle = new Bundle();
						bundle.putString("result", return_info);
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								ToastUtils.show(context, return_info);
							}
						});
					}
				} else {
					handler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ToastUtils.show(context, "网络连接失败");
						}
					});
				}
			};
		}, context);
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_record);
		callBackView = (TextView) findViewById(R.id.tv_call_back);
		recordText = (TextView) findViewById(R.id.tv_record);
		headText = (TextView) findViewById(R.id.headtext);
		findViewById(R.id.headimg).setOnClickListener(this);
		callBackView.setOnClickListener(this);
		headText.setText("通话记录");
		emptyView = (TextView) findViewById(R.id.tv_record_empty);
		listView.setOnItemClickListener(this);
		// The adapter gets the handler so it can send message 10 for sharing.
		adapter = new RecordAdapter(context, records, handler);
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		// The call-back view also just closes the screen.
		case R.id.tv_call_back:
			finish();
			break;
		}
	}

	/**
	 * 分享调用后回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the share SDK so a share opened by shareRecord can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	private UMShareListener shareListener = new UMShareListener() {
		public void onStart(SHARE_MEDIA platform) {

		}

		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
		}

		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
		}

		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Copies seven string fields and sets isplay to false, so every record starts in the
	 * not-playing state.
	 */
	private RecordBean parseRecord(JSONObject object) throws JSONException {
		RecordBean bean = new RecordBean();
		bean.setMobile(object.getString("mobile"));
		bean.setCallduration(object.getString("callduration"));
		bean.setStype(object.getString("stype"));
		bean.setUrl(object.getString("url"));
		bean.setAdd_time(object.getString("add_time"));
		bean.setRealname(object.getString("realname"));
		bean.setShareurl(object.getString("shareurl"));
		bean.setIsplay(false);
		return bean;
	}

	/**
	 * Returns the tapped record's mobile and name with result code 30, then closes.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("mobile", records.get(position).getMobile());
		intent.putExtra("name", records.get(position).getName());
		setResult(30, intent);
		finish();
	}
}
