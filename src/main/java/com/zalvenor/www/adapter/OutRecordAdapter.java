/*
 * Lists records with a date header that appears only where a row's date_time differs from the row
 * above, so consecutive records of the same date share one header. Taps on the photo label post
 * what 3 and taps on the order number post what 4 to the owner's Handler, each with the row
 * position in arg1.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.OutRecordBean;

import java.util.List;

public class OutRecordAdapter extends BaseAdapter {
	private Context context;
    private List<OutRecordBean> records;
    private Handler handler;
    
    
    public OutRecordAdapter(Context c, List<OutRecordBean> records, Handler handler) {
        this.context = c;
        this.records = records;
        this.handler = handler;
    }
    
    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		OutRecordViewHolder holder = null;
		if (view == null) {
			holder = new OutRecordViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.record_item_layout, null);
			
			holder.dataLayout = (LinearLayout)view.findViewById(R.id.ll_record_data);
			holder.dateText = (TextView)view.findViewById(R.id.tv_record_data);
			holder.totalText = (TextView)view.findViewById(R.id.tv_record_total);
			holder.orderText = (TextView)view.findViewById(R.id.tv_order);
			holder.timeText = (TextView)view.findViewById(R.id.tv_time);
			holder.photoView = (TextView)view.findViewById(R.id.iv_photo);
			view.setTag(holder);
		} else {
			holder = (OutRecordViewHolder) view.getTag();
		}

    	OutRecordBean record = records.get(position);
		holder.dateText.setText(record.getDate_time());
		// The visible header shows the count of the row that opens the date run, since later rows
		// of that run hide it.
		holder.totalText.setText("共 " + record.getCount() + " 单");
		// For dates A, A, B the header is shown at rows 0 and 2 and hidden at row 1;
		// getDate_time() must be non-null.
		if (position == 0) {
			holder.dataLayout.setVisibility(View.VISIBLE);
		} else {
			if (records.get(position).getDate_time().equals(records.get(position - 1).getDate_time())) {
				holder.dataLayout.setVisibility(View.GONE);
			} else {
				holder.dataLayout.setVisibility(View.VISIBLE);
			}
		}

		holder.orderText.setText("单号 " + record.getNum());
		// Keeps characters 11 to 15, which for a "yyyy-MM-dd HH:mm:ss" string is HH:mm; a string
		// shorter than 16 characters throws.
		holder.timeText.setText(record.getGet_time().substring(11, 16));
		
		// Listeners are rebuilt on every bind so the captured position matches the row now shown.
		holder.photoView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 3;
				handler.sendMessage(message);
			}
			
		});
		holder.orderText.setOnClickListener(new View.OnClickListener() {
			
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
	class OutRecordViewHolder {
		LinearLayout dataLayout;
		TextView dateText;
		TextView totalText;
		TextView orderText;
		TextView timeText;
		TextView photoView;
	}
}
