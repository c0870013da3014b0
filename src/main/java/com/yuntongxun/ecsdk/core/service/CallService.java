package com.yuntongxun.ecsdk.core.service;

/**
 * The session service. No implementation runs in this process; the getters that return it answer null.
 */
public interface CallService {
}
