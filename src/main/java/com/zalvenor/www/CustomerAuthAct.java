/*
 * Shows a signing QR code for a large customer. onCreate binds the views and starts one request,
 * and the callback forwards the outcome to the activity's Handler. On success the handler decodes
 * the "info" object, renders "wx_qrcode" as a QR image at half the screen width, joins the "intro"
 * lines into the tip text and sets the title. Each outcome closes the loading dialog.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.WriterException;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.BarcodeUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.view.ScreenUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import okhttp3.Cookie;

public class CustomerAuthAct extends BaseAct implements View.OnClickListener{
    private Context context;
    private TextView tipText;
    private ImageView qrImage;
    private TextView titleText;
    private Dialog loadingDialog;
    /**
     * Accumulates intro lines across message 0 calls and is never reset, so a second success
     * appends the lines again after the first set.
     */
    private String introText = "";

    /**
     * Message 0 carries the server's "info" object under "res". Any other message only closes
     * the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    JSONObject response = JSON.parseObject(msg.getData().getString("res"));
                    Bitmap bitmap = null;
                    try {
                        // The side length is half the screen width; if encoding throws, the trace
                        // is printed and bitmap stays null.
                        bitmap = BarcodeUtils.createQrCode(response.getString("wx_qrcode"),
                                ScreenUtils.getScreenWidth(CustomerAuthAct.this)/2);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                    // Set as the view's background rather than its image source, so it is drawn to
                    // fill the view's bounds.
                    qrImage.setBackground(bitmapDrawable);
                    JSONArray intro = response.getJSONArray("intro");
                    // Each line gets a leading newline; intro ["a", "b"] yields "\na\nb", so the
                    // text starts with an empty line.
                    for (int i = 0; i < intro.size(); i++) {
                        introText += "\n" + intro.get(i);
                    }
                    tipText.setText(introText);
                    titleText.setText(response.getString("title"));

                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;
                default:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_auth_activity);
        context = this;

        initViews();
        // Views must be bound before loading starts, because the handler writes into tipText,
        // qrImage and titleText.
        loadAuthData();
    }

    private void loadAuthData() {
        // Shown before the request so that every branch below has a dialog to dismiss.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String username = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // Only the username is encoded; the token is sent as stored.
        username = StringUtils.encode(username);
        ExpressApi.getInstance().getBigCustomerQrcode(username, token, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String response, List<Cookie> heads) {
                // -1: a response was received
                if (code == -1) {
                    System.out.println(response);
                    JSONObject json = JSON.parseObject(response);
                    // The "code" field is a numeric string; parseInt turns it into the status
                    // tested below.
                    int status = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");

                    // A negative status shows "info" and stops. Status 0 sends the data as message
                    // 0. Any other status sends message 2.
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
                        msg.what = 0;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                    return;
                }
                // Codes other than -1 reach the handler as message 2.
                handler.sendEmptyMessage(2);
            }
        }, context);
    }

    private void initViews() {
        // The activity is its own click listener, and onClick handles only this back image by
        // closing the screen.
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headText = findViewById(R.id.headtext);
        headText.setText("大客户签约二维码");
        tipText = findViewById(R.id.tv_tip);
        qrImage = findViewById(R.id.iv_qrcode);
        titleText = findViewById(R.id.tv_title);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headimg:
                finish();
                break;
        }
    }
}
