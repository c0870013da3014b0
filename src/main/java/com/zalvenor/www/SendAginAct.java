/*
 * Lists packages fetched from the server page by page, grouped by date. The user ticks whole
 * groups or single packages, then acts on the selection according to the intent's "tag" mode:
 * re-notify the customers, batch-sign after a confirmation, or batch check-out. Each network
 * callback sends a message to the main-thread handler. For the list, the handler converts the JSON
 * into groupList, and refreshSelection rebuilds selectedList, selectedUids, hasLabel and the
 * button label from the check flags. groupList is shared with GroupAdapter and edited in place.
 * initViews must run before any response arrives, since the conversion reads checkAllBox and mode.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.DividerItemDecoration;
import com.zalvenor.www.adapter.GroupAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.GroupBean;
import com.zalvenor.www.bean.StationReSendBean;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.RequestCallback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SendAginAct extends BaseAct implements View.OnClickListener {
    /**
     * Created by submitRemind and submitOperation; handleMessage dismisses it at the start of
     * every message it receives.
     */
    private Dialog loadingDialog;

    private String username = "";
    private String token = "";
    /**
     * One-based page sent to listStock. Pull-to-refresh resets it to 1 and load-more increments
     * it; the handler replaces groupList on page 1 and appends on later pages.
     */
    private int page = 1;
    private TextView sendButton;
    private CheckBox checkAllBox;
    /**
     * Passed to the adapter; its memory cache is cleared in onDestroy.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private GroupAdapter adapter;
    /**
     * The same list instance is given to GroupAdapter, so every change is made in place and
     * followed by notifyDataSetChanged inside refreshSelection.
     */
    private List<GroupBean> groupList = new ArrayList<GroupBean>();
    /**
     * Derived from the check flags in groupList and rebuilt from scratch by refreshSelection;
     * submitRemind serializes it to JSON.
     */
    private List<StationReSendBean> selectedList = new ArrayList<StationReSendBean>();
    /**
     * Built during field initialization on the main thread, so handleMessage runs on the UI
     * thread. Background request callbacks send messages or post runnables here; what 0 is a list
     * page, 1 a notice result and 3 an operation result.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:// 刷新快递列表
                    // "res" carries the server's info field, a JSON array of date groups.
                    JSONArray result = JSONArray.parseArray(msg.getData().getString("res"));
                    List<GroupBean> temp = new ArrayList<GroupBean>();
                    temp.clear();
                    // An empty array leaves groupList and the selection untouched.
                    if (result.size() > 0) {
                        for (int i = 0; i < result.size(); i++) {
                            GroupBean bean = convertGroup(result.getJSONObject(i));
                            // Groups whose filtered item list is empty are dropped. For example,
                            // in sign mode, a group whose items all have fakeisget other than "0"
                            // disappears.
                            if (bean.getList().size() > 0) {
                                temp.add(bean);
                            }
                        }
                        if (page == 1) {
                            groupList.clear();
                            groupList.addAll(temp);
                        } else {
                            groupList.addAll(temp);
                            if (result.size() == 0) {
                                ToastUtils.show(G, "没有更多数据了！");
                            }
                        }
                        // Rebuilds the selection, because new items may arrive already checked.
                        refreshSelection();
                    }
                    break;
                case 1: // 号码提交结果
                    // "info" is either the server's info on success or "99", which submitRemind
                    // sets for error codes below -9998. A server info of "99" also takes the
                    // duplicate branch.
                    String t = msg.getData().getString("info");
                    if (t.equals("99")) {// 重复提交
                        ToastUtils.show(G, "号码提交成功,请勿重复提交");
                    } else {
                        ToastUtils.show(G, "号码提交成功");
                        // On success, plays the sound prepared in onCreate, closes the remind
                        // popup and leaves the screen.
                        ringtone.play();
                        PopupUtils.dismiss(remindView);
                        finish();
                    }
                    break;
                case 3: // 操作请求
                    // On success, submitOperation stores the info field here; it is parsed as a
                    // JSON object, its "msg" is shown, and the screen closes.
                    JSONObject result1 = JSON.parseObject(msg.getData().getString("res"));
                    ToastUtils.show(G, result1.getString("msg"));
                    finish();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 转换数据
     */
    private GroupBean convertGroup(JSONObject object) {
        // Copies count and sdate into the group. The group's check flag follows checkAllBox, so a
        // page appended while "check all" is on arrives fully selected.
        GroupBean bean = new GroupBean();
        bean.setCount(object.getString("count"));
        bean.setTime(object.getString("sdate"));
        bean.setCheck(checkAllBox.isChecked());
        JSONArray jsonArray = object.getJSONArray("data");
        List<StatisticsBean> list = new ArrayList<StatisticsBean>();
        for (int i = 0; i < jsonArray.size(); i++) {
            StatisticsBean statistics = convertStatistics(jsonArray.getJSONObject(i));
            // mode comes from the "tag" extra and equals is called on it, so the extra must be
            // present. Only sign mode filters: it keeps items whose fakeisget is "0".
            if (!mode.equals("sign")) {
                list.add(statistics);
            } else {
                if (statistics.getFakeisget().equals("0")) {
                    list.add(statistics);
                }
            }
        }
        bean.setList(list);
        return bean;
    }

    /**
     * 转换数据
     */
    private StatisticsBean convertStatistics(JSONObject object) {
        // Copies each field by its JSON key as a string. count and sdate are left blank because
        // they belong to the group level.
        StatisticsBean statisticsBean = new StatisticsBean();
        statisticsBean.setAdd_time(object.getString("add_time"));
        statisticsBean.setDaofu(object.getString("daofu"));
        statisticsBean.setFakeisget(object.getString("fakeisget"));
        statisticsBean.setGet_time(object.getString("get_time"));
        statisticsBean.setGrid(object.getString("grid"));
        statisticsBean.setId(object.getString("id"));
        statisticsBean.setIsget(object.getString("isget"));
        statisticsBean.setMobile(object.getString("mobile"));
        statisticsBean.setNum(object.getString("num"));
        statisticsBean.setOrderid(object.getString("orderid"));
        statisticsBean.setShipper_img(object.getString("shipper_img"));
        statisticsBean.setUpstate(object.getString("upstate"));
        statisticsBean.setVoicestate(object.getString("voicestate"));
        statisticsBean.setSmsstate(object.getString("smsstate"));
        statisticsBean.setStatenote(object.getString("statenote"));
        statisticsBean.setMark(object.getString("mark"));
        statisticsBean.setLabel(object.getString("label"));
        statisticsBean.setCheck(checkAllBox.isChecked());
        statisticsBean.setCount("");
        statisticsBean.setSdate("");
        return statisticsBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_agin_activity);
        G = this;
        // Builds an android.resource URI for the raw sound, which is played after a successful
        // notice submission.
        Uri notification = Uri.parse("android.resource://" + G.getPackageName() + "/" + R.raw.sound_16);
        ringtone = RingtoneManager.getRingtone(G, notification);
        // Runs before loadData because the response handling reads checkAllBox and mode, which
        // initViews sets.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void initViews() {
        // loadData uses these fields. The submit methods read the preferences again on their own.
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        View headimg = findViewById(R.id.headimg);
        headimg.setOnClickListener(this);
        // Expected values are "send" and "sign"; any other value is treated as check-out mode by
        // refreshSelection and onClick.
        mode = getIntent().getStringExtra("tag");
        TextView headText = (TextView) findViewById(R.id.headtext);
        headText.setText("选择客户");
        sendButton = (TextView) findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new DividerItemDecoration(G, 1));
        adapter = new GroupAdapter(this, groupList, imageLoader, mode);
        rv.setAdapter(adapter);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() { // 下拉刷新回调
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Ends the refresh animation after a fixed delay, whatever the outcome of the
                // request.
                refreshLayout.finishRefresh(1000);
                page = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() { // 上拉加载的回调
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                page++;
                loadData();
            }
        });
        checkAllBox = (CheckBox) findViewById(R.id.cb_check_all);
        checkAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // onItemChecked sets this flag while it changes the box itself. Without it, the
                // code would take that change as a user tap and check or uncheck every group and
                // item.
                if (syncingCheckAll) {
                    return;
                }
                // Checking the box marks every group and every item; unchecking clears all of
                // them.
                if (arg1) {// 全部选中
                    for (int i = 0; i < groupList.size(); i++) {
                        if (!groupList.get(i).isCheck()) {
                            groupList.get(i).setCheck(true);
                        }
                        for (int j = 0; j < groupList.get(i).getList().size(); j++) {
                            if (!groupList.get(i).getList().get(j).isCheck()) {
                                groupList.get(i).getList().get(j).setCheck(true);
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < groupList.size(); i++) {
                        if (groupList.get(i).isCheck()) {
                            groupList.get(i).setCheck(false);
                        }
                        for (int j = 0; j < groupList.get(i).getList().size(); j++) {
                            if (groupList.get(i).getList().get(j).isCheck()) {
                                groupList.get(i).getList().get(j).setCheck(false);
                            }
                        }
                    }
                }
                refreshSelection();
            }
        });
        adapter.setOnItemCheckListener(new GroupAdapter.GroupCheckListener() {
            @Override
            public void onItemChecked(boolean isCheck, int groupPosition) {
                // Records the group's flag, then ticks the box only when every group is checked,
                // with the guard flag set so the change does not cascade.
                groupList.get(groupPosition).setCheck(isCheck);
                syncingCheckAll = true;
                if (countCheckedGroups() == groupList.size()) {
                    checkAllBox.setChecked(true);
                } else {
                    checkAllBox.setChecked(false);
                }
                syncingCheckAll = false;
                if (isCheck) {
                    for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                        if (!groupList.get(groupPosition).getList().get(i).isCheck()) {
                            groupList.get(groupPosition).getList().get(i).setCheck(true);
                        }
                    }
                } else {
                    // Children are cleared only when all of them were checked. For example,
                    // unticking a group whose 3 of 3 items are checked clears all three, while
                    // with 2 of 3 checked the two stay checked.
                    if (countCheckedItems(groupPosition) == groupList.get(groupPosition).getList().size()) {
                        for (int i = 0; i < groupList.get(groupPosition).getList().size(); i++) {
                            if (groupList.get(groupPosition).getList().get(i).isCheck()) {
                                groupList.get(groupPosition).getList().get(i).setCheck(false);
                            }
                        }
                    }
                }
                refreshSelection();
            }

            @Override
            public void onChildChecked(boolean isCheck, int groupPosition, int childPosition) {
                // After a child changes, the group flag becomes true only if every child in that
                // group is checked.
                groupList.get(groupPosition).getList().get(childPosition).setCheck(isCheck);
                if (countCheckedItems(groupPosition) == groupList.get(groupPosition).getList().size()) {
                    groupList.get(groupPosition).setCheck(true);
                } else {
                    groupList.get(groupPosition).setCheck(false);
                }
                refreshSelection();
            }
        });
    }

    /**
     * 获取已选分组的个数
     */
    private int countCheckedGroups() {
        // Counts groups whose flag is set; onItemChecked compares the result with
        // groupList.size().
        int i = 0;
        for (int j = 0; j < groupList.size(); j++) {
            if (groupList.get(j).isCheck()) {
                i++;
            }
        }
        System.out.println(i);
        return i;
    }

    /**
     * 判断子项中选中个数
     */
    private int countCheckedItems(int position) {
        // Counts checked items in the group at position; position must be a valid index into
        // groupList.
        int i = 0;
        for (int j = 0; j < groupList.get(position).getList().size(); j++) {
            if (groupList.get(position).getList().get(j).isCheck()) {
                i++;
            }
        }
        return i;
    }

    /**
     * 刷新已选数据
     */
    private void refreshSelection() {
        // Posted to a new Handler on the calling thread's looper, so the rebuild runs after the
        // current checkbox or adapter callback has returned.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                // Resets all derived selection state before the scan, so it reflects only the
                // current flags.
                selectedList.clear();
                selectedUids = "";
                hasLabel = false;
                for (int i = 0; i < groupList.size(); i++) {
                    for (int j = 0; j < groupList.get(i).getList().size(); j++) {
                        if (groupList.get(i).getList().get(j).isCheck()) {
                            // The package id becomes the uid; grid, mobile, num, orderid, mark and
                            // label are copied for the notice request.
                            StationReSendBean bean = new StationReSendBean();
                            bean.setGrid(groupList.get(i).getList().get(j).getGrid());
                            bean.setMobile(groupList.get(i).getList().get(j).getMobile());
                            bean.setNum(groupList.get(i).getList().get(j).getNum());
                            bean.setOrderid(groupList.get(i).getList().get(j).getOrderid());
                            bean.setUid(groupList.get(i).getList().get(j).getId());
                            bean.setMark(groupList.get(i).getList().get(j).getMark());
                            bean.setLabel(groupList.get(i).getList().get(j).getLabel());
                            selectedList.add(bean);
                            // Joins the uids with commas, for example ids 5, 9 and 12 give
                            // "5,9,12"; submitOperation sends this string.
                            if (selectedUids.length() == 0) {
                                selectedUids = bean.getUid();
                            } else {
                                selectedUids += "," + bean.getUid();
                            }
                            // Any selected package with a non-empty label sets hasLabel, which
                            // hides the voice options in the remind dialog.
                            if (!TextUtils.isEmpty(groupList.get(i).getList().get(j).getLabel())) {
                                hasLabel = true;
                            }
                        }
                    }
                }
                // The button shows the selection count, for example "(3)", after a label that
                // depends on the mode.
                if (mode.equals("send")) {
                    sendButton.setText("重新通知(" + selectedList.size() + ")");
                } else if (mode.equals("sign")) {
                    sendButton.setText("批量代签(" + selectedList.size() + ")");
                } else {
                    sendButton.setText("批量出库(" + selectedList.size() + ")");
                }
            }
        });
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.bt_send:
                if (selectedList.size() > 0) {
                    // Opens the template picker with request code 20; its result is handled in
                    // onActivityResult.
                    if (mode.equals("send")) {
                        Intent intent = new Intent();
                        intent.setClass(G, SmstplActivity.class);
                        intent.putExtra("tag", "1");
                        intent.putExtra("haslabel", hasLabel);
                        startActivityForResult(intent, 20);
                    } else if (mode.equals("sign")) {
                        // Sign mode asks for confirmation in a popup. Only its OK button calls
                        // submitOperation with "32"; cancel just closes the popup.
                        final View dialogView = LayoutInflater.from(this)
                                .inflate(R.layout.del_conf_window, null);
                        PopupUtils.show(this, dialogView);
                        ((TextView) dialogView.findViewById(R.id.tv_tip_title)).setText("温馨提示！");
                        ((TextView) dialogView.findViewById(R.id.tv_tip_msg))
                                .setText("代理点签收后，包裹仍未出库，确定要这样操作？");
                        dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupUtils.dismiss(dialogView);
                                    }
                                });
                        dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopupUtils.dismiss(dialogView);
                                        submitOperation("32");
                                    }
                                });
                    } else {
                        // Check-out mode submits at once with type "31".
                        submitOperation("31");
                    }
                } else {
                    ToastUtils.show(G, "请选择客户");
                }
                break;
            case R.id.headimg:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Taken from the picker's "total" extra, default 1; multiplied by the number of selected
     * packages to give the billed message count.
     */
    private int remindTotal = 1;// 催件总数
    private String templateId = "";// 当前选择的模板id
    private String templateContent = "";// 当前选择的模板内容
    private String sendType = "1";// 1 短信 2 语音 21 语音优先短信补发 12 短信优先语音补发
    /**
     * Set from the "tag" extra in initViews.
     */
    private String mode = "";
    /**
     * Comma-joined uids built by refreshSelection.
     */
    private String selectedUids = "";
    /**
     * Inflated for each template result; closed by its close button or after a successful
     * submission.
     */
    private View remindView;
    /**
     * Taken from the picker's "key" extra and passed to resendNotice unchanged.
     */
    private String remindKey = "";
    private boolean hasLabel = false;
    private boolean syncingCheckAll = false;
    private Ringtone ringtone;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the state unchanged; any other result code goes on to read
        // data's extras.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Stores the chosen template and key, then inflates and shows a new remind popup.
        if (requestCode == 20) {// 获取选择的模板
            String tpl_content = data.getStringExtra("tpl_content");
            String tpl_id = data.getStringExtra("tpl_id");
            remindKey = data.getStringExtra("key");
            remindTotal = data.getIntExtra("total", 1);
            templateId = tpl_id;
            templateContent = tpl_content;
            remindView = LayoutInflater.from(G).inflate(R.layout.urging_remind_view, null);
            PopupUtils.show(this, remindView);
            showRemindDialog(remindView);
        }
    }

    /**
     * 催件Dialog
     */
    private void showRemindDialog(View dialogView) {
        // sendType is a field, so it is reset here; otherwise a choice made in an earlier dialog
        // would carry over.
        sendType = "1";
        TextView tv = (TextView) dialogView.findViewById(R.id.result);
        dialogView.findViewById(R.id.ll_add_num).setVisibility(View.GONE);
        dialogView.findViewById(R.id.ll_send_way).setVisibility(View.GONE);
        RadioGroup rg = (RadioGroup) dialogView.findViewById(R.id.rg_type);
        RadioButton cb_v = (RadioButton) dialogView.findViewById(R.id.cb_v);
        RadioButton cb_sv = (RadioButton) dialogView.findViewById(R.id.cb_sv);
        RadioButton cb_v_s = (RadioButton) dialogView.findViewById(R.id.cb_v_s);
        if (hasLabel) {// 选中的包裹有标签时隐藏语音相关选项
            cb_v.setVisibility(View.GONE);
            cb_sv.setVisibility(View.GONE);
            cb_v_s.setVisibility(View.GONE);
        } else {
            cb_v.setVisibility(View.VISIBLE);
            cb_sv.setVisibility(View.VISIBLE);
            cb_v_s.setVisibility(View.VISIBLE);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                switch (arg1) {
                    case R.id.cb_s:// 只使用短信
                        sendType = "1";
                        break;
                    case R.id.cb_v:// 只使用语音
                        sendType = "2";
                        break;
                    case R.id.cb_sv:// 短信优先语音补发
                        sendType = "12";
                        break;
                    case R.id.cb_v_s:// 语音优先短信补发
                        sendType = "21";
                        break;
                    default:
                        break;
                }
            }
        });
        dialogView.findViewById(R.id.board_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PopupUtils.dismiss(remindView);
            }
        });
        // Example: 4 selected packages with remindTotal 2 give "billed as 8 messages".
        int total = selectedList.size();
        int count = remindTotal;
        // When DateUtils reports the current time in the 24:00 to 7:00 window, the text adds a
        // note that sending is delayed until after 7:00.
        if (DateUtils.isInTimeRange(24, 0, 7, 0)) {
            tv.setText("共有 " + total + " 个号码需要发送，按 " + (count * total) + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
        } else {
            tv.setText("共有 " + total + " 个号码需要发送，按 " + (count * total) + " 条计费");
        }
        final Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gson needs the generic list type to serialize selectedList as a JSON array. The
                // button is then disabled, so more taps while the popup stays open do not
                // resubmit.
                Type listType = new TypeToken<List<StationReSendBean>>() {
                }.getType();
                Gson gson = new Gson();
                submitRemind(gson.toJson(selectedList, listType));
                okBtn.setEnabled(false);
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // This local variable shadows the field; the value sent is the encoded form.
        String username = StringUtils.encode(this.username);
        // Requests page `page` of the "enter" list. A callback code of -1 means the message is
        // parsed as a JSON envelope with code and info; any other code is sent as an empty message
        // whose what is that code.
        ExpressApi.getInstance().listStock(username, token, "enter", "", page, new RequestCallback() {

            @Override
            public void execute(int code, String message, List<okhttp3.Cookie> headers) {
                if (code == -1) {
                    System.out.println(message);
                    final JSONObject jsonObject = JSON.parseObject(message);
                    final int errorCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // A negative server code only shows info. Code 2 sends what 2, and code 0
                    // sends what 0 with the info.
                    if (errorCode < 0) {// 请求发生错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(G, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (errorCode == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (errorCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, G);
    }

    /**
     * 提交催件号码
     *
     * @param ids 选中号码列表的 JSON
     */
    private void submitRemind(String ids) {
        // Reads username, subname and token from preferences again instead of using the fields.
        String username = PreferenceUtils.getString2("username", "");
        String subname = PreferenceUtils.getString2("subname", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // The dialog is dismissed by handleMessage or by the error runnable below.
        loadingDialog = ExpressApi.createLoadingDialog(G, "正在提交，请稍后");
        loadingDialog.show();
        // Sends the device id, the fixed value "3", the selected packages as JSON, the template
        // content and id, remindKey and sendType.
        ExpressApi.getInstance().resendNotice(username, token, subname, KDGApplication.androidId, "3", ids, templateContent, templateId, "", remindKey, sendType, new RequestCallback() {

            @Override
            public void execute(int code, String message, List<okhttp3.Cookie> headers) {
                if (code == -1) {
                    System.out.println(message);
                    final JSONObject jsonObject = JSON.parseObject(message);
                    final int errorCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (errorCode < 0) {// 请求发生错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                // True only when errorCode is below -9998. For example, -9999
                                // becomes message 1 with "99", which shows the duplicate notice
                                // and keeps the screen open, while -1 just shows info.
                                if (errorCode + 9998 < 0) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    Bundle b = new Bundle();
                                    msg.setData(b);
                                    b.putString("info", "99");
                                    handler.sendMessage(msg);
                                } else {
                                    ToastUtils.show(G, info);
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Code 0 goes to the success path of message 1, which plays the sound,
                        // closes the popup and finishes.
                        if (errorCode == 0) {
                            msg.what = 1;
                            Bundle b = new Bundle();
                            msg.setData(b);
                            b.putString("info", info);
                            handler.sendMessage(msg);
                        } else if (errorCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        } else {
                            // In this branch code is -1, so the message has what -1 and reaches
                            // the default case, which only dismisses the dialog.
                            handler.sendEmptyMessage(code);
                        }
                    }
                } else if (code == -2) {
                    // Callback code -2 maps to what 201, which handleMessage handles only by
                    // dismissing the loading dialog.
                    Message msg = new Message();
                    msg.what = 201;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, G);
    }

    /**
     * 批量代签、出库
     */
    private void submitOperation(String type) {
        // type is "31" for check-out or "32" for signing; the selected packages are sent as the
        // comma-joined selectedUids.
        loadingDialog = ExpressApi.createLoadingDialog(G, "正在请求，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().doAction(username, token, type, selectedUids, "", "", new RequestCallback() {

            @Override
            public void execute(int code, String message, List<okhttp3.Cookie> headers) {
                if (code == -1) {
                    System.out.println(message);
                    final JSONObject jsonObject = JSON.parseObject(message);
                    final int errorCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // Errors show info and close the loading dialog on the UI thread.
                    if (errorCode < 0) {// 请求发生错误
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(G, info);
                                loadingDialog.dismiss();
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Code 0 becomes message 3, whose info is parsed as JSON; its "msg" is
                        // shown and the screen closes.
                        if (errorCode == 0) {
                            msg.what = 3;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (errorCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, G);
    }

}
