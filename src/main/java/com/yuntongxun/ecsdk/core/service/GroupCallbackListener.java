/*
 * Listener contract for group results and events, plus an in-process Binder stub. Each
 * Notify*Event class stores the arguments of one call and makes exactly one of these calls on a
 * listener. Adding an event therefore means a new method here and a matching notifier. Every
 * method may throw RemoteException, and the notifier's dispatch passes it on to whoever is
 * broadcasting.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.im.ECGroup;
import com.yuntongxun.ecsdk.im.ECGroupMember;

import java.util.List;

/**
 * Receives group results and events. Used within this process only, so the stub hands out the
 * object itself.
 */
public interface GroupCallbackListener extends IInterface {

    void onGroupAction(int reason, int action) throws RemoteException;

    void onGroupCreated(int reason, int errorCode, ECGroup group) throws RemoteException;

    void onMemberAdded(int errorCode, int groupId, ECGroupMember member) throws RemoteException;

    void onStringResult(int event, int groupId, String memberId) throws RemoteException;

    void onGroupListResult(int event, int reason, List<ECGroup> groups) throws RemoteException;

    void onGroupJoined(int errorCode, int groupId) throws RemoteException;

    void onGroupNameResult(int groupId, int result, String reason) throws RemoteException;

    void onGroupSearchResult(int event, int reason, List<ECGroup> groups) throws RemoteException;

    void onGroupQuit(int event, int groupId) throws RemoteException;

    void onGroupListUpdated(int event, int groupId, List<ECGroup> groups) throws RemoteException;

    void onGroupDismissed(int errorCode, int type) throws RemoteException;

    void onMembersResult(int event, int groupId, List<ECGroupMember> members) throws RemoteException;

    /**
     * onEventE through onEventN all take the same two ints and carry nothing else; H to N are
     * called by NotifyFourthEvent to NotifyTenthEvent, which pass a and b through unchanged.
     */
    void onEventE(int a, int b) throws RemoteException;

    void onEventF(int a, int b) throws RemoteException;

    void onEventG(int a, int b) throws RemoteException;

    void onEventH(int a, int b) throws RemoteException;

    void onEventI(int a, int b) throws RemoteException;

    void onEventJ(int a, int b) throws RemoteException;

    void onEventK(int a, int b) throws RemoteException;

    void onEventL(int a, int b) throws RemoteException;

    void onEventM(int a, int b) throws RemoteException;

    void onEventN(int a, int b) throws RemoteException;

    abstract class GroupCallbackStub extends Binder implements GroupCallbackListener {

        public GroupCallbackStub() {
            // Registers this object under the interface descriptor, so queryLocalInterface with
            // that descriptor returns the object itself instead of a proxy.
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.GroupCallbackListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
