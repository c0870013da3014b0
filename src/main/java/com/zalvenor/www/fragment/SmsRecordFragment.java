/*
 * Lists sent SMS records for a date range, a status filter and an optional mobile keyword, and
 * opens a detail popup for one record. searchRecords reads credentials from the user_set
 * preferences and sends the dates, the status code from statusToCode and the keyword through
 * ExpressApi.querySmsList. Its callback turns the reply into a Message for the handler created in
 * onCreate, which builds the record maps and a ResultAdapter on message 0. Message 11 starts
 * loadDetail, whose reply returns as message 10 and fills the popup. Each request shows the shared
 * progressDialog, which is dismissed when its reply is handled.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.ResultAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class SmsRecordFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Context context;
    private ListView listView;
    private ClearEditText mobileInput = null;
    private TextView noteText = null;
    /**
     * Holds the text of the chosen spinner option; it sets both the status code sent and the note
     * text. The default equals statusOptions index 4, the mode "1" selection.
     */
    private String statusFilter = "异常汇总";
    private Spinner statusSpinner = null;

    private static final int MODE_DEFAULT = 0x00;

    /**
     * DATE_FROM and DATE_TO select which button a date picker writes to.
     */
    private static final int DATE_FROM = 0x00;
    private static final int DATE_TO = 0x01;
    /**
     * Rebuilt from scratch on each successful list reply; each map has the keys mobile, res,
     * status, pos, callstate, id and other_status.
     */
    private ArrayList<HashMap<String, String>> records;
    /**
     * One field serves both requests; each searchRecords or loadDetail call replaces it with a new
     * dialog.
     */
    Dialog progressDialog;
    private ArrayAdapter<String> spinnerAdapter;
    private Calendar calendar; // 日期
    private String sendId = "";//想要打开的详情ID
    /**
     * Holds the current detail popup; the close button dismisses whichever view this field holds
     * when it is tapped.
     */
    private View boardView;//弹窗统一
    private TextView boardUsername;
    private TextView boardMobile;
    private TextView boardStatus;
    private TextView boardContent;
    private TextView boardTime;
    /**
     * Order matters: spinner positions index this array, onViewCreated selects index 4 or 0, and
     * statusToCode maps each entry's text to a code.
     */
    private String[] statusOptions = new String[]{"全部状态", "短信成功", "短信失败", "状态未回", "异常汇总", "微信成功"};
    private Button fromDateButton = null;
    private Button toDateButton = null;
    private Button searchButton = null;
    private TextView totalText = null;
    private Handler handler = null;
    /**
     * "1" starts on today's date with the index-4 filter; any other value starts seven days back
     * with the index-0 filter.
     */
    private String mode = "1";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onViewCreated starts the first search, so the request
        // callbacks find it set. Handler() uses the looper of the thread running onCreate.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every message first dismisses the current loading dialog, then stops if the
                // fragment is no longer attached to an activity.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (getActivity() == null) return;
                switch (msg.what) {
                    case -3:
                        ToastUtils.showToastRes(context, R.string.net_timeout);
                        break;
                    case -2: // 无法连接网络
                        ToastUtils.showToastRes(context, R.string.net_failed);
                        break;
                    case 0:
                        String result = msg.getData().getString("result");
                        // An empty result clears the list and shows a no-data toast; otherwise the
                        // result is a JSON array of record objects.
                        if (result.equals("")) {
                            ToastUtils.showToast(context, "没有任何数据");
                            listView.setAdapter(null);
                        } else {
                            System.out.println(result);
                            JSONArray results = JSON.parseArray(result);
                            records = new ArrayList<HashMap<String, String>>();
                            int len = results.size();
                            for (int i = 0; i < len; i++) {
                                HashMap<String, String> record = new HashMap<String, String>();
                                JSONObject rawRecord = JSON.parseObject(results.get(i).toString());
                                record.put("mobile", rawRecord.getString("mobile"));
                                String timestamp = rawRecord.getString("send_time");
                                // Drops the first five characters of send_time. For a value shaped
                                // like yyyy-MM-dd HH:mm:ss this removes the year and its dash,
                                // leaving MM-dd HH:mm:ss. A null or shorter value throws here.
                                record.put("res", timestamp.substring(5, timestamp.length()));
                                record.put("status", rawRecord.getString("status"));
                                // sms_code is stored under the key pos; other_status keeps its own
                                // name.
                                record.put("pos", rawRecord.getString("sms_code"));
                                record.put("callstate", rawRecord.getString("callstate"));
                                record.put("id", rawRecord.getString("id"));
                                record.put("other_status", rawRecord.getString("other_status"));//微信状态
                                records.add(record);
                            }
                            // The filters at index 0 and 1 show a plain count; the other filters
                            // show the count with a prompt to call and verify.
                            if (statusFilter.equals("短信成功") || statusFilter.equals("全部状态")) {
                                noteText.setText(statusFilter + " 共" + len + "条数据");
                            } else {
                                noteText.setText(statusFilter + len + "条，请及时电联核实，避免投诉！");
                            }
                            // The handler is handed to the adapter as well, so the adapter can
                            // send messages back to handleMessage.
                            final ResultAdapter adapter = new ResultAdapter(context, records, handler,true);
                            adapter.notifyDataSetChanged();
                            listView.setAdapter(adapter);
                        }
                        progressDialog.dismiss();
                        break;
                    // Server code 2 shows a log-in-again toast, opens LoginActivity and finishes
                    // the host activity.
                    case 2:
                        ToastUtils.showToast(context, "请重新登录!");
                        ToastUtils.startActivity(context, LoginActivity.class);
                        getActivity().finish();
                        break;
                    // Sets result 1 on the host activity and finishes it.
                    case -1: // 关闭程序
                        getActivity().setResult(1);
                        getActivity().finish();
                        break;
                    // obj must be a String; it is passed unchanged to querySmsMore as the details
                    // argument.
                    case 11:
                        String details = (String) msg.obj;
                        loadDetail(details);
                        break;
                    case 10:
                        String rawInfo = msg.getData().getString("result");
                        if (rawInfo.equals("")) {
                            ToastUtils.showToast(context, "没有任何数据");
                        } else {
                            // Each detail reply inflates a new popup into boardView and shows it.
                            // initBoardViews must run before the setText calls below, or they
                            // would write to the previous popup's views, or to null on first use.
                            boardView = LayoutInflater.from(context).inflate(R.layout.board_smsmore, null);
                            PopupUtils.showPopup((Activity) context, boardView);
                            initBoardViews(boardView);
                            JSONObject result0 = JSON.parseObject(rawInfo);
                            boardUsername .setText("用户名称:"+ result0.getString("admin_name"));
                            boardMobile.setText("客户号码:"+ result0.getString("mobile"));
                            // Status "0", "1" and "3" each get a label; any other value leaves
                            // board_status with its layout text. A missing status throws
                            // NullPointerException on equals.
                            if (result0.getString("status").equals("0")) {
                                boardStatus.setText("发送成功");
                            }else  if (result0.getString("status").equals("1")){
                                boardStatus.setText("发送失败");

                            }else  if (result0.getString("status").equals("3")){
                                boardStatus.setText("未返回");
                            }
                            boardContent.setText(result0.getString("content"));
                            boardTime.setText(result0.getString("send_time"));
                        }
                        break;
                }
            }
        };

    }
    /**
     * Shows its own loading dialog and sends the record key with the encrypted username and the
     * token as stored. A reply with return_code 0 is forwarded as message 10, carrying return_info
     * under result.
     */
    private void loadDetail(String details) {
        progressDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
        progressDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String encrypt_username = StringUtils.encrypt(username);
        ExpressApi.getInstance().querySmsMore(encrypt_username,  token, details, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String response, List<okhttp3.Cookie> cookies) {
                // Reply handling matches searchRecords, except that success is sent as message 10.
                if (code == -1) {
                    System.out.println(response);
                    JSONObject rawResult = JSON.parseObject(response);
                    // A missing or non-numeric return_code makes parseInt throw
                    // NumberFormatException inside the callback.
                    final int return_code = Integer.parseInt(rawResult.getString("return_code"));
                    final String return_info = rawResult.getString("return_info");
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(return_info);
                                ToastUtils.showToast(context, return_info);

                            }
                        });
                        return;
                    }
                    Message msgget = new Message();
                    // Dismissed here in the callback and again by handleMessage when the message
                    // arrives.
                    progressDialog.dismiss();
                    if (return_code == 0) {
                        msgget.what = 10;
                        Bundle data = new Bundle();
                        data.putString("result", return_info);
                        msgget.setData(data);
                        handler.sendMessage(msgget);
                    } else if (return_code == 2) {
                        msgget.what = 2;
                        handler.sendMessage(msgget);
                    }

                } else {
                    handler.sendEmptyMessage(code);

                }
            }
        }, context);
    }

    /**
     * mode picks the starting dates and filter; the system re-creates fragments through the
     * no-argument constructor, which leaves mode at "1".
     */
    public SmsRecordFragment(String mode) {
        this.mode=mode;
    }

    public SmsRecordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sendlistdetail, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every request, dialog and toast in this class uses context, which is only set once the
        // view has been created.
        context = getActivity();
        Intent intent = getActivity().getIntent();
        sendId = intent.getStringExtra("sendid");
        listView = (ListView) view.findViewById(R.id.listView);
        mobileInput = (ClearEditText) view.findViewById(R.id.mobile);
        fromDateButton = (Button) view.findViewById(R.id.fromdate);
        toDateButton = (Button) view.findViewById(R.id.todate);
        // With mode "1" the from date is today; otherwise it is seven days ago in yyyy-MM-dd. The
        // to date is always today.
        if (mode.equals("1")) {
            fromDateButton.setText(DateUtils.today());
            statusFilter = "异常汇总";

        } else {
            fromDateButton.setText(DateUtils.formatDaysAgo(7, "yyyy-MM-dd"));
            statusFilter = "全部状态";

        }
        toDateButton.setText(DateUtils.today());
        noteText = (TextView) view.findViewById(R.id.notetextview);
        noteText.setText(statusFilter + "号码");
        statusSpinner = (Spinner) view.findViewById(R.id.spinnergrid);
        spinnerAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, statusOptions);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(spinnerAdapter);// 添加源
        // The selection matches the statusFilter default set above, so the spinner and the first
        // search agree before any selection callback.
        if (mode.equals("1")) {
            statusSpinner.setSelection(4);
        } else {
            statusSpinner.setSelection(0);
        }
        statusSpinner.setOnItemSelectedListener(new SpinnerSelectionListener());

        searchButton = (Button) view.findViewById(R.id.btn_search);
        totalText = (TextView) view.findViewById(R.id.totaltext);
        fromDateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                createDatePicker(DATE_FROM).show();
            }
        });
        //给目的日期按钮添加监听器
        toDateButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出日期对话框
                createDatePicker(DATE_TO).show();
            }
        });
        //更新列表
        searchButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchRecords();
            }
        });
        // First search with the defaults above, without a button press.
        searchRecords();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reads username and token from the user_set preferences and encrypts both, whereas loadDetail
     * sends the token as stored.
     */
    private void searchRecords() {
        progressDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
        progressDialog.show();
        SharedPreferences userInfo = getActivity().getSharedPreferences("user_set", Context.MODE_PRIVATE);
        String username = userInfo.getString("username", "");
        String token = userInfo.getString("token", "");
        String encrypt_username = StringUtils.encrypt(username);
        String encrypt_token = StringUtils.encrypt(token);
        // The dates are the button texts as shown; either one falls back to today when empty.
        String fromDate = fromDateButton.getText().toString();
        String toDate = toDateButton.getText().toString();
        if (fromDate.equals("")) {
            fromDate = DateUtils.today();
        }
        if (toDate.equals("")) {
            toDate = DateUtils.today();
        }
        String keywordValue = mobileInput.getText().toString();
        String sqlTail = "";
        // The filter is converted at request time, so a spinner change only takes effect on the
        // next search.
        String smsstatus = statusToCode(statusFilter);
        noteText.setText(statusFilter);
        ExpressApi.getInstance().querySmsList(encrypt_username, encrypt_token, fromDate, toDate, smsstatus, keywordValue, sqlTail, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String response, List<okhttp3.Cookie> cookies) {
                // -1 means a body arrived; other codes go to the handler as the what value, where
                // -3 and -2 show the timeout and network-failure toasts.
                if (code == -1) {
                    System.out.println(response);
                    JSONObject rawResult = JSON.parseObject(response);
                    final int return_code = Integer.parseInt(rawResult.getString("return_code"));
                    final String return_info = rawResult.getString("return_info");

                    // A negative return_code shows return_info as a toast on the handler's thread
                    // and leaves the list as it was.
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(return_info);
                                ToastUtils.showToast(context, return_info);
                            }
                        });
                        return;
                    }

                    Message msgget = new Message();
                    progressDialog.dismiss();
                    if (return_code == 0) {
                        msgget.what = 0;
                        Bundle data = new Bundle();
                        data.putString("result", return_info);
                        msgget.setData(data);
                        handler.sendMessage(msgget);
                    } else if (return_code == 2) {
                        msgget.what = 2;
                        handler.sendMessage(msgget);
                    }
                } else {
                    handler.sendEmptyMessage(code);

                }

            }
        }, context);
    }

    /**
     * Checked with contains in this order: index 0 gives "2", 1 gives "0", 2 gives "1", 3 gives
     * "3" and 4 gives "4"; index 5 and any other text give an empty string.
     */
    private String statusToCode(String status) {
        if (status.contains("全部状态")) {
            return "2";
        } else if (status.contains("短信成功")) {
            return "0";
        } else if (status.contains("短信失败")) {
            return "1";
        } else if (status.contains("状态未回")) {
            return "3";
        } else if (status.contains("异常汇总")) {
            return "4";
        } else {
            return "";
        }
    }

    /**
     * Builds and shows a default-themed picker opened at today and writes the chosen date to the
     * matching button; other ids do nothing.
     */
    public void showDatePicker(int DATEPICKERID) {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        switch (DATEPICKERID) {
            case DATE_FROM:
                //构造DatePickerDialog对象
                DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. Parts are not zero-padded, so
                        // the 7th of March gives year-3-7, while the starting texts come from
                        // DateUtils.
                        fromDateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                //显示DatePickerDialog组件
                dpd.show();
                break;
            case DATE_TO:
                DatePickerDialog dpd2 = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        toDateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                }, mYear, mMonth, mDay);
                dpd2.show();
                break;
            default:
                break;
        }

    }

    //设置日期选择器
    protected Dialog createDatePicker(int id) {
        // Returns an unshown Holo-light picker opened at today rather than at the button's current
        // text; any id other than DATE_FROM or DATE_TO returns null.
        Dialog dialog = null;
        switch (id) {
            case DATE_FROM:
                calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(
                        getContext(),
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same unpadded year-month-day text as showDatePicker.
                                fromDateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }
                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                break;
            case DATE_TO:
                calendar = Calendar.getInstance();
                dialog = new DatePickerDialog(
                        getContext(),
                        AlertDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                toDateButton.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            }

                        }, calendar.get(Calendar.YEAR), calendar
                        .get(Calendar.MONTH), calendar
                        .get(Calendar.DAY_OF_MONTH));
                break;
        }
        return dialog;
    }

    /**
     * Only records the chosen text; nothing is queried again until the search button is pressed.
     */
    class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            statusFilter = statusOptions[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Must run on a freshly inflated popup before its text views are set.
     */
    private void initBoardViews(View boardView){
        boardUsername = (TextView) boardView.findViewById(R.id.board_username);
        boardMobile = (TextView) boardView.findViewById(R.id.board_mobile);
        boardStatus = (TextView) boardView.findViewById(R.id.board_status);
        boardContent = (TextView) boardView.findViewById(R.id.board_content);
        boardTime = (TextView) boardView.findViewById(R.id.board_timestamp);

        boardView.findViewById(R.id.board_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the field rather than the parameter, so it closes the popup most recently
                // stored in boardView.
                PopupUtils.dismissPopup(SmsRecordFragment.this.boardView);
            }
        });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }



}
