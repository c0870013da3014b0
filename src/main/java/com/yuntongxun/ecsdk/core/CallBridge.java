/*
 * Declares the two calls that start and stop the video of a third member in a three-party call.
 * Each call reports its outcome through the OnThirdMemberVideoListener it is given, not through a
 * return value.
 */
package com.yuntongxun.ecsdk.core;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Asks for the video of a third member of a three-party call. Set on VoIPCallImpl by the
 * conference side; none runs in this build.
 */
public interface CallBridge {

    void cancelThirdMemberVideo(String roomId, String memberId, ECVoIPCallManager.OnThirdMemberVideoListener callback);

    void requestThirdMemberVideo(String roomId, String memberId, String videoSource, int port, String crypto,
                                 String cryptoKey, SurfaceView videoView,
                                 ECVoIPCallManager.OnThirdMemberVideoListener callback);
}
