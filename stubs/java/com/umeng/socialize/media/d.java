// Stand-in for Umeng Share's media.UMImage under the obfuscated name the code uses (media.d); field h is
// compressStyle, nested enum c is CompressStyle.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class d extends UMImage {
    public enum c {SCALE}

    public c h;

    public d(Context context, String url) {
        super(context, url);
    }

    public d(Context context, int resId) {
        super(context, resId);
    }

    public d(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
