/*
 * A typed result receiver for member queries: an error code plus the members found.
 */
package com.yuntongxun.ecsdk.core.groupquery;

import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

/**
 * Receives the group members a query found.
 */
public interface MemberCallback extends Callback {
    void onResult(int errorCode, List<ECGroupMember> members);
}
