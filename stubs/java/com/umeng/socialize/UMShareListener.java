// Stand-in for Umeng Share's UMShareListener (Umeng share is not served by any registry).
// The code implements it with the platform either as bean.SHARE_MEDIA or under its obfuscated name
// c.d; ShareAction calls the SHARE_MEDIA methods, whose defaults pass the call on to the c.d ones.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.c.d;

public interface UMShareListener {
    default void onStart(SHARE_MEDIA platform) {
        onStart(d.valueOf(platform.name()));
    }

    default void onResult(SHARE_MEDIA platform) {
        onResult(d.valueOf(platform.name()));
    }

    default void onError(SHARE_MEDIA platform, Throwable t) {
        onError(d.valueOf(platform.name()), t);
    }

    default void onCancel(SHARE_MEDIA platform) {
        onCancel(d.valueOf(platform.name()));
    }

    default void onStart(d platform) {
    }

    default void onResult(d platform) {
    }

    default void onError(d platform, Throwable t) {
    }

    default void onCancel(d platform) {
    }
}
