/*
 * Only two states exist, so a manager that is not recording is IDLE.
 */
package com.yuntongxun.ecsdk.core.dispatch;

/**
 * What the chat manager is doing.
 */
public enum ChatState {
    IDLE, RECORDING
}
