/*
 * Lists account fee entries, each with a note section that expands when its header is tapped. One
 * field, selectedPosition, records the single expanded row. Each getView shows or hides the note
 * by comparing that field with the row's position. A tap updates the field and calls
 * notifyDataSetChanged, so every visible row is redrawn. Rows are recycled through a FeeHolder in
 * the view tag, and the header's own tag carries the current position for the click handler.
 */
package com.zalvenor.www.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.feelist;

import java.util.List;

/**
 * 账户资讯数据适配器
 */
public class FeeAdapter extends BaseAdapter {

	private List<feelist> feeList;
	private String sourceTag;
	/**
	 * At most one row is expanded at a time; -1 means all are collapsed.
	 */
	private int selectedPosition = -1;
	public FeeAdapter(List<feelist> feeList, String sourceTag) {
		this.feeList = feeList;
		this.sourceTag = sourceTag;
	}

	@Override
	public int getCount() {
		return feeList == null ? 0 : feeList.size();
	}

	@Override
	public Object getItem(int position) {
		return getFeeAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public feelist getFeeAt(int position) {
		return feeList == null ? null : feeList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FeeHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_feelist, null);
			holder = new FeeHolder(sourceTag,convertView);
			convertView.setTag(holder);
			// The position goes into the header's tag so the click handler reads the row this view
			// currently shows, even after the view is recycled for another position.
			holder.discussLayout.setTag(position);
			holder.bind(getFeeAt(position));
			if(selectedPosition == position){
				holder.noteLayout.setVisibility(View.VISIBLE);
			}else{
				holder.noteLayout.setVisibility(View.GONE);
			}
			holder.discussLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int Position = (Integer) v.getTag();
					// Tapping the expanded row collapses it, and tapping any other row expands
					// that one instead. For example, with row 2 open, tapping row 2 gives -1 and
					// tapping row 5 gives 5.
					if(Position == selectedPosition){
						selectedPosition = -1;
					}else{
						selectedPosition = Position;
					}
					notifyDataSetChanged();
				}
			});
		} else {
			holder = (FeeHolder) convertView.getTag();
			// The recycled branch repeats the fresh branch's steps: new position tag, rebind, note
			// visibility and listener.
			holder.discussLayout.setTag(position);
			holder.bind(getFeeAt(position));
			if(selectedPosition == position){
				holder.noteLayout.setVisibility(View.VISIBLE);
			}else{
				holder.noteLayout.setVisibility(View.GONE);
			}
			holder.discussLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int Position = (Integer) v.getTag();
					if(Position == selectedPosition){
						selectedPosition = -1;
					}else{
						selectedPosition = Position;
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	public static final class FeeHolder {

		private String sourceTag;
		TextView typeText; //类型
		TextView startTimeText; //开始时间
		TextView diyTimeText; //自定义时间
		TextView feeNumText; //操作金额
		TextView feeText; //计费金额
		TextView noteText; //计费明细
		LinearLayout noteLayout;
		RelativeLayout discussLayout;
		feelist feeItem;

		public FeeHolder(String sourceTag, View view) {
			this.sourceTag = sourceTag;
			this.typeText = (TextView) view.findViewById(R.id.typeres);
			this.startTimeText = (TextView) view.findViewById(R.id.stime);
			this.diyTimeText= (TextView) view.findViewById(R.id.diystime);
			this.feeNumText= (TextView) view.findViewById(R.id.fee_num);
			this.feeText = (TextView) view.findViewById(R.id.fee);
			this.noteText = (TextView) view.findViewById(R.id.tv_note);
			this.noteLayout = (LinearLayout) view.findViewById(R.id.ll_note);
			this.discussLayout = (RelativeLayout) view.findViewById(R.id.listitem_discuss);
		}
		

		public void bind(feelist feeList) {
			this.feeItem = feeList;
			fillViews();
		}

		private void fillViews() {
			typeText.setText(feeItem.getTyperes());
			startTimeText.setText(feeItem.getAdd_time());
			diyTimeText.setText(feeItem.getDiyAdd_time());
			feeNumText.setText(feeItem.getFee_num());
			feeText.setText(feeItem.getFee());
			noteText.setText(feeItem.getNote());
			// Any minus sign in the amount text colours it red, otherwise light blue; "-5.00"
			// shows red and "5.00" blue.
			if (feeItem.getFee_num().contains("-")) {
				feeNumText.setTextColor(Color.rgb(255, 0, 0));
			} else {
				feeNumText.setTextColor(Color.rgb(86, 193, 247));
			}
		}

	}
}
