/*
 * Collects pages of group members fetched through GroupDataLoader.loadMembers into one growing
 * list, and the VoIP account of the last member is the cursor for the next page. hasNewData
 * reports whether the list grew since the previous check, which tells the caller whether paging
 * should continue. The one-argument loadPage delegates with a null group id. clearCache and
 * release drop the list, and loadPage recreates it.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.core.GroupDataLoader;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.ArrayList;
import java.util.List;

public class MemberCache implements QueryCache<ECGroupMember> {
    private static final String TAG = ECLogger.tagFor(MemberCache.class);
    private List<ECGroupMember> members = new ArrayList();
    /**
     * -1 makes the first check report new data even when no members are cached, because 0 > -1.
     */
    private int lastSize = -1;

    // Returns true when the cache grew since the previous check.
    @Override
    public final boolean hasNewData() {
        int size = 0;
        if(null != members && !members.isEmpty()) {
            size = members.size();
        }

        // For example, 100 members after a previous check of 50 gives true and stores 100. An
        // unchanged size then gives false.
        boolean hasNew = size > lastSize;
        lastSize = size;
        return hasNew;
    }

    @Override
    public final boolean loadPage(String requestId) {
        // Delegates with a null group id, leaving it to the loader to decide which group is meant.
        return loadPage(null, requestId);
    }

    @Override
    public final boolean loadPage(String groupId, String requestId) {
        List<ECGroupMember> memberList = GroupDataLoader.loadMembers(groupId, requestId);
        if(null == members) {
            // The list may have been dropped by clearCache or release, so it is recreated before
            // appending.
            members = new ArrayList<>();
        }
        if(null != memberList && !memberList.isEmpty()) {
            members.addAll(memberList);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final String getLastRequestId() {
        if(members == null || members.isEmpty()) {
            return null;
        } else {
            // The last member's VoIP account is the cursor for the next page request.
            String requestId =  members.get(members.size()-1).getVoipAccount();
            ECLogger.debug(TAG, "[getLastRequestId] request id :" + String.valueOf(requestId));
            return requestId;
        }
    }

    @Override
    public final void clearCache() {
        // Resetting to -1 ensures the next query after a delivery starts paging again.
        lastSize = -1;
        if(null != members) {
            members.clear();
        }

        members = null;
        ECLogger.debug(TAG, "[dellAllCache] clear cache .");
    }

    @Override
    public final List<ECGroupMember> getList() {
        return members;
    }

    @Override
    public final void release() {
        if(null != members) {
            members.clear();
        }

        members = null;
    }
}
