/*
 * Keeps the voice-recording state and offers a set of static chat request methods. Recording moves
 * between IDLE and RECORDING: start records the serial and switches to RECORDING, and stop returns
 * to IDLE and reports whether a recording was running. Every static request method returns the
 * failure string with code 170003, which CallResult.parse reads as non-success with serial -1.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.dispatch.ChatState;
import com.yuntongxun.ecsdk.core.media.record.ProgressRecorder;
import com.yuntongxun.ecsdk.exception.ECRecordException;

/**
 * Chat requests and voice recording. Message requests need the IM server, which the engine
 * stand-in does not reach, so they are refused with 170003; recording keeps its state only.
 */
public class ChatManager {

    /** Receives the engine's chat reports. */
    public interface ChatManagerCallback {
        boolean handleNotify(int cmd, String report, int error, int serialNumber, String fileName);
    }

    /**
     * Starts IDLE; only startVoiceRecording sets RECORDING, and stopVoiceRecording always resets
     * it.
     */
    private ChatState chatState = ChatState.IDLE;
    private ProgressRecorder progressRecorder;
    private int audioType;
    /**
     * -1 means no recording is in progress; start sets it to the caller's serial and stop puts it
     * back.
     */
    private int recordSerial = -1;

    public final ChatState getChatState() {
        return chatState;
    }

    public final void setRecordParams(int audioType, int ret) {
        this.audioType = audioType;
    }

    public final void setProgressRecorder(ProgressRecorder recorder) {
        this.progressRecorder = recorder;
    }

    /**
     * A null or empty file name throws before any field changes, so the previous state is kept.
     */
    public final boolean startVoiceRecording(int serialNumber, String fileName) throws ECRecordException {
        if (fileName == null || fileName.length() == 0) {
            throw new ECRecordException("no record file");
        }
        // A second start without a stop overwrites the serial and stays in RECORDING.
        recordSerial = serialNumber;
        chatState = ChatState.RECORDING;
        return true;
    }

    public final boolean stopVoiceRecording() {
        // The state is read before the reset so the caller can tell a real stop from a no-op;
        // stopping while IDLE returns false.
        boolean wasRecording = chatState == ChatState.RECORDING;
        chatState = ChatState.IDLE;
        recordSerial = -1;
        return wasRecording;
    }

    public final void release() {
        stopVoiceRecording();
    }

    /**
     * release runs first so a running recording ends before the recorder reference is dropped.
     */
    public final void destroy() {
        release();
        progressRecorder = null;
    }

    private static String refused() {
        return CallResult.failure(170003);
    }

    public static String formatMessage(ECMessage msg) {
        return refused();
    }

    public static String queryByName(String name) {
        return refused();
    }

    public static String queryByNameAndInt(String name, int id) {
        return refused();
    }

    public static String queryByNames(String name1, String name2) {
        return refused();
    }

    public static String queryByNamesAndInt(String name1, String name2, int id) {
        return refused();
    }

    public static String queryByNameAndFlag(String name, boolean flag) {
        return refused();
    }

    public static String queryMessageWithFlag(boolean flag, ECMessage msg) {
        return refused();
    }

    public static void setMode(int mode) {
    }

    public static String queryById(int id) {
        return refused();
    }

    /**
     * The empty string is not in code|serial form, so CallResult.parse would read it as failure
     * 170013.
     */
    public static String getInfo() {
        return "";
    }

    public static String getDeviceInfo() {
        return "";
    }
}
