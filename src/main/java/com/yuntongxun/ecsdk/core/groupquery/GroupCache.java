/*
 * Collects pages of groups fetched through GroupDataLoader.loadGroups into one growing list, and
 * the id of the last group in it is the cursor for the next page. hasNewData compares the current
 * size with the size seen at the previous check, which lets a caller stop paging once a page adds
 * nothing. clearCache and release drop the list, and the next loadPage makes a new one.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.core.GroupDataLoader;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.im.ECGroup;

import java.util.ArrayList;
import java.util.List;

public class GroupCache implements QueryCache<ECGroup> {

    private static final String TAG = ECLogger.tagFor(GroupCache.class);

    private List<ECGroup> groups = new ArrayList();
    /**
     * Starts at -1 so that the first check reports new data even for an empty list, since 0 > -1.
     */
    private int lastSize = -1;

    // Returns true when the cache grew since the previous check.
    @Override
    public final boolean hasNewData() {
        int size = 0;
        if(null != groups && !groups.isEmpty()) {
            size = groups.size();
        }

        // For example, with 50 cached groups and lastSize 0 this is true and lastSize becomes 50.
        // A second call with no load returns false.
        boolean hasNew = size > lastSize;
        lastSize = size;
        return hasNew;
    }

    @Override
    public final boolean loadPage(String groupId) {
        List<ECGroup> groupList = GroupDataLoader.loadGroups(groupId);
        if(null == groups) {
            groups = new ArrayList<>();
        }
        if(null != groupList && !groupList.isEmpty()) {
            groups.addAll(groupList);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean loadPage(String groupId, String userId) {
        // Groups are paged only by the one-argument overload, so this one always reports that
        // nothing was loaded.
        return false;
    }

    @Override
    public final String getLastRequestId() {
        if(groups == null || groups.isEmpty()) {
            return null;
        } else {
            // The group id of the last group appended is the paging cursor for the next request.
            String requestId =  groups.get(groups.size()-1).getGroupId();
            ECLogger.debug(TAG, "[getLastRequestId] request id :" + String.valueOf(requestId));
            return requestId;
        }
    }

    @Override
    public final void clearCache() {
        // Going back to -1 makes the first hasNewData after a clear report true again, so a fresh
        // query is posted.
        lastSize = -1;
        if(null != groups) {
            groups.clear();
        }

        groups = null;
        ECLogger.debug(TAG, "[dellAllCache] clear cache .");
    }

    @Override
    public final List<ECGroup> getList() {
        return groups;
    }

    @Override
    public final void release() {
        if(null != groups) {
            groups.clear();
        }

        groups = null;
    }
}
