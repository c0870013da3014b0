/*
 * Reports the device's Android release string, model name and brand, read directly from
 * android.os.Build each time.
 */
package com.yuntongxun.ecsdk.core.voip;

public class AndroidDeviceInfoCollector {
	private static final String TAG = "AndroidDeviceInfoCollector";

	public String GetAndroidVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String GetDeviceModel() {
		return android.os.Build.MODEL;
	}

	public String GetDevideBrand() {
		return android.os.Build.BRAND;
	}


}
