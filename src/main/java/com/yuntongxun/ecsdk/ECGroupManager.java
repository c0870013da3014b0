/*
 * Declares no methods of its own, only the target enum and two callback interfaces that receive an
 * error and a result list.
 */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

/**
 * Group queries and their listeners.
 */
public interface ECGroupManager {

    enum Target {
        ALL, GROUP, DISCUSSION
    }

    interface OnQueryGroupMembersListener {
        void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
    }

    interface OnQueryOwnGroupsListener {
        void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
    }
}
