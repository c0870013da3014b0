package com.yuntongxun.ecsdk;

/**
 * What joining a conference needs.
 */
public class ECConferenceJoinInfo {
}
