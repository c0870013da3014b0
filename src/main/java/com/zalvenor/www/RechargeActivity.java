/*
 * Runs the recharge screen: each time it resumes, it fetches a list of recharge options and fills
 * a grid of amount tiles. The user picks a tile, then pays with WeChat or is sent to the Alipay
 * screen. Network callbacks parse the JSON reply and pass results as Messages to mHandler, which
 * dismisses the shared progress dialog and updates the UI. Message 0 carries the option list and
 * message 1 carries a placed order. The chosen tile index lives in both the activity's position
 * field and the adapter's selectedPosition, and the two are always set together so the highlighted
 * tile is the one paid for.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.alipay.PayDemoActivity;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.RechargeBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class RechargeActivity extends BaseAct implements View.OnClickListener {


    /**
     * Replaced by each call to loadData and startPay, so the handler only ever dismisses the most
     * recently created dialog.
     */
    private Dialog progressDialog;
    private Context context;
    private String username;
    private TextView fee_txt;
    private GridView gv_item;
    private View price_view;//充值说明
    /**
     * The adapter holds this same list object, so clearing and refilling it here changes the
     * grid's contents without creating a new adapter.
     */
    private List<RechargeBean> datas = new ArrayList<>();
    private RechargeAdape adapter;
    private TextView et_mobile;

    private IWXAPI api;
    /**
     * Passed to registerApp in isWeChatSupported before the WeChat API is used.
     */
    private String wachat_APPID = "YOUR_WECHAT_APP_ID";//微信支付
    /**
     * Created as a field on the activity's thread, so these UI updates run there even though the
     * network callbacks may not; every message, handled or not, dismisses the current dialog
     * first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0: {
                    // For message 0 the payload is the server's return_info string, which itself
                    // holds JSON with url, fee and a data array of options.
                    JSONObject obj = JSON.parseObject(msg.getData().getString("res"));
                    bannerUrl = obj.getString("url");
                    fee_txt.setText(obj.getString("fee") + "元");//充值
                    JSONArray data = obj.getJSONArray("data");
                    // Clearing before refilling keeps repeated onResume loads from stacking
                    // duplicate tiles.
                    datas.clear();
                    for (int i = 0; i < data.size(); i++) {
                        RechargeBean rechargeBean = parseRechargeBean(data.getJSONObject(i));
                        datas.add(rechargeBean);
                    }
                    // The default selection is the fourth tile, but only when it exists and is
                    // selectable; e.g. 6 options with showpic "0" at index 3 give 3, while 3
                    // options give -1 and the pay buttons then ask the user to choose an amount.
                    int defaultPosition = (datas.size() > 3 && "0".equals(datas.get(3).getShowpic())) ? 3 : -1;
                    // setSelectedPosition also calls notifyDataSetChanged, which is what makes the
                    // grid redraw after the list was refilled above.
                    adapter.setSelectedPosition(defaultPosition);
                    position = defaultPosition;
                    break;
                }
                case 1: {//下单成功
                    String res = msg.getData().getString("res");
                    System.out.println(res);
                    JSONObject obj = JSONArray.parseObject(res);
                    if (msg.getData().getString("stype") == "1") {
                        // Copies the order fields from the server reply one by one into the WeChat
                        // SDK pay request.
                        PayReq request = new PayReq();
                        request.appId = obj.getString("appid");
                        request.partnerId = obj.getString("partnerid");
                        request.prepayId = obj.getString("prepayid");
                        request.packageValue = obj.getString("package");
                        request.nonceStr = obj.getString("noncestr");
                        request.timeStamp = obj.getString("timestamp");
                        request.sign = obj.getString("sign");
                        // The flag is written only when sendReq reports that the request was
                        // handed off.
                        if (api.sendReq(request)) {
                            PreferenceUtils.putString2("wxpaydiag", "ok");
                        }
                    } else {//支付宝
                        // Hands the bill number, the amount and the selected tile's title to
                        // PayDemoActivity, so position must still index the tile that was paid
                        // for.
                        ToastUtils.showToast(context, "订单提交成功,请用支付宝直接付款");
                        Intent intent1 = new Intent();
                        intent1.putExtra("username", username);
                        intent1.putExtra("billno", obj.getString("bill_num"));
                        intent1.putExtra("feecount", msg.getData().getString("feecount"));
                        intent1.putExtra("note", datas.get(position).getTitle());
                        intent1.setClass(context, PayDemoActivity.class);
                        startActivity(intent1);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Maps each JSON key of one option onto the bean's matching setter; fastjson's getString
     * returns null for an absent key.
     */
    private RechargeBean parseRechargeBean(JSONObject obj) {
        RechargeBean bean = new RechargeBean();
        bean.setGift(obj.getString("gift"));
        bean.setShowpic(obj.getString("showpic"));
        bean.setTitle(obj.getString("title"));
        bean.setRebate(obj.getString("rebate"));
        bean.setUrl(obj.getString("url"));
        bean.setType(obj.getString("type"));
        bean.setSharetitle(obj.getString("sharetitle"));
        bean.setShareintro(obj.getString("shareintro"));
        bean.setSharepic(obj.getString("sharepic"));
        bean.setShareurl(obj.getString("shareurl"));
        bean.setCb_url(obj.getString("cb_url"));
        bean.setFee(obj.getString("fee"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);

        context = this;
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        initviews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume refreshes the list and fee whenever the user comes back from the
        // payment or web screens.
        loadData();
    }

    private void loadData() {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        // From here on the field holds the encoded name, while et_mobile was already given the
        // plain name in onCreate.
        username = StringUtils.encode(PreferenceUtils.getString2("username", ""));
        ExpressApi.getInstance().getGiftActivity(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String result, List<Cookie> headers) {
                // -1 means a reply body arrived; any other code is forwarded as an empty message
                // so the handler at least dismisses the dialog.
                if (what == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    // return_code must be a numeric string, because Integer.parseInt throws on a
                    // missing or non-numeric value.
                    int return_status = Integer.parseInt(obj.getString("return_code"));
                    String return_desc = obj.getString("return_info");
                    // A negative code is an error whose return_info text is shown as a toast,
                    // posted so it runs on the handler's thread.
                    if (return_status < 0) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(return_desc);
                                ToastUtils.showToast(context, return_desc);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Code 0 sends the list as message 0, and code 2 sends message 2, which
                        // only dismisses the dialog; no message is sent for any other positive
                        // code.
                        if (return_status == 0) {
                            msg.what = 0;
                            Bundle data = new Bundle();
                            data.putString("res", return_desc);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        } else if (return_status == 2) {
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        }
                    }
                } else {
                    mHandler.sendEmptyMessage(what);
                }
            }
        }, this);
    }

    private void initviews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("充值");
        Button headbutton = (Button) findViewById(R.id.headbutton);
        headbutton.setText("转账给朋友");
        headbutton.setVisibility(View.VISIBLE);
        headbutton.setOnClickListener(this);
        et_mobile = (TextView) findViewById(R.id.et_mobile);
        findViewById(R.id.iv_banner).setOnClickListener(this);

        fee_txt = (TextView) findViewById(R.id.tv_fee);
        // Shows the plain saved username, because onResume has not yet replaced the field with its
        // encoded form.
        et_mobile.setText(username);
        gv_item = (GridView) findViewById(R.id.gv_item);
        findViewById(R.id.bt_zfb).setOnClickListener(this);//支付宝充值
        findViewById(R.id.bt_wchat).setOnClickListener(this);//微信充值
        findViewById(R.id.tv_price).setOnClickListener(this);//充值说明
        findViewById(R.id.tv_pther).setOnClickListener(this);//其他优惠
        findViewById(R.id.iv_banner).setOnClickListener(this);//banner广告
        findViewById(R.id.tv_zhangdan).setOnClickListener(this);//我的帐单
        adapter = new RechargeAdape(context, datas);
        gv_item.setAdapter(adapter);
        gv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only tiles whose showpic is "0" can be selected; any other tile opens a notice
                // popup instead.
                if (datas.get(position).getShowpic().equals("0")) {
                    adapter.setSelectedPosition(position);
                    RechargeActivity.this.position = position;
                } else {
                    // The popup's single button opens BasewebActivity with the tile's URL and
                    // share data, with type fixed at "11" and the tile's type sent as "cb".
                    final View dialogview = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(RechargeActivity.this, dialogview);
                    TextView tv_win_title = (TextView) dialogview.findViewById(R.id.tv_win_title);
                    tv_win_title.setText("温馨提示");
                    TextView tv_id_card = (TextView) dialogview.findViewById(R.id.tv_id_card);
                    tv_id_card.setText("限时优惠，只有达标用户，才能享受哦！");
                    dialogview.findViewById(R.id.bt_cancel).setVisibility(View.GONE);
                    Button bt_ok = (Button) dialogview.findViewById(R.id.bt_ok);
                    bt_ok.setText("去看看");
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle data = new Bundle();
                            data.putString("url", datas.get(position).getUrl());
                            data.putString("title", datas.get(position).getSharetitle());
                            data.putString("pic", datas.get(position).getSharepic());
                            data.putString("type", "11");
                            data.putString("shareurl", datas.get(position).getShareurl());
                            data.putString("intro", datas.get(position).getShareintro());
                            data.putString("cb", datas.get(position).getType());
                            data.putString("cb_url", datas.get(position).getCb_url());
                            data.putString("fee", datas.get(position).getFee());
                            Intent intent = new Intent(context, BasewebActivity.class);
                            intent.putExtras(data);
                            context.startActivity(intent);
                            PopupUtils.dismiss(dialogview);
                        }
                    });
                }
            }
        });
    }

    /**
     * -1 means no tile is chosen; both pay buttons check this before reading datas.
     */
    private int position = -1;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_wchat://微信充值
                if (position != -1) {
                    // Checked on every press, which also (re)creates the api instance that the
                    // message 1 handler later uses.
                    if (isWeChatSupported()) {
                        startPay("1", datas.get(position).getFee());
                    } else {
                        ToastUtils.showToast(context, "未安装微信客户端，不能使用微信支付！");
                    }
                } else {
                    ToastUtils.showToast(context, "请选择充值金额");
                }
                break;
            case R.id.bt_zfb://支付宝充值
                if (position != -1) {
                    // stype "0" selects the Alipay path; WeChat uses "1".
                    startPay("0", datas.get(position).getFee());
                } else {
                    ToastUtils.showToast(context, "请选择充值金额");
                }
                break;
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_zhangdan://我的帐单
                ToastUtils.openActivity(view.getContext(), FeelistActivity.class);
                break;
            // The banner and the other-offers link both open the URL from the last list load,
            // which is still empty before the first load finishes.
            case R.id.iv_banner:
            case R.id.tv_pther://其他优惠
                Intent intent = new Intent(this, RaidersActivity.class);
                intent.putExtra("url", bannerUrl);
                startActivity(intent);
                break;
            case R.id.tv_price://充值说明
                // Inflated fresh on each click; bindPriceExplainClose must run after this because
                // it reads price_view.
                price_view = LayoutInflater.from(context).inflate(R.layout.price_explain, null);
                PopupUtils.show(this, price_view);
                bindPriceExplainClose();
                break;
            case R.id.headbutton://转账给朋友
                startActivity(new Intent(this, TransferActivity.class));
                break;
            default:
                break;
        }
    }

    private String bannerUrl = "";

    /**
     * Places an order for the given fee; on return_code 0 it forwards the reply together with
     * stype and the fee as message 1, and a negative code shows return_info as a toast.
     */
    private void startPay(final String stype, final String tot_price) {
        String username1 = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username1 = StringUtils.encode(username1);
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求数据,请稍等...");
        progressDialog.show();
        ExpressApi.getInstance().clientPay(username1, token, stype, tot_price, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String result, List<Cookie> headers) {
                if (what == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    int return_status = Integer.parseInt(obj.getString("return_code"));
                    final String return_desc = obj.getString("return_info");
                    if (return_status < 0) {
                        // Posted so the toast and dismissal run on the handler's thread, and the
                        // return skips the message sent at the end.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(return_desc);
                                ToastUtils.showToast(context, return_desc);
                            }
                        });
                        return;
                    } else {
                        Message msg = new Message();
                        progressDialog.dismiss();
                        if (return_status == 0) {
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putString("res", return_desc);
                            // stype and feecount travel with the message because the handler needs
                            // them to choose the payment path and to fill the Alipay intent.
                            data.putString("stype", stype);
                            data.putString("feecount", tot_price);
                            msg.setData(data);
                            mHandler.sendMessage(msg);
                        }
                    }
                }
                mHandler.sendEmptyMessage(what);
            }
        }, this);
    }

    // 关闭确定框--价格说明
    private void bindPriceExplainClose() {
        // Closes only the popup inflated by the latest tv_price click, since it binds to the
        // current price_view.
        price_view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupUtils.dismiss(price_view);
            }
        });
    }

    /*
* 判断设备是否支持微信支付
* */
    private Boolean isWeChatSupported() {
        // A new API object is created on each check and kept in api for the WeChat pay request.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(wachat_APPID);//appid
        // Both conditions must hold: WeChat installed and its reported API level above this
        // threshold.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() > 570425345;
    }


    /***
     *   @remark  充值列表适配器
     */
    private class RechargeAdape extends BaseAdapter {
        /**
         * The same list object as the activity's datas, so changes made there show up after
         * notifyDataSetChanged.
         */
        private List<RechargeBean> its;
        /**
         * -1 highlights no tile.
         */
        private int selectedPosition = -1;
        private Context context;

        public RechargeAdape(Context context, List<RechargeBean> its) {
            this.context = context;
            this.its = its;
        }

        /**
         * Triggers a full redraw so the old tile loses its highlight and the new one gains it.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return its.size();
        }

        @Override
        public Object getItem(int position) {
            return its.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled cells through the ViewHolder stored in the view's tag, so
            // findViewById runs only when a cell is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rech_grid_item, null);
                holder = new ViewHolder();
                holder.tv_msg_1 = (TextView) convertView.findViewById(R.id.tv_msg_1);
                holder.tv_msg_2 = (TextView) convertView.findViewById(R.id.tv_msg_2);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.ll_gb = (LinearLayout) convertView.findViewById(R.id.ll_gb);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RechargeBean item = its.get(position);
            holder.tv_msg_1.setText(item.getTitle());
            holder.tv_msg_2.setText(item.getRebate());
            // The selected tile gets white text on the blue shape, and every other tile is redrawn
            // gray, so recycled cells never keep a stale highlight.
            if (selectedPosition == position) {
                holder.tv_msg_1.setTextColor(getResources().getColor(R.color.white));
                holder.tv_msg_2.setTextColor(getResources().getColor(R.color.white));
                holder.ll_gb.setBackgroundResource(R.drawable.shape_blue);
            } else {
                holder.tv_msg_1.setTextColor(getResources().getColor(R.color.c_999999));
                holder.tv_msg_2.setTextColor(getResources().getColor(R.color.c_999999));
                holder.ll_gb.setBackgroundResource(R.drawable.shape_gray);
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tv_msg_1;
            TextView tv_msg_2;
            ImageView iv_icon;
            LinearLayout ll_gb;
        }
    }
}
