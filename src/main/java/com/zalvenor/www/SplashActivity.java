/*
 * Shows a full-screen launch page that either opens GuideActivity or fetches an advert and then
 * moves on to MainActivity. checkLogin sends stored credentials to getAdvert, and the callback
 * turns the reply into a message. The handler then shows the advert image and starts a four-second
 * countdown. The countdown ending, a tap on the image or a tap on the timer text opens
 * MainActivity and closes this screen, whichever happens first. Network failures go straight to
 * MainActivity, and a login-required reply goes to LoginActivity.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.HttpCallback;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import okhttp3.Cookie;

/**
 * 启动页,加载信息的页面
 */
public class SplashActivity extends Activity implements View.OnClickListener {

    private Context context;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private Dialog dialog;

    private String imageUrl, title, shareUrl, content, url, type;
    private TextView timerText;
    private SplashCountdown timer;
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
        setContentView(R.layout.activity_welcome_layout);
        PreferenceUtils.getInstance(this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全屏
        context = this;
        imageLoader = ImageLoader.getInstance();
        PreferenceUtils.getInstance(this);
        imageView = (ImageView) findViewById(R.id.ImageView);
        imageView.setOnClickListener(this);
        timerText = (TextView) findViewById(R.id.tv_timer);
        timerText.setOnClickListener(this);
        // Runs 4000 ms with a tick every 1000 ms. It starts only once the advert arrives, so
        // failed requests never reach onFinish.
        timer = new SplashCountdown(4000, 1000);
        // The "launch" flag defaults to true, so with no stored value the guide is shown and no
        // advert is requested.
        if (PreferenceUtils.getBoolean2("launch", true)) { ToastUtils.startActivity(context, GuideActivity.class); finish(); } else checkLogin();
        PreferenceUtils.getInstance(context);
        // username is read after checkLogin has started. It is used only by the image tap, which
        // cannot run before onCreate returns.
        username = PreferenceUtils.getString2("username", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ImageView:
                // The key is built per user, e.g. username u1 stores 2 under "u1currentIndex";
                // with no stored username the key is just "currentIndex".
                PreferenceUtils.putInt2(username + "currentIndex", 2);
                ToastUtils.startActivity(context, MainActivity.class);
                timer.cancel();
                finish();
                break;
            case R.id.tv_timer:// 跳过
                timer.cancel();
                ToastUtils.startActivity(context, MainActivity.class);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * 获取启动页广告信息
     */
    private void checkLogin() {
        // Credentials are read straight from the "user_set" preferences file, and both pass
        // through StringUtils.encode before the request.
        SharedPreferences userPref = getSharedPreferences("user_set", MODE_PRIVATE);
        String username = userPref.getString("username", "");
        String pwd = userPref.getString("token", "");
        username = StringUtils.encode(username);
        pwd = StringUtils.encode(pwd);
        dialog = ExpressApi.createLoadingDialog(this, "");
        dialog.show();
        ExpressApi.getInstance().getAdvert(username, pwd, new HttpCallback.Callback() {
            @Override
            public void execute(int status, String res, List<Cookie> cookies) {
                if (status == -1) {
                    System.out.println(res);
                    JSONObject json = JSON.parseObject(res);
                    int code = Integer.parseInt(json.getString("return_code"));
                    final String info = json.getString("return_info");
                    // A negative code shows the server text and closes the splash without opening
                    // any other screen.
                    if (code < 0) {
                        handler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                                dialog.dismiss();
                                finish();
                            }
                        });
                        return;
                    }
                    Message message = new Message();
                    Bundle bundle;
                    if (code == 0) {
                        message.what = 0;
                        bundle = new Bundle();
                        bundle.putString("res", info);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else if (code == 2) {
                        message.what = 2;
                        handler.sendMessage(message);
                    }
                    return;
                } else {
                    // Transport statuses such as -2 and -3 are forwarded as message codes.
                    handler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    class SplashCountdown extends CountDownTimer {
        public SplashCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ToastUtils.startActivity(context, MainActivity.class);
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division floors the remaining time, e.g. 2950 ms left shows 2.
            timerText.setText("  " + (millisUntilFinished / 1000) + "");
        }
    }

    private Handler handler = new Handler() {

        // Runs on the main thread, and every case except 0 leaves this screen.
        public void handleMessage(android.os.Message msg) {
            Bundle bundle = null;
            switch (msg.what) {
                case -3:
                    ToastUtils.showToastRes(context, R.string.net_timeout);
                    ToastUtils.startActivity(context, MainActivity.class);
                    finish();
                    break;
                case -2:
                    ToastUtils.showToastRes(context, R.string.net_failed);
                    ToastUtils.startActivity(context, MainActivity.class);
                    finish();
                    break;
                case 0:
                    dialog.dismiss();
                    bundle = msg.getData();
                    String advertInfo = bundle.getString("res");
                    // return_info must itself be a JSON object string that holds the advert
                    // fields.
                    JSONObject json = JSON.parseObject(advertInfo);
                    title = json.getString("title");
                    shareUrl = json.getString("shareurl");
                    imageUrl = json.getString("");
                    content = json.getString("content");
                    url = json.getString("url");
                    type = json.getString("type");
                    ImageLoaderUtil.displayImageWithPlaceholder(imageLoader, imageUrl, imageView, 0);
                    // The four seconds count from here, after the image request has been made.
                    timer.start();
                    break;
                case 2:
                    ToastUtils.showToast(context, "");
                    ToastUtils.startActivity(context, LoginActivity.class);
                    finish();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press finishes and then ends the whole process with System.exit(0); other keys go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                System.exit(0);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the image loader's in-memory cache when the splash goes away.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }
}
