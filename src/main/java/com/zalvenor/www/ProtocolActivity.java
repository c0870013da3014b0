/*
 * Shows a web page in a WebView, taking both the URL and the header title from the launching
 * intent's "url" and "title" extras, with a header image that closes the screen.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;

public class ProtocolActivity extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_activity);
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });
        ((TextView)findViewById(R.id.headtext)).setText(getIntent().getStringExtra("title"));
        // These settings are applied before loadUrl, so they already hold for the first page load.
        // JavaScript may open new windows, and file access is turned on.
        WebView webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);  //开启H5(APPCache)缓存功能
        webSettings.setBlockNetworkImage(false);//图片资源
        webSettings.setBuiltInZoomControls(true);//内置缩放控件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  // 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);
        webView.loadUrl(getIntent().getStringExtra("url"));

    }
}
