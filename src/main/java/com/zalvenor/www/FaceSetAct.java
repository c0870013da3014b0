/*
 * Shows and manages electronic waybill sheet settings for two channels, "1" and "2", which the
 * user picks with two header tabs. Each load comes from onResume, a tab click or handler message
 * 5. It sends the stored session name and token through ExpressApi.getFaceSheets, and the callback
 * turns the reply's code into a Message for the shared handler. The handler dismisses the loading
 * dialog, then refills the list, shows the authorization panel, or sends the user to login. State
 * shared across these steps is channelType, sheetList (the adapter's data), authUrl and
 * loadingDialog. Tapping a row opens FaceEditAct with that row's fields, and the bottom bar can
 * remove the channel-2 authorization through deleteAuth, whose reply goes to the same handler.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.SheetAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpHelper.Callback;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 面单类型设置
 */
public class FaceSetAct extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to this in onCreate; used for the adapter, toasts, dialogs and as the context for every
     * ExpressApi call.
     */
    private Context context;
    /**
     * Shared with the adapter for row images; its memory cache is cleared in onDestroy.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private TextView emptyTipText;
    /**
     * Replaced by a new dialog on every request; the handler dismisses whichever dialog was stored
     * last.
     */
    private Dialog loadingDialog;
    private ListView faceListView;
    /**
     * Backing list of the adapter. The handler clears and refills this same instance, so
     * reassigning the field would leave the adapter showing a stale list.
     */
    private List<SheeetDataBean> sheetList = new ArrayList<SheeetDataBean>();
    private SheetAdapter adapter;
    private ImageView neibuTagImage, cainiaoTagImage;
    private LinearLayout cainiaoLayout, bottomLayout;
    /**
     * Empty until a code-1 reply stores the address that the tv_auth button opens.
     */
    private String authUrl = "";
    private TextView delAuthText, helpAuthText;
    /**
     * Read when a reply arrives and when a row is tapped, so it must be set before loadSheets is
     * called.
     */
    private String channelType = "2"; //接口菜鸟展示  1表示站内

    /**
     * Copies the sheet's string fields, then builds its address list and marks which address is
     * checked. When the sheet's detail is non-empty, each address whose detail equals it is
     * checked; when it is empty, only the first address is. Example: detail "B" with addresses A,
     * B, C checks only B; empty detail checks A; detail "X" matches nothing and checks none.
     */
    private SheeetDataBean parseSheet(JSONObject json) {
        SheeetDataBean bean = new SheeetDataBean();
        bean.setId(json.getString("id"));
        bean.setCustomer_name(json.getString("customer_name"));
        bean.setShipper_code(json.getString("shipper_code"));
        bean.setDefault_code(json.getString("default_code"));
        bean.setShipper_name(json.getString("shipper_name"));
        bean.setImg(json.getString("img"));
        bean.setModeltype(json.getString("modeltype"));
        bean.setTotalnum(json.getString("totalnum"));
        bean.setAvailablenum(json.getString("availablenum"));
        bean.setState(json.getString("state"));
        bean.setAttribute(json.getString("attribute"));
        bean.setAttributename(json.getString("attributename"));
        bean.setBranch_code(json.getString("branch_code"));
        bean.setDetail(json.getString("detail"));
        JSONArray addrinfoList = json.getJSONArray("addrinfo");
        List<SheeetDataBean.AddrinfoBean> addrinfo = new ArrayList<SheeetDataBean.AddrinfoBean>();
        for (int i = 0; i < addrinfoList.size(); i++) {
            SheeetDataBean.AddrinfoBean addrbean = parseAddrInfo(addrinfoList.getJSONObject(i));
            if (!TextUtils.isEmpty(json.getString("detail")) && addrbean.getDetail().equals(json.getString("detail"))) {
                addrbean.setIscheck(true);
            } else if (TextUtils.isEmpty(json.getString("detail")) && i == 0) {
                addrbean.setIscheck(true);
            } else {
                addrbean.setIscheck(false);
            }
            addrinfo.add(addrbean);
        }
        bean.setAddrinfo(addrinfo);
        return bean;
    }

    /**
     * Copies the four address fields; parseSheet sets the checked flag afterwards.
     */
    private SheeetDataBean.AddrinfoBean parseAddrInfo(JSONObject json) {
        SheeetDataBean.AddrinfoBean bean = new SheeetDataBean.AddrinfoBean();
        bean.setProvince(json.getString("province"));
        bean.setCity(json.getString("city"));
        bean.setDistrict(json.getString("district"));
        bean.setDetail(json.getString("detail"));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_set_activity);
        context = this;
        // Runs before initViews and before onResume, so the first PreferenceUtils.getString2 call
        // in loadSheets comes after it.
        PreferenceUtils.getInstance(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The visible tag image is the record of which tab is selected. Returning from
        // EditSheetActivity or FaceEditAct therefore reloads the same channel the user left.
        if (cainiaoTagImage.getVisibility() == View.VISIBLE) {
            channelType = "2";
        } else {
            channelType = "1";
        }
        loadSheets(channelType);
    }

    @Override
    protected void onDestroy() {
        // Clears the loader's memory cache before the activity is torn down.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("电子面单设置");
        emptyTipText = (TextView) findViewById(R.id.tv_tip_empty);
        findViewById(R.id.tv_cainiao).setOnClickListener(this);
        findViewById(R.id.tv_neibu).setOnClickListener(this);
        findViewById(R.id.tv_auth).setOnClickListener(this);
        findViewById(R.id.tv_cainiao_help).setOnClickListener(this);//菜鸟授权教程
        ((TextView) findViewById(R.id.headbutton)).setText("添加");
        findViewById(R.id.headbutton).setOnClickListener(this);
        cainiaoLayout = (LinearLayout) findViewById(R.id.ll_cainiao);
        faceListView = (ListView) findViewById(R.id.lv_facelist);
        faceListView.setOnItemClickListener(this);
        neibuTagImage = (ImageView) findViewById(R.id.iv_nb_tag);
        cainiaoTagImage = (ImageView) findViewById(R.id.iv_cn_tag);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_cn);
        delAuthText = (TextView) findViewById(R.id.tv_del_auth);
        delAuthText.setOnClickListener(this);
        helpAuthText = (TextView) findViewById(R.id.tv_help_auth);
        helpAuthText.setOnClickListener(this);
        // 填充对象
        adapter = new SheetAdapter(context, sheetList, handler, imageLoader);
        faceListView.setAdapter(adapter);
    }

    /**
     * 平台面单和菜鸟面单列表数据
     */
    private void loadSheets(final String type) {
        // A new loading dialog is created per request and is dismissed by the first handler
        // message that follows.
        loadingDialog = ExpressApi.createLoadingDialog(FaceSetAct.this, "正在请求数据，请稍后...");
        loadingDialog.show();
        // Username and token default to empty strings when nothing is stored; the name is encoded
        // with StringUtils.encode before sending.
        String sessionName = PreferenceUtils.getString2("username", "");
        String sessionTokenId = PreferenceUtils.getString2("token", "");
        String encodedName = StringUtils.encode(sessionName);
        ExpressApi.getInstance().getFaceSheets(encodedName, sessionTokenId, type,
                new Callback() {
                    @Override
                    public void execute(int statusCode, String returnJson, List<Cookie> cookies) {
                        // Here -1 marks a reply with a JSON body; any other status is forwarded
                        // unchanged as the message what, so it runs whichever handler case matches
                        // or falls to default.
                        if (statusCode == -1) {
                            Log.d("--cainiaoauth:", returnJson);
                            JSONObject projson = JSON.parseObject(returnJson);
                            int code = Integer.parseInt(projson.getString("code"));
                            String dataArr = projson.getString("info");
                            Message msg = new Message();
                            // Maps the reply code to a handler case: 0 means "info" holds the
                            // sheet array, 1 means it holds the authorization address, 2 asks for
                            // a new login, and a negative code means "info" is a message to show.
                            // Codes above 2 post nothing.
                            if (code == 0) {
                                msg.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", dataArr);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else if (code == 1) {
                                msg.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", dataArr);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else if (code == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else if (code < 0) {
                                msg.what = 4;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", dataArr);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(statusCode);
                        }
                    }
                }, context);
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs on the
     * main thread. This lets the network callbacks change views by posting messages instead of
     * touching them directly.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Every message dismisses the dialog first, including what 5, which then shows a fresh
            // one through loadSheets.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            int statusCode = msg.what;
            switch (statusCode) {
                case 0:
                    String res1 = msg.getData().getString("res");
                    // The list is cleared before parsing, so an empty "info" leaves it empty,
                    // shows a toast, and then shows the empty tip below.
                    sheetList.clear();
                    if (res1.equals("")) {
                        ToastUtils.showToast(context, "数据异常");
                    } else {
                        JSONArray sheetArr = JSON.parseArray(res1);
                        for (int i = 0; i < sheetArr.size(); i++) {
                            SheeetDataBean bean = parseSheet(sheetArr.getJSONObject(i));
                            sheetList.add(bean);
                        }
                    }
                    // Example: a reply with three sheets shows the list and hides the tip; a reply
                    // of "[]" hides the list and shows the tip.
                    if (sheetList.size() > 0) {
                        emptyTipText.setVisibility(View.GONE);
                        faceListView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTipText.setVisibility(View.VISIBLE);
                        faceListView.setVisibility(View.GONE);
                    }

                    // A successful list always hides the authorization panel. The bottom bar, with
                    // its remove and help links, appears only on channel "2".
                    cainiaoLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    if (channelType.equals("2")) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    break;
                // The channel has no authorization yet. The list is hidden and the panel is shown,
                // whose tv_auth button opens the address stored here.
                case 1:  //返回授权连接
                    String res2 = msg.getData().getString("res");
                    authUrl = res2;
                    faceListView.setVisibility(View.GONE);
                    cainiaoLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                // Starts login and closes this activity, so a reply that ends here leaves nothing
                // to update.
                case 2:
                    ToastUtils.showToast(context, "请重新登录");
                    ToastUtils.startActivity(context, LoginActivity.class);
                    finish();
                    break;
                case 4:
                    String res4 = msg.getData().getString("res");
                    ToastUtils.showToast(context, res4);
                    break;
                case 5:
                    loadSheets(channelType);
                    break;
                // After a successful removal the panel is shown again. authUrl is left as it is,
                // so tv_auth opens whatever the last code-1 reply stored, or "" if there was none.
                case 6://解除授权
                    ToastUtils.showToast(context, "解除成功！");
                    cainiaoLayout.setVisibility(View.VISIBLE);
                    faceListView.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent1;
        Bundle bundle1;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            // Opens the editor with flag "0" to add a new sheet; onResume reloads the list when
            // the user returns.
            case R.id.headbutton:
                intent1 = new Intent(this, EditSheetActivity.class);
                intent1.putExtra("flag", "0");
                startActivity(intent1);
                break;
            // The "1" tab shows the list and hides the panel and bottom bar at once. channelType
            // is set before the request so the handler reads the new channel when the reply
            // arrives.
            case R.id.tv_neibu:
                bottomLayout.setVisibility(View.GONE);
                cainiaoTagImage.setVisibility(View.GONE);
                neibuTagImage.setVisibility(View.VISIBLE);
                faceListView.setVisibility(View.VISIBLE);
                cainiaoLayout.setVisibility(View.GONE);
                channelType = "1";
                loadSheets("1");
                break;
            // The "2" tab leaves list and panel visibility to the reply: case 0 shows the list
            // with the bottom bar, and case 1 shows the authorization panel.
            case R.id.tv_cainiao:
                cainiaoTagImage.setVisibility(View.VISIBLE);
                neibuTagImage.setVisibility(View.GONE);
                channelType = "2";
                loadSheets("2");
                break;
            // Opens the web page with the address from the last code-1 reply, passed as the "url"
            // extra next to the bundle of page options.
            case R.id.tv_auth: //前往授权
                Intent intent = new Intent(context, BasewebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "淘宝授权");
                bundle.putString("pic", "");
                bundle.putString("type", "10");
                bundle.putString("shareurl", "");
                bundle.putString("intro", "");
                intent.putExtra("url", authUrl);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.tv_cainiao_help:
                intent1 = new Intent(this, BasewebActivity.class);
                bundle1 = new Bundle();
                bundle1.putString("title", "菜鸟授权教程");
                bundle1.putString("pic", "");
                bundle1.putString("type", "10");
                bundle1.putString("shareurl", "");
                bundle1.putString("intro", "");
                intent1.putExtra("url", "http://help.example/Help/cainiao/auth");
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            // Asks for confirmation in a popup first. The price checkbox in the shared layout is
            // hidden, and only the OK button dismisses the popup and calls deleteAuth.
            case R.id.tv_del_auth:
                LayoutInflater layoutInflater1 = LayoutInflater.from(context);
                final View layout1 = layoutInflater1.inflate(R.layout.sms_del_conf_window, null);
                PopupUtils.showPopup(FaceSetAct.this, layout1);
                TextView tipText = (TextView) layout1.findViewById(R.id.tv_id_card);
                tipText.setText("解除后将无法通过该账号获取单号，请谨慎操作!");
                layout1.findViewById(R.id.cb_set_price).setVisibility(View.GONE);
                layout1.findViewById(R.id.bt_del_cancel).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                PopupUtils.dismissPopup(layout1);
                            }
                        });
                layout1.findViewById(R.id.bt_del_ok).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                PopupUtils.dismissPopup(layout1);
                                deleteAuth();

                            }
                        });
                break;
            case R.id.tv_help_auth:
                //电子面单授权流程说明
                intent1 = new Intent(this, BasewebActivity.class);
                bundle1 = new Bundle();
                bundle1.putString("title", "菜鸟电子面单开通流程");
                bundle1.putString("pic", "");
                bundle1.putString("type", "10");
                bundle1.putString("shareurl", "");
                bundle1.putString("intro", "");
                intent1.putExtra("url", "http://help.example/Help/cainiao");
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the same encoded session credentials as loadSheets. A 0 reply becomes what 6, 2 leads
     * to login, a negative code shows the "info" text, and other codes post nothing.
     */
    private void deleteAuth() {
        loadingDialog = ExpressApi.createLoadingDialog(FaceSetAct.this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String sessionName = PreferenceUtils.getString2("username", "");
        String sessionTokenId = PreferenceUtils.getString2("token", "");
        String encodedName = StringUtils.encode(sessionName);
        ExpressApi.getInstance().deleteCainiaoAuth(encodedName, sessionTokenId,
                new Callback() {
                    @Override
                    public void execute(int statusCode, String returnJson, List<Cookie> cookies) {
                        if (statusCode == -1) {
                            // Unlike loadSheets, there is no code-1 branch here, so a code-1 reply
                            // to a removal request posts no message.
                            Log.d("--delauth:", returnJson);
                            JSONObject projson = JSON.parseObject(returnJson);
                            int code = Integer.parseInt(projson.getString("code"));
                            String dataArr = projson.getString("info");
                            Message msg = new Message();
                            if (code == 0) {
                                msg.what = 6;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", dataArr);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            } else if (code == 2) {
                                msg.what = 2;
                                handler.sendMessage(msg);
                            } else if (code < 0) {
                                msg.what = 4;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", dataArr);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(statusCode);
                        }
                    }
                }, context);
    }

    /**
     * Position indexes sheetList directly, since the list view shows exactly that list. Every tap
     * passes name, code, id, state, attribute and the current channelType to FaceEditAct.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FaceEditAct.class);
        Bundle bundle = new Bundle();
        bundle.putString("shipper_name", sheetList.get(position).getShipper_name());
        bundle.putString("shipper_code", sheetList.get(position).getShipper_code());
        bundle.putString("id", sheetList.get(position).getId());
        bundle.putString("state", sheetList.get(position).getState());
        bundle.putString("type", channelType);
        bundle.putString("attribute", sheetList.get(position).getAttribute());
        // Only channel "2" also passes the addresses, detail, branch, customer and image. The
        // Serializable cast relies on parseSheet having stored an ArrayList.
        if (channelType.equals("2")) {//菜鸟
            bundle.putSerializable("addrinfo", (Serializable) sheetList.get(position).getAddrinfo());
            bundle.putString("detail", sheetList.get(position).getDetail());
            bundle.putString("branch_code", sheetList.get(position).getBranch_code());
            bundle.putString("customer_name", sheetList.get(position).getCustomer_name());
            bundle.putString("img", sheetList.get(position).getImg());
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
