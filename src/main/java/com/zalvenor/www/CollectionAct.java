/*
 * Shows a parcel-collection dashboard, with four counters and a task list, reloaded from the
 * server every time the screen resumes. loadStatistics shows a loading dialog and requests the
 * index data. On code 0, its callback forwards the info JSON as message 0, and the handler parses
 * it into the counters and into the packages list shared with the adapter. The adapter also
 * receives the handler. Message 1, with a row position in arg1, opens EntryTaskAct for that task.
 * The header links open NewTaskAct and CollectionRecordAct.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.PackageAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.PackageBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CollectionAct extends BaseAct implements View.OnClickListener {
	
	private Context context;
	private LinearLayout emptyLayout;
	private ListView listView;
	
	private TextView entryText, recordText, totalText, getText, leaveText, monthText;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private PackageAdapter adapter;
	private List<PackageBean> packages = new ArrayList<PackageBean>();
	private Dialog loadingDialog;
	
	private PackageBean parsePackage(JSONObject obj){
		PackageBean subTask = new PackageBean();
		subTask.setTaskid(obj.getString("taskid"));
		subTask.setShipper_code(obj.getString("shipper_code"));
		subTask.setRealname(obj.getString("realname"));
		subTask.setNum(obj.getString("num"));
		subTask.setLeavenum(obj.getString("leavenum"));
		subTask.setAdd_time(obj.getString("add_time"));
		subTask.setShipper_name(obj.getString("shipper_name"));
		subTask.setImg(obj.getString("img"));
		return subTask;
	}
	
	/**
	 * Every message first dismisses the loading dialog if one exists, including message 1 and
	 * forwarded status values.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	if(loadingDialog!=null)
        		loadingDialog.dismiss();
        	JSONObject jsonObj;
        	JSONObject statisObj;
        	JSONArray array;
            switch (msg.what) {
            
	            case 1:
	            	Intent next = new Intent(CollectionAct.this,EntryTaskAct.class);
	        		// arg1 must be a valid index into packages. The "grid" and "orderid" extras
	        		// are passed empty.
	        		next.putExtra("total", packages.get(msg.arg1).getNum());
	        		next.putExtra("leave", packages.get(msg.arg1).getLeavenum());
	        		next.putExtra("taskid", packages.get(msg.arg1).getTaskid());
	        		next.putExtra("shippername", packages.get(msg.arg1).getShipper_name());
	        		next.putExtra("grid", "");
	        		next.putExtra("orderid", "");
	        		startActivity(next);
	        		break;
                case 0:
                	//获取数据成功
                	jsonObj = JSON.parseObject(msg.getData().getString("res"));
                	statisObj = jsonObj.getJSONObject("statis"); 
                	String totalStr = statisObj.getString("today_total");
                	String leaveStr = statisObj.getString("today_leave");
                	String getStr = statisObj.getString("today_get");
                	String monthStr = statisObj.getString("month");
                	totalText.setText(totalStr);
                	getText.setText(getStr);
                	leaveText.setText(leaveStr);
                	monthText.setText(monthStr);
                	
                	array = jsonObj.getJSONArray("task");
                	// Clearing first makes each resume replace the list instead of growing it.
                	packages.clear();
                	for (int j = 0; j < array.size(); j++) {
                		PackageBean pk = parsePackage(array.getJSONObject(j));
                		packages.add(pk);
					}
                	//没有数据，显示空view
                	if(packages.size()>0){
        				emptyLayout.setVisibility(View.GONE);
        				listView.setVisibility(View.VISIBLE);
        			}else{
        				emptyLayout.setVisibility(View.VISIBLE);
        				listView.setVisibility(View.GONE);
        			}
                	adapter.notifyDataSetChanged();
                	break;
            }
        }

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_activity);
		context = this;
		initViews();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes counts after returning from screens such as EntryTaskAct or
		// NewTaskAct. Each call creates a new dialog and replaces the loadingDialog reference.
		loadStatistics();
	}
	
	//获取代收款统计
	private void loadStatistics(){
		loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.encode(username);
		ExpressApi.getInstance().getCpointIndex(username, token, new OkHttpDns.Callback() {
			@Override
			public void execute(int i, final String res, List<Cookie> cookies) {
				// A status of -1 carries a body to parse; any other status is sent as an empty
				// message with that what value.
				if(i==-1){
					System.out.println(res);
					com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(res);
    				int code = Integer.parseInt(jsonObj.getString("code"));
        	    	final String info = jsonObj.getString("info");
        	    	if(code<0){
        	    		handler.post(new Runnable() {
        	    			
        	    			@Override
        	    			public void run() {
        	    				loadingDialog.dismiss();
        	    				System.out.println(info);
        	    				ToastUtils.showToast(context, info);
        	    			}
        	    		});
        	    		return;
        	    	}
    				Message msg = new Message();
                    // Code 0 forwards info under "res" as message 0, and code 2 sends message 2; a
                    // negative code instead shows info as a toast after dismissing the dialog.
                    if(code==0){
                		msg.what = 0;
                		Bundle data = new Bundle();
                		data.putString("res", info);
                		msg.setData(data);
                		handler.sendMessage(msg);
                    }else if(code==2){
                    	msg.what = 2;
                		handler.sendMessage(msg);
                    }
				}else{
					handler.sendEmptyMessage(i);
				}
			}
		}, this);
	}

	private void initViews(){
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)findViewById(R.id.headtext)).setText("包裹代收管理");
		entryText = (TextView) findViewById(R.id.tv_entry);
		recordText = (TextView) findViewById(R.id.tv_record);
		totalText = (TextView) findViewById(R.id.tv_collect_1);
		getText = (TextView) findViewById(R.id.tv_collect_2);
		leaveText = (TextView) findViewById(R.id.tv_collect_3);
		monthText = (TextView) findViewById(R.id.tv_collect_4);
		emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
		listView = (ListView) findViewById(R.id.listview);
		// Given the same packages list the handler refills, plus the handler itself.
		adapter = new PackageAdapter(context, packages, imageLoader, handler);
		listView.setAdapter(adapter);
		entryText.setOnClickListener(this);
		recordText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.headimg:
				finish();
				break;
			case R.id.tv_entry:
				ToastUtils.startActivity(context, NewTaskAct.class);
				break;
			case R.id.tv_record:
				ToastUtils.startActivity(context, CollectionRecordAct.class);
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the shared ImageLoader memory cache when this screen is destroyed.
		imageLoader.clearMemoryCache();
	}
}
