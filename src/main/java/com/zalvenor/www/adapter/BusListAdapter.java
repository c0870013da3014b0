/*
 * Lists shop business items (BusDataBean), showing each item's name, price and content. Edit and
 * delete taps are not handled here; they are forwarded to the supplied Handler as messages. what =
 * 1 means edit and what = 2 means delete, and arg1 holds the row position, which the handler's
 * owner can use to index the same list. Row views are recycled through a holder stored in the view
 * tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.BusDataBean;

import java.util.List;

/**
 * 店铺业务列表适配器
 */
public class BusListAdapter extends BaseAdapter {
   private Context context;
   private List<BusDataBean> buses;
   /**
    * Receives the edit and delete messages. It must be non-null before a user can tap either
    * button.
    */
   private Handler handler;

   public BusListAdapter(Context context,
         List<BusDataBean> buses, Handler handler) {
      this.context = context;
      this.buses = buses;
      this.handler = handler;
   }

   @Override
   public int getCount() {
      return buses.size();
   }

   @Override
   public Object getItem(int position) {
      return buses.get(position);
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
      BusViewHolder holder = null;
      if (convertView == null) {
         holder = new BusViewHolder();
         convertView = LayoutInflater.from(context).inflate(
               R.layout.bus_list_item, null);
         holder.nameView = (TextView) convertView
               .findViewById(R.id.tv_bus_name);
         holder.priceView = (TextView) convertView
               .findViewById(R.id.tv_bus_price);
         holder.tipView = (TextView) convertView.findViewById(R.id.tv_bus_tip);
         holder.editButton = (ImageView) convertView
               .findViewById(R.id.iv_edit);
         holder.deleteButton = (ImageView) convertView
               .findViewById(R.id.iv_del);
         convertView.setTag(holder);
      } else {
         holder = (BusViewHolder) convertView.getTag();
      }
      BusDataBean bus = buses.get(position);
      holder.nameView.setText(bus.getBusiness_name());
      // The price value is shown as is after a yen sign. For example, "12.5" is displayed as
      // "¥12.5".
      holder.priceView.setText("¥" + bus.getBusiness_prece());
      holder.tipView.setText(bus.getBusiness_content());
      // 单个编辑
      holder.editButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // obtainMessage takes a Message from the pool with this handler already set as its
            // target.
            Message msg = handler.obtainMessage();
            msg.arg1 = position;
            msg.what = 1;
            handler.sendMessage(msg);
         }
      });
      // 单个删除
      holder.deleteButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Message msg = handler.obtainMessage();
            msg.arg1 = position;
            // The message has the same shape as an edit message, with the position in arg1; only
            // what = 2 tells the handler it is a delete.
            msg.what = 2;
            handler.sendMessage(msg);
         }
      });
      return convertView;
   }

   public static final class BusViewHolder {
      TextView nameView;
      TextView priceView;
      TextView tipView;
      ImageView editButton;
      ImageView deleteButton;
   }
}
