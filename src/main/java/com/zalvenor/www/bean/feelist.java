/*
 * Describes one account fee record with its amounts stored as text, a type code and a timestamp,
 * and turns the code and the time into display text. getTyperes maps the type code to a label, and
 * getDiyAdd_time passes the stored time to DateUtils for a shorter form.
 */
package com.zalvenor.www.bean;

import com.zalvenor.www.util.DateUtils;

public class feelist {
    private String fee_num;
    private String fee;
    private String add_time;
    private String note;
    /**
     * Numeric type code held as a string, for example "2". It is matched with equals, so "02" or "
     * 2" would not match.
     */
    private String type;


    public String getType() {
        return type;
    }

    /**
     * Codes "1" through "18" each map to a label, and "15" and "16" share one. Any other code
     * returns an empty string, and a null type throws NullPointerException at the first equals.
     */
    public String getTyperes() {
        if (type.equals("1")) {
            return "充值";
        } else if (type.equals("2")) {
            return "语音消费";
        } else if (type.equals("3")) {
            return "点对点发短信";
        } else if (type.equals("4")) {
            return "普通短信";
        } else if (type.equals("5")) {
            return "转账";
        } else if (type.equals("6")) {
            return "系统赠送";
        } else if (type.equals("7")) {
            return "计费返还";
        } else if (type.equals("8")) {
            return "计费扣费";
        } else if (type.equals("9")) {
            return "别人转账给你";
        } else if (type.equals("10")) {
            return "人工充值";
        } else if (type.equals("11")) {
            return "人工扣费";
        } else if (type.equals("12")) {
            return "给他人充值";
        } else if (type.equals("13")) {
            return "错误补偿";
        } else if (type.equals("14")) {
            return "老版转入";
        } else if (type.equals("15")) {
            return "网络电话";
        } else if (type.equals("16")) {
            return "网络电话";
        } else if (type.equals("17")) {
            return "邀请朋友奖励";
        } else if (type.equals("18")) {
            return "分享圈子奖励";
        }
        return "";
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFee_num() {
        return fee_num;
    }

    public void setFee_num(String fee_num) {
        this.fee_num = fee_num;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getAdd_time() {
        return add_time;
    }

    /**
     * Formatting is left to DateUtils, and the raw value is still available from getAdd_time.
     */
    public String getDiyAdd_time() {
        return DateUtils.toFriendlyShortTime(add_time);
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
