package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.core.egl.EglEnvironment;

import java.util.HashSet;

/**
 * Hands the shared EGL environment to the video views that use it.
 */
public final class EglBaseProvider {

    private static EglBaseProvider instance;

    private final EglEnvironment rootEglBase = new EglEnvironment();
    private final HashSet<Object> users = new HashSet<Object>();

    public static synchronized EglBaseProvider instance(Object user) {
        if (instance == null) {
            instance = new EglBaseProvider();
        }
        instance.users.add(user);
        return instance;
    }

    public EglEnvironment getRootEglBase() {
        return rootEglBase;
    }

    public synchronized void release(Object user) {
        users.remove(user);
    }
}
