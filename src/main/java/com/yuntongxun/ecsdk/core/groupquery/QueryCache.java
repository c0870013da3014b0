/*
 * A generic page store for group query results: loadPage fills it for a group, or for a group and
 * user, and getList returns what it holds.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import java.util.List;

/**
 * Pages of groups or group members loaded from local storage.
 */
public interface QueryCache<T> {

    boolean hasNewData();

    boolean loadPage(String groupId);

    boolean loadPage(String groupId, String userId);

    String getLastRequestId();

    void clearCache();

    List<T> getList();

    void release();
}
