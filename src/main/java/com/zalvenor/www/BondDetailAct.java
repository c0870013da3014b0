/*
 * Shows the user's deposit records in a pull-to-refresh list. onCreate sets up the views and loads
 * once, and each pull calls loadBondList again. The request callback hands a successful result to
 * handler as a JSON array string, and handler rebuilds bondList from it with parseBond and
 * refreshes the adapter. Tapping a row opens DetailBondAct with that row's bean.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.FundDetailAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.BondBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.RequestHandler.Callback;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 保证金明细
 * */
public class BondDetailAct extends BaseAct implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout refreshLayout;
	private FundDetailAdapter bondAdapter; // 保证金adapter
	private List<BondBean> bondList = new ArrayList<BondBean>(); // 保证金list
	
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bond_detail_activity);
		// context is assigned before initViews because both the adapter and the request use it.
		context = this;
		username = PreferenceUtils.getString2("username", "");
		initViews();
		loadBondList();
	}
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.headtext)).setText("保证金明细");
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
		refreshLayout.setOnRefreshListener(this);

		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The adapter wraps bondList itself, so clearing and refilling that list and then calling
		// notifyDataSetChanged is enough to update the rows.
		bondAdapter = new FundDetailAdapter(context, bondList);
		listView.setAdapter(bondAdapter);
	}
	
	@Override
	public void onRefresh() { // 下拉刷新
		loadBondList();
	}

	// 获取保证金明细
	private void loadBondList() {
		// The username is encoded before sending, while the token is passed as stored.
		String token = PreferenceUtils.getString2("token", "");
		String encodedName = StringUtils.encode(username);
		ExpressApi.getInstance().listDeposits(encodedName, token, new Callback() {
			@Override
			public void execute(int status, String obj, List<Cookie> cookies) {
				if(status == -1){
					System.out.println(obj);
					JSONObject jsonObj = JSON.parseObject(obj); 
					int code = Integer.parseInt(jsonObj.getString("code"));
					final String info = jsonObj.getString("info");
					// A negative code stops the refresh spinner and shows info as a toast, both
					// posted to run on handler's thread.
					if(code<0){ // 错误
						handler.post(new Runnable(){
							public void run() {
								System.out.println(info);
								refreshLayout.setRefreshing(false);
								ToastUtils.show(context, info);
							}
						});
					}else{
						Message m = new Message();
						// Code 0 carries the record array as the info string. Code 2 sends what 2,
						// which handler treats only as a signal to stop refreshing. Other
						// non-negative codes send no message.
						if(code == 0){
							m.what = 0; // 成功
							Bundle b = new Bundle();
							b.putString("res", info);
							m.setData(b);
							handler.sendMessage(m);
						}else if(code == 2){
							m.what = 2;
							handler.sendMessage(m);
						}
					}
				}else{
					// Status -3 sends what 1 and then also what -3; handler does nothing for
					// either except stop refreshing.
					if(status == -3){
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
					handler.sendEmptyMessage(status);
				}
			}
		}, context);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every message ends the refresh indicator. Only what 0 replaces the list, clearing it
			// first so a repeated refresh does not duplicate rows.
			refreshLayout.setRefreshing(false);
			if(msg.what == 0){
				JSONArray array = JSON.parseArray(msg.getData().getString("res"));
				bondList.clear();
				for(int i=0; i<array.size(); i++){
					BondBean bean = parseBond(array.getJSONObject(i));
					bondList.add(bean);
				}
				bondAdapter.notifyDataSetChanged();
			}
		};
	};
	/**
	 * 解析json
	 */
	private BondBean parseBond(JSONObject object){
		// Copies six string fields by key; fastjson's getString returns null for an absent key,
		// leaving that field null.
		BondBean bean = new BondBean();
		bean.setAdd_time(object.getString("add_time"));
		bean.setBill_num(object.getString("bill_num"));
		bean.setFee(object.getString("fee"));
		bean.setFee_num(object.getString("fee_num"));
		bean.setNote(object.getString("note"));
		bean.setTitle(object.getString("title"));
		return bean;
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes bondList directly because the adapter shows that same list; the bean is
		// passed whole as the "data" extra.
		Intent intent = new Intent(context, DetailBondAct.class);
		intent.putExtra("data", bondList.get(position));
		startActivity(intent);
	}
}
