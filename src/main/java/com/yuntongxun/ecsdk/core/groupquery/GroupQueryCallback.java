/*
 * Starts a group or member query and continues it page by page from the last group id received;
 * isSerialCurrent checks a serial number against the running query.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.ECGroupManager;

/**
 * A paged query of own groups or of a group's members.
 */
public interface GroupQueryCallback {

    void release();

    void queryCommand(int type, String groupId, ECGroupManager.Target target, Callback callback);

    void queryGroupMembers(String groupId, Callback callback);

    boolean isSerialCurrent(int serialNumber);

    boolean queryOwnGroups(int error, String lastGroupId);

    boolean queryGroupMembersPage(int error, String groupId, String lastGroupId);
}
