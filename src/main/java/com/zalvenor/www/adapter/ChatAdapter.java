/*
 * Backs a chat ListView with a list of ReplyBean items, drawing each item as one of two bubble
 * layouts chosen by its sender value. getItemViewType serves two callers. ListView uses it for
 * recycling, so a row is only handed a convertView of its own type. getView uses it to pick the
 * layout when inflating and the fields to show when binding. The list is kept as passed, not
 * copied.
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
import com.zalvenor.www.bean.ReplyBean;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    private List<ReplyBean> replies;
    private Context context;

    public ChatAdapter(Context context, List<ReplyBean> replies) {
        this.context = context;
        this.replies = replies;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int position) {

        return replies.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The sender value doubles as the view type, so it must be 0 or 1 to stay inside the two
        // types declared below; ListView relies on it to recycle rows only into views of the same
        // layout.
        return replies.get(position).getReplysender();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        // A null convertView means nothing to recycle, so the layout for this type is inflated and
        // its views are cached in a holder stored as the tag; otherwise the holder comes from the
        // tag, and since recycling is per type it matches the layout.
        if(convertView == null){
            if (getItemViewType(position) == 0) {
                holder = new ChatViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.left_layout, null);
                holder.headImage = (ImageView) convertView.findViewById(R.id.chatleft_head);
                holder.messageText = (TextView) convertView.findViewById(R.id.chatleft_message);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_send_time);
                convertView.setTag(holder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.chatlist_right_item, parent, false);
                holder = new ChatViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.chatright_head);
                holder.messageText = (TextView) convertView.findViewById(R.id.chatright_message);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_send_time);
                convertView.setTag(holder);
            }
        }else {
            holder = (ChatViewHolder) convertView.getTag();
        }
        // Type 0 shows the contents and add time, any other type shows the source content and send
        // time; each time string needs at least 16 characters, as only the first 16 are shown and
        // a shorter one throws StringIndexOutOfBoundsException.
        if (getItemViewType(position) == 0) {
            holder.messageText.setText(replies.get(position).getContents());
            holder.timeText.setText(replies.get(position).getAdd_time().substring(0, 16));
        }
        else
        {
            holder.messageText.setText(replies.get(position).getSource_con());
            holder.timeText.setText(replies.get(position).getSend_time().substring(0, 16));
        }
        return convertView;
    }

    class ChatViewHolder {
        ImageView headImage;
        TextView messageText;
        TextView timeText;
    }
}
