/*
 * Queries sent SMS records by date range, mobile number and sms_code, shows them in a list, and
 * opens a detail popup for a single record. Search and detail requests both show a loading dialog,
 * read username and token through PreferenceUtils, and pass their parsed result to the shared
 * handler as a Message: 0 for the list, 10 for details and 2 for an expired token. The handler
 * dismisses the dialog and updates the views on its own thread. The list adapter is also given the
 * handler and can ask for a record's details with message 11. The date buttons hold the query
 * range as text, filled in from DatePickerDialog picks.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.QueryAdapter;
import com.zalvenor.www.bean.Smsquery;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

/**
 * 短信查询:
 * 短信列表，带日历查询框
 */
public class SmsqueryFragment extends Fragment implements View.OnClickListener{
	/**
	 * Reassigned on each search or detail request. handleMessage dismisses it on every message,
	 * which relies on a request having created it first.
	 */
	Dialog loadingDialog;
	private Context context = null;
	/**
	 * Backing list for the query adapter, cleared and refilled on each successful search.
	 */
	private List<Smsquery> smsQueries = null;
	private ListView listView;
	private QueryAdapter adapter;
	private ClearEditText mobileInput = null;
	private ClearEditText orderIdInput = null;

	private Button fromDateButton = null;
	private Button toDateButton = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.smsquery, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// 初始化偏好存储
		PreferenceUtils.getInstance(context);

		// 初始化数据集合
		smsQueries = new ArrayList<Smsquery>();
		listView = (ListView)view.findViewById(R.id.listview);

		mobileInput = (ClearEditText) view.findViewById(R.id.mobile);
		orderIdInput = (ClearEditText) view.findViewById(R.id.orderid);
		//初始化起始日期
		fromDateButton = (Button) view.findViewById(R.id.fromdate);
		toDateButton = (Button) view.findViewById(R.id.todate);
		// The range starts as two days ago through today.
		fromDateButton.setText(DateUtils.dateDaysAgo(2));
		toDateButton.setText(DateUtils.today());

		fromDateButton.setOnClickListener(this);
		toDateButton.setOnClickListener(this);
		//点击搜索
		view.findViewById(R.id.btn_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){

		case R.id.fromdate:
			pickDate(FROM_DATE);
			break;
		case R.id.todate:
			pickDate(TO_DATE);
			break;
		case R.id.btn_search:
			// 点击搜索首先显示加载对话框
			search();
			break;
		// bindBoardViews registers this fragment as the detail popup's close listener, so that
		// click lands here.
		case R.id.board_close:
			PopupUtils.dismissPopup(boardView);
			break;
		}
	}
	private void search() {
		loadingDialog = ExpressApi.createLoadingDialog(getActivity(), "连接网络,请稍后");
		loadingDialog.show();
		// Only the username goes through StringUtils.encode; the token is sent as read.
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// 加密username
		username = StringUtils.encode(username);
		/*****************参数对象**********************/
		String fromDate = fromDateButton.getText().toString().equals("")?DateUtils.today():fromDateButton.getText().toString();
		// An empty button text falls back to today's date, at either end of the range.
		String toDate = toDateButton.getText().toString().equals("")?DateUtils.today():toDateButton.getText().toString();
		// msg_type is fixed at "2" for every query.
		String msg_type = "2";
		// An empty mobile or sms_code field is sent as an empty string.
		String mobile	=	mobileInput.getText().toString();
		String sms_code =	orderIdInput.getText().toString();
		ExpressApi.getInstance().querySmsList(username, token, fromDate,toDate,msg_type, mobile,
				sms_code, new OkHttpDns.Callback() {

					@Override
					public void execute(int arg0, String arg1, List<Cookie> arg2) {
						// An arg0 of -1 means a response body arrived; any other code is forwarded
						// to the handler unchanged.
						if (arg0 == -1) {
							System.out.println(arg1);
							// 解析数据
							com.alibaba.fastjson.JSONObject fromObject = com.alibaba.fastjson.JSON
									.parseObject(arg1);
							// return_code arrives as a string. A negative code shows return_info
							// as a toast, 0 sends the list, 2 sends an expired-token message, and
							// other codes send nothing.
							int return_code = Integer.parseInt(fromObject.getString("return_code"));
							final String Info = fromObject.getString("return_info"); //得到目需要的字符
							if (return_code < 0) { // 请求失败
								handler.post(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										System.out.println(Info);
										ToastUtils.showToast(getActivity(), Info);
								}
							});
							} else {
								Message msg = new Message();
								loadingDialog.dismiss();
								if (return_code == 0) {
									msg.what = 0;
									Bundle data = new Bundle();
									data.putString("result", Info);
									msg.setData(data);
									handler.sendMessage(msg);
								} else if (return_code == 2) { // token过期
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else { // 返回错误结果
							handler.sendEmptyMessage(arg0);
						}

					}
				}, context);
	}

	/**
	 * Detail popup for one record, kept in a field so onClick can dismiss it.
	 */
	private View boardView;
	//更多详细信息的容器
	private TextView usernameView;
	private TextView mobileView;
	private TextView statusView;
	private TextView contentView;
	private TextView timeView;
	//查看更多短信详情
	private void queryDetail(String sms_id) {
		loadingDialog = ExpressApi.createLoadingDialog(getActivity(), "连接网络,请稍后");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		// 加密username
		username = StringUtils.encode(username);
		// Handles return_code the same way as search, but success is sent as message 10 so the
		// handler shows the popup instead of the list.
		ExpressApi.getInstance().querySmsMore(username,token,sms_id,
				new OkHttpDns.Callback() {
					@Override
					public void execute(int arg0, String arg1, List<Cookie> arg2) {
						if (arg0 == -1) {
							System.out.println(arg1);
							// 解析数据
							com.alibaba.fastjson.JSONObject fromObject = com.alibaba.fastjson.JSON
									.parseObject(arg1);
							int return_code = Integer.parseInt(fromObject.getString("return_code"));
							final String Info = fromObject.getString("return_info"); //得到目需要的字符
							if (return_code < 0) { // 请求失败
								handler.post(new Runnable() {
									@Override
									public void run() {
										loadingDialog.dismiss();
										System.out.println(Info);
										ToastUtils.showToast(getActivity(), Info);
									}
								});
							} else {
								Message msg = new Message();
								loadingDialog.dismiss();
								if (return_code == 0) {
									msg.what = 10;
									Bundle data = new Bundle();
									data.putString("result", Info);
									msg.setData(data);
									handler.sendMessage(msg);
								} else if (return_code == 2) { // token过期
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else { // 返回错误结果
							handler.sendEmptyMessage(arg0);
						}
					}
		}, context);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses the loading dialog, then is dropped if the fragment is
			// no longer attached.
			loadingDialog.dismiss();
			if (getActivity() == null) return;
			switch (msg.what) {
			case -2: // 网络异常，请求失败
				ToastUtils.showToastRes(getActivity(), R.string.net_failed);
				break;
			case -3: // 网络超时，请求失败
				ToastUtils.showToastRes(getActivity(), R.string.net_timeout);
				break;
			case 0:
				String result = msg.getData().getString("result");
				// An empty result clears the list by removing its adapter.
				if(result.equals("")){
					ToastUtils.showToast(context, "没有任何数据");
					listView.setAdapter(null);
				}else{
					List<Smsquery> smsQuery = new ArrayList<>();
					JSONArray ja = JSON.parseArray(result);
					// An element whose parse throws is skipped, so the list can be shorter than
					// the array.
					for(int i = 0 ;i < ja.size();i++){
						try {
							smsQuery.add(parseSmsquery(ja.getJSONObject(i)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					smsQueries.clear();//之前清掉数据集
					smsQueries.addAll(smsQuery);
					// A new adapter is built for each result and is given the handler, which lets
					// a row send message 11.
					adapter = new QueryAdapter(context, smsQueries,handler);
					listView.setAdapter(adapter); //列表加载数据
				}
				break;
				case 10:
					String res = msg.getData().getString("result");
					if(res.equals("")){
						ToastUtils.showToast(context, "没有任何数据");
					}else {
						boardView = LayoutInflater.from(context).inflate(R.layout.board_smsmore, null);
						PopupUtils.showPopup((Activity)context, boardView);
						bindBoardViews(boardView);
						JSONObject json = JSON.parseObject(res);
						usernameView.setText("用户名称:" + json.getString("admin_name"));
						mobileView.setText("客户号码:"+ json.getString("mobile"));

						String status = json.getString("status");
						// Only the codes "0", "1" and "3" set a status text; any other value
						// leaves the view as inflated.
						if (status.equals("0"))
							statusView.setText("发送成功");
						else if (status.equals("1"))
							statusView.setText("发送失败");
						else if (status.equals("3"))
							statusView.setText("未返回");
						contentView.setText(json.getString("content"));
						timeView.setText(json.getString("send_time"));
					}
					break;
			case 2: // token过期
				ToastUtils.showToast(getActivity(), "请重新登录!");
				//直接跳转到登录到页面
				ToastUtils.openActivity(getActivity(),LoginActivity.class);
				getActivity().finish();
			break;
			case 11: //查看更多
				// msg.obj is read as a Smsquery. A record with an empty id sends no detail
				// request.
				Smsquery smsq = (Smsquery) msg.obj;
				if (!smsq.getId().equals(""))
					queryDetail(smsq.getId());
				break;
			case -1:
				// Sets result 1 on the hosting activity and then closes it.
				getActivity().setResult(1);
				getActivity().finish();
				break;
			}
		};
	};



	/**
	 * Selectors passed to pickDate to choose which button receives the picked date.
	 */
	private static final int FROM_DATE = 0, TO_DATE = 1;

	public void pickDate(int fromOrto) {
		// The dialog opens on the current date.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		switch (fromOrto) {
		case FROM_DATE:
			new DatePickerDialog(getActivity(),
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int month, int day) {
							// DatePicker months count from 0, so month index 0 is written as 1.
							// The parts are not zero-padded, giving text such as YYYY-1-5.
							fromDateButton.setText(year + "-" + (month + 1) + "-" + day);
						}
					}, year, month, day).show();
			break;
		case TO_DATE:
			new DatePickerDialog(getActivity(),
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
												int month, int day) {

							toDateButton.setText(year + "-"
									+ (month + 1) + "-" + day);

						}
					}, year, month, day).show();
			break;
		}
	}

	private Smsquery parseSmsquery(JSONObject smsQuery) throws JSONException{
		// Copies each field as a string; fastjson's getString leaves a field null when its key is
		// missing.
		Smsquery sm = new Smsquery();
		sm.setMobile(smsQuery.getString("mobile"));
		sm.setSms_code(smsQuery.getString("sms_code"));
		sm.setStatus(smsQuery.getString("status"));
		sm.setSend_time(smsQuery.getString("send_time"));
		sm.setId(smsQuery.getString("id"));
		sm.setOther_status(smsQuery.getString("other_status"));
		return sm;
	}
	private void bindBoardViews(View board){
		// Must run right after the board is inflated, because handler case 10 writes into these
		// views straight away.
		usernameView = (TextView)board.findViewById(R.id.board_username);
		mobileView	= (TextView)board.findViewById(R.id.board_mobile);
		statusView = (TextView)board.findViewById(R.id.board_status);
		contentView = (TextView)board.findViewById(R.id.board_content);
		timeView = (TextView)board.findViewById(R.id.board_timestamp);
		board.findViewById(R.id.board_close).setOnClickListener(this);
	}


}
