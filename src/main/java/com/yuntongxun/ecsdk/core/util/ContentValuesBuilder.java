/*
 * Maps a PersonInfo's user id, nickname, sign and version to the columns of the same names. The
 * providerId argument goes into the providerContent column.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.ContentValues;

import com.yuntongxun.ecsdk.PersonInfo;

/**
 * Builds table rows from SDK objects.
 */
public final class ContentValuesBuilder {

    private ContentValuesBuilder() {
    }

    /** A contacts row. */
    public static ContentValues fromPersonInfo(PersonInfo person, String providerId) {
        ContentValues values = new ContentValues();
        values.put("userid", person.getUserId());
        values.put("nickname", person.getNickName());
        values.put("sign", person.getSign());
        values.put("version", person.getVersion());
        values.put("providerContent", providerId);
        return values;
    }
}
