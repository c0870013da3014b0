/*
 * Shows a paged list of collection records fetched from the server, filtered by sign status, date
 * range and express company, and lets the user pick records for a batch resend of reminder SMS.
 * Every network callback reports back through one Handler, whose message codes drive the UI: 0
 * fills or extends the list, 4 fills the express picker, 9 recounts selections, 11 confirms a
 * resend, and any other code ends the refresh or load-more. The filter fields, pageNum and the
 * static resendFlag are shared state that loadRecords reads on each request, so a filter change
 * must set them before calling onRefresh. A resend runs in order: check the resend box, pick a
 * template in SmstplActivity, confirm the count and fee in a dialog, then submitResend.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zalvenor.www.adapter.CpointAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CpointBean;
import com.zalvenor.www.bean.Express;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 签收记录列表
 */
public class CollectionRecordAct extends BaseAct implements OnClickListener,
        OnItemClickListener, OnCheckedChangeListener,
        RadioGroup.OnCheckedChangeListener, PullListView.ListViewListener {

    /**
     * Label of the chosen express company, set from the express picker selection.
     */
    private TextView logiNameView;
    /**
     * 签收记录数量
     **/
    private TextView countView;
    /**
     * Hidden while in resend mode, so the status cannot change during selection.
     */
    private RadioGroup collRadioGroup;
    /**
     * 重发催件
     **/
    private CheckBox resendCheckBox;
    /**
     * Bottom bar with cancel, submit and select-all, shown only while resendCheckBox is checked.
     */
    private LinearLayout batchBottomLayout;
    /**
     * Registered with a click listener, not a checked-change one, so setChecked from handler case
     * 9 updates its state without running selectAll or deselectAll again.
     */
    private CheckBox checkAllBox;

    /**
     * 全部
     **/
    private TextView timeChoiceView;
    /**
     * Status filter sent to the server: "1" for rb_coll_get, "2" for rb_coll_no.
     */
    private String collectStatus = "2";                                               // 签收
    /**
     * Page index starting at 1; page 1 replaces the list and any larger page appends to it.
     */
    private int pageNum = 1;                                                          // 页码
    /**
     * Range sent with each request: "31" for all, "30", "7" or "3" for the shortcuts, and "99"
     * when startDate and endDate hold a custom range.
     */
    private String dateRange = "31";                                                // 日期范围
    /**
     * Empty means all companies; otherwise the chosen Express mark as text.
     */
    private String expressMark = "";                                                  // 物流编码
    /**
     * Both dates are yyyy-MM-dd from the date picker and stay empty unless dateRange is "99".
     */
    private String startDate = "";                                               // 起始日期
    private String endDate = "";                                                 // 终止日期
    /**
     * Template content, id and key returned by SmstplActivity and passed on to submitResendSms.
     */
    private String tplContent = "";
    private String tplId = "";
    private String tplKey = "";

    private PullListView listView;
    private LinearLayout emptyLayout;
    /**
     * Replaced with a fresh CpointAdapter on every first-page load; later pages only notify it.
     */
    private CpointAdapter listAdapter;
    /**
     * Shared by reference with the adapter, so in-place changes show after notifyDataSetChanged.
     */
    private List<CpointBean> cpointList = new ArrayList<CpointBean>();  // 列表
    private OptionsPickerView datePicker;                                // 日期选择器
    /**
     * Labels for both wheels of the date picker; each wheel index selects from this one list.
     */
    private List<String> dateList = new ArrayList<String>();                    // 日期集合
    private OptionsPickerView expressPicker;                             // 快递选择器
    /**
     * Refilled each time the express picker opens, with a "全部快递" entry of mark 0 always at index
     * 0.
     */
    private List<Express> expressList = new ArrayList<Express>();               // 快递公司列表

    /**
     * Static and public, so it outlives this instance; "1" means resend mode. It is sent with each
     * record request and set back to "0" in onDestroy.
     */
    public static String resendFlag = "0";
    /**
     * Reassigned by each call that shows a loading dialog, so a dismiss only reaches the most
     * recent one.
     */
    private Dialog progressDialog;
    private Context context;

    /**
     * collectSelectedPhones adds to this field, so it must be zeroed before each call.
     */
    private int selectedCount = 0;
    /**
     * Bound to the looper of the thread that constructs the activity, which runs handleMessage and
     * every Runnable posted by the network callbacks.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every message dismisses the loading dialog. Other codes, such as 2 or a raw transport
            // code, also end the refresh or load-more.
            if (progressDialog != null)
                progressDialog.dismiss();

            switch (msg.what) {

                case 0:    // 获取数据
                    // The response's info field, itself a JSON object carrying count and data.
                    String res = msg.getData().getString("res");
                    JSONObject obj = JSON.parseObject(res);


                    countView.setText("共计 " + obj.getString("count") + " 件");
                    JSONArray data = obj.getJSONArray("data");
                    List<CpointBean> tempList = new ArrayList<CpointBean>();
                    tempList.clear();
                    for (int i = 0; i < data.size(); i++) {
                        tempList.add(parseCpointBean((data.getJSONObject(i))));
                    }

                    // First page: rebuild the adapter on the replaced list and end the refresh
                    // state.
                    if (pageNum == 1) {
                        cpointList.clear();
                        cpointList.addAll(tempList);
                        listAdapter = new CpointAdapter(context, cpointList,
                                handler);
                        listView.setAdapter(listAdapter);

                        listView.stopRefresh();
                        listView.setFirstPage(true);

                    } else {
                        cpointList.addAll(tempList);
                        listAdapter.notifyDataSetChanged();
                        // Passes true only when this page brought no rows.
                        listView.stopLoadMore(tempList.size() != 0 ? false : true);
                        listView.setFirstPage(false);
                    }
                    // The empty layout replaces the list when no rows remain after this load.
                    if (cpointList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                    // In resend mode a reload calls selectAll, which also covers rows appended by
                    // load-more.
                    if (resendFlag.equals("1"))
                        listAdapter.selectAll();
                    break;

                case 4:    // 获取物流列表
                    String resp = msg.getData().getString("res");
                    expressList.clear();
                    if (!resp.equals("")) {
                        JSONArray array = JSON.parseArray(resp);


                        // Starts at 1, so the first element of the server array is not copied;
                        // index 0 is filled below with the all-companies entry.
                        for (int i = 1; i < array.size(); i++) {
                            Express express = null;
                            try {
                                express = parseExpress(array.getJSONObject(i));
                            } catch (NullPointerException e) {
                                Log.e("NullPointerException", e.toString());
                            }

                            expressList.add(express);
                        }
                    }
                    // Mark 0 is the all-companies value; the express picker turns it into an empty
                    // expressMark.
                    Express express = new Express();
                    express.setMark(0);
                    express.setName("全部快递");
                    expressList.add(0, express);
                    // The picker opens only after the list arrives, so a failed request leaves it
                    // closed.
                    expressPicker.show();
                    break;

                case 9:    // 批量选号
                    // Recount from the rows: 3 of 5 checked leaves checkAllBox unchecked and shows
                    // "已选中 3 条"; with no rows both counts are 0 and the box gets checked.
                    int count = 0;
                    for (int i = 0; i < cpointList.size(); i++) {
                        if (cpointList.get(i).isCheck()) {
                            count++;
                        }
                    }

                    if (count == cpointList.size()) {
                        checkAllBox.setChecked(true);
                    } else {
                        checkAllBox.setChecked(false);
                    }

                    listAdapter.notifyDataSetChanged();
                    countView.setText("已选中 " + count + " 条");
                    break;

                case 11: // 重发提交
                    String info = msg.getData().getString("info");
                    // "99" picks the duplicate-submit toast; any other info gives the plain
                    // success toast.
                    if (info.equals("99")) {
                        ToastUtils.show(context, "号码提交成功,请勿重复提交");
                    } else {
                        ToastUtils.show(context, "号码提交成功");
                    }
                    // Unchecking runs onCheckedChanged for tv_resend, which leaves resend mode and
                    // calls deselectAll.
                    resendCheckBox.setChecked(false);

                    break;

                default:
                    if (pageNum == 1) {
                        listView.stopRefresh();
                    } else {
                        listView.stopLoadMore(false);
                    }
                    break;
            }

        }

    };

    /**
     * Copies the named string fields; a key absent from object leaves that field null, and
     * collectSelectedPhones turns a null grid into an empty string.
     */
    private CpointBean parseCpointBean(JSONObject object) {
        CpointBean bean = new CpointBean();
        bean.setId(object.getString("id"));
        bean.setMarkname(object.getString("markname"));
        bean.setGrid(object.getString("grid"));
        bean.setOrderid(object.getString("orderid"));
        bean.setMobile(object.getString("mobile"));
        bean.setNum(object.getString("num"));
        bean.setDaofu(object.getString("daofu"));
        bean.setAdd_time(object.getString("add_time"));
        bean.setGet_time(object.getString("get_time"));
        bean.setSkdigename(object.getString("skdigename"));
        bean.setSkdigemobile(object.getString("skdigemobile"));

        return bean;
    }

    /**
     * Reads mark as an Integer; case 4 calls this inside a catch for NullPointerException.
     */
    private Express parseExpress(JSONObject object) {
        Express express = new Express();

        express.setMark(object.getInteger("mark"));
        express.setName(object.getString("name"));
        express.setId(object.getString("id"));
        return express;
    }

    // 为 true 时请求不显示加载框
    private boolean silentRefresh = false;

    /**
     * Pull-to-refresh and every filter change land here: page 1, with no loading dialog.
     */
    @Override
    public void onRefresh() {
        silentRefresh = true;
        pageNum = 1;
        loadRecords();
    }


    /**
     * Advances pageNum before the request, so the handler's pageNum check sees the page being
     * loaded.
     */
    @Override
    public void onLoadMore() {
        silentRefresh = true;
        pageNum++;
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_record_activity);
        context = this;
        initViews();
    }

    /**
     * Reloads page 1 whenever the screen comes back, including after SmstplActivity returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        loadRecords();
    }

    private void loadRecords() {
        // silentRefresh starts false, so the first onResume load shows a dialog; once onRefresh or
        // onLoadMore has run it stays true.
        if (!silentRefresh) {
            progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
            progressDialog.show();
        }
        String user = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The username is encoded before sending; the token goes as stored.
        String encodedUser = StringUtils.encode(user);

        ExpressApi.getInstance().getCollectionRecords(encodedUser, token, collectStatus,
                dateRange, pageNum + "", expressMark, startDate, endDate, resendFlag, new OkHttpDns.Callback() {

                    @Override
                    public void execute(int code, final String res, List<Cookie> cookie) {
                        // On -1 the body in res is parsed as JSON; any other code is forwarded to
                        // the handler unchanged and reaches its default case.
                        if (code == -1) {
                            System.out.println(res);
                            final JSONObject object = JSON.parseObject(res);
                            int stateCode = Integer.parseInt(object.getString("code"));
                            final String info = object.getString("info");

                            // Negative state: the posted toast and dismiss run first, then the
                            // empty message with the same code reaches default and stops the
                            // refresh or load-more.
                            if (stateCode < 0) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        System.out.println(info);
                                        ToastUtils.show(context, info);
                                        if (progressDialog != null)
                                            progressDialog.dismiss();
                                    }
                                });
                                handler.sendEmptyMessage(stateCode);
                            } else {
                                Message msg = new Message();
                                // State 0 forwards info as the list payload and state 2 goes to
                                // default; any other non-negative state sends no message.
                                if (stateCode == 0) {
                                    msg.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("res", info);
                                    msg.setData(bundle);
                                    handler.sendMessage(msg);
                                } else if (stateCode == 2) {
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }

                            }
                        } else {
                            handler.sendEmptyMessage(code);
                        }
                    }
                }, context);

    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        /**物流选择**/
        findViewById(R.id.ll_logi_choice).setOnClickListener(this);
        logiNameView = (TextView) findViewById(R.id.tv_logi_name);
        countView = (TextView) findViewById(R.id.tv_coll_count);
        collRadioGroup = (RadioGroup) findViewById(R.id.rg_coll);
        collRadioGroup.setOnCheckedChangeListener(this);

        timeChoiceView = (TextView) findViewById(R.id.time_choice);
        resendCheckBox = (CheckBox) findViewById(R.id.tv_resend);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

        // 批量编辑
        batchBottomLayout = (LinearLayout) findViewById(R.id.ll_batch_bottom);


        findViewById(R.id.ll_cancle).setOnClickListener(this);
        findViewById(R.id.ll_batch_edit).setOnClickListener(this);

        checkAllBox = (CheckBox) findViewById(R.id.cb_check_all);
        checkAllBox.setOnClickListener(this);


        listView = (PullListView) findViewById(R.id.lv_coll);
        listView.setEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setListViewListener(this);
        timeChoiceView.setOnClickListener(this);
        resendCheckBox.setOnCheckedChangeListener(this);
        listAdapter = new CpointAdapter(context, cpointList, handler);
        listView.setAdapter(listAdapter);

        // 快递选择器
        expressPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                if (expressList.get(options1).getMark() == 0)
                    expressMark = "";
                else
                    expressMark = String.valueOf(expressList.get(options1).getMark());

                logiNameView.setText(expressList.get(options1).getName());
                onRefresh();
            }
        }).setCyclic(false, false, false).setSelectOptions(0).setContentTextSize(18).build();
        expressPicker.setPicker(expressList);

        // 日期选择器
        for (int i = 0; i < 50; i++) {
            // 50 labels from DateUtils.formatDaysAgo for i from 0 to 49, in the pattern the
            // selection code below strips.
            dateList.add(DateUtils.formatDaysAgo(i, "yyyy年MM月dd日"));
        }

        datePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 is the start wheel and options2 the end wheel; the range is accepted
                // only when the start index is not below the end index, so 10 and 3 passes while 3
                // and 10 shows the toast and keeps the picker open.
                if (options1 < options2) {
                    ToastUtils.show(context, "开始日期不能大于结束日期");
                } else {
                    datePicker.dismiss();
                    // Replacing 年 and 月 with - and dropping 日 turns yyyy年MM月dd日 into yyyy-MM-dd.
                    startDate = dateList.get(options1)
                            .replaceAll("年", "-").replaceAll("月", "-")
                            .replaceAll("日", "");
                    endDate = dateList.get(options2).replaceAll("年", "-")
                            .replaceAll("月", "-").replaceAll("日", "");
                    timeChoiceView.setText(startDate + "至" + endDate);
                    // "99" tells the server to use startDate and endDate instead of a preset.
                    dateRange = "99";
                    onRefresh();
                }


            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {

            @Override
            public void customLayout(View v) {
                TextView tv_finish = (TextView) v
                        .findViewById(R.id.tv_finish);
                TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
                // Each shortcut clears the custom dates, sets its preset range, reloads page 1 and
                // closes the picker.
                v.findViewById(R.id.tv_30).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeChoiceView.setText("最近30天");
                        startDate = "";
                        endDate = "";
                        dateRange = "30";
                        onRefresh();
                        datePicker.dismiss();
                    }
                });
                v.findViewById(R.id.tv_7).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeChoiceView.setText("最近7天");
                        startDate = "";
                        endDate = "";
                        dateRange = "7";
                        onRefresh();
                        datePicker.dismiss();
                    }
                });
                v.findViewById(R.id.tv_3).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeChoiceView.setText("最近3天");
                        startDate = "";
                        endDate = "";
                        dateRange = "3";
                        onRefresh();
                        datePicker.dismiss();
                    }
                });
                // Cancel resets to the unfiltered range "31" and reloads, rather than only
                // closing.
                tv_cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        timeChoiceView.setText("全部");
                        startDate = "";
                        endDate = "";
                        dateRange = "31";
                        onRefresh();
                        datePicker.dismiss();
                    }
                });
                tv_finish.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // returnData hands the current wheel positions to the
                        // OnOptionsSelectListener above, which checks and applies them.
                        datePicker.returnData();

                    }
                });
            }
        }).setContentTextSize(18).setTextColorCenter(Color.WHITE).setDividerColor(Color.WHITE).setBgColor(context.getResources().getColor(R.color.transparent)).isDialog(true).build();

        // Both wheels draw from the same dateList, so an index means the same label on either
        // side.
        datePicker.setNPicker(dateList, dateList, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.time_choice:
                datePicker.show();
                break;
            case R.id.ll_logi_choice:
                // Fetches the express list first; handler case 4 then opens the picker.
                loadExpressList();
                break;
            case R.id.ll_cancle: // 取消
                // Unchecking the resend box leaves resend mode through onCheckedChanged.
                resendCheckBox.setChecked(false);
                break;
            case R.id.ll_batch_edit: // 提交
                Intent smstplIntent = new Intent();
                smstplIntent.setClass(context, SmstplActivity.class);         // 短信模板
                smstplIntent.putExtra("tag", "0");
                smstplIntent.putExtra("haslabel", false);
                // Request code 20 is matched in onActivityResult to read the chosen template.
                startActivityForResult(smstplIntent, 20);
                break;

            case R.id.cb_check_all: // 批量全选
                // isChecked already reflects this click, so a checked box calls selectAll.
                if (checkAllBox.isChecked()) {
                    listAdapter.selectAll();
                    countView.setText("已选中 " + cpointList.size() + " 条");
                } else {
                    listAdapter.deselectAll();
                    countView.setText("已选中 0 条");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static flag would otherwise carry resend mode into the next instance of this screen.
        resendFlag = "0";

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_CANCELED continues.
        if (resultCode == Activity.RESULT_CANCELED)
            return;

        if (requestCode == 20) {
            tplContent = data.getStringExtra("tpl_content");
            tplId = data.getStringExtra("tpl_id");
            tplKey = data.getStringExtra("key");
            // total multiplies the selected count in the fee text and defaults to 1.
            int fee = data.getIntExtra("total", 1);
            // Zeroed here because collectSelectedPhones adds to this field.
            selectedCount = 0;

            final String phones = collectSelectedPhones();
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.diag,
                    null);
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .create();
            dialog.setIcon(null);
            dialog.setTitle(null);
            dialog.setView(layout, 0, 0, 0, 0);

            TextView diagnotice = (TextView) layout
                    .findViewById(R.id.diagnotice);
            Button diagsend = (Button) layout.findViewById(R.id.btn_submit);
            Button diagcancel = (Button) layout.findViewById(R.id.btn_cancel);

            diagsend.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The phone string was built when the dialog opened, so it covers the
                    // selection as it was then.
                    submitResend(phones);
                    dialog.dismiss();
                }
            });

            diagcancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // 4 selected rows with total 2 read "共有 4 个号码要提交,按 8 条计费！"; the count includes checked
            // rows whose mobile is not 11 characters, though those are left out of phones.
            diagnotice.setText("共有 " + selectedCount + " 个号码要提交," + "按 "
                    + selectedCount * fee + " 条计费！");
            dialog.show();

        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        silentRefresh = false;
        switch (checkedId) {
            case R.id.rb_coll_get:
                collectStatus = "1";
                resendCheckBox.setVisibility(View.GONE);
                break;

            case R.id.rb_coll_no:
                collectStatus = "2";
                resendCheckBox.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

        // Reloads page 1 with the new status.
        onRefresh();

    }

    /**
     * Fetches express companies without a loading dialog; a list arrives as message 4, and other
     * states reach the handler's default case as in loadRecords.
     */
    private void loadExpressList() {

        String user = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encodedUser = StringUtils.encode(user);

        ExpressApi.getInstance().getExpressList(encodedUser, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String res, List<Cookie> cookie) {
                if (code == -1) {
                    System.out.println(res);
                    final JSONObject object = JSON.parseObject(res);
                    int stateCode = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");

                    // A negative state only shows a toast; no message is sent, so the picker does
                    // not open.
                    if (stateCode < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);

                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (stateCode == 0) {
                            msg.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (stateCode == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }

        }, context);

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Only the resend checkbox reaches this listener; checkAllBox uses a click listener.
        if (buttonView.getId() == R.id.tv_resend) {
            // Entering resend mode hides the status group, shows the batch bar and calls
            // selectAll; leaving it reverses this and restores the total count text.
            if (isChecked) {
                collRadioGroup.setVisibility(View.GONE);
                batchBottomLayout.setVisibility(View.VISIBLE);
                resendFlag = "1";
                resendCheckBox.setText("取消");
                listAdapter.selectAll();
            } else {
                collRadioGroup.setVisibility(View.VISIBLE);
                batchBottomLayout.setVisibility(View.GONE);
                resendFlag = "0";
                resendCheckBox.setText("重发催件");
                listAdapter.deselectAll();
                countView.setText("共计 " + cpointList.size() + " 件");
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Taps toggle selection only in resend mode; outside it they do nothing.
        if (resendFlag.equals("1")) {
            // arg2 - 1 is used as the cpointList index, so a click at position p toggles row p -
            // 1.
            if (cpointList.get(arg2 - 1).isCheck()) {
                cpointList.get(arg2 - 1).setCheck(false);
            } else {
                cpointList.get(arg2 - 1).setCheck(true);
            }

            // Message 9 recounts selections and refreshes the adapter on the handler.
            Message msg = new Message();
            msg.what = 9;
            handler.sendMessage(msg);
        }

    }

    /**
     * Builds entries of phone-gridorderid joined by ";": two checked rows with 11-character
     * mobiles P1 and P2, grids G1 and null and order ids O1 and O2 give P1-G1O1;P2-O2. Checked
     * rows with any other mobile length still raise selectedCount but add nothing.
     */
    public String collectSelectedPhones() {
        String phones = "";

        for (int i = 0; i < cpointList.size(); i++) {
            if (cpointList.get(i).isCheck()) {
                selectedCount++;
                String phone = cpointList.get(i).getMobile();
                String id = cpointList.get(i).getOrderid();
                String grid = cpointList.get(i).getGrid();
                if (grid == null)
                    grid = "";
                if (phone.length() == 11) {
                    if (phones.equals("")) {
                        phones = phone + "-" + grid + id;
                    } else {
                        phones += ";" + phone + "-" + grid + id;
                    }
                }
            }
        }

        return phones;
    }

    /**
     * Submits phones with the stored template fields and shows a loading dialog until the handler
     * or the posted runnable dismisses it.
     */
    private void submitResend(final String phones) {
        final String user = PreferenceUtils.getString2("username", "");
        final String token = PreferenceUtils.getString2("token", "");
        final String encodedUser = StringUtils.encode(user);

        progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
        progressDialog.show();

        ExpressApi.getInstance().submitResendSms(encodedUser, token, "1", phones, tplContent, tplId, "", tplKey,
                new OkHttpDns.Callback() {
                    @Override
                    public void execute(int code, final String res, List<Cookie> cookie) {
                        if (code == -1) {
                            final JSONObject object = JSON.parseObject(res);
                            // This endpoint reports return_code and return_info rather than code
                            // and info.
                            final int returnCode = Integer.parseInt(object.getString("return_code"));
                            final String returnInfo = object.getString("return_info");

                            if (returnCode < 0) {
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        System.out.println(returnInfo);

                                        // Codes below -9998 take the 200 message: -10000 gives
                                        // 9998 - 10000 = -2 and goes there, while -9998 gives 0
                                        // and shows returnInfo. Message 200 reaches the handler's
                                        // default case.
                                        if ((9998 + returnCode) < 0) {

                                            Message msg = new Message();
                                            msg.what = 200;
                                            Bundle bundle = new Bundle();
                                            // setData keeps the same Bundle, so a putString after
                                            // it still reaches the handler.
                                            msg.setData(bundle);
                                            bundle.putString("info", "99");
                                            handler.sendMessage(msg);
                                        } else {
                                            ToastUtils.show(context, returnInfo);
                                        }

                                    }
                                });
                                // Return so nothing else is sent for a negative code.
                                return;
                            }
                            Message msg = new Message();
                            // 0 sends message 11 with empty info, giving the plain success toast
                            // and leaving resend mode.
                            if (returnCode == 0) {
                                msg.what = 11;
                                Bundle bundle = new Bundle();
                                msg.setData(bundle);
                                bundle.putString("info", "");
                                handler.sendMessage(msg);
                                return;
                            }
                            // 2 reaches the handler's default case.
                            if (returnCode == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                                return;
                            }
                        }
                        // 其余返回码也发送消息以关闭加载框
                        handler.sendEmptyMessage(code);
                    }
                }, context);
    }
}
