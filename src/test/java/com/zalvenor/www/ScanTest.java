/*
 * Simulates the device's camera and sound playback under Robolectric, draws a Code 128 barcode
 * into a raw NV21 preview frame, and feeds that frame to a screen's preview callback until the
 * screen reacts. backCamera and sounds must run before a screen opens the camera or plays a sound.
 * One test walks from the home tab's SMS entry through the note dialog and a brand pick to the
 * scanning screen, then pairs each scanned waybill with a typed phone. The other scans a number
 * from the dial pad and expects a dial Intent for it.
 */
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
import java.util.function.BooleanSupplier;

/** Part M: scanning waybills with the camera. */
public class ScanTest extends AppTest {


    /** The app's sounds, as Robolectric's media player needs them described to play. */
    static void sounds() {
        // Each field of R.raw is a resource id; its android.resource URI is registered so the
        // shadow media player can prepare it, with a 500 ms duration and no preparation delay.
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        for (java.lang.reflect.Field f : R.raw.class.getFields()) {
            try {
                android.net.Uri u = android.net.Uri.parse("android.resource://" + c.getPackageName() + "/" + f.getInt(null));
                org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(c, u),
                        new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
            } catch (Exception e) {
                // A reflection failure fails the test at once rather than leaving a sound
                // unregistered.
                throw new RuntimeException(e);
            }
        }
    }

    /** A back camera for the camera screens. */
    static void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Registered as camera id 0, which is the id the tests pass to Camera.open.
        ShadowCamera.addCameraInfo(0, info);
    }

    /**
     * A camera frame (NV21, landscape) showing the waybill's barcode as the portrait screen sees
     * it: the bars run across the frame's rows.
     */
    static byte[] frame(String code, int width, int height) {
        // The code is encoded one module row high, asking for as many columns as the frame has
        // rows; the matrix may come out wider, which is why the columns are scaled below.
        BitMatrix m = new Code128Writer().encode(code, BarcodeFormat.CODE_128, height, 1);
        // NV21 is a full luma plane followed by an interleaved chroma plane of half that size,
        // e.g. 640x480 gives 307200 + 153600 = 460800 bytes.
        byte[] f = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luma plane, so the frame is
        // pure grey levels.
        java.util.Arrays.fill(f, (byte) 128);
        for (int y = 0; y < height; y++) {
            // Row y samples matrix column y * m.getWidth() / height, so the barcode runs down the
            // rows and each row is one bar (0) or gap (255); e.g. a 200-column matrix and 480 rows
            // put column 100 on row 240.
            byte v = m.get(y * m.getWidth() / height, 0) ? 0 : (byte) 255;
            for (int x = 0; x < width; x++) f[y * width + x] = v;
        }
        return f;
    }

    /** Shows the barcode to the screen's camera until the screen has read it. */
    static void show(Camera.PreviewCallback screen, Camera camera, String code, BooleanSupplier read) {
        // The frame is sized from the camera's own preview size, so the buffer matches what the
        // screen expects to decode.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] f = frame(code, size.width, size.height);
        await(() -> {
            // The same frame is fed again on every pass; the 100 ms sleep gives decoding time to
            // finish before read is checked.
            screen.onPreviewFrame(f, camera);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return read.getAsBoolean();
        });
    }

    /** From the home tab's SMS entry: the scan button, the note, a brand, and the camera screen. */
    static PreviewActivityAuto scanner(MainActivity main) {
        backCamera();
        sounds();
        // Permissions are granted before the screens start, so they do not stop to ask for them.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        click(main, R.id.id_tab_0);
        await(() -> main.findViewById(R.id.home_gridview) != null);
        android.widget.GridView grid = (android.widget.GridView) main.findViewById(R.id.home_gridview);
        // Tile 0 of the home grid is the SMS entry; the row view comes from the adapter so the
        // click has a view.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        SmsActivity sms = start(SmsActivity.class, awaitStarted(main, SmsActivity.class));
        click(sms, R.id.button_qrcode);
        // The note dialog is confirmed by finding the button showing "确定" in its view tree.
        assertTrue(SettingsTest.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        BrandMangerActivity brands = start(BrandMangerActivity.class, awaitStarted(sms, BrandMangerActivity.class));
        ListView lv = (ListView) brands.findViewById(R.id.sl_company);
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // the brand with a mark number (the scanner keeps the mark as a number)
        int pos = 0;
        while (!((com.zalvenor.www.bean.ShipperBean) lv.getAdapter().getItem(pos)).getMark().matches("\\d+")) pos++;
        // The first brand whose mark is all digits is picked; if none matches, pos runs past the
        // end and getItem throws.
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        return start(PreviewActivityAuto.class, awaitStarted(brands, PreviewActivityAuto.class));
    }

    @Test
    public void waybillBarcodesAndTypedPhonesBecomeRecords() {
        PreviewActivityAuto p = scanner(signIn());
        // Opens the camera that backCamera registered at id 0.
        Camera camera = Camera.open(0);
        ListView lv = (ListView) p.findViewById(R.id.lv_ocrList);
        String[][] parcels = {{"ZT9000000001", "13912345678"}, {"ZT9000000002", "13912345679"}};
        for (int k = 0; k < parcels.length; k++) {
            // Focus goes to the order field first, because the scan result is read into that
            // field.
            p.findViewById(R.id.et_ocr_order).requestFocus();
            String code = parcels[k][0];
            show(p, camera, code, () -> ((EditText) p.findViewById(R.id.et_ocr_order)).getText().toString().equals(code));
            // A successful scan moves focus on to the phone field, ready for the typed number.
            assertTrue(p.findViewById(R.id.et_ocr_phone).hasFocus());
            type(p, R.id.et_ocr_phone, parcels[k][1]);
            int n = k + 1;
            // Each finished waybill and phone pair adds exactly one row; n is a final copy of k +
            // 1 for the lambda.
            await(() -> lv.getAdapter().getCount() == n);
        }
        // a phone typed before any waybill is taken back: the waybill comes first
        type(p, R.id.et_ocr_phone, "13912345670");
        assertEquals("", ((EditText) p.findViewById(R.id.et_ocr_phone)).getText().toString());
        assertTrue(p.findViewById(R.id.et_ocr_order).hasFocus());
        // The rejected phone adds no row, so the count stays at the two pairs.
        assertEquals(2, lv.getAdapter().getCount());
    }

    @Test
    public void aScannedMobileNumberFromTheDialPadIsCalled() {
        GridCallActivity pad = CallTest.dialPad();
        backCamera();
        sounds();
        // Only the camera is granted here; this screen is not given the audio permission.
        shadowOf(pad.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        click(pad, R.id.iv_call_scan);
        ScanOrderActivity scan = start(ScanOrderActivity.class, awaitStarted(pad, ScanOrderActivity.class));
        // the dialer opens with the number (after the dial pad's permission request)
        final Intent[] dial = new Intent[1];
        show(scan, Camera.open(0), "13912345678", () -> {
            while ((dial[0] = next(scan)) != null && !Intent.ACTION_DIAL.equals(dial[0].getAction())) ;
            return dial[0] != null;
        });
        // The dial Intent carries the scanned number as a tel: URI.
        assertEquals("tel:13912345678", dial[0].getDataString());
    }
}
