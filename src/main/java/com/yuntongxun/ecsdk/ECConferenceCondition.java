package com.yuntongxun.ecsdk;

/**
 * The conditions of a conference list request.
 */
public class ECConferenceCondition {
}
