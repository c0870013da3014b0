/*
 * Lets the user move a scheduled send to a new date and time. The old time arrives as an intent
 * extra and is shown under a new label. Two buttons open managed date and time pickers that write
 * the choice back into the button text. btn_submit reads those texts, checks that the chosen
 * moment lies between now and three days ahead, and sends it to changeSmsClock under a loading
 * dialog; the Handler closes the dialog and reports the outcome.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

public class ModifyClockdateActivity extends Activity {
	/**
	 * Created in btn_submit just before the request, so it exists whenever the handler or callback
	 * dismisses it.
	 */
	Dialog progressDialog;
	/**
	 * Ids for showDialog; onCreateDialog builds the matching picker for each.
	 */
	private static final int DIALOG_DATE = 0;
	private static final int DIALOG_TIME = 1;

	private Calendar calendar = null;
	private TextView oldDateView = null;
	private Button dateButton = null;
	private Button timeButton = null;

	private String oldDate = "";
	private String sendId = "";
	private String dateText = "";
	private String timeText = "";

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			switch (msg.what) {
			case -3:
				ToastUtils.show(ModifyClockdateActivity.this, R.string.net_timeout);
				break;
			case -2:
				ToastUtils.show(ModifyClockdateActivity.this, R.string.net_failed);
				break;
			case 2:
				ToastUtils.show(ModifyClockdateActivity.this, "请重新登录!");
				ToastUtils.startActivity(ModifyClockdateActivity.this,LoginActivity.class);
				finish();
				break;
			case -1:
				finish();
				break;
			case 0:
				ToastUtils.show(ModifyClockdateActivity.this, "修改成功");
				progressDialog.dismiss();
				finish();
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modifyclockdate);
		initViews();
		setListeners();
	}

	private void initViews() {
		oldDateView = (TextView) findViewById(R.id.olddate);
		dateButton = (Button) findViewById(R.id.smsdate);
		timeButton = (Button) findViewById(R.id.smstime);

		oldDate = getIntent().getStringExtra("olddate");
		sendId = getIntent().getStringExtra("sendid");

		// Strips the old label prefix from the extra so only the time appears after the new label.
		oldDate=oldDate.replace("定时发送时间:", "");
		oldDateView.setText("原来定时时间:" + oldDate);

	}

	private void setListeners() {
		dateButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE);
			}
		});
		timeButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_TIME);
			}
		});
	}

	public void btn_submit(View view) {
		dateText = dateButton.getText().toString();
		timeText = timeButton.getText().toString();
		// A button whose text still contains "请" counts as not yet picked, since the pickers write
		// only digits and separators.
		if (dateText.contains("请")) {
			ToastUtils.show(ModifyClockdateActivity.this, "定时发送请选择日期！");
			dateButton.requestFocus();
			return;
		} else if (timeText.contains("请")) {
			ToastUtils.show(ModifyClockdateActivity.this, "定时发送请选择发送时间！");
			timeButton.requestFocus();
			return;
		}
		String nowDatetime = dateText + " " + timeText;
		// The timestamp is used only for the range check; the server receives the date text
		// itself. If toTimestamp returns an empty string, the check is skipped and the request
		// still goes out.
		String sendtime = DateUtils.toTimestamp(nowDatetime);
		if (!sendtime.equals("")) {
			Long cha = Long.parseLong(sendtime) - DateUtils.currentTimeSeconds();
			if (cha < 0) {
				ToastUtils.show(ModifyClockdateActivity.this, "错误:定时时间小于系统当前时间！");
				dateButton.requestFocus();
				return;
			} else if (cha > 3 * 24 * 60 * 60 + 19) {
				ToastUtils.show(ModifyClockdateActivity.this, "错误:定时不能超过3天或系统日期有误");
				dateButton.requestFocus();
				return;
			}
		}
		progressDialog = ExpressApi.createLoadingDialog(this, "正在保存修改,请稍后");
		progressDialog.show();
		// Credentials come straight from the user_set preferences here, and both username and
		// token are encoded.
		SharedPreferences preferences = getSharedPreferences("user_set",	MODE_PRIVATE);
		String username = preferences.getString("username", "");
		String token = preferences.getString("token", "");
		username=StringUtils.encode(username);
		token=StringUtils.encode(token);

		ExpressApi.getInstance().changeSmsClock(username, token, sendId, nowDatetime, new OkHttpDns.Callback(){
					@Override
					public void execute(int httpCode, String result, List<Cookie> headers) {
						if (httpCode == -1) {
							System.out.println(result);
							JSONObject jsonObject = JSON.parseObject(result);
							// This endpoint replies with return_code and return_info rather than
							// code and info.
							int return_code = Integer.parseInt(jsonObject.getString("return_code"));
							final String return_info = jsonObject.getString("return_info");
							if (return_code < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.dismiss();
										System.out.println(return_info);
										ToastUtils.show(ModifyClockdateActivity.this, return_info);
									}
								});
							} else {
								Message message = new Message();
								progressDialog.dismiss();
								switch (return_code) {
									case 0:
										message.what = 0;
										handler.sendMessage(message);
										break;
									case 2:
										message.what = 2;
										handler.sendMessage(message);
										break;
								}
							}
						} else {
							handler.sendEmptyMessage(httpCode);
						}
					}
				}, this
		);
	}

	public void btn_cancel(View view) {
		finish();
	}

	/**
	 * Managed dialogs are built once per id and then reused, so each picker opens at the date or
	 * time current when it was first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE:
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, hence the +1; nothing is
							// zero-padded, so the month and day may be one digit.
							dateButton.setText(String.format("%s-%s-%s",
									year, monthOfYear + 1, dayOfMonth));
						}
					}, calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			dialog.setTitle("请选择发送日期,最多3天");
			break;
		case DIALOG_TIME:
			calendar = Calendar.getInstance();
			dialog = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						public void onTimeSet(TimePicker view, int hourOfDay,	int minute) {
							// The minute is not padded either, so hour 9 and minute 5 give
							// "9:5:00".
							timeButton.setText(String.format("%s:%s:00", hourOfDay, minute));
						}
					}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
			dialog.setTitle("请选择发送时间");
			break;
		}
		return dialog;
	}
}
