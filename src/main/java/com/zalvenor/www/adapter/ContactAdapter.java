/*
 * Binds a list of ContactBean rows to a list view, showing each contact's name and mobile number
 * and passing taps on the send and call buttons to the supplied Handler as messages that carry the
 * row position in arg1. The SectionIndexer methods scan the same list and treat the first
 * character of each contact's sort letters as a section number, so an index can jump to the first
 * matching row. The list is kept by reference, so the caller's later edits show up after a
 * data-set notification.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.custom.phonelist.ContactBean;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {
    private Context context;
    private List<ContactBean> contacts = new ArrayList<>();
    private Handler handler;

    public ContactAdapter(Context context, List<ContactBean> contacts, Handler handler) {
        this.context = context;
        // The empty list from the field initializer is replaced here; passing null leaves contacts
        // null, and getCount would then throw.
        this.contacts = contacts;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder = null;
        // A new row inflates the item layout once and caches its child views in a holder stored as
        // the view's tag; a recycled row reuses that holder instead of calling findViewById again.
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.manger_info_item, null);
            viewHolder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            viewHolder.name = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.mobile = (TextView) convertView.findViewById(R.id.item_mobile);
            viewHolder.sendButton = (ImageButton) convertView.findViewById(R.id.ib_item_send);
            viewHolder.callButton = (ImageView) convertView.findViewById(R.id.ib_item_call);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.tv_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }

        // Catalog and delete views are forced hidden on every bind, so a recycled row never
        // carries a visible state into this position.
        viewHolder.catalog.setVisibility(View.GONE);
        viewHolder.delete.setVisibility(View.GONE);

        viewHolder.mobile.setText(contacts.get(position).getMobile());
        viewHolder.name.setText(contacts.get(position).getName());
//发送按钮的点击事件
        viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new listener is set on each bind, so a recycled row reports the position it
                // was last bound to; the Handler tells send from call by what, which is 9 here and
                // 10 for the call button.
                Message msg = handler.obtainMessage();
                msg.arg1 = position;
                msg.what = 9;
                handler.sendMessage(msg);
            }
        });
        viewHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.arg1 = position;
                msg.what = 10;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Section number is the char code of the first sort letter as stored, without
        // upper-casing, so "B" gives 66; an empty sort string throws.
        return contacts.get(position).getSortLetters().charAt(0);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan for the first row whose upper-cased first sort letter equals sectionIndex as
        // a char code: sectionIndex 67 matches the first row starting with 'C' or 'c'. With no
        // match it returns -1, so callers must check before scrolling.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Child views of one row, looked up once and kept in the row's tag.
     */
    static class ContactViewHolder {
        public TextView catalog;
        public TextView name;
        public TextView mobile;
        public ImageButton sendButton;
        public ImageView callButton;
        public TextView delete;
    }
}
