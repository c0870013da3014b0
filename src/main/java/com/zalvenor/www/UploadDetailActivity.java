/*
 * Shows the scanned waybill records of one upload batch and lets the user copy their numbers or
 * ask the server to re-upload the batch. onCreate reads the batch keys from the intent, builds the
 * views, then calls loadDetail. Each network callback turns the JSON reply into a Message or a
 * posted Runnable for the shared handler, which runs the UI changes and dismisses the loading
 * dialog. The handler is also given to the adapter, and its case 1 opens the logistics screen for
 * row arg1. A successful re-upload shows the server text and closes the screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.UpDetailAdapter;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.UpDetailBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.ResponseHandler;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ActionSheetDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class UploadDetailActivity extends BaseAct implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private Context context;
    private ListView listView;
    /**
     * The adapter holds this same list instance, so rows are added to it in place and then
     * announced with notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<UpDetailBean> dataList = new ArrayList<>();
    private UpDetailAdapter adapter;
    private Button copyButton;
    private Dialog progressDialog;
    private TextView detailTopText;
    private String username = "";
    private String token = "";
    private String flag = "";
    private String type = "";
    private String mark = "";
    private String sdata = "";
    /**
     * Replaced by the reply's "reuplist" value; only "1" makes the re-upload text visible.
     */
    private String reuploadFlag = "0";
    private TextView reuploadText;
    /**
     * Built while the activity is being constructed, so it runs on that thread's looper, which the
     * rest of this class treats as the UI thread. Both request callbacks deliver their results
     * here, and the adapter gets it too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A what with no case, such as 2 or a non -1 status forwarded by a callback, only
            // dismisses the dialog.
            switch (msg.what) {
                case 0:
                    // The "res" entry is the server's "info" string, which is itself JSON holding
                    // "reuplist" and a "data" array.
                    JSONObject json = JSON.parseObject(msg.getData().getString("res"));
                    reuploadFlag = json.getString("reuplist");
                    JSONArray array = json.getJSONArray("data");
                    UpDetailBean bean = null;
                    // A missing or empty array adds nothing, but the re-upload text and the list
                    // are still refreshed. Rows are appended after any already in dataList.
                    if (array != null && array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            bean = parseBean(array.getJSONObject(i));
                            dataList.add(bean);
                        }
                    }
                    if (reuploadFlag.equals("1")) {
                        reuploadText.setVisibility(View.VISIBLE);
                    } else {
                        reuploadText.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                // arg1 must be a valid index into dataList. The row supplies shipper code and
                // waybill number, while shipper name and image come from the batch extras.
                case 1:
                    Intent intent = new Intent(context, StationLogiActivity.class);
                    intent.putExtra("shipper_name", shipperName);
                    intent.putExtra("shipper_code",
                            dataList.get(msg.arg1).getShipper_code());
                    intent.putExtra("logistic_code", dataList.get(msg.arg1).getNum());
                    intent.putExtra("shipper_img", shipperImg);
                    startActivity(intent);
                    break;
                // Sent only by reupload on code 0; the screen closes after the toast.
                case 3:
                    String res = msg.getData().getString("res");
                    ToastUtils.show(context, res);
                    finish();
                    break;
            }
        }
    };
    private String shipperName = "";
    private String count = "";
    private String shipperImg = "";
    private String note = "";

    /**
     * Copies six string fields from one "data" element; a missing key leaves that field null.
     */
    private UpDetailBean parseBean(JSONObject json) {
        UpDetailBean bean = new UpDetailBean();
        bean.setAdd_time(json.getString("add_time"));
        bean.setGrid(json.getString("grid"));
        bean.setNote(json.getString("note"));
        bean.setNum(json.getString("num"));
        bean.setOrderid(json.getString("orderid"));
        bean.setShipper_code(json.getString("shipper_code"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_detail_activity);
        context = this;
        // Called before loadDetail reads the stored username and token through PreferenceUtils.
        PreferenceUtils.getInstance(this);
        // getStringExtra returns null for an absent extra; these values go unchanged into both
        // requests and into the header text.
        flag = getIntent().getStringExtra("flag");
        type = getIntent().getStringExtra("type");
        mark = getIntent().getStringExtra("mark");
        sdata = getIntent().getStringExtra("sdata");
        shipperName = getIntent().getStringExtra("shipper_name");
        shipperImg = getIntent().getStringExtra("shipper_img");
        count = getIntent().getStringExtra("count");
        note = getIntent().getStringExtra("note");
        // initViews must run first, because replies to loadDetail use adapter and reuploadText.
        initViews();
        loadDetail();
    }

    private void loadDetail() {
        // Shown before the request; the handler or the code < 0 runnable dismisses it.
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        // Only the username passes through StringUtils.encode; the token is sent as stored.
        username = StringUtils.encode(username);
        ExpressApi.getInstance().queryUploadDetail(username, token, mark, type, sdata, flag, new ResponseHandler.Callback() {
            @Override
            public void execute(int what, final String res, List<Cookie> cookies) {
                // -1 means a body arrived and is parsed here; any other status is forwarded
                // unchanged as the message's what.
                if (what == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    // Below 0 shows "info" as an error. 0 forwards "info" as message 0, and 2
                    // sends message 2. Codes 1 and above 2 build a Message but send nothing.
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {
                        // post runs the toast and the dismissal on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }, this);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("扫描数据详情");
        copyButton = (Button) findViewById(R.id.headbutton);
        copyButton.setVisibility(View.VISIBLE);
        copyButton.setText("复制全部单号");
        copyButton.setOnClickListener(this);
        detailTopText = (TextView) findViewById(R.id.tv_detail_top);
        // Built from extras before any data loads: name "A", note "B" and count "12" show "A B 12
        // 条数据".
        detailTopText.setText(shipperName + " " + note + " " + count + " 条数据");
        listView = (ListView) findViewById(R.id.listview);
        reuploadText = (TextView) findViewById(R.id.tv_reupload);
        reuploadText.setOnClickListener(this);
        listView.setOnItemLongClickListener(this);
        // The handler is passed in so the adapter can send messages such as case 1.
        adapter = new UpDetailAdapter(context, dataList, handler);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // Each number is followed by "\n": rows "111" and "222" give "111\n222\n". An
                // empty list copies an empty string but still shows the success toast.
                String numbers = "";
                for (int i = 0; i < dataList.size(); i++) {
                    numbers += dataList.get(i).getNum() + "\n";
                }
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(numbers);
                ToastUtils.show(context, "全部单号复制成功！");
                break;
            case R.id.tv_reupload:
                reupload();
                // Disabled once the request starts so repeated taps don't send it again; nothing
                // in this class enables it afterwards.
                reuploadText.setEnabled(false);
                break;
        }
    }

    /**
     * Sends the same six values as loadDetail, but code 0 maps to message 3, so success closes the
     * screen instead of filling the list.
     */
    private void reupload() {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().reupload(username, token, mark, type, sdata, flag, new ResponseHandler.Callback() {
            @Override
            public void execute(int what, final String res, List<Cookie> cookies) {
                if (what == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 3;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }

                } else {
                    handler.sendEmptyMessage(what);
                }
            }
        }, this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                   final int position, long arg3) {
        // position is captured as final so the sheet's listener copies the row that was
        // long-pressed.
        new ActionSheetDialog(mContext).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("复制单号", ActionSheetDialog.SheetItemColor.Gray, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setText(dataList.get(position).getNum());
                        ToastUtils.show(mContext, "复制成功");
                    }
                }).show();
        // Returning true consumes the long press, so no item click follows.
        return true;
    }

}
