/*
 * Runnable that EventDispatcher posts to a Looper's Handler; when run on that looper's thread, it
 * calls onEvent with the stored receiver and event and then logs both.
 */
package com.yuntongxun.ecsdk.core.contact;

import com.yuntongxun.ecsdk.core.log.ECLogger;

final class EventTask implements Runnable {
    final EventDispatcher dispatcher;
    final Object event;
    final Object key;

    EventTask(EventDispatcher dispatcher, Object key, Object listener) {
        this.dispatcher = dispatcher;
        this.key = key;
        this.event = listener;
    }

    @Override
    public final void run() {
        dispatcher.onEvent(key, event);
        ECLogger.debug(EventDispatcher.TAG, "processEvent " + key + " , " + event);
    }
}
