package com.yuntongxun.ecsdk.core.service;

/**
 * The share-meeting service side that queued events belong to.
 */
public class ServiceStub {
}
