/*
 * Shows a QR code built from the "url" extra and lets the user save the framed area as a JPEG.
 * initView draws the code into qrImageView. A tap on tv_down renders captureContainer to a bitmap,
 * writes it into a zalvenor folder on external storage, adds it to the gallery and asks the media
 * scanner to index the file.
 */
package com.zalvenor.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.util.CameraImageUtil;
import com.zalvenor.www.util.CommonUtils;
import com.zalvenor.www.view.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 显示二维码
 */
public class RaidersActivity extends BaseAct implements View.OnClickListener {

    private ImageView qrImageView;
    private FrameLayout captureContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.raiders_activity);
        initView();
    }

    private void initView() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("优先微信说明");
        qrImageView = (ImageView) findViewById(R.id.iv_qr);
        captureContainer = (FrameLayout) findViewById(R.id.fl_container);
        String url = getIntent().getStringExtra("url");
        // 二维码宽度为屏幕宽度的一半
        int qrWidth = ScreenUtils.getScreenWidth(this) / 2;
        Bitmap bit = CommonUtils.createQrCode(url, qrWidth);
        BitmapDrawable bd = new BitmapDrawable(bit);
        // Set as the background, so the bitmap is stretched to fill the view's bounds.
        qrImageView.setBackground(bd);
        findViewById(R.id.tv_down).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_down:
                // Captures the whole container, not just the QR image, so everything drawn inside
                // it is saved.
                Bitmap bmp = CameraImageUtil.createBitmapFromView(captureContainer);
                File file = null;
                try {
                    // If the folder cannot be used, FileOutputStream throws and the outer catch
                    // only prints the stack trace, so no toast appears.
                    file = new File(Environment.getExternalStorageDirectory(), "zalvenor");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The name is fixed, so each save overwrites the previous file.
                    String pic_name = "saomaji.jpg";
                    file = new File(file, pic_name);
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality 100 is the highest JPEG setting; flush and close finish writing
                    // before the gallery insert reads the file.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                    // 插入图库
                    try {
                        // insertImage adds a copy to the media store; its FileNotFoundException is
                        // caught separately so the broadcast and toast still run.
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                                pic_name, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // 发送广播通及时图库更新
                    Uri uri = Uri.fromFile(file);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    // The toast shows only the file name, not the folder it was written to.
                    ToastUtils.show(this, "保存成功路径:" + pic_name);
                } catch (Exception e) {
                    // 系统错误
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }
}
