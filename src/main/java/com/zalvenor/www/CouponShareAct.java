/*
 * Shows one coupon, fetched by the "id" extra of the launching Intent, as a card with a QR code
 * and its terms, and lets the user save that card as an image or share it to WeChat. loadCoupon
 * runs on every onResume and hands its result to messageHandler, which fills the views and stores
 * the mini-program path, mini-program id and coupon name in fields that the share taps read later.
 * Until a load succeeds those fields stay empty strings. The share popup is rebuilt on each share
 * tap, and its buttons route back into this activity's onClick.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Cookie;

public class CouponShareAct extends BaseAct implements View.OnClickListener {
	private static final String	WX_APP_ID	= "YOUR_WX_APP_ID";
	private Context			context;	//上下文对象
	private IWXAPI			wxApi;
	/**
	 * Replaced in onCreate by the "id" extra, which is null when the Intent lacks it. It is sent
	 * with getCouponInfo and also names the saved image file.
	 */
	private String			couponId			= "";
	/**
	 * Set only in case 0 of messageHandler and then read by shareMiniProgram, so a share before
	 * the first successful load carries empty values.
	 */
	private String			miniPath			= "";		//跳转小程序路径
	private String			miniProgramId		= "";
	private String			couponName			= "";
	/**
	 * A new dialog is created on each loadCoupon call. It is dismissed by messageHandler or by the
	 * posted error runnable.
	 */
	private Dialog			loadingDialog;
	private FrameLayout		qrContainer;
	private ImageView		qrImage;
	private TextView		costText;
	private TextView		useConditionText;
	private TextView		limitText;
	private TextView		periodText;
	private TextView		downloadButton;
	private TextView		shareButton;
	private PopupWindow		sharePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_share_activity);
		context = this;

		// Runs before loadCoupon, which reads the stored username and token through the static
		// PreferenceUtils.getString2.
		PreferenceUtils.getInstance(this);
		couponId = getIntent().getStringExtra("id");
		initViews();

		// The API object is registered here, before any isWXAppInstalled or sendReq call made from
		// onClick.
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the card each time the activity comes back to the foreground,
		// and each call shows a fresh loading dialog.
		loadCoupon();
	}

	private void loadCoupon() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().getCouponInfo(username, token, couponId, new OkHttpDns.Callback() {
			@Override
			public void execute(int resultCode, String responseMsg, List<Cookie> cookies) {
				// -1 marks a received response body. Any other result code is forwarded to
				// messageHandler as an empty message with that code as its what, so the dialog
				// dismissal happens on the handler's thread.
				if (resultCode == -1) {
					System.out.println(responseMsg);
					JSONObject jsonObject = JSON.parseObject(responseMsg);
					// The "code" field arrives as a string. Negative values put an error text in
					// "info", 0 puts the coupon JSON as a string in "info", and 2 sends what 2,
					// for which the handler only dismisses the dialog.
					int resCode = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (resCode < 0) {
						// Posted through messageHandler so the dismiss and the toast run on the
						// thread that owns the handler.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});

					} else {
						Message msg = new Message();
						if (resCode == 0) {
							msg.what = 0;
							Bundle data = new Bundle();
							data.putString("res", info);
							msg.setData(data);
							messageHandler.sendMessage(msg);
						} else if (resCode == 2) {
							msg.what = 2;
							messageHandler.sendMessage(msg);
						}
					}
				} else {
					messageHandler.sendEmptyMessage(resultCode);
				}
			}
		}, context);
	}

	/**
	 * Built in a field initializer, so it is bound to the looper of the thread constructing the
	 * activity. Every message first dismisses the loading dialog. what 0 renders the coupon and
	 * what 1 saves the card image.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				JSONObject jsonObject = JSON.parseObject(msg.getData().getString("res"));

				Bitmap mBitmap = null;
				try {
					// The QR side length is qrImage's width at the moment the response is handled.
					// If encoding throws, the error is only logged and the view keeps its
					// background.
					mBitmap = BarcodeUtils.createQrCode(jsonObject.getString("g_url"), qrImage.getWidth());
				} catch (WriterException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (mBitmap != null) {
					qrImage.setImageBitmap(mBitmap);
					qrImage.setBackground(null);
				}
				// Type "1" shows "discount" as an amount. Any other type treats it as a rate with
				// one decimal place: for example "8.5" gives 领8.5折券 and "9" gives 领9.0折券.
				if (jsonObject.getString("type").equals("1")) {
					costText.setText("立减" + jsonObject.getString("discount") + "元");
				}
				else {
					float discount = Float.parseFloat(jsonObject.getString("discount"));
					String smallDiscount = String.format("%.1f", discount);
					costText.setText("领" + smallDiscount + "折券");
				}
				useConditionText.setText("1、使用条件：订单金额满" + jsonObject.getString("min_pay") + "元");
				// A limit_num of "0" is shown as no limit. Any other value is shown as the
				// per-person count.
				if (jsonObject.getString("limit_num").equals("0")) {
					limitText.setText("2、限领张数：不限制");
				}
				else {
					limitText.setText("2、限领张数：每人限领" + jsonObject.getString("limit_num") + "张");
				}
				periodText.setText("3、使用期限：" + jsonObject.getString("start_time") + "至" + jsonObject.getString("end_time"));
				// Kept for shareMiniProgram: g_path becomes the mini-program path, g_id its
				// userName, and name the message title.
				miniPath = jsonObject.getString("g_path");
				miniProgramId = jsonObject.getString("g_id");
				couponName = jsonObject.getString("name");
				break;
			case 1:
				// The whole card container, not just the QR image, is drawn into the bitmap that
				// gets saved.
				Bitmap bitmap = BitmapUtils.viewToBitmap(qrContainer);
				// 储存优惠券图片到手机
				try {
					// The folder is made under the external storage root when it is missing. For
					// coupon id 42 the file is coupon/yhq_42.jpg, and a later save of the same
					// coupon overwrites it.
					File filefolder = new File(Environment.getExternalStorageDirectory(), "coupon");
					if (!filefolder.exists()) {
						filefolder.mkdirs();
					}
					String fileName = "yhq_" + couponId + ".jpg";
					File file = new File(filefolder, fileName);
					FileOutputStream out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 10, out);
					out.flush();
					out.close();
					try {
						// A copy is also inserted into MediaStore. A FileNotFoundException here is
						// only logged, and the scan broadcast and the success toast still follow.
						MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// 通知图库更新
					Uri uri = Uri.fromFile(file);
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					ToastUtils.show(context, "保存成功！");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Receives the outcome of the WeChat Moments share made through ShareAction and reports it
	 * with a toast. onStart does nothing.
	 */
	private UMShareListener			shareListener		= new UMShareListener() {
															@Override
															public void onResult(SHARE_MEDIA platform) {
																Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
															}

															@Override
															public void onError(SHARE_MEDIA platform, Throwable t) {
																Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
															}

															@Override
															public void onCancel(SHARE_MEDIA platform) {
																Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
															}

															@Override
															public void onStart(SHARE_MEDIA platform) {
															}
														};

	private void initViews() {
		// The headimg view works as the back control and finishes the activity.
		findViewById(R.id.headimg).setOnClickListener(this);
		qrContainer = (FrameLayout) findViewById(R.id.fl_container);
		qrImage = (ImageView) findViewById(R.id.tv_coupon_qr);
		costText = (TextView) findViewById(R.id.tv_coupon_cost);
		useConditionText = (TextView) findViewById(R.id.tv_condition_1);
		limitText = (TextView) findViewById(R.id.tv_condition_2);
		periodText = (TextView) findViewById(R.id.tv_condition_3);
		downloadButton = (TextView) findViewById(R.id.tv_coupon_down);
		shareButton = (TextView) findViewById(R.id.tv_coupon_share);
		downloadButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles both the activity's views and the popup buttons. share_wechat, share_wxcircle
		// and btn_cancel exist only in the popup layout, so sharePopup has already been created
		// when they fire.
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.tv_coupon_share:
			getPopupWindow(v);
			break;
		case R.id.tv_coupon_down:
			Message msg1 = new Message();
			msg1.what = 1;
			messageHandler.sendMessage(msg1);
			break;
		case R.id.share_wechat:
			boolean success = wxApi.isWXAppInstalled();
			if (!success) {
				ToastUtils.show(context, "您还未安装微信客户端");
				return;
			}
			// For the chat share, the card is captured and passed through BitmapUtils.scaleBitmap
			// before it becomes the mini-program thumbnail.
			Bitmap bitmap = BitmapUtils.viewToBitmap(qrContainer);
			bitmap = BitmapUtils.scaleBitmap(bitmap, 300, 300.0f);
			String title = this.couponName;
			String description = "寄件找我下单领优惠";
			String webpageUrl = "http://www.courier-portal.example";
			shareMiniProgram(title, description, webpageUrl, bitmap);
			this.sharePopup.dismiss();
			break;
		case R.id.share_wxcircle:
			boolean success2 = wxApi.isWXAppInstalled();
			if (!success2) {
				ToastUtils.show(context, "您还未安装微信客户端");
				return;
			}
			Bitmap bitmap2 = BitmapUtils.viewToBitmap(qrContainer);
			// Moments gets the full card image through the share SDK instead of a mini-program
			// card, using SCALE compression.
			UMImage image = new UMImage(context, bitmap2);
			image.compressStyle = UMImage.CompressStyle.SCALE;
			//分享图片
			new ShareAction(this).withMedia(image).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
			this.sharePopup.dismiss();
			break;
		case R.id.btn_cancel:
			this.sharePopup.dismiss();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share SDK's resources held for this activity.
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so that it can deliver the outcome to shareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 分享小程序
	 */
	private void shareMiniProgram(String title, String description, String webpageUrl, Bitmap bitmap) {
		// The target comes from the last loaded coupon: userName from g_id and path from g_path.
		WXMiniProgramObject miniProgram = new WXMiniProgramObject();
		// 兼容低版本的网页链接
		miniProgram.webpageUrl = webpageUrl;
		// 小程序原始ID
		miniProgram.userName = miniProgramId;
		miniProgram.path = miniPath;
		WXMediaMessage msg = new WXMediaMessage(miniProgram);

		// An empty title or description is left unset, for example the title before any coupon has
		// loaded.
		if (!TextUtils.isEmpty(title)) {
			msg.title = title;
		}
		if (!TextUtils.isEmpty(description)) {
			msg.description = description;
		}
		// When no bitmap is given, the launcher icon is used as the thumbnail.
		if (bitmap != null) {
			msg.setThumbImage(bitmap);
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_xx));
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Scene 0 sends the card to a WeChat chat rather than to Moments.
		req.transaction = "miniProgram";
		req.message = msg;
		req.scene = 0;
		wxApi.sendReq(req);
	}

	/**
	 * 点击分享按钮弹出popup
	 */
	public void getPopupWindow(View view) {
		// 隐藏键盘
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);

		// A new popup is built on every share tap, after the soft keyboard has been hidden.
		sharePopup = new PopupWindow(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.share_coupon_popupwindow, null);
		sharePopup.setContentView(layout);
		sharePopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		sharePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置all可点击
		sharePopup.setFocusable(true);
		// With focus, a background and outside touch enabled, a tap outside the popup dismisses
		// it, and that dismissal runs WindowAlphaResetListener.
		sharePopup.setBackgroundDrawable(new BitmapDrawable());
		sharePopup.setOutsideTouchable(true);
		// Dims the activity window to half opacity while the popup is shown. The dismiss listener
		// restores it to 1.0.
		setWindowAlpha(0.5f);
		sharePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		sharePopup.setAnimationStyle(R.style.PopupWindow);

		sharePopup.setOnDismissListener(new WindowAlphaResetListener());
		Button wxFriendsBut = (Button) layout.findViewById(R.id.share_wechat);
		Button wxCircleBut = (Button) layout.findViewById(R.id.share_wxcircle);
		Button cancelBut = (Button) layout.findViewById(R.id.btn_cancel);
		wxFriendsBut.setOnClickListener(this);
		wxCircleBut.setOnClickListener(this);
		cancelBut.setOnClickListener(this);
	}

	// popupwindow 消失的时候背景的透明度resume
	private class WindowAlphaResetListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			setWindowAlpha(1.0f);
		}
	}

	/**
	 * Changes the alpha of the whole activity window through its layout attributes, which is how
	 * the page behind the popup gets dimmed and restored.
	 */
	private void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = alpha;
		getWindow().setAttributes(lp);
	}

}
