/*
 * Holds fee_num, send_num and sdate as Strings with plain accessors. Unlike SendList, it has no
 * method that parses or compares the two counts.
 */
package com.zalvenor.www.bean;

public class Total {
    private String fee_num;
    private String send_num;
    private String sdate;

    public String getFee_num() {
        return fee_num;
    }

    public void setFee_num(String fee_num) {
        this.fee_num = fee_num;
    }

    public String getSend_num() {
        return send_num;
    }

    public void setSend_num(String send_num) {
        this.send_num = send_num;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }
}
