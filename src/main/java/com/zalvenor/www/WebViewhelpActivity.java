/*
 * Puts the help title and the server's page/help address into the intent before calling the
 * parent's onCreate, so both are already set when the parent runs.
 */
package com.zalvenor.www;

import android.os.Bundle;

import com.zalvenor.www.net.ExpressApi;

/**
 * Help page opened from HelpActivity: the server's help web page, shown as ProtocolActivity shows
 * a page.
 */
public class WebViewhelpActivity extends ProtocolActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("title", "使用帮助").putExtra("url", ExpressApi.baseUrl + "page/help");
		super.onCreate(savedInstanceState);
	}
}
