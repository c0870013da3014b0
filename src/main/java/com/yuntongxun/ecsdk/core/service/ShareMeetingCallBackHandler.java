/*
 * Receives share-meeting events from native code and forwards each one to a single registered
 * ShareMeetingRpcCallback. create builds the handler and registers it with CShareMeetingCore, so
 * native code reaches onShareMeetingCallBack by name and signature; setCallback then installs the
 * receiver. Each native call carries an event code, an id string, a state and a serial number. The
 * handler sanitizes the id and logs the call, then a switch on the event code picks one callback
 * method. Events that arrive before setCallback, or whose code has no case, are dropped after
 * logging.
 */
package com.yuntongxun.ecsdk.core.service;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.BaseCallService;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.core.jni.CShareMeetingCore;
import com.yuntongxun.ecsdk.core.log.ECLogger;

import org.json.JSONObject;

/**
 * 共享会议JNI回调处理类
 */
public class ShareMeetingCallBackHandler extends BaseCallService{

    /**本类名称TAG*/
    private static final String TAG = ECLogger.tagFor(ShareMeetingCallBackHandler.class);

    /**
     * Receiver for every forwarded event; it stays null until setCallback runs, and each case
     * checks it before use, so a null value means the event is discarded.
     */
    private ShareMeetingRpcCallback callback;

    /**
     * Private, so instances come only from create, which ensures each one is registered with the
     * native core.
     */
    private ShareMeetingCallBackHandler(Context context) {
        super(context);
    }

    /**
     * 初始化创建 ShareMeetingCallBackHandler 实例并注册JNI回调
     * @param context 上下文
     * @return ShareMeetingCallBackHandler 实例化对象
     */
    public static ShareMeetingCallBackHandler create(Context context) {
        // The handler must exist before it is registered, because native code keeps this object
        // and calls the named method on it.
        ShareMeetingCallBackHandler callBackHandler = new ShareMeetingCallBackHandler(context);
        // The JNI signature string describes (int, String, int, int) returning Object and must
        // match onShareMeetingCallBack exactly; renaming that method or changing its parameters
        // breaks the native lookup.
        CShareMeetingCore.setCallBackObj(callBackHandler, "onShareMeetingCallBack",
                "(ILjava/lang/String;II)Ljava/lang/Object;");
        // The caller is expected to call setCallback next; until then, native events find callback
        // null and are dropped.
        return callBackHandler;
    }

    /**
     * 注册会议回调Action
     * @param callback RPC回调Action
     */
    public final void setCallback(ShareMeetingRpcCallback callback) {
        ECLogger.debug(TAG, "set callback for  push");
        // Replaces any earlier receiver; passing null stops forwarding, because every case then
        // skips its call.
        this.callback = callback;
    }

    /**
     * Entry point called from native code through the registration in create; the event code alone
     * selects the callback, and state and serialNumber are passed through unchanged.
     */
    public Object onShareMeetingCallBack(int event, String id, int state, int serialNumber) {
        // Every branch except event 707 forwards this sanitized value; 707 parses the raw id
        // instead.
        String message = StringUtils2.sanitize(id);
        // Only event 93002 is left out of this error-level log; every other code is logged,
        // including codes the switch ignores.
        if(event != 93002) {
            ECLogger.e(TAG, "[onShareMeetingCallBack] "
                + " event: " + event
                + ", id: " + ""
                + ", message: " + message
                + ", state: " + state
                + " ,serialNumber: " + serialNumber);
        }

        // This check only logs; the switch still runs, and each case skips its call when callback
        // is null.
        if(null == callback) {
            ECLogger.e(TAG, "onShareMeetingCallBack found callback is null");
        }

        switch (event) {
            case 110: {
                if (callback != null) {
                    try {
                        // Unlike most cases, this one passes message first and serialNumber last;
                        // event 110 is separate from 93010, which goes to handleSendCmd.
                        callback.handleSendCmdEvent(message, state, serialNumber);
                    }catch (RemoteException e) {
                        // A RemoteException is logged and swallowed so it never propagates back to
                        // the native caller; every case below follows the same pattern.
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerSendCmd");
                    }
                }
                break;
            }
            case 81111: {
                if (callback != null) {
                    try {
                        // Argument order here is (serialNumber, state, message), which most cases
                        // below share.
                        callback.onSetMemberRole(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onSetMemberRole");
                    }
                }
                break;
            }
            // Two codes share one handler: 90004 and 92001 both reach handleGetConferences with
            // identical arguments.
            case 90004:
            case 92001: {
                if (callback != null) {
                    try {
                        callback.handleGetConferences(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetConferences");
                    }
                }
                break;
            }
            case 707: {
                try {
                    // Parses the raw id, not the sanitized message, as a JSON object; absent keys
                    // fall back to empty strings for confId and data and to 0 for router, so
                    // {"confId":"c1"} yields confId c1, empty data and router 0.
                    JSONObject o = new JSONObject(id);
                    String confId = o.has("confId") ? o.getString("confId") : "";
                    String data = o.has("data") ? o.getString("data") : "";
                    int router = o.has("router") ? o.getInt("router") : 0;

                    if (callback != null) {
                        // The null check sits inside the try, so a parse failure skips the
                        // callback whether or not one is set.
                        callback.handleConferenceData(serialNumber, confId, state, data, router);
                    }
                }catch (Exception e) {
                    // Catches any exception, including JSON parse errors, wrong value types and
                    // RemoteException, and prints the stack trace rather than logging through
                    // ECLogger.
                    e.printStackTrace();
                }

                break;
            }
            // Codes 90000 through 90003 each map one-to-one to a callback taking (serialNumber,
            // state, message).
            case 90000: {
                if (callback != null) {
                    try {
                        callback.onCreateMeeting(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onCreateMeeting");
                    }
                }
                break;
            }
            case 90001: {
                if (callback != null) {
                    try {
                        callback.onDeleteMeeting(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onDeleteMeeting");
                    }
                }
                break;
            }
            case 90002: {
                if (callback != null) {
                    try {
                        callback.onUpdateMeeting(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onUpdateMeeting");
                    }
                }
                break;
            }
            case 90003: {
                if (callback != null) {
                    try {
                        callback.onGetMeetingInfo(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onGetMeetingInfo");
                    }
                }
                break;
            }
            // Codes 90005 through 90013 follow the same one-to-one pattern with unchanged
            // arguments.
            case 90005: {
                if (callback != null) {
                    try {
                        callback.handleMemberJoin(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleMemberJoin");
                    }
                }
                break;
            }
            case 90006: {
                if (callback != null) {
                    try {
                        callback.handleMemberQuit(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleMemberQuit");
                    }
                }
                break;
            }
            case 90007: {
                if (callback != null) {
                    try {
                        callback.handleUpdateMember(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleUpdateMember");
                    }
                }
                break;
            }
            case 90008: {
                if (callback != null) {
                    try {
                        callback.handleGetMember(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetMember");
                    }
                }
                break;
            }
            case 90009: {
                if (callback != null) {
                    try {
                        callback.handleGetMemberList(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetMemberList");
                    }
                }
                break;
            }
            case 90010: {
                if (callback != null) {
                    try {
                        callback.handleInviteMember(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleInviteMember");
                    }
                }
                break;
            }
            case 90011: {
                if (callback != null) {
                    try {
                        callback.handleKickMember(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleKickMember");
                    }
                }
                break;
            }
            case 90012: {
                if (callback != null) {
                    try {
                        callback.handleMeetingControl(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleMeetingControl");
                    }
                }
                break;
            }
            case 90013: {
                if (callback != null) {
                    try {
                        callback.handleMeetingRecorder(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleMeetingRecorder");
                    }
                }
                break;
            }
            case 90020:
            case 90021: {
                // isAllow is derived from the code: 90020 gives false and 90021 gives true;
                // serialNumber and state are not forwarded.
                boolean isAllow = false;
                if (event == 90021) {
                    isAllow = true;
                }
                if (callback != null) {
                    try {
                        callback.handleLogicMemberVideo(isAllow , message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleLogicMemberVideo");
                    }
                }
                break;
            }
            // Cases 90015 to 90018 come after 90020/90021 in the source, but the order of cases
            // has no effect because every case ends in break.
            case 90015: {
                if (callback != null) {
                    try {
                        callback.handleStartPublish(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStartPublish");
                    }
                }
                break;
            }

            case 90016: {
                if (callback != null) {
                    try {
                        callback.handleStopPublish(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStopPublish");
                    }
                }
                break;
            }
            case 90017: {
                if (callback != null) {
                    try {
                        callback.handleStartShare(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStartShare");
                    }
                }
                break;
            }
            case 90018: {
                if (callback != null) {
                    try {
                        callback.handleStopShare(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStopShare");
                    }
                }
                break;
            }
            case 90019: {
                if (callback != null) {
                    try {
                        // Only message and state are forwarded here, message first; serialNumber
                        // is dropped.
                        callback.handleMeetingNotification(message, state);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleMeetingNotification");
                    }
                }
                break;
            }

            // Codes 90022 and 90032 through 90034 forward (serialNumber, state, message)
            // unchanged.
            case 90022: {
                if (callback != null) {
                    try {
                        callback.handleReject(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleReject");
                    }
                }
                break;
            }
            case 90032: {
                if (callback != null) {
                    try {
                        callback.handleStartVoice(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStartVoice");
                    }
                }
                break;
            }
            case 90033: {
                if (callback != null) {
                    try {
                        callback.handleStopVoice(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleStopVoice");
                    }
                }
                break;
            }
            case 90034: {
                if (callback != null) {
                    try {
                        callback.extendDurationInConference(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on extendDurationInConference");
                    }
                }
                break;
            }
            // 93000 and 93001 go to two different callbacks with the usual argument order.
            case 93000: {
                if (callback != null) {
                    try {
                        callback.handleGetConfAppSetting(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetConfAppSetting");
                    }
                }
                break;
            }
            case 93001: {
                if (callback != null) {
                    try {
                        callback.handleConfAppEvent(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetConfAppSetting");
                    }
                }
                break;
            }
            // 92000 is handled apart from 92001, which shares the handleGetConferences branch
            // above.
            case 92000: {
                if (callback != null) {
                    try {
                        callback.handleGetHistoryMemberList(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleGetHistoryMemberList");
                    }
                }
                break;
            }

            case 93002: {
                if (callback != null) {
                    try {
                        // Only the message is forwarded; this is also the one code that skips the
                        // log at the top.
                        callback.handleReceiveSpeakingMember(message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handleReceiveSpeakingMember");
                    }
                }
                break;
            }
            // Codes 93003 through 93011 each map to one callback with (serialNumber, state,
            // message).
            case 93003: {
                if (callback != null) {
                    try {
                        callback.handleGetRoomList(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerGetRoomList");
                    }
                }
                break;
            }
            case 93004: {
                if (callback != null) {
                    try {
                        callback.handleRoomListAction(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerGetRoomList");
                    }
                }
                break;
            }
            case 93005: {
                if (callback != null) {
                    try {
                        callback.handleRoomListQuery(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerGetRoomList");
                    }
                }
                break;
            }
            case 93006: {
                if (callback != null) {
                    try {
                        callback.handleUpdateHistoryConf(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerUpdateHistoryConf");
                    }
                }
                break;
            }
            case 93007: {
                if (callback != null) {
                    try {
                        callback.handleGetAbstractList(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerGetAbstractList");
                    }
                }
                break;
            }
            case 93008: {
                if (callback != null) {
                    try {
                        callback.handleUpdateAbstract(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerUpdateAbstract");
                    }
                }
                break;
            }
            case 93009: {
                if (callback != null) {
                    try {
                        callback.handleDeleteAbstractList(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerDeleteAbstractList");
                    }
                }
                break;
            }
            case 93010: {
                if (callback != null) {
                    try {
                        callback.handleSendCmd(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerSendCmd");
                    }
                }
                break;
            }
            case 93011: {
                if (callback != null) {
                    try {
                        callback.handleConferenceCommon(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerConferenceCommon");
                    }
                }
                break;
            }
            // Codes 100000 and 100001 follow the same one-to-one pattern.
            case 100000: {
                if (callback != null) {
                    try {
                        callback.handleSummary(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerSummary");
                    }
                }
                break;
            }
            case 100001: {
                if (callback != null) {
                    try {
                        callback.handleRecord(serialNumber, state, message);
                    }catch (RemoteException e) {
                        ECLogger.errorWithThrowable(TAG, e, "get RemoteException on handlerRecord");
                    }
                }
                break;
            }
            // Codes without a case are ignored after the top log; nothing reaches the callback.
            default:
                break;
        }
        // Every path returns null; the registered JNI signature requires an Object return type.
        return null;
    }
}
