/*
 * Holds a notification that is either text or a voice recording, chosen by stype (STYPE_TXT 0,
 * STYPE_SOUND 1), along with timing, review state and an optional local file. Several getters
 * substitute values: getDuration returns 10000 when duration is unset, getReason and getLocalPath
 * turn null into an empty string, and getState maps is_pass to a label. convertToListItem copies
 * the stored fields into a ListItemSound without those substitutions.
 */
package com.zalvenor.www.bean;

import com.zalvenor.www.util.PhoneUtils;

public class Sound {
    public static int STYPE_SOUND = 1;
    public static int STYPE_TXT = 0;
    protected int id;
    /**
     * stype	类型  0 为文字 1为声音
     */
    protected int stype;

    /**
     * content	通知内容
     */
    private String contents;
    /**
     *  add_time	通知时间
     */
    private String add_time;
    /**
     *  admin_name	账号名称
     */
    private String admin_name;
    private String title;
    private String localPath;

    private int is_pass;

    protected long duration;
    private String voicekey;

    public String getVoicekey() {
        return voicekey;
    }

    public void setVoicekey(String voicekey) {
        this.voicekey = voicekey;
    }

    public Sound() {
    }

    /**
     * reason is the tenth of eleven arguments, although its field is declared further down. All
     * eleven values are stored without checks.
     */
    public Sound(int id, int stype, String title, String contents, String add_time, String admin_name, String localPath, long duration, int is_pass, String reason, String voicekey) {
        this.id = id;
        this.stype = stype;
        this.title = title;
        this.contents = contents;
        this.add_time = add_time;
        this.admin_name = admin_name;
        this.localPath = localPath;
        this.duration = duration;
        this.is_pass = is_pass;
        this.reason = reason;
        this.voicekey = voicekey;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getDuration() {
        // Zero counts as unset and becomes 10000, so callers never receive 0, and setDuration(0)
        // reads back as 10000.
        if (duration == 0) {
            return 10000;
        }
        return duration;
    }

    public String getDurationString() {
        // This formats the stored field rather than the result of getDuration, so an unset
        // duration is formatted as 0, not 10000.
        return PhoneUtils.formatDuration(duration);
    }

    public String getReason() {
        return reason == null ? "" : reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    private String reason;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * This reads the fields directly, so a null reason or localPath and a zero duration pass
     * through unchanged. The argument order matches this class's own eleven-argument constructor.
     */
    public static ListItemSound convertToListItem(Sound sound) {
        return new ListItemSound(sound.id,sound.stype,sound.title,sound.contents,sound.add_time,sound.admin_name, sound.localPath, sound.duration, sound.is_pass,sound.reason,sound.voicekey);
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

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLocalPath() {
        return localPath == null ? "" : localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getState() {
        // Codes 0 to 3 map to four labels, and any other value, such as -1 or 4, gets the fallback
        // label.
        if (is_pass == 0) {
            return "审核中";
        }else if (is_pass == 1){
            return "运营商审核";
        }else if (is_pass == 2){
            return "已审核";
        }else if (is_pass == 3){
            return "未通过";
        }
        return "未审核";
    }
    public int getStateValue(){
        return is_pass;
    }

    /**
     * Returns the same int as getStateValue.
     */
    public int isPass() {
        return is_pass;
    }

}
