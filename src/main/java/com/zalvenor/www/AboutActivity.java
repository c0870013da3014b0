/*
 * Shows an about screen with the installed version name and three actions: opening ContactUsAct,
 * asking VersionManagerService for a version check, and opening a business cooperation page in
 * PrintExplainActivity through a signed URL. The header button finishes the screen, and onCreate
 * stores the instance in the static currentActivity field.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.service.VersionManagerService;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;

public class AboutActivity extends Activity {
	private Button headImage = null;
	private TextView headText = null;
	/**
	 * Assigned the newest instance on each onCreate and never cleared in this class.
	 */
	public static Activity currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		AboutActivity.currentActivity = this;

		headImage = (Button) findViewById(R.id.headimg);
		headText = (TextView) findViewById(R.id.headtext);

		headImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		tvVersion.setText("当前版本 " + PhoneUtils.getVersionName(this));
		headText.setText("关于我们");

		findViewById(R.id.tv_qq).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.openActivity(AboutActivity.this, ContactUsAct.class);
			}
		});

		findViewById(R.id.tv_check_ver).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extra tag "0" goes to the service with this request.
				Intent intent = new Intent(v.getContext(), VersionManagerService.class);
				intent.putExtra("tag", "0");
				// From API 26 (O) on, the service is started with startForegroundService, which
				// requires the service to call startForeground shortly after starting; older
				// versions use plain startService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					startForegroundService(intent);
				}else{
					startService(intent);
				}
			}
		});

		findViewById(R.id.tv_bus).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String user = PreferenceUtils.getString2("username", "");
				String token = PreferenceUtils.getString2("token", "");
				String t = DateUtils.nowMillis().toString();
				final String app_secret = "YOUR_APP_SECRET";
				// The signature input is the secret, user name, token and current milliseconds
				// joined in that order with no separators. Its MD5 digest is sent as sign, next to
				// the same t value that went into it.
				String sign = app_secret+user+token+t;
				String url = ExpressApi.COOPERATION_URL + "?user=" + user + "&t=" + t
						+"&sign="+ HashHelper.md5(sign)+"&app_id=YOUR_APP_ID";
				Intent intent = new Intent(AboutActivity.this, PrintExplainActivity.class);
				intent.putExtra("title", "商务合作");
				intent.putExtra("url", url);
				startActivity(intent);
			}

		});
	}
}
