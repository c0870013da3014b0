/*
 * Shows the staff of one site as a sortable, pull-to-refresh list, and sends taps to the staff
 * add/edit screen and the staff detail screen. loadStaff sends the stored user name, token,
 * current sort field and order, site id and filter. Its callback passes the JSON body to the
 * handler, which refills staffList in place and notifies the adapter. staffList is the same object
 * the adapter holds, so it is cleared and refilled, never replaced. Star toggles and sort choices
 * both end in another loadStaff, and onResume reloads whenever the screen returns to the front.
 */
package com.sydador.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.R;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.SwipeListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydador.adapter.StaffListAdapter;
import com.sydador.model.StaffInfo;
import com.view.SwipeRefreshLayoutUpDown;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class SiteActivity extends BaseAct implements View.OnClickListener,
        AdapterView.OnItemClickListener, SwipeRefreshLayoutUpDown.OnRefreshListener,
        SwipeRefreshLayoutUpDown.OnLoadListener {
    private Context context;
    private TextView dispatchText, successText, receiveText;
    private Drawable upDrawable, moreDrawable;
    private ContextThemeWrapper themeContext;
    private AlertDialog.Builder dialogBuilder;
    private SwipeListView listView;
    private SwipeRefreshLayoutUpDown refreshLayout;
    /**
     * The two labels shown in every sort dialog. In the dialog click handlers index 0 maps to
     * "asc" and index 1 to "desc", so this order must match.
     */
    private String[] sortOptions = {"从低到高", "从高到低"};
    private StaffListAdapter adapter;
    /**
     * Both start empty, so loads before any dialog choice send no sort. A dialog choice sets the
     * pair together; for example, picking index 1 under the dispatch header gives sortField
     * "waybill_count" and sortOrder "desc".
     */
    private String sortField = "", sortOrder = "";
    /**
     * Filled from the "site_id" extra in onCreate. getStringExtra yields null when the extra is
     * absent, and that null replaces this empty default.
     */
    private String siteId = "";
    /**
     * Never reassigned in this class, so loadStaff always sends it as an empty string.
     */
    private String filter = "";
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The same list object is handed to the adapter, so every update mutates it in place and then
     * calls notifyDataSetChanged.
     */
    private List<StaffInfo> staffList = new ArrayList<StaffInfo>();
    // 0: staff list loaded, 1: edit the staff at arg1, 3: reload after a star change
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    String res = bundle.getString("res");
                    // An empty array skips the rebuild entirely, so whatever rows were shown
                    // before stay in the list. The refresh indicators are still cleared below.
                    JSONArray jsonArray = JSON.parseArray(res);
                    if (jsonArray.size() > 0) {
                        // Rebuilt in the order the server returns. Nothing is sorted on the
                        // device; sortField and sortOrder only travel in the request.
                        staffList.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            StaffInfo staff = parseStaff(jsonArray.getJSONObject(i));
                            staffList.add(staff);
                        }

                        adapter.notifyDataSetChanged();
                    }
                    // Both indicators are cleared whichever gesture, pull-down or pull-up, started
                    // the load.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    break;
                case 1:
                    // msg.arg1 is an index into staffList, and the adapter receives this handler
                    // at construction. The edit screen gets tag "edit" plus the row's employee id,
                    // site id, site name, name, phone and remark as extras.
                    Intent intent = new Intent(context, StaffAddAct.class);
                    intent.putExtra("tag", "edit");
                    intent.putExtra("employee_id", staffList.get(msg.arg1).getEmployee_id());
                    intent.putExtra("site_id", staffList.get(msg.arg1).getSite_id());
                    intent.putExtra("site_name", staffList.get(msg.arg1).getSite_name());
                    intent.putExtra("name", staffList.get(msg.arg1).getName());
                    intent.putExtra("phone", staffList.get(msg.arg1).getPhone());
                    intent.putExtra("remark", staffList.get(msg.arg1).getRemark());
                    startActivity(intent);
                    break;
                case 3:
                    // A successful star update changes server data, so the whole list is fetched
                    // again with the current sort instead of patching one row.
                    loadStaff();
                    break;
                default:
                    break;
            }
        }
    };
    private String siteName = "";
    /**
     * First visible row, saved each time scrolling stops. The star handler uses it to put the list
     * back in place after resetting the adapter.
     */
    private int scrollPosition = 0;
    private StaffListAdapter.StaffActionListener starListener = new StaffListAdapter.StaffActionListener() {
        @Override
        public void onStarClick(View v, int position) {
            // A star of "1" is sent as "0", and any other value is sent as "1", so the value
            // toggles. getStar() must not be null here.
            if (staffList.get(position).getStar().equals("1")) {
                updateStar(staffList.get(position).getEmployee_id(), "0");
            } else {
                updateStar(staffList.get(position).getEmployee_id(), "1");
            }
            // updateStar only starts the request; the row's star is not changed locally. Setting
            // the adapter again returns the list to the top, so setSelection restores the saved
            // row. The new star shows once the reload triggered by message 3 arrives.
            listView.setAdapter(adapter);
            listView.setSelection(scrollPosition);
        }
    };

    /**
     * Copies one server object into a StaffInfo field by field under matching key names.
     * fastjson's getString returns null for an absent key, so missing fields become null rather
     * than failing.
     */
    private StaffInfo parseStaff(JSONObject sub) {
        StaffInfo staff = new StaffInfo();
        staff.setEmployee_id(sub.getString("employee_id"));
        staff.setIcon(sub.getString("icon"));
        staff.setIsget_rate(sub.getString("isget_rate"));
        staff.setIsget_count(sub.getString("isget_count"));
        staff.setZalvenor_id(sub.getString("zalvenor_id"));
        staff.setName(sub.getString("name"));
        staff.setPhone(sub.getString("phone"));
        staff.setRemark(sub.getString("remark"));
        staff.setSite_id(sub.getString("site_id"));
        staff.setSite_name(sub.getString("site_name"));
        staff.setStar(sub.getString("star"));
        staff.setTb_list_count(sub.getString("tb_list_count"));
        staff.setUser_name(sub.getString("user_name"));
        staff.setWaybill_count(sub.getString("waybill_count"));
        return staff;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.site_activity);
        context = this;
        // siteId must be set before onResume's first loadStaff, which sends it.
        siteId = getIntent().getStringExtra("site_id");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("");
        themeContext = new ContextThemeWrapper(context, R.style.SaleMessageDialog);
        // setCompoundDrawables draws a drawable using its own bounds, so both arrows get bounds
        // equal to their intrinsic minimum size here. Without bounds they would not show.
        upDrawable = getResources().getDrawable(R.drawable.icon_up);
        upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        moreDrawable = getResources().getDrawable(R.drawable.icon_more);
        moreDrawable.setBounds(0, 0, moreDrawable.getMinimumWidth(), moreDrawable.getMinimumHeight());
        findViewById(R.id.headimg).setOnClickListener(this);

        siteName = getIntent().getStringExtra("site_name");
        ((TextView) findViewById(R.id.headtext)).setText(siteName);
        dispatchText = (TextView) findViewById(R.id.tv_dispatch);
        successText = (TextView) findViewById(R.id.tv_success);
        receiveText = (TextView) findViewById(R.id.tv_get);
        dispatchText.setOnClickListener(this);
        successText.setOnClickListener(this);
        receiveText.setOnClickListener(this);
        findViewById(R.id.ib_add).setOnClickListener(this);
        findViewById(R.id.ib_count).setOnClickListener(this);
        listView = (SwipeListView) findViewById(R.id.lv_track_list);
        listView.setOnItemClickListener(this);
        // The adapter gets the swipe row's right-hand width, the star listener and the handler.
        // Row actions therefore come back through starListener and message 1.
        adapter = new StaffListAdapter(context, staffList,
                listView.getRightViewWidth(), starListener, imageLoader, handler);
        listView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayoutUpDown) findViewById(R.id.sl_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorScheme(R.color.holo_blue_bright,
                R.color.holo_green_light, R.color.holo_orange_light,
                R.color.holo_red_light);
        // BOTH enables pull-down and pull-up. onRefresh reloads, while onLoad only clears its
        // indicator.
        refreshLayout.setMode(SwipeRefreshLayoutUpDown.Mode.BOTH);
        refreshLayout.setLoadNoFull(true);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is recorded, so the saved position is where the user stopped
                // rather than every frame in between.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPosition = listView.getFirstVisiblePosition();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again on every return from the add, edit or detail screens, so
        // changes made there are reloaded with the current sort.
        loadStaff();
    }

    private void updateStar(String employee_id, String star) {
        // Credentials come from preferences with empty defaults. Only the user name goes through
        // StringUtils.encode; the token is sent as stored.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        ExpressApi.getInstance().setEmployeeStar(user, token, employee_id, star, new OkHttpDns.Callback() {
            @Override
            public void execute(int httpCode, final String body, List<Cookie> cookieLists) {
                // Only httpCode -1 leads to parsing the body. Any other value is forwarded to the
                // handler as the message what.
                if (httpCode == -1) {
                    System.out.println(body);
                    final JSONObject response = JSON.parseObject(body);
                    // The "code" field must be a numeric string, since Integer.parseInt throws on
                    // anything else, including null.
                    int code = Integer.parseInt(response.getString("code"));
                    final String info = response.getString("info");
                    // Code 0 queues message 3, which reloads the list. Negative codes show the
                    // server's info text as a toast posted to the handler.
                    if (code >= 0) {
                        Message msg = new Message();
                        switch (code) {
                            case 0:
                                msg.what = 3;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                                break;
                            case 2:
                                msg.what = 2;
                                handler.sendMessage(msg);
                            default:
                                break;
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }
                } else {
                    handler.sendEmptyMessage(httpCode);
                }
            }
        }, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                this.finish();
                break;
            case R.id.tv_dispatch:
                // The up arrow marks the open dialog. The dismiss listener swaps back to the more
                // arrow however the dialog closes, whether by a choice or by cancelling.
                dispatchText.setCompoundDrawables(null, null, upDrawable, null);
                dialogBuilder = new AlertDialog.Builder(themeContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(sortOptions,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dispatchText.setText(sortOptions[which]);
                                switch (which) {
                                    case 0:
                                        sortOrder = "asc";
                                        break;
                                    case 1:
                                        sortOrder = "desc";
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                                // sortField is assigned before loadStaff because loadStaff reads
                                // both sort fields when it builds the request. Each header has its
                                // own field: dispatch uses "waybill_count", success uses
                                // "isget_rate", receive uses "tb_list_count".
                                sortField = "waybill_count";
                                loadStaff();
                                // The other two headers go back to their default titles, so only
                                // the active header shows a direction label.
                                successText.setText("妥投率排名");
                                receiveText.setText("收件排名");
                            }
                        });
                dialogBuilder
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                dispatchText.setCompoundDrawables(null,
                                        null, moreDrawable, null);
                            }
                        });
                dialogBuilder.create().show();
                break;
            case R.id.tv_success:
                successText.setCompoundDrawables(null, null, upDrawable, null);
                dialogBuilder = new AlertDialog.Builder(themeContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(sortOptions,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                successText.setText(sortOptions[which]);
                                switch (which) {
                                    case 0:
                                        sortOrder = "asc";
                                        break;
                                    case 1:
                                        sortOrder = "desc";
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                                // Same flow as the dispatch header, but the sort key is
                                // "isget_rate".
                                sortField = "isget_rate";
                                loadStaff();
                                dispatchText.setText("派件排名");
                                receiveText.setText("收件排名");
                            }
                        });
                dialogBuilder
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                successText.setCompoundDrawables(null,
                                        null, moreDrawable, null);
                            }
                        });
                dialogBuilder.create().show();
                break;
            case R.id.tv_get:
                receiveText.setCompoundDrawables(null, null, upDrawable, null);
                dialogBuilder = new AlertDialog.Builder(themeContext);
                dialogBuilder.setTitle("");
                dialogBuilder.setItems(sortOptions,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                receiveText.setText(sortOptions[which]);
                                switch (which) {
                                    case 0:
                                        sortOrder = "asc";
                                        break;
                                    case 1:
                                        sortOrder = "desc";
                                        break;
                                    default:
                                        break;
                                }
                                dialog.dismiss();
                                // Same flow again, with the sort key "tb_list_count".
                                sortField = "tb_list_count";
                                loadStaff();
                                dispatchText.setText("派件排名");
                                successText.setText("妥投率排名");
                            }
                        });

                dialogBuilder
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface arg0) {
                                receiveText.setCompoundDrawables(null,
                                        null, moreDrawable, null);
                            }
                        });
                dialogBuilder.create().show();
                break;

            case R.id.ib_add:
                // Add mode passes only the site's name and id; the edit path in message 1 also
                // sends the employee's fields.
                Intent intent = new Intent(context, StaffAddAct.class);
                intent.putExtra("tag", "add");
                intent.putExtra("site_name", siteName);
                intent.putExtra("site_id", siteId);
                startActivity(intent);
                break;
            case R.id.ib_count:
                // Opens StaffActivity for the site with an empty employee_id, whereas a row tap
                // passes that employee's id and name.
                Intent intent1 = new Intent(context, StaffActivity.class);
                intent1.putExtra("name", siteName);
                intent1.putExtra("employee_id", "");
                intent1.putExtra("site_id", siteId);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    private void loadStaff() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.encode(username);
        // Each call sends the sortField, sortOrder, siteId and filter current at that moment.
        // Earlier requests are not cancelled, so the response handled last decides the list.
        ExpressApi.getInstance().getEmployeesInfo(user, token, sortField, sortOrder, siteId, filter, new OkHttpDns.Callback() {
            @Override
            public void execute(final int httpCode, final String body, List<Cookie> cookieLists) {
                if (httpCode == -1) {
                    System.out.println(body);
                    final JSONObject response = JSON.parseObject(body);
                    int code = Integer.parseInt(response.getString("code"));
                    final String info = response.getString("info");
                    // Code 0 passes info, parsed later as a JSON array, to message 0. Code 2 sends
                    // message 2 and then, with no break, reaches stopRefreshing like any other
                    // non-negative code.
                    if (code >= 0) {
                        Message msg = new Message();
                        switch (code) {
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
                            default:
                                stopRefreshing();
                                break;
                        }
                    } else {
                        // Negative codes stop the spinner and toast info. Both actions are posted
                        // so that they run on the handler's thread.
                        stopRefreshing();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                    }
                } else {
                    // Transport results other than -1 also stop the spinner before httpCode is
                    // forwarded as the message what.
                    stopRefreshing();
                    handler.sendEmptyMessage(httpCode);
                }
            }
        }, this);
    }

    /**
     * Posts instead of calling setRefreshing directly because it is called from the network
     * callback. Only the pull-down indicator is cleared; the load indicator is left as it is.
     */
    private void stopRefreshing() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        loadStaff();
    }

    @Override
    public void onLoad() {
        // No next page is fetched, because the staff request carries no page parameter. A pull-up
        // only clears its own indicator.
        refreshLayout.setLoading(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes staffList directly. That matches the rows because the adapter wraps
        // this same list.
        Intent intent = new Intent(context, StaffActivity.class);
        intent.putExtra("name", staffList.get(position).getName());
        intent.putExtra("employee_id", staffList.get(position).getEmployee_id());
        intent.putExtra("site_id", staffList.get(position).getSite_id());
        startActivity(intent);
    }

}
