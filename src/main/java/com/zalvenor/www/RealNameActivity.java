/*
 * Collects a courier's name, ID number and photos of both ID card sides, then submits them with a
 * shipper company and a logistic number. Tapping either photo area sets photoSide (1 front, 2
 * back) and opens a bottom popup; its camera or gallery choice comes back through
 * onActivityResult, which stores the path for that side and shows the image. Confirm validates the
 * inputs, then opens an auxiliary popup where the shipper is picked through ChoiceCompanyActivity
 * and the post button Base64-encodes both images and calls submitData. submitData turns the
 * network reply into messages for submitHandler, which closes the progress dialog and finishes on
 * success.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Cookie;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 上传姓名、身份证号码、身份证图片
 */
public class RealNameActivity extends BaseAct implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for camera capture and gallery pick; onActivityResult pairs each with
     * photoSide to choose its branch.
     */
    private static int requestCodeCamera = 1;
    private static int requestCodePhoto = 2;
    /**
     * Camera permission request code; it links applyPermissionsCamera's annotation to
     * onPermissionsDenied.
     */
    private static final int permissionRequestCode = 100;

    private ClearEditText nameEdit, numberEdit;
    private LinearLayout upAddLayout, photoUpLayout, downAddLayout, photoDownLayout;
    private ImageView photoUpView, photoDownView;
    /**
     * Paths of the chosen images; an empty path means that side is missing, which blocks confirm.
     */
    private String frontImagePath = "", backImagePath = "";
    /**
     * 1 for the front, 2 for the back; set before the popup opens and read by openCamera and
     * onActivityResult.
     */
    private int photoSide;
    /**
     * Last decoded preview bitmap, recycled in onDestroy.
     */
    private Bitmap currentBitmap = null;
    private PopupWindow popupWindow;
    private Button confirmButton;
    /**
     * Created by submitData; the handler dismisses it on every message, so no message may arrive
     * before submitData has run.
     */
    private Dialog progressDialog = null;

    private Context context;
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message closes the dialog; only what 1, the code 0 reply, also flags
            // MyStoreActivity for refresh, marks MainActivity as in foreground and closes this
            // screen.
            progressDialog.dismiss();
            if (msg.what == 1) {
                MyStoreActivity.needRefresh = true;
                ToastUtils.show(context, "上传成功");
                MainActivity.isInForeground = true;
                finish();
            }
        }
    };
    private View auxView;
    private TextView shipperView;
    /**
     * Shipper code from ChoiceCompanyActivity; sent as the tel argument of submitData, and empty
     * if none was picked.
     */
    private String shipperCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_activity);
        context = RealNameActivity.this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("快递员认证");

        nameEdit = (ClearEditText) findViewById(R.id.et_name);
        numberEdit = (ClearEditText) findViewById(R.id.et_number);
        upAddLayout = (LinearLayout) findViewById(R.id.ll_upAdd);
        photoUpLayout = (LinearLayout) findViewById(R.id.ll_photoUp);
        photoUpView = (ImageView) findViewById(R.id.iv_photoUp);
        downAddLayout = (LinearLayout) findViewById(R.id.ll_downAdd);
        photoDownLayout = (LinearLayout) findViewById(R.id.ll_photoDown);
        photoDownView = (ImageView) findViewById(R.id.iv_photoDown);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        upAddLayout.setOnClickListener(this);
        downAddLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.ll_upAdd:
                // Records which side the popup will fill before showing it.
                photoSide = 1;
                getPopupWindow(v);
                break;
            case R.id.ll_downAdd:
                photoSide = 2;
                getPopupWindow(v);
                break;
            case R.id.btn_camera:
                // Opens the camera now if permission is held, otherwise requests it; the popup is
                // dismissed either way.
                applyPermissionsCamera();
                popupWindow.dismiss();
                break;
            case R.id.btn_photo:
                // The gallery pick returns under requestCodePhoto.
                CameraImageUtil.pickImageFromGallery(this, requestCodePhoto);
                popupWindow.dismiss();
                break;
            case R.id.btn_cancel:
                popupWindow.dismiss();
                break;
            case R.id.btn_confirm:
                String name = nameEdit.getText().toString().trim();
                String number = numberEdit.getText().toString().trim();
                // Checks run in order and stop at the first failure: name, an ID number of exactly
                // 18 characters after trimming, front image, back image.
                if (TextUtils.isEmpty(nameEdit.getText())) {
                    ToastUtils.show(context, "请填写正确的姓名");
                } else if (number.length() != 18) {
                    ToastUtils.show(context, "请填写正确的身份证号");
                } else if (TextUtils.isEmpty(frontImagePath)) {
                    ToastUtils.show(context, "请上传身份证正面");
                } else if (TextUtils.isEmpty(backImagePath)) {
                    ToastUtils.show(context, "请上传身份证反面");
                } else {
                    // The auxiliary window is inflated fresh each time and shown through
                    // PopupUtils before its views are wired.
                    auxView = LayoutInflater.from(context).inflate(R.layout.aux_real_window,null);
                    PopupUtils.showPopup(this,auxView);
                    setupAuxWindow(name, number);
                }
                break;
        }
    }

    private void setupAuxWindow(final String name , final String number) {
        auxView.findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(auxView);
            }
        });

        ((TextView) auxView.findViewById(R.id.headtext)).setText("辅助验证");
        // Kept in a field so onActivityResult can show the chosen shipper name.
        shipperView = (TextView)auxView.findViewById(R.id.tv_shipper);

        shipperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChoiceCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "tag");
                intent.putExtras(bundle);
                // onActivityResult matches request code 20 to read shipper_name and shipper_code.
                startActivityForResult(intent, 20);
            }
        });

        final ClearEditText logisticEdit = (ClearEditText)auxView.findViewById(R.id.et_logistic);
        final TextView postButton = (TextView)auxView.findViewById(R.id.tv_post);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled at the first tap so a second tap cannot start another submission.
                postButton.setEnabled(false);
                String logistic = logisticEdit.getText().toString().trim();

                String front = "";
                String back = "";
                try {
                    // Each image is decoded within limit 2 and Base64-encoded; if the front
                    // throws, the back is never attempted and both strings keep their values so
                    // far.
                    front = CameraImageUtil.encodeBitmapToBase64(CameraImageUtil.decodeBitmapWithinLimit(frontImagePath, 2));
                    back = CameraImageUtil.encodeBitmapToBase64(CameraImageUtil.decodeBitmapWithinLimit(backImagePath, 2));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // name and number were captured when confirm passed validation, so later edits to
                // the fields are not sent.
                submitData(name, number, front, back, shipperCode, logistic);
            }
        });



    }

    //点击提交
    private void submitData(String name, String number, String front, String back, String tel, String logistic) {
        // Shown until submitHandler or the error runnable dismisses it.
        progressDialog = ExpressApi.createLoadingDialog(this, "正在提交数据，请稍后...");
        progressDialog.show();
        String user =  PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The stored user name is encoded before it is sent with the saved token.
        String encoding = StringUtils.encode(user);
        ExpressApi.getInstance().uploadRealInfo(encoding, token, name, number, front, back, tel,logistic, new OkHttpDns.Callback() {
            @Override
            public void execute(int status, String response, List<Cookie> headers) {
                if (status == -1) {
                    System.out.println(response);
                    JSONObject obj = JSON.parseObject(response);
                    int code = Integer.parseInt(obj.getString("code"));
                    final String info = obj.getString("info");

                    if (code < 0) {
                        // 出错，显示提示信息
                        submitHandler.post(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });
                        return;
                    }

                    // Code 0 sends what 1 with info in the bundle, which the handler does not
                    // read; other positive codes send what 2, which only closes the dialog.
                    Message msg = new Message();
                    if (code == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        submitHandler.sendMessage(msg);
                    } else {
                        msg.what = 2;
                        submitHandler.sendMessage(msg);
                    }
                } else {
                    // The request status number itself becomes the message's what value.
                    submitHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    public void getPopupWindow(View v) {
        // Hides the soft keyboard before showing the chooser.
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // A new popup per tap: focusable, closable by an outside touch because a background
        // drawable is set, and anchored at the bottom of the main layout.
        PopupWindow popupWindow = new PopupWindow(RealNameActivity.this);
        View view = LayoutInflater.from(this).inflate(R.layout.custom_popupwindow, null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Dims the activity window to half opacity; PopupDismissListener sets it back to 1 when
        // the popup closes.
        setBackgroundAlpha(0.5f);
        popupWindow.showAtLocation((View) findViewById(R.id.main),
                Gravity.BOTTOM, 0, 0);
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.setOnDismissListener(new PopupDismissListener());
        Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
        Button btn_photo = (Button) view.findViewById(R.id.btn_photo);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        // All three buttons go to this activity's onClick, whose cases dismiss the popup through
        // the field set next.
        btn_camera.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        // Stored so onClick can dismiss the latest popup.
        this.popupWindow = popupWindow;
    }

    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    private class PopupDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            setBackgroundAlpha(1f);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns here, before both the image branches and the shipper branch,
        // except a cancelled camera capture, which goes on to clean up its temp file.
        if (resultCode == RESULT_CANCELED && requestCode != requestCodeCamera) return;
        // Camera results read the path that openCamera stored, since the capture was written
        // through EXTRA_OUTPUT; a non-OK result deletes the temp file and clears that side's path,
        // so confirm asks for it again.
        if (requestCode == requestCodeCamera && photoSide == 1) {
            if (resultCode == RESULT_OK) {
                CameraImageUtil.scanMediaFile(this, frontImagePath);
                photoUpLayout.setVisibility(View.GONE);
                photoUpView.setVisibility(View.VISIBLE);
                // Decoded at full size for the preview.
                currentBitmap = BitmapFactory.decodeFile(frontImagePath);
                photoUpView.setImageBitmap(currentBitmap);
            } else {
                CameraImageUtil.deleteTempImageFile();
                frontImagePath = "";
            }
        } else if (requestCode == requestCodeCamera && photoSide == 2) {
            if (resultCode == RESULT_OK) {
                CameraImageUtil.scanMediaFile(this, backImagePath);
                photoDownLayout.setVisibility(View.GONE);
                photoDownView.setVisibility(View.VISIBLE);
                currentBitmap = BitmapFactory.decodeFile(backImagePath);
                photoDownView.setImageBitmap(currentBitmap);
            } else {
                CameraImageUtil.deleteTempImageFile();
                backImagePath = "";
            }
        } else if (requestCode == requestCodePhoto && photoSide == 1) {
            if (resultCode == RESULT_OK) {
                frontImagePath = CameraImageUtil.getImagePathFromIntent(this, data);
                photoUpLayout.setVisibility(View.GONE);
                photoUpView.setVisibility(View.VISIBLE);
                currentBitmap = BitmapFactory.decodeFile(frontImagePath);
                photoUpView.setImageBitmap(currentBitmap);
            }
        } else if (requestCode == requestCodePhoto && photoSide == 2) {
            if (resultCode == RESULT_OK) {
                backImagePath = CameraImageUtil.getImagePathFromIntent(this, data);
                photoDownLayout.setVisibility(View.GONE);
                photoDownView.setVisibility(View.VISIBLE);
                currentBitmap = BitmapFactory.decodeFile(backImagePath);
                photoDownView.setImageBitmap(currentBitmap);
            }
        }

        // Shipper result from ChoiceCompanyActivity; shipperView is set because only the auxiliary
        // window launches this request.
        if (requestCode == 20) {
            String shipper = data.getStringExtra("shipper_name");
            shipperCode = data.getStringExtra("shipper_code");
            shipperView.setText(shipper);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycled after super.onDestroy, freeing the last preview bitmap.
        if (currentBitmap != null) currentBitmap.recycle();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The camera is opened by applyPermissionsCamera, which EasyPermissions runs after a grant.
    }

    /**
     * Creates the image file first and records its path for the current side, so onActivityResult
     * knows where the capture went.
     */
    private void openCamera() {
        Intent cameraIntent = new Intent();
        cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = CameraImageUtil.createImageFile();
        Uri imageFileUri = CameraImageUtil.getUriForFile(context, imageFile);
        // Grants URI access so the camera app can write the capture there.
        MediaFileUtils.grantUriToApps(this, cameraIntent, imageFileUri);
        if (photoSide == 1) frontImagePath = imageFile.getAbsolutePath();
        else backImagePath = imageFile.getAbsolutePath();
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
        startActivityForResult(cameraIntent, requestCodeCamera);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == permissionRequestCode) ToastUtils.show(context, "申请相机权限已被拒绝!");
    }

    /**
     * EasyPermissions calls this method again after the permission is granted, which then reaches
     * openCamera.
     */
    @AfterPermissionGranted(permissionRequestCode)
    private void applyPermissionsCamera() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            EasyPermissions.requestPermissions(this, "申请打开相机权限", permissionRequestCode, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions dispatch to the granted and denied callbacks and to the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
