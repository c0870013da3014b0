/*
 * Shows a reorderable grid of menu tiles above three order counters and sends each tile tap to a
 * screen chosen by the tile's code. The tile order is cached per user with CacheUtil under the key
 * username + "recipient". onPause writes it and onResume reads it back, and a first-run flag in
 * PreferenceUtils forces the default tiles once. On every resume, loadStats asks ExpressApi for
 * the counts. Its callback hands the JSON to the main-thread handler, which fills the counters and
 * stores the "qrcode" settings in static AppConfig fields and the "kdigeopen" object in
 * openConfig. onItemClick later reads both to decide whether the "qrcode" and "ghkf" tiles can
 * open their screens.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.BasewebActivity;
import com.zalvenor.www.CreatOrderActivity;
import com.zalvenor.www.FaceSetAct;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.MyOrderActivity;
import com.zalvenor.www.MyStoreActivity;
import com.zalvenor.www.OrderStatisAct;
import com.zalvenor.www.PackageTrackAct;
import com.zalvenor.www.R;
import com.zalvenor.www.ReceivablesActivity;
import com.zalvenor.www.StampAct;
import com.zalvenor.www.adapter.DgvItemAdapter;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.CacheUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.DragGridView;
import com.zalvenor.www.view.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment listens for clicks on the three counter panels and for item clicks and long clicks
 * on the grid, so every tap on this screen goes through onClick, onItemClick or onItemLongClick.
 */
public class MenuFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private Context context;
    private Dialog progressDialog;
    /**
     * This is the list the grid adapter holds. After the adapter is built, the list is only
     * changed in place (clear, then addAll), so the adapter keeps pointing at the same object.
     */
    public ArrayList<DgvItem> items = new ArrayList<DgvItem>();
    /**
     * labels and codes run in parallel: labels[i] and codes[i] describe the same default tile.
     * Both arrays must keep the same length and order, because onViewCreated reads them with one
     * index.
     */
    public String[] labels = new String[]{ "我的网点", "电子面单", "收款", "收件统计",
            "(扫码下单)", "包裹跟踪", "邮码管理", "开放平台"};
    public String[] codes = new String[]{"wdmp","dzmd","sk","sjtj","qrcode","bggz","ymgl","ghkf"};


    /**
     * Maps each tile code to a drawable resource. It is filled once when the class loads and is
     * read only through getIconResId.
     */
    private static Map<String, Integer> iconMap = new HashMap<String, Integer>();

    static {
        iconMap.put("wdmp", R.drawable.icon_myshop);
        iconMap.put("dzmd", R.drawable.icon_order);
        iconMap.put("sk", R.drawable.business_collect_icon);
        iconMap.put("sjtj", R.drawable.icon_count);
        iconMap.put("qrcode", R.drawable.icon_img_empty);
        iconMap.put("bggz", R.drawable.icon_stati);
        iconMap.put("ymgl", R.drawable.icon_stamp);
        iconMap.put("ghkf", R.drawable.icon_auto_open);
    }

    private DragGridView gridView;
    private TextView tvTotal,tvLeave,tvSmsFail;
    private LinearLayout llTotal,llLeave,llSmsFail;
    private DgvItemAdapter gridAdapter;
    /**
     * Holds the "kdigeopen" object from the last successful stats response. It stays null until
     * then, and the "ghkf" tile shows a network toast while it is null.
     */
    private JSONObject openConfig = null;
    /**
     * The username prefixes every cache and preference key below, so each account keeps its own
     * tile order and its own first-run flag.
     */
    private String username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.recipient_fragment, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = getActivity();
        // Called before the static getString2, getBoolean2 and putBoolean2 reads below.
        PreferenceUtils.getInstance(context);
        int i = 0;
        username = PreferenceUtils.getString2("username", "");
        // The first-run flag defaults to true. On the first run it is stored as false and the list
        // is cleared, so the block below rebuilds the default tiles instead of loading a cache.
        if (PreferenceUtils.getBoolean2(username + "recipient1", true))
        {
            items.clear();
            PreferenceUtils.putBoolean2(username + "recipient1", false);
        }
        else
        {
            // This replaces the list object with the cached one. That is only done here, before
            // the adapter is created at the end of this method.
            items = CacheUtil.loadList(context, username + "recipient");
        }
        // A null or empty result, including the cleared first-run list, rebuilds all eight default
        // tiles. For example, i = 4 gives the tile labelled "(扫码下单)" with code "qrcode", the
        // icon_img_empty drawable and id 4.
        if (items == null || items.size() == 0)
        {
            items.clear();
            for (i = 0; i < codes.length; i++)
            {
                DgvItem dgvItem = new DgvItem();
                dgvItem.setName(labels[i]);
                dgvItem.setResId(MenuFragment.getIconResId(codes[i]));
                dgvItem.setId(i);
                dgvItem.setCode(codes[i]);
                items.add(dgvItem);
            }
            // The defaults are saved straight away, so the next start reads them from the cache.
            CacheUtil.saveList(context, items, username + "recipient");
        }
        gridView = view.findViewById(R.id.gridview);
        // The adapter receives the final list chosen above. Later refreshes must mutate that same
        // list, not assign a new one.
        gridAdapter = new DgvItemAdapter(context, items);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        tvTotal = view.findViewById(R.id.tv_total);
        tvLeave = view.findViewById(R.id.tv_leave);
        tvSmsFail = view.findViewById(R.id.tv_smsfail);
        llTotal = view.findViewById(R.id.ll_total);
        llTotal.setOnClickListener(this);
        llLeave = view.findViewById(R.id.ll_leave);
        llLeave.setOnClickListener(this);
        llSmsFail = view.findViewById(R.id.ll_smsfail);
        llSmsFail.setOnClickListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Saving on pause keeps any order the user set by dragging tiles.
        CacheUtil.saveList(context, items, username + "recipient");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume asks the server again, so the counters and the "qrcode" and "ghkf" settings
        // are refreshed every time the screen comes back.
        loadStats();
        ArrayList<DgvItem> savedItems = CacheUtil.loadList(context, username + "recipient");
        // Only a non-empty cached list replaces the current tiles, and it is copied into the
        // existing list so the adapter sees the change.
        if (savedItems.size() > 0)
        {
            items.clear();
            items.addAll(savedItems);
            gridAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Shows a loading dialog and requests the unhandled counts with the encoded username and
     * stored token. The callback only routes the result: a negative "code" shows "info" as a
     * toast, 0 sends message 0 carrying "info", and 2 sends message 2. A failed HTTP result
     * forwards its result code as the message.
     */
    private void loadStats()
    {
        progressDialog = ExpressApi.createLoadingDialog(context, "连接网络,请稍后");
        progressDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        String encodedName = StringUtils.encode(username);
        ExpressApi.getInstance().getUnhandledCount(encodedName,
                token, new OkHttpDns.Callback() {
                    @Override
                    public void execute(int resultCode, final String msg, List<okhttp3.Cookie> headers)
                    {
                        if (resultCode==Activity.RESULT_OK)
                        {
                            System.out.println(msg);
                            JSONObject resultObj = JSON.parseObject(msg);
                            // "code" is parsed as an int. A missing or non-numeric value makes
                            // Integer.parseInt throw inside the callback.
                            int rescode = Integer.parseInt(resultObj.getString("code"));
                            final String info = resultObj.getString("info");
                            // 请求失败
                            if (rescode < 0) {
                                // The toast and dialog dismissal are posted to the handler so they
                                // run on the thread that owns it.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        System.out.println(info);
                                        ToastUtils.showToast(context, info);
                                    }
                                });
                                return;
                            }

                            Message message = new Message();
                            progressDialog.dismiss();
                            // 请求成功
                            if (rescode==0) {
                                message.what = 0;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                message.setData(bundle);
                                handler.sendMessage(message);

                            } else if(rescode==2){
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(resultCode);
                        }
                    }
                },context);
    }

    /**
     * Every message first dismisses the loading dialog, whatever its what value.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                //更新订单数量及扫码下单配置
                case 0:
                    Bundle bundle = msg.getData();
                    // "info" must be a JSON object with count1, count2 and count3 for the three
                    // counters, plus a "qrcode" object and a "kdigeopen" object.
                    JSONObject jsonObj = JSON.parseObject(bundle.getString("res"));
                    tvTotal.setText(jsonObj.getString("count1"));
                    tvLeave.setText(jsonObj.getString("count2"));
                    tvSmsFail.setText(jsonObj.getString("count3"));
                    JSONObject qrcodeObj = JSON.parseObject(String.valueOf(jsonObj.getJSONObject("qrcode")));
                    openConfig = JSON.parseObject(String.valueOf(jsonObj.getJSONObject("kdigeopen")));
                    // These static AppConfig fields outlive this fragment. onItemClick reads
                    // selectedIndex to decide whether the "qrcode" tile may open its order screen.
                    AppConfig.selectedIndex = qrcodeObj.getString("waybill");
                    AppConfig.userToken = qrcodeObj.getString("weixin_img");
                    // With waybill "1", the weixin_img text is encoded as a QR bitmap half as wide
                    // as MainActivity's screen. For example, a 1080-pixel-wide screen gives 540.
                    // Any other value uses the empty-image drawable.
                    if(AppConfig.selectedIndex.equals("1")){
                        Bitmap Bitmap = null;
                        try {
                            Bitmap = BarcodeUtils.createQrCode(AppConfig.userToken, ScreenUtils.getScreenWidth(MainActivity.instance)/2);
                        } catch (WriterException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        AppConfig.placeholderImage = new BitmapDrawable(Bitmap);
                    }else{
                        AppConfig.placeholderImage = context.getResources().getDrawable(R.drawable.icon_img_empty);
                    }

                    // Redraws the grid after the shared AppConfig values change.
                    gridAdapter.notifyDataSetChanged();
                    break;
                // Message 6 opens BasewebActivity with type "12" and the share fields taken from
                // the "res" JSON.
                case 6:
                    Bundle shareBundle = msg.getData();
                    JSONObject shareObj = JSON.parseObject(shareBundle.getString("res"));
                    Bundle shareBnd = new Bundle();
                    shareBnd.putString("title",shareObj.getString("sharetitle"));
                    shareBnd.putString("pic",shareObj.getString("sharepic"));
                    shareBnd.putString("type","12");
                    shareBnd.putString("shareurl",shareObj.getString("shareurl"));
                    shareBnd.putString("intro",shareObj.getString("shareintro"));
                    shareBnd.putString("url",shareObj.getString("url"));
                    Intent i = new Intent(context, BasewebActivity.class);
                    i.putExtras(shareBnd);
                    context.startActivity(i);
                    break;
            }
        }
    };
    @Override
    public void onClick(View view) {
        // The total and leave panels both open MyOrderActivity with defaultTab "3", and the
        // SMS-fail panel uses "10". The static tab value is set before the activity starts.
        switch (view.getId()) {
            case R.id.ll_total:
                AppConfig.defaultTab = "3";
                Intent totalIntent = new Intent(context, MyOrderActivity.class);
                startActivity(totalIntent);
                break;
            case R.id.ll_leave:
                AppConfig.defaultTab = "3";
                Intent leaveIntent = new Intent(context, MyOrderActivity.class);
                startActivity(leaveIntent);
                break;
            case R.id.ll_smsfail:
                AppConfig.defaultTab = "10";
                Intent failIntent = new Intent(context, MyOrderActivity.class);
                startActivity(failIntent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Notifies the grid view of the tapped position before the click is dispatched.
        gridView.onDataChanged(position);
        String code = items.get(position).getCode();
        // Dispatch uses the tile's code, not its position, so tiles still open the right screen
        // after being dragged into a new order.
        switch (code) {
            case "wdmp"://我的网点
                ToastUtils.openActivity(context, MyStoreActivity.class);
                break;
            case "dzmd"://电子面单
                Intent answerIntent = new Intent(context, MyOrderActivity.class);
                startActivity(answerIntent);
                break;
            case "bggz": //包裹跟踪
                ToastUtils.openActivity(context, PackageTrackAct.class);
                break;
            case "ymgl": //邮码管理
                ToastUtils.openActivity(context, StampAct.class);
                break;
            case "sk": //收款
                Intent i = new Intent(context, ReceivablesActivity.class);
                i.putExtra("tag", "3");
                startActivity(i);
                break;
            case "qrcode": //扫码下单
                //判断设置绑定单子面单
                if(AppConfig.selectedIndex.equals("1")){
                    Intent qrIntent = new Intent(context, CreatOrderActivity.class);
                    qrIntent.putExtra("tag", "0");
                    startActivity(qrIntent);
                }else{
                    ToastUtils.showToast(context,"绑定单子面单后方可使用！");
                    ToastUtils.openActivity(context, FaceSetAct.class);
                }
                break;
            case "sjtj": //收件统计
                ToastUtils.openActivity(context, OrderStatisAct.class);
                break;
            case "ghkf":  //开放平台
                // openConfig is null until a stats response succeeds. Its title fills both "title"
                // and "sharetitle" for BasewebActivity, with type "10".
                if(openConfig!=null){
                    Bundle ybnd = new Bundle();
                    ybnd.putString("title", openConfig.getString("title"));
                    ybnd.putString("sharetitle", openConfig.getString("title"));
                    ybnd.putString("pic", openConfig.getString("img"));
                    ybnd.putString("type","10");
                    ybnd.putString("shareurl",openConfig.getString("shareurl"));
                    ybnd.putString("intro",openConfig.getString("intro"));
                    ybnd.putString("url", openConfig.getString("url"));
                    Intent ii = new Intent(context, BasewebActivity.class);
                    ii.putExtras(ybnd);
                    context.startActivity(ii);
                }else{
                    ToastUtils.showToast(context, "请检查网络连接！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0 for an unknown code. For example, "sk" returns business_collect_icon and "abc"
     * returns 0.
     */
    public static Integer getIconResId(String code) {
        if (iconMap.containsKey(code))
            return iconMap.get(code);
        else
            return 0;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press after the drag starts, so the same touch does not
        // also fire onItemClick.
        gridView.startDrag(position, false);
        return true;
    }
}
