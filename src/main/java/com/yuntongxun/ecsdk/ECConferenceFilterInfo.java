package com.yuntongxun.ecsdk;

/**
 * Which conferences or members a list request returns.
 */
public class ECConferenceFilterInfo {
}
