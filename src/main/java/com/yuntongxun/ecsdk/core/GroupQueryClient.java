/*
 * Two paged group queries, each answering with a code|serial string for CallResult.parse rather
 * than the data itself.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * Sends group queries to the server; each returns a CallResult string.
 */
public interface GroupQueryClient {

    String queryOwnGroups(String lastGroupId, int pageSize, ECGroupManager.Target target);

    String queryGroupMembers(String groupId, String lastMemberId, int pageSize);
}
