/*
 * Holds one row keyed by mobile and num, carrying SMS send state, carrier display fields and a
 * list of exception reasons. getStatus turns issms and smsok into a status label. getAdd_time
 * returns the stored time run through StringUtils.formatTime. equals treats two rows as the same
 * when either mobile or num matches, which governs list lookups such as contains and remove. All
 * other fields pass through their accessors unchanged.
 */
package com.zalvenor.www.bean;

import com.zalvenor.www.util.StringUtils;

import java.io.Serializable;
import java.util.List;

public class Mobilelist implements Serializable{
    private static final long serialVersionUID = 1L;
    public String id;
    public String mobile;
    public String grid;
    public String orderid;
    public String orderid10;
    public String daofu;
    public String num;

    /**
     * The time is stored raw; only the getter formats it.
     */
    public String add_time;
    /**
     * A value of 0 always yields the not-submitted label in getStatus, whatever smsok holds.
     */
    public int issms;
    /**
     * Read only when issms is non-zero. A value of 1 or 2 gives its own label, and any other value
     * falls back to the not-submitted label.
     */
    public int smsok;
    /**
     * This is a boxed Boolean, so it is null until set, and callers that unbox it must check for
     * null first.
     */
    public Boolean state;
    public String mark;//折叠
    public String isnew;//是否异常件
    public String isrepeat;//是否有重复件
    public String markname;//快递公司
    public String markimage;//快递公司图片
    public String label;//快递公司标签
    public String disabled;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String flag;
    public List<ExceptionReason> execptionlist;

    public String getDisabled() {
        return disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public List<ExceptionReason> getExecptionlist() {
        return execptionlist;
    }

    public void setExecptionlist(List<ExceptionReason> execptionlist) {
        this.execptionlist = execptionlist;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getMarkname() {
        return markname;
    }

    public void setMarkname(String markname) {
        this.markname = markname;
    }

    public String getMarkimage() {
        return markimage;
    }

    public void setMarkimage(String markimage) {
        this.markimage = markimage;
    }

    public String getIsrepeat() {
        return isrepeat;
    }

    public void setIsrepeat(String isrepeat) {
        this.isrepeat = isrepeat;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGrid() {
        return grid;
    }

    public void setGrid(String grid) {
        this.grid = grid;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getOrderid10() {
        return orderid10;
    }

    public void setOrderid10(String orderid10) {
        this.orderid10 = orderid10;
    }

    /**
     * Returns the stored string as set, whether or not it parses as a number.
     */
    public String getDaofu() {
    	try{
    		float daofu_float=Float.parseFloat(daofu);
    	}catch(Exception e){
    		
    	}
        return daofu;
    }

    public void setDaofu(String daofu) {
        this.daofu = daofu;
    }

    public Boolean getState() {
        return state;
    }

    public void setState(Boolean state) {
        this.state = state;
    }

    public int getIssms() {
        return issms;
    }

    public void setIssms(int issms) {
        this.issms = issms;
    }

    public int getSmsok() {
        return smsok;
    }

    public void setSmsok(int smsok) {
        this.smsok = smsok;
    }

    public String getStatus() {
        // This default covers issms equal to 0 and any smsok other than 1 or 2. For example, issms
        // 1 with smsok 2 gives 已提交, issms 1 with smsok 3 gives 未提交, and issms 0 with smsok 1 still
        // gives 未提交.
        String str = "未提交";
        if (issms != 0) {
            if (smsok == 1) {
                str = "成功";
            } else if (smsok == 2) {
                str = "已提交";
            }
        }
        return str;
    }

    public String getAdd_time() {
        // The getter returns the formatted value while the setter stores whatever it receives, so
        // a get followed by a set stores the formatted form.
        return StringUtils.formatTime(add_time);
    }


    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }


    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }


    public int getInt2() {
        return int2;
    }

    public void setInt2(int int2) {
        this.int2 = int2;
    }

    public int int2;//管家是否修改过该条数据


    /**
     * Either field alone decides a match. A row with mobile 123 and num 5 equals a row with mobile
     * 456 and num 5 through num, and rows with the same mobile are equal whatever their num. A
     * null field on this object skips its own check. List methods that rely on equals, such as
     * contains, indexOf and remove, follow this rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Mobilelist) {
            Mobilelist u = (Mobilelist) obj;
            if (mobile != null && mobile.equals(u.mobile)) {
                return true;
            }
            if (num != null && num.equals(u.num)) {
                return true;
            }
            return false;
        }
        // Reached for null or any object that is not a Mobilelist, for which Object's identity
        // check yields false.
        return super.equals(obj);
    }
}
