/*
 * Integer scale modes 1 to 3 and their mapping to WebRTC scaling types: 1 fits, 2 fills and 3
 * balances. Matching is by value, so callers can pass a raw stored integer straight to convert.
 */
package com.yuntongxun.ecsdk.core.video;

import org.webrtc.RendererCommon;

/**
 * 缩放模式
 */
public final class ScaleMode {
	
    public static final int first = 1;
    public static final int second = 2;
    public static final int third = 3;
    private static final int[] values = new int[] {
        ScaleMode.first,
        ScaleMode.second,
        ScaleMode.third
    };
    
    protected ScaleMode() {
		
	}
    
    public static int[] getValues() {
        // Returns a copy, so callers cannot change the shared array.
        return values.clone();
    }

    /**
     * 转换为 org.webrtc 中对应的取值
     */
    public static RendererCommon.ScalingType convert(int local_video_scale) {
        switch(local_video_scale) {
            case ScaleMode.second:
                return RendererCommon.ScalingType.SCALE_ASPECT_FILL;

            case ScaleMode.third:
                return RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
        }
        
        // first and any unknown value, such as 0, map to SCALE_ASPECT_FIT.
        return RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    }
}
