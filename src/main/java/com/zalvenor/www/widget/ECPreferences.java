/*
 * Returns the SharedPreferences object that CCPAppManager.getSharePreference gives, unchanged.
 */
package com.zalvenor.www.widget;

import android.content.SharedPreferences;

/**
 * The shared preferences that hold the VoIP settings (those of CCPAppManager's context).
 */
public class ECPreferences {
    public static SharedPreferences getSharedPreferences() {
        return CCPAppManager.getSharePreference();
    }
}
