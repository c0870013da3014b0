/*
 * Shows the station home screen: a header with the station's name and status, five daily counters,
 * a message icon and a grid of feature shortcuts, each opening another screen. Every onResume
 * calls fetchStationInfo, whose callback passes the response through the shared handler. The
 * handler fills the counters, stores the station state, deposit and disabled flags in fields, and
 * rebuilds the grid from one of two resource array pairs. onClick and the grid listener read those
 * fields to decide which screen to open or which prompt to show, so their choices follow the last
 * successful response. Prompt dialogs can call checkStation, whose answer goes through the same
 * handler to open the certification or introduction screen.
 */
package com.zalvenor.www.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.BrandMangerActivity;
import com.zalvenor.www.CreatOrderActivity;
import com.zalvenor.www.InventoryMangerAct;
import com.zalvenor.www.MovePackageAct;
import com.zalvenor.www.MyBondAct;
import com.zalvenor.www.PrintGetCodeActivity;
import com.zalvenor.www.PrivacyActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.RetentionActivity;
import com.zalvenor.www.ScanOrderActivity;
import com.zalvenor.www.ScanOutActivity;
import com.zalvenor.www.StationAuthActivity;
import com.zalvenor.www.StationFormAct;
import com.zalvenor.www.StationInAct;
import com.zalvenor.www.StationInfoActivity;
import com.zalvenor.www.StationIntroduceAct;
import com.zalvenor.www.StationMessageAct;
import com.zalvenor.www.StationQuestionActivity;
import com.zalvenor.www.StationSearchAct;
import com.zalvenor.www.StationSendAct;
import com.zalvenor.www.UploadRecordActivity;
import com.zalvenor.www.UrgingAct;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.RequestCallback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.MyGridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的驿站页面
 */
public class MyStationFragment extends Fragment implements View.OnClickListener {

    /**
     * Taken from getActivity() in onViewCreated; every inflation, resource lookup and Intent here
     * uses it, so nothing below may run before that call.
     */
    private Context context;
    /**
     * 页面控件
     */
    private TextView stationNameView, warehouseView, outStockView, totalView, leaveView, stockView, enterFailView, getOutFailView, searchView;
    // 驿站功能列表及其数据
    private MyGridLayout stationGrid;
    /**
     * Replaced on each successful station response; its getCount and getView read itemTexts and
     * itemIcons at call time, so swapping those arrays and then setting a new adapter changes what
     * the grid draws.
     */
    private MyGridLayout.GridAdatper gridAdapter;
    /**
     * Parallel arrays: entry i of itemTexts is drawn with icon i of itemIcons, and i is also the
     * position handed to itemClickListener, so both arrays must keep the same length and the order
     * its cases expect.
     */
    private String[] itemTexts;
    private TypedArray itemIcons;
    /**
     * 数据布局
     */
    private LinearLayout dataLayout1, dataLayout2, dataLayout3, dataLayout4, dataLayout5;
    /**
     * stationState holds the server's state code, "0" to "4"; it starts empty, so before the first
     * response none of the open-state checks in onClick match and taps fall into the prompt dialog
     * branch. disabledFlag starts at "0", so the deposit redirect applies only after a response
     * says otherwise.
     */
    private String username, token, stationState = "", isDeposit = "", disabledFlag = "0";
    // 消息图标
    private ImageView messageIcon;
    // 消息版本号
    private int msgVersion = 0;

    /**
     * Filled from the station's name field on each response; the state "4" prompts print it after
     * the failure-reason label.
     */
    private String stationName = "";
    // 弹出加载提示框
    private Dialog loadingDialog;

    /**
     * Both requests hand their results to this handler instead of touching views themselves. what
     * 0 carries the statistics and station data, what 3 carries the data for the certification
     * page, what 1 opens the station introduction (real-name prompt), and what 2 only closes the
     * loading dialog.
     */
    private Handler handler = new Handler() {
        // Runs on the thread whose looper the handler was bound to when the fragment was
        // constructed, so the network callbacks never touch views themselves. The loading dialog
        // is closed first for every message type, which is how both requests end the spinner on
        // success; it is null until checkStation has run once.
        @Override
        public void handleMessage(Message msg) {
            /* 关闭弹出加载提示框 */
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            Bundle bundle;
            switch (msg.what) {
                // 获取数据成功
                case 0:
                    // Example: info of
                    // {"statis":{"total":"12",...},"station":{"state":"1","name":"A",...}} puts 12
                    // in the today-in counter and shows "A   ＞" in white.
                    bundle = msg.getData();
                    // 接口返回结果
                    String res = bundle.getString("res");
                    JSONObject object = JSON.parseObject(res);
                    // 统计数据
                    JSONObject statis = JSON.parseObject(String.valueOf(object.getJSONObject("statis")));
                    // 驿站信息
                    JSONObject station = JSON.parseObject(String.valueOf(object.getJSONObject("station")));
                    // 赋值页面
                    totalView.setText(statis.getString("total"));
                    leaveView.setText(statis.getString("leave"));
                    stockView.setText(statis.getString("stock"));
                    enterFailView.setText(statis.getString("enterfail"));
                    getOutFailView.setText(statis.getString("getoutfail"));
                    /** 驿站状态 0: 未开通,1: 已开通,2: 已停用,3: 审核中,4: 审核未通过 **/
                    stationState = station.getString("state");
                    stationName = station.getString("name");
                    // 未开通
                    if(stationState.equals("0")){
                        stationNameView.setText(("驿站功能尚未开通")+"   ＞");
                        stationNameView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
                    }
                    // 已开通
                    if(stationState.equals("1")){
                        stationNameView.setText(station.getString("name")+"   ＞");
                        stationNameView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                    // 已停用
                    if(stationState.equals("2")){
                        stationNameView.setText(("驿站功能已停用")+"   ＞");
                        stationNameView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
                    }
                    // 审核中
                    if(stationState.equals("3")){
                        stationNameView.setText(("驿站功能审核中")+"   ＞");
                        stationNameView.setTextColor(context.getResources().getColor(R.color.holo_red_light));

                    }
                    // 审核未通过
                    if(stationState.equals("4")){
                        stationNameView.setText(("驿站审核未通过")+"   ＞");
                        stationNameView.setTextColor(context.getResources().getColor(R.color.holo_red_light));

                    }
                    //驿站状态
                    PreferenceUtils.putString("stationState",stationState);
                    // 消息版本号，比本地记录新时显示红色图标
                    msgVersion = Integer.parseInt(station.getString("msg_ver"));
                    // Compares with the version stored under msg_ver in preferences, 0 when
                    // absent: server 5 against stored 3 gives the red icon, 5 against 5 the white
                    // one. This method never writes msg_ver; msgVersion is only handed on when the
                    // message screen opens.
                    if(msgVersion  > PreferenceUtils.getInt("msg_ver", 0)){
                        messageIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message_red));
                    }else{
                        messageIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.message_white));
                    }
                    //是否有保证金
                    isDeposit = station.getString("is_deposit");
                    // 为 0 时使用不含保证金的功能列表
                    String forceDeposit = station.getString("force_deposit");
                    //保证金状态
                    disabledFlag = station.getString("disabled");

                    // force_deposit "0" picks the _1 pair, the same pair loaded in onViewCreated;
                    // any other value picks the pair without the suffix. The click cases are
                    // positional, so the action for an index does not change with the chosen pair.
                    if(forceDeposit.equals("0")){
                        itemTexts = context.getResources().getStringArray(R.array.my_station_text_1);
                        itemIcons = context.getResources().obtainTypedArray(R.array.my_station_icon_1);
                    }else{
                        itemTexts = context.getResources().getStringArray(R.array.my_station_text);
                        itemIcons = context.getResources().obtainTypedArray(R.array.my_station_icon);
                    }

                    // 驿站功能列表
                    stationGrid.clearView();
                    // Built fresh after clearView so the grid is redrawn from the arrays just
                    // chosen; getView inflates a new item view per position and gets icon id 0
                    // when the typed array has no resource there.
                    gridAdapter = new MyGridLayout.GridAdatper() {
                        @Override
                        public int getCount() {
                            return itemTexts.length;
                        }
                        @Override
                        public View getView(int position) {
                            View view = LayoutInflater.from(context).inflate(R.layout.mystore_item, null);
                            ImageView imageView = (ImageView) view.findViewById(R.id.iv_grid_item_icon);
                            TextView textView = (TextView) view.findViewById(R.id.tv_grid_item_text);
                            imageView.setImageResource(itemIcons.getResourceId(position, 0));
                            textView.setText(itemTexts[position]);
                            return view;
                        }
                    };
                    stationGrid.setGridAdapter(gridAdapter);
                    // The item listener is attached only here, so grid taps do nothing until one
                    // response with code 0 has been handled.
                    stationGrid.setOnItemClickListener(itemClickListener);

                    break;
                // 跳转到认证资料页面
                case 3:
                    bundle = msg.getData();
                    // 接口返回结果
                    res = bundle.getString("res");
                    // 接收由接口返回的json数据
                    JSONObject object1 = JSON.parseObject(res);
                    String state = object1.getString("state");
                    String name = object1.getString("name");
                    // 负责人
                    String man = object1.getString("man");
                    String user = object1.getString("user");
                    // 负责人电话
                    String phone = object1.getString("phone");
                    String province = object1.getString("province");
                    String city = object1.getString("city");
                    String district = object1.getString("district");
                    String detail = object1.getString("detail");
                    String startTime = object1.getString("start_time");
                    String endTime = object1.getString("end_time");
                    // 街道
                    String town = object1.getString("town");
                    // townlist is expected as a JSON array; it is copied into an ArrayList because
                    // putStringArrayListExtra accepts only that type, and an empty array gives an
                    // empty list.
                    JSONArray townlist = object1.getJSONArray("townlist");
                    // 街道列表
                    ArrayList<String> townArrayList = new ArrayList<>();
                    for(int i=0;i<townlist.size();i++){
                        townArrayList.add(townlist.getString(i));
                    }
                    // Each extra is a string taken straight from the checkStation response, null
                    // where the key is missing, and StationAuthActivity receives it under the same
                    // key name as in the JSON.
                    Intent intent = new Intent(context, StationAuthActivity.class);
                    intent.putExtra("town",town);
                    intent.putStringArrayListExtra("townlist",townArrayList);
                    intent.putExtra("name",name);
                    intent.putExtra("province", province);
                    intent.putExtra("city", city);
                    intent.putExtra("district", district);
                    intent.putExtra("detail", detail);
                    intent.putExtra("start_time", startTime);
                    intent.putExtra("end_time", endTime);
                    intent.putExtra("man", man);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    break;
                // 提示实名认证
                case 1:
                    // Reached when checkStation gets server code 1.
                    startActivity(new Intent(context, StationIntroduceAct.class));
                    break;
                // Message type 2, and any code forwarded from a failed request, end here after
                // the dialog is closed above.
                default:
                    break;
            }
        }
    };
/**
* 功能：点击功能列表子项跳转到对应页面
*/
private MyGridLayout.OnItemClickListener itemClickListener = new MyGridLayout.OnItemClickListener() {
    @Override
    public void onItemClick(View view, int pos) {
        Intent intent;
        // pos is the grid index; cases 0 to 12 each open one screen and any other index does
        // nothing. Several targets get a tag or index extra that selects their mode, e.g.
        // UploadRecordActivity starts on index 0 here but on 2 and 3 from the failure counters.
        switch (pos) {
            //品牌管理
            case 0:
                intent = new Intent(context, BrandMangerActivity.class);
                intent.putExtra("tag", "station");
                startActivity(intent);
                break;
            //盘库管理
            case 1:
                // Launched with getActivity() where other cases use the stored context; after
                // onViewCreated both are the hosting activity.
                ToastUtils.launch(getActivity(), InventoryMangerAct.class);
                break;
            //上传记录
            case 2:
                intent = new Intent(context, UploadRecordActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
                break;
            //留件
            case 3:
                ToastUtils.launch(context, RetentionActivity.class);
                break;
            //直接出库
            case 4:
                ToastUtils.launch(context, ScanOutActivity.class);
                break;
            //退转件出库
            case 5:
                // Same ScanOrderActivity setup as the scan-out button in onClick, tag "2" and type
                // 2; only the title and the stype value "refuse" instead of "getout" differ.
                intent = new Intent();
                intent.setClass(context, ScanOrderActivity.class);
                intent.putExtra("tag", "2");
                intent.putExtra("type", 2);
                intent.putExtra("title", "退转件出库");
                intent.putExtra("stype", "refuse");
                startActivity(intent);
                break;
            //移库调整
            case 6:
                ToastUtils.launch(context, MovePackageAct.class);
                break;
            //催件
            case 7:
                ToastUtils.launch(context, UrgingAct.class);
                break;
            //生单
            case 8:
                intent = new Intent(context, CreatOrderActivity.class);
                intent.putExtra("tag", "1");
                startActivity(intent);
                break;
            //隐私页面
            case 9:
                ToastUtils.launch(context, PrivacyActivity.class);
                break;
            //打印取件码
            case 10:
                ToastUtils.launch(context, PrintGetCodeActivity.class);
                break;
            //常见问题
            case 11:
                ToastUtils.launch(context, StationQuestionActivity.class);
                break;
            //我的保证金
            case 12:
                // Passes isDeposit from the last station response; it is empty until the first
                // response arrives.
                intent = new Intent(context, MyBondAct.class);
                intent.putExtra("is_deposit", isDeposit);
                context.startActivity(intent);
                break;
            default:
                break;
        }
    }
};
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the fragment manager, not inflate, adds the view to the
        // container.
        View rootView = inflater.inflate(R.layout.my_station_activity, container, false);

        // A view that already has a parent cannot be added to another container, so any parent is
        // detached before the view is returned.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!= null ){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: context must be set before the arrays and initViews use it. The _1 arrays
        // give the grid content shown before the first response picks a pair.
        context = getActivity();
        itemTexts = context.getResources().getStringArray(R.array.my_station_text_1);
        itemIcons = context.getResources().obtainTypedArray(R.array.my_station_icon_1);

        // Credentials are read once per view creation and reused by fetchStationInfo on every
        // resume; checkStation reads its own copies.
        username = PreferenceUtils.getString("username", "");
        token = PreferenceUtils.getString("token", "");
        initViews(view);
    }

    /**
     * 功能：初始化控件并设置页面监听事件
     * @param view
     */
    private void initViews(View view) {
        // 驿站名称
        stationNameView = (TextView) view.findViewById(R.id.tv_station_name);
        // 管理仓库
        warehouseView = (TextView) view.findViewById(R.id.tv_warehouse);
        // 扫码出库
        outStockView = (TextView) view.findViewById(R.id.tv_out_stock);
        // 今日入库
        totalView = (TextView) view.findViewById(R.id.tv_data_1);
        // 今日出库
        leaveView = (TextView) view.findViewById(R.id.tv_data_2);
        // 近31天库存
        stockView = (TextView) view.findViewById(R.id.tv_data_3);
        // 录单失败
        enterFailView = (TextView) view.findViewById(R.id.tv_data_4);
        // 出库失败
        getOutFailView = (TextView) view.findViewById(R.id.tv_data_5);
        // 今日入库
        dataLayout1 = (LinearLayout) view.findViewById(R.id.ll_data_1);
        // 今日出库
        dataLayout2 = (LinearLayout) view.findViewById(R.id.ll_data_2);
        // 31天库存
        dataLayout3 = (LinearLayout) view.findViewById(R.id.ll_data_3);
        // 导入失败
        dataLayout4 = (LinearLayout) view.findViewById(R.id.ll_data_4);
        // 出库失败
        dataLayout5 = (LinearLayout) view.findViewById(R.id.ll_data_5);
        // 消息图标
        messageIcon = (ImageView) view.findViewById(R.id.iv_message);
        // 查询
        searchView = (TextView) view.findViewById(R.id.tv_search);

        // 驿站名称
        stationNameView.setOnClickListener(this);
        // 驿站仓库
        warehouseView.setOnClickListener(this);
        // 扫码出库
        outStockView.setOnClickListener(this);
        // 今日入库
        dataLayout1.setOnClickListener(this);
        // 今日出库
        dataLayout2.setOnClickListener(this);
        // 31天库存
        dataLayout3.setOnClickListener(this);
        // 导入失败
        dataLayout4.setOnClickListener(this);
        // 出库失败
        dataLayout5.setOnClickListener(this);
        // 查询
        searchView.setOnClickListener(this);

        // 消息图标
        messageIcon.setOnClickListener(this);
        // The ll_msg container and the icon both reach the same onClick case, so a tap anywhere in
        // the message area opens the messages.
        view.findViewById(R.id.ll_msg).setOnClickListener(this);
        // 驿站功能列表
        stationGrid = (MyGridLayout) view.findViewById(R.id.mg_station);
        // Same adapter shape as in the handler; it draws the default arrays now, and the handler
        // replaces it once data arrives, also attaching the click listener.
        gridAdapter = new MyGridLayout.GridAdatper() {
            @Override
            public int getCount() {
                return itemTexts.length;
            }
            @Override
            public View getView(int position) {
                View view = LayoutInflater.from(context).inflate(R.layout.mystore_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_grid_item_icon);
                TextView textView = (TextView) view.findViewById(R.id.tv_grid_item_text);
                imageView.setImageResource(itemIcons.getResourceId(position, 0));
                textView.setText(itemTexts[position]);
                return view;
            }
        };
        stationGrid.setGridAdapter(gridAdapter);

        // 扫一扫
        view.findViewById(R.id.iv_scan).setOnClickListener(this);
}

    /**
     * Runs each time the screen returns to the foreground, so counters, state and grid reload
     * after any screen opened from here closes. The name view is re-enabled here because its click
     * handler disables it to block repeated taps while it opens a screen or dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 设置控件可用
        stationNameView.setEnabled(true);
        // 请求服务器获取新数据
        fetchStationInfo();
    }

    /**
     * 功能：获取驿站信息
     */
    private void fetchStationInfo() {
            // Only the username is encoded before sending; the token goes as stored.
            String encodedUsername = StringUtils.encode(username);
            ExpressApi.getInstance().getStationInfo(encodedUsername, token, new RequestCallback() {
            @Override
            public void execute(int code, final String msg, List<okhttp3.Cookie> list) {
                // code -1 means msg carries the server body, parsed as an object with code and
                // info; any other callback code is forwarded unchanged as the handler's what.
                if (code == -1) {
                    System.out.println(msg);
                    JSONObject object = JSON.parseObject(msg);
                    final int resCode = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");

                    // 请求错误
                    if (resCode < 0) {
                        // Posted as a Runnable so the toast runs on the handler's thread; whatever
                        // info says is shown as it is.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                // 关闭弹出加载提示框
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Only server codes 0 and 2 produce a message; 0 passes info, itself a
                        // JSON string with statis and station objects, to handler case 0. Code 1
                        // or anything above 2 sends nothing, leaving the screen as it was.
                        Message message = new Message();
                        if (resCode == 0) {
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        else if (resCode == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        },context);
    }

    /**
     * 功能：点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 管理仓库
            case R.id.tv_warehouse:
                // 已开通、已停用时可进入，其他状态需弹窗提示
                if (stationState.equals("1") || stationState.equals("2")) {
                    // disabled 为 0 时进入仓库，否则跳转保证金页面
                    if(disabledFlag.equals("0")){

                        // Opens the helper's database and counts the rows from query(): with any
                        // rows the send screen opens, with none the check-in screen, both given
                        // the current state. The cursor is closed after the choice.
                        KDGApplication.dbHelper.open();
                        Cursor cursor = KDGApplication.dbHelper.query();
                        if(cursor.getCount()>0){
                            intent = new Intent(getActivity(), StationSendAct.class);
                            intent.putExtra("state",stationState);
                            startActivity(intent);
                        }else{
                            intent = new Intent(getActivity(), StationInAct.class);
                            intent.putExtra("state",stationState);
                            startActivity(intent);
                        }
                        cursor.close();
                    }else{
                        // A disabled flag other than "0" sends the user to the deposit page
                        // instead, with is_deposit from the last response.
                        intent = new Intent(context, MyBondAct.class);
                        intent.putExtra("is_deposit", isDeposit);
                        context.startActivity(intent);
                    }
                }else{
                    // Prompt for states other than 1 and 2. Text and button label are set only for
                    // 0, 3 and 4; for any other value, including the empty state before the first
                    // response, the message stays empty and the button keeps its layout label.
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(getActivity(), dialogView);
                    // 弹窗标题"温馨提示"
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tv_win_title);
                    titleView.setText("温馨提示");

                    String tishi = "";
                    // 取消按钮
                    View cancelButton = dialogView.findViewById(R.id.bt_cancel);
                    // 弹窗内容
                    TextView textView = (TextView) dialogView.findViewById(R.id.tv_id_card);
                    // 确定按钮
                    Button okButton = (Button) dialogView.findViewById(R.id.bt_ok);

                    // 未开通
                    if (stationState.equals("0")) {
                        tishi = "驿站功能尚未开通，是否立即开通？";
                        okButton.setText("开通");
                    }
                    // 审核未通过
                    if (stationState.equals("4")) {
                        // The reason line appends stationName, which holds the station's name
                        // field from the last response.
                        tishi = "驿站资料审核未通过，是否继续开通?"+"\n未通过原因："+stationName;
                        okButton.setText("开通");
                    }
                    // 审核中
                    if (stationState.equals("3")) {
                        okButton.setText("确定");
                        tishi = "驿站资料审核中，请稍后查看";
                    }

                    textView.setText(tishi);
                    // 取消按钮点击事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 消失弹窗
                            PopupUtils.dismiss(dialogView);
                        }
                    });

                    // 确定按钮点击事件
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 消失弹窗
                            PopupUtils.dismiss(dialogView);
                            // State 3 only acknowledges; states 0 and 4 ask the server through
                            // checkStation, whose answer decides between the certification and
                            // introduction screens.
                            if(!stationState.equals("3")){
                                checkStation();
                            }
                        }
                    });
                }
                break;
            // 今日入库
            case R.id.ll_data_1:
                // Each counter opens StationFormAct with a flag naming the list and a date range;
                // the today-in and today-out lists use today for both ends.
                intent = new Intent(context, StationFormAct.class);
                intent.putExtra("flag", "enter");
                intent.putExtra("title", "今日入库");
                intent.putExtra("begin_date", DateUtils.today());
                intent.putExtra("end_date", DateUtils.today());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            //今日出库
            case R.id.ll_data_2:
                intent = new Intent(context, StationFormAct.class);
                intent.putExtra("flag", "getout");
                intent.putExtra("title", "今日出库");
                intent.putExtra("begin_date", DateUtils.today());
                intent.putExtra("end_date", DateUtils.today());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            // 31天库存
            case R.id.ll_data_3:
                intent = new Intent(context, StationFormAct.class);
                intent.putExtra("flag", "stock");
                intent.putExtra("title", "近31天库存");
                // formatDaysAgo(30) through today spans 31 days counting both ends, as the title
                // says.
                intent.putExtra("begin_date", DateUtils.formatDaysAgo(30, "yyyy-MM-dd"));
                intent.putExtra("end_date", DateUtils.today());
                intent.putExtra("mark", "");
                startActivity(intent);
                break;
            //录单失败
            case R.id.ll_data_4:
                // Failure counters open the upload records screen on index 2 for entry failures
                // and 3 for outbound failures.
                intent = new Intent(context, UploadRecordActivity.class);
                intent.putExtra("index",2);
                startActivity(intent);
                break;
            //出库失败
            case R.id.ll_data_5:
                intent = new Intent(context, UploadRecordActivity.class);
                intent.putExtra("index",3);
                startActivity(intent);
                break;
            // 扫码出库
            case R.id.tv_out_stock:
                // Scan-out and the scanner icon share ScanOrderActivity with type 2, told apart by
                // tag "2" or "3", title and, for scan-out only, stype "getout".
                intent = new Intent();
                intent.setClass(context, ScanOrderActivity.class);
                intent.putExtra("tag", "2");
                intent.putExtra("type", 2);
                intent.putExtra("title", "扫码出库");
                intent.putExtra("stype", "getout");
                startActivity(intent);
                break;
            case R.id.iv_scan:
                //扫一扫
                intent = new Intent();
                intent.setClass(context, ScanOrderActivity.class);
                intent.putExtra("tag", "3");
                intent.putExtra("type", 2);
                intent.putExtra("title", "扫描单号");
                startActivity(intent);
                break;
            // 查询
            case R.id.tv_search:
                intent = new Intent(context, StationSearchAct.class);
                intent.putExtra("orderkey", "");
                startActivity(intent);
                break;
            // 驿站
            case R.id.tv_station_name:
                // 已开通、已停用、审核中可以跳转，其他状态需弹窗提示
                stationNameView.setEnabled(false);
                // State 3 may view the station info here, while the warehouse shortcut only
                // prompts for it; the name view stays disabled until onResume or the cancel button
                // re-enables it.
                if (stationState.equals("1") || stationState.equals("2") || stationState.equals("3")) {
                    intent = new Intent(context, StationInfoActivity.class);
                    intent.putExtra("tag", "edit");
                    startActivity(intent);
                } else {
                    // Only states 0 and 4, or any other value such as the empty initial state,
                    // reach this dialog; for those other values the text stays empty.
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.show(getActivity(), dialogView);
                    // 弹窗标题"温馨提示"
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tv_win_title);
                    titleView.setText("温馨提示");

                    String tishi = "";
                    // 取消按钮
                    View cancelButton = dialogView.findViewById(R.id.bt_cancel);
                    // 弹窗内容
                    TextView textView = (TextView) dialogView.findViewById(R.id.tv_id_card);
                    // 确定按钮
                    Button okButton = (Button) dialogView.findViewById(R.id.bt_ok);

                    // 未开通
                    if (stationState.equals("0")) {
                        tishi = "驿站功能尚未开通，是否立即开通？";
                        okButton.setText("开通");
                    }
                    // 审核未通过
                    if (stationState.equals("4")) {
                        tishi = "驿站资料审核未通过，是否继续开通?"+"\n未通过原因："+stationName;
                        okButton.setText("开通");
                    }

                    textView.setText(tishi);
                    // 取消按钮点击事件
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 消失弹窗
                            PopupUtils.dismiss(dialogView);
                            // Only cancel re-enables the name view; confirming leaves it disabled
                            // until the next onResume, which follows once checkStation opens a
                            // screen.
                            stationNameView.setEnabled(true);
                        }
                    });

                    // 确定按钮点击事件
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 消失弹窗
                            PopupUtils.dismiss(dialogView);
                            if(!stationState.equals("3")){
                                checkStation();
                            }
                        }
                    });
                }
                break;
            // Falls through to the icon case.
            case R.id.ll_msg:
            // 消息
            case R.id.iv_message:
                intent = new Intent(context, StationMessageAct.class);
                // Passes msgVersion, 0 before the first response.
                intent.putExtra("msg_ver", msgVersion);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    /**
     * 功能：检查驿站信息
     */
    private void checkStation() {
        // 弹出加载提示框
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        // The dialog stays shown until the handler receives a message or the error runnable runs;
        // both dismiss this same field.
        loadingDialog.show();
        // 获取用户名及Token并转码
        String usernamer = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        usernamer = StringUtils.encode(usernamer);
        ExpressApi.getInstance().checkStation(usernamer, token, new RequestCallback() {
            @Override
            public void execute(int code, final String msg, List<okhttp3.Cookie> list) {
                if (code == -1) {
                    System.out.println(msg);
                    JSONObject object = JSON.parseObject(msg);
                    final int resCode = Integer.parseInt(object.getString("code"));
                    final String info = object.getString("info");

                    // 请求错误
                    if (resCode < 0) {
                        // Negative codes show info as a toast and close the dialog, as in
                        // fetchStationInfo.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                // 关闭弹出加载提示框
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    }
                    else {
                        Message message = new Message();
                        // These codes map to different handler types than in fetchStationInfo.
                        // Code 0 becomes what 3 and opens the certification page; code 1 opens
                        // the station introduction and code 2 only closes the loading dialog.
                        if (resCode == 1) {
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                        // 跳转认证资料页面
                        else if (resCode == 0) {
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        }
                        else if (resCode == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    // Any other callback code is forwarded as the handler's what, and the handler
                    // dismisses the dialog before its switch.
                    handler.sendEmptyMessage(code);
                }
            }
        },context);
    }

}
