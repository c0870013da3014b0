/*
 * Screen for adding or editing a staff member, chosen by the "tag" intent extra. Clicks on the
 * header, site, verification-code and submit views each start a request through ExpressApi. Each
 * request's Callback parses the JSON reply and either posts a toast through the handler or sends a
 * message code. The handler then dismisses the loading dialog and acts on the code: 0 closes the
 * screen, 1 fills the site picker, and 3 confirms a code was sent. All requests send the stored
 * username, encoded with StringUtils, together with the stored token.
 */
package com.sydador.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.SiteMangAct;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.sydador.model.SiteInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class StaffAddAct extends BaseAct implements
		View.OnClickListener {
	private Context context;
	/**
	 * Holds the "tag" extra; "add" selects add mode and any other value is treated as edit mode.
	 */
	private String mode = "";
	private TextView headTitle, yzmText,voiceText;
	private ImageButton headButton;
	private TextView siteText;
	private LinearLayout staffCodeLayout,zalvenorLayout,voiceYzmLayout;
	private ClearEditText nameEdit, mobEdit, noteEdit, zalvenorEdit, codeEdit;
	/**
	 * employeeId is only set in edit mode. siteId is sent with add and edit requests and changes
	 * when a site is picked from the list.
	 */
	private String employeeId = "",siteId="";
	/**
	 * Only sendVerifyCode creates this dialog, so the handler null-checks it before dismissing.
	 */
	private Dialog loadingDialog;
	private YzmCountDown yzmTimer;
	private VoiceCountDown voiceTimer;
	/**
	 * Inflated freshly on each non-empty site list; showSiteChoice and datelistener both read it,
	 * so it must be assigned before either runs.
	 */
	private View choiceView;
	/**
	 * Shared by the handler, which refills it, and by the picker's item listener, which indexes
	 * into it by list position.
	 */
	private List<SiteInfo> siteList = new ArrayList<SiteInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staff_add_activity);
		context = StaffAddAct.this;
		initViews();
	}

	/**
	 * Reads the intent extras, binds the views and switches layout visibility by mode; each layout
	 * hidden in edit mode is visible in add mode.
	 */
	private void initViews() {
		mode = getIntent().getStringExtra("tag");
		findViewById(R.id.headimg).setOnClickListener(this);
		headButton = (ImageButton) findViewById(R.id.headbutton);
		headTitle = (TextView) findViewById(R.id.headtext);

		staffCodeLayout = (LinearLayout) findViewById(R.id.ll_staff_code);
		zalvenorLayout= (LinearLayout) findViewById(R.id.ll_zalvenor);
		
		headButton.setOnClickListener(this);
		siteText= (TextView) findViewById(R.id.tv_site);
		siteText.setOnClickListener(this);
		nameEdit = (ClearEditText) findViewById(R.id.et_staff_name);
		mobEdit = (ClearEditText) findViewById(R.id.et_staff_mob);
		zalvenorEdit = (ClearEditText) findViewById(R.id.et_staff_zalvenor);
		noteEdit = (ClearEditText) findViewById(R.id.et_staff_note);
		voiceYzmLayout= (LinearLayout) findViewById(R.id.ll_voice_yzm);
		yzmText = (TextView) findViewById(R.id.tv_staff_yzm);
		yzmText.setOnClickListener(this);
		voiceText= (TextView) findViewById(R.id.tv_staff_voice);
		voiceText.setOnClickListener(this);
		yzmTimer = new YzmCountDown(60 * 1000, 1000);// 1分钟倒计时
		voiceTimer= new VoiceCountDown(60 * 1000, 1000);// 1分钟倒计时

		codeEdit = (ClearEditText) findViewById(R.id.et_staff_code);
		// Add mode shows the account, code and voice-code rows; these stay hidden in edit mode.
		if (mode.equals("add")) {
			headTitle.setText("添加员工");
			headButton.setVisibility(View.GONE);
			staffCodeLayout.setVisibility(View.VISIBLE);
			zalvenorLayout.setVisibility(View.VISIBLE);
			voiceYzmLayout.setVisibility(View.VISIBLE);
			
			siteId = getIntent().getStringExtra("site_id");
			String siteName = getIntent().getStringExtra("site_name");
			// With no site name passed in, the site list is fetched, and on success the first site
			// becomes the preselected siteId and siteText.
			if (TextUtils.isEmpty(siteName)) {
				loadSites();
			} else {
				siteId = getIntent().getStringExtra("site_id");
				siteText.setText(getIntent().getStringExtra("site_name"));
			}

		} else {
			// Edit mode prefills the form from the extras and shows the header button, which calls
			// loadStaffDetail.
			employeeId = getIntent().getStringExtra("employee_id");
			siteId = getIntent().getStringExtra("site_id");
			headTitle.setText("员工资料");
			headButton.setVisibility(View.VISIBLE);
			staffCodeLayout.setVisibility(View.GONE);
			voiceYzmLayout.setVisibility(View.GONE);
			zalvenorLayout.setVisibility(View.GONE);
			siteText.setText(getIntent().getStringExtra("site_name"));
			nameEdit.setText(getIntent().getStringExtra("name"));
			mobEdit.setText(getIntent().getStringExtra("phone"));
			noteEdit.setText(getIntent().getStringExtra("remark"));
		}
		findViewById(R.id.tv_staff_post).setOnClickListener(this);
	}

	/**
	 * Dispatches on view id; ids with no case fall to default and do nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.tv_site:
			loadSites();
			break;
		case R.id.headbutton:
			loadStaffDetail();
			break;
		case R.id.tv_staff_yzm:
			String phone = zalvenorEdit.getText().toString().trim();
			// Only an account of exactly 11 characters after trimming passes; for example
			// "1380000000" (10 characters) gets a toast and no request.
			if (phone.length() != 11) {
				ToastUtils.show(StaffAddAct.this, "请输入正确快递哥账号！");
				return;
			}
			// The second argument is "0" for the text code and "1" for the voice code. The timer
			// starts as soon as the request is sent, whatever the reply turns out to be.
			sendVerifyCode(phone,"0");
			yzmTimer.start();
			break;
		case R.id.tv_staff_voice:
			String phone1 = zalvenorEdit.getText().toString().trim();
			if (phone1.length() != 11) {
				ToastUtils.show(StaffAddAct.this, "请输入正确快递哥账号！");
				return;
			}
			sendVerifyCode(phone1,"1");
			voiceTimer.start();
			break;
		case R.id.tv_staff_post:
			String name = nameEdit.getText().toString().trim();
			String zalvenor = zalvenorEdit.getText().toString().trim();
			String mob = mobEdit.getText().toString().trim();
			String note = noteEdit.getText().toString().trim();
			String code=codeEdit.getText().toString().trim();
			// Add mode checks name, account and mobile first, then the code, so an empty code is
			// reported only once the three starred fields are filled.
			if (mode.equals("add")) {
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(zalvenor)&& !TextUtils.isEmpty(mob)) {
					if(!TextUtils.isEmpty(code)){
						addStaff(name,zalvenor, mob, note,code);
					}else{
						ToastUtils.show(StaffAddAct.this, "验证码不能为空！");
					}
				
				} else {
					ToastUtils.show(StaffAddAct.this, "带*号为必填项！");
				}

			} else {
				// Edit mode needs only name and mobile; the account and code fields are hidden and
				// ignored.
				if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(mob)) {

					updateStaff(name, mob, note);

				} else {
					ToastUtils.show(StaffAddAct.this, "带*号为必填项！");
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 验证码
	 */
	private void sendVerifyCode(String phone,String voType) {
		// The dialog is shown before the request and is dismissed either by the posted runnable or
		// by the handler.
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在获取验证码...");
		loadingDialog.show();
		String urlName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		urlName = StringUtils.encode(urlName);

		ExpressApi.getInstance().getVerifyCode(urlName, token, phone,voType,
				new Callback() {
					public void execute(int resCode, final String responseString,
							List<Cookie> cookies) {
						if (resCode == -1) {
							System.out.println(responseString);
							JSONObject jsonObject = JSON.parseObject(responseString);
							// "code" is read as a string and parsed to an int; it decides which
							// branch reports the reply.
							int retCode = Integer.parseInt(jsonObject.getString("code"));
							final String info = jsonObject.getString("info");
							// Posted so the dialog closes and the toast runs on the handler's
							// thread. This path sends no message.
							if (retCode < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										System.out.println(info);
										ToastUtils.show(StaffAddAct.this, info);
									}
								});
								return;
							}
							// retCode 0 sends what 3, the sent toast. Any other non-negative code
							// sends resCode, here -1, which reaches the handler's default case and
							// only dismisses the dialog.
							Message msg = new Message();
							if (retCode == 0) {
								msg.what = 3;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(resCode);
							}
						} else {
							handler.sendEmptyMessage(resCode);
						}
					}
				}, StaffAddAct.this);
	}

	/**
	 * Close listener for the site picker's back button; it only dismisses choiceView.
	 */
	private View.OnClickListener datelistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			PopupUtils.dismissView(choiceView);
		}
	};

	/**
	 * Copies just site_id and site_name from one JSON element of the site array.
	 */
	private SiteInfo parseSite(JSONObject jsonObject) {
		SiteInfo siteInfo = new SiteInfo();
		siteInfo.setSite_id(jsonObject.getString("site_id"));
		siteInfo.setSite_name(jsonObject.getString("site_name"));
		return siteInfo;
	}

	/**
	 * Wires the already shown choiceView: sets its title, back button, adapter and item clicks.
	 */
	private void showSiteChoice() {
		ListView listview = (ListView) choiceView.findViewById(R.id.lv_cheet_choice);
		((TextView) choiceView.findViewById(R.id.tv_title)).setText("选择站点");
		choiceView.findViewById(R.id.bt_back).setOnClickListener(datelistener);
		listview.setAdapter(new SiteListAdapter(siteList));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap copies that site's name and id into the form, so the next add or edit
				// request sends it, then closes the popup.
				String siteName = siteList.get(position).getSite_name();
				siteText.setText(siteName);
				siteId=siteList.get(position).getSite_id();
				PopupUtils.dismissView(choiceView);
			}
		});

	}

	/**
	 * Adapter over the given site list, showing each site's name in list_item_text.
	 */
	private class SiteListAdapter extends BaseAdapter {
		private List<SiteInfo> sites;

		public SiteListAdapter(List<SiteInfo> sites) {
			this.sites = sites;
		}

		@Override
		public int getCount() {
			return sites.size();
		}

		@Override
		public Object getItem(int position) {
			return sites.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since sites carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.list_item_text, null);
				viewHolder.textView = (TextView) convertView
						.findViewById(R.id.tv_items);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.textView.setText(sites.get(position).getSite_name());
			return convertView;
		}

		class ViewHolder {
			TextView textView;
		}

	}

	/**
	 * Fetches the user's sites. On success, the JSON array text in "info" is handed to the handler
	 * as what 1 under the key "res".
	 */
	private void loadSites() {
		String urlName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		urlName = StringUtils.encode(urlName);
		ExpressApi.getInstance().getSites(urlName, token, new Callback() {
			@Override
			public void execute(int resCode, final String responseString,
					List<Cookie> cookies) {
				if (resCode == -1) {
					System.out.println(responseString);
					JSONObject jsonObject = JSON.parseObject(responseString);
					// A negative code posts "info" as a toast; 0 sends the site array; 2 sends
					// what 2, which the handler only uses to dismiss a dialog; any other code
					// sends nothing.
					int retCode = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (retCode < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
						return;
					}
					Message msg = new Message();
					if (retCode == 0) {
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (retCode == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						return;
					}
				} else {
					handler.sendEmptyMessage(resCode);
				}
			}
		}, this);

	}

	/**
	 * Triggered by the header button in edit mode.
	 */
	private void loadStaffDetail() {
		String urlName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		urlName = StringUtils.encode(urlName);
		// Calls ExpressApi.deleteEmployee for employeeId; its reply is handled like an edit reply.
		ExpressApi.getInstance().deleteEmployee(urlName, token, employeeId,
				new Callback() {
					public void execute(int resCode, final String responseString,
							List<Cookie> cookies) {
						if (resCode == -1) {
							System.out.println(responseString);
							JSONObject jsonObject = JSON.parseObject(responseString);
							int retCode = Integer.parseInt(jsonObject.getString("code"));
							final String info = jsonObject.getString("info");
							if (retCode < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(StaffAddAct.this, info);
									}
								});
								return;
							}
							Message msg = new Message();
							// retCode 0 sends what 0, which shows "info", marks
							// SiteMangAct.staffChanged and closes the screen.
							if (retCode == 0) {
								msg.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else if (retCode == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								return;
							}
						} else {
							handler.sendEmptyMessage(resCode);
						}
					}
				}, StaffAddAct.this);
	}

	/**
	 * 编辑员工
	 */
	private void updateStaff(String name, String mob, String note) {
		// Sends the edited name, mobile and note, along with employeeId and the current siteId.
		String urlName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		urlName = StringUtils.encode(urlName);
		// The reply codes map the same way as in loadStaffDetail: negative gives a toast, 0 gives
		// what 0, 2 gives what 2, and others give nothing.
		ExpressApi.getInstance().editEmployee(urlName, token,
				employeeId,
				siteId,
				name,
				mob,
				note,
				new Callback() {
					public void execute(int resCode, final String responseString,
							List<Cookie> cookies) {
						if (resCode == -1) {
							System.out.println(responseString);
							JSONObject jsonObject = JSON.parseObject(responseString);
							int retCode = Integer.parseInt(jsonObject.getString("code"));
							final String info = jsonObject.getString("info");
							if (retCode < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(StaffAddAct.this, info);
									}
								});
								return;
							}
							Message msg = new Message();
							if (retCode == 0) {
								msg.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else if (retCode == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								return;
							}
						} else {
							handler.sendEmptyMessage(resCode);
						}
					}
				}, StaffAddAct.this);
	}

	/**
	 * 新增员工
	 */
	private void addStaff(String name,
			String zalvenor,
			String mob,
			String note,
			String verycode) {
		// Sends the new staff member with the current siteId and the typed verification code; no
		// local check ties the code to an earlier send.
		String urlName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		urlName = StringUtils.encode(urlName);
		// On retCode 0 the handler closes this screen and sets SiteMangAct.staffChanged, using the
		// same path as an edit.
		ExpressApi.getInstance().addEmployee(urlName, token,
				siteId,
				name,
				zalvenor,
				mob,
				note,
				verycode,
				new Callback() {
					public void execute(int resCode, final String responseString,
							List<Cookie> cookies) {
						if (resCode == -1) {
							System.out.println(responseString);
							JSONObject jsonObject = JSON.parseObject(responseString);
							int retCode = Integer.parseInt(jsonObject.getString("code"));
							final String info = jsonObject.getString("info");
							if (retCode < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(StaffAddAct.this, info);
									}
								});
								return;
							}
							Message msg = new Message();
							if (retCode == 0) {
								msg.what = 0;
								Bundle bundle = new Bundle();
								bundle.putString("res", info);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else if (retCode == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
							} else {
								return;
							}
						} else {
							handler.sendEmptyMessage(resCode);
						}
					}
				}, StaffAddAct.this);
	}

	/**
	 * Countdown for the text-code button; each tick disables it so a new request can't be sent
	 * until the timer finishes.
	 */
	class YzmCountDown extends CountDownTimer {
		public YzmCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			yzmText.setText("重新验证");
			yzmText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			yzmText.setClickable(false);
			// Shows whole seconds left by integer division; for example 45300 ms gives 45300 /
			// 1000 = 45.
			yzmText.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	/**
	 * Same countdown for the voice-code button, kept separate so each button has its own timer and
	 * can be restarted on its own.
	 */
	class VoiceCountDown extends CountDownTimer {
		public VoiceCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			voiceText.setText("重新验证");
			voiceText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			voiceText.setClickable(false);
			voiceText.setText(millisUntilFinished / 1000 + "秒");
		}

	}
	/**
	 * Created with the no-argument Handler constructor while the activity is being built, so
	 * messages and posted runnables run on that thread's looper, where the views can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message dismisses any loading dialog first, even for codes that reach default.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			// Sent for a successful add, edit or detail-header request. It shows the reply text,
			// closes this screen and sets SiteMangAct.staffChanged.
			case 0:
				String info0 = msg.getData().getString("res");
				ToastUtils.show(context, info0);
				finish();
				SiteMangAct.staffChanged = true;
				break;
			// Rebuilds siteList from the JSON array in "res" and clears the old entries only when
			// the new array is non-empty.
			case 1:
				Bundle bundle1 = msg.getData();
				String info1 = bundle1.getString("res");
				JSONArray array1 = JSON.parseArray(info1);
				if (array1.size() > 0) {
					siteList.clear();
					for (int i = 0; i < array1.size(); i++) {
						JSONObject jsonObject = array1.getJSONObject(i);
						SiteInfo siteInfo = parseSite(jsonObject);
						siteList.add(siteInfo);
					}
					// Preselects the first site, so siteId is set even if the picker is closed
					// without a choice.
					siteText.setText(siteList.get(0).getSite_name());
					siteId=siteList.get(0).getSite_id();
					// A new picker view is inflated and shown before showSiteChoice runs, because
					// that method reads choiceView.
					choiceView = LayoutInflater.from(context).inflate(
							R.layout.choice_logi_layout, null);
					PopupUtils.showView(StaffAddAct.this, choiceView);
					showSiteChoice();
				} else {
					// An empty site array opens a prompt instead; confirming opens SiteAddAct in
					// add mode and closes this screen.
					final View view2 = LayoutInflater.from(context).inflate(
							R.layout.del_conf_window, null);
					PopupUtils.showView(StaffAddAct.this, view2);
					((TextView) view2.findViewById(R.id.tv_tip_title))
							.setText("温馨提示");
					((TextView) view2.findViewById(R.id.tv_tip_msg))
							.setText("您还未添加任何站点，是否添加站点？");
					view2.findViewById(R.id.bt_del_cancel).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									PopupUtils.dismissView(view2);
								}
							});
					view2.findViewById(R.id.bt_del_ok).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent2 = new Intent(StaffAddAct.this,
											SiteAddAct.class);
									intent2.putExtra("tag", "add");
									startActivity(intent2);
									StaffAddAct.this.finish();
								}
							});
				}
				break;
			// Sent when a verification-code request returns code 0.
			case 3:
				ToastUtils.show(context, "发送成功，请注意查收！");
				break;
			default:
				break;
			}
		}
	};
}
