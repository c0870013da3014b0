/*
 * Lists sites in a swipe list with star, edit and call actions, ranked by one of three sortable
 * columns. loadSites sends the stored username and token together with the shared order_by, order
 * and keyword fields to ExpressApi. Its callback turns the reply into handler messages, and
 * message 0 refills sis, the list the SiteAdapter displays. The adapter receives the same handler,
 * whose cases 1 and 4 read a row index from arg1, plus a star listener that sends the new star
 * value to the server; a successful star update reloads through message 3. Pull-down refresh, a
 * resume while SiteMangAct.siteChanged is set, and each sort choice all reload through loadSites.
 */
package com.sydador.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.SiteMangAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;
import com.sydador.adapter.SiteAdapter;
import com.sydador.activity.SearchSiteAct;
import com.sydador.activity.SiteActivity;
import com.sydador.activity.SiteAddAct;
import com.sydador.model.SiteInfo;
import com.view.SwipeRefreshLayoutUpDown;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * Acts as its own click, row-click, pull-down-refresh and pull-up-load listener.
 */
public class SiteFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayoutUpDown.OnRefreshListener, SwipeRefreshLayoutUpDown.OnLoadListener {

    //  排序标签
    private TextView tv_dispatch,
            tv_success,
            tv_get;
    /**
     * Replaced by each sort label's click, so it holds only the builder of the most recent dialog.
     */
    private AlertDialog.Builder builder;
    //  排序方式数组
    private String[] mItems = {"从低到高", "从高到低"};
    //  排序字段， 排序升降
    private String order_by = "", order = "";

    //  关键字搜索
    private String keyword = "";

    /**
     * Wraps the context in the SaleMessageDialog style so the sort dialogs use that theme.
     */
    private ContextThemeWrapper themedContext;

    //弹出排序列表时显示的图标
    private Drawable drawableup;
    //排序列表关闭后显示的图标
    private Drawable drawablemore;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.site_site_fragment, null);
    }


    /**
     * Shared by the handler, the adapter, the star listener and onItemClick. Case 0 clears and
     * refills this same object instead of replacing it, so the adapter, which was given this list,
     * keeps showing current rows.
     */
    private List<SiteInfo> sis = new ArrayList<>();

    //  线程刷新界面
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String res_in = msg.getData().getString("res");
                    // res_in is JSON array text. Each element becomes one SiteInfo in server
                    // order, and an empty array leaves the list empty.
                    JSONArray ja = JSON.parseArray(res_in);
                    sis.clear();
                    if (ja.size() > 0) {
                        for (int i = 0; i < ja.size(); i++) {
                            SiteInfo si = parseSite(ja.getJSONObject(i));
                            sis.add(si);
                        }
                    }
                    // After the refill the adapter is notified, and both the pull-down spinner and
                    // the pull-up spinner are stopped.
                    thinAdapter.notifyDataSetChanged();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case 2:
                    // Code 2 stops only the pull-down spinner; the rows stay unchanged.
                    refreshLayout.setRefreshing(false);
                    break;
                case 3:
                    //  更新站点信息成功
                    loadSites();
                    break;
                case 1:
                    //  编辑站点
                    Intent i = new Intent(getContext(), SiteAddAct.class);
                    i.putExtra("tag", "edit");
                    i.putExtra("site_id", sis.get(msg.arg1).getSite_id());
                    i.putExtra("site_name", sis.get(msg.arg1).getSite_name());
                    i.putExtra("phone", sis.get(msg.arg1).getPhone());
                    i.putExtra("site_address", sis.get(msg.arg1).getSite_address());
                    i.putExtra("remark", sis.get(msg.arg1).getRemark());
                    startActivity(i);
                    break;
                case 4:
                    //  拨打电话
                    PhoneUtils.callPhone(getActivity(), sis.get(msg.arg1).getPhone());
                    break;
                // Reached by the negative codes that loadSites forwards and by any non -1 what
                // code from a callback; it stops only the pull-down spinner.
                default:
                    refreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    /**
     * Copies eleven fields as strings. A key missing from the object leaves that field null.
     */
    private SiteInfo parseSite(JSONObject jo) {
        SiteInfo si = new SiteInfo();
        si.setSite_id(jo.getString("site_id"));
        si.setSite_name(jo.getString("site_name"));
        si.setPhone(jo.getString("phone"));
        si.setEmployee_num(jo.getString("employee_num"));
        si.setIsget_count(jo.getString("isget_count"));
        si.setIsget_rate(jo.getString("isget_rate"));
        si.setTb_list_count(jo.getString("tb_list_count"));
        si.setWaybill_count(jo.getString("waybill_count"));
        si.setStar(jo.getString("star"));
        si.setRemark(jo.getString("remark"));
        si.setSite_address(jo.getString("site_address"));
        return si;
    }


    private SwipeListView lv_track_list;
    private SiteAdapter thinAdapter;
    private SwipeRefreshLayoutUpDown refreshLayout;
    /**
     * Index of the first visible row, saved whenever scrolling comes to rest and restored after a
     * star change.
     */
    private int scrollPosition = 0;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        themedContext = new ContextThemeWrapper(getContext(), R.style.SaleMessageDialog);
        // Bounds are set by hand because setCompoundDrawables draws a drawable at its existing
        // bounds; without them the icon would have no size.
        drawableup = getResources().getDrawable(R.drawable.icon_up);
        drawableup.setBounds(0, 0, drawableup.getMinimumWidth(), drawableup.getMinimumHeight());

        drawablemore = getResources().getDrawable(R.drawable.icon_more);
        drawablemore.setBounds(0, 0, drawablemore.getMinimumWidth(), drawablemore.getMinimumHeight());


        view.findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.headtext)).setText("站点管理");

        tv_dispatch = view.findViewById(R.id.tv_dispatch);
        tv_success = view.findViewById(R.id.tv_success);
        tv_get = view.findViewById(R.id.tv_get);
        tv_dispatch.setOnClickListener(this);
        tv_success.setOnClickListener(this);
        tv_get.setOnClickListener(this);

        view.findViewById(R.id.ib_add).setOnClickListener(this);
        view.findViewById(R.id.ib_search).setOnClickListener(this);

        lv_track_list = view.findViewById(R.id.lv_track_list);
        lv_track_list.setOnItemClickListener(this);

        // starListener is a field initialized when the fragment is constructed, so it is already
        // set when passed here.
        thinAdapter = new SiteAdapter(getContext(), sis, lv_track_list.getRightViewWidth(), starListener, handler);
        lv_track_list.setAdapter(thinAdapter);

        refreshLayout = view.findViewById(R.id.sl_refresh);
        //设置监听事件是本类
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        //设置刷新进度动画的颜色
        refreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light, R.color.holo_orange_light, R.color.holo_red_light);
        //设置刷新模式：同时支持上拉下拉
        refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
        // Pull-up loading is allowed even when the rows do not fill the screen, but onLoad only
        // stops the spinner again.
        refreshLayout.setLoadNoFull(true);
        lv_track_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // State 0 is AbsListView.SCROLL_STATE_IDLE, so the position is saved only when the
                // list has stopped.
                if (i == 0) {
                    scrollPosition = lv_track_list.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // The first load runs with empty order_by, order and keyword.
        loadSites();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A static flag on SiteMangAct. It is not cleared here, so each resume reloads for as long
        // as it stays true.
        if (SiteMangAct.siteChanged) {
            loadSites();
        }
    }

    /**
     * Flips the row's star: "1" sends "0", and any other value sends "1". The star shown changes
     * only after message 3 reloads the list.
     */
    private SiteAdapter.SiteItemListener starListener = new SiteAdapter.SiteItemListener() {
        @Override
        public void onStarClick(View item, final int position) {
            //  标星 或 取消 标星
            if (sis.get(position).getStar().equals("1")) {
                updateStar(sis.get(position).getSite_id(), "0");
            } else {
                updateStar(sis.get(position).getSite_id(), "1");
            }
            // Setting the adapter again redraws every row and sends the list back to the top, so
            // setSelection restores the last resting position.
            lv_track_list.setAdapter(thinAdapter);
            //  标星、取消标星之后返回之前的滚动位置
            lv_track_list.setSelection(scrollPosition);
        }
    };


    //  更新站点标星信息
    private void updateStar(String siteID, String star) {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        username = StringUtils.encode(username);

        // A negative code shows info as a toast. Code 2 sends message 2, and code 0 sends message
        // 3, whose case reloads the list without reading the "res" bundle.
        ExpressApi.getInstance().setSiteStar(username, token, siteID, star, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String body, List<Cookie> cookies) {
                if (what == -1) {
                    System.out.println(body);
                    //  json指标
                    //  code , info
                    JSONObject jo = JSON.parseObject(body);
                    String code_s = jo.getString("code");
                    int code = Integer.parseInt(code_s);
                    final String targ = jo.getString("info");

                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println(targ);
                                ToastUtils.showToast(getContext(), targ);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    switch (code) {
                        case 2:
                            msg.what = 2;
                            handler.sendMessage(msg);
                            break;
                        case 0:
                            msg.what = 3;
                            Bundle b = new Bundle();
                            b.putString("res", targ);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            break;
                    }
                } else {
                    // A non -1 what code is forwarded as the message code and usually lands in the
                    // handler's default case.
                    handler.sendEmptyMessage(what);
                }
            }
        }, getContext());
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.headimg:
                getActivity().finish();
                break;
            case R.id.ib_add:
                intent = new Intent(getContext(), SiteAddAct.class);
                // Tag "add" selects add mode in SiteAddAct, as opposed to the "edit" tag that
                // handler case 1 sends.
                intent.putExtra("tag", "add");
                startActivity(intent);
                break;
            case R.id.ib_search:
                // Hands SearchSiteAct to ToastUtils.startActivity, with no extras.
                ToastUtils.startActivity(getActivity(), SearchSiteAct.class);
                break;

            case R.id.tv_dispatch:
                // Each sort label follows the same steps: show the up arrow, open the two-item
                // dialog, set order from the choice and order_by to its own column, reload, and
                // reset the other two labels. For example, "从高到低" under tv_dispatch gives order
                // "desc" and order_by "tb_list_count".
                tv_dispatch.setCompoundDrawables(null, null, drawableup, null);
                builder = new AlertDialog.Builder(themedContext);
                builder.setTitle("");
                //设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
                builder.setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen item's text replaces the column title until another column is
                        // chosen.
                        tv_dispatch.setText(mItems[which]);
                        switch (which) {
                            case 0:
                                order = "asc";
                                break;
                            case 1:
                                order = "desc";
                                break;
                        }
                        dialog.dismiss();
                        // Set before loadSites, which reads order_by and order when it builds the
                        // request.
                        order_by = "tb_list_count";
                        loadSites();
                        tv_success.setText("妥投率排名");
                        tv_get.setText("收件排名");
                    }
                });
                //对话框关闭时恢复图标
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tv_dispatch.setCompoundDrawables(null, null, drawablemore, null);
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_get:
                // Same steps as tv_dispatch, but it sorts by waybill_count and resets the other
                // two labels.
                tv_get.setCompoundDrawables(null, null, drawableup, null);
                builder = new AlertDialog.Builder(themedContext);
                builder.setTitle("");
                //设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
                builder.setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_get.setText(mItems[which]);
                        switch (which) {
                            case 0:
                                order = "asc";
                                break;
                            case 1:
                                order = "desc";
                                break;
                        }
                        dialog.dismiss();
                        order_by = "waybill_count";
                        loadSites();
                        tv_dispatch.setText("派件排名");
                        tv_success.setText("妥投率排名");
                    }
                });
                //对话框关闭时恢复图标
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tv_get.setCompoundDrawables(null, null, drawablemore, null);
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_success:
                // Same steps again, sorting by isget_rate.
                tv_success.setCompoundDrawables(null, null, drawableup, null);
                builder = new AlertDialog.Builder(themedContext);
                builder.setTitle("");
                //设置列表显示，注意设置了列表显示就不要设置builder.setMessage()了，否则列表不起作用。
                builder.setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_success.setText(mItems[which]);
                        switch (which) {
                            case 0:
                                order = "asc";
                                break;
                            case 1:
                                order = "desc";
                                break;
                        }
                        dialog.dismiss();
                        order_by = "isget_rate";
                        loadSites();
                        tv_dispatch.setText("派件排名");
                        tv_get.setText("收件排名");
                    }
                });
                //对话框关闭时恢复图标
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        tv_success.setCompoundDrawables(null, null, drawablemore, null);
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * Reads the username, token and sort fields at call time, so each reload uses the latest sort
     * choice.
     */
    private void loadSites() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");

        username = StringUtils.encode(username);

        ExpressApi.getInstance().getSitesInfo(username, token, order_by, order, keyword, new OkHttpDns.Callback() {
            @Override
            public void execute(int what, String body, List<Cookie> cookies) {
                if (what == -1) {
                    System.out.println(body);
                    //  json指标
                    //  code , info
                    JSONObject jo = JSON.parseObject(body);
                    String code_s = jo.getString("code");
                    int code = Integer.parseInt(code_s);
                    final String targ = jo.getString("info");

                    // A negative code shows a toast and goes on as the handler's message code,
                    // which ends the refresh; the list keeps its old rows.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                System.out.println(targ);
                                ToastUtils.showToast(getContext(), targ);
                            }
                        });
                        handler.sendEmptyMessage(code);
                        return;
                    }
                    Message msg = new Message();
                    // Code 2 sends message 2. Code 0 sends message 0 with info, a JSON array text,
                    // under "res". Other non-negative codes send nothing, so the spinner keeps
                    // running.
                    switch (code) {
                        case 2:
                            msg.what = 2;
                            handler.sendMessage(msg);
                            break;
                        case 0:
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", targ);
                            msg.setData(b);
                            handler.sendMessage(msg);
                            break;
                    }
                } else {
                    // The transport's what code goes straight to the handler as the message code.
                    handler.sendEmptyMessage(what);
                }
            }
        }, getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent = null;
        intent = new Intent(getContext(), SiteActivity.class);
        intent.putExtra("site_name", sis.get(i).getSite_name());
        intent.putExtra("site_id", sis.get(i).getSite_id());
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Pull-down reloads with the current sort and keyword.
        loadSites();
    }

    @Override
    public void onLoad() {
        // Pull-up loads no further rows; it only stops the loading spinner at once.
        refreshLayout.setLoading(false);
    }
}
