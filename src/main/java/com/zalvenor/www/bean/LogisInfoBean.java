/*
 * Holds one tracking step: when it was accepted, at which station, and a remark. The fields are
 * public and also exposed through accessors. The setters assign without this because their
 * parameter names differ in case.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class LogisInfoBean implements Serializable {

        public String AcceptTime ;
        public String AcceptStation ;
        public String Remark ;

    public String getAcceptTime() {
        return AcceptTime;
    }

    public void setAcceptTime(String acceptTime) {
        AcceptTime = acceptTime;
    }

    public String getAcceptStation() {
        return AcceptStation;
    }

    public void setAcceptStation(String acceptStation) {
        AcceptStation = acceptStation;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }
}
