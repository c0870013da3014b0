/*
 * Microphone focus callback that keeps a reference to the owning call service and declares no
 * methods of its own.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.voip.AudioUtil;

final class MicFocusListener implements AudioUtil.MicFocusCallback {
    final NativeVoIPCallService owner;

    MicFocusListener(NativeVoIPCallService nativeVoIPCallService) {
        this.owner = nativeVoIPCallService;
    }
}
