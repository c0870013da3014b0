/*
 * Groups two withdrawal channels, WeChat and Alipay, as CashBean values reachable both as public
 * fields and through accessors.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class CashList implements Serializable {
    public CashBean wx_info;   //微信体现通道

    public CashBean getWx_info() {
        return wx_info;
    }

    public void setWx_info(CashBean wx_info) {
        this.wx_info = wx_info;
    }

    public CashBean getAli_info() {
        return ali_info;
    }

    public void setAli_info(CashBean ali_info) {
        this.ali_info = ali_info;
    }

    public CashBean ali_info;   //支付宝提现通道

}
