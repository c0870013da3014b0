/*
 * Lists the signed-in user's SMS reply threads from the local database, one row per mobile, and
 * lets the user delete one thread, delete all threads, open a thread or open the server search.
 * refreshList runs on every onResume, so changes made in ReplyDdetailAct appear on return. The
 * handler is handed to ReplyListAdapter and treats what 0, with arg1 as a row position, as a
 * request to delete that thread. Tapping a row starts ReplyDdetailAct with that row's mobile as
 * "mob".
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.adapter.ReplyListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.ReplyListBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ReplyListActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ReplyListAdapter listAdapter;
    private Context context;
    /**
     * Bound to listAdapter; refreshList and the delete actions change it in place.
     */
    private List<ReplyListBean> replyList = new ArrayList<>();
    private ImageView clearAllButton;
    private String username;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_list_activity);
        context = this;
        username = PreferenceUtils.getString2("username", "");
        initViews();
        // The "ver" extra is stored under a key that starts with the username, so each user keeps
        // a separate value.
        PreferenceUtils.putString2(username + "ver", getIntent().getStringExtra("ver"));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate picks up database changes made while another
        // screen was on top.
        refreshList();
    }

    private void refreshList() {
        replyList.clear();
        KDGApplication.dbHelper.open();
        Cursor replyListCursor = KDGApplication.dbHelper.queryReplyList(username);
        int replyListCounts = replyListCursor.getCount();
        if (replyListCursor != null && replyListCounts > 0) {
            // Reads getCount rows in cursor order, without the reversal the detail screen applies.
            while (replyListCounts > 0) {
                ReplyListBean replyListBean = new ReplyListBean();
                replyListBean.setMobile(replyListCursor.getString(1));
                replyListBean.setSms_code(replyListCursor.getString(2));
                replyListBean.setAdd_time(replyListCursor.getString(3));
                // Contents come from column 5 unless it is null or empty, in which case column 4
                // is used.
                if (TextUtils.isEmpty(replyListCursor.getString(5)))
                    replyListBean.setContents(replyListCursor.getString(4));
                else
                    replyListBean.setContents(replyListCursor.getString(5));
                replyListBean.setType(replyListCursor.getString(6));
                replyListBean.setCont(replyListCursor.getInt(7));
                replyList.add(replyListBean);
                replyListCounts--;
                replyListCursor.moveToNext();
            }
        }
        replyListCursor.close();
        // After the refill the adapter is redrawn, and either the list or the empty layout is
        // shown depending on the row count.
        listAdapter.notifyDataSetChanged();
        if (replyList.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("用户回复");
        clearAllButton = (ImageView) findViewById(R.id.headbutton);
        clearAllButton.setVisibility(View.VISIBLE);
        clearAllButton.setOnClickListener(this);
        clearAllButton.setImageResource(R.drawable.icon_del_write);
        findViewById(R.id.ll_search).setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        listView = (ListView) findViewById(R.id.lv_reply_list);
        listView.setOnItemClickListener(this);
        // handler is a field initialised during construction, so it is already non-null here even
        // though it is declared further down.
        listAdapter = new ReplyListAdapter(context, replyList,handler);
        listView.setAdapter(listAdapter);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    // the message is recycled after dispatch, so keep the position
                    final int position = msg.arg1;
                    final View parent = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                    ((TextView) parent.findViewById(R.id.tv_tip_title)).setText("删除提醒");
                    ((TextView) parent.findViewById(R.id.tv_tip_msg)).setText("是否删除与" + replyList.get(position).getMobile() + "的短信记录？");
                    parent.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupUtils.dismiss(parent);
                        }
                    });
                    parent.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KDGApplication.dbHelper.open();
                            // The database rows are removed by mobile first, then the row at
                            // position is dropped from the list.
                            KDGApplication.dbHelper.deleteReplyByMobile(replyList.get(position).getMobile());
                            replyList.remove(position);
                            listAdapter.notifyDataSetChanged();
                            PopupUtils.dismiss(parent);

                        }
                    });
                    PopupUtils.show(ReplyListActivity.this, parent);
                    break;
            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                this.finish();
                break;
            case R.id.headbutton:
                final View parent = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                ((TextView) parent.findViewById(R.id.tv_tip_title)).setText("删除提醒");
                ((TextView) parent.findViewById(R.id.tv_tip_msg)).setText("是否删除所有的的短信记录？");
                parent.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismiss(parent);
                    }
                });
                parent.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KDGApplication.dbHelper.open();
                        // Removes every thread for username. The empty layout is shown directly
                        // because refreshList is not run here.
                        KDGApplication.dbHelper.deleteAllByUser(username);
                        replyList.clear();
                        listAdapter.notifyDataSetChanged();
                        PopupUtils.dismiss(parent);
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                });
                PopupUtils.show(this, parent);
                break;
            case R.id.ll_search:
                // ll_search opens the server-side search screen.
                ToastUtils.openActivity(context, ReplyActivity.class);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ReplyDdetailAct.class);
        // "mob" is the extra that ReplyDdetailAct reads in onCreate.
        intent.putExtra("mob", replyList.get(position).getMobile());
        startActivity(intent);
    }
}
