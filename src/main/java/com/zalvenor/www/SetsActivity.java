/*
 * Shows the settings screen: two per-user toggles, a three-row menu and a logout button. Toggle
 * states are read from and written to PreferenceUtils under keys prefixed with the username read
 * in onCreate, and the location toggle also starts or stops MainActivity's location client. Menu
 * taps open other screens or run a permission check through EasyPermissions, whose result
 * callbacks are routed back into this activity. Logout clears stored credentials and template
 * values, resets AppConfig, opens the login screen and finishes both this activity and
 * MainActivity.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.zalvenor.www.adapter.SettingsMenuAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.ListViewUtil;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class SetsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
												EasyPermissions.PermissionCallbacks {

	private Button headButton = null;			
	private TextView titleView;

	private ListView menuList;

	/**
	 * Runs parallel to menuIcons, so index i of both arrays makes row i; onItemClick depends on
	 * this order of positions 0, 1 and 2.
	 */
	public String[] menuTitles = {"黑名单","修改密码","权限检测"};
	public int[] menuIcons = {R.drawable.icon_black,R.drawable.icon_change,
			R.drawable.ic_promise};
	private Context context;
	private Dialog progressDialog;
	private ToggleButton postLocationSwitch;
	private ToggleButton repeatSwitch;
	/**
	 * Maps message codes to outcomes: -1 returns result 1 and closes the screen, -2 and -3 show
	 * network failure or timeout, 2 forces a new login, and 0 shows a sync-success toast; any
	 * other code only dismisses the dialog.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
				case -1:
					setResult(1);
					finish();
					break;
				case -2:
					ToastUtils.show(SetsActivity.this, R.string.net_failed);
					break;
				case -3:
					ToastUtils.show(SetsActivity.this, R.string.net_timeout);
					break;
				case 2:
					ToastUtils.show(SetsActivity.this, "请重新登录!");
					ToastUtils.startActivity(SetsActivity.this, LoginActivity.class);
					finish();
					break;
				case 0:
					ToastUtils.show(SetsActivity.this, "快递公司数据同步成功！");
					break;
			}
		}
	};
	public static SetsActivity instance = null;
	private String username = "";

	private final int permissionRequestCode = 1001;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sets);
		// Read once here, and every per-user key below and in the logout path is built from it, so
		// it must be loaded before initViews runs.
		username = PreferenceUtils.getString2("username", "");
		initViews();
	}

	private void initViews(){
		context = this;
		instance = this;
		PreferenceUtils.getInstance(this);
		headButton = (Button) findViewById(R.id.headimg);
		titleView = (TextView) findViewById(R.id.headtext);
		titleView.setText("软件设置");
		postLocationSwitch = (ToggleButton)findViewById(R.id.sw_post_location);
		repeatSwitch = (ToggleButton)findViewById(R.id.sw_repeat);
		// Location reporting defaults to off and repeat defaults to on; for user "amy" the keys
		// are "amypost_location" and "amy_repeat", because only the second key has an underscore.
		if (PreferenceUtils.getBoolean2(username + "post_location", false)){
			postLocationSwitch.setChecked(true);
		} else {
			postLocationSwitch.setChecked(false);
		}
		if (PreferenceUtils.getBoolean2(username + "_repeat", true)){
			repeatSwitch.setChecked(true);
		} else {
			repeatSwitch.setChecked(false);
		}
		//上报位置
		postLocationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked){
					PreferenceUtils.putBoolean2(username+ "post_location", true);
					// Besides saving the choice, switching the toggle starts or stops the location
					// client held by MainActivity straight away.
					MainActivity.locationClient.startLocation();
				} else {
					PreferenceUtils.putBoolean2(username+ "post_location", false);
					MainActivity.locationClient.stopLocation();
					System.gc();
				}
			}
		});
		repeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				 if (isChecked) {
					PreferenceUtils.putBoolean2(username + "_repeat", true);
				} else {
					 PreferenceUtils.putBoolean2(username + "_repeat", false);
				}
			}
		});

		menuList = (ListView) findViewById(R.id.listview);
		SettingsMenuAdapter adapter = new SettingsMenuAdapter(context, menuTitles,
				menuIcons,0);
		menuList.setAdapter(adapter);
		ListViewUtil.setListViewHeightToContent(menuList);

		findViewById(R.id.logout_button).setOnClickListener(this);

		menuList.setOnItemClickListener(this);


		headButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.headimg:
			finish();
			break;
		case R.id.logout_button:
				// Clears the shared session values, but the username field still holds the old
				// name, so the per-user keys written a few lines below target the user who is
				// logging out.
				PreferenceUtils.putString2("username","");
				PreferenceUtils.putString2("token","");
				PreferenceUtils.putString2("password","");
				PreferenceUtils.putString2("setsoutlinetplid","");
				PreferenceUtils.putString2("setsoutlinetplcon","");
				PreferenceUtils.putString2("voice_tpl_id","");
				PreferenceUtils.putString2("voice_tpl_type","");
				PreferenceUtils.putBoolean2(username+"isupdate1",true);
				PreferenceUtils.putString2(username+"identity","");
				// Each edit is committed on its own, so the two template values are written
				// synchronously, one after the other.
				SharedPreferences sp = context.getSharedPreferences("templet", MODE_PRIVATE);
				sp.edit().putString("sound", "").commit();
				sp.edit().putString("txt", "").commit();
				AppConfig.selectedIndex = "0";
				AppConfig.userToken = "";
				ToastUtils.startActivity(v.getContext(), LoginActivity.class);
				// The other logged-in screen and push delivery are ended as well, so nothing tied
				// to the cleared user keeps running after this screen closes.
				MainActivity.instance.finish();
				JPushInterface.stopPush(KDGApplication.instance);
				finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		// Positions follow menuTitles: positions 0 and 1 open other screens, and position 2 runs
		// the permission check.
		switch (position){
			case 0:
				ToastUtils.startActivity(view.getContext(), BlackActivity.class);
				break;
			case 1:
				ToastUtils.startActivity(context, MPWDActivity.class);
				break;
			case 2:
				initPermission();
				break;
		}
	}

	/**
	 * EasyPermissions calls this method again once every permission requested under code 1001 is
	 * granted, and on that call the all-granted toast is shown.
	 */
	@AfterPermissionGranted(1001)
	private void initPermission() {
		String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.CAMERA,
				Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};
		if (EasyPermissions.hasPermissions(this, perms)) {
			ToastUtils.show(this, "权限已全部开启，请继续使用！");
		} else {
			// The result of the system dialog comes back through onRequestPermissionsResult below.
			EasyPermissions.requestPermissions(this, "为了正常使用包裹侠相关功能，请允许以下权限", permissionRequestCode, perms);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding the result lets EasyPermissions dispatch to onPermissionsGranted,
		// onPermissionsDenied and the annotated initPermission.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Left empty; a full grant reaches initPermission through its annotation instead.
	 */
	@Override
	public void onPermissionsGranted(int requestCode, List<String> permissionList) {

	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> permissionList) {
		// Only denials for this screen's request code show the warning toast.
		switch (requestCode){
			case permissionRequestCode:
				ToastUtils.show(context, "权限关闭将影响部分功能使用!");
				break;
		}
	}
}
