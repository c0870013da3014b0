/*
 * Lists station messages for the signed-in user, with pull-to-refresh, a header button that marks
 * all as read, and a tap that opens one message. getMsg and markAllRead each send the encoded
 * stored username and the token. Their callbacks turn the server code into a handler message: 0
 * for a list, 3 for a mark-all-read result, 2 for a re-login, or the raw network flag. The handler
 * runs on the main thread, stops the refresh spinner and rebuilds the messages list that
 * StationMessageAdapter shows. onResume triggers a reload, so the list is fetched on first show
 * and again each time the screen returns to the front.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.StationMessageAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.StationMessageBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class StationMessageAct extends BaseAct implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private ListView listView;
    private Context context;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;//无消息
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Backing list shared with messageAdapter and indexed directly by onItemClick, so row
     * positions and list indexes must stay in step.
     */
    private List<StationMessageBean> messages = new ArrayList<>();
    private StationMessageAdapter messageAdapter;
    /**
     * Created on the main thread during construction, so all view updates from the network
     * callbacks happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Stopped before the switch so the spinner ends for every message code, including the
            // network error flags.
            refreshLayout.setRefreshing(false);
            String res;
            switch (msg.what) {
                case 0:
                    // The payload is the server's info field, a JSON array of message objects.
                    JSONArray messageArray = JSON.parseArray(msg.getData().getString("res"));
                    // Cleared before the size check so an empty reply also empties the list, e.g.
                    // a reply of [] removes all old rows and shows the empty layout.
                    messages.clear();
                    if (messageArray.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        for (int i = 0; i < messageArray.size(); i++) {
                            StationMessageBean bean = parseMessage(messageArray.getJSONObject(i));
                            messages.add(bean);
                        }
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    // Called in both branches so the list view redraws after the clear as well as
                    // after a refill.
                    messageAdapter.notifyDataSetChanged();
                    break;
                // Code 2 from either request sends the user to the login screen and closes this
                // one.
                case 2:
                    ToastUtils.showToast(context, "请重新登录!");
                    ToastUtils.openActivity(context, LoginActivity.class);
                    finish();
                    break;
                case 3://一键已读
                    res = msg.getData().getString("res");
                    ToastUtils.showToast(context, res);
                    // Reloads after a mark-all-read success so the read flags shown come from the
                    // server.
                    onRefresh();
                    break;
                // -3 and -2 are network flags forwarded unchanged from the callbacks' non -1
                // branch.
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    break;
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    break;
            }
        }
    };

    /**
     * Keeps every field as the raw string from the JSON, including isread and type.
     */
    private StationMessageBean parseMessage(JSONObject json) {
        StationMessageBean bean = new StationMessageBean();
        bean.setTitle(json.getString("title"));
        bean.setIsread(json.getString("isread"));
        bean.setType(json.getString("type"));
        bean.setId(json.getString("id"));
        bean.setAdd_time(json.getString("add_time"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_fragment);
        context = this;
        PreferenceUtils.getInstance(this);
        // Stores 0 when the launching intent has no msg_ver extra; the preference store is
        // initialised on the line before so this write can happen.
        PreferenceUtils.putInt2("msg_ver", getIntent().getIntExtra("msg_ver", 0));//记录驿站消息版本号
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    private Button headButton;

    private void initViews() {
        //后退键设置
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.headtext)).setText("消息中心");
        // The shared header button is shown and relabelled only on this screen.
        headButton = (Button) findViewById(R.id.headbutton);
        headButton.setText("一键已读");
        headButton.setVisibility(View.VISIBLE);
        headButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                markAllRead();//一键已读
            }
        });
        refreshLayout = findViewById(R.id.refresh_container);

        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        // A pull gesture calls onRefresh, which runs the same request as onResume.
        refreshLayout.setOnRefreshListener(this);

        emptyLayout = findViewById(R.id.ll_empty);
        messageAdapter = new StationMessageAdapter(context, messages);
        listView.setAdapter(messageAdapter);
    }

    /**
     * 所有驿站消息标为已读
     */
    private void markAllRead() {
        String uName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String un = StringUtils.encode(uName);
        // Success sends message 3 with the server's info text, which the handler shows and then
        // follows with a reload.
        ExpressApi.getInstance().readAllStationMsg(un, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int flag, final String res, List<Cookie> cookies) {
                // A flag of -1 means a reply body arrived; other flags are forwarded as message
                // codes such as -2 or -3.
                if (flag == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    // The code field is text and is parsed to an int; negative values carry a
                    // readable message in info.
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    // Negative codes show info through a posted Runnable and send no message code.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                    } else {
                        // Only codes 0 and 2 send a message; any other non-negative code sends
                        // nothing.
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(flag);
                }
            }
        }, this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes messages directly because the adapter was built on that same list.
        Intent intent = new Intent(this, MessageDetailAct.class);
        intent.putExtra("title", messages.get(position).getTitle());
        intent.putExtra("id", messages.get(position).getId());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false reports the long press as not handled.
        return false;
    }

    @Override
    public void onRefresh() {
        getMsg();
    }

    private void getMsg() {
        String uName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String un = StringUtils.encode(uName);
        // Success sends message 0 with the info text, which the handler parses as the new message
        // list.
        ExpressApi.getInstance().getStationMsg(un, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int flag, final String res, List<Cookie> cookies) {
                if (flag == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(flag);
                }
            }
        }, this);
    }
}
