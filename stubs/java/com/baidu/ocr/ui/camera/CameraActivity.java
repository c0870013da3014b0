// Stand-in for Baidu OCR UI's ui.camera.CameraActivity (Baidu OCR is not served by any registry): offers
// the camera or a picture from the device, writes the picture to the "outputFilePath" extra and
// returns RESULT_OK with the "contentType" extra echoed back; RESULT_CANCELED if nothing was chosen.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The contentType extra is only echoed back and no crop frame or cropping is offered,
            // whereas Baidu's screen uses it to choose the frame, such as the ID card outline.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            Intent chooser = Intent.createChooser(pick, null);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
            startActivityForResult(chooser, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String output = getIntent().getStringExtra("outputFilePath");
        if (resultCode == RESULT_OK && data != null && output != null && save(data, output)) {
            setResult(RESULT_OK, new Intent().putExtra("contentType", getIntent().getStringExtra("contentType")));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean save(Intent data, String output) {
        try (OutputStream out = new FileOutputStream(output)) {
            if (data.getData() != null) {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buf = new byte[8192];
                    for (int n; in != null && (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                return true;
            }
            // A capture intent without EXTRA_OUTPUT returns only a small thumbnail in the data
            // extra, so a camera shot is saved at that low resolution. Baidu's screen saves the
            // full camera picture.
            Bitmap shot = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
            return shot != null && shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (Exception e) {
            return false;
        }
    }
}
