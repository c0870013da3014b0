/*
 * Shows monthly rows for one year, month and payment type passed in by CountActivity. onCreate
 * reads the year and month, initViews reads the type and sets the title, and loadMonths sends them
 * with the stored username (encoded) and token through ExpressApi.deleteList. The handler shows
 * the reply's "count" and appends its "data" rows to monthList. Tapping a row opens
 * CountDayActivity with the type and a day string built from the year and that row's month.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.CountAdapter;
import com.zalvenor.www.bean.CountBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CountMouthActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView costText;
	/**
	 * The adapter holds this same list; rows are only ever appended to it.
	 */
	private List<CountBean> monthList = new ArrayList<CountBean>();
	private ListView listView;
	private Context context;
	private CountAdapter adapter;
	private Dialog loadingDialog;
	private String year = "";
	private String month = "";
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (msg.what==1) {
				JSONObject object = JSON.parseObject(msg.getData().getString("res"));
				// The reply is a JSON object; "count" goes to the header total and "data" holds
				// the rows.
				costText.setText(object.getString("count"));
				JSONArray array = JSONArray.parseArray(object.getString("data"));
				for (int i = 0; i < array.size(); i++) {
					CountBean bean = parseCountBean(array.getJSONObject(i));
					monthList.add(bean);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Replaced in initViews by the "type" extra, which carries CountActivity's state code.
	 */
	private String type = "0";

	/**
	 * Sets cost, month and sum only; year is not read here because the whole screen covers one
	 * year.
	 */
	private CountBean parseCountBean(JSONObject jsonObject) {
		CountBean bean = new CountBean();
		bean.setCost(jsonObject.getString("fee"));
		bean.setMonth(jsonObject.getString("month"));
		bean.setSum(jsonObject.getString("sum"));
		return bean;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_mouth_activity);
		context = this;
		year = getIntent().getStringExtra("year");
		month = getIntent().getStringExtra("month");
		initViews();
		loadMonths();
	}

	private void loadMonths() {
		loadingDialog= ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		// The request carries the year and month from the intent together with the type, all set
		// before this call in onCreate and initViews.
		ExpressApi.getInstance().deleteList(username, token, year, month, type, new OkHttpDns.Callback() {
			
			@Override
			public void execute(int result, final String msg,List<Cookie> cookies) {
				// A result of -1 means a body came back; any other result goes to the handler,
				// which only dismisses the dialog.
				if (result == -1) {
					System.out.println(msg);
					JSONObject jsonObject = JSON.parseObject(msg);
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.show(context, info);
								if (loadingDialog != null) {
									loadingDialog.dismiss();
								}
							}
						});
					}else {
						Message msgInfo = new Message();
						// A code of 0 passes info as the data string; a negative code shows a
						// toast and 2 sends message 2.
						if (code == 0) {
							msgInfo.what=1;
							Bundle data=new Bundle();
							data.putString("res", info);
							msgInfo.setData(data);
							handler.sendMessage(msgInfo);
						}else {
							if(code == 2) {
								msgInfo.what = 2;
								handler.sendMessage(msgInfo);
							}
						}
					}
				}else {
					handler.sendEmptyMessage(result);
				}
			}
		}, context);
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		TextView text = (TextView)findViewById(R.id.headtext);
		type = getIntent().getStringExtra("type");
		// Titles follow the same type codes "0" to "3" as on the day screen; other codes keep the
		// layout's header text.
		switch (type) {
		case "0":
			text.setText("按月统计(全部)");
			break;
		case "1":
			text.setText("按月统计(微信)");
			break;
		case "2":
			text.setText("按月统计(支付宝)");
			break;
		case "3":
			text.setText("按月统计(现金)");
			break;
		default:
			break;
		}
		costText = (TextView)findViewById(R.id.tv_data_cost);
		listView = (ListView)findViewById(R.id.lv_mouth_list);
		listView.setOnItemClickListener(this);
		adapter = new CountAdapter(context, monthList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.headimg) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String monthItem = monthList.get(position).getMonth();
		Intent intent = new Intent(context,CountDayActivity.class);
		intent.putExtra("type", type);
		// Joins the year and the tapped row's month with a hyphen, which CountDayActivity reads as
		// its "day" extra and sends with its request.
		intent.putExtra("day", year+"-"+monthItem);
		startActivity(intent);
	}
	
	

}
