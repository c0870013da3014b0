/*
 * Checks a server for a newer app version, shows an update dialog over a current activity,
 * downloads the package and launches the system installer. onStartCommand picks the host activity
 * from the "tag" extra and calls requestVersionInfo. Its callback hands the JSON result to the
 * handler, which compares the advertised code with the installed one and either stops the service
 * or calls showUpdateDialog. VersionDialog runs a DownloadTask when its right button is pressed.
 * That task writes to the getApkFile path and, on reaching 100 percent, sets the service-wide
 * downloaded flag so the next press installs instead. Both install paths first require the archive
 * to have the same package name and signatures as the installed app.
 */
package com.zalvenor.www.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.AboutActivity;
import com.zalvenor.www.MainActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.bean.VersionUpdateBean;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.NetworkUtil;
import com.zalvenor.www.util.PhoneUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import okhttp3.Cookie;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The service is started, not bound (onBind returns null), and onCreate moves it to the foreground
 * before any check or download runs.
 */
public class VersionManagerService extends Service {

    /**
     * Target file chosen by getApkFile when the dialog is shown; it is passed to VersionDialog and
     * later to installApk.
     */
    private File apkFile;

    /**
     * Last percentage published by DownloadTask, from 0 to 100. onDownloadFinished installs only
     * when it equals 100, and updateProgress hides the percentage text while it is 0.
     */
    private int downloadProgress;

    /**
     * Set true only after a complete download and reset on every onStartCommand. While it is true,
     * the dialog's right button installs instead of downloading again.
     */
    private boolean downloaded = false;

    private VersionUpdateBean updateInfo;
    /**
     * Advertised version code kept as a string; the handler parses it with Integer.valueOf, so a
     * non-numeric value throws there.
     */
    private String versionCode;
    Activity activity;
    /**
     * Value of the starting intent's "tag" extra. "1" makes MainActivity.instance the host and any
     * other value AboutActivity.currentActivity; "0" also makes an up-to-date result show a toast.
     */
    private String tag ="1";
    private Notification notification;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that builds the
     * service, which for a service is the main thread, so parsing and dialog display happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200) {
                Bundle bundle = msg.getData();
                String result = bundle.getString("result");
                JSONObject respondJson = JSON.parseObject(result);
                versionCode = respondJson.getString("code");
                updateInfo = new VersionUpdateBean();
                updateInfo.setContent(respondJson.getString("content"));//更新内容
                updateInfo.setVersions(respondJson.getString("ver"));//版本号
                updateInfo.setIsforce(respondJson.getString("force"));//强制更新
                updateInfo.setUrl(respondJson.getString("url"));
                // Example: a server code of 12 with installed code 12 stops the service, while 13
                // goes on to the dialog.
                int newCode = Integer.valueOf(versionCode);
                int currentCode = PhoneUtils.getVersionCode(getApplicationContext());
                if (newCode <= currentCode) {//没有更新版本
                    // Only a check started with tag "0" reports "already latest"; a tag "1" check
                    // stops silently.
                    if(tag.equals("0")) {
                        ToastUtils.showToast(getApplicationContext(), "当前已是最新版本");
                    }
                    VersionManagerService.this.stopSelf();
                    return;
                }
                //显示更新提示窗口
                showUpdateDialog();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a foreground notification must name a channel, so the channel is
        // registered before the builder uses its id.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            String channelId = "com.zalvenor.www";
            String channelName = "Channel One";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            createNotificationChannel(channelId, channelName, importance);
            Notification notification = new Notification.Builder(getApplicationContext())
                    .setChannelId(channelId).build();
            // Both branches use notification id 1, and the service stays in the foreground until
            // it stops itself.
            startForeground(1, notification);
        } else {
            Notification notification = new Notification();
            startForeground(1, notification);
        }
    }

    /**
     * Registers a high-importance channel with red lights, a badge and public lock-screen
     * visibility. Registering the same id again on a later onCreate does not create a second
     * channel.
     */
    @TargetApi(26)
    private void createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Reset so a completed download from an earlier start is not reused; the dialog then
        // downloads again.
        downloaded = false;
        try {
            // If the intent is null, as on a restart, the exception is swallowed and tag keeps its
            // previous value.
            tag = intent.getStringExtra("tag");
        } catch (Exception e) {
        }
        if (tag.equals("1")) {
            // The host activity comes from static fields on the two activities and may be null;
            // showUpdateDialog checks for that.
            activity = MainActivity.instance;
        } else {
            activity = AboutActivity.currentActivity;
        }

        requestVersionInfo();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        this.stopSelf();
        super.onDestroy();
    }

    //显示更新提示框
    private void showUpdateDialog() {
        // The path is fixed before the delayed post so the dialog and installApk work on the same
        // file.
        apkFile = getApkFile();
        // The dialog is shown 100 ms later and only if the host holds window focus. Otherwise
        // nothing is shown and the service keeps running.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.hasWindowFocus()) {
                    new VersionDialog(activity, updateInfo, apkFile, R.style.SaleMessageDialog).show();
                }
            }
        }, 100);
    }

    public File getApkFile() {
        // The file sits at the external storage root as <package name>.apk, so every download
        // overwrites the same file.
        File cacheFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName() + ".apk");
        return cacheFile;
    }

    /**
     * Works in two modes. With an update bean it is the update prompt; without one
     * (single-argument constructor) it is an exit confirmation whose right button finishes the
     * activity.
     */
    class VersionDialog extends Dialog implements View.OnClickListener {
        private TextView titleView;
        private TextView msgView;
        private LinearLayout contentLayout;
        private LinearLayout rightLayout;
        private LinearLayout msgLayout;
        private Button leftButton;
        private Button rightButton;
        private View divider;
        private ProgressBar progressBar;
        private TextView progressText;
        private Activity activity;
        private VersionUpdateBean updateBean;
        /**
         * True whenever an update bean was passed, meaning update mode; the server's force flag is
         * read separately in onCreate.
         */
        private boolean forceUpdate = false;
        /**
         * Built from getApkFile, so it matches the service's apkFile path. Downloads write here
         * and onDownloadFinished installs from here.
         */
        String apkPath = getApkFile().toString();    //apk保存路径
        private File apkFile;
        private int theme;
        private FrameLayout progressLayout;

        public VersionDialog(Activity context) {
            super(context);
            this.activity = context;
            this.updateBean = null;
        }

        public VersionDialog(Activity activity, VersionUpdateBean updateBean, File apkFile, int theme) {
            super(activity, theme);
            this.activity = activity;
            this.updateBean = updateBean;
            this.apkFile = apkFile;
            this.theme = theme;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_customer);
            progressLayout = findViewById(R.id.lly_pro);
            progressText = findViewById(R.id.tv_progress);
            progressBar = findViewById(R.id.download_item_progressBar);
            contentLayout = findViewById(R.id.ll_dialog_cust);
            titleView = findViewById(R.id.tv_title_dialog);
            msgLayout = findViewById(R.id.ll_msg_dia_cust);
            msgView = findViewById(R.id.tv_msg_dia_cust);
            leftButton = findViewById(R.id.bt_left_dialog);
            rightButton = findViewById(R.id.bt_right_dialog);
            divider = findViewById(R.id.v_divider);
            rightLayout = (LinearLayout) findViewById(R.id.ll_right_dialog);
            leftButton.setOnClickListener(this);
            rightLayout.setOnClickListener(this);
            leftButton.setText(activity.getString(R.string.exit_cancel));
            forceUpdate = this.updateBean != null;
            if (forceUpdate) {
                // In update mode neither the back key nor a tap outside closes the dialog.
                this.setCancelable(false); //点击空白处和返回键都不能取消Dialog
                this.setCanceledOnTouchOutside(false);
                // A force value of "1" hides the cancel button and its divider, which leaves the
                // right button as the only way out.
                if (updateBean.getIsforce().equals("1")) {
                    leftButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    leftButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                // In update mode the content is 4/5 of the screen width, e.g. 864 px on a 1080 px
                // screen; exit mode below uses 9/10, i.e. 972 px.
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (PhoneUtils.getScreenWidth((Context) activity) * 4.0 / 5.0), ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(lps);
                titleView.setText("（V" + updateBean.getVersions() + "）");
                if (updateBean.isDownloadStatus()) {
                    rightButton.setText(activity.getString(R.string.bt_install));
                    progressText.setVisibility(View.GONE);
                } else {
                    rightButton.setText(activity.getString(R.string.bt_update));
                }
                // The server separates lines with the literal sequence |;|, and the regex escapes
                // each | to split on it. Lines are rejoined with newlines, e.g. "Fix A|;|Fix B"
                // becomes two lines.
                String[] contents = updateBean.getContent().split("\\|;\\|");
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < contents.length; i++) {
                    sb.append(contents[i]);
                    if (i < contents.length - 1) {
                        sb.append("\n");
                    }
                }
                msgView.setText(sb.toString());

            } else {
                FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams((int) (PhoneUtils.getScreenWidth((Context) activity) * 9.0 / 10.0), ViewGroup.LayoutParams.WRAP_CONTENT);
                contentLayout.setLayoutParams(lps);
                rightButton.setText(activity.getString(R.string.exit));
                msgView.setText(activity.getString(R.string.text_confirm_exit));
                msgLayout.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams msgLps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            msgLayout.setLayoutParams(msgLps);
        }

        @Override
        public void onClick(View view) {

            int id = view.getId();
            if (id == R.id.ll_right_dialog) {
                // downloaded is a service field, so once any DownloadTask has finished, this press
                // installs from apkFile.
                if (downloaded) {//已下载则安装
                    installApk(apkFile, activity);
                    return;
                }
                if (forceUpdate) {
                    // A bean already marked as downloaded goes straight to installApkFromPath,
                    // which does nothing and returns false if the file is empty, missing or signed
                    // differently.
                    if (updateBean.isDownloadStatus()) {
                        rightButton.setText(activity.getString(R.string.bt_install));
                        installApkFromPath(getApplicationContext(), apkFile.getAbsolutePath());
                        progressText.setVisibility(View.GONE);
                    } else {
                        String apkUrl = updateBean.getUrl()
                                .trim();
                        DownloadTask download = new DownloadTask();
                        // downloadApk uses only params[0] as the URL; it writes to the apkPath
                        // field.
                        download.execute(apkUrl, apkPath);
                    }
                } else {
                    activity.finish();
                }
            } else if (id == R.id.bt_left_dialog) {
                dismiss();
                // Cancelling also stops the service, which ends its foreground state.
                VersionManagerService.this.stopSelf();
            }
        }

        /**
         * downloadApk runs on a background thread, while onPreExecute, updateProgress and
         * onDownloadFinished run on the main thread, so only those three touch views.
         */
        public class DownloadTask extends AsyncTask<String, Integer, String> {

            @Override
            protected String doInBackground(String... params) {
                return downloadApk(params);
            }

            @Override
            protected void onPostExecute(String result) {
                onDownloadFinished(result);
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                updateProgress(progress);
            }

            @Override
            protected void onPreExecute() {
                // Disabling the right button stops a second tap from starting a parallel download;
                // onDownloadFinished enables it again.
                progressLayout.setVisibility(View.VISIBLE);
                rightLayout.setClickable(false);
                super.onPreExecute();
            }

            protected void updateProgress(Integer... progress) {
                progressBar.setProgress(progress[0]);
                // Tests the shared field rather than progress[0]; they are the same value when
                // published from downloadApk.
                if(downloadProgress==0){
                    progressText.setVisibility(View.GONE);
                }else{
                    progressText.setVisibility(View.VISIBLE);
                    progressText.setText("（" + progress[0] + "%）");
                }
                super.onProgressUpdate(progress);

            }

            protected String downloadApk(String... params) {
                HttpClient client = new DefaultHttpClient();
                // params comes from the execute() call: params[0] is the url.
                HttpGet get = new HttpGet(params[0]);
                HttpResponse response;
                InputStream is = null;
                try {
                    response = client.execute(get);
                    // A non-200 response writes nothing. The path is still returned, and
                    // onDownloadFinished decides the outcome from downloadProgress.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        is = entity.getContent();
                        File file = new File(apkPath);
                        FileOutputStream fos = new FileOutputStream(file);
                        long total = entity.getContentLength();
                        byte[] buf = new byte[1024];
                        int len = 0;
                        int sum = 0;

                        //如果len等于-1，则说明没数据了
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;

                            // An unknown length (-1) means no progress is published inside the
                            // loop.
                            if (total > 0) {
                                // Float division avoids truncation to 0; e.g. 512000 of 2048000
                                // bytes gives 0.25 * 100 = 25. sum is an int, so this holds for
                                // files under 2 GB.
                                downloadProgress = (int) (((float) sum / total) * 100);
                                //更新进度
                                publishProgress(downloadProgress);
                            }
                        }
                        fos.flush();
                        fos.close();
                        // Without a length header, a non-empty body is treated as complete and
                        // jumps straight to 100.
                        if (total <= 0 && sum > 0) {
                            downloadProgress = 100;
                            publishProgress(downloadProgress);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the response stream and shuts down the client's connections whether
                    // or not the copy succeeded.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    client.getConnectionManager().shutdown();
                }
                // The path is returned on every outcome; success is judged only by
                // downloadProgress.
                return apkPath;
            }

            protected void onDownloadFinished(String result) {
                super.onPostExecute(result);
                rightLayout.setClickable(true);
                // 下载完毕后安装
                if (NetworkUtil.isNetworkAvailable(activity)
                        && downloadProgress == 100) {
                    downloaded = true;
                    if (rightButton != null) {
                        rightButton.setText(activity.getString(R.string.bt_install));
                        progressText.setVisibility(View.GONE);

                    }
                    File apk = new File(result);
                    // installApk re-checks the signature before launching the installer.
                    installApk(apk, activity);
                } else {
                    //下载失败时重置进度
                    downloadProgress = 0;
                    // Publishing 0 makes updateProgress reset the bar and hide the percentage
                    // text.
                    publishProgress(downloadProgress);
                    Toast.makeText(activity, "网络不给力", Toast.LENGTH_LONG).show();
                }
            }

        }
    }


    public static boolean installApkFromPath(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        if (file.length() > 0 && file.exists() && file.isFile() && isSameAppSignature(context, file)) {
            intent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false if the archive can't be parsed, names another package or has no signatures.
     * Otherwise it is true only when both signature arrays match element by element in the same
     * order. Any exception also gives false.
     */
    private static boolean isSameAppSignature(Context context, File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns without any notice when apk is null or fails the signature check.
     */
    public void installApk(File apk, Context mContext) {
        if (apk == null || !isSameAppSignature(mContext, apk)) {
            return;
        }
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // From Android N, file URIs cannot be passed to other apps, so the app's FileProvider
        // authority supplies a content URI with a read grant. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider
                    .getUriForFile(mContext, "com.zalvenor.www.fileprovider", apk);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because callers may pass a context that is not an activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(installIntent);
    }

    /**
     * 获取版本信息
     */
    private void requestVersionInfo() {
        // The callback only posts to the handler, so parsing and UI steps run on the handler's
        // thread whatever thread the callback arrives on.
        ExpressApi.getInstance().getVersion(new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String return_info, List<Cookie> getpCookies) {
                // Only code -1 carries a body to parse, and its return_code picks the branch. A
                // negative value posts an empty runnable, 0 passes return_info to the handler as
                // what 200, 2 sends what 2, which the handler does not act on, and other positive
                // values send nothing.
                if (code == -1) {
                    System.out.println(return_info);
                    JSONObject respondJson = JSON.parseObject(return_info);
                    int return_code = Integer.parseInt(respondJson.getString("return_code"));
                    String result = respondJson.getString("return_info");
                    if (return_code < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    } else {
                        Message msg = new Message();
                        if (return_code == 0) {//成功
                            msg.what = 200;
                            Bundle bundle = new Bundle();
                            bundle.putString("result", result);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (return_code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }

                    }

                } else {
                    // Any other code is forwarded as the message's what with no data attached.
                    handler.sendEmptyMessage(code);
                }
            }
        }, this.getApplicationContext());
    }
}
