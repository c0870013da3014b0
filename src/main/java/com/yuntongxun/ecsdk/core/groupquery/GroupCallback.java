/*
 * A typed result receiver for group queries: an error code plus the groups found.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.List;

/**
 * Receives the groups a query found.
 */
public interface GroupCallback extends Callback {
    void onResult(int errorCode, List<ECGroup> groups);
}
