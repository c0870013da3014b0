/*
 * Lets the user pick a Bluetooth printer, connects to it through one of several printer driver
 * objects chosen by substrings of the device name, and remembers the last connected printer so it
 * can reconnect automatically. onCreate adopts driver instances already held by the application
 * object, switches Bluetooth on, then initBluetooth either reconnects the saved address on a
 * background thread or starts discovery. The broadcast receiver adds discovered imaging-class
 * devices to deviceList and reconnects when the saved address shows up, while list clicks connect
 * the chosen device. Background connects report back either through handler message 9 (startup and
 * receiver paths) or through runOnUiThread (click path). Shared state includes the static
 * connected flag, AppConfig.zpConnected and AppConfig.qrConnected, the application's driver
 * fields, and the preference keys "bt_address", address+"name", address+"alias" and address+"dir".
 */
package com.zalvenor.www;

import HPRTAndroidSDKA300.HPRTPrinterHelper;
import HPRTAndroidSDKA300.PublicFunction;

import android.Manifest;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.adapter.BluetoothDeviceAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.DeviceBTbean;
import com.zalvenor.www.printer.BluetoothPrinter;
import com.zalvenor.www.printer.PrinterType;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.qr.QrBluetoothPrinter;
import com.qr.printer.QrPrinter;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * 打印机连接管理
 */
public class PrintMangerActivity extends BaseAct implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    /**
     * Application object that holds the driver instances shared with other screens; onCreate reads
     * them, and each successful connection writes the connected driver back so later screens reuse
     * the same object.
     */
    private KDGApplication app;

    /**
     * Public and static, so it is readable through the class name without an instance. Success
     * paths set it true, and so does the discovery-finished branch when any driver reports a link.
     * Failure paths set it false. It is written from background connect threads as well as from
     * the UI thread.
     */
    public static boolean connected = false;

    final int requestCode = 1001;

    private Context context;
    /**
     * Static, so a value read by loadPaperType stays in place for later instances of this
     * activity; it starts as "0" and is replaced only when the stored value is non-empty.
     */
    private static String paperType = "0";
    /**
     * Static helper instance. The port calls in this file go through HPRTPrinterHelper's static
     * methods, and this field is used only in the non-null checks that come before PortClose.
     */
    private static HPRTPrinterHelper printer = new HPRTPrinterHelper();
    /**
     * Created in onCreate just before loadPaperType, which reads the stored paper type through it;
     * null until then.
     */
    private PublicFunction printFunction = null;
    /**
     * Default adapter, used by enableBluetooth; it is null on a device without Bluetooth, and
     * enableBluetooth checks for that case.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Address of the list entry last clicked, written on the click thread and used for the
     * remote-device lookup and for the connect call.
     */
    private String selectedAddress = null;
    /**
     * Comma-joined addresses already added during the current scan, for example "A,B," after two
     * devices. The receiver skips a device whose address is a substring of it. Both places that
     * start a scan reset it to "" so a fresh scan lists devices again.
     */
    private String seenAddresses = "";
    private Context appContext;
    /**
     * onCreate replaces this with app.uploadService when that is set, and later in onCreate
     * assigns a new JLP352 instance in any case, so the connect paths use that newer instance.
     */
    private BluetoothPrinter jlpPrinter = new BluetoothPrinter(PrinterType.Model.JLP352);
    /**
     * Replaced in onCreate by app.qrScanner when that is non-null; it is used for names containing
     * "QR-386A" or "QR380A-".
     */
    private QrPrinter qrPrinter = new QrPrinter();
    /**
     * Constructed with this activity as its argument; replaced in onCreate by app.printer when
     * that is non-null. Its link state is tracked separately in AppConfig.zpConnected.
     */
    private zp_cpcl_BluetoothPrinter zpPrinter = new zp_cpcl_BluetoothPrinter(this);
    /**
     * Replaced in onCreate by app.qrHelper when that is non-null; its link state is tracked in
     * AppConfig.qrConnected.
     */
    private QrBluetoothPrinter qrBluetoothPrinter = new QrBluetoothPrinter();
    /**
     * Backing list of deviceAdapter. The receiver and initBluetooth change it on the UI thread,
     * and the click thread reads it by position. After any change notifyDataSetChanged must run so
     * the ListView matches the list.
     */
    private List<DeviceBTbean> deviceList = new ArrayList<>();
    private ListView deviceListView;
    private BluetoothDeviceAdapter deviceAdapter;
    private TextView statusText;
    private TextView searchText;
    /**
     * Holds the same default adapter as bluetoothAdapter, assigned in initBluetooth; it is used
     * for discovery start and cancel and for getRemoteDevice on click.
     */
    private BluetoothAdapter discoveryAdapter; // 用于搜索设备

    /**
     * Broadcast PendingIntent for the adapter connection-state action, created in onCreate with
     * request code 0 and no flags.
     */
    private PendingIntent pendingIntent;


    /**
     * Created while the activity object is being built on the main thread, so it binds to the main
     * Looper and handleMessage runs on the UI thread. This lets background connect threads update
     * statusText and the list safely. Only what == 9 is acted on.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // The bundle carries the connect result plus the device's name, address, alias and
                // dir, as filled in by the connect threads.
                case 9: // 获取每个设备的名称，地址
                    String address, name, alias;
                    boolean dir;
                    // 0 means success. Non-HPRT branches send 0 only after a successful connect,
                    // while the HPRT branch passes PortOpen's return code unchanged.
                    int portOpen = msg.getData().getInt("portOpen");
                    name = msg.getData().getString("name");
                    address = msg.getData().getString("address");
                    alias = msg.getData().getString("alias");
                    dir = msg.getData().getBoolean("dir");
                    // A non-zero code marks the connection as failed and closes the HPRT port. The
                    // return also skips the list refresh at the end.
                    if (portOpen != 0) {
                        statusText.setText("连接失败！");
                        connected = false;
                        try {
                            // A close failure is only printed, because the failure state has
                            // already been set.
                            HPRTPrinterHelper.PortClose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    } else {
                        // The four puts run when the value stored under the bare address key
                        // differs from the address. They make this address the saved default that
                        // initBluetooth and the receiver reconnect to.
                        if (!PreferenceUtils.getString2(address, "").equals(address)) {
                            PreferenceUtils.putString2("bt_address", address);
                            PreferenceUtils.putString2(address + "name", name);
                            PreferenceUtils.putString2(address + "alias", alias);
                            PreferenceUtils.putBoolean2(address + "dir", dir);
                        }
                        // The alias shown here is the one the sending thread put in the bundle,
                        // which comes from preferences on both handler paths.
                        statusText.setText("成功连接 " + alias);
                        connected = true;
                        // finishOnConnect comes from the "direct" intent extra, so a caller that
                        // only needs a working printer gets control back as soon as one connects.
                        if (finishOnConnect)
                            PrintMangerActivity.this.finish();
                    }
                    // Refreshes the list after a success so the adapter redraws with the current
                    // state.
                    deviceAdapter.notifyDataSetChanged();

                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * 连接成功后关闭页面
     */
    private boolean finishOnConnect = false;

    /**
     * The order of steps matters. Preferences are set up before any read, finishOnConnect is read
     * before any connect thread can check it, and initViews finds the ListView and status views
     * that initBluetooth uses. The application's drivers are adopted before initBluetooth's thread
     * uses the fields, and Bluetooth is switched on before discovery or reconnect is tried.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature request must come before setContentView, or Android throws when the
        // content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.print_manger_activity);
        context = this;
        appContext = getApplicationContext();

        // Runs before any getString2 or putString2 call in this activity, including the
        // saved-printer read in initBluetooth.
        PreferenceUtils.getInstance(context);

        // Stored once here; the handler and each click success branch read it to decide whether to
        // finish.
        finishOnConnect = getIntent().getBooleanExtra("direct", false);
        // Starts each activity instance with an empty device list before the adapter is attached.
        deviceList.clear();
        initViews();
        app = (KDGApplication) getApplication();
        // Each adoption happens only when the application already holds a non-null driver, so a
        // driver connected on an earlier visit keeps its link.
        if (app.uploadService != null)
            jlpPrinter = app.uploadService;
        if (app.qrScanner != null)
            qrPrinter = app.qrScanner;
        if (app.printer != null)
            zpPrinter = app.printer;
        if (app.qrHelper != null)
            qrBluetoothPrinter = app.qrHelper;
        // Broadcast for the connection-state action, built from the application context with
        // request code 0 and flags 0.
        pendingIntent = PendingIntent.getBroadcast(appContext,
                0, new Intent("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED"), 0);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.getBondedDevices();// 获得绑定的设备

        // Sets jlpPrinter to a new JLP352 driver whatever app.uploadService held a few steps
        // earlier.
        jlpPrinter = new BluetoothPrinter(PrinterType.Model.JLP352);
        printFunction = new PublicFunction(appContext);
        // Must follow the PublicFunction creation above, because loadPaperType reads through
        // printFunction.
        loadPaperType();
        // The result is not checked, so initBluetooth runs even when the adapter is missing or
        // still switching on.
        enableBluetooth();
        initBluetooth();

    }

    /**
     * 读取打印类型
     */
    private void loadPaperType() {
        // Reads the stored "papertype" value through PublicFunction.
        String typestr = printFunction.ReadSharedPreferencesData(
                "papertype");// 打印方式
        // An empty stored value leaves paperType at its current value, which starts as "0".
        if (!"".equals(typestr)) {
            paperType = typestr;
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver field is final and initialised, so the check passes and this unregister
        // pairs with the registration in initBluetooth.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

    }

    /**
     * Wires the header back button, the search and save views, and the title, then asks for
     * location permission before any scan can return results.
     */
    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("蓝牙设备列表");
        // The list, status and search views are kept in fields because the receiver, handler and
        // click thread update them later.
        deviceListView = (ListView) findViewById(R.id.lv_booth);
        statusText = (TextView) findViewById(R.id.tv_tatue);
        searchText = (TextView) findViewById(R.id.tv_search_booth);
        searchText.setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        // Runs from onCreate before initBluetooth, so the permission dialog can appear while
        // startup discovery is already under way.
        initPermission();
    }

    /**
     * EasyPermissions calls this method again when request 1001 is granted. The method only
     * requests a missing permission, so that second call does nothing more.
     */
    @AfterPermissionGranted(1001)
    private void initPermission() {
        // Discovery results on Android 6 and later are delivered only when a location permission
        // is held.
        String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
        if (!EasyPermissions.hasPermissions(this, perms)) {
            // The rationale text is shown to the user; 1001 ties the result to onPermissionsDenied
            // and the annotation above.
            EasyPermissions.requestPermissions(this, "蓝牙连接需要定位权限，请点击允许，否则影响部分功能使用", 1001, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only request 1001 produces a toast; other request codes are ignored.
        if (requestCode == 1001)//定位
            ToastUtils.show(context, "定位权限已被拒绝!");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Attaches the list adapter and receiver, then either reconnects the saved printer on a
     * background thread or clears the list and starts a scan.
     */
    private void initBluetooth() {
        discoveryAdapter = BluetoothAdapter.getDefaultAdapter();

        // The adapter gets the live deviceList, so every later add or clear needs
        // notifyDataSetChanged to show up.
        deviceAdapter = new BluetoothDeviceAdapter(context, deviceList, handler);
        deviceListView.setAdapter(deviceAdapter);
        // 注册广播接收者
        IntentFilter filter = new IntentFilter();
        // The receiver acts on ACTION_FOUND, ACTION_BOND_STATE_CHANGED and
        // ACTION_DISCOVERY_FINISHED. The other registered actions match none of its branches and
        // have no effect.
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered with the activity context; onDestroy unregisters it.
        registerReceiver(receiver, filter);
        try {
            // The listener starts a connect thread for the tapped entry.
            deviceListView.setOnItemClickListener(itemClickListener);
        } catch (Exception e) {
            ToastUtils.show(context, getString(R.string.activity_devicelist_get_device_err) + e);
        }
        // The saved default printer. Name and alias fall back to "", and dir falls back to true
        // when no value is stored.
        String address = PreferenceUtils.getString2("bt_address", "");
        final String btname = PreferenceUtils.getString2(address + "name", "");
        final String btalias = PreferenceUtils.getString2(address + "alias", "");
        final boolean dir = PreferenceUtils.getBoolean2(address + "dir", true);
        // A saved address is used only when it is non-empty and contains a colon, the usual
        // separator in a Bluetooth hardware address. Otherwise the else branch scans.
        if (!TextUtils.isEmpty(address) && address.contains(":")) {// 有保存的默认打印机，直接连接
            // A discovery still running would slow the connection attempt below.
            if (discoveryAdapter.isDiscovering()) {
                discoveryAdapter.cancelDiscovery();
            }

            // A placeholder entry for the saved printer, so it is listed before any scan finds it.
            DeviceBTbean temp = new DeviceBTbean();
            temp.setName(btname);
            temp.setAddress(address);
            temp.setAlias(btalias);
            temp.setDef(false);
            temp.setDir(dir);
            deviceList.add(temp);

            // Final copy so the anonymous thread can capture it.
            final String defAddress = address;

            // Connecting blocks, so it runs off the main thread and reports success through
            // handler message 9. Most failure branches only set connected to false and send
            // nothing, so statusText keeps its previous text.
            new Thread() {
                @Override
                public void run() {

                    // The order of tests decides the driver. An exact name "QR380A" goes to the
                    // HPRT branch, while "QR380A-7" fails equals and matches the later "QR380A-"
                    // test. A name containing both "HM-" and "XT" takes this first branch.
                    if (btname.contains("HM-") || btname.equals("QR380A") || btname.contains("KM-") || btname.contains("BTP-")) {
                        // The new instance is not kept; the calls that follow are static
                        // HPRTPrinterHelper methods.
                        new HPRTPrinterHelper(appContext, btname);
                        try {
                            // Any port left open is closed first; a close error is printed so
                            // PortOpen still runs.
                            HPRTPrinterHelper.PortClose();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The port string is "Bluetooth," followed by the address. The return
                            // code goes into the message as is, and the handler treats any
                            // non-zero value as failure.
                            int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + defAddress);
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("portOpen", portOpen);
                            data.putString("name", btname);
                            data.putString("address", defAddress);
                            data.putString("alias", btalias);
                            data.putBoolean("dir", dir);
                            msg.setData(data);
                            msg.what = 9;// 传递数据
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (btname.contains("JLP") || btname.contains("EXP")) {
                        // The null check guards only the disconnect; connect is then called on the
                        // field directly.
                        if (jlpPrinter != null)
                            jlpPrinter.disconnect();
                        // A false result ends the thread with connected false and no message, so
                        // no status text is shown for this failure.
                        boolean portOpen = jlpPrinter.connect(defAddress);
                        if (!portOpen) {// 连接失败
                            connected = false;
                            return;
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("portOpen", 0);
                            data.putString("name", btname);
                            data.putString("address", defAddress);
                            data.putString("alias", btalias);
                            data.putBoolean("dir", dir);
                            msg.setData(data);
                            msg.what = 9;
                            handler.sendMessage(msg);
                            // The chained assignment gives app.labelPrinter and app.uploadService
                            // the same instance.
                            app.labelPrinter = app.uploadService = jlpPrinter;
                        }
                    } else if (btname.contains("QR-386A") || btname.contains("QR380A-")) {
                        // Before the QR driver connects, every other driver is released in turn:
                        // the HPRT port, the JLP link, any existing QR link, and the zp link when
                        // AppConfig.zpConnected says it is up.
                        if (printer != null) {
                            try {
                                HPRTPrinterHelper.PortClose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (jlpPrinter != null) {
                            jlpPrinter.disconnect();
                        }

                        if (qrPrinter.isConnected())
                            qrPrinter.disconnect();

                        if (AppConfig.zpConnected) {
                            zpPrinter.disconnect();
                            // The flag is cleared right after the disconnect so later checks do
                            // not try to close it again.
                            AppConfig.zpConnected = false;
                        }

                        // This driver takes the device name as well as the address.
                        if (!qrPrinter.connect(btname, defAddress)) {
                            connected = false;
                            return;
                        } else {
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("portOpen", 0);
                            data.putString("name", btname);
                            data.putString("address", defAddress);
                            data.putString("alias", btalias);
                            data.putBoolean("dir", dir);
                            msg.setData(data);
                            msg.what = 9;
                            handler.sendMessage(msg);
                            // Stored so other screens reuse the connected QR driver.
                            app.qrScanner = qrPrinter;
                        }
                    } else if (btname.contains("XT") || PrintUtils.ZK.contains(btname)) {
                        if (printer != null) {
                            try {
                                HPRTPrinterHelper.PortClose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (jlpPrinter != null) {
                            jlpPrinter.disconnect();
                        }

                        if (qrPrinter.isConnected())
                            qrPrinter.disconnect();

                        if (AppConfig.zpConnected) {
                            zpPrinter.disconnect();
                            AppConfig.zpConnected = false;
                        }

                        if (!zpPrinter.connect(defAddress)) {
                            connected = false;
                            return;
                        } else {

                            // Set before the message is sent, so the discovery-finished branch and
                            // later connect paths see the link as up.
                            AppConfig.zpConnected = true;

                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("portOpen", 0);
                            data.putString("name", btname);
                            data.putString("address", defAddress);
                            data.putString("alias", btalias);
                            data.putBoolean("dir", dir);
                            msg.setData(data);
                            msg.what = 9;
                            handler.sendMessage(msg);

                            // Stored so other screens reuse the connected zp driver.
                            app.printer = zpPrinter;

                        }
                    } else if (btname.contains("QR-588BT") || btname.contains("QR-488BT")) {
                        if (printer != null) {
                            try {
                                HPRTPrinterHelper.PortClose();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (jlpPrinter != null)
                            jlpPrinter.disconnect();
                        if (qrPrinter.isConnected())
                            qrPrinter.disconnect();
                        if (AppConfig.zpConnected) {
                            zpPrinter.disconnect();
                            AppConfig.zpConnected = false;
                        }

                        // The single & evaluates both sides; both are plain boolean tests, so the
                        // result matches &&. It drops an existing link before reconnecting.
                        if (AppConfig.qrConnected & qrBluetoothPrinter != null) {
                            qrBluetoothPrinter.disconnect();
                            AppConfig.qrConnected = false;
                        }

                        // A false result leaves AppConfig.qrConnected false because it was cleared
                        // above or was already false.
                        if (!qrBluetoothPrinter.connect(defAddress)) {
                            connected = false;
                            return;
                        } else {
                            // Set on success so the next connect path knows to disconnect this
                            // driver first.
                            AppConfig.qrConnected = true;
                            Message msg = new Message();
                            Bundle data = new Bundle();
                            data.putInt("portOpen", 0);
                            data.putString("name", btname);
                            data.putString("address", defAddress);
                            data.putString("alias", btalias);
                            data.putBoolean("dir", dir);
                            msg.setData(data);
                            msg.what = 9;
                            handler.sendMessage(msg);

                            app.qrHelper = qrBluetoothPrinter;
                        }
                    }

                }
            }.start();
            // Runs on the UI thread right after the thread starts, so the placeholder entry
            // appears before the connection finishes.
            deviceAdapter.notifyDataSetChanged();

            // 没有默认打印机，直接搜索蓝牙打印机
        } else {
            // No usable saved address: the list and the seen-address string are cleared together
            // so the scan fills the list from scratch.
            deviceList.clear();
            seenAddresses = "";
            startScan();
        }

    }

    /**
     * The header image and the save view both close the screen, and the search view restarts
     * discovery.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.headimg:
            case R.id.tv_save:
                // Set before finishing so MyOrderActivity skips its refresh when this screen
                // closes.
                MyOrderActivity.needRefresh = false;
                finish();
                break;
            case R.id.tv_search_booth:
                // Clearing seenAddresses along with the list lets devices found earlier be added
                // again by the new scan.
                deviceList.clear();
                seenAddresses = "";
                startScan();
                break;
            default:
                break;
        }
    }

    /**
     * 启动蓝牙
     */
    private boolean enableBluetooth() {
        // Returns true when Bluetooth is already on. Otherwise it calls enable, waits 500 ms and
        // checks again. It returns false when the adapter is missing or is still off after the
        // wait.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {// 当前蓝牙是否可用
                return true;
            } else {
				/* 强制打开蓝牙 */
                bluetoothAdapter.enable();
                try {
                    // Called from onCreate, so this sleep holds the UI thread for half a second.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bluetoothAdapter.isEnabled()) {
                    Log.d("PRTLIB", "BTO_EnableBluetooth --> Open OK");
                    return true;
                }
            }
        } else {
            // No adapter means the device has no Bluetooth, so there is nothing to enable.
            Log.d("HPRTSDKSample", "Activity_Main --> EnableBluetooth " + "Bluetooth Adapter is null.");
            return false;
        }
        // Reached when Bluetooth was not yet on after the 500 ms wait.
        return false;
    }

    /**
     * 蓝牙状态监听广播
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {

        // Registered without a handler, so it runs on the main thread. Found devices are added to
        // the list and may trigger an automatic reconnect, bond changes are only logged, and the
        // end of discovery updates the status line.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 获得已经搜索到的蓝牙设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // The device that the broadcast refers to.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Keeps devices that are bonded or not bonded, which leaves out those still
                // pairing. It also requires the imaging major class, which covers printers, and an
                // address not already in seenAddresses.
                if ((device.getBondState() == BluetoothDevice.BOND_BONDED || device.getBondState() == BluetoothDevice.BOND_NONE)
                        && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
                        && !seenAddresses.contains(device.getAddress())) {
                    // The address is recorded before building the entry, so a repeat broadcast for
                    // the same device is skipped.
                    seenAddresses += device.getAddress() + ",";
                    DeviceBTbean temp = new DeviceBTbean();
                    // Stored name and alias are preferred, with the device's own name as the
                    // fallback; dir falls back to true.
                    temp.setName(PreferenceUtils.getString2(device.getAddress() + "name", device.getName()));
                    temp.setAlias(PreferenceUtils.getString2(device.getAddress() + "alias", device.getName()));
                    temp.setDir(PreferenceUtils.getBoolean2(device.getAddress() + "dir", true));
                    temp.setAddress(device.getAddress());
                    temp.setDef(false);
                    // A second guard against duplicates, using list membership.
                    if (!deviceList.contains(temp)) {
                        deviceList.add(temp);
                    }

                    // The saved default printer has been found in range, so a connect is started
                    // for it.
                    if (device.getAddress().equals(PreferenceUtils.getString2("bt_address",
                            ""))) {
                        // The name comes from the device itself, not from preferences, and decides
                        // the driver in the branches below.
                        final String btname = device.getName();
                        final String btaddr = device.getAddress();
                        // The alias falls back to "" here, unlike the list entry above, which
                        // falls back to the device name.
                        final String btalias = PreferenceUtils.getString2(device.getAddress() + "alias", "");
                        final boolean dir = PreferenceUtils.getBoolean2(device.getAddress() + "dir", true);
                        // The connect runs off the main thread, as in initBluetooth; results reach the UI
                        // through message 9.
                        new Thread() {
                            @Override
                            public void run() {
                        // Uses the same name tests and order as initBluetooth. Some later branches
                        // test device.getName() directly, which holds the same value as btname.
                        if (btname.contains("HM-") || btname.equals("QR380A") || btname.contains("KM-") || btname.contains("BTP-")) {
                            new HPRTPrinterHelper(appContext, btname);
                            try {
                                // The return code goes to the handler, which treats non-zero as
                                // failure.
                                int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + btaddr);
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putInt("portOpen", portOpen);
                                data.putString("name", btname);
                                data.putString("address", btaddr);
                                data.putString("alias", btalias);
                                data.putBoolean("dir", dir);
                                msg.setData(data);
                                msg.what = 9;// 传递数据
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An exception means no message is sent, so only the flag records
                                // the failure.
                                connected = false;
                            }
                        } else if (device.getName().contains("JLP") || device.getName().contains("EXP")) {
                            if (jlpPrinter != null)
                                jlpPrinter.disconnect();
                            boolean portOpen = jlpPrinter.connect(btaddr);
                            if (!portOpen) {// 连接失败
                                connected = false;
                                // Shows a toast asking the user to check the printer when the
                                // connect returns false.
                                ToastUtils.show(context, "打印机Open失败\n请检查打印机状态！");
                                return;
                            } else {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putInt("portOpen", 0);
                                data.putString("name", btname);
                                data.putString("address", btaddr);
                                data.putString("alias", btalias);
                                data.putBoolean("dir", dir);
                                msg.setData(data);
                                msg.what = 9;
                                handler.sendMessage(msg);
                                // Both application fields get the connected JLP driver.
                                app.labelPrinter = app.uploadService = jlpPrinter;
                            }
                        } else if (device.getName().contains("QR-386A") || device.getName().contains("QR380A-")) {
                            // Connects with the device name and address, as the other QR paths do.
                            if (!qrPrinter.connect(btname, btaddr)) {
                                connected = false;
                                ToastUtils.show(context, "打印机Open失败\n请检查打印机状态！");
                                return;
                            } else {
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putInt("portOpen", 0);
                                data.putString("name", btname);
                                data.putString("address", btaddr);
                                data.putString("alias", btalias);
                                data.putBoolean("dir", dir);
                                msg.setData(data);
                                msg.what = 9;
                                handler.sendMessage(msg);
                                // Stored so other screens reuse the connected QR driver.
                                app.qrScanner = qrPrinter;
                            }
                        } else if (btname.contains("XT") || PrintUtils.ZK.contains(btname)) {
                            if (!zpPrinter.connect(btaddr)) {
                                connected = false;
                                ToastUtils.show(context, "打印机Open失败\n请检查打印机状态！");
                                return;
                            } else {

                                // Set before the message, so the discovery-finished check counts
                                // this link.
                                AppConfig.zpConnected = true;
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putInt("portOpen", 0);
                                data.putString("name", btname);
                                data.putString("address", btaddr);
                                data.putString("alias", btalias);
                                data.putBoolean("dir", dir);
                                msg.setData(data);
                                msg.what = 9;
                                handler.sendMessage(msg);

                                // Stored so other screens reuse the connected zp driver.
                                app.printer = zpPrinter;
                            }
                        } else if (btname.contains("QR-588BT") || btname.contains("QR-488BT")) {
                            if (!qrBluetoothPrinter.connect(btaddr)) {
                                connected = false;
                                ToastUtils.show(context, "打印机Open失败\n请检查打印机状态！");
                                return;
                            } else {
                                // Set on success so later connect paths disconnect this driver
                                // first.
                                AppConfig.qrConnected = true;
                                Message msg = new Message();
                                Bundle data = new Bundle();
                                data.putInt("portOpen", 0);
                                data.putString("name", btname);
                                data.putString("address", btaddr);
                                data.putString("alias", btalias);
                                data.putBoolean("dir", dir);
                                msg.setData(data);
                                msg.what = 9;
                                handler.sendMessage(msg);

                                // Stored so other screens reuse the connected QR driver.
                                app.qrHelper = qrBluetoothPrinter;
                            }
                        }
                            }
                        }.start();

                    }
                    // Runs for every device that passes the filter, whether or not a connect was
                    // started.
                    deviceAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // 得到的设配器状态
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond progress is only logged; pairing itself is left to the system settings
                // screen opened by the click path.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING:
                        // 表示正在配对中
                        Log.d("BlueToothTestActivity", "正在配对......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // 表示配对结束
                        Log.d("BlueToothTestActivity", "完成配对");
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // 表示取消配对
                        Log.d("BlueToothTestActivity", "取消配对");
                        break;
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {// 搜索完毕

                // Discovery has ended, so the status line changes from the scanning text.
                statusText.setText("扫描完成！");
                // True when any of four drivers reports a link: the JLP field, the HPRT port, the
                // QR driver, or the zp flag.
                if ((jlpPrinter != null && jlpPrinter.connected) || HPRTPrinterHelper.IsOpened() || qrPrinter.isConnected()
                        || AppConfig.zpConnected) {
                    // The saved printer is added back to the list when it is missing and the saved
                    // address is non-empty, so the connected device stays visible after the scan.
                    String address = PreferenceUtils.getString2("bt_address", "");
                    DeviceBTbean temp = new DeviceBTbean();
                    temp.setAddress(address);
                    temp.setName(PreferenceUtils.getString2(address + "name", ""));
                    temp.setAlias(PreferenceUtils.getString2(address + "alias", ""));
                    temp.setDir(PreferenceUtils.getBoolean2(address + "dir", true));
                    if (!deviceList.contains(temp) && !TextUtils.isEmpty(address)) {
                        deviceList.add(temp);
                    }
                    // Shows the saved alias, or "" when none is stored.
                    statusText.setText("当前已连接设备 " + PreferenceUtils.getString2(address + "alias", ""));
                    // Reflects the link found by the check above.
                    connected = true;
                    deviceAdapter.notifyDataSetChanged();
                }

            }
        }

    };
    /**
     * 列表点击事件
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        // Each tap starts its own thread that reads deviceList by position, cancels discovery,
        // checks pairing, then connects with the driver that matches the entry's name.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // 创建一个子线程，然后在进行蓝牙连接

            new Thread() {
                // The connect runs on this thread; statusText, the list and finish are posted back
                // to the UI thread.
                        public void run() {
                            try {
                                // Discovery is cancelled before connecting so it does not slow the
                                // attempt.
                                if (discoveryAdapter.isDiscovering()) {
                                    discoveryAdapter.cancelDiscovery();
                                }

                                // Entries without a colon in the address are ignored silently.
                                selectedAddress = deviceList.get(position).getAddress();
                                if (!selectedAddress.contains(":"))
                                    return;
                                // Unpaired devices are not connected here; the user is sent to
                                // pairing first.
                                BluetoothDevice rDevice = discoveryAdapter.getRemoteDevice(selectedAddress);
                                if (rDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                                    // Tells the user to pair the device in the system Bluetooth
                                    // settings first.
                                    ToastUtils.show(context, "首次连接请先在系统蓝牙中对该设备进行配对！");
                                    Intent wifiSetting = new Intent();
                                    wifiSetting.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    // FLAG_ACTIVITY_NEW_TASK starts the system Bluetooth settings
                                    // screen as its own task.
                                    wifiSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    try {
                                        startActivity(wifiSetting);
                                    } catch (ActivityNotFoundException ex) {
                                        ex.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Returns without connecting; the user has to tap the entry
                                    // again after pairing.
                                    return;
                                }

                                // Same name tests and order as initBluetooth, read from the tapped
                                // entry each time.
                                if (deviceList.get(position).getName().contains("HM-") || deviceList.get(position).getName().equals("QR380A") || deviceList.get(position).getName().contains("KM-") || deviceList.get(position).getName().contains("BTP-")) {
                                    // Other drivers are released first so the HPRT port is the
                                    // only active link.
                                    if (jlpPrinter != null)
                                        jlpPrinter.disconnect();
                                    if (qrPrinter.isConnected())
                                        qrPrinter.disconnect();
                                    if (AppConfig.zpConnected) {
                                        zpPrinter.disconnect();
                                        AppConfig.zpConnected = false;
                                    }

                                    // The instance is not kept; the following static calls act on
                                    // the port.
                                    new HPRTPrinterHelper(appContext, deviceList.get(position).getName());
                                    try {
                                        // Closes any open port before reopening; a close error is
                                        // printed and ignored.
                                        HPRTPrinterHelper.PortClose();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // The port string is "Bluetooth," followed by the address;
                                        // 0 means success.
                                        int portOpen = HPRTPrinterHelper.PortOpen("Bluetooth," + selectedAddress);
                                        final String btname = deviceList.get(position).getName();
                                        final String btaddr = selectedAddress;
                                        final String btalias = deviceList.get(position).getAlias();
                                        final boolean dir = deviceList.get(position).isDir();

                                        if (portOpen != 0) {
                                            // View updates are posted with runOnUiThread because
                                            // this code runs on the click thread.
                                            runOnUiThread(() -> statusText.setText("连接失败！"));
                                            connected = false;
                                            return;
                                        } else {
                                            // The four puts run when the value under the bare
                                            // address key differs from the address, and they make
                                            // this device the saved default.
                                            if (!PreferenceUtils.getString2(btaddr, "").equals(btaddr)) {// 蓝牙列表没有就存起来
                                                PreferenceUtils.putString2("bt_address", btaddr);
                                                PreferenceUtils.putString2(btaddr + "name", btname);
                                                PreferenceUtils.putString2(btaddr + "alias", btalias);
                                                PreferenceUtils.putBoolean2(btaddr + "dir", dir);
                                            }
                                            runOnUiThread(() -> statusText.setText("成功连接 " + btalias));
                                            connected = true;
                                            // The finish is posted to the UI thread only when the
                                            // "direct" extra was true.
                                            if (finishOnConnect)
                                                runOnUiThread(() -> PrintMangerActivity.this.finish());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (deviceList.get(position).getName().contains("JLP") || deviceList.get(position).getName().contains("EXP")) {
                                    // Other drivers are released first so the JLP link is the only
                                    // active one.
                                    if (printer != null) {
                                        try {
                                            HPRTPrinterHelper.PortClose();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (qrPrinter.isConnected())
                                        qrPrinter.disconnect();
                                    if (AppConfig.zpConnected) {
                                        zpPrinter.disconnect();
                                        AppConfig.zpConnected = false;
                                    }

                                    // Resets the driver, then disconnects and connects, so the
                                    // link starts from a fresh state.
                                    jlpPrinter.reset();
                                    if (jlpPrinter != null)
                                        jlpPrinter.disconnect();
                                    boolean portOpen = jlpPrinter.connect(selectedAddress);
                                    if (!portOpen) {// 连接失败
                                        connected = false;
                                        runOnUiThread(() -> statusText.setText("连接失败！"));
                                        return;
                                    } else {

                                        final String btname = deviceList.get(position).getName();
                                        final String btaddr = selectedAddress;
                                        final String btalias = deviceList.get(position).getAlias();
                                        final boolean dir = deviceList.get(position).isDir();
                                        if (!PreferenceUtils.getString2(btaddr, "").equals(btaddr)) {// 蓝牙列表没有就存起来
                                            PreferenceUtils.putString2("bt_address", btaddr);
                                            PreferenceUtils.putString2(btaddr + "name", btname);
                                            PreferenceUtils.putString2(btaddr + "alias", btalias);
                                            PreferenceUtils.putBoolean2(btaddr + "dir", dir);
                                        }
                                        runOnUiThread(() -> statusText.setText("成功连接 " + btalias));
                                        connected = true;
                                        if (finishOnConnect)
                                            runOnUiThread(() -> PrintMangerActivity.this.finish());
                                        // Both application fields get the connected JLP driver.
                                        app.labelPrinter = app.uploadService = jlpPrinter;
                                    }
                                } else if (deviceList.get(position).getName().contains("QR-386A")
                                        || deviceList.get(position).getName().contains("QR380A-")) {
                                    // Other drivers are released before the QR driver connects.
                                    if (printer != null) {
                                        try {
                                            HPRTPrinterHelper.PortClose();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (jlpPrinter != null)
                                        jlpPrinter.disconnect();
                                    if (AppConfig.zpConnected) {
                                        zpPrinter.disconnect();
                                        AppConfig.zpConnected = false;
                                    }
                                    if (qrPrinter.isConnected())
                                        qrPrinter.disconnect();
                                    // Connects with the entry's name and the selected address.
                                    boolean bl = qrPrinter.connect(deviceList.get(position).getName(),
                                            selectedAddress);
                                    if (!bl) {
                                        connected = false;
                                        runOnUiThread(() -> statusText.setText("连接失败！"));
                                        return;
                                    } else {


                                        final String btname = deviceList.get(position).getName();
                                        final String btaddr = selectedAddress;
                                        final String btalias = deviceList.get(position).getAlias();
                                        final boolean dir = deviceList.get(position).isDir();

                                        if (!PreferenceUtils.getString2(btaddr, "").equals(btaddr)) {// 蓝牙列表没有就存起来
                                            PreferenceUtils.putString2("bt_address", btaddr);
                                            PreferenceUtils.putString2(btaddr + "name", btname);
                                            PreferenceUtils.putString2(btaddr + "alias", btalias);
                                            PreferenceUtils.putBoolean2(btaddr + "dir", dir);
                                        }
                                        runOnUiThread(() -> statusText.setText("成功连接 " + btalias));
                                        connected = true;
                                        if (finishOnConnect)
                                            runOnUiThread(() -> PrintMangerActivity.this.finish());
                                        // Stored so other screens reuse the connected QR driver.
                                        app.qrScanner = qrPrinter;
                                    }
                                } else if (deviceList.get(position).getName().contains("XT")
                                        || PrintUtils.ZK.contains(deviceList.get(position).getName())) {
                                    // Other drivers are released before the zp driver connects.
                                    if (printer != null) {
                                        try {
                                            HPRTPrinterHelper.PortClose();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (jlpPrinter != null)
                                        jlpPrinter.disconnect();
                                    if (AppConfig.zpConnected) {
                                        zpPrinter.disconnect();
                                        AppConfig.zpConnected = false;
                                    }
                                    if (qrPrinter.isConnected())
                                        qrPrinter.disconnect();
                                    // Connects the zp driver to the selected address.
                                    boolean bl = zpPrinter.connect(selectedAddress);
                                    if (!bl) {
                                        connected = false;
                                        runOnUiThread(() -> statusText.setText("连接失败！"));
                                        return;
                                    } else {
                                        // Set on success so the discovery-finished check and later
                                        // connect paths see the zp link.
                                        AppConfig.zpConnected = true;
                                        final String btname = deviceList.get(position).getName();
                                        final String btaddr = selectedAddress;
                                        final String btalias = deviceList.get(position).getAlias();
                                        final boolean dir = deviceList.get(position).isDir();

                                        if (!PreferenceUtils.getString2(btaddr, "").equals(btaddr)) {// 蓝牙列表没有就存起来
                                            PreferenceUtils.putString2("bt_address", btaddr);
                                            PreferenceUtils.putString2(btaddr + "name", btname);
                                            PreferenceUtils.putString2(btaddr + "alias", btalias);
                                            PreferenceUtils.putBoolean2(btaddr + "dir", dir);
                                        }
                                        runOnUiThread(() -> statusText.setText("成功连接 " + btalias));
                                        connected = true;
                                        if (finishOnConnect)
                                            runOnUiThread(() -> PrintMangerActivity.this.finish());

                                        // Stored so other screens reuse the connected zp driver.
                                        app.printer = zpPrinter;

                                    }
                                } else if (deviceList.get(position).getName().contains("QR-588BT")
                                        || deviceList.get(position).getName().contains("QR-488BT")) {
                                    // Other drivers are released before this QR driver connects.
                                    if (printer != null) {
                                        try {
                                            HPRTPrinterHelper.PortClose();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (jlpPrinter != null)
                                        jlpPrinter.disconnect();
                                    if (qrPrinter.isConnected())
                                        qrPrinter.disconnect();
                                    if (AppConfig.zpConnected) {
                                        zpPrinter.disconnect();
                                        AppConfig.zpConnected = false;
                                    }

                                    // Drops an existing link of this driver before reconnecting;
                                    // both sides are simple boolean tests.
                                    if (AppConfig.qrConnected & qrBluetoothPrinter != null) {
                                        qrBluetoothPrinter.disconnect();
                                        AppConfig.qrConnected = false;
                                    }

                                    // Connects this driver with the selected address only.
                                    boolean or = qrBluetoothPrinter.connect(
                                            selectedAddress);
                                    if (!or) {
                                        connected = false;
                                        runOnUiThread(() -> statusText.setText("连接失败！"));
                                        return;
                                    } else {
                                        // Set on success so the next connect path disconnects this
                                        // driver first.
                                        AppConfig.qrConnected = true;
                                        final String btname = deviceList.get(position).getName();
                                        final String btaddr = selectedAddress;
                                        final String btalias = deviceList.get(position).getAlias();
                                        final boolean dir = deviceList.get(position).isDir();

                                        if (!PreferenceUtils.getString2(btaddr, "").equals(btaddr)) {// 蓝牙列表没有就存起来
                                            PreferenceUtils.putString2("bt_address", btaddr);
                                            PreferenceUtils.putString2(btaddr + "name", btname);
                                            PreferenceUtils.putString2(btaddr + "alias", btalias);
                                            PreferenceUtils.putBoolean2(btaddr + "dir", dir);
                                        }
                                        runOnUiThread(() -> statusText.setText("成功连接 " + btalias));
                                        connected = true;
                                        // Stored before the finish is posted, so the application
                                        // holds the driver when the screen closes.
                                        app.qrHelper = qrBluetoothPrinter;
                                        if (finishOnConnect)
                                            runOnUiThread(() -> PrintMangerActivity.this.finish());

                                    }
                                }


                                // Reached after a successful connect or when no name test matched;
                                // failure and unpaired paths return before it.
                                runOnUiThread(() -> deviceAdapter.notifyDataSetChanged());
                            } catch (Exception e) {
                                // Any exception on this thread is printed and the thread ends
                                // without changing the status text.
                                e.printStackTrace();
                            }

                        }
            }.start();
        }
    };

    /**
     * 扫描设备，启动失败时最多重试3次
     */
    public void startScan() {
        // Shows the scanning text, cancels any discovery in progress, then calls startDiscovery
        // until it returns true. Results arrive later through the receiver as found and
        // discovery-finished broadcasts.
        statusText.setText("正在扫描...");

        // startDiscovery is called after a cancel, so a repeated tap starts a new discovery
        // instead of relying on the old one.
        if (discoveryAdapter.isDiscovering()) {
            discoveryAdapter.cancelDiscovery();
        }
        // Counts failed start attempts for the retry loop below.
        int k = 0;
        // startDiscovery is evaluated before the count. Trace with every start failing: calls at k
        // = 0, 1, 2 fail and each adds one and sleeps. The fourth call at k = 3 also fails, and
        // then k < 3 ends the loop. That makes four calls and three 100 ms sleeps on the calling
        // thread, and the status keeps the scanning text.
        while (!discoveryAdapter.startDiscovery() && k < 3) {
            Log.e("BlueTooth", "扫描尝试失败");
            k++;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }


}
