/*
 * Keeps receivers in keys, each mapped to the Looper it wants to be called on or to a plain Object
 * for direct calls, and keeps pending events in the listeners set. addListener queues an event.
 * dispatchPending hands each queued event to each registered receiver through the subclass's
 * onEvent, then drops the events it delivered.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.log.ECLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * handle  event
 */
public abstract class EventDispatcher<T, E> {

    static final String TAG = ECLogger.tagFor(EventDispatcher.class);

    /**
     * While this is above zero, dispatchPending returns at once and queued events stay queued.
     */
    private int suspendCount = 0;
    private final Hashtable<T, Object> keys = new Hashtable<>();
    private final CopyOnWriteArraySet<E> listeners = new CopyOnWriteArraySet<>();


    public final void dispatchPending() {
        boolean locked = suspendCount > 0;
        if (locked) {
            return;
        }
        // Both collections are copied first, so receivers and events can be added during delivery.
        // Events queued meanwhile are not in curListeners, so removeAll keeps them for the next
        // pass.
        HashSet<T> curKeys = new HashSet<>(keys.keySet());
        if (curKeys.size() > 0) {
            // One Handler per Looper is made when first needed and reused for every post to that
            // looper within this pass.
            HashMap<Looper, Handler> handlers = new HashMap<>();
            HashSet<E> curListeners = new HashSet<>(listeners);
            for (T key : curKeys) {
                Object keyHandler = keys.get(key);
                for (E listener : curListeners) {
                    if (listener == null) {
                        continue;
                    }
                    if (keyHandler == null) {
                        ECLogger.error(TAG, "handle listener fatal unknown bug");
                    } else if (keyHandler instanceof Looper) {
                        Looper looper = (Looper) keyHandler;
                        Handler h = (Handler) handlers.get(looper);
                        if (h == null) {
                            h = new Handler(looper);
                        }
                        handlers.put(looper, h);
                        h.post(new EventTask(this, key, listener));
                    } else {
                        // Receivers registered without a Looper are called synchronously on the
                        // dispatching thread.
                        onEvent(key, listener);
                    }
                }
            }
            listeners.removeAll(curListeners);
        }
    }

    /**
     * A receiver that is already present keeps its first Looper; a second addKey changes nothing.
     */
    public final void addKey(T key, Looper looper) {
        if (keys.containsKey(key)) {
            return;
        }

        if (looper != null) {
            keys.put(key, looper);
        } else {
            keys.put(key, new Object());
        }
    }

    protected abstract void onEvent(T key, E listener);

    public final boolean addListener(E listener) {
        return listeners.add(listener);
    }

    public final void removeKey(T key) {
        keys.remove(key);
    }
}
