/*
 * A completion hook that receives the GroupQueryManager whose query finished.
 */
package com.yuntongxun.ecsdk.core.groupquery;

/**
 * Told when a group query has delivered its result.
 */
public interface Listener {
    void onQueryFinished(GroupQueryManager manager);
}
