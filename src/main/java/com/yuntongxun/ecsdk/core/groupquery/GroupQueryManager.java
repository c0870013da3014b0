/*
 * Runs paged queries for the user's own groups (request type 26) and for one group's members (type
 * 27), each backed by a lazily created cache. queryCommand stores the callback and calls
 * postQueryPageRequest, which asks the client for 50 entries after the cache's last id, but only
 * when the cache grew since its last check. Otherwise the cached list is delivered at once with
 * code 200. Each page callback loads the page into the cache and posts the next request, and the
 * accumulated list is delivered when loading fails, the error is not 200, or no request is posted.
 * Every delivery clears that type's cache.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECGroupManager;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.GroupQueryClient;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;
import com.yuntongxun.ecsdk.platformtools.ECHandlerHelper;

import java.util.List;

public class GroupQueryManager implements ECGroupManager.OnQueryGroupMembersListener, ECGroupManager.OnQueryOwnGroupsListener , GroupQueryCallback {
    public static final String TAG = ECLogger.tagFor(GroupQueryManager.class);
    /**
     * Created on demand by ensureCache and set back to null by release.
     */
    private QueryCache groupCache;
    private QueryCache memberCache;
    private GroupCallback groupCallback;
    private MemberCallback memberCallback;
    protected String groupId;
    protected ECGroupManager.Target target;
    /**
     * Holds the most recently posted request, whose serial number isSerialCurrent compares
     * against.
     */
    protected CallResult pendingResult = null;
    private GroupQueryClient queryClient;
    private ECHandlerHelper handlerHelper;
    private Listener listener;

    public GroupQueryManager(GroupQueryClient queryClient, ECHandlerHelper handler ,Listener lis) {
        this.queryClient = queryClient;
        this.handlerHelper = handler;
        listener = lis;
    }

    /**
     * Gives null for a missing cache, which the client receives as "start from the first page".
     */
    private static  String lastRequestId(QueryCache cache) {
        if(null == cache) {
            return null;
        }
        return cache.getLastRequestId();
    }

    // requestType 26 queries own groups, 27 queries group members
    private void dispatchCachedResult(int requestType, int defError) {
        // Any type other than 26 is treated as the member cache.
        QueryCache cache = getCache(requestType);
        List list = cache.getList();
        if(requestType == 26) {
            notifyGetResult(requestType, defError, list, null);
        } else {
            notifyGetResult(requestType, defError, null, list);
        }
    }

    /**
     * The callback fires only when the type matches and the callback is set, and the listener is
     * told only in that case. The cache is cleared either way, so each delivery ends the current
     * paging run.
     */
    private void notifyGetResult(final int requestType, final int errorCode, final List<ECGroup> groups, final List<ECGroupMember> members) {
        ECLogger.debug(TAG, "[notifyGetResult] notify result , error: " + errorCode + " ,requestType:" + requestType);
        if(null != groupCallback && requestType == 26) {
            groupCallback.onResult(errorCode, groups);
            notifyListener();
        } else if(null != memberCallback && requestType == 27) {
            memberCallback.onResult(errorCode, members);
            notifyListener();
        }
        clearCache(requestType);
    }

    private void notifyListener() {
        if(null != listener) {
            listener.onQueryFinished(this);
        }

    }

    private boolean prepareAndCheck(int requestType) {
        ensureCache(requestType);
        QueryCache cache = getCache(requestType);
        // hasNewData also records the current size, so a second check with no growth returns false
        // and paging stops.
        return cache.hasNewData();
    }

    private void ensureCache(int type) {
        if(type == 26) {
            if(groupCache == null) {
                groupCache = new GroupCache();
            }
        } else {
            if (memberCache == null) {
                memberCache = new MemberCache();
            }
        }
    }

    /**
     * Returns true when a network request was posted, and false after the cached list was
     * delivered instead.
     */
    private boolean queryFromCacheOrNetwork(int requestType) {
        boolean issueRequst = postQueryPageRequest(requestType);
        if(!issueRequst) {
            ECLogger.debug(TAG, "[queryCommandInner] get result from cache.");
            dispatchCachedResult(requestType, 200);
        }

        return issueRequst;
    }

    private boolean postQueryPageRequest(int requestType) {
        // The cursor is read before the growth check, and it is null when the cache is empty. For
        // example, a fresh cache (size 0, lastSize -1) passes the check and requests the first 50
        // with a null id.
        String requestId = queryLastGroupId(requestType);
        // Without a query client no request is made, so the caller delivers whatever is cached.
        if(queryClient != null && prepareAndCheck(requestType) ) {
            if(requestType == 26) {
                pendingResult = CallResult.of(queryClient.queryOwnGroups(requestId, 50, target));
                ECLogger.debug(TAG,"[postQueryPageRequest] sync groups by last groupid: %s " , requestId);
                return true;
            }

            if(requestType == 27) {
                pendingResult = CallResult.of(queryClient.queryGroupMembers(groupId, requestId, 50));
                ECLogger.debug(TAG,"[postQueryPageRequest] sync group member by last groupid: %s  , request id %s" , groupId , requestId);
                return true;
            }

            ECLogger.error(TAG,"[postQueryPageRequest] request error , requestType: %d , requestId: %s"+ String.valueOf(requestType), requestId);
        }

        ECLogger.debug(TAG, "[postQueryPageRequest] don't sync groups !");
        return false;
    }


    private String queryLastGroupId(int requestType) {
        QueryCache cache = getCache(requestType);
        String requestId = lastRequestId(cache);
        ECLogger.debug(TAG, "[queryLastGroupId] local last requestId :" + String.valueOf(requestId));
        return requestId;
    }

    private QueryCache getCache(int type) {
        ensureCache(type);
        return type == 26 ? groupCache : memberCache;
    }

    private void clearCache(int type) {
        try {
            // Exceptions are printed and swallowed, so a failing clear does not stop result
            // delivery.
            getCache(type).clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void release() {
        if(null != groupCache) {
            groupCache.release();
            groupCache = null;
        }
        if(null != memberCache) {
            memberCache.release();
            memberCache = null;
        }
        groupCallback = null;
        memberCallback = null;
    }


    @Override
    public final void queryCommand(int type, String groupId, ECGroupManager.Target target, final Callback callback) {
        // groupId and target are kept in fields because later page requests posted from the page
        // callbacks reuse them.
        this.groupId = groupId;
        this.target = target;
        if( type == 26 ) {
            groupCallback = (GroupCallback) callback;
            queryFromCacheOrNetwork(type);
        } else if ( type == 27 ) {
            memberCallback = (MemberCallback) callback;
            queryFromCacheOrNetwork(type);
        } else {
            ECLogger.error(TAG,"[queryCommand] handle request error , requestType :" + String.valueOf(type) );
        }
    }


    @Override
    public final void queryGroupMembers(String groupId , Callback callback) {
        // Member queries carry no target, so null is passed.
        queryCommand(27, groupId , null , callback);
    }

    @Override
    public final boolean isSerialCurrent(int serialNumber) {
        if(null == pendingResult) {
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        ECLogger.debug(TAG,"src serNumber %d , cur serNumber %d " , serialNumber , (pendingResult != null) ? pendingResult.getSerialNumber() : -1);
        return pendingResult != null && pendingResult.getSerialNumber() == serialNumber;
    }



    @Override
    public final boolean queryOwnGroups(int error , String lastGroupId) {
        // Short-circuiting means the next page is requested only after a page loaded and the error
        // was 200. An empty page therefore ends paging and delivers the accumulated groups with
        // the given error code.
        QueryCache cache = getCache(26);
        boolean loadSucc = cache.loadPage(lastGroupId);
        if(!loadSucc || error != 200 || !postQueryPageRequest(26)) {
            dispatchCachedResult(26, error);
        }

        return loadSucc;
    }

    @Override
    public final boolean queryGroupMembersPage(int error , String groupId , String lastGroupId) {
        // Same flow as the group pages, with the group id passed through to MemberCache.loadPage.
        QueryCache cache = getCache(27);
        boolean loadSucc = cache.loadPage(groupId , lastGroupId);
        if(!loadSucc || error != 200 || !postQueryPageRequest(27)) {
            dispatchCachedResult(27, error);
        }

        return loadSucc;
    }



    @Override
    public void onQueryGroupMembersComplete(final ECError ecError, final List<ECGroupMember> members) {
        notifyGetResult(27, ecError.errorCode, null, members);
    }

    @Override
    public void onQueryOwnGroupsComplete(final ECError ecError, final List<ECGroup> groups) {
        notifyGetResult(26, ecError.errorCode, groups, null);
    }

}
