/*
 * Shows SendList records in a list view, one row per record. Each row has buttons that open the
 * detail and clock-date screens and a delete link that asks the Handler to delete the record.
 * getView inflates or reuses a row and hands the record to the row's SendListViewHolder, which
 * fills the text views and shows edit and delete only for records with a non-empty clock result
 * and status "1". The holder is its own click listener and reads its current record at click time,
 * so a recycled row acts on the record it was last bound to. A null list counts as empty.
 */
package com.zalvenor.www.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.DetailActivity;
import com.zalvenor.www.ModifyClockdateActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.SendList;

import java.util.List;

public class SendListAdapter2 extends BaseAdapter {
    private List<SendList> sendLists;
    /**
     * Handed to each new row holder, which keeps its own copy of the reference.
     */
    private String userId;
    private Handler handler;

    public SendListAdapter2(List<SendList> sendLists, String userId, Handler handler) {
        this.sendLists = sendLists;
        this.userId = userId;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for one.
        return sendLists == null ? 0 : sendLists.size();
    }

    @Override
    public Object getItem(int position) {
        return getSendListAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SendList getSendListAt(int position) {
        // Returns null for a null list; otherwise the list's own bounds check applies.
        return sendLists == null ? null : sendLists.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        SendListViewHolder holder;

        // A convertView without a tag is not one of these rows, so a fresh row is inflated instead
        // of casting a missing holder.
        if (convertView != null && convertView.getTag() != null) {
            rootView = convertView;
            holder = (SendListViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rootView = inflater.inflate(R.layout.list_item_sendlist, null);
            holder = new SendListViewHolder(userId, rootView);
            rootView.setTag(holder);
        }

        // Binding on every call keeps a reused row's texts and its click target in step with this
        // position.
        holder.bind(getSendListAt(position));

        return rootView;
    }

    /**
     * This is an inner class, not a static one, so the delete click can reach the adapter's
     * handler.
     */
    public final class SendListViewHolder implements View.OnClickListener {
        TextView idText;
        TextView typeText;
        TextView timeText;
        TextView listResText;
        TextView contentText;
        TextView clockResText;
        TextView statusText;
        TextView titleText;
        TextView deleteText;
        Button statusButton;
        Button editButton;

        private String userId;

        SendList sendList;

        public SendListViewHolder(String userId, View parent) {
            this.userId = userId;

            idText = (TextView) parent.findViewById(R.id.sid);
            typeText = (TextView) parent.findViewById(R.id.typeres);
            timeText = (TextView) parent.findViewById(R.id.stime);
            listResText = (TextView) parent.findViewById(R.id.listres);
            contentText = (TextView) parent.findViewById(R.id.content);
            clockResText = (TextView) parent.findViewById(R.id.clockres);
            statusText = (TextView) parent.findViewById(R.id.sstatus);
            deleteText = (TextView) parent.findViewById(R.id.del);
            statusButton = (Button) parent.findViewById(R.id.statusbutton);
            editButton = (Button) parent.findViewById(R.id.editclockbutton);

            // Listeners are attached once per row. They read the sendList field when clicked, so
            // rebinding redirects them without adding new listeners.
            statusButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            deleteText.setOnClickListener(this);
        }

        public void bind(SendList sendList) {
            this.sendList = sendList;
            fillViews();
        }

        private void fillViews() {

            idText.setText(sendList.getId());
            typeText.setText(sendList.getSend_type());
            timeText.setText(sendList.getAdd_time());
            listResText.setText(sendList.getListres());
            clockResText.setText(sendList.getClockres());
            // Edit and delete appear only when the clock result is non-empty and the status is
            // "1"; an empty clock result hides both whatever the status. A null clock result or
            // status throws here.
            if (sendList.getClockres().equals("")) {
                editButton.setVisibility(View.GONE);
                deleteText.setVisibility(View.GONE);
            } else {
                if (sendList.getStatus().equals("1")) {
                    editButton.setVisibility(View.VISIBLE);
                    deleteText.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                    deleteText.setVisibility(View.GONE);
                }
            }

            contentText.setText(sendList.getContents());
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.statusbutton:
                    System.out.println(sendList.getId() + "===" + view.getId());
                    // Opens the detail screen with the record id under the extra key sendid.
                    view.getContext().startActivity(new Intent(view.getContext(), DetailActivity.class).putExtra("sendid", sendList.getId()));
                    break;
                case R.id.editclockbutton:
                    System.out.println(sendList.getId() + "===" + view.getId());
                    // Opens the clock-date screen with the id and the current clock result as
                    // olddate.
                    view.getContext().startActivity(new Intent(view.getContext(), ModifyClockdateActivity.class).putExtra("sendid", sendList.getId()).putExtra("olddate", sendList.getClockres()));
                    break;
                case R.id.del:
                    // Deletion is left to the Handler: what is 3, and the record id goes under
                    // send_id in the message's data Bundle.
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    Bundle mapDel = new Bundle();
                    mapDel.putString("send_id", sendList.getId());
                    msg.setData(mapDel);
                    handler.sendMessage(msg);
                    break;
            }
        }
    }
}
