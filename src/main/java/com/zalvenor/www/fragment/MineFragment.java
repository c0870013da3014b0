/*
 * Shows the account page: a profile header, a receive-orders switch, a balance line and three menu
 * lists whose taps open other screens or start network actions. Each request goes through
 * ExpressApi with an OkHttpDns.Callback. A parsed reply becomes a Message whose what value picks a
 * case in messageHandler, and that case updates views, preferences or the local database. Replies
 * that fail outright are forwarded with their raw code instead. onViewCreated reads the stored
 * username and token, builds the views and then starts the first loads, because the handler writes
 * to those views. The waybill sync runs as popup choices, then a database read, then a JSON
 * upload, and on success marks the uploaded rows as synced.
 */
package com.zalvenor.www.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.AboutActivity;
import com.zalvenor.www.BasewebActivity;
import com.zalvenor.www.FoundActivity;
import com.zalvenor.www.HelpActivity;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.MessageAct;
import com.zalvenor.www.R;
import com.zalvenor.www.RechargeActivity;
import com.zalvenor.www.SetsActivity;
import com.zalvenor.www.SheetSettActivity;
import com.zalvenor.www.UserInfoAct;
import com.zalvenor.www.WalletActivity;
import com.zalvenor.www.adapter.SettingsMenuAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.SyncBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.net.OkHttpDns.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.ListViewUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cookie;

/**
 * One object serves as the click, list-item, toggle and pull-to-refresh listener, so every
 * callback checks the view or list id to tell its sources apart.
 */
public class MineFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Rebuilt each time user info arrives, so the first list can show the latest cash amount and
     * balance text.
     */
    private SettingsMenuAdapter mainAdapter;
    private Activity activity;
    private Dialog progressDialog;

    /**
     * Row order matters: onItemClick for R.id.listview switches on these positions (0 recharge, 1
     * wallet, 2 web page, 3 sheet settings).
     */
    public String[] mainTitles = {"充值", "我的钱包", "电脑网页版", "电子面单设置"};

    /**
     * Matched to mainTitles by index and passed together to the adapter.
     */
    public int[] mainIcons = {R.drawable.icon_buy, R.drawable.icon_cash,
            R.drawable.icon_pcweb, R.drawable.icon_ele_sheet};
    // menu list
    public String[] menuTitles = {"发现", "消息", "在线客服", "使用帮助", "关于我们", "分享有礼"};
    /**
     * Icons for menuTitles, whose positions 0 to 5 are handled in the R.id.listview1 branch of
     * onItemClick.
     */
    public int[] menuIcons = {R.drawable.ic_found_selected, R.drawable.ic_message_selected,
            R.drawable.ic_found_selected, R.drawable.icon_feedback, R.drawable.icon_help, R.drawable.icon_about,
            R.drawable.icon_share};

    // sync list
    public String[] syncTitles = {"同步录入数据", "设置"};
    /**
     * Icons for syncTitles, where position 0 opens the sync popup and position 1 opens the
     * settings screen.
     */
    public int[] syncIcons = {R.drawable.icon_syn, R.drawable.icon_setting};

    // extra list
    public String[] extraTitles = new String[]{};
    public int[] extraIcons = new int[]{};

    private ListView mainList;
    private ListView menuList;
    private ListView syncList;

    private CircleImageView headImage;
    private TextView userInfoText;
    private TextView shipperText;
    private TextView workStatusText;
    private ToggleButton receiveSwitch;
    private TextView balanceText;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout infoLayout;
    private boolean hasLoaded = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isRunning = false;
    /**
     * Holds the server's "rest" flag from the shipper reply: "0" turns the switch on as accepting
     * orders, and any other value means resting.
     */
    private String restStatus;
    private String cashAmount = "";
    private String balanceDescription = "";
    /**
     * These three flags start at "0" and are overwritten by the shipper reply; the ll_info click
     * passes them on to UserInfoAct as extras.
     */
    private String realNameStatus = "0";
    private String initStatus = "0";
    private String expressTplStatus = "0";
    private String userName = "";
    private static final int PERMISSION_REQUEST_CODE = 2;
    /**
     * Refilled by loadSyncBeans before each upload; the success case of the handler reads it again
     * to collect the ids to mark.
     */
    private List<SyncBean> syncBeans = new ArrayList<>();
    /**
     * Comma-separated ids handed to markRecordsSynced. The handler appends to it and only starts
     * without a leading comma when it is empty.
     */
    private String syncIds = "";


    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created without an explicit looper, so it runs on the looper of the thread that builds the
     * fragment. Network callbacks send Messages or post Runnables here instead of touching views
     * themselves.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, including codes with no case below such as 5 from
            // updateReceiveStatus, so the spinner and any loading dialog always close first.
            refreshLayout.setRefreshing(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // -3 and -2 arrive as raw callback codes through sendEmptyMessage. The other values
            // are set by the callbacks after a parsed reply with code 0 or 2.
            switch (msg.what) {
                case -3:
                    ToastUtils.showToastRes(activity, R.string.net_timeout);
                    break;
                case -2:
                    ToastUtils.showToastRes(activity, R.string.net_failed);
                    break;
                case 1: // 同步运单数据
                    ToastUtils.showToast(activity, "上传成功!");
                    // Joins the uploaded ids, for example beans with ids 3 and 7 added to an empty
                    // syncIds give "3,7", which then marks those local rows as synced.
                    for (int i = 0; i < syncBeans.size(); i++) {
                        if (syncIds.length() == 0) {
                            syncIds = syncBeans.get(i).getId();
                        } else {
                            syncIds = syncIds + "," + syncBeans.get(i).getId();
                        }
                    }
                    markRecordsSynced(syncIds);
                    break;
                case 2:
                    ToastUtils.showToast(activity, "请重新登录!");
                    ToastUtils.openActivity(activity, LoginActivity.class);
                    activity.finish();
                    break;
                case 0:
                    // "res" carries the return_info string from loadUserInfo, parsed here as a
                    // JSON object with fee, cash and addrv.
                    String userString = msg.getData().getString("res");
                    JSONObject responseJObject = JSON.parseObject(userString);
                    String balance = responseJObject.getString("fee");
                    cashAmount = responseJObject.getString("cash");
                    System.out.println(balance);
                    // An empty fee leaves the balance line and balanceDescription unchanged, but
                    // the adapter below is still rebuilt with the new cashAmount.
                    if (!balance.equals("")) {
                        balanceText.setText("您的余额:" + balance + "元");
                        double text = Double.parseDouble(balance);
                        // Locale.US keeps a dot as the decimal separator so the formatted text can
                        // be read back by Double.parseDouble. Rounding to two places also absorbs
                        // binary error: fee "0.15" divides to 2.9999999999999996, formats as
                        // "3.00" and floors to 3 instead of 2.
                        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
                        String textString = df.format(text / 0.05);
                        // The second count divides the balance by 0.06 and floors it, for example
                        // fee "1.00" gives 16.67 and so 16, while the first count gives 1.00 /
                        // 0.05 = 20.
                        double recPrice = 0.06;

                        int mms = (int) Math.floor(Double.parseDouble(textString));
                        double yinyin = Float.parseFloat(balance) / recPrice;
                        int yy = (int) Math.floor(yinyin);
                        balanceDescription = "余额: " + balance + " 元/短信 " + mms + " 条/语音 " + yy + " 个";
                    }
                    // Uses the constructor form that also takes cash and balance text; type 0 is
                    // the same value initViews uses for this list.
                    mainAdapter = new SettingsMenuAdapter(activity, mainTitles, mainIcons,
                            0, cashAmount, balanceDescription);
                    mainList.setAdapter(mainAdapter);

                    // Compares the stored address-library version (default 0) with the server's
                    // addrv and starts a download only when the server's is newer. For example,
                    // local 3 and server 4 triggers updateAddressLibrary(4).
                    int localAddrv = PreferenceUtils.getInt2("addrv", 0);
                    int newaddrv = responseJObject.getInteger("addrv");
                    if (newaddrv > localAddrv) {//如果服务器地址库版本大于本地地址库版本
                        updateAddressLibrary(newaddrv);
                    }
                    break;
                case 3://更新地址库
                    String addressUpdate = msg.getData().getString("res");
                    int curaddrv = msg.getData().getInt("addrv");//更新完成后将当前版本记录为服务器最新版本号；
                    // Saves the version first and then the downloaded JSON text to the local file,
                    // so the next user-info reply with the same addrv will not start another
                    // download.
                    PreferenceUtils.putInt2("addrv", curaddrv);
                    // 将地址库写入本地文件
                    StorageUtils.writeText(addressUpdate, "zalvenor/province_data.json");
                    break;
                case 4://商户信息
                    // Reply from loadShipperInfo: sets the brand text, the avatar, the three
                    // status flags and the receive switch.
                    String shipper = msg.getData().getString("res");
                    JSONObject jObject = JSON.parseObject(shipper);
                    restStatus = jObject.getString("rest");
                    String icon = jObject.getString("icon");
                    String shipper_brand = jObject.getString("shipper_brand");
                    realNameStatus = jObject.getString("isreal");
                    initStatus = jObject.getString("has_init");
                    expressTplStatus = jObject.getString("has_express_tpl");
                    shipperText.setText(shipper_brand);
                    ImageLoaderUtil.displayImage(imageLoader, icon, headImage);
                    // setChecked fires onCheckedChanged when it changes the switch state, so a
                    // reply that differs from the current switch position also leads to an
                    // updateReceiveStatus call with the same value.
                    if (restStatus.equals("0")) {
                        receiveSwitch.setChecked(true);
                        workStatusText.setText("接单中");
                    } else {
                        receiveSwitch.setChecked(false);
                        workStatusText.setText("休息中");
                    }
                    break;
                case 6: // 分享信息
                    String cardResult = msg
                            .getData().getString("res");
                    JSONObject jo = JSON.parseObject(cardResult);
                    // Builds the extras BasewebActivity reads; type "12" marks the share page,
                    // while the web-page row in onItemClick uses type "10".
                    Bundle b = new Bundle();
                    b.putString("title", jo.getString("sharetitle"));
                    b.putString("pic", jo.getString("sharepic"));
                    b.putString("type", "12");
                    b.putString("shareurl", jo.getString("shareurl"));
                    b.putString("intro", jo.getString("shareintro"));
                    b.putString("url", jo.getString("url"));
                    Intent it = new Intent(activity, BasewebActivity.class);
                    it.putExtras(b);
                    activity.startActivity(it);
                    break;
            }
        }
    };
    private String token = "";
    private String deviceId = "";

    /**
     * Popup choices for the waybill sync: syncDays is "1" to "3" from rg_day, and syncState "1"
     * uploads only unsynced rows while "2" uploads all rows in range. Both are reset to "1" each
     * time the popup opens.
     */
    private String syncState = "1";
    private String syncDays = "1";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates R.layout.more without attaching it; wiring happens in onViewCreated once the
        // view exists.
        return inflater.inflate(R.layout.more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The username and token read here are used by loadShareInfo, updateReceiveStatus and
        // uploadSyncBeans. loadUserInfo, loadShipperInfo and updateAddressLibrary read them again
        // from preferences on each call.
        userName = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        // The ANDROID_ID value is sent with every sync upload as the device id.
        deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // initViews must come before the loads, because their replies reach the handler, which
        // writes to the views and lists set up there.
        initViews(view);
        loadUserInfo();
        loadShipperInfo();
    }

    private void initViews(View view) {
        // The activity is cached for dialogs, toasts and starting screens from callbacks.
        this.activity = getActivity();
        // Called before any getString2 or getInt2 below, which read through this utility.
        PreferenceUtils.getInstance(this.activity);
        headImage = (CircleImageView) view.findViewById(R.id.iv_head);
        userInfoText = (TextView) view.findViewById(R.id.user_info);
        shipperText = (TextView) view.findViewById(R.id.user_detail);
        workStatusText = (TextView) view.findViewById(R.id.user_work);
        receiveSwitch = (ToggleButton) view.findViewById(R.id.sw_tip);
        receiveSwitch.setOnCheckedChangeListener(this);
        balanceText = (TextView) view.findViewById(R.id.user_yue);
        mainList = (ListView) view.findViewById(R.id.listview);

        // is_sub 0 shows the main account name; any other value shows the stored sub-account name.
        if (PreferenceUtils.getInt2("is_sub", 0) == 0) {
            userInfoText.setText(PreferenceUtils.getString2("username", ""));
        } else {
            userInfoText.setText(PreferenceUtils.getString2("subname", ""));
        }
        // Starts with empty cash and balance text; the user-info reply replaces this adapter once
        // data arrives.
        mainAdapter = new SettingsMenuAdapter(activity, mainTitles, mainIcons,
                0, cashAmount, balanceDescription);
        mainList.setAdapter(mainAdapter);
        // Each list is sized to its full content, presumably so all rows show inside the outer
        // layout without their own scrolling.
        ListViewUtil.setListViewHeightToContent(mainList);
        mainList.setOnItemClickListener(this);
        menuList = (ListView) view.findViewById(R.id.listview1);
        // The trailing 1 and 2 passed to the next two adapters are the list types; only the first
        // list gets cash and balance data.
        SettingsMenuAdapter menuAdapter = new SettingsMenuAdapter(activity, menuTitles, menuIcons,
                1);
        menuList.setAdapter(menuAdapter);
        ListViewUtil.setListViewHeightToContent(menuList);
        menuList.setOnItemClickListener(this);

        syncList = (ListView) view.findViewById(R.id.listview2);
        SettingsMenuAdapter syncAdapter = new SettingsMenuAdapter(activity, syncTitles, syncIcons,
                2);
        syncList.setAdapter(syncAdapter);
        ListViewUtil.setListViewHeightToContent(syncList);
        syncList.setOnItemClickListener(this);

        // Pulling down calls onRefresh, which reloads only user info; the handler stops the
        // spinner on any message.
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.c_2f2f2f), getResources()
                .getColor(R.color.main_color));
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        infoLayout = (LinearLayout) view.findViewById(R.id.ll_info);
        infoLayout.setOnClickListener(this);
        view.findViewById(R.id.logout_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // ll_info and logout_button get this fragment as their click listener in initViews.
        switch (view.getId()) {
            // Passes the flags last set by the shipper reply, or "0" if it has not arrived yet.
            case R.id.ll_info://个人信息
                Intent intent = new Intent(view.getContext(), UserInfoAct.class);
                intent.putExtra("isreal", realNameStatus);
                intent.putExtra("has_init", initStatus);
                intent.putExtra("has_express_tpl", expressTplStatus);
                startActivity(intent);
                break;
            case R.id.logout_button://退出登录
                // Logging out clears the stored credentials and template choices, so the next
                // launch of LoginActivity starts without a saved session.
                PreferenceUtils.putString2("username", "");
                PreferenceUtils.putString2("token", "");
                PreferenceUtils.putString2("password", "");
                PreferenceUtils.putString2("setsoutlinetplid", "");
                PreferenceUtils.putString2("setsoutlinetplcon", "");
                PreferenceUtils.putString2("voice_tpl_id", "");
                PreferenceUtils.putString2("voice_tpl_type", "");
                // This flag is keyed by the username read at view creation, so it is set for the
                // account that is logging out.
                PreferenceUtils.putBoolean2(userName + "isupdate1", true);
                // Each edit is committed at once, one key at a time, before the activity is
                // finished.
                SharedPreferences templet = activity.getSharedPreferences("templet",
                        Context.MODE_PRIVATE);
                templet.edit().putString("sound", "").commit();
                templet.edit().putString("txt", "").commit();
                // Resets shared in-memory config as well, since AppConfig fields outlive this
                // fragment.
                AppConfig.selectedIndex = "0";
                AppConfig.userToken = "";
                ToastUtils.openActivity(view.getContext(), LoginActivity.class);
                activity.finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainActivity.isVisible is read once and cleared, so returning to this page reloads user
        // info only when that flag was set elsewhere.
        if (MainActivity.isVisible) {
            loadUserInfo();
            MainActivity.isVisible = false;
        }


    }


    @Override
    public void onRefresh() {
        loadUserInfo();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The three lists share one handler, so the parent id chooses the list and the position
        // chooses the row.
        if (parent.getId() == R.id.listview) {
            switch (position) {
                case 0:
                    ToastUtils.openActivity(view.getContext(), RechargeActivity.class);
                    break;
                case 1:
                    // Hands over the cash value from the last user-info reply; it is "" until one
                    // arrives.
                    Intent intent1 = new Intent(view.getContext(), WalletActivity.class);
                    intent1.putExtra("cash", cashAmount);
                    activity.startActivity(intent1);
                    break;
                case 2:
                    // Opens a bundled local HTML asset in the in-app web screen with type "10" and
                    // empty share fields.
                    Bundle b = new Bundle();
                    b.putString("url", "file:///android_asset/show_web.html");
                    b.putString("title", "电脑网页版");
                    b.putString("pic", "");
                    b.putString("type", "10");
                    b.putString("shareurl", "");
                    b.putString("intro", "");
                    Intent it = new Intent(activity, BasewebActivity.class);
                    it.putExtras(b);
                    activity.startActivity(it);
                    break;
                case 3:
                    ToastUtils.openActivity(view.getContext(), SheetSettActivity.class);
                    break;
            }
        } else if (parent.getId() == R.id.listview1) {
            switch (position) {
                case 0:
                    ToastUtils.openActivity(view.getContext(), FoundActivity.class);
                    break;
                case 1://我的消息
                    ToastUtils.openActivity(view.getContext(), MessageAct.class);
                    break;
                case 2:
                    // Opens a chat link through an external URL scheme; if no app handles it,
                    // startActivity throws and a toast is shown instead.
                    String url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789";
                    Intent intentQq = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        activity.startActivity(intentQq);
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.showToast(activity, "手机未安装QQ！");
                    }
                    break;
                case 3:
                    ToastUtils.openActivity(view.getContext(), HelpActivity.class);
                    break;
                case 4:
                    ToastUtils.openActivity(view.getContext(), AboutActivity.class);
                    break;
                case 5:
                    loadShareInfo();
                    break;
            }
        } else if (parent.getId() == R.id.listview2) {
            // Position 0 builds the sync popup and wires its choices; position 1 opens
            // SetsActivity.
            switch (position) {
                case 0:
                    // 同步运单数据
                    final View view1 = LayoutInflater.from(activity).inflate(R.layout.sync_windows, null);
                    // The popup is shown first and its listeners are attached afterwards; the
                    // default days and state are set to "1" each time it opens.
                    PopupUtils.showPopup(activity, view1);
                    syncDays = "1";
                    syncState = "1";
                    final TextView tipText = (TextView) view1.findViewById(R.id.rb_sync_tip);
                    RadioGroup radiogroup1 = (RadioGroup) view1.findViewById(R.id.rg_day);
                    RadioGroup radiogroup2 = (RadioGroup) view1.findViewById(R.id.rg_state);
                    // Only these three ids change syncDays; any other checked id leaves it
                    // unchanged.
                    radiogroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.rb_day_1:
                                    syncDays = "1";
                                    break;
                                case R.id.rb_day_2:
                                    syncDays = "2";
                                    break;
                                case R.id.rb_day_3:
                                    syncDays = "3";
                                    break;
                            }
                        }
                    });
                    // Changing the state also swaps the hint text below the choices, so the user
                    // sees what each mode is for.
                    radiogroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            switch (checkedId) {
                                case R.id.rb_state_1:
                                    syncState = "1";
                                    tipText.setText("(适用于取件查询里某天部分号码查不到的情况)");
                                    break;
                                case R.id.rb_state_2:
                                    syncState = "2";
                                    tipText.setText("(请谨慎勾选,仅适用于删除电脑端数据的失误补救)");
                                    break;
                            }
                        }
                    });

                    view1.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(view1);
                        }
                    });
                    view1.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(view1);
                            // The loading dialog is stored in the shared progressDialog field,
                            // which the handler or syncOrderRecords dismisses when the sync ends.
                            progressDialog = ExpressApi
                                    .createLoadingDialog(activity, "正在上传...");
                            progressDialog.show();
                            syncOrderRecords(syncDays, syncState);
                        }
                    });
                    break;
                case 1:
                    // 设置 
                    ToastUtils.openActivity(view.getContext(), SetsActivity.class);
                    break;
            }
        }

    }


    /**
     * 更新地址库
     */
    private void updateAddressLibrary(final int addrv) {
        // The dialog stays open until a handler message or the error Runnable below dismisses it.
        progressDialog = ExpressApi.createLoadingDialog(activity, "地址库正在更新...");
        progressDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        String sendname = PreferenceUtils.getString2("username", "");
        String userName = StringUtils.encodeName(sendname);
        // The reply uses code and info fields, while the user-info and share replies use
        // return_code and return_info.
        ExpressApi.getInstance().getAddressLibrary(userName, token, new OkHttpDns.Callback() {


            @Override
            public void execute(int code, String response, List<Cookie> headers) {
                // -1 means a body arrived and is parsed here. Any other code goes to the handler
                // unchanged, where -2 and -3 show network toasts.
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jb = JSON.parseObject(response);
                    int resCode = Integer.parseInt(jb.getString("code"));
                    String info = jb.getString("info");

                    // A negative server code shows its info text on the handler thread and sends
                    // no message.
                    if (resCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                        return;
                    }

                    // Code 0 sends message 3 with the library text and the version to store, and
                    // code 2 asks for a new login. Any other positive code sends nothing.
                    Message msg = new Message();
                    if (resCode == 0) {
                        msg.what = 3;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        b.putInt("addrv", addrv);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    } else if (resCode == 2) {
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(code);
                }
            }

        }, activity);
    }

    /**
     * 分享信息
     */
    private void loadShareInfo() {
        // The encoded name is kept in a local, leaving the userName field as stored.
        String userName = StringUtils.encodeName(this.userName);
        // A reply with code 0 becomes message 6, which opens the share page. Code 2 sends the user
        // to login, and a negative code shows info as a toast.
        ExpressApi.getInstance().getShareInfo(userName, token, new Callback() {

            @Override
            public void execute(int code, String response, List<Cookie> headers) {

                if (code == -1) {
                    System.out.println(response);
                    JSONObject jb = JSON.parseObject(response);
                    int resCode = Integer.parseInt(jb.getString("return_code"));
                    String info = jb.getString("return_info");

                    if (resCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (resCode == 0) {
                        msg.what = 6;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);

                    } else if (resCode == 2) {
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(code);
                }

            }
        }, activity);
    }

    /**
     * 用户信息请求
     */
    private void loadUserInfo() {
        // Reads credentials from preferences each time, so a refresh uses whatever was last
        // stored.
        String sendname = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String userName = StringUtils.encodeName(sendname);
        // On return_code 0 the info text goes to message 0, which updates the balance and may
        // start an address-library update.
        ExpressApi.getInstance().getUserInfo(userName, token, new Callback() {

            @Override
            public void execute(int code, String response, List<Cookie> headers) {

                if (code == -1) {
                    System.out.println(response);
                    JSONObject jb = JSON.parseObject(response);
                    int resCode = Integer.parseInt(jb.getString("return_code"));
                    String info = jb.getString("return_info");

                    if (resCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (resCode == 0) {
                        msg.what = 0;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    } else if (resCode == 2) {
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(code);
                }

            }
        }, activity);
    }

    /**
     * 商户信息请求
     */
    private void loadShipperInfo() {
        // Called once from onViewCreated; its reply (message 4) sets the header and the receive
        // switch.
        String sendname = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String userName = StringUtils.encodeName(sendname);
        ExpressApi.getInstance().getShipperInfo(userName, token, new OkHttpDns.Callback() {

            @Override
            public void execute(int code, String response, List<Cookie> headers) {

                if (code == -1) {
                    System.out.println(response);
                    JSONObject jb = JSON.parseObject(response);
                    // This reply uses code and info, the same field names as updateAddressLibrary
                    // and not those of loadUserInfo.
                    int resCode = Integer.parseInt(jb.getString("code"));
                    String info = jb.getString("info");

                    if (resCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (resCode == 0) {
                        msg.what = 4;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    } else if (resCode == 2) {
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(code);
                }

            }

        }, activity);
    }

    //请求存储及相机权限
    private void requestStoragePermissions(boolean flag) {
        // Asks for all three permissions together if any one of them is missing, with request code
        // 2.
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
                || (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked sends rest status "0" (accepting orders, 接单中); unchecked sends "1" (resting,
        // 休息中). The label changes right away, before the server answers.
        if (isChecked) {
            updateReceiveStatus("0");
            workStatusText.setText("接单中");
        } else {
            updateReceiveStatus("1");
            workStatusText.setText("休息中");
        }
    }

    private void updateReceiveStatus(String status) {
        // Each toggle opens a new loading dialog in the shared field; the handler closes it on the
        // reply.
        progressDialog = ExpressApi.createLoadingDialog(activity, "正在提交数据，请稍后...");
        progressDialog.show();

        String userName = StringUtils.encodeName(this.userName);

        // Only the status argument is filled; the other text arguments are empty and the two
        // floats are 0.
        ExpressApi.getInstance().updateShipperInfo(
                userName, token, "", "", "", "", "",
                status, "", "", "", "", "", "", 0.0F, 0.0F, "",
                new OkHttpDns.Callback() {


                    @Override
                    public void execute(int code, String response, List<Cookie> headers) {
                        if (code == -1) {
                            System.out.println(response);
                            JSONObject jb = JSON.parseObject(response);
                            final int resCode = Integer.parseInt(jb.getString("code"));
                            final String info = jb.getString("info");

                            if (resCode < 0) {
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        System.out.println(info);
                                        ToastUtils.showToast(activity, info);
                                    }
                                });
                                return;
                            }

                            Message msg = new Message();
                            if (resCode == 0) {
                                // Success sends message 5, which has no case in the handler, so it
                                // only closes the dialog and the refresh spinner.
                                msg.what = 5;
                                messageHandler.sendMessage(msg);
                            } else if (resCode == 2) {
                                msg.what = 2;
                                messageHandler.sendMessage(msg);
                            }

                        } else {
                            messageHandler.sendEmptyMessage(code);
                        }

                    }
                }, activity);
    }

    @Override
    public void onDestroy() {
        // Clears the image loader's memory cache when the fragment is destroyed.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    /**
     * 同步运单数据
     */
    private void syncOrderRecords(String syncDays, String syncState) {
        // Fills syncBeans from the local database before deciding to upload, so the check below
        // sees this run's rows.
        loadSyncBeans(syncDays, syncState);
        if (syncBeans.size() > 0) {
            // The TypeToken gives Gson the generic list type, so the upload is a JSON array of
            // SyncBean objects.
            Type type = new TypeToken<List<SyncBean>>() {
            }.getType();
            String json = new Gson().toJson(syncBeans, type);
            uploadSyncBeans(json);
        } else {
            // With nothing to upload, the dialog opened by the OK button is closed here, since no
            // handler message will come.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            ToastUtils.showToast(activity, "暂无录入数据！");
        }
    }

    public void loadSyncBeans(String day, String sync) {
        // Cleared first so each sync sends only rows from this query.
        syncBeans.clear();
        // Opens the shared database helper before querying; markRecordsSynced opens it the same
        // way.
        KDGApplication.dbHelper.open();
        Cursor c = KDGApplication.dbHelper.queryRecordsByDays(day);
        // Walks the cursor by its row count instead of testing moveToNext, reading count rows from
        // the first.
        int count = c.getCount();
        if (count > 0) {
            c.moveToFirst();
            while (count > 0) {
                // Fixed column indexes of the returned rows: 0 id, 1 mobile, 2 order id, 4 sms
                // flag, 6 time, 8 grid, 9 number, 10 daofu, 11 sync status, 12 mark.
                int id = c.getInt(0);
                String mobile = c.getString(1);
                int orderid = c.getInt(2);
                int issms = c.getInt(4);
                String stime = c.getString(6);
                String grid = c.getString(8);
                String num = c.getString(9);
                String daofu = c.getString(10);
                int status = c.getInt(11);
                int mark = c.getInt(12);

                SyncBean syncBean = new SyncBean();
                syncBean.setId(String.valueOf(id));
                syncBean.setNum(num);
                syncBean.setDaofu(daofu);
                syncBean.setGrid(grid);
                syncBean.setMobile(mobile);
                syncBean.setIssms(String.valueOf(issms));
                syncBean.setMark(String.valueOf(mark));
                syncBean.setOrderid(String.valueOf(orderid));
                syncBean.setStime(stime);
                // "1" 只同步未同步的记录
                if (sync.equals("1")) {
                    // Status 1 marks a row already synced, so for example with statuses 0, 1 and 0
                    // mode "1" adds two beans, while any other mode adds all three.
                    if (status != 1) {
                        syncBeans.add(syncBean);
                    }
                } else {
                    syncBeans.add(syncBean);
                }

                count--;
                c.moveToNext();
            }
        }

        // The cursor is closed once all rows are read, on both the empty and the filled path.
        if (!c.isClosed()) {
            c.close();
        }

    }


    /**
     * 上传同步录入数据
     */
    private void uploadSyncBeans(String jArray) {
        // The account name is always the encoded main username. The second name is the sub-account
        // name when is_sub is nonzero, otherwise the same main name.
        String userName = StringUtils.encodeName(this.userName);
        String fsendname;
        // is_sub 0 sends the main name twice; otherwise the stored subname is encoded and sent as
        // the second name.
        if (PreferenceUtils.getInt2("is_sub", 0) == 0) {
            fsendname = userName;
        } else {
            String subsendname = PreferenceUtils.getString2("subname", "");
            fsendname = StringUtils.encodeName(subsendname);
        }

        // A reply with code 0 becomes message 1, which joins the bean ids and marks them synced. A
        // negative code shows info and closes the dialog.
        ExpressApi.getInstance().uploadSyncData(userName, token, deviceId, jArray, fsendname, new Callback() {


            @Override
            public void execute(int code, String response, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jb = JSON.parseObject(response);
                    final int resCode = Integer.parseInt(jb.getString("code"));
                    final String info = jb.getString("info");

                    if (resCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(activity, info);
                                progressDialog.dismiss();
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (resCode == 0) {
                        msg.what = 1;
                        Bundle b = new Bundle();
                        b.putString("res", info);
                        msg.setData(b);
                        messageHandler.sendMessage(msg);
                    } else if (resCode == 2) {
                        msg.what = 2;
                        messageHandler.sendMessage(msg);
                    }
                } else {
                    messageHandler.sendEmptyMessage(code);
                }
            }

        }, activity);


    }


    /**
     * 标记已同步
     */
    private void markRecordsSynced(String orferIds) {
        // Opens the helper again before updating, since a sync can finish well after loadSyncBeans
        // opened it, and passes the comma-separated id list straight through.
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.markSynced(orferIds);
    }


}
