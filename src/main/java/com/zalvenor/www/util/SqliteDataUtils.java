/*
 * Checks a phone number before it is entered and returns a message, or an empty string when it
 * passes. checkBlacklist searches a stored string in user_set, and checkDuplicate queries the
 * app's database helper for records with that number. The static context comes from getInstance,
 * which must run first; PreferenceUtils gets it only if it had no instance yet.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.database.Cursor;

import com.zalvenor.www.app.KDGApplication;

public class SqliteDataUtils {
    private static SqliteDataUtils instance;
    private static Context context;

    public SqliteDataUtils(Context context) {
        SqliteDataUtils.context = context;
    }

    public static SqliteDataUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SqliteDataUtils(context);
        }
        return instance;
    }

    // 号码在黑名单中时返回提示，否则返回空串
    public static String checkBlacklist(String phone) {
        PreferenceUtils preferenceUtils = PreferenceUtils.getInstance(context);
        String phoneblackstring = preferenceUtils.getString2("phoneblackstring", "");
        String blacklistTishi = "";
        if (phoneblackstring.length() > 0) {
            // A plain substring test, so "123" also matches inside a stored "91234".
            if (phoneblackstring.contains(phone)) {
                blacklistTishi = "黑名单无法录入！";
            }
        }

        return blacklistTishi;
    }

    // 号码与已有单号重复时返回提示，否则返回空串
    public static String checkDuplicate(String phone) {
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryByPhone(phone);
        int iRows = cursor.getCount();
        String DuplicateTishi = "";
        if (iRows > 0) {
            String danhaos = "";
            // Counts down the row total while joining type then number, e.g. rows (100, S) and
            // (200, null) give "S100,200".
            while (iRows > 0) {
                String danhao = cursor.getString(0);
                String _type = cursor.getString(1);
                if (_type == null) {
                    _type = "";
                }
                if (danhaos.length() == 0) {
                    danhaos = _type + danhao;
                } else {
                    danhaos = danhaos + "," + _type + danhao;
                }
                iRows--;
                cursor.moveToNext();
            }
            DuplicateTishi = "与" + danhaos + "重复，不能录入!";
        }
        cursor.close();
        return DuplicateTishi;
    }

}
