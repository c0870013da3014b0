/*
 * Builds the mall URL when the view is created, using the stored user name and token plus the
 * current time in seconds. It signs the URL with HashHelper.md5 over the key, user, token and time
 * concatenated in that order, then loads it in a JavaScript-enabled WebView. Missing preferences
 * become empty strings, which go into both the digest and the URL.
 */
package com.zalvenor.www.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.zalvenor.www.R;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PreferenceUtils;

/**
 * Tab 3 of MainActivity: the supplies mall, the signed mall page that StampPrintAct opens too
 * (user, seconds timestamp t and the digest of key, user, token and t).
 */
public class MallFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mall_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// The same seconds value goes into the digest and into the t parameter, so the two always
		// match.
		String time = DateUtils.nowSeconds().toString();
		String sign = HashHelper.md5("YOUR_SIGN_KEY" + username + token + time);
		// The values are concatenated as they are, the same strings that were hashed.
		String url = "http://mall.example/mall/index/index/from/client_app?user=" + username + "&t=" + time
				+ "&sign=" + sign + "&app_id=YOUR_APP_ID";
		WebView webView = (WebView) view.findViewById(R.id.mall_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
