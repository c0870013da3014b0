/*
 * Shows the user's message list with pull-to-refresh, opens the matching screen when a message is
 * tapped, and deletes messages or marks them read on the server. Each server call runs
 * asynchronously and reports back through one handler. The handler refills the messages list,
 * sends the user to login when the session is invalid, shows network errors, or reloads after a
 * delete. initViews must run before any load because it sets activity, which the requests, toasts
 * and row inflation all use. onResume, the swipe gesture and a plain delete all reach loadMessages
 * through onRefresh, while reading and delete-after-read change nothing locally and are picked up
 * by the reload when the fragment resumes.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.BasewebActivity;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.MerchantDetailActivity;
import com.zalvenor.www.MsgtextActivity;
import com.zalvenor.www.OrderDetailsActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.MessageBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

import org.json.JSONException;

public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout ll_empty;
    private MessageAdapter adapter;
    /**
     * Host activity captured in initViews; it is null until onViewCreated has run.
     */
    private Activity activity;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backing list shared by reference with the adapter and refilled only by the handler.
     */
    private List<MessageBean> messages = new ArrayList<MessageBean>();
    /**
     * Holds the most recently parsed message while the handler rebuilds the list.
     */
    private MessageBean currentMessage;
    /**
     * Every message first stops the refresh spinner. what 0 carries the message array under "res",
     * 2 is an invalid session, -2 and -3 are network statuses forwarded from the callbacks, and 3
     * follows a successful plain delete.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    JSONArray responses = JSON.parseArray(msg.getData().getString("res"));
                    messages.clear();
                    // The empty layout is toggled from the reply size, while the list view itself
                    // stays visible.
                    if(responses.size()>0){
                        ll_empty.setVisibility(View.GONE);
                        for (int i = 0; i < responses.size(); i++) {
                            try {
                                currentMessage = parseMessage(responses.getJSONObject(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            messages.add(currentMessage);
                        }
                    }else {
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // 登录失效
                    ToastUtils.showToast(activity, "请重新登录!");
                    ToastUtils.openActivity(activity, LoginActivity.class);
                    // Finishing the host activity leaves the login screen opened just before it.
                    activity.finish();
                    break;
                case -2:
                    ToastUtils.showToastRes(activity, R.string.net_failed);
                    break;
                case -3:
                    ToastUtils.showToastRes(activity, R.string.net_timeout);
                    break;
                case 3:
                    // 删除成功后刷新列表
                    onRefresh();
                    break;

            }
        }
    };

    /**
     * 解析单条消息
     */
    private MessageBean parseMessage(JSONObject jsonObject) throws JSONException {
        // Copies fourteen string fields; command, type, isdel and isread later decide click
        // handling, delete options and the unread mark.
        MessageBean message = new MessageBean();
        message.setCommand(jsonObject.getString("command"));//报文命令
        message.setDate(jsonObject.getString("date"));//日期
        message.setIcon(jsonObject.getString("icon"));//图标路径
        message.setTitle(jsonObject.getString("title"));
        message.setUrl(jsonObject.getString("url"));//页面路径
        message.setKey(jsonObject.getString("key"));//关键字
        message.setMsg(jsonObject.getString("msg"));//内容
        message.setParame(jsonObject.getString("parame"));//参数
        message.setOpen_id(jsonObject.getString("open_id"));
        message.setIsdel(jsonObject.getString("isdel"));//删除
        message.setIsread(jsonObject.getString("isread"));//是否已读
        message.setType(jsonObject.getString("type"));
        message.setShareurl(jsonObject.getString("shareurl"));//分享超链接
        message.setOrder_id(jsonObject.getString("order_id"));

        return message;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up later in initViews.
        View view = inflater.inflate(R.layout.message_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs here, before onResume starts the first load, so activity and the adapter
        // exist when replies arrive.
        initViews(view);
    }

    private void loadMessages() {
        // Credentials come from stored preferences; only the phone goes through
        // StringUtils.encode.
        String phone = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        phone = StringUtils.encode(phone);
        ExpressApi.getInstance().getMessageList(phone, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, final String result, List<Cookie> headers) {
                // Status -1 means a body arrived. A code below 0 shows info as a toast, 0 passes
                // the info array to the handler, 2 reports an invalid session, and other codes are
                // dropped.
                if (status == -1) {
                    System.out.println(result);
                    com.alibaba.fastjson.JSONObject resultObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    final int code = Integer.parseInt(resultObject.getString("code"));
                    final String info = resultObject.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                } else {
                    // Any status other than -1 is forwarded as the message's what value; the
                    // handler shows a toast only for -2 and -3.
                    handler.sendEmptyMessage(status);
                }
            }
        }, activity);
    }

    private void initViews(View view) {
        activity = getActivity();
        // Called with the host activity before any load reads the saved username and token.
        PreferenceUtils.getInstance(activity);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        // The adapter shares the messages list instance, so handler refills appear after
        // notifyDataSetChanged.
        adapter = new MessageAdapter( messages);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        // The command picks the target: "web" opens a web page, "authorize" the merchant detail,
        // "order" the order detail, and anything else a plain text screen.
        if (messages.get(position).getCommand().equals("web")) {
            String startUrl = messages.get(position).getUrl();
            String userName = PreferenceUtils.getString2("username", "");
            String token = PreferenceUtils.getString2("token", "");
            String endUrl = null;
            // Extra query parameters are joined with & when the URL already has a query and start
            // with ? otherwise. For example, "page?a=1" becomes "page?a=1&parame=…&user_name=…"
            // while "page" becomes "page?parame=…". Only parame is encoded; the user name and
            // token are appended as stored.
            if (startUrl.contains("?")) {
                endUrl = startUrl + "&parame=" + StringUtils.encode(messages.get(position).getParame())
                        + "&user_name=" + userName
                        + "&token=" + token
                        + "&system=android"
                        + "&version=" + PhoneUtils.getVersionName(activity);
            } else {
                endUrl = startUrl + "?parame=" + StringUtils.encode(messages.get(position).getParame())
                        + "&user_name=" + userName
                        + "&token=" + token
                        + "&system=android"
                        + "&version=" + PhoneUtils.getVersionName(activity);
            }

            intent = new Intent(getActivity(), BasewebActivity.class);
            Bundle b = new Bundle();
            String type;
            // Type "1" is passed to the web screen as "10" and any other type is passed unchanged;
            // only type "2" also carries the share URL.
            if (messages.get(position).getType().equals("1")) {
                type = "10";
            } else {
                type = messages.get(position).getType();
            }
            b.putString("url", endUrl);
            b.putString("title", messages.get(position).getTitle());
            b.putString("pic", messages.get(position).getIcon());
            if(type.equals("2")){
                b.putString("shareurl", messages.get(position).getShareurl());
            }
            b.putString("intro", messages.get(position).getMsg());
            b.putString("type", type);
            intent.putExtras(b);

        } else if(messages.get(position).getCommand().equals("authorize")){
            intent = new Intent(getActivity(), MerchantDetailActivity.class);
            // Tag "msg" tells the detail screen it came from a message, and the message key is
            // sent along with open_id.
            intent.putExtra("tag", "msg");
            intent.putExtra("open_id",messages.get(position).getOpen_id());
            intent.putExtra("key",messages.get(position).getKey());
        } else if(messages.get(position).getCommand().equals("order")){
            intent = new Intent(activity, OrderDetailsActivity.class);
            // iscreat 0 and the order id are the inputs to the order detail screen.
            intent.putExtra("iscreat",0);
            intent.putExtra("id",messages.get(position).getOrder_id());
        }else{
            intent = new Intent(getActivity(), MsgtextActivity.class);
            intent.putExtra("title", messages.get(position).getTitle());
            intent.putExtra("add_time", messages.get(position).getDate());
            intent.putExtra("content", messages.get(position).getMsg());
        }



        // Server updates are sent after the screen is launched. isdel "2" deletes the message with
        // fls 1, which asks for no reload; otherwise an unread message ("0") is marked read. The
        // list catches up when onResume reloads on return.
        activity.startActivity(intent);
        if (messages.get(position).getIsdel().equals("2")) {
            deleteMessage(messages.get(position).getKey(), 1);
        } else {
            if (messages.get(position).getIsread().equals("0")) {
                markAsRead(messages.get(position).getKey());
            }
        }
    }

    /**
     * Reports one message as read. A successful reply sends nothing to the handler; only code 2, a
     * negative code (shown as a toast) or a network status are acted on.
     */
    private void markAsRead(String msg_id) {
        String phone = StringUtils.encode(PreferenceUtils.getString2("username", ""));
        String token = PreferenceUtils.getString2("token", "");

        ExpressApi.getInstance().markMessageRead(phone, token, msg_id, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, final String result, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(result);
                    com.alibaba.fastjson.JSONObject resultObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    final int code = Integer.parseInt(resultObject.getString("code"));
                    final String info = resultObject.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        switch (code) {
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        }, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment becomes visible again, including on return from the
        // screens a tap opens.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadMessages();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        // The delete option is offered for every isdel value except "0". Returning true consumes
        // the long press, so no click is delivered as well.
        if (!messages.get(position).getIsdel().equals("0")) {
            new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                    .addSheetItem("删除", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // position is captured when the dialog is built, and the key is read
                            // from the list at the moment the item is chosen.
                            deleteMessage(messages.get(position).getKey(), 0);
                        }
                    }).show();
        }
        return true;
    }

    /**
     * fls : 0:只删除 1：阅读后删除
     * **/
    private void deleteMessage(String msg_id, final int fls) {
        String phone = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        phone = StringUtils.encode(phone);
        ExpressApi.getInstance().deleteMessage(phone, token, msg_id, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, final String result, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(result);
                    com.alibaba.fastjson.JSONObject responseObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                    final int code = Integer.parseInt(responseObject.getString("code"));
                    final String info = responseObject.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                // Only a plain delete (fls 0) sends what 3 to reload the list;
                                // delete-after-read relies on the reload in onResume.
                                if(fls == 0){
                                    msg.what = 3;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", info);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                }
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                } else {
                    handler.sendEmptyMessage(status);
                }
            }
        }, activity);
    }

    /**
     * Adapter over the shared message list; item ids are positions.
     */
    private class MessageAdapter extends BaseAdapter {
        private List<MessageBean> messages;

        public MessageAdapter(List<MessageBean> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            // Rows are inflated once and their views are cached in the tag for recycling.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.msg_fragment_item, null);
                holder = new MessageViewHolder();
                holder.icon = (CircleImageView) convertView.findViewById(R.id.iv_msg_icon);
                holder.title = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_msg);
                holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                holder.mark = (ImageView) convertView.findViewById(R.id.iv_mark);
                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            MessageBean message = messages.get(position);
            holder.title.setText(message.getTitle());
            holder.content.setText(message.getMsg());
            // 截取出日期
            holder.time.setText(StringUtils.formatDate(message.getDate()));
            // 显示图标
            ImageLoaderUtil.displayImage(imageLoader, message.getIcon(), holder.icon);


            // 根据消息是否已读设置是否显示提醒标志
            if (message.getIsread().equals("0")) {
                holder.mark.setVisibility(View.VISIBLE);
            } else {
                holder.mark.setVisibility(View.GONE);
            }
            return convertView;
        }

        class MessageViewHolder {

            CircleImageView icon;
            TextView title;
            TextView content;
            TextView time;
            ImageView mark;
        }
    }

    @Override
    public void onDestroy() {
        // Clears cached icons from the shared loader when the fragment is destroyed.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }
}
