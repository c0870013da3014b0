package com.yuntongxun.ecsdk.core.groupquery;

/**
 * Receiver of a group query's result; see GroupCallback and MemberCallback.
 */
public interface Callback {
}
