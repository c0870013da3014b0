/*
 * Hosts a WebView that loads the URL from the launching Intent's extras and shows a header whose
 * share button depends on the "type" extra. Page JavaScript reaches native code through the
 * "jsinterface" object. Those calls arrive off the main thread, so each one becomes a Message with
 * a "what" code, and the main-thread handler then does the UI work: sharing, reloading, copying or
 * tearing down. Every share goes through the Umeng social SDK and reports back to one
 * shareListener, which may post results to a server via ExpressApi using the username and token
 * kept in preferences. A chrome client moves fullscreen custom views into a separate container,
 * forcing landscape while they show.
 */
package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.SSLCertificateSocketFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cookie;

@SuppressLint("DefaultLocale")
public class BasewebActivity extends Activity implements View.OnClickListener {
	/**
	 * Set to the activity itself in onCreate and used for toasts, inflating the share popup and
	 * building UMImage thumbnails.
	 */
	private Context context;
	private WebView webView;
	private Button headButton;
	private TextView titleTextView;
	private Button headImgButton;
	private TextView closeTextView;
	/**
	 * Kept as a field so exitCustomView can call onHideCustomView directly, outside any WebView
	 * callback.
	 */
	private CustomViewChromeClient chromeClient = null;
	// 显示全屏
	private FrameLayout videoContainer;
	/**
	 * Non-null exactly while a fullscreen view is attached to videoContainer; isCustomViewShowing
	 * and both chrome callbacks test it.
	 */
	private View customView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Set by onReceivedError to the URL that failed; message 1, sent by the page's errorReload
	 * call, loads it again. Starts as an empty string.
	 */
	private String pendingErrorUrl = "";

	// 分享对话框
	private View shareDialogView;
	/**
	 * These fields are filled from Intent extras in onCreate, and Bundle.getString returns null
	 * for a missing key, so any of them may be null.
	 */
	private String url = "";
	private String title = "";
	private String shareTitle = "";
	private String sharePic = "";
	private String type = "";
	private String shareUrl = "";
	private String shareIntro = "";
	// 分享按钮
	private Button shareWeixinButton;
	private Button shareQqZoneButton;
	private Button shareCloseButton;

	/**
	 * Built with no Looper argument, so it binds to the thread running the field initializer,
	 * which is the main thread, and every handleMessage runs where views may be touched. The
	 * "what" codes used are 1 (reload failed URL), 3/4 (hide/show headImgButton), 5 (tear down and
	 * finish), 6/7/8/13 (share to one platform), 9 (custom popup), 10 (SDK panel), 11 (page
	 * callback), 12 (finish) and 15 (clipboard).
	 */
	final private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (pendingErrorUrl != null) {
					webView.loadUrl(pendingErrorUrl);
				}
				break;
			case 3:
				headImgButton.setVisibility(View.GONE);
				break;
			case 4:
				headImgButton.setVisibility(View.VISIBLE);
				break;
			case 5:
				// Only the exact string "success" closes the screen. The WebView is blanked, its
				// history cleared, and it is detached and destroyed before finish. Nulling the
				// field makes onDestroy skip its own destroy call.
				if (msg.getData().getString("res").equals("success")) {
					if (null != webView) {
						webView.loadDataWithBaseURL(null, "", "text/html",
								"utf-8", null);
						webView.clearHistory();
						ViewGroup parent = (ViewGroup) webView.getParent();
						parent.removeView(webView);
						webView.destroy();
						webView = null;
					}
					BasewebActivity.this.finish();
				}
				break;
			case 6:
				// The page's string is only logged; the share itself always uses the share fields
				// taken from the Intent.
				Log.d("微信-----", msg.getData().getString("res"));
				shareToPlatform("WEIXIN");
				break;
			case 7:
				Log.d("朋友圈-----", msg.getData().getString("res"));
				shareToPlatform("WEIXIN_CIRCLE");
				break;
				case 8:
					Log.d("QQ-----", msg.getData().getString("res"));
					shareToPlatform("QQ");
					break;
			case 9:
				// A fresh popup view is inflated each time and stored in shareDialogView, so the
				// dismiss calls in bindShareButtons act on the one currently shown.
				shareDialogView = LayoutInflater.from(context).inflate(
						R.layout.diagshare, null);
				PopupUtils.showPopup(BasewebActivity.this, shareDialogView);
				bindShareButtons(shareDialogView);
				break;
			case 10:
				shareViaUmengPanel(BasewebActivity.this,shareTitle, sharePic, shareUrl, shareIntro);
				break;
			case 11:
				// msg.obj is placed between single quotes in a javascript: URL that calls the page
				// function callbacks; iskdigeapp is the only sender and passes the fixed word
				// "zalvenor".
				webView.loadUrl("javascript:callbacks('" + msg.obj + "')");
				break;
			case 12:
				BasewebActivity.this.finish();
				break;
			case 13:
				Log.d("空间-----", msg.getData().getString("res"));
				shareToPlatform("QZONE");
				break;
			case 15:
				String logContent = msg.getData().getString("res");
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(logContent);
				ToastUtils.showToast(context,"复制成功");
				break;
			}
		}
	};

	// 分享信息
	private String callbackType = "1";
	private String callbackUrl = "";
	private String fee = "";
	private String logTag = "BaseWebActivity";
	/**
	 * Set to "1" or "2" by the popup buttons just before submitShareStatus sends it.
	 */
	private String shareChannel = "0";
	private Bitmap shareBitmap = null;

	@Override
	public void onClick(View v) {
		// The header back button repeats the KEYCODE_BACK logic in onKeyDown, except for the
		// fullscreen check.
		switch (v.getId()) {
		// 返回
		case R.id.headimg:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			else {
				// Blanks the page before leaving. MainActivity is opened first only when
				// MainActivity.instance is null.
				webView.loadUrl("about:blank");
				if(MainActivity.instance == null){
					ToastUtils.openActivity(context, MainActivity.class);
				}
				this.finish();
			}
			break;
		case R.id.headbutton:// 分享按钮
			// For type "12" the header button is relabelled in onCreate and opens
			// ShareresultActivity instead of sharing.
			if ("12".equals(type)) {
				ToastUtils.openActivity(v.getContext(), ShareresultActivity.class);
			} else {
				shareViaUmengPanel(this,shareTitle, sharePic, shareUrl, shareIntro);
			}
			break;
		case R.id.tv_close:
			this.finish();
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "DefaultLocale", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baseweb);
		this.context = BasewebActivity.this;
		// Resets a global debug flag every time this screen is created.
		AppConfig.debugMode = false;

		// 获取参数
		this.type = getIntent().getExtras().getString("type");
		this.title = getIntent().getExtras().getString("title");
		this.shareTitle = getIntent().getExtras().getString("sharetitle");
		this.url = getIntent().getExtras().getString("url");
		this.sharePic = getIntent().getExtras().getString("pic");
		this.shareUrl = getIntent().getExtras().getString("shareurl");
		this.shareIntro = getIntent().getExtras().getString("intro");
		this.headImgButton = (Button) findViewById(R.id.headimg);
		this.titleTextView = (TextView) findViewById(R.id.headtext);
		// 设置全屏
		videoContainer = (FrameLayout) findViewById(R.id.video_fullView);
		headButton = (Button) findViewById(R.id.headbutton);
		webView = (WebView) findViewById(R.id.webview);
		chromeClient = new CustomViewChromeClient();
		webView.setWebChromeClient(chromeClient);

		// 配置webView
		WebSettings webSettings = webView.getSettings();

		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// Every page load bypasses the HTTP cache.
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE); // 不使用缓存，总是从网络加载
		// Exposes JsShareInterface to pages as window.jsinterface. On API 17 and above, only
		// methods annotated with @JavascriptInterface can be called from script.
		webView.addJavascriptInterface(new JsShareInterface(), "jsinterface");

		// 核心:加载页面
		webView.setWebViewClient(new WebViewClient() {

			@SuppressLint("NewApi") @Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  WebResourceRequest request) {
				// Only logs the request URL and then defers to the default, so every resource
				// still loads normally.
				String requestUrl = request.getUrl().getScheme().trim();
				String requestMethd = request.getMethod();
				Map<String, String> headers = request.getRequestHeaders();
				String url = request.getUrl().toString();
				Log.e(logTag, "url:" + url);
				return super.shouldInterceptRequest(view, request);
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
															  String url) {
				return super.shouldInterceptRequest(view, url);
			}

			@SuppressLint("NewApi")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 拦截到唤起微信支付的链接
				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ToastUtils.showToast(
								context,
								"手机未安装微信客户端！");
					}
					// Returning true stops the WebView from trying to load the custom scheme
					// itself.
					return true;
				}
				// Any other URL is left to the WebView to load normally.
				return false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {
				// Every navigation is loaded into this same WebView, and returning true keeps it
				// from being offered to an external browser.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
					view.loadUrl(request.getUrl().toString());
				} else {
					view.loadUrl(request.toString());
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Shows the bundled error page and remembers failingUrl, so a later errorReload
				// call can retry the real address.
				view.loadUrl("file:///android_asset/error.html");
				pendingErrorUrl = failingUrl;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		// 修改UA
		String ua = webView.getSettings().getUserAgentString();
		// String.replace swaps every occurrence, so "(Linux; Android 9; X)" becomes "(Linux;
		// HFWSH_USER Android 9; X)".
		webView.getSettings().setUserAgentString(
				ua.replace("Android", "HFWSH_USER Android"));

		webView.loadUrl(url);
		// 分享类型处理
		if ("1".equals(type)) {
			headButton.setVisibility(View.INVISIBLE);
			shareDialogView = LayoutInflater.from(context).inflate(
					R.layout.diagshare, null);
			PopupUtils.showPopup(BasewebActivity.this, shareDialogView);
			bindShareButtons(shareDialogView);

		} else {
			headButton.setVisibility(View.VISIBLE);

		}

		// 隐藏分享
		if ("10".equals(type)) {
			headButton.setVisibility(View.INVISIBLE);
		}

		// 标题类型处理
		if ("11".equals(type)) {
			headButton.setVisibility(View.INVISIBLE);
			titleTextView.setText("分享得优惠");

		} else {
			titleTextView.setText(title);
		}

		// 分享按钮展示文字
		if ("12".equals(type)) {
			headButton.setText("推广记录");
			headButton.setVisibility(View.VISIBLE);
			titleTextView.setText("分享得优惠");
		} else {
			headButton.setText("分享");
		}

		// This runs last, so a missing or empty shareurl hides the button for every type,
		// including "12".
		if (TextUtils.isEmpty(shareUrl)) {
			headButton.setVisibility(View.INVISIBLE);
		}

		// Adds 30 px of right padding so the label sits away from the screen edge.
		headButton.setPadding(0, 0, 30, 0);
		headButton.setOnClickListener(this);

		// 返回
		headImgButton.setOnClickListener(this);
		// 关闭
		closeTextView = (TextView) findViewById(R.id.tv_close);
		closeTextView.setOnClickListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// webView is already null here when message 5 tore it down, which avoids destroying it
		// twice.
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			webView.destroy();
		}
		// Releases the share SDK's hold on this activity.
		UMShareAPI.get(BasewebActivity.this).release();
	}

	/**
	 * 用友盟分享面版分享
	 */
	private void shareViaUmengPanel(
			Activity activity,
			 String title,
			 String pic,//分享的图片（可以为URL)
			 String shareurl,//分享的网页url
			 String intro//描述
	) {

		// Builds a web card with a title, a thumbnail (pic may be a URL) and a description. It
		// then opens the SDK's picker limited to four platforms, and the outcome goes to
		// shareListener. Used by the header button and by message 10.
		UMImage image = new UMImage(activity,
				pic);

		UMWeb web = new UMWeb(shareurl);
		web.setTitle(title);
		web.setThumb(image);
		web.setDescription(intro);

		new ShareAction(activity).withMedia(web)
				.setDisplayList(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE)
				.setCallback(shareListener)
				.open();

	}

	/**
	 * Re-reads "cb", "cb_url" and "fee" from the Intent on every share so onResult sees current
	 * values. An unknown platform string builds the card but shares nothing.
	 */
	private void shareToPlatform(String selectSharetype) {
		// 获取分享的信息
		callbackType = getIntent().getStringExtra("cb");
		callbackUrl = getIntent().getStringExtra("cb_url");
		fee = getIntent().getStringExtra("fee");

		UMImage image = new UMImage(context,
				sharePic);
		UMWeb web = new UMWeb(shareUrl);
		web.setTitle(shareTitle);
		web.setThumb(image);
		web.setDescription(shareIntro);

		switch (selectSharetype) {
		case "QQ":
			new ShareAction(this)
					.withMedia(web)//分享内容
					.setPlatform(SHARE_MEDIA.QQ)//分享到QQ好友
					.setCallback(shareListener)//回调监听器
					.share();
			break;
		case "QZONE":
			new ShareAction(this)
					.withMedia(web)//分享内容
					.setPlatform(SHARE_MEDIA.QZONE)//分享到QQ空间
					.setCallback(shareListener)//回调监听器
					.share();
			break;
		case "WEIXIN":
			new ShareAction(this)
					.withMedia(web)//分享内容
					.setPlatform(SHARE_MEDIA.WEIXIN)//分享到微信好友
					.setCallback(shareListener)//回调监听器
					.share();
			break;
		case "WEIXIN_CIRCLE":
			new ShareAction(this)
					.withMedia(web)//分享内容
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//分享到微信朋友圈
					.setCallback(shareListener)//回调监听器
					.share();
			break;

		default:
			break;
		}

	}

	/**
	 * The single listener used by every share path. After a success, two independent checks run,
	 * so both a fee submission and a callback-URL submission may be sent. For example, with cb "2"
	 * and a non-empty cb_url there are two requests. A share started from the panel or popup
	 * before any shareToPlatform call keeps callbackType "1" and callbackUrl "", so nothing is
	 * submitted.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.showToast(context,"分享成功");
				if ("2".equals(callbackType)) {
					submitShare(fee, true);
				}
				if (!TextUtils.isEmpty(callbackUrl)) {
					submitShare("", false);
				}
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// The throwable's message is appended to the failure toast.
			ToastUtils.showToast(context,"分享失败" + t.getMessage());
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.showToast(context,"分享取消");
		}
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}
	};

	/**
	 * 提交分享结果
	 */
	private void submitShare(String fee, boolean returnUrl) {
		// 从本地获取信息
		String username = PreferenceUtils.getString2(
				"username", "");
		String token = PreferenceUtils.getString2(
				"token", "");
		String username1 = StringUtils.encode(username);
		String token1 = StringUtils.encode(token);

		// 提交分享结果
		ExpressApi.getInstance().requestWithFeeOrType(username1, token1,
				callbackUrl, fee,
				returnUrl,
				getIntent().getStringExtra("acttype"),
				new Callback() {
					@Override
					public void execute(int code, String data,
                                        List<Cookie> headers) {

						// Only code -1 carries a JSON body to inspect; every code, -1 included, is
						// then posted to the handler as a "what" value.
						if (code == -1) {
							JSONObject jso = JSON.parseObject(data);
							// A default of 1 means a missing or non-numeric return_code matches
							// neither branch below. For example,
							// {"return_code":"-2","return_info":"x"} posts what 99 with res "x".
							int color = 1;
							String info = "";
							try{
								color = Integer.parseInt(jso
										.getString("return_code"));
								info = jso.getString("return_info");
							}catch (Exception e){
								// 解析失败时沿用默认值
							}
							//处理业务逻辑
							Message msg = new Message();
							if (color < 0 ) {
								msg.what = 99;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							if (color ==0 ) {
								msg.what = 14;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
						handler.sendEmptyMessage(code);

					}

				}, context);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share SDK must receive this result to finish shares that went through another app.
		super.onActivityResult(requestCode, resultCode, data);
		/** attention to this below ,must add this **/
		UMShareAPI.get(BasewebActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 回调分享状态
	 */
	private void submitShareStatus() {
		// 从本地获取信息
		String username = PreferenceUtils.getString2(
				"username", "");
		String token = PreferenceUtils.getString2(
				"token", "");
		String username1 = StringUtils.encode(username);
		String token1 = StringUtils.encode(token);

		// 提交回调数据数据
		ExpressApi.getInstance().shareCallback(username1, token1,
				shareChannel, new Callback() {
					@Override
					public void execute(int code, String data,
                                        List<Cookie> headers) {

						if (code == -1) {
							JSONObject jso = JSON.parseObject(data);
							int color = 1;
							String info = "";
							try{
								color = Integer.parseInt(jso
										.getString("code"));
								info = jso.getString("info");
							}catch (Exception e){
								// 解析失败时沿用默认值
							}

							//处理业务逻辑
							Message msg = new Message();
							if (color < 0 ) {
								msg.what = 99;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
							if (color ==0 ) {
								msg.what = 14;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}
						}
						handler.sendEmptyMessage(code);

					}

				}, context);
	}

	/**
	 * The WebView calls these methods on its own JavaScript thread, not the main thread, so each
	 * one only posts a Message and leaves the view work to the handler.
	 */
	class JsShareInterface {

		/**
		 * 分享到微信
		 */
		@JavascriptInterface
		public void sharetowechat(String jsonstr) {
			Message msg = Message.obtain();
			msg.what = 6;
			Bundle b = new Bundle();
			b.putString("res", jsonstr);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		/**
		 * 分享到微信朋友圈
		 */
		@JavascriptInterface
		public void sharetowxcircle(String jsonstr) {
			Message msg = Message.obtain();
			msg.what = 7;
			Bundle b = new Bundle();
			b.putString("res", jsonstr);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		/**
		 * 分享到QQ好友
		 */
		@JavascriptInterface
		public void sharetoqfriend(String jsonstr) {
			Message msg = Message.obtain();
			msg.what = 8;
			Bundle b = new Bundle();
			b.putString("res", jsonstr);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		/**
		 * 分享到空间
		 */
		@JavascriptInterface
		public void sharetoqzone(String jsonstr) {
			Message msg = Message.obtain();
			msg.what = 13;
			Bundle b = new Bundle();
			b.putString("res", jsonstr);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void showtoast(String jsonstr) {
			Message msg = Message.obtain();
			// Sends message 5, which tears the WebView down and finishes only when the argument is
			// exactly "success".
			msg.what = 5;
			Bundle b = new Bundle();
			b.putString("res", jsonstr);
			msg.setData(b);
			handler.sendMessage(msg);
		}

		@JavascriptInterface
		public void errorReload() {
			// Posts from a new thread; the reload still runs on the main thread through the
			// handler.
			new Thread() {
				// 重写run方法
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}.start();
		}

		/**
		 * 复制文本
		 */
		@JavascriptInterface
		public void copy(final String text) {
			new Thread() {
				// 重写run方法
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = 15;
					Bundle b = new Bundle();
					b.putString("res", text);
					msg.setData(b);
					handler.sendMessage(msg);

				}
			}.start();
		}

		/**
		 * 显示头部返回按钮
		 */
		public void showShareButton(){
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessage(msg);
		}

		/**
		 * 显示分享对话框
		 */
		@JavascriptInterface
		public void share(){
			Message msg = Message.obtain();
			msg.what = 9;
			handler.sendMessage(msg);
		}

		/**
		 * JS调用分享面版
		 */
		@JavascriptInterface
		public void jsshare(){
			Message msg = Message.obtain();
			msg.what = 10;
			handler.sendMessage(msg);
		}

		/**
		 * 通知页面当前运行在kdige应用中
		 */
		@JavascriptInterface
		public void iskdigeapp(){
			Message msg = Message.obtain();
			msg.what = 11;
			// Leads to the page's callbacks function being called with this fixed word.
			msg.obj = "zalvenor";
			handler.sendMessage(msg);
		}

		/**
		 * 关闭页面
		 */
		@JavascriptInterface
		public void winclose(){
			// Calls finish directly on the JavaScript thread rather than posting message 12.
			BasewebActivity.this.finish();
		}

		/**
		 * 隐藏头部返回按钮
		 */
		public void hideShareButton(){
			// Message 3 hides headImgButton. Like showShareButton, it has no @JavascriptInterface
			// annotation.
			Message msg = Message.obtain();
			msg.what = 3;
			handler.sendMessage(msg);
		}

	}

	// 绑定分享按钮
	private void bindShareButtons(View contenView) {
		// The share_weixin button shares to WEIXIN_CIRCLE, and share_QQzone shares to QZONE.
		shareCloseButton = (Button) contenView.findViewById(R.id.share_close);
		shareWeixinButton = (Button) contenView.findViewById(R.id.share_weixin);
		shareQqZoneButton = (Button) contenView
				.findViewById(R.id.share_QQzone);
		// 关闭分享
		shareCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(shareDialogView);

			}
		});

		// 分享到朋友圈
		shareWeixinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				PopupUtils.dismissPopup(shareDialogView);
				//分享到微信朋友圈
				UMImage image = new UMImage(context,
						sharePic);
				UMWeb web = new UMWeb(shareUrl);
				web.setTitle(shareTitle);
				web.setThumb(image);
				web.setDescription(shareIntro);

				new ShareAction(BasewebActivity.this).withMedia(web)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.setCallback(shareListener)
						.share();


				// The status report is sent right after share() is called, without waiting for
				// shareListener, so it happens whatever the share's outcome.
				shareChannel = "1";
				submitShareStatus();
			}
		});

		// 分享到空间
		shareQqZoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(shareDialogView);
				// 分享到空间
				UMImage image = new UMImage(context,
						sharePic);

				UMWeb web = new UMWeb(shareUrl);
				web.setTitle(shareTitle);
				web.setThumb(image);
				web.setDescription(shareIntro);

				new ShareAction(BasewebActivity.this).withMedia(web)
						.setPlatform(SHARE_MEDIA.QZONE)
						.setCallback(shareListener)
						.share();
				// Channel "2" marks the QZONE button for submitShareStatus.
				shareChannel = "2";
				submitShareStatus();

			}
		});

	}

	public boolean isCustomViewShowing() {
		return customView != null;
	}

	/**
	 * onHideCustomView already restores portrait when a view is showing; if none is showing it
	 * returns early, and only the orientation is set here.
	 */
	public void exitCustomView() {
		// 退出全屏显示
		chromeClient.onHideCustomView();
		// 恢复竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/***
	 * 返回点击监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen, then walks back through WebView history, and finally
		// leaves the screen.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 点击返回按钮
				if (isCustomViewShowing()) {
					exitCustomView();
					// Returns true only in the fullscreen case; the other paths return false after
					// doing their own work.
					return true;
				}

				if (webView.canGoBack()) {
					// 返回上一页面
					webView.goBack();
				} else {
					// 退出Activity
					webView.loadUrl("about:blank");
					if(MainActivity.instance == null){
						ToastUtils.openActivity(context, MainActivity.class);
					}
					this.finish();
				}
				break;
		}

		return false;
	}

	@SuppressLint("NewApi")
	public class CustomViewChromeClient extends WebChromeClient {
		private View videoLoadingView;

		public CustomViewChromeClient() {
		}

		/**
		 * Forces landscape and hides the WebView before checking for a view already showing. A
		 * second request is then refused by calling its own callback at once.
		 */
		@Override
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			// 设置横屏
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// 隐藏webView
			BasewebActivity.this.webView.setVisibility(View.INVISIBLE);
			// 如果已有视图在显示，立即结束新的视图
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			videoContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			videoContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Makes hiding idempotent, so exitCustomView and the WebView may both call it.
			if (customView == null)
				return;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// 隐藏视图控件
			customView.setVisibility(View.GONE);

			videoContainer.removeView(customView);
			customView = null;

			videoContainer.setVisibility(View.GONE);
			// The stored callback tells the WebView that fullscreen has ended.
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// videoLoadingView is never assigned in this class, so this returns null.
			return videoLoadingView;

		}
	}

	/**
	 * 判断是否是图片、音频或视频类型
	 */
	private boolean isMediaType(String contentType) {
		// Plain prefix test on the MIME type: "image/png" gives true, "application/json" gives
		// false. A null contentType throws.
		return contentType.startsWith("image")
				|| contentType.startsWith("audio")
				|| contentType.startsWith("video");
	}

	/**
	 * 是否有cookie
	 */
	private boolean hasCookieHeader(Map<String, String> headers) {
		// The match is case-sensitive and uses contains on the header name, so "Set-Cookie" counts
		// but "cookie" does not.
		boolean hasCookie = false;
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			if (entry.getKey().contains("Cookie")) {
				hasCookie = true;
			}
		}
		return hasCookie;
	}

	private boolean isRedirect(int status) {
		// Any status from 300 to 399 inclusive counts; 300 gives true, 400 gives false.
		if (status >= 300 && status < 400)
			return true;
		return false;
	}

	private String getCookieName(String cookieString) {
		if (cookieString == null) {
			return null;
		}
		// Returns everything before the first ";", which is the whole pair. For example, "sid=abc;
		// Path=/" gives "sid=abc".
		return cookieString.split(";")[0];
	}

	/**
	 * 获取cookie的value
	 */
	private String getCookieValue(String cookieString) {
		if (cookieString == null) {
			return null;
		}
		// Uses the second ";" segment, not the first. For example, "sid=abc; Path=/" gives "/",
		// while "sid=abc" alone gives null.
		String[] cookieNameAndValue = cookieString.split(";");
		if (cookieNameAndValue.length <= 1) {
			return null;
		}
		String value = cookieNameAndValue[1];
		if (!value.contains("="))
			return null;

		return value.substring(value.indexOf("=") + 1);
	}

	/**
	 * An SSLSocketFactory that takes the SNI name from the connection's Host request property.
	 * Only the layered createSocket overload builds a socket, and both cipher-suite lists are
	 * empty.
	 */
	class SniSocketFactory extends SSLSocketFactory {
		private final String tag = SniSocketFactory.class.getSimpleName();
		HostnameVerifier hostnameVerifier = HttpsURLConnection
				.getDefaultHostnameVerifier();

		private HttpsURLConnection connection = null;

		public SniSocketFactory(HttpsURLConnection conn) {
			connection = conn;

		}

		@Override
		public String[] getDefaultCipherSuites() {
			return new String[0];
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return new String[0];
		}

		/**
		 * This and the other unlayered overloads return null; only createSocket(Socket, String,
		 * int, boolean) produces a socket.
		 */
		@Override
		public Socket createSocket() throws IOException {
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		public Socket createSocket(Socket s, String h, int p, boolean a)
				throws IOException {

			// Use the "Host" request property as the SNI host name if set
			String host = connection.getRequestProperty("Host");
			// When no Host property is set, the host name passed in by the caller is used for SNI.
			if (null == host) {

				host = h;
			}

			Log.i(tag, String.format("customized createSocket. host: %s", host));
			// The peer address is read before s may be closed, and the new TLS socket connects
			// straight to that address on port p.
			InetAddress address = s.getInetAddress();
			if (a) {
				// In the case of a socket we "own", as is the case here, you
				// can close s here.
				s.close();
			}

			// A handshake timeout argument of 0 is treated by the platform as no timeout.
			SSLCertificateSocketFactory factory = (SSLCertificateSocketFactory) SSLCertificateSocketFactory
					.getDefault(0);

			SSLSocket ss = (SSLSocket) factory.createSocket(address, p);
			// Turns on every protocol version the socket supports.
			ss.setEnabledProtocols(ss.getSupportedProtocols());
			// set the SNI host name
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Log.i(tag, "Setting SNI hostname");
				// From API 17, SNI is set through the factory; older releases try a reflective
				// setHostname call and carry on without SNI if it fails.
				factory.setHostname(ss, host);
			} else {
				Log.d(tag,
						"No documented SNI support on Android <4.2, trying with reflection");
				try {
					java.lang.reflect.Method setHostnameMethod = ss.getClass()
							.getMethod("setHostname", String.class);
					setHostnameMethod.invoke(ss, host);
				} catch (Exception e) {
					Log.w(tag, "SNI not useable", e);
				}
			}

			// verify hostname and certificate
			SSLSession session = ss.getSession();

			// getSession runs the handshake if it has not happened yet. The default verifier then
			// checks the certificate against host, and a mismatch throws instead of returning the
			// socket.
			if (!hostnameVerifier.verify(host, session))
				throw new SSLPeerUnverifiedException("Cannot verify hostname: "
						+ host);

			Log.i(tag,
					"Established " + session.getProtocol()
							+ " connection with " + session.getPeerHost()
							+ " using " + session.getCipherSuite());

			return ss;
		}

		@Override
		public Socket createSocket(InetAddress address, int port)
				throws IOException {
			return null;
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException,
				UnknownHostException {
			return null;
		}

		@Override
		public Socket createSocket(String host, int port,
				InetAddress localHost, int localPort) throws IOException,
				UnknownHostException {
			return null;
		}

		@Override
		public Socket createSocket(InetAddress host, int port,
				InetAddress localHost, int localPort) throws IOException {
			return null;
		}
	}
}
