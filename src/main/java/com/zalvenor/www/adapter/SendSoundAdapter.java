/*
 * Lists ListItemSendSound entries, showing a running number and a phone number in each row and
 * letting the user clear a row's number with its delete button. getView reuses or inflates a row
 * and binds its entry to a SoundViewHolder. The row number is position + 1 + startIndex, so a
 * paged list can keep counting. Clearing edits only the bound entry and that row's text; the
 * adapter is not notified.
 */
package com.zalvenor.www.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.ListItemSendSound;

import java.util.ArrayList;
import java.util.List;

public class SendSoundAdapter extends BaseAdapter {
    private List<ListItemSendSound> items;
    private int startIndex;

    public SendSoundAdapter(List<ListItemSendSound> items) {
        this.items = items;
        // A null list is replaced by an empty one so getCount and getView need no null checks.
        if (items == null) {
            this.items = new ArrayList<ListItemSendSound>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getSoundAt(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public ListItemSendSound getSoundAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        SoundViewHolder holder;

        if (convertView != null && convertView.getTag() != null) {
            rootView = convertView;
            holder = (SoundViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rootView = inflater.inflate(R.layout.listitem_sendsound, null);
            holder = new SoundViewHolder(rootView);
            rootView.setTag(holder);
        }

        ListItemSendSound sound = getSoundAt(position);
        // The shown number is 1-based and offset by startIndex: position 0 with startIndex 20
        // shows 21.
        holder.bind(position + 1 + startIndex, sound);

        return rootView;
    }

    /**
     * Refreshes so every visible row is renumbered from the new offset.
     */
    public void setStartIndex(int i) {
        startIndex = i;
        notifyDataSetChanged();
    }

    private final static class SoundViewHolder implements View.OnClickListener {

        private TextView indexText;
        private TextView phoneText;
        private ImageButton deleteButton;

        private ListItemSendSound sound;

        public SoundViewHolder(View parent) {

            indexText = (TextView) parent.findViewById(R.id.index);
            phoneText = (TextView) parent.findViewById(R.id.phonenumber);
            deleteButton = (ImageButton) parent.findViewById(R.id.delete);

            deleteButton.setOnClickListener(this);
        }

        public void bind(int position, ListItemSendSound sound) {
            this.sound = sound;

            indexText.setText(position + "");
            phoneText.setText(sound.getPhoneNumber());

            // The delete button is hidden when the number is null or empty, since there is nothing
            // to clear.
            if (TextUtils.isEmpty(sound.getPhoneNumber())) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // The text and the entry are both cleared, but the button stays visible until the row
            // is bound again.
            phoneText.setText("");
            sound.setPhoneNumber("");
        }
    }
}
