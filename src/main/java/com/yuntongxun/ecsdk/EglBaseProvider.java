/*
 * Keeps one process-wide EglBase, created with the first instance, so that the video views draw in
 * one shared EGL context. Each user registers itself through instance(user), which creates the
 * singleton on first use, and later deregisters with release(user). The set only records who holds
 * the provider.
 */
package com.yuntongxun.ecsdk;

import org.webrtc.EglBase;

import java.util.HashSet;

/**
 * Hands the shared EGL environment to the video views that use it.
 */
public final class EglBaseProvider {

    /**
     * Created on the first call to instance and never reset in this class, so every later caller
     * gets the same object.
     */
    private static EglBaseProvider instance;

    private final EglBase rootEglBase = EglBase.create();
    /**
     * A HashSet, so registering the same user twice leaves one entry, and a single release removes
     * it.
     */
    private final HashSet<Object> users = new HashSet<Object>();

    /**
     * The class-level lock makes the null check and the creation atomic, so two threads cannot
     * build two EglBase objects.
     */
    public static synchronized EglBaseProvider instance(Object user) {
        if (instance == null) {
            instance = new EglBaseProvider();
        }
        instance.users.add(user);
        return instance;
    }

    public EglBase getRootEglBase() {
        return rootEglBase;
    }

    public synchronized void release(Object user) {
        users.remove(user);
    }
}
