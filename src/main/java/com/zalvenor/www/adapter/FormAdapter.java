/*
 * Binds each FormBean to one row showing its markname and count, both set as text. The given list
 * is kept as it is. A row view is inflated only when none is passed for reuse, and its two text
 * views are looked up on each bind.
 */
package com.zalvenor.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.FormBean;

import java.util.List;

/**
 * 驿站报表的adapter: one row per kind (markname) with its count.
 */
public class FormAdapter extends BaseAdapter {
	private Activity activity;
	private List<FormBean> forms;

	public FormAdapter(Activity activity, List<FormBean> forms) {
		this.activity = activity;
		this.forms = forms;
	}

	@Override
	public int getCount() {
		return forms.size();
	}

	@Override
	public Object getItem(int position) {
		return forms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, but every bind overwrites both texts, so no stale values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.form_adapter_item, null);
		}
		FormBean form = forms.get(position);
		((TextView) convertView.findViewById(R.id.tv_form_name)).setText(form.getMarkname());
		((TextView) convertView.findViewById(R.id.tv_form_count)).setText(form.getCount());
		return convertView;
	}
}
