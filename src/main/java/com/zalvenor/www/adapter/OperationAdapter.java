/*
 * Feeds a list with one row per OperationBean, reusing inflated rows through a view holder kept in
 * each row's tag. Each row shows the bean's time stamp split over two lines, its note and
 * operator, and an optional status line whose colour depends on its text. Rows with a picture show
 * a photo link. Tapping it posts a message carrying the row position to the supplied Handler, and
 * the screen that owns that Handler handles it.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.OperationBean;

import java.util.List;

public class OperationAdapter extends BaseAdapter {

	private Context context;
	private List<OperationBean> operations;
	/**
	 * Receives what=3 messages from photo taps, with arg1 set to the tapped row's position.
	 */
	private Handler handler;

	public OperationAdapter(Context context, List<OperationBean> operations, Handler handler) {
		super();
		this.context = context;
		this.operations = operations;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return this.operations.size();
	}

	@Override
	public Object getItem(int arg0) {
		return operations.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OperationViewHolder holder;
		// With no row to recycle, the layout is inflated and its child lookups are cached in the
		// holder, so rebinding a recycled row skips findViewById.
		if (null == convertView) {
			holder = new OperationViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.operation_item, null);

			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.operationView = (TextView) convertView.findViewById(R.id.tv_operation);
			holder.operatorView = (TextView) convertView.findViewById(R.id.tv_opterator);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);
			holder.photoView = (TextView) convertView.findViewById(R.id.tv_photo);

			convertView.setTag(holder);
		} else {
			holder = (OperationViewHolder) convertView.getTag();
		}

		OperationBean ob = operations.get(position);
		// add_time must be at least 19 characters long, or substring throws; characters 10 to 18
		// go on the first line, above characters 0 to 9.
		holder.timeView.setText(ob.getAdd_time().substring(10, 19) + "\n" + ob.getAdd_time().substring(0, 10));
		holder.operationView.setText(ob.getOpnote());
		holder.operatorView.setText("操作员：" + ob.getOpuser());
		// Visibility is set in both branches because a recycled row still has the previous row's
		// visibility.
		if (TextUtils.isEmpty(ob.getUpnote())) {
			holder.stateView.setVisibility(View.GONE);
		} else {
			holder.stateView.setVisibility(View.VISIBLE);
			holder.stateView.setText(ob.getUpnote());
			// Notes containing 上传失败 are drawn red and every other non-empty note grey.
			if (ob.getUpnote().contains("上传失败")) {
				holder.stateView.setTextColor(Color.parseColor("#fb3658"));
			} else {
				holder.stateView.setTextColor(Color.parseColor("#707070"));
			}
		}
		if (TextUtils.isEmpty(ob.getPic())) {
			holder.photoView.setVisibility(View.GONE);
		} else {
			holder.photoView.setVisibility(View.VISIBLE);
			// A fresh listener is attached on each bind, so the captured position always matches
			// the row now shown.
			holder.photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					msg.arg1 = position;
					msg.what = 3;
					handler.sendMessage(msg);
				}
			});
		}
		return convertView;
	}

	private class OperationViewHolder {
		private TextView timeView;
		private TextView operationView;
		private TextView operatorView;
		private TextView stateView;
		private TextView photoView;
	}
}
