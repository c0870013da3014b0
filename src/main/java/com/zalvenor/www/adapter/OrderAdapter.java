/*
 * Binds OrderBean rows into a list whose layout depends on a tab code. Tab "3" shows a one-hour
 * countdown measured from the order time and an accept toggle icon. Any other tab shows the print
 * state, a coloured source badge and a carrier badge. Selection is kept twice, in each bean's
 * check flag and in a static position-to-Boolean map that every constructor resets; selectAll,
 * deselectAll and checkbox taps update both. User actions are posted to the Handler as messages
 * carrying a what code and either the row position or the list size, and rows are grouped under a
 * date header shown where the send date changes.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.countdownview.CountdownView;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.OrderBean;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;

	private List<OrderBean> orders;

	private Handler handler;

	/**
	 * Static, so all OrderAdapter instances share one map; keys are row positions and values
	 * mirror each bean's check flag.
	 */
	private static HashMap<Integer, Boolean> checkedMap;

	/**
	 * When true, rows show checkboxes unless hideDetails is set, and phone taps are not forwarded;
	 * when false, checkboxes are hidden and phone taps post what=5.
	 */
	private boolean editable;

	/**
	 * When true, checkboxes, date headers and the source badge are all hidden.
	 */
	private boolean hideDetails;

	/**
	 * Compared with "3" in getView, so it must be non-null.
	 */
	private String tabState;

	private int printState = 1;

	public OrderAdapter(Context context, List<OrderBean> orders, Handler handler, boolean editable, boolean hideDetails,
			String tabState) {
		super();
		this.context = context;
		this.orders = orders;
		this.handler = handler;
		this.editable = editable;
		this.hideDetails = hideDetails;
		this.tabState = tabState;
		checkedMap = new HashMap<Integer, Boolean>();
		initCheckMap();

	}

	/**
	 * Puts false for each index from 0 to size-1, so an empty list leaves the map empty.
	 */
	private void initCheckMap() {
		for (int i = 0; i < orders.size(); i++) {
			checkedMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int arg0) {
		return orders.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Checks every bean and map entry, then redraws; editable is set inside the loop, so it only
	 * becomes true when the list holds at least one order.
	 */
	public void selectAll() {
		for (int i = 0; i < orders.size(); i++) {
			editable = true;
			orders.get(i).setCheck(true);
			checkedMap.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears both the bean flags and the map entries but leaves editable as it was.
	 */
	public void deselectAll() {
		for (int i = 0; i < orders.size(); i++) {
			orders.get(i).setCheck(false);
			checkedMap.put(i, false);
		}
		notifyDataSetChanged();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final OrderViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_item_layout, null);

			holder = new OrderViewHolder();

			holder.orderTimeView = (TextView) convertView.findViewById(R.id.tv_order_time);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_order_name);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_order_phone);
			holder.replyView = (TextView) convertView.findViewById(R.id.tv_prats_reply);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_check);
			holder.dataView = (TextView) convertView.findViewById(R.id.tv_data);
			holder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
			holder.sourceView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.loginView = (TextView) convertView.findViewById(R.id.tv_order_login);
			holder.dataLayout = (LinearLayout) convertView.findViewById(R.id.ll_data);
			holder.previewView = (ImageView) convertView.findViewById(R.id.iv_preview);

			holder.timeIcon = (ImageView) convertView.findViewById(R.id.iv_time_icon);
			holder.receiverView = (TextView) convertView.findViewById(R.id.tv_recive_name);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.tv_order_time_2);
			holder.countTimeView = (TextView) convertView.findViewById(R.id.tv_count_time);
			holder.countdownView = (CountdownView) convertView.findViewById(R.id.cv_countdownView);
			holder.ordersLayout = (LinearLayout) convertView.findViewById(R.id.ll_orders);
			holder.orderStateIcon = (ImageView) convertView.findViewById(R.id.iv_order_state);

			holder.cancelView = (TextView) convertView.findViewById(R.id.view_cacel);

			convertView.setTag(holder);
		} else {
			holder = (OrderViewHolder) convertView.getTag();
		}

		OrderBean ob = orders.get(position);
		// Removes every occurrence of four words from the shipper name, and any name containing
		// E邮宝 is reduced to exactly that, giving a short carrier label for the badges.
		String source = ob.getShipper_name().replaceAll("快递", "").replaceAll("速运", "").replaceAll("物流", "")
				.replaceAll("包裹", "");
		if (source.contains("E邮宝")) {
			source = "E邮宝";
		}

		// Order time in epoch seconds, which restTime below compares with the current time.
		long createTime = DateUtils.parseDateTimeSeconds(ob.getTime());

		// seconds left until one hour after the order time
		long restTime = 60 * 60 + createTime - DateUtils.nowSeconds();

		// Hidden on every bind so that only state "-1" rows show it, even on recycled views.
		holder.cancelView.setVisibility(View.GONE);

		// Tab "3" layout: the countdown and accept icon are shown, and the print-state widgets are
		// hidden.
		if (tabState.equals("3")) {

			holder.ordersLayout.setVisibility(View.VISIBLE);
			holder.orderStateIcon.setVisibility(View.VISIBLE);
			holder.loginView.setVisibility(View.GONE);
			holder.orderTimeView.setVisibility(View.GONE);
			holder.previewView.setVisibility(View.GONE);
			holder.stateView.setVisibility(View.GONE);

			// For example, an order placed 1,200 s ago gives restTime 2,400, so the countdown
			// starts at 2,400,000 ms; at 3,600 s or more the warning icon and static text show at
			// once.
			if (restTime > 0) {
				holder.countdownView.setVisibility(View.VISIBLE);
				holder.countTimeView.setVisibility(View.GONE);
				holder.timeIcon.setBackgroundResource(R.drawable.icon_time);

				holder.countdownView.start(restTime * 1000);

				// When the countdown reaches zero, the row switches to the same warning look as an
				// expired order.
				holder.countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
					@Override
					public void onEnd(CountdownView cv) {
						holder.timeIcon.setBackgroundResource(R.drawable.icon_warning);
						cv.setVisibility(View.GONE);
						holder.countTimeView.setVisibility(View.VISIBLE);
					}
				});
			} else {
				holder.timeIcon.setBackgroundResource(R.drawable.icon_warning);
				holder.countdownView.setVisibility(View.GONE);
				holder.countTimeView.setVisibility(View.VISIBLE);
			}

			// is_accept "1" shows the off icon and disables it; any other value shows the enabled
			// on icon.
			if (ob.getIs_accept().equals("1")) {
				holder.orderStateIcon.setBackgroundResource(R.drawable.icon_order_off);
				holder.orderStateIcon.setEnabled(false);
			} else {
				holder.orderStateIcon.setEnabled(true);
				holder.orderStateIcon.setBackgroundResource(R.drawable.icon_order_on);
			}

			holder.sourceView.setText(source);

		} else {

			// Other tabs hide the tab "3" widgets and show the print-state and carrier widgets.
			holder.ordersLayout.setVisibility(View.GONE);
			holder.orderStateIcon.setVisibility(View.GONE);

			holder.loginView.setVisibility(View.VISIBLE);
			holder.orderTimeView.setVisibility(View.VISIBLE);
			holder.previewView.setVisibility(View.VISIBLE);
			holder.stateView.setVisibility(View.VISIBLE);

			holder.sourceView.setText(orders.get(position).getSource());

			// State "0" hides the preview; "1" shows it; "2" and "-1" colour the source badge by
			// source name.
			if (ob.getState().equals("0")) {
				holder.stateView.setText("未打印");
				holder.stateView.setTextColor(Color.parseColor("#FF0000"));
				holder.sourceView.setBackgroundResource(R.drawable.shape_radius_oval);
				holder.previewView.setVisibility(View.GONE);
				printState = 1;
			} else if (ob.getState().equals("1")) {
				holder.previewView.setVisibility(View.VISIBLE);
				holder.stateView.setText("已预打");
				holder.stateView.setTextColor(Color.parseColor("#56C1F7"));
				holder.sourceView.setBackgroundResource(R.drawable.shape_radius_oval);

			} else if (ob.getState().equals("2")) {
				holder.previewView.setVisibility(View.GONE);
				holder.stateView.setText("已打印");
				holder.stateView.setTextColor(Color.parseColor("#39b54a"));
				// A switch on a String throws on null, so getSource must be non-null here; sources
				// not listed leave the badge background unchanged.
				switch (ob.getSource()) {
				case "接单":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_1);
					break;
				case "客户":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_2);
					break;
				case "自建":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_3);
					break;
				case "商户":
				case "商城":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_4);
					break;
				default:
					break;
				}
				printState = 2;
			} else if (ob.getState().equals("-1")) {

				holder.cancelView.setVisibility(View.VISIBLE);
				holder.previewView.setVisibility(View.GONE);
				holder.stateView.setText("已作废");
				holder.stateView.setTextColor(Color.parseColor("#FF0000"));
				switch (ob.getSource()) {
				case "接单":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_1);
					break;
				case "客户":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_2);
					break;
				case "自建":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_3);
					break;
				case "商户":
				case "商城":
					holder.sourceView.setBackgroundResource(R.drawable.shape_radius_4);
					break;
				default:
					break;
				}
			}

			// The first carrier substring that matches picks the badge shape, and names that match
			// none get the main-colour shape.
			holder.loginView.setText(source);
			if (source.contains("中通")) {
				holder.loginView.setBackgroundResource(R.drawable.shape_zto);
			} else if (source.contains("圆通")) {
				holder.loginView.setBackgroundResource(R.drawable.shape_yto);
			} else if (source.contains("申通")) {
				holder.loginView.setBackgroundResource(R.drawable.shape_sto);
			} else if (source.contains("百世")) {
				holder.loginView.setBackgroundResource(R.drawable.shape_ht);
			} else if (source.contains("韵达")) {
				holder.loginView.setBackgroundResource(R.drawable.shape_yd);
			} else {
				holder.loginView.setBackgroundResource(R.drawable.shape_main_color);
			}
		}

		holder.receiverView.setText(ob.getReceive_name());
		holder.orderTimeView.setText(StringUtils.formatTime(ob.getTime()));
		holder.createTimeView.setText(StringUtils.formatTime(ob.getTime()));
		holder.nameView.setText(ob.getSend_name());
		holder.phoneView.setText(ob.getSend_phone());
		holder.replyView.setText(ob.getSend_address());

		// Phone taps are only forwarded when not editable; the listener is cleared here so a
		// recycled row does not keep the old one.
		if (editable) {
			holder.phoneView.setOnClickListener(null);
			if (hideDetails) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(orders.get(position).isCheck());
			}
		} else {
			holder.checkBox.setChecked(false);
			holder.checkBox.setVisibility(View.GONE);

			holder.phoneView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.what = 5;
					handler.sendMessage(msg);
				}
			});
		}
		// The final checked state always comes from the bean's flag, overriding whatever the
		// branch above set.
		if (orders.get(position).isCheck()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		// Each tap flips both the bean flag and the map entry for this position, then tells the
		// Handler the selection changed.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unboxing needs an entry for this position, which initCheckMap, selectAll or
				// deselectAll put there.
				if (checkedMap.get(position)) {
					orders.get(position).setCheck(false);
					checkedMap.put(position, false);
					setCheckMap(checkedMap);
				} else {
					orders.get(position).setCheck(true);
					checkedMap.put(position, true);
					setCheckMap(checkedMap);
				}

				// arg1 carries the list size, not the row position, with what=9.
				Message msg = handler.obtainMessage();
				msg.arg1 = orders.size();
				msg.what = 9;
				handler.sendMessage(msg);

			}
		});

		// Posts what=7 with the row position, so the Handler can act on that order's accept state.
		holder.orderStateIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.arg1 = position;
				msg.what = 7;
				handler.sendMessage(msg);
			}
		});

		if (hideDetails) {
			holder.dataLayout.setVisibility(View.GONE);
			holder.sourceView.setVisibility(View.GONE);
		} else {
			holder.dataLayout.setVisibility(View.VISIBLE);
			// the date header is shown only on the first order of each send date
			if (position == 0) {
				holder.dataLayout.setVisibility(View.VISIBLE);
			} else {
				// For send dates A, A, B, headers show at positions 0 and 2 only, so orders
				// sharing a date sit under one header.
				if (orders.get(position).getSend_time().equals(orders.get(position - 1).getSend_time())) {
					holder.dataLayout.setVisibility(View.GONE);
				} else {
					holder.dataLayout.setVisibility(View.VISIBLE);
				}
			}

		}

		// Date and count text are set on every row, even where the header is hidden, so a row
		// shows the right values once its header becomes visible.
		holder.dataView.setText(orders.get(position).getSend_time());
		holder.totalView.setText("共" + orders.get(position).getCount() + "单");

		return convertView;
	}

	/**
	 * Replaces the static map for every instance; the checkbox handler passes the same map back
	 * in.
	 */
	public static void setCheckMap(HashMap<Integer, Boolean> checkMap) {
		OrderAdapter.checkedMap = checkMap;
	}

	/**
	 * Caches every child view of one order row, stored in the row's tag so recycling skips
	 * findViewById.
	 */
	static class OrderViewHolder {

		TextView orderTimeView;
		TextView createTimeView;
		TextView stateView;

		TextView nameView;
		TextView phoneView;
		TextView replyView;
		TextView dataView;
		TextView totalView;
		TextView sourceView;
		TextView loginView;
		TextView receiverView;
		TextView countTimeView;
		ImageView orderStateIcon;

		LinearLayout dataLayout;
		LinearLayout ordersLayout;

		CheckBox checkBox;

		ImageView previewView;
		ImageView timeIcon;

		CountdownView countdownView;

		TextView cancelView;

	}
}
