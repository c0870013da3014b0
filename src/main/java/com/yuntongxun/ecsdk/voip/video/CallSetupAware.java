/*
 * One setter through which a view receives an ECVoIPSetupManager.
 */
package com.yuntongxun.ecsdk.voip.video;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * A view that wants the setup manager of the call it shows.
 */
public interface CallSetupAware {
    void setCallSetupService(ECVoIPSetupManager setupManager);
}
