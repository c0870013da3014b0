/*
 * Shows a paged, pull-to-refresh list of parcels filtered by pickup state in a PullListView, whose
 * refresh and load-more callbacks reset or advance page and then call loadCouriers. loadCouriers
 * turns type into a state keyword, reads the station, date and search filters from static fields
 * of CourierAct at request time, and calls the station endpoint when a station is selected.
 * Replies reach the handler as message 0 with the JSON text; page 1 replaces the list and later
 * pages append to it. The inner CourierAdapter draws rows from the same couriers list.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.CourierAct;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.CourierBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the PullListView's listener for both pull-down refresh and load-more.
 */
public class CourierFragment extends Fragment implements PullListView.ListViewListener {

    private PullListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout countLayout;
    private TextView countText;
    private Context context;
    private int type;
    private CourierAdapter adapter;
    /**
     * Holds every page loaded since the last refresh; the adapter reads this same list.
     */
    private List<CourierBean> couriers = new ArrayList<CourierBean>();
    /**
     * Page number sent with each request, counted from 1; 1 means a refresh, anything higher a
     * load-more.
     */
    private int page = 1;
    /**
     * State filter sent to the server, set from type in loadCouriers.
     */
    private String keyword = "";
    /**
     * Message 0 carries a page. Any other code (2, a negative server code, a transport code) ends
     * the refresh or load-more; a failed load-more also steps page back to the last page shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String data = msg.getData().getString("res");
                    JSONArray jsonArray = null;
                    // The reply's own shape decides how it is read, so the flag may change meanwhile.
                    // The station endpoint returns an object with "data" and a total "tcount"; the
                    // other returns a bare array.
                    Object parsed = JSON.parse(data);
                    if (parsed instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) parsed;
                        jsonArray = jsonObject.getJSONArray("data");
                        countLayout.setVisibility(View.VISIBLE);
                        // tcount is the server's total, not the size of this page.
                        countText.setText("共 " + jsonObject.getString("tcount") + " 条 下拉刷新");
                    } else {
                        jsonArray = (JSONArray) parsed;
                        countLayout.setVisibility(View.GONE);
                    }
                    // Parsed into a separate list first, so its size tells whether this page was
                    // empty.
                    List<CourierBean> list = new ArrayList<>();
                    list.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        CourierBean tempCourier = parseCourier(object);
                        list.add(tempCourier);
                    }
                    // Page 1 replaces the contents, binds a fresh adapter over the same list and
                    // turns load-more back on.
                    if (page == 1) {
                        couriers.clear();
                        couriers.addAll(list);
                        adapter = new CourierAdapter(context, couriers);
                        listView.setAdapter(adapter);
                        //下拉完成
                        listView.stopRefresh();
                        //设置能否加载更多
                        listView.setHasMore(true);
                    } else {
                        // Later pages append, e.g. after pages 1 and 2 of 20 rows each the list
                        // holds 40.
                        couriers.addAll(list);
                        adapter.notifyDataSetChanged();
                        //加载更多完成
                        listView.stopLoadMore(list.size() == 0 ? true : false);
                        // Further loading stays off, until the next pull-down refresh, only once a
                        // page comes back empty.
                        listView.setHasMore(list.size() != 0);
                    }
                    // The empty view also hides the total-count bar, which a station reply may
                    // have shown.
                    if (couriers.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        countLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // On page 1 only the pull spinner is stopped and the old rows stay.
                    if (page == 1) {
                        listView.stopRefresh();
                    } else {
                        page -= 1;
                        listView.stopLoadMore(false);
                    }
                    break;
            }
        }
    };

    /**
     * Used when the system recreates the fragment; context is then taken from the activity in
     * onCreateView.
     */
    public CourierFragment() {
    }

    /**
     * The no-argument constructor leaves type 0, which lists all parcels; context then comes from the host activity.
     */
    public CourierFragment(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    // 解析包裹数据
    private CourierBean parseCourier(JSONObject jsonObject) {
        // Copies fields as strings, and fastjson gives null for a missing key. flag drives the
        // label in CourierAdapter and uses the same values as the keyword sent by loadCouriers.
        CourierBean courierBean = new CourierBean();

        courierBean.setId(jsonObject.getString("id"));
        courierBean.setUser_id(jsonObject.getString("user_id"));
        courierBean.setGrid(jsonObject.getString("grid"));        // 格子号
        courierBean.setOrderid(jsonObject.getString("orderid"));
        courierBean.setNum(jsonObject.getString("num"));          // 快递单号
        courierBean.setGet_time(jsonObject.getString("get_time")); // 取件时间
        courierBean.setMobile(jsonObject.getString("mobile"));    // 客户电话
        courierBean.setAdd_time(jsonObject.getString("add_time"));// 添加时间
        courierBean.setMarkname(jsonObject.getString("markname"));
        courierBean.setFlag(jsonObject.getString("flag"));        // 1，取件；2，未取；3，退回
        courierBean.setStation_name(jsonObject.getString("station_name"));  // 站点名称

        return courierBean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Falls back to the host activity when the no-argument constructor left context unset.
        if (context == null) {
            context = getActivity();
        }
        View view = inflater.inflate(R.layout.courier_fragment, container, false);

        listView = (PullListView) view.findViewById(R.id.lv_courier);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        countLayout = (LinearLayout) view.findViewById(R.id.ll_tcount);
        countText = (TextView) view.findViewById(R.id.tv_tcount);

        // Turns on both pull-down refresh and pull-up load-more, with this fragment receiving
        // both.
        listView.setEnabled(true);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setListViewListener(this);

        // An adapter over the still-empty list is set first so the list can draw before the first
        // reply; page 1 later binds a new one.
        adapter = new CourierAdapter(context, couriers);
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loads page 1 once each time the view is created; there is no reload on resume.
        onRefresh();
    }

    private void loadCouriers() {
        // Maps type to the flag value the server filters on: type 1 asks for "2" (not picked up),
        // type 2 for "1" (picked up), type 3 for "3" (returned), type 0 for all. Any other type
        // keeps the previous keyword.
        if (type == 0) { //全部包裹
            keyword = "";
        }
        if (type == 1) { //待取件
            keyword = "2";
        }
        if (type == 2) { //已取件
            keyword = "1";
        }
        if (type == 3) { //退回件
            keyword = "3";
        }
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username2bs64 = StringUtils.encode(username);
        // The CourierAct fields are read at request time, so a filter changed there takes effect
        // on the next refresh or load-more. With a station selected, its id and name are sent to
        // the station endpoint.
        if (CourierAct.stationSelected == true){
            ExpressApi.getInstance().queryClientBDetail(username2bs64, token, CourierAct.stationId, CourierAct.stationName,
                    keyword, CourierAct.dayRange, page + "", CourierAct.searchKeyword, CourierAct.startDate, CourierAct.endDate, new OkHttpDns.Callback() {
                @Override
                public void execute(int resultCode, String info, List<okhttp3.Cookie> list) {
                    // RESULT_OK means a reply arrived; any other result code goes straight to the
                    // handler.
                    if(resultCode == Activity.RESULT_OK){
                        System.out.println(info);
                        JSONObject object = JSON.parseObject(info);
                        int code = Integer.parseInt(object.getString("code"));
                        final String msg = object.getString("info");
                        // A negative code shows the server text and also sends that code, so the
                        // handler's default branch ends the refresh or steps page back.
                        if(code < 0){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(msg);
                                    ToastUtils.showToast(context, msg);
                                }
                            });
                            handler.sendEmptyMessage(code);
                        }else{
                            Message message = new Message();
                            // Code 0 passes info, the page JSON, as 'res'; code 2 lands in the
                            // handler's default branch, the same as an error.
                            if(code == 0){
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }else if(code == 2){
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }
                    }else{
                        handler.sendEmptyMessage(resultCode);
                    }
                }
            }, context);
        } else {
            // Without a station the general query takes the same filters minus the station fields.
            ExpressApi.getInstance().queryClientB(username2bs64, token, keyword, CourierAct.dayRange, page + "", CourierAct.searchKeyword, CourierAct.startDate, CourierAct.endDate, new OkHttpDns.Callback() {
                @Override
                public void execute(int resultCode, String info, List<okhttp3.Cookie> list) {
                    if(resultCode == Activity.RESULT_OK){
                        System.out.println(info);
                        JSONObject object = JSON.parseObject(info);
                        int code = Integer.parseInt(object.getString("code"));
                        final String msg = object.getString("info");
                        if(code < 0){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    System.out.println(msg);
                                    ToastUtils.showToast(context, msg);
                                }
                            });
                            // Handled the same way as in the station branch: a toast, then the
                            // code sent to the default branch.
                            handler.sendEmptyMessage(code);
                        }else{
                            Message message = new Message();
                            if(code == 0){
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", msg);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }else if(code == 2){
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        }
                    }else{
                        handler.sendEmptyMessage(resultCode);
                    }
                }
            }, context);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting page makes the handler replace the list rather than append to it.
        page = 1;
        loadCouriers();
    }

    @Override
    public void onLoadMore() {
        // The handler steps page back if the request fails, so the next load-more asks for the
        // same page again.
        page += 1;
        loadCouriers();
    }

    /**
     * Draws each parcel row from the fragment's list, which it holds by reference, so appended
     * rows show after notifyDataSetChanged.
     */
    private class CourierAdapter extends BaseAdapter {

        private List<CourierBean> couriers;
        private Context context;

        public CourierAdapter(Context context, List<CourierBean> couriers) {
            this.context = context;
            this.couriers = couriers;
        }

        @Override
        public int getCount() {
            return couriers.size();
        }

        @Override
        public Object getItem(int position) {
            return couriers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a row only when there is no view to reuse, and caches its TextViews in a
            // ViewHolder tag so recycled rows skip the lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.courier_item, null);
                viewHolder.numView = (TextView) convertView.findViewById(R.id.tv_num);
                viewHolder.flagView = (TextView) convertView.findViewById(R.id.tv_flag);
                viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tv_mob);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.addTimeView = (TextView) convertView.findViewById(R.id.tv_addtime);
                viewHolder.getTimeView = (TextView) convertView.findViewById(R.id.tv_gettime);
                viewHolder.getLabel = (TextView) convertView.findViewById(R.id.tv_get);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            CourierBean courierBean = couriers.get(position);
            viewHolder.numView.setText("运单号：" + courierBean.getNum());
            // flag values 1, 2 and 3 each get their own label and background.
            if (courierBean.getFlag().equals("1")) {
                viewHolder.flagView.setText("已取件");
                viewHolder.flagView.setBackgroundResource(R.drawable.shape_main_color);
            } else if (courierBean.getFlag().equals("2")) {
                viewHolder.flagView.setText("未取件");
                viewHolder.flagView.setBackgroundResource(R.drawable.shape_yd);
            } else if (courierBean.getFlag().equals("3")) {
                viewHolder.flagView.setText("退回件");
                viewHolder.flagView.setBackgroundResource(R.drawable.shape_ht);
            }
            viewHolder.mobileView.setText(courierBean.getMobile());
            viewHolder.nameView.setText(courierBean.getStation_name());
            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier parcel with no pickup time.
            if (TextUtils.isEmpty(courierBean.getGet_time())) {
                viewHolder.getTimeView.setVisibility(View.GONE);
                viewHolder.getLabel.setVisibility(View.GONE);
            } else {
                viewHolder.getTimeView.setVisibility(View.VISIBLE);
                viewHolder.getLabel.setVisibility(View.VISIBLE);
                viewHolder.getTimeView.setText(courierBean.getGet_time());
            }
            viewHolder.addTimeView.setText(courierBean.getAdd_time());
            return convertView;
        }

        /**
         * Caches one row's TextViews; getLabel is hidden and shown together with getTimeView.
         */
        class ViewHolder {
            private TextView numView;
            private TextView flagView;
            private TextView mobileView;
            private TextView nameView;
            private TextView addTimeView;
            private TextView getTimeView;
            private TextView getLabel;
        }
    }
}
