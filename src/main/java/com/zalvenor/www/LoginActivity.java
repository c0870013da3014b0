/*
 * Shows the sign-in screen: a one-time consent popup, a saved-account dropdown, and a one-shot
 * location fix whose coordinates go out with the login request. On a click of the login button,
 * login() checks the two fields and calls ExpressApi. Its callback turns the server reply into
 * Message codes for the Handler, which runs on the main thread. On success the Handler saves the
 * session fields to preferences, starts the IM SDK and push, then opens the next screen and
 * finishes this one.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.sqlite.KuaidiDatabase;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.FileAccessor;
import com.tencent.bugly.crashreport.CrashReport;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 应用登陆第一个界面
 */
public class LoginActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener , AMapLocationListener {

	/**
	 * Set to this in initViews() before any other use, so onCreate must call initViews() first.
	 */
	private Context context;

	/**
	 * Refreshed from the username field on every click in onClick, then replaced in login() by its
	 * StringUtils.encode form.
	 */
	private String username = "";
	private String password = "";
	private String pendingUsername = "";
	private Button extraButton = null;
	public static Activity currentActivity;
	private EditText usernameEdit=null;
	private EditText passwordEdit=null;
	private ListView historyList;
	/**
	 * Empty strings until onLocationChanged succeeds, so a login sent before the fix arrives
	 * carries empty coordinates and address.
	 */
	private String longitude = "";
	private String latitude = "";
	private String address = "";
	private ImageView moreImage;
	/**
	 * Account names shown in the dropdown, loaded from the "users" preference list; the adapter
	 * and onItemClick index into it directly.
	 */
	private List<String> history = new ArrayList<>();
	private View tipView;
	/**
	 * Created and shown in login(); the Handler dismisses it on every message it receives.
	 */
	Dialog loadingDialog;
	ECInitParams.LoginAuthType authType = ECInitParams.LoginAuthType.NORMAL_AUTH;

	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	/**
	 * Receives the codes posted by the login callback: 0 is success, -1 finishes the activity, -3
	 * and -2 show timeout and network-failure toasts, and any other code only dismisses the
	 * dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
				case 0://成功
					initEcDevice();
					// The string under "result" is the server's return_info, which is itself a
					// JSON object holding name, token, mobile, is_sub, subname, subtoken and
					// user_ok.
					String result = msg.getData().getString("result");
					JSONObject json = JSON.parseObject(result);
					//将token等数据写入本地
					PreferenceUtils.putString("username", json.getString("name"));
					PreferenceUtils.putString("token", json.getString("token"));
					PreferenceUtils.putString("first", "88");
					PreferenceUtils.putString("trans_mobile",json.getString("mobile"));
					PreferenceUtils.putInt("is_sub", json.getInteger("is_sub"));
					PreferenceUtils.putString("subname", json.getString("subname"));
					PreferenceUtils.putString("subtoken", json.getString("subtoken"));
					PreferenceUtils.putString("user_ok", json.getString("user_ok"));
					// Remembers the sub-account name once; duplicates are skipped so the dropdown
					// lists each account once.
					if (!history.contains(json.getString("subname"))) {
						history.add(json.getString("subname"));
						PreferenceUtils.putList(context, "users", history);
					}
					// All three static database fields share one KuaidiDatabase instance, keyed by
					// the current username value.
					KDGApplication.dbHelper = KDGApplication.taskDb = KDGApplication.customerDb = new KuaidiDatabase(context, username);
					CrashReport.setUserId(json.getString("name"));
					// "first_jpush" defaults to true, so the consent dialog appears on the first
					// successful login. Cancel leaves the flag set, and the dialog appears again
					// on the next login.
					if (PreferenceUtils.getBoolean("first_jpush", true)){
						new AlertDialog.Builder(LoginActivity.this)
								.setTitle("温馨提示")
								.setMessage("易件通致力于解决快递行业难题，为了更好的为您服务，需要您同意使用如下功能：\n" +
										"用于新订单提醒的极光推送服务；\n" +
										"用于分享到第三方应用的友盟分享服务；\n" +
										"用于上传底单的阿里云OSS服务；\n" +
										"用于收集应用崩溃信息的腾讯bugly服务。")
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setPositiveButton("好的", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										JPushInterface.init(KDGApplication.instance);
										JPushInterface.resumePush(KDGApplication.instance);
										JPushInterface.setAlias(KDGApplication.instance, 1, json.getString("name"));
										// A main account (is_sub not 1) whose user_ok is "0" goes
										// to ImproveInfoAct; every other account goes to
										// MainActivity.
										if (json.getInteger("is_sub") != 1 && json.getString("user_ok").equals("0")) {
											ToastUtils.startActivity(context, ImproveInfoAct.class);
										} else {
											ToastUtils.startActivity(context, MainActivity.class);
										}
										PreferenceUtils.putBoolean("first_jpush",false);
										LoginActivity.this.finish();
									}
								}).show();
					}else {
						JPushInterface.init(KDGApplication.instance);
						JPushInterface.resumePush(KDGApplication.instance);
						JPushInterface.setAlias(KDGApplication.instance, 1, json.getString("name"));
						if (json.getInteger("is_sub") != 1 && json.getString("user_ok").equals("0")) {
							ToastUtils.startActivity(context, ImproveInfoAct.class);
						} else {
							ToastUtils.startActivity(context, MainActivity.class);
						}
						LoginActivity.this.finish();
					}
					break;
				// The login callback also ends up here when the server returns a code above 2,
				// because it forwards what, which is -1.
				case -1://退出程序
					finish();
					break;
				case -3://超时
					ToastUtils.showToastRes(context, R.string.net_timeout);
					break;
				case -2:
					ToastUtils.showToastRes(context, R.string.net_failed);
					break;
			}
		}
	};

	/**
	 * Hides the account dropdown as soon as the username field is non-empty, so typing closes it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0){
				historyList.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Does nothing if the SDK is already initialized; otherwise login happens inside
	 * onInitialized, after asynchronous setup finishes.
	 */
	private void initEcDevice() {
		if (!ECDevice.isInitialized()) {
			ECDevice.initial(context, new ECDevice.InitListener() {

				@Override
				public void onInitialized() {
					Log.i("", "初始化SDK成功");
					ECInitParams params = ECInitParams.createParams();
					params.setUserid(username);
					params.setAppKey(FileAccessor.getAppKey());
					params.setToken(FileAccessor.getAppToken());
					params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
					// FORCE_LOGIN together with the username as user id signs this device into the
					// IM service.
					params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
					ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {
						@Override
						public void onConnect() {

						}

						@Override
						public void onDisconnect(ECError error) {

						}

						@Override
						public void onConnectState(ECDevice.ECConnectState state,
								ECError error) {
							// Failures and successes are only logged; error code 175004 is logged
							// as the account being signed in on another device.
							if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
								if (error.errorCode == 175004) {
									// 同时登陆多个设备，作为通知下线
									Log.i("",
											"==帐号异地登陆");

								} else {
									Log.i("",
											"==" + "其他登录失败,错误码："
													+ error.errorCode);
								}
								return;
							}
							if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
								Log.i("", "==登陆成功");
							}
						}
					});
					// ECDevice.login is skipped when the parameters fail validation, for example
					// if the app key or token from FileAccessor is missing.
					if (params.validate()) {
						ECDevice.login(params);
					}
				}

				@Override
				public void onError(Exception exception) {
					Log.i("", "初始化SDK失败" + exception.getMessage());
				}
			});
		}
	}

	/**
	 * 将上个界面的内容回显
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {//判断resultCode
			return;//取消时直接return,不执行下面一句
		}else {
			// Request code 20 is the registration screen opened from onClick; it returns the new
			// username and password to prefill the fields.
			switch (requestCode){
				case 20://判断requestCode
					String username = data.getStringExtra("username");
					String password = data.getStringExtra("password");
					usernameEdit.setText(username) ;//更新usernameEdit
					passwordEdit.setText(password);//更新passwordEdit

					break;
				default:break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Exposes this instance through a static field so other screens can reach the login
		// activity.
		currentActivity = this;
		initViews();
		initLocation();
	}

	/**
	 * Fills both fields from saved preferences, then overrides the username with the first history
	 * entry if one exists. It wires the click listeners and shows the consent popup while the
	 * "agreement" preference is still true.
	 */
	private void initViews() {
		this.context = this;
		// Must run before any PreferenceUtils read below.
		PreferenceUtils.init(this);
		usernameEdit = (EditText) findViewById(R.id.et_username_login);
		passwordEdit = (EditText) findViewById(R.id.et_psw_login);
		usernameEdit.setText(PreferenceUtils.getString("username", ""));
		passwordEdit.setText(PreferenceUtils.getString("password", ""));
		history = PreferenceUtils.getList(context, "users");
		findViewById(R.id.btn_login_log).setOnClickListener(this);
		findViewById(R.id.btn_register_user).setOnClickListener(this);
		findViewById(R.id.btn_find_back_paw).setOnClickListener(this);
		findViewById(R.id.tv_xieyi).setOnClickListener(this);
		findViewById(R.id.tv_yinsi).setOnClickListener(this);
		moreImage = (ImageView) findViewById(R.id.iv_num_more);
		moreImage.setOnClickListener(this);
		historyList = (ListView) findViewById(R.id.lv_history);
		historyList.setOnItemClickListener(this);
		HistoryAdapter adapter = new HistoryAdapter();
		historyList.setAdapter(adapter);
		historyList.setVisibility(View.GONE);
		if (history.size() > 0){
			usernameEdit.setText(history.get(0));
		}
		usernameEdit.addTextChangedListener(textWatcher);
		// "agreement" defaults to true, so the popup appears until the user accepts once.
		if (PreferenceUtils.getBoolean("agreement", true)) {
			LayoutInflater inflater = LayoutInflater.from(this);
			tipView = inflater.inflate(R.layout.del_conf_window, null);
			((TextView) tipView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
			SpannableStringBuilder textSpan = new SpannableStringBuilder();
			textSpan.append("感谢您对易件通的信任和使用，易件通非常重视您的隐私保护和个人信息保护，在您使用APP前，请认真阅读《易件通用户协议》和《隐私政策》的全部条款，您同意并接受全部条款后才可使用我们的服务。");
			// Offsets 49 to 58 cover the first bracketed agreement title, and 60 to 65 the
			// privacy-policy title. Any change to the sentence above means recomputing these
			// offsets.
			textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#56C1F7")),49,58, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			textSpan.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#56C1F7"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, ProtocolActivity.class);
					intent.putExtra("title", "易件通服务协议");
					intent.putExtra("url", "file:///android_asset/protocol.html");
					startActivity(intent);
				}
			},49, 58, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			textSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#56C1F7")),60,65, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			textSpan.setSpan(new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(Color.parseColor("#56C1F7"));
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(context, ProtocolActivity.class);
					intent.putExtra("title", "易件通隐私政策");
					intent.putExtra("url", "file:///android_asset/yinsi.html");
					startActivity(intent);
				}
			},60,65, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			TextView msgtv = (TextView)tipView.findViewById(R.id.tv_tip_msg);
			// A transparent highlight stops the tapped link text from getting a colored
			// background.
			msgtv.setHighlightColor(0);
			msgtv.setText(textSpan);
			// Without LinkMovementMethod the ClickableSpans would not receive taps.
			msgtv.setMovementMethod(LinkMovementMethod.getInstance());
			Button del_cancel = (Button) tipView.findViewById(R.id.bt_del_cancel);
			Button del_ok = (Button) tipView.findViewById(R.id.bt_del_ok);
			del_ok.setText("同意并接受");
			del_cancel.setText("不同意");
			PopupUtils.show(this, tipView);

			// Declining does not close the flow. It swaps in a notice with a single button, which
			// brings the consent popup back, so the user can only continue by accepting.
			del_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PopupUtils.dismiss(tipView);
					LayoutInflater inflater = LayoutInflater.from(context);
					final View confirmView = inflater.inflate(R.layout.del_conf_window, null);
					((TextView)confirmView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
					((TextView) confirmView.findViewById(R.id.tv_tip_msg)).setText("根据国家相关法规要求，您必须阅读并同意相关协议后才能使用应用服务。");
					confirmView.findViewById(R.id.bt_del_cancel).setVisibility(View.GONE);
					TextView okBtn = (TextView) confirmView.findViewById(R.id.bt_del_ok);
					okBtn.setText("我知道了");
					PopupUtils.show(LoginActivity.this, confirmView);

					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PopupUtils.show(LoginActivity.this, tipView);
							PopupUtils.dismiss(confirmView);
						}
					});
				}
			});

			del_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Storing false stops initViews from showing the popup on later launches.
					PreferenceUtils.putBoolean("agreement", false);
					PopupUtils.dismiss(tipView);
				}
			});
		}
	}

	/**
	 * Requests one high-accuracy fix; onLocationChanged receives it and fills longitude, latitude
	 * and address for login().
	 */
	private void initLocation() {
		//初始化client
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 单次定位，定位模式为高精度模式
		locationOption.setOnceLocation(true);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 设置定位参数
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so that login() and the other branches see the current field
		// text.
		username = usernameEdit.getText().toString();
		switch (v.getId()) {
			case R.id.btn_find_back_paw://找回密码
				ToastUtils.startActivity(context, FindPawActivity.class);
				break;
			case R.id.iv_num_more://帐号列表
				if (historyList.getVisibility() == View.VISIBLE){
					historyList.setVisibility(View.GONE);
				}else{
					historyList.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_register_user://注册
				Intent intent = new Intent();
				intent.setClass(context, RegisterAct.class);
				// Request code 20 matches the case in onActivityResult that copies the returned
				// credentials into the fields.
				startActivityForResult(intent,20);
				break;
			case R.id.btn_login_log://登录
				login();
				break;
			case R.id.tv_xieyi://协议
				Intent it1 = new Intent(context, ProtocolActivity.class);
				it1.putExtra("title", "易件通服务协议");
				it1.putExtra("url", "file:///android_asset/protocol.html");
				startActivity(it1);
				break;
			case R.id.tv_yinsi://隐私政策
				Intent it2 = new Intent(context, ProtocolActivity.class);
				it2.putExtra("title", "易件通隐私政策");
				it2.putExtra("url", "file:///android_asset/yinsi.html");
				startActivity(it2);
				break;
		}
	}

	/**
	 * Checks that both fields are non-empty, encodes the credentials, shows the loading dialog and
	 * sends the request. The reply is turned into Handler messages.
	 */
	public void login(){
		pendingUsername = username;
		password = passwordEdit.getText().toString();
		// An empty username or password stops here with a toast and focus on the bad field, before
		// any dialog or network call.
		if(username.length()==0)
		{
			ToastUtils.showToast(this, "请输入用户名");
			usernameEdit.requestFocus();
			return;
		}
		if (password.length() == 0){
			ToastUtils.showToastRes(this, R.string.login_userpwd_alert);
			passwordEdit.requestFocus();
			return;
		}
		username = StringUtils.encode(username);
		password = StringUtils.encode(password);
		// 网络请求
		loadingDialog = ExpressApi.createLoadingDialog(context, "登录中,请稍后");
		loadingDialog.show();
		ExpressApi.getInstance().login(username, password, longitude, latitude, address, new Callback() {
			@Override
			public void execute(int what, String result, List<Cookie> cookies) {
				// In this callback, what equal to -1 means a server reply whose JSON has
				// return_code and return_info; other values, such as the timeout and failure
				// codes, skip to the last line unchanged.
				if (what == -1){
					JSONObject json = JSON.parseObject(result);
					int returnCode = Integer.parseInt(json.getString("return_code"));
					final String info = json.getString("return_info");
					loadingDialog.dismiss();
					// A negative return_code means the login was rejected. return_info holds the
					// message text, and it is toasted through handler.post so the UI work runs on
					// the main thread.
					if (returnCode < 0){
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (loadingDialog != null){
									loadingDialog.dismiss();
								}
								ToastUtils.showToast(context, info);
							}
						});
						return;
					}else{
						Message message = new Message();
						// Codes 0 and 1 both count as success; return_info is passed on under
						// "result" for the Handler to parse.
						if (returnCode == 0 || returnCode == 1){//登录成功
							message.what = 0;
							Bundle bundle = new Bundle();
							bundle.putString("result", info);
							message.setData(bundle);
							handler.sendMessage(message);
							return;
						}else if (returnCode == 2){
							// Code 2 is forwarded as message 2, which has no case in the Handler.
							message.what = 2;
							handler.sendMessage(message);
							return;
						}
					}
				}
				// Forwards what as the message code, for example -3 to show the timeout toast.
				handler.sendEmptyMessage(what);
			}
		}, context);
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Fills the three fields only on error code 0; a failed fix is logged and the fields keep
		// their previous values.
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				//可在其中解析amapLocation获取相应内容。
				longitude = String.valueOf(aMapLocation.getLongitude());//经度
				latitude = String.valueOf(aMapLocation.getLatitude());//纬度
				address = aMapLocation.getAddress();//地址
			} else {
				//定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
				Log.e("AmapError", "location Error, ErrCode:"
						+ aMapLocation.getErrorCode() + ", errInfo:"
						+ aMapLocation.getErrorInfo());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		historyList.setVisibility(View.GONE);
		// Puts the chosen account into the field and moves the cursor to its end; this also fires
		// the text watcher.
		usernameEdit.setText(history.get(position));
		usernameEdit.setSelection(history.get(position).length());
	}

	/**
	 * Lists the history entries directly. Each row has a delete icon that removes the name from
	 * the "users" preference and from the in-memory list, then refreshes the list.
	 */
	private class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public Object getItem(int position) {
			return history.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				// Rows are inflated only when no recycled view is passed in; recycled rows reuse
				// the views cached in their ViewHolder tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.num_list_item, null);
				holder = new ViewHolder();
				holder.numText = (TextView) convertView.findViewById(R.id.tv_nums);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_num_del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.numText.setText(history.get(position));
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by value, so the preference and the in-memory list stay in step even
					// though rows are addressed by position.
					PreferenceUtils.removeFromList(context, "users", history.get(position));
					history.remove(history.get(position));
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's name text and delete icon so getView skips findViewById on recycled
		 * rows.
		 */
		class ViewHolder {
			TextView numText;
			ImageView deleteButton;
		}
	}

}
