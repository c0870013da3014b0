/*
 * Pairs a mobile number with tcount. Both are stored and returned exactly as set, in a
 * Serializable bean with a pinned serial version.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class MaketSmsBean implements Serializable {

    private static final long serialVersionUID = 6104984354074133803L;
    private String  mobile ;
    private String  tcount ;

    public String getMobile() {
        return mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getTcount() {
        return tcount;
    }
    public void setTcount(String tcount) {
        this.tcount = tcount;
    }

}
