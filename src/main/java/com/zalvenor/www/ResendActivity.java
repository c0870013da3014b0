/*
 * Lets the user load stored resend records (mobile, grid, order id, add time) from the local
 * database, tick which ones to include, and submit them for an SMS or voice send, either now or at
 * a chosen time. onCreate builds the views, and loadResends fills the shared resends list that
 * ResendAdapter displays. Screen and board buttons route through onClick, while each confirm
 * dialog has its own listeners. Sending opens a popup board, and bindSmsBoard or bindVoiceBoard
 * must run before that board's buttons are used, because they repoint the shared feeText,
 * usernameText and templateContent fields. Network callbacks from ExpressApi report back through
 * myhandler, whose message codes update the balance or the selection count, or close the boards
 * and reload after a submit.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ResendAdapter;
import com.zalvenor.www.adapter.SoundListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Resend;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CommonUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own click listener for the screen and both boards, and as the spinner listener that
 * sets gridName.
 */
public class ResendActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private TextView headText;
	private TextView shapeText;
	private TextView sumText;
	private TextView feeText;
	private TextView usernameText;

	private Button searchButton;
	private Button templateButton;
	private Button fromDateButton;

	private EditText fromIdInput;
	private EditText toIdInput;
	private EditText templateContent;

	private CheckBox smsTemplateCheck;
	private CheckBox allCheck;
	private CheckBox orderIdCheck;
	private CheckBox noOrderIdCheck;

	private LinearLayout moreFilterLayout;
	private LinearLayout smsSelectLayout;

	private ArrayAdapter<String> gridAdapter;
	private ResendAdapter resendAdapter;
	private Context context;

	private Spinner gridSpinner;

	private ListView listView;

	/**
	 * Shared with ResendAdapter by reference; loadResends clears and refills this same list, so
	 * the adapter sees new rows after notifyDataSetChanged.
	 */
	private List<Resend> resends;
	private Calendar calendar;

	/**
	 * Last range read from the id inputs in onClick, which also supplies it to countRecords; these
	 * start values are replaced on the first click.
	 */
	private String fromId = "0";
	private String toId = "1000000";
	/**
	 * Set from the spinner position, and only passed to the query when the extra filter is open.
	 */
	private String gridName = "";
	/**
	 * Built before each send from entries made of the mobile, a dash, then grid and order id run
	 * together, joined by semicolons; only 11-character mobiles are included.
	 */
	private String pending_number = "";
	/**
	 * SMS template id, set by the template result (request 20) or restored in bindVoiceBoard; an
	 * empty value blocks the SMS send buttons.
	 */
	private String templetId;
	private String tpl_key;
	private String fromdate;

	private boolean showMore = false;

	private int checked_num;
	/**
	 * Selected rows at the last send, counting rows left out of pending_number for not having 11
	 * characters; it drives the charge text and the zero check.
	 */
	private int total = 0;
	/**
	 * Either 1 or 2, set by the paired order checkboxes and sent as a string by sendSms.
	 */
	private int order_way = 1;
	/**
	 * 1 while the voice board's SMS checkbox is ticked, which requires an SMS template for the
	 * voice send; 0 makes the voice send clear templetId.
	 */
	private int sms_type = 1;

	/**
	 * Loading dialog created for each submit; handler case 300 dismisses it without a null check,
	 * so it must exist before a 300 message arrives.
	 */
	Dialog pd;
	private View smsBoard, voiceBoard;
	private ListItemSound selectedSound;
	private TextView emptyVoiceText;
	private View listitem_sound;
	/**
	 * Request code for the voice template screen; the SMS template screen uses 20.
	 */
	private final int VOICE_TPL_RQ_CODE = 12;
	/**
	 * Voice template choice, restored from preferences in bindVoiceBoard and overwritten in
	 * onActivityResult; type is "2" for a recorded sound and "1" for a text template.
	 */
	private String voice_tpl_id;
	private String voice_tpl_type;
	private String voice_tpl_key;

	// 语音播放相关成员变量
	private SoundListAdapter.SoundItemHolder soundItemHolder;
	/**
	 * Nonzero only after a recorded sound template is chosen in onActivityResult; checked before
	 * playback is stopped.
	 */
	private int soundId = 0;

	private int sms_tmp_type = 1;

	/**
	 * Runs on the main thread and is handed to ResendAdapter. Codes 100 and 400 show a balance,
	 * 200 recounts the selection and 300 ends a submit. Other codes, including the raw codes the
	 * network callbacks forward, fall to default and do nothing.
	 */
	private Handler myhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			JSONObject yue_obj;
			switch (msg.what) {
			case 100:
				String yue = msg.getData().getString("yue");
				// The balance arrives as a JSON string inside return_info, so it is parsed again
				// to read fee.
				yue_obj = JSON.parseObject(yue);
				feeText.setText("余额  " + yue_obj.getString("fee") + " 元");
				break;
			case 200:
				// Recounts from the list each time, so the all checkbox is ticked only when every
				// row is selected; with an empty list 0 equals 0, so it is ticked.
				int checked = 0;
				for (int i = 0; i < resends.size(); i++) {
					if (resends.get(i).getState()) {
						checked++;
					}
				}
				if (resends.size() == checked) {
					allCheck.setChecked(true);
				} else {
					allCheck.setChecked(false);
				}
				checked_num = checked;
				sumText.setText("已经选择了" + checked + "个号码");
				break;
			case 300:
				pd.dismiss();
				// An info of "99" marks a repeat submit and selects the warning toast; every 300
				// sender in this class puts an info string.
				if (msg.getData().getString("info").equals("99")) {
					ToastUtils.show(context, "号码提交成功,请勿重复提交");
				} else {
					ToastUtils.show(context, "号码提交成功");
				}
				if (smsBoard != null) {
					PopupUtils.dismiss(smsBoard);
				}
				if (voiceBoard != null) {
					PopupUtils.dismiss(voiceBoard);
				}
				// Reloads with the default unfiltered range, which reselects every row whether or
				// not the extra filter was in use.
				loadResends("", "0", "10000", fromDateButton.getText().toString());
				resendAdapter.notifyDataSetChanged();
				break;
			case 400:
				if (pd != null) {
					pd.dismiss();
				}
				String result = msg.getData().getString("result");
				yue_obj = JSON.parseObject(result);
				feeText.setText("余额  " + yue_obj.getString("fee") + " 元");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Empty for immediate sends; for scheduled sends it holds the date, a space, then the time.
	 */
	private String sendingTime = "";
	/**
	 * Charge units per number reported by the chosen SMS template, defaulting to 1.
	 */
	private int chargeItem = 1;

	/**
	 * Reads the range inputs and date before dispatching, so every click refreshes fromId, toId
	 * and fromdate even when the clicked view does not use them.
	 */
	@Override
	public void onClick(View v) {
		fromId = fromIdInput.getText().toString();
		toId = toIdInput.getText().toString();
		fromdate = fromDateButton.getText().toString();
		Intent intent;

		switch (v.getId()) {
		case R.id.btn_search:
			// With the filter open, blank inputs fall back to 0 and 10000 and the spinner's grid
			// is applied; otherwise grid is empty and the default range is used.
			if (showMore) {
				if (fromId.equals("")) {
					fromId = "0";
				}
				if (toId.equals("")) {
					toId = "10000";
				}
				loadResends(gridName, fromId, toId, fromdate);
			} else {
				loadResends("", "0", "10000", fromDateButton.getText().toString());
			}

			// loadResends marks every row selected, so the list size equals the selected count
			// here.
			sumText.setText("已经选择了" + resends.size() + "个号码");
			resendAdapter.notifyDataSetChanged();

			break;
		case R.id.send_btn:
			// An SMS template must be chosen first; templetId comes from the request-20 result or
			// from bindVoiceBoard.
			if (!TextUtils.isEmpty(templetId)) {
				total = 0;
				pending_number = "";
				// Each selected row adds to total, but only 11-character mobiles enter
				// pending_number; for example, 3 selected rows with one 10-digit mobile give total
				// 3 and two entries.
				for (int i = 0; i < resends.size(); i++) {
					if (resends.get(i).getState()) {
						String mobile = resends.get(i).getMobile();
						int mobileLen = mobile.length();
						if (mobileLen == 11) {
							if (pending_number.equals("")) {
								pending_number = mobile + "-" + resends.get(i).getGrid() + resends.get(i).getOrderid();
							} else {
								pending_number += ";" + mobile + "-" + resends.get(i).getGrid()
										+ resends.get(i).getOrderid();
							}
						}
						total++;
					}
				}

				final View diag = getLayoutInflater().inflate(R.layout.diag, null);
				final AlertDialog diaglog = new AlertDialog.Builder(context).create();
				diaglog.setIcon(null);
				diaglog.setTitle(null);
				diaglog.setView(diag, 0, 0, 0, 0);
				final TextView diagnotice = (TextView) diag.findViewById(R.id.diagnotice);
				Button close = (Button) diag.findViewById(R.id.btn_submit);
				Button cancel = (Button) diag.findViewById(R.id.btn_cancel);
				close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty sending time submits without scheduling; the timed buttons pass
						// a date and time instead.
						sendingTime = "";
						if (total > 0) {
							sendSms(sendingTime, pending_number);
						} else {
							ToastUtils.show(ResendActivity.this, "没有有效号码");
						}
						diaglog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						diaglog.dismiss();
					}
				});

				// The charge shown is total times chargeItem, so 5 numbers with a template count
				// of 2 give 10.
				diagnotice
						.setText("本次共发送" + total + "个号码,按 " + total * chargeItem + " 条计费");
				diaglog.show();

			} else {
				ToastUtils.show(this, "请选择短信模板");
			}
			break;
		case R.id.clock_btn:
			// Same collection as the send button, followed by a dialog with date and time fields
			// for a scheduled send.
			if (!TextUtils.isEmpty(templetId)) {
				total = 0;
				pending_number = "";
				for (int i = 0; i < resends.size(); i++) {
					if (resends.get(i).getState()) {
						String mobile = resends.get(i).getMobile();
						int mobileLen = mobile.length();
						if (mobileLen == 11) {
							if (pending_number.equals("")) {
								pending_number = mobile + "-" + resends.get(i).getGrid() + resends.get(i).getOrderid();
							} else {
								pending_number += ";" + mobile + "-" + resends.get(i).getGrid()
										+ resends.get(i).getOrderid();
							}
						}
						total++;
					}
				}
				final View notice_diag = getLayoutInflater().inflate(R.layout.new_dialog, null);
				final AlertDialog notice_diaglog = new AlertDialog.Builder(context).create();
				notice_diaglog.setIcon(null);
				notice_diaglog.setTitle(null);
				notice_diaglog.setView(notice_diag, 0, 0, 0, 0);
				final TextView diagnotice = (TextView) notice_diag.findViewById(R.id.diagnotice);
				Button submit = (Button) notice_diag.findViewById(R.id.btn_submit);
				Button cancel = (Button) notice_diag.findViewById(R.id.btn_cancel);

				final TextView tv_date_picker = (TextView) notice_diag.findViewById(R.id.tv_date_picker);
				// Both fields start at today's date and the current time from DateUtils, so
				// confirming without touching them uses the present moment.
				tv_date_picker.setText(DateUtils.today());
				final TextView tv_time_picker = (TextView) notice_diag.findViewById(R.id.tv_time_picker);
				tv_time_picker.setText(DateUtils.currentTime());

				tv_date_picker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						calendar = Calendar.getInstance();
						DatePickerDialog dlg = new DatePickerDialog(context,
								DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

									@Override
									public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
										// Calendar months are zero-based, so 1 is added to the
										// month; month and day are not zero-padded.
										tv_date_picker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
									}
								}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
								calendar.get(Calendar.DATE));

						// Limits the picker to the range from just before now up to the value of
						// DateUtils.millisDaysAhead(3); subtracting one second keeps the minimum
						// at or before the date the dialog opens on.
						long now = DateUtils.nowMillis();
						long endtime = DateUtils.millisDaysAhead(3);
						dlg.getDatePicker().setMaxDate(endtime);
						dlg.getDatePicker().setMinDate(now - 1000);
						dlg.show();
					}
				});

				tv_time_picker.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						calendar = Calendar.getInstance();

						new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT,
								new TimePickerDialog.OnTimeSetListener() {
									@Override
									public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
										// Produces hour:minute:00 without padding, so hour 9 and
										// minute 5 give 9:5:00.
										tv_time_picker.setText(hourOfDay + ":" + minute + ":" + "00");
									}
								}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
					}
				});

				submit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Joins the two fields with one space into the time string passed to
						// sendSms.
						sendingTime = tv_date_picker.getText().toString().trim();
						sendingTime = sendingTime + " ";
						sendingTime = sendingTime + tv_time_picker.getText().toString().trim();
						if (total > 0) {
							sendSms(sendingTime, pending_number);
						} else {
							ToastUtils.show(ResendActivity.this, "没有有效号码");
						}
						notice_diaglog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notice_diaglog.dismiss();
					}
				});

				diagnotice.setText("本次共发送" + total + "个号码按 " + total * chargeItem + " 条计费!");
				notice_diaglog.show();
			} else {
				ToastUtils.show(this, "请选择短信模板");
			}
			break;
		case R.id.fromdate:
			// Only sets the button text; the list is reloaded with this date on the next search
			// click.
			calendar = Calendar.getInstance();
			DatePickerDialog dlg = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							fromDateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			dlg.show();
			break;
		case R.id.all_cb:
			// The checkbox has already toggled when the click arrives, so checked means select
			// every row.
			if (allCheck.isChecked()) {
				resendAdapter.selectAll();
				sumText.setText("已经选择了" + resends.size() + "个号码");
			} else {
				resendAdapter.deselectAll();
				sumText.setText("已经选择了" + 0 + "个号码");
			}
			break;
		case R.id.cb_orderid:
			// Behaves as a radio pair: each click forces its own box on and the other off, so
			// order_way stays 1 or 2.
			order_way = 1;
			orderIdCheck.setChecked(true);
			noOrderIdCheck.setChecked(false);
			break;
		case R.id.cb_noorderid:
			order_way = 2;
			noOrderIdCheck.setChecked(true);
			orderIdCheck.setChecked(false);

			break;

		case R.id.tv_shape:

			// Toggles the extra filter row, and the label shows the mode a further click will
			// switch to.
			if (showMore) {
				shapeText.setText("全部");
				moreFilterLayout.setVisibility(View.GONE);
				showMore = false;
			} else {
				shapeText.setText("筛选");
				moreFilterLayout.setVisibility(View.VISIBLE);
				showMore = true;
			}
			break;
		case R.id.tpl_btn:
		case R.id.tpl_content:
			// Opens the SMS template list with request code 20; its result is handled in
			// onActivityResult.
			intent = new Intent();
			intent.setClass(this, SmstplActivity.class);
			intent.putExtra("tag", "0");
			intent.putExtra("haslabel", false);
			startActivityForResult(intent, 20);
			break;
		case R.id.sms_btn:

			// Inflates a new board on every click. bindSmsBoard repoints the shared view fields to
			// it, and refreshBalance must come after that because it writes usernameText and its
			// reply updates feeText.
			smsBoard = LayoutInflater.from(context).inflate(R.layout.board_resendsms, null);
			PopupUtils.show((Activity) context, smsBoard);
			bindSmsBoard(smsBoard);
			refreshBalance();
			break;
		case R.id.board_close:
			PopupUtils.dismiss(smsBoard);
			break;
		case R.id.cb_btn:
			// Ticked means the voice send also needs an SMS template, and the template picker row
			// is shown.
			if (smsTemplateCheck.isChecked()) {
				sms_type = 1;
				smsSelectLayout.setVisibility(View.VISIBLE);
			} else {
				sms_type = 0;
				smsSelectLayout.setVisibility(View.GONE);
			}

			break;
		case R.id.voice_btn:
			// Builds a new voice board each time; bindVoiceBoard restores the saved voice and SMS
			// template choices from preferences.
			voiceBoard = LayoutInflater.from(context).inflate(R.layout.board_resendvoice, null);
			PopupUtils.show((Activity) context, voiceBoard);
			bindVoiceBoard(voiceBoard);
			break;
		case R.id.board_close_voice:
			PopupUtils.dismiss(voiceBoard);

			break;
		case R.id.voice_clock_btn:
			// voice_tpl_id is first set in bindVoiceBoard, which is also where this button gets
			// its listener, so it is set by the time this runs.
			if (voice_tpl_id.equals("")) {
				ToastUtils.show(context, "请选择语音模板!");
				emptyVoiceText.requestFocus();
			} else {
				// Checks the persisted type rather than the field, accepting only 1 (text) or 2
				// (sound) as written by onActivityResult.
				String tpl_type = PreferenceUtils.getString2("voice_tpl_type", "");
				if (tpl_type.equals("1") || tpl_type.equals("2")) {

					// With the SMS fallback ticked a template is required; unticked, templetId is
					// cleared so no fallback template goes with the voice send.
					if (sms_type == 1) {
						if (templetId.equals("")) {
							ToastUtils.show(this, "请选择群呼不成功发送的短信模板！");
							return;
						}
					} else {
						templetId = "";
					}
					pending_number = "";
					total = 0;
					for (int i = 0; i < resends.size(); i++) {
						if (resends.get(i).getState()) {
							String mobile = resends.get(i).getMobile();
							int mobileLen = mobile.length();
							if (mobileLen == 11) {
								if (pending_number.equals("")) {
									pending_number = mobile + "-" + resends.get(i).getGrid()
											+ resends.get(i).getOrderid();
								} else {
									pending_number += ";" + mobile + "-" + resends.get(i).getGrid()
											+ resends.get(i).getOrderid();
								}
							}
							total++;
						}
					}
					final View notice_diag = getLayoutInflater().inflate(R.layout.new_dialog, null);
					final AlertDialog notice_diaglog = new AlertDialog.Builder(context).create();
					notice_diaglog.setIcon(null);
					notice_diaglog.setTitle(null);
					notice_diaglog.setView(notice_diag, 0, 0, 0, 0);
					final TextView diagnotice = (TextView) notice_diag.findViewById(R.id.diagnotice);
					Button submit = (Button) notice_diag.findViewById(R.id.btn_submit);
					Button cancel = (Button) notice_diag.findViewById(R.id.btn_cancel);

					final TextView tv_date_picker = (TextView) notice_diag.findViewById(R.id.tv_date_picker);
					tv_date_picker.setText(DateUtils.today());
					final TextView tv_time_picker = (TextView) notice_diag.findViewById(R.id.tv_time_picker);
					tv_time_picker.setText(DateUtils.currentTime());

					tv_date_picker.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar = Calendar.getInstance();
							DatePickerDialog dlg = new DatePickerDialog(context,
									DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {

										@Override
										public void onDateSet(DatePicker view, int year, int monthOfYear,
												int dayOfMonth) {
											tv_date_picker.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
										}
									}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
									calendar.get(Calendar.DATE));

							long now = DateUtils.nowMillis();
							long endtime = DateUtils.millisDaysAhead(3);
							dlg.getDatePicker().setMaxDate(endtime);
							dlg.getDatePicker().setMinDate(now - 1000);
							dlg.show();
						}
					});

					tv_time_picker.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar = Calendar.getInstance();
							new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT,
									new TimePickerDialog.OnTimeSetListener() {
										@Override
										public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
											tv_time_picker.setText(hourOfDay + ":" + minute + ":" + "00");
										}
									}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
						}
					});

					submit.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendingTime = tv_date_picker.getText().toString().trim();
							sendingTime = sendingTime + " ";
							sendingTime = sendingTime + tv_time_picker.getText().toString().trim();
							if (total > 0) {
								sendVoiceSms(sendingTime, pending_number);
							} else {
								ToastUtils.show(ResendActivity.this, "没有有效号码");
							}
							notice_diaglog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							notice_diaglog.dismiss();
						}
					});

					// Voice dialogs show only the number count, with no charge estimate.
					diagnotice.setText("本次共发送" + total + "个号码");
					notice_diaglog.show();
				} else {
					ToastUtils.show(context, "请重新选择模板");
				}
			}
			break;
		case R.id.voice_send_btn:
			// Same checks and collection as the timed voice button, but confirming submits at once
			// with an empty time.
			if (voice_tpl_id.equals("")) {
				ToastUtils.show(context, "请选择语音模板!");
				emptyVoiceText.requestFocus();
			} else {
				String tpl_type = PreferenceUtils.getString2("voice_tpl_type", "");
				if (tpl_type.equals("1") || tpl_type.equals("2")) {

					if (sms_type == 1) {
						if (templetId.equals("")) {
							ToastUtils.show(this, "请选择群呼不成功发送的短信模板！");
							return;
						}
					} else {
						templetId = "";
					}
					pending_number = "";
					total = 0;
					for (int i = 0; i < resends.size(); i++) {
						if (resends.get(i).getState()) {
							String mobile = resends.get(i).getMobile();
							int mobileLen = mobile.length();
							if (mobileLen == 11) {
								if (pending_number.equals("")) {
									pending_number = mobile + "-" + resends.get(i).getGrid()
											+ resends.get(i).getOrderid();
								} else {
									pending_number += ";" + mobile + "-" + resends.get(i).getGrid()
											+ resends.get(i).getOrderid();
								}
							}
							total++;
						}
					}

					final View diag = getLayoutInflater().inflate(R.layout.diag, null);
					final AlertDialog diaglog = new AlertDialog.Builder(context).create();
					diaglog.setIcon(null);
					diaglog.setTitle(null);
					diaglog.setView(diag, 0, 0, 0, 0);
					final TextView diagnotice = (TextView) diag.findViewById(R.id.diagnotice);
					Button close = (Button) diag.findViewById(R.id.btn_submit);
					Button cancel = (Button) diag.findViewById(R.id.btn_cancel);
					close.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							sendingTime = "";
							if (total > 0) {
								sendVoiceSms(sendingTime, pending_number);
							} else {
								ToastUtils.show(ResendActivity.this, "没有有效号码");
							}
							diaglog.dismiss();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							diaglog.dismiss();
						}
					});

					diagnotice.setText("本次共发送" + total + "个号码");
					diaglog.show();
				} else {
					ToastUtils.show(context, "请重新选择模板");
				}
			}
			break;
		case R.id.tpl_voice_btn:
		case R.id.listitem_sound:
		case R.id.soundEmpty:
			// 关闭之前可能播放的语音
			if (soundItemHolder != null && soundId > 0) {
				soundItemHolder.stopPlayback();
			}
			// 跳转到语音模板页面
			Intent intent2 = new Intent(context, VoicetplActivity.class);
			startActivityForResult(intent2, VOICE_TPL_RQ_CODE);
			break;
		// The header image closes the activity.
		case R.id.headimg:
			ResendActivity.this.finish();
		default:
			break;
		}
	}

	/**
	 * Shows the loading dialog, then submits the numbers with the voice template id, type and key
	 * plus the fallback SMS template id and key. In the callback, code -1 means a body to parse;
	 * any other code is forwarded to the handler as an empty message.
	 */
	private void sendVoiceSms(String time, String numbers) {
		String username = PreferenceUtils.getString2("username", "");
		String password = PreferenceUtils.getString2("token", "");
		// The request's account argument is the stored username passed through StringUtils.decode,
		// and its password argument is the stored token.
		String token = StringUtils.decode(username);
		pd = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
		pd.show();
		ExpressApi.getInstance().sendVoice(token, password, numbers, voice_tpl_id, voice_tpl_type, time, "0",
				templetId, "", voice_tpl_key, tpl_key, new OkHttpDns.Callback() {

					@Override
					public void execute(int code, final String body, List<okhttp3.Cookie> headers) {
						if (code == -1) {
							System.out.println(body);
							JSONObject obj = JSON.parseObject(body);
							final int return_code = Integer.parseInt(obj.getString("return_code"));
							final String info = obj.getString("return_info");

							// Negative codes are handled on the main thread: below -9998 (for
							// example -9999 + 9998 = -1) counts as a repeat submit, and otherwise
							// the server's info is shown as a toast.
							if (return_code < 0) {
								myhandler.post(new Runnable() {

									@Override
									public void run() {
										pd.dismiss();
										System.out.println(info);
										// In the voice path the repeat case sends message 200,
										// which recounts the selection and leaves the boards open.
										if (return_code + 9998 < 0) {
											Message msg1 = new Message();
											msg1.what = 200;
											Bundle data = new Bundle();
											msg1.setData(data);
											data.putString("info", "99");
											myhandler.sendMessage(msg1);
										} else {
											ToastUtils.show(context, info);
										}
									}
								});
							} else {
								Message msg1 = new Message();

								// Code 0 finishes through case 300; an info without the success
								// word is replaced by 99, so the handler shows the repeat warning.
								if (return_code == 0) {
									msg1.what = 300;
									Bundle data = new Bundle();
									msg1.setData(data);
									if (info.contains("成功")) {
										data.putString("info", info);
									} else {
										data.putString("info", "99");
									}

									myhandler.sendMessage(msg1);
								} else if (return_code == 1) {
									msg1.what = 1;
									Bundle data = new Bundle();
									data.putString("info", info);
									msg1.setData(data);
									myhandler.sendMessage(msg1);
								}
							}
						} else {
							myhandler.sendEmptyMessage(code);
						}
					}

				}, context);
	}

	/**
	 * Submits the selected numbers with the text currently in templateContent, the template id and
	 * key, order_way and an optional time, using the same callback layout as sendVoiceSms.
	 */
	private void sendSms(String time, String numbers) {
		String con = templateContent.getText().toString();
		String username = PreferenceUtils.getString2("username", "");
		String password = PreferenceUtils.getString2("token", "");
		String token = StringUtils.decode(username);
		pd = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
		pd.show();
		ExpressApi.getInstance().sendSms(token, password, String.valueOf(order_way), numbers, con, templetId, time,
				tpl_key, new OkHttpDns.Callback() {

					@Override
					public void execute(int code, final String body, List<okhttp3.Cookie> headers) {
						if (code == -1) {
							JSONObject obj = JSON.parseObject(body);
							final int return_code = Integer.parseInt(obj.getString("return_code"));
							final String info = obj.getString("return_info");

							if (return_code < 0) {
								myhandler.post(new Runnable() {

									@Override
									public void run() {
										pd.dismiss();
										System.out.println(info);
										// Below -9998 the submit is treated as a repeat: case 300
										// shows the warning, closes the boards and reloads.
										if (return_code + 9998 < 0) {
											Message msg1 = new Message();
											msg1.what = 300;
											Bundle data = new Bundle();
											msg1.setData(data);
											data.putString("info", "99");
											myhandler.sendMessage(msg1);
										} else {
											ToastUtils.show(context, info);
										}
									}
								});
							} else {
								Message msg1 = new Message();

								// Success sends 300 with an empty info, which the handler shows as
								// a plain success toast.
								if (return_code == 0) {
									msg1.what = 300;
									Bundle data = new Bundle();
									msg1.setData(data);
									data.putString("info", "");

									myhandler.sendMessage(msg1);
								} else if (return_code == 2) {
									msg1.what = 2;
									myhandler.sendMessage(msg1);
								}
							}
						} else {
							myhandler.sendEmptyMessage(code);
						}
					}

				}, context);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * context must be set before initViews, which builds the adapters with it; initViews also
	 * creates resends before loadResends fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend);
		context = this;
		initViews();
		bindListeners();
		loadResends("", "0", "10000", fromDateButton.getText().toString());
	}

	/**
	 * Recounts the selected rows so the summary matches the list after returning from another
	 * screen; unlike case 200 it leaves the all checkbox unchanged.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		int checked = 0;
		for (int i = 0; i < resends.size(); i++) {
			if (resends.get(i).getState()) {
				checked++;
			}
		}
		checked_num = checked;
		sumText.setText("已经选择了" + checked_num + "个号码");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results return early, so data is read as non-null below.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		if (requestCode == VOICE_TPL_RQ_CODE) {
			// A value of -1 means no template was picked, and nothing changes.
			int sound_id = data.getIntExtra("data", -1);
			// 没有选择模板则直接返回
			if (sound_id == -1) {
				return;
			}
			voice_tpl_key = data.getStringExtra("voicekey");
			PreferenceUtils.putString2("voice_tpl_key", voice_tpl_key);
			int stype = data.getIntExtra("stype", -1);
			// For a sound template the saved list is searched for the returned id; a match sets
			// type 2, records soundId for stopping playback and shows the item row instead of the
			// empty text.
			if (stype == Sound.STYPE_SOUND) {
				VoiceManager.saveTemplet(this, sound_id, Sound.STYPE_SOUND);

				List<Sound> sound_list = VoiceManager.getSounds(this);

				if (sound_list.size() > 0) {
					for (Sound temp : sound_list) {
						if (temp.getId() == sound_id) {
							selectedSound = Sound.convertToListItem(temp);
							soundId = temp.getId();
							// 声明选中语音
							voice_tpl_id = String.valueOf(temp.getId());
							voice_tpl_type = "2";
							PreferenceUtils.putString2("voice_tpl_id", String.valueOf(temp.getId()));
							PreferenceUtils.putString2("voice_tpl_type", "2");
							break;

						}
					}
				}

				if (selectedSound != null) {
					soundItemHolder.bind(selectedSound);
					soundItemHolder.showDetailMode();
					emptyVoiceText.setVisibility(View.GONE);
					listitem_sound.setVisibility(View.VISIBLE);
				} else {
					emptyVoiceText.setText(R.string._no_templet);
					emptyVoiceText.setVisibility(View.VISIBLE);
					listitem_sound.setVisibility(View.GONE);
				}

			} else if (stype == Sound.STYPE_TXT) {
				VoiceManager.saveTemplet(this, sound_id, Sound.STYPE_TXT);

				boolean selectOne = false;
				List<Txt> list = VoiceManager.getTxts(this);

				if (list.size() > 0) {
					for (Txt temp : list) {
						if (temp.getId() == sound_id) {

							emptyVoiceText.setText(temp.getContents());
							emptyVoiceText.setTextColor(getResources().getColor(R.color.textcolor3));
							// 声明选中语音
							voice_tpl_id = String.valueOf(temp.getId());
							voice_tpl_type = "1";
							PreferenceUtils.putString2("voice_tpl_id", String.valueOf(temp.getId()));
							PreferenceUtils.putString2("voice_tpl_type", "1");
							selectOne = true;
							break;

						}
					}

				}
				listitem_sound.setVisibility(View.GONE);
				emptyVoiceText.setVisibility(View.VISIBLE);

				if (!selectOne) {
					emptyVoiceText.setText(R.string._no_templet);
				}

			}
		} else if (requestCode == 20) {
			String sms_tmp_tpl = data.getStringExtra("tpl_content");
			templetId = data.getStringExtra("tpl_id");
			tpl_key = data.getStringExtra("key");
			chargeItem = data.getIntExtra("total", 1);
			PreferenceUtils.putInt2("setsoutlinetpltotal", chargeItem);
			PreferenceUtils.putString2("setsoutlinetplid", templetId);
			PreferenceUtils.putString2("setsoutlinetplcon", sms_tmp_tpl);
			PreferenceUtils.putString2("setsoutlinetplkey", tpl_key);

			// templateContent belongs to whichever board was bound last.
			templateContent.setText(sms_tmp_tpl);

		}
	}

	/**
	 * Sets today's date on the date button before onCreate's first load reads it, and gives the
	 * adapter the same resends list and myhandler.
	 */
	private void initViews() {
		headText = (TextView) findViewById(R.id.headtext);
		fromIdInput = (EditText) findViewById(R.id.smsfromid);
		toIdInput = (EditText) findViewById(R.id.smstoid);
		fromDateButton = (Button) findViewById(R.id.fromdate);
		searchButton = (Button) findViewById(R.id.btn_search);
		gridSpinner = (Spinner) findViewById(R.id.spinnergrid);
		allCheck = (CheckBox) findViewById(R.id.all_cb);
		sumText = (TextView) findViewById(R.id.sumtext);
		listView = (ListView) findViewById(R.id.listview);

		headText.setText("重新发送");
		shapeText = (TextView) findViewById(R.id.tv_shape);
		moreFilterLayout = (LinearLayout) findViewById(R.id.select_more);
		fromDateButton.setText(DateUtils.today());

		// Spinner entries come from CommonUtils.expressCompanies, which onItemSelected reads by
		// the same position.
		gridAdapter = new ArrayAdapter<String>(context, R.layout.cus_spinner_item, CommonUtils.expressCompanies);
		gridAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gridSpinner.setAdapter(gridAdapter);
		gridSpinner.setVisibility(View.VISIBLE);

		resends = new ArrayList<Resend>();
		resendAdapter = new ResendAdapter(context, resends, myhandler);
		listView.setAdapter(resendAdapter);

	}

	// 绑定所有的监听器
	private void bindListeners() {
		findViewById(R.id.headimg).setOnClickListener(this);
		searchButton.setOnClickListener(this);
		gridSpinner.setOnItemSelectedListener(this);

		findViewById(R.id.btn_search).setOnClickListener(this);
		fromDateButton.setOnClickListener(this);

		allCheck.setOnClickListener(this);

		findViewById(R.id.sms_btn).setOnClickListener(this);
		findViewById(R.id.voice_btn).setOnClickListener(this);

		shapeText.setOnClickListener(this);

	}

	/**
	 * The position indexes CommonUtils.expressCompanies, the array behind gridAdapter, so the two
	 * stay aligned.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		int index = position;
		gridName = CommonUtils.expressCompanies[index];
	}

	/**
	 * Clears and refills resends from the database query for the grid, id range and date, and
	 * marks every row selected. Columns 1 to 4 are read as mobile, grid, order id and add time. It
	 * also returns a semicolon-joined string of mobile, dash, the grid argument and add time for
	 * 11-character mobiles.
	 */
	public String loadResends(String grid, String fromId, String toId, String fromdate) {
		resends.clear();
		KDGApplication.dbHelper.open();
		Cursor cur = KDGApplication.dbHelper.queryResends(grid, fromId, toId, fromdate);
		int number = cur.getCount();
		String httppending_number = "";
		if (number > 0) {
			cur.moveToFirst();
			// Counts down from getCount instead of testing moveToNext, so exactly that many rows
			// are read.
			while (number > 0) {
				Resend resend = new Resend();
				resend.setState(true);
				resend.setMobile(cur.getString(1));
				resend.setGrid(cur.getString(2));
				resend.setOrderid(cur.getString(3));

				resend.setAdd_time(cur.getString(4));

				resends.add(resend);

				String mobile = cur.getString(1);
				String add_time = cur.getString(4);

				int mobileLen = mobile.length();
				if (mobileLen == 11) {
					if (httppending_number.equals("")) {
						// This string uses the grid argument and the add time, while the send
						// strings use each row's own grid and order id.
						httppending_number = mobile + "-" + grid + add_time;
					} else {
						httppending_number += ";" + mobile + "-" + grid + add_time;
					}
				}

				number--;
				cur.moveToNext();
			}
		}
		if (cur != null) {
			cur.close();
		}

		return httppending_number;
	}

	/**
	 * Repoints feeText, usernameText and templateContent to this board and routes its buttons to
	 * onClick. It does not restore the saved SMS template, so the send buttons depend on templetId
	 * having been set already.
	 */
	private void bindSmsBoard(View smsBoard) {
		smsBoard.findViewById(R.id.board_close).setOnClickListener(ResendActivity.this);
		feeText = ((TextView) smsBoard.findViewById(R.id.board_fee));
		usernameText = ((TextView) smsBoard.findViewById(R.id.board_username));
		smsBoard.findViewById(R.id.tpl_btn).setOnClickListener(ResendActivity.this);
		templateContent = ((EditText) smsBoard.findViewById(R.id.tpl_content));
		orderIdCheck = ((CheckBox) smsBoard.findViewById(R.id.cb_orderid));
		orderIdCheck.setOnClickListener(ResendActivity.this);
		noOrderIdCheck = ((CheckBox) smsBoard.findViewById(R.id.cb_noorderid));
		noOrderIdCheck.setOnClickListener(ResendActivity.this);
		smsBoard.findViewById(R.id.clock_btn).setOnClickListener(ResendActivity.this);
		smsBoard.findViewById(R.id.send_btn).setOnClickListener(ResendActivity.this);
		templateContent.setOnClickListener(this);

	}

	/**
	 * Repoints the shared view fields to the voice board, restores the voice template id, type and
	 * key and the saved SMS template from preferences, and shows the selected voice template as a
	 * sound row or as text.
	 */
	private void bindVoiceBoard(View voiceBoard) {
		voiceBoard.findViewById(R.id.board_close_voice).setOnClickListener(ResendActivity.this);
		usernameText = ((TextView) voiceBoard.findViewById(R.id.board_username));
		feeText = ((TextView) voiceBoard.findViewById(R.id.board_fee));
		templateContent = ((EditText) voiceBoard.findViewById(R.id.tpl_content));
		templateButton = (Button) voiceBoard.findViewById(R.id.tpl_btn);
		smsTemplateCheck = (CheckBox) voiceBoard.findViewById(R.id.cb_btn);
		templateContent.setOnClickListener(this);
		templateButton.setOnClickListener(this);
		smsTemplateCheck.setOnClickListener(this);

		smsSelectLayout = (LinearLayout) voiceBoard.findViewById(R.id.select_sms);

		voiceBoard.findViewById(R.id.voice_clock_btn).setOnClickListener(ResendActivity.this);
		voiceBoard.findViewById(R.id.voice_send_btn).setOnClickListener(this);

		emptyVoiceText = (TextView) voiceBoard.findViewById(R.id.soundEmpty);
		listitem_sound = voiceBoard.findViewById(R.id.listitem_sound);
		voiceBoard.findViewById(R.id.tpl_voice_btn).setOnClickListener(this);
		listitem_sound.setOnClickListener(this);
		emptyVoiceText.setOnClickListener(this);
		voice_tpl_id = PreferenceUtils.getString2("voice_tpl_id", "");
		voice_tpl_type = PreferenceUtils.getString2("voice_tpl_type", "");
		voice_tpl_key = PreferenceUtils.getString2("voice_tpl_key", "");

		String tpl_id = PreferenceUtils.getString2("setsoutlinetplid", "");
		String tpl_con = PreferenceUtils.getString2("setsoutlinetplcon", "");
		tpl_key = PreferenceUtils.getString2("setsoutlinetplkey", "");
		templetId = tpl_id;
		// chargeItem falls back to 1 when no template count was saved.
		chargeItem = PreferenceUtils.getInt2("setsoutlinetpltotal", 1);
		templateContent.setText(tpl_con);

		// A new holder for each board; onActivityResult binds sounds to this one, so the voice
		// board must be bound before a sound template result arrives.
		soundItemHolder = new SoundListAdapter.SoundItemHolder(listitem_sound);

		// A Sound shows in the item row; a Txt or no template shows in the empty text view, with
		// either the template text or the no-template string.
		Object tpl = VoiceManager.getSelectedTemplet(this);
		if (null != tpl && tpl instanceof Sound) {
			selectedSound = Sound.convertToListItem((Sound) tpl);
			soundItemHolder.bind(selectedSound);
			soundItemHolder.showDetailMode();
			emptyVoiceText.setVisibility(View.GONE);
			listitem_sound.setVisibility(View.VISIBLE);
		} else {
			emptyVoiceText.setVisibility(View.VISIBLE);
			listitem_sound.setVisibility(View.GONE);
			if (null != tpl && tpl instanceof Txt) {
				Txt txt = (Txt) tpl;
				emptyVoiceText.setText(txt.getContents());
				emptyVoiceText.setTextColor(getResources().getColor(R.color.textcolor3));
			} else {
				emptyVoiceText.setText(R.string._no_templet);
			}
		}

	}

	/**
	 * Shows the decoded username, then fetches the balance; code 0 posts message 100 carrying
	 * return_info, which the handler parses for fee. Needs usernameText and feeText bound by a
	 * board first.
	 */
	public void refreshBalance() {
		String username = PreferenceUtils.getString2("username", "");
		String password = PreferenceUtils.getString2("token", "");
		String token = StringUtils.decode(username);
		usernameText.setText("用户名:" + token);
		ExpressApi.getInstance().getFee(token, password, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String body, List<okhttp3.Cookie> headers) {
				if (code == -1) {
					System.out.println(body);
					JSONObject obj = JSON.parseObject(body);
					final int return_code = Integer.parseInt(obj.getString("return_code"));
					final String info = obj.getString("return_info");

					if (return_code < 0) {
						// Negative codes only show the server's info as a toast on the main
						// thread, leaving the balance text unchanged.
						myhandler.post(new Runnable() {

							@Override
							public void run() {

								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message msg = new Message();

						if (return_code == 0) {
							msg.what = 100;
							Bundle data = new Bundle();
							data.putString("yue", info);
							msg.setData(data);
							myhandler.sendMessage(msg);
						} else if (return_code == 2) {
							msg.what = 2;
							myhandler.sendMessage(msg);
						}
					}
				} else {
					myhandler.sendEmptyMessage(code);
				}
			}

		}, context);
	}

	/**
	 * Same request as refreshBalance, but the reply goes out as message 400, whose handler case
	 * also dismisses pd when one exists.
	 */
	public void refreshFee() {
		String username = PreferenceUtils.getString2("username", "");
		String password = PreferenceUtils.getString2("token", "");
		String token = StringUtils.decode(username);
		usernameText.setText("用户名:" + token);
		ExpressApi.getInstance().getFee(token, password, new OkHttpDns.Callback() {

			@Override
			public void execute(int code, final String body, List<okhttp3.Cookie> headers) {
				if (code == -1) {
					System.out.println(body);
					JSONObject obj = JSON.parseObject(body);
					final int return_code = Integer.parseInt(obj.getString("return_code"));
					final String info = obj.getString("return_info");

					if (return_code < 0) {
						myhandler.post(new Runnable() {

							@Override
							public void run() {

								System.out.println(info);
								ToastUtils.show(context, info);
							}
						});
					} else {
						Message msg = new Message();

						if (return_code == 0) {
							msg.what = 400;
							Bundle data = new Bundle();
							data.putString("result", info);
							msg.setData(data);
							myhandler.sendMessage(msg);
						} else if (return_code == 2) {
							msg.what = 2;
							myhandler.sendMessage(msg);
						}
					}
				} else {
					myhandler.sendEmptyMessage(code);
				}
			}

		}, context);
	}

	/**
	 * Counts database rows in the fromId to toId range last read by onClick: arg 1 uses the
	 * order-range query, arg 2 the no-order-range query, and any other value returns 0 without
	 * querying.
	 */
	public int countRecords(int arg) {
		int record_num = 0;
		String fromIdStr = fromId;
		String toIdStr = toId;
		Cursor cu = null;
		KDGApplication.dbHelper.open();
		if (arg == 1) {
			cu = KDGApplication.dbHelper.queryOrderRange(fromIdStr, toIdStr);
			record_num = cu.getCount();
		} else if (arg == 2) {
			cu = KDGApplication.dbHelper.queryNoOrderRange(fromIdStr, toIdStr);
			record_num = cu.getCount();
		}

		if (cu != null) {
			cu.close();

		}

		return record_num;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
