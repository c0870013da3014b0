/*
 * Timer callback armed by CallbackRegistry.scheduleTimeout for one serial number. On expiry it
 * removes the timer entry and discards the pending callback, so a late reply finds nothing.
 */
package com.yuntongxun.ecsdk.core.storage;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.TimerHandler;

/**
 * 延迟请求超时
 */
final class DelayTimeoutHandler implements TimerHandler.CallBack {
    final int serialNumber;

    DelayTimeoutHandler(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public final boolean onTimerExpired() {
        // Acts only while the timer is still registered. cancelDelay removes the key first, so a
        // cancelled request is left alone.
        if(CallbackRegistry.getInstance().delayHandlers != null 
				&& CallbackRegistry.getInstance().delayHandlers.indexOfKey(this.serialNumber) >= 0) {
        	//清除掉超时的延迟Handler
            CallbackRegistry.getInstance().delayHandlers.delete(this.serialNumber);
            // The following getCallback call removes the entry. If no entry exists, it still polls
            // for about 3.3 seconds before returning null.
            ECLogger.debug(CallbackRegistry.TAG, "del time serialNum %d , keys count %d", new Object[] { Integer.valueOf(this.serialNumber),
					Integer.valueOf(CallbackRegistry.getInstance().delayHandlers.size())});
            //清除掉超时的回调对象
            if(CallbackRegistry.getCallback(this.serialNumber) != null) {
                ECLogger.debug(CallbackRegistry.TAG, "[handleMessage] remove msg key :" + serialNumber);
            }
        }

        return false;
    }
    
}
