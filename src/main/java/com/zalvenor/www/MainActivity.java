package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.lib.net.http.request.util.HttpGetHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.fragment.MallFragment;
import com.zalvenor.www.fragment.MenuFragment;
import com.zalvenor.www.fragment.MineFragment;
import com.zalvenor.www.fragment.MyStationFragment;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MessageBean;
import com.zalvenor.www.service.UpDataUserService;
import com.zalvenor.www.service.VersionManagerService;
import com.zalvenor.www.util.BadgeView;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CustomLinearlayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseAct implements View.OnClickListener, AMapLocationListener, EasyPermissions.PermissionCallbacks {
    private static long lastBackPressTime;
    public static MainActivity instance;
    public static boolean isVisible = true;
    public static boolean isInForeground;
    public static final String WXPAY_RESULT_ACTION = "com.zalvenor.www.wxpay.RESULT";
    //定位
    public static AMapLocationClient locationClient;
    // 依次为阿里云的sls日志的服务地址，项目标识，日志库
    public String slsEndpoint = "cn-beijing.log.aliyuncs.com";
    public String slsProject = "zalvenor";
    public String slsLogstore = "location";
    private Context context;
    // 检测权限
    private static final int PERMISSION_REQUEST_CODE = 1001;
    // 定义Fragment的标签
    private static final String TAG_HOME = "home";
    private static final String TAG_NEWS = "news";
    private static final String TAG_STATION = "station";
    private static final String TAG_FOUNDS = "founds";
    private static final String TAG_PERSONAL = "personal";
    private static final String TAG_SEND = "send";
    public String pendingResult = "";
    public static final int MSG_LOG_UPLOAD_FAILED = 9;
    public static final int MSG_LOG_REPORT = 10;
    public CustomLinearlayout stationTab;
    private CustomLinearlayout sendTab, homeTab, foundsTab, personalTab;
    private ImageView badgeAnchorView;
    private BadgeView badgeView;
    private Dialog progressDialog;
    private String phoneBlacklist = "";
    private String orderBlacklist = "";
    private int unreadCount = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            switch (msg.what) {
                case 0:
                    JSONArray jsonArray = JSON.parseArray(msg.getData().getString("res"));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        try {
                            // 获取单个jsonObject
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // 解析主题信息
                            MessageBean topic = parseMessage(jsonObject);
                            if (topic.getIsread().equals("0")) {
                                unreadCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    updateBadge(badgeAnchorView);
                    break;
                case 1:
                    JSONArray array_blacklist = JSON.parseArray(msg.getData().getString("res"));
                    for (int i = 0; i < array_blacklist.size(); i++) {
                        Map<String, String> block = new HashMap<String, String>();
                        JSONObject jo = JSON.parseObject(array_blacklist.get(i).toString());
                        block.put("num", jo.getString("num"));
                        block.put("type", jo.getString("type"));
                        if (jo.getString("type").equals("1")) {
                            if (phoneBlacklist.length() == 0) {
                                phoneBlacklist = jo.getString("num");
                            } else {
                                phoneBlacklist += ";" + jo.getString("num");
                            }
                        } else {
                            if (orderBlacklist.length() == 0) {
                                orderBlacklist = jo.getString("num");
                            } else {
                                orderBlacklist += ";" + jo.getString("num");
                            }
                        }
                    }
                    PreferenceUtils.putString(username + "phoneblackstring", phoneBlacklist);
                    PreferenceUtils.putString(username + "orderblackstring", orderBlacklist);
                    ToastUtils.showToast(context, "同步完成！");
                    PreferenceUtils.putBoolean(username + "isupdate1", false);
                    break;
                //未完善资料
                case 5:
                    JSONObject obj = JSON.parseObject(msg.getData().getString("res"));
                    if (obj.getString("has_init").equals("0")) {
                        ToastUtils.openActivity(context, ImproveInfoAct.class);
                        finish();
                    }
                    break;
                case 4:
                    onResume();
                    break;
                case 3:
                    syncBlacklist();
                    break;
                case -3:
                    ToastUtils.showToastRes(MainActivity.this, R.string.net_timeout);
                    break;
                case -2:
                    ToastUtils.showToastRes(MainActivity.this, R.string.net_failed);
                    break;
                case -1:
                    MainActivity.this.setResult(1);
                    MainActivity.this.finish();
                    break;
                case MSG_LOG_UPLOAD_FAILED:
                    // 处理日志上传失败的情况
                    Log.e("日志上传失败返回值：", String.valueOf(msg.obj));
                    fetchLogToken();
                    break;
                case 1530101:
                    pendingResult = (String) msg.obj;
                    break;

                case MSG_LOG_REPORT:
                    // 处理日志上传日志
                    Log.e("日志上报信息：", latitude + "," + longitude + "," + province + "," + city + "," + district + "," + street + "," + address + "," + locationTime);
                    break;

            }

        }
    };

    // 将服务器返回的消息解析为MessageBean
    private MessageBean parseMessage(JSONObject object) throws JSONException {
        MessageBean bean = new MessageBean();
        bean.setCommand(object.getString("command"));
        bean.setDate(object.getString("date"));
        bean.setIcon(object.getString("icon"));
        bean.setTitle(object.getString("title"));
        bean.setUrl(object.getString("url"));
        bean.setKey(object.getString("key"));
        bean.setMsg(object.getString("msg"));
        bean.setParame(object.getString("parame"));
        bean.setOpen_id(object.getString("open_id"));
        bean.setIsdel(object.getString("isdel"));
        bean.setIsread(object.getString("isread"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        // 初始化上下文和实例
        context = this;
        instance = this;
        if (PreferenceUtils.getBoolean("first_permisson", true)) {
            // 首次启动时显示对话框
            new AlertDialog.Builder(this)
                    .setTitle(null)
                    .setMessage(permissionRationale)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //调用动态申请文件读取权限
                            initPermission();
                        }
                    })
                    .show();
            // 更新第一次启动标志

            PreferenceUtils.putBoolean("first_permisson", false);
        } else {
            //调用动态申请文件读取权限
            initPermission();
        }
        // 初始化配置工具类
        PreferenceUtils.init(context);

        // 获取用户信息
        username = PreferenceUtils.getString("username", "");
        loadUserInfo();
        // 初始化 Tabs
        initTabs();
        if ("".equals(username)) {
            ToastUtils.openActivity(context, LoginActivity.class);
            finish();
            return;
        }
        startVersionService();
        // 启动用户数据服务
        startUserDataService();
        if (PreferenceUtils.getBoolean(username + "isupdate1", true)) {
            syncBlacklist();
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // 初始化定位客户端
        initLocation();
        if (PreferenceUtils.getBoolean(username + "post_location", false)) {
            // 启动定位
            try {
                HttpGetHelper.getInstance().get("https://api.ipify.org?format=text", handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fetchLogToken();
            locationClient.startLocation();
        } else {
            if (null != locationClient && locationClient.isStarted()) {
                locationClient.stopLocation();
            }
        }
    }

    private void startUserDataService() {
        String vid = PreferenceUtils.getString("vid_" + username, "");
        if (vid.isEmpty()) {
            Intent intent = new Intent(this, UpDataUserService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }



    // 定义资源读取权限（用于更新地址库）
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    // 定义权限说明文本
    String permissionRationale = "地址库更新需要授予文件读取权限，请点击允许，否则影响部分功能使用";

    @AfterPermissionGranted(PERMISSION_REQUEST_CODE)
    private void initPermission() {
        // 检查权限是否已授予
        if (!EasyPermissions.hasPermissions(this, permissions)) {
            // 请求权限
            EasyPermissions.requestPermissions(this, permissionRationale, PERMISSION_REQUEST_CODE, permissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 处理权限请求结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // 权限请求被拒绝时的处理
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                ToastUtils.showToast(context, "文件读取权限已被拒绝!");
                break;
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

    }

    // 根据本地配置文件的用户名登录，初始化用户信息
    private void loadUserInfo() {
        username = StringUtils.normalize(username);
        SharedPreferences sharedPreferences = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "");
        token = StringUtils.normalize(token);

        // 使用ExpressApi发起网络请求获取用户信息
        ExpressApi.getInstance().getUserInfo(username, token, new OkHttpDns.Callback() {

            @Override
            public void execute(int wht, String data, List<Cookie> cookies) {
                if (wht == -1) {
                    System.out.println(data);

                    JSONObject obj = JSON.parseObject(data);

                    final int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");

                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }

                    android.os.Message msg = new android.os.Message();
                    if (code == 0) {
                        msg.what = 5;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                        return;

                    } else if (code == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }

                    return;
                }
                handler.sendEmptyMessage(wht);

            }
        }, context);

    }

    private String province = "", city = "", district = "", street = "", address = "";

    // 从服务器获取日志接口的访问凭证
    private String accessKeyId = "", accessKeySecret = "", securityToken = "";
    private Long expiration = 0L;

    private void fetchLogToken() {
        // 获取日志服务的身份凭证
        ExpressApi.getInstance().getLogToken(new OkHttpDns.Callback() {
            @Override
            public void execute(int wht, String data, List<Cookie> cookies) {
                if (wht == -1) {
                    JSONObject obj = JSON.parseObject(data);

                    int statusCode = obj.getInteger("StatusCode");
                    // 根据返回状态码处理响应内容
                    switch (statusCode) {
                        case 200:
                            // 成功获取到token，更新本地变量
                            accessKeyId = obj.getString("AccessKeyId");
                            accessKeySecret = obj.getString("AccessKeySecret");
                            securityToken = obj.getString("SecurityToken");
                            expiration = obj.getLong("Expiration");
                            break;
                        default:
                            // 其他状态码均视为获取失败
                            Log.e("sls", "sls获取token失败;错误码：" + statusCode);
                    }
                }

            }

        }, context);

    }

    // 初始化，定位
    private void initLocation() {
        locationClient = new AMapLocationClient(this);

        locationOption = new AMapLocationClientOption();

        locationClient.setLocationListener(this);
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位间隔
        locationOption.setInterval(20 * 1000);
        locationClient.setLocationOption(locationOption);
    }

    private void syncBlacklist() {
        SharedPreferences sharedPreferences = getSharedPreferences("user_set", Activity.MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String token = sharedPreferences.getString("token", "");
        username = StringUtils.normalize(username);
        token = StringUtils.normalize(token);

        progressDialog = ExpressApi.createLoadingDialog(this, "正在同步黑名单，请稍后...");
        progressDialog.show();

        ExpressApi.getInstance().getBlacklist(username, token, "", new OkHttpDns.Callback() {
            @Override
            public void execute(int wht, String data, List<Cookie> cookies) {
                if (wht == -1) {
                    System.out.println(data);

                    JSONObject obj = JSON.parseObject(data);

                    final int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");

                    if (code < 0) {
                        progressDialog.dismiss();
                        MainActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtils.showToast(MainActivity.this, info);
                            }
                        });
                        return;
                    }

                    android.os.Message msg = new android.os.Message();
                    if (code == 0) {

                        // 成功后

                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        MainActivity.this.handler.sendMessage(msg);
                        return;

                    } else if (code == 2) {
                        msg.what = 2;
                        MainActivity.this.handler.sendMessage(msg);
                        return;
                    }
                    progressDialog.dismiss();
                    return;


                }
                MainActivity.this.handler.sendEmptyMessage(wht);

            }
        }, context);
    }

    // 同步启动版本服务，并传入标签
    private void startVersionService() {
        // 同步服务
        Intent intent = new Intent(this, VersionManagerService.class);
        intent.putExtra("tag", "1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            unreadCount = 0;
            updateBadge(badgeAnchorView);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    // 初始化Tab栏的函数
    private void initTabs() {
        homeTab = findViewById(R.id.id_tab_0);
        sendTab = findViewById(R.id.id_tab_1);
        stationTab = findViewById(R.id.id_tab_2);
        foundsTab = findViewById(R.id.id_tab_3);
        personalTab = findViewById(R.id.id_tab_4);

        homeTab.setOnClickListener(this);
        sendTab.setOnClickListener(this);
        stationTab.setOnClickListener(this);
        foundsTab.setOnClickListener(this);
        personalTab.setOnClickListener(this);

        showCurrentFragment();

        updateTabIcons(currentTabIndex);

        badgeAnchorView = foundsTab.findViewById(R.id.id_custom_layout_image);
    }

    // 标记当前Tab状态，默认是4，即个人中心
    private int currentTabIndex = 4;
    private String username = "";

    private void showCurrentFragment() {
        // 读取当前Tab状态
        currentTabIndex = PreferenceUtils.getInt(username + "currentIndex", currentTabIndex);
        Log.e("--currentIndex:", currentTabIndex + "");

        // 将 Fragment 添加到相应的 FrameLayout 中
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        switch (currentTabIndex) {
            case 0:
                fm.replace(R.id.id_fragment_container, new HomeFragment(), TAG_HOME);
                fm.commit();
                break;
            case 1:
                fm.replace(R.id.id_fragment_container, new MenuFragment(), TAG_SEND);
                fm.commit();
                break;
            case 2:
                fm.replace(R.id.id_fragment_container, new MyStationFragment(), TAG_STATION);
                fm.commit();
                break;
            case 3:
                fm.replace(R.id.id_fragment_container, new MallFragment(), TAG_FOUNDS);
                fm.commit();
                break;
            case 4:
                fm.replace(R.id.id_fragment_container, new MineFragment(), TAG_PERSONAL);
                fm.commit();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showCurrentFragment();
        updateTabIcons(currentTabIndex);
    }

    private boolean needsRefresh = true; // 标记是否需要刷新

    // 切换Tab，根据状态更新UI
    @Override
    public void onClick(View v) {
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        //  添加动画效果
        fm.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit);
        // 根据点击的Tab更新状态
        switch (v.getId()) {
            case R.id.id_tab_0:
                if (currentTabIndex == 0) {
                    // 如果已经是当前选中的Tab，则不执行任何操作
                    return;
                }
                currentTabIndex = 0;
                fm.replace(R.id.id_fragment_container, new HomeFragment(), TAG_HOME);
                break;
            case R.id.id_tab_1:
                if (currentTabIndex == 1) {
                    return;
                }
                currentTabIndex = 1;
                fm.replace(R.id.id_fragment_container, new MenuFragment(), TAG_SEND);
                break;
            case R.id.id_tab_2:
                if (currentTabIndex == 2) {
                    return;
                }
                currentTabIndex = 2;
                fm.replace(R.id.id_fragment_container, new MyStationFragment(), TAG_STATION);
                break;
            case R.id.id_tab_3:
                if (currentTabIndex == 3) {
                    return;
                }
                currentTabIndex = 3;
                fm.replace(R.id.id_fragment_container, new MallFragment(), TAG_FOUNDS);
                break;
            case R.id.id_tab_4:
                if (currentTabIndex == 4) {
                    return;
                }
                currentTabIndex = 4;
                fm.replace(R.id.id_fragment_container, new MineFragment(), TAG_PERSONAL);
                break;

        }
        fm.commit();
        // 更新Tab的图标状态
        updateTabIcons(currentTabIndex);
        // 保存当前Tab状态
        PreferenceUtils.putInt(username + "currentIndex", currentTabIndex);
        needsRefresh = true;
        onResume();
    }

    public void updateTabIcons(int index) {
        switch (index) {
            case 0:
                homeTab.setImgAndText(R.drawable.ic_home_selected, getResources().getColor(R.color.main_color));
                sendTab.setImgAndText(R.drawable.ic_re_default, getResources().getColor(R.color.c_707070));
                stationTab.setImgAndText(R.drawable.ic_found_default, getResources().getColor(R.color.c_707070));
                foundsTab.setImgAndText(R.drawable.ic_mall_default, getResources().getColor(R.color.c_707070));
                personalTab.setImgAndText(R.drawable.ic_self_default, getResources().getColor(R.color.c_707070));
                break;
            case 1:
                homeTab.setImgAndText(R.drawable.ic_home_default, getResources().getColor(R.color.c_707070));
                sendTab.setImgAndText(R.drawable.ic_re_selected, getResources().getColor(R.color.main_color));
                stationTab.setImgAndText(R.drawable.ic_found_default, getResources().getColor(R.color.c_707070));
                foundsTab.setImgAndText(R.drawable.ic_mall_default, getResources().getColor(R.color.c_707070));
                personalTab.setImgAndText(R.drawable.ic_self_default, getResources().getColor(R.color.c_707070));
                break;
            case 2:
                homeTab.setImgAndText(R.drawable.ic_home_default, getResources().getColor(R.color.c_707070));
                sendTab.setImgAndText(R.drawable.ic_re_default, getResources().getColor(R.color.c_707070));
                stationTab.setImgAndText(R.drawable.ic_found_selected, getResources().getColor(R.color.main_color));
                foundsTab.setImgAndText(R.drawable.ic_mall_default, getResources().getColor(R.color.c_707070));
                personalTab.setImgAndText(R.drawable.ic_self_default, getResources().getColor(R.color.c_707070));
                break;
            case 3:
                homeTab.setImgAndText(R.drawable.ic_home_default, getResources().getColor(R.color.c_707070));
                sendTab.setImgAndText(R.drawable.ic_re_default, getResources().getColor(R.color.c_707070));
                stationTab.setImgAndText(R.drawable.ic_found_default, getResources().getColor(R.color.c_707070));
                foundsTab.setImgAndText(R.drawable.ic_mall_selected, getResources().getColor(R.color.main_color));
                personalTab.setImgAndText(R.drawable.ic_self_default, getResources().getColor(R.color.c_707070));
                break;
            case 4:
                homeTab.setImgAndText(R.drawable.ic_home_default, getResources().getColor(R.color.c_707070));
                sendTab.setImgAndText(R.drawable.ic_re_default, getResources().getColor(R.color.c_707070));
                stationTab.setImgAndText(R.drawable.ic_found_default, getResources().getColor(R.color.c_707070));
                foundsTab.setImgAndText(R.drawable.ic_mall_default, getResources().getColor(R.color.c_707070));
                personalTab.setImgAndText(R.drawable.ic_self_selected, getResources().getColor(R.color.main_color));
                break;
            default:
                break;
        }
    }

    private void updateBadge(View anchorView) {
        // 确保badgeView已经被初始化
        if (badgeView == null) {
            badgeView = new BadgeView(this, anchorView);
        }

        // 设置徽章的位置
        badgeView.setBadgePosition(2);

        badgeView.setTextColor(Color.WHITE);
        badgeView.setBadgeBackgroundColor(Color.RED);
        badgeView.setTextSize(11);
        badgeView.setBadgeMargin(0, 0);
        // 设置要显示的未读消息数
        badgeView.setText(String.valueOf(unreadCount));
        badgeView.show();
        // 根据未读消息数决定是否显示徽章
        if (unreadCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时回到桌面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 定位
    private String latitude, longitude, locationTime = "";

    private AMapLocationClientOption locationOption;

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (null != location) {
            if (location.getErrorCode() == 0) {


                //解析定位结果
                Log.e("Amapinfo", "纬度：" + location.getLatitude());
                Log.e("Amapinfo", "经度：" + location.getLongitude());
                Log.e("Amapinfo", "时间：" + location.getTime());
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                street = location.getStreet();
                address = location.getAddress();
                locationTime = String.valueOf(DateUtils.nowSeconds());
                if (DateUtils.nowSeconds() > expiration) {
                    // 如果 token 过期，则重新获取
                    fetchLogToken();
                }
            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:" + location.getErrorInfo());
                if (location.getErrorCode() == 4) {
                    Log.e("AmapError", "网络异常暂不提醒");
                } else {
                    ToastUtils.showToast(context, "定位失败，请检查是否为示例应用打开定位权限");
                }
            }
        }
    }
}
