/*
 * Carries the two parties of a call-back request and their serial numbers, both across a Parcel
 * and as JSON text. toPayload writes a public CallBackEntity under the keys src, dest, srcSerNum
 * and destSerNum, and fromPayload reads those keys back into this type. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.yuntongxun.ecsdk.core.setup;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call-back request (the server calls both parties) as it goes to the service.
 */
public class InnerCallBackEntity implements Parcelable {

    private String src;
    private String dest;
    private String srcSerNum;
    private String destSerNum;

    public InnerCallBackEntity() {
    }

    /**
     * Reads in the order writeToParcel writes; reordering either side mixes up the four strings.
     */
    protected InnerCallBackEntity(Parcel in) {
        src = in.readString();
        dest = in.readString();
        srcSerNum = in.readString();
        destSerNum = in.readString();
    }

    public String getSrc() {
        return src;
    }

    public String getDest() {
        return dest;
    }

    public String getSrcSerNum() {
        return srcSerNum;
    }

    public String getDestSerNum() {
        return destSerNum;
    }

    /** The entity as a JSON payload. */
    public static String toPayload(ECVoIPCallManager.CallBackEntity entity) {
        JSONObject o = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a missing caller comes back from
            // fromPayload as null.
            o.put("src", entity.caller);
            o.put("dest", entity.called);
            o.put("srcSerNum", entity.callerSerNum);
            o.put("destSerNum", entity.calledSerNum);
        } catch (JSONException e) {
            // Reached only if put rejects a value; the empty object that results reads back as an
            // entity with all fields null.
            return "{}";
        }
        return o.toString();
    }

    /** Null when the text is not a payload made by toPayload. */
    public static InnerCallBackEntity fromPayload(String payload) {
        // Text that does not start with a brace, such as an error message or a JSON array like
        // [1], returns null without parsing.
        if (payload == null || !payload.startsWith("{")) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(payload);
            InnerCallBackEntity e = new InnerCallBackEntity();
            // A missing key gives null, not empty text.
            e.src = o.optString("src", null);
            e.dest = o.optString("dest", null);
            e.srcSerNum = o.optString("srcSerNum", null);
            e.destSerNum = o.optString("destSerNum", null);
            return e;
        } catch (JSONException ex) {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(src);
        // The parameter named dest hides the field, so the field must be reached as this.dest.
        dest.writeString(this.dest);
        dest.writeString(srcSerNum);
        dest.writeString(destSerNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InnerCallBackEntity> CREATOR = new Creator<InnerCallBackEntity>() {
        @Override
        public InnerCallBackEntity createFromParcel(Parcel in) {
            return new InnerCallBackEntity(in);
        }

        @Override
        public InnerCallBackEntity[] newArray(int size) {
            return new InnerCallBackEntity[size];
        }
    };
}
