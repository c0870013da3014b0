/*
 * Binds a list of StatisticsBean records to rows of the inventory_item layout. getView reuses
 * recycled rows through an InventoryViewHolder kept as the view tag, then fills every field from
 * the bean at that position. It compares each row's date with the row above to decide whether a
 * date header is shown. The right-hand panel is sized from the lineWidth passed in, and it
 * forwards taps to the OnItemClickListener with the row position.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 留仓件数项目的adapter
 */
public class InventoryAdapter extends BaseAdapter{
	
	//声明上下文
	private Context context;
	//声明留仓list
    private List<StatisticsBean> statistics;
    //右侧布局的宽度
    private int lineWidth = 0;
    
    //设置item接口事件接口
    public interface OnItemClickListener{
        /**
         * Receives the tapped right-hand panel view and the position that row was bound to.
         */
        void onItemClick(View view, int position);
    }
    //声明item事件对象
    private OnItemClickListener itemClickListener = null;
    
    //声明图片加载类
    private ImageLoader imageLoader;
    //声明handler
	private Handler handler;
    
    
    /**
     * Stores the references as given; statistics must be non-null because getCount and getView
     * read it without a check, and lineWidth is the width in pixels applied to each row's right
     * panel.
     */
    public InventoryAdapter(Context context, List<StatisticsBean> statistics, int lineWidth, OnItemClickListener itemClickListener, ImageLoader imageLoader, Handler handler) {
		super();
		this.context = context;
		this.statistics = statistics;
		this.lineWidth = lineWidth;
		this.itemClickListener = itemClickListener;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return statistics.size();
	}

	@Override
	public Object getItem(int position) {
		return statistics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		//声明ViewHolder
		InventoryViewHolder viewHolder;
        
        // A null convertView means no recycled row is available, so the layout is inflated once
        // and its child views are looked up and cached in the holder; otherwise the cached holder
        // is read back from the tag.
        if (convertView == null) {
        	
    		viewHolder = new InventoryViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.inventory_item, null);
			
    		//获取组件
    		viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
    		viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
    		viewHolder.countView = (TextView) convertView.findViewById(R.id.tv_count);
    		viewHolder.shipperImage = (CircleImageView) convertView.findViewById(R.id.iv_shipper);
    		viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
    		viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
    		viewHolder.gridView = (TextView) convertView.findViewById(R.id.tv_grid);
    		viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
    		viewHolder.yunhuView = (TextView) convertView.findViewById(R.id.tv_yunhu);
    		viewHolder.smsView = (TextView) convertView.findViewById(R.id.tv_sms);
    		viewHolder.uploadView = (TextView) convertView.findViewById(R.id.tv_upload);
    		viewHolder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
    		viewHolder.itemLeft = (LinearLayout) convertView.findViewById(R.id.item_left);
    		viewHolder.itemRight = (LinearLayout) convertView.findViewById(R.id.item_right);
    		
			//将ViewHolder对象设置为convertView的一个标签
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (InventoryViewHolder)convertView.getTag();
		}
        
        //item左右布局设置
        LayoutParams itemLeftParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both panels get fresh layout params on every bind, and the right panel takes exactly
        // lineWidth, so a lineWidth of 0 collapses it.
        viewHolder.itemLeft.setLayoutParams(itemLeftParam);
        LayoutParams itemRightParam = new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT);
        viewHolder.itemRight.setLayoutParams(itemRightParam);
		
        // A new listener is set on every bind so a recycled row reports its current position
        // rather than the one it was created for; the null check lets the adapter run without a
        // listener.
        viewHolder.itemRight.setOnClickListener(new OnClickListener() {
            
			@Override
			public void onClick(View v) {
				if(itemClickListener != null){
					itemClickListener.onItemClick(v, position);
				}				
			}
		});
        
		//获取留仓所对应的投件bean
		StatisticsBean bean = statistics.get(position);
		
		//判断是不是同一天
		if(position == 0){
			viewHolder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			// The header shows on the first row and wherever sdate differs from the previous row,
			// so same-day rows share one header only when they are adjacent; getSdate must be
			// non-null for equals.
			StatisticsBean beanLast = statistics.get(position-1);
			String str1 = bean.getSdate();
			String str2 = beanLast.getSdate();
			
			if(str1.equals(str2)){
				viewHolder.dateLayout.setVisibility(View.GONE);
			} else {
				viewHolder.dateLayout.setVisibility(View.VISIBLE);
			}
		}
		
		//设置时间
		viewHolder.dateView.setText(bean.getSdate());
		//设置件数总件数
		viewHolder.countView.setText("共"+bean.getCount()+"条");
		//展示手机号或者单号
		if(TextUtils.isEmpty(bean.getMobile())){
			// Without a mobile number, the order number moves into the main phone slot and the
			// secondary slot shows a placeholder saying there is no phone number.
			viewHolder.phoneView.setText(bean.getNum());
			viewHolder.numView.setText("无手机号");
		}else{
			viewHolder.phoneView.setText(bean.getMobile());
			viewHolder.numView.setText(bean.getNum());
		}
		//展示区域号+订单号
		viewHolder.gridView.setText(bean.getGrid()+bean.getOrderid());
		//展示时间
		if(TextUtils.isEmpty(bean.getGet_time())){
			// Prefers get_time and falls back to add_time; on a value shaped like yyyy-MM-dd
			// HH:mm:ss, substring(10, 16) takes index 10 (the space) through 15, giving a leading
			// space then HH:mm, and a value shorter than 16 characters throws
			// StringIndexOutOfBoundsException.
			viewHolder.timeView.setText(bean.getAdd_time().substring(10, 16));
		}else{
			viewHolder.timeView.setText(bean.getGet_time().substring(10, 16));
		}
		//获取快递图片
		ImageLoaderUtil.displayImage(imageLoader, bean.getShipper_img(), viewHolder.shipperImage);
		//判断是否有这三个值并展示
		if(bean.getSmsstate().equals("0")){
			// State "0" hides the badge with INVISIBLE, which keeps its space so the neighbouring
			// badges do not shift; "1" shows success in grey and any other value shows failure in
			// red, and the voice and upload badges below follow the same three-way rule.
			viewHolder.smsView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.smsView.setVisibility(View.VISIBLE);
			if(bean.getSmsstate().equals("1")){
				viewHolder.smsView.setText("短信成功");
				viewHolder.smsView.setTextColor(context.getResources().getColor(R.color.c_707070));
			}else{
				viewHolder.smsView.setText("短信失败");
				viewHolder.smsView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		if(bean.getVoicestate().equals("0")){
			viewHolder.yunhuView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.yunhuView.setVisibility(View.VISIBLE);
			if(bean.getVoicestate().equals("1")){
				viewHolder.yunhuView.setText("语音成功");
				viewHolder.yunhuView.setTextColor(context.getResources().getColor(R.color.c_707070));
			}else{
				viewHolder.yunhuView.setText("语音失败");
				viewHolder.yunhuView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		if(bean.getUpstate().equals("0")){
			viewHolder.uploadView.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.uploadView.setVisibility(View.VISIBLE);
			if(bean.getUpstate().equals("1")){
				viewHolder.uploadView.setText("上传成功");
				viewHolder.uploadView.setTextColor(context.getResources().getColor(R.color.c_3EC5A2));
			}else{
				viewHolder.uploadView.setText("上传失败");
				viewHolder.uploadView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}
		//判断状态
		viewHolder.stateView.setText(bean.getStatenote());
		// A status note containing the stranded keyword is shown in orange and every other note in
		// grey; both branches set a color so a recycled row never keeps an old one.
		if(bean.getStatenote().contains("滞留")){
			viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.c_FF7F00));
		} else {
			viewHolder.stateView.setTextColor(context.getResources().getColor(R.color.c_707070));
		}
		
		return convertView;
		
	}
	
	/**
	 * 留仓的自定义ViewHolder
	 *
	 */
	class InventoryViewHolder{
		/**
		 * Child views cached once per inflated row so getView avoids repeated findViewById
		 * lookups.
		 */
		private LinearLayout dateLayout;
		private TextView dateView;
		
		private CircleImageView shipperImage;
		private TextView countView;
		private TextView phoneView;
		private TextView numView;
		private TextView gridView;
		private TextView timeView;
		
		private TextView yunhuView;
		private TextView smsView;
		private TextView uploadView;
		private TextView stateView;
		
		LinearLayout itemLeft;
		LinearLayout itemRight;
	}

}
