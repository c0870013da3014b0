/*
 * Shows a tracking history of LogisInfoBean entries, one row per entry, with the first row styled
 * darker and drawn without the connector line. getView splits each acceptTime into date and time
 * parts. It passes the station text to linkifyPhones, which wraps every phone-like number in a
 * PhoneClickableSpan and sets the result on the details view. A touch listener on that view maps a
 * touch to a text offset and fires the span there, and the span opens an action sheet to call or
 * text the number.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.LogisticsActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.LogisInfoBean;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.ActionSheetDialog.OnSheetItemClickListener;
import com.zalvenor.www.widget.ActionSheetDialog.SheetItemColor;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 快件跟踪的adapter
 */
public class LogisInfoAdapter extends BaseAdapter{
	
	/**
	 * Reassigned for each row in getView; it only carries the row's text into linkifyPhones.
	 */
	private SpannableString spannable;
	//声明上下文
	private Context context;
	private List<LogisInfoBean> logisInfos;

	public LogisInfoAdapter(Context context, List<LogisInfoBean> logisInfos) {
		super();
		this.context = context;
		this.logisInfos = logisInfos;
	}

	@Override
	public int getCount() {
		return logisInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return logisInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//声明ViewHolder
		LogisInfoViewHolder viewHolder;
        
        if (convertView == null) {
        	
    		viewHolder = new LogisInfoViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.logi_info_item, null);
			
    		//获取组件
    		viewHolder.timesView = (TextView) convertView.findViewById(R.id.tv_info_times);
    		viewHolder.detailsView = (TextView) convertView.findViewById(R.id.tv_info_details);
    		viewHolder.dateView = (TextView) convertView.findViewById(R.id.tv_info_date);
    		viewHolder.lineView = convertView.findViewById(R.id.iv_line_shut);
    		
			//将ViewHolder对象设置为convertView的一个标签
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (LogisInfoViewHolder)convertView.getTag();
		}
		
		//获取物流bean信息
		LogisInfoBean bean = logisInfos.get(position);
		
		// Read as yyyy-MM-dd HH:mm:ss below: substring(5, 10) yields MM-dd and substring(11, 16)
		// yields HH:mm, and a value shorter than 16 characters throws
		// StringIndexOutOfBoundsException.
		String accepttime = bean.getAcceptTime();
		
		// Both branches set all three colors and the line visibility, so a recycled row never
		// keeps the first row's styling or the reverse.
		if(position==0){
			viewHolder.dateView.setTextColor(Color.parseColor("#b0000000"));
			viewHolder.timesView.setTextColor(Color.parseColor("#b0000000"));
			viewHolder.detailsView.setTextColor(Color.parseColor("#b0000000"));
			viewHolder.lineView.setVisibility(View.GONE);
		}else{
			viewHolder.dateView.setTextColor(Color.parseColor("#999999"));
			viewHolder.timesView.setTextColor(Color.parseColor("#999999"));
			viewHolder.detailsView.setTextColor(Color.parseColor("#999999"));
			viewHolder.lineView.setVisibility(View.VISIBLE);
		}
		
		//设置日期
		viewHolder.dateView.setText(accepttime.substring(5, 10));
		//设置时间
		viewHolder.timesView.setText(accepttime.substring(11, 16));
		//设置详情
		spannable = new SpannableString(bean.getAcceptStation());
		linkifyPhones(spannable,bean.getAcceptStation(),viewHolder.detailsView);
		viewHolder.detailsView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView widget = (TextView) v;
				CharSequence text = widget.getText();
				Spannable buffer = Spannable.Factory.getInstance()
						.newSpannable(text);
				int action = event.getAction();

				// Touch coordinates are shifted by padding and scroll into layout space, then
				// turned into a line and a character offset. A ClickableSpan covering that offset
				// consumes both DOWN and UP, but only UP fires its click. Touches anywhere else
				// return false so default handling continues.
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_DOWN) {
					int x = (int) event.getX();
					int y = (int) event.getY();

					x -= widget.getTotalPaddingLeft();
					y -= widget.getTotalPaddingTop();

					x += widget.getScrollX();
					y += widget.getScrollY();

					Layout layout = widget.getLayout();
					int line = layout.getLineForVertical(y);
					int off = layout.getOffsetForHorizontal(line, x);

					ClickableSpan[] link = buffer.getSpans(off, off,
							ClickableSpan.class);

					if (link.length != 0) {
						if (action == MotionEvent.ACTION_UP) {
							link[0].onClick(widget);
						}
						return true;
					}
				}
				return false;
			}
		});
		
		
		return convertView;
		
	}
	//截取出输入信息中的电话号码
	private void linkifyPhones( SpannableString ss,String info,TextView tv)
	{
		// Matches a 3-digit prefix with an 8-digit number, a 4-digit prefix with a 7-digit number,
		// or 11 plain digits; with no word boundaries, a 15-digit run yields one match on its
		// first 11 digits only.
		Pattern p = Pattern.compile("\\d{3}-\\d{8}|\\d{4}-\\d{7}|\\d{11}");
		Matcher m = p.matcher(info);
		int start = 0;
        
		// find(start) resets the matcher and searches from start, and each span covers exactly the
		// matched text; the loop stops once a match ends at the end of the text.
		while (m.find(start)) 
		{
			
    		 start = m.end();
             ss.setSpan(new PhoneClickableSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
             if (start >= info.length())
                 break;
         }
		tv.setText(ss);
		
     }
	/**
	 * Holds the matched number; a click offers calling through PhoneUtils or composing an SMS with
	 * an ACTION_SENDTO smsto: intent, and the call option casts context to LogisticsActivity, so
	 * the adapter must be created with that activity.
	 */
	class  PhoneClickableSpan extends ClickableSpan {
            private String phone;

         PhoneClickableSpan(String str) {   
            phone = str;   
         }

        @Override
        public void onClick(View widget) {
        	new ActionSheetDialog(context).builder().setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("打电话", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					PhoneUtils.callPhone((LogisticsActivity)context, phone);
					}
					})
					.addSheetItem("发短信", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
					Intent smsIntent = new Intent();
					smsIntent.setAction(Intent.ACTION_SENDTO);
					smsIntent.setData(Uri.parse("smsto:" + phone));
					context.startActivity(smsIntent);
					}
					}).show();
		}
}
	
	/**
	 * 快件信息的自定义ViewHolder
	 *
	 */
	public static class LogisInfoViewHolder{
		TextView timesView;
		TextView detailsView;
		TextView dateView;
		View lineView;
		
	}
		

}
