/*
 * Shows the records for one day and payment type. onCreate reads "day" from the intent, initViews
 * reads "type" and picks the title, and loadDetails sends both with the stored username (encoded)
 * and token to queryDayDetail. The callback forwards the reply to the handler, which shows the
 * day's total and appends each record to detailList for the adapter. Tapping a record gathers its
 * logistic codes and opens ReceviDetailActivity with that record's id, pay state, cost and time.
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
import com.zalvenor.www.adapter.CollectDetailAdapter;
import com.zalvenor.www.bean.DetailBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CountDayActivity extends Activity implements  AdapterView.OnItemClickListener{
	private TextView costText;
	private Context context;
	private Dialog loadingDialog;
	private ListView listView;
	/**
	 * Overwritten from the intent in initViews, which runs before loadDetails, so the request uses
	 * the passed type.
	 */
	private String type = "0";
	private List<DetailBean> detailList = new ArrayList<>();
	private CollectDetailAdapter adapter;
	/**
	 * Built by CountMouthActivity as its year and the tapped month joined by a hyphen.
	 */
	private String day = "";
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed for any message, including forwarded non-reply result codes.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (msg.what==1) {
				// Unlike the summary screen, "res" here is a JSON object holding a "today" total
				// and a "data" array.
				JSONObject object = JSON.parseObject(msg.getData().getString("res"));
				costText.setText(object.getString("today"));
				JSONArray array = JSONArray.parseArray(object.getString("data"));
				// Records are appended without clearing; loadDetails runs only from onCreate, so
				// the list starts empty.
				for (int i = 0; i < array.size(); i++) {
					DetailBean bean = parseDetailBean(array.getJSONObject(i));
					detailList.add(bean);
				}
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Maps add_time to time, fee to cost, pay_type to pay state and date_time to send time, and
	 * keeps logistic_code as a JSON array.
	 */
	private DetailBean parseDetailBean(JSONObject jsonObject) {
		DetailBean bean = new DetailBean();
		bean.setTime(jsonObject.getString("add_time"));
		bean.setCost(jsonObject.getString("fee"));
		bean.setLogistic_code(jsonObject.getJSONArray("logistic_code"));
		bean.setPay_state(jsonObject.getString("pay_type"));
		bean.setSend_time(jsonObject.getString("date_time"));
		bean.setId(jsonObject.getString("id"));
		return bean;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the month layout, so the total and the list go into the same view ids as on the
		// month screen.
		setContentView(R.layout.count_mouth_activity);
		context = this;
		day = getIntent().getStringExtra("day");
		initViews();
		loadDetails();
	}

	private void loadDetails() {
		loadingDialog= ExpressApi.createLoadingDialog(context,"正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().queryDayDetail(username, token, day, type, new OkHttpDns.Callback() {
			
			@Override
			public void execute(int result, final String msg,List<Cookie> cookies) {
				// Same result and code handling as the other count screens: -1 carries a body, a
				// negative code shows info as a toast, 0 loads data and 2 sends message 2.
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
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView text = (TextView)findViewById(R.id.headtext);
		type = getIntent().getStringExtra("type");
		// Picks a title for each payment type code from "0" to "3"; any other code keeps the
		// layout's own header text.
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
		// A one-pixel divider between records.
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		adapter = new CollectDetailAdapter(context, detailList);
		listView.setAdapter(adapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each logistic code element is converted to a string. Two codes give a two-item list, and
		// an empty array gives an empty list that is still sent.
		List<String> billIdList = new ArrayList<>();
		if(detailList.get(position).getLogistic_code().size()>0){
			for (int i = 0; i < detailList.get(position)
					.getLogistic_code().size(); i++) {
				billIdList
						.add(detailList.get(position).getLogistic_code().get(i).toString());
			}
		}
		Intent intent = new Intent(context,ReceviDetailActivity.class);
		intent.putExtra("id", detailList.get(position).getId());
		// The cast selects the Serializable overload of putExtra; the list is an ArrayList, which
		// is serializable.
		intent.putExtra("orderlist", (Serializable)billIdList);
		intent.putExtra("state", detailList.get(position).getPay_state());
		intent.putExtra("total", detailList.get(position).getCost());
		intent.putExtra("time", detailList.get(position).getTime());
		startActivity(intent);
	}

}
