/*
 * Shows the records of problem-parcel group calls for one date, filtered by phone number, order
 * number and call status. Create builds the views, wires the back and date buttons, then runs a
 * first query. Each query reads the saved username and token, sends them with the current field
 * values, and receives the reply in a callback. The callback hands each outcome to the main-thread
 * handler, which builds one display map per call record and binds them to the list. The spinner
 * only changes the filter label, and it is applied on the next query.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.VoiceListAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

/*
 * 问题件群呼记录查询页面
 */
public class VoicelistsoActivity extends Activity {

	private Button backButton = null;
	private TextView titleView = null;
	private Button dateButton = null;
	private ClearEditText mobileEdit = null;
	private ClearEditText orderIdEdit = null;
	private TextView noteView = null;
	private Calendar calendar = null;
	private ListView listView;
	Dialog progressDialog;
	/**
	 * Rebuilt from scratch on each successful non-empty reply, so old rows never mix with new
	 * ones.
	 */
	private ArrayList<HashMap<String, String>> records;
	private static final int DIALOG_DATE = 0;
	/**
	 * Holds the spinner label, not the request value; toStatusCode turns it into a code only when
	 * loadData runs.
	 */
	private String statusFilter = "全部";
	private static String[] STATUS_OPTIONS = new String[] { "全部", "未接通", "已接通" };

	private ArrayAdapter<String> statusAdapter;
	private Spinner statusSpinner = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicelist);

		initViews();
		initListeners();
		loadData();
	}

	private void initViews() {
		// 顶部返回按钮
		backButton = (Button) findViewById(R.id.headimg);
		titleView = (TextView) findViewById(R.id.headtext);
		titleView.setText("问题件群呼记录");

		// 结果集合listView
		listView = (ListView) findViewById(R.id.listView);
		// 搜索日期
		dateButton = (Button) findViewById(R.id.searchdate);
		// The button text is the query date itself, because loadData sends it to the server as it
		// stands.
		dateButton.setText(DateUtils.today());
		// 查询的单号
		mobileEdit = (ClearEditText) findViewById(R.id.mobile);
		orderIdEdit = (ClearEditText) findViewById(R.id.orderid);
		noteView = (TextView) findViewById(R.id.notetextview);
		noteView.setText("");
		statusSpinner = (Spinner) findViewById(R.id.spinnergrid);
		// The order of STATUS_OPTIONS must match the spinner positions, since StatusFilterListener
		// indexes the array by position.
		statusAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, STATUS_OPTIONS);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setVisibility(View.VISIBLE);
		statusSpinner.setOnItemSelectedListener(new StatusFilterListener());
	}

	private void initListeners() {
		// 返回按钮监听器
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		dateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				showDialog(DIALOG_DATE);
			}
		});
	}

	private void loadData() {
		// A new dialog is created for each query; the handler or the error runnable dismisses it.
		progressDialog = ExpressApi.createLoadingDialog(this, "连接网络,请稍后");
		progressDialog.show();
		// 得到本地化数据
		SharedPreferences settings = getSharedPreferences("user_set", MODE_PRIVATE);
		String username = settings.getString("username", "");
		String token = settings.getString("token", "");
		String key = StringUtils.encode(username);
		String t = StringUtils.encode(token);
		String mobile = mobileEdit.getText().toString();
		String orderid = orderIdEdit.getText().toString();
		String searchdate = dateButton.getText().toString();
		String status = toStatusCode(statusFilter);

		// success == -1 means a reply body arrived; any other value is forwarded as the message
		// code, which the handler reads as -2 for a network failure and -3 for a timeout.
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int success, final String charset, final List<Cookie> cookie) {
				// 如果操作成功
				if (success == -1) {
					System.out.println(charset);
					JSONObject detailObject = JSON.parseObject(charset);
					// return_code comes as a string and is parsed, so a non-numeric value throws
					// here. Negative codes are errors whose text is in return_info.
					int return_code = Integer.parseInt(detailObject.getString("return_code"));
					final String return_info = detailObject.getString("return_info");
					// 如果返回码小于0，则说明有错误
					if (return_code < 0) {
						// Posted to the handler so that the dialog dismissal and the toast run on
						// the handler's thread.
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.showToast(VoicelistsoActivity.this, return_info);
							}
						});
						return;
					} else {
						Message message = new Message();
						// Code 0 carries the record list as a JSON array string in return_info,
						// passed on under "result".
						if (return_code == 0) {
							message.what = 0;
							Bundle b = new Bundle();
							b.putString("result", return_info);
							message.setData(b);
							handler.sendMessage(message);
						} else if (return_code == 2) {
							// 如果身份验证码有问题，需要重新登录
							message.what = 2;
							handler.sendMessage(message);
						}

						return;
					}
				} else {
					handler.sendEmptyMessage(success);
				}
			}
		};

		ExpressApi.getInstance().getVoiceDetail(key, t, status, searchdate, mobile, orderid,"1", callback, this);
	}

	// 搜索回调方法
	public void search_reply(View v) {
		// Public and taking a View so it can act as a click handler; it re-queries with whatever
		// the fields and the spinner hold now.
		loadData();
	}

	// 日期选择框
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_DATE:
			// The Activity caches dialogs built here, so the picker starts at the date taken when
			// it is first shown.
			calendar = Calendar.getInstance();
			dialog = new DatePickerDialog(this, 3, new DatePickerDialog.OnDateSetListener() {
				// 设置日期 响应函数
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, hence +1. No zero padding is added, so month
					// index 0 and day 5 give "...-1-5".
					dateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}

			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;

		default:
			break;
		}
		return dialog;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			switch (message.what) {
			case -1:
				setResult(1);
				finish();
				break;
			case -2:
				// 网络错误
				ToastUtils.showToastById(VoicelistsoActivity.this, R.string.net_failed);
				break;
			case -3:
				// 超时错误
				ToastUtils.showToastById(VoicelistsoActivity.this, R.string.net_timeout);
				break;
			case 0:
				String result = message.getData().getString("result");
				// An empty result means no records; setting a null adapter clears any rows from an
				// earlier query.
				if (result.equals("")) {
					ToastUtils.showToast(VoicelistsoActivity.this, "没有任何数据");
					listView.setAdapter(null);
				} else {
					System.out.println(result);
					JSONArray jArray = JSON.parseArray(result);
					records = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < jArray.size(); i++) {
						HashMap<String, String> map = new HashMap<String, String>();

						JSONObject record = JSON.parseObject(jArray.get(i).toString());//取出新数组的每一个数据
						String id = record.getString("id");
						// 对某些内容进行处理
						String callDuration=record.getString("callduration");
						String userKey=record.getString("user_key");
						
						map.put("id", id);
						map.put("mobile", record.getString("mobile"));
						map.put("title", record.getString("title"));
						String resultStatus=record.getString("status");
						// Status "0" means not connected, and any other value counts as connected.
						// With user_key "1" and callduration "12" the text becomes
						// "客户按键:1,呼叫成功,通话:12s"; with an empty user_key the key part is left out.
						if(resultStatus.equals("0")){
							map.put("res", "未接通");
						}else{
							if(userKey.equals("")){
								map.put("res", "呼叫成功,通话:"+callDuration+"s");
							}else{
								map.put("res", "客户按键:"+userKey+",呼叫成功,通话:"+callDuration+"s");
							}
						}
						map.put("orderid", "编号:"+record.getString("voice_num"));
						String stime=record.getString("add_time");
						// Drops the first five characters of add_time, for example a four-digit
						// year and its separator when the timestamp starts that way.
						map.put("stime", stime.substring(5, stime.length()));
						
						records.add(map);
					}

					System.out.println(records);
					// The adapter is given this handler so that it can send messages back to the
					// activity.
					VoiceListAdapter adapter = new VoiceListAdapter(VoicelistsoActivity.this, records, handler);
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}
				progressDialog.dismiss();
				break;
			case 2:
				ToastUtils.showToast(VoicelistsoActivity.this, "请重新登录!");
				ToastUtils.openActivity(VoicelistsoActivity.this, LoginActivity.class);
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	class StatusFilterListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			statusFilter = STATUS_OPTIONS[position];
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}
	
	/**
	 * Matches by substring in order: "全部" gives "2", a label containing "未" gives "0", and "已接"
	 * gives "1". Any other label yields an empty string.
	 */
	private String toStatusCode(String text) {
		if (text.contains("全部")) {
			return "2";
		} else if (text.contains("未")) {
			return "0";
		} else if (text.contains("已接")) {
			return "1";
		}
		return "";
	}

}
