/*
 * Lists Txt items with a title, state, optional reason and content, plus a bar of edit and delete
 * buttons shown only when the adapter is editable. All three buttons of every row share one
 * OnClickListener supplied by the caller. Each button's tag is set to the row position, so the
 * listener can find the clicked item through getTxt. TxtViewHolder looks up the row's views once
 * and sizes the button icons, and bind colours the state and fills the reason according to the
 * item's state value.
 */
package com.zalvenor.www.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Txt;

import java.util.ArrayList;
import java.util.List;

/**
 * TXT列表适配器
 */
public class TxtAdapter extends BaseAdapter {

	private View.OnClickListener clickListener;
	private List<Txt> items;
	private boolean editable;

	public Object getItem(int position) {
		return getTxt(position);
	}

	public TxtAdapter(List<Txt> items, View.OnClickListener clickListener, boolean editable) {
		super();
		this.items = items;
		// A null list is replaced by an empty one, so getCount and getTxt never see null.
		if (items == null)
			this.items = new ArrayList<Txt>();
		this.clickListener = clickListener;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public Txt getTxt(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TxtViewHolder holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_txt, null);
			holder = new TxtViewHolder(convertView);
			// Listeners are attached only when a row is created; the shared listener tells rows
			// apart by the button tags set below.
			holder.editNameButton.setOnClickListener(clickListener);
			holder.deleteButton.setOnClickListener(clickListener);
			holder.editContentButton.setOnClickListener(clickListener);
		} else {
			holder = (TxtViewHolder) convertView.getTag();
		}
		// Bar visibility follows the editable flag fixed at construction and is applied on each
		// bind.
		if (editable)
			holder.bottomLayout.setVisibility(View.VISIBLE);
		else
			holder.bottomLayout.setVisibility(View.GONE);
		Txt txt = getTxt(position);
		holder.bind(txt);
		// Tags are refreshed with the current position on each bind, e.g. getTag() on row 2's
		// delete button returns Integer 2.
		holder.editNameButton.setTag(position);
		holder.editContentButton.setTag(position);
		holder.deleteButton.setTag(position);
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class TxtViewHolder {
		private View itemView;
		private TextView nameView;
		private TextView stateView;
		private TextView reasonView;
		private LinearLayout bottomLayout;
		protected Button editNameButton;
		protected Button deleteButton;
		protected Button editContentButton;
		private TextView contentView;
		private Txt txt;
		private ImageView stateIcon;

		public TxtViewHolder(View view) {
			this.itemView = view;
			nameView = (TextView) itemView.findViewById(R.id.name);
			stateView = (TextView) itemView.findViewById(R.id.state);
			reasonView = (TextView) itemView.findViewById(R.id.reason);
			bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
			stateIcon = (ImageView) itemView.findViewById(R.id.state_indicator);
			contentView = (TextView) itemView.findViewById(R.id.txt_content);
			editNameButton = (Button) itemView.findViewById(R.id.editname);
			editContentButton = (Button) itemView.findViewById(R.id.edit_content);
			deleteButton = (Button) itemView.findViewById(R.id.delete);
			Drawable editDrawable = view.getResources().getDrawable(R.drawable.icon_edit);
			// setCompoundDrawables draws nothing useful without bounds, so each icon is given a 36
			// by 36 pixel box first.
			editDrawable.setBounds(0, 0, 36, 36);
			editContentButton.setCompoundDrawables(editDrawable, null, null, null);
			Drawable doneDrawable = view.getResources().getDrawable(R.drawable.icon_del);
			doneDrawable.setBounds(0, 0, 36, 36);
			deleteButton.setCompoundDrawables(doneDrawable, null, null, null);
		}

		public void bind(Txt txt) {
			this.txt = txt;
			nameView.setText(txt.getTitle());
			int stateValue = txt.getStateValue();
			// State 0 shows an orange state and a fixed wait message in the reason line. State 1
			// hides the reason and colours the state blue, and state 3 shows the item's own reason
			// in red. For any other value, colours and reason visibility are left as they were.
			if (stateValue == 0) {
				stateView.setTextColor(Color.parseColor("#FF7F00"));
				reasonView.setTextColor(Color.parseColor("#FF7F00"));
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText("请稍后刷新页面查看结果，急用请致电13000000000");
			} else if (stateValue == 1) {
				reasonView.setVisibility(View.GONE);
				stateView.setTextColor(0xff56c1f7);
			} else if (stateValue == 3) {
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText(txt.getReason());
				stateView.setTextColor(0xffff0033);
			}
			// State text and content are set whatever the state value is.
			stateView.setText(txt.getState());
			contentView.setText(txt.getContents());
		}
	}

}
