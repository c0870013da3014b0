/*
 * Holds one record of Strings, such as ids, names, codes, counts, an image and a state, plus a
 * list of AddrinfoBean address entries. Each address entry has a province, city, district, detail
 * and a check flag. All values pass through plain accessors unchanged, so availablenum and
 * totalnum stay text and are never parsed or compared here. Both classes declare fixed
 * serialVersionUIDs. AddrinfoBean must stay Serializable for the addrinfo list to serialize along
 * with its owner.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;
import java.util.List;

public class SheeetDataBean implements Serializable {

    /**
     * This fixed ID keeps serialized records readable after compatible changes. Changing it breaks
     * loading of previously serialized instances.
     */
    private static final long serialVersionUID = 6499750982307430655L;

    private String id;
    private String customer_name;
    private String shipper_code;
    private String shipper_name;
    private String attribute;
    private String attributename;
    private String img;
    /**
     * availablenum and totalnum are Strings, so a caller must parse both before comparing them or
     * using one against the other.
     */
    private String availablenum;
    private String totalnum;
    private String modeltype;
    /**
     * default_code is stored as given, and nothing here ties it to shipper_code or branch_code.
     */
    private String default_code;

    /**
     * addrinfo stays null until setAddrinfo is called. The setter stores the caller's list itself,
     * so later edits to that list show through getAddrinfo.
     */
    private List<AddrinfoBean> addrinfo;
    private String state;
    private String branch_code;
    /**
     * This outer detail is separate from AddrinfoBean.detail, and the two are set and read
     * independently.
     */
    private String detail;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getBranch_code() {
        return branch_code;
    }

    public void setBranch_code(String branch_code) {
        this.branch_code = branch_code;
    }


    public List<AddrinfoBean> getAddrinfo() {
        return addrinfo;
    }

    public void setAddrinfo(List<AddrinfoBean> addrinfo) {
        this.addrinfo = addrinfo;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttributename() {
        return attributename;
    }

    public void setAttributename(String attributename) {
        this.attributename = attributename;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getAvailablenum() {
        return availablenum;
    }

    public void setAvailablenum(String availablenum) {
        this.availablenum = availablenum;
    }

    public String getTotalnum() {
        return totalnum;
    }

    public void setTotalnum(String totalnum) {
        this.totalnum = totalnum;
    }

    public String getModeltype() {
        return modeltype;
    }

    public void setModeltype(String modeltype) {
        this.modeltype = modeltype;
    }

    public String getShipper_name() {
        return shipper_name;
    }

    public void setShipper_name(String shipper_name) {
        this.shipper_name = shipper_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getShipper_code() {
        return shipper_code;
    }

    public void setShipper_code(String shipper_code) {
        this.shipper_code = shipper_code;
    }

    public String getDefault_code() {
        return default_code;
    }

    public void setDefault_code(String default_code) {
        this.default_code = default_code;
    }

    public static class AddrinfoBean implements Serializable {
        private static final long serialVersionUID = 7926192506747451666L;
        private String province;
        private String city;
        private String district;
        private String detail;
        /**
         * ischeck defaults to false, so each new address entry starts unchecked until
         * setIscheck(true) is called.
         */
        private boolean ischeck;

        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getDistrict() {
            return district;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
