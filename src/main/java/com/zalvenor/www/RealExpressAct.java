/*
 * Checks a shipment's sender by reading the front of an ID card, then submits the result before
 * uploading the photo. Tapping the photo frame opens the OCR camera, which writes to the picture
 * file. onActivityResult runs ID-card recognition on that file, fills the name and number views
 * and serializes the card fields into idCardJson. Saving goes ahead only when the recognized name
 * equals the "name" extra; submitVerification then posts idCardJson with the order id. Network and
 * native-init callbacks report through sendResult to resultHandler, and a code 0 reply starts the
 * signed upload of the same image and closes the screen.
 */
package com.zalvenor.www;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.baidu.ocr.ui.camera.CameraNativeHelper;
import com.google.gson.Gson;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.RealBean;
import com.zalvenor.www.callback.OssCallback2;
import com.zalvenor.www.callback.OssUploader;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.HashHelper;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StorageUtils;
import com.zalvenor.www.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 实名认证
 */
public class RealExpressAct extends BaseAct implements View.OnClickListener {
    /**
     * Request code for the OCR camera; onActivityResult handles only results that carry this code.
     */
    private static final int requestCodeCamera = 102;
    private ImageView idBgView;
    private TextView nameView;
    private TextView numberView;
    private String tempText = "";
    private Context context;
    /**
     * Gson JSON of the last recognized card fields; it stays empty until a recognition succeeds,
     * and submitVerification sends whatever it holds.
     */
    private String idCardJson = "";
    /**
     * Sender name from the launching intent's "name" extra; the save button compares the
     * recognized name to it, and a missing extra (null) never matches, because String.equals(null)
     * is false.
     */
    private String recipientName = "";
    /**
     * Order id from the "orderid" extra, sent along with the card JSON.
     */
    private String orderId = "";
    /**
     * Created anew by each submitVerification call; resultHandler and the error runnable dismiss
     * it.
     */
    private Dialog loadingDialog;
    private OssCallback2 uploader;
    /**
     * Built in onCreate around uploader, and used in resultHandler case 0 to upload imagePath.
     */
    private OssUploader uploadTask;
    /**
     * Created on the main thread, so its messages run there. what 0 means the submission was
     * accepted, and "res" holds the server's info as JSON. what 1 means "res" holds text to toast.
     * what 2 dismisses the loading dialog and toasts "res" when present.
     * Any other what value matches no case and does nothing.
     */
    private Handler resultHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String body = msg.getData().getString("res");
                    JSONObject object = JSON.parseObject(body);

                    // The sign is the MD5 of the sign key followed by user name, token and time,
                    // so the server can recompute it from the user and times values in params; for
                    // time "T" the hashed text is key + userName + token + "T".
                    String time = DateUtils.nowMillis().toString();
                    String origin = "YOUR_SIGN_KEY" + userName + token + time;
                    String sign = HashHelper.md5(origin);
                    String params = "&user=" + userName + "&times=" + time + "&sign="+sign +"&app_id=YOUR_APP_ID";
                    // The submit reply's info JSON gives the upload target under "ossurl"; the
                    // image at imagePath, the same file OCR read, is handed to the uploader with
                    // the signed params.
                    String url = object.getString("ossurl");
                    uploadTask.upload(false,url,imagePath, params);

                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // Success is toasted and the activity finished as soon as upload returns; this
                    // handler gets no later upload result.
                    ToastUtils.show(context, "上传成功");
                    finish();
                    break;
                case 1:
                    String res = msg.getData().getString("res");
                    ToastUtils.show(context, res);
                    break;
                case 2:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    String text = msg.getData().getString("res");
                    if (!TextUtils.isEmpty(text)) ToastUtils.show(context, text);
                    break;
            }
        }
    };
    /**
     * Read from preferences in onCreate and used to sign the upload in resultHandler.
     */
    private String userName = "";
    private String token = "";
    /**
     * Absolute path of the picture file; set in onActivityResult and shared by OCR, the preview
     * and the upload.
     */
    private String imagePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_express_act);
        context = RealExpressAct.this;
        initViews();

        // Starts the camera's local quality-control module with the OCR license. Failures are only
        // reported: status 10, 11 and 12 map to messages and any other status to its number, sent
        // as what 1 so the toast runs on the main thread.
        CameraNativeHelper.init(RealExpressAct.this, OCR.getInstance(RealExpressAct.this).getLicense(),
                new CameraNativeHelper.CameraNativeInitCallbacks() {
            @Override
            public void onError(int status, Throwable t) {
                String msg;
                switch (status) {
                    case 10:
                        msg = "加载so失败，请确保apk中存在ui部分的so";
                        break;
                    case 11:
                        msg = "授权本地质量控制token获取失败";
                        break;
                    case 12:
                        msg = "本地质量控制";
                        break;
                    default:
                        msg = String.valueOf(status);
                }
                sendResult(1, "本地质量控制初始化错误，错误原因： " + msg);
            }
        });

        // Saved login values used for signing; submitVerification reads its own copies from
        // preferences.
        userName = PreferenceUtils.getString2("username","");
        token = PreferenceUtils.getString2("token","");
        // The upload callback is given MainActivity.instance, not this activity.
        uploader = new OssCallback2(MainActivity.instance);
        // Builds the uploader for a fixed endpoint and bucket, then hands it the callback URL.
        uploadTask = KDGApplication.createUploader("https://oss-cn-beijing.aliyuncs.com", "express-pic",
                uploader);
        uploadTask.setCallbackUrl("http://api.courier.example/Notifyurl/waybilloss/expresspic_cb");
    }

    private void initViews() {
        ((TextView) findViewById(R.id.headtext)).setText("实名认证");
        findViewById(R.id.headimg).setOnClickListener(this);
        findViewById(R.id.fl_photo).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        recipientName = getIntent().getStringExtra("name");
        orderId = getIntent().getStringExtra("orderid");
        nameView = (TextView) findViewById(R.id.tv_real_name);
        numberView = (TextView) findViewById(R.id.tv_real_num);
        idBgView = (ImageView) findViewById(R.id.iv_idbg);
    }

    @Override
    protected void onDestroy() {
        // Releases the native camera helper that onCreate started, before the activity is torn
        // down.
        CameraNativeHelper.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Intent intent ;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.fl_photo:
                // The camera writes to the same picture file path that onActivityResult later
                // reads, so both must come from StorageUtils.getPictureFile; the extras turn on
                // native quality control, manual mode included, and ask for the ID-card front.
                intent = new Intent(RealExpressAct.this, CameraActivity.class);
                intent.putExtra("outputFilePath", StorageUtils.getPictureFile(getApplication()).getAbsolutePath());
                intent.putExtra("nativeEnable", true);
                intent.putExtra("nativeEnableManual",true);
                intent.putExtra("contentType", "IDCardFront");
                startActivityForResult(intent,requestCodeCamera);
                break;
            case R.id.tv_save:
                // Exact string comparison with the sender name; until recognition sets nameView,
                // its text is whatever the layout holds.
                if (nameView.getText().toString().equals(recipientName)) {
                    submitVerification();
                } else ToastUtils.show(context, "实名信息与寄件人信息不符！");
                break;
        }
    }

    private void submitVerification() {
        // A new dialog per submission, kept in the field so callbacks on other paths can dismiss
        // it.
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求，请稍后...");
        loadingDialog.show();
        String user =  PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The user name is encoded by StringUtils.encode before it is sent with the token.
        String encoding = StringUtils.encode(user);
        ExpressApi.getInstance().submitIdCard(encoding,token,orderId,idCardJson, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> headers) {
                // Status -1 means a response body arrived. Any other status is reported through
                // resultHandler as what 2.
                if (status == -1) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");

                    if (code < 0) {
                        // 出错，显示提示信息
                        resultHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null) loadingDialog.dismiss();
                            }
                        });
                        return;
                    }

                    // Code 0 leads to the upload in resultHandler. Other positive codes send
                    // what 2 with the info, which dismisses the loading dialog.
                    sendResult(code == 0 ? 0 : 2, info);
                } else {
                    // The status goes into the toast, e.g. status 404 gives "请求失败：404".
                    sendResult(2, "请求失败：" + status);
                }
            }
        }, context);
    }

    /** Hands "res" to resultHandler under this what, so it is handled on the main thread. */
    private void sendResult(int what, String res) {
        // A fresh Message per call; the bundle key "res" is what every handler case reads.
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("res", res);
        message.setData(bundle);
        resultHandler.sendMessage(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early on cancel; otherwise only an OK camera result with data and a non-empty
        // IDCardFront type goes on.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == requestCodeCamera && resultCode == RESULT_OK && data != null) {
            String contentType = data.getStringExtra("contentType");
            // The path is rebuilt from StorageUtils instead of being read from data, which matches
            // the outputFilePath given in onClick.
            imagePath = StorageUtils.getPictureFile(getApplicationContext()).getAbsolutePath();
            if (!TextUtils.isEmpty(contentType)) {
                if ("IDCardFront".equals(contentType)) {
                    IDCardParams param = new IDCardParams();
                    param.setImageFile(new File(imagePath));
                    param.setIdCardSide("front");
                    param.setDetectDirection(true);
                    // Quality 50 and direction detection are passed to the recognizer along with
                    // the front side.
                    param.setImageQuality(50);
                    OCR.getInstance(this).recognizeIDCard(param, new OnResultListener<IDCardResult>() {
                        @Override
                        public void onResult(IDCardResult result) {
                            if (result != null) {
                                String str = result.toString();
                                System.out.println(str);
                                // Name and number fill the views; this name is the one the save
                                // button checks.
                                nameView.setText(result.getName().toString());
                                numberView.setText(result.getIdNumber().toString());
                                // The preview is decoded scaled to the image view's current width
                                // and height.
                                idBgView.setImageBitmap(CameraImageUtil.decodeScaledBitmap(imagePath,idBgView.getWidth(),idBgView.getHeight()));
                                ((TextView)findViewById(R.id.tv_tip)).setTextColor(0Xffffffff);

                                // The six fields are copied into a RealBean and serialized with
                                // Gson; the JSON replaces any earlier idCardJson, so a second scan
                                // overwrites the first.
                                RealBean obj = new RealBean();
                                obj.setAddress(result.getAddress().toString());
                                obj.setBirthday(result.getBirthday().toString());
                                obj.setEthnic(result.getEthnic().toString());
                                obj.setGender(result.getGender().toString());
                                obj.setIdNumber(result.getIdNumber().toString());
                                obj.setName(result.getName().toString());

                                Gson gson = new Gson();
                                idCardJson = gson.toJson(obj).toString();
                            }
                        }

                        @Override
                        public void onError(OCRError error) {
                            // On failure, idCardJson and the views keep their previous values.
                            ToastUtils.show(context, "解析失败：" + error.getMessage());
                        }
                    });

                }
            }
        }
    }
}
