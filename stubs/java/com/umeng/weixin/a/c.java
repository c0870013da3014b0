// Stand-in for the WeChat BaseResp bundled in Umeng Share, under the obfuscated name the code uses
// (com.umeng.weixin.a.c): field a = errCode, a() = getType().
package com.umeng.weixin.a;

public class c {
    public int a;
    private int type;

    public int a() {
        return type;
    }
}
