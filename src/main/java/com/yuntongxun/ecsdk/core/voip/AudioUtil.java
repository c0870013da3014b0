/*
 * Wraps microphone-focus requests to a vehicle system-policy service behind a lazily created
 * singleton. Callers use getInstance, then call requestMicFocus before recording and
 * releasMicFocus afterwards. Each of these calls first runs init, which builds the eCarX API from
 * the SDK context and swallows any failure. A failure leaves carXAPI null, so both focus calls
 * quietly do nothing. Neither call reports a result to its caller; the release result goes only to
 * the log.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.util.Log;

import com.ecarx.sdk.openapi.IeCarXAPI;
import com.ecarx.sdk.openapi.IeCarXAPIFactory;
import com.ecarx.sdk.syspolicy.ISysPolicyAPI;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.log.ECLogger;

public class AudioUtil {
    private IeCarXAPI carXAPI;

    private static final String TAG = "AudioUtil";
    /**
     * The holder class delays creating the instance until getInstance first runs, and relies on
     * class initialization being thread-safe.
     */
    private static final class InstanceHolder {
        private static AudioUtil INSTANCE = new AudioUtil();
    }

    private AudioUtil() {

    }

    public static AudioUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void init()
    {
        try {
            // Once creation succeeds the API object is kept; after a failure, the next focus call
            // tries again.
            if (carXAPI == null) {
                carXAPI = IeCarXAPIFactory.createECarXAPI(SdkContext.getContext());
            }

        }
        catch (Exception e)
        {
        }
    }

    public void releasMicFocus(MicFocusCallback callback)
    {
        ECLogger.e(TAG, "releasMicFocus call");
        init();
        Log.d("third","releasMicFocus carXAPI");
        if(carXAPI != null) {
            ISysPolicyAPI sysPolicyAPI = carXAPI.getSysPolicyApi();
            Log.d("third","sysPolicyAPI="+ sysPolicyAPI);
            if(sysPolicyAPI != null) {
                // The release call runs inside this log statement, so removing the line would also
                // stop the release.
                Log.d("third","audioPolicyRequestResultRelease="+sysPolicyAPI.releaseMICForVoiceRecording());
            }
        }
    }

    public void requestMicFocus(MicFocusCallback callback)
    {
        ECLogger.e(TAG, "requestMicFocus call");
        init();
        if(carXAPI != null) {
            ISysPolicyAPI sysPolicyAPI = carXAPI.getSysPolicyApi();
            if(sysPolicyAPI != null) {
                sysPolicyAPI.requestUseMICForVoiceRecording();
            }
        }
    }

    public interface MicFocusCallback{
    }
}
