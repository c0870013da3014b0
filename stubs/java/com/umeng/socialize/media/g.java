// Stand-in for Umeng Share's media.UMWeb under the obfuscated name the code uses (media.g).
package com.umeng.socialize.media;

public class g extends UMWeb {
    public g(String url) {
        super(url);
    }
}
