/*
 * Lists the signed-in user's coupons of one type from the server in a pull-to-refresh list, shows
 * an empty view when none come back, and lets the user open a coupon for editing or get its QR
 * code. Replies from both server requests reach the views only through one Handler, keyed by
 * message code: 0 carries the list, 1 a coupon's detail, 2 a lapsed login, 4 a saved image, and
 * transport codes close the dialog. Message 3 comes from the adapter, which is given the handler,
 * and starts the QR path: the detail request, then the QR drawn into qrImageView, then saveQrImage
 * writing it to storage and the gallery. loadingDialog is shared along that path and closed at its
 * end.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.CouponCreateAct;
import com.zalvenor.www.LoginActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.CouponAdapter;
import com.zalvenor.www.bean.CouponBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own item-click and swipe-refresh listener; onCreateView registers it on the list and
 * on the refresh layout.
 */
public class CouponFragment extends Fragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LinearLayout emptyLayout;
    private CouponAdapter adapter;
    /**
     * Backing list shared with CouponAdapter; the handler clears and refills it in place, so the
     * adapter shows new data after notifyDataSetChanged without being rebuilt.
     */
    private List<CouponBean> coupons = new ArrayList<CouponBean>();
    /**
     * Created anew by each requestCouponDetail; message 4, the default branch and the failure
     * paths dismiss whichever dialog is current.
     */
    private Dialog loadingDialog;
    private Context context;
    /**
     * Coupon type: sent as the list filter and passed to the adapter, and type 2 turns off opening
     * the editor on tap.
     */
    private int type;
    /**
     * Built with no Looper argument, so it runs messages on the thread that creates the fragment;
     * the network callbacks send or post here before touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, 3 and 4 included, so a pull spinner is stopped whatever
            // message arrives.
            refreshLayout.setRefreshing(false);
            // An answer that comes after the fragment has left its activity is dropped.
            if (getActivity() == null) return;
            switch (msg.what) {
                // 列表显示
                case 0:
                    // 'res' holds the server's info field as JSON text; for the list it must be an
                    // array of coupon objects.
                    JSONArray jsonArray = JSON.parseArray(msg.getData().getString("res"));
                    // Clearing before refilling makes each reply replace the list rather than add
                    // to it.
                    coupons.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        CouponBean couponBean = parseCoupon(jsonObject);
                        coupons.add(couponBean);
                    }
                    adapter.notifyDataSetChanged();
                    // With no coupons the whole refresh layout is hidden, so pulling is no longer
                    // possible and the tappable empty layout (see onViewCreated) is the way to
                    // reload.
                    if (coupons.size() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    String data = msg.getData().getString("res");
                    JSONObject couponObject = JSON.parseObject(data);
                    Bitmap bitmap = null;
                    try {
                        // The size argument is half the screen width, e.g. 540 on a
                        // 1080-pixel-wide screen. A failed encode leaves bitmap null and the image
                        // view as it was.
                        bitmap = BarcodeUtils.createQrCode(couponObject.getString("g_url"), ScreenUtils.getScreenWidth(getActivity()) / 2);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        qrImageView.setImageBitmap(bitmap);
                        qrImageView.setBackgroundColor(Color.WHITE);
                    }
                    String couponId = couponObject.getString("id");
                    // The save runs even when encoding failed, and it then captures whatever
                    // qrImageView already shows.
                    saveQrImage(couponId);
                    break;
                case 3:
                    // 显示优惠券二维码
                    String couponId1 = (String) msg.obj;
                    // The adapter's coupon id arrives in msg.obj and is cast to String before the
                    // detail request.
                    requestCouponDetail(couponId1);
                    break;
                case 4:
                    ToastUtils.showToast(context, "保存成功！");
                    // 关闭加载框
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                // The login has lapsed (code 2 from either request): the user logs in again.
                case 2:
                    ToastUtils.showToast(context, "请重新登录!");
                    ToastUtils.openActivity(context, LoginActivity.class);
                    getActivity().finish();
                    break;
                // A failed request (the transport codes) closes the QR request's loading dialog.
                default:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };

    private ImageView qrImageView;

    /**
     * Used when the system recreates the fragment; type then comes back from the arguments in
     * onAttach.
     */
    public CouponFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any context given to the two-argument constructor with the attached one, and
        // re-reads type from the arguments so both construction paths agree.
        this.context = context;
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    /**
     * The type also goes into the arguments, so a fragment the system recreates through the
     * no-argument constructor takes it back in onAttach; context comes from onAttach.
     */
    public CouponFragment(Context context, int type) {
        this.context = context;
        this.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    // 保存图片到本地
    private void saveQrImage(final String couponId) {
        new Thread() {
            // Runs on a plain background thread and reports back through the handler. It captures
            // qrImageView as drawn, which holds because message 1 sets the QR bitmap before
            // calling this method.
            public void run() {
                // 需要截图的view
                Bitmap bitmap = BitmapUtils.viewToBitmap(qrImageView);
                // 保存的地址
                File file = null;
                // 图片名字
                String filename = null;
                // Files go to a coupon folder at the root of external storage, named from the id,
                // e.g. IMG_17.jpg for coupon 17.
                try {
                    // 路径
                    String sdPath = Environment.getExternalStorageDirectory()
                            + "/coupon";
                    // 文件夹不存在，则创建它
                    File pD = new File(sdPath);
                    if (!pD.exists()) {
                        pD.mkdirs();
                    }
                    // 文件
                    filename = "IMG_" + couponId + ".jpg";
                    file = new File(pD, filename);

                    // 保存
                    FileOutputStream fos = new FileOutputStream(file);
                    // Bitmap.compress ignores the quality value for PNG, which is lossless, so 10
                    // has no effect here.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                    fos.flush();
                    fos.close();
                    try {
                        // Adds a copy to the system image store; its FileNotFoundException is
                        // caught here so that a failure at this step still lets the scan broadcast
                        // and the success message run.
                        MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                file.getAbsolutePath(), filename, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // 最后通知图库更新
                    Uri localUri = Uri.fromFile(file);
                    // Asks the media scanner to index the saved file so that gallery apps list it.
                    Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            localUri);
                    context.sendBroadcast(localIntent);

                    // Any exception above skips this message; the catch below closes the loading
                    // dialog and says the save failed.
                    Message msg = new Message();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted to the handler's thread because the dialog and the toast must be
                    // touched from the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(context, "保存失败！");
                        }
                    });
                }

            }
        }.start();

    }

    // 解析优惠券数据
    private CouponBean parseCoupon(JSONObject jsonObject) {
        // Copies each field as a string; fastjson's getString returns null for a missing key, so
        // absent fields stay null in the bean.
        CouponBean couponBean = new CouponBean();

        couponBean.setId(jsonObject.getString("id"));               // 优惠券 ID
        couponBean.setName(jsonObject.getString("name"));           // 优惠券名称
        couponBean.setType(jsonObject.getString("type"));           // 优惠券类型
        couponBean.setDiscount(jsonObject.getString("discount"));    // 优惠金额或折扣
        couponBean.setCoupon_num(jsonObject.getString("coupon_num")); // 优惠券数量
        couponBean.setGet_people_num(jsonObject.getString("get_people_num"));//已领取人数
        couponBean.setUse_num(jsonObject.getString("use_num"));     //已使用数量
        couponBean.setIs_stop(jsonObject.getString("is_stop"));   // 停止领取
        couponBean.setGet_num(jsonObject.getString("get_num"));   //领取数量
        couponBean.setStart_time(jsonObject.getString("start_time"));    // 有效期开始时间
        couponBean.setEnd_time(jsonObject.getString("end_time"));        // 有效期结束时间
        couponBean.setInstructions(jsonObject.getString("instructions")); // 使用说明
        couponBean.setMin_pay(jsonObject.getString("min_pay"));      // 最低支付金额
        couponBean.setTallest_discount(jsonObject.getString("tallest_discount")); // 最高优惠
        couponBean.setLimit_num(jsonObject.getString("limit_num"));   // 领取限制

        return couponBean;
    }

    // 查询二维码地址
    private void requestCouponDetail(String couponId) {
        // The dialog is dismissed by message 4, after the QR image has been saved, or when the
        // request is refused or fails.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        // Credentials come from preferences, and the username goes through StringUtils.encode
        // before sending, the same as in onRefresh.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username2bs64 = StringUtils.encode(username);
        ExpressApi.getInstance().getCouponInfo(username2bs64, token, couponId, new OkHttpDns.Callback() {
            @Override
            public void execute(int resultCode, String info, List<okhttp3.Cookie> list) {
                // RESULT_OK means a reply arrived; any other value is a transport result code
                // passed straight to the handler.
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println(info);
                    JSONObject object = JSON.parseObject(info);
                    // The reply's code field is integer text; a non-numeric value makes parseInt
                    // throw NumberFormatException. info carries either error text or the payload.
                    int code = Integer.parseInt(object.getString("code"));
                    final String msg = object.getString("info");
                    // A negative code is a server error: info is shown as a toast, and the dialog
                    // is closed here because no later message will close it.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(msg);
                                ToastUtils.showToast(context, msg);
                            }
                        });
                    } else {
                        Message message = new Message();
                        // Code 0 hands info, the coupon detail JSON with its id and g_url, to
                        // message 1.
                        if (code == 0) {
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", msg);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (code == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(resultCode);
                }
            }
        }, context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.coupon_fragment, container, false);

        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_container);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        // The adapter gets the shared list, the type and the handler; through the handler it sends
        // message 3 with a coupon id to start the QR path.
        adapter = new CouponAdapter(context, coupons, type, handler);
        listView.setAdapter(adapter);

        // Message 1 draws into this view and saveQrImage captures it.
        qrImageView = (ImageView) view.findViewById(R.id.tv_coupon_qr);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Tapping the empty view reloads, since the refresh layout is hidden while the list is
        // empty.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, so changes made in CouponCreateAct show on
        // return.
        onRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Coupons of type 2 cannot be opened for editing.
        if (type == 2) {
            return;
        }
        Intent intent = new Intent(context, CouponCreateAct.class);
        intent.putExtra("flag", "edit");
        // The bean is passed as an extra, which compiles only if CouponBean is Serializable or
        // Parcelable.
        intent.putExtra("data", coupons.get(position));
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username2bs64 = StringUtils.encode(username);
        // Type is sent as its decimal text, e.g. 2 becomes "2".
        ExpressApi.getInstance().listCoupons(username2bs64, token, type + "", new OkHttpDns.Callback() {
            @Override
            public void execute(int resultCode, String info, List<okhttp3.Cookie> list) {
                if (resultCode == Activity.RESULT_OK) {
                    System.out.println(info);
                    JSONObject object = JSON.parseObject(info);
                    int code = Integer.parseInt(object.getString("code"));
                    final String msg = object.getString("info");
                    // A negative code only shows the server's info text as a toast and leaves the
                    // list as it is.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(msg);
                                ToastUtils.showToast(context, msg);
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (code == 0) {
                            message.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", msg);
                            message.setData(bundle);
                            handler.sendMessage(message);
                        } else if (code == 2) {
                            message.what = 2;
                            handler.sendMessage(message);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(resultCode);
                }
            }
        }, context);
    }
}
