/*
 * Lists the three coupon channels with their binding state and opens the matching screen for each.
 * Every onResume reloads the list through ExpressApi, and the callback routes the response to the
 * shared handler. The handler dismisses the loading dialog and, on message 0, stores each
 * channel's id and status and colours its label. A click then reads that stored status: "0" opens
 * CouponChoiceAct with only the channel number, any other value opens CouponBindAct with channel,
 * id and status. Returning from either screen triggers a fresh fetch.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class CouponChannelAct extends BaseAct implements View.OnClickListener{
	
	private Context context;
	private Dialog loadingDialog;
	
	private LinearLayout channel1Layout,channel2Layout,channel3Layout;
	private TextView channel1Text,channel2Text,channel3Text;
	
	/**
	 * Filled by the handler from array entries 0, 1 and 2; they stay empty until the first
	 * successful response.
	 */
	private String channel1Id = "",channel2Id = "",channel3Id = "",channel1Status = "",channel2Status = "",channel3Status = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_channel_activity);
		context = this;
		PreferenceUtils.getInstance(this);
		
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the statuses each time the screen
		// reappears, e.g. after binding or unbinding on another screen.
		fetchChannels();
	}
	
	private void fetchChannels(){
		// Each fetch creates a new dialog and replaces the field; the handler dismisses whichever
		// one the field holds when it runs.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String userToken = PreferenceUtils.getString2("token", "");
		
		username = StringUtils.encode(username);
		
		ExpressApi.getInstance().listCouponChannels(username, userToken,new HttpRequest.Callback(){

			@Override
			public void execute(int action, String result,
					List<Cookie> cookies) {
				// -1 means a response body was received
				if(action == -1){
					System.out.println(result);
					final JSONObject root = JSON.parseObject(result);
					final int code = Integer.parseInt(root.getString("code"));
					final String info = root.getString("info");
					// A negative code both posts a toast and sends the code itself as a message,
					// so the handler still dismisses the dialog.
					if(code < 0){
						handler.post(new Runnable(){
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						handler.sendEmptyMessage(code);
					}else{
						Message message = new Message();
						if(code == 0){
							message.what = 0;
							Bundle data = new Bundle();
							data.putString("res", info);
							message.setData(data);
							// info travels as a string and is parsed as a JSON array only in the
							// handler, on the main thread.
							handler.sendMessage(message);
						}else if(code == 2){
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}else{
					handler.sendEmptyMessage(action);
				}
			}
			
		},context);
	}
	
	private void initViews(){
		View leftHeadButton = findViewById(R.id.headimg);
		leftHeadButton.setOnClickListener(this);
		TextView headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("设置");
		
		channel1Layout = (LinearLayout)findViewById(R.id.ll_channel_1);
		channel2Layout = (LinearLayout)findViewById(R.id.ll_channel_2);
		channel3Layout = (LinearLayout)findViewById(R.id.ll_channel_3);
		channel1Text = (TextView)findViewById(R.id.tv_channel_1);
		channel2Text = (TextView)findViewById(R.id.tv_channel_2);
		channel3Text = (TextView)findViewById(R.id.tv_channel_3);
		channel1Layout.setOnClickListener(this);
		channel2Layout.setOnClickListener(this);
		channel3Layout.setOnClickListener(this);
	}
	
	/**
	 * Every message dismisses the dialog first; only what 0 updates the views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			switch (msg.what){
			case 0:
				// The array must hold at least three objects; positions 0, 1 and 2 are taken as
				// channels 1, 2 and 3 in that order, whatever each object contains.
				JSONArray details = JSON.parseArray(msg.getData().getString("res"));
				channel1Id = details.getJSONObject(0).getString("id");
				channel2Id = details.getJSONObject(1).getString("id");
				channel3Id = details.getJSONObject(2).getString("id");
				channel1Status = details.getJSONObject(0).getString("status");
				channel2Status = details.getJSONObject(1).getString("status");
				channel3Status = details.getJSONObject(2).getString("status");
				// Status "0" shows "未设置" (not set) in grey; "1" shows "已绑定" (bound) and any other
				// value "已失效" (expired), both in orange. The same mapping repeats for channels 2
				// and 3.
				if(channel1Status.equals("0")){
					channel1Text.setText("未设置");
					channel1Text.setTextColor(Color.parseColor("#999999"));
				}else if(channel1Status.equals("1")){
					channel1Text.setText("已绑定");
					channel1Text.setTextColor(Color.parseColor("#f98700"));
				}else{
					channel1Text.setText("已失效");
					channel1Text.setTextColor(Color.parseColor("#f98700"));
				}
				if(channel2Status.equals("0")){
					channel2Text.setText("未设置");
					channel2Text.setTextColor(Color.parseColor("#999999"));
				}else if(channel2Status.equals("1")){
					channel2Text.setText("已绑定");
					channel2Text.setTextColor(Color.parseColor("#f98700"));
				}else{
					channel2Text.setText("已失效");
					channel2Text.setTextColor(Color.parseColor("#f98700"));
				}
				if(channel3Status.equals("0")){
					channel3Text.setText("未设置");
					channel3Text.setTextColor(Color.parseColor("#999999"));
				}else if(channel3Status.equals("1")){
					channel3Text.setText("已绑定");
					channel3Text.setTextColor(Color.parseColor("#f98700"));
				}else{
					channel3Text.setText("已失效");
					channel3Text.setTextColor(Color.parseColor("#f98700"));
				}
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headimg:
			this.finish();
			break;
		case R.id.ll_channel_1:
			// The stored status picks the target: "0" opens the coupon picker, any other value
			// opens CouponBindAct with the id and status that screen reads in onCreate and
			// initViews.
			if(channel1Status.equals("0")){
				Intent intent1 = new Intent(context,CouponChoiceAct.class);
				// Only the channel is passed, since no coupon is bound to it yet.
				intent1.putExtra("channel", "1");
				startActivity(intent1);
			}else{
				Intent intent1 = new Intent(context,CouponBindAct.class);
				intent1.putExtra("channel", "1");
				intent1.putExtra("id", channel1Id);
				intent1.putExtra("status", channel1Status);
				startActivity(intent1);
			}
			break;
		case R.id.ll_channel_2:
			// Same routing as channel 1, using channel 2's stored id and status.
			if(channel2Status.equals("0")){
				Intent intent1 = new Intent(context,CouponChoiceAct.class);
				intent1.putExtra("channel", "2");
				startActivity(intent1);
			}else{
				Intent intent1 = new Intent(context,CouponBindAct.class);
				intent1.putExtra("channel", "2");
				intent1.putExtra("id", channel2Id);
				intent1.putExtra("status", channel2Status);
				startActivity(intent1);
			}
			break;
		case R.id.ll_channel_3:
			// Same routing as channel 1, using channel 3's stored id and status.
			if(channel3Status.equals("0")){
				Intent intent1 = new Intent(context,CouponChoiceAct.class);
				intent1.putExtra("channel", "3");
				startActivity(intent1);
			}else{
				Intent intent1 = new Intent(context,CouponBindAct.class);
				intent1.putExtra("channel", "3");
				intent1.putExtra("id", channel3Id);
				intent1.putExtra("status", channel3Status);
				startActivity(intent1);
			}
			break;
		}
	}
}
