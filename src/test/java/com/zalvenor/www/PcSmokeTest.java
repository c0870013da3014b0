package com.zalvenor.www;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.hardware.Camera;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
public class PcSmokeTest extends AppTest {
    @Before public void cam() { Camera.CameraInfo ci = new Camera.CameraInfo(); ci.facing = Camera.CameraInfo.CAMERA_FACING_BACK; ShadowCamera.addCameraInfo(0, ci); new StationTest().tones(); }
    MainActivity m() { return StationTest.hub(); }
    @Test public void upload() { start(UploadRecordActivity.class, StationTest.tile(m(), 2, UploadRecordActivity.class)); await(() -> true); }
    @Test public void urging() { start(UrgingAct.class, StationTest.tile(m(), 7, UrgingAct.class)); await(() -> true); }
    @Test public void move() { start(MovePackageAct.class, StationTest.tile(m(), 6, MovePackageAct.class)); await(() -> true); }
    @Test public void privacy() { start(PrivacyActivity.class, StationTest.tile(m(), 9, PrivacyActivity.class)); await(() -> true); }
    @Test public void scanOrder() { MainActivity m = m(); click(m, R.id.tv_out_stock); start(ScanOrderActivity.class, awaitStarted(m, ScanOrderActivity.class)); await(() -> true); }
    @Test public void refuse() { start(ScanOrderActivity.class, StationTest.tile(m(), 5, ScanOrderActivity.class)); await(() -> true); }
    @Test public void details() { start(StatisticsDetailsAct.class, new Intent().putExtra("id", "8")); await(() -> true); }
    @Test public void simple() { start(SimpleSearchAct.class, new Intent().putExtra("tag", "0").putExtra("flag", "enter")); await(() -> true); }
    @Test public void sendAgin() { start(SendAginAct.class, new Intent().putExtra("tag", "getout")); await(() -> true); }
}
