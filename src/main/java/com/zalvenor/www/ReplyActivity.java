/*
 * Searches the server for SMS replies by date, mobile number and order id, and shows the results
 * in a list. queryReplies shows a loading dialog, reads the three inputs and calls
 * ExpressApi.getSmsReplyList. Its callback either shows an error toast itself or posts a Message
 * to the handler, which dismisses the dialog and fills the list. A query runs once in onCreate and
 * again on each search tap. The date button is also the date input: it starts at DateUtils.today()
 * and the picker dialog rewrites its text.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ReplyAdapter;
import com.zalvenor.www.bean.Reply;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpUtils.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class ReplyActivity extends Activity implements OnClickListener {

	private ListView listView = null;
	private TextView headText = null;
	private Button dateButton = null;
	private ClearEditText mobileEdit = null, orderIdEdit = null;
	private Context context;
	private Calendar calendar = null;
	private ReplyAdapter replyAdapter;
	private static final int DATE_DIALOG_ID = 0;
	private List<Reply> replies;
	Dialog loadingDialog;
	private String username;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every message
	 * first dismisses the dialog that queryReplies showed. Codes -2 and -3 arrive as the
	 * callback's raw status, while 0 and 2 come from the server's return_code.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			loadingDialog.dismiss();
			switch (msg.what) {
			case -1:
				ReplyActivity.this.finish();
				break;
			case -2:
				ToastUtils.showToastRes(context, R.string.net_failed);
				break;
			case -3:
				ToastUtils.showToastRes(context, R.string.net_timeout);
				break;
			case 0:
				String result = msg.getData().getString("result");
				// The callback's code == 0 branch is what sends this message, and there the result
				// key carries return_info. An empty string clears the list instead of parsing.
				if (result.equals("")) {
					ToastUtils.showToast(context, "没有任何数据");
					listView.setAdapter(null);
					return;
				}
				List<Reply> rs = new ArrayList<Reply>();
				// return_info is expected to hold the text of a JSON array; each element becomes a
				// Reply through parseReply.
				JSONArray array = JSON.parseArray(result);
				for (int i = 0; i < array.size(); i++) {
					try {
						rs.add(parseReply(array.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The field list is emptied and refilled, then a new adapter is set, so each
				// search replaces the earlier results rather than adding to them.
				replies.clear();
				replies.addAll(rs);
				replyAdapter = new ReplyAdapter(context, replies);
				listView.setAdapter(replyAdapter);
				break;
			case 2:
				ToastUtils.showToast(context, "请重新登录!");
				ToastUtils.openActivity(context, LoginActivity.class);
				finish();
				break;
			}
		}

	};
	private String version = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.reply);
		initViews();
		bindListeners();
		queryReplies();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			this.finish();
			break;
		case R.id.btn_search:
			queryReplies();
			break;
		case R.id.searchdate:
			// The activity builds this dialog once through onCreateDialog and
			// reuses it on later calls.
			showDialog(DATE_DIALOG_ID);
			break;
		}

	}

	private void initViews() {
		PreferenceUtils.getInstance(ReplyActivity.this);
		// Kept raw here; queryReplies encodes it with StringUtils.encodeParam on every request.
		username = PreferenceUtils.getString2("username", "");
		version = getIntent().getStringExtra("ver");
		headText = (TextView) findViewById(R.id.headtext);
		headText.setText("查看回复");
		dateButton = (Button) findViewById(R.id.searchdate);
		dateButton.setText(DateUtils.today());
		listView = (ListView) findViewById(R.id.listview);
		mobileEdit = (ClearEditText) findViewById(R.id.mobile);
		orderIdEdit = (ClearEditText) findViewById(R.id.orderid);
		replies = new ArrayList<Reply>();
	}

	private void bindListeners() {
		findViewById(R.id.headimg).setOnClickListener(this);
		dateButton.setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
	}

	/**
	 * Inputs are read at call time, so a search uses whatever the two fields and the date button
	 * show at that moment.
	 */
	private void queryReplies() {
		loadingDialog = ExpressApi.createLoadingDialog(ReplyActivity.this,
				"连接网络,请稍后");
		loadingDialog.show();
		String token = PreferenceUtils.getString2("token", "");
		String username = StringUtils.encodeParam(this.username);
		String mobile = mobileEdit.getText().toString(), orderId = orderIdEdit
				.getText().toString(), date = dateButton.getText().toString();
		ExpressApi.getInstance().getSmsReplyList(username, token, date, mobile,
				orderId, new Callback() {

					@Override
					public void execute(int statusCode, String response,
							List<okhttp3.Cookie> headList) {
						// With status -1 the body is parsed as JSON here. Any other status is
						// forwarded unchanged as the handler's what, where -2 and -3 show network
						// toasts.
						if (statusCode == -1) {
							System.out.println(response);
							JSONObject object = JSON.parseObject(response);
							// return_code is parsed as an int. A negative code shows return_info
							// as a toast and stops here, 0 passes return_info to the handler as
							// result, and 2 sends the user to login. Any other value only
							// dismisses the dialog.
							int code = Integer.parseInt(object
									.getString("return_code"));
							final String info = object.getString("return_info");
							if (code < 0) {
								handler.post(new Runnable() {
									public void run() {
										loadingDialog.dismiss();
										System.out.println(info);
										ToastUtils.showToast(context, info);
									}
								});
								return;
							}
							Message msg = new Message();
							loadingDialog.dismiss();
							if (code == 0) {
								msg.what = 0;
								Bundle b = new Bundle();
								b.putString("result", info);
								msg.setData(b);
								handler.sendMessage(msg);
							} else if (code == 2) {
								msg.what = 2;
								handler.sendMessage(msg);
								return;
							}

						} else
							handler.sendEmptyMessage(statusCode);
					}
				}, context);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			// calendar is read only when the dialog is first built, so the picker starts on the
			// day it was first opened.
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(context,
					AlertDialog.THEME_HOLO_LIGHT, new OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// monthOfYear is zero-based, hence the +1, and nothing is zero-padded,
							// so month index 2 and day 5 give "year-3-5". That text is later sent
							// as the query date.
							dateButton.setText(year + "-" + (monthOfYear + 1)
									+ "-" + dayOfMonth);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	/**
	 * Copies four string fields of one array element into a new Reply, used once per element by
	 * the handler.
	 */
	private Reply parseReply(JSONObject object) throws JSONException {
		Reply r = new Reply();
		r.setMobile(object.getString("mobile"));
		r.setSms_code(object.getString("sms_code"));
		r.setContents(object.getString("contents"));
		r.setAdd_time(object.getString("add_time"));
		return r;
	}
}
