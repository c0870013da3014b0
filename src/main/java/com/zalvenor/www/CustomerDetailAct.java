/*
 * Shows one customer's detail screen. The id, name and avatar arrive as intent extras, and each
 * onResume with a non-empty id fetches the customer's monthly and total counts plus a list of
 * shippers with their freight templates. Network callbacks hand results to the handler, which
 * closes the loading dialog, fills the count labels and rebuilds freightBeans in place. Because
 * the adapter holds that same list, it only needs notifyDataSetChanged. The header button opens
 * the edit screen, a shipper row opens the template list for that shipper, and the unbind link
 * asks for confirmation before calling unbind, whose success closes this screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.FreightBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CustomerDetailAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Shared by loadDetail and unbind: each request overwrites it with a new dialog, and the
     * handler or the error runnable dismisses whichever one is current.
     */
    private Dialog loadingDialog;
    private Context context;

    /**
     * Set from the "id" extra in onCreate; while it is empty or null, onResume skips the detail
     * request.
     */
    private String customerId = "";
    private TextView tv_mouth, tv_all;
    private TextView titleView;
    private Button headButton;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ListView list;

    /**
     * The same list instance is given to FreightAdapter, so the handler must change its contents
     * (clear and add) rather than assign a new list, or the adapter would keep showing the old
     * rows.
     */
    private List<FreightBean> freightBeans = new ArrayList<>();
    private FreightAdapter freightAdapter;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and every branch here runs on the UI thread. Message codes: 0 carries the detail JSON under
     * "res", 1 means unbind succeeded, 3 reloads. Any other code only dismisses the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 0:// 获取成功
                    // "res" holds the server's "info" field as a JSON string; it is parsed a
                    // second time here into month_count, total_count and the data array.
                    JSONObject json = JSON.parseObject(msg.getData().getString("res"));
                    tv_mouth.setText(json.getString("month_count"));
                    tv_all.setText(json.getString("total_count"));
                    JSONArray array = json.getJSONArray("data");

                    // Clearing first makes a reload replace the rows instead of appending to them;
                    // e.g. a second load returning 2 shippers leaves exactly 2 rows.
                    freightBeans.clear();
                    for (int i = 0; i < array.size(); i++) {
                        FreightBean freight = parseFreight(array.getJSONObject(i));
                        freightBeans.add(freight);
                    }
                    freightAdapter.notifyDataSetChanged();
                    break;
                case 1: // 解除成功
                    ToastUtils.show(context, "解除成功");
                    finish();
                    break;
                case 3: // 重新加载
                    // Calling onResume repeats its non-empty id check and so issues a new
                    // loadDetail.
                    onResume();
                    break;
            }
        }
    };

    /**
     * Copies only the four fields that the list rows and the template screen use. A missing key
     * leaves the matching field null, which getView treats the same as an empty template name.
     */
    private FreightBean parseFreight(JSONObject map) {
        FreightBean freightBean = new FreightBean();
        freightBean.setShipper_name(map.getString("shipper_name"));
        freightBean.setShipper_code(map.getString("shipper_code"));
        freightBean.setTpl_name(map.getString("tpl_name"));
        freightBean.setTpl_id(map.getString("tpl_id"));
        return freightBean;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_detail_activity);
        context = this;
        customerId = getIntent().getStringExtra("id");
        // initViews must run after setContentView, since it looks up views in that layout, and
        // after context is set, which the adapter's inflater and colors use.
        initViews();
    }


    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.headtext);
        // The title comes from the "name" extra; the same extra is later forwarded to the edit
        // screen.
        titleView.setText(getIntent().getStringExtra("name"));
        headButton = (Button) findViewById(R.id.headbutton);
        headButton.setText("编辑");
        headButton.setVisibility(View.VISIBLE);
        headButton.setOnClickListener(this);

        // 头像
        String img = getIntent().getStringExtra("avatar");
        CircleImageView iv_head = (CircleImageView) findViewById(R.id.iv_head);
        ImageLoaderUtil.displayImage(imageLoader, img, iv_head);
        tv_mouth = (TextView) findViewById(R.id.tv_mouth);
        tv_all = (TextView) findViewById(R.id.tv_all);

        findViewById(R.id.tv_cancle_bind).setOnClickListener(this);

        list = (ListView) findViewById(R.id.lv_shipper);
        list.setOnItemClickListener(this);
        // The adapter is attached once here; later loads only change the contents of freightBeans.
        freightAdapter = new FreightAdapter(freightBeans);
        list.setAdapter(freightAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the data each time the user comes back
        // from the edit or template screens.
        if (!TextUtils.isEmpty(customerId)) {
            loadDetail();
        }
    }

    /**
     * Shows a loading dialog, then requests the customer info with the stored username and token.
     * In the callback, callCode -1 parses data as JSON and branches on "code": a negative code
     * shows "info" as a toast and closes the dialog, 0 forwards "info" as message 0, and 2 sends
     * message 2. callCode -3 sends message 3, which reloads.
     */
    private void loadDetail() {
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        // Only the username is passed through StringUtils.encode here; the token is sent as
        // stored.
        username = StringUtils.encode(username);

        ExpressApi.getInstance().getBigCustomerInfo(username, token, customerId, new OkHttpDns.Callback() {
            @Override
            public void execute(int callCode, String data, List<Cookie> cookies) {
                if (callCode == -1) {
                    System.out.println(data);
                    JSONObject json = JSON.parseObject(data);
                    // "code" arrives as a string and is parsed to an int here; a non-numeric value
                    // throws NumberFormatException inside this callback.
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {
                        // The error path posts to the handler so the toast and dismiss run on the
                        // main thread. It returns before any Message is built, so the handler's
                        // switch never sees this case.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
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
                    // This return keeps the -1 case from reaching the sendEmptyMessage call below.
                    return;
                } else if (callCode == -3) {
                    Message msg = new Message();
                    msg.what = 3;
                    handler.sendMessage(msg);
                }
                // For -3 this also runs, so a message with code -3 follows message 3, and the
                // handler only dismisses the dialog for it. Every other non -1 callCode likewise
                // just dismisses the dialog.
                handler.sendEmptyMessage(callCode);
            }
        }, context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            // Forwards the id, plus the name, mobile and addtime extras this screen received,
            // unchanged to the edit screen.
            case R.id.headbutton: {
                // 编辑
                Intent intent = new Intent(context, EditCustomerAct.class);
                intent.putExtra("id", customerId);
                intent.putExtra("name", getIntent().getStringExtra("name"));
                intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
                intent.putExtra("addtime", getIntent().getStringExtra("addtime"));
                startActivity(intent);
            }
            break;
            // Inflates a confirmation popup. Only the OK button calls unbind, after dismissing the
            // popup; cancel just dismisses it.
            case R.id.tv_cancle_bind: {
                //取消绑定
                final View bindWindow = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                PopupUtils.show(this, bindWindow);

                TextView tv_title = (TextView) bindWindow.findViewById(R.id.tv_tip_title);
                TextView tv_msg = (TextView) bindWindow.findViewById(R.id.tv_tip_msg);
                tv_title.setText("温馨提示");
                tv_msg.setText("确认解除授权？");

                View bt_cancel = bindWindow.findViewById(R.id.bt_del_cancel);
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(bindWindow);
                    }
                });

                View bt_ok = bindWindow.findViewById(R.id.bt_del_ok);
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismiss(bindWindow);
                        unbind(customerId);
                    }
                });
            }
            break;
        }
    }

    /**
     * 解除绑定
     */
    private void unbind(String pid) {

        // Handles the response the same way as loadDetail, except that code 0 sends message 1,
        // which shows a toast and finishes the activity. There is no -3 branch, so every callCode
        // other than -1 only reaches the dialog dismiss. pid is the customerId passed from the
        // confirmation popup.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        username = StringUtils.encode(username);

        ExpressApi.getInstance().deleteBigCustomer(username, token, pid, new OkHttpDns.Callback() {
            @Override
            public void execute(int callCode, String data, List<Cookie> cookies) {
                if (callCode == -1) {
                    System.out.println(data);
                    JSONObject json = JSON.parseObject(data);
                    int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (code == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    } else if (code == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                }
                handler.sendEmptyMessage(callCode);
            }
        }, context);
    }


    /**
     * Adapter over the list passed in, which is the activity's freightBeans. It inflates
     * freight_item rows and reuses them through the ViewHolder stored as each view's tag.
     */
    private class FreightAdapter extends BaseAdapter {

        private List<FreightBean> freightBeans;

        public FreightAdapter(List<FreightBean> freightBeans) {
            this.freightBeans = freightBeans;
        }

        @Override
        public int getCount() {
            return freightBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return freightBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled convertView already carries its ViewHolder tag, so the findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.freight_item, null);
                holder = new ViewHolder();
                holder.shipperNameView = (TextView) convertView.findViewById(R.id.tv_logi);
                holder.templateNameView = (TextView) convertView.findViewById(R.id.tv_moudle);
                holder.moduleTitleView = (TextView) convertView.findViewById(R.id.tv_title_moudle);
                holder.transferTitleView = (TextView) convertView.findViewById(R.id.tv_title_transfer);
                holder.transferView = (TextView) convertView.findViewById(R.id.tv_transfer);
                holder.moduleLayout = (LinearLayout) convertView.findViewById(R.id.ll_module);
                holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.ll_transfer);
                holder.backLayout = (LinearLayout) convertView.findViewById(R.id.ll_back);
                holder.divider = convertView.findViewById(R.id.view_6);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FreightBean freightBean = freightBeans.get(position);
            holder.shipperNameView.setText(freightBean.getShipper_name());
            // Visibility is set on every bind, in both branches below, because a recycled row may
            // still hold the state of the item it showed before.
            holder.divider.setVisibility(View.GONE);
            // An empty or null template name shows the "not added" title in main_color and hides
            // the name view. Otherwise the name is shown and the title uses result_view; e.g.
            // tpl_name "" takes the first branch and "Standard" the second.
            if (TextUtils.isEmpty(freightBean.getTpl_name())) {
                holder.moduleTitleView.setText("未添加运费模板");
                holder.moduleTitleView.setTextColor(context.getResources().getColor(R.color.main_color));
                holder.templateNameView.setText("");
                holder.templateNameView.setVisibility(View.GONE);
            } else {
                holder.templateNameView.setVisibility(View.VISIBLE);
                holder.moduleTitleView.setText("已添加运费模板");
                holder.moduleTitleView.setTextColor(context.getResources().getColor(R.color.result_view));
                holder.templateNameView.setText(freightBean.getTpl_name());
            }
            holder.transferLayout.setVisibility(View.GONE);

            return convertView;
        }

        class ViewHolder {
            private TextView shipperNameView;
            private TextView templateNameView;
            private TextView moduleTitleView;
            private TextView transferTitleView;
            private TextView transferView;
            private LinearLayout moduleLayout;
            private LinearLayout transferLayout;
            private LinearLayout backLayout;
            private View divider;
        }
    }

    /**
     * Passes the tapped row's shipper code, name and template id, plus the customer id and a fixed
     * source "1", to the template list. The position indexes freightBeans directly because the
     * adapter shows that list in order.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(context, MouldListActivity.class);
        intent.putExtra("shipper_code",freightBeans.get(position).getShipper_code());
        intent.putExtra("shipper_name", freightBeans.get(position).getShipper_name());
        intent.putExtra("tpl_id", freightBeans.get(position).getTpl_id());
        intent.putExtra("id",customerId);
        intent.putExtra("source","1");
        startActivity(intent);
    }

}
