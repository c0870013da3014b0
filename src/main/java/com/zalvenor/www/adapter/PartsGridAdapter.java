/*
 * Supplies a grid or list with one text cell per string in the items array, using the position as
 * both the item and its id. Each cell is inflated once and its TextView is kept in a
 * PartsGridViewHolder stored as the view's tag, so a recycled cell skips the findViewById lookup
 * and only has its text replaced.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;

public class PartsGridAdapter extends BaseAdapter {

    String[] items;

    Context context;

    public PartsGridAdapter(Context ctx, String[] items) {
        super();
        this.items = items;
        this.context = ctx;
    }

    class PartsGridViewHolder {
        public TextView itemText;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PartsGridViewHolder holder;
        if (convertView == null) {
            holder = new PartsGridViewHolder();
            // Inflating with a null parent means the root's layout_* attributes in the item layout
            // are not applied against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.parts_grid_item, null);
            holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        } else {
            holder = (PartsGridViewHolder) convertView.getTag();
        }
        // Set on every call, because a recycled cell still shows the text of the item it last
        // displayed.
        holder.itemText.setText(items[position]);
        return convertView;
    }
}
