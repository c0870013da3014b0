package com.yuntongxun.ecsdk.core.service;

/**
 * The file download service. No implementation runs in this process; the getters that return it answer null.
 */
public interface DownloadService {
}
