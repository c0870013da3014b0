/*
 * Static loaders that return a fresh, empty, mutable list on every call, whatever ids are passed,
 * so callers never get null and may add to the result.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads pages of groups and members from local storage. No group data is stored on this device,
 * so the pages are empty.
 */
public final class GroupDataLoader {

    private GroupDataLoader() {
    }

    public static List<ECGroup> loadGroups(String lastGroupId) {
        return new ArrayList<ECGroup>();
    }

    public static List<ECGroupMember> loadMembers(String groupId, String lastMemberId) {
        return new ArrayList<ECGroupMember>();
    }
}
