/*
 * Answers status questions by asking SdkContext and AccountSession; conference and meeting always
 * report false.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.core.connection.SdkContext;

/**
 * State and enabled features of the SDK as the connection side sees them.
 */
public final class SetupStatus {

    private SetupStatus() {
    }

    public static boolean isRunning() {
        return SdkContext.isInitialized();
    }

    public static boolean isLogged() {
        // True as soon as login has stored parameters, even before onAuthSuccess.
        return AccountSession.isReady();
    }

    public static boolean isActive() {
        return SdkContext.isOnline();
    }

    public static boolean isConferenceEnabled() {
        return false;
    }

    public static boolean isMeetingEnabled() {
        return false;
    }
}
