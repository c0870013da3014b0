/*
 * Lists the QR code entries given to the constructor. Each row shows the entry's drawable and
 * name, an optional note, a print button when the entry allows printing, and a save button.
 * Printing first checks the printer with PrintUtils.checkBloothe. If the check passes,
 * requestQrTemplate fetches print data through ExpressApi, and the handler passes it to PrintUtils
 * and loads a local asset page in the WebView with a JavaScript bridge bound to the same handler.
 * Saving renders the row's container to a bitmap, which the handler writes as a JPEG to external
 * storage and adds to MediaStore.
 */
package com.zalvenor.www.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.PrintMangerActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.QrCodeBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;

public class QrFragment extends Fragment{
    private int mode=1;
    private ListView listView;
    private Dialog progressDialog;

    private String title="";
    private String code="";
    private String content="";
    private Bitmap bitmap=null;
    private Paint paint;
    private Canvas canvas;
    /**
     * The entries supplied by the constructor. The adapter reads this list directly for every row.
     */
    private List<QrCodeBean.QrBean> qrBeans;
    private Context context;
    private WebView webView;
    private QrAdapter adapter;
    public QrFragment() {
    }

    /**
     * A fragment recreated through the empty constructor has no qrBeans; its list then shows no
     * rows.
     */
    public QrFragment(Context context, int mode,  List<QrCodeBean.QrBean> qrBeans) {
        super();
        this.context = context;
        this.qrBeans = qrBeans;
        this.mode = mode;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View  view = inflater.inflate(R.layout.qr_fragment, container, false);
        // Called before any row's print button reaches the static PrintUtils printer check.
        PrintUtils.getInstance(getActivity());
        //加载二维码列表
        listView = view.findViewById(R.id.lv_qr);
        // The WebView is loaded only after a successful template request, in handler case 1.
        webView = view.findViewById(R.id.web_tpl);
        adapter = new QrAdapter();
        listView.setAdapter(adapter);

        return view;
    }

    /**
     * 请求二维码打印数据
     */
    private void requestQrTemplate(String img, String name)
    {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        progressDialog.show();
        String userName = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        userName = StringUtils.encode(userName);
        ExpressApi.getInstance().getQrcodePrintInfo(userName,
                token,img,name, new OkHttpDns.Callback() {
                    @Override
                    public void execute(int resultCode, final String msg, List<okhttp3.Cookie> headers) {
                        if (resultCode==Activity.RESULT_OK) {
                            System.out.println(msg);
                            JSONObject resultObj = JSON.parseObject(msg);
                            // A missing or non-numeric "code" makes Integer.parseInt throw inside
                            // the callback.
                            int rescode = Integer.parseInt(resultObj.getString("code"));
                            final String info = resultObj.getString("info");
                            // 请求失败
                            if (rescode < 0) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(info);
                                        ToastUtils.showToast(context,info);
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                                return;
                            }
                            Message message = new Message();
                            // 请求成功
                            if (rescode==0) {
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("res", info);
                                bundle.putString("url", img);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } else if(rescode==2){
                                message.what = 2;
                                handler.sendMessage(message);
                            }
                        } else {
                            // A failed HTTP result is forwarded as its result code, and the
                            // handler's first step dismisses the dialog.
                            handler.sendEmptyMessage(resultCode);
                        }
                    }
                },context);
    }


    private class QrAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives zero rows, so getItem and getView are never called with it.
            return qrBeans == null ? 0 : qrBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return qrBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the tag holder, so every bind below resets visibility,
            // text and listeners instead of trusting the recycled view.
            ViewHolder holderCopy ;
            if (convertView == null) {
                final ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.qr_fragment_item, null);
                holder.ivQrCode = convertView.findViewById(R.id.iv_qrcode);
                holder.tvQrName=convertView.findViewById(R.id.tv_qr_name);
                holder.tvQrText =convertView.findViewById(R.id.tv_qr_text);
                holder.tvPrint = convertView.findViewById(R.id.tv_print_qr);
                holder.tvLoad=convertView.findViewById(R.id.tv_load_qr);
                holder.flContainer = convertView.findViewById(R.id.fl_container);
                convertView.setTag(holder);
                holderCopy = holder;
            } else {
                holderCopy = (ViewHolder) convertView.getTag();
            }
            final QrCodeBean.QrBean qrBean = qrBeans.get(position);
            holderCopy.ivQrCode.setBackground(qrBean.getDrawable());
            holderCopy.tvQrName.setText(qrBean.getName());
            // Only a print value of "1" shows the print button and gives it a new listener.
            // Otherwise the button is hidden, so a recycled row cannot keep a print button from
            // another entry.
            if(qrBean.getPrint().equals("1")){ //开放打印权限
                holderCopy.tvPrint.setVisibility(View.VISIBLE);
                holderCopy.tvPrint.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Printer check results: 0 starts the template request, 2 and 6 post
                        // messages 11 and 12 for their toasts, and any other result opens
                        // PrintMangerActivity with "direct" set to true.
                        int resCode = PrintUtils.checkBloothe();
                        if (resCode == 0) {
                            requestQrTemplate(qrBean.getImg(), qrBean.getName());
                        } else if (resCode == 2) {//没有纸
                            Message message=new Message();
                            message.what=11;
                            handler.sendMessage(message);
                        } else if(resCode==6) {//盖子打开
                            Message message=new Message();
                            message.what=12;
                            handler.sendMessage(message);
                        } else{
                            Intent intent = new Intent(context, PrintMangerActivity.class);
                            intent.putExtra("direct", true);
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                holderCopy.tvPrint.setVisibility(View.GONE);
            }

            holderCopy.tvLoad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures the row's container as drawn on screen at tap time, and passes the
                    // bitmap and the entry name to handler case 3.
                    Bitmap bitmap=  CameraImageUtil.createBitmapFromView(holderCopy.flContainer);
                    Message message=new Message();
                    message.what=3;
                    message.obj=bitmap;
                    Bundle bundle=new Bundle();
                    bundle.putString("name",qrBean.getName());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            });

            String qrNote = qrBean.getNote();
            if(TextUtils.isEmpty(qrNote)){
                holderCopy.tvQrText.setVisibility(View.GONE);
            }else{
                // The regex "\\\\n" matches a literal backslash followed by n. A note stored as
                // "Line1\nLine2", with those two characters, is shown on two lines.
                String newNote = qrNote.replaceAll("\\\\n","\n");
                holderCopy.tvQrText.setVisibility(View.VISIBLE);
                holderCopy.tvQrText.setText(newNote);
            }
            return convertView;
        }
        class ViewHolder
        {
            private ImageView ivQrCode;
            private TextView tvQrName;
            private TextView tvQrText;
            private TextView tvPrint;
            private TextView tvLoad;
            private FrameLayout flContainer;
        }

    }



    /**
     * Every message first dismisses the dialog if one exists. Cases 11 and 12 come from the row
     * print check, not from a network reply.
     */
    private Handler handler = new Handler()
    {

        public void handleMessage(Message msg)
        {
            if (progressDialog != null)
                progressDialog.dismiss();
            switch (msg.what)
            {
                // "res" must be JSON whose code is "0". Then "info" holds a "tpl" that is decoded
                // and has three entities unescaped, so &lt;b&gt; becomes <b>.
                case 100: //打印模板
                    Bundle bundle= msg.getData();
                    JSONObject resultObj = JSON.parseObject(bundle.getString("res"));
                    String code = resultObj.getString("code");
                    if(code.equals("0")){
                        JSONObject dataObj = JSON.parseObject(resultObj.getString("info"));
                        String qtpl= dataObj.getString("tpl");
                        String pqtpl = StringUtils.decode(qtpl);
                        pqtpl = pqtpl.replace("&lt;","<").replace("&gt;",">")
                                .replace("&#34;","\"");
                        PrintUtils.testGetRoot(pqtpl,false,true);
                    }else {
                        ToastUtils.showToast(context, StringUtils.decode(resultObj.getString("info")));
                    }
                    break;
                case 1:
                    // "res" must parse as a JSON array. It is re-serialised and handed to
                    // PrintUtils.parseqr before the page loads.
                    PrintUtils.parseqr(JSON.parseArray(msg.getData().getString("res")).toJSONString());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.loadUrl("file:///android_asset/ejs/index.html?");
                    // The bridge receives this same handler, so messages from the page come back
                    // through handleMessage.
                    webView.addJavascriptInterface(new PrintUtils.WebPrintBridge(handler, false), "jsinterface");
                    break;
                case 3://保存二维码图片
                    Bitmap bitmap= (Bitmap) msg.obj;
                    File file;
                    try {
                        // 获取SD卡路径
                        file = new File(Environment.getExternalStorageDirectory(), "diancan");
                        if(!file.exists()) {
                            file.mkdirs();
                        }
                        // The file is named after the entry. For example, the name "Front" gives
                        // Front.jpg, and an existing file with that name is overwritten.
                        String name=msg.getData().getString("name")+".jpg";
                        File imgFile=new File(file, name);
                        FileOutputStream outSTr = new FileOutputStream(imgFile);
                        //把位图输出到指定的文件中
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outSTr);
                        outSTr.flush();
                        outSTr.close();
                        // A failed MediaStore insert is caught on its own, so the scan broadcast
                        // and the success toast still run after it.
                        try {
                            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                                    imgFile.getAbsolutePath(), name, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        Uri uri = Uri.fromFile(imgFile);
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,uri));
                        ToastUtils.showToast(context, "保存成功路径:"+name);
                    } catch (Exception e) {
                        // Any other failure while writing is only printed as a stack trace, and no
                        // toast tells the user.
                        e.printStackTrace();
                    }
                    break;
                case 11://打印机缺纸
                    ToastUtils.showToast(context, "打印机缺纸！");
                    break;

                case 12://盖子打开
                    ToastUtils.showToast(context, "纸仓未关闭！");
                    break;

            }
        }
    };






}
