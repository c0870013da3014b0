/*
 * Binds a contact list that shows names and mobiles, with a checkbox while
 * SaleMessageActivity.editMode is true. Selection works as in ManagerContactAdapter: the flag is
 * kept both in each ContactBean and in a static position map. This class has its own map, however,
 * and no letter headers or handler messages. Row taps go to a
 * ManagerContactAdapter.ManagerItemClickListener, because that is the type the constructor takes,
 * not SaleItemClickListener.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.SaleMessageActivity;
import com.zalvenor.www.custom.phonelist.ContactBean;

import java.util.HashMap;
import java.util.List;

public class SaleContactAdapter extends BaseAdapter {
	private Context context;

	private List<ContactBean> contacts;

	// 保存唯一标识的键值对，用于保存条目选择的状态
	private static HashMap<Integer, Boolean> checkedStates;

	// 设置item的宽度
	private int itemWidth = 0;

	// ListView item监听
	private ManagerContactAdapter.ManagerItemClickListener itemClickListener = null;

	public interface SaleItemClickListener {
		public void onItemClick(View v, int position);
	}

	public SaleContactAdapter(Context context, List<ContactBean> contacts,
                              int width, ManagerContactAdapter.ManagerItemClickListener itemClickListener2) {
		this.context = context;
		this.contacts = contacts;
		this.itemWidth = width;
		this.itemClickListener = itemClickListener2;
		// Static, so every instance shares one map and each construction replaces it. Positions 0
		// to size - 1 start unchecked.
		checkedStates = new HashMap<Integer, Boolean>();
		initStates();
	}

	/**
	 * Entries exist only for positions present at construction. The checkbox code unboxes its
	 * row's entry, so every shown position needs one.
	 */
	private void initStates() {
		for (int i = 0; i < contacts.size(); i++) {
			checkedStates.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		// Sets every bean and map entry, then rebinds once so the visible checkboxes match.
		for (int i = 0; i < contacts.size(); i++) {
			contacts.get(i).setState(true);
			checkedStates.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 取消全选
	 */
	public void deselectAll() {
		Boolean flag = false;
		for (int i = 0; i < contacts.size(); i++) {
			contacts.get(i).setState(flag);
			checkedStates.put(i, flag);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SaleViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new SaleViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.sale_contact_list_item, null);
			/** 左右区域 */
			viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.item_left);
			viewHolder.rightLayout = (LinearLayout) view.findViewById(R.id.item_right);
			/** 姓名拨打 */
			viewHolder.nameView = (TextView) view.findViewById(R.id.tv_contact_list_name);
			viewHolder.mobileView = (TextView) view.findViewById(R.id.tv_contact_list_num);
			/** 复选框 */
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_sale_check);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SaleViewHolder) view.getTag();
		}

		ContactBean mContent = contacts.get(position);
		/** 姓名拨打 */
		viewHolder.mobileView.setText(contacts.get(position).getMobile());
		viewHolder.nameView.setText(contacts.get(position).getName());

		// 参数设置
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The left part fills the row; the right part takes the width passed to the constructor
		// and carries the item click.
		viewHolder.leftLayout.setLayoutParams(param1);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(itemWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.rightLayout.setLayoutParams(param2);

		// 条目点击
		viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(v, position);
				}
			}
		});

		// checkBox点击
		viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the stored flag and the bean's state together. The CheckBox toggles its
				// own tick on click, so no rebind happens.
				if (checkedStates.get(position)) {
					contacts.get(position).setState(false);
					checkedStates.put(position, false);
					setCheckedStates(checkedStates);
				} else {
					contacts.get(position).setState(true);
					checkedStates.put(position, true);
					setCheckedStates(checkedStates);
				}
			}
		});
		// Outside edit mode the box is also unchecked, so a recycled view shows no leftover tick.
		if (SaleMessageActivity.editMode) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(checkedStates.get(position));
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.checkBox.setChecked(false);
		}
		return view;
	}

	static class SaleViewHolder {
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		/** 姓名&拨打 */
		TextView nameView;
		TextView mobileView;
		/** 复选框 */
		CheckBox checkBox;
	}

	/**
	 * Replaces the shared static map; the listener above passes the same map back in.
	 */
	public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		SaleContactAdapter.checkedStates = checkedStates;
	}

}
