/*
 * Holds one sent-message record as Strings and turns some of them into display text. getAdd_time
 * passes the stored time through DateUtils.toFriendlyTime, getSend_type maps a code to a label,
 * and getListres and getClockres build summary lines from several fields. The stored send_type and
 * add_time are only reachable through these formatting getters.
 */
package com.zalvenor.www.bean;

import com.zalvenor.www.util.DateUtils;

public class SendList {
    private String send_num;
    private String add_time;
    private String send_type;
    private String fee_num;
    private String status;
    private String contents;
    private String is_clock;
    private String clock_time;
    private String id;

    public String getAdd_time() {
        return DateUtils.toFriendlyTime(add_time);
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getSend_num() {
        return send_num;
    }

    public void setSend_num(String send_num) {
        this.send_num = send_num;
    }

    public String getFee_num() {
        return fee_num;
    }

    public void setFee_num(String fee_num) {
        this.fee_num = fee_num;
    }

    public String getSend_type() {
        // Only "1" and "2" have labels, and any other code yields an empty string. send_type must
        // be set first, because equals is called on it.
        if (send_type.equals("1")) {
            return "带编号短信";
        }else if (send_type.equals("2")){
            return "普通短信";
        }
        return "";
    }
    public String getListres(){
        // Both fields are parsed as ints, so both must hold numeric text. For example, send 3 and
        // fee 6 append the long-message suffix, while send 3 and fee 3 print only the two counts.
        if (Integer.parseInt(fee_num)>Integer.parseInt(send_num)){
            return "发送:"+send_num+"/计费:"+fee_num+" (长短信)";
        }
        return "发送:"+send_num+"/计费:"+fee_num;
    }
    public String getClockres(){
        // Only an is_clock value of "2" shows clock_time; every other value gives an empty string.
        // is_clock must be non-null here.
        if (is_clock.equals("2")){
            return "定时发送时间:"+clock_time;
        }
        return "";
    }

    public void setSend_type(String send_type) {
        this.send_type = send_type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getIs_clock() {
        return is_clock;
    }

    public void setIs_clock(String is_clock) {
        this.is_clock = is_clock;
    }

    public String getClock_time() {
        return clock_time;
    }

    public void setClock_time(String clock_time) {
        this.clock_time = clock_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
