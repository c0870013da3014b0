/*
 * Shows one server record at a time for the signed-in user, filtered by a number range and a data
 * type chosen in a popup, and lets the user report a reason for it, call the customer or send the
 * pending action. loadData, submit and requestPending each open a loading dialog, read username
 * and token from preferences and call ExpressApi; their callbacks turn the server's JSON code into
 * work on the shared handler. The handler fills the screen when it gets what 3, and reloads when
 * it gets what 1, which submit and requestPending send on success. recordId and customerMobile
 * come from the last load and are read by the two actions.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.PartsGridAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

import okhttp3.Cookie;

public class OboDealActivity extends Activity implements OnClickListener, OnCheckedChangeListener, OnRefreshListener {
	private SwipeRefreshLayout refreshLayout;
	private ImageView callImage;
	private Button headButton;
	/**
	 * Parallel arrays rebuilt together from the errortype list, so index i of both describes grid
	 * cell i; they stay null until the first successful load gives the grid an adapter.
	 */
	private String[] reasonTypes = null;
	private String[] reasonTags = null;
	private TextView packageIdText;
	private TextView currentPosText;
	private TextView waybillText;
	private TextView customerPhoneText;
	private TextView pendingText;
	private TextView replyText;
	private LinearLayout replyLayout;
	private Dialog loadingDialog;
	private RadioGroup dataGroup;
	private String customerMobile;
	/**
	 * Id of the record on screen, sent by submit and requestPending; it stays empty until a load
	 * returns a data object.
	 */
	private String recordId = "";
	private EditText phoneEdit;
	private GridView reasonGrid;
	private EditText reasonEdit;
	private TextView emptyText;
	private PartsGridAdapter reasonAdapter;
	private Context context;
	/**
	 * Bounds sent with every query: they start as 1 and 1000 and are replaced by the popup's
	 * trimmed text only when its OK button is pressed, with no numeric check.
	 */
	private String rangeFrom = "1", rangeTo = "1000";
	private View dialogView;
	private EditText fromEdit;
	private EditText toEdit;
	private LinearLayout badLayout;
	private TextView badText;
	/**
	 * Built on the main thread, so network callbacks reach the views through it. Every message
	 * first closes the dialog and stops the pull spinner; what 2, and any code without a case,
	 * does nothing more.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			refreshLayout.setRefreshing(false);
			switch (msg.what) {
				case 1:
					loadData();
					break;
				case 3:
					refreshLayout.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					reasonEdit.setText("");
					phoneEdit.setText("");
					// The server's info field is itself a JSON string holding a data object and an
					// errortype array.
					String res = msg.getData().getString("res");
					Log.e("onobyone----", res);
					JSONObject jsonObject = JSON.parseObject(res);
					// When data is absent, foo is null and the labels keep the previous record,
					// but the reason grid below is still rebuilt.
					JSONObject foo = JSON.parseObject(jsonObject.getString("data"));
					if (foo != null) {
						recordId = foo.getString("id");
						String grid = foo.getString("grid");
						String orderId = foo.getString("orderid");
						customerMobile = foo.getString("mobile");
						String num = foo.getString("num");
						String reply = foo.getString("reply_con");
						String pos = foo.getString("pos");
						String doerror = foo.getString("doerrorstate");
						// grid and orderid are joined with no separator, so grid "A" and orderid
						// "12" show as A12.
						packageIdText.setText("包裹编号：" + grid + orderId);
						currentPosText.setText("当前位置：" + pos);
						waybillText.setText("运单号码：" + num);
						customerPhoneText.setText("客户号码：" + customerMobile);
						// An empty reply_con hides the reply row; any other text is shown in it.
						if (reply.equals("")) {
							replyLayout.setVisibility(View.GONE);
						} else {
							replyLayout.setVisibility(View.VISIBLE);
							replyText.setText(reply);
						}
						// isEmpty covers both null and "", so a missing doerrorstate also hides
						// this row.
						if (TextUtils.isEmpty(doerror)) {
							badLayout.setVisibility(View.GONE);
						} else {
							badLayout.setVisibility(View.VISIBLE);
							badText.setText(doerror);
						}
					}
					// Each entry supplies a type label and an integer tag; the tag is stored as
					// text because the grid click compares it with "0".
					JSONArray array = JSONArray.parseArray(jsonObject.getString("errortype"));
					reasonTypes = new String[array.size()];
					reasonTags = new String[array.size()];
					for (int i = 0; i < array.size(); i++) {
						JSONObject ob = array.getJSONObject(i);
						reasonTypes[i] = ob.getString("type");
						reasonTags[i] = String.valueOf(ob.getInteger("tag"));
					}
					// A new adapter replaces the grid contents on every load.
					reasonAdapter = new PartsGridAdapter(context, reasonTypes);
					reasonGrid.setAdapter(reasonAdapter);
					break;
			}
		}
	};
	/**
	 * Either "1" or "2", set by the popup's radio buttons and sent with every query; it starts as
	 * "1".
	 */
	private String dataType = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.one_by_one_layout);
		// Kept so the anonymous listeners and network callbacks can create dialogs and toasts.
		context = this;
		initViews();
		loadData();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		headButton = findViewById(R.id.headbutton);
		headButton.setOnClickListener(this);
		findViewById(R.id.iv_refresh).setOnClickListener(this);
		emptyText = findViewById(R.id.tv_empty);
		findViewById(R.id.et_obo_ok).setOnClickListener(this);
		reasonEdit = findViewById(R.id.et_obo_reason);
		phoneEdit = findViewById(R.id.et_obo_phone);
		refreshLayout = findViewById(R.id.refresh_container);
		// A pull gesture calls onRefresh, which reloads like the refresh icon.
		refreshLayout.setEnabled(true);
		refreshLayout.setOnRefreshListener(this);
		packageIdText = findViewById(R.id.tv_id_1);
		currentPosText = findViewById(R.id.tv_id_2);
		waybillText = findViewById(R.id.tv_order);
		customerPhoneText = findViewById(R.id.tv_phone);
		pendingText = findViewById(R.id.tv_daiqian);
		pendingText.setOnClickListener(this);
		callImage = findViewById(R.id.iv_call);
		callImage.setOnClickListener(this);
		replyText = findViewById(R.id.tv_prats_reply);
		replyLayout = findViewById(R.id.ll_reply);
		reasonGrid = findViewById(R.id.grid_resone);
		reasonGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// tag "0" submits the reason directly, otherwise it is only filled into the input
				if ((reasonTags[position]).equals("0")) {
					submit(reasonTypes[position], "");
				} else {
					reasonEdit.setText(reasonTypes[position]);
				}
				// Colours the tapped view blue and every other non-null child grey; getChildAt
				// returns null for indices past the children currently laid out, hence the check.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (position == i) {
						view.setBackgroundResource(R.drawable.shape_bule);
					} else if (v != null) {
						v.setBackgroundResource(R.drawable.shape_gray);
					}
				}
			}
		});
		badLayout = findViewById(R.id.ll_bad);
		badText = findViewById(R.id.tv_prats_bad);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.headimg:
				finish();
				break;
			case R.id.headbutton:
				// The popup view is inflated anew each time, so setupFilterDialog must run after
				// it to wire the new view; fromEdit, toEdit and dataGroup then point into this
				// popup.
				dialogView = LayoutInflater.from(context).inflate(R.layout.setidlayout, null);
				PopupUtils.showPopup(this, dialogView);
				setupFilterDialog();
				break;
			case R.id.iv_refresh:
				loadData();
				break;
			case R.id.et_obo_ok:
				String reason = reasonEdit.getText().toString().trim();
				// The text is trimmed first, so a reason of only spaces is rejected; the phone is
				// optional and sent trimmed.
				if (reason.equals("")) {
					ToastUtils.show(context, "未取原因不能为空！");
				} else {
					submit(reason, phoneEdit.getText().toString().trim());
				}
				break;
			case R.id.iv_call:
				PhoneUtils.call(this, customerMobile);
				break;
			case R.id.tv_daiqian:
				requestPending();
				break;
		}
	}

	/**
	 * Fills the popup with the current range and type. A radio change updates dataType at once
	 * through onCheckedChanged, so Cancel keeps a new type, while the range fields are copied back
	 * only on OK.
	 */
	private void setupFilterDialog() {
		fromEdit = dialogView.findViewById(R.id.et_from);
		toEdit = dialogView.findViewById(R.id.et_to);
		fromEdit.setText(rangeFrom);
		toEdit.setText(rangeTo);
		dataGroup = dialogView.findViewById(R.id.rg_data);
		// The listener is attached before setChecked, so pre-checking a button reports the current
		// type back unchanged.
		dataGroup.setOnCheckedChangeListener(this);
		RadioButton type1Button = dialogView.findViewById(R.id.rb_type_1);
		RadioButton type2Button = dialogView.findViewById(R.id.rb_type_2);
		if (dataType.equals("1")) {
			type1Button.setChecked(true);
		} else {
			type2Button.setChecked(true);
		}
		dialogView.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(dialogView);
			}
		});
		dialogView.findViewById(R.id.bt_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupUtils.dismissPopup(dialogView);
				rangeFrom = fromEdit.getText().toString().trim();
				rangeTo = toEdit.getText().toString().trim();
				loadData();
			}
		});
	}

	/**
	 * Queries one record for the current range and type; the result arrives on a network callback
	 * and is handed to the handler.
	 */
	private void loadData() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String encodeName = StringUtils.encode(username);
		ExpressApi.getInstance().queryOneByOne(encodeName, token, rangeFrom, rangeTo, dataType, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, final String info, List<Cookie> headers) {
				// -1 means a response body arrived; any other code is forwarded as the message
				// what, so the handler's switch decides what it does.
				if (code == -1) {
					System.out.println(info);
					final JSONObject jsonObject = JSON.parseObject(info);
					// code is a string in the JSON and is parsed to an int; a negative value is an
					// error, 0 carries the record, and 2 only closes the dialog.
					int status = Integer.parseInt(jsonObject.getString("code"));
					final String message = jsonObject.getString("info");
					// Runs on the UI thread: toasts the server text and swaps the content for the
					// empty view.
					if (status < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(message);
								ToastUtils.show(context, message);
								loadingDialog.dismiss();
								refreshLayout.setVisibility(View.GONE);
								emptyText.setVisibility(View.VISIBLE);
							}
						});
					} else {
						Message msg = new Message();
						// The info string travels in a bundle under "res" to the what 3 case,
						// which parses it.
						if (status == 0) {
							msg.what = 3;
							Bundle bundle = new Bundle();
							bundle.putString("res", message);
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
		}, context);
	}

	/**
	 * Reports a reason for recordId. Success sends what 1, so the handler loads the next record. A
	 * grid tag of "0" calls this with an empty phone.
	 */
	private void submit(String reason, String phone) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String encodeName = StringUtils.encode(username);
		ExpressApi.getInstance().reportError(encodeName, token, recordId, reason, phone, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, final String info, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(info);
					final JSONObject jsonObject = JSON.parseObject(info);
					int status = Integer.parseInt(jsonObject.getString("code"));
					final String message = jsonObject.getString("info");
					// Errors only toast and close the dialog, so the current record stays on
					// screen.
					if (status < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(message);
								ToastUtils.show(context, message);
								loadingDialog.dismiss();
							}
						});
					} else {
						Message msg = new Message();
						if (status == 0) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", message);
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
		}, context);
	}

	/**
	 * Sends action "32" for the current recordId and customer mobile with an empty fourth
	 * argument; success reloads like submit.
	 */
	private void requestPending() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		String encodeName = StringUtils.encode(username);
		ExpressApi.getInstance().doAction(encodeName, token, "32", recordId, "", customerMobile, new OkHttpDns.Callback() {
			@Override
			public void execute(int code, final String info, List<Cookie> headers) {
				if (code == -1) {
					System.out.println(info);
					final JSONObject jsonObject = JSON.parseObject(info);
					int status = Integer.parseInt(jsonObject.getString("code"));
					final String message = jsonObject.getString("info");
					if (status < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(message);
								ToastUtils.show(context, message);
								loadingDialog.dismiss();
							}
						});
					} else {
						Message msg = new Message();
						if (status == 0) {
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("res", message);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (status == 2) {
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					// As in loadData, a non -1 code becomes the message what.
					handler.sendEmptyMessage(code);
				}
			}
		}, context);
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.rb_type_1) {
			dataType = "1";
		}
		if (checkedId == R.id.rb_type_2) {
			dataType = "2";
		}
	}
}
