/*
 * A process-wide table maps request serial numbers to pending callback entries, alongside timeout
 * timers keyed by the same numbers. putCallback stores an entry only when its CallResult reports
 * success. scheduleTimeout arms a timer whose expiry goes to DelayTimeoutHandler, cancelDelay
 * stops that timer when the reply comes, and getCallback fetches the entry and by default removes
 * it. The singleton is created lazily, and writes to the callback table synchronize on the class
 * object.
 */
package com.yuntongxun.ecsdk.core.storage;

import android.util.SparseArray;

import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.ECCallbackListener;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.TimerHandler;

/**
 * 回调注册器
 */
public class CallbackRegistry {
	
	/**
	 * 调试标签
	 */
    static final String TAG = ECLogger.tagFor(CallbackRegistry.class);
    /**
     * 延迟超时Handler集合
     */
    SparseArray<TimerHandler> delayHandlers;
    /**
     * Keyed by serial number, with an initial capacity of 100 that grows as needed.
     */
    protected final SparseArray<CallbackEntry> callbacks;
    private static CallbackRegistry instance;

    /**
     * 回调注册器实例
     */
    private CallbackRegistry() {
        this.delayHandlers = new SparseArray<TimerHandler>();
        this.callbacks = new SparseArray<CallbackEntry>(100);
    }

    public static CallbackEntry getCallback(int serialNumber) {
        return CallbackRegistry.getCallback(serialNumber, true);
    }
    
    /**
     * 根据序列号获取回调实例，未注册时最多重试等待 11 次
     */
    public static CallbackEntry getCallback(int serialNumber, boolean remove) {
    	
        // The method polls before giving up: up to 11 checks, with a 300 ms sleep after each miss.
        // A number that never arrives therefore costs about 3.3 seconds before null is returned.
        // An interrupt is printed, the loop carries on, and the thread's interrupt status is
        // cleared.
        for(int retry = 0; retry <= 10; ++retry) {
            if(CallbackRegistry.getInstance().callbacks.indexOfKey(serialNumber) >= 0) {
                break;
            }

            try {
                Thread.sleep(300);
            }
            catch(InterruptedException e) {
                e.printStackTrace();
            }
            ECLogger.verbose(CallbackRegistry.TAG, "[getServiceCallback] retry: " + (retry + 1));
        }

        CallbackEntry callbackEntry = CallbackRegistry.getInstance().callbacks.get(serialNumber);
        if(callbackEntry != null) {
            // With remove set to false the entry stays for a later lookup. The one-argument
            // overload always removes it.
            if(remove) {
            	synchronized(CallbackRegistry.class) {
                    CallbackRegistry.getInstance().callbacks.delete(serialNumber);
                }
            }

            ECLogger.verbose(CallbackRegistry.TAG, "[getServiceCallback] serialNumber : %d  , entry.listener: %s , after size :%d", 
					 new Object[] { serialNumber, callbackEntry.listener,
					Integer.valueOf(CallbackRegistry.getCallbackCount())});
        }
        else {
            ECLogger.error(CallbackRegistry.TAG, "[getServiceCallback] error:serialNumber :" + serialNumber);
        }

        return callbackEntry;
    }

    /**
     * 清除回调
     */
    public static void clear() {
    	// Does nothing before the singleton exists; because it reads the field directly, it never
    	// triggers creation.
    	if(CallbackRegistry.instance != null) {
            CallbackRegistry.instance.callbacks.clear();
            if(CallbackRegistry.instance.delayHandlers != null) {
                CallbackRegistry.instance.delayHandlers.clear();
            }
        }
    }

    /**
     * 设置回调
     */
    public static boolean putCallback(CallResult serialNumber, CallbackEntry entry) {
    	// A failed call stores nothing and returns false. Reusing a serial number replaces the
    	// earlier entry.
    	if(serialNumber.isSuccess()){
    		ECLogger.verbose(CallbackRegistry.TAG, "[putServiceCallback] serialNumber :"
                    + serialNumber.getSerialNumber() + " , after size :" + CallbackRegistry.getCallbackCount());
    		//此处添加同步锁
            synchronized(CallbackRegistry.class) {
                CallbackRegistry.getInstance().callbacks.put(serialNumber.getSerialNumber(), entry);
                return true;
            }
        }
    	
		return false;
    }

    public static boolean cancelDelay(int serialNumber) {
        // Returns true only when a timer was registered for the number. Once this key is gone,
        // DelayTimeoutHandler skips the number even if its timer still fires, so a reply that
        // arrives in time keeps its callback.
        if(getInstance().delayHandlers != null && getInstance().delayHandlers.indexOfKey(serialNumber) >= 0) {
        	TimerHandler handler = getInstance().delayHandlers.get(serialNumber);
        	ECLogger.debug(CallbackRegistry.TAG, "del delay serialNum %d handler %s ", new Object[] { Integer.valueOf(serialNumber),handler });
            if(handler != null) {
                handler.stopTimer();
            }
            
            getInstance().delayHandlers.delete(serialNumber);
        	return true;
        }

        ECLogger.debug(CallbackRegistry.TAG, "del delay fail serialNum %d", new Object[] { Integer.valueOf(serialNumber) });
        return false;
    }

    /**
     * The handler is stored before its timer starts with 10000, so the expiry callback can find
     * its key.
     */
    public static void scheduleTimeout(int serialNumber) {
    	//创建Handler
    	TimerHandler handler = new TimerHandler(new DelayTimeoutHandler(serialNumber));
        getInstance().delayHandlers.put(serialNumber, handler);
        ECLogger.debug(CallbackRegistry.TAG, "set time handler serialNum %d , keys count %d", new Object[] { Integer.valueOf(serialNumber), 
					 	Integer.valueOf(getInstance().delayHandlers.size())});
        handler.startTimer(10000);
    }
    
    /**
     * 获取回调实例
     */
    static CallbackRegistry getInstance() {
        // Built on first access by any static method except clear.
        if(CallbackRegistry.instance == null) {
            CallbackRegistry.instance = new CallbackRegistry();
        }
        return CallbackRegistry.instance;
    }

    /**
     * 获取回调实例Size
     */
    private static int getCallbackCount() {
        return CallbackRegistry.getInstance().callbacks.size();
    }

    /**
     * Holds what one request keeps: an optional name, optional data and the listener to notify.
     */
    public static final class CallbackEntry {
        public String name;
        public Object data;
        public ECCallbackListener listener;

        /**
         * Delegates to the three-argument constructor, with a null name.
         */
        public CallbackEntry(Object data,
                              ECCallbackListener listener) {
        	this(null, data, listener);
        }

        /**
         * Name-only form; data is set to null.
         */
        public CallbackEntry(String name,
                              ECCallbackListener listener) {
        	this(name, null, listener);
        }

        public CallbackEntry(String name, Object data,
                              ECCallbackListener listener) {
        	this.name = name;
            this.data = data;
            this.listener = listener;
        }
    }
}
