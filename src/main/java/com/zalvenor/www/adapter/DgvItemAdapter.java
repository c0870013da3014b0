/*
 * Binds a list of DgvItem entries to grid cells inflated from view_item, each showing an icon and
 * a name. It also moves an entry within that list when onSizeChanged reports a new position.
 * getView reuses cells through a holder kept in the view tag, so every bind resets the icon's
 * image, background and layout params left by the previous item. The list is held by reference, so
 * a move made here also changes the caller's list.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.fragment.MenuFragment;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.view.OnSizeChangedListener;

import java.util.ArrayList;

public class DgvItemAdapter extends BaseAdapter implements OnSizeChangedListener {

    private Context context;
    private ArrayList<DgvItem> items;

    public DgvItemAdapter(Context c, ArrayList<DgvItem> items) {
        this.context = c;
        this.items = items;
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
        return position;
    }
    
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		
		DgvViewHolder holder = null;
		if (view == null) {
			holder = new DgvViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.view_item, null);
			
			holder.icon = (ImageView)view.findViewById(R.id.icon_img);
			holder.name = (TextView)view.findViewById(R.id.name_tv);
			holder.container = view.findViewById(R.id.item_container);
			view.setTag(holder);
		} else {
			holder = (DgvViewHolder) view.getTag();
		}

        DgvItem item = items.get(position);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams)holder.icon.getLayoutParams();
        // The "qrcode" entry shows the shared placeholder drawable as a background with no image;
        // getCode() must be non-null or equals throws.
        if(item.getCode().equals("qrcode")){
        	int sdk = android.os.Build.VERSION.SDK_INT;
        	// View.setBackground exists only from API 16, so on older devices the background is
        	// left unchanged.
        	if(sdk >= 16) {
        		holder.icon.setBackground(AppConfig.placeholderImage);
        	}
        	// Resource id 0 clears any icon left from a recycled cell.
        	holder.icon.setImageResource(0);
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.weight = -1;
            holder.icon.setLayoutParams(layoutParams);
		}else{
        	int sdk = android.os.Build.VERSION.SDK_INT;
        	if(sdk >= 16) {
        		// Removes a placeholder background that a recycled "qrcode" cell may have left.
        		holder.icon.setBackground(null);
        	}
        	holder.icon.setImageResource(MenuFragment.getIconResId(item.getCode()));
        	layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        	layoutParams.weight = -2;
            holder.icon.setLayoutParams(layoutParams);
		}
    	holder.name.setText(item.getName());
		holder.container.setBackgroundColor(Color.WHITE);
		return view;
	}
	class DgvViewHolder {
        public ImageView icon;
        public TextView name;
        public View container;
	}
    @Override
    public void onSizeChanged(int originalPosition, int newPosition) {
        // Only the target index is checked. For five items, moving 1 to 3 removes index 1, leaving
        // four, then inserts at 3, so the item ends at index 3. An out-of-range originalPosition
        // throws from remove.
        if (newPosition < items.size()) {
            DgvItem item = items.remove(originalPosition);
            items.add(newPosition, item);
            notifyDataSetChanged();
        }
    }
}
