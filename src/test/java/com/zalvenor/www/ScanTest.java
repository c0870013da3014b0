package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.quavara.PreviewActivityAuto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;

/** Part M: scanning waybills with the camera. */
public class ScanTest extends AppTest {


    /** The app's sounds, as Robolectric's media player needs them described to play. */
    static void sounds() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        for (java.lang.reflect.Field f : R.raw.class.getFields()) {
            try {
                android.net.Uri u = android.net.Uri.parse("android.resource://" + c.getPackageName() + "/" + f.getInt(null));
                org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(c, u),
                        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A back camera for the camera screens. */
    static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * A camera frame (NV21, landscape) showing the waybill's barcode as the portrait screen sees
     * it: the bars run across the frame's rows.
     */
    static byte[] frame(String code, int width, int height) {
        BitMatrix m = new Code128Writer().encode(code, BarcodeFormat.CODE_128, height, 1);
        byte[] f = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(f, (byte) 128);
        for (int y = 0; y < height; y++) {
            byte v = m.get(y * m.getWidth() / height, 0) ? 0 : (byte) 255;
            for (int x = 0; x < width; x++) f[y * width + x] = v;
        }
        return f;
    }

    /** Shows the barcode to the camera until the waybill field reads it. */
    static void show(PreviewActivityAuto p, Camera camera, String code) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] f = frame(code, size.width, size.height);
        EditText order = (EditText) p.findViewById(R.id.et_ocr_order);
        await(() -> {
            p.onPreviewFrame(f, camera);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return order.getText().toString().equals(code);
        });
    }

    /** From the home tab's SMS entry: the scan button, the note, a brand, and the camera screen. */
    static PreviewActivityAuto scanner(MainActivity main) {
        backCamera();
        sounds();
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        click(main, R.id.id_tab_0);
        await(() -> main.findViewById(R.id.home_gridview) != null);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.home_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SmsActivity sms = start(SmsActivity.class, awaitStarted(main, SmsActivity.class));
        click(sms, R.id.button_qrcode);
        assertTrue(SettingsTest.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        BrandMangerActivity brands = start(BrandMangerActivity.class, awaitStarted(sms, BrandMangerActivity.class));
        ListView lv = (ListView) brands.findViewById(R.id.sl_company);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // the brand with a mark number (the scanner keeps the mark as a number)
        int pos = 0;
        while (!((com.zalvenor.www.bean.ShipperBean) lv.getAdapter().getItem(pos)).getMark().matches("\\d+")) pos++;
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        return start(PreviewActivityAuto.class, awaitStarted(brands, PreviewActivityAuto.class));
    }

    @Test
    public void waybillBarcodesAndTypedPhonesBecomeRecords() {
        PreviewActivityAuto p = scanner(signIn());
        Camera camera = Camera.open(0);
        ListView lv = (ListView) p.findViewById(R.id.lv_ocrList);
        String[][] parcels = {{"ZT9000000001", "13912345678"}, {"ZT9000000002", "13912345679"}};
        for (int k = 0; k < parcels.length; k++) {
            p.findViewById(R.id.et_ocr_order).requestFocus();
            show(p, camera, parcels[k][0]);
            assertTrue(p.findViewById(R.id.et_ocr_phone).hasFocus());
            type(p, R.id.et_ocr_phone, parcels[k][1]);
            int n = k + 1;
            await(() -> lv.getAdapter().getCount() == n);
        }
        // a phone typed before any waybill is taken back: the waybill comes first
        type(p, R.id.et_ocr_phone, "13912345670");
        assertEquals("", ((EditText) p.findViewById(R.id.et_ocr_phone)).getText().toString());
        assertTrue(p.findViewById(R.id.et_ocr_order).hasFocus());
        assertEquals(2, lv.getAdapter().getCount());
    }
}
