/*
 * Shows one or more tabs of QR codes fetched from the server, with the mode set by the intent's
 * "tag" extra: "0" loads the user's own codes and any other value loads a queue code. onCreate
 * reads the tag, and initViews starts one of two near-identical requests. Their callbacks either
 * post toasts directly or send messages to the activity's Handler. Message 1 turns the response's
 * "info" array into QrCodeBean entries in qrCodeList, each with a QR drawable built at half the
 * screen width. showQrCodes then builds pageTitles from that list and attaches QrPagerAdapter,
 * which reads both arrays, so they must match in size before the adapter is set.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.QrCodeBean;
import com.zalvenor.www.fragment.QrFragment;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.ScreenUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

public class CreatOrderActivity extends BaseAct {
    /**
     * Holds one empty title until showQrCodes replaces it with one title per entry in qrCodeList;
     * the adapter takes its page count from this array's length.
     */
    private String[] pageTitles = {""};
    private QrPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

    private Context context;
    private Dialog loadingDialog;
    /**
     * Filled only by message 1 and never cleared, so each successful response adds to the entries
     * of earlier ones.
     */
    private List<QrCodeBean> qrCodeList = new ArrayList<>();
    /**
     * Created on the thread that builds the activity, so network callbacks route their UI work
     * through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the loading dialog before the switch runs, so values with no
            // case below still end the spinner.
            if (loadingDialog != null)
                loadingDialog.dismiss();
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    String response = data.getString("res");
                    // Expects "info" to be a JSON array of objects, each holding a "title" and a
                    // "data" array; two objects give two entries and later two tabs.
                    JSONArray qrCodes = JSON.parseArray(response);
                    for (int i = 0; i < qrCodes.size(); i++) {
                        JSONObject qrCode = qrCodes.getJSONObject(i);
                        QrCodeBean codeBean = parseQrCode(qrCode);
                        qrCodeList.add(codeBean);
                    }
                    showQrCodes();
                    break;
                case 3:
                    // Reached when the server answers with status 1, after the toast posted
                    // earlier on this same queue has run.
                    ToastUtils.startActivity(context, FaceSetAct.class);
                    finish();
                    break;
            }
        }

    };
    /**
     * Mode flag from the intent: "0" means the user's own codes, any other value means the queue
     * screen. onCreate overwrites this initial value before any use.
     */
    private String tag = "0";

    /**
     * Builds one tab's bean: each element of "data" becomes a QrBean in the same order, then the
     * tab title is copied.
     */
    private QrCodeBean parseQrCode(JSONObject qrCode) {
        QrCodeBean qrCodeBean = new QrCodeBean();
        JSONArray dataArray = qrCode.getJSONArray("data");
        List<QrCodeBean.QrBean> data = new ArrayList<>();
        for (int j = 0; j < dataArray.size(); j++) {
            QrCodeBean.QrBean qrBean = parseQrBean(dataArray.getJSONObject(j));
            data.add(qrBean);
        }
        qrCodeBean.setData(data);
        qrCodeBean.setTitle(qrCode.getString("title"));

        return qrCodeBean;
    }

    /**
     * Copies the four string fields and renders a QR drawable. When "img" is null or empty, a
     * fixed fallback text is encoded instead, so every item gets a code. The side is half the
     * screen width, e.g. 540 px on a 1080 px wide screen.
     */
    private QrCodeBean.QrBean parseQrBean(JSONObject qrBean) {
        QrCodeBean.QrBean bean = new QrCodeBean.QrBean();
        bean.setImg(qrBean.getString("img"));
        bean.setName(qrBean.getString("name"));
        bean.setNote(qrBean.getString("note"));
        bean.setPrint(qrBean.getString("print"));
        Bitmap createQr;
        if (TextUtils.isEmpty(qrBean.getString("img"))) {
            createQr = createQrBitmap("www.express.example", ScreenUtils.getScreenWidth(this) / 2);
        } else {
            createQr = createQrBitmap(qrBean.getString("img"), ScreenUtils.getScreenWidth(this) / 2);
        }

        bean.setDrawable(new BitmapDrawable(createQr));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qrcode_layout);
        context = this;
        AppConfig.debugMode = false;
        // Read before initViews, because that method branches on the tag to pick the title and the
        // request.
        tag = getIntent().getStringExtra("tag");
        initViews();
        // A static flag on MyOrderActivity, set each time this screen is created; this class never
        // reads it back.
        MyOrderActivity.needRefresh = true;
    }

    private void showQrCodes() {
        // Rebuilds the titles from qrCodeList so both arrays have the same length, which getItem
        // and getPageTitle rely on; entries titled A and B give {A, B} and a page count of 2.
        pageTitles = new String[qrCodeList.size()];
        for (int i = 0; i < qrCodeList.size(); i++) {
            QrCodeBean bean = qrCodeList.get(i);
            pageTitles[i] = bean.getTitle();
        }
        // Tabs are shown only for the user's own codes; the queue mode hides the tab strip.
        if (tag.equals("0")) {
            tabIndicator.setVisibility(View.VISIBLE);
        } else {
            tabIndicator.setVisibility(View.GONE);
        }

        // The adapter is attached only here, after pageTitles has been rebuilt, so the pager never
        // counts the placeholder title.
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headText = findViewById(R.id.headtext);
        viewPager = findViewById(R.id.id_qr_pager);
        tabIndicator = findViewById(R.id.id_qr_indicator);
        // Created before either request starts, so it exists by the time message 1 arrives.
        pagerAdapter = new QrPagerAdapter(getSupportFragmentManager());
        if (tag.equals("0")) {
            headText.setText("我的二维码");
            loadMyQrCode();
        } else {
            headText.setText("扫码排队");
            loadQrQueue();
        }
    }

    /**
     * Queue-mode request. It calls getTakeImg and handles statuses the same way as loadMyQrCode.
     */
    private void loadQrQueue() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        // Credentials come from stored preferences and default to empty strings; only the username
        // goes through StringUtils.encode before sending.
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username2 = StringUtils.encode(username);
        ExpressApi.getInstance().getTakeImg(username2, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> heads) {
                // -1: a response was received
                if (code == -1) {
                    System.out.println(response);
                    // The body is parsed as an object whose "code" is a numeric string and whose
                    // "info" holds either a message to toast or the payload.
                    JSONObject json = JSON.parseObject(response);
                    int status = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    // For a negative status, the info text is toasted on the handler's thread and
                    // no message is sent, so the screen stays open with no pages.
                    if (status < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    // Status 0 hands the raw info string to message 1. Status 1 toasts info, then
                    // sends message 3. Status 2 sends message 2, which only closes the dialog. Any
                    // other non-negative status sends nothing.
                    if (status == 0) {
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else if (status == 1) {

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        // Posted runnables and sent messages share one queue, so the toast above
                        // runs before message 3 opens FaceSetAct.
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else if (status == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                } else if (code == -3) {
                    // -3: the request timed out
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "网络超时！");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // On a timeout the toast is shown and the activity closes; the code
                            // still falls through to the send below.
                            finish();
                        }
                    });
                }
                // Each code other than -1 reaches the handler as a message with that value. Codes
                // with no matching case only close the dialog, and -3 arrives here after its
                // posted runnable.
                handler.sendEmptyMessage(code);
            }
        }, context);
    }

    /**
     * Own-codes request used when the tag is "0"; it handles statuses like loadQrQueue but calls
     * getMyQrCode.
     */
    private void loadMyQrCode() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String username2 = StringUtils.encode(username);
        ExpressApi.getInstance().getMyQrCode(username2, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> heads) {
                // -1: a response was received
                if (code == -1) {
                    System.out.println(response);
                    JSONObject json = JSON.parseObject(response);
                    int status = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    if (status < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        return;
                    }

                    Message msg = new Message();
                    if (status == 0) {
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else if (status == 1) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                        msg.what = 3;
                        handler.sendMessage(msg);
                    } else if (status == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                } else if (code == -3) {
                    // -3: the request timed out
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, "网络超时！");
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            finish();
                        }
                    });
                }
                handler.sendEmptyMessage(code);
            }
        }, context);
    }

    /**
     * Returns the QR bitmap for s with side length i. If encoding throws either exception, the
     * stack trace is printed and the caller gets null.
     */
    private Bitmap createQrBitmap(String s, int i) {
        try {
            return BarcodeUtils.createQrCode(s, i);
        } catch (WriterException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Serves one QrFragment per entry, reading the activity's qrCodeList and pageTitles directly.
     */
    class QrPagerAdapter extends FragmentStatePagerAdapter {

        public QrPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call from this position's item list; position stays
            // below qrCodeList's size because the count comes from the aligned pageTitles.
            return new QrFragment(context, position, qrCodeList.get(position).getData());
        }
        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // The narrowing cast holds because every fragment this adapter creates is a
            // QrFragment.
            return (QrFragment) super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; with aligned arrays it equals position, so
            // position 1 of 2 gives the second title.
            return pageTitles[position % pageTitles.length];
        }

        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are always recreated
            return -2;
        }
    }
}
