/*
 * Runs once at process start and fills the public static fields: instance, the preference and
 * media helpers, the device id, the image folder, the database for the saved username, and WeChat
 * registration. The printer objects are built in field initialisers, before onCreate runs.
 * Anything that uses the statics, createUploader included, must run after onCreate.
 */
package com.zalvenor.www.app;

import android.app.Application;
import android.provider.Settings;

import java.io.File;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qr.QrBluetoothPrinter;
import com.qr.printer.QrPrinter;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvenor.www.callback.OssCallback2;
import com.zalvenor.www.callback.OssUploader;
import com.zalvenor.www.printer.BluetoothPrinter;
import com.zalvenor.www.printer.LabelPrinter;
import com.zalvenor.www.sqlite.KuaidiDatabase;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.MediaUtils;
import com.zalvenor.www.util.PreferenceUtils;

import zpCPCLSDK.zpCPCLSDK.zp_cpcl_BluetoothPrinter;

/**
 * The application: the local database, the device id, WeChat, the image loader, and the Bluetooth
 * printers that the printer screen connects and the print code uses.
 */
public class KDGApplication extends Application {

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Set in onCreate, so it is null before the application has been created.
	 */
	public static KDGApplication instance;
	/** The local database; taskDb (print tasks) and customerDb (customers) are the same one. */
	public static KuaidiDatabase dbHelper;
	public static KuaidiDatabase taskDb;
	public static KuaidiDatabase customerDb;
	/**
	 * Never null after onCreate, which replaces a null ANDROID_ID with the empty string.
	 */
	public static String androidId = "";
	public static IWXAPI wxApi;
	/** Push messages are handled only while the app runs. */
	public static boolean receivePush;
	/**
	 * Set to true as the last step of onCreate, after every step above it.
	 */
	public static boolean appInitialized;

	/** Connected printers, by kind: JLP/EXP, QR-386A, XT/Zicox, QR-588BT/488BT. */
	public BluetoothPrinter uploadService;
	public QrPrinter qrScanner = new QrPrinter();
	/**
	 * Built in the field initialiser, so the printer receives this Application before onCreate has
	 * run.
	 */
	public zp_cpcl_BluetoothPrinter printer = new zp_cpcl_BluetoothPrinter(this);
	public QrBluetoothPrinter qrHelper = new QrBluetoothPrinter();
	/** The same kinds as the print code sees them. */
	public LabelPrinter labelPrinter;
	public com.qr.cpcl.QrPrinter cpclPrinter = new com.qr.cpcl.QrPrinter();

	@Override
	public void onCreate() {
		super.onCreate();
		// instance is set first, so code reached from the calls below can already use it.
		instance = this;
		// Must come before the database, which is opened with the username read through
		// PreferenceUtils.
		PreferenceUtils.init(this);
		MediaUtils.init(this);
		androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId == null) {
			androidId = "";
		}
		// Uses external app storage when it is available and internal storage otherwise; mkdirs
		// does nothing if the folder already exists.
		File images = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "images");
		images.mkdirs();
		AppConfig.imageDir = images.getPath();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// With no saved username the empty default is passed, and the three fields then share this
		// one database object.
		dbHelper = new KuaidiDatabase(this, PreferenceUtils.getString("username", ""));
		taskDb = dbHelper;
		customerDb = dbHelper;
		wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		wxApi.registerApp(WX_APP_ID);
		receivePush = true;
		appInitialized = true;
	}

	/** An uploader of pictures to the given bucket, reporting to callback. */
	public static OssUploader createUploader(String endpoint, String bucket, OssCallback2 callback) {
		// Uses instance, so a call before onCreate passes null as the context.
		return new OssUploader(instance, endpoint, bucket, callback);
	}
}
