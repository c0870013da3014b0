// Stand-in for Umeng Share's bean.SHARE_MEDIA under the obfuscated name the code uses (socialize.c.d).
package com.umeng.socialize.c;

public enum d {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
