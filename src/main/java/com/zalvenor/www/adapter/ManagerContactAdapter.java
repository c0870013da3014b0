/*
 * Binds a contact list grouped by sort letter. Each row shows name and mobile, the first row of
 * each group shows a letter header, and a checkbox appears while UserMangerActivity.editMode is 1.
 * Checked state is kept twice, in each ContactBean's state and in a static map from position to
 * flag, and each change made here updates both. A row starts a group when getPositionForSection of
 * its own section returns its position. Row taps go to the ManagerItemClickListener; message, call
 * and "#"-group taps are posted to the handler with what 3, 4 and 11.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.UserMangerActivity;
import com.zalvenor.www.custom.phonelist.ContactBean;

import java.util.HashMap;
import java.util.List;

public class ManagerContactAdapter extends BaseAdapter implements
		SectionIndexer {
	private Context context;

	private List<ContactBean> contacts;

	private Handler handler;

	// 保存唯一标识的键值对，用于保存条目选择的状态
	private static HashMap<Integer, Boolean> checkedStates;

	// 设置item的宽度
	private int itemWidth = 0;

	// ListView item监听
	private ManagerItemClickListener itemClickListener = null;
	
	public interface ManagerItemClickListener {
		public void onItemClick(View v, int position);
	}

	public ManagerContactAdapter(Context context, List<ContactBean> contacts,
			Handler handler, int width,
			ManagerItemClickListener itemClickListener) {
		this.context = context;
		this.contacts = contacts;
		this.handler = handler;
		this.itemWidth = width;
		this.itemClickListener = itemClickListener;
		// The map is static, so one map is shared by every instance, and each new adapter replaces
		// it with a fresh one.
		checkedStates = new HashMap<Integer, Boolean>();
		initStates();
	}

	/**
	 * Entries are made only for positions that exist at construction. The checkbox code unboxes
	 * the entry for its row, so every shown position needs one here.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ManagerViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new ManagerViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.manger_info_item,
					null);
			viewHolder.leftLayout = (LinearLayout) view
					.findViewById(R.id.item_left);
			viewHolder.rightLayout = (LinearLayout) view
					.findViewById(R.id.item_right);
			viewHolder.rightText = (TextView) view
					.findViewById(R.id.item_right_txt);

			/** 序号以及删除 */
			viewHolder.letterView = (TextView) view
					.findViewById(R.id.catalog);
			viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_check);
			/** 姓名拨打 */
			viewHolder.nameView = (TextView) view.findViewById(R.id.item_name);
			viewHolder.mobileView = (TextView) view
					.findViewById(R.id.item_mobile);
			/** 按钮：短信、电话 */
			viewHolder.sendButton = (ImageButton) view
					.findViewById(R.id.ib_item_send);
			viewHolder.callButton = (ImageView) view
					.findViewById(R.id.ib_item_call);
			viewHolder.delLayout = (LinearLayout) view
					.findViewById(R.id.ll_del);
			viewHolder.delView = (TextView) view
					.findViewById(R.id.tv_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ManagerViewHolder) view.getTag();
		}

		// With sort letters "A", "A", "B", row 1 has section 65 but the first row for 65 is row 0,
		// so its header is hidden. Row 2 has section 66 and is the first row for it, so its header
		// shows.
		int section = getSectionForPosition(position);
		ContactBean mContent = contacts.get(position);
		/** 序号、分类&删除 */
		if (position == getPositionForSection(section)) {
			viewHolder.delLayout.setVisibility(View.VISIBLE);
			viewHolder.letterView.setVisibility(View.VISIBLE);
			viewHolder.letterView.setText(mContent.getSortLetters());
			// Only the "#" group header shows the control that selects the whole group.
			if (mContent.getSortLetters().equals("#")) {
				viewHolder.delView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.delView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.delLayout.setVisibility(View.GONE);
			viewHolder.letterView.setVisibility(View.GONE);
		}
		/** 姓名拨打 */
		viewHolder.mobileView.setText(contacts.get(position).getMobile());
		viewHolder.nameView.setText(contacts.get(position).getName());

		// 参数设置
		LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The left part fills the row; the right part takes the width given to the constructor and
		// carries the row click.
		viewHolder.leftLayout.setLayoutParams(param1);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
				itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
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
				// Each click flips both the stored flag and the bean's state. The CheckBox shows
				// its new tick on its own, so no rebind is needed.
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
		// Outside edit mode the box is also unchecked, so a recycled view carries no tick into
		// another row.
		if (UserMangerActivity.editMode == 1) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(checkedStates.get(position));
		} else {
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.checkBox.setChecked(false);
		}

		/** 选中“#”分组下的全部联系人 */
		viewHolder.delView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks every "#" contact wherever it sits in the list, then rebinds once and
				// tells the handler with what 11.
				for (int i = 0; i < contacts.size(); i++) {
					if (contacts.get(i).getSortLetters().equals("#")) {
						contacts.get(i).setState(true);
						checkedStates.put(i, true);
						setCheckedStates(checkedStates);
					}
				}
				notifyDataSetChanged();

				Message message = handler.obtainMessage();
				message.what = 11;
				handler.sendMessage(message);
			}
		});

		/** 发送短信 */
		viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				// The row's position goes in arg1. what 3 marks the message button, and 4 below
				// marks the call button.
				message.arg1 = position;
				message.what = 3;
				handler.sendMessage(message);
			}
		});

		/** 拨打电话 */
		viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 4;
				handler.sendMessage(message);
			}
		});

		return view;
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
	public int getSectionForPosition(int position) {
		// Returns the raw code of the first sort letter, or -1 when the letter is empty. -1 never
		// equals a row position, so such rows get no header.
		if(contacts.get(position).getSortLetters().isEmpty()){
			return -1;
		}
		return contacts.get(position).getSortLetters()
				.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Skips contacts with empty sort letters, which belong to no section.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = contacts.get(i).getSortLetters();
			if(sortStr.isEmpty()){
				continue;
			}
			char firstChar = sortStr.toUpperCase().charAt(0);
			// The first matching index is returned, so a group's header sits on its first row; -1
			// means no row matched.
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	static class ManagerViewHolder {
		TextView rightText;

		LinearLayout leftLayout;
		LinearLayout rightLayout;

		CheckBox checkBox;

		/** 序号&删除 */
		TextView letterView;
		TextView delView;
		LinearLayout delLayout;

		/** 姓名&拨打 */
		TextView nameView;
		TextView mobileView;
		/** 短信&电话 */
		ImageButton sendButton;
		ImageView callButton;
	}

	@Override
	public Object[] getSections() {
		// No section objects are supplied.
		return null;
	}

	/**
	 * Replaces the shared static map; the calls above pass the same map back in.
	 */
	public static void setCheckedStates(HashMap<Integer, Boolean> checkedStates) {
		ManagerContactAdapter.checkedStates = checkedStates;
	}

}
