/*
 * Shows blacklist entries as list rows, each with edit and delete buttons. Each entry is a map
 * with the keys id, num, note and type. A delete tap does not change the list here; it posts a
 * message to the supplied Handler, and that handler's owner does the removal. An edit tap opens
 * BlackeditActivity with the entry's fields as extras. Row views are recycled through a holder
 * stored in the view tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.BlackeditActivity;
import com.zalvenor.www.R;

import java.util.ArrayList;
import java.util.HashMap;

public class BlackListAdapter extends BaseAdapter {

	private Handler handler;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Each map must carry "type", and an "id" that parses as an int; both are read on every bind
	 * and on every delete tap.
	 */
	private ArrayList<HashMap<String, String>> items;

	public BlackListAdapter(Context context,
			ArrayList<HashMap<String, String>> list, Handler handler) {
		// 根据context上下文加载布局
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = list;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A final copy of the position that the click listeners can capture. Both listeners are
		// set again on every bind, so a recycled row always reports the position it currently
		// shows.
		final int position_fin = position;
		BlackViewHolder holder = null;
		if (convertView == null) {
			holder = new BlackViewHolder();
			convertView = inflater.inflate(R.layout.list_item_black, null);
			holder.idView = (TextView) convertView.findViewById(R.id.item_id);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.item_mobile);
			holder.noteView = (TextView) convertView
					.findViewById(R.id.item_note);
			holder.editButton = (Button) convertView
					.findViewById(R.id.editbutton);
			holder.deleteButton = (Button) convertView
					.findViewById(R.id.delbutton);
			holder.orderIdView = (TextView) convertView
					.findViewById(R.id.item_orderid);
			// The icons are loaded only when a row is first inflated. setCompoundDrawables draws a
			// drawable at the bounds already set on it, so the 32 by 32 pixel setBounds call must
			// come first.
			Drawable drawable = convertView.getResources().getDrawable(
					R.drawable.icon_edit);
			drawable.setBounds(0, 0, 32, 32);
			holder.editButton.setCompoundDrawables(drawable, null, null, null);
			Drawable delete = convertView.getResources().getDrawable(
					R.drawable.icon_del);
			delete.setBounds(0, 0, 32, 32);
			holder.deleteButton
					.setCompoundDrawables(delete, null, null, null);

			convertView.setTag(holder);

		} else {
			holder = (BlackViewHolder) convertView.getTag();
		}

		holder.idView.setText(items.get(position).get("id"));
		holder.mobileView.setText(items.get(position).get("num"));
		holder.noteView.setText(items.get(position).get("note"));
		// A type of "1" labels the entry as a phone number (手机号). Any other value labels it as a
		// waybill number (运单号).
		if (items.get(position).get("type").equals("1")) {
			holder.orderIdView.setText("手机号");
		} else {
			holder.orderIdView.setText("运单号");
		}
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// what = 100 marks a delete request. arg1 carries the numeric id so the handler
				// can delete the record, and arg2 carries the row position so it can drop the row
				// from the list.
				Message msg = handler.obtainMessage();
				msg.arg1 = Integer.parseInt(items.get(position_fin).get("id"));
				msg.arg2 = position_fin;
				msg.what = 100;

				handler.sendMessage(msg);
			}

		});

		holder.editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String id = items.get(position_fin).get("id");
				String mobile = items.get(position_fin).get("num");
				String note = items.get(position_fin).get("note");
				// The entry's "num" value is passed as the "mobile" extra. "type" is passed too,
				// so the editor receives the kind of number along with its value.
				Intent addIntent = new Intent(context, BlackeditActivity.class);
				addIntent.putExtra("id", id);
				addIntent.putExtra("type", items.get(position_fin).get("type"));
				addIntent.putExtra("mobile", mobile);
				addIntent.putExtra("note", note);
				context.startActivity(addIntent);
			}

		});

		return convertView;

	}

	public final class BlackViewHolder {
		public TextView idView;
		public TextView mobileView;
		public TextView noteView;
		public Button editButton;
		public Button deleteButton;
		TextView orderIdView;
	}
}
