/*
 * Shows one shipper's station sign-for-delivery setup and lets the user open, re-enable or revoke
 * it. The shipper code, station id and name come from the launching intent, and loadStationInfo
 * requests the station's settings, which the handler turns into notes, a status badge and a list
 * of fields. loadStationInfo, submit and revokeAuthorization share one reply shape: on transport
 * code -1 they parse a JSON body with "code" and "info", toast negative codes through
 * handler.post, and pass code 0 or 2 to the handler as a message. Any other transport code is sent
 * to the handler as an empty message. The adapter writes user edits into fieldValues, which the OK
 * button checks and submit sends.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.FieldsBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.ResponseHandler;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class StationOpenActivity extends BaseAct implements View.OnClickListener {

	private Context mContext;
	private TextView shipperNameView;
	private TextView shipperStateView;
	private TextView topNoteView;
	private TextView fieldNoteView;
	private TextView bottomNoteView;
	private TextView noteView;
	private ListView fieldsListView;
	private TextView cancelView;
	private TextView okView;
	/**
	 * shipperCode and staId start from the intent extras; staId is later replaced by the server's
	 * "sta_id", and revokeAuthorization sends that value.
	 */
	private String shipperCode = "";
	private String staId = "";
	/**
	 * Set from the server reply: "1" means opened, "2" means stopped, and anything else is shown
	 * as not opened.
	 */
	private String state = "";
	private FieldsAdapter adapter;
	private Dialog loadingDialog;
	/**
	 * The adapter holds this same list instance, so clearing and refilling it and then calling
	 * notifyDataSetChanged refreshes the rows.
	 */
	private List<FieldsBean> fields = new ArrayList<FieldsBean>();
	private String alertNote = "";
	private String topNote = "";
	private String fieldNote = "";
	private String bottomNote = "";
	private String note = "";
	private String helpUrl = "";
	/**
	 * Maps each field's name to its current value: seeded from the server's values, updated by the
	 * adapter's text watcher, checked by the OK button and sent by submit.
	 */
	private Map<String, String> fieldValues = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_open_activity);
		mContext = this;

		// initViews must run first, because it reads shipperCode and staId from the intent and the
		// request sends both.
		initViews();
		loadStationInfo();

	}

	private void loadStationInfo() {

		// Kept in a field so the handler or the error runnable can dismiss it later; each request
		// replaces it with a new dialog.
		loadingDialog = ExpressApi.createLoadingDialog(mContext, "正在请求，请稍后...");
		loadingDialog.show();
		String userName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String userCode = StringUtils.encode(userName);
		ExpressApi.getInstance().bindStationInfo(userCode, token, shipperCode,
				staId, new ResponseHandler.Callback() {

					@Override
					public void execute(int code, String responseString,
							List<Cookie> headerList) {

						// -1 means a body was received and must be parsed; any other code is
						// forwarded unchanged as the message's what.
						if (code == -1) {
							System.out.println(responseString);
							JSONObject res = JSON.parseObject(responseString);
							// parseInt throws NumberFormatException if "code" is missing or not
							// numeric.
							int status = Integer.parseInt(res
									.getString("code"));
							final String info = res.getString("info");
							if (status < 0) {
								// Negative statuses bypass handleMessage: the runnable shows info
								// as a toast and closes the loading dialog itself.
								handler.post(new Runnable() {

									@Override
									public void run() {

										System.out.println(info);
										ToastUtils.show(mContext, info);
										if (loadingDialog != null)
											loadingDialog.dismiss();
									}
								});
							} else {
								Message msg = new Message();
								// Status 0 carries info, itself a JSON string, under the "res" key
								// as message 0; status 2 becomes message 2 with no data; other
								// positive statuses send nothing.
								if (status == 0) {
									msg.what = 0;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);

									handler.sendMessage(msg);
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}

						} else {
							handler.sendEmptyMessage(code);
						}

					}
				}, this);
	}

	/**
	 * Copies five string keys into a bean; fastjson's getString returns null for a key the object
	 * lacks.
	 */
	private FieldsBean parseField(JSONObject object) {

		FieldsBean bean = new FieldsBean();
		bean.setDesc(object.getString("desc"));
		bean.setEditable(object.getString("editable"));
		bean.setName(object.getString("name"));
		bean.setNeed(object.getString("need"));
		bean.setValue(object.getString("value"));
		return bean;
	}

	private void initViews() {
		shipperCode = getIntent().getStringExtra("shipper_code");
		staId = getIntent().getStringExtra("sta_id");
		String shipperName = getIntent().getStringExtra("shipper_name");
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("门店代为签收设置");
		shipperNameView = (TextView) findViewById(R.id.tv_topnote);
		shipperNameView = (TextView) findViewById(R.id.tv_shipper_name);
		shipperStateView = (TextView) findViewById(R.id.tv_shipper_state);
		topNoteView = (TextView) findViewById(R.id.tv_topnote);
		fieldNoteView = (TextView) findViewById(R.id.tv_fieldnote);
		bottomNoteView = (TextView) findViewById(R.id.tv_bottomnote);
		noteView = (TextView) findViewById(R.id.tv_note);
		fieldsListView = (ListView) findViewById(R.id.lv_fields);
		cancelView = (TextView) findViewById(R.id.tv_cancle);
		okView = (TextView) findViewById(R.id.tv_ok);
		cancelView.setOnClickListener(this);
		okView.setOnClickListener(this);
		// Tapping the top note hides it, as handled in onClick.
		topNoteView.setOnClickListener(this);
		adapter = new FieldsAdapter(fields);
		fieldsListView.setAdapter(adapter);
		shipperNameView.setText(shipperName);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The header image closes the screen without any request.
		case R.id.headimg:
			finish();
			break;

		case R.id.tv_cancle:
			// Asks the user to confirm giving up authorization, warning that data scanned through
			// the station will then no longer reach headquarters.
			final View dialogView = LayoutInflater.from(mContext).inflate(
					R.layout.new_order_windows, null);

			PopupUtils.show(StationOpenActivity.this, dialogView);
			((TextView) dialogView.findViewById(R.id.tv_win_title))
					.setText("温馨提示");
			((TextView) dialogView.findViewById(R.id.tv_id_card))
					.setTextColor(getResources().getColor(
							R.color.holo_red_light));
			((TextView) dialogView.findViewById(R.id.tv_id_card))
					.setText("放弃授权后，通过驿站扫描的数据，将无法对接到总部。确定要放弃授权？");
			dialogView.findViewById(R.id.bt_cancel).setOnClickListener(
					new View.OnClickListener() {

						public void onClick(View view) {
							PopupUtils.dismiss(dialogView);
						}
					});
			Button wh_okBtn = (Button) dialogView.findViewById(R.id.bt_ok);
			wh_okBtn.setText("确定");
			wh_okBtn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// The request starts before the popup closes; its result arrives later through
					// the handler.
					revokeAuthorization();
					PopupUtils.dismiss(dialogView);
				}
			});
			break;

		case R.id.tv_ok:
			// Every field, editable or not, needs a non-empty value in fieldValues under its name.
			// For example, if the second field's value is "", a toast "<its desc> cannot be empty"
			// appears and submit is not called.
			for (int i = 0; i < fields.size(); i++) {
				if (TextUtils.isEmpty(fieldValues.get(fields.get(i).getName()))) {
					ToastUtils.show(mContext, fields.get(i).getDesc() + "不能为空");
					return;
				}
			}
			submit();
			break;

		case R.id.tv_topnote:
			topNoteView.setVisibility(View.GONE);
			break;

		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that builds the
	 * activity, the main thread, and its UI work runs there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Runs before the switch, so every message, including a what the switch ignores,
			// closes the loading dialog.
			if (loadingDialog != null)
				loadingDialog.dismiss();
			switch (msg.what) {

			case 0:
				String result = msg.getData().getString("res");
				JSONObject res = JSON.parseObject(result);
				alertNote = res.getString("alertnote");
				topNote = res.getString("topnote");
				fieldNote = res.getString("fieldnote");
				bottomNote = res.getString("bottomnote");
				note = res.getString("note");
				helpUrl = res.getString("helpurl");
				state = res.getString("state");
				// The server's station id overwrites the intent's, so a later revokeAuthorization
				// targets it.
				staId = res.getString("sta_id");
				JSONArray resFields = res.getJSONArray("fields");
				// Both collections are cleared before refilling so repeated loads don't pile up
				// rows or keep stale keys.
				fieldValues.clear();
				fields.clear();
				for (int i = 0; i < resFields.size(); i++) {
					FieldsBean field = parseField(resFields.getJSONObject(i));
					fields.add(field);
					// If two fields share a name, the later one's value wins in the map.
					fieldValues.put(fields.get(i).getName(), fields.get(i)
							.getValue());
				}

				// Each note view is hidden when its text is null or empty and shown with the text
				// otherwise.
				if (TextUtils.isEmpty(topNote)) {
					topNoteView.setVisibility(View.GONE);
				} else {
					topNoteView.setVisibility(View.VISIBLE);
					topNoteView.setText(topNote);
				}

				if (TextUtils.isEmpty(fieldNote)) {
					fieldNoteView.setVisibility(View.GONE);
				} else {
					fieldNoteView.setVisibility(View.VISIBLE);
					fieldNoteView.setText(fieldNote);
				}

				if (TextUtils.isEmpty(bottomNote)) {
					bottomNoteView.setVisibility(View.GONE);
				} else {
					bottomNoteView.setVisibility(View.VISIBLE);
					bottomNoteView.setText(bottomNote);
				}

				if (TextUtils.isEmpty(note)) {
					noteView.setVisibility(View.GONE);
				} else {
					noteView.setVisibility(View.VISIBLE);
					noteView.setText(note);
				}

				// A non-empty alertNote pops up a modal notice that has only an OK button, since
				// the cancel button is hidden.
				if (!TextUtils.isEmpty(alertNote)) {
					final View dialogView = LayoutInflater.from(mContext)
							.inflate(R.layout.new_order_windows, null);

					PopupUtils.show(StationOpenActivity.this, dialogView);
					((TextView) dialogView.findViewById(R.id.tv_win_title))
							.setText("温馨提示");
					((TextView) dialogView.findViewById(R.id.tv_id_card))
							.setTextColor(getResources().getColor(
									R.color.holo_red_light));
					((TextView) dialogView.findViewById(R.id.tv_id_card))
							.setText(alertNote);
					dialogView.findViewById(R.id.bt_cancel).setVisibility(
							View.GONE);
					Button wh_okBtn = (Button) dialogView
							.findViewById(R.id.bt_ok);
					wh_okBtn.setText("确定");
					wh_okBtn.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							PopupUtils.dismiss(dialogView);
						}
					});
				}

				// State "1" shows "opened" with only the cancel button. State "2" shows "stopped"
				// and labels OK "enable". Any other state shows "not opened" and labels OK
				// "confirm open".
				if (state.equals("1")) {
					shipperStateView.setText("已开通");
					shipperStateView
							.setBackgroundResource(R.drawable.shape_green);
					cancelView.setVisibility(View.VISIBLE);
					okView.setVisibility(View.GONE);
				} else if (state.equals("2")) {
					shipperStateView.setText("已停用");
					shipperStateView
							.setBackgroundResource(R.drawable.shape_hui);
					cancelView.setVisibility(View.GONE);
					okView.setText("启用");
				} else {
					shipperStateView.setText("未开通");
					shipperStateView
							.setBackgroundResource(R.drawable.shape_hui);
					cancelView.setVisibility(View.GONE);
					okView.setText("确定开通");
				}
				adapter.notifyDataSetChanged();
				break;

			// Sent when submit or revokeAuthorization gets status 0: the server's info is toasted
			// and the screen closes.
			case 3:
				String res1 = msg.getData().getString("res");
				ToastUtils.show(mContext, res1);
				finish();
				break;

			}
		}

	};

	/**
	 * Sends the whole fieldValues map with shipperCode; status 0 becomes message 3, which toasts
	 * info and closes the screen.
	 */
	private void submit() {

		loadingDialog = ExpressApi.createLoadingDialog(mContext, "正在请求，请稍后...");
		loadingDialog.show();
		String userName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String userCode = StringUtils.encode(userName);
		ExpressApi.getInstance().saveBoundStation(userCode, token, shipperCode,
				fieldValues, new ResponseHandler.Callback() {

					@Override
					public void execute(int code, String responseString,
							List<Cookie> headerList) {

						if (code == -1) {
							System.out.println(responseString);
							JSONObject res = JSON.parseObject(responseString);
							int status = Integer.parseInt(res
									.getString("code"));
							final String info = res.getString("info");
							if (status < 0) {
								handler.post(new Runnable() {

									@Override
									public void run() {

										System.out.println(info);
										ToastUtils.show(mContext, info);
										if (loadingDialog != null)
											loadingDialog.dismiss();
									}
								});
							} else {
								Message msg = new Message();
								if (status == 0) {
									msg.what = 3;
									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);

									handler.sendMessage(msg);
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}

						} else {
							handler.sendEmptyMessage(code);
						}

					}
				}, this);
	}

	/**
	 * Uses staId, which may have been replaced by the value from the last station-info reply;
	 * status 0 also ends in message 3.
	 */
	private void revokeAuthorization() {

		loadingDialog = ExpressApi.createLoadingDialog(mContext, "正在请求，请稍后...");
		loadingDialog.show();
		String userName = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String userCode = StringUtils.encode(userName);
		ExpressApi.getInstance().unbindStation(userCode, token, staId,
				new ResponseHandler.Callback() {

					@Override
					public void execute(int code, String responseString,
							List<Cookie> headerList) {

						if (code == -1) {
							System.out.println(responseString);
							JSONObject res = JSON.parseObject(responseString);
							int status = Integer.parseInt(res
									.getString("code"));
							final String info = res.getString("info");
							if (status < 0) {
								handler.post(new Runnable() {

									@Override
									public void run() {

										System.out.println(info);
										ToastUtils.show(mContext, info);
										if (loadingDialog != null)
											loadingDialog.dismiss();
									}
								});
							} else {
								Message msg = new Message();
								if (status == 0) {
									msg.what = 3;

									Bundle bundle = new Bundle();
									bundle.putString("res", info);
									msg.setData(bundle);

									handler.sendMessage(msg);
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}

						} else {
							handler.sendEmptyMessage(code);
						}

					}
				}, this);

	}

	/**
	 * Reuses row views through ViewHolder and tracks the row being edited in selectedPosition, set
	 * on touch-up or on focus. One shared TextWatcher is attached only to the focused edit box, so
	 * typing updates fieldValues for that row's field name.
	 */
	private class FieldsAdapter extends BaseAdapter implements
			View.OnFocusChangeListener, View.OnTouchListener {

		private List<FieldsBean> fields;

		/**
		 * The row touched or focused last. It stays -1 until then, and the watcher ignores edits while it
		 * is -1.
		 */
		private int selectedPosition = -1;

		public FieldsAdapter(List<FieldsBean> fields) {

			this.fields = fields;
		}

		@Override
		public int getCount() {

			return fields.size();
		}

		@Override
		public Object getItem(int position) {

			return fields.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row's position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A new row is inflated only when no recycled view is offered; otherwise the holder is
			// read back from the view's tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fields_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_fields_name);
				viewHolder.valueEdit = (ClearEditText) convertView
						.findViewById(R.id.tv_fields_value);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			FieldsBean field = fields.get(position);
			viewHolder.nameView.setText(field.getDesc());
			// The watcher is detached before setText so that filling in the bean's value doesn't
			// write it into fieldValues under the selected row's name.
			viewHolder.valueEdit.removeTextChangedListener(textWatcher);
			viewHolder.valueEdit.setText(field.getValue());
			// "0" makes the box unfocusable, so the user can't type in it; any other value leaves
			// it focusable.
			if (field.getEditable().equals("0")) {
				viewHolder.valueEdit.setFocusable(false);
			} else {
				viewHolder.valueEdit.setFocusable(true);

			}

			viewHolder.valueEdit.setOnTouchListener(this);
			viewHolder.valueEdit.setOnFocusChangeListener(this);
			// The tag tells the touch and focus listeners which field this box shows; recycled
			// boxes get retagged here with their new position.
			viewHolder.valueEdit.setTag(position);
			// A recycled box that still has focus gets the watcher back and becomes the selected
			// row.
			if (viewHolder.valueEdit.hasFocus()) {
				selectedPosition = position;
				viewHolder.valueEdit.addTextChangedListener(textWatcher);
			}
			convertView.setTag(R.id.tv_fields_value, position);

			return convertView;
		}

		private TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Writes the trimmed text under the selected field's name; typing " 123 " stores
				// "123".
				if (selectedPosition != -1) {
					fieldValues.put(fields.get(selectedPosition).getName(), s
							.toString().trim());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_UP records the row; returning false lets the edit box still handle the
			// touch, so focus and the cursor work.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				selectedPosition = (Integer) ((ClearEditText) v).getTag();
			}

			return false;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			ClearEditText editText = (ClearEditText) v;
			// Gaining focus attaches the watcher and losing it detaches it, so edits go to the map
			// only from the focused box.
			if (hasFocus) {
				selectedPosition = (Integer) editText.getTag();
				editText.addTextChangedListener(textWatcher);
			} else {
				editText.removeTextChangedListener(textWatcher);
			}

		}

		class ViewHolder {
			TextView nameView;
			ClearEditText valueEdit;
		}

	}
}
