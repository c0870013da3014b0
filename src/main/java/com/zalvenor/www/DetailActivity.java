/*
 * Shows the per-number send records for the send id passed in the "sendid" extra, filtered by
 * mobile, order id text and a status spinner. loadRecords reads username and token from the
 * "user_set" preferences, maps the chosen status label to a code and calls getSmsDetailList. The
 * callback routes outcomes to the handler by message code: MSG_RESULT builds row maps for
 * ResultAdapter, -1 finishes with RESULT_FIRST_USER, -2 and -3 show network toasts, and 2 sends
 * the user to LoginActivity. The spinner only stores its label; the filters take effect on the
 * next loadRecords call.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.ResultAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpUtil;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

public class DetailActivity extends Activity {

	// 所有记录
	private ArrayList<HashMap<String, String>> records;

	private Button backButton  = null;
	private TextView titleText = null;
	private ListView listView;

	private ClearEditText mobileEdit = null;
	private ClearEditText orderIdEdit = null;

	private TextView noteText = null;

	/**
	 * Used as msg.what for a successful result; the handler also switches on -1, -2, -3 and 2.
	 */
	private static final int MSG_RESULT = 0;

	// 状态选项
	private static String[] statusLabels = new String[] { "全部状态", "发送成功",
			"发送失败", "未返回状态" };
	
	 Dialog loadingDialog;
	
	/** 表单状态 */
	private String selectedStatus = "全部状态";

	// 表单选择框
	private Spinner statusSpinner = null;
	private ArrayAdapter<String> spinnerAdapter;

	/**
	 * Replaced in initViews by the intent extra; onCreate loads only when it is non-empty.
	 */
	private String sendId = "";

	// 日历实例
	private Calendar calendar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);

		initViews();
		initBackButton();
		// The first load runs only when a send id was supplied; otherwise the list stays empty
		// until search_reply.
		if(!sendId.equals("")){
			loadRecords(sendId);
		}

	}

	// 初始化界面
	private void initViews() {
		// Read here, so initViews must run before the sendId check in onCreate.
		sendId = getIntent().getStringExtra("sendid");
		backButton =  (Button) findViewById(R.id.headimg);
		titleText =  (TextView) findViewById(R.id.headtext);
		titleText.setText("号码详情");
		listView = (ListView) findViewById(R.id.listView);
		mobileEdit = (ClearEditText) findViewById(R.id.mobile);
	
		orderIdEdit = (ClearEditText) findViewById(R.id.orderid);
	
		noteText = (TextView) findViewById(R.id.notetextview);
		noteText.setText(selectedStatus + "号码");

		// 表单状态
		statusSpinner = (Spinner) findViewById(R.id.spinnergrid);
		spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_item, statusLabels);

		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		statusSpinner.setAdapter(spinnerAdapter);
		statusSpinner.setVisibility(View.VISIBLE);
		statusSpinner.setOnItemSelectedListener(new SpinnerItemListener());
	}
	// 返回按钮初始化
	private void initBackButton(){
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view){
				finish();
			}
		});
	}
	
	// 加载所有记录
	private void loadRecords(String sendId) {
		loadingDialog = ExpressApi.createLoadingDialog(this, "连接网络,请稍后");
		loadingDialog.show();

		// 用户设置
		SharedPreferences user_set = getSharedPreferences("user_set", MODE_PRIVATE);
		// 登录用户名
		final String username = user_set.getString("username", "");
		// 获取token
		final String token = user_set.getString("token", "");
		final String encodedUsername = StringUtils.encode(username);
		final String encodedToken = StringUtils.encode(token);
		final String MOBILE = mobileEdit.getText().toString();
		final String SearchName = orderIdEdit.getText().toString();
		// Turns the spinner label into the request flag, e.g. "发送成功" becomes "0".
		final String statusFlag = mapStatusToCode(selectedStatus);
		// Shows the bare label while loading; a successful result replaces it with the label plus
		// a record count.
		noteText.setText(selectedStatus);
		ExpressApi.getInstance().getSmsDetailList(encodedUsername, encodedToken,sendId,statusFlag,MOBILE,SearchName,new HttpUtil.Callback() {

			@Override
			public void execute(int code_id, String result,
					List<Cookie> cookieLists) {
				if (code_id == -1) {
					System.out.println(result);
					// 正常请求
					JSONObject json =  JSON.parseObject(result);
					// This endpoint uses "return_code"/"return_info" keys; a non-numeric code
					// makes parseInt throw.
					final int return_code = Integer.parseInt( json.getString("return_code"));
					final String return_info = json.getString("return_info");
					if (return_code < 0) {
						// 操作失败
						handler.post(new Runnable() {
							public void run() {
								loadingDialog.dismiss();
								System.out.println(return_info);
								ToastUtils.showToast(DetailActivity.this,
										return_info);
							}
						});

					} else {

						Message msg = new Message();
						// Dismissed before messaging; handleMessage dismisses again, which does
						// nothing once the dialog is gone.
						loadingDialog.dismiss();
						if (return_code == 0) {
							
							// 操作成功
							msg.what = MSG_RESULT;
							Bundle b = new Bundle();
							b.putString("result", return_info);
							msg.setData(b);
							handler.sendMessage(msg);
						} else if (return_code == 2) {
							// 需要重新登录
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}
				} else {
					handler.sendEmptyMessage(code_id);
				}

			}
		}, this);
	}
	private Handler handler  = new Handler(){
		public void handleMessage(Message msg) {
			if(loadingDialog!=null)
				loadingDialog.dismiss();
			// Cases cover MSG_RESULT plus the forwarded code_id values -1, -2, -3 and server code
			// 2; other values only dismiss the dialog.
			switch (msg.what) {

			case -1:
				setResult(RESULT_FIRST_USER);
				finish();
				break;

			case MSG_RESULT:
				String result = msg.getData().getString("result");
				// An empty info string clears the list and toasts that there is no data instead of
				// parsing JSON.
				if(result.equals("")){
					ToastUtils.showToast(DetailActivity.this, "没有任何数据");
					listView.setAdapter(null);
				}else{
					System.out.println(result);
					JSONArray detailnuArray =  JSON.parseArray(result);
					records = new ArrayList<HashMap<String, String>>();
					int length = detailnuArray.size();
					for(int i=0;i<length;i++){
						HashMap<String,String> dataItem = new HashMap<String, String>();
						// Each element is re-serialized and parsed back into a JSONObject before
						// its fields are read.
						JSONObject json = JSON.parseObject( detailnuArray.get(i).toString());
						dataItem.put("mobile", json.getString("mobile"));
						String send_time = json.getString("send_time");
						// Drops the first five characters of send_time, e.g. a 19-character
						// timestamp keeps its last 14; the value needs at least five characters or
						// substring throws.
						dataItem.put("res",send_time.substring(5, send_time.length()));
						dataItem.put("status", json.getString("status"));
						// The adapter reads sms_code under the key "pos".
						dataItem.put("pos", json.getString("sms_code"));
						dataItem.put("other_status",json.getString("other_status"));
						records.add(dataItem);
					}
					// length is the parsed array size, so three records show the label followed by
					// "总共 3 条数据".
					noteText.setText(selectedStatus + "   总共 "+length+" 条数据");
					// A new adapter is built on every load and receives this handler.
					ResultAdapter adapter = new ResultAdapter(DetailActivity.this, records, handler, false);
					adapter.notifyDataSetChanged();
					
					listView.setAdapter(adapter);
				}
				loadingDialog.dismiss();

				break;

			case -2:
				ToastUtils.showToastRes(DetailActivity.this, R.string.net_failed);
				break;
			case -3:
				ToastUtils.showToastRes(DetailActivity.this, R.string.net_timeout);
				break;
			// 请重新登录
			case 2:
				ToastUtils.showToast(DetailActivity.this, "请重新登录!");
				ToastUtils.openActivity(DetailActivity.this, LoginActivity.class);
				finish();
				break;
			}
		}
	};
	/**
	 * 状态下拉框的选择监听
	 */
	class SpinnerItemListener implements AdapterView.OnItemSelectedListener {

		/**
		 * Only stores the label; nothing reloads until search_reply calls loadRecords.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			selectedStatus = statusLabels[pos];
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * Reloads with the current mobile, order id and status inputs against the same send id.
	 */
	public void search_reply(View view){
		loadRecords(sendId);
	}
	/**
	 * Checks substrings of the four spinner labels, so each label maps to a code: 全部→"2", 成功→"0",
	 * 失败→"1", 未返回→"3"; any other text gives "".
	 */
	private String mapStatusToCode(String status) {
		if (status.contains("全部")) {
			return "2";
		} else if (status.contains("成功")) {
			return "0";
		} else if (status.contains("失败")) {
			return "1";
		} else if (status.contains("未返回")) {
			return "3";
		} else {
			return "";
		}
	}
}
