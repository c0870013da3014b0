/*
 * Shows the SMS thread with one mobile number, taken from the "mob" extra, and lets the user reply
 * by SMS. onCreate reads the local database through KDGApplication.dbHelper. loadMessages builds
 * one group per message, loadReplies attaches each group's replies as children, expandReplyGroups
 * opens groups and refreshes the adapter, and markMessagesRead flags the number as read. The
 * adapter is created in initViews over messageList before those loads run, so they must fill that
 * same list in place. A send registers a BroadcastReceiver for the sent result and, on success,
 * appends the text as a new group and stores it.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.zalvenor.www.adapter.ExpandableMessageAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MessageListBean;
import com.zalvenor.www.bean.ReplyBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ReplyDdetailAct extends BaseAct implements TextWatcher, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * sendButton is enabled only while the trimmed input is non-empty; onTextChanged keeps that
     * state.
     */
    private TextView sendButton, phoneText;
    private ClearEditText replyEdit;
    private ExpandableListView replyListView;
    private ExpandableMessageAdapter detailAdapter;
    private Context context;
    private String mobile = "";
    /**
     * The list the adapter is bound to; it is only cleared and filled in place, never replaced.
     */
    private List<MessageListBean> messageList = new ArrayList<>();
    /**
     * Empty list that loadMessages gives every group as its initial children. Groups whose query
     * finds replies get their own list in loadReplies, and the rest keep sharing this one.
     */
    private List<ReplyBean> replyBeans = new ArrayList<>();
    private BroadcastReceiver sendReceiver;
    /**
     * sentAction is both the receiver's IntentFilter action and the action of the Intent inside
     * the PendingIntent, which is what routes a send result to sendReceiver.
     */
    private String sentAction = "3", username;
    private static final int REQUEST_SEND_SMS_PERMISSION = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reply_detail_activity);
        context = this;
        PreferenceUtils.getInstance(ReplyDdetailAct.this);
        username = PreferenceUtils.getString2("username", "");
        mobile = getIntent().getStringExtra("mob");
        initViews();
        loadMessages();
        loadReplies();
        // Must follow loadReplies, because it reads each group's children to choose expanded or
        // collapsed.
        expandReplyGroups();
        markMessagesRead();

    }

    private void markMessagesRead() {
        // open() is called before every dbHelper use in this class.
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.setReadByMobile(mobile);
    }

    private void loadMessages() {
        messageList.clear();
        replyBeans.clear();
        KDGApplication.dbHelper.open();
        Cursor msgCursor = KDGApplication.dbHelper.queryMessages(mobile);
        int msgCounts = msgCursor.getCount();
        if (msgCursor != null && msgCounts > 0) {
            // Reads getCount rows, advancing after each; columns 9 to 12 fill text, time, id and
            // type. Inserting at index 0 reverses cursor order, so rows A, B, C become groups C,
            // B, A.
            while (msgCounts > 0) {
                MessageListBean messageListBean = new MessageListBean();
                messageListBean.setMsg(msgCursor.getString(9));
                messageListBean.setTimes(msgCursor.getString(10));
                messageListBean.setComn_id(msgCursor.getString(11));
                messageListBean.setType(msgCursor.getString(12));
                // Placeholder children; loadReplies swaps in a per-group list when replies exist.
                messageListBean.setMlist(replyBeans);
                messageList.add(0, messageListBean);
                msgCounts--;
                msgCursor.moveToNext();
            }
        }
        msgCursor.close();
    }

    private void loadReplies() {
        for (int j = 0; j < messageList.size(); j++) {
            KDGApplication.dbHelper.open();
            // Replies are looked up by the group's comn_id, and each group gets a fresh list.
            Cursor replyCursor = KDGApplication.dbHelper.queryReplies(messageList.get(j).getComn_id());
            List<ReplyBean> ls = new ArrayList<>();
            int replyCounts = replyCursor.getCount();
            if (replyCursor != null && replyCounts > 0) {
                while (replyCounts > 0) {
                    ReplyBean replyBean = new ReplyBean();
                    replyBean.setSms_code(replyCursor.getString(3));
                    replyBean.setAdd_time(replyCursor.getString(4));
                    replyBean.setContents(replyCursor.getString(5));
                    replyBean.setReplysender(replyCursor.getInt(7));
                    replyBean.setSource_con(replyCursor.getString(9));
                    replyBean.setSend_time(replyCursor.getString(10));
                    replyBean.setComid_id(replyCursor.getString(11));
                    replyBean.setType(replyCursor.getString(12));
                    // Same index-0 insertion as in loadMessages, so children are in reverse cursor
                    // order.
                    ls.add(0, replyBean);
                    replyCounts--;
                    replyCursor.moveToNext();
                }
                // Set only when at least one row came back; otherwise the group keeps the shared
                // empty list, which expandReplyGroups leaves collapsed.
                messageList.get(j).setMlist(ls);
            }
            replyCursor.close();
        }
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText(mobile);
        findViewById(R.id.ll_call).setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        phoneText.setText(mobile);
        replyListView = (ExpandableListView) findViewById(R.id.lv_reply);
        replyListView.setGroupIndicator(null);
        replyEdit = (ClearEditText) findViewById(R.id.et_reply_counts);
        replyEdit.addTextChangedListener(this);
        sendButton = (TextView) findViewById(R.id.tv_send);
        sendButton.setOnClickListener(this);
        // Starts disabled because onTextChanged only fires on a change, not for the initially
        // empty field.
        sendButton.setEnabled(false);
        detailAdapter = new ExpandableMessageAdapter(context, messageList);
        replyListView.setAdapter(detailAdapter);
    }

    private void expandReplyGroups() {
        for (int i = 0; i < messageList.size(); i++) {
            // A group is expanded only when its first reply has contents. A group with no
            // replies stays collapsed.
            if (messageList.get(i).getMlist().isEmpty()
                    || TextUtils.isEmpty(messageList.get(i).getMlist().get(0).getContents()))
                replyListView.collapseGroup(i);
            else
                replyListView.expandGroup(i);
        }

        // Returning true consumes group clicks, so the user cannot expand or collapse groups and
        // the state chosen above stays.
        replyListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView group, View view, int position, long id) {
                return true;
            }
        });
        // Needed because the loads filled messageList after the adapter was created.
        detailAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                this.finish();
                break;
            case R.id.ll_call:
                // Shows a confirmation popup; the call is placed only from its OK button.
                View parent = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                ((TextView) parent.findViewById(R.id.tv_tip_title)).setText("拨打电话");
                ((TextView) parent.findViewById(R.id.tv_tip_msg)).setText("是否使用本机电话呼叫" + mobile);
                parent.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismiss(parent);
                    }
                });
                parent.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupUtils.dismiss(parent);
                        PhoneUtils.callPhone(ReplyDdetailAct.this, mobile);
                    }
                });
                PopupUtils.show(this, parent);
                break;
            case R.id.tv_send:
                // Without the permission the request path runs instead. onPermissionsGranted is
                // empty, so after granting the user has to tap send again.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.SEND_SMS)) {
                    // Captured as final for the receiver, because the edit is cleared right after
                    // sending and cannot be read again when the result arrives.
                    final String content = replyEdit.getText().toString().trim();
                    IntentFilter sendFilter = new IntentFilter(sentAction);
                    // a receiver left from an earlier send would handle this broadcast too
                    if (sendReceiver != null) {
                        unregisterReceiver(sendReceiver);
                        sendReceiver = null;
                    }
                    sendReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // getResultCode returns the result the SMS stack set when firing the
                            // PendingIntent. RESULT_OK appends the message; any other code shows a
                            // failure toast and changes no data.
                            switch (getResultCode()) {
                                case Activity.RESULT_OK:
                                    ToastUtils.showToast(context, "短信发送成功！");
                                    // The sent text becomes its own group, appended at the end
                                    // with type "1" and a single child marked replysender 1 with
                                    // empty contents; both ids come from DateUtils.nowSeconds().
                                    MessageListBean messageListBean = new MessageListBean();
                                    messageListBean.setTimes(DateUtils.nowDateTime());
                                    messageListBean.setMsg(content);
                                    messageListBean.setComn_id(String.valueOf(DateUtils.nowSeconds()));
                                    messageListBean.setType("1");
                                    List<ReplyBean> l = new ArrayList<>();
                                    ReplyBean bean = new ReplyBean();
                                    bean.setId("");
                                    bean.setType("1");//1:发送内容
                                    bean.setMobile(mobile);
                                    bean.setContents("");
                                    bean.setUsernme(username);
                                    // sms_code and add_time are copied from the first group's
                                    // first reply, or left empty when that group has none, so
                                    // messageList must not be empty when a send succeeds.
                                    List<ReplyBean> first = messageList.get(0).getMlist();
                                    bean.setSms_code(first.isEmpty() ? "" : first.get(0).getSms_code());
                                    bean.setAdd_time(first.isEmpty() ? "" : first.get(0).getAdd_time());
                                    bean.setSource_con(content);
                                    bean.setSend_time(DateUtils.nowDateTime());
                                    bean.setComid_id(String.valueOf(DateUtils.nowSeconds()));
                                    bean.setReplyread(0);
                                    bean.setReplysender(1);
                                    l.add(bean);
                                    messageListBean.setMlist(l);
                                    messageList.add(messageListBean);
                                    KDGApplication.dbHelper.open();
                                    // Only the child list l is written to the database;
                                    // notifyDataSetChanged then draws the new group.
                                    KDGApplication.dbHelper.insertReplies(l);
                                    detailAdapter.notifyDataSetChanged();
                                    break;
                                default:
                                    ToastUtils.showToast(context, "短信发送失败，请检查手机是否停机或信号是否稳定！");
                                    break;
                            }
                        }

                    };

                    SmsManager smsManager = SmsManager.getDefault();
                    // Registered before sendTextMessage so the result broadcast cannot arrive
                    // before a receiver exists.
                    registerReceiver(sendReceiver, sendFilter);
                    // This PendingIntent is passed as the sentIntent of sendTextMessage.
                    PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                            new Intent(sentAction), 0);
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The delivery intent is null, so only the sent result is reported.
                    smsManager.sendTextMessage(mobile, null, content, pi, null);
                    // Clearing the edit fires onTextChanged, which disables sendButton again.
                    replyEdit.setText("");
                    hideKeyboard(v.getWindowToken());
                } else {
                    // Ask for one permission
                    EasyPermissions.requestPermissions(this, "申请发送短信权限",
                            REQUEST_SEND_SMS_PERMISSION, Manifest.permission.SEND_SMS);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest receiver can still be registered, since onClick unregisters the previous
        // one before making a new one.
        if (sendReceiver != null)
            unregisterReceiver(sendReceiver);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Length is counted after trimming.
        if (s.toString().trim().length() > 0) {
            sendButton.setEnabled(true);
            sendButton.setBackgroundResource(R.drawable.shape_blue);
        } else {
            // Input of only spaces trims to length 0, so the button stays disabled and gray.
            sendButton.setEnabled(false);
            sendButton.setBackgroundResource(R.drawable.shape_radius_gray);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_SEND_SMS_PERMISSION:
                ToastUtils.showToast(context, "发送短信权限已被拒绝!");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

}
