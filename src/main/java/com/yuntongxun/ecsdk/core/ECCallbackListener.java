package com.yuntongxun.ecsdk.core;

/**
 * Marker for the listeners that wait for an answer under a request's serial number.
 */
public interface ECCallbackListener {
}
