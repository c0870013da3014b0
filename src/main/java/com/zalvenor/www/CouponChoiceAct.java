/*
 * Shows the signed-in user's coupons as a single-choice list and binds the chosen one to the
 * channel passed in the launching intent. loadCoupons and bindCoupon each show a loading dialog
 * and call ExpressApi. Their callbacks turn the JSON reply into either a posted Runnable that
 * shows the error text, or a Message for the handler. The handler fills the shared coupons list
 * that CouponAdapter draws, or finishes the screen after a successful bind. The bind button reads
 * whichever coupon the adapter's checkbox logic left marked as chosen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.CouponBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CouponChoiceAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private ListView listView;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout refreshLayout;
    private Dialog loadingDialog;
    /**
     * Shared by the handler, which refills it, the adapter, which draws it and sets the choice
     * flags, and onClick, which reads the chosen id.
     */
    private List<CouponBean> coupons = new ArrayList<>();
    private CouponAdapter couponAdapter;

    /**
     * A no-argument Handler uses the looper of the thread that creates it, the activity's main
     * thread, so list and view updates run there. what 0 carries a coupon JSON array under "res",
     * and what 1 means the bind succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including what values with no case below, so the spinner and
            // dialog are always cleared once a reply arrives.
            refreshLayout.setRefreshing(false);

            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {
                case 0:
                    // info is the JSON array text, for example "[{\"id\":\"7\",...}]", which
                    // becomes one CouponBean per element in server order.
                    JSONArray array = JSON.parseArray(msg.getData().getString("res"));
                    coupons.clear();
                    for (int i = 0; i < array.size(); i++) {
                        CouponBean couponBean = parseCoupon(array.getJSONObject(i));
                        coupons.add(couponBean);
                    }

                    couponAdapter.notifyDataSetChanged();

                    // Exactly one of the empty view and the list container is shown, chosen by
                    // whether the reply held any coupons.
                    if (coupons.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    //成功
                    ToastUtils.show(context, "绑定成功");
                    // Closes the screen only after the success toast has been queued.
                    finish();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_choice_activity);
        context = this;
        // Called before loadCoupons, which reads username and token through PreferenceUtils'
        // static getString2.
        PreferenceUtils.getInstance(this);
        initViews();
        loadCoupons();
    }

    private void loadCoupons() {
        // Each request replaces loadingDialog, so the handler or the error Runnable dismisses the
        // dialog of the latest request.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // The reply is JSON whose "code" is read as an integer. A negative code shows info as an
        // error, and code 0 sends what 0 with info as the list payload. A what other than -1 is
        // forwarded unchanged as an empty message.
        ExpressApi.getInstance().listCoupons(username, token, "1", new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String response, List<Cookie> listHeader) {
                if (what == -1) {
                    System.out.println(response);
                    JSONObject object = JSON.parseObject(response);
                    int code = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");
                    if (code < 0) {
                        // Posting the Runnable runs the toast and the dialog dismissal on the
                        // handler's thread rather than inside the callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                refreshLayout.setRefreshing(false);

                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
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
                    handler.sendEmptyMessage(what);
                }
            }
        }, context);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("优惠券管理");
        findViewById(R.id.tv_bind).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_container);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        couponAdapter = new CouponAdapter();
        listView.setAdapter(couponAdapter);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind:
                String couponId = "";
                // The adapter keeps at most one coupon marked, so this picks that one. If nothing
                // is marked or the list is empty, couponId stays "" and only the toast below is
                // shown.
                for (int i = 0; i < coupons.size(); i++) {
                    if (coupons.get(i).isChoice()) {
                        couponId = coupons.get(i).getId();
                    }
                }

                if (TextUtils.isEmpty(couponId)) {
                    ToastUtils.show(context, "请先创建优惠券");
                } else {
                    bindCoupon(couponId);
                }

                break;
            case R.id.headimg:
                finish();
                break;
        }
    }

    private void bindCoupon(String couponId) {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        // The channel comes from the launching intent's "channel" extra and is null if the caller
        // did not set it.
        ExpressApi.getInstance().bindCouponChannel(username, token, couponId, getIntent().getStringExtra("channel"), new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String response, List<Cookie> listHeader) {
                if (what == -1) {
                    System.out.println(response);
                    JSONObject object = JSON.parseObject(response);
                    int code = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");
                    // Unlike the list request, this path leaves the refresh spinner alone and only
                    // dismisses the dialog.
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
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            // A successful bind is sent as what 1, so the handler toasts and
                            // finishes instead of parsing info as a list; the "res" bundle is not
                            // read there.
                            msg.what = 1;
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
                    handler.sendEmptyMessage(what);
                }
            }
        }, context);
    }

    /**
     * Copies each field as a string; fastjson's getString returns null for a missing key. choice
     * starts false, so a freshly loaded list has nothing selected.
     */
    private CouponBean parseCoupon(JSONObject o) {
        CouponBean couponBean = new CouponBean();
        couponBean.setId(o.getString("id"));
        couponBean.setName(o.getString("name"));
        couponBean.setType(o.getString("type"));
        couponBean.setDiscount(o.getString("discount"));
        couponBean.setCoupon_num(o.getString("coupon_num"));
        couponBean.setGet_people_num(o.getString("get_people_num"));
        couponBean.setUse_num(o.getString("use_num"));
        couponBean.setIs_stop(o.getString("is_stop"));
        couponBean.setGet_num(o.getString("get_num"));
        couponBean.setStart_time(o.getString("start_time"));
        couponBean.setEnd_time(o.getString("end_time"));
        couponBean.setInstructions(o.getString("instructions"));
        couponBean.setMin_pay(o.getString("min_pay"));
        couponBean.setTallest_discount(o.getString("tallest_discount"));
        couponBean.setLimit_num(o.getString("limit_num"));
        couponBean.setChoice(false);

        return couponBean;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Backed directly by coupons; item ids are just positions, so they are only stable until the
     * list is refilled.
     */
    public class CouponAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView through the ViewHolder stored in its tag, so the findViewById lookups
         * run once per inflated row.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.coupon_choice_item, null);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_coupon);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
                viewHolder.peopleView = (TextView) convertView.findViewById(R.id.tv_get);
                viewHolder.useView = (TextView) convertView.findViewById(R.id.tv_use);

                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_coupon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            CouponBean couponBean = coupons.get(position);
            viewHolder.nameView.setText(couponBean.getName());
            // Type "1" shows discount as given with a 元 suffix. Any other type parses it as a
            // float with one decimal and 折, so "8.5" gives "8.5折" and "9" gives "9.0折". A
            // non-numeric discount throws NumberFormatException, and a null type throws on equals.
            if (couponBean.getType().equals("1")) {
                viewHolder.priceView.setText(couponBean.getDiscount() + "元");
            } else {
                Float price = Float.parseFloat(couponBean.getDiscount());
                viewHolder.priceView.setText(String.format("%.1f", price) + "折");
            }
            viewHolder.totalView.setText("发放数量\n" + couponBean.getCoupon_num() + "张");
            viewHolder.peopleView.setText("领取人数/张数\n" + couponBean.getGet_people_num() + "人/" + couponBean.getGet_num() + "张");
            viewHolder.useView.setText("已使用\n" + couponBean.getUse_num() + "张");
            // The checked state is set on every bind because a recycled row keeps the previous
            // coupon's checkbox state.
            if (couponBean.isChoice()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            // single choice: only the clicked coupon stays selected
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < coupons.size(); i++) {
                        if (i == position) {
                            coupons.get(i).setChoice(true);
                        } else {
                            coupons.get(i).setChoice(false);
                        }
                    }

                    // Redraws every visible row so the other checkboxes clear, matching the flags
                    // just reset.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Holds the row's views so getView can refill them without looking them up again.
         */
        class ViewHolder {
            private TextView nameView;
            private TextView priceView;
            private TextView totalView;
            private TextView peopleView;
            private TextView useView;
            private CheckBox checkBox;
        }

    }
}
