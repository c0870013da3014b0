/*
 * A single-choice list in which each row shows a title, a description and a radio button, and
 * selectedPosition holds the one checked row. Tapping a radio button stores that position, redraws
 * the list so only that row stays checked, and posts what = 100 with the position in arg1 to the
 * supplied Handler.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvenor.www.R;

public class CallPopAdapter extends BaseAdapter {

   private String[] descriptions;
   private String[] titles;
   private Handler handler;
   /**
    * Starts at the position passed to the constructor. A value outside 0 to getCount() - 1 leaves
    * no button checked.
    */
   private int selectedPosition;
   private int lastPosition;
   private Context context;

   public CallPopAdapter(Context context, String[] descriptions,
         String[] titles, Handler handler, int position) {
      this.descriptions = descriptions;
      this.titles = titles;
      this.handler = handler;
      this.selectedPosition = position;
      this.context = context;
   }

   @Override
   public int getCount() {
      // The row count comes from descriptions, while titles is read at the same index, so titles
      // must be at least as long as descriptions.
      return descriptions.length;
   }

   @Override
   public Object getItem(int position) {
      return null;
   }

   @Override
   public long getItemId(int position) {
      return 0;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      CallPopViewHolder viewHolder = null;
      if (convertView == null) {
         viewHolder = new CallPopViewHolder();
         convertView = LayoutInflater.from(context).inflate(
               R.layout.call_pop_list_item, null);
         viewHolder.titleView = (TextView) convertView
               .findViewById(R.id.tv_call_hide);
         viewHolder.descView = (TextView) convertView
               .findViewById(R.id.tv_call_xeplain);
         viewHolder.radioButton = (RadioButton) convertView
               .findViewById(R.id.rb_call_check);
         convertView.setTag(viewHolder);
      } else {
         viewHolder = (CallPopViewHolder) convertView.getTag();
      }
      viewHolder.descView.setText(descriptions[position]);
      viewHolder.titleView.setText(titles[position]);
      // The checked state is set again on every bind, because a recycled RadioButton keeps the
      // state it had for its previous row.
      viewHolder.radioButton.setChecked(selectedPosition == position);
      viewHolder.radioButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The order matters: the selection is stored first, then notifyDataSetChanged redraws
            // every visible row against it, which unchecks the old choice, and only then is the
            // handler told.
            selectedPosition = position;
            notifyDataSetChanged();
            Message msg = handler.obtainMessage();
            msg.arg1 = position;
            msg.what = 100;
            handler.sendMessage(msg);
         }
      });

      return convertView;
   }

   private class CallPopViewHolder {
      TextView titleView;
      TextView descView;
      RadioButton radioButton;
   }
}
