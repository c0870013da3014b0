/*
 * Parses three kinds of call-event JSON into SDK objects, one static method per kind, each
 * building a fresh object on every call. Missing keys fall back to the defaults of JSONObject's
 * opt methods instead of failing. A body that cannot be read as a JSON object makes the method
 * return null, so callers must check the result for null.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON bodies of the engine's call events.
 * Incoming call: {"callid": id, "caller": number, "type": call type ordinal}.
 * Video ratio: {"width": w, "height": h, "account": user, "meeting": bool}.
 * Media changed: {"audio": bool, "video": bool}.
 */
public final class CallMessageParser {

    public static final class IncomingCallInfo {
        public String callId;
        public String caller;
        public ECVoIPCallManager.CallType callType;
    }

    private CallMessageParser() {
    }

    public static IncomingCallInfo parseIncomingCall(String body) {
        try {
            JSONObject o = new JSONObject(body);
            IncomingCallInfo info = new IncomingCallInfo();
            info.callId = o.optString("callid", null);
            info.caller = o.optString("caller", null);
            int type = o.optInt("type", 0);
            ECVoIPCallManager.CallType[] types = ECVoIPCallManager.CallType.values();
            // The type number is an index into CallType's declared order. An out-of-range value
            // such as -1 or 99 falls back to VOICE, and a missing key gives 0, the constant at
            // index 0.
            info.callType = type >= 0 && type < types.length ? types[type] : ECVoIPCallManager.CallType.VOICE;
            return info;
        } catch (JSONException | NullPointerException e) {
            // Either caught exception gives null, so a null body or one that is not JSON never
            // throws out of this method.
            return null;
        }
    }

    public static VideoRatio parseVideoRatio(String body) {
        try {
            JSONObject o = new JSONObject(body);
            VideoRatio ratio = new VideoRatio();
            // optInt gives 0 when the key is missing or its value cannot be read as a number, so a
            // 0x0 ratio can mean the keys were absent.
            ratio.setWidth(o.optInt("width"));
            ratio.setHeight(o.optInt("height"));
            // The account stays null, not empty, when the body has no account key.
            ratio.setAccount(o.optString("account", null));
            ratio.setMeeting(o.optBoolean("meeting"));
            return ratio;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static VoipMediaChangedInfo parseMediaChangedInfo(String body) {
        try {
            JSONObject o = new JSONObject(body);
            VoipMediaChangedInfo info = new VoipMediaChangedInfo();
            // optBoolean gives false for a missing key, so an empty object reports both audio and
            // video as disabled.
            info.setAudioEnabled(o.optBoolean("audio"));
            info.setVideoEnabled(o.optBoolean("video"));
            return info;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
