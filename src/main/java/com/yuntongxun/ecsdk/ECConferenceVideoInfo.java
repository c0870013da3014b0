/*
 * Describes one video tile in a conference: the conference and member it belongs to, the Android
 * View that renders it, a tag naming its owner, its source type and sizing values. It is a plain
 * mutable holder with no Parcel support, so it stays inside one process and keeps a live reference
 * to the View.
 */
package com.yuntongxun.ecsdk;

import android.view.View;

public class ECConferenceVideoInfo {
    private String conferenceId;//会议id
    private String password;//会议密码
    private ECAccountInfo member;//会议内成员信息

    private View view;//显示画面
    private String videoTag;//当前画面归属者的标志

    /**
     * Defaults to the video source until setSourceType replaces it.
     */
    private ECConferenceEnums.ECConferenceSourceType sourceType = ECConferenceEnums.ECConferenceSourceType.ECConferenceSourceType_Video;//当前画面归属者的视频来源

    public int defaultWidth = 195;
    public int defaultHeight = 330;

    /**
     * These two are public fields with no accessors, so callers read and write them directly. Both
     * start at 1, meaning the default width and height apply unscaled.
     */
    public int multiple = 1;//当前是默认宽高的多少倍
    public int divisor = 1;//当前是默认宽高的几分之一

    public String getConferenceId() {
        return conferenceId;
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    public int getDefaultWidth() {
        return defaultWidth;
    }

    public ECAccountInfo getMember() {
        return member;
    }

    public String getPassword() {
        return password;
    }

    public ECConferenceEnums.ECConferenceSourceType getSourceType() {
        return sourceType;
    }

    public String getVideoTag() {
        return videoTag;
    }

    public View getView() {
        return view;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setDefaultHeight(int defaultHeight) {
        this.defaultHeight = defaultHeight;
    }

    public void setDefaultWidth(int defaultWidth) {
        this.defaultWidth = defaultWidth;
    }

    public void setMember(ECAccountInfo member) {
        this.member = member;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSourceType(ECConferenceEnums.ECConferenceSourceType sourceType) {
        this.sourceType = sourceType;
    }

    public void setVideoTag(String videoTag) {
        this.videoTag = videoTag;
    }

    public void setView(View view) {
        this.view = view;
    }
}
