/*
 * These tests start from the app's main activity and cover the printer manager, stamp printing,
 * stamp scanning, pick-up code help and QR code printing. Each test uses Robolectric shadows to
 * create Bluetooth devices and the back camera. Bluetooth printers are offered to the printer
 * manager through found(), and connect() picks one. The bytes a print sends are read back from the
 * shadow socket's output sink with read(). Robolectric's WebView runs no script, so page() answers
 * the template page in its place and the test passes that answer to the bridge's parsetpl. The
 * settings outlive a single test, so noPrinter() clears the saved printer before each one.
 */
package com.zalvenor.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.PrintStampBean;
import com.zalvenor.www.printer.LabelPrinter;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/** Printing, stamps and pick-up codes, from the app's start. */
public class PrintingTest extends AppTest {

    /** No printer chosen yet (the app's settings outlive a test). */
    @Before
    public void noPrinter() {
        // Clearing the saved address is what makes a first print open the printer manager, which
        // several tests below rely on.
        PreferenceUtils.putString2("bt_address", "");
    }

    /** Taps the entry with the label in the station tab's grid (live once the station has loaded). */
    static Intent stationItem(MainActivity main, String label, Class<?> cls) {
        click(main, R.id.id_tab_2);
        // The container fragment is looked up once, and its grid is searched on every pass of the
        // wait.
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.id_fragment_container);
        final Intent[] seen = new Intent[1];
        await(() -> {
            View grid = f.getView().findViewById(R.id.mg_station);
            // The grid fills only once the station has loaded, so a missing label just retries the
            // wait.
            View t = StatisticsTest.find(grid, label);
            if (t == null) return false;
            while (t.getParent().getParent() != grid) t = (View) t.getParent();
            t.performClick();
            // Drains every intent started since the last pass and keeps the last one aimed at cls,
            // so unrelated starts are skipped.
            for (Intent i; (i = next(main)) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) seen[0] = i;
            }
            return seen[0] != null;
        });
        return seen[0];
    }

    @Test
    public void pickupCodeHelpCopiesTheAddress() {
        MainActivity main = StatisticsTest.newStation();
        PrintGetCodeActivity a = start(PrintGetCodeActivity.class, stationItem(main, "打印取件码", PrintGetCodeActivity.class));
        assertEquals("打印取货码", StatisticsTest.text(a, R.id.headtext));
        // A long press on the address text copies it, which the toast and the clipboard check
        // below confirm.
        assertTrue(a.findViewById(R.id.textView39).performLongClick());
        awaitToast("复制成功！");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("pickup.example", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void stampMenuOpensPrintAndScan() {
        MainActivity main = StatisticsTest.newStation();
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_print);
        awaitStarted(s, StampPrintAct.class);
        click(s, R.id.ll_stamp_scan);
        awaitStarted(s, StampScanAct.class);
    }

    @Test
    public void stampPrintChecksTheCountAndAsksForAPrinter() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        StampPrintAct p = stampPrint(main);
        click(p, R.id.tv_stamp_print);
        awaitToast("请输入打印数量！");
        // 21 is one more than the per-print limit of 20 that the toast states.
        type(p, R.id.et_stamp_num, "21");
        click(p, R.id.tv_stamp_print);
        awaitToast("单次打印上限为20张！");
        // no printer connected: on to the printer manager, to connect one and print at once
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:77", "HM-A300", true);
        type(p, R.id.et_stamp_num, "2");
        click(p, R.id.tv_stamp_print);
        Intent toManager = awaitStarted(p, PrintMangerActivity.class);
        // The direct extra tells the manager that a print is waiting, which is why it closes after
        // connecting.
        assertTrue(toManager.getBooleanExtra("direct", false));
        PrintMangerActivity m = start(PrintMangerActivity.class, toManager);
        found(m, hm);
        await(() -> ((ListView) m.findViewById(R.id.lv_booth)).getAdapter().getCount() == 1);
        StatisticsTest.clickRow(m.findViewById(R.id.lv_booth), 0);
        await(m::isFinishing);
        // printer ready: the server issues the station's next stamp number, handed to the template page
        click(p, R.id.tv_stamp_print);
        WebView web = p.findViewById(R.id.web_tpl);
        // Loading the template page shows that a stamp number was issued and printing has begun.
        await(() -> "file:///android_asset/ejs/index.html?".equals(shadowOf(web).getLastLoadedUrl()));
        // The first stamp number is YM, then the station user's id, then 0001; for a user id of 7
        // it would be YM70001.
        String stamp = "YM" + server.find("users", "name", PreferenceUtils.getString2("username", "")).getString("id") + "0001";
        assertTrue(((PrintUtils.WebPrintBridge) shadowOf(web).getJavascriptInterface("jsinterface")).getData().contains(stamp));
        assertEquals(stamp, server.find("stamp_issued", "user", PreferenceUtils.getString2("username", "")).getString("stamp_num"));
        // the page renders the stamp template the server serves; each copy prints, and the next one is fetched
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // Replaces the last character with 2, so YM70001 becomes YM70002; this only holds while
        // the sequence stays at one digit.
        String second = stamp.substring(0, stamp.length() - 1) + "2";
        for (String copy : new String[]{stamp, second}) {
            // Each copy's data reaches the bridge in turn; answering the page for it prints that
            // copy and triggers the fetch of the next one.
            await(() -> bridge(web).getData().contains(copy));
            bridge(web).parsetpl(page(bridge(web)));
        }
        // The count field empties once every copy has printed.
        await(() -> StatisticsTest.text(p, R.id.et_stamp_num).isEmpty());
        String written = read(shadowOf(socket).getOutputStreamSink());
        assertTrue(written, written.contains(stamp) && written.contains(second));
    }

    @Test
    public void turnedTextOfAStampLinesUpWithTheRestOnAQrPrinter() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        // the stamp template writes the number twice in boxes of one size, the second time turned
        com.alibaba.fastjson.JSONObject tpl = server.find("page", "name", "stamp_tpl");
        // The template row is edited in place on the server, so the original body is restored in
        // finally.
        String body = tpl.getString("body");
        tpl.put("body", "<page width=\"76\" height=\"60\">"
                + "<layout left=\"2\" top=\"2\" width=\"20\" height=\"8\"><text style=\"fontSize:4\">A<%=data.stamp_num%></text></layout>"
                + "<layout left=\"2\" top=\"30\" width=\"20\" height=\"8\"><text style=\"fontSize:4;rotation:90\">B<%=data.stamp_num%></text></layout></page>");
        try {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // A QR-series printer, whose left margin shifts every block, as the existing comment
            // below states.
            BluetoothDevice qr = printerDevice("00:11:22:33:44:7D", "QR-588BT-7D", true);
            StampPrintAct p = stampPrint(main);
            type(p, R.id.et_stamp_num, "1");
            click(p, R.id.tv_stamp_print);
            connect(p, qr);
            click(p, R.id.tv_stamp_print);
            WebView web = p.findViewById(R.id.web_tpl);
            await(() -> "file:///android_asset/ejs/index.html?".equals(shadowOf(web).getLastLoadedUrl()));
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            BluetoothSocket socket = qr.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            bridge(web).parsetpl(page(bridge(web)));
            await(() -> StatisticsTest.text(p, R.id.et_stamp_num).isEmpty());
            // the printer's left margin shifts both: the turned one stands half its box (80 dots) right of the plain one
            String written = read(shadowOf(socket).getOutputStreamSink());
            // Captures the x coordinate of the BLOCK command for the plain text (A followed by YM)
            // and for the turned text (B followed by YM).
            Matcher plain = Pattern.compile("BLOCK (\\d+),.*\"AYM").matcher(written), turned = Pattern.compile("BLOCK (\\d+),.*\"BYM").matcher(written);
            assertTrue(written, plain.find() && turned.find());
            assertEquals(written, Integer.parseInt(plain.group(1)) + 80, Integer.parseInt(turned.group(1)));
        } finally {
            tpl.put("body", body);
        }
    }

    static PrintUtils.WebPrintBridge bridge(WebView web) {
        // The bridge is found under the same name that the page's script calls.
        return (PrintUtils.WebPrintBridge) shadowOf(web).getJavascriptInterface("jsinterface");
    }

    /**
     * What the template page (assets/ejs) answers, which Robolectric's WebView doesn't run: the
     * template it is given with each <%=data.key.key%> (or _data.) filled in from the data, escaped as it does.
     */
    static String page(PrintUtils.WebPrintBridge bridge) throws Exception {
        // The bridge data is a JSON object whose data and tpl fields are each URL-encoded.
        com.alibaba.fastjson.JSONObject in = com.alibaba.fastjson.JSON.parseObject(bridge.getData());
        com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(URLDecoder.decode(in.getString("data"), "UTF-8"));
        // Matches placeholders with or without a leading underscore, for example
        // <%=data.stamp_num%> or <%=_data.a.b%>, and captures the dotted path.
        Matcher m = Pattern.compile("<%=_?data\\.([\\w.]+)%>").matcher(URLDecoder.decode(in.getString("tpl"), "UTF-8"));
        StringBuffer tpl = new StringBuffer();
        while (m.find()) {
            // The path is evaluated as $.path with JSONPath; a missing value prints as "null". The
            // & sign is escaped first so the entities added next are not escaped again, and
            // quoteReplacement stops $ or \ in a value from being read as a group reference.
            m.appendReplacement(tpl, Matcher.quoteReplacement(String.valueOf(com.alibaba.fastjson.JSONPath.eval(data, "$." + m.group(1))).replace("&", "&amp;").replace("<", "&#60;").replace(">", "&#62;")));
        }
        m.appendTail(tpl);
        com.alibaba.fastjson.JSONObject info = new com.alibaba.fastjson.JSONObject();
        info.put("tpl", URLEncoder.encode(tpl.toString(), "UTF-8"));
        com.alibaba.fastjson.JSONObject out = new com.alibaba.fastjson.JSONObject();
        // The answer has code "0" and an info string holding a JSON object with the URL-encoded
        // filled template, the shape parsetpl is given here.
        out.put("code", "0");
        out.put("info", info.toJSONString());
        return out.toJSONString();
    }

    @Test
    public void qrCodesPrintTheirOwnPrintJob() throws Exception {
        MainActivity main = OrdersBase.menu();
        CreatOrderActivity qr = start(CreatOrderActivity.class, OrdersBase.entry(main, "qrcode", CreatOrderActivity.class));
        androidx.viewpager.widget.ViewPager pager = qr.findViewById(R.id.id_qr_pager);
        // At least two pages must exist before the list on the pager is searched.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() >= 2);
        ListView codes = OrdersBase.findList(pager);
        await(() -> codes.getAdapter() != null && codes.getAdapter().getCount() == 1);
        com.zalvenor.www.bean.QrCodeBean.QrBean code = (com.zalvenor.www.bean.QrCodeBean.QrBean) codes.getAdapter().getItem(0);
        // The row view is built straight from the adapter, so its print button can be clicked
        // without the list being laid out.
        View row = codes.getAdapter().getView(0, null, codes);
        // the first print connects a printer
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:7B", "HM-A300", true);
        // The first tap finds no printer and opens the manager, which connect() then completes.
        assertTrue(row.findViewById(R.id.tv_print_qr).performClick());
        connect(qr, hm);
        // printed: the code's own print job goes to the template page, which prints the QR template with it
        assertTrue(row.findViewById(R.id.tv_print_qr).performClick());
        // The template WebView sits beside the list, in the list's parent view.
        WebView web = ((View) codes.getParent()).findViewById(R.id.web_tpl);
        await(() -> "file:///android_asset/ejs/index.html?".equals(shadowOf(web).getLastLoadedUrl()));
        assertTrue(URLDecoder.decode(bridge(web).getData(), "UTF-8").contains(code.getName()));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        bridge(web).parsetpl(page(bridge(web)));
        // Gives the print's queued work a pass before the socket's bytes are read.
        await(() -> true);
        String written = read(shadowOf(socket).getOutputStreamSink());
        assertTrue(written, written.contains(code.getImg()) && written.contains(code.getName()));
    }

    /** A printer within reach: a Bluetooth device of the imaging class, paired or not. */
    static BluetoothDevice printerDevice(String address, String name, boolean paired) {
        // Only devices of the imaging major class count as printers; the phone in the scan test
        // below is filtered out by its class.
        return device(address, name, paired, BluetoothClass.Device.Major.IMAGING);
    }

    static BluetoothDevice device(String address, String name, boolean paired, int majorClass) {
        // The adapter's remote device for an address is the object that the app also sees, so
        // shadow changes made here reach the app.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(paired ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        // BluetoothClass is rebuilt from a parcel holding only the class int, because it cannot be
        // constructed directly.
        Parcel p = Parcel.obtain();
        p.writeInt(majorClass);
        // The parcel is rewound so that createFromParcel reads the int just written.
        p.setDataPosition(0);
        shadowOf(d).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(p));
        return d;
    }

    /** Opens the stamp print screen from the home grid's stamp menu. */
    static StampPrintAct stampPrint(MainActivity main) {
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_print);
        return start(StampPrintAct.class, awaitStarted(s, StampPrintAct.class));
    }

    /** Opens the printer manager the way a first print does: the stamp print with no printer connected. */
    static PrintMangerActivity printerManager(MainActivity main) {
        StampPrintAct p = stampPrint(main);
        // A count of 1 passes the count check, and with no saved printer the print goes to the
        // manager instead.
        type(p, R.id.et_stamp_num, "1");
        click(p, R.id.tv_stamp_print);
        return start(PrintMangerActivity.class, awaitStarted(p, PrintMangerActivity.class));
    }

    static void found(Activity a, BluetoothDevice d) {
        // Fakes a scan result the way the system sends one, as an ACTION_FOUND broadcast with the
        // device attached.
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
    }

    /** Connects the printer in the printer manager that the screen opened, which then closes (to print at once). */
    static void connect(Activity from, BluetoothDevice d) {
        // Rests on the screen having just started the manager: awaitStarted fails otherwise.
        PrintMangerActivity m = start(PrintMangerActivity.class, awaitStarted(from, PrintMangerActivity.class));
        found(m, d);
        ListView list = m.findViewById(R.id.lv_booth);
        await(() -> list.getAdapter().getCount() == 1);
        StatisticsTest.clickRow(list, 0);
        // The manager closes only when a print is waiting, which holds for every caller here.
        await(m::isFinishing);
    }

    @Test
    public void printerManagerFindsPrintersAndConnectsAPairedOne() {
        MainActivity main = StatisticsTest.newStation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice stranger = printerDevice("00:11:22:33:44:66", "JLP352-0066", false);
        BluetoothDevice paired = printerDevice("00:11:22:33:44:55", "JLP352-0055", true);
        PrintMangerActivity m = printerManager(main);
        assertEquals("正在扫描...", StatisticsTest.text(m, R.id.tv_tatue));
        found(m, stranger);
        found(m, paired);
        // The same printer found twice must be listed once; together with the unpaired one, the
        // expected count below is 2.
        found(m, paired);
        // a device that is no printer (a phone) is not listed
        found(m, device("00:11:22:33:44:99", "phone", true, BluetoothClass.Device.Major.PHONE));
        ListView list = m.findViewById(R.id.lv_booth);
        await(() -> list.getAdapter().getCount() == 2);
        // an unpaired printer is sent to the system's pairing first
        StatisticsTest.clickRow(list, 0);
        awaitToast("首次连接请先在系统蓝牙中对该设备进行配对！");
        assertTrue(!m.isFinishing());
        // the paired one connects; it becomes the default printer and the page closes (a print is waiting)
        StatisticsTest.clickRow(list, 1);
        await(m::isFinishing);
        assertEquals("成功连接 JLP352-0055", StatisticsTest.text(m, R.id.tv_tatue));
        assertEquals("00:11:22:33:44:55", PreferenceUtils.getString2("bt_address", ""));
        // The printer's name is saved under its address followed by the word name.
        assertEquals("JLP352-0055", PreferenceUtils.getString2("00:11:22:33:44:55name", ""));
    }

    @Test
    public void aPrinterSlowToAnswerLeavesTheScreenFree() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:7E", "HM-A300", true);
        PrintMangerActivity m = printerManager(main);
        found(m, hm);
        ListView list = m.findViewById(R.id.lv_booth);
        await(() -> list.getAdapter().getCount() == 1);
        // the printer holds the link open; the tap dials it while the screen's thread stays free
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // blockConnect makes the socket's connect hang until unblockConnect is called.
        shadowOf(socket).blockConnect();
        StatisticsTest.clickRow(list, 0);
        // The test runs on the screen's thread, so this loop can see the socket connected only if
        // the connect was started from another thread; it gives up after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (!socket.isConnected() && System.currentTimeMillis() < end) Thread.sleep(20);
        boolean dialled = socket.isConnected();
        shadowOf(socket).unblockConnect();
        assertTrue("the connect waits for the screen's thread", dialled);
        await(m::isFinishing);
        assertEquals("成功连接 HM-A300", StatisticsTest.text(m, R.id.tv_tatue));
    }

    @Test
    public void theSavedPrinterFoundInAScanConnectsWithTheScreenFree() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:7F", "HM-A300", true);
        // the saved printer (with no name kept, the page doesn't dial it on opening)
        PreferenceUtils.putString2("bt_address", "00:11:22:33:44:7F");
        PrintMangerActivity m = printerManager(main);
        click(m, R.id.tv_search_booth);
        // the printer answers late (after 5 s at the latest); the screen takes the scan's find before that
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(socket).blockConnect();
        AtomicBoolean answered = new AtomicBoolean();
        // A watchdog thread unblocks the connect after 5 s if the test has not claimed the flag
        // first, so a connect made on the screen's thread cannot hang forever.
        new Thread(() -> {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (answered.compareAndSet(false, true)) shadowOf(socket).unblockConnect();
        }).start();
        found(m, hm);
        // Runs the main looper until it is empty; if the connect ran there, it would return only
        // after the watchdog fired and had already set the flag.
        shadowOf(Looper.getMainLooper()).idle();
        // Winning the flag here shows that the main looper finished before the 5 s ran out.
        assertTrue("the connect held the screen's thread", answered.compareAndSet(false, true));
        shadowOf(socket).unblockConnect();
        await(m::isFinishing);
        assertTrue(socket.isConnected());
    }

    @Test
    public void printHelpShowsThePageAndItsCopyButtonCopies() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        MyOrderActivity orders = start(MyOrderActivity.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "dzmd", MyOrderActivity.class));
        click(orders, R.id.tv_print_message);
        PrintExplainActivity a = start(PrintExplainActivity.class, awaitStarted(orders, PrintExplainActivity.class));
        assertEquals("打印说明", StatisticsTest.text(a, R.id.headtext));
        WebView web = a.findViewById(R.id.web_print);
        assertEquals("file:///android_asset/print_explain.html", shadowOf(web).getLastLoadedUrl());
        // the page's script calls jsinterface.copy(text)
        Object bridge = shadowOf(web).getJavascriptInterface("jsinterface");
        // The bridge's class is not known at compile time, so copy is found by reflection;
        // setAccessible covers a bridge class that is not public.
        Method copy = bridge.getClass().getMethod("copy", String.class);
        copy.setAccessible(true);
        copy.invoke(bridge, "打印机型号");
        awaitToast("复制成功");
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("打印机型号", cm.getText().toString());
    }

    @Test
    public void stampScanPrintsTheBoundOrderOnTheConnectedPrinter() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        backCamera();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:77", "HM-A300", true);
        // Two orders of state "1", each bound to a stamp number, for the scan below to print.
        StatisticsTest.seed("order", 0, "stamp_num", "YM0001", "logistic_code", "ZT0001", "shipper_name", "中通",
                "send_name", "王五", "send_phone", "13700000011", "receive_name", "赵六", "receive_phone", "13700000012",
                "receive_address", "西湖区文三路1号", "state", "1");
        StatisticsTest.seed("order", 0, "stamp_num", "YM0002", "logistic_code", "ZT0002", "shipper_name", "中通",
                "send_name", "钱七", "send_phone", "13700000021", "receive_name", "孙八", "receive_phone", "13700000022",
                "receive_address", "西湖区文三路2号", "state", "1");
        StampScanAct scan = stampScan(main, hm);
        // two stamps typed in: each bound order prints and is listed, newest first
        BluetoothSocket socket = hm.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        ListView printed = scan.findViewById(R.id.lv_scaned);
        for (String stamp : new String[]{"YM0001", "YM0002"}) {
            // The count before each stamp is taken so that each print is known to add exactly one
            // row.
            int before = printed.getAdapter().getCount();
            typeStamp(scan, stamp);
            await(() -> printed.getAdapter().getCount() == before + 1);
        }
        // The list is newest first, so the second stamp's sender is at index 0.
        assertEquals("钱七", ((PrintStampBean) printed.getAdapter().getItem(0)).getName());
        assertEquals("王五", ((PrintStampBean) printed.getAdapter().getItem(1)).getName());
        String written = read(shadowOf(socket).getOutputStreamSink());
        // The socket must hold the first stamp's barcode command, the receiver's name and phone,
        // the second stamp after the first, and a PRINT command.
        assertTrue(written, written.contains("BARCODE 128 1 1 80 20 320 YM0001") && written.contains("赵六 13700000012")
                && written.indexOf("YM0002") > written.indexOf("YM0001") && written.contains("PRINT"));
        // Printing moves the order from state "1" to "2".
        assertEquals("2", server.find("order", "stamp_num", "YM0002").getString("state"));
        // a stamp bound to no order: the server's answer shows, nothing is listed
        typeStamp(scan, "YM0404");
        awaitToast("邮码未绑定订单：YM0404");
        // The unbound stamp only shows the server's message, and the list stays at two rows.
        assertEquals(2, printed.getAdapter().getCount());
    }

    @Test
    public void aStampKeptInViewOfTheCameraPrintsOnce() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        backCamera();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice hm = printerDevice("00:11:22:33:44:7C", "HM-A300", true);
        StatisticsTest.seed("order", 0, "stamp_num", "YM0005", "logistic_code", "ZT0005", "shipper_name", "中通",
                "send_name", "郑一", "send_phone", "13700000051", "receive_name", "王二", "receive_phone", "13700000052",
                "receive_address", "西湖区文三路5号", "state", "1");
        StampScanAct scan = stampScan(main, hm);
        ListView printed = scan.findViewById(R.id.lv_scaned);
        // Camera 0 is the back camera that backCamera() registered.
        Camera camera = Camera.open(0);
        ScanTest.show(scan, camera, "YM0005", () -> printed.getAdapter().getCount() >= 1);
        // the camera is back on and the stamp is still in view: it is not printed again
        int[] frames = {0};
        // Keeps showing the same stamp until a second print appears or 20 frames have passed,
        // whichever comes first.
        ScanTest.show(scan, camera, "YM0005", () -> printed.getAdapter().getCount() > 1 || ++frames[0] == 20);
        assertEquals(1, printed.getAdapter().getCount());
    }

    /** Opens 邮码管理's stamp scan and connects the printer. */
    static StampScanAct stampScan(MainActivity main, BluetoothDevice hm) {
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_scan);
        StampScanAct scan = start(StampScanAct.class, awaitStarted(s, StampScanAct.class));
        // no printer yet: typing a stamp in first asks to connect one
        click(scan, R.id.tv_input_order);
        connect(scan, hm);
        return scan;
    }

    /** The phone's back camera, allowed to the app. */
    static void backCamera() {
        // Grants the camera permission and registers camera id 0 as back-facing, so the scan
        // screen can open it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    static void typeStamp(StampScanAct scan, String stamp) {
        click(scan, R.id.tv_input_order);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_input)).setText(stamp);
        // Presses the dialog's OK button; the stamp is handled from there.
        assertTrue(input.findViewById(R.id.bt_del_ok).performClick());
    }

    static String read(InputStream in) throws Exception {
        // Reads exactly the bytes available now; when nothing is waiting, the result is an empty
        // string.
        byte[] b = new byte[in.available()];
        int n = in.read(b);
        // Decodes as GB2312 so the Chinese receiver lines can be matched; Math.max keeps a -1
        // end-of-stream result from becoming a negative length.
        return new String(b, 0, Math.max(n, 0), "GB2312");
    }

    @Test
    public void labelPrinterAnswersItsStateAndPrintsTheStamp() throws Exception {
        MainActivity main = StatisticsTest.newStation();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice jlp = printerDevice("00:11:22:33:44:88", "JLP352-0088", true);
        backCamera();
        StatisticsTest.seed("order", 0, "stamp_num", "YM0003", "logistic_code", "ZT0003", "shipper_name", "中通",
                "send_name", "周九", "send_phone", "13700000031", "receive_name", "吴十", "receive_phone", "13700000032",
                "receive_address", "西湖区文三路3号", "state", "1");
        StampAct s = start(StampAct.class, StatisticsTest.openGrid(main, R.id.id_tab_1, R.id.gridview, "ymgl", StampAct.class));
        click(s, R.id.ll_stamp_scan);
        StampScanAct scan = start(StampScanAct.class, awaitStarted(s, StampScanAct.class));
        // Opens the manager through the print choice rather than through a first print.
        click(scan, R.id.ll_print_choice);
        PrintMangerActivity m = start(PrintMangerActivity.class, awaitStarted(scan, PrintMangerActivity.class));
        found(m, jlp);
        ListView list = m.findViewById(R.id.lv_booth);
        await(() -> list.getAdapter().getCount() == 1);
        StatisticsTest.clickRow(list, 0);
        // Waits on the status text rather than on the page closing, as the other tests do after a
        // first print.
        await(() -> StatisticsTest.text(m, R.id.tv_tatue).equals("成功连接 JLP352-0088"));
        LabelPrinter printer = ((KDGApplication) m.getApplication()).labelPrinter;
        // Reads the private socket field of the app's LabelPrinter, the socket the state query and
        // the label are written to.
        Field f = LabelPrinter.class.getDeclaredField("socket");
        f.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) f.get(printer);
        // the printer answers the state query (DLE EOT 4, DLE EOT 2): paper in, cover closed
        Thread device = new Thread(() -> {
            try {
                while (shadowOf(socket).getOutputStreamSink().available() < 6) Thread.sleep(10);
                shadowOf(socket).getInputStreamFeeder().write(new byte[]{0, 0});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        device.start();
        typeStamp(scan, "YM0003");
        // Joining ensures that the printer's answer was fed before the printed list is checked.
        device.join();
        ListView printed = scan.findViewById(R.id.lv_scaned);
        await(() -> printed.getAdapter().getCount() == 1);
        byte[] out = new byte[shadowOf(socket).getOutputStreamSink().available()];
        shadowOf(socket).getOutputStreamSink().read(out);
        assertEquals("[16, 4, 4, 16, 4, 2]", java.util.Arrays.toString(java.util.Arrays.copyOf(out, 6)));
        // Everything after the 6 query bytes is the label itself, decoded as GBK.
        String label = new String(out, 6, out.length - 6, "GBK");
        assertTrue(label, label.contains("吴十 13700000032") && label.contains("YM0003"));
    }
}
