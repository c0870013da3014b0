/*
 * Feeds an ExpandableListView where each group is a MessageListBean shown in the right-hand bubble
 * layout. Its children are the ReplyBean entries of that group's mlist, shown in the left-hand
 * layout. Counts, items and ids all come straight from list positions, so ids shift whenever the
 * list is reordered, and hasStableIds reports false to match. Both row kinds pick a small dot
 * drawable from the item's type string. A child with empty contents is hidden rather than removed
 * from the count.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.MessageListBean;
import com.zalvenor.www.bean.ReplyBean;

import java.util.List;

public class ExpandableMessageAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<MessageListBean> groups;

    public ExpandableMessageAdapter(Context context,List<MessageListBean> groups){
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's mlist must be non-null; its size is the child count, and getChildView casts
        // its entries to ReplyBean.
        return groups.get(groupPosition).getMlist().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getMlist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.chatlist_right_item, parent, false);
            holder.headImage = (ImageView) convertView.findViewById(R.id.chatright_head);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.messageText = (TextView) convertView.findViewById(R.id.chatright_message);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_send_time);
            convertView.setTag(holder);
        }else{
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Type "2" selects one dot drawable and every other value selects the other; getType must
        // not return null, since equals is called on it.
        if (groups.get(groupPosition).getType().equals("2")){
            holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_wx);
        }else{
            holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_dx);
        }
        holder.messageText.setText(groups.get(groupPosition).getMsg());
        // Only the first 16 characters of the time are shown, so a time string shorter than 16
        // throws.
        holder.timeText.setText(groups.get(groupPosition).getTimes().substring(0,16));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            // Child rows are inflated without a parent, and a recycled child view is reused
            // together with the holder kept in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.left_layout, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.chatleft_head);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.messageText = (TextView) convertView.findViewById(R.id.chatleft_message);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_send_time);
            convertView.setTag(holder);
        }else{
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (((ReplyBean) groups.get(groupPosition).getMlist().get(childPosition)).getType().equals("2")){
            holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_wx);
        }else{
            holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_dx);
        }
        // Null or empty contents hide the child with GONE instead of dropping it, so the child
        // count stays the same; the else branch must set VISIBLE again because a recycled view may
        // have been hidden for an earlier child.
        if(TextUtils.isEmpty(((ReplyBean) groups.get(groupPosition).getMlist().get(childPosition)).getContents())){
            convertView.setVisibility(View.GONE);
        }else{
            convertView.setVisibility(View.VISIBLE);
            holder.messageText.setText(((ReplyBean) groups.get(groupPosition).getMlist().get(childPosition)).getContents());
            holder.timeText.setText(((ReplyBean) groups.get(groupPosition).getMlist().get(childPosition)).getAdd_time().substring(0, 16));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected or clicked in the list.
        return false;
    }

    private class ChildViewHolder{
        ImageView headImage;
        ImageView typeIcon;
        TextView messageText;
        TextView timeText;
    }

    class GroupViewHolder{
        ImageView headImage;
        ImageView typeIcon;
        TextView messageText;
        TextView timeText;
    }
}
