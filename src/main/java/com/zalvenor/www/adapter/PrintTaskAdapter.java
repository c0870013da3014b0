/*
 * Lists PrintTaskBean entries with their print id and time, plus one action view and a progress
 * bar driven by print status and the adapter's mode. A tap on the action view is passed to the
 * shared Handler as a Message carrying the row position, a status flag and the task's print id,
 * and the Handler's owner decides what to do with it. Rows reuse their views through a
 * PrintTaskViewHolder stored as the tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.PrintTaskBean;

import java.util.List;

@SuppressWarnings("ALL")
public class PrintTaskAdapter extends BaseAdapter {

    private Context context;
    private List<PrintTaskBean> tasks;
    private Handler handler;
    /**
     * Only "1" is tested; any other value, null excepted, follows the else branch in getView.
     */
    private String mode;

    public PrintTaskAdapter(Context context, List<PrintTaskBean> tasks, Handler handler, String mode) {
        this.context = context;
        this.tasks = tasks;
        this.handler = handler;
        this.mode = mode;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PrintTaskViewHolder holder;
        if (convertView == null) {
            holder = new PrintTaskViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.println_task_layout, null);
            holder.orderIdView = (TextView) convertView.findViewById(R.id.tv_println_order_id);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_println_time);
            holder.actionView = (TextView) convertView.findViewById(R.id.tv_checkup);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_print);
            convertView.setTag(holder);
        } else {
            holder = (PrintTaskViewHolder) convertView.getTag();
        }

        final PrintTaskBean task = tasks.get(position);
        holder.orderIdView.setText("订单号：" + task.getPrintid());
        holder.timeView.setText("打印时间：" + task.getTime());
        // Status 0 means in progress and shows the progress bar. In mode "1" the action view is
        // always visible, offering cancel while printing and preview after. In other modes it is
        // hidden while printing, so a tap can only come from a finished task there.
        if (mode.equals("1")) {
            holder.actionView.setVisibility(View.VISIBLE);
            if (task.getPrintstatus() == 0) {
                holder.actionView.setText("取消打印");
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.actionView.setText("预览");
            }

        } else {
            if (task.getPrintstatus() == 0) {
                holder.actionView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.actionView.setVisibility(View.VISIBLE);
                holder.actionView.setText("预览");
            }
        }

        // The listener is rebuilt on each bind, so it captures this row's position and task.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.arg1 = position;
                // arg2 is 0 for a task with status 0 and 1 for any other status, so the Handler
                // can tell a cancel request from a preview; with mode other than "1", only 1 can
                // arrive.
                if (task.getPrintstatus() == 0)
                    msg.arg2 = 0;
                else
                    msg.arg2 = 1;
                msg.what = 10;
                Bundle bundle = new Bundle();
                // The print id also travels in the Bundle under "docId", so the receiver does not
                // need the list to find the task.
                bundle.putString("docId", task.getPrintid());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }

    class PrintTaskViewHolder {
        TextView orderIdView;
        TextView timeView;
        TextView actionView;
        ProgressBar progressBar;
    }
}
