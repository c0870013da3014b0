/*
 * Shows the coupon bound to one order channel and lets the user unbind it. onCreate reads the
 * channel, coupon id and status extras, builds the views, then requests the coupon details. Both
 * that request and the unbind request go through ExpressApi with the stored username (encoded) and
 * token. Their callbacks pass results to the shared handler, which dismisses the shared loading
 * dialog and then either fills the views (message 0) or confirms the unbind and closes (message
 * 1). Negative server codes are shown as a toast instead.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class CouponBindAct extends BaseAct implements View.OnClickListener{
	
	private LinearLayout llBackground;

	private Context context;
	private Dialog loadingDialog;
	
	private String channel = "";//1-名片/寄件二维码，2-微信小程序下单，3-小程序下单并支付
	private String couponId = "";
	
	private TextView tipText,nameText,priceText,totalText,getText,useText,debindText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_bind_activity);
		context = this;
		PreferenceUtils.getInstance(this);
		
		// Both extras must be read before initViews, which branches on channel; status is not
		// stored here and is read from the intent inside initViews.
		channel = getIntent().getStringExtra("channel");
		couponId = getIntent().getStringExtra("id");
		
		initViews();
		// Runs after initViews because the handler writes into the text views that initViews looks
		// up.
		fetchCoupon();
	}
	
	private void fetchCoupon(){
		// Kept in a field so that whichever path runs, the handler or the error runnable, can
		// dismiss it.
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String userToken = PreferenceUtils.getString2("token", "");
		
		// Only the username is encoded before sending; the token goes as stored.
		username = StringUtils.encode(username);
		
		ExpressApi.getInstance().getCouponInfo(username, userToken,couponId,new HttpRequest.Callback(){

			@Override
			public void execute(int action, String result,
					List<Cookie> cookies) {
				// -1 means a response body was received
				if(action == -1){
					System.out.println(result);
					final JSONObject root = JSON.parseObject(result);
					// code decides the path: below zero shows info as a toast; 0 carries info (the
					// coupon JSON) to the handler as what 0; 2 becomes what 2, which the handler
					// only uses to dismiss the dialog; other non-negative codes send no message.
					final int code = Integer.parseInt(root.getString("code"));
					final String info = root.getString("info");
					if(code < 0){
						// Posted through the handler so the dismissal and toast run on the
						// handler's thread, the main thread here.
						handler.post(new Runnable(){
							@Override
							public void run() {
								if(loadingDialog!=null){
									loadingDialog.dismiss();
								}
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					}else{
						Message message = new Message();
						if(code == 0){
							message.what = 0;
							Bundle data = new Bundle();
							data.putString("res", info);
							message.setData(data);
							handler.sendMessage(message);
						}else if(code == 2){
							message.what = 2;
							handler.sendMessage(message);
						}
					}
				}else{
					// Any other action value is forwarded unchanged as the message code.
					handler.sendEmptyMessage(action);
				}
			}
			
		},context);
	}
	
	private void initViews(){
		View leftHeadButton = findViewById(R.id.headimg);
		leftHeadButton.setOnClickListener(this);
		TextView headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText("优惠券管理");
		
		tipText = (TextView)findViewById(R.id.tv_coupon_tip);
		nameText = (TextView)findViewById(R.id.tv_name);
		priceText = (TextView)findViewById(R.id.tv_price);
		totalText = (TextView)findViewById(R.id.tv_total);
		getText = (TextView)findViewById(R.id.tv_get);
		useText = (TextView)findViewById(R.id.tv_use);
		debindText = (TextView)findViewById(R.id.tv_debind);
		llBackground = (LinearLayout)findViewById(R.id.ll_bg);
		// Channels "1" and "2" get their own tip; every other value, including "3", gets the
		// order-and-pay tip.
		if(channel.equals("1")){
			tipText.setText("客户扫描您的名片、寄件二维码时，就可以自动领取您已绑定的优惠券。");
		}else if(channel.equals("2")){
			tipText.setText("客户主动通过微信小程序「速达」下单后，会自动领取您已绑定的优惠券。");
		}else{
			tipText.setText("客户通过「速达」小程序下单并支付后，会自动领取您已绑定的优惠券。");
		}
		debindText.setOnClickListener(this);
		
		String status = getIntent().getStringExtra("status");
		// Status "2" picks coupon_bg3; every other status, such as "1", uses coupon_bg2.
		if(status.equals("2")){
			llBackground.setBackground(getResources().getDrawable(R.drawable.coupon_bg3));
		}else{
			llBackground.setBackground(getResources().getDrawable(R.drawable.coupon_bg2));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.headimg:
			this.finish();
			break;
		case R.id.tv_debind:
			unbindCoupon();
			break;
		}
	}
	
	private void unbindCoupon(){
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String userToken = PreferenceUtils.getString2("token", "");
		
		username = StringUtils.encode(username);
		
		// Unbinding reuses the bind call with an empty coupon id for this channel; success is sent
		// as what 1 rather than 0, so the handler toasts and finishes instead of parsing details.
		ExpressApi.getInstance().bindCouponChannel(username, userToken,"",channel,new HttpRequest.Callback(){

			@Override
			public void execute(int action, String result,
					List<Cookie> cookies) {
				// -1 means a response body was received
				if(action == -1){
					System.out.println(result);
					final JSONObject root = JSON.parseObject(result);
					final int code = Integer.parseInt(root.getString("code"));
					final String info = root.getString("info");
					if(code < 0){
						handler.post(new Runnable(){
							@Override
							public void run() {
								if(loadingDialog!=null){
									loadingDialog.dismiss();
								}
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					}else{
						Message message = new Message();
						if(code == 0){
							message.what = 1;
							Bundle data = new Bundle();
							data.putString("res", info);
							message.setData(data);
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
	
	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there;
	 * every message first dismisses the loading dialog, then only what 0 or 1 does more.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(loadingDialog!=null){
				loadingDialog.dismiss();
			}
			switch (msg.what){
			case 0:
				// info holds one coupon object whose type, discount and count fields are all read
				// as strings.
				JSONObject detail = JSON.parseObject(msg.getData().getString("res"));
				nameText.setText(detail.getString("name"));
				// Type "1" is a fixed amount shown in yuan; any other type is a rate shown to one
				// decimal, e.g. discount "8.5" gives "8.5折" and "8" gives "8.0折".
				if(detail.getString("type").equals("1")){
					priceText.setText(detail.getString("discount") + "元");
				}else{
					priceText.setText(String.format("%.1f", Float.parseFloat(detail.getString("discount"))) + "折");
				}
				totalText.setText("发放数量\n" + detail.getString("coupon_num") + "张");
				// Receivers and claimed coupons share one line, e.g. 3 people and 5 coupons give
				// "3人/5张".
				getText.setText("领取人数/张数\n" + detail.getString("get_people_num") + "人/" + detail.getString("get_num") + "张");
				useText.setText("已使用\n" + detail.getString("use_num") + "张");
				break;
			case 1:
				ToastUtils.show(context, "解除绑定成功");
				// Closing returns to the channel list, whose onResume reloads the statuses.
				finish();
				break;
			}
		}
	};
}
