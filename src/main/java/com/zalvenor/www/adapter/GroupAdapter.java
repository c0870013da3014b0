/*
 * Shows groups as rows with a header (checkbox, date, entry count) above a nested vertical
 * RecyclerView that lists the group's entries through a StatisticsAdapter. Check changes on a
 * group and on any of its entries go to one GroupCheckListener, as onItemChecked(isChecked,
 * groupPosition) and onChildChecked(isChecked, groupPosition, childPosition). The type given at
 * construction decides whether the count text is filled; for "sign" it is left as it was.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.GroupBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter {

	/**
	 * Handed on to each nested StatisticsAdapter built in bindHolder.
	 */
	private final ImageLoader imageLoader;

	public GroupAdapter(Context context, List<GroupBean> groups, ImageLoader imageLoader, String type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.groups = groups;
		this.type = type;
	}
	private Context context;
	private GroupCheckListener listener;
	private List<GroupBean> groups;
	private String type;


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		return createHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindHolder((GroupViewHolder) holder, position);
	}

	
	//-------------------------------------------------------------
	public static class GroupViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Layout manager, fixed size and divider are set once per created holder, so binding only
		 * has to swap in a new adapter.
		 */
		public GroupViewHolder(View itemView) {
			super(itemView);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_group);
			dateText = (TextView) itemView.findViewById(R.id.tv_date);
			countText = (TextView) itemView.findViewById(R.id.tv_count);
			recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_item);
			container = (LinearLayout) itemView.findViewById(R.id.ll_group_parent);
			layoutManager = new LinearLayoutManager(itemView.getContext());
			
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setHasFixedSize(true);
			//设置分隔线
			recyclerView.addItemDecoration(new ListDividerDecoration(itemView.getContext(), LinearLayoutManager.VERTICAL));
		}
		public StatisticsAdapter adapter;
		CheckBox checkBox;
		TextView dateText;
		TextView countText;
		RecyclerView recyclerView;
		LinearLayout container;
		private LinearLayoutManager layoutManager;
	}

	public GroupViewHolder createHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_item, parent, false);
		return new GroupViewHolder(view);
	}

	public void setOnItemCheckListener(GroupCheckListener listener) {

		this.listener = listener;
	}

	public void bindHolder(final GroupViewHolder holder, final int position) {

		// A new child adapter is built on every bind from the group's own list, replacing any
		// adapter the holder held before.
		holder.adapter = new StatisticsAdapter(context,groups.get(position).getList() , imageLoader);

		holder.recyclerView.setAdapter(holder.adapter);
		holder.dateText.setText(groups.get(position).getTime());
		// type must be non-null; for "sign" the count text keeps whatever the layout or an earlier
		// bind set.
		if(!type.equals("sign")) {
			holder.countText.setText("共 " + groups.get(position).getCount() + " 条");
		}
		holder.checkBox.setChecked(groups.get(position).isCheck());

		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {

						if (null != listener) {
							listener.onItemChecked(isChecked, position);
						}
					}
				});
		
		holder.container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// performClick toggles the checkbox and so fires its checked listener,
						// sending container taps through the same onItemChecked path.
						holder.checkBox.performClick();
					}
				});
		holder.adapter.setOnCheckedListener(new StatisticsAdapter.OnCheckedListener() {

					@Override
					public void onItemChecked(boolean isChecked, int position2) {

						if (null != listener) {
							// position is the group index captured by this bind, and position2 is
							// the entry index reported by the nested adapter.
							listener.onChildChecked(isChecked, position,
									position2);
						}
					}
				});
		holder.itemView.setTag(groups.get(position));
	}

	@Override
	public int getItemCount() {

		return groups.size();
	}

	/**
	 * Returning the position makes every row its own view type, so RecyclerView only recycles a
	 * holder for the same position; createHolder ignores the viewType it gets.
	 */
	@Override
	public int getItemViewType(int position) {

		return position;
	}

	public interface GroupCheckListener {

		void onItemChecked(boolean isChecked, int position);

		void onChildChecked(boolean isChecked, int position, int position2);
	}

}
