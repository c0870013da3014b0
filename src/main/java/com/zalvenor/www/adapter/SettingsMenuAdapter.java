/*
 * Fills a settings menu from parallel titles and icons arrays, one row per title with its icon and
 * a side text view. The int type, together with the row position, decides whether that side text
 * shows the app version, the extra text, the header text or nothing. Row views are looked up
 * through ViewCache on every bind.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.ViewCache;

@SuppressWarnings("ALL")
public class SettingsMenuAdapter extends BaseAdapter {
    private Context context;
    public String[] titles;
    public int[] icons;
    /**
     * These view fields are overwritten on each getView call and used only within that call; they
     * do not keep state from one row to the next.
     */
    private TextView itemText;
    private ImageView iconView;
    private TextView versionView;
    private ImageView newBadgeView;
    private int type;

    @SuppressWarnings("unused")
    public SettingsMenuAdapter(Context context, String[] titles, int[] icons, int type) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.type = type;
    }

    private String extraText;

    private String headerText;

    public SettingsMenuAdapter(Context context, String[] titles, int[] icons, int type, String extraText, String headerText) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
        this.type = type;
        this.extraText = extraText;
        this.headerText = headerText;
    }

    /**
     * Counts titles only, so icons must have at least as many entries, or icons[position] in
     * getView goes out of bounds.
     */
    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a title or icon, so callers get back the index
        // boxed as an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // Inflating against parent with attachToRoot false keeps the root's layout params from
            // the list while leaving attachment to the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_person, parent, false);
        }
        itemText = (TextView) ViewCache.findCachedView(convertView, R.id.item_text);
        iconView = (ImageView) ViewCache.findCachedView(convertView, R.id.item_img);
        versionView = (TextView) ViewCache.findCachedView(convertView, R.id.tv_version);
        newBadgeView = (ImageView) ViewCache.findCachedView(convertView, R.id.iv_new);
        iconView.setBackgroundResource(icons[position]);
        itemText.setText(titles[position]);

        // Only three type and position pairs show the side text. With type 1, row 4 shows the
        // version name read through PhoneUtils. With type 0, row 0 shows headerText and row 1
        // shows extraText. Every other row hides it, which also clears it from a recycled view.
        if (type == 1 && position == 4) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText("当前版本 " + PhoneUtils.getVersionName(context));
        } else if (type == 0 && position == 1) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(extraText);
        } else if (type == 0 && position == 0) {
            versionView.setVisibility(View.VISIBLE);
            versionView.setText(headerText);
        } else {
            versionView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
