// Stand-in for the eCarX SDK's syspolicy.ISysPolicyAPI (vendor SDK, not served by any registry).
package com.ecarx.sdk.syspolicy;

public interface ISysPolicyAPI {
    int requestUseMICForVoiceRecording();

    int releaseMICForVoiceRecording();
}
