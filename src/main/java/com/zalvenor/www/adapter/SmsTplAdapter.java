/*
 * Lists Smstpl message templates with a title, highlighted content, an estimate of billed message
 * count and a review state, recycling rows through SmsTplHolder. getView binds the template and
 * then resets the edit and delete listeners. Those listeners post Bundles to a Handler: what 700
 * carries the template fields for editing, and what 800 carries its id for deletion. The Handler
 * sits in a static field, so every SmsTplAdapter instance sends to the Handler given to the most
 * recently constructed one.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Smstpl;

import java.util.List;

public class SmsTplAdapter extends BaseAdapter {

private List<Smstpl> items;

private static Handler handler;

private Context context;


public List<Smstpl> getItems() {
	return items;
}

@Override
public Object getItem(int position) {
	return getEntry(position);
}

public SmsTplAdapter(Context context, List<Smstpl> smstpls, Handler h) {
 
    this.context = context;
    this.items = smstpls;
    handler = h;
 
}
 
@Override
public int getCount() {
 
    // A null list counts as empty, and getEntry then returns null.
    return items == null ? 0 : items.size();
}

public Smstpl getEntry(int position) {
 
    return items == null ? null : items.get(position);
}
 
@Override
public long getItemId(int arg0) {
 
    return arg0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
	final SmsTplHolder holder;
	
	if (convertView == null || convertView.getTag() == null) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		convertView = inflater.inflate(R.layout.list_item_smstpl, null);

		holder = new SmsTplHolder(context,convertView);

		convertView.setTag(holder);

	} 
	else {
		holder = (SmsTplHolder) convertView.getTag();
	}

	holder.bind(getEntry(position));

	holder.setListeners();

	return convertView;
}
 
public final class SmsTplHolder {

		Smstpl item;
		TextView contentView;
		TextView reasonView;
		TextView passStateView;
		TextView totalView;
		TextView nameView;
		Button editButton;
		Button deleteButton;
		private Context context;
		
		public SmsTplHolder(Context context,View convertView) {
			this.context = context;
			contentView = (TextView) convertView.findViewById(R.id.item_smscon);
			reasonView = (TextView) convertView.findViewById(R.id.item_reason);
			passStateView = (TextView) convertView.findViewById(R.id.item_passstate);
			totalView = (TextView) convertView.findViewById(R.id.item_total);
			nameView = (TextView) convertView.findViewById(R.id.tv_sms_name);
			editButton = (Button) convertView.findViewById(R.id.item_editbtn);
			deleteButton = (Button) convertView.findViewById(R.id.item_delbtn);
			
			//图标
			Drawable edit_drawable = convertView.getResources().getDrawable(R.drawable.icon_edit);
			// Bounds are fixed at 32 by 32 pixels whatever the screen density, because
			// setCompoundDrawables draws only drawables that have bounds.
			edit_drawable.setBounds(0, 0, 32, 32);
			editButton.setCompoundDrawables(edit_drawable, null, null, null);
			
			Drawable delete_drawable = convertView.getResources().getDrawable(R.drawable.icon_del);
			delete_drawable.setBounds(0, 0, 32, 32);
			deleteButton.setCompoundDrawables(delete_drawable, null, null, null);
			
		}
		
		public void bind(Smstpl item) {

			this.item = item;
			
			render();
		}
		
		private void render() {
			//模板标题
			if(TextUtils.isEmpty(item.getTitle())){
				nameView.setText("默认标题");
			}else {
				nameView.setText(item.getTitle());
			}

			//短信字数文本
			String text;
			// 先获取签名
			if(TextUtils.isEmpty(item.getSignnature())){
				// When a signature exists, the else branch appends it straight after the content
				// with no separator, so it counts toward the length below.
				text = item.getContent();
			}else {
				//获取原模板文本
				text = item.getContent() + item.getSignnature();
			}
			//变量部分标色
			text = text.replaceAll("[{]", " <font color=#56C1F7 size=12>");
			text = text.replaceAll("[}]", "</font> ");

			// FROM_HTML_MODE_COMPACT exists only from API 24 (N); older versions use the
			// one-argument fromHtml.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				contentView.setText(Html.fromHtml(text,Html.FROM_HTML_MODE_COMPACT));
			}else {
				contentView.setText(Html.fromHtml(text));
			}


			//短信字数，70字及以下1条，超出部分每67字1条
			int length = contentView.getText().toString().length() + 10;
			//短信条数
			int size = 1;
			if(length <= 70){
				size = 1;
			}else {
				// The compound assignment narrows the double from Math.ceil back into the int
				// size.
				size += Math.ceil((length - 70)/67.0);
			}

			totalView.setText("(按"+size+"条计费)");
			//短信条数大于一条，字体变色
			if(size > 1){
				totalView.setTextColor(context.getResources().getColor(R.color.red));
			}else {
				totalView.setTextColor(context.getResources().getColor(R.color.main_color));
			}

			reasonView.setText(item.getReason());
			passStateView.setText(item.getPassstate());
			
			// is_pass "2" shows the reason and a red state, and "1" hides the reason. "-1" hides
			// both buttons and leaves the reason view's visibility as it was. Any other value
			// shows the reason and the state in orange. is_pass must not be null.
			if(item.getIs_pass().equals("2")){
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText(item.getReason());
				passStateView.setTextColor(context.getResources().getColor(R.color.red));
			}
			else if(item.getIs_pass().equals("1")){
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.GONE);
				passStateView.setTextColor(context.getResources().getColor(R.color.main_color));
			}
			else if(item.getIs_pass().equals("-1")){
				editButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.GONE);
				passStateView.setTextColor(context.getResources().getColor(R.color.main_color));
			}
			else{
				editButton.setVisibility(View.VISIBLE);
				deleteButton.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.VISIBLE);
				reasonView.setText(item.getReason());
				reasonView.setTextColor(context.getResources().getColor(R.color.c_FF7F00));
				passStateView.setTextColor(context.getResources().getColor(R.color.c_FF7F00));
			}
			
		}
		
		public void setListeners() {
			
			//修改模板
			editButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    Message msg = new Message();

                    Bundle data = new Bundle();
                    // what 700 asks the handler to edit, and the Bundle carries id, content,
                    // signnature and title exactly as held by the bound template.
                    msg.what = 700;
                    data.putString("id", item.getId());
                    data.putString("content", item.getContent());
                    data.putString("signnature", item.getSignnature());
                    data.putString("title", item.getTitle());

                    msg.setData(data);

                    handler.sendMessage(msg);
                }
            });
			  
			//删除模板
				deleteButton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						
						Message msg = new Message();
						 
						Bundle data = new Bundle();
						// what 800 asks for deletion; the template id travels under the key
						// sendid, not id.
						msg.what = 800;
						data.putString("sendid",item.getId() );	
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
		}	
	}		
}
