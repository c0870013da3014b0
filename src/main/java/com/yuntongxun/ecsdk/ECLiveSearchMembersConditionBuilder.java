/*
 * Plain holder of the room and user to search members by; both public fields start as null.
 */
package com.yuntongxun.ecsdk;

/**
 * Which live chat room members to search for.
 */
public class ECLiveSearchMembersConditionBuilder {
    public String roomId;
    public String userId;
}
