/*
 * Binder service object that takes chat, query, voice-recording and sound-processing requests from
 * clients and either forwards them to a ChatManager or to static ChatManager helpers. Most
 * requests answer with a string built by CallResult.success or CallResult.failure. Native
 * notifications come in through handleNotify, which switches on a command code and relays the
 * fields through the static listenerStub. stopVoiceRecording also reports through listenerStub.
 * The constructor publishes the object in the static instance field and destroy clears it again.
 * setChatManager must run before any method that dereferences chatManager, and recording state
 * lives in recordingSerial, which counts as active only while positive.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.Parameters;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.ChatManager;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.dispatch.ChatState;
import com.yuntongxun.ecsdk.core.jni.ISoundTouch;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.media.record.ByteProgress;
import com.yuntongxun.ecsdk.core.media.record.ProgressRecorder;
import com.yuntongxun.ecsdk.exception.ECRecordException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatServiceStub extends ISubService.Stub implements ChatManager.ChatManagerCallback {

    static final String TAG = ECLogger.tagFor(ChatServiceStub.class);

    private ISoundTouch soundTouch;
    private ControllerCallback controllerCallback;

    /**
     * Holds the most recently constructed stub; it is static, so every reader sees the same
     * object, and destroy sets it back to null.
     */
    static ChatServiceStub instance = null;
    private ChatManager chatManager;
    /**
     * Client callbacks registered over Binder; destroy kills the list, and after that further
     * registrations are no longer kept.
     */
    final RemoteCallbackList<IChatServiceCallback> callbacks = new RemoteCallbackList<>();
    /**
     * Static, so all stubs in the process share this one object for outgoing notifications.
     */
    static final IChatServiceCallback.Stub listenerStub = new CallbackBroadcaster();

    public ChatServiceStub() {
        ChatServiceStub.instance = this;
        ECLogger.debug(TAG, "ChatServiceStub init");
    }

    public final ChatState getChatState() {
        return chatManager.getChatState();
    }

    @Override
    public final String formatMessage(ECMessage msg) {
        return ChatManager.formatMessage(msg);
    }

    @Override
    public final String startSoundTouch(Parameters params) {

        // The sound processor is created lazily on the first call, bound to this stub through
        // SoundTouchCallback, and reused until destroy releases it and nulls the field.
        if (soundTouch == null) {
            soundTouch = new ISoundTouch(new SoundTouchCallback(this));
        }
        // A processing id of -1 is treated as idle; any other value makes the call fail with
        // 170022 without starting a second job.
        if (soundTouch.getProcessingId() != -1) {
            return CallResult.failure(170022);
        }

        File opath = new File(params.outFileName);
        // The output directory is created before processing starts; if mkdirs fails, the call
        // returns 170011 and process is never invoked.
        if (!opath.getParentFile().exists()) {
            if (!opath.getParentFile().mkdirs()) {
                ECLogger.error(TAG, "mkdirs fail.");
                return CallResult.failure(170011);
            }
        }

        // The success payload is whatever value process returns for these parameters.
        return CallResult.success(soundTouch.process(params));
    }

    @Override
    public final String queryByName(String name) {
        return ChatManager.queryByName(name);
    }

    @Override
    public final String queryByNameAndInt(String name, int id) {
        return ChatManager.queryByNameAndInt(name, id);
    }

    @Override
    public final String queryByNames(String name1, String name2) {
        return ChatManager.queryByNames(name1, name2);
    }

    @Override
    public final String queryByNamesAndInt(String str1, String str2, int id) {
        return ChatManager.queryByNamesAndInt(str1, str2, id);
    }

    @Override
    public final String queryByNameAndFlag(String str1, boolean flag) {
        return ChatManager.queryByNameAndFlag(str1, flag);
    }

    @Override
    public final String queryMessageWithFlag(boolean flag, ECMessage msg) {
        return ChatManager.queryMessageWithFlag(flag, msg);
    }

    @Override
    public final void setMode(int mode) {
        ChatManager.setMode(mode);
    }

    public final void setRecordParams(int audioType, int ret) {
        chatManager.setRecordParams(audioType, ret);
    }

    public final void setChatManager(ChatManager chatManager) {
        this.chatManager = chatManager;
    }

    /**
     * Serial of the active recording: it starts at 0, is set from the native serial when a start
     * succeeds, and is reset to -1 when a start fails; isRecording reads it as active only when it
     * is above 0.
     */
    int recordingSerial;

    @Override
    public final String queryById(int id) {
        return ChatManager.queryById(id);
    }

    @Override
    public final String startVoiceRecording(String fileName) {
        try {
            // When a manager is present, one ProgressRecorder is kept in SdkContext, created on
            // first use and reused afterwards, and this stub's listener is attached before it is
            // handed to the manager.
            if (chatManager != null) {
                ProgressRecorder progressRecorder = SdkContext.getProgressRecorder();
                if (progressRecorder == null) {
                    progressRecorder = ProgressRecorder.newInstance();
                    SdkContext.setProgressRecorder(progressRecorder);
                }
                progressRecorder.setListener(progressListener);
                chatManager.setProgressRecorder(progressRecorder);
            }

            // The busy check runs after the recorder setup, so a rejected call still leaves the
            // recorder wired to this stub's listener.
            if (isRecording()) {
                ECLogger.error(TAG, "SDK is recording now.");
                return CallResult.failure(170005);
            }

            // The serial is stored before the start attempt, so during the attempt isRecording
            // already reports true when the serial is positive.
            recordingSerial = NativeInterface.getSerialNumber();
            if (chatManager.startVoiceRecording(recordingSerial, fileName)) {
                return CallResult.success(recordingSerial);
            }
            // Resetting to -1 makes isRecording false again; both this path and an
            // ECRecordException fall through to the 170010 failure.
            recordingSerial = -1;
        } catch (ECRecordException e) {
            ECLogger.errorWithThrowable(TAG, e, "get ECRecordException on startVoiceRecording");
        }
        return CallResult.failure(170010);
    }

    /**
     * Instance field initializers run before the constructor body, so this listener exists before
     * any recording can start.
     */
    private final ProgressRecorder.Listener progressListener = new ProgressListener(this);

    public final void release() {
        chatManager.release();
    }

    @Override
    public final void registerCallback(IChatServiceCallback callback) {
        callbacks.register(callback);
    }

    @Override
    public final void unregisterCallback(IChatServiceCallback callback) {
        callbacks.unregister(callback);
    }

    @Override
    public final boolean isRecording() {
        // Both the initial 0 and the -1 written after a failed start count as not recording.
        return recordingSerial > 0;
    }

    /**
     * Synchronized so that concurrent stop requests are handled one at a time. On a successful
     * stop, nothing is sent here. Otherwise onRecordStopped is sent with the current serial, so
     * the client still gets a stop event. For example, if no recording was started, the serial is
     * 0 and onRecordStopped(0) is sent.
     */
    @Override
    public final synchronized void stopVoiceRecording() throws RemoteException {
        boolean stopResult = false;
        boolean isRecording = isRecording();
        if (isRecording) {
            stopResult = chatManager.stopVoiceRecording();
            if (stopResult) {
                return;
            }
            ECLogger.info(TAG, "stopVoiceRecording stopResult %b", stopResult);
        }
        ECLogger.info(TAG, "stopVoiceRecording fail ,isRecording %b", isRecording);
        listenerStub.onRecordStopped(recordingSerial);
    }

    @Override
    public final String getInfo() {
        return ChatManager.getInfo();
    }

    @Override
    public final String getDeviceInfo() {
        return ChatManager.getDeviceInfo();
    }

    public final void setControllerCallback(ControllerCallback controllerCallback) {
        this.controllerCallback = controllerCallback;
    }

    @Override
    public final void reportDevice(String manger, String product, String model, String display, String baseVersion, String cpuABI, int sdk, int release) {
        NativeInterface.reportDeviceInfo(manger, product, model, display, baseVersion, cpuABI, sdk, release);
    }

    /**
     * Teardown order is callbacks first, then the manager, then the sound processor. Nulling
     * soundTouch means a later startSoundTouch builds a fresh processor.
     */
    public final void destroy() {
        if (callbacks != null) {
            callbacks.kill();
        }

        if (chatManager != null) {
            chatManager.destroy();
        }

        if (soundTouch != null) {
            soundTouch.release();
        }

        soundTouch = null;
        ChatServiceStub.instance = null;

        ECLogger.debug(TAG, "ChatServiceStub destroy");
    }

    /**
     * Returns false only for command codes not listed in the switch. It returns true when a
     * command was dispatched, when the controller callback consumed command 7, and when a
     * RemoteException was caught and logged.
     */
    @Override
    public final boolean handleNotify(int cmd, String sdkreport, int error, int message_id, String fileName) {
        try {

            int boxCmd = cmd;
            switch (boxCmd) {
            // only cmd 20 is an upload
            case 20:
            case 28: {
                String packet = sdkreport;
                String packetId = fileName;
                int result = error;
                boolean uploa2d = boxCmd == 20;
                // A zero error is reported as 200. For example, error 0 becomes result 200, while
                // error 170 is passed on unchanged.
                if (result == 0) {
                    result = 200;
                }
                int millisec = 0;
                String reason = "";
                // For uploads, sdkreport is JSON with optional "offset" and "desc" keys; if
                // parsing fails, millisec stays 0 and reason stays empty. For command 28, the
                // whole sdkreport string is parsed as the number.
                if (uploa2d) {
                    try {
                        JSONObject obj = new JSONObject(packet);
                        if (obj.has("offset")) {
                            millisec = ByteProgress.parseInt(obj.getString("offset"));
                        }
                        
                        if (obj.has("desc")) {
                            reason = obj.getString("desc");
                            ECLogger.debug(TAG, "notifyFileSyncResult = " + reason);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    millisec = ByteProgress.parseInt(packet);
                }
                // fileName is passed through as the packet id, and reason is empty except for
                // uploads that carry a "desc" key.
                listenerStub.onFileSyncResult(message_id, uploa2d, millisec, result, packetId, reason);
                ECLogger.debug(TAG, "[notifyByteProgress] serialNumber %d: ,status %d , %s , up %b ", message_id, error, packet, uploa2d);
                break;
            }

            case 33: {
                listenerStub.onSendStatus(message_id, error);
                break;
            }

            case 261: {
                listenerStub.onNotifyCode(message_id, error);
                break;
            }

            case 258: {
                String report = sdkreport;
                listenerStub.onNotifyResult(message_id, error, report);
                break;
            }

            case 257: {
                listenerStub.onNotifyStatus(message_id, error);
                break;
            }

            case 260: {
                String report = sdkreport;
                listenerStub.onNotifyData(message_id, error, report);
                break;
            }

            case 544: {
                String report = sdkreport;
                listenerStub.onNotifyMessage(message_id, report);
                break;
            }

            // The controller callback gets the first chance at command 7. If it returns true,
            // handleNotify returns immediately and listenerStub is not told. Otherwise
            // listenerStub gets onControllerResult with two empty strings.
            case 7: {
                int listenerCallback = error;
                if (controllerCallback != null
                        && controllerCallback.onControllerCommand(message_id, listenerCallback)) {
                    ECLogger.warn(TAG, "onController command callback .");
                    return true;
                }
                listenerStub.onControllerResult(message_id, listenerCallback, "", "");
                break;
            }
            case 25: {
                // Total and progressed byte counts are taken from sdkreport by ByteProgress.parse
                // and relayed unchanged.
                ByteProgress byteProgress = ByteProgress.parse(sdkreport);
                int totalByte = byteProgress.totalByte;
                int progress = byteProgress.progressByte;
                ECLogger.debug(TAG, "[notifyByteProgress] msgId :" + message_id + " , totalByte:" + totalByte + " ,progressByte:" + progress);
                listenerStub.onByteProgress(message_id, totalByte, progress);
                break;
            }

            // Returning false tells the caller that this stub did not handle the command.
            default: {
                return false;
            }
            }
        } catch (RemoteException e) {
            ECLogger.errorWithThrowable(TAG, e, "get RemoteException on message send report");
        }
        return true;
    }

    /**
     * Hook for command 7 notifications; returning true marks the command as consumed, so the
     * default onControllerResult relay is skipped.
     */
    public static interface ControllerCallback {
        boolean onControllerCommand(int serialNumber, int cmd);
    }

    /**
     * A single action applied to one registered client callback, allowed to throw the
     * RemoteException that a Binder call may raise.
     */
    interface CallbackDispatcher {
        void dispatch(IChatServiceCallback callback) throws RemoteException;
    }

}
