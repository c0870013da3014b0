/*
 * Serializable holder of one contact, filled and read only through getters and setters. Lists sort
 * it with PinyinComparator, first by sortLetters and then by the spelling of name. The boolean
 * state is read through getState, not an is-prefixed getter.
 */
package com.zalvenor.www.custom.phonelist;

import java.io.Serializable;

/**
 * One phone-book entry. sortLetters is the section letter ("A"-"Z" or "#") that the side bar
 * jumps to; state is whether the row is checked.
 */
public class ContactBean implements Serializable {
    /**
     * Defaults to 0 until set.
     */
    private int id;
    private String name;
    private String mobile;
    /**
     * A stored spelling that PinyinComparator never reads; it spells name afresh on every
     * comparison.
     */
    private String pinyin;
    /**
     * A null value, a blank value or a value starting with "#" sorts after "Z".
     */
    private String sortLetters;
    /**
     * False until set.
     */
    private boolean state;
    private String ischange;
    private String last4;
    private String addr;
    private String note;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getIschange() {
        return ischange;
    }

    public void setIschange(String ischange) {
        this.ischange = ischange;
    }

    public String getLast4() {
        return last4;
    }

    public void setLast4(String last4) {
        this.last4 = last4;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
