/*
 * Callback contract for share-meeting results and events, with one method per kind. Most methods
 * take the same (int, int, String) triple; the rest use shorter or wider shapes, noted where they
 * appear. RpcCalls.Call.invoke delivers a queued event to an implementation. Unlike the Binder
 * listeners in this package, it does not extend IInterface and has no Stub, so implementations are
 * plain objects. Every method is abstract, so adding one breaks every implementer, and any method
 * may throw RemoteException back to the invoker.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Receives the share-meeting engine's results and events (each with its serial number, state and
 * JSON body where it has them).
 */
public interface ShareMeetingRpcCallback {

    /**
     * Methods are listed alphabetically, so the handleEventN entries are not in numeric order of
     * N; for example, handleEvent3 sorts after handleEvent29.
     */
    void extendDurationInConference(int a0, int a1, String a2) throws RemoteException;

    void handleConfAppEvent(int a0, int a1, String a2) throws RemoteException;

    void handleConferenceCommon(int a0, int a1, String a2) throws RemoteException;

    /**
     * One of two five-argument methods, the other being handleEventDetails44; both take int,
     * String, int, String, int.
     */
    void handleConferenceData(int a0, String a1, int a2, String a3, int a4) throws RemoteException;

    void handleDeleteAbstractList(int a0, int a1, String a2) throws RemoteException;

    /**
     * Parameters are named a0, a1 and a2 by position only, so the order in each signature is all
     * an implementation can rely on.
     */
    void handleEvent10(int a0, int a1, String a2) throws RemoteException;

    void handleEvent11(int a0, int a1, String a2) throws RemoteException;

    void handleEvent23(int a0, int a1, String a2) throws RemoteException;

    void handleEvent24(int a0, int a1, String a2) throws RemoteException;

    void handleEvent26(int a0, int a1, String a2) throws RemoteException;

    void handleEvent27(int a0, int a1, String a2) throws RemoteException;

    void handleEvent28(int a0, int a1, String a2) throws RemoteException;

    void handleEvent29(int a0, int a1, String a2) throws RemoteException;

    void handleEvent3(int a0, int a1, String a2) throws RemoteException;

    void handleEvent30(int a0, int a1, String a2) throws RemoteException;

    void handleEvent34(int a0, int a1, String a2) throws RemoteException;

    void handleEvent35(int a0, int a1, String a2) throws RemoteException;

    void handleEvent36(int a0, int a1, String a2) throws RemoteException;

    void handleEvent37(int a0, int a1, String a2) throws RemoteException;

    void handleEvent38(int a0, int a1, String a2) throws RemoteException;

    void handleEvent39(int a0, int a1, String a2) throws RemoteException;

    void handleEvent40(int a0, int a1, String a2) throws RemoteException;

    void handleEvent41(int a0, int a1, String a2) throws RemoteException;

    void handleEvent42(int a0, int a1, String a2) throws RemoteException;

    void handleEvent43(int a0, int a1, String a2) throws RemoteException;

    void handleEvent45(int a0, int a1, String a2) throws RemoteException;

    void handleEvent6(int a0, int a1, String a2) throws RemoteException;

    void handleEvent7(int a0, int a1, String a2) throws RemoteException;

    void handleEventDetails44(int a0, String a1, int a2, String a3, int a4) throws RemoteException;

    /**
     * A boolean followed by a String, the same shape as handleLogicMemberVideo.
     */
    void handleFlag25(boolean a0, String a1) throws RemoteException;

    void handleGetAbstractList(int a0, int a1, String a2) throws RemoteException;

    void handleGetConfAppSetting(int a0, int a1, String a2) throws RemoteException;

    void handleGetConferences(int a0, int a1, String a2) throws RemoteException;

    void handleGetHistoryMemberList(int a0, int a1, String a2) throws RemoteException;

    void handleGetMember(int a0, int a1, String a2) throws RemoteException;

    void handleGetMemberList(int a0, int a1, String a2) throws RemoteException;

    void handleGetRoomList(int a0, int a1, String a2) throws RemoteException;

    void handleInviteMember(int a0, int a1, String a2) throws RemoteException;

    void handleKickMember(int a0, int a1, String a2) throws RemoteException;

    void handleLogicMemberVideo(boolean a0, String a1) throws RemoteException;

    /**
     * The only method with a long argument, which comes after its String.
     */
    void handleLongValue4(String a0, long a1) throws RemoteException;

    void handleMeetingControl(int a0, int a1, String a2) throws RemoteException;

    /**
     * A String then an int, matching handleValue31.
     */
    void handleMeetingNotification(String a0, int a1) throws RemoteException;

    void handleMeetingRecorder(int a0, int a1, String a2) throws RemoteException;

    void handleMemberJoin(int a0, int a1, String a2) throws RemoteException;

    void handleMemberQuit(int a0, int a1, String a2) throws RemoteException;

    /**
     * A single String argument, like handleName5 and handleReceiveSpeakingMember.
     */
    void handleName33(String a0) throws RemoteException;

    void handleName5(String a0) throws RemoteException;

    /**
     * A String followed by two ints, as in handleSendCmdEvent.
     */
    void handlePair32(String a0, int a1, int a2) throws RemoteException;

    void handleReceiveSpeakingMember(String a0) throws RemoteException;

    void handleRecord(int a0, int a1, String a2) throws RemoteException;

    void handleReject(int a0, int a1, String a2) throws RemoteException;

    void handleRoomListAction(int a0, int a1, String a2) throws RemoteException;

    void handleRoomListQuery(int a0, int a1, String a2) throws RemoteException;

    void handleSendCmd(int a0, int a1, String a2) throws RemoteException;

    void handleSendCmdEvent(String a0, int a1, int a2) throws RemoteException;

    void handleStartPublish(int a0, int a1, String a2) throws RemoteException;

    void handleStartShare(int a0, int a1, String a2) throws RemoteException;

    void handleStartVoice(int a0, int a1, String a2) throws RemoteException;

    void handleStopPublish(int a0, int a1, String a2) throws RemoteException;

    void handleStopShare(int a0, int a1, String a2) throws RemoteException;

    void handleStopVoice(int a0, int a1, String a2) throws RemoteException;

    void handleSummary(int a0, int a1, String a2) throws RemoteException;

    void handleUpdateAbstract(int a0, int a1, String a2) throws RemoteException;

    void handleUpdateHistoryConf(int a0, int a1, String a2) throws RemoteException;

    void handleUpdateMember(int a0, int a1, String a2) throws RemoteException;

    void handleValue31(String a0, int a1) throws RemoteException;

    /**
     * The on* methods at the end all use the common (int, int, String) shape.
     */
    void onCreateMeeting(int a0, int a1, String a2) throws RemoteException;

    void onDeleteMeeting(int a0, int a1, String a2) throws RemoteException;

    void onGetMeetingInfo(int a0, int a1, String a2) throws RemoteException;

    void onSetMemberRole(int a0, int a1, String a2) throws RemoteException;

    void onUpdateMeeting(int a0, int a1, String a2) throws RemoteException;

}
