/*
 * Shows a web page whose header title and address come from the intent extras "title" and "url",
 * in a WebView with JavaScript enabled. JavaScript confirm() calls are shown as native dialogs. A
 * certificate error cancels the load. From Lollipop, mixed content uses compatibility mode. The
 * page can call jsinterface.copy to put text on the clipboard. Long presses are swallowed, and
 * when the activity is destroyed the WebView is destroyed and all cookies are removed.
 */
package com.zalvenor.www;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;

public class PrintExplainActivity extends BaseAct {
	private	WebView web;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_explain_activity);
		context=this;
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView headtext = (TextView) findViewById(R.id.headtext);
		headtext.setText(getIntent().getStringExtra("title"));
		web=(WebView) findViewById(R.id.web_print);
		//设置可以使用JavaScript脚本
		web.getSettings().setJavaScriptEnabled(true);

		//js 处理
		web.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the app shows the dialog itself, so every exit (OK,
			// Cancel, or dismissing by back or outside touch) must resolve the JsResult or the
			// page's confirm() never returns.
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new android.app.AlertDialog.Builder(PrintExplainActivity.this.context)
						.setTitle("")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						})
						.show();
				return true;
			}
		});


		// setMixedContentMode only exists from API 21, so older devices keep the WebView default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			web.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		}
		web.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
										   SslError error) {
				// 证书无效时不加载页面
				handler.cancel();
			}});

		//定义js接口， 在h5中可以直接调用android的方法。
		//前为本地方法所在的类，后为 js中类的名称
		web.addJavascriptInterface(new ClipboardBridge(), "jsinterface");
		// Loads the page only after the clients and the JavaScript bridge are installed, so the
		// first page already sees them.
		web.loadUrl(getIntent().getStringExtra("url"));

		//屏蔽长按事件
		web.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Consuming every long press stops the WebView's own long-press handling from
				// running.
				return true;
			}
		});
	}

	//activity销毁时清除WebView
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null check is needed because onCreate may not have reached the WebView lookup before
		// the activity is destroyed.
		if(web != null){
			web.getSettings().setBuiltInZoomControls(true);
			web.destroy();
			CookieSyncManager.createInstance(this);
			CookieManager.getInstance().removeAllCookie();
		}
	}

	class ClipboardBridge {
		//供网页中的js调用，复制文本到剪贴板
	    @JavascriptInterface    /*webView的targetSdkVersion 大于等于 17 的也需要加，否则无效。*/
	    public void copy(final String text){
	        // The clipboard write runs on a new thread, not on the JavaScript bridge thread, and
	        // the toast is shown from that same thread.
	        new Thread(){
	            @Override
	            public void run() {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(text);
					ToastUtils.show(context, "复制成功");
	            }
	        }.start();
	    }
	}

}
