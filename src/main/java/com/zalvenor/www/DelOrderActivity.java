/*
 * Shows the list of deleted orders fetched from the server. onCreate binds the views and an
 * adapter over the shared orderList, then loadOrders shows a loading dialog and calls recycleBill
 * with the encoded username and the token from preferences. The callback turns a negative code
 * into a toast posted through the handler, and code 0 into a message whose info string the handler
 * parses into OrderBean rows via parseOrder. initViews must run before loadOrders because the
 * handler uses listView, emptyText and adapter.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.zalvenor.www.adapter.OrderAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class DelOrderActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private TextView emptyText;
	private Context context;
	/**
	 * The adapter keeps this same list, so results are swapped in place with clear/addAll rather
	 * than by assigning a new list.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	private OrderAdapter adapter;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.del_order_activity);
		context = this;
		initViews();
		loadOrders();
	}

	/**
	 * The dialog created here is dismissed either by the posted Runnable (negative codes) or at
	 * the top of handleMessage (any sent message).
	 */
	private void loadOrders() {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
		loadingDialog.show();
		final String username = PreferenceUtils.getString("username", "");
		final String token = PreferenceUtils.getString("token", "");

		ExpressApi.getInstance().recycleBill(StringUtils.encode(username),
				token, new HttpUtil.Callback() {

					@Override
					public void execute(int code_id, String result,
							List<Cookie> cookieLists) {
						// -1 marks a normal response; any other code_id is forwarded as an empty
						// message, which handleMessage only uses to dismiss the dialog.
						if (code_id == -1) {
							System.out.println("delorder:" + result);
							// 正常请求
							JSONObject json = JSON.parseObject(result);
							// The code comes back as a string; a non-numeric value makes parseInt
							// throw NumberFormatException inside this callback.
							final int return_code = Integer.parseInt(json
									.getString("code"));
							final String return_info = json.getString("info");
							if (return_code < 0) {
								// 操作失败
								handler.post(new Runnable() {
									public void run() {
										System.out.println(return_info);
										ToastUtils.showToast(context,
												return_info);
										if (loadingDialog != null) {
											loadingDialog.dismiss();
										}
									}
								});

							} else {

								Message msg = new Message();
								// Only codes 0 and 2 send a message; code 2 (what 2) reaches the
								// handler, which just dismisses the dialog for it.
								if (return_code == 0) {
									// 操作成功
									msg.what = 1;
									Bundle b = new Bundle();
									b.putString("res", return_info);
									msg.setData(b);
									handler.sendMessage(msg);
								} else if (return_code == 2) {
									msg.what = 2;
									handler.sendMessage(msg);
								}
							}
						} else {
							handler.sendEmptyMessage(code_id);
						}
					}
				}, context);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views; every message first dismisses the dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}

			if (msg.what == 1) {
				String res = msg.getData().getString("res");
				List<OrderBean> dataList = new ArrayList<OrderBean>();
				// info must be a JSON array string; e.g. an array of three objects yields three
				// beans and shows the list, while "[]" hides the list and shows emptyText.
				JSONArray orderArray = JSONArray.parseArray(res);
				for (int i = 0; i < orderArray.size(); i++) {
					OrderBean o = parseOrder(orderArray.getJSONObject(i));
					dataList.add(o);
				}
				orderList.clear();
				orderList.addAll(dataList);
				// Setting the same adapter again makes the ListView redraw from the refilled
				// orderList.
				listView.setAdapter(adapter);
				if (dataList.size() > 0) {
					emptyText.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DelOrderActivity.this.finish();

					}
				});
		TextView headtitle = (TextView) findViewById(R.id.headtext);
		headtitle.setText("已删除订单列表");
		listView = (ListView) findViewById(R.id.lv_del_list);

		emptyText = (TextView) findViewById(R.id.tv_empty);
		listView.setOnItemClickListener(this);
		// Built over orderList, so whatever the handler later copies into that list is what this
		// adapter shows.
		adapter = new OrderAdapter(context, orderList, null, true, true,
				"0");
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
	
	
	/**
	 * Copies each field by key as a string; a key absent from the object leaves that field null,
	 * since fastjson's getString returns null.
	 */
	private OrderBean parseOrder(JSONObject o) {
		OrderBean order = new OrderBean();
		order.setId(o.getString("id"));
		order.setUser_id(o.getString("user_id"));
		order.setUser_name(o.getString("user_name"));
		order.setShipper_code(o.getString("shipper_code"));
		order.setOrder_code(o.getString("order_code"));
		order.setLogistic_code(o.getString("logistic_code"));
		order.setShipper_name(o.getString("shipper_name"));
		order.setPay_type(o.getString("pay_type"));
		order.setExp_type(o.getString("exp_type"));
		order.setCost(o.getString("cost"));
		order.setRemark(o.getString("remark"));
		order.setGoods_name(o.getString("goods_name"));
		order.setSend_name(o.getString("send_name"));
		order.setSend_phone(o.getString("send_phone"));
		order.setSend_province(o.getString("send_province"));
		order.setSend_city(o.getString("send_city"));
		order.setSend_area(o.getString("send_area"));
		order.setSend_address(o.getString("send_address"));
		order.setReceive_name(o.getString("receive_name"));
		order.setReceive_phone(o.getString("receive_phone"));
		order.setReceive_province(o.getString("receive_province"));
		order.setReceive_city(o.getString("receive_city"));
		order.setReceive_area(o.getString("receive_area"));
		order.setReceive_address(o.getString("receive_address"));
		order.setTime(o.getString("time"));
		order.setPrint_type(o.getString("print_type"));
		order.setWaybill_type(o.getString("waybill_type"));
		order.setWaybill_error(o.getString("waybill_error"));
		order.setMark_destination(o.getString("mark_destination"));
		order.setPackage_code(o.getString("package_code"));
		order.setPackage_name(o.getString("package_name"));
		order.setSend_time(o.getString("send_time"));
		order.setType(o.getString("type"));
		order.setClient(o.getString("client"));
		order.setWeight(o.getString("weight"));
		order.setPay_state(o.getString("pay_state"));
		order.setSource(o.getString("source"));
		order.setSourcename(o.getString("sourcename"));
		order.setModeltype(o.getString("modeltype"));
		order.setState(o.getString("state"));
		
		return order;
	}
	
}
