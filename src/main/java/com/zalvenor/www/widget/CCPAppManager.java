/*
 * Holds app-wide static state: the application Context and package name, the current ClientUser, a
 * list of open ECSuperActivity instances and a store of values that can each be read once.
 * setContext must run first, because getSharePreference, getVersion and getVersionCode return null
 * or defaults without a context, and sendRemoveMemberBR sends its broadcast through it. The call
 * helpers build an Intent for VoIPCallActivity with name, number and call type extras and start it
 * from the caller's context.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CCPAppManager {
	
	public final static int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 268435456;
	
	/**
	 * setContext replaces this with the Context's real package name; the default is only used
	 * before that call.
	 */
	public static String pkgName = "com.yuntongxun.ecdemo";
	public static Md5FileNameGenerator md5FileNameGenerator = new Md5FileNameGenerator();
	private static Context mContext = null;
	public static final String PREFIX= "com.yuntongxun.ecdemo"+"_";
	public static final String USER_DATA = "yuntongxun.ecdemo";
	
	static List<Integer>mChecks = null;

	private static ClientUser mClientUser;

	
	public static  String getPackageName() {
		return pkgName;
	}
	
	public static String getSharePreferenceName() {
		// For example, a package a.b gives the preferences file name a.b_preferences.
		return pkgName + "_preferences";
	}
	
	public static SharedPreferences getSharePreference(){
		return mContext != null ? mContext.getSharedPreferences(getSharePreferenceName(), Context.MODE_PRIVATE) : null;
	}
	
	public static Context getContext() {
		return mContext;
	}
	
	public static void sendRemoveMemberBR() {
		getContext().sendBroadcast(new Intent("com.yuntongxun.ecdemo.removemember"));
	}
	

	public static void setContext(Context context) {
		mContext = context;
		// Keeps pkgName matched to the running package, which the preference name and the version
		// lookups depend on.
		CCPAppManager.pkgName = mContext.getPackageName();
	}
	
	public static void setClientUser(ClientUser clientUser){
		mClientUser = clientUser;
	}

	public static void setPversion(int pver) {
		if(mClientUser != null) {
			mClientUser.setpVersion(pver);
		}
	}
	
	/**
	 * Returns the cached user if there is one. Otherwise it rebuilds one from the
	 * auto-registration account saved in preferences and caches the new ClientUser. It returns
	 * null when no account is stored.
	 */
	public static ClientUser getClientUser() {
		if(mClientUser != null) {
			return mClientUser;
		}
		
		String account = getAutoRegisterAccount();
		if(!TextUtils.isEmpty(account)) {
			mClientUser = new ClientUser("");
			return mClientUser.from(account);
		}
		
		return null;
	}

	public static String getUserId(){
		ClientUser user = getClientUser();
		return user != null ? user.getUserId() : null;
	}
	
	private static String getAutoRegisterAccount() {
		return ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTINGS_REGIST_AUTO.getId()
				, (String)ECPreferenceSettings.SETTINGS_REGIST_AUTO.getDefaultValue());
	}

	/**
	 * Falls back to 0.0.0 when no context is set or the package lookup fails.
	 */
	public static String getVersion() {
		String version = "0.0.0";

		if(mContext != null) {
			try {
				version = mContext.getPackageManager().getPackageInfo(CCPAppManager.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	/**
	 * Falls back to 1 in the same cases as getVersion.
	 */
	public static int getVersionCode() {
		int version = 1;

		if(mContext != null) {
			try {
				version = mContext.getPackageManager().getPackageInfo(CCPAppManager.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return version;
	}

	public static HashMap<String, Integer> mPhotoCache = new HashMap<String, Integer>();

	public static ArrayList<ECSuperActivity> activities = new ArrayList<ECSuperActivity>();

	public static void addActivity(ECSuperActivity activity) {
		activities.add(activity);
	}

	/**
	 * Finishes each registered non-null activity, then empties the list so a later call does not
	 * finish them again.
	 */
	public static void clearActivity() {
		for (ECSuperActivity activity : activities) {
			if(activity != null)
				activity.finish();
		}
		activities.clear();
	}
	
	public static void startUpdater(Context mContext){
		Uri uri = Uri.parse("http://dwz.cn/F8Amj");
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	public static HashMap<String, Object> prefValues = new HashMap<String, Object>();
	public static void putPref(String key ,Object value){
		prefValues.put(key,value);
	}
	
	/**
	 * Reads and removes the value in one step, so each stored value can be fetched once; a second
	 * call for the same key returns null.
	 */
	public static Object getPref(String key){
		return prefValues.remove(key);
	}
	
	public static void removePref(String key) {
		prefValues.remove(key);
	}

	/**
	 * Shortcut for a voice call that leaves out the video extra.
	 */
	public static void callVoIPAction(Context context, String name,
			String number) {
		callVoIPAction(context, ECVoIPCallManager.CallType.VOICE, name, number, false);
	}
	
	public static void callVoIPAction(Context context,ECVoIPCallManager.CallType callType, String name,
			String number, boolean video) {
		Intent intent = new Intent(context, VoIPCallActivity.class);
		// Cleared before every outgoing call, so the call screen starts with this flag false.
		VoIPCallHelper.mHandlerVideoCall = false;
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", name);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", number);
		intent.putExtra("com.ccp.phone.call_type", callType);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
		// This extra is only added when video is true, so its absence means the false case.
		if (video){
			intent.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL" , true);
		}
		context.startActivity(intent);
	}
	
	/**
	 * Works like callVoIPAction but also passes the call id and never adds the video extra.
	 */
	public static void callVideoAction(Context context, ECVoIPCallManager.CallType callType,
			String name, String number, String callId) {
		Intent intent = new Intent(context, VoIPCallActivity.class);
		VoIPCallHelper.mHandlerVideoCall = false;
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", name);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", number);
		intent.putExtra("com.ccp.phone.call_type", callType);
		intent.putExtra("com.ccp.phone.callId", callId);
		intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
		context.startActivity(intent);
	}
	
	
}
