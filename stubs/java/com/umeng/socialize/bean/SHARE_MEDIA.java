// Stand-in for Umeng Share's bean.SHARE_MEDIA (Umeng share is not served by any registry): the platforms the code names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
