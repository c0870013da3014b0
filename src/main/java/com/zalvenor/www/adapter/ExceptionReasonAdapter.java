/*
 * Lists ExceptionReason entries with a name, a checkbox and a delete icon. Delete taps go to the
 * owner's Handler as a message with what 10, the reason id in obj and the row position in arg1.
 * Selection is single choice through selectPosition, and the checkbox only mirrors isCheck:
 * nothing here writes a tap on it back to the reason.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.ExceptionReason;

import java.util.List;

public class ExceptionReasonAdapter extends BaseAdapter {
	private Context context;
    private List<ExceptionReason> reasons;
    private Handler handler;
    public ExceptionReasonAdapter(Handler handler, Context c, List<ExceptionReason> reasons) {
        this.context = c;
        this.reasons = reasons;
        this.handler = handler;
    }
    
    @Override
    public int getCount() {
        return reasons.size();
    }

    @Override
    public Object getItem(int position) {
        return reasons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		
		ExceptionReasonViewHolder holder = null;
		if (view == null) {
			holder = new ExceptionReasonViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.reson_item, null);
			
			holder.text = (TextView)view.findViewById(R.id.tv_str);
			holder.deleteButton = (ImageView)view.findViewById(R.id.iv_del);
			holder.checkBox = (CheckBox)view.findViewById(R.id.cb_imp);

			view.setTag(holder);
		} else {
			holder = (ExceptionReasonViewHolder) view.getTag();
		}
        final ExceptionReason reason = reasons.get(position);
       // Reasons with an empty id get no delete icon; getId() must not return null.
       if (reason.getId().isEmpty()) {
    	   holder.deleteButton.setVisibility(View.GONE);
	   } else {
		   holder.deleteButton.setVisibility(View.VISIBLE);
	   }
       // The listener is replaced on every bind so the captured reason and position match the row
       // now shown, not the one a recycled view last held.
       holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Message message = handler.obtainMessage();
				message.obj = reason.getId();
				message.arg1 = position;
				message.what = 10;
				handler.sendMessage(message);
			}
		});

    	holder.text.setText(reason.getName());
    	
    	if (reason.isCheck()) {
    		holder.checkBox.setChecked(true);
    	} else {
    		holder.checkBox.setChecked(false);
    	}
		return view;
	}
	class ExceptionReasonViewHolder {
		TextView text;
		ImageView deleteButton;
		CheckBox checkBox;
	}
	/**
	 * 选中某个条目
	 */
	public void selectPosition(int position) {
		// Checks only the reason at position and clears every other one. For four reasons and
		// position 2, only index 2 ends checked; a position outside 0 to 3 leaves none checked.
		for (int i = 0; i < reasons.size(); i++) {
			if(position == i) {
				reasons.get(i).setCheck(true);;
			} else {
				reasons.get(i).setCheck(false);;
			}
		}
		notifyDataSetChanged();
	}
}
