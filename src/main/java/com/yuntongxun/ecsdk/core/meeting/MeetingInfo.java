/*
 * A plain mutable data holder, one field per column, with no parsing or checks.
 */
package com.yuntongxun.ecsdk.core.meeting;

/**
 * One row of the meetings table.
 */
public class MeetingInfo {
    public String meetingNo;
    public int type;
    public int listen;
    public String meetingNoUnlisten;
    public String reserved2;
}
