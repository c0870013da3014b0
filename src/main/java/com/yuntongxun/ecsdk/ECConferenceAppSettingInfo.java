package com.yuntongxun.ecsdk;

/**
 * The app's conference settings.
 */
public class ECConferenceAppSettingInfo {
}
