/*
 * Shows the user's fund records as a paged, pull-to-refresh list, optionally filtered by a bill
 * type picked from an action sheet. loadPage sends the request with the stored username and token,
 * and its callback hands the result to the handler as a message that carries the requested page.
 * The handler parses the JSON array into beans and either replaces fundList (page 1) or appends to
 * it. The fields page, billType and fundList are shared by onRefresh, onLoadMore, the filter
 * listener and the handler; page is raised before a load-more request and lowered again by
 * onLoadFailed if that request fails.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.FundDetailAdapter2;
import com.zalvenor.www.bean.FundDetailBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class FundDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, PullListView.ListViewListener{

	private PullListView listView;
	private FundDetailAdapter2 adapter;
	private Context context;
	private Dialog progressDialog;
	/**
	 * Page number of the latest request; 1 means the list is rebuilt, and onLoadMore raises it
	 * before sending.
	 */
	private int page = 1;
	/**
	 * Filter sent with every request; empty until a sheet item is chosen, then kept across
	 * refreshes and load-more calls.
	 */
	private String billType = "";
	private List<FundDetailBean> fundList = new ArrayList<FundDetailBean>();//资金明细数据
	
	/**
	 * Every message dismisses the loading dialog, including failure codes and what 2; only what 1
	 * carries list data.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				String res = msg.getData().getString("res");
				// The page is taken from the message rather than the field, because a refresh or
				// load-more may have changed the field while this request was in flight.
				int loadPage = msg.getData().getInt("page");
				Log.e("列表数据-----", res);
				List<FundDetailBean> detailBeans = new ArrayList<FundDetailBean>();
				JSONArray array = JSONArray.parseArray(res);
				FundDetailBean bean;
				for (int i = 0; i < array.size(); i++) {
					bean = parseFundDetail(array.getJSONObject(i));
					detailBeans.add(bean);
				}
				if(loadPage == 1) {//初始化第一页数据
					fundList.clear();
					fundList.addAll(detailBeans);
					adapter = new FundDetailAdapter2(context, fundList);
					listView.setAdapter(adapter);
					listView.stopRefresh();
					listView.setLoading(true);
				} else{ //追加下一页数据
					fundList.addAll(detailBeans);
					adapter.notifyDataSetChanged();
					
					// An empty page marks the end of the list; a non-empty one re-enables further
					// loading.
					if(detailBeans.size() == 0){
						listView.setNoMoreData(true);
					}else{
						listView.setNoMoreData(false);
					}
					
					listView.setLoading(false);
				}

				break;
			default:
				break;
			}
		}
	};


	/**
	 * Undoes the page increment of a failed load-more. For example, if loading page 3 fails while
	 * page is still 3, page drops to 2 so the next load-more asks for 3 again; if a refresh has
	 * meanwhile reset page to 1, it is left alone.
	 */
	private void onLoadFailed(int failedPage) {
		if (failedPage == 1) {
			listView.stopRefresh();
		} else {
			if (page == failedPage) {
				page--;
			}
			listView.setLoading(false);
		}
	}

	/**
	 * Copies nine string fields; a key missing from the object gives null from fastjson's
	 * getString.
	 */
	private FundDetailBean parseFundDetail(JSONObject jsonObject) {
		FundDetailBean bean = new FundDetailBean();
		bean.setNote(jsonObject.getString("note"));
		bean.setAdd_fee(jsonObject.getString("add_fee"));
		bean.setAdd_time(jsonObject.getString("add_time"));
		bean.setBill_num(jsonObject.getString("bill_num"));
		bean.setCharge_fee(jsonObject.getString("charge_fee"));
		bean.setFee(jsonObject.getString("fee"));
		bean.setFee_num(jsonObject.getString("fee_num"));
		bean.setType(jsonObject.getString("type"));
		bean.setPay_type(jsonObject.getString("pay_type"));
		return bean;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fund_detail_activity);
		context = this;
		initViews();
		loadPage(page);
	}

	/**
	 * 网络请求加载页面列表
	 * @param page 页码
     */
	private void loadPage(final int page) {

		// A new dialog is created for each request and the field is overwritten, so later dismiss
		// calls reach only the newest one.
		progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		progressDialog.show();

		String username = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		username = StringUtils.formatUsername(username);
		OkHttpDns.Callback callback = new OkHttpDns.Callback() {
			@Override
			public void execute(int code, final String res, List<Cookie> cookies) {
				if(code == -1){//请求成功的
					System.out.println(res);
					JSONObject jsonObject = JSON.parseObject(res);
					// The body's "code" decides the path: below 0 shows info as an error, 0 means
					// info holds the JSON array of records, and 2 sends message 2.
					int mcode = Integer.parseInt(jsonObject.getString("code"));
					final String info = jsonObject.getString("info");
					if(mcode < 0){ // 错误信息
						// Posted to the handler so the toast, dismiss and rollback run on the
						// handler's thread, in that order.
						handler.post(new Runnable() {
							@Override
							public void run() {
								System.out.println(info);
								ToastUtils.showToast(context, info);
								if(progressDialog != null) {
									progressDialog.dismiss();
								}
								onLoadFailed(page);
							}
						});
					} else {
						Message message = new Message();
						if(mcode == 0){//资金明细列表
							message.what = 1;
							Bundle data = new Bundle();
							data.putString("res", info);
							data.putInt("page", page);
							message.setData(data);
							handler.sendMessage(message);

						}else if (mcode == 2){

							message.what = 2;
							handler.sendMessage(message);
						}
					}
				} else{
					// The non-success code is sent as the message's what, which only dismisses the
					// dialog; the rollback is then posted after it.
					handler.sendEmptyMessage(code);
					handler.post(new Runnable() {
						@Override
						public void run() {
							onLoadFailed(page);
						}
					});
				}

			}
		};
		ExpressApi.getInstance().queryFundList(username, token, page, billType, callback, this);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView)findViewById(R.id.headtext)).setText("资金明细");
		Button button = ((Button) findViewById(R.id.headbutton));
		button.setOnClickListener(this);
		button.setText("筛选");
		button.setVisibility(View.VISIBLE);


		listView = (PullListView) findViewById(R.id.lv_fund_list);
		listView.setOnItemClickListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setListViewListener(this);
		// Created here so adapter is never null before the first page arrives; page 1 results
		// replace it.
		adapter = new FundDetailAdapter2(context, fundList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.headbutton:

			// The order of the items below fixes the index that sheetItemClickListener receives,
			// starting at 1.
			ActionSheetDialog dialog = new ActionSheetDialog(context).builder()
					.setCancelable(true).setCanceledOnTouchOutside(true);
			dialog.addSheetItem("提现", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("收款", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("返现", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("预支付结算", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("客户取消退款", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("客户打赏", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("创收返佣", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.addSheetItem("保证金解冻", ActionSheetDialog.SheetItemColor.Gray,
					sheetItemClickListener);
			dialog.show();

			break;
		default:
			break;
		}
	}

	private ActionSheetDialog.OnSheetItemClickListener sheetItemClickListener = new ActionSheetDialog.OnSheetItemClickListener() {

		@Override
		public void onClick(int which) {
			// The index maps to the server's bill type code, e.g. the third item gives which 3 and
			// billType "3", while the fourth gives "5". An index outside 1 to 8 leaves billType
			// unchanged but still reloads page 1.
			if (which == 1) {
				billType = "2"; // 提现
			} else if (which == 2) {
				billType = "1"; // 收款
			} else if (which == 3) {
				billType = "3"; // 返现
			} else if (which == 4) {
				billType = "5"; // 预支付结算
			} else if (which == 5) {
				billType = "6"; // 客户取消退款
			} else if (which == 6) {
				billType = "7"; // 客户打赏
			} else if (which == 7) {
				billType = "8"; // 创收返佣
			} else if (which == 8) {
				billType = "9"; // 保证金解冻
			}
			// 刷新数据
			page = 1;
			loadPage(page);
		}

	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(context, DetailFundActivity.class);
		// The row position is one higher than the matching index in fundList, so position 1 opens
		// the first record.
		intent.putExtra("data", fundList.get(position-1));
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadPage(page);
	}

	@Override
	public void onLoadMore() {
		// Pre-increment: the field already holds the new page when the request is sent, which lets
		// onLoadFailed compare and roll it back.
		loadPage(++page);
	}
}
