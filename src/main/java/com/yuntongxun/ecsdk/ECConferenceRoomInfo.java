package com.yuntongxun.ecsdk;

/**
 * A conference room.
 */
public class ECConferenceRoomInfo {
}
