/*
 * Lets the user pick retained customers from the list passed in the intent and send them one more
 * notice. The check-all box sets every item's flag, and the send button copies the checked items
 * into selectedStations, notes whether any has a label, and opens SmstplActivity for request 20.
 * Its result stores the template, key and total and shows a confirmation popup with the count and
 * billing. OK turns the selection into JSON and calls submit. The network callback reports back
 * through handler, which on success plays a sound and closes the screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.RetentionAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.RetentionBean;
import com.zalvenor.www.bean.StationReSendBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpCallbacks;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 已留存再次通知界面
 */
public class RetentionReSendAct extends BaseAct implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private TextView headText;
	private Button backButton;
	private ListView listView;
	private RetentionAdapter adapter;
	private List<RetentionBean> retentionList;
	private CheckBox checkAllBox;

	private Button sendButton;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private Dialog progressDialog;

	private View urgingView;

	/**
	 * Send mode passed to resendNotice. It starts at "1", is reset to "1" each time the popup is
	 * built, and the radio group changes it to "2", "12" or "21".
	 */
	private String sendType = "1";
	private String key = "";
	/**
	 * Per-number multiplier from the template result (default 1), used only for the billing figure
	 * in the popup.
	 */
	private int total = 1;
	private String tplId = "";
	private String tplContent = "";
	/**
	 * Rebuilt from the checked items on every send click, then serialized when OK is pressed.
	 */
	private List<StationReSendBean> selectedStations = new ArrayList<>();

	/**
	 * Every message dismisses the loading dialog, but only what 0 is acted on. Info "99" marks a
	 * repeated submission: it shows a toast and the screen stays open. Any other info dismisses
	 * the popup, plays the ringtone and finishes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (msg.what == 0) {
				Bundle bundle = msg.getData();
				String result = bundle.getString("info");
				if (result.equals("99")) {
					ToastUtils.show(context, "号码提交成功,请勿重复提交");
				} else {
					ToastUtils.show(context, "号码提交成功");
					PopupUtils.dismiss(urgingView);
					ringtone.play();
					finish();
				}
			}
		}
	};

	private Ringtone ringtone;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retention_resend_activty);
		context = this;
		// android.resource URI pointing at the bundled raw sound that plays after a successful
		// submit.
		Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_16);
		ringtone = RingtoneManager.getRingtone(context, notification);
		// The adapter below gets this same list instance, so flags set by check-all and read by
		// the send button are the ones the rows show.
		retentionList = (List<RetentionBean>) getIntent().getSerializableExtra("list");
		initViews();
	}

	private void initViews() {
		headText = findViewById(R.id.headtext);
		headText.setText("选择客户");
		backButton = findViewById(R.id.headimg);
		backButton.setOnClickListener(this);

		checkAllBox = findViewById(R.id.cb_check_all);
		sendButton = findViewById(R.id.bt_send);

		listView = findViewById(R.id.listview);
		adapter = new RetentionAdapter(context, retentionList, imageLoader, true);
		listView.setAdapter(adapter);

		checkAllBox.setOnCheckedChangeListener(this);
		sendButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_CANCELED) {
			return;
		} else if (requestCode == 20) {
			String tpl_content = data.getStringExtra("tpl_content");
			String tpl_id = data.getStringExtra("tpl_id");
			key = data.getStringExtra("key");
			total = data.getIntExtra("total", 1);
			tplId = tpl_id;
			tplContent = tpl_content;
			urgingView = LayoutInflater.from(context).inflate(R.layout.urging_remind_view, null);
			PopupUtils.show(this, urgingView);
			setupUrgingView(urgingView);
		}
	}

	private void setupUrgingView(View v) {
		// Resets the mode so a choice made in an earlier popup does not carry over, because the
		// field outlives the view.
		sendType = "1";
		TextView tipText = v.findViewById(R.id.result);
		final Button okButton = v.findViewById(R.id.ok_btn);
		v.findViewById(R.id.ll_add_num).setVisibility(View.GONE);
		v.findViewById(R.id.ll_send_way).setVisibility(View.GONE);
		RadioGroup typeGroup = v.findViewById(R.id.rg_type);
		RadioButton vcb = v.findViewById(R.id.cb_v);
		RadioButton svcb = v.findViewById(R.id.cb_sv);
		RadioButton vscb = v.findViewById(R.id.cb_v_s);

		// If any selected customer has a label, cb_v, cb_sv and cb_v_s are hidden and only cb_s
		// stays visible, so sendType stays "1".
		if (hasLabel) {
			vcb.setVisibility(View.GONE);
			svcb.setVisibility(View.GONE);
			vscb.setVisibility(View.GONE);
		} else {
			vcb.setVisibility(View.VISIBLE);
			svcb.setVisibility(View.VISIBLE);
			vscb.setVisibility(View.VISIBLE);
		}

		typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedID) {
				switch (checkedID) {
				case R.id.cb_s:
					sendType = "1";
					break;
				case R.id.cb_v:
					sendType = "2";
					break;
				case R.id.cb_sv:
					sendType = "12";
					break;
				case R.id.cb_v_s:
					sendType = "21";
					break;
				default:
					break;
				}
			}
		});
		v.findViewById(R.id.board_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismiss(urgingView);
			}
		});
		// The billed count is numbers times total. For example, 3 selected numbers with total 2
		// show "按 6 条计费".
		int roundCount = selectedStations.size();
		int realCount = total;
		// Adds the delay notice when the current time falls in the 24:00 to 7:00 window.
		boolean isDelay = DateUtils.isInTimeRange(24, 0, 7, 0);
		if (isDelay) {
			tipText.setText("共有 " + roundCount + " 个号码需要发送，按 " + (roundCount * realCount) + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
		} else {
			tipText.setText("共有 " + roundCount + " 个号码需要发送，按 " + (roundCount * realCount) + " 条计费");
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The TypeToken gives Gson the generic list type, so the stations go out as a JSON
				// array. The button is then disabled so repeated taps on this popup cannot submit
				// twice. The next result inflates a new, enabled button.
				Type listType = new TypeToken<List<StationReSendBean>>() {
				}.getType();
				Gson gson = new Gson();
				submit(gson.toJson(selectedStations, listType));
				okButton.setEnabled(false);
			}
		});
	}

	/**
	 * Recomputed on every send click. It is passed to the template screen as "haslabel" and read
	 * by setupUrgingView to hide options.
	 */
	private boolean hasLabel = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The back button asks for confirmation first. Confirming finishes the screen and drops
		// the selection.
		case R.id.headimg:
			final View view2 = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
			((TextView) view2.findViewById(R.id.tv_tip_title)).setText("温馨提示");
			((TextView) view2.findViewById(R.id.tv_tip_msg)).setText("退出后数据不保留，是否继续");

			PopupUtils.show(RetentionReSendAct.this, view2);
			final TextView cacel = view2.findViewById(R.id.bt_del_cancel);
			final TextView senbt = view2.findViewById(R.id.bt_del_ok);
			cacel.setText("取消");
			senbt.setText("确定");
			cacel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupUtils.dismiss(view2);
				}
			});
			senbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			break;
		case R.id.bt_send:
			// Clears the previous selection so repeated sends start fresh, then copies the fields
			// of each checked row into a new StationReSendBean.
			selectedStations.clear();
			hasLabel = false;
			for (int i = 0; i < retentionList.size(); i++) {
				if (retentionList.get(i).isIscheck()) {
					StationReSendBean stationBean = new StationReSendBean();
					stationBean.setGrid(retentionList.get(i).getGrid());
					stationBean.setMobile(retentionList.get(i).getMobile());
					stationBean.setNum(retentionList.get(i).getNum());
					stationBean.setOrderid(retentionList.get(i).getOrderid());
					stationBean.setUid(retentionList.get(i).getUid());
					stationBean.setMark(retentionList.get(i).getMark());
					stationBean.setLabel(retentionList.get(i).getLabel());
					// A single checked row with a non-empty label is enough to set hasLabel.
					if (!TextUtils.isEmpty(retentionList.get(i).getLabel())) {
						hasLabel = true;
					}
					selectedStations.add(stationBean);
				}
			}

			Intent intent = new Intent();
			intent.setClass(context, SmstplActivity.class);
			intent.putExtra("tag", "1");
			intent.putExtra("haslabel", hasLabel);
			startActivityForResult(intent, 20);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Sets or clears the flag on every row, including rows toggled one by one, then redraws
		// the list.
		if (isChecked) {
			for (int i = 0; i < retentionList.size(); i++) {
				retentionList.get(i).setIscheck(true);
			}
		} else {
			for (int i = 0; i < retentionList.size(); i++) {
				retentionList.get(i).setIscheck(false);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the stored username, subname and token, encodes the username and shows the loading
	 * dialog. It then calls resendNotice with the JSON list, the template id and content, key and
	 * sendType.
	 */
	private void submit(String ufList) {
		final String name2 = PreferenceUtils.getString2("username", "");
		String subName = PreferenceUtils.getString2("subname", "");
		final String password2 = PreferenceUtils.getString2("token", "");
		String name = StringUtils.encodeName(name2);
		progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
		progressDialog.show();
		ExpressApi.getInstance().resendNotice(name, password2, subName, KDGApplication.androidId, "3", ufList, tplContent, tplId, "", key, sendType, new HttpCallbacks.Callback() {
			@Override
			public void execute(int code, String info, List<okhttp3.Cookie> cookies) {
				// Only callback code -1 carries a body, which is parsed for its own "code" and
				// "info".
				if (code == -1) {
					com.alibaba.fastjson.JSONObject jo1 = JSON.parseObject(info);
					final int code2 = Integer.parseInt(jo1.getString("code"));
					final String str = jo1.getString("info");
					// Negative server codes are handled in a Runnable posted to handler. Codes
					// below -9998, for example -9999, become message 0 with info "99" and are
					// treated as a repeat. Other negative codes show the server's info in a toast.
					if (code2 < 0) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();
								System.out.println(str);
								if ((code2 + 9998) < 0) {
									Message msg = new Message();
									msg.what = 0;
									Bundle data = new Bundle();
									msg.setData(data);
									data.putString("info", "99");
									handler.sendMessage(msg);
								} else {
									ToastUtils.show(context, str);
								}
							}
						});
						return;
					}
					Message msg = new Message();
					// Code 0 passes the server's info to message 0, which the handler treats as
					// success unless that info equals "99".
					if (code2 == 0) {
						msg.what = 0;
						Bundle data = new Bundle();
						msg.setData(data);
						data.putString("info", str);
						handler.sendMessage(msg);
						return;
					} else if (code2 == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
						return;
					}
				} else if (code == -2) {
					Message msg = new Message();
					msg.what = 201;
					handler.sendMessage(msg);
					return;
				}
				handler.sendEmptyMessage(code);
			}
		}, context);
	}
}
