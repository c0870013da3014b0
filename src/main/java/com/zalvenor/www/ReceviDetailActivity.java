/*
 * Shows the result of a recorded payment: its total, a payment-type label, the time, and a list of
 * order numbers linked to the payment id. Adding an order starts ScanOrderActivity for a result,
 * and a non-empty scanned number goes to submitOrderNum. Each row's delete icon calls
 * deleteOrderNum. Both network callbacks turn the server reply into messages for handler. Handler
 * changes orderNums and refreshes the adapter only on success, so the list on screen follows what
 * the server accepted.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class ReceviDetailActivity extends Activity implements OnClickListener {

	private Context context;
	/**
	 * Filled from the intent extras; payState picks the label text in initViews.
	 */
	private String total = "", time = "", payState = "";
	private LinearLayout addOrderLayout;

	/**
	 * Every message first dismisses the loading dialog. what 3 appends the number carried in num.
	 * what 4 removes the row at position, so that index must still match the list when the reply
	 * arrives.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loadingDialog != null)
				loadingDialog.dismiss();
			// what 3: order number added, what 4: order number deleted
			if (msg.what == 3) {
				ToastUtils.showToast(context, "添加成功");
				orderNums.add(msg.getData().getString("num"));
				orderAdapter.notifyDataSetChanged();
			} else if (msg.what == 4) {
				ToastUtils.showToast(context, "删除成功");
				int pos = msg.getData().getInt("position");
				orderNums.remove(pos);
				orderAdapter.notifyDataSetChanged();
			}
		}
	};
	private Dialog loadingDialog;
	private ListView orderListView;
	/**
	 * The adapter holds this same list reference, so changes made by handler show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> orderNums;
	private OrderNumAdapter orderAdapter;
	private ArrayList<OrderBean> orders=new ArrayList<OrderBean>();
	private String orderId="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recevi_result_activity);
		context = this;
		total = getIntent().getExtras().getString("total");
		time = getIntent().getExtras().getString("time");
		payState = getIntent().getExtras().getString("state");
		orderId = getIntent().getExtras().getString("id");
		// Comes from the launching intent; ReceivablesActivity passes an empty list.
		orderNums = getIntent().getStringArrayListExtra("orderlist");
		initViews();
	}

	private void initViews() {
		findViewById(R.id.headimg).setOnClickListener(this);
		TextView bodyTitle = (TextView) findViewById(R.id.headtext);
		bodyTitle.setText("详情");
		TextView totalTV = (TextView) findViewById(R.id.tv_pay_total);
		totalTV.setText("+ " + total);
		TextView stateTV = (TextView) findViewById(R.id.tv_pay_state);
		// Codes 1, 2, 3 and 5 map to WeChat, Alipay, cash and prepaid settlement; any other value
		// leaves the label as laid out.
		switch (payState) {
		case "1":
			stateTV.setText("微信支付");
			break;
		case "2":
			stateTV.setText("支付宝支付");
			break;
		case "3":
			stateTV.setText("现金支付");
			break;
		case "5":
			stateTV.setText("预支付结算");
			break;
		}
		TextView timeTV = (TextView) findViewById(R.id.tv_pay_time);
		timeTV.setText(time);
		addOrderLayout = (LinearLayout) findViewById(R.id.ll_add_order);
		addOrderLayout.setOnClickListener(this);
		orderListView = (ListView) findViewById(R.id.lv_order_num);
		orderAdapter = new OrderNumAdapter(this, orderNums);
		orderListView.setAdapter(orderAdapter);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimg:
			finish();
			break;
		case R.id.ll_add_order:
			Intent intent=new Intent();
			intent.setClass(context, ScanOrderActivity.class);
			intent.putExtra("tag", "0");
			intent.putExtra("type", 2);
			intent.putExtra("title", "扫描单号");
			// Request code 10 is matched in onActivityResult to route the scanned number to
			// addOrder.
			startActivityForResult(intent, 10);
			break;
		default:
			break;
		}
	}

	private class OrderNumAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this initial empty list with the activity's list.
		 */
		private ArrayList<String> orderNums = new ArrayList<String>();

		public OrderNumAdapter(ReceviDetailActivity activity, ArrayList<String> orderNums) {
			this.orderNums = orderNums;
		}

		@Override
		public int getCount() {
			return orderNums.size();
		}

		@Override
		public Object getItem(int position) {
			return orderNums.get(position);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused through the holder stored as the view tag, so each view's children
			// are looked up only once.
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.order_num_list_item, null);
				holder = new ViewHolder();
				holder.numText = (TextView) convertView
				.findViewById(R.id.tv_order_num);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_del_order);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.numText.setText(orderNums.get(position));
			// The listener is set on every bind, so a reused row deletes the number at its current
			// position. Example: with A, B, C shown, tapping row 1 calls deleteOrder("B", 1); on
			// success handler removes index 1, leaving A, C.
			holder.deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					deleteOrder(orderNums.get(position),position);
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView numText ;
			ImageView deleteButton;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan ends here, so data is read only for other result codes.
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {

		case 10:
			String results = data.getStringExtra("results");
			// An empty scan result asks the user to add again instead of sending a request.
			if (results.equals("")) {
				ToastUtils.showToast(context, "请重新添加");
				return;
			}
			addOrder(results);
			break;

		default:
			break;
		}
	}
	/**
	 * Posts the scanned number against the payment id. The number is final so the callback can put
	 * it in the success message for handler to append.
	 */
	private void addOrder(final String orderNum) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		loadingDialog.show();
		String orgNo = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		orgNo = StringUtils.encode(orgNo);
		ExpressApi.getInstance().submitOrderNum(orgNo, token, orderId,orderNum,  new HttpHelper.Callback() {
			
			@Override
			public void execute(int what, String response, List<Cookie> cookies) {
				// Values other than -1 are forwarded as message codes; handler only dismisses the
				// dialog for them.
				if (what != -1) {
					handler.sendEmptyMessage(what);
					return;
				}
				System.out.println(response);
				JSONObject jsonObject = JSON.parseObject(response);
				int result_code = Integer.parseInt(jsonObject
						.getString("code"));
				final String info = jsonObject.getString("info");
				// A negative code shows info as a toast and closes the dialog; the list is
				// unchanged.
				if (result_code < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							System.out.println(info);
							ToastUtils.showToast(context, info);
							if (loadingDialog != null)
								loadingDialog.dismiss();
						}
					});
				} else {
					Message msg = new Message();
					// Code 0 appends the number through what 3; code 2 sends what 2, which handler
					// treats only as the end of the wait.
					if (result_code == 0) {
						msg.what = 3;
						Bundle bundle = new Bundle();
						bundle.putString("res", info);
						bundle.putString("num", orderNum);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (result_code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		},context);
	}
	/**
	 * Same request flow as addOrder, but the success message carries the row position so handler
	 * can remove that index.
	 */
	private void deleteOrder(final String orderNum, final int position) {
		loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
		loadingDialog.show();
		String orgNo = PreferenceUtils.getString2("username", "");
		String token = PreferenceUtils.getString2("token", "");
		orgNo = StringUtils.encode(orgNo);
		ExpressApi.getInstance().deleteOrderNum(orgNo, token, orderId,orderNum,  new HttpHelper.Callback() {
			
			@Override
			public void execute(int what, String response, List<Cookie> cookies) {
				if (what != -1) {
					handler.sendEmptyMessage(what);
					return;
				}
				System.out.println(response);
				JSONObject jsonObject = JSON.parseObject(response);
				int result_code = Integer.parseInt(jsonObject
						.getString("code"));
				final String info = jsonObject.getString("info");
				if (result_code < 0) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							System.out.println(info);
							ToastUtils.showToast(context, info);
							if (loadingDialog != null)
								loadingDialog.dismiss();
						}
					});
				} else {
					Message msg = new Message();
					if (result_code == 0) {
						// The position is the index captured when the row was last bound in
						// getView.
						msg.what = 4;
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("num", orderNum);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else if (result_code == 2) {
						msg.what = 2;
						handler.sendMessage(msg);
					}
				}
			}
		},context);
	}
}
