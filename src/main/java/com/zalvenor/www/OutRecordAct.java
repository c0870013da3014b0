/*
 * Shows the user's scan records as a paged pull-to-refresh list, which can be filtered by a
 * keyword of at least eight characters. loadRecords fetches one page and posts it to the
 * main-thread handler. The handler flattens the server's date groups into rows, then either
 * replaces the list for page 1 or appends to it for later pages. Messages 3 and 4 carry a list
 * position in arg1 and either fetch that record's picture through submitRecord or copy its number.
 * The picture reply opens a popup whose button saves the image to external storage and the
 * gallery. pageNo and searchKeyword hold the paging state used by refresh, load-more and resume.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.adapter.OutRecordAdapter;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.OutRecordBean;
import com.zalvenor.www.bean.RecordDataBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.org.PullListView;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;

/**
 * 扫码记录
 */
public class OutRecordAct extends BaseAct implements View.OnClickListener,PullListView.ListViewListener{

    private Context context;
    private PullListView pullListView;
    private OutRecordAdapter recordAdapter;
    private Dialog submitDialog;
    private TextView searchButton;
    private ClearEditText searchEdit;

    /**
     * Shared image loader singleton; its memory cache is cleared in onDestroy.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Backing list handed to every adapter this screen creates, so the row positions in messages
     * index into it.
     */
    private List<OutRecordBean> recordList = new ArrayList<>();

    /**
     * Page last requested: set to 1 on resume, refresh and search, and increased on load-more.
     */
    private int pageNo = 1;
    /**
     * Keyword of the last accepted search, reused by refresh, load-more and resume; it stays empty
     * until a search is accepted.
     */
    private String searchKeyword = "";

    /**
     * Runs on the thread that builds the activity, since no Looper is passed; it performs all list
     * and popup updates.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the submit dialog if one has been made, including list results
            // that never opened it.
            if (submitDialog != null){
                submitDialog.dismiss();
            }
            switch (msg.what) {
                // What 1 carries the page's JSON array string under res and the requested page
                // number, as a string, under page.
                case  1:
                    String result = msg.getData().getString("res");
                    String page = msg.getData().getString("page");
                    Log.e("列表数据-----", result);
                    boolean noMoreData = true;
                    JSONArray dataArray = JSONArray.parseArray(result);
                    List<OutRecordBean> mList = new ArrayList<>();
                    mList.clear();
                    // Each server element is a date group whose count and date_time are copied
                    // into every row of its data array. Example: one group with count "2" and two
                    // items yields two rows, both carrying count "2" and that group's date.
                    if (dataArray.size() > 0){
                        for (int i=0;i<dataArray.size();i++) {
                            RecordDataBean dataBean = parseRecordData(dataArray.getJSONObject(i));
                            JSONArray array = dataBean.getData();
                            for (int j=0;j<array.size();j++) {
                                OutRecordBean bean = parseOutRecord(array.getJSONObject(j),dataBean.getCount(),dataBean.getDate_time());
                                mList.add(bean);
                            }
                        }
                    }
                    // Page 1 replaces the list and builds a fresh adapter, then ends the
                    // pull-to-refresh; later pages append and mark no more data when they brought
                    // no rows.
                    if (page.equals("1")) {
                        recordList.clear();
                        recordList.addAll(mList);
                        recordAdapter = new OutRecordAdapter(context,recordList,handler);
                        pullListView.setAdapter(recordAdapter);
                        pullListView.stopRefresh();
                        pullListView.finishLoad(true);
                    } else {
                        recordList.addAll(mList);
                        recordAdapter.notifyDataSetChanged();
                        if (mList.size() != 0) {
                            noMoreData = false;
                        }
                        pullListView.setNoMoreData(noMoreData);
                        pullListView.finishLoad(false);
                    }
                    break;
                case 3:
                    // arg1 is a position in recordList; the row's id selects the picture, and its
                    // num becomes the saved file name.
                    submitRecord(recordList.get(msg.arg1).getId(), recordList.get(msg.arg1).getNum());
                    break;
                case 4:
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the row's num to the clipboard and confirms with a toast.
                    cmb.setText(recordList.get(msg.arg1).getNum());
                    ToastUtils.show(context, "复制成功");
                    break;
                case 5:
                    // Inflates the popup, shows it, and loads the picture from the URL under res
                    // into its image view.
                    final View view = LayoutInflater.from(context).inflate(R.layout.test_activity , null);
                    PopupUtils.show(OutRecordAct.this,view);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.iv_test);
                    String imgUrl = msg.getData().getString("res");
                    ImageLoaderUtil.displayImage(imageLoader, imgUrl, imageView);
                    // 消息处理完后会被回收，先取出运单号
                    final String name = msg.getData().getString("name");

                    view.findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A bitmap the size of the screen receives a drawing of the image
                            // view, and that bitmap is what gets saved.
                            Bitmap bitmap = Bitmap.createBitmap(PhoneUtils.getScreenWidth(context), PhoneUtils.getScreenHeight(OutRecordAct.this), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);imageView.draw(canvas);
                            try {

                                // Files go into a zalvenor folder at the root of external storage,
                                // which is created on the first save.
                                File pictureFile = new File(Environment.getExternalStorageDirectory(), "zalvenor");

                                if (!pictureFile.exists()) {
                                    pictureFile.mkdirs(); // 创建一个目录
                                }

                                // 图片名称
                                String photoString = name + ".jpg";
                                // 图片文件
                                File file = new File(pictureFile, photoString);
                                // Written as JPEG at quality 100; the stream is flushed and closed
                                // before the file is handed to the media store.
                                FileOutputStream fos = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                fos.flush();
                                fos.close();
                                // 其次把文件插入到系统图库
                                try {
                                    // insertImage adds a copy of the file to the system picture
                                    // store under the same title; a FileNotFoundException here is
                                    // only logged, so the scan broadcast still runs.
                                    MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                            file.getAbsolutePath(), photoString, null);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // 最后通知图库更新
                                Uri uri = Uri.fromFile(file);
                                // The scan broadcast makes the file in the zalvenor folder itself
                                // appear in the gallery as well.
                                context.sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                // The toast shows only the file name, not the folder; any other
                                // exception in the save path is printed and no toast appears.
                                ToastUtils.show(context, "保存成功路径:"+photoString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(view);
                            // The direct onResume call reloads page 1 with searchKeyword, which
                            // replaces the list.
                            onResume();
                        }
                    });
                    break;
                default:// 失败时结束刷新或加载
                    // Handles what 2, negative codes and raw transport statuses by ending
                    // whichever gesture is running, chosen by pageNo: 1 means a refresh, and
                    // anything higher means a load-more.
                    if (pageNo == 1) {
                        pullListView.stopRefresh();
                    } else {
                        pullListView.stopLoadMore(false);
                    }
                    break;
            }
        };
    };

    /**
     * Builds one row from an item plus its group's count and date_time; fields missing from the
     * item come back as null from fastjson's getString.
     */
    private OutRecordBean parseOutRecord(JSONObject object,String count,String date_time){
        OutRecordBean bean = new OutRecordBean();
        bean.setCount(count);
        bean.setDate_time(date_time);
        bean.setId(object.getString("id"));
        bean.setGet_time(object.getString("get_time"));
        bean.setNum(object.getString("num"));
        return bean;
    }

    /**
     * The nested data value is read as text and then parsed again into a JSONArray, which the
     * handler walks item by item.
     */
    private RecordDataBean parseRecordData(JSONObject object){
        RecordDataBean bean = new RecordDataBean();
        bean.setCount(object.getString("count"));
        bean.setDate_time(object.getString("date_time"));
        bean.setData(JSON.parseArray(object.getString("data")));
        return bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.out_record_activity);
        context = this;
        // No load starts here; onResume, which follows creation, starts the first one.
        initViews();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reloads from page 1 each time the screen returns to the foreground.
        pageNo = 1;
        loadRecords(pageNo, searchKeyword);
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);

        TextView headTextView = (TextView) findViewById(R.id.headtext);
        headTextView.setText("扫码记录");

        searchEdit = (ClearEditText) findViewById(R.id.et_search);

        searchButton = (TextView) findViewById(R.id.tv_search);
        searchButton.setOnClickListener(this);

        pullListView = (PullListView) findViewById(R.id.pl_list);
        pullListView.setEnabled(true);

        pullListView.setPullRefreshEnable(true);
        pullListView.setPullLoadEnable(true);
        pullListView.setListViewListener(this);

        // An initial adapter over the empty list gives the view one before page 1 arrives; the
        // page-1 result replaces it.
        recordAdapter = new OutRecordAdapter(context,recordList,handler);
        pullListView.setAdapter(recordAdapter);
    }

    /* (非 Javadoc)
    * @Description: 1、点击返回的时候finish
    * 2、按运单号搜索
    * @see android.view.View.OnClickListener#onClick(android.view.View)
    */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headimg:
                finish();
                break;

            case R.id.tv_search:
                String content = searchEdit.getText().toString().trim();

                // A search needs at least 8 characters after trimming. The text is saved to
                // searchKeyword and pageNo restarts at 1, so refresh and load-more use it.
                if (content.length() >= 8){
                    searchKeyword = content;
                    pageNo = 1;
                    loadRecords(pageNo, searchKeyword);
                } else {
                    ToastUtils.show(context,"请填写完整运单号");
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the cached bitmaps held by the shared loader before the activity is torn down.
        imageLoader.clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Refresh keeps the current keyword and restarts at page 1.
        pageNo = 1;
        loadRecords(pageNo, searchKeyword);
    }

    @Override
    public void onLoadMore() {
        // pageNo is advanced before the request, so it already names the page being loaded when
        // the reply arrives.
        pageNo++;
        loadRecords(pageNo, searchKeyword);
    }



    /**
     * pageNum is final so that the callback can tag the reply with the page it asked for; the
     * handler uses that tag, not pageNo, to choose between replacing and appending.
     */
    private void loadRecords(final int pageNum, String searchKey) {

        // Credentials are read fresh from preferences on every request.
        final String username = PreferenceUtils.getString2("username", "");
        final String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.formatUsername(username);
        ExpressApi.getInstance().getScanList(user, token, pageNum, searchKey, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String result, List<Cookie> headers) {

                // Status -1 is the branch that parses result as a reply with code and info: code 0
                // sends info as what 1, code 2 sends what 2, and other non-negative codes send
                // nothing.
                if (status == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    // Negative codes show a toast and are then forwarded, so the refresh or load
                    // ends.
                    if (code < 0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        handler.sendEmptyMessage(code);
                    } else {
                        Message msg = new Message();
                        if (code == 0) {
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            bundle.putString("page", String.valueOf(pageNum));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Status -5 issues the same request again with the same page and keyword, and
                    // the status is still sent so the current gesture ends; each further -5
                    // repeats this.
                    if (status == -5){
                        loadRecords(pageNum, searchKey);
                    }
                    handler.sendEmptyMessage(status);
                }
            }
        }, this);
    }

    /**
     * name is carried through to the popup, where it becomes the file name when the picture is
     * saved.
     */
    private void submitRecord(String id, final String name){
        submitDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后...");
        submitDialog.show();

        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String user = StringUtils.formatUsername(username);
        ExpressApi.getInstance().showScanPic(user, token, id, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String result, List<Cookie> headers) {

                if (status == -1) {
                    System.out.println(result);
                    JSONObject obj = JSON.parseObject(result);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");
                    // Negative codes show a toast and close the dialog here without sending a
                    // message, so the list state is left alone.
                    if (code < 0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (submitDialog != null){
                                    submitDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Code 0 puts the picture URL from info under res and the name under name,
                        // for what 5.
                        if (code == 0) {
                            msg.what = 5;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            bundle.putString("name",name);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        } else if (code == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    // Transport statuses reach the handler's default branch, which dismisses the
                    // dialog and also stops the list's refresh or load-more.
                    handler.sendEmptyMessage(status);
                }
            }
        }, this);
    }
}
