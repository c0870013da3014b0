/*
 * Holds six String fields of one operation record behind plain getters and setters, with nothing
 * parsed or checked, so the time fields and pic keep whatever text is set. It implements
 * Serializable without a serialVersionUID, so the JVM derives one from the class shape, and adding
 * or removing a field changes it.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class OperationBean implements Serializable {
    private String opuser;
    private String op_time;
    private String add_time;
    private String opnote;
    private String upnote;
    private String pic;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUpnote() {
        return upnote;
    }

    public void setUpnote(String upnote) {
        this.upnote = upnote;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getOp_time() {
        return op_time;
    }

    public void setOp_time(String op_time) {
        this.op_time = op_time;
    }

    public String getOpuser() {
        return opuser;
    }

    public void setOpuser(String opuser) {
        this.opuser = opuser;
    }

    public String getOpnote() {
        return opnote;
    }

    public void setOpnote(String opnote) {
        this.opnote = opnote;
    }

}
