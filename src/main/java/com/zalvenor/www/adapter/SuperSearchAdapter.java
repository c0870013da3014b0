/*
 * Shows search results in a RecyclerView grouped by date, with a date header only on the first
 * item of each run of equal dates. Each item shows SMS, voice and upload status, pickup state and
 * an optional highlighted note. Taps on the state label go to the supplied Handler as a Message
 * whose arg1 is the position and whose what is 3 for picked items and 4 otherwise. Taps on the
 * whole item go to the optional ItemClickListener.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.SuperSearchBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SuperSearchAdapter extends RecyclerView.Adapter {

	private List<SuperSearchBean> items;
	public Context context;
	private ImageLoader imageLoader;
	/**
	 * Receives the messages posted when a row's state label is tapped.
	 */
	private Handler handler;

	public SuperSearchAdapter(Context context, List<SuperSearchBean> items, Handler handler, ImageLoader imageLoader) {
		this.context = context;
		this.items = items;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	/**
	 * Stays null until set; item taps are ignored while it is null.
	 */
	private ItemClickListener itemClickListener = null;

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// The view type is not used; every item uses the same layout.
		return createItemViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates SuperSearchViewHolder.
		bindItemView((SuperSearchViewHolder)holder, position);
	}

	public SuperSearchViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		// Inflates against the parent for layout params but does not attach, because RecyclerView
		// adds the view itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.super_search_item, parent, false);
		return new SuperSearchViewHolder(view, context);
	}

	public class SuperSearchViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout dateLayout;//日期栏，同一日期只在第一条显示
		public TextView date;//日期
		public TextView count;//表示当前日期存在多少量数据
		public CircleImageView shipperImage;//快递logo
		public TextView phone;//联系电话
		public TextView num;//快递单号
		public TextView grid;//编号
		public TextView time;//添加时间
		public TextView carrierText;//表示语音是否成功
		public TextView smsState;//短信状态
		public TextView uploadState;//上传状态
		public TextView stateText;//表示是否取件
		public TextView newPos;//显示网点 如果posdesc有内容的话
		public LinearLayout prantLayout;//实际的item布局
		public Context context;

		public SuperSearchViewHolder(View itemView, Context context) {
			super(itemView);
			this.context = context;
			dateLayout = itemView.findViewById(R.id.ll_date);
			date = itemView.findViewById(R.id.tv_date);
			count = itemView.findViewById(R.id.tv_count);
			shipperImage = itemView.findViewById(R.id.iv_shipper);
			phone = itemView.findViewById(R.id.tv_phone);
			num = itemView.findViewById(R.id.tv_num);
			grid = itemView.findViewById(R.id.tv_grid);
			time = itemView.findViewById(R.id.tv_time);
			carrierText = itemView.findViewById(R.id.tv_yunhu);
			smsState = itemView.findViewById(R.id.tv_sms);
			uploadState = itemView.findViewById(R.id.tv_upload);
			stateText = itemView.findViewById(R.id.tv_state);
			newPos = itemView.findViewById(R.id.tv_new_pos);
			prantLayout = itemView.findViewById(R.id.ll_prant);

		}
	}

	public void bindItemView(final SuperSearchViewHolder holder, final int position) {
		final SuperSearchBean bean = items.get(position);
		// The header shows when the date differs from the previous item, so dates A, A, B show
		// headers at positions 0 and 2. Equal dates that are not next to each other each get a
		// header.
		if (position == 0) {//第一个显示日期
			holder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			if (bean.getSdate().equals(items.get(position - 1).getSdate())) {
				holder.dateLayout.setVisibility(View.GONE);
			} else {
				holder.dateLayout.setVisibility(View.VISIBLE);
			}
		}
		holder.date.setText(bean.getSdate());
		// The count comes from the bean, not from counting items.
		holder.count.setText("共" + bean.getCount() + "条");
		holder.phone.setText(bean.getMobile());
		holder.grid.setText(bean.getGrid() + bean.getOrderid());
		holder.num.setText(bean.getNum());
		// For a value laid out as "yyyy-MM-dd HH:mm:ss", indices 10 to 16 give " HH:mm", leading
		// space included. A shorter string throws StringIndexOutOfBoundsException.
		holder.time.setText(bean.getAdd_time().substring(10, 16));
		ImageLoaderUtil.displayImage(imageLoader, bean.getShipper_img(), holder.shipperImage);

		// SMS, voice and upload follow one rule: "0" hides the label, "1" shows success, and any
		// other value shows failure in red.
		if (bean.getSmsstate().equals("0")) {
			holder.smsState.setVisibility(View.GONE);
		} else {
			holder.smsState.setVisibility(View.VISIBLE);
			if (bean.getSmsstate().equals("1")) {
				holder.smsState.setText("短信成功");
				holder.smsState.setTextColor(context.getResources().getColor(R.color.c_707070));
			} else {
				holder.smsState.setText("短信失败");
				holder.smsState.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		if (bean.getVoicestate().equals("0")) {
			holder.carrierText.setVisibility(View.GONE);
		} else {
			holder.carrierText.setVisibility(View.VISIBLE);
			if (bean.getVoicestate().equals("1")) {
				holder.carrierText.setText("语音成功");
				holder.carrierText.setTextColor(context.getResources().getColor(R.color.c_707070));
			} else {
				holder.carrierText.setText("语音失败");
				holder.carrierText.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		if (bean.getUpstate().equals("0")) {
			holder.uploadState.setVisibility(View.GONE);
		} else {
			holder.uploadState.setVisibility(View.VISIBLE);
			if (bean.getUpstate().equals("1")) {
				holder.uploadState.setText("上传成功");
				holder.uploadState.setTextColor(context.getResources().getColor(R.color.c_3EC5A2));
			} else {
				holder.uploadState.setText("上传失败");
				holder.uploadState.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		// Picked items show the "MM-dd" slice of get_time (indices 5 to 10) with a returned or
		// picked suffix on the grey background. An empty get_time leaves the text blank.
		if (bean.getIsget().equals("1")) {//已取件的显示退回状态
			if (!TextUtils.isEmpty(bean.getGet_time())) {
				if (bean.getIsback().equals("1")) {
					holder.stateText.setText(bean.getGet_time().substring(5, 10) + "已退转");
				} else {
					holder.stateText.setText(bean.getGet_time().substring(5, 10) + "取");
				}
			} else {
				holder.stateText.setText("");
			}
			holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.shape_7070_solid));
		} else {
			// For items not yet picked, the proxy-signed or not-picked label is set first. A
			// statenote containing "滞留" then overrides both text and background.
			if (bean.getFakeisget().equals("1")) {
				holder.stateText.setText("已代签");
				holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.shape_cheng_solid));
			} else {
				holder.stateText.setText("未取件");
				holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.shape_them_solid));
			}
			if(bean.getStatenote().contains("滞留")) {
				holder.stateText.setBackground(context.getResources().getDrawable(R.drawable.shape_cheng_solid));
				holder.stateText.setText(bean.getStatenote());
			}
		}
		holder.stateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a pooled Message already targeted at this handler.
				Message message = handler.obtainMessage();
				message.arg1 = position;
				if (bean.getIsget().equals("1")) {
					message.what = 3;
				} else {
					message.what = 4;
				}
				handler.sendMessage(message);
			}
		});
		if (!TextUtils.isEmpty(bean.getPosdesc())) {
			holder.newPos.setVisibility(View.VISIBLE);
			// Same markup rule as the pickup list: '#' opens a red font tag and '$' closes it.
			String value = bean.getPosdesc().replaceAll("#", "<font color=#FF0000>")
					.replaceAll("\\u0024", "</font>");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				holder.newPos.setText(Html.fromHtml(value, Html.FROM_HTML_MODE_COMPACT));
			} else {
				holder.newPos.setText(Html.fromHtml(value));
			}
		} else {
			holder.newPos.setVisibility(View.GONE);
		}
		// Gives the listener the tapped view plus the bean and position captured at bind time.
		holder.prantLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick2(v, bean, position);
				}
			}
		});
	}

	public interface ItemClickListener {
		void onItemClick2(View view, SuperSearchBean bean, int position);
	}

	/**
	 * Delegates to the base class, which returns NO_ID unless the adapter overrides it for stable
	 * ids.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}
}
