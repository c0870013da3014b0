/*
 * Shows a station's home screen: a header with the station name and a grid of menu entries,
 * refreshed from the server each time the screen resumes. onCreate reads the saved username and
 * token and the menu text and icon arrays, then initViews seeds the station fields from the
 * launching intent and builds the grid. onResume calls loadStationInfo, whose network callback
 * turns the reply's code into a Handler message. The handler dismisses the loading dialog and, by
 * message type, shows a toast, a real-name prompt, or routes by station state. The station fields
 * are state shared between the intent, the server reply and the intents this screen launches.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpRequest;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.MyGridLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class MyStationActivity extends BaseAct implements View.OnClickListener, MyGridLayout.OnItemClickListener{

    /**
     * Set to this activity in onCreate, and used by the handler, the grid adapter and the request
     * callback.
     */
    private Context context;
    /**
     * A new dialog is created on every loadStationInfo call, and is closed by the handler or by
     * the error runnable.
     */
    private Dialog loadingDialog;
    /**
     * These station fields start empty, are overwritten from intent extras in initViews, and are
     * overwritten again from the server reply in handler case 3.
     */
    private String stationName = "";
    private String manName = "";
    private String userName = "";
    private TextView stationNameView;
    private String phone = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String detail = "";
    private String startTime = "";
    private String endTime = "";
    private String doorHeadPic;

    /**
     * menuTexts and menuIcons are parallel arrays indexed by grid position, so the icon array
     * needs at least as many entries as the text array; getResourceId falls back to 0 for a
     * missing one.
     */
    private String[] menuTexts;
    private TypedArray menuIcons;
    private MyGridLayout gridLayout;
    private MyGridLayout.GridAdatper gridAdapter;


    /**
     * Created as a field during construction, so it is bound to the main thread's Looper, and the
     * UI work below runs there even when messages come from the network callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs before the switch, so every message closes the loading dialog, including codes
            // with no case such as 2.
            if (loadingDialog!=null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    String result = msg.getData().getString("res");
                    ToastUtils.showToast(context,result);
                    break;
                case 3:
                    String res = msg.getData().getString("res");

                    // res holds the reply's "info" field, which is itself JSON text and so is
                    // parsed a second time here.
                    JSONObject jsonObject = JSON.parseObject(res);
                    String state = jsonObject.getString("state");
                    stationName = jsonObject.getString("name");
                    manName = jsonObject.getString("man");
                    userName = jsonObject.getString("user");
                    phone = jsonObject.getString("phone");
                    province = jsonObject.getString("province");
                    city = jsonObject.getString("city");
                    district = jsonObject.getString("district");
                    detail = jsonObject.getString("detail");
                    startTime = jsonObject.getString("start_time");
                    endTime = jsonObject.getString("end_time");
                    jsonObject.getString("doorheadpic");
                    // The state decides the route: "0" hands every station field plus the town
                    // list to StationAuthActivity and closes this screen, "3" and "4" show a toast
                    // and close, and any other value keeps the screen and shows the name.
                    if (state.equals("0")) {
                        String town = jsonObject.getString("town");
                        JSONArray townlist = jsonObject.getJSONArray("townlist");
                        ArrayList<String> listData = new ArrayList<String>();

                        // The JSONArray is copied into an ArrayList of strings because
                        // putStringArrayListExtra accepts only an ArrayList.
                        for (int i = 0; i < townlist.size(); i++) {
                            String data = townlist.getString(i);
                            listData.add(data);
                        }
                        Intent intent = new Intent(context, StationAuthActivity.class);
                        intent.putExtra("town", town);
                        intent.putStringArrayListExtra("townlist", listData);
                        intent.putExtra("name", stationName);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        intent.putExtra("district", district);
                        intent.putExtra("detail", detail);
                        intent.putExtra("start_time", startTime);
                        intent.putExtra("end_time", endTime);
                        intent.putExtra("man", manName);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                        // Finishing here means pressing back from the auth screen does not return
                        // to this one.
                        finish();
                    } else if(state.equals("3")){
                        ToastUtils.showToast(context, "资料审核中，请稍后查看！");
                        finish();
                    } else if(state.equals("4")){
                        ToastUtils.showToast(context, "资料审核未通过！");
                        finish();
                    } else {
                        stationNameView.setText("驿站名称 " + stationName);
                    }
                    break;
                case 1:
                    // Message 1 comes from a reply code of 1 and asks the user to complete
                    // real-name verification before using the station.
                    View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                    PopupUtils.showPopup(MyStationActivity.this, view);
                    // 设置标题、内容和按钮的监听器
                    TextView title = (TextView) view.findViewById(R.id.tv_win_title);
                    TextView tvid_card = (TextView) view.findViewById(R.id.tv_id_card);
                    title.setText("温馨提示");
                    tvid_card.setText("开通驿站需要实名认证，\n立即实名！");
                    view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both buttons close the popup and finish the activity, so this screen
                            // never stays open after the prompt; OK first opens RealNameActivity.
                            PopupUtils.dismissPopup(view);
                            finish();
                        }
                    });
                    Button bt_ok = (Button) view.findViewById(R.id.bt_ok);
                    bt_ok.setText("确定");
                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.startActivity(context,RealNameActivity.class);
                            PopupUtils.dismissPopup(view);
                            finish();
                        }
                    });

                    break;
            }
        }
    };
    /**
     * Read from preferences in onCreate and sent with every station request in loadStationInfo.
     */
    private String username = "";
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_station_activity);
        context = this;
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        token = PreferenceUtils.getString2("token", "");
        menuTexts = getResources().getStringArray(R.array.my_station_text);
        menuIcons = getResources().obtainTypedArray(R.array.my_station_icon);
        // The grid adapter built in initViews reads menuTexts and menuIcons, so both are loaded
        // before it.
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate on first display and again on every return to this screen, so
        // station data is refetched after the user comes back from any screen it opened.
        loadStationInfo();
    }

    private void initViews() {
        getIntent().getStringExtra("state");
        // Seeding from the intent lets the name show before the server replies; a missing extra
        // leaves the field null.
        stationName = getIntent().getStringExtra("name");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");
        district = getIntent().getStringExtra("district");
        detail = getIntent().getStringExtra("detail");
        startTime = getIntent().getStringExtra("start_time");
        endTime = getIntent().getStringExtra("end_time");
        manName = getIntent().getStringExtra("man");
        phone = getIntent().getStringExtra("phone");
        userName = getIntent().getStringExtra("user");
        doorHeadPic = getIntent().getStringExtra("doorheadpic");
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("我的驿站");

        findViewById(R.id.ll_info).setOnClickListener(this);
        stationNameView = (TextView) findViewById(R.id.tv_station_name);
        gridLayout = (MyGridLayout)findViewById(R.id.mg_station);
        // Every call inflates a fresh item view with no reuse; index i takes its text and icon
        // from the same position, and the same position reaches onItemClick.
        gridAdapter = new MyGridLayout.GridAdatper() {
            @Override
            public View getView(int index) {
                View convertView;
                convertView = LayoutInflater.from(context).inflate(R.layout.mystore_item, null);
                ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_grid_item_icon);
                TextView textView = (TextView) convertView.findViewById(R.id.tv_grid_item_text);
                imageView.setImageResource(menuIcons.getResourceId(index, 0));
                textView.setText(menuTexts[index]);

                return convertView;
            }

            @Override
            public int getCount() {
                return menuTexts.length;
            }
        };
        gridLayout.setGridAdapter(gridAdapter);
        gridLayout.setOnItemClickListener(this);
        // Shows the intent's name at once; handler case 3 replaces it once the server reply
        // arrives.
        stationNameView.setText("驿站名称 " + stationName);

    }

    /**
     * Starts the station request and shows a blocking dialog that stays until the handler or the
     * error runnable closes it.
     */
    private void loadStationInfo() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String encodedUsername = StringUtils.encode(username);
        ExpressApi.getInstance().getPoststationIndex(encodedUsername, token, new HttpRequest.Callback() {
            @Override
            public void execute(int code, String result,List<Cookie> cookies) {
                // A transport code of -1 means a reply body arrived, and the body's own "code"
                // then chooses the path. For example {"code":"0","info":"{...}"} becomes message 3
                // carrying info, a code of 1 becomes message 1, and a code of 2 becomes message 2,
                // which only closes the dialog.
                if (code == -1) {
                    System.out.println(result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    String stateCode = jsonObject.getString("code");
                    // Integer.parseInt throws if the "code" field is not numeric text.
                    int code_int = Integer.parseInt(stateCode);
                    final String data = jsonObject.getString("info");
                    if (code_int>=0) {
                        Message message = new Message();
                        if (code_int == 1) {
                            message.what = 1;
                            handler.sendMessage(message);
                        } else if (code_int == 0) {
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", data);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (code_int == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    } else {
                        // Negative codes are handled inline with a posted Runnable instead of a
                        // message, since the toast needs the info text and the screen then closes.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(data);
                                ToastUtils.showToast(context,data);
                                if (loadingDialog!=null) {
                                    loadingDialog.dismiss();
                                }
                                finish();
                            }
                        });
                    }
                } else {
                    // Any other transport code is forwarded as the message type, so 0 reaches the
                    // toast case and 1 or 3 reach those cases with no bundle attached.
                    handler.sendEmptyMessage(code);
                }
            }
        },this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg://退出
                finish();
                break;
            case R.id.ll_info:
                Intent intent = new Intent(context, StationInfoActivity.class);
                intent.putExtra("user", userName);
                intent.putExtra("name", stationName);
                intent.putExtra("province", province);
                intent.putExtra("city", city);
                intent.putExtra("district", district);
                intent.putExtra("detail", detail);
                intent.putExtra("start_time", startTime);
                intent.putExtra("end_time", endTime);
                intent.putExtra("man", manName);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (position) {
            case 0:
                Intent intent1 = new Intent(context, BrandMangerActivity.class);
                // The "station" tag is passed to BrandMangerActivity.
                intent1.putExtra("tag","station");
                startActivity(intent1);
                break;
            case 1:
                //上传记录
                ToastUtils.startActivity(context,UploadRecordActivity.class);
                break;
            case 2:
                //常见问题
                ToastUtils.startActivity(context,StationQuestionActivity.class);
                break;
            case 3:
                //正常出库
                Intent intent = new Intent();
                intent.setClass(context, ScanOrderActivity.class);
                intent.putExtra("tag", "2");
                intent.putExtra("type", 2);
                intent.putExtra("title", "正常出库");
                intent.putExtra("statue", "2");
                startActivity(intent);
                break;
            case 4:
                //拒收件出库
                Intent intent2 = new Intent();
                intent2.setClass(context, ScanOrderActivity.class);
                intent2.putExtra("tag", "2");
                intent2.putExtra("type", 2);
                intent2.putExtra("title", "拒收件出库");
                intent2.putExtra("statue", "0");
                startActivity(intent2);
                break;
            case 5:
                //退转件出库
                Intent intent3 = new Intent();
                intent3.setClass(context, ScanOrderActivity.class);
                intent3.putExtra("tag", "2");
                intent3.putExtra("type", 2);
                intent3.putExtra("title", "退转件出库");
                intent3.putExtra("statue", "1");
                startActivity(intent3);
                break;
            case 6:
                // The last menu entry opens RetentionActivity without extras.
                ToastUtils.startActivity(context,RetentionActivity.class);
                break;
        }
    }
}
