package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.conference.ECConferenceNotification;

/**
 * Conference callbacks. code and info in onHandleThreeNotification are raw ints whose meanings are
 * not defined here.
 */
public interface OnConferenceListener {

    /**
     * 回调会议主讲相关视图位置信息
     *
     * @param dictionary 接收投屏主角相关布局数据
     */
    void onReceiveSharePosition(String dictionary);

    /**
     * 回调会议状态信息
     *
     * @param notification 会议状态数据
     */
    void onReceivedConferenceNotification(ECConferenceNotification notification);

    /**
     * 回调对三方的操作信息
     *
     * @param accountId 成员信息
     * @param code      结果码
     * @param info      操作通知
     */
    void onHandleThreeNotification(String accountId, int code, int info);
}
