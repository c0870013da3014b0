/*
 * Shows a courier's store dashboard: it fetches the store profile through ExpressApi, fills the
 * header card, tags, statistics, a strip of brand logos and a menu grid, and lets the user toggle
 * duty status, open sub-screens or share a WeChat mini-program card. The network callbacks pass
 * parsed results to the handler, which caches profile fields such as hours, address, verification
 * status and ids, then redraws the screen. Those cached fields are read later by the grid adapter,
 * the menu clicks and the share path, so they reflect the latest successful load. Loads and status
 * edits each show loadingDialog, which is dismissed once a reply is handled.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.widget.CircleImageView;
import com.zalvenor.www.widget.FlowLayout;
import com.zalvenor.www.widget.MyGridLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Cookie;

/**
 * The activity is both the click listener for header views and the grid's item listener, so taps
 * reach either onClick or onItemClick below.
 */
public class MyStoreActivity extends Activity implements View.OnClickListener, MyGridLayout.OnItemClickListener
{
    private Button button;
    private Context context;
    private IWXAPI wxApi;
    private View itemView;
    /**
     * This is the library's shared singleton, used for the head image and the logo strip;
     * onDestroy clears its memory cache.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private static int defaultDelayMs = 1000;
    private static int longDelayMs = 2000;
    private static final int batchSize = 200;

    private MyGridLayout gridLayout;
    private String[] menuTitles = null;
    /**
     * Static, so another screen can set it before this one resumes; onResume then reloads the
     * profile once and clears it.
     */
    public static boolean needRefresh;
    private TypedArray menuIcons = null;
    private TextView statusText;
    private TextView visitText;
    private TextView storeText;
    private LinearLayout shareLayout;
    private TextView todayPrintText;
    private TextView monthPrintText;
    private FlowLayout tagLayout;
    private CircleImageView headImage;
    private TextView addressText;
    private TextView phoneText;
    private TextView nameText;
    private TextView itemText;
    private ImageView itemIcon;
    private TextView workStatusText;
    /**
     * Mirrors the server's rest flag, where true means on duty; the handler sets it on each load
     * and a tap on the status label flips it.
     */
    private boolean onDuty = true;
    private MyGridLayout.GridAdatper gridAdapter;
    private RecyclerView shipperList;
    private ImageAdapter  imageAdapter;
    private LinearLayoutManager  layoutManager;
    /**
     * Tag texts for the flow layout, rebuilt from scratch on each successful load.
     */
    private ArrayList<String> tags = new ArrayList<String>();

    private String statusInfo;
    private String startTime;
    private String endTime;
    private String siteAddr;
    private String visitTime;
    private Dialog loadingDialog = null;
    private String[] shipperImages = null;
    private JSONArray workDays;
    /**
     * Both stay empty until a load succeeds; judanUrl is passed to the merchant screens and
     * zalvenorId goes into the shared mini-program path.
     */
    private String judanUrl = "";
    private String zalvenorId = "";
    private String wxAccount;
    private String rejectReason;
    /**
     * Snapshot of the share card taken after each load; the share click replaces it with a scaled
     * copy.
     */
    private Bitmap shareBitmap = null;
    /**
     * Built by plain concatenation of province, city and area, so any missing part appears as the
     * text "null" inside the result.
     */
    private String fullRegion = "";
    private String mobile = "";
    private String shipperBrand = "";
    private String stationName = "";

    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity (the
     * main thread); handleMessage therefore runs where views may be touched.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // The dialog is closed before the switch, so every message, including transport codes
            // forwarded from the callbacks, ends the loading state.
            loadingDialog.dismiss();
            switch(msg.what)
            {
                case 0://成功
                    // "res" holds the info field from loadStoreInfo's reply, which is itself a
                    // JSON object and is parsed again here.
                    JSONObject data = JSON.parseObject(msg.getData().getString("res"));
                    String iconUrl = data.getString("img");
                    iconUrl = data.getString("icon");
                    String statusRatio = data.getString("accept_ratio");
                    String storeNum = data.getString("accept_order");
                    String printToday = data.getString("today_order");
                    String printMouth = data.getString("month_order");
                    workDays = data.getJSONArray("work_days");
                    startTime = data.getString("start_time");
                    endTime = data.getString("end_time");
                    siteAddr = data.getString("site_addr");
                    visitTime = data.getString("visittime");
                    wxAccount = data.getString("kdigewx");
                    rejectReason = data.getString("reason");
                    realStatus = data.getString("isreal");
                    judanUrl = data.getString("judanurl");
                    zalvenorId = data.getString("zalvenor_id");
                    shipperBrand = data.getString("shipper_brand");
                    stationName = data.getString("station_name");
                    fullRegion = data.getString("province")+data.getString("city")+data.getString("area");

                    ImageLoaderUtil.displayImage(imageLoader,iconUrl,headImage);
                    addressText.setText(siteAddr);
                    // Both the list and the child views are cleared so a reload does not append a
                    // second copy of every tag.
                    tags.clear();
                    tagLayout.removeAllViews();
                    // Only "2" yields the verified tag; "0", "1", "3" or any other value yields
                    // the unverified one.
                    if(realStatus.equals("2")){
                        tags.add("已实名认证");
                    }else{
                        tags.add("未实名认证") ;
                    }

                    // The visit time becomes a second tag only when it is non-empty, so there are
                    // one or two tags.
                    if(!TextUtils.isEmpty(data.getString("visittime")))
                    {tags.add(data.getString("visittime"));}
                    // mobile is overwritten only when the reply has a value, so an empty reply
                    // keeps the number from an earlier load, which onItemClick still passes on.
                    if(!TextUtils.isEmpty(data.getString("mobile"))){
                        mobile = data.getString("mobile");
                        phoneText.setText(mobile);
                    }
                    if(!TextUtils.isEmpty(data.getString("realname")))
                    {nameText.setText(data.getString("realname"));}
                    // A new Random per redraw gives the tags fresh colours on each load.
                    Random random = new Random();
                    for(int i = 0;i<tags.size();i++){
                        final TextView textView = new TextView(context);
                        textView.setText(tags.get(i));
                        textView.setTextColor(0xffffffff);
                        textView.setPadding(5,5,5,5);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextSize(14);
                        GradientDrawable normalGradientDrawable = new GradientDrawable();
                        // The corner radius rounds the rectangle.
                        normalGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        normalGradientDrawable.setCornerRadius(10);
                        // Each channel is 50 plus nextInt(150), so it falls between 50 and 199;
                        // draws of 0, 75 and 149 give (50, 125, 199), avoiding near-black and
                        // near-white behind the white text.
                        normalGradientDrawable.setColor(Color.argb(255,50+random.nextInt(150),50+random.nextInt(150),50+random.nextInt(150)));
                        GradientDrawable pressedGradientDrawable = new GradientDrawable();
                        pressedGradientDrawable.setShape(GradientDrawable.RECTANGLE);
                        pressedGradientDrawable.setCornerRadius(10);
                        pressedGradientDrawable.setColor(Color.GRAY);
                        StateListDrawable drawable = new StateListDrawable();
                        // The pressed entry must be added before the empty state set, because
                        // StateListDrawable takes the first matching entry and an empty set
                        // matches every state; reversed, the grey pressed look would never show.
                        drawable.addState(new int[]{android.R.attr.state_pressed},pressedGradientDrawable);
                        drawable.addState(new int[0],normalGradientDrawable);
                        textView.setBackground(drawable);
                        tagLayout.addView(textView);
                    }

                    // "shipper" is parsed from a string field; each element's img URL fills
                    // shipperImages, and a fresh adapter replaces the previous strip.
                    JSONArray shipperJson = JSON.parseArray(data.getString("shipper"));
                    shipperImages = new String[shipperJson.size()];
                    for(int i = 0;i<shipperJson.size();i++){
                        shipperImages[i] = shipperJson.getJSONObject(i).getString("img");
                    }
                    imageAdapter = new ImageAdapter(shipperImages);
                    shipperList.setAdapter(imageAdapter);
                    visitText.setText("本月收件率\n"+statusRatio);
                    storeText.setText("本月接单数\n"+storeNum);
                    todayPrintText.setText("今日打单\n"+printToday);
                    monthPrintText.setText("本月打单\n"+printMouth);
                    // A rest value of 1 means resting: grey styles, resting labels and onDuty
                    // false. Any other value shows the on-duty styling.
                    if(data.getInteger("rest")==1){
                        workStatusText.setText("休息中");
                        workStatusText.setBackgroundResource(R.drawable.shape_hui);
                        statusText.setBackgroundResource(R.drawable.shape_radius_oval);

                        statusText.setText("休息中");
                        onDuty = false;
                    }else{
                        workStatusText.setText("上班中");
                        workStatusText.setBackgroundResource(R.drawable.shape_white);
                        statusText.setBackgroundResource(R.drawable.shape_radius_oval_bule);
                        statusText.setText("上班中");
                        onDuty = true;
                    }
                    // Clearing the grid and setting the adapter again rebuilds every cell, so cell
                    // 3 relabels from the realStatus just read; otherwise it would keep the text
                    // built in initViews, when realStatus was still "0".
                    gridLayout.removeAllViews();
                    gridLayout=(MyGridLayout) findViewById(R.id.mg_store);
                    gridLayout.setGridAdapter(gridAdapter);
                    gridLayout.setOnItemClickListener(MyStoreActivity.this);
                    // Render the share card into a bitmap used as the share thumbnail
                    shareLayout.setDrawingCacheEnabled(true);
                    // Measuring with UNSPECIFIED lets the card take its natural size regardless of
                    // on-screen constraints, and layout applies that size so the drawing cache has
                    // content to capture.
                    shareLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
                    shareLayout.layout(0,0,shareLayout.getMeasuredWidth(),shareLayout.getMeasuredHeight());
                    // The bitmap is taken before the cache is disabled, because disabling it frees
                    // the cached image.
                    shareBitmap = Bitmap.createBitmap(shareLayout.getDrawingCache());
                    shareLayout.setDrawingCacheEnabled(false);
                    break;
                case 1:
                    ToastUtils.showToast(context, "头像上传成功");

                    break;
                case 2:

                    break;
                // Reached when the server's code is 1: the user is told to bind a waybill first
                // and sent to FaceSetAct, and finish keeps this screen from reappearing on back.
                case 3:
                    ToastUtils.showToast(context,"绑定单子面单后方可使用！");
                    ToastUtils.openActivity(context,FaceSetAct.class);
                    finish();
                    break;
            }
        }
    };
    private String username = "";
    private String token = "";
    /**
     * Stays "0" until the first load; values "0" to "3" drive both the label of grid cell 3 and
     * what tapping it does.
     */
    private String realStatus = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // context and the menu arrays must be set before initViews sets the grid adapter, whose
        // getView and getCount read them.
        setContentView(R.layout.my_store_layout);
        context = this;
        menuTitles = getResources().getStringArray(R.array.my_store_text);
        menuIcons = getResources().obtainTypedArray(R.array.my_store_icon);
        // The raw username is read here; loadStoreInfo immediately replaces this field with the
        // encoded form.
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        initViews();
        loadStoreInfo();
        // The WeChat API is only used by the share button, so registering it after the load has
        // started does not delay the first request.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onCreate already loads once, so a resume reloads only when another screen has set the
        // flag.
        if(needRefresh){
            loadStoreInfo();
            needRefresh = false;
        }
    }

    private void loadStoreInfo()
    {
        // Each call creates a new dialog and stores it in the shared field that the handler and
        // runnables dismiss.
        loadingDialog = ExpressApi.createLoadingDialog(MyStoreActivity.this, "正在请求数据，请稍后...");
        loadingDialog.show();
        // The field now holds the encoded username, which onItemClick later places in both the map
        // URL and its signature.
        username = StringUtils.encode(PreferenceUtils.getString2("username", ""));
        ExpressApi.getInstance().getShopInfo(username, token, "1", new Callback()
        {
            @Override
            public void execute(int code, String res, List<Cookie> cookies)
            {
                // A code of -1 means a body arrived; it is an envelope whose "code" field is
                // parsed to an int and whose "info" field carries either a message or the profile
                // JSON.
                if(code == -1){
                    System.out.println(res);
                    JSONObject container = JSON.parseObject(res);
                    final int recode = Integer.parseInt(container.getString("code"));
                    final String info = container.getString("info");
                    // A negative server code shows info as a toast through a posted runnable,
                    // which runs on the handler's thread and closes the dialog itself.
                    if(recode < 0)//异常
                    {
                        handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadingDialog.dismiss();
                                    System.out.println(info);
                                    ToastUtils.showToast(context,info);
                                }
                            });
                    }
                    else
                    {
                        // Server codes map to messages: 0 sends what 0 with info, 1 sends what 3
                        // (redirect), 2 sends what 2; codes above 2 post nothing.
                        Message message = new Message();
                        if(recode==0)
                        {
                            message.what = 0;
                            Bundle data = new Bundle();
                            data.putString("res", info);
                            message.setData(data);
                            handler.sendMessage(message);
                        }
                        else if(recode==1)
                        {
                            message.what = 3;
                            handler.sendMessage(message);
                        }
                        else if(recode==2)
                        {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
                else
                {
                    // Any other transport code becomes the message's what, so the handler closes
                    // the dialog and runs whichever case matches that number.
                    handler.sendEmptyMessage(code);
                }
            }
        },this);
    }

    private void initViews()
    {
        PreferenceUtils.getInstance(context);
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView)findViewById(R.id.headtext)).setText("我的网点");

        workStatusText = (TextView) findViewById(R.id.tv_work_statu);
        statusText = (TextView) findViewById(R.id.tv_work_status);
        statusText.setOnClickListener(this);
        visitText = (TextView) findViewById(R.id.tv_visit);
        storeText = (TextView) findViewById(R.id.tv_store);

        findViewById(R.id.tv_share).setOnClickListener(this);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        todayPrintText = (TextView) findViewById(R.id.tv_print_today);
        monthPrintText = (TextView) findViewById(R.id.tv_print_mouth);
        gridLayout=(MyGridLayout) findViewById(R.id.mg_store);
        // Each getView call inflates a new cell and overwrites the shared itemView, itemIcon and
        // itemText fields; only the returned view is kept by the grid.
        gridAdapter = new MyGridLayout.GridAdatper()
        {
            @Override
            public View getView(int position)
            {
                itemView = LayoutInflater.from(context).inflate(R.layout.mystore_item, null);
                itemIcon =  (ImageView) itemView.findViewById(R.id.iv_grid_item_icon);
                itemText = (TextView) itemView.findViewById(R.id.tv_grid_item_text);
                itemIcon.setImageResource(menuIcons.getResourceId(position,0));
                // Cell 3 shows the verification state; "3" appends the server's rejection reason
                // in parentheses on a new line, and values other than "0" to "3" leave the
                // layout's own text.
                if(position==3){
                    if(realStatus.equals("0")){
                        itemText.setText("快递员认证");
                    }else if(realStatus.equals("1")){
                        itemText.setText("认证审核中");
                    }else if(realStatus.equals("2")){
                        itemText.setText("认证已通过");
                    }else if(realStatus.equals("3")){
                        itemText.setText("认证未通过\n("+rejectReason+")");
                    }
                }else{
                    // The grid's cell count is menuTitles.length; icons come from the parallel
                    // typed array at the same position, with 0 as the fallback resource id.
                    itemText.setText(menuTitles[position]);
                }
                return itemView;
            }

            @Override
            public int getCount()
            {
                return menuTitles.length;
            }
        };
        gridLayout.setGridAdapter(gridAdapter);
        tagLayout = (FlowLayout) findViewById(R.id.flow_layout) ;
        headImage = (CircleImageView) findViewById(R.id.iv_head);
        headImage.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.tv_card_addr);
        statusText = (TextView) findViewById(R.id.tv_work_status);
        phoneText = (TextView) findViewById(R.id.tv_card_phone);
        nameText = (TextView) findViewById(R.id.tv_card_name);
        shipperList = (RecyclerView) findViewById(R.id.recy_view);
        // Horizontal layout turns the RecyclerView into a single row of brand logos filled by
        // ImageAdapter after each load.
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shipperList.setLayoutManager(layoutManager);
        shipperList.setHasFixedSize(true);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.headimg:
                finish();
                break;
            case R.id.iv_head://预览名片
                ToastUtils.openActivity(context, StorePreviewActivity.class);
                break;
            // The labels and onDuty change at once, without waiting for the reply; the value sent
            // matches the server's flag, "1" for resting and "0" for on duty.
            case R.id.tv_work_status://上班休息
                if(onDuty)
                {
                    statusText.setBackgroundResource(R.drawable.shape_radius_oval);
                    setWorkStatus("1");
                    statusText.setText("休息中");
                    onDuty = false;
                    workStatusText.setText("休息中");
                    workStatusText.setBackgroundResource(R.drawable.shape_hui);
                }
                else
                {
                    statusText.setBackgroundResource(R.drawable.shape_radius_oval_bule);
                    setWorkStatus("0");
                    statusText.setText("上班中");
                    onDuty = true;
                    workStatusText.setText("上班中");
                    workStatusText.setBackgroundResource(R.drawable.shape_white);
                }
                break;
            case R.id.tv_share:
                // Sharing needs the WeChat client, so the check comes before the bitmap is scaled
                // or any request is built.
                if (!wxApi.isWXAppInstalled())
                {
                    ToastUtils.showToast(context, "您还未安装微信客户端");
                    return;
                }
                // The scaled bitmap replaces shareBitmap, so each later share scales the previous
                // result again.
                shareBitmap = BitmapUtils.scaleBitmap(shareBitmap,300,300f);
                shareMiniProgram("扫码寄件","寄件找我直接下单","http://www.express-site.example",shareBitmap);
                break;

        }
    }
    /**
     * Sends only the status argument; every other profile field goes as an empty string and both
     * coordinates as 0f.
     */
    private void setWorkStatus(String status)
    {
        loadingDialog = ExpressApi.createLoadingDialog(MyStoreActivity.this, "正在提交数据，请稍后...");
        loadingDialog.show();
        // These locals shadow the fields and are re-read from preferences, with the username
        // encoded the same way loadStoreInfo does it.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        ExpressApi.getInstance().editShopInfo(username, token,"","","","","",status,"","","","","","",0f,0f,"", new Callback()
        {
            @Override
            public void execute(int code, String res, List<Cookie> cookies)
            {
                if(code == -1)
                {
                    System.out.println(res);
                    JSONObject container = JSON.parseObject(res);
                    final int recode = Integer.parseInt(container.getString("code"));
                    final String info = container.getString("info");
                    if(recode < 0)//异常
                    {
                        handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    loadingDialog.dismiss();
                                    System.out.println(info);
                                    ToastUtils.showToast(context,info);
                                }
                            });
                    }
                    else
                    {
                        Message message = new Message();
                        // Code 0 closes the dialog straight from the callback; other non-negative
                        // codes send what 2, whose handler case only closes the dialog.
                        if(recode==0)
                        {
                            loadingDialog.dismiss();
                        }
                        else
                        {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                }
                else
                {
                    handler.sendEmptyMessage(code);
                }
            }
        },this);

    }
    /**
     * Positions follow the order of the menu arrays; position 3 is the verification cell whose
     * label depends on realStatus.
     */
    @Override
    public void onItemClick(View view, int position)
    {
        switch (position)
        {
            case 0://基础服务
                // Passes the profile fields cached by the last successful load, so a tap before
                // any load has succeeded sends null values.
                Intent intent = new Intent(this,BaseServiceActivity.class);
                intent.putExtra("start_time",startTime);
                intent.putExtra("end_time",endTime);
                intent.putExtra("site_addr",siteAddr);
                intent.putExtra("pca",fullRegion);
                intent.putExtra("mobile",mobile);
                intent.putExtra("work_days",workDays.toJSONString());
                intent.putExtra("visittime",visitTime);
                intent.putExtra("station_name",stationName);
                intent.putExtra("shipper_brand",shipperBrand);
                startActivity(intent);
                break;
            case 1://运费模板
                ToastUtils.openActivity(context,FreightMouldActivity.class);
                break;
            case 2://取件范围
                // The signature is an MD5 of the key, the encoded username, token and timestamp
                // concatenated; the same timestamp goes out as t so the receiver can recompute it.
                String timestamp = DateUtils.nowMillis().toString();
                String str = "YOUR_SIGN_KEY"+username+token+timestamp;
                str = HashHelper.md5(str);
                String mapInfo = ExpressApi.MAP_URL+"&user="+username+"&t="+timestamp+"&sign="+str+"&app_id=YOUR_APP_ID";
                Intent intent1 = new Intent(context,PrintExplainActivity.class);
                intent1.putExtra("title", "取件范围");
                intent1.putExtra("url", mapInfo);
                startActivity(intent1);
                break;
            case 3://快递员认证
                // "0" (never applied) or "3" (rejected) opens the real-name form, "1" shows a
                // pending-review popup with the WeChat account, and "2" or anything else only
                // shows a toast.
                if(realStatus.equals("0")||realStatus.equals("3")){
                    ToastUtils.openActivity(context,RealNameActivity.class);
                }else if(realStatus.equals("1")){
                    View view1 = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    // The popup is shown first and its texts are filled afterwards on the same
                    // inflated view; the cancel button is hidden so only the OK button remains.
                    PopupUtils.showPopup(this,view1);
                    ((TextView)view1.findViewById(R.id.tv_id_card)).setText("实名认证审核中\n"+wxAccount);
                    ((TextView)view1.findViewById(R.id.tv_win_title)).setText("实名认证状态");
                    ((Button)view1.findViewById(R.id.bt_cancel)).setVisibility(View.GONE);
                    Button okButton = (Button)view1.findViewById(R.id.bt_ok);
                    okButton.setText("确定");
                    // A final copy lets the anonymous OK listener reach the inflated view, which
                    // dismissPopup uses to close the popup.
                    final View finalView = view1;
                    okButton.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                PopupUtils.dismissPopup(finalView);
                            }
                        });
                }else{
                    ToastUtils.showToast(context,"暂时无法修改");
                }
                break;
            case 4://我的商户

                Intent intent3 = new Intent(context,MyMerchantActivity.class);
                // Positions 4 and 5 both pass the judanurl value cached from the last load.
                intent3.putExtra("judanurl", judanUrl);
                startActivity(intent3);
                break;

            case 5://大客户
                Intent intent2 = new Intent(context,BigCustomerAct.class);
                intent2.putExtra("judanurl", judanUrl);
                startActivity(intent2);
                break;
            case 6://优惠券
                startActivity(new Intent(context,CouponManageAct.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        // Because imageLoader is the shared singleton, clearing its memory cache here also drops
        // images cached for other screens.
        imageLoader.clearMemoryCache();
        super.onDestroy();
        // Releases the UMShareAPI instance tied to this activity once it is destroyed.
        UMShareAPI.get(MyStoreActivity.this).release();

    }
    /**
     * One row per URL in urls; the handler builds a new adapter after each load instead of
     * changing this array.
     */
    public class ImageAdapter extends RecyclerView.Adapter
    {
        public String[] urls ;

        public ImageAdapter(String[] urls){
            this.urls = urls;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return  createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position)
        {
            // The adapter has a raw type, so the cast is needed; holders reaching this method come
            // only from createHolder, which always builds an ImageViewHolder.
            bindHolder((ImageViewHolder) vHolder, position);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType)
        {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reycle_item,parent,false);
            ImageViewHolder vh = new ImageViewHolder(v);
            return vh;
        }

        public void bindHolder(ImageViewHolder vh, int i)
        {
            // The URL at the bound position is loaded into the holder's circular image through the
            // shared loader.
            String imageUrl = urls[i];
            ImageLoaderUtil.displayImage(imageLoader,imageUrl,vh.image);

        }

        @Override
        public int getItemCount()
        {
            return urls.length;
        }

    }
    /**
     * Static holder that looks up the circular image view once per inflated row so binding does
     * not search the view tree again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView image;
        public ImageViewHolder(View v)
        {
            super(v);
            image = (CircleImageView) v.findViewById(R.id.iv_image);
        }
    }
    /**
     * Reports the share outcome as a long toast; the error case appends the throwable's message.
     */
    private UMShareListener shareListener = new UMShareListener()
    {
        @Override
        public void onStart(SHARE_MEDIA media)
        {
        }

        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            Toast.makeText(context, "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows it started can complete after returning to
        // this screen.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a WeChat mini-program message pointing to the store page for zalvenorId, with url as
     * the fallback web page for older clients.
     */
    private void shareMiniProgram(String title, String description, String url, Bitmap bitmapBMP)
    {
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = url; // 兼容低版本的网页链接
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID";     // 小程序原始id
        // zalvenorId from the last store load identifies this store on the mini program page.
        miniProgramObj.path = "pages/index/sendCourier/sendCourier"+"?type=1&id="+zalvenorId;            //小程序页面路径
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);

        // Title and description are set only when non-empty, so empty arguments leave the message
        // defaults in place.
        if (!TextUtils.isEmpty(title))
        {
            msg.title = title;           // 小程序消息title
        }
        if (!TextUtils.isEmpty(description))
        {
            msg.description = description;     // 小程序消息desc
        }
        // When no bitmap is passed, the launcher drawable is decoded and used as the thumbnail
        // instead.
        if (bitmapBMP != null)
        {
            msg.setThumbImage(bitmapBMP);
        }
        else
        {
            msg.setThumbImage(BitmapFactory.decodeResource(
                context.getResources(),R.drawable.ic_launcher_xx));
        }
        // The request carries the transaction tag "miniProgram", with req.scene set to 0, and
        // sendReq hands it to the installed WeChat client.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "miniProgram";
        req.message = msg;
        req.scene =  0;
        wxApi.sendReq(req);
    }


}
