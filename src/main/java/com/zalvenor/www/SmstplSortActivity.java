/*
 * Lets the user reorder a list of text templates or text ads by dragging, then sends the new order
 * to the server. The caller must pass a "tag" extra. When it is "txt", the "list" extra is read as
 * Smstpl items; any other value reads it as Txt items. The same tag is checked again on drop and
 * on submit, and it is sent with the request. A drop moves the item inside the adapter, and the
 * header button turns the list order into descending sort numbers for submitSort. The network
 * callback maps the reply to a message code, and the handler closes the loading dialog and acts on
 * the main thread.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.TemplateAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.Smstpl;
import com.zalvenor.www.bean.SortData;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpCallback;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 短信模板/文字广告排序
 */
public class SmstplSortActivity extends BaseAct implements View.OnClickListener {

    private DragSortListView dragListView;
    private TemplateAdapter adapter;
    /**
     * Replaced by the intent list when tag is "txt"; otherwise it stays empty and txtList holds
     * the data instead.
     */
    private List<Smstpl> smstplList = new ArrayList<Smstpl>();
    private List<Txt> txtList;
    private Context context;
    private Button headButton;
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smstpl_sort_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        tag = getIntent().getStringExtra("tag");
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headText = (TextView) findViewById(R.id.headtext);
        headText.setText("");

        headButton = (Button) findViewById(R.id.headbutton);
        headButton.setVisibility(View.VISIBLE);
        headButton.setText("");
        headButton.setOnClickListener(this);
        dragListView = (DragSortListView) findViewById(R.id.follow_list);
        dragListView.setDropListener(dropListener);


        // Both branches cast the serializable extra without a check, so the sender must put a list
        // of the matching item type under "list".
        if (tag.equals("txt")) {
            smstplList = (List<Smstpl>) getIntent().getSerializableExtra("list");
            adapter = new TemplateAdapter<Smstpl>(this, smstplList, tag);
        } else {
            txtList = (List<Txt>) getIntent().getSerializableExtra("list");
            adapter = new TemplateAdapter<Txt>(this, txtList, tag);
        }
        dragListView.setAdapter(adapter);
        dragListView.setDragEnabled(true);// 开启拖动排序
    }

    /**
     * Closes the loading dialog before looking at the code, including codes that have no case
     * below.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (dialog != null) {
                dialog.dismiss();
            }
            Bundle bundle = null;
            String res = null;
            switch (msg.what) {
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    break;
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    break;

                case 0:
                    ToastUtils.showToast(context, "");
                    finish();
                    break;

                // 4 carries the server's return_info text for a negative return_code and keeps the
                // screen open.
                case 4:
                    bundle = msg.getData();
                    res = bundle.getString("res");
                    ToastUtils.showToast(context, res);
                    break;

                // 2 means the server asks for a new login, so the user is sent to LoginActivity.
                case 2:
                    ToastUtils.showToast(context, "");
                    ToastUtils.startActivity(context, LoginActivity.class);
                    finish();
                    break;

                // -1 arrives when a reply was parsed but its return_code matched no branch in
                // submitSort, e.g. return_code 1; the screen just closes.
                case -1:
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton: // 提交
                List<SortData> dataList = new ArrayList<SortData>();
                if (tag.equals("txt")) {
                    for (int i = 0; i < smstplList.size(); i++) {
                        SortData data = new SortData();
                        data.setId(smstplList.get(i).getId());
                        // Sort values count down from the list size, so the top row gets the
                        // highest number: with 3 items the ids get "3", "2", "1" in order.
                        data.setSort(String.valueOf(smstplList.size() - i));
                        dataList.add(data);
                    }
                } else {
                    for (int i = 0; i < txtList.size(); i++) {
                        SortData data = new SortData();
                        data.setId(String.valueOf(txtList.get(i).getId()));
                        data.setSort(String.valueOf(txtList.size() - i));
                        dataList.add(data);
                    }
                }
                // fastjson serializes each SortData through its getters into a JSON array, and the
                // parsed and re-serialized text is what goes out as the request's list.
                String list = JSON.toJSONString(dataList);
                JSONArray jsonArray = JSONArray.parseArray(list);

                String list_data = jsonArray.toJSONString();
                submitSort(list_data);
                break;
        }
    }

    private String tag = "";

    /**
     * 拖动监听器
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        public void drop(int from, int to) {
            // Dropping an item back on its own slot changes nothing. Otherwise the item is removed
            // at from and inserted at to, so to counts positions after the removal.
            if (from != to) {
                Object item;
                if (tag.equals("txt")) {
                    item = (Smstpl) adapter.getItem(from); // 得到要拖动的项
                } else {
                    item = (Txt) adapter.getItem(from);
                }
                adapter.removeItem(from); // 移除原来位置的项
                adapter.addItem(item, to); // 添加到新位置
            }
        }
    };

    private void submitSort(String list) {
        // The username and token are sent exactly as stored.
        String key = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // Kept in a field so the handler can dismiss it whatever the outcome.
        dialog = ExpressApi.createLoadingDialog(context, "");
        dialog.show();
        ExpressApi.getInstance().sortTemplate(key, token, list, tag, new HttpCallback.Callback() {
            @Override
            public void execute(int status, String res, List<Cookie> cookies) {
                Message message = null;
                Bundle bundle = null;
                // Status -1 means a body came back, which must be JSON with a numeric return_code
                // or parseInt throws.
                if (status == -1) {
                    Log.d("sorttpl:", res);
                    JSONObject json = JSON.parseObject(res);
                    int code = Integer.parseInt(json.getString("return_code"));
                    String info = json.getString("return_info");
                    message = new Message();
                    // return_code 0 ends the screen, negative codes show return_info and leave it
                    // open, and 2 forces a new login.
                    if (code == 0) {
                        message.what = 0;
                        bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        return;
                    } else if (code < 0) {
                        message.what = 4;
                        bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                        return;
                    } else if (code == 2) {
                        message.what = 2;
                        handler.sendMessage(message);
                        return;
                    }
                }
                // Reached for transport statuses such as -2 or -3, and also for a parsed reply
                // whose code matched none of the branches, which arrives as -1.
                handler.sendEmptyMessage(status);
            }
        }, this);
    }
}
