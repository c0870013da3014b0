/*
 * Feeds a ListView of templates from the caller's own list: the constructor keeps that list, so
 * addItem and removeItem change the caller's list and then call notifyDataSetChanged to redraw.
 * getView chooses the row class by tag, so every element must be of the class the tag names, or
 * the cast in getView throws.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.bean.Txt;

import java.util.List;

/**
 * Templates for searching and sorting: SMS templates (Smstpl, tag "txt") or voice text templates
 * (Txt, any other tag), each row with its title and content. The sort screen moves rows with
 * removeItem and addItem.
 */
public class TemplateAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	private String tag;

	public TemplateAdapter(Context context, List<T> items, String tag) {
		this.context = context;
		this.items = items;
		this.tag = tag;
	}

	/**
	 * Moving row 3 to row 1 is removeItem(3) followed by addItem(item, 1), and each of the two
	 * calls redraws once.
	 */
	public void addItem(T item, int position) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so a row's id changes whenever it moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused, and only a new one is inflated; it is inflated with no parent,
		// so it takes no layout params from the list.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.template_adapter_item, null);
		}
		String title;
		String content;
		// tag must not be null, because equals is called on it for every row.
		if (tag.equals("txt")) {
			Smstpl smstpl = (Smstpl) items.get(position);
			title = smstpl.getTitle();
			content = smstpl.getContent();
		} else {
			Txt txt = (Txt) items.get(position);
			title = txt.getTitle();
			content = txt.getContents();
		}
		((TextView) convertView.findViewById(R.id.tv_template_title)).setText(title);
		((TextView) convertView.findViewById(R.id.tv_template_content)).setText(content);
		return convertView;
	}
}
