/*
 * Shows one message's full text. The title comes from the launching intent, and loadDetail fetches
 * the body by the intent's id and passes it to the Handler, which shows it or reports network
 * errors and login expiry.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class MessageDetailAct extends BaseAct {
	private Context context;
	private TextView contentView;
	/**
	 * Replaced in onCreate by the id extra before loadDetail runs; the request depends on that
	 * order.
	 */
	private String messageId = "";

	/**
	 * what is either the transport code (-3 or -2) or the server code (0 for content loaded, 2 for
	 * login required).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -3:
				ToastUtils.show(context, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.show(context, R.string.net_failed);
				break;
			case 2:
				ToastUtils.show(context, "请重新登录!");
				ToastUtils.startActivity(context,LoginActivity.class);
				finish();
				break;
			case 0:
				String res=msg.getData().getString("res");
				// res is the info field of a code 0 reply, parsed as one JSON object whose content
				// field becomes the body text.
				JSONObject message = JSON.parseObject(res);
				contentView.setText(message.getString("content"));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_activity);
		context = this;
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText(getIntent().getStringExtra("title"));
		contentView = (TextView) findViewById(R.id.tv_content);

		messageId = getIntent().getStringExtra("id");
		loadDetail();
	}

	private void loadDetail() {
		String username=PreferenceUtils.getString("username", "");
		String token=PreferenceUtils.getString("token", "");
		username= StringUtils.encode(username);
		ExpressApi.getInstance().getMsgById(username, token, messageId, new OkHttpDns.Callback(){

			@Override
			public void execute(int httpCode, String result, List<Cookie> headers) {
				// -1 marks a completed request with a JSON body; negative server codes are toasted
				// through handler.post, and other transport codes reach the handler as what.
				if (httpCode == -1) {
					System.out.println(result);
					JSONObject jsonObject = JSON.parseObject(result);
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message message = new Message();
						switch (code) {
						case 0:
							message.what = 0;
							Bundle bundle=new Bundle();
							bundle.putString("res", info);
							message.setData(bundle);
							handler.sendMessage(message);
							break;
						case 2:
							message.what = 2;
							handler.sendMessage(message);
							break;
						}
					}
				} else {
					handler.sendEmptyMessage(httpCode);
				}
			}}, this);
	}
}
