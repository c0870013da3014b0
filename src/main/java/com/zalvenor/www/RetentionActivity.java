/*
 * Shows a filtered list of parcels held at the station and lets the user act on them. A radio
 * group picks a status filter; the first create and every change reload the list from the server,
 * and the handler rebuilds the shared list the adapter shows. A long press offers copying the
 * parcel number or a confirmed pickup request, which reloads the list on success. A tap opens the
 * record's details, and the header button hands the whole list to a resend screen. Each request
 * shows a loading dialog that the handler dismisses.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.RetentionAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.RetentionBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class RetentionActivity extends BaseAct implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,RadioGroup.OnCheckedChangeListener {
	
	private RadioGroup filterGroup;
	private ListView listView;
	private LinearLayout emptyLayout;
	private RetentionAdapter adapter;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place, so the adapter
	 * keeps the same reference and needs only notifyDataSetChanged.
	 */
	private List<RetentionBean> retentionList = new ArrayList<RetentionBean>();
	/**
	 * Filter sent with each list request; "1" is what the first load in onCreate uses.
	 */
	private String statusType = "1";
	private Context context;
	private Button headButton;

	private ImageLoader imageLoader=com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	
	/**
	 * Replaced on each request, so the handler dismisses only the dialog from the latest call.
	 */
	private Dialog loadingDialog;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, including codes with no case such as 2.
			if(loadingDialog!=null) loadingDialog.dismiss();
			switch (msg.what) {
			case 0:			// 订单列表
				String res=msg.getData().getString("res");
				// On status 0 the server's info field is a JSON array string with one object per
				// parcel.
				JSONArray ja1=JSONArray.parseArray(res);
				retentionList.clear();
				for(int i=0;i<ja1.size();i++){
					JSONObject jo = ja1.getJSONObject(i);
					RetentionBean bean = parseBean(jo);
					retentionList.add(bean);
				}
				// Exactly one of the empty view and the list is visible, chosen from the rebuilt
				// list size.
				if(retentionList.size()>0){
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else{
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 3:			// 操作成功后刷新列表
				ToastUtils.show(mContext, "出库成功！");
				loadData();
				break;
			}
		}
	};
	
	/**
	 * Copies the record's string fields into a bean and sets ischeck to true for every bean.
	 */
	private RetentionBean parseBean(JSONObject jo){
		RetentionBean bean = new RetentionBean();
		bean.setUid(jo.getString("id")); // 记录ID
		bean.setGrid(jo.getString("grid"));
		bean.setOrderid(jo.getString("orderid"));
		bean.setMark(jo.getString("mark"));
		bean.setNum(jo.getString("num"));
				
		bean.setFakeisget(jo.getString("fakeisget"));
		bean.setAdd_time(jo.getString("add_time"));
		bean.setEnter(jo.getString("enter"));
		bean.setGetout(jo.getString("getout"));
		bean.setNote(jo.getString("note"));
		bean.setShipper_code(jo.getString("shipper_code"));
		bean.setShipper_name(jo.getString("shipper_name"));
		bean.setImg(jo.getString("img"));
		bean.setMobile(jo.getString("mobile"));
		bean.setLabel(jo.getString("label"));
		bean.setIscheck(true);
		return bean;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retention_activity);
		context = this;
		// Runs before loadData, which reads the stored username and token through PreferenceUtils'
		// static getters.
		PreferenceUtils.getInstance(this);
		initView();
		loadData();
	}
	
	private void loadData(){
		loadingDialog=ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		String username = PreferenceUtils.getString2("username", "");
		String usertoken = PreferenceUtils.getString2("token", "");
		String encodedUsername = StringUtils.encode(username);
		// Sends the current statusType; status 0 becomes message 0 carrying the array string, and
		// a negative status shows the server info and dismisses the dialog.
		ExpressApi.getInstance().setTimeout(encodedUsername, usertoken, statusType, 
				new HttpRequest.Callback() {
					@Override
					public void execute(int code, String body, List<Cookie> headers) {
						if (code == -1) {
							System.out.println(body);
							JSONObject jsb= JSON.parseObject(body);
							final int status = Integer.parseInt(jsb.getString("code"));
							final String info = jsb.getString("info");
							if (status < 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										System.out.println(info);
										ToastUtils.show(context, info);	
										if(loadingDialog!=null)loadingDialog.dismiss();
									}
								});
							} else {
								Message msg = new Message();
								if (status == 0) {
									msg.what = 0;
									Bundle data = new Bundle();
									data.putString("res", info);
									msg.setData(data);
									handler.sendMessage(msg);						
								} else if (status == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else {
							// Any code other than -1 is forwarded as the Message's what value.
							handler.sendEmptyMessage(code);
						}
					}
				}, this);
	}
	
	private void initView() {
		this.findViewById(R.id.headimg).setOnClickListener(this);
		TextView headTextView = (TextView) this.findViewById(R.id.headtext);
		headTextView.setText("滞留件查询");
		
		headButton = (Button) this.findViewById(R.id.headbutton);
		headButton.setText("重发通知");
		headButton.setVisibility(View.VISIBLE);
		headButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		filterGroup = (RadioGroup) findViewById(R.id.rg_retention);
		filterGroup.setOnCheckedChangeListener(this);
		
		emptyLayout=(LinearLayout)findViewById(R.id.ll_empty);
		
		// The adapter receives the same list instance that the handler refills.
		adapter=new RetentionAdapter(context, retentionList,imageLoader,false);
		listView.setAdapter(adapter);
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.clearMemoryCache();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:
			// The list goes to the resend screen as a Serializable extra, and only when it holds
			// at least one record.
			if (retentionList.size() > 0) {
				Intent intent = new Intent(this, RetentionReSendAct.class);
				intent.putExtra("list", (Serializable) retentionList);
				startActivity(intent);
			} else {
				ToastUtils.show(mContext, "暂无数据");
			}
			break;
		}
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The sixth button maps to "99"; an unmatched id keeps the previous filter, but the list
		// is reloaded either way.
		switch (checkedId) {
		case R.id.rb_retention_1:
			statusType = "1";
			break;
		case R.id.rb_retention_2:
			statusType = "2";
			break;
		case R.id.rb_retention_3:
			statusType = "3";
			break;
		case R.id.rb_retention_4:
			statusType = "4";
			break;
		case R.id.rb_retention_5:
			statusType = "5";
			break;
		case R.id.rb_retention_6:
			statusType = "99";
			break;
		}
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the record's uid, the "id" field from the server, as the detail screen's "id"
		// extra.
		Intent intent = new Intent(this, StatisticsDetailsAct.class);
		intent.putExtra("id", retentionList.get(position).getUid());
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Returns true, so the long press is consumed and no item click follows it.
		new ActionSheetDialog(mContext)
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(true)
		.addSheetItem("复制单号", ActionSheetDialog.SheetItemColor.Gray,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// Copies the parcel number, the "num" field, of the pressed row.
						final String code=retentionList.get(position).getNum();
						clip.setText(code);
						ToastUtils.show(mContext, "复制成功");
					}
				})
		.addSheetItem("取件出库", ActionSheetDialog.SheetItemColor.Gray,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// A confirmation popup; only its OK button dismisses it and starts the
						// pickup request.
						final View delView = LayoutInflater.from(mContext).inflate(
								R.layout.del_conf_window, null);
						TextView msgView = (TextView) delView.findViewById(R.id.tv_tip_title);
						msgView.setText("温馨提示");
						msgView = (TextView) delView.findViewById(R.id.tv_tip_msg);
						msgView.setText("确定要进行取件出库");
								delView.findViewById(R.id.bt_del_cancel)
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PopupUtils.dismiss(delView);
											}
										});
								delView.findViewById(R.id.bt_del_ok)
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												PopupUtils.dismiss(delView);
												// Reads the pressed row from retentionList when OK
												// is tapped, using the position captured at the long
												// press.
												pickUp("31",retentionList.get(position).getUid(),retentionList.get(position).getMobile());
											}
										});
								PopupUtils.show(RetentionActivity.this,delView);
					}
				}).show();
		return true;
	}


	/**
	 * Sends the stored encoded username and token with the status, record id and mobile. Status 0
	 * becomes message 3, which shows a toast and reloads with the current filter; a negative
	 * status shows the server info and dismisses the dialog.
	 */
	private void pickUp(String p_status, String p_recordId,String mobile){
		loadingDialog=ExpressApi.createLoadingDialog(mContext, "正在请求，请稍后...");
		loadingDialog.show();
		
		String username = PreferenceUtils.getString2("username", "");
		String usertoken = PreferenceUtils.getString2("token", "");
		String encodedUsername = StringUtils.encode(username);
		ExpressApi.getInstance().doAction(encodedUsername, usertoken, p_status,
							p_recordId, p_status, mobile, new HttpRequest.Callback() {
								@Override
								public void execute(int code, String body, List<Cookie> headers) {
									if (code == -1) {
										System.out.println(body);
										JSONObject jsb= JSON.parseObject(body);
										final int status = Integer.parseInt(jsb.getString("code"));
										final String info = jsb.getString("info");
										if (status < 0) {
											handler.post(new Runnable() {
												public void run() {
													System.out.println(info);
													ToastUtils.show(mContext, info);
													if(loadingDialog!=null)loadingDialog.dismiss();
												}
											});
										} else {
											Message msg = new Message();
											if (status == 0) {
												msg.what = 3;
												Bundle data = new Bundle();
												data.putString("res", info);
												msg.setData(data);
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
							}, mContext);
	}
}
