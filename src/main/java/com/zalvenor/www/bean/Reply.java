package com.zalvenor.www.bean;

import com.zalvenor.www.util.StringUtils;

public class Reply {
    private String mobile;
    private String add_time;
    private String contents;
    private String sms_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAdd_time() {
        // Returns StringUtils.formatTime of the stored value, not the raw string. Passing this
        // getter's output back into the setter stores an already formatted time.
        return StringUtils.formatTime(add_time);
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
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
}
