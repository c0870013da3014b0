/*
 * Shows a pull-to-refresh list of merchants fetched from the server for one of four categories,
 * plus a QR code image built from the content given at construction. loadMerchants runs when the
 * view is created, on every resume and on each swipe. Its network callback parses the reply and
 * passes results to the handler. The handler rebuilds the merchants list, switches between the
 * list and the empty layout, or reacts to an expired login or a network error. The adapter reads
 * the same list instance, so the handler clears and refills it before calling
 * notifyDataSetChanged, and tapping a row opens the detail screen for that merchant's open_id.
 */
package com.zalvenor.www.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.google.zxing.WriterException;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.MerchantDetailActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.MerchantBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.ScreenUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class MerchantFragment extends Fragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private MerchantAdapter adapter;
    private LinearLayout ll_empty;
    /**
     * Page category in the range 0 to 3, which loadMerchants maps to the request type sent to the
     * server; it stays 1 when the no-argument constructor is used.
     */
    private int merchantType = 1;
    /**
     * Text encoded into the QR image in onCreateView; it stays null when the no-argument
     * constructor is used.
     */
    private String qrContent;
    /**
     * Set by the three-argument constructor and replaced in onAttach by the context the fragment
     * is attached to; used for toasts, the login redirect, the request and row inflation.
     */
    private Context context;
    /**
     * Shared ImageLoader singleton that draws row avatars and whose memory cache onDestroy clears.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backing list shared by reference with the adapter; in this class only the handler changes
     * its contents.
     */
    private List<MerchantBean> merchants = new ArrayList<MerchantBean>();

    /**
     * Receives results from the network callback so that views are changed on the handler's
     * thread. Every message first stops the refresh spinner. what 0 carries the merchant JSON
     * array under "res", 2 means the session is no longer valid, and -2 or -3 are network statuses
     * forwarded unchanged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 0:
                    // The array text comes from the reply's info field, and the list is cleared
                    // and rebuilt from it in server order.
                    JSONArray responses = JSON.parseArray(msg.getData().getString("res"));
                    merchants.clear();
                    for (int i = 0; i < responses.size(); i++) {
                        MerchantBean merchant = parseMerchant(responses.getJSONObject(i));
                        merchants.add(merchant);
                    }
                    adapter.notifyDataSetChanged();
                    // With at least one merchant the swipe container is shown; with none it is
                    // hidden and the empty layout is shown in its place.
                    if(merchants.size() > 0){
                        refreshLayout.setVisibility(View.VISIBLE);
                        ll_empty.setVisibility(View.GONE);
                    }else{
                        refreshLayout.setVisibility(View.GONE);
                        ll_empty.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // 登录失效
                    ToastUtils.showToast(context, "请重新登录!");
                    // Sends the user to the login screen and finishes the host activity, so the
                    // current screen is closed rather than left behind.
                    ToastUtils.openActivity(context, LoginActivity.class);
                    getActivity().finish();
                    break;
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    break;
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    break;
            }
        }
    };
    private ImageView qrCodeView;

    public MerchantFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Supplies the category and the QR content; the no-argument constructor leaves merchantType at
     * 1 and qrContent null.
     */
    public MerchantFragment(Context context, int merchantType, String qrContent) {
        this.context = context;
        this.merchantType = merchantType;
        this.qrContent = qrContent;

    }

    /**
     * 解析商户
     */
    private MerchantBean parseMerchant(JSONObject jsonObject) {
        // Copies ten string fields one to one; a key missing from the object leaves that field
        // null.
        MerchantBean merchant = new MerchantBean();
        merchant.setAdd_time(jsonObject.getString("add_time"));
        merchant.setAddress(jsonObject.getString("address"));
        merchant.setArea(jsonObject.getString("area"));
        merchant.setAvatar(jsonObject.getString("avatar"));
        merchant.setCity(jsonObject.getString("city"));
        merchant.setName(jsonObject.getString("name"));
        merchant.setOpen_id(jsonObject.getString("open_id"));
        merchant.setPhone(jsonObject.getString("phone"));
        merchant.setProvince(jsonObject.getString("province"));
        merchant.setStatus(jsonObject.getString("status"));

        return merchant;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merchant_content, container, false);

        // The QR side length is half the screen width, measured through MainActivity.instance;
        // createQrBitmap returns null if encoding fails.
        Bitmap qrCode = createQrBitmap(qrContent, ScreenUtils.getScreenWidth(MainActivity.instance) / 2);
        BitmapDrawable drawable = new BitmapDrawable(qrCode);
        ll_empty = (LinearLayout) view.findViewById(R.id.ll_empty);
        qrCodeView = (ImageView) view.findViewById(R.id.iv_qrcode);
        qrCodeView.setBackground(drawable);
        listView = (ListView) view.findViewById(R.id.listview);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        listView.setOnItemClickListener(this);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        // The adapter wraps the fragment's own list, not a copy, so later refills appear after
        // notifyDataSetChanged.
        adapter = new MerchantAdapter(merchants);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // First load; onResume also calls onRefresh, so the first display sends a request from
        // each of the two.
        loadMerchants();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    /**
     * The request type last sent is kept between calls, so a merchantType outside 0 to 3 reuses
     * the previous value, which starts at 1.
     */
    private int requestType = 1;

    private void loadMerchants() {
        // 将页面类型 0~3 映射为请求类型 1~4
        if (merchantType == 0 ) {
            requestType = 1;
        }
        if (merchantType == 1 ) {
            requestType = 2;
        }
        if (merchantType == 2 ) {
            requestType = 3;
        }
        if (merchantType == 3 ) {
            requestType = 4;
        }
        // Credentials come from stored preferences; the phone goes through StringUtils.encode and
        // the token is sent as stored. For example, merchantType 2 sends requestType "3".
        String phone = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        phone = StringUtils.encode(phone);
        ExpressApi.getInstance().listAuthorizations(phone, token, requestType + "", new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String result, List<Cookie> headers) {
                // Status -1 means a response body arrived, and its code field chooses the path: a
                // negative code shows info as a toast on the handler's thread, 0 forwards info as
                // the list, 2 reports an expired login, and any other value is ignored.
                if (code == -1) {
                    System.out.println(result);
                    com.alibaba.fastjson.JSONObject responses = com.alibaba.fastjson.JSONObject.parseObject(result);
                    final int resultCode = Integer.parseInt(responses.getString("code"));
                    final String info = responses.getString("info");
                    if (resultCode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                    } else {
                        Message msg = new Message();
                        switch (resultCode) {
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
                    // Any other status becomes the message's what value; the handler only reacts
                    // to -2 and -3.
                    handler.sendEmptyMessage(code);
                }
            }
        }, context);
    }

    @Override
    public void onRefresh() {
        loadMerchants();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//进入商户详情界面
        // Tag "mer" tells the detail screen it was opened from this list, and open_id identifies
        // the merchant; position indexes the same list the adapter shows.
        Intent intent = new Intent(getActivity(), MerchantDetailActivity.class);
        intent.putExtra("tag", "mer");
        intent.putExtra("open_id", merchants.get(position).getOpen_id());
        getActivity().startActivity(intent);
    }

    /**
     * Returns null when the encoder throws either checked exception, after printing the stack
     * trace.
     */
    private Bitmap createQrBitmap(String qrContent, int width) {
        Bitmap bitmap = null;
        try {
            bitmap = BarcodeUtils.createQrCode(qrContent, width);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    @Override
    public void onDestroy() {
        // Removes cached avatar bitmaps from the shared loader before the fragment is destroyed.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    /**
     * Adapter over the list passed in; item ids are simply positions.
     */
    private class MerchantAdapter extends BaseAdapter {
        private List<MerchantBean> merchants;


        public MerchantAdapter(List<MerchantBean> merchants) {
            this.merchants = merchants;

        }

        @Override
        public int getCount() {
            return merchants.size();
        }

        @Override
        public Object getItem(int position) {
            return merchants.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MerchantViewHolder holder;
            // Row views are inflated and looked up once; recycled rows reuse the holder stored in
            // the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.merchant_fragment_item, null);
                holder = new MerchantViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_msg_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_msg_title);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_msg);
                holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
                holder.address = (TextView) convertView.findViewById(R.id.tv_addrs);

                convertView.setTag(holder);
            } else {
                holder = (MerchantViewHolder) convertView.getTag();

            }
            MerchantBean merchant = merchants.get(position);
            // Rows without a name show the phone number as the title instead.
            if (TextUtils.isEmpty(merchant.getName())) {
                holder.name.setText(merchant.getPhone());
            } else {
                holder.name.setText(merchant.getName());
            }
            holder.phone.setText(merchant.getPhone());//联系方式
            holder.address.setVisibility(View.VISIBLE);
            // The region parts are joined with hyphens and the street address is appended
            // directly: province A, city B, area C and address D give "A-B-CD".
            holder.address.setText(merchant.getProvince() + "-" + merchant.getCity() + "-" + merchant.getArea() + merchant.getAddress());
            // add_time is passed through StringUtils.formatDate before it is shown.
            holder.time.setText(StringUtils.formatDate(merchant.getAdd_time()));

            ImageLoaderUtil.displayImage(imageLoader, merchant.getAvatar(), holder.avatar);

            return convertView;
        }

        class MerchantViewHolder {
            CircleImageView avatar;
            TextView name;
            TextView phone;
            TextView time;
            TextView address;
        }
    }
}
