/*
 * Carries four values named as counts (total_num, get_num, fake_num, no_num) as Strings with plain
 * accessors. Nothing here parses them or checks that the parts add up to the total, so a caller
 * must parse them before doing any arithmetic.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class PratsStatisBean implements Serializable {

    private String total_num;
    private String get_num;
    private String fake_num;
    private String no_num;

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }

    public String getGet_num() {
        return get_num;
    }

    public void setGet_num(String get_num) {
        this.get_num = get_num;
    }

    public String getFake_num() {
        return fake_num;
    }

    public void setFake_num(String fake_num) {
        this.fake_num = fake_num;
    }

    public String getNo_num() {
        return no_num;
    }

    public void setNo_num(String no_num) {
        this.no_num = no_num;
    }
}
