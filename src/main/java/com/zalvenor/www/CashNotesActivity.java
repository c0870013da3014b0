/*
 * Shows paged withdrawal records in a pull list. loadNotes requests a page, and its callback hands
 * the result to the handler. On page 1 the handler rebuilds the list and adapter; on later pages
 * it appends rows and notifies the adapter. pageNum is shared between onRefresh, onLoadMore and
 * the handler's failure branch. NotesAdapter renders each record's type, amount, order number,
 * time and status.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.CashNoteBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 提现记录页面
 */
public class CashNotesActivity extends Activity implements PullListView.ListViewListener {
    private PullListView pullListView;
    private NotesAdapter adapter;
    /**
     * Starts at 1. onRefresh resets it and onLoadMore increments it before requesting. The failure
     * branch reads it to decide which indicator to stop.
     */
    private int pageNum = 1;
    private Context context;
    /**
     * Shared with NotesAdapter by reference, so appending here plus notifyDataSetChanged is enough
     * to show new rows.
     */
    private List<CashNoteBean> notes = new ArrayList<>();
    private Dialog dialog;
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            switch (msg.what) {
                case 1://设置数据
                    // res is the response's info field, parsed here as a JSON array with one
                    // record object per element.
                    String res = msg.getData().getString("res");
                    final int page = msg.getData().getInt("page");
                    Log.e("列表数据-----", res);
                    List<CashNoteBean> temp = new ArrayList<CashNoteBean>();
                    JSONArray jsonArr = JSONArray.parseArray(res);
                    for (int i = 0; i < jsonArr.size(); i++) {
                        JSONObject jsonObject = jsonArr.getJSONObject(i);
                        CashNoteBean bean = parseNote(jsonObject);
                        temp.add(bean);
                    }
                    // Page 1 replaces the contents and sets a fresh adapter. Later pages append to
                    // the same list.
                    if (page == 1) {
                        notes.clear();
                        notes.addAll(temp);
                        adapter = new NotesAdapter(notes);
                        pullListView.setAdapter(adapter);
                        pullListView.stopRefresh();
                        pullListView.setFirstPage(true);
                    } else {
                        notes.addAll(temp);
                        adapter.notifyDataSetChanged();
                        // Passes whether this page came back empty.
                        pullListView.stopLoadMore(temp.size() == 0);
                        pullListView.setFirstPage(false);
                    }
                    break;
                // Reached by negative codes, code 2 and network states. It uses the current
                // pageNum rather than the page of the failed request.
                default:// 失败时结束刷新或加载
                    if (pageNum == 1) {
                        pullListView.stopRefresh();
                    } else {
                        pullListView.stopLoadMore(false);
                    }
                    break;
            }
        }
    };

    /**
     * Copies nine string fields. fastjson's getString returns null for a missing key, which
     * getView cannot handle for cash_type and is_ok.
     */
    private CashNoteBean parseNote(JSONObject jsonObject) {
        CashNoteBean bean = new CashNoteBean();
        bean.setAdd_time(jsonObject.getString("add_time"));
        bean.setBill_num(jsonObject.getString("bill_num"));
        bean.setCash(jsonObject.getString("cash"));
        bean.setCash_type(jsonObject.getString("cash_type"));
        bean.setNote(jsonObject.getString("note"));
        bean.setDev_type(jsonObject.getString("dev_type"));
        bean.setIs_ok(jsonObject.getString("is_ok"));
        bean.setTrade_num(jsonObject.getString("trade_num"));
        bean.setOk_time(jsonObject.getString("ok_time"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_notes_activity);
        context = this;
        initViews();
        // The first page is requested as soon as the views exist.
        loadNotes(pageNum);
    }

    private void loadNotes(final int page) {
        dialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        dialog.show();
        String user = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        user = StringUtils.encode(user);
        ExpressApi.getInstance().getCashNotes(user, token, page, new HttpHelper.Callback() {
            @Override
            public void execute(int state, final String res, List<Cookie> cookies) {
                // State -1 means a response body arrived; other states go to the handler, which
                // dismisses the dialog and ends the refresh or load-more.
                if (state == -1) {
                    System.out.println(res);
                    JSONObject object = JSON.parseObject(res);
                    // code must be a numeric string or parseInt throws. For codes 0 and 2, info
                    // carries the record array.
                    final int code = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");
                    // A negative code posts the toast and also sends the code itself as a message,
                    // so the default branch stops refresh or load-more.
                    if (code < 0) {//失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (dialog != null) {//失败时关闭弹窗
                                    dialog.dismiss();
                                }
                            }
                        });
                        handler.sendEmptyMessage(code);
                        return;
                    }
                    //返回成功
                    Message msg = new Message();
                    // Code 0 bundles info with the page captured by this call, so the handler
                    // knows whether to replace or append.
                    if (code == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        bundle.putInt("page", page);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;
                    }
                    // Code 2 becomes message 2, which the handler's default branch treats like a
                    // failure, leaving the list unchanged.
                    if (code == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                }
                // Any other state goes straight to the default branch with that state as the
                // message code.
                handler.sendEmptyMessage(state);

            }
        }, this);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headtext)).setText("提现记录");
        pullListView = (PullListView) findViewById(R.id.lv_notes_list);
        // Both gestures are enabled, and they reach onRefresh and onLoadMore through the listener
        // set below.
        pullListView.setPullRefreshEnable(true);
        pullListView.setPullLoadEnable(true);
        pullListView.setListViewListener(this);
        // An adapter over the empty list exists before the first response. The page-1 handler
        // replaces it.
        adapter = new NotesAdapter(notes);
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadNotes(pageNum);
    }

    @Override
    public void onLoadMore() {
        // A failed load does not decrement pageNum, so the next load-more asks for the page after
        // it.
        pageNum++;
        loadNotes(pageNum);
    }

    private class NotesAdapter extends BaseAdapter {
        /**
         * The same list instance as the activity's notes field.
         */
        private List<CashNoteBean> notes;

        public NotesAdapter(List<CashNoteBean> notes) {
            this.notes = notes;
        }

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            NoteViewHolder holder;
            // Inflates and looks up views only when no recycled row is given. Otherwise it reuses
            // the holder stored in the view's tag.
            if (convertView == null) {
                holder = new NoteViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.cash_note_item, null);
                holder.addTimeText = (TextView) view.findViewById(R.id.tv_addtime);
                holder.cashTypeText = (TextView) view.findViewById(R.id.tv_note);
                holder.statusText = (TextView) view.findViewById(R.id.tv_status);
                holder.transOrderText = (TextView) view.findViewById(R.id.tv_trans_order);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (NoteViewHolder) view.getTag();
            }
            CashNoteBean bean = notes.get(position);
            // cash_type must be non-null. "1" is labelled WeChat and every other value Alipay.
            if (bean.getCash_type().equals("1")) {//微信
                holder.cashTypeText.setText("微信提现" + "    " + bean.getCash());
            } else {//支付宝
                holder.cashTypeText.setText("支付宝提现" + "   " + bean.getCash());
            }
            holder.transOrderText.setText("交易单号:" + bean.getBill_num());
            holder.addTimeText.setText(bean.getAdd_time());

            // is_ok must be non-null for the string switch. Values other than "0", "1" or "2"
            // leave a recycled row's previous status text and colour.
            switch (bean.getIs_ok()) {
                case "0":
                    holder.statusText.setText("审核中");
                    holder.statusText.setTextColor(Color.parseColor("#39b54a"));
                    break;
                case "1":
                    holder.statusText.setText("提现成功");
                    holder.statusText.setTextColor(Color.parseColor("#56C1F7"));
                    break;
                case "2":
                    holder.statusText.setText("提现失败");
                    holder.statusText.setTextColor(Color.parseColor("#FF0033"));
                    break;
                default:
                    break;
            }
            return view;
        }

        class NoteViewHolder {
            /**
             * Cached child views of one row, filled once on inflation and reused for every later
             * bind.
             */
            TextView transOrderText, cashTypeText, statusText, addTimeText;
        }
    }
}
