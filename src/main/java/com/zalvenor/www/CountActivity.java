/*
 * Lists payment summary rows fetched from the server, filtered by a state code chosen in a radio
 * group. loadCounts shows a loading dialog and sends the stored username (encoded) and token with
 * the state to queryCountList. Its callback turns the JSON reply into a Message for the handler,
 * which dismisses the dialog, flattens the year groups into countList and refreshes the adapter.
 * Changing the radio choice sets a new state and reloads, and tapping a row opens
 * CountMouthActivity for that row's year and month.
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
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.CountAdapter2;
import com.zalvenor.www.bean.CountAllBean;
import com.zalvenor.www.bean.CountBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CountActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,RadioGroup.OnCheckedChangeListener{
	private ListView listView;
	private Context context;
	private CountAdapter2 adapter;
	private RadioGroup stateGroup;
	/**
	 * Sent with every query and passed on as the "type" extra; stays "0" until the radio group
	 * selects another button.
	 */
	private String state = "0";
	private Dialog loadingDialog;
	/**
	 * The adapter is built on this same list instance, so the handler clears and refills it in
	 * place instead of replacing it.
	 */
	private List<CountBean> countList = new ArrayList<>();
	/**
	 * Maps the reply keys fee, month, sum and year onto one row; fee becomes the bean's cost.
	 */
	private CountBean parseCountBean(JSONObject jsonObject) {
		CountBean bean = new CountBean();
		bean.setCost(jsonObject.getString("fee"));
		bean.setMonth(jsonObject.getString("month"));
		bean.setSum(jsonObject.getString("sum"));
		bean.setYear(jsonObject.getString("year"));
		return bean;
	}
	private CountAllBean parseCountAllBean(JSONObject jsonObject){
		CountAllBean bean = new CountAllBean();
		bean.setYear(jsonObject.getString("year"));
		// The inner data array is kept raw and expanded into rows by the handler.
		bean.setData(jsonObject.getJSONArray("data"));
		return bean;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.count_activity);
		context = this;
		initViews();
		loadCounts();
	}
	private void loadCounts() {
		// A new dialog is created for each load, and the field always points at the latest one.
		loadingDialog= ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().queryCountList(username,token, state, new OkHttpDns.Callback() {
			
			@Override
			public void execute(int result, final String msg,List<Cookie> cookies) {
				// Only a result of -1 carries a server body; any other result is sent to the
				// handler as the message code, which dismisses the dialog.
				if (result == -1) {
					System.out.println(msg);
					JSONObject jsonObject = JSON.parseObject(msg);
					// A negative code shows info as a toast, 0 passes info on as the list, and 2
					// sends message 2. Codes of 1 or above 2 send nothing.
					int code = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if (code < 0) {
						// Toast and dismissal are posted through the handler so they run on the
						// thread that owns it.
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
							// When code is 0, info is itself a JSON array string, carried in the
							// Bundle under "res".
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
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Only message 1 rebuilds the list; message 2 and forwarded result codes just dismiss
			// the dialog.
			if (msg.what==1) {
				countList.clear();
				JSONArray array = JSONArray.parseArray(msg.getData().getString("res"));
				if (array.size() > 0) {
					List<CountBean> list = new ArrayList<CountBean>();
					for (int i = 0; i < array.size(); i++) {
						// Example: two year groups holding two and one entries give three rows, in
						// the order the server sent them.
						JSONArray array2 = parseCountAllBean(array.getJSONObject(i)).getData();
						for (int j = 0; j < array2.size(); j++) {
							list.add(parseCountBean(array2.getJSONObject(j)));
						}
					}
					countList.addAll(list);
				}else {
					ToastUtils.show(context, "暂无收款记录");
				}
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		listView = (ListView)findViewById(R.id.lv_count);
		stateGroup = (RadioGroup)findViewById(R.id.rg_state);
		stateGroup.setOnCheckedChangeListener(this);
		listView.setOnItemClickListener(this);
		adapter = new CountAdapter2(context, countList);
		listView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.headimg) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The buttons do not map to states in layout order: the second sends "3" and the third
		// sends "1". An unknown id keeps the previous state but still reloads.
		switch (checkedId) {
		case R.id.rb_state_1:
			state = "0";
			break;
		case R.id.rb_state_2:
			state = "3";
			break;
		case R.id.rb_state_3:
			state = "1";
			break;
		case R.id.rb_state_4:
			state = "2";
			break;
		default:
			break;
		}
		loadCounts();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes countList directly, since the list view has no header rows.
		Intent intent = new Intent(context,CountMouthActivity.class);
		intent.putExtra("type", state);
		intent.putExtra("year", countList.get(position).getYear());
		intent.putExtra("month", countList.get(position).getMonth());
		startActivity(intent);
	}

}
