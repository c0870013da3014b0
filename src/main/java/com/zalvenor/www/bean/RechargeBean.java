/*
 * Holds one recharge option as twelve Strings covering a title, fee, links, a type, rebate and
 * gift text, a display picture, and four share-prefixed values. It has only plain getters and
 * setters. No value is parsed, validated or defaulted, so any field that was never set reads back
 * as null.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class RechargeBean implements Serializable {

    /**
     * This fixed ID keeps serialized instances readable across compatible changes to the field
     * list.
     */
    private static final long serialVersionUID = 1735012317925490954L;
    private String title;
    /**
     * fee and rebate are stored as text, so a caller must parse them before doing arithmetic. A
     * value that is not numeric is only noticed at that point, not here.
     */
    private String fee;
    private String url;
    /**
     * cb_url is kept apart from url, and each is stored exactly as given, with no check on its
     * format.
     */
    private String cb_url;
    private String type;
    private String rebate;
    private String gift;
    /**
     * The four share-prefixed fields that follow form their own group. Like the rest of the
     * fields, they are unchecked Strings that may be null until set.
     */
    private String showpic;
    private String sharepic;
    private String sharetitle;
    private String shareintro;
    private String shareurl;

    public String getCb_url() {
        return cb_url;
    }

    public void setCb_url(String cb_url) {
        this.cb_url = cb_url;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public String getShareintro() {
        return shareintro;
    }

    public void setShareintro(String shareintro) {
        this.shareintro = shareintro;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }
}
