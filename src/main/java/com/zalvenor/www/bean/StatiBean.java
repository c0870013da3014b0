/*
 * Holds one set of values keyed by order_time (totalnum, signnum, fakenum and nocount), all as
 * Strings behind plain accessors. Nothing here parses or sums them, so a caller that compares or
 * totals them must parse first. The fixed serialVersionUID keeps serialized instances readable
 * across compatible changes.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class StatiBean implements Serializable {

    private static final long serialVersionUID = 7134753602234972031L;
    private String order_time;
    private String fakenum;
    private String nocount;
    private String signnum;
    private String totalnum;

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public String getSignnum() {
        return signnum;
    }

    public void setSignnum(String signnum) {
        this.signnum = signnum;
    }

    public String getFakenum() {
        return fakenum;
    }

    public void setFakenum(String fakenum) {
        this.fakenum = fakenum;
    }

    public String getNocount() {
        return nocount;
    }

    public void setNocount(String nocount) {
        this.nocount = nocount;
    }
}
