/*
 * Shows a list of pickup entries handed in through the intent, lets the user pick an SMS template
 * and a send type, and submits every entry to the server as one notice. The intent's "list" extra
 * fills urgingList in initViews, and tapping the content field opens the template picker;
 * onActivityResult then stores the template id, key and charge multiplier. The send button opens a
 * confirm popup whose OK button serializes the list and calls submitUrging. The network callback
 * reports back through the shared handler, which shows toasts, plays the ringtone, re-enables the
 * OK button or finishes the activity. The adapter is given the same handler.
 */
package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.UrgingAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.StationReSendBean;
import com.zalvenor.www.bean.UrgingBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.NetHandler;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 驿站自取件催取通知
 */

public class URgingSendAct extends BaseAct implements OnClickListener {

    private ListView listView;
    private Dialog progressDialog;
    private Context context;
    private UrgingAdapter adapter;
    /**
     * Replaced in initViews by the intent's list, and the same instance is given to the adapter,
     * so removals and clears made here change what the list view shows once it is notified.
     */
    private List<UrgingBean> urgingList = new ArrayList<UrgingBean>();
    private TextView scanView, totalText, sendText;
    private EditText contentEdit;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * An empty templateId means no template has been chosen yet, and the send button refuses to
     * continue until onActivityResult sets it; key is passed unchanged to sendUrgingNotice.
     */
    private String templateId = "", key = "";
    /**
     * Billing multiplier per phone number, taken from the picker's "total" extra and defaulting to
     * 1; the confirm text bills counts * totalCount, so 5 numbers with total 2 show 10.
     */
    private int totalCount = 1;
    /**
     * Built in onCreate from a raw resource and played only on a successful submit that is not
     * flagged as a repeat.
     */
    private Ringtone ringtone;
    /**
     * tipView is inflated once and reused by every confirm popup, and each use rebinds its
     * buttons, so the most recent listeners win; remindView is inflated again on each send tap.
     */
    private View tipView, remindView;
    /**
     * Send type code sent to the server: "1" by default and reset every time the confirm popup
     * opens, then changed to "2", "12" or "21" by the radio buttons.
     */
    private String sendType = "1";

    /**
     * Created as an activity field, so it binds to the looper of the thread that builds the
     * activity and its messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 means the submit went through, 6 removes one row, and every other code is
            // a failed submit.
            switch (msg.what) {
                case 0:
                    String info = msg.getData().getString("info");
                    // "99" is set by the callback for result codes below -9998 and marks a repeat
                    // submit, so no ringtone plays; both paths close the confirm popup and finish.
                    if (info.equals("99")) {
                        ToastUtils.showToast(context,"号码提交成功,请勿重复提交");

                    } else {
                        ToastUtils.showToast(context,"号码提交成功");
                        ringtone.play();
                    }
                    PopupUtils.dismissPopup(remindView);
                    finish();
                    break;
                case 6:
                    // arg1 is read as a list index, so remove(int) drops the row at that position
                    // and the count label is refreshed to match.
                    urgingList.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    totalText.setText(urgingList.size() + "条");

                    break;
                default:
                    // The failure path acts only while the progress dialog is still showing: it
                    // dismisses the dialog, re-enables the OK button disabled at submit and asks
                    // the user to retry. Codes such as 2 or 201 land here.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        if (remindView != null) {
                            remindView.findViewById(R.id.ok_btn).setEnabled(true);
                        }
                        ToastUtils.showToast(context, "提交失败，请重试");
                    }
                    break;
            }
        }
    };
    /**
     * True when any entry has a non-empty label; it hides the voice send options and is passed to
     * the template picker.
     */
    private boolean hasLabel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.urging_activity);
        context = this;
        // Points at a sound packaged in the app's raw resources, so the ringtone needs no external
        // file.
        Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.rr);

        ringtone = RingtoneManager.getRingtone(context, notification);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("催取通知");
        // The caller must supply a "list" extra; this unchecked cast replaces the empty list
        // created at field initialisation.
        urgingList = (List<UrgingBean>) getIntent().getSerializableExtra("list");

        // Stops at the first labelled entry, since one is enough to set hasLabel.
        for (int i = 0; i < urgingList.size(); i++) {
            if (!TextUtils.isEmpty(urgingList.get(i).getLabel())) {
                hasLabel = true;
                break;
            }
        }

        listView = (ListView) findViewById(R.id.lv_ocrList);
        // The adapter receives the handler so it can post messages handled above.
        adapter = new UrgingAdapter(context, urgingList, imageLoader, handler);
        listView.setAdapter(adapter);
        totalText = (TextView) findViewById(R.id.tv_total);
        scanView = (TextView) findViewById(R.id.iv_scan);
        scanView.setVisibility(View.GONE);
        contentEdit = (EditText) findViewById(R.id.soundEmpty);
        sendText = (TextView) findViewById(R.id.tv_send);
        totalText.setText(urgingList.size() + "条");


        scanView.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        sendText.setOnClickListener(this);
        findViewById(R.id.headbutton).setOnClickListener(this);
        // Inflated without a parent because it is shown through PopupUtils rather than added to
        // the layout.
        tipView = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a backed-out picker leaves the previous template in
        // place.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Request 20 is the template picker started from the content field: tpl_content fills the
        // edit box, and tpl_id, key and total are kept for sending and billing.
        if (requestCode == 20) {
            String sound = data.getStringExtra("tpl_content");
            String tpl_id = data.getStringExtra("tpl_id");
            key = data.getStringExtra("key");
            totalCount = data.getIntExtra("total", 1);
            templateId = tpl_id;

            contentEdit.setText(sound);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the memory cache of the shared ImageLoader singleton that the adapter uses.
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                ((TextView) tipView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
                ((TextView) tipView.findViewById(R.id.tv_tip_msg)).setText("退出后数据不保留，是否继续");
                // Asks for confirmation because leaving drops the list; OK opens UrgingAct and
                // closes this screen.
                PopupUtils.showPopup(this, tipView);
                TextView delCancel1 = (TextView) tipView.findViewById(R.id.bt_del_cancel);
                TextView delOk1 = (TextView) tipView.findViewById(R.id.bt_del_ok);
                delCancel1.setText("取消");
                delOk1.setText("确定");
                delCancel1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        PopupUtils.dismissPopup(tipView);
                    }
                });
                delOk1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        PopupUtils.dismissPopup(tipView);
                        ToastUtils.startActivity(context, UrgingAct.class);
                        finish();
                    }
                });
                break;

            // Tapping the content field opens the template picker instead of editing text; tag "1"
            // and the label flag go with the request.
            case R.id.soundEmpty:

                Intent intent = new Intent();
                intent.setClass(context, SmstplActivity.class);
                intent.putExtra("tag", "1");
                intent.putExtra("haslabel", hasLabel);
                startActivityForResult(intent, 20);
                break;

            // Header back image: after confirmation the activity finishes and the list is
            // discarded.
            case R.id.headimg:

                ((TextView) tipView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
                ((TextView) tipView.findViewById(R.id.tv_tip_msg)).setText("退出后数据不保留，是否继续");
                PopupUtils.showPopup(this, tipView);
                TextView delCancel = (TextView) tipView.findViewById(R.id.bt_del_cancel);
                TextView delOk = (TextView) tipView.findViewById(R.id.bt_del_ok);
                delCancel.setText("取消");
                delOk.setText("确定");
                delCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        PopupUtils.dismissPopup(tipView);
                    }
                });
                delOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        finish();
                    }
                });

                break;

            // Header button clears every entry after confirmation; the shared list is emptied in
            // place, so the adapter sees it.
            case R.id.headbutton:

                ((TextView) tipView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
                ((TextView) tipView.findViewById(R.id.tv_tip_msg)).setText("是否全部删除");
                PopupUtils.showPopup(this, tipView);
                TextView delCancel2 = (TextView) tipView.findViewById(R.id.bt_del_cancel);
                TextView delOk2 = (TextView) tipView.findViewById(R.id.bt_del_ok);
                delCancel2.setText("取消");
                delOk2.setText("确定");
                delCancel2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        PopupUtils.dismissPopup(tipView);
                    }
                });
                delOk2.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        urgingList.clear();
                        adapter.notifyDataSetChanged();
                        PopupUtils.dismissPopup(tipView);
                    }
                });

                break;

            case R.id.tv_send:

                // A template is required before the confirm popup can be shown.
                if (TextUtils.isEmpty(templateId)) {
                    ToastUtils.showToast(context, "请选择发送短信的模板！");
                    return;
                }



                // With an empty list the tap does nothing.
                if (urgingList.size() > 0) {
                    remindView = LayoutInflater.from(context).inflate(R.layout.urging_remind_view, null);
                    PopupUtils.showPopup(this, remindView);
                    showRemindView(remindView);
                }

                break;
        }
    }

    /**
     * Fills the confirm popup: resets the send type, shows the charge, and binds the close and OK
     * buttons.
     */
    private void showRemindView(View remindView) {
        sendType = "1";
        TextView remindTv = (TextView) remindView.findViewById(R.id.result);
        remindView.findViewById(R.id.ll_add_num).setVisibility(View.GONE);
        remindView.findViewById(R.id.ll_send_way).setVisibility(View.GONE);

        RadioGroup group = (RadioGroup) remindView.findViewById(R.id.rg_type);
        RadioButton cb_v = (RadioButton) remindView.findViewById(R.id.cb_v);
        RadioButton cb_sv = (RadioButton) remindView.findViewById(R.id.cb_sv);
        RadioButton cb_v_s = (RadioButton) remindView.findViewById(R.id.cb_v_s);

        // With labelled entries only the cb_s option stays visible, so the send type stays "1"
        // unless changed to a hidden option.
        if (hasLabel) {

            cb_v.setVisibility(View.GONE);
            cb_sv.setVisibility(View.GONE);
            cb_v_s.setVisibility(View.GONE);
        } else {
            cb_v.setVisibility(View.VISIBLE);
            cb_sv.setVisibility(View.VISIBLE);
            cb_v_s.setVisibility(View.VISIBLE);
        }

        // Ids not listed leave sendType unchanged.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cb_s:
                        sendType = "1";

                        break;
                    case R.id.cb_v:
                        sendType = "2";
                        break;
                    case R.id.cb_sv:
                        sendType = "12";
                        break;
                    case R.id.cb_v_s:
                        sendType = "21";
                        break;
                }
            }
        });

        remindView.findViewById(R.id.board_close).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Dismisses the field, which the send tap sets to this same view before calling
                // this method.
                PopupUtils.dismissPopup(URgingSendAct.this.remindView);
            }
        });


        int counts = urgingList.size();
        int tempCount = totalCount;
        // Quiet hours from 24:00 to 7:00 go to DateUtils.isInTimeRange, matching the delay notice
        // shown below.
        int startHour = 24;
        int startMinute = 0;
        int endHour = 7;
        int endMinute = 0;

        if (DateUtils.isInTimeRange(startHour, startMinute, endHour, endMinute)) {
            // For example, 4 numbers with totalCount 2 read "4 numbers, billed as 8".
            remindTv.setText("共有 " + counts + " 个号码需要发送，按 " + counts * tempCount + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
        } else {
            remindTv.setText("共有 " + counts + " 个号码需要发送，按 " + counts * tempCount + " 条计费");
        }


        final Button okBtn = (Button) remindView.findViewById(R.id.ok_btn);
        // Copies each entry's grid, mobile, num, orderid, uid, mark and label into a
        // StationReSendBean and sends them as one JSON array; the button is disabled so it cannot
        // submit twice while the request is pending.
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                List<StationReSendBean> le = new ArrayList<>();
                for (int i = 0; i < urgingList.size(); i++) {
                    StationReSendBean bean = new StationReSendBean();
                    bean.setGrid(urgingList.get(i).getGrid());
                    bean.setMobile(urgingList.get(i).getMobile());
                    bean.setNum(urgingList.get(i).getNum());
                    bean.setOrderid(urgingList.get(i).getOrderid());
                    bean.setUid(urgingList.get(i).getUid());
                    bean.setMark(urgingList.get(i).getMark());
                    bean.setLabel(urgingList.get(i).getLabel());
                    le.add(bean);
                }

                // The TypeToken subclass keeps the generic element type so Gson serializes the
                // list as StationReSendBean objects.
                Type type = new TypeToken<List<StationReSendBean>>() {
                }.getType();

                Gson gson = new Gson();

                String list_String = gson.toJson(le, type);
                submitUrging(list_String);
                okBtn.setEnabled(false);
            }
        });

    }

    private void submitUrging(String list) {
        // The user name is encoded with StringUtils.encode; subname and token are read unchanged
        // from preferences.
        final String uid = StringUtils.encode(PreferenceUtils.getString2("username", ""));
        String subName = PreferenceUtils.getString2("subname", "");
        String token = PreferenceUtils.getString2("token", "");


        // The dialog stays up until the handler's failure path or the negative-code runnable
        // dismisses it.
        progressDialog = ExpressApi.createProgressDialog(activity, "正在提交，请稍后");
        progressDialog.show();
        ExpressApi.getInstance().sendUrgingNotice(uid, token, subName, KDGApplication.androidId, "3", list, contentEdit.getText().toString(), templateId,
                "", key, sendType, new NetHandler.Callback() {

                    @Override
                    public void execute(int code, String responseMessage, List<okhttp3.Cookie> cookies) {
                        // Only -1 carries a parsed response body. -2 is forwarded as message 201,
                        // and other codes are forwarded as they are; the handler treats codes
                        // other than 0 and 6 as a failed submit.
                        if (code == -1) {
                            JSONObject jsonObject = JSON.parseObject(responseMessage);

                            // The server's code is read as a string and parsed; a non-numeric
                            // value throws NumberFormatException here.
                            final int resultCode = Integer.parseInt(jsonObject.getString("code"));
                            final String info = jsonObject.getString("info");

                            // Negative codes are handled on the handler's thread through post,
                            // because dialogs and toasts must be touched there.
                            if (resultCode < 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        System.out.println(info);
                                        // True only below -9998, for example -9999, which is
                                        // reported as a repeat submit through message 0 with info
                                        // "99"; other negatives such as -5 toast the server's info
                                        // and keep the confirm popup open.
                                        if (resultCode + 9998 < 0) {
                                            Message msg = new Message();
                                            msg.what = 0;
                                            Bundle bundle = new Bundle();
                                            msg.setData(bundle);
                                            bundle.putString("info", "99");

                                            handler.sendMessage(msg);

                                        } else {
                                            ToastUtils.showToast(activity, info);

                                        }

                                    }
                                });
                                return;

                            }

                            Message msg = new Message();
                            // Code 0 is success; the server's info travels in the bundle, and a
                            // value of "99" would also be read as a repeat.
                            if (resultCode == 0) {
                                msg.what = 0;

                                Bundle bundle = new Bundle();
                                msg.setData(bundle);
                                bundle.putString("info", info);
                                handler.sendMessage(msg);

                                return;
                            } else if (resultCode == 2) {
                                // Message 2 reaches the handler's failure branch.
                                msg.what = 2;

                                handler.sendMessage(msg);

                                return;
                            }
                        } else if (code == -2) {

                            Message msg = new Message();
                            msg.what = 201;
                            handler.sendMessage(msg);

                            return;
                        }

                        // Positive codes other than 0 and 2 fall through with code still -1, for
                        // example resultCode 1 sends message -1, which shows the retry toast.
                        handler.sendEmptyMessage(code);
                    }
                }, activity);

    }

    /**
     * Intercepts the back key so leaving needs the same confirmation as the header back image;
     * returning true consumes the event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //这里重写返回键
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            ((TextView) tipView.findViewById(R.id.tv_tip_title)).setText("温馨提示");
            ((TextView) tipView.findViewById(R.id.tv_tip_msg)).setText("退出后数据不保留，是否继续");
            PopupUtils.showPopup(this, tipView);
            TextView delCancel = (TextView) tipView.findViewById(R.id.bt_del_cancel);
            TextView delOk = (TextView) tipView.findViewById(R.id.bt_del_ok);
            delCancel.setText("取消");
            delOk.setText("确定");
            delCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    PopupUtils.dismissPopup(tipView);
                }
            });
            delOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Finishing discards the list, because nothing is saved before the activity
                    // closes.
                    finish();

                }
            });
            return true;
        }


        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

}
