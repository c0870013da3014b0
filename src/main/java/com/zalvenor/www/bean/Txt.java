/*
 * Holds one reviewable text entry with its title, contents, review result and voice key, and turns
 * the numeric review status into a display label. Instances are built directly or copied from a
 * Sound through fromSound.
 */
package com.zalvenor.www.bean;

import java.io.Serializable;

public class Txt implements Serializable {

    private int id;
    private String title;
    private String contents;
    private String reason;
    private String add_time;
    private String admin_name;
    /**
     * Review status code: getState reads 0, 1 and 3 as three separate states and any other value
     * as a fourth.
     */
    private int is_pass;
    private String voicekey;

    public String getVoicekey() {
        return voicekey;
    }

    public void setVoicekey(String voicekey) {
        this.voicekey = voicekey;
    }

    /**
     * Arguments are not in field order: reason comes after is_pass, so callers must pass the
     * status before the reason.
     */
    public Txt(int id, String title, String contents, String add_time, String admin_name, int is_pass, String reason, String voicekey) {
        this.id = id;
        this.title = title;
        this.contents = contents;
        this.reason = reason;
        this.add_time = add_time;
        this.admin_name = admin_name;
        this.is_pass = is_pass;
        this.voicekey = voicekey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * Returns the raw int status code rather than a boolean, the same value as getStateValue.
     */
    public int isPass() {
        return is_pass;
    }

    public void setisPass(int is_pass) {
        this.is_pass = is_pass;
    }


    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Example: is_pass 2 matches no branch and gets the final label, as does any negative value.
     */
    public String getState() {
        if (is_pass == 0) {
            return "审核中";
        } else if (is_pass == 1) {
            return "已通过";
        } else if (is_pass == 3) {
            return "未通过";
        } else {
            return "未审核";
        }
    }

    public int getStateValue() {
        return is_pass;
    }

    /**
     * Copies every field from the Sound in this constructor's parameter order, reading id directly
     * and the rest through getters.
     */
    public static Txt fromSound(Sound s) {
        return new Txt(s.id, s.getTitle(), s.getContents(), s.getAdd_time(), s.getAdmin_name(), s.isPass(), s.getReason(), s.getVoicekey());
    }
}
