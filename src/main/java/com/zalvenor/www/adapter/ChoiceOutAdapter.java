/*
 * Shows the checked history orders (Mobilelist) in the batch module. Each row has an avatar loaded
 * through ImageLoaderUtil, the mark name, the grid combined with the order id, the count and the
 * phone number. The caller supplies the ImageLoader, and it is passed through on every bind. Row
 * views are recycled through a holder stored in the view tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 批量模块中的勾选历史单
 */
public class ChoiceOutAdapter extends BaseAdapter {
	private List<Mobilelist> mobiles;
	private Context context;
	/**
	 * Supplied by the caller and used only for the avatar request made in getView.
	 */
	private ImageLoader imageLoader;

	public ChoiceOutAdapter(Context context, List<Mobilelist> mobiles,
			ImageLoader imageLoader) {
		this.mobiles = mobiles;
		this.context = context;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return mobiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mobiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoiceViewHolder holder = null;
		if (convertView == null) {
			holder = new ChoiceViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choice_out_item, null);
			holder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_company_icon);
			holder.markNameView = (TextView) convertView
					.findViewById(R.id.tv_markname);
			holder.gridNumView = (TextView) convertView
					.findViewById(R.id.tv_grid_num);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.phoneView = (TextView) convertView
					.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		} else {
			holder = (ChoiceViewHolder) convertView.getTag();
		}
		Mobilelist mobile = mobiles.get(position);

		// The image request is made again on every bind, so a recycled row's CircleImageView is
		// pointed at its current item's image. batch_icon_default is passed as the placeholder
		// resource.
		ImageLoaderUtil.displayImageWithPlaceholder(imageLoader,
				mobile.getMarkimage(), holder.avatarView,
				R.drawable.batch_icon_default);

		holder.markNameView.setText(mobile.getMarkname());
		// The grid and the order id are joined with no separator. For example, grid "A3" with
		// order "1234" is shown as "A31234".
		holder.gridNumView.setText(mobile.getGrid() + mobile.getOrderid());
		holder.numView.setText(mobile.getNum());
		holder.phoneView.setText(mobile.getMobile());

		return convertView;
	}

	class ChoiceViewHolder {
		private CircleImageView avatarView;
		private TextView markNameView;
		private TextView gridNumView;
		private TextView numView;
		private TextView phoneView;
	}
}
