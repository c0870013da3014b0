/*
 * Holds one search result row of twenty String fields behind plain getters and setters, with no
 * parsing, formatting or checks. Values that look like flags, counts, times or states keep the
 * exact text they were set with. Any field that was never set reads back as null. The fixed
 * serialVersionUID lets serialized instances load again after compatible changes.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class SuperSearchBean implements Serializable {

    private static final long serialVersionUID = 4344225920250887009L;
    /**
     * isback, count and sdate are declared and accessed apart from the other fields, but they
     * behave like every other field here.
     */
    private String isback;
    private String count;
    private String sdate;
    private String id;
    private String shipper_img;
    private String grid;
    private String orderid;
    private String mobile;
    private String num;
    /**
     * add_time and get_time are returned unchanged, unlike the time getters in SendList and Reply,
     * which format their values.
     */
    private String add_time;
    private String daofu;
    /**
     * isget and fakeisget are Strings, so checking them means comparing text rather than testing a
     * boolean.
     */
    private String isget;
    private String fakeisget;
    private String get_time;
    /**
     * smsstate, voicestate, upstate and statenote are plain text, and no code-to-label mapping is
     * done here, unlike Sound.getState.
     */
    private String smsstate;
    private String voicestate;
    private String upstate;
    private String statenote;
    /**
     * posdesc and pos are set and read independently, and nothing here keeps one in line with the
     * other.
     */
    private String posdesc;
    private String pos;


    public String getIsback() {
        return isback;
    }

    public void setIsback(String isback) {
        this.isback = isback;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getSdate() {
        return sdate;
    }

    public void setSdate(String sdate) {
        this.sdate = sdate;
    }



    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }




    public void setShipper_img(String shipper_img) {
        this.shipper_img = shipper_img;
    }

    public String getShipper_img() {
        return shipper_img;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getGrid() {
        return grid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getNum() {
        return num;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setDaofu(String daofu) {
        this.daofu = daofu;
    }

    public String getDaofu() {
        return daofu;
    }

    public void setIsget(String isget) {
        this.isget = isget;
    }

    public String getIsget() {
        return isget;
    }

    public void setFakeisget(String fakeisget) {
        this.fakeisget = fakeisget;
    }

    public String getFakeisget() {
        return fakeisget;
    }

    public void setGet_time(String get_time) {
        this.get_time = get_time;
    }

    public String getGet_time() {
        return get_time;
    }

    public void setSmsstate(String smsstate) {
        this.smsstate = smsstate;
    }

    public String getSmsstate() {
        return smsstate;
    }

    public void setVoicestate(String voicestate) {
        this.voicestate = voicestate;
    }

    public String getVoicestate() {
        return voicestate;
    }

    public void setUpstate(String upstate) {
        this.upstate = upstate;
    }

    public String getUpstate() {
        return upstate;
    }

    public void setStatenote(String statenote) {
        this.statenote = statenote;
    }

    public String getStatenote() {
        return statenote;
    }

    public void setPosdesc(String posdesc) {
        this.posdesc = posdesc;
    }

    public String getPosdesc() {
        return posdesc;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public String getPos() {
        return pos;
    }


}
