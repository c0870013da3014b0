/*
 * Holds a reply record of String and int fields with plain accessors, and defines equality by
 * comid_id alone. equals and hashCode agree: equal comid_id values give equal hashes, and a null
 * comid_id hashes to 0. As a result, hash-based sets and maps treat two beans with the same
 * comid_id as one entry even when every other field differs.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class ReplyBean implements Serializable {
    private static final long serialVersionUID = 3831551936180115875L;
    private String comid_id;
    private String type;
    private String source_con;
    private String send_time;
    private String usernme;
    /**
     * replyread and replysender are ints, so they read 0 until set, and nothing here limits their
     * range.
     */
    private int replyread;
    private int replysender;

    /**
     * id is a separate field from comid_id and plays no part in equals or hashCode. Two beans with
     * different ids but the same comid_id are therefore equal.
     */
    private String id;
    private String mobile;
    private String contents;
    private String sms_code;
    private String add_time;

    public String getComid_id() {
        return comid_id;
    }

    public void setComid_id(String comid_id) {
        this.comid_id = comid_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSource_con() {
        return source_con;
    }

    public void setSource_con(String source_con) {
        this.source_con = source_con;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getUsernme() {
        return usernme;
    }

    public void setUsernme(String usernme) {
        this.usernme = usernme;
    }

    public int getReplyread() {
        return replyread;
    }

    public void setReplyread(int replyread) {
        this.replyread = replyread;
    }

    public int getReplysender() {
        return replysender;
    }

    public void setReplysender(int replysender) {
        this.replysender = replysender;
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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    @Override
    public boolean equals(Object obj) {
        // Two ReplyBeans are equal exactly when comid_id matches, and all other fields are
        // ignored. Two null comid_id values count as matching.
        if (obj instanceof ReplyBean) {
            ReplyBean s = (ReplyBean) obj;
            return this.comid_id == null ? s.comid_id == null : this.comid_id.equals(s.comid_id);
        }
        // For any other type, and for null, this falls back to Object.equals, which compares
        // identity and so returns false.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals: if equals ever compares more fields, hashCode has to
        // include them too. Changing comid_id while the bean is in a hash set or used as a map key
        // changes its hash and strands that entry.
        return comid_id == null ? 0 : comid_id.hashCode();
    }
}
