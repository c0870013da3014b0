/*
 * Base for storages that tell registered ChangeListeners about changes by key. dispatch queues a
 * key and delivers it at once, and dispatchAll does the same with "*". Registration and delivery
 * are left to the keyListeners EventDispatcher.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.os.Looper;

public abstract class ChangeNotifier {

    public interface ChangeListener {
        void onChange(String key);
    }

    private final EventDispatcher<ChangeListener, String> keyListeners = new KeyEventDispatcher(this);
    private final EventDispatcher<Object, String> objectListeners = new ObjectEventDispatcher(this);

    public final void dispatchAll() {
        keyListeners.addListener("*");
        keyListeners.dispatchPending();
    }

    public final void unregisterListener(ChangeListener lis) {
        keyListeners.removeKey(lis);
    }

    public final void registerListener(ChangeListener listener, Looper looper) {
        keyListeners.addKey(listener, looper);
    }

    public final void dispatch(String key) {
        keyListeners.addListener(key);
        keyListeners.dispatchPending();
    }
}
