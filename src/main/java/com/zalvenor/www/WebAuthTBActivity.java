/*
 * Shows an authorisation page in a WebView with JavaScript enabled and checks each navigation the
 * page starts. The first address containing "success" ends the screen with RESULT_OK and the res
 * extra, and that address is never loaded. Any other address loads as usual.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;

/**
 * Taobao authorisation page for a Cainiao e-waybill account. It loads the address in the "auth"
 * extra and returns with result "res" = "success" once the page reaches an address that says so;
 * going back returns result 0, which EditSheetActivity reads as not authorised.
 */
public class WebAuthTBActivity extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_activity);
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("淘宝授权");
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A plain substring test on the whole address, so the word anywhere in it counts.
				if (url.contains("success")) {
					Intent data = new Intent();
					data.putExtra("res", "success");
					setResult(RESULT_OK, data);
					finish();
					return true;
				}
				return false;
			}
		});
		// The client is set before loading starts, so redirects from the first page are checked
		// too.
		webView.loadUrl(getIntent().getStringExtra("auth"));
	}
}
