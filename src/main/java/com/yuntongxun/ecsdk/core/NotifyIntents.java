/*
 * Constant strings for broadcast actions and a receive permission, kept in a class that cannot be
 * instantiated.
 */
package com.yuntongxun.ecsdk.core;

/**
 * Broadcast actions and permission by which the SDK notifies the app.
 */
public final class NotifyIntents {

    public static final String ACTION_NOTIFY = "com.yuntongxun.ecsdk.ACTION_NOTIFY";
    public static final String ACTION_RECEIVE_IM = "com.yuntongxun.ecsdk.ACTION_RECEIVE_IM";
    public static final String ACTION_SERVICE_NOTIFY = "com.yuntongxun.ecsdk.ACTION_SERVICE_NOTIFY";
    /**
     * Begins with a dot, so it is a suffix rather than a full permission name.
     */
    public static final String PERMISSION_RECEIVE_IM = ".permission.RECEIVE_MSG";

    private NotifyIntents() {
    }
}
