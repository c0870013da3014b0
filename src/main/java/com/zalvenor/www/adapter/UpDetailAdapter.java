/*
 * Lists UpDetailBean records as numbered rows showing number, grid plus order id, formatted add
 * time, and an error note when one is present. getView inflates or reuses a row and fills it from
 * the record at that position. It makes the log-detail view send what 1, with the position in
 * arg1, to the caller's Handler.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.UpDetailBean;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

public class UpDetailAdapter extends BaseAdapter {
	private List<UpDetailBean> records;
	private Context context;
	private Handler handler;

	public UpDetailAdapter(Context context, List<UpDetailBean> records, Handler handler) {
		super();
		this.context = context;
		this.records = records;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// records must be non-null, since size() is called on it directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		UpDetailViewHolder holder;
		if (convertView == null) {
			holder = new UpDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.up_detail_item, null);
			holder.positionView = (TextView) convertView.findViewById(R.id.tv_position);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.gridView = (TextView) convertView.findViewById(R.id.tv_grid);
			holder.logView = (TextView) convertView.findViewById(R.id.tv_logidetail);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.noteView = (TextView) convertView.findViewById(R.id.tv_note);
			convertView.setTag(holder);
		} else
			holder = (UpDetailViewHolder) convertView.getTag();

		UpDetailBean detail = records.get(position);
		// Integer addition runs before string concatenation, so numbering is one-based: position 0
		// shows "1.".
		holder.positionView.setText(position + 1 + ".");
		holder.numView.setText("单号：" + detail.getNum());
		// Grid and order id are joined with no separator, e.g. grid A3 and order id 12 show
		// 编号：A312.
		holder.gridView.setText("编号：" + detail.getGrid() + detail.getOrderid());
		holder.timeView.setText("录入时间：" + StringUtils.formatDate(detail.getAdd_time()));
		// The note view is hidden when the note is null or empty and shown otherwise. Both
		// branches set visibility, so a reused row never keeps the previous record's note.
		if (TextUtils.isEmpty(detail.getNote())) {
			holder.noteView.setVisibility(View.GONE);
		} else {
			holder.noteView.setVisibility(View.VISIBLE);
			holder.noteView.setText("错误原因：" + detail.getNote());
		}
		holder.logView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is replaced on each bind so the captured position matches the row
				// now shown.
				Message mesage = handler.obtainMessage();
				mesage.what = 1;
				mesage.arg1 = position;
				handler.sendMessage(mesage);
			}
		});
		return convertView;
	}

	class UpDetailViewHolder {
		private TextView positionView;
		private TextView numView;
		private TextView gridView;
		private TextView logView;
		private TextView timeView;
		private TextView noteView;
	}
}
